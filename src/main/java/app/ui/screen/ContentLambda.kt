/*
 * Chooses the screen that renders an interaction list from a numeric source type. Types 0 and 1
 * both go to ContactListUpdater.InteractionLog, and any other value goes to
 * DetailScreens.renderDetailScreen. Each branch receives the view model, title, items and add
 * callback unchanged.
 */
package app.ui.screen

import androidx.compose.runtime.Composable
import app.crm.CrmInteraction
import app.crm.viewmodel.CrmViewModel
import app.ui2.DetailScreens

@Composable
internal fun ContentLambda(
    repository: CrmViewModel,
    title: String,
    items: List<CrmInteraction>,
    onItemAdded: (CrmInteraction) -> Unit,
    sourceType: Int
) {
    // Negative values and values above 1 fall through to the else branch.
    when (sourceType) {
        0 -> {
            ContactListUpdater.InteractionLog(
                repository,
                title,
                items,
                onItemAdded
            )
        }

        1 -> {
            ContactListUpdater.InteractionLog(
                repository,
                title,
                items,
                onItemAdded
            )
        }

        else -> {
            DetailScreens.renderDetailScreen(
                repository,
                title,
                items,
                onItemAdded
            )
        }
    }
}
