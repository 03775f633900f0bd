/*
 * Holds an ad's trust and approval-document fields read from JSON, each property bound by
 * @SerializedName to its snake_case key. Every field is nullable except the document flag, which
 * defaults to false.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Generates the Parcelable code, so instances can be put into a Bundle or Intent.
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
