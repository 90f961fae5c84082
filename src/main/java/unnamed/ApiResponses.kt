/*
 * Wraps access to a remote API behind an init handshake and two asynchronous request methods that
 * report back through callbacks carrying a status and a body. init first fetches a key and
 * endpoint through pingServer when either is missing from AppPrefs, then checks the minimum client
 * version, refetching the key once if the server answers 403. get and post answer FAIL at once
 * while init is running, run init first when the client is not yet initialized, and on a 403
 * refresh the key and endpoint and then repeat themselves. Every request runs on a worker thread,
 * so listeners are called off the caller's thread. Successes, and failures when a connection is
 * present, are logged to Analytics with the path and elapsed milliseconds.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

import android.os.Build
import android.os.Bundle
import com.mivelor.zodiac.BuildConfig
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import unnamed.ApiResponses.ErrorCode.DENIED
import unnamed.ApiResponses.ErrorCode.FAIL
import unnamed.ApiResponses.ErrorCode.SUCC

/**
 * Client for the remote API: connection setup, GET and POST requests.
 */
class ApiResponses {
    /**
     * content is the body on SUCC and a message when FAIL comes from a caught exception. It stays
     * empty for DENIED and for the other FAIL cases, such as a call made during init or a failed
     * key refresh.
     */
    data class Response(val status: ErrorCode, val content: String = "")

    /**
     * requestUri only produces SUCC, FAIL and DENIED; CLIENT_TOO_OLD is produced by
     * checkMinVersion.
     */
    enum class ErrorCode {
        SUCC,
        FAIL,
        DENIED,
        NO_INTERNET,
        CLIENT_TOO_OLD
    }

    /**
     * The stored key and endpoint are kept in the form the server sent them and decrypted here at
     * each use, with one shared TextCipher and a key fixed in code.
     */
    private object Crypto {
        private val cipher = TextCipher()
        fun decrypt(encrypted: String): String =
            cipher.decrypt(encrypted, "YOUR_CIPHER_KEY")
    }

    /**
     * True once init has ended with SUCC or CLIENT_TOO_OLD; while it is false, get and post run
     * init before sending.
     */
    var initialized = false
    /**
     * True for the whole span of init; get and post answer FAIL at once while it is set instead of
     * waiting.
     */
    var connecting = false
    /**
     * Sent as the request-from header on every call, signed or not.
     */
    private val requestSource = "zodiac-app"
    /**
     * Each call has 10-second connect, read and write timeouts, and the interceptor makes up to
     * two attempts. A non-2xx reply also counts as a failure and is retried, and the last response
     * is handed back, so callers still see its status code.
     */
    private val httpClient = OkHttpClient().newBuilder().retryOnConnectionFailure(true)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(Interceptor {
            val request = it.request()
            var response: okhttp3.Response? = null
            var retry = 1
            var succ = false
            // Retry the request until it succeeds, at most twice
            while (!succ && retry < 3) {
                try {
                    response = it.proceed(request)
                    succ = response.isSuccessful()
                } catch (e: Exception) {}
                retry++
            }
            return@Interceptor response!!
        })
        .build()
    /**
     * Restarts the handshake from scratch by resetting the counter on settings, clearing
     * initialized and setting connecting. The final status always reaches the listener through
     * sequentialInit.
     */
    fun init(listener: (ErrorCode) -> Unit = {}) {
        settings.setCounter(0)
        initialized = false
        connecting = true

        // This is the one exit of init, so connecting is always cleared here and the status is
        // both passed to the listener and posted as a StatusHolder on the default EventBus. Time
        // is synced only on SUCC.
        val sequentialInit: (ErrorCode) -> Unit = {
            connecting = false
            initialized = (it == ErrorCode.SUCC || it == ErrorCode.CLIENT_TOO_OLD)
            listener(it)
            EventBus.getDefault().post(StatusHolder(it))
            if (it == ErrorCode.SUCC) {
                syncTime()
            }
            if(!initialized) {
                // A failure is only reported when a connection exists, so starting offline is not
                // logged as a remote failure.
                if (AppUtils.hasInternet()) {
                    Analytics.logEvent("error_remote_init_failure")
                }
            }
        }

        val pingThenInit: () -> Unit = {
            checkMinVersion {
                // DENIED here means the stored key was refused. A fresh key and endpoint are
                // fetched, then the version check runs once more and its status ends init. Any
                // other status ends init directly.
                if (it == ErrorCode.DENIED) {
                    pingServer { succeeded ->
                        if (succeeded) {
                            checkMinVersion(sequentialInit)
                        } else {
                            sequentialInit(ErrorCode.FAIL)
                        }
                    }
                } else {
                    sequentialInit(it)
                }
            }
        }

        // The key is needed to sign /min, and get and post need the endpoint, so both are fetched
        // before the version check.
        if (AppPrefs.instance.apiKey == null || AppPrefs.instance.apiEndpoint == null) {
            pingServer { succeeded ->
                if (succeeded) {
                    pingThenInit()
                } else {
                    sequentialInit(ErrorCode.FAIL)
                }
            }
        } else {
            pingThenInit()
        }
    }

    /**
     * Gets a fresh key from the unsigned /ping call and stores it, then uses that key to sign
     * /endpoint and stores the endpoint. The listener gets true only when both calls succeed. A
     * key stored from /ping stays stored even if /endpoint then fails.
     */
    private fun pingServer(listener: (Boolean) -> Unit) {
        requestUri("/ping", false) { resp ->
            if (resp.status == ErrorCode.SUCC) {
                AppPrefs.instance.apiKey = resp.content
                requestUri("/endpoint", true) { resp2 ->
                    if (resp2.status == ErrorCode.SUCC) {
                        AppPrefs.instance.apiEndpoint = resp2.content
                        listener(true)
                    } else {
                        // The failure is only logged when no endpoint is stored yet, so failing to
                        // refresh an existing endpoint is not logged.
                        if (AppPrefs.instance.apiEndpoint == null) {
                            if (AppUtils.hasInternet()) {
                                Analytics.logEvent("error_endpoint_request_failure")
                            }
                        }
                        listener(false)
                    }
                }
            } else {
                // As above, the failure is only logged when no key is stored yet.
                if (AppPrefs.instance.apiKey == null) {
                    if (AppUtils.hasInternet()) {
                        Analytics.logEvent("error_key_request_failure")
                    }
                }
                listener(false)
            }
        }
    }

    /**
     * Turns the server's minimum version into a status. Any status other than SUCC passes straight
     * through, so a 403 reaches init as DENIED.
     */
    private fun checkMinVersion(listener: (ErrorCode) -> Unit) {
        requestUri("/min", true) { resp ->
            when (resp.status) {
                ErrorCode.SUCC -> {
                    // A body without an integer min throws here. Because this callback runs inside
                    // requestUri's try, the throw becomes a second callback with FAIL, which the
                    // else branch then forwards.
                    val requiredVersion = JSONObject(resp.content).getInt("min")
                    // With min 40, versionCode 39 lies in 1 until 40 and gives CLIENT_TOO_OLD,
                    // while 40 gives SUCC. A min of 1 or less makes the range empty, so any
                    // version passes, and a versionCode below 1 also passes.
                    if (ZodiacApp.versionCode !in 1 until requiredVersion) {
                        listener(ErrorCode.SUCC)
                    } else {
                        Analytics.logEvent("system_client_too_old")
                        listener(ErrorCode.CLIENT_TOO_OLD)
                    }
                }
                else -> listener(resp.status)
            }
        }
    }

    /**
     * Replaces serverTime with the server's time field. On any failure the previous value stays,
     * which starts out as the local clock.
     */
    private fun syncTime() {
        requestUri("/timestamp", true) { resp ->
            if (resp.status == ErrorCode.SUCC) {
                try {
                    serverTime = JSONObject(resp.content).getLong("time")
                } catch (e: Exception) {
                    Analytics.logException(e)
                }
            }
        }
    }

    /**
     * These parameters are sent with every requestUri and get call; post does not add them. Values
     * are joined into the query without URL encoding. Profile fields are added only after a zodiac
     * has been chosen.
     */
    private fun buildCommonParams(): Map<String, String> {
        val params = mutableMapOf(
            "platform" to "android",
            "app" to ZodiacApp.instance.packageName,
            "version" to "" + ZodiacApp.versionCode,
            "android" to "" + Build.VERSION.SDK_INT,
            "timezone" to "" + AppUtils.getTimeZoneOffsetHours()
        )
        if (AppPrefs.instance.isZodiacChosen) {
            with(params) {
                put("zodiac", "${UserPrefs.zodiac.name}")
                put("gender", "${ImageLoader.getGender(ImageLoader.VisibilityMode.PRIVATE).name}")
                put("age", "${ImageLoader.getAge()}")
            }
        }
        return params
    }

    /**
     * Low-level call against ServerConfig's apiUrl rather than the stored endpoint, used by the
     * handshake steps. The listener runs on the worker thread. A 200 maps to SUCC with the body, a
     * 403 to DENIED, and any other code or exception to FAIL with a localized message.
     */
    private fun requestUri(uri: String, signed: Boolean, listener: (Response) -> Unit) {
        Executors.newCachedThreadPool().execute {
            val startTime = System.currentTimeMillis()
            try {
                // Append fixed parameters
                var url = "${ServerConfig.instance.apiUrl}$uri?"
                // Each pair is appended with a trailing &, as in
                // /min?platform=android&...&timezone=2&. The whole URL, values included, is then
                // lowercased.
                buildCommonParams().forEach { (k, v) -> url += "$k=$v&" }
                val req = Request.Builder()
                        .url(url.toLowerCase(Locale.ROOT))
                        .header("request-from", requestSource)
                    .also {
                        if (signed) {
                            // Signed calls need AppPrefs.instance.apiKey already set. The stored value is
                            // kept encrypted and decrypted for each request. /ping is sent
                            // unsigned because it is what supplies the key.
                            it.header("api-key", Crypto.decrypt(AppPrefs.instance.apiKey!!))
                        }
                    }.build()
                val res = httpClient.newCall(req).execute()
                if (res.code() == 200) {
                    val resStr = res.body()!!.string()
                    listener(
                        Response(
                            SUCC,
                            resStr
                        )
                    )
                    // Analytics is logged after the listener returns, so the logged time includes
                    // the listener's own work.
                    val bundle = Bundle().apply {
                        putString("uri", uri.toLowerCase(Locale.ROOT))
                        putLong("time", System.currentTimeMillis() - startTime)
                    }
                    Analytics.logEvent("system_http_request_succ", bundle)
                } else if (res.code() == 403) {
                    listener(Response(DENIED))
                } else {
                    throw Exception("HTTP Error ${res.code()} - $uri")
                }
            } catch (e: Exception) {
                // The message comes from a string resource rather than the exception, unlike in
                // get and post.
                val errMsg = ZodiacApp.instance.getString(R.string.toast_error_http_general)
                listener(Response(FAIL, errMsg))
                if (AppUtils.hasInternet()) {
                    val bundle = Bundle().apply {
                        putString("uri", uri.toLowerCase(Locale.ROOT))
                        putLong("time", System.currentTimeMillis() - startTime)
                    }
                    Analytics.logEvent("system_http_request_fail", bundle)
                }
            }
        }
    }

    /**
     * Sends a signed GET to the decrypted stored endpoint, with the caller's params first and the
     * common params after them. If init has to run first, the GET proceeds only on SUCC, so
     * CLIENT_TOO_OLD gives this call FAIL but marks the client initialized for later calls.
     */
    @JvmOverloads
    fun get(uri: String, params: Map<String, Any?> = emptyMap(), listener: (Response) -> Unit = {}) {
        if (connecting) {
            listener(Response(FAIL))
            return
        }

        val connectedGet = {
            Executors.newCachedThreadPool().execute {
                val startTime = System.currentTimeMillis()
                try {
                    // Append request parameters
                    var url = "${Crypto.decrypt(AppPrefs.instance.apiEndpoint!!)}$uri?"
                    // Values go through string templates, so a null value is sent as the text
                    // null. Keys and values are not encoded and are lowercased along with the URL.
                    params.forEach { (k,v) -> url += "$k=$v&" }
                    buildCommonParams().forEach { (k,v) -> url += "$k=$v&" }
                    // Send request
                    val req = Request.Builder()
                            .url(url.toLowerCase(Locale.ROOT))
                            .header("request-from", requestSource)
                            .header("api-key", Crypto.decrypt(AppPrefs.instance.apiKey!!))
                            .header("app-debug", "${BuildConfig.DEBUG}")
                        .build()
                    val res = httpClient.newCall(req).execute()
                    if (res.code() == 200) {
                        val resStr = res.body()!!.string()
                        listener(
                            Response(
                                SUCC,
                                resStr
                            )
                        )
                        val bundle = Bundle().apply {
                            putString("uri", uri.toLowerCase(Locale.ROOT))
                            putLong("time", System.currentTimeMillis() - startTime)
                        }
                        Analytics.logEvent("system_http_request_succ", bundle)
                    } else if (res.code() == 403) {
                        // The repeat goes through get again, so it re-checks connecting and
                        // initialized with the new key and endpoint.
                        pingServer { succeeded ->
                            if (succeeded) {
                                get(uri, params, listener)
                            } else {
                                listener(Response(ErrorCode.FAIL))
                            }
                        }
                    } else {
                        throw Exception("HTTP Error ${res.code()} - $uri")
                    }
                } catch (e: Exception) {
                    // Unlike requestUri, content here carries the exception text.
                    listener(
                        Response(
                            FAIL,
                            e.toString()
                        )
                    )
                    if (AppUtils.hasInternet()) {
                        val bundle = Bundle().apply {
                            putString("uri", uri.toLowerCase(Locale.ROOT))
                            putLong("time", System.currentTimeMillis() - startTime)
                        }
                        Analytics.logEvent("system_http_request_fail", bundle)
                    }
                }
            }
        }

        if (!initialized) {
            init {
                when (it) {
                    ErrorCode.SUCC -> connectedGet()
                    else -> listener(Response(FAIL))
                }
            }
        } else {
            connectedGet()
        }
    }

    /**
     * Follows the same flow as get, but params go in a form-encoded body and the URL is only the
     * endpoint plus uri, so the common params are not sent. A call made while init is running is
     * also logged as an exception.
     */
    @JvmOverloads
    fun post(uri: String, params: Map<String, Any?> = emptyMap(), listener: (Response) -> Unit = {}) {
        if (connecting) {
            Analytics.logException(IllegalStateException("posting data while still connecting remote"))
            listener(Response(FAIL))
            return
        }
        val connectedPost = {
            Executors.newCachedThreadPool().execute {
                val startTime = System.currentTimeMillis()
                try {
                    // Append request parameters
                    val formBuilder = FormBody.Builder()
                    // Each value is turned into text with a template, so null is sent as null.
                    params.forEach { (k, v) -> formBuilder.add(k, "$v") }
                    // Send request
                    val req = Request.Builder()
                            .url("${Crypto.decrypt(AppPrefs.instance.apiEndpoint!!)}$uri"
                                .toLowerCase(Locale.ROOT))
                            .header("request-from", requestSource)
                            .header("api-key", Crypto.decrypt(AppPrefs.instance.apiKey!!))
                            .header("app-debug", "${BuildConfig.DEBUG}")
                            .post(formBuilder.build())
                        .build()
                    val res = httpClient.newCall(req).execute()
                    if (res.code() == 200) {
                        val resStr = res.body()!!.string()
                        listener(
                            Response(
                                SUCC,
                                resStr
                            )
                        )
                        val bundle = Bundle().apply {
                            putString("uri", uri.toLowerCase(Locale.ROOT))
                            putLong("time", System.currentTimeMillis() - startTime)
                        }
                        Analytics.logEvent("system_http_request_succ", bundle)
                    } else if (res.code() == 403) {
                        // The retry re-enters post, which re-checks connecting and initialized
                        // before sending.
                        pingServer { succeeded ->
                            if (succeeded) {
                                post(uri, params, listener)
                            } else {
                                listener(Response(ErrorCode.FAIL))
                            }
                        }
                    } else {
                        throw Exception("HTTP Error ${res.code()} - $uri")
                    }
                } catch (e: Exception) {
                    listener(
                        Response(
                            FAIL,
                            e.toString()
                        )
                    )
                    if (AppUtils.hasInternet()) {
                        val bundle = Bundle().apply {
                            putString("uri", uri.toLowerCase(Locale.ROOT))
                            putLong("time", System.currentTimeMillis() - startTime)
                        }
                        Analytics.logEvent("system_http_request_fail", bundle)
                    }
                }
            }
        }
        if (!initialized) {
            init {
                when (it) {
                    ErrorCode.SUCC -> connectedPost()
                    else -> listener(Response(FAIL))
                }
            }
        } else {
            connectedPost()
        }
    }
    
    // Server date-time
    var serverTime = System.currentTimeMillis()

    // Submodules
    val analytics = HoroscopeRepository()
    /**
     * init resets this object's counter to 0 each time it starts.
     */
    val settings = PostSession()
    val storage = CommentManager()
    val sessions = CompatibilityHolder()
    val network = WishRepository()
    val preferences = PollRepository()
    val events = MessageRepository()
    val timers = FeedbackRepository()
    val clientInfo = ImageLoader.UserDataUploader()
}
