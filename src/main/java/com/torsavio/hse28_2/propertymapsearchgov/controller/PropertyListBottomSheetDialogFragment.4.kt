package com.torsavio.hse28_2.propertymapsearchgov.controller

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.HomeListRowBinding
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.ItemTypeInfo
import com.torsavio.hse28_2.basic.controller.Map.MapDataModel
import com.torsavio.hse28_2.basic.controller.Map.MapDataModelDelegate
import com.torsavio.hse28_2.basic.controller.Map.MapMenuAdapter
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Controller.NewPropertyItem
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesDetailDataModelDelegate
import com.torsavio.hse28_2.property.controller.PropertyListTableViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyOtherPlatformDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import hk.com.squarefoot.app.R
import image.Item2
import me.kosert.flowbus.GlobalBus
import nearby.MapItem
import prefs.AppPreferences
import propertylist.HomePropertyListAdapter

class PropertyListBottomSheetDialogFragment : ErrorHandlingFragment(),
    PropertyListTableViewControllerDelegate,
    Base_DataModelDelegate, PropertySubscribeDataModelDelegate,
    HomePropertyListAdapterDelegate, PropertyOtherPlatformDataModelDelegate,
    Member_DataModelDelegate, MapDataModelDelegate,
    NewPropertiesDetailDataModelDelegate, NewHomesDetailViewControllerDelegate,
    FavouriteDelegate {

 private val gson: Gson by lazy { Gson() }
 private var recyclerView: RecyclerView? = null
 private var webView: WebView? = null
 private var propertiesByKey: Map<String, List<MapItem>> = emptyMap()
 var selectedKey: String? = null
 private var displayedRenders: List<SearchRender> = emptyList()
 private var buyRent: Property_Key.BuyRent? = null
 private var keyword: String? = null
 private var typeZoom:String? = null
 private var catId: String? = null
 private var menuRecyclerView: RecyclerView? = null
 private var selectedMenuItem: ItemTypeInfo? = null
 private var isDataLoaded = false
 private var mapDataModel: MapDataModel? = null
 private var fragmentContainer: Int? = null
 private var footerView: View? = null
 private var filterLayout : LinearLayout? = null
 private var nearByLayout : LinearLayout? = null
 private var detailContainer : LinearLayout? = null
 private var titleView: TextView? = null
 private var areaText: TextView? = null
 private var backImage: ImageView? = null
 private var closeImage: ImageView? = null
 private var selectedProperty: MapItem? = null
 private var bottomPadding: Int = 0
 private val menuItems: MutableList<ItemTypeInfo> = ArrayList()
 private var activeFilter: String? = null
 private val logTag = ""
 var listener: OnDialogButtonFragmentListener? = null
 private var mapMenuAdapter: MapMenuAdapter? = null
 private var binding: HomeListRowBinding? = null
 private var dismissCallback: (() -> Unit)? = null
 private var subscribeDataModel: PropertySubscribeDataModel? = null
 private var fitToBounds = false
 private var historyItems2: MutableList<HistoryItem>? = null

 private val defaultFilterParams: MutableList<Pair<String, String>> = ArrayList()

 /**
  * Read once on first access. A language change made later in the fragment's life is not picked
  * up.
  */
 private val isEnglish: Boolean by lazy {
  AppPreferences.getString(
   "appLang",
   APP_LANG.Unknow.app_lang
  ) == APP_LANG.English.app_lang
 }

 interface OnDialogButtonFragmentListener {
  fun onSelectDialog(select:String)
  fun onSelectType(isNearby:Boolean)

  fun onSelectNearby(nearbyItemSelected: String?)

 }

 private fun setupPropertyScrollListener() {
  var lastVisibleItemPosition: Int = 0
  var visibleItemCount: Int = 0
  var pastVisibleItems: Int = 0
  var totalItemCount: Int = 0
  recyclerView?.m(object : RecyclerView.OnScrollListener() {
   override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
    pastVisibleItems = layoutManager.P1()
    lastVisibleItemPosition = layoutManager.U1()
    // Counts inclusive visible rows. For example, first visible 3 and last visible 7 gives 5 rows.
    visibleItemCount = lastVisibleItemPosition - pastVisibleItems + 1
    totalItemCount = recyclerView.adapter?.itemCount ?: 0
   }
  })
 }

 private fun initMenuViews() {
  backImage = requireView().findViewById(R.id.img_scroll_left)
  closeImage = requireView().findViewById(R.id.img_scroll_right)

  menuRecyclerView = requireView().findViewById(R.id.rv_horizontal_menu_item)
  menuRecyclerView?.apply {
   layoutManager = LinearLayoutManager(
    this@PropertyListBottomSheetDialogFragment.context,
    LinearLayoutManager.HORIZONTAL,
    false
   )
   adapter = mapMenuAdapter

   setHasFixedSize(true)
   itemAnimator = null

   m(object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
     // At the start of the menu the right arrow shows, at its end the left arrow
     if ((recyclerView.layoutManager as LinearLayoutManager).P1() == 0) closeImage?.visibility =
      View.VISIBLE
     else closeImage?.visibility = View.INVISIBLE

     if ((recyclerView.layoutManager as LinearLayoutManager).U1() == (adapter as MapMenuAdapter).itemCount - 1)
      backImage?.visibility = View.VISIBLE
     else backImage?.visibility = View.INVISIBLE
    }
   })
  }

  // The left arrow jumps to the first menu entry and the right arrow to the last one, using
  // menuItems.size - 1. With an empty menu that index is -1.
  backImage?.setOnClickListener {
   menuRecyclerView?.E1(0)
  }
  closeImage?.setOnClickListener {
   menuRecyclerView?.E1(menuItems.size - 1)
  }
 }
 private fun setupPropertyList() {
  // Returns early when the fragment is detached, because requireView and requireContext would
  // throw.
  if (!isAdded) return

  recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_property)
  recyclerView?.apply {
   setHasFixedSize(true)
   layoutManager = LinearLayoutManager(requireContext())
   isNestedScrollingEnabled = false

   // The adapter falls back to BUY when buyRent is unset and to container id 0 when
   // fragmentContainer is unset.
   val itemAdapter = HomePropertyListAdapter(
    parentFragmentManager,
    buyRent ?: Property_Key.BuyRent.BUY,
    true,
    fragmentContainer ?: 0
   )
   adapter = itemAdapter
   val footer = LayoutInflater.from(requireContext()).inflate(R.layout.furniture_footer, this, false)
   footerView = footer
   val dataName = footer.findViewById<TextView>(R.id.footerNoMoreData)

   val recyclerTextText = getString(R.string.list_no_more_data)
   // The footer text fills the data name into the "no more data" format string.
   val final = String.format(recyclerTextText, getString(R.string.property_dataName))
   dataName.text = final
   itemAdapter.addFooter(footer)
  }
 }

  private val takeSubscribeFormLauncher = registerForActivityResult(
   ActivityResultContracts.StartActivityForResult()
  ) { result ->
   Log.i(logTag, "resultCode: ${result.resultCode}")

   // The subscribe callback runs only when the launched activity returns RESULT_OK.
   if (result.resultCode == Activity.RESULT_OK) {
    createSubscribeFormCallback()?.invoke()
   }
  }

  /**
   * The returned action does nothing once the fragment is detached. It records the item in
   * history, loads its first detail picture when a URL exists, posts the item on the bus and opens
   * the detail screen in the map container.
   */
  private fun createItemAction(item: Item2): () -> Unit {
  return {
   if (isAdded) {
    // The row's read marker is shown 500 ms later, using whichever binding is current when the
    // delay ends.
    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
     val rowBinding = binding
     if (rowBinding != null && rowBinding != null) {
      rowBinding?.tvRead?.visibility = View.VISIBLE
     }
    }, 500)
    historyItems2?.add(HistoryItem(item.id))
    val pics = item.detail?.detailPics
    val firstPic = pics?.firstOrNull()
    // An empty URL stands for "no picture", and no image load happens then.
    val imageUrl = firstPic?.main?.url ?: ""

    if (imageUrl.isNotEmpty()) {
     AppUtils.loadImageIfValidUrl(imageUrl, requireContext())
    }
    val newPropertyItem = NewPropertyItem(
     item.id,
     item.searchUrl,
     0,
     item.detail
    )
    GlobalBus.post(newPropertyItem)
    val newHomesDetailViewController = NewHomesDetailViewController()
    newHomesDetailViewController.setDelegate(this)
    AppUtils.showFragment(
     R.id.fl_map_fragment_container,
     newHomesDetailViewController,
     parentFragmentManager,
     "NewPropertiesDetailVC"
    )

   }
  }
 }

 private fun onFilterChanged(
  group: RadioGroup,
  optionType: RadioGroup,
  checkedId: Int
 ) {
  // The tag of the checked button, not checkedId, decides the branch. A button without a tag
  // leaves checkedTag null, and neither branch runs.
  val radioButton =  optionType.findViewById<RadioButton>(optionType.checkedRadioButtonId)
  val checkedTag = radioButton?.tag?.toString()
  Log.d(logTag, "checkedTag : ${checkedTag}" )
  AppUtils.styleRadioButtonsWithColors(
   optionType,
   R.color.color_black,
   R.color.color_old_lavender_dark
  )
  // Both branches first clear the property and nearby markers, so switching tabs never leaves the
  // other tab's markers on the map.
  if(checkedTag == "property"){
   webView?.evaluateJavascript(
    """
          clearNearMarkerList({ hidePopup:false});
          clearMarkerList({ hidePopup:false});
      """.trimIndent(),
    null
   )

   listener?.onSelectType(false)
   // With no active filter the filter bar is toggled. With a filter applied the detail container
   // is toggled instead. The nearby layout is hidden in either case.
   if (activeFilter == null) {
    (filterLayout as? LinearLayout)?.visibility = View.VISIBLE

    (nearByLayout as? LinearLayout)?.visibility = View.GONE
   }else{
    (detailContainer as? LinearLayout)?.visibility = View.VISIBLE

    (nearByLayout as? LinearLayout)?.visibility = View.GONE
   }
   setMarkersVisible(false)
   // The area hint is shown only on the property tab, when nothing is listed and no filter is
   // active.
   if(displayedRenders.size == 0 && activeFilter==null) {
    (areaText as? TextView)?.visibility = View.VISIBLE
   }
   // fitToBounds is true only on the nearby tab. Its value is passed as the fit option when nearby
   // markers are added.
   fitToBounds = false
  }else if(checkedTag == "nearby"){
   fitToBounds = true
   (areaText as? TextView)?.visibility = View.GONE

   listener?.onSelectType(true)
   if (activeFilter == null) {
    (filterLayout as? LinearLayout)?.visibility = View.GONE

    (nearByLayout as? LinearLayout)?.visibility = View.VISIBLE
   }else{
    (detailContainer as? LinearLayout)?.visibility = View.GONE

    (nearByLayout as? LinearLayout)?.visibility = View.VISIBLE
   }
   webView?.evaluateJavascript(
    """
          clearNearMarkerList({ hidePopup:false});
          clearMarkerList({ hidePopup:false});
      """.trimIndent(),
    null
   )
   // Re-plotting nearby markers needs both a chosen menu type and a known bottom padding. A
   // padding of 0 means the map inset is not measured yet, so the else branch only re-highlights
   // the menu entry after a delay.
   if(this.selectedMenuItem!=null && this.bottomPadding!=0) {
    val typeKey = this.selectedMenuItem?.type
    if (typeKey != null) {
     // With no items stored for the selected type, no markers are sent to the map and a toast says
     // there is nothing relevant. The list for that type is still shown below either way.
     if(propertiesByKey[typeKey]?.size?:0 >0) {
      val markersJson2 = buildMarkerListJson(
       propertiesByKey[typeKey],
       null,
       true,
       true,
       100,
       onClickMarkerModule = null,
       onlyFirstMarker = true,
       showLabel = false
      )
      // The padding order is top, right, bottom, left. The bottom inset comes from bottomPadding
      // so the sheet does not cover the fitted markers. With bottomPadding = 600 the map fits
      // inside [150, 50, 600, 50].
      webView?.evaluateJavascript(
       """
                                          addNearMarkerList(${markersJson2}, {
                                          clear: true,
                                          openFirst: false,
                                          skipFirst: true,
                                          fit: ${fitToBounds},                 // 啟用自動縮放
                                          fitIncludeInit: false,      // ← 把起始座標也包含進去
                                          fitIncludeEstate: true,
                                          padding: [150, 50, ${bottomPadding}, 50],// （可選）地圖邊界留白，上右下左
                                          maxZoom: 18,               // （可選）最大縮放，上限避免貼太近
                                          duration: 300              // （可選）動畫時間（毫秒）
                                        });
                                     """.trimIndent(),
       null
      )
     }else{
      AppUtils.showToast(this, group.resources.getString(R.string.map_near_by_no_relevant_information))
     }
     showItemsForType(typeKey)
    }
    this.selectedMenuItem?.let { selected ->
     val index = menuItems.indexOf(selected)
     val menuAdapter = menuRecyclerView?.adapter as? MapMenuAdapter

     menuAdapter?.selectItem(index)

     // Only entries past index 5 are scrolled into view. The arrow state is re-checked after 300
     // ms, once the smooth scroll has moved the strip.
     if (index > 5 && isAdded) {
      menuRecyclerView?.E1(index)
      Handler(Looper.getMainLooper()).postDelayed({
       updateScrollArrowVisibility(index)
      }, 300)
     }
    }
   } else {
    // The 500 ms delay gives the menu time to be populated before the selection is read. If
    // nothing is selected by then, the callback logs and returns without touching the menu.
    Handler(Looper.getMainLooper()).postDelayed({
     val selected = selectedMenuItem ?: run {
      Log.w("Map", "No item is currently selected")
      return@postDelayed
     }

     val index = menuItems.indexOf(selected)
     val menuAdapter = menuRecyclerView?.adapter as? MapMenuAdapter

     menuAdapter?.selectItem(index)

     if (index > 5 && isAdded) {
      menuRecyclerView?.E1(index)
      Handler(Looper.getMainLooper()).postDelayed({
       updateScrollArrowVisibility(index)
      }, 300)
     }
    }, 500)
   }
  }
 }

}
