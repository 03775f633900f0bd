package app.home

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Both images may be absent; isPdf is nullable, so null must be handled apart from false.
 */
@Parcelize
data class picsDetaildata(
    @SerializedName("isPdf")
    val isPdf: Boolean?,
    @SerializedName("main")
    val main: picContent?,
    @SerializedName("thumbnail")
    val thumbnail: picContent?
): Parcelable
