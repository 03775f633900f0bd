/*
 * Parcelable category tree node with same-typed children in subCat; toString gives only the name,
 * empty when null.
 */
package com.torsavio.hse28_2.basic.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CategoryItem2(
    val id: String? = null,
    val name: String? = null,
    val subCat: MutableList<CategoryItem2>? = null,
    val subName: String? = null
) : Parcelable {
    // Custom toString
    override fun toString(): String {
        return name ?: ""
    }
}
