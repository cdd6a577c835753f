/*
 * Shows and builds a business-card form. renderSettingsScreen reads a holder from the composer for
 * a scope, a loading flag, seven text fields and a saving flag. Each holder is built only when the
 * read returns the `empty` sentinel. It then starts StateLoaderCoroutine with the field holders
 * and passes those holders, the scope, vm and the current Context to CardFormContent inside
 * screenScaffold. savePasskey turns the seven field holders into a BusinessCard, splitting the
 * last field into a list.
 */
package app.ui2

import app.crm.BusinessCard
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.CardFormContent
import app.ui.screen.SettingsScreenRestart
import app.ui.screen.StateLoaderCoroutine
import app.ui.screen.TextFormatKt

import android.content.Context

import androidx.compose.ui.platform.LocalContext

abstract class StateManager {

    companion object {

        @JvmStatic
        fun renderSettingsScreen(
            vm: CrmViewModel,
            composer: p0.p_2,
            changed: Int
        ) {
            composer.W(-811803515)
            val cardsText = vm.strings().cards
            val context = composer.m(
                LocalContext
            ) as Context
            // The scope holder is built only when the read returns the `empty` sentinel; otherwise
            // the stored holder is reused.
            val remembered = D.f_2.i(773894976, -492369756, composer)
            val empty = p0.l_2.a
            val scopeHolder = if (remembered === empty) {
                D.f_2.r(
                    p0.q_2.z(composer),
                    composer
                )
            } else remembered
            composer.t(false)
            // Field `h` of the scope holder is later cast to T8.c_2 for CardFormContent.
            val coroutineScope = (scopeHolder as p0.x_2).h
            // Loading starts as true, the seven text fields start as "" and saving starts as
            // false.
            var loadingHolder = androidx.camera.core.impl.x_2.f(composer, false, 772543789)
            val policy = p0.P_2.H
            if (loadingHolder === empty) {
                loadingHolder = p0.q_2.K(true, policy)
                composer.h0(loadingHolder)
            }
            val loading = loadingHolder as p0.U_2
            var nameHolder = androidx.camera.core.impl.x_2.f(composer, false, 772545387)
            if (nameHolder === empty) {
                nameHolder = p0.q_2.K("", policy)
                composer.h0(nameHolder)
            }
            val nameField = nameHolder as p0.U_2
            var titleHolder = androidx.camera.core.impl.x_2.f(composer, false, 772546955)
            if (titleHolder === empty) {
                titleHolder = p0.q_2.K("", policy)
                composer.h0(titleHolder)
            }
            val titleField = titleHolder as p0.U_2
            var companyHolder = androidx.camera.core.impl.x_2.f(composer, false, 772548523)
            if (companyHolder === empty) {
                companyHolder = p0.q_2.K("", policy)
                composer.h0(companyHolder)
            }
            val companyField = companyHolder as p0.U_2
            var phoneHolder = androidx.camera.core.impl.x_2.f(composer, false, 772550091)
            if (phoneHolder === empty) {
                phoneHolder = p0.q_2.K("", policy)
                composer.h0(phoneHolder)
            }
            val phoneField = phoneHolder as p0.U_2
            var emailHolder = androidx.camera.core.impl.x_2.f(composer, false, 772551723)
            if (emailHolder === empty) {
                emailHolder = p0.q_2.K("", policy)
                composer.h0(emailHolder)
            }
            val emailField = emailHolder as p0.U_2
            var websiteHolder = androidx.camera.core.impl.x_2.f(composer, false, 772553355)
            if (websiteHolder === empty) {
                websiteHolder = p0.q_2.K("", policy)
                composer.h0(websiteHolder)
            }
            val websiteField = websiteHolder as p0.U_2
            var tagsHolder = androidx.camera.core.impl.x_2.f(composer, false, 772555019)
            if (tagsHolder === empty) {
                tagsHolder = p0.q_2.K("", policy)
                composer.h0(tagsHolder)
            }
            val tagsField = tagsHolder as p0.U_2
            var savingHolder = androidx.camera.core.impl.x_2.f(composer, false, 772556622)
            if (savingHolder === empty) {
                savingHolder = p0.q_2.K(false, policy)
                composer.h0(savingHolder)
            }
            val saving = savingHolder as p0.U_2
            composer.t(false)
            // StateLoaderCoroutine gets vm, the seven field holders and loading, but not saving;
            // its key is the constant Unit.
            p0.q_2.d(
                StateLoaderCoroutine(
                    vm,
                    nameField,
                    titleField,
                    companyField,
                    phoneField,
                    emailField,
                    websiteField,
                    tagsField,
                    loading,
                    null
                ),
                Unit,
                composer
            )

            // CardFormContent receives both loading and saving, every field holder, the scope, vm
            // and the Context read from LocalContext.
            TextFormatKt.screenScaffold(
                cardsText.title,
                null,
                null,
                x0.f_2.b(
                    composer,
                    -292700070,
                    CardFormContent(
                        loading,
                        cardsText,
                        nameField,
                        titleField,
                        companyField,
                        phoneField,
                        emailField,
                        websiteField,
                        tagsField,
                        saving,
                        coroutineScope as T8.c_2,
                        vm,
                        context
                    )
                ),
                composer,
                3072,
                0x6
            )
            // When composer.v() returns a scope, its `d` is set to a SettingsScreenRestart holding
            // vm, this call's `changed` and the constant 0.
            val updateScope = composer.v()
            if (updateScope != null) updateScope.d =
                SettingsScreenRestart(
                    vm,
                    changed,
                    0
                )
        }

        /** Builds a card from the form fields; the last field holds comma-separated entries. */
        @JvmStatic
        fun savePasskey(
            switchState: p0.U_2,
            titleField: p0.U_2,
            companyField: p0.U_2,
            phoneField: p0.U_2,
            emailField: p0.U_2,
            websiteField: p0.U_2,
            tagsField: p0.U_2
        ): BusinessCard {
            // The first parameter is read as the name. Each `as String` throws if its holder holds
            // null or a value that is not a String.
            val name = switchState.value as String
            val title = titleField.value as String
            val company = companyField.value as String
            val phone = phoneField.value as String
            val email = emailField.value as String
            val website = websiteField.value as String
            // Entries are split on commas, trimmed and emptied ones dropped, so " a, ,b," gives
            // ["a", "b"] and an empty field gives an empty list.
            val list = (tagsField.value as String).split(",")

            return BusinessCard(
                name,
                title,
                company,
                phone,
                email,
                website,
                list.map { it.trim() }.filter { it.isNotEmpty() }
            )
        }
    }
}
