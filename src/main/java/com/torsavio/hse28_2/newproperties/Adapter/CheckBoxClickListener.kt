/*
 * Toggles one bonus check box and records the choice in a shared map keyed by the bonus item's id.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import android.widget.CheckBox
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import app.model3.BonusItem

// 單個位置的 CheckBox 監聽器
class CheckBoxClickListener(
    private val box: CheckBox,
    private val map: MutableMap<String, String>,
    private val item: BonusItem
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // 觸發底層 CheckBox
        this.box.isChecked = !this.box.isChecked
        if (this.box.isChecked) {
            // Unchecking stores an empty string rather than removing the key, so every item that
            // has been toggled keeps an entry.
            this.map[this.item.id] = this.item.id
        } else {
            this.map[this.item.id] = ""
        }
    }
}
