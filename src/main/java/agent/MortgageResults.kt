/*
 * Gson wrapper holding a single MortgageCalResult read from the JSON key CalResult.
 */
package agent

import com.google.gson.annotations.SerializedName
import mortgage.MortgageCalResult

data class MortgageResults(
        @SerializedName("CalResult")
        val calResult: MortgageCalResult
){
        override fun toString(): String {
                return "MortgageResults(calResult=$calResult)"
        }
}
