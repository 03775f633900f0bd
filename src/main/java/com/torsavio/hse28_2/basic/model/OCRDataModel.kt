/*
 * Reads picked images through the content resolver, sends the first one as a Base64 form field to
 * the OCR endpoint taken from AppConfig, and turns the reply into a CardResult for the delegate.
 * Replies come back from RequestSender through the NewServerRequestDelegate callbacks. On success,
 * data.results is either a string passed to parseJsonObject4 (when encrypt is "1") or a JSON
 * object; it goes through JsonResultProcessor and its card_result is mapped with Gson. scanImages,
 * the 10 second timer and the callbacks share isRunning, isDone and timedOut. isRunning blocks
 * overlapping scans, timedOut silences late replies, and isDone keeps the timer quiet once an
 * outcome was sent.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import hk.com.squarefoot.app.R
import io.ktor.http.Parameters
import java.io.FileDescriptor
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ocr.CardResult
import org.json.JSONObject
import processing.JsonResultProcessor

class OCRDataModel(
    context: Context
) : NewServerRequestDelegate {
    enum class UPLOADSTATUS (private val tag: String){
        PROGRESS("progress"),
        DONE("done"),
        FAIL("fail"),
        EXIST("exist")
    }
    enum class APPLICATION (private val tag: String){
        furniture("furniture"),
        Property("property");
    }
    enum class ACTION (private val tag: String){
        create("create");
    }

    /**
     * Receives the scan outcome; while it is null, outcomes are dropped.
     */
    var delegate: OCRDataModelDelegate? = null

    /**
     * Set at the start of scanImages and cleared by every failure, reply or timeout path; while
     * true, scanImages does nothing.
     */
    var isRunning = false
    /**
     * Set only by the timer; once true, neither server callback notifies the delegate.
     */
    var timedOut = false
    /**
     * Marks that an outcome was already reported, so the timer's onFinish stays silent.
     */
    var isDone = false

    private val logTag = "ORCDM"

    val gson = Gson()

    var context: Context? = context


    /**
     * Uses the interface's default scope; delegate notifications from server replies are launched
     * on it.
     */
    override val scope: CoroutineScope
        get() = super.scope

    override fun destroy() {
        super.destroy()
    }

    /**
     * Registered as delegate in init, so its replies arrive in this instance's didSvrReq
     * callbacks.
     */
    private val serverRequestManager = RequestSender()

    init {
        serverRequestManager.delegate = this
    }

    /**
     * Always clears isRunning, but forwards the error only if the timer has not already reported a
     * timeout.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        Log.e(logTag, "New3 didFailSubmitWithError - ${errorMsg}")

        isRunning = false

        if (!timedOut){
            isDone = true

            scope.launch {
                delegate?.didFailOCRWithError(
                    errorCode = errorCode,
                    errorMsg = errorMsg,
                    fatal = fatal,
                    redirectTo = redirectTo,
                    dismissVCOnCancel = dismissVCOnCancel
                )
            }
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "jsonData received")
        val dataObject = jsonData.optJSONObject("data")

        var resultData: JSONObject? = null
        var mCardResult: CardResult? = null

        if (dataObject != null) {
            // When encrypt is "1", results is read as a string; any exception while decoding ends
            // the scan with a fatal error instead of a result.
            if (dataObject.optString("encrypt") == "1") {
                var stringResults: String? = null
                try {
                    stringResults = dataObject.optString("results")
                    resultData = parseJsonObject4(stringResults)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())

                    // Without a context the error is only logged.
                    if (context != null) {
                        reportError(context!!, e)
                    }

                    isRunning = false
                    isDone = true

                    // The decode failure is reported here and the scan ends without a result.
                    scope.launch {
                        delegate?.didFailOCRWithError(
                            errorCode = null,
                            errorMsg = "Unable to decrypt result for ocr",
                            fatal = true,
                            redirectTo = null,
                            dismissVCOnCancel = null
                        )
                    }
                    // Returning here keeps the code below from also reporting a null card after
                    // the failure.
                    return
                }

            } else {
                // If results is missing here, resultData stays null and the delegate gets
                // didOCRScan(null).
                resultData = dataObject.optJSONObject("results")
            }

        }

        if (resultData != null) {
            JsonResultProcessor().process(resultData)
            // A missing card_result makes optJSONObject return null, whose toString is "null", and
            // Gson maps that to a null CardResult.
            mCardResult = gson.fromJson(resultData.optJSONObject("card_result").toString(), CardResult::class.java)
        }

        isRunning = false

        scope.launch {
            // Checked inside the coroutine, so a timeout that fires before the coroutine starts
            // still suppresses this reply.
            if (!timedOut){
                isDone = true
                delegate?.didOCRScan(mCardResult)
            }
        }
    }

    /**
     * Keys are image Uris and values are their photo positions, used only in error messages; a
     * call made while a scan is running is ignored.
     */
    fun scanImages(images: MutableMap<Uri, Int>) {

        if (!isRunning) {
            timedOut = false
            isDone = false
            isRunning = true

            val appConfig: JSONObject? = AppConfig.getOcrConfig()
            // Any missing level of property_agreement.apiUrls.ocr yields null, which is passed to
            // submitForm unchanged.
            val ocrURLString: String? = appConfig?.optJSONObject("property_agreement")?.optJSONObject("apiUrls")?.optString("ocr")

            val imageByteArrayList = mutableListOf<ByteArray>()
            for ((uri, photoPosition) in images) {

                // With no context, every image is skipped, the list stays empty and the scan fails
                // below.
                val curActivity = context ?: continue
                val contentResolver = curActivity.contentResolver ?: continue
                val parcelFileDescriptor: ParcelFileDescriptor
                var imageStream: FileInputStream? = null

                try {
                    parcelFileDescriptor =
                            contentResolver.openFileDescriptor(uri, "r", null) ?: continue
                    val fileDescriptor: FileDescriptor = parcelFileDescriptor.fileDescriptor
                    imageStream = FileInputStream(fileDescriptor)
                } catch (e: Exception) {
                    // An open failure aborts the whole scan and names this image's position; at
                    // this point the stream is still null, so nothing gets closed.
                    failPhotoUpload(imageStream, photoPosition)
                    return
                }

                try {
                    imageByteArrayList.add(imageStream.readBytes())
                    imageStream.close()
                } catch (e: Exception) {
                    failPhotoUpload(imageStream, photoPosition)
                    return
                }
            }

            // Reports a failure if no result has arrived after 10 seconds
            object : CountDownTimer(10000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {

                }

                /**
                 * Runs 10 seconds after all images are read; onTick does nothing.
                 */
                override fun onFinish() {
                    Log.d("CountDownTimer", "onFinish")
                    // Setting timedOut makes any later server reply be ignored; the notification
                    // goes out on a new Main-dispatcher scope.
                    if (!isDone) {
                        timedOut = true
                        isRunning = false
                        CoroutineScope(Dispatchers.Main).launch {
                            delegate?.didFailOCRWithError(
                                errorCode = null,
                                errorMsg = "No photo upload to ORC",
                                fatal = true,
                                redirectTo = null,
                                dismissVCOnCancel = null
                            )
                        }
                    }
                }
            }.start()

            Log.i(logTag, "imageByteArrayList ${imageByteArrayList.size}")

            // Only the first image read is encoded and sent, even when several were given;
            // Base64.DEFAULT inserts line breaks into the encoded text.
            if (imageByteArrayList.size > 0) {
                serverRequestManager.submitForm(
                    context = context,
                    urlString = ocrURLString,
                    formParameters = Parameters.build {
                        append("action", "scan_icard")
                        append("string_encode", Base64.encodeToString(imageByteArrayList[0], Base64.DEFAULT))
                    },
                    tagName = "",
                    encrypt = false
                )
            }
            else {
                // Reached when every image was skipped, for example when all descriptors were
                // null.
                isRunning = false
                isDone = true
                delegate?.didFailOCRWithError(
                    errorCode = null,
                    errorMsg = "No photo upload to ORC",
                    fatal = true,
                    redirectTo = null,
                    dismissVCOnCancel = null
                )
            }
        }
    }

    /**
     * Closes the stream if it was opened, clears isRunning and reports a fatal error with the
     * localized per-position message, or a blank message when there is no context.
     */
    private fun failPhotoUpload(
        fileStream: FileInputStream?,
        photoPosition: Int
    ) {
        fileStream?.close()

        isRunning = false

        delegate?.didFailOCRWithError(
            errorCode = null,
            errorMsg = context?.getString(R.string.photoPicker_upload_error_photo_pos, photoPosition.toString()) ?: "",
            fatal = true,
            redirectTo = null,
            dismissVCOnCancel = null
        )
    }
}
