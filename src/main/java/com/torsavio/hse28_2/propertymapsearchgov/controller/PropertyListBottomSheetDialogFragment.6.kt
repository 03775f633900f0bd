package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.binding.HomeListRowBinding
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.ItemTypeInfo
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapMenuAdapter
import com.torsavio.hse28_2.basic.model.showToast
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import app.login.LoginStatus
import app.member.MemberInfo
import nearby.MapItem

class PropertyListBottomSheetDialogFragment : ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate,
    Base_DataModelDelegate,
    PropertySubscribeDataModelDelegate,
    HomePropertyListAdapterDelegate,
    PropertyOtherPlatformDataModelDelegate,
    Member_DataModelDelegate,
    MapDataModelDelegate,
    NewPropertiesDetailDataModelDelegate,
    NewHomesDetailViewControllerDelegate,
    FavouriteDelegate {

    /**
     * The cached favourites are reloaded from storage before the checkbox changes, so the list and
     * checkbox agree. The checkbox is unchecked and re-enabled so the user can add the item again.
     */
    override fun didFavRemoved(id: String) {
        // update fav status
        historyItems = getFavouriteItems()
        binding?.cbFav?.isChecked = false
        binding?.flFav?.isEnabled = true
    }

    override fun didFavRemovedAll() {
        historyItems = getFavouriteItems()
    }

    override fun didFavRemovedOld(id: String) {
        historyItems = getFavouriteItems()
        // After the old entries are removed, id is added again, but only while the fragment is
        // still attached.
        if (isAdded) {
            // The new helper reports back to this fragment, so a further limit failure or removal
            // comes back through these callbacks.
            val fav = createFavourite().apply { delegate = this@PropertyListBottomSheetDialogFragment }
            fav.add(id)
        }
    }

    override fun didFavSyncFromServer() {
        historyItems = getFavouriteItems()
    }

    override fun didFavFailWithExceedLimit(id: String) {
        historyItems = getFavouriteItems()
        // The helper is built before the dialog because its deleteCount fills the message, for
        // example "remove 3 old items". The same instance is passed on to onRemoveOldFavourite.
        val fav = createFavourite().apply { delegate = this@PropertyListBottomSheetDialogFragment }

            // requireContext throws when the fragment is detached, so the dialog is shown only
            // while the fragment is added.
            if (isAdded) {
                val context = requireContext()
                AlertDialog.Builder(context)
                    .setTitle(context.getString(hk.com.squarefoot.app.R.string.furniture_fav_exceed_limit))
                    .setMessage(
                        String.format(context.getString(hk.com.squarefoot.app.R.string.furniture_fav_remove_old_msg).toString(), fav.deleteCount)
                    )
                    .m(
                        context.getString(hk.com.squarefoot.app.R.string.common_confirm),
                        DialogInterface.OnClickListener { dialog, which -> onRemoveOldFavourite(id, fav, dialog, which) }
                    )
                    .h(
                        context.getString(hk.com.squarefoot.app.R.string.common_cancel),
                        DialogInterface.OnClickListener { dialog, which -> onFavouriteDialogClick(dialog, which) }
                    )
                    .j(
                        DialogInterface.OnDismissListener { dialog -> onFavouriteDialogDismissed(dialog) }
                    )
                    .b(false)
                    .create()
                    .show()
            }
    }

    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {
    }

    override fun didLogout() {
    }

    override fun didLoadListData() {
    }

    override fun didLoadAddSubscribeForm(subscribeItem: FormsItem?) {
    }

    override fun didLogin(msg: String?, result: String?) {
    }

    override fun didPropertyDetailBack() {
    }

    override fun didGetMemberInfo(memberInfo: MemberInfo?) {
    }

    var titleView: TextView? = null
    var progressBar: ProgressBar? = null
    private var hasMore: Boolean = false
    private var fitToBounds: Boolean = false
    private var binding: HomeListRowBinding? = null

    private var menuRecyclerView: RecyclerView? = null

    var selectedMenuItem: ItemTypeInfo? = null
    private var selectedKey: String? = null

    /**
     * The map starts empty, so lookups before the first search give null or an empty list and
     * never fail.
     */
    private var propertiesByKey: Map<String, List<MapItem>> = emptyMap()
    private var bottomPadding: Int = 0
    val defaultZoom: Float = 0f

    // 引用 WebView
    private var webView: WebView? = null

    private val menuItems = emptyList<ItemTypeInfo>()

    /**
     * Gson is created only the first time it is read, and then reused.
     */
    private val gsonLazy = lazy { Gson() }

    private var historyItems: List<HistoryItem>? = null

    override fun didNearBySearch(nearByItems: MutableMap<String, MutableList<MapItem>>) {

        // This takes a read-only snapshot, so later changes the caller makes to nearByItems do not
        // alter what the marker and list code reads here.
        this.propertiesByKey = nearByItems.toMap()

        // This picks the first key, in map iteration order, whose list is non-empty, and only when
        // no key is chosen yet, so a selection survives repeated searches. If every list is empty,
        // selectedKey stays null.
        if (selectedKey == null){
            for ((key, items) in nearByItems) {
                if (items.isNotEmpty() == true) {
                    selectedKey = key
                    break
                }
            }
        }
        // All marker, list, menu and progress updates happen only when hasMore is true; otherwise
        // the results are stored and the first non-empty key is chosen, but nothing is drawn and
        // the progress bar stays as it was.
        if(hasMore == true) {
            // EstateItems is never passed to onItemsLoaded; every other key is, including keys
            // with empty lists.
            nearByItems.filterKeys { it != "EstateItems" }?.forEach { (key, items) ->
                onItemsLoaded(key, items)
            }
            // 如果 selectedMenuItem 與 selectedKey 皆為空，則使用第一個有資料的 menuItems
            if (selectedMenuItem == null && selectedKey == null) {
                for (item in menuItems) {
                    val has = (nearByItems[item.type]?.isNotEmpty() == true)
                    if (has) {
                        // 命中！設定並結束
                        selectedKey = item.type
                        break
                    }
                }

                val key = selectedKey
                if (key != null) {
                    val list = propertiesByKey[key].orEmpty()
                    val hasAnyForKey = list.isNotEmpty()

                    if (hasAnyForKey) {
                        // The same marker options are used in both branches: active near-overlay
                        // markers, nfilter 100, no nearby row, no location name and the invest
                        // flag set.
                        val markerContent = propertiesByKey[key]?.let {
                            buildMarkerJson(
                                it,
                                null,
                                isActive = true,
                                isNearOverlay = true,
                                nfilter = 100,
                                nearbyRow = null,
                                useLocationName = false,
                                isInvest = true
                            )
                        }
                        // clear:true replaces the previous near markers rather than adding to
                        // them. Padding is given as top, right, bottom, left, so bottomPadding
                        // sets the space kept free at the bottom edge. fit follows fitToBounds,
                        // and maxZoom 18 caps how far the map zooms in.
                        webView?.evaluateJavascript(
                            """
                                      addNearMarkerList($markerContent, {
                                      clear: true,
                                      openFirst: false,
                                      skipFirst: true,
                                      fit: $fitToBounds,                 // 啟用自動縮放
                                      fitIncludeInit: false,      // ← 把起始座標也包含進去
                                      fitIncludeEstate: true,
                                      padding: [150, 50, $bottomPadding, 50],// （可選）地圖邊界留白，上右下左
                                      maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                      duration: 300              // （可選）動畫時間（毫秒）
                                    });
                             """.trimIndent(), null
                        )

                    }else
                        webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)

                    // 一律呼叫 List 更新（空也會更新）
                    showItemsForType(key)
                }
            }else selectedMenuItem?.let { item ->
                // ✅ 有選中時，才決定要不要畫圖；沒資料就 clear
                val hasAnyForType = (propertiesByKey[item.type]?.isNotEmpty() == true)
                if (hasAnyForType) {
                    val markerContent = propertiesByKey[item.type]?.let {
                        buildMarkerJson(
                            it,
                            null,
                            isActive = true,
                            isNearOverlay = true,
                            nfilter = 100,
                            nearbyRow = null,
                            useLocationName = false,
                            isInvest = true
                        )
                    }
                    webView?.evaluateJavascript(
                        """
                                          addNearMarkerList($markerContent, {
                                          clear: true,
                                          openFirst: false,
                                          skipFirst: true,
                                          fit: $fitToBounds,                 // 啟用自動縮放
                                          fitIncludeInit: false,      // ← 把起始座標也包含進去
                                          fitIncludeEstate: true,
                                          padding: [150, 50, $bottomPadding, 50],// （可選）地圖邊界留白，上右下左
                                          maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                          duration: 300              // （可選）動畫時間（毫秒）
                                        });
                                 """.trimIndent(), null
                    )
                }else{
                    // This clears the markers but leaves any open popup visible, then tells the
                    // user the selected type has no results.
                    webView?.evaluateJavascript("clearNearMarkerList({ hidePopup:false});", null)
                    showToast(this, resources.getString(hk.com.squarefoot.app.R.string.map_near_by_no_relevant_information))
                }
                // 一律呼叫 List 更新（空也會更新）
                showItemsForType(item.type)
            }
            selectedKey?.let { key ->
                menuItems.firstOrNull { it.type == key }?.let { selectedItem ->
                    val index = menuItems.indexOf(selectedItem)
                    // If the adapter is missing or is not a MapMenuAdapter, nothing is
                    // highlighted.
                    val adapter = menuRecyclerView?.adapter as? MapMenuAdapter
                    adapter?.selectItem(index)
                    // Entries 0 to 5 are assumed to be visible already, so the list scrolls only
                    // for an index of 6 or more.
                    if (index > 5){
                        if (isAdded) {
                            menuRecyclerView?.E1(index)

                            // 等捲動完成後檢查狀態（推薦 post，確保拿到正確 itemCount）
                            Handler(Looper.getMainLooper()).postDelayed({
                                updateNavigationArrows(index)
                            }, 300) // ⏬ 建議設定約 300~500ms 延遲
                        }
                    }
                }
            }
            // The spinner is hidden only after markers, the list and menu selection are updated.
            progressBar?.visibility = View.GONE
        }
    }


}
