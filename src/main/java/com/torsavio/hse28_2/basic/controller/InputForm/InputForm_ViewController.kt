/*
 * Shows one contact form in a RecyclerView for leaving a message, an enquiry or a complaint about
 * an ad, protected by a Cloudflare Turnstile widget, and sends the collected fields through
 * InputForm_DataModel. onViewCreated sets up the toolbar, the room type and person options and the
 * contact buttons. It then reads the remembered contact details on the IO dispatcher and, back on
 * the main thread, builds the form and asks the member model for a verification widget. The
 * widget's HTML arrives through didCloudflareTurnstile, and its JavaScript answer arrives through
 * didFromJsAndroid, which stores the token and enables submission once the widget reports ready.
 * Either submit control runs validateAndCollectForm, which rebuilds submitPairs, and a confirm
 * dialog then hands those pairs and the token to submitForm, whose success callback saves the
 * contact details for the next form. formBuilder is lateinit, so every callback that reads it
 * depends on the form having been built first.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

import app.swipe.ActionRunner
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormWebElement
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.WebViewPoolDelegate
import com.torsavio.hse28_2.basic.model.cusButton
import com.torsavio.hse28_2.basic.model.cusMultiPickerDropDown
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.cusWebView
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.dateRangePicker
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.furniture.Model.FurnitureBundle
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModel
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import com.torsavio.hse28_2.serviceapartment.Model.SyroLio
import com.torsavio.hse28_2.serviceaptment.model.syrolio.RoomTypeItem
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.email
import com.thejuki.kformmaster.helper.form
import com.thejuki.kformmaster.helper.header
import com.thejuki.kformmaster.helper.phone
import com.thejuki.kformmaster.helper.switch
import com.thejuki.kformmaster.helper.text
import com.thejuki.kformmaster.helper.textArea
import com.thejuki.kformmaster.helper.textView
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormEmailEditTextElement
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import com.thejuki.kformmaster.model.FormPhoneEditTextElement
import com.thejuki.kformmaster.model.FormSingleLineEditTextElement
import com.thejuki.kformmaster.model.FormSwitchElement
import com.thejuki.kformmaster.model.FormTextViewElement
import hk.com.squarefoot.app.R
import insets.EdgeInsets
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import prefs.AppPreferences
import registration.RegisterSettings
import app.form2.BasicFormSection
import app.form2.DialogPickerElement
import app.form2.CustomViewBinder
import app.form2.EmailFormSection
import app.form2.FilterPickerElement
import app.form2.FormLabelBinder
import app.form2.FormMaterialDatePickerViewBinder
import app.form2.WebViewFormElementRenderer

/**
 * Acts as the delegate of InputForm_DataModel for submission results, of
 * MemeberRegisterFormDataModel, which this class uses only through refreshCaptcha, and of
 * WebViewPool. Callers set action, application, adId and the other public vars before the fragment
 * is shown, because onViewCreated and the form build read them only once.
 */
class InputForm_ViewController : Fragment(), InputForm_DataModelDelegate, WebViewPoolDelegate,
    MemeberRegisterFormDataModelDelegate {

    /**
     * Each form element is registered under the ordinal of one of these constants, and
     * validateField turns a constant's name into its submit key by lowercasing it. Reordering the
     * constants therefore changes every element id, and renaming one changes the key that is sent.
     * Example: Phone has ordinal 3 and is submitted as phone.
     */
    enum class Tag {
        Contact, Message, Name, Phone, whatsapp, Email, wechat, Captcha_phrase,
        cloudflareVerify, Counter, SegmentedElement,
        room_type_ids, checkin_start_date, checkin_end_date, daterangepicker, num_of_persons, apartment_id,
        submit, reset
    }

    val logTag = "InputFormVC"

    /**
     * Passed to both message text areas and shown as the denominator of the counter row, so 12
     * typed characters show as 12/2000.
     */
    private val maxMessageLength = 2000

    /**
     * Name length bounds used by validateField and validateEnquiryField. Both bounds are tested on
     * the untrimmed text, so " a" passes with a length of 2.
     */
    private val maxNameLength = 30

    private val minNameLength = 2

    private var backIcon: RelativeLayout? = null
    private var titleLabel: TextView? = null
    private var subtitleLabel: TextView? = null

    private var confirmBtn: TextView? = null
    private var cancelBtn: TextView? = null
    /**
     * Back stack size recorded in onViewCreated; onBackStackChanged compares the current size
     * against it.
     */
    private var backStackCount = 0
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }
    /**
     * Lends the WebView for the verification element. onDestroy hands that WebView back and then
     * clears this field.
     */
    private var helper: WebViewPool? = null

    /**
     * Written only by didFromJsAndroid. turnstileReady gates the last step of
     * validateAndCollectForm and the look of both submit controls, and cloudflareToken is the
     * token that makeSubmitConfirmAction passes to submitForm.
     */
    private var turnstileReady = false
    private var hasTokenFromJs = false
    private var cloudflareToken: String? = null

    private lateinit var recyclerView: RecyclerView
    private var memeberModel: MemeberRegisterFormDataModel? = null

    /**
     * Lazy keeps its first result. The model is created from the context on first access, which
     * happens in onViewCreated. If that first access finds no context, the value stays null for
     * the life of the fragment.
     */
    private val dataModelLazy: Lazy<InputForm_DataModel?> = lazy { getDelegateDataModel() }
    private val dataModel: InputForm_DataModel? by dataModelLazy

    private var turnstileHtml: String? = null

    /**
     * Read only by the EnquiryServiceApartme setup in onViewCreated to build the call and whatsapp
     * buttons; cleared in onDestroy.
     */
    var contactList: List<ContactFormData>? = null
    /**
     * Text of the label row above the action buttons; null shows an empty label.
     */
    var customLabelText: String? = null
    var action: InputForm_DataModel.ACTION? = null
    var application: InputForm_DataModel.APPLICATION? = null
    private var loadingDialog: android.app.Dialog? = null

    // Contact details remembered from the last submitted form
    private var savedName: String? = null
    private var savedPhone: String? = null
    private var savedWechat: String? = null
    private var savedEmail: String? = null
    private var savedWhatsapp: String? = null

    /**
     * Matches only a whole string of one or more digits: "12345678" matches, while "+852 1234" and
     * "1234-5678" do not.
     */
    private val digitRegex = "\\d+".toRegex()

    /**
     * Assigned in createDataModelAndForm. isFormBuilderInitialized guards the callbacks that can
     * run before that assignment.
     */
    private lateinit var formBuilder: FormBuildHelper
    /**
     * onViewCreated only checks whether furniture, syroLio and detailRender are all null.
     */
    var furniture: FurnitureBundle? = null
    var syroLio: SyroLio? = null
    var detailRender: DetailRender? = null

    /**
     * Shown in the toolbar subtitle and passed to submitForm.
     */
    var adId: String = ""
    var complaintTitle: String? = null
    var message: String? = null

    // The callers' other names for the ad id, the form's title, its starting message and its tag
    var adid: String
        get() = adId
        set(value) { adId = value }
    var title: String?
        get() = complaintTitle
        set(value) { complaintTitle = value }
    var formTitle: String?
        get() = complaintTitle
        set(value) { complaintTitle = value }
    var defaultMessage: String?
        get() = message
        set(value) { message = value }
    fun fragmentTag(): String = logTag

    /**
     * Substring matched against the room type titles; only the first matching item starts
     * selected. A null value is compared as "", which every title contains, so the first item is
     * selected.
     */
    var preselectedValue: String? = null

    var roomTypeChoices: MutableList<IdNamePair> = ArrayList()
    /**
     * Options of the room type picker. They are filled in onViewCreated before the form is built
     * and handed to the picker in createDataModelAndForm.
     */
    private val roomTypeItems: MutableList<CategoryItem> = ArrayList()
    private var choices: MutableList<IdNamePair> = ArrayList()
    /**
     * Options 1 to 8 of the person count picker, filled in onViewCreated.
     */
    private val personItems: MutableList<CategoryItem> = ArrayList()

    var syroLioRoomTypes: List<RoomTypeItem>? = null
    var filterKey: String? = null

    private val createdAt: Date = Date()

    /**
     * Read once from the CNorHKmode preference, which defaults to HK. CN mode requires a phone,
     * email or wechat value and passes isCnMode to the wechat row's G0. Any other value requires a
     * phone or email and passes the negation to the switch row's G0.
     */
    private val isCnMode: Boolean by lazy { AppPreferences.getString("CNorHKmode", "HK") == "CN" }

    /**
     * Rebuilt from empty by each validateAndCollectForm call, then sent and cleared by
     * makeSubmitConfirmAction.
     */
    private var submitPairs: MutableList<Pair<String, String>> = ArrayList()
    /**
     * Stays true until the widget sends any message through didFromJsAndroid. While it is true,
     * the 30 second check can offer a retry and getRetryAction returns an action.
     */
    private var canRetryVerify = true
    /**
     * Maps a label to its tap action and four resource ids: three colours, then a drawable.
     * LinkedHashMap keeps insertion order for the button row, and a repeated label replaces the
     * earlier entry. Only the EnquiryServiceApartme setup fills it, and the map being non-empty
     * decides whether the button row is built.
     */
    private val actionButtons: MutableMap<String, Pair<() -> Unit, List<Int>>> = LinkedHashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_input_form_view_controller, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press behaves like the toolbar back action
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Registered with this fragment as lifecycle owner, so back presses reach it only
                // while the fragment is at least started, and it is removed when the fragment is
                // destroyed.
                override fun handleOnBackPressed() {
                    getBackAction().invoke()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        contactList = null
        memeberModel = null

        if (helper != null) {
            // Hands the verification WebView back to the pool. If formBuilder was never assigned,
            // reading it throws, and the catch lets the teardown continue.
            try {
                val turnstileElement = formBuilder.getFormElement(Tag.cloudflareVerify.ordinal) as FormWebElement
                if (turnstileElement.webView != null && turnstileElement.webViewContainer != null) {
                    helper?.releaseWebView(turnstileElement.webViewContainer as ViewGroup, turnstileElement.webView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            helper = null
        }

        // Runs after the contact data, member model and WebView have been released.
        AppUtils.removeFragmentById(this, id)
    }

    private fun isFormBuilderInitialized(): Boolean = ::formBuilder.isInitialized

    // FormLoadCoroutine's names: show the form's rows again, and the verify retry while one is due
    fun refreshForm() { if (isFormBuilderInitialized()) formBuilder.refresh() }
    fun getRetryAction(): (() -> Unit)? = if (canRetryVerify) getRetryVerifyAction() else null

    /**
     * Called on every back stack change. Only when the size is back to the value recorded in
     * onViewCreated, as after a page pushed above this form is popped, is the swipe back action
     * registered again. The isAdded check comes first because parentFragmentManager throws once
     * the fragment is detached.
     */
    private fun onBackStackChanged() {
        if (isAdded && parentFragmentManager.backStackEntryCount == backStackCount) {
            ActionRunner().setFullSwipeListener(getBackAction())
        }
    }

    /**
     * type is a string resource id that selects the action; any other id does nothing. The call
     * tap opens the dialer.
     */
    fun makeContactAction(type: Int, contactListItem: ContactFormData): () -> Unit = {
        val context = if (isAdded) requireContext() else null
        if (context != null) {
            // Call and whatsapp are the only handled ids. A detached fragment has no context, so
            // the tap does nothing.
            if (type != R.string.contactInfo_action_call) {
                if (type == R.string.contactInfo_action_whatsapp) {
                    // A contact with a null value does nothing here.
                    contactListItem.value?.let { AppUtils.openWhatsApp(context, it) }
                }
            } else {
                // ACTION_DIAL only opens the dialer with the parsed value, so no call permission
                // is needed.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(contactListItem.value))
                requireContext().startActivity(intent)
            }
        }
    }

    /**
     * Builds the action for the dialog shown after a failed submission. member_profile and
     * member_login each open a WebViewFragment inside input_form_fragment_container, tagged
     * HtmlVC, on the given manager. Any other value, including null, only logs.
     */
    private fun makeRedirectAction(redirectTo: String?, fragmentManager: FragmentManager): () -> Unit = {
        when (redirectTo) {
            "member_profile" -> {
                val controller = WebViewFragment.create(vrLink = "https://m.property-portal.example/accounts", title = "")
                AppUtils.showFragment(R.id.input_form_fragment_container, controller, fragmentManager, "HtmlVC")
            }
            "member_login" -> {
                val controller = WebViewFragment.create(vrLink = "https://m.property-portal.example/login", title = "")
                AppUtils.showFragment(R.id.input_form_fragment_container, controller, fragmentManager, "HtmlVC")
            }
            else -> {
                Log.i(logTag, "redirect to")
            }
        }
    }

    /**
     * Runs when the submit confirm dialog is accepted. It shows the loading indicator, then sends
     * the pairs from the last validateAndCollectForm together with the token, or an empty string
     * if no token has arrived. Afterwards it clears the list. The outcome arrives through
     * didSubmitInputForm or didFailSubmitWithError.
     */
    private fun makeSubmitConfirmAction(): () -> Unit = {
        AppUtils.showLoading(this)
        dataModel?.submitForm(action, adId, application, submitPairs, cloudflareToken ?: "")
        submitPairs.clear()
    }

    /**
     * Used by the system back press, the swipe listener, the cancel button and the discard dialog.
     * The isAdded check is needed because parentFragmentManager throws once the fragment is
     * detached.
     */
    private fun getBackAction(): () -> Unit = {
        if (isAdded) {
            hideKeyboard()
            parentFragmentManager.popBackStack()
        }
    }

    // Requests a new verification widget and checks after 30 seconds whether it was solved
    private fun getRetryVerifyAction(): () -> Unit = {
        if (isAdded) {
            // Every call posts its own check, so two calls within 30 seconds lead to two checks.
            // Once canRetryVerify becomes false, all pending checks do nothing.
            Handler(Looper.getMainLooper()).postDelayed({ checkVerifyTimeout() }, 30000L)
            hideKeyboard()
            // The request goes through the member model, whose delegate is this fragment since
            // onViewCreated.
            memeberModel?.refreshCaptcha("")
        }
    }

    /**
     * Runs 30 seconds after a widget request. If no message has come from the widget by then and
     * the form still exists, it offers a retry whose positive action requests a new widget and
     * schedules another check. It also calls G0(true) on the verification element, as the
     * not-ready path of didFromJsAndroid does.
     */
    private fun checkVerifyTimeout() {
        if (canRetryVerify && isAdded && isFormBuilderInitialized()) {
            AppUtils.showConfirmDialog(
                this,
                requireContext(),
                message = resources.getString(R.string.member_form_verif_fail),
                positiveText = resources.getString(R.string.error_retry),
                negativeText = resources.getString(R.string.common_cancel),
                positiveAction = getRetryVerifyAction()
            )
            (formBuilder.getFormElement(Tag.cloudflareVerify.ordinal) as FormWebElement).G0(true)
        }
    }

    /**
     * Builds the whole form into input_form_recyclerView from the current action, application,
     * isCnMode, actionButtons and saved contact details, so all of these must be set before it
     * runs. Without a view it builds nothing. The rows come in this order: widget, complaint
     * section, action buttons, contact header, name, email, phone, switch, wechat, check-in
     * section, spacer, submit, reset and a closing header.
     */
    @SuppressLint("SimpleDateFormat")
    private fun createDataModelAndForm() {
        view?.let { view ->
            recyclerView = view.findViewById(R.id.input_form_recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(view.context)
            // A recreated view first hands the old form's WebView back.
            if (::formBuilder.isInitialized) {
                helper?.discardWebView((formBuilder.getFormElement(Tag.cloudflareVerify.ordinal) as FormWebElement).webView)
            }
            // The form-wide value listener is empty; each element reacts through the callbacks it
            // adds below.
            formBuilder = form(recyclerView, object : OnFormElementValueChangedListener {
                override fun onValueChanged(formElement: BaseFormElement<*>) {
                }
            }, true) {
                // Gets its WebView from the pool that onViewCreated set before this build runs.
                // G0(false) is applied here, and checkVerifyTimeout and the not-ready path of
                // didFromJsAndroid later call G0(true) on this element.
                cusWebView(Tag.cloudflareVerify.ordinal) {
                    webTitle = getString(R.string.common_cloudflare_turnstile)
                    webView = helper?.obtainWebView()
                    G0(false)
                    autoLoad = true
                }

                // Header and message for complaint forms
                val currentApplication = application
                // Complaint section, built for any non-null application other than SyroLio. With a
                // null application, neither this section nor the check-in section is built, so no
                // Message or Counter element exists.
                if (currentApplication != null && currentApplication != InputForm_DataModel.APPLICATION.SyroLio) {
                    header {
                        z0(complaintTitle ?: getString(R.string.common_complaint))
                        B0(if (context != null) ContextCompat.getColor(requireContext(), R.color.color_HeaderGary) else Color.LTGRAY)
                        Y(if (context != null) ContextCompat.getColor(requireContext(), R.color.color_HeaderBg) else Color.GRAY)
                        A0(Color.BLUE)
                        v0(EdgeInsets(16, 10, 16, 16))
                    }

                    textArea(Tag.Message.ordinal) {
                        f0(false)
                        n0(getString(R.string.inputForm_content))
                        i0(Gravity.START)
                        e0(false)
                        x0(10)
                        w0(maxMessageLength)
                        E0(message ?: "")
                        y0(true)
                        j0(true)
                        // In the Message action, G0 gets false when the caller supplied a message.
                        // That action's branch of validateAndCollectForm sends the message
                        // property, not this field's text.
                        G0(action != InputForm_DataModel.ACTION.Message || message.isNullOrEmpty())
                        q0(6)
                        s0(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                        // Each edit runs the message check and writes the new length into the
                        // counter row, so 45 characters show as 45/2000.
                        T().add { k, v ->
                            v.a0((k?.length ?: 0) > 0)
                            validateField(v)
                            (this@form.getFormElement(Tag.Counter.ordinal) as FormTextViewElement).E0((k?.length ?: 0).toString() + "/" + maxMessageLength)
                        }
                    }

                    // Message counter
                    textView(Tag.Counter.ordinal) {
                        i0(Gravity.END or Gravity.CENTER_VERTICAL)
                        e0(true)
                        B0(Color.GRAY)
                        E0((message ?: "").length.toString() + "/" + maxMessageLength)
                        j0(false)
                        y0(false)
                        // Gets the same G0 argument as the text area above whenever the caller's
                        // message is empty.
                        G0(action != InputForm_DataModel.ACTION.Message)
                        v0(EdgeInsets(0, 5, 16, 0))
                        // Strips the /2000 suffix and parses the rest, so "45/2000" gives 45.
                        T().add { k, _ ->
                            if (k != null) {
                                k.replace("/" + maxMessageLength, "").toInt()
                            }
                        }
                    }
                }

                // Built only when onViewCreated filled actionButtons. That always happens before
                // this build, because the build waits for the preference read at the end of
                // onViewCreated.
                if (actionButtons.isNotEmpty()) {
                    customLabel {
                        z0(customLabelText ?: "")
                        labelMaxLines = 1
                        labelTextSize = 16f
                        B0(resources.getColor(R.color.color_black, null))
                        e0(false)
                    }

                    cusButton(Tag.Contact.ordinal) {
                        buttons = actionButtons
                        // Index 0 is the first label in insertion order.
                        selectedIndex = 0
                        e0(false)
                        G0(true)
                    }

                    requiredHeader {
                        isDivider = true
                        showAsterisk = false
                    }
                }

                // Header for Contact Info
                requiredHeader {
                    z0(getString(R.string.contactInfo))
                    e0(false)
                    // In the Message action this header and the name row get G0(false), while the
                    // email, phone, switch and wechat rows keep their own settings.
                    G0(action != InputForm_DataModel.ACTION.Message)
                    B0(context?.let { ContextCompat.getColor(it, R.color.color_HeaderGary) } ?: Color.LTGRAY)
                    Y(if (context != null) ContextCompat.getColor(requireContext(), R.color.color_HeaderBg) else Color.GRAY)
                    showAsterisk = true
                }

                // Name field
                text(Tag.Name.ordinal) {
                    i0(Gravity.START)
                    f0(false)
                    e0(false)
                    Z(false)
                    G0(action != InputForm_DataModel.ACTION.Message)
                    n0(getString(R.string.contactInfo_name))
                    y0(true)
                    // Prefilled from FormName, which didSubmitInputForm saves after a successful
                    // submission and resetForm clears.
                    E0(savedName ?: "")
                    // Each edit reruns the name rules of validateField.
                    T().add { k, v ->
                        v.a0((k?.length ?: 0) > 0)
                        validateField(v)
                    }
                }

                // Email field
                email(Tag.Email.ordinal) {
                    i0(Gravity.START)
                    e0(true)
                    f0(false)
                    // The placeholder of the format string is filled with an empty string, leaving
                    // only the label text.
                    n0(String.format(getString(R.string.contactInfo_action_email), ""))
                    E0(savedEmail ?: "")
                    x0(1)
                    w0(100)
                    F0(Color.BLACK)
                    l0(ResourcesCompat.getColor(resources, R.color.colorFormMasterElementErrorTitle, null))
                    j0(true)
                    y0(true)
                    a0(false)
                    T().add { k, v ->
                        v.a0((k?.length ?: 0) > 0)
                    }
                }

                // Phone field
                phone(Tag.Phone.ordinal) {
                    i0(Gravity.START)
                    f0(false)
                    Z(false)
                    n0(getString(R.string.contactInfo_phone))
                    // Prefilled from FormPhone. TYPE_CLASS_PHONE opens the phone keypad, but
                    // validateField accepts digits only.
                    E0(savedPhone ?: "")
                    y0(true)
                    s0(InputType.TYPE_CLASS_PHONE)
                    T().add { k, v ->
                        v.a0((k?.length ?: 0) > 0)
                    }
                }

                // WhatsApp switch (visible only for non-CN)
                switch<String>(Tag.whatsapp.ordinal) {
                    z0(String.format(getString(R.string.contactInfo_action_whatsapp), ""))
                    // These make the switch value the string 1 or 0, which is sent as whatsapp. An
                    // unset preference starts the switch at 0.
                    onValue = "1"
                    offValue = "0"
                    G0(!isCnMode)
                    e0(true)
                    j0(true)
                    E0(savedWhatsapp ?: "0")
                }

                // WeChat field (visible only for CN)
                text(Tag.wechat.ordinal) {
                    i0(Gravity.START)
                    f0(false)
                    e0(true)
                    Z(false)
                    // The switch and this row get opposite G0 arguments from isCnMode.
                    G0(isCnMode)
                    w0(20)
                    E0(savedWechat ?: "")
                    n0(getString(R.string.contactInfo_action_wechat_id))
                    T().add { k, v ->
                        v.a0((k?.length ?: 0) > 0)
                    }
                }

                // Check-in section, built only for the SyroLio application. Its rows carry the
                // tags that validateAndCollectForm turns into the daterangepicker pair,
                // room_type_ids and num_of_persons.
                if (currentApplication != null && currentApplication == InputForm_DataModel.APPLICATION.SyroLio) {
                    requiredHeader {
                        z0(getString(R.string.syroLio_enquiryForm_checkin_info))
                        B0(context?.let { ContextCompat.getColor(it, R.color.color_HeaderGary) } ?: Color.LTGRAY)
                        Y(if (context != null) ContextCompat.getColor(requireContext(), R.color.color_HeaderBg) else Color.GRAY)
                        showAsterisk = false
                    }

                    // At submit time its value is split on commas into checkin_start_date and
                    // checkin_end_date.
                    dateRangePicker(Tag.daterangepicker.ordinal) {
                        dialogTitle = resources.getString(R.string.syroLio_enquiryForm_checkin_date)
                        startHint = resources.getString(R.string.syroLio_enquiryForm_checkin_date_start)
                        endHint = resources.getString(R.string.syroLio_enquiryForm_checkin_date_end)
                        e0(false)
                        T().add { newValue, _ ->
                            Log.i(logTag, "dateRangePicker:$newValue")
                        }
                    }

                    // room selection
                    cusMultiPickerDropDown(Tag.room_type_ids.ordinal) {
                        z0(getString(R.string.syroLio_enquiryForm_room_type))
                        // Options come from the room type items built in onViewCreated, with
                        // preselectedValue already applied.
                        options = roomTypeItems
                        e0(false)
                        T().add { newValue, _ ->
                            Log.i(logTag, "leaseAdditionalLeasedItems: $newValue")
                        }
                    }

                    cusPickerDropDown(Tag.num_of_persons.ordinal) {
                        z0(getString(R.string.syroLio_enquiryForm_no_of_person))
                        G0(true)
                        e0(false)
                        options = personItems
                        T().add { newValue, _ ->
                            Log.i(logTag, "num_of_persons : $newValue")
                        }
                    }

                    header {
                        B0(if (context != null) ContextCompat.getColor(requireContext(), R.color.color_HeaderGary) else Color.LTGRAY)
                        Y(if (context != null) ContextCompat.getColor(requireContext(), R.color.color_HeaderBg) else Color.GRAY)
                        A0(Color.BLUE)
                        v0(EdgeInsets(16, 10, 16, 16))
                    }

                    // Follows the same rules as the complaint text area, but it and the counter
                    // below get no G0 call.
                    textArea(Tag.Message.ordinal) {
                        f0(false)
                        n0(resources.getString(R.string.inputForm_enquiry) + resources.getString(R.string.inputForm_content))
                        i0(Gravity.START)
                        e0(false)
                        x0(10)
                        w0(maxMessageLength)
                        E0(message ?: "")
                        y0(true)
                        j0(true)
                        q0(6)
                        s0(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                        T().add { k, v ->
                            v.a0((k?.length ?: 0) > 0)
                            validateField(v)
                            (this@form.getFormElement(Tag.Counter.ordinal) as FormTextViewElement).E0((k?.length ?: 0).toString() + "/" + maxMessageLength)
                        }
                    }

                    // Message counter
                    textView(Tag.Counter.ordinal) {
                        i0(Gravity.END or Gravity.CENTER_VERTICAL)
                        e0(true)
                        B0(Color.GRAY)
                        E0((message ?: "").length.toString() + "/" + maxMessageLength)
                        j0(false)
                        y0(false)
                        v0(EdgeInsets(0, 5, 16, 0))
                        T().add { k, _ ->
                            if (k != null) {
                                k.replace("/" + maxMessageLength, "").toInt()
                            }
                        }
                    }
                }

                // Spacer before submit
                requiredHeader {
                    z0("")
                }

                // Submit button
                button(Tag.submit.ordinal) {
                    E0(getString(R.string.common_submit))
                    F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                    Y(ContextCompat.getColor(requireContext(), R.color.color_superLightLightgreen))
                    e0(false)
                    // j0(false) and the pale background form the not-ready state; didFromJsAndroid
                    // changes both together.
                    j0(false)
                    // Takes the same path as the toolbar confirm button: validate and collect,
                    // then a confirm dialog whose positive action submits.
                    T().add { _, _ ->
                        val ctx = context
                        if (ctx != null && validateAndCollectForm()) {
                            AppUtils.showAlertDialog(
                                this@InputForm_ViewController,
                                ctx,
                                ctx.getString(R.string.common_confirm) + " " + ctx.getString(R.string.common_submit) + "?",
                                ctx.getString(R.string.form_confirm_irreversible_msg).toString(),
                                makeSubmitConfirmAction()
                            )
                        }
                    }
                }

                // Reset button
                button(Tag.reset.ordinal) {
                    E0(requireContext().getString(R.string.common_submit_reset))
                    F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                    T().add { _, _ ->
                        resetForm()
                    }
                }

                header {
                    B0(context?.let { ContextCompat.getColor(it, R.color.color_HeaderGary) } ?: Color.LTGRAY)
                    Y(if (context != null) ContextCompat.getColor(requireContext(), R.color.color_HeaderBg) else Color.GRAY)
                }
            }
        }

        // Register the custom view renderers used by the form
        if (isFormBuilderInitialized()) {
            formBuilder.registerCustomViewBinder(CustomViewBinder(requireContext(), formBuilder, null).viewRenderer())
            formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
            formBuilder.registerCustomViewBinder(DialogPickerElement(requireContext(), formBuilder, null).viewRenderer())
            formBuilder.registerCustomViewBinder(FormMaterialDatePickerViewBinder(requireContext(), formBuilder, parentFragmentManager, null).viewRenderer())
            formBuilder.registerCustomViewBinder(FilterPickerElement(requireContext(), formBuilder, null).viewRenderer())
            formBuilder.registerCustomViewBinder(EmailFormSection(requireContext(), formBuilder, null).viewRenderer())
            formBuilder.registerCustomViewBinder(FormLabelBinder(requireContext(), formBuilder, null).viewRenderer())
            formBuilder.registerCustomViewBinder(WebViewFormElementRenderer(requireContext(), formBuilder, null).viewRenderer())
        }
    }

    /**
     * Calls b() on the email, phone, name and message elements and sets the switch to its off
     * value 0. It then blanks the remembered contact preferences, so the next form opens without
     * them. The check-in rows keep their values.
     */
    private fun resetForm() {
        (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).b()
        (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).b()
        (formBuilder.getFormElement(Tag.Name.ordinal) as FormSingleLineEditTextElement).b()
        (formBuilder.getFormElement(Tag.Message.ordinal) as FormMultiLineEditTextElement).b()
        (formBuilder.getFormElement(Tag.whatsapp.ordinal) as FormSwitchElement<String>).E0("0")
        AppPreferences.putString("FormName", "")
        AppPreferences.putString("FormPhone", "")
        AppPreferences.putString("FormEmail", "")
        AppPreferences.putString("Formwhatsapp", "0")
        AppPreferences.putString("Formwechat", "")
    }

    /**
     * Returns true when none of the listed elements has a non-empty value; the cancel button then
     * leaves without a discard dialog. The switch and wechat are not listed. Name, phone and email
     * are listed, so a name prefilled from an earlier submission already counts as filled.
     */
    private fun hasNoFilledFields(): Boolean {
        for (el in formBuilder.elements) {
            if (el.H() > -1) {
                when (el.H()) {
                    Tag.room_type_ids.ordinal,
                    Tag.num_of_persons.ordinal,
                    Tag.Message.ordinal,
                    Tag.Name.ordinal,
                    Tag.checkin_start_date.ordinal,
                    Tag.checkin_end_date.ordinal,
                    Tag.Email.ordinal,
                    Tag.Phone.ordinal -> {
                        if (el.S().isNotEmpty()) return false
                    }
                    else -> {
                    }
                }
            }
        }
        return true
    }

    /**
     * Checks the form, rebuilds submitPairs, and returns true only when everything required
     * passed. The action picks one of three paths. Message checks only the contact details. Any
     * action other than the serviced apartment enquiry and the two complaint types runs
     * validateField over every tagged element. Those three types check the contact details and
     * then run validateEnquiryField. Each failing element stores its u() in scrollPosition, so the
     * last failure wins.
     */
    private fun validateAndCollectForm(): Boolean {
        var returnResult = true
        var scrollPosition = -1
        submitPairs.clear()
        if (action == InputForm_DataModel.ACTION.Message) {
            // Clear previous errors
            (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).k0(null)
            (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).k0(null)
            (formBuilder.getFormElement(Tag.wechat.ordinal) as FormSingleLineEditTextElement).k0(null)

            val phone = (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).S()
            val email = (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).S()
            val wechat = (formBuilder.getFormElement(Tag.wechat.ordinal) as FormSingleLineEditTextElement).S()

            // Keys are the lowercased enum names. The name is always the literal user, and any
            // missing contact detail is sent as 0. Example in HK mode with phone 12345678, the
            // switch on and no email: name=user, phone=12345678, whatsapp=1, email=0, wechat=0,
            // message=the caller's message or "".
            if (isCnMode) {
                // CN mode: require at least one of phone/email/wechat
                if (phone.isEmpty() && email.isEmpty() && wechat.isEmpty()) {
                    (formBuilder.getFormElement(Tag.wechat.ordinal) as FormSingleLineEditTextElement).k0(resources.getString(R.string.error_please_input, getString(R.string.contactInfo)))
                    returnResult = false
                } else {
                    submitPairs.add(Pair(Tag.Name.toString().lowercase(Locale.ROOT), "user"))
                    submitPairs.add(Pair(Tag.Phone.toString().lowercase(Locale.ROOT), if (phone.isNotEmpty()) phone else "0"))
                    if (phone.isNotEmpty()) {
                        val whatsapp = (formBuilder.getFormElement(Tag.whatsapp.ordinal) as FormSwitchElement<*>).S()
                        submitPairs.add(Pair(Tag.whatsapp.toString().lowercase(Locale.ROOT), whatsapp))
                    } else {
                        submitPairs.add(Pair(Tag.whatsapp.toString().lowercase(Locale.ROOT), "0"))
                    }
                    // A badly formed email makes the result false but its pair is still added.
                    // Callers submit only on a true result.
                    if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).k0(getString(R.string.form_invalid_email))
                        returnResult = false
                    }
                    submitPairs.add(Pair(Tag.Email.toString().lowercase(Locale.ROOT), if (email.isNotEmpty()) email else "0"))
                    submitPairs.add(Pair(Tag.wechat.toString().lowercase(Locale.ROOT), if (wechat.isNotEmpty()) wechat else "0"))
                    submitPairs.add(Pair(Tag.Message.toString().lowercase(Locale.ROOT), message ?: ""))
                }
            } else {
                // HK mode: require at least one of phone/email
                if (phone.isEmpty() && email.isEmpty()) {
                    (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).k0(resources.getString(R.string.error_please_input, getString(R.string.contactInfo)))
                    returnResult = false
                } else {
                    submitPairs.add(Pair(Tag.Name.toString().lowercase(Locale.ROOT), "user"))
                    submitPairs.add(Pair(Tag.Phone.toString().lowercase(Locale.ROOT), if (phone.isNotEmpty()) phone else "0"))
                    if (phone.isNotEmpty()) {
                        val whatsapp = (formBuilder.getFormElement(Tag.whatsapp.ordinal) as FormSwitchElement<*>).S()
                        submitPairs.add(Pair(Tag.whatsapp.toString().lowercase(Locale.ROOT), whatsapp))
                    } else {
                        submitPairs.add(Pair(Tag.whatsapp.toString().lowercase(Locale.ROOT), "0"))
                    }
                    if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).k0(getString(R.string.form_invalid_email))
                        returnResult = false
                    }
                    submitPairs.add(Pair(Tag.Email.toString().lowercase(Locale.ROOT), if (email.isNotEmpty()) email else "0"))
                    // HK mode always sends wechat as 0, whatever the wechat row holds.
                    submitPairs.add(Pair(Tag.wechat.toString().lowercase(Locale.ROOT), "0"))
                    submitPairs.add(Pair(Tag.Message.toString().lowercase(Locale.ROOT), message ?: ""))
                }
            }
        } else if (action != InputForm_DataModel.ACTION.EnquiryServiceApartme && action != InputForm_DataModel.ACTION.Complaint && action != InputForm_DataModel.ACTION.MessageComplaint) {
            // Every element whose H() is above -1 goes through validateField. A non-null key adds
            // that element's value under that key.
            for (el in formBuilder.elements) {
                if (el.H() > -1) {
                    println("please enter valid data ${el.t()}")
                    println("data  -  ${el.S()}")
                    el.m()?.clearFocus()
                    var key: String?
                    if (el.H() == Tag.Phone.ordinal) {
                        // Phone or email is enough, so an empty phone is fine when a valid email is given
                        val emailEle = formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement
                        if (!emailEle.R().isNullOrEmpty() && el.S().isEmpty()) {
                            validateField(emailEle)
                            if (emailEle.q() != null) {
                                key = validateField(el)
                            } else {
                                el.k0(null)
                                key = null
                            }
                        } else {
                            // Here the phone has text or the email is empty, so the phone check
                            // decides. When the phone passes, an empty email is cleared rather
                            // than reported as required, and an email with text is checked on its
                            // own.
                            key = validateField(el)
                            if (el.q() == null) {
                                if (emailEle.R().isNullOrEmpty()) {
                                    emailEle.k0(null)
                                } else {
                                    validateField(emailEle)
                                }
                            }
                        }
                    } else if (el.H() == Tag.Email.ordinal) {
                        // Phone or email is enough, so an empty email is fine when a valid phone is given
                        val phoneEle = formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement
                        // Same pairing from the email row, with the roles of phone and email
                        // swapped.
                        if (!phoneEle.R().isNullOrEmpty() && el.S().isEmpty()) {
                            validateField(phoneEle)
                            if (phoneEle.q() != null) {
                                key = validateField(el)
                            } else {
                                el.k0(null)
                                key = null
                            }
                        } else {
                            key = validateField(el)
                            if (el.q() == null) {
                                if (phoneEle.R().isNullOrEmpty()) {
                                    phoneEle.k0(null)
                                } else {
                                    validateField(phoneEle)
                                }
                            }
                        }
                    } else {
                        key = validateField(el)
                    }
                    // q() being non-null after the checks marks a failure, and that element's u()
                    // becomes the scroll target.
                    if (el.q() != null) {
                        scrollPosition = el.u()
                        returnResult = false
                    } else if (key != null) {
                        // The range value is split on commas and the first two parts are used:
                        // "a,b" gives checkin_start_date=a and checkin_end_date=b. A value without
                        // a comma sends both as "".
                        if (key == "daterangepicker") {
                            val dates = el.S().split(",")
                            if (dates.size > 1) {
                                submitPairs.add(Pair("checkin_start_date", dates[0]))
                                submitPairs.add(Pair("checkin_end_date", dates[1]))
                            } else {
                                submitPairs.add(Pair("checkin_start_date", ""))
                                submitPairs.add(Pair("checkin_end_date", ""))
                            }
                        } else {
                            submitPairs.add(Pair(key, el.S()))
                        }
                    }
                }
            }
        } else {
            // Path for the enquiry and the two complaint types. The contact details are checked
            // and sent as in the Message path but without a message pair. The message, name and
            // check-in rows are then handled by validateEnquiryField.
            if (isCnMode) {
                (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).k0(null)
                (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).k0(null)
                (formBuilder.getFormElement(Tag.wechat.ordinal) as FormSingleLineEditTextElement).k0(null)

                val phone = (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).S()
                val email = (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).S()
                val wechat = (formBuilder.getFormElement(Tag.wechat.ordinal) as FormSingleLineEditTextElement).S()

                if (phone.isNotEmpty() || email.isNotEmpty() || wechat.isNotEmpty()) {
                    val locale = Locale.ROOT
                    submitPairs.add(Pair(Tag.Name.toString().lowercase(locale), "user"))
                    submitPairs.add(
                        Pair(
                            Tag.Phone.toString().lowercase(locale),
                            if (phone.isNotEmpty()) phone else "0"
                        )
                    )

                    if (phone.isNotEmpty()) {
                        val whatsapp =
                            (formBuilder.getFormElement(Tag.whatsapp.ordinal) as FormSwitchElement<*>).S()
                        submitPairs.add(Pair(Tag.whatsapp.toString().lowercase(locale), whatsapp))
                    } else {
                        submitPairs.add(Pair(Tag.whatsapp.toString().lowercase(locale), "0"))
                    }
                    if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).k0(getString(R.string.form_invalid_email))
                        returnResult = false
                    }
                    submitPairs.add(
                        Pair(
                            Tag.Email.toString().lowercase(locale),
                            if (email.isNotEmpty()) email else "0"
                        )
                    )
                    submitPairs.add(
                        Pair(
                            Tag.wechat.toString().lowercase(locale),
                            if (wechat.isNotEmpty()) wechat else "0"
                        )
                    )
                } else {
                    (formBuilder.getFormElement(Tag.wechat.ordinal) as FormSingleLineEditTextElement).k0(
                        resources.getString(
                            R.string.error_please_input,
                            getString(R.string.contactInfo)
                        )
                    )
                    returnResult = false
                }
            } else {
                (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).k0(null)
                (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).k0(null)

                val phone = (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).S()
                val email = (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).S()

                if (phone.isNotEmpty() || email.isNotEmpty()) {
                    val locale = Locale.ROOT
                    submitPairs.add(Pair(Tag.Name.toString().lowercase(locale), "user"))
                    submitPairs.add(
                        Pair(
                            Tag.Phone.toString().lowercase(locale),
                            if (phone.isNotEmpty()) phone else "0"
                        )
                    )
                    if (phone.isNotEmpty()) {
                        val whatsapp =
                            (formBuilder.getFormElement(Tag.whatsapp.ordinal) as FormSwitchElement<*>).S()
                        submitPairs.add(Pair(Tag.whatsapp.toString().lowercase(locale), whatsapp))
                    } else {
                        submitPairs.add(Pair(Tag.whatsapp.toString().lowercase(locale), "0"))
                    }
                    if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).k0(getString(R.string.form_invalid_email))
                        returnResult = false
                    }
                    submitPairs.add(
                        Pair(
                            Tag.Email.toString().lowercase(locale),
                            if (email.isNotEmpty()) email else "0"
                        )
                    )
                } else {
                    (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).k0(resources.getString(R.string.error_please_input, getString(R.string.contactInfo)))
                    returnResult = false
                }
            }
            // validateEnquiryField returns null for phone, email and the switch, so this loop adds
            // no second pair for them. The typed name is added after the name=user pair built
            // above.
            for (el in formBuilder.elements) {
                if (el.H() > -1) {
                    println("please enter valid data ${el.t()}")
                    println("data  -  ${el.S()}")
                    el.m()?.clearFocus()
                    val key = validateEnquiryField(el)
                    if (el.q() != null) {
                        scrollPosition = el.u()
                        returnResult = false
                        // Skips adding the pair of the element that failed.
                        continue
                    }
                    key?.let {
                        when (it) {
                            "daterangepicker" -> {
                                val dates = el.S().split(",")
                                if (dates.size > 1) {
                                    submitPairs.add(Pair("checkin_start_date", dates[0]))
                                    submitPairs.add(Pair("checkin_end_date", dates[1]))
                                } else {
                                    submitPairs.add(Pair("checkin_start_date", ""))
                                    submitPairs.add(Pair("checkin_end_date", ""))
                                }
                            }

                            else -> {
                                submitPairs.add(Pair(key, el.S()))
                            }
                        }
                    }
                }
            }
        }
        // The widget state is checked last. Until didFromJsAndroid reports ready, the verify
        // prompt is shown instead of the invalid-field prompt, there is no scrolling, and the
        // field result is returned unchanged.
        if (!turnstileReady) {
            if (isAdded) {
                showValidationDialog(context?.resources?.getString(R.string.common_cloudflare_verify))
                hideKeyboard()
                return returnResult
            }
        } else if (!returnResult) {
            // scrollPosition stays -1, which is RecyclerView.NO_POSITION, when only a contact
            // check failed, because those checks set no position.
            recyclerView.scrollToPosition(scrollPosition)
            if (isAdded) {
                showValidationDialog(context?.resources?.getString(R.string.form_invalid_msg))
                hideKeyboard()
            }
        }
        return returnResult
    }

    /**
     * Runs the check for one element, calls k0 with a message string or null according to the
     * rules below, and returns the submit key for the element's tag. The key comes back whether or
     * not the check passed, and callers read q() to find out. Tags that are not submitted, such as
     * Contact, Counter, cloudflareVerify, submit and reset, return null.
     */
    private fun validateField(el: BaseFormElement<*>): String? {
        when (el.H()) {
            Tag.Message.ordinal -> {
                // message min 3 chars
                if (el.S().isEmpty()) {
                    el.k0(getString(R.string.form_required))
                } else if (el.S().length < 3) {
                    el.k0(String.format(getString(R.string.form_invalid_least), "3"))
                } else {
                    el.k0(null)
                }
                return Tag.Message.toString().lowercase(Locale.ROOT)
            }

            Tag.Name.ordinal -> {
                // Trim whitespace and require not-empty after trimming
                if (el.S().trim().isEmpty()) {
                    el.k0(getString(R.string.form_required))
                } else if (el.S().length > maxNameLength) {
                    el.k0(String.format(getString(R.string.form_invalid_lenght), maxNameLength))
                } else if (el.S().length < minNameLength) {
                    el.k0(String.format(getString(R.string.form_invalid_least), minNameLength))
                } else {
                    el.k0(null)
                }
                return Tag.Name.toString().lowercase(Locale.ROOT)
            }

            Tag.Phone.ordinal -> {
                // phone must contain only digits and at least 8 of them
                if (!digitRegex.matches(el.S()) && el.S().isNotEmpty()) {
                    el.k0(getString(R.string.form_invalid_phone))
                } else if (el.S().isEmpty()) {
                    el.k0(getString(R.string.form_required))
                } else if (el.S().length < 8) {
                    el.k0(getString(R.string.form_invalid_phone))
                } else {
                    el.k0(null)
                }
                return Tag.Phone.toString().lowercase(Locale.ROOT)
            }

            Tag.Email.ordinal -> {
                // basic email check
                if (el.S() != "") {
                    if (!Patterns.EMAIL_ADDRESS.matcher(el.S()).matches()) {
                        el.k0(getString(R.string.form_invalid_email))
                    } else {
                        el.k0(null)
                    }
                } else {
                    el.k0(getString(R.string.form_required))
                }
                return Tag.Email.toString().lowercase(Locale.ROOT)
            }

            Tag.Captcha_phrase.ordinal -> {
                // validate not empty
                if (el.S().isEmpty()) {
                    el.k0(getString(R.string.form_required))
                } else {
                    el.k0(null)
                }
                return Tag.Captcha_phrase.toString().lowercase(Locale.ROOT)
            }

            // These tags are passed through without a check, so their values are submitted exactly
            // as entered.
            Tag.whatsapp.ordinal -> {
                return Tag.whatsapp.toString().lowercase(Locale.ROOT)
            }

            Tag.room_type_ids.ordinal -> {
                return Tag.room_type_ids.toString().lowercase(Locale.ROOT)
            }

            Tag.num_of_persons.ordinal -> {
                return Tag.num_of_persons.toString().lowercase(Locale.ROOT)
            }

            Tag.checkin_start_date.ordinal -> {
                return Tag.checkin_start_date.toString().lowercase(Locale.ROOT)
            }

            Tag.checkin_end_date.ordinal -> {
                return Tag.checkin_end_date.toString().lowercase(Locale.ROOT)
            }

            Tag.daterangepicker.ordinal -> {
                return Tag.daterangepicker.toString().lowercase(Locale.ROOT)
            }

            Tag.wechat.ordinal -> {
                return Tag.wechat.toString().lowercase(Locale.ROOT)
            }

            else ->
                return null
        }
    }

    /**
     * Counterpart of validateField for the enquiry and complaint path. It applies the same message
     * and name rules and returns the same pass-through keys for the check-in rows and wechat. It
     * returns null for phone, email, the switch and Captcha_phrase, because the caller has already
     * added their pairs.
     */
    fun validateEnquiryField(el: BaseFormElement<*>): String? {
        when (el.H()) {
            Tag.Message.ordinal -> {
                // message min 3 chars
                if (el.S().isEmpty()) {
                    el.k0(getString(R.string.form_required))
                } else if (el.S().length < 3) {
                    el.k0(String.format(getString(R.string.form_invalid_least), "3"))
                } else {
                    el.k0(null)
                }
                return Tag.Message.toString().lowercase(Locale.ROOT)
            }

            Tag.Name.ordinal -> {
                // Trim whitespace and require not-empty after trimming
                if (el.S().trim().isEmpty()) {
                    el.k0(getString(R.string.form_required))
                } else if (el.S().length > maxNameLength) {
                    el.k0(String.format(getString(R.string.form_invalid_lenght), maxNameLength))
                } else if (el.S().length < minNameLength) {
                    el.k0(String.format(getString(R.string.form_invalid_least), minNameLength))
                } else {
                    el.k0(null)
                }
                return Tag.Name.toString().lowercase(Locale.ROOT)
            }

            Tag.room_type_ids.ordinal -> {
                return Tag.room_type_ids.toString().lowercase(Locale.ROOT)
            }

            Tag.num_of_persons.ordinal -> {
                return Tag.num_of_persons.toString().lowercase(Locale.ROOT)
            }

            Tag.checkin_start_date.ordinal -> {
                return Tag.checkin_start_date.toString().lowercase(Locale.ROOT)
            }

            Tag.checkin_end_date.ordinal -> {
                return Tag.checkin_end_date.toString().lowercase(Locale.ROOT)
            }

            Tag.daterangepicker.ordinal -> {
                return Tag.daterangepicker.toString().lowercase(Locale.ROOT)
            }

            Tag.wechat.ordinal -> {
                return Tag.wechat.toString().lowercase(Locale.ROOT)
            }

            else ->
                return null
        }
    }

    /**
     * Shows a dialog with a title and a single confirm button; it carries both the verify prompt
     * and the invalid-field prompt.
     */
    private fun showValidationDialog(title: String?) {
        AppUtils.showConfirmDialog(
            this,
            context,
            title = title,
            positiveText = context?.resources?.getString(R.string.common_confirm)
        )
    }

    /**
     * The registration callbacks of the member model, through didrequestPrivacyTerms, have no
     * effect here; this form uses that model only through refreshCaptcha.
     */
    override fun didPhoneCheck(canSendSms: Boolean, phone_email_status: String?, waiting_for_email_verify: String?, msg: String?) {}

    override fun didMobileVerifyCodeCheck(result: Boolean, msg: String?) {}

    /**
     * Success callback of submitForm. It stores the current name, phone, email, switch and wechat
     * values under the preference keys that onViewCreated reads next time, and closes the open
     * dialogs, including the loading one. It then shows result as the title of a dialog whose
     * confirm button leaves the form. Nothing happens once the fragment is no longer added.
     */
    override fun didSubmitInputForm(result: String?) {
        if (isAdded) {
            AppPreferences.putString("FormName", (formBuilder.getFormElement(Tag.Name.ordinal) as FormSingleLineEditTextElement).S())
            AppPreferences.putString("FormPhone", (formBuilder.getFormElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).S())
            AppPreferences.putString("FormEmail", (formBuilder.getFormElement(Tag.Email.ordinal) as FormEmailEditTextElement).S())
            AppPreferences.putString("Formwhatsapp", (formBuilder.getFormElement(Tag.whatsapp.ordinal) as FormSwitchElement<*>).S())
            AppPreferences.putString("Formwechat", (formBuilder.getFormElement(Tag.wechat.ordinal) as FormSingleLineEditTextElement).S())
            context?.let {
                AppUtils.dismissDialogs(it)
                val alertDialog = AlertDialog.Builder(it).create()
                alertDialog.setTitle(result)
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { _, _ ->
                    parentFragmentManager.popBackStack()
                }
                alertDialog.show()
            }
            println("didSubmitInputForm - $result")
        }
    }

    override fun didSubmitForm(result: Boolean, msg: String?) {}

    override fun didRequestSmsCode(result: Boolean, msg: String?) {}

    override fun didEmailCheck(result: Boolean, msg: String?) {}

    override fun didForgotPasswordWithCode(email: String, userId: String, emailVerifyCode: String) {}

    override fun didVerifyCodeCheck(result: Boolean, msg: String) {}

    override fun didMemeberRegisterForm(tag: MemeberRegisterFormDataModel.TAG, result: Boolean, msg: String?) {}

    override fun didrequestPrivacyTerms(register: RegisterSettings?) {}

    /**
     * Shows errorMsg with an empty title. Accepting the dialog runs makeRedirectAction with
     * redirectTo, so member_profile or member_login opens a page and any other value only logs.
     * errorCode, fatal and dismissVCOnCancel are not read.
     */
    override fun didFailSubmitWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        val context = context
        if (context != null) {
            loadingDialog?.dismiss()
            AppUtils.showAlertDialog(this, context, "", errorMsg, makeRedirectAction(redirectTo, parentFragmentManager))
        }
        this.context?.let { AppUtils.dismissDialogs(it) }
    }

    /**
     * Errors reported through this callback are not acted on here.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?
    ) {
    }

    /**
     * Receives the widget page. A null or empty html is stored but not passed to the element,
     * which keeps its earlier content. formBuilder is read directly; this works because the first
     * widget request is made only after the form is built.
     */
    override fun didCloudflareTurnstile(html: String?) {
        turnstileHtml = html
        if (!html.isNullOrEmpty()) {
            (formBuilder.getFormElement(Tag.cloudflareVerify.ordinal) as FormWebElement).html = html
        }
    }

    /**
     * Handles a message from the widget's JavaScript. Only a functionName of turnstile_ready
     * counts as ready. optString returns "" for a missing key, so a message without a token leaves
     * cloudflareToken empty.
     */
    override fun didFromJsAndroid(data: JSONObject) {
        turnstileReady = data.optString("functionName") == "turnstile_ready"
        cloudflareToken = data.optString("token")
        hasTokenFromJs = true
        // The widget answered, so the verify timeout must not fire
        canRetryVerify = false
        // View changes run on the main dispatcher. The catch covers requireContext and the casts
        // throwing if the fragment has gone in the meantime.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A ready widget changes both submit controls together: the submit row gets
                // j0(true) and the green background, and the toolbar confirm turns black and
                // enabled. Any other message returns both to the disabled look.
                if (turnstileReady) {
                    val submitButton = formBuilder.getFormElement(Tag.submit.ordinal) as FormButtonElement
                    submitButton.j0(true)
                    submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                    confirmBtn?.let { it.setTextColor(it.context.getColor(R.color.color_black)); it.isEnabled = true }
                } else {
                    val submitButton = formBuilder.getFormElement(Tag.submit.ordinal) as FormButtonElement
                    submitButton.j0(false)
                    submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_superLightLightgreen))
                    confirmBtn?.let { it.setTextColor(it.context.getColor(R.color.color_LightGray)); it.isEnabled = false }
                    if (isAdded && isFormBuilderInitialized()) {
                        (formBuilder.getFormElement(Tag.cloudflareVerify.ordinal) as FormWebElement).G0(true)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Prepares everything the form build needs, in this order: navigation hooks, the member model
     * and WebView pool, toolbar texts, picker options and contact buttons, click listeners, and
     * finally the saved contact details followed by the build itself.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)

        ActionRunner().setFullSwipeListener(getBackAction())
        // The listener and the count go together: onBackStackChanged compares against this count,
        // and onDestroyView removes the listener.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        backStackCount = parentFragmentManager.backStackEntryCount

        if (furniture == null && syroLio == null && detailRender == null) {
            print("[$logTag] Error: furniture or syroLio is nil")
            super.onDestroyView()
        }
        // Must exist before the build block at the end calls getRetryVerifyAction, which requests
        // the widget through this model.
        val model = MemeberRegisterFormDataModel(requireContext())
        model.delegate = this
        memeberModel = model
        // Must be set before createDataModelAndForm, so that the verification element can get a
        // WebView from obtainWebView.
        this.helper = WebViewPool.getInstance()
        this.helper?.delegate = this

        backIcon = view.findViewById(R.id.rl_tool_bar_back)
        titleLabel = view.findViewById(R.id.tv_tool_bar_title)
        subtitleLabel = view.findViewById(R.id.tv_tool_bar_sub_title)
        confirmBtn = view.findViewById(R.id.tv_tool_bar_submit)
        cancelBtn = view.findViewById(R.id.tv_tool_bar_cancel)

        // Message, the enquiry and the two complaint types get their own titles; any other action
        // keeps the layout's title.
        when (action) {
            InputForm_DataModel.ACTION.Message -> {
                titleLabel?.text = resources.getString(R.string.inputForm_leave_message)
                when (application) {
                    InputForm_DataModel.APPLICATION.Furniture,
                    InputForm_DataModel.APPLICATION.property,
                    InputForm_DataModel.APPLICATION.newProperty -> {
                        titleLabel?.text = resources.getString(R.string.inputForm_leave_message)
                    }
                    else -> {}
                }
            }
            InputForm_DataModel.ACTION.EnquiryServiceApartme -> {
                titleLabel?.text = resources.getString(R.string.inputForm_enquiry)
            }
            InputForm_DataModel.ACTION.Complaint,
            InputForm_DataModel.ACTION.MessageComplaint -> {
                titleLabel?.text = resources.getString(R.string.inputForm_complaint)
            }
            else -> {}
        }

        // With a filterKey, every price whose groupKey equals it is listed, available or not;
        // without one, only prices with isAvailable true are listed. Example: category A,
        // priceText 100 and remark R give the desc "A 100\n＊R", and name N with size 20 gives the
        // title "N(20)".
        syroLioRoomTypes?.let { roomTypes ->
            roomTypes.forEach { roomType ->
                if (!filterKey.isNullOrEmpty()) {
                    roomType.prices?.filter { it.groupKey == filterKey }?.forEach { roomTypeDetail ->
                        val label = if (!roomTypeDetail.remark.isNullOrEmpty()) roomType.category + " " + roomTypeDetail.priceText + "\n＊" + roomTypeDetail.remark else roomType.category + " " + roomTypeDetail.priceText
                        val value = roomTypeDetail.id
                        val bathroomInfo = roomType.name + "(" + roomTypeDetail.size + ")"
                        roomTypeItems.add(CategoryItem(id = value, title = bathroomInfo, desc = label))
                    }
                } else {
                    roomType.prices?.filter { it.isAvailable == true }?.forEach { roomTypeDetail ->
                        val label = if (!roomTypeDetail.remark.isNullOrEmpty()) roomType.category + " " + roomTypeDetail.priceText + "\n＊" + roomTypeDetail.remark else roomType.category + " " + roomTypeDetail.priceText
                        val value = roomTypeDetail.id
                        val bathroomInfo = roomType.name + "(" + roomTypeDetail.size + ")"
                        roomTypeItems.add(CategoryItem(id = value, title = bathroomInfo, desc = label))
                    }
                }
            }
        }

        roomTypeItems.firstOrNull { it.title.contains(preselectedValue ?: "") }?.isSelected = true

        // The person options run from 1 to 8, and the 8 entry gets the or-above suffix. choices
        // also starts with an entry that has an empty id and shows --.
        val range = 1..8
        choices.add(IdNamePair("", "--"))
        for (i in range) {
            choices.add(IdNamePair(i.toString(), i.toString() + " " + resources.getString(R.string.syroLio_enquiryForm_person) + " " + (if (i == 8) resources.getString(R.string.syroLio_enquiryForm_or_above) else "")))
        }
        for (i in range) {
            personItems.add(CategoryItem(id = i.toString(), title = i.toString() + " " + resources.getString(R.string.syroLio_enquiryForm_person) + " " + (if (i == 8) resources.getString(R.string.syroLio_enquiryForm_or_above) else "")))
        }

        // First access of dataModel, which creates it from the now attached context.
        dataModel?.delegate = this

        backIcon?.visibility = View.GONE
        subtitleLabel?.visibility = View.VISIBLE
        // The toolbar confirm starts grey and disabled; only didFromJsAndroid can enable it.
        confirmBtn?.let {
            it.setTextColor(it.context.getColor(R.color.color_LightGray))
            it.visibility = View.VISIBLE
            it.isEnabled = false
        }

        cancelBtn?.visibility = View.VISIBLE

        when (action) {
            InputForm_DataModel.ACTION.EnquiryServiceApartme -> {
                subtitleLabel?.text = resources.getString(R.string.syroLio_id) + ": " + adId
                // Each WHATSAPP or PHONE contact adds a button under its label. A second contact
                // of the same type replaces the first, because it has the same label.
                for (contactDetail in contactList ?: listOf<ContactFormData>()) {
                    when (contactDetail.type) {
                        CONTACTTYPE.WHATSAPP -> {
                            val label = String.format(getString(R.string.contactInfo_action_whatsapp), "")
                            val contactAction = makeContactAction(R.string.contactInfo_action_whatsapp, contactDetail)
                            actionButtons[label] = Pair(contactAction, listOf(R.color.color_Lighthse28green, R.color.color_hse28green, R.color.color_white, R.drawable.whatsapp_filled))
                        }
                        CONTACTTYPE.PHONE -> {
                            val label = String.format(getString(R.string.common_call), "")
                            val contactAction = makeContactAction(R.string.contactInfo_action_call, contactDetail)
                            actionButtons[label] = Pair(contactAction, listOf(R.color.color_Lighthse28green, R.color.color_hse28green, R.color.color_white, R.drawable.call))
                        }
                        else -> {}
                    }
                }
            }
            InputForm_DataModel.ACTION.MessageComplaint -> {
                subtitleLabel?.text = resources.getString(R.string.comment_id) + ": " + adId
            }
            InputForm_DataModel.ACTION.Message,
            InputForm_DataModel.ACTION.Complaint -> {
                // Message and Complaint set the subtitle from the application; other applications
                // leave the subtitle text unchanged.
                when (application) {
                    InputForm_DataModel.APPLICATION.Furniture -> {
                        subtitleLabel?.text = resources.getString(R.string.furniture_id) + ": " + adId
                    }
                    InputForm_DataModel.APPLICATION.property -> {
                        subtitleLabel?.visibility = if (adId == "3608923") View.GONE else View.VISIBLE
                        subtitleLabel?.text = resources.getString(R.string.property_detail_adid, adId)
                    }
                    InputForm_DataModel.APPLICATION.newProperty -> {
                        subtitleLabel?.text = resources.getString(R.string.new_property_detail_adid, adId)
                    }
                    InputForm_DataModel.APPLICATION.SyroLio -> {
                        subtitleLabel?.text = resources.getString(R.string.syroLio_id) + ": " + adId
                    }
                    else -> {}
                }
            }
            else -> {}
        }

        cancelBtn?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // When nothing listed in hasNoFilledFields has text, the form closes at once;
                // otherwise the user is asked before anything is discarded.
                if (hasNoFilledFields()) {
                    getBackAction().invoke()
                    return
                }
                AppUtils.showConfirmDialog(
                    this@InputForm_ViewController,
                    context,
                    title = resources.getString(R.string.furniture_form_donate_reminder),
                    message = resources.getString(R.string.form_confirm_discard_msg),
                    positiveText = resources.getString(R.string.common_confirm),
                    negativeText = resources.getString(R.string.common_cancel),
                    positiveAction = getBackAction()
                )
            }
        })

        confirmBtn?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                println("submit start--")
                hideKeyboard()
                val ctx = context
                // Takes the same path as the form's submit row: validate and collect, then a
                // confirm dialog whose positive action submits.
                if (ctx != null && validateAndCollectForm()) {
                    AppUtils.showAlertDialog(
                        this@InputForm_ViewController,
                        ctx,
                        ctx.getString(R.string.common_confirm) + " " + ctx.getString(R.string.common_submit) + "?",
                        ctx.getString(R.string.form_confirm_irreversible_msg).toString(),
                        makeSubmitConfirmAction()
                    )
                }
            }
        })

        // Load the remembered contact details, then build the form on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // Runs off the main thread. The saved fields are written here and read by the build
            // that follows on Main, so the build sees them.
            savedName = AppPreferences.getString("FormName")
            savedPhone = AppPreferences.getString("FormPhone")
            savedEmail = AppPreferences.getString("FormEmail")
            savedWhatsapp = AppPreferences.getString("Formwhatsapp")
            savedWechat = AppPreferences.getString("Formwechat")
            withContext(Dispatchers.Main) {
                // The build comes first and the widget request second. The request also schedules
                // the 30 second check, and its result callbacks need formBuilder.
                createDataModelAndForm()
                getRetryVerifyAction().invoke()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${logTag}_onResume")
        // Page timing starts only when the baiduAnalytics preference is on; onPause ends it under
        // the same check.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the addOnBackStackChangedListener call in onViewCreated.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
    }

    override fun onStop() {
        super.onStop()
        println("on stop")
        // The keyboard is hidden on stop only below API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            hideKeyboard()
        }
    }

    fun hideKeyboard() {
        // Uses this fragment's view's window token; a null view passes a null token.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onPause() {
        super.onPause()
        if (isAdded) {
            val tongjiEnabled = AppPreferences.getBoolean("baiduAnalytics", false)
            if (tongjiEnabled) {
                StatService.onPageEnd(requireContext(), logTag)
            }
            // Closes the dialogs open through AppUtils whenever the fragment pauses while added.
            AppUtils.dismissDialogs(requireContext())
        }
    }

    /**
     * Factory behind dataModelLazy; returns null when there is no context.
     */
    private fun getDelegateDataModel(): InputForm_DataModel? {
        return context?.let { InputForm_DataModel(it) }
    }
}
