/*
 * Loads pages of cash-coupon usage records from the member endpoint in AppConfig and passes the
 * parsed results to a delegate. requestData builds one form from the criteria and a page number,
 * sets running_lock and posts it through a RequestSender whose callbacks come back to this object.
 * didSvrReqSuccess reads paginator, search items, search form and items from a plain or an
 * encrypted "results" payload and stores the next page. didSvrReqFailWithError clears the lock and
 * forwards the failure. nextPage and running_lock link each request to its callback.
 */
package com.torsavio.hse28_2.member.cashcoupon.model

import android.content.Context
import android.util.Log
import app.listing2.ListRequestState
import app.user.UsageRecordList
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import app.search.AppNavigation
import org.json.JSONArray
import org.json.JSONObject

class CashCouponUsageRecordDataModel(context: Context) : ListRequestState(), NewServerRequestDelegate {

    private val logTag = "CashCouponUsageRecordDataModel"
    private var requestHelper = RequestSender()
    private val gson = Gson()
    var refreshing = true
    var criteria: List<Pair<String, String>>? = null
    var context: Context? = context

    init {
        // Registers this model to receive the sender's callbacks, so it must run before any
        // requestData call.
        requestHelper.setDelegate(this@CashCouponUsageRecordDataModel)
    }

    override fun destroy() {
        // Calls only the NewServerRequestDelegate implementation; the ListRequestState one is
        // never reached from here.
        super<NewServerRequestDelegate>.destroy()
    }

    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // The lock is cleared before the delegate is notified on the scope, so a new request may
        // start first.
        running_lock = false
        scope.launch {
			var _rdt : AppNavigation? = null
			if (redirectTo != null) {
				// An empty JSON array is turned into an empty object before parsing
				var _n = redirectTo.replace("[]", "{}")
				// A non-null redirect is parsed with Gson into an AppNavigation; a null one is
				// forwarded as null.
				_rdt = gson.fromJson(_n, AppNavigation::class.java)
			}
            delegate?.didSvrReqFailWithError(errorCode,errorMsg,fatal,_rdt,dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")

        var items: JSONArray? = null
        // Stays "" when "data" or the paginator is missing.
        var grantTotalCount = ""
        var outOfMoneyLists: UsageRecordList? = null
        val other_data = mutableMapOf<String, String>()
	    
	    
        jsonData.optJSONObject("data")?.let{data ->
			if (data.optString("encrypt") == "1") {
	            try {
		            val result = data.optString("results")
	                val json2 = parseJsonObject4(result)
	                // nextPage changes only when a paginator exists; a JSON null "next" becomes
	                // the string "null", which requestData treats as "no more pages".
	                json2?.optJSONObject("ListingPaginator")?.optString("next")?.let { nextPage = it }
					grantTotalCount = json2?.optJSONObject("ListingPaginator")?.optString("count")?:""
					json2?.optJSONArray("searchItems")?.let {
	                    other_data["searchItems"] = it.toString()
					}
					json2?.optJSONObject("SearchForm")?.let {
	                    other_data["SearchForm"] = it.toString()
					}

					items = json2?.optJSONArray("Items")

	            } catch (e: Exception) {
	                Log.i(logTag, e.message.toString())
					    ErrorReporter.getInstance().recordException(e)
	
	                // A parse failure clears the lock, reports a fatal error and returns, so no
	                // success update is sent.
	                running_lock = false
	                scope.launch {
		                delegate?.didSvrReqFailWithError(null,"Unable to decrypt result for CashCouponDataModel",true,null,null)
	                }
	                return
				}
	        } else {
	
				data.optJSONObject("results")?.optJSONObject("ListingPaginator")?.optString("next")?.let { nextPage = it }
				grantTotalCount = data.optJSONObject("results")?.optJSONObject("ListingPaginator")?.optString("count")?:""
				data.optJSONObject("results")?.optJSONArray("searchItems")?.let {
	                other_data["searchItems"] = it.toString()
				}
				data.optJSONObject("results")?.optJSONObject("SearchForm")?.let {
	                other_data["SearchForm"] = it.toString()
				}
				
				items = data.optJSONObject("results")?.optJSONArray("Items")
				
			}
		}
		
		
        // Runs even when items is null, for example when "data" was absent.
        JsonResultProcessor().process(items)
		
		// An empty or missing array leaves the list null, but the count and other_data are still
		// delivered.
		if ((items?.length() ?: 0) > 0) {
	       
			val outOfMoneyListsJson = items?.toString()
			outOfMoneyLists = gson.fromJson(outOfMoneyListsJson, UsageRecordList::class.java)
		}
	    


        running_lock = false
        scope.launch {
            delegate?.didRecieveDataUpdateWithNote(outOfMoneyLists, grantTotalCount, other_data)
        }
    }


    override fun requestData(isRefresh: Boolean, criteria:  List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        refreshing = isRefresh
        this.criteria = criteria

        var pageNum: String
        val jsonObject = ArrayList<Pair<String, String>>()
        // A refresh always restarts at page 1, whatever nextPage holds.
        if (isRefresh) {
            pageNum = "1"
        } else {
            Log.i(logTag, "this.nextPage ${this.nextPage}")
            // With no next page, nothing is posted: the lock is cleared and the delegate receives
            // nulls synchronously.
            if (this.nextPage == "" || this.nextPage == "null") {
                running_lock = false
                delegate?.didRecieveDataUpdate(null,null,null)
                return
            }
            pageNum = this.nextPage

        }

	    
        val config = AppConfig.getConfig()
	    val apiUrl : String?= config?.optJSONObject("member")?.optJSONObject("apiUrls")?.optString("cashcoupon_usagerecord_search")
        Log.i(logTag, " Page $pageNum")
        // Criteria come first and "page" last; for criteria [("type","a")] on page "2", both pairs
        // are encoded together.
        jsonObject.addAll(criteria ?: emptyList())
        jsonObject.add(kotlin.Pair("page",pageNum))
	    
	    
	    val form = ParametersBuilder().apply {
		    // Every pair is packed into one query string sent as the single form_data field.
		    append("form_data", buildQueryString(jsonObject)!!)
	    }.build()
	    Log.i(logTag, "params: " + form["page"])
	    
        // Set just before posting and cleared by whichever callback arrives.
        running_lock = true
        requestHelper!!.postForm(context, apiUrl, form, "")
    }


    enum class TAG {
        RequestData, RequestDetail
    }

}
