/*
 * Emits the TOTP sign-in step by driving the composer by hand: an outer box node holds a column
 * with a title, a muted message, a code field, an optional submit error, a submit button and a
 * back text button. Every enabled, error and value decision reads the mutable states passed in.
 * The keyboard done action and the submit button receive the same scope, states, texts and
 * callback. Groups and nodes are opened and closed in strictly nested order, with the column
 * closed before the box.
 */
package app.auth3

import app.ui.Sizes
import app.ui.Spacers
import app.ui.StateHelpers

import androidx.compose.foundation.layout.b_2
import androidx.compose.foundation.layout.c_2
import androidx.compose.ui.focus.a_2

import arrange.Arrangements
import arrange.BoxPolicies
import arrange.ColumnPolicies
import events.StateUpdater
import focus.FocusHandle
import fonts.FontWeights
import keyboard.KeyboardConfig
import keyboard.KeyboardHandlers
import lambdas.ComposableLambdas
import material.ButtonComponent
import material.ColorLocals
import material.ColorSet
import material.TextComponent
import material.TextFieldComponent
import material.TypographyLocals
import material.TypographySet
import measure.LayoutContent
import modifier.Alignments
import modifier.ComposableBlock
import modifier.EmptyModifier
import node.UiNodeOps
import paragraph.TextAlignment
import platform.Tags
import runtime.ComposeContext
import runtime.ComposeOps
import runtime.MutableValue
import runtime.NodeApplier
import runtime.RememberSlot
import runtime.SkippableUpdate
import tasks.TaskScope
import text.TextStyling
import util.ComposeHelpers

/**
 * Content of the TOTP sign-in step: title, hint, code field, submit error, submit and back buttons.
 */
class SignInTotpContent(
    val strings: TotpTexts,
    val submitFocus: FocusHandle,
    val onBack: () -> Unit,
    val state: MutableValue<String>,
    val errorState: MutableValue<Boolean>,
    val loadingState: MutableValue<Boolean>,
    val submitErrorState: MutableValue<String?>,
    val codeState: TaskScope,
    val qrCallback: (Any?, Any?) -> Any?,
) : (Any?, Any?) -> Any? {

    /**
     * composerArg must be a ComposeContext and changedFlags a Number, otherwise the casts throw.
     */
    override fun invoke(composerArg: Any?, changedFlags: Any?): Any? {
        val composer = composerArg as ComposeContext
        // When the flags masked by 0xb equal 2 and the composer allows skipping, the whole body is
        // skipped; flags 2 can skip, while flags 3 gives 3 and always rebuilds.
        if (((changedFlags as Number).toInt() and 0xb) != 2 || !composer.canSkip()) {
            val modifier = EmptyModifier.INSTANCE
            val fill = c_2.c
            // The same 24f gap also sizes the spacer above the code field.
            val largeGap = 24f
            val boxModifier = b_2.h(fill, largeGap)
            val boxAlignment = Alignments.boxAlignment

            // Outer box node.
            composer.startGroup(733328855)
            val boxPolicy = BoxPolicies.remember(boxAlignment, false, composer)
            composer.startGroup(-1323940314)
            val boxKeyHash = composer.compoundKeyHash
            val boxLocals = composer.currentLocals()
            val factory = UiNodeOps.factory
            val boxContent = LayoutContent.materializerOf(boxModifier)
            // Checked once and reused for the column; with any other applier, invalidApplier runs
            // before a node is started.
            val hasApplier = composer.applier is NodeApplier
            if (!hasApplier) {
                ComposeOps.invalidApplier()
            }
            composer.startNode()
            // On first composition a new node comes from the factory; on later passes the node
            // already at this position is reused.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = UiNodeOps.setMeasurePolicy
            // Measure policy and locals are set on the current node on every pass that is not
            // skipped.
            ComposeOps.setNodeValue(setMeasurePolicy, boxPolicy, composer)
            val setLocals = UiNodeOps.setLocals
            ComposeOps.setNodeValue(setLocals, boxLocals, composer)
            val setKeyHash = UiNodeOps.setKeyHash
            // The key hash is written only when inserting or when the remembered hash differs, so
            // a pass where nothing changed leaves it alone.
            if (composer.inserting || composer.rememberedValue() != boxKeyHash) {
                ComposeHelpers.updateCompoundHash(boxKeyHash, composer, boxKeyHash, setKeyHash)
            }
            // Everything emitted until the matching closeNode becomes content of the box.
            ComposeHelpers.emitContent(0, boxContent, SkippableUpdate(composer), composer, 2058660585)

            // Inner column node.
            val columnModifier = c_2.c(c_2.p(modifier, 420f), 1.0f)
            val columnAlignment = Alignments.columnAlignment
            val arrangement = Arrangements.vertical
            composer.startGroup(-483455358)
            val columnPolicy = ColumnPolicies.remember(arrangement, columnAlignment, composer)
            composer.startGroup(-1323940314)
            val columnKeyHash = composer.compoundKeyHash
            val columnLocals = composer.currentLocals()
            val columnContent = LayoutContent.materializerOf(columnModifier)
            // The applier check repeats for the column, reusing the earlier result.
            if (!hasApplier) {
                ComposeOps.invalidApplier()
            }
            composer.startNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            ComposeOps.setNodeValue(setMeasurePolicy, columnPolicy, composer)
            ComposeOps.setNodeValue(setLocals, columnLocals, composer)
            if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                ComposeHelpers.updateCompoundHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            ComposeHelpers.emitContent(0, columnContent, SkippableUpdate(composer), composer, 2058660585)

            val strings = this.strings
            val title = strings.title
            val typography = TypographyLocals.local
            // Title and message are both centred with TextAlignment(3); the message uses the body
            // style and the muted color from the color local.
            val titleStyle = (composer.consume(typography) as TypographySet).titleStyle
            TextComponent.text(title, null, 0L, 0L, null, FontWeights.strong, null, 0L, null, TextAlignment(3), 0L, 0, false, 0, 0, null, titleStyle, composer, 196608, 0, 64990)
            val gap = 8f
            Spacers.spacer(c_2.d(modifier, gap), composer)
            val bodyStyle = (composer.consume(typography) as TypographySet).bodyStyle
            val colors = ColorLocals.local
            val mutedColor = (composer.consume(colors) as ColorSet).mutedColor
            val centered = TextAlignment(3)
            TextComponent.text(strings.message, null, mutedColor, 0L, null, null, null, 0L, null, centered, 0L, 0, false, 0, 0, null, bodyStyle, composer, 0, 0, 65018)
            Spacers.spacer(c_2.d(modifier, largeGap), composer)

            val state = this.state
            val value = state.value
            val errorState = this.errorState
            val busy = StateHelpers.flag(errorState)
            val loadingState = this.loadingState
            // The field accepts input only when StateHelpers.flag(errorState) is false and no load
            // is running; busy false with loading true still disables it.
            val fieldEnabled = !busy && !loadingState.value
            val submitErrorState = this.submitErrorState
            // Any non-null submit error marks the field as in error and is also shown as text
            // below it.
            val isError = submitErrorState.value != null
            val codeStyle = TextStyling(0L, Sizes.sp(22), Sizes.sp(6), 3, 16744317)
            val keyboardConfig = KeyboardConfig(8, 7, 19)
            val scope = codeState
            val callback = qrCallback
            // Pressing the keyboard action runs SubmitOnDone, built from the same arguments as the
            // submit button's SubmitAction.
            val keyboardHandlers = KeyboardHandlers(SubmitOnDone(scope, errorState, loadingState, state, submitErrorState, strings, callback), 62)
            // The field is bound to submitFocus and tagged sign-in-totp-code so it can be located
            // by that tag.
            val fieldModifier = Tags.tag(a_2.a(c_2.c(modifier, 1.0f), this.submitFocus), "sign-in-totp-code")

            // Remembered value-change callback of the code field.
            composer.startGroup(-397735555)
            // The StateUpdater is created only while the slot still holds RememberSlot.EMPTY, so
            // later passes hand the field the same callback instance.
            var onValueChange = composer.rememberedValue()
            if (onValueChange === RememberSlot.EMPTY) {
                onValueChange = StateUpdater(state, loadingState, submitErrorState, 4)
                composer.updateRememberedValue(onValueChange)
            }
            @Suppress("UNCHECKED_CAST")
            val valueChangeCallback = onValueChange as (String) -> Unit
            composer.endGroup(false)
            // The field's value comes from state, while enabled and error follow the values
            // computed above, together with the code text style and the keyboard settings built
            // for it.
            TextFieldComponent.field(value, valueChangeCallback, fieldModifier, fieldEnabled, false, codeStyle, ComposableLambdas.remember(composer, 2136924793, ComposableBlock(2, strings)), TotpDefaults.fieldContent, null, null, null, null, null, isError, null, keyboardConfig, keyboardHandlers, true, 0, 0, null, null, null, composer, 14155824, 12779520, 0, 8150800)

            val submitError = submitErrorState.value
            // The group wraps the optional error so the slot layout stays consistent whether or
            // not the error is shown.
            composer.startGroup(-397710782)
            if (submitError != null) {
                Spacers.spacer(c_2.d(modifier, gap), composer)
                val errorColor = (composer.consume(colors) as ColorSet).errorColor
                TextComponent.text(submitError, Tags.tag(modifier, "sign-in-totp-error"), errorColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 131064)
            }
            composer.endGroup(false)
            Spacers.spacer(c_2.d(modifier, 16f), composer)

            // Submitting needs errorState false, no running load and exactly six characters:
            // "12345" leaves the button disabled, "123456" enables it.
            val submitEnabled = !errorState.value && !loadingState.value && state.value.length == 6
            val submitModifier = Tags.tag(c_2.d(c_2.c(modifier, 1.0f), 48f), "sign-in-totp-submit")
            ButtonComponent.button(SubmitAction(scope, errorState, loadingState, state, submitErrorState, strings, callback), submitModifier, submitEnabled, null, null, null, null, null, null, ComposableLambdas.remember(composer, 904295887, SubmitLabel(strings, 1, errorState)), composer, 805306416, 504)
            Spacers.spacer(c_2.d(modifier, gap), composer)

            // Back stays usable during loading and is disabled only by errorState.
            val backEnabled = !errorState.value
            val backModifier = Tags.tag(modifier, "sign-in-totp-back")
            val backLabel = ComposableLambdas.remember(composer, 2051596252, BackLabel(1, strings))
            ButtonComponent.textButton(onBack, backModifier, backEnabled, null, null, null, null, null, null, backLabel, composer, 805306416, 504)
            // The first closeNode ends the column and the second ends the box, matching the two
            // startNode calls in reverse.
            ComposeHelpers.closeNode(composer, false, true, false, false)
            ComposeHelpers.closeNode(composer, false, true, false, false)
        } else {
            // When skipped, nothing is emitted and the call still returns Unit.
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
