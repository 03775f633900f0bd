package app.property.listing

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.PropertyListRowBinding
import app.search.AppNavigation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.member.ViewController.ProvideApprovalViewControllerDelegate
import com.torsavio.hse28_2.property.adapter.PropertyListAdapterDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyDetailViewControllerDelegate
import app.listing2.BaseTableViewController
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.member.ViewController.ProvideApprovalViewController
import com.torsavio.hse28_2.property.model.Property.TrustBase
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import com.torsavio.hse28_2.property.viewmodel.PropertyList_CellViewModel
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

/**
 * What the property search list's rows act through: the list fragment, the container its rows open
 * pages in, the list's host (reset) and the current search (its channel, text and criteria, which
 * the subscribe row passes on). Its row holder is [PropertyItemHolder]; [SearchItemBinder] is the
 * same row under its other name.
 */
class PropertyItemActions(val fragment: Fragment) {
    val logTag = "PropertyListTableVC"
    /** The container rows open their pages in (the search screen's detail container). */
    var containerId: Int? = null
    var adapterDelegate: PropertyListAdapterDelegate? = null
    var buyRent: Property_Key.BuyRent? = null
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    private var showPromotions = false
    private var searchText: String? = null
    private var sortOrder: String? = null
    private var resultCount: String? = null
    private var filters: List<Pair<String, String>> = emptyList()
    private val navigationModel: AppNavigationDataModel? by lazy {
        fragment.context?.let { AppNavigationDataModel(it) }?.also { it.delegate = NavigationOpener() }
    }

    /** A row's link (url_check answer) opens in the search screen's detail container. */
    private inner class NavigationOpener : AppNavigationDataModelDelegate {
        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
            if (fragment.isAdded) appNavigation?.navigateToPage(containerId ?: R.id.PropertyDetail, fragment.parentFragmentManager, sourceFragment = fragment)
        }

        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
            fragment.context?.showMessageDialog(fragment.context, message = errorMsg)
        }
    }

    /** The detail page a row opened (its own or its pointer's): the listing as it loads again there (its owner changed it) replaces the row; a deleted one reloads the list. */
    val detailDelegate = object : PropertyDetailViewControllerDelegate {
        override fun didDataUpdate(searchRender: SearchRender?, adapterPosition: Int) {
            val list = fragment as? BaseTableViewController ?: return
            val index = list.items.indexOfFirst { (it as? SearchRender)?.searchAdid == searchRender?.searchAdid }
            if (searchRender == null || index < 0) return
            list.items[index] = searchRender
            list.adapter?.setItems(list.items)
        }
        override fun didDelete(adapterPosition: Int) { adapterDelegate?.refreshData() }
        override fun didClickFav(adapterPosition: Int) {}
        override fun didEnterKeywordsCriteria(keywords: String) {}
    }

    /** The search's channel ([showPromotions]: it is sorted or has more options than the channel's default). */
    fun setChannel(channel: Property_Key.MobilePageChannel, showPromotions: Boolean) {
        mobilePageChannel = channel
        this.showPromotions = showPromotions
    }

    /** The search the list shows: its text (params_search_str), sort, result count and filters. */
    fun updateSearch(searchText: String?, sortOrder: String?, count: String?, filters: List<Pair<String, String>>) {
        this.searchText = searchText
        this.sortOrder = sortOrder
        resultCount = count
        this.filters = filters
    }

    companion object {
        fun criteriaText(actions: PropertyItemActions): String? = actions.searchText
        fun criteriaJsonStr(actions: PropertyItemActions): String = Gson().toJson(actions.filters)
        fun navigationDataModel(actions: PropertyItemActions): AppNavigationDataModel? = actions.navigationModel
    }

    /**
     * One row of the search list: its binding, the picture carousel it shows, and the row's links
     * (its app pointer, else the listing's detail page) opening in the detail container.
     */
    open class PropertyItemHolder(val binding: PropertyListRowBinding, val actions: PropertyItemActions) : RecyclerView.ViewHolder(binding.root) {
        internal var carousel: CarouselView? = null
        private var previousPosition = 0

        companion object {
            fun openAppPointerAction(holder: PropertyItemHolder, pointer: AppNavigation?): () -> Unit = {
                val fragment = holder.actions.fragment
                if (fragment.isAdded) pointer?.navigateToPage(holder.actions.containerId ?: R.id.PropertyDetail, fragment.parentFragmentManager,
                    sourceFragment = fragment, delegate = holder.actions.detailDelegate)
            }

            /** The listing's detail page, showing the row's render at once and then the loaded one. */
            fun openDetailAction(holder: PropertyItemHolder, detail: DetailRender?): () -> Unit = {
                val fragment = holder.actions.fragment
                if (fragment.isAdded && detail != null) {
                    val controller = PropertyDetailViewController.newInstance(detail.detailUrl, false)
                    controller.detailRender = detail
                    controller.position = holder.bindingAdapterPosition
                    controller.delegate = holder.actions.detailDelegate
                    showFragment(holder.actions.containerId ?: R.id.PropertyDetail, controller, fragment.parentFragmentManager, controller.logTag)
                }
            }

            /** The row's call, once confirmed: the advertiser's first phone goes to the system's dialler. */
            fun confirmAction(holder: PropertyItemHolder, model: PropertyList_CellViewModel, context: Context): (() -> Unit)? =
                model.searchContact.value?.displayPhones?.firstOrNull { !it.call.isNullOrEmpty() }?.call?.let { phone ->
                    { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))) }
                }

            /** The call declined: nothing more happens. */
            fun cancelAction(holder: PropertyItemHolder, model: PropertyList_CellViewModel, context: Context): (() -> Unit)? = null

            fun carousel(holder: PropertyItemHolder): CarouselView? = holder.carousel
            /** The dots the row's indicator shows at most; the selected one stays at [centerPosition] while there are more pictures. */
            fun indicatorCount(holder: PropertyItemHolder): Int = 5
            fun centerPosition(holder: PropertyItemHolder): Int = 2
            fun previousPosition(holder: PropertyItemHolder): Int = holder.previousPosition
            fun setPreviousPosition(holder: PropertyItemHolder, position: Int) {
                holder.previousPosition = position
            }
        }
    }

    // Gson type token for a list of string pairs
    class PairListTypeToken : TypeToken<List<Pair<String, String>>>()

    /** The row ([PropertyItemHolder]) as its pointer and approval-document links name it; the approval page reports back to it. */
    class SearchItemBinder(binding: PropertyListRowBinding, actions: PropertyItemActions) : PropertyItemHolder(binding, actions),
        ProvideApprovalViewControllerDelegate {
        fun navigateToAppPointer(pointer: AppNavigation?): (() -> Unit)? = openAppPointerAction(this, pointer)
        fun navigateToDetail(detail: DetailRender?): (() -> Unit)? = openDetailAction(this, detail)

        /** The owner provided the listing's approval documents: the list loads again to show it. */
        override fun didDataUpdate(adid: String, isUploaded: Boolean) {
            if (isUploaded) actions.adapterDelegate?.refreshData()
        }

        class SearchPointerClickListener(val render: SearchRender, val binder: SearchItemBinder) : ThrottledClickListener(){
            override fun onThrottledClick(v: View) {
                // A pointer is used only when its targetUrl is non-empty; a null pointer or null
                // URL counts as length 0 and falls back to the detail page.
                if ((render?.searchAppPointer?.targetUrl?.length ?: 0) > 0)
                    binder?.navigateToAppPointer(render?.searchAppPointer)?.invoke()
                else
                    binder?.navigateToDetail(render?.detail)?.invoke()
            }
        }

        class SearchPointerClickListener2(val render: SearchRender, val binder: SearchItemBinder) : ThrottledClickListener(){
            override fun onThrottledClick(v: View) {
                if ((render?.searchAppPointer?.targetUrl?.length ?: 0) > 0)
                    binder?.navigateToAppPointer(render?.searchAppPointer)?.invoke()
                else
                    binder?.navigateToDetail(render?.detail)?.invoke()
            }
        }

        class ApprovalDocClickListener(val base: TrustBase, val render: SearchRender, val actions: PropertyItemActions, val binder: SearchItemBinder) : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Does nothing when the trust base has no approval document URL; a missing ad id
                // is passed as an empty string.
                base?.approvalDocUrl?.let { docURL ->
                    val controller = ProvideApprovalViewController.newInstance(docURL, render.detail?.owner?.adId ?: "")
                    controller.attachBinder(binder)
                    // Shown through the host fragment's parent manager, so it replaces the
                    // PropertyDetail container rather than nesting inside the cell.
                    AppUtils.showFragment(R.id.PropertyDetail, controller, actions.fragment.parentFragmentManager, controller.logTag)
                }
            }
        }

        /**
         * Holds a Ref so the action can be swapped after the listener is attached; a null element
         * makes the click do nothing.
         */
        class CellPressedClickListener(val pressed: Ref.ObjectRef<(() -> Unit)?>) : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                pressed.element?.invoke()
            }
        }

        /**
         * Position indexes straight into items, so the adapter must list the same items in the
         * same order or this throws or picks the wrong id.
         */
        class SelectionChangeListener(val selected: Ref.ObjectRef<String?>, val items: List<CategoryItem2>) : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                selected.element = items[position].id
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

}
