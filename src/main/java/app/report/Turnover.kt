/*
 * Holds a Gson-mapped record of a title and two description strings.
 */
package app.report

import com.google.gson.annotations.SerializedName

data class Turnover(
    @SerializedName("desc_1")
    val desc1: String,
    @SerializedName("desc_2")
    val desc2: String,
    @SerializedName("title")
    val title: String
)
