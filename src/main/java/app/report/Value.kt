/*
 * Groups three Gson-mapped blocks under the JSON keys "15", "3" and "5".
 */
package app.report

import com.google.gson.annotations.SerializedName

data class Value(
    @SerializedName("15")
    val x15: X15,
    @SerializedName("3")
    val x3: X3,
    @SerializedName("5")
    val x5: X5
)
