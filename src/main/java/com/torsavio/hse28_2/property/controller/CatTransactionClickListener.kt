/*
 * When tapped, moves the detail screen to the transaction page described by the render's app
 * pointer, hosted in the property detail fragment container under the tag EstateDetailVC.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import hk.com.squarefoot.app.R

internal class CatTransactionClickListener(
    private val render: DetailRender,
    private val host: DetailActionHost
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        render.catTransactionDataAppPointer?.let { pointer ->
            val fm = host.fragmentManager
            // Both a pointer and a fragment manager are needed; if either one is null the tap is
            // silently ignored and no navigation happens.
            if (fm != null) {
                AppUtils.navigateToPage(
                    pointer,
                    R.id.property_detail_fragment_container,
                    fm,
                    "EstateDetailVC"
                )
            }
        }
    }
}
