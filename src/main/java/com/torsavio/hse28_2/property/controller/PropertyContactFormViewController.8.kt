package com.torsavio.hse28_2.property.controller

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.buildGenericElement
import com.torsavio.hse28_2.basic.model.buildPickerLabelElement
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customPhone
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.newPhotoPicker
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.uploadPDF
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.thejuki.kformmaster.model.BaseFormElement
import app.contact.Item2
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CustomEditTextRenderer
import form2.ExtraFormElement
import app.form2.FormActiveLabelBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form
import com.thejuki.kformmaster.helper.header
import com.thejuki.kformmaster.helper.segmented
import com.thejuki.kformmaster.helper.text
import hk.com.squarefoot.app.R

class PropertyContactFormViewController : ErrorHandlingFragment(), PropertyContactFormDataModelDelegate,
    Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate,
    Member_DataModelDelegate {
    private lateinit var editListType: Property_Key.EDITLISTTYPE
    private lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView
    private var containerLayout: LinearLayout? = null
    private var spinner: Spinner? = null
    private var addContactButton: RelativeLayout? = null
    /**
     * This list is never added to here, so it stays empty unless another part of the class
     * replaces it.
     */
    private val selectedItems: List<CategoryItem2> = ArrayList()
    private lateinit var categoryItems: List<CategoryItem2>
    private var titleView: TextView? = null
    private var selectedIndex: Int? = null
    private var contact: Item2? = null
    private var avatarSelected = false
    private var action: PropertyContactFormDataModel.ACTION? = null
    private var formIndex: Int? = null
    private var editingId: Int? = null
    private var alertDialog: AlertDialog? = null
    private var hasContact = false
    private var dialogSuppressed = false
    /**
     * Starts at 0 until a limit is assigned.
     */
    private var maxCount = 0

    private fun buildForm() {
        // The DSL block builds every element first; the renderers added below must be registered
        // on the same formBuilder before the form is shown.
        formBuilder = form(recyclerView, FormValueChangedListener(), true) {
            configureForm(this@PropertyContactFormViewController, this)
        }

        val context = requireContext()
        val parentFm = parentFragmentManager
        formBuilder.add(FormActiveLabelBinder(context, formBuilder, parentFm, null).rendererAdapter)
        formBuilder.add(BasicFormSection(formBuilder, null).build())
        formBuilder.add(CustomEditTextRenderer(context, formBuilder, null).renderer)
        formBuilder.add(PhoneFormElement(context, formBuilder, null).rendererAdapter)
        formBuilder.add(
            PhotoPickerFormBuilder(
                context, formBuilder, R.layout.form_element_photo_picker_two
            ).build()
        )
        formBuilder.add(FormNumberedHeaderBinder(context, formBuilder, null).renderer)
        formBuilder.add(BrandFormElements(context, formBuilder, null).build())
        formBuilder.add(FormLabelBinder(context, formBuilder, null).renderer)
        formBuilder.add(SpinnerFormElement(context, formBuilder, null).renderer)
        // Every custom element type used in configureForm needs its renderer registered here, or
        // it cannot be drawn.
        formBuilder.add(ExtraFormElement(requireContext(), formBuilder, null).build())
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // A null context gives a null package name in the URI, so this should only run while
            // the fragment is attached.
            data = Uri.fromParts("package", context?.packageName, null)
        }
        startActivity(intent)
    }


    companion object {
        /**
         * The list type travels as a string argument under the key "editListType"; a null is
         * stored as-is.
         */
        fun newInstance(editListType: String?): PropertyContactFormViewController {
            val lvc = PropertyContactFormViewController()
            lvc.arguments = Bundle().apply {
                putString("editListType", editListType)
            }
            return lvc
        }

        // Adds every element of the contact form in display order.
        private fun configureForm(controller: PropertyContactFormViewController, form: FormBuilder) {
            // Tags use FormTag ordinals, so reordering or inserting FormTag entries changes every
            // tag and any lookup stored by tag. Elements without a tag cannot be looked up later.
            form.requiredHeader(FormTag.ContactstatusDescHeader.ordinal) { configureStatusHeader(controller, this) }
            form.customLabel(FormTag.ContactstatusDesc.ordinal) { configureStatusLabel(controller, this) }
            form.requiredHeader { configureLangSectionHeader(controller, this) }
            form.customLabel { configureCustomLabel2(controller, this) }
            form.requiredHeader { configureContactHeader(controller, this) }
            form.customEditText(FormTag.ContactNameChi.ordinal) { configureNameChiField(controller, form, this) }
            form.text(FormTag.ContactNameChiCounter.ordinal) { configureNameChiCounter(controller, this) }
            form.customEditText(FormTag.ContactNameEng.ordinal) { configureNameEngField(controller, form, this) }
            form.text(FormTag.ContactNameEngCounter.ordinal) { configureNameEngCounter(controller, this) }
            form.requiredHeader { configurePhoneHeader(controller, this) }
            form.customPhone(FormTag.ContactPhone_1.ordinal) { configurePhoneField(controller, this) }
            form.customSwitch(FormTag.ContactWhatsapp_1.ordinal) { setupWhatsappSwitch(controller, this) }
            form.customPhone(FormTag.ContactPhone_2.ordinal) { setupSecondPhoneField(controller, this) }
            form.customSwitch(FormTag.ContactWhatsapp_2.ordinal) { configureWhatsappSwitch(controller, this) }
            form.customEditText(FormTag.ContactWeChat.ordinal) { configureWeChatField(controller, this) }
            form.customLabel { configureCustomLabel(controller, this) }
            form.segmented(FormTag.ContactHidden.ordinal) {
                configureHiddenSegment(controller, this)
            }
            form.requiredHeader { configureLangHeader(controller, this) }
            form.customSwitch(FormTag.ContactShowLangField.ordinal) { configureLangField(controller, form, this) }
            form.customSwitch(FormTag.ContactLangTradChi.ordinal) { configureCantoneseSwitch(controller, this) }
            form.customSwitch(FormTag.ContactLangEng.ordinal) { configureEngSwitch(controller, this) }
            form.customSwitch(FormTag.ContactLangSimpChi.ordinal) { configureLangSimpChiSwitch(controller, this) }
            form.requiredHeader { configureProfileHeader(controller, this) }
            form.customEditText(FormTag.ContactProfileChi.ordinal) { configureProfileChi(controller, form, this) }
            form.text(FormTag.ContactProfileChiCounter.ordinal) { configureProfileChiCounter(controller, this) }
            form.customEditText(FormTag.ContactProfileEng.ordinal) { configureProfileEng(controller, form, this) }
            form.text(FormTag.ContactProfileEngCounter.ordinal) { configureProfileEngCounter(controller, this) }
            form.button(FormTag.TranslateContactProfile.ordinal) { configureTranslateButton(controller, this) }
            form.buildPickerLabelElement(FormTag.ContactAvatarPicHeader.ordinal) { configureAvatarLabel(controller, this) }
            form.buildGenericElement(FormTag.ContactAvatar.ordinal) { configureAvatarDropDown(controller, form, this) }
            form.newPhotoPicker(FormTag.ContactAvatarPic.ordinal) { configurePhotoPicker(controller, this) }
            form.buildPickerLabelElement { configureApprovalLabel(controller, this) }
            form.newPhotoPicker(FormTag.ContactApprovalLetterPic.ordinal) { configurePhotoPicker2(controller, this) }
            form.uploadPDF(FormTag.ContactApprovalLetterPDF.ordinal) { configureUploadPdfField(controller, form, this) }
            form.requiredHeader { configureNamecardHeader(controller, this) }
            form.newPhotoPicker(FormTag.ContactNamecardPic.ordinal) { configureNamecardPicker(controller, this) }
            form.requiredHeader { configureEaaHeader(controller, this) }
            form.customSwitch(FormTag.ContactNotHkAgency.ordinal) { configureNotHkAgencySwitch(controller, this) }
            form.customEditText(FormTag.ContactAgencyPersonalNumber.ordinal) { setupLicenseField(controller, this) }
            form.newPhotoPicker(FormTag.ContactEaaPic.ordinal) { setupPhotoPicker(controller, this) }
            form.uploadPDF(FormTag.ContactEaaPDF.ordinal) { configureEaaPdf(controller, this) }
            form.requiredHeader(FormTag.ContactEditAgreeHeader.ordinal) { configureEditAgreeHeader(controller, this) }
            form.customSwitch(FormTag.ContactEditAgree.ordinal) { configureEditAgreeSwitch(controller, this) }
            form.requiredHeader { configureDividerHeader(this) }
            form.button { configureButton(controller, this) }
            form.header { configureHeader(controller, this) }
        }

        private fun configurePhoneField(
            controller: PropertyContactFormViewController,
            it: ListFormElement
        ) {
            var phone = it
            phone.setGravity(Gravity.END)
            phone.setEditable(false)
            phone.setRequired(true)
            phone.setVisible(false)
            phone.setInputType(InputType.TYPE_CLASS_TEXT)
            phone.setSingleLine(true)
            phone.setLabel(controller.getString(R.string.contactInfo_phone) + "-1")
            // The list is shared with the controller rather than copied here, so the phone element
            // sees selectedItems as the controller holds it.
            phone.setItems(controller.selectedItems)
            // Accepted length is 3 to 6 characters; the field is required but starts hidden and
            // read-only.
            phone.setMaxLength(6)
            phone.setMinLength(3)
            phone.valueObservers.add { valueHolder, element ->
                onPhoneChanged(phone, controller, valueHolder, element)
            }
        }

        private fun configureNotHkAgencySwitch(
            controller: PropertyContactFormViewController,
            x: TextFormElement2
        ) {
            // With no contact loaded the title is null and the switch starts unchecked.
            x.setTitle(controller.contact?.selectNotHkAgencyDesc)
            // The switch value is the string "1" when checked and "0" otherwise, defaulting to
            // "0".
            x.setCheckedValue("1")
            x.setUncheckedValue("0")
            x.setDefaultValue("0")
            x.setEditable(false)
            x.setChecked(controller.contact?.getCanSelectNotHkAgency() ?: false)
            x.setMaxLength(5)
            x.valueObservers.add { value, element ->
                onSwitchChanged(controller, value, element)
            }
        }

        private fun onPhoneChanged(
            phone: ListFormElement,
            controller: PropertyContactFormViewController,
            valueHolder: String?,
            element: BaseFormElement<*>
        ) {
            // The frame shows only for a non-empty value on an element whose frame is enabled; a
            // null value counts as length 0 and hides it.
            phone.setFrameVisible((valueHolder?.length ?: 0) > 0 && phone.isFrameEnabled())
            // Every change is forwarded to the controller, including an empty value.
            controller.getElementValue(element)
        }

        private fun onSwitchChanged(
            controller: PropertyContactFormViewController,
            value: String?,
            element: BaseFormElement<*>
        ) {
            // The switch value itself is not read here; the controller reads it from the element.
            controller.getElementValue(element)
        }

        private fun configureNamecardPicker(
            controller: PropertyContactFormViewController,
            newPhotoPicker: ImagePickerFormElement
        ) {
            newPhotoPicker.setLabelVisible(false)
            newPhotoPicker.setDividerVisible(false)
            newPhotoPicker.setEnabled(true)
            // Falls back to one column when there is no contact or namecard form.
            newPhotoPicker.setColumnCount(controller.contact?.getNamecardPicForm()?.getMaxPic() ?: 1)
            newPhotoPicker.setMaxImages(3)
            newPhotoPicker.setSingleChoice(controller.contact?.getNamecardPicForm()?.getIsAcceptPdf() ?: false)
            newPhotoPicker.valueObservers.add { valueHolder, element ->
                showPhotoPicker(controller, newPhotoPicker, valueHolder, element)
            }
        }

        fun showPhotoPicker(controller: PropertyContactFormViewController, photoPicker: ImagePickerFormElement, value: String?, element: BaseFormElement<*>) {
            val activity = controller.requireActivity()

            // Stops without opening the picker when photo permission is not yet granted; the user
            // has to act again after granting.
            if (!activity.ensurePhotoPermission()) return
            // Stops early when checkPicturesReady() reports the pictures are not ready, so a
            // second picker is not stacked on the container.
            if (!controller.checkPicturesReady()) return

            val picker = PickerFragment()
            picker.delegate = controller
            // The selection cap is the element's columnCount, which configureNamecardPicker sets
            // from getMaxPic() (default 1), not from setMaxImages(3).
            picker.maxSelection = photoPicker.columnCount
            // multiSelect takes singleChoice as it stands, so the two flags are tied; for the
            // namecard picker singleChoice comes from getIsAcceptPdf().
            picker.multiSelect = photoPicker.singleChoice
            // The picker fails with a NullPointerException when imageCountProvider is unset or
            // returns null; the element must have it wired before its observer fires.
            picker.selectedItems = photoPicker.imageCountProvider?.invoke()!!
            photoPicker.onAddImage?.invoke()

            // Records which element opened the picker, so the picker result can be routed back to
            // that element by its tag.
            controller.formIndex = element.tag

            // The picker is placed in the child fragment manager's container, so it lives and dies
            // with this fragment.
            replaceFragment(
                R.id.property_contact_form_fragment_container,
                picker,
                controller.childFragmentManager
            )
        }

        private fun configureNamecardHeader(
            controller: PropertyContactFormViewController,
            requiredHeader: TextViewFormField
        ) {
            requiredHeader.setTitle(controller.getString(R.string.member_property_contact_namecard))
            requiredHeader.setRequiredMark(false)
            requiredHeader.setDividerVisible(false)
            // The header shows only when the namecard form needs at least one picture; a missing
            // contact or form counts as 0 and hides it.
            requiredHeader.setVisible((controller.contact?.getNamecardPicForm()?.getMinPic() ?: 0) > 0)
        }

        fun configureEaaHeader(
            controller: PropertyContactFormViewController,
            requiredHeader: TextViewFormField

        ) {
            requiredHeader.setTitle(controller.getString(R.string.member_property_contact_eaa))
            requiredHeader.setRequiredMark(false)
            requiredHeader.setDividerVisible(false)
            requiredHeader.setVisible(true)

        }

        private fun configureStatusHeader(controller: PropertyContactFormViewController, requiredHeader: TextViewFormField) {
            requiredHeader.setTitle(controller.getString(R.string.member_property_contact_status))
            requiredHeader.setRequiredMark(false)
            requiredHeader.setDividerVisible(false)
            // Only the edit action makes the status header editable; a null action leaves it
            // read-only.
            requiredHeader.setEditable(controller.action == PropertyContactFormDataModel.ACTION.edit)
        }

        private fun configureStatusLabel(controller: PropertyContactFormViewController, customLabel: SpannableFormElement) {

            customLabel.setClickable(false)

            // The status label is editable only when editing an existing contact, and is never
            // clickable.
            if (controller.action == PropertyContactFormDataModel.ACTION.edit )
                customLabel.setEditable(true)
            else
                customLabel.setEditable(false)

        }


    }
}
