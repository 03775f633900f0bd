/*
 * Sends a Renew request for the owner's ad on a throttled tap, with no dialog, passing the ad's
 * isRenewAble flag to DetailActionHost.submitOwnerAction.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import app.changelog.cell.OwnerActionState
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Owner
import kotlin.Pair

class OwnerRenewClickListener(
    private val host: DetailActionHost,
    private val pair: Pair<Owner, OwnerActionState>,
) : ThrottledClickListener() {
    /**
     * Unlike the copy listener, this checks neither fragment attachment nor photo permission
     * before submitting.
     */
    override fun onThrottledClick(v: View) { DetailActionHost.submitOwnerAction(host, PropertyFormDataModel.ACTION.Renew, pair.first.adId, pair.first.isRenewAble) }
}
