/*
 * Runs estate lookups for a form through a RequestSender and hands the parsed lists to a
 * DradaLioActionDataModelDelegate. Each request method reads its endpoint from AppConfig, builds
 * ktor Parameters and sends them with a tag string. The sender then calls back into
 * didSvrReqSuccess or didSvrReqFailWithError, for which this class registers itself in init. The
 * success handler unpacks data.results, through the project's string parsers when it is flagged as
 * encoded, then picks a parser by the sender's current tag and, for inner searches, by the stored
 * searchType. One requestInFlight flag allows a single request at a time and is cleared only in
 * the callbacks.
 */
package com.torsavio.hse28_2.member.dradalio.model

import android.content.Context
import android.util.Log
import app.form.DataItem
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class DradaLioActionDataModel(context: Context) : NewServerRequestDelegate {

    /**
     * The constructor argument is not kept as a property; the request methods pass literal tag
     * strings that must equal the when labels in didSvrReqSuccess.
     */
    enum class TAG(tag: String) {
        getEstate("getEstate"), getEstatenameBycatId("getEstatenameBycatId"), getEstatenameBycatIdSelected("getEstatenameBycatIdSelected"),
    }

    /**
     * Chooses the level an inner search returns; its lowercase name is sent as search_type, so
     * FLOOR is sent as "floor", and the stored value picks the response parser.
     */
    enum class SEARCHTYPE {
        STATE, BLOCK, FLOOR, UNIT

    }

    private var logTag = "DradaLioActionDM"
    val requestHelper = RequestSender()
    /**
     * Set by each request method and cleared only in the response callbacks; while it is true,
     * further request calls return without sending anything.
     */
    var requestInFlight = false
    private var appContext: Context? = context
    /**
     * Receives results and failures through callbacks launched on scope; while it is null, nothing
     * is delivered.
     */
    var delegate: DradaLioActionDataModelDelegate? = null

    /**
     * Created on first use, which happens only in the STATE branches.
     */
    private val gson: Gson by lazy { Gson() }
    /**
     * Kept from the last inner request because the response is parsed for this level;
     * requestEstate leaves it unchanged.
     */
    private var searchType: SEARCHTYPE = SEARCHTYPE.STATE


    init {
        // Registering here routes every response from requestHelper back to this instance's
        // callbacks.
        requestHelper.setDelegate(this)
    }

    /**
     * Keyword search for estates, answered through the "getEstate" branch as FilterItem entries.
     */
    fun requestEstate(keyword: String) {
        if (!requestInFlight) {
            requestInFlight = true
            Log.i(logTag, "[requestData]")
            // If member or apiUrls is missing from the config, the safe calls leave apiUrl null,
            // and that null is what gets sent.
            val apiUrl = AppConfig.getConfigJson().optJSONObject("member")?.optJSONObject("apiUrls")?.optString("transaction_submit_form_search")
            val parameters: Parameters = Parameters.build {
                append("keyword", keyword)
            }



            requestHelper.sendRequest(appContext, apiUrl, parameters, "getEstate")
        }
    }

    /**
     * Inner search under one estate in which only the non-null IDs are appended, so catId "12"
     * with blockNo "A" and FLOOR sends cat_id, block_no and search_type=floor.
     */
    fun requestEstatenameByCatId(catId: String, stateID: String? = null, blockNo: String? = null, floor: String? = null, searchType: SEARCHTYPE) {
        if (!requestInFlight) {
            requestInFlight = true
            // Stored before sending because the response handler reads it to choose the parser.
            this.searchType = searchType
            val apiUrl = AppConfig.getConfigJson().optJSONObject("member")?.optJSONObject("apiUrls")?.optString("transaction_submit_form_search_inner")
            val parameters: Parameters = Parameters.build {
                append("cat_id", catId)
                stateID?.let { append("state_id", it) }
                blockNo?.let { append("block_no", it) }
                floor?.let { append("floor", it) }
                append("search_type", searchType.name.lowercase())
            }

            requestHelper.sendRequest(appContext, apiUrl, parameters, "getEstatenameBycatId")
        }
    }

    /** The form's names for the same lookup: the estate's phases (city), blocks (district) and floors (estate). */
    @JvmName("requestEstatenameByCatIdAt")
    fun requestEstatenameByCatId(catId: String, city: String, district: String? = null, estate: String? = null, type: SEARCHTYPE) =
        requestEstatenameByCatId(catId, city, district, estate, searchType = type)
    /**
     * Top-level inner search with no state, block or floor, so only cat_id and search_type are
     * sent.
     */
    fun fetchEstatenameByCatId(catId: String, searchType: SEARCHTYPE) = requestEstatenameByCatId(catId, searchType = searchType)

    /**
     * Sends the same endpoint and parameters as requestEstatenameByCatId; only the tag differs, so
     * the result goes to didGetEstatenameBycatIdSelected.
     */
    fun requestEstatenameByCatIdSelected(catId: String, stateID: String? = null, blockNo: String? = null, floor: String? = null, searchType: SEARCHTYPE) {
        if (!requestInFlight) {
            requestInFlight = true
            this.searchType = searchType
            val apiUrl = AppConfig.getConfigJson().optJSONObject("member")?.optJSONObject("apiUrls")?.optString("transaction_submit_form_search_inner")
            val parameters: Parameters = Parameters.build {
                append("cat_id", catId)
                stateID?.let { append("state_id", it) }
                blockNo?.let { append("block_no", it) }
                floor?.let { append("floor", it) }
                append("search_type", searchType.name.lowercase())
            }



            requestHelper.sendRequest(appContext, apiUrl, parameters, "getEstatenameBycatIdSelected")
        }
    }

    /**
     * The flag is cleared before the launch, so a request made from the failure callback is not
     * dropped; no tag is passed on this path.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        requestInFlight = false
        scope.launch {
            delegate?.didDradaLioActionFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    /**
     * Dispatches on requestHelper.currentTag rather than on tagName, which is only forwarded in
     * failure reports.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        Log.i(logTag, (requestHelper.currentTag ?: "") + "] <Completed>")


        var tmp: Any? = null

        try {
            val dataObject = jsonData.optJSONObject("data")

            // When data is absent, tmp stays null, and for a known tag the dispatch below only
            // clears requestInFlight without any callback.
            dataObject?.let {

                // "encrypt" == "1" means the results arrive as an encoded string
                if (it.optString("encrypt") == "1") {
                    // org.json's get throws when results is missing, so control goes to the catch
                    // below and a failure is reported.
                    if (it["results"] is JSONArray) {
                        // The payload is read back as text and handed to parseJsonArray, or to
                        // parseJsonObject4 in the object case.
                        val dataString = it.optString("results").toString()
                        tmp = parseJsonArray(dataString)
                    } else if (it["results"] is JSONObject) {
                        val dataString = it.optString("results").toString()
                        tmp = parseJsonObject4(dataString)
                    }
                } else {
                    // Unflagged results are used as they are.
                    if (it["results"] is JSONArray) {
                        tmp = it.optJSONArray("results")
                    } else if (it["results"] is JSONObject) {
                        tmp = it.optJSONObject("results")
                    }
                }


            }


        } catch (e: Exception) {
            Log.i(logTag, e.message.toString())
            ErrorReporter.getInstance().recordException(e)
            requestInFlight = false

            // Control still continues to the dispatch below after this failure is launched; tmp is
            // still null then, so a known tag only clears requestInFlight again.
            scope.launch {

                delegate?.didDradaLioActionFailWithError(errorCode = null, errorMsg = "Unable to decrypt result for trans news", fatal = true, redirectTo = null, dismissVCOnCancel = null, tag = tagName)
            }
        }
        Log.i(logTag, "tmp -  $tmp")


        scope.launch {
            // These labels must match the tag strings given to sendRequest by the three request
            // methods.
            when (requestHelper.currentTag) {
                "getEstate" -> {
                    requestInFlight = false
                    // A tmp that is not an array clears the flag but sends no callback.
                    if (tmp is JSONArray) {
                        val tmparr = arrayListOf<FilterItem>()
                        for (i in 0 until (tmp).length()) {
                            val filterItem = tmp.getJSONObject(i)
                            // For example, text "Park Court" and cat_geoaddr "North Road" give the
                            // value "Park Court North Road".
                            val item = FilterItem(key = filterItem.optString("cat_id"), value = filterItem.optString("text") + " " + filterItem.optString("cat_geoaddr"))
                            tmparr.add(item)
                        }
                        delegate?.didGetEstate(tmparr)
                    }
                }
                "getEstatenameBycatId" -> {
                    requestInFlight = false
                    if (tmp is JSONObject) {
                        val tmparr = arrayListOf<DataItem>()
                        // Declared as List<Any> so the Gson result can replace it in the STATE
                        // case; the other cases fill tmparr in place.
                        var tmpdataList: List<Any> = tmparr

                        when (searchType) {
                            SEARCHTYPE.STATE -> {

                                // A missing States array becomes "", for which Gson returns null,
                                // so the empty tmparr is kept instead.
                                tmpdataList = gson.fromJson(tmp.optJSONArray("States")?.toString() ?: "", StatesTypeToken().type) ?: tmparr
                            }
                            SEARCHTYPE.BLOCK -> {
                                // Blocks sit one level deeper, under results.data.Blocks, while
                                // floors and units read results.data itself as an array.
                                tmp.optJSONObject("data")?.optJSONArray("Blocks")?.let {
                                    for (i in 0 until it.length()) {
                                        val blockItem = it.optJSONObject(i)
                                        val name = blockItem.optString("name")
                                        val text = blockItem.optString("block_no")
                                        val isHouse = blockItem.optInt("is_house")
                                        // optInt gives 0 when is_house is absent, so only an exact
                                        // 1 marks the block as a house.
                                        tmparr.add(DataItem(name, text, is_house = isHouse == 1))
                                    }
                                }
                            }
                            SEARCHTYPE.FLOOR -> {

                                tmp.optJSONArray("data")?.let {
                                    for (i in 0 until it.length()) {
                                        val floorItem = it.optJSONObject(i)
                                        // Entries without a floorLevel object are skipped, so the
                                        // list can be shorter than the data array.
                                        floorItem.optJSONObject("floorLevel")?.let { floorObj ->
                                            val name = floorObj.optString("dropdown_str")
                                            val text = floorItem.optString("floor")
                                            tmparr.add(DataItem(name, text))


                                        }
                                    }
                                }
                            }
                            SEARCHTYPE.UNIT -> {
                                tmp.optJSONArray("data")?.let {
                                    for (i in 0 until it.length()) {
                                        val unitItem = it.optJSONObject(i)
                                        // The unit name serves as both label and value.
                                        val name = unitItem.optString("unit_name")
                                        val text = unitItem.optString("unit_name")
                                        tmparr.add(DataItem(name, text))


                                    }
                                }
                            }
                        }
                        // The cast restores the element type that the declaration of tmpdataList
                        // widened.
                        delegate?.didGetEstatenameBycatId(tmpdataList as List<DataItem>, searchType)
                    }
                }
                "getEstatenameBycatIdSelected" -> {
                    // Parses exactly like the branch above but uses StatesTypeTokenAlt and reports
                    // through didGetEstatenameBycatIdSelected.
                    requestInFlight = false
                    if (tmp is JSONObject) {
                        val tmparr = arrayListOf<DataItem>()
                        var tmpdataList: List<Any> = tmparr
                        when (searchType) {
                            SEARCHTYPE.STATE -> {

                                // A missing States array falls back to the empty tmparr, as in the
                                // branch above.
                                tmpdataList = gson.fromJson(tmp.optJSONArray("States")?.toString() ?: "", StatesTypeTokenAlt().type) ?: tmparr
                            }
                            SEARCHTYPE.BLOCK -> {
                                tmp.optJSONObject("data")?.optJSONArray("Blocks")?.let {
                                    for (i in 0 until it.length()) {
                                        val blockItem = it.optJSONObject(i)
                                        val name = blockItem.optString("name")
                                        val text = blockItem.optString("block_no")
                                        val isHouse = blockItem.optInt("is_house")
                                        tmparr.add(DataItem(name, text, is_house = isHouse == 1))
                                    }
                                }
                            }
                            SEARCHTYPE.FLOOR -> {

                                tmp.optJSONArray("data")?.let {
                                    for (i in 0 until it.length()) {
                                        val floorItem = it.optJSONObject(i)
                                        floorItem.optJSONObject("floorLevel")?.let { floorObj ->
                                            val name = floorObj.optString("dropdown_str")
                                            val text = floorItem.optString("floor")
                                            tmparr.add(DataItem(name, text))


                                        }
                                    }
                                }
                            }
                            SEARCHTYPE.UNIT -> {
                                tmp.optJSONArray("data")?.let {
                                    for (i in 0 until it.length()) {
                                        val unitItem = it.optJSONObject(i)
                                        val name = unitItem.optString("unit_name")
                                        val text = unitItem.optString("unit_name")
                                        tmparr.add(DataItem(name, text))


                                    }
                                }
                            }
                        }
                        // The same cast back to List<DataItem> as in the other inner-search
                        // branch.
                        delegate?.didGetEstatenameBycatIdSelected(tmpdataList as List<DataItem>, searchType)
                    }
                }

                else -> {
                    // Any other current tag, null included, clears the flag and is reported as a
                    // fatal failure carrying tagName.
                    requestInFlight = false
                    delegate?.didDradaLioActionFailWithError(errorCode = null, errorMsg = "Unable action for trans news", fatal = true, redirectTo = null, dismissVCOnCancel = null, tag = tagName)
                }
            }
        }

    }


}
