package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.UrlPicViewFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import app.contact.Item2
import app.contact.ValidateItems
import app.form2.PdfFile
import form.PdfUploadList
import hk.com.squarefoot.app.R
import pdf.PdfViewFragment
import formbuilder.FormBuilder

class PropertyContactFormViewController : ErrorHandlingFragment()
, PropertyContactFormDataModelDelegate
, Picker_ViewControllerDelegate
, PhotoPicker_DataModelDelegate
, PDFUploadDataModelDelegate
, Member_DataModelDelegate {
lateinit var formBuilder: FormBuilder

    private var containerLayout: LinearLayout? = null
    private var spinner: Spinner? = null
    private var addContactButton: RelativeLayout? = null
    private var titleView: TextView? = null
    private var bottomLayout: RelativeLayout? = null
    private var selectedIndex: Int? = null
    private var contact: Item2? = null
    private var contactInfo2: ValidateItems? = null
    private var avatarSelected: Boolean = false
    private var formIndex: Int? = null
    private var editingId: Int? = null
    val TAG: String = ""
    private val selectedItems: List<CategoryItem2> = listOf()
    private var selectedCategories: List<CategoryItem2> = listOf()

    private val CHI_MAX_COUNT = 6

    companion object {
        fun newInstance(editListType: String?): PropertyContactFormViewController {
            val fragment = PropertyContactFormViewController()
            val args = Bundle()
            // The argument is stored under "editListType" and may be null.
            args.putString("editListType", editListType)
            fragment.arguments = args
            return fragment
        }
    }

    private var pendingChoice: Boolean = false

    // PDFs already listed for pdfTag plus images already chosen for imgTag
    private fun countSelectedFiles(imgTag: Int, pdfTag: Int): Int {
        val recycler = (formBuilder.getElement(pdfTag) as FormUploadPDFElement).recyclerView
        val adapter = recycler?.adapter as? PdfUploadList.Adapter
        val pdfCount = adapter?.pdfFiles?.size ?: 0

        val ipe = (formBuilder.getElement(imgTag) as ImagePickerFormElement)
        val pickerCount = if (ipe.imageCountProvider == null) {
            ipe.imageCounts.size
        } else {
            ipe.imageCountProvider?.invoke()?.size ?: 0
        }

        return pdfCount + pickerCount
    }

    private lateinit var fileChooserLazy: Lazy<Any>

    private fun addPdfItem(list: MutableList<PdfFile>, name: String, uri: String) {
        list += PdfFile(name = name, uri = uri)
    }


    // Both limits share CHI_MAX_COUNT, so each is 6.
    private val maxCount = CHI_MAX_COUNT
    private val maxPhotoCount = maxCount
    @SuppressLint("Range")
    private val documentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // A successful result can still carry no Uri; in that case nothing is added to the form.
        val uri = result.data?.data ?: return@registerForActivityResult

        // The file name comes from the provider's DISPLAY_NAME column. "unknown.pdf" is used when
        // the query returns no cursor, the column is absent (index -1), or the cursor has no rows.
        val displayName = requireContext()
            .contentResolver
            .query(uri, null, null, null, null)
            ?.use { cursor ->
                val col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (col >= 0 && cursor.moveToFirst()) cursor.getString(col) else null
            } ?: "unknown.pdf"

        val photoElement = formBuilder.getElement(R.string.formMainPhotoField) as PickerFormElement
        val value = photoElement.defaultSelection?.second?.second
        val item = PdfFile(name = displayName
            , uri = uri.toString()
        )

        // A new upload element goes right after the photo picker only if none exists yet and the
        // photo selection's value is not ".pdf". Otherwise the existing element's pdf is replaced,
        // so the form holds at most one such element under this tag.
        if (formBuilder.getElement(R.string.formMainFileField) == null

            && value != ".pdf"){
            val pdf = FormUploadPDFElement(
                R.string.formMainFileField,
                pdf = item,
                _recyclerview_adapter = PdfUploadList()
            )
            formBuilder addAfter photoElement + pdf
        }else{
            (formBuilder.getElement(R.string.formMainFileField) as FormUploadPDFElement).pdf = item
        }

        // The form is rebuilt before setSubImages so the data model sees the element that was just
        // added or updated.
        formBuilder.rebuildForm()
        pdfUploadDataModel?.setSubImages(formBuilder, item, R.string.formMainFileField)

    }

    private fun configureApprovalLetterPicker(picker: ImagePickerFormElement) {
        picker.clearable = false
        picker.displayDivider = false
        picker.allowMultiple = true
        // Without a photo limit on the contact, the picker allows a single image.
        picker.maxImageCount = contact?.photoLimit?.maxCount ?: 1
        picker.spanCount = 3
        picker.cropEnabled = false
        // Preview is shown only when the contact marks the approval letter as editable; a missing
        // contact counts as not editable.
        picker.showPreview = contact?.approvalLetterEditable ?: false
        picker.valueObservers.add { value, element -> onPhotoAction(picker, value, element) }
    }

    // formIndex and editingId are recorded before the limit check, so they change even when the
    // upload is refused.
    private fun onPhotoAction(ipe: ImagePickerFormElement, s: String?, fe: BaseFormElement<String>) {
        formIndex = app.filter.ui.H()
        editingId = FormTag.ContactApprovalLetterPDF.ordinal

        // The limit is checked first, so neither the chooser dialog nor the picker opens once the
        // combined count is full.
        if (!canAddMoreImages(app.filter.ui.H(), FormTag.ContactApprovalLetterPDF.ordinal)) {

            AppUtils.showAlertDialog(
                this,
                requireContext(),
                message = resources.getString(R.string.common_upload_max, ipe.columnCount.toString()),
                positiveTitle = resources.getString(R.string.common_confirm)
            )
            return
        }

        // Single-choice pickers first ask whether to upload a picture or a PDF. Multi-choice
        // pickers go straight to the photo picker.
        if (ipe.singleChoice) {
            // 1) ask user what they want to upload
            AlertDialog.Builder(requireContext())
                .f(resources.getString(R.string.common_choose_file_type))
                .m(resources.getString(R.string.common_picture)) { dialog, which ->
                    openPhotoChooser(ipe, dialog, which)
                }
                .h(resources.getString(R.string.common_PDF)) { dialog, which ->
                    openPdfDocumentPicker(dialog, which)
                }
                .b(true)
                .create()
                .show()
            return
        } else {
            val activity = requireActivity()
            // The picker opens only after photo permission is held and checkPicturesReady passes;
            // otherwise nothing happens here.
            if (AppUtils.ensurePhotoPermission(activity) && checkPicturesReady()) {
                val pickerFragment = PickerFragment()
                pickerFragment.setDelegate(this)
                pickerFragment.setMaxSelection(ipe.columnCount)
                pickerFragment.setMultiSelect(false)
                // Needs imageCountProvider to be set, because the non-null assertion throws when
                // it is null.
                pickerFragment.setSelectedItems(ipe.imageCountProvider?.invoke()!!)
                ipe.onAddImage?.invoke()
                AppUtils.replaceFragment(
                    R.id.property_contact_form_fragment_container,
                    pickerFragment,
                    this.childFragmentManager
                )
            }
        }
    }

    private fun configureApprovalLetterPdf(builder: FormBuilder, pdfElement: FormUploadPDFElement) {
        pdfElement.title = getString(R.string.common_upload_pdf)
        pdfElement.clearable = false
        pdfElement.addButtonText = getString(R.string.property_list_agency_add)
        pdfElement.allowAdd = true
        pdfElement.valueObservers.add { value, element -> onPdfAction(builder, pdfElement, value, element) }
    }

    private fun onPdfAction(builder: FormBuilder, eUploadPDFElement: FormUploadPDFElement, s: String?, fe: BaseFormElement<String>) {

        when (eUploadPDFElement.action) {
            FormUploadPDFElement.ACTION.ACTION_VIEW ->
            {
                // Missing uploadTempUrl or name is passed on as an empty string, so the viewer is
                // still created for any non-null pdf.
                var pdfViewFragment = eUploadPDFElement.pdf?.run {
                    val value = uploadTempUrl
                    PdfViewFragment.newInstance(value ?: "" , name ?: "" , name)
                }
                pdfViewFragment?.let {

                    AppUtils.showFragment(
                        R.id.property_contact_form_fragment_container,
                        it,
                        this.parentFragmentManager,
                        it.logTag
                    )
                }
            }
            FormUploadPDFElement.ACTION.ACTION_DELETE -> {
                Log.i ( this.TAG, "ContactApprovalLetterPDF Delete" )


                val ladi = (builder.getElement(FormTag.ContactApprovalLetterPic.ordinal) as ImagePickerFormElement)

                // After a PDF is deleted, the image picker's preview is re-enabled only if the
                // combined count is still under the limit.
                ladi.showPreview = canAddMoreImages(FormTag.ContactApprovalLetterPic.ordinal, FormTag.ContactApprovalLetterPDF.ordinal)

            }

        }



    }

    fun PropertyContactFormViewController.selectedPhoto(){
        // Builds the image map again, keeping only the selected Uris that also appear in imageUrls
        // with their index. For example, selected {a→0, b→1} with only a uploaded leaves {a→0}.
        val pairs = mutableMapOf<Uri, Int>()
        (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).apply {
            // keep only the chosen images that were uploaded
            imageCounts.forEach { selectedUri, idx ->
                imageUrls.forEach { uploadedUri, url ->
                    if (uploadedUri == selectedUri) {
                        pairs[selectedUri] = idx
                    }
                }
            }
            onAddImage?.invoke()
        }
        pairs.let {
            (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).apply {
                // Replaces imageCounts entirely, so unmatched selections are dropped rather than
                // merged.
                imageCounts = it
            }

        }
    }

    private fun configureApprovalLetterLabel(label: PickerFormElement) {
        label.title = getString(R.string.member_property_contact_approval_letter_pic)
        label.labelGravity = Gravity.START
        // The label is required only when the contact's minimum photo count is above zero; a
        // missing limit counts as 0.
        label.required = (contact?.photoLimit?.minCount ?: 0) > 0
        label.showPreview = contact?.approvalLetterEditable ?: false
        val reminder = getString(R.string.furniture_form_donate_reminder)
        val reminderTitle = getString(R.string.member_property_contact_approval_letter_pic) +
            " " + getString(R.string.furniture_form_donate_reminder)
        // The reminder and reference links fall back to an empty URL when the contact has none.
        label.reminderLink = Pair(reminder, Pair(reminderTitle, contact?.reminderUrl ?: ""))
        val reference = getString(R.string.member_property_contact_approval_letter_pic_ref)
        val referenceTitle = getString(R.string.member_property_contact_approval_letter_pic_ref)
        label.referenceLink = Pair(reference, Pair(referenceTitle, contact?.referenceUrl ?: ""))
        label.valueObservers.add { value, element -> openApprovalLetterHtml(label, value, element) }
    }

    fun PropertyContactFormViewController.openApprovalLetterHtml(object_label_1: PickerFormElement, position: String?, e: BaseFormElement<String>) {
        Log.i ( this.TAG, "property_list_islots label" )
        // The page opens only when the default and tertiary selections share the same key and the
        // tertiary URL is non-empty.
        if (object_label_1.defaultSelection?.first == object_label_1.tertiarySelection?.first
            && object_label_1.tertiarySelection?.second?.second?.isNotEmpty() == true
        ) {
            object_label_1.defaultSelection?.run {
                val fragment = UrlPicViewFragment.newInstance(this.second.second, this.second.first)
                AppUtils.showFragment(R.id.property_contact_form_fragment_container, fragment, this@PropertyContactFormViewController.parentFragmentManager, fragment.logTag)
            }
        }
    }
    // Reads the maxLength rule from contactName, e.g. a rule value "8" gives 8. It falls back to 6
    // when contactInfo2, the field or the rule is absent. A non-numeric value throws from toInt.
    private fun PropertyContactFormViewController.getPhotoMaxLength(): Int =
        contactInfo2?.run {
            contactName
                ?.rules
                ?.firstOrNull { it.type == ("maxLength") }
                ?.value
                ?.toInt()
                ?: 6
        } ?: 6
    // Reads minLength from contactNameEng, with 3 as the fallback.
    private fun PropertyContactFormViewController.getPhotoMinLength(): Int =
        contactInfo2?.run {
            contactNameEng
                ?.rules
                ?.firstOrNull { it.type == ("minLength") }
                ?.value
                ?.toInt()
                ?: 3
        } ?: 3
    // Reads maxLength from contactNameEng, with 50 as the fallback.
    private fun PropertyContactFormViewController.getPdfMaxLength(): Int =
        contactInfo2?.run {
            contactNameEng
                ?.rules
                ?.firstOrNull { it.type == ("maxLength")}
                ?.value
                ?.toInt()
                ?: 50
        } ?: 50
    // Reads minLength from contactName, with 2 as the fallback.
    private fun PropertyContactFormViewController.getPdfMinLength(): Int =
        contactInfo2?.run {
            contactName
                ?.rules
                ?.firstOrNull { it.type == ("minLength") }
                ?.value
                ?.toInt()
                ?: 2
        } ?: 2

    private fun openPhotoChooser(ipe: ImagePickerFormElement, dialog: DialogInterface, which: Int) {

        val activity = requireActivity()
        if (AppUtils.ensurePhotoPermission(activity) && checkPicturesReady()) {
            val pickerFragment = PickerFragment()
            pickerFragment.setDelegate(this)
            // Selection is capped at the picker's columnCount, and setMultiSelect(false) sets
            // single-item mode.
            pickerFragment.setMaxSelection(ipe.columnCount)
            pickerFragment.setMultiSelect(false)
            pickerFragment.setSelectedItems(ipe.imageCountProvider?.invoke()!!)
            ipe.onAddImage?.invoke()
            AppUtils.replaceFragment(
                R.id.property_contact_form_fragment_container,
                pickerFragment,
                this.childFragmentManager
            )
        }

    }

    private fun onDialogCancel(dialog: DialogInterface, which: Int) { }

    private fun onDialogDismiss(dialog: DialogInterface, which: Int) { }
    private fun openPdfDocumentPicker(dialog: DialogInterface, which: Int) {
         // ACTION_OPEN_DOCUMENT with the "application/pdf" type limits the system picker to PDFs.
         // The result is handled by documentLauncher.
         val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "application/pdf"
        }
        documentLauncher.launch(intent)
    }

}
