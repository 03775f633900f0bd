/*
 * Gson target holding an avatar's isPdf flag, a nested Main image and a Thumbnail; only thumbnail
 * is readable from outside.
 */
package app.plan

import com.google.gson.annotations.SerializedName

data class ContactAvatarPic(
    @SerializedName("isPdf")
    private var isPdf: Boolean,
    @SerializedName("main")
    private var main: Main,
    @SerializedName("thumbnail")
    var thumbnail: Thumbnail
)
