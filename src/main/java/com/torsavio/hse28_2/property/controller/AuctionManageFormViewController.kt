/*
 * Shows a form for creating or editing one auction event under a plan, loads the event's data
 * through AuctionMangeFormDataModel and submits the edited values back through it. onCreate reads
 * the planID and auctionID arguments and claims the back action. onViewCreated creates the data
 * model, builds the toolbar, list and form through setupToolbarAndList, setupForm and
 * buildFormElements, then posts loadAuctionData. The model answers through the delegate callbacks:
 * didRecieveDataUpdate fills the elements, didSubmit updates the auctions list after a save, and
 * didFailWithError shows an error. Each tagged element is created and looked up by a FormTag
 * ordinal; validateForm turns those ordinals into request keys while rebuilding formData, which
 * submitForm then sends, and leaving goes through finishAndClose, which hands auctions to the
 * delegate and pops the back stack.
 */
package com.torsavio.hse28_2.property.controller

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import reporting.ErrorReporter

import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.CustomLabelElement
import com.torsavio.hse28_2.basic.model.CustomSwitchElement
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showPopUp
import com.torsavio.hse28_2.property.model.AuctionMangeFormDataModel
import com.torsavio.hse28_2.property.model.AuctionMangeFormDataModelDelegate
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormTextViewElement
import com.thejuki.kformmaster.model.FormPickerDateElement

import app.form2.AreaFormSection
import app.form2.BasicFormSection
import app.form2.BlockFormBuilder
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FormLabelBinder
import app.form2.PhotoPickerFormBuilder

import app.binding.AuctionManageFormBinding

import hk.com.squarefoot.app.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import auctiondata.FormInfo

import prefs.AppPreferences

import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.dateTime
import com.thejuki.kformmaster.helper.form
import com.thejuki.kformmaster.helper.textView

import app.search.AppNavigation
import app.swipe.ActionRunner
import insets.EdgeInsets

/**
 * Acts both as the fragment hosting the form and as the data model's delegate; onViewCreated sets
 * dataModel.delegate to this, so the model's callbacks arrive here.
 */
class AuctionManageFormViewController : ErrorHandlingFragment(), AuctionMangeFormDataModelDelegate {

    /**
     * Set in onCreateView; view access goes through requireBinding, which throws while this is
     * still null.
     */
    private var binding : AuctionManageFormBinding? = null
    private var photoUris = mutableListOf<Map<Uri, Int>>()
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned inside setupForm. didRecieveDataUpdate, validateForm and validateElement read it,
     * so they depend on setupToolbarAndList having run first, which onViewCreated ensures for the
     * first load by posting the request after building the form.
     */
    private lateinit var formBuilder: FormBuilder
    /**
     * Created in setupToolbarAndList and removed both in onDestroyView and in finishAndClose.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var frameLayout: FrameLayout? = null
    /**
     * Read from the "appLang" preference in onViewCreated, falling back to APP_LANG.Unknow; passed
     * to each text element and compared with APP_LANG.English in didSubmit to choose which event
     * name to show.
     */
    private var language:String? = null
    /**
     * Created in onViewCreated; the safe calls elsewhere turn requests into no-ops before that.
     */
    private var dataModel:AuctionMangeFormDataModel? = null
    /**
     * Stored by didFailWithError together with lastErrorCode.
     */
    private var lastErrorMsg:String? = null
    private var lastErrorCode:String? = null
    val logTag = "AuctionManageFormVC"
    /**
     * Entries for the auction_id dropdown, assigned as its options when the form is built;
     * didSubmit replaces or appends the saved auction here, and finishAndClose passes the list to
     * the delegate.
     */
    var auctions:MutableList<CategoryItem> = mutableListOf()
    /**
     * Both come from the fragment arguments; without a planId no data is ever requested and the
     * loading overlay starts hidden.
     */
    private var planId:String? = null
    private var auctionId:String? = null
    /**
     * Rebuilt from formInfo.durations on every data update and then set as the duration dropdown's
     * options.
     */
    private var durationOptions:MutableList<CategoryItem> = mutableListOf()
    /**
     * Character limits, each passed to its text element's w0 and shown as the denominator of the
     * matching counter, for example "0/30" for the Chinese event name at start.
     */
    private val eventNameMax = 30
    private val eventNameEngMax = 100
    private val addressMax = 200
    private val addressEngMax = 500

    var delegate: AuctionManageFormViewControllerDelegate? = null

    private var formInfo:FormInfo? = null

    /**
     * The ordinal of each constant is the tag its form element is created and looked up with, and
     * value is the request key returned by formKeyFor; an empty value marks an element whose
     * content is never sent. Reordering constants shifts the ordinals everywhere at once:
     * auction_id is ordinal 1 with key "id", event_name is ordinal 2, and edit is ordinal 15.
     */
    enum class FormTag(val value: String) {
        reminder(""),
        auction_id("id"),
        event_name("event_name"),
        event_name_eng("event_name_eng"),
        event_name_count(""),
            event_name_eng_count(""),
        address("address"),
        address_eng("address_eng"),
        address_count(""),
        address_eng_count(""),
        date_start("date_start"),
        duration("duration"),
        auction_cancelled("auction_cancelled"),
        add(""),
        submit(""),
        edit(""),
    }

    /**
     * Returns a new lambda on each read that calls finishAndClose; the back-press callback, the
     * toolbar back button, ActionRunner and the confirmation popups all close the screen through
     * it.
     */
    private val createPopAction: () -> Unit get() {
        return { this.finishAndClose() }
    }

    // When this fragment is again the top one in the back stack, it takes over the back action
    private val handleBackStackChange: () -> Unit get() {
        // Runs on each back-stack change. The Glide request-manager fragment is filtered out so it
        // cannot count as the top fragment, and the back action is registered again only when the
        // last remaining fragment's tag equals logTag.
        return {
            if (isAdded) {
                val fragmentIndex = parentFragmentManager.fragments.filterNot {
                    it.tag == "com.bumptech.glide.manager"
                }.last().tag
                if (fragmentIndex == logTag) {
                    Log.i(logTag, "$logTag addOnBackStackChangedListener - fragmentIndex isLast:$fragmentIndex")
                    ActionRunner().setBackAction(createPopAction)
                }
            }
        }
    }

    /**
     * Nothing is requested without a planId; a null auctionId is sent as "0", the same id the add
     * button and an empty dropdown selection send.
     */
    private val loadAuctionData: () -> Unit get() {
        return {
            if (planId != null) {
                dataModel?.requestData(planId!!, auctionId ?: "0")
            }
        }
    }

    /**
     * Curried: given a navigation target it returns a no-argument action that calls openRedirect,
     * which didFailWithError stores as retryAction.
     */
    private val redirectAction: (AppNavigation) -> () -> Unit get() { return { x -> { openRedirect(x) } } }

    /**
     * Navigation into R.id.fl_container through the parent fragment manager happens only while the
     * fragment is attached, since parentFragmentManager throws otherwise.
     */
    private val openRedirect: (AppNavigation) -> Unit get() { return { openRedirect2 ->
        if (isAdded) {
            openRedirect2.navigateToPage(R.id.fl_container, parentFragmentManager, sourceFragment = this)
        }
    } }

    /**
     * Throws a NullPointerException if used before onCreateView has inflated the binding.
     */
    private fun requireBinding(): AuctionManageFormBinding {
        return binding!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys "planID" and "auctionID" match the ones written by newInstance; a missing key
        // leaves its field null.
        if (arguments != null) {
            planId = requireArguments().getString("planID")
            auctionId = requireArguments().getString("auctionID")
        }

        val activity1 = activity
        // The callback is tied to this fragment's lifecycle, so while it is active the system back
        // press closes the form through createPopAction.
        activity1?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction()
            }
        })

        // Hide bottom nav bar
        activity?.apply {
            // Looked up in the host activity; when the view is not found the safe call skips it.
            val bottomNavBar = findViewById<BottomNavigationView>(R.id.bottom_navigation)
            bottomNavBar?.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = AuctionManageFormBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * Drops the photo picker, view references and any pending formData pairs when the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        photoPicker = null
        recyclerView = null
        frameLayout = null
        formData.clear()
    }

    override fun onDestroyView() {
        // The listener is removed before super.onDestroyView so the parent manager stops calling
        // handleBackStackChange once the view is gone.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onPageStart in onResume under the same logTag; both are gated by the
        // "baiduAnalytics" preference, which defaults to false.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }

    }

    override fun onResume() {
        super.onResume()
        this.logFragmentScreenView("${logTag}_onResume")

        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.logFragmentScreenView(logTag)

        // The model and its delegate must exist before any request is made, because every data
        // callback arrives through that delegate.
        dataModel = AuctionMangeFormDataModel(requireContext())
        dataModel!!.delegate = this

        language = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)

        // The overlay is shown only when a planId will trigger a load; otherwise nothing would
        // ever hide it.
        requireBinding().flLoading.setVisibleOrGone(planId != null)
        setupToolbarAndList()

        // Posted to the view's message queue so the request starts after setupToolbarAndList has
        // built the form that didRecieveDataUpdate writes into.
        requireView().post { loadAuctionData() }
    }

    override fun didFailWithError(errorCode:String?, errorMsg:String, fatal:Boolean, redirectTo:AppNavigation?, dismissVCOnCancel:Boolean?) {
        // The overlay is hidden and the error shown only while attached; when redirectTo is given,
        // the inherited retryAction becomes navigation to that target.
        if (isAdded) {
            requireBinding().flLoading.setVisibleOrGone(false)

            lastErrorMsg = errorMsg
            lastErrorCode = errorCode

            if (redirectTo != null) {
                retryAction = redirectAction(redirectTo)
            }

            showError(errorMsg, errorCode)
        }
    }

    override fun didRecieveDataUpdate(formInfo: FormInfo?) {
        this.formInfo = formInfo
        // The options are cleared first so repeated loads, such as switching auctions in the
        // dropdown, do not pile up durations.
        durationOptions.clear()
        if (formInfo != null) {
            formInfo.durations?.forEach { option ->
                if (option != null) {
                    // Each non-null option becomes a CategoryItem flagged as selected when its id
                    // equals selectedDuration; options with ids "7" and "14" and selectedDuration
                    // "14" give only the second item the flag.
                    durationOptions.add(CategoryItem(option.id, option.name, option.id == formInfo.selectedDuration))
                }
            }
        }

        // The reminder element receives the reminder text through z0 and, through G0, a flag that
        // is true only for a non-empty reminder; a null formInfo gives null and false.
        val reminder = formBuilder.getFormElement(FormTag.reminder.ordinal) as CustomLabelElement
        reminder.z0(formInfo?.reminder)
        reminder.G0(formInfo?.reminder?.isNotEmpty() == true)

        // For each of the four text fields a non-empty value is passed to E0, while a null
        // formInfo or a null or empty value calls b() on that element instead.
        if (formInfo != null && formInfo.eventName?.isNotEmpty() == true) {
            (formBuilder.getFormElement(FormTag.event_name.ordinal) as FormCustomEditTextElement).E0(formInfo.eventName)
        }
        else {
            (formBuilder.getFormElement(FormTag.event_name.ordinal) as FormCustomEditTextElement).b()
        }

        if (formInfo != null && formInfo.eventNameEng?.isNotEmpty() == true) {
            (formBuilder.getFormElement(FormTag.event_name_eng.ordinal) as FormCustomEditTextElement).E0(formInfo.eventNameEng)
        }
        else {
            (formBuilder.getFormElement(FormTag.event_name_eng.ordinal) as FormCustomEditTextElement).b()
        }

        if (formInfo != null && formInfo.address?.isNotEmpty() == true) {
            (formBuilder.getFormElement(FormTag.address.ordinal) as FormCustomEditTextElement).E0(formInfo.address)
        }
        else {
            (formBuilder.getFormElement(FormTag.address.ordinal) as FormCustomEditTextElement).b()
        }

        if (formInfo != null && formInfo.addressEng?.isNotEmpty() == true) {
            (formBuilder.getFormElement(FormTag.address_eng.ordinal) as FormCustomEditTextElement).E0(formInfo.addressEng)
        }
        else {
            (formBuilder.getFormElement(FormTag.address_eng.ordinal) as FormCustomEditTextElement).b()
        }

        (formBuilder.getFormElement(FormTag.auction_cancelled.ordinal) as CustomSwitchElement).checked = (formInfo?.auctionCancelled == "1")

        // The stored start is parsed with the pattern "yyyy-MM-dd HH:mm:ss" in Locale.US; a parse
        // exception, a null or empty value and a null formInfo all set the picker to the current
        // time.
        if (formInfo != null) {
            val dateStart = formInfo.dateStart
            if (!dateStart.isNullOrEmpty()) {
                val date = try {
                    requireNotNull(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateStart))
                } catch (e: Exception) {
                    Date()
                }
                (formBuilder.getFormElement(FormTag.date_start.ordinal) as FormPickerDateElement).setDateValue(date)
            }
            else {
                (formBuilder.getFormElement(FormTag.date_start.ordinal) as FormPickerDateElement).setDateValue(Date())
            }
        }
        else {
            (formBuilder.getFormElement(FormTag.date_start.ordinal) as FormPickerDateElement).setDateValue(Date())
        }

        (formBuilder.getFormElement(FormTag.duration.ordinal) as DropDownFormElement).options = (durationOptions)

        // The overlay is hidden last, after every element has been updated.
        requireBinding().flLoading.setVisibleOrGone(false)
    }

    /**
     * form() builds the element list from buildFormElements into rvAuctionManageForm with the
     * FormValueListener; the custom view binders are registered afterwards, each constructed with
     * the finished formBuilder.
     */
    private val setupForm: () -> Unit get() {
        return {
            val listener = FormValueListener()
            formBuilder = form(
                requireBinding().rvAuctionManageForm,
                listener,
                true
            ) { buildFormElements(this) }

            formBuilder.registerCustomViewBinder(BlockFormBuilder(requireContext(), formBuilder, null).viewBinder)
            formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).binder)
            formBuilder.registerCustomViewBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
            formBuilder.registerCustomViewBinder(CategoryFormElements(requireContext(), formBuilder, null).renderer)
            formBuilder.registerCustomViewBinder(
                PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).renderer
            )
            formBuilder.registerCustomViewBinder(FormLabelBinder(requireContext(), formBuilder, null).renderer)
            formBuilder.registerCustomViewBinder(AreaFormSection(requireContext(), formBuilder, null).binder)
            formBuilder.registerCustomViewBinder(DialogPickerElement(requireContext(), formBuilder, null).renderer)
            formBuilder.registerCustomViewBinder(BrandFormElements(requireContext(), formBuilder, null).renderer)
        }
    }

    /**
     * Elements are added in display order. Elements given a FormTag ordinal can be fetched later
     * with getFormElement, while the untagged headers and the reset button are never looked up.
     */
    private fun buildFormElements(form: FormBuilder) {
        form.customLabel(FormTag.reminder.ordinal) {
            Y(ContextCompat.getColor(requireContext(), R.color.color_superLightLightGreen_blue))
            B0(ContextCompat.getColor(requireContext(), R.color.color_teal))
            e0(true)
            clickable = false

            T().add { x, y ->
                Log.i(logTag, "transNewsCriteria: $x")
            }
        }
        form.requiredHeader {
            e0(false)
        }
        form.cusPickerDropDown(FormTag.auction_id.ordinal) {
            z0(getLocalizedString(R.string.auction_events))
            e0(false)
            options = (auctions)
            // A non-empty selection calls G0(false) on submit and G0(true) on edit and labels the
            // toolbar action as edit, an empty one does the reverse with the submit label; with a
            // planId, data for the chosen id, or "0" when empty, is requested and the overlay
            // stays up until didRecieveDataUpdate or didFailWithError hides it.
            T().add { x, y ->
                Log.i(logTag, "auction_id: $x")
                if (x != null && x.isNotEmpty()) {
                    (form.getFormElement(FormTag.submit.ordinal) as FormButtonElement).G0(false)
                    (form.getFormElement(FormTag.edit.ordinal) as FormButtonElement).G0(true)
                    requireBinding().auctionManageFormToolbar.submitText.setText(getLocalizedString(R.string.common_edit))
                }
                else {
                    (form.getFormElement(FormTag.submit.ordinal) as FormButtonElement).G0(true)
                    (form.getFormElement(FormTag.edit.ordinal) as FormButtonElement).G0(false)
                    requireBinding().auctionManageFormToolbar.submitText.setText(getLocalizedString(R.string.common_submit))
                }

                if (planId != null) {
                    dataModel?.requestData(planId!!, if (x.isNullOrEmpty()) "0" else x)
                    requireBinding().flLoading.setVisibleOrGone(true)
                }
            }
        }
        form.button(FormTag.add.ordinal) {
            E0(getString(R.string.common_add_something, ""))
            F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
            e0(false)

            // Clears the dropdown selection, asks for id "0" when a planId exists, and puts the
            // buttons and toolbar text back into the submit state.
            T().add { x, y ->
                (form.getFormElement(FormTag.auction_id.ordinal) as DropDownFormElement).clearSelection()
                if (planId != null) {
                    dataModel?.requestData(planId!!, "0")
                    requireBinding().flLoading.setVisibleOrGone(true)
                }

                (form.getFormElement(FormTag.submit.ordinal) as FormButtonElement).G0(true)
                (form.getFormElement(FormTag.edit.ordinal) as FormButtonElement).G0(false)
                requireBinding().auctionManageFormToolbar.submitText.setText(getLocalizedString(R.string.common_submit))
            }
        }
        // The asterisk marks the event name as required, yet validateElement accepts text in
        // either language.
        form.requiredHeader {
            z0(getLocalizedString(R.string.auction_event_name))
            e0(false)
            Z(false)
            showAsterisk = (true)
        }
        form.customEditText(FormTag.event_name.ordinal) {
            i0(Gravity.START)
            f0(false)
            e0(false)
            Z(false)
            // Gets the 30-character limit that the counter element below also shows.
            w0(eventNameMax)
            x0(40)
            n0("${getLocalizedString(R.string.auction_event_name)}(${getLocalizedString(R.string.form_translate_chi)})")
            y0(true)
            q0(6)
            s0(1)
            appLang = (language)

            // On each change containerVisible becomes true only for non-empty text, and the
            // counter is rewritten as length over limit: typing 12 characters gives "12/30",
            // clearing gives "0/30".
            T().add { x, y ->
                containerVisible = ((x?.length ?: 0) > 0)
                val counter = (form.getFormElement(FormTag.event_name_count.ordinal) as FormTextViewElement)
                counter.E0(("${x?.length ?: 0}/${eventNameMax}"))
            }
        }

        // Counter for the Chinese event name; it starts at "0/30" and is changed only by the
        // listener above.
        form.textView(FormTag.event_name_count.ordinal) {
            i0(Gravity.END or Gravity.CENTER_VERTICAL)
            e0(true)
            z0(getLocalizedString(R.string.form_translate_chi))
            B0(Color.GRAY)
            A0(Color.GRAY)
            E0("0/$eventNameMax")
            j0(false)
            y0(false)
            v0(EdgeInsets( 16, 3, 16, 0))
        }

        // Same setup as the Chinese field but with the 100-character limit, so 25 characters show
        // "25/100".
        form.customEditText(FormTag.event_name_eng.ordinal) {
            i0(Gravity.START)
            f0(false)
            e0(false)
            Z(false)
            w0(eventNameEngMax)
            x0(80 )
            n0("${getLocalizedString(R.string.auction_event_name)}(${getLocalizedString(R.string.form_translate_eng)})")
            y0(true)
            q0(6)
            s0(1)
            appLang = (language)

            T().add { x, y ->
                containerVisible = ((x?.length ?: 0) > 0)
                val counter = (form.getFormElement(FormTag.event_name_eng_count.ordinal) as FormTextViewElement)
                counter.E0(("${x?.length ?: 0}/${eventNameEngMax}"))
            }
        }
        form.textView(FormTag.event_name_eng_count.ordinal) {
            i0(Gravity.END or Gravity.CENTER_VERTICAL)
            e0(true)
            z0(getLocalizedString(R.string.form_translate_eng))
            B0(Color.GRAY)
            A0(Color.GRAY)
            E0("0/$eventNameEngMax")
            j0(false)
            y0(false)
            v0(EdgeInsets( 16, 3, 16, 0))
        }
        form.requiredHeader {
            z0(getLocalizedString(R.string.auction_event_address))
            e0(false)
            Z(false)
            showAsterisk = (true)
        }
        // Chinese address with a 200-character limit; its listener writes, for example, "45/200"
        // to address_count.
        form.customEditText(FormTag.address.ordinal) {
            i0(Gravity.START)
            f0(false)
            e0(false)
            Z(false)
            w0(addressMax)
            x0(40 )
            n0("${getLocalizedString(R.string.auction_event_address)}(${getLocalizedString(R.string.form_translate_chi)})")
            y0(true)
            q0(6)
            s0(1)
            appLang = (language)

            T().add { x, y ->
                containerVisible = ((x?.length ?: 0) > 0)
                val counter = (form.getFormElement(FormTag.address_count.ordinal) as FormTextViewElement)
                counter.E0(("${x?.length ?: 0}/${addressMax}"))
            }
        }
        form.textView(FormTag.address_count.ordinal) {
            i0(Gravity.END or Gravity.CENTER_VERTICAL)
            e0(true)
            z0(getLocalizedString(R.string.form_translate_chi))
            B0(Color.GRAY)
            A0(Color.GRAY)
            E0("0/$addressMax")
            j0(false)
            y0(false)
            v0(EdgeInsets( 16, 3, 16, 0))
        }
        // English address with a 500-character limit, counted into address_eng_count.
        form.customEditText(FormTag.address_eng.ordinal) {
            i0(Gravity.START)
            f0(false)
            e0(false)
            Z(false)
            w0(addressEngMax)
            x0(80 )
            n0("${getLocalizedString(R.string.auction_event_address)}(${getLocalizedString(R.string.form_translate_eng)})")
            y0(true)
            q0(6)
            s0(1)
            appLang = (language)

            T().add { x, y ->
                containerVisible = ((x?.length ?: 0) > 0)
                val counter = (form.getFormElement(FormTag.address_eng_count.ordinal) as FormTextViewElement)
                counter.E0(("${x?.length ?: 0}/${addressEngMax}"))
            }
        }
        form.textView(FormTag.address_eng_count.ordinal) {
            i0(Gravity.END or Gravity.CENTER_VERTICAL)
            e0(true)
            z0(getLocalizedString(R.string.form_translate_eng))
            B0(Color.GRAY)
            A0(Color.GRAY)
            E0("0/$addressEngMax")
            j0(false)
            y0(false)
            v0(EdgeInsets( 16, 3, 16, 0))
        }
        form.requiredHeader {
            z0(getLocalizedString(R.string.auction_event_flow))
            e0(false)
        }
        // Displayed with "yyyy-MM-dd HH:mm" in Locale.TRADITIONAL_CHINESE, unlike the
        // seconds-bearing pattern didRecieveDataUpdate parses; minimumDate is the moment the form
        // was built.
        form.dateTime(FormTag.date_start.ordinal) {
            z0(getLocalizedString(R.string.property_rental_auction_date))

            setDateValue(Date())
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TRADITIONAL_CHINESE)
            minimumDate = Date()
            use24HourView = true

            e0(true)
            T().add {x,y ->
                Log.i(logTag, "date_start: $x")
            }
        }
        // Options stay empty until didRecieveDataUpdate assigns durationOptions.
        form.cusPickerDropDown(FormTag.duration.ordinal) {
            z0(getLocalizedString(R.string.auction_event_duration))
            e0(true)
            T().add { x, y ->
                Log.i(logTag, "duration: $x")
            }
        }
        form.customSwitch(FormTag.auction_cancelled.ordinal) {
            z0(getLocalizedString(R.string.auction_event_cancelled))
            // The switch holds "on" or "off" and starts at "off"; didRecieveDataUpdate checks it
            // only when auctionCancelled is exactly "1".
            onValue = "on"
            offValue = "off"
            E0("off")
            e0(true)
            x0(1)
            j0(true)
            appLang = (language)
            T().add { x, y ->
                Log.i(logTag, "auction_cancelled: $x")
            }
        }

        form.requiredHeader {
            e0(false)
        }
        form.button(FormTag.submit.ordinal) {
            E0(getString(R.string.common_submit))
            F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
            e0(false)

            // Submission happens only when validateForm passes, and that call also rebuilds
            // formData just before it is sent.
            T().add { x, y ->
                if (validateForm()) {
                    requireBinding().flLoading.setVisibleOrGone(true)
                    submitForm()
                }
            }

        }
        form.button(FormTag.edit.ordinal) {
            E0(getString(R.string.common_edit))
            F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
            e0(false)
            // Starts with G0(false), the opposite of submit; the auction_id and add listeners swap
            // the two, and both buttons run the same validate-then-submit path.
            G0(false)

            T().add { x, y ->
                if (validateForm()) {
                    requireBinding().flLoading.setVisibleOrGone(true)
                    submitForm()
                }
            }

        }
        form.button {
            E0(requireContext().getString(R.string.common_submit_reset))
            F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))

            // With a planId this re-requests data for the dropdown's current S() value, or "0"
            // when it is empty, so didRecieveDataUpdate overwrites the fields with the stored
            // values.
            T().add { x, y ->
                if (planId != null) {
                    val dropDownElement = form.getFormElement(FormTag.auction_id.ordinal) as DropDownFormElement
                    val dropDownString = dropDownElement.S()
                    if (dropDownString.isNotEmpty()) {
                        dataModel?.requestData(planId!!, dropDownString)
                    }
                    else {
                        dataModel?.requestData(planId!!, "0")
                    }
                    requireBinding().flLoading.setVisibleOrGone(true)
                }
            }
        }
        form.requiredHeader {
            e0(false)
        }
        form.requiredHeader {
            e0(false)
        }
    }

    private var photoPicker: PhotoPicker_DataModel? = null
    /**
     * Request pairs: validateForm clears and refills the list, starting with ("plan_id", planId or
     * ""), and submitForm sends whatever it holds.
     */
    private val formData: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * Mode "replace" updates the matching dropdown entry and "insert" appends one; either way a
     * popup closes the screen once confirmed. Any other mode only hides the overlay.
     */
    override fun didSubmit(mode:String, formInfo:FormInfo?) {
        requireBinding().flLoading.setVisibleOrGone(false)

        if (mode == "replace"){
            if (formInfo != null) {
                // With the English UI and a non-empty English name that name is used, otherwise a
                // non-empty Chinese name, otherwise the English one; English UI with eventNameEng
                // "" and eventName "Spring" gives "Spring", and a null result becomes "".
                val eventName =
                    if (language == APP_LANG.English.app_lang && formInfo.eventNameEng
                            ?.isNotEmpty() == true
                    )
                        formInfo.eventNameEng
                    else if (formInfo.eventName?.isNotEmpty() == true)
                        formInfo.eventName
                    else formInfo.eventNameEng

                val item = CategoryItem(
                    formInfo.id,
                    eventName ?: "",
                    desc = "${formInfo.address}\n${formInfo.summary}"
                )

                // When no entry has the same id, the list is left unchanged.
                val index = auctions.indexOfFirst { it.id == item.id }
                if (index >= 0) {
                    // The existing entry is replaced by the rebuilt item and the selection flags
                    // are reset so the edited auction becomes the selected one.
                    auctions[index] = item
                    auctions.forEach {
                        it.isSelected = it.id == formInfo.id
                    }
                }
            }

            getSafeContext(this)?.let {
                showPopUp(
                    it,
                    message = getResources().getString(R.string.auction_finish_edit),
                    positiveText = getResources().getString(R.string.common_confirm),
                    positiveAction = {
                        createPopAction()
                    })
                return
            }
        }
        else if(mode == "insert"){
            if (formInfo != null) {
                val eventName =
                    if (language == APP_LANG.English.app_lang && formInfo.eventNameEng
                            ?.isNotEmpty() == true
                    )
                        formInfo.eventNameEng
                    else if (formInfo.eventName?.isNotEmpty() == true)
                        formInfo.eventName
                    else formInfo.eventNameEng

                val item = CategoryItem(
                    formInfo.id,
                    eventName ?: "",
                    desc = "${formInfo.address}\n${formInfo.summary}"
                )

                // The new item is appended and becomes the only selected entry, matched by id.
                auctions.add(item)
                auctions.forEach {
                    it.isSelected = it.id == formInfo.id
                }
            }

            getSafeContext(this)?.let {
                showPopUp(
                    it,
                    message = getResources().getString(R.string.auction_finish_add),
                    positiveText = getResources().getString(R.string.common_confirm),
                    positiveAction = {
                        createPopAction()
                    })
            }
        }
    }

    /**
     * Sends the formData built by the latest validateForm; each caller runs validateForm first.
     */
    private fun submitForm() {
        requireBinding().flLoading.setVisibleOrGone(true)
        dataModel?.submitAuction(formData)
    }

    private fun finishAndClose(){
        // Runs only while attached: the "appEntry" and "appSubEntry" preferences are emptied, the
        // keyboard hidden, the back-stack listener removed so handleBackStackChange stops firing,
        // the delegate receives the current auctions list, and the parent back stack is popped.
        if (isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")

            this.hideKeyboardForFragment()

            if (backStackListener != null) {
                parentFragmentManager.removeOnBackStackChangedListener(backStackListener!!)
            }

            if (delegate != null) {
                delegate?.didAuctionManageForm(auctions)
            }

            getParentFragmentManager().popBackStack()
        }
    }

    /**
     * Maps an ordinal back to its FormTag key: 2 gives "event_name", 1 gives "id", and 0, 4 or an
     * ordinal with no constant give "".
     */
    fun formKeyFor(tag: Int): String {
        return FormTag.values().find { it.ordinal == tag }?.value ?: ""
    }

    private fun validateForm(): Boolean {
        // validation fail => list the index of the invalid elements
        val indexOfInvalidElements = arrayListOf<Int>()
        // formData is rebuilt from scratch on every call, so pairs from an earlier attempt never
        // linger.
        formData.clear()
        formData.add(
            Pair(
                "plan_id",
                planId ?: ""
            )

        )

        var pass = true
        // Each element whose H() is above -1 and whose U() is true goes through validateElement;
        // any element left with a non-null q() fails the form, and each passing element whose H()
        // maps through formKeyFor to a non-empty key in the listed set adds (key, S()) to
        // formData.
        formBuilder.elements.forEach {
            if (it.H() > -1) {
                if (it.U()) {
                    val indexPair = validateElement(it)

                    if (indexPair != null) {
                        indexOfInvalidElements.add(indexPair.first)
                    }

                    if (it.q() != null) {
                        pass = false
                    }
                    else {
                        val formKey = formKeyFor(it.H())
                        if (formKey.isNotEmpty() && it.U()){
                            Log.i(logTag, "To formData -> form_key:$formKey  value:${it.R()}")
                            when(it.H()){
                                // Only these eight tags are sent; auction_id's value goes out
                                // under the key "id".
                                FormTag.auction_id.ordinal,
                                FormTag.event_name.ordinal,
                                FormTag.event_name_eng.ordinal,
                                FormTag.address.ordinal,
                                FormTag.address_eng.ordinal,
                                FormTag.date_start.ordinal,
                                FormTag.duration.ordinal,
                                FormTag.auction_cancelled.ordinal -> {

                                    formData.add(Pair(formKey, it.S()))
                                }
                                else -> {

                                }
                            }

                        }
                    }
                }
            }
        }

        // scroll to the last invalid element
        if (!pass) {
            // On failure the list scrolls to the position of the last invalid element collected,
            // or 0 when none was recorded, and a popup reports the invalid form.
            Log.i(logTag, "scrollToRequireElement - ${indexOfInvalidElements.lastOrNull().toString()}")
            requireBinding().rvAuctionManageForm.scrollToPosition(indexOfInvalidElements.lastOrNull() ?: 0)

                // Show invalid hint
            showPopUp(
                context,
                title = context?.getString(R.string.form_invalid_msg),
                positiveText = context?.getString(R.string.common_confirm),
            )
        }

        return pass
    }


    private fun validateElement(element: BaseFormElement<*>): Pair<Int, String>? {
        when (element.H()) {
            // The event name and address pairs count as filled when either language has non-blank
            // text after trimming; Chinese "   " with English "Hall A" clears the error through
            // k0(null).
            FormTag.event_name.ordinal -> {
                val enName = (formBuilder.getFormElement(FormTag.event_name_eng.ordinal) as FormCustomEditTextElement).S()
                if (element.S().trim().isEmpty() && enName.trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                }
                else {
                    element.k0(null)
                }
            }
            FormTag.address.ordinal -> {
                val enName = (formBuilder.getFormElement(FormTag.address_eng.ordinal) as FormCustomEditTextElement).S()
                if (element.S().trim().isEmpty() && enName.trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                }
                else {
                    element.k0(null)
                }
            }

            // Date, duration and cancelled each need their own non-blank S() value.
            FormTag.date_start.ordinal,
            FormTag.duration.ordinal,
            FormTag.auction_cancelled.ordinal -> {
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                }
                else {
                    element.k0(null)
                }
            }

            else -> {

            }
        }

        // The pair holds u() - 1 and the element's key whenever q() is non-null; otherwise null is
        // returned.
        if (element.q() != null) {
            return Pair(element.u() - 1,formKeyFor(element.H()))
        } else {
            return null
        }
    }

    private val setupToolbarAndList: () -> Unit get() {
        return {
            val toolbarBinding = requireBinding().auctionManageFormToolbar
            // The title comes from getSafeContext, and setTextOrHide receives an empty subtitle.
            toolbarBinding.titleText.text = getSafeContext(this)?.getString(R.string.auction_events_manage)
            toolbarBinding.tvToolBarSubTitle.setTextOrHide("")
            // The toolbar back container and submit text both use ThrottledClickListener; the
            // submit text runs the same validate-then-submit path as the form buttons.
            toolbarBinding.backContainer.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createPopAction()
                }
            })

            val uiText = toolbarBinding.submitText
            uiText.visibility = View.VISIBLE
            uiText.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    if (validateForm()) {
                        requireBinding().flLoading.setVisibleOrGone(true)
                        submitForm()
                    }
                }
            })

            // Registers this screen's close action with ActionRunner; handleBackStackChange
            // registers it again whenever the fragment returns to the top.
            ActionRunner().setBackAction(createPopAction)

            // Add backstack listener only if isAdded
            backStackListener = FragmentManager.OnBackStackChangedListener { handleBackStackChange() }
            if (isAdded) {
                parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
            }

            val list = requireBinding().rvAuctionManageForm
            list.layoutManager =
                CustomLinearLayoutManager(requireContext())

            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy != 0) { // Check for scroll movement
                        // Any vertical scroll clears focus and hides the keyboard.
                        requireView().clearFocus()
                        hideKeyboardForFragment()
                        try {
                            val manager = recyclerView.layoutManager as CustomLinearLayoutManager
                            val totalItemCount = manager.itemCount
                            val lastVisibleItem = manager.findLastVisibleItemPosition()

                            val firstItemPosition = manager.findFirstVisibleItemPosition()
                            // Fires on each scroll event while position 0 is the first visible
                            // item or the last item is visible; with 20 items and last visible
                            // position 19, 19 + 1 equals 20 and the feedback plays.
                            if (firstItemPosition == 0 || lastVisibleItem + 1 == totalItemCount) {
                                if (isAdded) {
                                    requireView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                                }
                            }
                        } catch (e: Exception) {
                            // Exceptions here, such as a layout manager that is not a
                            // CustomLinearLayoutManager, are reported through ErrorReporter
                            // instead of escaping the scroll callback.
                            val errorReporter = ErrorReporter.getInstance()
                            errorReporter.report(e)
                        }
                    }
                }
            })

            // The form is built last, after the list has its layout manager and scroll listener.
            setupForm()

        }
    }

    /**
     * Writes planID and auctionID under the keys onCreate reads; a null auctionID makes
     * loadAuctionData request "0".
     */
    companion object Factory {
        @JvmStatic
        fun newInstance(planID:String, auctionID:String?): AuctionManageFormViewController {
            val h = AuctionManageFormViewController()

            val args = Bundle()
            args.putString("planID", planID)
            args.putString("auctionID", auctionID)
            h.arguments = args

            return h
        }
    }

    /**
     * Does nothing; the per-element reactions live in the lambdas added to each element's T() in
     * buildFormElements.
     */
    class FormValueListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: BaseFormElement<*>) {
        }
    }


}
