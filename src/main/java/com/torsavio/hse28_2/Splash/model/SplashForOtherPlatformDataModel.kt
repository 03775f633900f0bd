/*
 * Runs the splash-time init_app handshake against several portal hosts and turns the JSON replies
 * into stored preferences and app config. Each request method builds a GET URL with language and
 * OS version and sends it through one shared RequestSender under a tag string. RequestSender
 * reports back to this object, and both callbacks branch on the sender's currentTag to decide what
 * to persist. A reply on the main host that fails with code "20003" triggers a retry on the CN
 * host. The full-data reply and the hk probe end by notifying the delegate through didInitApp,
 * which the listener needs in order to continue.
 */
package com.torsavio.hse28_2.Splash.model

import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.isGooglePlayAvailable
import com.torsavio.hse28_2.basic.model.syncCookiesToWebView
import contact.ContactInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import io.ktor.http.Parameters
import prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import dispatchers.CoroutineDispatchers
import org.json.JSONObject

class SplashForOtherPlatformDataModel(context: Context?) : NewServerRequestDelegate {
    private val logTag = "SplashForOtherPlatformDM"
    /**
     * One sender serves every request here; both callbacks read its currentTag to know which
     * request finished, and the cookie jar behind getCookieValue is read from it after success.
     */
    val requestManager = RequestSender()
    /**
     * May be null; it is handed to every send call and to isGooglePlayAvailable, where a null
     * context counts as Play being unavailable.
     */
    private var context = context
    /**
     * Registers this object as the sender's delegate so the success and failure callbacks below
     * are invoked on it.
     */
    init {
        requestManager.setDelegate(this)
    }

    /**
     * Targets the main host only when the stored crossDomainName equals it exactly, including when
     * nothing is stored; any other value goes to the CN host. The tag follows the same choice, so
     * the reply is handled by the matching success branch.
     */
    fun requestInitApp() {
        val lang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
        val currentDomain = AppPreferences.getString("crossDomainName", "https://www.portal-main.example")
        val url = (if (currentDomain == "https://www.portal-main.example") {
            "https://www.portal-main.example/init_app.php"
        } else {
            "https://www.portal-cn.example/init_app.php"
        })+ "?lang=$lang&android_version_name=3.14.0&os_version=${Build.VERSION.RELEASE}"

        this.requestManager.send(context = this.context, url = url, post = Parameters.build {},
            requestTag = if (currentDomain == "https://www.portal-main.example") "InitAppForOtherPlatform" else "InitAppForOtherPlatformCN",
            dispatcher = CoroutineDispatchers.ioDispatcher())
    }


    /**
     * The callbacks compare currentTag with each constant's name, so the names must stay identical
     * to the requestTag strings passed to send; the constructor string takes no part in that
     * matching.
     */
    enum class TAG(tag: String) {
        InitAppForOtherPlatform("InitAppForOtherPlatform"),
        InitAppForOtherPlatformCN("InitAppForOtherPlatformCN"),
        InitAppTryToConnect28hseDotCom("InitAppTryToConnect28hseDotCom"),
        TryToConnectGoogle("InitAppTryToConnect28hseDotCom"),
        TryToConnect28hseDotComWithInitData("TryToConnect28hseDotComWithInitData")
    }


    /**
     * Adds nothing beyond the inherited destroy behaviour.
     */
    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {

        // connectGoogleSuccess is first set to true and then overwritten with false only for error
        // "20003", which also forces AMapMode on. For any other error, AMapMode is on exactly when
        // Play services are unavailable or the context is null.
        if (this.requestManager.currentTag == TAG.TryToConnectGoogle.name) {
            AppPreferences.putBoolean("connectGoogleSuccess", true)
            if (errorCode == "20003") {
                AppPreferences.putBoolean("connectGoogleSuccess", false)
                AppPreferences.putBoolean("AMapMode", true)
            } else {
                AppPreferences.putBoolean("AMapMode", !(context?.let { isGooglePlayAvailable(it) } ?: false))
            }
        } else if (this.requestManager.currentTag == TAG.TryToConnect28hseDotComWithInitData.name) {

            // A failed full-data request only clears the success flag and does not call
            // didInitApp, so the listener gets no notification for this case.
            AppPreferences.putBoolean("returnSuccessTo28hseDotCom", false)

        } else if (this.requestManager.currentTag == TAG.InitAppTryToConnect28hseDotCom.name) {
            // The hk probe reports didInitApp on both failure and success, and the listener tells
            // them apart through returnSuccessTo28hseDotCom, which is therefore written before the
            // callback.
            AppPreferences.putBoolean("returnSuccessTo28hseDotCom", false)
            scope.launch {
                this@SplashForOtherPlatformDataModel.delegate?.didInitApp(TAG.InitAppTryToConnect28hseDotCom)
            }
        } else if (this.requestManager.currentTag == TAG.InitAppForOtherPlatform.name) {

            // Only error "20003" on the main host falls back to the CN host. Other errors, and any
            // failure of the CN request itself, are dropped without a retry.
            if (errorCode == "20003") {
                requestInitAppCN()
            }

        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        // The log line and the branch below use currentTag and ignore the tagName argument.
        Log.i(logTag, "${this.requestManager.currentTag ?: ""}] <Completed>")
        scope.launch {
            when (this@SplashForOtherPlatformDataModel.requestManager.currentTag) {
                TAG.InitAppForOtherPlatform.name -> {
                    // Saves the main host's PHPSESSID cookie and copies it to the WebView, so web
                    // pages share the native session. data.property is applied only when both
                    // objects are present.
                    AppPreferences.putString(
                        "other_session_id", this@SplashForOtherPlatformDataModel.requestManager.getCookieValue(
                            "https://www.portal-main.example", "PHPSESSID"))
                    jsonData.optJSONObject("data")?.optJSONObject("property")?.let {
                        AppConfig.setUserInfo(it)
                    }
                    syncCookiesToWebView("https://www.portal-main.example")
                }
                TAG.InitAppForOtherPlatformCN.name -> {
                    AppPreferences.putString(
                        "other_session_id", this@SplashForOtherPlatformDataModel.requestManager.getCookieValue(
                            "https://www.portal-cn.example", "PHPSESSID"))
                    jsonData.optJSONObject("data")?.optJSONObject("property")?.let {
                        AppConfig.setUserInfo(it)
                    }
                    syncCookiesToWebView("https://www.portal-cn.example")
                }
                // A successful Google probe changes nothing.
                TAG.TryToConnectGoogle.name -> {

                }
                TAG.InitAppTryToConnect28hseDotCom.name -> {
                    AppPreferences.putBoolean("returnSuccessTo28hseDotCom", true)
                    this@SplashForOtherPlatformDataModel.delegate?.didInitApp(TAG.InitAppTryToConnect28hseDotCom)
                }
                TAG.TryToConnect28hseDotComWithInitData.name -> {
                    // Clears both domain markers and resets the domains to hk and main before the
                    // reply's values are applied, so settings left over from an earlier run do not
                    // carry over.
                    AppPreferences.putString("28hse.com.cn", "")
                    AppPreferences.putString("28hse.hk", "")
                    AppPreferences.putString("domainName", "https://www.portal-hk.example")
                    AppPreferences.putString("crossDomainName", "https://www.portal-main.example")
                    AppPreferences.putBoolean("connectTimeoutTo28hseHK", false)
                    AppPreferences.putBoolean("returnSuccessTo28hseDotCom", true)
                    AppPreferences.putBoolean("baiduAnalytics", false)
                    AppPreferences.putBoolean(
                        "AMapMode",
                        !(this@SplashForOtherPlatformDataModel.context?.let { isGooglePlayAvailable(it) } ?: false)
                    )
                    jsonData.optJSONObject("data")?.let {
                        AppConfig.setSettings(it)
                    }
                    
                    

                    // A missing data object or app_action gives "" here, which does not contain
                    // the mirror host, so the domain stays on hk.
                    if ((jsonData.optJSONObject("data")?.optString("app_action")?:"")
                            .contains("https://www.portal-mirror.example")) {
                        // The key was set to "" at the start of this branch, so the mirror switch
                        // records the current time in milliseconds as {"date": …}, points
                        // domainName at the mirror host and stores withoutDays 31.
                        if(AppPreferences.getString("28hse.com.cn", "") == "") {
                            AppPreferences.putString("28hse.com.cn", JSONObject().apply {
                                this.put("date", System.currentTimeMillis())
                            }.toString())
                            AppPreferences.putString("domainName", "https://www.portal-mirror.example")
                            AppPreferences.putLong("withoutDays", 31)
                        }
                    }
                    AppConfig.setLoggedIn(
                        value = (jsonData.optJSONObject("data")?.optBoolean("app_low_resource_mode")
                            ?: false)
                    )
                    // When "data" is missing, a null value is stored and the later steps still run.
                    AppPreferences.putString("json_init", jsonData.optJSONObject("data")?.toString())

                    // isInSafeIP is true only for the exact string "1"; a missing debug object
                    // gives null and a missing key gives "", and both store false.
                    val SESSID = jsonData.optJSONObject("data")?.optJSONObject("debug")?.optString("is_in_safe_ip")
                    AppPreferences.putBoolean("isInSafeIP", SESSID == "1")
                    AppPreferences.putString("about_us", jsonData.optJSONObject("data")?.optJSONObject("about_us")?.optJSONObject("apiUrls")?.optString("aboutus"))

                    AppPreferences.putBoolean("isRevampSvr", jsonData.optJSONObject("data")?.optBoolean("is_revamp_server")?:false)

                    // The general contact object is stored as JSON text only when both
                    // contact_28Hse and general exist.
                    jsonData.optJSONObject("data")?.let {
                        it.optJSONObject("contact_28Hse")?.optJSONObject("general")?.let {
                            ContactInfo(it)
                            AppPreferences.putString("contact28Hse_general", it.toString() )
                        }
                    }



                    // Both flags need the string "1"; a missing key makes optString return "",
                    // which stores false.
                    AppPreferences.putBoolean("show_membercenter", jsonData.optJSONObject("data")?.optString("show_membercenter") == "1")
                    AppPreferences.putBoolean("show_purchase", jsonData.optJSONObject("data")?.optString("show_purchase") == "1")

                    jsonData.optJSONObject("data")?.let {
                        // Sales contacts are written only when the array has at least one entry,
                        // so an empty or missing array leaves any earlier contact28Hse_sales value
                        // unchanged.
                        if((it.optJSONObject("contact_28Hse")?.optJSONArray("sales")?.length() ?: 0) >= 1) {
                            it.optJSONObject("contact_28Hse")?.optJSONArray("sales")?.let {
                                AppPreferences.putString("contact28Hse_sales", it.toString() )

                            }
                        }
                    }


                    // The hk branch keeps the PHPSESSID and hse28_server_set cookies of the hk
                    // host. Any other domain, such as the mirror host set above, keeps the info
                    // host's HSE28SESSID instead. Each branch then copies that host's cookies to
                    // the WebView.
                    if (DefaultsKeys().domainName == "https://www.portal-hk.example") {
                        AppPreferences.putString("session_id",this@SplashForOtherPlatformDataModel.requestManager.getCookieValue("https://www.portal-hk.example","PHPSESSID"))
                        AppPreferences.putString("selectedSer",this@SplashForOtherPlatformDataModel.requestManager.getCookieValue("https://www.portal-hk.example","hse28_server_set"))
                        syncCookiesToWebView("https://www.portal-hk.example")
                    }else {
                        AppPreferences.putString("session_id_info",this@SplashForOtherPlatformDataModel.requestManager.getCookieValue("https://www.portal-info.example","HSE28SESSID"))
                        syncCookiesToWebView("https://www.portal-info.example")
                    }

                    AppPreferences.putString("bank_payment", jsonData.optJSONObject("data")?.optJSONObject("bank_payment")?.toString())

                    // optString returns "" for an absent key, so these keys get "" when data
                    // exists and null only when data itself is missing.
                    AppPreferences.putString("app_html_viewcontainner", jsonData.optJSONObject("data")?.optString("app_html_viewcontainner"))
                    AppPreferences.putString("home_page_wallpaper", jsonData.optJSONObject("data")?.optString("home_page_wallpaper"))
                    AppPreferences.putString("home_page_wallpaper_color_mode", jsonData.optJSONObject("data")?.optString("home_page_wallpaper_color_mode"))
                    // The slogan wording is picked by the stored language. The Chinese variants
                    // arrive Base64-encoded and are decoded into a String in the platform charset,
                    // while English is stored as is. Since optString never yields null, a missing
                    // key stores an empty slogan. Malformed Base64 makes decode throw, outside the
                    // try block further down.
                    val lang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
                    if (lang == APP_LANG.Traditional_Chi.app_lang) {
                        jsonData.optJSONObject("data")?.optString("home_page_wording_tc_1")?.let {
                            val bytes = Base64.decode(it, Base64.DEFAULT)
                            AppPreferences.putString("slogan_1", String(bytes))
                        }
                        jsonData.optJSONObject("data")?.optString("home_page_wording_tc_2")?.let {
                            val bytes = Base64.decode(it, Base64.DEFAULT)
                            AppPreferences.putString("slogan_2", String(bytes))
                        }

                    } else if (lang == APP_LANG.Simplified_Chi.app_lang) {
                        jsonData.optJSONObject("data")?.optString("home_page_wording_cn_1")?.let {
                            val bytes = Base64.decode(it, Base64.DEFAULT)
                            AppPreferences.putString("slogan_1", String(bytes))
                        }
                        jsonData.optJSONObject("data")?.optString("home_page_wording_cn_2")?.let {
                            val bytes = Base64.decode(it, Base64.DEFAULT)
                            AppPreferences.putString("slogan_2", String(bytes))
                        }

                    } else {
                        jsonData.optJSONObject("data")?.optString("home_page_wording_en_1")?.let {
                            AppPreferences.putString("slogan_1", it)
                        }
                        jsonData.optJSONObject("data")?.optString("home_page_wording_en_2")?.let {
                            AppPreferences.putString("slogan_2", it)
                        }
                    }


                    try {
                        // newVer is null when data or menu_ver is missing and "" when the property
                        // key is absent. The comparison uses "" as the stored default, so a first
                        // run with a real version marks every menu for refresh.
                        val newVer = jsonData.optJSONObject("data")?.optJSONObject("menu_ver")?.optString("property")
                        if ((newVer != AppPreferences.getString("property_menu_ver", ""))) {
                            // Sets one flag for every BuyRent × MobilePageChannel pair, keyed as
                            // language + "property_menu_update" + buy/rent name + channel name.
                            // For example, two BuyRent values and three channels give six keys.
                            // The new version is stored only after all flags are set.
                            Property_Key.BuyRent.values().forEach { buyRent ->
                                Property_Key.MobilePageChannel.values().forEach { channel ->
                                    AppPreferences.putBoolean("${lang}property_menu_update${buyRent.name}${channel.name}",true)
                                }
                            }
                            AppPreferences.putString("property_menu_ver", newVer)
                        } else {
                            // When the version is unchanged, nothing is written and this loop only
                            // logs the per-menu keys.
                            Property_Key.BuyRent.values().forEach { buyRent ->
                                Property_Key.MobilePageChannel.values().forEach { channel ->
                                    val tmp1 ="${lang}property_menu_update${buyRent.name}${channel.name}"
                                    val tmp2 ="property_menu_update${buyRent.name}${channel.name}"
                                    Log.i("isMenuUpdate","tmp:$tmp1 isMenuUpdate:${AppPreferences.getBoolean(tmp2,true)}")
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // Exceptions are caught only around the menu-version step; they are logged
                        // and the branch still goes on to didInitApp.
                        Log.e("CountTime", "${e.message}")
                    }
                    // Runs after every preference above has been written, so the listener can read
                    // the fresh values.
                    this@SplashForOtherPlatformDataModel.delegate?.didInitApp(TAG.TryToConnect28hseDotComWithInitData)
                    Log.i("CountTime", "initApp requestData done")

                }
            }
        }
    }
    /**
     * Fallback used after a "20003" error on the main host. It always targets the CN host under
     * the CN tag, whatever crossDomainName holds.
     */
    fun requestInitAppCN() {
        val lang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
        val url = "https://www.portal-cn.example/init_app.php?lang=$lang&android_version_name=3.14.0&os_version=${Build.VERSION.RELEASE}"

        this.requestManager.send(context = this.context, url = url, post = Parameters.build {},
            requestTag = "InitAppForOtherPlatformCN",
            dispatcher = CoroutineDispatchers.ioDispatcher())
    }

    /**
     * The language is always Traditional Chinese here. A null versionName is interpolated as the
     * text "null", while omitting the argument sends "9.11.0". Both outcomes of this probe reach
     * didInitApp.
     */
    fun requestInitAppHk(versionName: String? = "9.11.0") {

        val url = "https://www.portal-hk.example/init_app.php?lang=${APP_LANG.Traditional_Chi.app_lang}&android_version_name=$versionName&os_version=${Build.VERSION.RELEASE}"

        this.requestManager.send(context = this.context, url = url, post = Parameters.build {},
            requestTag = "InitAppTryToConnect28hseDotCom",
            dispatcher = CoroutineDispatchers.ioDispatcher())
    }
    /**
     * Unlike the hk probe, this reads the stored language, defaulting to Traditional Chinese.
     * geo_mode and privacy are appended only when non-null and non-empty. For example, geo_mode
     * "a" with privacy "" gives …&os_version=<release>&geo_mode=a with no privacy parameter.
     */
    fun requestInitWithPrivacy(versionName: String? = "9.11.0", geo_mode: String? = null, privacy: String? = null) {
        val lang = AppPreferences.getString("appLang", APP_LANG.Traditional_Chi.app_lang)
        val url: String
        if(geo_mode!=null && geo_mode.length > 0){
            url = "https://www.portal-hk.example/init_app.php?lang=${lang}&android_version_name=${versionName}&os_version=${Build.VERSION.RELEASE}&geo_mode=${geo_mode}"
        }else{
            url = "https://www.portal-hk.example/init_app.php?lang=${lang}&android_version_name=${versionName}&os_version=${Build.VERSION.RELEASE}"
        }

        val urlWithPrivacy = if(privacy!=null && privacy.length > 0) url + "&privacy=$privacy" else url
        this.requestManager.send(context = this.context, url = urlWithPrivacy, post = Parameters.build {},
            requestTag = "TryToConnect28hseDotComWithInitData",
            dispatcher = CoroutineDispatchers.ioDispatcher())
    }

/////////delegate//////////////////
    var delegate: SplashForOtherPlatformDataModelDelegate? = null
    /**
     * Java callers see this accessor as requestScope(). It returns the same scope that both
     * callbacks launch their work on.
     */
    @JvmName("requestScope")
    fun getScope(): CoroutineScope {
        return scope
    }
}
