/*
 * Draws a searchable list of flyers, a single result card and a small labelled value card.
 * renderSearchScreen reads a holder from the composer for each piece of state. When the read
 * returns the shared `empty` sentinel, it builds a new holder and writes it back with h0;
 * otherwise it reuses the one read. It then starts StateLoader6 and rebuilds the filtered list and
 * the summary only when their inputs change. It hands everything to PasskeysContent inside
 * screenScaffold. renderResultItem and renderLabel wrap their content in a card coloured with
 * AppColors.cardColor.
 */
package app.ui2

import app.auth3.ContentWrapperLambda
import app.auth3.PasskeysContent
import app.crm.FlyerSummary
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.ui.screen.ActionCallback
import app.ui.screen.ClientNavigation
import app.ui.screen.ClientsLambda
import app.ui.screen.ClientsScreenContent
import app.ui.screen.ClientsSummary
import app.ui.screen.ContactCard
import app.ui.screen.FilterDefaults
import app.ui.screen.FilterLambda
import app.ui.screen.StateLoader6
import app.ui.screen.TextFormatKt
import app.ui.theme.AppColors

import java.util.Locale

abstract class RenderPhases {

    companion object {

        @JvmStatic
        fun renderSearchScreen(
            vm: CrmViewModel,
            navigation: ClientNavigation,
            composer: p0.p_2,
            changed: Int
        ) {
            composer.W(-155147524)
            val strings = vm.strings()
            val flyersText = strings.flyers
            // The scope holder is built only when the read returns the `empty` sentinel; otherwise
            // the value read back is reused.
            val remembered = D.f_2.i(773894976, -492369756, composer)
            val empty = p0.l_2.a
            val scopeHolder = if (remembered === empty) {
                D.f_2.r(
                    p0.q_2.z(composer),
                    composer
                )
            } else remembered
            composer.t(false)
            // Field `h` of the holder is the value that is later cast to T8.c_2 and given to both
            // StateLoader6 and PasskeysContent.
            val scope = (scopeHolder as p0.x_2).h
            // The flyer list starts empty, loading starts as true and the error starts as null, so
            // the first pass hands the content an empty list with loading set.
            var flyersHolder = androidx.camera.core.impl.x_2.f(composer, false, 971755678)
            // The same `policy` is used for every holder built in this function.
            val policy = p0.P_2.H
            if (flyersHolder === empty) {
                flyersHolder = p0.q_2.K(emptyList<FlyerSummary>(), policy)
                composer.h0(flyersHolder)
            }
            val flyers = flyersHolder as p0.U_2
            var loadingHolder = androidx.camera.core.impl.x_2.f(composer, false, 971758211)
            if (loadingHolder === empty) {
                loadingHolder = p0.q_2.K(true, policy)
                composer.h0(loadingHolder)
            }
            val loading = loadingHolder as p0.U_2
            var errorHolder = androidx.camera.core.impl.x_2.f(composer, false, 971759852)
            if (errorHolder === empty) {
                errorHolder = p0.q_2.K(null, policy)
                composer.h0(errorHolder)
            }
            val errorMessage = errorHolder as p0.U_2
            composer.t(false)
            // Query and onlyAssigned come from FilterDefaults factories through U6.p6_2.b with an
            // empty key array, not through the sentinel check used for the other holders.
            val query = U6.p6_2.b(arrayOf<Any>(), null, null, FilterDefaults.queryStateFactory, composer, 6) as p0.U_2
            val onlyAssigned = U6.p6_2.b(arrayOf<Any>(), null, null, FilterDefaults.filterStateFactory, composer, 6) as p0.U_2
            composer.V(971765772)
            var pendingHolder = composer.L()
            if (pendingHolder === empty) {
                pendingHolder = p0.q_2.K(null, policy)
                composer.h0(pendingHolder)
            }
            // pendingItem starts as null; this function only passes it on to PasskeysContent and
            // never reads it.
            val pendingItem = pendingHolder as p0.U_2
            var itemsHolder = androidx.camera.core.impl.x_2.f(composer, false, 971767708)
            if (itemsHolder === empty) {
                itemsHolder = z0.t_2()
                composer.h0(itemsHolder)
            }
            // snapshotItems is likewise only passed on to PasskeysContent.
            val snapshotItems = itemsHolder as z0.t_2
            composer.t(false)
            val coroutineScope = scope as T8.c_2
            // StateLoader6 gets the holders for loading, error and flyers, plus vm and the flyer
            // texts; its key is the constant Unit.
            p0.q_2.d(
                StateLoader6(
                    coroutineScope,
                    loading,
                    errorMessage,
                    vm,
                    flyers,
                    flyersText,
                    null
                ),
                Unit,
                composer
            )
            // These three values are the inputs checked by composer.g and composer.h. If any check
            // reports true, or nothing is stored yet, the filtered list is rebuilt; otherwise the
            // stored list is reused.
            val list = flyers.value as List<*>?
            val str = query.value as String?
            val z = onlyAssigned.value as Boolean
            composer.V(971780245)
            val inputsChanged = composer.g(list) or composer.g(str) or composer.h(z)
            var filteredHolder = composer.L()
            if (inputsChanged || filteredHolder === empty) {
                // Trimming and lowercasing with Locale.ROOT makes matching ignore case and
                // surrounding spaces, whatever the device locale; for example, "  AB " becomes
                // "ab".
                val lowerCase = (query.value as String).trim().lowercase(Locale.ROOT)
                val mutableListOf = mutableListOf<Any?>()
                // Keeps the flyers that pass the assignment filter and match the search text.
                for (item in flyers.value as List<*>) {
                    val flyer = item as FlyerSummary
                    // When onlyAssigned is true, a flyer whose assignedTo is null or blank is
                    // dropped before the text is checked.
                    if (onlyAssigned.value as Boolean) {
                        val assignedTo = flyer.assignedTo
                        if (assignedTo == null || assignedTo.isBlank()) continue
                    }
                    // An empty query keeps every flyer that passed the assignment test. Otherwise
                    // the id is tested first, and the category (null counts as "") only when the
                    // id misses. For query "ab", id "XAB1" is kept, id "Z9" with category "Abc" is
                    // kept, and id "Z9" with a null category is dropped.
                    if (lowerCase.length != 0) {
                        if (!flyer.id.lowercase(Locale.ROOT).contains(lowerCase, false)) {
                            val category = flyer.categoryLabel ?: ""
                            if (!category.lowercase(Locale.ROOT).contains(lowerCase, false)) continue
                        }
                    }
                    mutableListOf.add(item)
                }
                // Writing the new list back lets later passes with unchanged inputs reuse it
                // instead of filtering again.
                composer.h0(mutableListOf)
                filteredHolder = mutableListOf
            }
            val filteredFlyers = filteredHolder as List<*>
            composer.t(false)
            // The summary depends only on the full flyer list, not on the query or the filter. For
            // two flyers assigned to "x" and null, with scans 3 and 5 and registrations 1 and 0,
            // the result is ClientsSummary(2, 1, 8, 1).
            val summaryInput = flyers.value as List<*>?
            composer.V(971790492)
            val summaryChanged = composer.g(summaryInput)
            var summaryHolder = composer.L()
            if (summaryChanged || summaryHolder === empty) {
                val totalCount = (flyers.value as List<*>).size
                val assignedCount = (flyers.value as List<*>).count {
                    !(it as FlyerSummary).assignedTo.isNullOrBlank()
                }
                val totalScans = (flyers.value as List<*>).sumOf { (it as FlyerSummary).scans }
                val totalRegistrations = (flyers.value as List<*>).sumOf { (it as FlyerSummary).registrations }
                summaryHolder = ClientsSummary(totalCount, assignedCount, totalScans, totalRegistrations)
                composer.h0(summaryHolder)
            }
            val summary = summaryHolder as ClientsSummary
            composer.t(false)

            // The content lambda gets both the filtered and the full list, the summary, every
            // state holder, vm, strings and navigation.
            TextFormatKt.screenScaffold(
                flyersText.title,
                null,
                null,
                x0.f_2.b(
                    composer,
                    -1442924207,
                    PasskeysContent(
                        query,
                        filteredFlyers,
                        flyersText,
                        summary,
                        onlyAssigned,
                        loading,
                        flyers,
                        errorMessage,
                        coroutineScope,
                        vm,
                        strings,
                        snapshotItems,
                        navigation,
                        pendingItem
                    )
                ),
                composer,
                3072,
                0x6
            )
            // When composer.v() returns a scope, its `d` is set to a ClientsLambda built from this
            // call's own vm, navigation and changed plus the constant 2; when it returns null,
            // nothing is stored.
            val updateScope = composer.v()
            if (updateScope != null) updateScope.d =
                ClientsLambda(
                    vm,
                    navigation,
                    changed,
                    2
                )
        }

        /**
         * Renders one flyer as a card. Unlike renderLabel, it computes no changed bits and never
         * takes a skip path.
         */
        @JvmStatic
        fun renderResultItem(
            flyer: FlyerSummary,
            strings: Strings,
            selected: Boolean,
            flyers: List<*>,
            callback: ActionCallback,
            onClick: E8.a_2,
            composer: p0.p_2,
            changed: Int
        ) {
            composer.W(-74181480)
            val flyersText = strings.flyers
            n0.E1_2.b(
                androidx.compose.foundation.layout.c_2.c(
                    B0.m_2.h,
                    1.0f
                ),
                null,
                n0.E1_2.u(
                    AppColors.cardColor,
                    composer
                ),
                null,
                null,
                x0.f_2.b(
                    composer,
                    1991336038,
                    ClientsScreenContent(
                        callback,
                        selected,
                        flyer,
                        onClick,
                        flyersText,
                        flyers
                    )
                ),
                composer,
                196614,
                0x1a
            )
            // ContentWrapperLambda captures all six inputs and the original `changed` value.
            val updateScope = composer.v()
            if (updateScope != null) updateScope.d =
                ContentWrapperLambda(
                    flyer,
                    strings,
                    selected,
                    flyers,
                    callback,
                    onClick,
                    changed
                )
        }

        /**
         * Renders the label, value and number inside a card that uses the caller's modifier. It
         * can skip drawing when none of the inputs are flagged as changed.
         */
        @JvmStatic
        fun renderLabel(
            label: String,
            value: String,
            number: Long,
            modifier: B0.p_2,
            composer: p0.p_2,
            changed: Int
        ) {
            composer.W(949778350)
            // Marks which inputs changed since the last composition.
            var dirty = if (changed and 0xe == 0) {
                (if (composer.g(label)) 4 else 2) or changed
            } else {
                // Each input owns a bit group in `changed`: label 0xe, value 0x70, number 0x380,
                // modifier 0x1c00. A group the caller already filled is kept as is.
                changed
            }
            // For an empty group, a true result from the composer check adds the higher bit (4,
            // 32, 256 or 2048) and a false result adds the lower one (2, 16, 128 or 1024).
            if (changed and 0x70 == 0) {
                dirty = dirty or (if (composer.g(value)) 32 else 16)
            }
            if (changed and 0x380 == 0) {
                dirty = dirty or (if (composer.f(number)) 256 else 128)
            }
            if (changed and 0x1c00 == 0) {
                dirty = dirty or (if (composer.g(modifier)) 2048 else 1024)
            }
            // 1170 is 2 + 16 + 128 + 1024, so the mask test passes only when every group holds its
            // lower bit; Q() is then called in place of the card, if composer.C() is also true. If
            // the label check returns true, the label group is 4 and the card is drawn.
            if (dirty and 0x16db == 1170 && composer.C()) {
                composer.Q()
            } else {
                // `dirty shr 9 and 0xe` moves the modifier group down to the lowest group; for
                // example, 2048 becomes 4, which is then ORed with 0x30000.
                n0.E1_2.b(
                    modifier,
                    null,
                    n0.E1_2.u(
                        AppColors.cardColor,
                        composer
                    ),
                    null,
                    null,
                    x0.f_2.b(
                        composer,
                        -2096328196,
                        ContactCard(
                            value,
                            label,
                            number
                        )
                    ),
                    composer,
                    dirty shr 9 and 0xe or 0x30000,
                    0x1a
                )
            }
            // FilterLambda receives the caller's original `changed`, not the computed `dirty`.
            val updateScope = composer.v()
            if (updateScope != null) updateScope.d = FilterLambda(
                label,
                value,
                number,
                modifier,
                changed
            )
        }
    }
}
