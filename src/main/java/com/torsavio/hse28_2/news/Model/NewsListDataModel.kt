/*
 * Loads pages of news listings and hands them to a delegate. requestData picks the page ("1" on
 * refresh, otherwise the stored nextPage), merges in the caller's criteria, sets running_lock and
 * sends. The sender calls back didSvrReqSuccess with the response. That callback reads
 * data.results either as a JSON object or, when data.encrypt is "1", as a string decoded by
 * parseJsonObject4. It then parses the results into SearchResults, stores the paginator's next
 * page and delivers the items and count. running_lock and nextPage are the state that links one
 * page request to the next.
 */
package com.torsavio.hse28_2.news.Model

import android.content.Context
import android.util.Log

import app.detail2.SearchResults
import app.listing2.ListRequestState
import app.search.AppNavigation

import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.isJson
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.showError

import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder

import kotlinx.coroutines.launch

import processing.JsonResultProcessor

import org.json.JSONObject

class NewsListDataModel: ListRequestState, NewServerRequestDelegate {

    enum class TAG {
        GetNewsList
    }

    val logTag = "NewsListDataModel"
    private val gson = Gson()
    var requestHandler = RequestSender()
    var context: Context? = null

    /**
     * Routes the sender's results back to this object's callbacks.
     */
    constructor(context: Context) : super() {
        this.context = context
        this.requestHandler.delegate = this
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        Log.i("didSvrReqFailWithError", errorMsg.toString())
        this.running_lock = false
        scope.launch {
            var redir: AppNavigation? = null
            if (redirectTo != null) {
                // Every literal "[]" becomes "{}" before Gson parses it, so {"a":[]} is read as
                // {"a":{}}.
                val redirectTo_rev = redirectTo.replace("[]", "{}")
                redir = this@NewsListDataModel.gson.fromJson(redirectTo_rev, AppNavigation::class.java)
            }

            this@NewsListDataModel.delegate?.also { delegate ->
                delegate.didSvrReqFailWithError(errorCode, errorMsg, fatal, redir, dismissVCOnCancel)
            }
        }
    }

    /**
     * These two fields hold the arguments of the latest requestData call.
     */
    var isRefreshing = true
    var criteria: List<Pair<String,String>>? = null
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        // Only the text "1" selects decoding. Any other value, or a missing data object, makes the
        // code read results as a JSON object.
        val encrypt = jsonData.optJSONObject("data")?.optString("encrypt")
        var results: JSONObject? = null
        if (encrypt == "1") {
            try {
                // The !! holds here because encrypt was read from this same data object as "1".
                val encryptedData = jsonData.optJSONObject("data")!!.optString("results")

                results = com.torsavio.hse28_2.basic.model.parseJsonObject4(encryptedData)

            }
            catch(e:Exception) {
                // A failed decrypt is reported here and ends processing, so the code below does
                // not report it again or deliver an empty list.
                Log.i(this.logTag, e.message.toString())
                this.context?.also{context -> showError(context, e) }
                this.running_lock = false

                scope.launch {
                    this@NewsListDataModel.delegate?.also { delegate ->
                        delegate.didSvrReqFailWithError(null, "Unable to decrypt result for News", true, null, null)
                    }
                }
                return
            }
        }
        else {
            results = jsonData.optJSONObject("data")?.optJSONObject("results")
        }

        // A null results becomes the text "null" here, and isJson then judges that text.
        val jsonString = results.toString()

        if (com.torsavio.hse28_2.basic.model.isJson(jsonString)) {

            // Runs for every response that passes isJson, before the tag is checked.
            JsonResultProcessor().process(results)

            // Only a GetNewsList response is parsed and delivered; for any other tag there is no
            // callback and running_lock is not changed.
            if (this.requestHandler.currentTag == TAG.GetNewsList.toString()) {

                var data: SearchResults? = null

                if (results != null) {

                    val json = results.toString()
                    data = this.gson.fromJson(json, SearchResults::class.java)
                }

                this.running_lock = false
                // A missing paginator or next field stores "", so the next non-refresh requestData
                // call ends without sending a request.
                val next = data?.listingPaginator?.next ?: ""
                this.nextPage = next

                scope.launch {
                    this@NewsListDataModel.delegate?.also { delegate ->

                        delegate.didRecieveDataUpdate(data?.items, data?.listingPaginator?.count, "")
                    }
                }
            }

        }
        else {
            // Results that fail the isJson check are reported to the delegate as a fatal error.
            scope.launch {
                this@NewsListDataModel.running_lock = false
                this@NewsListDataModel.delegate?.also { delegate ->
                    delegate.didSvrReqFailWithError(null, "Unable to decrypt result for News", true, null, null)
                }
            }
        }
    }

    /**
     * isStoreHistory and historyDefaultsKey are not read here. For example, a refresh sends page
     * "1", and a later call with nextPage "3" sends page "3".
     */
    override fun requestData(isRefresh: Boolean,
                             criteria: List<Pair<String,String>>?,
                             isStoreHistory: Boolean,
                             historyDefaultsKey: List<HistoryItem>?)
    {
        val pageNumber: String
        this.isRefreshing = isRefresh
        this.criteria = criteria

        if (isRefresh) {
            pageNumber = "1"
        } else {

            Log.i(this.logTag, "[" + this.logTag + "] this.nextPage " + this.nextPage.toString())
            // At the last page, the delegate receives nulls right away on the calling thread, and
            // no request is made.
            if ((this.nextPage == "") || (this.nextPage == "null")) {
                this.running_lock = false
                this.delegate?.also { delegate ->
                    delegate.didRecieveDataUpdate(null, null, null)
                }
                return
            }

            pageNumber = this.nextPage
        }

        // The request is sent even when the configuration has no URL for it
        val apiUrl = AppConfig.settings.optJSONObject("news")?.optJSONObject("apiUrls")?.optString("search")

        var param: Parameters = Parameters.build{
            append("page", pageNumber)
        }
        Log.i(this.logTag, "[" + this.logTag + "] Page " + pageNumber)


        // Criteria pairs are added first and the page is added after them; repeated names keep
        // every value.
        criteria?.also { criteria ->

            val paramBuilder = ParametersBuilder()
            for (c in criteria) {
                paramBuilder.append(c.first, c.second)
            }

            paramBuilder.appendAll(param)

            param = paramBuilder.build()
        }

        Log.i(this.logTag,"params: " + param.get("page"))

        // Set just before sending; the failure callback, the decrypt-failure path, the GetNewsList
        // path and the isJson-failure path clear it.
        this.running_lock = true
        this.requestHandler.send(
            context = context,
            urlString = apiUrl,
            params = param,
            tagName = TAG.GetNewsList.toString(),
        )
    }


}
