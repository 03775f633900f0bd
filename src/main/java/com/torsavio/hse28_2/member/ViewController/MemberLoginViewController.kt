/*
 * Runs the member sign-in screen: login name (email/phone or agent plan name) plus password,
 * Google sign-in through Credential Manager, and Facebook through its LoginButton. When the view
 * is created, the stored domain name is resolved off the main thread. If it resolves to no
 * addresses, the screen switches to the huaweiPrivacyRequired layout, where social buttons are
 * hidden and the agreement checkbox or a dialog must be accepted before login. Otherwise
 * splashForOtherPlatformDataModel is asked to initialise, and didInitApp then sets up the normal
 * layout. A login result of "1" leads to memberDataModel.requestStatus, and didSubmitMember reads
 * the member JSON, reports to delegate and pops the screen.
 */
package com.torsavio.hse28_2.member.ViewController

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.fragment.app.FragmentManager
import app.swipe.ActionRunner
import com.baidu.mobstat.StatService
import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.flexbox.FlexboxLayout
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.gson.Gson
import com.torsavio.hse28_2.Splash.model.SplashForOtherPlatformDataModel
import com.torsavio.hse28_2.Splash.model.SplashForOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.Splash.model.Splash_DataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FunctionClickableSpan
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.WebadminMessageDataModel
import com.torsavio.hse28_2.basic.model.WebadminMessageDataModelDelegate
import com.torsavio.hse28_2.basic.model.addFragment
import com.torsavio.hse28_2.basic.model.createColorStateList
import com.torsavio.hse28_2.basic.model.createRoundedBackground
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.isGooglePlayServicesAvailable
import com.torsavio.hse28_2.basic.model.isValidEmail
import com.torsavio.hse28_2.basic.model.setAppLanguage
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showLoading
import com.torsavio.hse28_2.basic.model.trackScreen
import com.torsavio.hse28_2.member.Model.MemberLoginDataModel
import com.torsavio.hse28_2.member.Model.MemberLoginDataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModel
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModelDelegate
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.login.LoginStatus
import api.model.MemberStatus
import app.member.MemberInfo
import android.text.method.LinkMovementMethod
import prefs.AppPreferences
import registration.RegisterSettings
import app.extensions.ViewPaddingUtils
import java.net.InetAddress

/**
 * Delegate for six data models. Each override below is a callback fired by one of them once
 * onViewCreated has assigned this fragment as their delegate; the empty overrides are callbacks
 * this screen takes no action on.
 */
class MemberLoginViewController: ErrorHandlingFragment(),
    MemberLoginDataModelDelegate,
    MemeberRegisterFormDataModelDelegate,
    Member_DataModelDelegate, SplashForOtherPlatformDataModelDelegate,
    Splash_DataModelDelegate,
    WebadminMessageDataModelDelegate {

    companion object

    /**
     * Both params are filled from the "param1" and "param2" arguments in onCreate and cleared in
     * onDestroyView.
     */
    private var fragmentParam1: String? = null
    private var fragmentParam2: String? = null
    /**
     * Kept so onDestroyView can remove the listener and the parent FragmentManager stops calling
     * into a fragment whose view is gone.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    var toolbarBackLayout: RelativeLayout? = null
    var toolbarTitle: TextView? = null
    /**
     * Receives didLoginWithMemberStatus: the parsed status with "1" on success, or null with "0"
     * when the status check fails or the screen is left without a login.
     */
    var delegate: MemberLoginViewControllerDelegate? = null
    /**
     * Set true only in didSubmitMember after a successful status; createPopAction reads it so
     * leaving after a success does not also send a "0" result.
     */
    private var loggedIn = false
    /**
     * Parsed from AppConfig.memberJson in didSubmitMember, not from that callback's result
     * argument.
     */
    var memberData: MemberStatus? = null

    private var orLayout: LinearLayout? = null
    private var facebookLoginButton: LoginButton? = null
    private var loginButtonLayout: RelativeLayout? = null
    private var submitLoginLayout: RelativeLayout? = null
    private var googleStatusText: TextView? = null
    private var toolbar: Toolbar? = null
    private var forgotPasswordText: TextView? = null
    private var registerText: TextView? = null
    private var facebookCallbackManager: CallbackManager? = null
    private var accessTokenTracker: AccessTokenTracker? = null

    /**
     * Stored from didGetLoginStatus.
     */
    private var loginStatus : LoginStatus? = null
    /**
     * Set true by didVerifyCodeCheck when the check fails; never reset within this class.
     */
    private var verifyCodeFailed = false

    private var loginNameEdit: EditText? = null
    private var passwordEdit: EditText? = null
    private var loginErrorText: TextView? = null
    private var passwordErrorText: TextView? = null
    private var showPasswordCheck: CheckBox? = null
    private var termsText: TextView? = null
    private var privacyPolicyText: TextView? = null

    private var agreeForHuaweiText: TextView? = null
    private var loginNameWatcher: TextWatcher? = null
    private var passwordWatcher: TextWatcher? = null
    private var agentSwitch: SwitchCompat? = null
    private var loadingBar: ProgressBar? = null
    private var privacyHuaweiLayout: RelativeLayout? = null
    private var agentShortSwitch: SwitchCompat? = null
    private var agentShortLayout: RelativeLayout? = null
    private var privacyPolicyFlexbox: FlexboxLayout? = null
    /**
     * Read from resources in onViewCreated.
     */
    private var channelName: String? = null
    // Set when the login has to go through the Huawei privacy agreement
    private var huaweiPrivacyRequired = false
    /**
     * Set in didInitApp's connected path; when it is true, a successful member status also writes
     * the "lockTo28Dotcom" preference.
     */
    private var lockedTo28Dotcom = false

    /**
     * termsLabel, privacyLabel and agreeText are filled by setupHuaweiPrivacy and are searched for
     * inside the agreement text and the dialog reminder to place link spans.
     */
    private var termsLabel: String? = null
    private var privacyLabel: String? = null
    private var agreeText: String? = null
    /**
     * termsUrl and privacyUrl come from didrequestPrivacyTerms; until then the dialog's link spans
     * do nothing when tapped.
     */
    private var termsUrl: String? = null
    private var privacyUrl: String? = null

    private var huaweiPrivacyCheck: CheckBox? = null

    /**
     * Each model is built on first access, which needs an attached fragment because requireContext
     * and requireActivity throw otherwise; in practice the delegate assignments in onViewCreated
     * are the first access.
     */
    private val memberLoginDataModel by lazy { MemberLoginDataModel(requireContext()) }
    private val memberDataModel by lazy { Member_DataModel(requireActivity()) }
    private val memberRegisterFormDataModel by lazy { MemeberRegisterFormDataModel(requireContext()) }
    private val splashForOtherPlatformDataModel by lazy { SplashForOtherPlatformDataModel(requireContext()) }
    private val splashDataModel by lazy { Splash_DataModel(requireContext()) }
    private val webadminMessageDataModel by lazy { WebadminMessageDataModel(requireContext()) }
    /**
     * Returns the same lazily built instance the screen uses, so callers share its delegate.
     */
    fun getWebadminModel() = webadminMessageDataModel

    /**
     * The userId stored before this login, loaded by the background coroutine in onViewCreated and
     * compared in didSubmitMember; the empty default makes that comparison a no-op.
     */
    private var savedUserId: String? = ""

    /**
     * Both flags come from the "login_btn" object in AppConfig.settings when the fragment object
     * is built; only the string "1" enables a button. For {"facebook":"1","google":"0"} Facebook
     * is on and Google off, and a missing object gives false. didInitApp reads them again so
     * visibility uses the settings current at that point.
     */
    private var facebookLoginEnabled = AppConfig.settings.optJSONObject("login_btn")?.optString("facebook")?.equals("1") ?: false
    private var googleLoginEnabled = AppConfig.settings.optJSONObject("login_btn")?.optString("google")?.equals("1") ?: false

    /**
     * Cleared in onDestroyView.
     */
    private val pairList = mutableListOf<Pair<String, String>>()

    /**
     * Maps the login title to a no-op action and three colour resources; lazy because getString
     * needs an attached context.
     */
    private val titleActionMap by lazy {
        mapOf(
            getString(R.string.member_login) to Pair(
                emptyAction(),
                listOf(R.color.color_Darkgainsboro, R.color.color_gainsboro, R.color.color_black)
            )
        )
    }

    /**
     * Looks every view up through requireView, so it must run after onCreateView; onViewCreated
     * calls it once the model delegates are set. It only wires views and listeners and sends no
     * requests.
     */
    private fun setupViews() {
        // One width and colour shared by the Google button border and the submit button border.
        val borderWidth = 1
        val borderColor = R.color.color_DarkGray
        toolbarBackLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        toolbarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolbarTitle?.text = getString(R.string.member_login)
        // The toolbar back arrow uses the same pop action as the system back button, so both
        // report a "0" result when no login happened.
        toolbarBackLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                createPopAction()?.invoke()
            }
        })

        forgotPasswordText = requireView().findViewById(R.id.tvForgotPassword)
        registerText = requireView().findViewById(R.id.tvRegister)
        loginNameEdit = requireView().findViewById(R.id.edit_login_name)
        passwordEdit = requireView().findViewById(R.id.edit_login_password)
        loginErrorText = requireView().findViewById(R.id.tv_login_error)
        passwordErrorText = requireView().findViewById(R.id.tv_password_error)
        showPasswordCheck = requireView().findViewById(R.id.cb_show_password)

        loginButtonLayout = requireView().findViewById(R.id.rl_google_login_btn)
        googleStatusText = requireView().findViewById(R.id.tv_google_btn_status)
        submitLoginLayout = requireView().findViewById(R.id.rl_login_btn)
        loadingBar = requireView().findViewById(R.id.pb_loading)
        loadingLayout = requireView().findViewById(R.id.fl_loading)
        agentSwitch = requireView().findViewById(R.id.switch_agent_short)

        orLayout = requireView().findViewById(R.id.ll_or)

        privacyHuaweiLayout = requireView().findViewById(R.id.rl_privacy_policy_for_huawei)
        privacyPolicyFlexbox = requireView().findViewById(R.id.flb_privacy_policy)
        agentShortLayout = requireView().findViewById(R.id.rl_agent_short)
        huaweiPrivacyCheck = requireView().findViewById(R.id.cb_huawei_privacy_policy)

        termsText = requireView().findViewById(R.id.tv_terms)
        privacyPolicyText = requireView().findViewById(R.id.tv_privacy_policy)

        // Read once here; this click always opens this value, even if didrequestPrivacyTerms later
        // changes privacyUrl.
        val privacyHtml = AppPreferences.getString("privacyHtml", "")
        privacyPolicyText?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                val webViewFragment = WebViewFragment.create(vrLink = privacyHtml, title = this@MemberLoginViewController.getString(R.string.member_login_thirdParty_privacy_policy))
                // Web pages open in login_form_fragment_container on the parent manager under the
                // tag "WebVC", the same container the register and forgot-password screens use.
                addFragment(R.id.login_form_fragment_container, webViewFragment,
                    this@MemberLoginViewController.parentFragmentManager, "WebVC")
            }
        })

        // Google button gets a white fill, the submit button a gainsboro fill, both with the
        // shared border.
        loginButtonLayout?.background = requireContext().createRoundedBackground(
            R.color.color_white, R.color.color_white, borderColor, borderWidth)
        submitLoginLayout?.background = requireContext().createRoundedBackground(
            R.color.color_gainsboro, R.color.color_gainsboro, borderColor, borderWidth)

        facebookLoginButton = requireView().findViewById(R.id.fd_login_button)

        // Each link-like text uses a pressed colour and a normal colour, switched by
        // android.R.attr.state_pressed.
        forgotPasswordText?.setTextColor(requireContext().createColorStateList(
            R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))
        registerText?.setTextColor(requireContext().createColorStateList(
            R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))
        termsText?.setTextColor(requireContext().createColorStateList(
            R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))
        privacyPolicyText?.setTextColor(requireContext().createColorStateList(
            R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))

        registerText?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                // Adds the register form on top of this screen in the shared container, tagged
                // with its TAG constant.
                addFragment(R.id.login_form_fragment_container,
                    MemeberRegisterFormViewController(),
                    this@MemberLoginViewController.parentFragmentManager,
                    MemeberRegisterFormViewController.TAG)
            }
        })

        // Switching between agent and normal login clears the error and the name field and swaps
        // the hint. If the field held text, clearing it runs loginNameWatcher with empty text,
        // which shows the "please input" error again, worded for the new switch state.
        agentSwitch?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                loginErrorText?.visibility = View.GONE
                loginNameEdit?.text?.clear()
                if (agentSwitch?.isChecked ?: false) {
                    loginNameEdit?.hint = this@MemberLoginViewController.requireContext()
                        .getString(R.string.member_login_agent_plan_name)
                } else {
                    loginNameEdit?.hint = this@MemberLoginViewController.requireContext()
                        .getString(R.string.member_login_email_phone)
                }
            }
        })

        // A null transformation method shows the password as typed; the password instance masks it
        // again. This listener is a plain lambda, not throttled.
        showPasswordCheck?.setOnClickListener {
            if (showPasswordCheck?.isChecked ?: false) {
                passwordEdit?.transformationMethod = null
            } else {
                passwordEdit?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        // Only reacts to the field becoming empty; typing any character hides the error. Email
        // format is checked only in validateInput.
        loginNameWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isEmpty()) {
                    loginErrorText?.visibility = View.VISIBLE
                    if (agentSwitch?.isChecked ?: false) {
                        loginErrorText?.text = requireContext().resources.getString(R.string.error_please_input,
                            getString(R.string.member_login_agent_plan_name))
                    } else {
                        loginErrorText?.text = requireContext().resources.getString(R.string.error_please_input,
                            getString(R.string.member_login_email_phone))
                    }
                } else {
                    loginErrorText?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }

        passwordWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Same rule as the name watcher: an empty password shows "please input", anything else
            // hides the error.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isEmpty()) {
                    passwordErrorText?.visibility = View.VISIBLE
                    passwordErrorText?.text = requireContext().resources.getString(R.string.error_please_input,
                        getString(R.string.member_login_password))
                } else {
                    passwordErrorText?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        // The watchers are kept in fields and dropped in onDestroyView.
        loginNameEdit?.addTextChangedListener(loginNameWatcher)
        passwordEdit?.addTextChangedListener(passwordWatcher)

        loginButtonLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                this@MemberLoginViewController.googleSignIn()
            }
        })

        // Submit order: hide the keyboard and validate. When huaweiPrivacyRequired is set and the
        // checkbox is unchecked, the privacy dialog is shown instead of logging in; its agree
        // button ticks the box and logs in. The returns leave onThrottledClick.
        submitLoginLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                this@MemberLoginViewController.hideKeyboard()
                if (validateInput()) {
                    if (huaweiPrivacyRequired) {
                        if (huaweiPrivacyCheck?.isChecked ?: false) {
                            createLoginAction().invoke()
                            return
                        }
                        createPrivacyDialogAction().invoke()
                        return
                    }
                    createLoginAction().invoke()
                }
            }
        })

        forgotPasswordText?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                addFragment(R.id.login_form_fragment_container,
                    MemberRegisterForgotPasswordFormViewController(),
                    this@MemberLoginViewController.parentFragmentManager,
                    "MemberRegisterForgotPasswordFormVC")
            }
        })

        // Facebook callbacks fire only after onActivityResult forwards results to this manager;
        // setFragment sends the login result back to this fragment.
        facebookCallbackManager = CallbackManager.Factory.create()
        facebookLoginButton?.setPermissions("public_profile", "email")
        facebookLoginButton?.setFragment(this)
        facebookLoginButton?.registerCallback(facebookCallbackManager!!, object : FacebookCallback<LoginResult> {
            // The Facebook access token goes to loginWithCode with the FacebookLogin action, so
            // its result arrives in didLogin like a password login.
            override fun onSuccess(result: LoginResult) {
                Log.d("MemberLoginVC", "Facebook token: onSuccess")
                loadingLayout?.showLoading(true)
                memberLoginDataModel.loginWithCode(result.accessToken.token, MemberLoginDataModel.ACTION.FacebookLogin)
            }

            // Cancel and error only log; the loading overlay was not shown for these paths.
            override fun onCancel() {
                Log.d("MemberLoginVC", "Facebook token: onCancel")
            }

            override fun onError(error: FacebookException) {
                Log.d("MemberLoginVC", "Facebook token: onError")
            }
        })
        // The tracker overrides nothing; it is stopped and released when the view or fragment is
        // destroyed.
        accessTokenTracker = object : AccessTokenTracker() {
            override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken?, currentAccessToken: AccessToken?) {}
        }
    }

    /**
     * Returns a fresh lambda on each call. isAdded is checked when it runs, not when it is built,
     * because callbacks may invoke it after detach. Without a login it reports (null, "0") before
     * popping, so the caller gets a result either way. After a success, loggedIn is already true
     * and no second report is sent.
     */
    private fun createPopAction(): (() -> Unit)? {
        return {
            if (isAdded) {
                hideKeyboard()
                if (!loggedIn) {
                    delegate?.didLoginWithMemberStatus(null, "0")
                }
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * No-op action used for the title entry in titleActionMap.
     */
    fun emptyAction(): () -> Unit {
        return {}
    }

    /**
     * Reads and trims both fields when invoked, not when built. It passes an empty verify code and
     * the agent switch state. The outcome comes back through didLogin or didFailWithError.
     */
    fun createLoginAction(): () -> Unit {
        return {
            loadingLayout?.showLoading(true)
            loadingBar?.visibility = View.VISIBLE
            val loginName = loginNameEdit?.text?.toString()?.trim() ?: ""
            val password = passwordEdit?.text?.toString()?.trim() ?: ""
            val isAgent = agentSwitch?.isChecked ?: false
            memberLoginDataModel.login(loginName, password, "", isAgent)
        }
    }

    /**
     * Builds the dialog on each call and makes it non-cancelable, so only its two buttons close
     * it.
     */
    fun createPrivacyDialogAction(): () -> Unit {
        return {
            if (isAdded) {
                val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.custom_dialog_privacy, null)
                val titleText: TextView = dialogView.findViewById(R.id.tv_custom_alert_dialog_title)
                val contentText: TextView = dialogView.findViewById(R.id.tv_custom_alert_dialog_content_1)
                val secondContentText: TextView = dialogView.findViewById(R.id.tv_custom_alert_dialog_content_2)
                titleText.visibility = View.GONE
                secondContentText.visibility = View.GONE
                val notAgreeText: TextView = dialogView.findViewById(R.id.tv_not_agree)
                val agreeButtonText: TextView = dialogView.findViewById(R.id.tv_agree)
                val reminder = resources.getString(R.string.member_terms_and_policy_reminder)
                // Links are placed by finding termsLabel and privacyLabel inside the reminder.
                // With reminder "Read Terms and Policy" and termsLabel "Terms", the span is 5..10.
                // If a label is not found, indexOf gives -1, setSpan throws, and the catch shows
                // the plain reminder without links.
                val termsStart = reminder.indexOf(termsLabel.toString())
                val termsEnd = termsLabel.toString().length + termsStart
                val privacyStart = reminder.indexOf(privacyLabel.toString())
                val privacyEnd = privacyLabel.toString().length + privacyStart
                val dialog = AlertDialog.Builder(requireContext())
                    .setView(dialogView).setCancelable(false).create()
                // The dialog is shown before its content text is filled in below.
                dialog.show()
                try {
                    // Each link closes the dialog before opening its page; while its URL is still
                    // null, a tap does nothing and the dialog stays open.
                    val termsSpan = FunctionClickableSpan { _: View ->
                        termsUrl?.let { url ->
                            dialog.dismiss()
                            val webViewFragment = WebViewFragment.create(vrLink = url, title = getString(R.string.member_login_thirdParty_Terms))
                            addFragment(R.id.login_form_fragment_container, webViewFragment,
                                parentFragmentManager, "WebVC")
                        }
                    }
                    val privacySpan = FunctionClickableSpan { _: View ->
                        privacyUrl?.let { url ->
                            dialog.dismiss()
                            val webViewFragment = WebViewFragment.create(vrLink = url, title = getString(R.string.member_login_thirdParty_privacy_policy))
                            addFragment(R.id.login_form_fragment_container, webViewFragment,
                                parentFragmentManager, "WebVC")
                        }
                    }
                    val builder = SpannableStringBuilder(reminder)
                    builder.setSpan(termsSpan, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(privacySpan, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(requireContext().getColor(R.color.color_tealBlue)),
                        termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(requireContext().getColor(R.color.color_tealBlue)),
                        privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ViewPaddingUtils.setPadding(contentText,
                        dpToPx(12, contentText.context),
                        dpToPx(20, contentText.context),
                        dpToPx(12, contentText.context),
                        dpToPx(20, contentText.context))
                    contentText.textSize = 14.0f
                    // LinkMovementMethod lets the ClickableSpans receive taps; without it the
                    // coloured text would not respond.
                    contentText.movementMethod = LinkMovementMethod.getInstance()
                    contentText.text = builder
                    // A highlight colour of 0 is fully transparent, so tapped links leave no
                    // highlight.
                    contentText.highlightColor = 0
                } catch (e: Exception) {
                    contentText.text = reminder
                }
                // Ticking the checkbox means a later submit skips this dialog; login starts right
                // away.
                agreeButtonText.setOnClickListener {
                    dialog.dismiss()
                    huaweiPrivacyCheck?.isChecked = true
                    createLoginAction().invoke()
                }
                notAgreeText.setOnClickListener {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Used as the retry action for errors whose code is not "3".
     */
    fun createRequestStatusAction(): () -> Unit {
        return {
            memberLoginDataModel.requestLoginStatus()
        }
    }

    /**
     * Returns true as soon as both trimmed fields are non-empty, without a format check: name
     * "abc" with password "x" passes. Otherwise it sets the error texts and returns false.
     */
    private fun validateInput(): Boolean {
        val loginName = loginNameEdit?.text?.toString()?.trim() ?: ""
        val password: CharSequence = passwordEdit?.text?.toString()?.trim() ?: ""
        if (loginName.isNotEmpty() && password.isNotEmpty()) {
            loginErrorText?.visibility = View.GONE
            passwordErrorText?.visibility = View.GONE
            return true
        }
        // A non-empty name with an empty password is checked with isValidEmail, but only when the
        // agent switch is off. For name "abc" with no password, a rejected email adds the
        // invalid-email error beside the password error.
        if (loginName.isNotEmpty() || !isAdded) {
            if (agentSwitch?.isChecked != true && !isValidEmail(loginName)) {
                loginErrorText?.visibility = View.VISIBLE
                loginErrorText?.text = getString(R.string.form_invalid_email)
            }
        } else {
            loginErrorText?.visibility = View.VISIBLE
            if (agentSwitch?.isChecked ?: false) {
                loginErrorText?.text = requireContext().resources.getString(R.string.error_please_input,
                    getString(R.string.member_login_agent_plan_name))
            } else {
                loginErrorText?.text = requireContext().resources.getString(R.string.error_please_input,
                    getString(R.string.member_login_email_phone))
            }
        }
        // The password error shows only when the password is empty; a non-empty password leaves
        // any earlier password error as it was.
        if (password.isEmpty() && isAdded) {
            passwordErrorText?.visibility = View.VISIBLE
            passwordErrorText?.text = requireContext().resources.getString(R.string.error_please_input,
                getString(R.string.member_login_password))
        }
        return false
    }

    /**
     * Shows the loading overlay and asks Credential Manager for a Google ID token. Filtering by
     * authorized accounts limits the offer to accounts already used with this app, and the server
     * client ID sets the token's audience. A GetCredentialException hides the overlay; on success
     * the overlay stays until a later callback hides it.
     */
    fun googleSignIn() {
        loadingLayout?.showLoading(true)
        val googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setServerClientId(getString(R.string.requestIdToken))
            .setAutoSelectEnabled(false)
            .build()
        val request = GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build()
        // getCredential suspends, so the main-thread coroutine waits for the account picker
        // without blocking the UI.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val credentialManager = CredentialManager.create(requireContext())
                val result = credentialManager.getCredential(requireContext(), request)
                handleSignIn(result.credential)
            } catch (e: GetCredentialException) {
                loadingLayout?.showLoading(false)
                e.printStackTrace()
            }
        }
    }

    /**
     * Accepts only a CustomCredential of the Google ID token type; its data bundle is parsed into
     * a token, which goes to loginWithCode with the GoogleLogin action. Parse failures and other
     * credential types are only logged.
     */
    fun handleSignIn(result: Credential) {
        if (result is CustomCredential) {
            if (result.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                try {
                    val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(result.data)
                    Log.i("MemberLoginVC", "Received an googleIdTokenCredential:$googleIdTokenCredential")
                    googleIdTokenCredential.idToken?.let { idToken ->
                        memberLoginDataModel.loginWithCode(idToken, MemberLoginDataModel.ACTION.GoogleLogin)
                    }
                    return
                } catch (e: GoogleIdTokenParsingException) {
                    Log.i("MemberLoginVC", "Received an invalid google id token response")
                    return
                }
            }
            Log.e("MemberLoginVC", "Unexpected type of credential")
            return
        }
        Log.e("MemberLoginVC", "Unexpected type of credential")
    }

    /**
     * Switches to the privacy-agreement layout. The overlay is shown, social buttons and the OR
     * row are hidden, and the agreement text is coloured but not yet clickable. Links are added in
     * didrequestPrivacyTerms once the URLs are known. It ends by asking for login status and
     * privacy terms, and those callbacks hide the overlay.
     */
    fun setupHuaweiPrivacy() {
        if (isAdded) {
            loadingLayout?.showLoading(true)
            facebookLoginButton?.visibility = View.INVISIBLE
            loginButtonLayout?.visibility = View.GONE
            orLayout?.visibility = View.GONE
            agreeForHuaweiText = requireView().findViewById(R.id.tv_agree_for_huawei)
            agreeText = resources.getString(R.string.member_login_thirdParty_agree)
            termsLabel = resources.getString(R.string.member_login_thirdParty_Terms)
            privacyLabel = resources.getString(R.string.member_login_thirdParty_privacy_policy)
            // Same label lookup as the dialog; a missing label gives -1 and the catch falls back
            // to uncoloured agreeText.
            val termsStart = agreeText.toString().indexOf(termsLabel.toString())
            val termsEnd = termsLabel.toString().length + termsStart
            val privacyStart = agreeText.toString().indexOf(privacyLabel.toString())
            val privacyEnd = privacyLabel.toString().length + privacyStart
            try {
                val builder = SpannableStringBuilder(agreeText)
                builder.setSpan(ForegroundColorSpan(requireContext().getColor(R.color.color_tealBlue)),
                    termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(ForegroundColorSpan(requireContext().getColor(R.color.color_tealBlue)),
                    privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                agreeForHuaweiText?.text = builder
            } catch (e: Exception) {
                agreeForHuaweiText?.text = agreeText
            }
            privacyHuaweiLayout?.visibility = View.VISIBLE
            orLayout?.visibility = View.GONE
            privacyPolicyFlexbox?.visibility = View.GONE
            loginButtonLayout?.visibility = View.GONE
            facebookLoginButton?.visibility = View.GONE
            agentShortLayout?.visibility = View.GONE
            memberLoginDataModel.requestLoginStatus()
            memberRegisterFormDataModel.requestPrivacyTerms2()
        }
    }

    override fun didCloudflareTurnstile(html: String?) {}

    override fun didEmailCheck(result: Boolean, msg: String?) {}

    /**
     * Error code "3" makes retry close the screen; any other code makes retry ask for the login
     * status again. retryAction is assigned before showError is called.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean,
                                  redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (isAdded) {
            loadingLayout?.showLoading(false)
            loadingBar?.visibility = View.INVISIBLE
            if (errorCode == "3") {
                retryAction = createPopAction()
            } else {
                retryAction = createRequestStatusAction()
            }
            showError(errorMsg, errorCode, redirectTo)
        }
    }

    /**
     * Overload carrying a tag: it hides the overlay and shows a plain confirm alert for any
     * message outside the four listed texts.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean,
                                  redirectTo: String?, dismissVCOnCancel: Boolean?, tag: String?) {
        loadingLayout?.showLoading(false)
        // Wrong verify code messages are not shown as a dialog
        if (errorMsg != "\u9a57\u8b49\u78bc\u4e0d\u6b63\u78ba" && errorMsg != "Verify code is not correct"
            && errorMsg != "\u9a57\u8b49\u78bc\u932f\u8aa4" && errorMsg != "Verify Code Error."
            && isAdded) {
            showAlertDialog(requireContext(), title = null, message = errorMsg,
                positiveButtonText = getString(R.string.common_confirm))
        }
    }

    override fun didForgotPasswordWithCode(email: String, userId: String, emailVerifyCode: String) {}

    /**
     * Hides the loading layout directly through its visibility and keeps the status.
     */
    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {
        loadingLayout?.visibility = View.GONE
        loginStatus = status
    }

    override fun didGetMemberInfo(memberInfo: MemberInfo?) {}

    /**
     * Resolves the stored domain name again and collects the stored DNS server, start IP, user ID
     * and domain. It sends them with the captcha text through sendRemoteMessage on the main
     * thread; the reply arrives in didSetRemoteWebadminMessage.
     */
    override fun didGetTokenRemoteWebadminMessage(captchaText: String) {
        Log.i("MemberLoginVC", "captchaText - $captchaText")
        if (isAdded) {
            CoroutineScope(Dispatchers.IO).launch {
                // Any lookup exception gives null, which turns into an empty "Resolved IP" line;
                // several addresses are joined with a comma and a space.
                val addresses: Array<InetAddress>? = try {
                    withContext(Dispatchers.IO) {
                        InetAddress.getAllByName(AppPreferences.getString("domainName"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                val dnsServer = AppPreferences.getString("appStartDnsSer", "")
                val startIp = AppPreferences.getString("appStartIP", "")
                val userId = AppPreferences.getString("userId", "")
                val domainName = AppPreferences.getString("domainName")
                withContext(Dispatchers.Main) {
                    val resolved = addresses?.joinToString(", ") { it.hostAddress ?: "" } ?: ""
                    webadminMessageDataModel.sendRemoteMessage(listOf(
                        "captcha_text" to captchaText,
                        "message" to "DNS: $dnsServer\nStart IP: $startIp\nDomain: $domainName\nResolved IP: $resolved\nUser ID: $userId"
                    ))
                }
            }
        }
    }

    /**
     * Only TryToConnect28hseDotComWithInitData acts; the other four tags are ignored. The
     * WebViewPool is set up with the application context before any branch.
     */
    override fun didInitApp(tag: SplashForOtherPlatformDataModel.TAG) {
        when (tag) {
            SplashForOtherPlatformDataModel.TAG.InitAppTryToConnect28hseDotCom,
            SplashForOtherPlatformDataModel.TAG.TryToConnectGoogle,
            SplashForOtherPlatformDataModel.TAG.InitAppForOtherPlatform,
            SplashForOtherPlatformDataModel.TAG.InitAppForOtherPlatformCN -> {}
            SplashForOtherPlatformDataModel.TAG.TryToConnect28hseDotComWithInitData -> {
                if (isAdded) {
                    WebViewPool.initPool(requireActivity().applicationContext)
                    // If the earlier DNS check already chose the agreement path,
                    // setupHuaweiPrivacy runs and the normal layout below is skipped.
                    if (huaweiPrivacyRequired) {
                        setupHuaweiPrivacy()
                        return
                    }
                    lockedTo28Dotcom = true
                    // Asking for member status here means an existing login reaches
                    // didSubmitMember, which reports success and closes the screen.
                    memberDataModel.requestStatus()
                    splashForOtherPlatformDataModel.requestInitApp()
                    facebookLoginEnabled = AppConfig.settings.optJSONObject("login_btn")?.optString("facebook")?.equals("1") ?: false
                    googleLoginEnabled = AppConfig.settings.optJSONObject("login_btn")?.optString("google")?.equals("1") ?: false
                    privacyHuaweiLayout?.visibility = View.GONE
                    privacyPolicyFlexbox?.visibility = View.VISIBLE
                    agentShortLayout?.visibility = View.VISIBLE
                    // Facebook uses INVISIBLE and keeps its space, while Google uses GONE. Google
                    // also needs Play Services. The OR row follows the two flags alone: Facebook
                    // off and Google on without Play Services hides both buttons but still shows
                    // OR.
                    facebookLoginButton?.visibility = if (facebookLoginEnabled) View.VISIBLE else View.INVISIBLE
                    loginButtonLayout?.visibility =
                        if (requireContext().isGooglePlayServicesAvailable() && googleLoginEnabled) View.VISIBLE else View.GONE
                    orLayout?.visibility = if (facebookLoginEnabled || googleLoginEnabled) View.VISIBLE else View.GONE
                    memberLoginDataModel.requestLoginStatus()
                    memberRegisterFormDataModel.requestPrivacyTerms2()
                }
            }
        }
    }

    /**
     * Only result "1" moves on to the member status request; other results take no action here.
     */
    override fun didLogin(msg: String?, result: String?) {
        if (result == "1") {
            Log.i("MemberLoginVC", "cookieJar - " + AppConfig.cookieJar)
            memberDataModel.requestStatus()
        }
    }

    override fun didLogout() {}

    override fun didMemeberRegisterForm(tag: MemeberRegisterFormDataModel.TAG, result: Boolean, msg: String?) {}

    override fun didMobileVerifyCodeCheck(result: Boolean, msg: String?) {}

    override fun didPhoneCheck(canSendSms: Boolean, phone_email_status: String?,
                               waiting_for_email_verify: String?, msg: String?) {}

    override fun didRequestSmsCode(result: Boolean, msg: String?) {}

    /**
     * Shows the server reply with a leave button whose action pops this screen.
     */
    override fun didSetRemoteWebadminMessage(result: String?) {
        if (isAdded) {
            loadingLayout?.showLoading(false)
            showAlertDialog(requireContext(), message = result,
                positiveButtonText = getString(R.string.common_leave),
                positiveAction = createPopAction())
        }
    }

    override fun didSubmitForm(result: Boolean, msg: String?) {}

    /**
     * Success is decided by AppConfig.memberJson, not by the tag or result argument: loginStatus 1
     * is a login, and a missing status counts as 0.
     */
    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        memberData = Gson().fromJson(AppConfig.memberJson.toString(), MemberStatus::class.java)
        loadingLayout?.showLoading(false)
        if ((memberData?.loginStatus ?: 0) == 1) {
            memberData?.let {
                // With savedUserId "100" and a new userId "200", the four saved form fields are
                // cleared; with an empty savedUserId they are kept. The new userId is stored
                // either way.
                val userId = it.userId
                // A different member logged in, so the saved form contact details are cleared
                if ((savedUserId?.length ?: 0) > 0 && userId.toString() != savedUserId) {
                    AppPreferences.putString("FormName", "")
                    AppPreferences.putString("FormPhone", "")
                    AppPreferences.putString("FormEmail", "")
                    AppPreferences.putString("Formwhatsapp", "")
                }
                AppPreferences.putString("userId", userId.toString())
            }
            loggedIn = true
            loadingBar?.visibility = View.INVISIBLE
            if (lockedTo28Dotcom) {
                AppPreferences.putBoolean("lockTo28Dotcom", true)
            }
            // The success report is sent before popping, and loggedIn is already true, so the pop
            // action adds no "0" report.
            delegate?.didLoginWithMemberStatus(memberData, "1")
            createPopAction()?.invoke()
        } else {
            // A failed status reports "0" but leaves the screen open for another attempt.
            loggedIn = false
            delegate?.didLoginWithMemberStatus(null, "0")
        }
    }

    /**
     * Asks again for login status and privacy terms.
     */
    override fun didSubmitSplash(tag: Splash_DataModel.TAG) {
        memberLoginDataModel.requestLoginStatus()
        memberRegisterFormDataModel.requestPrivacyTerms2()
    }

    /**
     * A failed check sets verifyCodeFailed and hides the keyboard; success changes nothing.
     */
    override fun didVerifyCodeCheck(result: Boolean, msg: String) {
        if (!result) {
            verifyCodeFailed = true
            hideKeyboard()
        }
    }

    /**
     * The server's privacy URL is passed as the default when reading the stored "privacyHtml"
     * value. The terms text becomes clickable only when a terms URL came back, and its listener
     * opens that captured value.
     */
    override fun didrequestPrivacyTerms(register: RegisterSettings?) {
        privacyUrl = AppPreferences.getString("privacyHtml", register?.privacyUrl)
        val terms = register?.termsUrl
        termsUrl = terms
        if (terms != null) {
            termsText?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(view: View) {
                    val webViewFragment = WebViewFragment.create(vrLink = terms, title = this@MemberLoginViewController.getString(R.string.member_login_thirdParty_Terms))
                    addFragment(R.id.login_form_fragment_container, webViewFragment,
                        this@MemberLoginViewController.parentFragmentManager, "WebVC")
                }
            })
        }
        // On the agreement path the text is rebuilt with clickable links. The terms link uses this
        // callback's register value; the privacy link reads privacyUrl at tap time. Unlike the
        // dialog links, these close nothing before opening the page.
        if (huaweiPrivacyRequired) {
            try {
                val termsStart = agreeText.toString().indexOf(termsLabel.toString())
                val termsEnd = termsLabel.toString().length + termsStart
                val privacyStart = agreeText.toString().indexOf(privacyLabel.toString())
                val privacyEnd = privacyLabel.toString().length + privacyStart
                val termsSpan = FunctionClickableSpan { _: View ->
                    register?.termsUrl?.let { url ->
                        val webViewFragment = WebViewFragment.create(vrLink = url, title = getString(R.string.member_login_thirdParty_Terms))
                        addFragment(R.id.login_form_fragment_container, webViewFragment,
                            parentFragmentManager, "WebVC")
                    }
                }
                val privacySpan = FunctionClickableSpan { _: View ->
                    privacyUrl?.let { url ->
                        val webViewFragment = WebViewFragment.create(vrLink = url, title = getString(R.string.member_login_thirdParty_privacy_policy))
                        addFragment(R.id.login_form_fragment_container, webViewFragment,
                            parentFragmentManager, "WebVC")
                    }
                }
                val builder = SpannableStringBuilder(agreeText)
                builder.setSpan(termsSpan, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(privacySpan, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(ForegroundColorSpan(requireContext().getColor(R.color.color_tealBlue)),
                    termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(ForegroundColorSpan(requireContext().getColor(R.color.color_tealBlue)),
                    privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                agreeForHuaweiText?.movementMethod = LinkMovementMethod.getInstance()
                agreeForHuaweiText?.text = builder
            } catch (e: Exception) {
                agreeForHuaweiText?.text = agreeText
            }
            // The overlay stays while the login status is still asked for (a tap then would be dropped).
            if (!memberLoginDataModel.requesting) loadingLayout?.showLoading(false)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding is required for the Facebook callback registered in setupViews to fire.
        facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fragmentParam1 = it.getString("param1")
            fragmentParam2 = it.getString("param2")
        }
        // The callback is tied to this fragment's lifecycle, so system back runs the pop action
        // only while the fragment is alive.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction()?.invoke()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member_login_view_controller, container, false)
    }

    override fun onDestroy() {
        accessTokenTracker?.stopTracking()
        super.onDestroy()
    }

    /**
     * Drops the view references and watchers so the destroyed view hierarchy is not kept. Clearing
     * delegate stops any later pop from reporting to the caller, and savedUserId is reset to its
     * empty default.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        fragmentParam1 = null
        fragmentParam2 = null
        toolbarBackLayout = null
        toolbarTitle = null
        orLayout = null
        delegate = null
        savedUserId = ""
        memberData = null
        loginButtonLayout = null
        submitLoginLayout = null
        facebookLoginButton = null
        googleStatusText = null
        toolbar = null
        pairList.clear()
        forgotPasswordText = null
        registerText = null
        accessTokenTracker?.stopTracking()
        accessTokenTracker = null
        loginNameEdit = null
        passwordEdit = null
        loginErrorText = null
        passwordErrorText = null
        termsText = null
        privacyPolicyText = null
        loginNameWatcher = null
        passwordWatcher = null
        agentSwitch = null
        showPasswordCheck = null
        loadingBar = null
        privacyHuaweiLayout = null
        agentShortSwitch = null
        privacyPolicyFlexbox = null
        agentShortLayout = null
    }

    override fun onPause() {
        super.onPause()
        // StatService page end is paired with the page start in onResume under the same name, both
        // only when the "baiduAnalytics" preference is true.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), "MemberLoginVC")
        }
    }

    override fun onResume() {
        super.onResume()
        // The app language is reapplied from DefaultsKeys on every resume, before tracking the
        // screen.
        setAppLanguage(DefaultsKeys().appLang)
        trackScreen("MemberLoginVC_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), "MemberLoginVC")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen("MemberLoginVC")
        // Registers this screen's pop action with ActionRunner so an outside back trigger closes
        // this screen.
        ActionRunner().setAction(createPopAction())
        // Restore this screen's back action when it is on top of the back stack again
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
                ActionRunner().setAction(createPopAction())
            }
        }.also { parentFragmentManager.addOnBackStackChangedListener(it) }
        stateCode = parentFragmentManager.backStackEntryCount
        ActionRunner().setAction(createPopAction())
        // Delegates are set before setupViews and before any request, so no callback is lost.
        splashForOtherPlatformDataModel.delegate = this
        memberLoginDataModel.delegate = this
        memberRegisterFormDataModel.delegate = this
        memberDataModel.delegate = this
        splashDataModel.delegate = this
        webadminMessageDataModel.delegate = this
        channelName = resources.getString(R.string.baiduMobAd_channel)
        setupViews()
        // Loads savedUserId and resolves the stored domain name off the main thread. A failure or
        // no addresses switches to the agreement path; otherwise init is requested and its result
        // arrives in didInitApp. isAdded is checked because the fragment may have gone while the
        // lookup ran.
        CoroutineScope(Dispatchers.IO).launch {
            savedUserId = AppPreferences.getString("userId")
            val addresses: Array<InetAddress>? = try {
                withContext(Dispatchers.IO) {
                    InetAddress.getAllByName(AppPreferences.getString("domainName"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            withContext(Dispatchers.Main) {
                if (isAdded) {
                    if (addresses.isNullOrEmpty()) {
                        huaweiPrivacyRequired = true
                        setupHuaweiPrivacy()
                    } else {
                        splashForOtherPlatformDataModel.requestInitWithPrivacy()
                    }
                }
            }
        }
    }

    /**
     * Pairs each login form field with a fixed string value.
     */
    enum class FormTag(val value: String) {
        LoginID("username"),
        Password("password"),
        VerifyCode("login_verifycode")
    }
}
