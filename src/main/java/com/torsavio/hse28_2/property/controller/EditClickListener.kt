/*
 * Throttled click handler that opens the property form in Edit mode through the host, passing the
 * owner's adId and isEditable flag.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Owner
import app.changelog.cell.OwnerActionState

/**
 * Opens the property edit form for the owner's ad once the activity check passes.
 */
internal class EditClickListener(
    private val host: PropertyDetailViewController.DetailActionHost,
    private val pair: Pair<Owner, OwnerActionState>,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // requireActivity below throws when the controller is not added, so a detached controller
        // makes the tap a no-op.
        if (!host.controller().isAdded) return
        // The form opens only when ensurePhotoPermission returns true.
        if (host.controller().requireActivity().ensurePhotoPermission()) {
            host.openPropertyForm(
                PropertyFormDataModel.ACTION.Edit,
                pair.first.adId,
                pair.first.isEditable,
            )
        }
    }
}
