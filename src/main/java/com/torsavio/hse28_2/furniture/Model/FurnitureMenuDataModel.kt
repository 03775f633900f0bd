/*
 * Requests the furniture menu from the server with action=getMenu, parses the returned sections
 * into label-and-list pairs and hands them to a delegate on the main thread. The model registers
 * itself as the request's delegate, so loadMenu starts the request and one of the two override
 * callbacks receives the outcome. isLoading is set when a request starts and cleared in either
 * callback. A successful response also stores the notes_for_detail object in AppPreferences.
 */
package com.torsavio.hse28_2.furniture.Model

import android.content.Context
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.AppPreferences

class FurnitureMenuDataModel(context: Context): ServerRequestDelegate {
    interface FurnitureMenu_DataModelDelegate {
        /**
         * In each argument the inner first pair is the section key and the server's display name;
         * it stays ("", "") when that section is absent, while sort data's label is fixed to
         * "sortings".
         */
        fun didRecieveDataUpdate(menuCategoryData : Pair<Pair<String, String>, MutableList<FurnitureMenuCategory>>,
                                 menuPriceData: Pair<Pair<String, String>, MutableList<Pair<String, String>>>,
                                 menuNewOldData: Pair<Pair<String, String>, MutableList<Pair<String, String>>>,
                                 menuDistrictData: Pair<Pair<String, String>, MutableList<FurnitureMenu_District>>,
                                 menuSortData: Pair<String, MutableList<Pair<String, String>>>)
        fun didFailWithError(errCode: String?, message: String, displayMsg: Boolean, redirect: String?, dismissVCOnCancel: Boolean?)
    }

    var delegate: FurnitureMenu_DataModelDelegate? = null
    val tag : String = "FurnitureMenuDM"
    val serverRequest = ServerRequest()
    var isLoading: Boolean = false
    var context : Context? = null

    init {
        println("FurnitureMenuDM init")
        // Registering in init routes every response from this ServerRequest back to the two
        // overrides below.
        serverRequest.setDelegate(this)
        this.context = context
    }

    fun loadMenu() {
        // Any missing level of the config yields a null url, which is passed to send unchanged.
        val url = AppConfig.config.optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("action")
        val param = ParametersBuilder().apply {
            this.append("action", "getMenu")
        }.build()

        // Only the success and failure callbacks reset this flag.
        isLoading = true
        serverRequest.send(this.context, url, param, "")
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        isLoading = false
        // Notify the delegate on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            // With no delegate set, the error is dropped after isLoading is cleared.
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JsonObject) {
        // These start as empty defaults and are delivered even when the response lacks every
        // section.
        var menu_category_data = Pair(Pair("", ""), mutableListOf<FurnitureMenuCategory>())
        var menu_price_data = Pair(Pair("", ""), mutableListOf<Pair<String, String>>())
        var menu_new_old_data = Pair(Pair("", ""), mutableListOf<Pair<String, String>>())
        var menu_district_data = Pair(Pair("", ""), mutableListOf<FurnitureMenu_District>())
        var sort_data = Pair("sortings", mutableListOf<Pair<String, String>>())

        println("[$tag-] <Completed>")
        // Each section is looked up independently from data.menu_arr, so a missing section leaves
        // only its own default untouched.
        jsonData.obj("data")?.obj("menu_arr")?.obj("furn_cat")?.let {
            it.jsonValueAsString("name")?.let {
                menu_category_data = menu_category_data.copy(first = Pair("furn_cat", it))
            }
            it.array<JsonObject>("data")?.forEach {
                menu_category_data.second.add(FurnitureMenuCategory(it))
            }
        }

        jsonData.obj("data")?.obj("menu_arr")?.obj("furn_price")?.let {
            it.jsonValueAsString("name")?.let {
                menu_price_data = menu_price_data.copy(first = Pair("furn_price", it))
            }
            // Price options come as a key-value object, not an array: {"1":"Under 1000"} becomes
            // Pair("1", "Under 1000"), with values turned into text through toString.
            it.obj("data")?.forEach {
                menu_price_data.second.add(Pair(it.key, it.value.toString()))
            }
        }

        jsonData.obj("data")?.obj("menu_arr")?.obj("furn_newold")?.let {
            it.jsonValueAsString("name")?.let {
                menu_new_old_data = menu_new_old_data.copy(first = Pair("furn_newold", it))
            }
            it.obj("data")?.forEach {
                menu_new_old_data.second.add(Pair(it.key, it.value.toString()))
            }
        }

        jsonData.obj("data")?.obj("menu_arr")?.obj("furn_district")?.let {
            it.jsonValueAsString("name")?.let {
                menu_district_data = menu_district_data.copy(first = Pair("furn_district", it))
            }
            it.array<JsonObject>("data")?.forEach {
                menu_district_data.second.add(FurnitureMenu_District(it))
            }
        }

        jsonData.obj("data")?.obj("sortings")?.let {
            // Sort entries keep the iteration order of the sortings object.
            it.forEach {
                sort_data.second?.add(Pair(it.key, it.value.toString()))
            }
        }

        jsonData.obj("data")?.obj("notes_for_detail")?.let {
            // The object is saved as a JSON string, replacing any value stored by an earlier load.
            AppPreferences.putString("furnitureMenu_NotesForDetail", it.toJsonString())
        }

        // The flag is cleared before the delegate is notified, since that call runs later on the
        // main dispatcher.
        isLoading = false
        // Notify the delegate on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didRecieveDataUpdate(menu_category_data, menu_price_data, menu_new_old_data, menu_district_data, sort_data)
        }
        println("[$tag-] <End>")
    }
}
