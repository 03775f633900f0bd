package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.forms.Contact2
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormData.AgreementFormStoreData
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder

class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate,
    AgreementFormDataModelDelegate
{

    // The party whose personal details this form collects.
    enum class TYPE {
        LANDLORD,
        TENANT,
        BUYER,
        AGENCY
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String) =
            AgreementPersonalInfoViewController().apply {
                // All four values go in as strings; desc is stored under the "privacyProtection"
                // key, not under its own name.
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("action", action)
                    putString("detailUrl", detailUrl)
                    putString("privacyProtection", desc)
                }
            }
    }

    // 代理對象
    var delegate: AgreementPersonalInfoViewControllerDelegate? = null

    private var action: AgreementFormDataModel.ACTION? = null

    private var contactName: String? = null


    var agreementType: TYPE? = null


    private lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView


    var headerText: TextView? = null
    var headerLayout: RelativeLayout? = null
    var footerText: TextView? = null
    var footerLayout: RelativeLayout? = null

    private var photoView: ImageView? = null

    private var photoBytes: ByteArray? = null

    private var selectedIndex: Int? = null

    private var focusIndex: Int? = null

    private var infoTypeFormTag : Int? = null

    private var hkidConfirmed : Boolean = false


    private var labelText: String? = null

    private  var lastErrorMsg3: String?=null

    private var documentId: String? = null

    private var contacts: List<Contact2>? = null

    private var imageUri: Uri? = null
    private var imageFileName: String? = null



    private var agreementItems: List<Contact2> = ArrayList()


    // LinkedHashMap keeps uploaded Uris in the order they were recorded.
    private var uriIndexMap: MutableMap<Uri, Int> = LinkedHashMap()

    // At most three photos are allowed.
    private val photoLimit = 3

    // Starts at 1, not 0.
    private var selectedIndex2 = 1

    private val logTag54 = "AgreementPersonalInfoVC"

    private val agreementAction = "chi_tra"

    // A new lambda is built on each read, so it always dismisses this fragment as it stands when
    // called.
    private val popAction1: () -> Unit
        get() = { dismissIfAdded() }





    private fun recordUploadedImage(
        uri: Uri?,
        uriIndexMap: MutableMap<Uri, Int>,
        selectedIndex2: Int?,
        uploadeduri: Uri,
        s: String
    ) {
        // 如果是我們想要處理的 Uri，就記錄它
        if (uploadeduri == uri) {
            // Both non-null assertions are reached only when uploadeduri equals uri, so a null uri
            // never gets here; a null selectedIndex2 throws. A second upload of the same Uri
            // overwrites its earlier index.
            uriIndexMap[uri!!] = selectedIndex2!!
        }
    }




    private var pendingItems: List<CategoryItem2> = ArrayList()





    // 先延迟聲明，僅作宣告並不立即初始化
    private val gsonLazy: Lazy<Gson> = lazy { createPlainGson() }
    // Each lazy value is built on first use only; formDataModel and phoneNumberUtil take this
    // controller, and formDataModel calls requireContext, so it must not be read before the
    // fragment is attached.
    private val altGsonLazy: Lazy<Gson> = lazy { createGson() }
    private val formStore: Lazy<AgreementFormStoreData> = lazy { createFormStore() }
    private val formDataModel: Lazy<AgreementFormDataModel> = lazy {createFormDataModel(this) }
    private val phoneNumberUtil: Lazy<PhoneNumberUtil> = lazy { createPhoneNumberUtil(this) }

    private val headerTitle: Lazy<String> = lazy { createHeaderTitle(this) }

    // Each section key maps field names to that section's tags. Section "1" alone carries the
    // agency fields and has no Delete entry, so the first party cannot be removed; sections "2" to
    // "4" each end with a Delete tag.
    private var formSections = listOf(
        "1" to listOf(
            "Header" to FormTag.Header_1,
            "InfoType" to FormTag.InfoType_1,
            "NameChi" to FormTag.NameChi_1,
            "NameEng" to FormTag.NameEng_1,
            "agencyCompanyName" to FormTag.agencyCompanyName_1,
            "agencyLicenseCompany" to FormTag.agencyLicenseCompany_1,
            "agencyLicensePersonal" to FormTag.agencyLicensePersonal_1,
            "IsHK" to FormTag.IsHK_1,
            "HKID" to FormTag.HKID_1,
            "passportno" to FormTag.PASSPORTNO_1,
            "HKIDPic" to FormTag.HKIDPic_1,
            "CompNumber" to FormTag.CompNumber_1,
            "Contact" to FormTag.Contact_1,
            "Phone" to FormTag.Phone_1,
            "Email" to FormTag.Email_1,
            "Address" to FormTag.Address_1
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
            "Delete" to FormTag.Delete_4
        )
    )


    private val photoPickerModel: Lazy<PhotoPicker_DataModel> = lazy {createPhotoPickerModel(this) }



    private val fieldLazy: Lazy<List<CategoryItem2>> = lazy {createContactTypeItems(this) }




    // A smaller per-section field list, in a fixed order starting with the photo, covering just
    // the identity and name fields of each section; sections "1" to "4" match the keys of
    // formSections.
    private var formSections2 = listOf(
        "1" to listOf(
            "HKIDPic" to FormTag.HKIDPic_1, // 照片
            "NameChi" to FormTag.NameChi_1, // 中文姓名
            "NameEng" to FormTag.NameEng_1, // 英文姓名
            "HKID" to FormTag.HKID_1, // 香港身份证
            "IsHK" to FormTag.IsHK_1, // 是否持有香港身份证
            "CompNumber" to FormTag.CompNumber_1, // 公司注册号码
            "Contact" to FormTag.Contact_1 // 联系人姓名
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


    private fun invokeBiConsumer(callback: (((String, BaseFormElement<*>) -> Unit)), value: String, element: BaseFormElement<*>) {
        callback(value, element)
    }

    // 配置刪除按鈕
    private fun configureDeleteButton(deleteButton: FormButtonElement) {
        deleteButton.apply {
            // The delete label is formatted with the landlord word for every section this button
            // is configured on.
            E0(getString(R.string.agreement_contact_delete).format(getString(R.string.agreement_landlord)))
            G0(false)
            F0(ContextCompat.getColor(requireContext(), R.color.color_red))
            Y(ContextCompat.getColor(requireContext(), R.color.color_white))
            e0(true)

            // 綁定按鈕回呼
            T().add {
                // Every press of the delete button is sent to onSecondInfoChanged with the
                // button's text and element.
                text, item ->  onSecondInfoChanged(text, item)  }
        }
    }

    private fun createFormDataModel(controller: AgreementPersonalInfoViewController): AgreementFormDataModel {
        val context = controller.requireContext()
        return AgreementFormDataModel(context)
    }

    // 打開圖片選擇器
    fun showPickerFragment(controller: AgreementPersonalInfoViewController, item: ImagePickerFormElement, contactPhotoMenuKey: String, element: BaseFormElement<*>){
        val picker = PickerFragment().apply {
            this.delegate = controller  // 設定本控制器為 delegate
            this.isMultiSelect = false
            this.maxSelection = item.columnCount
            // The non-null assertion throws if the item has no imageCountProvider or it returns
            // null, so every image element opened here must supply one.
            this.selectedItems = item.imageCountProvider?.invoke()!!
            item.onAddImage?.invoke()


        }
        // The tapped element's H() value is stored before the picker is shown, so the picker's
        // delegate callbacks can find which element to fill.
        controller.selectedIndex = element.H()
        // Focus and info-type tags always point at the first section's fields, whichever section's
        // element opened the picker.
        controller.focusIndex = FormTag.IsHK_1.ordinal
        controller.infoTypeFormTag = FormTag.InfoType_1.ordinal
        // The picker replaces whatever is in the personal-info container and uses the parent
        // fragment manager, so this controller must already be attached.
        replaceFragment(R.id.agreement_personal_info_fragment_container, picker, controller.parentFragmentManager)

    }

    fun onNonHkidSelected(
        controller: AgreementPersonalInfoViewController,
        textElement: TextFormElement2,
        value: String?,
        element: BaseFormElement<*>,
    ) {
        Log.i(controller.logTag54, "非香港身份證持有人: $value")
        // Fields are switched only when the element's U() is true, the HKID has not been confirmed
        // and a value is present; a null value changes nothing.
        if (textElement.U() && !controller.hkidConfirmed && value != null) {
            // Always toggles the fourth section's HKID and passport fields, whichever section
            // called in.
            controller.toggleIdentityFields(value, FormTag.HKID_4, FormTag.PASSPORTNO_4)
        }
    }

    private fun createFormStore(): AgreementFormStoreData {
        return AgreementFormStoreData.newInstance()
    }

}
