/*
 * Lays out a RecyclerView form with one row per FormTag, and each row's id is the tag's ordinal.
 * So formKey, isRequired, validateAgreement and loadOptions reach rows through tag.ordinal, and
 * reach fields through field(). Whoever opens the screen must set formFields, formData and
 * delegate before the view is created, because onViewCreated reads them to label each row and
 * prefill it from valueOf. Choices become segmented rows with a title row above them; other fields
 * become text rows. Confirming clears errors, hides the keyboard, hands collectFormData and the
 * required-field result to delegate, then doneCallback pops the back stack.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.form2.BasicFormSection
import app.form2.CustomEditTextRenderer
import app.form2.FormCustomSegmentBinder
import app.form3.FormField
import app.form3.FormFields
import com.thejuki.kformmaster.helper.button
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.createAlertDialog
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.requiredHeader
import formbuilder.FormBuilderFactory
import hk.com.squarefoot.app.R
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The listing details of a listing authorisation (price, address, period, the contract's choices,
 * the viewing arrangement), built from the form's fields and filled from the form's values; its
 * confirm hands the fields to the form with whether they passed the form's checks.
 */
class LAArgeementInfoViewController : FormViewController() {
    /**
     * Builds the fragment with its inputs in the arguments bundle, which Android keeps when it
     * recreates the fragment; the agreement id goes under the key "agreementID".
     */
    companion object {
        @JvmStatic
        fun newInstance(agencyName: String, agencyNo: String, checked: Boolean, action: String, agreementId: String) =
            LAArgeementInfoViewController().apply {
                arguments = bundleOf("agencyName" to agencyName, "agencyNo" to agencyNo, "checked" to checked,
                    "action" to action, "agreementID" to agreementId)
            }
    }

    /** The form's rows; a choice's title row comes before it. */
    enum class FormTag {
        /**
         * Declaration order matters: each ordinal is the row id given to the form builder and the
         * index formKey turns back into a tag, so inserting or reordering entries shifts every row
         * id. viewPermissionTitle must stay directly before viewPermission so its title row is
         * built above the choice.
         */
        priceOption, enquiryPrice, enquiryRent, rentInclude, addressChi, enquiryStartDate, enquiryRangeDate, enquiryEndDate,
        contractLang, exclusiveAgency, agencyRelationship, viewPermissionTitle, viewPermission, keyStorage, keyTransfer, sellerConfirm
    }

    /**
     * Receives the collected pairs and the validity flag when the form is confirmed; with none
     * set, the result goes nowhere and the screen still closes.
     */
    var delegate: LAArgeementInfoViewControllerDelegate? = null
    /**
     * Source of each row's name, key, default, options and input type; while it is null every
     * field lookup is null, so text rows fall back to tag names.
     */
    var formFields: FormFields? = null
    /**
     * Key/value pairs that were loaded or already entered; valueOf takes the last pair whose key
     * matches, so a later duplicate wins over an earlier one.
     */
    var formData: MutableList<Pair<String, String>> = ArrayList()
    var agreementId: String? = null
    /** Opened in the background to check a loaded form: it reports once shown and is closed by the form. */
    var isAutoCheck = false
    val logTag = "LAArgeementInfoVC"
    /**
     * Returns logTag, "LAArgeementInfoVC", which LAFormViewController uses both to show this
     * fragment and to remove it by tag, so the two strings must stay equal.
     */
    val screenTag: String get() = logTag
    /**
     * Exposes doneCallback, which onViewCreated sets to pop the back stack.
     */
    val completionCallback: (() -> Unit)? get() = doneCallback

    /**
     * Returns null when formFields is unset or the field's section is absent; viewPermissionTitle
     * resolves to the same field as viewPermission, so the title row can take the choice's name.
     */
    private fun field(tag: FormTag): FormField? = formFields?.let { f ->
        when (tag) {
            FormTag.priceOption -> f.priceSection?.priceOption
            FormTag.enquiryPrice -> f.priceSection?.enquiryPrice
            FormTag.enquiryRent -> f.priceSection?.enquiryRent
            FormTag.rentInclude -> f.priceSection?.rentInclude
            FormTag.addressChi -> f.eflyingAddress?.addressChi
            FormTag.enquiryStartDate -> f.period?.startDate
            FormTag.enquiryRangeDate -> f.period?.rangeDate
            FormTag.enquiryEndDate -> f.period?.endDate
            FormTag.contractLang -> f.eflyingContract?.contractLang
            FormTag.exclusiveAgency -> f.eflyingContract?.exclusiveAgency
            FormTag.agencyRelationship -> f.eflyingContract?.agencyRelationship
            FormTag.viewPermission, FormTag.viewPermissionTitle -> f.propertyInspection?.viewPermission
            FormTag.keyStorage -> f.propertyInspection?.keyStorage
            FormTag.keyTransfer -> f.propertyInspection?.keyTransfer
            FormTag.sellerConfirm -> f.sellerConfirm?.sellerConfirm
        }
    }

    /**
     * Turns a row id into the key used in formData: the loaded field's key, else the enum name;
     * ids outside the enum and the title row give null. Example: id 1 is enquiryPrice, giving its
     * field key, or "enquiryPrice" when no field is loaded.
     */
    override fun formKey(tag: Int): String? =
        FormTag.values().getOrNull(tag)?.takeIf { it != FormTag.viewPermissionTitle }?.let { field(it)?.key ?: it.name }

    /** The value the form holds for a field (the one loaded or entered), else the field's default. */
    private fun valueOf(tag: FormTag): String =
        formData.lastOrNull { it.first == formKey(tag.ordinal) }?.second ?: field(tag)?.value ?: ""

    /**
     * The five tags built as segmented choices; every other tag except viewPermissionTitle becomes
     * a text row.
     */
    private fun isChoice(tag: FormTag) = tag == FormTag.priceOption || tag == FormTag.contractLang || tag == FormTag.exclusiveAgency ||
            tag == FormTag.agencyRelationship || tag == FormTag.viewPermission

    /** The fields that must be filled: the price of what is offered (sale, rent or both), the address and the period. */
    private fun isRequired(tag: FormTag): Boolean {
        // Reads the priceOption row as currently shown, not formData, so the required set follows
        // the latest pick. Traced: "rent" requires only the rent, "sale" only the price, and any
        // other value, empty included, requires both.
        val offer = (formBuilder.getFormElement<RadioButtonField>(FormTag.priceOption.ordinal)).valueAsString
        return when (tag) {
            FormTag.priceOption, FormTag.addressChi, FormTag.enquiryStartDate, FormTag.enquiryEndDate -> true
            FormTag.enquiryPrice -> offer != "rent"
            FormTag.enquiryRent -> offer != "sale"
            else -> false
        }
    }

    /** Marks each required field left empty; with alertShow the form also says so. True when none is. */
    fun validateAgreement(alertShow: Boolean): Boolean {
        var valid = true
        for (tag in FormTag.values()) {
            // The title row carries no value, so it is neither checked nor marked.
            if (tag == FormTag.viewPermissionTitle) continue
            val element = formBuilder.getFormElement<com.thejuki.kformmaster.model.BaseFormElement<*>>(tag.ordinal)
            // Whitespace-only input counts as empty; a row that isn't required is never counted as
            // missing.
            val missing = isRequired(tag) && element.valueAsString.trim().isEmpty()
            element.k0(if (missing) getString(R.string.form_required) else null)
            if (missing) valid = false
        }
        // One refresh after the loop redraws every row with the outcome of this run.
        formBuilder.refresh()
        // From submit alertShow is false, so only the result is returned and the delegate decides
        // what an invalid form means.
        if (!valid && alertShow) {
            createAlertDialog(context = requireContext(), title = getString(R.string.form_invalid_msg), proceedText = getString(R.string.common_confirm))
        }
        return valid
    }

    fun clearFormErrors() = clearErrors()
    fun currentAgreementInfo(): List<Pair<String, String>> = collectFormData()
    /**
     * Runs the same check as validateAgreement and returns whether no required row was empty.
     */
    fun buildAgreementInfo(alertShow: Boolean): Boolean = validateAgreement(alertShow)
    fun finishAgreementSubmit() = hideKeyboard()
    /**
     * Reports isAutoCheck, true only when the form was opened for a background check.
     */
    fun isFormReady(): Boolean = isAutoCheck
    /**
     * With no loadingLayout nothing happens.
     */
    fun setRefreshing(refreshing: Boolean) { loadingLayout?.visibility = if (refreshing) View.VISIBLE else View.GONE }

    /** A choice's options as the form gives them, the held value chosen. */
    fun loadOptions(tag: FormTag) {
        val element = formBuilder.getFormElement<RadioButtonField>(tag.ordinal)
        val value = valueOf(tag)
        // Options come from the field's list; each label is its text or, lacking one, its name,
        // and the option whose value equals the held value is marked chosen. No field or no
        // options gives an empty list.
        element.options = field(tag)?.options.orEmpty().map { ModeItem(it.value, it.text ?: it.name, it.value == value) }
        // An empty held value is passed as null, so no option id is looked up.
        element.selectById(value.ifEmpty { null })
        formBuilder.refresh()
    }

    /** A choice with long options: its title stands on its own row above it. */
    fun setupRadioGroup(tag: FormTag, titleTag: FormTag) {
        // Options are loaded first, so the choice row has its list and selection before its title
        // row is filled.
        loadOptions(tag)
        formBuilder.getFormElement<TextViewFormField>(titleTag.ordinal).z0(field(tag)?.name)
        formBuilder.getFormElement<RadioButtonField>(tag.ordinal).f0(false)
    }

    fun styleRadioGroups() {
        // Every RadioButtonField in the form, whatever its tag, gets the same call with
        // Gravity.END; one refresh then redraws them.
        formBuilder.getElements().filterIsInstance<RadioButtonField>().forEach { it.i0(Gravity.END) }
        formBuilder.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_l_a_agreement_info_view_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_tool_bar_title)?.text = getString(R.string.listing_authorization_form)
        // The toolbar's submit text is turned into the confirm action; both toolbar actions launch
        // in lifecycleScope, so their work is cancelled when the fragment is destroyed.
        view.findViewById<TextView>(R.id.tv_tool_bar_submit)?.apply {
            visibility = View.VISIBLE
            text = getString(R.string.common_confirm)
            setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) { lifecycleScope.launch { AgreementInfoSubmitCoroutine(this@LAArgeementInfoViewController)() } }
            })
        }
        view.findViewById<View>(R.id.rl_tool_bar_back)?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) { lifecycleScope.launch { CloseSubmitCoroutine(this@LAArgeementInfoViewController)() } }
        })
        // The isAdded check keeps a late call from reaching parentFragmentManager after the
        // fragment has been removed.
        doneCallback = { if (isAdded) parentFragmentManager.popBackStack() }
        // The !! fails here at once if the layout lacks rv_la_agreement_info.
        recyclerView = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_la_agreement_info)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Rows are added in enum order under their ordinals, which getFormElement(tag.ordinal)
        // elsewhere relies on; value changes are not listened to, and values are read from the
        // rows at confirm.
        formBuilder = FormBuilderFactory.form(recyclerView, NoOpAgreementValueListener(), true) {
            for (tag in FormTag.values()) {
                val f = field(tag)
                when {
                    // The title row is the only header with an id; the headers above the other
                    // choices have none, so nothing looks them up.
                    tag == FormTag.viewPermissionTitle -> requiredHeader(tag.ordinal) { z0(f?.name); e0(false) }
                    isChoice(tag) -> {
                        // A choice row draws no title of its own: it stands on the row above (viewPermission's is its own tag).
                        if (tag != FormTag.viewPermission) requiredHeader { z0(f?.name); e0(false) }
                        // Prefilled with valueOf: the held value, else the field's default, else
                        // empty.
                        cusSegmented(tag.ordinal) { z0(f?.name); E0(valueOf(tag)); e0(true) }
                    }
                    else -> customEditText(tag.ordinal) {
                        // Without a field, the tag's own name stands in for the field's name.
                        z0(f?.name ?: tag.name)
                        n0(getString(R.string.form_please_enter))
                        i0(Gravity.END)
                        E0(valueOf(tag))
                        // Only an inputType of "number" gets InputType.TYPE_CLASS_NUMBER; other
                        // fields keep the element's own setting.
                        if (f?.inputType == "number") s0(InputType.TYPE_CLASS_NUMBER)
                        e0(true)
                    }
                }
            }
            // The bottom button calls submit directly.
            button {
                E0(getString(R.string.common_confirm))
                F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                T().add { _, _ -> submit() }
            }
        }
        formBuilder.registerRenderer(BasicFormSection(formBuilder, null).binder)
        formBuilder.registerRenderer(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerRenderer(FormCustomSegmentBinder(requireContext(), formBuilder, null).renderer)
        // What is offered (sale, lease or both) is a choice of the form's too; the form's loader fills the others.
        loadOptions(FormTag.priceOption)
        lifecycleScope.launch { ShowFormCoroutine(this@LAArgeementInfoViewController)() }
    }

    /**
     * Changes are not handled as they happen; values are collected from the rows when the form is
     * confirmed.
     */
    class NoOpAgreementValueListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: BaseFormElement<*>) {
            // no-op
        }
    }

    fun submit() {
        lifecycleScope.launch {
            clearErrors()
            hideKeyboard()
            // The delegate gets the data whatever its validity; collectFormData is read before
            // validateAgreement sets this run's marks.
            delegate?.didAgreementInfo(collectFormData(), validateAgreement(alertShow = false))
            // doneCallback runs only after the delegate has returned, and on the main thread.
            withContext(Dispatchers.Main) {
                doneCallback?.invoke()
            }
        }
    }

}
