/*
 * Fetches search-page chart data from the "new-properties" action URL in the app config and hands
 * the parsed result to a delegate. fetchChart builds the query and sends it through its
 * RequestSender, which reports back through didSvrReqSuccess or didSvrReqFailWithError because
 * this object registers itself as that sender's delegate. The results object is read as JSON
 * directly or through parseJsonObject4 when flagged, then turned into a Chart with Gson. The
 * loading flag allows one request at a time, and every delegate call is dispatched through scope.
 */
package com.torsavio.hse28_2.newproperties.Model

import android.content.Context
import chart.Chart
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class NewPropertiesActionDataModel(_context: Context): NewServerRequestDelegate {
    var logTag = "NewPropertiesActionDataModel"

    enum class TAG { getChart }

    override val scope: CoroutineScope
        get() = super.scope


    /**
     * Set in fetchChart and cleared on success, failure or parse error; while it is true, further
     * fetchChart calls are dropped without notice.
     */
    var loading = false

    var context: Context? = null

    val serverRequest = RequestSender()
    val gson = Gson()

    init {
        this.context = _context
        // Registering here is what routes the sender's success and failure callbacks back into
        // this object, so it must happen before any fetchChart call.
        serverRequest.delegate = this
    }

    var delegate: NewPropertiesActionDataModelDelegate? = null




    /**
     * Requests the search page chart for the given criteria.
     */
    fun fetchChart(criteria: List<Pair<String, String>>) {
        if (!loading) {
            loading = true


            // Any missing config key makes urlStr null, and it is still passed on to sendRequest
            // unchanged.
            val urlStr =
                AppConfig.getConfig().optJSONObject("new-properties")?.optJSONObject("apiUrls")
                    ?.optString("action")

            // For criteria [("district","3"), ("type","A")] the query carries
            // action=load_search_page_chart, district=3 and type=A; a repeated key in criteria is
            // appended again, not replaced.
            val queryParams: Parameters = Parameters.build {
                append("action", "load_search_page_chart")
                criteria.forEach {
                    append(it.first, it.second)
                }
            }

            // The "getChart" tag is what the success handler later checks through
            // serverRequest.currentTag.
            serverRequest.sendRequest(context, urlStr, queryParams, "getChart")

        }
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
        // Cleared before notifying so the delegate may start a new fetch from its failure
        // callback.
        loading = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        try {
            // Without a "data" object, results stays null and the delegate later receives a null
            // chart instead of an error.
            val results = jsonData.optJSONObject("data")?.let {
                // Results arrive as an encrypted string when "encrypt" is "1"
                if (it?.optString("encrypt") == "1")  {
                    parseJsonObject4(it.optString("results"))
                } else {
                    it.optJSONObject("results")
                }
            }

            scope.launch {
                loading = false

                // The check reads the sender's currentTag, not the tagName argument; any other tag
                // is reported as a fatal failure.
                if (serverRequest.currentTag == "getChart") {


                    // The JSONObject is turned back into a string because Gson parses text into
                    // the Chart class.
                    delegate?.didGetChart(results?.let { gson.fromJson(results.toString(), Chart::class.java) })



                } else {
                    delegate?.didFailWithError(null, "Unable action for New Properties Detail", true, null, null )
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception while extracting the results lands here, so a bad flagged payload is
            // reported and loading is released.
            ErrorReporter.getInstance().recordException(e)
            loading = false
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for new property menu", true, null, null )
            }

        }

    }
}
