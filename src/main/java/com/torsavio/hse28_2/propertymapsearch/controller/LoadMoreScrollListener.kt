/*
 * Requests the next page of a property list as the user scrolls down near its end. Each downward
 * scroll copies the layout manager's positions into the shared IntRef holders. When the fragment
 * has a next page and the threshold is met, it clears hasNextPage, swaps the footer to a progress
 * bar and asks lastPropertyDataModelOf for more data.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyListBottomSheetDialogFragment

class LoadMoreScrollListener(
    private val firstVisibleItem: Ref.IntRef,
    private val totalItemCount: Ref.IntRef,
    private val visibleItemCount: Ref.IntRef,
    private val lastVisibleItem: Ref.IntRef,
    private val fragment: PropertyListBottomSheetDialogFragment
) : RecyclerView.OnScrollListener()
{
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
    {
        // Throws if the list uses a layout manager other than LinearLayoutManager.
        val manager : LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Upward scrolls and a dy of 0 neither update the counters nor trigger a load.
        if (dy > 0)
        {
            firstVisibleItem.element = manager.findFirstVisibleItemPosition()
            totalItemCount.element = manager.itemCount
            visibleItemCount.element = manager.childCount
            lastVisibleItem.element = manager.findLastVisibleItemPosition()
            if (fragment.hasNextPage)
            {
                // Triggers when the first visible position plus the number of visible items
                // reaches the last eighth of the list; with 80 items that is at 70 or more.
                if (firstVisibleItem.element + visibleItemCount.element >= totalItemCount.element - totalItemCount.element / 8)
                {
                    // Cleared before requesting, so the many scroll events that follow do not
                    // start further requests while it stays false.
                    fragment.hasNextPage = false
                    //set footer
                    fragment.footerView?.let { footer ->
                        footer.findViewById<TextView>(R.id.footerNoMoreData)
                            .visibility = View.GONE
                        // setup footer text content
                        val text : TextView = footer.findViewById(R.id.footerNoMoreData)
                        // The no-more-data text, hidden above, is prefilled from the format string
                        // and data name while the progress bar is shown in its place.
                        val dataName : String = text.resources.getString(R.string.list_dataName)
                        val textFormat : String = text.resources.getString(R.string.list_no_more_data)
                        text.text = String.format(textFormat , dataName)
                        footer.findViewById<ProgressBar>(R.id.footerProgressBar)
                            .visibility = View.VISIBLE
                    }
                    fragment.lastPropertyDataModelOf.requestData(
                        false, // resetIndex
                        fragment.requestParams,
                        true, // showLoadingIndicator
                        null
                    )
                }
            }
        }
    }
}
