package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModel
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.showDialogWithOptions
import com.torsavio.hse28_2.basic.model.showProgressDialog
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import app.forms.Contact2
import app.forms.LoadFormResult
import app.search.AppNavigation
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import ocr.CardResult
import org.json.JSONArray
import org.json.JSONObject

class AgreementPersonalInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate, AgreementFormDataModelDelegate {
    enum class TYPE{
        LANDLORD,
        TENANT,
        BUYER,
        AGENCY,
    }
    var agreementType: TYPE? = null
    val isAgencyType
        get() = (agreementType == TYPE.AGENCY)
    var photoView: ImageView? = null
    var photoBytes: ByteArray? = null
    private lateinit var formBuilder: FormBuilder
    private var selectedIndex: Int? = null
    private var focusIndex: Int? = null
    private var infoTypeFormTag: Int? = null

    private val logTag54: String = AgreementPersonalInfoViewController::class.java.simpleName
    private lateinit var pickedUris : Map<Uri, Int>

    private var lastErrorMsg3: String? = null
    private var documentId: String? = null
    private var imageFileName: String? = null

    /**
     * The preview is updated only for non-null bytes, but the signature is saved even when null.
     */
    override fun didSignature(bitmap: ByteArray?) {
        Log.i(logTag54,"bitmap:" + bitmap)
        photoBytes = bitmap
        if (photoBytes != null){
            photoView?.setImageBitmap(decodeBitmap(photoBytes!!))
        }
        saveSignatureImage(bitmap)
    }

    override fun didSubmit(msg: String) {
    }

    override fun didSelectPic(selectedItems: Map<Uri, Int>) {
        // The selection is copied so later changes to the caller's map do not alter pickedUris.
        pickedUris = selectedItems.map { it.toPair() }.toMap()

        Log.i(logTag54,"didSelectPic :" + selectedItems.size)
        for ((key, value) in selectedItems) {
            Log.i(logTag54,"didSelectPic key:" + key + " value:" + value)
        }
        // selectedIndex must point at an ImagePickerFormElement before any picker callback
        // arrives; the force-unwrap and cast throw otherwise.
        val imageNames = (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames
        val imageUrls = (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageUrls
        for ((key, value) in imageUrls) {
            Log.i(logTag54,"uploadedImageWithUri - key:" + key + "  value:" + value)
        }
        // an upload is needed for new images and for any earlier image not yet marked DONE
        var hasUOP = false
        for ((key, value) in selectedItems) {
            // A Uri with no uploaded URL is new and is marked PROGRESS so didSubmitPhotos or
            // didFailSubmitWithError can later flip it to DONE or FAIL.
            if(!imageUrls.containsKey(key)){
                imageNames[key] = "PROGRESS"
                hasUOP = true
            }else{
                // A Uri already uploaded but not marked DONE, such as one left as FAIL, still
                // triggers an upload; a DONE entry alone does not.
                if (imageNames[key]!!.contains("DONE")){
                }else{
                    hasUOP = true
                }
            }
        }
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageUrls  = imageUrls
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageCounts  = selectedItems
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames  = imageNames


        if(hasUOP){
            // The whole selection and the current name map go to the upload, not only the new
            // Uris.
            photoPickerDataModel?.let{ model -> model.startUpload(PhotoPicker_DataModel.ACTION.create, PhotoPicker_DataModel.APPLICATION.property_agreement, selectedItems, (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames)}
        }
        //ocr

        if(selectedItems.size > 0){
            val focusTag = focusIndex ?: 0
            val infoTypeTag = infoTypeFormTag ?: 0
            if (focusTag != 0 && infoTypeTag != 0) {
                val focusFE = formBuilder.getFormElement(focusTag) as TextFormElement2
                val infoTypeFE = formBuilder.getFormElement(infoTypeTag) as RadioButtonField
                // OCR runs only when the focus field's value contains "off" and the info-type
                // radio is "personal"; both tags must be set and non-zero, so a zero tag also
                // skips the scan.
                if (focusFE.value.contains("off") && infoTypeFE.selectedValue == "personal") {
                    showProgressDialog()
                    OCRDataModel(requireContext()).apply {
                        delegate = this@AgreementPersonalInfoViewController
                        scanImages(selectedItems)
                    }
                }
            }
        }
    }

    /**
     * Cancelling only resets the counts; names and uploaded URLs stay as they were.
     */
    override fun didSelectCaneclPic(selectedItems: Map<Uri, Int>) {
        for ((key, value) in selectedItems) {
            Log.i(logTag54,"didSelectCaneclPic key:" + key + " value:" + value)
        }
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageCounts  = selectedItems
    }

    /**
     * Contacts are read from the list of the opposite party for LANDLORD and TENANT, and from the
     * same party for BUYER and AGENCY.
     */
    override fun didLoadForm(loadFormResult: LoadFormResult?) {
        var contacts2: MutableList<Contact2>? = null
        when (agreementType) {
            TYPE.LANDLORD -> contacts2 = loadFormResult?.tenantContacts
            TYPE.TENANT -> contacts2 = loadFormResult?.landlordContacts
            TYPE.BUYER -> contacts2 = loadFormResult?.buyerContacts
            TYPE.AGENCY -> contacts2 = loadFormResult?.agencyContacts
            null -> contacts2 = null
        }
        // Sections are numbered from 1 by position in the list, so a contact whose usage lacks "1"
        // still uses up its section number.
        var i = 1
        contacts2?.forEach { contact2 ->
            if(contact2.usage.contains("1")){
                applyContactToSection(i.toString(), contact2, true)
            }
            i += 1
        }
    }

    override fun didOCRScan(cardResult: CardResult?) {
        var hkid: String? = null
        var engName: String? = null
        var chiName: String? = null
        // Matches an ID number such as "A123456(7)": one or two capitals, six digits, and a digit
        // or A in brackets; spaces are removed before matching.
        val hkidRegex = "[A-Z]{1,2}[0-9]{6}\\([0-9|A]\\)".toRegex()
        // Matches an upper-case surname followed by at least one capitalised given-name word, for
        // example "CHAN Tai Man".
        val engNameRegex = "[A-Z ]+( [A-Z][a-z.]+)+".toRegex()
        val chiNameRegex = "[\\u4e00-\\u9FFF]+".toRegex()
        // Commas are removed so a name printed as "CHAN, Tai Man" still matches the English-name
        // pattern.
        val cardLines = cardResult?.text?.replace(",", "")?.lines()
        if((cardLines?.size ?: 0) > 0){
            cardLines?.forEach {
                // Each field takes the first line that matches; later matches are ignored.
                if (hkid == null){
                    hkid = hkidRegex.find(it.replace(" ",""))?.value
                }
                if (engName == null){
                    engName = engNameRegex.find(it)?.value
                }
                if (chiName == null) {
                    chiNameRegex.find(it)?.value?.also {
                        // Runs of more than six CJK characters are skipped, so longer card text is
                        // not taken as a name and a later line may still match.
                        if (it.length <= 6)
                            chiName = it
                    }

                }
            }
        }
        Log.i("didOCRScan", "HKID: $hkid engName: $engName chiName: $chiName")
        when (selectedIndex){
            // The first holder uses the fields parsed by the OCR result itself, while holders 2 to
            // 4 use the regex matches above; any field with no match is set to null.
            FormTag.HKIDPic_1.ordinal -> {
                (formBuilder.getFormElement(FormTag.NameChi_1.ordinal) as FormCustomEditTextElement).value = cardResult?.name
                (formBuilder.getFormElement(FormTag.NameEng_1.ordinal) as FormCustomEditTextElement).value = cardResult?.nameEng
                (formBuilder.getFormElement(FormTag.HKID_1.ordinal) as FormCustomEditTextElement).value = cardResult?.idcardNumber
            }
            FormTag.HKIDPic_2.ordinal -> {
                (formBuilder.getFormElement(FormTag.NameChi_2.ordinal) as FormCustomEditTextElement).value = chiName
                (formBuilder.getFormElement(FormTag.NameEng_2.ordinal) as FormCustomEditTextElement).value = engName
                (formBuilder.getFormElement(FormTag.HKID_2.ordinal) as FormCustomEditTextElement).value = hkid
            }
            FormTag.HKIDPic_3.ordinal -> {
                (formBuilder.getFormElement(FormTag.NameChi_3.ordinal) as FormCustomEditTextElement).value = chiName
                (formBuilder.getFormElement(FormTag.NameEng_3.ordinal) as FormCustomEditTextElement).value = engName
                (formBuilder.getFormElement(FormTag.HKID_3.ordinal) as FormCustomEditTextElement).value = hkid
            }
            FormTag.HKIDPic_4.ordinal -> {
                (formBuilder.getFormElement(FormTag.NameChi_4.ordinal) as FormCustomEditTextElement).value = chiName
                (formBuilder.getFormElement(FormTag.NameEng_4.ordinal) as FormCustomEditTextElement).value = engName
                (formBuilder.getFormElement(FormTag.HKID_4.ordinal) as FormCustomEditTextElement).value = hkid
            }
        }
        dismissFragmentDialogs()
    }

    override fun didLoadFormJson(loadFormResultJson: JSONObject?) {

    }

    override fun didRequestFormFormat(sampleLeaseNote: String?, sampleLeaseUrl: String?, sampleAgreementDownloadNotes: String?, downloadLinks: JSONArray?) {

    }

    override fun didSubmitPhotos(filenames: Map<Uri, String>) {
        var imageUrls = (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageUrls

        for ((key, value) in filenames){
            // Existing URLs are kept, so a Uri that was uploaded before keeps its first filename
            // even if the server returns a new one.
            if (!imageUrls.containsKey(key)){
                imageUrls[key] = value
            }
        }
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageUrls  = imageUrls
        Log.i(logTag54,"didSubmitPhotos done")
        var imageNames = LinkedHashMap<Uri,String>()
        for ((key, value) in (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames) {
            // Only PROGRESS entries become DONE; FAIL and DONE entries keep their value, so an
            // earlier failure stays marked until it is picked again.
            if (value == "PROGRESS"){
                imageNames[key] = "DONE"
            }else{
                imageNames[key] = value
            }
        }
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames  = imageNames
    }

    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        Log.e(logTag54,"New1 didFailSubmitWithError - " + errorMsg)
        val imagePickerElement = formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement
        val imageNames2 = imagePickerElement.imageNames
        var imageNames2New = LinkedHashMap<Uri,String>()
        for ((key, value) in imageNames2) {
            // Only entries still in PROGRESS are marked FAIL, so finished uploads keep DONE after
            // a later batch fails.
            if (value == "PROGRESS"){
                imageNames2New[key] = "FAIL"
            }else{
                imageNames2New[key] = value
            }
        }
        imagePickerElement.imageNames  = imageNames2New

        // The element is told the names changed so its view can show the failed state at once.
        imagePickerElement.onImageNamesChanged?.invoke()
        
        // The dialog needs a context, so it is shown only while the fragment is attached; the name
        // map is updated either way.
        if (isAdded){
            dismissFragmentDialogs()
            showDialogWithOptions(
                requireContext(),
                getString(R.string.photoPicker_upload_error),
                errorMsg,
                R.drawable.cloud_cross,
                resources.getString(R.string.common_confirm),
                resources.getString(R.string.common_delete),
                resources.getString(R.string.furniture_form_picture_upload_again),
                onPositive = createSyncCallback(),
                onNegative = createCheckAction2())
        }
    }



    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementFormDataModel.TAG?
    ) {
        Log.e(logTag54,"New2 didFailSubmitWithError - " + errorMsg)
        // When detached, nothing is recorded and no dialog is shown.
        if (isAdded){
            dismissDialogs(requireContext())
        }else{
            return
        }
        lastErrorMsg3 = errorMsg
        // The error code is kept as documentId alongside the last message.
        documentId = errorCode

        redirectTo?.let {
            setRetryAction(createRedirectAction(it))
        }

        showErrorDialog(errorMsg, errorCode)
    }
}
