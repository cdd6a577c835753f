/*
 * Builds a sign-in form inside a two-argument function object that is invoked with a composer and
 * an int flag. The body nests four layout blocks: an outer column, a box, a form column, and a
 * header row inside the form column. All four are set up with the same sequence of composer calls
 * and the same node factory and setters. The form reads text, visibility, loading and error values
 * from the `U_2` holders passed to the constructor. It passes those same holders to the action
 * objects for the header, the field updates, submit and Google. `loadingState` feeds the enabled
 * flag of every control in the body.
 */
package app.signin

import T0.b0_2
import app.ui.SpacerComposable
import app.ui.ThemeUtils
import app.ui.PasskeyContent2
import V0.j
import W0.K_2
import app.i18n.Strings
import Z.a0_2
import Z.i_2
import Z.n_2
import Z.q_2
import androidx.compose.foundation.layout.c_2
import g0.T_2
import j1.E_2
import kotlin.jvm.internal.Lambda
import n0.A5_2
import n0.B0_2
import n0.E1_2
import n0.u3
import n0.w5_2
import n0.y0_2
import n0.y5_2
import p0.U_2
import p0.u0_2
import app.auth3.StateAction
import app.auth3.StateUpdater
import app.auth3.SubmitAction
import app.actions.GoogleSignInAction
import app.activity.SignInCoroutine

/**
 * The `Lambda` arity of 2 matches the two parameters of `invoke`. The constructor fields are read
 * only inside `invoke`, and none is written in this class. `onAltLogin` may be null, and that
 * decides whether the alternate sign-in block is drawn. `scope`, `errorMessage` and `loadingState`
 * are given to both `SubmitAction` and `GoogleSignInAction`.
 */
class SignInScreen(
    @JvmField val onAltLogin: ((p0.p_2, Int) -> Unit)?,
    @JvmField val onQrClick: () -> Unit,
    @JvmField val strings: Strings,
    @JvmField val registerText: String,
    @JvmField val loadingState: U_2<Boolean>,
    @JvmField val errorMessage: U_2<String?>,
    @JvmField val emailState: U_2<String>,
    @JvmField val passwordState: U_2<String>,
    @JvmField val passwordVisible: U_2<Boolean>,
    @JvmField val scope: T8.c_2,
    @JvmField val authenticator: Q8.d_2,
    @JvmField val googleClient: SignInCoroutine,
) : Lambda<Unit>(2), (p0.p_2, Int) -> Unit {

    override fun invoke(composer: p0.p_2, changed: Int) {
        // Only the bits in mask 11 are tested. For example, `changed` = 2 gives 2 and 11 = 2, so
        // if `composer.C()` is true, only `composer.Q()` runs and nothing is laid out. `changed` =
        // 3 gives 3, so the full body always runs.
        if ((changed and 11) == 2 && composer.C()) {
            composer.Q()
        } else {
            // The same base modifier is the starting point for every width, height and spacer
            // modifier below. It is also reused unchanged for the form column.
            val modifier = B0.m_2.h
            val contentModifier = androidx.compose.foundation.layout.b_2.h(c_2.c, 24f)
            val topArrangement = i_2.e
            val startAlignment = B0.b_2.i0

            // Outer column
            composer.V(-483455358)
            val columnPolicy = q_2.a(topArrangement, startAlignment, composer)
            composer.V(-1323940314)
            val columnKeyHash = composer.P
            val columnLocals = composer.p()
            val nodeFactory = j.b
            val columnContent = b0_2.i(contentModifier)
            // `hasApplier` is computed once from the composer's `a` field and reused by all four
            // layout blocks. When it is false, `p0.q_2.F()` runs and a `NullPointerException` is
            // thrown before any node is created.
            val hasApplier = composer.a is p0.d_2<*>
            if (!hasApplier) {
                p0.q_2.F()
                throw NullPointerException()
            }
            composer.Y()
            // When `composer.O` is true, the shared `nodeFactory` is passed to `o`; otherwise `k0`
            // is called instead. Every block below repeats this same branch.
            if (composer.O) {
                composer.o(nodeFactory)
            } else {
                composer.k0()
            }
            val setMeasurePolicy = j.f
            p0.q_2.R(setMeasurePolicy, columnPolicy, composer)
            val setLocals = j.e
            p0.q_2.R(setLocals, columnLocals, composer)
            val setKeyHash = j.g
            // `D.f_2.t` is reached only when `composer.O` is true or `composer.L()` differs from
            // the key hash read before the node call. Otherwise the stored hash is left alone.
            if (composer.O || composer.L() != columnKeyHash) {
                D.f_2.t(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            D.f_2.u(0, columnContent, u0_2(composer), composer, 2058660585)

            // Width-limited box
            val boxModifier = c_2.p(modifier, 420f)
            // The box repeats the column sequence but takes its policy from `n_2.c` with
            // `B0.b_2.h` and false. Its modifier is the base passed through `c_2.p` with 420f.
            composer.V(733328855)
            val boxPolicy = n_2.c(B0.b_2.h, false, composer)
            composer.V(-1323940314)
            val boxKeyHash = composer.P
            val boxLocals = composer.p()
            val boxContent = b0_2.i(boxModifier)
            if (!hasApplier) {
                p0.q_2.F()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O) {
                composer.o(nodeFactory)
            } else {
                composer.k0()
            }
            p0.q_2.R(setMeasurePolicy, boxPolicy, composer)
            p0.q_2.R(setLocals, boxLocals, composer)
            if (composer.O || composer.L() != boxKeyHash) {
                D.f_2.t(boxKeyHash, composer, boxKeyHash, setKeyHash)
            }
            D.f_2.u(0, boxContent, u0_2(composer), composer, 2058660585)

            // Form column
            composer.V(-483455358)
            // The form column passes `i_2.c` to `q_2.a`, while the outer column used `i_2.e`. Both
            // use the same start alignment.
            val formPolicy = q_2.a(i_2.c, startAlignment, composer)
            composer.V(-1323940314)
            val formKeyHash = composer.P
            val formLocals = composer.p()
            val formContent = b0_2.i(modifier)
            if (!hasApplier) {
                p0.q_2.F()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O) {
                composer.o(nodeFactory)
            } else {
                composer.k0()
            }
            p0.q_2.R(setMeasurePolicy, formPolicy, composer)
            p0.q_2.R(setLocals, formLocals, composer)
            if (composer.O || composer.L() != formKeyHash) {
                D.f_2.t(formKeyHash, composer, formKeyHash, setKeyHash)
            }
            D.f_2.u(0, formContent, u0_2(composer), composer, 2058660585)

            // Header row
            val rowModifier = c_2.c(modifier, 1.0f)
            val rowArrangement = i_2.b
            composer.V(693286680)
            val rowPolicy = a0_2.a(rowArrangement, B0.b_2.Q, composer)
            composer.V(-1323940314)
            val rowKeyHash = composer.P
            val rowLocals = composer.p()
            val rowContent = b0_2.i(rowModifier)
            if (!hasApplier) {
                p0.q_2.F()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O) {
                composer.o(nodeFactory)
            } else {
                composer.k0()
            }
            p0.q_2.R(setMeasurePolicy, rowPolicy, composer)
            p0.q_2.R(setLocals, rowLocals, composer)
            if (composer.O || composer.L() != rowKeyHash) {
                D.f_2.t(rowKeyHash, composer, rowKeyHash, setKeyHash)
            }
            D.f_2.u(0, rowContent, u0_2(composer), composer, 2058660585)
            val headerEnabled = !loadingState.value
            composer.V(-1372974717)
            // A new `StateAction` is built only when the value read back is the same object as
            // `p0.l_2.a`, and it is then passed to `h0`. On any other pass, the earlier object is
            // cast and reused. The email and password handlers follow the same pattern.
            var headerAction = composer.L()
            val empty = p0.l_2.a
            if (headerAction === empty) {
                headerAction = StateAction(14, errorMessage)
                composer.h0(headerAction)
            }
            val onHeaderAction = headerAction as () -> Unit
            composer.t(false)
            ThemeUtils.b(registerText, null, headerEnabled, onHeaderAction, composer, 3072)
            // This call with false, true, false, false follows the header row. The three identical
            // calls at the end match the form column, box and outer column.
            D.f_2.z(composer, false, true, false, false)

            val typographyLocal = A5_2.a
            val titleStyle = (composer.m(typographyLocal) as y5_2).e
            w5_2.b(
                "Brightleaf Support", null, 0L, 0L, null, i1.k_2.L, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                titleStyle, composer, 196614, 0, 65502
            )
            SpacerComposable.a(c_2.d(modifier, 32f), composer)

            val email = emailState.value
            // The email and password fields get `T_2` objects that differ only in the first
            // argument, 6 versus 7.
            val emailKeyboard = T_2(6, 0, 27)
            val emailEnabled = !loadingState.value
            // Each interactive control gets a distinct string through `K_2.A`, from
            // "sign-in-email" to "sign-in-google".
            val emailModifier = K_2.A(c_2.c(modifier, 1.0f), "sign-in-email")
            composer.V(382452706)
            var emailChange = composer.L()
            if (emailChange === empty) {
                emailChange = StateUpdater(6, emailState)
                composer.h0(emailChange)
            }
            val onEmailChange = emailChange as (String) -> Unit
            composer.t(false)
            u3.b(
                email, onEmailChange, emailModifier, emailEnabled, false, null,
                x0.f_2.b(composer, -673935329, FieldLabel(strings, 0)), null, null, null,
                null, null, null, false, null, emailKeyboard, null, true, 0, 0, null, null, null, composer, 1573296,
                12779520, 0, 8224688
            )
            val fieldSpacing = 12f
            SpacerComposable.a(c_2.d(modifier, fieldSpacing), composer)

            val password = passwordState.value
            val passwordEnabled = !loadingState.value
            // While `passwordVisible` is true, `E_2.h` is used. Otherwise a fresh `j1.q_2()`
            // instance is created on each pass.
            val transformation: j1.F_2 = if (passwordVisible.value) E_2.h else j1.q_2()
            val passwordKeyboard = T_2(7, 0, 27)
            val passwordModifier = K_2.A(c_2.c(modifier, 1.0f), "sign-in-password")
            composer.V(382467269)
            var passwordChange = composer.L()
            if (passwordChange === empty) {
                passwordChange = StateUpdater(7, passwordState)
                composer.h0(passwordChange)
            }
            val onPasswordChange = passwordChange as (String) -> Unit
            composer.t(false)
            val passwordLabel = x0.f_2.b(composer, -1551353976, FieldLabel(strings, 1))
            // The trailing content receives `passwordVisible` itself through `StateIcon`, not its
            // current value.
            val visibilityToggle = x0.f_2.b(composer, -1730104757, StateIcon(1, passwordVisible))
            u3.b(
                password, onPasswordChange, passwordModifier, passwordEnabled, false, null, passwordLabel, null, null,
                visibilityToggle, null, null, null, false, transformation, passwordKeyboard, null, true,
                0, 0, null, null, null, composer, 806879664, 12779520, 0, 8207792
            )

            val errorState = errorMessage.value
            composer.V(382492172)
            // When `errorMessage` holds null, nothing is drawn between the `V` call and
            // `t(false)`, including the 8f spacer.
            if (errorState != null) {
                SpacerComposable.a(c_2.d(modifier, 8f), composer)
                w5_2.b(
                    errorState, null, (composer.m(B0_2.a) as y0_2).w, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 0, 0, 131066
                )
            }
            composer.t(false)
            SpacerComposable.a(c_2.d(modifier, 20f), composer)

            // Submit is enabled only when idle and both fields are filled in
            val submitEnabled = !loadingState.value && !M8.k_2.G(emailState.value)
                    && !M8.k_2.G(passwordState.value)
            val submitWidth = c_2.c(modifier, 1.0f)
            val buttonHeight = 48f
            val submitModifier = K_2.A(c_2.d(submitWidth, buttonHeight), "sign-in-submit")
            // `SubmitAction` is constructed anew on every pass rather than behind the sentinel
            // check, so it always holds the current holders. With `loadingState` true,
            // `submitEnabled` is false whatever the fields contain, and `E1_2.a` receives false.
            val submitAction = SubmitAction(
                scope,
                errorMessage,
                loadingState,
                authenticator,
                emailState,
                passwordState,
                1
            )
            val submitContent = x0.f_2.b(composer, 1122186377, SubmitButtonContent(strings, loadingState, 0))
            E1_2.a(
                submitAction, submitModifier, submitEnabled, null, null, null, null, null, null, submitContent,
                composer, 805306416, 504
            )

            composer.V(382519481)
            // The nullable field is copied to a local before the check. When it is null, neither
            // the 8f spacer nor `PasskeyContent2` is emitted.
            val altLogin = onAltLogin
            if (altLogin != null) {
                SpacerComposable.a(c_2.d(modifier, 8f), composer)
                PasskeyContent2.a(registerText, altLogin, null, !loadingState.value, composer, 64)
            }
            composer.t(false)
            val smallSpacing = 8f
            SpacerComposable.a(c_2.d(modifier, smallSpacing), composer)
            // `E1_2.g` sits between two 8f spacers and separates the password-based actions from
            // the QR and Google buttons.
            E1_2.g(null, 0.0f, 0L, composer, 0, 7)
            SpacerComposable.a(c_2.d(modifier, smallSpacing), composer)

            val qrEnabled = !loadingState.value
            // The submit, QR and Google buttons share the 48f `buttonHeight` and full-width
            // modifier. Only the strings given to `K_2.A` differ.
            val qrModifier = K_2.A(c_2.d(c_2.c(modifier, 1.0f), buttonHeight), "sign-in-qr")
            val qrContent = x0.f_2.b(composer, 494222279, ButtonLabel(strings, 0))
            E1_2.l(
                onQrClick, qrModifier, qrEnabled, null, null, null, null, null, null, qrContent, composer,
                805306416, 504
            )
            SpacerComposable.a(c_2.d(modifier, smallSpacing), composer)

            val googleEnabled = !loadingState.value
            val googleModifier = K_2.A(c_2.d(c_2.c(modifier, 1.0f), buttonHeight), "sign-in-google")
            // Like `SubmitAction`, `GoogleSignInAction` is built on every pass. It gets
            // `googleClient` in place of `authenticator` and the final argument 2 instead of 1.
            E1_2.l(
                GoogleSignInAction(scope, errorMessage, loadingState, googleClient, 2), googleModifier, googleEnabled,
                null, null, null, null, null, null,
                x0.f_2.b(composer, 61643056, ButtonLabel(strings, 1)), composer, 805306416, 504
            )
            // `fieldSpacing` (12f) is reused here, so the gap above the footnote equals the gap
            // between the email and password fields.
            SpacerComposable.a(c_2.d(modifier, fieldSpacing), composer)

            val footnote = strings.footnote
            // The footnote style comes from the same typography local as the title, but from field
            // `l` rather than `e`. Its colour is field `s` of the `B0_2.a` value.
            val footnoteStyle = (composer.m(typographyLocal) as y5_2).l
            w5_2.b(
                footnote, null, (composer.m(B0_2.a) as y0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, footnoteStyle, composer, 0, 0, 65530
            )
            // These three calls pair with the form column, the box and the outer column. The
            // header row was already paired by its own call after `ThemeUtils.b`.
            D.f_2.z(composer, false, true, false, false)
            D.f_2.z(composer, false, true, false, false)
            D.f_2.z(composer, false, true, false, false)
        }
    }
}
