package com.torsavio.hse28_2.propertySubscribe.controller

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import io.reactivex.subjects.PublishSubject
import app.model2.Floor
import app.model2.GreenWhiteForm
import app.model2.Inputs
import app.model2.LandlordAgency
import app.model2.Location2
import app.model2.MainType
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import app.model2.SortOption

class PropertySubscribeActivity : AppCompatActivity(), PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate, Member_DataModelDelegate, MemberLoginViewControllerDelegate {
    val logTag = this::class.java.simpleName

    val subscribeDataModel = lazy { PropertySubscribeDataModel(PublishSubject.create(), this) }
    lateinit var menuOptions: Map<String, List<CategoryItem>>

    var districtsReady = false

    lateinit var formBuilder: FormBuilder

    var buyRent:String? = null

    /**
     * Builds every filter menu from server data, rebuilds the form fields from it and then refills
     * the form; returns early while the activity is finishing so no form item is touched during
     * teardown.
     */
    override fun didRecieveDataUpdate(menu_district_data: Pair<String, List<Location2>>, menu_price_data: Pair<String, List<RangeOption>>, menu_rent_price_data: Pair<String, List<RangeOption>>, menu_type_data: Pair<String, List<MainType>>, menu_landlordAgency_data: Pair<String, List<LandlordAgency>>, menu_yearRanges_data: Pair<String, List<RangeOption>>, menu_roomRanges_data: Pair<String, List<RoomRangeOption>>, menu_areaBuildSales_data: Pair<String, List<String>>, menu_areaRanges_data: Pair<String, List<RangeOption>>, menu_searchTags_data: Pair<String, List<SearchTagOption>>, menu_greenWhiteForm_data: Pair<String, List<GreenWhiteForm>>, floors: Pair<String, List<Floor>>, sort_data: Pair<String, List<SortOption>>, inputs: Inputs) {
        Log.i(logTag, "didRecieveDataUpdate - start")
        if (isFinishing) return

        val menuList = mutableMapOf<String, List<CategoryItem>>()

        // the "hkonly" district is not offered as a location choice
        menuList["locations"] =  menu_district_data.second.filter { it.value!="hkonly" }.map { buildLocationItem(it) }
        // Range values are joined as "min,max", e.g. min "100" and max "500" give the key
        // "100,500".
        val priceItems = menu_price_data.second.map { CategoryItem(it.min+","+it.max, it.name) }
        menuList["priceRanges"] = priceItems
        val rentPriceItems = menu_rent_price_data.second.map { CategoryItem(it.min+","+it.max, it.name) }
        menuList["rentPriceRanges"] = rentPriceItems
        // Every list that starts with an "ALL" entry is never empty, so its canSelect check below
        // is always true even when the server sends no options.
        val mainTypeItems = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        menu_type_data.second.forEach {
            mainTypeItems.add(buildOptionTree(it))
        }
        menuList["mainTypes"] = mainTypeItems
        val landlordItems = mutableListOf<CategoryItem>()
        // The landlord/agency field gets no "ALL" entry when the server sends none, so its list
        // stays empty and the field becomes unselectable; the "landlordAgency" key is then absent
        // from menuOptions.
        if (menu_landlordAgency_data.second.isNotEmpty()) {
            landlordItems.add(CategoryItem("ALL", getString(R.string.common_any), true))
            menu_landlordAgency_data.second.forEach {
                landlordItems.add(CategoryItem(it.value, it.name))
            }
            menuList["landlordAgency"] = landlordItems
        }
        val roomRanges = mutableListOf(CategoryItem("ALL",getString(R.string.common_any), true))
        roomRanges.addAll(menu_roomRanges_data.second.map { CategoryItem(it.value, it.name) })
        menuList["roomRanges"] = roomRanges
        val areaBuildSales = mutableListOf<CategoryItem>()
        menu_areaBuildSales_data.second.forEach {
            // Only "build" gets the build-area label; any other value, including unknown ones, is
            // labelled as saleable area, and only "sales" starts selected.
            areaBuildSales.add(CategoryItem(it, getString(
                    if (it.equals("build")) R.string.property_menu_build_area else R.string.property_menu_salesable_area),
                    it.equals("sales")))
        }
        menuList["areaBuildSales"] = areaBuildSales
        val yearRange = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        yearRange.addAll(menu_yearRanges_data.second.map { CategoryItem(it.min+","+it.max, it.name) })
        menuList["yearRanges"] = yearRange
        val areaRanges = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        areaRanges.addAll(menu_areaRanges_data.second.map { CategoryItem(it.min+","+it.max, it.name) })
        menuList["areaRanges"] = areaRanges
        val greenWhiteFormList = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        greenWhiteFormList.addAll(menu_greenWhiteForm_data.second.map { CategoryItem(it.value, it.name) })
        menuList["greenWhiteForm"] = greenWhiteFormList
        val floorList = mutableListOf(CategoryItem("ALL", getString(R.string.common_any), true))
        floorList.addAll(floors.second.map { CategoryItem(it.value, it.name) })
        menuList["floors"] = floorList


        // The menu map is published before any form field is updated, so code reached from
        // fillFormFromItem further down already sees the new options.
        menuOptions = menuList

        (formBuilder[FormTag.mainType.ordinal] as SingleSelectFormItem).apply {
            canSelect = mainTypeItems.size > 0
            setOptions(mainTypeItems)
        }
        (formBuilder[FormTag.landlordAgency.ordinal] as SingleSelectFormItem).apply {
            canSelect = landlordItems.size > 0
            setOptions(landlordItems)
        }
        (formBuilder[FormTag.roomRanges.ordinal] as PickerFormItem).apply {
            canSelect = roomRanges.size > 0
            options = roomRanges.toList()
        }
        (formBuilder[FormTag.areaBuildSales.ordinal] as SingleSelectFormItem).apply {
            canSelect = areaBuildSales.size > 0
            setOptions(areaBuildSales)
        }
        (formBuilder[FormTag.areaRanges.ordinal] as PickerFormItem).apply {
            canSelect = areaRanges.size > 0
            options = areaRanges
        }
        (formBuilder[FormTag.yearRanges.ordinal] as SingleSelectFormItem).apply {
            canSelect = yearRange.size > 0
            setOptions(yearRange)
        }
        (formBuilder[FormTag.floors.ordinal] as PickerFormItem).apply {
            canSelect = floorList.size > 0
            options = floorList
        }
        (formBuilder[FormTag.areaBuildSales.ordinal] as SingleSelectFormItem).apply {
            canSelect = areaBuildSales.size > 0
            setOptions(areaBuildSales)
        }
        (formBuilder[FormTag.locations.ordinal] as SingleSelectFormItem).apply {
            // With no usable locations the map lookup falls back to an empty list, which also
            // disables the field.
            canSelect = menuList["locations"]?.size?:0 > 0
            setOptions(menuList["locations"]?:listOf())
        }
        (formBuilder[FormTag.subLocations.ordinal] as PickerFormItem).apply {
            // Sub-locations and sub-types depend on a parent choice, so they start disabled and
            // empty after each menu refresh.
            canSelect = false
            clearSelections()
        }

        (formBuilder[FormTag.subTypes.ordinal] as PickerFormItem).apply {
            canSelect = false
            clearSelections()
        }
        // only the price field matching the chosen deal type stays selectable
        when (buyRent) {
            "buy" -> {
                (formBuilder[FormTag.priceRanges.ordinal] as PickerFormItem).apply {
                    options = priceItems
                    canSelect = priceItems.size > 0
                }
                (formBuilder[FormTag.rentPriceRanges.ordinal] as PickerFormItem).apply {
                    canSelect = false
                }
            }
            "rent" -> {
                (formBuilder[FormTag.rentPriceRanges.ordinal] as PickerFormItem).apply {
                    options = rentPriceItems
                    canSelect = rentPriceItems.size > 0
                }

                (formBuilder[FormTag.priceRanges.ordinal] as PickerFormItem).apply {
                    canSelect = false
                }
            }
            "both" -> {
                (formBuilder[FormTag.mainType.ordinal] as SingleSelectFormItem).canSelect = false
                (formBuilder[FormTag.subTypes.ordinal] as PickerFormItem).canSelect = false
                (formBuilder[FormTag.roomRanges.ordinal] as PickerFormItem).canSelect = false
                (formBuilder[FormTag.areaBuildSales.ordinal] as SingleSelectFormItem).canSelect = false
                (formBuilder[FormTag.direction.ordinal] as SingleSelectFormItem).canSelect = false
                (formBuilder[FormTag.areaRanges.ordinal] as PickerFormItem).canSelect = false
                (formBuilder[FormTag.yearRanges.ordinal] as SingleSelectFormItem).canSelect = false
                (formBuilder[FormTag.priceRanges.ordinal] as PickerFormItem).canSelect = false
                (formBuilder[FormTag.rentPriceRanges.ordinal] as PickerFormItem).canSelect = false
            }
        }

        // Runs after all options are in place so saved selections can be matched against the new
        // lists.
        fillFormFromItem()
        // The loading indicator stays up until districtsReady is true.
        setLoadingVisible(!districtsReady)

        Log.i(logTag, "didRecieveDataUpdate - end")
    }

}
