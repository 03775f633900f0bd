// Stand-in for DragDropSwipeRecyclerView (com.ernestoyaquello.dragdropswiperecyclerview, not served here): only the members this app calls.
package com.ernestoyaquello.dragdropswiperecyclerview.listener

interface OnItemDragListener<T> {
    fun onItemDragged(previousPosition: Int, newPosition: Int, item: T)
    fun onItemDropped(initialPosition: Int, finalPosition: Int, item: T)
}
