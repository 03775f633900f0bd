/*
 * Sends template delete and save requests to the form action URL taken from the app config, and
 * turns the server's reply into a list of form templates for a delegate. Each public call sets
 * busy and ignores new calls until a reply arrives; the failure callback, the decrypt-failure path
 * and both tagged success branches clear it. The tag given to sendRequest is read back from
 * serverRequest.requestTag to choose the success branch, so those strings must match. Delegate
 * callbacks are launched on the main dispatcher.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.parseJsonArray2
import com.torsavio.hse28_2.basic.model.parseJsonObject3
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.search.AppNavigation

class PropertyTemplate_DataModel(context: Context) : ServerRequestDelegate {
    enum class TAG(tag : String) {
        DeleteTemplate("deleteTemplate"),
        SaveTemplate("saveTemplate")
    }
    private var context : Context? = null
    val tag = "PropertyTemplate_DM"
    /**
     * One request object serves both calls, and its requestTag is what didSvrReqSuccess reads, so
     * only one request may be outstanding at a time, which busy enforces.
     */
    private var serverRequest = ServerRequest()
    /**
     * Gson is built on first use; inside this class that only happens when a failure carries a
     * redirect.
     */
    private val gsonLazy = lazy { createGson() }
    val gson : Gson get() = gsonLazy.value
    var delegate : PropertyTemplate_DataModelDelegate? = null
    var busy = false
    private fun createGson(): Gson { return Gson() }
    init {
        this.context = context
        // Registers this object as the request's delegate so replies come back through the two
        // override methods below.
        this.serverRequest.setDelegate(this)
    }

    fun deleteTemplate(templateId : String) {
        // A call made while a request is outstanding is dropped without any delegate callback.
        if (busy) { return }
        busy = true
        Log.i(tag, "deleteTemplate")
        val paramDict = mutableListOf<Pair<String,String?>>()
        // getConfig() is force-unwrapped, so a missing config throws, while a missing property or
        // apiUrls entry only leaves the URL null.
        val property = AppConfig.getConfig()!!.optJSONObject("property")
        val formActionURL = property?.optJSONObject("apiUrls")?.optString("form_action")
        paramDict.add(Pair("template_choose", templateId))
        // The template id is not sent as its own parameter but packed by buildQueryString into the
        // single form_data field next to the action name.
        val params = Parameters.build {
            append("action", "admin_delete_template")
            append("form_data", buildQueryString(paramDict))
        }
        serverRequest.sendRequest(context, formActionURL, params, "DeleteTemplate")
    }

    fun saveTemplate(templateId : String, templateName : String, data : List<Pair<String, String>>) {
        if (busy) { return }
        busy = true
        Log.i(tag, "saveTemplate")
        val paramDict = mutableListOf<Pair<String,String?>>()
        val property = AppConfig.getConfig()!!.optJSONObject("property")
        val formActionURL = property?.optJSONObject("apiUrls")?.optString("form_action")
        // A blank or whitespace-only id is sent as "new", so " " becomes new while "7" stays 7.
        paramDict.add(Pair("template_choose",if (templateId.trim().isNotEmpty()) templateId else "new"))
        paramDict.add(Pair("template_name", templateName))
        // The form fields are turned into a query string here, and the whole list is turned into
        // one again below, so form_data nests one query string inside another.
        paramDict.add(Pair("form_data", buildQueryString(data)))

        val params = Parameters.build {
            append("action", "admin_save_template")
            append("form_data", buildQueryString(paramDict))
        }

        serverRequest.sendRequest(context, formActionURL, params, "SaveTemplate")
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal : Boolean, redirectTo: String?, dismissVCOnCancel : Boolean?) {
        busy = false
        CoroutineScope(Dispatchers.Main).launch {
            // Empty arrays in the redirect are rewritten as empty objects before Gson maps it to
            // AppNavigation, so {"params":[]} becomes {"params":{}}.
            var redirectStr = if (redirectTo!=null) redirectTo.replace("[]", "{}") else null
            var appNav : AppNavigation? = if (redirectStr!=null) {gson.fromJson<AppNavigation>(redirectStr, AppNavigation::class.java)} else null
            delegate?.didFailWithError(errorCode, errorMsg, fatal, appNav, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JsonObject) {
        Log.i(tag, "didSvrReqSuccess - Done")
        CoroutineScope(Dispatchers.Main).launch {
            val req = serverRequest
            // The data object holds results and msg; if it is missing, resultObj stays null and
            // either success branch reports an empty list.
            val ds = jsonData.obj("data")
            var formTemplates : MutableList<PropertyFormTemplates>? = null
            var resultObj : Any? = null
            if (ds!=null) {
                // For encrypted replies, results is read as a string and reparsed with
                // parseJsonArray2 or parseJsonObject3, chosen by whether it is currently an array
                // or an object.
                if (jsonData.jsonValueAsString("encrypt")=="1") { // decrypt result if needed
                    try {
                        if (ds["results"] is JsonArray<*>) {
                            resultObj = ds.jsonValueAsString("results")?.let { parseJsonArray2(it) }
                        } else if (ds["results"] is JsonObject) {
                            resultObj =  ds.jsonValueAsString("results")?.let { parseJsonObject3(it) }
                        }
                    } catch (e:Exception) {
                        Log.e(tag, e.message.toString())
                        busy = false
                        // This reports failure and leaves the coroutine, so the matching success
                        // callback below does not also fire with an empty list.
                        delegate?.didFailWithError(null, "Unable to decrypt result for Search ${req.requestTag}", true, null, null)
                        return@launch
                    }
                } else {
                    Log.i(tag, "result ${ds.jsonValueAsString("results")}")
                    if (ds["results"] is JsonArray<*>) {
                        Log.i(tag, "results is JsonArray")
                        resultObj = ds.array<Any?>("results")
                    } else if (ds["results"] is JsonObject) {
                        Log.i(tag, "results is JsonObject")
                        resultObj = ds.obj("results")
                    }
                }
            }
            // The branch follows the tag passed to sendRequest; any other tag is reported as a
            // fatal error.
            when(req.requestTag) {
                "DeleteTemplate" -> {
                    formTemplates = mutableListOf()
                    if (resultObj != null) {
                        // Only JsonObject elements become templates, and any other element is
                        // skipped.
                        for (obj in resultObj as JsonArray<*>) {

                            if (obj is JsonObject) {
                                formTemplates.add(PropertyFormTemplates(obj))
                            }
                        }
                    }
                    busy = false
                    // The message shown comes from data.msg, not from results.
                    delegate?.didDeleteTemplate(jsonData.obj("data")?.jsonValueAsString("msg"), formTemplates)
                }
                "SaveTemplate" -> {
                    formTemplates = mutableListOf()
                    if (resultObj != null) {
                        for (obj in resultObj as JsonArray<*>) {

                            if (obj is JsonObject) {
                                formTemplates.add(PropertyFormTemplates(obj))
                            }
                        }
                    }
                    busy = false
                    delegate?.didSaveTemplate(jsonData.obj("data")?.jsonValueAsString("msg"), formTemplates)
                }
                else -> {
                    delegate?.didFailWithError(null, "Unable to result for property template", true, null, null)
                    return@launch
                }
            }
        }
    }
}
