/*
 * When an order line is clicked for deletion, this listener logs its order ID and asks the user to
 * confirm. The delete action is built from the order detail when the dialog opens, but it runs
 * only if the user picks the proceed button.
 */
package com.torsavio.hse28_2.member.ViewController

import android.util.Log
import android.view.View
import app.purchase.OrderDetail
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showAlertDialog
import hk.com.squarefoot.app.R

class ShoppingCartDeleteClickListener constructor(private val controller: ShoppingCartViewController, private val orderDetail: OrderDetail) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        Log.i(controller.getLogTag(), "item - " + orderDetail.orderId)

        // The dialog gets no negative action, so cancel deletes nothing.
        controller.showAlertDialog(
            context = controller.context,
            message = controller.getString(R.string.shopping_cart_confirm_delete),
            positiveButtonText = controller.resources.getString(R.string.common_proceed),
            negativeButtonText = controller.resources.getString(R.string.common_cancel),
            positiveAction = controller.createDeleteAction(orderDetail)
        )
    }
}
