/*
 * Uploads photos, and optionally PDFs, to a server as multipart forms and reports the outcome to a
 * delegate. Each submit method checks the action and application, sets the submitting flag,
 * gathers file bytes while recording the matching Uris in pickedUris, builds a ktor form and hands
 * it to the request manager. The request manager answers through didSvrReqSuccess or
 * didSvrReqFailWithError, which clear the flag and pass the result on to the delegate on the main
 * dispatcher. On success, the server's stored array is matched to pickedUris by index, so the two
 * lists must have the same length.
 */
package com.torsavio.hse28_2.basic.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import hk.com.squarefoot.app.R
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.formData
import io.ktor.client.utils.buildHeaders
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The init block makes this object the request manager's delegate, so every server response
 * returns through the two overrides below.
 */
class PhotoPicker_DataModel(context: Context) : ServerRequestDelegate {
    /**
     * Forms send the constant's name (for example create), not the constructor argument.
     */
    enum class ACTION(tag: String) {
        create("create")
    }

    enum class APPLICATION(tag: String) {
        furniture("furniture"), property("property"), property_agreement("property_agreement"),transNews("transNews")
    }

    /**
     * The submit methods do not use this enum; they compare uploadStatus values with the literal
     * string PROGRESS.
     */
    enum class UPLOADSTATUS(tag: String) {
        PROGRESS("progress"), DONE("done"), FAIL("fail"), EXIST("exist")
    }

    var delegate: PhotoPicker_DataModelDelegate? = null
    /**
     * Set at the start of each submit. It is cleared on a validation failure, on an empty batch,
     * or in either server callback. While it is true, further submit calls return at once and the
     * delegate is not told.
     */
    var submitting = false
    private val logTag = "PhotoPickerDM"
    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null
    private val requestManager = ServerRequest()
    /**
     * Holds the Uris in the order their bytes were collected. didSvrReqSuccess reads it to pair
     * each Uri with the server's stored entries.
     */
    var pickedUris: MutableList<Uri>? = null

    init {
        this.context = context
        requestManager.delegate = this
    }

    /**
     * Pairs pickedUris[i] with stored[i] only when both lists have the same length. For example,
     * [a, b] with ["x", "y"] gives {a=x, b=y}. If stored has three entries, or is missing, the
     * delegate gets an empty map.
     */
    override fun didSvrReqSuccess(jsonData: JsonObject) {
        val pickedUrisStatus = emptyMap<Uri, String>().toMutableMap()
        jsonData.obj("data")?.array<String>("stored")?.let {
            if (pickedUris != null && pickedUris!!.size == it.size) {
                for (i in it.indices) {
                    pickedUris?.let { it1 -> pickedUrisStatus.put(it1.get(i), it[i]) }
                }
            }
        }
        submitting = false
        // Dispatchers.Main is the Android UI thread, so the delegate's code runs there whatever
        // thread the response arrived on.
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didSubmitPhotos(pickedUrisStatus)
        }
    }

    /**
     * Passes every error field to the delegate unchanged, after clearing the submitting flag.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        submitting = false
        Log.i(logTag, "didSvrReqFailWithError")
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didFailSubmitWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    /**
     * Uploads one in-memory image as a single images[] part. Validation failures reach the
     * delegate synchronously on the caller's thread, not through the main dispatcher.
     */
    fun submitImageBytes(action: ACTION?, application: APPLICATION?, image: ByteArray){
        if (submitting) return
        submitting = true
        Log.i(logTag, "submitPhotos")

        if (action == null){
            submitting = false
            if (this.delegate !== null) this.delegate!!.didFailSubmitWithError(null, "Empty Action", true, null, null)
            return
        }

        if (application == null){
            submitting = false
            if (this.delegate !== null) this.delegate!!.didFailSubmitWithError(null, "Empty Application", true, null, null)
            return
        }

        if (image.isEmpty()){
            submitting = false
            if (this.delegate !== null) this.delegate!!.didFailSubmitWithError(null, "No Photo to be uploaded", true, null, null)
            return
        }

        // Holds one entry so that a one-element stored array maps to it in didSvrReqSuccess. A
        // stored array of any other length gives an empty map.
        pickedUris = mutableListOf(Uri.parse("sign"))
        val basePathUrl = AppConfig.defaults.optString("picture_submit")
        val headers = buildHeaders { buildJpegPartHeaders(this) }
        val formData = formData { buildSubmitForm(action, application, image, headers, this@formData) }
        requestManager.send(context, basePathUrl, formData, "", true)
    }

    /**
     * Reads files on the IO dispatcher and then sends from the main dispatcher, so the method
     * returns before any upload starts. An image is read only if its uploadStatus value is exactly
     * PROGRESS. A missing entry, or a null map, skips it.
     */
    fun submitPhotosWithCoroutine(action: ACTION?, application: APPLICATION?, images: Map<Uri, Int>, uploadStatus: Map<Uri, String>?,subapplication: String? = null){
        if (submitting) return
        submitting = true
        Log.i(logTag, "submitPhotos")

        if (action == null){
            submitting = false
            if (this.delegate !== null) this.delegate!!.didFailSubmitWithError(null, "Empty Action", true, null, null)
            return
        }

        if (application == null){
            submitting = false
            if (this.delegate !== null) this.delegate!!.didFailSubmitWithError(null, "Empty Application", true, null, null)
            return
        }

        if (images.equals("")){
            submitting = false
            if (this.delegate !== null) this.delegate!!.didFailSubmitWithError(null, "No Photo to be uploaded", true, null, null)
            return
        }

        val basePathUrl = AppConfig.settings?.optString("picture_submit")
        val imageByteArrayList: MutableList<ByteArray> = mutableListOf()

        pickedUris = mutableListOf()
        CoroutineScope(Dispatchers.IO).launch {
            for (image in images) {
                // The String?.equals extension returns false for null, so a Uri with no status
                // entry is skipped here without an exception.
                if (uploadStatus?.get(image.key).equals("PROGRESS")) {
                    var inputstream: FileInputStream? = null
                    // Without a context, each image is skipped, which leads to an empty batch
                    // below.
                    val contentResolver = context?.contentResolver ?: continue
                    try {
                        val parcelFileDescriptor = contentResolver.openFileDescriptor(image.key, "r", null)
                        parcelFileDescriptor?.let {
                            val stream = FileInputStream(it.fileDescriptor)
                            inputstream = stream
                            imageByteArrayList.add(stream.readBytes())
                            // The Uri is added only after its bytes are read, so pickedUris stays
                            // in step with imageByteArrayList.
                            pickedUris?.add(image.key)
                            inputstream?.close()
                        }
                        parcelFileDescriptor?.close()
                    } catch (cause: Exception) {
                        inputstream?.close()
                        submitting = false
                        withContext(Dispatchers.Main) {
                            if (delegate != null) {
                                delegate?.didFailSubmitWithError(null, context?.getString(R.string.photoPicker_upload_error_photo_pos, image.value.toString()) ?: "", true, null, null)
                            }
                        }
                        return@launch
                    }
                }
            }

            // An empty batch only clears the flag; the delegate gets no callback in that case.
            withContext(Dispatchers.Main) {
                if (imageByteArrayList.size > 0) {
                    val headers = buildHeaders { buildJpegPartHeadersSingle(this) }
                    val formData = formData {
                        buildSubapplicationForm(action, application, subapplication, imageByteArrayList, headers, this@formData)
                    }
                    requestManager.send(context, basePathUrl, formData, "", true)
                }else{
                    submitting = false
                }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. Only Uris whose string starts with file are
     * considered. A non-PDF image needs the status PROGRESS, while a PDF is included whatever its
     * status.
     */
    fun submitPhotos(action: ACTION?, application: APPLICATION?, images: Map<Uri, Int>, uploadStatus: Map<Uri, String>?) {
        if (submitting) return
        submitting = true
        Log.i(logTag, "submitPhotos")

        if (action == null) {
            submitting = false
            if (delegate != null) delegate?.didFailSubmitWithError(null, "Empty Action", true, null, null)
            return
        }

        if (application == null) {
            submitting = false
            if (delegate != null) delegate?.didFailSubmitWithError(null, "Empty Application", true, null, null)
            return
        }

        if (images.equals("")) {
            submitting = false
            if (delegate != null) delegate?.didFailSubmitWithError(null, "No Photo to be uploaded", true, null, null)
            return
        }

        val basePathUrl = AppConfig.settings?.optString("picture_submit")
        val stream = ByteArrayOutputStream()
        val imageByteArrayList: MutableList<ByteArray> = mutableListOf()
        var pdfByteArrayList: MutableList<ByteArray> = mutableListOf()
        pickedUris = mutableListOf()

        for (image in images) {
            if (image.key.toString().startsWith("file") && !image.key.toString().endsWith(".pdf",
                    ignoreCase = true) && uploadStatus?.get(image.key).equals("PROGRESS")) {
                pickedUris?.add(image.key)
                // Below API 28 the image is decoded to a Bitmap and re-encoded as a JPEG at
                // quality 100. From API 28 on, the raw file bytes are sent unchanged.
                if (Build.VERSION.SDK_INT < 28) {
                    MediaStore.Images.Media.getBitmap(context?.contentResolver, image.key).compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    imageByteArrayList.add(stream.toByteArray())
                    // toByteArray has already copied the buffer. reset then empties the shared
                    // stream for the next image, and closing a ByteArrayOutputStream has no
                    // effect, so it can still be reused.
                    stream.flush()
                    stream.close()
                    stream.reset()
                } else {
                    val parcelFileDescriptor = context?.contentResolver?.openFileDescriptor(image.key, "r", null)
                    parcelFileDescriptor?.use {
                        FileInputStream(it.fileDescriptor).use { inputstream ->
                            imageByteArrayList.add(inputstream.readBytes())
                        }
                    }
                }
            } else if (image.key.toString().startsWith("file") && image.key.toString().endsWith(".pdf", ignoreCase = true)) {
                pickedUris?.add(image.key)
                // PDF bytes are read straight from the Uri's file path, without going through the
                // content resolver.
                pdfByteArrayList.add(File(image.key.path).readBytes())
            }
        }
        Log.i(logTag, "imageByteArrayList ${imageByteArrayList.size}")
        Log.i(logTag, "pdfByteArrayList ${pdfByteArrayList.size}")
        val headers = buildHeaders { buildJpegPartHeadersBatch(this) }
        val pdfHeaders = buildHeaders { buildPdfPartHeaders(this) }
        // The form is built before the emptiness check, but it is sent only if at least one image
        // or PDF was collected.
        val formData = formData { buildPdfSubmitForm(action, application, imageByteArrayList, pdfByteArrayList, headers, pdfHeaders, this@formData) }
        if (imageByteArrayList.size > 0 || pdfByteArrayList.size > 0) {
            requestManager.send(context, basePathUrl, formData, "", true)
        } else {
            submitting = false
            // Unlike submitPhotosWithCoroutine, an empty batch here is reported to the delegate as
            // a failure.
            if (delegate != null) delegate?.didFailSubmitWithError(null, "No Photo to be uploaded", true, null, null)
        }
    }


    private fun buildJpegPartHeaders(headersBuilder: HeadersBuilder) {
        headersBuilder.append(HttpHeaders.ContentType, "image/jpeg")
        // Every image part built with these headers carries the same filename, file.jpg.
        headersBuilder.append(HttpHeaders.ContentDisposition, " filename=file.jpg")
    }

    private fun buildSubmitForm(action: ACTION, application: APPLICATION, image: ByteArray, headers: Headers, formDataContainer: FormBuilder) {
        formDataContainer.append("action", action.name)
        formDataContainer.append("application", application.name)
        formDataContainer.append("submit", "UPLOAD")
        // The single image goes under the array-style field images[], the same field the batch
        // methods use.
        formDataContainer.append("images[]", image, headers)
    }

    private fun buildJpegPartHeadersBatch(headersBuilder: HeadersBuilder) {
        headersBuilder.append(HttpHeaders.ContentType, "image/jpeg")
        headersBuilder.append(HttpHeaders.ContentDisposition, " filename=file.jpg")
    }

    private fun buildPdfPartHeaders(headersBuilder: HeadersBuilder) {
        headersBuilder.append(HttpHeaders.ContentType, "application/pdf")
        headersBuilder.append(HttpHeaders.ContentDisposition, " filename=file.pdf")
    }

    private fun buildPdfSubmitForm(action: ACTION, application: APPLICATION, byteArrays: MutableList<ByteArray>, pdfByteArrays: MutableList<ByteArray>, imageHeaders: Headers, pdfHeaders: Headers, formDataContainer: FormBuilder) {
        // Only this form sets allow_pdf. All image parts are appended first, then all PDF parts,
        // all under images[].
        formDataContainer.append("allow_pdf", "1")
        formDataContainer.append("action", action.name)
        formDataContainer.append("application", application.name)
        formDataContainer.append("submit", "UPLOAD")
        for (image in byteArrays) {
            formDataContainer.append("images[]", image, imageHeaders)
        }
        for (pdf in pdfByteArrays) {
            formDataContainer.append("images[]", pdf, pdfHeaders)
        }
    }

    /**
     * Same headers as buildJpegPartHeaders. They are used by the coroutine upload path.
     */
    private fun buildJpegPartHeadersSingle(headersBuilder: HeadersBuilder) {
        headersBuilder.append(HttpHeaders.ContentType, "image/jpeg")
        headersBuilder.append(HttpHeaders.ContentDisposition, " filename=file.jpg")
    }

    private fun buildSubapplicationForm(action: ACTION, application: APPLICATION, subapplicationID: String? = null, byteArrays: MutableList<ByteArray>, headers: Headers, formDataContainer: FormBuilder) {
        formDataContainer.append("action", action.name)
        formDataContainer.append("application", application.name)
        // The subapplication field is sent only when a value was given; otherwise the form matches
        // buildSubmitForm except that it can carry many images.
        if(subapplicationID != null) {formDataContainer.append("subapplication", subapplicationID)}
        formDataContainer.append("submit", "UPLOAD")
        for (image in byteArrays) {
            formDataContainer.append("images[]", image, headers)
        }
    }
}
