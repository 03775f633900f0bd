/*
 * A clickable text span that passes each tap to the supplied lambda and draws its text without an
 * underline.
 */
package com.torsavio.hse28_2.basic.model

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class FunctionClickableSpan(val onClick: (View) -> Unit) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Set after super, so the rest of the default link styling stays.
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) = onClick.invoke(widget)
}
