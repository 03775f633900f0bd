// Stand-in for k-form-master (not served here): only the members this app calls.
package com.thejuki.kformmaster.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** Edit text that can be emptied through onClear (the form's clear action). */
class ClearableEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    var onClearListener: (() -> Unit)? = null

    fun clear() {
        setText("")
        onClearListener?.invoke()
    }
}
