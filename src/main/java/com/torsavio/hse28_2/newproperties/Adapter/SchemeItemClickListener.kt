/*
 * Responds to a tap on a scheme in a room type's scheme list. It remembers the chosen scheme id on
 * the holder, scrolls the list and page, and highlights the chosen scheme's view.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import app.model3.SchemeItem

class SchemeItemClickListener(
    private val adapter: RoomTypeDetailAdapter,
    private val holder: RoomTypeDetailAdapter.RoomTypeDescViewHolder,
    private val recycler: RecyclerView?,
    private val scroll: NestedScrollView,
    private val viewMap: Map<String, View>
) : SchemeListCallbacks<SchemeItem> {

    override fun onItemClick(view: View, position: Int, schemeItem: SchemeItem) {
        Log.i(adapter.logTag, "position:" + position)
        holder.schemeId = schemeItem.id
        // The offset is a quarter of the screen width. On a 1080-pixel-wide screen, the tapped
        // item is placed 270 pixels from the list's start instead of flush against the edge.
        val screenWidth =
            AppUtils.getScreenSize(view.context).first / 4
        (recycler?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, screenWidth)
        // The enclosing NestedScrollView is reset to its top after the list is scrolled.
        scroll.scrollTo(0, 0)
        // viewMap is keyed by scheme id. The matching view turns light green-blue and every other
        // view turns white. If no key matches, no view stays highlighted.
        viewMap.forEach {
            if (it.key == schemeItem.id) {
                it.value.setBackgroundColor(
                    holder.rootView.context.getColor(
                        R.color.color_superLightLightGreen_blue
                    )
                )
            } else {
                it.value.setBackgroundColor(holder.rootView.context.getColor(R.color.color_white))
            }
        }
    }
}
