/*
 * Shows a form for moving a plan's garvinex balance or coupons between the current user (myself)
 * and a target user, then sends the change through MemberPropertyPlanUserActionDataModel. The plan
 * id and both PlanUser objects arrive as fragment arguments in onCreate. onViewCreated binds the
 * toolbar and RecyclerView, then builds the form on the main thread and turns each user's coupons
 * into picker items. The segmented control drives applyAbjustOption, which shows either the two
 * balance fields or the coupon picker, and editing the target balance keeps garvinexDelta and the
 * displayed self balance in step. Submitting runs isValidForm to fill formData; submitForm hands
 * it to the data model, whose delegate callbacks show the result and, once confirmed, notify this
 * fragment's delegate and pop it.
 */
package com.torsavio.hse28_2.member.property.viewController

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.form2.BasicFormSection
import app.form2.AdjustFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FilterPickerElement
import app.search.AppNavigation
import app.plan.PlanUser
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextAbjustElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.cusMultiPickerDropDown
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customEditTextAbjust
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanUserActionDataModel
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanUserActionDataModelDelegate
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.AppPreferences
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form

/**
 * Also serves as the data model's delegate, so the outcome of transferResource comes back through
 * didSubmitForm or didFailWithError below.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class MemberPropertyPlanEditGarviNexOrCouponFormViewController: ErrorHandlingFragment(), MemberPropertyPlanUserActionDataModelDelegate {

    /**
     * Each constant's ordinal is the tag of one form element: AbjustOption 0 through Coupon 5. The
     * same ordinal is used when configureForm creates an element and when getElement fetches it.
     * value is the key that getFormKey returns, and only Coupon has one, so isValidForm checks
     * only the Coupon element.
     */
    enum class FormTag(val value: String) {
        AbjustOption(""),
        AbjustTitle(""),
        Myself(""),
        Target(""),
        NoCoupon(""),
        Coupon("Coupon")
    }

    companion object Factory {

        /**
         * The three Bundle keys here must match the ones read back in onCreate, or the fields stay
         * null.
         */
        @JvmStatic
        fun newInstance(planId: String, user_myself: PlanUser, user_target: PlanUser ): MemberPropertyPlanEditGarviNexOrCouponFormViewController {

            val fragment = MemberPropertyPlanEditGarviNexOrCouponFormViewController()
            val args = Bundle()
            args.putString("planId", planId)
            args.putParcelable("user_myself", user_myself)
            args.putParcelable("user_target", user_target)
            fragment.arguments = args
            return fragment

        }
    }

    /**
     * Used both as the log tag and as the Baidu page name, so onPageStart and onPageEnd always
     * refer to the same page.
     */
    private val logTag = "MemberPropertyPlanEditGarviNexOrCouponFormVC"
    // ============================================
    // region ERROR VARIABLES
    // ============================================

    var errorMessage: String? = null
    /**
     * This field and errorMessage are written only by didFailWithError, just before showError
     * runs.
     */
    var errorCode: String? = null

    // endregion

    // ============================================
    // region CUSTOM VARIABLES
    // ============================================

    var planId: String? = null
    /**
     * Filled from the arguments in onCreate. When a user or its garvinexAmount is null, the
     * arithmetic below counts that balance as 0.
     */
    var myselfUser: PlanUser? = null
    var targetUser: PlanUser? = null
    /**
     * garvinexDelta is the amount the self side gains from a target edit. Its sign picks add or
     * deduce at submit time.
     */
    var garvinexDelta: Int = 0
    // Toolbar
    var toolbarBackLayout: RelativeLayout? = null
    var toolbarTitle: TextView? = null
    var toolbarSubTitle: TextView? = null
    var toolbarSubmit: TextView? = null
    var toolbarCancel: TextView? = null

    /**
     * Receives didEditGarviNexOrCoupon(true) only after a successful submit is confirmed; cancel
     * and back never call it.
     */
    var delegate: MemberPropertyPlanEditGarviNexOrCouponFormViewControllerDelegate? = null

    /**
     * Assigned in buildForm, which runs inside the coroutine started by onViewCreated. Every
     * getElement call below depends on that having happened.
     */
    lateinit var formBuilder: FormBuilder
    /**
     * Bound in bindViews and also the target of scrollToPosition when validation fails.
     */
    lateinit var rv_plan_user_edit_form: RecyclerView
    /**
     * Cleared and rebuilt by each isValidForm call, then passed whole to transferResource. Pairs
     * are appended in the order isValidForm adds them.
     */
    val formData = mutableListOf<kotlin.Pair<String, String>>()
    /**
     * Lazy because the constructor needs requireContext; it is first touched in onViewCreated,
     * where its delegate is set.
     */
    val userActionDataModel by lazy { createUserActionDataModel() }
    /**
     * Picker items built from myselfUser's coupons, offered when COUPON_ADD is chosen; filled once
     * in onViewCreated.
     */
    private val couponItems = mutableListOf<CategoryItem>()
    /**
     * Picker items built from targetUser's coupons, offered when COUPON_DEDUCE is chosen.
     */
    private val deduceCouponItems = mutableListOf<CategoryItem>()

    /**
     * Its names are sent as resource_select for balance changes, chosen by the sign of
     * garvinexDelta.
     */
    enum class GARVINEX_ACTION {
        GARVINEX_ADD,
        GARVINEX_DEDUCE
    }

    /**
     * Its names act as the option ids in abjustOptions and as the selected value that
     * applyAbjustOption and isValidForm compare against. The two coupon names also go out as
     * resource_select.
     */
    enum class ABJUST_ACTION {
        GARVINEX,
        COUPON_ADD,
        COUPON_DEDUCE
    }

    /**
     * GARVINEX starts selected, which matches the coupon picker and the no-coupon label being
     * configured as hidden.
     */
    val abjustOptions: List<SelectableItem> by lazy {
        createAbjustOptions()
    }

    // endregion

    // ============================================
    // region ACTION FUNCTIONS
    // ============================================

    private val popAction: () -> Unit
        get() = {
            this.dismissIfAdded()
        }

    private val submitAction: () -> Unit
        get() = {
            submitForm()
        }

    /**
     * Runs from the confirm button of the success dialog. If the fragment is no longer added,
     * nothing runs, including the delegate call.
     */
    private fun dismissAfterSubmit() {
        if (isAdded) {
            hideKeyboardForFragment()
            delegate?.didEditGarviNexOrCoupon(true)
            parentFragmentManager.popBackStack()
        }
    }

    // endregion

    val dismissAfterSubmitAction: () -> Unit
        get() = {
            dismissAfterSubmit()
        }

    private fun ignoreResetValue( s: String?, a: BaseFormElement<*> ) {

    }

    /**
     * This title is only the starting text; applyAbjustOption replaces it for each option.
     */
    private fun configureAdjustTitleHeader(header: TextViewFormField) {
        header.title = getString(R.string.member_property_plan_user_adjust_garvinex)
        header.textSize = 14f
        header.displayDivider = false
    }

    private fun configureMyselfElement(element: FormCustomEditTextElement) {
        element.title = "${myselfUser?.email} (${ getString(R.string.property_owner_menu_self) })"
        element.formGravity = Gravity.END or Gravity.RIGHT
        element.displayDivider = false
        element.labelVisible = false
        element.formMaxLength = 20
        element.maxLines = 1
        element.editable = false
        element.formValue = myselfUser?.garvinexAmount
        element.label = getString(R.string.member_property_plan_user_adjust_garvinex)
        element.valueObservers.add { s, a ->  onMyselfValueChanged( s, a ) }
    }

    /**
     * Hidden at start. applyAbjustOption shows it, with a no-coupon title, when the chosen side
     * has no coupons.
     */
    private fun configureNoCouponLabel( element: SpannableFormElement ) {
        element.titleTextColor = ContextCompat.getColor(requireContext(), R.color.color_black)
        element.displayDivider = false
        element.clickable = false
        element.visible = false
    }

    /**
     * Hidden at start because GARVINEX is preselected. Its options are supplied later by
     * applyAbjustOption.
     */
    private fun configureCouponPicker(element: PickerFormItem ) {
        element.title = getString(R.string.member_property_plan_user_adjust_coupon)
        element.visible = false
        element.displayDivider = false
        element.expanded = true
        element.valueObservers.add {
                s, a -> onCouponValueChanged( s, a )
        }
    }

    private fun configureSubmitHeader(header: TextViewFormField) {
        header.displayDivider = false
    }

    private fun configureCouponHeader(header: TextViewFormField) {
        header.displayDivider = false
    }

    /**
     * The title shows the target's email, or matchUserid when the email is null or blank after
     * trimming. The builder f is captured by the observer because formBuilder is not assigned
     * until form(...) returns.
     */
    private fun configureTargetElement( form: FormBuilder, element: FormCustomEditTextAbjustElement ) {
        val userId: String?
        val s = targetUser?.email?.trim()
        userId = if (s.isNullOrEmpty()) {
            targetUser?.matchUserid
        } else {
            targetUser?.email
        }
        element.title = userId
        element.formGravity = Gravity.END or Gravity.RIGHT
        element.displayDivider = false
        element.hintVisible = false
        element.maxLength = 50
        element.maxLines = 1
        // The upper bound is both balances added together, so the target can take at most
        // everything the self side holds. Unparsable or null amounts count as 0. AdjustFormElement
        // caps the value at minValue and counts the change from maxValue, so the cap goes in
        // minValue and the target's current balance in maxValue.
        val vMax = ((myselfUser?.garvinexAmount?.let { stringToIntOrNull(it) } ?: 0) + (targetUser?.garvinexAmount?.let { stringToIntOrNull(it) } ?: 0))
        element.minValue = vMax
        element.maxValue = targetUser?.garvinexAmount?.let { stringToIntOrNull(it) } ?: 0
        element.text = getString( R.string.member_property_plan_user_adjust_garvinex )
        element.formValue = targetUser?.garvinexAmount
        element.formInputType = InputType.TYPE_CLASS_NUMBER
        element.valueObservers.add {
                s, a -> onTargetValueChanged( form, element, s, a )
        }
    }

    /**
     * containerVisible follows whether any text is present. An empty or unparsable entry counts as
     * 0: with self 30 and target 20, clearing the field gives a delta of 20, and self shows 50.
     */
    private fun onTargetValueChanged( form: FormBuilder, element1: FormCustomEditTextAbjustElement, s: String?, element: BaseFormElement<*> ) {
        element1.containerVisible = (s?.length ?: 0) > 0
        validateFormElement( element )
        Log.i(logTag, "customEditTextAbjust Target- $s")
        // maxValue is the target's starting balance, so the delta is what the self side gains.
        // Example: self 30, target 20; typing 35 makes delta -15, and self shows 15.
        garvinexDelta = element1.maxValue - (s?.let { stringToIntOrNull(it) } ?: 0)
        val element2 = form.getElement( FormTag.Myself.ordinal ) as FormCustomEditTextElement
        element2.formValue = ( (myselfUser?.garvinexAmount?.let { stringToIntOrNull(it) } ?: 0) + garvinexDelta).toString()
    }

    /**
     * Runs when the in-form submit button is tapped and performs the same check as the toolbar
     * submit. It also shows loading first.
     */
    private fun onSubmitClicked( s: String?, a: BaseFormElement<*> ) {
        if ( isValidForm() ) {
            loadingLayout?.setVisibleOrGone( true )
            submitAction.invoke()
        }
    }

    private fun configureSubmitButton(button: FormButtonElement) {
        button.formValue = getString(R.string.common_submit)
        button.valueTextColor = ContextCompat.getColor(requireContext(), R.color.colorWhite)
        button.backgroundColor = ContextCompat.getColor(requireContext(), R.color.color_hse28green)
        button.displayDivider = false
        button.valueObservers.add {
                s, a -> onSubmitClicked( s, a )
        }

    }

    /**
     * Only sends the request. formData must already hold a passing isValidForm result, and both
     * submit paths call isValidForm just before this.
     */
    private fun submitForm() {
        hideKeyboardForFragment( )
        loadingLayout?.setVisibleOrGone( true )
        userActionDataModel.transferResource( formData )
    }

    /**
     * Validates and builds the request in one pass, so it must run right before submitForm. It
     * returns false when a checked field is blank, or when a balance change is chosen but
     * garvinexDelta is 0.
     */
    private fun isValidForm(): Boolean {
        val errorPositions = ArrayList<kotlin.Pair<Int, String>>()
        formData.clear()
        val view = this.view
        view?.clearFocus()

        var isFormValid = true
        for (element in this.formBuilder.elements) {
            // Tags not in FormTag, and every FormTag other than Coupon, map to an empty key and
            // are skipped. The Coupon picker is checked only when it is both enabled and required.
            if( element.tag > -1 && element.formEnabled && getFormKey( element.tag ).isNotEmpty() && element.formRequired ) {
                Log.i(logTag, "tag:${element.tag} form_key:${getFormKey( element.tag )}")
                val error = validateFormElement( element )
                error?.let {
                    errorPositions.add( it )
                }
                if ( element.formError != null ) {
                    isFormValid = false
                }
            }
        }

        // errorPositions is never empty here, because validateFormElement returns a pair exactly
        // when it leaves formError set, which is also what sets isFormValid to false.
        if( !isFormValid && isAdded ) {
            rv_plan_user_edit_form.scrollToPosition( errorPositions.first().first )
            showConfirmDialog(this, requireContext(), getString(R.string.form_invalid_msg), null, null, getString(R.string.common_confirm), null, null
                , null, null, null, null, null, null, false, false)
        } else {
            // The plan id and the target's matchUserid (not the email) are sent with every option.
            // Either one is left out when it is null.
            val planId = this.planId

            if( planId != null ) {
                formData.add( Pair("pick_plan_id", planId) )
            }

            val user_id = targetUser?.matchUserid
            if( user_id != null ) {
                formData.add( Pair("pick_user_id", user_id) )
            }

            // The selected option is compared against the ABJUST_ACTION names. A value matching
            // none of them sends only the two ids.
            val abjustOp = (formBuilder.getElement( FormTag.AbjustOption.ordinal ) as RadioButtonField).valueAsString
            when( abjustOp ) {
                ABJUST_ACTION.GARVINEX.name -> {
                    // A negative delta means the target was raised above its starting balance, so
                    // the request adds money to the target. Example: start 20, typed 35, delta -15
                    // sends garvinexGiven=15.
                    if( garvinexDelta < 0 ) {
                        formData.add(Pair("resource_select", GARVINEX_ACTION.GARVINEX_ADD.name.uppercase()))
                        formData.add(Pair("garvinexGiven", kotlin.math.abs(garvinexDelta).toString()))
                    } else if( garvinexDelta > 0 ) {
                        formData.add(Pair("resource_select", GARVINEX_ACTION.GARVINEX_DEDUCE.name.uppercase()))
                        formData.add(Pair("garvinexTaken", kotlin.math.abs(garvinexDelta).toString()))
                    } else {
                        // A delta of 0 means the target field still works out to its starting
                        // balance, so the user is told nothing changed and the submit is blocked.
                        showConfirmDialog(this@MemberPropertyPlanEditGarviNexOrCouponFormViewController, requireContext(), getString(R.string.property_list_garvinex), getString(R.string.plan_user_credits_unchanged), null, getString(
                            R.string.common_confirm), null, null, null, null, null, null, null, null, false, false)
                        isFormValid = false
                    }
                }
                // The picker's value string is sent unchanged as couponGiven; its options came
                // from the self side's coupons.
                ABJUST_ACTION.COUPON_ADD.name -> {

                    val coupon = (formBuilder.getElement( FormTag.Coupon.ordinal ) as PickerFormItem).valueAsString
                    formData.add( Pair("resource_select", ABJUST_ACTION.COUPON_ADD.name.uppercase()) )
                    formData.add( Pair("couponGiven", coupon) )
                }
                // The picker's value string is sent as couponTaken; its options came from the
                // target's coupons.
                ABJUST_ACTION.COUPON_DEDUCE.name -> {

                    val coupon = (formBuilder.getElement( FormTag.Coupon.ordinal ) as PickerFormItem).valueAsString
                    formData.add( Pair("resource_select", ABJUST_ACTION.COUPON_DEDUCE.name.uppercase()) )
                    formData.add( Pair("couponTaken", coupon) )
                }
            }
        }

        Log.i(logTag, "isValidForm - $isFormValid  formData:${formData.buildQueryString()}")

        return isFormValid
    }


    // endregion

    private fun onCouponValueChanged( s: String?, a: BaseFormElement<*> ) {
        Log.i(logTag, "Coupon: $s")
    }

    /**
     * Sets or clears the required error each time the displayed self balance changes.
     */
    private fun onMyselfValueChanged( s: String?, a: BaseFormElement<*> ) {
        validateFormElement( a )
    }

    /**
     * A null selection leaves the form unchanged.
     */
    private fun onAbjustOptionChanged( s: String?, a: BaseFormElement<*> ) {
        Log.i(logTag, "AbjustOption - $s")
        if (s != null) {
            applyAbjustOption(s)
        }
    }

    // ============================================
    // region CUSTOM FUNCTIONS
    // ============================================

    private fun createAbjustOptions(): List<SelectableItem> {
        return listOf(
            SelectableItem( ABJUST_ACTION.GARVINEX.name, getString(R.string.member_property_plan_user_adjust_garvinex_option), isSelected = true),
            SelectableItem( ABJUST_ACTION.COUPON_ADD.name, getString(R.string.member_property_plan_user_adjust_add_coupon_option), isSelected = false),
            SelectableItem( ABJUST_ACTION.COUPON_DEDUCE.name, getString(R.string.member_property_plan_user_adjust_deduce_coupon_option), isSelected = false)
        )
    }

    /**
     * Used by the cancel and back paths. Unlike dismissAfterSubmit, it never notifies the
     * delegate.
     */
    private fun dismissIfAdded() {
        if (isAdded) {
            hideKeyboardForFragment()
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Despite the variable name, the result is true only when both the Myself and the Target
     * fields still hold their prefilled balances. A changed one means a discard must be confirmed.
     */
    private fun hasNoUserInput(): Boolean {
        var notEmpty = true
        for ( element in this.formBuilder.elements ) {
            // A missing balance is compared as an empty string, so a field left blank for a null
            // balance still counts as unchanged.
            if ( ( element.tag == FormTag.Myself.ordinal && element.valueAsString != ( myselfUser?.garvinexAmount ?: "" ) ) || ( element.tag == FormTag.Target.ordinal && element.valueAsString != ( targetUser?.garvinexAmount ?: "" ) ) ) {
                notEmpty = false
                break
            }
        }
        return notEmpty
    }

    /**
     * Maps a tag back to its FormTag by ordinal. An unknown tag, including a negative one, gives
     * an empty key.
     */
    private fun getFormKey(tag: Int ): String {
        return FormTag.values().find { item -> item.ordinal == tag }?.value ?: ""

    }

    /**
     * Only Myself, Target and Coupon have a rule: a value that is blank after trimming gets the
     * required error. Elements with other tags keep whatever formError they already had, and the
     * result is reported from that.
     */
    private fun validateFormElement(a: BaseFormElement<*>): kotlin.Pair<Int, String>? {
        when( a.tag ) {
            FormTag.Myself.ordinal,
            FormTag.Target.ordinal,
            FormTag.Coupon.ordinal
            -> {
                if( a.valueAsString.trim().isEmpty() ) {
                    a.formError = getString(R.string.form_required)
                } else {
                    a.formError = null
                }
            }
            else -> {
            }
        }

        // Return null if valid
        return if( a.formError == null ) null else Pair(a.position - 1, getFormKey( a.tag ) )
    }

    /**
     * Needs the view to exist, because of requireView. It shows the loading overlay, which the
     * form-building coroutine in onViewCreated hides again.
     */
    private fun bindViews() {
        toolbarBackLayout = requireView().findViewById( R.id.rl_tool_bar_back )
        toolbarTitle = requireView().findViewById( R.id.tv_tool_bar_title )
        toolbarSubTitle = requireView().findViewById( R.id.tv_tool_bar_sub_title )
        toolbarSubmit = requireView().findViewById( R.id.tv_tool_bar_submit )
        toolbarCancel = requireView().findViewById( R.id.tv_tool_bar_cancel )
        rv_plan_user_edit_form = requireView().findViewById( R.id.rv_plan_user_edit_form )

        loadingLayout = requireView().findViewById( R.id.fl_loading_dialog )
        loadingLayout?.setVisibleOrGone( true )
        rv_plan_user_edit_form.layoutManager = LinearLayoutManager( requireContext() )

        toolbarBackLayout?.visibility = View.GONE
        toolbarSubmit?.visibility = View.VISIBLE
        toolbarCancel?.visibility = View.VISIBLE
        toolbarSubTitle?.visibility = View.VISIBLE
        toolbarTitle?.text = getString( R.string.member_property_plan_user_adjust )
        toolbarSubTitle?.text = "${ getString(R.string.member_user_id) }: ${targetUser?.garvinexUserid ?: "--"}"

        rv_plan_user_edit_form.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical scrolling clears focus and hides the keyboard; horizontal-only
                // movement is ignored.
                if (dy != 0) {
                    requireView().clearFocus()
                    hideKeyboardForFragment()
                }
            }
        })

        // Unlike onSubmitClicked, this path does not show loading before submitting; submitForm
        // shows it.
        toolbarSubmit?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if ( isValidForm() ) {
                    this@MemberPropertyPlanEditGarviNexOrCouponFormViewController.submitAction.invoke()
                }
            }
        })

        // Leaves at once when both balance fields still hold their starting values. Otherwise a
        // discard dialog appears, and its confirm button runs popAction.
        toolbarCancel?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if ( hasNoUserInput() ) {
                    popAction.invoke()
                } else {
                    showConfirmDialog(this@MemberPropertyPlanEditGarviNexOrCouponFormViewController, context, null, getString(R.string.form_confirm_discard_changes_msg_leave),
                        null, getString(R.string.common_confirm), getString(R.string.common_cancel), null, null, null, null,
                        popAction, null, null, false, false)
                }
            }
        })
    }

    private fun createUserActionDataModel(): MemberPropertyPlanUserActionDataModel {
        return MemberPropertyPlanUserActionDataModel(requireContext())
    }

    private fun buildForm() {

        // formBuilder is assigned only when form(...) returns, so code that runs inside
        // configureForm must use the builder it is given. Renderers are registered on the finished
        // builder afterwards.
        formBuilder = form( rv_plan_user_edit_form, FormValueListener(), true ) {
            configureForm( this )
        }

        formBuilder.registerRenderer(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerRenderer(FormCustomSegmentBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(AdjustFormElement(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(FilterPickerElement(requireContext(), formBuilder, null).viewRenderer())
        formBuilder.registerRenderer( BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.registerRenderer(DialogPickerElement(requireContext(), formBuilder, null).renderer)
    }

    /**
     * Elements appear in this order: reminder, option control, title, self balance, no-coupon
     * label, coupon picker, header, target balance, header, submit, reset. Only the elements
     * passed a FormTag ordinal can be found by getElement below.
     */
    private fun configureForm( f: FormBuilder ) {
        f.customLabel { configureReminderLabel( this ) }
        f.cusSegmented( FormTag.AbjustOption.ordinal ) { configureAbjustOption( this ) }
        f.requiredHeader( FormTag.AbjustTitle.ordinal ) { configureAdjustTitleHeader( this ) }
        f.customEditText( FormTag.Myself.ordinal ) { configureMyselfElement( this ) }
        f.customLabel( FormTag.NoCoupon.ordinal ) { configureNoCouponLabel( this ) }
        f.cusMultiPickerDropDown( FormTag.Coupon.ordinal ) { configureCouponPicker( this ) }
        f.requiredHeader { configureCouponHeader( this ) }
        f.customEditTextAbjust( FormTag.Target.ordinal ) { configureTargetElement( f, this ) }
        f.requiredHeader { configureSubmitHeader( this ) }
        f.button { configureSubmitButton( this ) }
        f.button { configureResetButton( this ) }
    }

    private fun configureReminderLabel(element: SpannableFormElement ) {
        element.titleTextColor = ContextCompat.getColor(requireContext(), R.color.color_golden)
        element.title = getString(R.string.member_property_plan_user_adjust_reminder)
        element.displayDivider = false
        element.clickable = false
    }

    /**
     * Every selection change reaches applyAbjustOption through onAbjustOptionChanged.
     */
    private fun configureAbjustOption(element: RadioButtonField) {
        element.formGravity = Gravity.END or Gravity.RIGHT
        element.displayDivider = true
        element.options = abjustOptions
        element.valueObservers.add {
            s, a -> onAbjustOptionChanged( s, a )
        }
    }

    private fun configureResetButton(button: FormButtonElement) {
        button.formValue = requireContext().getString(R.string.common_submit_reset)
        button.valueTextColor = ContextCompat.getColor(requireContext(), R.color.color_hse28green)
        button.valueObservers.add {
                s, a -> ignoreResetValue( s, a )
        }

    }
    // ============================================
    // region IMPLEMENTATION: MemberPropertyPlanUserActionDataModelDelegate
    // ============================================

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: MemberPropertyPlanUserActionDataModel.TAG?) {
        // Nothing happens if the fragment is no longer added. Otherwise loading is hidden, the
        // error is recorded and retryAction is cleared before showError runs.
        if (isAdded) {
            loadingLayout?.setVisibleOrGone( false )
            this.errorMessage = errorMsg
            this.errorCode = errorCode

            retryAction = null

            // Show an alert with the failure message
            showError(errorMsg, errorCode)
        }
    }

    /**
     * Keeps loading visible behind the server message. Confirming runs dismissAfterSubmitAction,
     * which notifies the delegate and pops the fragment.
     */
    override fun didSubmitForm(msg: String) {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone( true )
            showConfirmDialog(this@MemberPropertyPlanEditGarviNexOrCouponFormViewController, requireContext(), null, msg, null, resources.getString(
                R.string.common_confirm), null, null, null, null, null, dismissAfterSubmitAction, null, null, false, false)
        }
    }

    // endregion

    // ============================================
    // region IMPLEMENTATION: FormValueListener
    // ============================================

    class FormValueListener: OnFormElementValueChangedListener {

        override fun onValueChanged(formElement: BaseFormElement<*>) {
        }
    }

    // endregion

    // ============================================
    // region OVERRIDE FUNCTIONS
    // ============================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads back the keys written by newInstance. Without arguments, planId and both users
        // stay null.
        arguments?.let {
            planId = it.getString("planId")
            myselfUser = it.getParcelable("user_myself")
            targetUser = it.getParcelable("user_target")
        }

        // Registered with this fragment as lifecycle owner, so it is active only while the
        // fragment is started and is removed when it is destroyed. Unlike cancel, back always asks
        // for confirmation, even when nothing changed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showConfirmDialog(this@MemberPropertyPlanEditGarviNexOrCouponFormViewController, getContext(), null, getString(R.string.form_confirm_discard_msg),
                        null, getString(R.string.common_confirm), getString(R.string.common_cancel), null, null, null, null,
                        popAction, null, null, false, false)
                }
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member_property_plan_edit_hse_money_or_coupon_form_view_controller, container, false)
    }

    override fun onDestroy() {
        this.removeFragmentById( this.id )
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Baidu page tracking runs only when the baiduAnalytics preference is on; onResume starts
        // the page under logTag and this ends it.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView("${logTag}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView( logTag )
        bindViews()
        // Dispatchers.Main posts this block, so the form is built only after onViewCreated
        // returns. The withContext call uses the same dispatcher, so the work stays on the main
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            buildForm( )
            withContext(Dispatchers.Main) {
                // Each coupon becomes a CategoryItem keyed by couponId, labelled with its amount,
                // garvinex plan and expiry date.
                myselfUser?.coupons?.forEach {
                    couponItems.add(
                        CategoryItem(
                            it.couponId,
                            "${resources.getString(R.string.property_list_hkd)}: ${it.couponAmount}, ${resources.getString(R.string.property_list_garvinex)}: ${it.couponGarvinexPlan}, ${resources.getString(R.string.property_list_expirydate)}: ${it.expirydate}"
                        )
                    )
                }
                targetUser?.coupons?.forEach {
                    deduceCouponItems.add(
                        CategoryItem(
                            it.couponId,
                            "${resources.getString(R.string.property_list_hkd)}: ${it.couponAmount}, ${resources.getString(R.string.property_list_garvinex)}: ${it.couponGarvinexPlan}, ${resources.getString(R.string.property_list_expirydate)}: ${it.expirydate}"
                        )
                    )

                }
                // Hides the loading overlay that bindViews showed, once the form and both coupon
                // lists are ready.
                loadingLayout?.setVisibleOrGone( false )
            }
        }
        // Lets the model's callbacks reach this fragment. Reading userActionDataModel here also
        // creates the lazy instance.
        userActionDataModel.delegate = this
    }

    // endregion

    fun applyAbjustOption( selected: String ) {
        (formBuilder.getElement( FormTag.Myself.ordinal ) as FormCustomEditTextElement).visible = selected == ABJUST_ACTION.GARVINEX.name
        (formBuilder.getElement( FormTag.Target.ordinal ) as FormCustomEditTextAbjustElement).formVisible = selected == ABJUST_ACTION.GARVINEX.name
        (formBuilder.getElement( FormTag.Coupon.ordinal ) as PickerFormItem).visible = selected == ABJUST_ACTION.COUPON_ADD.name || selected == ABJUST_ACTION.COUPON_DEDUCE.name
        // Each side is named by its email when that is non-blank, otherwise by matchUserid. These
        // names fill the coupon picker's currentValue text.
        val userTarget = if( targetUser?.email?.trim()?.isNotEmpty() == true ) targetUser?.email else targetUser?.matchUserid
        val userMyself = if( myselfUser?.email?.trim()?.isNotEmpty() == true ) myselfUser?.email else myselfUser?.matchUserid
        // The lines above show Myself and Target only for GARVINEX and the Coupon picker for
        // either coupon option. The coupon branches below hide the picker again when the chosen
        // side has no coupons.
        when( selected ) {
            // Restores both balance fields to the users' starting balances, so edits made before
            // switching away are replaced when this option is chosen again.
            ABJUST_ACTION.GARVINEX.name -> {
                (formBuilder.getElement( FormTag.AbjustTitle.ordinal ) as TextViewFormField).title = getString(R.string.member_property_plan_user_adjust_garvinex_option)
                (formBuilder.getElement( FormTag.Myself.ordinal ) as FormCustomEditTextElement).formValue = myselfUser?.garvinexAmount
                ( formBuilder.getElement( FormTag.NoCoupon.ordinal ) as SpannableFormElement ).visible = false
                val customEditTextAbjustElement = formBuilder.getElement( FormTag.Target.ordinal ) as FormCustomEditTextAbjustElement
                customEditTextAbjustElement.formValue = targetUser?.garvinexAmount
                customEditTextAbjustElement.suffixView?.visibility = View.GONE
                customEditTextAbjustElement.leftIcon?.isEnabled = true
                customEditTextAbjustElement.rightIcon?.isEnabled = true
            }
            // Offers the self side's coupons, with the currentValue text naming self then target.
            // Each time this option is chosen, the error is cleared, items are marked unavailable,
            // selections are cleared, and the picker gets a new list holding the same items.
            ABJUST_ACTION.COUPON_ADD.name -> {
                (formBuilder.getElement( FormTag.AbjustTitle.ordinal ) as TextViewFormField).title = getString(R.string.member_property_plan_user_adjust_add_coupon)
                if( couponItems.size > 0 ) {
                    val couponPicker = formBuilder.getElement( FormTag.Coupon.ordinal ) as PickerFormItem
                    couponPicker.formError = null
                    couponPicker.visible = true
                    couponItems.forEach { it.isAvailable = false }
                    couponPicker.options = couponItems.toMutableList()
                    couponPicker.currentValue = getString(R.string.member_property_plan_user_adjust_coupon_trans, userMyself, userTarget)
                    couponPicker.clearSelections()
                    ( formBuilder.getElement( FormTag.NoCoupon.ordinal ) as SpannableFormElement ).visible = false
                } else {
                    ( formBuilder.getElement( FormTag.NoCoupon.ordinal ) as SpannableFormElement ).apply {
                        this.visible = true
                        this.title = getString(R.string.common_no_something, getString(R.string.member_property_plan_user_adjust_coupon))
                    }
                    (formBuilder.getElement( FormTag.Coupon.ordinal ) as PickerFormItem).visible = false
                }
            }
            // Mirrors COUPON_ADD using the target's coupons, with the two names in reverse order.
            ABJUST_ACTION.COUPON_DEDUCE.name -> {
                (formBuilder.getElement( FormTag.AbjustTitle.ordinal ) as TextViewFormField).title = getString(R.string.member_property_plan_user_adjust_deduce_coupon)
                if(deduceCouponItems.size > 0) {
                    val couponPicker = formBuilder.getElement( FormTag.Coupon.ordinal ) as PickerFormItem
                    couponPicker.formError = null
                    couponPicker.visible = true
                    deduceCouponItems.forEach { it.isAvailable = false }
                    couponPicker.options = deduceCouponItems.toMutableList()
                    couponPicker.currentValue = getString(R.string.member_property_plan_user_adjust_coupon_trans, userTarget, userMyself)
                    couponPicker.clearSelections()
                    ( formBuilder.getElement( FormTag.NoCoupon.ordinal ) as SpannableFormElement ).visible = false
                } else {
                    ( formBuilder.getElement( FormTag.NoCoupon.ordinal ) as SpannableFormElement ).apply {
                        this.visible = true
                        this.title = "沒有"+getString(R.string.member_property_plan_user_adjust_coupon)
                    }
                    (formBuilder.getElement( FormTag.Coupon.ordinal ) as PickerFormItem).visible = false
                }
            }
            else -> {
                (formBuilder.getElement( FormTag.AbjustTitle.ordinal ) as TextViewFormField).title = getString(R.string.member_property_plan_user_adjust_garvinex_option)
            }
        }
    }

}
