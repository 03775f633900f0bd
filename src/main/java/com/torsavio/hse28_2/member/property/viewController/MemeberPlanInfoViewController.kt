/*
 * Shows a member's property plans as a read-only form in a RecyclerView and lets the user switch
 * plans and open related screens. onViewCreated binds the toolbar and list, builds the form, then
 * asks MemberPropertyPlanFormDataModel for data. didRequestData then fills the plan picker and
 * shows or enables rows according to the returned PlanInfo. Picking another plan, finishing a
 * renewal form or emptying the shopping cart each call requestData again with the current planId,
 * with the loading view shown until the reply. Child screens open in plan_info_fragment_container,
 * and this fragment is the delegate for the data model, the renewal form and the shopping cart.
 */
package com.torsavio.hse28_2.member.property.viewController

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.IconFormModel
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.addFragment
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateTo
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewController
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanFormDataModel
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanFormDataModelDelegate
import app.form2.BasicFormSection
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FormLabelBinder
import formbinder.FormCusMultiCheckBoxViewBinder
import app.form2.NavigateFormBinder
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import app.plan.PlanInfo
import app.search.AppNavigation
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.form
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemeberPlanInfoViewController : ErrorHandlingFragment(),
    MemberPropertyPlanFormDataModelDelegate, MemberPropertyRenewalFormViewControllerDelegate,
    ShoppingCartViewControllerDelegate {
    /**
     * Each constant's ordinal is the element tag, used both when building the form and in
     * getElement lookups. Reordering the constants renumbers the tags, but both sides keep
     * matching because both use ordinal.
     */
    enum class FormTag(val value: String) {
        member_property_plan_expiry_date(""),
        member_property_plan_expiry(""),
        member_property_plan(""),
        member_property_plan_member(""),
        member_property_plan_contact_position(""),
        member_property_plan_garvinex_usage(""),
    }

    companion object {
    }


    /**
     * Used as the log tag, as the screen-view name and as the StatService page name.
     */
    val logTag = "MemeberPlanInfoVC"
    private lateinit var formBuilder: FormBuilder
    private lateinit var planInfoList: RecyclerView
    /**
     * Along with errorCode, holds what the last didFailWithError call received.
     */
    private var errorMessage: String? = null
    private var errorCode: String? = null
    // The first change notification of the plan picker is skipped.
    private var initialChangeSeen = false
    /**
     * The selected plan. It stays null until the first didRequestData picks the first plan user's
     * id, and requestData receives "" while it is null.
     */
    private var planId: String? = null
    private var toolBarTitle: TextView? = null
    private var toolBarBack: RelativeLayout? = null
    private var loadingView: RelativeLayout? = null
    /**
     * The last reply from the data model. It is null before the first reply or when the model
     * returned none. The renewal and usage rows read it when tapped.
     */
    private var planInfo: PlanInfo? = null
    /**
     * The dropdown starts with this list. didRequestData later assigns a new list to the element
     * instead of filling this one.
     */
    private val planOptions: MutableList<CategoryItem> by lazy { mutableListOf() }
    /**
     * Created on first use, which needs an attached context. The first use is in onViewCreated.
     */
    private val dataModel: MemberPropertyPlanFormDataModel by lazy {
        MemberPropertyPlanFormDataModel(requireContext())
    }
    /**
     * Shared by the toolbar back button and the system back callback. The isAdded check keeps a
     * late tap after detach from touching parentFragmentManager.
     */
    private val popAction = {
        if (isAdded) {
            hideKeyboardForFragment(this)
            parentFragmentManager.popBackStack()
        }
    }
    /**
     * Builds the retry action for an error: navigation to redirectTo inside
     * plan_info_fragment_container, skipped once the fragment is detached.
     */
    private fun createRedirectAction(redirectTo: AppNavigation) = {
        if (isAdded) {
            redirectTo.navigateToPage(
                R.id.plan_info_fragment_container,
                parentFragmentManager,
                null,
                null,
                this,
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_memeber_plan_info_view_controller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)
        // Must run before setupForm, which needs planInfoList with its layout manager already set.
        bindViews()

        // The form must exist before requestData is called, because didRequestData looks elements
        // up through formBuilder. The delegate is set first so the reply reaches this fragment.
        // Both steps run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            setupForm()
            withContext(Dispatchers.Main) {
                dataModel.delegate = this@MemeberPlanInfoViewController
                dataModel.requestData(planId?:"")
            }
        }
    }

    private fun bindViews() {
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        loadingView = requireView().findViewById(R.id.rl_loading)
        toolBarTitle?.text = resources.getString(R.string.member_property_plan_info)
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                popAction()
            }
        })
        planInfoList = requireView().findViewById(R.id.rv_plan_info)
        planInfoList.layoutManager = LinearLayoutManager(requireContext())
        planInfoList.overScrollMode = View.OVER_SCROLL_NEVER
    }

    private fun setupForm() {
        // form() builds the elements through buildForm and binds them to planInfoList. The shared
        // listener ignores changes, so each element reacts through its own valueObservers.
        formBuilder = form(planInfoList, NoOpValueListener(), true) {
            buildForm(this)
        }
        // Registers a renderer for each custom element kind the form may hold, all sharing this
        // formBuilder.
        formBuilder.registerCustomViewBinder(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(FormCusMultiCheckBoxViewBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(SpinnerFormElement(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).renderer)
        formBuilder.registerCustomViewBinder(CheckBoxFormElement(requireContext(), formBuilder, null).adapter)
        formBuilder.registerCustomViewBinder(DialogPickerElement(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(NavigateFormBinder(requireContext(), formBuilder, null).get())
    }

    /**
     * Elements are added in this order. The picker, the expiry label and the navigation rows carry
     * FormTag ordinals so didRequestData can find them later; the two headers have no tag.
     */
    private fun buildForm(formBuilder: FormBuilder) {
        formBuilder.requiredHeader {
            configureHeader(this)
        }
        formBuilder.cusPickerDropDown(FormTag.member_property_plan.ordinal) {
            configureDropdown(this)
        }

        formBuilder.requiredHeader {
            configureRequiredHeader(this)
        }

        formBuilder.customLabel(FormTag.member_property_plan_expiry_date.ordinal) {
            configureExpiryLabel(this)
        }
        formBuilder.navigateTo(FormTag.member_property_plan_expiry.ordinal) {
            configureExpiryNavigation(this)
        }
        formBuilder.navigateTo(FormTag.member_property_plan_member.ordinal) {
            configureMemberNavigation(this)
        }
        formBuilder.navigateTo(FormTag.member_property_plan_contact_position.ordinal) {
            configureContactNavigation(this)
        }

        formBuilder.navigateTo(FormTag.member_property_plan_garvinex_usage.ordinal) {
            configureUsageNavigation(this)
        }
    }

    private fun configureHeader(header: TextViewFormField) {
        header.title = ""
        header.formEnabled = false
    }
    private fun configureDropdown(dropdown: SingleSelectFormItem) {
        dropdown.title = getString(R.string.member_property_plan)
        // The picker is created disabled and is not enabled anywhere in this class.
        dropdown.formEnabled = false
        dropdown.options = planOptions
        dropdown.valueObservers.add{ changeTo, element ->
            Log.i(logTag, " member_property_plan: " + changeTo)
            // After the first notification, each selection shows the loading view, stores the
            // chosen id as planId and reloads data for it. Later reloads from the renewal form or
            // the cart then use the new plan.
            if (initialChangeSeen) {
                loadingView?.visibility = View.VISIBLE
                planId = changeTo
                dataModel.requestData(changeTo)
            } else {
                initialChangeSeen = true
            }
        }
    }

    private fun configureRequiredHeader(header: TextViewFormField) {
        header.title = ""
        header.formEnabled = false
    }
    /**
     * Hidden until didRequestData receives a non-empty expiry date; that reply makes it visible
     * and fills its title.
     */
    private fun configureExpiryLabel(expiry: SpannableFormElement) {
        expiry.B0(ContextCompat.getColor(requireContext(), R.color.color_black))
        expiry.formEnabled = false
        expiry.visible = false
        expiry.displayDivider = false
    }
    /**
     * Enabled but hidden. didRequestData shows it only when the reply has a renewal form.
     */
    private fun configureExpiryNavigation(expiry: IconFormModel) {
        expiry.title = getString(R.string.member_property_plan_contract_renewal)
        expiry.formEnabled = true
        expiry.startIconVisible = true
        expiry.startIconRes = R.drawable.renew
        expiry.startIconTint = R.color.color_golden
        expiry.formVisible = false
        // Opens the renewal form only when the last reply has both a plan id and a renewal form.
        // The inner it is that plan id, and a missing company name or expiry date is passed as "".
        // Setting the delegate routes the outcome back to didRenewalForm.
        expiry.valueObservers.add { _, _ ->
            Log.i(logTag, " navigateTo member_property_plan_expiry")
            planInfo?.let {
                it.plan?.planId?.let {
                    val form = planInfo?.planContractRenewalForm
                    if (form != null) {
                        val companyName = planInfo?.plan?.planCompany ?: ""
                        val expiryDate = planInfo?.planExpiryDate ?: ""
                        val viewController = MemberPropertyRenewalFormViewController.newInstance(it, companyName, expiryDate, form)
                        viewController.delegate = this
                        showFragment(
                            R.id.plan_info_fragment_container,
                            viewController, parentFragmentManager, viewController.logTag)
                    }
                }
            }
        }
    }
    /**
     * Starts disabled. didRequestData enables it when the reply has a renewal form or a non-empty
     * expiry date.
     */
    private fun configureMemberNavigation(member: IconFormModel) {
        member.title = getString(R.string.member_property_plan_member)
        member.formEnabled = false
        member.startIconVisible = true
        member.startIconRes = R.drawable.id_card
        member.startIconTint = R.color.color_golden

        member.valueObservers.add { _, _ ->
            Log.i(logTag, " navigateTo member_property_plan_member")
            // Uses the planId field, not the id inside planInfo.
            val viewController = MemberPropertyPlanUserFormViewController.newInstance(planId)
            showFragment(
                R.id.plan_info_fragment_container,
                viewController, parentFragmentManager, viewController.logTag)
        }
    }
    /**
     * Enabled from the start, so it can be tapped before any reply arrives and then passes a null
     * planId.
     */
    private fun configureContactNavigation(contact: IconFormModel) {
        contact.title = getString(R.string.member_property_plan_contact_position)
        contact.formEnabled = true
        contact.startIconVisible = true
        contact.startIconRes = R.drawable.stack
        contact.startIconTint = R.color.color_golden

        contact.valueObservers.add { _, _ ->
            Log.i(logTag, " navigateTo member_property_plan_contact_position")
            val viewController =
                MemberPropertyPlanContactPositionFormViewController.newInstance(planId)
            showFragment(
                R.id.plan_info_fragment_container,
                viewController, parentFragmentManager, viewController.logTag
            )
        }
    }
    private fun configureUsageNavigation(usage: IconFormModel) {
        usage.title = getString(R.string.member_property_plan_garvinex_usage)
        usage.formEnabled = true
        usage.startIconVisible = true
        usage.startIconRes = R.drawable.money_bag
        usage.startIconTint = R.color.color_golden

        usage.valueObservers.add { _, _ ->
            Log.i(logTag, " navigateTo member_property_plan_garvinex_usage")
            // Unlike the member and contact rows, this uses the plan id from the last reply, and
            // it does nothing when there is no reply or no plan id.
            planInfo?.let {
                it.plan?.planId?.let {
                    val viewController = MemberDorleVikListViewController.newInstance(it)
                    showFragment(
                        R.id.plan_info_fragment_container,
                        viewController, parentFragmentManager, viewController.logTag)
                }
            }
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: MemberPropertyPlanFormDataModel.TAG?) {
        // Ignored once detached. Otherwise it hides the loading view, keeps the message and code,
        // and shows the error through the base fragment.
        if (isAdded) {
            loadingView?.visibility = View.GONE
            errorMessage = errorMsg
            this.errorCode = errorCode
            // Only a redirect replaces retryAction; without one, retryAction keeps its previous
            // value.
            if (redirectTo != null) {
                retryAction = createRedirectAction(redirectTo)
            }
            showError(errorMsg, errorCode)
        }
    }

    /**
     * Called by the renewal form. It reloads the current plan at once. When toShoppingCart is true
     * it also adds the cart on top with this fragment as its delegate, so didShoppingCart follows.
     */
    override fun didRenewalForm(toShoppingCart: Boolean) {
        loadingView?.visibility = View.VISIBLE
        dataModel.requestData(planId?:"")
        if (toShoppingCart) {
            val svc = ShoppingCartViewController()
            svc.delegate = this
            addFragment(R.id.plan_info_fragment_container, svc, parentFragmentManager)
        }
    }

    override fun didRequestData(planInfo: PlanInfo?) {
        // Stored even when null, in which case the renewal and usage rows do nothing on tap.
        this.planInfo = planInfo
        planInfo?.let {
            if (isAdded) {
                val options = mutableListOf<CategoryItem>()
                // With a known planId, each plan user becomes an option and only the matching one
                // is selected: for users A and B with planId B, B is selected. With no planId yet,
                // the first user is selected and its id becomes planId: for users A and B, planId
                // becomes A. A null or empty user list leaves the picker with no options.
                if (planId != null) {
                    planInfo.propertyPlanUsers?.forEach {
                        options.add(CategoryItem(it.planId,
                            "${it.planCompany} ${it.planCompanyEng}",
                            it.planId == planId))
                    }
                } else {
                    planInfo.propertyPlanUsers?.forEachIndexed {
                            index, it ->
                        if (index == 0) {
                            planId = it.planId
                            options.add(CategoryItem(it.planId,
                                "${it.planCompany} ${it.planCompanyEng}",
                                true))
                        } else {
                            options.add(CategoryItem(it.planId,
                                "${it.planCompany} ${it.planCompanyEng}",
                                false))
                        }
                    }
                }
                (formBuilder.getElement(FormTag.member_property_plan.ordinal) as SingleSelectFormItem).options = options
                // The renewal row's visibility and the member row's enabled state follow whether a
                // renewal form exists. Each cast relies on the element type that buildForm created
                // for that tag.
                if (planInfo.planContractRenewalForm != null) {
                    (formBuilder.getElement(FormTag.member_property_plan_expiry.ordinal) as IconFormModel).formVisible = true
                    (formBuilder.getElement(FormTag.member_property_plan_member.ordinal) as IconFormModel).formEnabled = true
                } else {
                    (formBuilder.getElement(FormTag.member_property_plan_expiry.ordinal) as IconFormModel).formVisible = false
                    (formBuilder.getElement(FormTag.member_property_plan_member.ordinal) as IconFormModel).formEnabled = false
                }

                // A non-empty expiry date also enables the member entry, even when there is no
                // renewal form. A null or empty date hides the label.
                if ((planInfo.planExpiryDate?.length?:0) > 0) {
                    val expiry = (formBuilder.getElement(FormTag.member_property_plan_expiry_date.ordinal) as SpannableFormElement)
                    expiry.visible = true
                    if (isAdded) {
                        expiry.title = getString(R.string.member_property_plan_contract_expiry_date,
                            (planInfo.planExpiryDate)?.substringBetween())
                    }
                    (formBuilder.getElement(FormTag.member_property_plan_member.ordinal) as IconFormModel).formEnabled = true
                } else {
                    (formBuilder.getElement(FormTag.member_property_plan_expiry_date.ordinal) as SpannableFormElement).visible = false
                }
            }
        }
        // Runs for every reply, including a null one or one arriving after detach, so the loading
        // view never stays up after a reply.
        loadingView?.visibility = View.GONE
    }

    override fun didShoppingCart(orderCount: Int) {
        Log.i(logTag, " didShoppingCart $orderCount")
        // Called by the shopping cart. Only an order count of zero reloads the plan; any other
        // count leaves the screen as it is.
        if (orderCount == 0) {
            loadingView?.visibility = View.VISIBLE
            dataModel.requestData(planId?:"")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle and always enabled. While this
        // fragment is active, system back pops the parent back stack, the same as the toolbar
        // button.
        activity?.onBackPressedDispatcher
            ?.addCallback(this, object: OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    popAction()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Every resume logs a screen view with an "_onResume" suffix. StatService page timing runs
        // only when the "baiduAnalytics" preference is true, and onPause ends the same page name.
        logFragmentScreenView(this, logTag + "_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onDestroy() {
        // Passes this fragment and its container id to removeFragmentById before the base class is
        // destroyed.
        removeFragmentById(this, id)
        super.onDestroy()
    }
}
