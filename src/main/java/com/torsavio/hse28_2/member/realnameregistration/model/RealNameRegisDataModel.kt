package com.torsavio.hse28_2.member.realnameregistration.model

import android.content.Context
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import form.FormData
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject
import realname.RealNameRegistration

/**
 * The member's real-name registration: the registration on file (member.real_name_authn), the form
 * of a new or an existing one (real_name_authn_action, loadForm) and its submission (submitForm,
 * the names and the proof pictures and PDFs as form_data).
 */
class RealNameRegisDataModel(context: Context) : NewServerRequestDelegate {

    /** new_ registers a first time, edit changes the registration on file; the name is sent as the mode. */
    enum class ACTION { new_, edit }

    enum class TAG { LoadData, LoadForm, SubmitForm }

    private val context: Context = context
    private val serverRequest = RequestSender()
    private val gson = Gson()
    private var delegate: RealNameRegisDataModelDelegate? = null

    init {
        serverRequest.setDelegate(this)
    }

    fun setDelegate(delegate: RealNameRegisDataModelDelegate?) {
        this.delegate = delegate
    }

    fun getDelegate(): RealNameRegisDataModelDelegate? = delegate

    private fun url(key: String): String? =
        AppConfig.getConfigJson().optJSONObject("member")?.optJSONObject("apiUrls")?.optString(key)

    /** The registration on file, handed to didRecieveDataUpdate. */
    fun loadFormData() {
        serverRequest.sendRequest(context, url("real_name_authn"), Parameters.build { }, TAG.LoadData.name)
    }

    /** The form of the registration [contactId] ("" for a new one), handed to didLoadFormData. */
    fun fetchFormData(contactId: String, action: ACTION) {
        serverRequest.sendRequest(context, url("real_name_authn_action"), Parameters.build {
            append("action", "loadForm")
            append("contact_id", contactId)
            append("mode", action.name)
        }, TAG.LoadForm.name)
    }

    fun submitForm(action: ACTION?, data: List<Pair<String, String>>) {
        serverRequest.sendRequest(context, url("real_name_authn_action"), Parameters.build {
            append("action", "submitForm")
            append("mode", action?.name ?: "")
            append("form_data", AppUtils.buildQueryString(data))
        }, TAG.SubmitForm.name)
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        val data = jsonData.optJSONObject("data")
        var results: JSONObject? = null
        if (data?.optString("encrypt") == "1") {
            try {
                results = AppUtils.parseJsonObject4(data.optString("results"))
            } catch (e: Exception) {
                scope.launch { DecryptFailureReporter(this@RealNameRegisDataModel).report() }
                return
            }
        } else {
            results = data?.optJSONObject("results")
        }
        val msg = data?.optString("msg")
        scope.launch {
            when (tagName) {
                TAG.LoadData.name -> delegate?.didRecieveDataUpdate(results?.let { gson.fromJson(it.toString(), RealNameRegistration::class.java) })
                TAG.LoadForm.name -> delegate?.didLoadFormData(results?.let { gson.fromJson(it.toString(), FormData::class.java) })
                TAG.SubmitForm.name -> delegate?.didSubmitContact(msg, results?.let { gson.fromJson(it.toString(), RealNameRegistration::class.java) })
            }
        }
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        scope.launch { delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel) }
    }
}
