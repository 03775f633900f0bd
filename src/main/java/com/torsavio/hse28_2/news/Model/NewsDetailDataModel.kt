/*
 * Fetches one news detail through RequestSender and hands the parsed NewsItem to the delegate.
 * requestData sets requesting and starts the request. RequestSender, registered in init, then
 * calls back either didSvrReqFailWithError or didSvrReqSuccess on this object. The success path
 * reads data.results. It takes it as a nested object, or, when data.encrypt is "1", as a string
 * passed to parseJsonObject4, and then maps it with Gson. Every outcome clears requesting and
 * forwards the result or the error to the delegate inside scope.launch.
 */
package com.torsavio.hse28_2.news.Model

import android.content.Context
import android.util.Log
import app.detail2.NewsItem
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.showError
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

public class NewsDetailDataModel(context: Context) : NewServerRequestDelegate{
    var delegate: NewsDetailDataModelDelegate? = null;
    private var context: Context? = null;
    private val gson = Gson()
    /**
     * True from requestData until a callback arrives; while it is set, further requestData calls
     * are dropped, so only one detail request is in flight at a time.
     */
    var requesting = false
        private set
    private val logTag = "NewsDetailDataModel"
    private var requestManager = RequestSender();
    init {
        this.context = context
        requestManager.setDelegate(this)
    }
    /**
     * The URL is passed as given, with an empty parameter set and an empty tag, so a null
     * detailUrl reaches RequestSender unchanged.
     */
    public fun requestData(detailUrl: String?){
        if(requesting) return
        requesting = true;
        Log.i(logTag,"[requestData]");
        requestManager.request(context,
            detailUrl,
            Parameters.build { },
            "");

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
        requesting = false;
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        val data = jsonData.optJSONObject("data");
        var dataJson: JSONObject? = null;
        // optString gives "" for a missing key, so only an explicit "1" selects decryption; a null
        // data falls to the else branch and leaves dataJson null.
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
                        "Unable to decrypt result for News",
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
        var obj : NewsItem?=null;
        try {
            // Empty arrays are mapped to null before parsing
            val objStr = dataJson?.toString()?.replace("[]","null");
            // Gson's fromJson returns null for a null string, so obj can reach the delegate as
            // null when data or results were absent.
            obj = gson.fromJson(objStr, NewsItem::class.java);
        }catch (e: Exception){
            context?.let { showError(it, e) };
            requesting = false;
            scope.launch {
                delegate?.didFailWithError(null,"Unable to decrypt result for News detail", true, null, null);
            }
            return
        }
        // Either catch returns after reporting the error, so no data update follows an error.
        requesting = false;
        scope.launch {
            delegate?.didRecieveDataUpdate(obj);
        }
    }
}
