/*
 * Sends form-encoded HTTP requests through one Ktor client on an OkHttp engine, which every
 * instance shares, and reports each outcome to a NewServerRequestDelegate or to a plain callback.
 * createClient adds an interceptor that forces a JSON Accept header, rejects non-JSON or oversized
 * responses and wraps each body in a byte-counting source, and it uses a cookie jar kept in
 * AppConfig. sendRequest launches a coroutine that posts the parameters, resends 3xx answers to
 * their Location, reads the body under a cap, then maps the JSON status and result fields to
 * didSvrReqSuccess or to didSvrReqFailWithError with a numeric code. requestData, postForm and
 * getJsonArray are callback-based variants, and getJsonArray uses a separate plain OkHttpClient.
 * The send overloads and the delegate and tag accessors only forward. Each call overwrites
 * currentTag and context, and responses go to whichever delegate is set when they arrive.
 */
package com.torsavio.hse28_2.basic.model

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import api.ApiVersion
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import hk.com.squarefoot.app.R
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.UserAgent
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.utils.io.readAvailable
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CookieJar
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPreferences

/**
 * Instances hold only the delegate, the last tag and the context. The HTTP client lives in the
 * companion, so creating an instance builds a client only when none exists yet or the cookie jar
 * is unset.
 */
@SuppressLint("SuspiciousIndentation")
class RequestSender {
    companion object {
        /**
         * Process-wide client shared by all instances. It is assigned only in init and
         * resetClient, and every request path reads it through client with !!.
         */
        private var httpClient: HttpClient? = null
        val client: HttpClient?
            get() = httpClient
    }

    val logTag = "NewServerRequest"
    /**
     * Receives every outcome of sendRequest. Calls come from the request coroutine on the
     * dispatcher passed to sendRequest, Dispatchers.IO by default, and not from the main thread.
     */
    var delegate: NewServerRequestDelegate? = null
    /**
     * Tag of the most recent sendRequest call. Each response reports the tag captured by its own
     * call, so when requests overlap, this field and the tag given to the delegate can differ.
     */
    var currentTag: String? = null
    /**
     * Set by each sendRequest call. getCookieJar needs it to be non-null to create the persistent
     * jar the first time.
     */
    private var context: Context? = null

    private val gson: Gson by lazy {
        GsonBuilder()
            .serializeNulls()
            .create()
    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. The interceptor checks it against both the declared
     * Content-Length and the bytes actually read.
     */
    private val maxResponseBytes: Long = 10L * 1024L * 1024L // 10MB limit


    /**
     * Keeps the original length and media type but hands out the counting source, so reads through
     * this body fail once they pass the limit. Closing it closes the original body.
     */
    private class SizeLimitedResponseBody(
        private val original: ResponseBody,
        private val limited: SizeLimitedSource
    ) : ResponseBody() {
        override fun contentLength(): Long = original.contentLength()
        override fun contentType(): MediaType? = original.contentType()
        /**
         * buffer() wraps the counting source in a new okio buffer on each call.
         */
        override fun source(): BufferedSource = limited.buffer()

        override fun close() {
            original.close()
        }
    }

    /**
     * Interceptor that only accepts JSON responses and caps their size.
     */
    private val interceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        // header() replaces any Accept header the caller set, so every request through this client
        // asks for JSON only.
        val requestWithAcceptHeader = originalRequest.newBuilder()
            .header("Accept", "application/json")
            .build()

        // Added with addInterceptor, this runs as an application interceptor, so the response seen
        // here is the final one after OkHttp has followed any redirects.
        val response = chain.proceed(requestWithAcceptHeader)

        // Validate Content-Type
        val contentType = response.header("Content-Type")?.lowercase() ?: ""
        // Lowercasing makes the match case-insensitive. "Application/JSON; charset=UTF-8" and
        // "application/problem+json" pass, while "text/html" or a missing header, which becomes an
        // empty string, fail.
        val isJsonContentType = contentType.startsWith("application/json") || contentType.contains("+json")

        if (!isJsonContentType) {
            // The caller never receives this response, so it is closed here to release its
            // resources before throwing.
            response.close()
            // The IOException ends the call and surfaces to whoever made the request as a failure
            // instead of a response.
            throw IOException("Invalid content type: $contentType")
        }

        // Validate Content-Length (if present)
        val contentLength = response.header("Content-Length")?.toLongOrNull()
        // Example: a Content-Length of 20000000 exceeds 10485760 and is rejected before any body
        // bytes are read. An absent or non-numeric header gives null and skips this check.
        if (contentLength != null && contentLength > maxResponseBytes) {
            response.close()
            throw IOException("Response too large: $contentLength bytes (limit=$maxResponseBytes)")
        }

        // If Content-Length is missing or untrusted, enforce limit while reading.
        val body = response.body
        // Every accepted response is wrapped, so the bytes are counted during reading even when
        // the declared length is small.
        val limitedSource = SizeLimitedSource(body.source())
        val limitedBody = SizeLimitedResponseBody(body, limitedSource)

        // Returns a copy of the response with the counting body. Status and headers are unchanged.
        response.newBuilder()
            .body(limitedBody)
            .build()
    }

    /**
     * Declared inner so that it reads maxResponseBytes from the enclosing RequestSender. A new
     * instance is made for each response, so bytesRead counts one body only.
     */
    private inner class SizeLimitedSource(source: BufferedSource) : ForwardingSource(source) {
        private var bytesRead: Long = 0L

        /**
         * super.read returns -1 at end of stream. Only positive counts are added to the total.
         */
        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            if (read > 0) {
                bytesRead += read
                // Example: after chunks totalling exactly 10,485,760 bytes nothing happens. The
                // next byte pushes bytesRead over the limit and the read throws, even though those
                // bytes are already in sink.
                if (bytesRead > maxResponseBytes) {
                    try {
                        // Errors from close are swallowed so that the size IOException below is
                        // the one that propagates.
                        close()
                    } catch (_: Throwable) {
                    }
                    throw IOException("Response exceeds max size ($maxResponseBytes bytes)")
                }
            }
            return read
        }
    }

    /**
     * Builds a new client on every call, and the caller owns it and must close it. getCookieJar()
     * must return non-null, which needs AppConfig.cookieJar already set or context non-null;
     * otherwise the !! below throws.
     */
    fun createClient(): HttpClient {
        return HttpClient(OkHttp) {
            // OkHttp engine options: timeouts, protocols, cookies and redirects
            engine {
                config {
                    // Every request from a client built here passes through the JSON and size
                    // interceptor.
                    addInterceptor(interceptor)
                    connectTimeout(30, TimeUnit.SECONDS)
                    readTimeout(30, TimeUnit.SECONDS)
                    writeTimeout(30, TimeUnit.SECONDS)
                    // OkHttp requires HTTP_1_1 in this list. HTTP_2 is used when the server
                    // negotiates it.
                    protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
                    // The jar is kept in AppConfig, so cookies stored through one client remain
                    // available to the next one after resetClient.
                    cookieJar(getCookieJar()!!)
                    // OkHttp follows redirects itself, including switches between http and https,
                    // before the response reaches the interceptor or sendRequest.
                    followRedirects(true)
                    followSslRedirects(true)
                }
            }

            install(UserAgent) {
                agent = "Listing App Android API Client / 9.11.0"
            }
        }
    }

    init {
        // The client is rebuilt when none exists or when AppConfig.cookieJar is still null, so an
        // instance created before the jar exists triggers another build.
        if (httpClient == null || AppConfig.cookieJar == null) {
            httpClient = createClient()
        }
    }

    /**
     * The replacement is built before the old client is closed, so the shared field is never null
     * in between. Because the field lives in the companion, the change affects every instance.
     */
    fun resetClient(): Unit {
        val previous = httpClient
        httpClient = createClient()
        previous?.close()
    }


    /**
     * Returns as soon as the coroutine is launched, and all results arrive through delegate.
     * params are sent as a form body only for POST. A null url fails at once with code 20004 on
     * the calling thread.
     */
    fun sendRequest(
        context: Context?,
        url: String?,
        params: Parameters,
        tag: String,
        isRevampSvr: Boolean = true,
        setMethod: HttpMethod = HttpMethod.Post,
        application: AppNavigationDataModel.APPLICATION? = null,
        subApplication: AppNavigationDataModel.SUBAPPLICATION? = null,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        ) {
        // Overwritten on every call, including the recursive call made for a redirect.
        this.currentTag = tag
        this.context = context

        // Read once on the calling thread, so a change made afterwards does not affect this
        // request.
        val appEntry = AppPreferences.get("appEntry", "")
        val appSubEntry = AppPreferences.get("appSubEntry", "")

        if (url != null) {

            // A local class that captures this call's arguments, so the coroutine works on its own
            // copies rather than on the instance fields.
            class RequestTask(
                private val url: String,
                private val context: Context?,
                private val appEntry: String?,
                private val appSubEntry: String?,
                private val setMethod: HttpMethod,
                private val parameters: Parameters
            ) {
                suspend fun execute() {
                    try {
                        Log.d("CountTime", "requestData start ${url}")

                        // prepareRequest only builds a statement, and nothing is sent until
                        // statement.execute below. If the shared client is null, client!! throws,
                        // and the generic catch branch turns that into a 20004 failure.
                        val statement = client!!.prepareRequest {
                            url(this@RequestTask.url)
                            // Referer is "entry, subentry" when both values are set, so "A" and
                            // "B" give "A, B". It is appEntry alone when the sub entry is empty.
                            // There is no header when appEntry is empty, whatever appSubEntry
                            // holds.
                            if (!appEntry.isNullOrEmpty() && !appSubEntry.isNullOrEmpty()) {
                                header(
                                    HttpHeaders.Referrer,
                                    "${appEntry}, ${appSubEntry}"
                                )
                            } else if (!appEntry.isNullOrEmpty()) {
                                header(
                                    HttpHeaders.Referrer,
                                    appEntry
                                )
                            }

                            method = setMethod
                            // Only POST gets the FormDataContent body, which Ktor sends as
                            // application/x-www-form-urlencoded. For any other method the
                            // parameters are not sent.
                            if (setMethod == HttpMethod.Post) {
                                setBody(FormDataContent(parameters))
                            }
                        }

                        // Runs inside the block passed to execute, while the response is still
                        // streaming, so the body must be read here before the block returns.
                        class ResponseHandler() {
                            suspend fun handle(c: HttpResponse) {
                                Log.d(
                                    logTag,
                                    "[request] <Started> " + "$" + c.status.isSuccess()
                                )
                                Log.d("CountTime", "requestData done ${url}")

                                // Any non-2xx status ends either in a delegate failure or, for the
                                // 3xx codes listed below, in a new request.
                                if (!c.status.isSuccess()) {
                                    // Redirects are followed by sending the request again to the new location
                                    if (c.status == HttpStatusCode.MultipleChoices || c.status == HttpStatusCode.MovedPermanently || c.status == HttpStatusCode.Found || c.status == HttpStatusCode.SeeOther || c.status == HttpStatusCode.NotModified || c.status == HttpStatusCode.UseProxy || c.status == HttpStatusCode.SwitchProxy || c.status == HttpStatusCode.TemporaryRedirect || c.status == HttpStatusCode.PermanentRedirect) {
                                        var locationStr = c.headers["location"]
                                        // Only a Location that contains init_app touches
                                        // preferences. Any other listed status goes straight to
                                        // the resend below.
                                        if (locationStr.toString().contains("init_app")) {
                                            var preferencePairJsonStr =
                                                AppPreferences.get("28hse.hk", "")
                                            // An empty stored pair marks the first such redirect,
                                            // which is recorded and switches domainName. A stored
                                            // pair means it happened before, so the delegate also
                                            // receives a failure whose code is the status text,
                                            // for example "302".
                                            if (preferencePairJsonStr == "") {
                                                AppPreferences.set(
                                                    "connectTimeoutTo28hseHK",
                                                    true
                                                )
                                                // Stored as JSON, with the current epoch time in
                                                // milliseconds under date and the Location under
                                                // location.
                                                var redirectPairJson = JSONObject()
                                                redirectPairJson.put(
                                                    "date",
                                                    System.currentTimeMillis()
                                                )

                                                redirectPairJson.put("location", c.headers["location"].toString())
                                                AppPreferences.set(
                                                    "28hse.hk",
                                                    redirectPairJson.toString()
                                                )
                                                AppPreferences.set(
                                                    "domainName",
                                                    "https://www.listing-portal.example"
                                                )

                                                Log.e(
                                                    "requestData - error",
                                                    "redirectPairJson: $redirectPairJson"
                                                )
                                            } else {
                                                delegate?.didSvrReqFailWithError(
                                                    c.status.value.toString(),
                                                    "error: response(${c.status.value})",
                                                    false,
                                                    null,
                                                    null
                                                )
                                            }
                                        }

                                        // Resent with the same parameters and tag but with this
                                        // method's defaults: POST, Dispatchers.IO and no
                                        // application values, whatever the original request used.
                                        // The resend runs as a new coroutine, and this handler
                                        // returns without reading the body.
                                        sendRequest(
                                            context,
                                            locationStr.toString(),
                                            parameters,
                                            tag
                                        )
                                        return
                                    }
                                    // Every other non-2xx status, such as 500, reports its numeric
                                    // status text as the code, with a generic message.
                                    delegate?.didSvrReqFailWithError(
                                        c.status.value.toString(),
                                        "error: response(${c.status.value})",
                                        false,
                                        null,
                                        null
                                    )
                                } else {


                                    Log.i(
                                        "CountTime",
                                        "get response body start"
                                    )

                                    // Read the body with a hard size cap.
                                    val channel = c.bodyAsChannel()
                                    // Reads in chunks of at most 8192 bytes. readAvailable returns
                                    // -1 only when the channel is closed and drained.
                                    val buf = ByteArray(8 * 1024)
                                    var totalRead = 0L
                                    val out = ByteArrayOutputStream()
                                    // 50 * 1024 * 1024 = 52,428,800 bytes, counted in this loop
                                    // independently of the interceptor's limit.
                                    val maxBodyBytes = 50L * 1024L * 1024L // 50MB limit
                                    while (true) {
                                        val read = channel.readAvailable(buf, 0, buf.size)
                                        if (read == -1) break
                                        totalRead += read.toLong()
                                        // Example: with full 8192-byte chunks, 6400 chunks total
                                        // exactly 52,428,800, which is allowed. The 6401st chunk
                                        // brings the total to 52,436,992, so reading stops and
                                        // that chunk is not written to out.
                                        if (totalRead > maxBodyBytes) {
                                            try {
                                                // The channel is cancelled first. c.call.cancel is
                                                // tried only if c.cancel throws, and every failure
                                                // is swallowed so that the 20011 path below still
                                                // runs.
                                                channel.cancel(
                                                    CancellationException(
                                                        context?.getString(R.string.error_data_too_much_try_later) ?: ""
                                                    )
                                                )
                                            } catch (_: Throwable) {
                                            }
                                            try {
                                                c.cancel()
                                            } catch (_: Throwable) {
                                                try {
                                                    c.call.cancel()
                                                } catch (_: Throwable) {
                                                }
                                            }

                                            // The alert is a UI call, so it runs on the main
                                            // thread and this coroutine waits for it. Nothing is
                                            // shown when context is null.
                                            withContext(Dispatchers.Main) {
                                                context?.let {
                                                    var messateInString =
                                                        context?.getString(R.string.error_data_too_much_try_later)
                                                            ?: ""
                                                    // The message is the too-much-data text, a newline,
                                                    // then the code text for 20011 in parentheses.
                                                    var messageString = messateInString + "\n(" + (
                                                            context?.getString(
                                                                R.string.error_with_code,
                                                                "20011"
                                                            ) ?: ""
                                                        ) + ")"
                                                    it.showAlertDialog(
                                                        message = messageString,
                                                        iconResId = R.drawable.error,
                                                        confirmText = context?.getString(R.string.common_confirm),
                                                        colorResId = R.color.color_red
                                                    )
                                                }
                                            }

                                            break
                                        }
                                        out.write(buf, 0, read)
                                    }

                                    // Reached only after the break above, so the delegate hears
                                    // the 20011 failure after the alert has been handled.
                                    if (totalRead > maxBodyBytes) {
                                        delegate?.didSvrReqFailWithError(
                                            "20011",
                                            context?.getString(R.string.error_data_too_much_try_later) ?: "",
                                            false,
                                            null,
                                            null
                                        )
                                        return
                                    }

                                    // Decodes the collected bytes with the default charset, which
                                    // is UTF-8 on Android.
                                    val responseBodyString = String(out.toByteArray())


                                    Log.i(
                                        "CountTime",
                                        "get response body done"
                                    )
                                    // A body that isJson rejects is reported as a session time-out
                                    // with code 20002, not as a parse error.
                                    if (!isJson(responseBodyString)) {
                                        delegate?.didSvrReqFailWithError(
                                            "20002",
                                            context?.getString(R.string.error_session_time_out) ?: "",
                                            false,
                                            null,
                                            null
                                        )
                                    } else {


                                        Log.i("CountTime","JSONObject start")
                                        // If the text is valid JSON but not an object, the
                                        // constructor throws. That exception leaves the execute
                                        // block and becomes a 20004 failure in the generic catch
                                        // branch.
                                        val json = JSONObject(responseBodyString)
                                        Log.i("CountTime","JSONObject done")
                                        // platform is true when the field is absent, null or any
                                        // value other than "android". In that case the response is
                                        // treated as a lost session.
                                        val platform = json.isNull("platform") || json.optString("platform") != "android"
                                        val currentTag = tag
                                        // For these two tags a non-android platform is passed over
                                        // silently, and neither success nor failure is reported.
                                        val isEmailSignInSession = currentTag == "SetServer" || currentTag == "SetGenEasySessionID"
                                        if (platform) {
                                            if (!isEmailSignInSession) {
                                                delegate?.didSvrReqFailWithError(
                                                    "20002",
                                                    context?.getString(R.string.error_session_time_out)
                                                        ?: "",
                                                    false,
                                                    null,
                                                    null
                                                )
                                            }
                                        } else {
                                            // With status "1", result picks the outcome: "1" is
                                            // success, "3" a redirect prompt, "2" a server error,
                                            // and anything else a failure carrying the redirect
                                            // data. optString gives "" for a missing field, so a
                                            // missing result falls into the last case.
                                            if (json.optString("status") == "1") {
                                                if (json.optString("result") == "1") {
                                                    delegate?.didSvrReqSuccess(
                                                        json,
                                                        tag
                                                    )
                                                } else if (json.optString("result") == "3") {
                                                    // The code is "3", the message is
                                                    // data.redirectTo.prompt_msg or "", the whole
                                                    // redirectTo object is passed as text, and the last
                                                    // flag is true.
                                                    delegate?.didSvrReqFailWithError(
                                                        json.optString("result"),
                                                        json.optJSONObject("data")
                                                            ?.optJSONObject("redirectTo")
                                                            ?.optString(
                                                                "prompt_msg"
                                                            ) ?: "",
                                                        false,
                                                        json.optJSONObject("data")
                                                            ?.optJSONObject("redirectTo")
                                                            ?.toString(),
                                                        true
                                                    )
                                                } else if (json.optString("result") == "2") {
                                                    // Code, message and data come from the
                                                    // result_error_* fields. optString yields "" for any
                                                    // that are missing.
                                                    delegate?.didSvrReqFailWithError(
                                                        json.optString("result_error_code"),
                                                        json.optString("result_error_msg"),
                                                        false,
                                                        json.optString("result_error_data"),
                                                        true
                                                    )
                                                } else {
                                                    // Takes result_error_code as the code but the
                                                    // redirect prompt as the message, and passes null as
                                                    // the last flag.
                                                    delegate?.didSvrReqFailWithError(
                                                        json.optString("result_error_code"),
                                                        json.optJSONObject("data")
                                                            ?.optJSONObject("redirectTo")
                                                            ?.optString("prompt_msg") ?: "",
                                                        false,
                                                        json.optJSONObject("data")
                                                            ?.optJSONObject("redirectTo")
                                                            ?.toString(),
                                                        null
                                                    )
                                                }
                                            } else if (json.optString("status") == "0") {
                                                // status "0" reads error_code and error_msg instead
                                                // and passes an empty data string.
                                                delegate?.didSvrReqFailWithError(
                                                    json.optString("error_code"),
                                                    json.optString("error_msg"),
                                                    false,
                                                    "",
                                                    null
                                                )
                                            } else {
                                                val currentTag = tag
                                                // Any other status, including a missing one, counts
                                                // as success only for SetServer. Other tags get a
                                                // failure whose data is
                                                // redirectTo.target_application rather than the
                                                // whole object.
                                                if (currentTag == "SetServer") {
                                                    delegate?.didSvrReqSuccess(
                                                        json,
                                                        currentTag
                                                    )
                                                } else {
                                                    delegate?.didSvrReqFailWithError(
                                                        json.optString("result"),
                                                        json.optJSONObject("data")
                                                            ?.optJSONObject("redirectTo")
                                                            ?.optString(
                                                                "prompt_msg"
                                                            ) ?: "",
                                                        false,
                                                        json.optJSONObject("data")
                                                            ?.optJSONObject("redirectTo")
                                                            ?.optString("target_application"),
                                                        null
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // execute keeps the response open only for this block and suspends until
                        // handle has finished reading and reporting.
                        statement.execute { resp ->
                            // Handle the response in a separate function
                            ResponseHandler().handle(resp)
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()

                        // Each timeout branch, the 403 case and the generic branch call
                        // reportError when context is set, then the delegate with their own code:
                        // 20002 for a socket timeout, 20003 for a connect timeout, 20403 for a 403
                        // and 20004 for anything else.
                        if (e is SocketTimeoutException) {
                            context?.let {
                                reportError(it, e)
                            }
                            delegate?.didSvrReqFailWithError(
                                "20002",
                                (context?.getString(R.string.error_connection_timeout)
                                    ?: "") + "\n" + (e.message ?: ""),
                                false,
                                null,
                                null
                            )
                        } else if (e is ConnectTimeoutException) {
                            context?.let {
                                reportError(it, e)
                            }
                            // Uses the hard-coded fallback text when context is null, whereas the
                            // other branches fall back to an empty string.
                            delegate?.didSvrReqFailWithError(
                                "20003",
                                context?.resources?.getString(R.string.error_connection_timeout)
                                    ?: "連線已逾時",
                                false,
                                null,
                                null
                            )
                        } else if (e is ClientRequestException) {
                            // A ClientRequestException whose status is not 403 calls neither
                            // reportError nor the delegate.
                            if (e.response.status.value == 403) {
                                context?.let {
                                    reportError(it, e)
                                }
                                delegate?.didSvrReqFailWithError(
                                    "20403",
                                    e.message ?: "",
                                    false,
                                    null,
                                    null
                                )
                            }
                        } else {
                            context?.let {
                                reportError(it, e)
                            }
                            // A ClientRequestException is handled above, so here statusValue is
                            // "--" and the message reads, for example, "http status:--" followed
                            // by a newline and the exception message.
                            var statusValue: Any = (e as? ClientRequestException)?.response?.status?.value ?: "--"
                            var excpMessage = e.message

                            delegate?.didSvrReqFailWithError(
                                "20004",
                                "http status:" + statusValue + "\n" + (excpMessage
                                    ?: ""),
                                false,
                                null,
                                null
                            )
                        }

                    }
                }
            }

            // A new scope is created for each call, and nothing keeps a reference to it, so the
            // launched request cannot be cancelled through this class.
            val COROUTINE_SCOPE = CoroutineScope(dispatcher)

            // Request the coroutine
            COROUTINE_SCOPE.launch {
                // Runs on dispatcher, which is Dispatchers.IO unless the caller passed another.
                RequestTask(url, context, appEntry, appSubEntry, setMethod, params).execute()
            }
        } else {
            // A null url is reported synchronously on the caller's thread, before any coroutine
            // starts.
            delegate?.didSvrReqFailWithError(
                "20004",
                context?.getString(R.string.error_invaild_url) ?: "",
                false,
                null,
                null
            )
        }

    } // End function


    /**
     * Only forwards to the delegate. The shared client and any launched request keep running.
     */
    fun destroy() {
        delegate?.destroy()
    }

    // The other names the callers use for sendRequest, its delegate and its tag. Every send form
    // below posts the parameters through sendRequest with the given tag.
    fun sendRequest(context: Context?, urlStr: String?, data: Parameters, tagName: String) =
        sendRequest(context, urlStr, data, tagName, true)

    fun sendRequest(context: Context?, url: String?, params: Parameters, tag: String, isRevampSvr: Boolean, apiVersion: ApiVersion?) =
        sendRequest(context, url, params, tag, isRevampSvr)

    fun sendRequest(context: Context?, url: String?, params: Parameters, tag: String, isRevampSvr: Boolean, dispatcher: CoroutineDispatcher) =
        sendRequest(context, url, params, tag, isRevampSvr, HttpMethod.Post, dispatcher = dispatcher)

    fun send(context: Context?, url: String?, parameters: Parameters, tag: String) =
        sendRequest(context, url, parameters, tag, true)

    fun send(context: Context?, urlString: String?, params: Parameters, tagName: String, isRevampSvr: Boolean = true) =
        sendRequest(context, urlString, params, tagName, isRevampSvr)

    fun send(context: Context?, action: String?, params: Parameters, tag: String, dispatcher: CoroutineDispatcher = Dispatchers.IO) =
        sendRequest(context, action, params, tag, true, HttpMethod.Post, dispatcher = dispatcher)

    fun send(context: Context?, url: String?, post: Parameters, requestTag: String, dispatcher: CoroutineDispatcher, isRevampSvr: Boolean = true) =
        sendRequest(context, url, post, requestTag, isRevampSvr, HttpMethod.Post, dispatcher = dispatcher)

    /**
     * The fourth argument becomes the request tag that the delegate receives, and context1 picks
     * the dispatcher.
     */
    fun sendForm(context: Context?, strPOST: String?, params: Parameters, filePathForDownload: String, context1: CoroutineDispatcher = Dispatchers.IO) =
        sendRequest(context, strPOST, params, filePathForDownload, true, HttpMethod.Post, dispatcher = context1)

    fun sendForm(context: Context?, url: String?, params: Parameters, tag: String, isRevampSvr: Boolean) =
        sendRequest(context, url, params, tag, isRevampSvr)

    fun submitForm(context: Context?, urlString: String?, formParameters: Parameters, tagName: String, encrypt: Boolean = true) =
        sendRequest(context, urlString, formParameters, tagName, true)

    fun request(context: Context?, url: String?, params: Parameters, tag: String, isRevampSvr: Boolean = true, dispatcher: CoroutineDispatcher = Dispatchers.IO) =
        sendRequest(context, url, params, tag, isRevampSvr, HttpMethod.Post, dispatcher = dispatcher)

    fun postForm(context: Context?, url: String?, postParams: Parameters, tag: String) = sendRequest(context, url, postParams, tag, true)
    fun postFormData(context: Context?, url: String?, postBody: Parameters, tag: String) = sendRequest(context, url, postBody, tag, true)
    fun sendParameters(context: Context?, url: String?, params: Parameters, tag: String) = sendRequest(context, url, params, tag, true)

    /**
     * JvmName is needed because the delegate property already compiles to a JVM setDelegate with
     * the same signature. Kotlin callers still write setDelegate.
     */
    @JvmName("assignDelegate")
    fun setDelegate(delegate: NewServerRequestDelegate?) { this.delegate = delegate }
    fun registerDelegate(delegate: NewServerRequestDelegate?) = setDelegate(delegate)
    fun setRequestDelegate(delegate: NewServerRequestDelegate?) = setDelegate(delegate)

    /**
     * Returns the same value as currentTag under another name. Its JVM getter is getTagName, hence
     * the JvmName on getTagName below.
     */
    val tagName: String? get() = currentTag
    /**
     * Renamed on the JVM because the currentTag property already generates a getCurrentTag getter.
     */
    @JvmName("currentTagOf")
    fun getCurrentTag(): String? = currentTag
    @JvmName("tagNameOf")
    fun getTagName(): String? = currentTag
    fun getTagStr(): String? = currentTag
    fun getterCurrentTag(): String? = currentTag

    /**
     * True when the text parses as a JSON array. Any parse exception, including one for a JSON
     * object, gives false.
     */
    private fun isJsonArray(text: String): Boolean =
        try { JSONArray(text); true } catch (e: Exception) { false }


    /**
     * Functions relating to cookie.
     */
    fun getCookieJar(): CookieJar? {
        // Creates the persistent jar only when AppConfig holds none, backed by the shared
        // preferences of context. It is kept in AppConfig so that every client and getCookieValue
        // use the same cookies.
        try {
            if (AppConfig.cookieJar == null) {
                // Without a context nothing is created, and null is returned when no jar exists
                // yet.
                context?.let {
                    AppConfig.cookieJar = PersistentCookieJar(
                        SetCookieCache(),
                        SharedPrefsCookiePersistor(it)
                    )
                }
            }

            return AppConfig.cookieJar
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Get cookie value by name.
     *
     * @param url: the url, host pass in for getting cookie
     * @param key: the cookie name
     */
    fun getCookieValue(url: String, key: String): String {
        try {
            // An unparsable url makes toHttpUrlOrNull return null and the !! throw, which the
            // catch turns into "". Only the cookies the jar would send to that url are searched.
            val cookies = AppConfig.cookieJar?.loadForRequest(url.toHttpUrlOrNull()!!)
            cookies?.forEach {
                // Returns the value of the first cookie with exactly this name, in the order the
                // jar lists them.
                if (it.name == key) return it.value
            }
        } catch (e: Exception) {
            Log.e("getCookiesByKey - error", e.message ?: "")
        }
        // An empty string stands both for "not found" and for failure.
        return ""
    }

    /**
     * Sends a GET to url with the shared client and passes the whole body as bytes to callback, or
     * null on any failure.
     */
    fun requestData(url: String, callback: (ByteArray?) -> Unit) {

        class ResponseBytesTask(private val response: HttpResponse, private val callback: (ByteArray?) -> Unit) {
            suspend fun execute() {
                Log.d("response toByteArray", response.toString())
                Log.d("response",  response.status.toString())
                // The body is read after the switch to the main thread, and callback runs right
                // after with all of it.
                val bytes = response.call.body<ByteArray>()
                callback(bytes) // Return ByteArray
            }
        }

        class RequestDataTask(private val url: String, private val callback: (ByteArray?) -> Unit) {
            suspend fun execute() {
                try {
                    // The interceptor's JSON content-type and size checks apply here too. Their
                    // IOException lands in the catch and ends in callback(null).
                    val response = client!!.request {
                        url(this@RequestDataTask.url)
                        method = HttpMethod.Get
                    }

                    // Handle the response in a separate function
                    withContext(Dispatchers.Main) {
                        // The callback runs on the main thread, on failure too.
                        ResponseBytesTask(response, callback).execute()
                    }
                } catch (e: Exception) {
                    Log.e("requestData - error", e.message ?: "")
                    withContext(Dispatchers.Main) { callback(null) } // Return null on error
                }
            }
        }

        val COROUTINE_SCOPE = CoroutineScope(Dispatchers.IO)
        try {
            // Request the coroutine
            COROUTINE_SCOPE.launch {
                RequestDataTask(url, callback).execute()
            }
        } catch (e: Exception) {
            // launch itself seldom throws. If it does, callback(null) runs on the caller's thread
            // rather than the main thread.
            Log.e("requestData - error", e.message ?: "")
            callback(null) // Return null on error
        }
    }

    /**
     * Suspends until the response arrives. The same interceptor applies, so a non-JSON reply or
     * one over 10 MB throws to the caller instead of returning.
     */
    suspend fun fetchVideoInfo(bvid: String):HttpResponse {
        // A new client is built per call and is closed once the response is read. The caller owns the response.
        return createClient().use { it.request {
            url("https://api.bilibili.com/x/web-interface/view")
            parameter("bvid", bvid)
            method = HttpMethod.Get
        } }
    }

    /**
     * Works like fetchVideoInfo, with cid added as a second query parameter.
     */
    suspend fun fetchPlayUrl(bvid: String, cid: String):HttpResponse {
        return createClient().use { it.request {
            url("https://api.bilibili.com/x/player/playurl")
            parameter("bvid", bvid)
            parameter("cid", cid)
            method = HttpMethod.Get

        } }
    }


    /**
     * Sends a GET for a JSON array through a plain OkHttpClient built per call, without the
     * interceptor, cookie jar or timeouts that createClient sets. callback receives the array or
     * null.
     */
    fun getJsonArray(url: String, callback: (JSONArray?) -> Unit) {
        fun getRequest(url: String, callback: (JSONArray?) -> Unit) {
            // OkHttp calls these methods on its own background threads, so callback does not run
            // on the main thread.
            class JsonCallback(private val callback: (JSONArray?) -> Unit) : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    println("fail : $e")
                    callback(null)
                }

                override fun onResponse(call: Call, response: Response) {

                    Log.d("response getRequest", "okhttp:" + response.code)
                    if (response.isSuccessful && response.body != null) {
                        val responseBody = response.body

                        // When json data is array
                        val responseData = responseBody?.string() ?: ""

                        // A successful reply that is a JSON object, or not JSON at all, gives null
                        // just as a failure does. The text is parsed twice: once to test it and
                        // once to build the result.
                        if (isJsonArray(responseData)) {
                            callback(JSONArray(responseData))
                        } else {
                            callback(null)
                        }

                        return
                    }
                    // Non-2xx responses are closed unread before null is reported.
                    response.close()
                    callback(null)
                }
            }

            class GetJsonTask(private val url: String, private val callback: (JSONArray?) -> Unit) {
                fun execute() {
                    // An empty url reports null at once, on the coroutine's IO thread, without
                    // sending a request.
                    if (url.isNotEmpty()) {
                        try {
                            // A new client is built per call, so no connection pool or cookies are
                            // shared with the other request paths.
                            val client = OkHttpClient().newBuilder()
                                .build()
                            val request = okhttp3.Request.Builder()
                                .get()
                                .url(url)
                                .build()
                            // enqueue returns immediately, and the result arrives through
                            // JsonCallback.
                            client.newCall(request).enqueue(JsonCallback(callback))
                        } catch (e: Exception) {
                            Log.e("requestData - error", e.message ?: "")
                            callback(null)
                        }
                    } else {
                        callback(null)
                    }
                }
            }

            GetJsonTask(url, callback).execute()
        }

        try {
            Log.d("response getRequest", "url:" + url)

            // The launched coroutine only builds and enqueues the call. The network work runs on
            // OkHttp's threads.
            val COROUTINE_SCOPE = CoroutineScope(Dispatchers.IO)

            // Request the coroutine
            COROUTINE_SCOPE.launch {
                getRequest(url, callback)
            }
        } catch (e: Exception) {
            Log.e("requestData - error", e.message ?: "")
            callback(null) // Return null on error
        }
    }


    /**
     * Posts parameters as a form to url with the shared client. callback receives the body bytes
     * and null, or null and null on failure, both on the main thread.
     */
    fun postForm(url: String, parameters: Parameters, callback: (ByteArray?, String?) -> Unit) {

        class PostFormBytesTask(private val response: HttpResponse, private val callback: (ByteArray?, String?) -> Unit) {
            suspend fun execute() {
                Log.d("response toByteArray", response.toString())
                Log.d("response", response.status.toString())
                val bytes = response.call.body<ByteArray>()
                // The second argument is always null on this path.
                callback(bytes, null) // Return ByteArray
            }
        }


        class PostFormTask(private val url: String, private val parameters: Parameters, private val callback: (ByteArray?, String?) -> Unit) {
            suspend fun execute() {
                try {
                    val response = client!!.request {
                        url(this@PostFormTask.url)
                        method = HttpMethod.Post
                        contentType(ContentType.Application.FormUrlEncoded)
                        setBody(FormDataContent(parameters))
                    }

                    // Handle the response in a separate function
                    withContext(Dispatchers.Main) {
                        PostFormBytesTask(response, callback).execute()
                    }
                } catch (e: Exception) {
                    // Local class that only logs and calls back. It runs on the main thread, like
                    // the success path.
                    class PostFormErrorTask(private val e: Exception, private val callback: (ByteArray?, String?) -> Unit) {
                        fun execute() {
                            Log.e("requestData - error", e.message ?: "")
                            callback(null, null) // Return null on error
                        }
                    }

                    withContext(Dispatchers.Main) {
                        PostFormErrorTask(e, callback).execute()
                    }
                }
            }
        }

        // A new IO scope is created per call with no handle kept, as in sendRequest and
        // requestData.
        val COROUTINE_SCOPE = CoroutineScope(Dispatchers.IO)
        COROUTINE_SCOPE.launch {
            PostFormTask(url, parameters, callback).execute()
        }
    }


}
