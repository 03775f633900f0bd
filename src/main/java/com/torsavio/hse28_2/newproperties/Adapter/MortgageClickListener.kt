/*
 * Click handler that opens MortgageTabFragment pre-filled from one Mortgage. It copies the loan
 * year, rate, ratio and price into a string map, hands that map to the fragment, and shows the
 * fragment through the view controller's parent fragment manager under the tag MortgageController.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import app.model3.Mortgage
import com.torsavio.hse28_2.Mortgage.Controller.MortgageTabFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R

class MortgageClickListener(
    private val mortgage: Mortgage,
    private val adapter: NewPropertiesDetailAdapter): ThrottledClickListener()  {


    override fun onThrottledClick(v: View) {
            val mortgageFragment = MortgageTabFragment()
            val params: HashMap<String, String> = hashMapOf()


            params["mortgage_year"] = mortgage.getMortgageLoanYear()
            params["mortgage_rate"] = mortgage.getMortgageLoanRate()
            params["mortgage_ratio"] = mortgage.getMortgageLoanRatio()
            params["mortgage_price"] = mortgage.getMortgagePrice()

            // setParams runs before showFragment, so the fragment already holds the values when it
            // starts.
            mortgageFragment.setParams(params)


            showFragment(
                R.id.new_properties_detail_fragment_container,
                mortgageFragment,
                adapter.viewController.parentFragmentManager,
                "MortgageController"
            )
    }


}
