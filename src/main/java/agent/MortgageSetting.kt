package agent

import com.google.gson.annotations.SerializedName

/**
 * Gson model for mortgage defaults; defaultPrice and interest are Doubles, while percentage and
 * years are whole numbers.
 */
data class MortgageSetting(
        @SerializedName("default_price")
        val defaultPrice: Double,
        @SerializedName("interest")
        val interest: Double,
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
