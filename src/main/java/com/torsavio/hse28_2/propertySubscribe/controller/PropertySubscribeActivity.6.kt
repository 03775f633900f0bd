package com.torsavio.hse28_2.propertySubscribe.controller

import api.model.MemberStatus
import android.util.Log
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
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
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.header
import hk.com.squarefoot.app.R
import app.model2.Location2
import app.search.AppNavigation
import app.search.OtherData

class PropertySubscribeActivity :
    AppCompatActivity(),
    PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate,
    Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {
    private val logTag = "PropertySubscribeActivity"

    companion object {

        /**
         * Builds the elements of the subscription form.
         */
        fun buildForm(activity: PropertySubscribeActivity, form: FormBuilder) {
            form.customLabel(FormTag.subscriptionDesc.ordinal) {
                buildSubscriptionDescLabel(activity, this)
            }

            form.requiredHeader {
                configureRequiredHeader(this)
            }
            form.buildDatePickerElement(
                FormTag.addSubscribe.ordinal,
            ) {
                setupSubscribeButton(activity, this)
            }
            form.cusPickerDropDown(
                FormTag.subscribeList.ordinal,
            ) {
                showSubscribeList(activity, this)
            }
            form.customLabel(
                FormTag.subscribeID.ordinal,
            ) {
                buildSubscribeID(activity, this)
            }
            form.customEditText(
                FormTag.sub_customname.ordinal,
            ) {
                buildSubscriptionNameField(activity, this)
            }
            form.customLabel(
                FormTag.popupSetting.ordinal,
            ) {
                buildPushSettingsLabel(activity, this)
            }
            form.cusPickerDropDown(
                FormTag.targetWindow.ordinal,
            ) {
                buildTargetWindowPicker(activity, form, this)
            }
            form.buildListElement(
                FormTag.isEmail.ordinal,
            ) {
                buildIsEmailSwitch(activity, this)
            }
            form.customLabel(
                FormTag.LatestFireDate.ordinal,
            ) {
                buildLastFireDateLabel(activity, this)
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
                buildTypeDropDown(activity, form, this)
            }
            form.cusMultiPickerDropDown(
                FormTag.subTypes.ordinal,
            ) {
                buildSubTypeDropDown(activity, form, this)
            }
            form.cusPickerDropDown(FormTag.subsubTypes.ordinal, ) {
                buildLandPremiumDropDown(activity, this)
            }

            form.cusPickerDropDown(FormTag.locations.ordinal) {
                buildLocationDropDown(activity, form, this)
            }

            form.cusMultiPickerDropDown(
                FormTag.subLocations.ordinal,
            ) {
                buildDistrictField(activity, form, this)
            }
            form.cusPickerDropDown(
                FormTag.subLocationsSingleSelect.ordinal,
            ) {
                buildDistrictSchoolPicker(activity, form, this)
            }
            form.cusMultiPickerDropDown(
                FormTag.cat_ids.ordinal,
            ) {
                buildEstatePicker(activity, this)
            }
            form.cusMultiPickerDropDown(
                FormTag.school_net.ordinal,
            ) {
                buildSchoolMultiPicker(activity, this)
            }
            form.button(
                FormTag.ShowMoreBtn.ordinal,
            ) {
                setupCriteriaButton(activity, this)
            }
            form.cusMultiPickerDropDown(FormTag.priceRanges.ordinal) {
                setupPriceDropDown(activity, form, this)
            }
            form.cusMultiPickerDropDown(FormTag.rentPriceRanges.ordinal) {
                setupRentPriceDropDown(activity, form, this)
            }
            form.buildCustomRangeEditText(
                FormTag.cusPriceRange.ordinal,
            ) {
                setupRangeEditText(activity, this)
            }
            form.cusPickerDropDown(
                FormTag.landlordAgency.ordinal,
            ) {
                setupLandlordDropDown(activity, this)
            }
            form.cusMultiPickerDropDown(
                FormTag.roomRanges.ordinal,
            ) {
                setupRoomRangesField(activity, this)
            }
            form.cusPickerDropDown(
                FormTag.direction.ordinal,
            ) {
                setupDirectionField(activity, this)
            }
            form.cusPickerDropDown(
                FormTag.areaBuildSales.ordinal,
            ) {
                setupBuildSalesAreaField(activity, this)
            }
            form.cusMultiPickerDropDown(FormTag.areaRanges.ordinal) {
                setupAreaField(activity, form, this)
            }
            form.buildCustomRangeEditText(
                FormTag.cusAreaRange.ordinal,
            ) {
                configureAreaRange(activity, this)
            }
            form.cusPickerDropDown(
                FormTag.yearRanges.ordinal,
            ) {
                buildYearRangesField(activity, this)
            }
            form.cusMultiPickerDropDown(FormTag.floors.ordinal) {
                buildFloorsField(activity, this)
            }

            // Buttons
            form.requiredHeader(
                FormTag.BtnHeader.ordinal,
            ) {
                buildBtnHeader(this)
            }
            form.button(
                FormTag.AddBtn.ordinal,
            ) {
                configureAddSubscribeButton(activity, this)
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
                buildResetButton(activity, this)
            }
            form.requiredHeader(
                FormTag.DeleteBtnHeader.ordinal,
            ) {
                buildRequiredHeader(this)
            }
            form.button(
                FormTag.DeleteBtn.ordinal,
            ) {
                buildDeleteButton(activity, this)
            }
            form.header {
                buildHeader(activity, this)
            }
        }

        private fun configureRequiredHeader(header: FormHeaderElement) {
            header.e0(false)
        }

        private fun buildSubmitButton(activity: PropertySubscribeActivity, button: c_2) {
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
            label.z0(activity.getString(R.string.property_subscription_criteria))
            label.T0(12.0f)
            label.B0(activity.getColor(R.color.color_LightGray))
            label.Y(activity.getColor(R.color.color_HeaderBg))
            label.e0(false)
            label.G0(false)
        }

        private fun buildSubscriptionDescLabel(activity: PropertySubscribeActivity, label: SpannableFormElement) {
            label.z0(
                activity.getString(
                    R.string.property_subscription_desc,
                    activity.getString(com.xiaomi.R.string.app_name),
                ),
            )
            label.T0(14.0f)
            label.B0(activity.getColor(R.color.color_black))
            label.Y(activity.getColor(R.color.color_white))
            // The description label's visibility-related flag follows descriptionFlag as it stands
            // while the form is built.
            label.G0(activity.descriptionFlag)
            label.e0(false)
        }

        private fun buildBuyRentPicker(activity: PropertySubscribeActivity, dropDown: DropDownFormElement) {
            dropDown.z0(activity.getString(R.string.property_subscription_buyRent))
            // The buy/rent picker is filled with the residential/commercial/parking groups from
            // formItemsValue.
            dropDown.Q0(activity.formItemsValue())
            dropDown.e0(false)
            dropDown.W0(true)
            dropDown.G0(false)
            dropDown.T().add { s, e ->
                onBuyRentSelected(activity, s, e)
            }
        }

        private fun buildSearchButton(activity: PropertySubscribeActivity, button: c_2) {
            button.E0(activity.getString(R.string.property_subscription_search_now))
            button.F0(activity.getColor(R.color.colorWhite))
            button.Y(activity.getColor(R.color.color_hse28green))
            button.G0(false)
            button.e0(false)
            button.T().add { s, e ->
                onSearchClicked(activity, s, e)
            }
        }

        private fun onAddClicked(activity: PropertySubscribeActivity, s: String?, e: a_2<String>) {
            activity.addSubscribeAction().invoke()
        }

        private fun onSubmitClicked(activity: PropertySubscribeActivity, s: String?, e: a_2<String>) {
            activity.submitSubscription()
        }

        private fun onSearchClicked(activity: PropertySubscribeActivity, s: String?, e: a_2<String>) {
            activity.searchNow()
        }

        // Matches search parameters that carry the subsubTypes key.
        private fun isSubsubTypesParam(it: Pair<String, *>): Boolean {
            // Compares the key with the subsubTypes tag's value rather than its ordinal, since
            // search parameters use the string keys.
            return it.first == FormTag.subsubTypes.value
        }

        // Matches the "locations" parameter set to "hkonly".
        private fun isHkOnlyLocation(it: Pair<*, *>): Boolean {
            // Both the key and the value must match; any other locations value returns false.
            return it.first == "locations" && it.second == "hkonly"
        }
    }

    private lateinit var formBuilder: FormBuilder
    private var isEditingMode = false
    private var isInitializing = false
    private var isUpdatingUI = false
    private var hasMemberLogin = false
    private var shouldOpenNotificationSettings = false
    private var followCatId: String? = null

    private var isDistrictReady = false

    private var descriptionFlag = false

    private var buyRentType: Property_Key.BuyRent? = null

    private val criteriaMap: MutableMap<String, String> = mutableMapOf()

    private var memberStatus: MemberStatus? = null

    private var formVisibleView: TextView? = null
    private var contentLayout: LinearLayout? = null
    private var bottomContainer: FrameLayout? = null

    private var rootLayout: RelativeLayout? = null

    private val subscribeDataModel by lazy { getDataModel<PropertySubscribeDataModel>() }

    private val memberDataModel by lazy { getDataModel<Member_DataModel>() }

    private val loginController: MemberLoginViewController by lazy {
        MemberLoginViewController().apply { delegate = this@PropertySubscribeActivity }
    }

    private val propertyMenuDataModel = lazy { getDataModel<PropertyMenuDataModel>() }

    private var mobilePageChannel: Property_Key.MobilePageChannel? = null

    /**
     * Groups the main types into residential (values 1, 2), commercial (3, 4) and parking (5); a
     * main type with any other value appears in no group. Built once on first use, since it needs
     * the activity's resources.
     */
    private val formList = lazy {
        val propertyMainTypes = PropertyMenuDataModel.getPropertyMainType(this)
        listOf(
            CategoryItem(
                "R",
                getString(R.string.property_type_residential),
                false,
                propertyMainTypes.filter { it.value in listOf("1", "2") },
                false, CategoryItem.Display.ITEMS
            ),
            CategoryItem(
                "C",
                getString(R.string.property_type_commercial),
                false,
                propertyMainTypes.filter { it.value in listOf("3", "4") },
                false, CategoryItem.Display.ITEMS

            ),
            CategoryItem(
                "P",
                getString(R.string.property_wd_parkhs),
                false,
                propertyMainTypes.filter { it.value in listOf("5") },
                false, CategoryItem.Display.ITEMS

            )
        )
    }

    /**
     * Maps each result key to its handler and the result code list it is registered with; built on
     * first access because the handlers call methods on this activity.
     */
    private val resultMap = lazy {
        mutableMapOf(
            FormTag.propertyList.value to Pair({ onPropertyListResult() }, listOf(5501)),
            FormTag.subscRationResult.value to Pair({ onSubscriptionResult() }, listOf(5001)),
            FormTag.pushTokenResult.value to Pair({ onPushTokenDispatchResult() }, listOf(5003))
        )
    }

    /**
     * The flag is set before launching the settings screen so the activity can tell, on returning,
     * that the user went there from here.
     */
    private fun openNotificationSettings() {
        shouldOpenNotificationSettings = true
        startActivity(notificationSettingsIntent(this))
    }

    /**
     * Copies the location's children as subcategories using groupId and groupName; null children
     * are skipped, and a null child list leaves subCategories unset rather than empty.
     */
    private fun toCategoryItem(location: Location2) : CategoryItem {
        var item = CategoryItem(
            location.value,
            location.catname
        )
        val children = location.children
        if (children != null) {
            item.subCategories = arrayListOf()
            for (child in children) {
                if(child != null){
                    item.subCategories?.add(
                        CategoryItem(
                            child.groupId.toString(),
                            child.groupName
                        )
                    )
                }
            }
        }
        return item
    }

    private fun buildAppNavigation(
        buyRent: String,
        formSearchData: Map<String, String>
    ): AppNavigation {
        // Only decides whether to run the estate lookup; an absent or empty cat_ids entry skips
        // it, since the length falls back to 0.
        if ((formSearchData[FormTag.cat_ids.value]?.length ?: 0) > 0) {
            // Looks up the selected estate item; the result is not used.
            val fList: List<CategoryItem> = (formBuilder.getElement(FormTag.cat_ids.ordinal) as PickerFormItem).K0()
            fList.firstOrNull { it.id.equals(criteriaMap[FormTag.cat_ids.value]) }
        }
        var type = ""

        if ((formSearchData[FormTag.mainType.value]?.length ?: 0) > 0) {
            type = formSearchData[FormTag.mainType.value] ?: ""
        }
        // Strips the channel's own type code and every comma from the main type, so only the
        // remaining code goes to OtherData; with no channel, replace("") leaves the value
        // unchanged before the commas are removed.
        type = type.replace(mobilePageChannel?.type() ?: "", "").replace(",", "")
        val channelTag = mobilePageChannel?.tag
        var locations = criteriaMap[FormTag.locations.value] ?: ""
        // The single-select district is appended after the top-level location with a comma, e.g.
        // "hk" and "12" give "hk,12"; an empty top-level value still yields a leading comma.
        if ((criteriaMap[FormTag.subLocationsSingleSelect.value] ?: "").length > 0) {
            locations = locations + "," + criteriaMap[FormTag.subLocationsSingleSelect.value].toString()
            Log.i(logTag, "Fetching FCM registration token failed(UserID:" + memberStatus?.userId + ")")
        }
        // School net values are appended the same way, after any single-select district, so the
        // order is location, district, school net.
        if ((criteriaMap[FormTag.school_net.value] ?: "").length > 0) {
            locations = locations + "," + criteriaMap[FormTag.school_net.value].toString()
            Log.i(logTag, "Fetching FCM registration token failed(UserID:" + memberStatus?.userId + ")")
        }
        // Every missing criterion becomes an empty string, so OtherData never receives null; the
        // navigation always targets the property search sub-application.
        return AppNavigation(
            data = OtherData(
                criteriaMap[FormTag.cat_ids.value] ?: "",
                "",
                buyRent,
                locations,
                mainType = type,
                priceRanges = if (buyRent == "buy") criteriaMap[FormTag.priceRanges.value] ?: "" else criteriaMap[FormTag.rentPriceRanges.value] ?: "",
                price_by_text = criteriaMap["price_by_text"] ?: "",
                roomRanges = criteriaMap[FormTag.roomRanges.value] ?: "",
                yearRanges = criteriaMap[FormTag.yearRanges.value] ?: "",
                areaRanges = criteriaMap[FormTag.areaRanges.value] ?: "",
                areaRange_by_text = criteriaMap["areaRange_by_text"] ?: "",
                areaBuildSales = criteriaMap[FormTag.areaBuildSales.value] ?: "",
                floors = criteriaMap[FormTag.floors.value] ?: "",
                landlordAgency = "",
                landlordAgency_text = criteriaMap[FormTag.landlordAgency.value] ?: "",
                sortBy = criteriaMap["sortBy"] ?: "",
                mobilePageChannel = channelTag ?: "",
                search_words = criteriaMap["search_words"] ?: "",
                search_words_thing = criteriaMap["search_words_thing"] ?: "",
                search_words_value = criteriaMap["search_words_value"] ?: "",
                search_words_cat_id = criteriaMap[FormTag.cat_ids.value] ?: "",
                search_words_loc = "",
                direction = criteriaMap["direction"] ?: ""
            ),
            target = "",
            property = AppNavigationDataModel.APPLICATION.property.tag,
            subnavigation = "",
            subForward = listOf(AppNavigationDataModel.SUBAPPLICATION.search.tag),
            canNavigation = true
        )
    }

    fun resultMapValue(): MutableMap<String, Pair<() -> Unit, List<Int>>> {
        return resultMap.value
    }

    private fun formItemsValue(): List<CategoryItem> {
        return formList.value
    }


    fun logTagValue(): String {
        return logTag
    }

    /**
     * Searches one estate by cat_ids; with no buy/rent type chosen, buyRent is sent as an empty
     * string.
     */
    fun sendCategorySearch(catID: String) {
        val buyRent = this.buyRentType?.tag ?: ""
        // send search to property submodule via PropertyMenuDataModel
        val parameters = mutableListOf<Pair<String, String>>()
        parameters.add(Pair("buyRent", buyRent))
        parameters.add(Pair("cat_ids", catID))
        getMenuDataModel().search(parameters)
    }



    /**
     * Sends a district search only when both buy/rent and a district are selected; with either
     * empty, nothing is sent, though the loading indicator may already be shown.
     */
    fun sendSearch(isSingleSelected: Boolean) {
        // The loading indicator is shown only once districts are ready, so searches fired while
        // the form is still being filled do not show it.
        if (isDistrictReady) {
            setLoadingVisible(true)
        }
        val buyRent = (formBuilder.getElement(FormTag.buyRent.ordinal) as DropDownFormElement).S()

        // isSingleSelected picks which district element to read: the single-select dropdown or the
        // multi-select picker.
        val subLocationsSelectedValue = if (isSingleSelected) {
            (formBuilder.getElement(FormTag.subLocationsSingleSelect.ordinal) as DropDownFormElement).S()
        } else {
            (formBuilder.getElement(FormTag.subLocations.ordinal) as PickerFormItem).S()
        }

        // The return value is not kept; the search below uses mobilePageChannel as currently
        // stored.
        channelCodeToTag((formBuilder.getElement(FormTag.mainType.ordinal) as DropDownFormElement).S())

        if(buyRent.length > 0 && subLocationsSelectedValue.length > 0 ){
            val parameters = mutableListOf<Pair<String, Any?>>()
            // With no channel set, mainType and mobilePageChannel are left out of the parameters
            // entirely.
            mobilePageChannel?.let { channel ->
                parameters.add(Pair("mainType", channel.type()))
                parameters.add(Pair("mobilePageChannel", channel.tag))
            }
            parameters.add(Pair("buyRent", buyRent))
            parameters.add(Pair("locations", subLocationsSelectedValue))
            parameters.add(Pair("search_words_thing", "cat_ids"))
            getMenuDataModel().search(parameters)
        }
    }

    /**
     * Returns found=false and the input unchanged when the list is null or holds no item with a
     * matching id; the result itself is never null.
     */
    fun findMatchingItem(item: List<CategoryItem>?, selected: String): Pair<Boolean, String>? {
        var found: Boolean = false
        var id: String = selected
        item?.let {
            for(element in it) {
                // Stops at the first match, so with duplicate ids the earliest item wins.
                if(element.id == selected) {
                    found = true
                    id = element.id.toString()
                    break
                }
            }

        }

        return Pair(found, id)
    }


}
