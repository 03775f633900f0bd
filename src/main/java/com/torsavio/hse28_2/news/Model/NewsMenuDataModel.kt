/*
 * Loads the news search menu. loadMenu reads the action URL from AppConfig.config under
 * news.apiUrls.action and sends action=get_search_menu through RequestSender, which is registered
 * in init to call back into this object. The success callback unwraps data.results, decrypting it
 * with parseJsonObject4 when data.encrypt is "1". It then rewrites empty arrays and empty strings
 * to null and maps the result to Results2 with Gson. The delegate receives either the category ids
 * and the search form's selected menu category ids, or an error on any failure, with requesting
 * cleared first.
 */
package com.torsavio.hse28_2.news.Model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.showError
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import news.category.Results2
import org.json.JSONObject

class NewsMenuDataModel(context : Context): NewServerRequestDelegate {
    var delegate : NewsMenuDataModelDataModelDelegate? = null

    private var context : Context? = null
    /**
     * Set by loadMenu and cleared on every callback outcome before the delegate is notified.
     */
    private var requesting = false
    private var logTag = "NewsMenuDataModel"

    private val requestManager = RequestSender()
    private val gson = Gson()
    init {
        this.context = (context)
        requestManager.setDelegate(this)
    }

    fun loadMenu(){
        val config =AppConfig.config
        // Any missing level of the config chain yields null here, while an apiUrls object lacking
        // action yields "" from optString.
        var url = config?.optJSONObject("news")?.optJSONObject("apiUrls")?.optString("action")
        val req = Parameters.build {
            append("action","get_search_menu")
        }
        requesting = true
        requestManager.request(context, url, req, "")
    }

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
        requesting = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        val data = jsonData.optJSONObject("data");
        var dataJson: JSONObject? = null;
        if(data?.optString("encrypt") == "1"){
            try {
                val results = data?.optString("results");
                dataJson = parseJsonObject4(results!!);
            }catch (e: Exception){
                Log.i(this.logTag, e.message.toString());
                context?.let { showError(it, e) };
                requesting = false;
                scope.launch {
                    delegate?.didFailWithError(
                        null,
                        "Unable to decrypt result for News Menu",
                        true,
                        null,
                        null
                    )
                }
                return;
            }
        } else {
            dataJson = data?.optJSONObject("results");
        };
        var obj : Results2?=null;
        try {
            // Empty arrays and empty strings are mapped to null before parsing
            val objStr = dataJson?.toString()?.replace("[]","null")?.replace("\"\"","null");
            // Gson maps keys by Results2's field names or their annotations, and JSON keys that
            // match no field are ignored.
            obj = gson.fromJson(objStr, Results2::class.java);
        }catch (e: Exception){
            context?.let { showError(it, e) };
            requesting = false;
            delegate?.didFailWithError(null,"Unable to decrypt result for News detail", true, null, null);
            return
        }
        // Reached only when decryption and parsing did not fail.
        requesting = false;
        scope.launch {
            // Either argument is null when the results or the field are absent.
            delegate?.didRecieveDataUpdate(obj?.catIds, obj?.searchForm?.menuSelectCatIds);
        }
    }

}
