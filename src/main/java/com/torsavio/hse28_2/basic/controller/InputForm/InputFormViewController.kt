/*
 * Shows a leave-message, complaint or serviced-apartment enquiry form as a fragment, built with
 * the kformmaster form DSL into a RecyclerView. Its inputs arrive as an InputFormParams event on
 * the event bus after the view exists. The first event fills the fields and runs setupViews, which
 * sets up the toolbar, the contact actions and the drop-down options, then reads the saved contact
 * details off the main thread before setupForm builds the rows. Field callbacks validate as the
 * user types, and phone and email check each other so that either one can carry the contact. A
 * submit needs validateForm to pass and the verification page to have reported ready through
 * didFromJsAndroid. The data model then answers through the delegate callbacks, and a success
 * saves the contact details for the next form.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.form2.EmailFormSection
import app.form2.BasicFormSection
import app.form2.CustomViewBinder
import app.form2.FormLabelBinder
import app.form2.WebViewFormElementRenderer
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.CallbackFormField
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.FormWebElement
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.WebViewPoolDelegate
import com.torsavio.hse28_2.basic.model.addFragment
import com.torsavio.hse28_2.basic.model.createBorderDrawable
import com.torsavio.hse28_2.basic.model.cusButton
import com.torsavio.hse28_2.basic.model.cusWebView
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.dismissLoading
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.logScreenView
import com.torsavio.hse28_2.basic.model.openWhatsapp
import com.torsavio.hse28_2.basic.model.releaseFragment
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.setIconDrawable
import com.torsavio.hse28_2.basic.model.showActionDialog
import com.torsavio.hse28_2.basic.model.showLoading
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.furniture.Model.FurnitureBundle
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModel
import com.torsavio.hse28_2.member.Model.MemeberRegisterFormDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Contact
import com.torsavio.hse28_2.serviceapartment.Model.ServiceApartment_Detail
import com.torsavio.hse28_2.serviceapartment.Model.SyroLio
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormEmailEditTextElement
import com.thejuki.kformmaster.model.FormHeader
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import com.thejuki.kformmaster.model.FormPhoneEditTextElement
import com.thejuki.kformmaster.model.FormPickerDateElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement
import com.thejuki.kformmaster.model.FormSingleLineEditTextElement
import com.thejuki.kformmaster.model.FormSwitchElement
import com.thejuki.kformmaster.model.FormTextViewElement
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.date
import com.thejuki.kformmaster.helper.dropDown
import com.thejuki.kformmaster.helper.email
import com.thejuki.kformmaster.helper.form
import com.thejuki.kformmaster.helper.header
import com.thejuki.kformmaster.helper.phone
import com.thejuki.kformmaster.helper.switch
import com.thejuki.kformmaster.helper.text
import com.thejuki.kformmaster.helper.textArea
import com.thejuki.kformmaster.helper.textView
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.kosert.flowbus.EventsReceiver
import me.kosert.flowbus.bindLifecycle
import app.swipe.ActionRunner
import org.json.JSONObject
import registration.RegisterSettings
import prefs.AppPreferences
import insets.EdgeInsets
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InputFormViewController : ErrorHandlingFragment(), InputForm_DataModelDelegate, PropertyDetailActionDataModelDelegate, MemeberRegisterFormDataModelDelegate, WebViewPoolDelegate {

    /**
     * Used as the log tag, as the Baidu page name, and as the prefix of the screen-view names
     * logged in onViewCreated and onResume.
     */
    val logTag11 = "InputFormVC"
    /**
     * Kotlin's lazy caches its first result even when it is null, so reading getDataModel before
     * the fragment has a context fixes the model at null for good.
     */
    private val dataModelLazy = lazy { createDataModel() }
    /**
     * Upper bound given to the message area's w0 and shown as the denominator of the counter text,
     * as in "12/2000".
     */
    private val maxContentLength = 2000
    /**
     * validateField checks the name against these two bounds, so 2 to 30 characters pass; a name
     * that is blank after trimming gets the required message instead.
     */
    private val maxNameLength = 30
    private val minNameLength = 2
    /**
     * matches() needs the whole string to be digits, so "+85212345678" or "1234 5678" fail and
     * only plain digit runs pass.
     */
    private val phoneRegex = "\\d+".toRegex()
    /**
     * These four hold the contact details saved after the last successful submit; the IO coroutine
     * in setupViews fills them before setupForm uses them as starting values.
     */
    private var name: String? = null
    private var phone: String? = null
    private var email: String? = null
    private var whatsapp: String? = null
    /**
     * Assigned only inside setupForm when the view exists; isReady reports whether that has
     * happened, and several readers check it first.
     */
    private lateinit var formBuilder: FormBuilder
    private var loadingDialog: android.app.Dialog? = null
    private var furniture:FurnitureBundle? = null
    private var syroLio:SyroLio? = null
    /**
     * action and application come from the InputFormParams event; they choose the toolbar texts,
     * whether the check-in rows are added, and they are passed to submitForm.
     */
    private var action: InputForm_DataModel.ACTION? = null
    private var application: InputForm_DataModel.APPLICATION? = null
    /**
     * Defaults to an empty string when the event carries no id, so the subtitles and the counter
     * calls still receive a string.
     */
    private var adid = ""
    private var commentTitle:String? = null
    private var content:String? = null
    private var contactTitle : String? = null
    private var contactLabel : String? = null
    private var contact:Contact? = null
    private var searchTimeStamp : String? = null
    /**
     * When true, each call, SMS or WhatsApp tap first asks the action data model to increment the
     * matching counter for adid.
     */
    private var statisticCount:Boolean = false
    private lateinit var recyclerView: RecyclerView

    private var leaveMessageTitle:String? = null

    // service apartment
    private var roomTypeValues: List<ServiceApartment_Detail.rooms_table.rooms_table_value>? = null
    /**
     * Both option lists start with the placeholder ListItem("", "--"), added in setupViews;
     * setupViews runs only once per fragment, which keeps the placeholders from repeating.
     */
    private val roomTypes = mutableListOf<ListItem>()
    private val numOfPersons = mutableListOf<ListItem>()
    /**
     * Fixed when the fragment is created, so the date checks compare against that moment even if
     * the screen stays open past midnight.
     */
    private val today: Date = Date()
    /**
     * Filled by validateForm with (key, value) pairs and handed to the data model by submitForm,
     * which clears it afterwards.
     */
    private val paramPairs: MutableList<Pair<String, String>> = mutableListOf()

    private var toolBarBack : RelativeLayout? = null
    private var toolBarTitle : TextView? = null
    private var toolBarSubTitle : TextView? = null
    private var toolBarSubmit : TextView? = null
    private var toolBarCancel : TextView? = null

    /**
     * Bound to the fragment's lifecycle in onViewCreated, where it subscribes to InputFormParams.
     */
    private val eventBus = EventsReceiver()

    /**
     * Maps a localized action title to its click action plus four resource ids: a light color, a
     * color, white and an icon. setupViews fills it and buildCallButton passes it on as options.
     * Keys are the titles, so a second entry with the same title replaces the first.
     */
    private val actionMap = mutableMapOf<String, Pair<() -> Unit, List<Int>>>()

    /**
     * Set by the name, phone, email and message callbacks; the toolbar cancel button asks for a
     * discard confirmation only once this is true.
     */
    private var formChanged = false
    /**
     * Becomes true after the first InputFormParams event has been applied, so later events are
     * ignored.
     */
    private var ready:Boolean = false
    /**
     * Created with requireContext, so its first read must happen while attached; onViewCreated
     * reads it to set the delegate.
     */
    private val actionDataModelLazy: Lazy<PropertyDetailActionDataModel> = lazy { createActionDataModel() }

    private fun createPopAction(): () -> Unit = { closeScreen() }

    /**
     * Shared WebViewPool instance, fetched in onViewCreated. It supplies the verification
     * element's WebView, and onDestroy hands that WebView back.
     */
    private var cloudflareTurnstile: WebViewPool? = null
    /**
     * Only didFromJsAndroid changes this. While it is false, validateForm refuses to submit and
     * showVerifyFailure may offer a retry.
     */
    private var verified = false

    private var redirectTo: String? = null

    /**
     * Added to the parent FragmentManager in onViewCreated and removed in onDestroyView, so it
     * only fires while this view exists.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }

    /**
     * Created in onViewCreated with this fragment as delegate; onVerifyTimeout uses it to refresh
     * the captcha, and onDestroy drops it.
     */
    private var memberRegisterModel: MemeberRegisterFormDataModel? = null

    /**
     * Sets up the phone row from the saved phone value and wires its change callback to check the
     * email row as well, since either contact field can satisfy the form.
     */
    private fun buildPhoneField(b: FormBuilder, it: FormPhoneEditTextElement ) {

        it.apply {
            i0(Gravity.START)
            f0(false)
            Z(false)
            n0(getString(R.string.contactInfo_phone))
            E0(phone ?: "")
            y0(true)
            s0(InputType.TYPE_CLASS_PHONE)

            T().add { key, element ->
                element.a0((key?.count() ?: 0) > 0)
                // The email row is looked up on each change rather than captured at build time,
                // because it is built after the phone row in buildForm.
                val emailElement = b.getElement(Tag.Email.ordinal) as FormEmailEditTextElement
                // The email has text and the phone is empty: the email is validated first. The
                // phone gets k0(null) when the email's q() is null, and is validated itself
                // otherwise.
                if ((emailElement.R()?.count() ?: 0) != 0 && (key?.count() ?: 0) <= 0) {
                    if ((emailElement.R()?.count() ?: 0) > 0 && (key?.count() ?: 0) == 0) {
                        validateField(emailElement)
                        if (emailElement.q() == null){
                            element.k0(null)
                        } else {
                            validateField(element)
                        }
                    }
                } else  {
                    // The phone has text, or both are empty: the phone is validated. If its q() is
                    // then null, the email is given k0(null) when empty, or revalidated when
                    // filled.
                    validateField(element)
                    if (element.q() == null){
                        if ((emailElement.R()?.count() ?: 0) == 0) {
                            emailElement.k0(null)
                        } else {
                            validateField(emailElement)
                        }
                    }
                }
                // Any edit counts as a change, so the cancel button will ask before discarding.
                if (!formChanged){
                    formChanged = true
                }
            }
        }

    }

    /**
     * Starts from the saved "Formwhatsapp" value, or "0" when nothing is saved. The switch reports
     * "1" or "0", and that string is submitted under the "whatsapp" key.
     */
    private fun buildWhatsappSwitch(it: FormSwitchElement<String> ) {
        it.apply {
            val string = getString(R.string.contactInfo_action_whatsapp)
            // format("") fills any placeholder in the localized label with nothing, so the same
            // resource can be reused where a value would normally go.
            z0(string.format(""))
            onValue = "1"
            offValue = "0"
            e0(true)
            j0(true)
            E0(whatsapp ?: "0")
        }
    }

    /**
     * Mirror of buildPhoneField with the roles swapped: the phone row is looked up on each change
     * so that filling either field can settle the other.
     */
    private fun buildEmailField(b: FormBuilder, it: FormEmailEditTextElement ) {
        it.apply {
            i0(Gravity.START)
            e0(true)
            f0(false)
            val string = getString(R.string.contactInfo_action_email)
            n0(string.format(""))
            E0(email ?: "")
            x0(1)
            w0(100)
            F0(Color.BLACK)
            l0(ResourcesCompat.getColor(resources, R.color.colorFormMasterElementErrorTitle, null))
            j0(true)
            y0(true)
            a0(false)

            T().add { key, element ->
                element.a0((key?.count() ?: 0) > 0)
                val phoneElement = b.getElement(Tag.Phone.ordinal) as FormPhoneEditTextElement
                // The phone has text and the email is empty: the phone decides. The email gets
                // k0(null) if the phone's q() is null, and is validated itself otherwise.
                if ((phoneElement.R()?.count() ?: 0) != 0 && (key?.count() ?: 0) <= 0) {
                    if ((phoneElement.R()?.count() ?: 0) > 0 && (key?.count() ?: 0) == 0) {
                        validateField(phoneElement)
                        if (phoneElement.q() == null){
                            element.k0(null)
                        } else {
                            validateField(element)
                        }
                    }
                } else  {
                    // Otherwise the email is validated, and if its q() is then null, the phone is
                    // cleared with k0(null) when empty or revalidated when filled.
                    validateField(element)
                    if (element.q() == null){
                        if ((phoneElement.R()?.count() ?: 0) == 0) {
                            phoneElement.k0(null)
                        } else {
                            validateField(phoneElement)
                        }
                    }
                }
                if (!formChanged){
                    formChanged = true
                }
            }
        }
    }

    /**
     * A header with an empty title, placed between the email row and the submit button in
     * buildForm.
     */
    private fun buildEmptyHeader(it: FormHeaderElement ) {
        it.apply {
            z0("")
        }
    }

    /**
     * The in-form submit button; its callback goes through onSubmitClicked, the same
     * validate-then-confirm path as the toolbar submit.
     */
    private fun buildSubmitButton(it: FormButtonElement) {
        it.apply {
            E0(getString(R.string.common_submit))
            F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
            e0(false)
            T().add { key, element ->
                onSubmitClicked(key, element)
            }
        }
    }

    /**
     * Runs validateForm, which also fills paramPairs. Only when it passes does the confirmation
     * dialog appear, and its OK runs submitForm with those pairs. A failed check shows the
     * invalid-form dialog while attached.
     */
    private fun onSubmitClicked(key: String?, element: BaseFormElement<String>) {
        context?.let { ctx ->
            if (validateForm()) {
                showMessageDialog(
                    ctx,
                    title = ctx.getString(R.string.common_confirm)+" "+ctx.getString(R.string.common_submit)+"?",
                    message = ctx.getString(R.string.form_confirm_irreversible_msg).toString(),
                    okAction = submitAction()
                )
            }else {
                if (isAdded) {
                    showActionDialog(
                        ctx,
                        message = ctx.getString(R.string.form_invalid_msg),
                        okTitle = ctx.getString(R.string.common_confirm)
                    )
                }
            }
        }
    }

    /**
     * G0 gets true only when a contact exists and its displayIsPhoneHidden is true, the reverse of
     * the call button's condition in buildCallButton.
     */
    private fun buildPhoneHiddenLabel(it: TextViewFormField) {
        it.apply {
            z0(contact?.displayPhoneHiddenMessage)
            B0(resources.getColor(R.color.color_LightDarkGray, null))
            e0(false)
            G0(contact != null && contact?.displayIsPhoneHidden ?: false)
        }
    }

    /**
     * Pressing it runs clearForm, which empties the contact and message rows and also erases the
     * saved contact details.
     */
    private fun buildResetButton(it: FormButtonElement) {
        it.apply {
            E0(requireContext().getString(R.string.common_submit_reset))
            F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))

            T().add { key, element ->
                onResetClicked(key, element)
            }
        }
    }

    private fun onResetClicked(key: String?, element: BaseFormElement<String>) {
        clearForm()
    }

    /**
     * Falls back to fixed light and dark grays when the fragment has no context, so building the
     * header never needs an attached fragment.
     */
    private fun buildHeaderStyle(it: FormHeader ) {
        it.apply {
            B0(this@InputFormViewController.context?.let { ctx -> ContextCompat.getColor(ctx, R.color.color_HeaderGary) } ?: Color.LTGRAY)
            Y(this@InputFormViewController.context?.let { ctx -> ContextCompat.getColor(ctx, R.color.color_HeaderBg) } ?: Color.GRAY)
        }
    }

    /**
     * Receives actionMap itself. setupViews fills the map before the IO coroutine reaches
     * setupForm, so the entries already exist when the row is built. G0 gets true only for a
     * contact whose phone is not hidden.
     */
    private fun buildCallButton(it: CallbackFormField) {
        it.apply {
            options = actionMap
            selection = 0
            e0(false)
            G0(contact != null && (contact?.let {!it.displayIsPhoneHidden } ?: true))
        }
    }

    /**
     * G0 follows whether a contact was passed in, matching the contact title label built just
     * before it.
     */
    private fun buildRequiredHeader(it: FormHeaderElement) {
        it.apply {
            isEnabled = true
            isRequired = false
            G0(contact != null)
        }
    }
    /**
     * Uses "Comment" only when commentTitle is null, and shares the header color fallbacks used in
     * buildHeaderStyle.
     */
    private fun buildCommentHeader(it: FormHeader) {
        it.apply {
            z0(commentTitle ?: "Comment")
            B0(this@InputFormViewController.context?.let { ctx -> ContextCompat.getColor(ctx, R.color.color_HeaderGary) } ?: Color.LTGRAY)
            Y(this@InputFormViewController.context?.let { ctx -> ContextCompat.getColor(ctx, R.color.color_HeaderBg) } ?: Color.GRAY)
            A0(Color.BLUE)
            v0(EdgeInsets(16, 10, 16, 16))
        }
    }

    /**
     * Does nothing once detached. The keyboard is hidden before the pop, while the view and its
     * window token still exist.
     */
    private fun closeScreen() {
        if (isAdded) {
            hideKeyboard()
            this@InputFormViewController.parentFragmentManager.popBackStack()
        }
    }

    /**
     * Starts from the event's detailEnquiryFormDefaultMsg. Each change revalidates the text and
     * rewrites the counter row, for example 45 characters gives "45/2000".
     */
    private fun buildMessageArea(b: FormBuilder, it: FormMultiLineEditTextElement) {
        it.apply {
            f0(false)
            n0(getString(R.string.inputForm_content))
            i0(Gravity.START)
            e0(false)
            x0(10)
            w0(maxContentLength)
            E0(content ?: "")
            y0(true)
            j0(true)
            q0(6)
            s0(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)

            T().add { key, element ->
                element.a0((key?.count() ?: 0) > 0)
                validateField(element)
                (b.getElement(Tag.Counter.ordinal) as FormTextViewElement).E0("${key?.count() ?: 0}/$maxContentLength")
                if (!formChanged){
                    formChanged = true
                }
            }
        }
    }

    /**
     * Used as the OK action of the verification-failure dialog, so a retry starts the same timed
     * check again.
     */
    private fun retryAction(): () -> Unit = { this.onVerifyTimeout() }

    /**
     * Shows the starting length of the default message against the limit; an empty or null message
     * shows "0/2000".
     */
    private fun buildCounterLabel(it: FormTextViewElement) {
        it.i0(Gravity.END or Gravity.CENTER_VERTICAL)
        it.e0(true)
        it.B0(Color.GRAY)
        it.E0("${(content ?: "").count()}/$maxContentLength")
        it.j0(false)
        it.y0(false)
        it.v0(EdgeInsets(0,5,16,0))

        it.T().add { key, element ->
            validateCounter(key, element)
        }
    }

    /**
     * Each call schedules showVerifyFailure 30 seconds later and asks the member model to refresh
     * the captcha. A retry therefore adds another timed check, and showVerifyFailure re-checks the
     * state when each one fires.
     */
    private fun onVerifyTimeout() {
        if (isAdded){
            // The Handler is not tied to the fragment's lifecycle, so the callback may run after
            // detaching; showVerifyFailure checks isAdded before acting.
            Handler(Looper.getMainLooper()).postDelayed({ showVerifyFailure() }, 30_000)
            hideKeyboard()
            memberRegisterModel?.refreshCaptcha("invisible")
        }
    }

    /**
     * Strips the "/2000" suffix from text such as "12/2000" and parses the rest. toInt throws
     * NumberFormatException if the text has any other shape.
     */
    private fun validateCounter(key: String?, element: BaseFormElement<String>) {

        key?.let { str ->
            val numberOnly= str.replace("/$maxContentLength", "")
            numberOnly.toInt()
        }
    }

    /**
     * Acts only when verification still has not reported ready, the fragment is attached and the
     * form is built. It offers a retry through retryAction and calls G0(true) on the verification
     * row, which was built with G0(false).
     */
    private fun showVerifyFailure() {
        if (!verified && isAdded && isReady() ){
            showActionDialog(
                requireContext(),
                message = resources.getString(R.string.member_form_verif_fail),
                okTitle = resources.getString(R.string.error_retry),
                noTitle = resources.getString(R.string.common_cancel),
                okAction = retryAction()
            )
            (formBuilder.getElement(Tag.cloudflareVerify.ordinal) as FormWebElement).G0(true)
        }
    }

    /**
     * Opens the check-in section, which buildForm adds only for the SyroLio application.
     */
    private fun buildCheckinHeader(it: FormHeaderElement) {
        it.apply {
            z0(getString(R.string.syroLio_enquiryForm_checkin_info))
            B0(this@InputFormViewController.context?.let { ctx -> ContextCompat.getColor(ctx, R.color.color_HeaderGary) } ?: Color.LTGRAY)
            Y(this@InputFormViewController.context?.let { ctx -> ContextCompat.getColor(ctx, R.color.color_HeaderBg) } ?: Color.GRAY)
            isRequired = false
        }
    }
    /**
     * Returns null when there is no context. Because of the lazy above, that null is kept.
     */
    private fun createDataModel(): InputForm_DataModel? {
        return context?.let { InputForm_DataModel(it) }
    }
    /**
     * Starts on the "--" placeholder with an empty id. Submitting without a choice sends
     * ("room_type", ""), since validateForm reads the ListItem's id.
     */
    private fun buildRoomTypeDropDown(it: FormPickerDropDownElement<ListItem>) {
        it.apply {
            z0(getString(R.string.syroLio_enquiryForm_room_type))
            e0(false)
            dialogTitle = getString(R.string.syroLio_enquiryForm_room_type)
            options = roomTypes
            E0(ListItem("", "--"))
            y0(true)
            G0(true)

            T().add { key, element ->
                onRoomTypeChanged(key, element)
            }
        }
    }

    /**
     * OK handler of the success alert in didSubmitInputForm; popping the back stack closes the
     * form after a submit.
     */
    fun onDialogConfirm(di: DialogInterface, which: Int) {
        this.parentFragmentManager.popBackStack()
    }

    private fun onRoomTypeChanged(key: ListItem?, element: BaseFormElement<ListItem>) {
        println("RoomType: "+ key?.id +"  - "+ key?.name)
    }

    private fun buildNumOfPersonsDropDown(it: FormPickerDropDownElement<ListItem>) {
        it.apply {
            z0(getString(R.string.syroLio_enquiryForm_no_of_person))
            e0(false)
            dialogTitle = getString(R.string.syroLio_enquiryForm_no_of_person)
            options = numOfPersons
            E0(ListItem("", "--"))
            y0(true)
            G0(true)

            T().add { key, element ->
                onNumOfPersonsChanged(key, element)
            }
        }
    }

    private fun onNumOfPersonsChanged(key: ListItem?, element: BaseFormElement<ListItem>) {
        println("NumberOfPersons: "+ key?.id +"  - :"+ key?.name)
    }

    /**
     * The US locale keeps the pattern's digits Western on any device locale, so the text stays
     * parseable by the same pattern in onStartDateChanged.
     */
    private fun buildStartDateField(b: FormBuilder, it: FormPickerDateElement) {
        it.apply {
            dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            z0(resources.getString(R.string.syroLio_enquiryForm_checkin_date_start))
            n0("YYYY-MM-DD")
            i0(Gravity.START)
            a0(false)
            e0(false)

            T().add { key, element ->
                onStartDateChanged(b, key, element)
            }
        }
    }

    /**
     * Rejects a start date after the end date or before today, resetting the field; an end date
     * that does not parse, such as an unset one, skips only the end date comparison.
     */
    private fun onStartDateChanged(b: FormBuilder, key: FormPickerDateElement.DateHolder?, element: BaseFormElement<FormPickerDateElement.DateHolder>) {
        // Passes whether key's text is non-empty to a0. A null key becomes the string "null",
        // which the parse below rejects.
        element.a0(key.toString().count() > 0)
        try {
            val endDate = (b.getElement(Tag.checkin_end_date.ordinal) as FormPickerDateElement).R()
            Log.i(logTag11, "EndDate:" + endDate + " ")
            // A key that is not yyyy-MM-dd throws ParseException here, which the catch logs
            // without any message on the row.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(key.toString())
            if (endDate.toString().count() != 0) {
                val compareDate = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(endDate.toString()) }.getOrNull()
                if (compareDate != null && date.time > compareDate.time) {
                    element.k0("Must not greater than the end date")
                    (formBuilder.getElement(Tag.checkin_start_date.ordinal) as FormPickerDateElement).b()
                }
            }
            // A date equal to today parses to midnight, which is earlier than today's time of day,
            // so the same-day test is what lets today through while earlier days are rejected.
            if (!isSameDay(today, date!!) && today.time > date.time) {
                element.k0("Must be at least the current date")
                (formBuilder.getElement(Tag.checkin_start_date.ordinal) as FormPickerDateElement).b()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag11, e.message.toString())
        }
    }

    /**
     * Same format and settings as the start date, so the two rows' values can be parsed and
     * compared against each other.
     */
    private fun buildEndDateField(b: FormBuilder, it: FormPickerDateElement) {
        it.apply {
            dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            z0(resources.getString(R.string.syroLio_enquiryForm_checkin_date_end))
            n0("YYYY-MM-DD")
            i0(Gravity.START)
            a0(false)
            e0(false)

            T().add { key, element ->
                onEndDateChanged(b, key, element)
            }
        }
    }

    /**
     * Mirror of the start date check: the end date must not precede the start date nor today; a
     * start date that does not parse, such as an unset one, skips only the start date comparison.
     */
    private fun onEndDateChanged(b: FormBuilder, key: FormPickerDateElement.DateHolder?, element: BaseFormElement<FormPickerDateElement.DateHolder>) {
        // Passes non-empty as a0, as the start date does; a null key reaches the parse as "null"
        // and falls into the catch.
        element.a0(key.toString().count() > 0)
        try {
            val startDate = (b.getElement(Tag.checkin_start_date.ordinal) as FormPickerDateElement).R()
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(key.toString())
            // An empty or unparseable start date gives null here, which skips only the ordering
            // check and leaves the today check.
            val compareDate = if (startDate.toString().count() != 0) runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(startDate.toString()) }.getOrNull() else null
            if (compareDate != null && compareDate.time > date.time) {
                element.k0("Must not greater than the start date")
                (formBuilder.getElement(Tag.checkin_end_date.ordinal) as FormPickerDateElement).b()
            }
            // Same midnight reasoning as the start date: a date equal to today passes, while any
            // earlier day is rejected.
            if (!isSameDay(today, date!!) && today.time > date.time) {
                element.k0("Must be at least the current date")
                (formBuilder.getElement(Tag.checkin_end_date.ordinal) as FormPickerDateElement).b()
            }
        } catch (e: Exception) {
            // Every exception here, a parse failure included, is logged with this one message.
            Log.i(logTag11, "element not ready")
        }
    }

    /**
     * Marks the contact section; the name, phone, WhatsApp and email rows follow it in buildForm.
     */
    private fun buildContactHeader(it: FormHeaderElement) {
        it.apply {
            z0(getString(R.string.contactInfo))
            e0(false)
            B0(this@InputFormViewController.context?.let { ctx -> ContextCompat.getColor(ctx, R.color.color_HeaderGary) } ?: Color.LTGRAY)
            Y(this@InputFormViewController.context?.let { ctx -> ContextCompat.getColor(ctx, R.color.color_HeaderBg) } ?: Color.GRAY)
            isRequired = true
        }
    }

    /**
     * The starting value is the saved name. Each change validates against the 2 to 30 character
     * rule and marks the form as changed.
     */
    private fun buildNameField(it: FormSingleLineEditTextElement) {
        it.apply {
            i0(Gravity.START)
            f0(false)
            Z(false)
            n0(getString(R.string.contactInfo_name))
            y0(true)
            E0(name ?: "")

            T().add { key, element ->
                element.a0((key?.count() ?: 0) > 0)
                validateField(element)
                if (!formChanged){
                    formChanged = true
                }
            }
        }
    }

    /**
     * The WebView comes from the shared pool, so the same instance may have served another screen
     * before. The row starts with G0(false) and showVerifyFailure later calls G0(true) on it.
     */
    private fun buildTurnstileElement(it: FormWebElement) {
        it.apply {
            source = getString(R.string.common_cloudflare_turnstile)
            attachWebView(cloudflareTurnstile?.obtainWebView())
            G0(false)
            autoLoad = true
        }
    }

    /**
     * contactTitle is built in setupViews as the contact name followed by the company label in
     * brackets, for example "Agent(Company)", and is set only for the property application.
     */
    private fun buildContactTitleLabel(it: TextViewFormField) {
        it.apply {
            z0(contactTitle)
            maxLines = 1
            textSize = 16.0f
            B0(resources.getColor(R.color.color_black, null))
            e0(false)
            G0(contact != null)
        }
    }

    /**
     * Wrapped as a lambda so the confirmation dialog can run the submit only on OK.
     */
    private fun submitAction(): () -> Unit = { this.submitForm() }

    /**
     * Uses the pairs that validateForm collected just before the confirmation. The loading
     * indicator is shown first and is dismissed by the success or failure callback.
     */
    private fun submitForm() {
        showLoading()
        getDataModel()?.submitForm(action, adid, application, paramPairs, redirectTo ?: "")
        paramPairs.clear()
    }

    /**
     * Revalidates every tagged row and rebuilds paramPairs from scratch, so a second tap never
     * submits pairs left from the first. A row is found by matching H() against a Tag ordinal, and
     * a non-null q() after validation fails the whole form.
     */
    private fun validateForm(): Boolean {

        paramPairs.clear()
        var pass = true
        for (element in formBuilder.getElements()) {
            if (element.H() > -1) {
                println("please enter valid data " + element.t())
                println("data  -  " + element.S())
                // Focus is cleared first, so a row being edited is judged on its current text.
                element.m()?.clearFocus()
                val key: String?
                if (element.H() == Tag.Phone.ordinal) {
                    val emailElement = formBuilder.getElement(Tag.Email.ordinal) as FormEmailEditTextElement
                    if ((emailElement.R()?.count() ?: 0) == 0 || element.S().count()>0){
                        key = validateField(element)
                        if (element.q() == null){
                            if ((emailElement.R()?.count() ?: 0) == 0) {
                                emailElement.k0(null)
                            } else {
                                validateField(emailElement)
                            }
                        }
                    } else {
                        // Email filled and phone empty: the email decides. If its q() is null, the
                        // phone gets k0(null) and a null key, so no phone pair is sent; otherwise
                        // the phone is validated and fails the form.
                        if ((emailElement.R()?.count() ?: 0) > 0 && element.S().count() == 0) {
                            validateField(emailElement)
                            if (emailElement.q() != null){
                                key = validateField(element)
                            } else {
                                element.k0(null)
                                key = null
                            }
                        } else {
                            key = null
                        }
                    }
                } else if (element.H() == Tag.Email.ordinal){
                    val phoneElement = formBuilder.getElement(Tag.Phone.ordinal) as FormPhoneEditTextElement
                    if ((phoneElement.R()?.count() ?: 0) == 0 || element.S().count()>0){
                        key = validateField(element)
                        if (element.q() == null){
                            if ((phoneElement.R()?.count() ?: 0) == 0) {
                                phoneElement.k0(null)
                            } else {
                                validateField(phoneElement)
                            }
                        }
                    } else {
                        if ((phoneElement.R()?.count() ?: 0) > 0 && element.S().count() == 0) {
                            validateField(phoneElement)
                            if (phoneElement.q() != null){
                                key = validateField(element)
                            } else {
                                element.k0(null)
                                key = null
                            }
                        } else {
                            key = null
                        }
                    }
                } else {
                    // The remaining rows get their key from validateField. Rows it does not know,
                    // such as the buttons, the counter and the verification row, get null and add
                    // no pair.
                    key = validateField(element)
                }

                if (element.q() != null) {
                    pass = false
                } else {
                    key?.let {
                        // The drop-downs hold a ListItem, so their id is sent instead of the
                        // display text. Choosing "3 persons", for example, sends
                        // ("num_of_persons", "3").
                        if (it=="room_type" || it=="num_of_persons") {
                            val listItem = element.R() as ListItem
                            paramPairs.add(Pair(it, listItem.id!!))
                        } else {
                            paramPairs.add(Pair(it, element.S()))
                        }
                    }
                }
            }
        }

        // Verification is checked after the rows. While attached and unverified, the form is
        // refused even if every row passed, and only the verification prompt is shown.
        if(!verified) {
            if (isAdded) {
                showActionDialog(
                    context,
                    title = context?.resources?.getString(R.string.common_cloudflare_verify),
                    okTitle = context?.resources?.getString(R.string.common_confirm)
                )
                hideKeyboard()
                return false
            }
        }  else if (!pass) {
            if (isAdded) {
                showActionDialog(
                    context,
                    title = context?.resources?.getString(R.string.form_invalid_msg),
                    okTitle = context?.resources?.getString(R.string.common_confirm)
                )
                hideKeyboard()
            }
        }

        return pass
    }
    /**
     * Needs an attached fragment because of requireContext; it is reached through
     * actionDataModelLazy.
     */
    private fun createActionDataModel(): PropertyDetailActionDataModel {
        return PropertyDetailActionDataModel(requireContext())
    }

    /**
     * Captures the number list and the statistics settings at setupViews time, so later changes to
     * those fields do not affect an entry already in actionMap.
     */
    fun createCallAction(type:Int, value:List<Pair<String, String>>, adid:String, detailIsStatisticCount:Boolean, searchTimeStamp:String): () -> Unit {
        return {
            openCallOptions(value, type, detailIsStatisticCount, adid, searchTimeStamp )
        }
    }

    /**
     * With more than one number, a dialog lists each one as a tappable option half the screen
     * wide, followed by a 20 px spacer. With exactly one, it acts right away. An empty list does
     * nothing.
     */
    private fun openCallOptions(value: List<Pair<String, String>>, type: Int, detailIsStatisticCount: Boolean, adid: String, searchTimeStamp: String) {
        val white = R.color.color_white
        val context = if (isAdded) requireContext() else null
        context?.let { ctx ->
            val itemWidth = ctx.getScreenSize().first / 2
            if (value.size > 1) {
                val view = LayoutInflater.from(ctx).inflate(R.layout.custom_alert_message_dialog, null)
                val group = view.findViewById<LinearLayout>(R.id.ll_custom_alert_dialog_element_list)
                val titleView = view.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
                val string = ctx.getString(type)
                titleView.text = string.format("")
                // show() returns the dialog, which each option's click handler receives so it can
                // dismiss it after acting.
                val dialog = AlertDialog.Builder(ctx).setView(view).show()
                for (pair in value) {
                    val item = TextView(ctx)
                    item.layoutParams = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    item.text = pair.first
                    item.setPadding(20, 13, 20, 13)
                    item.setIconDrawable(ctx, white, white, R.drawable.call, 14, 1)
                    item.gravity = Gravity.CENTER
                    item.background = ctx.createBorderDrawable(R.color.color_LightGray, R.color.color_black, white, 2)
                    item.setOnClickListener {
                        onCallOptionClicked(type, detailIsStatisticCount, adid, searchTimeStamp, ctx, pair, dialog)
                    }
                    group.addView(item)
                    // spacing between the options
                    val spacer = View(ctx)
                    spacer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 20)
                    group.addView(spacer)
                }
            } else if (value.size == 1) {
                when (type) {
                    R.string.contactInfo_action_call -> {
                        if (detailIsStatisticCount) {
                            // The counter is incremented before the permission check, so a tap
                            // that only triggers the permission prompt is still counted.
                            actionDataModelLazy.value.incrementCounter(PropertyDetailActionDataModel.ACTION.phone, adid, searchTimeStamp)
                        }
                        // Without CALL_PHONE, request code 42 asks for it and nothing is dialled;
                        // the user has to tap again after granting it.
                        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CALL_PHONE), 42)
                        } else {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value.first().first))
                            requireContext().startActivity(intent)
                        }
                    }
                    R.string.contactInfo_action_sms -> {
                        if (detailIsStatisticCount) {
                            actionDataModelLazy.value.incrementCounter(PropertyDetailActionDataModel.ACTION.sms, adid, searchTimeStamp)
                        }
                        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + value.first().first))
                        // The second value of the pair holds the default message URL-encoded, so
                        // it is decoded as UTF-8 before being put into the SMS body.
                        intent.putExtra("sms_body", URLDecoder.decode(value.first().second, "UTF-8"))
                        requireContext().startActivity(intent)
                    }
                    R.string.contactInfo_action_whatsapp -> {
                        if (detailIsStatisticCount) {
                            actionDataModelLazy.value.incrementCounter(PropertyDetailActionDataModel.ACTION.whatsapp, adid, searchTimeStamp)
                        }
                        // For WhatsApp entries the second value is the phone's
                        // defaultMessageWebWhatsapp, which is handed to openWhatsapp instead of
                        // the number.
                        ctx.openWhatsapp(value.first().second)
                    }
                }
            }
        }
    }

    /**
     * Same per-type handling as the single-number branch of openCallOptions, but for the tapped
     * entry; the option dialog is dismissed after every case.
     */
    private fun onCallOptionClicked(type: Int, detailIsStatisticCount: Boolean, adid: String, searchTimeStamp: String, context: Context, pair: Pair<String, String>, dialog: AlertDialog) {
        when (type) {
            R.string.contactInfo_action_call -> {
                if (detailIsStatisticCount) {
                    actionDataModelLazy.value.incrementCounter(PropertyDetailActionDataModel.ACTION.phone, adid, searchTimeStamp)
                }
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CALL_PHONE), 42)
                } else {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pair.first))
                    requireContext().startActivity(intent)
                }
            }
            R.string.contactInfo_action_sms -> {
                if (detailIsStatisticCount) {
                    actionDataModelLazy.value.incrementCounter(PropertyDetailActionDataModel.ACTION.sms, adid, searchTimeStamp)
                }
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + pair.first))
                intent.putExtra("sms_body", URLDecoder.decode(pair.second, "UTF-8"))
                requireContext().startActivity(intent)
            }
            R.string.contactInfo_action_whatsapp -> {
                if (detailIsStatisticCount) {
                    actionDataModelLazy.value.incrementCounter(PropertyDetailActionDataModel.ACTION.whatsapp, adid, searchTimeStamp)
                }
                context.openWhatsapp(pair.second)
            }
        }
        dialog.dismiss()
    }

    /**
     * Runs once, from the first InputFormParams event. It sets the toolbar, fills actionMap and
     * the drop-down option lists, and wires the cancel and submit buttons. It then loads saved
     * details in the background before building the form, so everything the rows read must be
     * ready before the coroutine's main-thread step.
     */
    private fun setupViews() {

        if (furniture == null && syroLio == null ) {
            print("[$logTag11] Error: furniture or syroLio is nil")
            super.onDestroyView()
        }

        // requireView throws if called without a view; this method runs from a subscription made
        // in onViewCreated.
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarSubTitle = requireView().findViewById(R.id.tv_tool_bar_sub_title)
        toolBarSubmit = requireView().findViewById(R.id.tv_tool_bar_submit)
        toolBarCancel = requireView().findViewById(R.id.tv_tool_bar_cancel)

        when (action) {
            InputForm_DataModel.ACTION.Message -> {
                toolBarTitle?.let {
                    it.text = leaveMessageTitle ?: resources.getString(R.string.inputForm_leave_message)
                }
                when(application) {
                    InputForm_DataModel.APPLICATION.property -> {
                        // Only the property application gets contact actions, built from the
                        // contact passed in the event.
                        contact?.let { contact ->
                            contactTitle = "${contact.displayName}(${contactLabel})"
                            toolBarTitle?.text = leaveMessageTitle ?: resources.getString(R.string.inputForm_leave_message)

                            if (!contact.displayIsPhoneHidden) {
                                val listWhatsapp = ArrayList<Pair<String, String>>()
                                val listSms = ArrayList<Pair<String, String>>()
                                val listCall = ArrayList<Pair<String, String>>()

                                // Each phone always adds a call entry; an SMS entry is added when
                                // hasSMS is true and a WhatsApp entry when haswhatsapp is true. A
                                // null number becomes "". For example, two phones where only one
                                // has SMS give a two-option call dialog and a direct SMS action.
                                contact.displayPhones?.forEach  {
                                    if (it.hasSMS) {
                                        listSms.add(Pair(it.call ?: "", contact.displayDefaultMessage ?: "" ))
                                    }
                                    if(it.haswhatsapp) {
                                        listWhatsapp.add(Pair(it.call ?: "", it.defaultMessageWebWhatsapp ?: "" ))
                                    }
                                    listCall.add(Pair(it.call ?: "", ""))
                                }
                                // mutableMapOf keeps insertion order, so the buttons come out as
                                // call, WhatsApp, SMS when all three exist.
                                if (listCall.size > 0) {
                                    val string = getString(R.string.common_call)
                                    val title = string.format("") // Localized title
                                    actionMap[title] = Pair(
                                        createCallAction(R.string.contactInfo_action_call, listCall, adid, statisticCount, searchTimeStamp ?: ""),
                                        listOf(
                                            R.color.color_Lighthse28green,
                                            R.color.color_hse28green,
                                            R.color.color_white,
                                            R.drawable.call
                                        )
                                    )
                                }

                                if (listWhatsapp.size > 0) {
                                    val string = getString(R.string.contactInfo_action_whatsapp)
                                    val title = string.format("") // Localized title
                                    actionMap[title] = Pair(
                                        createCallAction(R.string.contactInfo_action_whatsapp, listWhatsapp, adid, statisticCount, searchTimeStamp ?: ""),
                                        listOf(
                                            R.color.color_Lighthse28green,
                                            R.color.color_hse28green,
                                            R.color.color_white,
                                            R.drawable.whatsapp_filled
                                        )
                                    )
                                }

                                if (listSms.size > 0) {
                                    val string = getString(R.string.contactInfo_action_sms)
                                    val title = string.format("") // Localized title
                                    actionMap[title] = Pair(
                                        createCallAction(R.string.contactInfo_action_sms, listSms, adid, statisticCount, searchTimeStamp ?: ""),
                                        listOf(
                                            R.color.color_Lighthse28green,
                                            R.color.color_hse28green,
                                            R.color.color_white,
                                            R.drawable.sms
                                        )
                                    )
                                }
                            }
                        }
                    }
                    InputForm_DataModel.APPLICATION.newProperty -> toolBarTitle?.text = resources.getString(R.string.inputForm_leave_message)
                    InputForm_DataModel.APPLICATION.Furniture -> toolBarTitle?.text = resources.getString(R.string.inputForm_leave_message)
                    else -> {}
                }
            }
            InputForm_DataModel.ACTION.EnquiryServiceApartme -> toolBarTitle?.text = resources.getString(R.string.inputForm_enquiry)
            InputForm_DataModel.ACTION.Complaint, InputForm_DataModel.ACTION.MessageComplaint -> toolBarTitle?.text = resources.getString(R.string.inputForm_complaint)

            else -> {}
        }

        // Serviced-apartment room ids and names from roomTypeValues follow the placeholder.
        roomTypes.add(ListItem("", "--"))
        roomTypeValues?.let { list ->
            list.forEach {
                roomTypes.add(ListItem(it.id, it.name))
            }
        }

        numOfPersons.add(ListItem("", "--"))
        // Produces ids "1" to "8". The eighth label ends with the "or above" text, and the others
        // end with a trailing space from the empty branch.
        for (i in 1..8) {
            val id = i.toString()
            val title = "${i} ${resources.getString(R.string.syroLio_enquiryForm_person)} ${if (i == 8) resources.getString(R.string.syroLio_enquiryForm_or_above) else ""}"
            numOfPersons.add(ListItem(id, title))
        }

        // The data model reports submit results through didSubmitInputForm and the failure
        // callbacks, which this fragment implements.
        getDataModel()?.delegate = this


        toolBarBack?.visibility = View.GONE
        toolBarSubTitle?.visibility = View.VISIBLE
        toolBarSubmit?.visibility = View.VISIBLE
        toolBarCancel?.visibility = View.VISIBLE
        // Message and complaint subtitles depend on the application; comments and
        // serviced-apartment enquiries show their own id label followed by adid.
        when (action) {
            InputForm_DataModel.ACTION.Message, InputForm_DataModel.ACTION.Complaint -> {
                when (application) {
                    InputForm_DataModel.APPLICATION.property ->  toolBarSubTitle?.text = resources.getString(R.string.property_detail_adid, adid)
                    InputForm_DataModel.APPLICATION.newProperty -> toolBarSubTitle?.text = resources.getString(R.string.new_property_detail_adid, adid)
                    InputForm_DataModel.APPLICATION.Furniture -> toolBarSubTitle?.text = resources.getString(R.string.furniture_id)+": "+adid
                    InputForm_DataModel.APPLICATION.SyroLio -> toolBarSubTitle?.text = resources.getString(R.string.syroLio_id)+": "+adid
                    else -> {}
                }
            }
            InputForm_DataModel.ACTION.MessageComplaint -> toolBarSubTitle?.text = resources.getString(R.string.comment_id)+": "+adid
            InputForm_DataModel.ACTION.EnquiryServiceApartme -> toolBarSubTitle?.text = resources.getString(R.string.syroLio_id)+": "+adid

            else -> {}
        }

        // The throttled listener limits repeated taps. After an edit, a discard confirmation
        // appears first; otherwise the screen closes at once.
        toolBarCancel?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (formChanged){
                    showActionDialog(
                        context,
                        title = resources.getString(R.string.furniture_form_donate_reminder),
                        message = resources.getString(R.string.form_confirm_discard_msg),
                        okTitle = resources.getString(R.string.common_confirm),
                        noTitle = resources.getString(R.string.common_cancel),
                        okAction = createPopAction()
                    )
                } else {
                    createPopAction().invoke()
                }
            }
        })
        // Hides the keyboard, then validates. A failure gets no extra dialog here because
        // validateForm shows its own.
        toolBarSubmit?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {

                println("submit start--")
                this@InputFormViewController.hideKeyboard()
                context?.let { ctx ->
                    if (validateForm()) {
                        showMessageDialog(
                            ctx,
                            title = ctx.getString(R.string.common_confirm)+" "+ctx.getString(R.string.common_submit)+"?",
                            message = ctx.getString(R.string.form_confirm_irreversible_msg).toString(),
                            okAction = submitAction()
                        )
                    }
                }
            }
        })

        // load the saved contact details, then build the form on the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // The fields are written on the IO thread and read only after withContext switches to
            // Main, so setupForm starts with the loaded values. Keys that are missing give
            // whatever AppPreferences.getString returns for them.
            name = AppPreferences.getString("FormName")
            phone = AppPreferences.getString("FormPhone")
            email = AppPreferences.getString("FormEmail")
            whatsapp = AppPreferences.getString("Formwhatsapp")
            // This coroutine scope is not tied to the fragment's lifecycle; setupForm handles a
            // missing view by building nothing.
            withContext(Dispatchers.Main) {
                setupForm()
                // the security check starts with the form, as the detail page's enquiry form starts it
                onVerifyTimeout()
            }
        }
    }

    /**
     * True once setupForm has assigned formBuilder; isInitialized avoids the exception a lateinit
     * read would throw before then.
     */
    private fun isReady(): Boolean {
        return this::formBuilder.isInitialized
    }

    /** Shows the form's rows again (FormReadyCoroutine); does nothing before the form is built. */
    fun refreshForm() {
        if (isReady()) formBuilder.refresh()
    }

    /**
     * Builds the rows into the RecyclerView, then registers the custom view binders that draw the
     * custom rows.
     */
    @SuppressLint("SimpleDateFormat")
    private fun setupForm() {
        // If the view is gone the builder is never assigned and the registration calls below are
        // skipped.
        view?.let { view ->
            recyclerView = view.findViewById(R.id.input_form_recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // A recreated view first hands the old form's WebView back.
            if (isReady()) {
                cloudflareTurnstile?.discardWebView((formBuilder.getElement(InputForm_ViewController.Tag.cloudflareVerify.ordinal) as FormWebElement).webView)
            }
            // The form-wide listener does nothing; validation runs in each row's own callback
            // added in the build methods.
            formBuilder = form(recyclerView, object : OnFormElementValueChangedListener {
                override fun onValueChanged(formElement: BaseFormElement<*>) {
                }
            }, true) {
                buildForm(this)
            }
        }
        // Without a view nothing was built, so binder registration is skipped as well.
        if (!isReady()) return
        // Binders are registered after the elements exist, and each one receives the same builder,
        // so its rows can reach the other rows.
        formBuilder.registerCustomViewBinder(CustomViewBinder(requireContext(), formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(FormLabelBinder(requireContext(), formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(EmailFormSection(requireContext(), formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(WebViewFormElementRenderer(requireContext(), formBuilder, null).viewRenderer())
    }

    /**
     * Row order here is the on-screen order and the order validateForm walks. Rows are given Tag
     * ordinals as ids, and getElement looks rows up by those ids. The check-in rows appear only
     * for the SyroLio application.
     */
    private fun buildForm(b: FormBuilder) {
        b.cusWebView(Tag.cloudflareVerify.ordinal) { buildTurnstileElement(this) }
        b.customLabel { buildContactTitleLabel(this) }
        b.customLabel(Tag.displayPhoneHiddenMessage.ordinal) { buildPhoneHiddenLabel(this) }
        b.cusButton(Tag.Contact.ordinal) { buildCallButton(this) }
        b.requiredHeader { buildRequiredHeader(this) }
        b.header { buildCommentHeader(this) }
        b.textArea(Tag.Message.ordinal) { buildMessageArea(b, this) }
        b.textView(Tag.Counter.ordinal) { buildCounterLabel(this) }
        if (application == InputForm_DataModel.APPLICATION.SyroLio) {
            b.requiredHeader { buildCheckinHeader(this) }
            b.dropDown<ListItem>(Tag.room_type.ordinal) { buildRoomTypeDropDown(this) }
            b.date(Tag.checkin_start_date.ordinal) { buildStartDateField(b, this) }
            b.date(Tag.checkin_end_date.ordinal) { buildEndDateField(b, this) }
            b.dropDown<ListItem>(Tag.num_of_persons.ordinal) { buildNumOfPersonsDropDown(this) }
        }
        b.requiredHeader { buildContactHeader(this) }
        b.text(Tag.Name.ordinal) { buildNameField(this) }
        b.phone(Tag.Phone.ordinal) { buildPhoneField(b, this) }
        b.`switch`<String>(Tag.whatsapp.ordinal) { buildWhatsappSwitch(this) }
        b.email(Tag.Email.ordinal) { buildEmailField(b, this) }
        b.requiredHeader { buildEmptyHeader(this) }
        b.button(Tag.submit.ordinal) { buildSubmitButton(this) }
        b.button(Tag.reset.ordinal) { buildResetButton(this) }
        b.header { buildHeaderStyle(this) }
    }

    /**
     * Fires on every back-stack change, but acts only when the depth returns to stateCode,
     * recorded in onViewCreated. For example, when a web page pushed above this form is popped,
     * the pop action is registered again.
     */
    private fun onBackStackChanged() {
        if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
            ActionRunner().register(createPopAction())
        }
    }

    fun hideKeyboard() {
        // Reads the token from this fragment's view, so after the view is gone the call has no
        // window to act on.
        val imm = (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Resets the name, phone, email and message rows, turns the switch off with "0", and erases
     * the saved copies, so the next form also starts empty. It needs the form to have been built.
     */
    fun clearForm() {

        (formBuilder.getElement(Tag.Email.ordinal) as FormEmailEditTextElement).b()
        (formBuilder.getElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).b()
        (formBuilder.getElement(Tag.Name.ordinal) as FormSingleLineEditTextElement).b()
        (formBuilder.getElement(Tag.Message.ordinal) as FormMultiLineEditTextElement).b()
        (formBuilder.getElement(Tag.whatsapp.ordinal) as FormSwitchElement<String>).E0("0")

        AppPreferences.putString("FormName", "")
        AppPreferences.putString("FormPhone", "")
        AppPreferences.putString("FormEmail", "")
        AppPreferences.putString("Formwhatsapp", "0")
    }

    /**
     * Creates the model on first use; see the lazy field for why an early null stays null.
     */
    fun getDataModel(): InputForm_DataModel? = dataModelLazy.value

    /**
     * Passes a localized message or null to each known row's k0 and returns the row's submission
     * key, which is its Tag name in lowercase, such as "checkin_start_date". Rows without a case
     * return null and add no pair.
     */
    fun validateField(element: BaseFormElement<*>): String? {

        return if (element.H() == Tag.Message.ordinal) {
            // Message: empty gets the required text, 1 or 2 characters get the "at least 3" text,
            // and 3 or more pass.
            if (element.S().count() == 0) {
                element.k0(getString(R.string.form_required))
            } else if (element.S().count() < 3) {
                val string = getString(R.string.form_invalid_least)
                element.k0(string.format("3"))
            } else {
                element.k0(null)
            }
            Tag.Message.toString().lowercase()
        } else if (element.H() == Tag.Name.ordinal) {
            // Name: blank after trim is required. The length limits count untrimmed characters, so
            // " a" passes as two characters.
            if (element.S().trim().count() == 0) {
                element.k0(getString(R.string.form_required))
            } else if (element.S().count() > maxNameLength) {
                val string = getString(R.string.form_invalid_lenght)
                element.k0(string.format(maxNameLength))
            } else if (element.S().count() < minNameLength) {
                val string = getString(R.string.form_invalid_least)
                element.k0(string.format(minNameLength))
            } else {
                element.k0(null)
            }
            Tag.Name.toString().lowercase()
        } else if (element.H() == Tag.Phone.ordinal) {
            // Phone: any non-digit is invalid, empty is required, and fewer than 8 digits is
            // invalid. "1234567" fails and "12345678" passes.
            if (!phoneRegex.matches(element.S()) && element.S().count() != 0) {
                element.k0(getString(R.string.form_invalid_phone))
            } else if (element.S().count() == 0) {
                element.k0(getString(R.string.form_required))
            } else if (element.S().count()<8) {
                element.k0(getString(R.string.form_invalid_phone))
            } else {
                element.k0(null)
            }
            Tag.Phone.toString().lowercase()
        } else if (element.H() == Tag.Email.ordinal) {
            // Email: non-empty text must match Android's EMAIL_ADDRESS pattern; empty text gets
            // the required message. validateForm skips this check when the phone alone is enough.
            if (element.S() != "") {
                if (!Patterns.EMAIL_ADDRESS.matcher(element.S()).matches()) {
                    element.k0(getString(R.string.form_invalid_email))
                } else {
                    element.k0(null)
                }
            } else {
                element.k0(getString(R.string.form_required))
            }
            Tag.Email.toString().lowercase()
        } else if (element.H() == Tag.Captcha_phrase.ordinal) {
            if (element.S().count() == 0) {
                element.k0(getString(R.string.form_required))
            } else {
                element.k0(null)
            }
            Tag.Captcha_phrase.toString().lowercase()
        } else if (element.H() == Tag.whatsapp.ordinal) {
            Tag.whatsapp.toString().lowercase()
        } else if (element.H() == Tag.checkin_start_date.ordinal) {
            Tag.checkin_start_date.toString().lowercase()
        } else if (element.H() == Tag.room_type.ordinal) {
            Tag.room_type.toString().lowercase()
        } else if (element.H() == Tag.num_of_persons.ordinal) {
            Tag.num_of_persons.toString().lowercase()
        } else if (element.H() == Tag.checkin_end_date.ordinal) {
            Tag.checkin_end_date.toString().lowercase()
        } else {
            null
        }
    }

    /**
     * Compares calendar days in the default time zone by formatting both dates as yyyy-MM-dd and
     * comparing the strings, so the time of day is ignored.
     */
    fun isSameDay(currentDate: Date, compereDate: Date): Boolean {

        val currentDateString = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate).toString()
        val compareDateString = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(compereDate).toString()
        return currentDateString == compareDateString
    }

    fun setFurniture(furniture: FurnitureBundle?) {
        this.furniture = furniture
    }

    fun setSyroLio(syroLio: SyroLio?) {
        this.syroLio = syroLio
    }

    /**
     * The back callback is bound to this fragment's lifecycle, so it stops handling back once the
     * fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Unlike the toolbar cancel button, back closes the form without asking, even
                // after edits.
                createPopAction().invoke()
            }
        }
        activity?.onBackPressedDispatcher?.addCallback(
            this, // lifecycle owner
            callback
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_input_form_view_controller, container, false)
    }

    /**
     * Returns the verification WebView to the shared pool before dropping the pool reference;
     * nothing is released if the form was never built.
     */
    override fun onDestroy() {
        super.onDestroy()
        memberRegisterModel = null
        // The WebView is returned only when the form was built, through both the row's WebView and
        // its container; any exception during the release is printed and teardown continues.
        cloudflareTurnstile?.takeIf { isReady() }?.let {

            val turnstileElement = formBuilder.getElement(InputForm_ViewController.Tag.cloudflareVerify.ordinal) as FormWebElement
            turnstileElement.let {

                try {

                    it.webView?.let { webview ->
                        it.container?.let { wrapper ->
                            it.webView?.let { cloudflareTurnstile?.releaseWebView(wrapper, it) }
                        }
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            cloudflareTurnstile = null
        }
        // releaseFragment is given this fragment's container id once the pool is no longer
        // referenced.
        releaseFragment(id)
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated, so a destroyed view no longer reacts to
        // back-stack changes.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    /**
     * The Baidu page end pairs with the page start in onResume, and both apply only when the
     * "baiduAnalytics" preference is on.
     */
    override fun onPause() {
        super.onPause()
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false))
            {
                StatService.onPageEnd(requireContext(), logTag11)
                requireContext().dismissLoading()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The application value is logged as part of the screen name, for example
        // "InputFormVC_property_onResume".
        logScreenView("${logTag11}_${application}_onResume")
        if (isAdded){
            if (AppPreferences.getBoolean("baiduAnalytics", false))
            {
                StatService.onPageStart(requireContext(), logTag11)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        println("on stop")
        // The keyboard is hidden on stop only on API levels below 28 (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            hideKeyboard()
        }
    }

    /**
     * Registers the pop action, then records the back-stack depth before the models, the WebView
     * pool and the event subscription are set up. Everything setupViews needs from here therefore
     * exists before the event is handled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logScreenView("${logTag11}_${application}")

        ActionRunner().register(createPopAction())

        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        // The depth at creation is what onBackStackChanged compares against to tell that the user
        // is back on this form.
        stateCode = parentFragmentManager.backStackEntryCount
        actionDataModelLazy.value.delegate = this

        val model = MemeberRegisterFormDataModel(requireContext())
        model.delegate = this
        memberRegisterModel = model

        cloudflareTurnstile = WebViewPool.getInstance()
        cloudflareTurnstile?.delegate = this

        // Only the first event is applied; ready blocks the rest, so setupViews never adds its
        // toolbar actions or list entries twice.
        eventBus.bindLifecycle(this).subscribeTo(InputFormParams::class.java, false) { event ->
            if (!ready) {
                this.action = event.action
                this.application = event.application
                // The fallbacks here keep adid and commentTitle non-null, and statisticCount
                // false, when the event leaves them out.
                this.adid = event.adid ?: ""
                this.commentTitle = event.commentFormTitle ?: ""
                this.content = event.detailEnquiryFormDefaultMsg
                this.contactLabel = event.companyName
                this.setFurniture(event.furniture)
                this.setSyroLio(event.syroLio)
                this.contact = event.contact
                this.statisticCount = event.statisticCount ?: false
                this.searchTimeStamp = event.timeStamp
                this.leaveMessageTitle = event.title

                setupViews()

                ready = true
            }
        }
    }

    /**
     * Empty or null HTML is ignored. Otherwise the HTML is set on the verification row, which
     * needs the form to be built.
     */
    override fun didCloudflareTurnstile(html: String?) {
        html?.takeIf { it.isNotEmpty() }?.let {
            (formBuilder.getElement(Tag.cloudflareVerify.ordinal) as FormWebElement).html = it

        }
    }


    /**
     * The member-registration and verification results below need no handling on this screen.
     */
    override fun didMobileVerifyCodeCheck(result: Boolean, msg: String?) {
    }

    override fun didPhoneCheck(
        canSendSms: Boolean,
        phone_email_status: String?,
        waiting_for_email_verify: String?,
        msg: String?
    ) {

    }

    override fun didEmailCheck(result: Boolean, msg: String?) {

    }

    override fun didSubmitForm(result: Boolean, msg: String?) {

    }

    override fun didRequestSmsCode(result: Boolean, msg: String?) {

    }

    override fun didrequestPrivacyTerms(register: RegisterSettings?) {

    }

    override fun didVerifyCodeCheck(result: Boolean, msg: String) {

    }

    override fun didForgotPasswordWithCode(
        email: String,
        userId: String,
        emailVerifyCode: String
    ) {

    }
    /**
     * Wrapped as a lambda so the error dialog's OK can run the redirect later, using the
     * FragmentManager captured now.
     */
    fun createRedirectAction(redirectTo: String?, fragmentManager: FragmentManager): () -> Unit  {
        return {
            openRedirect(redirectTo, fragmentManager)
        }

    }

    /**
     * Only the "member_profile" and "member_login" values open a web page into this form's
     * container; any other value, null included, is only logged.
     */
    private fun openRedirect(redirectTo: String?, fragmentManager: FragmentManager) {
        if (redirectTo == "member_profile") {
            val htmlViewController = WebViewFragment.create(vrLink = "https://m.site.example/accounts", title = "")
            addFragment(R.id.input_form_fragment_container, htmlViewController, fragmentManager, "HtmlVC")
        } else if (redirectTo == "member_login") {
            val htmlViewController = WebViewFragment.create(vrLink = "https://m.site.example/login", title = "")
            addFragment(R.id.input_form_fragment_container, htmlViewController, fragmentManager, "HtmlVC")
        } else {
            Log.i(logTag11, "redirect to")
        }
    }

    /**
     * Dismisses any loading indicator, then shows the server message with no title; its OK follows
     * the redirect value from the failure.
     */
    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        context?.let { context ->

            loadingDialog?.dismiss()
            showMessageDialog(
                context,
                title = "",
                message = errorMsg,
                okAction = createRedirectAction(redirectTo, parentFragmentManager)
            )
        }

        context?.dismissLoading()

    }

    /**
     * Saves the submitted name, phone, email and switch value for the next form; setupViews reads
     * them back. The success alert's title is the server result, and confirming it closes the
     * form.
     */
    override fun didSubmitInputForm(result: String?) {
        if (isAdded) {
            AppPreferences.putString("FormName", (formBuilder.getElement(Tag.Name.ordinal) as FormSingleLineEditTextElement).S() )
            AppPreferences.putString("FormPhone", (formBuilder.getElement(Tag.Phone.ordinal) as FormPhoneEditTextElement).S() )
            AppPreferences.putString("FormEmail", (formBuilder.getElement(Tag.Email.ordinal) as FormEmailEditTextElement).S() )
            AppPreferences.putString("Formwhatsapp", (formBuilder.getElement(Tag.whatsapp.ordinal) as FormSwitchElement<String>).S() )

            context?.let { ctx ->
                ctx.dismissLoading()
                val alert = AlertDialog.Builder(ctx).create()
                alert.setTitle(result)
                alert.setButton(DialogInterface.BUTTON_POSITIVE,resources.getText(R.string.common_confirm), DialogInterface.OnClickListener { di, which ->
                    this.onDialogConfirm(di, which)
                })
                alert.show()
            }
            println("didSubmitInputForm - $result")
        }
    }

    /**
     * Any message whose functionName differs resets verified to false, so a later message can undo
     * an earlier ready.
     */
    override fun didFromJsAndroid(data: JSONObject) {
        // The verification widget's page reports it is ready: the form may be submitted.
        verified = data.optString("functionName") == "turnstile_ready"
    }

    override fun didIncrementCounter(contacts: List<Contact>?) {

    }
    /**
     * Both failure overloads show the error through showError with the server's message, code and
     * redirect; the fatal and dismiss flags are not used.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        showError(errorMsg, errorCode, redirectTo)
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?
    ) {
        showError(errorMsg, errorCode, redirectTo)
    }

    /**
     * Results from the member registration model need no handling on this screen.
     */
    override fun didMemeberRegisterForm(
        tag: MemeberRegisterFormDataModel.TAG,
        result: Boolean,
        msg: String?
    ) {
    }


    /**
     * Ordinals serve as row ids in buildForm and getElement, and lowercase names serve as
     * submission keys. Reordering entries therefore changes the ids, and renaming one changes the
     * key the server receives; for example, Name becomes "name".
     */
    enum class Tag() {
        Contact, displayPhoneHiddenMessage, Message, Name, Phone, whatsapp, Email, Captcha_phrase, cloudflareVerify, Counter, SegmentedElement, room_type, checkin_start_date, checkin_end_date, num_of_persons, apartment_id, submit, reset
    }
}
