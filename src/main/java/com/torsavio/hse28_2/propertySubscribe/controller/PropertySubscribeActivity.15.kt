package com.torsavio.hse28_2.propertySubscribe.controller

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.menu.Config
import app.menu.MenuData
import app.menu.MenuField
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.MenuInputs
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder

class PropertySubscribeActivity : AppCompatActivity(),
        PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate, Member_DataModelDelegate, MemberLoginViewControllerDelegate {

    val logTag = "SubscribeInfoV10"
    val subscribeDataModel by lazy { PropertySubscribeDataModel() }

    var buyChecked: Boolean = false
    var districtsReady = false

    var buyRentLocked = false
    var buyRentLocked2 = false
    var followCatId: String? = ""
    var buyRent:String? = null

    lateinit var formBuilder: FormBuilder

    lateinit var menuOptions: Map<String, List<CategoryItem>>
    var criteriaJson: String? = null
    var menuCode: String? = null
    lateinit var filterPairs:List<Pair<String, String>>
    var formsItem: FormsItem? = null

    // Rebuilds the option lists of the form fields from the new menu data,
    // updates the state of each field, then refreshes the form and its buttons.
    override fun didRecieveDataUpdate(menuData: MenuData?) {
        Log.i(logTag, "didRecieveDataUpdate - end - ${menuData?.menu?.menuFields?.size}")
        val config = mutableMapOf<String, Config?>()
        val options = mutableMapOf<String, MutableList<CategoryItem>>()

        // A null menu or field list gives no iterations. menuOptions then becomes an empty map,
        // and the field-specific cases below change nothing.
        for (menuField in menuData?.menu?.menuFields.orEmpty<MenuField>()) {
            val menuItems = menuField.menuItems
            val childrenFields = menuField.childrenFields
            // Direct menu items take priority. Children are read only when the field has none of
            // its own, and each child is keyed by its own field name.
            if (!menuItems.isNullOrEmpty()) {
                config[menuField.field] = menuField.config
                // Items whose value is "hkonly" are dropped here. The cast to a mutable list
                // matters because the cases below insert "ALL" and "CUSTOM" entries into these
                // same lists.
                options[menuField.field] = X2(menuItems = menuItems.filter { it.value != "hkonly" }) as MutableList<CategoryItem>
            } else if (!childrenFields.isNullOrEmpty()) {
                for (childField in childrenFields) {
                    config[childField.field] = childField.config
                    // Child items are not filtered for "hkonly", unlike top-level items.
                    options[childField.field] = X2(menuItems = childField.menuItems) as MutableList<CategoryItem>
                }
            }
        }

        // menuOptions holds the same list objects as options, so the "ALL" and "CUSTOM" entries
        // added below also appear in menuOptions.
        menuOptions = options

        for ((field, value) in options) {
            when (field) {
                "floors" -> {
                    (formBuilder.g(FormTag.floors.ordinal) as PickerFormItem)
                            .G0(value.size > 0)
                    // Visibility was decided from the size before "ALL" was added. An empty menu
                    // list stays hidden even though it then holds the "Any" entry. Example: 0
                    // items gives G0(false) and a one-item picker.
                    value.add(0,  CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    (formBuilder.g(FormTag.floors.ordinal) as PickerFormItem).setOptions(value.toList())
                }
                "locations" -> {
                    (formBuilder.g(FormTag.locations.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    (formBuilder.g(FormTag.locations.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "roomRange" -> {
                    (formBuilder.g(FormTag.roomRanges.ordinal) as PickerFormItem)
                            .G0(value.size > 0)

                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))

                    (formBuilder.g(FormTag.roomRanges.ordinal) as PickerFormItem).setOptions(value.toList())
                }
                "direction" -> {
                    (formBuilder.g(FormTag.direction.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    (formBuilder.g(FormTag.direction.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "landlordAgency" -> {
                    (formBuilder.g(FormTag.landlordAgency.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    (formBuilder.g(FormTag.landlordAgency.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "yearRange" -> {
                    (formBuilder.g(FormTag.yearRanges.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    (formBuilder.g(FormTag.yearRanges.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "areaRange" -> {
                    (formBuilder.g(FormTag.areaRanges.ordinal) as PickerFormItem)
                            .G0(value.size > 0)
                    (formBuilder.g(FormTag.areaRanges.ordinal) as PickerFormItem)
                            .setFilterEnabled(config[field]?.allowMultipleSelectFillGap?: false)
                    value.add(0, CategoryItem(
                            "ALL",
                            getString(R.string.common_any),
                            true
                    ))
                    // "CUSTOM" is appended last, after the real ranges. "ALL" stays first, so four
                    // server ranges become six options.
                    value.add(value.size, CategoryItem(
                            "CUSTOM",
                            getString(R.string.common_custom)
                    ))
                    (formBuilder.g(FormTag.areaRanges.ordinal) as PickerFormItem).setOptions(value.toList())
                }
                "mainType" -> {
                    (formBuilder.g(FormTag.mainType.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    (formBuilder.g(FormTag.mainType.ordinal) as SingleSelectFormItem).setOptions(value.toList())

                    // The options are set a second time after "ALL" is inserted. The list left on
                    // the field starts with "Any", and visibility still reflects the size before
                    // the insert.
                    value.add(0, CategoryItem("ALL", getString(R.string.common_any), true))
                    (formBuilder.g(FormTag.mainType.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
                "areaOption" -> {
                    (formBuilder.g(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem)
                            .G0(value.size > 0)
                    (formBuilder.g(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).setOptions(value.toList())
                }
            }
        }

        (formBuilder.g(FormTag.cusPriceRange.ordinal) as FormCustomRangeEditTextElement)
                .G0(false)
        (formBuilder.g(FormTag.cusAreaRange.ordinal) as FormCustomRangeEditTextElement)
                .G0(false)

        // Only "buy", "rent" and "both" change the price pickers. A null or other value leaves
        // their options and visibility as they were.
        when (buyRent) {
            "buy" -> {

                (formBuilder.g(FormTag.priceRanges.ordinal) as PickerFormItem).setOptions( options["price"]?.let {
                    // This mutates options["price"] in place. The size check below therefore
                    // already counts "ALL" and "CUSTOM", so the picker is shown whenever the menu
                    // has a price field at all. A missing field gives an empty list and a hidden
                    // picker.
                    it.add(0, CategoryItem("ALL", getString(R.string.common_any), true))
                    it.add(CategoryItem("CUSTOM", getString(R.string.common_custom)))
                    it.toList()
                } ?: mutableListOf())

                (formBuilder.g(FormTag.priceRanges.ordinal) as PickerFormItem).setFilterEnabled(config["price"]?.allowMultipleSelectFillGap?: false)

                (formBuilder.g(FormTag.priceRanges.ordinal) as PickerFormItem)
                        .G0(options["price"]?.size ?: 0 > 0)
                (formBuilder.g(FormTag.rentPriceRanges.ordinal) as PickerFormItem)
                        .G0(false)
            }
            "rent" -> {

                (formBuilder.g(FormTag.rentPriceRanges.ordinal) as PickerFormItem).setOptions( options["price"]?.let {
                    // Same as the buy branch, but for the rent picker. Only one of the two price
                    // pickers is left visible.
                    it.add(0, CategoryItem("ALL", getString(R.string.common_any), true))
                    it.add(CategoryItem("CUSTOM", getString(R.string.common_custom)))
                    it.toList()
                } ?: mutableListOf())

                (formBuilder.g(FormTag.rentPriceRanges.ordinal) as PickerFormItem).setFilterEnabled(config["price"]?.allowMultipleSelectFillGap?: false)

                (formBuilder.g(FormTag.rentPriceRanges.ordinal) as PickerFormItem)
                        .G0(options["price"]?.size ?: 0 > 0)
                (formBuilder.g(FormTag.priceRanges.ordinal) as PickerFormItem)
                        .G0(false)
            }
            "both" -> {
                (formBuilder.g(FormTag.mainType.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.g(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
                (formBuilder.g(FormTag.roomRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.g(FormTag.direction.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.g(FormTag.areaBuildSales.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.g(FormTag.areaRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.g(FormTag.floors.ordinal) as PickerFormItem).G0(false)
                (formBuilder.g(FormTag.yearRanges.ordinal) as SingleSelectFormItem).G0(false)
                (formBuilder.g(FormTag.priceRanges.ordinal) as PickerFormItem).G0(false)
                (formBuilder.g(FormTag.rentPriceRanges.ordinal) as PickerFormItem).G0(false)
            }
        }

        (formBuilder.g(FormTag.subLocations.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.subLocations.ordinal) as PickerFormItem).clearSelections()

        (formBuilder.g(FormTag.subTypes.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.subTypes.ordinal) as PickerFormItem).clearSelections()

        (formBuilder.g(FormTag.cat_ids.ordinal) as PickerFormItem).G0(false)
        (formBuilder.g(FormTag.cat_ids.ordinal) as PickerFormItem).clearSelections()


        // This is taken from every update, even when no saved criteria are restored. A null menu
        // or missing follow inputs sets it to null.
        menuCode = menuData?.menu?.inputsFollow?.propertyDoSearchVersion
        // filterPairs must already be initialised whenever criteriaJson is non-empty. Otherwise
        // reading it here throws because it is lateinit.
        if (!criteriaJson.isNullOrEmpty()) {
            Log.i(logTag, "criteraJsonStr - $criteriaJson")

            // Each value is the first pair with a matching key, and later duplicates are ignored.
            // The cat_ids slot also accepts a "search_words_value" pair, whichever comes first in
            // the list.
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

            // With no formsItem the rebuilt inputs are discarded, but the button states below
            // still change.
            formsItem?.menuInputs = inputs

            (formBuilder.g(FormTag.EditBtn.ordinal) as FormButtonElement).G0(false) //按鈕
            (formBuilder.g(FormTag.SubmitBtn.ordinal) as FormButtonElement).G0(true) //按鈕

            // Restoring saved criteria clears buyChecked. This happens only on this path.
            buyChecked = false
        }

        // U2 runs in both branches. The lock only adds T2, which always runs before U2.
        if(buyRentLocked){
            T2()
            U2()
        }else {
            U2()
        }

        if(buyRentLocked2){
            // With a follow category, Q4(false) runs and then F2 receives that id. The district
            // call w2 is skipped on this path.
            if(!followCatId.isNullOrEmpty()) {
                Q4(false)
                followCatId?.let { F2(it) }
            }else {
                // w2 receives true while districts are not yet ready.
                w2(!districtsReady)
            }
        }else{
            // Without the second lock, the show-more button is always hidden after w2.
            w2(!districtsReady)
            (formBuilder.g(FormTag.ShowMoreBtn.ordinal) as FormButtonElement).G0(false) //按鈕
        }

        Log.i(logTag, "didRecieveDataUpdate - end - ${options.size}")
    }
}
