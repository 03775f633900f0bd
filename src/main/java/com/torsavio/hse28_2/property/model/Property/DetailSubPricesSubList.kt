package com.torsavio.hse28_2.property.model.Property

import android.os.Parcel
import android.os.Parcelable

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * One inner list of items, read from a nested JSON array.
 */
@Parcelize
class DetailSubPricesSubList: ArrayList<SubPrices>(), Parcelable {
    /** The list has no properties for the generated code to write, so its elements are written here. */
    companion object : Parceler<DetailSubPricesSubList> {
        override fun DetailSubPricesSubList.write(parcel: Parcel, flags: Int) = parcel.writeList(this)
        override fun create(parcel: Parcel) = DetailSubPricesSubList().apply { parcel.readList(this, SubPrices::class.java.classLoader) }
    }
}
