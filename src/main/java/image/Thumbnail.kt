/*
 * A Gson-mapped image url with its width and height as integers.
 */
package image

import com.google.gson.annotations.SerializedName

data class Thumbnail(
    @SerializedName("desc")
    var desc: String,
    @SerializedName("height")
    var height: Int,
    @SerializedName("url")
    var url: String,
    @SerializedName("width")
    var width: Int
)
