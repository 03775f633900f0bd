/*
 * Runs a property valuation screen: the user picks state, block, floor and unit in cascading
 * dropdowns, and each choice asks ValuationDetailDataModel for the next level, which comes back
 * through didSearchBuildingdata. Submitting needs a Turnstile token, which AuthenticationDataModel
 * and a pooled WebView provide; the JavaScript result arrives in didFromJsAndroid and can trigger
 * a submit that was waiting for it. didValuation fills the result rows and stores the submitted
 * pairs as a JSON history map under "valuationDetailHistory", capped at historyLimit entries.
 * Opening the screen with a historyKey replays that entry's choices and resubmits them. The call
 * order is onCreate (reads arguments or saved state), then onCreateView (binding), then
 * onViewCreated (models, pool, history), then setupViews, which builds the form and starts the
 * first search; most callbacks assume formBuilder already exists.
 */
package com.torsavio.hse28_2.property.controller

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AuthenticationDataModel
import com.torsavio.hse28_2.basic.model.AuthenticationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.IconFormModel
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.WebViewPoolDelegate
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.getStringSafe
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.loadHtmlIntoWebView
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateTo
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.putStringValue
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.stringOrEmpty
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.property.model.ValuationDetailDataModel
import com.torsavio.hse28_2.property.model.ValuationDetailDataModelDelegate
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import com.thejuki.kformmaster.widget.ClearableEditText

import app.form2.AreaFormSection
import app.form2.BasicFormSection
import app.form2.BlockFormBuilder
import app.form2.CategoryFormElements
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FormLabelBinder
import app.form2.NavigateFormBinder
import app.form2.PhotoPickerFormBuilder

import app.binding.ValuationDetailViewControllerBinding

import app.estate.Estate

import property.detail.PropertyValue

import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form
import com.thejuki.kformmaster.helper.textArea

import app.search.AppNavigation

import hk.com.squarefoot.app.R

import prefs.AppPreferences

import reporting.ErrorReporter

import app.swipe.ActionRunner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Acts as the delegate of four models at once: valuation data, app navigation, authentication and
 * the WebView pool. Each model reports back through one of the overrides below.
 */
class ValuationDetailViewController : ErrorHandlingFragment(), ValuationDetailDataModelDelegate, AppNavigationDataModelDelegate, AuthenticationDataModelDelegate,
    WebViewPoolDelegate {
    /**
     * Read in onCreate from saved state or arguments. When it is null, the initial search in
     * setupViews is skipped and onViewCreated passes false for the loading overlay.
     */
    var catId: String? = null
    /**
     * Passed to z0 on the cat_name label when the form is built; didValuation later passes the
     * result address to the same call.
     */
    private var catName: String? = null
    /**
     * Serves three purposes: the log tag, the Baidu page name, and the tag that onBackStackChanged
     * compares with the top fragment. The back action is only re-registered when this fragment was
     * added under this exact tag.
     */
    val logTag: String = "ValuationDetailVC"
    /**
     * Assigned in onCreateView and cleared only in onDestroy, so requireBinding works from view
     * creation until destruction and throws outside that window.
     */
    private var binding: ValuationDetailViewControllerBinding? = null
    /**
     * Receives the current token in didValuationDetail when the screen is popped, so the caller
     * gets whatever token this screen obtained.
     */
    private var delegate: ValuationDetailViewControllerDelegate? = null
    /**
     * Assigned by setupForm inside a coroutine launched on Dispatchers.Main from setupViews, so it
     * is set just after onViewCreated returns rather than during it. Any callback that reaches
     * getFormElement earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var formBuilder: FormBuilder
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Lazy because it needs requireContext. Its first use, in onViewCreated, happens while the
     * fragment is attached.
     */
    private val navigationModel: AppNavigationDataModel by lazy {
        AppNavigationDataModel(requireContext())
    }
    /**
     * Created in onViewCreated. All calls on it use ?. so a search requested before then is
     * silently skipped.
     */
    var valuationDataModel: ValuationDetailDataModel? = null
    /**
     * Holds the latest valuation; the transaction-reference row opens its detailEstateUrl.
     */
    private var valuationResult: PropertyValue? = null
    /**
     * Key of the history entry this screen was opened from. After each valuation with an address
     * it is replaced by that address.
     */
    private var historyKey: String? = null
    /**
     * Ensures the entry the screen was opened from is removed from historyMap only once, on the
     * first valuation that has an address. Later valuations replace by address or evict the oldest
     * entry.
     */
    private var historyConsumed: Boolean = false
    /**
     * Rebuilt on every submit and copied into history by didValuation, so it still holds the
     * submitted values when the result arrives.
     */
    private var formPairs = mutableListOf<Pair<String, String>>()
    /**
     * Choices of the opened history entry, stored under the keys createSubmitAction uses. While
     * non-null, didSearchBuildingdata preselects them and schedules a resubmit; it is cleared when
     * that resubmit fires.
     */
    private var savedPairs: List<Pair<String, String>>? = null
    /**
     * Relies on insertion order: didValuation treats the first entry as the oldest one and evicts
     * it when the map is full.
     */
    private var historyMap: MutableMap<String, List<Pair<String, String>>> = LinkedHashMap()
    private var authenticationDataModel: AuthenticationDataModel? = null
    private var webViewPool: WebViewPool? = null
    private var webView: WebView? = null
    /**
     * Starts true and is never set back to true. The first JS callback or the first 30-second
     * timer to run clears it, so at most one timeout fallback ever runs per instance.
     */
    private var showTurnstile: Boolean = true

    /**
     * True once the JS side reports "turnstile_ready". onCreate starts it true when a non-empty
     * token was passed in.
     */
    private var turnstileReady: Boolean = false
    private var tokenReceived: Boolean = false
    /**
     * The submit button keys off this value: when it is null, a click fetches a token first;
     * otherwise the click submits at once.
     */
    private var turnstileToken: String? = null
    /**
     * The token actually placed in the "token" pair. createSubmitAction refreshes it from
     * turnstileToken only when it is null or tokenRetryCount has reached 5.
     */
    private var retryToken: String? = null
    /**
     * Counts successful valuations. At 4 a new token is requested, at 5 the next submit adopts the
     * current token and resets the count to 0, and any error resets it to 0.
     */
    private var tokenRetryCount: Int = 0
    /**
     * True while a submit is waiting for a token. didFromJsAndroid clears it and submits as soon
     * as a token arrives and the form resolves to a unit.
     */
    private var turnstileNeeded: Boolean = false
    private var detailsShown: Boolean = false
    /**
     * Last building data received. Its block and floor canDoValuation, isHouse and unit-id values
     * decide both the submit button state and which unit id gets sent.
     */
    private var buildingSearchResult: Estate? = null
    private val plainGson: Gson by lazy { createPlainGson() }
    private val gson: Gson by lazy { createGson() }

    /**
     * Sets up the toolbar and back handling, attaches the scroll behaviour, then builds the form
     * and starts the first building search.
     */
    private fun setupViews() {
        val toolBar = requireBinding().valuationDetailToolbar
        toolBar.titleText.text = resources.getString(R.string.home_valuation)
        val subTitleView = toolBar.tvToolBarSubTitle
        subTitleView.setTextOrHide("")
        toolBar.backContainer.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                createPopAction().invoke()
            }
        })
        // Registers the pop action with ActionRunner. onBackStackChanged registers it again
        // whenever this fragment returns to the top.
        ActionRunner().setBackAction(createPopAction())

        val listener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }
        backStackListener = listener
        // parentFragmentManager throws when the fragment is not attached, so the listener is only
        // added while the fragment is added.
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(listener)
        }
        val recyclerView = requireBinding().rvValuationDetailForm
        recyclerView.layoutManager = CustomLinearLayoutManager(requireContext())
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Remembers whether the previous scroll event was already at an edge, so feedback
            // fires once on arrival rather than on every event while the list stays there.
            private var edgeReached = false

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // RecyclerView reports onScrolled with zero deltas after a layout pass; skipping
                // those keeps focus and the keyboard when the list only re-lays out.
                if (dy != 0) {
                    val fragment = this@ValuationDetailViewController
                    fragment.requireView().clearFocus()
                    fragment.hideKeyboardForFragment()
                    try {
                        // The cast and position lookups sit inside try, so an unexpected layout
                        // manager is reported to ErrorReporter instead of crashing the scroll.
                        val layoutManager = recyclerView.layoutManager as CustomLinearLayoutManager
                        val totalItemCount = layoutManager.itemCount
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        // Haptic feedback when the list reaches its top or bottom
                        val atEdge = layoutManager.findFirstVisibleItemPosition() == 0 || lastVisibleItem + 1 == totalItemCount
                        // Example: with 20 items, lastVisibleItem 19 gives 19 + 1 == 20, so atEdge
                        // is true. Feedback fires only if the previous event was not already at an
                        // edge.
                        if (atEdge && !edgeReached && fragment.isAdded) {
                            fragment.requireView().performHapticFeedback(1)
                        }
                        edgeReached = atEdge
                    } catch (e: Exception) {
                        ErrorReporter.getInstance().recordException(e)
                    }
                }
            }
        })
        // setupForm runs before the search in the same coroutine, so formBuilder exists when the
        // first result reaches didSearchBuildingdata. The empty state string asks for the top
        // level.
        CoroutineScope(Dispatchers.Main).launch {
            setupForm()
            withContext(Dispatchers.Main) {
                catId?.let { valuationDataModel?.searchBuildingData(it, "") }
            }
        }
    }

    companion object {
        /**
         * These keys are shared by create, onCreate and onSaveInstanceState, so all three must use
         * the same strings.
         */
        private const val CAT_ID = "cat_id"
        private const val CAT_NAME = "cat_name"
        private const val HISTORY_KEY = "historyKey"
        private const val TURNSLITE_TOKEN = "turnsliteToken"
        /**
         * Maximum number of entries didValuation keeps in historyMap.
         */
        private const val historyLimit = 20

        /**
         * Creates a new instance of the ValuationDetailViewController.
         *
         * @param catId    The category ID.
         * @param catName  The category name.
         * @return A new instance of the fragment.
         */
        @JvmStatic
        fun create(
            catId: String,
            catName: String,
            historyKey: String? = null,
            turnsliteToken: String? = null
        ): ValuationDetailViewController {
            // Only non-null optional values are put into the bundle, so onCreate reads null for a
            // missing history key or token.
            val fragment = ValuationDetailViewController()
            val args = Bundle()
            args.putString(CAT_ID, catId)
            args.putString(CAT_NAME, catName)
            historyKey?.let { args.putString(HISTORY_KEY, it) }
            turnsliteToken?.let { args.putString(TURNSLITE_TOKEN, it) }
            fragment.arguments = args
            return fragment
        }

        private fun createGson(): Gson = GsonBuilder().disableHtmlEscaping().create()
        private fun createPlainGson(): Gson = Gson()
    }

    /**
     * The shared value listener does nothing; each element's change handling lives in the lambdas
     * added by the configure methods below.
     */
    private fun setupForm() {
        val formValueListener = object : OnFormElementValueChangedListener {
            override fun onValueChanged(formElement: BaseFormElement<*>) {
            }
        }
        val formRecyclerView = requireBinding().rvValuationDetailForm
        // form builds the elements from buildForm and attaches them to the RecyclerView; the
        // custom binders registered afterwards render the element types this form uses.
        formBuilder = form(formRecyclerView, formValueListener, true) { buildForm(this) }
        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(BlockFormBuilder(requireContext(), formBuilder, null).getViewBinder())
        formBuilder.registerCustomViewBinder(CategoryFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).renderer)
        formBuilder.registerCustomViewBinder(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(AreaFormSection(requireContext(), formBuilder, null).binder)
        formBuilder.registerCustomViewBinder(DialogPickerElement(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(NavigateFormBinder(requireContext(), formBuilder, null).get())
    }

    /**
     * Each element is tagged with a FormTag ordinal, which getFormElement uses elsewhere; the two
     * spacers have no tag. The header is the ninth element added and propertyValueHeader's ordinal
     * is 8, and didValuation scrolls to that ordinal as a position, so adding elements above it or
     * reordering the enum moves the scroll target.
     */
    private fun buildForm(form: FormBuilder) {
        form.apply {
            customLabel(FormTag.cat_name.ordinal) { configureCatNameLabel(this) }
            cusPickerDropDown(FormTag.state_id.ordinal) { configureStateDropDown(form, this) }
            cusPickerDropDown(FormTag.block_no.ordinal) { configureBlockDropDown(form, this) }
            cusPickerDropDown(FormTag.floor_no.ordinal) { configureFloorDropDown(form, this) }
            cusPickerDropDown(FormTag.unit_no.ordinal) { configureUnitDropDown(form, this) }
            requiredHeader { configureTopSpacer(this) }
            button(FormTag.submit.ordinal) { configureSubmitButton(this) }
            customLabel(FormTag.loadData.ordinal) { configureLoadDataLabel(this) }
            requiredHeader(FormTag.propertyValueHeader.ordinal) { configurePropertyValueHeader(this) }
            textArea(FormTag.detail_address.ordinal) { configureAddressField(this) }
            textArea(FormTag.detail_price.ordinal) { configurePriceField(this) }
            textArea(FormTag.detail_price_range.ordinal) { configurePriceRangeField(this) }
            textArea(FormTag.estatimed_monthly_rent.ordinal) { configureMonthlyRentField(this) }
            textArea(FormTag.estimated_rental_yield.ordinal) { configureRentalYieldField(this) }
            textArea(FormTag.detail_area_build.ordinal) { configureBuildAreaField(this) }
            textArea(FormTag.detail_area_act.ordinal) { configureActualAreaField(this) }
            textArea(FormTag.detail_age.ordinal) { configureAgeField(this) }
            textArea(FormTag.detail_date.ordinal) { configureDateField(this) }
            textArea(FormTag.detail_valuation_code.ordinal) { configureValuationCodeField(this) }
            navigateTo(FormTag.detail_catname.ordinal) { configureTransRefField(this) }
            requiredHeader { configureBottomSpacer(this) }
        }
    }

    /**
     * The cat_name label is set up with the gainsboro and black colours and catName; its lambda
     * only logs.
     */
    private fun configureCatNameLabel(customLabelElement: SpannableFormElement) {
        customLabelElement.apply {
            Y(ContextCompat.getColor(requireContext(), R.color.color_gainsboro))
            B0(ContextCompat.getColor(requireContext(), R.color.color_black))
            z0(catName)
            e0(true)
            selectable = false
        }
        customLabelElement.T().add { value, _ ->
            Log.i(logTag, "transNewsCriteria: $value")
        }
    }

    /**
     * Top-level dropdown. A change requests blocks for the chosen state and clears every lower
     * level.
     */
    private fun configureStateDropDown(formBuilder: FormBuilder, singleSelectItem: SingleSelectFormItem) {
        singleSelectItem.apply {
            z0(getStringSafe(R.string.trans_news_form_estate_block))
            G0(false)
            e0(true)
        }
        // An empty or null value skips the search but still resets the lower dropdowns, so a
        // cleared state never leaves stale block, floor or unit choices behind.
        singleSelectItem.T().add { value, _ ->
            Log.i(logTag, "ad_cat_state: $value")
            if (value != null && value.isNotEmpty()) {
                catId?.let { valuationDataModel?.searchBuildingData(it, value) }
            }
            // Reset block, unit and floor
            val blockItem = formBuilder.getFormElement(FormTag.block_no.ordinal) as SingleSelectFormItem
            // G0(false) and clearSelection are applied to block, unit and floor, so no earlier
            // choice can reach createSubmitAction.
            blockItem.G0(false)
            blockItem.clearSelection()
            val unitItem = formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem
            unitItem.G0(false)
            unitItem.clearSelection()
            val floorItem = formBuilder.getFormElement(FormTag.floor_no.ordinal) as SingleSelectFormItem
            floorItem.G0(false)
            floorItem.clearSelection()
            // Also resets detailsShown, because setFieldsVisible clears it.
            setFieldsVisible(false)
        }
    }

    /**
     * A block that can be valued directly ends the cascade; any other block requests its floors.
     */
    private fun configureBlockDropDown(formBuilder: FormBuilder, singleSelectItem: SingleSelectFormItem) {
        singleSelectItem.apply {
            z0(getStringSafe(R.string.trans_news_form_block))
            G0(false)
            e0(true)
        }
        singleSelectItem.T().add { value, _ ->
            Log.i(logTag, "building_block_dropdown: $value")
            // isSearchPending returns false for a block with canDoValuation "1", so no floor
            // search is made and the submit button takes the enabled colours instead. A null value
            // is checked as "".
            if (isSearchPending(value ?: "", TYPE.BLOCK)) {
                val searchState = (formBuilder.getFormElement(FormTag.state_id.ordinal) as SingleSelectFormItem).S()
                // The search passes catId, the state already chosen and this block, so the result
                // carries the floors of that block.
                catId?.let { valuationDataModel?.searchBuildingData(it, searchState, value) }
            }
            // Reset unit and floor when block changes
            val unitItem = formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem
            unitItem.G0(false)
            unitItem.clearSelection()
            val floorItem = formBuilder.getFormElement(FormTag.floor_no.ordinal) as SingleSelectFormItem
            floorItem.G0(false)
            floorItem.clearSelection()
            setFieldsVisible(false)
        }
    }

    /**
     * A floor that can be valued directly keeps the unit dropdown untouched; any other floor
     * requests its units and resets the unit choice.
     */
    private fun configureFloorDropDown(formBuilder: FormBuilder, singleSelectItem: SingleSelectFormItem) {
        singleSelectItem.apply {
            z0(getStringSafe(R.string.trans_news_form_floor))
            e0(true)
            G0(false)
        }
        singleSelectItem.T().add { value, _ ->
            Log.i(logTag, "floor_no: $value")
            if (isSearchPending(value ?: "", TYPE.FLOOR)) {
                val searchState = (formBuilder.getFormElement(FormTag.state_id.ordinal) as SingleSelectFormItem).S()
                val searchBlock = (formBuilder.getFormElement(FormTag.block_no.ordinal) as SingleSelectFormItem).S()
                // Floors come back from the data model keyed by catId, state and block, so all
                // three earlier levels are read from the form here.
                catId?.let { valuationDataModel?.searchBuildingData(it, searchState, searchBlock, value) }
                val unitItem = formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem
                unitItem.G0(false)
                unitItem.clearSelection()
            }
            setFieldsVisible(false)
        }
    }

    /**
     * Unit choice: it hides earlier results and, when the form cannot submit yet, shows the load
     * label.
     */
    private fun configureUnitDropDown(formBuilder: FormBuilder, singleSelectItem: SingleSelectFormItem) {
        singleSelectItem.apply {
            z0(getStringSafe(R.string.trans_news_form_unit))
            G0(false)
            e0(true)
        }
        singleSelectItem.T().add { value, _ ->
            Log.i(logTag, "unit_no: $value")
            // Every unit change first turns off the previous valuation's rows, so a new choice
            // never shows an old result.
            setFieldsVisible(false)
            // Show the load indicator while a unit is chosen but the form cannot be submitted yet
            if (!updateSubmitState() && value != null && value.isNotEmpty()) {
                (formBuilder.getFormElement(FormTag.loadData.ordinal) as SpannableFormElement).G0(true)
            }
        }
    }

    /**
     * Untagged spacer elements with empty text, placed above the submit button and at the end of
     * the form.
     */
    private fun configureTopSpacer(element: TextViewFormField) {
        element.apply {
            z0("")
            e0(false)
        }
    }

    private fun configureBottomSpacer(element: TextViewFormField) {
        element.apply {
            z0("")
            e0(false)
        }
    }

    /**
     * The button starts with the silver and dark-gainsboro colours and j0(false), the same set
     * every other method applies when submitting is not possible.
     */
    private fun configureSubmitButton(submitButton: FormButtonElement) {
        submitButton.apply {
            E0(resources.getString(R.string.home_valuation))
            j0(false)
            F0(ContextCompat.getColor(requireContext(), R.color.color_metallic_silver))
            Y(ContextCompat.getColor(requireContext(), R.color.color_Darkgainsboro))
            e0(false)
        }
        // Without a token, the click shows the loading overlay and marks a pending submit before
        // authenticating; didFromJsAndroid then submits once the token arrives. With a token, it
        // submits at once.
        submitButton.T().add { _, _ ->
            if (turnstileToken == null) {
                Log.i(logTag, "button -> cloudflareTurnstile")
                requireBinding().flLoading.setVisibleOrGone(true)
                turnstileNeeded = true
                createAuthenticateAction().invoke()
            } else {
                createSubmitAction().invoke()
            }
        }
    }

    /**
     * The load label starts with G0(false); the unit dropdown passes true and didFromJsAndroid
     * passes false.
     */
    private fun configureLoadDataLabel(customLabelElement: SpannableFormElement) {
        customLabelElement.apply {
            clickable = true
            G0(false)
            Y(ContextCompat.getColor(requireContext(), R.color.color_HeaderBg))
            e0(false)
            selectable = false
        }
    }

    /**
     * The header text is the app name followed by the valuation label.
     */
    private fun configurePropertyValueHeader(headerElement: TextViewFormField) {
        headerElement.apply {
            z0(getStringSafe(R.string.app_name) + " " + getStringSafe(R.string.property_valuation_value))
            e0(false)
            G0(false)
        }
    }

    /**
     * Result rows are set up with G0(false) and stay off until didValuation calls
     * setFieldsVisible(true).
     */
    private fun configureAddressField(textAreaElement: FormMultiLineEditTextElement) {
        textAreaElement.z0(getStringSafe(R.string.property_valuation_address))
        textAreaElement.i0(Gravity.END)
        textAreaElement.e0(false)
        textAreaElement.G0(false)
        textAreaElement.x0(5)
        textAreaElement.j0(false)
    }

    private fun configureDateField(textAreaElement: FormMultiLineEditTextElement) {
        textAreaElement.z0(getStringSafe(R.string.property_valuation_date))
        textAreaElement.i0(Gravity.END)
        textAreaElement.e0(true)
        textAreaElement.G0(false)
        textAreaElement.x0(5)
        textAreaElement.j0(false)
    }

    private fun configureValuationCodeField(textAreaElement: FormMultiLineEditTextElement) {
        textAreaElement.z0(getStringSafe(R.string.property_valuation_code))
        textAreaElement.i0(Gravity.END)
        textAreaElement.e0(true)
        textAreaElement.G0(false)
        textAreaElement.x0(5)
        textAreaElement.j0(false)
    }

    /**
     * Clicking the row hands the result's detailEstateUrl to navigationModel. Since this fragment
     * is that model's delegate, navigation results arrive in didRecieveDataUpdate; with no result
     * or URL the click only logs.
     */
    private fun configureTransRefField(navigateToElement: IconFormModel) {
        navigateToElement.z0(getString(R.string.property_valuation_trans_refernce))
        navigateToElement.e0(true)
        navigateToElement.G0(false)
        navigateToElement.x0(5)
        navigateToElement.startIconVisible = false
        navigateToElement.T().add { value, _ ->
            Log.i(logTag, "navigateTo: $value")
            valuationResult?.detailEstateUrl?.let { url -> navigationModel.checkAppUrl(url) }
        }
    }

    private fun configurePriceField(priceElement: FormMultiLineEditTextElement) {
        priceElement.apply {
            z0(getStringSafe(R.string.property_valuation_price))
            i0(Gravity.END)
            F0(requireContext().getColor(R.color.color_green_label))
            e0(true)
            G0(false)
            x0(5)
            j0(false)
        }
        // Show the value in bold
        priceElement.T().add { _, _ ->
            (priceElement.m() as? ClearableEditText)?.setTypeface(null, Typeface.BOLD)
        }
    }

    private fun configurePriceRangeField(textElement: FormMultiLineEditTextElement) {
        textElement.apply {
            z0(getStringSafe(R.string.property_valuation_range))
            i0(Gravity.END)
            e0(true)
            G0(false)
            x0(5)
            j0(false)
        }
    }

    private fun configureMonthlyRentField(textAreaElement: FormMultiLineEditTextElement) {
        textAreaElement.apply {
            z0(getStringSafe(R.string.property_valuation_estatimed_monthly_rent))
            i0(Gravity.END)
            F0(requireContext().getColor(R.color.color_green_label))
            e0(true)
            G0(false)
            x0(5)
            j0(false)
        }
        // Show the value in bold
        textAreaElement.T().add { _, _ ->
            (textAreaElement.m() as? ClearableEditText)?.setTypeface(null, Typeface.BOLD)
        }
    }

    private fun configureRentalYieldField(textAreaElement: FormMultiLineEditTextElement) {
        textAreaElement.apply {
            z0(getStringSafe(R.string.property_valuation_estimated_rental_yield))
            i0(Gravity.END)
            e0(true)
            G0(false)
            x0(5)
            j0(false)
        }
    }

    private fun configureBuildAreaField(textAreaElement: FormMultiLineEditTextElement) {
        textAreaElement.apply {
            z0(getStringSafe(R.string.property_valuation_area_build))
            i0(Gravity.END)
            e0(true)
            G0(false)
            x0(5)
            j0(false)
        }
    }

    private fun configureActualAreaField(textAreaElement: FormMultiLineEditTextElement) {
        textAreaElement.apply {
            z0(getStringSafe(R.string.property_valuation_area_act))
            i0(Gravity.END)
            e0(true)
            G0(false)
            x0(5)
            j0(false)
        }
    }

    private fun configureAgeField(textAreaElement: FormMultiLineEditTextElement) {
        textAreaElement.apply {
            z0(getStringSafe(R.string.property_valuation_age))
            i0(Gravity.END)
            e0(true)
            G0(false)
            x0(5)
            j0(false)
        }
    }

    /**
     * Keeps the back action pointing at this screen whenever it becomes the top fragment again
     * after another screen is popped.
     */
    private fun onBackStackChanged() {
        if (isAdded) {
            // Fragments tagged "com.bumptech.glide.manager" are filtered out so the check sees the
            // last screen fragment, not an image-loading helper. last() expects at least one
            // fragment to remain.
            val fragments = parentFragmentManager.fragments.filter { it.tag != "com.bumptech.glide.manager" }
            val lastTag = fragments.last().tag
            if (lastTag == logTag) {
                Log.i(logTag, "$logTag addOnBackStackChangedListener - fragmentIndex isLast:$lastTag")
                ActionRunner().setBackAction(createPopAction())
            }
        }
    }

    /**
     * Leaving the screen clears the appEntry and appSubEntry preferences and hands the current
     * token to the delegate, so a reopened screen can reuse it.
     */
    private fun createPopAction(): () -> Unit = {
        if (isAdded) {
            AppPreferences.putString("appEntry", "")
            AppPreferences.putString("appSubEntry", "")
            delegate?.didValuationDetail(turnstileToken)
            hideKeyboardForFragment()
            // The listener is removed before popping so this fragment does not react to the
            // back-stack change its own pop causes.
            backStackListener?.let { listener ->
                parentFragmentManager.removeOnBackStackChangedListener(listener)
            }
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Builds the six request pairs from the dropdowns and sends them; the result arrives in
     * didValuation and errors in didFailWithError.
     */
    private fun createSubmitAction(): () -> Unit = {
        if (retryToken == null || tokenRetryCount == 5) {
            // Trace: on the first submit retryToken is null, so it becomes the current token with
            // the count at 0. After five valuations the count is 5 and the next submit picks up
            // the token again, which by then may be the one requested at count 4.
            tokenRetryCount = 0
            retryToken = turnstileToken ?: ""
        }
        formPairs.clear()
        val stateNo = (formBuilder.getFormElement(FormTag.state_id.ordinal) as SingleSelectFormItem).S()
        val blockNo = (formBuilder.getFormElement(FormTag.block_no.ordinal) as SingleSelectFormItem).S()
        val floorNo = (formBuilder.getFormElement(FormTag.floor_no.ordinal) as SingleSelectFormItem).S()
        var unitNo = (formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem).S()
        // Houses and whole floors are valued by their own unit id
        buildingSearchResult?.block?.blocks?.find { it.blockNo == blockNo }?.let {
            if (it.canDoValuation == "1" && it.isHouse == "1") {
                unitNo = it.isHouseUnitId ?: ""
            }
        }
        buildingSearchResult?.floor?.floors?.find { it.floor == floorNo }?.let {
            if (it.canDoValuation == "1") {
                unitNo = it.floorUnitId ?: ""
            }
        }
        formPairs = mutableListOf(
            "cat_id" to (catId ?: ""),
            "state_no" to stateNo,
            "block_no" to blockNo,
            "floor" to floorNo,
            "unit" to unitNo,
            "token" to (retryToken ?: "")
        )
        requireBinding().flLoading.setVisibleOrGone(true)
        valuationDataModel?.submitValuation(formPairs)
    }

    /**
     * Requests a captcha refresh for "valuation" and arms a 30-second fallback. Passing "1" asks
     * for the visible challenge; the default sends "".
     */
    private fun createAuthenticateAction(visible: String? = null): () -> Unit = {
        if (isAdded) {
            webViewPool?.delegate = this
            turnstileReady = false
            // Fall back to the visible challenge when no token arrives in time
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded && showTurnstile) {
                    showTurnstile = false
                    // If the challenge container is not already shown, the user is alerted with a
                    // cancel that leaves the screen, the container is revealed and a visible
                    // challenge is requested.
                    if (requireBinding().llCloudflareTurnstile.visibility != View.VISIBLE) {
                        if (isAdded) {
                            showAlertDialog(
                                requireContext(),
                                title = resources.getString(R.string.member_form_verif_fail),
                                message = resources.getString(R.string.common_cloudflare_verify),
                                actionText = resources.getString(R.string.common_confirm),
                                cancelButtonText = resources.getString(R.string.common_leave),
                                cancelCallback = createPopAction()
                            )
                        }
                        requireBinding().llCloudflareTurnstile.visibility = View.VISIBLE
                        createAuthenticateAction("1").invoke()
                    }
                    // The overlay is hidden when the fallback runs, whether or not the alert was
                    // shown.
                    requireBinding().flLoading.setVisibleOrGone(false)
                }
            }, 30000L)

            hideKeyboardForFragment()
            // The overlay is shown only while no token exists; a refresh with a token in hand runs
            // without blocking the screen.
            if (turnstileToken == null) requireBinding().flLoading.setVisibleOrGone(true)
            authenticationDataModel?.requestCaptchaRefresh("valuation", visible ?: "")
        }
    }

    /** Updates the submit button for the chosen block or floor; returns false when it can be valued directly. */
    fun isSearchPending(value: String, type: TYPE): Boolean {
        // Trace: a BLOCK value with canDoValuation "1" applies the white and green colours with
        // j0(true) and returns false. A found block with any other flag applies the grey set and
        // returns true. An unknown value changes nothing and returns true. STATE and UNIT, or a
        // detached fragment, return true with no change.
        if (isAdded) when (type) {
            TYPE.STATE, TYPE.UNIT -> {}
            TYPE.BLOCK -> {
                val block = buildingSearchResult?.block?.blocks?.find { it.blockNo == value }
                if (block != null) {
                    val submitButton = formBuilder.getFormElement(FormTag.submit.ordinal) as FormButtonElement
                    if (block.canDoValuation == "1") {
                        submitButton.j0(true)
                        submitButton.F0(ContextCompat.getColor(requireContext(), R.color.color_white))
                        submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                        return false
                    }
                    submitButton.j0(false)
                    submitButton.F0(ContextCompat.getColor(requireContext(), R.color.color_metallic_silver))
                    submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_Darkgainsboro))
                }
            }
            TYPE.FLOOR -> {
                val floor = buildingSearchResult?.floor?.floors?.find { it.floor == value }
                if (floor != null) {
                    val submitButton = formBuilder.getFormElement(FormTag.submit.ordinal) as FormButtonElement
                    if (floor.canDoValuation == "1") {
                        submitButton.j0(true)
                        submitButton.F0(ContextCompat.getColor(requireContext(), R.color.color_white))
                        submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                        return false
                    }
                    submitButton.j0(false)
                    submitButton.F0(ContextCompat.getColor(requireContext(), R.color.color_metallic_silver))
                    submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_Darkgainsboro))
                    return true
                }
            }
        }
        return true
    }

    /**
     * Throws NullPointerException before onCreateView or after onDestroy.
     */
    fun requireBinding(): ValuationDetailViewControllerBinding = binding!!

    /** Enables the submit button when a unit is chosen and a token is available. */
    private fun updateSubmitState(): Boolean {
        // A detached fragment returns false without touching the button.
        if (isAdded) {
            // The unit is resolved exactly as in createSubmitAction, so the button is enabled only
            // for the unit id a submit would actually send.
            val blockNo = (formBuilder.getFormElement(FormTag.block_no.ordinal) as SingleSelectFormItem).S()
            val floorNo = (formBuilder.getFormElement(FormTag.floor_no.ordinal) as SingleSelectFormItem).S()
            var unitNo: String? = (formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem).S()
            buildingSearchResult?.block?.blocks?.find { it.blockNo == blockNo }?.let {
                if (it.canDoValuation == "1" && it.isHouse == "1") {
                    unitNo = it.isHouseUnitId ?: ""
                }
            }
            buildingSearchResult?.floor?.floors?.find { it.floor == floorNo }?.let {
                if (it.canDoValuation == "1") {
                    unitNo = it.floorUnitId ?: ""
                }
            }

            val submitButton = formBuilder.getFormElement(FormTag.submit.ordinal) as FormButtonElement
            // Example: a floor with canDoValuation "1" but a null floorUnitId resolves to "", so
            // the button gets the grey set and false is returned even with a token present.
            if (!unitNo.isNullOrEmpty() && turnstileToken != null) {
                submitButton.j0(true)
                submitButton.F0(ContextCompat.getColor(requireContext(), R.color.color_white))
                submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                return true
            }
            submitButton.j0(false)
            submitButton.F0(ContextCompat.getColor(requireContext(), R.color.color_metallic_silver))
            submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_Darkgainsboro))
        }
        return false
    }

    /**
     * The delegate is notified only from createPopAction.
     */
    fun setDelegate(delegate: ValuationDetailViewControllerDelegate?) {
        this.delegate = delegate
    }

    /**
     * Baidu page tracking runs only when the "baiduAnalytics" preference is true; start and end
     * are paired under logTag.
     */
    override fun onPause() {
        super.onPause()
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

    /**
     * The ordinals, not the string values, are the element tags used by buildForm and
     * getFormElement. propertyValueHeader's ordinal also serves as a scroll position in
     * didValuation.
     */
    enum class FormTag(val value: String) {
        cat_name(""),
        cat_id("cat_id"),
        state_id("state_id"),
        block_no("block_no"),
        floor_no("floor_no"),
        unit_no("unit_no"),
        submit(""),
        loadData(""),
        propertyValueHeader(""),
        detail_catname(""),
        detail_valuation_code(""),
        detail_date(""),
        detail_price(""),
        detail_price_range(""),
        estatimed_monthly_rent(""),
        estimated_rental_yield(""),
        detail_address(""),
        detail_age(""),
        detail_area_build(""),
        detail_area_act(""),
        detail_sold_price(""),
        detail_sold_price_diff_per(""),
        detail_estate_url(""),
        appCodeString("")
    }

    enum class TYPE { STATE, BLOCK, FLOOR, UNIT }

    /**
     * Navigation results from the transaction-reference row open in the valuation container after
     * a 400 ms delay, and only when the result is non-null and the fragment is attached.
     */
    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (isAdded && appNavigation != null) {
            val fragmentManager = parentFragmentManager
            navigateToPage(
                appNavigation,
                R.id.fl_valuation_detail_container,
                fragmentManager,
                activity = requireActivity(),
                delay = 400L
            )
        }
    }

    /**
     * Called with the JavaScript result of the Turnstile page.
     */
    override fun didFromJsAndroid(data: JSONObject) {
        // optString gives "" for a missing key, so turnstileToken is set only when the callback
        // reports success with a non-empty token. Otherwise it is null and the submit button
        // re-authenticates.
        turnstileReady = data.optString("functionName").equals("turnstile_ready")
        turnstileToken = data.optString("token").takeIf { turnstileReady && it.isNotEmpty() }
        // Clearing showTurnstile means any pending 30-second fallback does nothing once a callback
        // of either kind has arrived.
        tokenReceived = true
        showTurnstile = false
        // The UI work runs on Dispatchers.Main whichever thread delivers the callback. Exceptions
        // are only printed.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                if (turnstileReady) {
                    (formBuilder.getFormElement(FormTag.loadData.ordinal) as SpannableFormElement).G0(false)
                    requireBinding().llCloudflareTurnstile.visibility = View.GONE
                    // A submit marked pending by the button or by didSearchBuildingdata goes out
                    // here, but only when the form resolves to a unit; otherwise the flag stays
                    // set for the next token.
                    if (turnstileNeeded && updateSubmitState()) {
                        turnstileNeeded = false
                        createSubmitAction().invoke()
                    }
                    if (!detailsShown) {
                        detailsShown = false
                        updateSubmitState()
                    }
                } else if (isAdded) {
                    // On failure the challenge is shown, the button gets the grey set and the
                    // alert's retry requests the visible challenge.
                    requireBinding().llCloudflareTurnstile.visibility = View.VISIBLE
                    val submitButton = formBuilder.getFormElement(FormTag.submit.ordinal) as FormButtonElement
                    submitButton.j0(false)
                    submitButton.F0(ContextCompat.getColor(requireContext(), R.color.color_metallic_silver))
                    submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_Darkgainsboro))
                    showAlertDialog(
                        requireContext(),
                        title = resources.getString(R.string.member_form_verif_fail),
                        message = resources.getString(R.string.common_cloudflare_verify),
                        actionText = resources.getString(R.string.error_retry),
                        cancelButtonText = resources.getString(R.string.common_cancel),
                        actionCallback = createAuthenticateAction("1")
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The token itself is never logged, only whether one is present.
        Log.i(logTag, "didFromJsAndroid: turnstile -> $turnstileReady\n token:${if (turnstileToken.isNullOrEmpty()) "" else "***"}")
    }

    /**
     * Null or empty HTML is ignored.
     */
    override fun didCloudflareTurnstile(html: String?) {
        if (html != null && html.isNotEmpty() && isAdded) {
            // A View that already has a parent cannot be added to another ViewGroup, so the pooled
            // WebView is detached first.
            if (webView?.parent != null) {
                (webView?.parent as ViewGroup).removeView(webView)
            }
            webView?.loadHtmlIntoWebView(html)
            requireBinding().ffValuationDetailWebViewContainer.addView(webView)
        }
    }

    /**
     * Used for a failed valuation: it resets the button and retry state, then shows the error.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?, tag: String?) {
        if (isAdded) {
            val submitButton = formBuilder.getFormElement(FormTag.submit.ordinal) as FormButtonElement
            submitButton.j0(false)
            submitButton.F0(ContextCompat.getColor(requireContext(), R.color.color_metallic_silver))
            submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_Darkgainsboro))
            // Resetting the counter and retryToken makes the next submit start a fresh cycle. It
            // reuses the current token if one exists; otherwise a new token is requested straight
            // away.
            tokenRetryCount = 0
            retryToken = null
            val token = turnstileToken
            if (token != null) {
                retryToken = token
            } else {
                createAuthenticateAction().invoke()
            }
            requireBinding().flLoading.setVisibleOrGone(false)
            showError(errorMsg, errorCode)
        }
    }

    /**
     * Saved state takes precedence over arguments, so a token obtained during the session survives
     * recreation instead of reverting to the one passed to create.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            savedInstanceState.let {
                catId = it.getString(CAT_ID)
                catName = it.getString(CAT_NAME)
                historyKey = it.getString(HISTORY_KEY)
                turnstileToken = it.getString(TURNSLITE_TOKEN)
            }
        } else {
            arguments?.let {
                catId = it.getString(CAT_ID)
                catName = it.getString(CAT_NAME)
                historyKey = it.getString(HISTORY_KEY)
                turnstileToken = it.getString(TURNSLITE_TOKEN)
            }
        }
        // Example: a token "abc" gives ready true and needed false; a null or "" token gives ready
        // false and needed true.
        turnstileReady = (turnstileToken ?: "").isNotEmpty()
        turnstileNeeded = !(turnstileToken ?: "").isNotEmpty()
        Log.i(logTag, "turnsliteToken: ${if (turnstileToken.isNullOrEmpty()) "" else "***"}")
        // The back callback is tied to this fragment's lifecycle, so it stops intercepting back
        // presses once the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction().invoke()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ValuationDetailViewControllerBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * The binding and the WebView are released here rather than in onDestroyView. The WebView's
     * loading is stopped before it goes back to the pool.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
        authenticationDataModel = null
        webView?.stopLoading()
        webViewPool?.discardWebView(webView)
        webViewPool = null
        removeFragmentById(id)
    }

    /**
     * The back-stack listener is removed with the view; a recreated view adds it again in
     * setupViews.
     */
    override fun onDestroyView() {
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        super.onDestroyView()
    }

    /**
     * Only non-null values are written, matching what onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        catId?.let { outState.putString(CAT_ID, it) }
        catName?.let { outState.putString(CAT_NAME, it) }
        historyKey?.let { outState.putString(HISTORY_KEY, it) }
        turnstileToken?.let { outState.putString(TURNSLITE_TOKEN, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag)
        // Any WebView this instance held is handed back to the pool before a new one is obtained,
        // so a recreated view does not keep two.
        webViewPool = WebViewPool.getInstance()
        webViewPool?.delegate = this
        webViewPool?.discardWebView(webView)
        webView = webViewPool?.obtainWebView()
        navigationModel.delegate = this
        // Both models report to this fragment; they are created before setupViews starts the first
        // search.
        valuationDataModel = ValuationDetailDataModel(requireContext()).apply { delegate = this@ValuationDetailViewController }
        authenticationDataModel = AuthenticationDataModel(requireContext()).apply { delegate = this@ValuationDetailViewController }
        requireBinding().flLoading.setVisibleOrGone(catId != null)

        // History is loaded before setupViews so savedPairs is ready when the first search result
        // arrives. When historyKey matches no entry, savedPairs stays null and the form starts
        // empty.
        val savedMapJson = stringOrEmpty("valuationDetailHistory")!!
        if (savedMapJson.isNotEmpty()) {
            val type = object : TypeToken<MutableMap<String, List<Pair<String, String>>>>() {}.type
            historyMap = Gson().fromJson<MutableMap<String, List<Pair<String, String>>>>(savedMapJson, type)
            savedPairs = historyMap[historyKey]?.toMutableList()
        }
        setupViews()
    }

    /**
     * Each search result fills one dropdown level, tried in state, block, floor, unit order. A
     * level is filled only when U() on its element is false, and the result is stored for the
     * valuation checks.
     */
    override fun didSearchBuildingdata(data: Estate?) {
        Log.i(logTag, "data: $data")
        buildingSearchResult = data
        val stateItem = formBuilder.getFormElement(FormTag.state_id.ordinal) as SingleSelectFormItem
        val blockItem = formBuilder.getFormElement(FormTag.block_no.ordinal) as SingleSelectFormItem
        val floorItem = formBuilder.getFormElement(FormTag.floor_no.ordinal) as SingleSelectFormItem
        val unitItem = formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem

        // Fill the first dropdown that has not been chosen yet, preselecting saved values
        val states = data?.state
        if (!stateItem.U() && states != null) {
            val state_no = savedPairs?.find { it.first == "state_no" }?.second
            val block_no = savedPairs?.find { it.first == "block_no" }?.second
            val floor_no = savedPairs?.find { it.first == "floor" }?.second
            val unit_no = savedPairs?.find { it.first == "unit" }?.second
            val items = ArrayList<CategoryItem>()

            // A single option is marked click = true regardless of history. With several options,
            // only the one matching the saved value is marked, so a fresh form starts with nothing
            // chosen.
            if (states.size == 1) {
                states.forEach { state ->
                    items.add(
                        CategoryItem(
                            id = state.id,
                            name = state.name,
                            click = true
                        )
                    )
                }
            } else {
                states.forEach { state ->
                    items.add(
                        CategoryItem(
                            id = state.id,
                            name = state.name,
                            click = state.id == state_no
                        )
                    )
                }
            }
            stateItem.j0(states.size > 1)
            stateItem.G0(items.isNotEmpty())
            stateItem.options = items
        } else {
            val blocks = if (!blockItem.U()) data?.block?.blocks else null
            if (blocks != null) {
                val block_no = savedPairs?.find { it.first == "block_no" }?.second
                val floor_no = savedPairs?.find { it.first == "floor" }?.second
                val unit_no = savedPairs?.find { it.first == "unit" }?.second
                val items = ArrayList<CategoryItem>()

                if (blocks.size == 1) {
                    blocks.forEach { block ->
                        items.add(
                            CategoryItem(
                                id = block.blockNo,
                                name = block.name,
                                click = true
                            )
                        )
                    }
                } else {
                    blocks.forEach { block ->
                        items.add(
                            CategoryItem(
                                id = block.blockNo,
                                name = block.name,
                                click = block.blockNo == block_no
                            )
                        )
                    }
                }
                blockItem.G0(items.isNotEmpty())
                blockItem.options = items
            } else {
                val floors = if (!floorItem.U()) data?.floor?.floors else null
                if (floors != null) {
                    val floor_no = savedPairs?.find { it.first == "floor" }?.second
                    val unit_no = savedPairs?.find { it.first == "unit" }?.second
                    val items = ArrayList<CategoryItem>()

                    if (floors.size == 1) {
                        floors.forEach { floor ->
                            items.add(
                                CategoryItem(
                                    id = floor.floor,
                                    name = floor.floorLevel?.dropdownStr,
                                    click = true
                                )
                            )
                        }
                    } else {
                        floors.forEach { floor ->
                            items.add(
                                CategoryItem(
                                    id = floor.floor,
                                    name = floor.floorLevel?.dropdownStr,
                                    click = floor.floor == floor_no
                                )
                            )
                        }
                    }
                    floorItem.G0(items.isNotEmpty())
                    floorItem.options = items
                } else {
                    val units = if (!unitItem.U()) data?.unit?.units else null
                    if (units != null) {
                        val unit_no = savedPairs?.find { it.first == "unit" }?.second
                        val items = ArrayList<CategoryItem>()

                        // For units, available follows canDoValuation. A lone unit is marked click
                        // only when it can be valued; with several, click follows the saved unit
                        // id.
                        if (units.size == 1) {
                            units.forEach { unit ->
                                val canDoValuation = unit.canDoValuation == "1"
                                items.add(
                                    CategoryItem(
                                        id = unit.unitId,
                                        name = unit.unitName,
                                        click = canDoValuation,
                                        available = canDoValuation
                                    )
                                )
                            }
                        } else {
                            units.forEach { unit ->
                                val canDoValuation = unit.canDoValuation == "1"
                                items.add(
                                    CategoryItem(
                                        id = unit.unitId,
                                        name = unit.unitName,
                                        click = unit.unitId == unit_no,
                                        available = canDoValuation
                                    )
                                )
                            }
                        }
                        unitItem.G0(items.isNotEmpty())
                        unitItem.options = items
                    }
                }
            }
        }

        // Without history to replay, the first result simply hides the overlay.
        if (savedPairs == null) {
            requireBinding().flLoading.setVisibleOrGone(false)
            return
        }
        // When replaying without a token, authentication is started and the resubmit happens in
        // didFromJsAndroid through turnstileNeeded.
        if (turnstileNeeded) {
            createAuthenticateAction().invoke()
            return
        }
        // Resubmit a saved history entry once the form is ready
        Handler(Looper.getMainLooper()).postDelayed({
            val submitButton = formBuilder.getFormElement(FormTag.submit.ordinal) as FormButtonElement
            if (submitButton.p()) {
                savedPairs = null
                createSubmitAction().invoke()
            }
        }, 500L)
    }

    /**
     * Fills the result rows from the response and updates the history map when the response has an
     * address.
     */
    override fun didValuation(data: PropertyValue?) {
        valuationResult = data
        Log.i(logTag, "detailPrice: ${data?.detailPrice}")

        if (isAdded) {
            val address = data?.detailAddress
            if (address != null) {
                val pairs = formPairs.toMutableList()
                // The history entry stores the submitted pairs plus an "HKD" pair holding the
                // price after substringBetween, or "" when there is no price.
                pairs.add(Pair("HKD", (data.detailPrice ?: "").substringBetween()))
                // Keep at most historyLimit entries, replacing the entry this screen was opened from
                if (historyMap.size < historyLimit) {
                    if (!historyKey.isNullOrEmpty() && !historyConsumed) {
                        historyConsumed = true
                        historyMap.remove(historyKey ?: "")
                    } else {
                        historyMap.remove(address)
                    }
                } else {
                    val firstKey = historyMap.entries.firstOrNull()?.key
                    if (firstKey != null) {
                        if (!historyKey.isNullOrEmpty() && !historyConsumed) {
                            historyConsumed = true
                            historyMap.remove(historyKey ?: "")
                        } else {
                            historyMap.remove(firstKey)
                        }
                    }
                }
                historyKey = address
                historyConsumed = true
                // A put on an existing key keeps its old position in insertion order, which is why
                // a remove comes first.
                historyMap[address] = pairs
                val json = gson.toJson(historyMap)
                putStringValue("valuationDetailHistory", json)
            }
            // historyKey is non-null after any valuation with an address, and also when the screen
            // was opened from history; in both cases the top label switches to the result address.
            if (historyKey != null) {
                (formBuilder.getFormElement(FormTag.cat_name.ordinal) as SpannableFormElement).z0(data?.detailAddress)
            }
            setFieldsVisible(true)
            (formBuilder.getFormElement(FormTag.detail_address.ordinal) as FormMultiLineEditTextElement)
                .E0(data?.detailAddress?.substringBetween())
            (formBuilder.getFormElement(FormTag.detail_price.ordinal) as FormMultiLineEditTextElement)
                .E0(data?.detailPrice?.substringBetween())
            (formBuilder.getFormElement(FormTag.detail_price_range.ordinal) as FormMultiLineEditTextElement)
                .E0(data?.detailPriceRange?.substringBetween())
            val rentPrice = data?.detailRentPrice
            val rentYield = data?.detailRentYield
            // Example: rentPrice "0" or blank turns the rent row off. rentYield "~3.5%" strips to
            // "3.5" and shows, while "0%" strips to "0" and is turned off.
            val rentPriceVisibility = rentPrice != null && !rentPrice.isBlank() && rentPrice != "0"
            val rentYieldValue = rentYield?.replace("~", "")?.replace("%", "")?.trim()?.toString()
            val rentYieldVisibility = !rentYieldValue.isNullOrEmpty() && rentYieldValue != "0"
            val monthlyRentElement = formBuilder.getFormElement(FormTag.estatimed_monthly_rent.ordinal) as FormMultiLineEditTextElement
            monthlyRentElement.G0(rentPriceVisibility)
            monthlyRentElement.E0(rentPrice?.substringBetween())
            val rentalYieldElement = formBuilder.getFormElement(FormTag.estimated_rental_yield.ordinal) as FormMultiLineEditTextElement
            rentalYieldElement.G0(rentYieldVisibility)
            rentalYieldElement.E0(rentYield?.substringBetween())
            (formBuilder.getFormElement(FormTag.detail_area_build.ordinal) as FormMultiLineEditTextElement)
                .E0(data?.detailAreaBuild?.substringBetween())
            (formBuilder.getFormElement(FormTag.detail_area_act.ordinal) as FormMultiLineEditTextElement)
                .E0(data?.detailAreaAct?.substringBetween())
            (formBuilder.getFormElement(FormTag.detail_age.ordinal) as FormMultiLineEditTextElement)
                .E0(data?.detailAge?.substringBetween())
            (formBuilder.getFormElement(FormTag.detail_date.ordinal) as FormMultiLineEditTextElement)
                .E0(data?.detailDate?.substringBetween())
            (formBuilder.getFormElement(FormTag.detail_valuation_code.ordinal) as FormMultiLineEditTextElement)
                .E0(data?.detailValuationCode?.substringBetween())
            (formBuilder.getFormElement(FormTag.detail_catname.ordinal) as IconFormModel)
                .labelText = data?.detailCatname

            // After a result the button gets the grey set again; choosing another block, floor or
            // unit re-evaluates it.
            val submitButton = formBuilder.getFormElement(FormTag.submit.ordinal) as FormButtonElement
            submitButton.j0(false)
            submitButton.F0(ContextCompat.getColor(requireContext(), R.color.color_metallic_silver))
            submitButton.Y(ContextCompat.getColor(requireContext(), R.color.color_Darkgainsboro))
            // Scroll to the result header
            (requireBinding().rvValuationDetailForm.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(FormTag.propertyValueHeader.ordinal, 0)
            Log.i(logTag, "didValuation -> cloudflareTurnstile")
            detailsShown = true
            requireBinding().flLoading.setVisibleOrGone(false)
            // After the fourth valuation a fresh token is requested in the background;
            // createSubmitAction adopts it once the count reaches 5.
            tokenRetryCount += 1
            // Refresh the token after several valuations with the same one
            if (tokenRetryCount == 4) {
                createAuthenticateAction().invoke()
            }
        }
    }

    /**
     * This overload, which has no tag argument, only hides the overlay and shows the error.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        requireBinding().flLoading.setVisibleOrGone(false)
        showError(errorMsg, errorCode)
    }

    /**
     * Passes isVisible to G0 on the header and every result row, and always clears detailsShown,
     * including when showing results; didValuation sets the flag back to true afterwards.
     */
    fun setFieldsVisible(isVisible: Boolean) {
        formBuilder.apply {
            (getFormElement(FormTag.propertyValueHeader.ordinal) as TextViewFormField).G0(isVisible)
            (getFormElement(FormTag.detail_address.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.detail_price.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.detail_price_range.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.estatimed_monthly_rent.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.estimated_rental_yield.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.detail_area_build.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.detail_area_act.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.detail_age.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.detail_date.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.detail_valuation_code.ordinal) as FormMultiLineEditTextElement).G0(isVisible)
            (getFormElement(FormTag.detail_catname.ordinal) as IconFormModel).G0(isVisible)
        }
        detailsShown = false
    }
}
