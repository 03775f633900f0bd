/*
 * Gson maps a JSON room-type record into this Parcelable: string identifiers, display text and a
 * cover picture that may be null.
 */
package app.listing3

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class NameRoomType(
    @SerializedName("id")
    val id: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("showMoreBtn")
    val showMoreBtn: String,
    @SerializedName("roomTypeName")
    val roomTypeName: String,
    @SerializedName("name_eng")
    val nameEng: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("CoverPic")
    val coverPic: DetailPic?
) : Parcelable
