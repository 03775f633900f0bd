package agent

import com.google.gson.annotations.SerializedName

/**
 * Gson model for mortgage defaults; only defaultPrice is a Double, while interest, percentage and
 * years are whole numbers, so fractional rates cannot be held here.
 */
data class MortgageSetting(
        @SerializedName("default_price")
        val defaultPrice: Double,
        @SerializedName("interest")
        val interest: Int,
        @SerializedName("mortgage_results")
        val mortgageResults: MortgageResults,
        @SerializedName("mortgage_word")
        val mortgageWord: String
        ,
        @SerializedName("percentage")
        val percentage: Int,
        @SerializedName("years")
        val years: Int
) {
        override fun toString(): String {
                return "MortgageSetting(defaultPrice=$defaultPrice, interest=$interest, mortgageResults=$mortgageResults, mortgageWord=$mortgageWord, percentage=$percentage, years=$years)"
        }
}
