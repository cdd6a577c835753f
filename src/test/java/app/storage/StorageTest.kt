package app.storage

import app.testing.installRuntimeHandler
import app.testing.submitSignIn
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.api.OrderIngestClient
import app.api.RemoteKeys
import app.auth.AuthRepository
import app.auth2.CognitoRequests
import app.auth2.CredentialsIdentity
import app.auth2.LazyClientHolder
import app.auth2.S3Client
import app.auth2.SessionCredentials
import app.auth2.SessionCredentialsProvider
import app.auth2.SessionStoreKeys
import app.auth2.StorageException
import app.brand.Brands
import app.crm.UserRecordSync
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.IdentityStandIn
import app.stubs.S3StandIn
import app.stubs.StorageBackendStandIn
import app.stubs.UserPoolStandIn
import app.ui.ClockSkew
import com.amplifyframework.core.Amplify
import com.lanmevia.support.MainActivity
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cloud storage once signed in from the app's start: credentials, S3 objects, orders, positions. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {
    companion object {
        /**
         * Registers the one account that signIn submits.
         */
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val s3 = S3StandIn()
        private val identity = IdentityStandIn(s3)
        private val backend = StorageBackendStandIn(s3)
        /**
         * Kept so tearDown can put the global brand back after setUp replaces it.
         */
        private val defaultBrand = Brands.DEFAULT

        /**
         * Runs once, before the activity rule starts the app for any test, so every endpoint is
         * set before the first sign-in.
         */
        @JvmStatic @BeforeClass
        fun setUp() {
            installRuntimeHandler()
            CognitoRequests.endpoint = pool.endpoint
            CognitoRequests.identityEndpoint = identity.endpoint
            CredentialsIdentity.identityPoolId = identity.poolId
            S3Client.endpoint = s3.endpoint
            // Writer metadata is stamped in "data." buckets; the brand's name is its bucket.
            Brands.DEFAULT = defaultBrand.copy(name = "data.default", baseUrl = backend.endpoint)
        }

        /**
         * Restores the global brand so later test classes in the same process see the default
         * unchanged.
         */
        @JvmStatic @AfterClass
        fun tearDown() {
            Brands.DEFAULT = defaultBrand
        }
    }

    /**
     * Starts MainActivity for each test; signIn drives its Compose UI through this rule.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Set only by signIn; signOut checks isInitialized so that a test failing before sign-in skips
     * the sign-out.
     */
    private lateinit var repository: AuthRepository

    /**
     * Submits the sign-in form, then waits up to 10 000 ms for the load state to reach SignedIn.
     * The view model comes from the activity's ViewModelProvider, so it is the same instance the
     * UI uses.
     */
    private fun signIn(): CrmViewModel {
        rule.submitSignIn("ana@example.com", "right-pass")
        val vm = ViewModelProvider(rule.activity)[CrmViewModel::class.java]
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        repository = vm.authRepository
        return vm
    }

    @After
    fun signOut() {
        // Cleared first, so a test that fails midway cannot leave the shared backend refusing
        // broker calls in the next test.
        backend.brokerFailure = null
        if (::repository.isInitialized) runBlocking { repository.signOut() }
    }

    /**
     * Subject of the signed-in user; object keys, tags and positions are checked against it.
     */
    private fun sub() = runBlocking { repository.getSubject() }

    @Test
    fun credentialsComeFromTheBrokerCachedElseFromTheIdentityPool() {
        signIn()
        val provider = repository.tokenHolder.value as SessionCredentialsProvider
        // Baseline count, because the backend is shared across tests and sign-in may already have
        // reached the broker; every later check is relative to it.
        val calls = backend.brokerCalls.get()
        val first = runBlocking { provider.fetchToken() }
        assertTrue(first.broker)
        assertTrue(s3.keys.containsKey(first.credentials.accessKeyId))
        // The broker session is kept in the repository's DataStore.
        val stored = runBlocking { repository.dataStore.data.first() }[SessionStoreKeys.SESSION]!!
        assertEquals(first.credentials.accessKeyId, Json.decodeFromString(SessionCredentials.serializer(), stored).accessKeyId)
        // Cached per actor and tenant: no second broker call.
        assertEquals(first, runBlocking { provider.fetchToken() })
        assertEquals(calls + 1, backend.brokerCalls.get())

        // A failing broker falls back to the identity pool, and is not asked again while it backs off.
        provider.invalidate()
        backend.brokerFailure = 503
        val fallback = runBlocking { provider.fetchToken() }
        assertFalse(fallback.broker)
        // The fallback created exactly one identity, keyed by the user's subject.
        assertEquals(sub(), identity.identities.keys.single())
        backend.brokerFailure = null
        // The broker is healthy again, yet this fetch stays on the identity pool. The count below
        // is calls + 2: one broker call earlier, plus the failed one here.
        assertFalse(runBlocking { provider.fetchToken() }.broker)
        assertEquals(calls + 2, backend.brokerCalls.get())

        // A 401 is retried once with a refreshed id token.
        provider.invalidate()
        // Revoking the current id token makes the broker refuse the first attempt. That refusal
        // plus the retry add two calls, taking the count from calls + 2 to calls + 4.
        backend.revoked += runBlocking { repository.getIdToken() }!!
        assertTrue(runBlocking { provider.fetchToken() }.broker)
        assertEquals(calls + 4, backend.brokerCalls.get())
    }

    @Test
    fun userRecordsGoThroughS3WithWriterTags() {
        val vm = signIn()
        val sub = sub()
        // run returns true on success; the record is owner-1 with a one-field JSON body.
        assertTrue(runBlocking { UserRecordSync(vm.fileCache, "owner-1", """{"n":1}""").run() })
        // Key layout is bucket (the brand name), then users/<subject>/<owner id>.
        val stored = s3.objects["data.default/users/$sub/owner-1"]!!
        // Both tags name the signed-in user, as owner and as actor.
        assertEquals(mapOf("writer-owner" to sub, "writer-actor" to sub), stored.tags)
        assertEquals(mapOf("writer-sub" to sub, "writer-role" to "owner", "writer-via" to "admin", "writer-name" to "ana@example.com"), stored.metadata)
        val records = runBlocking { repository.getStorageClient() }
        assertEquals("""{"n":1}""", runBlocking { records.load("data.default", "users/$sub/owner-1") })

        // Deletes through S3Storage directly; a missing key then loads as null instead of
        // throwing.
        runBlocking { (repository.storage.value as S3Storage).deleteObject("data.default", "users/$sub/owner-1") }
        assertNull(runBlocking { records.load("data.default", "users/$sub/owner-1") })
    }

    @Test
    fun s3RetriesOnceForExpiredKeysSkewServerErrorsAndARefusedWriterTag() {
        signIn()
        val storage = repository.storage.value as S3Storage
        // Every write in this test goes to the data.default bucket with a one-byte text body.
        fun put(key: String) = runBlocking { storage.putObject("data.default", key, "x", "text/plain") }
        // Keeps the last space-separated token of each log line, the status code, and clears the
        // log so each check sees only its own put's requests.
        fun statuses() = s3.log.map { it.substringAfterLast(' ') }.also { s3.log.clear() }
        // A first write fetches credentials, and its statuses are discarded so they do not mix
        // into the first check.
        put("warm-up")
        statuses()

        s3.keys.values.forEach { it.expiresAtMillis = 0 }
        put("expired")
        assertEquals(listOf("400", "200"), statuses())

        s3.clockOffsetMillis = 20 * 60_000L
        try {
            put("skewed")
            assertEquals(listOf("403", "200"), statuses())
        } finally {
            s3.clockOffsetMillis = 0
            ClockSkew.setServerTime(System.currentTimeMillis())
        }

        // One queued 503 is absorbed by the single retry.
        s3.failures += 503 to "ServiceUnavailable"
        put("busy")
        assertEquals(listOf("503", "200"), statuses())
        // Two queued failures outlast the one retry, so the 500 from the retry surfaces with its
        // error code in the message.
        s3.failures += listOf(503 to "SlowDown", 500 to "InternalError")
        try {
            put("down")
            fail("a second server error is not retried")
        } catch (e: StorageException) {
            assertTrue(e.message!!.contains("InternalError"))
        }
        // Clears the log left by the failed put.
        statuses()

        // With the writer-actor tag refused, the first put shows 403 then 200. The second put
        // succeeds at once and has no writer-actor tag, so the refusal carries over to later
        // writes.
        s3.denyWriterActor = true
        try {
            put("users/${sub()}/denied")
            put("users/${sub()}/later")
            assertEquals(listOf("403", "200", "200"), statuses())
            assertFalse("writer-actor" in s3.objects["data.default/users/${sub()}/later"]!!.tags)
        } finally {
            s3.denyWriterActor = false
        }
    }

    @Test
    fun ordersArePutAndFetchedWithOneRetry() {
        signIn()
        // The id-token supplier is called per request, so each call uses the current session's
        // token.
        val orders = OrderIngestClient(Brands.DEFAULT, { repository.getIdToken() }, LazyClientHolder.client, backend.endpoint)
        // parseKey splits a one-folder key into folder and file name; a deeper path gives null.
        assertEquals("order" to "1.order.create.json", RemoteKeys.parseKey("order/1.order.create.json"))
        assertNull(RemoteKeys.parseKey("order/1/x"))
        runBlocking { orders.putOrder("order/1.order.create.json", """{"id":1}""".toByteArray()) }
        assertEquals("""{"id":1}""", backend.orders["order/1.order.create.json"]!!.toString(Charsets.UTF_8))

        // The wait before the one retry is the server's Retry-After.
        backend.orderFailures += 503 to "1"
        val started = System.currentTimeMillis()
        assertEquals("""{"id":1}""", runBlocking { orders.fetchOrder("order/1.order.create.json") }.toString(Charsets.UTF_8))
        assertTrue(System.currentTimeMillis() - started >= 1000)

        // A 429 then a 503 outlast the one retry; the retry's 503 and the backend's text make up
        // the message.
        backend.orderFailures += listOf(429 to null, 503 to null)
        try {
            runBlocking { orders.fetchOrder("order/1.order.create.json") }
            fail("a second failure is not retried")
        } catch (e: StorageException) {
            assertEquals("order-ingest GET order/1.order.create.json: HTTP 503 — busy", e.message)
        }
        try {
            // A missing order surfaces as NoSuchKey, with the brand's bucket before the key.
            runBlocking { orders.fetchOrder("order/2.order.create.json") }
            fail("no such order")
        } catch (e: StorageException) {
            assertEquals("NoSuchKey: data.default/order/2.order.create.json", e.message)
        }
    }

    @Test
    fun positionsAndStorageOperationsPostWithTheIdToken() {
        signIn()
        // Owner id and subject are also passed as suppliers, read when a call needs them.
        val gateway = YcStorageClient(Brands.DEFAULT, { repository.getIdToken() }, { repository.getOwnerId() }, { repository.getSubject() })
        runBlocking { gateway.put("yc-bucket", "menu/a.json", "[1]", "application/json") }
        assertEquals("[1]", runBlocking { gateway.load("yc-bucket", "menu/a.json") })

        // The expected envelope wraps the point with kind, domain and order id from TrackKey, and
        // the backend records it under the caller's subject.
        runBlocking { CourierPositionUpload(gateway, """{"lat":1.5,"lon":2.5}""", "c1", "p1", "application/json", TrackKey("d", "o1")).run(this) }
        val (sub, envelope) = backend.positions.single()
        assertEquals(sub(), sub)
        assertEquals("""{"kind":"track","domain":"d","orderId":"o1","point":{"lat":1.5,"lon":2.5}}""", envelope.toString())
        try {
            // A point without lat gets a 422 from the backend; the message carries status, error
            // code and detail.
            runBlocking { CourierPositionUpload(gateway, """{"lon":2.5}""", "c1", "p2", "application/json", PresenceKey).run(this) }
            fail("a point without lat is refused")
        } catch (e: StorageException) {
            assertEquals("courier/position p2: HTTP 422 bad_point no lat", e.message)
        }
    }

    @Test
    fun amplifyStorageFromTheStartKeepsObjectsInTheConfiguredBucket() {
        signIn()
        val uploaded = CompletableFuture<String>()
        // Amplify reports through callbacks, so each future is completed from them and waited on
        // for at most 10 seconds.
        Amplify.Storage.uploadInputStream("notes/a.txt", "hello".byteInputStream(), { uploaded.complete(it.key) }, { uploaded.completeExceptionally(it) })
        assertEquals("notes/a.txt", uploaded.get(10, TimeUnit.SECONDS))
        // The object lands in the bucket configured for Amplify, not in the brand's data bucket.
        assertEquals("hello", s3.objects["lanmevia-support-files/notes/a.txt"]!!.bytes.toString(Charsets.UTF_8))

        // A temporary file is the download target, read back to check the content.
        val file = File.createTempFile("download", ".txt")
        val downloaded = CompletableFuture<File>()
        Amplify.Storage.downloadFile("notes/a.txt", file, { downloaded.complete(it.file) }, { downloaded.completeExceptionally(it) })
        assertEquals("hello", downloaded.get(10, TimeUnit.SECONDS).readText())

        val removed = CompletableFuture<String>()
        Amplify.Storage.remove("notes/a.txt", { removed.complete(it.key) }, { removed.completeExceptionally(it) })
        removed.get(10, TimeUnit.SECONDS)
        assertFalse(s3.objects.containsKey("lanmevia-support-files/notes/a.txt"))
    }
}
