package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.login.LoginStatus
import app.member.MemberInfo
import app.contact.ContactInfo
import app.contact.Item2
import app.contact.ValidateItems
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ImagePickerElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.getStringWithFallback
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import formbuilder.FormBuilder

class PropertyContactFormViewController : ErrorHandlingFragment(), PropertyContactFormDataModelDelegate,
    Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    PDFUploadDataModelDelegate, Member_DataModelDelegate {

    val logTag: String

    lateinit var formBuilder: FormBuilder

    private var containerLayout: LinearLayout? = null
    private var spinner: Spinner? = null
    private var addContactButton: RelativeLayout? = null
    private var titleView: TextView? = null
    private var maxContactText: TextView? = null
    private var labelView: TextView? = null
    private var editButtonView: TextView? = null
    private var contactFormNote: TextView? = null

    private var contactInfo: ContactInfo? = null
    private var contactInfo2: ValidateItems? = null
    private var formAction: PropertyContactFormDataModel.ACTION? = null
    private var formIndex: Int? = null
    private var alertDialog: AlertDialog? = null

    // country code entries
    private val selectedItems: MutableList<CategoryItem2>
    // entries shown in the contact spinner
    private var spinnerItems: MutableList<CategoryItem2>

    private var hasContact = false

    var editListType2:String? = null
    var contactId:Int? = null
    var dialogSuppressed = false
    var contactId2: String? = null
    var contact: Item2? = null

    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {


        Log.e(
            logTag,
            "didFailSubmitWithError - ${errorMsg}"
        )
        // uploads still in progress are marked as failed
        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerElement).apply {
            // Rebuilds the map rather than editing it in place, so every entry still marked
            // "PROGRESS" turns into "FAIL" and finished uploads keep their URL. A failed submit
            // then never leaves an image looking as if it is still uploading.
            val newUploadedImageNames = mutableMapOf<Uri, String>()
            this.imageNames.forEach { (uri, url) ->
                if (url == "PROGRESS") {
                    newUploadedImageNames[uri] = "FAIL"
                } else {
                    newUploadedImageNames[uri] = (url)
                }
            }

            this.imageNames = newUploadedImageNames
            // Lets the picker element redraw its thumbnails from the rewritten names.
            onImageNamesChanged?.invoke()
        }

        if (isAdded) {
            showAlertDialog(
                requireContext(),
                getStringWithFallback(R.string.photoPicker_upload_error),
                errorMsg,
                R.drawable.cloud_cross,
                getStringWithFallback(R.string.common_confirm),
                getStringWithFallback(R.string.common_delete),
                getStringWithFallback(
                    R.string.furniture_form_picture_upload_again
                ),
                positiveAction = createDismissAction(),
                negativeAction = createPendingFormAction()
            )

        }


    }


    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: PropertyContactFormDataModel.TAG?
    ) {
        // The callback can arrive after the fragment is detached, and requireContext or UI work
        // would then fail, so it is ignored.
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            showError(
                errorMsg,
                errorCode
            )
        }
    }

    override fun didLoadContact(contact: Item2?) {
        if (isAdded) {
            contact?.let {
                this.contact = contact
                hasContact = true
                dialogSuppressed = true
                // The fraud reminder dialog is built here but not shown. It cannot be cancelled by
                // tapping outside, and its only button goes through onDialogCancel.
                alertDialog = AlertDialog.Builder(requireContext())
                    .setTitle(contact.landlordWhatsappFraudReminder ?: resources.getString(R.string.common_scammed))
                    .setPositiveButton(resources.getString(R.string.common_read_understood)) { dialog, which ->
                        onDialogCancel(dialog, which)
                    }
                    .setCancelable(false)
                    .create()

                // A loaded contact is always opened for editing, never for creation.
                formAction = PropertyContactFormDataModel.ACTION.edit

                this.contactId2 = contact.contactId
                editListType2 = getString(R.string.owner_edit)

                // Both the launch and the inner context run on Main, so AddContactCoroutine runs
                // on the UI thread after the loading state is shown.
                CoroutineScope(Dispatchers.Main).launch {
                    showLoadingState()
                    withContext(Dispatchers.Main) {
                        AddContactCoroutine(this@PropertyContactFormViewController, contact)
                    }
                }
                containerLayout?.visibility = View.VISIBLE
                editButtonView?.text = getString(R.string.owner_edit)
                editButtonView?.visibility = View.VISIBLE

            }?: kotlin.run {
                editButtonView?.visibility = View.GONE
                containerLayout?.visibility = View.GONE
            }
        }
    }

    override fun didRecieveDataUpdate(contactInfo: ContactInfo?) {

        Log.i(logTag, "didRecieveDataUpdate  done")
        if (isAdded) {

            // The first item's validation rules stand for the whole form; they are left unchanged
            // when the list is empty.
            var c = contactInfo?.items?.size ?: 0
            if (c > 0) {
                contactInfo2 = contactInfo?.items?.firstOrNull()?.validateItems
            }

            this.contactInfo = contactInfo

            // Both lists are cleared before refilling, so repeated updates never pile up duplicate
            // entries.
            selectedItems.clear()
            spinnerItems.clear()
            contactInfo?.let {
                it.countryCodes.forEach { countryCode ->
                    selectedItems.add(
                        CategoryItem2(
                            countryCode.phoneId,
                            countryCode.phoneCountry +
                                "(+" + countryCode.phoneCode + ")"
                        )
                    )
                }

                // The placeholder is always at index 0, so the real contacts are offset by one in
                // the spinner.
                spinnerItems.add(
                    CategoryItem2(
                        "",
                        getString(R.string.form_please_choose)
                    )
                )

                it.items.forEach {
                    spinnerItems.add(
                        CategoryItem2(
                            it.contactId,
                            it.contactName + " " + it.contactNameEng +
                                "(" + it.contactPhone1 + ")",
                      subName = it.approvalWord
                        )
                    )
                }
                // Shows the content block only when the account may have at least one company
                // contact (limit above zero); this lookup throws if the fragment's view is not
                // created yet.
                requireView().findViewById<LinearLayout>(R.id.ll_property_contact_content)
                    .setVisibility(
                        booleanToVisibleOrGone(it.userMaxCompanycontactLimit > 0))
            }
            contactFormNote?.text = contactInfo?.notes?.approvalRequiredNotes

            maxContactText?.text = getString(
                R.string.member_property_contact_max,
                contactInfo?.userMaxCompanycontactLimit.toString()
            )
            // The add button appears only while the number of existing contacts is below the limit
            // and the server allows new entries. With 2 items and a limit of 3 it shows; with 3 of
            // 3 it hides. A null limit counts as 0, which hides it.
            if ((this.contactInfo?.items?.size ?: 0) < (contactInfo?.userMaxCompanycontactLimit ?: 0) && this.contactInfo?.isAllowAddNew == true) {
                addContactButton?.visibility = View.VISIBLE
            } else {
                addContactButton?.visibility = View.GONE
            }
            // The note set just above is replaced here: the approval note when contacts exist,
            // otherwise the note shown when no company exists.
            if ((this.contactInfo?.items?.size ?: 0) > 0) {
                contactFormNote?.text = contactInfo?.notes?.approvalRequiredNotes
            } else {
                contactFormNote?.text = contactInfo?.notes?.noCompanyExistNotes
            }

            if (spinnerItems.size > 0) {
                spinner?.adapter = PhoneCodeAdapter(
                    requireContext(),
                    spinnerItems
                )

                spinner?.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        Log.i(logTag, spinnerItems[position].id.toString())

                        // Position 0 is the "please choose" entry with an empty id, so contactId
                        // holds a spinner position, not a contact id; it is reused below to
                        // restore the selection after a data refresh.
                        contactId2 = spinnerItems[position].id
                        contactId = position

                        // the first entry ("please choose") has an empty id
                        if (!spinnerItems[position].id.equals("")) {
                            // Picking a real contact loads it in edit mode, and didLoadContact
                            // then shows the form and the edit button.
                            dataModel.loadContact(
                                spinnerItems[position].id ?: "",
                                PropertyContactFormDataModel.ACTION.edit
                            )

                        } else {
                            editButtonView?.visibility = View.GONE
                            containerLayout?.visibility = View.GONE
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
                // Re-applies the previous selection after the adapter is replaced. This fires
                // onItemSelected again and so reloads that contact.
                contactId?.let { spinner?.setSelection(it) }
            }

            if (isAdded) {
                loadingLayout?.setVisibleOrGone(false)
            }
        }
    }

    override fun didLogin(
        msg: String?,
        result: String?
    ) {
    }

    override fun didLogout() {
    }

    override fun didGetLoginStatus(
        msg: String?,
        status: LoginStatus?
    ) {
    }

    override fun didGetMemberInfo(
        memberInfo: MemberInfo?
    ) {
    }

    companion object {

        fun newInstance(editListType:String?): PropertyContactFormViewController {
            // The list type travels in the arguments bundle so it survives fragment recreation.
            return PropertyContactFormViewController().apply {
                arguments = Bundle().apply {
                    putString("editListType", editListType)
                }
            }
        }
    }


    override fun didSelectCaneclPic(
        selectedItems: Map<Uri, Int>
    ) {

        selectedItems.forEach {(key, value) ->
            Log.i(logTag, "didSelectCaneclPic key:${key} value:${value}")

        }

        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerElement).apply {
            // Cancelling replaces the per-URI counts with the remaining selection.
            this.imageCounts = selectedItems
        }
    }

    override fun didSelectPic(
        selectedItems: Map<Uri, Int>
    ) {

        Log.i(logTag, "didSelectPic :${selectedItems.size}")

        selectedItems.forEach {(key, value) ->
            Log.i(logTag, "didSelectPic key:${key} value:${value}")

        }

        val uploadedImageWithUri =
            ((formBuilder.getFormElement(
                formIndex!!
            ) as ImagePickerElement).imageNames)

        val uploadedImageWithUri2 = ((formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerElement).imageUrls)
        uploadedImageWithUri2.forEach {(key, value) ->
            Log.i(logTag, "uploadedImageWithUri - key:${key}  value:${value}")
        }



        // newly selected images that are not uploaded yet are marked as in progress
        selectedItems.forEach {(key, value) ->
            if (!uploadedImageWithUri2.containsKey(key)) {
                uploadedImageWithUri.put(key, "PROGRESS")
            }
        }

        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerElement).apply {
            this.imageUrls = uploadedImageWithUri2
        }
        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerElement).apply {
            this.imageCounts = selectedItems
        }
        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerElement).apply {
            this.imageNames = uploadedImageWithUri
        }
        // hintText carries the upload application name and defaults to "property"; valueOf throws
        // if the text matches no enum constant.
        val application = PhotoPicker_DataModel.APPLICATION.valueOf((formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerElement).hintText ?: "property")
        val onlyErrorsForImages = (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerElement).errorText ?: ""

        // The error text from the element is passed on only for the contact avatar picker; other
        // pickers get null.
        photoPickerModel?.submitPhotosWithCoroutine(
               PhotoPicker_DataModel.ACTION.create,
               application,
               selectedItems,
               (formBuilder.getFormElement(
                   formIndex!!
               ) as ImagePickerElement).imageNames,
               if (formIndex == FormTag.ContactAvatarPic.ordinal) {
                   onlyErrorsForImages
               } else null)

    }

    }
