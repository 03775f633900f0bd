/*
 * Sends a Copy request for the owner's ad through DetailActionHost.submitOwnerAction, passing the
 * ad's isCopyAble flag along.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import app.changelog.cell.OwnerActionState
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Owner
import kotlin.Pair

class OwnerCopyClickListener(
    private val host: DetailActionHost,
    private val pair: Pair<Owner, OwnerActionState>,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The attachment check comes first because requireActivity throws when the fragment is not
        // added. The request is sent only if ensurePhotoPermission then returns true.
        if (host.fragment.isAdded) {
            if (ensurePhotoPermission(host.fragment.requireActivity()))
                DetailActionHost.submitOwnerAction(host, PropertyFormDataModel.ACTION.Copy, pair.first.adId, pair.first.isCopyAble)
        }
    }
}
