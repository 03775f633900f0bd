/*
 * Gson maps four JSON keys onto this record: url, desc, width, height.
 */
package app.contact

import com.google.gson.annotations.SerializedName

data class Main(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
)
