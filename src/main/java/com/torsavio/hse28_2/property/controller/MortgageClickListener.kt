/*
 * Opens a new MortgageTabFragment in property_detail_fragment_container on each click, configured
 * with the render's mortgage calculator banner settings.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.Mortgage.Controller.MortgageTabFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import hk.com.squarefoot.app.R

/**
 * Opens the mortgage calculator tab.
 */
internal class MortgageClickListener(
    private val render: DetailRender,
    private val host: DetailActionHost
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val mortgageVC = MortgageTabFragment()
        // bannerConfig is set before the fragment is passed to the manager, so it is already in
        // place when the fragment is shown.
        mortgageVC.bannerConfig = render.mortgageCal
        // Unlike the other detail listeners here, this one uses host.fragmentManager rather than
        // the host fragment's child fragment manager.
        AppUtils.replaceFragment(
            R.id.property_detail_fragment_container,
            mortgageVC,
            host.fragmentManager
        )
    }
}
