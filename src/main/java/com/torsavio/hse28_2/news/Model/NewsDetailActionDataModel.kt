/*
 * Sends a single counter-increment request for one news item and reports the outcome to a
 * delegate. incrementCounter sets inProgress, builds the action, news_id and timestamp parameters,
 * and sends them through a RequestSender. The constructor registers this object as the sender's
 * delegate, so the result comes back through didSvrReqSuccess or didSvrReqFailWithError. Both
 * callbacks pass the result on to the delegate from inside scope.launch. While inProgress is true,
 * any further incrementCounter call is dropped.
 */
package com.torsavio.hse28_2.news.Model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender

import io.ktor.http.Parameters

import kotlinx.coroutines.launch

import org.json.JSONObject

class NewsDetailActionDataModel: NewServerRequestDelegate {

    /**
     * The name of this value is passed as tagName when sending, and it is read back from
     * requestHandler.currentTag when the response arrives.
     */
    enum class TAG {
        IncrementCounter
    }

    var logTag = "NewsDetailActionDataModel"
    val requestHandler = RequestSender()
    var context: Context? = null
    private val gson = Gson()

    /**
     * Each value is sent by its name as the "action" parameter, for example "addNewsLikeCounter".
     */
    enum class ACTION {
        addNewsCounter,
        addNewsShareCounter,
        addNewsLikeCounter
    }

    /**
     * Becomes true when a request is sent and is cleared by the callbacks; while it is true,
     * incrementCounter does nothing.
     */
    var inProgress = false

    var delegate: NewsDetailActionDataModelDelegate? = null

    /**
     * Routes the sender's results back to this object's callbacks.
     */
    constructor(context: Context) {
        this.requestHandler.delegate = this
        this.context = context
    }


    /**
     * ad_id is sent as news_id. A call made while another request is outstanding is dropped, and
     * no delegate callback happens for it.
     */
    fun incrementCounter(action: ACTION, ad_id: String, timeStamp: String) {
        if (!this.inProgress) {
            this.inProgress = true
            Log.i(this.logTag, "[incrementCounter] <Started> action: " + action.name)
            val params = Parameters.build{
                append("action", action.name)
                append("news_id", ad_id)
                append("timestamp", timeStamp)
            }

            // The request is sent even when the configuration has no URL for it
            val detail_doaction = AppConfig.settings.optJSONObject("news")?.optJSONObject("apiUrls")?.optString("doaction_detail")

            this.requestHandler.send(
                context = context,
                urlString = detail_doaction,
                params = params,
                tagName = TAG.IncrementCounter.name,
            )
        }
    }

    /**
     * Clears inProgress before forwarding, so a new increment can start; the error fields reach
     * the delegate unchanged.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        this.inProgress = false

        scope.launch {
            this@NewsDetailActionDataModel.delegate?.also { delegate ->
                delegate.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
            }
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(this.logTag, (this.requestHandler.currentTag ?: "") + "] <Completed>")

        scope.launch {

            // Branches on the sender's currentTag, not on the tagName argument; a tag other than
            // IncrementCounter is reported to the delegate as a fatal error.
            when (this@NewsDetailActionDataModel.requestHandler.currentTag) {
                TAG.IncrementCounter.name -> {
                    this@NewsDetailActionDataModel.inProgress = false

                    this@NewsDetailActionDataModel.delegate?.also { delegate ->

                        delegate.didIncrementCounter()
                    }
                }
                else -> {
                    this@NewsDetailActionDataModel.delegate?.also { delegate ->
                        delegate.didFailWithError(null, "Unable action for News Action Detail", true, null, null)
                    }
                }
            }
        }
    }
}
