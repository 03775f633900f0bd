/*
 * Runs keyword searches for a property menu against server endpoints read from the app settings,
 * and hands the matches to a delegate. Each request method builds form parameters and passes them
 * to a RequestSender, which calls back into this class through didSvrReqSuccess or
 * didSvrReqFailWithError. The shared loading flag allows one request at a time. It is set when a
 * request is sent and cleared by either callback, so calls made while a reply is pending are
 * dropped. Both callbacks reach the delegate on the main dispatcher.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log

import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.classifyText
import com.torsavio.hse28_2.basic.model.sanitizeOrNull

import io.ktor.http.Parameters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class PropertyMenuActionDataModel(context: Context) : NewServerRequestDelegate {

    private var context: Context? = null
    var delegate: PropertyMenuActionDataModelDelegate? = null
    private var requester: RequestSender
    val tag: String = "PropertyMenuActionDataModel"
    /**
     * All three request methods share this guard. It stays true until a reply or failure arrives,
     * so every callback path must clear it or later requests are silently ignored.
     */
    var loading: Boolean = false
    /**
     * When true, requestAutoComplete reads the action_office URL instead of action; the other two
     * requests never read it.
     */
    var office: Boolean = false

    init {
        this.requester = RequestSender()
        // Registering before any send makes sure replies are routed to the two callback overrides
        // below.
        this.requester.setDelegate(this)
        this.context = context
    }

    override fun destroy() {
        super.destroy()
    }

    override val scope: kotlinx.coroutines.CoroutineScope
        get() = super.scope

    /**
     * Sends a searchAutoComplete request to the URL under estate_page/apiUrls; buyRent and
     * mobilePageChannel are added only when they are non-null.
     */
    fun requestAutoComplete(keywords: String, buyRent: String? = null, mobilePageChannel: String? = null) {
        if (!loading) {
            loading = true
            Log.i(tag, "[requestData]")
            val appConfig = AppConfig.getSettingsObject()?.optJSONObject("estate_page")
            val apiUrls = appConfig?.optJSONObject("apiUrls")
            val url = if (office) {
                apiUrls?.optString("action_office")
            } else {
                apiUrls?.optString("action")
            }
            val params = Parameters.build {
                append("action", "searchAutoComplete")
                append("keywords", keywords)
                buyRent?.let {
                    append("buyRent", it)
                }
                mobilePageChannel?.let {
                    append("mobilePageChannel", it)
                }
            }
            requester.sendRequest(context, url, params, "")
        }
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // The flag is cleared on the calling thread before the main-thread dispatch, so a retry
        // made from the delegate's didFailWithError is not dropped.
        this.loading = false
        CoroutineScope(Dispatchers.Main).launch {
            this@PropertyMenuActionDataModel.delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    /**
     * Parses the reply into (id, label) pairs without checking tagName, so auto-complete, category
     * and estate searches all go through the same shapes below. If data is absent, respondText
     * stays null and the delegate just gets an empty list with no error.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val data = jsonData.optJSONObject("data")
            val results = arrayListOf<Pair<String, String>>()
            var respondText: Any? = null

            data?.let {
                val encryptInt: Int = jsonData.optInt("encrypt")
                // Encrypted replies carry results as a string that is sanitized and classified
                // before parsing. Any failure here reports an error and returns early, so, unlike
                // the plain branch, no data update follows.
                if (encryptInt == 1) {
                    try {
                        val encryptedResultString: String? = it.optString("results")
                        val resultString: String? = encryptedResultString?.sanitizeOrNull()
                        // 2: JSON array, 1: JSON object
                        val decryptedResult: Int? = resultString?.classifyText()
                        if (decryptedResult == 2) {
                            respondText = JSONArray(resultString!!)
                        } else if (decryptedResult == 1) {
                            respondText = JSONObject(resultString!!)
                        } else {
                            loading = false;
                            delegate?.didFailWithError(null, "Unable to decrypt result for Search ${requester.getCurrentTag()}", true, null, null);
                            return@launch
                        }
                    } catch (e: Exception) {
                        Log.e(tag, e.message.toString())
                        loading = false;
                        delegate?.didFailWithError(null, "Unable to decrypt result for Search ${requester.getCurrentTag()}", true, null, null);
                        return@launch
                    }
                } else {
                    // opt() gives null when "results" is absent, which takes the failure branch
                    // below.
                    val result = it.opt("results")
                    if (result is JSONArray) {
                        Log.i(tag, "results is JsonArray")
                        respondText = it.optJSONArray("results")
                    } else if (result is JSONObject) {
                        Log.i(tag, "results is JsonObject")
                        respondText = it.optJSONObject("results")
                    } else {
                        delegate?.didFailWithError(null, "Unable action for property menu", true, null, null);
                    }
                }
            }

            // Runs even after a shape failure of plain results, so the delegate gets
            // didFailWithError and then didRecieveDataUpdate with an empty list.
            try {
                if (respondText is JSONArray) {
                    val jsonArray = respondText
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            // Elements that are not objects, including null, are skipped.
                            val json = jsonArray.opt(i) as? JSONObject ?: continue
                            if (json == JSONObject.NULL) {
                                continue
                            }
                            // For {"value":"12","text":"Abc","name":"Def"} this adds ("12",
                            // "Abc,Def"). Missing keys become empty strings, so an element with
                            // none of them gives ("", ",").
                            results.add(Pair(json.optString("value"), json.optString("text") + "," + json.optString("name")))
                        }
                    }
                    Log.i(tag, "results is JsonArray")
                } else if (respondText is JSONObject) {
                    val jsonObject = respondText
                    // Object replies keep their rows under Items; without that key no rows are
                    // added.
                    val items = jsonObject.optJSONArray("Items")
                    items.let { it ->
                        if (it != null) {
                            for (i in 0 until it.length()) {
                                val json = it.opt(i) as? JSONObject ?: continue
                                if (json == JSONObject.NULL) {
                                    continue
                                }
                                // The label repeats detail_name on both sides of the comma, so
                                // {"cat_id":"5","detail_name":"Flat"} gives ("5", "Flat,Flat").
                                results.add(Pair(json.optString("cat_id"), json.optString("detail_name") + "," + json.optString("detail_name")))
                            }
                        }
                    }
                    Log.i(tag, "results is JsonObject")
                }
            } catch (e: Exception) {
                // Parse errors are only logged, and rows added before the error are still
                // delivered below.
                Log.e(tag, "[" + tag + "] " + e.message)
            }
            // The flag is cleared before delivery, so the delegate can start a new search from
            // inside didRecieveDataUpdate.
            this@PropertyMenuActionDataModel.loading = false
            delegate?.didRecieveDataUpdate(results)
        }
    }

    /**
     * Works like requestAutoComplete but reads the property section and sends searchCatName.
     */
    fun requestCatNameSearch(keywords: String, buyRent: String? = null, mobilePageChannel: String? = null) {
        if (!loading) {
            loading = true
            Log.i(tag, "[requestData]")
            // As in the other two requests, a missing settings object gives a null URL.
            val appConfig = AppConfig.getSettingsObject()?.optJSONObject("property")
            val apiUrls = appConfig?.optJSONObject("apiUrls")
            val url = apiUrls?.optString("action")
            val params = Parameters.build {
                append("action", "searchCatName")
                append("keywords", keywords)
                buyRent?.let {
                    append("buyRent", it)
                }
                mobilePageChannel?.let {
                    append("mobilePageChannel", it)
                }
            }
            requester.sendRequest(context, url, params, "")
        }
    }

    /**
     * Sends searchEstateNameNew with only the keywords, to latest_transaction_action under the epi
     * section.
     */
    fun requestEstateNameSearch(keywords: String) {
        if (!loading) {
            loading = true
            Log.i(tag, "[requestData]")
            val appConfig = AppConfig.getSettingsObject()?.optJSONObject("epi")
            val apiUrls = appConfig?.optJSONObject("apiUrls")
            val url = apiUrls?.optString("latest_transaction_action")
            val params = Parameters.build {
                append("action", "searchEstateNameNew")
                append("keywords", keywords)
            }
            requester.sendRequest(context, url, params, "")
        }
    }
}
