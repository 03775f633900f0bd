/*
 * Runs a password recovery screen built as a RecyclerView form with a Cloudflare Turnstile
 * WebView, in one of two modes read from the fragment arguments. In Default mode the user enters
 * an email or phone and the screen asks the data model for a reset link. In WithCode mode it first
 * looks up the account from the passed value, then fills and locks the email field before a new
 * password is submitted. The data model and the WebView pool call back into this fragment as its
 * delegate, and the Turnstile reply decides whether the submit button is switched to its ready
 * state. Form elements are looked up by FormTag ordinal, so the form must be built in
 * onViewCreated before any callback reads it.
 */
package com.torsavio.hse28_2.member.ViewController

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.google.android.material.textfield.TextInputLayout
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.FormCustomTextInputEditTextElement
import com.torsavio.hse28_2.basic.model.FormWebElement
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.WebViewPoolDelegate
import com.torsavio.hse28_2.basic.model.cusWebView
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.textInputEditText
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModel
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModelDelegate
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import org.json.JSONObject
import prefs.AppPreferences
import registration.RegisterSettings
import app.swipe.ActionRunner
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CustomEditTextRenderer
import app.form2.CustomViewBinder
import app.form2.EmailFormSection
import app.form2.FormActiveLabelBinder
import app.form2.FormLabelBinder
import app.form2.TextInputBinder
import app.form2.WebViewFormElementRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as delegate for both MemeberRegisterFormDataModel and WebViewPool; both delegates are
 * assigned in onViewCreated.
 */
class MemberRegisterForgotPasswordFormViewController : Fragment() , MemeberRegisterFormDataModelDelegate,
    WebViewPoolDelegate {
    /**
     * Holds the "param1" argument; only WithCode mode reads it, passing it to
     * forgotPasswordWithCode in onViewCreated.
     */
    private var startArg: String? = null
    var toolBarBack: RelativeLayout? = null
    var toolBarTitle: TextView? = null
    enum class MODE {
        Default,
        WithCode
    }

    /**
     * Back stack entry count recorded in onViewCreated; onBackStackChanged compares the live count
     * against it.
     */
    var backStackDepth = 0
    /**
     * Kept in a field so the same instance can be removed in onDestroyView after being added in
     * onViewCreated.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }
    /**
     * Set from WebViewPool.getInstance() in onViewCreated and null when no pool exists; onDestroy
     * hands the WebView back through it and then clears it.
     */
    var turnstileHelper: WebViewPool? = null
    /**
     * Case-sensitive match on the enum name: "WithCode" gives WithCode, while "withcode", "" or
     * any unknown text falls back to Default.
     */
    fun parseMode(tag: String) : MODE {
        return MODE.values().find { it.name == tag } ?: MODE.Default
    }
    /**
     * Each element's tag is the ordinal of its entry here (Username 0, RegisterVerifyCode 1,
     * Password 2, PasswordConfirm 3, btn 4, webView 5), and value is the request key; btn and
     * webView have empty keys, so validateForm skips them.
     */
    enum class FormTag(val value: String) {
        Username ("username"),
        RegisterVerifyCode ("verify_code"),
        Password ("new_password"),
        PasswordConfirm ("register_pw2"),
        btn (""),
        webView(""),
    }
    /**
     * Maps an element tag back to its key by ordinal, e.g. 2 gives "new_password"; a tag with no
     * entry, such as 9 or -1, yields "", as do btn and webView.
     */
    private fun formKeyOf(tag: Int): String = FormTag.values().firstOrNull { it.ordinal == tag }?.value ?: ""
    /**
     * Reads the lazy withCodeFlag, which captures mode on its first call; onCreate sets mode
     * before onViewCreated first calls this.
     */
    fun isWithCode() : Boolean {
        return withCodeFlag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, startArg stays null and mode stays Default.
        arguments?.let {
            startArg = it.getString("param1")//if withCode , it is email
            mode = parseMode(it.getString("param2") ?: "")
        }
    }
    private lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView
    var userId : String? = null
    var emailVerifyCode: String? = null
    /**
     * Request parameters as key/value pairs; validateForm clears and refills it, and submitForm
     * may append more before sending, so submitForm relies on a prior successful validateForm.
     */
    val formData = arrayListOf<Pair<String,String>>()
    var mode = MODE.Default
        private set
    var tokenReceived = false
    /**
     * Both set by didFromJsAndroid; validateForm adds the token only when turnstileReady is true.
     */
    var turnstileToken: String? = null
    var turnstileReady = false
    /**
     * Cleared by the first message from the page, which makes every pending 30-second check in
     * showVerifyFailure return without a dialog; nothing here sets it back to true.
     */
    var verifyTimeoutEnabled = true
    /**
     * Runs from the delayed handler posted by scheduleTimeout; its retry button schedules another
     * 30-second check, and true is passed to the webView element's G0.
     */
    private fun showVerifyFailure() {
        if (!verifyTimeoutEnabled || !isAdded) return
        if (::formBuilder.isInitialized) {
            showAlertDialog(
                this,
                requireContext(),
                msg = resources.getString(R.string.member_form_verif_fail),
                confirmBtnTitle = resources.getString(R.string.error_retry),
                confirmAction = createTimeoutAction(),
                cancelBtnTitle = resources.getString(R.string.common_cancel),
            )
            (formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement).G0(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_member_register_forgot_password_form_view_controller, container, false)
    }

    /**
     * Teardown order: the pooled WebView is handed back first, then removeFragmentById runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (turnstileHelper != null) {

            val formWebElement = formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement

            try {
                //IMPORTANT: avoid memory leak , remove webview from fragment
                if (formWebElement.webView != null && formWebElement.container != null) {
                    turnstileHelper?.releaseWebView(
                        formWebElement?.container as ViewGroup,
                        formWebElement?.webView
                    )
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
            // Dropped so this fragment keeps no reference to the pool after destruction.
            turnstileHelper = null
        }
        removeFragmentById(this,getId())
    }
    override fun onDestroyView() {
        // Removed here to match the addition in onViewCreated, so a recreated view does not
        // register the listener twice.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }
    override fun onPause() {
        super.onPause()
        // Page timing goes to StatService only when the "baiduAnalytics" preference is true, which
        // defaults to false when unset; onResume starts and onPause ends the page under logTag.
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics",false)){
            StatService.onPageEnd(requireContext(), logTag  )
        }
    }
    override fun onResume() {
        super.onResume()
        // This screen-view event carries logTag plus "_onResume", apart from the plain logTag
        // event sent in onViewCreated.
        logFragmentScreenView(this, logTag + "_onResume")
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics",false)){
            StatService.onPageStart(requireContext(), logTag  )
        }
    }

    /**
     * Checked by didFromJsAndroid before it touches the webView element.
     */
    private fun isFormReady(): Boolean = ::formBuilder.isInitialized

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?,
    ) {
        // Data model errors show the message with a single confirm button whose action pops this
        // screen; nothing is shown when the fragment is detached.
        if (this.isAdded) {
            showAlertDialog(
                this,
                requireContext(),
                msg = errorMsg,
                confirmBtnTitle = getString(R.string.common_confirm),
                confirmAction = createCancelAction(),
            )
        }
    }

    override fun didMemeberRegisterForm(
        tag: MemeberRegisterFormDataModel.TAG,
        result: Boolean,
        msg: String?,
    ) {
        // The message is shown whatever result says, and confirming always closes the screen.
        if (this.isAdded) {

            showAlertDialog(
                this,
                requireContext(),
                msg = msg,
                confirmBtnTitle = getString(R.string.common_confirm),
                confirmAction = createCancelAction(),
            )
        }
    }

    /**
     * This and the other empty data model callbacks below take no part in this form.
     */
    override fun didSubmitForm(
        result: Boolean,
        msg: String?,
    ) {
    }

    override fun didEmailCheck(
        result: Boolean,
        msg: String?,
    ) {
    }

    override fun didMobileVerifyCodeCheck(
        result: Boolean,
        msg: String?,
    ) {
    }

    override fun didPhoneCheck(
        canSendSms: Boolean,
        phone_email_status: String?,
        waiting_for_email_verify: String?,
        msg: String?,
    ) {
    }

    override fun didForgotPasswordWithCode(
        email: String,
        userId: String,
        emailVerifyCode: String,
    ) {
        // Only email and userId are logged; the verify code is kept out of the log.
        Log.i(logTag, "email - $email userId - $userId")
        // Kept for submitForm, which sends them as user_id and email_verify_code; a null value is
        // sent as an empty string.
        this.userId = userId
        this.emailVerifyCode = emailVerifyCode
        // User email view and disableit
        (formBuilder.getFormElement(FormTag.Username.ordinal) as FormCustomTextInputEditTextElement).apply {
            text = email
            isEnabled = false
        }
        dataModel.refreshForm()
    }

    override fun didrequestPrivacyTerms(
        register: RegisterSettings?,
    ) {
    }

    override fun didRequestSmsCode(
        result: Boolean,
        msg: String?,
    ) {

    }

    override fun didVerifyCodeCheck(
        result: Boolean,
        msg: String,
    ) {
    }

    /**
     * Only a non-null, non-empty page is set as the webView element's value; null or "" leaves the
     * current content.
     */
    override fun didCloudflareTurnstile(html: String?) {
        if (html != null) {
            if (html.length > 0) {

                (formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement).value = html
            }
        }
    }

    private fun onBackStackChanged() {
        if (!isAdded) return                    // ignore events after view is gone

        // When the count returns to the depth seen in onViewCreated, e.g. back to 3 after a pushed
        // screen took it to 4 and was popped, the cancel action is registered with ActionRunner
        // again so the back action closes this screen.
        if (parentFragmentManager.backStackEntryCount == backStackDepth) {
            ActionRunner().setAction(createCancelAction())
        }
    }

    /**
     * Lazy, so mode is read once on first use; mode has a private setter and only onCreate assigns
     * it.
     */
    private val withCodeFlag: Boolean by lazy { mode === MODE.WithCode }
    val logTag = "MemberRegisterForgotPasswordFormVC"
    override fun didFromJsAndroid(data: JSONObject) {
        // Any message whose functionName is not "turnstile_ready" counts as not ready; a missing
        // token reads as "" through optString.
        turnstileReady = data.optString("functionName") == "turnstile_ready"
        turnstileToken = data.optString("token")

        tokenReceived = true
        // The first page message of any kind stops the pending timeout dialog from appearing.
        verifyTimeoutEnabled = false

        // The button and webView updates run on the main dispatcher, whatever thread delivered the
        // message; any exception, such as a failed cast, is printed and dropped.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                when(turnstileReady) {
                    true -> {
                        (formBuilder.getFormElement(FormTag.btn.ordinal) as FormButtonElement).apply {
                            j0(true)
                            Y(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.color_hse28green,
                                ),
                            )
                        }
                    }

                    else -> {
                        (formBuilder.getFormElement(FormTag.btn.ordinal) as FormButtonElement).apply {
                            j0(false)
                            Y(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.color_superLightLightgreen,
                                ),
                            )
                        }
                        // The webView element is touched only while attached and once formBuilder
                        // exists.
                        if (isAdded && isFormReady()) {
                            (formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement).G0(true)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        Log.i(logTag, "didFromJsAndroid: turnstile -> $turnstileReady")
    }

    private fun createDataModel(): MemeberRegisterFormDataModel = MemeberRegisterFormDataModel(requireContext())

    /**
     * Lazy and built with requireContext, so its first use must happen while attached;
     * onViewCreated uses it first by setting its delegate.
     */
    private val dataModel: MemeberRegisterFormDataModel by lazy { createDataModel() }

    /**
     * Wrapped as a lambda so the failure dialog's retry button can reschedule; onViewCreated
     * invokes it directly in Default mode.
     */
    private fun createTimeoutAction(): () -> Unit = { scheduleTimeout() }

    // Shows the verification failure dialog if no turnstile answer arrives within 30 seconds
    private fun scheduleTimeout() {
        if (!isAdded) return
        // Each call posts its own 30000 ms callback; each one checks verifyTimeoutEnabled and
        // isAdded when it fires.
        Handler(Looper.getMainLooper()).postDelayed({ showVerifyFailure() }, 30000)
        hideKeyboardForFragment(this)
        dataModel.refreshForm()
    }

    /**
     * Used by the toolbar back button, ActionRunner and the error dialogs to close this screen.
     */
    private fun createCancelAction(): () -> Unit = { dismissFragment() }

    private fun dismissFragment() {
        // Returns when detached, since parentFragmentManager needs an attached fragment.
        if (!isAdded) return
        hideKeyboardForFragment(this)
        parentFragmentManager.popBackStack()
    }

    private fun createSubmitAction(): () -> Unit = { submitForm() }
    /**
     * Runs from the confirmation dialog, after validateForm has filled formData.
     */
    private fun submitForm() {
        Log.i(logTag, "submit")
        hideKeyboardForFragment(this)

        // WithCode appends user_id and email_verify_code from didForgotPasswordWithCode and calls
        // changePassword; Default sends only what validateForm collected, such as ("username",
        // ...) and ("token", ...), to requestPasswordChangeEmail.
        if (isWithCode()) {
            formData.add(Pair("user_id", userId ?: ""))
            formData.add(Pair("email_verify_code", emailVerifyCode ?: ""))
            dataModel.changePassword( formData )
        }else {
            dataModel.requestPasswordChangeEmail( formData )
        }
    }

    /**
     * Checks one element by its tag and sets or clears its error text, then returns (u() - 1, key)
     * when q() is non-null afterwards, or null otherwise; validateForm uses the pair to scroll.
     */
    private fun validateElement(element: BaseFormElement<*>) : Pair<Int, String>? {
        val fb_form = element
        val t = fb_form.H()
        when (t) {
            FormTag.Username.ordinal -> {

                // In WithCode mode the username was filled and locked by
                // didForgotPasswordWithCode, so its error is left as it is.
                if (!isWithCode()) {
                    val newvalue: String = (fb_form as FormCustomTextInputEditTextElement).S()
                    if (newvalue.length <= 0) {
                        (fb_form).error = (
                            "${getString(R.string.form_required)}"
                        )
                    } else {
                        (fb_form).error = (
                            null
                        )
                    }
                }
            }
            FormTag.Password.ordinal -> {
                // Requires 6 to 20 characters with at least one digit and one letter: "abc123"
                // passes, "abcdef" fails for lack of a digit, and "a1b2c" fails for being 5 long.
                val passwordRegex = "^(?=.*[0-9])(?=.*[a-zA-Z]).{6,20}\$".toRegex()
                val newvalue: String = (fb_form as FormCustomTextInputEditTextElement).S()
                if ( passwordRegex.matches(newvalue) ) {
                    (fb_form).error = ( null )
                    // A valid password passes true to G0 on the confirm element; an invalid one
                    // passes false and clears the confirm text, so an old confirmation cannot
                    // match a changed password.
                    val confirm = (formBuilder.getFormElement( FormTag.PasswordConfirm.ordinal ) as FormCustomTextInputEditTextElement )
                    confirm.G0( true )
                } else {
                    (fb_form).error = (
                        getString(R.string.member_form_set_password_invalid)
                    )
                    with(formBuilder.getFormElement(FormTag.PasswordConfirm.ordinal) as FormCustomTextInputEditTextElement) {
                        G0( false )
                        text = ""
                    }
                }
            }
            FormTag.PasswordConfirm.ordinal -> {
                val newvalue: String = (fb_form as FormCustomTextInputEditTextElement).S()
                val pwd: String =
                    (formBuilder.getFormElement(FormTag.Password.ordinal) as FormCustomTextInputEditTextElement).S()
                // Exact, case-sensitive comparison with the current password text.
                if (pwd == newvalue) {
                    (fb_form).error = (
                        null
                    )
                } else {
                    (fb_form).error = (
                        getString(R.string.member_form_set_password_not_match)
                    )
                }
            }

        }
        if (fb_form.q() != null) {
            return Pair( (fb_form.u() - 1), formKeyOf( fb_form.H() ) )
        }
        return null
    }

    /**
     * Empty; the callbacks each element adds through T() do the work instead.
     */
    class ValueChangedListener : OnFormElementValueChangedListener {

        override fun onValueChanged( formElement: BaseFormElement<*>){
        }

    }
    private fun onSubmitClicked(
        p0: String?,
        e: BaseFormElement<*>,
    ) {
        // The confirmation dialog appears only for a valid form, and only its confirm button runs
        // submitForm.
        if (validateForm()) {
            showAlertDialog(
                this,
                requireContext(),
                title_msg = String.format(getString(R.string.common_confirmation), ""),
                confirmBtnTitle = getString(R.string.common_confirm),
                confirmAction = createSubmitAction(),
                cancelBtnTitle = getString(R.string.common_cancel),
                onMain = true,
            )
        }
    }

    private fun onConfirmChanged(
        p0: String?,
        element: BaseFormElement<*>,
    ) {
        Log.i(logTag, "newValue - (hidden)")
        // Validation waits for at least 6 characters, the regex minimum, so short input shows no
        // error while typing; validateForm checks the field again on submit.
        if ((p0?.length ?: 0) >= 6) {
            validateElement(element)
        }
    }

    private fun buildPasswordConfirmField(element: FormCustomTextInputEditTextElement) {
        // Starts with false passed to G0; validateElement on the password passes true once the
        // password matches the regex, and the counter's 20 matches the regex upper bound.
        element.apply {
            hint = getString(R.string.member_form_password_confirm)
            q0(5)
            s0(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
            endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            counterMaxLength = 20
            counterEnabled = true
            x0(1)
            G0(false)
            T().add { newValue, formElement ->
                onConfirmChanged(newValue, formElement)
            }
        }
    }

    private fun onPasswordChanged(
        p0: String?,
        element: BaseFormElement<*>,
    ) {
        Log.i(logTag, "newValue - (hidden)")
        if ((p0?.length ?: 0) >= 6) {
            validateElement(element)
        }
    }

    /**
     * Passes register to G0 at build time, so the mode decides it: true in WithCode, false in
     * Default.
     */
    private fun buildPasswordField(register: Boolean, element: FormCustomTextInputEditTextElement) {
        element.apply {
            hint = getString(R.string.member_form_set_password)
            helperText = getString(R.string.member_form_set_password_invalid)
            q0(5)
            s0(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
            endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            counterMaxLength = 20
            counterEnabled = true
            G0(register)
            x0(1)
            T().add { newValue, formElement ->
                onPasswordChanged(newValue, formElement)
            }
        }
    }

    /**
     * In WithCode mode the end icon is 0, TextInputLayout.END_ICON_NONE, because the field gets
     * filled and locked; inputType 1 equals InputType.TYPE_CLASS_TEXT.
     */
    private fun buildEmailField(register : Boolean, builder: FormBuilder, element: FormCustomTextInputEditTextElement) {
        element.apply {
            hint = getString(R.string.member_login_email_phone)
            q0( 5 )
            endIconMode = if ( register ) 0 else TextInputLayout.END_ICON_CLEAR_TEXT
            inputType = 1
            x0( InputType.TYPE_CLASS_TEXT )

            T().add { newValue, formElement ->
                onEmailChanged(builder, newValue, formElement)
            }
        }
    }

    private fun onEmailChanged(builder: FormBuilder, p0: String?, element: BaseFormElement<*>) {
        Log.i(logTag, "newValue - $p0")
        // In Default mode every change passes false to G0 on both password elements before the
        // email is validated.
        if (mode == MODE.Default) {
            (builder.getFormElement(FormTag.Password.ordinal) as FormCustomTextInputEditTextElement).G0(false)
            (builder.getFormElement(FormTag.PasswordConfirm.ordinal) as FormCustomTextInputEditTextElement).G0(false)
        }
        validateElement(element)
    }

    /**
     * Label depends on mode; starts with white passed to F0, light green to Y and false to e0 and
     * j0 until didFromJsAndroid reports a ready Turnstile.
     */
    private fun buildSubmitButton(register: Boolean, element: FormButtonElement) {
        element.apply {
            E0(
                getString( if(register) R.string.member_reset_password else R.string.member_send_reset_link)
            )
            F0( ContextCompat.getColor(requireContext(), R.color.colorWhite))
            Y( ContextCompat.getColor(requireContext(), R.color.color_superLightLightgreen))
            e0(false)
            j0(false)
            T().add { newValue, formElement ->
                onSubmitClicked(newValue, formElement)
            }
        }
    }

    /**
     * The WebView comes from the shared pool and is returned in onDestroy, or when the view is
     * created again. It is null if no pool instance exists.
     */
    private fun buildCloudFlareTurnstile(element: FormWebElement) {
        element.apply {
            label = getString(R.string.common_cloudflare_turnstile)
            webView = turnstileHelper?.obtainWebView()
            G0(false)
            collapsed = true
        }
    }

    /**
     * Elements are added with FormTag ordinals as tags, webView first; RegisterVerifyCode gets no
     * element here, so nothing ever looks up its tag.
     */
    private fun buildForm(register: Boolean, builder: FormBuilder) {
        builder.cusWebView(FormTag.webView.ordinal, ::buildCloudFlareTurnstile)
        builder.textInputEditText( FormTag.Username.ordinal ) { buildEmailField(register, builder, this) }
        builder.textInputEditText( FormTag.Password.ordinal ) { buildPasswordField(register, this) }
        builder.textInputEditText( FormTag.PasswordConfirm.ordinal, ::buildPasswordConfirmField )
        builder.button( FormTag.btn.ordinal ) { buildSubmitButton(register, this) }
    }

    private fun setupForm() {
        // WithCode mode builds the reset-password variant of each field.
        val register = mode == MODE.WithCode
        formBuilder =
            form(
                recyclerView,
                ValueChangedListener(),
                true,
            ) { buildForm(register, this) }
        registerFormRenderers(formBuilder)
    }

    /**
     * Registers nine custom view renderers, each built on the same builder with a null last
     * argument.
     */
    private fun registerFormRenderers(builder: FormBuilder) {
        builder.registerCustomViewRenderer(BasicFormSection(builder, null).viewRenderer())
        builder.registerCustomViewRenderer(FormActiveLabelBinder(requireContext(),builder, parentFragmentManager,null).rendererAdapter)
        builder.registerCustomViewRenderer(BrandFormElements(requireContext(),builder,null).renderer)
        builder.registerCustomViewRenderer(CustomEditTextRenderer(requireContext(),builder,null).viewBinder)
        builder.registerCustomViewRenderer(FormLabelBinder(requireContext(),builder,null).viewRenderer())
        builder.registerCustomViewRenderer(EmailFormSection(requireContext(),builder,null).viewRenderer())
        builder.registerCustomViewRenderer(CustomViewBinder(requireContext(),builder,null).viewRenderer())
        builder.registerCustomViewRenderer(TextInputBinder(requireContext(),builder,null).renderer)
        builder.registerCustomViewRenderer(WebViewFormElementRenderer(requireContext(),builder,null).viewRenderer())
    }
    // Validates the visible fields, collects the form data and scrolls to the first invalid field
    private fun validateForm(): Boolean {
        val elements = formBuilder.getElements()
        var valid = true
        var scrollToRequireElement = mutableListOf<Pair<Int, String>>()
        // Cleared first so a repeated submit never carries pairs from an earlier attempt.
        formData.clear()
        view?.clearFocus()
        for (element in elements) {
            val fb_form = element
            // Only elements with a tag of 0 or more, U() true and a non-empty key are checked,
            // which leaves out btn and webView; p() is checked next.
            if (fb_form.H() > -1 && fb_form.U() && formKeyOf(fb_form.H()).length > 0) {

                if (fb_form.p()) {

                    Log.i(logTag, "tag:${fb_form.H()} form_key:${formKeyOf(fb_form.H())}");

                    validateElement(fb_form)?.let {
                        scrollToRequireElement.add(it)
                    }
                    // Any element whose q() is non-null after validation makes the form invalid
                    // and adds no data.
                    if (fb_form.q() != null) {
                        valid = false
                    }else {
                        val form_key = formKeyOf(fb_form.H())
                        if (form_key.length > 0) {
                            val question_ask = fb_form.S().length > 0
                            if ( question_ask ) {
                                Log.i(logTag, "form_key - $form_key" )
                                when(fb_form.H()){
                                    FormTag.Username.ordinal,
                                    FormTag.Password.ordinal -> {
                                        formData.add(Pair(form_key, fb_form.S()))
                                    }

                                }
                            }
                        }
                    }
                }
            }

        }
        // The token pair is added only after a "turnstile_ready" message, with "" when that
        // message had no token.
        if ( turnstileReady ) {
            formData.add(Pair("token", turnstileToken ?: ""))
        }
        if (!valid) {
            Log.i(logTag, "scrollToRequireElement - ${scrollToRequireElement.first().second}")
            // Scrolls to the first invalid element in form order, using the position from
            // validateElement.
            recyclerView.scrollToPosition(scrollToRequireElement.first().first)
            showAlertDialog(
                this,
                context,
                title_msg = getContext()?.getString(R.string.form_invalid_msg),
                confirmBtnTitle = getContext()?.getString(R.string.common_confirm),
            )
        }
        Log.i(logTag, "isValidForm - $valid")
        return valid
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        logFragmentScreenView(this, logTag)

        // Registers the cancel action so ActionRunner's back action closes this screen;
        // onBackStackChanged registers it again when screens above are popped.
        ActionRunner().setAction(createCancelAction())

        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        // Taken right after the listener is added, as the baseline for onBackStackChanged.
        backStackDepth = parentFragmentManager.backStackEntryCount

        // Set before any request below is made, so the data model's replies reach this fragment.
        dataModel.delegate = this
        // Null when no pool instance exists, in which case buildCloudFlareTurnstile gets no
        // WebView.
        turnstileHelper = WebViewPool.getInstance()?.apply { delegate = this@MemberRegisterForgotPasswordFormViewController }


        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarTitle?.let {
            it.text = getString(
                if (mode == MODE.Default) R.string.member_form_forgot_password else R.string.member_form_reset_password
            )
        }
        toolBarBack?.setOnClickListener( object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createCancelAction().invoke()
            }
        })

        recyclerView = view.findViewById(R.id.rv_register_forgot_form)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val layoutManager = CustomLinearLayoutManager(requireContext())
        // Vertical scrolling is turned off in the layout manager and overscroll is disabled;
        // validateForm moves the list with scrollToPosition instead.
        layoutManager.setVerticalScrollEnabled(false)
        recyclerView.layoutManager = layoutManager
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        // The form must exist before the lookup or timer below, because their callbacks read
        // elements from formBuilder. A recreated view first hands the old form's WebView back.
        if (::formBuilder.isInitialized) {
            turnstileHelper?.discardWebView((formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement).webView)
        }
        setupForm()

        // WithCode starts the account lookup with startArg, skipped when it is null; Default
        // starts the 30-second Turnstile timer at once.
        if (isWithCode()) {
            startArg?.let {
                dataModel.forgotPasswordWithCode(it)
            }
        } else {
            createTimeoutAction().invoke()
        }
    }

    /**
     * param1 is the start value and param2 the MODE name read by parseMode, e.g.
     * newInstance(email, "WithCode").
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MemberRegisterForgotPasswordFormViewController().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
