/*
 * Holds the string keys and fixed codes shared by the property listing code in one companion
 * object, next to small enums for grade, message status, buy or rent, mortgage building type, edit
 * lists, media types and page channels. The keys are compile-time constants, so they can be used
 * in annotations and as `when` branch labels. MobilePageChannel ties each channel to three things:
 * a text tag, a numeric type code from type(), and a string resource id from name_3(). One enum
 * value is therefore enough to build a request and label the UI.
 */
package com.torsavio.hse28_2.property.model.propertyListItem

import hk.com.squarefoot.app.R

class Property_Key {
    companion object {
        const val propertyIdKey = "item_ids"
        const val plan_id = "plan_id"
        const val floors = "floors"
        const val grade = "grade"
        const val priceRanges = "priceRanges"
        const val price_low = "price_low"
        const val price_high = "price_high"

        const val rentPriceRanges = "rentPriceRanges"
        const val rentprice_low = "rentprice_low"
        const val rentprice_high = "rentprice_high"

        const val yearRanges = "yearRanges"
        const val roomRanges = "roomRanges"
        const val areaRanges = "areaRanges"
        const val area_low = "area_low"
        const val area_high = "area_high"

        const val areaBuildSales = "areaBuildSales"
        const val area_build_sales = "area_build_sales"

        const val noOfRoom = "noOfRoom"
        const val buyRent = "buyRent"
        const val rentMore = "rentMore"
        const val locations = "locations"
        const val districtIds = "district_ids"
        const val district_group_ids = "district_group_ids"
        const val cat_ids = "cat_ids"
        const val house_other_main_type_id_fix = "house_other_main_type_id_fix"
        const val house_other_sub_main_type_ids = "house_other_sub_main_type_ids"
        const val house_main_type_ids = "house_main_type_ids"
        const val house_search_tag_ids = "house_search_tag_ids"
        const val temp_house_search_tag_ids = "temp_house_search_tag_ids"
        /**
         * This holds the same string as buyRent, so both names address one entry in any map keyed
         * by these strings, and a value written under one is read back under the other.
         */
        const val buyRentOwner = "buyRent"
        const val greenWhiteForm = "greenWhiteForm"
        const val favKey = "myfav"
        const val myItemKey = "myitem"
        const val visitedKey = "myvisited"
        const val sortKey = "sortings"
        const val contactusers = "contactusers"
        const val plans = "plans"
        const val mobilePageChannel = "mobilePageChannel"
        const val highlight_property_id = "highlight_property_id"

        const val sortBy = "sortBy"

        const val searchTags = "searchTags"
        const val myitemMode = "myitemMode"
        const val planusers = "planusers"
        const val landlordAgency = "landlordAgency"
        const val search_words = "search_words"
        const val search_words_thing = "search_words_thing"
        const val search_words_value = "search_words_value"

        const val price_selection_index = "price_selection_index"
        const val estate_age_index = "estate_age_index"
        const val area_selection_index = "area_selection_index"
        const val rentprice_selection_index = "rentprice_selection_index"

        /**
         * These are numeric codes held as strings, unlike the name-like keys around them, so
         * compare them as strings and not as numbers.
         */
        const val HomeOwnership = "101"
        const val PublicHousing = "104"
        const val FREEMARKET = "FREEMARKET"
        const val GREENWHITE = "GREENWHITE"
        const val keywords = "keywords"
        const val planId = "planId"

        const val buyMore = "buyMore"

        /**
         * These four codes take the same numeric-string form as HomeOwnership and PublicHousing
         * but each has its own value, so a check for one never matches another.
         */
        const val HomeOwnershipFreeMarket = "150"
        const val HomeOwnershipPremiumUpaid = "151"
        const val PublicHousingFreeMarket = "152"
        const val PublicHousingPremiumUpaid = "153"

        const val mainTypesShortCut = "mainTypesShortCut"
        const val mainTypes = "mainTypes"
        const val mainTypeId = "mainTypeId"
        const val others = "others"

        const val more = "more"

        const val estate_age_high = "estate_age_high"
        const val estate_age_low = "estate_age_low"
    }

    enum class PROPERTY_GRADE {
        GOLDEN,
        NORMAL,
        TOP,
    }

    enum class LEAVE_MSG_STATUS {
        open,
        closedAndAlert,
        Hidden,
    }

    /**
     * The tag is lowercase while the enum name is uppercase, so match incoming lowercase text
     * against tag rather than name or valueOf.
     */
    enum class BuyRent(val tag: String) {
        BUY("buy"),
        RENT("rent")
    }

    enum class MortgageBuildingType {
        residential,
        commercial
    }

    enum class EDITLISTTYPE {
        contacts_list,
        companys_list,
    }

    enum class PICTYPE {
        PIC,
        FLOORPLAN,
        YOUTUBE,
        MP4,
        VR,
        PDF,
        BILIBILI,
    }

    /**
     * For RESIDENTIAL the tag "apartment" differs from the enum name, so look a channel up by its
     * tag, not by its name.
     */
    enum class MobilePageChannel(val tag: String) {
        RESIDENTIAL("apartment"),
        OFFICE("office"),
        OVERSEA("oversea"),
        CARPARK("carpark"),
        SHOP("shop"),
        LAND("land"),
        ALL("all");


        /**
         * The `when` covers all seven entries with no else branch, so adding a channel stops
         * compilation until it gets a code here and a resource in name_3.
         */
        fun type(): String =
            when (this) {
                RESIDENTIAL -> "5"
                OFFICE -> "7"
                OVERSEA -> "2"
                CARPARK -> "6"
                SHOP -> "8"
                LAND -> "9"
                ALL -> ""
            }

        /**
         * Returns a resource id, not text; resolve it through a Context's resources before showing
         * it.
         */
        fun name_3(): Int =
            when (this) {
                RESIDENTIAL -> R.string.home_apt
                OFFICE -> R.string.home_office
                OVERSEA -> R.string.home_oversea
                CARPARK -> R.string.home_car_park
                SHOP -> R.string.home_shop
                LAND -> R.string.home_land
                ALL -> R.string.property_property
            }

    }

}
