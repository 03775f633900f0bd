package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A named subclass keeps the element type for Gson and lets the whole list go into a Bundle as one
 * Parcelable.
 */
@Parcelize
class PropertyList : ArrayList<PropertyListItem>(), Parcelable
