package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.swipe.ActionRunner
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate,
    AgreementFormDataModelDelegate {

    private var action: AgreementFormDataModel.ACTION? = null
    private var agreementType: TYPE? = null
    lateinit var rv_property_agreement: RecyclerView
    var headerText: TextView? = null
    var headerLayout: RelativeLayout? = null
    var footerText: TextView? = null
    private var footerLayout: RelativeLayout? = null
    var selectedIndex: Int? = null
    var focusIndex: Int? = null
    private var hkidConfirmed = false
    private val logTag: String = "AgreementPersonalInfoViewController"
    /**
     * Maps each picked image Uri to an Int index; it must be assigned before its first read, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var uriIndexes: MutableMap<Uri, Int>
    /**
     * Form layout as a list of section titles, each with a mutable list of label and FormTag
     * pairs.
     */
    lateinit var formSections2: List<Pair<String, MutableList<Pair<String, FormTag>>>>
    /**
     * Created on first use because requireContext() throws before the fragment is attached.
     */
    private val photoPickerModel: PhotoPicker_DataModel by lazy {
        PhotoPicker_DataModel(requireContext())
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): AgreementPersonalInfoViewController {
            val controller = AgreementPersonalInfoViewController()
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
        TENANT,
        BUYER,
        AGENCY
    }


    private fun setupEnglishNameField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_name) + "(" + getString(R.string.form_translate_eng) + ")")
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.j1(true)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(6)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    private fun setupPassportField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_doc_no, getString(R.string.agreement_contact_passport)))
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.y0(true)
        element1.j1(true)
        element1.x0(1)
        element1.G0(false)
        // Passport input reuses the HKID element type, so it is handled like the HKID field.
        element1.setType(FormCustomEditTextElement.TYPE.HKID)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(5)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    private fun setupPersonalEnglishNameField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_name) + "(" + getString(R.string.form_translate_eng) + ")")
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.j1(true)
        element1.x0(1)
        // Unlike the other name field, G0 here depends on the type: it is false for agency
        // agreements and true for every other type.
        element1.G0(!isAgencyType)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(5)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    private fun setupChineseNameField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_name) + "(" + getString(R.string.form_translate_chi) + ")")
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        // The Chinese name field has no validateElement call in its listener, so edits to it only
        // change container visibility.
        element1.q0(6)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
        }
    }

    private fun setupNonHkidSwitch(customSwitch: TextFormElement2) {
        customSwitch.z0(getString(R.string.agreement_contact_non_hkid))
        // The switch values are the strings "on" and "off", and it starts as "off"; listeners
        // receive these strings as s.
        customSwitch.L0("on")
        customSwitch.K0("off")
        customSwitch.E0("off")
        customSwitch.e0(false)
        customSwitch.G0(false)
        customSwitch.x0(1)
        customSwitch.j0(true)
        customSwitch.T().add { s, element ->
            Log.i(logTag, "非香港身份證持有人: $s")

            // Identity fields are swapped only when the switch reports U() true and no HKID has
            // been confirmed yet; once hkidConfirmed is set, toggling the switch leaves the HKID
            // and passport fields unchanged.
            if (customSwitch.U() && !hkidConfirmed && s != null) {
                toggleIdentityFields(s, FormTag.HKID_2, FormTag.PASSPORTNO_2)
            }
        }
    }

    // Runs the pending action only while this fragment is still on top of the back stack.
    private fun runActionIfTopOfStack() {
        // The fragment counts as on top only when the back stack size equals the position recorded
        // for it; any fragment pushed above it makes the counts differ and the action is skipped.
        if (isAdded && parentFragmentManager.backStackEntryCount == getBackStackPosition()) {
            ActionRunner().execute(getPendingAction())
        }
    }

    private fun initViews() {
        headerText = requireView().findViewById(R.id.tv_tool_bar_title)
        headerLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        footerText = requireView().findViewById(R.id.tv_tool_bar_submit)
        footerLayout = requireView().findViewById(R.id.rl_loading)
        // The submit text view is reused as the confirm button, so it is forced visible and
        // relabelled.
        footerText?.setVisibility(View.VISIBLE)
        footerText?.setText(requireContext().getString(R.string.common_confirm))

        headerText?.setText(getTypeInfoTitle())
        headerLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The back button saves the agreement instead of leaving directly, but only when
                // checkPhotoUploads() returns true.
                if (checkPhotoUploads()) {
                    // saveAgreement is launched on the main dispatcher, so anything it does to
                    // views runs on the UI thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        saveAgreement()
                    }
                }
            }
        })

        footerText?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Confirm first runs handleReminderToggle(true) and then checkPhotoUploads();
                // confirmAgreement is launched only when both return true, so a false from either
                // stops the submission.
                if (handleReminderToggle(true)) {
                    if (checkPhotoUploads()) {
                        CoroutineScope(Dispatchers.Main).launch {
                            confirmAgreement()
                        }
                    }
                }
            }
        })

        rv_property_agreement = requireView().findViewById(R.id.rv_property_agreement)

        rv_property_agreement.setLayoutManager(LinearLayoutManager(requireContext()))

        // 加入 OnScrollListener，當用戶開始滑動頁面時，清除焦點並隱藏鍵盤。
        rv_property_agreement.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical movement counts; a scroll event with dy of zero, such as a
                // horizontal or layout-triggered one, keeps focus and the keyboard.
                if (dy != 0) {
                    // Focus is cleared on the whole fragment view before hiding the keyboard, so
                    // no field stays focused and reopens it.
                    requireView().clearFocus()
                    hideKeyboardForFragment()
                }
            }
        })

        // Delegates are registered last, after the views and list are set up.
        photoPickerModel.setDelegate(this)

        getFormDataModel().setDelegate(this)
    }

    private fun setupCompanyNoField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_company_no))
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.j1(true)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(5)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
        }

    }

    private fun setupCompanyContactField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_company_contact))
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.j1(true)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(5)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    private fun setupHkidField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_hkid))
        // The hint shows the expected HKID layout of one letter, seven digits and a bracketed
        // check character.
        element1.n0("A1234567(8)")
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.y0(true)
        element1.j1(true)
        element1.x0(1)
        element1.setType(FormCustomEditTextElement.TYPE.HKID)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(6)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    private fun setupPhoneField(element1: FormCustomEditTextElement) {
        element1.z0(requireContext().getString(R.string.contactInfo_phone))
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.j1(true)
        element1.y0(true)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(6)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    /**
     * Built lazily on first access, once the fragment has a context, and then reused for every
     * phone check.
     */
    private val phoneNumberUtil: PhoneNumberUtil by lazy {
        PhoneNumberUtil.createInstance(requireContext())
    }

    /**
     * The scan label is formatted once, with the ID document name inserted into the scan string,
     * and cached for the fragment's lifetime.
     */
    private val idDocScanText: String by lazy {
        requireContext().resources
            .getString(
                R.string.agreement_contact_scan,
                requireContext().resources.getString(R.string.agreement_contact_id_doc)
            )
    }

    /**
     * Returns a deferred callback; the redirect happens only when the returned function is
     * invoked, not when it is created.
     */
    private fun createRedirectAction(redirectTo: AppNavigation): () -> Unit {
        return { onRedirect(redirectTo) }
    }

}
