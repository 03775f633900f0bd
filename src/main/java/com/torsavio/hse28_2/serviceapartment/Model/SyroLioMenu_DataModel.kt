/*
 * Fetches the service-apartment filter menu from the server and hands it to a delegate in four
 * groups: district, price, size and sorting. requestData builds the request, and the server
 * request object then calls back either didSvrReqSuccess or didSvrReqFailWithError. Either
 * callback clears running_lock and then posts the result to the delegate on the main dispatcher.
 * On success, the currency list is also saved to AppPreferences.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import android.annotation.SuppressLint
import android.content.Context
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.AppPreferences

class SyroLioMenu_DataModel(context : Context) : ServerRequestDelegate {
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        this.running_lock = false
        // The delegate is read only when the coroutine runs. If it is set to null before then, the
        // error is dropped.
        CoroutineScope(Dispatchers.Main).launch {
            this@SyroLioMenu_DataModel.delegate?.let { dele ->
                dele.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
            }
        }
    }
    @SuppressLint("SuspiciousIndentation")
    override fun didSvrReqSuccess(jsonData: JsonObject) {
        // These defaults are what the delegate gets for a section missing from the reply: a blank
        // ("","") header and an empty list.
        var menu_district_data: Pair<Pair<String, String>, MutableList<SyroLioMenu_District>> =Pair(Pair("",""), mutableListOf())
        var menu_price_data: Pair<Pair<String, String>, MutableList<Pair<String, String>>>  =Pair(Pair("",""), mutableListOf())
        var menu_area_data: Pair<Pair<String, String>, MutableList<Pair<String, String>>> =Pair(Pair("",""), mutableListOf())
        var sort_data: Pair<String, MutableList<Pair<String, String>>> = Pair("" , mutableListOf<Pair<String, String>>())
        var m = "[${CLASS_NAME}-] <Completed>"
        println(m)
        jsonData.obj("data")?.obj("menu_arr")?.obj("apt_district")?.let{ menu_arr ->
            menu_arr.jsonValueAsString("name")?.let { head->
                menu_district_data = menu_district_data.copy(first = Pair<String, String>("apt_district" , head))
            }
            // Entries are added in the reply's order, one for each object in the array.
            menu_arr.array<JsonObject>("data")?.let{ data->
                data.forEach { districtJsonObject ->
                    val district : SyroLioMenu_District = SyroLioMenu_District(districtJsonObject)
                    menu_district_data.second.add(district)
                }
            }
        }
        jsonData.obj("data")?.obj("menu_arr")?.obj("apt_price")?.let { menu_arr ->
            menu_arr.jsonValueAsString("name")?.let { headString ->
                menu_price_data = menu_price_data.copy(first = Pair("apt_price", headString))
            }

            menu_arr.array<JsonObject>("data")?.let { data ->
                data.forEach { districtJsonObject ->
                    val name = districtJsonObject.jsonValueAsString("name")
                    // For example, min "1000" and max "5000" give the key "1000,5000".
                    val min = districtJsonObject.jsonValueAsString("min")
                    val max = districtJsonObject.jsonValueAsString("max")
                    // The key is "min,max" joined by a comma and the value is the label; a missing
                    // min or max becomes the text "null" in the key. A missing name becomes an
                    // empty label.
                    menu_price_data.second.add(Pair("$min,$max", name)) // Store min and max as Strings
                }
            }
        }
        jsonData.obj("data")?.obj("menu_arr")?.obj("apt_size")?.let { menu_arr ->
            menu_arr.jsonValueAsString("name")?.let { headString ->
                menu_area_data = menu_area_data.copy(first = Pair("apt_size", headString))
            }

            menu_arr.array<JsonObject>("data")?.let { data ->
                data.forEach { districtJsonObject ->
                    val name = districtJsonObject.jsonValueAsString("name")
                    val min = districtJsonObject.jsonValueAsString("min")
                    val max = districtJsonObject.jsonValueAsString("max")
                    // Size entries use the same "min,max" key and label format as the price
                    // entries above.
                    menu_area_data.second.add(Pair("$min,$max", name))
                }
            }
        }
        // Sorting has no display name, so its header is just the key "sorting". Entries are keyed
        // by position: ["a","b"] gives ("0","a") and ("1","b").
        jsonData.obj("data")?.obj("menu_arr")?.obj("sorting")?.let { menu_arr ->
            sort_data = sort_data.copy(first = "sorting")
            menu_arr.array<String>("data")?.let { data ->
                data.forEachIndexed { index, string ->
                    sort_data.second.add(Pair(index.toString(), string))
                }
            }
        }
        // The currency array is stored as JSON text and overwrites any earlier value. If the reply
        // has no array, the stored value is left as it is.
        jsonData.obj("data")?.obj("menu_arr")?.array<String>("exist_currency")
            ?.let {
        AppPreferences.putString("syroLioMenu_CurrencyList", it.toJsonString())
    }

        // The lock is cleared on the callback's thread, before the delegate is notified on the
        // main thread.
        this.running_lock = false
        CoroutineScope(Dispatchers.Main).launch {
            this@SyroLioMenu_DataModel.delegate?.let {  dele ->
                dele.didRecieveDataUpdate( menu_district_data , menu_price_data , menu_area_data , sort_data)
            }
        }
        m = "[${CLASS_NAME}-] <End>"
        println(m)
    }

    /**
     * Created along with this model. The init block registers this instance as its delegate, so
     * both callbacks arrive here.
     */
    val svrRequest : ServerRequest = ServerRequest()
    var delegate: SyroLioMenu_DataModelDelegate? = null
    var CLASS_NAME = "FurnitureMenuDM"
    /**
     * True from requestData until either callback runs.
     */
    var running_lock: Boolean = false
    private var context: Context? = null

    init {
        println("FurnitureMenuDM init")
        this.context = context
        svrRequest.setDelegate(this)
    }

    fun requestData() {
        // If the config lacks service-apartment.apiUrls, url is null and is still passed to the
        // request.
        val apiUrls = AppConfig.getConfig().optJSONObject("service-apartment")?.optJSONObject("apiUrls")
        val url = apiUrls?.optString("action")
        val params = Parameters.build {
            append("action", "getMenu")
        }
        // Set before the request is sent, so the flag is already true if a callback arrives.
        running_lock = true
        svrRequest.request(context, url, params , "")
    }
}
