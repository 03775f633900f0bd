/*
 * Sends owner actions on one chair listing (delete, mark sold, hide, push) as form posts to the
 * furniture "form_submit" URL from AppConfig, and reports the outcome to a delegate. Each action
 * method sets the submitting guard, records chairId and calls submitForm with a request tag. The
 * shared request object then calls didSvrReqSuccess or didSvrReqFailWithError, which forward to
 * the delegate on the main thread. Only one action runs at a time; calls made while one is pending
 * are dropped without notice.
 */
package com.torsavio.hse28_2.furniture.Model

import android.content.Context
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FurnitureOwnerAction_DataModel (context:Context):
        ServerRequestDelegate {
    /**
     * The constructor argument is not stored, so each constant's toString() is its name (SetSold,
     * not setSold); that name is sent as the request tag and matched in didSvrReqSuccess.
     */
    enum class TAG ( tag:String){
        SetSold("setSold"),
        SetHidden("setHidden"),
        SetPush("setPush"),
        SetDelete("setDelete")
    }

    var context: Context? = null

    var logTag = "FurnitureOwnerActionDM"
    var delegate: FurnitureOwnerAction_DataModelDelegate? = null
    /**
     * One request object serves every action, so its requestTag is what tells the success callback
     * which action finished.
     */
    val serverRequest = ServerRequest()
    // true while a request is in flight; further actions are ignored until it finishes
    var submitting: Boolean = false
    /**
     * Holds the chair of the pending action so the callback can report it back to the delegate.
     */
    var chairId: String = ""

    init {
        println("FurnitureOwnerActionDM init")
        this.context = context
        // Registers this model as the receiver of the request's success and failure callbacks.
        serverRequest.setDelegate(this)
    }
    /**
     * Any failure clears the guard first, so the user can retry straight away.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        this.submitting = false
        // Delegate calls are moved to the main thread, so the delegate may update UI directly.
        CoroutineScope(Dispatchers.Main).launch {
                delegate?.didFurnitureOwnerActionFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)

        }
    }

    override fun didSvrReqSuccess(jsonData: JsonObject) {
        println("[${logTag}-${serverRequest.requestTag.orEmpty()}] <Completed>")
        CoroutineScope(Dispatchers.Main).launch {
            // jsonData is not inspected; the outcome is chosen only from the tag of the request
            // that just completed.
            when(serverRequest.requestTag){
                TAG.SetSold.toString() -> {
                    this@FurnitureOwnerAction_DataModel.submitting = false
                    delegate?.didFurnitureOwnerActionSubmit(TAG.SetSold, chairId)
                }
                TAG.SetHidden.toString() ->
                {this@FurnitureOwnerAction_DataModel.submitting = false
                    delegate?.didFurnitureOwnerActionSubmit(TAG.SetHidden, chairId)
                }
                TAG.SetPush.toString() ->
                {this@FurnitureOwnerAction_DataModel.submitting = false
                    delegate?.didFurnitureOwnerActionSubmit(TAG.SetPush, chairId)
                }
                TAG.SetDelete.toString() ->
                {this@FurnitureOwnerAction_DataModel.submitting = false
                    delegate?.didFurnitureOwnerActionSubmit(TAG.SetDelete, chairId)
                }
                else -> {
                    // An unknown tag is reported as a fatal error, and submitting is left
                    // unchanged on this path.
                    delegate?.didFurnitureOwnerActionFailWithError(null, "Unable to decrypt result for FurnitureOwnerActionFailWithError",true, null, null )
                }
            }

        }
    }

    fun deleteChair(chair_id: String){
        if(!this.submitting) {
            this.submitting = true
            this.chairId = chair_id
            print("[${logTag}-${TAG.SetDelete}] <Started> Chair ID: ${this.chairId}")

            val action = "dodelete"
            val theadid = this.chairId
            // The URL is read from the config on every call and can be null if the config or a key
            // is missing; it is passed on as is.
            val formURL = AppConfig.getConfig()?.optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("form_submit")
            val parameters = Parameters.build {
                append("action", action)
                // The server expects the chair id under the key "theadid".
                append("theadid", theadid)
            }

            this.serverRequest.submitForm(context, formURL, parameters, TAG.SetDelete.toString())
        }
    }

    fun setChairSold(chair_id: String,Sold: Boolean){
        if(!this.submitting) {
            this.submitting = true
            this.chairId = chair_id
            print("[${logTag}-setSold] <Started> Chair ID: ${this.chairId} // Sold: ${Sold}")

            val action = "dosold"
            val theadid = this.chairId
            // The flag is sent as text, for example Sold = true gives value "1" and false gives
            // "0".
            val soldformat = if(Sold) "1" else "0"
            val formURL = AppConfig.getConfig()?.optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("form_submit")
            val parameters = Parameters.build {
                append("action", action)
                append("theadid", theadid)
                append("value", soldformat)
            }

            this.serverRequest.submitForm(context, formURL, parameters, TAG.SetSold.toString())
        }
    }

    fun setChairHidden(chair_id: String, hidden: Boolean){
        if(!this.submitting) {
            this.submitting = true
            this.chairId = chair_id
            print("[${logTag}-setHidden] <Started> Chair ID: ${this.chairId} // hidden: ${hidden}")
            val action = "dohidden"
            val theadid = this.chairId
            // Same encoding as setChairSold: hidden = true sends "1", false sends "0".
            val valueformat = if(hidden) "1" else "0"
            val formURL = AppConfig.getConfig()?.optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("form_submit")
            val parameters = Parameters.build {
                append("action", action)
                append("theadid", theadid)
                append("value", valueformat)
            }
            this.serverRequest.submitForm(context, formURL, parameters, TAG.SetHidden.toString())
        }
    }

    /**
     * Unlike sold and hidden, push takes no value; only the action and chair id are sent.
     */
    fun pushChair(chair_id: String){
        if(!this.submitting)
        {
            this.submitting = true
            this.chairId = chair_id
            print("[${logTag}-${TAG.SetPush}] <Started> Chair ID: ${this.chairId}")
            val action = "dopush"
            val theadid = this.chairId
            val formURL = AppConfig.getConfig()?.optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("form_submit")
            val parameters = Parameters.build {
                append("action", action)
                append("theadid", theadid)
            }

            this.serverRequest.submitForm(context, formURL, parameters, TAG.SetPush.toString())
        }
    }

}
