package com.torsavio.hse28_2.member.ViewController

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.Model.PurchaseGarvinexDataModel
import com.torsavio.hse28_2.member.Model.PurchaseGarvinexDataModelDelegate
import com.torsavio.hse28_2.member.Model.ShoppingCartDataModel
import contact.ContactInfo
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import payment.Coupon
import payment.Garvinex
import payment.GarvinexPackage
import prefs.AppPreferences

/**
 * Buying listing credits: the packages (and the member's coupons) in a drop-down, the intro and
 * price table pages, and a buy button that puts the choice in the shopping cart. Where the store's
 * payment is required, the store's billing service is asked for the package's product and the
 * purchase it reports is sent on as the payment; a purchase the store does not report stays
 * unpaid and nothing is credited.
 */
class PurchaseGarvinexViewController : ErrorHandlingFragment(), PurchaseGarvinexDataModelDelegate, PurchasesUpdatedListener {

    /** One choice of the drop-down: a package to buy, or one of the member's coupons. */
    class Plan(val garvinexPackage: GarvinexPackage?, val coupon: Coupon?) {
        /** The purchase mode the server is told (PurchaseGarvinexDataModel.mode). */
        fun planId(): String = if (coupon != null) PurchaseGarvinexDataModel.mode.coupon.name else PurchaseGarvinexDataModel.mode.normal_package.name
        fun productId(): String? = coupon?.couponId ?: garvinexPackage?.packageId
        /** The store's product of the package, when it is paid through the store. */
        fun storeProductId(): String? = garvinexPackage?.AndroidPackage?.product_id
        override fun toString(): String = coupon?.let { "${it.couponAmount} (${it.detailCouponExpirydateShort})" }
            ?: garvinexPackage?.let { it.AndroidPackage?.name_render?.takeIf { n -> n.isNotEmpty() } ?: "${it.packageGarvinexUser} - $${it.packageAmount}" } ?: ""
    }

    class DropDownSpinnerAdapter(context: Context, plans: List<Plan>) :
        ArrayAdapter<Plan>(context, android.R.layout.simple_spinner_item, plans) {
        init {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    }

    val pageTag = "PurchaseGarvinexVC"
    fun logTag(): String = pageTag

    val dataModel: PurchaseGarvinexDataModel by lazy { PurchaseGarvinexDataModel(requireContext()).also { it.setDelegate(this) } }
    var billingClient: BillingClient? = null
    var garvinex: Garvinex? = null
    var selectedPlan: Plan? = null
    var planCheckBox: CheckBox? = null
    var planPromptView: View? = null
    var cartHelpView: TextView? = null
    var contactInfo: ContactInfo? = null
    var introHtml: String = ""
    var priceHtml: String = ""
    private var statusView: TextView? = null
    private var spinner: Spinner? = null

    /** The last outcome of a purchase, shown under the buy button. */
    var statusMessage: String = ""
        set(value) {
            field = value
            statusView?.text = value
            statusView?.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
        }

    private val backAction: () -> Unit = {
        if (isAdded) {
            AppPreferences.setString("appEntry", "")
            AppPreferences.setString("appSubEntry", "")
            parentFragmentManager.popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = backAction()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_purchase_garvinex_view_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingLayout = view.findViewById(R.id.fl_loading)
        view.findViewById<TextView>(R.id.tv_tool_bar_title).text = getString(R.string.purchase_garvinex_title)
        view.findViewById<View>(R.id.rl_tool_bar_back).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = backAction()
        })
        spinner = view.findViewById(R.id.sp_purchase_garvinex_plan)
        planCheckBox = view.findViewById(R.id.cb_purchase_garvinex_plan)
        planPromptView = view.findViewById(R.id.tv_purchase_garvinex_plan_prompt)
        statusView = view.findViewById(R.id.tv_purchase_garvinex_status)
        cartHelpView = view.findViewById(R.id.tv_purchase_garvinex_help)
        contactInfo = DefaultsKeys().contact28Hse_general
        CoroutineScope(Dispatchers.Main).launch { ShoppingCartHelpCoroutine(this@PurchaseGarvinexViewController).run() }

        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient?.startConnection(BillingSetupListener(this))

        loadingLayout?.setVisibleOrGone(true)
        dataModel.getInvoiceDetails()
    }

    override fun onDestroy() {
        billingClient?.endConnection()
        billingClient = null
        super.onDestroy()
    }

    fun loadHtml(webView: WebView, html: String) = com.torsavio.hse28_2.basic.model.loadHtml(webView, html)

    fun selectPlan(plan: Plan?) {
        selectedPlan = plan
    }

    /** Asks the store for the packages' products (their store prices), once its service is ready. */
    fun reloadPlans() {
        val client = billingClient ?: return
        val ids = garvinex?.garvinexPackages.orEmpty().mapNotNull { it.AndroidPackage?.product_id?.takeIf { id -> id.isNotEmpty() } }
        if (!client.isReady || ids.isEmpty()) return
        client.queryProductDetailsAsync(productQuery(ids)) { _, _ -> }
    }

    /** Starts the store's purchase of [productId]; when the store can't sell it, the purchase is not made. */
    suspend fun fetchProduct(productId: String) {
        val client = billingClient
        if (client == null || !client.isReady) {
            notMade()
            return
        }
        client.queryProductDetailsAsync(productQuery(listOf(productId))) { result, details ->
            val product = details.firstOrNull()
            CoroutineScope(Dispatchers.Main).launch {
                if (result.responseCode != BillingClient.BillingResponseCode.OK || product == null || !isAdded) {
                    notMade()
                } else {
                    val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                        listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build())).build()
                    if (client.launchBillingFlow(requireActivity(), flow).responseCode != BillingClient.BillingResponseCode.OK) notMade()
                }
            }
        }
    }

    private fun productQuery(ids: List<String>) = QueryProductDetailsParams.newBuilder().setProductList(ids.map {
        QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.INAPP).build()
    }).build()

    private fun notMade() {
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded) statusMessage = getString(R.string.purchase_garvinex_not_made)
    }

    /** What the store reports of a purchase flow: a bought package is sent on as the payment. */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val bought = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        CoroutineScope(Dispatchers.Main).launch {
            if (result.responseCode != BillingClient.BillingResponseCode.OK || bought.isEmpty()) {
                notMade()
            } else {
                loadingLayout?.setVisibleOrGone(true)
                bought.forEach {
                    dataModel.makePayment(AppConfig.config.optString("user_id"), it.orderId ?: "", it.originalJson, DefaultsKeys().PaymentDebugMode)
                }
            }
        }
    }

    override fun didGarvinexDetails(garvinex: Garvinex?) {
        loadingLayout?.setVisibleOrGone(false)
        if (!isAdded) return
        val view = requireView()
        this.garvinex = garvinex
        introHtml = garvinex?.introDescHtml.orEmpty()
        priceHtml = garvinex?.priceTableHtml.orEmpty()
        val plans = garvinex?.garvinexPackages.orEmpty().map { Plan(it, null) } + garvinex?.coupons.orEmpty().map { Plan(null, it) }
        spinner?.let {
            it.adapter = DropDownSpinnerAdapter(requireContext(), plans)
            it.onItemSelectedListener = SpinnerItemSelectedListener(this, it)
        }
        selectPlan(plans.firstOrNull())
        // A plan purchase asks for the member's agreement first (PlanCheckClickListener).
        val isPlan = garvinex?.garvinexType == "PLAN"
        planCheckBox?.visibility = if (isPlan) View.VISIBLE else View.GONE
        planPromptView?.visibility = View.GONE
        for ((id, tab) in listOf(R.id.wv_purchase_garvinex_intro to "IntroDesc", R.id.wv_purchase_garvinex_price to "PriceTable")) {
            view.findViewById<WebView>(id)?.let { webView ->
                webView.webViewClient = InfoPageWebViewClient(tab, this, webView)
                webView.loadUrl("about:blank")
            }
        }
        view.findViewById<View>(R.id.tv_purchase_garvinex_buy).setOnClickListener(PlanCheckClickListener(garvinex, this))
        reloadPlans()
    }

    /** The choice is in the cart: paid through the store when it has to be, else in the cart. */
    override fun didAddGarvinexPurchaseToCart(result: String?) {
        loadingLayout?.setVisibleOrGone(false)
        if (!isAdded) return
        if (result != "1") {
            statusMessage = getString(R.string.purchase_garvinex_not_made)
            return
        }
        val storeProduct = selectedPlan?.storeProductId()
        if ((garvinex?.isForceAndroidPayment == true || AppConfig.config.optBoolean("isForceAndroidPayment")) && !storeProduct.isNullOrEmpty()) {
            loadingLayout?.setVisibleOrGone(true)
            CoroutineScope(Dispatchers.Main).launch { PurchaseProductCoroutine(this@PurchaseGarvinexViewController, storeProduct).run() }
        } else {
            val cart = ShoppingCartViewController.newInstance(pageTag)
            showFragment(R.id.fragmentContainer, cart, parentFragmentManager, cart.getLogTag())
        }
    }

    override fun didMakePaymentForGooglePay() {
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded) statusMessage = getString(R.string.purchase_garvinex_made)
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?, tag: ShoppingCartDataModel.TAG?) {
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded) showError(errorMsg, errorCode, redirectTo)
    }
}
