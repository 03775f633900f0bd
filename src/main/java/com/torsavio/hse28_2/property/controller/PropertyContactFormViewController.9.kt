package com.torsavio.hse28_2.property.controller

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import app.contact.Item2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

class PropertyContactFormViewController : ErrorHandlingFragment(), PropertyContactFormDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate, Member_DataModelDelegate {
    val dataModel by lazy { PropertyContactFormDataModel(this) }
    val memberDataModel by lazy { Member_DataModel(this) }
    lateinit var formBuilder: FormBuilder
    val logTag: String = PropertyContactFormViewController::class.java.simpleName
    var delegate: PropertyContactFormViewControllerDelegte? = null
    var containerLayout: LinearLayout? = null
    var contact: Item2? = null
    var avatarSelected: Boolean = false
    var action: PropertyContactFormDataModel.ACTION? = null
    var formIndex: Int? = null
    var editingId: Int? = null

    // Tag of the license field that receives the translated text
    var translationTargetTag: Int? = null

    // When set, the next switch-on of WhatsApp does not show the dialog
    var hasContact: Boolean = false

    /**
     * 5 * 5 + 100 gives 125.
     */
    val firstIntValue by lazy { 5 * 5 + 100 }
    /**
     * Picks one of 1..5 at random on first access; with firstIntValue of 125 the result is one of
     * 325, 525, 725, 925 or 1125, then stays fixed for this instance.
     */
    val secondIntValue by lazy { (1..5).shuffled().last() * 200 + firstIntValue }

    var alertDialog3: AlertDialog? = null

    val selectedItems: List<CategoryItem2> = listOf(CategoryItem2(name = "852", position = 1), CategoryItem2(name = "853", position = 2), CategoryItem2(name = "86", position = 3), CategoryItem2(name = "65", position = 4), CategoryItem2(name = "66", position = 5))

    /**
     * True only for an edit action on a contact whose needApproval is true; a null contact gives
     * false.
     */
    val isEditMode: Boolean
        get() = (contact?.needApproval == true && action == PropertyContactFormDataModel.ACTION.edit)

    /**
     * Maps a tag to the FormTag with that ordinal; a tag outside the enum returns an empty string
     * rather than throwing.
     */
    fun getFormTagValue(tag: Int): String {
        return FormTag.values().firstOrNull { it.ordinal == tag }?.value ?: ""
    }

    // Translates between the Chinese and English fields when exactly one of them is filled
    fun translateLicense(chiTag: Int, engTag: Int, chiMaxCount: Int, engMaxCount: Int) {
        val chineseText = formBuilder.getFormElement<FormCustomEditTextElement>(chiTag).value
        val englishText = formBuilder.getFormElement<FormCustomEditTextElement>(engTag).value
        // Returns unless exactly one of the two texts is filled: both empty, or both filled, ends
        // here without a translation request.
        if (!chineseText.isNullOrEmpty() || englishText.isNullOrEmpty()) {
            if (chineseText.isNullOrEmpty()) {
                return
            }
            if (!englishText.isNullOrEmpty()) {
                return
            }
        }
        var text: String? = chineseText
        var targetTag: Int? = null
        val fromChinese: Boolean
        // After the guard this branch means Chinese is filled and English empty, so the English
        // field becomes the target; the else-branch to null text cannot be reached from the
        // guard's survivors.
        if (!chineseText.isNullOrEmpty() || englishText.isNullOrEmpty()) {
            fromChinese = true
            if (!chineseText.isNullOrEmpty() && englishText.isNullOrEmpty()) {
                targetTag = engTag
            } else {
                text = null
            }
        } else {
            targetTag = chiTag
            fromChinese = false
            text = englishText
        }
        // Stored so the translate result can be written back to the empty field; it must be set
        // before the request starts.
        translationTargetTag = targetTag
        // The length limit is the target field's, so English text sent to Chinese uses
        // chiMaxCount.
        memberDataModel.translate(fromChinese, text ?: "", if (fromChinese) engMaxCount else chiMaxCount)
    }

    // Highlights the button only when exactly one of the two texts is filled
    fun updateTranslateButtonColor(chi: String?, eng: String?, buttonElement: FormButtonElement) {
        // The first clause fails only for empty Chinese with filled English, the second only for
        // filled Chinese with empty English; gray therefore means both empty or both filled, and
        // green means exactly one is filled, matching the translateLicense guard.
        buttonElement.backgroundColor = if ((!chi.isNullOrEmpty() || eng.isNullOrEmpty()) && (chi.isNullOrEmpty() || !eng.isNullOrEmpty()))
            ContextCompat.getColor(requireContext(), R.color.color_LightGray)
        else
            ContextCompat.getColor(requireContext(), R.color.color_green_2)
    }

    companion object {
        fun newInstance(editListType: String?): PropertyContactFormViewController = PropertyContactFormViewController().apply {
            arguments = Bundle().apply {
                putString("editListType", editListType)
            }
        }

        private fun setupWhatsappSwitch(con2: PropertyContactFormViewController, customSwitch: TextFormElement2) {
            customSwitch.apply {
                label = String.format(con2.getString(R.string.contactInfo_action_whatsapp), "")
                setText("1")
                placeholder = "0"
                value = "0"
                setEditable(false)
                lines = 1
                setEnabled(true)
                onValueChanged += { selectedValueX, element ->
                    onWhatsappChanged(con2, selectedValueX, element)
                }
            }
        }

        private fun setupLicenseField(con2: PropertyContactFormViewController, customEditText: FormCustomEditTextElement) {
            customEditText.apply {
                label = con2.getString(R.string.member_property_contact_license)
                textAlign = Gravity.END
                // Editable only when the contact allows non-HK agency; a null contact leaves it
                // read-only.
                setEditable(con2.contact?.canSelectNotHkAgency == true)
                setVisible(false)
                setSizeHint(con2.photoSize)
                lines = 1
                hint = con2.getString(R.string.form_please_enter)
                // inputType 6 is passed as a raw number, as in setupSecondPhoneField.
                inputType = 6
                onValueChanged += { value, element ->
                    onLicenseChanged(this, con2, value, element)
                }
            }
        }

        private fun setupSecondPhoneField(con2: PropertyContactFormViewController, customPhone: ListFormElement) {
            customPhone.apply {
                textAlign = Gravity.END
                setClearable(false)
                setEditable(true)
                setVisible(false)
                lines = 1
                hint = con2.getString(R.string.contactInfo_phone) + "-2"
                setItems(con2.selectedItems)
                inputType = 6
                // Limits entry to three characters, enough for the longest code in selectedItems.
                maxLength = 3
                onValueChanged += { value, element ->
                    onPhoneChanged2(this, con2, value, element)
                }
            }
        }

        private fun setupPhotoPicker(con2: PropertyContactFormViewController, newPhotoPicker: ImagePickerFormElement) {
            newPhotoPicker.apply {
                setEditable(false)
                setVisible(false)
                setAllowDelete(true)
                setColumnCount(1)
                setMaxImages(3)
                // When the contact's form accepts PDF, single choice is set, which
                // onPdfUploadChanged uses to offer a picture-or-PDF choice.
                setSingleChoice(con2.contact?.eaaPicForm?.acceptPdf ?: false)
                onValueChanged += { value, element ->
                    onPdfUploadChanged(con2, newPhotoPicker, value, element)
                }
            }
        }

        private fun onWhatsappChanged(container: PropertyContactFormViewController, value1: String?, element: BaseFormElement<*>) {
            Log.i(container.logTag, "ContactWhatsapp_1: $value1")
            // Only a switch to "1" counts, and only while the fragment is attached and the dialog
            // exists and is hidden; a null dialog makes the check false, so nothing is shown.
            if (value1 == "1" && container.isAdded && container.alertDialog3?.isShowing == false) {
                // hasContact suppresses the dialog for one switch-on only, since it is cleared
                // here.
                if (!container.hasContact) {
                    container.alertDialog3?.show()
                } else {
                    container.hasContact = false
                }
            }
        }

        private fun onLicenseChanged(customEditText: FormCustomEditTextElement, container: PropertyContactFormViewController, value1: String?, element: BaseFormElement<*>) {
            customEditText.apply {
                // The container shows only for a non-empty value on a required field; the value is
                // then read back into the form through getElementValue.
                setContainerVisible(value1?.isNotEmpty() == true && isRequired)
            }.also {
                container.getElementValue(element)
            }
        }

        private fun onPhoneChanged2(customPhone: ListFormElement, container: PropertyContactFormViewController, value1: String?, element: BaseFormElement<*>) {
            customPhone.apply {
                setFrameVisible(value1?.isNotEmpty() == true && isRequired)
            }.also {
                container.getElementValue(element)
            }
        }

        private fun onPdfUploadChanged(container: PropertyContactFormViewController, pdfPicker: ImagePickerFormElement, value1: String?, element: BaseFormElement<*>) {
            // formIndex and editingId are set before any picker opens so later callbacks know
            // which element and tag they belong to.
            container.formIndex = element.tag
            val pdfTag = FormTag.ContactEaaPDF
            container.editingId = pdfTag.ordinal
            // When no more images fit, the limit alert shows pdfPicker.maxImages, 3 as set in
            // setupPhotoPicker.
            if (container.canAddMoreImages(element.tag, pdfTag.ordinal)) {
                if (pdfPicker.singleChoice) {
                    AlertDialog.Builder(container.requireContext())
                        .setTitle(container.resources.getString(R.string.common_choose_file_type))
                        .setPositiveButton(container.resources.getString(R.string.common_picture)) { dialog, which ->
                            showPhotoPicker(container, pdfPicker, dialog, which)
                        }
                        .setNegativeButton(container.resources.getString(R.string.common_PDF)) { dialog, which ->
                            openPdfPicker(container, dialog, which)
                        }
                        .setCancelable(true)
                        .create()
                        .show()
                } else {
                    // The picker opens only when photo permission is held and earlier pictures are
                    // ready; otherwise the tap does nothing here.
                    if (container.requireActivity().ensurePhotoPermission() && container.checkPicturesReady()) {
                        val picker = PickerFragment()
                        picker.delegate = container
                        picker.maxSelection = pdfPicker.maxImages
                        picker.singleSelection = false
                        // Throws if selectedImagesProvider is null or returns null.
                        picker.selectedImages = pdfPicker.selectedImagesProvider?.invoke()!!
                        pdfPicker.onPickerOpen?.invoke()
                        // The picker is placed in the child fragment manager, so it is tied to
                        // this fragment's lifecycle.
                        replaceFragment(R.id.property_contact_form_fragment_container, picker, container.childFragmentManager)
                    }
                }
            } else {
                container.showAlertDialog(container.requireContext(), null, container.resources.getString(R.string.common_upload_max, pdfPicker.maxImages.toString()), null, container.resources.getString(R.string.common_confirm))
            }
        }
    }
}
