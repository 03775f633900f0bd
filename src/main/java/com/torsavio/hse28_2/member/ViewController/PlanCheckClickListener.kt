/*
 * Throttled click handler that adds the controller's selected plan to the cart through the data
 * model. For items of type PLAN it first needs the plan checkbox ticked and shows the prompt view
 * otherwise; other types skip that check.
 */
package com.torsavio.hse28_2.member.ViewController

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.member.Model.PurchaseGarvinexDataModel
import payment.Garvinex

class PlanCheckClickListener(
        private val garvinex: Garvinex?, private val controller: PurchaseGarvinexViewController) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // Plans are only added to the cart once the confirmation box is ticked
        if (garvinex?.garvinexType.equals("PLAN")) {
            if (controller.planCheckBox?.isChecked == true) {
                // A selection with no product id adds nothing, yet the prompt is still hidden
                // because the box is ticked.
                if (controller.selectedPlan?.productId().isNullOrEmpty().not()) {
                    controller.dataModel.purchaseGarvinex(
                            PurchaseGarvinexDataModel.ACTION.addGarvinexPurchaseToCart,
                            controller.selectedPlan?.planId(),
                            controller.selectedPlan?.productId())
                    // The status message is cleared only after an add is actually sent.
                    controller.statusMessage = ""
                }
                controller.planPromptView?.visibility = View.GONE
            } else {
                // An unticked box shows the prompt and sends nothing to the cart.
                controller.planPromptView?.visibility = View.VISIBLE
            }
        } else {
            if (controller.selectedPlan?.productId().isNullOrEmpty().not()) {
                controller.dataModel.purchaseGarvinex(
                        PurchaseGarvinexDataModel.ACTION.addGarvinexPurchaseToCart,
                        controller.selectedPlan?.planId(),
                        controller.selectedPlan?.productId())
                controller.statusMessage = ""
            }
        }
    }
}
