/*
 * Builds and sends the server requests behind the property listing form: loading a template,
 * loading an ad's data for New/Copy/Edit/Renew, resetting the main content, submitting each form
 * step, and fetching packages or renewal payment info. Each request goes through one request
 * manager that reports back to this object, and the reply is routed by the tag that was sent with
 * the request. The public requestInFlight flag allows only one request at a time. Every request
 * path sets it, and every reply or failure path clears it. The currentAction field remembers the
 * action of the last form request so the reply parser can choose how to read the result. Parsed
 * results reach the delegate on the main thread, so the delegate should be set before any request
 * is made.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import app.listing.form.FormInputs
import app.search.AppNavigation
import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.decryptJsonObject
import payment.RenewPayInfo
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.status.FormStatus
import prefs.AppPreferences

/**
 * Registers itself as the request manager's delegate in init, so every reply to a request made
 * here comes back through didSvrReqSuccess or didSvrReqFailWithError.
 */
class PropertyFormDataModel(context: Context) : ServerRequestDelegate {

    private val logTag = "PropertyFormDM"
    /**
     * Kept nullable and filled from the constructor argument in init. It is passed unchanged to
     * every sendRequest call.
     */
    private var context: Context? = null

    private val requestManager: ServerRequest
    var delegate: PropertyDataModelDelegate? = null
    /**
     * Set by loadTemplate, requestData, resetForm and submitForm, but not by requestPackage. The
     * success handler reads it for data and submit replies. Edit/Renew turn on FormStatus parsing,
     * and New/Copy change where the finished ad id is taken from.
     */
    private var currentAction: ACTION? = null

    init {
        requestManager = ServerRequest()
        requestManager.setDelegate(this)
        this.context = context
    }

    /**
     * The tag string is only sent to the server by requestPackage, as its "action" parameter. For
     * example, RequestPackage sends action=get_packages.
     */
    public enum class ACTION(val tag: String) {
        New("donew"), Edit("doedit"), Copy("docopy"), Renew("dorenew"), Preview("preview"),
        RequestPackage("get_packages"), RequestRenewPaymentInfo("get_renewPaymentInfo");
    }

    /**
     * submitForm turns these into step numbers (type 1, main_content 2, preview 3, finish 0).
     * validate_step falls through to -1, which gives no URL in any action.
     */
    public enum class STEP {
        validate_step, type, main_content, preview, finish
    }

    /**
     * The constructor argument is not stored as a property. Requests and replies are matched by
     * the constant's name (for example "RequestData") through TAG.valueOf and the when on
     * requestManager.requestTag.
     */
    enum class TAG(tag: String) {
        RequestData("requestData"), SubmitForm("submitForm"), ResetForm("resetForm"), RequestPackage("requestPackage"),
        RequestRenewPaymentInfo("requestRenewPaymentInfo"), FormForward("FormForward"), LoadTemplate("loadTemplate")
    }

    /**
     * Single-request guard. Each public request method returns silently while it is true. The flag
     * is cleared on every early failure, in the failure callback, and in each reply branch before
     * the delegate is called.
     */
    var requestInFlight = false
    private val gson = Gson()

    /**
     * Only New and Copy build a request with parameters. Both use the form_new URL with
     * templateid. Any action without a branch is reported to the delegate as "Empty Action" under
     * the LoadTemplate tag, and nothing is sent.
     */
    fun loadTemplate(action: ACTION, templateId: String) {
        if (requestInFlight) {
            return
        }
        currentAction = action
        requestInFlight = true

        print("[" + logTag + "-loadTemplate] <Started> Action: " + action.name)

        var url: String? = null
        var params: Parameters = ParametersBuilder().build()
        when (action) {
            ACTION.New, ACTION.Copy -> {
                url = AppConfig.getConfig().optJSONObject("property")
                    ?.optJSONObject("apiUrls")?.optString("form_new")

                val parameters = ParametersBuilder()
                parameters.append("templateid", templateId)
                params = parameters.build()
            }
            ACTION.Edit -> {
                url = null
            }
            ACTION.Renew -> {
                url = null
            }
            else -> {
                requestInFlight = false
                delegate?.didFailWithError(null, "Empty Action", true, null, null, PropertyFormDataModel.TAG.LoadTemplate)
                return
            }
        }

        // The LoadTemplate tag sends the reply down the same parsing branch as RequestData.
        requestManager.sendRequest(this.context, url, params, PropertyFormDataModel.TAG.LoadTemplate.name)
    }

    /**
     * Loads the form for an action. Every action except New needs an ad id, and that id is sent to
     * the matching form_new, form_edit or form_renew URL.
     */
    fun requestData(action: ACTION, editAdid: String?) {
        if (requestInFlight) {
            return
        }

        currentAction = action
        requestInFlight = true

        print("[" + logTag + "-requestData] <Started> Action: " + action.ordinal + " // Adid: " + (editAdid ?: "nil"))

        // Both a null id and an empty id stop the request with "Empty Adid". The flag is cleared
        // first so the caller can retry.
        if (action != ACTION.New) {
            if (editAdid == null) {
                requestInFlight = false
                delegate?.didFailWithError(null, "Empty Adid", true, null, null, PropertyFormDataModel.TAG.RequestData)
                return
            }
            if (editAdid == "") {
                requestInFlight = false
                delegate?.didFailWithError(null, "Empty Adid", true, null, null, PropertyFormDataModel.TAG.RequestData)
                return
            }
        }

        var params: Parameters = ParametersBuilder().build()
        var url: String? = null
        when (action) {
            PropertyFormDataModel.ACTION.Copy, PropertyFormDataModel.ACTION.New -> {
                url = AppConfig.getConfig().optJSONObject("property")
                    ?.optJSONObject("apiUrls")?.optString("form_new")
            }
            PropertyFormDataModel.ACTION.Edit -> {
                url = AppConfig.getConfig().optJSONObject("property")
                    ?.optJSONObject("apiUrls")?.optString("form_edit")
            }
            PropertyFormDataModel.ACTION.Renew -> {
                url = AppConfig.getConfig().optJSONObject("property")
                    ?.optJSONObject("apiUrls")?.optString("form_renew")
            }
            else -> {
                url = null
            }
        }
        // A Copy sends the source ad as copyadid, while Edit and Renew send it as id. For example,
        // requestData(Copy, "123") requests form_new with copyadid=123. New never sends an id,
        // even if one is passed.
        if (editAdid != null && action != ACTION.New) {
            val parameters = ParametersBuilder()
            if (action == ACTION.Copy) {
                parameters.append("copyadid", editAdid)
            } else {
                parameters.append("id", editAdid)
            }

            params = parameters.build()
        }

        requestManager.sendRequest(context, url, params, PropertyFormDataModel.TAG.RequestData.name)
    }

    /**
     * Sends the form data to the form_action URL to fetch packages or renewal payment info. The
     * action picks both the server action string and the reply tag.
     */
    fun requestPackage(action: ACTION?, data: MutableList<Pair<String, String>>) {
        if (requestInFlight) {
            return
        }
        requestInFlight = true

        // The log line runs before the null check, so a null action is logged as "nil" before it
        // is rejected.
        print("[" + logTag + "-requestPackage] <Started> Action: " + (action?.name ?: "nil") + " // Data: " + data.buildQueryString())

        if (action == null) {
            requestInFlight = false
            delegate?.didFailWithError(null, "Empty Action", true, null, null, PropertyFormDataModel.TAG.SubmitForm)
            return
        }

        val url = AppConfig.getConfig().optJSONObject("property")
            ?.optJSONObject("apiUrls")?.optString("form_action")

        val parameters = ParametersBuilder()
        // The server action comes from the ACTION tag. The whole form data list is flattened into
        // a single query-string value under form_data.
        parameters.append("action", action.tag)
        parameters.append("form_data", data.buildQueryString())
        val params = parameters.build()

        // Only these two actions are sent. Their tags select the RequestPackage or
        // RequestRenewPaymentInfo branch of the reply parser.
        if (action == PropertyFormDataModel.ACTION.RequestPackage) {
            requestManager.sendRequest(context, url, params, PropertyFormDataModel.TAG.RequestPackage.name)
        } else if (action == PropertyFormDataModel.ACTION.RequestRenewPaymentInfo) {
            requestManager.sendRequest(context, url, params, PropertyFormDataModel.TAG.RequestRenewPaymentInfo.name)
        }
    }

    /**
     * Asks the server for a fresh main-content step for New/Copy or Edit. Any other action,
     * including null, fails under the SubmitForm tag without sending.
     */
    fun resetForm(action: ACTION?, editAdid: String?) {
        if (requestInFlight) {
            return
        }

        currentAction = action
        requestInFlight = true

        print("[" + logTag + "-resetForm] <Started> Action: " + (action?.name ?: "nil"))

        var url: String? = null
        var params: Parameters = ParametersBuilder().build()
        when (action) {
            PropertyFormDataModel.ACTION.New, PropertyFormDataModel.ACTION.Copy -> {
                url = AppConfig.getConfig().optJSONObject("property")
                    ?.optJSONObject("apiUrls")?.optString("form_new_main_content")
            }
            PropertyFormDataModel.ACTION.Edit -> {
                url = AppConfig.getConfig().optJSONObject("property")
                    ?.optJSONObject("apiUrls")?.optString("form_edit_main_content")
            }
            else -> {
                requestInFlight = false
                delegate?.didFailWithError(null, "Empty Action", true, null, null, PropertyFormDataModel.TAG.SubmitForm)
                return
            }
        }

        val parameters = ParametersBuilder()
        // form_forward=0 together with whole_reset=1 asks for the step again without moving
        // forward. submitForm sends form_forward=1 instead.
        parameters.append("form_forward", "0")
        parameters.append("whole_reset", "1")
        if (editAdid != null) {
            parameters.append("id", editAdid)
        }
        params = parameters.build()

        // The reset reply is handled like a data request
        requestManager.sendRequest(context, url, params, PropertyFormDataModel.TAG.RequestData.name)
    }

    /**
     * Submits the current step's data. The URL is chosen from both the action and the step, and
     * the reply comes back tagged SubmitForm.
     */
    fun submitForm(action: ACTION?, step: PropertyFormDataModel.STEP?, data: MutableList<Pair<String, String>>, formToken: String? = null, adid: String? = null) {
        if (requestInFlight) {
            return
        }

        currentAction = action
        requestInFlight = true

        print("[" + logTag + "-submitForm] <Started> Action: " + (action?.name ?: "nil") + " // Data: " + data.buildQueryString())

        if (action == null) {
            requestInFlight = false
            delegate?.didFailWithError(null, "Empty Action", true, null, null, PropertyFormDataModel.TAG.SubmitForm)
            return
        }

        // Turns the step into a number used only to pick the URL below. A null step or
        // validate_step gives -1.
        val stepValue = when (step) {
            null -> -1
            PropertyFormDataModel.STEP.type -> 1
            PropertyFormDataModel.STEP.main_content -> 2
            PropertyFormDataModel.STEP.preview -> 3
            PropertyFormDataModel.STEP.finish -> 0
            else -> {
                -1
            }
        }
        
        // The URL is the endpoint of the step after the one being submitted. For example, Edit
        // with STEP.main_content gives 2, which selects form_edit_preview. For New/Copy, type
        // selects form_new_main_content and preview selects form_new_finish. Other combinations
        // give an empty URL.
        val url = when (action) {
            PropertyFormDataModel.ACTION.New, PropertyFormDataModel.ACTION.Copy -> {
                when (stepValue) {
                    1 -> AppConfig.getConfig().optJSONObject("property")
                        ?.optJSONObject("apiUrls")?.optString("form_new_main_content")
                    2 -> AppConfig.getConfig().optJSONObject("property")
                        ?.optJSONObject("apiUrls")?.optString("form_new_preview")
                    3 -> AppConfig.getConfig().optJSONObject("property")
                        ?.optJSONObject("apiUrls")?.optString("form_new_finish")
                    else -> {
                        ""
                    }
                }
            }
            PropertyFormDataModel.ACTION.Edit -> {
                when (stepValue) {
                    1 -> AppConfig.getConfig().optJSONObject("property")
                        ?.optJSONObject("apiUrls")?.optString("form_edit_main_content")
                    2 -> AppConfig.getConfig().optJSONObject("property")
                        ?.optJSONObject("apiUrls")?.optString("form_edit_preview")
                    3 -> AppConfig.getConfig().optJSONObject("property")
                        ?.optJSONObject("apiUrls")?.optString("form_edit_finish")
                    else -> {
                        ""
                    }
                }
            }
            // Renew has only one submit endpoint, and it is reached by submitting STEP.type
            // (stepValue 1).
            PropertyFormDataModel.ACTION.Renew -> {
                when (stepValue) {
                    1 -> AppConfig.getConfig().optJSONObject("property")
                        ?.optJSONObject("apiUrls")?.optString("form_renew_finish")
                    else -> {
                        ""
                    }
                }
            }
            else -> {
                ""
            }
        }

        // The step is sent by its enum name, for example "main_content". A null step becomes an
        // empty value.
        val stepParamValue = step?.name.orEmpty()

        val parameters = ParametersBuilder()
        parameters.append("step", stepParamValue)
        if (adid != null) {
            parameters.append("id", adid)
        }
        parameters.append("form_forward", "1")
        if (formToken != null) {
            parameters.append("form_token", formToken)
        }

        // form_data is left out entirely when the list is empty. It is not sent as an empty
        // string.
        if (data.size > 0) {
            parameters.append("form_data", data.buildQueryString())
        }

        val params = parameters.build()

        url.let {
            requestManager.sendRequest(context, it, params, PropertyFormDataModel.TAG.SubmitForm.name)
        }
    }

    /**
     * Failure callback from the request manager. It clears the guard at once, then reports to the
     * delegate on the main thread.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        requestInFlight = false
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            // Every "[]" in redirectTo becomes "{}" before Gson reads it as an AppNavigation, so
            // an empty JSON array parses as an empty object. The last request's tag is turned back
            // into a TAG with valueOf, which throws for a name that is not a TAG constant.
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo?.replace("[]", "{}")?.let { gson.fromJson<AppNavigation>(it, AppNavigation::class.java) }, dismissVCOnCancel, requestManager.requestTag?.let { TAG.valueOf(it) })
        }
    }

    /**
     * Success callback. It extracts the "results" payload, which may be encrypted, and then parses
     * it on the main thread according to the tag of the request that produced it.
     */
    override fun didSvrReqSuccess(jsonData: JsonObject) {

        Log.i(logTag, ((requestManager.requestTag ?: "") + "] <Completed>"))

        var result: JsonObject? = null
        // result stays null when the reply has no "data" object. Every branch below then sends
        // null or empty values to the delegate.
        val jsonObject = jsonData.obj("data")
        
        jsonObject?.let {
            println(logTag + " dataEncrypted -  " + DefaultsKeys().dataEncrypted)
            // With encrypt "1", results arrive as a string that decryptJsonObject turns back into
            // a JSON object.
            if (jsonValueAsString(it, "encrypt") == "1") {
                try {
                    result = jsonValueAsString(it, "results")?.let { it1 -> it1.decryptJsonObject() }
                } catch (error: Exception) {
                    Log.e(logTag, error.message.toString())
                    // On a decrypt failure the error is reported on the main thread and processing
                    // ends, so no branch below hands null-derived values to the delegate.
                    requestInFlight = false
                    val failedTag = requestManager.requestTag?.let { TAG.valueOf(it) }
                    CoroutineScope(Dispatchers.Main).launch {
                        delegate?.didFailWithError(null, "Unable to decrypt result for Form request", true, null, null, failedTag)
                    }
                    return
                }
            } else {
                Log.i(logTag, "result " + jsonValueAsString(it, "results"))
                // Without encryption, results are read directly as a nested object.
                result = it.obj("results")
            }
        }

        // All parsing and delegate calls from here run on the main dispatcher. The guard is
        // cleared there as well, just before each delegate call.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            var step = ""
            // Dispatches on requestManager.requestTag, which is the tag passed with the latest
            // sendRequest. Data requests and template loads share one branch.
            when (requestManager.requestTag) {
                PropertyFormDataModel.TAG.RequestData.name, PropertyFormDataModel.TAG.LoadTemplate.name -> {
                    result?.toJsonString()
                    // The type and main-content notes are saved as JSON strings under fixed
                    // preference keys before the form objects are built.
                    result?.obj("FormInfo")?.obj("notes")?.obj("type")?.let {
                        AppPreferences.putString("PropertyFormTypeNotes", it.toJsonString())
                    }
                    result?.obj("FormInfo")?.obj("notes")?.obj("main_content")?.let {
                        AppPreferences.putString("PropertyFormMainContentNotes", it.toJsonString())
                    }

                    // The user data from my_summary is attached to the form info. It is skipped
                    // when either part is missing.
                    val formInfo = result?.obj("FormInfo")?.let { PropertyFormInfo(it) }
                    result?.obj("my_summary")?.obj("user_data")?.let {
                        formInfo?.userData = Property_user_data(it)
                    }

                    val formInputs = result?.obj("FormInputs")?.let { gson.fromJson<FormInputs>(it.toJsonString(), FormInputs::class.java) }
                    var formStatus: FormStatus? = null
                    // FormStatus is parsed from the whole result only when the last form action
                    // was Edit or Renew. For New and Copy it stays null.
                    if (currentAction == ACTION.Edit || currentAction == ACTION.Renew) {
                        formStatus = gson.fromJson(result?.toJsonString(), FormStatus::class.java)
                    }

                    requestInFlight = false
                    delegate?.didRequestData(formInfo, formInputs, formStatus)
                }

                PropertyFormDataModel.TAG.SubmitForm.name -> {

                    // The step reported by the server decides the branch. A missing step gives an
                    // empty string and ends in the invalid-step error.
                    step = result?.let { jsonValueAsString(it, tag = "step") }.orEmpty()

                    // A step value the server returns that is not listed here is reported as an
                    // error.
                    when (step) {
                        "type", "main_content" -> {
                            requestInFlight = false
                            val formInfo = result?.obj("FormInfo")?.let { PropertyFormInfo(it) }
                            result?.obj("my_summary")?.obj("user_data")?.let {
                                formInfo?.userData = Property_user_data(it)
                            }
                            val formInputs = result?.obj("FormInputs")?.let { gson.fromJson(it.toJsonString(), FormInputs::class.java) }
                            // The top-level envelope "result" is passed through as a string,
                            // alongside the next step's form info and inputs.
                            delegate?.didSubmitPropertyForm(jsonValueAsString(jsonData, "result"), formInfo, formInputs, null)
                        }
                        "preview" -> {
                            // The preview step counts as a success only when the top-level
                            // "result" is 1. Anything else is reported as an error, using the
                            // server's "msg" from the results.
                            // The envelope carries result as text ("1"), as every other answer does.
                            if (jsonValueAsString(jsonData, "result") == "1") {
                                val formInfo = result?.obj("FormInfo")?.let { PropertyFormInfo(it) }

                                val previewRender = result?.obj("propertyDetailPreview")
                                    ?.let { gson.fromJson(it.toJsonString(), SearchRender::class.java) }

                                // Collects each picture's upload_temp_url from
                                // FormInputs.pics.PicFormItems, in order, so the preview can show
                                // the uploaded images.
                                val imageUrl = mutableListOf<String>()
                                result?.obj("FormInputs")?.obj("pics")?.array<JsonObject>("PicFormItems")?.forEach {
                                    imageUrl.add(jsonValueAsString(it, "upload_temp_url"))
                                }
                                requestInFlight = false
                                // The form_token from FormInfo is passed on so the caller can send
                                // it back with the finish submit. It is empty when absent.
                                delegate?.didFinalSubmitPropertyForm(previewRender?.detail, imageUrl, result?.obj("FormInfo")?.let { jsonValueAsString(it, "form_token") }.orEmpty(),
                                    formInfo?.payInfo, formInfo?.approvalRemindStr)
                            } else {
                                requestInFlight = false
                                val msg = result?.let { jsonValueAsString(it, "msg") }
                                delegate?.didFailWithError(null, msg.orEmpty(), true, null, null, requestManager.requestTag?.let { TAG.valueOf(it) })
                            }
                        }

                        "finish" -> {
                            val formInfo = result?.obj("FormInfo")?.let { PropertyFormInfo(it) }
                            val formInputs = result?.obj("FormInputs")?.let { gson.fromJson(it.toJsonString(), FormInputs::class.java) }

                            // Each of the three finish messages becomes an empty string when it is
                            // missing, so the map always holds all three keys.
                            val finished_ad_url = result?.obj("finishedMsgs")?.let { jsonValueAsString(it, "ad_url") }.orEmpty()
                            val finished_msg = result?.obj("finishedMsgs")?.let { jsonValueAsString(it, "finish_msg") }.orEmpty()
                            val finished_approve_url = result?.obj("finishedMsgs")?.string("finish_approval_provide_url").orEmpty()

                            var finished_newAdid: String? = ""
                            // For New and Copy, the created ad's id comes from finished_newAdid in
                            // the results. For Edit and Renew it comes from FormInputs.adId.
                            // Either way a missing value becomes an empty string.
                            if (currentAction == ACTION.Copy || currentAction == ACTION.New) {
                                finished_newAdid = result?.let { jsonValueAsString(it, "finished_newAdid") }
                                if (finished_newAdid == null) {
                                    finished_newAdid = ""
                                }
                            } else {
                                // If formInputs is null, an empty string is used.
                                finished_newAdid = formInputs?.adId?.toString().orEmpty()
                            }
                            val finishedMsgs: Map<String, String> = mapOf("ad_url" to finished_ad_url, "finish_msg" to finished_msg,
                                "finish_approval_provide_url" to finished_approve_url)

                            requestInFlight = false
                            delegate?.didFinishSubmitPropertyForm(formInfo?.payInfo, finished_newAdid, finishedMsgs)

                        }
                        else -> {
                            requestInFlight = false
                            delegate?.didFailWithError(null, "Invalid step in Form response", true, null, null, PropertyFormDataModel.TAG.SubmitForm)
                        }
                    }
                }

                // Clears the guard and notifies the delegate. Nothing is read from the result.
                PropertyFormDataModel.TAG.ResetForm.name -> {
                    requestInFlight = false
                    delegate?.didResetPropertyForm()
                }

                PropertyFormDataModel.TAG.RequestPackage.name -> {
                    val packages: MutableList<PropertyPackage> = mutableListOf()
                    val home_packages: MutableList<PropertyPackage> = mutableListOf()
                    // map is used only for its side effect. Each package object is wrapped and
                    // appended to its list, and a missing array leaves the list empty.
                    result?.array<JsonObject>("packages")?.map {
                        packages.add(PropertyPackage(it))
                    }
                    result?.array<JsonObject>("packages_homepage")?.map {
                        home_packages.add(PropertyPackage(it))
                    }

                    val coupon = result?.obj("packages_user_coupon")?.let { UserCoupon(it) }
                    var reminder: String? = null
                    // The reminder is read with jsonValueAsString only when packages_reminder is
                    // present as an object. Otherwise it stays null.
                    if (result?.obj("packages_reminder") != null) {
                        reminder = result?.let { jsonValueAsString(it, "packages_reminder") }
                    }
                    var isForceAndroidPayment = false
                    // isForceAndroidPayment defaults to false when the key is missing or is not a
                    // boolean.
                    result?.boolean("isForceAndroidPayment")?.let {
                        isForceAndroidPayment = it
                    }

                    requestInFlight = false
                    delegate?.didRequestPackage(packages, home_packages, coupon, reminder, isForceAndroidPayment)
                }

                PropertyFormDataModel.TAG.RequestRenewPaymentInfo.name -> {
                    // Only the payInfo object is parsed, through Gson into RenewPayInfo. The
                    // delegate gets null if payInfo is missing.
                    val renewPayInfo = result?.obj("payInfo")?.let { gson.fromJson<RenewPayInfo>(it.toJsonString(), RenewPayInfo::class.java) }
                    requestInFlight = false
                    delegate?.didRequestRenewPaymentInfo(renewPayInfo)
                }
            }
        }
    }
}
