/*
 * Sends new-property detail actions to a server and hands each JSON reply to a delegate. Each
 * request method reads an endpoint URL from AppConfig's "new-properties" apiUrls, builds form
 * Parameters with an "action" value, and calls RequestSender.send with a TAG name. RequestSender
 * then calls back didSvrReqSuccess or didSvrReqFailWithError on this object, which launches on
 * scope and dispatches by that tag name. Most request methods check and set a shared busy flag and
 * drop the call while it is set; requestUnsubscribeAll, requestPageCounter and requestRegisterProp
 * neither check nor set it. requestRegisterProp stores its id and mode so the reply handler can
 * pass them back.
 */
package com.torsavio.hse28_2.newproperties.Model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4

import image.PaymentBonusScheme

import app.model3.DetailPriceUnit
import app.model3.PriceLists

import app.listing.LayoutListing

import app.listing3.DealDataRoomType

import app.floorplan.model.FloorPlan2

import reporting.ErrorReporter

import io.ktor.http.Parameters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The constructor stores the context for every send call and registers this object as the
 * RequestSender delegate, so all replies come back through the overrides below.
 */
class NewPropertiesDetailActionDataModel(context: Context) : NewServerRequestDelegate{
    /**
     * These names are the tags passed to send and matched in didSvrReqSuccess; IncrementCounter is
     * used by both incrementCounter and requestAgentContactInfo, so both replies end in
     * didIncrementCounter.
     */
    enum class TAG {updateDiscount, getRoomTypeDetailByDetailRequestCode, IncrementCounter, getRoomtypeByBlock, getFloorPlanByBlock, getpaymentBonusScheme, getUnitInfoByUnitId, addPageCounter, registerNewProp, unsubscribeAll}
    enum class FIELD {whatsapp, phone, sms, wechat}
    /**
     * The chosen name is sent as the "action" value in incrementCounter.
     */
    enum class ACTION  {get_real_whatsapp, get_real_phone, get_real_sms}
    /**
     * The name, "follow" or "unfollow", is sent as "mode" and handed back to the delegate with the
     * reply.
     */
    enum class FOLLOWMODE {follow, unfollow}
    val logTag = "NewPropertiesDetailActionDataModel"

    var delegate : NewPropertiesDetailActionDataModelDelegate? = null
    /**
     * Set to true by the guarded request methods before sending and reset when a reply or failure
     * arrives; while it is true, guarded calls return without sending anything.
     */
    var busy = false
    /**
     * Hold the values of the latest requestRegisterProp call; a second call before the first reply
     * overwrites them, so the first reply reports the newer values.
     */
    var newpropertyId: String? = null
    var followMode: FOLLOWMODE? = null
    val serverRequest = RequestSender()
    private val gson = Gson()
    var context : Context? = null
    init {
        this.context = context
        // Without this registration the success and failure callbacks would never reach this
        // object.
        serverRequest.setDelegate(this)
    }

    /**
     * Pairs are appended after "action" in list order; a repeated key is appended again as an
     * extra value, not replaced.
     */
    fun requestDiscountUpdate(data: List<Pair<String, String>>) {
        if (!busy) {
            busy = true
            // If "new-properties" or "apiUrls" is missing, url is null; if only "detail_doaction"
            // is missing, org.json's optString yields an empty string. Either value is passed to
            // send unchanged.
            val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("detail_doaction")
            val params = Parameters.build {
                append("action", "submit_newprop_scheme_and_bonus_id")
                for (item in data) {
                    append(item.first, item.second)
                }
            }
            serverRequest.send(context, url, params, TAG.updateDiscount.name)

        }
    }
    /**
     * Uses the "action" URL key rather than "detail_doaction" and ignores busy, so it can run
     * while another request is pending.
     */
    fun requestUnsubscribeAll(subscribe_id: String) {
        val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("action")
        val params = Parameters.build {
            append("action", "unsubscribeAll")
            append("subscribe_id", subscribe_id)
        }
        serverRequest.send(context, url, params, TAG.unsubscribeAll.name)
    }
    /**
     * Not guarded by busy; its reply is answered with didIncrementCounter.
     */
    fun requestPageCounter(newproperty_id: String, timestamp: String, group_id: String) {
        val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("detail_doaction")
        val params = Parameters.build {
            append("action", "addPageCounter")
            append("newproperty_id", newproperty_id)
            append("timestamp", timestamp)
            append("group_id", group_id)
        }
        serverRequest.send(context, url, params, TAG.addPageCounter.name)

    }
    /**
     * The id and mode are saved before sending so the registerNewProp branch can report them,
     * since the reply data is not read for them.
     */
    fun requestRegisterProp(newproperty_id: String, mode: FOLLOWMODE, subscribe_id: String) {
        this.newpropertyId = newproperty_id
        this.followMode = mode
        val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("detail_doaction")
        val params = Parameters.build {
            append("action", "registerNewProp")
            append("newproperty_id", newproperty_id)
            append("mode","${mode.name}")
            append("subscribe_id", subscribe_id)
        }
        serverRequest.send(context, url, params, TAG.registerNewProp.name)

    }

    override fun destroy() {
        super.destroy()

    }

    override val scope: CoroutineScope
        get() = super.scope

    /**
     * Parsing runs on the calling thread: when data.encrypt is "1" the results string goes through
     * parseJsonObject4, otherwise results is read as an object; data is null when "data" is
     * absent. The try covers only this parsing and the launch call, not the launched block, which
     * runs later.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {

            val data = jsonData.optJSONObject("data")?.let {
                if (it.optString("encrypt") == "1") {
                    it.optString("results")?.let { parseJsonObject4(it) }
                } else it.optJSONObject("results")
            }
            scope.launch {
                // Clearing busy inside the coroutine means it happens on scope's context, just
                // before the delegate is called.
                busy = false
                // Responses are routed by the tagName argument, so the branch follows the request
                // this reply belongs to.
                when (tagName) {
                    TAG.updateDiscount.name -> {
                        var pricelist : PriceLists? = null
                        var detail_min_price_unit : DetailPriceUnit? = null
                        var detail_max_price_unit : DetailPriceUnit? = null
                        if (data != null) {
                            // optInt returns 0 for a missing key, so an absent flag counts as
                            // refresh. Example: {"not_refresh_pricelist":1} gives "1", and all
                            // three price values stay null.
                            val isRefresh = data.optInt("not_refresh_pricelist").toString()
                            if (isRefresh == "0") {
                                pricelist = gson.fromJson(data.optString("pricelist"), PriceLists::class.java)
                                detail_min_price_unit = gson.fromJson(data.optString("detail_min_price_unit"), DetailPriceUnit::class.java)
                                detail_max_price_unit = gson.fromJson(data.optString("detail_max_price_unit"), DetailPriceUnit::class.java)
                            }
                        }
                        var room_type : LayoutListing? = null
                        if (data != null) {
                            // The room type has its own flag: a reply can refresh the price list
                            // and skip the room type, or the reverse.
                            val isRefresh = data.optInt("not_refresh_roomtype").toString()
                            if (isRefresh == "0") {
                                room_type = gson.fromJson(data.optString("room_type"), LayoutListing::class.java)
                            }
                        }
                        // The description is null when data is null and an empty string when the
                        // key is absent.
                        delegate?.didUpdateDiscount(pricelist, detail_min_price_unit, detail_max_price_unit, room_type, data?.optString("detail_max_discount_desc"))
                    }
                    TAG.unsubscribeAll.name -> {
                        delegate?.didUnsubscribeAll()
                    }
                    TAG.registerNewProp.name -> {
                        // When data is null, the delegate gets an empty message and success false.
                        delegate?.didRegisterNewProp(this@NewPropertiesDetailActionDataModel.newpropertyId,this@NewPropertiesDetailActionDataModel.followMode,data?.optString("message") ?: "", data?.optBoolean("success") ?: false)
                    }
                    TAG.getFloorPlanByBlock.name -> {
                        // The whole data object is re-serialized and mapped onto FloorPlan2; a
                        // null data gives a null plan.
                        delegate?.didUpdateFloorPlan(data?.let { gson.fromJson(it.toString(), FloorPlan2::class.java) })
                    }
                    TAG.getpaymentBonusScheme.name -> {
                        delegate?.didGetpaymentBonusScheme(data?.let { gson.fromJson(it.toString(), PaymentBonusScheme::class.java) })
                    }
                    TAG.getRoomTypeDetailByDetailRequestCode.name -> {
                        // This check only logs; the rewriting below happens whether or not it
                        // matches.
                        if (data?.toString()?.contains(",\"isFloorPlan\":1,") == true) {
                            Log.i(logTag, "isFloorPlan -  1")
                        }
                        // Numeric isFloorPlan flags are turned into booleans before parsing
                        val tmp = data?.toString()?.replace(",\"isFloorPlan\":1,", ",\"isFloorPlan\":true,")?.replace(",\"isFloorPlan\":0,", ",\"isFloorPlan\":false,")?.replace("CoverPic", "CoverPicS")
                        Log.i(logTag, "tmp2 -  " + tmp)
                        // When data is null, tmp is null and Gson returns null, so the delegate
                        // receives null.
                        val dealData: DealDataRoomType? = gson.fromJson(tmp,
                                DealDataRoomType::class.java)
                        delegate?.didUpdateDealData(dealData)
                    }
                    TAG.getRoomtypeByBlock.name -> {
                        // Same target type as the detail-code branch, but parsed from the raw text
                        // without the isFloorPlan or CoverPic rewriting.
                        delegate?.didUpdateDealData(data?.let { gson.fromJson(it.toString(), DealDataRoomType::class.java) })
                    }
                    TAG.getUnitInfoByUnitId.name -> {
                        // An absent html key or a null data both give an empty string.
                        delegate?.didUnitInfoByUnitId(data?.optString("html") ?: "")
                    }
                    TAG.addPageCounter.name -> {
                        delegate?.didIncrementCounter()
                    }
                    TAG.IncrementCounter.name -> {
                        delegate?.didIncrementCounter()
                    }
                    else -> delegate?.didFailWithError(null, "Unable action for New Properties Detail", true, null, null)
                }
            }

        } catch (ex: Exception) {
            // Reached when parsing the reply throws, e.g. an invalid encrypted string; the error
            // is reported, busy is cleared directly, and the delegate gets a fatal failure with no
            // error code.
            ex.printStackTrace()
            ErrorReporter.getInstance().recordException(ex)
            busy = false
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for new property menu", true, null, null)
            }

        }
    }
    /**
     * All failure details are forwarded unchanged after busy is cleared.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        busy = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }
    fun requestFloorPlan(data: List<Pair<String, String>>) {
        if (!busy) {
            busy = true
            val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("detail_doaction")
            val params = Parameters.build {
                // The action name is fixed here; the caller's pairs supply the rest of the form.
                append("action", "floorplan_switch_block")
                for (item in data) {
                    append(item.first, item.second)
                }
            }
            serverRequest.send(context, url, params, TAG.getFloorPlanByBlock.name)

        }
    }
    fun requestPaymentBonusScheme(newproperty_id: String) {
        if (!busy) {
            busy = true
            val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("detail_doaction")
            val params = Parameters.build {
                // The reply is mapped onto PaymentBonusScheme in the getpaymentBonusScheme branch.
                append("action", "select_payment_bonus_scheme")
                append("newproperty_id", newproperty_id)
            }
            serverRequest.send(context, url, params, TAG.getpaymentBonusScheme.name)

        }
    }
    fun requestRoomTypeDetail(detailRequestCode: String) {
        if (!busy) {
            busy = true
            val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("detail_doaction")
            val params = Parameters.build {
                // The reply goes through the isFloorPlan and CoverPic rewriting before it is
                // parsed.
                append("action", "get_all_roomtype_status_by_unit_and_block")
                append("detailRequestCode", detailRequestCode)
            }
            serverRequest.send(context, url, params, TAG.getRoomTypeDetailByDetailRequestCode.name)

        }
    }
    fun requestRoomtypeByBlock(data: List<Pair<String, String>>) {
        if (!busy) {
            busy = true
            val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("detail_doaction")
            val params = Parameters.build {
                // The reply is parsed directly as DealDataRoomType, with no text rewriting.
                append("action", "select_roomtype_by_block")
                for (item in data) {
                    append(item.first, item.second)
                }
            }
            serverRequest.send(context, url, params, TAG.getRoomtypeByBlock.name)

        }
    }
    fun requestUnitInfo(data: List<Pair<String, String>>) {
        if (!busy) {
            busy = true
            val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("detail_doaction")
            val params = Parameters.build {
                // Only the reply's "html" string is passed on to the delegate.
                append("action", "get_unit_info")
                for (item in data) {
                    append(item.first, item.second)
                }
            }
            serverRequest.send(context, url, params, TAG.getUnitInfoByUnitId.name)

        }
    }
    fun incrementCounter(action: ACTION, data: List<Pair<String, String>>) {
        if (!busy) {
            busy = true
            Log.i(logTag, "[incrementCounter] <Started> action: " + action.name)
            // This reads the "doaction_detail" URL key, not "detail_doaction" like the other
            // requests.
            val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("doaction_detail")
            val params = Parameters.build {
                append("action", action.name)
                // The caller's pairs are packed by buildQueryString into one "form_data" value
                // instead of being appended as separate fields.
                append("form_data", buildQueryString(data))
            }
            serverRequest.send(context, url, params, TAG.IncrementCounter.name)

        }
    }
    /**
     * Sent under the IncrementCounter tag, so its reply only triggers didIncrementCounter and the
     * reply data is not passed on.
     */
    fun requestAgentContactInfo(field: FIELD, data: List<Pair<String, String>>) {
        if (!busy) {
            busy = true
            Log.i(logTag, "[incrementCounter] <Started> action: " + field.name)
            val url = AppConfig.appSettings().optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("detail_doaction")
            val params = Parameters.build {
                append("action", "getAgentContactInfo")
                append("field", field.name)
                for (item in data) {
                    append(item.first, item.second)
                }
            }
            serverRequest.send(context, url, params, TAG.IncrementCounter.name)

        }
    }

}
