/*
 * Holds one block record parsed from JSON by Gson, with each field bound to its JSON key by
 * @SerializedName and kept nullable so an absent key leaves null. @Parcelize generates the
 * Parcelable code so the record can be passed in an Intent or Bundle.
 */
package app.card

import android.os.Parcelable
import app.picture.PicDetail2
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class BlockInfo(
        @SerializedName("block_key") val blockKey: String?,
        @SerializedName("block_no") val blockNo: String?,
        @SerializedName("cat_id") val catId: String?,
        @SerializedName("desc") val desc: String?,
        @SerializedName("desc_eng") val descEng: String?,
        @SerializedName("floor_count") val floorCount: Int?,
        @SerializedName("id") val id: String?,
        @SerializedName("PicDetail") val picDetail: PicDetail2?,
        @SerializedName("pic_id") val picId: String?,
        @SerializedName("pic_prefix") val picPrefix: String?,
        @SerializedName("state_no") val stateNo: String?,
        @SerializedName("type") val type: String?,
        @SerializedName("customPostion") var customPosition: Int?
): Parcelable{
       /**
        * Replaces the data-class toString, so logs label this object AppendObject and show
        * customPosition under the key postion; search logs by those names.
        */
       override fun toString(): String {
        return "AppendObject(blockKey=$blockKey, blockNo=$blockNo, catId=$catId, desc=$desc, descEng=$descEng" +
            ", floorCount=$floorCount, id=$id, picDetail=$picDetail, picId=$picId, picPrefix=$picPrefix" +
            ", stateNo=$stateNo, type=$type, postion=$customPosition)"
    }
}
