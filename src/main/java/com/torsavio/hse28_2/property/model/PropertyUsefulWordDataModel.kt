/*
 * Sends a useful-word form action to the server and turns the reply into calls on a
 * PropertyUsefulWordDataModelDelegate. submitForm posts the form data to the property form_action
 * URL through a RequestSender. The init block makes this object that sender's delegate, so the
 * reply comes back through didSvrReqSuccess or didSvrReqFailWithError. The isSubmitting flag
 * allows one request at a time, and each path that ends a request clears it before the delegate is
 * told.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import app.search.AppNavigation
import app.wordbank.model.UsefulWords
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class PropertyUsefulWordDataModel(con: Context) : NewServerRequestDelegate {
    /**
     * submitForm passes the constant's name, such as "AddWord", to sendRequest as the request tag.
     */
    enum class ACTION(val tag: String) {
        AddWord("add_word"),
        AddCat("add_cat"),
        Edit("edit"),
        Delete("delete");
    }


    private var context: Context?

    val logTag: String = "PropertyUsefulWordDataModel"
    var delegate: PropertyUsefulWordDataModelDelegate? = null
    var currentAction: PropertyUsefulWordDataModel.ACTION? = null
    var requestManager: RequestSender = RequestSender()
    var isSubmitting = false

    private val gson: Gson = Gson()

    init {
        context = con
        requestManager.delegate = this
    }

    /**
     * While a request is pending this returns at once, so a second call is dropped rather than
     * queued. The pairs are flattened by buildQueryString into one form_data parameter, sent with
     * action=usefulwordsControl.
     */
    fun submitForm(action: PropertyUsefulWordDataModel.ACTION?, data: List<Pair<String, String>>) {
        if (isSubmitting)   return
        currentAction = action
        isSubmitting = true
        val buildLog =
            "[${logTag}-submitForm] <Started> Action: ${action?.name ?: "nil"} // Data: ${buildQueryString(data)}"
        print(buildLog)
        // A null action is reported straight away, not on scope, as a fatal error. The flag is
        // cleared first so that a later call can go ahead.
        if (action == null) {
            isSubmitting = false
            delegate?.didFailWithError(null, "Empty Action", true, null, null)
            return
        }
        // Reads property.apiUrls.form_action from the settings, and is null if either object is
        // missing.
        val url =
            AppConfig.settingsJson.optJSONObject("property")?.optJSONObject("apiUrls")
                ?.optString("form_action")
        val param = Parameters.build {
            append("action", "usefulwordsControl")
            append("form_data", buildQueryString(data))
        }
        requestManager.sendRequest(context, url, param, action.name)
    }

    /**
     * Clears the flag, then on scope parses any redirect string into AppNavigation and passes the
     * other values on unchanged.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        isSubmitting = false
        scope.launch {
            var newRedirectTo: AppNavigation? = redirectTo?.let {
                // Turn empty JSON arrays into empty objects before parsing
                val temp = it.replace("[]", "{}")
                gson.fromJson(temp, AppNavigation::class.java)
            }
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                newRedirectTo,
                dismissVCOnCancel
            )
        }
    }

    /**
     * Reads data.results: when data.encrypt is "1" the results string is decoded by
     * parseJsonObject4, otherwise results must be a JSON object. A missing data object, or results
     * that are not an object, gives null, and didRequestAdd then receives null.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        val results = jsonData.optJSONObject("data")?.let {
            if (it.optString("encrypt") == "1") {
                try {
                    val temp = parseJsonObject4(it.optString("results"))
                    temp
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e);
                    isSubmitting = false
                    // On a decode failure the delegate gets an error and processing ends, so no
                    // didRequestAdd with null follows.
                    scope.launch {
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for appNavigation",
                            true,
                            null,
                            null
                        )
                    }
                    return
                }
            } else {
                it.optJSONObject("results")
            }
        }
        val jsonData =
            results?.let { gson.fromJson(it.toString(), UsefulWords::class.java) }

        // Cleared before the callback is launched, so the delegate may start another submit from
        // inside didRequestAdd.
        isSubmitting = false
        scope.launch{
            delegate?.didRequestAdd(jsonData)
        }
    }
}
