/*
 * Lays out a create-or-edit form as a single column, one control per piece of state. Each input
 * reads its current value from a p0.U_2 holder passed to the constructor and gets a handler bound
 * to that same holder, such as a StateSetter or DispatchLambda. showFooter selects the edit
 * variant, which changes the heading, adds the tag selector and adds a second action behind a
 * confirmation dialog. useCustomTitle replaces the searchable client field and its suggestion list
 * with a field showing the picked client's name or the deal's title. The save action hands most
 * holders, tabState, onSelect and onDismiss to a ModalSheetContentBody, and isBusy disables the
 * actions while it is true.
 */
package app.ui.screen

import app.crm.CrmClient
import app.crm.CrmDeal
import app.crm.LeadDefaults
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.api.OrderRequestTask
import app.signin.ButtonContentLambda
import app.signin.ContentLambda2
import app.signin.ScreenLambda
import app.ui.compose.ComposeHelpers
import app.ui.dialog.DialogConfirmButton
import app.ui.graphics.DispatchLambda
import app.ui.theme.AppColors
import app.ui2.DialogScreens
import app.ui2.HintTextKt

/**
 * Holds every value and callback the form reads. The p0.U_2 holders are read through .value and
 * cast at each use to String?, Number, Boolean or Set. A holder that carries another type
 * therefore fails at that cast while the form renders, not when this object is built.
 */
class ModalSheetContent(
    val showFooter: Boolean,
    val resources: Strings,
    val useCustomTitle: Boolean,
    val pickedItem: CrmClient?,
    val defaultItem: CrmDeal?,
    val items: List<CrmClient>,
    val searchQuery: p0.U_2,
    val draftText: p0.U_2,
    val nameDraft: p0.U_2,
    val tagText: p0.U_2,
    val headerText: p0.U_2,
    val subtitleText: p0.U_2,
    val progress: p0.U_2,
    val summary: p0.U_2,
    val selectedIds: p0.U_2,
    val footerText: p0.U_2,
    val hintText: p0.U_2,
    val errorText: p0.U_2,
    val onDismiss: E8.a_2,
    val isBusy: p0.U_2,
    tabs: T8.c_2,
    val tabState: CrmViewModel,
    val onSelect: E8.e_2,
) : kotlin.jvm.internal.m_2(3), E8.f_2 {

    /**
     * The constructor's T8.c_2 argument is kept under the O8.y_2 type and cast back to T8.c_2
     * before it is passed to the save and confirm actions. The cast holds because this field is
     * only ever assigned from that argument.
     */
    val tabs: O8.y_2 = tabs

    /**
     * Casts composerArg to p0.p_2 and changedArg to Number, then either takes the skip path or
     * emits the whole form top to bottom. It returns r8.A_2.a either way, so callers get no result
     * from the form itself.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as p0.p_2
        val changed = (changedArg as Number).toInt()
        // The skip path needs the masked bits to equal exactly 16 and composer.C() to be true. For
        // example, changed 0x10 masks to 16 and can skip, but changed 0x11 masks to 0x11, which is
        // 17, so the form is always emitted.
        if ((changed and 0x51) == 16 && composer.C()) {
            composer.Q()
        } else {
            // Base modifier reused by most children below. Only the outer column, the box and the
            // button row build their own variants from it.
            val modifier = B0.m_2.h
            val scrollModifier = U6.l7_2.c(
                androidx.compose.foundation.layout.b_2.j(androidx.compose.foundation.layout.c_2.c(modifier, 1.0f), 16f, 0.0f, 2),
                U6.l7_2.b(composer),
            )
            val columnArrangement = Z.f_2(10f)
            composer.V(-483455358)
            val horizontalAlignment = B0.b_2.Z
            val columnPolicy = Z.q_2.a(columnArrangement, horizontalAlignment, composer)
            composer.V(-1323940314)
            val columnKey = composer.P
            val columnLocals = composer.p()
            val columnFactory = V0.j.b
            val columnContent = T0.b0_2.i(scrollModifier)
            val applier = composer.a
            // Every layout block repeats this check: if the applier is not a p0.d_2, p0.q_2.F() is
            // called and a NullPointerException is thrown before any node is emitted.
            if (applier !is p0.d_2) {
                p0.q_2.F()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O) {
                composer.o(columnFactory)
            } else {
                composer.k0()
            }
            p0.q_2.R(V0.j.f, columnPolicy, composer)
            p0.q_2.R(V0.j.e, columnLocals, composer)
            val setColumnKeyHash = V0.j.g
            // The composite key hash is rewritten only on the O path, or when the value read back
            // differs from columnKey. Otherwise the stored hash is left alone.
            if (composer.O || composer.L() != columnKey) {
                ComposeHelpers.updateCompositeKeyHash(columnKey, composer, columnKey, setColumnKeyHash)
            }
            ComposeHelpers.applyContent(0, columnContent, p0.u0_2(composer), composer, 2058660585)
            // showFooter is the edit flag throughout. It picks editTitle over createTitle, shows
            // the tag selector and enables the confirmed second action.
            val editing = showFooter
            val strings = resources
            n0.w5_2.b(
                if (editing) strings.texts.editTitle else strings.texts.createTitle,
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                (composer.m(n0.A5_2.a) as n0.y5_2).h, composer, 0, 0, 65534,
            )
            // Every cached handler below is compared with this marker by identity. Only when the
            // read value is this marker is a new handler built and passed to h0; otherwise the
            // value already held is cast and used as is.
            val empty = p0.l_2.a
            val picked = pickedItem
            val deal = defaultItem
            val draft = draftText
            val name = nameDraft
            if (useCustomTitle) {
                composer.V(292752860)
                // Falls back in order. For example, if picked is null and the deal's title is
                // "Renewal", the field shows "Renewal"; if both are null, it shows an empty
                // string.
                val text = picked?.name ?: deal?.title ?: ""
                val titleModifier = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
                n0.u3.b(
                    text, NavigateOptionsLambda.ignoreInput, titleModifier, false, true, null,
                    x0.f_2.b(composer, 1864228584, ContentLambda2(strings, 11)), null, null, null,
                    null, null, null, false, null, null, null, false, 0, 0, null, null, null, composer, 1600944, 0, 0,
                    8388512,
                )
                composer.t(false)
            } else {
                composer.V(293146033)
                val query = searchQuery
                // Once a client is picked, its name replaces whatever query was typed, so the
                // field no longer reflects the query value.
                val text = if (picked != null) picked.name else query.value as String?
                val queryModifier = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
                composer.V(1533480932)
                var onQueryChange = composer.L()
                if (onQueryChange === empty) {
                    // The query handler is bound to both the query and the draft holder, so typing
                    // can affect draftText as well as searchQuery.
                    onQueryChange = DispatchLambda(query, 24, draft)
                    composer.h0(onQueryChange)
                }
                val queryChange = onQueryChange as E8.c_2
                composer.t(false)
                n0.u3.b(
                    text, queryChange, queryModifier, false, false, null,
                    x0.f_2.b(composer, 1215205823, ContentLambda2(strings, 12)),
                    x0.f_2.b(composer, -2035973504, ContentLambda2(strings, 13)), null, null, null, null, null, false,
                    null, null, null, true, 0, 0, null, null, null, composer, 14156208, 12582912, 0, 8257336,
                )
                // Suggestions appear only while nothing is picked and M8.k_2.G returns false for
                // the query. Picking a client therefore hides the list even if the query still
                // holds text.
                if (picked == null && !M8.k_2.G(query.value as String?)) {
                    val queryValue = query.value as String?
                    composer.V(1533496475)
                    val queryChanged = composer.g(queryValue)
                    val allItems = items
                    // The cached match list is rebuilt when g reports a change in either the query
                    // or the item list, or when nothing has been cached yet. Otherwise the earlier
                    // list is reused.
                    val invalid = queryChanged or composer.g(allItems)
                    var matches = composer.L()
                    if (invalid || matches === empty) {
                        // At most 8 clients whose name contains the query, ignoring case
                        val filtered = ArrayList<CrmClient>()
                        for (item in allItems) {
                            if (M8.k_2.u(item.name, query.value as String?, true)) {
                                filtered.add(item)
                            }
                        }
                        matches = s8.m_2.R(filtered, 8)
                        composer.h0(matches)
                    }
                    val suggestions = matches as List<CrmClient>
                    composer.t(false)
                    // One row per cached match, in the order the filter found them in items.
                    for (client in suggestions) {
                        var details = client.details
                        val supporting: x0.a_2?
                        if (details != null) {
                            // Details that M8.k_2.G accepts are treated like null, so such a
                            // client gets no supporting line instead of one built from those
                            // details.
                            if (M8.k_2.G(details)) {
                                details = null
                            }
                            supporting = if (details != null) {
                                x0.f_2.b(composer, 1137175288, MenuLabelContent(details, 9))
                            } else {
                                null
                            }
                        } else {
                            supporting = null
                        }
                        // Each row's modifier carries an OrderRequestTask bound to this client and
                        // to the draft and name holders. Activating a row therefore works from
                        // that specific client.
                        val rowModifier = androidx.compose.foundation.a_2.d(modifier, false, OrderRequestTask(client, draft, name, 5), 7)
                        n0.q2_2.a(
                            x0.f_2.b(composer, 771387534, ComposableContent(client, 0)), rowModifier, null, supporting,
                            null, null, null, 0.0f, 0.0f, composer, 6, 500,
                        )
                    }
                }
                composer.t(false)
            }
            // The name field appears in both modes. Its handler is a StateSetter bound only to
            // nameDraft.
            val nameValue = name.value as String?
            val nameModifier = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
            composer.V(1533523695)
            var onNameChange = composer.L()
            if (onNameChange === empty) {
                onNameChange = StateSetter(20, name)
                composer.h0(onNameChange)
            }
            val nameChange = onNameChange as E8.c_2
            composer.t(false)
            n0.u3.b(
                nameValue, nameChange, nameModifier, false, false, null,
                x0.f_2.b(composer, 1737065955, ContentLambda2(strings, 14)), null, null, null,
                null, null, null, false, null, null, null, true, 0, 0, null, null, null, composer, 1573296, 12582912, 0,
                8257464,
            )
            composer.V(1533532233)
            val tag = tagText
            // The tag selector exists only in edit mode. It shows strings.displayName of the
            // current tag value, not the raw value.
            if (editing) {
                HintTextKt.SelectorField(
                    strings.texts.tagLabel, strings.displayName(tag.value as String?),
                    x0.f_2.b(composer, -534533747, ScreenLambda(strings, tag, 4)), composer, 384,
                )
            }
            composer.t(false)
            // This one spacing value is used by both the header row and the button row, so
            // changing it moves both.
            val spacing = 8f
            val rowArrangement = Z.f_2(spacing)
            composer.V(693286680)
            val verticalAlignment = B0.b_2.Q
            val rowPolicy = Z.a0_2.a(rowArrangement, verticalAlignment, composer)
            composer.V(-1323940314)
            val rowKey = composer.P
            val rowLocals = composer.p()
            val factory = V0.j.b
            val rowContent = T0.b0_2.i(modifier)
            if (applier !is p0.d_2) {
                p0.q_2.F()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O) {
                composer.o(factory)
            } else {
                composer.k0()
            }
            // These setters and the factory are read once here and reused for the box, the
            // progress column and the button row, which all open their nodes the same way.
            val setMeasurePolicy = V0.j.f
            p0.q_2.R(setMeasurePolicy, rowPolicy, composer)
            val setLocals = V0.j.e
            p0.q_2.R(setLocals, rowLocals, composer)
            val setKeyHash = V0.j.g
            if (composer.O || composer.L() != rowKey) {
                ComposeHelpers.updateCompositeKeyHash(rowKey, composer, rowKey, setKeyHash)
            }
            ComposeHelpers.applyContent(0, rowContent, p0.u0_2(composer), composer, 2058660585)
            val rowScope = Z.b0_2.a
            val header = headerText
            val headerValue = header.value as String?
            val keyboardOptions = g0.T_2(9, 0, 27)
            val headerModifier = rowScope.a(modifier, true)
            composer.V(-1783203782)
            var onHeaderChange = composer.L()
            if (onHeaderChange === empty) {
                onHeaderChange = StateSetter(15, header)
                composer.h0(onHeaderChange)
            }
            val headerChange = onHeaderChange as E8.c_2
            composer.t(false)
            n0.u3.b(
                headerValue, headerChange, headerModifier, false, false, null,
                x0.f_2.b(composer, -429439105, ContentLambda2(strings, 7)), null, null, null,
                null, null, null, false, null, keyboardOptions, null, true, 0, 0, null, null, null, composer, 1572912,
                12779520, 0, 8224696,
            )
            // The box takes the same rowScope.a(modifier, true) call as the header field, and
            // holds only the subtitle selector.
            val boxModifier = rowScope.a(modifier, true)
            composer.V(733328855)
            val boxPolicy = Z.n_2.c(B0.b_2.h, false, composer)
            composer.V(-1323940314)
            val boxKey = composer.P
            val boxLocals = composer.p()
            val boxContent = T0.b0_2.i(boxModifier)
            if (applier !is p0.d_2) {
                p0.q_2.F()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O) {
                composer.o(factory)
            } else {
                composer.k0()
            }
            p0.q_2.R(setMeasurePolicy, boxPolicy, composer)
            p0.q_2.R(setLocals, boxLocals, composer)
            if (composer.O || composer.L() != boxKey) {
                ComposeHelpers.updateCompositeKeyHash(boxKey, composer, boxKey, setKeyHash)
            }
            ComposeHelpers.applyContent(0, boxContent, p0.u0_2(composer), composer, 2058660585)
            val subtitle = subtitleText
            HintTextKt.SelectorField(
                strings.texts.subtitleLabel, subtitle.value as String?,
                x0.f_2.b(composer, -445580683, StateBoundContent(1, subtitle)), composer, 384,
            )
            // Two identical calls follow the box and the row that were opened above, in that
            // nesting order.
            ComposeHelpers.endNodeGroups(composer, false, true, false, false)
            ComposeHelpers.endNodeGroups(composer, false, true, false, false)
            composer.V(-483455358)
            // Unlike the outer column's 10f spacing, this column uses the Z.i_2.c arrangement with
            // the same horizontal alignment.
            val progressPolicy = Z.q_2.a(Z.i_2.c, horizontalAlignment, composer)
            composer.V(-1323940314)
            val progressKey = composer.P
            val progressLocals = composer.p()
            val progressContent = T0.b0_2.i(modifier)
            if (applier !is p0.d_2) {
                p0.q_2.F()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O) {
                composer.o(factory)
            } else {
                composer.k0()
            }
            p0.q_2.R(setMeasurePolicy, progressPolicy, composer)
            p0.q_2.R(setLocals, progressLocals, composer)
            if (composer.O || composer.L() != progressKey) {
                ComposeHelpers.updateCompositeKeyHash(progressKey, composer, progressKey, setKeyHash)
            }
            ComposeHelpers.applyContent(0, progressContent, p0.u0_2(composer), composer, 2058660585)
            val texts = strings.texts
            val progressLabel = texts.progressLabel
            val percent = progress
            // The label text is joined to G8.a_2.f of the value and a percent sign. With the label
            // "Progress", the result is "Progress: " followed by f of the number, then "%".
            val progressText = progressLabel + ": " + G8.a_2.f((percent.value as Number).toFloat()) + "%"
            val typography = n0.A5_2.a
            n0.w5_2.b(
                progressText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                (composer.m(typography) as n0.y5_2).m, composer, 0, 0, 65534,
            )
            // The same holder is read again as a Float for the control. The control is given
            // bounds built from 0 and 100, and its changes go through a StateSetter bound to
            // progress.
            val progressValue = (percent.value as Number).toFloat()
            composer.V(-1783169932)
            var onProgressChange = composer.L()
            if (onProgressChange === empty) {
                onProgressChange = StateSetter(16, percent)
                composer.h0(onProgressChange)
            }
            val progressChange = onProgressChange as E8.c_2
            composer.t(false)
            n0.o4_2.b(progressValue, progressChange, null, false, J8.d_2(0.0f, 100.0f), 19, null, null, null, composer, 196656)
            ComposeHelpers.endNodeGroups(composer, false, true, false, false)
            val summaryLabel = texts.summaryLabel
            val summaryState = summary
            val summaryValue = summaryState.value as String?
            composer.V(1533593265)
            var onSummaryChange = composer.L()
            if (onSummaryChange === empty) {
                onSummaryChange = StateSetter(17, summaryState)
                composer.h0(onSummaryChange)
            }
            val summaryChange = onSummaryChange as E8.c_2
            composer.t(false)
            HintTextKt.InputField(summaryLabel, summaryValue, summaryChange, strings, composer, 4480)
            n0.w5_2.b(
                texts.selectionLabel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                (composer.m(typography) as n0.y5_2).m, composer, 0, 0, 65534,
            )
            val options = LeadDefaults.options
            val selected = selectedIds
            // The selected set is turned into a list before it reaches OptionChips. Toggles write
            // back through a StateSetter bound to the set holder itself.
            val selectedList = s8.m_2.V(selected.value as Set<*>)
            // Mode 2 of SheetQueryLambda turns each option key into its category label.
            val optionLabel = SheetQueryLambda(strings, 2)
            composer.V(1533600426)
            var onToggle = composer.L()
            if (onToggle === empty) {
                onToggle = StateSetter(18, selected)
                composer.h0(onToggle)
            }
            val toggle = onToggle as E8.c_2
            composer.t(false)
            DialogScreens.OptionChips(options, selectedList, optionLabel, toggle, composer, 3144)
            val footerLabel = texts.footerLabel
            val footer = footerText
            val footerValue = footer.value as String?
            HintTextKt.SelectorField(
                footerLabel, if (M8.k_2.G(footerValue)) texts.footerPlaceholder else footerValue,
                x0.f_2.b(composer, -876210401, ScreenLambda(strings, footer, 2)), composer, 384,
            )
            val hint = hintText
            val hintValue = hint.value as String?
            val hintModifier = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
            composer.V(1533619823)
            var onHintChange = composer.L()
            if (onHintChange === empty) {
                onHintChange = StateSetter(19, hint)
                composer.h0(onHintChange)
            }
            val hintChange = onHintChange as E8.c_2
            composer.t(false)
            n0.u3.b(
                hintValue, hintChange, hintModifier, false, false, null,
                x0.f_2.b(composer, 1688266380, ContentLambda2(strings, 9)), null, null, null,
                null, null, null, false, null, null, null, false, 0, 2, null, null, null, composer, 1573296, 805306368, 0,
                7864248,
            )
            val error = errorText
            val errorValue = error.value as String?
            composer.V(1533625332)
            // The error line appears whenever the error value is non-null, drawn in
            // AppColors.error with the l text style.
            if (errorValue != null) {
                n0.w5_2.b(
                    errorValue, null, AppColors.error, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    (composer.m(typography) as n0.y5_2).l, composer, 384, 0, 65530,
                )
            }
            composer.t(false)
            val buttonArrangement = Z.f_2(spacing)
            // The button row reuses the 8f spacing and the row's vertical alignment from the
            // header row, with its own modifier built from the base one.
            val buttonRowModifier = androidx.compose.foundation.layout.b_2.k(modifier, 0.0f, 4f, 0.0f, 0.0f, 13)
            composer.V(693286680)
            val buttonRowPolicy = Z.a0_2.a(buttonArrangement, verticalAlignment, composer)
            composer.V(-1323940314)
            val buttonRowKey = composer.P
            val buttonRowLocals = composer.p()
            val buttonRowContent = T0.b0_2.i(buttonRowModifier)
            if (applier !is p0.d_2) {
                p0.q_2.F()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O) {
                composer.o(factory)
            } else {
                composer.k0()
            }
            p0.q_2.R(setMeasurePolicy, buttonRowPolicy, composer)
            p0.q_2.R(setLocals, buttonRowLocals, composer)
            if (composer.O || composer.L() != buttonRowKey) {
                ComposeHelpers.updateCompositeKeyHash(buttonRowKey, composer, buttonRowKey, setKeyHash)
            }
            ComposeHelpers.applyContent(0, buttonRowContent, p0.u0_2(composer), composer, 2058660585)
            val busy = isBusy
            // Cancel and save each read isBusy separately and are enabled only when it is false.
            // Cancel calls onDismiss directly.
            val cancelEnabled = !(busy.value as Boolean)
            val cancelContent = x0.f_2.b(composer, -1260435739, ButtonContentLambda(strings, 13))
            val dismiss = onDismiss
            n0.E1_2.o(dismiss, null, cancelEnabled, null, null, null, null, null, null, cancelContent, composer, 805306368, 506)
            // Sits between cancel and save within the same row scope.
            U6.S7_2.a(rowScope.a(modifier, true), composer)
            val saveEnabled = !(busy.value as Boolean)
            val coroutineScope = this.tabs as T8.c_2
            val viewModel = tabState
            val onSaved = onSelect
            // Everything the save needs goes in at once: the strings, the deal, the edit flag, the
            // coroutine scope, the field holders, the error and busy holders, the view model,
            // onSelect as the saved callback, and onDismiss.
            n0.E1_2.a(
                ModalSheetContentBody(
                    strings, deal, editing, coroutineScope, draft, error, busy, name, picked, tag, header, subtitle,
                    percent, summaryState, selected, footer, hint, viewModel, onSaved, dismiss,
                ),
                null, saveEnabled, null, null, null, null, null, null,
                x0.f_2.b(composer, 1553340946, ScreenLambda(strings, busy, 3)), composer, 805306368, 506,
            )
            ComposeHelpers.endNodeGroups(composer, false, true, false, false)
            composer.V(1533689320)
            if (editing) {
                // Extra button that opens a confirmation dialog
                composer.V(1533689987)
                var confirmState = composer.L()
                if (confirmState === empty) {
                    // The confirmation flag starts as false, so the dialog stays hidden until
                    // StateAction 20 runs from the extra button.
                    confirmState = p0.q_2.K(false, p0.P_2.H)
                    composer.h0(confirmState)
                }
                val showConfirm = confirmState as p0.U_2
                var onOpen = androidx.camera.core.impl.x_2.f(composer, false, 1533692281)
                if (onOpen === empty) {
                    onOpen = StateAction(20, showConfirm)
                    composer.h0(onOpen)
                }
                val openConfirm = onOpen as E8.a_2
                composer.t(false)
                n0.E1_2.o(
                    openConfirm, null, !(busy.value as Boolean), null, null, null, null, null, null,
                    x0.f_2.b(composer, -368269843, ButtonContentLambda(strings, 14)), composer, 805306374, 506,
                )
                // The dialog exists only while the flag is true. StateAction 21, bound to the same
                // flag, is passed as its first argument, and DialogConfirmButton receives the
                // scope, flag, view model, deal and dismiss callback.
                if (showConfirm.value as Boolean) {
                    composer.V(1533700154)
                    var onClose = composer.L()
                    if (onClose === empty) {
                        onClose = StateAction(21, showConfirm)
                        composer.h0(onClose)
                    }
                    val closeConfirm = onClose as E8.a_2
                    composer.t(false)
                    n0.F_2.a(
                        closeConfirm,
                        x0.f_2.b(composer, 668826327, DialogConfirmButton(coroutineScope, showConfirm, viewModel, deal, dismiss, strings, 3)),
                        null,
                        x0.f_2.b(composer, 1469758041, TelemetryEvent(showConfirm, strings, 7)),
                        null,
                        x0.f_2.b(composer, -2024277541, ContentLambda2(strings, 10)),
                        null, null, 0L, 0L, 0L, 0L, 0.0f, null, composer, 199734, 0, 16340,
                    )
                }
            }
            composer.t(false)
            // Trailing element built from the base modifier and 24f. It is emitted in both create
            // and edit mode.
            U6.S7_2.a(androidx.compose.foundation.layout.c_2.d(modifier, 24f), composer)
            composer.t(false)
            composer.t(true)
            composer.t(false)
            composer.t(false)
        }
        return r8.A_2.a
    }
}
