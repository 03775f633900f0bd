/*
 * Groups constant string keys for estate filters and search options; each value equals its
 * constant's name, and four filters each have a matching _by_text key.
 */
package com.torsavio.hse28_2.estate.model

class EstateKeys{
    companion object{
        const val district = "district"
        const val district_by_text = "district_by_text"
        const val type = "type"
        const val type_by_text = "type_by_text"
        const val landreg_sqprice = "landreg_sqprice"
        const val landreg_sqprice_by_text = "landreg_sqprice_by_text"
        const val estate_age = "estate_age"
        const val estate_age_by_text = "estate_age_by_text"

        const val searchText = "searchText"
        const val item_ids = "item_ids"
        const val myfav = "myfav"
        const val myvisited = "myvisited"
        const val sortBy = "sortBy"
    }

}
