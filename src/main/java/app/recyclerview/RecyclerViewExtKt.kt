/*
 * Registers one shared DirectionLockListener as both touch and scroll listener, so drags lock to
 * one direction.
 */
package app.recyclerview

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.attachDirectionLock() {
    val listener = DirectionLockListener()
    addOnItemTouchListener(listener)
    addOnScrollListener(listener)
}
