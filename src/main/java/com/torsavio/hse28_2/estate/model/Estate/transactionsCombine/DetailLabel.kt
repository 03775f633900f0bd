/*
 * Maps a label's JSON to nullable properties through Gson, renaming snake_case keys such as
 * img_path to camelCase properties, and can travel in Intents or Bundles as a Parcelable. A key
 * absent from the JSON leaves its property null, so callers must handle null for every field.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.transactionDetail.Icon
import kotlinx.parcelize.Parcelize

/**
 * Parcelize must also write the nested Icon, so Icon has to be a type the plugin supports, such as
 * a Parcelable, or the build fails.
 */
@Parcelize
data class DetailLabel(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("attach_position")
    val attachPosition: String?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("icon")
    val icon: Icon?,
    @SerializedName("iconName")
    val iconName: String?,
    @SerializedName("img_path")
    val imgPath: String?,
    @SerializedName("img_position")
    val imgPosition: String?,
    @SerializedName("is_basic")
    val isBasic: Boolean?,
    @SerializedName("is_circular")
    val isCircular: Boolean?,
    @SerializedName("is_disabled")
    val isDisabled: Boolean?,
    @SerializedName("is_link")
    val isLink: Boolean?,
    @SerializedName("position")
    val position: String?,
    @SerializedName("show_word")
    val showWord: String?,
    @SerializedName("size")
    val size: String?
) : Parcelable
