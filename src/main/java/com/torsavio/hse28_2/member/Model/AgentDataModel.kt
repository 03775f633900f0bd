/*
 * Fetches an agent's company page from the server and turns the JSON reply into typed objects for
 * a delegate. requestAgent or requestDetail posts an empty form through RequestSender, which
 * reports back through didSvrReqSuccess or didSvrReqFailWithError on this class. On success the
 * code unwraps data.results, decrypting it when encrypt is "1". It then maps the company detail,
 * listing items and header navigations with Gson and passes them to the delegate inside a
 * coroutine. The requesting flag is shared by all these paths: it drops overlapping requests, and
 * both callbacks clear it.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import reporting.ErrorReporter
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ve.Item
import org.json.JSONObject
import processing.JsonResultProcessor
import prefs.AppPreferences
import property.PropertyCompanyDetail
import app.search.HeaderNavigationsItem

class AgentDataModel(private val context: Context) : NewServerRequestDelegate {

    val logTag = "AgentDataModel"
    protected val serverRequest = RequestSender()

    // set while a request is running; new requests are ignored meanwhile
    var requesting = false
    private val gson = Gson()
    var delegate: AgentCompanyDataModelDelegate? = null

    protected var domainName = "https://www.listings.example"
    protected var appLang = "tc"

    init {
        // Registering here routes the sender's success and failure callbacks back to this
        // instance.
        serverRequest.setDelegate(this)
        // Domain and language are read once at construction, so later preference changes only
        // apply to a new instance.
        domainName = AppPreferences.getString("domainName", "https://www.listings.example")
        appLang = AppUtils.getLangPathPrefix(AppPreferences.getString("appLang", ""))
    }


    /**
     * Clears the flag first so the delegate can retry, then forwards every failure detail
     * unchanged on the main dispatcher.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        requesting = false
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didFailWithError(
                errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel
            )

        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        var result: JSONObject? = null
        try {
            val data = jsonData.optJSONObject("data")
            if (data != null) {
                //if encrypt == "1", parse the JSON from the encrypted string
                if (data.optString("encrypt") == "1") {
                    // Encrypted results arrive as a string, and AppUtils decodes that string into
                    // a JSONObject.
                    result = AppUtils.parseJsonObject4(data.optString("results")!!)
                } else {
                    result = data.optJSONObject("results")
                }
            }
        } catch (e: Exception) {
            // A parse failure is reported to the delegate as fatal. Because result stays null, the
            // block below then only clears the flag.
            Log.i(logTag, e.message.toString())
            ErrorReporter.getInstance().recordException(e)
            requesting = false
            scope.launch {
                delegate?.didFailWithError(
                    null,
                    "Unable to decrypt result for " + tagName,
                    true,
                    null,
                    null
                )

            }
        }

        scope.launch {
            // Clear the flag before the delegate runs, so it can start another request.
            requesting = false
            result?.let { result ->
                try {
                    // The processor runs on the whole result before any field is read from it.
                    JsonResultProcessor().process(result)
                    val listingItemArray = arrayListOf<Item>()

                    // The company detail comes from a nested object. The three flags after it are
                    // then overwritten from top-level keys of the result.
                    val propertyCompanyDetail =
                        gson.fromJson(
                            result.optJSONObject("PropertyCompanyDetail")?.toString(),
                            PropertyCompanyDetail::class.java
                        )
                    propertyCompanyDetail.isBigLandLord = result.optBoolean("isBigLandLord")
                    propertyCompanyDetail.hideAllProperty = result.optBoolean("hide_all_property")
                    propertyCompanyDetail.hideAllPropertyStr = result.optString("hide_all_property_str")

                    val companyDetailSubsHtml =
                        result.optString("CompanyDetailSubsHtml")
                    val companyDetailCount = result.optInt("companyDetailCount")
                    val items =
                        result.optJSONObject("AgentDetailPageAgentList")?.optJSONArray("Items")

                    // A missing list or Items array gives zero listings rather than an error.
                    val listingLength = items?.length()?:0
                    for(i in 0 until listingLength){
                        // Entries that are not objects are skipped. For example, Items holding
                        // three entries where index 1 is a string yields two Item objects.
                        val jsonObj = items?.optJSONObject(i) ?: continue
                        listingItemArray += gson.fromJson(jsonObj.toString(), Item::class.java)
                    }

                    val headerNavigationsJsonArray =
                        result.optJSONArray("header_navigations")


                    // The type token lets Gson build a List instead of raw maps. A missing
                    // header_navigations key yields null.
                    val headerNavigationList =
                        gson.fromJson<List<HeaderNavigationsItem>?>(
                            headerNavigationsJsonArray?.toString(),
                            AgentListTypeToken().type
                        )


                    delegate?.didRecieveDataUpdate (
                        propertyCompanyDetail,
                        companyDetailSubsHtml,
                        companyDetailCount,
                        listingItemArray,
                        headerNavigationList
                    )




                }catch(e: Exception) {
                    // Any mapping failure is reported with the same fatal message as a decryption
                    // failure.
                    Log.i(logTag, e.message.toString())
                requesting = false
                delegate?.didFailWithError(null, "Unable to decrypt result for " + tagName, true, null, null)
                }

            }
        }

    }

    /**
     * The URL is posted as given. While another request is running, the call is dropped with no
     * callback.
     */
    fun requestDetail(detailUrl: String?) {
        if (!requesting) {
            requesting = true
            val params = Parameters.build { }
            serverRequest.postForm(
                context,
                detailUrl,
                params,
                ""
            )
        }
    }


    fun requestAgent(planID: String?) {
        if (!requesting) {
            requesting = true
            Log.i(logTag, "[requestData]")

            var url = "${domainName}/${appLang}" +   "agent/$planID"


            val params = Parameters.build { }
            serverRequest.postForm(
                context,
                url,
                params,
                ""
            )
        }
    }
}
