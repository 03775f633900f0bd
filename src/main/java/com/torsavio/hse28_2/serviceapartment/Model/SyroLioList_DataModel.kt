/*
 * Fetches one page of service apartment search results at a time and hands them to a delegate.
 * requestData picks the page, merges the caller's criteria with it and posts a form to the
 * "search" URL from the "service-apartment" config. RequestSender then calls back into
 * didSvrReqSuccess or didSvrReqFailWithError. The success path reads pagination, builds SyroLio
 * items, stores them in the shared companion list and reports them. running_lock is raised just
 * before posting and lowered on each path that ends a request.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonArray

import app.listing2.ListRequestState
import app.search.AppNavigation
import reporting.ErrorReporter
import processing.JsonResultProcessor

import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SyroLioList_DataModel (context: Context) : ListRequestState(), NewServerRequestDelegate {

    companion object {

        /**
         * Shared by all instances and replaced whole by every successful response. Read it only
         * after isSyroLioListInitialzed returns true, because a lateinit property throws before
         * its first assignment.
         */
        lateinit var syroLio_Data_list: List<SyroLio>

        fun isSyroLioListInitialzed(): Boolean {
            return this::syroLio_Data_list.isInitialized
        }
    }

     var criteria: List<Pair<String, String>>? = null

     var isStoreHistory: Boolean = false
     var historyDefaultsKey: List<HistoryItem>? = null

     var CLASS_NAME = "ServiceApartmentListDM"

     val svrRequest = RequestSender()

    /// MARK: - Class Vars
     var isRefresh: Boolean = true

    private val gson by lazy { Gson() }

    private var context: Context? = null

    init {
        println("ServiceApartmentListDM init")
        this.context = context
        // Registering this object as the delegate is what routes server replies into
        // didSvrReqSuccess and didSvrReqFailWithError.
        svrRequest.setDelegate(this)
    }

    override fun destroy() {
        super<NewServerRequestDelegate>.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        running_lock = false

        scope.launch {

            var redirectToObj: AppNavigation? = null

            redirectTo?.let {
                // Every "[]" is replaced with "{}" so that an empty array in the redirect payload
                // can be read as an object; a bare "[]" becomes an AppNavigation with default
                // fields.
                redirectToObj  = gson.fromJson(
                    it.replace("[]","{}"), AppNavigation::class.java)
            }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, redirectToObj, dismissVCOnCancel)
        }
    }

    @Throws(JSONException::class)
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        Log.i(CLASS_NAME, "[didSvrReqSuccess] <Completed>")

        var grantTotalCount: String = ""
        var vipTotalCount: String = ""
        val apt_list = ArrayList<SyroLio>()

        // optString gives "" for a missing key and the text "null" for a JSON null, which is why
        // requestData rejects both values. If the data object or pagination is absent, the chain
        // yields null and nextPage keeps its previous value.
        jsonData?.optJSONObject("data")?.optJSONObject("infos")?.optJSONObject("pagination")?.optString("next")?.let {
            nextPage = it
        }

        jsonData?.optJSONObject("data")?.optJSONObject("infos")?.optJSONObject("pagination")?.optString("count")
            ?.let { grantTotalCount = it }
        jsonData?.optJSONObject("data")?.optJSONObject("infos")?.optJSONObject("pagination")?.optString("vip_count")
            ?.let { vipTotalCount = it }

        var jayy: JSONArray? = null
        jsonData?.optJSONObject("data")?.let {
            // Only the exact flag "1" takes the parseJsonArray path. Any exception there reports
            // the error, lowers the lock and fails the request as fatal, without touching the
            // shared list.
            if (it.optString("encrypt") == "1"){
                try {
                    jayy =  parseJsonArray(it.optString("results"))
                } catch (e: Exception) {
                    Log.i(CLASS_NAME, e.message.toString())
                    ErrorReporter.getInstance().report(e)
                    running_lock = false

                    scope.launch {
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to decrypt result for Service apt", true, null, null
                        )
                    }
                    return
                }
            } else {
                jayy = it.optJSONArray("results")
            }
        }

        JsonResultProcessor().process(jayy)

        // When the results are missing, jayy stays null and the loop runs zero times, so an empty
        // list is still stored and delivered.
        for (i in 0 until (jayy?.length() ?: 0)) {
            jayy?.getJSONObject(i)?.let {
                val apt = SyroLio(it)
                apt_list.add(apt)
            }
        }
        syroLio_Data_list = apt_list

        running_lock = false

        scope.launch {
            delegate?.didRecieveDataUpdate(
                apt_list, grantTotalCount, vipTotalCount
            )
        }
    }

    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        this.isRefresh = isRefresh
        this.criteria = criteria
        this.isStoreHistory = isStoreHistory
        this.historyDefaultsKey = historyDefaultsKey

        var pageNoStr = ""
        // A refresh always restarts at page 1; otherwise the last "next" value from the server is
        // reused.
        if (this.isRefresh) {
            pageNoStr = "1"
        } else {
            println("[${this.CLASS_NAME}] this.nextPage ${this.nextPage}")

            if (this.nextPage != "" && this.nextPage != "null") {
                pageNoStr = this.nextPage
            } else {
                // When there is no further page, the delegate gets all-null data, called directly
                // here rather than through scope.
                running_lock = false

                delegate?.didRecieveDataUpdate(null, null, null)

                return
            }
        }

        val conf = AppConfig.getConfig().optJSONObject("service-apartment")
        val svrURL = conf?.optJSONObject("apiUrls")?.optString("search")
        var params = Parameters.build {
            append("page", pageNoStr)
        }
        println("[${this.CLASS_NAME}] Page $pageNoStr")

        // Criteria pairs go into the builder first and the page entry is appended after them. A
        // "page" key in criteria would therefore come first, and params["page"] returns that first
        // value.
        criteria?.let {
            ParametersBuilder().also { builder ->
                it.forEach { pair ->
                    builder.append("${pair.first}", "${pair.second}")
                }
            }.also { builder ->
                builder.appendAll(params)
                params = builder.build()
            }
        }

        println("params: ${params["page"]}")

        // This is set only after the parameters are built; the callbacks above reset it.
        running_lock = true

        svrRequest.postForm(
            context,
            svrURL,
            params,
            ""
        )
    }

}
