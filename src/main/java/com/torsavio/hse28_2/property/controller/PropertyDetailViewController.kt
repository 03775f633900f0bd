package com.torsavio.hse28_2.property.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.property.model.PropertyDetailDataModel
import com.torsavio.hse28_2.property.model.PropertyDetailDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyOwnerActionDataModel
import com.torsavio.hse28_2.property.model.PropertyOwnerActionDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import hk.com.squarefoot.app.R

/**
 * A listing's detail page: loads the render from the listing's detail URL (PropertyDetailDataModel)
 * and shows its title, price, address, areas, description and facts table. A render handed in by
 * the opener (list row, comment, preview) shows at once; the loaded one replaces it and goes back
 * to the opener's delegate for its row. Links and the page's buttons act through [DetailActionHost].
 */
class PropertyDetailViewController : ErrorHandlingFragment(), PropertyDetailDataModelDelegate, AppNavigationDataModelDelegate,
    PropertyOwnerActionDataModelDelegate {

    val logTag = "PropertyDetailVC"

    var detailRender: DetailRender? = null
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    var pictures: MutableList<String> = mutableListOf()
    var position: Int = -1
    var delegate: PropertyDetailViewControllerDelegate? = null
    var backAction: (() -> Unit)? = null
    var completionAction: (() -> Unit)? = null

    private var detailUrl: String? = null
    private var showImmediately = true
    private var isPreview = false
    private var refreshLayout: SwipeRefreshLayout? = null

    private val dataModel: PropertyDetailDataModel by lazy { PropertyDetailDataModel(requireContext()).also { it.delegate = this } }
    private val navigationModel: AppNavigationDataModel by lazy { AppNavigationDataModel(requireContext()).also { it.delegate = this } }
    private val ownerModel: PropertyOwnerActionDataModel by lazy { PropertyOwnerActionDataModel(requireContext()).also { it.delegate = this } }
    val actionHost: DetailActionHost by lazy { DetailActionHost(this) }

    companion object {
        /** [showImmediately]: a render handed in shows before the detail loads; [isPreview]: only the handed-in render shows (form preview). */
        fun newInstance(url: String?, showImmediately: Boolean = true, isPreview: Boolean = false): PropertyDetailViewController =
            PropertyDetailViewController().apply {
                arguments = Bundle().apply {
                    putString("detailUrl", url)
                    putBoolean("showImmediately", showImmediately)
                    putBoolean("isPreview", isPreview)
                }
            }

        fun createWithArgs(url: String, showImmediately: Boolean): PropertyDetailViewController = newInstance(url, showImmediately)
    }

    /**
     * What the detail page's cards and buttons act through: the page itself, its fragment managers
     * (forms and web pages open in its property_detail_fragment_container) and its url_check navigation.
     */
    class DetailActionHost(private val page: PropertyDetailViewController) {
        /** Opens a card's or button's link through the app's url_check navigation. */
        inner class LinkOpener {
            fun openUrl(url: String) = page.navigationModel.checkAppUrl(url)
            fun open(url: String?) {
                if (!url.isNullOrEmpty()) openUrl(url)
            }
        }

        val delegate = LinkOpener()
        val activity: FragmentActivity? get() = page.activity
        val fragmentManager: FragmentManager get() = page.childFragmentManager
        fun hostFragment(): Fragment = page
        fun getHostFragment(): Fragment = page
        fun hostFragmentManager(): FragmentManager = page.childFragmentManager
        fun detailRender(): DetailRender? = page.detailRender
        val detailRender: DetailRender? get() = page.detailRender
        fun urlOpener(): LinkOpener = delegate
        fun ownerViewModel(): OwnerActions = OwnerActions()

        // The contact buttons log their first tap of each kind once per page (not on a preview).
        private var whatsAppLogged = false
        private var weChatLogged = false
        fun isWhatsAppLogged() = whatsAppLogged
        fun setWhatsAppLogged(logged: Boolean) { whatsAppLogged = logged }
        fun isWeChatLogged() = weChatLogged
        fun setWeChatLogged(logged: Boolean) { weChatLogged = logged }

        /** The contact footer's counter of contact taps (detail_action statistic_inc). */
        class ContactFooter(private val actionModel: PropertyDetailActionDataModel) {
            companion object {
                fun actionDataModel(footer: ContactFooter): PropertyDetailActionDataModel = footer.actionModel
            }
        }

        /** The row holding the leave-message button. */
        class LeaveMessageViewHolder(val view: View)

        /** The owner's actions on the listing (property.apiUrls.form_action btn* through PropertyOwnerActionDataModel). */
        inner class OwnerActions {
            fun setHiddenStatus(adId: String, hidden: Boolean) = page.ownerModel.setHidden(adId, hidden)
            fun setRentStatus(adId: String, rent: Boolean) = page.ownerModel.setRent(adId, rent)
            fun setSoldStatus(adId: String, sold: Boolean) = page.ownerModel.setSold(adId, sold)
            /** [held]: the listing's current hold flag (the model sends the opposite). */
            fun setHold(adId: String, held: Boolean) = page.ownerModel.setHold(adId, held)
            fun pushStatus(adId: String) = page.ownerModel.pushAd(adId)
            fun deleteAd(adId: String) = page.ownerModel.deleteAd(adId)
            fun checkRank(adId: String) = page.ownerModel.checkRank2(adId)
            fun transferProperty(adId: String) = page.ownerModel.transferAdsView2(adId)
        }

        companion object {
            fun navigationModelOf(host: DetailActionHost): AppNavigationDataModel = host.page.navigationModel
            fun ownerActions(host: DetailActionHost): OwnerActions = host.ownerViewModel()
            fun webNavigatorOf(host: DetailActionHost): LinkOpener = host.delegate
            fun isLoggingDisabled(host: DetailActionHost): Boolean = host.page.isPreview
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            detailUrl = it.getString("detailUrl")
            showImmediately = it.getBoolean("showImmediately", true)
            isPreview = it.getBoolean("isPreview", false)
        }
        if (backAction == null) backAction = { if (isAdded && !parentFragmentManager.isStateSaved) parentFragmentManager.popBackStack() }
        if (!isPreview) requireActivity().onBackPressedDispatcher.addCallback(this, ControllerBackCallback(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_property_detail_view_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)
        loadingLayout = view.findViewById(R.id.fl_loading)
        view.findViewById<View>(R.id.rl_tool_bar_back).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                backAction?.invoke()
            }
        })
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).also {
            it.isEnabled = !isPreview
            it.setOnRefreshListener { requestDetail() }
        }
        detailRender?.takeIf { showImmediately || isPreview }?.let { showDetail(it) }
        if (!isPreview) requestDetail()
    }

    private fun requestDetail() {
        val url = detailUrl ?: detailRender?.detailUrl
        if (url.isNullOrEmpty()) {
            refreshLayout?.isRefreshing = false
            return
        }
        if (refreshLayout?.isRefreshing != true) loadingLayout?.setVisibleOrGone(true)
        retryAction = { requestDetail() }
        dataModel.requestData(url)
    }

    private fun showDetail(render: DetailRender) {
        val page = view ?: return
        page.findViewById<TextView>(R.id.tv_tool_bar_title).text = render.detailCatName
        setTextOrHide(page.findViewById(R.id.tv_detail_title), render.detailTitle)
        setTextOrHide(page.findViewById(R.id.tv_detail_price), render.detailPriceDesc)
        setTextOrHide(page.findViewById(R.id.tv_detail_address), render.detail_address)
        setTextOrHide(page.findViewById(R.id.tv_detail_area),
            listOf<String?>(render.detailSalesArea, render.detailSalesAreaUnitPrice, render.detailRoom).filter { !it.isNullOrEmpty() }.joinToString("  "))
        setTextOrHide(page.findViewById(R.id.tv_detail_desc), render.detailDesc)
        val table = page.findViewById<LinearLayout>(R.id.ll_detail_table_pairs)
        table.removeAllViews()
        render.detailTablePairs?.forEach { pair ->
            table.addView(TextView(page.context).apply { text = "${pair.name ?: ""}: ${pair.value ?: ""}" })
        }
    }

    override fun didRecieveDataUpdate(searchRender: SearchRender?) {
        Log.i(logTag, "[didRecieveDataUpdate] ${searchRender?.searchAdid}")
        refreshLayout?.isRefreshing = false
        loadingLayout?.setVisibleOrGone(false)
        if (!isAdded) return
        val render = searchRender?.detail ?: return
        detailRender = render
        if (mobilePageChannel == null) mobilePageChannel = findChannelByTag(render.mobilePageChannel)
        showDetail(render)
        delegate?.didDataUpdate(searchRender, position)
        runCompletionAction()
    }

    /** An owner action went through: its message shows, a deleted listing leaves the page, any other reloads it. */
    override fun didPropertyOwnerActionSubmit(tag: String?, adid: String, msg: String?, userList: List<CategoryItem2>?) {
        if (!isAdded) return
        if (!msg.isNullOrEmpty()) showMessageDialog(requireContext(), message = msg)
        if (tag == PropertyOwnerActionDataModel.TAG.transferAdsView.name) {
            // The members the listing can go to: the one picked receives it (btnTransferAds).
            val users = userList.orEmpty().filter { !it.id.isNullOrEmpty() }
            if (users.isNotEmpty()) AlertDialog.Builder(requireContext())
                .setTitle(R.string.owner_property_transfer)
                .setItems(users.map { it.name ?: it.id }.toTypedArray()) { _, which -> ownerModel.transferAds2(adid, users[which].id!!) }
                .setNegativeButton(R.string.common_cancel, null)
                .show()
        } else if (tag == PropertyOwnerActionDataModel.TAG.Delete.name) {
            delegate?.didDelete(position)
            backAction?.invoke()
        } else requestDetail()
    }

    override fun didPropertyOwnerActionFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) =
        didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)

    /** A link of the page (url_check answer) opens over the page, in its own container. */
    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (isAdded) appNavigation?.navigateToPage(R.id.property_detail_fragment_container, childFragmentManager, sourceFragment = this)
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        refreshLayout?.isRefreshing = false
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded) super.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
    }
}
