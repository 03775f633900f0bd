package com.torsavio.hse28_2.member.ViewController

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.purchase.Order
import app.purchase.OrderDetail
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.Model.ShoppingCartDataModel
import com.torsavio.hse28_2.member.Model.ShoppingCartDataModelDelegate
import contact.ContactInfo
import hk.com.squarefoot.app.R

/**
 * The member's shopping cart: the unpaid orders (a listing's package, say) with their amounts and
 * the total, each removable, a cash coupon to take off the total, and the pay step. Paying goes
 * through the store's billing service: the orders are bought as the store's products and the
 * purchases it reports are sent on as the payment; what it does not report stays unpaid.
 */
class ShoppingCartViewController : ErrorHandlingFragment(), ShoppingCartDataModelDelegate, PurchasesUpdatedListener {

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
    private var statusView: TextView? = null
    private var couponView: TextView? = null
    private var resetCouponView: TextView? = null
    private var payView: TextView? = null
    private var billingClient: BillingClient? = null
    private val dataModel: ShoppingCartDataModel by lazy { ShoppingCartDataModel(requireContext()).also { it.delegate = this } }

    fun getLogTag(): String = logTag2
    fun getShoppingCartDataModel(): ShoppingCartDataModel = dataModel
    fun getHelpTextView(): TextView? = helpView
    fun getContactInfo(): ContactInfo? = contactInfo
    fun getBillingClient(): BillingClient? = billingClient

    /** The store's purchases not yet sent on as a payment: each is sent with the cart's orders. */
    suspend fun reloadPurchases() {
        val client = billingClient ?: return
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { _, purchases ->
            CoroutineScope(Dispatchers.Main).launch { sendPurchases(purchases) }
        }
    }

    /** Starts the store's purchase of the product [productID]; when the store can't sell it, nothing is paid. */
    suspend fun updateProduct(productID: String) {
        val client = billingClient
        if (client == null || !client.isReady) {
            notPaid()
            return
        }
        val query = QueryProductDetailsParams.newBuilder().setProductList(listOf(
            QueryProductDetailsParams.Product.newBuilder().setProductId(productID).setProductType(BillingClient.ProductType.INAPP).build())).build()
        client.queryProductDetailsAsync(query) { result, details ->
            CoroutineScope(Dispatchers.Main).launch {
                val product = details.firstOrNull()
                if (result.responseCode != BillingClient.BillingResponseCode.OK || product == null || !isAdded) {
                    notPaid()
                } else {
                    val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                        listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build())).build()
                    if (client.launchBillingFlow(requireActivity(), flow).responseCode != BillingClient.BillingResponseCode.OK) notPaid()
                }
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        CoroutineScope(Dispatchers.Main).launch {
            if (result.responseCode != BillingClient.BillingResponseCode.OK) notPaid() else sendPurchases(purchases.orEmpty())
        }
    }

    private fun sendPurchases(purchases: List<Purchase>) {
        val bought = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (bought.isEmpty()) return
        val orders = order?.orderDetails.orEmpty().joinToString(",") { it.orderId }
        loadingLayout?.setVisibleOrGone(true)
        bought.forEach { dataModel.makePaymentForGooglePay(orders, it.originalJson, DefaultsKeys().PaymentDebugMode) }
    }

    private fun notPaid() {
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded) {
            statusView?.text = getString(R.string.shopping_cart_not_paid)
            statusView?.visibility = View.VISIBLE
        }
    }

    /** The pay step: the cart's orders that are sold through the store are bought there. */
    private fun pay() {
        if (order?.totalAmountHKD == 0) {
            // The cash coupons cover the whole total: the orders are paid with them, nothing is bought in the store.
            loadingLayout?.setVisibleOrGone(true)
            dataModel.makePayment("CASHCOUPON", "", "")
            return
        }
        val product = order?.orderDetails.orEmpty().firstOrNull { it.isforAndroidPayment && it.AndroidpaymentPackageName.isNotEmpty() }
        if (product == null) {
            notPaid()
            return
        }
        loadingLayout?.setVisibleOrGone(true)
        CoroutineScope(Dispatchers.Main).launch { ShoppingCartProductUpdateTask(this@ShoppingCartViewController, product.AndroidpaymentPackageName).run() }
    }

    /** Asks for the cash coupon amount to take off the total. */
    private fun showCouponDialog() {
        val current = order ?: return
        val content = layoutInflater.inflate(R.layout.shopping_cart_coupon_dialog, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(content).create()
        content.findViewById<TextView>(R.id.tv_shopping_cart_coupon_balance).text =
            getString(R.string.shopping_cart_coupon_balance, current.userCashCouponAmount.toString())
        content.findViewById<View>(R.id.tv_shopping_cart_coupon_confirm).setOnClickListener(ShoppingCartCouponClickListener(this,
            content.findViewById<EditText>(R.id.et_shopping_cart_coupon), current,
            content.findViewById(R.id.tv_shopping_cart_coupon_error), this, dialog))
        content.findViewById<View>(R.id.tv_shopping_cart_coupon_cancel).setOnClickListener(ShoppingCartDismissClickListener(this, dialog))
        dialog.show()
    }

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
        statusView = view.findViewById(R.id.tv_shopping_cart_status)
        couponView = view.findViewById(R.id.tv_shopping_cart_coupon)
        resetCouponView = view.findViewById(R.id.tv_shopping_cart_coupon_reset)
        payView = view.findViewById(R.id.tv_shopping_cart_pay)
        contactInfo = DefaultsKeys().contact28Hse_general
        ShoppingCartHelpTextTask(this).run()
        couponView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = showCouponDialog()
        })
        resetCouponView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                loadingLayout?.setVisibleOrGone(true)
                dataModel.resetUseCoupon()
            }
        })
        payView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = pay()
        })
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient?.startConnection(ShoppingCartBillingListener(this))
        view.findViewById<TextView>(R.id.tv_tool_bar_title)?.text = getString(R.string.member_shopping_cart)
        view.findViewById<View>(R.id.rl_tool_bar_back)?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (isAdded) parentFragmentManager.popBackStack()
            }
        })
        reloadCart("")
    }

    override fun onDestroy() {
        billingClient?.endConnection()
        billingClient = null
        super.onDestroy()
    }

    private fun showAlertMessage(msg: String) {
        if (isAdded) AppUtils.showDialog(this, requireContext(), message = msg, positiveButtonText = getString(R.string.common_confirm))
    }

    private fun showOrders() {
        val layout = listLayout ?: return
        layout.removeAllViews()
        // A cart loaded again (or paid) is shown as it now is: an earlier refused payment's note goes.
        statusView?.visibility = View.GONE
        val details = order?.orderDetails.orEmpty()
        for (detail in details) {
            val row = layoutInflater.inflate(R.layout.shopping_cart_order_row, layout, false)
            row.findViewById<TextView>(R.id.tv_shopping_cart_order_desc).text = detail.desc
            row.findViewById<TextView>(R.id.tv_shopping_cart_order_amount).text = detail.amountDesc
            row.findViewById<View>(R.id.tv_shopping_cart_order_delete).setOnClickListener(ShoppingCartDeleteClickListener(this, detail))
            detail.orderItems.orEmpty().firstOrNull()?.let { item ->
                row.findViewById<View>(R.id.tv_shopping_cart_order_desc).setOnClickListener(ShoppingCartPropertyClickListener(detail, item, this))
            }
            layout.addView(row)
        }
        totalView?.text = if (details.isEmpty()) getString(R.string.shopping_cart_empty) else order?.totalAmountDesc
        val canPay = details.isNotEmpty() && (order?.totalAmountHKD ?: 0) > 0
        couponView?.visibility = if (canPay && (order?.userCashCouponAmount ?: 0) > 0) View.VISIBLE else View.GONE
        resetCouponView?.visibility = if (details.isNotEmpty() && order?.showResetCouponBtn == true) View.VISIBLE else View.GONE
        payView?.visibility = if (details.isNotEmpty()) View.VISIBLE else View.GONE

        delegate?.didShoppingCart(details.size)
    }

    override fun didGetOrderDetails(results: Order?) {
        loadingLayout?.setVisibleOrGone(false)
        order = results
        if (isAdded) showOrders()
    }

    override fun didDeleteOrderByID(result: String, result_error_msg: String, orderId: String?) {
        if (result != "1" && result_error_msg.isNotEmpty() && isAdded) showError(result_error_msg, null)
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
        if (isAdded) showError(errorMsg, errorCode, redirectTo)
    }
}
