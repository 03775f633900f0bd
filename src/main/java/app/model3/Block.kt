/*
 * Holds one block record that Gson decodes from JSON and that is passed between Android components
 * as a Parcelable. Each snake_case key maps onto a private String property.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes and reads every constructor property, private ones included, so adding a field
 * changes the parcel layout without further code.
 */
@Parcelize
data class Block2(
    @SerializedName("block_catid")
    private val blockCatid: String,
    @SerializedName("block_desc_chi")
    private val blockDescChi: String,
    @SerializedName("block_desc_eng")
    private val blockDescEng: String,
    @SerializedName("block_desc_eng_show")
    private val blockDescEngShow: String,
    @SerializedName("block_id")
    private val blockId: String,
    @SerializedName("block_lotid")
    private val blockLotid: String,
    @SerializedName("block_no")
    private val blockNo: String,
    @SerializedName("block_stateid")
    private val blockStateid: String,
    @SerializedName("detail_block_name")
    private val detailBlockName: String,
    @SerializedName("detail_floorplan_count")
    private val detailFloorplanCount: String

) : Parcelable {
    fun getBlockNo() = blockNo

    fun getDetailBlockName() = detailBlockName

    /**
     * The count arrives as a String, so callers must parse it themselves and handle text that is
     * not a number.
     */
    fun getDetailFloorplanCount() = detailFloorplanCount
}
