/*
 * Holds the state of a PDF upload form element: its file list, its upload status and progress, and
 * the views these drive. Status text and the title's visibility are applied when their views are
 * bound or the values are set. Replacing the pdfs list fires onChanged.
 */
package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.TextView
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.thejuki.kformmaster.model.BaseFormElement
import app.form2.PdfFile

class FormUploadPDFElement(tag: Int) : BaseFormElement<String>(tag) {
    var visible: Boolean = false
    var index: Int? = null
    var titleView: TextView? = null
        set(value) {
            field = value
            // Read only at binding: visible has no setter, so later changes leave the title as it
            // is.
            value?.visibility = if (visible) View.VISIBLE else View.GONE
        }

    var uploading: Boolean = false
    var statusView: TextView? = null
    var status: String? = null
        set(value) {
            field = value
            statusView?.setText(value)
        }

    var progress: Float? = null
    var dragEnabled: Boolean = false
    var recyclerView: DragDropSwipeRecyclerView? = null

    var items: List<CategoryItem> = ArrayList()
    var pdf: PdfFile? = null
    var onChanged: (() -> Unit)? = null
    var pdfs: List<PdfFile>? = null
        set(value) {
            field = value

            onChanged?.invoke()

        }

    var action: ACTION? = null
    enum class ACTION {
        DELETE, VIEW
    }
}
