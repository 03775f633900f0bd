package com.torsavio.hse28_2.propertySubscribe.controller

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import api.model.MemberStatus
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
import app.model2.Location2
import app.model2.MainType
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.PaymentBonusGroupValueItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.logAnalyticsEvent
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.thejuki.kformmaster.model.FormButtonElement
import formbuilder.FormBuilder
import hk.com.squarefoot.app.BuildConfig
import hk.com.squarefoot.app.R

/**
 * This activity acts as delegate for the subscribe, property-menu and member models. Callbacks it
 * does not need are left as empty bodies.
 */
class PropertySubscribeActivity : AppCompatActivity(), PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate, Member_DataModelDelegate, MemberLoginViewControllerDelegate {

    lateinit var formBuilder: FormBuilder
    var formsItem: FormsItem? = null
    var memberStatus: MemberStatus? = null
    var buyChecked: Boolean = true
    val logTag: String = ""
    var districtsReady: Boolean = false
    var isEditing: Boolean = false
    var subscribeId: String? = null
    /**
     * The data model is made on first use and gets this activity as its delegate, so every model
     * callback comes back here.
     */
    val subscribeDataModel: PropertySubscribeDataModel by lazy {
        val d = PropertySubscribeDataModel()
        d.delegate = this
        d
    }
    var buyRentType: Property_Key.BuyRent? = null
    var defaultSubscribeId: String? = null
    var filterPairs: List<Pair<String, String>> = emptyList()
    var criteriaJson: String? = null
    var followCatId: String? = null
    var buyRentLocked2: Boolean = false
    var formVisibleView: TextView? = null
    var fromMobileChannel: Boolean = false

    override fun didAddEdit(result: String?, msg: String?) {
        // Server callbacks can land after the activity has started finishing; returning early
        // keeps dialogs and form changes off a closing activity.
        if (isFinishing) {
            return
        }
        Log.i(logTag, "didAddEdit - $msg")
        // The preset id, criteria and category are cleared so a later form load does not apply
        // them a second time.
        defaultSubscribeId = null
        criteriaJson = null
        followCatId = null

        // Hide submit button once form is submitted
        formVisibleView?.let { it.visibility = View.GONE }

        // Parsed as formsItem?.subscribeId != "0", so a null formsItem or null subscribeId also
        // counts as an update; only an explicit "0" logs the add event.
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
        // In edit mode the subscription is requested again right away, so fresh data can load
        // while the alert is still on screen.
        if (isEditing) {
            subscribeId?.let {
                subscribeDataModel.requestSubscribe(it)
            }
            // The confirm callback differs by mode: editing uses getSearchCallback(), adding uses
            // createRefreshAction().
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
        // Loading is turned off last, after the reload request for an edit has been sent.
        setLoadingVisible(false)
    }

    override fun didDelete(result: String?, msg: String?) {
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
        // Loading is hidden here, but it is shown again below if subscribeId is set and a reload
        // is requested.
        setLoadingVisible(false)
        (formBuilder.getElement(FormTag.DeleteBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getElement(FormTag.AddBtn.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getElement(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).let {
            // The custom-name field is handled before the reload so the deleted subscription's
            // name is not left in the form.
            it.b()
            it.G0(false)
        }
        // With no subscribeId there is no reload, and loading stays hidden.
        subscribeId?.let {
            setLoadingVisible(true)
            subscribeDataModel.requestSubscribe(it)
        }
        // The success text is built from the delete and subscription labels only when result is
        // exactly "1"; any other result shows the server message as it is.
        if (result == "1") {
            val consumerName = getString(R.string.common_delete) + getString(R.string.property_subscription)
            val messageStr = String.format(getString(R.string.common_success), consumerName)
            this.showAlertDialog(msg = messageStr,
                    confirmTitle = getString(R.string.common_confirm)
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
        if (isFinishing) {
            return
        }
        // The loading state is cleared before the alert; the fatal, redirectTo and
        // dismissVCOnCancel arguments have no effect here.
        setLoadingVisible(false)
        this.showAlertDialog(msg = errorMsg,
                confirmTitle = getString(R.string.common_confirm)

        )
    }

    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {}
    override fun didGetMemberInfo(memberInfo: MemberInfo?) {}

    override fun didLoadAddSubscribeForm(subscribeItem: FormsItem?) {
        // formsItem is stored before the readiness check, so a form that arrives before
        // formBuilder is set up is still kept, though nothing is drawn from it here.
        formsItem = subscribeItem
        if (!isFormBuilderReady() || isFinishing)
            return
        setLoadingVisible(false)
        hideAllFormFields()
        formVisibleView?.let {
            it.text = getString(R.string.common_submit)
            it.visibility = View.VISIBLE
        }


        // When buyRentLocked2 is set, the preset tag is restored whatever criteriaJson holds.
        if (!buyRentLocked2) {
            // The null check is covered by the elvis default, since a null criteriaJson gives
            // length 0; both branches clear the buy/rent selection first.
            if (criteriaJson == null || criteriaJson?.length ?: 0 <= 0) {
                (formBuilder.getElement(FormTag.buyRent.ordinal) as SingleSelectFormItem).clearSelection()
            } else {
                (formBuilder.getElement(FormTag.buyRent.ordinal) as SingleSelectFormItem).clearSelection()
                // A preset buy/rent tag is reselected only when criteriaJson is non-empty, so an
                // empty criteria opens the form with no buy/rent choice.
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

        // buyChecked is true exactly when the loaded form has no propertyListingInputsAdapter,
        // including when formsItem is null.
        buyChecked = formsItem?.propertyListingInputsAdapter == null
        val sCheck2 = filterPairs.find { it.first == "locations" }?.second
        // districtsReady is true when filterPairs has no "locations" entry or its value is empty;
        // any non-empty value leaves it false.
        districtsReady = if (sCheck2 == null || sCheck2?.length ?: 0 == 0) true else false

        // just select one
        (formBuilder.getElement(FormTag.targetWindow.ordinal) as SingleSelectFormItem).let {
            it.G0(true)
            // When formsItem is null or no list item matches targetWindow, categoryItem is null
            // and the active option is left as it was.
            val categoryItem = getListItems().find { it.id == formsItem?.targetWindow }
            categoryItem?.let {
                    item -> it.setActiveOption(item)
            }
        }

        (formBuilder.getElement(FormTag.addSubscribe.ordinal) as PaymentBonusGroupValueItem).setVisible(false)
        ((formBuilder.getElement(FormTag.subscribeList.ordinal) as SingleSelectFormItem).let {
            // Clearing the selection and then setting an empty key leaves no subscription chosen
            // while the add form is shown.
            it.clearSelection()
            it.setSelectedKey("")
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
        Log.i(logTag, "didLoginWithMemberStatus - $result")
        this.memberStatus = memberStatus
        // equals on a nullable String gives false for null, so a missing result falls through to
        // the agent login dialog.
        if (result.equals("1")) {
            // After a successful login the subscription is loaded only when subscribeId is set;
            // otherwise nothing is requested.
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
        return
    }
}
