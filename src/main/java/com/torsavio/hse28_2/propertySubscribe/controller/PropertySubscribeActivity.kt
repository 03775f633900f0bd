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

class PropertySubscribeActivity : AppCompatActivity(),
    PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate,
    Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {

    companion object

    private val logTag = "PropertySubscribeActivity"

    var subscribeId: String? = null
    var buyRent: String? = null
    var mobilePageChannel: String? = null
    var criteriaJson: String? = null

    var bottomContainer: FrameLayout? = null
    val extraParams = mutableListOf<Pair<String, String>>()
    var formItems = mutableListOf<CategoryItem>()
    var locationItems: List<CategoryItem>? = null
    val criteriaMap = mutableMapOf<String, String>()
    var formReloadPending = false

    var memberStatus: MemberStatus? = null
    var subscribe: Subscribe? = null
    var formsItem: FormsItem? = null
    var editingFormsItem: FormsItem? = null
    var buyChecked = false
    var isEditMode = false
    var districtsReady = false
    var areaUnset = false
    var subTypesChecked = false
    var mainTypeChecked = false
    var buyRentLocked = false
    var defaultSubscribeId: String? = null
    var defaultCatName: String? = null
    var buyRentLocked2 = false
    var followCatId: String? = null
    var defaultBuyRent: String? = null

    private var rootLayout: RelativeLayout? = null
    private var titleView: TextView? = null
    private var formVisibleView: TextView? = null
    private var contentLayout: LinearLayout? = null
    private var applyCloseButton: TextView? = null
    private var subtitleView: TextView? = null
    lateinit var formBuilder: FormBuilder
    var filterPairs: List<Pair<String, String>> = mutableListOf()
    private var hasLoaded = false
    private var isDataLoaded = true
    private var isEditing = false
    var formSubmitted = false
    var isFormReady = false
    private lateinit var formRecyclerView: RecyclerView
    var buyRentType: Property_Key.BuyRent? = null
    var mobilePageChannelType: Property_Key.MobilePageChannel? = null
    var isFromChannel = false

    /**
     * These data models and the login controller are created lazily on first use, after the
     * activity exists, because each one is given this activity as its delegate or context.
     */
    private val menuDataModel by lazy { createPropertyMenuDataModel(this) }
    private val subscribeDataModel by lazy { createPropertySubscribeDataModel(this) }
    private val memberDataModel by lazy { createMemberDataModel(this) }
    private val loginController by lazy { createLoginController() }
    var menuOptions = mutableMapOf<String, List<CategoryItem>>()
    /**
     * Built lazily because the options need the activity's resources, which are not ready while
     * fields are initialised.
     */
    private val formList by lazy { buyRentOptions(this) }
    private val listItems by lazy { pushSettingOptions(this) }

    /**
     * Location category ids that are handled apart from ordinary districts.
     */
    private var locationIds: List<String> = listOf("sch_pri", "sch_sec")

    /**
     * The callback receives only the granted flag and passes it on to decide whether a pending
     * refresh should run.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onPendingRefreshChanged(this, granted)
    }
    private val multiPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            logResults(this, results)
        }

    private val addSomethingMap by lazy { buildAddSomethingMap(this) }

    // ---- Form element builders ----

    fun onBuyRentSelected(value: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "buyRent: $value")
        // While buyRentLocked is set, selections are only logged and never change the buy/rent
        // state; a null value is ignored as well.
        if (value != null && !buyRentLocked) {
            onBuyRentChanged(value)
        }
    }

    /**
     * The reset button asks for confirmation before clearing the form rather than resetting at
     * once.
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

    private fun buildTypeDropDown(formBuilder: FormBuilder, pickerDropDown: SingleSelectFormItem) {
        pickerDropDown.z0(getString(R.string.property_menu_type))
        pickerDropDown.G0(false)
        pickerDropDown.e0(true)
        pickerDropDown.T().add { value, element ->
            Log.i(logTag, "mainTypes: $value")
            (formBuilder.getElement(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
            pickerDropDown.resetFilter()
            val category = pickerDropDown.options.firstOrNull { it.id.equals(value) }
            // Unlike the sub-type handler, one subcategory is enough here to fill the sub-type
            // picker.
            if (category != null && (category.subCategories?.size ?: 0) > 0) {
                val subCategories = category.subCategories
                if (subCategories != null) {
                    // On the first main-type selection only, the saved mainType from formsItem is
                    // applied to the new options; later selections keep the list as given so user
                    // choices are not overwritten by stored inputs. subTypesChecked is the
                    // one-time flag.
                    val options = if (subTypesChecked) {
                        subCategories.toMutableList().apply {
                            // An "ALL" entry meaning "any" is always put first, so a sub-type list
                            // built from N subcategories shows N + 1 options.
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
            // The location picker is rebuilt only when it already has a value and the search is
            // not "both", so a main-type change clears districtsReady and refreshes districts for
            // the new type instead of leaving stale ones.
            if (locationOptions.length > 0 && !buyRent.equals("both")) {
                districtsReady = false
                refreshLocationPicker(false)
            }
        }
    }

    fun buildRequiredHeader(element: TextViewFormField) {
        element.e0(false)
        element.G0(false)
    }

    private fun buildSubTypeDropDown(formBuilder: FormBuilder, multiPickerDropDown: PickerFormItem) {
        multiPickerDropDown.z0(getString(R.string.property_menu_sub_type))
        multiPickerDropDown.e0(true)
        multiPickerDropDown.G0(false)
        multiPickerDropDown.Y0(true)
        multiPickerDropDown.T().add { value, element ->
            Log.i(logTag, "subTypes: $value")
            Log.i(logTag, "mainTypes: $value")
            (formBuilder.getElement(FormTag.subsubTypes.ordinal) as SingleSelectFormItem).G0(false)
            multiPickerDropDown.resetFilters()
            val category = (multiPickerDropDown.options.firstOrNull { it.id.equals(value) })
            // A sub-sub-type list is shown only when the chosen sub-type has more than one
            // subcategory; a single child gives nothing to pick, so the picker stays hidden.
            if (category != null && (category.subCategories?.size ?: 0) > 1) {
                val subCategories = category.subCategories
                if (subCategories != null) {
                    // Same one-time pattern as the main-type picker: mainTypeChecked lets the
                    // saved mainType preselect values only on the first sub-type change. No "ALL"
                    // entry is added here.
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
     * Deletion also goes through a confirmation dialog; the label joins the delete text and the
     * subscription text.
     */
    private fun buildDeleteButton(button: FormButtonElement) {
        button.E0(getString(R.string.common_delete) + getString(R.string.property_subscription))
        button.F0(getColor(R.color.color_darkred))
        button.Y(getColor(R.color.color_white))
        button.e0(false)
        button.G0(false)
        button.T().add { value, element ->
            showDeleteConfirmation()
        }
    }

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
        formCustomLabel.setTextSize(12f)
        formCustomLabel.B0(getColor(R.color.color_LightGray))
        formCustomLabel.Y(getColor(R.color.color_HeaderBg))
        formCustomLabel.e0(false)
        formCustomLabel.G0(false)
    }

    // Looks up the FormTag whose ordinal matches the given tag and returns its value, or "" if none.
    private fun formTagValue(tag: Int): String {
        return FormTag.values().firstOrNull { it.ordinal == tag }?.value ?: ""
    }

    private fun buildLocationDropDown(formBuilder: FormBuilder, pickerDropDown: SingleSelectFormItem) {
        pickerDropDown.z0(getString(R.string.property_list_location))
        pickerDropDown.e0(true)
        pickerDropDown.setVisible(true)
        pickerDropDown.G0(false)
        pickerDropDown.y0(true)
        // Location changes are passed on together with the builder so the handler can update
        // dependent pickers.
        pickerDropDown.T().add { value, element ->
            onLocationsChanged(this, formBuilder, pickerDropDown, value, element)
        }
    }

    open fun buildSubscriptionNameField(formCustomEditTextElement: FormCustomEditTextElement) {
        formCustomEditTextElement.z0(getString(R.string.property_subscription_name))
        formCustomEditTextElement.i0(Gravity.END)
        formCustomEditTextElement.f0(true)
        formCustomEditTextElement.e0(false)
        formCustomEditTextElement.Z(false)
        // The name is limited to 100 characters on one line.
        formCustomEditTextElement.w0(100)
        formCustomEditTextElement.x0(1)
        formCustomEditTextElement.y0(true)
        formCustomEditTextElement.n0("(${getString(R.string.form_please_enter)})")
        formCustomEditTextElement.setLabelVisible(true)
        formCustomEditTextElement.G0(false)
        formCustomEditTextElement.q0(6)
        formCustomEditTextElement.T().add { value, element ->
            onCustomNameChanged(formCustomEditTextElement, this, value, element)
        }
    }
}
