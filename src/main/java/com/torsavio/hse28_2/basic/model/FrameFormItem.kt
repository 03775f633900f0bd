/*
 * Form element that ties two optional FrameLayouts to boolean flags, so each frame is VISIBLE
 * while its flag is true and INVISIBLE otherwise. Both the frame setters and the flag setters
 * apply this rule, so a frame and its flag may be set in either order.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.thejuki.kformmaster.model.BaseFormElement

class FrameFormItem : BaseFormElement<String> {

    constructor() : super()

    constructor(tag: Int) : super(tag)

    var firstFrame: FrameLayout? = null
        set(value) {
            field = value
            // Applying the flag here means a frame attached after its flag was set still gets the
            // right state; INVISIBLE keeps the frame's space in the layout, unlike GONE.
            value?.visibility = if (showFirst) View.VISIBLE else View.INVISIBLE
        }

    var showFirst = false
        set(value) {
            field = value
            firstFrame?.visibility = if (showFirst) View.VISIBLE else View.INVISIBLE
        }

    var secondFrame: FrameLayout? = null
        set(value) {
            field = value
            value?.visibility = if (showSecond) View.VISIBLE else View.INVISIBLE
        }

    var showSecond = false
        set(value) {
            field = value
            secondFrame?.visibility = if (showSecond) View.VISIBLE else View.INVISIBLE
        }

    var containerFrame: FrameLayout? = null

    var iconView: ImageView? = null
    override var clickListener: (() -> Unit)? = null
}
