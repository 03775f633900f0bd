/*
 * Requests the menu definition from the mylisting_action URL with action=getMenu and delivers it
 * as MenuData to a settable SimpleMenuDataModelDelegate. requestMenu sends through RequestSender
 * only when no request is in flight, and each callback clears that flag again. The success path
 * unwraps data.results, decoding through AppUtils.parseJsonObject4 when encrypt is "1", and parses
 * it with a Gson that has InputsFollowDeserializer registered. Delegate calls are launched in
 * scope, so whichever delegate is set when the launched block runs is the one notified.
 */
package com.torsavio.hse28_2.simple.model

import android.content.Context
import reporting.ErrorReporter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.deserializer.InputsFollowDeserializer
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.menu.MenuData
import app.menu.InputsFollow
import org.json.JSONObject

class SimpleMenuDataModel(context: Context) : NewServerRequestDelegate {

    var logTag = "SimpleMenuDataModel"
    /**
     * Its one case matches the "requestData" tag that requestMenu sends.
     */
    enum class TAG() {
        requestData
    }

    private var delegate: SimpleMenuDataModelDelegate? = null
    /**
     * Guards against overlapping menu requests: a call made while it is true is dropped, not
     * queued.
     */
    private var requestInFlight = false

    private val requestManager = RequestSender()
    private val gson = Gson()

    private var context: Context? = null

    fun getDelegate(): SimpleMenuDataModelDelegate? = this.delegate

    init {
        this.context = context
        requestManager.setDelegate(this)
    }

    fun requestMenu(criteria: List<Pair<String, String>>?) {

        if (!requestInFlight) {

            val defaultURL = AppConfig.getConfig().optJSONObject("sample")
                ?.optJSONObject("apiUrls")?.optString("mylisting_action")

            var params = Parameters.build {
                append("action", "getMenu")
            }

            //loop to add all param
            fun createParter() {
                if (criteria != null) {
                    // Criteria come first and action=getMenu is appended last, so criteria
                    // [("lang","en")] give lang=en&action=getMenu. A criterion named action adds a
                    // second value rather than replacing it.
                    params = Parameters.build {
                        for (criteria in criteria) {
                            append(criteria.first, criteria.second)
                        }
                        appendAll(params)
                    }
                }
            }

            createParter()

            requestInFlight = true
            requestManager.sendRequest(
                context,
                defaultURL,
                params,
                "requestData"
            )
        }
    }

    fun setDelegate(delegate: SimpleMenuDataModelDelegate?) {
        this.delegate = delegate
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // redirectTo is forwarded as the raw string, without the AppNavigation parsing the list
        // model does.
        requestInFlight = false
        scope.launch {
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectTo,
                dismissVCOnCancel
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        // Any exception from decoding or Gson parsing lands in the catch below and becomes a fatal
        // error for the delegate.
        try {

            val res = jsonData.optJSONObject("data")

            //handle encrypt data
            var resultString: JSONObject? = null
            if (res != null) {
                if (res.optString("encrypt") == "1") {

                    //decrpt data
                    val encryptData = res.optString("results")
                    val res = encryptData.let {
                        AppUtils.parseJsonObject4(it)
                    }
                    resultString = res
                } else {
                    resultString = res.optJSONObject("results")
                }
            }

            var menuData: MenuData? = null
            if (resultString != null) {
                //Convert string to objet
                val text = resultString.let {
                    it.toString()
                }
                // A local Gson with the custom InputsFollow deserializer; the plain field cannot
                // read filter inputs.
                val gson = GsonBuilder()
                    .registerTypeAdapter(
                        InputsFollow::class.java,
                        InputsFollowDeserializer()
                    )
                    .create()
                menuData = text.let {
                    gson.fromJson(it, MenuData::class.java)
                }
            }

            // Cleared before the launch, so a new requestMenu can go out even before the delegate
            // callback has run.
            requestInFlight = false

            //call the implementation of the menu delegate
            scope.launch {
                // Missing data or results still counts as success and delivers a null MenuData.
                delegate?.didRecieveDataUpdate(menuData)
            }

        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()

            ErrorReporter.getInstance().report(ex)

            // Failure clears the flag too, so later menu requests are not blocked.
            requestInFlight = false

            //call the implementation of the menu delegate
            scope.launch {
                delegate?.didFailWithError(
                    null,
                    "Unable to decrypt result for new property menu", true, null, null
                )
            }
        }
    }
}
