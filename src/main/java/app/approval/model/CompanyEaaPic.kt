package app.approval.model

import app.contact.Main as MainImage
import app.contact.Thumbnail as ThumbnailImage
import com.google.gson.annotations.SerializedName

/**
 * isPdf is false when the key is absent; main and thumbnail then stay null.
 */
data class CompanyEaaPic(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: MainImage,
    @SerializedName("thumbnail")
    val thumbnail: ThumbnailImage
)
