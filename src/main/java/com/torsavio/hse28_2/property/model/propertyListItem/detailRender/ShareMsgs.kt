/*
 * Carries one share text per channel, which Gson reads from the JSON keys email, facebook and
 * whatsapp.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ShareMsgs(
    @SerializedName("email")
    val email: String,
    @SerializedName("facebook")
    val facebook: String,
    @SerializedName("whatsapp")
    val whatsapp: String
) : Parcelable
