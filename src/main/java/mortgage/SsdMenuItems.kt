/*
 * Holds the two option lists and their notes from the ssd_menu_items JSON object.
 */
package mortgage

import com.google.gson.annotations.SerializedName

/**
 * Either list may be null when its key is missing.
 */
data class SsdMenuItems(
    @SerializedName("after_2012")
    val after2012: List<Item>?,
    @SerializedName("after_2012_note")
    val after2012Note: String,
    @SerializedName("before_2012")
    val before2012: List<Item>?,
    @SerializedName("before_2012_note")
    val before2012Note: String
)
