package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * One inner list of items, read from a nested JSON array.
 */
@Parcelize
class DetailSubPricesSubList: ArrayList<SubPrices>(), Parcelable
