/*
 * A form element with a String value that holds the views and selection state of a media picker: a
 * limit, a selected count, selected (Uri, Int) pairs and an optional provider that returns a
 * Uri-to-Int map.
 */
package com.torsavio.hse28_2.basic.model

import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.thejuki.kformmaster.model.BaseFormElement

class MediaPickerField : BaseFormElement<String>() {
    var frameLayout: FrameLayout? = null
    var imageView: ImageView? = null
    var textView: TextView? = null
    var recyclerView: DragDropSwipeRecyclerView? = null
    var limit: Int = 0
    var selectedCount = 0
    var selectedItems: List<Pair<Uri, Int>>? = null
    var uriProvider: (() -> Map<Uri, Int>)? = null
}
