/*
 * Runs the property subscription screen: a list of saved subscriptions, one form for adding or
 * editing a subscription's search criteria and push settings, and actions to submit, delete, reset
 * or search with those criteria. On start the device's push token is registered. The member
 * model's CheckFcmToken answer then calls requestSubscribe, keyed by the stored device ID, and
 * didRecieveDataUpdate(Subscribe) either opens the blank add form or fills the subscription list.
 * Choosing a subscription or a buy/rent option asks the menu model for option lists. Its callbacks
 * fill the pickers, and fillFormFromItem then copies the saved criteria in, guarded by buyChecked.
 * Submitting runs validateAndCollectParams, which gathers the form into extraParams and
 * criteriaMap before addEdit sends them; searching reuses criteriaMap to build an AppNavigation.
 * Elements are registered and found by FormTag ordinals through the shared formBuilder, so
 * buildForm must run before almost any other method here.
 */
package com.torsavio.hse28_2.propertySubscribe.controller

import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import api.model.MemberStatus
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormHeader
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import androidx.activity.result.ActivityResultLauncher
import com.torsavio.hse28_2.basic.model.SwitchFormElement
import com.torsavio.hse28_2.basic.model.isValidEmail
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import android.Manifest
import android.content.DialogInterface
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.CallbackFormField
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.createAlertDialog
import com.torsavio.hse28_2.basic.model.hasNotificationPermission
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.MemeberRegisterFormViewController
import reporting.ErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewOutlineProvider
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonParser
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import prefs.AppPreferences
import app.search.AppNavigation
import android.text.InputType
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.model.MultiPickerFormItem
import com.torsavio.hse28_2.basic.model.RequiredHeaderFormItem
import com.torsavio.hse28_2.basic.model.SwitchFormItem
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.buildCustomRangeEditText
import com.torsavio.hse28_2.basic.model.buildDatePickerElement
import com.torsavio.hse28_2.basic.model.buildListElement
import com.torsavio.hse28_2.basic.model.channelCodeToTag
import com.torsavio.hse28_2.basic.model.cusMultiPickerDropDown
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.notificationSettingsIntent
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.header
import app.model2.Location2
import app.search.OtherData
import kotlin.Pair
import androidx.appcompat.app.AlertDialog
import app.menu.MenuItem
import app.model2.MainType
import android.content.Context
import app.login.LoginStatus
import app.data.model.BuyRent
import app.data.model.Grade
import app.data.model.MyItemMode
import app.data.model.Plan
import app.data.model.Sorting
import app.member.MemberInfo
import app.model2.Floor
import app.model2.GreenWhiteForm
import app.model2.LandlordAgency
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import com.torsavio.hse28_2.basic.model.PaymentBonusGroupValueItem
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.logAnalyticsEvent
import hk.com.squarefoot.app.BuildConfig
import io.reactivex.subjects.PublishSubject
import app.model2.Inputs
import app.model2.SortOption
import estate.PopularEstateListItem
import estate3.EstateListItem
import android.content.res.Configuration
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.setAppLanguage
import java.lang.ref.WeakReference
import android.content.Intent
import android.net.Uri
import androidx.activity.OnBackPressedCallback
import com.blankj.swipepanel.SwipePanel
import com.torsavio.hse28_2.basic.model.areNotificationChannelsEnabled
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.logScreenView
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.EmailFormSection
import app.form2.FilterPickerElement
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.RangeEditTextRenderer
import app.form2.SpinnerFormElement
import app.menu.Menu
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.thejuki.kformmaster.helper.form
import java.util.Collections
import app.menu.Config
import app.menu.MenuData
import app.menu.MenuFieldsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.MenuInputs
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.model.showConfirmAlert
import com.torsavio.hse28_2.basic.model.toVisibility

/**
 * This activity acts as delegate for the subscribe, property-menu and member models. Callbacks it
 * does not need are left as empty bodies.
 *
 * Receives estate, member and login callbacks; didRequestEstate fills the estate picker and, for a
 * single estate, prefills the custom name and the email switch.
 *
 * Acts as the delegate for the subscribe, menu and member data models and for member login, so
 * their callbacks arrive on this Activity.
 */
class PropertySubscribeActivity : AppCompatActivity(),
    PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate,
    Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {
    // Init
    private val logTag = "PropertySubscribeActivity"

    // App and user info
    var subscribeId: String? = null

    // tag of the selected buy/rent option
    var buyRent: String? = null

    /**
     * Set from the "mobilePageChannel" intent extra through findChannelByTag. It is replaced by
     * the saved subscription's channel in onSubscribeSelected, and by the first channel whose
     * type() occurs in the saved mainType in fillFormFromItem. Its type() is put in front of the
     * mainType parameter, and submitForm adds its tag to the addEdit parameters.
     */
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    /**
     * JSON list of key/value pairs taken from the "criteriaJsonStr" extra. While it is non-empty,
     * didRecieveDataUpdate(Subscribe) parses it into filterPairs and loads the add form, and the
     * MenuData callback turns filterPairs into the form's MenuInputs. It is cleared after a
     * successful add/edit or delete, when a saved subscription is chosen, and when the
     * subscription limit is reached.
     */
    var criteriaJson: String? = null
    /**
     * The fl_loading view; setLoadingVisible shows or hides it, and showingLoading reads its
     * visibility back.
     */
    var bottomContainer: FrameLayout? = null
    /**
     * Request parameters for addEdit. validateAndCollectParams clears and rebuilds the list on
     * every call, and submitForm appends the mobilePageChannel entry before sending, so submitForm
     * must follow a passing validation.
     */
    val extraParams = mutableListOf<Pair<String, String>>()
    var formItems = mutableListOf<CategoryItem>()
    var locationItems: List<CategoryItem>? = null
    /**
     * Map copy of extraParams. Each passing validateAndCollectParams rebuilds it and a failing one
     * empties it. matchesCriteria compares the saved subscription against it, and loadCriteria
     * builds the property search from it, so a search works only after a passing validation.
     */
    val criteriaMap = mutableMapOf<String, String>()

    /**
     * Read in onResume: when the first CheckFcmToken answer has already arrived (isDataLoaded
     * false) and this is set, the push token is registered again.
     */
    var formReloadPending = false
    /**
     * Member status from the last didLoginWithMemberStatus callback; buildAppNavigation only logs
     * its userId.
     */
    var memberStatus: MemberStatus? = null
    /**
     * The last subscription list received. onSubscribeSelected looks the chosen form up in it, and
     * reloadSubscribeList drops it before asking for a fresh copy.
     */
    var subscribe: Subscribe? = null
    /**
     * The subscription the form currently shows: the first form of a fresh list, the one picked in
     * the list, or the item of the add form. A subscribeId of "0" marks one not saved yet, and
     * fillFormFromItem then skips the id label and the delete button.
     */
    var formsItem: FormsItem? = null
    /**
     * Set to the same form as formsItem in onSubscribeSelected and cleared with it in
     * deleteSelectedSubscribe.
     */
    var editingFormsItem: FormsItem? = null
    /**
     * While false, fillFormFromItem copies formsItem into the form and then sets it true, so the
     * copy runs once per load. Choosing a subscription, applying criteriaJson or a fresh add form
     * sets it false again; applyFormDefaults sets it true when there is nothing to copy.
     */
    var buyChecked = false
    /**
     * fillFormFromItem sets this to true when the saved first location id is not among the current
     * location options.
     */
    var isEditMode = false
    /**
     * False while an estate answer for the chosen districts is awaited. didRequestEstate applies
     * the saved estate or school selection only on the first answer after it was cleared, and then
     * sets it true. The menu callbacks keep the loading view shown while it is false.
     */
    var districtsReady = false
    var areaUnset = false
    /**
     * Guards buildTypeDropDown: only the first sub type fill after a subscription is chosen
     * applies the saved selection.
     */
    var subTypesChecked = false
    /**
     * Guards buildSubTypeDropDown the same way; fillFormFromItem sets it false just before it
     * selects the saved main type, so that selection's sub-sub type fill applies the saved values.
     */
    var mainTypeChecked = false
    /**
     * True from choosing a saved subscription until the next MenuData callback. While set,
     * onBuyRentSelected ignores buy/rent changes, and that callback runs applyFormDefaults before
     * fillFormFromItem and then clears it.
     */
    var buyRentLocked = false
    /**
     * From the "defaultSubscribeId" extra; cleared after an add/edit or delete, and in
     * resetAndLoadAddForm. resetFormListener passes whether it or followCatId is set to the
     * SubmitBtn element.
     */
    var defaultSubscribeId: String? = null
    var defaultCatName: String? = null
    /**
     * From the "defaultIsEstateMode" extra. When true, the add form preselects buyRentType, the
     * MenuData callback starts a category search for followCatId, and a single-estate answer
     * passes it to ShowMoreBtn before clearing it.
     */
    var buyRentLocked2 = false

    /**
     * From the "followCatId" extra: the category id searched once the menu has loaded while
     * buyRentLocked2 is set. It is cleared together with defaultSubscribeId.
     */
    var followCatId: String? = null
    var defaultBuyRent: String? = null
    private var rootLayout: RelativeLayout? = null
    var titleView: TextView? = null
    /**
     * The tv_notification view. It shows the submit text on the add form and the update text for a
     * chosen subscription, and it is hidden after a submit or delete.
     */
    var formVisibleView: TextView? = null
    var contentLayout: LinearLayout? = null
    var applyCloseButton: TextView? = null
    var subtitleView: TextView? = null
    /**
     * Created by buildForm, which initViews' coroutine runs through reloadForm. Code that may run
     * before that checks isFormBuilderReady first.
     */
    lateinit var formBuilder: FormBuilder
    /**
     * Pairs parsed from criteriaJson with empty values removed. The MenuData callback,
     * didLoadAddSubscribeForm and didRequestEstate read the "locations" entry and the other keys
     * from it.
     */
    var filterPairs: MutableList<Pair<String, String>> = mutableListOf()
    private var hasLoaded = false
    /**
     * True until the first CheckFcmToken answer. While it is true, onResume registers the push
     * token on every resume, and that first answer is what requests the subscription list.
     */
    private var isDataLoaded = true
    /**
     * When true, didAddEdit reloads the list and offers the property search; the subscription list
     * view also uses it for the visibility of formVisibleView. confirmSubmit and
     * resetAndLoadAddForm set it false.
     */
    private var isEditing = false
    var formSubmitted = false
    var isFormReady = false
    private lateinit var formRecyclerView: RecyclerView
    /**
     * menu model
     */
    var buyRentType: Property_Key.BuyRent? = null

    var mobilePageChannelType: Property_Key.MobilePageChannel? = null
    var isFromChannel = false

    /**
     * The data models and the login controller are built on first access. onCreate sets their
     * delegates, which is also when they are first created.
     */
    private val menuDataModel by lazy { createPropertyMenuDataModel(this) }

    private val subscribeDataModel by lazy { createPropertySubscribeDataModel(this) }
    private val memberDataModel by lazy { createMemberDataModel(this) }
    private val loginController by lazy { createLoginController() }
    /**
     * Option lists by field name from the latest menu callback; fillFormFromItem reads "mainType"
     * and "locations" from it. In the MenuData callback the lists stored here are the same objects
     * that then get the "ALL" entry inserted, so lookups here see that entry too.
     */
    var menuOptions = mutableMapOf<String, List<CategoryItem>>()

    /**
     * Built lazily because the options need the activity's resources, which are not ready while
     * fields are initialised.
     *
     * Groups the main types into residential (values 1, 2), commercial (3, 4) and parking (5); a
     * main type with any other value appears in no group. Built once on first use, since it needs
     * the activity's resources.
     */
    private val formList by lazy { buyRentOptions() }

    /**
     * The push time windows a subscription can choose.
     */
    private val listItems by lazy { pushTimeOptions() }

    /**
     * Location option ids that switch didRequestEstate into school mode: the cat_ids picker then
     * gets the school label, and its preselection follows the searched locations.
     */
    private var locationIds: List<String> = listOf("sch_pri", "sch_sec")

    // Result of the notification permission request
    internal val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onPendingRefreshChanged(this, granted)
    }

    /**
     * Its results are only logged, through resultsCallback.
     */
    private val multiPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            resultsCallback.onActivityResult(results)
        }

    /**
     * Label → (action, color ids) map handed to the addSubscribe element as its callbacks. The
     * action is resetAndLoadAddForm.
     */
    private val addSomethingMap by lazy { addMoreButtons() }

    // ---- Form element builders ----

    fun onBuyRentSelected(value: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "buyRent: $value")
        // A null value from a cleared picker is ignored. While a saved subscription is being
        // loaded (buyRentLocked), picker events do not restart the menu request that
        // onSubscribeSelected has already started.
        if (value != null && !buyRentLocked) {
            onBuyRentChanged(value)
        }
    }

    /**
     * ResetBtn: its observer opens the reset confirmation, and confirming runs onResetConfirm,
     * which clears the form and goes back to the list.
     */
    private fun buildResetButton(button: FormButtonElement) {
        button.E0(getString(R.string.common_submit_reset))
        button.F0(getColor(R.color.color_hse28green))
        button.Y(getColor(R.color.color_white))
        button.e0(false)
        button.G0(false)
        button.T().add { value, element ->
            showResetConfirmDialog()
        }
    }

    /**
     * mainType picker. A new main type rebuilds the subTypes options from that category's
     * subcategories, with an "Any" entry (id "ALL") first. When districts are chosen, the location
     * picker's selection is then run again so that the pickers below it match the new type.
     */
    private fun buildTypeDropDown(formBuilder: FormBuilder, pickerDropDown: SingleSelectFormItem) {
        pickerDropDown.z0(getString(R.string.property_menu_type))
        pickerDropDown.G0(false)
        pickerDropDown.e0(true)
        pickerDropDown.T().add { value, element ->
            Log.i(logTag, "mainTypes: $value")
            (formBuilder.getElement(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
            pickerDropDown.resetFilter()
            // The value is matched against option ids; a value with no matching option leaves
            // subTypes as set by the G0(false) call above.
            val category = pickerDropDown.options.firstOrNull { it.id.equals(value) }
            if (category != null && (category.subCategories?.size ?: 0) > 0) {
                val subCategories = category.subCategories
                if (subCategories != null) {
                    // Only the first fill after a subscription is chosen marks the saved ids from
                    // menuInputs.mainType, which holds the main and sub type ids as one comma
                    // list. Later fills start with nothing marked.
                    val options = if (subTypesChecked) {
                        subCategories.toMutableList().apply {
                            add(0, CategoryItem("ALL", getString(R.string.common_any), true))
                        }
                    } else {
                        subTypesChecked = true
                        val options = subCategories.toMutableList().apply {
                            add(0, CategoryItem("ALL", getString(R.string.common_any), true))
                        }
                        selectListValues(options, formsItem?.menuInputs?.mainType)
                        options
                    }
                    (formBuilder.getElement(FormTag.subTypes.ordinal) as PickerFormItem).apply {
                        G0(if (options.size > 0) true else false)
                        setOptions(options.toMutableList())
                    }
                    (formBuilder.getElement(FormTag.subsubTypes.ordinal) as SingleSelectFormItem).G0(false)
                }
            }

            val locationOptions = (formBuilder.getElement(FormTag.subLocations.ordinal) as PickerFormItem).S()
            // locationOptions is the subLocations value. Example: with districts "a,b" chosen and
            // buyRent "rent", districtsReady becomes false and onLocationsSelected runs again for
            // the current location; with "both", nothing is re-run.
            if (locationOptions.length > 0 && !buyRent.equals("both")) {
                districtsReady = false
                refreshLocationPicker()
            }
        }
    }

    fun buildRequiredHeader(element: TextViewFormField) {
        element.e0(false)
        element.G0(false)
    }

    /**
     * subTypes multi-picker. A chosen sub type whose category has at least two subcategories fills
     * the subsubTypes picker.
     */
    private fun buildSubTypeDropDown(formBuilder: FormBuilder, multiPickerDropDown: PickerFormItem) {
        multiPickerDropDown.z0(getString(R.string.property_menu_sub_type))
        multiPickerDropDown.e0(true)
        multiPickerDropDown.G0(false)
        multiPickerDropDown.multiSelect = true
        multiPickerDropDown.T().add { value, element ->
            Log.i(logTag, "subTypes: $value")
            Log.i(logTag, "mainTypes: $value")
            (formBuilder.getElement(FormTag.subsubTypes.ordinal) as SingleSelectFormItem).G0(false)
            multiPickerDropDown.resetFilters()
            val category = (multiPickerDropDown.options.firstOrNull { it.id.equals(value) })
            // Example: a sub type with exactly one subcategory fails the "> 1" test, so
            // subsubTypes keeps the G0(false) set at the top of the observer.
            if (category != null && (category.subCategories?.size ?: 0) > 1) {
                val subCategories = category.subCategories
                if (subCategories != null) {
                    // fillFormFromItem sets mainTypeChecked to false just before it selects the
                    // saved main type, so the fill that follows marks the saved ids once.
                    val options = if (mainTypeChecked) {
                        subCategories.toMutableList()
                    } else {
                        mainTypeChecked = true
                        selectListValues(subCategories.toMutableList(), formsItem?.menuInputs?.mainType)
                    }
                    (formBuilder.getElement(FormTag.subsubTypes.ordinal) as SingleSelectFormItem).apply {
                        G0(if (options.size > 0) true else false)
                        setOptions(options.toMutableList())
                    }
                }
            }
        }
    }

    /**
     * DeleteBtn: its observer opens showDeleteConfirmation, whose confirm runs onDeleteSubscribe.
     */
    private fun buildDeleteButton(button: FormButtonElement) {
        button.E0(getString(R.string.common_delete) + " " + getString(R.string.property_subscription))
        button.F0(getColor(R.color.color_darkred))
        button.Y(getColor(R.color.color_white))
        button.e0(false)
        button.G0(false)
        button.T().add { value, element ->
            showDeleteConfirmation()
        }
    }

    /**
     * subsubTypes picker; a choice is only logged and collected later by validateAndCollectParams.
     */
    private fun buildLandPremiumDropDown(pickerDropDown: SingleSelectFormItem) {
        pickerDropDown.z0(getString(R.string.property_menu_land_premium))
        pickerDropDown.e0(true)
        pickerDropDown.G0(false)
        pickerDropDown.T().add { value, element ->
            Log.i(logTag, "subsubtypes: $value")
        }
    }

    open fun buildHeader(element: FormHeader) {
        element.B0(getColor(R.color.color_HeaderGary))
        element.Y(getColor(R.color.color_HeaderBg))
    }

    open fun buildCustomLabel(formCustomLabel: SpannableFormElement) {
        formCustomLabel.textSize = 12f
        formCustomLabel.B0(getColor(R.color.color_LightGray))
        formCustomLabel.Y(getColor(R.color.color_HeaderBg))
        formCustomLabel.e0(false)
        formCustomLabel.G0(false)
    }

    // Looks up the FormTag whose ordinal matches the given tag and returns its value, or "" if none.
    private fun formTagValue(tag: Int): String {
        // Example: FormTag.areaBuildSales.ordinal gives "areaOption". A tag outside the enum gives
        // "", and validateAndCollectParams skips any element whose key is empty.
        return FormTag.values().firstOrNull { it.ordinal == tag }?.value ?: ""
    }

    /**
     * First level of the location hierarchy. A choice fills either the multi-select districts or
     * the single-select school districts, through onLocationsSelected.
     */
    private fun buildLocationDropDown(formBuilder: FormBuilder, pickerDropDown: SingleSelectFormItem) {
        pickerDropDown.z0(getString(R.string.property_list_location))
        pickerDropDown.e0(true)
        pickerDropDown.visible = true
        pickerDropDown.G0(false)
        pickerDropDown.y0(true)
        pickerDropDown.T().add { value, element ->
            onLocationsSelected(formBuilder, pickerDropDown, value, element)
        }
    }

    /**
     * sub_customname text field. submitForm refuses to send while its value is empty, and
     * onCustomNameChanged sets containerVisible from the text length.
     */
    open fun buildSubscriptionNameField(formCustomEditTextElement: FormCustomEditTextElement) {
        formCustomEditTextElement.z0(getString(R.string.property_subscription_name))
        formCustomEditTextElement.i0(Gravity.END)
        formCustomEditTextElement.f0(true)
        formCustomEditTextElement.e0(false)
        formCustomEditTextElement.Z(false)
        formCustomEditTextElement.w0(100)
        formCustomEditTextElement.x0(1)
        formCustomEditTextElement.y0(true)
        formCustomEditTextElement.n0("(${getString(R.string.form_please_enter)})")
        formCustomEditTextElement.labelVisible = true
        formCustomEditTextElement.G0(false)
        formCustomEditTextElement.q0(6)
        formCustomEditTextElement.T().add { value, element ->
            onCustomNameChanged(formCustomEditTextElement, value, element)
        }
    }

    private var subLocationsInitialized: Boolean = false
    private var locationsLoaded: Boolean = false
    private var schoolNetInitialized: Boolean = false
    private var isSubmitting: Boolean = false
    private var subscribeName: String? = null

    private val formParams: MutableList<Pair<String, String>> = ArrayList()

    val formSearchData: MutableMap<String, String> = LinkedHashMap()

    internal var isLoaded: Boolean = false
    internal val dataModel: PropertySubscribeDataModel get() = subscribeDataModel

    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    private fun onLocationsSelected(
        formBuilder: FormBuilder,
        locationsPicker: SingleSelectFormItem,
        value: String?,
        element: BaseFormElement<*>
    ) {
        // Every call clears and hides the district, school district and school net pickers first,
        // so an earlier selection from another location cannot remain.
        Log.i(logTag, "locations: $value")
        (formBuilder.getElement(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
        val subLocationsSingleSelect =
            formBuilder.getElement(FormTag.subLocationsSingleSelect.ordinal) as SingleSelectFormItem
        subLocationsSingleSelect.clearSelection()
        subLocationsSingleSelect.G0(false)
        val schoolNet = formBuilder.getElement(FormTag.school_net.ordinal) as PickerFormItem
        schoolNet.clearSelections()
        schoolNet.G0(false)
        locationsPicker.resetFilter()
        // A value that matches no option id leaves the three pickers cleared and the loading state
        // unchanged.
        val location = locationsPicker.options.firstOrNull { it.id.equals(value) }
        if (location != null) {
            if ((location.subCategories?.size ?: 0) > 0) {
                // The location's config decides the picker: allowMultipleSelect true fills the
                // multi-select subLocations, anything else (false or missing) fills
                // subLocationsSingleSelect.
                if (location.config?.allowMultipleSelect == true) {
                    location.subCategories?.let { subCategories ->
                        // The first fill preselects the saved subscription's locations
                        val options: List<CategoryItem> = if (subLocationsInitialized) {
                            subCategories.toMutableList()
                        } else {
                            subLocationsInitialized = true
                            selectListValues(subCategories.toMutableList(), formsItem?.menuInputs?.locations)
                        }
                        val subLocations = formBuilder.getElement(FormTag.subLocations.ordinal) as PickerFormItem
                        subLocations.G0(options.size > 0)
                        subLocations.options = options.toMutableList()
                        // When no option is marked, loading ends here; otherwise the loading view
                        // stays until a later callback hides it.
                        if (options.firstOrNull { it.isClickable } == null) {
                            locationsLoaded = true
                            setLoadingVisible(false)
                        }
                    }
                } else {
                    location.subCategories?.let { subCategories ->
                        val options: List<CategoryItem> = if (subLocationsInitialized) {
                            subCategories.toMutableList()
                        } else {
                            subLocationsInitialized = true
                            selectListValues(subCategories.toMutableList(), formsItem?.menuInputs?.locations)
                        }
                        val singleSelect =
                            formBuilder.getElement(FormTag.subLocationsSingleSelect.ordinal) as SingleSelectFormItem
                        singleSelect.G0(options.size > 0)
                        singleSelect.options = options.toMutableList()
                        val selected = options.firstOrNull { it.isClickable }
                        // The single-select branch sets locationsLoaded whether or not an option
                        // is marked, and hides the loading view only when none is.
                        locationsLoaded = true
                        if (selected == null) {
                            locationsLoaded = true
                            setLoadingVisible(false)
                        }
                    }
                }
            } else {
                // A location without subcategories has nothing further to load, so loading ends at
                // once.
                locationsLoaded = true
                setLoadingVisible(false)
            }
        }
    }

    private fun onCustomNameChanged(
        customNameElement: FormCustomEditTextElement,
        value: String?,
        element: BaseFormElement<*>
    ) {
        // Example: "" or null sets containerVisible to false, "ab" sets it to true.
        customNameElement.containerVisible = (value?.length ?: 0) > 0
        Log.i(logTag, "sub_customname: $value")
    }

    /**
     * District multi-picker with filterEnabled; selections go to onSubLocationsSelected.
     */
    private fun setUpSubLocationsPicker(formBuilder: FormBuilder, picker: PickerFormItem) {
        picker.z0(getString(R.string.property_list_district))
        picker.y0(true)
        picker.filterEnabled = true
        picker.e0(true)
        picker.multiSelect = true
        picker.G0(false)
        picker.T().add { value, element -> onSubLocationsSelected(formBuilder, value, element) }
    }

    private fun setUpPushSettingsLabel(label: SpannableFormElement) {
        label.z0(getString(R.string.property_subscription_push_settings))
        label.textSize = 12.0f
        label.B0(getColor(R.color.color_LightGray))
        label.Y(getColor(R.color.color_HeaderBg))
        label.e0(false)
        label.G0(false)
    }

    private fun onSubLocationsSelected(formBuilder: FormBuilder, value: String?, element: BaseFormElement<*>) {
        // Any district change clears the estate picker first, since its options depend on the
        // chosen districts.
        Log.i(logTag, "subLocations: $value")
        val catIds = formBuilder.getElement(FormTag.cat_ids.ordinal) as PickerFormItem
        catIds.clearSelections()
        catIds.G0(false)
        // Example: value "a,b" with buyRent "buy" sets locationsLoaded false and requests the
        // estates through sendSearch(false); an empty value, or buyRent "both", only ends a
        // pending load.
        if ((value?.length ?: 0) > 0 && !buyRent.equals("both")) {
            locationsLoaded = false
            loadEstates()
        } else if (!locationsLoaded) {
            locationsLoaded = true
            setLoadingVisible(false)
        }
    }

    /**
     * Push time window picker with the five pushTimeOptions entries (HOLD, MORNING, AFTERNOON,
     * NIGHT, ANYTIME). A choice decides whether the e-mail switch is offered.
     */
    private fun setUpTargetWindowPicker(formBuilder: FormBuilder, picker: SingleSelectFormItem) {
        picker.z0(getString(R.string.property_subscription_push_settings_windows))
        picker.options = getListItems().toMutableList()
        picker.e0(false)
        picker.visible = true
        picker.G0(false)
        picker.T().add { value, element -> onTargetWindowSelected(formBuilder, value, element) }
    }

    private fun setUpSubLocationsSingleSelectPicker(formBuilder: FormBuilder, picker: SingleSelectFormItem) {
        picker.z0(
            getString(R.string.property_list_district)
                    + getString(R.string.property_subscription_school)
        )
        picker.e0(true)
        picker.G0(false)
        picker.T().add { value, element ->
            onSubLocationsSingleSelectSelected(formBuilder, picker, value, element)
        }
    }

    private fun onTargetWindowSelected(formBuilder: FormBuilder, value: String?, element: BaseFormElement<*>) {
        Log.i(logTag, "targetWindow: $value")
        // Valid only when formsItem carries an address that isValidEmail accepts; a null formsItem
        // or a null address gives false.
        val emailAllowed = formsItem?.allowTodoEmailOptionEmail?.let { isValidEmail(it) } ?: false
        // The email option is only offered for an active notification window
        if (emailAllowed && value != null && value != "HOLD" && value != "") {
            // The switch label is formatted with the allowed address, so the user sees which
            // address the mail goes to.
            val isEmail = formBuilder.getElement(FormTag.isEmail.ordinal) as SwitchFormElement
            isEmail.z0(
                getString(
                    R.string.property_subscription_push_settings_email,
                    formsItem?.allowTodoEmailOptionEmail
                )
            )
            isEmail.G0(true)
        } else {
            (formBuilder.getElement(FormTag.isEmail.ordinal) as SwitchFormElement).G0(false)
        }
    }

    /**
     * School district picker. A choice fills school_net with that district's subcategories; on the
     * first fill the saved locations are marked.
     */
    private fun onSubLocationsSingleSelectSelected(
        formBuilder: FormBuilder,
        picker: SingleSelectFormItem,
        value: String?,
        element: BaseFormElement<*>
    ) {
        Log.i(logTag, "subLocationsSingleSelect: $value")
        (formBuilder.getElement(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getElement(FormTag.cat_ids.ordinal) as PickerFormItem).G0(false)
        picker.resetFilter()
        val location = picker.options.firstOrNull { it.id.equals(value) }
        if (location != null) {
            if ((location.subCategories?.size ?: 0) > 0) {
                location.subCategories?.let { subCategories ->
                    val options: List<CategoryItem> = if (schoolNetInitialized) {
                        subCategories.toMutableList()
                    } else {
                        schoolNetInitialized = true
                        // The first fill also marks locations as loaded, since a school district
                        // needs no estate request.
                        locationsLoaded = true
                        selectListValues(subCategories.toMutableList(), formsItem?.menuInputs?.locations)
                    }
                    val schoolNet = formBuilder.getElement(FormTag.school_net.ordinal) as PickerFormItem
                    schoolNet.G0(options.size > 0)
                    schoolNet.options = options.toMutableList()
                    setLoadingVisible(false)
                }
            } else {
                schoolNetInitialized = true
                locationsLoaded = true
            }
            setLoadingVisible(false)
        }
    }

    private fun setUpEmailSwitch(switch: SwitchFormElement) {
        // The switch reports "1" when on and "0" when off, and E0 gets "0" as its starting value;
        // submitForm sends this value as the e-mail flag.
        switch.onValue = "1"
        switch.offValue = "0"
        switch.E0("0")
        switch.e0(true)
        switch.x0(1)
        switch.G0(false)
        switch.T().add { value, element -> onEmailSwitchChanged(value, element) }
    }

    private fun setUpEstatePicker(picker: PickerFormItem) {
        // cat_ids picker. Its label and options are set by didRequestEstate; a choice is only
        // logged and collected later.
        picker.z0(getString(R.string.property_subscription_estate))
        picker.e0(true)
        picker.searchable = true
        picker.G0(false)
        picker.T().add { value, element -> onEstatesSelected(value, element) }
    }

    private fun onEmailSwitchChanged(value: String?, element: BaseFormElement<*>) {
        Log.i(logTag, "isEmail: $value")
    }

    private fun onEstatesSelected(value: String?, element: BaseFormElement<*>) {
        Log.i(logTag, "cat_ids: $value")
    }

    private fun setUpLastFireDateLabel(label: SpannableFormElement) {
        // "--" fills the date placeholder until fillFormFromItem writes the saved last fire date.
        label.z0(getString(R.string.property_subscription_last_fire_date, "--"))
        label.textSize = 12.0f
        label.B0(getColor(R.color.color_LightGray))
        label.Y(getColor(R.color.color_HeaderBg))
        label.e0(false)
        label.G0(false)
    }

    private fun setUpSubscribeIdLabel(label: SpannableFormElement) {
        // "--" fills the id placeholder until a saved subscription is shown.
        label.z0(getString(R.string.property_subscription_id, "--"))
        label.textSize = 12.0f
        label.B0(getColor(R.color.color_LightGray))
        label.Y(getColor(R.color.color_HeaderBg))
        label.e0(false)
        label.G0(false)
    }

    private fun setUpSchoolNetPicker(picker: PickerFormItem) {
        // school_net picker, filled by onSubLocationsSingleSelectSelected; a choice is only
        // logged.
        picker.z0(getString(R.string.property_subscription_school))
        picker.e0(true)
        picker.searchable = true
        picker.G0(false)
        picker.T().add { value, element -> onSchoolNetSelected(value, element) }
    }

    private fun onSchoolNetSelected(value: String?, element: BaseFormElement<*>) {
        Log.i(logTag, "school_net: $value")
    }

    /**
     * Form list view, set in initViews. Both validation failures and an empty custom name scroll
     * it to a form position.
     */
    lateinit var rv_propertySubscribe_form: RecyclerView
    var fromMobileChannel: Boolean = false
    /**
     * Whether the notification channels are enabled, read again on every onResume.
     * reloadSubscribeList and the CheckFcmToken reload path only request the list while it is
     * true.
     */
    var busy = false

    /**
     * MemberStatus parsed from AppConfig.config in initViews. Its userId becomes memberId for
     * delete requests and the status string that submitForm sends.
     */
    internal var formController: MemberStatus? = null
    private var rentChecked = false
    private var pendingRefresh = false

    /*
     * push notification
     */
    var flagL = false

    /**
     * Finds the toolbar, list and loading views, wires their listeners, and then builds the form
     * in a main-thread coroutine.
     */
    private fun initViews() {
        rootLayout = findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        applyCloseButton = findViewById<TextView>(R.id.tv_tool_bar_submit).apply {
            visibility = View.GONE
        }
        titleView = findViewById<TextView>(R.id.tv_tool_bar_title)
        rv_propertySubscribe_form = findViewById(R.id.rv_propertySubscribe_form)
        bottomContainer = findViewById<FrameLayout>(R.id.fl_loading)
        rv_propertySubscribe_form.layoutManager = LinearLayoutManager(this)
        rv_propertySubscribe_form.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any vertical scroll clears focus and hides the keyboard, so an open text field
                // does not cover the list.
                if (dy != 0) {
                    val rootView = findViewById<View>(android.R.id.content).rootView
                    rootView.clearFocus()
                    rootView.hideKeyboard()
                    try {
                        val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                        val visibleItemCount = layoutManager.itemCount
                        val lastItemPosition = layoutManager.findLastVisibleItemPosition()
                        val firstVisibleView = layoutManager.findFirstVisibleItemPosition()
                        // Example: 30 items with the last visible at position 29, or the first
                        // visible at position 0, counts as an edge and gives haptic feedback.
                        val reachedBottom = firstVisibleView == 0 || (lastItemPosition + 1) == visibleItemCount
                        val notRefreshing = !isFinishing
                        if (reachedBottom && notRefreshing) {
                            rootView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        }
                    } catch (e: Exception) {
                        // Layout manager errors during scroll are only reported, so a scroll never
                        // ends the screen.
                        ErrorReporter.getInstance().report(e)
                    }
                }
            }
        })
        contentLayout = findViewById(R.id.ll_notification)
        formVisibleView = findViewById(R.id.tv_notification)
        subtitleView = findViewById<TextView>(R.id.tv_property_sub_desc)?.apply { text =
            this@PropertySubscribeActivity.resources.getString(R.string.property_subscription_desc, getString(R.string.app_name)) }
        titleView?.text = getString(R.string.property_subscription)
        rootLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getDefaultCallback()?.invoke()
            }
        })
        contentLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                try {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). From
                    // there a granted permission registers again at once and a missing one is
                    // requested; earlier versions go to the notification settings through
                    // refreshForms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val notiGranted = hasNotificationPermission(applicationContext)
                        if(notiGranted){
                            getReloadAction().invoke()
                        } else {
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    } else {
                        pendingRefresh = true
                        refreshForms()
                    }
                } catch (e: Exception) {
                    ErrorReporter.getInstance().report(e)
                }
            }
        })
        applyCloseButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                Log.i(logTag, "tv_tool_bar_submit")
                // The toolbar's submit button follows the same path as the form's submit button.
                confirmSubmit()
            }
        })
        // Dispatchers.Main dispatches this block to a later main-thread message, so the rest of
        // onCreate cannot use formBuilder. The form is built first, then hideAllFormFields hides
        // its rows, and then the member config is read.
        CoroutineScope(Dispatchers.Main).launch {
            reloadForm()
            getClearCallback().invoke()
            formController = Gson().fromJson(AppConfig.config.toString(), MemberStatus::class.java)
            // Becomes "null"-free only when formController and its userId exist; otherwise
            // memberId stays null and onDeleteSubscribe refuses to delete.
            memberId = formController?.userId?.toString()
            withContext(Dispatchers.Main) {
                setLoadingVisible(false)
            }
        }
    }

    private fun configureSubscribeButton(button: CallbackFormField) {
        // The element receives the label → action map, so its add action runs resetAndLoadAddForm;
        // the value observer only logs.
        button.callbacks = addSomethingMap
        button.e0(false)
        button.G0(false)
        button.displayMode = 1
        button.T().add { value, _ ->
            Log.i(logTag, "addSubscribe: $value")
        }
    }

    private fun isFormBuilderReady(): Boolean {
        // lateinit properties throw when read before assignment, so this check protects code that
        // can run before buildForm.
        return this::formBuilder.isInitialized
    }

    private fun doNothing() {
    }

    private fun configureCriteriaMoreButton(button: FormButtonElement) {
        // ShowMoreBtn: a click shows the advanced criteria through setAdvancedFieldsVisible(true),
        // which also passes false to ShowMoreBtn.
        button.E0(getString(R.string.property_subscription_criteria_more))
        button.F0(getColor(R.color.color_hse28green))
        button.Y(getColor(R.color.color_white))
        button.e0(true)
        button.G0(false)
        button.T().add { _, _ ->
            setAdvancedFieldsVisible(true)
        }
    }

    private fun onBuyRentChangeConfirmed(dialog: DialogInterface, which: Int) {
        // Positive action of confirmSubmit's dialog for a form with no subscribeId: the flags are
        // reset, the buy/rent choice is cleared and the list is requested again.
        buyChecked = false
        isEditMode = false
        districtsReady = false
        rentChecked = false
        (formBuilder.getElement(FormTag.buyRent.ordinal) as DropDownFormElement).clearSelection()
        subscribeId?.let {
            getSubscribeDataModel().requestSubscribe(it)
        }
    }

    private fun createMemberLoginController(): MemberLoginViewController {
        return MemberLoginViewController()
    }

    private fun configurePriceDropDown(builder: FormBuilder, dropDown: PickerFormItem) {
        // Buy price multi-picker. Any value containing "CUSTOM" shows the custom price range; the
        // range's onClear is run first, so old custom figures go.
        dropDown.z0(getString(R.string.property_menu_price))
        dropDown.G0(false)
        dropDown.e0(true)
        dropDown.isMultiSelect = true
        dropDown.isExpandable = true
        dropDown.T().add { value, _ ->
            Log.i(logTag, "priceRanges: $value")
            val priceRangeElement = builder.getElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement
            priceRangeElement.onReset?.invoke()
            // Example: "ALL" gives false and "CUSTOM" gives true for the custom range element.
            priceRangeElement.G0(value!!.contains("CUSTOM"))
        }
    }

    private fun onBuyRentChangeCancelled(dialog: DialogInterface, which: Int) {
    }

    private fun onSubmitConfirmed(dialog: DialogInterface, which: Int) {
        // Validation runs again here because the form may have changed while the dialog was open;
        // only a pass sends the form.
        if (validateAndCollectParams()) {
            getSubmitAction()?.invoke()
        }
    }

    private fun configureRentPriceDropDown(builder: FormBuilder, dropDown: PickerFormItem) {
        // Rent price multi-picker; it shares the custom range element and the "price" key with the
        // buy price picker.
        dropDown.z0(getString(R.string.property_menu_rent_price))
        dropDown.G0(false)
        dropDown.e0(true)
        dropDown.isMultiSelect = true
        dropDown.isExpandable = true
        dropDown.T().add { value, _ ->
            Log.i(logTag, "rentPriceRanges: $value")
            val priceRangeElement = builder.getElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement
            priceRangeElement.onReset?.invoke()
            priceRangeElement.G0(value!!.contains("CUSTOM"))
        }
    }

    private fun onSubmitCancelled(dialog: DialogInterface, which: Int) {
    }

    private fun onLoginSelected(dialog: DialogInterface, which: Int) {
        // Positive action of the agent login dialog: the login controller is shown in
        // fragment_container under the tag "MemberLoginVC".
        showFragment(R.id.fragment_container, loginController, supportFragmentManager, "MemberLoginVC")
    }

    private fun configureCustomPriceRange(rangeElement: FormCustomRangeEditTextElement) {
        // Custom price range; its type is Price and each change sets containerVisible from the
        // text length through hasValue.
        rangeElement.e0(false)
        rangeElement.Z(false)
        rangeElement.w0(20)
        rangeElement.x0(1)
        rangeElement.G0(false)
        rangeElement.type = FormCustomRangeEditTextElement.TYPE.Price
        rangeElement.s0(2)
        rangeElement.q0(6)
        rangeElement.T().add { value, _ ->
            rangeElement.hasValue = (value?.length ?: 0) > 0
            Log.i(logTag, "cusPriceRange: $value")
        }
    }

    /**
     * Sends the add/edit request from the validated extraParams plus the values read below. The
     * loading view is shown first; didAddEdit or didFailWithError hide it again.
     */
    private fun submitForm() {
        setLoadingVisible(true)
        val isEmail = FormTag.isEmail
        // The e-mail flag is the element's value when U() holds, and "0" otherwise.
        val email = if ((formBuilder.getElement(isEmail.ordinal) as TextFormElement2).U()) {
            (formBuilder.getElement(isEmail.ordinal) as TextFormElement2).S()
        } else {
            "0"
        }
        val customNameTag = FormTag.sub_customname
        val customName = (formBuilder.getElement(customNameTag.ordinal) as FormCustomEditTextElement).S()
        val targetWindow = (formBuilder.getElement(FormTag.targetWindow.ordinal) as DropDownFormElement).S()
        // The form's own subscribeId goes as its own argument; a null formsItem sends "0", the
        // marker for a new subscription.
        val formSubscribeId = (formsItem?.subscribeId ?: 0).toString()
        // toString on a null userId gives the text "null", so this argument is never a Kotlin
        // null.
        val status = formController?.userId.toString()
        // Appended after validation, so this entry is added to the list only for this send.
        mobilePageChannel?.tag?.let {
            extraParams.add(Pair("mobilePageChannel", it))
        }
        // An empty custom name stops the send: the list scrolls to the name row and an
        // invalid-form alert is shown.
        if (customName.isNotEmpty()) {
            subscribeId?.let {
                getSubscribeDataModel().addEdit(it, email, formSubscribeId, targetWindow, status, extraParams, customName)
            }
        } else {
            rv_propertySubscribe_form.smoothScrollToPosition(customNameTag.ordinal)
            createAlertDialog(getString(R.string.form_invalid_msg),
                positiveButtonText = getString(R.string.common_confirm))
        }
    }

    /**
     * Negative action of the agent login dialog: the screen closes without a result.
     */
    private fun onCloseConfirmed(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun loadAddSubscribeForm() {
        // Loads the add form for this device; the answer arrives in didLoadAddSubscribeForm.
        subscribeId?.let {
            getSubscribeDataModel().loadAddSubscribeForm(it)
        }
    }

    private fun configureLandlordAgencyDropDown(dropDown: DropDownFormElement) {
        // landlordAgency picker; a choice is only logged through landlordAgencyObserver.
        dropDown.z0(getString(R.string.property_menu_landlordAgency))
        dropDown.G0(false)
        dropDown.e0(true)
        dropDown.T().add { value, element ->
            landlordAgencyObserver(value, element)
        }
    }

    val propertySubscribeDataModel: PropertySubscribeDataModel get() = subscribeDataModel

    // FormBuilder
    private lateinit var formBuilderRecyclerView: RecyclerView

    // Search Criteria
    private lateinit var subscription_title: String

    /**
     * loadDeviceId registers the push token at once only when this is true.
     */
    private var shouldRegisterPush = false

    // Clears the current subscription and reloads the subscription list
    private val reloadSubscribeList: () -> Unit
        get() = {
            hideAllFormFields()
            subscribe = null
            (formBuilder.getFormElement(FormTag.subscribeList.ordinal) as SingleSelectFormItem).clearSelection()
            (formBuilder.getFormElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).clear()
            if (busy) {
                // The list is requested again only while notifications are enabled (busy), with
                // the loading view shown until the answer arrives.
                subscribeId?.let {
                    setLoadingVisible(true)
                    propertySubscribeDataModel.requestSubscribe(it)
                }
            }
        }

    // Leaves the add/edit form in a fresh state and loads the add form again
    val resetAndLoadAddForm: () -> Unit
        get() = {
            isEditing = false
            buyRentLocked = false
            criteriaJson = null
            followCatId = null
            defaultSubscribeId = null
            subscribeId?.let {
                // Loads a blank add form after the edit flags and the passed-in defaults have been
                // cleared. It is the action behind the add button and the addSubscribe element.
                propertySubscribeDataModel.loadAddSubscribeForm(it)
            }
        }

    private val finishWithResult: () -> Unit
        get() = {
            if (!isFinishing) {
                // The entry preferences are cleared and RESULT_OK is returned with the starting
                // intent; the isFinishing check keeps a second call from repeating this.
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                setResult(RESULT_OK, intent)
                finish()
            }
        }

    /**
     * Returns a lambda, so navigation happens only when the caller invokes it. The preference
     * marks the navigation as coming from the header, and a null navigation does nothing.
     */
    fun navigationCallback(appNavigation: AppNavigation?, delegate: Any? = null): () -> Unit = {
        if (!isFinishing) {
            AppPreferences.putBoolean("property_is_header_nav", true)
            if (appNavigation != null) {
                appNavigation.navigateToPage(R.id.fragment_container, supportFragmentManager, delegate = delegate)
            }
        }
    }

    /**
     * The getter builds a new map each time it is read; the lazy addSomethingMap reads it once.
     */
    private val addMoreButtons: () -> Map<String, Pair<() -> Unit, List<Int>>>
        get() = {
            mapOf(getString(R.string.common_add_something, "") to
                    (resetAndLoadAddForm to listOf(R.color.color_Lighthse28green, R.color.color_hse28green, R.color.color_white)))
        }

    /**
     * The three buy/rent options. "both" has no BuyRent constant and is handled by separate "both"
     * branches in the menu callbacks and in loadCriteria.
     */
    private val buyRentOptions: () -> List<CategoryItem>
        get() = {
            listOf(
                    CategoryItem(Property_Key.BuyRent.BUY.tag, getString(R.string.property_subscription_buy)),
                    CategoryItem(Property_Key.BuyRent.RENT.tag, getString(R.string.property_subscription_rent)),
                    CategoryItem("both", getString(R.string.property_subscription_buyAndRent)),
            )
        }

    /**
     * The push time windows. "HOLD" is the value that keeps the e-mail switch hidden.
     */
    private val pushTimeOptions: () -> List<CategoryItem>
        get() = {
            listOf(
                    CategoryItem("HOLD", getString(R.string.property_subscription_push_settings_hold)),
                    CategoryItem("MORNING", getString(R.string.property_subscription_push_settings_morning)),
                    CategoryItem("AFTERNOON", getString(R.string.property_subscription_push_settings_afternoon)),
                    CategoryItem("NIGHT", getString(R.string.property_subscription_push_settings_night)),
                    CategoryItem("ANYTIME", getString(R.string.property_subscription_push_settings_anytime)),
            )
        }

    /**
     * Only logs the permissions asked for by multiPermissionLauncher.
     */
    private val resultsCallback: ActivityResultCallback<Map<String, Boolean>>
        get() = ActivityResultCallback { results ->
            Log.i(logTag, "results:${results.keys}")
        }

    /**
     * Matches a parameter pair by its key, the first element.
     */
    private val isLocationsPair: (Pair<String, String>) -> Boolean
        get() = { it.first == FormTag.locations.value }

    private val isSubLocationsPair: (Pair<String, String>) -> Boolean
        get() = { it.first == FormTag.subLocations.value }

    private val isSubLocationsSingleSelectPair: (Pair<String, String>) -> Boolean
        get() = { it.first == FormTag.subLocationsSingleSelect.value }

    // Resets the search criteria and hides the criteria elements
    private val resetFormListener: DialogInterface.OnClickListener
        get() = DialogInterface.OnClickListener { _, _ ->
            if (isFormBuilderReady()) {
                (formBuilder.getFormElement(FormTag.buyRent.ordinal) as SingleSelectFormItem).clearSelection()
                (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as SingleSelectFormItem).clearSelection()
                // The e-mail value is set back to "0" and its SwitchCompat widget unchecked, so
                // the stored value and the widget agree.
                val isEmailElement = formBuilder.getFormElement(FormTag.isEmail.ordinal) as TextFormElement2
                isEmailElement.E0("0")
                (isEmailElement.m() as SwitchCompat).isChecked = false
                (formBuilder.getFormElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).clear()
                (formBuilder.getFormElement(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.subsubTypes.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.cat_ids.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.roomRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.direction.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.areaRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.floors.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement).G0(false)
                (formBuilder.getFormElement(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement).G0(false)
                (formBuilder.getFormElement(FormTag.ShowMoreBtn.ordinal) as FormButtonElement).G0(false)
                (formBuilder.getFormElement(FormTag.SubmitBtn.ordinal) as FormButtonElement)
                        .G0(followCatId != null || defaultSubscribeId != null)
                Log.i(logTag, "c:$followCatId id:$defaultSubscribeId")
            }
        }

    private val dismissListener: DialogInterface.OnClickListener
        get() = DialogInterface.OnClickListener { _, _ -> }

    /**
     * landlordAgency changes are only logged.
     */
    private val landlordAgencyObserver: (String?, BaseFormElement<String>) -> Unit
        get() = { value, _ ->
            Log.i(logTag, "landlordAgency : $value")
        }

    /**
     * Applied as an extension lambda on the element in buildForm; the room range choice is only
     * logged and collected later.
     */
    private val roomRangesSetup: PickerFormItem.() -> Unit
        get() = {
            z0(getString(R.string.property_menu_roomRanges))
            e0(true)
            multiSelect = true
            G0(false)
            T().add { value, _ ->
                Log.i(logTag, "roomRanges : $value")
            }
        }

    /**
     * Applied as an extension lambda on the direction element in buildForm; a choice is only
     * logged.
     */
    private val directionSetup: SingleSelectFormItem.() -> Unit
        get() = {
            z0(getString(R.string.property_list_unit_direction))
            G0(false)
            e0(true)
            T().add { value, _ ->
                Log.i(logTag, "direction : $value")
            }
        }

    /**
     * The label joins the build area and saleable area names with "/"; a choice is only logged.
     */
    private val areaBuildSalesSetup: SingleSelectFormItem.() -> Unit
        get() = {
            z0(getString(R.string.property_menu_build_area) + "/" + getString(R.string.property_menu_salesable_area))
            G0(false)
            e0(true)
            T().add { value, _ ->
                Log.i(logTag, "areaBuildSales : $value")
            }
        }

    // The custom area range input is only shown while a custom range is selected
    private fun areaRangesSetup(builder: FormBuilder): PickerFormItem.() -> Unit = {
        z0(getString(R.string.property_menu_area))
        e0(true)
        multiSelect = true
        G0(false)
        T().add { value, _ ->
            Log.i(logTag, "areaRanges : $value")
            // Example: a value "a,CUSTOM" passes true, and a null value passes false, after
            // onClear has cleared the old custom figures.
            val customRangeElement = builder.getFormElement(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement
            customRangeElement.resetCallback?.invoke()
            customRangeElement.G0(value?.contains("CUSTOM") == true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The saved app language is applied before the layout is inflated.
        setAppLanguage(this, DefaultsKeys().appLang)

        setContentView(R.layout.activity_property_subscribe)

        logScreenView(this, logTag)

        onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back through the dispatcher leaves through finishWithResult, like onBackPressed,
                // the toolbar back button and a full swipe.
                getDefaultCallback()?.invoke()

            }
        })

        val notificationManagerCompat = NotificationManagerCompat.from(this)
        // Channel state at creation time; onResume reads it again as busy.
        flagL = areNotificationChannelsEnabled(notificationManagerCompat)

        val buyRent = intent.getStringExtra("buyRent")
        // The buy/rent tag from the intent is mapped to a BuyRent constant, which the add form
        // preselects and sendCategorySearch sends.
        buyRentType = buyRent?.findBuyRentByTag()
        val mobilePageChannel1 = intent.getStringExtra("mobilePageChannel")
        mobilePageChannel = mobilePageChannel1?.findChannelByTag()

        defaultSubscribeId = intent.extras?.getString("defaultSubscribeId")
        defaultCatName = intent.extras?.getString("defaultCatName")
        // A missing extra gives false.
        buyRentLocked2 = intent.extras?.getBoolean("defaultIsEstateMode") ?: false
        followCatId = intent.extras?.getString("followCatId")
        defaultBuyRent = intent.extras?.getString("defaultBuyRent")
        criteriaJson = intent.extras?.getString("criteriaJsonStr")

        menuDataModel.pendingFlag = false
        // Setting the delegates here also creates the lazy models, so their answers come back to
        // this activity.
        menuDataModel.delegate = this
        subscribeDataModel.delegate = this

        loginController.delegate = this
        memberDataModel.delegate = this

        // A layout without the swipe panel makes these calls throw; the exception is recorded and
        // the screen continues without swipe-to-close.
        try {
            val swipePanel = findViewById<SwipePanel>(R.id.swipePanel)
            swipePanel.setOnFullSwipeListener(object : SwipePanel.OnFullSwipeListener {
                override fun onFullSwipe(direction: Int) {
                    getDefaultCallback()?.invoke()

                    swipePanel.close(direction)
                }
            })
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }
        // initViews must run first: it finds the views that later steps and callbacks use and
        // starts building the form.
        initViews()
        loadDeviceId()

    }

    override fun onStart() {
        super.onStart()
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (!isFinishing)
            finishWithResult()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The toolbar's outline provider is released with the activity.
        rootLayout?.outlineProvider = null
    }

    // endregion

    // region MemberLoginViewControllerDelegate
    fun onLoginSucceeded() {
        // The if covers only the preference write; finishWithResult runs in either case and does
        // its own isFinishing check.
        if (!isFinishing)
            AppPreferences.putBoolean("property_is_header_nav", false)
            finishWithResult()
    }

    // endregion

    // region PageDataModelDelegate

    fun onPageAlreadyGone() {
        // The page data callbacks all close the screen with the result.
        finishWithResult()
    }

    fun onPageAlreadyGoneCallbackFailed(message: String) {
        finishWithResult()
    }

    fun onPageAlreadyGoneMessageEmpty() {
        finishWithResult()
    }

    // endregion

    // region event
    fun loadDeviceId() {
        // The stored device ID becomes subscribeId, the key of every requestSubscribe,
        // loadAddSubscribeForm and addEdit call. An empty ID registers at once only when
        // shouldRegisterPush is set.
        subscribeId = AppPreferences.getString("deviceID", "")
        if (subscribeId?.length == 0) {
            if (shouldRegisterPush) registerPushToken()
        }
    }

    fun onMemberInitCompleted(member: Member_DataModel?) {
        // The member model is ready, so the device ID may have been stored by now; it is read
        // again.
        loadDeviceId()
    }

    fun onMemberSessionRefreshCompleted(member: Member_DataModel?) {
    }

    private fun registerPushToken() {
        // The answer to checkFcmToken arrives in didSubmitMember as TAG.CheckFcmToken, and that
        // answer is what loads the subscription list.
        if(!isFinishing) {
            val notificationManagerCompat = NotificationManagerCompat.from(this)
            val notificationsEnabled = AppUtils.areNotificationChannelsEnabled(notificationManagerCompat)
            val cid=AppPreferences.getString("getuiCID","")
            // Only HK mode with Google Play available asks Firebase for a token. Any other case
            // sends empty token strings with the stored "getuiCID" value.
            if (AppPreferences.getValue("CNorHKmode") == "HK" && AppUtils.isGooglePlayAvailable(this)) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        if (!isFinishing)
                            // The token is passed for both token arguments; the check is skipped
                            // when the screen is finishing by the time the token arrives.
                            getMemberDataModel().checkFcmToken(task.result, task.result,cid, notificationsEnabled)
                        val msg =  "firebase token received"
                        // The token is stored as "deviceID", which loadDeviceId later reads into
                        // subscribeId.
                        AppPreferences.putString("deviceID", task.result)
                        Log.d(logTag, msg)
                    } else {
                        // A failed token fetch is only logged, so no CheckFcmToken answer follows
                        // on this path.
                        Log.w(logTag, "Fetching FCM registration token failed", task.exception)
                    }
                }
            } else if(!isFinishing) {
                getMemberDataModel().checkFcmToken("", "",cid, notificationsEnabled)
            }
        }
    }

    // endregion
    override fun onResume() {
        // Notification settings can change while the screen is in the background, so the channel
        // state and the screen mode are read again on every resume.
        super.onResume()
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        busy = areNotificationChannelsEnabled(notificationManagerCompat)
        Log.i("didSubmitSettings", "notificationsIsEnabled:$busy")
        applyCloseButton?.text = this.getString(if (busy) R.string.common_apply else R.string.common_close)
        // Until the first CheckFcmToken answer, each resume registers again, so the list still
        // loads after a first try that was lost.
        if (isDataLoaded) {
            registerPushToken()
        }
        if(busy) {
            // With notifications enabled the form is shown and the permission prompt and its
            // description are hidden; otherwise the reverse.
            rv_propertySubscribe_form.visibility = View.VISIBLE
            formVisibleView?.visibility = View.VISIBLE

            contentLayout?.visibility = View.GONE
            subtitleView?.visibility = View.GONE

            if(!flagL) {
                flagL = busy
            }
            // After the first answer, a pending form reload registers the token again once
            // notifications are on.
            if (!isDataLoaded && formReloadPending) {
                registerPushToken()
            }

        }else {
            rv_propertySubscribe_form.visibility = View.GONE
            formVisibleView?.visibility = View.GONE

            contentLayout?.visibility = View.VISIBLE
            subtitleView?.visibility = View.VISIBLE
        }
    }

    private var isSearchImmediately = false
    private var memberName: String? = null
    private var memberId: String? = null
    private val formTagPairs: MutableList<Pair<String, String>> = mutableListOf()
    private var isEditingMode = false
    private var isInitializing = false
    private var isUpdatingUI = false
    private var hasMemberLogin = false
    private var shouldOpenNotificationSettings = false
    private var isDistrictReady = false
    private var descriptionFlag = false
    private val propertyMenuDataModel = lazy { menuDataModel }

    /**
     * Each entry pairs an action with a list of numbers; resultMapValue exposes the map and
     * creates it on first access.
     */
    private val resultMap = lazy {
        mutableMapOf(
            "propertyList" to Pair<() -> Unit, List<Int>>({ loadCriteria(this) }, listOf(5501)),
            "subscRationResult" to Pair<() -> Unit, List<Int>>({ getReloadAction().invoke() }, listOf(5001)),
            "pushTokenResult" to Pair<() -> Unit, List<Int>>({ registerPushToken() }, listOf(5003))
        )
    }

    private fun openNotificationSettings() {
        // The flag is set before the settings screen opens.
        shouldOpenNotificationSettings = true
        startActivity(notificationSettingsIntent(this))
    }

    /**
     * A location becomes an option whose subcategories are its non-null children, keyed by
     * groupId. Example: a location with children (7, "A") and null gives one subcategory with id
     * "7".
     */
    private fun toCategoryItem(location: Location2) : CategoryItem {
        var item = CategoryItem(
            location.value,
            location.catname
        )
        val children = location.children
        if (children != null) {
            item.subCat = children.filterNotNull().map { child ->
                CategoryItem(
                    child.groupId.toString(),
                    child.groupName
                )
            }
        }
        return item
    }

    private fun buildAppNavigation(
        buyRent: String,
        formSearchData: Map<String, String>
    ): AppNavigation {
        // The item found here is dropped, so this block has no effect on the result.
        if ((formSearchData[FormTag.cat_ids.value]?.length ?: 0) > 0) {
            // Looks up the selected estate item; the result is not used.
            val fList: List<CategoryItem> = (formBuilder.getElement(FormTag.cat_ids.ordinal) as PickerFormItem).options
            fList.firstOrNull { it.id.equals(criteriaMap[FormTag.cat_ids.value]) }
        }
        var type = ""

        if ((formSearchData[FormTag.mainType.value]?.length ?: 0) > 0) {
            type = formSearchData[FormTag.mainType.value] ?: ""
        }
        // The channel's type and all commas are removed from the main type. Example: mainType
        // "X,Y" with a channel type "X" gives "Y".
        type = type.replace(mobilePageChannel?.type() ?: "", "").replace(",", "")
        val channelTag = mobilePageChannel?.tag
        var locations = criteriaMap[FormTag.locations.value] ?: ""
        // The school district and school net are appended only when criteriaMap still holds those
        // keys; validateAndCollectParams removes them whenever it merges them into "locations".
        if ((criteriaMap[FormTag.subLocationsSingleSelect.value] ?: "").length > 0) {
            locations = locations + "," + criteriaMap[FormTag.subLocationsSingleSelect.value].toString()
            Log.i(logTag, "Fetching FCM registration token failed(UserID:" + memberStatus?.userId + ")")
        }
        if ((criteriaMap[FormTag.school_net.value] ?: "").length > 0) {
            locations = locations + "," + criteriaMap[FormTag.school_net.value].toString()
            Log.i(logTag, "Fetching FCM registration token failed(UserID:" + memberStatus?.userId + ")")
        }
        // FormTag.priceRanges and FormTag.rentPriceRanges both have the value "price", so both
        // branches of the price argument read the same criteriaMap entry.
        return AppNavigation(
            otherData = OtherData(
                catId = criteriaMap[FormTag.cat_ids.value] ?: "",
                catLevel = "",
                buyRent = buyRent,
                locations = locations,
                mainType = type,
                price = if (buyRent == "buy") criteriaMap[FormTag.priceRanges.value] ?: "" else criteriaMap[FormTag.rentPriceRanges.value] ?: "",
                price_by_text = criteriaMap["price_by_text"] ?: "",
                roomRange = criteriaMap[FormTag.roomRanges.value] ?: "",
                yearRange = criteriaMap[FormTag.yearRanges.value] ?: "",
                areaRange = criteriaMap[FormTag.areaRanges.value] ?: "",
                areaRange_by_text = criteriaMap["areaRange_by_text"] ?: "",
                areaOption = criteriaMap[FormTag.areaBuildSales.value] ?: "",
                floors = criteriaMap[FormTag.floors.value] ?: "",
                landlordAgency = criteriaMap[FormTag.landlordAgency.value] ?: "",
                sortBy = criteriaMap["sortBy"] ?: "",
                mobilePageChannel = channelTag ?: "",
                searchWords = criteriaMap["search_words"] ?: "",
                searchWordsThing = criteriaMap["search_words_thing"] ?: "",
                searchWordsValue = criteriaMap["search_words_value"] ?: "",
                cat_ids = criteriaMap[FormTag.cat_ids.value] ?: "",
                highlightPropertyId = null,
                direction = criteriaMap["direction"] ?: ""
            ),
            promptMsg = "",
            targetApplication = AppNavigationDataModel.APPLICATION.property.tag,
            targetUrl = "",
            targetSubApplications = listOf(AppNavigationDataModel.SUBAPPLICATION.search.tag),
            isDisableSplashAds = false
        )
    }

    fun resultMapValue(): MutableMap<String, Pair<() -> Unit, List<Int>>> {
        // Reading value creates the lazy map on first access.
        return resultMap.value
    }

    private fun formItemsValue(): List<CategoryItem> {
        return formList
    }

    fun logTagValue(): String {
        return logTag
    }

    fun sendCategorySearch(catID: String) {
        // An unset buyRentType sends an empty buyRent.
        val buyRent = this.buyRentType?.tag ?: ""
        // send search to property submodule via PropertyMenuDataModel
        val parameters = mutableListOf<Pair<String, String>>()
        parameters.add(Pair("buyRent", buyRent))
        parameters.add(Pair("cat_ids", catID))
        // Asks the menu model for the categories of one id; every value is sent as a string.
        getMenuDataModel().requestAllCategories(parameters.map { it.first to it.second.toString() })
    }

    fun sendSearch(isSingleSelected: Boolean) {
        // The loading view is shown only when isDistrictReady is set.
        if (isDistrictReady) {
            setLoadingVisible(true)
        }
        val buyRent = (formBuilder.getElement(FormTag.buyRent.ordinal) as DropDownFormElement).S()

        // The district value comes from the single-select picker for school districts, otherwise
        // from the multi-select picker.
        val subLocationsSelectedValue = if (isSingleSelected) {
            (formBuilder.getElement(FormTag.subLocationsSingleSelect.ordinal) as DropDownFormElement).S()
        } else {
            (formBuilder.getElement(FormTag.subLocations.ordinal) as PickerFormItem).S()
        }

        // The result of channelCodeToTag is not kept.
        channelCodeToTag((formBuilder.getElement(FormTag.mainType.ordinal) as DropDownFormElement).S())

        // Both buyRent and the district value must be non-empty. Example: buyRent "rent" with
        // districts "a,b" sends buyRent=rent, locations=a,b and search_words_thing=cat_ids, plus
        // mainType and mobilePageChannel when a channel is set.
        if(buyRent.length > 0 && subLocationsSelectedValue.length > 0 ){
            val parameters = mutableListOf<Pair<String, Any?>>()
            mobilePageChannel?.let { channel ->
                parameters.add(Pair("mainType", channel.type()))
                parameters.add(Pair("mobilePageChannel", channel.tag))
            }
            parameters.add(Pair("buyRent", buyRent))
            parameters.add(Pair("locations", subLocationsSelectedValue))
            parameters.add(Pair("search_words_thing", "cat_ids"))
            getMenuDataModel().requestAllCategories(parameters.map { it.first to it.second.toString() })
        }
    }

    fun findMatchingItem(item: List<CategoryItem>?, selected: String): Pair<Boolean, String>? {
        // The returned pair is never null. Example: options [ALL, HK] with "HK" give (true, "HK");
        // "KL" or a null list give (false, "KL").
        var found: Boolean = false
        var id: String = selected
        item?.let {
            for(element in it) {
                if(element.id == selected) {
                    found = true
                    id = element.id.toString()
                    break
                }
            }

        }

        return Pair(found, id)
    }

    fun onBuyRentChanged(type: String) {

        // The type is stored before the request, since the menu callbacks choose the price picker
        // by buyRent.
        buyRent = type
        (formBuilder.getFormElement(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
        menuDataModel.mobilePageChannel = mobilePageChannel

        when (type) {
            // Rent asks the menu model for rent data and labels the custom price range in dollars.
            Property_Key.BuyRent.RENT.tag -> {
                setLoadingVisible(true)
                buyRentType = Property_Key.BuyRent.RENT
                menuDataModel.buyRent = Property_Key.BuyRent.RENT
                menuDataModel.requestDataByBuyRent(ArrayList())

                val cusPriceRange = formBuilder.getFormElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement

                cusPriceRange.setMinHint(getString(R.string.property_list_min_with_unit, getString(R.string.property_dollar)))
                cusPriceRange.setMaxHint(getString(R.string.property_list_max_with_unit, getString(R.string.property_dollar)))
                cusPriceRange.text = getString(R.string.property_dollar)
            }
            // Buy and "both" both ask for buy data and label the custom price range in units of
            // 10K. Any other type only stores buyRent and starts no request.
            Property_Key.BuyRent.BUY.tag, "both" -> {
                setLoadingVisible(true)
                buyRentType = Property_Key.BuyRent.BUY
                menuDataModel.buyRent = Property_Key.BuyRent.BUY
                menuDataModel.requestDataByBuyRent(ArrayList())

                val cusPriceRange = formBuilder.getFormElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement
                cusPriceRange.setMinHint(getString(R.string.property_list_min_with_unit, getString(R.string.property_10K)))
                cusPriceRange.setMaxHint(getString(R.string.property_list_max_with_unit, getString(R.string.property_10K)))
                cusPriceRange.text = getString(R.string.property_10K)
            }
        }
    }

    fun validateElement(element: BaseFormElement<*>): Pair<Int, String>? {
        // Only these six tags are required. An empty or whitespace-only value gives k0 the
        // required message; anything else passes null to k0.
        when (element.H()) {
            FormTag.targetWindow.ordinal,
            FormTag.buyRent.ordinal,
            FormTag.mainType.ordinal,
            FormTag.locations.ordinal,
            FormTag.subLocations.ordinal,
            FormTag.sub_customname.ordinal ->
            {
                if (element.S().trim().isEmpty()) element.k0(getString(R.string.form_required))
                else element.k0(null)
            }
        }
        // When q() is non-null the pair holds u() minus one and the element's form key;
        // validateAndCollectParams scrolls to that first number.
        if (element.q() != null) return Pair(element.u() - 1, formTagValue(element.H()))
        return null
    }

    /**
     * Toggle the advanced form fields visible, the show more button is shown while they are hidden
     * @param {isVisable} - true for show form, false for hide form
     */
    fun setAdvancedFieldsVisible(isVisable: Boolean) {
        // Before buildForm has run this does nothing.
        if (!isFormBuilderReady()) return
        (formBuilder.getFormElement(FormTag.ShowMoreBtn.ordinal) as FormButtonElement).G0(!isVisable)
        /****** Advanced Screen Fields ******/
        (formBuilder.getFormElement(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.roomRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.direction.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.areaRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.floors.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(isVisable)
        // Only the price picker for the current buyRent follows the flag; "rent", "both" and null
        // all use the rent price picker.
        if (buyRent == Property_Key.BuyRent.BUY.tag) {
            (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem).G0(isVisable)
        } else {
            (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(isVisable)
        }
        (formBuilder.getFormElement(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).G0(
                (formBuilder.getFormElement(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).options.isNotEmpty() && isVisable
        )
        /****** Advanced Screen Fields ******/
    }

    /**
     * Passes false to G0 on every criteria, label and button element, empties the custom name, the
     * target window choice and the id label. Before buildForm has run it does nothing.
     */
    fun hideAllFormFields() {
        if (!isFormBuilderReady()) return
        (formBuilder.getFormElement(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.subsubTypes.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.cat_ids.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.roomRanges.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.direction.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.areaRanges.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.floors.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.subLocationsSingleSelect.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.school_net.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.buyRent.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).let {
            it.b()
            it.G0(false)
        }
        (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as SingleSelectFormItem).apply {
            G0(false)
            activeOption = null
        }
        (formBuilder.getFormElement(FormTag.subscribeID.ordinal) as SpannableFormElement).apply {
            z0("")
        }
        (formBuilder.getFormElement(FormTag.isEmail.ordinal) as TextFormElement2).G0(false)
        (formBuilder.getFormElement(FormTag.subscribeID.ordinal) as SpannableFormElement).G0(false)
        (formBuilder.getFormElement(FormTag.subscribeCriteria.ordinal) as SpannableFormElement).G0(false)
        (formBuilder.getFormElement(FormTag.popupSetting.ordinal) as SpannableFormElement).G0(false)
        (formBuilder.getFormElement(FormTag.LatestFireDate.ordinal) as SpannableFormElement).G0(false)
        (formBuilder.getFormElement(FormTag.EditBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getFormElement(FormTag.ResetBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getFormElement(FormTag.SubmitBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getFormElement(FormTag.ShowMoreBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getFormElement(FormTag.DeleteBtnHeader.ordinal) as TextViewFormField).G0(false)
        (formBuilder.getFormElement(FormTag.DeleteBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getFormElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement).G0(false)
        (formBuilder.getFormElement(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement).G0(false)
    }

    fun setFormFieldsVisible(isVisable: Boolean) {
        // The criteria elements follow the flag, while the labels, ResetBtn and SubmitBtn get the
        // opposite, and the id label text is emptied.
        if (!isFormBuilderReady()) return
        (formBuilder.getFormElement(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.subTypes.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.subLocations.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.roomRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.direction.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.areaRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.floors.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.getFormElement(FormTag.LatestFireDate.ordinal) as SpannableFormElement).G0(isVisable)
        (formBuilder.getFormElement(FormTag.EditBtn.ordinal) as FormButtonElement).G0(isVisable)
        (formBuilder.getFormElement(FormTag.DeleteBtnHeader.ordinal) as TextViewFormField).G0(isVisable)
        (formBuilder.getFormElement(FormTag.DeleteBtn.ordinal) as FormButtonElement).G0(isVisable)
        (formBuilder.getFormElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement).G0(isVisable)
        (formBuilder.getFormElement(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement).G0(isVisable)
        (formBuilder.getFormElement(FormTag.AddBtn.ordinal) as FormButtonElement).G0(isVisable)
        (formBuilder.getFormElement(FormTag.popupSetting.ordinal) as SpannableFormElement).G0(!isVisable)
        (formBuilder.getFormElement(FormTag.subscribeID.ordinal) as SpannableFormElement).G0(!isVisable)
        (formBuilder.getFormElement(FormTag.subscribeCriteria.ordinal) as SpannableFormElement).G0(!isVisable)
        (formBuilder.getFormElement(FormTag.subscribeID.ordinal) as SpannableFormElement).z0("")
        (formBuilder.getFormElement(FormTag.ResetBtn.ordinal) as FormButtonElement).G0(!isVisable)
        (formBuilder.getFormElement(FormTag.SubmitBtn.ordinal) as FormButtonElement).G0(!isVisable)
    }

    private var districtReady = false
    private var areaReady = false
    private var isRentPriceSet = false

    fun applyFormDefaults() {
        // Clears the buy/rent choice, selects the saved one if any, and then sets which rows and
        // buttons apply to a saved subscription.
        if (isFormBuilderReady()) {
            (formBuilder.getFormElement(FormTag.buyRent.ordinal) as DropDownFormElement).clearSelection()


            val menuInputs = this.formsItem?.menuInputs
            // Without saved inputs there is nothing to copy, so the load flags are set to done;
            // buyChecked true makes fillFormFromItem skip.
            if (this.formsItem == null || menuInputs == null) {
                buyChecked = true
                isEditMode = true
                districtReady = true
                mainTypeChecked = true
                areaReady = true


            } else {
                menuInputs?.buyRent?.let {
                    if (it.isNotEmpty()) {

                        selectRadioValue(
                            FormTag.buyRent.ordinal, menuInputs.buyRent
                        )
                    }
                }

            }

            //update elements

            (formBuilder.getFormElement(FormTag.buyRent.ordinal) as DropDownFormElement).G0(true)
            (formBuilder.getFormElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).G0(true)
            (formBuilder.getFormElement(FormTag.BtnHeader.ordinal) as FormHeaderElement).G0(true)
            (formBuilder.getFormElement(FormTag.subscribeID.ordinal) as SpannableFormElement).G0(true)
            (formBuilder.getFormElement(FormTag.subscribeCriteria.ordinal) as SpannableFormElement).G0(true)
            (formBuilder.getFormElement(FormTag.popupSetting.ordinal) as SpannableFormElement).G0(true)
            (formBuilder.getFormElement(FormTag.LatestFireDate.ordinal) as SpannableFormElement).G0(true)
            (formBuilder.getFormElement(FormTag.AddBtn.ordinal) as FormButtonElement).G0(false)
            (formBuilder.getFormElement(FormTag.EditBtn.ordinal) as FormButtonElement).G0(true)
            (formBuilder.getFormElement(FormTag.ResetBtn.ordinal) as FormButtonElement).G0(true)
            (formBuilder.getFormElement(FormTag.DeleteBtnHeader.ordinal) as FormHeaderElement).G0(true)
            (formBuilder.getFormElement(FormTag.DeleteBtn.ordinal) as FormButtonElement).G0(false)
            (formBuilder.getFormElement(FormTag.SubmitBtn.ordinal) as FormButtonElement).G0(false)
        }
    }

    fun confirmSubmit() {
        // Entry point of the submit button and the toolbar's submit.
        val formData = this.formsItem
         val subscribeId = formData?.subscribeId

        isEditing = false
        // A form without a subscribeId cannot be sent; its dialog's positive button reloads the
        // list through onBuyRentChangeConfirmed.
        if (subscribeId.isNullOrEmpty()) {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.property_subscription_content_error))
                .setPositiveButton(getString(R.string.pref_refresh)) { di, i -> onBuyRentChangeConfirmed(di, i)}
                .setNegativeButton(getString(R.string.common_cancel)) { di, i -> onBuyRentChangeCancelled(di, i)}
                .setCancelable(false)
                .create()
                .show()
        } else {
            // Validation runs before the confirmation, so an invalid form shows its error instead
            // of the dialog.
            if (validateAndCollectParams()) {
                AlertDialog.Builder(this)
                    .setTitle(String.format(
                        getString(R.string.common_confirmation),
                        getString(R.string.common_submit)))
                    .setPositiveButton(getString(R.string.common_confirm)) {di, i -> onSubmitConfirmed(di, i) }
                    .setNegativeButton(getString(R.string.common_cancel)) {di, i -> onSubmitCancelled(di, i) }
                    .setCancelable(false)
                    .create()
                    .show()
            }
        }
    }

    fun fillFormFromItem() {
        // Runs once per load: buyChecked is set true at the end, and callers set it false when a
        // new subscription or criteria set is loaded.
        if (isFormBuilderReady() && !buyChecked) {


            if (this.formsItem?.targetWindow != null) {

                (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as DropDownFormElement).G0(true)

                // The saved window is matched by id; an unknown id leaves the picker without a
                // choice.
                val item = getListItems().find { it.id == this.formsItem?.targetWindow }

                if (item != null) {
                    (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as DropDownFormElement).setActiveOption(
                        item
                    )
                }


                // The window's current value decides the e-mail switch: "HOLD" and "" keep it
                // hidden.
                val selectedVal =
                    (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as DropDownFormElement).S()

                // the e-mail switch is only offered for a valid address and an active target window
                if (this.formsItem?.allowTodoEmailOptionEmail != null && this.formsItem?.allowTodoEmailOptionEmail!!.isValidEmail() && selectedVal != "HOLD" && selectedVal != "") {

                    val isEmail = this.formsItem?.isEmail == true;
                    val field = (formBuilder.getFormElement(FormTag.isEmail.ordinal) as TextFormElement2)

                    field.E0(if (isEmail) "1" else "0")
                    val widget = field?.m()
                    (widget as SwitchCompat).setChecked(isEmail)
                    field.G0(true)
                } else {
                    (formBuilder.getFormElement(FormTag.isEmail.ordinal) as TextFormElement2).G0(false)
                }

            }

            // "0" marks an unsaved subscription, so only saved ones get the id label, the stored
            // name and the delete button.
            if (this.formsItem?.subscribeId != "0") {
                (formBuilder.getFormElement(FormTag.subscribeID.ordinal) as SpannableFormElement).z0(
                    getString(
                        R.string.property_subscription_id,
                        this.formsItem?.subscribeId
                    )
                )

                (formBuilder.getFormElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).E0(
                    this.formsItem?.subCustomname
                )

                (formBuilder.getFormElement(FormTag.DeleteBtn.ordinal) as FormButtonElement).G0(true)
            }

            if (this.formsItem != null) {
                if (this.formsItem!!.menuInputs != null) {
                    // The saved mainType is a comma list. Example: "X,12,34" picks the channel
                    // whose type() is "X" and the first mainType option whose id is in the list.
                    this.formsItem!!.menuInputs!!.mainType?.let { mainType ->
                        val items = mainType.split(",")
                        mobilePageChannel =
                            Property_Key.MobilePageChannel.values().find { items.contains(it.type()) }
                        val item = menuOptions["mainType"]?.firstOrNull { items.contains(it.id) }
                        val id = item?.id
                        id?.let {
                            // Cleared before the selection so that the sub type fill it causes
                            // marks the saved ids.
                            mainTypeChecked = false
                            selectRadioValue(
                                FormTag.mainType.ordinal, id
                            )
                        }
                    }

                    // literal "null" entries in the stored locations are ignored
                    if (this.formsItem!!.menuInputs!!.locations != null && this.formsItem!!.menuInputs!!.locations?.replace(
                            "null",
                            ""
                        ) != null && this.formsItem!!.menuInputs!!.locations!!.replace(
                            "null",
                            ""
                        ).isNotEmpty()
                    ) {
                        // The literal text "null" is removed before splitting; only the first id
                        // selects the location.
                        val locationIds = this.formsItem!!.menuInputs!!.locations?.replace("null", "")?.split(",")

                        val locationOptions = menuOptions["locations"]
                        val selected = locationIds?.get(0) ?: ""
                        val result = findMatchingItem(locationOptions, selected)
                        if (result != null) {
                            // isEditMode records that the saved location is missing from the
                            // current options.
                            isEditMode = !result.first
                            selectRadioValue(FormTag.locations.ordinal, result.second)
                        }

                    } else if (this.formsItem!!.menuInputs!!.catIds != null) {

                        // Without saved locations the first saved estate id starts a category
                        // search instead.
                        val r: ArrayList<String> = ArrayList<String>()
                        this.formsItem!!.menuInputs!!.catIds?.let {
                            if (it.split(",").isNotEmpty()) {
                                it.split(",").forEach {
                                    r.add(it)
                                }
                            }
                        }
                        if (r.isNotEmpty()) {
                            sendCategorySearch(r[0])
                        }

                    }


                    // The saved buyRent chooses the price picker: "buy" fills priceRanges, any
                    // other value fills rentPriceRanges.
                    if (this.formsItem!!.menuInputs!!.buyRent == Property_Key.BuyRent.BUY.tag) {
                        // price_by_text "1" means the price was typed: "CUSTOM" is marked and the
                        // range gets the saved "min,max" text.
                        if (this.formsItem!!.menuInputs!!.price_by_text == "1") {
                            setMultiSelectValue(FormTag.priceRanges.ordinal, "CUSTOM")
                            setRangeValues(FormTag.cusPriceRange.ordinal,this.formsItem!!.menuInputs!!.price)
                        } else {
                            setMultiSelectValue(
                                FormTag.priceRanges.ordinal, this.formsItem!!.menuInputs!!.price
                            )
                        }

                    } else {
                        if (this.formsItem!!.menuInputs!!.price_by_text == "1") {
                            setMultiSelectValue(FormTag.rentPriceRanges.ordinal, "CUSTOM")
                            setRangeValues(FormTag.cusPriceRange.ordinal,this.formsItem!!.menuInputs!!.price)
                        } else {
                            setMultiSelectValue(
                                FormTag.rentPriceRanges.ordinal, this.formsItem!!.menuInputs!!.price
                            )
                        }
                    }
                    // areaRange_by_text works the same way for the area range.
                    if (this.formsItem!!.menuInputs!!.areaRange_by_text == "1") {
                        setMultiSelectValue(FormTag.areaRanges.ordinal, "CUSTOM")
                        setRangeValues(FormTag.cusAreaRange.ordinal,this.formsItem!!.menuInputs!!.areaRange)
                    } else {
                        setMultiSelectValue(FormTag.areaRanges.ordinal, this.formsItem!!.menuInputs!!.areaRange)
                    }

                    // Single-choice fields are selected by id; multi-choice fields get their comma
                    // lists marked by setMultiSelectValue.
                    selectRadioValue(FormTag.landlordAgency.ordinal, this.formsItem!!.menuInputs!!.landlordAgency)
                    setMultiSelectValue(FormTag.roomRanges.ordinal, this.formsItem!!.menuInputs!!.roomRange)
                    selectRadioValue(FormTag.areaBuildSales.ordinal, this.formsItem!!.menuInputs!!.areaOption)
                    selectRadioValue(FormTag.direction.ordinal, this.formsItem!!.menuInputs!!.direction)
                    selectRadioValue(FormTag.yearRanges.ordinal, this.formsItem!!.menuInputs!!.yearRange)
                    setMultiSelectValue(FormTag.floors.ordinal, this.formsItem!!.menuInputs!!.floors)

                }

            }

            this.formsItem?.latestFireDate?.let {
                // "0000-00-00 00:00:00" means no fire date yet, and the "--" placeholder stays.
                if (it != "0000-00-00 00:00:00") {
                    (formBuilder.getFormElement(FormTag.LatestFireDate.ordinal) as SpannableFormElement).z0(
                        String.format(getString(R.string.property_subscription_last_fire_date), it)
                    )
                }
            }

            // Marks the copy as done for this load.
            buyChecked = true
        }

        if (isRentPriceSet) {
            isRentPriceSet = false
        }
    }

    fun convertMenuItems(menuItems: List<MenuItem>?): MutableList<CategoryItem> {
        // Converts menu items into options, depth first. An item with children gets the converted
        // children as subCat and no selected flag; a leaf keeps its selected flag. Example: A{B,
        // C} gives one option A whose subCat holds B and C.
        val r: java.util.ArrayList<CategoryItem> = java.util.ArrayList()
        menuItems?.forEach { menuItem: MenuItem ->
            if (menuItem.children?.size ?: 0 > 0) {
                val item = CategoryItem(
                    menuItem.value,
                    menuItem.name,
                    config = menuItem.config,
                    subCat = ArrayList()
                )
                item.subCat = convertMenuItems(menuItem.children)

                r.add(item)
            } else {
                r.add(
                    CategoryItem(
                        menuItem.value,
                        menuItem.name,
                        menuItem.selected,
                        config = menuItem.config
                    )
                )
            }
        }


        return r
    }

    fun showAgentLoginDialog() {
            // Cancel closes the screen; confirm opens the login fragment.
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.property_subscription_agent_login_first))
                .setPositiveButton(getString(R.string.common_confirm)) { di, i -> onLoginSelected(di, i)}
                .setNegativeButton(getString(R.string.common_cancel)) { di, i -> onCloseConfirmed(di, i)}
                .setCancelable(false)
                .create()
                .show()
    }

    /**
     * Factories for the actions that dialogs and callbacks run; each returns a new lambda, so the
     * work happens only on invoke.
     */
    fun createLoginAction() =
        { submitSubscription() }

    fun createAgentAction() =
        { loadAddSubscribeForm() }

    fun createRefreshAction() =
        { reloadSubscribeList() }

    /**
     * The returned action does nothing.
     */
    fun createSubmitAction(): () -> Unit =
        { doNothing() }

    fun createNavigationAction(appNavigation: AppNavigation, delegate: Any? = null) =
        { navigationCallback(appNavigation, delegate)() }

    fun createDismissAction() =
        { finishWithResult() }

    fun buildOptionTree(mainType: MainType): CategoryItem {
        // Builds the option tree of a main type. Each type with children gets an "ALL" entry
        // first, marked with click, followed by its children's trees. Example: A with children B
        // and C gives A{ALL, B, C}; a type without children gets no subCat.
        val item = CategoryItem(
            mainType.id.toString(),
            mainType.name
        )

        mainType.children?.let { types ->

            val subCategories = ArrayList<CategoryItem>()
            item.subCat = subCategories

            subCategories.add(
                CategoryItem(
                    "ALL",
                    getString(R.string.menu_all_option),
                    click = true
                )
            )

            types.forEach { type ->
                type?.let {
                    subCategories.add(buildOptionTree(type))
                }
            }
        }
        return item
    }

    override fun didAddEdit(result: String?, msg: String?) {
        // Answer to addEdit. The default and criteria extras are dropped so they are not applied
        // again to the next form.
        if (isFinishing) {
            return
        }
        Log.i(logTag, "didAddEdit - $msg")
        defaultSubscribeId = null
        criteriaJson = null
        followCatId = null

        // Hide submit button once form is submitted
        formVisibleView?.let { it.visibility = View.GONE }

        // ?: binds tighter than !=, so this compares (subscribeId ?: null) with "0". Example: "0"
        // logs the add event; "15" or a null formsItem logs the update event.
        if (formsItem?.subscribeId ?: null != "0") {
            Log.i("android_property_subscribe", "update")
            applicationContext?.let {
                logAnalyticsEvent(
                    it,
                    "android_property_subscribe_update",
                    mapOf(
                        "APPLICATION_ID" to BuildConfig.APPLICATION_ID,
                        "VERSION_NAME" to BuildConfig.VERSION_NAME
                    )
                )
            }

        } else {
            Log.i("android_property_subscribe", "add")
            applicationContext?.let {
                logAnalyticsEvent(
                    it,
                    "android_property_subscribe_add",
                    mapOf(
                        "APPLICATION_ID" to BuildConfig.APPLICATION_ID,
                        "VERSION_NAME" to BuildConfig.VERSION_NAME
                    )
                )
            }
        }
        // A submit started from "search now" (isSearchImmediately), or while editing, reloads the
        // list and offers the property search; any other submit only refreshes the list after the
        // message.
        if (isEditing || isSearchImmediately) {
            isSearchImmediately = false
            subscribeId?.let {
                subscribeDataModel.requestSubscribe(it)
            }
            this.showAlertDialog(msg = msg,
                    confirmTitle = getString(R.string.common_confirm),
                    confirmCallback = getSearchCallback()
            )
        } else {
            this.showAlertDialog(msg = msg,
                    confirmTitle = getString(R.string.common_confirm),
                    confirmCallback = createRefreshAction()
            )
        }
        setLoadingVisible(false)
    }

    override fun didDelete(result: String?, msg: String?) {
        // Answer to deleteSubscribe: the buttons and the custom name are reset and the list is
        // requested again.
        if (isFinishing) {
            return
        }
        defaultSubscribeId = null
        criteriaJson = null
        followCatId = null
        // Hide submit button once form is submitted
        formVisibleView?.let { it.visibility = View.GONE }
        Log.i("android_property_subscribe", "delete")
        applicationContext?.let {
            logAnalyticsEvent(
                it,
                "android_property_subscribe_delete",
                mapOf(
                    "APPLICATION_ID" to BuildConfig.APPLICATION_ID,
                    "VERSION_NAME" to BuildConfig.VERSION_NAME
                )
            )
        }
        setLoadingVisible(false)
        (formBuilder.getElement(FormTag.DeleteBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getElement(FormTag.AddBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).let {
            it.b()
            it.G0(false)
        }
        subscribeId?.let {
            setLoadingVisible(true)
            subscribeDataModel.requestSubscribe(it)
        }
        // Result "1" shows a built-in success message whose confirm refreshes the list; any other
        // result shows the server message.
        if (result == "1") {
            val consumerName = getString(R.string.common_delete) + " " + getString(R.string.property_subscription)
            val messageStr = String.format(getString(R.string.common_success), consumerName)
            this.showAlertDialog(msg = messageStr,
                    confirmTitle = getString(R.string.common_confirm),
                    confirmCallback = createRefreshAction()
            )
        } else {
            this.showAlertDialog(msg = msg,
                    confirmTitle = getString(R.string.common_confirm)
            )
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Every error only hides the loading view and shows errorMsg; the code, fatal flag and
        // redirect are not used.
        if (isFinishing) {
            return
        }
        setLoadingVisible(false)
        this.showAlertDialog(msg = errorMsg,
                confirmTitle = getString(R.string.common_confirm)

        )
    }

    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}

    override fun didGetMemberInfo(memberInfo: MemberInfo?) {}

    override fun didLoadAddSubscribeForm(subscribeItem: FormsItem?) {
        // The item is stored before the readiness check, so a later fillFormFromItem can still use
        // it.
        formsItem = subscribeItem
        if (!isFormBuilderReady() || isFinishing)
            return
        setLoadingVisible(false)
        hideAllFormFields()
        formVisibleView?.let {
            it.text = getString(R.string.common_submit)
            it.visibility = View.VISIBLE
        }


        if (!buyRentLocked2) {
            // A plain add form starts with no buy/rent choice; with criteria from the intent, or
            // in estate mode, the intent's buyRentType is preselected.
            if (criteriaJson == null || criteriaJson?.length ?: 0 <= 0) {
                (formBuilder.getElement(FormTag.buyRent.ordinal) as SingleSelectFormItem).clearSelection()
            } else {
                (formBuilder.getElement(FormTag.buyRent.ordinal) as SingleSelectFormItem).clearSelection()
                if (buyRentType?.tag?.length ?: 0 > 0) {
                    val rentType = buyRentType?.tag
                    selectRadioValue(FormTag.buyRent.ordinal, rentType)
                }
            }
        } else {
            (formBuilder.getElement(FormTag.buyRent.ordinal) as SingleSelectFormItem).clearSelection()
            if (buyRentType?.tag?.length ?: 0 > 0) {
                val rentType = buyRentType?.tag
                selectRadioValue(FormTag.buyRent.ordinal, rentType)
            }
        }

        (formBuilder.getElement(FormTag.addSubscribe.ordinal) as PaymentBonusGroupValueItem).setVisible(false)

        // buyChecked is true only when the item has no propertyListingInputsAdapter, which makes
        // fillFormFromItem skip.
        buyChecked = formsItem?.propertyListingInputsAdapter == null
        val sCheck2 = filterPairs.find { it.first == "locations" }?.second
        // With no searched locations there is no estate answer to wait for, so districts count as
        // ready.
        districtsReady = if (sCheck2 == null || sCheck2?.length ?: 0 == 0) true else false

        // just select one
        (formBuilder.getElement(FormTag.targetWindow.ordinal) as SingleSelectFormItem).let {
            it.G0(true)
            val categoryItem = getListItems().find { it.id == formsItem?.targetWindow }
            categoryItem?.let {
                    item -> it.setActiveOption(item)
            }
        }

        (formBuilder.getElement(FormTag.addSubscribe.ordinal) as PaymentBonusGroupValueItem).setVisible(false)
        ((formBuilder.getElement(FormTag.subscribeList.ordinal) as SingleSelectFormItem).let {
            // The add form is not one of the saved subscriptions, so the list selection and its
            // key are cleared.
            it.clearSelection()
            it.selectedKey = ""
        })

        (formBuilder.getElement(FormTag.buyRent.ordinal) as SingleSelectFormItem).G0(true)
        (formBuilder.getElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).let {
            it.b()
            it.G0(true)
        }
        (formBuilder.getElement(FormTag.BtnHeader.ordinal) as TextViewFormField).G0(true)
        (formBuilder.getElement(FormTag.subscribeID.ordinal) as SpannableFormElement).G0(true)
        (formBuilder.getElement(FormTag.subscribeCriteria.ordinal) as SpannableFormElement).G0(true)
        (formBuilder.getElement(FormTag.popupSetting.ordinal) as SpannableFormElement).G0(true)
        (formBuilder.getElement(FormTag.LatestFireDate.ordinal) as SpannableFormElement).G0(true)
        (formBuilder.getElement(FormTag.EditBtn.ordinal) as FormButtonElement).G0(true)
        (formBuilder.getElement(FormTag.ResetBtn.ordinal) as FormButtonElement).G0(true)
        (formBuilder.getElement(FormTag.DeleteBtnHeader.ordinal) as TextViewFormField).G0(true)
        (formBuilder.getElement(FormTag.DeleteBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getElement(FormTag.AddBtn.ordinal) as FormButtonElement).G0(false)
    }

    override fun didLogin(msg: String?, result: String?) {
        return
    }

    override fun didLoginWithMemberStatus(memberStatus: MemberStatus?, result: String?) {
        // Result "1" loads the subscription list; any other result asks the user to log in as an
        // agent.
        Log.i(logTag, "didLoginWithMemberStatus - $result")
        this.memberStatus = memberStatus
        if (result.equals("1")) {
            subscribeId?.let {
                subscribeDataModel.requestSubscribe(it)
            }
        } else {
            showAgentLoginDialog()
        }
    }

    override fun didLogout() {}

    override fun didOwnerRecieveDataUpdate(
        menu_myitem_mode: Pair<String, List<MyItemMode>>,
        menu_buyRent: Pair<String, List<BuyRent>>,
        menu_grade: Pair<String, List<Grade>>,
        menu_sortings: Pair<String, List<Sorting>>,
        menu_plans: Pair<String, List<Plan>>,
        menu_district_data: Pair<String, List<Location2>>,
        menu_price_data: Pair<String, List<RangeOption>>,
        menu_rent_price_data: Pair<String, List<RangeOption>>,
        menu_type_data: Pair<String, List<MainType>>,
        menu_landlordAgency_data: Pair<String, List<LandlordAgency>>,
        menu_yearRanges_data: Pair<String, List<RangeOption>>,
        menu_roomRanges_data: Pair<String, List<RoomRangeOption>>,
        menu_areaBuildSales_data: Pair<String, List<String>>,
        menu_areaRanges_data: Pair<String, List<RangeOption>>,
        menu_searchTags_data: Pair<String, List<SearchTagOption>>,
        menu_greenWhiteForm_data: Pair<String, List<GreenWhiteForm>>,
        floors: Pair<String, List<Floor>>,
        menu_sortings_buy: Pair<String, List<Sorting>>,
        menu_sortings_rent: Pair<String, List<Sorting>>,
        menu_searchTags_buy: Pair<String, List<SearchTagOption>>,
        menu_searchTags_rent: Pair<String, List<SearchTagOption>>,
        menu_type_data_buy: Pair<String, List<MainType>>,
        menu_type_data_rent: Pair<String, List<MainType>>
    ) {
        // Owner data is not used by this screen.
        return
    }

    override fun didRecieveDataUpdate(menu_district_data: Pair<String, List<Location2>>, menu_price_data: Pair<String, List<RangeOption>>, menu_rent_price_data: Pair<String, List<RangeOption>>, menu_type_data: Pair<String, List<MainType>>, menu_landlordAgency_data: Pair<String, List<LandlordAgency>>, menu_yearRanges_data: Pair<String, List<RangeOption>>, menu_roomRanges_data: Pair<String, List<RoomRangeOption>>, menu_areaBuildSales_data: Pair<String, List<String>>, menu_areaRanges_data: Pair<String, List<RangeOption>>, menu_searchTags_data: Pair<String, List<SearchTagOption>>, menu_greenWhiteForm_data: Pair<String, List<GreenWhiteForm>>, floors: Pair<String, List<Floor>>, sort_data: Pair<String, List<SortOption>>, inputs: Inputs) {
        // Builds option lists from the older menu callback, stores them in menuOptions, sets which
        // pickers can be chosen, and then fills the form from the saved item.
        Log.i(logTag, "didRecieveDataUpdate - start")
        if (isFinishing) return

        val menuList = mutableMapOf<String, List<CategoryItem>>()

        // the "hkonly" district is not offered as a location choice
        menuList["locations"] =  menu_district_data.second.filter { it.value!="hkonly" }.map { toCategoryItem(it) }
        // Range options use "low,high" as their id. Example: low "0" and high "500" give id
        // "0,500".
        val priceItems = menu_price_data.second.map { CategoryItem(it.low+","+it.high, it.label) }
        menuList["priceRanges"] = priceItems
        val rentPriceItems = menu_rent_price_data.second.map { CategoryItem(it.low+","+it.high, it.label) }
        menuList["rentPriceRanges"] = rentPriceItems
        val mainTypeItems = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        menu_type_data.second.forEach {
            mainTypeItems.add(buildOptionTree(it))
        }
        menuList["mainType"] = mainTypeItems
        val landlordItems = mutableListOf<CategoryItem>()
        // The landlord picker gets options, with "ALL" first, only when the data is non-empty;
        // otherwise it gets an empty list and canSelect false.
        if (menu_landlordAgency_data.second.isNotEmpty()) {
            landlordItems.add(CategoryItem("ALL", getString(R.string.common_any), true))
            menu_landlordAgency_data.second.forEach {
                landlordItems.add(CategoryItem(it.value, it.name))
            }
            menuList["landlordAgency"] = landlordItems
        }
        val roomRanges = mutableListOf(CategoryItem("ALL",getString(R.string.common_any), true))
        roomRanges.addAll(menu_roomRanges_data.second.map { CategoryItem(it.value, it.label) })
        menuList["roomRanges"] = roomRanges
        val areaBuildSales = mutableListOf<CategoryItem>()
        menu_areaBuildSales_data.second.forEach {
            // "build" gets the build area label and any other value the saleable area label; only
            // "sales" starts chosen.
            areaBuildSales.add(CategoryItem(it, getString(
                    if (it.equals("build")) R.string.property_menu_build_area else R.string.property_menu_salesable_area),
                    it.equals("sales")))
        }
        menuList["areaBuildSales"] = areaBuildSales
        val yearRange = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        yearRange.addAll(menu_yearRanges_data.second.map { CategoryItem(it.low+","+it.high, it.label) })
        menuList["yearRanges"] = yearRange
        val areaRanges = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        areaRanges.addAll(menu_areaRanges_data.second.map { CategoryItem(it.low+","+it.high, it.label) })
        menuList["areaRanges"] = areaRanges
        val greenWhiteFormList = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        greenWhiteFormList.addAll(menu_greenWhiteForm_data.second.map { CategoryItem(it.value, it.name) })
        menuList["greenWhiteForm"] = greenWhiteFormList
        val floorList = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        floorList.addAll(floors.second.map { CategoryItem(it.value, it.name) })
        menuList["floors"] = floorList


        // Replaces the previous menu's options in full.
        menuOptions = menuList

        (formBuilder[FormTag.mainType.ordinal] as SingleSelectFormItem).apply {
            // canSelect writes j0 with whether the list is non-empty.
            canSelect = mainTypeItems.size > 0
            setOptions(mainTypeItems)
        }
        (formBuilder[FormTag.landlordAgency.ordinal] as SingleSelectFormItem).apply {
            canSelect = landlordItems.size > 0
            setOptions(landlordItems)
        }
        (formBuilder[FormTag.roomRanges.ordinal] as PickerFormItem).apply {
            canSelect = roomRanges.size > 0
            options = roomRanges.toMutableList()
        }
        (formBuilder[FormTag.areaBuildSales.ordinal] as SingleSelectFormItem).apply {
            canSelect = areaBuildSales.size > 0
            setOptions(areaBuildSales)
        }
        (formBuilder[FormTag.areaRanges.ordinal] as PickerFormItem).apply {
            canSelect = areaRanges.size > 0
            options = areaRanges
        }
        (formBuilder[FormTag.yearRanges.ordinal] as SingleSelectFormItem).apply {
            canSelect = yearRange.size > 0
            setOptions(yearRange)
        }
        (formBuilder[FormTag.floors.ordinal] as PickerFormItem).apply {
            canSelect = floorList.size > 0
            options = floorList
        }
        (formBuilder[FormTag.areaBuildSales.ordinal] as SingleSelectFormItem).apply {
            canSelect = areaBuildSales.size > 0
            setOptions(areaBuildSales)
        }
        (formBuilder[FormTag.locations.ordinal] as SingleSelectFormItem).apply {
            // ?: binds tighter than >, so a missing "locations" list counts as size 0.
            canSelect = menuList["locations"]?.size?:0 > 0
            setOptions(menuList["locations"]?:listOf())
        }
        (formBuilder[FormTag.subLocations.ordinal] as PickerFormItem).apply {
            // The district and sub type pickers depend on a choice made later, so they start
            // disabled and empty.
            canSelect = false
            clearSelections()
        }

        (formBuilder[FormTag.subTypes.ordinal] as PickerFormItem).apply {
            canSelect = false
            clearSelections()
        }
        // only the price field matching the chosen deal type stays selectable
        when (buyRent) {
            "buy" -> {
                (formBuilder[FormTag.priceRanges.ordinal] as PickerFormItem).apply {
                    options = priceItems.toMutableList()
                    canSelect = priceItems.size > 0
                }
                (formBuilder[FormTag.rentPriceRanges.ordinal] as PickerFormItem).apply {
                    canSelect = false
                }
            }
            "rent" -> {
                (formBuilder[FormTag.rentPriceRanges.ordinal] as PickerFormItem).apply {
                    options = rentPriceItems.toMutableList()
                    canSelect = rentPriceItems.size > 0
                }

                (formBuilder[FormTag.priceRanges.ordinal] as PickerFormItem).apply {
                    canSelect = false
                }
            }
            "both" -> {
                (formBuilder[FormTag.mainType.ordinal] as SingleSelectFormItem).canSelect = false
                (formBuilder[FormTag.subTypes.ordinal] as PickerFormItem).canSelect = false
                (formBuilder[FormTag.roomRanges.ordinal] as PickerFormItem).canSelect = false
                (formBuilder[FormTag.areaBuildSales.ordinal] as SingleSelectFormItem).canSelect = false
                (formBuilder[FormTag.direction.ordinal] as SingleSelectFormItem).canSelect = false
                (formBuilder[FormTag.areaRanges.ordinal] as PickerFormItem).canSelect = false
                (formBuilder[FormTag.yearRanges.ordinal] as SingleSelectFormItem).canSelect = false
                (formBuilder[FormTag.priceRanges.ordinal] as PickerFormItem).canSelect = false
                (formBuilder[FormTag.rentPriceRanges.ordinal] as PickerFormItem).canSelect = false
            }
        }

        // Copies the saved criteria only now, because selecting saved values needs the options
        // filled above.
        fillFormFromItem()
        setLoadingVisible(!districtsReady)

        Log.i(logTag, "didRecieveDataUpdate - end")
    }

    lateinit var subscribeDataModelLazy: Lazy<PropertySubscribeDataModel>
    var formReloadWaiting2: Boolean = false

    /**
     * Estate answer for the chosen districts or category. It fills the cat_ids picker and, on the
     * first answer of a load, marks the saved estates or school choices.
     */
    override fun didRequestEstate(estateList: List<EstateListItem>) {

        if (!isFinishing) {
            val data: MutableList<CategoryItem> = mutableListOf()

            // A single estate is chosen at once and named in the custom name, as "for buy" or "for
            // lease" by buyRentType.
            if (estateList.count() == 1) {
                estateList[0].let {
                    data.add(CategoryItem(it.value, it.text, true))
                    val customnameCell = formBuilder.getFormElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement
                    customnameCell.G0(true)
                    if (buyRentType == Property_Key.BuyRent.BUY) {
                        customnameCell.E0(getString(R.string.property_subscription_for_buy, it.name))
                    } else {
                        customnameCell.E0(getString(R.string.property_subscription_for_lease, it.name))
                    }

                    var setEmail = false
                    val targetType = (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as SingleSelectFormItem).S()
                    val allowTodoEmailOptionEmail = formsItem?.allowTodoEmailOptionEmail
                    // The e-mail switch follows the same rule as in fillFormFromItem: a valid
                    // address and a window other than "HOLD" or "".
                    if (allowTodoEmailOptionEmail != null && allowTodoEmailOptionEmail.isValidEmail() && targetType != "HOLD" && targetType != "") {
                        setEmail = formsItem?.isEmail == true
                        (formBuilder.getFormElement(FormTag.isEmail.ordinal) as TextFormElement2).let {
                            it.E0(if (setEmail) "1" else "0")
                            (it.m() as SwitchCompat).isChecked = setEmail
                            it.G0(true)
                        }
                    } else {
                        (formBuilder.getFormElement(FormTag.isEmail.ordinal) as TextFormElement2).G0(false)
                    }

                    (formBuilder.getFormElement(FormTag.ShowMoreBtn.ordinal) as FormButtonElement).G0(buyRentLocked2)
                    // Estate mode applies only to the first single-estate answer, so it is cleared
                    // after use.
                    buyRentLocked2 = false
                }

            } else if (estateList.count() > 1) {
                // Several estates get an "ALL" entry first. No estates shows the location picker
                // again instead.
                data.add(0,CategoryItem("ALL", getString(R.string.common_any), true))

                estateList.forEach {
                    data.add(CategoryItem(it.value, it.text))
                }
            } else {
                (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem).G0(true)
            }

            var isSchool = false

            // Preselection runs once per load; later answers keep whatever the user picked.
            if (!districtsReady) {
                districtsReady = true
                // Saved estate ids mark their options. Without them, the searched locations from
                // filterPairs decide, in school mode only.
                if (formsItem?.menuInputs?.catIds?.isNotEmpty() == true) {
                    val catIds = formsItem?.menuInputs?.catIds?.split(",") ?: listOf()
                    data.forEach {d ->
                        d.clickable = catIds.contains(d.id)
                    }
                } else {
                    val locationsPair = (filterPairs.find {
                        it.first == "locations"
                    })

                    val searchingLocationsList = locationsPair?.second?.replace("null", "")?.split(",") ?: listOf()

                    val selectedLocation = (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem).S()
                    // Example: a selected location "sch_pri" switches to school mode and marks the
                    // estates whose ids are in the searched locations list.
                    if (locationIds.contains(selectedLocation)) {
                        isSchool = true
                        // Stays true while none of the searched locations is among the options
                        var has = true

                        if (searchingLocationsList.count() > 0) {
                            data.forEach {

                                if (searchingLocationsList.contains(it.id) && has){
                                    has = false
                                }

                                val isClickable = searchingLocationsList.contains(it.id)
                                it.clickable = isClickable
                            }
                        }

                        // When none of the options matched, the first option, which is "ALL" when
                        // there are several, is marked.
                        if (has && data.isNotEmpty()) {
                            data[0].clickable = has
                        }
                    }
                }
            }
            (formBuilder.getFormElement(FormTag.cat_ids.ordinal) as PickerFormItem).let {
                // The label follows the mode; the picker gets G0(true) only when there is at least
                // one option.
                it.z0(if (isSchool) getString(R.string.property_subscription_school) else getString(R.string.property_subscription_estate))
                it.setOptions(data)
                it.G0(if (data.count() <= 0) false else true)
            }

            setLoadingVisible(false)
        }
    }

    override fun didRequestPopularEstate(popularEstateList: List<PopularEstateListItem>) {}

    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        // Only the CheckFcmToken answer matters. The first one after start loads the list, and a
        // later one loads it again only if a reload was requested and notifications are enabled.
        when(tag) {
            Member_DataModel.TAG.CheckFcmToken -> {
                if (isDataLoaded){
                    // Cleared here so that onResume stops registering and later answers go to the
                    // reload branch.
                    isDataLoaded = false
                    subscribeId?.let {
                        setLoadingVisible(true)
                        getSubscribeDataModel().requestSubscribe(it)
                    }
                } else if (formReloadWaiting2) {
                    // formReloadWaiting2 is set by getReloadAction after notifications were
                    // allowed.
                    formReloadWaiting2 = false
                    if (busy) {
                        fromMobileChannel = true
                        subscribeId?.let {
                            setLoadingVisible(true)
                            getSubscribeDataModel().requestSubscribe(it)
                        }

                    }
                }
            }
            else -> {}
        }
    }

    private var m_Menu_Code: String? = null
    private var m_is_Dirty: Boolean = false
    private var m_tvTitle: TextView? = null
    private var m_tvSubtitle: TextView? = null

    fun validateAndCollectParams(): Boolean {
        // Checks each form element and collects the parameters into extraParams and criteriaMap;
        // it returns whether all checks passed.
        val missedRequireElement = mutableListOf<Pair<Int, String>>()
        var pass = true
        extraParams.clear()
        formBuilder.elements.forEach {
            // only tagged elements that map to a form key are collected
            if (it.H() > -1 && it.U() && formTagValue(it.H()).length > 0 && it.p()) {
                Log.i(logTag, "tag:${it.H()} form_key:${formTagValue(it.H())}")
                // validateElement runs before the error test below, so every element that fails
                // also lands in missedRequireElement, which is therefore non-empty whenever pass
                // is false.
                val missedElement = validateElement(it)
                if (missedElement != null) {
                    missedRequireElement.add(missedElement)
                }
                if (it.q() != null) {
                    pass = false
                } else {
                    val formId = formTagValue(it.H())
                    if (formId.length > 0 && it.S().length > 0) {
                        Log.i(logTag, "form_key - ${formId}  value:${it.R()}")
                        when (it.H()) {
                            // Both price pickers send the key "price". "CUSTOM" sends the typed
                            // range with price_by_text=1 instead of a preset range.
                            FormTag.priceRanges.ordinal,
                            FormTag.rentPriceRanges.ordinal ->
                                if (it.S() == "CUSTOM") {
                                    val cusElement =
                                        (formBuilder.getFormElement(FormTag.cusPriceRange.ordinal)
                                                as FormCustomRangeEditTextElement)

                                            val text = cusElement.S()
                                            try {
                                                if (text != "") {
                                                    // Example: "500,100" fails with the invalid range
                                                    // message; "100,500" and a single "100" are sent as
                                                    // typed.
                                                    val arr = text.split(",").toTypedArray()
                                                        if ((arr.size) == 2) {
                                                            if ((arr[0].length > 0) && (arr[1].length > 0) && (arr[0].toDouble() > arr[1].toDouble())) {
                                                                pass = false
                                                                cusElement.k0(getString(R.string.common_invalid_range))
                                                                missedRequireElement.add((cusElement.u() - 1) to formTagValue(cusElement.H()))
                                                            } else {
                                                                cusElement.k0(null)
                                                                // passing price_by_text
                                                                extraParams.add(formId to text)
                                                                extraParams.add("price_by_text" to "1")
                                                            }

                                                        } else if (arr.size == 1) {
                                                            cusElement.k0(null)
                                                            // passing price_by_text
                                                            extraParams.add(formId to text)
                                                            extraParams.add("price_by_text" to "1")
                                                        }
                                                    }
                                                } catch (ex : Exception) {
                                                    Log.e(logTag, ex.message ?: "" )
                                                }
                                            } else {
                                                // Every "ALL" substring is removed. Example: "ALL"
                                                // becomes "", and "ALL,a" becomes ",a".
                                                extraParams.add(formId to it.S().replace("ALL", ""))
                                            }
                            FormTag.areaRanges.ordinal ->
                                if (it.S() == "CUSTOM") {
                                    val cusElement =
                                        (formBuilder.getFormElement(FormTag.cusAreaRange.ordinal)
                                                as FormCustomRangeEditTextElement)

                                    val text = cusElement.S()
                                    try {
                                        if (text != "") {
                                            val arr = text.split(",").toTypedArray()
                                            if ((arr.size) == 2) {
                                                // Area figures are parsed as Int. Example:
                                                // "2000,500" fails the range check; "1.5" throws, is
                                                // logged and is not sent.
                                                if ((arr[0].length > 0) && (arr[1].length > 0) && (Integer.parseInt(arr[0]) > Integer.parseInt(arr[1]))) {
                                                    pass = false
                                                    cusElement.k0(getString(R.string.common_invalid_range))
                                                    missedRequireElement.add((cusElement.u() - 1) to formTagValue(cusElement.H()))
                                                } else {
                                                    cusElement.k0(null)
                                                    // passing areaRange_by_text
                                                    extraParams.add(formId to text)
                                                    extraParams.add("areaRange_by_text" to "1")
                                                }
                                            } else if (arr.size == 1) {
                                                cusElement.k0(null)
                                                // passing areaRange_by_text
                                                extraParams.add(formId to text)
                                                extraParams.add("areaRange_by_text" to "1")
                                            }
                                        }
                                    } catch (ex: Exception) {
                                        Log.e(logTag, ex.message ?: "" )
                                    }
                                } else {
                                    extraParams.add(formId to it.S().replace("ALL", ""))
                                }
                                else -> extraParams.add(formId to it.S().replace("ALL", ""))
                        }
                    }
                }
            }
        }

        if (pass) {
            // The type values are taken out and only the main type goes back in; the sub type and
            // sub-sub type values are not sent.
            val criteriaMainType = extraParams.find { it.first == FormTag.mainType.value }?.second
            val criteriaSubType = extraParams.find { it.first == FormTag.subTypes.value }?.second
            val criteriaSubSubType = extraParams.find { it.first == FormTag.subsubTypes.value }?.second

            extraParams.removeIf { it.first == FormTag.mainType.value }
            extraParams.removeIf { it.first == FormTag.subTypes.value }
            extraParams.removeIf { it.first == FormTag.subsubTypes.value }

            // Example: a channel type "X" with main type "12" sends "X,12"; without a main type
            // only "X" (or "") is sent.
            if ((criteriaMainType?.length ?: 0) > 0) {
                // If mobilePageChannel is null, only the criteria are sent.
                extraParams.add("mainType" to ((mobilePageChannel?.type()?.let { "$it," } ?: "") + criteriaMainType))
            } else {
                extraParams.add("mainType" to (mobilePageChannel?.type() ?: ""))
            }

            val criteriaSchoolNet = extraParams.find {it.first == FormTag.school_net.value}?.second
            val criteriaLocations = extraParams.find { it.first == FormTag.locations.value }?.second
            val criteriaSubLocations = extraParams.find { it.first == FormTag.subLocations.value }?.second
            val criteriaSubLocationsSingleSelect = extraParams.find { it.first == FormTag.subLocationsSingleSelect.value }?.second

            // merge the location levels into a single "locations" parameter
            if (criteriaLocations != null) {
                // The location levels become one "locations" value. Example: locations "HK" with
                // districts "a,b" gives "HK,a,b"; a school district "s" gives "HK,s"; with a
                // school net "n" as well, "HK,s,n"; "HK" alone gives "".
                extraParams.removeIf { it.first == FormTag.locations.value }
                extraParams.removeIf { it.first == FormTag.subLocations.value }
                extraParams.removeIf { it.first == FormTag.school_net.value }
                extraParams.removeIf { it.first == FormTag.subLocationsSingleSelect.value }
                var newLocationStr =
                    if ((criteriaSubLocations?.length ?: 0) > 0)
                        criteriaLocations + "," + criteriaSubLocations
                    else
                        ""
                newLocationStr =
                    if ((criteriaSubLocationsSingleSelect != null && criteriaSubLocationsSingleSelect.length > 0))
                        criteriaLocations + "," + criteriaSubLocationsSingleSelect
                    else
                        newLocationStr
                newLocationStr =
                    if ((criteriaSchoolNet != null && criteriaSchoolNet.length > 0))
                        criteriaLocations + "," + criteriaSubLocationsSingleSelect + "," + criteriaSchoolNet
                    else
                        newLocationStr


                extraParams.add("locations" to newLocationStr)
            }

            // When the area option was not collected, its current value is added under
            // "areaOption".
            if (extraParams.find { it.first == FormTag.areaBuildSales.value }?.second == null) {
                val buildSalesArea =
                    (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).S()
                extraParams.add("areaOption" to buildSalesArea)
            }

            extraParams.removeIf { it.first == FormTag.subsubTypes.value }
            extraParams.removeIf { it.first == FormTag.subTypes.value }

            val search_word_list_name = mutableListOf<String>()
            val search_word_list_id = mutableListOf<String>()

            // map the selected category ids to their names for the search words
            val header_cat_ids =   extraParams.find {it.first == FormTag.cat_ids.value}?.second
            // "default" stays unless at least one chosen estate id matches a cat_ids option.
            var search_words_thing: String ="default"
            if (header_cat_ids !=null){
                    val header_search_words_list = header_cat_ids.split(",")
                    val mFormCatIds = formBuilder.getFormElement(FormTag.cat_ids.ordinal) as PickerFormItem
                    // Example: cat_ids "5,9" where both ids are options adds their names as
                    // search_words "A,B" and search_words_value "5,9".
                    mFormCatIds.options.filter{header_search_words_list.contains(it.id)}.forEach {
                        search_word_list_name.add(it.name ?:"")
                        search_word_list_id.add(it.id ?:"")
                        search_words_thing = "cat_ids"
                    }
                    extraParams.add("search_words" to search_word_list_name.joinToString(","))
                    extraParams.add("search_words_value" to search_word_list_id.joinToString(","))
            }

            // The search is always sorted by latest.
            extraParams.add("sortBy" to "latest")
            extraParams.add("search_words_thing" to search_words_thing)

            // criteriaMap is rebuilt on success, so keys from an earlier successful call do not
            // persist.
            criteriaMap.clear()
            extraParams.forEach {
                criteriaMap.put(it.first, it.second)
            }

            // The search version from the menu answer is added when present.
            if ((menuCode?.length ?: 0) > 0) {
                criteriaMap.put("propertyDoSearchVersion", menuCode.toString())
                extraParams.add("propertyDoSearchVersion" to menuCode.toString())
            }
        } else {
            criteriaMap.clear()
            // The last element that failed is the one scrolled to.
            Log.i(logTag, "scrollToRequireElement - ${missedRequireElement.last().second}")
            rv_propertySubscribe_form.smoothScrollToPosition(missedRequireElement.last().first)
            this@PropertySubscribeActivity.showMessageDialog(getString(R.string.form_invalid_msg), positiveButtonText = getString(R.string.common_confirm))
        }
        return pass
    }

    /**
     * Returns a lambda that hides every form row.
     */
    fun getResetCallback(): () -> Unit = { hideAllFormFields() }

    fun showResetConfirmDialog() {
        // Confirming runs onResetConfirm; cancelling does nothing.
        val alertDialogBuilder =
                AlertDialog.Builder(this@PropertySubscribeActivity)
                        .setTitle(String.format(getString(R.string.common_confirmation), getString(R.string.common_submit_reset))) //e.g. Reset confirmation
                        .setPositiveButton(getString(R.string.common_confirm), { dialog, whichButton -> onResetConfirm(this@PropertySubscribeActivity, dialog, whichButton) })
                        .setNegativeButton(getString(R.string.common_cancel), { dialog, whichButton -> onResetCancel(dialog, whichButton) }).setCancelable(false)
        alertDialogBuilder.create().show()

    }

    fun getSubmitCallback(): () -> Unit = { confirmSubmit() }

    fun getSearchCallback(): () -> Unit = { loadCriteria(this@PropertySubscribeActivity) }

    fun getClearCallback(): () -> Unit = { hideAllFormFields() }

    fun submitSearch(isSearchImmediately: Boolean) {
        // Nothing happens while the form is invalid; validateAndCollectParams has already shown
        // the error.
        if (validateAndCollectParams()) {
            // A saved subscription whose values match the form searches at once; anything else
            // asks to submit first, and confirming submits and then searches.
            if (formsItem?.subscribeId != "0" && matchesCriteria()) {
                getSearchCallback().invoke()
            } else {
                val alertDialogBuilder = AlertDialog.Builder(this@PropertySubscribeActivity)
                        .setTitle(String.format(getString(R.string.common_confirmation), getString(R.string.common_submit)))
                        .setMessage(getString(R.string.property_subscription_submit_before_search))
                        .setPositiveButton(getString(R.string.common_confirm), { dialog, whichButton -> onSearchDialogConfirm(this@PropertySubscribeActivity, isSearchImmediately, dialog, whichButton) })
                        .setNegativeButton(getString(R.string.common_cancel), { dialog, whichButton -> onSearchDialogCancel(dialog, whichButton) }).setCancelable(false)
                alertDialogBuilder.create().show()
            }
        }
    }

    //region "Important: To detect Language Change Live"
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The saved language is applied again before super handles the new configuration.
        val lang = DefaultsKeys().appLang

        this.setAppLanguage(lang)
        super.onConfigurationChanged(newConfig)
    }

    /*
     * from other activity
     */
    var flagR = false

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent's action, data and "check_url" extra are only logged.
        Log.d(logTag, "onNewIntent")

    // Get deeplink data
    val appLinkAction = intent.action
    val appLinkData: Uri? = intent.data
    val url = intent.extras?.getString("check_url")
    Log.i(logTag, "onNewIntent check_url:$url")
    Log.i(logTag, "onNewIntent appLinkAction:$appLinkAction")
    Log.i(logTag, "onNewIntent appLinkData:$appLinkData")

}

    // Whether the loaded subscription still equals the current form values and criteria.
    fun matchesCriteria(): Boolean {
        // Needs a criteriaMap from the last passing validateAndCollectParams; it compares the
        // saved subscription with it and with the current form.
        val menuInputs = formsItem?.menuInputs
        val customname = (formBuilder[FormTag.sub_customname.ordinal] as FormCustomEditTextElement).R()
        val targetWindowOption = (formBuilder[FormTag.targetWindow.ordinal] as SingleSelectFormItem).R()

        // targetWindow, the e-mail flag, buyRent and the custom name must all match before the
        // criteria are compared.
        var isSameData = formsItem?.targetWindow.equals(targetWindowOption)
                && (formsItem?.isEmail == criteriaMap[FormTag.isEmail.value].equals("1"))
                && menuInputs?.buyRent.equals(criteriaMap["buyRent"])
                && formsItem?.subCustomname.equals(customname)

        if(isSameData) {
            // For buy, estate ids are compared as a set: each id chosen now must be among the
            // saved ones.
            if (menuInputs?.buyRent.equals(Property_Key.BuyRent.BUY.tag)) {
                    if ((menuInputs?.catIds?.length ?: 0) > 0) {
                        val header = menuInputs?.catIds?.split(",") ?: ArrayList()
                        val body = criteriaMap["cat_ids"]?.split(",") ?: ArrayList()
                        var convertedToTrue: Boolean
                        // Example: saved "5,9" with none chosen differs; saved "5,9" with chosen
                        // "9" counts as the same.
                        if (header.isNotEmpty() && body.isEmpty() || header.isEmpty() && body.isNotEmpty()) {
                            convertedToTrue = false
                        } else {
                            convertedToTrue = true
                            for (entry in body.iterator()) {
                                val value = entry
                                if (!header.contains(value)) {
                                    convertedToTrue = false
                                }
                            }
                        }
                        isSameData = isSameData && convertedToTrue
                    } else {
                        val defaultBody = criteriaMap["cat_ids"]
                        if (!defaultBody.isNullOrEmpty()) isSameData = false
                    }
                    if (isSameData && menuInputs?.mainType.equals(criteriaMap["mainType"])
                        && menuInputs?.roomRange.equals(criteriaMap["roomRange"])
                        && menuInputs?.areaOption.equals(criteriaMap["areaOption"])
                        && menuInputs?.areaRange.equals(criteriaMap["areaRange"])
                        && menuInputs?.yearRange.equals(criteriaMap["yearRange"])
                        && menuInputs?.floors.equals(criteriaMap["floors"])
                        && menuInputs?.direction.equals(criteriaMap["direction"])
                    ) {
                            // Price ranges are compared regardless of order. Example: saved
                            // "0,500" and collected "500,0" count as the same.
                            val header = menuInputs?.price?.split(",") ?: ArrayList()
                            val body = criteriaMap["price"]?.split(",") ?: ArrayList()
                            isSameData = header.size == body.size
                                    && header.containsAll(body)
                                    && body.containsAll(header)
                    } else {
                        isSameData = false
                    }
            }else if(menuInputs?.buyRent.equals(Property_Key.BuyRent.RENT.tag)) {

                    // For rent, estate ids must match as the exact same string.
                    if ((menuInputs?.catIds?.length ?: 0) > 0) {
                        isSameData = isSameData
                                && menuInputs?.catIds.equals(criteriaMap["cat_ids"])
                    } else {
                        val defaultBody = criteriaMap["cat_ids"]
                        if (!defaultBody.isNullOrEmpty()) isSameData = false
                    }
                    if (isSameData && menuInputs?.mainType.equals(criteriaMap["mainType"])
                        && menuInputs?.roomRange.equals(criteriaMap["roomRange"])
                        && menuInputs?.areaOption.equals(criteriaMap["areaOption"])
                        && menuInputs?.areaRange.equals(criteriaMap["areaRange"])
                        && menuInputs?.yearRange.equals(criteriaMap["yearRange"])
                        && menuInputs?.floors.equals(criteriaMap["floors"])
                        && menuInputs?.direction.equals(criteriaMap["direction"])
                    ) {
                            val header = menuInputs?.price?.split(",") ?: ArrayList()
                            val body = criteriaMap["price"]?.split(",") ?: ArrayList()
                            isSameData = header.size == body.size
                                    && header.containsAll(body)
                                    && body.containsAll(header)
                    }else{
                        isSameData = false
                    }
            }

            // Landlord agency and locations are compared for both buy and rent.
            isSameData = isSameData
                    && menuInputs?.landlordAgency.equals(criteriaMap["landlordAgency"])

            //checkLocationDiff
            val bodyLocations = criteriaMap["locations"]?.split(",") ?: emptyList()
            val headerLocations = menuInputs?.locations?.split(",") ?: emptyList()
            isSameData = isSameData
                    && sameLocations(headerLocations, bodyLocations)
        }

        return isSameData
    }

    fun setMultiSelectValue(tag: Int, value: String?) {
        // Marks the element's options from the comma list and hands them back as a new
        // MutableList.
        val mutliSelectFromItem =
            formBuilder[tag] as PickerFormItem
        mutliSelectFromItem.options = selectListValues(mutliSelectFromItem.options, value).toMutableList()

    }

    // Order-insensitive comparison of two location lists of the same size.
    fun sameLocations(
        leftLocs: List<String>,
        rightLocs: List<String>
    ): Boolean {
        // Lists of different size differ and two empty lists are the same. Example: ["1","2"] and
        // ["2","1"] count as the same.
        return if (leftLocs.size != rightLocs.size) false else when {
            rightLocs.size + leftLocs.size == 0 -> true
            rightLocs.size == 0 -> false
            else -> {
                var ret = true
                leftLocs.forEach {
                    if (!rightLocs.contains(it))
                        ret = false
                }
                ret
            }
        }
    }

    fun selectListValues(data: List<CategoryItem>, value: String?): List<CategoryItem> {
        // Marks the options whose id is in the comma list and unmarks the others, changing the
        // items in place and returning the same list. When nothing matches, "ALL" is marked.
        // Example: [ALL, a, b] with "b" marks b; with "x", ALL. A null value changes nothing.
        if (value != null) {
            val array = value.split(",")
            var allSelected = true
            data.forEach {
                if (array.contains(it.id)) {
                    it.clickable = true
                    allSelected = false
                } else {
                    it.clickable = false
                }
            }
            if (allSelected) {
                val allFromItem = data.firstOrNull { item ->
                    item.id == "ALL"
                }

                allFromItem?.clickable = true
            }
        }
        return data
    }

    /**
     * Back from a reset goes to the list: the chosen subscription is dropped and the list is
     * loaded again.
     */
    fun backAction(): () -> Unit = {
        deleteSelectedSubscribe()
    }

    fun selectRadioValue(tag: Int, value: String?) {
        // null or "" leaves the choice as it is. A value with no matching option sets activeOption
        // to null.
        if (value != null && value.isNotEmpty()) {
            val radioFromItem =
                formBuilder[tag] as SingleSelectFormItem

            val selectedOption = radioFromItem.let {
                it.options.firstOrNull { option ->
                    option.id.equals(value)
                }
            }

            radioFromItem.activeOption = selectedOption
        }
    }

    fun showDeleteConfirmation() {
        // Confirming runs onDeleteSubscribe; cancelling does nothing.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(
            String.format(
                getString(R.string.common_confirmation),
                getString(R.string.common_delete) + " " + getString(R.string.property_subscription)
            )
        )
            .setPositiveButton(getString(R.string.common_confirm)) { di, i1 -> onDeleteSubscribe(this) }
            .setNegativeButton(getString(R.string.common_cancel)) { di, i1 -> onResetCancel(di, i1) }
            .setCancelable(false)
        builder.create().show()
    }

    fun setRangeValues(tag: Int, value: String?) {
        // Example: "100,500" gives ["100","500"]; null gives an empty list.
        val values =
            value?.split(",")?.toMutableList() ?: ArrayList()
        (formBuilder[tag] as FormCustomRangeEditTextElement).setValues(
            values
        )
    }

    var isRefreshing = false
    var isInitialized: Boolean = false

    fun buildForm() {
        // Builds the FormBuilder on the form list and registers every renderer; the elements are
        // added by the companion buildForm, which reloadForm calls right after.
        formBuilder = form(rv_propertySubscribe_form, NoOpFormValueListener(), true) {
        }
        formBuilder.registerRenderer(
            BasicFormSection(formBuilder, null).binder
        )
        formBuilder.registerRenderer(
            FormCustomSegmentBinder(this, formBuilder, null).renderer
        )
        formBuilder.registerRenderer(
            FormActiveLabelBinder(this, formBuilder, supportFragmentManager, null).rendererAdapter
        )
        formBuilder.registerRenderer(
            CategoryFormElements(this, formBuilder, null).renderer
        )
        formBuilder.registerRenderer(
            FormNumberedHeaderBinder(this, formBuilder, null).renderer
        )
        formBuilder.registerRenderer(
            BrandFormElements(this, formBuilder, null).renderer
        )
        formBuilder.registerRenderer(
            AutoCompleteFormElement(this, formBuilder, null).adapter
        )
        formBuilder.registerRenderer(
            CustomEditTextRenderer(this, formBuilder, null).viewBinder
        )
        formBuilder.registerRenderer(
            FormLabelBinder(this, formBuilder, null).renderer
        )
        formBuilder.registerRenderer(
            AreaFormSection(this, formBuilder, null).binder
        )
        formBuilder.registerRenderer(
            PhoneFormElement(this, formBuilder, null).rendererAdapter
        )
        formBuilder.registerRenderer(
            SpinnerFormElement(this, formBuilder, null).renderer
        )
        formBuilder.registerRenderer(
            PhotoPickerFormBuilder(this, formBuilder, R.layout.form_element_photo_picker_two).renderer
        )
        formBuilder.registerRenderer(
            CheckBoxFormElement(this, formBuilder, null).adapter
        )
        formBuilder.registerRenderer(
            FilterPickerElement(this, formBuilder, null).adapter
        )
        formBuilder.registerRenderer(
            DialogPickerElement(this, formBuilder, null).renderer
        )
        formBuilder.registerRenderer(
            EmailFormSection(this, formBuilder, null).binder
        )
        formBuilder.registerRenderer(
            RangeEditTextRenderer(this, formBuilder, null).renderer
        )
    }

    fun setLoadingVisible(loading: Boolean) {
        // Shows or hides the loading container; nothing happens before initViews has found it.
        bottomContainer?.visibility = booleanToVisibleOrGone(loading)
    }

    override fun didOwnerRecieveDataUpdate(menu: Menu?) {
    }

    var menuCode: String? = null

    // Rebuilds the option lists of the form fields from the new menu data,
    // updates the state of each field, then refreshes the form and its buttons.
    override fun didRecieveDataUpdate(menuData: MenuData?) {
        // Fills the form pickers from the newer menu format, keyed by menu field name.
        Log.i(logTag, "didRecieveDataUpdate - end - ${menuData?.menu?.menuFields?.size}")
        val config = mutableMapOf<String, Config?>()
        val options = mutableMapOf<String, MutableList<CategoryItem>>()

        for (menuField in menuData?.menu?.menuFields.orEmpty<MenuFieldsItem>()) {
            val menuItems = menuField.menuItems
            val childrenFields = menuField.childrenFields
            // A field with its own items is used directly, without "hkonly"; a field without items
            // contributes its child fields instead.
            if (!menuItems.isNullOrEmpty()) {
                config[menuField.field] = menuField.config
                options[menuField.field] = convertMenuItems(menuItems.filter { it.value != "hkonly" })
            } else if (!childrenFields.isNullOrEmpty()) {
                for (childField in childrenFields) {
                    config[childField.field] = childField.config
                    options[childField.field] = convertMenuItems(childField.menuItems)
                }
            }
        }

        // The map is copied but the lists are shared, so the "ALL" entries inserted below also
        // show up in menuOptions.
        menuOptions = options.toMutableMap<String, List<CategoryItem>>()

        for ((field, value) in options) {
            when (field) {
                "floors" -> {
                    (formBuilder.getFormElement(FormTag.floors.ordinal) as PickerFormItem)
                            .G0(value.size > 0)
                    // The argument for G0 is taken before "ALL" is added, so an empty list still
                    // gets only that entry as its option.
                    value.add(0,  CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    (formBuilder.getFormElement(FormTag.floors.ordinal) as PickerFormItem).setOptions(value.toList())
                }
                "locations" -> {
                    (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "roomRange" -> {
                    (formBuilder.getFormElement(FormTag.roomRanges.ordinal) as PickerFormItem)
                            .G0(value.size > 0)

                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))

                    (formBuilder.getFormElement(FormTag.roomRanges.ordinal) as PickerFormItem).setOptions(value.toList())
                }
                "direction" -> {
                    (formBuilder.getFormElement(FormTag.direction.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    (formBuilder.getFormElement(FormTag.direction.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "landlordAgency" -> {
                    (formBuilder.getFormElement(FormTag.landlordAgency.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    (formBuilder.getFormElement(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "yearRange" -> {
                    (formBuilder.getFormElement(FormTag.yearRanges.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    (formBuilder.getFormElement(FormTag.yearRanges.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "areaRange" -> {
                    (formBuilder.getFormElement(FormTag.areaRanges.ordinal) as PickerFormItem)
                            .G0(value.size > 0)
                    (formBuilder.getFormElement(FormTag.areaRanges.ordinal) as PickerFormItem)
                            .setFilterEnabled(config[field]?.allowMultipleSelectFillGap?: false)
                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    // areaRange gets "ALL" first and "CUSTOM" last, so choosing CUSTOM shows the
                    // custom area range.
                    value.add(value.size, CategoryItem(
                            "CUSTOM",
                            getString(R.string.common_custom)
                    ))
                    (formBuilder.getFormElement(FormTag.areaRanges.ordinal) as PickerFormItem).setOptions(value.toList())
                }
                "mainType" -> {
                    (formBuilder.getFormElement(FormTag.mainType.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    (formBuilder.getFormElement(FormTag.mainType.ordinal) as SingleSelectFormItem).setOptions(value.toList())

                    // The options are set once without and once with "ALL"; the second call is
                    // what the picker keeps.
                    value.add(0, CategoryItem("ALL", getString(R.string.common_any), true))
                    (formBuilder.getFormElement(FormTag.mainType.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "areaOption" -> {
                    (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
            }
        }

        (formBuilder.getFormElement(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement)
                .G0(false)
        (formBuilder.getFormElement(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement)
                .G0(false)

        // Only the price picker for the current buyRent gets the "price" options; "both" turns the
        // criteria pickers off.
        when (buyRent) {
            "buy" -> {

                (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem).setOptions( options["price"]?.let {
                    // The "price" list from this answer is changed in place by the added entries.
                    it.add(0, CategoryItem("ALL", getString(R.string.common_any), true))
                    it.add(CategoryItem("CUSTOM", getString(R.string.common_custom)))
                    it.toList()
                } ?: mutableListOf())

                (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem).setFilterEnabled(config["price"]?.allowMultipleSelectFillGap?: false)

                (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem)
                        .G0(options["price"]?.size ?: 0 > 0)
                (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem)
                        .G0(false)
            }
            "rent" -> {

                (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem).setOptions( options["price"]?.let {
                    it.add(0, CategoryItem("ALL", getString(R.string.common_any), true))
                    it.add(CategoryItem("CUSTOM", getString(R.string.common_custom)))
                    it.toList()
                } ?: mutableListOf())

                (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem).setFilterEnabled(config["price"]?.allowMultipleSelectFillGap?: false)

                (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem)
                        .G0(options["price"]?.size ?: 0 > 0)
                (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem)
                        .G0(false)
            }
            "both" -> {
                (formBuilder.getFormElement(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.roomRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.direction.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.areaRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.floors.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.priceRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.getFormElement(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(false)
            }
        }

        (formBuilder.getFormElement(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.subLocations.ordinal) as PickerFormItem).clearSelections()

        (formBuilder.getFormElement(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.subTypes.ordinal) as PickerFormItem).clearSelections()

        (formBuilder.getFormElement(FormTag.cat_ids.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getFormElement(FormTag.cat_ids.ordinal) as PickerFormItem).clearSelections()


        // This version becomes the "propertyDoSearchVersion" parameter in
        // validateAndCollectParams.
        menuCode = menuData?.menu?.inputsFollow?.propertyDoSearchVersion
        if (!criteriaJson.isNullOrEmpty()) {
            Log.i(logTag, "criteraJsonStr - $criteriaJson")

            // The intent's criteria are turned into the form's inputs so that fillFormFromItem
            // selects them like a saved subscription. For cat_ids, the first pair keyed "cat_ids"
            // or "search_words_value" is used.
            val inputs = MenuInputs(
                    "",
                    "",
                    filterPairs.firstOrNull{ it.first == "areaOption"}?.second,
                    filterPairs.firstOrNull{ it.first == "areaRange"}?.second,
                    filterPairs.firstOrNull { it.first == "areaRange_by_text" }?.second,
                    filterPairs.firstOrNull { it.first == "roomRange" }?.second,
                    filterPairs.firstOrNull { it.first == "buyRent" }?.second,
                    filterPairs.firstOrNull { it.first == "cat_ids" || it.first == "search_words_value" }?.second,
                    filterPairs.firstOrNull { it.first == "floors" }?.second,
                    filterPairs.firstOrNull { it.first == "landlordAgency" }?.second,
                    filterPairs.firstOrNull { it.first == "locations" }?.second,
                    filterPairs.firstOrNull { it.first == "mainType" }?.second,
                    filterPairs.firstOrNull { it.first == "price" }?.second,
                    filterPairs.firstOrNull { it.first == "price_by_text" }?.second,
                    filterPairs.firstOrNull { it.first == "propertyDoSearchVersion" }?.second,
                    filterPairs.firstOrNull { it.first == "search_words" }?.second,
                    filterPairs.firstOrNull { it.first == "search_words_thing" }?.second,
                    filterPairs.firstOrNull { it.first == "search_words_value" }?.second,
                    filterPairs.firstOrNull{ it.first == "sortBy" }?.second,
                    filterPairs.firstOrNull { it.first == "yearRange" }?.second,
                    filterPairs.firstOrNull { it.first == "direction" }?.second,
                    filterPairs.firstOrNull { it.first == "mobilePageChannel" }?.second
            )

            // With no formsItem these inputs are dropped.
            formsItem?.menuInputs = inputs

            (formBuilder.getFormElement(FormTag.EditBtn.ordinal) as FormButtonElement).G0(false) //按鈕
            (formBuilder.getFormElement(FormTag.SubmitBtn.ordinal) as FormButtonElement).G0(true) //按鈕

            // Cleared so that fillFormFromItem copies these criteria in.
            buyChecked = false
        }

        // A chosen saved subscription first gets its defaults, then its criteria.
        if(buyRentLocked){
            applyFormDefaults()
            fillFormFromItem()
            buyRentLocked = false
        }else {
            fillFormFromItem()
        }

        // In estate mode with a category id, the advanced fields stay hidden and a category search
        // is started; otherwise the loading view follows districtsReady.
        if(buyRentLocked2){
            if(!followCatId.isNullOrEmpty()) {
                setAdvancedFieldsVisible(false)
                followCatId?.let { sendCategorySearch(it) }
            }else {
                setLoadingVisible(!districtsReady)
            }
        }else{
            setLoadingVisible(!districtsReady)
            (formBuilder.getFormElement(FormTag.ShowMoreBtn.ordinal) as FormButtonElement).G0(false) //按鈕
        }

        Log.i(logTag, "didRecieveDataUpdate - end - ${options.size}")
    }

    private var addRequested: Boolean = false
    private var pendingSubscribeId: String? = null
    private var pendingRequestValue: String? = null
    private var subscribeItems: List<CategoryItem>? = null
    private var currentSubscribe: Subscribe? = null
    private var selectedFormsItem: FormsItem? = null

    override fun didRecieveDataUpdate(subscribe: Subscribe?) {
        // Answer to requestSubscribe: either the blank add form (when the first form's id is "0")
        // or the list of saved subscriptions.
        if (isFinishing) return
        formVisibleView?.visibility = View.GONE
        currentSubscribe = subscribe
        this.subscribe = subscribe

        if ((subscribe?.forms?.size ?: 0) >= 1) {
            // Only a non-empty forms list changes the form; otherwise only the steps after this
            // block run.
            formBuilder.getElement<SpannableFormElement>(FormTag.subscriptionDesc.ordinal).G0(true)

            formsItem = subscribe?.forms?.get(0)
            // true when the first form's subscribeId is "0", which marks the blank add form.
            val isNumeric = formsItem?.subscribeId == "0"

            if (isNumeric){
                hideAllFormFields()
                formVisibleView?.apply {
                    text = getString(R.string.common_submit)
                    visibility = View.VISIBLE
                }
                buyChecked = formsItem?.propertyListingInputsAdapter == null
                // Example: saved locations "HK,a" make districtsReady false, so the loading view
                // stays until the estate answer arrives.
                districtsReady = (formsItem?.menuInputs?.locations?.length ?: 0) == 0

                formBuilder.getElement<DropDownFormElement>(FormTag.targetWindow.ordinal).apply {
                    G0(true)
                    listItems.firstOrNull { it.id == formsItem?.targetWindow }?.let { setActiveOption(it) }
                }

                formBuilder.getElement<CallbackFormField>(FormTag.addSubscribe.ordinal).apply {
                    setDescription(getString(R.string.property_subscription_list_max, currentSubscribe?.maxPropertySubscribeAllow ?: ""))
                    setVisible(false)
                    G0(true)
                }
                formBuilder.getElement<DropDownFormElement>(FormTag.subscribeList.ordinal).apply {
                    G0(false)
                }
                formBuilder.getElement<DropDownFormElement>(FormTag.buyRent.ordinal).G0(true)
                formBuilder.getElement<FormCustomEditTextElement>(FormTag.sub_customname.ordinal).run {
                    b()
                    G0(true)
                }
                formBuilder.getElement<FormHeaderElement>(FormTag.BtnHeader.ordinal).G0(true)
                formBuilder.getElement<SpannableFormElement>(FormTag.subscribeID.ordinal).G0(true)
                formBuilder.getElement<SpannableFormElement>(FormTag.subscribeCriteria.ordinal).G0(true)
                formBuilder.getElement<SpannableFormElement>(FormTag.popupSetting.ordinal).G0(true)
                formBuilder.getElement<SpannableFormElement>(FormTag.LatestFireDate.ordinal).G0(true)
                formBuilder.getElement<FormButtonElement>(FormTag.EditBtn.ordinal).G0(true)
                formBuilder.getElement<FormButtonElement>(FormTag.ResetBtn.ordinal).G0(true)
                formBuilder.getElement<FormHeaderElement>(FormTag.DeleteBtnHeader.ordinal).G0(true)
                formBuilder.getElement<FormButtonElement>(FormTag.DeleteBtn.ordinal).G0(false)
            }else{
                // With no pending id and the count equal to maxPropertySubscribeAllow, no more can
                // be added: a requested add is answered with the limit message, and the add button
                // is turned off.
                if((pendingSubscribeId == null) && (currentSubscribe?.maxPropertySubscribeAllow == subscribe?.forms?.size ?: 0)){
                    if(!this.isFinishing && (addRequested || criteriaJson != null)){
                        // The server message is used when present, else a built-in text; the
                        // alert's negative callback runs the property search.
                        showConfirmAlert(
                            message = currentSubscribe?.message ?: "樓盤訂閱已新增至上限20個，若需再新增，請先刪除舊有的訂閱。",
                            positiveButton = getString(R.string.common_confirm),
                            negativeCallback = getSearchCallback(),
                            cancelable = false,
                            cancelOnTouchOutside = false
                        )
                    }
                    formBuilder.getElement<CallbackFormField>(FormTag.addSubscribe.ordinal).apply {
                        setDescription(getString(R.string.property_subscription_list_count, "${currentSubscribe?.forms?.size ?: 0}", currentSubscribe?.maxPropertySubscribeAllow ?: ""))
                        setVisible(false)
                        G0(true)
                    }
                    formBuilder.getElement<FormButtonElement>(FormTag.AddBtn.ordinal).G0(false)
                    pendingSubscribeId = null
                    criteriaJson = null
                    pendingRequestValue = null
                    addRequested = false
                }else{
                    formBuilder.getElement<CallbackFormField>(FormTag.addSubscribe.ordinal).apply {
                        setDescription(getString(R.string.property_subscription_list_count, "${currentSubscribe?.forms?.size ?: 0}", currentSubscribe?.maxPropertySubscribeAllow ?: ""))
                        setVisible(true)
                        G0(true)
                    }
                    val buyRentElement: DropDownFormElement = formBuilder.getElement(FormTag.buyRent.ordinal)
                    if(!buyRentElement.isSelected){
                        val subscribeListElement: DropDownFormElement = formBuilder.getElement(FormTag.subscribeList.ordinal)
                        // With no buy/rent choice, the add button is on only while no saved
                        // subscription is chosen.
                        val enabled = subscribeListElement.selectedKey.isNullOrEmpty()
                        formBuilder.getElement<FormButtonElement>(FormTag.AddBtn.ordinal).G0(enabled)
                    }
                }
                formVisibleView?.visibility = toVisibility(isEditing)

                val categoryItems = mutableListOf<CategoryItem>()

                if(subscribe != null){
                    subscribe.forms?.forEach { formsItem ->
                        val latestFireDate = if(formsItem.latestFireDate.isNotEmpty() && formsItem.latestFireDate != "0000-00-00 00:00:00") {
                            this.resources.getString(R.string.property_subscription_last_fire_date,formsItem.latestFireDate) + "\n" + this.resources.getString(R.string.property_subscription_id,formsItem.subscribeId)
                        }else {
                            this.resources.getString(R.string.property_subscription_id,formsItem.subscribeId)
                        }
                        // A row is marked when its id equals selectedFormsItem's id.
                        categoryItems.add(CategoryItem(formsItem.subscribeId,formsItem.subCustomname,formsItem.subscribeId == selectedFormsItem?.subscribeId).apply { desc = latestFireDate })
                    }
                }

                subscribeItems = categoryItems

                formBuilder.getElement<DropDownFormElement>(FormTag.subscribeList.ordinal).apply {
                    G0(true)
                    setOptions(categoryItems)
                }
            }
        }

        Log.i(logTag, "didRecieveDataUpdate - ${formsItem?.allowTodoEmailOptionEmail}")

        // Without a pending add or criteria, a pending id is selected in the list, or loading
        // ends.
        if (!addRequested && criteriaJson.isNullOrEmpty()) {
            if (pendingSubscribeId != null) {
                selectRadioValue(FormTag.subscribeList.ordinal, pendingSubscribeId!!)
            } else {
                setLoadingVisible(false)
            }
        }else{
            if (!criteriaJson.isNullOrEmpty()) {
                // TypeToken gives Gson the generic list type that a plain class literal cannot
                // carry.
                val pairListType = object : TypeToken<MutableList<Pair<String, String>>>() {}.type
                filterPairs = Gson().fromJson(criteriaJson, pairListType)
                // Empty values are dropped so they do not become empty selections.
                filterPairs.removeIf { it.second.isEmpty() }
            }
            // With criteria or a requested add, the add form is loaded next.
            createAgentAction()?.invoke()
        }
    }

    /**
     * Elements are registered and found by ordinal, so the ordinal is each element's tag; value is
     * the request key, and an empty value keeps the element out of the collected parameters.
     */
    enum class FormTag(val value: String) {
        addSubscribe("addSubscribe"),
        subscribeList("subscribeList"),
        subscriptionDesc(""),
        sub_customname("sub_customname"),

        buyRent("buyRent"),
        areaBuildSales("areaOption"),
        yearRanges("yearRange"),
        floors("floors"),
        houseOtherSubMainTypeIds("house_other_sub_main_type_ids"),

        locations("locations"),
        subLocations("subLocations"),
        subLocationsSingleSelect("subLocationsSingleSelect"),
        /**
         * priceRanges and rentPriceRanges share the key "price", and only one of them is offered
         * for a given buyRent.
         */
        priceRanges("price"),

        rentPriceRanges("price"),
        cusPriceRange(""),
        mainType("mainType"),
        subTypes("subTypes"),
        subsubTypes("subsubTypes"),
        areaRanges("areaRange"),
        cusAreaRange(""),
        cat_ids("cat_ids"),
        school_net("school_net"),
        landlordAgency("landlordAgency"),
        greenWhiteForm("greenWhiteForm"),
        roomRanges("roomRange"),
        direction("direction"),
        isEmail("isEmail"),

        targetWindow("targetWindow"),

        BtnHeader(""),
        AddBtn(""),
        SubmitBtn(""),
        EditBtn(""),
        ResetBtn(""),
        ShowMoreBtn(""),
        DeleteBtnHeader(""),
        DeleteBtn(""),

        LatestFireDate(""),
        subscribeID(""),
        popupSetting(""),
        subscribeCriteria(""),
    }


    // Builders named by the lazy values above.
    private fun createPropertySubscribeDataModel(activity: PropertySubscribeActivity) = PropertySubscribeDataModel(activity)
    private fun createPropertyMenuDataModel(activity: PropertySubscribeActivity) = PropertyMenuDataModel(activity)
    private fun createMemberDataModel(activity: PropertySubscribeActivity) = Member_DataModel(activity)
    private fun createLoginController() = MemberLoginViewController().apply { delegate = this@PropertySubscribeActivity }

    private fun onPendingRefreshChanged(activity: PropertySubscribeActivity, granted: Boolean) {
            // Granted: registers again and reloads the form after the answer. Refused: shows a
            // guide that leads to the settings.
            if (granted) {
                pendingRefresh = true
                getReloadAction().invoke()
            } else {
                getClearCallbackAction()?.invoke()
            }
    }

    // The search that the buy and rent buttons of the subscription sheet open.
    fun createRequest(buyRent: String, formSearchData: Map<String, String>) = buildAppNavigation(buyRent, formSearchData)


    // ---- The actions that the screen's buttons, dialogs and callbacks run ----

    /** Back, a full swipe and the toolbar's back: leaves with the screen's result. */
    private fun getDefaultCallback(): (() -> Unit)? = finishWithResult

    /** Notifications were allowed: the device registers again, and the alerts load after it. */
    private fun getReloadAction(): () -> Unit = {
        formReloadWaiting2 = true
        registerPushToken()
    }

    /** Notifications stay off: a guide to the app's notification settings. */
    private fun getClearCallbackAction(): (() -> Unit)? = { showPermissionGuide(this) }

    /** Asks for the notification permission (API 33 and later), else opens the notification settings. */
    private fun requestPermission() {
        // The runtime permission exists only from API 33; earlier versions open the notification
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        else openNotificationSettings()
    }

    /** Before API 33 notifications are turned on in the system settings. */
    private fun refreshForms() = openNotificationSettings()

    /** The form: its renderers, then its elements. */
    private fun reloadForm() {
        // Renderers first, then elements, because the elements need their renderers registered.
        buildForm()
        buildForm(this, formBuilder)
    }

    /** The confirmed submit sends the alert. */
    private fun getSubmitAction(): (() -> Unit)? = { submitForm() }

    /** Districts chosen: the estates in them for the estate picker. */
    private fun loadEstates() = sendSearch(false)

    /** The districts of the chosen location again (the main type changed). */
    private fun refreshLocationPicker() {
        // Runs the location choice again with the current value, as if the user had picked it.
        val picker = formBuilder.getElement<SingleSelectFormItem>(FormTag.locations.ordinal)
        onLocationsSelected(formBuilder, picker, picker.S(), picker)
    }

    /** Leaves the chosen alert: back to the list of alerts, loaded again. */
    private fun deleteSelectedSubscribe() {
        // The current form is dropped before the list loads again, so nothing from it is reused.
        formsItem = null
        editingFormsItem = null
        if (isFormBuilderReady()) formBuilder.getElement<SingleSelectFormItem>(FormTag.subscribeList.ordinal).clearSelection()
        subscribeId?.let {
            setLoadingVisible(true)
            subscribeDataModel.requestSubscribe(it)
        }
    }

    /** The submit button: the checks, then the confirmation. */
    private fun submitSubscription() = confirmSubmit()

    /** The add button: a new alert's form. */
    private fun addSubscribeAction(): () -> Unit = resetAndLoadAddForm

    /** "Search now": the property search with the alert's criteria. */
    private fun searchNow() = submitSearch(true)

    // What requestNotificationPermission (NotificationPermissionCoroutine) reads under its names.
    internal val isBusy get() = busy
    /**
     * Reads whether the loading container is visible; writing runs setLoadingVisible.
     */
    internal var showingLoading: Boolean
        get() = bottomContainer?.visibility == View.VISIBLE
        set(loading) = setLoadingVisible(loading)
    internal val lastSelectedLocation get() = subscribeId
    internal fun onLoadingChanged(loading: Boolean) = setLoadingVisible(loading)
    internal val reloadAction get() = getReloadAction()
    /**
     * A delegated property that reads and writes isRefreshing.
     */
    internal var refreshing by this::isRefreshing

    // Accessors the screen code calls.
    @JvmName("criteriaMapOf")
    fun getCriteriaMap() = criteriaMap
    @JvmName("listItemsOf") private fun getListItems() = listItems
    @JvmName("memberDataModelOf") private fun getMemberDataModel() = memberDataModel
    @JvmName("menuDataModelOf") private fun getMenuDataModel() = menuDataModel
    @JvmName("subscribeDataModelOf") private fun getSubscribeDataModel() = subscribeDataModel

    companion object {
        @JvmStatic
        fun loadCriteria(active: PropertySubscribeActivity) {
            // An empty criteriaMap (no passing validation yet, or a failed one) opens nothing.
            if (active.criteriaMap.size > 0) {
                // "both" asks the user to choose buy or rent in a bottom sheet; each button closes
                // the sheet and opens the search for its type.
                if (active.criteriaMap[FormTag.buyRent.value].equals("both")) {
                    val view = active.getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null)
                    BottomSheetDialog(active).let { dialog ->
                        dialog.setContentView(view)
                        view.findViewById<TextView>(R.id.tv_buy).setOnClickListener {
                            dialog.dismiss()
                            active.navigationCallback(active.buildAppNavigation("buy", active.criteriaMap)).invoke()
                        }
                        view.findViewById<TextView>(R.id.tv_rent).setOnClickListener {
                            dialog.dismiss()
                            active.navigationCallback(active.buildAppNavigation("rent", active.criteriaMap)).invoke()
                        }

                        dialog.show()
                    }
                } else {
                    active.navigationCallback(
                        active.buildAppNavigation(active.criteriaMap[FormTag.buyRent.value] ?: "", active.criteriaMap)
                    ).invoke()
                }
            }
        }

        @JvmStatic
        fun setupAreaRange(activity: PropertySubscribeActivity, rangeElement: FormCustomRangeEditTextElement) {
            rangeElement.e0(false)
            rangeElement.Z(false)
            rangeElement.w0(20)
            rangeElement.x0(1)
            rangeElement.setMinHint(
                activity.getString(R.string.property_list_min_with_unit, activity.getString(R.string.property_sqf))
            )
            rangeElement.setMaxHint(
                activity.getString(R.string.property_list_max_with_unit, activity.getString(R.string.property_sqf))
            )
            rangeElement.G0(false)
            // Number-only input, since validateAndCollectParams parses area figures with
            // Integer.parseInt.
            rangeElement.inputType = InputType.TYPE_CLASS_NUMBER
            rangeElement.imeOptions = EditorInfo.IME_ACTION_DONE
            rangeElement.setUnit(activity.getString(R.string.property_sqf))
            rangeElement.valueObservers.add { value, element ->
                onAreaRangeChanged(rangeElement, activity, value, element)
            }
        }

        @JvmStatic
        fun isSchoolNetPair(p: Pair<String, String>) =
            p.second == FormTag.school_net.value

        @JvmStatic
        fun onAreaRangeChanged(
            rangeElement: FormCustomRangeEditTextElement,
            activity: PropertySubscribeActivity,
            value: String?,
            element: BaseFormElement<String>
        ) {
            // Example: "" hides the container, "100,500" shows it.
            rangeElement.setContainerVisible((value?.length ?: 0) > 0)
            Log.i(activity.logTag, "cusAreaRange: " + value)
        }

        @JvmStatic
        fun showPermissionGuide(activity: PropertySubscribeActivity) {
            if (!activity.isFinishing) {
                // The guide shows for 5000 ms; its button asks for the permission again through
                // requestPermission.
                Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    R.string.common_permission_guide,
                    5000
                )
                    .setAction(activity.resources.getString(R.string.common_confirm)) { view ->
                        onPermissionGuideConfirm(activity, view)
                    }
                    .setActionTextColor(ContextCompat.getColor(activity, R.color.color_green_2))
                    .show()
            }
        }

        @JvmStatic
        fun setupSubscribeListPicker(activity: PropertySubscribeActivity, picker: SingleSelectFormItem) {
            // Subscription list picker without search; a choice goes to onSubscribeSelected.
            picker.z0(activity.getString(R.string.property_subscription_list))
            picker.e0(true)
            picker.setSearchable(false)
            picker.G0(false)
            picker.valueObservers.add { value, element -> onSubscribeSelected(activity, value, element) }
        }

        @JvmStatic
        fun isSubCustomNamePair(p: Pair<String, String>) =
            p.second == FormTag.sub_customname.value

        @JvmStatic
        fun onPermissionGuideConfirm(activity: PropertySubscribeActivity, view: View) {
            activity.requestPermission()
        }

        @JvmStatic
        fun onSearchDialogConfirm(
            activity: PropertySubscribeActivity,
            searchImmediately: Boolean,
            dialog: DialogInterface,
            which: Int
        ) {
            if (activity.validateAndCollectParams()) {
                activity.isSearchImmediately = searchImmediately
                activity.createLoginAction()?.invoke()
            }
        }

        @JvmStatic
        fun onSubscribeSelected(active: PropertySubscribeActivity, t: String?, f: BaseFormElement<String>) {
            Log.i(active.logTag, "subscribeList: " + t)
            // An empty value, such as a cleared list, is ignored.
            if (0 < (t?.length ?: 0)) {
                active.formsItem = active.subscribe?.forms?.firstOrNull { it.subscribeId == t }
                active.editingFormsItem = active.subscribe?.forms?.firstOrNull { it.subscribeId == t }
                active.formsItem?.let {
                    // Criteria from the intent no longer apply once a saved subscription is
                    // chosen.
                    active.criteriaJson = null
                    (active.formBuilder.getFormElement(FormTag.addSubscribe.ordinal) as CallbackFormField).setVisible(
                        (active.subscribe?.maxPropertySubscribeAllow ?: 0) > (active.subscribe?.forms?.size ?: 0)
                    )
                    active.formVisibleView?.let { textView ->
                        textView.visibility = View.VISIBLE
                        textView.text = active.getString(R.string.property_subscription_update)
                    }

                    // Each load flag is reset so the new subscription's values are applied once.
                    active.buyChecked = false
                    active.isEditMode = false
                    active.areaUnset = false
                    active.districtsReady = false
                    active.subTypesChecked = false
                    active.mainTypeChecked = false

                    active.mobilePageChannel =
                        active.formsItem?.menuInputs?.mobilePageChannel?.let { channel ->
                            findChannelByTag(channel)
                        }
                    // Stops picker events from restarting the request and makes the menu callback
                    // apply the defaults.
                    active.buyRentLocked = true

                    // Example: saved buyRent "rent" requests rent data with dollar hints; an empty
                    // buyRent starts no request.
                    active.onBuyRentChanged(active.formsItem?.menuInputs?.buyRent ?: "")
                }
            }
        }

        @JvmStatic
        fun onSearchDialogCancel(dialog: DialogInterface, which: Int) {
        }

        @JvmStatic
        fun setupYearRangesPicker(activity: PropertySubscribeActivity, picker: SingleSelectFormItem) {
            picker.z0(activity.getString(R.string.property_menu_yearRanges))
            picker.G0(false)
            picker.e0(true)
            picker.valueObservers.add { value, element -> onYearRangesChanged(activity, value, element) }
        }

        @JvmStatic
        fun isTargetWindowPair(p: Pair<String, String>) =
            p.second == FormTag.targetWindow.value

        @JvmStatic
        fun onYearRangesChanged(activity: PropertySubscribeActivity, value: String?, element: BaseFormElement<String>) {
            Log.i(activity.logTag, "yearRanges : " + value)
        }

        @JvmStatic
        fun setupFloorsPicker(activity: PropertySubscribeActivity, picker: MultiPickerFormItem) {
            picker.z0(activity.getString(R.string.property_subscription_floor))
            picker.e0(true)
            picker.setSelectAllVisible(true)
            picker.G0(false)
            picker.valueObservers.add { value, element -> onFloorsChanged(activity, value, element) }
        }

        @JvmStatic
        fun isMainTypePair(p: Pair<String, String>) =
            p.second == FormTag.mainType.value

        @JvmStatic
        fun onDeleteSubscribe(activity: PropertySubscribeActivity) {
            // The loading indicator is turned on before the checks. In the invalid branch it is
            // turned off again before the message is shown.
            activity.setLoadingVisible(true)
            val memberId = activity.memberId
            val subscribeId = activity.formsItem?.subscribeId
            // memberId comes from the member config's userId, and the id from the chosen
            // subscription.
            if (!memberId.isNullOrEmpty() && !subscribeId.isNullOrEmpty()) {
                activity.subscribeDataModel.deleteSubscribe(memberId, subscribeId)
            } else {
                activity.setLoadingVisible(false)
                activity.rv_propertySubscribe_form.smoothScrollToPosition(FormTag.sub_customname.ordinal)
                activity.showMessageDialog(
                    activity.getString(R.string.form_invalid_msg),
                    positiveButtonText = activity.getString(R.string.common_confirm)
                )
            }
        }

        @JvmStatic
        fun onFloorsChanged(activity: PropertySubscribeActivity, value: String?, element: BaseFormElement<String>) {
            Log.i(activity.logTag, "floors : " + value)
        }

        @JvmStatic
        fun setupRequiredHeader(header: RequiredHeaderFormItem) {
            header.e0(false)
        }

        @JvmStatic
        fun isSubTypesPair(p: Pair<String, String>) =
            p.second == FormTag.subTypes.value

        @JvmStatic
        fun onResetConfirm(activity: PropertySubscribeActivity, dialog: DialogInterface, which: Int) {
            // The buy/rent and window choices and the e-mail value are cleared, then every row is
            // hidden and the list is loaded again.
            if (activity.isFormBuilderReady()) {
                (activity.formBuilder.getFormElement(FormTag.buyRent.ordinal) as PickerFormItem).clearSelection()
                (activity.formBuilder.getFormElement(FormTag.targetWindow.ordinal) as PickerFormItem).clearSelection()
                val emailElement = activity.formBuilder.getFormElement(FormTag.isEmail.ordinal) as SwitchFormItem
                emailElement.E0("0")
                (emailElement.m() as SwitchCompat).isChecked = false
                activity.hideAllFormFields()
                activity.backAction()?.invoke()
            }
        }

        @JvmStatic
        fun setupAddSubscribeButton(activity: PropertySubscribeActivity, button: FormButtonElement) {
            // Add button labeled with the "add" text and the subscription name; a click loads the
            // add form.
            button.E0(activity.getString(
                R.string.common_add_something,
                activity.getString(R.string.property_subscription)
            ))
            button.F0(activity.getColor(R.color.colorWhite))
            button.Y(activity.getColor(R.color.color_hse28green))
            button.G0(false)
            button.e0(false)
            button.valueObservers.add { value, element -> onAddClicked(activity, value, element) }
        }

        @JvmStatic
        fun onResetCancel(dialog: DialogInterface, which: Int) {
        }

        /**
         * Builds the elements of the subscription form.
         */
        fun buildForm(activity: PropertySubscribeActivity, form: FormBuilder) {
            form.customLabel(FormTag.subscriptionDesc.ordinal) {
                buildSubscriptionDescLabel(activity, this)
            }

            // The header at this position gets no tag, unlike the other elements.
            form.requiredHeader {
                configureRequiredHeader(this)
            }
            form.buildDatePickerElement(
                FormTag.addSubscribe.ordinal,
            ) {
                // addSubscribe element: a date picker builder holds the list count text and the
                // add action map.
                activity.configureSubscribeButton(this)
            }
            form.cusPickerDropDown(
                FormTag.subscribeList.ordinal,
            ) {
                setupSubscribeListPicker(activity, this)
            }
            form.customLabel(
                FormTag.subscribeID.ordinal,
            ) {
                activity.setUpSubscribeIdLabel(this)
            }
            form.customEditText(
                FormTag.sub_customname.ordinal,
            ) {
                activity.buildSubscriptionNameField(this)
            }
            form.customLabel(
                FormTag.popupSetting.ordinal,
            ) {
                activity.setUpPushSettingsLabel(this)
            }
            form.cusPickerDropDown(
                FormTag.targetWindow.ordinal,
            ) {
                activity.setUpTargetWindowPicker(form, this)
            }
            form.buildListElement(
                FormTag.isEmail.ordinal,
            ) {
                activity.setUpEmailSwitch(this)
            }
            form.customLabel(
                FormTag.LatestFireDate.ordinal,
            ) {
                activity.setUpLastFireDateLabel(this)
            }
            form.customLabel(
                FormTag.subscribeCriteria.ordinal,
            ) {
                buildSubscribeCriteriaLabel(activity, this)
            }

            form.cusPickerDropDown(
                FormTag.buyRent.ordinal,
            ) {
                buildBuyRentPicker(activity, this)
            }
            form.cusPickerDropDown(
                FormTag.mainType.ordinal,
            ) {
                activity.buildTypeDropDown(form, this)
            }
            form.cusMultiPickerDropDown(
                FormTag.subTypes.ordinal,
            ) {
                activity.buildSubTypeDropDown(form, this)
            }
            form.cusPickerDropDown(FormTag.subsubTypes.ordinal, ) {
                activity.buildLandPremiumDropDown(this)
            }

            form.cusPickerDropDown(FormTag.locations.ordinal) {
                activity.buildLocationDropDown(form, this)
            }

            form.cusMultiPickerDropDown(
                FormTag.subLocations.ordinal,
            ) {
                activity.setUpSubLocationsPicker(form, this)
            }
            form.cusPickerDropDown(
                FormTag.subLocationsSingleSelect.ordinal,
            ) {
                activity.setUpSubLocationsSingleSelectPicker(form, this)
            }
            form.cusMultiPickerDropDown(
                FormTag.cat_ids.ordinal,
            ) {
                activity.setUpEstatePicker(this)
            }
            form.cusMultiPickerDropDown(
                FormTag.school_net.ordinal,
            ) {
                activity.setUpSchoolNetPicker(this)
            }
            form.button(
                FormTag.ShowMoreBtn.ordinal,
            ) {
                activity.configureCriteriaMoreButton(this)
            }
            form.cusMultiPickerDropDown(FormTag.priceRanges.ordinal) {
                activity.configurePriceDropDown(form, this)
            }
            form.cusMultiPickerDropDown(FormTag.rentPriceRanges.ordinal) {
                activity.configureRentPriceDropDown(form, this)
            }
            form.buildCustomRangeEditText(
                FormTag.cusPriceRange.ordinal,
            ) {
                activity.configureCustomPriceRange(this)
            }
            form.cusPickerDropDown(
                FormTag.landlordAgency.ordinal,
            ) {
                activity.configureLandlordAgencyDropDown(this)
            }
            form.cusMultiPickerDropDown(
                FormTag.roomRanges.ordinal,
            ) {
                activity.roomRangesSetup(this)
            }
            form.cusPickerDropDown(
                FormTag.direction.ordinal,
            ) {
                activity.directionSetup(this)
            }
            form.cusPickerDropDown(
                FormTag.areaBuildSales.ordinal,
            ) {
                activity.areaBuildSalesSetup(this)
            }
            form.cusMultiPickerDropDown(FormTag.areaRanges.ordinal) {
                activity.areaRangesSetup(form)(this)
            }
            form.buildCustomRangeEditText(
                FormTag.cusAreaRange.ordinal,
            ) {
                setupAreaRange(activity, this)
            }
            form.cusPickerDropDown(
                FormTag.yearRanges.ordinal,
            ) {
                setupYearRangesPicker(activity, this)
            }
            form.cusMultiPickerDropDown(FormTag.floors.ordinal) {
                setupFloorsPicker(activity, this)
            }

            // Buttons
            form.requiredHeader(
                FormTag.BtnHeader.ordinal,
            ) {
                setupRequiredHeader(this)
            }
            form.button(
                FormTag.AddBtn.ordinal,
            ) {
                setupAddSubscribeButton(activity, this)
            }
            form.button(
                FormTag.SubmitBtn.ordinal,
            ) {
                buildSubmitButton(activity, this)
            }
            form.button(
                FormTag.EditBtn.ordinal,
            ) {
                buildSearchButton(activity, this)
            }
            form.button(
                FormTag.ResetBtn.ordinal,
            ) {
                activity.buildResetButton(this)
            }
            form.requiredHeader(
                FormTag.DeleteBtnHeader.ordinal,
            ) {
                activity.buildRequiredHeader(this)
            }
            form.button(
                FormTag.DeleteBtn.ordinal,
            ) {
                activity.buildDeleteButton(this)
            }
            form.header {
                activity.buildHeader(this)
            }
        }

        private fun configureRequiredHeader(header: FormHeaderElement) {
            header.e0(false)
        }

        /**
         * SubmitBtn: a click starts confirmSubmit through submitSubscription.
         */
        private fun buildSubmitButton(activity: PropertySubscribeActivity, button: FormButtonElement) {
            button.E0(activity.getString(R.string.common_submit))
            button.F0(activity.getColor(R.color.colorWhite))
            button.Y(activity.getColor(R.color.color_hse28green))
            button.G0(false)
            button.e0(false)
            button.T().add { s, e ->
                onSubmitClicked(activity, s, e)
            }
        }

        private fun buildSubscribeCriteriaLabel(activity: PropertySubscribeActivity, label: SpannableFormElement) {
            // Criteria section label; fillFormFromItem leaves it as it is.
            label.z0(activity.getString(R.string.property_subscription_criteria))
            label.textSize = 12.0f
            label.B0(activity.getColor(R.color.color_LightGray))
            label.Y(activity.getColor(R.color.color_HeaderBg))
            label.e0(false)
            label.G0(false)
        }

        private fun buildSubscriptionDescLabel(activity: PropertySubscribeActivity, label: SpannableFormElement) {
            // Description label; descriptionFlag is passed to G0.
            label.z0(
                activity.getString(
                    R.string.property_subscription_desc,
                    activity.getString(R.string.app_name),
                ),
            )
            label.textSize = 14.0f
            label.B0(activity.getColor(R.color.color_black))
            label.Y(activity.getColor(R.color.color_white))
            label.G0(activity.descriptionFlag)
            label.e0(false)
        }

        /**
         * buy/rent picker with the three buyRentOptions; a choice goes to onBuyRentSelected.
         */
        private fun buildBuyRentPicker(activity: PropertySubscribeActivity, dropDown: DropDownFormElement) {
            dropDown.z0(activity.getString(R.string.property_subscription_buyRent))
            dropDown.options = activity.formItemsValue().toMutableList()
            dropDown.e0(false)
            dropDown.visible = true
            dropDown.G0(false)
            dropDown.T().add { s, e ->
                activity.onBuyRentSelected(s, e)
            }
        }

        private fun buildSearchButton(activity: PropertySubscribeActivity, button: FormButtonElement) {
            // EditBtn carries the "search now" label; a click runs submitSearch(true).
            button.E0(activity.getString(R.string.property_subscription_search_now))
            button.F0(activity.getColor(R.color.colorWhite))
            button.Y(activity.getColor(R.color.color_hse28green))
            button.G0(false)
            button.e0(false)
            button.T().add { s, e ->
                onSearchClicked(activity, s, e)
            }
        }

        private fun onAddClicked(activity: PropertySubscribeActivity, s: String?, e: BaseFormElement<String>) {
            // Loads a blank add form.
            activity.addSubscribeAction().invoke()
        }

        private fun onSubmitClicked(activity: PropertySubscribeActivity, s: String?, e: BaseFormElement<String>) {
            activity.submitSubscription()
        }

        private fun onSearchClicked(activity: PropertySubscribeActivity, s: String?, e: BaseFormElement<String>) {
            activity.searchNow()
        }

        // Matches search parameters that carry the subsubTypes key.
        private fun isSubsubTypesParam(it: Pair<String, *>): Boolean {
            return it.first == FormTag.subsubTypes.value
        }

        // Matches the "locations" parameter set to "hkonly".
        private fun isHkOnlyLocation(it: Pair<*, *>): Boolean {
            return it.first == "locations" && it.second == "hkonly"
        }
    }
}

// The form elements' members under the names this screen calls them by.
private fun SingleSelectFormItem.setOptions(list: List<CategoryItem>) { options = list.toMutableList() }
private fun SingleSelectFormItem.setActiveOption(option: CategoryItem?) { activeOption = option }
private fun SingleSelectFormItem.setSearchable(on: Boolean) { searchable = on }
private fun PickerFormItem.setOptions(list: List<CategoryItem>) { options = list.toMutableList() }
private fun PickerFormItem.setSearchable(on: Boolean) { searchable = on }
/**
 * Writes expanded, the same property isExpandable uses.
 */
private fun PickerFormItem.setSelectAllVisible(on: Boolean) { expanded = on }
private fun PickerFormItem.clearSelection() = clearSelections()
private var PickerFormItem.isMultiSelect: Boolean
    get() = multiSelect
    set(value) { multiSelect = value }
private var PickerFormItem.isExpandable: Boolean
    get() = expanded
    set(value) { expanded = value }
private fun FormCustomRangeEditTextElement.setMinHint(hint: String?) { minHint = hint }
private fun FormCustomRangeEditTextElement.setMaxHint(hint: String?) { maxHint = hint }
private fun FormCustomRangeEditTextElement.setValues(list: List<String>) { values = list }
private fun FormCustomRangeEditTextElement.setUnit(unit: String?) { text = unit }
private fun FormCustomRangeEditTextElement.setContainerVisible(show: Boolean) { containerVisible = show }
/**
 * Reads and writes containerVisible.
 */
private var FormCustomRangeEditTextElement.hasValue: Boolean
    get() = containerVisible
    set(value) { containerVisible = value }
/**
 * onReset and resetCallback both read onClear.
 */
private val FormCustomRangeEditTextElement.onReset: (() -> Unit)? get() = onClear
private val FormCustomRangeEditTextElement.resetCallback: (() -> Unit)? get() = onClear
private fun PickerFormItem.setFilterEnabled(on: Boolean) { filterEnabled = on }
/**
 * formBuilder[tag] is the same lookup as getFormElement(tag).
 */
private operator fun FormBuilder.get(tag: Int): BaseFormElement<*> = getFormElement(tag)
// A picker that has options to choose from is enabled.
private var BaseFormElement<*>.canSelect: Boolean
    get() = p()
    set(value) { j0(value) }
// A buy/rent choice is active when the picker holds a value.
private val SingleSelectFormItem.isSelected: Boolean get() = S().isNotEmpty()

/** The member status's debug settings, as NotificationPermissionCoroutine names them. */
internal val MemberStatus.debugInfo get() = debug
