/*
 * Asks a server whether an app url is valid by posting action=url_check with the decoded url, then
 * turns the reply into an AppNavigation for the delegate. checkAppUrl sets the requesting flag,
 * which blocks further checks until didSvrReqSuccess or didSvrReqFailWithError clears it. The init
 * block makes this instance the RequestSender's delegate, so the server's callbacks come back
 * here. The reply's data.results holds either a plain JSON object or, when data.encrypt is "1", a
 * string that parseJsonObject4 turns into one. Every delegate call is launched in scope rather
 * than made directly.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.util.Log
import app.search.AppNavigation
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import io.ktor.http.ParametersBuilder
import java.net.URLDecoder
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

class AppNavigationDataModel(context: Context) : NewServerRequestDelegate {
    var delegate: AppNavigationDataModelDelegate? = null
    /**
     * True from the moment a check is sent until a success or failure callback clears it; while
     * true, checkAppUrl returns without sending anything.
     */
    var requesting = false
    private val logTag = "AppNavigationDataModel"
    private val gson: Gson
    var serverRequest = RequestSender()
    /**
     * Set in init; passed to sendRequest and used to show the error when decoding an encrypted
     * result fails.
     */
    private var parentContext: Context? = null

    /**
     * Each tag is the string form of the application name; several differ from the case name, such
     * as syroLio and estateOffice.
     */
    enum class APPLICATION(val tag: String) {
        furniture("furniture"),
        property("property"),
        propertyMapSearch("propertyMapSearch"),
        syroLio("service-apartment"),
        newProperty("new-properties"),
        newPropertyOffice("new-properties-office"),
        mortgage("mortgage"),
        bankOffer("bankOffer"),
        news("news"),
        forms("forms"),
        estate("estate"),
        estateOffice("estate_office"),
        transaction_data("transaction_data"),
        profile("profile"),
        member("member"),
        shoppingCart("shoppingCart"),
        setting("setting"),
        webView("webView"),
        generalMessage("general-message"),
        mapSearch("mapSearch"),
        eForm("eForm"),
        homepage("homepage"),
        squarefoot("squarefoot"),
        property_agreement("property_agreement"),
        map("map"),
        schoolnet("schoolnet"),
        agentcompany_search("agentcompany_search"),
        epi("epi"),
        valuation("valuation")
    }

   /**
    * Every tag here equals its case name.
    */
   enum class SUBAPPLICATION(val tag: String) {
        detail("detail"),
        search("search"),
        profile("profile"),
        login("login"),
        center("center"),
        propertyDoNew("propertyDoNew"),
        propertyMyList("propertyMyList"),
        forgetpassword_with_code("forgetpassword_with_code"),
        emailverify_with_code("emailverify_with_code"),
        property_agreement_token_sign_view("property_agreement_token_sign_view"),
        enquiry_sign_token_sign_view("enquiry_sign_token_sign_view"),
        enquiry_sign_newform("enquiry_sign_newform"),
        enquiry_sign_mylisting("enquiry_sign_mylisting"),
        property_agreement_newform("property_agreement_newform"),
        property_agreement_mylisting("property_agreement_mylisting"),
        agent("agent"),
        popUpPriceTable("popUpPriceTable"),
        buy("buy"),
        shoppingcart("shoppingcart"),

        transaction("transaction"),
        form("form"),
        list("list"),
        privacy("privacy"),
        nearBy("nearBy"),
        agentcompany_search("agentcompany_search"),
        latest_transaction("latest_transaction"),
        historical_data("historical_data"),
        learn_more("learn_more"),
        fraud_phonelist("fraud_phonelist"),
        real_name_reg("real_name_reg")
    }

    fun checkAppUrl(app_url: String) {
        if (requesting) { // avoid repeat API calls
            return
        }
        // The incoming url is decoded once before sending, so a percent-encoded app url is checked
        // in its plain form. A url that cannot be decoded throws before the check is marked as
        // running.
        val finalData = URLDecoder.decode(app_url, "UTF-8")
        requesting = true
        Log.i(logTag, "[requestData]")
        // An empty app_action falls back to a doaction url chosen by the stored domain and
        // language.
        var _url = AppConfig.config.optString("app_action")
        if (_url == null || _url.length == 0) {
            // no app_action configured: use the doaction url of the current domain and language
            if (DefaultsKeys().domainName.equals("https://www.area-portal.example")) {
                // doaction url for the alternate domain
                val appLang = DefaultsKeys().appLang
                // The stored language code picks the path: "en" gives the English url, "cn" the
                // simplified Chinese url, and any other value, such as "zh" or an empty string,
                // the traditional Chinese url.
                if (appLang == APP_LANG.English.app_lang) {
                    _url = "https://www.area-portal.example/en/app/doaction"
                } else if (appLang == APP_LANG.Simplified_Chi.app_lang) {
                    _url = "https://www.area-portal.example/cn/app/doaction"
                } else { // default traditional chinese
                    _url = "https://www.area-portal.example/tc/app/doaction"
                }
            } else {
                // doaction url for the default domain
                val appLang = DefaultsKeys().appLang
                if (appLang == APP_LANG.English.app_lang) {
                    _url = "https://www.homes-portal.example/en/app/doaction"
                } else if (appLang == APP_LANG.Simplified_Chi.app_lang) {
                    _url = "https://www.homes-portal.example/cn/app/doaction"
                } else { // default traditional chinese
                    _url = "https://www.homes-portal.example/tc/app/doaction"
                }
            }
        }
        Log.i(logTag, "[requestData url] :$_url")
        Log.i(logTag, "[requestData app_url] :$app_url")
        // The server receives the decoded url, while the log line above shows the raw app_url as
        // passed in.
        val params = ParametersBuilder()
        params.append("action", "url_check")
        params.append("url", finalData)
        serverRequest.sendRequest(parentContext, _url, params.build(), "")
    }

    /**
     * A missing data object, or one without results, leaves result null, and the delegate still
     * gets a call with a null AppNavigation.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        val data = jsonData.optJSONObject("data")
        var result: JSONObject? = null
        if (data != null) {
            Log.i(logTag, "dataEncrypted -  " + DefaultsKeys().dataEncrypted)
            if (data.optString("encrypt") == "1") {
                try {
                    val encrypt_results = data.optString("results")
                    result = parseJsonObject4(encrypt_results)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    parentContext?.let { showError(it, e) }
                    requesting = false
                    scope.launch {
                        delegate?.didFailWithError(null, "Unable to decrypt result for ocr", true, null, null)
                    }
                    return
                }
            } else {
                result = data.optJSONObject("results")
            }
        }
        var appNavigation: AppNavigation? = null
        // No data or no results leave appNavigation null and still reach the delegate.
        if (result != null) {
            val processor = JsonResultProcessor()
            processor.process(result)
            // Gson parses result.toString(), so the AppNavigation reflects result as it stands
            // after process has run on it.
            appNavigation = gson.fromJson(result.toString(), AppNavigation::class.java)
        }
        // The flag is cleared before the delegate call is launched, so a delegate that starts
        // another check from its callback is not blocked.
        requesting = false
        scope.launch {
            delegate?.didRecieveDataUpdate(appNavigation)
        }
    }

    override fun destroy() {
        super.destroy()
    }

    /**
     * Every failure that RequestSender reports clears the flag and passes all five values
     * unchanged to the delegate.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        requesting = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg,fatal, redirectTo, dismissVCOnCancel)
        }
    }

    /**
     * Setting this instance as serverRequest's delegate sends the server callbacks to the methods
     * above; only those callbacks clear requesting.
     */
    init {

        gson = Gson()
        parentContext = context
        serverRequest.delegate = this
    }
}
