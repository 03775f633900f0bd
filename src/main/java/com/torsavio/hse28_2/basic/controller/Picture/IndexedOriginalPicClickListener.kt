/*
 * Throttled click handler that asks the slider fragment to download the original picture for one
 * slide.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

import hk.com.squarefoot.app.R

class IndexedOriginalPicClickListener(private val picMap: MutableMap<String, String>?,
                                      private val fragment: ImageSliderFragment,
                                      private val index: Int) : ThrottledClickListener()
{
    override fun onThrottledClick(view: View)
    {
        try
        {
            // Nothing happens if the map is null or has no "originalPicUrl" entry, or if
            // createDownloadAction returns null.
            picMap?.get("originalPicUrl")?.let {
                // The index is passed 1-based, so index 0 becomes "1".
                fragment.createDownloadAction(it,
                                           (index + 1).toString())?.invoke()
            }
        }
        catch (e: Exception)
        {
            // Any failure is shown as a Snackbar for 10000 ms, with an empty message when the
            // exception has none.
            Snackbar.make(fragment.requireView(),
                     fragment.resources.getString(R.string.error_with_code, e.localizedMessage ?: ""),
                     10000).show()
        }
    }
}
