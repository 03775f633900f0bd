/*
 * Fetches pages of an agent contact list from a URL in the app config and hands the parsed items,
 * or a failure, to the delegate inherited from ListRequestState. requestData builds the form
 * parameters, sets running_lock and sends through RequestSender. RequestSender then calls back
 * into didSvrReqSuccess or didSvrReqFailWithError, which move to the main dispatcher, clear the
 * lock and forward to the delegate. The nextPage field is the state shared between the two sides:
 * each successful response rewrites it from the paginator, and the next non-refresh request reads
 * it to choose the page or to stop.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.classifyText
import com.torsavio.hse28_2.basic.model.sanitizeOrNull

import app.listing2.ListRequestState
import app.search.AppNavigation
import ve.AgentListResult

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import org.json.JSONArray
import org.json.JSONObject

class AgentListDataModel(context: Context) : ListRequestState(), NewServerRequestDelegate {


    /**
     * Only the sender created here is registered in init, so a sender assigned to this var later
     * is not given this object as its delegate by the shown code.
     */
    var requestModel: RequestSender = RequestSender()
    private val gson: Gson = Gson()
    var context: Context? = null
    val CLASS_NAME = "AgentListDM"

    init {
        this.context = context
        // This registration routes the sender's response callbacks back to this model.
        this.requestModel.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }

    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        Log.i(CLASS_NAME, "data size:${criteria?.size}")
        // Paging continues from the value stored by the last response, and a refresh always
        // restarts at page 1.
        var paramPage =nextPage
        if(isRefresh){
            paramPage="1"
        }else{
            println("[${CLASS_NAME}] this.nextPage ${nextPage}")
            // An empty string or the text "null" means there is no further page. For example,
            // after a paginator next of 0, nextPage is "", so this branch releases the lock and
            // sends an all-null update without making a request.
            if(nextPage=="" || nextPage=="null"){
                running_lock=false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            }
        }
        val config = AppConfig.config
        val apiUrls: JSONObject? = config.optJSONObject("property")?.optJSONObject("apiUrls")
        // url is null when property.apiUrls is absent and empty when only the key is missing, and
        // either value goes to sendRequest unchanged.
        val url = apiUrls?.optString("agent_contact_list")

        val params = io.ktor.http.parameters {
            // the page is only sent together with the criteria
            criteria?.let { list ->
                list.forEach {
                    append(it.component1(), it.component2())
                }
                append("page", paramPage) // next page of pagination
            }
        }
        println("[${CLASS_NAME}] Page $paramPage")
        println("params: ${params["page"]}")
        // The lock is set before sending, and every callback path below clears it.
        this.running_lock = true
        this.requestModel.sendRequest(context, url, params, "")
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Both the lock update and the delegate call run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            running_lock=false
            // Turning "[]" into "{}" lets an empty JSON array sent as redirect text parse as an
            // empty AppNavigation instead of failing in Gson. Every occurrence is replaced,
            // including nested ones.
            val redirectObj = redirectTo?.replace("[]", "{}")
                ?.let { gson.fromJson(it, AppNavigation::class.java) }
            delegate?.didSvrReqFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectObj,
                dismissVCOnCancel
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        CoroutineScope(Dispatchers.Main).launch {
            running_lock=false
            var payload: Any? = null
            val data = jsonData.optJSONObject("data")
            // When data is missing, payload stays null and the code falls through to a null update
            // instead of a failure. The delegate then receives null items with count and totalPage
            // as "null", and nextPage becomes "null".
            if (data != null) {
                // With encrypt set to 1, results is read as a string and turned into a JSON value
                // through sanitizeOrNull and classifyText. Any exception on that path is reported
                // as a fatal failure.
                if (jsonData.optInt("encrypt") == 1) {
                    try {
                        val decrypted = data.optString("results").sanitizeOrNull()
                        // 2: text of a JSON array, 1: text of a JSON object
                        val textType = decrypted?.classifyText()
                        payload =
                            if (textType == 2) {
                                JSONArray(decrypted)
                            } else if (textType == 1) {
                                JSONObject(decrypted)
                            } else {
                                // This reports the failure and ends processing, so no update
                                // with null items follows.
                                delegate?.didSvrReqFailWithError(
                                    null,
                                    "Unable to decrypt result for Search ${this@AgentListDataModel.requestModel.currentTag}",
                                    true,
                                    null,
                                    null
                                )
                                return@launch
                            }
                    } catch (e: Exception) {
                        Log.e(CLASS_NAME, e.message.toString())
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to decrypt result for Search ${this@AgentListDataModel.requestModel.currentTag}",
                            true,
                            null,
                            null
                        )
                        return@launch
                    }
                } else {
                    // A missing results key falls to the else branch and is reported as a
                    // failure.
                    when(data.opt("results")){
                        is JSONArray ->{
                            Log.i(CLASS_NAME, "results is JsonArray")
                            payload=data.optJSONArray("results") }
                        is JSONObject ->{
                            Log.i(CLASS_NAME, "results is JsonObject")
                            payload=data.optJSONObject("results")}
                        else ->{
                            delegate?.didSvrReqFailWithError(
                                null,
                                "Unable action for ",
                                true,
                                null,
                                null
                            )
                            return@launch
                        }
                    }
                }
            }
            // A payload that is not an object, such as an empty array, gives null results rather
            // than an exception.
            try{
                // Only an object payload is parsed as an AgentListResult.
                val results =  if(payload is JSONArray) {
                    // An array payload is logged but deliberately yields no result object.
                    val parsed: AgentListResult? = null
                    Log.i(CLASS_NAME, "results is JSONArray")
                    parsed
                } else if(payload is JSONObject){
                    val parsed = gson.fromJson(payload.toString(), AgentListResult::class.java)
                    Log.i(CLASS_NAME, "results is JSONObject")
                    parsed
                } else{
                    null
                }
                // Calling toString on a null next gives "null", so the stored value is "" for next
                // 0, for example "3" for next 3, and "null" when the paginator or results are
                // absent. requestData treats both "" and "null" as the end of paging.
                this@AgentListDataModel.nextPage = if(results?.listingPaginator?.next.toString()=="0"){
                    ""
                }else{
                    results?.listingPaginator?.next.toString()
                }
                running_lock = false
                // count and totalPage are passed as text and likewise become "null" when the
                // paginator is missing.
                delegate?.didRecieveDataUpdate(
                    results?.items,
                    results?.listingPaginator?.count.toString(),
                    results?.listingPaginator?.totalPage.toString()
                )
            }catch (e:Exception){
                Log.e(CLASS_NAME, "[${CLASS_NAME}] ${e.message}")
                // A Gson parse error is reported with the same fatal message that the decryption
                // failures use.
                delegate?.didSvrReqFailWithError(
                    null,
                    "Unable to decrypt result for Search ${this@AgentListDataModel.requestModel.currentTag}",
                    true,
                    null,
                    null
                )
            }
        }
    }
}
