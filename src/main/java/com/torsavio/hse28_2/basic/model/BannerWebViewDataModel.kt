/*
 * Fetches a banner for one placement and hands its HTML, size and click URL to a
 * BannerWebViewDataModelDelegate. requestBanner chooses an endpoint, logs an analytics event when
 * a context is set, and sends the request through a RequestSender whose callbacks return to this
 * object. The public loading flag blocks repeat requests until a callback resets it. Assign
 * context before requesting, because it is passed to the sender and gates the analytics event.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.util.Log
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class BannerWebViewDataModel : NewServerRequestDelegate {
    var delegate: BannerWebViewDataModelDelegate? = null
    var loading: Boolean = false
    /**
     * When null, the analytics event is skipped and null goes to the sender.
     */
    var context: Context? = null
    val tag = "BannerWebViewDataModel"
    private var serverRequest: RequestSender = RequestSender()
    init {
        serverRequest.setDelegate(this)
    }

        enum class TAG {
            getBanner;
        }

    fun requestBanner(bannerType: BANNER_TYPE) {
        if (!loading) {
            loading = true
            // Without loaded settings, fall back to a built-in endpoint for the current domain and language
            val serverURL = if (AppConfig.loadSettings().length() == 0) {
                // Language codes other than the English and Simplified_Chi values fall back to the
                // tc path. Any other domain uses the second host with the same language mapping.
                if (DefaultsKeys().domainName == "https://www.estateportal.example") {
                    when (DefaultsKeys().appLang){
                        APP_LANG.English.app_lang -> "https://www.estateportal.example/en/app/doaction"
                        APP_LANG.Simplified_Chi.app_lang -> "https://www.estateportal.example/cn/app/doaction"
                        else -> "https://www.estateportal.example/tc/app/doaction"
                    }
                } else {
                    when (DefaultsKeys().appLang){
                        APP_LANG.English.app_lang -> "https://www.homelistings.example/en/app/doaction"
                        APP_LANG.Simplified_Chi.app_lang -> "https://www.homelistings.example/cn/app/doaction"
                        else -> "https://www.homelistings.example/tc/app/doaction"
                    }
                }
            } else {
                // With settings loaded, app_action is used as it stands; a missing key gives an
                // empty string.
                AppConfig.loadSettings().optString("app_action")
            }
            // For example, APP_ANDROID_HOMEPAGE sends action=banner_serve with
            // banner_spot_name=SQ_APP_ANDROID_HOMEPAGE.
            val params = Parameters.build {
                append("action", "banner_serve")
                append("banner_spot_name", bannerType.type)
            }

            // The event name joins the prefix and spot name, for example
            // get_banner_SQ_APP_ANDROID_SPLASH.
            context?.let { logAnalyticsEvent(it, "get_banner_"+bannerType.type, mapOf("APPLICATION_ID" to "example.estateportal.client", "VERSION_NAME" to "9.11.0")) }

            serverRequest.send(context, serverURL, params, BannerWebViewDataModel.TAG.getBanner.name)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        // All handling runs inside the launched coroutine, so exceptions are caught there and only
        // logged; the delegate is not told of a parse error.
        scope.launch {
            try {
                // Matches on serverRequest.currentTag rather than the tagName argument; if it
                // differs, nothing is delivered.
                if (serverRequest.currentTag == TAG.getBanner.name) {
                    // Logged-in users get an empty banner without the response being read: empty
                    // html and click URL, zero width and height.
                    if (AppConfig.isLoggedIn()) {
                        loading = false
                        delegate?.didGetBanner("",0,0,"")
                    } else {
                        val dic = jsonData.optJSONObject("data")?.optJSONObject("results")
                        val html: String?
                        val bannerWidth: Int
                        val bannerHeight: Int
                        val clickURLStr: String?
                        if (dic?.optBoolean("hasAds") == true) {
                            html = dic?.optString("html")
                            bannerWidth =
                                dic?.optJSONObject("AppBannerServeData")?.optInt("bannerWidth") ?: 0
                            bannerHeight =
                                dic?.optJSONObject("AppBannerServeData")?.optInt("bannerHeight")
                                    ?: 0
                            clickURLStr =
                                dic?.optJSONObject("AppBannerServeData")?.optString("clickUrl")
                        } else {
                            html = null
                            bannerWidth = 0
                            bannerHeight = 0
                            clickURLStr = null
                        }
                        loading = false
                        delegate?.didGetBanner(html, bannerWidth, bannerHeight, clickURLStr)
                    }
                }
            } catch (e: Exception) {
                loading = false
                Log.e(tag, "[$tag] ${e.message}")
            }
        }
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {

        loading = false
        scope.launch {
            // The server's errorCode is replaced with the fixed code 20007 before it reaches the
            // delegate.
            delegate?.didFailWithError("20007", errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }
}
