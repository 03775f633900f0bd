/*
 * Parcelable record for a word or category entry, holding server string fields and display flags;
 * only isChecked can change after construction, so selection can be toggled in place.
 */
package com.torsavio.hse28_2.property.controller

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WordItem(
    val name: String,
    val wordsCatLimit: String,
    val wordsChi: String,
    val wordsEng: String,
    val wordsFatherCat: String,
    val wordsId: String,
    val wordsIsCat: String,
    val wordsUserid: String,
    val haveChildren: Boolean = false,
    val viewUnberLine: Boolean = false,
    var isChecked: Boolean = false
) : Parcelable
