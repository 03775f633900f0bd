/*
 * Adds even gaps between cells of a RecyclerView grid with spanCount columns. getItemOffsets finds
 * an item's column from its adapter position and splits the spacing between the cell's left and
 * right sides. Each gap between two neighbouring cells then adds up to spacing. includeEdge
 * decides whether the outer border and the top of the first row also get spacing.
 */
package com.torsavio.hse28_2.basic.controller.Picker

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration
constructor(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean = false
) : RecyclerView.ItemDecoration() {

    // Removed or not-yet-bound views report a negative position; they get zero offsets so stale
    // values from a reused Rect don't carry over.
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        if (position >= 0)
        {
            // Assumes items fill rows in order with one span each; column runs from 0 to spanCount
            // - 1.
            val column = position % spanCount

            if (includeEdge)
            {
                // Example with spanCount 3 and spacing 30: columns get left/right of 30/10, 20/20
                // and 10/30, so every gap, outer edges included, is 30.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                if (position < spanCount)
                {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            }
            else
            {
                // Same example without edges: 0/20, 10/10 and 20/0, so the gaps between columns
                // are 30 and the outer edges are 0.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount)
                {
                    outRect.top = spacing
                }
            }
        }
        else
        {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        }
    }
}
