/*
 * Runs the member profile screen. It shows read-only status, ID, mobile and email rows, an
 * optional real-name row, and a RecyclerView form for name, password, communication language,
 * email switches, card removal and account deletion. Profile data arrives in didGetProfileInfo
 * after getProfileDataModel().requestProfileInfo(), which fills the rows and form and caches
 * memberProfile and removeCardData. The edit button validates visible form elements into formData
 * and sends them through submitForm, and results come back through the delegate callbacks. Phone
 * and email changes need a captcha web view from WebViewPool plus per-keystroke checks, and the
 * turnstileReady, token, phoneVerified and emailVerified flags gate the submit buttons.
 */
package com.torsavio.hse28_2.member.ViewController

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FormCustomTextInputEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.OptionsItem
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.WebViewPoolDelegate
import com.torsavio.hse28_2.basic.model.activeLabel
import com.torsavio.hse28_2.basic.model.addFragment
import com.torsavio.hse28_2.basic.model.clearFragmentResources
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.gradiantColorBackgroundString3
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.isValidEmail
import com.torsavio.hse28_2.basic.model.loadHtml
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showLoading
import com.torsavio.hse28_2.basic.model.textInputEditText
import com.torsavio.hse28_2.basic.model.toDisplayText
import com.torsavio.hse28_2.basic.model.trackScreen
import com.torsavio.hse28_2.member.Model.MemberProfileDataModel
import com.torsavio.hse28_2.member.Model.MemberProfileDataModelDelegate
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModel
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewController
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement
import countdown.SessionTimer
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.FormActiveLabelBinder
import app.form2.CustomViewBinder
import app.form2.SpinnerFormElement
import app.form2.TextInputBinder
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.dropDown
import com.thejuki.kformmaster.helper.form
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import org.json.JSONObject
import prefs.AppPreferences
import member.MemberProfile
import registration.RegisterSettings
import app.swipe.ActionRunner

/**
 * Acts as the delegate of both data models, of the SMS, delete and real-name child screens, and of
 * WebViewPool, so every server reply and captcha message lands in one of the overrides below.
 * Fields inherited from ErrorHandlingFragment are used throughout: loadingLayout, stateCode,
 * statusCode and retryAction. Child screens are pushed into R.id.profile_fragment_container on
 * parentFragmentManager, so this fragment stays on the back stack beneath them.
 */
class MemberProfileViewController : ErrorHandlingFragment(), MemberProfileDataModelDelegate, MemeberRegisterFormDataModelDelegate, MemberSmsCodeVerifyViewControllerDelegate, MemberDeleteFormViewControllerDelegate, WebViewPoolDelegate, RealNameRegisFormViewControllerDelegate {

    /**
     * Serves as the log tag, the trackScreen name and the page name handed to StatService, so the
     * onPause and onResume analytics calls pair on the same string.
     */
    val logTag23: String = "MemberProfileVC"
    /**
     * Kept as a field so that onDestroyView removes exactly the instance that onViewCreated added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }
    /**
     * Read once when the fragment is constructed. A later change to the "CNorHKmode" preference
     * does not affect an existing instance. It decides whether the real-name row can appear at
     * all.
     */
    private val isHongKong = AppPreferences.getString("CNorHKmode") == "HK"

    /**
     * Each constant's ordinal is the tag of a form element, and its value is the server key. For
     * example, Username has ordinal 1 and key "name", and CommunicationLang has ordinal 0 and key
     * "userLang". Constants with an empty value, such as EditBtn at ordinal 7, resolve to an empty
     * key and are never put into formData. Reordering the constants changes every tag that
     * editFormBuilder.get looks up.
     */
    enum class FormEditTag(val value: String) {
        CommunicationLang("userLang"),
        Username("name"),
        Password("password"),
        PasswordConfirm("confirmPassword"),
        Newsletter("newsletter"),
        NearExpiredAdEmail("send_expire_ad_email"),
        RemoveCreditCardtoPaypal(""),
        EditBtn(""),
        DeleteUser(""),
        webView("")
    }

    enum class FormTag(val value: String) {
        verifycode("verifycode"),
        phone_check("phone_check"),
        emailCheck("email_check")
    }

    // Form element tags are enum ordinals; the enum value is the key sent to the server
    private val getFormKey: (Int) -> String = { tag ->
        FormEditTag.values().find { it.ordinal == tag }?.value ?: ""
    }

    /**
     * Holds the captcha token from the last didFromJsAndroid message. It is required to be
     * non-empty before an email change is sent, and it is passed to the SMS screen as "" when
     * null.
     */
    private var token: String? = null
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Notified by exitProfile through didMemberProfile, and by didDeleteMember after the account
     * is removed.
     */
    private var delegate: MemberProfileViewControllerDelegate? = null
    /**
     * Rebuilt from scratch by every validateEditForm call and then handed to submitForm. Its
     * contents only reflect the last validation run.
     */
    private val formData = mutableListOf<Pair<String, String>>()
    /**
     * Stays an empty list until the first profile arrives. didGetProfileInfo then replaces it with
     * a snapshot of the saved profile values plus the card-removal flag.
     */
    private var removeCardData: List<Pair<String, String>> = mutableListOf()
    /**
     * These lazy holders call requireContext on first .value access, so that access must happen
     * while the fragment is attached. Each fragment instance creates at most one of each model.
     */
    private val profileDataModel = lazy { MemberProfileDataModel(requireContext()) }
    private val registerFormDataModel = lazy { MemeberRegisterFormDataModel(requireContext()) }
    /**
     * Created on the first phone text change of eight or more characters, not when the screen
     * opens.
     */
    private val phoneNumberUtil = lazy { PhoneNumberUtil.createInstance(requireContext()) }
    /**
     * Enabled only when the "delete_user_btn" setting is exactly "1". A missing setting or any
     * other value hides the delete entry.
     */
    private val deleteUserEnabled = lazy { AppConfig.getSettings().optString("delete_user_btn") == "1" }
    /**
     * Maps the edit label to a pair holding the edit-submit action and three colour resource ids.
     * It resolves strings with getString, so it must be read while attached.
     */
    private val editButtonActions = lazy {
        mapOf(
            getString(R.string.owner_edit) to Pair(
                getEditSubmitAction(),
                listOf(R.color.color_Lighthse28green, R.color.color_hse28green, R.color.color_white)
            )
        )
    }
    /**
     * The ids "tc", "cn" and "en" are matched against memberProfile.userLang in didGetProfileInfo.
     * The chosen id is the value sent for "userLang".
     */
    private val commLangOptions = lazy {
        listOf(
            OptionsItem("tc", getString(R.string.member_profile_zh)),
            OptionsItem("cn", getString(R.string.member_profile_cn)),
            OptionsItem("en", getString(R.string.member_profile_en))
        )
    }
    private val switchOptions = lazy {
        listOf(
            OptionsItem("on", "不儲存"),
            OptionsItem("off", "已儲存")
        )
    }
    /**
     * The web view comes from WebViewPool and is added to webViewContainer in initViews. onDestroy
     * hands both back to the pool through releaseWebView.
     */
    private var webViewContainer: LinearLayout? = null
    private var webView: WebView? = null
    private var turnstileHelper: WebViewPool? = null
    /**
     * True only when the most recent JavaScript message had functionName "turnstile_ready". Both
     * submit buttons check it, and a later message with any other name sets it back to false.
     */
    private var turnstileReady = false
    private var turnstileLoaded = false
    /**
     * Assigned in initViews before setupEditForm builds the form on it.
     */
    lateinit var recyclerView: RecyclerView
    /**
     * Assigned by setupEditForm. didGetProfileInfo and the validators cast elements fetched from
     * it by tag, so they depend on the element types chosen in buildEditForm. For example, the
     * Newsletter tag must resolve to a TextFormElement2.
     */
    private lateinit var editFormBuilder: FormBuilder
    /**
     * Null until the first profile reply. Deletion needs it, and the phone and email check
     * failures compare the typed text against its mobile and email.
     */
    private var memberProfile: MemberProfile? = null

    private var backButton: RelativeLayout? = null
    private var titleView: TextView? = null
    private var webViewTitle: TextView? = null
    private var profileLayout: LinearLayout? = null
    private var statusLayout: LinearLayout? = null
    private var idLayout: LinearLayout? = null
    private var mobilePhoneLayout: LinearLayout? = null
    private var emailLayout: LinearLayout? = null

    private var statusText: TextView? = null
    private var idText: TextView? = null
    private var mobilePhoneText: TextView? = null
    private var emailText: TextView? = null

    private var phoneVerifyLayout: RelativeLayout? = null
    private var emailVerifyLayout: RelativeLayout? = null
    private var phoneVerifyImage: ImageView? = null
    private var emailVerifyImage: ImageView? = null
    private var realNameRegisLayout: LinearLayout? = null
    private var realNameRegisStatusText: TextView? = null
    private var realNameText: TextView? = null
    private var realNameStatusLayout: LinearLayout? = null
    private var realNameVerifyLayout: RelativeLayout? = null
    private var realNameVerifyImage: ImageView? = null
    private var emailModifyLayout: RelativeLayout? = null
    private var phoneModifyLayout: RelativeLayout? = null

    private var editEmailLayout: LinearLayout? = null
    private var emailInputLayout: TextInputLayout? = null
    private var emailSubmitLayout: RelativeLayout? = null
    private var editPhoneLayout: LinearLayout? = null
    private var phoneInputLayout: TextInputLayout? = null
    private var phoneSubmitLayout: RelativeLayout? = null

    /**
     * Set to true only by didPhoneCheck. Every phone text change and every phone_check failure
     * resets it to false, so a number must pass a fresh check after each edit before the phone
     * submit button works.
     */
    private var phoneVerified = false
    /**
     * The number last sent to the SMS screen. Resubmitting the same number leaves a running
     * SessionTimer alone.
     */
    private var lastSubmittedPhone: String? = null
    /**
     * Set by didEmailCheck, or by an emailCheck failure when the typed text equals the saved
     * email. Any edit in the email field clears it.
     */
    private var emailVerified = false
    /**
     * The phone text as it stood when the check passed. The submit handler sends this value, not a
     * fresh read of the field.
     */
    private var pendingPhone: String? = null

    /**
     * Reads the optional arguments, registers the back handler and hides the activity's bottom
     * navigation. All of this runs before the view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // The callback is tied to this fragment's lifecycle and enabled from the start. While the
        // fragment is at least started, system back runs exitProfile instead of the default pop.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                getBackAction().invoke()
            }
        })
        activity?.run {
            val bottomNavigationView: BottomNavigationView? = findViewById(R.id.bottom_navigation)
            bottomNavigationView?.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_member_profile_view_controller, container,
            false
        )
        return rootView
    }

    /**
     * Returns the pooled web view before the fragment's resources are cleared. A release failure
     * is only printed, so the references are nulled and clearFragmentResources still runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        turnstileHelper?.let {
            try {
                // Both the container and the view must be present, because releaseWebView takes
                // them as non-null arguments.
                if (webView != null && webViewContainer != null) {
                    it.releaseWebView(webViewContainer!!, webView!!)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            webViewContainer = null
            webView = null
            turnstileHelper = null
        }
        clearFragmentResources(this, this.id)
    }

    /**
     * Removes the listener added in onViewCreated, so back stack changes after the view is gone do
     * not reach onBackStackChanged.
     */
    override fun onDestroyView() {
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    /**
     * Ends the StatService page started in onResume, but only when the "baiduAnalytics" preference
     * is on and the fragment is still added.
     */
    override fun onPause() {
        super.onPause()
        if (!isAdded) {return}
        if (AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), this.logTag23)
        }
    }

    /**
     * Asks for fresh profile data on every resume, including the return from a child screen. It
     * then starts the StatService page under the same preference check that onPause uses.
     */
    override fun onResume() {
        super.onResume()
        getProfileDataModel().requestProfileInfo()
        trackScreen(this, "${logTag23}_onResume")
        if (!isAdded) {return}
        if (AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), this.logTag23)
        }
    }

    /**
     * The order matters here. The pooled web view must exist before initViews adds it to its
     * container. Both data-model delegates must be set before requestProfileInfo, or the reply
     * would not reach this fragment. Loading is shown now and hidden by didGetProfileInfo or an
     * error callback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(this, logTag23)
        // Setting the delegate routes JavaScript messages and captcha HTML from the pool to this
        // fragment. Any view held from an earlier onViewCreated is discarded before a new one is
        // obtained.
        turnstileHelper = WebViewPool.getInstance()
        turnstileHelper?.delegate = this
        turnstileHelper?.discardWebView(webView)
        webView = turnstileHelper?.obtainWebView()
        initViews()
        loadingLayout?.let { showLoading(it, true) }
        ActionRunner().start(getBackAction())
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        // Records the back stack depth at which this fragment is on top. onBackStackChanged
        // compares against it.
        stateCode = parentFragmentManager.backStackEntryCount
        ActionRunner().start(getBackAction())
        // Gives the inherited error handling a retry that simply requests the profile again.
        retryAction = createRefreshAction()
        this.getRegisterFormModel().delegate = this
        this.getProfileDataModel().delegate = this
        this.getProfileDataModel().requestProfileInfo()
    }

    // Restarts the timer once this fragment is the top entry of the back stack again
    private fun onBackStackChanged() {
        // For example, if stateCode is 2, pushing the SMS screen raises the count to 3 and nothing
        // happens. Popping back to 2 starts a new ActionRunner with the back action. The isAdded
        // guard skips changes that arrive while the fragment is detaching.
        if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
            ActionRunner().start(getBackAction())
        }
    }

    /**
     * Binds every view field, installs the click handlers, attaches the pooled web view and builds
     * the edit form. It uses requireView, so it must only run after onCreateView has returned a
     * view.
     */
    private fun initViews() {
        // tool bar
        backButton = requireView().findViewById(R.id.rl_tool_bar_back)
        titleView = requireView().findViewById(R.id.tv_tool_bar_title)
        titleView?.text = resources.getString(
            R.string.owner_edit_something, this.getString(R.string.member_center_info))
        backButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getBackAction().invoke()
            }
        })
        // main view:
        profileLayout = requireView().findViewById(R.id.ll_member_profile)
        statusLayout = requireView().findViewById(R.id.ll_member_profile_status)
        idLayout = requireView().findViewById(R.id.ll_member_profile_id)
        mobilePhoneLayout = requireView().findViewById(R.id.ll_member_profile_mobile_phone)
        emailLayout = requireView().findViewById(R.id.ll_member_profile_email)

        statusText = requireView().findViewById(R.id.tv_member_profile_status)
        idText = requireView().findViewById(R.id.tv_member_profile_id)
        mobilePhoneText = requireView().findViewById(R.id.tv_member_profile_mobile_phone)
        emailText = requireView().findViewById(R.id.tv_member_profile_email)
        phoneVerifyLayout = requireView().findViewById(R.id.rl_phone_verify)
        emailVerifyLayout = requireView().findViewById(R.id.rl_email_verify)
        phoneVerifyImage = requireView().findViewById(R.id.img_phone_verify)
        emailVerifyImage = requireView().findViewById(R.id.img_email_verify)
        phoneModifyLayout = requireView().findViewById(R.id.rl_phone_modify)
        emailModifyLayout = requireView().findViewById(R.id.rl_email_modify)
        editEmailLayout = requireView().findViewById(R.id.ll_edit_email)
        emailSubmitLayout = requireView().findViewById(R.id.rl_email_submit)
        emailInputLayout = requireView().findViewById(R.id.til_email)
        editPhoneLayout = requireView().findViewById(R.id.ll_edit_phone)
        phoneSubmitLayout = requireView().findViewById(R.id.rl_phone_submit)
        phoneInputLayout = requireView().findViewById(R.id.til_phone)

        // real name registration
        realNameRegisLayout = requireView().findViewById(R.id.ll_member_profile_real_name_regis)
        realNameRegisStatusText = requireView().findViewById(R.id.tv_member_profile_real_name_regis_status)
        realNameText = requireView().findViewById(R.id.tv_member_profile_real_name_regis_name)
        realNameVerifyLayout = requireView().findViewById(R.id.rl_real_name_regis_verify)
        realNameVerifyImage = requireView().findViewById(R.id.img_real_name_regis_verify)
        realNameStatusLayout = requireView().findViewById(R.id.ll_member_profile_real_name_regis_status)
        // This is only the first visibility. didGetProfileInfo narrows it further with the
        // profile's showRealNameAuthn flag.
        realNameRegisLayout?.visibility = if(isHongKong) View.VISIBLE else View.GONE

        // A plain manager is needed while setupEditForm builds the form. The end of this method
        // replaces it with a CustomLinearLayoutManager that has vertical scrolling turned off.
        recyclerView = requireView().findViewById(R.id.rv_edit)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        this.loadingLayout = requireView().findViewById<FrameLayout>(R.id.fl_loading_dialog)
        webViewTitle = requireView().findViewById(R.id.tv_web_view_title)
        // The clear-text icon and the helper and hint texts are set here, because these inputs are
        // plain layout views, not form elements.
        emailInputLayout?.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        emailInputLayout?.editText?.inputType = InputType.TYPE_CLASS_TEXT
        emailInputLayout?.helperText = this.getString(R.string.member_profile_email_reminder)
        emailInputLayout?.hint = this.getString(R.string.member_profile_email_reminder)
        phoneInputLayout?.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        phoneInputLayout?.editText?.inputType = InputType.TYPE_CLASS_PHONE
        phoneInputLayout?.helperText = this.getString(R.string.member_profile_phone_reminder)
        phoneInputLayout?.hint = this.getString(R.string.member_profile_input_phone)
        // Both submit buttons start with the pale background. didFromJsAndroid switches them to
        // the green gradient once the captcha reports ready.
        emailSubmitLayout?.background = requireContext().gradiantColorBackgroundString3(
            R.color.color_superLightLightgreen,
            R.color.color_superLightLightgreen,
            null,
            1
        )
        phoneSubmitLayout?.background = requireContext().gradiantColorBackgroundString3(
            R.color.color_superLightLightgreen,
            R.color.color_superLightLightgreen,
            null,
            1
        )

        realNameStatusLayout?.visibility = View.GONE
        // Marks the app entry as member/profile, then pushes the real-name form with this fragment
        // as its delegate. exitProfile clears the same two preferences.
        realNameStatusLayout?.setOnClickListener(object: ThrottledClickListener(){
            override fun onThrottledClick(v: View) {
                AppPreferences.putString("appEntry", "member")
                AppPreferences.putString("appSubEntry", "profile")
                val vc = RealNameRegisFormViewController()
                vc.setDelegateFor(this@MemberProfileViewController)
                addFragment(R.id.profile_fragment_container, vc, this@MemberProfileViewController.parentFragmentManager, "RealNameRegisFormVC")
                hideKeyboard(this@MemberProfileViewController)
            }
        })

        // The container stays hidden until didCloudflareTurnstile delivers non-empty HTML to load.
        val webViewContainer = requireView().findViewById<LinearLayout>(R.id.ll_web_view_container)
        webViewContainer.visibility = View.GONE
        webViewContainer.addView(webView)
        this.webViewContainer = webViewContainer

        // Submits first and then hides the keyboard. Whether anything is sent is decided inside
        // submitEmailChange.
        emailSubmitLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                GetEmailSubmitAction().invoke()
                hideKeyboard(this@MemberProfileViewController)
            }
        })
        phoneSubmitLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                hideKeyboard(this@MemberProfileViewController)
                // Opens the SMS screen only when the captcha is ready and the current text has
                // passed the phone check. The screen gets pendingPhone and the token, or "" when
                // no token is held.
                if (turnstileReady && phoneVerified) {
                    val phoneNumber = pendingPhone
                    if (phoneNumber != null) {
                        val viewController = SmsCodeVerifyViewController.newInstance(
                            phoneNumber,
                            token ?: "",
                            "電話驗證"
                        )
                        viewController.setDelegate(this@MemberProfileViewController)
                        viewController.isRegisterFlow = true
                        // A different number from the last one submitted stops a running
                        // SessionTimer before the SMS screen opens. The same number keeps it
                        // running.
                        if (phoneNumber != lastSubmittedPhone) {
                            if (SessionTimer.running) {
                                SessionTimer.stopTimer()
                            }
                        }
                        lastSubmittedPhone = phoneNumber
                        addFragment(R.id.profile_fragment_container, viewController, parentFragmentManager, SmsCodeVerifyViewController.TAG)
                    }
                    return
                }
                // Only an unchecked number gets an inline error. A checked number with the captcha
                // not yet ready does nothing on click.
                if (!phoneVerified) {
                    phoneInputLayout?.error = getString(R.string.member_form_valid_phone)
                }
            }
        })
        // The form is built on the RecyclerView first, and only then is the layout manager
        // swapped.
        setupEditForm()
        val layoutManager = CustomLinearLayoutManager(requireContext())
        layoutManager.setVerticalScrollEnabled(false)
        recyclerView.layoutManager = layoutManager
    }

    /**
     * Each call returns a new lambda. System back, the toolbar button, account deletion and the
     * cancel button of error dialogs all end in exitProfile.
     */
    private fun getBackAction(): () -> Unit = {
        exitProfile()
    }

    private fun createRedirectAction(redirectTo: String): () -> Unit = {
    }

    /**
     * Used as retryAction. It does not show the loading overlay itself.
     */
    private fun createRefreshAction(): () -> Unit = {
        getProfileDataModel().requestProfileInfo()
    }

    /**
     * These getters wrap private submit and dialog methods as deferred lambdas for click listeners
     * and showAlertDialog's yesAction.
     */
    fun GetEmailSubmitAction(): () -> Unit = {
        submitEmailChange()
    }

    fun getVerifyDialogAction(contactStatus: String): () -> Unit = {
        showEmailVerifyDialog(contactStatus)
    }

    fun getEditSubmitAction(): () -> Unit = {
        submitEditForm()
    }

    fun getRemoveCardAction(): () -> Unit = {
        removeCardSubmit()
    }

    /**
     * The first call resolves the lazy list with getString, so it needs the fragment attached.
     */
    fun getCommLangOptions(): List<OptionsItem> {
        return commLangOptions.value
    }

    fun isDeleteUserEnabled(): Boolean {
        return deleteUserEnabled.value
    }

    fun getProfileDataModel(): MemberProfileDataModel {
        return profileDataModel.value
    }

    private fun getRegisterFormModel(): MemeberRegisterFormDataModel {
        return registerFormDataModel.value
    }

    private fun getPhoneNumberUtil(): PhoneNumberUtil {
        return phoneNumberUtil.value
    }

    fun setDelegate(delegate: MemberProfileViewControllerDelegate?) {
        this.delegate = delegate
    }

    /**
     * The library-level change listener is empty. Each element reacts through its own
     * valueObservers, which are added in the configure methods. The custom renderers are
     * registered after the elements are built, and all of them share editFormBuilder.
     */
    fun setupEditForm() {
        editFormBuilder = form(recyclerView, object : OnFormElementValueChangedListener {
            override fun onValueChanged(formElement: BaseFormElement<*>) {
            }
        }, true) {
            buildEditForm(this)
        }

        editFormBuilder.registerCustomViewRenderer(BasicFormSection(editFormBuilder, null).viewRenderer())
        editFormBuilder.registerCustomViewRenderer(FormActiveLabelBinder(requireContext(), editFormBuilder, parentFragmentManager, null).rendererAdapter)
        editFormBuilder.registerCustomViewRenderer(TextInputBinder(requireContext(), editFormBuilder, null).renderer)
        editFormBuilder.registerCustomViewRenderer(SpinnerFormElement(requireContext(), editFormBuilder, null).renderer)
        editFormBuilder.registerCustomViewRenderer(BrandFormElements(requireContext(), editFormBuilder, null).renderer)
        editFormBuilder.registerCustomViewRenderer(CustomViewBinder(requireContext(), editFormBuilder, null).viewRenderer())
    }

    /**
     * The call order sets the display order. Each tag is a FormEditTag ordinal, which is how
     * getFormKey, editFormBuilder.get and validateEditForm find the element later. The headers get
     * no tag from this code.
     */
    private fun buildEditForm(form: FormBuilder) {
        form.textInputEditText(FormEditTag.Username.ordinal) {
            this@MemberProfileViewController.configureUsernameField(this)
        }
        form.textInputEditText(FormEditTag.Password.ordinal) {
            this@MemberProfileViewController.configurePasswordField(this)
        }
        form.textInputEditText(FormEditTag.PasswordConfirm.ordinal) {
            this@MemberProfileViewController.configurePasswordConfirmField(this)
        }
        form.dropDown<OptionsItem>(FormEditTag.CommunicationLang.ordinal) {
            this@MemberProfileViewController.configureCommLangDropDown(this)
        }
        form.customSwitch(FormEditTag.Newsletter.ordinal) {
            this@MemberProfileViewController.configureNewsletterSwitch(this)
        }
        form.customSwitch(FormEditTag.NearExpiredAdEmail.ordinal) {
            this@MemberProfileViewController.configureNearExpiredSwitch(this)
        }
        form.requiredHeader {
            this@MemberProfileViewController.configureEmptyHeaderAlt(this)
        }
        form.button(FormEditTag.EditBtn.ordinal) {
            this@MemberProfileViewController.configureEditButton(this)
        }
        form.requiredHeader {
            this@MemberProfileViewController.configureHeader(this)
        }
        form.button(FormEditTag.RemoveCreditCardtoPaypal.ordinal) {
            this@MemberProfileViewController.configureRemoveCardButton(this)
        }
        form.activeLabel(FormEditTag.DeleteUser.ordinal) {
            this@MemberProfileViewController.configureDeleteUser(this)
        }
        form.requiredHeader {
            this@MemberProfileViewController.configureEmptyHeader(this)
        }
    }

    /**
     * The counter limit is 20 characters. The observer only logs the new value, and the name is
     * validated and collected only when the edit button is used.
     */
    private fun configureUsernameField(field: FormCustomTextInputEditTextElement) {
        field.hint = getString(R.string.member_form_name)
        field.q0(5)
        field.s0(InputType.TYPE_CLASS_TEXT)
        field.endIconMode = 2
        field.counterMaxLength = 20
        field.enabled = true
        field.isEnabled = true
        field.x0(1)
        field.valueObservers.add { newValue, _ -> onUsernameChanged(newValue) }
    }

    private fun onUsernameChanged(s: String?) {
        Log.i(this.logTag23, "newValue - $s")
    }

    /**
     * Uses a masked password input type. The observer runs the password rule only once the value
     * has six or more characters.
     */
    private fun configurePasswordField(field: FormCustomTextInputEditTextElement) {
        field.hint = getString(R.string.member_form_set_password)
        field.q0(5)
        field.s0(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
        field.endIconMode = 1
        field.counterMaxLength = 20
        field.enabled = true
        field.e0(true)
        field.x0(1)
        field.valueObservers.add { newValue, element -> onPasswordChanged(newValue, element) }
    }

    /**
     * Typing "abc12" (5 characters) shows no error yet. Typing "abc123" runs validateFormElement,
     * which also decides whether the confirmation field appears.
     */
    private fun onPasswordChanged(s: String?, element: BaseFormElement<*>) {
        Log.i(this.logTag23, "newValue - (hidden)")
        if ((s?.length ?: 0) >= 6) {
            this.validateFormElement(element)
        }
    }

    private fun onPasswordConfirmChanged(s: String?, element: BaseFormElement<*>) {
        Log.i(this.logTag23, "newValue - (hidden)")
        if ((s?.length ?: 0) >= 6) {
            this.validateFormElement(element)
        }
    }

    /**
     * Starts hidden. validateFormElement shows it only after the password matches the rule, and
     * hides it again when the password stops matching.
     */
    private fun configurePasswordConfirmField(field: FormCustomTextInputEditTextElement) {
        field.hint = getString(R.string.member_form_password_confirm)
        field.q0(5)
        field.s0(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
        field.endIconMode = 1
        field.counterMaxLength = 20
        field.enabled = true
        field.e0(true)
        field.x0(1)
        field.visible = false
        field.valueObservers.add { newValue, element -> onPasswordConfirmChanged(newValue, element) }
    }

    /**
     * These three header builders set the same empty title and differ only in their position
     * within buildEditForm.
     */
    private fun configureEmptyHeader(header: FormHeaderElement) {
        header.title = ""
        header.e0(false)
    }

    private fun configureEmptyHeaderAlt(header: FormHeaderElement) {
        header.title = ""
        header.e0(false)
    }

    private fun configureHeader(header: FormHeaderElement) {
        header.title = ""
        header.e0(false)
    }

    /**
     * The button's observer opens a confirmation dialog rather than submitting directly. Only the
     * positive button runs submitEditForm.
     */
    private fun configureEditButton(button: FormButtonElement) {
        button.formValue = getString(R.string.owner_edit)
        button.F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        button.e0(false)
        button.valueObservers.add { _, _ -> onEditButtonClick() }
    }

    /**
     * The title comes from formatting the common_confirmation string with the edit label as its
     * argument.
     */
    private fun onEditButtonClick() {
        if (this.isAdded) {
            val str1 = requireContext()
            val str2 = getString(R.string.common_confirmation)
            val str3 = String.format(str2, getString(R.string.owner_edit))
            showAlertDialog(
                str1,
                title = str3,
                positiveButton = getString(R.string.common_confirm),
                negativeButton = getString(R.string.common_cancel),
                yesAction = getEditSubmitAction(),
                forced = true
            )
        }
    }

    /**
     * The initial "zh" item is a placeholder. didGetProfileInfo replaces the value with the option
     * whose id equals the profile's userLang.
     */
    private fun configureCommLangDropDown(dropdown: FormPickerDropDownElement<OptionsItem>) {
        dropdown.title = getString(R.string.member_profile_comm_lang)
        dropdown.e0(false)
        dropdown.hint = getString(R.string.member_profile_comm_lang)
        dropdown.formValue = OptionsItem("zh", getString(R.string.member_profile_zh))
        dropdown.options = getCommLangOptions()
        dropdown.F0(ContextCompat.getColor(requireContext(), R.color.color_LightGray))
        dropdown.valueObservers.add { b, _ -> onCommLangSelected(b) }
    }

    private fun onCommLangSelected(b: OptionsItem?) {
        println("SubPropertyType:$b - id: ${b?.id}")
    }

    /**
     * The "on" and "off" strings are the switch values that validateEditForm sends under
     * "newsletter". The switch starts at "off" until the profile sets it.
     */
    private fun configureNewsletterSwitch(switch: TextFormElement2) {
        switch.title = getString(R.string.member_profile_rece_news_letter)
        switch.onValue = "on"
        switch.offValue = "off"
        switch.formValue = "off"
        switch.textSize = 16f
        switch.x0(1)
        switch.e0(true)
        switch.valueObservers.add { newValue, _ -> onNewsletterChanged(newValue) }
    }

    private fun onNewsletterChanged(s: String?) {
        println("acceptMsg:$s")
    }

    /**
     * Starts hidden and is shown only when the profile allows it. validateEditForm skips invisible
     * elements, so "send_expire_ad_email" is sent only for members who can see the switch.
     */
    private fun configureNearExpiredSwitch(switch: TextFormElement2) {
        switch.title = getString(R.string.member_profile_expiry_ads_email)
        switch.onValue = "on"
        switch.offValue = "off"
        switch.formValue = "off"
        switch.textSize = 16f
        switch.x0(1)
        switch.e0(true)
        switch.formVisible = false
        switch.valueObservers.add { newValue, _ -> onNearExpiredChanged(newValue) }
    }

    private fun onNearExpiredChanged(s: String?) {
        println("NearExpiredAdEmail:$s")
    }

    /**
     * Shown only when the profile reports a saved card. Confirming runs removeCardSubmit, which
     * sends removeCardData, not the form's current values.
     */
    private fun configureRemoveCardButton(button: FormButtonElement) {
        button.formValue = getString(R.string.member_profile_remove_cc_card)
        button.F0(ContextCompat.getColor(requireContext(), R.color.color_white))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_DarkGray))
        button.e0(false)
        button.formVisible = false
        button.valueObservers.add { _, _ ->
            val str1 = requireContext()
            val str2 = getString(R.string.common_confirmation)
            val str3 = String.format(str2, getString(R.string.member_profile_remove_cc_card))
            showAlertDialog(
                str1,
                title = str3,
                positiveButton = getString(R.string.common_confirm),
                negativeButton = getString(R.string.common_cancel),
                yesAction = getRemoveCardAction(),
                forced = true
            )
        }
    }

    /**
     * Sends the change only when the captcha is ready, the text is non-empty, the last check
     * passed and a non-empty token is held. An unchecked address gets an inline error. A checked
     * address without the captcha or a token is silently ignored.
     */
    private fun submitEmailChange() {
        val s = this.emailInputLayout?.editText?.text?.toString() ?: ""
        if (turnstileReady && s.length > 0 && this.emailVerified && !this.token.isNullOrEmpty()) {
            this.emailInputLayout?.error = null
            this.getProfileDataModel().requestEmailModify(s, this.token ?: "")
        } else if (!this.emailVerified) {
            this.emailInputLayout?.error = this.getString(R.string.form_invalid_email)
        }
    }

    /**
     * Builds the "waiting for verification" dialog for whichever contact label it is given: the
     * mobile phone label from the phone icon, or the email label from the email icon.
     */
    private fun showEmailVerifyDialog(contactStatus: String) {
        val inflater = LayoutInflater.from(this.context)
        val customDialogView = inflater.inflate(R.layout.title_content_dialog, null)
        val messageTextView = TextView(requireContext()).apply {
            this.textSize = 18f
            setPadding(dpToPx(12, requireContext()), dpToPx(12, requireContext()), dpToPx(12, requireContext()), dpToPx(12, requireContext()))
        }
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.pencil_filled)
        drawable?.setBounds(
            0,
            0,
            dpToPx(16, requireContext()),
            dpToPx(16, requireContext())
        )
        // The span covers characters 2 to 3, which is the "@" in the message, so the pencil
        // drawable is drawn in its place. It matches the pencil shown on the modify buttons.
        messageTextView.text = SpannableString("可按@後輸入正確的${contactStatus}重新驗證").apply {
            setSpan(ImageSpan(drawable!!, ImageSpan.ALIGN_BASELINE), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        customDialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title).apply {
            text = "等待驗證"
            typeface = Typeface.DEFAULT_BOLD
        }
        customDialogView.findViewById<RelativeLayout>(R.id.tv_custom_alert_dialog_content).apply {
            addView(messageTextView)
        }

        // There is a single confirm button. AlertDialog closes itself on a positive click before
        // dismissDialog is called.
        AlertDialog.Builder(requireContext())
            .setView(customDialogView)
            .setPositiveButton(getString(R.string.common_confirm)) { dialog, which ->
                dismissDialog(dialog, which)
            }
            .show()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
    }

    /**
     * Submits only when no visible, keyed element has an error. Loading is shown here and hidden
     * by didMemeberProfileForm or didReqFailWithError.
     */
    private fun submitEditForm() {
        val valid = this.validateEditForm()
        if (valid) {
            Log.i(this.logTag23, "editSubmit")
            this.loadingLayout?.let { showLoading(it, true) }
            getProfileDataModel().submitForm(formData)
        }
    }

    /**
     * Sends the snapshot built from the last loaded profile plus the removal flag, so edits still
     * unsaved in the form are not included.
     */
    private fun removeCardSubmit() {
        Log.i(this.logTag23, "removeCCardSubmit: $removeCardData ")
        Log.i(this.logTag23, "formData: ${formData.map { it.first }} ")
        this.loadingLayout?.let { showLoading(it, true) }
        getProfileDataModel().submitForm(removeCardData)
    }

    /**
     * Clears the entry preferences and tells the delegate before popping. The isAdded check makes
     * a second back press during removal a no-op.
     */
    private fun exitProfile() {
        if (isAdded){
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            delegate?.didMemberProfile()
            hideKeyboard(this@MemberProfileViewController)
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Sets or clears the element's error. It returns null when no error remains. Otherwise it
     * returns a pair made from a.u() minus one and the element's server key. Only Password and
     * PasswordConfirm have checks here.
     */
    private fun validateFormElement(a: BaseFormElement<*>): Pair<Int, String>? {
        when (a.tag) {
            FormEditTag.Username.ordinal -> {}
            FormEditTag.Password.ordinal -> {
                val element = a as FormCustomTextInputEditTextElement
                if (element.valueAsString.length > 0) {
                    // Requires 6 to 20 characters with at least one digit and one letter. For
                    // example, "abc123" passes and shows the confirmation field, while "abcdef"
                    // fails and hides it. An empty password leaves the error and the visibility as
                    // they were.
                    if (Regex("^(?=.*[0-9])(?=.*[a-zA-Z]).{6,20}\$").matches(element.valueAsString)) {
                        element.error = null
                        (editFormBuilder.get(FormEditTag.PasswordConfirm.ordinal) as FormCustomTextInputEditTextElement).visible = true
                    } else {
                        element.error = getString(R.string.member_form_set_password_invalid)
                        (editFormBuilder.get(FormEditTag.PasswordConfirm.ordinal) as FormCustomTextInputEditTextElement).visible = false
                    }
                }
            }

            // Compares against the password field's value at this moment. Changing the password
            // after confirming does not recheck the confirmation until the next validation.
            FormEditTag.PasswordConfirm.ordinal -> {
                val element = a as FormCustomTextInputEditTextElement
                val password: FormCustomTextInputEditTextElement =
                        editFormBuilder.get(FormEditTag.Password.ordinal) as FormCustomTextInputEditTextElement
                if (password.valueAsString == element.valueAsString) {
                    element.error = null
                } else {
                    element.error = getString(R.string.member_form_set_password_not_match)
                }
            }

            else -> {}
        }
        if (a.formError != null) {
            return Pair(a.u() - 1, getFormKey(a.tag))
        }
        return null
    }

    /**
     * Clears focus so pending input is committed before reading. It validates every candidate
     * element and collects valid, non-empty values into formData. It returns false if any
     * candidate still has an error, and that element's value is left out.
     */
    private fun validateEditForm(): Boolean {
        var result = true
        val fail = mutableListOf<Pair<Int, String>>()
        this.formData.clear()
        this.view?.clearFocus()
        for (b in this.editFormBuilder.getElements()) {
            // An element is a candidate only if it has a tag, is visible, has a non-empty server
            // key and passes b.p(). Hidden fields such as an unshown confirmation or expiry switch
            // are never validated or sent.
            if (b.tag > -1 && b.formVisible && getFormKey(b.tag).length > 0 && b.p()) {
                Log.i(
                        this.logTag23,
                        "tag:" + b.tag + " form_key:" + getFormKey(b.tag)
                )
                validateFormElement(b)?.let {
                    fail.add(it)
                }
                if (b.formError != null) {
                    result = false
                    continue
                }
                val key = getFormKey(b.tag)
                if (key.length > 0 && b.valueAsString.length > 0) {
                    // The password is written to the log as "***". Other values are logged as they
                    // are.
                    val loggedValue = if (b.tag == FormEditTag.Password.ordinal) "***" else b.formValue
                    Log.i(
                            MemeberRegisterFormViewController.TAG,
                            "form_key - $key  value:$loggedValue"
                    )
                    // PasswordConfirm has the key "confirmPassword" but is validated without being
                    // sent. For example, a visible name "Amy" and a newsletter "on" yield
                    // ("name","Amy") and ("newsletter","on").
                    when (b.tag) {
                        FormEditTag.Username.ordinal, FormEditTag.Password.ordinal, FormEditTag.Newsletter.ordinal, FormEditTag.NearExpiredAdEmail.ordinal -> {
                            formData.add(Pair(key, b.valueAsString))
                        }
                        FormEditTag.CommunicationLang.ordinal -> {
                            // Sends the option's id, falling back to "tc" when the selected item
                            // has no id.
                            val b3 = b.formValue as OptionsItem
                            formData.add(Pair(key, b3.id ?: "tc"))
                        }
                        else -> {}
                    }
                }
            }
        }
        return result
    }

    /**
     * The title takes the app name as its argument. Visibility follows isDeleteUserEnabled, and
     * choosing the entry calls onDeleteUserClick.
     */
    private fun configureDeleteUser(elem: PickerFormElement) {
        elem.title = resources.getString(R.string.member_delete_user_msg, resources.getString(R.string.app_name))
        elem.primarySelection = Pair(resources.getString(R.string.member_delete_user), Pair("", ""))
        elem.formVisible = isDeleteUserEnabled()
        elem.valueObservers.add { newValue, _ -> onDeleteUserClick(newValue) }
    }

    /**
     * Does nothing until a profile has loaded, because the delete screen needs the user id and
     * email from memberProfile.
     */
    private fun onDeleteUserClick(s: String?) {
        Log.i(this.logTag23, "DeleteUser")
        val m: MemberProfile = memberProfile ?: return
        val vc = MemberDeleteFormViewController.newInstance(m.userId, m.email)
        vc.delegate = this@MemberProfileViewController
        addFragment(R.id.profile_fragment_container, vc, this@MemberProfileViewController.parentFragmentManager, vc.logTag)
    }

    override fun didSubmitForm(result: Boolean, msg: String?) {
    }

    /**
     * Only the statuses "PASS" and "EMAIL_WAITING_VERIFY" mark the number as checked. Any other
     * status returns early, leaving phoneVerified false from the edit that started the check. The
     * field text is captured at reply time as pendingPhone.
     */
    override fun didPhoneCheck(
        canSendSms: Boolean,
        phone_email_status: String?,
        waiting_for_email_verify: String?,
        msg: String?
    ) {
        if (phone_email_status != "PASS" && phone_email_status != "EMAIL_WAITING_VERIFY") {
            return
        }
        pendingPhone = this.phoneInputLayout?.editText?.text?.toString()
        phoneVerified = true
    }

    /**
     * A failed result changes nothing here. emailVerified was already cleared by the edit that
     * started the check.
     */
    override fun didEmailCheck(result: Boolean, msg: String?) {
        if (result) {
            emailVerified = true
            emailInputLayout?.error = null
        }
    }

    override fun didRequestSmsCode(result: Boolean, msg: String?) {
    }

    override fun didVerifyCodeCheck(result: Boolean, msg: String) {
    }

    override fun didMobileVerifyCodeCheck(result: Boolean, msg: String?) {
    }

    /**
     * Reloads the profile so the verified mark appears, and hides the phone edit row.
     */
    override fun didMobileVerify() {
        getProfileDataModel().requestProfileInfo()
        editPhoneLayout?.visibility = View.GONE
    }

    override fun didForgotPasswordWithCode(email: String, userId: String, emailVerifyCode: String) {
    }

    /**
     * Pops this screen first and then tells the delegate, so the delegate runs after the back
     * navigation has been requested.
     */
    override fun didDeleteMember() {
        if (isAdded) {
            getBackAction().invoke()
            delegate?.didDeleteMember()
        }
    }

    override fun didrequestPrivacyTerms(register: RegisterSettings?) {
    }

    /**
     * Any data change reported by a child screen triggers a fresh profile request.
     */
    override fun didDataUpdate(contactStatus: String) {
        getProfileDataModel().requestProfileInfo()
    }

    /**
     * Handles failures from the profile model. Loading is hidden for every failure. Error code
     * "10005" is shown inline on the matching field. Other codes show a dialog, and only the
     * generic branch also calls showError.
     */
    override fun didReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?
    ) {
        this.loadingLayout?.let { showLoading(it, false) }
        if (isAdded) {
            // 10005 errors are shown inline on the related input field
            if (errorCode == "10005") {
                when (tag) {
                    "verify_code_check" -> {}
                    "emailCheck" -> this.emailInputLayout?.error = errorMsg
                    "phone_check" -> this.phoneInputLayout?.error = errorMsg
                    else -> {}
                }
            } else {
                // "verify_code_check" failures are ignored. Form and email-change failures show a
                // single-button alert and stop there.
                when (tag) {
                    "verify_code_check" -> return
                    "SubmitForm", "request_email_modify" -> {
                        if (isAdded) {
                            showAlertDialog(
                                requireContext(),
                                title = null,
                                message = errorMsg,
                                positiveButton = getString(R.string.common_confirm)
                            )
                        }
                        return
                    }
                    else -> {}
                }
                // The generic branch offers a confirm button, which carries the redirect action
                // only when redirectTo is set. Cancel leaves the screen. showError also receives
                // the message and code.
                if (isAdded) {
                    showAlertDialog(
                        requireContext(),
                        title = null,
                        message = errorMsg,
                        positiveButton = getString(R.string.common_confirm),
                        negativeButton = getString(R.string.common_cancel),
                        yesAction = if (redirectTo != null) createRedirectAction(redirectTo) else null,
                        noAction = getBackAction()
                    )
                    if (isAdded) {
                        showError(errorMsg, errorCode)
                    }
                }
            }
        }
    }

    override fun didMemeberRegisterForm(
            tag: MemeberRegisterFormDataModel.TAG,
            result: Boolean,
            msg: String?
    ) {
    }

    /**
     * Hides loading for every tag, then acts only on the email change and the form submit. The
     * alert shows the server's message in both success paths.
     */
    override fun didMemeberProfileForm(tag: MemberProfileDataModel.TAG, result: Boolean, msg: String?) {
        if (!isAdded) {return}
        loadingLayout?.let { showLoading(it, false) }
        when (tag) {
            // On success the edit row is hidden, the input is cleared and the profile is reloaded
            // before the message is shown. On failure the message becomes the input's error.
            MemberProfileDataModel.TAG.request_email_modify -> {
                if (result) {
                    editEmailLayout?.visibility = View.GONE
                    emailInputLayout?.error = null
                    emailInputLayout?.editText?.setText("")
                    getProfileDataModel().requestProfileInfo()
                    if (isAdded) {
                        showAlertDialog(
                            this.requireContext(),
                            title = null,
                            message = msg,
                            positiveButton = getString(R.string.common_confirm)
                        )
                    }
                } else {
                    emailInputLayout?.error = msg
                }
            }

            MemberProfileDataModel.TAG.SubmitForm -> {
                if (isAdded) {
                    getProfileDataModel().requestProfileInfo()
                    showAlertDialog(
                        this.requireContext(),
                        title = null,
                        message = msg,
                        positiveButton = getString(R.string.common_confirm)
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * Fills the screen from a profile that may be null, in which case every optional check falls
     * to its "not set" or "unverified" branch. The unverified branches attach click handlers and
     * text watchers on each call. It also caches memberProfile and rebuilds removeCardData.
     */
    override fun didGetProfileInfo(memberProfile: MemberProfile?) {
        // Resets the inherited status code, since the load succeeded.
        statusCode = 0
        loadingLayout?.let { showLoading(it, false) }
        if (isAdded) {
            this.memberProfile = memberProfile
            statusText?.text = memberProfile?.statusDesc?.toDisplayText()
            mobilePhoneText?.text = memberProfile?.mobile?.toDisplayText()
            emailText?.text = memberProfile?.email?.toDisplayText()
            idText?.text = memberProfile?.userId?.toDisplayText()
            // Even in HK mode the row shows only when the profile sets showRealNameAuthn. Outside
            // HK mode it is always hidden, whatever the profile says.
            if(isHongKong) {
                realNameRegisLayout?.visibility = if (memberProfile?.showRealNameAuthn == true) View.VISIBLE else View.GONE
                realNameText?.text = memberProfile?.realNameVerifyName?.toDisplayText()
                if(memberProfile?.realNameVerify == true) {
                    realNameVerifyImage?.setImageResource(R.drawable.checkmark)
                    realNameVerifyImage?.setColorFilter(requireContext().getColor(R.color.color_hse28green))
                    realNameVerifyImage?.visibility = View.VISIBLE
                    realNameRegisStatusText?.visibility = View.GONE
                } else {
                    realNameVerifyImage?.setImageResource(R.drawable.exclamation_mark)
                    realNameVerifyImage?.setColorFilter(requireContext().getColor(R.color.color_red))
                    realNameVerifyImage?.visibility = View.VISIBLE
                    realNameRegisStatusText?.let { statusView ->
                        statusView.visibility = View.VISIBLE
                        // An unverified member who has a real name gets the server's status text.
                        // Without a name, the generic registration prompt is shown.
                        statusView.text = if ((memberProfile?.realNameVerifyName?.length ?: 0) > 0) {
                            memberProfile?.realNameStatusDesc
                        } else {
                            statusView.context.getString(R.string.real_name_regis)
                        }
                    }
                }
            } else {
                realNameRegisLayout?.visibility = View.GONE
            }
            // A verified number shows the green check and hides the modify button. The else branch
            // shows a red mark that opens the verify dialog, and a modify button that reveals the
            // phone editor.
            if (memberProfile?.mobileVerify == true) {
                phoneVerifyImage?.setImageResource(R.drawable.checkmark)
                phoneVerifyImage?.setColorFilter(requireContext().getColor(R.color.color_hse28green))
                phoneModifyLayout?.visibility = View.GONE
                phoneVerifyImage?.visibility = View.VISIBLE
            } else {
                phoneVerifyImage?.visibility = View.VISIBLE
                phoneVerifyImage?.setImageResource(R.drawable.exclamation_mark)
                phoneVerifyImage?.setColorFilter(requireContext().getColor(R.color.color_red))
                phoneVerifyImage?.setOnClickListener(object: ThrottledClickListener(){
                    override fun onThrottledClick(v: View) {
                        if (isAdded) {
                            val contactStatus = this@MemberProfileViewController.getString(R.string.member_form_mobile_phone)
                            this@MemberProfileViewController.getVerifyDialogAction(contactStatus).invoke()
                        }
                    }
                })

                phoneModifyLayout?.visibility = View.VISIBLE
                // Asks for a new captcha only when it is not already ready, then reveals the phone
                // edit row.
                phoneModifyLayout?.setOnClickListener(object: ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        Log.i(this@MemberProfileViewController.logTag23, "rl_phone_verify")
                        if (!turnstileReady) {
                            this@MemberProfileViewController.getRegisterFormModel().refreshCaptcha()
                        }
                        editPhoneLayout?.visibility = View.VISIBLE
                    }
                })

                phoneInputLayout?.editText?.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                        ) {
                        }

                        override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                        ) {
                            // Any edit clears the earlier pass, so the submit button needs a
                            // fresh check. Below 8 characters no check runs.
                            phoneVerified = false
                            if ((s?.length ?: 0) >= 8) {
                                // Text without "+" is given a "+852" prefix before parsing with
                                // region "HK". For example, "91234567" becomes "+85291234567",
                                // while "+8613800000000" is parsed as typed.
                                val tel: CharSequence? = if (s.toString().contains("+")) s else "+852$s"

                                val e: Phonenumber.PhoneNumber? =
                                        try {
                                            // A parse failure is logged under the register form's
                                            // TAG and shown as an invalid-phone error, and no
                                            // check request is made.
                                            getPhoneNumberUtil().parse(tel, "HK")
                                        } catch (e: NumberParseException) {
                                            Log.e(
                                                    MemeberRegisterFormViewController.TAG,
                                                    "error during parsing a number"
                                            )
                                            phoneInputLayout?.error = getString(R.string.form_invalid_phone)
                                            null
                                        }

                                if (e != null) {
                                    // Only numbers that libphonenumber classifies as MOBILE are
                                    // checked with the server. Fixed-line and other types get the
                                    // valid-phone error instead.
                                    if (getPhoneNumberUtil().getNumberType(e) == PhoneNumberUtil.PhoneNumberType.MOBILE) {
                                        phoneInputLayout?.error = null
                                        // The server receives the raw field text without the added
                                        // prefix. Its reply arrives in didPhoneCheck or
                                        // didFailWithError under "phone_check".
                                        getRegisterFormModel().checkPhone(s.toString())
                                    } else {
                                        phoneInputLayout?.error = getString(R.string.member_form_valid_phone)
                                    }
                                }
                            } else {
                                phoneVerified = false
                                phoneInputLayout?.error = null
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    })
            }

            // Mirrors the phone branch. A verified address hides the modify button, while an
            // unverified one gets a dialog icon, a modify button and an email text watcher.
            if (memberProfile?.emailVerify == true) {
                emailVerifyImage?.setImageResource(R.drawable.checkmark)
                emailVerifyImage?.setColorFilter(requireContext().getColor(R.color.color_hse28green))
                emailModifyLayout?.visibility = View.GONE
                emailVerifyImage?.visibility = View.VISIBLE
            } else {
                emailVerifyImage?.setImageResource(R.drawable.exclamation_mark)
                emailVerifyImage?.setColorFilter(requireContext().getColor(R.color.color_red))
                emailVerifyImage?.visibility = View.VISIBLE
                emailVerifyImage?.setOnClickListener(object: ThrottledClickListener(){
                    override fun onThrottledClick(v: View) {
                        if (isAdded) {
                            val contactStatus = this@MemberProfileViewController.getString(R.string.member_form_email)
                            this@MemberProfileViewController.getVerifyDialogAction(contactStatus).invoke()
                        }
                    }
                })

                emailModifyLayout?.visibility = View.VISIBLE
                emailModifyLayout?.setOnClickListener(
                object: ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        Log.i(this@MemberProfileViewController.logTag23, "rl_email_modify")
                        // Asks for a new captcha only when it is not already ready, then reveals
                        // the email edit row.
                        if (!turnstileReady) {
                            this@MemberProfileViewController.getRegisterFormModel().refreshCaptcha()
                        }
                        editEmailLayout?.visibility = View.VISIBLE
                    }
                })
                emailInputLayout?.editText?.addTextChangedListener(object: TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    // Every change first clears emailVerified. A syntactically valid address is
                    // then sent to checkEmail, and the reply sets the flag again in didEmailCheck.
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        val s = p0
                        emailVerified = false
                        if (s != null) {
                            if (isValidEmail(s.toString())) {
                                emailInputLayout?.error = null
                                getRegisterFormModel().checkEmail(s.toString())
                            } else {
                                emailInputLayout?.error = getString(R.string.form_invalid_email)
                            }
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })
            }
            // A non-empty name fills the field and marks it as set. An empty name puts the "not
            // set" text into the field itself.
            val usernameField: FormCustomTextInputEditTextElement = editFormBuilder.get(FormEditTag.Username.ordinal) as FormCustomTextInputEditTextElement
            if ((memberProfile?.name?.length ?: 0) > 0) {
                usernameField.text = memberProfile?.name
                usernameField.helperText = getString(R.string.member_form_profile_set)
            } else {
                usernameField.text = getString(R.string.member_form_profile_not_set)
            }
            // Profiles that cannot change their password get a disabled field with the "off" hint.
            // The helper text below reports separately whether a password exists.
            val passwordField: FormCustomTextInputEditTextElement = editFormBuilder.get(FormEditTag.Password.ordinal) as FormCustomTextInputEditTextElement
            if (memberProfile?.isPasswordEditable == true) {
                passwordField.enabled = true
                passwordField.hint = getString(R.string.member_form_set_password)
            } else {
                passwordField.enabled = false
                passwordField.hint = getString(R.string.member_profile_password_off)
            }
            val pswField: FormCustomTextInputEditTextElement =
                    editFormBuilder.get(FormEditTag.Password.ordinal) as FormCustomTextInputEditTextElement
            if (memberProfile?.isPasswordSet == true) {
                pswField.helperText = getString(R.string.member_form_profile_set)
            } else {
                pswField.helperText = getString(R.string.member_form_profile_not_set)
            }
            // Sets both formValue, which is what validateEditForm reads, and the bound
            // SwitchCompat if its view exists, so the screen and the submitted value agree.
            val newsletterSwitch: TextFormElement2 = editFormBuilder.get(FormEditTag.Newsletter.ordinal) as TextFormElement2

            if (memberProfile?.isReceiveMembershipNewsLetter == true) {
                newsletterSwitch.formValue = "on"
                (newsletterSwitch.editView as? SwitchCompat)?.isChecked = true
            } else {
                newsletterSwitch.formValue = "off"
                (newsletterSwitch.editView as? SwitchCompat)?.isChecked = false
            }
            // The switch is made visible only when isShowNearExpiredAdEmail is true. Otherwise it
            // keeps the hidden state from configureNearExpiredSwitch.
            if (memberProfile?.isShowNearExpiredAdEmail == true) {
                val expiredAdEmailSwitch: TextFormElement2 = editFormBuilder.get(FormEditTag.NearExpiredAdEmail.ordinal) as TextFormElement2
                if (memberProfile.isSendNearExpiredAdEmail) {
                    expiredAdEmailSwitch.formValue = "on"
                    (expiredAdEmailSwitch.editView as? SwitchCompat)?.isChecked = true
                } else {
                    expiredAdEmailSwitch.formValue = "off"
                    (expiredAdEmailSwitch.editView as? SwitchCompat)?.isChecked = false
                }
                expiredAdEmailSwitch.formVisible = true
            }

            // If userLang matches none of "tc", "cn" and "en", the value becomes null and the
            // shown text is cleared.
            @Suppress("UNCHECKED_CAST")
            val commEd = editFormBuilder.get(FormEditTag.CommunicationLang.ordinal) as FormPickerDropDownElement<OptionsItem>
            commEd.formValue = getCommLangOptions()
                    .find { it.id == memberProfile?.userLang }

            (commEd.editView as? TextView)?.let { langView ->
                langView.text = getCommLangOptions()
                        .find { it.id == memberProfile?.userLang }?.name
            }
            (editFormBuilder.get(FormEditTag.RemoveCreditCardtoPaypal.ordinal) as FormButtonElement).formVisible =
                    memberProfile?.isSavingCreditCardtoPaypal == true
            // The name falls back to "" so the snapshot always has all five keys.
            val name = memberProfile?.name ?: ""
            // Rebuilt on each load. For example, a profile with name "Amy", userLang "en", the
            // newsletter on and expiry email off gives name=Amy, userLang=en, newsletter=on,
            // send_expire_ad_email=off and member_save_mycreditcard_remove=on.
            removeCardData = listOf(
                    Pair("name", name),
                    Pair("userLang", memberProfile?.userLang ?: ""),
                    Pair("newsletter", if (memberProfile?.isReceiveMembershipNewsLetter == true) "on" else "off"),
                    Pair("send_expire_ad_email", if (memberProfile?.isSendNearExpiredAdEmail == true) "on" else "off"),
                    Pair("member_save_mycreditcard_remove", "on")
                )
        }
    }

    /**
     * Every message from the web view page overwrites all three captcha fields. A ready message
     * greens both submit buttons. Any other message turns the web view title red.
     */
    override fun didFromJsAndroid(data: JSONObject) {
        this.turnstileReady = data.optString("functionName") == "turnstile_ready"
        // optString yields "" when the message has no token, and submitEmailChange treats that as
        // missing.
        this.token = data.optString("token")
        this.turnstileLoaded = true
        if (isAdded) {
            if (turnstileReady) {
                phoneSubmitLayout?.background = requireContext().gradiantColorBackgroundString3(
                    R.color.color_Lighthse28green,
                    R.color.color_hse28green,
                    null,
                    1
                )
                emailSubmitLayout?.background = requireContext().gradiantColorBackgroundString3(
                    R.color.color_Lighthse28green,
                    R.color.color_hse28green,
                    null,
                    1
                )
            } else {
                this.webViewTitle?.setTextColor(requireContext().getColor(R.color.color_red))
            }
        }
    }

    /**
     * Null or empty HTML leaves the container hidden. Otherwise it is shown and the HTML is loaded
     * into the pooled web view.
     */
    override fun didCloudflareTurnstile(html: String?) {
        if (html != null && html.length > 0) {
            this.webViewContainer?.visibility = View.VISIBLE
            this.webView?.let {
                loadHtml(it, html)
            }
        }
    }

    /**
     * Handles failures from the register-form model, which carries the phone and email checks and
     * the captcha refresh. Unlike didReqFailWithError it does not touch the loading overlay and
     * shows no dialog.
     */
    override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?,
            tag: String?,
    ) {
        if (isAdded) {
            // 10005 errors are shown inline on the related input field
            if (errorCode == "10005") {
                when (tag) {
                    "verify_code_check" -> {
                    }

                    "phone_check" -> {
                        this.phoneVerified = false
                        val inputtext = this.phoneInputLayout?.editText?.text?.toString() ?: ""
                        // Typing the number already on the profile clears the flag without an
                        // error message.
                        if (this.memberProfile?.mobile != inputtext) {
                            this.phoneInputLayout?.error = errorMsg
                        }
                    }

                    "emailCheck" -> {
                        val inputtext = this.emailInputLayout?.editText?.text?.toString() ?: ""
                        // Typing the email already on the profile counts as checked even though
                        // the server call failed. Any other address gets the server message as its
                        // error.
                        if (this.memberProfile?.email == inputtext) {
                            this.emailVerified = true
                        } else {
                            this.emailVerified = false
                            this.emailInputLayout?.error = errorMsg
                        }
                    }

                    else -> {
                    }
                }
            } else {
                // Check failures with other codes get the same field handling and return before
                // showError. Only tags outside these cases reach the generic error display.
                when (tag) {
                    "verify_code_check" -> return

                    "phone_check" -> {
                        this.phoneVerified = false
                        val inputtext = this.phoneInputLayout?.editText?.text?.toString() ?: ""
                        if (this.memberProfile?.mobile != inputtext) {
                            this.phoneInputLayout?.error = errorMsg
                        }
                        return
                    }

                    "emailCheck" -> {
                        val inputtext = this.emailInputLayout?.editText?.text?.toString() ?: ""
                        if (this.memberProfile?.email == inputtext) {
                            this.emailVerified = true
                        } else {
                            this.emailVerified = false
                            this.emailInputLayout?.error = errorMsg
                        }
                        return
                    }

                    else -> {
                    }
                }
                // Shows the inherited error view for failures that no field can display.
                if (isAdded) {
                    showError(errorMsg, errorCode)
                }
            }
        }
    }

    companion object
}
