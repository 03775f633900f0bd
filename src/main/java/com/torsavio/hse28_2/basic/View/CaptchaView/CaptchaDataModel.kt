/*
 * Fetches a captcha image from the server and hands it to a delegate as a Bitmap. requestCaptcha
 * posts action=refreshCaptcha through a RequestSender that has this object set as its delegate, so
 * the reply comes back through didSvrReqSuccess or didSvrReqFailWithError. The isRequesting flag
 * ignores calls made while a request is in flight, and both callbacks clear it. On success the
 * payload after the comma is Base64-decoded and the possibly null Bitmap goes to the delegate on
 * the main thread. On failure an alert with the error text is shown instead, and the delegate is
 * not told.
 */
package com.torsavio.hse28_2.basic.View.CaptchaView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.showAlertDialog

import hk.com.squarefoot.app.R

import io.ktor.http.Parameters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class CaptchaDataModel (context: Context) : NewServerRequestDelegate {
    var context: Context? = null
    var delegate: CaptchaView_DataModelDelegate? = null


    val logTag :String = "CaptchaViewDM"
    /**
     * Guards against overlapping requests; reset to false when the request succeeds or fails.
     */
    var isRequesting: Boolean = false
    var requestClient: RequestSender = RequestSender()

    init {
        this.context = context;

        // Registering here routes the server replies into this object's callbacks, so it must
        // happen before any requestCaptcha call.
        requestClient.setDelegate(this)
    }

    fun decodeBase64ToBitmap(base64Str: String): Bitmap? {
        val decodedBytes: ByteArray = Base64.decode(
            base64Str,
            Base64.DEFAULT
        )
        // BitmapFactory returns null for bytes it cannot decode as an image, while Base64.decode
        // throws IllegalArgumentException on malformed input.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }


    fun requestCaptcha () {
        if (!isRequesting) {
            isRequesting = true
            print("[$logTag-requestCaptcha]")
            val sUrl = AppConfig.config.optString("base_action")
            requestClient.sendRequest(context, sUrl,
                Parameters.build {
                    append("action", "refreshCaptcha",)
                },
                ""
            )

        }
    }


    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Cleared first so that a later requestCaptcha call can retry after the failure.
        isRequesting = false
        CoroutineScope(Dispatchers.Main).launch {
            context?.let {
                it.showAlertDialog(
                    errorMsg,
                    null,
                    null,
                    it.getString(R.string.common_confirm))
            }
        }
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqSuccess (jsonData: JSONObject, tagName: String) {
        println("[$logTag-didSvrReqSuccess")
        // Cleared before parsing, so even an unreadable image still allows the next refresh.
        isRequesting = false
        val base64Str = jsonData.optString("data")
        // "data" is expected as a data URI such as "data:image/png;base64,XXXX"; index 1 takes the
        // part after the first comma. Without a comma the image is null.
        val newImage =  base64Str.split(",").getOrNull(1)?.let { decodeBase64ToBitmap(it) }

        CoroutineScope(Dispatchers.Main).launch{
            delegate?.didRecieveDataUpdate(newImage)
        }
    }
}
