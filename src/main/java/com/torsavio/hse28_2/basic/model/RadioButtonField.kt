package com.torsavio.hse28_2.basic.model

import android.widget.RadioButton
import android.widget.RadioGroup
import com.thejuki.kformmaster.model.BaseFormElement
import hk.com.squarefoot.app.R

class RadioButtonField(tag: Int) : BaseFormElement<String>(tag){

    /**
     * The binder's drawing of the buttons. Drawn through this (its row bound again), the option
     * already chosen stays chosen; new options draw the one marked clicked.
     */
    var itemsChangedListener : (() -> Unit)?
        get() = draw?.let { draw -> { redrawing = true; try { draw() } finally { redrawing = false } } }
        set(value) { draw = value }
    private var draw: (() -> Unit)? = null
    private var redrawing = false

    var radioGroup: RadioGroup? = null

    var options: List<ModeItem> = mutableListOf<ModeItem>()
        set(value) {
            field = value
            draw?.invoke()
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

    /**
     * Picks the option with this id: its button is checked and the id becomes the value. A redraw
     * keeps an option already chosen (a tap changes no option's clicked mark).
     */
    fun selectById(id: String?) {
        val chosen = if (redrawing) options.firstOrNull { it.id == formValue }?.id else null
        selectedValue = options.firstOrNull { it.id == (chosen ?: id) }?.name
        formValue = chosen ?: id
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
