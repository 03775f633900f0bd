/*
 * Sends the network requests behind a property content form and turns each JSON reply into typed
 * results for a delegate. Every request method posts to the same form_action URL read from
 * AppConfig, tells the server what to do through an action parameter, and tags the call with a TAG
 * constant name. One busy flag allows a single outstanding request: a call made while busy is
 * dropped, and the flag is cleared only in the failure or success callback. RequestSender reports
 * back through didSvrReqFailWithError or didSvrReqSuccess. The success path decodes data.results,
 * which may be encrypted, into an object or array and then dispatches on the request manager's
 * current tag to one delegate callback on the main dispatcher.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.basic.model.parseJsonObject4

import bigfour.BigFourEstate
import app.estate.Block
import app.estate.UnitSearchResult
import app.card.InnovationMobileCardSlider
import estate2.Estate
import app.estate.Floor
import processing.JsonResultProcessor
import app.prn.model.PrnData
import reporting.ErrorReporter
import valuation.HangSengPriceInfo

import io.ktor.http.Parameters

import org.json.JSONArray
import org.json.JSONObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callers must wait for a delegate callback before sending the next request. busy is shared by all
 * request methods and nothing is queued, so an overlapping call is lost without any callback.
 */
class PropertyContentForm_DataModel(
    context: Context
) : NewServerRequestDelegate {

    /**
     * When this is null, replies are still decoded and busy is still cleared, but the results go
     * nowhere.
     */
    var delegate: PropertyContentForm_DataModelDelegate? = null
    /**
     * Set to true just before each sendRequest and reset only in the two server callbacks. If it
     * is left true, every later request method returns without doing anything.
     */
    var busy: Boolean = false

    val tag = "PropertyContentForm_DM"

    /**
     * Requests are tagged with each constant's name, so getEstatenameBycatId travels as
     * "getEstatenameBycatId". didSvrReqSuccess and its dispatch compare against these same names,
     * so renaming a constant changes both ends.
     */
    enum class TAG(tag:String)  {
        searchCatname("searchCatname"),
        getEstatenames("getEstatenames"),
        getEstatenameBycatId("get_estatenamebycatid"),
        getDatafromBig4Website("getDatafromBig4Website"),
        getBlockByCatID("getBlockByCatID"),
        getBlockByCatNStateID("getBlockByCatNStateID"),
        getFloorByCatNBlockNo("getFloorByCatNBlockNo"),
        getUnitByCatNBlockNoNFloor("getUnitByCatNBlockNoNFloor"),
        getFloorplan("getFloorplan"),
        getValuation("getValuation"),
        startMatchCat("startMatchCat"),
        prnSearh("prnSearh");
    }

    private val gson = Gson()
    private var requestManager = RequestSender()
    private var context: Context? = context


    /**
     * Registers this object as the sender's delegate, so the sender's replies come back to
     * didSvrReqFailWithError and didSvrReqSuccess below.
     */
    init {
        this.requestManager.setDelegate(this)
    }

    /**
     * Trims the query before sending, so "  Park " is sent as "Park". The reply is expected as an
     * array and is handed to didSearchCatname.
     */
    fun searchCatname(queryStr: String) {
        if (!busy) {
            busy = true
            print("[$tag-searchCatname]")
            // The safe-call chain yields null when AppConfig has no property.apiUrls object, and
            // that null is passed straight to sendRequest.
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build {
                append("action", "search_catname")
                append("search_words", queryStr.trim())
            }
            this.requestManager.sendRequest(context, url, parameters, TAG.searchCatname.name)
        }
    }

    /**
     * Estate names for one district. The array reply becomes numbered CategoryItem2 entries plus
     * EstateForm objects.
     */
    fun fetchEstatenames(districtID: String) {
        if (!busy) {
            busy = true
            print("[$tag-getEstatenames]")
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build { append("action", "get_estatenames"); append("district", districtID) }
            this.requestManager.sendRequest(context, url, parameters, TAG.getEstatenames.name)
        }
    }

    /**
     * Single-estate lookup. Its object reply is mapped to one Estate for didGetEstatenameBycatId.
     */
    fun fetchEstatenameByCatId(catId: String) {
        if (!busy) {
            busy = true
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build { append("action", "get_estatenamebycatid");append("catid", catId) }
            this.requestManager.sendRequest(context, url, parameters, TAG.getEstatenameBycatId.name)
        }
    }

    /**
     * Its reply is listed in expectsArray, so it arrives at didStartMatchCat as a list of Estate.
     */
    fun startMatchCat2(catName: String, districtId: String, maintype: String) {
        if (!busy) {
            busy = true
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build {
                append("action", "start_match_cat")
                append("cat_name", catName)
                append("district_id", districtId)
                append("maintype", maintype)
            }
            this.requestManager.sendRequest(context, url, parameters, TAG.startMatchCat.name)
        }
    }

    /**
     * Tagged getDatafromBig4Website, and the server action uses that same name. The object reply
     * is mapped to BigFourEstate.
     */
    fun checkPropertyNo(ad_self_property_no: String) {
        if (!busy) {
            busy = true
            print("[$tag-checkPropertyNo]")
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build { append("action", "getDatafromBig4Website");append("ad_self_property_no", ad_self_property_no) }
            this.requestManager.sendRequest(context, url, parameters, TAG.getDatafromBig4Website.name)
        }
    }

    /**
     * The reply is mapped to Block and delivered through didGetBlockByCatNStateID, the same
     * callback used by fetchBlockByCatIdAndStateId.
     */
    fun fetchBlockByCatId(catId: String) {
        if (!busy) {
            busy = true
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build {
                append("action", "search_buildingdata_by_catid")
                append("cat_id", catId)
            }
            this.requestManager.sendRequest(context, url, parameters, TAG.getBlockByCatID.name)
        }
    }

    fun fetchBlockByCatIdAndStateId(catId: String, stateId: String) {
        if (!busy) {
            busy = true
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build {
                append("action", "search_buildingdata_by_catid_and_state_id")
                append("cat_id", catId)
                append("state_id", stateId)
            }
            this.requestManager.sendRequest(context, url, parameters, TAG.getBlockByCatNStateID.name)
        }
    }

    /**
     * The object reply is mapped to Floor for didGetFloorByCatNBlockNo.
     */
    fun fetchFloorByCatAndBlock(catId: String, blockNo: String) {
        if (!busy) {
            busy = true
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build {
                append("action", "search_buildingdata_by_cat_id_and_block_no")
                append("cat_id", catId)
                append("block_no", blockNo)
            }
            this.requestManager.sendRequest(context, url, parameters, TAG.getFloorByCatNBlockNo.name)
        }
    }

    /**
     * The object reply is mapped to UnitSearchResult for didGetUnitByCatNBlockNoNFloor.
     */
    fun fetchUnitByCatBlockFloor(catId: String, blockNo: String, floor: String) {
        if (!busy) {
            busy = true
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build {
                append("action", "search_buildingdata_by_cat_id_block_no_and_floor")
                append("block_no", blockNo)
                append("cat_id", catId)
                append("floor", floor)
            }
            this.requestManager.sendRequest(context, url, parameters, TAG.getUnitByCatNBlockNoNFloor.name)
        }
    }

    /**
     * is_house, unit_id and block_no are appended only when non-null, so the server receives only
     * cat_id when all three are null.
     */
    fun fetchFloorplan(catId: String, isHouse: String?, unitId: String?, blockNo: String?){
        if (!busy) {
            busy = true
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build {
                append("action", "get_floorplan")
                append("cat_id", catId)
                isHouse?.let { append("is_house", it) };
                unitId?.let { append("unit_id", it) };
                blockNo?.let { append("block_no", blockNo) }
            }
            this.requestManager.sendRequest(context, url, parameters, TAG.getFloorplan.name)
        }
    }

    /**
     * A null adId is still sent, as an empty ad_id value rather than being left out. The reply is
     * mapped to HangSengPriceInfo.
     */
    fun fetchValuation(
        cat: String, block: String, floor: String, unit: String, price: String,
        adId: String? = null) {
        if (!busy) {
            busy = true
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build {
                append("action", "get_valuation")
                append("cat", cat)
                append("block", block)
                append("floor", floor)
                append("unit", unit)
                append("ad_price", price)
                append("ad_id", adId ?: "")
            }
            this.requestManager.sendRequest(context, url, parameters, TAG.getValuation.name)
        }
    }

    /**
     * Tagged prnSearh, which is the spelling the success dispatch matches on. The reply is mapped
     * to PrnData.
     */
    fun searchPrn(prn: String){
        if (!busy) {
            busy = true
            val url = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
            var parameters = Parameters.build {
                append("action", "get_unit_info_by_prn")
                append("prn", prn)
            }
            this.requestManager.sendRequest(context, url, parameters, TAG.prnSearh.name)
        }
    }

    override fun destroy() {
        super.destroy()
    }

    /**
     * Any transport or server failure lands here. It clears busy and hands the error to the
     * delegate together with the tag of the request that failed.
     */
    override fun didSvrReqFailWithError(errorCode: String?,
                               errorMsg: String,
                               fatal: Boolean,
                               redirectTo: String?,
                               dismissVCOnCancel: Boolean?) {

        // Read synchronously, before the coroutine is launched, so the failed request's tag is
        // captured while this handler is running.
        val failedTag = requestManager.getCurrentTag()
        this.busy = false
        Log.i("didSvrReqFailWithError", "errorCode:${errorCode} errorMsg:${errorMsg}")

        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                true,
                redirectTo,
                dismissVCOnCancel,
                failedTag
            )
        }

    }

    /**
     * Both stages run inside a new main-dispatcher coroutine. Decoding picks object or array by
     * tagName, while the dispatch picks a branch by requestManager.getCurrentTag(), so the two
     * tags must name the same request.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(this.tag, "didSvrReqSuccess - Done")

        CoroutineScope(Dispatchers.Main).launch {
            var result: JSONObject? = null
            var resultJSONArr: JSONArray? = null
            try {
                // If the reply has no data object, both result and resultJSONArr stay null and the
                // dispatch still runs with nothing to map.
                jsonData.optJSONObject("data")?.let {
                    // Encrypted results arrive as a string and have to be decoded before use
                    val isDataEncrypted: Boolean = it.optString("encrypt") == "1"
                    if (isDataEncrypted) {
                        // For requests that expect an object, the results value is first parsed
                        // as an encrypted object string. The
                        // type check that follows then overwrites `result`, so this parse only
                        // matters in that it can throw.
                        val jsonStr = it.optString("results")
                        // The three list-returning requests. For example, with tagName
                        // "getEstatenames" and results as a string, only the String branch below
                        // fills resultJSONArr.
                        val expectsArray = tagName == TAG.searchCatname.name || tagName == TAG.getEstatenames.name || tagName == TAG.startMatchCat.name
                        if (!expectsArray) result = parseJsonObject4(jsonStr)
                        it["results"]
                        // org.json's get throws when the results key is missing. That throw is
                        // caught below and reported as a decode failure.
                        when (it["results"]) {
                            is JSONArray -> {
                                result = null
                                resultJSONArr = parseJsonArray(it.optString("results"))
                            }
                            is JSONObject -> {
                                result = parseJsonObject4(it.optString("results"))
                            }
                            is String -> {
                                if (expectsArray) resultJSONArr = parseJsonArray(jsonStr)
                                else result = parseJsonObject4(it.optString("results"))
                            }
                            else -> {
                                // Any other results type, such as a number, leaves both values
                                // null, and the dispatch goes ahead with them.
                                result = null
                                Log.i(tag, "JSON other type")
                            }
                        }
                    } else {
                        // For a plain reply only an array or an object is taken. A string or
                        // missing value leaves both results null, and a missing key throws from
                        // get just as it does above.
                        when(it["results"]){
                            is JSONArray -> {
                                resultJSONArr = it.optJSONArray("results")
                            }
                            is JSONObject -> {
                                result = it.optJSONObject("results")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.i(tag, e.message.toString())
                ErrorReporter.getInstance().report(e)
                // On a decode failure the delegate is told here with the response's tagName, and
                // both results are nulled. The second block below is then skipped for this
                // response.
                this@PropertyContentForm_DataModel.busy = false
                // Uses the response's own tagName and clears busy first, so the form can send a
                // new request from inside this callback.
                scope.launch { delegate?.didFailWithError(null,  "Unable to decrypt result for property content", true, null, null, tagName)}
                result = null
                resultJSONArr = null
                return@launch
            }

            try {
                // Cleared before any delegate callback, so a callback may start the next request
                // straight away.
                this@PropertyContentForm_DataModel.busy = false

                // Each branch reads only the value it expects. An object reply to a list request,
                // or the reverse, yields an empty list or the text "null" handed to Gson.
                when (this@PropertyContentForm_DataModel.requestManager.getCurrentTag()) {
                    TAG.searchCatname.name -> {
                        var estates = ArrayList<Estate>()
                        val itemsOutput = ArrayList<FilterItem>()

                        // Entries equal to JSONObject.NULL are skipped. A non-object entry makes
                        // the cast throw, which ends the whole branch in the catch below.
                        if (resultJSONArr != null) {
                            if (resultJSONArr!!.length() > 0) {
                                for (i in 0..resultJSONArr!!.length() - 1) {
                                    val eachDict = resultJSONArr!!.get(i)
                                    if (eachDict != JSONObject.NULL) {
                                        val estate = eachDict as JSONObject
                                        val value = estate.optString("value")
                                        val name = estate.optString("name")
                                        // Each kept entry produces two parallel outputs: a
                                        // FilterItem from value and name, and a full Estate parsed
                                        // from the same JSON.
                                        val estateName = FilterItem(value, name)
                                        itemsOutput.add(estateName)
                                        val estate2 = gson.fromJson(eachDict.toString(), Estate::class.java)
                                        estates.add(estate2)
                                    }
                                }
                            }
                        }
                        delegate?.didSearchCatname(itemsOutput, estates)
                    }
                    TAG.getEstatenames.name -> {
                        val estateForms: ArrayList<EstateForm> = ArrayList<EstateForm>()
                        val list1 = ArrayList<CategoryItem2>()
                        if (resultJSONArr != null) {
                            if (resultJSONArr!!.length() > 0) {
                                for (i in 0..resultJSONArr!!.length() - 1) {
                                    val eachDict = resultJSONArr!!.get(i)
                                    if (eachDict != JSONObject.NULL) {
                                        val estateNameJSON = eachDict as JSONObject
                                        val estateForm = EstateForm(estateNameJSON)
                                        estateForms.add(estateForm)

                                        val keyStr = estateForm.value
                                        // Numbering uses the array index, so skipped nulls leave
                                        // gaps: [A, null, B] gives titles "1.A" and "3.B".
                                        val titleStr =  "${i + 1}." +estateForm.name
                                        val item: CategoryItem2 = CategoryItem2(keyStr, titleStr)
                                        list1.add(item)
                                    }
                                }
                            }
                        }

                        delegate?.didGetEstatenames(list1, estateForms)
                    }
                    TAG.getEstatenameBycatId.name ->{
                        // A null result turns into the text "null" through toString() before it
                        // reaches Gson. The object branches below share this.
                        val estate = gson.fromJson(result.toString(), Estate::class.java)
                        delegate?.didGetEstatenameBycatId(estate)
                    }
                    TAG.startMatchCat.name -> {
                        val estates = ArrayList<Estate>()
                        if (resultJSONArr != null) {
                            if (resultJSONArr!!.length() > 0) {
                                for (i in 0..resultJSONArr!!.length() - 1) {
                                    val eachDict = resultJSONArr!!.get(i)
                                    if (eachDict != JSONObject.NULL) {
                                        val estateNameJSON = eachDict as JSONObject
                                        val estate =
                                            gson.fromJson(eachDict.toString(), Estate::class.java)
                                        estates.add(estate)
                                    }
                                }
                            }
                        }
                        delegate?.didStartMatchCat(estates)
                    }
                    TAG.getDatafromBig4Website.name -> {
                        val bigFourEstate = gson.fromJson(result.toString(), BigFourEstate::class.java)
                        delegate?.didGetBigFourEstate(bigFourEstate)
                    }
                    // Both block requests end in the same delegate method, so the delegate cannot
                    // tell from the callback which of the two was sent.
                    TAG.getBlockByCatID.name -> {
                        val list = gson.fromJson(result.toString(), Block::class.java)
                        delegate?.didGetBlockByCatNStateID(list)
                    }
                    TAG.getBlockByCatNStateID.name -> {
                        val list = gson.fromJson(result.toString(), Block::class.java)
                        delegate?.didGetBlockByCatNStateID(list)
                    }
                    TAG.getFloorByCatNBlockNo.name -> {
                        val list = gson.fromJson(result.toString(), Floor::class.java)
                        delegate?.didGetFloorByCatNBlockNo(list)
                    }
                    TAG.getUnitByCatNBlockNoNFloor.name -> {
                        val list = gson.fromJson(result.toString(), UnitSearchResult::class.java)
                        delegate?.didGetUnitByCatNBlockNoNFloor(list)
                    }
                    TAG.getFloorplan.name -> {
                        var list: InnovationMobileCardSlider? = null
                        // Only the MobileCardsSlider object is used. It goes through
                        // JsonResultProcessor before Gson maps it, and when it is absent the
                        // delegate receives null.
                        result?.optJSONObject("MobileCardsSlider")?.let {
                            it -> JsonResultProcessor().process(it)
                            list = gson.fromJson(it.toString(), InnovationMobileCardSlider::class.java)
                        }
                        delegate?.didGetFloorplan(list)
                    }
                    TAG.getValuation.name -> {
                        val list = gson.fromJson(result.toString(), HangSengPriceInfo::class.java)
                        delegate?.didGetValuation(list)
                    }
                    TAG.prnSearh.name -> {
                        val list = gson.fromJson(result.toString(), PrnData::class.java)
                        delegate?.didPrnSearh(list)
                    }
                    else -> {
                        // Reached when the current tag matches none of the names above. This
                        // failure call passes no tag.
                        delegate?.didFailWithError(null,  "Unable action for form ${this@PropertyContentForm_DataModel.requestManager.getCurrentTag()}", true, null, null)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                this@PropertyContentForm_DataModel.busy = false
                delegate?.didFailWithError(null,  "Unable action for form ${this@PropertyContentForm_DataModel.requestManager.getCurrentTag()}", true, null, null)
            }
        }
    }
}
