/*
 * Composes a form screen from the view model's form strings, keeping text, note, a focus target
 * and loading and saving flags in slots that survive recomposition. A launched effect hands
 * FormLoader the view model, focus target, text and loading state. The screen layout passes those
 * objects, plus the note, saving flag and coroutine scope, to PasskeyCardContent. Loader and
 * content therefore act on one shared set of state objects.
 */
package app.ui2

import app.auth3.PasskeyCardContent
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.FormLoader
import app.ui.screen.FormScreenRestart
import app.ui.screen.ScreenLayout
import composition.ComposeHelpers
import focus.FocusTarget
import lambdas.ComposableLambdaFactory
import runtime.ComposeSession
import runtime.Effects
import runtime.ScopeHolder
import runtime.Slots
import runtime.StateHolder
import runtime.StatePolicy

fun FormScreen(vm: CrmViewModel, composer: ComposeSession, changed: Int) {
    composer.startRestartGroup(987634309)
    val form = vm.strings().form
    val scopeRemembered = ComposeHelpers.rememberedInGroups(773894976, -492369756, composer)
    val empty = Slots.EMPTY
    val scopeHolder = if (scopeRemembered == empty) ComposeHelpers.rememberScopeHolder(Effects.compositionContext(composer), composer) else scopeRemembered
    composer.end(false)
    val scope = (scopeHolder as ScopeHolder).coroutineScope
    composer.end(false)
    composer.startReplaceableGroup(-1993180815)
    var textRemembered = composer.rememberedValue()
    val policy = StatePolicy.STRUCTURAL
    if (textRemembered == empty) {
        // Text and note both start as empty strings but are separate state objects.
        textRemembered = Effects.mutableStateOf("", policy)
        composer.updateRememberedValue(textRemembered)
    }
    val text = textRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-1993179141)
    var focusRemembered = composer.rememberedValue()
    if (focusRemembered == empty) {
        // One focus target for the screen's lifetime, so FormLoader and the content refer to the
        // same instance.
        focusRemembered = FocusTarget()
        composer.updateRememberedValue(focusRemembered)
    }
    val focusTarget = focusRemembered as FocusTarget
    composer.end(false)
    composer.startReplaceableGroup(-1993177263)
    var noteRemembered = composer.rememberedValue()
    if (noteRemembered == empty) {
        noteRemembered = Effects.mutableStateOf("", policy)
        composer.updateRememberedValue(noteRemembered)
    }
    val note = noteRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-1993175629)
    var loadingRemembered = composer.rememberedValue()
    if (loadingRemembered == empty) {
        // Loading starts true, before FormLoader, which receives this state, has run.
        loadingRemembered = Effects.mutableStateOf(true, policy)
        composer.updateRememberedValue(loadingRemembered)
    }
    val loading = loadingRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-1993173964)
    var savingRemembered = composer.rememberedValue()
    if (savingRemembered == empty) {
        savingRemembered = Effects.mutableStateOf(false, policy)
        composer.updateRememberedValue(savingRemembered)
    }
    val saving = savingRemembered as StateHolder
    composer.end(false)
    // Keyed on Unit, a value that never changes, so recompositions never present a new key for the
    // loader.
    Effects.launchedEffect(FormLoader(vm, focusTarget, text, loading, null), Unit, composer)
    ScreenLayout.screen(
        form.title,
        null,
        null,
        ComposableLambdaFactory.composableLambda(composer, -573680166, PasskeyCardContent(loading, form, text, note, focusTarget, saving, scope, vm)),
        composer,
        3072,
        6,
    )
    // With a non-null restart scope the block becomes a FormScreenRestart holding vm and changed,
    // so the screen can be composed again with them.
    val restartScope = composer.endRestartGroup() ?: return
    restartScope.block = FormScreenRestart(vm, changed, 6)
}
