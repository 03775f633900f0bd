/*
 * Top level of the real-name JSON: two Item lists, notes and a private max_pic, all nullable;
 * contacts defaults to null.
 */
package realname

import com.google.gson.annotations.SerializedName

data class RealNameRegistration(
    @SerializedName("items")
    val items: List<Item>?,
    @SerializedName("max_pic")
    private val maxPic: Int?,
    @SerializedName("notes")
    val notes: Notes?,
    @SerializedName("contacts")
    val contacts: List<Item>? = null
)
