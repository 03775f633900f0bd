/*
 * Picker form element that keeps its title, value, hint and error views in step with its
 * CategoryItem options, whose clickable flag marks a choice. Assigning options recomputes the
 * names shown in the value view and the comma-separated ids written to the edit view; assigning
 * currentValue sets the title text. Hint visibility follows visible from both setters, so either
 * assignment order ends consistent. clearSelections and resetFilters both reset subcategory flags,
 * and only clearSelections also blanks the views and hides the label container.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.widget.ClearableEditText

class PickerFormItem(tag: Int): BaseFormElement<String>(tag) {
    var titleView: TextView? = null
    var valueView: TextView? = null
    var hintView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (this.visible) View.VISIBLE else View.GONE
        }
    var errorView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (p()) View.VISIBLE else View.GONE
        }
    var expanded = false
    var multiSelect = false
    var required = false
    var readOnly = false
    var searchable = false
    var filterEnabled = false
    var maxSelections: Int? = null
    var visible = false
        set(value) {
            field = value
            this.hintView?.visibility = if (this.visible) View.VISIBLE else View.GONE
        }
    var currentValue: String? = null
        set(value) {
            field = value
            this.titleView?.text = value
        }
    var options = mutableListOf<CategoryItem>()
        set(value) {
            field = value
            val selectedOptions: MutableList<String> = mutableListOf()
            val selectedKeyOptions: MutableList<String> = mutableListOf()

            // Only top-level flags are read here, not subCategories. Example: A (id "1") and C (id
            // "3") clickable and B not gives value text "A,C" and edit text "1,3".
            for (option in value) {
                if (option.clickable) {
                    selectedOptions.add(option.name ?: "")
                    // A null name or id is stored as an empty string, so it still counts toward
                    // the size check below.
                    selectedKeyOptions.add(option.id ?: "")
                }
            }
            if (selectedKeyOptions.size > 0) {
                this.valueView?.text = selectedOptions.joinToString(",")
                (m() as ClearableEditText?)?.setText(selectedKeyOptions.joinToString(","))
            } else {
                this.valueView?.text = ""
                (m() as ClearableEditText?)?.setText("")
            }

        }
    var suffixContainer: LinearLayout? = null
    var labelContainer: LinearLayout? = null

    var selectedOptions = mutableListOf<CategoryItem>()

    fun clearSelections() {
        //reset options
        if (this.options.size > 0) {
            for (option in this.options) {
                val subOptions = option.subCategories
                if (subOptions != null && subOptions.size > 0) {
                    for (subOption in subOptions) {
                        // After this only subcategories whose id is "ALL" remain clickable;
                        // top-level flags are left unchanged, so a later options assignment can
                        // still show earlier top-level choices.
                        subOption.clickable = subOption.id.equals("ALL")
                    }
                }
            }
        }
        //reset respective view
        this.valueView?.text = ""
        (m() as ClearableEditText?)?.setText("")
        //dismiss label container
        this.labelContainer?.visibility = View.GONE
    }

    fun resetFilters() {
        //reset options
        if (this.options.size > 0) {
            for (option in this.options) {
                val subOptions = option.subCategories
                if (subOptions != null && subOptions.size > 0) {
                    for (subOption in subOptions) {
                        // Same flag reset as clearSelections, but the views and label container
                        // keep their current state.
                        subOption.clickable = subOption.id.equals("ALL")
                    }
                }
            }
        }
    }
}
