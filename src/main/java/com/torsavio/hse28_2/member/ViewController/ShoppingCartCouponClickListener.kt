/*
 * Checks the cash coupon amount typed into a dialog against the order's limits. A valid amount is
 * applied to the cart model, then the dialog closes and the cart reloads. An invalid amount shows
 * an error and keeps the dialog open.
 */
package com.torsavio.hse28_2.member.ViewController

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.purchase.Order
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.member.Model.ShoppingCartDataModel
import hk.com.squarefoot.app.R

class ShoppingCartCouponClickListener constructor(private val controller: ShoppingCartViewController,
                                                  private val editText: EditText,
                                                  private val order: Order,
                                                  private val errorText: TextView,
                                                  private val cartController: ShoppingCartViewController,
                                                  private val dialog: AlertDialog
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        hideKeyboardForFragment(controller)

        val couponVal: Int? = editText.text.toString().stringToIntOrNull()

        // A ratio of "0" caps the coupon at the order total and uses a generic invalid-field
        // message. Any other ratio caps it at userCanUseMaxCashCouponAmount and shows the order's
        // own error text.
        if (order.userMaxCashCouponRatio == "0") {
            // A null or zero entry is rejected, and so is a non-positive total. For example, with
            // a coupon balance of 50 and a total of 30, an entry of 40 fails because it exceeds
            // the total, while 20 passes.
            if ((couponVal ?: 0) > order.userCashCouponAmount || (couponVal
                    ?: 0) == 0 || couponVal == null || order.totalAmountHKD <= 0 || couponVal > order.totalAmountHKD
            ) {
                errorText.visibility = View.VISIBLE
                errorText.text = controller.resources.getString(R.string.form_invalid, controller.resources.getString(R.string.member_cash_coupon))
                return
            }

            errorText.visibility = View.INVISIBLE
            // The model comes from cartController, but the keyboard, resources and reload all go
            // through controller.
            val model: ShoppingCartDataModel? = cartController.getShoppingCartDataModel()
            model?.useCoupon(couponVal.toString())
            dialog.dismiss()
            controller.reloadCart("")
        } else {
            // The same checks apply here, except that userCanUseMaxCashCouponAmount replaces the
            // order total as the upper bound.
            if ((couponVal ?: 0) > order.userCashCouponAmount || (couponVal
                    ?: 0) == 0 || couponVal == null || order.totalAmountHKD <= 0 || couponVal > order.userCanUseMaxCashCouponAmount
            ) {
                errorText.visibility = View.VISIBLE
                errorText.text = order.userMaxCashCouponError_str
                return
            }

            errorText.visibility = View.INVISIBLE
            val model: ShoppingCartDataModel? = cartController.getShoppingCartDataModel()
            model?.useCoupon(couponVal.toString())
            dialog.dismiss()
            controller.reloadCart("")

        }


    }
}
