/*
 * Sends a delete-comment request for a comment ID and reports the outcome to a delegate.
 * deleteComment reads the endpoint from AppConfig, builds form parameters and hands them to a
 * RequestSender, which calls back into this object as its NewServerRequestDelegate. The requesting
 * flag blocks further calls until a success or failure callback clears it. On success the
 * response's results are decoded, through parseJsonArray or parseJsonObject when encrypt is "1".
 * Every outcome reaches the delegate inside scope.launch.
 */
package com.torsavio.hse28_2.member.comment.model

import android.content.Context
import android.util.Log
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.basic.model.parseJsonObject
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class CommentActionDataModel(context: Context): NewServerRequestDelegate {
    var delegate:CommentActionDataModelDelegate? = null
    var requesting = false
    var logTag = "CommentActionDM"
    val serverRequest = RequestSender()
    /**
     * Only getEstate is sent by this class; its name is the request tag that didSvrReqSuccess
     * matches in order to report a deletion.
     */
    enum class TAG(tag: String) {
        getEstate("getEstate"),
        getEstatenameBycatId("getEstatenameBycatId"),
        getEstatenameBycatIdSelected("getEstatenameBycatIdSelected")
    }

    private val gson: Gson by lazy { Gson() }

    var context: Context? = null


    /**
     * Registers this object with the sender so replies arrive at didSvrReqSuccess or
     * didSvrReqFailWithError.
     */
    init {
        this.context = context
        serverRequest.setDelegate(this)
    }

    fun deleteComment(commentID:String){
        // A call made while a request is pending is dropped silently, not queued.
        if (requesting != true) {
            requesting = true
            Log.i(logTag, "[requestData]")
            var serverUrl: String? = null
            // Null when the member or apiUrls object is missing; it is passed on unchanged.
            serverUrl = AppConfig.getConfigJson().optJSONObject("member")?.optJSONObject("apiUrls")?.optString("comment_list_action")
            val encodedParameters : Parameters =
                Parameters.build {
                    append("action", "delete_comment")
                    append("comment_id", commentID)
                }
            serverRequest.sendRequest(context, serverUrl, encodedParameters, TAG.getEstate.name)
        }

    }


    override fun destroy() {
        super.destroy()
    }

    override val scope: CoroutineScope
        get() {
            return super.scope
        }
    /**
     * If "data" is absent, decoding is skipped and the reply goes straight to the tag check. A
     * missing "results" key makes JSONObject.get throw, which is reported as a decrypt failure.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "${serverRequest.currentTag ?: ""}] <Completed>")
        try {
            jsonData.optJSONObject("data")?.let { data ->
                if (data.optString("encrypt") == "1") {
                    if (data.get("results") is JSONArray) {
                        parseJsonArray(data.optString("results"))
                    } else if (data.get("results") is JSONObject) {
                        parseJsonObject(data.optString("results"))
                    }
                } else {
                    if (data.get("results") is JSONArray) {
                        data.optJSONArray("results")
                    } else if (data.get("results") is JSONObject) {
                        data.optJSONObject("results")
                    }
                }
            }
        } catch (e: Exception) {
            Log.i(logTag, e.message.toString())
            ErrorReporter.getInstance().recordException(e)
            requesting = false
            // After a decode failure the tag check below is skipped, so the delegate gets only
            // the error.
            scope.launch {
                delegate?.didFailWithError(
                    null,
                    "Unable to decrypt result",
                    true,
                    null,
                    null,
                    tag = tagName,
                )
            }
            return
        }

        // Branches on serverRequest.currentTag rather than tagName; any tag other than getEstate
        // is reported as the failure "Unable action".
        scope.launch {
            when (serverRequest.currentTag) {
                TAG.getEstate.name -> {
                    requesting = false
                    // The delegate receives an empty string, not data from the response.
                    delegate?.didDeleteComment("")
                }
                else -> {
                    requesting = false
                    delegate?.didFailWithError(
                        null,
                        "Unable action",
                        true,
                        null,
                        null,
                        tag = tagName,
                    )
                }
            }
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The tag argument is not forwarded, so the delegate's tag defaults to null.
        requesting = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }
}
