/*
 * Wraps one Ktor client on the OkHttp engine to download raw bytes, read cookies, and post form or
 * multipart requests whose JSON replies become success or failure calls on the delegate. The
 * client is configured once per instance through configureClient, configureEngine and
 * configureOkHttp. That chain attaches the interceptor, timeouts, protocols and the shared cookie
 * jar, so cookies stored by any request can be read back by getCookieValue. requestData and
 * requestFormData store the tag first, then do their network work in a coroutine on
 * Dispatchers.IO. Each outcome goes to delegate, which is read when the result arrives, so results
 * are dropped while it is null. The many alias methods and properties only forward to these
 * methods or to tag.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.util.Log
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import hk.com.squarefoot.app.R
import interceptor.RequestInterceptor
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.UserAgentConfig
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Parameters
import io.ktor.http.content.PartData
import io.ktor.http.isSuccess
import java.io.StringReader
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol

/**
 * Holds mutable per-instance state in tag and delegate, so an instance shared between callers
 * reports to whichever delegate was set last, and tag reflects the most recent request call.
 */
class FileDownloader {

    companion object {
        /**
         * Used only by the RequestingURL log in requestFormData; every other log call passes its
         * own literal tag.
         */
        private const val TAG = "ServerRequest"
    }

    // Ktor client
    val client: HttpClient = HttpClient(OkHttp) {
        // Built once per instance and shared by every download and request made through it, with
        // the engine and header settings from configureClient.
        configureClient(this)
    }

    // MARK: - Bytes Downloader - START
    /**
     * Download bytes from URL
     */
    fun downloadBytes(url: String, callback: (ByteArray?) -> Unit) {
        // launch returns at once, so this outer catch only sees failures in starting the
        // coroutine; errors from the request itself are handled by the inner catch.
        try {
            // 在 IO 線程中做耗時操作
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Any exception from the request, or from reading the body below, ends in
                    // callback(null) on the main thread.
                    val response: HttpResponse = client.get(url)

                    // 完成後回主線程
                    withContext(Dispatchers.Main) {
                        Log.d("response toByteArray", response.toString())
                        Log.d("response", response.version.toString())
                        // Reads the whole body into memory on the main thread; callback receives
                        // it whatever the HTTP status is, and receives null only when an exception
                        // is thrown.
                        val bytes = response.body<ByteArray>()
                        callback(bytes)
                    }
                } catch (performError: Exception) {
                    withContext(Dispatchers.Main) {
                        callback(null)
                    }
                }
            }

        } catch (asyncError: Exception) {
            callback(null)
        }
    }

    /**
     * Asks the shared cookie jar which cookies it would send to url and returns the value of the
     * first one named key. Returns an empty string when the jar is null, when no cookie matches,
     * or when url does not parse; in that last case the not-null assertion throws and the catch
     * handles it. A missing cookie therefore looks the same as one with an empty value.
     */
    fun getCookieValue(
        url: String,
        key: String
    ): String {

        try {

            val cookies = AppConfig.cookieJar?.loadForRequest(url.toHttpUrlOrNull()!!)

            cookies?.forEach { cookie ->
                if (cookie.name == key) {
                    return cookie.value
                }
            }

            return ""

        } catch (tryBlockError: Exception) {
            Log.e("getCookiesByKey - error", tryBlockError.message ?: "")
            return ""
        }

    }
    /// Configure Default Parameters
    private fun configureClient(config: HttpClientConfig<OkHttpConfig>) {

        // 配置引擎
        config.engine {
            // Engine settings go through configureEngine, which hands the OkHttp builder on to
            // configureOkHttp.
            configureEngine(this)
        }

        // 安装 UserAgent 插件
        config.install(UserAgent) {
            // The UserAgent plugin puts the agent set in configureDefaultHeaders on every request
            // from this client.
            configureDefaultHeaders(this)
        }
    }

    private fun configureEngine(engine: OkHttpConfig) {
        engine.config {
            // 配置 OkHttp 客户端
            configureOkHttp(this)
        }
    }

    /**
     * RequestInterceptor is added as an application interceptor, so it sees each call once, even
     * when redirects are followed.
     */
    private fun configureOkHttp(builder: OkHttpClient.Builder) {
        builder
            .addInterceptor(
                RequestInterceptor
            )
        // Connect, read and write timeouts are each 30 seconds; the catch blocks in both request
        // methods treat SocketTimeoutException as code 20003.
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)
        // OkHttp requires HTTP_1_1 in this list; HTTP_2 is used only when the server negotiates
        // it.
        builder.protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
        // This is the same jar that getCookieValue reads, so cookies stored from responses here
        // can be looked up there. The not-null assertion throws if AppConfig.cookieJar is null
        // when the OkHttp client is built.
        builder.cookieJar(AppConfig.cookieJar!!)
        // Redirects are followed, including between http and https, so callers only ever handle
        // the final response.
        builder.followRedirects(true)
        builder.followSslRedirects(true)
    }

    private fun configureDefaultHeaders(config: UserAgentConfig) {
        // 设置默认 HTTP 头
        config.agent = "Sample App Android API Client / 9.11.0"
    }

    // MARK: - Server Request - START
    /// Request Data
    fun requestData(
        context: Context?,
        url: String?,
        Parameters: Parameters,
        tag: String,
        isRevampSvr: Boolean = true,
        decrypt: Boolean = false
    ){
        // tag is stored before any check, so even a call rejected for a null URL updates it. The
        // checks inside the coroutine read the tag parameter, not this field, so overlapping calls
        // don't mix up their tags.
        this.tag = tag

        // 检查 URL
        if (url == null) {
            // Reported at once on the calling thread, before any coroutine starts. Only null is
            // rejected here, whereas requestFormData also rejects an empty URL.
            delegate?.didSvrReqFailWithError(
                null,
                "Invaild URL",
                false,
                null,
                null
            )
            return
        }

        // 在 IO 线程执行网络请求
        CoroutineScope(Dispatchers.IO).launch {
            try {

                // 1. 发送 POST 请求
                val response: HttpResponse = client.post(url) {
                    // FormDataContent sends Parameters as an application/x-www-form-urlencoded
                    // body.
                    setBody(FormDataContent(Parameters))
                }

                // 2. 检查 HTTP 状态码
                if (!response.status.isSuccess()) {
                    // The numeric status becomes the code. For example, a 500 reply gives code
                    // "500" and message "error: response(500)".
                    delegate?.didSvrReqFailWithError(
                        response.status.value.toString(),
                        "error: response(${response.status.value})",
                        false,
                        null,
                        null
                    )
                    return@launch
                }

                // 3. 读取响应体
                val body = response.body<String>()

                // 3. 检查 Session 是否过期
                if (!isJson(body)) {
                    // A body that isJson rejects is reported as session timeout 20002 without
                    // being parsed.
                    delegate?.didSvrReqFailWithError(
                        "20002",
                        context?.getString(R.string.error_session_time_out) ?: "",
                        false,
                        null,
                        null
                    )
                    return@launch
                }

                // 5. 解析返回值
                val jsonObject = Klaxon().parseJsonObject(StringReader(body))
                // When asked, encrypted results are decrypted in place and marked plain.
                val data = jsonObject.obj("data")
                // data is changed in place, so didSvrReqSuccess later receives the decrypted
                // object under data.results. If decryptJsonObject returns null, both fields stay
                // as they were.
                if (decrypt && data?.stringValue("encrypt") == "1") {
                    data.stringValue("results").decryptJsonObject()?.let {
                        data["results"] = it
                        data["encrypt"] = "0"
                    }
                }

                // 6. 检查 Session 是否过期
                if (
                    jsonObject.get("platform") != null &&
                    jsonObject.stringValue("platform") == "android" ||
                    tag == "getBanner" ||
                    tag == "SetServer" ||
                    tag == "SetGenEasySessionID"
                ) {
                } else {
                    // && binds tighter than ||, so this passes when platform is "android" or the
                    // tag is getBanner, SetServer or SetGenEasySessionID. Otherwise 20002 is
                    // reported and processing stops.
                    delegate?.didSvrReqFailWithError(
                        "20002",
                        context?.getString(R.string.error_session_time_out) ?: "",
                        false,
                        null,
                        null
                    )
                    return@launch
                }

                // 7. 处理返回值
                // 成功处理
                if (jsonObject.stringValue("status") == "1") {
                    // Within status "1", the result field picks the outcome: "1" is success, "3"
                    // is a redirect, and "2" carries the server's own error; any other value is a
                    // success for SetServer and a failure for every other tag.
                    if (jsonObject.stringValue("result") == "1") {
                        delegate?.didSvrReqSuccess(jsonObject)
                    } else if (jsonObject.stringValue("result") == "3") {
                        // Result 3 takes its message from data.redirectTo.prompt_msg, passes the
                        // whole redirectTo object serialized as JSON as the fourth argument, and
                        // passes true last.
                        delegate?.didSvrReqFailWithError(
                            jsonObject.stringValue("result"),
                            jsonObject.obj("data")?.obj("redirectTo")?.stringValue("prompt_msg") ?: "",
                            false,
                            jsonObject.obj("data")?.obj("redirectTo")?.toJsonString(),
                            true
                        )
                    } else if (jsonObject.stringValue("result") == "2") {
                        // Result 2 is the only branch that takes both code and message from
                        // result_error_code and result_error_msg; missing fields arrive as empty
                        // strings.
                        delegate?.didSvrReqFailWithError(
                            jsonObject.stringValue("result_error_code"),
                            jsonObject.stringValue("result_error_msg"),
                            false,
                            null,
                            true
                        )
                    }else if(tag == "SetServer"){
                        // For SetServer, any result other than 1, 2 or 3 still counts as success,
                        // for example result "0" or no result field at all.
                        delegate?.didSvrReqSuccess(jsonObject)
                    }
                    else {
                        // Other tags get result_error_code as the code, the redirect prompt as the
                        // message, and null as the last argument, not true.
                        delegate?.didSvrReqFailWithError(
                            jsonObject.stringValue("result_error_code"),
                            jsonObject.obj("data")?.obj("redirectTo")?.stringValue("prompt_msg")
                                ?: "",
                            false,
                            jsonObject.obj("data")?.obj("redirectTo")
                                ?.toJsonString(),
                            null
                        )
                    }
                } else if (jsonObject.stringValue("status") == "0") {
                    // Status "0" reads error_code and error_msg rather than the result_error
                    // fields, and passes an empty string, not null, as the fourth argument.
                    delegate?.didSvrReqFailWithError(
                        jsonObject.stringValue("error_code"),
                        jsonObject.stringValue("error_msg"),
                        false,
                        "",
                        null
                    )
                }else if(tag == "SetServer"){
                    // When status is neither "0" nor "1", for example when it is missing,
                    // SetServer again counts as success.
                    delegate?.didSvrReqSuccess(jsonObject)
                }
                else {
                    // Other tags fail with result as the code and
                    // data.redirectTo.target_application as the fourth argument, instead of the
                    // serialized object used above.
                    delegate?.didSvrReqFailWithError(
                        jsonObject.stringValue("result"),
                        jsonObject.obj("data")?.obj("redirectTo")?.stringValue("prompt_msg")
                            ?: "",
                        false,
                        jsonObject.obj("data")?.obj("redirectTo")
                            ?.stringValue("target_application"),
                        null
                    )
                }
            } catch (tryBlockError: Exception) {
                Log.e("requestData - error", tryBlockError.message ?: "")
                // 8. 错误处理
                when (tryBlockError) {
                    is SocketTimeoutException -> {
                        // reportError is called only when a context is present; the delegate is
                        // told either way.
                        context?.let {
                            reportError(
                                it,
                                tryBlockError
                            )
                        }
                        delegate?.didSvrReqFailWithError(
                            "20003",
                            context?.getString(R.string.error_connection_timeout) ?: "",
                            false,
                            null,
                            null
                        )
                    }

                    is ClientRequestException -> {
                        // Only 403 is mapped, to code 20403; a ClientRequestException with any
                        // other status is logged above but reaches no delegate call.
                        when (tryBlockError.response.status.value) {
                            403 -> {
                                context?.let {
                                    reportError(
                                        it,
                                        tryBlockError
                                    )
                                }
                                delegate?.didSvrReqFailWithError(
                                    "20403",
                                    tryBlockError.message ?: "",
                                    false,
                                    null,
                                    null
                                )
                            }
                        }
                    }

                    else -> {
                        context?.let {
                            reportError(
                                it,
                                tryBlockError
                            )
                        }
                        // Every other exception lands here and is reported as 20004 with the
                        // invalid-URL message. That includes parse failures and anything thrown by
                        // a delegate callback inside the try.
                        delegate?.didSvrReqFailWithError(
                            "20004",
                            context?.getString(R.string.error_invaild_url) ?: "",
                            false,
                            null,
                            null
                        )
                    }
                }

            }
        }
    }
    // MARK: - Server Request - END

    // MARK: - Server Request - START
    fun requestFormData(
        context: Context?,
        url: String?,
        Parameters: List<PartData>,
        tag: String,
        isRevampSvr: Boolean
    )  {
        // Stored before the checks below, so even a rejected call replaces the previous tag.
        this.tag = tag

        // 1. Check Network connection
        try {
            Log.i(TAG, "RequestingURL: $url")
            // The network check runs only when a context is given; with a null context the request
            // goes ahead unchecked.
            if(context != null && !isNetworkAvailable(context)){
                delegate?.didSvrReqFailWithError(
                    "20001",
                    context.getString(R.string.internet_is_down) ?: "",
                    false,
                    null,
                    null
                )
                return
            }
        } catch (networkError: Exception) {
            // An exception from the check is reported with its message and no code, and the
            // request is not sent.
            delegate?.didSvrReqFailWithError(
                null,
                networkError.message.toString(),
                false,
                null,
                null
            )
            return
        }

        // 2. Check if valid URL
        if (url == null || !url.isNotEmpty()) {
            delegate?.didSvrReqFailWithError(
                null,
                context?.getString(R.string.error_invaild_url) ?: "",
                false,
                null,
                null
            )
            return
        }

        // Declared outside the coroutine and captured by it; it is assigned once inside and read
        // only there.
        var response: HttpResponse? = null

        // 3. Send POST Request
        CoroutineScope(Dispatchers.IO).launch {
            try {
                response = client.post(url) {
                    // MultiPartFormDataContent sends the given parts as a multipart/form-data
                    // body.
                    setBody(MultiPartFormDataContent(Parameters))
                }

                // Status handling, parsing and every delegate call below run on the main thread.
                withContext(Dispatchers.Main) {
                    // A non-2xx status is reported with no code and the invalid-URL message,
                    // unlike requestData, which passes the status value as the code.
                    if (response?.status?.isSuccess() != true) {
                        delegate?.didSvrReqFailWithError(
                            null,
                            context?.getString(R.string.error_invaild_url) ?: "",
                            false,
                            null,
                            null
                        )
                        return@withContext
                    }

                    // The body is read as a String; a body that does not parse as JSON throws into
                    // the catch below, which reports its message with no code.
                    val body: String = response?.body() ?: ""
                    val jsonObject = Klaxon().parseJsonObject(StringReader(body))

                    // 10. Parse Response
                    /// All Success Status Handle
                    if (jsonObject.stringValue("status") == "1") {
                        // There is no isJson, platform, decryption or SetServer handling here, so
                        // status 1 with result 1 is the only success.
                        if (jsonObject.stringValue("result") == "1") {
                            Log.d(
                                "requestData",
                                "Server Response Status:" + jsonObject.stringValue("status")
                            )
                            delegate?.didSvrReqSuccess(jsonObject)
                            return@withContext
                        } else if (jsonObject.stringValue("result") == "3") {
                            // Here redirectTo is read as a string field of data, whereas
                            // requestData reads it as an object.
                            delegate?.didSvrReqFailWithError(
                                jsonObject.stringValue("result"),
                                jsonObject.stringValue("result_error_msg"),
                                false,
                                jsonObject.obj("data")?.stringValue("redirectTo"),
                                true
                            )
                            return@withContext
                        } else {
                            delegate?.didSvrReqFailWithError(
                                jsonObject.stringValue("result"),
                                jsonObject.stringValue("result_error_msg"),
                                false,
                                null,
                                null
                            )
                            return@withContext
                        }
                    }
                    else {
                        // A status other than 1 still reads result and result_error_msg, not
                        // error_code and error_msg as requestData does for status 0.
                        delegate?.didSvrReqFailWithError(
                            jsonObject.stringValue("result"),
                            jsonObject.stringValue("result_error_msg"),
                            false,
                            null,
                            null
                        )
                        return@withContext
                    }
                }
            } catch (performError: Exception) {
                Log.e("response - error", performError.message ?: "")
                withContext(Dispatchers.Main) {
                    when (performError) {
                        is SocketTimeoutException -> {
                            context?.let {
                                reportError(
                                    it,
                                    performError
                                )
                            }
                            // The message joins two resource strings. For example, with texts "T"
                            // and "code 20003" the message is "T", a newline, then "(code 20003)".
                            delegate?.didSvrReqFailWithError(
                                "20003",
                                (context?.getString(R.string.error_connection_timeout)
                                    ?: "") + "\n(" +
                                        (context?.getString(R.string.error_with_code, "20003")
                                            ?: "") + ")",
                                false,
                                null,
                                null
                            )
                        }

                        else -> {
                            // Other exceptions, ClientRequestException included, are reported with
                            // their message and no code, and are not passed to reportError.
                            delegate?.didSvrReqFailWithError(
                                null,
                                performError.message.toString(),
                                false,
                                null,
                                null
                            )
                        }
                    }
                }
            }
        }
    }
    // MARK: - Server Request - END

    var delegate: ServerRequestDelegate? = null

    /** A field of the answer as text ("" when absent), as the envelope checks above read it. */
    private fun JsonObject.stringValue(key: String): String = string(key) ?: ""

    // The names the callers use (also as ServerRequest) for the calls above and for the tag.
    @JvmName("assignDelegate")
    fun setDelegate(delegate: ServerRequestDelegate?) { this.delegate = delegate }
    /**
     * Same effect as setDelegate. That method's JVM name is assignDelegate because the public
     * delegate property already generates a setDelegate setter for Java.
     */
    fun attachDelegate(delegate: ServerRequestDelegate?) = setDelegate(delegate)

    /**
     * shouldDecrypt defaults to true here, while requestData's own decrypt default is false.
     */
    fun send(context: Context?, url: String?, postParams: Parameters, action: String, shouldDecrypt: Boolean = true) =
        requestData(context, url, postParams, action, decrypt = shouldDecrypt)
    /**
     * Routes the parts to requestFormData, which has no decryption step, so the reply is handled
     * as plain JSON.
     */
    fun send(context: Context?, url: String?, postParams: List<PartData>, action: String, shouldDecrypt: Boolean = true) =
        requestFormData(context, url, postParams, action, true)
    /**
     * This alias, sendForm and request keep requestData's defaults, so decrypt is false and
     * encrypted results are passed on unchanged.
     */
    fun sendRequest(context: Context?, serverUrl: String?, parameters: Parameters, method: String) =
        requestData(context, serverUrl, parameters, method)
    fun sendForm(context: Context?, url: String?, params: Parameters, tag: String) = requestData(context, url, params, tag)
    fun request(context: Context?, urlPath: String?, requestBody: Parameters, tag: String) = requestData(context, urlPath, requestBody, tag)
    /**
     * encrypt is forwarded as decrypt and defaults to true, so replies whose data.encrypt is "1"
     * are decrypted unless the caller passes false.
     */
    fun submitForm(context: Context?, urlString: String?, formParameters: Parameters, tagName: String, encrypt: Boolean = true) =
        requestData(context, urlString, formParameters, tagName, decrypt = encrypt)
    fun submitForm(context: Context?, urlString: String?, formParameters: List<PartData>, tagName: String, encrypt: Boolean = true) =
        requestFormData(context, urlString, formParameters, tagName, true)

    /**
     * This name and the three below all call downloadBytes with the same arguments.
     */
    fun download(url: String, callback: (ByteArray?) -> Unit) = downloadBytes(url, callback)
    fun downloadFile(url: String, callback: (ByteArray?) -> Unit) = downloadBytes(url, callback)
    fun fetchBytes(url: String, callback: (ByteArray?) -> Unit) = downloadBytes(url, callback)
    fun downloadImage(url: String, callback: (ByteArray?) -> Unit) = downloadBytes(url, callback)
    fun getCookie(url: String, key: String): String = getCookieValue(url, key)

    /**
     * All of these read the same tag field: the tag of the most recent requestData or
     * requestFormData call, or null before either runs.
     */
    val currentTag: String? get() = tag
    val requestTag: String? get() = tag
    val reqType: String? get() = tag
    val action: String? get() = tag
    fun currentServer(): String? = tag
    fun lastRequestTag(): String? = tag
    fun getLastRequestTag(): String? = tag
    fun getRequestType(): String? = tag
    /**
     * Renamed on the JVM so that getCurrentTag and getTag don't clash with the getters Kotlin
     * generates for the currentTag and tag properties.
     */
    @JvmName("currentTagOf")
    fun getCurrentTag(): String? = tag
    @JvmName("tagOf")
    fun getTag(): String? = tag
    /**
     * Written only by the two request methods; the private setter leaves callers just the
     * read-only aliases above.
     */
    var tag: String? = null
        private set
}
