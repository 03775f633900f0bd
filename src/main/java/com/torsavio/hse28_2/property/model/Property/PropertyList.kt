package com.torsavio.hse28_2.property.model.Property

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * A named subclass keeps the element type for Gson and lets the whole list go into a Bundle as one
 * Parcelable.
 */
@Parcelize
class PropertyList : ArrayList<PropertyListItem>(), Parcelable {
    /** The list has no properties for the generated code to write, so its elements are written here. */
    companion object : Parceler<PropertyList> {
        override fun PropertyList.write(parcel: Parcel, flags: Int) = parcel.writeList(this)
        override fun create(parcel: Parcel) = PropertyList().apply { parcel.readList(this, PropertyListItem::class.java.classLoader) }
    }
}
