/*
 * Shows one transaction-data detail page as a vertical RecyclerView of prebuilt section views,
 * followed by a paged list of deals. onViewCreated asks mapModel for the detail named by the "url"
 * argument. The reply, didRecieveDataUpdate(detail, agentAdGroup), rebuilds itemList, binds each
 * section, hands the list to the TransDataAdapter and then loads the first deal page with
 * requestParams. Deal pages return through listDataModel, build up in dataItems and are published
 * to the view model's itemsLive; isLoading and the model's nextPage decide whether scrolling may
 * fetch more. Chart requests go out through actionDataModel, and the chart is redrawn in
 * didRecieveState.
 */
package com.torsavio.hse28_2.transactiondata.Controller

import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.formatter.ValueFormatter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.transactiondata.Model.PropertyListItem
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModel.ACTION
import ui.Value
import ui.GoogleMap
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.SpinnerItem
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.viewmodel.BasicViewModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel.CHART_YEAR
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel.DETAIL_CHART_TYPE
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Chart.CusMarkerView
import app.binding.DetailContactBinding
import ui.TransDataAgentAd
import ui.AgentAdContact
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.util.Log
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.news.Controller.NewsDetailViewController
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModel
import java.net.URLDecoder
import org.json.JSONObject
import ui.RelatedNews
import ui.TitleDesc
import android.graphics.Color
import android.os.Build
import charts.ColoredXAxisRenderer
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineDataSet
import com.torsavio.hse28_2.transactiondata.Adapter.TransDataAdapter
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailListDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModel
import ui.TrendSeries
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import reporting.ErrorReporter
import ui.AgentAdGroupItem
import ui.ContactRow
import ui.PropertyRedirect
import com.beust.klaxon.Klaxon
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledCheckedChangeListener
import java.net.URLEncoder
import ui.EstateInfo
import ui.TransactionDataDetail
import android.widget.AdapterView
import com.torsavio.hse28_2.basic.model.formatAsPrice
import ui.StatTrend
import android.util.TypedValue
import android.view.Gravity
import android.widget.RadioButton
import com.torsavio.hse28_2.basic.model.createColorStateList
import com.torsavio.hse28_2.basic.model.setIconDrawable
import app.search.HeaderNavigationsItem
import kotlin.Pair
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.model.addFragment
import java.util.ArrayList
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import deals.DealDataEstates
import estatesearch.EstateSearchResults
import java.util.LinkedHashMap
import kotlin.Lazy
import app.report.StatTrendStartup
import app.report.TransactionDataList
import androidx.activity.OnBackPressedCallback
import ui.DistrictRanking
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.appNavigationScreen
import app.report.StatTrend as MarketStatTrend
import app.report.ChartWordTitle
import app.report.NestedWordList
import app.report.WordRowList
import app.search.AppNavigation

/**
 * Acts as the delegate for the list, action, detail, navigation, chart-selection, image, video and
 * slider callbacks at once, so the data models and child fragments all report back into this one
 * object; several of these callbacks have empty bodies.
 */
class TransDataDetailViewController : ErrorHandlingFragment(), Base_DataModelDelegate, Base_TableViewControllerDelegate, TransDataActionDataModelDelegate, TransDataDetailActionDataModelDelegate,
        TransDataDetailDataModelDelegate, AppNavigationDataModelDelegate, OnChartValueSelectedListener, ImageListAdapterDelegate, VideoViewControllerDelegate,
        ImgeSliderViewControllerDelegate {
    // Suppliers backing the fragment's lazily created view model
    private class FragmentSupplier(private val f: Fragment) : Function0<Fragment> {
        override fun invoke(): Fragment {
            return f
        }
    }

    /**
     * Resolves the owner lazily and returns its ViewModelStore, so the owner is looked up only
     * when the store is first asked for.
     */
    private class OwnerStoreSupplier(private val ownerProducerDelegate: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
        override fun invoke(): ViewModelStore {
            return ownerProducerDelegate.value.viewModelStore
        }
    }

    /**
     * Returns the owner's own default factory when the owner offers one through
     * HasDefaultViewModelProviderFactory; otherwise it falls back to the fragment's default
     * factory.
     */
    private class ViewModelFactorySupplier(private val f: Fragment, private val ownerProducerDelegate: Lazy<ViewModelStoreOwner>) : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory {
            val owner = ownerProducerDelegate.value
            if (owner is HasDefaultViewModelProviderFactory) {
                return owner.defaultViewModelProviderFactory
            }
            return f.defaultViewModelProviderFactory
        }
    }

    /**
     * Picks creation extras in three steps. A non-null result from extrasProducer wins; otherwise
     * the owner's default extras are used if it offers them; otherwise the result is
     * CreationExtras.Empty. The result is therefore never null, even with no producer and a plain
     * owner.
     */
    private class CreationExtrasSupplier(private val extrasProducer: Function0<CreationExtras?>?, private val ownerProducerDelegate: Lazy<ViewModelStoreOwner>) : Function0<CreationExtras> {
        override fun invoke(): CreationExtras {
            var defaultViewModelCreationExtras: CreationExtras? = null
            if (extrasProducer != null) {
                defaultViewModelCreationExtras = extrasProducer.invoke()
                if (defaultViewModelCreationExtras != null) {
                    return defaultViewModelCreationExtras
                }
            }
            val owner = ownerProducerDelegate.value
            if (owner is HasDefaultViewModelProviderFactory) {
                defaultViewModelCreationExtras = owner.defaultViewModelCreationExtras
            }
            if (defaultViewModelCreationExtras == null) {
                defaultViewModelCreationExtras = CreationExtras.Empty
            }
            return defaultViewModelCreationExtras
        }
    }

    /**
     * Calls ownerProducer again on every invoke and keeps no result of its own.
     */
    private class OwnerSupplier(private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStoreOwner> {
        override fun invoke(): ViewModelStoreOwner {
            return ownerProducer.invoke()
        }
    }

    /**
     * Click handler for one agent's WhatsApp, call or SMS button. contacts holds (number, text)
     * pairs: the number is dialled or messaged, and the text becomes the SMS body or the WhatsApp
     * message. actionRes is the button's string resource and picks which action runs. id and type
     * are passed through to detailActionDataModel.sendAction when an action is reported.
     */
    private class ContactClickListener(
        private val contacts: List<Pair<String, String>>,
        private val actionRes: Int,
        private val controller: TransDataDetailViewController,
        private val id: String?,
        private val type: String?
    ) : ThrottledClickListener() {
        /**
         * With two or more contacts, a chooser dialog lists one button per number, and the choice
         * is handled in handleContactAction. With exactly one contact, the action runs at once.
         * With an empty list, nothing happens and nothing is reported.
         */
        override fun onThrottledClick(view: View) {
            var action: ACTION? = null
            if (contacts.size > 1) {
                val dialogView = LayoutInflater.from(view.context).inflate(R.layout.custom_alert_dialog, null)
                val elementContainer = dialogView.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
                val textView = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
                // String.format fills the resource's placeholder with an empty string, so the
                // action's resource text, with no number in it, becomes the dialog title.
                val format = String.format(view.context.getString(actionRes), "")
                textView.text = format
                val builder = AlertDialog.Builder(view.context).setView(dialogView)
                // The dialog is shown before the buttons exist. They are added to a container that
                // already belongs to its view, and each button's handler receives the dialog so it
                // can dismiss it after the choice.
                val dialog = builder.show()
                contacts.forEach { contact ->
                    val button = Button(view.context)
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for the width; the height is a
                    // fixed 120 pixels and is not scaled by density.
                    button.layoutParams = LinearLayout.LayoutParams(-2, 120)
                    button.textSize = 18f
                    button.text = contact.first
                    button.setPadding(30, 15, 30, 15)
                    button.setTextColor(AppUtils.createColorStateList(view.context, R.color.color_acticePressGary, R.color.color_acticeNormalBlack, android.R.attr.state_pressed))
                    button.setOnClickListener { v ->
                        handleContactAction(actionRes, contact, controller, view, contacts, dialog, id, type, v)
                    }
                    elementContainer.addView(button)
                }
            } else if (contacts.size == 1) {
                when (actionRes) {
                    R.string.contactInfo_action_call -> {
                        action = ACTION.get_agentad_phone
                        // requestCallPermission does not ask for CALL_PHONE; for that permission
                        // name it opens the dialer with a tel: URI holding the number.
                        controller.requestCallPermission(contacts.first().first, android.Manifest.permission.CALL_PHONE)
                    }
                    R.string.contactInfo_action_sms -> {
                        action = ACTION.get_agentad_sms
                        controller.sendSms(contacts.first().second, Uri.parse("sms:${contacts.first().first}"))
                    }
                    R.string.contactInfo_action_whatsapp -> {
                        action = ACTION.get_agentad_whatsapp
                        val url = "https://api.whatsapp.com/send?phone=852${contacts.first().first}&text=${contacts.first().second}"
                        if (controller.isAdded) {
                            AppUtils.openUrl(view.context, url)
                        }
                    }
                }
                // action stays null when actionRes is none of the three resources, and then
                // nothing is reported.
                action?.let {
                    controller.detailActionDataModel.sendAction(it, id, type ?: "")
                }
            }
        }

        companion object {
            /**
             * Runs the chosen contact's action, then dismisses the chooser before reporting, so
             * the dialog closes even when the action opens another screen. The report uses the
             * listener's id and type, not any field of the chosen contact.
             */
            private fun handleContactAction(
                actionRes: Int,
                contact: Pair<String, String>,
                controller: TransDataDetailViewController,
                view: View,
                contacts: List<Pair<String, String>>,
                dialog: AlertDialog,
                id: String?,
                type: String?,
                v: View
            ) {
                var action: ACTION? = null
                when (actionRes) {
                    R.string.contactInfo_action_call -> {
                        action = ACTION.get_agentad_phone
                        controller.requestCallPermission(contact.first ?: "", android.Manifest.permission.CALL_PHONE)
                    }
                    R.string.contactInfo_action_sms -> {
                        action = ACTION.get_agentad_sms
                        controller.sendSms(contact.second, Uri.parse("sms:${contact.first}"))
                    }
                    R.string.contactInfo_action_whatsapp -> {
                        action = ACTION.get_agentad_whatsapp
                        val url = "https://api.whatsapp.com/send?phone=852${contact.first}&text=${contact.second}"
                        if (controller.isAdded) {
                            AppUtils.openUrl(view.context, url)
                        }
                    }
                }
                dialog.dismiss()
                action?.let {
                    controller.detailActionDataModel.sendAction(it, id, type ?: "")
                }
            }
        }
    }

    /**
     * Turns an x-axis position into a label from labelSource.axisX. toInt truncates, so a value of
     * 2.7 shows the label at index 2.
     */
    private class ChartLabelFormatter(private val labelSource: Value) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // The modulo wraps the axis value into the label list, e.g. value 5 with 3 labels
            // gives index 2. An empty label list gives an empty label, and a negative value gives
            // a negative index that throws.
            if (labelSource.axisX.isNullOrEmpty()) return ""
            return labelSource.axisX[value.toInt() % labelSource.axisX.size]
        }
    }

    private class MapClickListener(private val locationData: GoogleMap, private val controller: TransDataDetailViewController) : ThrottledClickListener() {
        override fun onThrottledClick(view: View) {
            val mapFragment = MapFragment()
            // A latitude or longitude that does not parse as a number becomes 0.0, so a missing
            // coordinate puts the map at 0 on that axis instead of failing.
            mapFragment.setDefaultLatLng(LatLng(locationData.latitude.toDoubleOrNull() ?: 0.0, locationData.longitude.toDoubleOrNull() ?: 0.0))
            mapFragment.setAddress(locationData.label)
            AppUtils.showFragment(R.id.trans_data_detail_fragment_container, mapFragment, controller.childFragmentManager)
        }
    }

    private class VideoClickListener(private val propertyItem: PropertyListItem, private val controller: TransDataDetailViewController) : ThrottledClickListener() {
        override fun onThrottledClick(view: View) {
            // The elvis binds before the comparison, so a null videoUrl counts as length 0 and the
            // tap does nothing. The player gets the window and playback position last reported by
            // didFullscreen, which default to 0 and 0L.
            if (propertyItem.videoUrl?.length ?: 0 > 0) {
                val videoFrag = VideoFragment.create(
                    propertyItem.videoUrl,
                    controller.currentWindow ?: 0,
                    controller.lastItemId ?: 0L
                )
                videoFrag.setDetailController(controller)
                AppUtils.showFragment(R.id.trans_data_detail_fragment_container, videoFrag, controller.childFragmentManager)
            }
        }
    }

    // Pictures follow the videos in the pager, so they start at the video count
    private class CounterClickListener(private val pagerRef: Ref.ObjectRef<ImageCarousel>, private val detailCounts: Map<String, Int>) : ThrottledClickListener() {
        /**
         * Tapping the picture counter jumps to the first picture, whose index equals
         * detailMP4Count; tapping the video counter jumps to index 0. For example, with 2 videos
         * and 5 pictures, the picture counter moves to position 2. Nothing happens until pagerRef
         * holds a carousel, and a missing count key counts as 0.
         */
        override fun onThrottledClick(view: View) {
            when (view.id) {
                R.id.tv_pic_count -> pagerRef.element?.setCurrentPosition(detailCounts["detailMP4Count"] ?: 0)
                R.id.tv_mp4_count -> pagerRef.element?.setCurrentPosition(0)
            }
        }
    }

    val logTag = "TransDataDetailViewController"

    /**
     * Set in onCreateView. setupListeners and bindViewModel read it, so they must not run before
     * onCreateView has returned.
     */
    internal lateinit var binding: DetailContactBinding

    /**
     * Holds the title for the question-mark dialog in the deals section. It is set by
     * didGetTransactionTitle and by the latest/land-registry radio buttons, and read by the dialog
     * those buttons install.
     */
    internal var categoryId: String? = null

    /**
     * Holds the message for that same dialog; onViewCreated also copies it into the toolbar title.
     */
    var categoryName: String? = null

    /**
     * Filled in didRecieveDataUpdate from the first entry of the agent-ad JSON array. It is
     * overwritten only when a new entry parses, and it drives both the WhatsApp entry row and the
     * agent-ad section.
     */
    var agentAd: TransDataAgentAd? = null

    /**
     * The contact bar of the page layout. It is hidden on each detail update and shown again only
     * when the ad has companies and contacts, with a tap that scrolls to the agent-ad section.
     */
    internal var agentAdView: LinearLayout? = null

    /**
     * Container inside the floor-plan section that holds webView. Both are kept so the WebView can
     * be handed back to WebViewPool on the next floor plan or in onDestroy.
     */
    internal var webViewContainer: LinearLayout? = null

    internal var webView: WebView? = null

    internal var imagePager: ViewPager2? = null

    /**
     * Assigned in setupRecyclerView. The lazily inflated section views use it as their inflation
     * parent, so they should first be read after that.
     */
    internal var recyclerView: RecyclerView? = null

    /**
     * currentWindow and lastItemId are the player window and playback position reported by
     * didFullscreen. Every new video fragment receives them so playback can continue.
     */
    internal var currentWindow: Int? = null

    /**
     * The "url" argument. The detail is loaded and refreshed by this id; while it is null, no
     * detail is requested.
     */
    internal var dataId: String? = null

    internal var lastItemId: Long? = null

    /**
     * The "catID" argument, or, when that is empty, the detail's formData.catId. The deal-list
     * criteria, the chart's get_price_volume requests and the history request all need it and are
     * skipped while it is null.
     */
    internal var areaId: String? = null

    /**
     * Lookup for the chart marker, rebuilt by showTrendData. The key is a series label plus a
     * value's integer part, and the value is a pair of (x-axis label, raw value). For example,
     * series "A" with "1234.5" at label "L2" gives the key "A1234", mapped to ("L2", "1234.5").
     */
    internal val areaNames: MutableMap<String, Pair<String, String>> = mutableMapOf()

    var categoryName2: String? = null

    /**
     * The chart's marker view, created anew in each showTrendData and given a copy of areaNames.
     */
    internal var chartDataModel: CusMarkerView? = null

    var primaryValues: Array<Int>? = null

    var secondaryValues: Array<Int>? = null

    /**
     * The CombinedChart inside footerView, found by configureChart. showTrendData uses chart!!, so
     * configureChart must have run first.
     */
    private var chart: CombinedChart? = null

    /**
     * Holds the toolbar's back area, rl_tool_bar_back, whose tap closes the page.
     */
    private var chartContainer: RelativeLayout? = null

    /**
     * Holds the toolbar title; onViewCreated fills it with categoryName, and each detail update
     * fills it with the detail's catName.
     */
    private var chartTitle: TextView? = null

    /**
     * The latest/land-registry radio group in the deals title, refilled by each
     * bindHistorySection.
     */
    private var chartTypeGroup: RadioGroup? = null

    /**
     * Year spinner in footerView. Its adapter lists chartYears, so a selected position is an index
     * into that list.
     */
    private var chartSpinner: Spinner? = null

    /**
     * Buy/rent type choices for the deals spinner in "latest" mode, filled in onCreateView in the
     * order buy-or-rent, buy, rent.
     */
    var spinnerItems: MutableList<SpinnerItem> = mutableListOf()

    var listItems: List<SpinnerItem> = mutableListOf()

    /**
     * True from requestList until a page reply, the end-of-list callback or a failure clears it.
     * It stops scrolling from firing a second page request, and it stops the type spinner from
     * reloading while a request is still out.
     */
    var isLoading: Boolean = false

    /**
     * Property-type choices for the deals spinner in land-registry mode, rebuilt on every detail
     * update: five types when formData.area is "1", otherwise only apartment and preliminary.
     */
    var historyItems: MutableList<SpinnerItem> = mutableListOf()

    /**
     * Set to BUY or RENT just before a URL is handed to navigationDataModel.checkAppUrl.
     */
    var buyRentType: Property_Key.BuyRent? = null

    /**
     * Client of the floor-plan WebView. Any link the page tries to follow opens instead as a
     * one-picture image slider in the child container.
     */
    val webViewClient: WebViewClient = object : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String?,
        ): Boolean {
            if (url != null) {
                val vc = this@TransDataDetailViewController
                // The slider shows the one picture of the link.
                val vc1 = ImageSliderFragment.newInstance(arrayListOf(url), null)
                AppUtils.addFragment(
                        hk.com.squarefoot.app.R.id.trans_data_detail_fragment_container,
                        vc1,
                        vc.childFragmentManager
                )
            }
            // Returning true for every URL, including null, keeps the WebView on its floor-plan
            // content, so navigation never loads anything in it.
            return true
        }
    }

    companion object Factory {
        /**
         * Arguments go into a Bundle so they survive fragment re-creation; null values are stored
         * as-is.
         */
        // The three values travel through the fragment arguments Bundle, so they survive
        // recreation. Null values are stored as null.
        fun newInstance(url: String?, catID: String?, catname: String?): TransDataDetailViewController {
            val dataDetailViewController = TransDataDetailViewController()
            val args = Bundle()
            args.putString("url", url)
            args.putString("catID", catID)
            args.putString("catname", catname)
            dataDetailViewController.arguments = args
            return dataDetailViewController
        }

        private const val REQUEST_CODE_ASK_PERMISSIONS = 42

        // Builders for the controller's pager paging, models, adapter and views.
        fun showNextPage(o: TransDataDetailViewController) {
            // Moves viewPager forward by one page with a smooth scroll; does nothing while
            // viewPager is null.
            val pager = o.viewPager
            if (pager != null) {
                pager.setCurrentItem(pager.currentItem + 1, true)
            }
        }

        /**
         * Each builder below calls requireContext. The lazy fields that use them must therefore
         * first be read while the fragment is attached; reading one earlier throws
         * IllegalStateException.
         */
        fun createActionDataModel(o: TransDataDetailViewController): TransDataActionDataModel {
            return TransDataActionDataModel(o.requireContext())
        }

        /**
         * The adapter runs in detail-item mode with this fragment as its delegate. The prebuilt
         * section views reach it later through addView and setItemViews.
         */
        fun createAdapter(o: TransDataDetailViewController): TransDataAdapter {
            return TransDataAdapter(
                o.requireContext(),
                o,
                TransDataAdapter.TAG.VIEW_TYPE_DETAIL_ITEM
            )
        }

        /**
         * Inflated against recyclerView only to get its layout params; attachToRoot false leaves
         * adding the view to the adapter.
         */
        fun createAgentView(o: TransDataDetailViewController): View {
            return LayoutInflater.from(o.requireContext())
                .inflate(R.layout.trans_data_detail_agent, o.recyclerView, false)
        }

        fun createDetailActionDataModel(o: TransDataDetailViewController): TransDataDetailActionDataModel {
            return TransDataDetailActionDataModel(o.requireContext())
        }

        fun createMapModel(o: TransDataDetailViewController): TransDataDetailDataModel {
            return TransDataDetailDataModel(o.requireContext())
        }

        /**
         * The delegate is set at creation, so a reply cannot arrive before it exists; onCreateView
         * sets it again.
         */
        fun createListDataModel(o: TransDataDetailViewController): TransDataDetailListDataModel {
            val dataModel = TransDataDetailListDataModel(o.requireContext())
            dataModel.delegate = o
            return dataModel
        }

        fun createHeaderPlaceholderView(o: TransDataDetailViewController): View {
            return LayoutInflater.from(o.requireContext())
                .inflate(R.layout.trans_data_detail_section, o.recyclerView, false)
        }
    }

    /**
     * Agent contact rows added by bindAgentAd; highlightSectionsAction flashes each of them when
     * the contact bar is tapped.
     */
    var sectionViews: MutableList<View> = ArrayList()

    val headerPlaceholderView: View by lazy { createHeaderPlaceholderView(this) }

    /**
     * Inflated once and shared: marketTrendView returns this same view.
     */
    val historyTitleView: View by lazy { createHistoryTitleView() }

    /** The popular estates' ranking. */
    val sectionView: View by lazy { createSectionView() }

    /** The row that opens the units' deal history. */
    val filterView: View by lazy { createSectionView() }

    /** The floor plans. */
    val dealListView: View by lazy { createFloorPlanView() }

    /** The list's footer: its progress and the end-of-list text. */
    val summaryView: View by lazy { createSummaryView() }

    /** The chart with the month's prices and turnover. */
    private val footerView: View by lazy { createFooterView() }

    /** The estate's information (the first tab). */
    val loadingView: View by lazy { createSectionView() }

    /** The agency's advertisement. */
    val transactionSummaryView: View by lazy { createAgentView(this) }

    /** The title of the deals with the latest / land-registry switch and the type spinner. */
    val marketTrendView: View get() = historyTitleView

    /**
     * These getters are other names for lazily inflated views, so reading one inflates its target
     * on first use. priceHeaderView is titleView (the WhatsApp entry), tradeHeaderView the map,
     * volumeView the ranking section, emptyStateView the header navigations, picsVideoView the
     * picture slider and priceTrendView the buy/rent section.
     */
    val priceHeaderView: View get() = titleView

    val tradeHeaderView: View get() = mapView

    val volumeView: View get() = sectionView

    val emptyStateView: View get() = navigationHeaderView

    val picsVideoView: View get() = detailPictureSliderView

    val priceTrendView: View get() = thirdSection

    /**
     * basicViewModel and viewModel are both viewModels() of BasicViewModel, scoped to this
     * fragment with the default key, so they resolve to the same instance.
     */
    val basicViewModel: BasicViewModel by viewModels()

    val listDataModel: TransDataDetailListDataModel by lazy { createListDataModel(this) }

    val actionDataModel: TransDataActionDataModel by lazy { createActionDataModel(this) }

    /** Loads the page's detail (and again on a refresh). */
    val mapModel by lazy { createMapModel(this) }

    /**
     * Reports user actions such as WhatsApp, call, SMS and agent-page taps through sendAction;
     * onCreateView makes this fragment its delegate.
     */
    val detailActionDataModel by lazy { createDetailActionDataModel(this) }

    /**
     * Kept as a Lazy instead of a delegated property so that getAdapter can read its value. The
     * first access must come after attach, since createAdapter needs a context.
     */
    val adapter: Lazy<TransDataAdapter> = lazy { createAdapter(this) }

    /**
     * Resolves app URLs through checkAppUrl; the answer, handled in
     * didRecieveDataUpdate(AppNavigation), opens the page in the child container. onViewCreated
     * sets the delegate.
     */
    private val navigationDataModel: AppNavigationDataModel by lazy { AppNavigationDataModel(requireContext()) }

    var autoRefresh = true

    var refreshIntervalMs: Long = 5000L

    val uiHandler = Handler(Looper.getMainLooper())

    val refreshTask: Runnable = Runnable {
    }

    /**
     * Every call inflates a new view, so sectionView, filterView and loadingView, all built from
     * it, are three separate views of the same layout.
     */
    fun createSectionView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_section, recyclerView, false)
    }

    fun createSectionPlaceholderView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_section, recyclerView, false)
    }

    fun createFloorPlanView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_floor_plan, recyclerView, false)
    }

    fun createHeaderView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_header, recyclerView, false)
    }

    fun createHistoryTitleView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_history_title, recyclerView, false)
    }

    fun createTitleIconView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.detail_title_icon, recyclerView, false)
    }

    /**
     * Uses the header layout. footerView, made from it, holds the price and turnover figures and
     * the chart that bindStatTrend and configureChart fill.
     */
    fun createFooterView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_header, recyclerView, false)
    }

    fun createSummaryView(): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.list_footer, recyclerView, false)
    }

    /** The list's criteria: the area's deals, latest or land registry, and the type chosen. */
    private val requestParams: MutableList<Pair<String, String>> = mutableListOf()

    /** The string resource of what the list holds, for its end-of-list text. */
    private var headerConfig: Int = R.string.trans_dataName

    /** Sets the list's criteria to [criteria] (a new search of the list). */
    fun requestTransData(criteria: Map<String, String>) {
        // The old criteria are dropped, including any "type" picked in a spinner. The insertion
        // order follows the map's iteration order.
        requestParams.clear()
        criteria.forEach { requestParams.add(Pair(it.key, it.value)) }
    }

    /** Sets the list's criteria and loads its first page. */
    fun requestData(criteria: Map<String, String>) {
        requestTransData(criteria)
        requestList(true)
    }

    /** Loads the list's first page ([isRefresh]) or its next page with the list's criteria. */
    private fun requestList(isRefresh: Boolean) {
        isLoading = true
        // The model gets a copy of the criteria, so a later change, such as the type spinner
        // swapping "type", does not alter a request already sent.
        listDataModel.requestData(isRefresh, requestParams.toList(), false, null)
    }

    private fun createRefreshAction(): () -> Unit {
        // Unlike paging, this request is a refresh, so the data model treats the result as a fresh
        // load.
        return {
            requestList(true)
        }
    }

    /**
     * chartType and chartYear are the current chart choices. Each tile tap or year pick stores the
     * new choice first, then requests get_price_volume with both tags.
     */
    internal var chartType: DETAIL_CHART_TYPE = DETAIL_CHART_TYPE.GFA

    internal var chartYear: CHART_YEAR = CHART_YEAR.ONE

    /**
     * Spinner order is all, ten, five, one year. bindStatTrend selects index 3, which is ONE,
     * matching chartYear's default.
     */
    internal var chartYears: MutableList<CHART_YEAR> = mutableListOf(
            CHART_YEAR.ALL,
            CHART_YEAR.TEN,
            CHART_YEAR.FIVE,
            CHART_YEAR.ONE
    )

    /**
     * Wires the scroll-to buttons, paging on scroll and pull-to-refresh. It reads binding,
     * recyclerView, swipeRefreshLayout and loadingLayout, so onViewCreated calls it after those
     * are set.
     */
    private fun setupListeners() {
        // One-element arrays serve as mutable holders that the scroll listener below writes on
        // each event.
        val totalItemCount = IntArray(1)
        val visibleItemCount = IntArray(1)
        val lastVisibleItem = IntArray(1)
        val firstVisibleItem = IntArray(1)
        // rightButton returns to the top of the list; leftButton jumps to the deals title section.
        binding.rightButton.setOnClickListener { view -> scrollToTop(view) }
        binding.leftButton.setOnClickListener { view -> scrollToBottom(view) }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // When the list cannot scroll further up, it is at its top; the up button hides
                // once position 0 is the first visible item.
                if (!recyclerView.canScrollVertically(-1)) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Top of list
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        binding.rightButton.visibility = View.INVISIBLE
                        return
                    }
                } else if (dy < 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    firstVisibleItem[0] = layoutManager.findFirstVisibleItemPosition()
                    // While scrolling up, the button hides when fewer than two rows are above the
                    // top and shows when more than two are. At exactly 2, it keeps its current
                    // state.
                    if (firstVisibleItem[0] < 2) {
                        binding.rightButton.visibility = View.INVISIBLE
                        return
                    }
                    if (firstVisibleItem[0] > 2) {
                        binding.rightButton.visibility = View.VISIBLE
                        return
                    }
                } else if (dy > 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Worked example of the paging threshold: with 40 items and 6 on screen, 40 −
                    // 40/8 = 35, so the next page is requested once the last visible position
                    // reaches 29. Integer division means lists of fewer than 8 items use the full
                    // count.
                    visibleItemCount[0] = recyclerView.layoutManager!!.childCount
                    totalItemCount[0] = recyclerView.layoutManager!!.itemCount
                    lastVisibleItem[0] = layoutManager.findLastVisibleItemPosition()
                    firstVisibleItem[0] = layoutManager.findFirstVisibleItemPosition()
                    // A next page of "" or the text "null" both mean there is nothing more to
                    // fetch; isLoading guards against firing a second request while one is
                    // already in flight.
                    if (!isLoading && (listDataModel.nextPage != "" && listDataModel.nextPage != "null")) {
                        // Load the next page when close to the end of the list
                        if (visibleItemCount[0] + lastVisibleItem[0] >= totalItemCount[0] - totalItemCount[0] / 8) {
                            // The footer replaces its end-of-list text with the progress bar while
                            // the next page loads.
                            summaryView.findViewById<TextView>(hk.com.squarefoot.app.R.id.footerNoMoreData).visibility = View.GONE
                            summaryView.findViewById<ProgressBar>(hk.com.squarefoot.app.R.id.footerProgressBar).visibility = View.VISIBLE
                            // False marks this as a paging load rather than a full refresh, so the
                            // request continues the list instead of replacing it; it sets isLoading
                            // so further scroll events in the same gesture cannot queue duplicate
                            // page requests.
                            requestList(false)
                        }
                    }
                    // Scrolling down shows the up button once the first visible position is past
                    // 1; this branch never hides it.
                    if (firstVisibleItem[0] > 1) {
                        binding.rightButton.visibility = View.VISIBLE
                    }
                }
            }
        })
        // Pull-to-refresh is wired only when onViewCreated found the layout.
        val refreshLayout = swipeRefreshLayout
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(hk.com.squarefoot.app.R.color.color_green)
            refreshLayout.setOnRefreshListener {
                if (refreshLayout.isRefreshing()) {
                    // Clears the accumulated deal rows and shows the loading overlay. It then asks
                    // mapModel to reload the detail for dataId and queues a fresh first page of
                    // the list.
                    dataItems.value.clear()
                    val loadingOverlay = loadingLayout
                    if (loadingOverlay != null) {
                        AppUtils.setLoadingVisible(loadingOverlay, true)
                    }
                    val adapter = recyclerView?.adapter
                    adapter?.notifyDataSetChanged()
                    val h = Handler(Looper.getMainLooper())
                    mapModel.requestDetail(dataId)

                    // A delay of 0 still defers the list request to a later turn of the main
                    // looper, after this listener returns.
                    h.postDelayed({
                        requestList(true)
                    }, 0)
                }
            }
        }
    }

    fun scrollToTop(view: View) {
        recyclerView?.smoothScrollToPosition(0)
    }

    fun scrollToBottom(view: View) {
        // stopScroll ends any fling first, so the fling cannot carry the list past the jump
        // target. The up button is shown because the list is no longer at the top.
        recyclerView?.stopScroll()
        binding.rightButton.visibility = View.VISIBLE
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        // The target is the title of the deals (the last section); with no sections this is -1.
        layoutManager?.scrollToPositionWithOffset(getAdapter().positionOf(TransDataAdapter.TAG.VIEW_TYPE_TITLE.ordinal), 0)
    }

    private var detailData: AgentAdGroupItem? = null

    private val viewModel: BasicViewModel by viewModels()

    /**
     * Each section view below is inflated once, on first read, with recyclerView as the parent for
     * its layout params. The first read should therefore come after setupRecyclerView.
     */
    private val mapView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_map, recyclerView, false)
    }

    private val navigationHeaderView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.detail_header_navigations, recyclerView, false)
    }

    private val pictureSliderView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.picture_slider_slim, recyclerView, false)
    }

    private val detailPictureSliderView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.detail_picture_slider_slim, recyclerView, false)
    }

    private val secondSection: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_section, recyclerView, false)
    }

    val tabBarView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_tab, recyclerView, false)
    }

    private val titleView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_title, recyclerView, false)
    }

    private val thirdSection: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_section, recyclerView, false)
    }

    private val menuView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_menu, recyclerView, false)
    }

    /**
     * Binds viewModel to one of the layout's binding variables and sets the view's lifecycle
     * owner, so LiveData used by the layout is observed only while the view exists.
     */
    private fun bindViewModel() {
        binding.setVariable(10, viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
    }

    /**
     * Uses requireView, so it runs from onViewCreated and never earlier.
     */
    private fun setupRecyclerView() {
        recyclerView = requireView().findViewById(R.id.rv_transDataDetail)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        recyclerView?.let {
            it.setHasFixedSize(true)
            // There is no item animator: sections are swapped in whole and rows are appended in
            // bulk, so changes appear without animation.
            it.itemAnimator = null
            val adapter = getAdapter()
            // summaryView is the list footer with the progress bar and end-of-list text. It is
            // inflated here, after recyclerView is set, and given to the adapter before the
            // adapter is attached.
            adapter.addView(summaryView)
            it.adapter = adapter
        }
    }

    /** The parent back stack's size when this page was shown. */
    private var backStackIndex: Int = 0
    /**
     * Added in onViewCreated and removed in onDestroyView.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { reloadIfOnTop() }

    // Reloads only while this fragment is the top entry of the parent back stack, and once the list
    // has its criteria (a market's page gets its area with its detail, which then loads the list).
    private fun reloadIfOnTop() {
        // For example, if the parent stack held 3 entries when the page was shown, pushing another
        // page makes the count 4 and nothing reloads; popping back to 3 reloads the list's first
        // page.
        if (isAdded && requestParams.isNotEmpty() && parentFragmentManager.backStackEntryCount == backStackIndex) {
            createRefreshAction().invoke()
        }
    }

    /**
     * Observer of itemsLive; it only logs the number of rows.
     */
    private fun logItems(items: List<*>) {
        Log.i(logTag, "itemsLive: ${items.size}")
    }

    /**
     * The delegate is set before loadData, so the reply always has a receiver.
     */
    private fun loadDetailDataAction(): () -> Unit = {
        mapModel.delegate = this
        mapModel.loadData(dataId)
    }

    /**
     * Both the back press and the toolbar's back area land here. It hides the keyboard and pops
     * the parent back stack, and does nothing once the fragment is detached.
     */
    private fun closePage() {
        if (isAdded) {
            AppUtils.hideKeyboard(this)
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Shows every hidden contact row, hides the "more" button and sets the shared flag, so the
     * rows stay revealed for that bind.
     */
    private fun revealViews(views: List<View>, revealed: Ref.BooleanRef, button: View) {
        views.forEach { it.visibility = View.VISIBLE }
        button.visibility = View.GONE
        revealed.element = true
    }

    /**
     * Builds a dialog from the title/content layout. The bold title is the profile caption, and
     * the agent's profile text goes into a TextView padded 12dp on each side, added to the content
     * container.
     */
    private fun showProfileDialog(inflater: LayoutInflater, profile: AgentAdContact) {
        val dialogView = inflater.inflate(R.layout.title_content_dialog, null)
        val contentText = TextView(requireContext())
        contentText.textSize = 18.0f
        contentText.text = profile.profile
        contentText.setPadding(
                AppUtils.dpToPx(12, requireContext()),
                AppUtils.dpToPx(12, requireContext()),
                AppUtils.dpToPx(12, requireContext()),
                AppUtils.dpToPx(12, requireContext()))
        val titleText: TextView = dialogView.findViewById(R.id.tv_custom_alert_dialog_title)
        val contentLayout: ViewGroup = dialogView.findViewById<RelativeLayout>(R.id.tv_custom_alert_dialog_content)
        titleText.text = getString(R.string.property_detail_profile)
        titleText.typeface = Typeface.DEFAULT_BOLD
        contentLayout.addView(contentText)
        AlertDialog.Builder(requireContext()).setView(dialogView).show()
    }

    /**
     * Explains the current deal source. The title falls back to the latest-transactions string,
     * and the message to an empty string, when transLatest or its fields are null.
     */
    private fun showTransLatest(textView: TextView, transLatest: TitleDesc?) {
        AlertDialog.Builder(textView.getContext()).create().run {
            setTitle(transLatest?.title ?: getString(R.string.dealData_lastest_trans))
            setMessage(transLatest?.desc ?: "")
            setButton(AlertDialog.BUTTON_POSITIVE, this.context.getText(R.string.common_confirm)) { _, _ -> }
            show()
        }
    }

    /**
     * Opens the dialer for phoneNum. Other permission names are checked and requested when
     * missing; when already granted, nothing happens beyond the log line.
     */
    private fun requestCallPermission(phoneNum: String, permissionName: String) {

        val permission = permissionName
        // When a permission other than the call permission is missing, this only asks for it and
        // returns. The answer comes back tagged with REQUEST_CODE_ASK_PERMISSIONS.
        if (permissionName != Manifest.permission.CALL_PHONE && ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            Log.i(logTag, "Permission is not granted")
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), REQUEST_CODE_ASK_PERMISSIONS)
            Log.i(logTag, "requestPermissions")
            return
        }
        // CALL_PHONE never reaches the request branch above. ACTION_DIAL only opens the dialer
        // with the number filled in and needs no permission.
        if (permissionName == Manifest.permission.CALL_PHONE) {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum")))
        }
        Log.i(logTag, "Permission has already been granted")
    }

    private fun sendSms(toSend: String, phoneNumber: Uri) {
        val smsIntent = Intent(Intent.ACTION_SENDTO, phoneNumber)
        // The body is URL-decoded first, so "+" and "%20" become spaces. A "%" that is not
        // followed by two hex digits makes decode throw IllegalArgumentException.
        smsIntent.putExtra("sms_body", URLDecoder.decode(toSend, "UTF-8"))
        startActivity(smsIntent)
    }

    private fun showInfoDialog(textView: TextView, title: String, content: String) {
        val dialog = AlertDialog.Builder(textView.getContext()).create()
        dialog.setTitle(title)
        dialog.setMessage(content)
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, dialog.context.getText(R.string.common_confirm), DialogInterface.OnClickListener { dialogInterface, i -> onInfoDialogConfirm(dialogInterface, i) })
        dialog.show()
    }

    private fun onInfoDialogConfirm(dialogInterface: DialogInterface, i: Int) {
    }

    /**
     * Calls __fromNativeApp in the loaded page with a target, a command and the content.
     * JSONObject.quote wraps html in double quotes and escapes quotes, backslashes and line
     * breaks, so the argument stays a single JS string literal.
     */
    private fun updateHtmlBodyContent(webView: WebView, html: String) {
        val js = "javascript:__fromNativeApp('transaction_data', 'updateHtmlBodyContent' , ${JSONObject.quote(html)})"
        webView.evaluateJavascript(js) { s -> logResult(s) }
    }

    private fun logResult(result: String) {
        Log.d("LogName", result)
    }

    private fun openSourceFragment(source: HeaderNavigationsItem) {
        // appNavigationScreen returns null for a target it cannot map, and then nothing opens.
        // Otherwise the fragment opens in the child container under the item's name.
        val fragment = appNavigationScreen(source.appPoiner) ?: return
        AppUtils.openFragment(fragment, R.id.trans_data_detail_fragment_container, childFragmentManager, source.name)
    }

    private fun logNothingClicked() {
        Log.i(logTag, "flNothing")
    }

    private fun openNewsDetail(news: RelatedNews) {
        AppUtils.addFragment(R.id.trans_data_detail_fragment_container,
                NewsDetailViewController.newInstance(news.detailUrl),
                childFragmentManager)
    }

    /**
     * Rebuilds the two tabs, estate info then related news, each time the detail updates.
     * Selecting a tab shows one of loadingView's and secondSection's sections and hides the other.
     */
    private fun setupTabs() {
        val tabLayout = tabBarView.findViewById<TabLayout>(R.id.tl_tab)
        tabLayout?.apply {
            this.removeAllTabs()

            this.apply {
                addTab(this.newTab())
                addTab(this.newTab())
            }

            this.getTabAt(0)?.customView = createTabView(R.string.deal_data_estate_info)
            this.getTabAt(1)?.customView = createTabView(R.string.deal_data_related_news)
        }

        // Starts with the info section shown and the news section hidden, matching the first tab.
        loadingView.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.VISIBLE
        secondSection.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.GONE

        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position
                if (position == 0) {
                    loadingView.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.VISIBLE
                    secondSection.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.GONE
                    return
                }
                if (position == 1) {
                    loadingView.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.GONE
                    secondSection.findViewById<LinearLayout>(R.id.trans_data_detail_section)?.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * Asks for the area's deal history by room; nothing is sent while areaId is null.
     */
    private fun requestHistory() {
        areaId?.let { actionDataModel.request(TransDataActionDataModel.ACTION.get_transaction_history_by_room, it) }
    }

    private fun openWhatsApp(agentAd: ContactRow, groupId: String?) {
        // The number is always prefixed with country code 852, so the WhatsApp number must be a
        // local number without a leading country code.
        val url = "https://api.whatsapp.com/send?phone=852" + agentAd.contact.whatsappPhone + "&text=" + agentAd.contact.label
        if (isAdded) {
            AppUtils.openUrl(requireContext(), url)
        }
        // The tap is reported even when the fragment is no longer attached and the URL was not
        // opened.
        detailActionDataModel.sendAction(TransDataDetailActionDataModel.ACTION.get_agentad_whatsapp,
                agentAd.contact.contactId, groupId ?: "")
    }

    // Briefly flashes each section view yellow, then restores the white background.
    private fun highlightSectionsAction(): () -> Unit = {
        for (view in sectionViews) {
            // Both posts are scheduled at the same moment for each row: yellow at 300 ms and white
            // at 800 ms. Each row therefore stays yellow for about half a second, and all rows
            // flash together.
            Handler().postDelayed({
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_superSuperLightYellow))
            }, 300L)
            Handler().postDelayed({
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_white))
            }, 800L)
        }
    }

    /**
     * Read only by showNextPage; nothing here assigns it.
     */
    var viewPager: ViewPager2? = null

    /**
     * Two series colours set in onViewCreated: index 0 for the line dataset, index 1 for the bar
     * dataset.
     */
    var chartColors:Array<Int>? = null

    /**
     * Per-label x-axis colours for ColoredXAxisRenderer, set in onViewCreated before
     * configureChart reads them.
     */
    var axisColors:Array<Int>? = null

    /**
     * Values are the string tags matched by findSpinnerTag; BuyRent uses an empty string as its
     * tag.
     */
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

    /**
     * Applies the chart's fixed settings. It runs once from onViewCreated and again before every
     * redraw in didRecieveState, after chart.clear().
     */
    fun configureChart() {
        // The chart of the page's chart section.
        chart = footerView.findViewById<CombinedChart>(R.id.chart)
        // The fragment receives value selections, but its onValueSelected and onNothingSelected
        // have empty bodies, so a tap only moves the marker.
        chart?.setOnChartValueSelectedListener(this)
        chart?.setExtraOffsets(
            10f, 50f, 10f, 10f
        )

        chart?.description?.setEnabled(false)

        chart?.setTouchEnabled(true)

        chart?.setDragDecelerationFrictionCoef(0.9f)

        // Drag, scale and pinch are off while touch and highlighting stay on, so a tap selects a
        // point for the marker without panning the chart.
        chart?.setDragEnabled(false)
        chart?.setScaleEnabled(false)
        chart?.setDrawGridBackground(false)
        chart?.setHighlightPerDragEnabled(true)
        chart?.setHighlightPerTapEnabled(true)
        chart?.setPinchZoom(false)
        chart?.setBackgroundColor(Color.WHITE)
        chart?.animateX(500)


        chart?.getLegend()?.apply {
            setForm(Legend.LegendForm.LINE)
            setTextSize(11f)
            setTextColor(Color.GRAY)
            setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
            setOrientation(Legend.LegendOrientation.HORIZONTAL)
            setDrawInside(false)
        }

        chart?.getXAxis()?.apply {
            setPosition(XAxis.XAxisPosition.BOTTOM)
            setTextSize(9f)
            setTextColor(Color.GRAY)
            setDrawGridLines(false)
            setDrawAxisLine(true)
        }
        chart?.getAxisLeft()?.apply {
            setTextColor(Color.GRAY)
            setGridColor(Color.GRAY)
            setAxisMinimum(0f)
        }

        //------ Chart color (For Android version 9 or below)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            chart?.getAxisRight()?.apply {
                setTextColor(Color.GRAY)
                setGridColor(Color.WHITE)
                setAxisMinimum(0f)
            }
        } else {
            chart?.getAxisRight()?.apply {
                setAxisMinimum(0f)
                setDrawGridLines(false)
            }
        }

        // The coloured x-axis renderer is installed only when axisColors is set; onViewCreated
        // sets it before calling this.
        chart?.let { chart ->
            axisColors?.let { colorInts: Array<Int> ->
                chart.setXAxisRenderer(
                    ColoredXAxisRenderer(
                        chart.getViewPortHandler(),
                        chart.getXAxis(),
                        chart.getTransformer(YAxis.AxisDependency.LEFT),
                        colorInts
                    )
                )
            }
        }

    }

    /**
     * Draws the chart from a trend reply: dataset 0 as a curved line on the left axis and dataset
     * 1 as bars on the right axis; any further datasets are ignored. Alongside the entries, it
     * rebuilds areaNames, which the marker uses to show a point's label and raw value.
     */
    fun showTrendData(statTrendStartup: Value?) {
        // areaNames is cleared even when nothing is drawn, that is, when the fragment is detached
        // or the reply is null; the chart then keeps its old data.
        areaNames.clear()
        if (isAdded && statTrendStartup != null) {
            var d = CombinedData()
            var sets = LineData()
            // A new formatter is set for each reply, so the labels come from this reply's axisX.
            chart?.getXAxis()?.setValueFormatter(
                ChartLabelFormatter(
                    statTrendStartup
                )
            )
            // CombinedData keeps line data and bar data separately, so the setData calls for index
            // 0 and for index 1 both stay in d.
            for ((index, xx) in statTrendStartup.datasets.withIndex()) {
                var x = xx
                when (index) {
                    0 -> {
                        var entries = ArrayList<Entry>()
                        // The x position is the list index, so statTrendStartup.axisX must have at
                        // least as many labels as this series has values.
                        x.data.forEachIndexed { index, dd ->
                            dd
                            // A null or empty value is plotted at 0 and keyed with "0". For
                            // example, series "A" with "" at index 2 gives the key "A0", mapped to
                            // (axisX[2], "0").
                            if (dd == null || dd!!.length == 0) {
                                entries.add(
                                    Entry(
                                        index.toFloat(),
                                        0.0f,
                                        x.label
                                    )
                                )
                                areaNames.put(
                                    x.label + "0",
                                    Pair(
                                        statTrendStartup.axisX[index]
                                            .toString(),
                                        "0"
                                    )
                                )
                            } else {
                                // A non-numeric string makes toFloat throw NumberFormatException,
                                // which ends the whole redraw.
                                entries.add(
                                    Entry(
                                        index.toFloat(),
                                        dd!!.toFloat(),
                                        x.label
                                    )
                                )
                                // The key uses the part before the first dot: "1234.5" in series
                                // "A" gives "A1234", while the pair keeps the full "1234.5".
                                var ss = dd.split(".")
                                if (ss.size > 0) {

                                    areaNames.put(
                                        x.label + ss[0],
                                        Pair(
                                            statTrendStartup.axisX[index]
                                                .toString(), dd!!.toString()
                                        )
                                    )
                                } else {
                                    areaNames.put(
                                        x.label + dd,
                                        Pair(
                                            statTrendStartup.axisX[index]
                                                .toString(), dd!!.toString()
                                        )
                                    )
                                }
                            }
                        }

                        val dataSet: LineDataSet = LineDataSet(
                            entries, x.label
                        )
                        dataSet.axisDependency = YAxis.AxisDependency.LEFT
                        if (chartColors != null) {
                            // index here is the dataset index (0), not the entry index from the
                            // loop above; chartColors must hold at least two colours.
                            dataSet.setColor(chartColors!![index])
                            dataSet.setCircleColor(chartColors!![index])
                        }
                        dataSet.setMode(
                            LineDataSet.Mode.CUBIC_BEZIER
                        )
                        dataSet.setDrawValues(false)
                        dataSet.setLineWidth(2f)
                        dataSet.setCircleRadius(3f)
                        dataSet.setFillAlpha(65)
                        dataSet.setFillColor(ColorTemplate.getHoloBlue())
                        dataSet.setHighLightColor(Color.rgb(244, 117, 117))
                        dataSet.setDrawCircleHole(false)

                        sets.addDataSet(dataSet)
                        d.setData(sets)
                    }

                    1 -> {
                        var entries = ArrayList<BarEntry>()
                        x.data.forEachIndexed { index, p ->
                            p
                            // A null value becomes a bar of height 0.
                            entries.add(
                                BarEntry(
                                    index.toFloat(), if (p !== null) p.toFloat() else 0f, x.label
                                )
                            )
                            // The key is the series name plus the integer part of the value. A
                            // null value gives the key suffix "null" and a pair value of "null".
                            areaNames.put(
                                x.label + p?.toDouble()?.toInt().toString(),
                                Pair(
                                    statTrendStartup.axisX[index].toString(),
                                    p.toString()
                                )
                            )
                        }

                        var dataSet: BarDataSet =  BarDataSet(entries, x.label
                        )
                        dataSet.setDrawIcons(false)
                        dataSet.setDrawValues(false)

                        if (chartColors != null) {
                            dataSet.setColor(chartColors!![index])
                        }
                        // The bars use the right axis, so their scale is independent of the line's
                        // left-axis scale; configureChart starts both axes at 0. The bar colour is
                        // chartColors[1].
                        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)

                        var dataSets = ArrayList<IBarDataSet>()
                        dataSets.add(dataSet)
                        // create a data object with the data sets
                        var data = BarData(
                            dataSets
                        )
                        data.setValueTextSize(10f)
                        // Each bar takes 0.9 of one x unit, leaving a small gap between
                        // neighbours.
                        data.setBarWidth(0.9f)
                        d.setData(data)
                    }
                }
            }
            // chart!! throws if configureChart has not yet found the chart.
            chart!!.setData(d)
            // A new marker is built for every redraw and attached to the current chart.
            chartDataModel = CusMarkerView(
                requireContext(),
                R.layout.custom_marker_view
            )
            chartDataModel?.setChartView(chart)
            chart?.setMarker(chartDataModel)

            // The marker gets a copy, so the next clear of areaNames does not empty the map the
            // marker already holds.
            chartDataModel?.dataListMap = areaNames.toMap()

            // redraw
            chart!!.invalidate()
        }
    }

    /**
     * Fills the agent-ad section from the first company and its contact group. It shows a heading
     * with the company name and licence, an optional logo, then one row per contact with avatar,
     * numbers and WhatsApp/call/SMS buttons. Rows after the second stay hidden behind a "more"
     * button.
     */
    fun bindAgentAd(transactionDataAgentAdGroupItem: AgentAdGroupItem?) {
        // get(0) throws on an empty companies list; didRecieveDataUpdate calls this only when the
        // count is above 0.
        val item = transactionDataAgentAdGroupItem?.companies?.get(0)

        // View
        val sectionTitleView = transactionSummaryView.findViewById<TextView>(R.id.section_title)
        val sectionSubTitleView = transactionSummaryView.findViewById<TextView>(R.id.section_subTitle)
        val companyLogoRow = transactionSummaryView.findViewById<RelativeLayout>(R.id.rl_company_logo)
        val companyLogo = transactionSummaryView.findViewById<ImageView>(R.id.img_company_logo)
        val bottomLineTwo = transactionSummaryView.findViewById<View>(R.id.v_bottom_line_two)

        // Section Title
        val formatTitle = requireContext().getString(R.string.deal_data_agents, item?.name)
        sectionTitleView.text = formatTitle

        // Section Subtitle
        val formatSubTitle =
            requireContext().getString(R.string.new_property_detail_company_license, item?.license)
        sectionSubTitleView.text = formatSubTitle
        sectionSubTitleView.visibility = AppUtils.visibleIfNotEmpty(item?.license.toString())

        // Company logo
        bottomLineTwo.visibility = View.VISIBLE
        // The elvis binds before the comparison, so a null logo URL counts as length 0 and hides
        // the logo row.
        if (item?.logoUrl?.length ?: 0 > 0) {
            companyLogoRow.visibility = View.VISIBLE
            Glide.with(requireContext()).load(
                AppUtils.getGlideUrl(item?.logoUrl ?: "")
            )
                .apply(RequestOptions().centerCrop())
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(companyLogo)
        } else {
            companyLogoRow.visibility = View.GONE
        }

        val contacts: List<ContactRow>? = transactionDataAgentAdGroupItem?.contactGroup?.contacts

        // Agent
        val scale: Float = requireContext().getResources().getDisplayMetrics().density
        val container =
            transactionSummaryView.findViewById<LinearLayout>(R.id.ll_property_detail_contact_row)
        val detailMore = transactionSummaryView.findViewById<TextView>(R.id.tv_detail_more)
        // One flag shared by this bind's rows and its "more" button. It starts false on every
        // bind, so each rebind hides the extra rows again.
        var isReveal = Ref.BooleanRef()
        val moreContacts = mutableListOf<View>()
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contacts?.let{
            if (contacts.size > 0) {
                // The old rows are removed only when the new list is non-empty, so an empty
                // contacts list leaves the previous rows in place.
                container.removeAllViews()
                contacts.forEachIndexed { index, contactItem ->
                    val data = contactItem.contact
                    // Rows without a contactId are skipped but still use up an index, and the
                    // cut-off below counts them. For example, with five contacts where index 1 has
                    // no id, row 0 shows and rows 2, 3 and 4 start hidden.
                    if (data.contactId == null) {
                        return@forEachIndexed
                    }
                    val agent = inflater.inflate(R.layout.property_detail_contact_row, null)
                    val property_detail_contact_displayName: TextView =
                        agent.findViewById(R.id.property_detail_contact_displayName)
                    val property_detail_contact_displayEAAPersonalLicence: TextView =
                        agent.findViewById(R.id.property_detail_contact_displayEAAPersonalLicence)
                    val tv_detail_contact_whatsapp: TextView = agent.findViewById(R.id.detail_contact_whatsapp)
                    val tv_detail_contact_call: TextView = agent.findViewById(R.id.detail_contact_call)
                    val tv_detail_contact_sms: TextView = agent.findViewById(R.id.detail_contact_sms)
                    val img_property_detail_contact_info: ImageView =
                        agent.findViewById(R.id.img_property_detail_contact_info)
                    val img_property_detail_contact_card: ImageView =
                        agent.findViewById(R.id.img_property_detail_contact_card)
                    val property_detail_contact_Avatar: ImageView =
                        agent.findViewById(R.id.property_detail_contact_Avatar)

                    val rl_detail_contact_whatsapp: RelativeLayout =
                        agent.findViewById(R.id.rl_detail_contact_whatsapp)
                    val rl_detail_contact_call: RelativeLayout =
                        agent.findViewById(R.id.rl_detail_contact_call)
                    val rl_detail_contact_sms: RelativeLayout =
                        agent.findViewById(R.id.rl_detail_contact_sms)

                    val property_detail_contact_whatsapp_call_sms: LinearLayout =
                        agent.findViewById(R.id.ll_whatsapp_call_sms)

                    val property_detail_contact_phone_1: TextView =
                        agent.findViewById(R.id.property_detail_contact_phone_1)
                    val property_detail_contact_phone_2: TextView =
                        agent.findViewById(R.id.property_detail_contact_phone_2)

                    // The business-card icon appears only when there is an agent page URL. Its tap
                    // reports count_agentad_agentpage with the agent id as the type and opens the
                    // page through navigationDataModel.
                    if (contactItem.agentPageUrl.length > 0) {
                        img_property_detail_contact_card.visibility = View.VISIBLE
                        img_property_detail_contact_card.setImageResource(R.drawable.business_building)
                        img_property_detail_contact_card.setOnClickListener(object:
                            ThrottledClickListener() {
                                override fun onThrottledClick(v: View) {
                                    detailActionDataModel.sendAction(
                                        TransDataDetailActionDataModel.ACTION.count_agentad_agentpage, null, "${contactItem.agentId}")
                                    buyRentType = Property_Key.BuyRent.BUY
                                    navigationDataModel.checkAppUrl(contactItem.agentPageUrl)
                                }
                            })
                    }

                    // Without a profile, the info icon becomes INVISIBLE rather than GONE, so it
                    // still takes up its space in the row.
                    if (data.profile.length > 0 ) {
                        img_property_detail_contact_info.visibility = View.VISIBLE
                        img_property_detail_contact_info.setOnClickListener(View.OnClickListener { view ->
                            showProfileDialog(inflater, data)
                        })
                    } else {
                        img_property_detail_contact_info.visibility = View.INVISIBLE
                    }

                    // The three labels are the action resources with their placeholder filled by
                    // an empty string.
                    tv_detail_contact_whatsapp.setText(
                        String.format(
                            resources.getString(R.string.contactInfo_action_whatsapp),
                            ""
                        )
                    )

                    tv_detail_contact_call.setText(
                        String.format(
                            resources.getString(R.string.contactInfo_action_call),
                            ""
                        )
                    )

                    tv_detail_contact_sms.setText(
                        String.format(
                            resources.getString(R.string.contactInfo_action_sms),
                            ""
                        )
                    )
                    property_detail_contact_displayName.setText(data.firstName + " " + data.lastName)
                    property_detail_contact_displayEAAPersonalLicence.text = data.licence

                    property_detail_contact_displayEAAPersonalLicence.visibility = AppUtils.visibleIfNotEmpty(data.licence ?: "")
                    // glide stays null when the avatar URL is null, which selects the default
                    // avatar below.
                    var glide: RequestBuilder<Drawable>? = null
                    data?.let {
                        data.avatarUrl?.let { thumb3 ->
                                    glide = Glide.with(requireContext()).load(
                                        AppUtils.getGlideUrl(thumb3)
                                    ).apply(RequestOptions().centerCrop())
                                        .placeholder(R.drawable.agent_male_resize)
                                        .error(R.drawable.agent_male_resize)
                                        .dontAnimate()
                                    glide?.into(property_detail_contact_Avatar)
                        }
                    }
                    // Fall back to the default avatar when no image URL is given
                    if (glide == null) {
                        Glide.with(requireContext()).load(R.drawable.agent_male_resize).apply(RequestOptions().centerCrop())
                            .placeholder(R.drawable.agent_male_resize)
                            .into(property_detail_contact_Avatar)
                    }

                    property_detail_contact_whatsapp_call_sms.visibility = View.VISIBLE
                    // whatsapp_data holds the messaging number and drives both the WhatsApp and
                    // the SMS button; textInfo holds the phone and WhatsApp numbers for the call
                    // button. For example, an agent with both a phone and a WhatsApp number gets a
                    // call chooser listing the two.
                    val whatsapp_data : MutableList<Pair<String,String>> = mutableListOf()
                    val sms_data : MutableList<Pair<String,String>> = mutableListOf()
                    val textInfo : MutableList<Pair<String,String>> = mutableListOf()
                    data?.let {
                        if (it.phone != "") {
                            property_detail_contact_phone_1.text =
                                requireContext().getString(R.string.new_property_detail_contact_phone, it.phone)
                            textInfo.add(Pair(it.phone, it.label))
                        }

                        if (it.whatsappPhone != "") {
                            property_detail_contact_phone_2.visibility = View.VISIBLE
                            property_detail_contact_phone_2.text =
                                requireContext().getString(R.string.new_property_detail_contact_whatsapp, it.whatsappPhone)
                            textInfo.add(Pair(it.whatsappPhone, it.label))
                        }

                        // With no messaging number, WhatsApp and SMS are drawn grey and get no
                        // click listener; otherwise both turn orange and share the same one-entry
                        // list.
                        if (it.messagingNumber.isNullOrEmpty() ) {
                            AppUtils.ColorWithIcon(
                                requireContext(),
                                R.drawable.whatsapp_filled_left,
                                R.color.color_LightGray,
                                tv_detail_contact_whatsapp
                            )

                            AppUtils.ColorWithIcon(
                                requireContext(),
                                R.drawable.sms_left,
                                R.color.color_LightGray,
                                tv_detail_contact_sms
                            )
                        } else {
                            whatsapp_data.add(Pair(it.messagingNumber, it.label))

                            // Enable the WhatsApp and SMS buttons
                            rl_detail_contact_whatsapp.visibility = View.VISIBLE
                            AppUtils.OrangeRoundCornerWithIcon(
                                requireContext(),
                                R.drawable.whatsapp_filled_left,
                                tv_detail_contact_whatsapp
                            )
                            tv_detail_contact_whatsapp.setOnClickListener(
                                createContactListener(R.string.contactInfo_action_whatsapp,
                                    whatsapp_data, data?.contactId, transactionDataAgentAdGroupItem?.groupId)
                            )

                            AppUtils.OrangeRoundCornerWithIcon(
                                requireContext(),
                                R.drawable.sms_left,
                                tv_detail_contact_sms
                            )
                            tv_detail_contact_sms.setOnClickListener(
                                createContactListener(R.string.contactInfo_action_sms,
                                    whatsapp_data, data?.contactId, transactionDataAgentAdGroupItem?.groupId)
                            )
                        }

                        // callDisabled "1" greys out the call button and gives it no listener; any
                        // other value enables it with the numbers gathered in textInfo.
                        if (it.callDisabled == "1") {
                            AppUtils.ColorWithIcon(
                                requireContext(),
                                R.drawable.call_left,
                                R.color.color_LightGray,
                                tv_detail_contact_call
                            )
                        } else {
                            AppUtils.OrangeRoundCornerWithIcon(
                                requireContext(),
                                R.drawable.call_left,
                                tv_detail_contact_call
                            )
                            tv_detail_contact_call.setOnClickListener(
                                createContactListener(R.string.contactInfo_action_call,
                                    textInfo, data?.contactId, transactionDataAgentAdGroupItem?.groupId))
                        }
                    }

                    // Only the first two contacts are shown until the list is revealed
                    if (index > 1 && !isReveal.element) {
                        agent.visibility = View.GONE
                        moreContacts.add(agent)
                    }
                    // Hidden rows are still added to the container, so revealViews only has to
                    // change their visibility.
                    container.addView(agent)
                    sectionViews.add(agent)
                }
            }

            // Show the more button while contacts are hidden
            if (!isReveal.element && contacts.size > 2 ) {
                // Tapping it reveals the hidden rows and removes the button itself.
                detailMore.visibility = View.VISIBLE
                detailMore.setOnClickListener(View.OnClickListener {
                    revealViews(moreContacts, isReveal, it)
                })
            } else {
                detailMore.visibility = View.GONE
            }
        }
    }

    /**
     * Fills the buy/rent section with two rows, buy first and then rent, each showing its count. A
     * tap stores the matching buyRentType and opens the row's URL through navigationDataModel.
     */
    fun showNewestProperties(propertyRedirect: PropertyRedirect) {
        try {
            val sectionTitle = priceTrendView.findViewById<TextView>(R.id.section_title)
            val chartContainer = priceTrendView.findViewById<LinearLayout>(R.id.ll_rows)

            sectionTitle.text = getString(R.string.deal_data_newest_property)

            val tabs = mutableListOf<Pair<String, Pair<String, String>>>()

            tabs.add(
                Pair(
                    requireContext().getString(R.string.deal_data_check_buy),
                    Pair(propertyRedirect.buyUrl, propertyRedirect.catBuy.count)
                )
            )
            tabs.add(
                Pair(
                    requireContext().getString(R.string.deal_data_check_rent),
                    Pair(propertyRedirect.rentUrl, propertyRedirect.catRent.count)
                )
            )

            chartContainer.removeAllViews()
            tabs.forEachIndexed { index, tab ->
                val view =
                    LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_click_row, chartContainer, false)
                val tv_name = view.findViewById<TextView>(R.id.tv_name)
                val tv_count = view.findViewById<TextView>(R.id.tv_count)
                val v_bottom_line = view.findViewById<View>(R.id.v_bottom_line)

                tv_name.text = tab.first
                tv_count.text = tab.second.second

                // The last row drops its bottom divider.
                if (tabs.size == index + 1) {
                    v_bottom_line.visibility = View.GONE
                }
                view.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        // 0 = buy , 1 = rent
                        buyRentType = if (index == 0) Property_Key.BuyRent.BUY else Property_Key.BuyRent.RENT
                        navigationDataModel.checkAppUrl(tab.second.first)
                    }
                })
                chartContainer.addView(view)
            }
        } catch (e: Exception) {
            // Any exception while building the rows is reported, and the section is left as far as
            // it got.
            ErrorReporter.getInstance().recordException(e)
        }
    }

    /**
     * Deal rows accumulated across pages: cleared on refresh, appended on paging, and copied to
     * itemsLive after each page.
     */
    private val dataItems: Lazy<ArrayList<Any>> = lazy { ArrayList<Any>(0) }

    /**
     * Builds the deals title: a type spinner, the latest/land-registry radio pair and the
     * question-mark help. When hasLastestTrans is "0", only land-registry data exists: that button
     * is checked, the latest button is grey and unclickable, the spinner lists property types and
     * no change listener is set. Otherwise latest is checked, both buttons are clickable, and
     * switching updates the criteria, spinner, adapter mode and help text, then reloads.
     */
    fun bindHistorySection(dataSummary: TransactionDataDetail?) {

        chartTypeGroup = marketTrendView.findViewById<RadioGroup>(R.id.rg_trans_data_history_type)
        val llTransDataHistoryTagType = marketTrendView.findViewById<View>(R.id.ll_trans_data_history_tag_type) as LinearLayout
        val title = marketTrendView.findViewById<TextView>(R.id.section_title)
        title.text = resources.getString(R.string.deal_data_detail_recent_sold_lease)
        // The old spinner and radio buttons are removed first, since this runs on every detail
        // update.
        llTransDataHistoryTagType.removeAllViews()
        chartTypeGroup?.removeAllViews()



        if(dataSummary?.hasLastestTrans == "0"){
            llTransDataHistoryTagType.addView(createTypeSpinner(historyItems))
            chartTypeGroup?.addView(createRadioButton(R.id.trans_latest_data, getString(R.string.dealData_lastest_trans), false, false))
            chartTypeGroup?.addView(createRadioButton(R.id.trans_land_reg_data, dataSummary.lastestThreeMonthLandreg?.landreg?.title ?: getString(R.string.dealData_land_reg), true, true))
            // The adapter is told to select land-registry data for apartments, to match the
            // checked land-registry radio button; the list asks for the land-registry records.
            recyclerView?.adapter?.let {  (it as TransDataAdapter).updateSelection(Pair(true, SPINNER_TAG.Apartment)) }
            // The criteria are set but not loaded here. didRecieveDataUpdate calls
            // requestList(true) right after this method, and because requestParams is then
            // non-empty, it keeps these land-registry criteria.
            getAreaIdValue()?.let { areaIdValue -> requestTransData(mapOf("action" to "get_transaction_data_area", "area_id" to areaIdValue, "from_property_detailpage" to "0", "get_landreg_data" to "1", "is_building" to "1")) }

        }else{



            // In latest mode the spinner offers buy/rent types. No criteria are set here, so the
            // list uses whatever requestParams already holds.
            llTransDataHistoryTagType.addView(createTypeSpinner(spinnerItems))
            chartTypeGroup?.addView(createRadioButton(R.id.trans_latest_data, dataSummary?.lastestThreeMonthLandreg?.lastest3Month?.title ?: getString(R.string.furniture_visited_dataName), true, true))
            chartTypeGroup?.addView(createRadioButton(R.id.trans_land_reg_data, dataSummary?.lastestThreeMonthLandreg?.landreg?.title ?: getString(R.string.furniture_visited_dataName), false, true))
            this.chartTypeGroup?.setOnCheckedChangeListener(object : ThrottledCheckedChangeListener() {
                override fun onOptionChecked(radioGroup: RadioGroup?, i: Int) {
                Log.i(logTag, "trans_latest_data id ${radioGroup?.checkedRadioButtonId} i" + i)
                // The checked id decides the branch; the ids are the ones given in
                // createRadioButton.
                when (radioGroup?.checkedRadioButtonId) {
                    R.id.trans_latest_data -> {
                        // requestTransData replaces the criteria entirely, so a "type" chosen in
                        // the previous spinner is dropped.
                        getAreaIdValue()?.let { areaIdValue -> requestTransData(mapOf("action" to "get_transaction_data_area", "area_id" to areaIdValue, "from_property_detailpage" to "0", "get_landreg_data" to "0", "is_building" to "1")) }
                        llTransDataHistoryTagType.removeAllViews()
                        llTransDataHistoryTagType.addView(createTypeSpinner(spinnerItems))
                        // Latest mode clears the adapter's land-registry selection.
                        recyclerView?.adapter?.let { (it as TransDataAdapter).updateSelection(Pair(false, null)) }
                        // categoryId and categoryName become the help dialog's title and message
                        // for the chosen source.
                        categoryId = dataSummary?.lastestThreeMonthLandreg?.lastest3Month?.title
                        categoryName = dataSummary?.lastestThreeMonthLandreg?.lastest3Month?.desc
                    }

                    R.id.trans_land_reg_data -> {
                        getAreaIdValue()?.let { areaIdValue -> requestTransData(mapOf("action" to "get_transaction_data_area", "area_id" to areaIdValue, "from_property_detailpage" to "0", "get_landreg_data" to "1", "is_building" to "1")) }
                        llTransDataHistoryTagType.removeAllViews()
                        llTransDataHistoryTagType.addView(createTypeSpinner(historyItems))
                        // Land-registry mode selects apartments in the adapter, matching the first
                        // entry of historyItems.
                        recyclerView?.adapter?.let { (it as TransDataAdapter).updateSelection(Pair(true, SPINNER_TAG.Apartment)) }
                        categoryId = dataSummary?.lastestThreeMonthLandreg?.landreg?.title
                        categoryName = dataSummary?.lastestThreeMonthLandreg?.landreg?.desc
                    }
                }
                // View for radio button question mark
                val formElementRadioQuestionMark = marketTrendView.findViewById<TextView>(R.id.formElementRadioQuestionMark)

                // Set the color for the text view
                formElementRadioQuestionMark.setTextColor(
                    AppUtils.resolveColor(
                        formElementRadioQuestionMark.context,
                        R.color.color_acticePressGary,
                        R.color.color_acticeNormalBlue,
                        android.R.attr.state_pressed,
                    ),
                )

                // Set the OnClickListener for the text view
                formElementRadioQuestionMark.setOnClickListener { view ->
                    val builder = AlertDialog.Builder(formElementRadioQuestionMark.context).create()
                    // Reads the fields at tap time, so the dialog always shows the title and
                    // description of the latest choice.
                    builder.setTitle(categoryId)
                    builder.setMessage(categoryName)

                    // Handle confirm button click
                    val onConfirmClick = DialogInterface.OnClickListener { _, _ ->
                    }
                    builder
                        .setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            builder.context.getText(R.string.common_confirm),
                            onConfirmClick,
                        )
                    builder.show()
                }
                // Show the loading overlay
                loadingLayout?.let { AppUtils.setVisible(it, true) }

                // Clear data items and request data
                dataItems.value.clear()
                // A refresh with the new criteria, so the first page replaces the cleared rows.
                requestList(true)
                }
            })
        }
        // Initial help text: the land-registry description when hasLastestTrans is "0", otherwise
        // the latest-three-months one. In latest mode, a switch replaces this listener.
        var formElementRadioQuestionMark = marketTrendView.findViewById(R.id.formElementRadioQuestionMark) as TextView
        formElementRadioQuestionMark.setTextColor(
            AppUtils.resolveColor(
                formElementRadioQuestionMark.context,
                R.color.color_acticePressGary,
                R.color.color_acticeNormalBlue,
                android.R.attr.state_pressed,
            ),
        )

        // Set the OnClickListener for the text view
        formElementRadioQuestionMark.setOnClickListener { view: View ->
            showTransLatest(formElementRadioQuestionMark, dataSummary?.lastestThreeMonthLandreg?.let { if (dataSummary.hasLastestTrans == "0") it.landreg else it.lastest3Month })
        }
    }

    /**
     * Lists the estate's facts in a fixed order, one row each; a field that is null, empty or "--"
     * gets no row.
     */
    fun showEstateInfo(info: EstateInfo, hideTitle: Boolean) {
        var tvTitle = loadingView.findViewById<View>(R.id.section_title) as TextView
        tvTitle.text = getString(R.string.deal_data_estate_info)
        tvTitle.visibility = AppUtils.toVisibility(hideTitle)

        val llRows = loadingView.findViewById<View>(R.id.ll_rows) as LinearLayout



        val dataConfig = mutableListOf<Pair<String, CharSequence?>>()
        info.catname?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_cat_name), it)) }
        info.grandfather?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_grandfather), it)) }
        info.loc?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_loc), it)) }
        info.catinfoStart?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_catinfo_start), it)) }
        info.catinfoTotalunit?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_catinfo_totalunit), it)) }
        info.catinfoTotalblock?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_catinfo_totalblock), it)) }
        info.estateDeveloper?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_estate_developer), it)) }
        info.estateMangementcompany?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_estate_mangementcompany), it)) }
        info.estateSchool?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_estate_school), it)) }

        llRows.removeAllViews()

        // Iterating through the data configuration
        dataConfig.forEachIndexed { index, item ->
            val (key, value) = item
            val row: View = LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_estate_info_item, llRows, false)
            (row.findViewById<TextView>(R.id.tv_name)).text = key
            (row.findViewById<TextView>(R.id.tv_value)).text = value
            // The last row drops its divider; for example, when only the name and the location are
            // present, the second row has none.
            if (dataConfig.size == index + 1) {
                (row.findViewById<View>(R.id.v_bottom_line)).visibility = View.GONE
            }
            llRows.addView(row)
        }
    }

    /**
     * Shows the floor-plan HTML in a pooled WebView. The previous WebView goes back to WebViewPool
     * before a new one is taken, so repeated updates do not keep the old ones.
     */
    fun loadFloorPlan(html: String) {

            var tvTitle = dealListView.findViewById<View>(R.id.section_title) as TextView
            tvTitle.text = getString(R.string.deal_data_floorplan)

            webViewContainer = dealListView.findViewById<LinearLayout>(R.id.ll_trans_data_detail_webViewContainner)
            val previousWebView = webView
            if (previousWebView != null) webViewContainer?.let { WebViewPool.getInstance()?.releaseWebView(it, previousWebView) }
            webViewContainer?.removeAllViews()

            webView = WebViewPool.getInstance()?.obtainWebView()
            webView?.webViewClient = webViewClient
            // URLEncoder turns spaces into "+" and literal plus signs into "%2B". Replacing "+"
            // with "%20" then gives percent-encoding throughout; for example, "a b+c" becomes
            // "a%20b%2Bc".
            val encodedHtml=  URLEncoder.encode(html, "utf-8");
            val replacedHtml=     encodedHtml?.replace("+", "%20");
            val data =  mapOf("content" to replacedHtml)

            // The result is a JSON object whose content field holds the encoded HTML, passed on as
            // the page function's argument.
            var jsonData = Klaxon().toJsonString(data)

            // post queues the call on the WebView itself, so it runs after addView below has
            // attached the view.
            webView?.let { view -> view.post { updateHtmlBodyContent(view, jsonData) } }
            webViewContainer?.addView(webView)
        }

    fun getAreaIdValue(): String? {
        return areaId
    }

    /**
     * Fills the three figures under the chart (GFA price, SFA price and turnover) with their
     * change percentages and arrows. It also wires the three tiles to switch the chart type and
     * sets up the year spinner.
     */
    fun bindStatTrend(trend_data: StatTrend?) {
        val title = trend_data?.word
        val data = trend_data?.value?.meta
        footerView.findViewById<TextView>(R.id.tv_chart_title).text = title?.googleChartTitle


        val raw_sortview_1 = footerView.findViewById<TextView>(R.id.tv_sq_price)
        // A null or empty figure shows the no-deals text instead.
        if (data?.sqPrice.isNullOrEmpty()) {
            footerView.findViewById<TextView>(R.id.tv_sq_price).text = getString(R.string.deal_data_no_deals)
        } else {
            val value_1 = formatAsPrice(data?.sqPrice)
            val remap_1 = "$${value_1}"


            raw_sortview_1.text = remap_1
        }


        footerView.findViewById<TextView>(R.id.tv_price_per_sq_gfa_word).text = title?.pricePerSqGfaWord


        val raw_sortview_2 = footerView.findViewById<TextView>(R.id.tv_pct_sq_price)
        val value_2 = data?.pctSqPrice

        // "NAN" and "-" show as 0; otherwise the minus sign is stripped, because the arrow shows
        // the direction. For example, "-3.2" shows 3.2 with a red down arrow, since
        // applyChangeColor gets the raw value.
        val remap_2 = if (value_2 == "NAN" || value_2 == "-") {
            "0"
        } else {
            value_2?.replace("-", "")
        }

        footerView.findViewById<TextView>(R.id.tv_pct_sq_price).text =
            getString(R.string.deal_data_percent, remap_2)


        applyChangeColor(value_2, raw_sortview_2)


        val raw_sortview_3 = footerView.findViewById<TextView>(R.id.tv_pct_sq_act_price)

        if (data?.sqActPrice.isNullOrEmpty()) {
            footerView.findViewById<TextView>(R.id.tv_sq_act_price).text = getString(R.string.deal_data_no_deals)
        } else {

            // The else branch is reached only when sqActPrice is non-empty, which implies data is
            // non-null, so the !! cannot throw here.
            footerView.findViewById<TextView>(R.id.tv_sq_act_price).text = "$${data!!.sqActPrice}"
        }

        footerView.findViewById<TextView>(R.id.tv_price_per_sq_sfa_word).text = title?.pricePerSqSfaWord

        val value_3 = data?.pctSqActPrice

        val remap_3 = if (value_3 == "NAN" || value_3 == "-") {
            "0"
        } else {
            value_3?.replace("-", "")
        }

        footerView.findViewById<TextView>(R.id.tv_pct_sq_act_price).text =
            getString(R.string.deal_data_percent, remap_3)


        applyChangeColor(value_3, raw_sortview_3)


        val raw_sortview_4 = footerView.findViewById<TextView>(R.id.tv_turnover_value)

        if (data?.turnover.isNullOrEmpty()) {
            footerView.findViewById<TextView>(R.id.tv_turnover).text = getString(R.string.deal_data_no_deals)
        } else {

            // Reached only when turnover is non-empty, so data is non-null at this point.
            footerView.findViewById<TextView>(R.id.tv_turnover).text = "$${data!!.turnover}"
        }

        footerView.findViewById<TextView>(R.id.tv_turnover_word).text = title?.turnoverWord

        val value_4 = data?.pctTurnover

        val remap_4 = if (value_4 == "NAN" || value_4 == "-") {
            "0"
        } else {
            value_4?.replace("-", "")
        }

        footerView.findViewById<TextView>(R.id.tv_turnover_value).text =
            getString(R.string.deal_data_percent, remap_4)



        applyChangeColor(value_4, raw_sortview_4)


        // Each of the three tiles sets its chart type and requests get_price_volume for the area
        // with the current year. The tapped tile turns white while the other two turn light grey.
        footerView.findViewById<LinearLayout>(R.id.ll_cur_month).setOnClickListener(object : ThrottledClickListener() {

            override fun onThrottledClick(v: View) {

                // The chart type must be set before the request, since the request reads it back
                // from chartType.
                chartType = TransDataActionDataModel.DETAIL_CHART_TYPE.GFA

                areaId?.let {
                    actionDataModel.request(
                        TransDataActionDataModel.ACTION.get_price_volume, it, chartType.tag,
                        chartYear.tag
                    )
                }

                footerView.findViewById<LinearLayout>(R.id.ll_cur_month_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_white))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_total_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_amount_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))
            }
        })


        // SFA tile: same flow as the tile above.
        footerView.findViewById<LinearLayout>(R.id.ll_pct_total).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                chartType = TransDataActionDataModel.DETAIL_CHART_TYPE.SFA

                areaId?.let {
                    actionDataModel.request(
                        TransDataActionDataModel.ACTION.get_price_volume, it, chartType.tag,
                        chartYear.tag
                    )
                }

                footerView.findViewById<LinearLayout>(R.id.ll_cur_month_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_total_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_white))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_amount_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))
            }
        })

        // Turnover tile: same flow as the GFA tile.
        footerView.findViewById<LinearLayout>(R.id.ll_pct_amount).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                chartType = TransDataActionDataModel.DETAIL_CHART_TYPE.Turnover

                areaId?.let {
                    actionDataModel.request(
                        TransDataActionDataModel.ACTION.get_price_volume, it, chartType.tag,
                        chartYear.tag
                    )
                }

                footerView.findViewById<LinearLayout>(R.id.ll_cur_month_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_total_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_superLightGray))

                footerView.findViewById<LinearLayout>(R.id.ll_pct_amount_background)
                    .setBackgroundColor(requireContext().getColor(R.color.color_white))
            }
        })


        chartSpinner = footerView.findViewById<Spinner>(R.id.spinner_years)

        if (chartSpinner != null) {
            // The adapter is replaced on every bind; its positions map to chartYears.
            chartSpinner!!.adapter = ChartYearAdapter(requireContext(), chartYears)
        }
        chartSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // position indexes chartYears, so that list is expected to match the
                // adapter's contents.
                Log.i(logTag, chartYears[position].tag)

                // The year is stored first so that chartYear in the request below is the newly
                // picked entry.
                chartYear = chartYears[position]
                areaId?.let {
                    actionDataModel.request(
                        TransDataActionDataModel.ACTION.get_price_volume, it, chartType.tag,
                        chartYear.tag
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }



        // Index 3 of chartYears is ONE, the year chartYear starts with.
        chartSpinner?.setSelection(3)

    }

    /**
     * Linear search by value. An unknown or null tag gives null, and "" gives BuyRent.
     */
    fun findSpinnerTag(tag: String?): SPINNER_TAG? {
        return SPINNER_TAG.values().toList().find {
            it.value == tag
        }
    }

    /**
     * Rebuilds the breadcrumb row from each item's name, with ">" between items and none after the
     * last. Inactive items are blue and open their target; the active item is plain and not
     * clickable.
     */
    fun bindHeaderNavigations(headerNavigations: List<HeaderNavigationsItem>?) {
        val lenData = emptyStateView
        val locationGroup = lenData.findViewById<FlexboxLayout>(R.id.detail_navigations)

        locationGroup.removeAllViews()

        headerNavigations?.forEachIndexed { index, item ->
            val textView = TextView(requireContext()).apply {
                textSize = 14f
                text = item.name
                gravity = Gravity.CENTER
                if(!item.active) {
                    setTextColor(
                        createColorStateList(
                            requireContext(),
                            R.color.color_acticePressGary,
                            R.color.color_acticeNormalBlue,
                            android.R.attr.state_pressed
                        )
                    )

                    setOnClickListener {
                        openSourceFragment(item)
                    }
                }
            }
            locationGroup.addView(textView)

            // An arrow follows every item except the last one.
            if(index < headerNavigations.size-1) {
                val arrow = TextView(requireContext()).apply {
                    text = ">"
                    gravity = Gravity.CENTER
                    textView.setPadding(5,5,5,5)
                }
                locationGroup.addView(arrow)
            }
        }
    }

    /**
     * Reorders its arguments into ContactClickListener's order: contacts, actionRes, controller,
     * id, type.
     */
    fun createContactListener(type: Int, value: List<Pair<String, String>>, contactID: String?, groupID: String?): ThrottledClickListener {
        return ContactClickListener(value, type, this, contactID, groupID)
    }

    /**
     * Makes one of the two equal-width source buttons. Weight 1 with zero width splits the row
     * evenly, a selector background replaces the default radio circle, and an unclickable button
     * is drawn grey.
     */
    fun createRadioButton(id: Int, name: String, isChecked: Boolean, isClickable: Boolean): RadioButton {
        val rad = RadioButton(requireContext())
        return rad.let{
            val param1 = LinearLayout.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT) // 設定大小
            param1.weight = 1.0f
            param1.setMargins(5, 5, 5, 5) // 設定邊界
            param1.gravity = Gravity.CENTER
            // The id must be one of the ids bindHistorySection checks, because its change listener
            // goes by checkedRadioButtonId.
            rad.id = id
            rad.isChecked = isChecked
            rad.isClickable = isClickable
            rad.setPadding(15, 15, 15, 15)
            rad.setButtonDrawable(R.drawable.null_selector)
            rad.setBackgroundResource(R.drawable.extra_fee_selector)
            rad.text = name

            if(isClickable) {
                rad.setTextColor(
                    createColorStateList(
                        requireContext(),
                        R.color.color_acticePressGary,
                        R.color.color_acticeNormalBlack,
                        android.R.attr.state_pressed
                    )
                )
            } else {
                rad.setTextColor(requireContext().getColor(R.color.color_LightGray))
            }

            it.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
            it.gravity = Gravity.CENTER
            it.layoutParams = param1

            rad
        }
    }

    /**
     * Sets the change arrow and colour for a percentage string: 0 gets a black neutral icon, a
     * negative value a red down arrow, a positive value a green up arrow. For example, "-3.2" is
     * red and "1.5" green. Null, "-" and "NAN" do not parse and count as 0, while "NaN" parses to
     * NaN, matches no branch and leaves the icon unchanged.
     */
    fun applyChangeColor(value: String?, textView: TextView) {
        var compareValue = value

        var priceChangeDecimal = 0.0
        try {
            priceChangeDecimal = (compareValue ?: "").toDouble()
        } catch (e: Exception) {
            Log.e(logTag, "Invaild value")
        }

        when {
            priceChangeDecimal == 0.0 -> {
                textView.setIconDrawable(
                    requireContext(),
                    R.color.color_black,
                    R.color.color_black,
                    R.drawable.reduce,
                    12,
                    1
                )
            }
            priceChangeDecimal < 0.0 -> {
                textView.setIconDrawable(
                    requireContext(),
                    R.color.color_red,
                    R.color.color_black,
                    R.drawable.drop_down,
                    12,
                    1
                )
            }
            priceChangeDecimal > 0.0 -> {
                textView.setIconDrawable(
                    requireContext(),
                    R.color.color_green,
                    R.color.color_black,
                    R.drawable.up_squared,
                    12,
                    1
                )
            }
        }
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Loads the static map image for the map section; a tap opens a MapFragment at the map's
     * coordinates and label.
     */
    fun applyChartData(map: GoogleMap) {
        val lenData = tradeHeaderView
        val image = lenData.findViewById<ImageView>(R.id.iv_map)
        val imgUrl = map.staticMapUrl

        Glide.with(requireContext())
                .load(imgUrl)
                .apply(RequestOptions().centerCrop()) // options
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(image)

        image.setOnClickListener(MapClickListener(map, this))
    }

    /**
     * Custom tab content: the tab layout with its title set from the given string resource.
     */
    fun createTabView(name: Int): View {
        val inflater = LayoutInflater.from(requireContext())
        val retunView = inflater.inflate(R.layout.tab_view, null)

        retunView
            .findViewById<TextView>(R.id.tab_title).text = getString(name)

        return retunView
    }

    var radioGroup: RadioGroup? = null

    var numberArray: Array<Int>? = null

    // Fills the picture and video counters and builds the image carousel for the given items.
    fun bindPictureCarousel(d: View, picPair: Pair<MutableList<PropertyListItem>, MutableMap<String, Int>>) {
        // pictureList holds the videos first and the pictures after them; counterDict carries
        // detailPicCount and detailMP4Count.
        val pictureList = picPair.first
        val counterDict = picPair.second
        val frameLayout = d.findViewById<FrameLayout>(R.id.fl_imgCrl)
        val linearLayout = d.findViewById<LinearLayout>(R.id.ll_pic_count)
        val flNothing = d.findViewById<FrameLayout>(R.id.fl_nothing)
        val tvPicCount = d.findViewById<TextView>(R.id.tv_pic_count)
        val tvMp4Count = d.findViewById<TextView>(R.id.tv_mp4_count)
        val imgPreviewPlay = d.findViewById<ImageButton>(R.id.img_preview_play)
        val tvPicPage = d.findViewById<TextView>(R.id.tv_pic_page)
        var pagePosition: Int? = null
        // A fresh Ref on each call, shared with CounterClickListener. It is filled when the
        // carousel is built below, so counter taps reach the new carousel.
        val carouselRef = Ref.ObjectRef<ImageCarousel>()
        var currentType: Property_Key.PICTYPE? = null

        //  no picture and no video
        flNothing.setOnClickListener{ logNothingClicked() }
        val counterClickListener = CounterClickListener(carouselRef, counterDict)
        //  hide the img preview
        if (pictureList.size > 0) {
            // The counter row and the page number show only when there is something to page
            // through.
            linearLayout.visibility = View.VISIBLE
            tvPicPage.visibility = View.VISIBLE
        } else {
            linearLayout.visibility = View.GONE
            tvPicPage.visibility = View.GONE
        }
        val detailMP4Count = counterDict["detailMP4Count"]
        val hasMP4 = if (detailMP4Count != null && detailMP4Count > 0) true else false
        if (currentType != null && hasMP4) {
            tvPicCount.setIconDrawable(d.context,  R.color.color_white, R.color.color_white, R.drawable.slr_camera, 17, 1)
            tvMp4Count.setIconDrawable(d.context,  R.color.color_white, R.color.color_white, R.drawable.video_file, 17, 1)
            when (currentType) {
                Property_Key.PICTYPE.PIC -> {
                    tvPicCount.setIconDrawable(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.slr_camera, 17, 1)
                }
                else -> {
                    tvMp4Count.setIconDrawable(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.video_file, 17, 1)
                }
            }
        } else {
            //  default type is pic
            //  pic and video counter
            val detailPicCount = counterDict["detailPicCount"]
            // A picture counter shows only when there are videos as well and at least one picture,
            // and it then starts highlighted. A video counter shows whenever there are videos and
            // is highlighted only when no picture counter is. Example: 2 videos and 5 pictures
            // gives "5" highlighted and "2" plain; no videos hides both; 2 videos and no pictures
            // shows only "2", highlighted.
            var picNonZero = false
            if (detailPicCount != null) {
                var picCount = detailPicCount
                tvPicCount.text = picCount.toString()
                if (hasMP4) {
                    tvPicCount.setIconDrawable(d.context,  R.color.color_white, R.color.color_white, R.drawable.slr_camera, 17, 1)
                    if (picCount > 0) {
                        tvPicCount.setIconDrawable(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.slr_camera, 17, 1)
                        tvPicCount.visibility = View.VISIBLE
                        tvPicCount.setOnClickListener(counterClickListener)
                        picNonZero = true
                    } else {
                        tvPicCount.visibility = View.GONE
                        picNonZero = false
                    }
                } else {
                    tvPicCount.visibility = View.GONE
                }
            }
            val detailMP4Count = counterDict["detailMP4Count"]
            if (detailMP4Count != null) {
                var mp4Count = detailMP4Count
                tvMp4Count.text = mp4Count.toString()
                if (hasMP4) {
                    tvMp4Count.setIconDrawable(d.context,  R.color.color_white, R.color.color_white, R.drawable.video_file, 17, 1)
                    if (mp4Count > 0) {
                        if (!picNonZero) {
                            tvMp4Count.setIconDrawable(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.video_file, 17, 1)
                        }
                        tvMp4Count.visibility = View.VISIBLE
                        tvMp4Count.setOnClickListener(counterClickListener)
                    } else {
                        tvMp4Count.visibility = View.GONE
                    }
                } else {
                    tvMp4Count.visibility = View.GONE
                }
            }
        }
        // Carousel items carry each entry's image URL and caption; for video entries this is their
        // url field.
        val dataSource = pictureList.map { CarouselItem(it.imageUrl, it.caption) }

        //  build the imgCarouselView
        if (carouselRef.element == null) {
            //  create the imgcarousel
            frameLayout.removeAllViews()

            val imageCarouselView = ImageCarousel(d.context, null)
            imageCarouselView.registerLifecycle(lifecycle)
            imageCarouselView.apply {
                showTopShadow = false
                showBottomShadow = false
                showCaption = false
                showIndicator = false
                imageScaleType = ImageView.ScaleType.CENTER_CROP
                carouselBackground = context.getDrawable(R.drawable.image_loading_photo)
                imagePlaceholder = context.getDrawable(R.drawable.image_loading_photo)
                showNavigationButtons = false
                carouselGravity = CarouselGravity.CENTER
                carouselType = CarouselType.BLOCK
                scaleOnScroll = false
                scalingFactor = 0.15f
                autoWidthFixing = false
                autoPlay = false
                autoPlayDelay = 3000
                // The carousel wraps around only when it has two or more items.
                infiniteCarousel = if (dataSource.size > 1) true else false
                onScrollListener = object : CarouselOnScrollListener {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView, newState: Int, position: Int, carouselItem: CarouselItem?
                    ) {
                        Log.i(logTag, "newState:$newState")
                        Log.i(logTag, "newState position:$position")

                        // position indexes pictureList; an out-of-range index or any other error
                        // is caught and logged, and the counters stay as they were.
                        try {
                            var listData = pictureList[position]
                            // newState 0 is RecyclerView.SCROLL_STATE_IDLE. Once the swipe
                            // settles, both counters reset to plain and the one for the current
                            // item's type is highlighted; a video item also shows the play button,
                            // wired to VideoClickListener. Any other state hides the play button.
                            when (newState) {
                                0 -> {
                                    if (tvPicCount != null) {
                                        tvPicCount.setIconDrawable(d.context,  R.color.color_white, R.color.color_white, R.drawable.slr_camera, 17, 1)
                                    }
                                    if (tvMp4Count != null) {
                                        tvMp4Count.setIconDrawable(d.context,  R.color.color_white, R.color.color_white, R.drawable.video_file, 17, 1)
                                    }

                                    when (listData?.picType) {
                                        Property_Key.PICTYPE.PIC -> {
                                            if (tvPicCount != null) {
                                                tvPicCount.setIconDrawable(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.slr_camera, 17, 1)
                                                currentType = Property_Key.PICTYPE.PIC
                                            }
                                        }
                                        Property_Key.PICTYPE.MP4 -> {
                                            if (tvMp4Count != null) {
                                                tvMp4Count.setIconDrawable(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.video_file, 17, 1)
                                                imgPreviewPlay.visibility = View.VISIBLE
                                                imgPreviewPlay.setOnClickListener(VideoClickListener(listData, this@TransDataDetailViewController))
                                                currentType = Property_Key.PICTYPE.MP4
                                            }
                                        }
                                        else -> {
                                        }
                                    }
                                }
                                else -> {
                                    imgPreviewPlay.visibility = View.GONE
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("PropertyDetailVC", "error:" + e.message)
                        }
                    }

                    override fun onScrolled(
                        recyclerView: RecyclerView, dx: Int, dy: Int, position: Int, carouselItem: CarouselItem?
                    ) {
                        Log.i("PropertyDetailVC", "position:$position")
                        pagePosition = position
                        // The page text is one-based; for example, position 2 of 7 items shows
                        // "3/7".
                        tvPicPage.text = "${position + 1}/${dataSource.size}"

                    }
                }


                carouselListener = object : CarouselListener {
                    // A tap on a picture opens the full-screen slider over the whole list at the
                    // tapped index, videos included. A tap on a video opens the player instead, or
                    // nothing if it has no video URL. Errors are reported and logged.
                    override fun onClick(position: Int, carouselItem: CarouselItem) {
                        try {
                            Log.i(logTag, "type:" + pictureList[position].picType?.name)
                            if (pictureList[position].picType != Property_Key.PICTYPE.MP4) {
                                val picList = mutableListOf<String>()
                                val captionList = mutableListOf<String>()
                                val typeList = ArrayList<String>()
                                val videoList = ArrayList<String>()

                                // The lists stay parallel: every entry adds one URL (mp4Hd for
                                // videos), one caption, one type name and one video URL, with ""
                                // for missing values.
                                pictureList.forEach {
                                    if (it.picType == Property_Key.PICTYPE.MP4) {
                                        val mp4Hd = it.mp4Hd ?: ""
                                        picList.add(mp4Hd)
                                    } else {
                                        picList.add(it.imageUrl)
                                    }
                                    captionList.add(it.caption ?: "")
                                    typeList.add(it.picType?.name ?: "")
                                    videoList.add(it.videoUrl ?: "")
                                }
                                val currentIdx = position
                                val vc: ImageSliderFragment = ImageSliderFragment.newInstance(
                                    ArrayList(picList),
                                    ArrayList(captionList),
                                    currentIdx,
                                    false,
                                    typeList,
                                    videoList
                                )

                                vc.setDelegate(this@TransDataDetailViewController)
                                addFragment(
                                    R.id.trans_data_detail_fragment_container,
                                    vc,
                                    childFragmentManager
                                )
                            } else {
                                if (!pictureList[position].videoUrl.isNullOrEmpty()) {
                                    //  show the video player fragment
                                    val vc = VideoFragment.newInstance(
                                        pictureList[position].videoUrl,
                                        currentWindow ?: 0,
                                        lastItemId ?: 0L
                                    )


                                    vc.setDelegate(this@TransDataDetailViewController)
                                    addFragment(
                                        R.id.trans_data_detail_fragment_container,
                                        vc,
                                        childFragmentManager
                                    )
                                }
                            }
                        } catch (ex: Exception) {
                            ErrorReporter.getInstance().recordException(ex)
                            Log.e(logTag, "error:" + ex.message)
                        }
                    }

                    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
                    }

                    override fun onLongClick(position: Int, carouselItem: CarouselItem) {
                    }

                }
                setData(dataSource)


            }
            // The carousel is stored in the Ref before it is added, so counter taps made
            // afterwards scroll it.
            carouselRef.element = imageCarouselView
            frameLayout.addView(imageCarouselView)
        }
    }

    /** The page's sections, rebuilt on every update of the detail. */
    val itemList: Lazy<MutableList<Pair<Int, View>>> = lazy { mutableListOf() }

    /** Returns the lazily created transaction list adapter. */
    fun getAdapter(): TransDataAdapter {
        return adapter.value

    }

    /**
     * Stores the deals help text and points the question mark at a dialog showing it. Whichever of
     * this method and bindHistorySection sets the listener last decides what the tap shows.
     */
    override fun didGetTransactionTitle(title: String, desc: String) {
        Log.i(logTag, "title " + title + ", desc:" + desc)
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
        btnInfo.setOnClickListener { showInfoDialog(btnInfo, title, desc) }
    }

    /**
     * Shows the units' deal history web content in a WebViewFragment in the child container; null
     * content is ignored.
     */
    override fun didRecieveWebViewContent(content: String?) {
        if (content != null) {
            val controller = WebViewFragment.create(title = getString(R.string.deal_data_units_deal_history), content = content)
            AppUtils.showFragment(
                R.id.trans_data_detail_fragment_container, controller,
                childFragmentManager
            )
        }
    }

    /**
     * Rebuilds the page from one detail reply. itemList is refilled in a fixed order, with
     * optional sections only when their data exists, and each section view is rebound. The adapter
     * then gets the list through setItemViews, the chart figures are filled and the first deal
     * page is loaded. Returns at once when the fragment is detached.
     */
    override fun didRecieveDataUpdate(
        detail: TransactionDataDetail?,
        agentAdGroup: JSONObject?
    ) {
        if (!isAdded) return
        // The section list and the type entries are rebuilt from scratch on every update.
        itemList.value.clear()
        historyItems.clear()

        // Car park, shop and office types are only offered when the detail flag is "1"
        if (detail?.formData?.area != null && detail?.formData?.area == "1") {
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
                // Only the array under the object's first key is read, and only its first entry is
                // parsed. An empty object makes keys().next() throw; the catch below logs it, and
                // agentAd keeps its previous value.
                val agentAdList = agentAdGroup.optJSONArray(agentAdGroup.keys().next())
                if (agentAdList != null && agentAdList.length() > 0) {
                    var gson = Gson()
                    agentAd = gson.fromJson(agentAdList.get(0)?.toString(), TransDataAgentAd::class.java)
                }
            }
        } catch (e: Exception) {
            Log.e(logTag, "gson error:" + e.message)
        }
        // Fills the toolbar title (chartTitle) with the estate's name.
        chartTitle?.text = detail?.catName
        // A page opened without its area (a market's page) takes the area from its own form data.
        if (areaId.isNullOrEmpty()) areaId = detail?.formData?.catId
        // Header navigations
        itemList.value.add(
            Pair(
                TransDataAdapter.TAG.VIEW_TYPE_HEADER_NAVIGATIONS.ordinal,
                emptyStateView
            )
        )
        // The header navigations row is always the first section.
        bindHeaderNavigations(detail?.headerNavigations)

        // Pictures and videos carousel
        val estatePics = detail?.estatePics
        if (estatePics != null) {
            Log.i(logTag, "estatePics:" + estatePics.BUILDING.size)
            val listPic = ArrayList<PropertyListItem>()
            val listCount: MutableMap<String, Int> = LinkedHashMap()
            // Videos go first and pictures after them, which CounterClickListener relies on when
            // it jumps to index detailMP4Count.
            if (estatePics.MP4.size > 0) {
                listPic += estatePics.MP4.mapIndexed { index, it ->
                    PropertyListItem(
                        it.url,
                        it.caption,
                        Property_Key.PICTYPE.MP4,
                        it.videoUrl,
                        it.mp4Hd
                    )
                }
            }
            if (estatePics.BUILDING.size > 0) {
                listPic += estatePics.BUILDING.map {
                    PropertyListItem(
                        it.url,
                        "",
                        Property_Key.PICTYPE.PIC
                    )
                }
            }
            listCount["detailPicCount"] = estatePics.BUILDING.size
            listCount["detailMP4Count"] = estatePics.MP4.size
            listCount["detailRealPicCount"] = estatePics.BUILDING.size
            val pics = Pair(listPic, listCount)
            // The carousel section appears only when there is at least one video or picture.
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
                footerView
            )
        )

        // WhatsApp entry
        val entryCount = agentAd?.group?.contactGroup?.contacts?.count()
        // The WhatsApp entry row needs at least one contact and the first contact's showWhatsapp
        // equal to "1"; a null flag compares as unequal.
        if (entryCount != null && entryCount > 0) {
            if (agentAd?.group?.contactGroup?.contacts?.get(0)?.showWhatsapp.equals("1")) {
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
        if ((detail?.googleMap) != null) {
            // The map section appears only when the detail has map data.
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_MAP.ordinal,
                    tradeHeaderView
                )
            )
            applyChartData(detail?.googleMap!!)
        }

        // Popular estates
        if ((detail?.districtRanking) != null) {
            // The ranking section appears only when there is ranking data.
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_POPULAR_ESTATES.ordinal,
                    volumeView
                )
            )
            showDistrictRanking(detail?.districtRanking!!)
        }

        // Tabs are shown only when both news and info exist
        val hasNews = (detail?.relatedNews?.count() ?: 0) > 0
        val hasInfo = detail?.estateInfo != null
        // With only one of news and estate info, that section appears on its own without the tab
        // bar.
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
        if (detail?.estateInfo != null) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_INFO.ordinal,
                    loadingView
                )
            )
            showEstateInfo(detail?.estateInfo!!, !(hasNews && hasInfo))
        }
        // Related news
        if ((detail?.relatedNews?.count() ?: 0) > 0) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_NEWS.ordinal,
                    secondSection
                )
            )
            showRelatedNews(detail?.relatedNews!!, !(hasNews && hasInfo))
        }

        // Buy / rent redirect
        if (detail?.propertyRedirect != null) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_BUY_RENT.ordinal,
                    priceTrendView
                )
            )
            showNewestProperties(detail?.propertyRedirect!!)
        }

        // The units' deal history row is always present.
        itemList.value.add(
            Pair(
                TransDataAdapter.TAG.VIEW_TYPE_UNITS_DEAL_HISTORY.ordinal,
                filterView
            )
        )
        showDealHistorySection()
        // Agent ad
        agentAdView?.visibility = View.GONE
        // The agent-ad section needs both a company and a contact; bindAgentAd then reads the
        // first company.
        if (agentAd != null && (agentAd!!.group?.companies?.count() ?: 0) > 0 && (agentAd!!.group?.contactGroup?.contacts?.count() ?: 0) > 0) {
            itemList.value.add(
                Pair(
                    TransDataAdapter.TAG.VIEW_TYPE_AGENTAD.ordinal,
                    transactionSummaryView
                )
            )
            bindAgentAd(agentAd!!.group)
            agentAdView?.visibility = View.VISIBLE

            // Tapping the contact bar scrolls the list to the agent-ad section and flashes its
            // contact rows.
            agentAdView?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    this@TransDataDetailViewController.recyclerView?.let { recyclerView ->
                        val transDataAdapter = recyclerView.getAdapter() as TransDataAdapter
                        recyclerView.scrollToPosition(transDataAdapter.positionOf(TransDataAdapter.TAG.VIEW_TYPE_AGENTAD.ordinal))
                        highlightSectionsAction().invoke()
                    }
                }
            })
        }
        // Floor plan
        val floorPlan = detail?.floorplanHtml
        // The floor-plan section needs non-empty HTML.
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
        // The deals title is the last section; bindHistorySection may set land-registry criteria,
        // which the load below then uses.
        bindHistorySection(detail)

        (recyclerView?.adapter as? TransDataAdapter)?.setItemViews(itemList.value)

        // Fills the figures under the chart and sets up the year spinner, which selects ONE.
        this.bindStatTrend(detail?.statTrend)
        // After the sections are built, the list data is requested with the list's criteria: the
        // area from the arguments (or the page's own) and the kind of records the title shows.
        if (requestParams.isEmpty()) {
            // The default criteria are the area alone, used only when no earlier step set any
            // criteria.
            getAreaIdValue()?.let { requestTransData(mapOf("action" to "get_transaction_data_area", "area_id" to it)) }
        }
        // Every detail update, including one from pull-to-refresh, ends with a fresh first page.
        requestList(true)
    }

    override fun didRecieveTransactionDataList(
        transactionDataList: TransactionDataList?,
        title: String?,
        desc: String?
    ) {
    }

    override fun didRecieveState(statTrendStartup: StatTrendStartup?) {}

    override fun didKeywordSearch(estateResults: EstateSearchResults?) {}

    override fun didDealDataEstates(dealDataEstates: DealDataEstates?) {}

    override fun didIncrementCounter() {}

    /**
     * Marks the end of the list: the footer shows the no-more-data text with the headerConfig name
     * and hides its progress bar. With no rows at all, the adapter gets an empty list. The loading
     * flag and overlay are cleared in either case.
     */
    override fun didBaseTableViewSuccess(done: Boolean) {
        if (isAdded) {
            val footer: View? = summaryView
            if (footer != null) {
                val textView = footer.findViewById<TextView>(R.id.footerNoMoreData)
                textView.visibility = View.VISIBLE
                textView.text = String.format(
                    textView.getResources().getString(R.string.list_no_more_data),
                    textView.getResources().getString(headerConfig)
                )
                footer.findViewById<ProgressBar>(R.id.footerProgressBar).visibility = View.GONE
            }

            // With no data rows, the adapter's data is replaced with an empty list.
            if (dataItems.value.size == 0) {
                // The adapter is used only if it is a TransDataAdapter.
                val tableVewAdp = recyclerView?.adapter
                val adp: TransDataAdapter? =
                    if (tableVewAdp is TransDataAdapter) tableVewAdp else null
                adp?.setDataItems(ArrayList())
            }
            this.isLoading = false
            loadingLayout?.let { AppUtils.setLoading(it, false) }
        }
    }

    /**
     * A page of deals: a refresh replaces the rows, a next page adds to them. The rows reach the
     * list through the view model's items; the last page ends the list.
     */
    override fun didRecieveDataUpdate(data: List<Any>?, grantTotalCount: String?, vipTotalCount: String?) {
        if (!isAdded) return
        // refreshing decides between replacing and appending. For example, 20 rows followed by a
        // next page of 20 makes 40, while a refresh of 20 leaves just those 20.
        if (listDataModel.refreshing) dataItems.value.clear()
        data?.let { dataItems.value.addAll(it) }
        // A copy is published, so later changes to dataItems do not alter the lists observers
        // already hold.
        viewModel.itemsLive.value = ArrayList(dataItems.value)
        swipeRefreshLayout?.isRefreshing = false
        // A null page, or a next page of "" or "null", ends the list; otherwise only the loading
        // state is cleared, so scrolling can fetch more.
        if (data == null || listDataModel.nextPage == "" || listDataModel.nextPage == "null") {
            didBaseTableViewSuccess(true)
        } else {
            isLoading = false
            loadingLayout?.let { AppUtils.setLoading(it, false) }
        }
    }

    override fun didRecieveDataUpdateWithNote(data: List<Any>?, grantTotalCount: String?, otherData: Map<String, String>?) {
        // This handler and the next drop their extra data and pass the rows to the plain page
        // handler.
        didRecieveDataUpdate(data, grantTotalCount, null)
    }

    override fun didRecieveDataUpdateWithOther(data: List<Any>?, grantTotalCount: String?, otherData: Any?) {
        didRecieveDataUpdate(data, grantTotalCount, null)
    }

    /**
     * Clears the loading flag and the pull-to-refresh spinner so the user can retry, then shows
     * the error through didFailWithError; the AppNavigation redirect is not passed on.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?) {
        isLoading = false
        swipeRefreshLayout?.isRefreshing = false
        didFailWithError(errorCode, errorMsg, fatal, null, dismissVCOnCancel)
    }

    /**
     * Saves the player's window and position when a video fragment reports them, so the next video
     * opened from this page can continue from there.
     */
    override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
        this.currentWindow = currentWindow
        lastItemId = playbackPosition
    }

    /**
     * Hides the loading overlay and shows errorMsg in a dialog with a confirm button only; does
     * nothing once detached. fatal and redirectTo are not used here.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        if (isAdded) {
            loadingLayout?.let { AppUtils.setLoading(it, false) }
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

    val chartDataModel2: TransDataDetailDataModel by lazy {
        val model = TransDataDetailDataModel()
        model.delegate = this
        model
    }

    val actionDataModel2: TransDataDetailActionDataModel by lazy {
        val model = TransDataDetailActionDataModel(requireContext())
        model
    }

    private val filterSectionView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_section_view, null)
    }

    val loadingOverlay: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_estates_section_with_empty_collectionview_section, null)
    }

    private val priceSectionView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_section_view, null)
    }

    private val newsSectionView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_section_view, null)
    }

    /**
     * Fills the ranking section with rows numbered from 1, each with the estate name and its
     * building-area and saleable-area prices and changes; a price block is hidden when its price
     * is "0". A row tap hands the estate's id to navigationDataModel.checkAppUrl.
     */
    fun showDistrictRanking(districtRanking: DistrictRanking) {
        (volumeView.findViewById<View>(R.id.section_title) as TextView).text = districtRanking.name
        val popularEstateRows = volumeView.findViewById<View>(R.id.ll_rows) as LinearLayout
        popularEstateRows.removeAllViews()



        districtRanking.items.forEachIndexed { estateIndex, estate ->

            val view = LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_popular_estate_item, popularEstateRows, false)
            val estateNoView = view.findViewById<View>(R.id.tv_estate_no) as TextView
            val estateNameView = view.findViewById<View>(R.id.tv_estate_name) as TextView
            val estatePctChangeView = view.findViewById<View>(R.id.tv_estate_pct_change) as TextView
            val estateSqPriceView = view.findViewById<View>(R.id.tv_estate_sq_price) as TextView
            val estatePctActChangeView = view.findViewById<View>(R.id.tv_estate_pct_act_change) as TextView
            val estateSqActPriceView = view.findViewById<View>(R.id.tv_estate_sq_act_price) as TextView
            val ll_estate_pct = view.findViewById<View>(R.id.ll_estate_pct) as LinearLayout
            val ll_estate_act = view.findViewById<View>(R.id.ll_estate_act) as LinearLayout

            val bottomLine = view.findViewById<View>(R.id.v_bottom_line)

            estateNoView.text = "${estateIndex + 1}."

            estateNameView.text = estate.name
            if (estate.sqPrice == "0") {
                ll_estate_pct.visibility = View.GONE

            } else {
                ll_estate_pct.visibility = View.VISIBLE
                applyChangeColor(estate.pctChange.toString(), estatePctChangeView)
                // The minus sign is stripped because the arrow colour from applyChangeColor shows
                // the direction; for example, -2.5 shows "2.5%" with a red down arrow.
                estatePctChangeView.text = estate.pctChange.toString().replace("-", "") + "%"
                estateSqPriceView.text = view.context.getString(R.string.property_list_building) + "$" + estate.sqPrice
            }

            if (estate.actSqPrice == "0") {
                ll_estate_act.visibility = View.GONE
            } else {
                ll_estate_act.visibility = View.VISIBLE
                applyChangeColor(estate.actPctChange.toString(), estatePctActChangeView)
                estatePctActChangeView.text = estate.actPctChange.toString().replace("-", "") + "%"
                estateSqActPriceView.text = view.context.getString(R.string.property_list_salesable) + "$" + estate.actSqPrice
            }

            // The last row drops its divider.
            if (districtRanking.items.size == estateIndex + 1)
                bottomLine.visibility = View.GONE

            view.setOnClickListener(object :ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    navigationDataModel.checkAppUrl(estate.id)
                }
            })

            popularEstateRows.addView(view)

        }

    }

    /**
     * Fills the related-news section with one row per item: a photo (only if the item has photos),
     * title, content and date. A tap opens the news detail in the child container.
     */
    fun showRelatedNews(relatedNews: List<RelatedNews>, isHide: Boolean) {
        (secondSection.findViewById<View>(R.id.section_title) as TextView).text = getString(R.string.deal_data_related_news)
        val titleView = (secondSection.findViewById<View>(R.id.section_title) as TextView)
        titleView.visibility = AppUtils.toVisibility(isHide)

        val newsItemRow = secondSection.findViewById<View>(R.id.ll_rows) as LinearLayout
        newsItemRow.removeAllViews()

        relatedNews.forEachIndexed { _, element ->
            val newsItemView = LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_news_item, newsItemRow, false)
            val imageView = newsItemView.findViewById<View>(R.id.img_item_photo) as ImageView
            val newsTitleView = newsItemView.findViewById<View>(R.id.tv_title) as TextView
            val newsContentView = newsItemView.findViewById<View>(R.id.tv_content) as TextView
            val dateView = newsItemView.findViewById<View>(R.id.tv_date) as TextView
            val bottomLine = newsItemView.findViewById<View>(R.id.v_bottom_line)

            if(element.photos.size > 0)
            {
                Glide.with(requireContext())
                .load(AppUtils.imageUrl(element.photos.first().url))
                .apply(RequestOptions().centerCrop())
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(imageView)
            }

            newsTitleView.text = element.title
            newsContentView.text = element.content
            dateView.text = element.date

            // childCount is read before this row is added, so it equals the row's own index. With
            // 3 news items, the third row sees 2; since 3 == 2 + 1, its divider is hidden.
            if(relatedNews.size == newsItemRow.childCount + 1)
                bottomLine.visibility = View.GONE

            newsItemView.setOnClickListener {
                openNewsDetail(element)
            }

            newsItemRow.addView(newsItemView)
        }
    }

    /**
     * Builds a type spinner over data. Picking an entry swaps the "type" criterion and reloads the
     * first page, unless a request is already out.
     */
    fun createTypeSpinner(data: List<SpinnerItem>): Spinner {

        val spinner = Spinner(requireContext())
        spinner.setPopupBackgroundResource(R.drawable.tag_label_shape) //select color
        spinner.setBackgroundResource(R.drawable.tag_label_shape)
        val adapter = ItemSpinnerAdapter(requireContext(), data)
        spinner.adapter = adapter
        // Selects the first entry without animation.
        spinner.setSelection(0, false)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?, position: Int, id: Long
            ) {
                // Any previous "type" is removed first. An entry with an empty typeValue, such as
                // buy-or-rent, adds none, so the list is not filtered by type. For example,
                // picking rent gives type=rent, and picking buy-or-rent afterwards removes it.
                requestParams.removeIf { it.first == "type" }

                if ((data[position].typeValue?.count() ?: 0) > 0) {
                    data[position].typeValue?.let {
                        requestParams.add(
                            Pair(
                                "type", it
                            )
                        )
                        // The adapter is told the chosen tag only when a type was set;
                        // findSpinnerTag maps the value back to its SPINNER_TAG.
                        getRecyclerView()?.adapter?.let { recyclerAdapter ->
                            (recyclerAdapter as TransDataAdapter).setSpinnerTag(Pair(true,
                                findSpinnerTag(it)
                            ))
                        }
                    }
                }

                // A new request goes out only while no other is loading. The list is cleared
                // first so the fresh results replace the old rows rather than being appended.
                if (!isLoading) {
                    dataItems.value.clear()
                    // A refresh, with the current params read again after the "type" change above.
                    requestList(true)
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        return spinner
    }

    /**
     * Fills the units' deal history section with a single row that has no divider; tapping it
     * requests the history by room.
     */
    fun showDealHistorySection() {

        val titleView = (filterView.findViewById<View>(R.id.section_title) as TextView)
        titleView.text = getString(R.string.deal_data_units_deal_history)

        val dealHistoryItemRow = filterView.findViewById<View>(R.id.ll_rows) as LinearLayout
        dealHistoryItemRow.removeAllViews()

        val dealHistoryItemView = LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_click_row, dealHistoryItemRow, false)
        val dealHistoryNameView = dealHistoryItemView.findViewById<View>(R.id.tv_name) as TextView
        dealHistoryNameView.text = getString(R.string.deal_data_units_deal_history_check)
        val bottomLine = dealHistoryItemView.findViewById<View>(R.id.v_bottom_line)
        bottomLine.visibility = View.GONE

        dealHistoryItemView.setOnClickListener {
            requestHistory()
        }

        dealHistoryItemRow.addView(dealHistoryItemView)

    }

    /**
     * Fills the WhatsApp entry row with the ad group's name and subtitle; tapping the row opens
     * WhatsApp for the first contact.
     */
    fun showAgentAd(agentAd: TransDataAgentAd?) {
        // get(0) throws on an empty list; didRecieveDataUpdate checks the count first.
        agentAd?.group?.contactGroup?.contacts?.get(0)?.let { contact ->

            val imageView = priceHeaderView.findViewById<View>(R.id.iv_icon)
            val titleView = priceHeaderView.findViewById<View>(R.id.tv_title)
            val subTitleView = priceHeaderView.findViewById<View>(R.id.tv_sub_title) as TextView?
            subTitleView?.visibility = View.VISIBLE
            val bottomLine = priceHeaderView.findViewById<View>(R.id.v_bottom_line_12)
            bottomLine.visibility = View.VISIBLE
            (titleView as TextView?)?.apply {
                text = agentAd.group?.name
                setTextColor(
                    AppUtils.stateColor(requireContext(),
                        R.color.color_acticePressGary,
                        R.color.color_hse28green,
                        android.R.attr.state_pressed)
                )
            }

            (imageView as ImageView?)?.let {
                AppUtils.loadIcon(it,
                    requireContext(),
                    R.color.color_whatsapp_green,
                    R.drawable.whatsapp_filled,
                    20)
            }

            (subTitleView)?.apply {
                text = agentAd.group?.subtitle
            }


            priceHeaderView.setOnClickListener {
                openWhatsApp(contact, agentAd.group?.groupId)
            }

        }
    }

    /**
     * Reads the arguments set by newInstance and registers a back-press callback bound to this
     * fragment's lifecycle, so the callback is dropped when the fragment is destroyed. A back
     * press closes the page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataId = arguments?.getString("url")
        areaId = arguments?.getString("catID")
        categoryName2 = arguments?.getString("catname")
        activity?.onBackPressedDispatcher?.addCallback(
            this, object : OnBackPressedCallback(
                true // default to enabled
            ) {
                override fun handleOnBackPressed() {
                    closePage()
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With an area in the arguments, the list criteria are set and the first page is requested
        // before the view exists. listDataModel's delegate is already set when the model is
        // created, so the reply has a receiver.
        areaId?.let {
            requestData(mapOf("action" to "get_transaction_data_area", "area_id" to it))
        }

        // Buy-or-rent carries the empty value, so choosing it sends no type.
        spinnerItems.add(SpinnerItem(SPINNER_TAG.BuyRent.value, getString(R.string.property_subscription_buyRent)))
        spinnerItems.add(SpinnerItem(SPINNER_TAG.Buy.value, getString(R.string.property_subscription_buy)))
        spinnerItems.add(SpinnerItem(SPINNER_TAG.Rent.value, getString(R.string.property_subscription_rent)))

        // The models' delegates are set here, before onViewCreated starts the detail load and sets
        // the navigation delegate.
        listDataModel.delegate = this
        actionDataModel.delegate = this
        detailActionDataModel.delegate = this

        // The end-of-list text names what the list holds.
        headerConfig = R.string.trans_dataName
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_trans_data_detail_view_controller, container, false)

        // The base class's view is not used; the binding's root is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    /**
     * Hands the floor-plan WebView back to the pool; any exception is printed, and destruction
     * continues.
     */
    override fun onDestroy() {
        // Hand the WebView back to the shared manager, detached from its container
        try {
            val webView = webView
            val container = webViewContainer

            if (webView != null && container != null) {
                WebViewPool.getInstance()?.releaseWebView(container, webView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * Removes the listener added in onViewCreated, so back-stack changes never trigger a refresh
     * after the view is destroyed.
     */
    override fun onDestroyView() {
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    override fun onNothingSelected() {

    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
    }

    /**
     * Order matters here. chartColors and axisColors are set before configureChart reads them, and
     * swipeRefreshLayout and loadingLayout are looked up before setupListeners wires
     * pull-to-refresh. The back-stack count taken here is the reference for reloadIfOnTop.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A failed request's retry reloads the list.
        retryAction = createRefreshAction()
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        backStackIndex = parentFragmentManager.backStackEntryCount
        // Without a "url" argument, no detail is requested, so the sections and the chart stay
        // empty.
        if (dataId == null) {
            Log.i(logTag, "transaction data detail is null")
        } else {
            loadDetailDataAction().invoke()
        }
        if (isAdded) {
            // The colours need a context, hence the isAdded check.
            chartColors = arrayOf(
                requireContext().getColor(R.color.color_ChartBlue),
                requireContext().getColor(R.color.color_ChartRed)
            )
            // Alternating label colours, two black then two dark gray
            axisColors = arrayOf(
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_black),
                requireContext().getColor(R.color.color_DarkGray),
                requireContext().getColor(R.color.color_DarkGray)
            )
        }
        navigationDataModel.delegate = this
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        agentAdView = view.findViewById<LinearLayout>(R.id.ll_detail_contact)
        loadingLayout = view.findViewById<FrameLayout>(R.id.fl_loading)
        // The loading overlay stays up until a list page, the end of the list or an error clears
        // it.
        loadingLayout?.let { AppUtils.setVisible(it, true) }
        chartContainer = view.findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        val titleView = view.findViewById<TextView>(R.id.tv_tool_bar_title)
        chartTitle = titleView
        titleView?.text = categoryName
        // ThrottledClickListener wraps the back action, which closes the page.
        chartContainer?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                closePage()
            }
        })
        // bindViewModel needs the binding from onCreateView, and the calls after it need
        // recyclerView from setupRecyclerView.
        bindViewModel()
        setupRecyclerView()
        setupListeners()
        configureChart()
        // itemsLive is observed for the view's lifetime; here the observer only logs the row
        // count.
        viewModel.itemsLive.observe(viewLifecycleOwner) { list -> logItems(list) }
    }

    /** The list's pull-to-refresh. */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Redraws the chart from a trend reply: clears it, reapplies the settings and renderer, then
     * rebuilds the data.
     */
    override fun didRecieveState(statTrendStartup: Value?) {
        chart?.clear()

        configureChart()
        showTrendData(statTrendStartup)
    }

    override fun didRecieveDataUpdate(
        statTrend: MarketStatTrend?,
        statTrendStartup: StatTrendStartup?,
        dataChartIndex: String?,
        chartWordTitle: ChartWordTitle?,
        popularEstates: WordRowList?,
        districts: NestedWordList?
    ) {
        // Not used by the detail view
    }

    /**
     * Opens the resolved page inside this fragment's child container; does nothing when detached
     * or when appNavigation is null.
     */
    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (isAdded && appNavigation != null) {
            appNavigation.navigateToPage(
                containerId = R.id.trans_data_detail_fragment_container,
                fragmentManager = this.childFragmentManager,
                sourceFragment = this
            )
        }
    }

    /**
     * Spinner adapter for chartYears. The same label appears in the closed spinner and in its
     * drop-down, and convertView is reused when given.
     */
    inner class ChartYearAdapter(context: Context, yearList: List<TransDataActionDataModel.CHART_YEAR>) :
        ArrayAdapter<TransDataActionDataModel.CHART_YEAR>(context, 0, yearList) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val chartYear = getItem(position)
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
            view.findViewById<TextView>(R.id.tv_phone_code).text = formatYearLabel(chartYear)

            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val chartYear = getItem(position)
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.simple_spinner_2, parent, false)
            view.findViewById<TextView>(R.id.tv_spinner_main).text = formatYearLabel(chartYear)
            return view
        }

        /**
         * ONE, FIVE and TEN put their tag into the year string, ALL uses its own string, and null
         * gives "".
         */
        fun formatYearLabel(year: TransDataActionDataModel.CHART_YEAR?): String {
            return when (year) {
                TransDataActionDataModel.CHART_YEAR.ONE, TransDataActionDataModel.CHART_YEAR.FIVE, TransDataActionDataModel.CHART_YEAR.TEN -> {
                    getString(R.string.deal_data_chart_year, year.tag)
                }
                TransDataActionDataModel.CHART_YEAR.ALL -> {
                    getString(R.string.deal_data_chart_year_all)
                }
                else -> ""
            }
        }
    }

    /**
     * Spinner adapter that shows each SpinnerItem's title, both in the closed spinner and in its
     * drop-down, reusing convertView when given.
     */
    inner class ItemSpinnerAdapter(context: Context, contactList: List<SpinnerItem>) : ArrayAdapter<SpinnerItem>(context, 0, contactList) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var view: View? = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
            }
            view!!.findViewById<TextView>(R.id.tv_phone_code).text = item?.title

            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var view: View? = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.simple_spinner_main, parent, false)
            }
            view!!.findViewById<TextView>(R.id.tv_spinner_main).text = item?.title

            return view
        }
    }
}
