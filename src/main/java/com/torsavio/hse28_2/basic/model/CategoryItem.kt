package com.torsavio.hse28_2.basic.model

import android.os.Parcelable
import app.menu.Config
import kotlinx.parcelize.Parcelize

@Parcelize
data class CategoryItem(
        val id: String? = null,
        val name: String? = null,
        var click: Boolean = false,
        var order: Int? = 0,
        var available: Boolean = true,
        var config: Config? = null,
        var subCat: List<CategoryItem>? = null,
        var subName: String? = null
) : Parcelable {

    /**
     * The name is the display text, so an adapter showing items directly falls back to an empty
     * label when it is null.
     */
    override fun toString(): String {
        return name ?: ""
    }
}
