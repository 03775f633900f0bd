/*
 * Drives a server-side debug session from the settings screen. Each setter records the chosen
 * value in a field, picks a debug endpoint for the current domain and sends one or more form
 * parameters through RequestSender under a string tag. RequestSender reports back through the
 * NewServerRequestDelegate callbacks, and didSvrReqSuccess branches on that tag, persists the
 * remembered field into AppPreferences and notifies Settings_DataModelDelegate on the main thread.
 * The success handler reads the fields when the response arrives, not when the request was sent,
 * so a later call that overwrites a field changes what gets persisted. Nine setters share the
 * requestInFlight guard; the others send unconditionally.
 */
package com.torsavio.hse28_2.Settings

import android.content.Context
import app.album.ClientHolder
import app.search.AppNavigation
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.syncCookiesToWebView
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import prefs.AppPreferences

/**
 * context may be null and is handed unchanged to every sendRequest call. The tag strings passed to
 * sendRequest must match the branch names in didSvrReqSuccess exactly, or the response falls into
 * the fatal else branch.
 */
class Settings_DataModel(context: Context?) : NewServerRequestDelegate {
    /**
     * Receives every result on the main thread. When it is null, successful responses still write
     * AppPreferences, but nobody is told.
     */
    var delegate: Settings_DataModelDelegate? = null
    /**
     * Written by setServer before the request goes out and read by the success handler only for
     * logging. setServerOther does not touch it.
     */
    var serverName: String? = null     //server domain if change
        private set
    /**
     * Holds the requested state from call time. It reaches AppPreferences under "dataEncrypted"
     * only when the SetEncrypt response succeeds.
     */
    var dataEncrypted: Boolean = false  //data encrypted if changed
        private set
    /**
     * The same for the second API host, persisted under "dataEncryptedCross" by the
     * SetEncryptOther branch.
     */
    var dataEncryptedOther: Boolean = false
        private set
    /**
     * Persisted under "APP_USE_FAKE_BANNERADS" by the SetBanner branch, the same name the request
     * uses as its parameter.
     */
    var fakeBanner: Boolean = false //fake banner if changed
        private set
    /**
     * Persisted under "genEasySessionID" on success. The GetDebugSession branch can also overwrite
     * that preference from the server's reported state.
     */
    var genEasySessionID: Boolean = false
        private set
    var mockupUserFavsWrite: Boolean = false
        private set
    /**
     * Doubles as the AppPreferences key in the SetHtmlJsonChange branch. It is set even when
     * setHtmlJsonChange rejects the key and sends nothing.
     */
    var htmlJsonKey: String? = null
        private set
    var htmlJsonChange: Boolean = false
        private set
    /**
     * The field, not the server reply, decides what the PaymentDEBUG branch stores under
     * "debug_payment".
     */
    var paymentDebug: Boolean = false
        private set
    var emulateNotSafeIp: Boolean = false
        private set
    var squarefootMode: Boolean = false
        private set
    var disableSmartyCache: Boolean = false
        private set
    /**
     * Set true by the guarded setters and cleared by either delegate callback. While it is true, a
     * guarded setter returns without sending anything or notifying the delegate, so that call is
     * dropped. Unguarded setters neither check nor set it, yet their responses still clear it.
     */
    private var requestInFlight: Boolean = false

    val logTag = "SettingsDM"
    private val gson = Gson()
    var requestSender: RequestSender = RequestSender()
        private set
    /**
     * On success this is stored as "mockupUserID" or "debugUserID", depending on mockup at
     * response time.
     */
    var debugLoginUser: String = ""
        private set
    private var debugLogoutUser: String = ""
    /**
     * Shared by setDebugLoginUser and setDebugLogoutUser. The latest of those calls decides which
     * preference key and which TAG the success handler uses.
     */
    var mockup: Boolean = true
        private set

    private var defaults = DefaultsKeys()
    private var context: Context? = context

    init {
        // Must run before any send so that responses from this sender come back to this instance.
        requestSender.setDelegate(this)
    }

    private var helper: ClientHolder? = ClientHolder()

    /**
     * The constructor argument is not kept as a property. The code uses each constant's name
     * instead: TAG.PaymentDEBUG.name is "PaymentDEBUG", not "Payment_DEBUG". That name is what has
     * to match the when branches in didSvrReqSuccess.
     */
    enum class TAG(tag: String) {
        SetLang("setLang"),
        SetServer("setServer"),
        SetServerOther("setServerOther"),
        SetEncrypt("setEncrypt"),
        SetEncryptOther("SetEncryptOther"),

        SetServerEncrypt("SetServerEncrypt"),
        SetBanner("setBanner"),
        SetGenEasySessionID("setGenEasySessionID"),
        SetDebugLoginUser("setDebugLoginUser"), //set the test logged in user
        SetDebugLogoutUser("setDebugLogoutUser"),
        SetMockLoginUser("setMockLoginUser"), //set the test logged in user
        SetMockLogoutUser("setMockLogoutUser"),
        SetMockupUserFavsWrite("setMockupUserFavsWrite"),
        SetHtmlJsonChange("setHtmlJsonChange"),
        GetDebugSession("getDebugSession"),
        PaymentDEBUG("Payment_DEBUG"),
        EmulateNotSafeIp("EmulateNotSafeIp"),
        COM_HK_REDIRECT_302("COM_HK_REDIRECT_302"),
        SetDelay("setDelay"),
        SET_SQFOOT_MODE("SET_SQFOOT_MODE"),
        SetDisableSmartyCache("setDisableSmartyCache")

    }

    //MARK:public methods

    fun setServer(serverName: String) {
        // A guarded setter. If another guarded request is pending, the call is dropped and
        // serverName stays unchanged.
        if (!this.requestInFlight) {
            this.requestInFlight = true
            this.serverName = serverName
            val logMsg = "[" + this.logTag + ")-setServer] <Started> Server: " + serverName
            println(logMsg)
            var urlString = ""
            // Picks the endpoint from a fresh DefaultsKeys' domainName. Each of the three known
            // domains maps to its own debug path, and any other value goes to the fallback host.
            // Every setter below repeats this same mapping.
            when (DefaultsKeys().domainName) {
                "https://www.gamma-site.example" -> {
                    urlString = "https://www.gamma-site.example/debug"
                }
                "https://www.beta-site.example" -> {
                    urlString = "https://www.beta-site.example/debug"
                }
                "https://www.alpha-site.example" -> {
                    urlString = "https://www.alpha-site.example/debug"
                }
                else -> {
                    urlString = "https://www.delta-site.example/debug"
                }
            }
            val params = Parameters.build {
                this.append("SET_SVR", serverName)
            }
            // The "SetServer" branch of the success handler syncs cookies into the WebView and
            // then reports TAG.SetServer.
            this.requestSender.sendRequest(this.context, urlString, params, "SetServer")
        }
    }

    fun setServerOther(serverName: String) {
        if (!this.requestInFlight) {
            this.requestInFlight = true
            // Always targets one fixed host, whatever the current domain is. The success branch
            // for this tag syncs cookies but sends no delegate notification.
            val urlString: String = "https://www.epsilon-site.example/debug"
            val params = Parameters.build {
                this.append("SET_SVR", serverName)
            }
            this.requestSender.sendRequest(this.context, urlString, params, "SetServerOther")
        }
    }

    fun setEncrypt(dataEncrypted: Boolean) {
        if (!this.requestInFlight) {
            this.requestInFlight = true
            // The field is written only after the guard passes. A dropped call therefore leaves
            // the previously requested value in place.
            val logMsg = "[" + this.logTag + "-setEncrypt] <Started> Encrypt: " + dataEncrypted
            println(logMsg)
            this.dataEncrypted = dataEncrypted
            var urlString = ""
            when (DefaultsKeys().domainName) {
                "https://www.gamma-site.example" -> {
                    urlString = "https://www.gamma-site.example/debug"
                }
                "https://www.beta-site.example" -> {
                    urlString = "https://www.beta-site.example/debug"
                }
                "https://www.alpha-site.example" -> {
                    urlString = "https://www.alpha-site.example/debug"
                }
                else -> {
                    urlString = "https://www.delta-site.example/debug"
                }
            }
            val params = Parameters.build {
                // The server flag means "disable", so the boolean is inverted: true sends "0" and
                // false sends "1". The GetDebugSession branch reverses it the same way when it
                // reads the value back.
                this.append("APP_DATA_ENCRYPT_DISABLE", if (dataEncrypted) "0" /*false*/ else "1" /*true*/)
            }
            this.requestSender.sendRequest(this.context, urlString, params, "SetEncrypt")
        }
    }

    //Another api server encrypt
    fun setEncryptOther(domainName: String, dataEncrypted: Boolean) {
        if (!this.requestInFlight) {
            // Unlike setEncrypt, the field is written here before the flag is set. Both happen
            // only after the guard passes.
            this.dataEncryptedOther = dataEncrypted
            this.requestInFlight = true
            // Only an exact match on the first host selects its debug path. Any other domainName,
            // including an empty one, goes to the second host.
            val urlString = if (domainName == "https://www.epsilon-site.example") "https://www.epsilon-site.example/debug" else "https://www.zeta-site.example/debug"
            val tempParam = Parameters.build {
                this.append("APP_DATA_ENCRYPT_DISABLE", if (dataEncrypted) "0" /*false*/ else "1" /*true*/)
            }
            this.requestSender.sendRequest(this.context, urlString, tempParam, "SetEncryptOther")
        }
    }

    fun setDelay(ms: String) {
        if (!this.requestInFlight) {
            this.requestInFlight = true
            // The log reports the login fields rather than ms.
            val logMsg = "[" + this.logTag + "-setDebugLoginUser] <Started> UserID: " + this.debugLoginUser + " Mockup: " + this.mockup + ")"
            println(logMsg)
            var urlString = ""
            when (DefaultsKeys().domainName) {
                "https://www.gamma-site.example" -> {
                    urlString = "https://www.gamma-site.example/debug"
                }
                "https://www.beta-site.example" -> {
                    urlString = "https://www.beta-site.example/debug"
                }
                "https://www.alpha-site.example" -> {
                    urlString = "https://www.alpha-site.example/debug"
                }
                else -> {
                    urlString = "https://www.delta-site.example/debug"
                }
            }
            val params = Parameters.build {
                // ms is sent as given, without parsing. The SetDelay branch treats only result "1"
                // as success and forwards anything else as a non-fatal error.
                this.append("ADD_DELAY_TO_OUTPUT", ms)
            }
            this.requestSender.sendRequest(this.context, urlString, params, "SetDelay")
        }
    }

    fun setDisableSmartyCache(disableSmartyCache: Boolean) {
        if (!this.requestInFlight) {
            this.requestInFlight = true
            val logMsg = "[" + this.logTag + "-setEncrypt] <Started> Encrypt: " + this.dataEncrypted
            println(logMsg)
            // Persisted under "disable_smarty_cache" once the response succeeds. That key is the
            // same one GetDebugSession refreshes.
            this.disableSmartyCache = disableSmartyCache
            var urlString = ""
            when (DefaultsKeys().domainName) {
                "https://www.gamma-site.example" -> {
                    urlString = "https://www.gamma-site.example/debug"
                }
                "https://www.beta-site.example" -> {
                    urlString = "https://www.beta-site.example/debug"
                }
                "https://www.alpha-site.example" -> {
                    urlString = "https://www.alpha-site.example/debug"
                }
                else -> {
                    urlString = "https://www.delta-site.example/debug"
                }
            }
            val params = Parameters.build {
                // Here the boolean maps directly: true sends "1" and false sends "0".
                this.append("DISABLE_SMARTY_CACHE", if (disableSmartyCache) "1" else "0")
            }
            requestSender.sendRequest(this.context, urlString, params, "SetDisableSmartyCache")
        }
    }

    fun setFakeBanner(fakeBanner: Boolean) {
        if (!this.requestInFlight) {
            this.requestInFlight = true
            val logMsg = "[" + this.logTag + "-setBanner] <Started> Encrypt: " + fakeBanner
            println(logMsg)
            this.fakeBanner = fakeBanner
            var urlString = ""
            when (DefaultsKeys().domainName) {
                "https://www.gamma-site.example" -> {
                    urlString = "https://www.gamma-site.example/debug"
                }
                "https://www.beta-site.example" -> {
                    urlString = "https://www.beta-site.example/debug"
                }
                "https://www.alpha-site.example" -> {
                    urlString = "https://www.alpha-site.example/debug"
                }
                else -> {
                    urlString = "https://www.delta-site.example/debug"
                }
            }
            val params = Parameters.build {
                this.append("APP_USE_FAKE_BANNERADS", if (fakeBanner) "1" else "0")
            }
            // The tag here is "SetBanner", not the method name. It matches the SetBanner branch.
            requestSender.sendRequest(this.context, urlString, params, "SetBanner")
        }
    }

    /**
     * versionName has a default, so callers can omit it. The request also carries the current app
     * language from DefaultsKeys.
     */
    fun setGenEasySessionID(genEasySessionID: Boolean, versionName: String = "9.11.0") {
        if (!this.requestInFlight) {
            this.requestInFlight = true
            this.genEasySessionID = genEasySessionID
            val logMsg = "[" + this.logTag + "-setGenEasySessionID] <Started> GenEasySessionID: " + genEasySessionID
            println(logMsg)
            var urlString = ""
            when (DefaultsKeys().domainName) {
                "https://www.gamma-site.example" -> {
                    urlString = "https://www.gamma-site.example/debug"
                }
                "https://www.beta-site.example" -> {
                    urlString = "https://www.beta-site.example/debug"
                }
                "https://www.alpha-site.example" -> {
                    urlString = "https://www.alpha-site.example/debug"
                }
                else -> {
                    urlString = "https://www.delta-site.example/debug"
                }
            }
            val params = Parameters.build {
                this.append("GEN_EASY_SESSIONID", if (genEasySessionID) "1" else "0")
                this.append("android_version_name", versionName)
                this.append("lang", DefaultsKeys().appLang)
            }
            // On success, the server's data.msg is stored as a session id. The stored domain
            // decides which preference key receives it.
            this.requestSender.sendRequest(this.context, urlString, params, "SetGenEasySessionID")
        }
    }

    /**
     * Unguarded: it sends even while a guarded request is pending and leaves the flag alone. Its
     * response still clears the flag.
     */
    fun setMockupUserFavsWrite(mockupUserFavsWrite: Boolean) {
        this.mockupUserFavsWrite = mockupUserFavsWrite
        val logMsg = "[" + this.logTag + "-set_MockupUserFavsWrite] <Started> UserID: " + mockupUserFavsWrite
        println(logMsg)
        var urlString = ""
        when (DefaultsKeys().domainName) {
            "https://www.gamma-site.example" -> {
                urlString = "https://www.gamma-site.example/debug"
            }
            "https://www.beta-site.example" -> {
                urlString = "https://www.beta-site.example/debug"
            }
            "https://www.alpha-site.example" -> {
                urlString = "https://www.alpha-site.example/debug"
            }
            else -> {
                urlString = "https://www.delta-site.example/debug"
            }
        }
        val tempParam = Parameters.build {
            this.append("MOCKUP_USER_FAVS_WRITE", if (mockupUserFavsWrite) "1" else "0")
        }
        this.requestSender.sendRequest(this.context, urlString, tempParam, "SetMockupUserFavsWrite")
    }

    /**
     * Both fields are written before the key is validated.
     */
    fun setHtmlJsonChange(htmlJsonKey: String, htmlJsonChange: Boolean) {
        this.htmlJsonKey = htmlJsonKey
        this.htmlJsonChange = htmlJsonChange
        val logMsg = "[" + this.logTag + "-set_HtmlJsonChange] <Started> Key: " + htmlJsonKey + " Change: " + htmlJsonChange
        println(logMsg)
        var urlString = ""
        when (DefaultsKeys().domainName) {
            "https://www.gamma-site.example" -> {
                urlString = "https://www.gamma-site.example/debug"
            }
            "https://www.beta-site.example" -> {
                urlString = "https://www.beta-site.example/debug"
            }
            "https://www.alpha-site.example" -> {
                urlString = "https://www.alpha-site.example/debug"
            }
            else -> {
                urlString = "https://www.delta-site.example/debug"
            }
        }
        val comHkRedirect = if (htmlJsonChange) "1" else "0"
        var params: Parameters
        // Only two keys produce a request, each mapped to its own server parameter.
        if (htmlJsonKey == "furnitureDetail_htmlJsonChange") {
            params = Parameters.build {
                this.append("APP_FURNITURE_DETAIL_HTML_JSON_CHANGE", comHkRedirect)
            }
        } else if (htmlJsonKey == "propertyDetail_htmlJsonChange") {
            params = Parameters.build {
                this.append("APP_PROPERTY_DETAIL_HTML_JSON_CHANGE", comHkRedirect)
            }
        } else {
            // For any other key nothing is sent. The delegate is notified on the main thread with
            // TAG.SetDebugLogoutUser, and the method returns early.
            CoroutineScope(Dispatchers.Main).launch {
                delegate?.didSubmitSettings(TAG.SetDebugLogoutUser)
            }
            return
        }
        this.requestSender.sendRequest(this.context, urlString, params, "SetHtmlJsonChange")
    }

    /**
     * No field is recorded for this setting. The success branch only notifies the delegate.
     */
    fun setComHkRedirect302(isRedirect: Boolean) {
        val logMsg = "[" + this.logTag + "-setPaymentDebugMode] <Started>"
        println(logMsg)
        val comHkRedirect = if (isRedirect) "1" else "0"
        var urlString = ""
        when (DefaultsKeys().domainName) {
            "https://www.gamma-site.example" -> {
                urlString = "https://www.gamma-site.example/debug"
            }
            "https://www.beta-site.example" -> {
                urlString = "https://www.beta-site.example/debug"
            }
            "https://www.alpha-site.example" -> {
                urlString = "https://www.alpha-site.example/debug"
            }
            else -> {
                urlString = "https://www.delta-site.example/debug"
            }
        }
        val tempParam = Parameters.build {
            // The parameter name and the request tag are both the enum constant's name, so one
            // string links the request to its response branch.
            this.append(TAG.COM_HK_REDIRECT_302.name, comHkRedirect)
        }
        this.requestSender.sendRequest(this.context, urlString, tempParam, TAG.COM_HK_REDIRECT_302.name)
    }


    fun setPaymentDebug(paymentDebug: Boolean) {
        val logMsg = "[" + this.logTag + "-setPaymentDebugMode] <Started>"
        println(logMsg)
        // The field is written before sending. The PaymentDEBUG branch copies it to
        // "debug_payment" once the server answers.
        this.paymentDebug = paymentDebug
        val paymentDebugValue = if (paymentDebug) "1" else "0"
        var urlString = ""
        when (DefaultsKeys().domainName) {
            "https://www.gamma-site.example" -> {
                urlString = "https://www.gamma-site.example/debug"
            }
            "https://www.beta-site.example" -> {
                urlString = "https://www.beta-site.example/debug"
            }
            "https://www.alpha-site.example" -> {
                urlString = "https://www.alpha-site.example/debug"
            }
            else -> {
                urlString = "https://www.delta-site.example/debug"
            }
        }
        val tempParam = Parameters.build {
            this.append("Payment_DEBUG", paymentDebugValue)
        }
        this.requestSender.sendRequest(this.context, urlString, tempParam, TAG.PaymentDEBUG.name)
    }

    fun setSquarefootMode(squarefootMode: Boolean) {
        val logMsg = "[" + this.logTag + "-setPaymentDebugMode] <Started>"
        println(logMsg)
        // Persisted under "squarefootMode" on success. Like the parameter name, the tag comes from
        // TAG.SET_SQFOOT_MODE.name.
        this.squarefootMode = squarefootMode
        val squarefootModeValue = if (squarefootMode) "1" else "0"
        var urlString = ""
        when (DefaultsKeys().domainName) {
            "https://www.gamma-site.example" -> {
                urlString = "https://www.gamma-site.example/debug"
            }
            "https://www.beta-site.example" -> {
                urlString = "https://www.beta-site.example/debug"
            }
            "https://www.alpha-site.example" -> {
                urlString = "https://www.alpha-site.example/debug"
            }
            else -> {
                urlString = "https://www.delta-site.example/debug"
            }
        }
        val tempParam = Parameters.build {
            this.append(TAG.SET_SQFOOT_MODE.name, squarefootModeValue)
        }
        this.requestSender.sendRequest(this.context, urlString, tempParam, TAG.SET_SQFOOT_MODE.name)
    }


    /**
     * Guarded, unlike setDebugLogoutUser, so a login call made during a pending guarded request is
     * dropped.
     */
    fun setDebugLoginUser(debugLoginUser: String, mockup: Boolean) {
        if (!this.requestInFlight) {
            this.requestInFlight = true
            this.debugLoginUser = debugLoginUser
            this.mockup = mockup
            val logMsg = "[" + this.logTag + "-setDebugLoginUser] <Started> UserID: " + debugLoginUser + " Mockup: " + mockup + ")"
            println(logMsg)
            var urlString = ""
            when (DefaultsKeys().domainName) {
                "https://www.gamma-site.example" -> {
                    urlString = "https://www.gamma-site.example/debug"
                }
                "https://www.beta-site.example" -> {
                    urlString = "https://www.beta-site.example/debug"
                }
                "https://www.alpha-site.example" -> {
                    urlString = "https://www.alpha-site.example/debug"
                }
                else -> {
                    urlString = "https://www.delta-site.example/debug"
                }
            }
            val tempParam = Parameters.build {
                // mockup picks the parameter name. For example, mockup true with user "42" sends
                // LOGIN_MOCKED_USER=42, and mockup false sends LOGIN_USER=42.
                this.append(if (mockup) "LOGIN_MOCKED_USER" else "LOGIN_USER", debugLoginUser)
            }
            this.requestSender.sendRequest(this.context, urlString, tempParam, TAG.SetDebugLoginUser.name)
        }

    }

    /**
     * Unguarded. It overwrites the shared mockup field immediately, even if a login response is
     * still outstanding.
     */
    fun setDebugLogoutUser(debugLogoutUser: String, mockup: Boolean) {
        this.debugLogoutUser = debugLogoutUser
        this.mockup = mockup
        val logMsg = "[" + this.logTag + "-setDebugLogoutUser] <Started> UserID: " + debugLogoutUser + " Mockup: " + mockup + ")"
        println(logMsg)
        var urlString = ""
        when (DefaultsKeys().domainName) {
            "https://www.gamma-site.example" -> {
                urlString = "https://www.gamma-site.example/debug"
            }
            "https://www.beta-site.example" -> {
                urlString = "https://www.beta-site.example/debug"
            }
            "https://www.alpha-site.example" -> {
                urlString = "https://www.alpha-site.example/debug"
            }
            else -> {
                urlString = "https://www.delta-site.example/debug"
            }
        }
        val params = Parameters.build {
            // The parameter name follows the same mockup choice as login, using the LOGOUT
            // prefixes.
            append(if (mockup) "LOGOUT_MOCKED_USER" else "LOGOUT_USER", debugLogoutUser)
        }
        this.requestSender.sendRequest(this.context, urlString, params, "SetDebugLogoutUser")
    }

    /**
     * Unguarded, with no log line.
     */
    fun setEmulateNotSafeIp(emulateNotSafeIp: Boolean) {
        this.emulateNotSafeIp = emulateNotSafeIp
        var urlString = ""
        when (DefaultsKeys().domainName) {
            "https://www.gamma-site.example" -> {
                urlString = "https://www.gamma-site.example/debug"
            }
            "https://www.beta-site.example" -> {
                urlString = "https://www.beta-site.example/debug"
            }
            "https://www.alpha-site.example" -> {
                urlString = "https://www.alpha-site.example/debug"
            }
            else -> {
                urlString = "https://www.delta-site.example/debug"
            }
        }
        val params = Parameters.build {
            // The success branch stores this flag and also its complement under "isInSafeIP".
            append("emulate_not_safe_ip", if (emulateNotSafeIp) "1" else "0")
        }
        this.requestSender.sendRequest(this.context, urlString, params, "EmulateNotSafeIp")
    }

    /**
     * Asks the server for every debug session variable. The GetDebugSession branch then mirrors
     * those variables into AppPreferences.
     */
    fun fetchDebugSession() {
        val logMsg = "[" + this.logTag + "-get_DebugSession] <Started>"
        println(logMsg)
        var urlString = ""
        when (DefaultsKeys().domainName) {
            "https://www.gamma-site.example" -> {
                urlString = "https://www.gamma-site.example/debug"
            }
            "https://www.beta-site.example" -> {
                urlString = "https://www.beta-site.example/debug"
            }
            "https://www.alpha-site.example" -> {
                urlString = "https://www.alpha-site.example/debug"
            }
            else -> {
                urlString = "https://www.delta-site.example/debug"
            }
        }
        val tempParams = Parameters.build {
            this.append("GET_ALL_DEBUG_SESSION_VARS_STATUS", "")
        }
        this.requestSender.sendRequest(this.context, urlString, tempParams, TAG.GetDebugSession.name)
    }


    //MARK:NewServerRequestDelegate methods


    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        // The log shows the sender's currentTag, but the branch below is chosen by the tagName
        // argument.
        val logMsg = "[" + this.logTag + ")-setServer] <Started> Server: " + this.requestSender.currentTag
        println(logMsg)

        // Cleared before the branch runs, so a delegate reacting to this result can start the next
        // guarded request straight away.
        this.requestInFlight = false
        // Each response starts a new main-dispatcher coroutine, so preference writes and delegate
        // calls happen on the main thread after this method returns.
        CoroutineScope(Dispatchers.Main).launch {
            // The branch is chosen by the tag of the request that this response answers.
            val tag = tagName

            when (tag) {
                "SetServer" -> {
                    val logMsg = "[" + logTag + ")didSvrReqSuccess- " + serverName + ")"
                    println(logMsg)
                    // Syncs cookies for one fixed host, not for serverName.
                    syncCookiesToWebView("https://www.alpha-site.example")
                    delegate?.didSubmitSettings(TAG.SetServer)
                }

                "SetServerOther" -> {
                    val logMsg = "[" + logTag + ")didSvrReqSuccess- " + serverName + ")"
                    println(logMsg)
                    syncCookiesToWebView("https://www.epsilon-site.example")
                }

                "SetEncrypt" -> {
                    val logMsg = "[" + logTag + ")didSvrReqSuccess- " + dataEncrypted + ")"
                    println(logMsg)
                    // The field value chosen at call time is what gets stored. The server's reply
                    // is not consulted.
                    AppPreferences.putBoolean("dataEncrypted", dataEncrypted)
                    delegate?.didSubmitSettings(TAG.SetEncrypt)
                }

                "SetEncryptOther" -> {
                    val logMsg = "[" + logTag + ")didSvrReqSuccess- " + dataEncrypted + ")"
                    println(logMsg)
                    // The log prints dataEncrypted, but dataEncryptedOther is what gets persisted.
                    AppPreferences.putBoolean("dataEncryptedCross", dataEncryptedOther)
                    delegate?.didSubmitSettings(TAG.SetEncryptOther)
                }

                "SetServerEncrypt" -> {
                    val logMsg = "[" + logTag + ")didSvrReqSuccess- " + dataEncrypted + ")"
                    println(logMsg)
                }

                "SetBanner" -> {
                    val logMsg = "[" + logTag + ")didSvrReqSuccess- " + fakeBanner + ")"
                    println(logMsg)
                    AppPreferences.putBoolean("APP_USE_FAKE_BANNERADS", fakeBanner)
                    delegate?.didSubmitSettings(TAG.SetBanner)
                }

                "SetGenEasySessionID" -> {
                    // The !! requires a "data" object in the reply. A missing one throws inside
                    // the coroutine, and the delegate is never notified.
                    val logMsg = "[" + logTag + ")- session id - " + jsonData.optJSONObject("data")!!.optString("msg") + ")"
                    println(logMsg)
                    // If the stored domainName is unset, it defaults to the first host. Only an
                    // exact match with the fallback host stores the value under "session_id_info";
                    // every other domain uses "session_id".
                    if (AppPreferences.getString("domainName", "https://www.alpha-site.example") == "https://www.delta-site.example") {
                        AppPreferences.putString("session_id_info", jsonData.optJSONObject("data")!!.optString("msg"))
                    } else {
                        AppPreferences.putString("session_id", jsonData.optJSONObject("data")!!.optString("msg"))
                    }
                    AppPreferences.putBoolean("genEasySessionID", genEasySessionID)
                    delegate?.didSubmitSettings(TAG.SetGenEasySessionID)
                }
                "SetDebugLoginUser" -> {
                    if (mockup) {
                        // The comparison is on text, so a numeric 1 also passes, because optString
                        // converts it. Any other result, including a missing one, becomes a
                        // non-fatal error carrying result_error_msg.
                        if (jsonData.optString("result") == "1") {
                            // Mock and real logins use separate keys, and each is reported with
                            // its own TAG.
                            AppPreferences.putString("mockupUserID", debugLoginUser)
                            delegate?.didSubmitSettings(TAG.SetMockLoginUser)
                        } else {
                            delegate?.didSvrReqFailWithError(jsonData.optString("result"), jsonData.optString("result_error_msg"), false, null, null)
                        }

                    } else {
                        if (jsonData.optString("result") == "1") {
                            AppPreferences.putString("debugUserID", debugLoginUser)
                            delegate?.didSubmitSettings(TAG.SetDebugLoginUser)
                        } else {
                            delegate?.didSvrReqFailWithError(jsonData.optString("result"), jsonData.optString("result_error_msg"), false, null, null)
                        }
                    }
                }
                "SetDebugLogoutUser" -> {
                    if (mockup) {
                        if (jsonData.optString("result") == "1") {
                            // Logging out clears the matching key to an empty string rather than
                            // removing it.
                            AppPreferences.putString("mockupUserID", "")
                            delegate?.didSubmitSettings(TAG.SetMockLogoutUser)
                        } else {
                            delegate?.didSvrReqFailWithError(jsonData.optString("result"), jsonData.optString("result_error_msg"), false, null, null)
                        }
                    } else {
                        if (jsonData.optString("result") == "1") {
                            AppPreferences.putString("debugUserID", "")
                            delegate?.didSubmitSettings(TAG.SetDebugLogoutUser)
                        } else {
                            delegate?.didSvrReqFailWithError(jsonData.optString("result"), jsonData.optString("result_error_msg"), false, null, null)
                        }
                    }

                }

                "SetMockupUserFavsWrite" -> {
                    val logMsg = "[" + logTag + ")didSvrReqSuccess- " + mockupUserFavsWrite + ")"
                    println(logMsg)
                    AppPreferences.putBoolean("mockupUserFavsWrite", mockupUserFavsWrite)
                    delegate?.didSubmitSettings(TAG.SetMockupUserFavsWrite)
                }
                "SetHtmlJsonChange" -> {
                    val logMsg = "htmlJsonChange: " + htmlJsonChange + " htmlJsonKey: " + htmlJsonKey
                    println(logMsg)
                    // Skipped when htmlJsonKey is null. The delegate is still notified.
                    htmlJsonKey?.let { AppPreferences.putBoolean(it, htmlJsonChange) }
                    delegate?.didSubmitSettings(TAG.SetHtmlJsonChange)
                }
                "COM_HK_REDIRECT_302" -> {
                    delegate?.didSubmitSettings(TAG.COM_HK_REDIRECT_302)
                }

                "GetDebugSession" -> {

                    // Both nested objects are required. If either is missing, the !! throws and
                    // none of the preferences below are written.
                    val ss = jsonData.optJSONObject("data")!!.optJSONObject("session_vars_status")!!
                    // The inverse of the disable flag. For example, "1" stores false, while "0" or
                    // a missing key stores true.
                    AppPreferences.putBoolean("dataEncrypted", !ss.optString("APP_DATA_ENCRYPT_DISABLE").equals("1", false))
                    println("dataEncrypted: " + AppPreferences.getBoolean("dataEncrypted", true))

                    AppPreferences.putBoolean("genEasySessionID", ss.optString("GEN_EASY_SESSIONID").equals("1", false))
                    println("genEasySessionID: " + AppPreferences.getBoolean("genEasySessionID", false))

                    // The safe calls make a missing value null. null.equals("1") is false, so a
                    // missing entry stores false.
                    val isDisableSmartyCache = jsonData.optJSONObject("data")?.optJSONObject("session_vars_status")?.optString("disable_smarty_cache")
                    AppPreferences.putBoolean("disable_smarty_cache", isDisableSmartyCache.equals("1", false))

                    val payMentDebug = jsonData.optJSONObject("data")?.optJSONObject("session_vars_status")?.optString("Payment_DEBUG")
                    AppPreferences.putBoolean("debug_payment", payMentDebug.equals("1", false))

                    val mockupUserID = jsonData.optJSONObject("data")!!.optJSONObject("session_vars_status")!!.optString("LOGIN_MOCKED_USER")
                    // A JSON null comes back from optString as the text "null" and is skipped. An
                    // empty string, however, is stored and overwrites the previous id.
                    if (mockupUserID != null && !mockupUserID.equals("null", false)) {
                        AppPreferences.putString("mockupUserID", mockupUserID)
                    }

                    val mockupUserFavsWrite = ss.optString("MOCKUP_USER_FAVS_WRITE")
                    AppPreferences.putBoolean("mockupUserFavsWrite", mockupUserFavsWrite.equals("1", false))

                    println("mockupUserID: " + AppPreferences.getString("mockupUserID", ""))
                    println("mockupUserFavsWrite: " + AppPreferences.getBoolean("mockupUserFavsWrite", false))

                    val furnitureDetail = ss.optString("APP_FURNITURE_DETAIL_HTML_JSON_CHANGE")
                    // These preference keys are the same two that setHtmlJsonChange accepts, so
                    // both paths share one setting.
                    AppPreferences.putBoolean("furnitureDetail_htmlJsonChange", furnitureDetail.equals("1", false))
                    println("furnitureDetail_htmlJsonChange: " + AppPreferences.getBoolean("furnitureDetail_htmlJsonChange", false))

                    val propertyDetail = ss.optString("APP_PROPERTY_DETAIL_HTML_JSON_CHANGE")
                    AppPreferences.putBoolean("propertyDetail_htmlJsonChange", propertyDetail.equals("1", false))
                    println("propertyDetail_htmlJsonChange: " + AppPreferences.getBoolean("propertyDetail_htmlJsonChange", false))

                    delegate?.didSubmitSettings(TAG.GetDebugSession)
                }
                "PaymentDEBUG" -> {
                    println("paymentDebug: " + paymentDebug)
                    AppPreferences.putBoolean("debug_payment", paymentDebug)
                    delegate?.didSubmitSettings(TAG.PaymentDEBUG)
                }
                "EmulateNotSafeIp" -> {
                    AppPreferences.putBoolean("emulate_not_safe_ip", emulateNotSafeIp)
                    // Two keys are written: the emulation flag and its complement.
                    AppPreferences.putBoolean("isInSafeIP", !emulateNotSafeIp)
                    delegate?.didSubmitSettings(TAG.EmulateNotSafeIp)
                }

                "SET_SQFOOT_MODE" -> {
                    println("squarefootMode: " + squarefootMode)
                    AppPreferences.putBoolean("squarefootMode", squarefootMode)
                    delegate?.didSubmitSettings(TAG.SET_SQFOOT_MODE)
                }

                "SetDelay" -> {
                    // This is one of the few branches that checks the server's result before
                    // reporting success.
                    if (jsonData.optString("result") == "1") {
                        delegate?.didSubmitSettings(TAG.SetDelay)
                    } else {
                        delegate?.didSvrReqFailWithError(jsonData.optString("result"), jsonData.optString("result_error_msg"), false, null, null)
                    }
                }
                "SetDisableSmartyCache" -> {

                    val logMsg = "[" + logTag + ")didSvrReqSuccess- " + disableSmartyCache + ")"
                    println(logMsg)
                    AppPreferences.putBoolean("disable_smarty_cache", disableSmartyCache)
                    delegate?.didSubmitSettings(TAG.SetDisableSmartyCache)
                }
                else -> {
                    // An unrecognised tag is reported to the delegate as a fatal error.
                    delegate?.didSvrReqFailWithError(null, "Unable action for setting", true, null, null)
                }
            }
        }
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Clears the guard so that a failed guarded request does not block later ones.
        this.requestInFlight = false
        CoroutineScope(Dispatchers.Main).launch {
            // Every "[]" in redirectTo is replaced with "{}" before Gson parses it, so an empty
            // array becomes an empty AppNavigation object. A null redirectTo yields null
            // navigation.
            val navigation = if (redirectTo != null) gson.fromJson(redirectTo.replace("[]", "{}"), AppNavigation::class.java) else null
            // The incoming errorCode is not forwarded; the delegate always receives an empty code
            // with the message.
            delegate?.didSvrReqFailWithError("", errorMsg, fatal, navigation, dismissVCOnCancel)
        }
    }

}
