/*
 * Carries the raw share title and description strings plus the nested ShareMsgs value, filled from
 * the annotated JSON keys and passed in a Parcel.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailShareMessage (
    @SerializedName("share_msg_desc_raw") val shareMsgDescRaw: String,
    @SerializedName("share_msg_title_raw") val shareMsgTitleRaw: String,
    @SerializedName("share_msgs") val shareMsgs: ShareMsgs
): Parcelable
