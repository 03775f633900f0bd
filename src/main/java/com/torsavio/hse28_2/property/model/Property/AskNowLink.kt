/*
 * Gson-parsed link model made Parcelable by @Parcelize, so it can travel in Bundles with its
 * nested AttrFields.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The mutable last field has no SerializedName, so Gson matches it by its own name.
 */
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
