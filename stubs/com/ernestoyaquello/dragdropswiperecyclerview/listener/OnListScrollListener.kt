// Stand-in for DragDropSwipeRecyclerView (com.ernestoyaquello.dragdropswiperecyclerview, not served here): only the members this app calls.
package com.ernestoyaquello.dragdropswiperecyclerview.listener

interface OnListScrollListener {
    enum class ScrollState { SCROLLING, SETTLING, IDLE }
    enum class ScrollDirection { UP, DOWN, LEFT, RIGHT }

    fun onListScrollStateChanged(scrollState: ScrollState)
    fun onListScrolled(scrollDirection: ScrollDirection, distance: Int)
}
