package com.torsavio.hse28_2.member.ViewController

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.purchase.Order
import app.purchase.OrderDetail
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.Model.ShoppingCartDataModel
import com.torsavio.hse28_2.member.Model.ShoppingCartDataModelDelegate
import contact.ContactInfo
import hk.com.squarefoot.app.R

/**
 * The member's shopping cart: the unpaid orders (a listing's package, say) with their amounts and
 * the total, each removable. Paying goes through the store's payment service, which is not served
 * here, so an order stays unpaid.
 */
class ShoppingCartViewController : ErrorHandlingFragment(), ShoppingCartDataModelDelegate {

    companion object {
        /** [source] is the screen that opens the cart (its log tag). */
        fun newInstance(source: String?) = ShoppingCartViewController().apply {
            arguments = Bundle().apply { putString("source", source) }
        }
    }

    val logTag2 = "ShoppingCartVC"
    var delegate: ShoppingCartViewControllerDelegate? = null
    private var order: Order? = null
    private var listLayout: LinearLayout? = null
    private var totalView: TextView? = null
    private var helpView: TextView? = null
    private var contactInfo: ContactInfo? = null
    private val dataModel: ShoppingCartDataModel by lazy { ShoppingCartDataModel(requireContext()).also { it.delegate = this } }

    fun getLogTag(): String = logTag2
    fun getShoppingCartDataModel(): ShoppingCartDataModel = dataModel
    fun getHelpTextView(): TextView? = helpView
    fun getContactInfo(): ContactInfo? = contactInfo

    /** Loads the cart again ([msg], when not empty, is shown first). */
    fun reloadCart(msg: String) {
        if (msg.isNotEmpty()) showAlertMessage(msg)
        loadingLayout?.setVisibleOrGone(true)
        dataModel.getOrderDetails()
    }

    fun createDeleteAction(orderDetail: OrderDetail): () -> Unit = {
        loadingLayout?.setVisibleOrGone(true)
        dataModel.deleteOrderById(orderDetail.orderId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_shopping_cart_view_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listLayout = view.findViewById(R.id.ll_shopping_cart_orders)
        totalView = view.findViewById(R.id.tv_shopping_cart_total)
        helpView = view.findViewById(R.id.tv_shopping_cart_help)
        view.findViewById<TextView>(R.id.tv_tool_bar_title)?.text = getString(R.string.member_shopping_cart)
        view.findViewById<View>(R.id.rl_tool_bar_back)?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (isAdded) parentFragmentManager.popBackStack()
            }
        })
        reloadCart("")
    }

    private fun showAlertMessage(msg: String) {
        if (isAdded) showError(msg, null)
    }

    private fun showOrders() {
        val layout = listLayout ?: return
        layout.removeAllViews()
        val details = order?.orderDetails.orEmpty()
        for (detail in details) {
            val row = layoutInflater.inflate(R.layout.shopping_cart_order_row, layout, false)
            row.findViewById<TextView>(R.id.tv_shopping_cart_order_desc).text = detail.desc
            row.findViewById<TextView>(R.id.tv_shopping_cart_order_amount).text = detail.amountDesc
            row.findViewById<View>(R.id.tv_shopping_cart_order_delete).setOnClickListener(ShoppingCartDeleteClickListener(this, detail))
            layout.addView(row)
        }
        totalView?.text = if (details.isEmpty()) getString(R.string.shopping_cart_empty) else order?.totalAmountDesc
        delegate?.didShoppingCart(details.size)
    }

    override fun didGetOrderDetails(results: Order?) {
        loadingLayout?.setVisibleOrGone(false)
        order = results
        if (isAdded) showOrders()
    }

    override fun didDeleteOrderByID(result: String, result_error_msg: String, orderId: String?) {
        if (result != "1" && result_error_msg.isNotEmpty()) showAlertMessage(result_error_msg)
        reloadCart("")
    }

    override fun didResetUseCoupon() = reloadCart("")
    override fun didDoneByUseCoupon(msg: String, result: String) = reloadCart(msg)
    override fun didMakeInvoice(data: Order?) = didGetOrderDetails(data)
    override fun didMakePaymentForGooglePay() = reloadCart("")
    override fun didDoneByPaypalPayment() = reloadCart("")
    override fun didGetBraintreeToken(token: String?) {}

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?, tag: ShoppingCartDataModel.TAG?) {
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded) showError(errorMsg, errorCode)
    }
}
