package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import hk.com.squarefoot.app.R
import hk.com.squarefoot.app.R.id as ViewIds
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.swipe.ActionRunner
import formbuilder.FormBuilder

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {

    val logTag: String = ""
    /**
     * Each section pairs a title with a list of (title, FormTag) entries; updateAddButtonState
     * reads the entries titled "Header".
     */
    var primarySections : List<Pair<String, List<Pair<String, FormTag>>>> = emptyList()
    var formSections : List<Pair<String, List<Pair<String, FormTag>>>> = emptyList()
    var photoItems: List<CategoryItem2> = emptyList()
    var action: LAFormDataModel.ACTION? = null
    var userType: TYPE? = null
    lateinit var formBuilder: FormBuilder

    private lateinit var rv_property_agreement: RecyclerView
    private var titleView: TextView? = null
    private var backButtonLayout: RelativeLayout? = null
    private var submitView: TextView? = null
    private var containerLayout: RelativeLayout? = null

    private val requestCode = 0

    private var signatureBytes: ByteArray? = null
    private var currentElementId: Int? = null
    private var hkidPromptShown = false
    private var selectedValue: String? = null
    private var photoUri: Uri? = null

    companion object {
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): LAUserInfoViewController {
            val controller = LAUserInfoViewController()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("action", action)
            bundle.putString("detailUrl", detailUrl)
            bundle.putString("privacyProtection", desc)
            controller.arguments = bundle
            return controller
        }
    }

    enum class TYPE {
        LANDLORD,
        AGENCY,
    }

    private fun setupViews() {
        titleView = requireView().findViewById(ViewIds.tv_tool_bar_title)
        backButtonLayout = requireView().findViewById(ViewIds.rl_tool_bar_back)
        submitView = requireView().findViewById(ViewIds.tv_tool_bar_submit)
        containerLayout = requireView().findViewById(ViewIds.rl_loading)
        submitView?.visibility = View.VISIBLE
        submitView?.text = requireContext().getString(R.string.common_confirm)
        titleView?.text = buildAgreementTitle()

        backButtonLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // A fresh main-thread scope is created per click, and it is not tied to the
                // fragment's lifecycle.
                CoroutineScope(Dispatchers.Main).launch { ActionRunner().run(getDismissCallback()) }
            }
        })
        submitView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Saving starts only when checkReminder(true) returns true; the form's confirm
                // button applies the same check, so both paths gate the save identically.
                if (checkReminder(true)) {
                    CoroutineScope(Dispatchers.Main).launch { ActionRunner().run(buildSaveAction()) }
                }
            }
        })

        rv_property_agreement = requireView().findViewById(ViewIds.rv_la_info)

        // 1. Setup LayoutManager
        rv_property_agreement.layoutManager = LinearLayoutManager(requireContext())

        // Hide keyboard on scroll
        rv_property_agreement.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical movement clears focus and hides the keyboard; horizontal-only
                // scrolls leave input focus in place.
                if (dy != 0) { // 當滾動發生時
                    requireView().clearFocus()
                    AppUtils.hideKeyboardForFragment(this@LAUserInfoViewController)
                }
            }
        })
    }

    private fun onContactFieldChanged(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
        // The container is shown only for a non-empty value; a null value counts as length 0 and
        // hides it.
        field.setContainerVisible((value?.length ?: 0) > 0)
        resolveFieldIndex(element)
    }

    private fun onCompanyFieldChanged(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
        field.setContainerVisible((value?.length ?: 0) > 0)
        resolveFieldIndex(element)
    }

    private fun onAddButtonClicked(value: String?, element: BaseFormElement<*>) {
        addSection()
    }

    private fun isAgency(): Boolean = userType == TYPE.AGENCY

    /** 建立公司聯絡人欄位 */
    private fun createCompanyContactField(field: FormCustomEditTextElement) {
        field.z0(getString(R.string.agreement_contact_company_contact))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.G0(false)
        field.setLabelVisible(true)
        field.x0(1)
        field.s0(1)
        field.q0(5)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 配置 Header：title 為空 */
    private fun requiredHeader(headerElement: FormHeaderElement) {
        // Both header setups blank the title and pass false to e0; they are identical.
        headerElement.z0("")
        headerElement.e0(false)
    }

    /** 配置 Header：title 為空 */
    private fun requiredSectionHeader(headerElement: FormHeaderElement) {
        headerElement.z0("")
        headerElement.e0(false)
    }

    /** 建立確認按鈕，點擊後檢查提示再提交 */
    private fun createConfirmButton(button: FormButtonElement) {
        button.E0(getString(R.string.common_confirm))
        button.F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        button.e0(false)
        button.T().add { _, _ ->
            if (checkReminder(true)) {
                CoroutineScope(Dispatchers.Main).launch { ActionRunner().run(buildSaveAction()) }
            }
        }
    }

    /** 建立「非香港身份證持有人」開關，根據使用者類型初始可見性 */
    private fun setSwitchWithKey(switch: TextFormElement2) {
        switch.z0(getString(R.string.agreement_contact_non_hkid))
        // The switch stores "on" and "off" as its two values and starts at "off", so the handler
        // receives one of these strings.
        switch.L0("on")
        switch.K0("off")
        switch.E0("off")
        switch.e0(false)
        // The non-HKID switch is shown for landlords and hidden for agencies, matching the phone
        // and email fields.
        switch.G0(!isAgency())
        switch.x0(1)
        switch.j0(true)
        switch.T().add { two, _ ->
            Log.i(logTag, "非香港身份證持有人: $two")
            // The identity fields swap only when the switch's U() is true, the HKID prompt has not
            // yet been shown, and a value was delivered; a null value is ignored.
            if (switch.U() && !hkidPromptShown && two != null) {
                toggleIdentityFields(two, FormTag.HKID_1, FormTag.PASSPORTNO_1)
            }
        }
    }

    /** 建立地址欄位 */
    private fun createAddressField(textArea: FormMultiLineEditTextElement) {
        textArea.z0(getString(R.string.agreement_contact_address))
        textArea.i0(Gravity.END or Gravity.CENTER_VERTICAL)
        textArea.e0(true)
        textArea.G0(true)
        textArea.x0(5)
        textArea.j0(false)
    }

    /** 建立身份證號碼(HKID)欄位，設置輸入驗證 */
    private fun createIdentificationField(field: FormCustomEditTextElement) {
        field.z0(getString(R.string.agreement_contact_hkid))
        // The hint shows the expected HKID shape: a letter, six digits and a bracketed check
        // character.
        field.n0("A1234567(8)")
        field.i0(Gravity.END)
        field.e0(false)
        field.G0(false)
        field.y0(false)
        field.setLabelVisible(false)
        field.x0(1)
        // The passport fields below also use the HKID input type.
        field.setType(FormCustomEditTextElement.TYPE.HKID)
        field.s0(1)
        // The HKID field passes 6 to q0 while most other inputs pass 5.
        field.q0(6)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 建立護照號碼(PASSPORTNO)欄位，預設隱藏 */
    private fun createPassportField(field: FormCustomEditTextElement) {
        // The label is built from a document-number format string filled with the passport name,
        // so the same format can serve other document kinds.
        field.z0(getString(R.string.agreement_contact_doc_no, getString(R.string.agreement_contact_passport)))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.y0(false)
        field.setLabelVisible(false)
        field.x0(1)
        field.G0(false)
        // The passport field reuses the HKID type rather than a separate passport type.
        field.setType(FormCustomEditTextElement.TYPE.HKID)
        field.s0(1)
        field.q0(5)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 建立公司表單的護照號碼(PASSPORTNO)欄位，預設隱藏 */
    private fun createCompanyPassportField(field: FormCustomEditTextElement) {
        field.z0(getString(R.string.agreement_contact_doc_no, getString(R.string.agreement_contact_passport)))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.y0(false)
        field.setLabelVisible(false)
        field.x0(1)
        field.G0(false)
        field.setType(FormCustomEditTextElement.TYPE.HKID)
        field.s0(1)
        field.q0(5)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 只在此頁仍位於返回堆疊頂端時執行 */
    private fun runIfTopFragment() {
        // The dismiss callback runs only while this fragment is attached and u0() on the parent
        // manager equals backStackLevel(), so a delayed call after another page has been pushed
        // does nothing.
        if (isAdded && parentFragmentManager.u0() == backStackLevel()) {
            ActionRunner().run(getDismissCallback())
        }
    }

    /** 建立電話欄位，代理類型時隱藏 */
    private fun createPhoneField(field: FormCustomEditTextElement) {
        field.z0(requireContext().getString(R.string.contactInfo_phone))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.y0(true)
        field.setLabelVisible(true)
        field.G0(!isAgency())
        field.x0(1)
        field.s0(1)
        field.q0(5)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 建立姓名欄位 */
    private fun createNameField(field: FormCustomEditTextElement) {
        field.z0(getString(R.string.contactInfo_name))
        field.i0(Gravity.END)
        field.e0(true)
        field.G0(true)
        field.x0(1)
        field.j0(false)
    }

    /**
     * A new PhoneNumberUtil is created on every call, and requireContext() throws if the fragment
     * is not attached.
     */
    private fun createPhoneNumberUtil(): PhoneNumberUtil = PhoneNumberUtil.createInstance(requireContext())

    /** 建立牌照號碼欄位 */
    private fun createLicenseField(field: FormCustomEditTextElement) {
        field.z0(getString(R.string.agreement_contact_contact_license))
        field.i0(Gravity.END)
        field.e0(true)
        field.G0(true)
        field.x0(1)
        field.j0(false)
    }

    private fun buildResultAction(): () -> Unit = { handleResultAction() }

    /** 建立電郵欄位，代理類型時隱藏 */
    private fun createEmailField(field: FormCustomEditTextElement) {
        field.z0(requireContext().getString(R.string.member_form_email))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.setLabelVisible(false)
        field.x0(1)
        field.G0(!isAgency())
        field.s0(1)
        field.q0(6)
        field.T().add { two, element -> onEmailChanged(field, two, element) }
    }

    private fun saveContactJson(json_str: String) {
        when(userType) {
            // The landlord and agency contact JSON go under separate preference keys, so one type
            // never overwrites the other's saved contact.
            TYPE.LANDLORD -> AppUtils.putPreference(json_str, "landordContact_la")
            TYPE.AGENCY -> AppUtils.putPreference(json_str, "agencyContact_la")
            // With no user type set, nothing is saved.
            null -> {}
        }


    }

    private fun updateAddButtonState() {
        // The Add button starts hidden and becomes visible only if some primary section has a
        // "Header" entry whose header element's U() is false; if no section qualifies, it stays
        // hidden.
        val addButton = formBuilder.getElement(FormTag.Add.ordinal) as FormButtonElement
        addButton.G0(false)
        // 只要任一 Header 元素的 U() 為 false，就允許 Add
        for ((_, content) in primarySections) {
            // Only entries titled exactly "Header" are checked, and each is looked up by the
            // ordinal of its FormTag, so the builder must hold a FormHeaderElement under that
            // ordinal or the cast throws.
            val configured = content.any { (title, tag) ->
                title == "Header" && !(formBuilder.getElement(tag.ordinal) as FormHeaderElement).U()
            }
            if (configured) {
                addButton.G0(true)
                // Returning on the first qualifying section keeps the button visible without
                // scanning the rest.
                return
            }
        }
    }

}
