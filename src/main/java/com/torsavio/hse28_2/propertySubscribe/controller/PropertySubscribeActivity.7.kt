package com.torsavio.hse28_2.propertySubscribe.controller

import androidx.appcompat.app.AppCompatActivity
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import hk.com.squarefoot.app.R
import kotlin.Pair
import formbuilder.FormBuilder

class PropertySubscribeActivity : AppCompatActivity(),
        PropertySubscribeDataModelDelegate,
        PropertyMenuDataModelDelegate,
        Member_DataModelDelegate,
        MemberLoginViewControllerDelegate {

    private lateinit var formBuilder: FormBuilder
    val menuDataModel: PropertyMenuDataModel by lazy {
        PropertyMenuDataModel()
    }
    val subscribeDataModel: PropertySubscribeDataModel by lazy {
        PropertySubscribeDataModel()
    }
    /**
     * This stays an empty list here; nothing shown adds to it.
     */
    val listItems: List<CategoryItem> by lazy {
        ArrayList<CategoryItem>()
    }

    // tag of the selected buy/rent option
    private var buyRent: String? = null
    var buyRentType: Property_Key.BuyRent? = null
    var mobilePageChannel: Property_Key.MobilePageChannel? = null

    /**
     * The sub-type picker is hidden first, and the page channel is copied to the menu model before
     * the request, so each request carries the current channel.
     */
    fun onBuyRentChanged(type: String) {

        buyRent = type
        (formBuilder.g(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
        menuDataModel.mobilePageChannel = mobilePageChannel

        when (type) {
            Property_Key.BuyRent.RENT.tag -> {
                // Loading is shown before the menu request; any value of type other than the RENT
                // or BUY tags or "both" only updates buyRent and hides the sub-type picker.
                setLoadingVisible(true)
                buyRentType = Property_Key.BuyRent.RENT
                menuDataModel.buyRent = Property_Key.BuyRent.RENT
                menuDataModel.requestDataByBuyRent(ArrayList())

                // The custom price range hints and text use the dollar unit for rent; the buy
                // branch uses the ten-thousand unit instead.
                val cusPriceRange = formBuilder.g(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement

                cusPriceRange.setMinHint(getString(R.string.property_list_min_with_unit, getString(R.string.property_dollar)))
                cusPriceRange.setMaxHint(getString(R.string.property_list_max_with_unit, getString(R.string.property_dollar)))
                cusPriceRange.text = getString(R.string.property_dollar)
            }
            // "both" takes the same path as BUY, so the loaded menu, stored type and price units
            // are all the buy ones; only the RENT tag selects rent data and dollar units.
            Property_Key.BuyRent.BUY.tag, "both" -> {
                setLoadingVisible(true)
                buyRentType = Property_Key.BuyRent.BUY
                menuDataModel.buyRent = Property_Key.BuyRent.BUY
                menuDataModel.requestDataByBuyRent(ArrayList())

                val cusPriceRange = formBuilder.g(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement
                cusPriceRange.setMinHint(getString(R.string.property_list_min_with_unit, getString(R.string.property_10K)))
                cusPriceRange.setMaxHint(getString(R.string.property_list_max_with_unit, getString(R.string.property_10K)))
                cusPriceRange.text = getString(R.string.property_10K)
            }
        }
    }

    fun validateElement(element: a_2<*>): Pair<Int, String>? {
        when (element.H()) {
            // Only these tags are checked for emptiness; every other element keeps whatever error
            // state it already had before the q() check below.
            FormTag.targetWindow.ordinal,
            FormTag.buyRent.ordinal,
            FormTag.mainType.ordinal,
            FormTag.locations.ordinal,
            FormTag.subLocations.ordinal,
            FormTag.sub_customname.ordinal ->
            {
                // Input made only of spaces trims to empty and is marked required; any other
                // content clears the error by passing null.
                if (element.S().trim().isEmpty()) element.k0(getString(R.string.form_required))
                else element.k0(null)
            }
        }
        // An element counts as invalid only when q() is non-null after the checks above; the
        // returned first value is u() minus one, so an element with u() of 3 gives 2, paired with
        // the tag's name from getFormTagValue.
        if (element.q() != null) return Pair(element.u() - 1, getFormTagValue(element.H()))
        return null
    }

    /**
     * Toggle the advanced form fields visible, the show more button is shown while they are hidden
     * @param {isVisable} - true for show form, false for hide form
     */
    fun setAdvancedFieldsVisible(isVisable: Boolean) {
        // Each method below looks up form items by tag ordinal and casts them, so it must not run
        // until the form builder is set up; before that it does nothing.
        if (!isFormBuilderReady()) return
        (formBuilder.g(FormTag.ShowMoreBtn.ordinal) as c_2).G0(!isVisable)
        /****** Advanced Screen Fields ******/
        (formBuilder.g(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.g(FormTag.roomRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.direction.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.g(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.g(FormTag.areaRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.floors.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(isVisable)
        // Anything other than the BUY tag, including null before a choice is made and "both",
        // shows the rent price picker, even though "both" loads buy data in onBuyRentChanged.
        if (buyRent == Property_Key.BuyRent.BUY.tag) {
            (formBuilder.g(FormTag.priceRanges.ordinal) as PickerFormItem).G0(isVisable)
        } else {
            (formBuilder.g(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(isVisable)
        }
        (formBuilder.g(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).G0(
                !(formBuilder.g(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).getOptions().isEmpty() && isVisable
        )
        /****** Advanced Screen Fields ******/
    }

    /**
     * Hides every field and button, clears the custom name, the target window selection and the
     * subscription ID text, so the form shows nothing until a later visibility call.
     */
    fun hideAllFormFields() {
        if (!isFormBuilderReady()) return
        (formBuilder.g(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.g(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.subsubTypes.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.g(FormTag.locations.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.g(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.cat_ids.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.roomRanges.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.direction.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.g(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.g(FormTag.areaRanges.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.floors.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.g(FormTag.priceRanges.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.g(FormTag.subLocationsSingleSelect.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.g(FormTag.school_net.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.buyRent.ordinal) as SingleSelectFormItem).G0(false)
        (formBuilder.g(FormTag.sub_customname.ordinal) as FormCustomEditTextElement).let {
            // The custom name field is cleared before it is hidden, so stale text is not kept.
            it.b()
            it.G0(false)
        }
        (formBuilder.g(FormTag.targetWindow.ordinal) as SingleSelectFormItem).apply {
            G0(false)
            // The target window selection is set to null along with hiding it.
            T0(null)
        }
        (formBuilder.g(FormTag.subscribeID.ordinal) as SpannableFormElement).apply {
            z0("")
        }
        (formBuilder.g(FormTag.isEmail.ordinal) as TextFormElement2).G0(false)
        (formBuilder.g(FormTag.subscribeID.ordinal) as SpannableFormElement).G0(false)
        (formBuilder.g(FormTag.subscribeCriteria.ordinal) as SpannableFormElement).G0(false)
        (formBuilder.g(FormTag.popupSetting.ordinal) as SpannableFormElement).G0(false)
        (formBuilder.g(FormTag.LatestFireDate.ordinal) as SpannableFormElement).G0(false)
        (formBuilder.g(FormTag.EditBtn.ordinal) as c_2).G0(false)
        (formBuilder.g(FormTag.ResetBtn.ordinal) as c_2).G0(false)
        (formBuilder.g(FormTag.SubmitBtn.ordinal) as c_2).G0(false)
        (formBuilder.g(FormTag.ShowMoreBtn.ordinal) as c_2).G0(false)
        (formBuilder.g(FormTag.DeleteBtnHeader.ordinal) as TextViewFormField).G0(false)
        (formBuilder.g(FormTag.DeleteBtn.ordinal) as c_2).G0(false)
        (formBuilder.g(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement).G0(false)
        (formBuilder.g(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement).G0(false)
    }

    /**
     * Switches between edit mode and summary mode: passing true shows the edit fields and buttons
     * and hides the summary, passing false does the reverse. The subscription ID text is always
     * cleared either way.
     */
    fun setFormFieldsVisible(isVisable: Boolean) {
        if (!isFormBuilderReady()) return
        (formBuilder.g(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.g(FormTag.subTypes.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.locations.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.g(FormTag.subLocations.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.roomRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.direction.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.g(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.g(FormTag.areaRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.floors.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.g(FormTag.priceRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(isVisable)
        (formBuilder.g(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).G0(isVisable)
        (formBuilder.g(FormTag.LatestFireDate.ordinal) as SpannableFormElement).G0(isVisable)
        (formBuilder.g(FormTag.EditBtn.ordinal) as c_2).G0(isVisable)
        (formBuilder.g(FormTag.DeleteBtnHeader.ordinal) as TextViewFormField).G0(isVisable)
        (formBuilder.g(FormTag.DeleteBtn.ordinal) as c_2).G0(isVisable)
        (formBuilder.g(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement).G0(isVisable)
        (formBuilder.g(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement).G0(isVisable)
        (formBuilder.g(FormTag.AddBtn.ordinal) as c_2).G0(isVisable)
        (formBuilder.g(FormTag.popupSetting.ordinal) as SpannableFormElement).G0(!isVisable)
        (formBuilder.g(FormTag.subscribeID.ordinal) as SpannableFormElement).G0(!isVisable)
        (formBuilder.g(FormTag.subscribeCriteria.ordinal) as SpannableFormElement).G0(!isVisable)
        (formBuilder.g(FormTag.subscribeID.ordinal) as SpannableFormElement).z0("")
        (formBuilder.g(FormTag.ResetBtn.ordinal) as c_2).G0(!isVisable)
        (formBuilder.g(FormTag.SubmitBtn.ordinal) as c_2).G0(!isVisable)
    }
}
