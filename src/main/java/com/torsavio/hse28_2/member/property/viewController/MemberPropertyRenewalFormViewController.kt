/*
 * Shows a plan contract renewal form and sends the user's choice to the renewal action model. Plan
 * details come in through fragment arguments (see newInstance). bindViews runs before setupForm
 * because buildForm reads salesFollowText. setupForm builds the tagged form elements, and
 * computeRenewalStatus must run only after that, because it looks those elements up by FormTag
 * ordinal. computeRenewalStatus picks one of three layouts from planContractRenewalForm and stores
 * the result in renewalStatus, which submitAction switches on. A successful submit refetches plan
 * data through planFormDataModel, and didRequestData then computes the status again.
 */
package com.torsavio.hse28_2.member.property.viewController

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import reporting.ErrorReporter
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.IconFormModel
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customRadio
import com.torsavio.hse28_2.basic.model.navigateTo
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanFormDataModel
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanFormDataModelDelegate
import com.torsavio.hse28_2.member.property.model.MemberPropertyRenewalActionDataModel
import com.torsavio.hse28_2.member.property.model.MemberPropertyRenewalActionDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import app.form2.CategoryFormElements
import app.form2.NavigateFormBinder
import app.form2.FormLabelBinder
import app.form2.BasicFormSection
import app.form2.CustomEditTextRenderer
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.search.AppNavigation
import pdf.PdfViewFragment
import pdf.PostBody
import prefs.AppPreferences
import app.plan.PlanContractRenewalForm
import app.plan.PlanInfo
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory

/**
 * Serves as delegate for both data models, which are wired up in onViewCreated, and reports to its
 * own delegate when the user leaves or heads to the shopping cart.
 */
class MemberPropertyRenewalFormViewController() : ErrorHandlingFragment(), MemberPropertyRenewalActionDataModelDelegate, MemberPropertyPlanFormDataModelDelegate {
    val logTag = "MemberPropertyRenewalFormVC"
    /**
     * Stays null until computeRenewalStatus first runs; with null, submitAction takes its else
     * branch and only hides the loading layout.
     */
    private var renewalStatus:RENEWALSTATUS? = null
    /**
     * Gets didRenewalForm(true) from the toolbar cart icon or the GoToShoppingCart button, and
     * didRenewalForm(false) from leaveScreen after a successful submission.
     */
    var delegate: MemberPropertyRenewalFormViewControllerDelegate? = null
    /**
     * Set together with errorCode by both didFailWithError overloads.
     */
    private var errorMessage: String? = null
    private var errorCode: String? = null
    /**
     * planId, planName, planExpiryDate and planContractRenewalForm are read from arguments in
     * onCreate and replaced in didRequestData.
     */
    private var planId: String? = null
    private var planName: String? = null
    private var planExpiryDate: String? = null
    private var planContractRenewalForm: PlanContractRenewalForm? = null
    /**
     * Built in bindViews and read once by buildForm for the SaleFollow row, so bindViews has to
     * run before setupForm.
     */
    private var salesFollowText: String? = null

    private var toolbarBack: RelativeLayout? = null
    private var toolbarTitle: TextView? = null
    private var toolbarSubTitle: TextView? = null
    private var toolbarSubmit: TextView? = null
    private var toolbarCancel: TextView? = null
    private var toolbarRightIcon: ImageView? = null
    /**
     * Turns true once either submit callback reports result "1"; leaveScreen then tells the
     * delegate.
     */
    private var submitted = false
    /**
     * contractId and invoiceId are assigned only inside computeRenewalStatus; their download rows
     * do nothing while they are null.
     */
    private var contractId: String? = null
    private var invoiceId: String? = null

    /**
     * Assigned in setupForm; computeRenewalStatus and isFormValid throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var formBuilder: FormBuilder
    private lateinit var planExpiryFormRecycler: RecyclerView

    /**
     * Lazy because requireContext throws until the fragment is attached; the first access comes
     * from onViewCreated.
     */
    val actionDataModel: MemberPropertyRenewalActionDataModel by lazy {
        MemberPropertyRenewalActionDataModel(requireContext())
    }

    private val planFormDataModel: MemberPropertyPlanFormDataModel by lazy {
        MemberPropertyPlanFormDataModel(requireContext())
    }

    /**
     * Cleared and refilled on every isFormValid call; submitAction adds or replaces pairs before
     * sending.
     */
    private val formData = mutableListOf<Pair<String, String>>()
    /**
     * Rebuilt by computeRenewalStatus on each call; the Reset button copies it back into the
     * RenewalOptions element.
     */
    private val renewalOptionItems = mutableListOf<FormCustomeRadioItem>()
    /**
     * The layout chosen by computeRenewalStatus; unknow means no branch matched.
     */
    enum class RENEWALSTATUS {
        isSignedWithunPaidRenewalInvoice,
        renewalSelected,
        renewalOptions,
        unknow
    }

    /**
     * The ordinal is the element tag passed to the builders and to getFormElement, so reordering
     * constants changes every tag. The value is the key used when collecting data; only
     * RenewalOptions and ContractAgree have a non-empty value, so isFormValid looks at only those
     * two.
     */
    enum class FormTag(val value: String) {
        PlanName(""),
        DownloadRenewalContract(""),
        Downloadinvoice(""),
        DownloadinvoiceSection(""),
        RenewalOptionsHeader(""),
        earlyBirdBonusMsg(""),
        remarkHeader(""),
        remark(""),
        RenewalOptions("planSelected"),
        SaleFollow(""),
        ContractAgree("ContractAgree"),
        Submit("") ,
        GoToShoppingCart("") ,
        Reset("")
    }

    /**
     * Each access returns a fresh lambda; the cancel button and the back-press callback both use
     * it.
     */
    private val createLeaveAction: () -> Unit
        get() = { leaveScreen() }
    private fun leaveScreen(){
        // The guard matters because parentFragmentManager throws IllegalStateException when the
        // fragment is not attached, and the back callback can still fire.
        if (isAdded) {
            AppUtils.hideKeyboardForFragment(this)
            if(submitted)
            {
                // Only after a successful submit, so a plain cancel does not notify the delegate.
                delegate?.didRenewalForm(false)
            }
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * A curried getter: given a destination, it returns a no-argument action that didFailWithError
     * stores as retryAction.
     */
    private val createRedirectAction: (appNavigation: AppNavigation) -> () -> Unit
        get() = {
            appNavigation -> {
                navigateToRedirect(appNavigation, this)
            }
        }
    /**
     * Opens the destination inside the same container used for the PDF fragments, with this
     * fragment as the source.
     */
    private fun navigateToRedirect(appNavigation: AppNavigation, viewController: MemberPropertyRenewalFormViewController, ) {
        val fragmentManager =  viewController.parentFragmentManager
        AppUtils.openNavigation(
            appNavigation,
            R.id.member_property_plan_expiry_form_fragment_container,
            fragmentManager ,
            sourceFragment = viewController
        )
    }

    /**
     * Declares the rows in display order. computeRenewalStatus later casts the tagged ones to
     * SpannableFormElement, TextViewFormField, IconFormModel, ListFormElement2 or
     * FormButtonElement, so changing which builder creates a tag makes those casts throw
     * ClassCastException. The untagged label and headers are never looked up again.
     */
    private fun buildForm(viewController: MemberPropertyRenewalFormViewController, form: FormBuilder) {
        // Plan name label
        form.customLabel(FormTag.PlanName.ordinal) {
            B0(ContextCompat.getColor(viewController.requireContext(), R.color.color_black))
            textStyle = 1
            // The text set here is overwritten by computeRenewalStatus, which writes the same
            // format again.
            z0(viewController.getString(R.string.member_property_plan)+": "+viewController.planName?.let { AppUtils.substringBetween(it) })
            e0(false)
            clickable = false
        }
        // plan_expiry_date label
        form.customLabel {
            B0(ContextCompat.getColor(viewController.requireContext(), R.color.color_black))
            z0(viewController.getString(R.string.member_property_plan_contract_expiry_date, viewController.planExpiryDate?.let { AppUtils.substringBetween(it) }))
            textStyle = 1
            e0(false)
            clickable = false
        }

        // renewalOptionsHeader label
        form.requiredHeader(FormTag.RenewalOptionsHeader.ordinal) {
            z0(viewController.getString(R.string.member_property_plan_contract_renewal_choose))
            textSize = 14f
            e0(false)
        }
        // planSelected Radio
        form.customRadio(FormTag.RenewalOptions.ordinal) {
            i0(Gravity.END)
            f0(false)
            e0(true)
            Z(false)
            isDividerHidden = false
            items = (
                viewController.renewalOptionItems.toMutableList()
            )
            // This value listener only logs; selection state is read later in isFormValid.
            T().add { key, v ->
                Log.i(viewController.logTag, "AdTypeAgree:" + key) }
        }

        // early bird bonus msg label
        form.customLabel(FormTag.earlyBirdBonusMsg.ordinal) {
            B0(ContextCompat.getColor(viewController.requireContext(), R.color.color_hse28green))
            e0(true)
            G0(false)
            clickable = false
        }

        // remark section
        form.requiredHeader(FormTag.remarkHeader.ordinal) {
            z0(viewController.getString(R.string.property_list_remark))
            textSize = 14f
            G0(false)
            e0(false)
        }
        form.customLabel(FormTag.remark.ordinal) {
            e0(false)
            G0(false)
            clickable = false
        }

        // Download plan invoice section
        form.requiredHeader(FormTag.DownloadinvoiceSection.ordinal) {
            e0(false)
            G0(false)
        }

        //Download Invoice
        form.navigateTo(FormTag.Downloadinvoice.ordinal) {
            z0(viewController.getString(R.string.member_property_renewal_invoice))
            leftIconRes = R.drawable.pdf
            e0(false)
            G0(false)
            leftIconVisible = true
            T().add {
                    key, v ->
                Log.i(viewController.logTag, "navigateTo: " + key)
                // invoiceId is set only in the signed-with-unpaid-invoice branch of
                // computeRenewalStatus; before that, a tap does nothing.
                if(viewController.invoiceId != null) {
                    val data = listOf(Pair("action", "downloadinvoice"),Pair("invoiceId", viewController.invoiceId!!))
                    val jsonObject = AppConfig.getConfigJson().optJSONObject("member")
                    if (jsonObject != null) {
                        val apiUrls =jsonObject.optJSONObject("apiUrls")
                        if (apiUrls != null) {
                            val downloadinvoiceAction = apiUrls.optString("payment_invoice_action")
                            if(downloadinvoiceAction != null)
                            {
                                val title = viewController.getString(R.string.member_property_renewal_invoice)
                                val fragment = PdfViewFragment.newInstance(downloadinvoiceAction, title,  viewController.getString(R.string.member_property_renewal_invoice),PostBody(data))
                                AppUtils.addFragment(
                                    R.id.member_property_plan_expiry_form_fragment_container,
                                    fragment,
                                    viewController.parentFragmentManager ,
                                    fragment.fragmentTag())
                            }
                        }
                    }
                }

            }
        }

        // Download Contract
        form.navigateTo(FormTag.DownloadRenewalContract.ordinal) {
            z0(viewController.getString(R.string.member_property_renewal_contract))
            leftIconRes = R.drawable.pdf
            e0(false)
            G0(false)
            leftIconVisible = true
            T().add {
                    key, v -> Log.i(viewController.logTag, "navigateTo: " + key)
                // contractId is set in the first two branches of computeRenewalStatus; in the
                // options branch a tap does nothing.
                if(viewController.contractId != null) {
                    val data = listOf(Pair("action", "downloadRenewalContract")
                        ,Pair("contractId", viewController.contractId!!))
                    val title = viewController.getString(R.string.member_property_renewal_contract)
                    viewController.controlAction(data, title)
                }
            }
        }

        // Contract agree
        form.customRadio(FormTag.ContractAgree.ordinal) {
            i0(Gravity.END)
            f0(false)
            e0(true)
            Z(false)
            isDividerHidden = true
            G0(false)
            items = (
                listOf(
                    FormCustomeRadioItem(id = "checked", title = viewController.getString(R.string.member_property_renewal_agree))
                )
            )
            T().add {
                    key, v -> Log.i(viewController.logTag, "AdTypeAgree:" + key)}
        }
        form.requiredHeader {
            e0(false)
        }

        // Sales Follow
        form.navigateTo(FormTag.SaleFollow.ordinal) {
            z0(viewController.salesFollowText)
            e0(true)
            rightIconVisible = false
            T().add {
                    key, v ->
                val salesFollowTel = viewController.planContractRenewalForm?.salesFollow?.tel
                viewController.createPhoneAction(salesFollowTel).invoke()
            }
        }
        form.requiredHeader {
            e0(false)
        }

            // Does the same as the toolbar cart icon.
            FormBuilderFactory.button(form, FormTag.GoToShoppingCart.ordinal) {
                E0(viewController.getString(R.string.member_property_renewal_go_to_shopping_cart))
                F0(ContextCompat.getColor(viewController.requireContext(), R.color.colorWhite))
                Y(ContextCompat.getColor(viewController.requireContext(), R.color.color_hse28green))
                e0(false)
                G0(false)
                T().add {
                        key, v ->
                    viewController.delegate?.didRenewalForm(true)
                }
            }
            // Calls submitAction directly; submitAction runs its own isFormValid check.
            FormBuilderFactory.button(form, FormTag.Submit.ordinal) {
                E0(viewController.getString(R.string.common_submit))
                F0(ContextCompat.getColor(viewController.requireContext(), R.color.colorWhite))
                Y(ContextCompat.getColor(viewController.requireContext(), R.color.color_hse28green))
                e0(false)
                T().add {
                        key, v -> viewController.submitAction()
                }
            }
            // Gives RenewalOptions a fresh copy of the list as computeRenewalStatus last built it,
            // then calls b() on the element.
            FormBuilderFactory.button(form, FormTag.Reset.ordinal) {
                E0(viewController.requireContext().getString(R.string.common_submit_reset))
                F0(ContextCompat.getColor(viewController.requireContext(), R.color.color_hse28green))
                T().add {
                        key, v ->
                    val renewalOptions = form.getFormElement(FormTag.RenewalOptions.ordinal) as ListFormElement2
                    renewalOptions.items = (viewController.renewalOptionItems.toMutableList())
                    renewalOptions.b()
                }
            }
    }

    /**
     * Must run after bindViews, which attaches the LinearLayoutManager and sets salesFollowText.
     */
    private fun setupForm() {
        formBuilder = FormBuilderFactory.form(
            planExpiryFormRecycler,
            ValueChangeListener(),
            true
        ) {
            // The fragment is passed explicitly because inside this lambda `this` is the
            // FormBuilder receiver.
            buildForm(this@MemberPropertyRenewalFormViewController, this)
        }

        //Navigate_Cell
        formBuilder.registerRenderer(NavigateFormBinder(requireContext(), formBuilder, null).get())
        //Category_Form_Elements
        formBuilder.registerRenderer(CategoryFormElements(requireContext(), formBuilder, null).renderer)
        //Label_Cell
        formBuilder.registerRenderer(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        //Edittext_Cell
        formBuilder.registerRenderer(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        //Section Cell
        formBuilder.registerRenderer(BasicFormSection(formBuilder, null).viewRenderer())
    }

    /**
     * A curried getter: createPhoneAction(tel) returns an action that dials when invoked.
     */
    private val createPhoneAction: (phone:String?) -> () -> Unit
        get() ={
                phone -> {
                    this@MemberPropertyRenewalFormViewController.dialPhone(phone)
                }
        }

    private fun dialPhone(phone: String?) {
        if(phone != null)
        {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
            startActivity(intent)
        }
    }

    /**
     * Maps an element tag back to its FormTag value; for example, 8 (RenewalOptions) gives
     * "planSelected", 4 (RenewalOptionsHeader) gives "", and a tag with no matching ordinal also
     * gives "".
     */
    private fun formTagValue(tag: Int): String {
        val value = FormTag.values().firstOrNull { tag == it.ordinal }
        return value?.value ?:  ""
    }

    /**
     * Validates and collects in one pass. It returns false if any considered element fails
     * validateField, and shows one alert in that case.
     */
    private fun isFormValid():Boolean {
        // Validate form
        var isValidForm = true
        // Reset on every call, so repeated validation never duplicates pairs.
        formData.clear()
        this.view?.clearFocus()
        for (e in formBuilder.getElements()) {
            // Considers only elements whose H() is non-negative and maps to a FormTag with a
            // non-empty value, and whose U() is true; p() then has to be true as well before the
            // element is validated.
            if (e.H() > -1 && e.U() && formTagValue(e.H()).isNotEmpty()) {
                if(e.p() ) {
                    if(!this@MemberPropertyRenewalFormViewController.validateField(e))
                        isValidForm = false
                    else {
                        val formKey = formTagValue(e.H())
                        if (formKey.isNotEmpty() && e.S().isNotEmpty()) {
                            Log.i(logTag, "form_key - " + formKey + "  value:" + e.R())
                            // ContractAgree is validated but not collected; only the chosen
                            // renewal option reaches formData.
                            if (e.H() == FormTag.RenewalOptions.ordinal) {
                                formData.add(Pair(formKey, e.S()))
                            }
                        }
                    }
                }
            }
        } // form for loop

        //display the invalid msg
        if(!isValidForm && isAdded)
        {
            // Skipped when detached, since requireContext would throw.
            AppUtils.showAlertDialog(
                this@MemberPropertyRenewalFormViewController,
                requireContext(),
                getString(R.string.form_invalid_msg),
                positiveButtonText = getString(R.string.common_confirm))
        }

        Log.i(logTag, "isValidForm - " + isValidForm + "  formData:" + AppUtils.toJsonString(formData))
        return isValidForm
    }

    /**
     * Must run before setupForm: the recycler's layout manager and salesFollowText are prepared
     * here.
     */
    private fun bindViews() {
        val v = requireView()
        toolbarBack = v.findViewById(R.id.rl_tool_bar_back)
        toolbarTitle = v.findViewById(R.id.tv_tool_bar_title)
        toolbarSubTitle = v.findViewById(R.id.tv_tool_bar_sub_title)
        toolbarSubmit = v.findViewById(R.id.tv_tool_bar_submit)
        toolbarCancel = v.findViewById(R.id.tv_tool_bar_cancel)
        planExpiryFormRecycler = v.findViewById(R.id.rv_plan_expiry_form)
        loadingLayout = v.findViewById(R.id.fl_loading_dialog)
        toolbarRightIcon = v.findViewById(R.id.iv_tool_bar_right_icon)

        // Starts hidden; computeRenewalStatus and the data callbacks toggle it later.
        loadingLayout?.let { AppUtils.setVisible(it, false) }
        toolbarTitle?.text = getString(R.string.member_property_plan_contract_renewal)
        toolbarSubTitle?.text = getString(R.string.member_property_plan_id) +": "+planId
        planExpiryFormRecycler.layoutManager = LinearLayoutManager(requireContext())

        // The back arrow is hidden; leaving goes through cancel or the system back press, both via
        // createLeaveAction.
        toolbarBack?.visibility = View.GONE
        toolbarSubTitle?.visibility = View.VISIBLE
        toolbarSubmit?.visibility = View.VISIBLE
        toolbarCancel?.visibility = View.VISIBLE
        toolbarRightIcon?.setImageResource(R.drawable.shopping_cart)

        // Set up click listeners
        toolbarSubmit?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (this@MemberPropertyRenewalFormViewController.isFormValid()) {
                    this@MemberPropertyRenewalFormViewController.submitAction()
                }
            }
        })
        toolbarCancel?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                this@MemberPropertyRenewalFormViewController.createLeaveAction.invoke()
            }
        })
        // The cart icon is made visible only in the signed-with-unpaid-invoice branch of
        // computeRenewalStatus.
        toolbarRightIcon?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                this@MemberPropertyRenewalFormViewController.delegate?.didRenewalForm(true)
            }
        })

        // "--" stands in for a missing name or phone in the displayed text only; the SaleFollow
        // tap still reads tel directly and dials nothing when it is null.
        val salesFollowName = planContractRenewalForm?.salesFollow?.name ?: "--"
        val salesFollowNumber = planContractRenewalForm?.salesFollow?.tel ?: "--"
        salesFollowText = getString(R.string.member_property_plan_contract_sales_follow, salesFollowName , salesFollowNumber)

    }

    /**
     * Sets the required message through k0 on RenewalOptions or ContractAgree when S() is blank
     * after trimming, and clears it otherwise. For every element, the result is q() == null, so
     * any message already on another element also fails it.
     */
    fun validateField(element: BaseFormElement<*>): Boolean {
        val formTagValue = element.H()
        if (formTagValue == FormTag.RenewalOptions.ordinal || formTagValue == FormTag.ContractAgree.ordinal) {
            if (element.S().trim().length == 0)
                element.k0(getString(R.string.form_required))
            else
                element.k0(null)
        }
        return element.q() == null
    }

    /**
     * Posts data to property.apiUrls.property_plan_control_action from AppConfig and shows the
     * result as a PDF with title as both headings; nothing happens if either JSON object is
     * missing.
     */
    fun controlAction(data:List<Pair< String, String>>, title: String)
    {
        val jsonObject = AppConfig.getConfigJson().optJSONObject("property")
        if (jsonObject != null) {
            val apiUrls = jsonObject.optJSONObject("apiUrls")
            if (apiUrls != null) {
                val controlAction = apiUrls.optString("property_plan_control_action")
                if (controlAction != null) {

                    val fragment = PdfViewFragment.newInstance(controlAction, title,  title, PostBody(data))
                    AppUtils.addFragment(
                        R.id.member_property_plan_expiry_form_fragment_container,
                        fragment,
                        parentFragmentManager
                        , fragment.fragmentTag())
                }
            }
        }
    }

    /**
     * Chooses a layout in priority order: signed with an unpaid invoice, then a selected renewal,
     * then a non-empty options list, otherwise unknow. Each branch sets the same elements'
     * visibility and toolbar state, so a change to one branch usually needs the others checked
     * too.
     */
    fun computeRenewalStatus():RENEWALSTATUS
    {
        // Cleared first because this runs again on every didRequestData, which would otherwise
        // append duplicate options.
        renewalOptionItems.clear();
        // Built from the remarks that are switched on; it is displayed only in the renewalSelected
        // branch. The plan name label is refreshed next, since planName may have changed.
        var remarkString = ""
        (formBuilder.getFormElement(FormTag.PlanName.ordinal) as SpannableFormElement).
        z0(getString(R.string.member_property_plan)+": "+this.planName?.let { AppUtils.substringBetween(it) })

        // remarks may arrive either as a List or as a LinkedTreeMap, Gson's type for a JSON
        // object; each entry is converted to a JsonObject before its "use" and "content" fields
        // are read.
        try {
            val remarksObj = planContractRenewalForm?.remarks
            when (remarksObj) {
                is List<*> -> {
                    remarksObj.forEachIndexed { index, r ->
                        if (r != null) {
                            val jsonObj = Gson().toJsonTree(r).asJsonObject
                            // JsonElement.toString gives JSON text, so a string value keeps its
                            // quotes; hence the comparison with "\"on\"" and the removal of every
                            // quote character from content.
                            if (jsonObj.get("use").toString() == "\"on\"") {
                                // A newline follows each enabled entry that is not at the last
                                // index. With use on, off, on and contents A, B, C the result is
                                // "A\nC".
                                if (index < remarksObj.size - 1)
                                    remarkString += jsonObj.get("content").toString().replace(
                                        "\"",
                                        ""
                                    ) + "\n"
                                else
                                    remarkString += jsonObj.get("content").toString().replace(
                                        "\"",
                                        ""
                                    )
                            }
                        }
                    }
                }
                else -> {
                    if (remarksObj != null) {
                        // Any non-null type other than List or LinkedTreeMap throws here, and the
                        // catch below records it.
                        val remarksMap = remarksObj as LinkedTreeMap<*, *>
                        var index = 0
                        remarksMap.values.forEach { r ->
                            if (r != null) {
                                val jsonObj = Gson().toJsonTree(r).asJsonObject

                                if (jsonObj.get("use").toString() == "\"on\"") {
                                    if (index < remarksMap.values.size - 1)
                                        remarkString += jsonObj.get("content").toString().replace(
                                            "\"",
                                            ""
                                        ) + "\n"
                                    else
                                        remarkString += jsonObj.get("content").toString().replace(
                                            "\"",
                                            ""
                                        )
                                }
                            }
                            // Counts every entry, including null and disabled ones, so the
                            // last-index test matches the List branch.
                            index++
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // After a failure, remarkString keeps whatever was gathered up to that point, and the
            // status is still computed.
            ErrorReporter.getInstance().recordException(e) // Captures caught exceptions
        }

        (formBuilder.getFormElement(FormTag.earlyBirdBonusMsg.ordinal) as SpannableFormElement).
        G0(false)

        // Both flags must be true; a null form counts as false. For example, isSigned true with
        // unPaidRenewalInvoice false falls through to the next checks.
        if ((planContractRenewalForm?.isSigned ?: false) && (planContractRenewalForm?.unPaidRenewalInvoice ?: false))
        {
            (formBuilder.getFormElement(FormTag.DownloadinvoiceSection.ordinal) as TextViewFormField).G0(true)
            (formBuilder.getFormElement(FormTag.Downloadinvoice.ordinal) as IconFormModel).G0(true)
            val downloadRenewalContract = (formBuilder.getFormElement(FormTag.DownloadRenewalContract.ordinal) as IconFormModel)
            downloadRenewalContract.G0(true)
            downloadRenewalContract.e0(true)
            // Stored for the two download rows, which read them when tapped.
            contractId = planContractRenewalForm?.renewalContractId
            invoiceId = planContractRenewalForm?.unPaidRenewalInvoiceId
            (formBuilder.getFormElement(FormTag.RenewalOptionsHeader.ordinal) as TextViewFormField).
            z0(getString(R.string.member_property_renewal_selected))
            val renewalSelected = planContractRenewalForm?.renewalSelected
            // Puts each "/ " segment on its own line, so "12 months/ HK$100" becomes "12
            // months\nHK$100".
            val value1 = renewalSelected?.wholeDesc?.replace("/ ", "\n")
            val key1 = renewalSelected?.id
            val value2 = renewalSelected?.price
            // The single already-selected option is offered pre-checked.
            renewalOptionItems.add(
                FormCustomeRadioItem(
                    id = key1,
                    title = value1,
                    money = value2,
                    isChecked = true)
            )
            val renewalOptions = formBuilder.getFormElement(FormTag.RenewalOptions.ordinal) as ListFormElement2
            renewalOptions.items = (
                renewalOptionItems.toMutableList()
            )
            renewalOptions.G0(true)

            (formBuilder.getFormElement(FormTag.GoToShoppingCart.ordinal) as FormButtonElement).G0(true)
            (formBuilder.getFormElement(FormTag.Submit.ordinal) as FormButtonElement).G0(false)
            (formBuilder.getFormElement(FormTag.Reset.ordinal) as FormButtonElement).G0(false)
            (formBuilder.getFormElement(FormTag.ContractAgree.ordinal) as ListFormElement2).G0(false)
            // The cart icon is shown and the toolbar submit is hidden; submitAction also does
            // nothing for this status.
            toolbarRightIcon?.visibility = View.VISIBLE
            toolbarSubmit?.visibility = View.GONE
            return RENEWALSTATUS.isSignedWithunPaidRenewalInvoice
        }

        // Reached only when the first branch did not match.
        if (planContractRenewalForm?.renewalSelected != null)
        {
            contractId = planContractRenewalForm?.renewalContractId
            val remark = formBuilder.getFormElement(FormTag.remark.ordinal) as SpannableFormElement
            // The remark header and text are shown only when at least one remark is enabled.
            remark.G0(remarkString.length > 0)
            remark.z0(remarkString)
            (formBuilder.getFormElement(FormTag.remarkHeader.ordinal) as TextViewFormField).G0(remarkString.length > 0)
            (formBuilder.getFormElement(FormTag.DownloadinvoiceSection.ordinal) as TextViewFormField).G0(true)
            (formBuilder.getFormElement(FormTag.DownloadRenewalContract.ordinal) as IconFormModel).G0(true)
            (formBuilder.getFormElement(FormTag.RenewalOptionsHeader.ordinal) as TextViewFormField).
            z0(getString(R.string.member_property_renewal_selected))
            val renewalSelected = planContractRenewalForm?.renewalSelected
            val value1 = renewalSelected?.wholeDesc?.replace("/ ", "\n")
            val key1 = renewalSelected?.id
            val value2 = renewalSelected?.price
            // The same pre-checked single item as in the first branch, but here ContractAgree,
            // Submit and Reset are enabled so the user can agree and submit.
            renewalOptionItems.add(
                FormCustomeRadioItem(
                    id = key1,
                    title = value1,
                    money = value2,
                    isChecked = true)
            )
            val renewalOptions = formBuilder.getFormElement(FormTag.RenewalOptions.ordinal) as ListFormElement2
            renewalOptions.items = (
                renewalOptionItems.toMutableList()
            )
            renewalOptions.G0(true)

            (formBuilder.getFormElement(FormTag.ContractAgree.ordinal) as ListFormElement2).G0(true)

            (formBuilder.getFormElement(FormTag.GoToShoppingCart.ordinal) as FormButtonElement).G0(false)
            (formBuilder.getFormElement(FormTag.Submit.ordinal) as FormButtonElement).G0(true)
            (formBuilder.getFormElement(FormTag.Reset.ordinal) as FormButtonElement).G0(true)
            toolbarRightIcon?.visibility = View.GONE
            toolbarSubmit?.visibility = View.VISIBLE
            return RENEWALSTATUS.renewalSelected
        }

        // Offers every renewal option for the user to pick.
        if(((planContractRenewalForm?.renewalOptionsArr?.size ?:0 )>0))
        {
            val earlyBirdBonusMsg = formBuilder.getFormElement(FormTag.earlyBirdBonusMsg.ordinal) as SpannableFormElement
            // Shown only in this branch, and only for a non-empty message.
            earlyBirdBonusMsg.G0((planContractRenewalForm?.earlyBirdBonusMsg?.length ?:0 )>0)
            earlyBirdBonusMsg.z0(planContractRenewalForm?.earlyBirdBonusMsg)

            (formBuilder.getFormElement(FormTag.DownloadinvoiceSection.ordinal) as TextViewFormField).G0(false)

            if ((planContractRenewalForm?.renewalOptionsArr?.size ?: 0) > 0) {
                planContractRenewalForm?.renewalOptionsArr?.forEach {
                        item ->
                    val value1 = item.wholeDesc.replace("/ ", "\n")
                    val key1 = item.id
                    val value2 = item.price
                    renewalOptionItems.add(
                        FormCustomeRadioItem(
                            id = key1,
                            title = value1,
                            money = value2)
                    )
                }
            }
            val renewalOptions = formBuilder.getFormElement(FormTag.RenewalOptions.ordinal) as ListFormElement2
            renewalOptions.items = (
                renewalOptionItems.toMutableList()
            )
            // RenewalOptions is the only element whose value isFormValid collects, as
            // "planSelected".
            renewalOptions.G0(true)

            (formBuilder.getFormElement(FormTag.RenewalOptionsHeader.ordinal) as TextViewFormField).
            z0(getString(R.string.member_property_plan_contract_renewal_choose))
            (formBuilder.getFormElement(FormTag.GoToShoppingCart.ordinal) as FormButtonElement).G0(false)

            (formBuilder.getFormElement(FormTag.Submit.ordinal) as FormButtonElement).G0(true)
            (formBuilder.getFormElement(FormTag.Reset.ordinal) as FormButtonElement).G0(true)

            toolbarRightIcon?.visibility = View.GONE
            toolbarSubmit?.visibility = View.VISIBLE
            return RENEWALSTATUS.renewalOptions
        }
        // No element or toolbar state changes here, so rows keep their build-time setup.
        return RENEWALSTATUS.unknow
    }


    /**
     * Called after a successful submit triggers a refetch. The fields update even when detached,
     * but the form is recomputed only while attached, since computeRenewalStatus needs the context
     * for getString.
     */
    override fun didRequestData(planInfo: PlanInfo?) {
        planId = planInfo?.plan?.planId
        planName = planInfo?.plan?.planCompany
        planExpiryDate = planInfo?.planExpiryDate
        planContractRenewalForm = planInfo?.planContractRenewalForm
        if (isAdded) {
            this.renewalStatus = this.computeRenewalStatus()
        }
        this.loadingLayout?.let { AppUtils.setVisible(it, false) }
    }

    /**
     * Required by a delegate interface; this controller takes no action on it.
     */
    override fun didSubmitForm(msg: String) {
        // No action
    }

    override fun didSelectPlanPack(result: String) {
        // Only the string "1" counts as success; any other result is ignored.
        if (result == "1"){
            submitted = true
            loadingLayout?.let { AppUtils.setVisible(it, true) }
            // Refetches the plan so that didRequestData can recompute the layout for the new
            // state.
            this@MemberPropertyRenewalFormViewController.planFormDataModel.requestData()
        }
    }

    /**
     * Follows the same path as didSelectPlanPack, but answers the renewalSelected submission.
     */
    override fun didAgreeContractandCreateOrder(result: String) {
        if (result == "1"){
            submitted = true
            loadingLayout?.let { AppUtils.setVisible(it, true) }
            this@MemberPropertyRenewalFormViewController.planFormDataModel.requestData()
        }
    }

    /**
     * Handles failures from the renewal action model.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: MemberPropertyRenewalActionDataModel.TAG?
    ) {
        if (isAdded) {
            loadingLayout?.let { l ->
                AppUtils.setVisible(l, false)
            }
            errorMessage = errorMsg
            this.errorCode = errorCode
            if (redirectTo != null) {
                // A retry action is set only when the error names a destination.
                retryAction = this.createRedirectAction(redirectTo)
            }
            showError(errorMsg, errorCode)
        }

    }

    /**
     * The same handling for the plan form data model, whose callback differs only in its tag type.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: MemberPropertyPlanFormDataModel.TAG?
    ) {
        if (isAdded) {
            loadingLayout?.let { l ->
                AppUtils.setVisible(l, false)
            }
            errorMessage = errorMsg
            this.errorCode = errorCode
            if (redirectTo != null) {
                retryAction = this.createRedirectAction(redirectTo)
            }
            showError(errorMsg, errorCode)
        }

    }


    /**
     * Each access builds a new lambda.
     */
    private val submitAction: () -> Unit
        // Get submit action
        get() = {
            AppUtils.hideKeyboardForFragment(this)
            if (isFormValid()) {
                loadingLayout?.let { l -> AppUtils.setVisible(l, true) }
                when(this.renewalStatus){
                    RENEWALSTATUS.renewalOptions -> {
                        if (planId != null) {
                            // formData already holds the ("planSelected", option id) pair from
                            // isFormValid, so the request carries that pair plus pick_plan_id.
                            formData.add(Pair("pick_plan_id", planId!!))
                            this.actionDataModel.submitSelectPlanPack(formData)
                        }
                    }
                    RENEWALSTATUS.renewalSelected -> {
                        val pickPlanId = planId
                        val renewalContractId = planContractRenewalForm?.renewalContractId
                        if (pickPlanId != null && renewalContractId != null) {
                            // Drops the collected option pair and sends only pick_plan_id and
                            // contract_id; if either is null, nothing is sent.
                            formData.clear()
                            formData.add(Pair("pick_plan_id", pickPlanId))
                            formData.add(Pair("contract_id", renewalContractId))
                            this.actionDataModel.submitAgreeContractandCreateOrder(formData)
                        }
                    }
                    // Submit is hidden in this state, so no request is made.
                    RENEWALSTATUS.isSignedWithunPaidRenewalInvoice -> {}
                    else -> loadingLayout?.let { l -> AppUtils.setVisible(l, false) }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match those written in newInstance.
        planId = arguments?.getString("planID")
        planExpiryDate = arguments?.getString("planExpiryDate")
        planContractRenewalForm = arguments?.getParcelable("planContractRenewalForm")
        planName = arguments?.getString("planName")
        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed; back presses run leaveScreen instead of the default handling.
        activity?.onBackPressedDispatcher?.let { dispatcher ->
            dispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createLeaveAction.invoke()
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_member_property_renewal_form_view_controller,
            container,
            false
        )
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Ends the StatService page only when the baiduAnalytics preference is on, using the same
        // logTag as onPageStart in onResume so the two calls pair up.
        if (isAdded) if (AppPreferences.getBoolean("baiduAnalytics", false)) StatService.onPageEnd(
            requireContext(),
            logTag
        )
    }

    override fun onResume() {
        super.onResume()
        // Logs logTag with an _onResume suffix, so it is told apart from the entry logged in
        // onViewCreated.
        AppUtils.logFragmentScreenView(this,logTag + "_onResume")
        if (isAdded) if (AppPreferences.getBoolean("baiduAnalytics", false)) StatService.onPageStart(
            requireContext(),
            logTag
        )
    }

    /**
     * Orders startup: bind views, assign the delegates, then build the form and compute the status
     * on the main thread.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this,logTag)

        bindViews()
        // The launched block is dispatched later on the main thread, so the delegate assignments
        // below take effect before the form is built.
        CoroutineScope(Dispatchers.Main).launch {
            setupForm()
            // Compute the initial status once the form is built
            withContext(Dispatchers.Main) {
                // Runs after setupForm because it looks up the elements built there.
                renewalStatus = computeRenewalStatus()
                loadingLayout?.let { layout ->
                    AppUtils.setVisible(layout, false)
                }
            }
        }
        this@MemberPropertyRenewalFormViewController.actionDataModel.delegate = this
        this@MemberPropertyRenewalFormViewController.planFormDataModel.delegate = this
    }

    companion object {
        /**
         * Packs the values into arguments so that onCreate can read them back under the same keys.
         */
        @JvmStatic
        fun newInstance(
            planID: String,
            planName: String,
            planExpiryDate: String,
            planContractRenewalForm: PlanContractRenewalForm,
        ): MemberPropertyRenewalFormViewController {
            val fragment = MemberPropertyRenewalFormViewController()
            val args = Bundle().apply {
                putString("planID", planID)
                putString("planExpiryDate", planExpiryDate)
                putParcelable("planContractRenewalForm", planContractRenewalForm)
                putString("planName", planName)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
