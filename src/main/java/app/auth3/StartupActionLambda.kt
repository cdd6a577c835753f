/*
 * Packs one of several actions into a single no-argument function object: starting a passkey
 * request, deleting a passkey, validating a code, loading map data, requesting location, loading
 * points around the map centre, or rebinding a saveable holder. Constructors store their arguments
 * in the untyped slots a to f and set kind. invoke switches on kind, casts the slots back, updates
 * Compose state synchronously and launches the slow work in the given scope. The two constructors
 * that take kind place their arguments in different slots, so the caller must use the one whose
 * layout matches the branch's casts.
 */
package app.auth3

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.saveable.SaveableStateRegistry
import app.crm.CrmClient
import app.crm.viewmodel.CrmViewModel
import app.i18n.FlyersText
import app.i18n.Strings
import app.passkey.PasskeyClient2
import app.signin.PasskeyDeleteCoroutine
import app.ui.ActivityLookup
import app.ui.PermissionCheck
import app.ui.screen.CodeValidationAction
import app.ui.screen.LoadPointsCoroutine
import app.ui.screen.MapLoadCoroutine
import app.ui2.requestLocationUpdates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.osmdroid.views.MapView
import kotlin.math.pow
import kotlin.math.roundToInt

class StartupActionLambda : () -> Unit {
    /**
     * 0 to 5 select the branches below; any other value runs the saveable-holder branch.
     */
    private var kind = 0
    private var a: Any? = null
    private var b: Any? = null
    private var c: Any? = null
    private var d: Any? = null
    private var e: Any? = null
    private var f: Any? = null

    constructor(
        scope: CoroutineScope,
        error: MutableState<*>,
        viewModel: CrmViewModel,
        client: CrmClient,
        code: String,
        callback: (String) -> Unit,
    ) {
        kind = 2; a = scope; b = error; d = viewModel; e = client; c = code; f = callback
    }

    /**
     * Stores scope in a, first in b, second in c, extra in d, third in e and extra2 in f, under
     * the kind the caller passes. Branches 1 and 3 read their slots in this layout.
     */
    constructor(
        scope: CoroutineScope,
        first: MutableState<*>,
        second: MutableState<*>,
        extra: Any?,
        third: MutableState<*>,
        extra2: Any?,
        kind: Int,
    ) {
        this.kind = kind; a = scope; b = first; c = second; d = extra; e = third; f = extra2
    }

    constructor(
        context: Context,
        launcher: ActivityResultLauncher<String>,
        map: MapView,
        viewModel: CrmViewModel,
        strings: Strings,
        state: MutableState<*>,
    ) {
        kind = 4; d = context; e = launcher; a = map; c = viewModel; f = strings; b = state
    }

    /**
     * Stores first in d, second in e, third in a, fourth in b, fifth in c and sixth in f. This
     * layout fits branch 0 (context first) and the saveable branch (holder first, registry third).
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        sixth: Any?,
        kind: Int,
    ) {
        this.kind = kind; d = first; e = second; a = third; b = fourth; c = fifth; f = sixth
    }

    constructor(
        map: MapView,
        scope: CoroutineScope,
        loading: MutableState<*>,
        viewModel: CrmViewModel,
        strings: Strings,
        state: MutableState<*>,
    ) {
        kind = 5; d = map; a = scope; b = loading; e = viewModel; f = strings; c = state
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                // A passkey request needs an Activity; without one the "not supported" text is shown.
                val activity = ActivityLookup.findActivity(d as Context)
                val message = b as MutableState<String?>
                if (activity == null) {
                    message.value = (e as ErrorMapper).notSupported
                } else {
                    // The message is cleared and busy is set before the launch.
                    // PasskeyRequestCoroutine then writes the request's result into message and
                    // resets busy in its finally block.
                    message.value = null
                    val busy = c as MutableState<Boolean>
                    busy.value = true
                    val request = f as suspend (PasskeyClient2) -> String?
                    (a as CoroutineScope).launch {
                        PasskeyRequestCoroutine(request, activity, message, busy).run()
                    }
                }
            }
            1 -> {
                val message = b as MutableState<Any?>
                // The message is cleared and busy is set synchronously, before the delete
                // coroutine receives both states.
                message.value = null
                val busy = c as MutableState<Boolean>
                busy.value = true
                val action = d as Q8.d_2
                val first = e as MutableState<Any?>
                val second = f as MutableState<Any?>
                (a as CoroutineScope).launch {
                    PasskeyDeleteCoroutine(action, first, second, busy, message).run()
                }
            }
            2 -> {
                (b as MutableState<Any?>).value = null
                val callback = f as (String) -> Unit
                val viewModel = d as CrmViewModel
                val client = e as CrmClient
                val code = c as String
                (a as CoroutineScope).launch {
                    CodeValidationAction(viewModel, client, code, callback).run()
                }
            }
            3 -> {
                val scope = a as CoroutineScope
                val loading = b as MutableState<Boolean>
                // Loading is set and the error is cleared on the caller's thread, before
                // MapLoadCoroutine is launched.
                loading.value = true
                val error = c as MutableState<Any?>
                error.value = null
                val viewModel = d as CrmViewModel
                val target = e as MutableState<Any?>
                val texts = f as FlyersText
                scope.launch {
                    MapLoadCoroutine(viewModel, target, texts, error, loading).run()
                }
            }
            4 -> {
                val ctx = d as Context
                // If fine location is already granted, updates start at once; otherwise only the
                // permission request is launched.
                val granted = PermissionCheck.checkSelfPermission(
                    ctx, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                if (granted) {
                    requestLocationUpdates(
                        ctx, a as MapView, c as CrmViewModel, f as Strings, b as MutableState<Any?>
                    )
                } else {
                    (e as ActivityResultLauncher<String>).launch(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }
            5 -> {
                // Search radius shrinks as the map zooms in, capped at 50 km.
                val map = d as MapView
                val center = map.mapCenter
                // At zoom 10 or below the radius is 40000 m, and each zoom step above 10 halves
                // it. So zoom 12 gives 40000 / 2^2 = 10000, and zoom 13.5 gives about 3536.
                val rawRadius = 40000.0 / 2.0.pow((map.zoomLevelDouble - 10).coerceAtLeast(0.0))
                // Rounding happens before the cap, so the radius passed on is a whole number of
                // metres.
                val radiusMeters = rawRadius.roundToInt().coerceAtMost(50000)
                val loading = b as MutableState<Boolean>
                loading.value = true
                val viewModel = e as CrmViewModel
                val strings = f as Strings
                val state = c as MutableState<Any?>
                (a as CoroutineScope).launch {
                    LoadPointsCoroutine(
                        viewModel, center, radiusMeters, strings, state, loading
                    ).run()
                }
            }
            else -> {
                // Points the saveable holder at the current registry and key; when either
                // changed, its registry entry is dropped and registered again.
                val state = d as SaveableHolder<Any?>
                val registry = a as SaveableStateRegistry?
                var entryIsOutdated = false
                // The comparison is by identity, so a different registry object marks the entry
                // outdated even if it would compare equal.
                if (state.registry !== registry) {
                    state.registry = registry
                    entryIsOutdated = true
                }
                val key = b as String
                if (state.key != key) {
                    state.key = key
                    entryIsOutdated = true
                }
                // The saver, value and inputs are refreshed on every call, whether or not the
                // entry is registered again.
                state.saver = e as Saver<Any?, Any>
                state.value = c
                state.inputs = f as Array<out Any?>
                val entry = state.entry
                // The entry is registered again only when one already exists; with no entry yet, a
                // changed registry or key just updates the fields.
                if (entry != null && entryIsOutdated) {
                    entry.unregister()
                    state.entry = null
                    state.register()
                }
            }
        }
    }
}
