/*
 * Forwards spinner selections to the controller. The item at the chosen position of the
 * controller's DropDownSpinnerAdapter is logged by its product id and then passed to selectPlan.
 */
package com.torsavio.hse28_2.member.ViewController

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

class SpinnerItemSelectedListener(private val controller: PurchaseGarvinexViewController,
                                  private val spinner: Spinner) : AdapterView.OnItemSelectedListener {


    override fun onNothingSelected(parent: AdapterView<*>?) {

        TODO("not implemented")

    }


    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Needs the spinner's adapter to be a DropDownSpinnerAdapter, otherwise this cast throws.
        Log.i(controller.logTag(), "plan ${(spinner.adapter as PurchaseGarvinexViewController.DropDownSpinnerAdapter).getItem(position)?.productId()}")
        controller.selectPlan(
                (spinner.adapter as PurchaseGarvinexViewController.DropDownSpinnerAdapter).getItem(position))
    }


}
