package com.torsavio.hse28_2.basic.model

import okhttp3.CookieJar
import org.json.JSONObject
import prefs.AppPreferences
import java.net.URI

/**
 * The app's run-time configuration:
 * - settings: the "data" of init_app's answer (module apiUrls, app_action, picture_submit, …),
 *   replaced on every init_app;
 * - config: the member status results (login_status, user_id, user_info, …) set by setConfig;
 *   reading it gives the settings with the member status laid over them, so a caller that looks
 *   up a module's apiUrls there finds them too;
 * - userInfo: the other platform's "property" section; cookieJar: the one cookie store that all
 *   clients share.
 * The many getters are the names callers use for the same objects.
 */
object AppConfig {

    private const val DEFAULT_DOMAIN = "https://www.main-site.example"

    @get:JvmName("settingsValue")
    @set:JvmName("settingsValue")
    var settings: JSONObject = JSONObject()

    private var memberStatus: JSONObject = JSONObject()

    @get:JvmName("userInfoValue")
    @set:JvmName("userInfoValue")
    var userInfo: JSONObject? = null

    /** Set from init_app's app_low_resource_mode. */
    @get:JvmName("isLoggedInValue")
    @set:JvmName("isLoggedInValue")
    var isLoggedIn: Boolean = false

    var cookieJar: CookieJar? = null

    val shared: AppConfig get() = this

    // settings and its other names
    fun settings(): JSONObject = settings
    fun getSettings(): JSONObject = settings
    fun setSettings(value: JSONObject) { settings = value }
    fun loadSettings(): JSONObject = settings
    fun appSettings(): JSONObject = settings
    fun settingsObject(): JSONObject = settings
    fun getSettingsObject(): JSONObject = settings
    fun getSettingsJson(): JSONObject = settings
    fun getAppJson(): JSONObject = settings
    fun getConfigJson(): JSONObject = settings
    fun getRootConfig(): JSONObject = settings
    fun getConfigObject(): JSONObject = settings
    fun getAppConfig(): JSONObject = settings
    fun getCurrentConfig(): JSONObject = settings
    fun currentConfig(): JSONObject = settings
    fun currentSettings(): JSONObject = settings
    fun getUploadConfig(): JSONObject = settings
    fun getOcrConfig(): JSONObject = settings
    fun get(): JSONObject = settings
    @get:JvmName("settingsObjectValue") val settingsObject: JSONObject get() = settings
    @get:JvmName("settingsJsonValue") val settingsJson: JSONObject get() = settings
    @get:JvmName("appJsonValue") val appJson: JSONObject get() = settings
    @get:JvmName("configJsonValue") val configJson: JSONObject get() = settings
    val defaults: JSONObject get() = settings

    // config: member status over settings
    @get:JvmName("configValue")
    val config: JSONObject
        get() {
            val merged = JSONObject()
            settings.keys().forEach { merged.put(it, settings.opt(it)) }
            memberStatus.keys().forEach { merged.put(it, memberStatus.opt(it)) }
            return merged
        }
    fun getConfig(): JSONObject = config
    fun setConfig(value: JSONObject) { memberStatus = value }
    fun getObjectFile(): JSONObject = config
    val configJSON: JSONObject get() = memberStatus
    val memberJson: JSONObject get() = memberStatus

    fun setUserInfo(value: JSONObject) { userInfo = value }

    fun isLoggedIn(): Boolean = isLoggedIn
    fun setLoggedIn(value: Boolean) { isLoggedIn = value }

    // hosts and pages
    private val domainName: String get() = AppPreferences.getString("domainName", DEFAULT_DOMAIN)

    /** The host of the current domain, looked up at start to tell the HK network from the CN one. */
    val host: String get() = runCatching { URI(domainName).host }.getOrNull() ?: URI(DEFAULT_DOMAIN).host

    @get:JvmName("baseUrlValue")
    val baseUrl: String get() = domainName
    fun baseUrl(): String = baseUrl

    /** Browsers that links open in, in HK mode, when installed. */
    @get:JvmName("browsersValue")
    val browsers: List<String> = listOf("com.android.chrome", "org.mozilla.firefox", "com.microsoft.emmx")
    fun getBrowsers(): List<String> = browsers

    val contactUsContent: String get() = AppPreferences.getString("contactUs", "")

    val homepageAdsEngUrl: String get() = "$domainName/en/page/homepage-ads"
    val homepageAdsChiUrl: String get() = "$domainName/tc/page/homepage-ads"
    val listingOrderEngUrl: String get() = "$domainName/en/page/listing-order"
    val listingOrderChiUrl: String get() = "$domainName/tc/page/listing-order"
}
