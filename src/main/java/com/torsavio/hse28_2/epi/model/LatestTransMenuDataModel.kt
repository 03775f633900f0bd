/*
 * Fetches menu data from two server endpoints named in the app settings and hands the parsed
 * result to a delegate. Each request method builds parameters, sets a busy flag and passes a tag
 * to the shared RequestSender, which reports back through the two callbacks here. On success, the
 * results object under "data" is taken either directly or from an encrypted string, passed to
 * JsonResultProcessor, then mapped with Gson to MenuData or Menu depending on the tag. Failures at
 * any stage clear the busy flag and reach the delegate's error callback inside a coroutine
 * launched on scope.
 */
package com.torsavio.hse28_2.epi.model

import android.content.Context
import app.menu.Menu
import app.menu.MenuData
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.reportError
import io.ktor.http.Parameters
import processing.JsonResultProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.Pair

class LatestTransMenuDataModel(context: Context) : NewServerRequestDelegate {

    val serverRequest = RequestSender()
    val gson = Gson()
    var tag = "LatestTransMenuDM"
    var context: Context? = context
    /**
     * While true, both request methods return without doing anything, so each instance has at most
     * one request of its own in flight; both callbacks reset it to false.
     */
    var requesting: Boolean = false
    var delegate: LatestTransMenuDataModelDelegate? = null

    /**
     * The enum names are used as the request tags and are compared against the reply's tag to
     * choose which type Gson builds.
     */
    enum class TAG {requestData, requestData_myListing}

    init {
        // Registers this object so the sender's success and failure callbacks arrive here.
        serverRequest.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }

    override val scope: CoroutineScope
        get() = super.scope

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The flag is cleared before the delegate is notified, so the delegate may start a new
        // request from its callback.
        requesting = false

        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        // Stays null when "data" is absent, and the delegate then receives a null MenuData or
        // Menu.
        var resultObj: JSONObject? = null
        try {

            jsonData.optJSONObject("data")?.let {
                // "encrypt" == "1" means the results come as an encrypted string
                if (it.optString("encrypt") == "1") {
                    resultObj = it.optString("results").parseJsonObject4()
                } else {
                    resultObj = it.optJSONObject("results")
                }
            }

            val replyTag = serverRequest.currentTag

            requesting = false

            scope.launch {

                JsonResultProcessor().process(resultObj)

                try {

                    // The branch follows serverRequest.currentTag as read before requesting was
                    // cleared, not the tagName argument.
                    when(replyTag) {

                        TAG.requestData.name -> {

                            var res: MenuData? = null
                            resultObj?.let {
                                // Gson works on the JSON text, so the JSONObject is turned back
                                // into a string first.
                                res = gson.fromJson(it.toString(), MenuData::class.java)
                            }
                            delegate?.didRecieveDataUpdate(res)
                        }

                        TAG.requestData_myListing.name -> {

                            var menu: Menu? = null

                            resultObj?.let {
                                // Every quoted token "Inputs", whether a key or a string value, is
                                // renamed to "ignore" before parsing, so Gson sees it under the
                                // new name.
                                menu = gson.fromJson(it.toString()?.replace("\"Inputs\"", "\"ignore\""), Menu::class.java)
                            }
                            delegate?.didOwnerRecieveDataUpdate(menu)
                        }
                    }


                } catch (e: Exception) {
                    // Errors from processing or mapping are reported as non-fatal, with empty
                    // strings for the code and redirect.
                    e.printStackTrace()
                    context?.reportError(e)
                    delegate?.didFailWithError("", "get menu error", false, "", false)

                }

            }

        } catch (e: Exception) {
            // Errors raised before the coroutine starts, such as a failure to read the encrypted
            // results string, are reported as fatal.
            e.printStackTrace()
            context?.reportError(e)
            requesting = false
            scope.launch {
                delegate?.didFailWithError(null,"Unable to decrypt result for new property menu",true,null, null)
            }

        }

    }

    fun requestPropertyMenu(criteria: List<Pair<String, String>>?) {
        // A call made while a request is pending is dropped with no callback.
        if (!requesting)
        {

            // Null if any level of property.apiUrls.action is missing; the value is passed on
            // unchecked.
            val propertyUrl = AppConfig.settingsObject()?.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("action")

            val commonVars = Parameters.build { append("action", "getMenu") }
            var vars = commonVars

            // Criteria come first and action=getMenu is appended last. For example,
            // [("district","5")] gives district=5&action=getMenu, and a criterion named "action"
            // would add a second value.
            if (criteria != null) {
                vars = Parameters.build {
                    for (c in criteria) {
                        append(c.first, c.second)
                    }
                    appendAll(commonVars)
                }
            }

            requesting = true

            // This tag routes the reply to the MenuData mapping.
            serverRequest.request(context, propertyUrl, vars, TAG.requestData.name, false)
        }
    }

    fun requestEpiMenu(criteria: List<Pair<String, String>>?) {
        if (!requesting) {

            // Read from epi.apiUrls.latest_transaction_action in the settings, and null if any
            // level is missing.
            val url = AppConfig.settingsObject()?.optJSONObject("epi")?.optJSONObject("apiUrls")
                ?.optString("latest_transaction_action")

            val commonVars = Parameters.build { append("action", "getMenu") }
            var vars = commonVars

            if (criteria != null) {
                vars = Parameters.build {
                    for (c in criteria) {
                        append(c.first, c.second)
                    }
                    appendAll(commonVars)
                }
            }

            requesting = true

            // This tag routes the reply to the Menu mapping with the "Inputs" rename.
            serverRequest.request(context, url, vars, TAG.requestData_myListing.name, false)
        }
    }
}
