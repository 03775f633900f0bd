package com.torsavio.hse28_2.basic.model

import android.os.Parcelable
import app.menu.Config
import kotlinx.parcelize.IgnoredOnParcel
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
    /** A picker row with a title and a description line (the enquiry form's room types and persons). */
    constructor(id: String?, title: String, desc: String? = null) : this(id, title, false) { this.desc = desc }
    @IgnoredOnParcel var desc: String? = null
    /** A choice stored as value and shown as displayValue (the transaction-record form's floor heights). */
    constructor(value: String?, displayValue: String?) : this(id = value, name = displayValue, click = false)
    val title: String get() = name ?: ""
    var isSelected: Boolean
        get() = click
        set(value) { click = value }
    // The callers' other names for the picked and available flags and the sub-categories
    var clickable: Boolean
        get() = click
        set(value) { click = value }
    var isClickable: Boolean
        get() = click
        @JvmName("setIsClickable") set(value) { click = value }
    var isAvailable: Boolean
        get() = available
        @JvmName("setIsAvailable") set(value) { available = value }
    val subCategories: List<CategoryItem>? get() = subCat

    /**
     * The name is the display text, so an adapter showing items directly falls back to an empty
     * label when it is null.
     */
    override fun toString(): String {
        return name ?: ""
    }
}
