/*
 * Supplies the bodies of many small composable slots from one class: the constructor fixes a
 * strings bundle, a shared mutable state and a kind number, and invoke picks the body by that
 * kind. Some kinds read the shared state to choose a label, divider or switch. The menu kinds
 * build items whose click actions are remembered across compositions and rebuilt only when the
 * composer reports a change. Kind 11 nests this class again as kind 10 for its button text and
 * keeps its own remembered expanded flag for a dropdown. The shared state must hold what each kind
 * casts it to: a Boolean for kinds 0, 1, 3, 5 and 9 and for any kind outside 0 to 11, and a Period
 * for kinds 10 and 11.
 */
package app.signin

import layout.LayoutKt
import node.ComposeUiNode
import app.ui2.DealsScreens
import app.crm.Period
import app.crm.PipelineConfig
import app.i18n.Strings
import containers.ColumnKt
import containers.ButtonScope
import containers.Arrangement2
import containers.BoxLayout
import app.ui.screen.StateSetterLambda
import app.ui.screen.ResetStateAction
import app.ui.screen.SetValueAction
import app.ui.screen.MenuLabelContent
import app.ui.screen.DismissHandler
import app.ui.screen.TextLambda
import app.ui.screen.MenuScaffoldContent
import kotlin.jvm.internal.Lambda
import material.Divider
import material.LocalAppTheme
import material.ButtonComposables
import material.Switch
import material.TextKt
import material.Typography
import runtime.ComposerEmpty
import runtime.MutableState
import runtime.Composer
import runtime.ComposerDefaults
import runtime.ComposeHelpers
import runtime.ComposeSetter
import runtime.NodeApplier
import androidx.compose.foundation.layout.c_2
import theme.AppColors
import functions.CheckedCallback
import functions.ComposeLambda
import functions.Function0
import lambdas.ComposableLambdaFactory
import ui.Alignment
import ui.Modifier
import helpers.ComposeHelpers as LayoutHelpers
import core.Unit

/** Three-argument composable content lambda; [kind] selects which body runs. */
class ScreenLambda(
    val uiState: Strings,
    val flagState: MutableState<*>,
    val kind: Int,
) : Lambda<Any?>(3), ComposeLambda {

    /**
     * Builds the same object as the primary constructor with the first two arguments in the other
     * order, so callers may pass the state first.
     */
    constructor(flagState: MutableState<*>, uiState: Strings, kind: Int) : this(uiState, flagState, kind)

    /**
     * Each kind casts p1, p2 and p3 to the scope, composer and change bitmask it expects. An
     * argument of another type throws ClassCastException before anything is emitted.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p1 as ButtonScope
                val c = p2 as Composer
                val changed = (p3 as Number).toInt()
                // Skips the body only when the masked change bits equal 16 and the composer
                // reports skipping. With the mask 0x51 (81), changed = 16 gives 16 and may skip,
                // while changed = 17 gives 17 and always runs the body.
                if ((changed and 0x51) == 16 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // A true flag shows a divider in place of the action label. Each branch opens
                    // a group with its own key, so the two contents are kept apart in the
                    // composition.
                    if (flagState.value as Boolean) {
                        c.startReplaceableGroup(389647009)
                        Divider.render(c_2.l(Modifier.EMPTY, 20), 0L, 2, 0L, 0, c, 390, 26)
                        c.end(false)
                    } else {
                        c.startReplaceableGroup(-1372900671)
                        TextKt.text(
                            uiState.actionLabel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                            null, null, c, 0, 0, 131070,
                        )
                        c.end(false)
                    }
                }
            }

            1 -> {
                val scope = p1 as ButtonScope
                val c = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // Same choice as kind 0 but with the form's submit label. Here both branches
                    // share the single end call below, which closes whichever group was started.
                    if (flagState.value as Boolean) {
                        c.startReplaceableGroup(-798452268)
                        Divider.render(c_2.l(Modifier.EMPTY, 18), 0L, 2, 0L, 0, c, 390, 26)
                    } else {
                        c.startReplaceableGroup(-798449978)
                        TextKt.text(
                            uiState.form.submitLabel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                            0, null, null, c, 0, 0, 131070,
                        )
                    }
                    c.end(false)
                }
            }

            2 -> {
                val scope = p1 as Function0
                val c = p2 as Composer
                var changed = (p3 as Number).toInt()
                // When the caller passed no change bits for the scope (changed and 14 is 0), the
                // composer is asked whether the scope instance changed, and 4 is recorded if it
                // did or 2 if it did not.
                if ((changed and 14) == 0) {
                    changed = changed or (if (c.changedInstance(scope)) 4 else 2)
                }
                // Skips only when the masked bits equal 18. For example, changed = 16 with an
                // unchanged scope becomes 18 and may skip, while a changed scope makes 20, which
                // masks to 16, so the body runs.
                if ((changed and 91) == 18 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // The first menu item's label slot is built from ContentLambda2 with the
                    // strings and 8, then reassigned for each list item below.
                    var bodyContent = ComposableLambdaFactory.composedClassLambda(c, 1511571791, ContentLambda2(uiState, 8))
                    c.startReplaceableGroup(-1783143113)
                    val dirtyScope = changed and 14
                    // True only when the scope was marked changed (4). The remembered action is
                    // then rebuilt so it captures the new scope instead of the old one.
                    val invalid = dirtyScope == 4
                    var it = c.rememberedValue()
                    // Reuses the action stored by the previous composition unless it is invalid or
                    // nothing was stored yet. ResetStateAction receives the scope, the shared
                    // state and 1.
                    if (invalid || it === ComposerDefaults.empty) {
                        it = ResetStateAction(scope, flagState, 1)
                        c.updateRememberedValue(it)
                    }
                    c.end(false)
                    ButtonComposables.menuItem(bodyContent, it as Function0, null, null, null, false, null, null, null, c, 6)
                    // Adds one item per entry of PipelineConfig.domains, in list order. An empty
                    // list leaves only the first item, and a value that is not a List throws on
                    // the cast.
                    for (o in PipelineConfig.domains as List<String>) {
                        bodyContent = ComposableLambdaFactory.composedClassLambda(c, 1132134559, MenuLabelContent(o, 8))
                        c.startReplaceableGroup(675416085)
                        // The item's action is rebuilt when the domain string in this loop
                        // position differs from last composition or the scope changed. As a
                        // result, a reordered list yields actions for the newly shown entries.
                        val invalidItem = c.changed(o) or (dirtyScope == 4)
                        var it2 = c.rememberedValue()
                        if (invalidItem || it2 === ComposerDefaults.empty) {
                            it2 = SetValueAction(o, scope, flagState, 1)
                            c.updateRememberedValue(it2)
                        }
                        c.end(false)
                        ButtonComposables.menuItem(bodyContent, it2 as Function0, null, null, null, false, null, null, null, c, 6)
                    }
                }
            }

            3 -> {
                val scope = p1 as ButtonScope
                val c = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // Chooses the form's on or off label from the Boolean state. Nothing is
                    // remembered here, so the text follows the state on every recomposition that
                    // runs this body.
                    val flag = flagState.value as Boolean
                    val it = uiState
                    TextKt.text(
                        if (flag) it.form.onLabel else it.form.offLabel, null, 0L, 0L, null, null, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null, null, c, 0, 0, 131070,
                    )
                }
            }

            4 -> {
                val scope = p1 as Function0
                val c = p2 as Composer
                var changed = (p3 as Number).toInt()
                if ((changed and 14) == 0) {
                    changed = changed or (if (c.changedInstance(scope)) 4 else 2)
                }
                if ((changed and 91) == 18 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // Adds one item per stage in PipelineConfig.allStages, so an empty list shows
                    // no items. The cast demands an ArrayList, and any other List type throws.
                    // Each label comes from TextLambda with the stage, the strings and 4.
                    for (item in PipelineConfig.allStages as ArrayList<String>) {
                        val it = ComposableLambdaFactory.composedClassLambda(c, -330935539, TextLambda(item, uiState, 4))
                        c.startReplaceableGroup(675342646)
                        // The stage's SetValueAction (passed 2) is rebuilt when the stage string
                        // in this position changed or the scope was marked changed.
                        val invalid = c.changed(item) or ((changed and 14) == 4)
                        var bodyContent = c.rememberedValue()
                        if (invalid || bodyContent === ComposerDefaults.empty) {
                            bodyContent = SetValueAction(item, scope, flagState, 2)
                            c.updateRememberedValue(bodyContent)
                        }
                        c.end(false)
                        ButtonComposables.menuItem(it, bodyContent as Function0, null, null, null, false, null, null, null, c, 6)
                    }
                }
            }

            5 -> {
                val scope = p1 as ButtonScope
                val c = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // Same as kind 3, but picks between the toggle's show and hide labels.
                    val flag = flagState.value as Boolean
                    val it = uiState
                    TextKt.text(
                        if (flag) it.toggle.showLabel else it.toggle.hideLabel, null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, c, 0, 0, 131070,
                    )
                }
            }

            6 -> {
                val scope = p1 as Function0
                val c = p2 as Composer
                var changed = (p3 as Number).toInt()
                if ((changed and 14) == 0) {
                    changed = changed or (if (c.changedInstance(scope)) 4 else 2)
                }
                if ((changed and 91) == 18 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    val it = uiState
                    var bodyContent = ComposableLambdaFactory.composedClassLambda(c, -1692685747, ContentLambda2(it, 18))
                    c.startReplaceableGroup(-64179290)
                    // Unlike kind 2, the reset action here is also rebuilt when the composer
                    // reports the shared state object as changed, not only when the scope changed.
                    val stateChanged = c.changed(flagState)
                    val dirtyScope = changed and 14
                    val invalid = (dirtyScope == 4) or stateChanged
                    var it2 = c.rememberedValue()
                    if (invalid || it2 === ComposerDefaults.empty) {
                        it2 = ResetStateAction(scope, flagState, 2)
                        c.updateRememberedValue(it2)
                    }
                    c.end(false)
                    ButtonComposables.menuItem(bodyContent, it2 as Function0, null, null, null, false, null, null, null, c, 6)
                    // Stage items follow the reset item. Each label comes from TextLambda with the
                    // strings, the stage and 7, and each action is SetValueAction with 3.
                    for (o in PipelineConfig.allStages as ArrayList<String>) {
                        bodyContent = ComposableLambdaFactory.composedClassLambda(c, -1227937379, TextLambda(it, o, 7))
                        c.startReplaceableGroup(-1808095357)
                        // Any one of three signals forces a new action: the state object changed,
                        // the stage string changed, or the scope was marked changed.
                        val invalidItem = c.changed(flagState) or c.changed(o) or (dirtyScope == 4)
                        var it3 = c.rememberedValue()
                        if (invalidItem || it3 === ComposerDefaults.empty) {
                            it3 = SetValueAction(o, scope, flagState, 3)
                            c.updateRememberedValue(it3)
                        }
                        c.end(false)
                        ButtonComposables.menuItem(bodyContent, it3 as Function0, null, null, null, false, null, null, null, c, 6)
                    }
                }
            }

            7 -> {
                val scope = p1 as Function0
                val c = p2 as Composer
                var changed = (p3 as Number).toInt()
                if ((changed and 14) == 0) {
                    changed = changed or (if (c.changedInstance(scope)) 4 else 2)
                }
                if ((changed and 91) == 18 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // Follows the same steps as kind 6, but lists the domains and labels them with
                    // MenuLabelContent. It passes 3 for the reset action and 4 for each domain
                    // action.
                    var bodyContent = ComposableLambdaFactory.composedClassLambda(c, -832237180, ContentLambda2(uiState, 19))
                    c.startReplaceableGroup(-64167290)
                    val stateChanged = c.changed(flagState)
                    val dirtyScope = changed and 14
                    val invalid = (dirtyScope == 4) or stateChanged
                    var it = c.rememberedValue()
                    if (invalid || it === ComposerDefaults.empty) {
                        it = ResetStateAction(scope, flagState, 3)
                        c.updateRememberedValue(it)
                    }
                    c.end(false)
                    ButtonComposables.menuItem(bodyContent, it as Function0, null, null, null, false, null, null, null, c, 6)
                    for (o in PipelineConfig.domains as List<String>) {
                        bodyContent = ComposableLambdaFactory.composedClassLambda(c, -885654316, MenuLabelContent(o, 10))
                        c.startReplaceableGroup(-1808083998)
                        val invalidItem = c.changed(flagState) or c.changed(o) or (dirtyScope == 4)
                        var it2 = c.rememberedValue()
                        if (invalidItem || it2 === ComposerDefaults.empty) {
                            it2 = SetValueAction(o, scope, flagState, 4)
                            c.updateRememberedValue(it2)
                        }
                        c.end(false)
                        ButtonComposables.menuItem(bodyContent, it2 as Function0, null, null, null, false, null, null, null, c, 6)
                    }
                }
            }

            8 -> {
                val scope = p1 as Function0
                val c = p2 as Composer
                var changed = (p3 as Number).toInt()
                if ((changed and 14) == 0) {
                    changed = changed or (if (c.changedInstance(scope)) 4 else 2)
                }
                if ((changed and 91) == 18 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    val it = uiState
                    // Builds three fixed items with no list. Each has its own group and a
                    // remembered ResetStateAction (5, 6, 7), rebuilt when the state or the scope
                    // changes. dirtyScope is computed once and shared by all three.
                    var bodyContent = ComposableLambdaFactory.composedClassLambda(c, 1604322054, ContentLambda2(it, 21))
                    c.startReplaceableGroup(-64137627)
                    val stateChanged = c.changed(flagState)
                    val dirtyScope = changed and 14
                    var invalid = (dirtyScope == 4) or stateChanged
                    var it2 = c.rememberedValue()
                    if (invalid || it2 === ComposerDefaults.empty) {
                        it2 = ResetStateAction(scope, flagState, 5)
                        c.updateRememberedValue(it2)
                    }
                    c.end(false)
                    ButtonComposables.menuItem(bodyContent, it2 as Function0, null, null, null, false, null, null, null, c, 6)
                    bodyContent = ComposableLambdaFactory.composedClassLambda(c, 1863415791, ContentLambda2(it, 22))
                    c.startReplaceableGroup(-64134042)
                    invalid = c.changed(flagState) or (dirtyScope == 4)
                    var it3 = c.rememberedValue()
                    if (invalid || it3 === ComposerDefaults.empty) {
                        it3 = ResetStateAction(scope, flagState, 6)
                        c.updateRememberedValue(it3)
                    }
                    c.end(false)
                    ButtonComposables.menuItem(bodyContent, it3 as Function0, null, null, null, false, null, null, null, c, 6)
                    bodyContent = ComposableLambdaFactory.composedClassLambda(c, 814043790, ContentLambda2(it, 23))
                    c.startReplaceableGroup(-64130459)
                    invalid = c.changed(flagState) or (dirtyScope == 4)
                    // Reassigning the local it2 for the third action leaves the first item's
                    // action as it was, because that object was already passed to the first
                    // menuItem call.
                    it2 = c.rememberedValue()
                    if (invalid || it2 === ComposerDefaults.empty) {
                        it2 = ResetStateAction(scope, flagState, 7)
                        c.updateRememberedValue(it2)
                    }
                    c.end(false)
                    ButtonComposables.menuItem(bodyContent, it2 as Function0, null, null, null, false, null, null, null, c, 6)
                }
            }

            9 -> {
                val scope = p1 as ButtonScope
                val c = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // Layout node holding the label and the switch
                    val composable = Alignment.rowAlignment
                    // Opens a row layout node step by step. First a measure policy is made from
                    // the row arrangement and alignment. Then a node is created when inserting or
                    // reused otherwise. Finally the measure policy, locals and key hash are
                    // written to it.
                    c.startReplaceableGroup(693286680)
                    val modifier = Modifier.EMPTY
                    val composable2 = ColumnKt.measurePolicy(Arrangement2.rowArrangement, composable, c)
                    c.startReplaceableGroup(-1323940314)
                    val it = c.compoundKeyHash
                    val it2 = c.currentLocals()
                    val factory = ComposeUiNode.factory
                    val materializer = LayoutKt.materializerOf(modifier)
                    // The node can only be emitted into a NodeApplier. Any other applier stops
                    // here through invalidApplier.
                    if (c.applier !is NodeApplier) {
                        ComposeHelpers.invalidApplier()
                        throw NullPointerException()
                    }
                    c.startNode()
                    if (c.inserting) {
                        c.createNode(factory)
                    } else {
                        c.useNode()
                    }
                    ComposeHelpers.update(ComposeUiNode.setMeasurePolicy, composable2, c)
                    ComposeHelpers.update(ComposeUiNode.setLocals, it2, c)
                    val setKeyHash = ComposeUiNode.setKeyHash
                    // Writes the compound key hash only when inserting or when the stored value
                    // differs from the current hash. Otherwise an identical value would be set
                    // again on every pass.
                    if (c.inserting || c.rememberedValue() != it) {
                        LayoutHelpers.setKeyHash(it, c, it, setKeyHash)
                    }
                    LayoutHelpers.materialize(0, materializer, ComposeSetter(c), c, 2058660585)
                    val label = uiState.settings.switchLabel
                    // The label's style is the labelStyle of the Typography supplied through
                    // LocalAppTheme, and its color is AppColors.labelColor.
                    val style = (c.consume(LocalAppTheme.local) as Typography).labelStyle
                    TextKt.text(
                        label, null, AppColors.labelColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, style, c, 384, 0, 65530,
                    )
                    val it3 = flagState.value as Boolean
                    c.startReplaceableGroup(167465988)
                    // The switch callback is a StateSetterLambda over the shared state. It is
                    // rebuilt only when the composer reports the state object changed, while the
                    // switch itself shows the current Boolean.
                    val invalid = c.changed(flagState)
                    var it4 = c.rememberedValue()
                    if (invalid || it4 === ComposerDefaults.empty) {
                        it4 = StateSetterLambda(1, flagState)
                        c.updateRememberedValue(it4)
                    }
                    c.end(false)
                    Switch.render(it3, it4 as CheckedCallback, null, null, false, null, null, c, 0, 124)
                    // Closes the node and groups opened for the row. It runs on the same path that
                    // opened them, which keeps starts and ends balanced.
                    LayoutHelpers.endNode(c, false, true, false, false)
                }
            }

            10 -> {
                val scope = p1 as ButtonScope
                val c = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // In this kind the shared state must hold a Period. DealsScreens.periodLabel
                    // turns that Period and the strings into the button text.
                    TextKt.text(
                        DealsScreens.periodLabel(flagState.value as Period, uiState), null, 0L, 0L, null, null, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, null, c, 0, 0, 131070,
                    )
                }
            }

            11 -> {
                val scope = p1 as ButtonScope
                val c = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // A local Boolean state that starts false. It is created on the first
                    // composition and kept afterwards, because nothing invalidates it, and it sets
                    // whether the dropdown below is expanded.
                    c.startReplaceableGroup(436378185)
                    var it3 = c.rememberedValue()
                    if (it3 === ComposerDefaults.empty) {
                        it3 = ComposeHelpers.mutableStateOf(false, ComposerEmpty.policy)
                        c.updateRememberedValue(it3)
                    }
                    val it = it3 as MutableState<*>
                    c.end(false)
                    // Layout node holding the menu button and its dropdown
                    c.startReplaceableGroup(733328855)
                    val modifier = Modifier.EMPTY
                    // Opens a box layout node with the same create-or-reuse and update steps as
                    // the row in kind 9, using the box alignment for its measure policy.
                    val composable2 = BoxLayout.measurePolicy(Alignment.boxAlignment, false, c)
                    c.startReplaceableGroup(-1323940314)
                    val it2 = c.compoundKeyHash
                    val locals = c.currentLocals()
                    val factory = ComposeUiNode.factory
                    val materializer = LayoutKt.materializerOf(modifier)
                    if (c.applier !is NodeApplier) {
                        ComposeHelpers.invalidApplier()
                        throw NullPointerException()
                    }
                    c.startNode()
                    if (c.inserting) {
                        c.createNode(factory)
                    } else {
                        c.useNode()
                    }
                    ComposeHelpers.update(ComposeUiNode.setMeasurePolicy, composable2, c)
                    ComposeHelpers.update(ComposeUiNode.setLocals, locals, c)
                    val setKeyHash = ComposeUiNode.setKeyHash
                    if (c.inserting || c.rememberedValue() != it2) {
                        LayoutHelpers.setKeyHash(it2, c, it2, setKeyHash)
                    }
                    LayoutHelpers.materialize(0, materializer, ComposeSetter(c), c, 2058660585)
                    c.startReplaceableGroup(-111921931)
                    // The button's click handler is a DismissHandler over the local state with 18.
                    // It is remembered without keys, because the state it captures is itself
                    // remembered for the life of this group.
                    var it4 = c.rememberedValue()
                    if (it4 === ComposerDefaults.empty) {
                        it4 = DismissHandler(18, it)
                        c.updateRememberedValue(it4)
                    }
                    c.end(false)
                    // The button content is this same class as kind 10 with the same strings and
                    // state, so its text is the period label.
                    ButtonComposables.textButton(
                        it4 as Function0, null, false, null, null, null, null, null, null,
                        ComposableLambdaFactory.composedClassLambda(c, 1941422234, ScreenLambda(uiState, flagState, 10)),
                        c, 805306374, 510,
                    )
                    // The dropdown reads the local flag as its expanded value. Its dismiss
                    // callback is another keyless remembered DismissHandler, passed 19.
                    val expanded = it.value as Boolean
                    c.startReplaceableGroup(-111918250)
                    var it5 = c.rememberedValue()
                    if (it5 === ComposerDefaults.empty) {
                        it5 = DismissHandler(19, it)
                        c.updateRememberedValue(it5)
                    }
                    c.end(false)
                    // The dropdown items come from MenuScaffoldContent with the shared state, the
                    // strings, the local flag and 2.
                    ButtonComposables.menu(
                        expanded, it5 as Function0, null, 0L, null, null,
                        ComposableLambdaFactory.composedClassLambda(
                            c, 1239997732, MenuScaffoldContent(flagState, uiState, it, 2),
                        ),
                        c, 1572912,
                    )
                    // Closes the box node opened above, after both the button and the dropdown
                    // were emitted inside it.
                    LayoutHelpers.endNode(c, false, true, false, false)
                }
            }

            else -> {
                val scope = p1 as ButtonScope
                val c = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && c.isSkipping()) {
                    c.skipToGroupEnd()
                } else {
                    // Fallback for every kind outside 0 to 11: the same divider-or-label choice as
                    // kind 0, using the dialog's button label when the flag is false.
                    if (flagState.value as Boolean) {
                        c.startReplaceableGroup(830668551)
                        Divider.render(c_2.l(Modifier.EMPTY, 18), 0L, 2, 0L, 0, c, 390, 26)
                        c.end(false)
                    } else {
                        c.startReplaceableGroup(830670843)
                        val it = uiState.dialog.buttonLabel
                        TextKt.text(
                            it, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, c, 0,
                            0, 131070,
                        )
                        c.end(false)
                    }
                }
            }
        }
        // Every kind, whether it ran its body or skipped it, returns Unit.
        return Unit.INSTANCE
    }
}
