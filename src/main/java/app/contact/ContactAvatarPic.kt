/*
 * Gson model that holds an isPdf flag, a main PicImage and a Thumbnail, and a missing isPdf key
 * reads as false.
 */
package app.contact

import app.transaction.PicImage
import com.google.gson.annotations.SerializedName

data class ContactAvatarPic(
    @SerializedName("isPdf")
    private val isPdf: Boolean,
    @SerializedName("main")
    private val main: PicImage,
    @SerializedName("thumbnail")
    private val thumbnail: Thumbnail
)
