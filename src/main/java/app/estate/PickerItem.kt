package app.estate

import com.google.gson.annotations.SerializedName

/**
 * One choice of a lookup dropdown (an estate phase), shown by name and sent by id.
 */
data class PickerItem(
    @SerializedName("id")
    var id: String?,
    @SerializedName("name")
    var name: String?
)
