package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ocr.CardResult
import app.form3.Contact2
import app.form3.PlanAgentNamePhone
import app.form3.PlanCompanyInfo

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {

    enum class TYPE {
        LANDLORD,
        AGENCY
    }

    val logTag = this.javaClass.simpleName

    // Delegate
    private var delegate: LAUserInfoViewControllerDelegate? = null

    // Passed in
    private var userType: TYPE? = null
    private var action: LAFormDataModel.ACTION? = null
    var detailUrl2: String? = null
    var agencies: List<PlanAgentNamePhone>? = null
    var companies: List<PlanCompanyInfo>? = null
    private lateinit var formBuilder: FormBuilder

    var isSubmitted: Boolean = false

    // Views
    lateinit var rv_property_agreement: RecyclerView
    var signatureView: ImageView? = null

    // Data Model
    var attachments: List<Contact2>? = null
    var signatureBytes: ByteArray? = null
    var currentElementId: Int? = null
    var selectedValue: String? = null

    fun setCardList(cards:List<Contact2>?)
    {
        attachments = cards;
    }

    fun setEditable(editable:Boolean)
    {
        isSubmitted = editable;
    }

    fun fillAgency(id: String) {
        // An unknown id or a null agency list returns without touching the form.
        val ag = agencies?.firstOrNull { it.contactId == id } ?: return

        (formBuilder.getFormElement(FormTag.agencyName.ordinal) as FormCustomEditTextElement).value = "${ag.contactName} ${ag.contactNameEng}"
        (formBuilder.getFormElement(FormTag.agencyLicensePersonal.ordinal) as FormCustomEditTextElement).value = ag.contactAgencyPersonalNumber
        (formBuilder.getFormElement(FormTag.companyPhone.ordinal) as FormCustomEditTextElement).value = ag.contactPhone1
    }

    fun setDelegate(d: LAUserInfoViewControllerDelegate?) {
        delegate = d
    }

    fun getDelegate(): LAUserInfoViewControllerDelegate? {
        return delegate
    }

    fun buildAgencyOptions(agencyId:String?): List<CategoryItem> {
        val options = mutableListOf<CategoryItem>()
        // When agencyId is null or empty, the first agency is preselected; otherwise only the one
        // with a matching contactId is. With no match nothing is preselected, and duplicate ids
        // mark every copy.
        agencies?.forEachIndexed { i, item ->
            if (!agencyId.isNullOrEmpty()) {
                options.add(CategoryItem(item.contactId, "${item.contactName} ${item.contactNameEng} [${item.contactAgencyPersonalNumber}]", item.contactId == agencyId))
            }else{
                options.add(CategoryItem(item.contactId, "${item.contactName} ${item.contactNameEng} [${item.contactAgencyPersonalNumber}]", i == 0))
            }
        }
        return options
    }


    fun fillCompany(id: String) {
        // An unknown id or a null company list returns without touching the form.
        val ag = companies?.firstOrNull { it.companyId == id } ?: return

        (formBuilder.getFormElement(FormTag.companyName.ordinal) as FormMultiLineEditTextElement).value = "${ag.companyName}\n${ag.companyNameEng}"
        (formBuilder.getFormElement(FormTag.companyLicense.ordinal) as FormCustomEditTextElement).value = ag.companyAgencyLicense
        (formBuilder.getFormElement(FormTag.companyAddress.ordinal) as FormMultiLineEditTextElement).value = ag.companyAddress
    }

    fun buildCompanyOptions(companyId:String?): List<CategoryItem> {
        val options = mutableListOf<CategoryItem>()
        // Same preselection rule as buildAgencyOptions: the first item when companyId is null or
        // empty, otherwise every item with a matching companyId.
        companies?.forEachIndexed { i, item ->
            if (!companyId.isNullOrEmpty()) {
                options.add(CategoryItem(item.companyId, "${item.companyName} ${item.companyNameEng}", item.companyId == companyId))
            }else{
                options.add(CategoryItem(item.companyId, "${item.companyName} ${item.companyNameEng}", i == 0))
            }
        }
        return options
    }

    override fun didFailOCRWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
    ) {
        AppUtils.dismissFragmentDialogs(this)
    }

    override fun didFailSubmitWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
    ) {
        Log.e(logTag, "New1 didFailSubmitWithError - $errorMsg")
        val fileInfo = mutableMapOf<Uri, String>()
        // Upload failure marks every image still at "PROGRESS" as "FAIL" and keeps other states,
        // so only in-flight uploads change; currentElementId must already point at an
        // ImagePickerFormElement, or the !! and cast throw.
        val element = formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement
        element.getImageNames().forEach {
            if (it.value == "PROGRESS") {
                fileInfo[it.key] = "FAIL"
            } else {
                fileInfo[it.key] = it.value
            }
        }
        element.setImageNames(fileInfo)
        // Listeners are notified after the new names are stored, so they read the updated states.
        element.getOnImageNamesChanged()?.invoke()

        // The alert needs a context, so it is shown only while the fragment is attached; the image
        // states above are updated either way.
        if (isAdded) {
            AppUtils.dismissFragmentDialogs(this)
            AppUtils.showAlertDialog(this, requireContext(),
                    getString(R.string.photoPicker_upload_error),
                    errorMsg, R.drawable.cloud_cross,
                    resources.getString(R.string.common_confirm),
                    resources.getString(R.string.common_delete),
                    resources.getString(R.string.furniture_form_picture_upload_again), null, null, null, null,
                    createCloseCallback(),
                    getDismissAction())
        }
    }

    override fun didOCRScan(cardResult: CardResult?) {
        // The ID pattern is matched with spaces removed, so "A123456 (7)" still matches as
        // "A123456(7)". The check character may be a digit or 'A'.
        val hkidFormat = Regex("[A-Z]{1,2}[0-9]{6}\\([0-9|A]\\)")
        // An English name is an uppercase run followed by at least one capitalised word, e.g.
        // "CHAN TAI MAN Peter".
        val engNameFormat = Regex("[A-Z ]+( [A-Z][a-z.]+)+")
        val chiNameFormat = Regex("[\\u4e00-\\u9FFF]+")

        var hkid: String? = null
        var engName: String? = null
        var chiName: String? = null
        // Commas are stripped before splitting into lines, so "CHAN, Tai Man" can still match the
        // English-name pattern.
        val words = cardResult?.text?.replace(",", "")?.lines()
        if (!words.isNullOrEmpty()) {
            for (word in words) {
                // Each field keeps the first line that matches; later matches never overwrite it.
                if (hkid == null) {
                    hkidFormat.find(word.replace(" ", ""), 0)?.let {
                        hkid = it.value
                    }
                }
                if (engName == null) {
                    engNameFormat.find(word, 0)?.let {
                        engName = it.value
                    }
                }
                if (chiName == null) {
                    chiNameFormat.find(word, 0)?.let {
                        // Chinese runs longer than six characters are skipped, so a longer heading
                        // does not become the name, and scanning goes on to later lines.
                        if (it.value.length <= 6)
                            chiName = it.value
                    }
                }
            }
        }
        Log.i("didOCRScan", "HKID: $hkid engName: $engName chiName: $chiName")
        when (currentElementId) {
            // The first holder takes name and ID straight from the CardResult fields; holders two
            // to four use the values parsed from the text above.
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
            else -> {}
        }
        AppUtils.dismissFragmentDialogs(this)
    }

    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        selectedItems.forEach {
            Log.i(logTag, "didSelectCaneclPic key:${it.key} value:${it.value}")
        }
        // The picker's per-Uri counts replace the element's counts as a whole, and are not merged.
        val element = formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement

        element.setImageCounts(selectedItems)
    }

    override fun didSelectPic(selectedItems: Map<Uri, Int>) {

    }

    // region "SignatureViewControllerDelegate"
    override fun didSignature(bitmap: ByteArray?) {
        Log.i(logTag, "bitmap:$bitmap")
        signatureBytes = bitmap
        // The preview updates only for non-null bytes, but saveSignatureImage still gets the
        // value, null included.
        bitmap?.let {
            signatureView?.setImageBitmap(decodePhotoBitmap(it))
        }


        saveSignatureImage(bitmap)

    }
    // endregion

    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        val element = formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement
        val uris = element.getImageUrls()
        filenames.forEach {
            // Existing URLs win: a Uri already in the map keeps its stored value and is not
            // replaced by the submitted filename.
            if (!uris.containsKey(it.key)) {
                uris[it.key] = it.value
            }
        }

        element.setImageUrls(uris)

        Log.i(logTag, "didSubmitPhotos done")

        // After a successful submit every "PROGRESS" entry becomes "DONE"; entries already "FAIL"
        // or "DONE" keep their state.
        val newFileInfo = mutableMapOf<Uri, String>()
        (formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement).getImageNames().forEach {
            if (it.value == "PROGRESS") {
                newFileInfo[it.key] = "DONE"
            } else {
                newFileInfo[it.key] = it.value
            }
        }
        (formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement).setImageNames(newFileInfo)
    }




    fun getCardList(): List<Contact2>? {
        return attachments;
    }

    private fun parseUserType(typeString: String): TYPE {
        // valueOf throws IllegalArgumentException for any string that is not exactly a TYPE name,
        // including the "" passed when the argument is missing.
        return TYPE.valueOf(typeString)
    }

    // Shows the passport field when the switch is "on", otherwise the HKID field
    fun toggleIdentityFields(isCheck: String, hkidID: FormTag, passportId: FormTag) {
        (formBuilder.getFormElement(passportId.ordinal) as FormCustomEditTextElement).apply {
            // Only the exact string "on" shows the passport field; any other value, null-like text
            // included, shows the HKID field. The two fields are always opposite.
            visible = isCheck == "on"
            // Revalidating after a visibility change keeps a hidden field from holding up or
            // passing validation on its old state.
            reValidate()
        }
        (formBuilder.getFormElement(hkidID.ordinal) as FormCustomEditTextElement).apply {
            visible = isCheck != "on"
            reValidate()
        }
    }

    // region "Life Cycle"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_l_a_user_info_view_controller, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, userType and action stay null.
        arguments?.let {
            userType = parseUserType(it.getString("type") ?: "")
            action = parseActionType(it.getString("action") ?: "")
            detailUrl2 = it.getString("detailUrl")
            selectedValue = it.getString("privacyProtection")
        }
        // Registering with this fragment as lifecycle owner removes the callback when the fragment
        // is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                CoroutineScope(Dispatchers.Main).launch {
                    // An open photo picker or web view is closed first by popping the back stack;
                    // only when neither is present is this fragment removed.
                    if (AppUtils.findFragmentById(wContext, R.id.photoPickerViewControllerLayout) != null) {
                        parentFragmentManager.popBackStack()
                    } else if (AppUtils.findFragmentById(wContext, R.id.webView) != null) {
                        parentFragmentManager.popBackStack()
                    } else {
                        this@LAUserInfoViewController.parentFragmentManager.beginTransaction().remove(this@LAUserInfoViewController).addToBackStack(null).commit()
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is cleared so the RecyclerView does not keep views alive after the view is
        // destroyed; rv_property_agreement must have been set by now, or this throws.
        rv_property_agreement.adapter = null
    }

    override fun onDestroy() {
        // The fragment is removed by its container id before super.onDestroy runs.
        AppUtils.removeFragmentById(this, this.id)
        super.onDestroy()
    }


}
