/*
 * Wraps a list of property items, empty by default, so the list can travel in a Parcel.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HomePropertyList(
    var propertyList : List<PropertyListItem> = ArrayList<PropertyListItem>()
) : Parcelable
