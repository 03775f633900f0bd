/*
 * Block2 holds a block code and its detailed name, read from JSON by Gson and passed between
 * components as a Parcelable.
 */
package app.floorplan.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Block2(
    @SerializedName("block")
    val block: String,
    @SerializedName("detail_block_name")
    val detail_block_name: String
) : Parcelable
