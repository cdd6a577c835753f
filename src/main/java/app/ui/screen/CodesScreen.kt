/*
 * Holds the code form's choices in remembered states: code type as one boolean, count as raw text,
 * paper size, a result message and a loading flag. Nothing is parsed until Generate, which turns
 * the count into a limit, marks loading and clears the old message, and only then starts
 * CodeFileLoader. The loader receives the admin, paper, message and loading states, along with the
 * scope and context. The message is shown in the error colour only when it is exactly
 * registerPartial.
 */
package app.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.FlyerSize
import app.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * The codes route (DispatchLambda opcode 23's ScreenContent(viewModel, 0)): ScreenContentLambda's
 * form (kind 0) as an ordinary composable, since that file stays out of the build. Code type,
 * count and paper size; Generate runs PlaceSearchAction's code path (count clamped to 1..200, 12
 * when not a number) through CodeFileLoader.
 */
@Composable
fun CodesScreen(viewModel: CrmViewModel) {
    // Read on every composition, not remembered, so the texts follow whatever locale config the
    // view model returns at that moment.
    val codes = viewModel.getLocaleConfig().codes
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // False selects the client type at first; the two chips below are two views of this single
    // boolean, so exactly one is ever selected.
    val admin = remember { mutableStateOf(false) }
    // Kept as text so the field can hold anything typed, including blanks or letters; conversion
    // happens only on click.
    val count = remember { mutableStateOf("12") }
    val paper = remember { mutableStateOf(FlyerSize.A4) }
    val message = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(codes.title, style = MaterialTheme.typography.titleLarge)
        Text(codes.hint, color = AppColors.accent, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(16.dp))
        Text(codes.codeType, style = MaterialTheme.typography.labelLarge)
        Row {
            FilterChip(selected = admin.value, onClick = { admin.value = true }, label = { Text(codes.admin) })
            Spacer(Modifier.width(8.dp))
            FilterChip(selected = !admin.value, onClick = { admin.value = false }, label = { Text(codes.client) })
        }
        Spacer(Modifier.height(12.dp))
        // There is no keyboard or input filter, so invalid counts reach the click handler, which
        // falls back to 12.
        TextField(
            value = count.value,
            onValueChange = { count.value = it },
            modifier = Modifier.width(160.dp).testTag("codes-count"),
            label = { Text(codes.count) },
            singleLine = true
        )
        Spacer(Modifier.height(12.dp))
        Text(codes.paperSize, style = MaterialTheme.typography.labelLarge)
        Row {
            // One chip per FlyerSize entry, in declaration order, and the chip equal to paper is
            // the selected one.
            for (option in FlyerSize.entries) {
                FilterChip(
                    selected = paper.value == option,
                    onClick = { paper.value = option },
                    label = { Text(option.label) },
                    modifier = Modifier.padding(end = 6.dp)
                )
            }
        }
        message.value?.let {
            Spacer(Modifier.height(12.dp))
            // Color.Unspecified lets the text take its style's colour, so only the registerPartial
            // message stands out.
            Text(it, color = if (it == codes.registerPartial) AppColors.error else Color.Unspecified)
        }
        Spacer(Modifier.height(20.dp))
        // Traced: "abc" and " 20" (toIntOrNull rejects the space) both give 12, "0" and "-3" give
        // 1, "500" gives 200. loading is set before launch, so the button disables and shows
        // registering at once.
        Button(
            onClick = {
                val limit = count.value.toIntOrNull()?.coerceIn(1, 200) ?: 12
                loading.value = true
                message.value = null
                scope.launch { CodeFileLoader(viewModel, limit, codes, scope, context, admin, message, paper, loading).load() }
            },
            modifier = Modifier.fillMaxWidth().testTag("codes-generate"),
            enabled = !loading.value
        ) { Text(if (loading.value) codes.registering else codes.generate) }
    }
}
