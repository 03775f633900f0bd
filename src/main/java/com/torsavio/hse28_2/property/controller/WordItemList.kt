/*
 * Parcelable wrapper that lets a list of WordItem objects be passed in a Bundle.
 */
package com.torsavio.hse28_2.property.controller

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WordItemList(
    var wordItemList: List<WordItem>
) : Parcelable
