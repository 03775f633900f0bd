/*
 * Opens the map search page with the current menu state when clicked, provided the controller is
 * still attached.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertymapsearch.controller.PropertyMapSearchViewController

import hk.com.squarefoot.app.R

import prefs.AppPreferences

class MapSearchClickListener(private val controller: PropertyViewController) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        if (controller.isAdded) {
            // Falls back to the BUY and ALL tags when the controller has no buy/rent or channel
            // selection.
            var firstMenu = controller.buyRent?.tag ?: Property_Key.BuyRent.BUY.tag
            var secondMenu = controller.mobilePageChannel?.tag ?: Property_Key.MobilePageChannel.ALL.tag
            val map = PropertyViewController.getMenuCriteria(controller)
            // The menu criteria are passed to the map page as a JSON string.
            val criteria = PropertyViewController.getGson(controller).toJson(map)
            val propertyMapSearchPage = PropertyMapSearchViewController.newInstance(
                firstMenu,
                secondMenu,
                criteria
            )
            // Records the entry point in preferences before navigating.
            AppPreferences.put("appEntry", "property")
            AppPreferences.put("appSubEntry", "search")
            // Replaces the PropertyDetail container in the controller's child fragment manager,
            // clearing its back stack.
            AppUtils.replaceFragmentClearingStack(
                R.id.PropertyDetail,
                propertyMapSearchPage,
                controller.childFragmentManager,
                "PropertyMapSearchVC"
            )
        }
    }

}
