/*
 * Gson-mapped image record with an optional description, URL and pixel size; all fields nullable.
 */
package listing.model

import com.google.gson.annotations.SerializedName

data class Main(
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("width")
    val width: Int?
)
