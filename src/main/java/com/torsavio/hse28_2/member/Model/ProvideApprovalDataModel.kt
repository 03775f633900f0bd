/*
 * Wraps a RequestSender for the approval screen. requestData and submitForm each send one tagged
 * request at a time, guarded by the pending flag, and the sender calls back into didSvrReqSuccess
 * or didSvrReqFailWithError. On success, data.results is unpacked (decoded through
 * parseJsonObject4 when data.encrypt is "1") and then routed by the sender's current tag, either
 * into a ProvideApprovalItem via Gson or into a form-submission message. Every delegate callback
 * runs in a coroutine launched on scope.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import android.util.Log
import app.approval.ProvideApprovalItem
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

  /**
 * Model Wrapper for sending the request to DataModel and send the response back to delegate */
class ProvideApprovalDataModel: NewServerRequestDelegate {
  val logTag = "ProvideApprovalDataModel"
    override fun destroy() {
        super.destroy()
    }

    override val scope: CoroutineScope
    get() = super.scope

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Cleared before the delegate is notified, so the delegate may issue another request from
        // its failure callback.
        pending = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

  override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
    var results:JSONObject? = null
      jsonData.optJSONObject("data")?.let { data ->
          val encryption = data.optString("encrypt") == "1"
          if (encryption) {
              try {
                  val output = data.optString("results")
                  results = parseJsonObject4(output)
              } catch (e: Exception) {
                  Log.i(logTag, e.message.toString())
                  ErrorReporter.getInstance().report(e)
                  pending = false
                  scope.launch {
                      delegate?.didFailWithError(null, "Unable to decrypt result for Provide Approval", true, null, null)
                  }
                  return
              }
          } else {
              // If data or results is absent, results stays null, and Gson then turns the null
              // string into a null item.
              val resultObj = data.optJSONObject("results")
              if (resultObj != null) {
                  results = resultObj
              }
          }
      }
    // Skipped when decryption failed above, so the delegate gets no second failure callback
    // or null item.
    scope.launch {
      // Cleared inside the coroutine rather than before launching it, so the pending check ignores
      // a request made before this coroutine runs.
      pending = false
      try {
        // A currentTag matching neither constant produces no delegate callback at all.
        if (requestService.currentTag == TAG.RequestData.name) {
          var provideApprovalItem: ProvideApprovalItem?
          try {
              JsonResultProcessor().process(results)
              provideApprovalItem = gson.fromJson(results?.toString(), ProvideApprovalItem::class.java)
          } catch (e: Exception) {
              e.printStackTrace()
              pending = false
              scope.launch {
                  delegate?.didFailWithError(null, "Unable to decrypt result for Provide Approval", true, null, null)
              }
              provideApprovalItem = null
          }
          delegate?.didRecieveDataUpdate(provideApprovalItem)
        } else if (requestService.currentTag == TAG.SubmitForm.name) {

          // The message is read from the top level of the response, not from data.
          delegate?.didSubmitForm(jsonData.optString("message"))
        }
      } catch (e: Exception) {
        Log.e(logTag, e.message.toString() +"")
        delegate?.didFailWithError(null, "Unable to decrypt result for Form request", true, null, null)

      }
    }
  }

  private val gson = Gson()
  protected var context: Context?=null
  var delegate: ProvideApprovalDataModelDelegate? = null
  private val requestService = RequestSender()
  var pending = false

  /**
   * Registering as the sender's delegate is what routes responses back into the two didSvrReq
   * callbacks.
   */
  constructor(context: Context){
    this.context = context
    requestService.setDelegate(this)
  }

  /**
   * The constructor argument is not stored; requests are tagged and matched by the constant's
   * name.
   */
  enum class TAG(tag:String){
    RequestData("requestData"),
    SubmitForm("submitForm")
  }

  fun requestData(url:String){
    if (!this.pending) {
      this.pending = true
      Log.i(logTag, "[requestData]")
      val parameters = ParametersBuilder().build()
      requestService.sendRequest(
        this.context,url, parameters, TAG.RequestData.name
      )
    }
  }

  fun submitForm(url:String,data:List<Pair<String,String>>){
    if(!this.pending){
      this.pending = true
      Log.i(logTag, "[submitForm]")
      val formBuilder = ParametersBuilder()
      // With an empty list no form_data parameter is sent at all.
      if(data.size > 0){
        formBuilder.append("form_data",data.buildQueryString())
      }
      val parameters = formBuilder.build()
      requestService.sendRequest(this.context,url, parameters, TAG.SubmitForm.name)
    }
  }
}
