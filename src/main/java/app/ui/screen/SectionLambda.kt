/*
 * Draws the body of a report section from a list of items, with kind picking the layout: 0 draws
 * one proportional bar per StageCount, 1 a titled two-column table of ReportRow entries, 2 and 3 a
 * ranked list with different captions, and any other kind one bar per StatusCount. Bar lengths are
 * each count divided by the largest count, so the largest entry gets a full bar. Branches that
 * check for empty data show strings.texts.noDataText instead. Every branch calls only composer.Q()
 * when the changed bits masked with 0x51 equal 16 and composer.C() returns true.
 */
package app.ui.screen

import app.crm.ReportRow
import app.crm.StageColors
import app.crm.StageCount
import app.crm.StatusColors
import app.crm.StatusCount
import app.i18n.AppStrings
import app.ui.Spacing
import app.ui.theme.AppColors
import app.ui2.ReportWidgets
import kotlin.jvm.internal.Lambda

class SectionLambda : Lambda<Unit>, Function3<Z.r_2, p0.p_2, Int, Unit> {
    /**
     * Picks the branch in invoke; the two-argument constructor always sets it to 1.
     */
    val kind: Int
    val strings: AppStrings
    /**
     * Element type must match kind: StageCount for 0, ReportRow for 1, StatusCount for the last
     * branch. The casts are unchecked, so a mismatch shows up only as a ClassCastException when an
     * element is read.
     */
    val items: List<*>

    /**
     * The strings-first order always gives the table layout; the items-first constructor takes any
     * kind.
     */
    constructor(strings: AppStrings, items: List<*>) : super(3) {
        kind = 1
        this.strings = strings
        this.items = items
    }

    constructor(items: List<*>, strings: AppStrings, kind: Int) : super(3) {
        this.kind = kind
        this.items = items
        this.strings = strings
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Z.r_2, composer: p0.p_2, changed: Int) {
        when (kind) {
            0 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    val stages = items as List<StageCount>
                    // maxOfOrNull gives null for an empty list, which becomes 1, and coerceAtLeast
                    // keeps the divisor at least 1. Counts 3, 6 and 0 give maxCount 6 and
                    // fractions 0.5, 1.0 and 0.0.
                    val maxCount = stages.maxOfOrNull { it.count }?.coerceAtLeast(1) ?: 1
                    // A list whose counts are all zero takes the no-data path just like an empty
                    // one, so no zero-length bars are drawn here.
                    if (stages.any { it.count != 0 }) {
                        composer.V(1850301602)
                        for (entry in stages) {
                            val label = strings.stageLabel(entry.stage)
                            // A non-empty note follows the count after the separator, so count 4
                            // with note 12d shows both parts; an empty note leaves the count
                            // alone.
                            val agingSuffix = if (entry.note.isNotEmpty()) " \u00b7 " + entry.note else ""
                            val count = entry.count
                            ReportWidgets.bar(
                                label,
                                "$count$agingSuffix",
                                count.toFloat() / maxCount,
                                H0.B_2.b(StageColors.colorFor(entry.stage)),
                                composer,
                                0,
                            )
                        }
                        composer.t(false)
                    } else {
                        composer.V(1850153143)
                        val style = (composer.m(n0.A5_2.a) as n0.y5_2).l
                        n0.w5_2.b(strings.texts.noDataText, null, AppColors.mutedText, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, composer, 384, 0, 65530)
                        composer.t(false)
                    }
                }
            }
            1 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    val typographyKey = n0.A5_2.a
                    val mutedColor = AppColors.mutedText
                    // The table title is drawn before the empty check, so an empty list still
                    // shows the title and spacer above the no-data text.
                    n0.w5_2.b(strings.texts.tableTitle, null, mutedColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.m(typographyKey) as n0.y5_2).o, composer, 384, 0, 65530)
                    val modifier = B0.m_2.h
                    Spacing.spacer(androidx.compose.foundation.layout.c_2.d(modifier, 6), composer)
                    val texts = strings.texts
                    if (items.isEmpty()) {
                        composer.V(1851138199)
                        n0.w5_2.b(texts.noDataText, null, mutedColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.m(typographyKey) as n0.y5_2).l, composer, 384, 0, 65530)
                        composer.t(false)
                    } else {
                        composer.V(1851301693)
                        // Header row with the label and value column titles
                        composer.V(693286680)
                        // The header row and each data row repeat the same call sequence: the
                        // policy from Z.a0_2.a, the applier check, the composer.O branch, both
                        // p0.q_2.R calls, the hash step and D.f_2.u. A change to one sequence
                        // should be matched in the other.
                        val arrangement = Z.i_2.a
                        val alignment = B0.b_2.Q
                        val headerPolicy = Z.a0_2.a(arrangement, alignment, composer)
                        composer.V(-1323940314)
                        val headerHash = composer.P
                        val headerLocals = composer.p()
                        val headerFactory = V0.j.b
                        val headerContent = T0.b0_2.i(modifier)
                        // Computed once and reused for every data row; when composer.a is not a
                        // p0.d_2, p0.q_2.F() runs and a NullPointerException is thrown before
                        // anything of the row is built.
                        val hasApplier = composer.a is p0.d_2
                        if (!hasApplier) {
                            p0.q_2.F()
                            throw NullPointerException()
                        }
                        composer.Y()
                        // composer.O chooses composer.o(headerFactory) over composer.k0(), and the
                        // same flag also forces the D.f_2.t call below even when the hashes match.
                        if (composer.O) {
                            composer.o(headerFactory)
                        } else {
                            composer.k0()
                        }
                        p0.q_2.R(V0.j.f, headerPolicy, composer)
                        p0.q_2.R(V0.j.e, headerLocals, composer)
                        val setHash = V0.j.g
                        if (composer.O || composer.L() != headerHash) {
                            D.f_2.t(headerHash, composer, headerHash, setHash)
                        }
                        D.f_2.u(0, headerContent, p0.u0_2(composer), composer, 2058660585)
                        val rowScope = Z.b0_2.a
                        val headerStyle = (composer.m(typographyKey) as n0.y5_2).n
                        val headerColor = AppColors.headerText
                        n0.w5_2.b(texts.labelHeader, rowScope.a(modifier, true), headerColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, headerStyle, composer, 384, 0, 65528)
                        val valueHeaderStyle = (composer.m(typographyKey) as n0.y5_2).n
                        n0.w5_2.b(texts.valueHeader, null, headerColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, valueHeaderStyle, composer, 384, 0, 65530)
                        D.f_2.z(composer, false, true, false, false)
                        // One row per entry: label filling the width, value in bold
                        for (row in items as List<ReportRow>) {
                            // Each row derives its own modifier from the base one but reuses
                            // hasApplier, alignment and rowScope from the header.
                            val rowModifier = androidx.compose.foundation.layout.b_2.j(modifier, 0.0f, 2, 1)
                            composer.V(693286680)
                            val rowPolicy = Z.a0_2.a(Z.i_2.a, alignment, composer)
                            composer.V(-1323940314)
                            val rowHash = composer.P
                            val rowLocals = composer.p()
                            val rowFactory = V0.j.b
                            val rowContent = T0.b0_2.i(rowModifier)
                            if (!hasApplier) {
                                p0.q_2.F()
                                throw NullPointerException()
                            }
                            composer.Y()
                            if (composer.O) {
                                composer.o(rowFactory)
                            } else {
                                composer.k0()
                            }
                            p0.q_2.R(V0.j.f, rowPolicy, composer)
                            p0.q_2.R(V0.j.e, rowLocals, composer)
                            val setRowHash = V0.j.g
                            if (composer.O || composer.L() != rowHash) {
                                D.f_2.t(rowHash, composer, rowHash, setRowHash)
                            }
                            D.f_2.u(0, rowContent, p0.u0_2(composer), composer, 2058660585)
                            val label = row.label
                            val rowTypographyKey = n0.A5_2.a
                            val labelStyle = (composer.m(rowTypographyKey) as n0.y5_2).l
                            n0.w5_2.b(label, rowScope.a(modifier, true), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 0, 0, 65532)
                            val valueStyle = (composer.m(rowTypographyKey) as n0.y5_2).l
                            val fontWeight = i1.k_2.y
                            n0.w5_2.b(row.value, null, 0L, 0L, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, valueStyle, composer, 196608, 0, 65502)
                            D.f_2.z(composer, false, true, false, false)
                        }
                        composer.t(false)
                    }
                }
            }
            2 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    // Kinds 2 and 3 differ only in the caption; items go to
                    // ReportWidgets.rankedList without a cast, so their element type is whatever
                    // that widget reads.
                    ReportWidgets.rankedList(items, strings.texts.primaryListText, strings, composer, 520)
                }
            }
            3 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    ReportWidgets.rankedList(items, strings.texts.secondaryListText, strings, composer, 520)
                }
            }
            else -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else if (items.isEmpty()) {
                    composer.V(1852647031)
                    val style = (composer.m(n0.A5_2.a) as n0.y5_2).l
                    n0.w5_2.b(strings.texts.noDataText, null, AppColors.mutedText, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, composer, 384, 0, 65530)
                    composer.t(false)
                } else {
                    composer.V(1852796172)
                    val statuses = items as List<StatusCount>
                    // maxOf would throw on an empty list, which the branch above excludes. Counts
                    // 0 and 0 give maxCount 1, so every fraction is 0.0.
                    val maxCount = statuses.maxOf { it.count }.coerceAtLeast(1)
                    for (entry in statuses) {
                        val label = strings.statusLabel(entry.status)
                        val count = entry.count
                        // A status with no entry in StatusColors.colors gives null, and the fixed
                        // fallback value below is passed instead.
                        val colorValue = StatusColors.colors[entry.status]
                        ReportWidgets.bar(
                            label,
                            count.toString(),
                            count.toFloat() / maxCount,
                            H0.B_2.b(colorValue ?: 0xFF94A3B8L),
                            composer,
                            0,
                        )
                    }
                    composer.t(false)
                }
            }
        }
    }
}
