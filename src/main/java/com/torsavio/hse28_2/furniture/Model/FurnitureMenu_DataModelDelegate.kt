/*
 * Callbacks a furniture menu loader uses to deliver its filter menus and sort options, or an
 * error.
 */
package com.torsavio.hse28_2.furniture.Model

interface FurnitureMenu_DataModelDelegate {
    /**
     * Each menu comes as a Pair: a pair of strings, then that menu's entries. The sort options
     * come with a single leading string.
     */
    fun didRecieveDataUpdate(menu_category_data: Pair<Pair<String, String>, MutableList<FurnitureMenuCategory>>, menu_price_data: Pair<Pair<String, String>, MutableList<Pair<String, String>>>,
                             menu_new_old_data: Pair<Pair<String, String>, MutableList<Pair<String, String>>>, menu_district_data: Pair<Pair<String, String>, MutableList<FurnitureMenuDistrict>>,
                             sort_data: Pair<String, MutableList<Pair<String, String>>>)

    fun didFailWithError(
        errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
