package app.model3

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * Its fixed element type lets a JSON array be read straight into it.
 */
@Parcelize
class ItemList : ArrayList<AboutInfoTablePairsItem>(), Parcelable {
    /** The list has no properties for the generated code to write, so its elements are written here. */
    companion object : Parceler<ItemList> {
        override fun ItemList.write(parcel: Parcel, flags: Int) = parcel.writeList(this)
        override fun create(parcel: Parcel) = ItemList().apply { parcel.readList(this, AboutInfoTablePairsItem::class.java.classLoader) }
    }
}
