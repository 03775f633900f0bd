/*
 * Holds share texts as Gson decodes them from JSON: one for each channel, plus a raw title and
 * description.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * All five strings are non-null in Kotlin, but Gson may still leave any of them null when its key
 * is absent.
 */
@Parcelize
data class ShareMsgs2(

    @SerializedName("email")
    val email: String,
    @SerializedName("facebook")
    val facebook: String,
    @SerializedName("whatsapp")
    val whatsapp: String,
    @SerializedName("share_msg_title_raw")
    val shareMsgTitleRaw: String,
    @SerializedName("share_msg_desc_raw")
    val shareMsgDescRaw: String
): Parcelable
