package app.model3

import android.os.Parcel
import android.os.Parcelable

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * Being a concrete ArrayList subclass lets Gson decode a top-level JSON array into this type
 * directly.
 */
@Parcelize
class BonusExclusionsList : ArrayList<BonusExclusionsItem>(), Parcelable {
    /** The list has no properties for the generated code to write, so its elements are written here. */
    companion object : Parceler<BonusExclusionsList> {
        override fun BonusExclusionsList.write(parcel: Parcel, flags: Int) = parcel.writeList(this)
        override fun create(parcel: Parcel) = BonusExclusionsList().apply { parcel.readList(this, BonusExclusionsItem::class.java.classLoader) }
    }
}
