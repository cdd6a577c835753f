/*
 * Shows one line for a place: its name when cardType is 0, otherwise its address.
 */
package app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.crm.PlaceResult

@Composable 
private fun TextLineContent(cardType: Int, place: PlaceResult) { 
    if (cardType == 0) {
        Text(place.name)
    } else {
        Text(place.address)
    }
}
