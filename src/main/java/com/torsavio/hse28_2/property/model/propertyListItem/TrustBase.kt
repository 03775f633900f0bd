/*
 * Holds one listing's trust and approval-document record as read from JSON. Gson maps each
 * snake_case key through @SerializedName, and @Parcelize lets the record travel in a Parcel.
 */
package com.torsavio.hse28_2.property.model.propertyListItem

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable except isProvideDocAlready. Gson sets fields directly because this class
 * has no no-arg constructor, so a missing key leaves that field false, the same as its default.
 */
@Parcelize
data class TrustBase(
    @SerializedName("ad_id")
    val adId: Int?,
    @SerializedName("approval_doc_desc")
    val approvalDocDesc: String?,
    @SerializedName("approval_doc_url")
    val approvalDocUrl: String?,
    @SerializedName("approval_doc_url_word")
    val approvalDocUrlWord: String?,
    @SerializedName("approval_thanks_submit_word")
    val approvalThanksSubmitWord: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("ip_long")
    val ipLong: String?,
    @SerializedName("is_provide_doc_already")
    val isProvideDocAlready: Boolean = false,
    @SerializedName("trusted")
    val trusted: String?,
    @SerializedName("user_id")
    val userId: String?
) : Parcelable
