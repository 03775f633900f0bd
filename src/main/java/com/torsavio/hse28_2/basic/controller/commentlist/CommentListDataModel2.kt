/*
 * Fetches paged comment lists from a config-selected endpoint and hands parsed Comment objects to
 * the delegate inherited from ListRequestState. requestData builds query parameters from the
 * criteria and a page number, sets running_lock, and sends the request through the request
 * manager, which got this object as its delegate in init. The manager answers through
 * didSvrReqSuccess or didSvrReqFailWithError; each switches to the main thread, clears
 * running_lock and forwards to the delegate. nextPage, read from each response, links one call to
 * the next page request.
 */
package com.torsavio.hse28_2.basic.controller.commentlist

import android.content.Context
import android.util.Log

import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import app.search.AppNavigation
import app.listing2.ListRequestState

import io.ktor.http.ParametersBuilder

import java.util.ArrayList

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommentListDataModel2 (context:Context, application:History.APPLICATION): ListRequestState(), ServerRequestDelegate {

    private val tag = "CheckMsgDM"
    private var requestManager = ServerRequest()
    private val gson: Gson = Gson()
    private var application: History.APPLICATION

    private var context: Context? = null

    /**
     * Null if the config section is missing; applications other than furniture, propertyBuy and
     * propertyRent get an empty string.
     */
    private val msgUrl: String?
        get() = when (this.application) {
            History.APPLICATION.furniture -> {
                AppConfig.getConfigJson().optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("msg")
            }
            History.APPLICATION.propertyBuy, History.APPLICATION.propertyRent -> {
                AppConfig.getConfigJson().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("msg_search")
            }
            else->{
                ""
            }
        }
    init {
        this.context = context
        this.application = application
        // Registers this object for the manager's success and failure callbacks.
        requestManager.attachDelegate(this)
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        CoroutineScope(Dispatchers.Main).launch{
            running_lock = false
            // Every "[]" becomes "{}" before Gson maps the text to AppNavigation, so an empty
            // array parses as an empty object; a null redirectTo stays null.
            val redirectTo = redirectTo?.replace("[]", "{}")?.let {
                gson.fromJson(it, AppNavigation::class.java)
            }

            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JsonObject) {
        CoroutineScope(Dispatchers.Main).launch{
            val dummy_result = ArrayList<Comment>()

            (jsonData.obj("data")?.obj("infos")?.obj("pagination"))?.let {
                // If the response lacks pagination.next, nextPage keeps its earlier value.
                it.jsonValueAsString("next")?.let { nextPage = it }
            }

            jsonData.obj("data")?.let { data ->
                // When "encrypt" is "1", the results come as a string that is parsed into an array
                if (data.jsonValueAsString("encrypt") == "1") {
                    // Elements that are not JSON objects are skipped.
                    data.jsonValueAsString("results")?.let { com.beust.klaxon.Klaxon().parseJsonArray(java.io.StringReader(it)) }?.forEach {
                        if (it is JsonObject) {
                            dummy_result.add(Comment(it))
                        }
                    }
                }
                else{
                    data.array<JsonObject>("results")?.let{
                        it.forEach {
                            dummy_result.add(Comment(it))
                        }
                    }

                }
            }

            // Missing data or results still delivers an empty list and releases the lock.
            running_lock = false
            delegate?.didRecieveDataUpdate(data = dummy_result, grantTotalCount = null, vipTotalCount = null)
        }
    }

    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        Log.i(tag, "data size:" + (criteria?.size))
        val page:String?
        if (isRefresh){
            page = "1"
        }
        else{
            println("[$tag] this.nextPage ${this.nextPage}")
            // For example, nextPage "3" sends page=3; an empty value or the text "null" means
            // there is no further page, so the delegate gets null data and no request is sent.
            if (this.nextPage != "" && this.nextPage != "null"){
                page = this.nextPage
            }
            else{
                running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            }
        }
        var param = ParametersBuilder()
        // The page parameter is added only inside this block, so null criteria sends no parameters
        // at all.
        criteria?.let {
            for ( c in it ){
                param.append(name=c.first, value=c.second)
            }
            param.append(name="page", value = page.toString())
        }
        this.running_lock = true
        requestManager.sendRequest(context=this.context, serverUrl=this.msgUrl, parameters=param.build(), method="")
    }

}
