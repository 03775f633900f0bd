package com.torsavio.hse28_2.propertySubscribe.controller

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.model.CallbackFormField
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.showConfirmAlert
import com.torsavio.hse28_2.basic.model.toVisibility
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder

class PropertySubscribeActivity : AppCompatActivity(), PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate, Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {
    private var fromMobileChannel = false

    private val logTag: String = "PropertySubscribeActivity"

    private var addRequested: Boolean = false
    private var criteriaJson: String? = null
    private var pendingSubscribeId: String? = null
    private var pendingRequestValue: String? = null
    private var subscribeItems: List<CategoryItem>? = null
    private var currentSubscribe: Subscribe? = null
    private var formsItem: FormsItem? = null
    private var selectedFormsItem: FormsItem? = null
    private var buyChecked = false
    private var districtsReady = false
    private var isEditing = false
    private var formVisibleView: TextView? = null
    private lateinit var formBuilder: FormBuilder

    private val subscribeDataModel by lazy { PropertySubscribeDataModel(this) }

    private lateinit var filterPairs: MutableList<Pair<String, String>>

    override fun didRecieveDataUpdate(subscribe: Subscribe?) {
        if (isFinishing) return
        formVisibleView?.visibility = View.GONE
        currentSubscribe = subscribe

        // Runs only when the server returned at least one form; with none, no form field is
        // changed and only the pending-request handling at the end runs.
        if ((subscribe?.forms?.size ?: 0) >= 1) {
            formBuilder.getElement<SpannableFormElement>(FormTag.subscriptionDesc.ordinal).G0(true)

            formsItem = subscribe?.forms?.get(0)
            // A first form whose subscribeId is "0" is treated as the single-form layout: every
            // field is hidden and rebuilt around that one form, and the subscription dropdown list
            // is not filled.
            val isNumeric = formsItem?.subscribeId == "0"

            if (isNumeric){
                hideAllFormFields()
                formVisibleView?.apply {
                    text = getString(R.string.common_submit)
                    visibility = View.VISIBLE
                }
                // buyChecked is true only when the form carries no listing-inputs adapter, and
                // districtsReady only when it has no locations string; either one left false marks
                // data still to arrive.
                buyChecked = formsItem?.propertyListingInputsAdapter == null
                districtsReady = (formsItem?.menuInputs?.locations?.length ?: 0) == 0

                formBuilder.getElement<DropDownFormElement>(FormTag.targetWindow.ordinal).apply {
                    G0(true)
                    // Preselects the window option whose id equals the form's targetWindow; if
                    // nothing matches, the dropdown keeps its current choice.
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
                formBuilder.getElement<c_2>(FormTag.EditBtn.ordinal).G0(true)
                formBuilder.getElement<c_2>(FormTag.ResetBtn.ordinal).G0(true)
                formBuilder.getElement<FormHeaderElement>(FormTag.DeleteBtnHeader.ordinal).G0(true)
                formBuilder.getElement<c_2>(FormTag.DeleteBtn.ordinal).G0(false)
            }else{
                // The limit applies only when no subscription is waiting to be reselected and the
                // number of forms equals maxPropertySubscribeAllow. The comparison is exact, so a
                // count above the maximum does not count as full.
                if((pendingSubscribeId == null) && (currentSubscribe?.maxPropertySubscribeAllow == subscribe?.forms?.size ?: 0)){
                    // The alert appears only when this update came from a user add or from search
                    // criteria passed in, so a plain refresh at the limit stays silent. Its fixed
                    // fallback text is used only when the server sends no message.
                    if(!this.isFinishing && (addRequested || criteriaJson != null)){
                        showConfirmAlert(
                            message = currentSubscribe?.message ?: "樓盤訂閱已新增至上限20個，若需再新增，請先刪除舊有的訂閱。",
                            positiveButton = getString(R.string.common_confirm),
                            negativeCallback = searchCallback,
                            cancelable = false,
                            cancelOnTouchOutside = false
                        )
                    }
                    formBuilder.getElement<CallbackFormField>(FormTag.addSubscribe.ordinal).apply {
                        setDescription(getString(R.string.property_subscription_list_count, "${currentSubscribe?.forms?.size ?: 0}", currentSubscribe?.maxPropertySubscribeAllow ?: ""))
                        setVisible(false)
                        G0(true)
                    }
                    formBuilder.getElement<c_2>(FormTag.AddBtn.ordinal).G0(false)
                    // All pending add state is cleared here so that the block at the end of this
                    // method skips agent creation and simply hides the loader.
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
                    // Add is enabled only when no buy/rent choice is active and the subscription
                    // list has no selected key, so the user cannot add while viewing or editing an
                    // existing entry.
                    if(!buyRentElement.isSelected){
                        val subscribeListElement: DropDownFormElement = formBuilder.getElement(FormTag.subscribeList.ordinal)
                        val enabled = subscribeListElement.selectedKey.isNullOrEmpty()
                        formBuilder.getElement<c_2>(FormTag.AddBtn.ordinal).G0(enabled)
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
                        // An option is marked selected when its id matches selectedFormsItem,
                        // which keeps the user's choice after the list is rebuilt.
                        categoryItems.add(CategoryItem(formsItem.subscribeId,formsItem.subCustomname,formsItem.subscribeId == selectedFormsItem?.subscribeId, description = latestFireDate))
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

        // This branch is a plain refresh. It reselects a pending subscription if there is one, and
        // otherwise just hides the loader; pendingSubscribeId is read again here because the limit
        // branch may have just set it to null.
        if (!addRequested && criteriaJson.isNullOrEmpty()) {
            if (pendingSubscribeId != null) {
                selectRadioValue(FormTag.subscribeList.ordinal, pendingSubscribeId!!)
            } else {
                setLoadingVisible(false)
            }
        }else{
            // criteriaJson is expected to be a JSON array of string pairs. Pairs matched by
            // shouldRemoveFilterPair are dropped before the agent action uses them. If
            // criteriaJson is empty, filterPairs is not assigned here, so it must already have
            // been set elsewhere.
            if (!criteriaJson.isNullOrEmpty()) {
                val pairListType = object : TypeToken<MutableList<Pair<String, String>>>() {}.type
                filterPairs = Gson().fromJson(criteriaJson, pairListType)
                filterPairs.removeIf { shouldRemoveFilterPair(it) }
            }
            createAgentAction()?.invoke()
        }
    }

    companion object {}

    /**
     * Elements are looked up by ordinal, so reordering these entries changes which element each
     * tag refers to. The string values are not unique (several are empty, and two entries are
     * "price"), so they cannot serve as lookup keys.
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
}
