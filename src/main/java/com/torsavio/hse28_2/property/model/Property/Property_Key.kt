/*
 * Gathers the string keys and enum types that the property code shares. The companion object holds
 * constant strings, and the nested enums pair fixed choices with tags, string resource ids or type
 * codes. Nothing here keeps state: every member is a constant or an enum value, so callers read
 * them directly without creating a Property_Key instance.
 */
package com.torsavio.hse28_2.property.model.Property

import androidx.annotation.StringRes
import hk.com.squarefoot.app.R

class Property_Key {


    /**
     * Some names map to related strings that are not equal, such as area_build_sales and
     * areaBuildSales, or plan_id and planId. Picking the wrong name therefore gives a different
     * key.
     */
    companion object {
        const val  locations = "locations"

        const val  search_words = "search_words"

        const val  search_words_thing = "search_words_thing"

        const val  search_words_value = "search_words_value"

        const val  cat_ids = "cat_ids"
        const val  district_group_ids = "district_group_ids"
        const val  districtIds = "district_ids"
        const val propertyIdKey = "item_ids"
        const val  sortKey = "sortings"
        const val  area_selection_index = "area_selection_index"
        const val  area_high = "area_high"
        const val  area_low = "area_low"
        const val  area_build_sales = "area_build_sales"
        const val  price_selection_index = "price_selection_index"
        const val  price_high = "price_high"
        const val  price_low = "price_low"
        const val  estate_age_index = "estate_age_index"
        const val  estate_age_high = "estate_age_high"
        const val  estate_age_low = "estate_age_low"
        const val  rentprice_high = "rentprice_high"
        const val  rentprice_low = "rentprice_low"
        const val  rentprice_selection_index = "rentprice_selection_index"
        const val  floors = "floors"
        const val  noOfRoom = "noOfRoom"
        const val  house_main_type_ids = "house_main_type_ids"
        const val  house_search_tag_ids = "house_search_tag_ids"
        const val  house_other_main_type_id_fix = "house_other_main_type_id_fix"
        const val  house_other_sub_main_type_ids = "house_other_sub_main_type_ids"
        const val  mainTypeId = "mainTypeId"
        /**
         * buyRentOwner holds the same string as buyRent further down, so both names read or write
         * the same key.
         */
        const val  buyRentOwner = "buyRent"
        const val  landlordAgency = "landlordAgency"
        const val  temp_house_search_tag_ids = "temp_house_search_tag_ids"
        const val  myItemKey = "myitem"
        const val  favKey = "myfav"
        const val  visitedKey = "myvisited"
        const val  keywords = "keywords"
        const val GREENWHITE = "GREENWHITE"
        const val FREEMARKET = "FREEMARKET"
        const val mainTypes = "mainTypes"
        const val areaBuildSales = "areaBuildSales"
        const val mainTypesShortCut = "mainTypesShortCut"
        const val yearRanges = "yearRanges"
        const val priceRanges = "priceRanges"
        const val rentPriceRanges = "rentPriceRanges"
        const val areaRanges = "areaRanges"
        const val roomRanges = "roomRanges"
        const val more = "more"
        const val rentMore = "rentMore"
        const val buyMore = "buyMore"
        const val others = "others"
        const val mobilePageChannel = "mobilePageChannel"
        const val  myitemMode = "myitemMode"
        const val  highlight_property_id = "highlight_property_id"
        const val  greenWhiteForm = "greenWhiteForm"
        const val  grade = "grade"

        const val contactusers = "contactusers"
        const val planId = "planId"
        const val  plan_id = "plan_id"
        const val plans = "plans"
        const val planusers = "planusers"
        const val buyRent = "buyRent"
        const val  sortBy = "sortBy"
        const val searchTags = "searchTags"
        /**
         * The six constants from here on hold numeric strings rather than key names. Because they
         * are typed as String, any comparison against them compares text, not numbers.
         */
        const val HomeOwnership = "101"
        const val HomeOwnershipPremiumUpaid = "151"
        const val HomeOwnershipFreeMarket = "150"
        const val PublicHousing = "104"
        const val PublicHousingPremiumUpaid = "153"
        const val PublicHousingFreeMarket = "152"


    }

    enum class EDITLISTTYPE{
        contacts_list,
        companys_list,
    }

    /**
     * Each channel carries a tag string in its constructor, apart from its constant name. The two
     * methods below map each channel to further values.
     */
    enum class MobilePageChannel(val tag: String){
        RESIDENTIAL("apartment"),
        OFFICE("office"),
        OVERSEA("oversea"),
        CARPARK("carpark"),
        SHOP("shop"),
        LAND("land"),
        ALL("all"),
        ;
        /**
         * Picks a string resource id for the channel. Because the when has an else branch, ALL
         * resolves to R.string.property_property, and so would any constant added later without
         * its own branch.
         */
        @StringRes
        fun name_3(): Int{
            return when(this){
                RESIDENTIAL -> R.string.home_apt
                OFFICE -> R.string.home_office
                OVERSEA -> R.string.home_oversea
                CARPARK -> R.string.home_car_park
                SHOP -> R.string.home_shop
                LAND -> R.string.home_land
                else -> R.string.property_property
            }
        }

        /**
         * This when lists every constant and has no else, so a new channel fails to compile until
         * it is given a code here, unlike in name_3 above. For example, OFFICE.type() gives "7"
         * while OFFICE.tag gives "office".
         */
        fun type(): String {
            return when(this){
                RESIDENTIAL -> "5"
                OFFICE -> "7"
                OVERSEA -> "2"
                CARPARK -> "6"
                SHOP -> "8"
                LAND -> "9"
                ALL -> ""
            }
        }
    }

    enum class PROPERTY_GRADE{
        GOLDEN,
        NORMAL,
        TOP,
    }

    /**
     * tag holds the lowercase text for each choice, apart from the constant name, which stays in
     * capitals, so BUY.tag is "buy" while BUY.name is "BUY".
     */
    enum class BuyRent(val tag: String){
        BUY("buy"),
        RENT("rent"),
    }

    enum class MortgageBuildingType{
        residential,
        commercial,
    }

    enum class LEAVE_MSG_STATUS{
        open,
        closedAndAlert,
        Hidden,
    }

    enum class PICTYPE{
        PIC,
        FLOORPLAN,
        YOUTUBE,
        MP4,
        VR,
        PDF,
        BILIBILI,
    }
}
