package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseViewController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormData.AgreementFormStoreData
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import com.thejuki.kformmaster.model.FormPickerDateElement as s_2
import estate2.Estate
import app.forms.PicFormItem
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder

class AgreementInfoViewController : BaseViewController(),
    AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {
    val logTag: String = AgreementInfoViewController::class.java.simpleName
    val requestCode: Int = 201
    /**
     * Built on first use with requireContext(), so the first access must happen while a context is
     * available.
     */
    private val formInfoDataModel: AgreementFormInfoDataModel by lazy { AgreementFormInfoDataModel(requireContext()) }
    private val storeData: AgreementFormStoreData by lazy { AgreementFormStoreData() }
    /**
     * Computed once on first access, so later changes to agreementBuyRents or leaseType do not
     * change the title.
     */
    val formTitle: String by lazy { getAgreementBuyRentsName() + getLeaseTypeName() }
    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView
    private var titleView: TextView? = null

    var agreementFormInfo: List<Pair<String, String>>? = null
    private var photoItems: List<PicFormItem>? = null
    private var agreementId2: String? = null
    private var agreementBuyRents: String? = null
    private var leaseType: String? = null
    private var isWithAgency = false
    private var secondTermsTenancy = false
    private var keyPicNames: MutableMap<Uri, String>? = null
    private var selectedEstate: Estate? = null
    private var suppressValidation = false
    private var editable = false
    private var firstTermsTenancy = false
    private var activeFormItemId: Int? = null

    private var firstRentalPrice : Int = 0
    private var draftId: String? = null

    var delegate: AgreementInfoViewControllerDelegate? = null

    private var cpiPercent: String = ""

    /**
     * Any value other than "LEASE" or "PURCHASE", null included, gives an empty name, so that part
     * of the title is blank.
     */
    fun getAgreementBuyRentsName(): String {
        return when (agreementBuyRents) {
            "LEASE" -> getString(R.string.agreement_lease)
            "PURCHASE" -> getString(R.string.agreement_buy)
            else -> ""
        }
    }

    // Recalculates the lease end date from the duration, start date and free periods;
    // an empty value hides the duration reminder and resets the end date.
    fun updateLeaseEndDate(value: String, otherThread: Boolean = false) {
        if (value.length <= 0) {
            try {
                // formBuilder is lateinit, so the form must be built before any element is
                // touched.
                if (isFormCreated()) {
                    (formBuilder.getElement(FormTag.leaseDurationReminder.ordinal) as SpannableFormElement).G0(false)
                    (formBuilder.getElement(FormTag.leaseEndDate.ordinal) as FormCustomEditTextElement).setDisplayText("--")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(logTag, e.message.toString())
            }
            return
        }
        try {
            val leaseDurationMonths =
                (formBuilder.getElement(FormTag.leaseDurationMonths.ordinal) as DropDownFormElement).S()
            val leaseStartDate = (formBuilder.getElement(FormTag.leaseStartDate.ordinal) as s_2).S()
            var freePeriods =
                (formBuilder.getElement(FormTag.rentAmountFreePeriods.ordinal) as FormCustomEditTextElement).S()
            // A blank free period counts as zero days, so the end date can still be worked out
            // from the duration and start date alone.
            if (freePeriods.length <= 0) {
                freePeriods = "0"
            }
            // Both the duration and the start date must be set. Otherwise nothing is recalculated
            // and the end date keeps its last value.
            if (leaseDurationMonths.length > 0 && leaseStartDate.length > 0) {
                // The caller chooses the model: threadFormInfoDataModel when otherThread is set,
                // otherwise formInfoDataModel.
                if (otherThread) {
                    threadFormInfoDataModel.calculateLeaseEndDate(leaseDurationMonths, leaseStartDate, freePeriods)
                } else {
                    formInfoDataModel.calculateLeaseEndDate(leaseDurationMonths, leaseStartDate, freePeriods)
                }
            }
            Log.i(logTag, "checkin_start_date isValidDate:$value")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, e.message.toString())
        }
    }

    fun setPicFormItems(formTag: FormTag, picFormItems: List<PicFormItem>) {
        // The cast is outside the try, so a tag that is not an image element throws to the caller.
        val imageElement = formBuilder.getElement(formTag.ordinal) as ImagePickerFormElement
        try {
            imageElement.picIds.clear()
            // Indexes are 1-based and follow list order, e.g. three items get 1, 2, 3. A repeated
            // URL keeps only the index of its last occurrence.
            val uriToIndex: MutableMap<Uri, Int> = LinkedHashMap()
            picFormItems.forEachIndexed { index, item ->
                val uri = Uri.parse(item.url)
                uriToIndex[uri] = index + 1
                imageElement.picStatuses[uri] = "EXIST"
                imageElement.picIds[uri] = item.id
                imageElement.picTypes[uri] = item.type.toString()
            }
            imageElement.uriIndexes = uriToIndex
        } catch (e: Exception) {
            Log.i(logTag, "setPicFormItems isValidDate:" + imageElement.R().toString())
        }
    }

    fun updateRentIncreaseType(value: String?) {
        // "CPI" shows the CPI cap and hides the percentage cap, "PERCENTAGE" does the reverse, and
        // any other value, null included, hides both.
        if (value == "CPI") {
            (formBuilder.getElement(FormTag.rentIncreasseMaxPerCPI.ordinal) as c_2).G0(true)
            (formBuilder.getElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement)
                .G0(false)
            return
        }
        if (value == "PERCENTAGE") {
            (formBuilder.getElement(FormTag.rentIncreasseMaxPerCPI.ordinal) as c_2).G0(false)
            (formBuilder.getElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement)
                .G0(true)
            return
        }
        (formBuilder.getElement(FormTag.rentIncreasseMaxPerCPI.ordinal) as c_2).G0(false)
        (formBuilder.getElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement)
            .G0(false)
    }

    fun submitAgreementInfo() {
        val list = getFormValues()
        // A null result from getFormValues() means nothing is submitted.
        if (list != null) {
            // Flags are sent as "1"/"0" strings alongside the form values.
            list.add(Pair("isSecondTermsTenancy", if (secondTermsTenancy) "1" else "0"))
            // Throws if agreementBuyRents or leaseType has not been set before submitting.
            list.add(Pair("agreementBuyRents", agreementBuyRents!!))
            list.add(Pair("agreementLeaseType", leaseType!!))
            list.add(Pair("isWithAgency", if (isWithAgency) "1" else "0"))
            submitFormInfoDataModel.submitFormInfo(list)
        }
    }

    fun getLeaseTypeName(): String {
        return when (leaseType) {
            "BED" -> getString(R.string.agreement_bed)
            "WHOLE_FLAT" -> getString(R.string.agreement_flat)
            "SUB_DIVIDED" -> getString(R.string.agreement_sub_divided)
            else -> ""
        }
    }

    companion object {
        fun configureNotesField(controller: AgreementInfoViewController, notesField: FormCustomEditTextElement) {
            // Three leading spaces are part of the hint text.
            notesField.setHint("   " + controller.getString(R.string.agreement_lease_other_desc_notes))
            notesField.setErrorMessage(controller.getString(R.string.form_please_enter))
            notesField.setGravity(Gravity.END)
            notesField.setFocusable(true)
            notesField.setCollapsible(false)
            notesField.setClickable(false)
            notesField.G0(false)
            notesField.setMaxLength(20)
            notesField.setMaxLines(1)
            notesField.setMinLines(6)
            notesField.T().add { s, element -> onPetsAllowedDescChanged(controller, notesField, s, element) }
        }

        // Stores the index for the selected URI once it is found among the uploaded ones.
        private fun forEachUploadedUri(
            uploadedUris: Map<Uri, String>,
            uriToIndex: MutableMap<Uri, Int>,
            selecteduri: Uri,
            index: Int,
        ) {
            uploadedUris.forEach { uri, s -> updateUploadedUriIndex(selecteduri, uriToIndex, index, uri, s) }
        }

        fun configureLeaseTermFreePeriod(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
            field.setHint(controller.getString(R.string.agreement_lease_term_free_period))
            field.setGravity(Gravity.END)
            field.setFocusable(true)
            field.setCollapsible(true)
            field.setClickable(false)
            field.setMaxLength(20)
            field.setMaxLines(1)
            field.setClearable(true)
            // Free period is entered in whole days. updateLeaseEndDate passes it as a string to
            // calculateLeaseEndDate.
            field.setType(FormCustomEditTextElement.TYPE.Int)
            field.setLabel(controller.getString(R.string.agreement_lease_term_free_period_day))
            field.setMinLines(6)
            field.T().add { s, element -> onLeaseTermChanged(field, controller, s, element) }
        }

        fun onFieldValueChanged(
            field: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            s: String?,
            element: BaseFormElement<*>
        ) {
            // Null text counts as length 0, so the container shows only for non-empty text.
            field.setContainerVisible(s?.length ?: 0 > 0)
            // While suppressValidation is set, edits change visibility only and skip validation.
            if (!controller.suppressValidation) controller.validateElement(element)
        }

        fun onPetsAllowedDescChanged(
            controller: AgreementInfoViewController,
            field: FormCustomEditTextElement,
            s: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "petsAllowedDesc: $s")
            field.setContainerVisible(s?.length ?: 0 > 0)
        }

        private fun updateUploadedUriIndex(
            selecteduri: Uri,
            uriToIndex: MutableMap<Uri, Int>,
            index: Int,
            uri: Uri,
            s: String,
        ) {
            // Only the entry equal to the selected URI gets the index. Other entries in uriToIndex
            // are left unchanged.
            if (uri == selecteduri) {
                uriToIndex[uri] = index
            }
        }

        fun onLeaseTermChanged(
            field: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            s: String?,
            element: BaseFormElement<*>
        ) {
            field.setContainerVisible(s?.length ?: 0 > 0)
            if (!controller.suppressValidation) {
                // Empty text passes "0" instead of "", so clearing the free period still
                // recalculates the end date rather than resetting it to "--". The value only
                // decides which branch runs. The free period itself is read back from the form.
                if (s.toString().length > 0) controller.updateLeaseEndDate(s.toString())
                else controller.updateLeaseEndDate("0")
            }
        }

        fun configureRentCollectLabel(controller: AgreementInfoViewController, label: SpannableFormElement) {
            label.setTextColor(ContextCompat.getColor(controller.requireContext(), R.color.color_golden))
            label.setBold(true)
            // Starts hidden. Nothing in this setup shows it again.
            label.setVisible(false)
            label.G0(false)
            label.T()
                .add { s, element -> onRentCollectReminderChanged(controller, s, element) }
        }

        fun configureSubletRightSwitch(
            controller: AgreementInfoViewController,
            formBuilder: FormBuilder,
            field: TextFormElement2
        ) {
            field.setLabelText(controller.getString(R.string.agreement_lease_other_desc_sublet))
            field.setOnText("on")
            field.setOffText("off")
            field.setDefaultValue("off")
            field.setSwitchEnabled(true)
            field.setMaxLines(1)
            field.T().add { s, element -> onSubletRightChanged(controller, formBuilder, s, element) }
        }

        fun configureLeaseEndDate(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
            field.setHint(controller.getString(R.string.agreement_lease_term_end_date))
            field.setGravity(Gravity.END)
            field.setFocusable(true)
            field.setCollapsible(true)
            field.setClickable(false)
            field.setMaxLength(20)
            field.setMaxLines(1)
            field.setEditable(false)
            // Starts with the same "--" placeholder that updateLeaseEndDate restores when its
            // value is empty. It is not editable because the value is computed.
            field.setDisplayText("--")
            field.setHintColor(ContextCompat.getColor(controller.requireContext(), R.color.color_LightGray))
        }

        fun onRentCollectReminderChanged(controller: AgreementInfoViewController, s: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag, "rentCollect_Method_reminder: $s")
        }

        fun onSubletRightChanged(
            controller: AgreementInfoViewController,
            formBuilder: FormBuilder,
            s: String,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "subletRight: $s")
            val field = formBuilder.getElement(FormTag.subletRightDesc.ordinal) as FormCustomEditTextElement
            // The description field is shown whenever the switch value contains "on".
            field.G0(s.contains("on"))
            field.b()
        }

        fun configureOtherNotesField(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
            field.setHint("   " + controller.getString(R.string.agreement_lease_other_desc_notes))
            field.setErrorMessage(controller.getString(R.string.form_please_enter))
            field.setGravity(Gravity.END)
            field.setFocusable(true)
            field.setCollapsible(false)
            field.setClickable(false)
            field.G0(false)
            field.setMaxLength(20)
            field.setMaxLines(1)
            field.setMinLines(6)
            field.T().add { s, element -> onSubletRightDescChanged(controller, field, s, element) }
        }

        fun configureLeaseDurationLabel(controller: AgreementInfoViewController, label: SpannableFormElement) {
            label.setTextColor(ContextCompat.getColor(controller.requireContext(), R.color.color_golden))
            label.setBold(true)
            label.setVisible(false)
            // The label's visibility follows its own text through onLeaseDurationReminderChanged.
            label.T().add { s, element -> onLeaseDurationReminderChanged(controller, label, s, element) }
        }

        fun configureRentCollectOther(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
            field.setHint(controller.getString(R.string.agreement_lease_rent_collect_other))
            field.setErrorMessage(controller.getString(R.string.form_please_enter))
            field.setGravity(Gravity.END)
            field.setFocusable(true)
            field.setCollapsible(true)
            field.setClickable(false)
            field.G0(false)
            field.setLabelVisible(true)
            field.setMaxLength(controller.requestCode)
            field.setMaxLines(3)
            field.setMinLines(6)
            field.T().add { s, element -> onRentCollectOtherChanged(controller, field, s, element) }
        }

        fun onLeaseDurationReminderChanged(
            controller: AgreementInfoViewController,
            label: SpannableFormElement,
            s: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "leaseDurationReminder: $s")
            // The reminder label is shown only while its text is non-empty. Null counts as empty.
            label.G0(s?.length ?: 0 > 0)
        }

        fun onRentCollectOtherChanged(
            controller: AgreementInfoViewController,
            field: FormCustomEditTextElement,
            s: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "rentCollect_MethodOther: $s")
            field.setContainerVisible(s?.length ?: 0 > 0)
            // Same rule as the other handlers: validation is skipped while suppressValidation is
            // set.
            if (!controller.suppressValidation) controller.validateElement(element)
        }

        fun onSubletRightDescChanged(
            controller: AgreementInfoViewController,
            field: FormCustomEditTextElement,
            s: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "subletRightDesc: $s")
            field.setContainerVisible(s?.length ?: 0 > 0)
        }

        fun createCpiReminderOptions(controller: AgreementInfoViewController): List<CategoryItem> {
            // There is a single option, keyed "CPI", which is the value updateRentIncreaseType
            // checks to show the CPI cap.
            return mutableListOf(
                CategoryItem(
                    "CPI",
                    controller.getString(R.string.agreement_lease_lease_second_CPI_reminder, controller.cpiPercent + "%")
                )
            )
        }
    }

}
