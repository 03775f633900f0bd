package com.torsavio.hse28_2.basic.model

import android.widget.RadioButton
import android.widget.RadioGroup
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import hk.com.squarefoot.app.R

class RadioButtonField(tag: Int) : a_2<String>(tag){

    var itemsChangedListener : (() -> Unit)? = null

    var radioGroup: RadioGroup? = null

    var options: List<ModeItem> = mutableListOf<ModeItem>()
        set(value) {
            field = value
            itemsChangedListener?.invoke()
        }
    var selectedValue: String? = null
        set(value) {
            field = value
            // Clears first so that no button stays checked when the value matches no button text,
            // including null.
            radioGroup?.apply {
                this.clearCheck()
                buttons.forEach { radioButton ->
                    if (radioButton.text == value) {
                        this.check(radioButton.id)
                    }
                } }
            }
    val buttons: MutableList<RadioButton> = mutableListOf()
    /** Draws a divider between the buttons. */
    var dividers: Boolean = false
    fun hasDividers(): Boolean = dividers

    /** Picks the option with this id: its button is checked and the id becomes the value. */
    fun selectById(id: String?) {
        selectedValue = options.firstOrNull { it.id == id }?.name
        formValue = id
    }

    /**
     * Setting this only restyles buttons already in the list, and buttons added later keep their
     * own state.
     */
    var enabled: Boolean = true
        set(value) {
            field = value
            when(value) {
                true -> buttons.forEach { button ->
                    button.isClickable = true
                    button.setTextColor(createColorStateListFromResources(
                            button.context,
                            R.color.color_white, R.color.color_black, android.R.attr.state_checked
                    ))
                    button.setBackgroundResource(R.drawable.green_selector)
                }
                else -> buttons.forEach { button -> button.isClickable = false
                    button.setBackgroundResource(R.drawable.segment_disable)
                    button.setTextColor(createColorStateListFromResources(
                            button.context,
                            R.color.color_white, R.color.color_LightGray, android.R.attr.state_checked
                    ))
                }
            }
        }

}
