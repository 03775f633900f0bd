package com.torsavio.hse28_2.propertySubscribe.controller

import android.util.Log
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import api.model.PendingRequest
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.SwitchFormElement
import com.torsavio.hse28_2.basic.model.isValidEmail
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.thejuki.kformmaster.model.BaseFormElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder

class PropertySubscribeActivity : AppCompatActivity(),
    PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate,
    Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {

    private var pendingRequest: PendingRequest? = null
    private var formsItem: FormsItem? = null
    private var subLocationsInitialized: Boolean = false
    private var locationsLoaded: Boolean = false
    private var schoolNetInitialized: Boolean = false
    private var isSubmitting: Boolean = false
    private var isFormReady: Boolean = false
    private var subscribeId: String? = null
    private var rootLayout: RelativeLayout? = null
    private var contentLayout: LinearLayout? = null
    private var subtitleView: TextView? = null
    private var applyCloseButton: TextView? = null
    private var bottomContainer: FrameLayout? = null
    private var buyRent: String? = null
    private var subscribeName: String? = null
    private var isEditMode: Boolean = false
    private val logTag: String = javaClass.simpleName
    /**
     * formParams is a list of pairs, so it can hold the same key more than once, unlike
     * formSearchData.
     */
    private val formParams: MutableList<Pair<String, String>> = ArrayList()
    /**
     * LinkedHashMap keeps keys in insertion order.
     */
    private val formSearchData: MutableMap<String, String> = LinkedHashMap()
    private var isLoaded: Boolean = false
    private val dataModel: PropertySubscribeDataModel by lazy { PropertySubscribeDataModel(this) }
    /**
     * The permission result callback is empty, so this launcher only shows the system prompt.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    companion object

    private fun onLocationsSelected(
        formBuilder: FormBuilder,
        locationsPicker: SingleSelectFormItem,
        value: String?,
        element: BaseFormElement<*>
    ) {
        Log.i(logTag, "locations: $value")
        (formBuilder.getElement(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
        val subLocationsSingleSelect =
            formBuilder.getElement(FormTag.subLocationsSingleSelect.ordinal) as SingleSelectFormItem
        subLocationsSingleSelect.H0()
        subLocationsSingleSelect.G0(false)
        val schoolNet = formBuilder.getElement(FormTag.school_net.ordinal) as PickerFormItem
        schoolNet.H0()
        schoolNet.G0(false)
        // I0 runs before J0 reads the options; the chosen location is found by matching its id to
        // the selected value, and no match leaves every dependent picker hidden.
        locationsPicker.I0()
        val location = locationsPicker.J0().firstOrNull { it.id.equals(value) }
        if (location != null) {
            // A location with no sub-categories ends loading at once; with sub-categories, the
            // branch depends on whether the location's config allows multiple selection.
            if ((location.subCategories?.size ?: 0) > 0) {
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
                        subLocations.W0(options)
                        // When no option is clickable, nothing further will load, so loading is
                        // marked done here; otherwise it ends in a later selection handler.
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
                        singleSelect.Q0(options)
                        // selected is used only to decide whether to hide loading; locationsLoaded
                        // is already true by this point in both outcomes.
                        val selected = options.firstOrNull { it.isClickable }
                        locationsLoaded = true
                        if (selected == null) {
                            locationsLoaded = true
                            setLoadingVisible(false)
                        }
                    }
                }
            } else {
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
        // X0 is given true only for a non-empty name; a null value counts as empty.
        customNameElement.X0((value?.length ?: 0) > 0)
        Log.i(logTag, "sub_customname: $value")
    }

    private fun setUpSubLocationsPicker(formBuilder: FormBuilder, picker: PickerFormItem) {
        picker.z0(getString(R.string.property_list_district))
        picker.y0(true)
        picker.g1(true)
        picker.e0(true)
        picker.Y0(true)
        picker.G0(false)
        // Each sub-location selection is routed through onSubLocationsSelected, which may trigger
        // an estate load.
        picker.T().add { value, element -> onSubLocationsSelected(formBuilder, value, element) }
    }

    private fun setUpPushSettingsLabel(label: SpannableFormElement) {
        label.z0(getString(R.string.property_subscription_push_settings))
        label.T0(12.0f)
        label.B0(getColor(R.color.color_LightGray))
        label.Y(getColor(R.color.color_HeaderBg))
        label.e0(false)
        label.G0(false)
    }

    private fun onSubLocationsSelected(formBuilder: FormBuilder, value: String?, element: BaseFormElement<*>) {
        Log.i(logTag, "subLocations: $value")
        // The estate picker depends on the sub-location, so it is cleared and hidden before any
        // new estates load.
        val catIds = formBuilder.getElement(FormTag.cat_ids.ordinal) as PickerFormItem
        catIds.H0()
        catIds.G0(false)
        // Estates are fetched only when a sub-location is chosen and buyRent is not "both";
        // loadEstates then owns the loading state, so locationsLoaded is reset to false.
        if ((value?.length ?: 0) > 0 && !buyRent.equals("both")) {
            locationsLoaded = false
            loadEstates(false)
        } else if (!locationsLoaded) {
            locationsLoaded = true
            setLoadingVisible(false)
        }
    }

    private fun setUpTargetWindowPicker(formBuilder: FormBuilder, picker: SingleSelectFormItem) {
        picker.z0(getString(R.string.property_subscription_push_settings_windows))
        picker.Q0(getListItems())
        picker.e0(false)
        picker.W0(true)
        picker.G0(false)
        // Each window selection updates whether the email switch is shown.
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
        // The email option needs a stored address that passes isValidEmail; a null address counts
        // as not allowed.
        val emailAllowed = formsItem?.allowTodoEmailOptionEmail?.let { isValidEmail(it) } ?: false
        // The email option is only offered for an active notification window
        if (emailAllowed && value != null && value != "HOLD" && value != "") {
            val isEmail = formBuilder.getElement(FormTag.isEmail.ordinal) as SwitchFormElement
            // The switch label embeds the stored email address, so it is rebuilt on each window
            // change.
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

    private fun onSubLocationsSingleSelectSelected(
        formBuilder: FormBuilder,
        picker: SingleSelectFormItem,
        value: String?,
        element: BaseFormElement<*>
    ) {
        Log.i(logTag, "subLocationsSingleSelect: $value")
        (formBuilder.getElement(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
        (formBuilder.getElement(FormTag.cat_ids.ordinal) as PickerFormItem).G0(false)
        picker.I0()
        val location = picker.J0().firstOrNull { it.id.equals(value) }
        if (location != null) {
            if ((location.subCategories?.size ?: 0) > 0) {
                location.subCategories?.let { subCategories ->
                    val options: List<CategoryItem> = if (schoolNetInitialized) {
                        subCategories.toMutableList()
                    } else {
                        schoolNetInitialized = true
                        // The first school-net fill also marks locations as loaded, since this
                        // path has no further load step.
                        locationsLoaded = true
                        selectListValues(subCategories.toMutableList(), formsItem?.menuInputs?.locations)
                    }
                    val schoolNet = formBuilder.getElement(FormTag.school_net.ordinal) as PickerFormItem
                    schoolNet.G0(options.size > 0)
                    schoolNet.W0(options)
                    setLoadingVisible(false)
                }
            } else {
                // A district without school nets still marks both flags, so a later district
                // change does not reapply the saved selection.
                schoolNetInitialized = true
                locationsLoaded = true
            }
            // Loading is hidden whenever a matching district is found, even if the options branch
            // already did so.
            setLoadingVisible(false)
        }
    }

    private fun setUpEmailSwitch(switch: SwitchFormElement) {
        // The switch stores "1" when on and "0" when off, and starts at "0".
        switch.L0("1")
        switch.K0("0")
        switch.E0("0")
        switch.e0(true)
        switch.x0(1)
        switch.G0(false)
        switch.T().add { value, element -> onEmailSwitchChanged(value, element) }
    }

    private fun setUpEstatePicker(picker: PickerFormItem) {
        picker.z0(getString(R.string.property_subscription_estate))
        picker.e0(true)
        picker.d1(true)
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
        // "--" fills the date placeholder until a real last fire date is known.
        label.z0(getString(R.string.property_subscription_last_fire_date, "--"))
        label.T0(12.0f)
        label.B0(getColor(R.color.color_LightGray))
        label.Y(getColor(R.color.color_HeaderBg))
        label.e0(false)
        label.G0(false)
    }

    private fun setUpSchoolNetPicker(picker: PickerFormItem) {
        picker.z0(getString(R.string.property_subscription_school))
        picker.e0(true)
        picker.d1(true)
        picker.G0(false)
        picker.T().add { value, element -> onSchoolNetSelected(value, element) }
    }

    private fun onSchoolNetSelected(value: String?, element: BaseFormElement<*>) {
        Log.i(logTag, "school_net: $value")
    }
}
