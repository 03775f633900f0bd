package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ChoiceFormElement
import com.torsavio.hse28_2.basic.model.CustomLabelFormElement
import com.torsavio.hse28_2.basic.model.FormOption
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyContactFormViewController.FormTag
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import app.contact.Item2
import app.contact.ValidateItems
import app.form.FormBuilder
import app.form2.PdfUploadViewBinder
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

class PropertyContactFormViewController  :
    ErrorHandlingFragment(), PropertyContactFormDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate, Member_DataModelDelegate{

    companion object {
        fun newInstance(editListType: String?): PropertyContactFormViewController {
            val fragment = PropertyContactFormViewController()
            fragment.arguments = Bundle().apply { putString("editListType", editListType)
            }
            return fragment
        }
    }

    private fun canAddMoreImages(imgTag: Int, pdfTag: Int): Boolean {
        // check number of PDFs
        val pdfElement = formBuilder.getFormElement(pdfTag) as FormUploadPDFElement
        val recyclerView = pdfElement.recyclerView
        val pdfAdapter =
            recyclerView?.adapter as? PdfUploadViewBinder.PDFAdapter
        val pdfFiles = pdfAdapter?.i0()
        val currentPdfCount = pdfFiles?.size ?: 0
        val imgElement = formBuilder.getFormElement(imgTag) as ImagePickerFormElement
        val newImageCount = imgElement.imageCountProvider?.invoke()?.size ?: 0

        // The PDFs already attached and the images already picked share one limit, columnCount;
        // true only while their sum is still below it, so with columnCount 5, 2 PDFs and 2 images
        // one more may be added, with 3 images none. A missing adapter or provider counts as zero.
        return currentPdfCount + newImageCount < imgElement.columnCount
    }

    var delegate: PropertyContactFormViewControllerDelegte? = null
    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView
    var containerLayout: LinearLayout? = null
    var spinner: Spinner? = null
    var addContactButton: RelativeLayout?= null
    var titleView: TextView? = null
    var hintView: TextView? = null
    var selectedIndex: Int? = null
    var contact: Item2? = null
    var contactInfo2: ValidateItems? = null
    var avatarSelected: Boolean = false
    var action: PropertyContactFormDataModel.ACTION? = null
    var formIndex: Int? = null
    val logTag = "125"
    lateinit var hiddenOptions: List<CategoryItem2>
    val selectedItems: List<CategoryItem2> = mutableListOf()
    lateinit var categoryItems: List<CategoryItem2>
    val fileChooserLazy = lazy { createPdfUploadModel() }
    val dataModel = lazy { createDataModel(this) }
    val chiMaxCount2 = 100
    val engMaxCount = 100
    var dialogSuppressed = false

    @SuppressLint("Range")
    lateinit var documentLauncher: ActivityResultLauncher<Intent>
    val maxCount = 2000

    fun buildHiddenOptions(): List<CategoryItem2> {
        return listOf(
            CategoryItem2(
                "0",
                resources.getString(R.string.furniture_form_contact_hidden_off)
            ),
            CategoryItem2(
                "1",
                resources.getString(R.string.furniture_form_contact_hidden_on)
            )
        )
    }

    private fun createCloseAction(): () -> Unit {
        return {
            confirmDiscardOrClose()
        }
    }

    private fun createDismissAction(): () -> Unit {
        return {
            syncPhotoSelection(this)
        }
    }

    private fun confirmDiscardOrClose() {
        // Ask before leaving only while the form container is shown
        if (action != null && containerLayout?.visibility != View.GONE) {
            when (action) {
                PropertyContactFormDataModel.ACTION.new_ ->
                    showAlertDialog(
                        requireContext(),
                        title = getString(R.string.furniture_form_donate_reminder),
                        message = getString(R.string.form_confirm_discard_msg),
                        positiveButtonText = getString(R.string.common_confirm),
                        negativeButtonText = getString(R.string.common_cancel),
                        positiveAction = createPopAction()
                    )
                PropertyContactFormDataModel.ACTION.edit ->
                    showAlertDialog(
                        requireContext(),
                        title = getString(R.string.furniture_form_donate_reminder),
                        message = getString(R.string.form_confirm_discard_changes_msg),
                        positiveButtonText = getString(R.string.common_confirm),
                        negativeButtonText = getString(R.string.common_cancel),
                        positiveAction = createPopAction()
                    )
                null -> {}
            }
            // Returning here leaves the pop to the dialog's positive action, so cancelling the
            // dialog keeps the screen open.
            return
        }

        // createPopAction may return null, in which case nothing happens.
        createPopAction()?.invoke()
    }

    private fun checkPicturesReady(): Boolean {

        val photoPickers =
            getLanguageTags().map { (formBuilder.getFormElement(it) as ImagePickerFormElement) }

        // A photo whose status is "PROGRESS" is still uploading; opening the picker or leaving
        // while one is pending is refused here and the user is told to wait.
        val hasPendingPhotos =photoPickers.any { element ->
            element.imageNames.any { (_, status) ->
                status == "PROGRESS"
            }
        }

        if (hasPendingPhotos){
            showAlertDialog(
                context,
                title = context?.getString(R.string.furniture_form_picture_not_ready),
                positiveButtonText = context?.getString(R.string.common_confirm)
            )
        }

        return !hasPendingPhotos
    }

    fun configureAvatarPhotoPicker(
        controller: PropertyContactFormViewController,
        photoPickerElement: ImagePickerFormElement
    ) {
        photoPickerElement.e0(false)
        photoPickerElement.Z(false)
        photoPickerElement.editable = true
        // Without a picture setting on the contact, one image is allowed and the picker is
        // optional.
        photoPickerElement.maxImageCount = controller.contact?.picSetting?.maxCount ?: 1
        photoPickerElement.spanCount = 3
        photoPickerElement.isRequired = controller.contact?.picSetting?.isRequired ?: false
        // The picker is made visible from the start only when the contact must upload an avatar
        // picture; otherwise visibility follows the avatar drop-down.
        photoPickerElement.G0(controller.contact?.mustUploadAvatarPic ?: false)
        photoPickerElement.T().add { s, element ->
            onPhotoPickerClick(controller, photoPickerElement, s, element)
        }
    }

    fun onPhotoPickerClick(
        controller: PropertyContactFormViewController,
        photoPickerElement: ImagePickerFormElement,
        s: String?,
        element: BaseFormElement<*>
    ) {
        val ctx = controller.requireActivity()
        // Stops here until photo permission is granted, so the picker never opens without it.
        if (!ensurePhotoPermission(ctx)) return

        if (!controller.checkPicturesReady()) return

        val photoPicker = PickerFragment().apply {
            delegate = controller
            maxSelection = photoPickerElement.columnCount
            multiSelect = photoPickerElement.singleChoice
            // The picker starts with the images already chosen; a null provider throws here.
            selectedItems = photoPickerElement.imageCountProvider?.invoke()!!
        }
        photoPickerElement.onAddImage?.invoke()

        // Remembers which element opened the picker so the returned selection can be matched back
        // to it.
        controller.formIndex = element.H()
        replaceFragment(
            R.id.property_contact_form_fragment_container,
            photoPicker,
            controller.childFragmentManager
        )
    }
}

fun configureTranslateButton(
    controller: PropertyContactFormViewController,
    translateButton: FormButtonElement
) {

    translateButton.E0(
        controller.getString(R.string.form_translate)
    )

    // The button view itself is not clickable
    translateButton.m()?.isClickable = false
    translateButton.F0(
        controller.requireContext().getColor(R.color.color_LightGray)
    )

    translateButton.T().add { s, element ->
        onTranslateClicked(controller)
    }
}
fun onTranslateClicked(controller: PropertyContactFormViewController) {
    println("TranslateTitle click")

    // Checks the Chinese and English profile fields together, each against its own length limit
    // (100 characters for both).
    controller.validateBilingualField(
        FormTag.ContactProfileChi.ordinal,
        FormTag.ContactProfileEng.ordinal,
        controller.chiMaxCount2,
        controller.engMaxCount
    )

}

fun PropertyContactFormViewController.createPdfUploadModel(): PDFUploadDataModel {
    return PDFUploadDataModel(requireContext())
}


private fun buildAvatarOptions(controller: PropertyContactFormViewController): List<FormOption> {
    return listOf(
        FormOption(
            "CUSTOM",
            controller.getString(R.string.form_contact_avatar_custom),
            iconRes = null
        ),
        FormOption(
            id = "MAN",
            label = controller.getString(R.string.form_contact_avatar_male),
            iconRes = R.drawable.agent_male
        ),
        FormOption(
            id = "WOMAN",
            label = controller.getString(R.string.form_contact_avatar_female),
            iconRes = R.drawable.agent_female
        ),
    )
}

private fun onAvatarSelected(
    controller: PropertyContactFormViewController,
    formBuilder: FormBuilder,
    s: String?,
    element: BaseFormElement<*>
) {
    Log.i(controller.logTag, "ContactAvatar - $s")

    // When an avatar picture is mandatory the picture picker stays visible whatever is selected,
    // so the drop-down does not change it.
    val isEdit = controller.contact?.mustUploadAvatarPic == true

    if (!isEdit) {
        val avatarUrl =
            (formBuilder.getFormElement(FormTag.ContactAvatarPic.ordinal) as ImagePickerFormElement)

        // Show the avatar picture picker only when CUSTOM is selected
        avatarUrl.G0(
            s.equals(controller.getPdfElements()[0].id)
        )
    }
}




private fun createPhoneNumberUtil(controller: PropertyContactFormViewController): PhoneNumberUtil {
    return PhoneNumberUtil.createInstance(controller.requireContext())
}


private fun configureAvatarLabel(
    controller: PropertyContactFormViewController,
    label: PickerFormElement
) {
    label.z0(controller.getString(R.string.member_property_contact_avatar))
    val defaultLabel = controller.getString(R.string.furniture_form_donate_reminder)
    val defaultValue = controller.getString(R.string.furniture_form_donate_reminder)

    label.primarySelection = Pair(
        defaultLabel,
        Pair(defaultValue, controller.contact?.avatarRequirement ?: "")
    )
    label.selectable = true
    label.titleVisible = true
    label.T().add { s, element ->
        onAvatarLabelClick(label, controller)
    }
}

private fun createDataModel(
    controller: PropertyContactFormViewController
): PropertyContactFormDataModel {
    return PropertyContactFormDataModel(controller.requireContext())
}

private fun onAvatarLabelClick(
    label: PickerFormElement,
    controller: PropertyContactFormViewController
) {
    // Nothing opens when there is no default selection.
    label.defaultSelection?.let {
        val fragment = WebViewFragment().apply {
            title = it.second.first
            content = it.second.second
        }
        replaceFragment(
            R.id.property_contact_form_fragment_container,
            fragment,
            controller.parentFragmentManager
        )
    }
}

fun PropertyContactFormViewController.finishAfterAdd() {
    // Skips the callback and the pop when the fragment is no longer attached, since
    // parentFragmentManager would throw then.
    if (isAdded) {
        delegate?.didAddContact()
        parentFragmentManager.g1()
    }
}

private fun buildPhoneWhatsappMap(): Map<Int, Int> {
    return mapOf(
        FormTag.ContactPhone_1.ordinal to FormTag.ContactWhatsapp_1.ordinal,
        FormTag.ContactPhone_2.ordinal to FormTag.ContactWhatsapp_2.ordinal
    )
}

fun PropertyContactFormViewController.createPhotoPickerModel(): PhotoPicker_DataModel {
    return PhotoPicker_DataModel(requireContext())
}

private fun configureAvatarDropDown(
    controller: PropertyContactFormViewController,
    formBuilder: FormBuilder,
    cusDropDown: ChoiceFormElement
) {
    cusDropDown.z0(
        controller.getString(R.string.property_list_user_avatar)
    )
    cusDropDown.f0(true)
    cusDropDown.e0(false)
    // The drop-down is hidden when an avatar picture is mandatory, as the picture picker is then
    // always shown instead.
    cusDropDown.G0(!(controller.contact?.mustUploadAvatarPic ?: false))
    cusDropDown.options = controller.getPdfElements()
    // The hint shows the first option when an avatar picture is mandatory and the second
    // otherwise; getPdfElements must return at least two entries.
    cusDropDown.hint = when (controller.contact?.mustUploadAvatarPic == true) {
        true -> controller.getPdfElements()[0].id
        else -> controller.getPdfElements()[1].id
    }

    cusDropDown.T().add { s, element ->
        onAvatarSelected(controller, formBuilder, s, element)
    }
}

private fun configureAvatarRemarkLabel(
    controller: PropertyContactFormViewController,
    customLabel: CustomLabelFormElement
) {
    customLabel.e0(false)
    customLabel.B0(controller.requireContext().getColor(R.color.color_golden))
    customLabel.z0(controller.contact?.remark)
    // Only shown when the contact has a remark
    customLabel.G0(controller.contact?.remark?.isNotEmpty() == true)
}

private fun PropertyContactFormViewController.getMinLength(): Int {
    // Uses the first "minLength" rule for the personal number, falling back to 3 when no rule or
    // contact info exists; a value that is not a whole number throws.
    return contactInfo2?.contactAgencyPersonalNumber
        ?.rules
        ?.firstOrNull { it.type == "minLength" }
        ?.value
        ?.toInt()
        ?: 3
}

private fun PropertyContactFormViewController.getMaxLength(): Int {
    // Same lookup for "maxLength", falling back to 50.
    return contactInfo2?.contactAgencyPersonalNumber
        ?.rules
        ?.firstOrNull { it.type == "maxLength" }
        ?.value
        ?.toInt()
        ?: 50
}


/**
 * The four picture fields of the form, in this order.
 */
private fun getPictureFieldTags(): List<Int> = listOf(
    FormTag.ContactEaaPic.ordinal,
    FormTag.ContactNamecardPic.ordinal,
    FormTag.ContactApprovalLetterPic.ordinal,
    FormTag.ContactAvatarPic.ordinal
)
