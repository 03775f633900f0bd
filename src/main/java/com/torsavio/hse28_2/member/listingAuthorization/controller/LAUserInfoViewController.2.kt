package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.member.listingAuthorization.model.AgreementFormStoreData2
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.thejuki.kformmaster.model.BaseFormElement
import formbuilder.FormBuilder
import app.form3.Contact2
import app.form3.PlanAgentNamePhone
import app.form3.PlanCompanyInfo

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {

    /**
     * Only block "1" carries companyID and contactID, and blocks "2" to "4" alone carry a Delete
     * row, so the first block can never be removed.
     */
    companion object {
        @JvmStatic
        fun newInstance(
            type: String,
            action: String, detailUrl: String, desc: String
        ): LAUserInfoViewController {
            // Built through newInstance so the values live in the arguments bundle and survive the
            // fragment being recreated.
            val fragment = LAUserInfoViewController()
            // Each argument is stored under its own key; desc goes under "privacyProtection", so
            // readers of the bundle must use that key, not "desc".
            fragment.arguments = Bundle().apply {
                putString("type", type)
                putString("action", action)
                putString("detailUrl", detailUrl)
                putString("privacyProtection", desc)
            }
            return fragment
        }
    }

    /**
     * Whether the person filling in the form is a landlord or an agency.
     */
    enum class TYPE() {
        LANDLORD,
        AGENCY
    }

    private var delegate: LAUserInfoViewControllerDelegate? = null
    private var action: LAFormDataModel.ACTION? = null
    private var detailUrl: String? = null
    private var isSubmitted = false
    private var userType: TYPE? = null
    private lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView
    private var titleView: TextView? = null
    private var backButtonLayout: RelativeLayout? = null
    private var submitView: TextView? = null
    private var containerLayout: RelativeLayout? = null
    private var signatureView: ImageView? = null
    private var signatureBytes: ByteArray? = null
    private var currentElementId: Int? = null
    private var hkTagIndex: Int? = null
    private var infoTypeIndex: Int? = null
    private var hkidPromptShown = false
    private var selectedValue: String? = null
    private var agencies: List<PlanAgentNamePhone>? = null
    private var companies: List<PlanCompanyInfo>? = null
    private var attachments: List<Contact2>? = null
    private var photoUri: Uri? = null
    private var photoFileName: String? = null

    private val logTag = "LAUserInfoVC"
    private val language = "chi_tra"

    private var formItems: MutableList<Contact2> = mutableListOf()

    /**
     * Built on first use only; plainGson and gson come from separate factories, so the two may
     * serialise differently.
     */
    private val plainGson: Gson by lazy { createPlainGson() }

    val gson: Gson by lazy { createGson() }

    /**
     * Maps each picked image Uri to its count; the linked map keeps pick order when it is
     * iterated.
     */
    private var photoCounts: MutableMap<Uri, Int> = linkedMapOf()
    /**
     * Upper limit on images for one picker element.
     */
    private val MAX_IMAGES = 3
    /**
     * Starts at 1, matching the first block key "1" in the section lists.
     */
    private var pendingIndex = 1

    /**
     * Created lazily on first access, so it is not built while the fragment is only being set up.
     */
    private val authModel: AgreementFormStoreData2 by lazy {
        getAuthorizationModel()
    }

    // All form rows of each user block ("1" to "4"), keyed by field name
    private var primarySections: List<Pair<String, List<Pair<String, FormTag>>>> = listOf(
        "1" to listOf(
            "Header" to FormTag.Header_1,
            "InfoType" to FormTag.InfoType_1,
            "NameChi" to FormTag.NameChi_1,
            "NameEng" to FormTag.NameEng_1,
            "companyID" to FormTag.companyID,
            "contactID" to FormTag.contactID,
            "IsHK" to FormTag.IsHK_1,
            "HKID" to FormTag.HKID_1,
            "passportno" to FormTag.PASSPORTNO_1,
            "HKIDPic" to FormTag.HKIDPic_1,
            "CompNumber" to FormTag.CompNumber_1,
            "Contact" to FormTag.Contact_1,
            "Phone" to FormTag.Phone_1,
            "Email" to FormTag.Email_1,
            "Address" to FormTag.Address_1,
            "contactID_C" to FormTag.ContactID_1
        ),
        "2" to listOf(
            "Header" to FormTag.Header_2,
            "InfoType" to FormTag.InfoType_2,
            "NameChi" to FormTag.NameChi_2,
            "NameEng" to FormTag.NameEng_2,
            "IsHK" to FormTag.IsHK_2,
            "HKID" to FormTag.HKID_2,
            "passportno" to FormTag.PASSPORTNO_2,
            "HKIDPic" to FormTag.HKIDPic_2,
            "CompNumber" to FormTag.CompNumber_2,
            "Contact" to FormTag.Contact_2,
            "Phone" to FormTag.Phone_2,
            "Email" to FormTag.Email_2,
            "Address" to FormTag.Address_2,
            "contactID_C" to FormTag.ContactID_2,
            "Delete" to FormTag.Delete_2
        ),
        "3" to listOf(
            "Header" to FormTag.Header_3,
            "InfoType" to FormTag.InfoType_3,
            "NameChi" to FormTag.NameChi_3,
            "NameEng" to FormTag.NameEng_3,
            "IsHK" to FormTag.IsHK_3,
            "HKID" to FormTag.HKID_3,
            "passportno" to FormTag.PASSPORTNO_3,
            "HKIDPic" to FormTag.HKIDPic_3,
            "CompNumber" to FormTag.CompNumber_3,
            "Contact" to FormTag.Contact_3,
            "Phone" to FormTag.Phone_3,
            "Email" to FormTag.Email_3,
            "Address" to FormTag.Address_3,
            "contactID_C" to FormTag.ContactID_3,
            "Delete" to FormTag.Delete_3
        ),
        "4" to listOf(
            "Header" to FormTag.Header_4,
            "InfoType" to FormTag.InfoType_4,
            "NameChi" to FormTag.NameChi_4,
            "NameEng" to FormTag.NameEng_4,
            "IsHK" to FormTag.IsHK_4,
            "HKID" to FormTag.HKID_4,
            "passportno" to FormTag.PASSPORTNO_4,
            "HKIDPic" to FormTag.HKIDPic_4,
            "CompNumber" to FormTag.CompNumber_4,
            "Contact" to FormTag.Contact_4,
            "Phone" to FormTag.Phone_4,
            "Email" to FormTag.Email_4,
            "Address" to FormTag.Address_4,
            "contactID_C" to FormTag.ContactID_4,
            "Delete" to FormTag.Delete_4
        )
    )

    // Identity rows of each user block
    private var formSections: List<Pair<String, List<Pair<String, FormTag>>>> = listOf(
        "1" to listOf(
            "HKIDPic" to FormTag.HKIDPic_1,
            "NameChi" to FormTag.NameChi_1,
            "NameEng" to FormTag.NameEng_1,
            "HKID" to FormTag.HKID_1,
            "IsHK" to FormTag.IsHK_1,
            "CompNumber" to FormTag.CompNumber_1,
            "Contact" to FormTag.Contact_1
        ),
        "2" to listOf(
            "HKIDPic" to FormTag.HKIDPic_2,
            "NameChi" to FormTag.NameChi_2,
            "NameEng" to FormTag.NameEng_2,
            "HKID" to FormTag.HKID_2,
            "IsHK" to FormTag.IsHK_2,
            "CompNumber" to FormTag.CompNumber_2,
            "Contact" to FormTag.Contact_2
        ),
        "3" to listOf(
            "HKIDPic" to FormTag.HKIDPic_3,
            "NameChi" to FormTag.NameChi_3,
            "NameEng" to FormTag.NameEng_3,
            "HKID" to FormTag.HKID_3,
            "IsHK" to FormTag.IsHK_3,
            "CompNumber" to FormTag.CompNumber_3,
            "Contact" to FormTag.Contact_3
        ),
        "4" to listOf(
            "HKIDPic" to FormTag.HKIDPic_4,
            "NameChi" to FormTag.NameChi_4,
            "NameEng" to FormTag.NameEng_4,
            "HKID" to FormTag.HKID_4,
            "IsHK" to FormTag.IsHK_4,
            "CompNumber" to FormTag.CompNumber_4,
            "Contact" to FormTag.Contact_4
        )
    )

    private val phoneUtil: PhoneNumberUtil by lazy {
        getPhoneNumberUtil()
    }

    /**
     * Built lazily, so getString-backed options are only made once the fragment can reach its
     * resources.
     */
    private val contactTypeOptions by lazy {
        createContactTypeOptions()
    }

    private var categoryItems: MutableList<CategoryItem2> = mutableListOf()

    /**
     * Returns a new lambda on each call; pressing back only pops when the fragment is still added.
     */
    private fun backAction(): () -> Unit = { popBackIfAdded() }

    /**
     * Hands out the backing list typed as read-only; callers see later changes made here.
     */
    fun getFormItems(): List<Contact2> = formItems

    // Rebuilds the image type counts of the current image picker element
    private fun applyImageCounts() {
        // Builds a fresh map rather than editing the element's own, so counts for images no longer
        // in imageUrls are dropped once it is assigned back.
        val counts = LinkedHashMap<Uri, Int>()
        // currentElementId must already be set to an image picker element's id; a null id throws
        // here and any other element type fails the cast.
        val imageUrls = (formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).imageUrls
        val imageCounts = (formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).imageCounts
        // Entries are visited in imageUrls order, and the LinkedHashMap keeps that order in the
        // rebuilt counts.
        imageUrls.forEach { uri, count -> bindUploadedImages(imageCounts, counts, uri, count) }
        (formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).onAddImage?.invoke()
        (formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).imageCounts = counts
    }

    private fun onDependentTextChanged(element1: FormCustomEditTextElement, s: String?, element: BaseFormElement<String>) {
        // The dependent field becomes required only while this text is non-empty; a null or empty
        // value clears the requirement again.
        element1.required = (s?.length ?: 0) > 0
    }

    private fun TextFormElement2.setUpNonHkidSwitch() {
        // This is an on/off switch whose stored value is the string "on" or "off", not a Boolean,
        // so readers must compare against these exact strings.
        title = getString(hk.com.squarefoot.app.R.string.agreement_contact_non_hkid)
        onValue = "on"
        offValue = "off"
        // Starts off, so a new block is treated as holding a Hong Kong ID until the user flips the
        // switch.
        value = "off"
        required = false
        rightToLeft = false
        maxLines = 1
        displayDivider = true
        // Every switch change is routed to onHkidChanged with the switch itself, so that handler
        // can update the rows that depend on the ID type.
        valueObservers.add { s: String?, element: BaseFormElement<String> ->
            onHkidChanged(this@setUpNonHkidSwitch, s, element)
        }
    }

}
