package app.testing

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult

/** How a Text node (of the unmerged tree) is laid out: its lines and the style it is drawn with. */
fun SemanticsNodeInteraction.textLayout(): TextLayoutResult =
    mutableListOf<TextLayoutResult>().also { list -> performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(list) } }.single()
