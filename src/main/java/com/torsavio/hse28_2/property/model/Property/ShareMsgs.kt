/*
 * Carries ready share text for email, Facebook and WhatsApp, read from JSON by Gson and parcelable
 * between screens.
 */
package com.torsavio.hse28_2.property.model.Property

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
