/*
 * When a cart item is clicked, this listener opens the property detail screen for its description
 * URL. The new screen replaces the cart's fragment container through the parent fragment manager.
 */
package com.torsavio.hse28_2.member.ViewController

import android.view.View
import app.purchase.OrderDetail
import app.purchase.OrderItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class ShoppingCartPropertyClickListener constructor(private val orderDetail: OrderDetail, private val orderItem: OrderItem, private val controller: ShoppingCartViewController) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // If the description URL is empty, the click does nothing.
        if (orderDetail.descUrl.length > 0) {
            // The entry point is saved to preferences before the screen changes.
            AppPreferences.putString("appEntry", "shoppingCart")

            replaceFragment(
                R.id.shopping_cart_fragment_container,
                PropertyDetailViewController.newInstance(orderDetail.descUrl),
                controller.parentFragmentManager
            )

        }
    }
}
