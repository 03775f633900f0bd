package com.torsavio.hse28_2.property.model.Property

import android.os.Parcel
import android.os.Parcelable

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * A concrete list type so Gson can read a JSON array into it.
 */
@Parcelize
class DetailSubPrices: ArrayList<DetailSubPricesSubList>(), Parcelable {
    /** The list has no properties for the generated code to write, so its elements are written here. */
    companion object : Parceler<DetailSubPrices> {
        override fun DetailSubPrices.write(parcel: Parcel, flags: Int) = parcel.writeList(this)
        override fun create(parcel: Parcel) = DetailSubPrices().apply { parcel.readList(this, DetailSubPricesSubList::class.java.classLoader) }
    }
}
