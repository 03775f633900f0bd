/*
 * Carries a link's code string, label word and URL as read from JSON, and @Parcelize lets it
 * travel in a Parcel.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class AskNowLink(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("show_word")
    val showWord: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("attr_fields")
    val attrFields: AttrFields? = null,
    var detail_enquiryFormDefaultMsg: String? = null
) : Parcelable
