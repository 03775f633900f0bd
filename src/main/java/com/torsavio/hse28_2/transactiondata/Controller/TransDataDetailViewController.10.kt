package com.torsavio.hse28_2.transactiondata.Controller

import agentad.AgentAd
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.basic.controller.Filter.ViewClickListener
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.property.controller.PropertyListItem
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.transactiondata.Adapter.TransDataAdapter
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import dealdata.AgentAdDealData
import estatesearch.EstateResults
import hk.com.squarefoot.app.R
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.Lazy
import org.json.JSONObject
import transdata.StatTrendStartup
import transdata.TransactionDataList
import transdetail.TransDataDetail

class TransDataDetailViewController : BaseFragment(),
    Base_DataModelDelegate,
    Base_TableViewControllerDelegate,
    TransDataActionDataModelDelegate, TransDataDetailActionDataModelDelegate,
    TransDataDetailDataModelDelegate, AppNavigationDataModelDelegate,
    OnChartValueSelectedListener
    , ImageListAdapterDelegate, VideoViewControllerDelegate,
    ImgeSliderViewControllerDelegate {

    val logTag = "TransDataDetailViewController"
    lateinit var dataModel: Lazy<TransDataDetailDataModel>

    companion object Factory {
        // The three values travel through the fragment arguments Bundle, so they survive
        // recreation. Null values are stored as null.
        fun newInstance(url: String?, catID: String?, catname: String?): TransDataDetailViewController {
            val fragment = TransDataDetailViewController()
            val args = Bundle()
            args.putString("url", url)
            args.putString("catID", catID)
            args.putString("catname", catname)
            fragment.arguments = args
            return fragment
        }
    }


    lateinit var dataItems: Lazy<MutableList<Any>>
    private lateinit var adapter: Lazy<TransDataAdapter>
    lateinit var headerConfig: Lazy<Int>
    lateinit var contentView: Lazy<View?>
    lateinit var endOfListAction: Lazy<Unit>
    lateinit var url: Lazy<String?>
    lateinit var catID: Lazy<String?>
    lateinit var catname: Lazy<String?>
    var chartTypeGroup: RadioGroup? = null
    lateinit var itemList: Lazy<MutableList<Pair<Int, View>>>
    var chartTitle: TextView? = null

    var categoryId: String? = null
    var isLoading: Boolean = false
    var agentAdView: LinearLayout? = null
    var categoryName: String? = null
    var recyclerView: RecyclerView? = null

    var currentWindow: Int? = null

    var lastItemId: Long? = null
    var historyItems: MutableList<SpinnerItem> = mutableListOf()
    var agentAd: AgentAd? = null

    // The type values are the strings sent as spinner ids. BuyRent uses an empty string.
    enum class SPINNER_TAG(val value: String) {
        Apartment("0"),
        Preliminary("2"),
        CarPark("3"),
        Shop("4"),
        Office("5"),
        BuyRent(""),
        Buy("buy"),
        Rent("rent")
    }

    /** Returns the lazily created transaction list adapter. */
    fun getAdapter(): TransDataAdapter {
        return adapter.value

    }

    override fun didGetTransactionTitle(title: String, desc: String) {
        Log.i(logTag, "title " + title + ", desc:" + desc)
        // categoryId and categoryName are set from the title and description, and the info button
        // opens a dialog showing them.
        categoryId = title
        categoryName = desc
        val btnInfo = marketTrendView.findViewById<TextView>(R.id.formElementRadioQuestionMark)
        val activeBlueNormal = AppUtils.createColorStateList(
            btnInfo.getContext(),
            R.color.color_acticePressGary,
            R.color.color_acticeNormalBlue,
            android.R.attr.state_pressed
        )
        btnInfo.setTextColor(activeBlueNormal)
        btnInfo.setOnClickListener { showInfoDialog(btnInfo, title, desc, it) }
    }

    // A null content string shows nothing. Otherwise the HTML goes into a child fragment inside
    // this fragment's container.
    override fun didRecieveWebViewContent(content: String?) {
        if (content != null) {
            val controller = HtmlViewController()
            controller.setPageTitle(getString(R.string.deal_data_units_deal_history))
            controller.setHtmlContent(content)
            AppUtils.showFragment(
                R.id.trans_data_detail_fragment_container, controller,
                childFragmentManager
            )
        }
    }

    override fun didRecieveDataUpdate(
        detail: TransDataDetail?,
        agentAdGroup: JSONObject?
    ) {
        // Callbacks can arrive after the fragment is detached. Returning here avoids getString and
        // view lookups without a context.
        if (!isAdded) return
        // The section list is rebuilt from scratch on every update. historyItems is not cleared
        // here, so each update appends a second set of spinner entries after the first.
        itemList.value.clear()

        // Car park, shop and office types are only offered when the detail flag is "1"
        if (detail?.h()?.a() != null && detail?.h()?.a() == "1") {
            historyItems.add(
                SpinnerItem(
                    SPINNER_TAG.Apartment.value,
                    getString(R.string.dealData_type_apartment)
                )
            )
            historyItems.add(
                SpinnerItem(
                    SPINNER_TAG.Preliminary.value,
                    getString(R.string.dealData_type_preliminary)
                )
            )
            historyItems.add(
                SpinnerItem(
                    SPINNER_TAG.CarPark.value,
                    getString(R.string.dealData_type_carpark)
                )
            )
            historyItems.add(
                SpinnerItem(
                    SPINNER_TAG.Shop.value,
                    getString(R.string.dealData_type_shop)
                )
            )
            historyItems.add(
                SpinnerItem(
                    SPINNER_TAG.Office.value,
                    getString(R.string.dealData_type_office)
                )
            )
        } else {
            historyItems.add(
                SpinnerItem(
                    SPINNER_TAG.Apartment.value,
                    getString(R.string.dealData_type_apartment)
                )
            )
            historyItems.add(
                SpinnerItem(
                    SPINNER_TAG.Preliminary.value,
                    getString(R.string.dealData_type_preliminary)
                )
            )
        }

        try {
            if (agentAdGroup != null) {
                // Only the array under the first key of the ad group is read, and only its first
                // element is parsed. An empty object makes keys().next() throw, and the catch
                // below logs that case.
                val agentAdList = agentAdGroup.optJSONArray(agentAdGroup.keys().next())
                if (agentAdList != null && agentAdList.length() > 0) {
                    var gson = Gson()
                    agentAd = gson.fromJson(agentAdList.get(0)?.toString(), AgentAd::class.java)
                }
            }
        } catch (e: Exception) {
            Log.e(logTag, "gson error:" + e.message)
        }
        chartTitle?.text = detail?.a()
        // Header navigations
        itemList.value.add(
            Pair(
                TransDataAdapter.TAG.VIEW_TYPE_HEADER_NAVIGATIONS.ordinal,
                emptyStateView
            )
        )
        showHeaderNavigations(detail?.k())

        // Pictures and videos carousel
        val estatePics = detail?.f()
        if (estatePics != null) {
            Log.i(logTag, "estatePics:" + estatePics.a().size)
            val listPic = ArrayList<PropertyListItem>()
            val listCount: MutableMap<String, Int> = LinkedHashMap()
            // Videos are added before pictures, so the carousel always starts with videos. The
            // maps are recomputed from the same lists, so the counts match listPic.
            if (estatePics.b().size > 0) {
                listPic += estatePics.b().mapIndexed { index, it ->
                    PropertyListItem(
                        it.a().a(),
                        it.b(),
                        Property_Key.PICTYPE.MP4,
                        it.c(),
                        it.d()
                    )
                }
            }
            if (estatePics.a().size > 0) {
                listPic += estatePics.a().map {
                    PropertyListItem(
                        it.a().a(),
                        "",
                        Property_Key.PICTYPE.PIC
                    )
                }
            }
            // The picture count is stored under both the detailPicCount and detailRealPicCount
            // keys. For example, 3 pictures and 1 video give 3, 1 and 3 for the three keys, and
            // listPic has 4 entries.
            listCount["detailPicCount"] = estatePics.a().size
            listCount["detailMP4Count"] = estatePics.b().size
            listCount["detailRealPicCount"] = estatePics.a().size
            val pics = Pair(listPic, listCount)
            // The carousel row is only added when at least one picture or video exists.
            if (listPic.size > 0) {
                itemList.value.add(
                    Pair(
                        TransDataAdapter.TAG.VIEW_TYPE_PICS_VIDEO.ordinal,
                        picsVideoView
                    )
                )
                bindPictureCarousel(picsVideoView, pics)
            }
        }

        // Header
        itemList.value.add(
            Pair(
                TransDataAdapter.TAG.VIEW_TYPE_HEADER.ordinal,
                createFooterView()
            )
        )

        // WhatsApp entry
        val entryCount = agentAd?.a()?.e()?.a()?.count()
        if (entryCount != null && entryCount > 0) {
            // Only the first entry of the first contact group is checked; the row appears when its
            // flag is the string "1". A null flag compares false through the nullable equals, so
            // there is no exception.
            if (agentAd?.a()?.e()?.a()?.get(0)?.e().equals("1")) {
                agentAd?.let {
                    itemList.value.add(
                        Pair(
                            TransDataAdapter.TAG.VIEW_TYPE_WHATSAPP.ordinal,
                            priceHeaderView
                        )
                    )
                    showAgentAd(it)
                }

            }
        }

        // Map
        if ((detail?.i()) != null) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_MAP.ordinal,
                    tradeHeaderView
                )
            )
            // The !! is safe here because the null check above read the same getter. This holds
            // only while detail is not changed in between.
            applyChartData(detail?.i()!!)
        }

        // Popular estates
        if ((detail?.d()) != null) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_POPULAR_ESTATES.ordinal,
                    volumeView
                )
            )
            showDistrictRanking(detail?.d()!!)
        }

        // Tabs are shown only when both news and info exist
        val hasNews = (detail?.n()?.count() ?: 0) > 0
        val hasInfo = detail?.e() != null
        if (hasNews && hasInfo) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_TAB.ordinal,
                    tabBarView
                )
            )
            setupTabs()
        }

        // Info
        if (detail?.e() != null) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_INFO.ordinal,
                    createLoadingOverlay()
                )
            )
            // The second argument is true when there are no tabs, which is the same value passed
            // to showRelatedNews.
            showEstateInfo(detail?.e()!!, !(hasNews && hasInfo))
        }
        // Related news
        if ((detail?.n()?.count() ?: 0) > 0) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_NEWS.ordinal,
                    loadingView
                )
            )
            showRelatedNews(detail?.n()!!, !(hasNews && hasInfo))
        }

        // Buy / rent redirect
        if (detail?.m() != null) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_BUY_RENT.ordinal,
                    priceTrendView
                )
            )
            showPropertyRedirect(detail?.m()!!)
        }

        itemList.value.add(
            Pair(
                TransDataAdapter.TAG.VIEW_TYPE_UNITS_DEAL_HISTORY.ordinal,
                filterView
            )
        )
        showDealHistorySection()
        // Agent ad
        agentAdView?.visibility = View.GONE
        // The ad section needs a parsed ad with at least one entry in both a().d() and
        // a().e().a(). Otherwise agentAdView stays GONE from the line above, and any old listener
        // is left in place.
        if (agentAd != null && agentAd!!.a().d().count() > 0 && agentAd!!.a().e().a().count() > 0) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_AGENTAD.ordinal,
                    transactionSummaryView
                )
            )
            showAgentAdGroup(agentAd!!.a())
            agentAdView?.visibility = View.VISIBLE

            agentAdView?.setOnClickListener(object : ViewClickListener() {
                override fun onViewClick(v: View) {
                    // Tapping the ad view scrolls to the ad row's current adapter position and
                    // then runs the highlight. Looking up the position at tap time keeps it
                    // correct even if sections were added or removed.
                    this@TransDataDetailViewController.listRecyclerView()?.let { recyclerView ->
                        val transDataAdapter = recyclerView.getAdapter() as TransDataAdapter
                        recyclerView.v1(transDataAdapter.positionOf(TransDataAdapter.TAG.VIEW_TYPE_AGENTAD.ordinal))
                        highlightAction?.invoke()
                    }
                }
            })
        }
        // Floor plan
        val floorPlan = detail?.g()
        // An empty floor plan string is treated the same as a missing one.
        if (floorPlan != null && floorPlan.length > 0) {

            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_FLOOR_PLAN.ordinal,
                    dealListView
                )
            )
            loadFloorPlan(floorPlan)
        }

        // Title
        itemList.value.add(
            Pair(
                TransDataAdapter.TAG.VIEW_TYPE_TITLE.ordinal,
                marketTrendView
            )
        )
        bindHistorySection(detail)

        (recyclerView?.adapter as? TransDataAdapter)?.setItemViews(itemList.value)

        this.bindStatTrend(detail?.o())
        // After the sections are built, the list data is requested with the url, catID and catname
        // read from arguments.
        dataModel.value.requestData(true, url.value, catID.value, catname.value)
    }

    override fun didRecieveTransactionDataList(
        transactionDataList: TransactionDataList?,
        title: String?,
        desc: String?
    ) {
    }

    override fun didRecieveState(statTrendStartup: StatTrendStartup?) {}

    override fun didKeywordSearch(estateResults: EstateResults?) {}

    override fun didDealDataEstates(dealDataEstates: AgentAdDealData?) {}

    override fun didIncrementCounter() {}

    override fun didBaseTableViewSuccess(done: Boolean) {
        if (isAdded) {
            val footer: View? = summaryView
            if (footer != null) {
                val textView = footer.findViewById<TextView>(R.id.footerNoMoreData)
                textView.visibility = View.VISIBLE
                // The footer text fills the list_no_more_data format with the string whose
                // resource id headerConfig holds.
                textView.text = String.format(
                    textView.getResources().getString(R.string.list_no_more_data),
                    textView.getResources().getString(headerConfig.value)
                )
                footer.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
            }

            // Reading .value forces the lazy end-of-list action once; later reads do not run it
            // again.
            endOfListAction.value
            // With no data rows, the list content and its title are hidden, and the adapter's data
            // is replaced with an empty list.
            if (dataItems.value.size == 0) {
                contentView.value?.visibility = View.GONE
                listHeaderView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                val tableVewAdp = recyclerView?.adapter
                val adp: TransDataAdapter? =
                    if (tableVewAdp is TransDataAdapter) tableVewAdp else null
                adp?.setDataItems(ArrayList())
            }
            // The loading flag and spinner are reset on every completion, including the empty
            // case.
            this.isLoading = false
            loadingLayout()?.let { AppUtils.setLoading(it, false) }
        }
    }

    // The player window and playback position are saved when going fullscreen. The position is
    // stored in lastItemId.
    override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
        this.currentWindow = currentWindow
        lastItemId = playbackPosition
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        if (isAdded) {
            // The spinner is stopped before the alert is shown. The fatal, redirectTo and
            // dismissVCOnCancel arguments do not change the outcome here.
            loadingLayout()?.let { AppUtils.setLoading(it, false) }
            AppUtils.showAlertDialog(
                this,
                requireContext(),
                title = null,
                message = errorMsg,
                positiveTitle = getString(R.string.common_confirm)
            )
        }
    }

    override fun didSelectPic(select: Int) {

    }
}
