/*
 * Sends a request to delete one comment and reports the outcome to a listener. deleteComment
 * builds the form parameters and hands them to the shared request object. Its success or failure
 * callback then clears the busy flag and forwards the result to the delegate on the main thread.
 */
package com.torsavio.hse28_2.basic.controller.commentlist

import android.content.Context
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommentListAction_DataModel (context : Context, application : History.APPLICATION) : ServerRequestDelegate {
    private var commentId = ""
    /**
     * The tag handed to the delegate's didCommentListActionSubmit when a delete succeeds.
     */
    enum class TAG (tag : String) { SetDelete("deletemessage") }

    private var tag = "CommentListActionDM"
    val serverRequest = ServerRequest()
    var delegate : CommentListAction_DataModelDelegate? = null
    /**
     * Set while a delete is outstanding. deleteComment ignores any call made before a callback
     * clears it.
     */
    var inProgress = false
    private var context : Context? = context
    private var application : History.APPLICATION = application
    /**
     * The message API URL depends on the application: both property modes share the property
     * entry, furniture has its own entry, and any other application gets an empty string. It is
     * null when the config object at either level is absent.
     */
    private val apiMsgUrl: String?
      get() {
          return when (application) {
              History.APPLICATION.propertyBuy, History.APPLICATION.propertyRent ->
                  AppConfig.config.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("msg")
              History.APPLICATION.furniture ->
                  AppConfig.config.optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("msg")
              else -> ""
          }
      }

    init {
        // Registers this object to receive the request callbacks defined below.
        serverRequest.setDelegate(this)
    }

    fun deleteComment(comment_id:String) {
        if (!inProgress) {
            inProgress = true
            // Kept so that the success callback can name the deleted comment.
            commentId = comment_id
            print("[$tag-SetDelete] <Started> comment_id: $comment_id")
            val params = Parameters.build {
                append("action", "deletemessage")
                append("the_comment_id",comment_id)
            }
            // The "SetDelete" request type must match the branch in didSvrReqSuccess; otherwise a
            // successful delete would leave inProgress set.
            serverRequest.sendRequest(this.context,this.apiMsgUrl,params, "SetDelete")
        }
    }

    /* == ServerRequest Delegate Methods == */

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel :Boolean?) {
        // The flag is cleared on the calling thread, before the delegate is notified on the main
        // thread.
        inProgress = false
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didCommentListActionFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JsonObject) {
        println("[$tag-${serverRequest.getRequestType() ?: ""}] <Completed>")
        CoroutineScope(Dispatchers.Main).launch {
            // Only a SetDelete response clears the busy flag and notifies the delegate. Any other
            // request type is only logged.
            when (serverRequest.getRequestType()) {
                "SetDelete" -> {
                    inProgress = false
                    delegate?.didCommentListActionSubmit(TAG.SetDelete, commentId)
                }
            }
        }
    }

    /* == End of ServerRequest Delegate Methods == */
}
