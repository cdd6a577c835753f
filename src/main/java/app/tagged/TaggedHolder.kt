/*
 * Gathers many unrelated behaviours into one class, where an integer type tag set by the
 * constructor decides what the two untyped slots, primary and secondary, hold. Each constructor
 * fills the slots with one pairing, such as a preferences object and a key name, a layout record
 * map and a k_2 list, a callback and a reusable l0, or a D_2 and a Json parser. Most methods cast
 * the slots to the types they expect, so they work only on instances built by the matching
 * constructor. The interface methods onSuccess, z, cancel and read branch on type instead. Some
 * state is created on first use: ensureSize creates the position array and withProperty creates
 * the property map. The sign-in path runs registerAccount, then fetchIdToken, then
 * requestCredential, and finally extractEmail, which needs the Json that the type-17 constructor
 * puts in secondary.
 */
@file:Suppress("UNCHECKED_CAST", "DEPRECATION")

package app.tagged

import A9.c_2

import B.Y_2
import B.i_2
import B.t0_2
import B.u0_2

import C.r_2

import C2.J_2
import C2.c0_2
import C2.i0_2
import C2.l0
import C2.m0_2
import C2.n0_2

import D2.m_2

import F.f_2

import H0.p_2

import O4.g_2
import O4.s_2
import O4.w_2

import Q0.h_2

import R.k_2

import T0.t_2

import T6.u_2

import U1.x_2
import U1.y_2
import U1.z

import U6.M_2
import U6.Q_2
import U6.T4_2
import U6.d6_2
import U6.e8_2
import U6.o0_2

import V1.j
import V1.n_2
import V1.o_2

import V6.U2_2

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.ArrayMap
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.View

import androidx.camera.core.impl.S_2
import androidx.camera.core.impl.p0_2

import f9.C_2
import f9.D_2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import signin.NoCredentialFound
import signin.RegisterAccountTask
import signin.Registered
import signin.RegistrationFailed
import signin.RegistrationOutcome
import signin.SignInCancelled
import signin.SignInFailed
import signin.SignInResult
import signin.SignInSuccess

import java.io.CharConversionException
import java.io.FileNotFoundException
import java.lang.reflect.AccessibleObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Collections
import java.util.EnumSet
import java.util.IdentityHashMap
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Implements four interfaces at once, and each overridden member reads the slots in the shape its
 * constructor left them in. Calling a member on an instance built for another purpose fails at the
 * cast.
 */
class TaggedHolder : c_2, F.c_2<Any?>, S_2, w_2 {
    /**
     * Set exactly once by every constructor. It is the value that onSuccess, z, cancel, read,
     * toString and the stream properties switch on.
     */
    @JvmField
    val type: Int

    /**
     * Holds the main object of the current pairing. The position methods replace it with a larger
     * IntArray when they grow it.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Holds the companion object of the current pairing. It is left null by constructors that do
     * not need it, and createImageProxy sets it back to null after using it.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Stores first in secondary and second in primary, the reverse of the (first, type, second)
     * constructor.
     */
    constructor(type: Int, first: Any?, second: Any?, flag: Boolean) {
        this.type = type
        secondary = first
        primary = second
    }

    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    constructor(first: Any?, type: Int, second: Any?) {
        this.type = type
        primary = first
        secondary = second
    }

    /**
     * Type 29 keeps the coordinates and a fresh h_2(0) root, which addAdjustedTimes grows and
     * applyFilters walks.
     */
    constructor(coordinates: t_2) {
        type = 29
        primary = coordinates
        secondary = h_2(0)
    }

    /**
     * Type 16 uses a set backed by an IdentityHashMap, so membership is by reference, not by
     * equals.
     */
    constructor(owner: m_2) {
        type = 16
        primary = Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>())
        secondary = owner
    }

    /**
     * Type 4 keeps a SharedPreferences editor, while every other type keeps the SharedPreferences
     * object itself, which readPref requires. A null fileName selects the default preferences of
     * the application context.
     */
    constructor(context: Context, prefName: String?, fileName: String?, type: Int) {
        this.type = type
        when (type) {
            4 -> {
                secondary = prefName
                val applicationContext = context.applicationContext
                if (fileName == null) {
                    primary = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                } else {
                    primary = applicationContext.getSharedPreferences(fileName, 0).edit()
                }
                return
            }
            else -> {
                secondary = prefName
                val applicationContext = context.applicationContext
                if (fileName == null) {
                    primary = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                } else {
                    primary = applicationContext.getSharedPreferences(fileName, 0)
                }
                return
            }
        }
    }

    /**
     * Type 28 keeps the map of instance creators in primary, which toString prints. It also keeps
     * S7.b_2.a in secondary, which get uses to open inaccessible constructors.
     */
    constructor(instanceCreators: Map<*, *>) {
        type = 28
        secondary = S7.b_2.a
        primary = instanceCreators
    }

    constructor(owner: B.c_2) {
        type = 7
        primary = owner
    }

    /**
     * Type 23 passes this into the Z7.c_2 it stores, so that object refers back to this holder.
     * currentTarget and the stored-long accessors read the J0.b_2.
     */
    constructor(holder: J0.b_2) {
        type = 23
        secondary = holder
        primary = Z7.c_2(15, this)
    }

    /**
     * Type 22 leaves secondary null, so withProperty creates the property map on first use and
     * build falls back to an empty map if withProperty was never called.
     */
    constructor(name: String) {
        type = 22
        secondary = null
        primary = name
    }

    /**
     * Type 13 keeps one l0 that isViewWithinBounds and findOneViewWithinBounds overwrite on every
     * check instead of allocating a new one.
     */
    constructor(callback: m0_2) {
        type = 13
        primary = callback
        val flags = l0()
        flags.a = 0
        secondary = flags
    }

    /**
     * Type 18 keeps the completer in primary and the executor f_2.a in secondary.
     */
    constructor(completer: u1.h_2) {
        type = 18
        val executor = f_2.a
        primary = completer
        secondary = executor
    }

    /**
     * Type 14 builds the holder-to-record map and the k_2 list used by the layout record methods.
     * Type 17 builds a D_2 and a lenient Json for extractEmail. Every other type gets two empty
     * SparseIntArrays.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            14 -> {
                primary = R.w_2<c0_2, n0_2>()
                secondary = k_2<c0_2>()
                return
            }
            17 -> {
                val builder = C_2()
                // Sets x on the builder to the value h9.h_2.b returns for 20 seconds before the
                // D_2 is built from it.
                builder.x = h9.h_2.b(20L, TimeUnit.SECONDS)
                primary = D_2(builder)
                // Unknown keys are ignored so that token payloads with extra claims still parse.
                secondary = Json { ignoreUnknownKeys = true }
                return
            }
            else -> {
                primary = SparseIntArray()
                secondary = SparseIntArray()
                return
            }
        }
    }

    /**
     * Valid only on type-23 instances, because it reads h.c from the J0.b_2 held in secondary.
     */
    fun currentTarget(): p_2 {
        return (secondary as J0.b_2).h.c
    }

    /**
     * Sends a credential request that carries only the given option, then turns the response or
     * the thrown exception into a SignInResult. A success needs the credential to be a U1.w_2
     * whose b names the ID-token credential type; its token is then read from the c bundle through
     * U2_2.a.
     */
    suspend fun requestCredential(context: Context, option: z): SignInResult {
        val unavailable = "Google sign-in is unavailable on this device"
        val options = ArrayList<z>()
        options.add(option)
        val request = x_2(options.toList(), null, false, null, false)
        try {
            val response = U1.m_2.a(context, request) as y_2
            val credential = response.a
            if (credential is U1.w_2 && credential.b as String ==
                "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
            ) {
                val idToken = U2_2.a(credential.c as Bundle).d
                return SignInSuccess(idToken)
            }
            return SignInFailed("Unexpected credential type")
        } catch (e: V1.h_2) {
            return SignInCancelled
        } catch (e: o_2) {
            return NoCredentialFound
        } catch (e: V1.l_2) {
            u_2.F()
            return SignInFailed(e.message ?: unavailable, true)
        } catch (e: n_2) {
            return SignInFailed(e.message ?: unavailable, true)
        } catch (e: j) {
            u_2.z()
            return SignInFailed(e.message ?: "Google sign-in failed")
        }
    }

    /**
     * Reads the same h.d field that setStoredLong writes, on the J0.b_2 of a type-23 instance.
     */
    fun getStoredLong(): Long {
        return (secondary as J0.b_2).h.d
    }

    // Clears the cached positions from the given one and returns the end of the cleared range.
    fun invalidateAfter(position: Int): Int {
        // Returns -1 without changing anything when the array has not been created yet or when
        // position lies past its end.
        val data = primary as IntArray? ?: return -1
        if (position >= data.size) {
            return -1
        }
        val fullSpanItems = secondary as MutableList<i0_2>?
        var end = -1
        if (fullSpanItems != null) {
            var item: i0_2? = null
            // Searches from the end for an item at exactly this position and removes it, then
            // takes the first remaining item, in list order, at or after position as the end of
            // the cleared range.
            for (i in fullSpanItems.size - 1 downTo 0) {
                val candidate = fullSpanItems[i]
                if (candidate.h == position) {
                    item = candidate
                    break
                }
            }
            if (item != null) {
                fullSpanItems.remove(item)
            }
            var next = -1
            val size = fullSpanItems.size
            for (i in 0 until size) {
                if (fullSpanItems[i].h >= position) {
                    next = i
                    break
                }
            }
            if (next != -1) {
                val nextItem = fullSpanItems[next]
                fullSpanItems.removeAt(next)
                end = nextItem.h
            }
        }
        // No later full-span item was found, so every cached entry from position to the end is
        // cleared and the array size is returned.
        if (end == -1) {
            val current = primary as IntArray
            Arrays.fill(current, position, current.size, -1)
            return (primary as IntArray).size
        }
        val current = primary as IntArray
        // For example, with an array of 20 and position 5, a next item at 8 gives end 9, so slots
        // 5 through 8 become -1 and 9 is returned. The min keeps end inside the array.
        end = Math.min(end + 1, current.size)
        Arrays.fill(current, position, end, -1)
        return end
    }

    fun drain() {
        (primary as SparseIntArray).clear()
    }

    /**
     * Loads the parent bounds and the view's bounds from the callback into the shared l0, sets its
     * mask to a fixed value and returns l0's own verdict. The l0 in secondary is overwritten on
     * each call.
     */
    fun isViewWithinBounds(view: View): Boolean {
        val callback = primary as m0_2
        val parentStart = callback.J()
        val parentEnd = callback.s()
        val childStart = callback.x(view)
        val childEnd = callback.L(view)
        val flags = secondary as l0
        flags.b = parentStart
        flags.c = parentEnd
        flags.d = childStart
        flags.e = childEnd
        flags.a = 24579
        return flags.a()
    }

    fun offsetForAddition(positionStart: Int, itemCount: Int) {
        // Does nothing when the array is missing or positionStart lies past its end, so positions
        // beyond the cached range are never shifted.
        val data = primary as IntArray?
        if (data != null && positionStart < data.size) {
            val end = positionStart + itemCount
            // Grows the array so it reaches past the inserted range before shifting. For example,
            // with start 3 and count 2, the entry at 3 moves to 5, slots 3 and 4 become -1, and
            // entries pushed past the end are dropped.
            ensureSize(end)
            val grown = primary as IntArray
            System.arraycopy(grown, positionStart, grown, end, grown.size - positionStart - itemCount)
            Arrays.fill(primary as IntArray, positionStart, end, -1)
            val fullSpanItems = secondary as MutableList<i0_2>?
            if (fullSpanItems != null) {
                // Full-span items at or after the insertion point move up by itemCount, so an item
                // at 3 moves to 5 in the same example.
                for (i in fullSpanItems.size - 1 downTo 0) {
                    val item = fullSpanItems[i]
                    val itemPosition = item.h
                    if (itemPosition >= positionStart) {
                        item.h = itemPosition + itemCount
                    }
                }
            }
        }
    }

    fun offsetForRemoval(positionStart: Int, itemCount: Int) {
        // Like offsetForAddition, this does nothing when the array is missing or positionStart
        // lies beyond it.
        val data = primary as IntArray?
        if (data != null && positionStart < data.size) {
            val end = positionStart + itemCount
            ensureSize(end)
            val grown = primary as IntArray
            // Shifts later entries down over the removed range and then marks the last itemCount
            // slots as -1. With start 3 and count 2, the entry at 5 moves to 3.
            System.arraycopy(grown, end, grown, positionStart, grown.size - positionStart - itemCount)
            val current = primary as IntArray
            Arrays.fill(current, current.size - itemCount, current.size, -1)
            val fullSpanItems = secondary as MutableList<i0_2>?
            if (fullSpanItems != null) {
                for (i in fullSpanItems.size - 1 downTo 0) {
                    val item = fullSpanItems[i]
                    val itemPosition = item.h
                    // Items inside the removed range are dropped and items after it move down.
                    // With start 3 and count 2, items at 3 and 4 are removed and an item at 7
                    // becomes 5.
                    if (itemPosition >= positionStart) {
                        if (itemPosition < end) {
                            fullSpanItems.removeAt(i)
                        } else {
                            item.h = itemPosition - itemCount
                        }
                    }
                }
            }
        }
    }

    /**
     * A status of 0 posts a success runnable carrying result.a; any other status posts a failure
     * runnable carrying that status. Both go through the Handler in secondary, so the callback
     * runs on that handler's thread.
     */
    fun onTypefaceResult(result: L1.e_2) {
        val status = result.b
        val handler = secondary as Handler
        val callback = primary as Z7.c_2
        if (status == 0) {
            handler.post(F.e_2(callback, 5, result.a))
        } else {
            handler.post(L1.a_2(status, 0, callback))
        }
    }

    /**
     * Returns null when the holder has no record or when its record lacks the requested bit.
     * Otherwise it clears the bit and returns b for flag 4 or c for flag 8, and any other flag
     * throws.
     */
    fun popFromLayoutStep(holder: c0_2, flag: Int): J_2? {
        val layoutHolderMap = primary as R.w_2<c0_2, n0_2>
        val index = layoutHolderMap.e(holder)
        if (index < 0) {
            return null
        }
        val record = layoutHolderMap.n(index) as n0_2?
        if (record != null) {
            val flags = record.a
            if ((flags and flag) != 0) {
                record.a = flags and flag.inv()
                val remaining = record.a
                val info: J_2?
                if (flag == 4) {
                    info = record.b
                } else {
                    if (flag != 8) {
                        throw IllegalArgumentException("Must provide flag PRE or POST")
                    }
                    info = record.c
                }
                // Neither pre- nor post-layout info is left, so the record goes back to the pool.
                if ((remaining and 0xc) == 0) {
                    // Removes the entry by index before resetting the record, so the map no longer
                    // refers to the instance handed back to the n0_2.d pool.
                    layoutHolderMap.i(index)
                    record.a = 0
                    record.b = null
                    record.c = null
                    n0_2.d.c(record)
                }
                return info
            }
        }
        return null
    }

    @Throws(CharConversionException::class, FileNotFoundException::class)
    fun readPref(): ByteArray {
        val prefName = secondary as String
        try {
            val value = (primary as SharedPreferences).getString(prefName, null)
                ?: throw FileNotFoundException("can't read keyset; the pref value $prefName does not exist")
            return T4_2.a(value)
        } catch (e: ClassCastException) {
            throw CharConversionException("can't read keyset; the pref value $prefName is not a valid hex string")
        } catch (e: IllegalArgumentException) {
            throw CharConversionException("can't read keyset; the pref value $prefName is not a valid hex string")
        }
    }

    /**
     * Clears only bit 1 of the record's flags and leaves the record in the map even when no bits
     * remain. A holder without a record is ignored.
     */
    fun removeFromDisappearedInLayout(holder: c0_2) {
        val record = (primary as R.w_2<c0_2, n0_2>).get(holder) ?: return
        record.a = record.a and 1.inv()
    }

    /**
     * Drops the holder from both structures. In the k_2 list only the last slot that is identical
     * to it is marked with the R.l_2.a sentinel, and h is set only when the slot was not already
     * marked. The map record is reset and returned to the pool.
     */
    fun removeViewHolder(holder: c0_2) {
        val oldChangedHolders = secondary as k_2<c0_2>
        var i = oldChangedHolders.g() - 1
        while (i >= 0) {
            if (holder !== oldChangedHolders.h(i)) {
                i--
                continue
            }
            val values = oldChangedHolders.x
            val deleted = R.l_2.a
            if (values[i] !== deleted) {
                values[i] = deleted
                oldChangedHolders.h = true
            }
            break
        }
        val record = (primary as R.w_2<c0_2, n0_2>).remove(holder)
        if (record != null) {
            record.a = 0
            record.b = null
            record.c = null
            n0_2.d.c(record)
        }
    }

    suspend fun fetchIdToken(context: Context, serverClientId: String, nonce: String?): SignInResult {
        // A blank-free check is not made here; only length zero is rejected before any request is
        // sent.
        if (serverClientId.length <= 0) {
            throw IllegalArgumentException("serverClientId should not be empty")
        }
        val result = requestCredential(context, b7.a_2(serverClientId, nonce))
        // Success, cancellation and failure from the first option are returned as they are; only
        // NoCredentialFound leads to the second attempt.
        if (result !is NoCredentialFound) {
            return result
        }
        // Nothing was found with the first option, so ask again with the second one.
        return requestCredential(context, b7.b_2(serverClientId, nonce))
    }

    /**
     * Writes the value that getStoredLong returns, on the same J0.b_2.
     */
    fun setStoredLong(value: Long) {
        (secondary as J0.b_2).h.d = value
    }

    /**
     * Maps each sign-in outcome to a registration outcome, runs the server registration only when
     * register is true, and always returns Registered after a successful sign-in.
     */
    suspend fun registerAccount(context: Context, accountName: String, register: Boolean): Any {
        val result = fetchIdToken(
            context,
            "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com",
            null
        )
        val idToken = when (result) {
            is SignInSuccess -> result.idToken
            is SignInCancelled -> return RegistrationOutcome.CANCELLED
            is NoCredentialFound -> return RegistrationOutcome.NO_CREDENTIAL
            is SignInFailed -> return RegistrationFailed(result.reason, result.retryable)
        }
        if (register) {
            val outcome = runCatching {
                // Runs on the IO dispatcher. Cancellation propagates; any other exception and a
                // false result both end as a non-retryable failure.
                withContext(Dispatchers.IO, RegisterAccountTask(idToken, accountName, this))
            }
            // runCatching also catches CancellationException, so it is rethrown here; otherwise a
            // cancelled coroutine would be reported as a registration failure.
            val error = outcome.exceptionOrNull()
            if (error is CancellationException) throw error
            if (error != null) {
                u_2.z()
                return RegistrationFailed(error.message ?: "Registration failed", false)
            }
            if (!outcome.getOrThrow()) {
                return RegistrationFailed("Could not register Google account", false)
            }
        }
        // A token whose payload cannot be decoded or parsed gives a null email, which is stored as
        // an empty string rather than failing the registration.
        val email = runCatching { extractEmail(idToken) }.getOrNull()
        return Registered(idToken, email ?: "")
    }

    /**
     * Creates the map on first use. Entries are keyed by the Q_2 class, so a second call replaces
     * the earlier property instead of adding another.
     */
    fun withProperty(property: M_2) {
        if (secondary as HashMap<*, *>? == null) {
            secondary = HashMap<Class<*>, Any>()
        }
        (secondary as HashMap<Class<*>, Any>).put(Q_2::class.java, property)
    }

    /**
     * Forwards straight to the S_2 in primary. a, b, c, f, h, k and close all pass through
     * unchanged, while e and l wrap their result in createImageProxy.
     */
    override fun a(): Int {
        return (primary as S_2).a()
    }

    override fun b(): Int {
        return (primary as S_2).b()
    }

    override fun c(): Surface? {
        return (primary as S_2).c()
    }

    /**
     * For type 20 the call goes to the inner channel w of the g_2; for every other type it goes to
     * the g_2 itself. The four stream properties below follow the same rule.
     */
    override fun cancel(cause: Throwable?): Boolean {
        return when (type) {
            20 -> (secondary as g_2).w.cancel(cause)
            else -> (secondary as g_2).cancel(cause)
        }
    }

    override fun close() {
        (primary as S_2).close()
    }

    /**
     * Records the cause on the C.j event and returns this so that calls can be chained before j
     * emits the event.
     */
    override fun d(cause: Throwable?): c_2 {
        (primary as C.j).H = cause
        return this
    }

    override fun e(): B.c0_2? {
        return createImageProxy((primary as S_2).e())
    }

    override fun f(): Int {
        return (primary as S_2).f()
    }

    override val availableForRead: Int
        get() = when (type) {
            20 -> (secondary as g_2).w.availableForRead
            else -> (secondary as g_2).availableForRead
        }

    override val closedCause: Throwable?
        get() = when (type) {
            20 -> (secondary as g_2).w.closedCause
            else -> (secondary as g_2).closedCause
        }

    override fun h() {
        (primary as S_2).h()
    }

    /**
     * The supplier is evaluated at once, not when the event is emitted.
     */
    override fun i(supplier: g5.f_2<String>): c_2 {
        val message = supplier.get()
        (primary as C.j).x = message
        return this
    }

    override val isClosedForRead: Boolean
        get() = when (type) {
            20 -> (secondary as g_2).w.isClosedForRead
            else -> (secondary as g_2).isClosedForRead
        }

    override val isClosedForWrite: Boolean
        get() = when (type) {
            20 -> (secondary as g_2).w.isClosedForWrite
            else -> (secondary as g_2).isClosedForWrite
        }

    /**
     * Emits the built event through the y9.b_2 in secondary. The cause, when there is one, becomes
     * the only vararg, and each key/value pair is written as "key=value " before the message. For
     * example, the pair (id, 7) and the message "done" give "id=7 done". Ordinals outside 0 to 4
     * are dropped without logging.
     */
    override fun j() {
        val event = primary as C.j
        if (event.L as String? == null) {
            event.L = "A9.b"
        }
        val cause = event.H as Throwable?
        val args = arrayOfNulls<Any>(if (cause == null) 0 else 1)
        if (cause != null) {
            args[0] = cause
        }
        val pairs = event.w()
        val builder: StringBuilder?
        if (pairs != null && !(pairs as ArrayList<z9.b_2>).isEmpty()) {
            builder = StringBuilder()
            for (pair in pairs as ArrayList<z9.b_2>) {
                builder.append(pair.a)
                builder.append('=')
                builder.append(pair.b)
                builder.append(' ')
            }
        } else {
            builder = null
        }
        var message = event.y()
        if (builder != null) {
            message = builder.append(message).toString()
        }
        val level = (event.w as z9.c_2).ordinal
        val logger = secondary as y9.b_2
        when (level) {
            4 -> logger.i(message, *args)
            3 -> logger.a(message, *args)
            2 -> logger.m(message, *args)
            1 -> logger.l(message, *args)
            0 -> logger.q(message, *args)
            else -> {}
        }
    }

    override fun k(): Int {
        return (primary as S_2).k()
    }

    override fun l(): B.c0_2? {
        return createImageProxy((primary as S_2).l())
    }

    /**
     * Creates the pair list on first use with room for four entries, and keeps pairs in the order
     * they were added, which is the order j prints them.
     */
    override fun m(value: Any?, key: String?): c_2 {
        val event = primary as C.j
        if (event.y_3 as ArrayList<*>? == null) {
            event.y_3 = ArrayList<Any?>(4)
        }
        (event.y_3 as ArrayList<Any?>).add(z9.b_2(key, value))
        return this
    }

    /**
     * Wraps the listener in A.f_2 together with this holder before registering it on the S_2.
     */
    override fun n(listener: androidx.camera.core.impl.Q_2, executor: Executor) {
        val wrapped = A.f_2(this, 4, listener)
        (primary as S_2).n(wrapped, executor)
    }

    /**
     * Walks the node path down from the root held in secondary. While each node matches an
     * existing child by equality, that child is marked with h and gets the pointer added. From the
     * first miss onward, new children are created for the rest of the path. For example, with the
     * path [A, B, C], where A exists but has no child B, A is marked and B and C are created, each
     * carrying the pointer.
     */
    fun addAdjustedTimes(pointerId: Long, nodes: List<*>) {
        var parent = secondary as h_2
        val size = nodes.size
        var merging = true
        for (i in 0 until size) {
            val node = nodes[i] as B0.o_2
            if (merging) {
                val children = parent.a
                val count = children.x
                var match: Q0.g_2? = null
                if (count > 0) {
                    val content = children.h
                    var index = 0
                    do {
                        val candidate = content[index] as Q0.g_2
                        if (candidate.b == node) {
                            match = candidate
                            break
                        }
                    } while (++index < count)
                }
                if (match != null) {
                    match.h = true
                    match.c.f(pointerId)
                    parent = match
                    continue
                }
                merging = false
            }
            val child = Q0.g_2(node)
            child.c.f(pointerId)
            parent.a.c(child)
            parent = child
        }
    }

    /**
     * Branches on type to complete the pending work. Types 6 and 8 ignore success, type 2 reports
     * result code 0 where z reports 1, and type 18 converts the result with the q.a_2 function
     * before completing.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            1 -> {
                d6_2.f(null, (primary as u1.h_2).a(null))
                return
            }
            2 -> {
                val surfaceResult = i_2(0, secondary as Surface)
                (primary as N1.a_2).accept(surfaceResult)
                return
            }
            6 -> {
                return
            }
            8 -> {
                return
            }
            10 -> {
                (secondary as r_2).w.A()
                return
            }
            18 -> {
                val completer = primary as u1.h_2
                try {
                    // Any exception thrown by the conversion fails the completer instead of
                    // escaping the callback.
                    completer.a((secondary as q.a_2).apply_2(result))
                } catch (e: Throwable) {
                    completer.b(e)
                }
                return
            }
            25 -> {
                (primary as u1.h_2).a(secondary as B.v_2)
                return
            }
            else -> {
                // The fallback case passes whether the result's a differs from 3 to d6_2.f, then
                // releases the SurfaceTexture in primary and clears j on the O.v_2's impl.
                d6_2.f("Unexpected result from SurfaceRequest. Surface was provided twice.", (result as i_2).a != 3)
                F4.c_2.b("TextureViewImpl", "SurfaceTexture about to manually be destroyed")
                (primary as SurfaceTexture).release()
                val impl = (secondary as O.v_2).a
                if (impl.j != null) {
                    impl.j = null
                }
                return
            }
        }
    }

    /**
     * Gets or creates a pooled record for the holder, stores the post-layout info in c and sets
     * bit 8, which popFromLayoutStep reads back when asked with flag 8.
     */
    fun addToPostLayout(holder: c0_2, info: J_2?) {
        val layoutHolderMap = primary as R.w_2<c0_2, n0_2>
        var record = layoutHolderMap.get(holder)
        if (record == null) {
            record = n0_2.a()
            layoutHolderMap.put(holder, record)
        }
        record.c = info
        record.a = record.a or 8
    }

    /**
     * Copies the property map into an unmodifiable map, so later withProperty calls do not change
     * an I7.c_2 that was already built.
     */
    fun build(): I7.c_2 {
        val properties: Map<Class<*>, Any>
        if (secondary as HashMap<*, *>? == null) {
            properties = Collections.emptyMap()
        } else {
            val current = secondary as HashMap<Class<*>, Any>
            properties = Collections.unmodifiableMap(HashMap(current))
        }
        val name = primary as String
        return I7.c_2(name, properties)
    }

    /**
     * Passes the byte count through unchanged. When the read returns -1, the value k5.a_2 computes
     * from the g_2's h is reported: for type 20 through I4.l_2.a with the name in primary, for
     * other types to the O8.o_2 in primary.
     */
    override suspend fun read(sink: s_2, byteCount: Long): Long {
        when (type) {
            20 -> {
                val count = (secondary as g_2).read(sink, byteCount)
                if (count == -1L) {
                    I4.l_2.a(primary as String, k5.a_2.a((secondary as g_2).h.a()))
                }
                return count
            }
            else -> {
                val count = (secondary as g_2).read(sink, byteCount)
                if (count == -1L) {
                    val message = k5.a_2.a((secondary as g_2).h.a())
                    (primary as O8.o_2).W(message)
                }
                return count
            }
        }
    }

    /**
     * A null image returns null and leaves the pending request in place. Otherwise the request's f
     * and the first entry of g become the single tag of the proxy, and secondary is cleared so
     * that each pending request tags only one image.
     */
    fun createImageProxy(image: B.c0_2?): B.n0_2? {
        if (image == null) {
            return null
        }
        d6_2.f("Pending request should not be null", (secondary as C.m_2?) != null)
        val request = secondary as C.m_2
        val tag = Pair(request.f, request.g.get(0))
        val map = ArrayMap<String, Any?>()
        map.put(tag.first as String, tag.second)
        val tagBundle = p0_2(map)
        secondary = null
        return B.n0_2(image, Size(image.b(), image.a()), G.b_2(M.d_2(null, tagBundle, image.v().c())))
    }

    // Reads the "email" claim from the payload segment of the token.
    fun extractEmail(idToken: String): String? {
        val segments = idToken.split('.')

        // A token without at least two dot-separated segments has no payload, so the result is
        // null.
        if (segments.size < 2) return null

        // Token segments are base64url without padding, hence these flags. Invalid input throws
        // IllegalArgumentException, which registerAccount absorbs through runCatching.
        val bytes = Base64.decode(segments[1],
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

        val json = String(bytes, Charsets.UTF_8)
        // Requires the Json stored by the type-17 constructor; a payload that is not a JSON object
        // throws.
        val root = (secondary as Json).parseToJsonElement(json).jsonObject

        // Returns null when the claim is absent or is JSON null; a claim that is not a primitive
        // throws.
        return root["email"]?.jsonPrimitive?.content
    }

    /**
     * Type 27 prints its two G1.c_2 bounds, type 28 prints the creator map, and every other type
     * uses the default Object form.
     */
    override fun toString(): String {
        return when (type) {
            27 -> "Bounds{lower=" + (primary as G1.c_2) + " upper=" + (secondary as G1.c_2) + "}"
            28 -> (primary as Map<*, *>).toString()
            else -> super.toString()
        }
    }

    /**
     * Reads the meta-data of the service named by the retriever's class. A missing PackageManager,
     * missing service info or an unknown name each log a warning and give an empty list instead of
     * throwing.
     */
    fun discoverLazy(): ArrayList<e8_2> {
        val result = ArrayList<e8_2>()
        val retriever = secondary as A.h_2
        val context = primary as Context
        val serviceClass = retriever.w as Class<*>
        var metadata: BaseBundle? = null
        try {
            val packageManager = context.packageManager
            if (packageManager == null) {
                Log.w("ComponentDiscovery", "Context has no PackageManager.")
            } else {
                val serviceInfo = packageManager.getServiceInfo(ComponentName(context, serviceClass), 128)
                if (serviceInfo == null) {
                    Log.w("ComponentDiscovery", "$serviceClass has no service info.")
                } else {
                    metadata = serviceInfo.metaData
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w("ComponentDiscovery", "Application info not found.")
        }
        val names: List<String>
        if (metadata == null) {
            Log.w("ComponentDiscovery", "Could not retrieve metadata, returning empty list of registrars.")
            names = Collections.emptyList()
        } else {
            val found = ArrayList<String>()
            names = found
            // Keeps keys whose value is the registrar marker and that start with the prefix.
            // substring(31) drops exactly that 31-character prefix, so
            // "com.google.firebase.components:x.Y" gives "x.Y". Names come out in the bundle's key
            // order.
            for (key in metadata.keySet()) {
                if ("com.google.firebase.components.ComponentRegistrar" == metadata.get(key)
                    && key.startsWith("com.google.firebase.components:")
                ) {
                    found.add(key.substring(31))
                }
            }
        }
        for (name in names) {
            result.add(e8_2(4, name))
        }
        return result
    }

    /**
     * Returns false without touching any child when root.a reports no change. Otherwise every
     * child gets h and then g with no short-circuit, root.c runs last, and the result is true if
     * any child returned true from either call.
     */
    fun applyFilters(event: B.c_2, isInBounds: Boolean): Boolean {
        val root = secondary as h_2
        val coordinates = primary as t_2
        val changed = root.a(event.x as k_2<*>, coordinates, event, isInBounds)
        if (!changed) {
            return false
        }
        val children = root.a
        val count = children.x
        var dispatched = false
        if (count > 0) {
            val content = children.h
            var index = 0
            do {
                dispatched = (content[index] as Q0.g_2).h(event, isInBounds) || dispatched
            } while (++index < count)
        }
        // The child count is read again after dispatching, so the cleanup pass sees whatever
        // children remain at that point.
        val cleanupCount = children.x
        var cleaned = false
        if (cleanupCount > 0) {
            val content = children.h
            var index = 0
            do {
                cleaned = (content[index] as Q0.g_2).g(event) || cleaned
            } while (++index < cleanupCount)
        }
        root.c(event)
        return cleaned || dispatched
    }

    /**
     * A missing array is created with max(position, 10) + 1 slots, so position 3 gives 11. An
     * existing array doubles until it is longer than position, so 11 slots with position 30 grow
     * to 22 and then 44. New slots are always filled with -1, which marks no cached value.
     */
    fun ensureSize(position: Int) {
        val data = primary as IntArray?
        if (data == null) {
            val created = IntArray(Math.max(position, 10) + 1)
            primary = created
            Arrays.fill(created, -1)
        } else if (position >= data.size) {
            var length = data.size
            while (length <= position) {
                length *= 2
            }
            val grown = IntArray(length)
            primary = grown
            System.arraycopy(data, 0, grown, 0, data.size)
            Arrays.fill(grown, data.size, grown.size, -1)
        }
    }

    /**
     * Walks from fromIndex toward toIndex, excluding toIndex, in either direction. It returns the
     * first child that satisfies the preferred mask. Failing that, it returns the last child that
     * satisfies the acceptable mask, or null. A mask of 0 skips that test.
     */
    fun findOneViewWithinBounds(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = primary as m0_2
        val parentStart = callback.J()
        val parentEnd = callback.s()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptable: View? = null
        var i = fromIndex
        while (i != toIndex) {
            val child = callback.H(i)
            val childStart = callback.x(child)
            val childEnd = callback.L(child)
            val flags = secondary as l0
            flags.b = parentStart
            flags.c = parentEnd
            flags.d = childStart
            flags.e = childEnd
            if (preferredFlags != 0) {
                flags.a = preferredFlags
                if (flags.a()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                flags.a = acceptableFlags
                if (flags.a()) {
                    acceptable = child
                }
            }
            i += step
        }
        return acceptable
    }

    /**
     * Prefers the type's no-argument constructor and makes it accessible first if needed. Without
     * one, it picks a factory from the collection or map interface the raw type implements, and
     * falls back to t0_2 when neither applies.
     */
    fun get(typeToken: U7.a_2): P7.m_2 {
        val tokenType: Type = typeToken.b
        val rawType = typeToken.a as Class<*>
        var constructor: P7.m_2? = null
        var defaultConstructor: A.h_2? = null
        try {
            val declaredConstructor: AccessibleObject = rawType.getDeclaredConstructor()
            if (!declaredConstructor.isAccessible) {
                (secondary as S7.b_2).a(declaredConstructor)
            }
            defaultConstructor = A.h_2(17, declaredConstructor)
        } catch (e: NoSuchMethodException) {
        }
        if (defaultConstructor != null) {
            return defaultConstructor
        }
        if (Collection::class.java.isAssignableFrom(rawType)) {
            // Subtypes are tested before their supertypes, so SortedSet and EnumSet come before
            // Set, and ConcurrentNavigableMap comes before ConcurrentMap.
            if (SortedSet::class.java.isAssignableFrom(rawType)) {
                constructor = r7.e_2(7)
            } else if (EnumSet::class.java.isAssignableFrom(rawType)) {
                constructor = Z7.c_2(23, tokenType)
            } else if (Set::class.java.isAssignableFrom(rawType)) {
                constructor = u_2(8)
            } else if (Queue::class.java.isAssignableFrom(rawType)) {
                constructor = Y7.a_2(8)
            } else {
                constructor = a8.b_2(8)
            }
        } else if (Map::class.java.isAssignableFrom(rawType)) {
            if (ConcurrentNavigableMap::class.java.isAssignableFrom(rawType)) {
                constructor = b8.a_2(8)
            } else if (ConcurrentMap::class.java.isAssignableFrom(rawType)) {
                constructor = u_2(7)
            } else if (SortedMap::class.java.isAssignableFrom(rawType)) {
                constructor = Y7.a_2(7)
            } else {
                // A raw Map, or a Map whose key type resolves to a String class, selects
                // b8.a_2(7); any other key type selects a8.b_2(7).
                var stringKeys = true
                if (tokenType is ParameterizedType) {
                    val keyType = tokenType.actualTypeArguments[0]
                    val canonicalKeyType = P7.d_2.b(keyType)
                    val keyClass = P7.d_2.h(canonicalKeyType)
                    canonicalKeyType.hashCode()
                    if (!String::class.java.isAssignableFrom(keyClass)) {
                        stringKeys = false
                    }
                }
                constructor = if (stringKeys) b8.a_2(7) else a8.b_2(7)
            }
        }
        if (constructor != null) {
            return constructor
        }
        return t0_2(rawType, tokenType)
    }

    /**
     * Branches on type to report failure. For type 1 a u0_2 cancels the future in secondary, while
     * any other error completes the completer with null. Types 18 and 25 fail their completer, and
     * unknown types throw.
     */
    override fun z(t: Throwable) {
        when (type) {
            1 -> {
                if (t is u0_2) {
                    d6_2.f(null, (secondary as w7.a_2).cancel(false))
                } else {
                    d6_2.f(null, (primary as u1.h_2).a(null))
                }
                return
            }
            2 -> {
                val cancelled = t is u0_2
                d6_2.f("Camera surface session should only fail with request cancellation. Instead failed due to:\n"
                        + t, cancelled)
                val surfaceResult = i_2(1, secondary as Surface)
                (primary as N1.a_2).accept(surfaceResult)
                return
            }
            // The owner's pending request is cleared only if it is still this same request by
            // identity, so a newer request set in the meantime is kept.
            6 -> {
                o0_2.a()
                val owner = secondary as C.j
                val current = owner.x as C.m_2?
                if (primary as C.m_2 === current) {
                    owner.x = null
                }
                return
            }
            8 -> {
                o0_2.a()
                val owner = secondary as TaggedHolder
                val current = owner.primary as C.m_2?
                if (primary as C.m_2 === current) {
                    owner.primary = null
                }
                return
            }
            10 -> {
                // Does nothing while the C.o_2 flag g is set. Otherwise a Y_2 is forwarded as is,
                // any other error is wrapped in a new Y_2, and w.A runs after the callback.
                if (!((primary as TaggedHolder).secondary as C.o_2).g) {
                    val isCaptureError = t is Y_2
                    val request = secondary as r_2
                    if (isCaptureError) {
                        val callback = request.x
                        val error = t as Y_2
                        o0_2.a()
                        (callback.f as C.a_2).h.accept(error)
                    } else {
                        val callback = request.x
                        val error = Y_2("Failed to submit capture request", t)
                        o0_2.a()
                        (callback.f as C.a_2).h.accept(error)
                    }
                    request.w.A()
                }
                return
            }
            18 -> {
                (primary as u1.h_2).b(t)
                return
            }
            25 -> {
                (primary as u1.h_2).b(t)
                return
            }
            else -> throw IllegalStateException("SurfaceReleaseFuture did not complete nicely.", t)
        }
    }

    companion object {
        // Counts the rows needed for the given number of items at the given row width.
        @JvmStatic
        fun countRows(totalItems: Int, maxColumns: Int): Int {
            var currentColumn = 0
            var totalRows = 0

            for (i in 0 until totalItems) {
                currentColumn++
                if (currentColumn == maxColumns) {
                    totalRows++
                    currentColumn = 0
                } else if (currentColumn > maxColumns) {
                    totalRows++
                    currentColumn = 1
                }
            }

            // With a width of 1 or more a partial last row counts as one more row: 7 items at
            // width 3 give 3. With a width of 0 or less every item counts as a row and one more
            // is added, so 3 items give 4.
            return if (currentColumn > 0 || (currentColumn + 1) > maxColumns) totalRows + 1 else totalRows
        }
    }
}
