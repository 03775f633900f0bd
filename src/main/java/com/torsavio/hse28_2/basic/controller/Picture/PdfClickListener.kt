/*
 * On a throttled click, opens a PDF viewer for the given URL in the slider's container.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import pdf.PdfViewFragment

import hk.com.squarefoot.app.R

class PdfClickListener(private val pdfUrl: String,
                       private val fragment: ImageSliderFragment) : ThrottledClickListener()
{
    override fun onThrottledClick(view: View)
    {
        // The same "PDF" string is passed for both label arguments.
        val pdfVC = PdfViewFragment.newInstance(pdfUrl, "PDF", "PDF")
        // Shown through the parent fragment manager under the tag "PDFVC".
        showFragment(R.id.infinite_fragment_container,
                     pdfVC,
                     fragment.parentFragmentManager,
                     "PDFVC")
    }
}
