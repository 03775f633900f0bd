/*
 * Form element for kformmaster that holds optional icon ImageViews and a label TextView, together
 * with the settings applied to them. For most pairs, setting a view pushes the current settings
 * onto it. Changing a setting updates the view if one is already attached, so either may be
 * assigned first. checked, weight and tagIconRes are only stored here.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement
import hk.com.squarefoot.app.R

class IconFormModel(tag: Int) : BaseFormElement<String>(tag) {

    var leftIcon: ImageView? = null

    /**
     * rightIconVisible is read only at this moment; changing it later does not touch an attached
     * icon. A hidden icon is INVISIBLE and keeps its space, unlike the GONE used for the left and
     * start icons.
     */
    var rightIcon: ImageView? = null
        set(value) {
            field = value
            value?.visibility = if (rightIconVisible) View.VISIBLE else View.INVISIBLE
        }

    /**
     * On attach, the view gets the stored resource if one is set, and always gets the current
     * tint.
     */
    var startIcon: ImageView? = null
        set(value) {
            field = value
            value?.let {
                startIconRes?.let { res -> it.setImageResource(res) }
                it.setColorFilter(it.context.getColor(startIconTint))
            }
        }

    var leftIconVisible: Boolean = false
        set(value) {
            field = value
            leftIcon?.visibility = if (value) View.VISIBLE else View.GONE
        }

    var startIconVisible: Boolean = false
        set(value) {
            field = value
            startIcon?.visibility = if (value) View.VISIBLE else View.GONE
        }

    var tagIconRes: Int? = null

    var rightIconVisible: Boolean = true

    /**
     * Every resource set here is tinted red. If leftIcon is not attached yet, the value is only
     * stored and is not applied later.
     */
    var leftIconRes: Int? = null
        set(value) {
            field = value
            if (leftIcon != null && value != null) {
                leftIcon?.setColorFilter(leftIcon!!.context.getColor(R.color.color_red))
                leftIcon?.setImageResource(value)
            }
        }

    var startIconRes: Int? = null
        set(value) {
            field = value
            if (startIcon != null && value != null) {
                startIcon!!.setImageResource(value)
            }
        }

    var startIconTint: Int = R.color.color_black
        set(value) {
            field = value
            startIcon?.setColorFilter(startIcon!!.context.getColor(value))
        }

    var labelView: TextView? = null
        set(value) {
            field = value
            value?.setText(labelText)
        }

    var checked: Boolean = false

    /**
     * valid replaces the left icon with a green checkmark or a red exclamation mark, overriding
     * whatever leftIconRes set.
     */
    var valid: Boolean = false
        set(value) {
            field = value
            leftIcon?.let {
                if (value) {
                    it.setColorFilter(it.context.getColor(R.color.color_green))
                    it.setImageResource(R.drawable.checkmark)
                } else {
                    it.setColorFilter(it.context.getColor(R.color.color_red))
                    it.setImageResource(R.drawable.exclamation_mark)
                }
            }
        }

    var weight: Float? = null

    /**
     * Text goes through AppUtils.setTextOrHide, whereas attaching labelView sets labelText
     * directly with setText.
     */
    var labelText: String? = null
        set(value) {
            field = value
            labelView?.let { view ->
                AppUtils.setTextOrHide(view, value)
            }
        }

}
