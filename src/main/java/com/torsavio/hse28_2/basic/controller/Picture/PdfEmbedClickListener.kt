/*
 * Throttled click handler that opens a PdfViewFragment for pdfUrl inside
 * infinite_fragment_container, tagged "PDFVC".
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import pdf.PdfViewFragment

import hk.com.squarefoot.app.R

class PdfEmbedClickListener(private val pdfUrl: String,
                            private val fragment: ImageSliderFragment) : ThrottledClickListener()
{
    override fun onThrottledClick(view: View)
    {
        val pdfVC = PdfViewFragment.newInstance(pdfUrl, "PDF", "PDF")
        showFragment(R.id.infinite_fragment_container,
                     pdfVC,
                     fragment.parentFragmentManager,
                     "PDFVC")
    }
}
