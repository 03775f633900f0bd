package com.torsavio.hse28_2.propertySubscribe.controller

import android.content.DialogInterface
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.model.CallbackFormField
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.MultiPickerFormItem
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.RequiredHeaderFormItem
import com.torsavio.hse28_2.basic.model.SwitchFormItem
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder

class PropertySubscribeActivity : AppCompatActivity(),
    PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate,
    Member_DataModelDelegate, MemberLoginViewControllerDelegate {

    private val logTag: String = this::class.java.simpleName
    private var rootLayout: RelativeLayout? = null
    private var titleView: TextView? = null
    private var formVisibleView: TextView? = null
    private var applyCloseButton: TextView? = null
    private var bottomContainer: FrameLayout? = null
    private lateinit var formBuilder: FormBuilder

    private var subscribe: Subscribe? = null

    private var isEditMode = false

    private var formsItem: FormsItem? = null

    private var isEditing: Boolean = false
    private var editingFormsItem: FormsItem? = null

    private lateinit var formRecyclerView: RecyclerView

    private var districtsReady = false
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null

    private var areaUnset = true

    private var subTypesChecked = false
    private var mainTypeChecked = false
    private var buyChecked = false

    private val criteriaMap = mutableMapOf<String, String>()
    private var criteriaJson: String? = null
    private var buyRentLocked = false

    private var defaultCatName: String? = null
    private var followCatId: String? = null
    private var defaultBuyRent: String? = null

    private var isSearchImmediately = false

    private var memberName: String? = null
    private var memberId: String? = null

    private val formTagPairs: MutableList<Pair<String, String>> = mutableListOf()

    private val subscribeDataModel: PropertySubscribeDataModel by lazy {
        PropertySubscribeDataModel().apply { delegate = this@PropertySubscribeActivity }
    }

    companion object {

        @JvmStatic
        fun loadCriteria(active: PropertySubscribeActivity) {
            // Does nothing when no criteria have been collected. A buy/rent value of "both" cannot
            // go straight into one search, so a bottom sheet makes the user pick buy or rent
            // first; any other value, including a missing key, is passed through unchanged.
            if (active.criteriaMap.size > 0) {
                if (active.criteriaMap[FormTag.buyRent.value].equals("both")) {
                    val view = active.getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null)
                    BottomSheetDialog(active).let { dialog ->
                        dialog.setContentView(view)
                        // Each choice dismisses the sheet before starting navigation, so the sheet
                        // is not left open over the search it launched.
                        view.findViewById<TextView>(R.id.tv_buy).setOnClickListener {
                            dialog.dismiss()
                            active.createBuyRentAction(active.buildSearchNavigation("buy", active.criteriaMap))?.invoke()
                        }
                        view.findViewById<TextView>(R.id.tv_rent).setOnClickListener {
                            dialog.dismiss()
                            active.createBuyRentAction(active.buildSearchNavigation("rent", active.criteriaMap))?.invoke()
                        }

                        dialog.show()
                    }
                } else {
                    active.createBuyRentAction(
                        active.buildSearchNavigation(active.criteriaMap[FormTag.buyRent.value], active.criteriaMap)
                    )?.invoke()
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
            // Whole numbers only, and the keyboard shows a Done action instead of moving to the
            // next field.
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
            // The range container is shown only while there is text; both null and empty hide it.
            rangeElement.setContainerVisible((value?.length ?: 0) > 0)
            Log.i(activity.logTag, "cusAreaRange: " + value)
        }

        @JvmStatic
        fun showPermissionGuide(activity: PropertySubscribeActivity) {
            // No snackbar is shown while the activity is finishing, since it would attach to a
            // view that is going away.
            if (!activity.isFinishing) {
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
        fun setupSubscribeListPicker(activity: PropertySubscribeActivity, picker: PickerFormItem) {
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
            // If validation fails, nothing changes: the immediate-search flag is not updated and
            // the login step is not started. The flag is stored before login begins so the steps
            // after login can read it.
            if (activity.validateAndCollectParams()) {
                activity.isSearchImmediately = searchImmediately
                activity.createLoginAction()?.invoke()
            }
        }

        @JvmStatic
        fun onSubscribeSelected(active: PropertySubscribeActivity, t: String?, f: BaseFormElement<String>) {
            Log.i(active.logTag, "subscribeList: " + t)
            // Null and empty selections are ignored, so clearing the picker does not reset the
            // form.
            if (0 < (t?.length ?: 0)) {
                // The same lookup is stored twice on purpose, once as the selected item and once
                // as the edit baseline, so later edits can change one while the other still holds
                // the picked subscription. If no form has this id, both become null and the block
                // below is skipped.
                active.formsItem = active.subscribe?.forms?.firstOrNull { it.subscribeId == t }
                active.editingFormsItem = active.subscribe?.forms?.firstOrNull { it.subscribeId == t }
                active.formsItem?.let {
                    // Stored criteria from an earlier selection are dropped so they are not reused
                    // for the newly picked subscription.
                    active.criteriaJson = null
                    (active.formBuilder.getFormElement(FormTag.addSubscribe.ordinal) as CallbackFormField).setVisible(
                        (active.subscribe?.maxPropertySubscribeAllow ?: 0) > (active.subscribe?.forms?.size ?: 0)
                    )
                    active.formVisibleView?.let { textView ->
                        textView.visibility = View.VISIBLE
                        textView.text = active.getString(R.string.property_subscription_update)
                    }

                    // These flags are reset before onBuyRentChanged so the rebuild starts clean
                    // and fills the fields from the stored subscription. areaUnset is set to false
                    // here so the saved area is treated as already set.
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
                    // Locked before onBuyRentChanged runs, so the buy/rent choice belonging to an
                    // existing subscription is treated as fixed during the rebuild.
                    active.buyRentLocked = true

                    // A missing buyRent is passed as an empty string, not null.
                    active.onBuyRentChanged(active.formsItem?.menuInputs?.buyRent ?: "")
                }
            }
        }

        @JvmStatic
        fun onSearchDialogCancel(dialog: DialogInterface, which: Int) {
        }

        @JvmStatic
        fun setupYearRangesPicker(activity: PropertySubscribeActivity, picker: PickerFormItem) {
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
            // not turned off here, so whatever closes the message dialog is left to handle it.
            activity.setLoadingVisible(true)
            val memberId = activity.memberId
            val subscribeId = activity.formsItem?.subscribeId
            // Deleting needs both a logged-in member id and a selected subscription id; otherwise
            // the list scrolls to the custom-name field and an invalid-form message is shown.
            if (!memberId.isNullOrEmpty() && !subscribeId.isNullOrEmpty()) {
                activity.subscribeDataModel.deleteSubscribe(memberId, subscribeId)
            } else {
                activity.formRecyclerView.v1(FormTag.sub_customname.ordinal)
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
            // Does nothing until the form builder exists, because the elements below are looked up
            // by FormTag ordinal and cast to their concrete types.
            if (activity.isFormBuilderReady()) {
                (activity.formBuilder.getFormElement(FormTag.buyRent.ordinal) as PickerFormItem).clearSelection()
                (activity.formBuilder.getFormElement(FormTag.targetWindow.ordinal) as PickerFormItem).clearSelection()
                val emailElement = activity.formBuilder.getFormElement(FormTag.isEmail.ordinal) as SwitchFormItem
                // Both the stored value and the visible switch are cleared, so the model and the
                // UI both show email as off.
                emailElement.value = "0"
                (emailElement.editView as SwitchCompat).isChecked = false
                // The fields are hidden before navigating back, so the form is left cleared.
                activity.hideAllFormFields()
                activity.backAction()?.invoke()
            }
        }

        @JvmStatic
        fun setupAddSubscribeButton(activity: PropertySubscribeActivity, button: FormButtonElement) {
            button.value = activity.getString(
                R.string.common_add_something,
                activity.getString(R.string.property_subscription)
            )
            button.F0(activity.getColor(R.color.colorWhite))
            button.Y(activity.getColor(R.color.color_hse28green))
            button.G0(false)
            button.e0(false)
            button.valueObservers.add { value, element -> onAddSubscribeSelected(activity, value, element) }
        }

        @JvmStatic
        fun onResetCancel(dialog: DialogInterface, which: Int) {
        }
    }
}
