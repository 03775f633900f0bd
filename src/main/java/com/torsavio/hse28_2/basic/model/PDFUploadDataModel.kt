/*
 * Sends PDF bytes as a multipart form through FileDownloader (used as ServerRequest) to the
 * picture_submit URL from AppConfig, with encrypt set. Replies come back through the
 * ServerRequestDelegate callbacks, which clear isSubmitting and notify the delegate on a
 * Main-dispatcher scope. The companion builds the form: addPdfHeaders produces the file part's
 * headers, and addFormFields attaches them together with the bytes and the fixed fields. On
 * success, the first "stored" name is returned as both key and value of the filenames map.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.net.Uri
import android.util.Log
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.formData
import io.ktor.client.utils.buildHeaders
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class PDFUploadDataModel(
        context: Context
): ServerRequestDelegate {
    enum class UPLOADSTATUS (private val tag: String){
        PROGRESS("progress"),
        DONE("done"),
        FAIL("fail"),
        EXIST("exist")
    }
    enum class APPLICATION (private val tag: String){
        furniture("furniture"),
        Property("property"),
        property_agreement("property_agreement");
    }
    enum class ACTION (private val tag: String){
        create("create");
    }

    companion object {
        /**
         * Builds the per-part headers of the file part, marking it as application/pdf named
         * file.pdf.
         */
        fun addPdfHeaders(builder: HeadersBuilder) {
            with(HttpHeaders) {
                builder.append(ContentType, "application/pdf")
                builder.append(ContentDisposition, " filename=file.pdf")
            }
        }
        fun addFormFields(
                action: ACTION,
                application: APPLICATION,
                bs: ByteArray,
                headers: Headers,
                formBuilder: FormBuilder
        ) {
            // allow_pdf and submit are fixed values sent with every upload.
            formBuilder.append("allow_pdf", "1")
            formBuilder.append("action", action.name)
            // Sends the enum constant's name, not its tag: APPLICATION.Property is sent as
            // "Property", while its tag is "property".
            formBuilder.append("application", application.name)
            formBuilder.append("submit", "UPLOAD")
            // The bytes go in as a single images[] part carrying the PDF headers.
            formBuilder.append("images[]", bs, headers)

        }
    }

    var uri: Uri? = null

    private val logTag = "PDFUploadDataModel"
    private val serverRequest = ServerRequest()

    var context: Context? = context
    /**
     * Blocks overlapping submitPhotos calls; the early failure branches and both server callbacks
     * clear it.
     */
    var isSubmitting = false

    var delegate: PDFUploadDataModelDelegate? = null

    init {
        serverRequest.delegate = this
    }

    /**
     * Notifies on a new Main-dispatcher scope, so the delegate runs on the main thread whatever
     * thread reported the failure.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {

        isSubmitting = false

        Log.i(logTag, "didSvrReqFailWithError")

        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didFailSubmitPDFWithError(
                errorCode = errorCode,
                errorMsg = errorMsg,
                fatal = fatal,
                redirectTo = redirectTo,
                dismissVCOnCancel = dismissVCOnCancel
            )
        }
    }

    /**
     * For example, stored ["a.pdf","b.pdf"] gives {"a.pdf":"a.pdf"}; a missing or empty array
     * still reports success, with an empty map.
     */
    override fun didSvrReqSuccess(jsonData: JsonObject) {

        val filenames: MutableMap<String, String> = mutableMapOf()

        val dataObject = jsonData.obj("data")
        dataObject?.array<String>("stored")?.let { array ->
            if (array.size > 0) {
                filenames[array[0]] = array[0]
            }
        }

        isSubmitting = false

        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didSubmitPDF(
                filenames = filenames
            )
        }
    }

    /**
     * Ignored while a submission is running; null action or application and empty bytes are
     * reported at once on the caller's thread.
     */
    fun submitPhotos(action: ACTION?, application: APPLICATION?, byteArray: ByteArray) {

        if (!isSubmitting) {
            isSubmitting = true
            Log.i(logTag, "submitPhotos")

            if (action == null) {
                isSubmitting = false
                delegate?.didFailSubmitPDFWithError(
                    errorCode = null,
                    errorMsg = "Empty Action",
                    fatal = true,
                    redirectTo = null,
                    dismissVCOnCancel = null
                )
                return
            }
            else if (application == null){
                isSubmitting = false
                delegate?.didFailSubmitPDFWithError(
                    errorCode = null,
                    errorMsg = "Empty Application",
                    fatal = true,
                    redirectTo = null,
                    dismissVCOnCancel = null
                )
                return
            }

            // Null when the upload config is missing; it is passed to submitForm as is.
            val appConfig: JSONObject? = AppConfig.getUploadConfig()
            val capiURL: String? = appConfig?.optString("picture_submit")

            // Built first because addFormFields attaches these headers to the file part.
            val headers = buildHeaders {
                addPdfHeaders(this)
            }

            val data = formData {
                addFormFields(
                    action = action,
                    application = application,
                    bs = byteArray,
                    headers = headers,
                    formBuilder = this
                )
            }
            this.uri = this.uri


            // Empty bytes are only rejected after the form is built, and no request is sent for
            // them.
            if (byteArray.isNotEmpty()) {

                serverRequest.submitForm(
                    context = context,
                    urlString = capiURL,
                    formParameters = data,
                    tagName = "",
                    encrypt = true
                )
            } else {
                isSubmitting = false
                delegate?.didFailSubmitPDFWithError(
                    errorCode = null,
                    errorMsg = "No Photo to be uploaded",
                    fatal = true,
                    redirectTo = null,
                    dismissVCOnCancel = null
                )
            }
        }
    }

}
