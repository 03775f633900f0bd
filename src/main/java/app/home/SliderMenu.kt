/*
 * Describes one slider menu entry from JSON: its key, display name, active value held as a string,
 * and link.
 */
package app.home

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The itemPressed field is a mutable, nullable callback, so a click handler can be attached after
 * construction.
 */
@Parcelize
data class SliderMenu(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("active")
    val active: String,
    @SerializedName("link")
    val link: String,
    @SerializedName("itemPressed")
   var itemPressed: (() -> Unit)?,
): Parcelable
