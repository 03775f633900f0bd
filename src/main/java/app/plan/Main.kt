/*
 * Image descriptor used as ContactAvatarPic's main field: description text, URL, and pixel width
 * and height as ints.
 */
package app.plan

import com.google.gson.annotations.SerializedName

data class Main(
    @SerializedName("desc")
    private var desc: String,
    @SerializedName("height")
    private var height: Int,
    @SerializedName("url")
    private var url: String,
    @SerializedName("width")
    private var width: Int
)
