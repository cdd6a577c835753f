/*
 * Shows the Compose screen MainContent with a CrmViewModel from viewModels(), so the same model
 * instance is kept across configuration changes of this activity.
 */
package com.lanmevia.support

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.activity.MainContent
import app.crm.viewmodel.CrmViewModel

class MainActivity : ComponentActivity() {

    private val viewModel: CrmViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MainContent(viewModel, this) }
    }
}
