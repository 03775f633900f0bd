/*
 * Holds constant keys for the sign-form screens: the two sign-form kinds and the property
 * channels, each with a string tag.
 */
package com.torsavio.hse28_2.member.listingAuthorization.model

class LAFormKey {

    enum class SIGNFORMTYPE(val tag: String) {
        AGREEMENT("agreement"),
        TERM("term")
    }

    enum class MobilePageChannel(val tag: String) {
        RESIDENTIAL("apartment"),
        OFFICE("office"),
        OVERSEA("oversea"),
        CARPARK("carpark"),
        SHOP("shop"),
        LAND("land"),
        ALL("all");

        /**
         * Maps each channel to a type code given as a string; ALL has no code and yields an empty
         * string.
         */
        fun type(): String = when (this) {
            MobilePageChannel.RESIDENTIAL -> "5"
            MobilePageChannel.OFFICE -> "7"
            MobilePageChannel.OVERSEA -> "2"
            MobilePageChannel.CARPARK -> "6"
            MobilePageChannel.SHOP -> "8"
            MobilePageChannel.LAND -> "9"
            else -> ""
        }
    }
}
