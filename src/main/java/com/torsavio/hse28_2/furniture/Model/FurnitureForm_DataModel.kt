/*
 * Fetches the data for a furniture ad form and submits the filled form, relaying results to a
 * FurnitureForm_DataModelDelegate. requestData and submitForm each resolve an endpoint path from
 * AppConfig.settingsJson under furniture.apiUrls and send it through one shared ServerRequest. The
 * requesting flag lets only one call run at a time. The server's reply comes back through
 * didSvrReqSuccess or didSvrReqFailWithError, which read request.reqType to tell the two calls
 * apart. Delegate callbacks from those replies are posted on the main dispatcher.
 */
package com.torsavio.hse28_2.furniture.Model

import android.content.Context
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class FurnitureForm_DataModel(context: Context): ServerRequestDelegate {
  // 1. Variables
    val logTag = "FurnitureFormDM"
    /**
     * One request object serves both calls, so its reqType names whichever call was sent last;
     * this is why overlapping calls are blocked.
     */
    var request = ServerRequest()
    var context: Context? = null
    /**
     * True from the start of a call until its reply or validation failure is handled; it is shared
     * by requestData and submitForm.
     */
    var requesting = false
  // 2. Interface
    var delegate: FurnitureForm_DataModelDelegate? = null
  // 3. Enumerations
    enum class TAG(s: String) {RequestData("requestData"), SubmitForm("submitForm")}
    /**
     * tag is the action value sent on submit, while form() names the apiUrls key used to load the
     * form, e.g. Edit sends "doedit" and loads from "form_edit".
     */
    enum class ACTION(val tag: String) {
        New("donew"), Edit("doedit"), Copy("docopy"), Renew("dorenew");
        fun form(): String { return when (this) { New -> "form_new"; Edit -> "form_edit"; Copy -> "form_copy"; Renew -> "form_renew" } } }
    
  // 4. Initialization
    init { this.context = context ; request.delegate = this }
  
  // 5. Request Data
    fun requestData(action: ACTION, adid: String?) {
        // A call made while another is pending is dropped silently, with no delegate callback.
        if (!requesting) {
            requesting = true
            var logString = "[$logTag-requestData] <Started> Action: ${action.ordinal} // Adid: ${adid ?: "nil"}" ; print(logString)
            // Every action except New needs an adid; null and "" both fail as a fatal "Empty
            // Adid", and requesting is reset first so the caller can retry.
            if (action != ACTION.New) { if (adid == null) { requesting = false; delegate?.didFailWithError(null, "Empty Adid", true, null, null, TAG.RequestData) ; return } else { if (adid == "") { requesting = false; delegate?.didFailWithError(null, "Empty Adid", true, null, null, TAG.RequestData); return } } }
            var params = Parameters.build { }
            val apiUrls = AppConfig.settingsJson.optJSONObject("furniture")?.optJSONObject("apiUrls")
            // The path is null when the furniture or apiUrls entry is missing, and that null is
            // still passed to send.
            val path = apiUrls?.optString(action.form())
            // New sends no parameters, even if an adid was given; the other actions send it as
            // "id".
            if ((adid != null) && (action != ACTION.New)) {
                params = Parameters.build { append("id", adid) }
            }
            // The TAG name given here is what later comes back as request.reqType.
            request.send(context, path, params, TAG.RequestData.name, false)
        }
    }
  // 6. Server Request Delegate
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) { requesting = false
        // requesting is cleared right away, while the delegate call is posted to the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            // The type string is mapped back to its TAG by name, so "SubmitForm" becomes
            // TAG.SubmitForm; with no type the delegate gets a null tag.
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel, if (request.reqType != null) TAG.valueOf(request.reqType!!) else null) }
    }
    /**
     * Every part of the reply is read under its "data" object. A missing section yields an empty
     * list or a fallback value rather than an error.
     */
    override fun didSvrReqSuccess(jsonData: JsonObject) { val logString = "[$logTag-${request.reqType ?: ""}] <Completed>" ; println(logString)
        CoroutineScope(Dispatchers.Main).launch {
            if (request.reqType == TAG.RequestData.name) {
                // Categories
                val categories: MutableList<FurnitureMenuCategory> = mutableListOf()
                val categories_data = jsonData.obj("data")?.obj("furn_cat")?.array<JsonObject>("data")
                categories_data?.forEach { categories.add(FurnitureMenuCategory(it)) }
                // District
                val districts: MutableList<FurnitureMenuDistrict> = mutableListOf()
                val district_data = jsonData.obj("data")?.obj("furn_district")?.array<JsonObject>("data")
                district_data?.forEach { districts.add(FurnitureMenuDistrict(it)) }
                // Contacts, Pics
                val contacts: MutableList<FurnitureContact> = mutableListOf() ; val contacts_data = jsonData.obj("data")?.array<JsonObject>("contacts")
                contacts_data?.forEach { contacts.add(FurnitureContact(it)) }
                // The detail's own contacts are used only when the top-level contacts list gave
                // none.
                if (contacts.size == 0) { val contacts2_data = jsonData.obj("data")?.obj("detail")?.array<JsonObject>("contacts"); contacts2_data?.forEach { contacts.add(FurnitureContact(it)) } }
                val pics: MutableList<FurniturePic> = mutableListOf()
                // Pics are parsed unless the detail reports "0". A missing detail also passes this
                // check, but the array lookup then finds nothing to add.
                val pics_length = jsonData.obj("data")?.obj("detail")?.jsonValueAsString("pics"); if (pics_length != "0") { val pics_data = jsonData.obj("data")?.obj("detail")?.array<JsonObject>("pics"); pics_data?.forEach { pics.add(FurniturePic(it)) } }
                // Ad Types
                val adtypes: MutableList<FurnitureMenuAdsType> = mutableListOf()
                val adtypes_data = jsonData.obj("data")?.array<JsonObject>("packages")
                adtypes_data?.forEach { adtypes.add(FurnitureMenuAdsType(it)) }
                // Balance and minimum default to 0 when missing, so both missing counts as enough
                // (0 >= 0); a non-numeric balance string also counts as 0.
                val garvinex = (jsonData.obj("data")?.obj("my_summary")?.obj("user_data")?.jsonValueAsString("user_chairmoney_render")?.toIntOrNull() ?: 0)
                val minGarvinex = (jsonData.obj("data")?.int("minPackageGarvinex") ?: 0)
                val isEnoughGarvinex = garvinex >= minGarvinex
                // Cleared before the delegate call so the delegate can start submitForm from
                // inside didRequestData.
                this@FurnitureForm_DataModel.requesting = false
                // Missing strings reach the delegate as the text "null", not as Kotlin null. The
                // raw balance string is passed along with the computed isEnoughGarvinex.
                delegate?.didRequestData(
                    jsonData.obj("data")?.jsonValueAsString("form_token") ?: "null",
                    categories,
                    districts,
                    contacts,
                    pics,
                    adtypes,
                    jsonData.obj("data")?.obj("notes")?.jsonValueAsString("terms_and_conditions_html") ?: "null",
                    jsonData.obj("data")?.obj("notes")?.jsonValueAsString("reminder_for_donate_html") ?: "null",
                    jsonData.obj("data")?.obj("my_summary")?.obj("user_data")?.jsonValueAsString("user_chairmoney_render") ?: "null",
                    isEnoughGarvinex,
                    jsonData.obj("data")?.obj("detail"),
                    jsonData.obj("data")?.obj("notes")?.jsonValueAsString("show_phone_no_hints_reminder") ?: "null"
                )
            }
            else if (request.reqType == TAG.SubmitForm.name) {
                requesting = false
                // Missing id or msg become the text "null" as well, so the delegate's nullable
                // parameters always receive non-null values.
                var chairID = jsonData.obj("data")?.jsonValueAsString("id") ?: "null" ; var msg = jsonData.obj("data")?.jsonValueAsString("msg") ?: "null"
                delegate?.didSubmitFurnitureForm(chairID, msg)
            }
        }
    }
  // 7. Submit Form
    fun submitForm(action: ACTION?, data: List<Pair<String, String>>) {
        // The log line and the request both encode data with buildQueryString.
        if (!requesting) { requesting = true; var logString = "[$logTag-submitForm] <Started> Action: ${action?.name ?: "nil"} // Data: ${buildQueryString(data)}" ; print(logString)
            // A null action fails at once as fatal "Empty Action" and resets requesting, so
            // nothing is sent.
            if (action == null) {
                requesting = false
                delegate?.didFailWithError(null, "Empty Action", true, null, null, TAG.SubmitForm)
            }
            else {
                val apiUrls = AppConfig.settingsJson.optJSONObject("furniture")?.optJSONObject("apiUrls")
                val path = apiUrls?.optString("form_submit")
                // The whole field list is packed into one form_data query string, alongside the
                // action tag, for example "doedit" for Edit.
                val params = Parameters.build {
                    append("action", action.tag)
                    append("form_data", buildQueryString(data))
                }
                request.send(context, path, params, TAG.SubmitForm.name, false)
            }
        }
    }
}
