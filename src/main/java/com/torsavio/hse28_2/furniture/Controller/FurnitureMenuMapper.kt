/*
 * Recursively converts furniture menu categories and districts into FilterItem trees. Id, name and
 * count become key, value and remarks, and null children become an empty list.
 */
package com.torsavio.hse28_2.furniture.Controller

import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuCategory
import com.torsavio.hse28_2.furniture.Model.FurnitureMenu_District

fun categoryToFilterItem(furnitureMenu_Category: FurnitureMenuCategory) : FilterItem {
    var filterCat = FilterItem(
        key = furnitureMenu_Category.getCatid(),
        value = furnitureMenu_Category.getCatname(),
        remarks = furnitureMenu_Category.getCatcount(),
        children = furnitureMenu_Category.getChildren()?.map { categoryToFilterItem(it) } ?: ArrayList()
    )
    return filterCat

}

fun districtToFilterItem(furnitureMenu_District: FurnitureMenu_District) : FilterItem {
    var filterCat = FilterItem(
        key = furnitureMenu_District.did,
        value = furnitureMenu_District.name,
        remarks = null,
        children = furnitureMenu_District.children?.map { districtToFilterItem(it) } ?: ArrayList()
    )
    return filterCat

}
