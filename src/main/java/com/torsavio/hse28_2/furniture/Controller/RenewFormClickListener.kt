/*
 * Opens the furniture form in renew mode for one listing, with the adapter as the form's delegate.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController.FurnitureDetailAdapter
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureOwner
import hk.com.squarefoot.app.R

class RenewFormClickListener(
    private val pair: Pair<String, FurnitureOwner>,
    private val adapter: FurnitureDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // Unlike copy and edit, no isAdded check or photo permission check comes before the form
        // is built.
        val fd = FurnitureForm_ViewController().apply {
            this.photoData = pair.first
            this.action = FurnitureForm_DataModel.ACTION.Renew
            // The qualified this is needed because, inside apply, plain this is the new form and
            // not the listener.
            this.formDelegate = this@RenewFormClickListener.adapter
        }
        showFragment(R.id.furniture_detail_fragment_container,
            fd, adapter.fragmentManager, fd.logTag)
    }

}
