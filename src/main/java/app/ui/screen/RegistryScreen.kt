package app.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors

/** A screen with a titled top bar carrying [actions] ([tall]: the title on a row of its own below them), and [content] below it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegistryScreen(title: String, actions: @Composable RowScope.() -> Unit = {}, tall: Boolean = false, content: @Composable () -> Unit) {
    Scaffold(topBar = {
        if (tall) MediumTopAppBar(title = { Text(title, maxLines = 1) }, actions = actions)
        else TopAppBar(title = { Text(title, maxLines = 1) }, actions = actions)
    }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) { content() }
    }
}

/** Centred muted [text] for an empty list; null shows nothing. */
@Composable
fun EmptyState(text: String? = null) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        if (text != null) Text(text, color = AppColors.textMuted)
    }
}

/** A centred spinner while a list loads. */
@Composable
fun LoadingView() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** Centred [error] text with a retry button. */
@Composable
fun ErrorView(error: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(error, color = MaterialTheme.colorScheme.error)
        TextButton(onClick = onRetry) { Text("↻") }
    }
}
