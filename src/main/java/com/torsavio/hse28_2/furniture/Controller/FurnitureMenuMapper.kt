package com.torsavio.hse28_2.furniture.Controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuCategory as FurnitureMenu_Category
import com.torsavio.hse28_2.furniture.Model.FurnitureMenu_District

/**
 * This converts a category tree recursively, depth first. Each node starts with an empty children
 * list, so it is never null even for leaves, and a null source children list gives no children.
 */
fun categoryToFilterItem(furnitureMenu_Category: FurnitureMenu_Category) : FilterItem {
    var filterCat = FilterItem(
        Filter_id = furnitureMenu_Category.catid,
        Filter_name = furnitureMenu_Category.catname,
        Filter_count = furnitureMenu_Category.catcount,
        children = ArrayList()
    )
    furnitureMenu_Category.children?.forEach {
        filterCat.children?.add(categoryToFilterItem(it))
    }
    return filterCat

}

/**
 * This converts a district tree the same way. Districts have no count, so Filter_count is always
 * null.
 */
fun districtToFilterItem(furnitureMenu_District: FurnitureMenu_District) : FilterItem {
    var filterCat = FilterItem(
        Filter_id = furnitureMenu_District.districtId,
        Filter_name = furnitureMenu_District.name,
        Filter_count = null,
        children = ArrayList()
    )
    furnitureMenu_District.children?.forEach {
        filterCat.children?.add(districtToFilterItem(it))
    }
    return filterCat

}
