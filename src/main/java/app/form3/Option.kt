/*
 * Holds one selectable choice as Gson reads it; a missing JSON key leaves its field null.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class Option(
    @SerializedName("name")
    val name: String?,
    @SerializedName("selected")
    val selected: Boolean?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("value")
    val value: String?
)
