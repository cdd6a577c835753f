/*
 * Routes one Function3 object to many separate pieces of UI code by the integer kind. Each branch
 * casts the two captured values, target and extra, to its own types, so a wrong pairing throws
 * ClassCastException. Most kinds emit Compose content and return Unit: buttons that swap a spinner
 * for a label, client, deal and activity cards, a timeline list, a status dropdown and a
 * navigation host. Kind 2 returns a layout result, kinds 3, 17 and 18 return Modifiers, and kind
 * 19 puts a font span on a Spannable. Any kind below 0 or above 19 falls to the slot branch.
 */
package app.auth3

import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationModifier
import androidx.compose.foundation.NoIndication
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.crm.ClientFields
import app.crm.CrmActivity
import app.crm.CrmClient
import app.crm.CrmDeal
import app.crm.TimelineEntry
import app.crm.viewmodel.ClientsViewModel
import app.i18n.ActivityStrings
import app.i18n.AssignStrings
import app.i18n.CrmLabels
import app.i18n.FormStrings
import app.i18n.ScanStrings
import app.i18n.SubmitStrings
import app.i18n.TimelineStrings
import app.ui.AppColors
import app.ui.AppNavHost
import app.ui.formatAmount
import app.ui.isLoading
import app.ui.screen.ApiRoutes
import app.ui.screen.StatusBadge
import app.ui.screen.StatusSelectAction
import app.ui.screen.StatusSelectHandler
import app.ui.screen.TagChipContent
import app.ui.screen.formatDate
import app.ui.screen.formatDateTime
import app.ui.screen.isPastDate
import app.ui2.ClientContactIcons
import app.ui2.StageBadge
import app.ui2.isDealOverdue
import effects.InteractionDisposeEffect
import gestures.PressGestureBlock
import graphics.NavGraphContent
import icons.CameraIcon
import magnifier.MagnifierAnimation
import magnifier.MagnifierAnimationBlock
import material.SlotContent
import spans.FontSpan
import ui.MenuItemText
import vector.IconPathBuilder
import vector.IconVectorBuilder

/**
 * Content, layout and modifier lambdas for several screens, selected by [kind].
 */
@Suppress("UNCHECKED_CAST")
class ComposeContentLambda(
    val target: Any?,
    val kind: Int,
    val extra: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Draws a client card from a CrmClient target and CrmLabels extra: a name row with a status
     * badge, then an optional subtitle, an optional contacts and follow-up row, and optional tag
     * chips.
     */
    private fun clientCardContent(p1: Any?, p2: Any?, p3: Any?): Any? {
        Column(Modifier.padding(12.dp)) {
            val client = target as CrmClient
            val labels = extra as CrmLabels
            Row(verticalAlignment = Alignment.CenterVertically) {
                val name = client.name
                // Blank names, including whitespace-only ones, show an em dash so the heading
                // never renders empty.
                val title = if (name.isBlank()) "\u2014" else name
                Text(
                    title,
                    Modifier.weight(1f, true),
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.H,
                    style = MaterialTheme.typography.titleMedium,
                )
                val status = client.status
                StatusBadge(status, labels.statusLabel(status))
            }
            val secondPart = client.secondaryInfo
            val firstPart = client.primaryInfo
            // The subtitle block appears when at least one part has non-whitespace text; when both
            // are null or blank, the spacer is skipped too.
            if (firstPart != null && !firstPart.isBlank() || secondPart != null && !secondPart.isBlank()) {
                Spacer(Modifier.height(2.dp))
                // Only non-blank parts are joined with a middle dot, primary first: "Acme" and
                // "Berlin" give "Acme · Berlin", while "Acme" and " " give just "Acme".
                val subtitle = listOfNotNull(firstPart, secondPart).filter { !it.isBlank() }.joinToString(" \u00b7 ")
                Text(subtitle, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            // The row is shown when the client has any contacts or a follow-up date, so a client
            // with contacts but no date still gets the icons.
            val hasContacts = !ClientFields.contactsOf(client).isEmpty()
            val followUp = client.followUpDate
            if (hasContacts || followUp != null) {
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ClientContactIcons(client)
                    // The weighted spacer takes the free width and pushes the follow-up date to
                    // the row's end.
                    Spacer(Modifier.weight(1f, true))
                    if (followUp != null) {
                        // A past follow-up date uses the danger color and the other weight; a
                        // current or future date uses secondary color and normal weight.
                        Text(
                            formatDate(followUp),
                            color = if (isPastDate(followUp)) AppColors.danger else AppColors.textSecondary,
                            fontWeight = if (!isPastDate(followUp)) FontWeight.Normal else FontWeight.H,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            var tags = client.tags
            // Null tags count as an empty list, so neither the spacer nor the chip row is added.
            if (tags == null) {
                tags = emptyList()
            }
            if (!tags.isEmpty()) {
                // One value sets both the space above the chips and the spacing between them, 4 dp
                // each.
                val gap = 4
                Spacer(Modifier.height(gap.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(gap.dp)) {
                    for (tag in tags as List<String>) {
                        Surface(
                            shape = MaterialTheme.shapes.small,
                            color = AppColors.chipBackground,
                            content = TagChipContent(labels, tag, 2),
                        )
                    }
                }
            }
        }
        return Unit
    }

    /**
     * Draws a divider and a titled timeline, with strings from target and a list of entries from
     * extra.
     */
    private fun timelineContent(p1: Any?, p2: Any?, p3: Any?): Any? {
        Column(Modifier.padding(top = 8.dp)) {
            Divider()
            val strings = target as TimelineStrings
            Text(
                strings.title,
                Modifier.padding(top = 6.dp),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.labelMedium,
            )
            // A null list is handled as empty, which shows the empty-state text instead of rows.
            var entries = extra as List<TimelineEntry>?
            if (entries == null) {
                entries = emptyList()
            }
            if (entries.isEmpty()) {
                Text(strings.emptyText, color = AppColors.textMuted, style = MaterialTheme.typography.bodySmall)
            } else {
                for (entry in entries) {
                    // Each entry gets one full-width row: the title takes the remaining width,
                    // then the optional detail, an 8 dp gap and the formatted date.
                    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                        var title = entry.title
                        if (title == null) {
                            // Entries without a title show a bullet so the weighted slot still has
                            // text.
                            title = "\u2022"
                        }
                        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                        val detail = entry.detail
                        if (detail != null) {
                            Text(detail, color = AppColors.textMuted, style = MaterialTheme.typography.labelSmall)
                        }
                        Spacer(Modifier.width(8.dp))
                        Text(
                            formatDateTime(entry.date),
                            color = AppColors.textMuted,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
        return Unit
    }

    /**
     * Shows the target string as a heading, then runs the extra content inside the same Column, so
     * its children stack under the 8 dp spacer and can use ColumnScope modifiers.
     */
    private fun titledCardContent(p1: Any?, p2: Any?, p3: Any?): Any? {
        Column(Modifier.padding(12.dp)) {
            Text(target as String, fontWeight = FontWeight.H, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            (extra as @Composable ColumnScope.() -> Unit)(this)
        }
        return Unit
    }

    /**
     * Builds a pointer-input Modifier that sends press handling to the target callback and records
     * interactions on the extra interaction source.
     */
    private fun pressModifier(p1: Any?, p2: Any?, p3: Any?): Any? {
        val scope = rememberCoroutineScope()
        val pressState = remember { mutableStateOf<Any?>(null) }
        // pointerInput is keyed only on the interaction source, so the gesture block would keep
        // the first callback; the updated state lets it call the newest one.
        val onEvent = rememberUpdatedState(target as (Any?) -> Unit)
        val interactionSource = extra as MutableInteractionSource
        // The dispose effect is rebuilt only when the press state or source changes; the
        // DisposableEffect below is keyed on the source, so it restarts when the source is
        // swapped.
        val disposeEffect = remember(pressState, interactionSource) {
            InteractionDisposeEffect(pressState, interactionSource)
        }
        DisposableEffect(interactionSource, disposeEffect)
        return Modifier.pointerInput(
            interactionSource,
            PressGestureBlock(scope, pressState, interactionSource, onEvent, null),
        )
    }

    /**
     * Returns a Modifier whose center animates toward the target offset; extra turns a center
     * provider into that Modifier.
     */
    private fun magnifierModifier(p1: Any?, p2: Any?, p3: Any?): Any? {
        // With no keys, this keeps the first target lambda; derivedStateOf recomputes when any
        // state read by that lambda changes.
        val targetOffset = remember { derivedStateOf(target as () -> Offset) }
        // Starting at the current target avoids a first-frame jump; the Offset made from the
        // displacement threshold is the animation's visibility threshold.
        val animatable = remember {
            Animatable(
                targetOffset.value,
                MagnifierAnimation.offsetConverter,
                Offset(MagnifierAnimation.displacementThreshold),
            )
        }
        // Keyed on Unit, the animation coroutine starts once on entry and is cancelled when this
        // leaves composition.
        LaunchedEffect(Unit, MagnifierAnimationBlock(targetOffset, animatable, null))
        val animationState = animatable.asState()
        // The provider reads the animated state on every call, so the Modifier sees each frame's
        // value without being rebuilt.
        val center = remember(animationState) { { animationState.value } }
        return (extra as (() -> Offset) -> Modifier)(center)
    }

    /**
     * Only kinds 2, 13 and 19 read p1 to p3; every other kind takes its input from target and
     * extra alone.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val emDash = "\u2014"
        when (kind) {
            0 -> {
                // While the Boolean state is true, a 20 dp spinner replaces the submit label;
                // reading value here makes the content recompose when loading flips.
                if ((extra as State<Boolean>).value) {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text((target as AuthStrings).submitLabel)
                }
                return Unit
            }
            1 -> {
                // Loading comes from isLoading over a MutableState; while busy, the spinner, an 8
                // dp gap and the busy label show together.
                val loading = isLoading(extra as MutableState<Boolean>)
                val strings = target as AuthProgressStrings
                if (loading) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(strings.busyLabel)
                } else {
                    Text(strings.idleLabel)
                }
                return Unit
            }
            2 -> {
                // Measure block: p1 is the scope, p2 the single child and p3 the constraints; the
                // child is measured once and placed at 0,0.
                val scope = p1 as MeasureScope
                val placeable = (p2 as Measurable).measure(p3 as Constraints)
                // While looking ahead, a hidden target state measures as zero size.
                val size = if (scope.isLookingAhead) {
                    // The predicate in target decides whether content is visible in the
                    // transition's target state. Example: a child that measures 120x40 reports 0x0
                    // in lookahead when the predicate is false, but still 120x40 in the main pass.
                    val targetState = (extra as Transition<Any?>).targetState
                    if (!(target as (Any?) -> Boolean)(targetState)) {
                        IntSize.Zero
                    } else {
                        IntSize(placeable.width, placeable.height)
                    }
                } else {
                    IntSize(placeable.width, placeable.height)
                }
                return scope.layout(size.width, size.height, emptyMap()) { placeable.place(0, 0) }
            }
            3 -> {
                // A null indication falls back to NoIndication, so a Modifier is always returned.
                val indication = target as Indication?
                val instance = (indication ?: NoIndication).rememberUpdatedInstance(extra as InteractionSource)
                // Keyed on the instance, so the IndicationModifier is rebuilt only when
                // rememberUpdatedInstance returns a new one.
                return remember(instance) { IndicationModifier(instance) }
            }
            4 -> {
                if ((extra as State<Boolean>).value) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text((target as FormStrings).submitLabel)
                }
                return Unit
            }
            5 -> {
                // While loading, a 28 dp spinner replaces the capture icon.
                if ((extra as State<Boolean>).value) {
                    CircularProgressIndicator(Modifier.size(28.dp), color = Color.c, strokeWidth = 2.dp)
                } else {
                    // The vector is built the first time it is needed and stored in
                    // CameraIcon.cached; later compositions reuse it, so the path code runs only
                    // while the cache is null.
                    var cameraIcon = CameraIcon.cached
                    if (cameraIcon == null) {
                        // Each moveTo below starts a subpath that close() ends; all of them
                        // collect into one node list.
                        val builder = IconVectorBuilder("Filled.Camera", false)
                        val fill = SolidColor(Color.Black)
                        val path = IconPathBuilder(0)
                        path.moveTo(9.4f, 10.5f)
                        path.lineToRelative(4.77f, -8.26f)
                        path.curveTo(13.47f, 2.09f, 12.75f, 2.0f, 12.0f, 2.0f)
                        path.curveToRelative(-2.4f, 0.0f, -4.6f, 0.85f, -6.32f, 2.25f)
                        path.lineToRelative(3.66f, 6.35f)
                        path.lineToRelative(0.06f, -0.1f)
                        path.close()
                        path.moveTo(21.54f, 9.0f)
                        path.curveToRelative(-0.92f, -2.92f, -3.15f, -5.26f, -6.0f, -6.34f)
                        path.lineTo(11.88f, 9.0f)
                        path.horizontalLineToRelative(9.66f)
                        path.close()
                        path.moveTo(21.8f, 10.0f)
                        path.horizontalLineToRelative(-7.49f)
                        path.lineToRelative(0.29f, 0.5f)
                        path.lineToRelative(4.76f, 8.25f)
                        path.curveTo(21.0f, 16.97f, 22.0f, 14.61f, 22.0f, 12.0f)
                        path.curveToRelative(0.0f, -0.69f, -0.07f, -1.35f, -0.2f, -2.0f)
                        path.close()
                        path.moveTo(8.54f, 12.0f)
                        path.lineToRelative(-3.9f, -6.75f)
                        path.curveTo(3.01f, 7.03f, 2.0f, 9.39f, 2.0f, 12.0f)
                        path.curveToRelative(0.0f, 0.69f, 0.07f, 1.35f, 0.2f, 2.0f)
                        path.horizontalLineToRelative(7.49f)
                        path.lineToRelative(-1.15f, -2.0f)
                        path.close()
                        path.moveTo(2.46f, 15.0f)
                        path.curveToRelative(0.92f, 2.92f, 3.15f, 5.26f, 6.0f, 6.34f)
                        path.lineTo(12.12f, 15.0f)
                        path.lineTo(2.46f, 15.0f)
                        path.close()
                        path.moveTo(13.73f, 15.0f)
                        path.lineToRelative(-3.9f, 6.76f)
                        path.curveToRelative(0.7f, 0.15f, 1.42f, 0.24f, 2.17f, 0.24f)
                        path.curveToRelative(2.4f, 0.0f, 4.6f, -0.85f, 6.32f, -2.25f)
                        path.lineToRelative(-3.66f, -6.35f)
                        path.lineToRelative(-0.93f, 1.6f)
                        path.close()
                        // The whole node list becomes a single path with a solid black fill.
                        IconVectorBuilder.addPath(builder, path.nodes, fill)
                        cameraIcon = builder.build()
                        CameraIcon.cached = cameraIcon
                    }
                    // captureDescription is passed as the icon's content description.
                    Icon(cameraIcon, (target as ScanStrings).captureDescription, Modifier.size(32.dp))
                }
                return Unit
            }
            6 -> {
                Column(Modifier.padding(10.dp)) {
                    // Deal card: a title row with a stage badge, then a row of amount, probability
                    // and close date spaced 8 dp apart.
                    val deal = target as CrmDeal
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        val dealTitle = deal.title
                        // A blank deal title shows an em dash.
                        val title = if (dealTitle.isBlank()) "\u2014" else dealTitle
                        Text(
                            title,
                            Modifier.weight(1f),
                            fontWeight = FontWeight.y,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        val labels = extra as CrmLabels
                        val stage = deal.stage
                        StageBadge(stage, labels.stageLabel(stage), null)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        val amount = formatAmount(deal.currency, deal.amount)
                        // The amount is left out when formatAmount returns an empty string.
                        if (amount.length > 0) {
                            Text(amount, color = AppColors.textSecondary, style = MaterialTheme.typography.labelSmall)
                        }
                        // Probability is always shown, so 40 becomes "40%".
                        Text(
                            "${deal.probability}%",
                            color = AppColors.textSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        var closeDate = deal.closeDate
                        // A blank close date is treated as missing, so formatDate is never given
                        // an empty value.
                        if (closeDate == null || closeDate.isBlank()) {
                            closeDate = null
                        }
                        if (closeDate != null) {
                            // Overdue deals show the date in the danger color.
                            Text(
                                formatDate(closeDate),
                                color = if (isDealOverdue(deal)) AppColors.danger else AppColors.textSecondary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
                return Unit
            }
            7 -> {
                // Adds one dropdown item per key, in the order of ClientFields.statusKeys.
                for (statusKey in ClientFields.statusKeys as List<String>) {
                    val status = ClientFields.statusOf(statusKey)
                    val onSelect = target as (String) -> Unit
                    // Keyed on the callback and the key, each item's click action survives
                    // recomposition; the extra MutableState<Boolean> is handed to the action with
                    // the key.
                    val onClick = remember(onSelect, statusKey) {
                        StatusSelectAction(onSelect as StatusSelectHandler, statusKey, extra as MutableState<Boolean>, 0)
                    }
                    DropdownMenuItem(text = MenuItemText(10, status), onClick = onClick)
                }
                return Unit
            }
            8 -> {
                if ((extra as State<Boolean>).value) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text((target as TimelineStrings).actionLabel)
                }
                return Unit
            }
            9 -> {
                Column(Modifier.padding(12.dp)) {
                    val activity = target as CrmActivity
                    // The title always shows; detail, note and date each show only when non-null,
                    // so an empty string still renders with its label.
                    Text(activity.title, fontWeight = FontWeight.L)
                    val strings = extra as ActivityStrings
                    val detail = activity.detail
                    if (detail != null) {
                        Text("${strings.detailLabel}: $detail", style = MaterialTheme.typography.bodySmall)
                    }
                    val note = activity.note
                    if (note != null) {
                        Text(
                            "${strings.noteLabel}: $note",
                            color = AppColors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    val date = activity.date
                    if (date != null) {
                        Text(
                            formatDateTime(date),
                            color = AppColors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                return Unit
            }
            10 -> {
                // A null date prints the label followed by an em dash; otherwise the formatted
                // date follows the colon.
                val dateLabel = (target as ActivityStrings).dateLabel
                val date = extra as String?
                Text("$dateLabel: ${if (date != null) formatDate(date) else emDash}")
                return Unit
            }
            // Kind 11 draws the client card.
            11 -> return clientCardContent(p1, p2, p3)
            12 -> {
                // While loading, a spinner replaces the action label and target label joined by a
                // middle dot.
                if ((extra as State<Boolean>).value) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    val strings = target as AssignStrings
                    Text(strings.actionLabel + " \u00b7 " + strings.targetLabel)
                }
                return Unit
            }
            13 -> {
                // The padding in p1 is applied after fillMaxSize, so the nav host fills the area
                // inside that padding and starts at the Clients route.
                val pad = p1 as PaddingValues
                val route = ApiRoutes.Clients.route
                val navController = target as NavHostController
                AppNavHost(
                    navController,
                    route,
                    Modifier.fillMaxSize().padding(pad),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    NavGraphContent(extra as ClientsViewModel, 23, navController),
                )
                return Unit
            }
            // Kind 14 draws the timeline.
            14 -> return timelineContent(p1, p2, p3)
            15 -> {
                // Same loading swap as the other submit buttons, with the label from
                // SubmitStrings.
                if ((extra as State<Boolean>).value) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text((target as SubmitStrings).submitLabel)
                }
                return Unit
            }
            // Kind 16 draws the titled card.
            16 -> return titledCardContent(p1, p2, p3)
            // Kind 17 returns the press Modifier.
            17 -> return pressModifier(p1, p2, p3)
            // Kind 18 returns the magnifier Modifier.
            18 -> return magnifierModifier(p1, p2, p3)
            19 -> {
                // p1 is the span style, and p2 and p3 give the start and end of the character
                // range to style.
                val spanStyle = p1 as SpanStyle
                val start = (p2 as Number).toInt()
                val end = (p3 as Number).toInt()
                // The extra resolver maps font properties to a Typeface; an unset weight becomes
                // Normal, and an unset style or synthesis falls back to value 0 or 1.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of
                // the span.
                val typeface = (extra as (FontFamily?, FontWeight, FontStyle, FontSynthesis) -> Any?)(
                    spanStyle.fontFamily,
                    spanStyle.fontWeight ?: FontWeight.Normal,
                    FontStyle(spanStyle.fontStyle?.value ?: 0),
                    FontSynthesis(spanStyle.fontSynthesis?.value ?: 1),
                ) as Typeface
                (target as Spannable).setSpan(FontSpan(1, typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                return Unit
            }
            else -> {
                // Each kind with no branch of its own passes the target and extra composables to
                // SlotContent.
                SlotContent(target as @Composable () -> Unit, extra as @Composable () -> Unit)
                return Unit
            }
        }
    }
}
