package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * A concrete list type so Gson can read a JSON array into it.
 */
@Parcelize
class DetailSubPrices: ArrayList<DetailSubPricesSubList>(), Parcelable
