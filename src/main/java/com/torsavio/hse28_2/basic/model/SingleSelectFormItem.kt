/*
 * Single-choice form element over CategoryItem options, where the clickable flag marks the chosen
 * entry and the value and edit views mirror it. Three setters feed it: options displays the first
 * clickable option, selectedKey selects by id and activeOption by object, and the last two rewrite
 * the flag of every option. clearView visibility tracks visible from both setters. clearSelection
 * falls back to options with id "ALL", while resetFilter touches only subcategory flags.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.widget.ClearableEditText

class SingleSelectFormItem(tag: Int): BaseFormElement<String>(tag) {
    var titleView: TextView? = null
    var valueView: TextView? = null
    var clearView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    var visible: Boolean = false
        set(value) {
            field = value
            this.clearView?.visibility = if (value) View.VISIBLE else View.GONE
        }
    var required: Boolean = false
    var searchable: Boolean = false
    var inputLimit: Int? = null
    var options = mutableListOf<CategoryItem>()
        set(value) {
            field = value
            // If several options are clickable, only the first is shown; with none, both views are
            // blanked.
            val selecedOption = value.firstOrNull { it.clickable }
            if (selecedOption != null) {
                this.valueView?.text = selecedOption.name
                (m() as ClearableEditText?)?.setText(selecedOption.id)
            } else {
                this.valueView?.text = ""
                (m() as ClearableEditText?)?.setText("")
            }
        }
    var selectedKey: String? = null
        set(value) {
            field = value
            val selectedOption = options.firstOrNull { it.id.equals(value) }
            // An unknown key changes nothing but the stored field: setting "9" with no option "9"
            // keeps the old flags and views.
            if (selectedOption != null) {
                // Earlier selections are cleared here, so only the matching option stays clickable.
                for (option in options) {
                    option.clickable = option === selectedOption
                }
                this.valueView?.text = selectedOption.name
                (m() as ClearableEditText?)?.setText(selectedOption.id)
                E0(value)
            }
        }
    val selectedLabel: String
        get() {
            return this.options.firstOrNull { it.id.equals(S()) }?.name ?: ""
        }
    var filteredOptions = mutableListOf<CategoryItem>()
    var selectedOption: CategoryItem? = null
    var activeOption: CategoryItem? = null
        set(value) {
            field = value
            val selectedKey = value?.id
            if (this.options.size > 0) {
                for (option in this.options) {
                    // A null value gives a null key, and equals on two null strings is true, so
                    // options with a null id become clickable while all others are cleared.
                    option.clickable = option.id.equals(selectedKey)
                }
            }
            this.valueView?.text = value?.name
            val editView = m()
            if (editView != null) {
                (editView as ClearableEditText).setText(selectedKey)
                return
            }
            // The value is stored directly only when there is no edit view
            E0(selectedKey)
        }

    fun clearSelection() {
        //reset options
        if (this.options.size > 0) {
            for (option in this.options) {
                // This can leave several options clickable if more than one has id "ALL"; the
                // options setter would then show only the first of them.
                option.clickable = option.id.equals("ALL")
            }
        }
        //reset respective view
        this.valueView?.text = ""
        (m() as ClearableEditText?)?.setText("")
    }

    fun resetFilter() {
        //reset options
        if (this.options.size > 0) {
            for (option in this.options) {
                val subOptions = option.subCategories
                if (subOptions != null && subOptions.size > 0) {
                    for (subOption in subOptions) {
                        // Top-level flags and both views stay as they are.
                        subOption.clickable = subOption.id.equals("ALL")
                    }
                }
            }
        }
    }
}
