/*
 * A single Android ViewModel that holds the CRM screen's state in MutableStateFlows, exposes them
 * read-only, and routes user actions to repositories and API clients. Mutations call the backend
 * first, then patch contactsState or dealsState in place, and the deal mutations rerun
 * LoadDealsTask. Failures are logged with Timber and often shown as a localized message through
 * getLocaleConfig and setError; they come back as null, false or error text rather than thrown.
 * Each sign-in path that succeeds sets loadState to SignedIn and calls startSession, which sets up
 * the outbox once per viewModelScope and then reloads clients and deals.
 */
package app.crm.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthFlowController
import app.auth.AuthRepository
import app.auth.AuthSignInResult
import app.auth.LoginError
import app.auth.LoginResult
import app.auth.LoginSuccess
import app.auth.LoginUrlParser
import app.auth.PasskeyResult
import app.auth.SignInChallenge
import app.auth.SignInFailure
import app.auth.SignInRepository
import app.auth.SignInSuccess
import app.auth2.TaggedMode
import app.client.ClientApi
import app.common.LimitedCache
import app.credentials.CredentialPrompt
import app.crm.AdminCodeRecord
import app.crm.ClientPhoto
import app.crm.CrmClient
import app.crm.CrmDeal
import app.crm.CrmProfile
import app.crm.CrmInteraction
import app.crm.DealRepository
import app.crm.FlyerApiClient
import app.crm.MenuRepository
import app.crm.NetworkAvailabilityCallback
import app.crm.OfflineCacheRepository
import app.crm.OutboxLoadTask
import app.crm.PipelineConfig
import app.crm.RpcOutboxItem
import app.crm.fetchDeals
import app.crm.fetchFile
import app.crm.pollLoop
import app.crm.saveFile
import app.crm.syncCoroutine
import app.input.ExportServices
import app.model.ClientLink
import app.passkey.PasskeyException
import app.passkey.PasskeyManager
import app.session.SessionSaver
import app.sync.PollSource
import app.i18n.Strings
import app.i18n.UiStrings
import java.io.File
import java.text.DateFormat
import java.time.Instant
import java.util.Date
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import timber.log.Timber

/**
 * Extending AndroidViewModel gives getApplication for SharedPreferences and the app context
 * without holding an Activity; coroutines started on viewModelScope are cancelled when the model
 * is cleared.
 */
class CrmViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Starts as the device language code at creation; getLocaleConfig reads it on every call, and
     * sync(lang) overwrites it.
     */
    val language = MutableStateFlow(Locale.getDefault().language)
    val languageFlow = language.asStateFlow()

    val authRepository = AuthRepository(app)
    val signInRepository = SignInRepository(authRepository, app)
    val state = AuthFlowController()

    val passkeyManager = PasskeyManager(
        authRepository,
        app,
    )

    /**
     * The ClientApi and its PollSource outbox share one TaggedMode client built on authRepository.
     * The outbox decodes RpcOutboxItem lists with a Json that ignores unknown keys, guards its
     * work with its own Mutex, and publishes one pending-count flow, which syncFlow re-exposes.
     */
    val owner: ClientApi = ClientApi().apply {
        val client = TaggedMode(authRepository)
        owner = client
        route = ClientApi.crmBaseUrl
        cache = OfflineCacheRepository(app)
        pending = PollSource().apply {
            this.client = client
            context = app.applicationContext
            json = Json { ignoreUnknownKeys = true }
            serializer = ListSerializer(RpcOutboxItem.serializer())
            mutex = Mutex()
            val count = MutableStateFlow(0)
            pendingCount = count
            pendingCountFlow = count.asStateFlow()
        }
    }
    val dataSource = DealRepository(authRepository, app)

    /**
     * All four FlyerApiClient instances share authRepository and differ only in the integer passed
     * as their second argument.
     */
    val clientsSource = FlyerApiClient(authRepository, 0)
    val contactsSource = FlyerApiClient(authRepository, 1)
    val notesSource = FlyerApiClient(authRepository, 2)
    val recentCache = LimitedCache(25)
    val fourthStore = FlyerApiClient(authRepository, 3)

    val fileCache = MenuRepository(app.cacheDir, authRepository)

    /**
     * resourceStore and pageSize are two separate ExportServices built over the same app and
     * fileCache.
     */
    val resourceStore = ExportServices(app, fileCache)
    val pageSize = ExportServices(app, fileCache)

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------
    val loadState   = MutableStateFlow(LoadStateValue.Loading)
    /**
     * Holds the last localized error; setError only writes it and nothing in this class clears it.
     */
    val errorState  = MutableStateFlow<String?>(null)
    val contactsState   = MutableStateFlow<List<CrmClient>>(emptyList())
    val busyState   = MutableStateFlow(false)
    val userState   = MutableStateFlow<String?>(null)
    val dealsState  = MutableStateFlow<List<CrmDeal>>(emptyList())
    val savingState = MutableStateFlow(false)
    val selectedState   = MutableStateFlow<String?>(null)
    val pendingState    = MutableStateFlow<String?>(null)
    /** The admin API keys' last changes by field, as fourthStore.fetchSecrets gives them (ViewModelAction kind 5). */
    val settingsState   = MutableStateFlow<Map<String, String>>(emptyMap())

    val loadStateFlow = loadState.asStateFlow()
    val errorFlow     = errorState.asStateFlow()
    val contactsFlow     = contactsState.asStateFlow()
    val busyFlow      = busyState.asStateFlow()
    val userFlow      = userState.asStateFlow()
    val dealsFlow     = dealsState.asStateFlow()
    val savingFlow    = savingState.asStateFlow()
    val selectedFlow  = selectedState.asStateFlow()
    val pendingFlow   = pendingState.asStateFlow()

    val syncFlow    = owner.pending.pendingCountFlow

    init {
        // SignInCheckTask gets the launched coroutine's scope and this model, and it starts as
        // soon as the model is constructed.
        viewModelScope.launch { SignInCheckTask(this, this@CrmViewModel).run() }
    }

    fun setError(msg: String) {
        errorState.value = msg
    }

    /**
     * The cache takes fileName before bytes, so the arguments are reordered here; any Throwable is
     * logged and gives null.
     */
    suspend fun saveFile(name: String, bytes: ByteArray, fileName: String): Pair<String, String>? = try {
        fileCache.saveFile(name, fileName, bytes)
    } catch (e: Throwable) {
        Timber.e(e)
        null
    }

    /**
     * Shared by addInteraction; a failed save is logged and gives null without setting errorState.
     */
    suspend fun register(request: CrmInteraction): CrmInteraction? = try {
        owner.saveInteraction(request)
    } catch (e: Throwable) {
        Timber.e(e)
        null
    }

    // ------------------------------------------------------------------
    // Mutations
    // ------------------------------------------------------------------
    suspend fun updateDeal(id: String, stage: String, pr: String?): CrmDeal? {
        // Show the new stage at once; the previous list comes back if the request fails.
        val previous = dealsState.value
        // Optimistic update. With deals [a: lead, b: won], updateDeal("a", "won", …) shows a as
        // won at once; if the request throws, the whole snapshot taken before the change is put
        // back.
        dealsState.value = previous.map { if (it.id == id) it.copy(stage = stage) else it }
        return try {
            val updated = dataSource.updateDealStage(id, stage, pr)
            // The server's copy replaces the entry with the same id, then LoadDealsTask runs in
            // this call rather than through refresh's launch.
            dealsState.value = dealsState.value.map { if (it.id == updated.id) updated else it }
            LoadDealsTask(viewModelScope, this).run()
            updated
        } catch (e: Throwable) {
            dealsState.value = previous
            Timber.e(e)
            setError(getLocaleConfig().deals.updateFailed)
            null
        }
    }

    /**
     * The local list is changed only after updateStatus returns, so a failure leaves contactsState
     * as it was; updatedAt is the caller's value, not a server time.
     */
    suspend fun updateContact(id: String, status: String, updatedAt: String): Boolean = try {
        owner.updateStatus(id, null, status, null)
        contactsState.value = contactsState.value.map { if (it.id == id) it.copy(status = status, updatedAt = updatedAt) else it }
        true
    } catch (e: Throwable) {
        Timber.e(e)
        setError(getLocaleConfig().pipeline.errorChangeStatus)
        false
    }

    /**
     * Any failure gives null and, unlike most methods here, is not logged.
     */
    suspend fun fetchFile(name: String): File? = try { fileCache.fetchFile(name) } catch (_: Throwable) { null }

    suspend fun addContact(client: CrmClient): CrmClient? = try {
        val created = owner.createClient(client)
        // refresh only launches the reloads, so created is returned before the new client shows up
        // in contactsState.
        refresh()
        created
    } catch (e: Throwable) {
        Timber.e(e)
        setError(getLocaleConfig().newClient.errorSave)
        null
    }

    suspend fun addDeal(item: CrmDeal): CrmDeal? = try {
        val created = dataSource.createDeal(item)
        // The created deal goes to the front of the list before the reload replaces it with server
        // order.
        dealsState.value = listOf(created) + dealsState.value
        LoadDealsTask(viewModelScope, this).run()
        created
    } catch (e: Throwable) {
        Timber.e(e)
        setError(getLocaleConfig().deals.saveFailed)
        null
    }

    suspend fun deleteClient(clientID: String): Boolean = try {
        // The id is escaped with ClientApi.urlEncode and the DELETE goes through the inner client;
        // every entry with that id leaves the local list only after the request returns.
        val url = owner.route + "/clients/" + ClientApi.urlEncode(clientID)
        owner.owner.request("DELETE", url)
        contactsState.value = contactsState.value.filter { it.id != clientID }
        true
    } catch (e: Throwable) {
        Timber.e(e)
        setError(getLocaleConfig().clients.errorDelete)
        false
    }

    suspend fun deleteDeal(dealID: String): Boolean = try {
        // URLEncoder does form encoding, so a space becomes '+' and '/' becomes %2F: "a b/c" gives
        // "a+b%2Fc".
        val encoded = URLEncoder.encode(dealID, "UTF-8")
        val url = dataSource.baseUrl + "/deals/" + encoded
        dataSource.client.request("DELETE", url)
        dealsState.value = dealsState.value.filter { it.id != dealID }
        LoadDealsTask(viewModelScope, this).run()
        true
    } catch (e: Throwable) {
        Timber.e(e)
        setError(getLocaleConfig().deals.deleteFailed)
        false
    }

    /**
     * Errors and absence both give null, with no log.
     */
    suspend fun fetchContact(id: String): CrmClient? = try { owner.fetchClient(id) } catch (_: Throwable) { null }

    /** A client's interactions, newest first; empty when they can't be loaded. */
    suspend fun loadInteractions(clientId: String): List<CrmInteraction> = try { owner.listInteractions(clientId) } catch (e: Throwable) {
        Timber.e(e)
        emptyList()
    }

    /** Logs an interaction of [type] with [note] (blank: none) for the client [clientId]. */
    suspend fun addInteraction(clientId: String?, type: String, note: String): CrmInteraction? =
        register(CrmInteraction(clientId = clientId.orEmpty(), type = type, summary = note.ifBlank { null }, occurredAt = Instant.now().toString()))

    /** The name of the account holding [code], or null when the CRM knows no such code. */
    suspend fun findClientName(code: String): String? = try {
        // GET /codes/{code}; the safe calls give null for an empty body, a non-object body, a
        // missing "name", or a JSON null name.
        owner.owner.request("GET", owner.route + "/codes/" + ClientApi.urlEncode(code))?.jsonObject?.get("name")?.jsonPrimitive?.contentOrNull
    } catch (e: Throwable) {
        Timber.e(e)
        null
    }

    /**
     * Links the account holding [code] to the client [clientId] ([clientName]): the code and its
     * holder are written onto the client. False when the code is unknown or the save fails.
     */
    suspend fun linkClient(clientId: String?, clientName: String, code: String): Boolean = try {
        // The two !! turn a missing client or an unknown code into an exception, which the catch
        // turns into false, so nothing is written.
        val client = owner.fetchClient(clientId.orEmpty())!!
        val holder = findClientName(code)!!
        // username is the holder's name from the lookup, and assignedBy is the signed-in account's
        // e-mail.
        val record = AdminCodeRecord(code, assignedBy = authRepository.getEmail(), assignedAt = Instant.now().toString(), username = holder)
        // The new record is appended to the client's existing codes (none when null) without
        // checking for duplicates; with two codes stored, three are sent.
        val codes = owner.owner.json.encodeToJsonElement(ListSerializer(AdminCodeRecord.serializer()), client.adminCodes.orEmpty() + record)
        // One update writes both the latest code as adminCode and the full adminCodes array.
        owner.updateClient(client.id, JsonObject(mapOf("adminCode" to JsonPrimitive(code), "adminCodes" to codes)))
        true
    } catch (e: Throwable) {
        Timber.e(e)
        false
    }

    /** The accounts linked to the client [clientId] by their codes. */
    suspend fun clientLinks(clientId: String?): List<ClientLink> =
        fetchContact(clientId.orEmpty())?.adminCodes.orEmpty().map { ClientLink(it.username ?: it.code) }

    fun getLocaleConfig(): Strings {
        val raw = language.value
        // Only the language part counts, in lowercase: "ru-RU" gives "ru", "KA_GE" gives "ka", and
        // any other value such as "pt" falls back to English.
        val lang = raw.lowercase(Locale.ROOT).substringBefore('-').substringBefore('_')
        return when (lang) {
            "ru" -> UiStrings.russianStrings
            "ka" -> UiStrings.georgianStrings
            else -> UiStrings.englishStrings
        }
    }

    fun refresh() {
        // Two independent coroutines, so clients and deals load concurrently and either may finish
        // first; refresh returns at once.
        viewModelScope.launch { LoadClientsTask(this, this@CrmViewModel).run() }
        viewModelScope.launch { LoadDealsTask(this, this@CrmViewModel).run() }
    }

    fun sync() {
        // Reloads deals only; clients are left as they are.
        viewModelScope.launch { LoadDealsTask(this, this@CrmViewModel).run() }
    }

    /**
     * The settings body's sync: switches to [lang], reloads clients and deals, and returns the
     * time it finished, or null when the client list failed to load.
     */
    suspend fun sync(lang: String): String? {
        // The language changes first, so any error text set by the loads below is already in the
        // new language; the two loads run one after the other.
        language.value = lang
        LoadClientsTask(viewModelScope, this).run()
        LoadDealsTask(viewModelScope, this).run()
        // A non-null userState after the loads gives null; otherwise the current time in the
        // default locale's short time style.
        return if (userState.value == null) DateFormat.getTimeInstance(DateFormat.SHORT).format(Date()) else null
    }

    /** Moves a client to a pipeline stage; null when it moved, else the localized error. */
    suspend fun moveClientToStage(client: CrmClient, stage: String): String? =
        if (updateContact(client.id, stage, Instant.now().toString())) null else getLocaleConfig().pipeline.errorChangeStatus

    /** The client form's save: the company is the client's name, the person its contact. */
    suspend fun saveClient(name: String, phone: String, email: String, company: String, address: String, source: String, notes: String): CrmClient? =
        addContact(CrmClient(name = company.ifBlank { name }, contactName = name, phone = phone, email = email,
            address = address, tags = listOf(source).filter { it.isNotBlank() }, notes = notes))

    /** Shares the client form's non-blank fields as plain text. */
    fun shareClient(context: Context, vararg fields: String) = shareText(context, fields.filter { it.isNotBlank() }.joinToString("\n"))

    /** The settings body's profile, kept on the device. */
    fun saveProfile(company: String, manager: String, phone: String, email: String) {
        // apply() writes asynchronously; loadProfile reads the same file and keys in the same
        // order.
        getApplication<Application>().getSharedPreferences("profile", Context.MODE_PRIVATE).edit()
            .putString("company", company).putString("manager", manager).putString("phone", phone).putString("email", email).apply()
    }

    /** The profile saveProfile kept: company, manager, phone and e-mail, blank where none. */
    fun loadProfile(): List<String> = getApplication<Application>().getSharedPreferences("profile", Context.MODE_PRIVATE)
        .let { p -> listOf("company", "manager", "phone", "email").map { p.getString(it, null).orEmpty() } }

    /** Shares the profile and the last sync as JSON. */
    fun exportProfile(context: Context, lastSync: String?, lang: String, company: String, manager: String, phone: String, email: String) =
        shareText(context, org.json.JSONObject().put("lastSync", lastSync).put("language", lang).put("company", company)
            .put("manager", manager).put("phone", phone).put("email", email).toString())

    private fun shareText(context: Context, text: String) {
        // Plain-text ACTION_SEND shown through a chooser with no title.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the
        // application context, where startActivity would otherwise throw.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Calls the imported top-level fetchDeals, which takes dataSource, then filters every deal by
     * clientId on the device; any failure gives an empty list.
     */
    suspend fun fetchDeals(clientID: String): List<CrmDeal> = try { fetchDeals(dataSource).filter { it.clientId == clientID } } catch (_: Throwable) { emptyList() }

    /** The deal board's columns, in pipeline order. */
    val stages = MutableStateFlow(PipelineConfig.ALL_STAGES).asStateFlow()

    /** The status dialog's change: the deal's stage, with the note as the reason (sent when not blank). */
    suspend fun updateStatusNote(deal: CrmDeal, note: String): CrmDeal? = updateDeal(deal.id, deal.stage, note)

    /** Moves the deal's client to the status [code] that the deal's close asked for; no client, no change. */
    suspend fun sendClientCode(client: CrmClient?, code: String): String? = client?.let { moveClientToStage(it, code) }

    /**
     * Failures give null with no log.
     */
    suspend fun fetchProfile(): CrmProfile? = try { owner.getProfile() } catch (_: Throwable) { null }

    fun startSession() {
        // A new CollectStateTask is launched on every call, outside the once-only guard below.
        viewModelScope.launch { CollectStateTask(this, this@CrmViewModel).run() }
        val queue = owner.pending
        // Reassigned on every call, so each outbox sync reloads clients and deals.
        queue.onSynced = { refresh() }
        val scope = viewModelScope
        // The outbox is started only once per scope.
        if (queue.scope == null) {
            // Set before anything is launched, so a later call sees a non-null scope and skips
            // this block.
            queue.scope = scope
            scope.launch { OutboxLoadTask(queue).run() }
            scope.launch { syncCoroutine(queue) }
            try {
                // The callback is unregistered when viewModelScope's Job completes. Any exception
                // here, such as a SecurityException from the system service, is only logged as a
                // warning, so polling still starts.
                val manager = queue.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (manager != null) {
                    val callback = NetworkAvailabilityCallback(scope, queue)
                    manager.registerDefaultNetworkCallback(callback)
                    scope.coroutineContext[Job]?.invokeOnCompletion { manager.unregisterNetworkCallback(callback) }
                }
            } catch (e: Throwable) {
                Timber.w(e)
            }
            // pollLoop is an extension on the scope and is called directly, not inside launch.
            scope.pollLoop(queue)
        }
        // Runs on every call, including repeat calls that skip the outbox setup.
        refresh()
    }

    suspend fun uploadAttachments(messageId: String, files: ArrayList<ClientPhoto>): Boolean = try {
        // Failures are logged and give false with no error message set.
        owner.uploadPhotos(messageId, files)
        true
    } catch (e: Throwable) {
        Timber.e(e)
        false
    }

    suspend fun saveContact(c: CrmClient): CrmClient? = try {
        // The local entry is replaced by the server's copy, matched by the returned id.
        val saved = owner.updateClientFields(c)
        contactsState.value = contactsState.value.map { if (it.id == saved.id) saved else it }
        saved
    } catch (e: Throwable) {
        Timber.e(e)
        setError(getLocaleConfig().clientEdit.saveFailed)
        null
    }

    suspend fun saveDeal(d: CrmDeal): CrmDeal? = try {
        // Same pattern as saveContact, followed by a full deal reload.
        val saved = dataSource.updateDeal(d)
        dealsState.value = dealsState.value.map { if (it.id == saved.id) saved else it }
        LoadDealsTask(viewModelScope, this).run()
        saved
    } catch (e: Throwable) {
        Timber.e(e)
        setError(getLocaleConfig().deals.saveFailed)
        null
    }

    /**
     * Passes items to owner.shareProfile; a failure is logged and gives null.
     */
    suspend fun updateProfile(items: List<String>): CrmProfile? = try {
        owner.shareProfile(items)
    } catch (e: Throwable) {
        Timber.e(e)
        null
    }

    suspend fun signIn(login: String, password: String): String? = try {
        // The login is trimmed but the password is sent exactly as typed.
        when (val result = signInRepository.signIn(login.trim(), password)) {
            is SignInSuccess -> {
                loadState.value = LoadStateValue.SignedIn
                startSession()
                null
            }
            is SignInChallenge -> {
                // A challenge also returns null, so the caller tells it apart from success through
                // state.challenge, which verifyTotp later answers.
                state.challenge.value = result.challenge
                null
            }
            is SignInFailure -> {
                // The error code and cause go only to the log; the user sees the generic common
                // error.
                Timber.e(result.cause, "%s", result.error.code)
                getLocaleConfig().common.error
            }
        }
    } catch (e: Throwable) {
        Timber.e(e)
        getLocaleConfig().common.error
    }

    /** Answers the pending challenge with [code]; success signs in as [signIn] does. */
    suspend fun verifyTotp(code: String): AuthSignInResult = state.resolveAuthError(signInRepository, code) {
        // This block is what resolveAuthError receives to run on success.
        loadState.value = LoadStateValue.SignedIn
        startSession()
    }

    suspend fun authenticate(activity: Activity): String? {
        // Only a Credential gets past the when: cancel gives null (no message), Unavailable gives
        // the localized text, and Failure gives its own message.
        val credential = when (val result = CredentialPrompt(17).authenticate(activity, "admin", true)) {
            is PasskeyResult.Credential -> result
            PasskeyResult.Cancelled -> return null
            PasskeyResult.Unavailable -> return getLocaleConfig().passkeyUnavailable
            is PasskeyResult.Failure -> return result.message
        }
        return try {
            // The token and id are saved before SignedIn is set; if saving throws, nothing changes
            // and the exception's message, or the generic error, is returned.
            SessionSaver(authRepository).save(credential.token, credential.id)
            loadState.value = LoadStateValue.SignedIn
            startSession()
            null
        } catch (e: Throwable) {
            Timber.e(e)
            e.message ?: getLocaleConfig().common.error
        }
    }

    /** Passkey sign-in; null when signed in or cancelled, else the error text to show. */
    suspend fun signInWithPasskey(activity: Activity): String? = try {
        // The discovery result is not used; reaching the next line is what counts as success.
        signInRepository.discoverPasskey(activity)
        loadState.value = LoadStateValue.SignedIn
        startSession()
        null
    } catch (e: PasskeyException) {
        Timber.e(e)
        // The "passkey_cancelled" code counts as a user cancel and gives null; any other passkey
        // error shows the generic text.
        if (e.code == "passkey_cancelled") null else getLocaleConfig().common.error
    } catch (e: Throwable) {
        Timber.e(e)
        getLocaleConfig().common.error
    }

    suspend fun loginWithEmail(email: String, otp: String): LoginResult {
        val result = try {
            // The input is parsed into a code and host for login. A parse or login exception
            // becomes a LoginError with generic text; other results are returned unchanged, and
            // only LoginSuccess starts the session.
            val parsed = LoginUrlParser.parse(email)
            signInRepository.login(parsed.code, otp, parsed.host)
        } catch (e: Throwable) {
            Timber.e(e)
            return LoginError(getLocaleConfig().common.error)
        }
        if (result is LoginSuccess) {
            loadState.value = LoadStateValue.SignedIn
            startSession()
        }
        return result
    }
}
