package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import contact.ContactItem
import app.contact.PicForm
import app.form2.PdfFile
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.ChoiceFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.FormSegmentedElement
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

// Contact form controller: binds a contact into the form fields, creates the picture-picker
// actions, and handles the contact-added and PDF-submit-failed callbacks. It uses these
// members declared in its other parts:
// fun showPictureAction(picUrl: String, controller: PropertyContactFormViewController, desc: String): Unit
// fun onDialogDismiss(di: DialogInterface, i1: Int)
// private fun buildForm()
// val isEditMode: Boolean
// fun populateContactForm(contact: ContactItem)
// val contactOptions: List<CategoryItem2>
// enum class FormTag
class PropertyContactFormViewController : ErrorHandlingFragment(), PropertyContactFormDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate, Member_DataModelDelegate {

    lateinit var formBuilder: FormBuilder
    var containerLayout: LinearLayout? = null
    var contactId: Int? = null
    var contact: ContactItem? = null
    var editListType2: String? = null
    var editButtonView: TextView? = null
    var isPhone1Whatsapp: Boolean = false
    var isPhone2Whatsapp: Boolean = false
    var avatarSelected: Boolean = false
    var alertDialog3: AlertDialog? = null

    /**
     * Requires formBuilder to be initialised and built with every FormTag element read here.
     * Otherwise getFormElement fails before the rest binds.
     */
    fun bindContact(contact: ContactItem) {
        //  status
        formBuilder.getFormElement<SpannableFormElement>(FormTag.ContactstatusDesc.ordinal).text = contact.statusDesc

        // 基本資料
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactNameChi.ordinal).value = contact.contactName
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactNameEng.ordinal).value = contact.contactNameEng
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactProfileChi.ordinal).value = contact.contactSignChi
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactProfileEng.ordinal).value = contact.contactSignEng
        //電話
        val phone1 = formBuilder.getFormElement<ListFormElement>(FormTag.ContactPhone_1.ordinal)
        phone1.selectedValue = contact.contactPhone1Codeid
        phone1.placeholder = contact.contactPhone1Codeid
        phone1.value = contact.contactPhone1
        val phone2 = formBuilder.getFormElement<ListFormElement>(FormTag.ContactPhone_2.ordinal)
        phone2.selectedValue = contact.contactPhone2Codeid
        phone2.placeholder = contact.contactPhone2Codeid
        phone2.value = contact.contactPhone2

        //WhatsApp
        isPhone1Whatsapp = contact.contactPhone1Whatsapp == "1"
        isPhone2Whatsapp = contact.contactPhone2Whatsapp == "1"
        //WhatsApp_text
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactWhatsapp_1.ordinal).value = contact.contactPhone1Whatsapp
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactWhatsapp_2.ordinal).value = contact.contactPhone2Whatsapp

        //溝通語言
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactLangEng.ordinal).value = contact.contactLangEng
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactLangSimpChi.ordinal).value = contact.contactLangSimpChi
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactLangTradChi.ordinal).value = contact.contactLangTradChi
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactShowLangField.ordinal).value = contact.contactShowLangField
        // WeChat
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactWeChat.ordinal).value = contact.contactWechatid
        // 顾客可见模式
        val radio = formBuilder.getFormElement<FormSegmentedElement>(FormTag.ContactHidden.ordinal)
        // Only the exact string "1" picks the second option. Anything else, including null, picks
        // the first. contactOptions must hold at least two entries.
        radio.value = if (contact.contactHidePhone == "1") contactOptions[1] else contactOptions[0]
        // avatar
        val avatarFieldA = formBuilder.getFormElement<ChoiceFormElement>(FormTag.ContactAvatar.ordinal)
        avatarFieldA.setHint(contact.contactAvatar)
        avatarFieldA.value = contact.contactAvatar
        // avatar pictures
        val avatarField = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactAvatarPic.ordinal)
        // The column count follows maxPic from the contact's picture form, so the grid width
        // changes per contact.
        avatarField.columnCount = contact.avatarPicForm.maxPic
        avatarField.isSingleChoice = false
        avatarField.setHintText(contact.avatarPicForm.picApplication)
        avatarField.setErrorText(contact.avatarPicForm.picSubApplication)
        // Only imageUrls is cleared before rebinding. imageNames and imageThumbnails are just
        // written to for each item.
        avatarField.imageUrls.clear()

        // rebind all avatar pic
        val initUrls = mutableMapOf<Uri, Int>()
        // All four maps are keyed by the parsed uploadTempUrl. Two items with the same URL
        // collapse into one entry, and the later item's index, name and id win.
        contact.avatarPicForm.picFormItems.forEachIndexed { index, item ->
            initUrls[Uri.parse(item.uploadTempUrl)] = index + 1
            // "EXIST" marks an already uploaded picture, as opposed to one picked on the device.
            avatarField.imageNames.put(Uri.parse(item.uploadTempUrl), "EXIST")
            avatarField.imageUrls.put(Uri.parse(item.uploadTempUrl), item.picFileName)
            avatarField.imageThumbnails.put(Uri.parse(item.uploadTempUrl), item.picId.toString())
        }
        avatarField.setImageCounts(initUrls)
        // approval letter
        val approvialPerson: PicForm? = contact.approvalLetterPicForm
        if (approvialPerson != null) {

            val pdfApprovialPerson = mutableListOf<PdfFile>()
            val initApprovialPersonUrls = mutableMapOf<Uri, Int>() // image
            val approvalLetterField = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactApprovalLetterPic.ordinal)
            approvalLetterField.columnCount = approvialPerson.maxPic
            approvalLetterField.isSingleChoice = approvialPerson.isAcceptPdf
            // G0 gets needApprovalLetter first. Line 144 can set it again once PDFs are counted.
            approvalLetterField.G0(contact.needApprovalLetter)
            approvalLetterField.imageUrls.clear()
            approvalLetterField.setLabelText(if(approvialPerson.isAcceptPdf){ requireContext().resources.getString(R.string.photoPicker_add, requireContext().resources.getString(R.string.common_picture_or_PDF))} else {requireContext().resources.getString(R.string.photoPicker_add, requireContext().resources.getString(R.string.common_picture))})
            approvialPerson.picFormItems.forEachIndexed { index, item ->
                if (!item.picIsPdf) {
                    // The number is the position in the full picFormItems list, PDFs included. For
                    // items [pdf, image, image], the images get 2 and 3, not 1 and 2.
                    initApprovialPersonUrls[Uri.parse(item.uploadTempUrl)] = index + 1

                    approvalLetterField.imageNames.put(Uri.parse(item.uploadTempUrl), "EXIST")
                    approvalLetterField.imageUrls.put(Uri.parse(item.uploadTempUrl), item.picFileName)
                    approvalLetterField.imageThumbnails.put(Uri.parse(item.uploadTempUrl), item.picId.toString())

                } else {
                    pdfApprovialPerson.add(PdfFile(
                            picId = item.picId.toString(),
                            picFileName = item.picFileName,
                            uploadTempUrl = item.uploadTempUrl,
                            required = true))
                }
            }
            approvalLetterField.setImageCounts(initApprovialPersonUrls)
            // PDFs go to the PDF element only when the form accepts PDFs. Otherwise they are
            // collected but not displayed.
            if (approvialPerson.isAcceptPdf && pdfApprovialPerson.isNotEmpty() ) {
                formBuilder.getFormElement<FormUploadPDFElement>(FormTag.ContactApprovalLetterPDF.ordinal).setPdfs(pdfApprovialPerson.toList())
            }
            if (pdfApprovialPerson.isNotEmpty()) {
                // Images and PDFs count together against maxPic. With maxPic 3, one image and one
                // PDF give 2 < 3, so G0 gets true; two images and one PDF give 3, so it gets
                // false. This runs whenever PDFs exist, even if isAcceptPdf is false.
                approvalLetterField.G0((initApprovialPersonUrls.size + pdfApprovialPerson.size) < approvialPerson.maxPic)
            }

        }
        // name card
        val personVerificationPicField = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactNamecardPic.ordinal)
        personVerificationPicField.columnCount = contact.namecardPicForm.maxPic
        personVerificationPicField.isSingleChoice = false
        personVerificationPicField.imageUrls.clear()

        val initPersonVerificationUrls = mutableMapOf<Uri, Int>()
        contact.namecardPicForm.picFormItems.forEachIndexed { index, item ->
            initPersonVerificationUrls[Uri.parse(item.uploadTempUrl)] = index + 1
            personVerificationPicField.imageNames.put(Uri.parse(item.uploadTempUrl), "EXIST")
            personVerificationPicField.imageUrls.put(Uri.parse(item.uploadTempUrl), item.picFileName)

            personVerificationPicField.imageThumbnails.put(Uri.parse(item.uploadTempUrl), item.picId.toString())
        }
        personVerificationPicField.setImageCounts(initPersonVerificationUrls)
        // agency personal number
        if (contact.contactNotHkAgency == "1") {
            formBuilder.getFormElement<TextFormElement2>(FormTag.ContactNotHkAgency.ordinal).value = "1"
            val numberField = formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactAgencyPersonalNumber.ordinal)
            numberField.G0(false)
        } else {
            formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactAgencyPersonalNumber.ordinal).value = contact.contactAgencyPersonalNumber
        }
        // EAA
        val eaaPerson = contact.eaaPicForm
        val pdfEaaPerson = mutableListOf<PdfFile>()
        val initEaaPersonUrls = mutableMapOf<Uri, Int>() // image
        val eaaPersonField = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactEaaPic.ordinal)
        eaaPersonField.columnCount = eaaPerson.maxPic
        eaaPersonField.isSingleChoice = eaaPerson.isAcceptPdf
        eaaPersonField.setLabelText(if(eaaPerson.isAcceptPdf){ requireContext().resources.getString(R.string.photoPicker_add, requireContext().resources.getString(R.string.common_picture_or_PDF))} else {requireContext().resources.getString(R.string.photoPicker_add, requireContext().resources.getString(R.string.common_picture))})

        eaaPerson.picFormItems.forEachIndexed { index, item ->
            if (!item.picIsPdf) {
                initEaaPersonUrls[Uri.parse(item.uploadTempUrl)] = index + 1

                eaaPersonField.imageNames.put(Uri.parse(item.uploadTempUrl), "EXIST")
                eaaPersonField.imageUrls.put(Uri.parse(item.uploadTempUrl), item.picFileName)

                eaaPersonField.imageThumbnails.put(Uri.parse(item.uploadTempUrl), item.picId.toString())
            } else {
                pdfEaaPerson.add(PdfFile(
                        picId = item.picId.toString(),
                        picFileName = item.picFileName,
                        uploadTempUrl = item.uploadTempUrl,
                        required = true
                ))
            }
        }
        eaaPersonField.setImageCounts(initEaaPersonUrls)
        if (eaaPerson.isAcceptPdf && pdfEaaPerson.isNotEmpty()) {
            formBuilder.getFormElement<FormUploadPDFElement>(FormTag.ContactEaaPDF.ordinal).setPdfs(pdfEaaPerson.toList())
        }
        // 注意列表
        formBuilder.getFormElement<TextViewFormField>(FormTag.ContactEditAgreeHeader.ordinal).G0(isEditMode)
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactEditAgree.ordinal).G0(isEditMode)
    }


    /**
     * The lambda is returned rather than run, so showPictureAction fires only when the caller
     * invokes it. It captures picUrl and desc as passed.
     */
    fun createPictureAction(picUrl: String, desc: String): () -> Unit = { this.showPictureAction(picUrl, this, desc) }

    override fun didAddContact(contact: ContactItem?) {
        // The callback can arrive after the fragment is detached. getString and requireContext
        // would throw then, so it returns early.
        if (!isAdded) return
        avatarSelected = true
        editButtonView?.text = getString(R.string.common_submit)
        editButtonView?.visibility = View.VISIBLE
        containerLayout?.visibility = View.VISIBLE
        editListType2 = getString(R.string.common_submit)
        this.contact = contact
        // Both WhatsApp flags are reset because the incoming contact is rebound from scratch.
        isPhone1Whatsapp = false
        isPhone2Whatsapp = false
        // The dialog is only created and stored here. Because it is not cancelable, it closes only
        // through the positive button, which routes to onDialogDismiss.
        alertDialog3 = AlertDialog.Builder(requireContext())
                .setMessage(contact?.landlordWhatsappFraudReminder ?: resources.getString(R.string.common_scammed))
                .setPositiveButton(resources.getString(R.string.common_read_understood)) { di, i -> onDialogDismiss(di, i) }
                .setCancelable(false)
                .create()
        // populateContactForm runs after buildForm, so it works on the freshly built elements.
        buildForm()
        // A null contact leaves the rebuilt form unpopulated while the submit button and container
        // are still shown.
        if (contact != null)
            populateContactForm(contact)
    }

    override fun didFailSubmitPDFWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Same detach guard as didAddContact, since showError needs an attached fragment.
        if (!isAdded) return
        // 隱藏 Loading
        loadingLayout?.setVisibleOrGone(false)
        showError(errorMsg, errorCode)
    }
}
