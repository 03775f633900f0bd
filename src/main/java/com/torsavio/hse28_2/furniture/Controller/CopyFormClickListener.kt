/*
 * Opens the furniture form in copy mode for one listing when its button is tapped. The listing key
 * from the pair becomes the form's photo data, and the detail adapter becomes the form's delegate,
 * so the form's result is reported back to that adapter.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController.FurnitureDetailAdapter
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureOwner
import hk.com.squarefoot.app.R

class CopyFormClickListener(
    private val adapter: FurnitureDetailAdapter,
    private val pair: Pair<String, FurnitureOwner>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // Drops the tap if the hosting controller is no longer added, before requireActivity()
        // below is reached.
        if(!adapter.controller.isAdded){
            return
        }
        // When the permission check returns false the form is not opened and the tap is simply
        // lost.
        if(!ensurePhotoPermission(adapter.controller.requireActivity())){
            return
        }
        val fd =  FurnitureForm_ViewController().also {
            it.photoData = pair.first
            it.action = FurnitureForm_DataModel.ACTION.Copy
            it.formDelegate = adapter
        }
        // The form is placed in the detail fragment container and tagged with its own logTag.
        showFragment(R.id.furniture_detail_fragment_container, fd, adapter.fragmentManager, fd.logTag)
    }
}
