package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.FormSwitchElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import insets.EdgeInsets
import java.io.FileInputStream

class PropertyContactFormViewController :
    ErrorHandlingFragment(),
    PropertyContactFormDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PDFUploadDataModelDelegate,
    Member_DataModelDelegate {

    companion object {
        /**
         * editListType may be null; it is stored in the arguments under the key "editListType".
         */
        fun newInstance(editListType: String?): PropertyContactFormViewController {
            val fragment = PropertyContactFormViewController()
            val args = Bundle()
            args.putString("editListType", editListType)
            fragment.arguments = args

            return fragment
        }
    }

    private lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView
    private var containerLayout: LinearLayout? = null
    private var editButtonView: TextView? = null
    private var selectedContactIndex: Int? = null
    private var editingId: Int? = null
    private var selectedValue: String? = null
    private var hasContact: Boolean = false
    private var action: PropertyContactFormDataModel.ACTION? = null
    private var formIndex: Int? = null
    private var itemId: Int? = null
    private var alertDialog3: AlertDialog? = null
    private val logTag: String = "PropertyContactFormViewController"
    private var categoryItems: List<CategoryItem2> = ArrayList()

    /**
     * requireContext throws IllegalStateException if the fragment is not attached, so the first
     * use of these models must come while the fragment is attached.
     */
    val dataModel: PropertyContactFormDataModel by lazy { PropertyContactFormDataModel(requireContext()) }
    /**
     * If the first access happens with no context, lazy caches the null, and later calls stay
     * no-ops even after the fragment attaches.
     */
    private val pdfUploadDataModel: PDFUploadDataModel? by lazy { context?.let { PDFUploadDataModel(it) } }
    private val photoPickerDataModel: PhotoPicker_DataModel? by lazy { context?.let { PhotoPicker_DataModel(it) } }
    private val memberDataModel: Member_DataModel by lazy { Member_DataModel(requireContext()) }

    private val nameMaxCount = 80
    private val chiMaxCount = 1000
    private val engMaxCount = 1500

    private var spanCount: Int = 0
    private var avatarSelected = false
    private var dialogSuppressed = false

    private val formData: List<Pair<String, String>> = mutableListOf()

    /**
     * The Range lint is suppressed because getColumnIndex can return -1 when the column is absent,
     * which lint flags for the getString call in this launcher.
     */
    @SuppressLint("Range")
    private val documentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult: ActivityResult ->
            if (activityResult.resultCode == -1) {
                Log.i(logTag, "myActivityLauncher")
                loadingLayout?.setVisibleOrGone(true)
                val uri = activityResult.data?.data
                if (uri != null) {
                    Uri.parse("$uri.pdf")
                    val cursor = requireContext().contentResolver.query(uri, null, null, null, null)
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // "_display_name" is the OpenableColumns.DISPLAY_NAME column. It is
                            // read only after moveToFirst succeeds, so an empty cursor never
                            // reaches getString.
                            val displayName: String = cursor.getString(cursor.getColumnIndex("_display_name"))
                            val descriptor = requireContext().contentResolver?.openFileDescriptor(uri, "r", null)
                            if (descriptor != null) {
                                val stream = FileInputStream(descriptor.fileDescriptor)
                                // readBytes loads the whole document into memory before it is
                                // handed to the upload, so memory use grows with the file size.
                                pdfUploadDataModel?.upload(
                                    PDFUploadDataModel.ACTION.create,
                                    PDFUploadDataModel.APPLICATION.Property,
                                    stream.readBytes()
                                )
                                // The stream is closed only after upload has been called with the
                                // bytes already read, so closing it here cannot cut the upload
                                // short.
                                stream.close()
                            }
                        }
                        // The cursor is closed whether or not it had a first row.
                        cursor.close()
                    }
                }
                // Returning here keeps a successful result from also logging the failure message.
                return@registerForActivityResult
            }
            Log.i(logTag, "myActivityLauncher fail")
        }

    // Returns false and shows a dialog while any photo of the picker is still uploading or has failed.
    private fun isPhotoUploadComplete(formTag: Int): Boolean {
        // The tag is stored so that retryFailedUploads can later tell whether this picker is the
        // contact avatar.
        formIndex = formTag
        val imagePicker = formBuilder.getFormElement(formTag) as ImagePickerFormElement
        // A null application name falls back to "property". A non-null name that matches no enum
        // constant makes valueOf throw IllegalArgumentException.
        val application = PhotoPicker_DataModel.APPLICATION.valueOf(imagePicker.application ?: "property")
        val fileName = imagePicker.fileName ?: ""
        var isComplete = true
        // The loop stops at the first photo that is in progress or has failed, so at most one
        // dialog is shown per check. Photos with any other status, or with no status, do not block
        // completion.
        for (entry in imagePicker.photos.entries) {
            val status = imagePicker.uploadStatus[entry.key]
            if (status == "PROGRESS") {
                isComplete = false
                val alert = AlertDialog.Builder(requireContext()).create()
                alert.setTitle(requireContext().getString(R.string.furniture_form_picture_not_ready))
                alert.setIcon(R.drawable.upload_to_cloud)
                alert.setButton(AlertDialog.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { _, _ -> }
                alert.show()
                break
            }
            if (status == "FAIL") {
                isComplete = false
                val alert = AlertDialog.Builder(requireContext()).create()
                alert.setTitle(requireContext().getString(R.string.photoPicker_upload_error))
                alert.setIcon(R.drawable.cloud_cross)
                alert.setMessage("${resources.getText(R.string.furniture_form_picture_upload_again)} ?")
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getText(R.string.common_cancel)) { _, _ -> }
                alert.setButton(AlertDialog.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { _, _ ->
                    retryFailedUploads(imagePicker, application, fileName)
                }
                alert.show()
                break
            }
        }
        if (!isComplete) {
            recyclerView.v1((formBuilder.getFormElement(formTag) as ImagePickerFormElement).u() - 1)
        }
        return isComplete
    }

    // Marks failed uploads as in progress again and restarts the upload.
    private fun retryFailedUploads(
        imagePicker: ImagePickerFormElement,
        application: PhotoPicker_DataModel.APPLICATION,
        fileName: String
    ) {
        // Statuses are rebuilt into a LinkedHashMap in the iteration order of uploadStatus, so the
        // retry sees the photos in the same order. Only "FAIL" entries change, to "PROGRESS".
        val statuses = LinkedHashMap<Uri, String>()
        for ((uri, status) in imagePicker.uploadStatus) {
            if (status == "FAIL") {
                statuses[uri] = "PROGRESS"
                continue
            }
            statuses[uri] = status
        }
        // The new map is assigned before uploadPhotos runs, so the upload is passed the statuses
        // that are already marked in progress.
        imagePicker.uploadStatus = statuses
        photoPickerDataModel?.uploadPhotos(
            PhotoPicker_DataModel.ACTION.create,
            application,
            imagePicker.photos,
            imagePicker.uploadStatus,
            if (formIndex == FormTag.ContactAvatarPic.ordinal) fileName else null
        )
    }

    private fun setupMandarinSwitch(switch: FormSwitchElement) {
        switch.z0("    " + getString(R.string.common_mandarin))
        switch.L0("1")
        switch.K0("0")
        switch.E0("0")
        switch.e0(true)
        switch.x0(1)
        switch.T().add { value, element ->
            Log.i(logTag, "ContactLangSimpChi: $value")
            validateElement(element)
        }
    }

    // Value observer that takes no action.
    private fun onValueChangedNoOp(value: String?, element: com.thejuki.kformmaster.model.a_2<*>) {
    }

    private fun setupContactNameEng(builder: FormBuilder, editText: FormCustomEditTextElement) {
        editText.i0(Gravity.START)
        editText.f0(false)
        editText.e0(false)
        editText.Z(false)
        editText.w0(1500)
        editText.x0(80)
        editText.n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_eng) + ")")
        editText.q0(6)
        editText.T().add { value, element ->
            editText.X0((value?.length ?: 0) > 0 && editText.p())
            validateElement(element)
            (builder.getFormElement(FormTag.ContactNameEngCounter.ordinal) as v0_2)
                .E0("${value?.length ?: 0}/${getNameEngMaxLength()}")
        }
    }

    private fun setupContactProfileHeader(header: FormHeaderElement) {
        header.z0(getString(R.string.member_property_contact_profile))
        header.e0(false)
        header.Z(false)
        header.K0(false)
    }

    private fun setupContactProfileChi(builder: FormBuilder, editText: FormCustomEditTextElement) {
        editText.i0(Gravity.START)
        editText.f0(false)
        editText.e0(false)
        editText.Z(false)
        editText.w0(1000)
        editText.s0(1)
        editText.x0(40)
        editText.n0(getString(R.string.member_property_contact_profile) + "(" + getString(R.string.form_translate_chi) + ")")
        editText.q0(6)
        editText.T().add { value, element ->
            editText.X0((value?.length ?: 0) > 0 && editText.p())
            validateElement(element)
            (builder.getFormElement(FormTag.ContactProfileChiCounter.ordinal) as v0_2)
                .E0("${value?.length ?: 0}/$chiMaxCount")
            // The Chinese text is always passed first and the English text second, matching the
            // call made from the English field's observer.
            updateTranslateButton(
                value,
                (builder.getFormElement(FormTag.ContactProfileEng.ordinal) as FormCustomEditTextElement).R(),
                builder.getFormElement(FormTag.TranslateContactProfile.ordinal) as com.thejuki.kformmaster.model.c_2
            )
        }
    }

    private fun setupContactNameEngCounter(text: v0_2) {
        text.i0(Gravity.END)
        text.e0(true)
        text.z0(getString(R.string.form_translate_eng))
        val gray: Int? = Color.GRAY
        text.B0(gray)
        text.A0(gray)
        // The counter starts at zero length and is updated by the English name field's observer on
        // each change.
        text.E0("0/" + getNameEngMaxLength())
        text.j0(false)
        text.y0(false)
        text.v0(EdgeInsets(16, 3, 16, 0))
        text.T().add { _, _ -> }
    }

    private fun setupContactProfileChiCounter(text: v0_2) {
        text.i0(Gravity.END)
        text.e0(true)
        text.z0(getString(R.string.form_translate_chi))
        val gray: Int? = Color.GRAY
        text.B0(gray)
        text.A0(gray)
        text.E0("0/$chiMaxCount")
        text.j0(false)
        text.y0(false)
        text.v0(EdgeInsets(16, 3, 16, 0))
        text.T().add { _, _ -> }
    }

    private fun setupCompanyPhoneHeader(header: FormHeaderElement) {
        header.z0(getString(R.string.property_company_phone))
        header.e0(false)
        header.Z(false)
        header.K0(true)
    }

    private fun setupContactProfileEng(builder: FormBuilder, editText: FormCustomEditTextElement) {
        editText.i0(Gravity.START)
        editText.f0(false)
        editText.e0(false)
        editText.Z(false)
        editText.w0(1500)
        editText.x0(80)
        editText.n0(getString(R.string.member_property_contact_profile) + "(" + getString(R.string.form_translate_eng) + ")")
        editText.q0(6)
        editText.T().add { value, element ->
            editText.X0((value?.length ?: 0) > 0 && editText.p())
            validateElement(element)
            (builder.getFormElement(FormTag.ContactProfileEngCounter.ordinal) as v0_2)
                .E0("${value?.length ?: 0}/$engMaxCount")
            validateElement(element)
            // The argument order matches the Chinese field's call: the Chinese text first, then
            // this field's new English value.
            updateTranslateButton(
                (builder.getFormElement(FormTag.ContactProfileChi.ordinal) as FormCustomEditTextElement).R(),
                value,
                builder.getFormElement(FormTag.TranslateContactProfile.ordinal) as com.thejuki.kformmaster.model.c_2
            )
        }
    }

    private fun showPictureDetail(imageUrl: String?, imageTitle: String?) {
        if (imageUrl != null) {
            Log.i(logTag, "picDetail: PIC")
            val images = ArrayList<String>()
            val titles = ArrayList<String?>()
            val types = ArrayList<String>()
            val extras = ArrayList<String>()
            images.add(imageUrl)
            titles.add(imageTitle)
            types.add("PIC")
            // The slider opens on index 0, the only image in the lists, with that one image's
            // title and type "PIC". A null URL opens nothing.
            showFragment(
                R.id.property_contact_form_fragment_container,
                ImageSliderFragment.newInstance(
                    ArrayList(images), ArrayList(titles), 0, false, types, extras, "", true, this, null, null
                ),
                parentFragmentManager,
                "ImgeSliderVC"
            )
        }
    }

    private fun onActionViewClick(view: View) {
        handleActionButton()
    }

    private fun setupContactProfileEngCounter(text: v0_2) {
        text.i0(Gravity.END)
        text.e0(true)
        text.z0(getString(R.string.form_translate_eng))
        val gray: Int? = Color.GRAY
        text.B0(gray)
        text.A0(gray)
        text.E0("0/$engMaxCount")
        text.j0(false)
        text.y0(false)
        text.v0(EdgeInsets(16, 3, 16, 0))
        text.T().add { value, element -> onContactProfileEngCounterChanged(value, element) }
    }

    /**
     * The loading layer is shown before submit is called, so it is already visible while the
     * request is in progress.
     */
    private fun buildSubmitAction(): () -> Unit = {
        loadingLayout?.setVisibleOrGone(true)
        dataModel.submit(action, formData)
    }
}
