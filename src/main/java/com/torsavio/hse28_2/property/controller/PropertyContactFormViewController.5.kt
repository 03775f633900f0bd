package com.torsavio.hse28_2.property.controller

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormPhoneElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import app.contact.Item2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import app.swipe.ActionRunner

class PropertyContactFormViewController :
    ErrorHandlingFragment(),
    PropertyContactFormDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PDFUploadDataModelDelegate,
    Member_DataModelDelegate {

    var action: PropertyContactFormDataModel.ACTION? = null

    private val logTag: String = javaClass.simpleName
    private var avatarSelected = false
    private var contactId: String? = null
    private var contactItems: List<ListItem> = listOf()
    private var contact: Item2? = null
    private var editListType: String? = null
    private var spinner: Spinner? = null
    private var containerLayout: LinearLayout? = null
    private var hintView: TextView? = null
    val dataModel: PropertyContactFormDataModel by lazy { PropertyContactFormDataModel(requireContext()) }
    private lateinit var formBuilder: FormBuilder
    private val formData = mutableListOf<Pair<String, String>>()
    private lateinit var recyclerView: RecyclerView

    companion object {
        fun newInstance(
            editListType: String?
        ): PropertyContactFormViewController {
            // editListType travels in the arguments Bundle, so it survives the fragment being
            // recreated.
            return PropertyContactFormViewController().apply {
                arguments = Bundle().apply {
                    putString("editListType", editListType)
                }
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Members">
    private fun validateForm(): Boolean {
        val scrollToRequireElement = mutableListOf<Int>()
        var output = true
        // formData is rebuilt from scratch on every call, so pairs from an earlier failed attempt
        // never carry over into the next submission.
        formData.clear()
        for (element in formBuilder.elements) {
            // Elements for which U() holds are collected here before the q() check, so the first
            // index gathered is where the list scrolls when validation fails.
            if (element.H() > -1 && element.U()) {
                getElementValue(element)?.let { scrollToRequireElement.add(it.first) }
            }
            // An element with a non-null q() fails the whole form and adds nothing to formData,
            // but the loop keeps going so later elements still get checked.
            if (element.q() != null) {
                output = false
                continue
            }
            val formKey = getTagValue(element.H())
            // Elements whose tag has no form key are left out of the submission entirely.
            if (formKey.isEmpty()) continue
            Log.i(logTag, "To formData -> form_key:$formKey  value:${element.R()}")
            when (element.H()) {
                FormTag.ContactNameChi.ordinal,
                FormTag.ContactNameEng.ordinal,
                FormTag.ContactProfileChi.ordinal,
                FormTag.ContactProfileEng.ordinal,
                FormTag.ContactAgencyPersonalNumber.ordinal,
                FormTag.ContactWeChat.ordinal,
                FormTag.ContactEditAgree.ordinal,
                FormTag.ContactWhatsapp_1.ordinal,
                FormTag.ContactWhatsapp_2.ordinal,
                FormTag.ContactAvatar.ordinal,
                FormTag.ContactShowLangField.ordinal,
                FormTag.ContactLangEng.ordinal,
                FormTag.ContactLangTradChi.ordinal,
                FormTag.ContactLangSimpChi.ordinal,
                FormTag.ContactNotHkAgency.ordinal -> formData.add(Pair(formKey, element.S()))
                // For this tag, R() is cast to ListItem and its id is sent rather than the S()
                // text, so R() must hold a ListItem here or the cast throws.
                FormTag.ContactHidden.ordinal -> formData.add(Pair(formKey, (element.R() as ListItem).id.toString()))
                FormTag.ContactPhone_1.ordinal,
                FormTag.ContactPhone_2.ordinal -> {
                    val obj = element as FormPhoneElement
                    // An empty phone sends neither the number nor its "_codeid" pair. A missing
                    // codeId is sent as an empty string.
                    if (obj.S() != "") {
                        formData.add(Pair(formKey, obj.S()))
                        formData.add(Pair("${formKey}_codeid", obj.codeId ?: ""))
                    }
                }
            }
        }
        // The upload checks run only after every element has passed. Otherwise the code falls
        // through to the generic invalid-form alert below.
        if (output) {
            try {
                // All three casts happen before any check, so if an element is missing or of
                // another type, the catch below skips the rest of the upload checks.
                val namecardPicElement = formBuilder.getFormElement(FormTag.ContactNamecardPic.ordinal) as ImagePickerFormElement
                val eaaPicElement = formBuilder.getFormElement(FormTag.ContactEaaPic.ordinal) as ImagePickerFormElement
                val approvalLetterPicElement = formBuilder.getFormElement(FormTag.ContactApprovalLetterPic.ordinal) as ImagePickerFormElement

                // namecard
                if (isFormTagEnabled(FormTag.ContactNamecardPic.ordinal)) {
                    if (namecardPicElement.images.size != 0) {
                        buildUploadedImagesJson(FormTag.ContactNamecardPic)?.let { formData.add(Pair("namecardPicForm", it)) }
                    } else if(contact?.namecardPicForm?.required == 1){
                        recyclerView.v1(namecardPicElement.u())
                        showAlertDialog(
                            context,
                            context?.getString(R.string.member_property_contact_namecard_empty),
                            null,
                            null,
                            context?.getString(R.string.common_confirm)
                            )
                        output = false
                    }
                }else{
                    // If this tag is disabled, the method returns false at once and skips adding
                    // contact_id and mode at the end.
                    return false
                }

                // eaa
                if (isFormTagEnabled(FormTag.ContactEaaPic.ordinal)) {
                    // An image and a PDF are counted together, so either kind of file satisfies
                    // this requirement.
                    if (countSelectedFiles(FormTag.ContactEaaPic.ordinal, FormTag.ContactEaaPDF.ordinal) != 0) {
                        buildUploadedImagesJson(FormTag.ContactEaaPic, FormTag.ContactEaaPDF)?.let { formData.add(Pair("eaaPicForm", it)) }
                    }else{
                        if(contact?.eaaPicForm?.required == 1){
                            recyclerView.v1(eaaPicElement.u())
                            if (isAdded) {
                                val notHkAgency = (formBuilder.getFormElement(FormTag.ContactNotHkAgency.ordinal) as TextFormElement2).S()
                                // Non-Hong Kong agencies get the message without the "EAA" wording
                                val message = if (notHkAgency == "0") {
                                    context?.getString(R.string.member_property_contact_eaa_empty)
                                } else {
                                    context?.getString(R.string.member_property_contact_eaa_empty)?.replace(" EAA", "")
                                }
                                showAlertDialog(
                                    context,
                                    message,
                                    null,
                                    null,
                                    context?.getString(R.string.common_confirm)
                                )
                            }
                            output = false
                        }
                    }
                }else{
                    return false
                }

                // avatar
                val avatarPair = formData.firstOrNull { it.first == FormTag.ContactAvatar.value }
                // The avatar picture is checked only when the choice is "CUSTOM". Otherwise the
                // picker is ignored even if it holds images.
                if (avatarPair?.second == "CUSTOM") {
                    val avatarPicElement = formBuilder.getFormElement(FormTag.ContactAvatarPic.ordinal) as ImagePickerFormElement
                    if (!isFormTagEnabled(FormTag.ContactAvatarPic.ordinal)) {
                        return false
                    }
                    if (avatarPicElement.images.size != 0) {
                        buildUploadedImagesJson(FormTag.ContactAvatarPic)?.let { formData.add(Pair("avatarPicForm", it)) }
                    } else if (contact?.avatarPicForm?.required == 1) {
                        showAlertDialog(
                            context,
                            context?.getString(R.string.member_property_contact_avatar_empty),
                            null,
                            null,
                            context?.getString(R.string.common_confirm)
                        )
                        // The scroll target here is one before u(), unlike the other pickers,
                        // which scroll to u() itself.
                        recyclerView.v1(avatarPicElement.u() - 1)
                        output = false
                    }
                }

                // approval letter
                if (isFormTagEnabled(FormTag.ContactApprovalLetterPic.ordinal)) {
                    // The approval letter is checked only when the loaded contact shows it. A null
                    // contact counts as not shown.
                    if (contact?.showApprovalLetter == true) {
                        if (countSelectedFiles(FormTag.ContactApprovalLetterPic.ordinal, FormTag.ContactApprovalLetterPDF.ordinal) != 0) {
                            buildUploadedImagesJson(FormTag.ContactApprovalLetterPic, FormTag.ContactApprovalLetterPDF)?.let { formData.add(Pair("approvalLetterPicForm", it)) }
                        }else{
                            if(contact?.approvalLetterPicForm?.required == 1){
                                recyclerView.v1(approvalLetterPicElement.u())
                                showAlertDialog(
                                    context,
                                    context?.getString(R.string.member_property_contact_approval_letter_empty),
                                    null,
                                    null,
                                    context?.getString(R.string.common_confirm)
                                )
                                output = false
                            }
                        }
                    }
                }else{
                    return false
                }
            } catch (e: Exception) {
                Log.e(logTag, "Klaxon error - $e")
            }
            Log.i(logTag, "isValidForm - $output  formData:${buildQueryString(formData)}")
        } else {
            Log.i(logTag, "scrollToRequireElement - ${scrollToRequireElement.firstOrNull()}")
            // When nothing was collected, the list scrolls to position 0.
            recyclerView.v1(scrollToRequireElement.firstOrNull() ?: 0)
            showAlertDialog(
                context,
                context?.getString(R.string.form_invalid_msg),
                null,
                null,
                context?.getString(R.string.common_confirm)
            )
        }
        // contact_id and mode are added even when output is false. A null action adds neither.
        when (action) {
            PropertyContactFormDataModel.ACTION.new_ -> {
                // A new contact always sends contact_id "0", matching the id passed to loadContact
                // in onNewContactClicked.
                formData.add(Pair("contact_id", "0"))
                formData.add(Pair("mode", action?.name ?: ""))
            }
            null -> { }
            else -> {
                // A null contactId is sent as an empty string.
                formData.add(Pair("contact_id", contactId ?: ""))
                formData.add(Pair("mode", action?.name ?: ""))
            }
        }

        return output
    }

    private fun dismissIfTop(f: PropertyContactFormViewController?) {
        if (f?.isAdded == true) {
            val len = f.parentFragmentManager.u0()
            // The close action runs only when the stack count from u0() equals N(), so nothing is
            // closed if another fragment has been pushed on top.
            if (len == f.N())
                ActionRunner().run(f.createCloseAction())
        }
    }

    // Switches the form to a new, empty contact
    private fun onNewContactClicked(view: View) {
        containerLayout?.visibility = View.VISIBLE
        // This cast fails if the spinner has no adapter or its adapter is another type.
        val adapter = spinner?.adapter as ContactSpinnerAdapter
        // The entry with an empty id stands for "new contact". If no such item exists, getPosition
        // is passed null.
        val position = adapter.getPosition(contactItems.firstOrNull { it.id == "" })
        spinner?.setSelection(position)
        action = PropertyContactFormDataModel.ACTION.new_
        // The form is switched to new mode before the load, so the data model callbacks see action
        // new_.
        avatarSelected = true
        dataModel.loadContact("0", PropertyContactFormDataModel.ACTION.new_)
    }

    // </editor-fold>

}
