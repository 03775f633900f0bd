/*
 * Describes one JSON entry that pairs name, text and value strings with flags and search tag id
 * lists, and nests a single Cat that holds the State list.
 */
package estate2

import com.google.gson.annotations.SerializedName

/**
 * enableSelectSearchtagIds may be null, while autoSelectSearchtagIds is declared non-null.
 */
data class Estate(
    @SerializedName("auto_select_searchtagIds")
    val autoSelectSearchtagIds: List<String>,
    @SerializedName("enable_select_searchtagIds")
    val enableSelectSearchtagIds: List<String>?,
    @SerializedName("cat")
    val cat: Cat,
    @SerializedName("disabled")
    val disabled: Boolean,
    @SerializedName("isNeedGreenWhiteForm")
    val isNeedGreenWhiteForm: Boolean,
    @SerializedName("name")
    val name: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("value")
    val value: String
)
