/*
 * Holds the WeChat ID, its prompt text and the dialog header for a property detail, parsed by Gson
 * and Parcelable for passing between screens.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailWechatShow(
    @SerializedName("wechat_id")
    val wechatId: String,
    @SerializedName("wechat_word")
    val wechatWord: String,
    @SerializedName("modal_header_word")
    val modalHeaderWord: String,
): Parcelable
