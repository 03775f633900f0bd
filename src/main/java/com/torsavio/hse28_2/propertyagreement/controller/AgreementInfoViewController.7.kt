package com.torsavio.hse28_2.propertyagreement.controller

import android.content.DialogInterface
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.MenuClickListener
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormData.AgreementFormStoreData
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import hk.com.squarefoot.app.R
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import formbuilder.FormBuilder
import app.forms.PicFormItem
import estate2.Estate

/**
 * This controller acts as the delegate for the form, picker, popup and photo models, and gets
 * their callbacks on this instance.
 */
class AgreementInfoViewController : BaseViewController(), AutoTextPopup_ViewControllerDelegate, AgreementFormInfoDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, AgreementFormDataModelDelegate {

    private val logTag = "AgreeForm"

    /**
     * requireContext() throws if the controller is not attached, so these lazy models must first
     * be read after attach. Each one is built once per controller instance.
     */
    private val agreementFormDataModel by lazy {
        val con = requireContext()
        val model = AgreementFormDataModel(con)
        model
    }
    private val formInfoModel by lazy {
        val con = requireContext()
        val model = AgreementFormInfoDataModel(con)
        model
    }
    /**
     * secondFormInfoModel and thirdFormInfoModel are separate instances of the same model type, so
     * their state is kept apart from formInfoModel.
     */
    private val secondFormInfoModel by lazy {
        val con = requireContext()
        val model = AgreementFormInfoDataModel(con)
        model
    }
    private val thirdFormInfoModel by lazy {
        val con = requireContext()
        val model = AgreementFormInfoDataModel(con)
        model
    }
    private val storeData by lazy {
        AgreementFormStoreData.newInstance()
    }
    private val photoPickerDataModel by lazy {
        val con = requireContext()
        val model = PhotoPicker_DataModel(con)
        model
    }
    private var requestCode: Int = 0

    private lateinit var formBuilder: FormBuilder
    private lateinit var rv_property_agreement_info: RecyclerView
    private var headerText: TextView? = null
    private var titleView: TextView? = null
    private var containerLayout: RelativeLayout? = null
    private var footerTextView: TextView? = null

    private var rootView: View? = null

    private var selectedEstate: Estate? = null
    private var draftId: String? = null
    private var photoItems: List<PicFormItem>? = null
    var secondTermsTenancy = false
    private var keyPicNames: Map<Uri, String>? = null
    private var securityMaxBondNotes: String? = null
    private var agreementId: String? = null
    private var agreementId2: String? = null
    private var pickerTag: Int? = null

    // While true, value observers skip their side effects
    private var isFillingForm = false
    private var isDataLoaded = false
    private var isSaved = false

    private fun setupAddressChiElement(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.property_list_street) + " (" + getString(R.string.property_list_chi) + ")")
        element.n0("(" + getString(R.string.form_please_enter) + ")")
        element.i0(8388613)
        element.e0(false)
        element.y0(true)
        element.j1(true)
        element.x0(1)
        element.w0(250)
        element.s0(1)
        element.q0(6)
        // The listener passes this element on, so the handler can update it along with the element
        // that fired the change.
        element.T().add { s, formElement -> onAddressChiChanged(element, s, formElement) }
    }

    private fun onRentAmountPerMonthChanged(element1: FormCustomEditTextElement, builder: FormBuilder, s: String?,
            element: com.thejuki.kformmaster.model.a_2<String>) {
        Log.i(logTag, "rentAmountPerMonth: " + s)
        // A null value counts as length 0, so X0 gets false for both null and "".
        element1.X0((s?.length ?: 0) > 0)
        // Recalculation is skipped while isFillingForm is true, so filling the form from saved
        // data does not overwrite the commission fee or the rent summary.
        if (!isFillingForm) {
            getIntValue(element)
            updateCommissionFee()
            // This runs only for an empty string, not for null. The cast throws if the element
            // with this tag is not a c_2.
            if (s != null && s.length == 0) {
                (builder.findElement(FormTag.commissionFee5050.ordinal) as c_2).G0(true)
            }
            Log.i(logTag, "isFocus: " + element1.S0())
            // The rent summary is refreshed only when S0() on the rent field returns false. The
            // log above labels that value as focus.
            if (!element1.S0()) {
                updateRentSummary()
            }
        }
    }

    private fun onSubletRightDescChanged(element1: FormCustomEditTextElement, s: String?,
            element: com.thejuki.kformmaster.model.a_2<String>) {
        Log.i(logTag, "subletRightDesc: " + s)
        element1.X0((s?.length ?: 0) > 0)
    }

    private fun onIncludeInitialReceiptsChanged(s: String?, element: com.thejuki.kformmaster.model.a_2<String>) {
        Log.i(logTag, "includeInitialReceipts: " + s)
    }

    // Dialog button that only dismisses the dialog
    private fun onDialogCancel(dialog: DialogInterface, which: Int) {}

    private fun onAddressChiChanged(element1: FormCustomEditTextElement, s: String?,
            element: com.thejuki.kformmaster.model.a_2<String>) {
        element1.X0((s?.length ?: 0) > 0)
        Log.i(logTag, "addressChi: " + s)
        // k0(null) is called only for non-empty text. Clearing the field leaves that state as it
        // was.
        if (!(s == null || s.length == 0)) {
            element.k0(null)
        }
    }

    private fun setupManagementFeeSwitch(switch: TextFormElement2) {
        switch.z0(getString(R.string.agreement_lease_management_fee))
        switch.L0("1")
        switch.K0("0")
        switch.E0("0")
        switch.e0(true)
        switch.x0(1)
        switch.G0(false)
        // Each change to the switch is only logged.
        switch.T().add { s, formElement -> onManagementFeeChanged(s, formElement) }
    }

    private fun setupGasSwitch(builder: FormBuilder, switch: TextFormElement2) {
        switch.z0(getString(R.string.agreement_lease_utilities_gas))
        switch.L0("1")
        switch.K0("0")
        switch.E0("0")
        switch.e0(true)
        switch.G0(false)
        switch.x0(1)
        // This switch's changes go to onWifiProvidedChanged, which sets the gas current-reading
        // field.
        switch.T().add { s, formElement -> onWifiProvidedChanged(builder, s, formElement) }
    }

    private fun setupRequiredHeader(header: FormHeaderElement) {
        header.e0(false)
        header.Z(false)
        header.K0(false)
    }

    /**
     * Marks failed uploads as in progress again and restarts the upload.
     */
    private fun retryFailedUploads(imagePicker: ImagePickerFormElement, dialog: DialogInterface, which: Int) {
        // A new map is built rather than writing into uploadStatus while iterating it. The
        // LinkedHashMap keeps the original key order, so {a: FAIL, b: DONE} becomes {a: PROGRESS,
        // b: DONE}.
        val map = LinkedHashMap<Uri, String>()
        for ((key, value) in imagePicker.uploadStatus) {
            if (value == "FAIL") {
                map[key] = "PROGRESS"
                continue
            }
            map[key] = value
        }
        // The statuses are swapped in before uploadPhotos is called, so the restarted upload gets
        // the PROGRESS entries.
        imagePicker.uploadStatus = map
        photoPickerDataModel?.uploadPhotos(PhotoPicker_DataModel.ACTION.create,
            PhotoPicker_DataModel.APPLICATION.property, imagePicker.images, imagePicker.uploadStatus)
    }

    private fun setupAddressEngElement(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.property_list_street) + " (" + getString(R.string.property_list_eng) + ")")
        element.n0("(" + getString(R.string.form_please_enter) + ")")
        element.i0(8388613)
        element.e0(false)
        element.y0(true)
        element.j1(true)
        element.x0(1)
        element.q0(6)
        element.T().add { s, formElement -> onAddressEngChanged(element, s, formElement) }
    }

    private fun onManagementFeeChanged(s: String?, element: com.thejuki.kformmaster.model.a_2<String>) {
        Log.i(logTag, "fee_landlord_responsible_management_fee: " + s)
    }

    private fun onWifiProvidedChanged(builder: FormBuilder, s: String?, element: com.thejuki.kformmaster.model.a_2<String>) {
        Log.i(logTag, "isWifiProvided: " + s)
        if (!isFillingForm) {
            val gasReading: com.thejuki.kformmaster.model.a_2<*> =
                builder.findElement(FormTag.separatedMetered_gas_current_reading.ordinal) as FormCustomEditTextElement
            // The reading field gets true only when the switch value is exactly "1" and the
            // property type is SUB_DIVIDED. A null value compares as not equal, so it gives false.
            gasReading.G0(s.equals("1") && isPropertyType("SUB_DIVIDED"))
            gasReading.b()
        }
    }

    /**
     * Confirm and reset use the same two colours in swapped roles: white on green here, green on
     * white for reset.
     */
    private fun setupConfirmButton(button: c_2) {
        button.E0(getString(R.string.common_confirm))
        button.F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        button.e0(false)
        button.T().add { s, e -> onConfirmButtonClicked(s, e) }
    }

    /**
     * Finds the toolbar and list views and sets up their listeners.
     */
    private fun initRecyclerView() {
        headerText = requireView().findViewById<TextView>(R.id.tv_tool_bar_title)
        titleView = requireView().findViewById<TextView>(R.id.tv_tool_bar_sub_title)
        containerLayout = requireView().findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        footerTextView = requireView().findViewById<TextView>(R.id.tv_tool_bar_submit)
        footerTextView?.visibility = View.VISIBLE
        titleView?.visibility = View.VISIBLE

        footerTextView?.text = requireContext().getString(R.string.common_confirm)
        headerText?.text = requireContext().getString(R.string.member_agreement_info)

        // The subtitle is the agreement title and subtitle joined by " - ".
        titleView?.text = getAgreementTitle() + " - " + getAgreementSubtitle()

        // MenuClickListener for back button
        containerLayout?.setOnClickListener(object : MenuClickListener() {
            override fun onMenuClick(v: View) {
                // The back button does not run validateForm. It saves a draft only when
                // isAgreementValid() is true; otherwise the tap does nothing.
                if (isAgreementValid()) {
                    CoroutineScope(Dispatchers.c()).launch {
                        saveDraftAndClose()
                    }
                }
            }
        })

        // MenuClickListener for submit button
        footerTextView?.setOnClickListener(object : MenuClickListener() {
            override fun onMenuClick(v: View) {
                // && stops early, so isAgreementValid runs only after validateForm(true) passes.
                // If either fails, nothing is launched.
                if (validateForm(true) && isAgreementValid()) {
                    CoroutineScope(Dispatchers.c()).launch {
                        submitForm()
                    }
                }
            }
        })

        rv_property_agreement_info = requireView().findViewById(R.id.rv_property_agreement_info)
        rv_property_agreement_info.layoutManager = LinearLayoutManager(requireContext())

        rv_property_agreement_info.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any vertical scroll, up or down, clears focus and hides the keyboard.
                if (dy != 0)
                {
                    requireView().clearFocus()
                    AppUtils.hideKeyboard(this@AgreementInfoViewController)
                }
                // check whether the RecyclerView scrolls down
                if (dy > 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = recyclerView.layoutManager?.G()!!
                    val totalItemCount = recyclerView.layoutManager?.itemCount!!
                    val pastVisiblesItems = layoutManager.T1()
                    val FirstVisiblesItems = layoutManager.P1()
                    Log.i("onScrolled", "visibleItemCount:"+visibleItemCount)
                    Log.i("onScrolled", "totalItemCount:"+totalItemCount)
                    Log.i("onScrolled", "pastVisiblesItems:"+pastVisiblesItems)
                    Log.i("onScrolled", "FirstVisiblesItems:"+FirstVisiblesItems)

                    // find returns the first item whose H() equals the reminder tag, or null if
                    // there is none.
                    val results=formBuilder.getItems().find(){it.H()==FormTag.includeInitialReceiptsReminder.ordinal}
                    Log.i("onScrolled", "tag:"+results?.H())
                }
            }
        })

        // Reading these properties here also creates the lazy models, so requireContext() must
        // already succeed at this point.
        autoTextPopupModel.delegate = this
        agreementFormDataModel.delegate = this
        photoPickerDataModel.delegate = this
    }

    private fun onAddressEngChanged(element1: FormCustomEditTextElement, s: String?,
            element: com.thejuki.kformmaster.model.a_2<String>) {
        element1.X0((s?.length ?: 0) > 0)
        Log.i(logTag, "addressEng: " + s)
        if (!(s == null || s.length == 0)) {
            element.k0(null)
        }
    }

    private fun setupManagementFeeLabel(label: SpannableFormElement) {
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        label.e0(true)
        label.S0(false)
        label.z0(getString(R.string.agreement_lease_management_fee))
        label.T().add { s, formElement -> onRentCollectMethodReminderChanged(s, formElement) }
    }

    private fun setupCurrentReadingElement(element: FormCustomEditTextElement) {
        element.z0("   " + getString(R.string.agreement_lease_utilities_current_reading))
        element.n0(getString(R.string.form_please_enter))
        element.i0(8388613)
        element.f0(true)
        element.e0(false)
        element.Z(false)
        element.G0(false)
        element.w0(20)
        element.x0(1)
        element.j1(true)
        element.s0(2)
        element.q0(5)
        element.T().add { s, formElement -> onWifiProvidedNameChanged(element, s, formElement) }
    }

    private fun onConfirmButtonClicked(s: String?, e: com.thejuki.kformmaster.model.a_2<String>) {
        // This button checks only validateForm(true). It does not call isAgreementValid() as the
        // toolbar submit does.
        if (validateForm(true)) {
            CoroutineScope(Dispatchers.c()).launch {
                submitForm()
            }
        }
    }

    /**
     * Call this before using formBuilder. Reading a lateinit property that has not been set throws
     * UninitializedPropertyAccessException.
     */
    private fun isFormBuilderInitialized(): Boolean {
        return ::formBuilder.isInitialized
    }

    private fun setupResetButton(button: c_2) {
        button.E0(getString(R.string.common_submit_reset))
        button.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_white))
        button.e0(true)
        button.T().add { s, e -> onResetButtonClicked(s, e) }
    }

    private fun onRentCollectMethodReminderChanged(s: String?, element: com.thejuki.kformmaster.model.a_2<String>) {
        Log.i(logTag, "rentCollect_Method_reminder: " + s)
    }

    private fun onWifiProvidedNameChanged(element1: FormCustomEditTextElement, s: String?,
            element: com.thejuki.kformmaster.model.a_2<String>) {
        Log.i(logTag, "wifiProvidedName: " + s)
        element1.X0((s?.length ?: 0) > 0)
    }

    private fun setupOtherRequiredHeader(header: FormHeaderElement) {
        header.e0(false)
        header.Z(false)
        header.K0(false)
    }

    private fun onResetButtonClicked(s: String?, e: com.thejuki.kformmaster.model.a_2<String>) {
        resetForm()
    }
}
