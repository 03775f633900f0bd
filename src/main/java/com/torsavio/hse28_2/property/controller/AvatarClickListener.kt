/*
 * Opens an image slider for a contact's large avatar when the view is tapped, through the
 * throttled click path of ThrottledClickListener. The slider gets a one-image list and a one-entry
 * caption list of name and licence, starts at index 0 with auto-sliding off, and is shown in the
 * property detail container through the host's fragment manager.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.propertyListItem.Contact
import hk.com.squarefoot.app.R

class AvatarClickListener(
    private val contact: Contact,
    private val host: DetailActionHost
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // With no large avatar URL the tap does nothing.
        contact.displayLargeAvatarUrl?.let { avatarUrl ->
            val vc = ImageSliderFragment.newInstance(
                ArrayList(listOf(avatarUrl)),
                ArrayList(listOf("${contact.displayName}\n${contact.displayEAAPersonalLicence}")),
                seleted = 0,
                autoSlider = false
            )
            AppUtils.showFragment(
                R.id.property_detail_fragment_container,
                vc,
                host.hostFragmentManager(),
                "ImgeSliderVC"
            )
        }
    }
}
