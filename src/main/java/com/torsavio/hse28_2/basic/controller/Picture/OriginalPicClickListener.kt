/*
 * Throttled click handler that starts a download of a slide's original picture through the slider
 * fragment, and reports errors on screen.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CarouselView

import hk.com.squarefoot.app.R

class OriginalPicClickListener(private val picMap: MutableMap<String, String>?,
                               private val fragment: ImageSliderFragment,
                               private val carousel: CarouselView,
                               private val index: Int) : ThrottledClickListener()
{
    override fun onThrottledClick(view: View)
    {
        try
        {
            // Silently skipped if picMap is null, the "originalPicUrl" key is missing, or no
            // download action is returned.
            picMap?.get("originalPicUrl")?.let {
                fragment.createDownloadAction(it,
                                           (index + 1).toString())?.invoke()
            }
        }
        catch (e: Exception)
        {
            // Unlike the indexed variant, the error text is resolved through the carousel's
            // resources; the Snackbar is attached to the fragment's view.
            Snackbar.make(fragment.requireView(),
                     carousel.resources.getString(R.string.error_with_code, e.localizedMessage ?: ""),
                     10000)
                .show()
        }
    }
}
