/*
 * Opens the mortgage calculator prefilled from the property's mortgage settings, replacing the
 * detail fragment container's content with a new MortgageTabFragment.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.Mortgage.Controller.MortgageTabFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import agent.MortgageSetting
import hk.com.squarefoot.app.R

// Mortgage calculator listener
internal class MortgageListener(
    private val mortgage: MortgageSetting,
    private val adapter: NewPropertiesDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val newFragment = MortgageTabFragment()
        // The four settings are passed as strings under fixed keys for years, interest, percentage
        // and default price. setParams is called before the replace, so the values are attached
        // when the fragment is added.
        val params = hashMapOf(
            Pair("mortgage_year", mortgage.years.toString()),
            Pair("mortgage_rate", mortgage.interest.toString()),
            Pair("mortgage_ratio", mortgage.percentage.toString()),
            Pair("mortgage_price", mortgage.defaultPrice.toString())
        )
        newFragment.setParams(params)
        AppUtils.replaceFragment(
            R.id.new_properties_detail_fragment_container,
            newFragment,
            adapter.viewController.parentFragmentManager
        )
    }
} // ThrottledClickListener
