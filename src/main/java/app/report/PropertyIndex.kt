/*
 * Holds a title and two description strings, read from the JSON keys title, desc_1 and desc_2.
 */
package app.report

import com.google.gson.annotations.SerializedName

data class PropertyIndex(
    @SerializedName("desc_1")
    private val desc1: String,

    @SerializedName("desc_2")
    private val desc2: String,

    @SerializedName("title")
    private val title: String

)
