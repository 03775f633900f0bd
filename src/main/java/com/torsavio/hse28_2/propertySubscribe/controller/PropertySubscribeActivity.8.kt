package com.torsavio.hse28_2.propertySubscribe.controller

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.isValidEmail
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import app.menu.MenuItem
import app.model2.MainType
import app.search.AppNavigation

class PropertySubscribeActivity : AppCompatActivity(),
    PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate,
    Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {

    private var buyChecked = false
    var isEditMode = false
    private var mainTypeChecked = false
    private var districtReady = false
    private var areaReady = false
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private lateinit var formBuilder: FormBuilder
    private var isEditing: Boolean = false
    private var formsItem: FormsItem? = null
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null
    private var menuOptions: Map<String, List<CategoryItem>> = emptyMap()
    private var busy = false;
    private var isRentPriceSet = false
    private val logTag = javaClass.simpleName


    fun applyFormDefaults() {
        if (isFormBuilderReady()) {
            (formBuilder.getFormElement(FormTag.buyRent.ordinal) as DropDownFormElement).clearSelection()


            val menuInputs = this.formsItem?.menuInputs
            // When no item or no menu inputs are loaded, every readiness flag is set to true. The
            // form is then treated as a fresh entry with nothing left to restore.
            if (this.formsItem == null || menuInputs == null) {
                buyChecked = true
                isEditMode = true
                districtReady = true
                mainTypeChecked = true
                areaReady = true


            } else {
                // A blank buyRent keeps the selection cleared above, instead of selecting an empty
                // value.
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
            (formBuilder.getFormElement(FormTag.AddBtn.ordinal) as c_2).G0(false)
            (formBuilder.getFormElement(FormTag.EditBtn.ordinal) as c_2).G0(true)
            (formBuilder.getFormElement(FormTag.ResetBtn.ordinal) as c_2).G0(true)
            (formBuilder.getFormElement(FormTag.DeleteBtnHeader.ordinal) as FormHeaderElement).G0(true)
            (formBuilder.getFormElement(FormTag.DeleteBtn.ordinal) as c_2).G0(false)
            (formBuilder.getFormElement(FormTag.SubmitBtn.ordinal) as c_2).G0(false)
        }
    }

    fun confirmSubmit() {
        val formData = this.formsItem
         val subscribeId = formData?.subscribeId

        // Editing ends before validation, whichever dialog is shown.
        isEditing = false
        // Without a subscription id the item cannot be submitted, so the user is offered a refresh
        // instead of the submit confirmation.
        if (subscribeId.isNullOrEmpty()) {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.property_subscription_content_error))
                .setPositiveButton(getString(R.string.pref_refresh)) { di, i -> onBuyRentConfirmed(this@PropertySubscribeActivity, di, i)}
                .setNegativeButton(getString(R.string.common_cancel)) { di, i ->onDialogIgnored(di, i)}
                .setCancelable(false)
                .create()
                .show()
        } else {
            // The confirmation dialog appears only after validation passes. On failure nothing is
            // shown here.
            if (validateAndCollectParams()) {
                AlertDialog.Builder(this)
                    .setTitle(String.format(
                        getString(R.string.common_confirmation),
                        getString(R.string.common_submit)))
                    .setPositiveButton(getString(R.string.common_confirm)) {di, i -> onSubmitConfirmed(this@PropertySubscribeActivity, di, i) }
                    .setNegativeButton(getString(R.string.common_cancel)) {di, i -> onRentDialogIgnored(di, i) }
                    .setCancelable(false)
                    .create()
                    .show()
            }
        }
    }

    fun fillFormFromItem() {
        // This runs only once the form is built and before buyChecked is set, which stops a repeat
        // fill from overwriting the user's edits.
        if (isFormBuilderReady() && !buyChecked) {


            if (this.formsItem?.targetWindow != null) {

                (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as DropDownFormElement).G0(true)

                // The target window option is matched by id against the current list items. With
                // no match, the dropdown keeps its current option.
                val item = getListItems().find { it.id == this.formsItem?.targetWindow }

                if (item != null) {
                    (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as DropDownFormElement).setActiveOption(
                        item
                    )
                }


                // The option read back is the one actually active after the setActiveOption
                // attempt above, not the stored value.
                val selectedVal =
                    (formBuilder.getFormElement(FormTag.targetWindow.ordinal) as DropDownFormElement).S()

                // the e-mail switch is only offered for a valid address and an active target window
                if (this.formsItem?.allowTodoEmailOptionEmail != null && this.formsItem?.allowTodoEmailOptionEmail!!.isValidEmail() && selectedVal != "HOLD" && selectedVal != "") {

                    // A null isEmail counts as off.
                    val isEmail = this.formsItem?.isEmail == true;
                    val field = (formBuilder.getFormElement(FormTag.isEmail.ordinal) as TextFormElement2)

                    // The stored field value ("1" or "0") and the switch widget are both updated,
                    // so the form value and the visible state agree.
                    field.E0(if (isEmail) "1" else "0")
                    val widget = field?.m()
                    (widget as SwitchCompat).setChecked(isEmail)
                    field.G0(true)
                } else {
                    (formBuilder.getFormElement(FormTag.isEmail.ordinal) as TextFormElement2).G0(false)
                }

            }

            // "0" means the item has no saved subscription yet. The id, custom name and delete
            // button apply only to a saved one, though a null id also passes this check.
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

                (formBuilder.getFormElement(FormTag.DeleteBtn.ordinal) as c_2).G0(true)
            }

            if (this.formsItem != null) {
                // The nested blocks below repeat `!!` on formsItem and menuInputs, so they rely on
                // neither being cleared while this method runs on the main thread.
                if (this.formsItem!!.menuInputs != null) {
                    this.formsItem!!.menuInputs!!.mainType?.let { mainType ->
                        val items = mainType.split(",")
                        // The channel is the first MobilePageChannel whose type() appears among
                        // the comma-separated mainType ids. It is null when none match.
                        mobilePageChannel =
                            Property_Key.MobilePageChannel.values().find { items.contains(it.type()) }
                        // Only the first menu option whose id is among the stored ids is selected.
                        // mainTypeChecked is cleared only when such an option exists.
                        val item = menuOptions["mainType"]?.firstOrNull { items.contains(it.id) }
                        val id = item?.id
                        id?.let {
                            // Clearing mainTypeChecked before selectRadioValue marks the main type
                            // as pending while the selection change propagates.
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
                        // Only the first location id is used to pick the radio option. For
                        // example, "12,null,15" becomes "12,,15", and "12" is selected.
                        val locationIds = this.formsItem!!.menuInputs!!.locations?.replace("null", "")?.split(",")

                        val locationOptions = menuOptions["locations"]
                        val selected = locationIds?.get(0) ?: ""
                        val result = findSelectedOption(locationOptions, selected)
                        if (result != null) {
                            // result.first decides edit mode, which is the inverse of the flag
                            // returned by findSelectedOption for the matched option.
                            isEditMode = !result.first
                            selectRadioValue(FormTag.locations.ordinal, result.second)
                        }

                    } else if (this.formsItem!!.menuInputs!!.catIds != null) {

                        // catIds are only consulted when no usable locations are stored, and only
                        // the first category id selects a category.
                        val r: ArrayList<String> = ArrayList<String>()
                        this.formsItem!!.menuInputs!!.catIds?.let {
                            // split(",") never returns an empty list, so this check always passes.
                            // An empty catIds string yields one empty entry, which r.isNotEmpty()
                            // does not filter out.
                            if (it.split(",").isNotEmpty()) {
                                it.split(",").forEach {
                                    r.add(it)
                                }
                            }
                        }
                        if (r.isNotEmpty()) {
                            selectCategory(r[0])
                        }

                    }


                    // Any buyRent other than the BUY tag, including null, is treated as rent and
                    // fills rentPriceRanges instead of priceRanges.
                    if (this.formsItem!!.menuInputs!!.buyRent == Property_Key.BuyRent.BUY.tag) {
                        // A price_by_text of "1" means the stored price is a free-text range. The
                        // preset list is set to CUSTOM, and the raw value goes into the custom
                        // range field.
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
                    // Area follows the same rule as price. A flag of "1" routes the stored
                    // areaRange into the custom range field.
                    if (this.formsItem!!.menuInputs!!.areaRange_by_text == "1") {
                        setMultiSelectValue(FormTag.areaRanges.ordinal, "CUSTOM")
                        setRangeValues(FormTag.cusAreaRange.ordinal,this.formsItem!!.menuInputs!!.areaRange)
                    } else {
                        setMultiSelectValue(FormTag.areaRanges.ordinal, this.formsItem!!.menuInputs!!.areaRange)
                    }

                    selectRadioValue(FormTag.landlordAgency.ordinal, this.formsItem!!.menuInputs!!.landlordAgency)
                    setMultiSelectValue(FormTag.roomRanges.ordinal, this.formsItem!!.menuInputs!!.roomRange)
                    selectRadioValue(FormTag.areaBuildSales.ordinal, this.formsItem!!.menuInputs!!.areaOption)
                    selectRadioValue(FormTag.direction.ordinal, this.formsItem!!.menuInputs!!.direction)
                    selectRadioValue(FormTag.yearRanges.ordinal, this.formsItem!!.menuInputs!!.yearRange)
                    setMultiSelectValue(FormTag.floors.ordinal, this.formsItem!!.menuInputs!!.floors)

                }

            }

            this.formsItem?.latestFireDate?.let {
                // The all-zero timestamp marks a subscription that has never fired, so the last
                // fire date label is left unchanged.
                if (it != "0000-00-00 00:00:00") {
                    (formBuilder.getFormElement(FormTag.LatestFireDate.ordinal) as SpannableFormElement).z0(
                        String.format(getString(R.string.property_subscription_last_fire_date), it)
                    )
                }
            }

            // buyChecked is set last so this fill runs only once per loaded item. The guard at the
            // top skips any later call until buyChecked is reset.
            buyChecked = true
        }

        // This flag is only cleared here. It is reset whether or not the fill above ran.
        if (isRentPriceSet) {
            isRentPriceSet = false
        }
    }

    /**
     * Recursive conversion. A node with children becomes a category holding its converted subtree
     * and does not carry the menu item's selected flag. A leaf keeps selected. Null input yields
     * an empty list.
     */
    fun convertMenuItems(menuItems: List<MenuItem>?): MutableList<CategoryItem> {
        val r: java.util.ArrayList<CategoryItem> = java.util.ArrayList()
        menuItems?.forEach { menuItem: MenuItem ->
            if (menuItem.children?.size ?: 0 > 0) {
                val item = CategoryItem(
                    menuItem.value,
                    menuItem.name,
                    config = menuItem.config,
                    subCategories = ArrayList()
                )
                item.subCategories = convertMenuItems(menuItem.children)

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
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.property_subscription_agent_login_first))
                .setPositiveButton(getString(R.string.common_confirm)) { di, i -> onRegisterRequested(this@PropertySubscribeActivity, di, i)}
                .setNegativeButton(getString(R.string.common_cancel)) { di, i -> onCloseConfirmed(this@PropertySubscribeActivity , di, i)}
                .setCancelable(false)
                .create()
                .show()
    }

    fun createLoginAction() =
        { submitSubscription(this) }

    fun createAgentAction() =
        { loadSubscribeFormIfReady(this) }

    fun createRefreshAction() =
        { resetFormAndResubscribe(this) }

    fun createSubmitAction(): () -> Unit =
        { doNothing() }

    fun createNavigationAction(appNavigation: AppNavigation, delegate: Any?) =
        { showHeaderFragment(this, appNavigation, delegate) }

    fun createDismissAction() =
        { finishWithResult(this) }

    /**
     * Recursive conversion. Every node with a non-null children list, even an empty one, gets an
     * active "ALL" option first, followed by its converted children. Null children are skipped.
     */
    fun buildOptionTree(mainType: MainType): CategoryItem {
        val item = CategoryItem(
            mainType.id.toString(),
            mainType.name
        )

        // When children is null, subCategories is left at the CategoryItem default.
        mainType.children?.let { types ->

            item.subCategories = ArrayList<CategoryItem>()

            item.subCategories?.add(
                CategoryItem(
                    "ALL",
                    getString(R.string.menu_all_option),
                    isActive = true
                )
            )

            types.forEach { type ->
                type?.let {
                    item.subCategories?.add(buildOptionTree(type))
                }
            }
        }
        return item
    }

    companion object {

    }


}
