/*
 * Shows a form for adding a member to a plan, gathers the entered values as key/value pairs and
 * hands them to a data model to submit. onCreate reads the plan id from the arguments and installs
 * the back handler. onViewCreated finds the toolbar and list views, then builds the form elements
 * into a RecyclerView through a FormBuilder. A submit runs validateForm, which refills the shared
 * formData list, then submitForm sends that list. The data model reports back through
 * didSubmitForm or didFailWithError. Cancel and back close at once when the form is empty, and
 * otherwise ask before popping the back stack.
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

import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.buildCustomEditText
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanUserActionDataModel
import com.torsavio.hse28_2.member.property.model.MemberPropertyPlanUserActionDataModelDelegate

import app.form2.BasicFormSection
import app.form2.CustomEditTextRenderer
import app.search.AppNavigation

import prefs.AppPreferences

import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import formbuilder.createBuilder

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

import hk.com.squarefoot.app.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment is its own data model delegate, so results only arrive once onViewCreated has set
 * dataModel.delegate.
 */
class MemberPropertyPlanUserAddFormViewController : ErrorHandlingFragment(), MemberPropertyPlanUserActionDataModelDelegate {
    private val logTag = "MemberPropertyPlanUserAddFormVC"
    var errorMessage: String? = null
    private var errorCode: String? = null

    /**
     * Each constant's ordinal is also the form element tag, and its value is the request key. So
     * UserID is tag 0 with key "userId" and Email is tag 1 with key "email"; reordering the
     * constants changes both tags.
     */
    enum class FormTag(val value: String) {
        UserID("userId"),
        Email("email")
    }

    /**
     * Finds the constant whose ordinal equals the tag. A tag with no match, such as 5, gives an
     * empty string, which validateForm treats as a non-data element.
     */
    private fun getFormKey(tag: Int): String {
        return FormTag.values().find { it.ordinal == tag }?.value ?: ""
    }

    /**
     * Returned as a lambda so it can be passed as a dialog's positive listener; this path closes
     * without notifying the delegate.
     */
    private fun createPopAction(): () -> Unit {
        return {
            closeController()
        }
    }

    /**
     * Filled from the "planID" argument in onCreate. When it is null, no planId pair is added to
     * the submitted data.
     */
    var planId: String? = null
    private var toolBarBackLayout: RelativeLayout? = null
    private var toolBarTitleView: TextView? = null
    private var toolBarSubTitleView: TextView? = null
    private var toolBarSubmitView: TextView? = null
    private var toolBarCancelView: TextView? = null


    /**
     * Gets didAddUser(true) only after the success dialog is confirmed; cancel and back never call
     * it.
     */
    var delegate: MemberPropertyPlanUserAddFormViewControllerDelegate? = null

    // Initialize FormBuilder as lateinit
    lateinit var formBuilder: FormBuilder
    /**
     * Assigned in initViews and read by buildForm, so initViews has to run first.
     */
    lateinit var rv_plan_user_add_form: RecyclerView

    /**
     * validateForm writes this list and submitForm reads it. It is cleared at the start of every
     * validation so values from an earlier attempt are not sent again.
     */
    private val formData = mutableListOf<Pair<String, String>>()

    /**
     * parentFragmentManager throws when the fragment is not attached, so the pop only happens
     * while isAdded.
     */
    private fun closeController() {
        if (isAdded) {
            AppUtils.hideKeyboardForFragment(this)
            this.parentFragmentManager.popBackStack()
        }
    }

    // Create submit success action
    private fun createSubmitSuccessAction(): () -> Unit {
        return {
            closeAfterSubmit()
        }
    }

    // Close after a successful submit and notify the delegate
    private fun closeAfterSubmit() {
        // The delegate is notified before the pop, while the fragment is still attached.
        if (isAdded) {
            AppUtils.hideKeyboardForFragment(this)
            delegate?.didAddUser(true)
            this.parentFragmentManager.popBackStack()
        }
    }

    // True when neither the user ID nor the email has been entered
    private fun isFormEmpty(): Boolean {
        // Only the UserID and Email tags are checked. Any non-empty value, for example an email of
        // "a", returns false, and the caller then asks before discarding.
        val elements = formBuilder.elements
        for (element in elements) {
            when (element.tag) {
                FormTag.UserID.ordinal,
                FormTag.Email.ordinal-> {
                    if (element.valueAsString.isNotEmpty()) {
                        return false
                    }
                }
            }
        }
        return true
    }


    /**
     * initViews runs before buildForm because buildForm uses the RecyclerView that initViews looks
     * up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)

        initViews()
        // A launch on Dispatchers.Main is posted rather than run inline, so formBuilder is only
        // initialised after onViewCreated returns.
        CoroutineScope(Dispatchers.Main).launch {
            buildForm()
            withContext(Dispatchers.Main) {
                loadingLayout?.let {
                    AppUtils.setVisibleOrGone(it, false)
                }
            }
        }
        dataModel.delegate = this
    }

    /**
     * Created lazily on first use, which is the delegate assignment in onViewCreated. It needs
     * requireContext, so it must not be touched before attach.
     */
    private val dataModel: MemberPropertyPlanUserActionDataModel by lazy {
        MemberPropertyPlanUserActionDataModel(requireContext())
    }

    /**
     * Only the two data tags are checked: a blank or whitespace-only value such as "  " trims to
     * empty, gets the required error, and returns false. Other elements keep whatever formError
     * they already have, and the result reflects that.
     */
    private fun validateElement(element: BaseFormElement<*>): Boolean {
        if (element.tag == FormTag.UserID.ordinal || element.tag == FormTag.Email.ordinal) {
                if (element.valueAsString.trim().isEmpty()) {
                    element.formError = getString(R.string.form_required)
                } else {
                    element.formError = null
                }

        }
        return element.formError == null
    }

    /**
     * Uses requireView, so it must run after onCreateView has returned a view. The loading overlay
     * starts hidden.
     */
    private fun initViews() {
        // Initialize toolbar elements
        toolBarBackLayout =
            requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitleView =
            requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarSubTitleView =
            requireView().findViewById(R.id.tv_tool_bar_sub_title)
        toolBarSubmitView =
            requireView().findViewById(R.id.tv_tool_bar_submit)
        toolBarCancelView =
            requireView().findViewById(R.id.tv_tool_bar_cancel)
        rv_plan_user_add_form = requireView().findViewById(R.id.rv_plan_user_add_form)
        loadingLayout =
            requireView().findViewById(R.id.fl_loading_dialog)
        loadingLayout?.let {
            AppUtils.setVisibleOrGone(it, false)
        }

        // The title string takes the plan-member label as its format argument.
        toolBarTitleView?.text = getString(R.string.common_add_something,getString(R.string.member_property_plan_member))

        rv_plan_user_add_form.layoutManager = LinearLayoutManager(requireContext())

        // The back arrow is hidden; the submit and cancel texts take its place in the toolbar.
        toolBarBackLayout?.visibility = View.GONE
        toolBarSubmitView?.visibility= View.VISIBLE
        toolBarCancelView?.visibility= View.VISIBLE
        // Setup listeners
        toolBarSubmitView?.setOnClickListener(object :ThrottledClickListener(){
            override fun onThrottledClick(v: View) {
                // The toolbar submit only proceeds when validation passes; submitForm shows the
                // loading overlay itself.
                if (validateForm()) {
                    createSubmitAction().invoke()
                }

            }
        })

        toolBarCancelView?.setOnClickListener( object :ThrottledClickListener(){
            override fun onThrottledClick(v: View) {
                // Uses the same empty-check and confirm-discard logic as the back press handler in
                // onCreate.
                if (isFormEmpty()) {
                    createPopAction().invoke()
                } else {
                    AppUtils.showDialog(
                        this@MemberPropertyPlanUserAddFormViewController, context,
                        message = getString(R.string.form_confirm_discard_msg),
                        positiveButtonText = getString(R.string.common_confirm),
                        negativeButtonText = getString(R.string.common_cancel),
                        positiveListener = createPopAction(),
                    )
                }

            }
        })
    }

    /**
     * createBuilder gets the RecyclerView, a listener and a lambda that adds the elements. The
     * custom view binders are registered right after the elements are built.
     */
    private fun buildForm() {
        // Configure FormBuilder
        formBuilder = createBuilder(
            rv_plan_user_add_form,
            FormValueListener(),
            rendererSections = true
        ) { buildFormElements(this) }

        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())

    }

    private fun buildFormElements(formBuilder: FormBuilder) {

        // A non-input header; formEnabled is false, so it is not a field.
        formBuilder.requiredHeader {
            title = getString(R.string.member_property_plan_user_add_reminder)
            textSize = 14f
            formEnabled = false
        }


        // Member ID input
        formBuilder.buildCustomEditText(FormTag.UserID.ordinal) {
            title = getString(R.string.pref_user_id)
            i0(Gravity.END)
            x0(1)
            // Not taken (nor typed): the member is invited by email.
            enabled = false
            formEnabled = false
            visible = false
            // The user ID takes up to 20 characters, the email up to 50.
            w0(20)
            inputType = InputType.TYPE_CLASS_TEXT
            hint = "(${getString(R.string.form_please_enter)})"

            // containerVisible becomes true only for a non-null, non-empty value, for example "a".
            // Re-validating on each change clears the required error as soon as text is typed.
            valueObservers.add { newValue, formElement ->
                containerVisible = newValue!=null&&newValue.length>0
                validateElement(formElement)
            }

        }

        // Email is the field the user fills in. Because it is enabled, it passes the enabled check
        // in validateForm and is sent as "email".
        formBuilder.buildCustomEditText(FormTag.Email.ordinal) {
            title = getString(R.string.member_profile_email)
            i0(Gravity.END)
            x0(1)
            enabled = true
            visible = false
            w0(50)
            inputType = InputType.TYPE_CLASS_TEXT
            hint = "(${getString(R.string.form_please_enter)})"

            // Same behaviour as the user ID observer: visibility follows a non-empty value, and
            // the error is rechecked on every change.
            valueObservers.add { newValue, formElement ->
                containerVisible = newValue!=null&&newValue.length>0
                validateElement(formElement)
            }
        }

        // Header
        formBuilder.requiredHeader {

            formEnabled = false
        }


        // Submit button
        formBuilder.button {
            formValue = getString(R.string.common_submit)
            F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            backgroundColor = ContextCompat.getColor(requireContext(), R.color.color_hse28green)
            formEnabled = false
            // The in-form submit shows the loading overlay, then sends the data only if validation
            // passes.
            valueObservers.add { _, _ ->
                if (validateForm()) {
                    loadingLayout?.let {
                        AppUtils.setVisibleOrGone(it, true)
                    }
                    createSubmitAction().invoke()
                }
            }


        }

        formBuilder.button {
            formValue = requireContext().getString(R.string.common_submit_reset)
            F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))

            // Empties both data fields using their tags, so reordering FormTag changes which
            // elements are cleared.
            valueObservers.add { _, _ ->
                formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.UserID.ordinal)
                    .clear()

                formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.Email.ordinal)
                    .clear()

            }
        }


    }

    private fun createSubmitAction(): () -> Unit {
        return {
            submitForm()
        }
    }

    /**
     * Sends whatever the last validateForm call put into formData, so call it only after
     * validateForm has returned true.
     */
    private fun submitForm() {
        AppUtils.hideKeyboardForFragment(this)
        loadingLayout?.let {
            AppUtils.setVisibleOrGone(it, true)
        }
        dataModel.submitForm(formData)

    }

    /**
     * An element is validated only if its tag is non-negative, it is visible, its tag maps to a
     * key, and it is not an edit text with enabled set to false. The disabled user ID is skipped
     * this way. With an email of "x@y" and a planId of "p1", formData becomes [("email","x@y"),
     * ("planId","p1")].
     */
    private fun validateForm(): Boolean {
        var isValid = true
        formData.clear()
        view?.clearFocus()
        val elements = formBuilder.elements
        for (element in elements) {
            if (
                element.tag > -1 &&
                element.formVisible &&
                getFormKey(element.tag).isNotEmpty() &&
                (element as? FormCustomEditTextElement)?.enabled != false

            ) {
                // A failed element marks the whole form invalid, but the loop keeps going so every
                // field shows its error.
                if (!validateElement(element)) {
                    isValid = false
                } else {
                    val formKey = getFormKey(element.tag)
                    if (formKey.isNotEmpty() && element.valueAsString.isNotEmpty()) {
                        Log.i(logTag, "form_key - $formKey  value:${element.formValue}")
                        when(element.tag){
                            FormTag.UserID.ordinal,
                            FormTag.Email.ordinal->{
                                formData.add(Pair(formKey, element.valueAsString))
                            }
                        }
                    }
                }
            }
        }
        // The invalid-form dialog only shows while the fragment is attached. The else branch,
        // which appends planId, runs when the form is valid or when it is invalid but detached.
        if (!isValid && isAdded) {
            AppUtils.showDialog(
                this,
                requireContext(), getString(R.string.form_invalid_msg),
                positiveButtonText = getString(R.string.common_confirm),
            )
        } else {
            planId?.let {
                formData.add(Pair("planId", it))
            }
        }

        Log.i(logTag, "isValidForm - $isValid  formData:${AppUtils.buildQueryString(formData)}")
        return isValid
    }


    /**
     * Hides the loading overlay and keeps the code and message. It clears retryAction before
     * showError, so no retry action is set for this error.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: MemberPropertyPlanUserActionDataModel.TAG?
    ) {
        if(isAdded) {
            loadingLayout?.let {
                AppUtils.setVisibleOrGone(it, false)
            }
            errorMessage = errorMsg
            this.errorCode = errorCode
            retryAction = null
            showError(errorMsg, errorCode)
        }

    }


    /**
     * Confirming the dialog runs closeAfterSubmit, which notifies the delegate and pops this
     * fragment.
     */
    override fun didSubmitForm(msg:String) {
        if(isAdded) {
            loadingLayout?.let {
                AppUtils.setVisibleOrGone(it, true)
            }
            AppUtils.showDialog(
                this, requireContext(),
                message = msg,
                positiveButtonText = resources.getString(R.string.common_confirm),
                positiveListener = createSubmitSuccessAction()
            )
        }
    }


    /**
     * The back callback is registered with this fragment as its lifecycle owner, so it is removed
     * when the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            planId = it.getString("planID")
        }
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isFormEmpty()) {
                    createPopAction().invoke()
                } else {
                    AppUtils.showDialog(
                        this@MemberPropertyPlanUserAddFormViewController, context,
                        message = getString(R.string.form_confirm_discard_msg),
                        positiveButtonText = getString(R.string.common_confirm),
                        negativeButtonText = getString(R.string.common_cancel),
                        positiveListener = createPopAction(),
                    )
                }
            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_member_property_plan_user_add_form_view_controller,
            container,
            false
        )
    }

    /**
     * Removes this fragment by its id before the base class tears it down.
     */
    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if (isAdded) {
            // Analytics page end is reported only when the "baiduAnalytics" preference is on,
            // matching the onPageStart call in onResume.
            if (AppPreferences.getBoolean("baiduAnalytics", false))
                StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, logTag + "_onResume")
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false))
                StatService.onPageStart(requireContext(), logTag)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         */
        @JvmStatic
        fun newInstance(
            planID: String): MemberPropertyPlanUserAddFormViewController {
            // The plan id is stored under "planID", the same key onCreate reads back.
            val fragment = MemberPropertyPlanUserAddFormViewController()
            val args = Bundle()
            args.putString("planID", planID)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Does nothing on value changes; each element's own valueObservers handle them instead.
     */
    private class FormValueListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: BaseFormElement<*>) {
        }
    }
}
