/*
 * String keys for the property agreement form: page channels, each with a tag and a type code from
 * type(), and the signing form kinds. ALL maps to an empty type code through the else branch.
 */
package com.torsavio.hse28_2.propertyagreement.model

class AgreementFormKey {

    enum class MobilePageChannel(val tag: String) {
        RESIDENTIAL("residential"),
        OFFICE("office"),
        OVERSEA("oversea"),
        CARPARK("carpark"),
        SHOP("shop"),
        LAND("land"),

        ALL("all");


        fun type():String {
            return when(this) {
                RESIDENTIAL -> "5"
                OFFICE -> "7"
                OVERSEA -> "2"
                CARPARK -> "6"
                SHOP -> "8"
                LAND -> "9"
                else -> ""
            }
        }
    }

    enum class SIGNFORMTYPE(val tag: String) {
        AGREEMENT("agreement"),
        AGREEMENTLA("agreement_la"),
        TERM("term");
    }
}
