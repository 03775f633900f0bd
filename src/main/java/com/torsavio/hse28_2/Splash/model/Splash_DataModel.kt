/*
 * Builds and sends the splash-screen app-initialisation request, then turns the server's JSON
 * reply into stored preferences, global settings and WebView cookies before telling a
 * Splash_DataModelDelegate the result. initApp chooses an endpoint from the saved domain and
 * stored mirror entries, builds a query string from language, version, OS and screen data, and
 * hands it to a RequestSender that calls back into this class. Both callbacks do their work inside
 * scope.launch, and the success path dispatches on the sender's current tag. detectDeviceLang and
 * setDefaultCNLang write the appLang preference that initApp and the success handler both read, so
 * their choice only takes effect when they run before those.
 */
package com.torsavio.hse28_2.Splash.model

import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import contact.ContactInfo
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.launch
import dispatchers.CoroutineDispatchers
import org.json.JSONObject
import prefs.AppPreferences
import java.util.Locale
import kotlin.jvm.JvmOverloads

/**
 * Implements NewServerRequestDelegate so its own RequestSender can report back; the context may be
 * null.
 */
class Splash_DataModel(context: Context?) : NewServerRequestDelegate {
    /**
     * The constructor argument is not kept as a property, so toString() yields the constant name
     * (InitApp, not initApp); that name is what is sent as the request tag and later compared
     * against getCurrentTag().
     */
    enum class TAG(tag: String) {
        InitApp("initApp"), InitAppForOtherPlatform("InitAppForOtherPlatform");

    }

    /**
     * Server Request
     */
    private val logTag = "SplashDM"
    /**
     * Created once in init with this instance as its delegate, so its results arrive in
     * didSvrReqSuccess and didSvrReqFailWithError; the private setter stops other classes from
     * swapping it.
     */
    var serverRequest: RequestSender
        private set

    /**
     * Delegate
     */
    var delegate: Splash_DataModelDelegate?

    var context: Context? = null

    /**
     * Registers this object with the sender before any request can go out; delegate starts null,
     * so results are dropped until a caller assigns one.
     */
    init {
        serverRequest = RequestSender()
        serverRequest.setDelegate(this)
        delegate = null
        this.context = context
    }

    /**
     * Init App
     */
    @JvmOverloads
    fun initApp(
        versionName: String? = "9.11.0",
        geo_mode: String? = null,
        privacy: String? = null
    ) {
        // Sends at most one request per call: a null or empty version fails fatally through the
        // delegate with no request, otherwise the URL and query below are built and sent, with the
        // reply arriving in didSvrReqSuccess or didSvrReqFailWithError.
        Log.i("CountTime", "initApp requestData start")
        Log.i(
            "[" + logTag + "-initApp]",
            " <Started> App version: " + (versionName ?: "nil")
        )
        // Reset before sending, so if the reply lacks a data object the settings stay an empty
        // object rather than keeping an earlier run's values.
        AppConfig.settings = JSONObject()
        // If neither language setter has run, the unknown-language value from APP_LANG is what
        // goes into the lang parameter.
        val appLang = AppPreferences.getString(
            "appLang",
            APP_LANG.Unknow.app_lang
        )
        if (versionName == null || versionName == "") {
            delegate?.didFailWithError(null, "Empty Version Name", true, null, null)
        } else {
            // Stays null without a context, which later becomes screen width and height 0 in the
            // query.
            val screenSize = context?.let { AppUtils.getScreenSize(it) }
            val domainName =
                AppPreferences.getString(
                    "domainName",
                    "https://www.primary.example"
                )

            // Each mirror has a stored JSON entry that didSvrReqSuccess writes the first time the
            // server points at that mirror; an empty or unparseable entry leaves the matching
            // object null, which sends the request back to the primary host.
            val domainInfo_com =
                AppPreferences.getString("28hse.com.cn", "")
            val domainInfo_hk =
                AppPreferences.getString("28hse.hk", "")
            var jsonObject_com: JSONObject? = null
            var jsonObject_hk: JSONObject? = null
            if (domainInfo_com != "") {
                try {
                    jsonObject_com = JSONObject(domainInfo_com)
                } catch (e: Exception) {
                }
            }
            if (domainInfo_hk != "") {
                try {
                    jsonObject_hk = JSONObject(domainInfo_hk)
                } catch (e: Exception) {
                }
            }
            // Endpoint by saved domainName: primary goes to primary; mirror-one keeps this
            // mirror-one default only when its entry parsed, else primary; mirror-two uses
            // mirror-two only when its entry parsed, else primary; any other stored value goes to
            // the legacy host.
            var URL = "https://www.mirror-one.example/init_app.php"
            if (domainName == "https://www.primary.example") {
                URL = "https://www.primary.example/init_app.php"
            } else if (domainName == "https://www.mirror-one.example") {
                if (jsonObject_hk == null) {
                    URL = "https://www.primary.example/init_app.php"
                }
            } else {
                if (domainName == "https://www.mirror-two.example") {
                    if (jsonObject_com == null) {
                        URL = "https://www.primary.example/init_app.php"
                    } else {
                        URL = "https://www.mirror-two.example/init_app.php"
                    }
                } else {
                    URL = "https://www.legacy.example/init_app.php"
                }
            }

            var osVersion: String? = null
            // The mere presence of the skip key switches to the stored OS version (default 11),
            // whatever that key holds; otherwise the device's release string is reported.
            if (AppPreferences.contains("skipLowOSverion")) {
                osVersion = AppPreferences.getString("OSverion", "11")
            } else {
                osVersion = Build.VERSION.RELEASE
            }
            // Example: lang value L, version 9.11.0, OS 14 and a 1080 by 2400 screen give
            // init_app.php?lang=L&android_version_name=9.11.0&os_version=14&screen_width=1080&screen_height=2400,
            // with geo_mode and privacy appended only when non-empty.
            var paramText =
                "$URL?lang=$appLang&android_version_name=$versionName&os_version=$osVersion&screen_width=${screenSize?.first
                    ?: 0}&screen_height=${screenSize?.second ?: 0}"
            if (geo_mode != null && geo_mode.length > 0) {
                paramText = "$paramText&geo_mode=${geo_mode}"
            }
            if (privacy != null && privacy.length > 0) {
                paramText = "$paramText&privacy=${privacy}"
            }
            // All data travels in the query string, so the form parameters are empty; the tag
            // string is what lets didSvrReqSuccess pick the InitApp branch.
            serverRequest.sendRequest(
                context,
                paramText,
                ParametersBuilder().build(),
                TAG.InitApp.toString(),
                false,
                CoroutineDispatchers.IoDispatcher.getDispatcher()
            )

            println("[Async Check] If this is earlier than Server Response. The Request is Async.")
        }
    }

    /**
     * Relays the sender's failure unchanged to the delegate from inside scope.launch rather than
     * directly within the sender's callback.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    /**
     * Ignores tagName and reads the sender's current tag inside the coroutine instead; the InitApp
     * branch writes every setting before calling didSubmitSplash, and an unrecognised tag is
     * reported as a fatal error.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        println("[" + logTag + "-" + (serverRequest.getCurrentTag() ?: "") + "] <Completed>")
        scope.launch {
            val currentTag = serverRequest.getCurrentTag()
            if (currentTag == TAG.InitApp.toString()) {
                // Only a present data object replaces settings; otherwise the empty object set in
                // initApp remains.
                jsonData.optJSONObject("data")?.let { AppConfig.settings = it }
                // optString gives an empty string for a missing key and the elvis covers a missing
                // data object, so app_action is never null here.
                val app_action = jsonData.optJSONObject("data")?.optString("app_action") ?: ""
                // First redirect only: when app_action mentions mirror-one and its entry is still
                // empty, the entry becomes {"date": current millis}, domainName switches to
                // mirror-one and withoutDays is set to 31; the entry is then non-empty, so later
                // replies skip this and the next initApp targets mirror-one.
                if (app_action.contains("https://www.mirror-one.example")) {
                    if (AppPreferences.getString(
                            "28hse.hk",
                            ""
                        ) == ""
                    ) {
                        var jsonObject = JSONObject()
                        jsonObject.put("date", System.currentTimeMillis())
                        AppPreferences.putString(
                            "28hse.hk",
                            jsonObject.toString()
                        )
                        AppPreferences.putString("domainName", "https://www.mirror-one.example")
                        AppPreferences.putLong(
                            "withoutDays",
                            31L
                        )
                    }
                } else if (app_action.contains("https://www.mirror-two.example")) {
                    // Same first-time switch for mirror-two, using its own stored entry.
                    if (AppPreferences.getString(
                            "28hse.com.cn",
                            ""
                        ) == ""
                    ) {
                        var jsonObject = JSONObject()
                        jsonObject.put("date", System.currentTimeMillis())
                        AppPreferences.putString(
                            "28hse.com.cn",
                            jsonObject.toString()
                        )
                        AppPreferences.putString("domainName", "https://www.mirror-two.example")
                        AppPreferences.putLong(
                            "withoutDays",
                            31L
                        )

                    }
                }
                // isLoggedIn takes the reply's app_low_resource_mode flag, defaulting to false
                // when data or the key is absent.
                AppConfig.apply {
                    isLoggedIn =
                        jsonData.optJSONObject("data")?.optBoolean("app_low_resource_mode")
                            ?: false
                }
                // When "data" is missing, a null value is stored and the later steps still run.
                AppPreferences.putString(
                    "json_init",
                    jsonData.optJSONObject("data")?.toString()
                )
                // Only the exact string 1 counts as true; a missing debug block or any other value
                // stores false.
                val isInSafeIP: String? =
                    jsonData.optJSONObject("data")?.optJSONObject("debug")
                        ?.optString("is_in_safe_ip")
                AppPreferences.putBoolean("isInSafeIP", isInSafeIP == "1")

                // Stores null when any parent object is missing, but an empty string when apiUrls
                // exists without aboutus, since optString defaults to empty.
                var about_us: String? =
                    jsonData.optJSONObject("data")?.optJSONObject("about_us")
                        ?.optJSONObject("apiUrls")?.optString("aboutus")
                AppPreferences.putString("about_us", about_us)
                AppPreferences.putBoolean("isRevampSvr", jsonData.optJSONObject("data")?.optBoolean("is_revamp_server")?:false)
                var contact28him =
                    jsonData.optJSONObject("data")?.optJSONObject("contact_28Hse")
                        ?.optJSONObject("general")
                // General contact details are saved only when present, so a reply without them
                // leaves the earlier stored value in place.
                if (contact28him != null) {
                    ContactInfo(contact28him)
                    AppPreferences.putString("contact28Hse_general", contact28him.toString())
                }
                // Same rule for these three flags: only the string 1 stores true.
                AppPreferences.putBoolean("show_membercenter", jsonData.optJSONObject("data")?.optString("show_membercenter") == "1")
                AppPreferences.putBoolean(
                    "show_purchase",
                    jsonData.optJSONObject("data")?.optString("show_purchase") == "1"
                )
                AppPreferences.putBoolean(
                    "epi_open_for_public",
                    jsonData.optJSONObject("data")?.optString("epi_open_for_public") == "1"
                )
                val contactSales =
                    jsonData.optJSONObject("data")?.optJSONObject("contact_28Hse")
                        ?.optJSONArray("sales")

                // An absent or empty sales array keeps whatever was stored before.
                if (contactSales != null && contactSales.length() >= 1) {
                    AppPreferences.putString(
                        "contact28Hse_sales",
                        contactSales.toString()
                    )
                }
                // Read after the mirror switch above, so a reply that has just moved the app to a
                // mirror already stores that mirror's cookies.
                val domainName: String = AppPreferences.getString(
                    "domainName",
                    "https://www.primary.example"
                )
                // Each known host has its session and server-choice cookies copied into
                // preferences and its cookies synced to the WebView; the legacy fallback instead
                // stores its own session cookie under session_id_info and sets no selectedSer.
                if (domainName == "https://www.primary.example") {
                    AppPreferences.putString(
                        "session_id",
                        serverRequest.getCookieValue(
                            "https://www.primary.example",
                            "PHPSESSID"
                        )
                    )
                    AppPreferences.putString(
                        "selectedSer",
                        serverRequest.getCookieValue(
                            "https://www.primary.example",
                            "hse28_server_set"
                        )
                    )
                    AppUtils.syncCookiesToWebView("https://www.primary.example")
                } else if (domainName == "https://www.mirror-one.example") {
                    AppPreferences.putString(
                        "session_id",
                        serverRequest.getCookieValue(
                            "https://www.mirror-one.example",
                            "PHPSESSID"
                        )
                    )
                    AppPreferences.putString(
                        "selectedSer",
                        serverRequest.getCookieValue(
                            "https://www.mirror-one.example",
                            "hse28_server_set"
                        )
                    )
                    AppUtils.syncCookiesToWebView("https://www.mirror-one.example")
                } else {
                    if (domainName == "https://www.mirror-two.example") {
                        AppPreferences.putString(
                            "session_id",
                            serverRequest.getCookieValue(
                                "https://www.mirror-two.example",
                                "PHPSESSID"
                            )
                        )
                        AppPreferences.putString(
                            "selectedSer",
                            serverRequest.getCookieValue(
                                "https://www.mirror-two.example",
                                "hse28_server_set"
                            )
                        )
                        AppUtils.syncCookiesToWebView("https://www.mirror-two.example")
                    } else {
                        AppPreferences.putString(
                            "session_id_info",
                            serverRequest.getCookieValue(
                                "https://www.legacy.example",
                                "HSE28SESSID"
                            )
                        )
                        AppUtils.syncCookiesToWebView("https://www.legacy.example")
                    }
                }
                // Stored as received; when data exists but a key is missing the value is an empty
                // string, and when data is missing null is stored.
                var bank_payment =
                    jsonData.optJSONObject("data")?.optJSONObject("bank_payment")
                        ?.toString()
                AppPreferences.putString("bank_payment", bank_payment)
                AppPreferences.putString(
                    "app_html_viewcontainner",
                    jsonData.optJSONObject("data")?.optString("app_html_viewcontainner")
                )
                AppPreferences.putString(
                    "home_page_wallpaper",
                    jsonData.optJSONObject("data")?.optString("home_page_wallpaper")
                )
                AppPreferences.putString(
                    "home_page_wallpaper_color_mode",
                    jsonData.optJSONObject("data")?.optString("home_page_wallpaper_color_mode")
                )

                // Slogans follow the stored language: the two Chinese variants arrive
                // Base64-encoded and are decoded as UTF-8, while the English path stores the text
                // unchanged.
                val appLang: String = AppPreferences.getString(
                    "appLang",
                    APP_LANG.Unknow.app_lang
                )
                if (appLang == APP_LANG.Traditional_Chi.app_lang) {
                    var encodeString: String? =
                        jsonData.optJSONObject("data")?.optString("home_page_wording_tc_1")
                    // encodeString is null only when data is missing, which skips the let; a
                    // missing key gives an empty string that decodes to an empty slogan.
                    encodeString?.let {
                        AppPreferences.putString(
                            "slogan_1",
                            Base64.decode(it, Base64.DEFAULT).toString(Charsets.UTF_8)
                        )
                    }
                    encodeString =
                        jsonData.optJSONObject("data")?.optString("home_page_wording_tc_2")
                    encodeString?.let {
                        AppPreferences.putString(
                            "slogan_2",
                            Base64.decode(it, Base64.DEFAULT).toString(Charsets.UTF_8)
                        )
                    }
                } else if (appLang == APP_LANG.Simplified_Chi.app_lang) {
                    var encodeString: String? =
                        jsonData.optJSONObject("data")?.optString("home_page_wording_cn_1")
                    encodeString?.let {
                        AppPreferences.putString(
                            "slogan_1",
                            Base64.decode(it, Base64.DEFAULT).toString(Charsets.UTF_8)
                        )
                    }

                    encodeString =
                        jsonData.optJSONObject("data")?.optString("home_page_wording_cn_2")
                    encodeString?.let {
                        AppPreferences.putString(
                            "slogan_2",
                            Base64.decode(it, Base64.DEFAULT).toString(Charsets.UTF_8)
                        )
                    }
                } else {
                    // Any language other than the two Chinese values, including the unknown value,
                    // takes this path.
                    var encodeString: String? =
                        jsonData.optJSONObject("data")?.optString("home_page_wording_en_1")
                    encodeString?.let {
                        AppPreferences.putString("slogan_1", it)
                    }
                    encodeString =
                        jsonData.optJSONObject("data")?.optString("home_page_wording_en_2")
                    encodeString?.let {
                        AppPreferences.putString("slogan_2", it)
                    }
                }

                // A version change marks every BuyRent and MobilePageChannel pair for a menu
                // refresh under keys prefixed by the current language, then saves the new version;
                // the catch keeps a failure here from skipping the delegate call below.
                try {
                    val menu_ver =
                        jsonData.optJSONObject("data")?.optJSONObject("menu_ver")?.optString("property")
                    // A missing data object gives a null version, which never equals the stored
                    // string, so that case also sets every flag and stores null as the version.
                    if (menu_ver != AppPreferences.getString(
                            "property_menu_ver",
                            ""
                        )
                    ) {
                        for (action in Property_Key.BuyRent.values()) {
                            for (channel in Property_Key.MobilePageChannel.values()) {
                                AppPreferences.putBoolean(
                                    appLang + "property_menu_update" + action.name + channel.name,
                                    true
                                );
                            }
                        }
                        AppPreferences.putString(
                            "property_menu_ver",
                            menu_ver
                        )
                    } else {
                        // With the version unchanged nothing is written; the loops only log each
                        // key and a flag read.
                        for (action in Property_Key.BuyRent.values()) {
                            for (channel in Property_Key.MobilePageChannel.values()) {
                                var tmp =
                                    appLang + "property_menu_update" + action.name + channel.name
                                Log.i(
                                    "isMenuUpdate",
                                    "tmp:" + tmp + " isMenuUpdate:" + AppPreferences.getBoolean(
                                        "property_menu_update" + action.name + channel.name,
                                        true
                                    )
                                )
                            }
                        }
                    }


                } catch (ex: Exception) {
                    Log.e("CountTime", ex.message.toString())
                }

                /* WebService Responsed but Success */
                Log.i("CountTime", "initApp requestData done")

                // Called last so that every preference above is in place when the delegate reacts.
                delegate?.didSubmitSplash(TAG.InitApp)

            } else if (currentTag == TAG.InitAppForOtherPlatform.toString()) {
                // Other-platform init only stores that host's session cookie and syncs its
                // cookies; this path makes no delegate callback.
                AppPreferences.putString(
                    "other_session_id",
                    serverRequest.getCookieValue(
                        "https://www.other-platform.example",
                        "PHPSESSID"
                    )
                )
                AppUtils.syncCookiesToWebView("https://www.other-platform.example")
            } else {
                // Any other tag is reported as a fatal failure with no error code.
                delegate?.didFailWithError(null, "Unable action for splash", true, null, null)

            }
        }
    }

    /**
     * Picks appLang when no HK-specific language is saved: a Chinese device language is refined by
     * its full tag, English maps to English, and every other case, including an empty language,
     * falls back to traditional Chinese. When appLangHK is set it is copied to appLang instead;
     * this method never writes appLangHK.
     */
    fun detectDeviceLang() {
        if (AppPreferences.getString(
                "appLangHK",
                APP_LANG.Unknow.app_lang
            ) == APP_LANG.Unknow.app_lang
        ) {
            var deviceLang = Locale.getDefault().language
            if (deviceLang == APP_LANG.Traditional_Chi.app_lang || deviceLang == APP_LANG.Simplified_Chi.app_lang) {
                // For a tag equal to neither enum tag, one containing both zh and Hans picks
                // simplified Chinese and any other picks traditional.
                var deviceLangWithRegion = Locale.getDefault().toLanguageTag()
                if (deviceLangWithRegion == APP_LANG.Traditional_Chi.toLanguageTag()) {
                    AppPreferences.putString("appLang", APP_LANG.Traditional_Chi.app_lang)
                } else if (deviceLangWithRegion == APP_LANG.Simplified_Chi.toLanguageTag()) {
                    AppPreferences.putString("appLang", APP_LANG.Simplified_Chi.app_lang)
                } else {
                    if (deviceLangWithRegion.contains("zh", ignoreCase = false) && deviceLangWithRegion.contains(
                            "Hans",
                            ignoreCase = false
                        )
                    ) {
                        AppPreferences.putString("appLang", APP_LANG.Simplified_Chi.app_lang)
                    } else {
                        AppPreferences.putString("appLang", APP_LANG.Traditional_Chi.app_lang)
                    }
                }
            } else if (deviceLang == APP_LANG.English.app_lang) {
                AppPreferences.putString("appLang", APP_LANG.English.app_lang)
            } else if (deviceLang == "") {
                AppPreferences.putString("appLang", APP_LANG.Traditional_Chi.app_lang)
            } else {
                AppPreferences.putString("appLang", APP_LANG.Traditional_Chi.app_lang)
            }
        } else {
            val appLangHKVersion =
                AppPreferences.getString(
                    "appLangHK",
                    APP_LANG.Unknow.app_lang
                )
            AppPreferences.putString(
                "appLang",
                appLangHKVersion
            )
        }
    }

    /**
     * Unlike detectDeviceLang, the first run stores simplified Chinese in both appLang and
     * appLangCN, so later calls copy appLangCN back and keep any choice saved there.
     */
    fun setDefaultCNLang() {
        if (AppPreferences.getString(
                "appLangCN",
                APP_LANG.Unknow.app_lang
            ) == APP_LANG.Unknow.app_lang
        ) {
            AppPreferences.putString(
                "appLang",
                APP_LANG.Simplified_Chi.app_lang
            )
            AppPreferences.putString(
                "appLangCN",
                APP_LANG.Simplified_Chi.app_lang
            )
        } else {
            val appLangCNVersion =
                AppPreferences.getString(
                    "appLangCN",
                    APP_LANG.Unknow.app_lang
                )
            AppPreferences.putString(
                "appLang",
                appLangCNVersion
            )
        }
    }


}
