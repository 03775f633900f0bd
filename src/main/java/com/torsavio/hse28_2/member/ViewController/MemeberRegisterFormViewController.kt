/*
 * Runs the member registration screen as a Fragment that lays out a form in a RecyclerView through
 * FormBuilder, waits for a Turnstile check in a pooled WebView, and then either submits the form
 * or opens the SMS code screen. Field edits send local checks plus phone and email lookups through
 * MemeberRegisterFormDataModel, and the answers come back through the did* delegate overrides,
 * which update flags such as phoneVerified, emailVerified, passWithVerified and canSendSms.
 * onNextStep reads those flags together with turnstileDone, turnstileReady and token to choose the
 * next step. onViewCreated has to set the delegates, obtain the WebView pool and build the form
 * before it requests the privacy terms, because that reply starts the Turnstile round and its
 * 30-second timeout.
 */
package com.torsavio.hse28_2.member.ViewController

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.CallbackFormField
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomTextInputEditTextElement
import com.torsavio.hse28_2.basic.model.FormWebElement
import com.torsavio.hse28_2.basic.model.FrameFormItem
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.WebViewPoolDelegate
import com.torsavio.hse28_2.basic.model.activeLabel
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.cusButton
import com.torsavio.hse28_2.basic.model.cusWebView
import com.torsavio.hse28_2.basic.model.customEx
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.isValidEmail
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showDialogWithFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.stringToLongOrNull
import com.torsavio.hse28_2.basic.model.textInputEditText
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModel
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModelDelegate
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CustomEditTextRenderer
import app.form2.CustomViewBinder
import app.form2.EmailFormSection
import app.form2.FormActiveLabelBinder
import app.form2.FormLabelBinder
import app.form2.TextInputBinder
import app.form2.WebViewFormElementRenderer

import registration.RegisterSettings

import hk.com.squarefoot.app.R

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

import prefs.AppPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.form

import countdown.SessionTimer
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

/**
 * Implements both delegate interfaces, so replies from the two data models and the WebView pool
 * all arrive as overrides on this one fragment instance.
 */
class MemeberRegisterFormViewController : Fragment(), MemeberRegisterFormDataModelDelegate, WebViewPoolDelegate {
        companion object {
                /**
                 * This companion TAG is separate from the private logTag, which is the value the
                 * class's own Log and analytics calls use.
                 */
                val TAG = "MemeberRegisterFormViewController"
        }
        /**
         * Lazy because requireContext() only works while the fragment is attached; onViewCreated
         * is the first place that touches it, when it sets the delegate.
         */
        private val dataModel by lazy { MemeberRegisterFormDataModel(requireContext()) }
        /**
         * Used only for submitForm on the passWithVerified path, and it reports to the same
         * delegate as dataModel, so didSubmitForm comes back here.
         */
        val secondaryDataModel by lazy { MemeberRegisterFormDataModel(requireContext()) }
        /**
         * Maps a button label to a pair of its click action and three color resource ids. mapOf
         * keeps insertion order, so the reset button comes before the next button. The map is lazy
         * because getString needs an attached fragment.
         */
        val nextButtons: Map<String, Pair<() -> Unit, List<Int>>> by lazy { mapOf(
                Pair(getString(R.string.mortgage_calculator_reset), Pair<() -> Unit, List<Int>>(
                        getClearFormAction(),
                        listOf(R.color.color_Darkgainsboro, R.color.color_gainsboro,
                                R.color.color_black)
                )),
                Pair(getString(R.string.member_form_next), Pair<() -> Unit, List<Int>>(
                        getRegisterAction(),
                        listOf(R.color.color_LightTealBlue, R.color.color_tealBlue,
                                R.color.color_white)
                )),
        ) }
        /**
         * Holds the same reset and register actions as nextButtons under a different label;
         * didPhoneCheck swaps it onto the NextStep button when the phone status is
         * PASS_WITH_VERIFIED.
         */
        val registerButtons: Map<String, Pair<() -> Unit, List<Int>>> by lazy { mapOf(
                Pair(getString(R.string.mortgage_calculator_reset), Pair<() -> Unit, List<Int>>(
                        getClearFormAction(),
                        listOf(R.color.color_Darkgainsboro, R.color.color_gainsboro,
                                R.color.color_black)
                )),
                Pair(getString(R.string.member_form_register), Pair<() -> Unit, List<Int>>(
                        getRegisterAction(),
                        listOf(R.color.color_LightTealBlue, R.color.color_tealBlue,
                                R.color.color_white)
                )),
        ) }
        /**
         * The initial options of the ResetEmail button; onEmailEditAction replaces them with
         * submitEmailButtons, so the second tap runs submitEmailChange instead.
         */
        val editEmailButtons: Map<String, Pair<() -> Unit, List<Int>>> by lazy { mapOf(
                Pair(getString(R.string.member_form_edit_email), Pair<() -> Unit, List<Int>>(
                        getEmailEditAction(),
                        listOf(R.color.color_Darkgainsboro, R.color.color_gainsboro,
                                R.color.color_black)
                )),
        ) }

        /**
         * Its single action sends the email change request with the phone and email currently in
         * the form.
         */
        val submitEmailButtons: Map<String, Pair<() -> Unit, List<Int>>> by lazy { mapOf(
                Pair(getString(R.string.member_form_edit_email_submit), Pair<() -> Unit, List<Int>>(
                    getSubmitEmailAction(),
                    listOf(R.color.color_Darkgainsboro, R.color.color_gainsboro,
                        R.color.color_black)
                )),
        ) }

        /**
         * A single-entry button map whose action is onVerifyCodeAction, colored with the grey
         * resource trio.
         */
        private val verifyCodeButtons: Map<String, Pair<() -> Unit, List<Int>>> by lazy { mapOf(
                        Pair(getString(R.string.member_form_get_verif_code), Pair<() -> Unit, List<Int>>(
                                        getVerifyCodeAction(),
                                        listOf(R.color.color_superLightGray, R.color.color_Gray,
                                                        R.color.color_DarkGray)
                        )),
        ) }

        /**
         * Created on the first mobile number check in validateElement and reused for every later
         * parse.
         */
        private val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance(requireContext()) }
        /**
         * True only after the JavaScript bridge reports functionName "turnstile_ready"; it gates
         * SMS requests, email editing and every branch of onNextStep that does real work.
         */
        private var turnstileReady: Boolean = false
        /**
         * Becomes true when the bridge answers or when the 15-second fallback in
         * showTurnstileTimeout runs; while it is false, onNextStep only asks the user to wait.
         */
        private var turnstileDone: Boolean = false
        /**
         * The value of "token" from the last bridge message; it goes out with SMS code requests,
         * email change requests, the direct submit and the SMS screen, with "" sent when it is
         * null.
         */
        private var token: String? = null
        /**
         * Read from the "param1" and "param2" arguments in onCreate.
         */
        private var firstArg: String? = null
        private var secondArg: String? = null
        /**
         * Assigned only in setupForm; isFormBuilderReady and the check in onViewCreated test
         * ::formBuilder.isInitialized before they read it.
         */
        private lateinit var formBuilder: FormBuilder
        private var toolbar: Toolbar? = null
        private var toolbarBackLayout: RelativeLayout? = null
        private var toolbarTitle: TextView? = null
        private lateinit var recyclerView: RecyclerView
        /**
         * Set by didPhoneCheck on PASS or PASS_WITH_VERIFIED and cleared by any other status or by
         * a phone_check failure; validateForm fails while it is false.
         */
        private var phoneVerified = false
        /**
         * Mirrors the last email check result from didEmailCheck or didFailWithError; validateForm
         * can pass only while it is true.
         */
        private var emailVerified = false
        /**
         * The number that last opened the SMS screen, compared in onNextStep to decide whether the
         * running SessionTimer belongs to another number.
         */
        private var lastPhone: String? = null
        private var privacyTerms: RegisterSettings? = null
        /**
         * The phone field value captured when a phone check returns PASS, PASS_WITH_VERIFIED or
         * EMAIL_WAITING_VERIFY; it is passed to checkEmail and stays null until then.
         */
        private var savedMobile : String? = null
        private var resendTimer: CountDownTimer? = null
        /**
         * Taken from the privacy terms reply; when it is false, a countdown sets it back to true,
         * and onNextStep opens the SMS screen only while it is true.
         */
        var canSendSms: Boolean = false
        /**
         * Rebuilt from the valid visible fields on every validateForm run as (form key, value)
         * pairs, then passed to the submit call or the SMS screen.
         */
        private val formData = mutableListOf<Pair<String, String>>()
        /**
         * The remaining resend wait in whole seconds as text, updated by resendTimer on each tick
         * and shown in the resend dialog.
         */
        var resendSeconds: String? = null

        /**
         * The shared pool from WebViewPool.getInstance(); it hands out the WebView the form uses
         * and takes it back in onDestroy.
         */
        private var turnstileManager: WebViewPool? = null
        /**
         * Shown while a direct submit is in progress and hidden again in didSubmitForm.
         */
        private var loadingLayout: FrameLayout? = null
        /**
         * Set to true each time a verification round starts and cleared by the bridge reply or by
         * onTurnstileTimeout, so a delayed timeout callback only acts while no answer has arrived.
         */
        private var autoVerifyPending = true
        /**
         * Set from didPhoneCheck; when true, onNextStep submits at once through secondaryDataModel
         * and skips the SMS screen.
         */
        private var passWithVerified = false
        /**
         * Registered as a field initializer because registerForActivityResult has to be called
         * before the fragment is created. On RESULT_OK it shows the text from
         * SmsRetriever.EXTRA_SMS_MESSAGE in a long toast, and that text can be null.
         */
        private val smsConsentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
            StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val message = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Scheduled 15 seconds after onViewCreated. If no ready signal has come by then and the
         * form exists, it sets turnstileDone, so onNextStep stops showing the wait dialog and
         * shows the failure and retry dialog instead. It calls G0(true) on the webView element.
         */
        private fun showTurnstileTimeout() {
                if (turnstileReady || !isAdded || !isFormBuilderReady()) return

                // Stop waiting for the verification result.
                turnstileDone = true

                // Make the webView visible so user can interact manually.
                val webView = formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement
                webView.G0(true)
        }

        /**
         * Used as the retry action of the verification-failed dialogs. It checks isAdded when it
         * runs, not when it is created, because the dialog button can fire after the fragment has
         * been detached. It then starts a new round with the default "invisible" argument.
         */
        fun getDiscardAction(): () -> Unit {
                return {
                        if (isAdded) {
                                hideKeyboardForFragment(this)
                                getSetVisibilityAction().invoke()
                        }
                }
        }

        /**
         * Returns a reference to clearFormFields bound to this fragment; the reset buttons in
         * nextButtons and registerButtons use it.
         */
        private fun getClearFormAction(): () -> Unit {
                return ::clearFormFields
        }

        /**
         * Uses the same element filter as validateForm and allFieldsFilled: a tag above -1, U()
         * and p() true, and a non-empty form key, which leaves out NextStep, ResetEmail,
         * privacyHtml, Reminder and webView. The four text inputs are emptied through their
         * layout's EditText and lose their error. The agency and terms switches get b() and
         * k0(null). The newsletter switch and the verification code field pass the filter but fall
         * into the empty branch, so they keep their values.
         */
        private fun clearFormFields() {
                for (a in formBuilder.elements) {
                        if (a.H() > -1 && a.U() && getFormKey(a.H())
                                .isNotEmpty() && a.p()
                        ) {
                                when (a.H()) {
                                        FormTag.MobilePhone.ordinal, FormTag.Password.ordinal, FormTag.PasswordConfirm.ordinal, FormTag.Email.ordinal -> {
                                                // The cast depends on these four tags having been
                                                // created with textInputEditText in buildForm.
                                                val field = (a as FormCustomTextInputEditTextElement)
                                                field.layout?.editText?.text?.clear()
                                                field.error = null
                                        }

                                        FormTag.member_form_is_agency.ordinal, FormTag.member_form_tNc_agree.ordinal -> {
                                                a.b()
                                                a.k0(null)
                                        }

                                        else -> {
                                        }
                                }
                        }
                }
        }

        /**
         * Returns a bound reference to onEmailEditAction; editEmailButtons uses it as its only
         * button.
         */
        fun getEmailEditAction(): () -> Unit {
                return ::onEmailEditAction
        }

        /**
         * Without a Turnstile pass it offers the retry dialog and changes nothing. Otherwise it
         * calls G0(true) on the Email field and points the ResetEmail button at
         * submitEmailButtons; nothing in this class sets editEmailButtons back afterwards.
         */
        private fun onEmailEditAction() {
                if (!turnstileReady) {
                        if (isAdded)
                                showDialogWithFragment(
                                        this,
                                        requireContext(),
                                        null,
                                        resources.getString(R.string.member_form_verif_fail),
                                        null,
                                        resources.getString(R.string.error_retry),
                                        resources.getString(R.string.common_cancel),
                                        onAction1 = getDiscardAction()
                                )
                } else {
                        (formBuilder.getFormElement(FormTag.Email.ordinal) as FormCustomTextInputEditTextElement).G0(true)
                        ((formBuilder.getFormElement(FormTag.ResetEmail.ordinal) as CallbackFormField).apply {
                                options = submitEmailButtons
                        })
                }
        }

        /**
         * The form is built first and the renderers are registered after it. Every element is
         * created with a FormTag ordinal as its tag, which is the number getFormElement is later
         * called with throughout the class.
         */
        private fun setupForm() {
                formBuilder = form(recyclerView, RegisterFormTemplate(), true) {
                        buildForm(this)
                }
                // Each of the nine renderers is built against this same formBuilder instance, so
                // it renders elements from this form.
                formBuilder.registerCustomViewRenderer(BasicFormSection(formBuilder, null).viewRenderer())
                formBuilder.registerCustomViewRenderer(CustomViewBinder(requireContext(), formBuilder, null).viewRenderer())
                formBuilder.registerCustomViewRenderer(BrandFormElements(requireContext(), formBuilder, null).renderer)
                formBuilder.registerCustomViewRenderer(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
                formBuilder.registerCustomViewRenderer(FormLabelBinder(requireContext(), formBuilder, null).viewRenderer())
                formBuilder.registerCustomViewRenderer(EmailFormSection(requireContext(), formBuilder, null).viewRenderer())
                formBuilder.registerCustomViewRenderer(FormActiveLabelBinder(requireContext(), formBuilder, parentFragmentManager, null).rendererAdapter)
                formBuilder.registerCustomViewRenderer(TextInputBinder(requireContext(), formBuilder, null).renderer)
                formBuilder.registerCustomViewRenderer(WebViewFormElementRenderer(requireContext(), formBuilder, null).viewRenderer())
        }

        /**
         * Elements are added in this order: webView, header, MobilePhone, RegisterVerifyCode,
         * Reminder, Password, PasswordConfirm, Email, newsletter, agency, privacyHtml, terms,
         * ResetEmail, NextStep. Each value-change listener is attached here with T().add.
         */
        private fun buildForm(b: FormBuilder) {
                b.cusWebView(FormTag.webView.ordinal) {
                        label = getString(R.string.common_cloudflare_turnstile)
                        // This takes a WebView from the pool, so setupForm must run after
                        // onViewCreated has assigned turnstileManager, or the element gets null.
                        webView = turnstileManager?.obtainWebView()
                        G0(false)
                        // Nothing loads on its own: the Turnstile page arrives later as HTML in
                        // didCloudflareTurnstile and is written to this element's value.
                        autoLoad = false
                }
                b.requiredHeader {
                        z0(getString(R.string.member_center_info))
                        e0(false)
                }

                // The helper text appears only when the "CNorHKmode" preference equals "HK" and is
                // empty otherwise.
                b.textInputEditText(FormTag.MobilePhone.ordinal) {
                        hint = getString(R.string.member_form_mobile_phone)
                        helperText = if (AppPreferences.getString("CNorHKmode") == "HK") getString(
                                R.string.member_form_mobile_must_hk
                        ) else ""
                        q0(5)
                        endIconMode = 2
                        inputType = 3
                        x0(1)

                        // Nothing is checked below eight characters, and any old error is cleared.
                        // For example, "9123456" (7 characters) only clears the error, while
                        // "91234567" runs the local check and sends checkPhone. Every further
                        // keystroke past eight characters sends another request.
                        T().add { newValue, element ->
                                Log.i(logTag, "newValue - $newValue")
                                if ((newValue?.length ?: 0) >= 8) {
                                        validateElement(element)
                                        dataModel.checkPhone(newValue ?: "")
                                } else {
                                        layout?.error = null
                                }
                        }
                }

                // The verification code input. Its listener sets showFirst while any text is
                // present, calls k0(null), and sends verifyCodeCheck only when the length is
                // exactly 5. "12345" is sent; "1234" and "123456" are not.
                b.customEx(FormTag.RegisterVerifyCode.ordinal) {
                        i0(Gravity.START)
                        f0(false)
                        e0(false)
                        Z(false)
                        n0(getString(R.string.member_form_register_verifycode))
                        a0(false)
                        q0(6)
                        x0(1)
                        w0(5)
                        y0(true)
                        G0(false)
                        T().add { newValue, _ ->
                                showFirst = (newValue?.length ?: 0) > 0
                                k0(null)
                                if (newValue != null && newValue.length == 5) {
                                        dataModel.verifyCodeCheck(newValue)
                                }
                        }
                }

                // Red text that is empty until didPhoneCheck writes the server message and the
                // pending email into it.
                b.customLabel(FormTag.Reminder.ordinal) {
                        B0(requireContext().getColor(R.color.color_red))
                        e0(false)
                        textStyle = android.graphics.Typeface.NORMAL
                        G0(false)
                }

                // Local checking starts at six characters; a shorter value keeps whatever error it
                // had before. The full rule is the regular expression in validateElement.
                b.textInputEditText(FormTag.Password.ordinal) {
                        hint = getString(R.string.member_form_set_password)
                        helperText = getString(R.string.member_form_set_password_invalid)
                        q0(5)
                        s0(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        endIconMode = 1
                        counterMaxLength = 20
                        counterEnabled = true
                        x0(1)
                        T().add { newValue, element ->
                                Log.i(logTag, "newValue changed")
                                if ((newValue?.length ?: 0) >= 6) {
                                        validateElement(element)
                                }
                        }
                }
                // It is compared with the Password field's value at the moment of each change, so
                // later edits to Password are not checked again here.
                b.textInputEditText(FormTag.PasswordConfirm.ordinal) {
                        hint = getString(R.string.member_form_password_confirm)
                        q0(5)
                        s0(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        endIconMode = 1
                        counterMaxLength = 20
                        counterEnabled = true
                        x0(1)
                        T().add { newValue, element ->
                                Log.i(logTag, "newValue changed")
                                if ((newValue?.length ?: 0) >= 6) {
                                        validateElement(element)
                                }
                        }
                }

                // Unlike the phone field, every change is validated, and each change that looks
                // like a valid address sends another checkEmail request.
                b.textInputEditText(FormTag.Email.ordinal) {
                        hint = getString(R.string.member_form_email)
                        helperText = getString(R.string.member_form_register_email_remark)
                        q0(5)
                        endIconMode = 2
                        x0(1)

                        T().add { newValue, element ->
                                Log.i(logTag, "newValue - $newValue")
                                validateElement(element)
                        }
                }

                // Starts at "on". didrequestPrivacyTerms replaces this fixed label with the
                // server's newsletter title and content when both are non-empty.
                b.customSwitch(FormTag.register_receive_newsletter.ordinal) {
                        z0("\u6211\u540c\u610f\u901a\u904e\u96fb\u90f5\u63a5\u6536Acme\u6703\u54e1\u901a\u8a0a(\u5305\u62ec\u6a13\u5e02\u9326\u56ca\u3001\u6700\u65b0\u5e02\u5834\u8cc7\u8a0a\u53ca\u7126\u9ede\u6210\u4ea4\u6d88\u606f\u3002)")
                        onValue = "on"
                        offValue = "off"
                        E0("on")

                        textSize = 14f
                        x0(1)
                        j0(true)
                        e0(false)

                        T().add { newValue, _ ->
                            Log.i(logTag, "register_receive_newsletter: $newValue")
                        }
                }

                // Starts at "off"; clearFormFields resets it through b() and k0(null).
                b.customSwitch(FormTag.member_form_is_agency.ordinal) {
                        z0(getString(R.string.member_form_is_agency))
                        onValue = "on"
                        offValue = "off"
                        E0("off")

                        textSize = 14f
                        x0(1)
                        j0(true)
                        e0(false)

                        T().add { newValue, _ ->
                            Log.i(logTag, "member_form_is_agency: $newValue")
                        }
                }

                // On a value change it reads defaultSelection as a Pair of (label, Pair(title,
                // url)), the shape didrequestPrivacyTerms stores. The WebViewFragment then opens
                // in the registration container with the inner pair's second item as its link and
                // first item as its title.
                b.activeLabel(FormTag.privacyHtml.ordinal) {
                        selectable = true
                        T().add { _, _ ->
                            val link = defaultSelection
                            if (link != null) {
                                Log.i(logTag, "activeLabel label")
                                val webVC = WebViewFragment.create(vrLink = link.second.second,
                                        title = link.second.first)
                                showFragment(R.id.register_form_fragment_container, webVC, parentFragmentManager, "WebVC")
                            }
                        }
                }

                // Starts at "off", and validateElement flags "off" as required, so the form cannot
                // pass until the user switches it on.
                b.customSwitch(FormTag.member_form_tNc_agree.ordinal) {
                        z0(getString(R.string.member_form_agree))
                        onValue = "on"
                        offValue = "off"
                        E0("off")

                        textSize = 14f
                        x0(1)
                        e0(false)
                        j0(true)

                        T().add { newValue, _ ->
                            Log.i(logTag, "member_form_tNc_agree: $newValue")
                        }
                }

                // Starts with editEmailButtons and G0(false); didPhoneCheck calls G0(true) on it
                // for EMAIL_WAITING_VERIFY and G0(false) on it for the passing statuses.
                b.cusButton(FormTag.ResetEmail.ordinal) {
                        options = editEmailButtons
                        buttonOrientation = 1
                        e0(false)
                        G0(false)
                }

                // Starts with nextButtons; didPhoneCheck switches the options between nextButtons
                // and registerButtons according to the phone status.
                b.cusButton(FormTag.NextStep.ordinal) {
                        options = nextButtons
                        buttonOrientation = 1
                        e0(false)
                }
        }

        /**
         * The returned action starts a verification round. It arms autoVerifyPending, schedules
         * onTurnstileTimeout 30 seconds later, hides the keyboard and asks the data model to
         * refreshCaptcha with the given argument. It runs from didrequestPrivacyTerms, the retry
         * dialogs and onTurnstileTimeout itself.
         */
        private fun getSetVisibilityAction(visible: String = "invisible"): () -> Unit {
                return {
                        if (isAdded) {

                                // Time out the verification after 30 seconds
                                autoVerifyPending = true
                                // This posts on the main looper without any link to the fragment
                                // lifecycle, which is why onTurnstileTimeout checks isAdded
                                // itself.
                                Handler(Looper.getMainLooper()).postDelayed({
                                        onTurnstileTimeout()
                                }, 30000L)

                                hideKeyboardForFragment(this)
                                dataModel.refreshCaptcha(visible)
                        }
                }
        }

    /**
     * Returns a reference to onNextStep; the second button of both nextButtons and registerButtons
     * uses it.
     */
    private fun getRegisterAction(): () -> Unit {
        return ::onNextStep
    }

    /**
     * Steps through the checks in order. Before any Turnstile answer it shows a wait dialog, and
     * after a failed one it shows retry. After a pass it runs validateForm and then chooses
     * between a direct submit (passWithVerified), the SMS screen (canSendSms), or a dialog showing
     * the number and the remaining resend seconds.
     */
    private fun onNextStep() {

        hideKeyboardForFragment(this)
        if (turnstileDone) {
            if (!turnstileReady) {
                if (isAdded)
                    showDialogWithFragment(
                        this,
                        requireContext(),
                        null,
                        resources.getString(R.string.member_form_verif_fail),
                        null,
                        resources.getString(R.string.error_retry),
                        resources.getString(R.string.common_cancel),
                        onAction1 = getDiscardAction()
                    )
            } else
                if (validateForm()) {
                    if (passWithVerified) {
                        // The token is appended after validateForm has rebuilt formData, so each
                        // attempt sends exactly one token entry; "" is sent when no token was
                        // received.
                        formData.add(Pair("token", token ?: ""))
                        secondaryDataModel.submitForm(formData)
                        loadingLayout?.run { setVisibleOrGone(true) }
                    } else {
                        if (canSendSms) {
                            val phone = (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).R() ?: ""
                            val tk = token ?: ""

                            // If the number differs from the one that last opened the SMS screen,
                            // a running SessionTimer is stopped before the new screen opens.
                            if (phone != lastPhone ) {
                                if (SessionTimer.running) {
                                    SessionTimer.stopTimer()
                                }
                            }

                            lastPhone = phone
                            val verifyViewControllerVC: SmsCodeVerifyViewController = SmsCodeVerifyViewController.newInstance(phone, tk, getString(R.string.member_form_register))
                            // toMutableList makes a separate copy, so the verify screen keeps its
                            // pairs even when a later validateForm clears formData here.
                            verifyViewControllerVC.verifyCodePairs = formData.toMutableList()
                            showFragment(R.id.register_form_fragment_container, verifyViewControllerVC, parentFragmentManager, SmsCodeVerifyViewController.TAG)
                        } else {
                            // Uses lastPhone when an SMS screen has already been opened, and
                            // otherwise the current phone field. The seconds come from
                            // resendSeconds, which the resend countdown updates.
                            val dialogMsg =
                                getString(R.string.member_form_send_to_phone, lastPhone ?: ((formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).R() ?: "")) + getString(R.string.member_form_resend_in_sec, resendSeconds)
                            showDialogWithFragment(
                                this,
                                requireContext(),
                                null,
                                dialogMsg,
                                null,
                                context?.getString(R.string.common_confirm)
                            )
                        }
                    }
                }
        } else {
            if (isAdded)
                showDialogWithFragment(
                    this,
                    requireContext(),
                    null,
                    resources.getString(R.string.member_form_wait_verification),
                    null,
                    resources.getString(R.string.common_confirm),
                )
        }
    }

            /**
             * Returns a reference to submitEmailChange; submitEmailButtons uses it.
             */
            private fun getSubmitEmailAction(): () -> Unit {
                return ::submitEmailChange
            }

            /**
             * Requests the email change for the entered mobile phone number.
             */
            private fun submitEmailChange() {
                    // The verification code is always sent empty here, and the token falls back to
                    // "". The result comes back through didMemeberRegisterForm with the
                    // request_email_modify tag, or through didFailWithError.
                    val mobilePhone: String =
                            (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).R() ?: ""
                    val emailToChangeTo: String = (formBuilder.getFormElement(FormTag.Email.ordinal) as FormCustomTextInputEditTextElement).R() ?: ""
                    val verifyCode: String = ""

                    val tk = token ?: ""

                    dataModel.requestEmailModify(emailToChangeTo, verifyCode, mobilePhone, tk )
            }

                /**
                 * Validates the form.
                 *
                 * @return true if the form is valid, false otherwise
                 */
                private fun validateForm(): Boolean {
                    // errorPos collects (scroll position, form key) for each failing field, and
                    // the first entry decides where the list scrolls.
                    val errorPos = mutableListOf<Pair<Int, String>>()
                    // Clearing first means pairs from an earlier failed attempt never reach the
                    // request.
                    formData.clear()
                    // Clearing focus before the fields are read lets an input that still has focus
                    // end its editing first.
                    this.view?.clearFocus()
                    var elementsValid = true
                    formBuilder.elements.forEach {
                        // Only elements that pass this filter are checked or collected; buttons,
                        // labels and the WebView have empty form keys and are skipped.
                        if (it.H() > -1 && it.U() && getFormKey(it.H()).isNotEmpty() && it.p()) {
                                Log.i(
                                    logTag,
                                    "tag:" + it.H() + " form_key:" + getFormKey(it.H())
                                )
                                // validateElement writes the field's error state and returns a
                                // position only when q() is still non-null afterwards.
                                validateElement(it)?.let { pos ->
                                    errorPos.add(pos)
                                }
                                // A non-null q() after validation marks the form invalid.
                                // Otherwise only the six tags listed below are sent, and only when
                                // S() is non-empty, so PasswordConfirm and the verification code
                                // never go into formData.
                                if (it.q() != null) {
                                        elementsValid = false
                                } else {
                                        val form_key = getFormKey(it.H())
                                        if (form_key.isNotEmpty() && it.S().isNotEmpty()) {
                                                Log.i(logTag, "form_key - $form_key")
                                                when (it.H()) {
                                                        FormTag.MobilePhone.ordinal, FormTag.Password.ordinal, FormTag.Email.ordinal,
                                                        FormTag.member_form_is_agency.ordinal,
                                                        FormTag.member_form_tNc_agree.ordinal, FormTag.register_receive_newsletter.ordinal-> {
                                                                formData.add(Pair(form_key, it.S()))
                                                        }
                                                }
                                        }
                                }
                        }
                    }
                    var isValidForm = false

                    // Local checks alone are not enough: until the server has accepted the phone,
                    // the field gets an error and the form fails.
                    if (!phoneVerified) {
                            (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).apply {
                                error = getString(R.string.member_form_valid_phone)
                            }
                            errorPos.add(Pair(FormTag.MobilePhone.ordinal - 1, getFormKey(FormTag.MobilePhone.ordinal)))
                            elementsValid = false
                    }
                    // An email that the server has not accepted leaves isValidForm false whatever
                    // elementsValid says; only an accepted email lets elementsValid decide the
                    // result.
                    if (!emailVerified) {
                            (formBuilder.getFormElement(FormTag.Email.ordinal) as FormCustomTextInputEditTextElement).apply {
                                    error = getString(R.string.member_form_email)
                            }
                            errorPos.add(Pair(FormTag.Email.ordinal - 1, getFormKey(FormTag.Email.ordinal)))
                    } else {
                            isValidForm = elementsValid
                    }

                    if (!isValidForm) {
                            Log.i(logTag, "scrollToRequireElement - ${errorPos.first().second}")
                            recyclerView.scrollToPosition(errorPos.first().first)

                            showDialogWithFragment(
                                this,
                                context,
                                context?.getString(R.string.form_invalid_msg),
                                null,
                                null,
                                context?.getString(R.string.common_confirm)
                            )
                    }

            // FormTag.Password.value is "register_pw1", so the password is filtered out of the
            // logged query string; the confirmation is never in formData.
            Log.i(logTag, "isValidForm - $isValidForm  formData:" + buildQueryString(formData.filter { it.first != FormTag.Password.value }))
                    return isValidForm
                }

        /**
         * Returns a bound reference to onVerifyCodeAction; verifyCodeButtons uses it.
         */
        fun getVerifyCodeAction(): () -> Unit {
                return ::onVerifyCodeAction
        }

        /**
         * The three checks are separate. When both flags are true the SMS code is requested. A
         * missing Turnstile pass shows the retry dialog, and a phone the server has not accepted
         * gets an error through k0; both of these can happen on the same tap.
         */
        private fun onVerifyCodeAction() {
                if (turnstileReady && phoneVerified) {
                        val phone = (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomEditTextElement).S()
                        val tk = token ?: ""
                        dataModel.requestSmsCode("", phone, "1bvh/GEXvTF", tk)
                }
                if (!turnstileReady) {
                        if (isAdded)
                                showDialogWithFragment(
                                        this,
                                        requireContext(),
                                        null,
                                        resources.getString(R.string.member_form_verif_fail),
                                        null,
                                        resources.getString(R.string.error_retry),
                                        resources.getString(R.string.common_cancel),
                                        onAction1 = getDiscardAction()
                                )
                }
                if (!phoneVerified) {
                        (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomEditTextElement).k0(
                                getString(
                                        R.string.member_form_please_input_vaild_code
                                )
                        )
                }
        }

	/**
	 * Checks one element according to its tag and writes the result into the element's error. It
	 * returns (u() - 1, form key) when q() is non-null afterwards and null otherwise, so tags with
	 * no branch here still report an error that is already set.
	 */
	private fun validateElement(a: BaseFormElement<*>): Pair<Int, String>? {
		when (a.H()) {
			FormTag.MobilePhone.ordinal -> {
				val element = a as FormCustomTextInputEditTextElement
				// Numbers without a leading "+" are treated as Hong Kong numbers
				val phone: String =
					if (element.S().startsWith("+")) element.S() else "+852" + element.S()
				var phoneNumber: Phonenumber.PhoneNumber? = null

				try {
					// A parse failure sets the invalid-phone message through k0 and leaves
					// phoneNumber null, so the type check below is skipped.
					phoneNumber = phoneNumberUtil.parse(phone, "HK")
				} catch (e: NumberParseException) {
					Log.e(logTag, "error during parsing a number")
					element.k0(getString(R.string.form_invalid_phone))
				}

				if ((element.S().trim().length > 0)) {
					if (phoneNumber != null) {
						// Only numbers that libphonenumber classifies as MOBILE are accepted;
						// fixed-line and every other type, including FIXED_LINE_OR_MOBILE, get the
						// error.
						if (phoneNumberUtil.getNumberType(phoneNumber) == PhoneNumberUtil.PhoneNumberType.MOBILE) {
							element.error = null
						} else {
							element.error = getString(R.string.member_form_valid_phone)
						}
					}
				} else if (element.S().trim().isEmpty() && element.formRequired) {
					element.error = getString(R.string.form_required)
				} else if (element.S().trim().isEmpty() && !element.formRequired) {
					element.error = null
				} else {
					element.error = null
				}
			}

			FormTag.Email.ordinal -> {
				val element = a as FormCustomTextInputEditTextElement
				// Check the email format
				if (isValidEmail(element.S())) {
					element.error = null
					dataModel.checkEmail(element.S(), savedMobile)
				} else {
					element.error = getString(R.string.form_invalid_email)
				}
			}

			FormTag.Password.ordinal -> {
				//Check the format of password
				val element = a as FormCustomTextInputEditTextElement
				// Requires at least one digit, at least one ASCII letter and 6 to 20 characters of
				// any kind. "abc123" passes; "abcdef", "123456" and a 21-character value fail.
				val pattern = Regex("^(?=.*[0-9])(?=.*[a-zA-Z]).{6,20}\$")
				if (pattern.matches(element.S())) {
					element.error = null
				} else {
					element.error = getString(R.string.member_form_set_password_invalid)
				}
			}

			FormTag.PasswordConfirm.ordinal -> {
				val element = a as FormCustomTextInputEditTextElement
				//Check if "password" and "Confirm password" will be the same
				val pattern = formBuilder.getFormElement(FormTag.Password.ordinal) as FormCustomTextInputEditTextElement
				// A plain string comparison with the Password field's current value, so
				// differences in case or spaces count as a mismatch.
				if (pattern.S() == element.S()) {
					element.error = null
				} else {
					element.error = getString(R.string.member_form_set_password_not_match)
				}
			}
			            FormTag.member_form_tNc_agree.ordinal -> {
                                    //Check if term and condition switch have turn on or off
                                    if (a.S() == "off") {
                                        a.k0(getString(R.string.form_required))
                                    } else {
                                        a.k0(null)
                                    }
                                }
                        }
                        // Error positions are the element's u() minus one, and
                        // recyclerView.scrollToPosition in validateForm uses them.
                        return if (a.q() != null) Pair(a.u() - 1, getFormKey(a.H())) else null
        }

        /**
         * Lets callbacks that can run before setupForm, such as the 15-second fallback, find out
         * whether the form exists yet.
         */
        private fun isFormBuilderReady() : Boolean {
                return ::formBuilder.isInitialized
        }

        /**
         * A no-op listener required by form(); each element reacts to its own changes through the
         * listeners added in buildForm.
         */
        private class RegisterFormTemplate : OnFormElementValueChangedListener {
                override fun onValueChanged(formElement: BaseFormElement<*>) {}
        }

        /**
         * An entry's ordinal is the form element tag, and value is the key sent to the server. An
         * empty value means the element is never validated, collected or cleared. Reordering
         * entries changes every tag and the error scroll positions taken from them.
         */
        enum class FormTag(val value: String) {
                MobilePhone("register_phone"),
                RegisterVerifyCode("register_verifycode"),
                SmsCode("register_verifycode_mobile"),
                Email("register_email1"),
                Email2("register_email2"),
                Password("register_pw1"),
                PasswordConfirm("register_pw2"),
                member_form_is_agency("register_iamagent"),
                member_form_tNc_agree("register_agreeterms"),
                register_receive_newsletter("register_receive_newsletter"),
                NextStep(""),
                ResetEmail(""),
                privacyHtml(""),Reminder(""),webView("")
        }

        /**
         * Stores the settings and fills the newsletter label when the server sends both title and
         * content. It then starts the first Turnstile round and sets the privacy and terms links,
         * falling back to "" for missing URLs. Finally it applies canSendSms, starting the resend
         * countdown when sending is not allowed yet.
         */
        override fun didrequestPrivacyTerms(register: RegisterSettings?) {
                this.privacyTerms = register
                if (register != null && !register.newsletterTitle.isNullOrEmpty() && !register.newsletterContent.isNullOrEmpty()) {
                        (formBuilder.getFormElement(FormTag.register_receive_newsletter.ordinal) as TextFormElement2).apply {
                                z0(register.newsletterTitle + register.newsletterContent)
                        }
                }

                getSetVisibilityAction().invoke()
                ((formBuilder.getFormElement(FormTag.privacyHtml.ordinal) as PickerFormElement).apply {
                         primarySelection = Pair(getString(R.string.member_form_privacy), Pair(getString(R.string.member_form_privacy), register?.privacyUrl ?: ""))
                         secondarySelection = Pair(getString(R.string.member_form_terms), Pair(getString(R.string.member_form_terms), register?.termsUrl ?: ""))
                })
                 (register?.canSendSms ?: false).let {
                 canSendSms = it
                 if (!it) {
                         try {
                                 // A missing value, or one that stringToLongOrNull gives null for,
                                 // falls back to 30 seconds; "45" gives 45000 ms. A
                                 // NumberFormatException is logged and no timer starts.
                                 var remainingMillis = (register?.resendSeconds?.let { seconds -> stringToLongOrNull(seconds) } ?: 30L) * 1000L
                                 resendTimer = object : CountDownTimer(
                                     remainingMillis, 1000L
                                 ) {
                                         // Ticks every 1000 ms, and integer division floors the
                                         // seconds: 44999 ms left is stored as "44".
                                         override fun onTick(millisUntilFinished: Long) {
                                                 remainingMillis = millisUntilFinished
                                                 resendSeconds = (remainingMillis / 1000L).toString()
                                         }

                                         // When the countdown ends, sending is allowed, so the
                                         // next onNextStep opens the SMS screen instead of the
                                         // wait dialog.
                                         override fun onFinish() {
                                                 canSendSms = true
                                         }
                                 }.start()
                         } catch (e: NumberFormatException) {
                                 Log.e(logTag, e.message.toString())
                         }
                 }
         }
        }

        /**
         * Left empty; verification code results are handled in didVerifyCodeCheck and
         * didFailWithError.
         */
        override fun didMobileVerifyCodeCheck(
                result: Boolean,
                msg: String?
        ) {
        }

    /**
     * Stores the result in emailVerified either way; only a pass clears the field error, so a
     * failure keeps whatever message the field already shows.
     */
    override fun didEmailCheck(result: Boolean, msg: String?) {
            if(result) {
                    emailVerified = result
                    (formBuilder.getFormElement(FormTag.Email.ordinal) as FormCustomTextInputEditTextElement).error = null
            } else {
                    emailVerified = result
            }
    }

    /**
     * Acts on phone_email_status. A passing status marks the phone accepted and calls G0(true) on
     * the password, email, agency, links, terms and next fields. EMAIL_WAITING_VERIFY calls
     * G0(false) on those same fields and G0(true) on the reminder and the email-change button. Any
     * other value, including null, rejects the phone with msg as the error.
     */
    override fun didPhoneCheck(canSendSms: Boolean, phone_email_status: String?, waiting_for_email_verify: String?, msg: String?) {
            when (phone_email_status) {
                    "PASS_WITH_VERIFIED", "PASS"  -> {
                            if (phone_email_status == "PASS_WITH_VERIFIED") {
                                    passWithVerified = true
                                    (formBuilder.getFormElement(FormTag.NextStep.ordinal) as CallbackFormField).apply {
                                            options = registerButtons
                                    }
                            } else {
                                    passWithVerified = false
                                    (formBuilder.getFormElement(FormTag.NextStep.ordinal) as CallbackFormField).apply {
                                            options = nextButtons
                                    }
                            }

                            savedMobile = (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).S()
                            phoneVerified = true
                            (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).error = null // reset the phone line error

                            (formBuilder.getFormElement(FormTag.Reminder.ordinal) as SpannableFormElement).apply {
                                   // The reminder text is built from msg and the pending email,
                                   // then G0(false) is called on it along with the ResetEmail
                                   // button below.
                                   this.z0(msg + " Email:" + waiting_for_email_verify)
                                   G0(false)
                            }
                            (formBuilder.getFormElement(FormTag.ResetEmail.ordinal) as CallbackFormField).G0(false)

                            ((formBuilder.getFormElement(FormTag.Password.ordinal) as FormCustomTextInputEditTextElement).G0(true))
                            ((formBuilder.getFormElement(FormTag.PasswordConfirm.ordinal) as FormCustomTextInputEditTextElement).G0(true))
                            ((formBuilder.getFormElement(FormTag.Email.ordinal) as FormCustomTextInputEditTextElement).G0(true))

                            (formBuilder.getFormElement(FormTag.member_form_is_agency.ordinal) as TextFormElement2).G0(true)
                            (formBuilder.getFormElement(FormTag.privacyHtml.ordinal) as PickerFormElement).G0(true)
                            (formBuilder.getFormElement(FormTag.member_form_tNc_agree.ordinal) as TextFormElement2).G0(true)
                            (formBuilder.getFormElement(FormTag.NextStep.ordinal) as CallbackFormField).G0(true)
                    }
                    "EMAIL_WAITING_VERIFY" -> {
                            // The number is saved for later email checks, but phoneVerified is
                            // left as it was, so validateForm still depends on an earlier pass.
                            savedMobile = (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).S()

                            (formBuilder.getFormElement(FormTag.Reminder.ordinal) as SpannableFormElement).apply {
                                    this.z0(msg + " " + getString(R.string.member_form_email) +":" + waiting_for_email_verify)
                                    G0(true)
                            }
                            (formBuilder.getFormElement(FormTag.ResetEmail.ordinal) as CallbackFormField).G0(true)

                            ((formBuilder.getFormElement(FormTag.Password.ordinal) as FormCustomTextInputEditTextElement).G0(false))
                            ((formBuilder.getFormElement(FormTag.PasswordConfirm.ordinal) as FormCustomTextInputEditTextElement).G0(false))
                            ((formBuilder.getFormElement(FormTag.Email.ordinal) as FormCustomTextInputEditTextElement).G0(false))
                            (formBuilder.getFormElement(FormTag.member_form_is_agency.ordinal) as TextFormElement2).G0(false)
                            (formBuilder.getFormElement(FormTag.privacyHtml.ordinal) as PickerFormElement).G0(false)
                            (formBuilder.getFormElement(FormTag.member_form_tNc_agree.ordinal) as TextFormElement2).G0(false)
                            (formBuilder.getFormElement(FormTag.NextStep.ordinal) as CallbackFormField).G0(false)
                    }
                    else -> {
                            // The server message becomes the phone error, and validateForm rejects
                            // the form until a later check passes.
                            phoneVerified = false
                            (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).error = msg
                    }
            }
    }

    /**
     * Only the email change reply shows the message, in a confirm dialog; replies for every other
     * tag are ignored here.
     */
    override fun didMemeberRegisterForm(tag: MemeberRegisterFormDataModel.TAG, result: Boolean, msg: String?) {
            when (tag) {
                    MemeberRegisterFormDataModel.TAG.request_email_modify -> {
                            if (isAdded) showDialogWithFragment(
                                this, requireContext(), null, msg,
                                null, getString(R.string.common_confirm)
                            )
                    }
                    else ->  {}
            }
    }

    /**
     * Open dialogs are dismissed first. For error code "10005", the tag picks which field shows
     * errorMsg, and an unrecognised tag shows nothing. For any other code, two fixed message texts
     * and the same three tags are routed to fields and return early; anything left over is shown
     * in a confirm dialog.
     */
    override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?,
            tag: String?
    ) {
            if (isAdded) {
                    dismissFragmentDialogs(this)
            }
            if (errorCode == "10005") {
                    when (tag) {
                            "emailCheck" -> {
                                    emailVerified = false
                                    (formBuilder.getFormElement(FormTag.Email.ordinal) as FormCustomTextInputEditTextElement).error = errorMsg
                            }
                            "phone_check" -> {
                                    phoneVerified = false
                                    (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).error = errorMsg
                            }
                            "verify_code_check" -> {
                                    (formBuilder.getFormElement(FormTag.RegisterVerifyCode.ordinal) as FrameFormItem).k0(errorMsg)
                            }
                    }
            } else {
                    // These two texts are compared exactly and go to the verification code field
                    // before the tag is looked at.
                    if (errorMsg == "\u9a57\u8b49\u78bc\u4e0d\u6b63\u78ba" || errorMsg == "Verify code is not correct") {
                            (formBuilder.getFormElement(FormTag.RegisterVerifyCode.ordinal) as FrameFormItem).k0(errorMsg)
                            return
                    }
                    when (tag) {
                            "emailCheck" -> {
                                    (formBuilder.getFormElement(FormTag.Email.ordinal) as FormCustomTextInputEditTextElement).error = errorMsg
                                    emailVerified = false
                                    return
                            }
                            "phone_check" -> {
                                    phoneVerified = false
                                    (formBuilder.getFormElement(FormTag.MobilePhone.ordinal) as FormCustomTextInputEditTextElement).error = errorMsg
                                    return
                            }
                            "verify_code_check" -> {
                                    (formBuilder.getFormElement(FormTag.RegisterVerifyCode.ordinal) as FrameFormItem).k0(errorMsg)
                                    return
                            }
                    }
                    if (isAdded) {
                            showDialogWithFragment(
                                this, requireContext(), null, errorMsg,
                                null, getString(R.string.common_confirm)
                            )
                    }
            }
    }

    override fun didForgotPasswordWithCode(email: String, userId: String, emailVerifyCode: String) {

    }

    /**
     * Shows the server message whatever the result and then always starts the SMS user consent
     * request.
     */
    override fun didRequestSmsCode(result: Boolean, msg: String?) {
            if (isAdded) {
                    showDialogWithFragment(
                        this, requireContext(), null, msg,
                        null, getString(R.string.common_confirm)
                    )
            }
            requestSmsCode()
    }

    /**
     * The loading overlay is hidden first. Confirming the dialog closes the screen only after a
     * successful submit; after a failure the dialog has an empty action.
     */
    override fun didSubmitForm(result: Boolean, msg: String?) {
            if (isAdded) {
                    loadingLayout?.setVisibleOrGone(false)
                    showDialogWithFragment(
                        this, requireContext(), null, msg,
                        null, getString(R.string.common_confirm),
                        onAction1 = if (result) getPopBackAction() else ({})
                    )
            }
    }

    /**
     * The keyboard is hidden only on failure; a successful code check does nothing here.
     */
    override fun didVerifyCodeCheck(result: Boolean, msg: String) {
            if(!result) {
                    hideKeyboardForFragment(this)
            }
    }

    /**
     * Clears the screen state and hands the WebView back to the shared pool when both the view and
     * its container exist, printing any exception. turnstileManager is assigned in onViewCreated
     * just before setupForm, so on that path formBuilder has been assigned by the time it is read
     * here.
     */
    override fun onDestroy() {
            super.onDestroy()
            privacyTerms = null
            this.toolbar = null
            this.toolbarBackLayout = null
            this.toolbarTitle = null
            formData.clear()
            lastPhone = null
            resendSeconds = null
            savedMobile = null
            resendTimer = null
            token = null
            // Return the pooled WebView
            if (turnstileManager != null) {
                    val webCallBackVerifyElement = formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement
                    try {
                            if (webCallBackVerifyElement.webView != null && webCallBackVerifyElement.container != null) {
                                    turnstileManager?.releaseWebView(
                                            webCallBackVerifyElement.container as ViewGroup,
                                            webCallBackVerifyElement.webView
                                    )
                            }
                    } catch (e: Exception) {
                            e.printStackTrace()
                    }
                    turnstileManager = null
            }
            removeFragmentById(id)
    }

    /**
     * Ends the analytics page under logTag only when the "baiduAnalytics" preference is true; it
     * pairs with onPageStart in onResume.
     */
    override fun onPause() {
            super.onPause()
            if (isAdded) { // Check if the fragment is attached to an activity
                    if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                            StatService.onPageEnd(requireContext(), logTag)
                    }
            }
    }

    /**
     * The screen view is logged on every resume with an "_onResume" suffix, while onViewCreated
     * logs it once without the suffix.
     */
    override fun onResume() {
            super.onResume()
            logFragmentScreenView(this, "${logTag}_onResume")
            if (isAdded) { // Check if the fragment is attached to an activity
                    if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                            StatService.onPageStart(requireContext(), logTag)
                    }
            }
    }

        /**
         * The back callback is registered with this fragment as its lifecycle owner, so the
         * dispatcher removes it when the fragment is destroyed.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                arguments?.let {
                        firstArg = it.getString("param1")
                        secondArg = it.getString("param2")
                }

                // Handle back press using OnBackPressedDispatcher
                activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
                        override fun handleOnBackPressed() {
                                // An untouched form closes straight away; once any text field
                                // holds text, the user has to confirm discarding it.
                                if (allFieldsFilled()) {
                                        getPopBackAction().invoke()
                                } else {
                                        showDialogWithFragment(
                                                this@MemeberRegisterFormViewController,
                                                requireContext(),
                                                null,
                                                getString(R.string.form_confirm_discard_msg),
                                                null,
                                                getString(R.string.common_confirm),
                                                cancelName = getString(R.string.common_cancel),
                                                onAction1 = getPopBackAction()
                                        )
                                }
                        }
                })
        }

    /**
     * Order matters here: the delegates are set before any request is made, the pool before
     * setupForm, and setupForm before requestPrivacyTerms2, whose reply reads form elements.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
	    super.onViewCreated(view, savedInstanceState)
	    logFragmentScreenView(this, logTag)

            dataModel.delegate = this@MemeberRegisterFormViewController
            secondaryDataModel.delegate = this@MemeberRegisterFormViewController

	    loadingLayout = requireView().findViewById(R.id.fl_loading)

	    toolbarBackLayout = requireView().findViewById(R.id.rl_tool_bar_back)
	    toolbarTitle = requireView().findViewById(R.id.tv_tool_bar_title)

	    toolbarTitle?.text = getString(R.string.member_form_register)

	    // The toolbar back button uses the same discard rule as the system back callback in
	    // onCreate, through a throttled click listener.
	    toolbarBackLayout?.setOnClickListener(object : ThrottledClickListener() {
		    override fun onThrottledClick(v: View) {
                            if (allFieldsFilled()) {
                                    getPopBackAction().invoke()
                            } else {
                                    showDialogWithFragment(
                                            this@MemeberRegisterFormViewController,
                                            requireContext(),
                                            null,
                                            getString(R.string.form_confirm_discard_msg),
                                            null,
                                            getString(R.string.common_confirm),
                                            cancelName = getString(R.string.common_cancel),
                                            onAction1 = getPopBackAction()
                                    )
                            }
		    }
	    })
	    recyclerView = view.findViewById(R.id.rv_register_form)
	    recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // Only vertical movement (dy != 0) drops focus and hides the keyboard; horizontal-only
            // scrolls are ignored.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            if (dy != 0) {
                                // The view has been scrolled
                                this@MemeberRegisterFormViewController.requireView().clearFocus()
                                hideKeyboardForFragment(this@MemeberRegisterFormViewController)
                            }
                    }
            })

            // The delegate is set to this fragment so the pool can call back here.
            turnstileManager = WebViewPool.getInstance()
            turnstileManager?.delegate = this

            // A recreated view first hands the old form's WebView back.
            if (::formBuilder.isInitialized) {
                    turnstileManager?.discardWebView((formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement).webView)
            }
            setupForm()
            // The reply arrives in didrequestPrivacyTerms, which starts the first Turnstile round.
            dataModel.requestPrivacyTerms2()
            // A 15-second fallback that runs alongside the 30-second timeout armed by each
            // verification round.
            Handler(Looper.getMainLooper()).postDelayed({
                    showTurnstileTimeout()
            }, 15000L)
    }

    /**
     * Null or empty HTML is ignored; otherwise it becomes the web element's value, which is what
     * loads the page, since autoLoad is off.
     */
    override fun didCloudflareTurnstile(html: String?) {
            Log.i(logTag, "html: $html")

            if ((html!=null) && html.isNotEmpty()) {
                (formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement).value = html
            }
    }

    /**
     * Any bridge message ends the current round. Only functionName "turnstile_ready" counts as a
     * pass; every other message is a failure. The token is stored either way, and optString gives
     * "" when it is missing. The form and dialog changes run in a coroutine on Dispatchers.Main,
     * and their exceptions are printed.
     */
    override fun didFromJsAndroid(data: JSONObject) {
            turnstileReady = data.optString("functionName") == "turnstile_ready"
            token = data.optString("token")
            turnstileDone = true
            autoVerifyPending = false
            CoroutineScope(Dispatchers.Main).launch {
                    try {
                    if (turnstileReady) {
                            // Hide Cloudflare's website
                            (formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement).G0(false)
                    } else {
                            // Show Cloudflare's website
                            (formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement).G0(true)
                            showDialogWithFragment(
                                this@MemeberRegisterFormViewController,
                                requireContext(),
                                resources.getString(R.string.member_form_verif_fail),
                                resources.getString(R.string.common_cloudflare_verify),
                                null,
                                resources.getString(R.string.error_retry),
                                resources.getString(R.string.common_cancel),
                                onAction1 = getSetVisibilityAction("visible")
                            )
                    }
                    } catch (e: Exception) {
                            e.printStackTrace()
                    }
            }
            Log.i(logTag, "didFromJsAndroid: turnstile -> $turnstileReady")
    }

    /**
     * A linear search by ordinal: tag 0 gives "register_phone", NextStep's tag gives "", and -1 or
     * any number outside the enum also gives "".
     */
    private fun getFormKey(tag: Int): String {
            val formKeyValue = FormTag.values().find { it.ordinal == tag }
            return formKeyValue?.value ?: ""
    }

        /**
         * Success and failure of the consent request only show a toast; the SMS text itself is
         * handled in smsConsentLauncher.
         */
        private fun onSmsSuccess(it: Void?) {
                Toast.makeText(requireContext(), "On Success", Toast.LENGTH_LONG).show()
        }


        private fun onSmsFailure(it: Exception) {
                Toast.makeText(requireContext(), "On OnFailure", Toast.LENGTH_LONG).show()
        }

        /**
         * A null sender asks SmsRetriever to accept a message from any sender. didRequestSmsCode
         * calls this after every SMS code reply.
         */
        fun requestSmsCode() {
                val smsRetrieverClient = SmsRetriever.getClient(requireActivity())

                val task = smsRetrieverClient.startSmsUserConsent(null)
                task.addOnSuccessListener(this::onSmsSuccess).addOnFailureListener(this::onSmsFailure)
        }

        /**
         * Used for every Log call, the analytics page name and the screen view name.
         */
        private val logTag: String = "MemeberRegisterFormVC"

        // Returns true when no visible text input field holds a value
        fun allFieldsFilled(): Boolean {
                formBuilder.elements.forEach {
                        if (it.H() > -1 && it.U() && getFormKey(it.H()).isNotEmpty() && it.p()) {
                                if (it is FormCustomTextInputEditTextElement) {
                                        if (it.S().length > 0) {
                                                return false
                                        }
                                }
                        }
                }
                return true
        }
        /**
         * attachToRoot is false because the FragmentManager adds the returned view to the
         * container itself.
         */
        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?,
        ): View? {
                // Inflate the layout for this fragment
                return inflater.inflate(R.layout.fragment_memeber_register_form_view_controller, container,
                        false)
        }

        /**
         * isAdded is checked when the action runs, because dialogs and the back callback can call
         * it after the fragment has been detached.
         */
        private fun getPopBackAction(): () -> Unit {
                return {
                        if (isAdded) {
                                hideKeyboardForFragment(this)
                                parentFragmentManager.popBackStack()
                        }
                }
        }

        /**
         * Runs 30 seconds after each round starts and exits if the fragment is detached or a
         * bridge reply has already come. When the web element's U() is false, it shows a dialog
         * whose leave option closes the screen, calls G0(true) on the element and starts a new
         * round. That new round schedules another check, so this repeats every 30 seconds until a
         * reply clears autoVerifyPending.
         */
        private fun onTurnstileTimeout() {
                if (!isAdded || !autoVerifyPending)
                        return
                autoVerifyPending = false
                val webCallBackVerifyElement = formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement
                if (webCallBackVerifyElement.U()== false) {
                        if (isAdded)
                        showDialogWithFragment(
                                this,
                                requireContext(),
                                resources.getString(R.string.member_form_verif_fail),
                                resources.getString(R.string.common_cloudflare_verify),
                                null,
                                resources.getString(R.string.common_confirm),
                                cancelName = resources.getString(R.string.common_leave),
                                onAction2 = getPopBackAction()
                        )

                        // Make the WebView visible so user can manually complete verification or retry
                        (formBuilder.getFormElement(FormTag.webView.ordinal) as FormWebElement).G0(true)

                        val onAction = getSetVisibilityAction("visible")
                        onAction()
                }
        }
}
