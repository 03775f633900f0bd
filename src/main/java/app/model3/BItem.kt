/*
 * Holds one bonus entry that Gson fills from JSON through the @SerializedName keys, and lets it
 * pass between Android components as a Parcelable. writeToParcel writes the fields in declaration
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The two sides must always change together, because adding, removing or moving a field on one
 * side shifts every later read onto the wrong value.
 */
package app.model3

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BonusItem(
    @SerializedName("attract")
    val attract: String,
    @SerializedName("bonus_pri_id")
    val bonusPriId: String,
    @SerializedName("bonus_sub_id")
    val bonusSubId: String,
    @SerializedName("created_date")
    val createdDate: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("desc_eng")
    val descEng: String,
    @SerializedName("detail_desc")
    val detailDesc: String,
    @SerializedName("detail_discount_price")
    val detailDiscountPrice: String,
    @SerializedName("detail_limitation")
    val detailLimitation: String,
    @SerializedName("detail_percentage_word")
    val detailPercentageWord: String,
    @SerializedName("detail_percentage_word_only")
    val detailPercentageWordOnly: String,
    @SerializedName("detail_title")
    val detailTitle: String,
    @SerializedName("discount")
    val discount: String,
    @SerializedName("end_date")
    val endDate: String,
    @SerializedName("exclusion")
    val exclusion: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("isActive")
    val isActive: Int,
    @SerializedName("isExpired")
    val isExpired: Int,
    @SerializedName("limitation")
    val limitation: String,
    @SerializedName("limitation_eng")
    val limitationEng: String,
    @SerializedName("modified_date")
    val modifiedDate: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("name_eng")
    val nameEng: String,
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("original_desc")
    val originalDesc: String,
    @SerializedName("original_price")
    val originalPrice: Int,
    @SerializedName("show")
    val show: String,
    @SerializedName("show_scheme_id")
    val showSchemeId: String,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("detail_default_selected")
    val detailDefaultSelected: Boolean
) : Parcelable {
    // Reads values in exactly the sequence writeToParcel wrote them: sixteen strings, two ints,
    // seven strings, one int, three strings, then the flag int. Each readString()!! throws
    // NullPointerException if a null was written in that slot, so every string field must hold a
    // value before the item is parceled.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attract)
        parcel.writeString(bonusPriId)
        parcel.writeString(bonusSubId)
        parcel.writeString(createdDate)
        parcel.writeString(desc)
        parcel.writeString(descEng)
        parcel.writeString(detailDesc)
        parcel.writeString(detailDiscountPrice)
        parcel.writeString(detailLimitation)
        parcel.writeString(detailPercentageWord)
        parcel.writeString(detailPercentageWordOnly)
        parcel.writeString(detailTitle)
        parcel.writeString(discount)
        parcel.writeString(endDate)
        parcel.writeString(exclusion)
        parcel.writeString(id)
        // The two status values, and originalPrice further down, go out as ints to match the
        // readInt calls at the same positions in the constructor.
        parcel.writeInt(isActive)
        parcel.writeInt(isExpired)
        parcel.writeString(limitation)
        parcel.writeString(limitationEng)
        parcel.writeString(modifiedDate)
        parcel.writeString(name)
        parcel.writeString(nameEng)
        parcel.writeString(newpropertyId)
        parcel.writeString(originalDesc)
        parcel.writeInt(originalPrice)
        parcel.writeString(show)
        parcel.writeString(showSchemeId)
        parcel.writeString(startDate)
        // The flag is written as 1 for true and 0 for false, and the constructor turns any nonzero
        // int back into true.
        parcel.writeInt(if (detailDefaultSelected) 1 else 0)
    }

    // Returns 0 because no field is a file descriptor, which is the special content this bitmask
    // reports.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BonusItem> {
            override fun createFromParcel(parcel: Parcel): BonusItem = BonusItem(parcel)

            // Returns an array of the requested size with every slot set to null, as the Creator
            // contract permits.
            override fun newArray(size: Int): Array<BonusItem?> = Array(size) { null }
        }
    }
}
