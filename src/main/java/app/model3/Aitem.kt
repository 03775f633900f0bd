/*
 * Holds one ad group record read from JSON by Gson through the SerializedName keys, and Parcelable
 * so it can be passed between Android components.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Only adPair is nullable, so callers must check it for null before use.
 */
@Parcelize
data class AdItem(
    @SerializedName("Ad_Group")
    val adGroup: AdGroup,
    @SerializedName("Ad_Pair")
    val adPair: List<AdPair>?,
    @SerializedName("group_id")
    val groupId: String,
    @SerializedName("default_icon")
    val defaultIcon: String
): Parcelable
