package com.torsavio.hse28_2.propertySubscribe.controller

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.isValidEmail
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import estate.PopularEstateListItem
import estate3.EstateListItem
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

/**
 * Receives estate, member and login callbacks; didRequestEstate fills the estate picker and, for a
 * single estate, prefills the custom name and the email switch.
 */
class PropertySubscribeActivity : AppCompatActivity(), PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate, Member_DataModelDelegate, MemberLoginViewControllerDelegate {

    lateinit var subscribeDataModelLazy: Lazy<PropertySubscribeDataModel>
    lateinit var filterPairs: List<Pair<String, String>>
    lateinit var locationIds: List<String>
    var subscribeId: String? = null
    var isDataLoaded: Boolean = false
    var buyRentType: Property_Key.BuyRent? = null

    var formReloadWaiting2: Boolean = false
    var formsItem: FormsItem? = null
    var buyRentLocked2: Boolean = false
    var districtsReady: Boolean = false

    lateinit var formBuilder: FormBuilder

    var fromMobileChannel: Boolean = false
    var busy: Boolean = false

    override fun didRequestEstate(estateList: List<EstateListItem>) {

        // Results that arrive after the activity has started finishing are dropped, so no form
        // element is touched.
        if (!isFinishing) {
            val data: MutableList<CategoryItem> = mutableListOf()

            // Exactly one estate is preselected and names the subscription; more than one gets an
            // "ALL" entry first; none shows the locations picker instead.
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
                    // The email switch is shown only when allowTodoEmailOptionEmail is a valid
                    // address and the target type is neither "HOLD" nor empty; otherwise it is
                    // hidden.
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

                    (formBuilder.getFormElement(FormTag.ShowMoreBtn.ordinal) as c_2).G0(buyRentLocked2)
                    // buyRentLocked2 sets the ShowMoreBtn visibility once and is then cleared, so
                    // later single-estate results hide the button.
                    buyRentLocked2 = false
                }

            } else if (estateList.count() > 1) {
                data.add(0,CategoryItem("ALL", getString(R.string.common_any), true))

                estateList.forEach {
                    data.add(CategoryItem(it.value, it.text))
                }
            } else {
                (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem).G0(true)
            }

            var isSchool = false

            // Clickability is set only on the first result; later results keep the default
            // clickable flags.
            if (!districtsReady) {
                districtsReady = true
                if (formsItem?.menuInputs?.catIds?.isNotEmpty() == true) {
                    // catIds is a comma-separated id list, e.g. "12,34" makes only options 12 and
                    // 34 clickable.
                    val catIds = formsItem?.menuInputs?.catIds?.split(",") ?: listOf()
                    data.forEach {d ->
                        d.clickable = catIds.contains(d.id)
                    }
                } else {
                    val locationsPair = (filterPairs.find {
                        it.first == "locations"
                    })

                    // The "null" text is removed before splitting, so "null,5" gives ["", "5"] and
                    // the empty entry matches no option id.
                    val searchingLocationsList = locationsPair?.second?.replace("null", "")?.split(",") ?: listOf()

                    val selectedLocation = (formBuilder.getFormElement(FormTag.locations.ordinal) as SingleSelectFormItem).S()
                    // Only a selected location listed in locationIds switches the picker title to
                    // the school label.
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

                        // When no searched location matches any option, the first entry is made
                        // clickable so the list is never fully disabled.
                        if (has && data.isNotEmpty()) {
                            data[0].clickable = has
                        }
                    }
                }
            }
            (formBuilder.getFormElement(FormTag.cat_ids.ordinal) as PickerFormItem).let {
                it.z0(if (isSchool) getString(R.string.property_subscription_school) else getString(R.string.property_subscription_estate))
                it.setOptions(data)
                // An empty option list hides the picker.
                it.G0(if (data.count() <= 0) false else true)
            }

            setLoadingVisible(false)
        }
    }

    override fun didRequestPopularEstate(popularEstateList: List<PopularEstateListItem>) {}

    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        when(tag) {
            // After the FCM token check, a pending load takes priority over a pending form reload;
            // each flag is cleared before the request so the subscription is fetched once.
            Member_DataModel.TAG.CheckFcmToken -> {
                if (isDataLoaded){
                    isDataLoaded = false
                    subscribeId?.let {
                        setLoadingVisible(true)
                        getSubscribeDataModel().requestSubscribe(it)
                    }
                } else if (formReloadWaiting2) {
                    formReloadWaiting2 = false
                    // A pending reload is consumed even when busy is false, and then no request is
                    // made.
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
}
