/*
 * Sends property agreement form requests (end-date calculation, estate lookup by category,
 * category name search and initial payment refresh) to a configured endpoint, and turns the
 * replies into typed callbacks. Each request method checks and sets requestInFlight, builds form
 * parameters that include an action name, and passes a TAG name to RequestSender. RequestSender
 * calls back into didSvrReqSuccess or didSvrReqFailWithError because init registers this object as
 * its delegate. The success handler unwraps data.results, decrypting it first when data.encrypt is
 * "1". It then switches on the sender's current tag, parses the result with Gson and notifies the
 * AgreementFormInfoDataModelDelegate from a launched coroutine.
 */
package com.torsavio.hse28_2.propertyagreement.model

import android.content.Context
import android.util.Log
import app.forms.LoadFormResult
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import estate2.Estate
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.Pair
import payment.InitPayment

class AgreementFormInfoDataModel(context: Context) :
    NewServerRequestDelegate {

    private val logTag = "AgreementFormInfoDM"

    /**
     * When this is null, replies are still processed and the flag is still cleared, but nobody is
     * notified.
     */
    var delegate: AgreementFormInfoDataModelDelegate? = null
    /**
     * This flag lets only one request run at a time: a request method called while it is true
     * returns without sending anything or calling back.
     */
    var requestInFlight = false

    private var requestManager: RequestSender = RequestSender()
    private val gson: Gson = Gson()
    private var context: Context? = null


    /**
     * The sender's delegate must be set before any request is sent, or replies would not reach
     * this class.
     */
    init {
        requestManager.delegate = this
        this.context = context
    }

    /**
     * The sender receives each constant's toString(), which is the enum name, such as
     * "getEstatenameBycatId", not the constructor string. The handlers map that name back with
     * valueOf, so renaming a constant changes both sides.
     */
    enum class TAG(tag: String) {
        loadForm("loadForm"),
        calculateEndDate("calculateEndDate"),
        searchCatname("searchCatname"),
        getEstatenames("getEstatenames"),
        getEstatenameBycatId("get_estatenamebycatid"),
        refresh_init_payment("refresh_init_payment"),
    }

    fun calculateEndDate2(
        leaseDurationMonths: String?,
        leaseStartDate: String?,
        rentAmountFreePeriods: String?
    ) {
        if (!requestInFlight) {
            requestInFlight = true
            // A request is sent when at least one of duration or start date is present; any
            // missing values go out as empty strings.
            if(leaseDurationMonths != null || leaseStartDate != null) {
                val agreementConfig = AppConfig.getConfig().optJSONObject("property_agreement")
                // The URL is looked up again on every call, under property_agreement, then
                // apiUrls, then form_action. It is null when either section is absent.
                val rce = agreementConfig?.optJSONObject("apiUrls")?.optString("form_action")
                val body = Parameters.build {
                    append("action", "calculateEndDate")
                    append("leaseDurationMonths", leaseDurationMonths?:"")
                    append("leaseStartDate", leaseStartDate?:"")
                    append("rentAmountFreePeriods", rentAmountFreePeriods?:"")
                }
                requestManager.sendForm(
                    context, rce, body,
                    TAG.calculateEndDate.toString()
                )
            } else {
                // The flag is cleared here, so a rejected call does not block later requests; the
                // failure is reported synchronously with fatal set to true.
                requestInFlight = false
                delegate?.didFailWithError(
                    null, "Empty Adid", true,
                    null, null, TAG.calculateEndDate
                )
            }
        }
    }

    /**
     * The estate for catId comes back through didGetEstatenameBycatId.
     */
    fun loadEstateNameByCatId(catId: String) {
        if (!requestInFlight) {
            requestInFlight = true
            val nameSpaceClass = "$logTag-getEstatenameBycatId"
            print("[$nameSpaceClass]")
            val agreementConfig = AppConfig.getConfig().optJSONObject("property_agreement")
            val rce = agreementConfig?.optJSONObject("apiUrls")?.optString("form_action")
            val body = Parameters.build {
                append("action", "get_estatenamebycatid")
                append("catid", catId)
            }
            requestManager.sendForm(
                context, rce, body,
                TAG.getEstatenameBycatId.toString()
            )
        }
    }

    /**
     * The reply is delivered through didRefreshInitPayment, possibly as null.
     */
    fun refreshInitPayment(data: MutableList<Pair<String, String>>) {
        if (!requestInFlight) {
            requestInFlight = true
            val agreementConfig = AppConfig.getConfig().optJSONObject("property_agreement")
            val rce = agreementConfig?.optJSONObject("apiUrls")?.optString("form_action")
            val body = Parameters.build {
                append("action", "refresh_init_payment")
                // With an empty list, only the action is posted; otherwise every pair is flattened
                // into the single form_data field.
                if(data.size>0) {
                    append("form_data", AppUtils.buildQueryString(data))
                }
            }
            requestManager.sendForm(
                context, rce, body,
                TAG.refresh_init_payment.toString()
            )
        }
    }

    /**
     * Surrounding whitespace is trimmed from the query before it is sent; the matches arrive
     * through didSearchCatname.
     */
    fun searchCatname3(queryStr: String) {
        if (!requestInFlight) {
            requestInFlight = true
            val nameSpaceClass = "$logTag-searchCatname"
            print("[$nameSpaceClass]")
            val agreementConfig = AppConfig.getConfig().optJSONObject("property_agreement")
            val rce = agreementConfig?.optJSONObject("apiUrls")?.optString("form_action")
            val body = Parameters.build {
                append("action", "search_catname")
                append("search_words", queryStr.trim())
            }
            requestManager.sendForm(
                context, rce, body,
                TAG.searchCatname.toString()
            )
        }
    }

    override fun destroy() {
        super.destroy()
    }

    /**
     * Only data.results is read. When data is absent or results has another type, both parsed
     * values stay null and the tag handlers below see nulls.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")

        var jsonParsed: JSONObject? = null
        var jsonArrayParsed: JSONArray? = null
        val data = jsonData.optJSONObject("data")
        if (data != null) {
            val encrypt = data.optString("encrypt")
            if (encrypt == "1") {
                try {
                    val resultEncrypted = data.optString("results")
                    // The raw value decides which parser receives the string form of results: an
                    // object goes to parseJsonObject4 and an array to parseJsonArray.
                    val res = data.get("results")
                    if (res is JSONObject) {
                        jsonParsed = AppUtils.parseJsonObject4(resultEncrypted)
                    } else if (res is JSONArray) {
                        jsonArrayParsed = AppUtils.parseJsonArray(resultEncrypted)
                    }
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    // A failure here reports the error and ends processing, so the delegate does
                    // not also receive a success callback from the tag dispatch below.
                    requestInFlight = false
                    // This assumes tagName is a TAG constant name, because valueOf throws for any
                    // other string.
                    scope.launch {
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for ocr", true, null, null, TAG.valueOf(tagName)
                        )
                    }
                    return
                }
            } else {
                // Unencrypted results are used as they are, without copying.
                val res = data.get("results")
                if (res is JSONObject) {
                    val parsed = data.optJSONObject("results")
                    if (parsed != null) {
                        jsonParsed = parsed
                    }
                } else if (res is JSONArray) {
                    val parsed = data.optJSONArray("results")
                    if (parsed != null) {

                        jsonArrayParsed = parsed
                    }
                }

            }
        }
        // These are copied into vals so that the coroutine captures fixed values.
        val jsonObject = jsonParsed

        val jsonArray = jsonArrayParsed
        scope.launch {
            // Dispatch uses the sender's currentTag rather than the tagName argument.
            when (requestManager.currentTag) {
                TAG.calculateEndDate.toString() -> {
                    requestInFlight = false
                    // The callback needs at least two elements: ["end", "note"] yields
                    // didCalculateEndDate("end", "note"), while a one-element array clears the
                    // flag without any callback.
                    if ((jsonArray?.length() ?: 0) >1) {
                        val endDate = jsonArray?.getString(0) ?: ""
                        val desc = jsonArray?.getString(1) ?: ""
                        delegate?.didCalculateEndDate(endDate, desc)
                    }
                }
                TAG.getEstatenameBycatId.toString() -> {
                    // The flag is cleared only after this parse succeeds.
                    val estate = gson.fromJson(jsonObject.toString(), Estate::class.java)
                    requestInFlight = false
                    delegate?.didGetEstatenameBycatId(estate)
                }
                TAG.refresh_init_payment.toString() -> {
                    requestInFlight = false
                    // If the object is absent or cannot be parsed, the delegate receives null and
                    // the parse error is recorded.
                    var initPayment: InitPayment? = null
                    if(jsonObject != null) {
                        try {
                            initPayment = gson.fromJson(jsonObject.toString(), InitPayment::class.java)
                        } catch (ex:Exception) {
                            ErrorReporter.getInstance().recordException(ex)
                        }
                    }
                    delegate?.didRefreshInitPayment(initPayment)
                }
                TAG.loadForm.toString() -> {
                    requestInFlight = false
                    // Gson returns null for a null string, so a missing object reaches didLoadForm
                    // as null.
                    val loadFormResult:LoadFormResult? = gson.fromJson(jsonObject?.toString(), LoadFormResult::class.java)
                    delegate?.didLoadForm(loadFormResult)
                }
                TAG.searchCatname.toString() -> {
                    val estateList = ArrayList<Estate>()
                    val filterItemList = ArrayList<FilterItem>()

                    val maxLength = jsonArray?.length()?:0
                    // The range 1..maxLength is empty when maxLength is 0, so no items are added.
                    // With three items, indices 0, 1 and 2 are read.
                    for (i in 1..maxLength) {
                        val item = jsonArray?.getJSONObject(i - 1)
                        // Each item feeds both lists, so filterItemList[i] and estateList[i]
                        // describe the same entry.
                        filterItemList.add(FilterItem(item?.optString("value"), item?.optString("name")))
                        val estate = gson.fromJson(item.toString(), Estate::class.java)
                        estateList.add(estate)
                    }
                    requestInFlight = false
                    delegate?.didSearchCatname(filterItemList,estateList)
                }
                else -> {
                    // For an unrecognised tag, the flag is cleared and nobody is notified.
                    requestInFlight = false
                }
            }
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?, errorMsg: String, fatal: Boolean,
        redirectTo: String?, dismissVCOnCancel: Boolean?
    ) {
        // The flag is cleared before the coroutine starts, so a new request can be issued straight
        // away.
        requestInFlight = false
        scope.launch {
            val appNavigation = if (redirectTo != null) {
                // empty arrays are turned into empty objects before parsing
                val mJson = redirectTo.replace("[]", "{}")
                // The redirect string is parsed as JSON into an AppNavigation, and the delegate
                // receives it as such.
                gson.fromJson(mJson, AppNavigation::class.java)
            } else {
                null
            }
            delegate?.didFailWithError(
                errorCode, errorMsg, fatal, appNavigation,
                dismissVCOnCancel, requestManager.currentTag?.let { TAG.valueOf(it) }
            )
        }
    }
}
