/*
 * Groups five optional NameValue attributes of a card and makes them parcelable, so Card can embed
 * them in its own parcel. writeToParcel and CREATOR handle the same five fields in the order area,
 * bed, buyRent, wc, direction, and each field is preceded by an int presence flag.
 */
package app.card

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator
import ve.NameValue

/**
 * All five properties default to null, so the type can be created with no arguments.
 */
data class CustomFields(
    @SerializedName("area")
    val area: NameValue? = null,

    @SerializedName("bed")
    val bed: NameValue? = null,

    @SerializedName("buyRent")
    val buyRent: NameValue? = null,

    @SerializedName("wc")
    val wc: NameValue? = null,

    @SerializedName("direction")
    val direction: NameValue? = null
) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0

    }

    /**
     * Each null field costs one int 0, and a set field writes 1 followed by NameValue's own data;
     * with only bed set, the stream is 0, 1, bed's data, 0, 0, 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if(area == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            area.writeToParcel(dest, flags)
        }
        if(bed == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            bed.writeToParcel(dest, flags)
        }
        if(buyRent == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            buyRent.writeToParcel(dest, flags)
        }
        if(wc == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            wc.writeToParcel(dest, flags)
        }
        if(direction == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            direction.writeToParcel(dest, flags)
        }
    }

    /**
     * Card's reader refers to this directly as CustomFields.CREATOR, so renaming or removing it
     * also breaks Card.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomFields> {
            override fun createFromParcel(parcel: Parcel): CustomFields {
                // Reads in the same sequence the writer used; swapping two lines would load one
                // field's data into another or misread the flags.
                return CustomFields(
                    area = if(parcel.readInt() == 0) null else parcelableCreator<NameValue>().createFromParcel(parcel),
                    bed = if(parcel.readInt() == 0) null else parcelableCreator<NameValue>().createFromParcel(parcel),
                    buyRent = if(parcel.readInt() == 0) null else parcelableCreator<NameValue>().createFromParcel(parcel),
                    wc = if(parcel.readInt() == 0) null else parcelableCreator<NameValue>().createFromParcel(parcel),
                    direction = if(parcel.readInt() == 0) null else parcelableCreator<NameValue>().createFromParcel(parcel)
                )
            }

            // Allocates a typed array for the Creator contract, with all slots null.
            override fun newArray(size: Int): Array<CustomFields?> {
                return arrayOfNulls(size)
            }
        }
    }
}
