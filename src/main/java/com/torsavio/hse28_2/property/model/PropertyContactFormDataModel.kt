package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import app.contact.ContactInfo
import app.contact.Item
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject
import processing.JsonResultProcessor

/**
 * The advertiser's contact profiles, or company profiles (editListType "companys_list"), through
 * property.apiUrls.agent_contact_list: the list with its limits and notes, one profile to add or
 * edit, and the submission of a profile. One request runs at a time; results reach the delegate
 * on the main thread.
 */
class PropertyContactFormDataModel(context: Context) : NewServerRequestDelegate {

    enum class ACTION { new_, edit }

    enum class TAG { LoadList, LoadContact, SubmitContact }

    private val logTag = "PropertyContactFormDM"
    private var context: Context? = context
    private val requestManager = RequestSender()
    private val gson = Gson()
    var delegate: PropertyContactFormDataModelDelegate? = null
    /** "contacts_list" or "companys_list". */
    var editListType: String = "contacts_list"
    private var busy = false
    private var loadAction: ACTION? = null

    init {
        requestManager.setDelegate(this)
    }

    private fun url(): String? = AppConfig.appJson.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("agent_contact_list")

    /** The member's profiles of this list type. */
    fun load() {
        if (busy) return
        busy = true
        requestManager.sendRequest(context, url(), Parameters.build {
            append("action", "loadContactList")
            append("editListType", editListType)
        }, TAG.LoadList.name)
    }

    /** One profile to edit ("0" with new_ gives a blank profile to add). */
    fun loadContact(contactId: String, action: ACTION) {
        if (busy) return
        busy = true
        loadAction = action
        requestManager.sendRequest(context, url(), Parameters.build {
            append("action", "loadContact")
            append("editListType", editListType)
            append("contact_id", contactId)
            append("mode", action.name)
        }, TAG.LoadContact.name)
    }

    fun editContact(contactId: String, action: ACTION) = loadContact(contactId, action)

    /** Saves a profile; the answer carries the list again. */
    fun submit(action: ACTION?, formData: List<Pair<String, String>>) {
        if (busy) return
        busy = true
        requestManager.sendRequest(context, url(), Parameters.build {
            append("action", "submitContact")
            append("editListType", editListType)
            append("mode", action?.name ?: ACTION.new_.name)
            append("form_data", formData.buildQueryString())
        }, TAG.SubmitContact.name)
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        busy = false
        val tag = requestManager.getCurrentTag()?.let { runCatching { TAG.valueOf(it) }.getOrNull() }
        scope.launch { delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel, tag) }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        var results: JSONObject? = null
        jsonData.optJSONObject("data")?.let { data ->
            results = if (data.optString("encrypt") == "1") parseJsonObject4(data.optString("results")) else data.optJSONObject("results")
        }
        val msg = jsonData.optJSONObject("data")?.optString("msg")
        scope.launch {
            busy = false
            try {
                JsonResultProcessor().process(results)
                when (requestManager.getCurrentTag()) {
                    TAG.LoadList.name -> delegate?.didRecieveDataUpdate(results?.let { gson.fromJson(it.toString(), ContactInfo::class.java) })
                    TAG.LoadContact.name -> {
                        val item = results?.optJSONObject("item")?.let { gson.fromJson(it.toString(), Item::class.java) }
                        if (loadAction == ACTION.new_) delegate?.didAddContact(item) else delegate?.didLoadContact(item)
                    }
                    TAG.SubmitContact.name -> delegate?.didSubmitContact(msg, results?.let { gson.fromJson(it.toString(), ContactInfo::class.java) })
                }
            } catch (e: Exception) {
                Log.e(logTag, "contact answer unreadable: $e")
                delegate?.didFailWithError(null, "Unable to read the contact profiles", true, null, null, null)
            }
        }
    }
}
