/*
 * Record of a description, URL, width and height that Gson fills from JSON; every field is
 * private.
 */
package app.listing

import com.google.gson.annotations.SerializedName

data class Main(
    @SerializedName("desc")
    private val desc: String,
    @SerializedName("height")
    private val height: Int,
    @SerializedName("url")
    private val url: String,
    @SerializedName("width")
    private val width: Int
)
