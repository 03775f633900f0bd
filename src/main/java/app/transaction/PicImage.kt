/*
 * Holds one image's description, size and URL, which Gson fills from JSON by reflection; absent
 * keys stay null.
 */
package app.transaction

import com.google.gson.annotations.SerializedName

class PicImage {
    @SerializedName("desc")
    val description : String? = null
    @SerializedName("height")
    val height : Int? = null
    @SerializedName("url")
    val url : String? = null
    @SerializedName("width")
    val width : Int? = null
}
