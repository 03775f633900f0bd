package com.torsavio.hse28_2.transactiondata.Controller

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.beust.klaxon.Klaxon
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.basic.model.WebViewManager
import com.torsavio.hse28_2.basic.controller.Filter.RadioCheckedListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.transactiondata.Adapter.TransDataAdapter
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate

import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import hk.com.squarefoot.app.R
import java.net.URLEncoder
import ads.AgentAd
import transdata.EstateInfo
import transdata.TransDataSummary

class TransDataDetailViewController : BaseFragment(), Base_DataModelDelegate, ImageListAdapterDelegate, TransDataDetailActionDataModelDelegate, TransDataDetailDataModelDelegate, Base_TableViewControllerDelegate, TransDataActionDataModelDelegate,
    AppNavigationDataModelDelegate,ImgeSliderViewControllerDelegate,OnChartValueSelectedListener,
    VideoViewControllerDelegate{

    companion object Factory {
        /**
         * All three arguments may be null. They are stored in the Bundle under the keys "url",
         * "catID" and "catname".
         */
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


    private var chartTypeGroup: RadioGroup? = null
    private var spinnerItems = listOf<SpinnerItem>()
    private var historyItems = listOf<SpinnerItem>()
    private val dataItems: Lazy<ArrayList<*>> = lazy { ArrayList<Any>(0) }
    private val dataModel: Lazy<Base_DataModel> = lazy { Base_DataModel() }
    private val chartsView: Lazy<TransDataChartView> = lazy { TransDataChartView() }
    private val filterView: Lazy<TransDataFilterView> = lazy { TransDataFilterView() }
    private val historyTitleView: Lazy<TransDataHistoryView> = lazy { TransDataHistoryView() }
    private var agentAd: AgentAd? = null
    private var areaId: String? = null
    private var webViewContainer: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var webView: WebView? = null
    private var viewPager: androidx.viewpager2.widget.ViewPager2? = null
    private var lastItemId: Long? = null

    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Property-type values are codes sent as strings. BuyRent uses an empty value, while Buy and
     * Rent use words instead of numbers.
     */
    enum class SPINNER_TAG(val value: String) {
        Apartment("0"),
        Preliminary( "2"),
        CarPark("3"),
        Shop("4"),
        Office("5"),
        BuyRent(""),
        Buy( "buy"),
        Rent("rent")
    }



    lateinit var webViewClient: WebViewClient



    fun bindHistorySection(dataSummary: TransDataSummary?) {

        chartTypeGroup = getMarketTrendView().findViewById<RadioGroup>(R.id.rg_trans_data_history_type)
        val llTransDataHistoryTagType = getMarketTrendView().findViewById<View>(R.id.ll_trans_data_history_tag_type) as LinearLayout
        val title = getMarketTrendView().findViewById<TextView>(R.id.section_title)
        title.text = resources.getString(R.string.deal_data_detail_recent_sold_lease)
        // Both containers are emptied first, so calling this method again rebuilds the spinner and
        // radio buttons instead of adding duplicates.
        llTransDataHistoryTagType.removeAllViews()
        chartTypeGroup?.removeAllViews()



        // Type code "0" gets the land-registry layout: the history spinner, with the land-registry
        // radio button checked. Other codes get the latest-transaction layout with the latest
        // button checked. The checked-change listener is only attached in the non-"0" branch.
        if(dataSummary?.typeCode == "0"){
            llTransDataHistoryTagType.addView(createTypeSpinner(historyItems))
            chartTypeGroup?.addView(createRadioButton(R.id.trans_latest_data, getString(R.string.dealData_lastest_trans), false, false))
            chartTypeGroup?.addView(createRadioButton(R.id.trans_land_reg_data, dataSummary.landRegName ?: getString(R.string.dealData_land_reg), true, true))
            // The adapter is told to select land-registry data for apartments, to match the
            // checked land-registry radio button.
            recyclerView?.adapter?.let {  (it as TransDataAdapter).updateSelection(Pair(true, SPINNER_TAG.Apartment)) }

        }else{



            llTransDataHistoryTagType.addView(createTypeSpinner(spinnerItems))
            chartTypeGroup?.addView(createRadioButton(R.id.trans_latest_data, dataSummary?.latestName ?: getString(R.string.furniture_visited_dataName), true, true))
            chartTypeGroup?.addView(createRadioButton(R.id.trans_land_reg_data, dataSummary?.landRegName ?: getString(R.string.furniture_visited_dataName), false, true))
            this.chartTypeGroup?.setOnCheckedChangeListener(object : RadioCheckedListener() {
                override fun onChecked(radioGroup: RadioGroup?, i: Int) {
                Log.i(logTag, "trans_latest_data id ${radioGroup?.checkedRadioButtonId} i" + i)
                when (radioGroup?.checkedRadioButtonId) {
                    R.id.trans_latest_data -> {
                        // Both radio choices send the same area request and differ only in
                        // "get_landreg_data" ("0" here, "1" for land registry). If there is no
                        // area id, no request is sent, but the spinner, adapter selection and
                        // category are still updated.
                        getAreaIdValue()?.let { areaIdValue -> requestTransData(mapOf("action" to "get_transaction_data_area", "area_id" to areaIdValue, "from_property_detailpage" to "0", "get_landreg_data" to "0", "is_building" to "1")) }
                        llTransDataHistoryTagType.removeAllViews()
                        llTransDataHistoryTagType.addView(createSpinner(spinnerItems))
                        recyclerView?.adapter?.let { (it as TransDataAdapter).updateSelection(Pair(false, null)) }
                        // The category id and name follow the selected data source, either the
                        // transaction info or the land-registry info of the summary location. A
                        // missing location gives null.
                        categoryID = dataSummary?.location?.transactionInfo?.id
                        categoryName = dataSummary?.location?.transactionInfo?.name
                    }

                    R.id.trans_land_reg_data -> {
                        getAreaIdValue()?.let { areaIdValue -> requestTransData(mapOf("action" to "get_transaction_data_area", "area_id" to areaIdValue, "from_property_detailpage" to "0", "get_landreg_data" to "1", "is_building" to "1")) }
                        llTransDataHistoryTagType.removeAllViews()
                        llTransDataHistoryTagType.addView(createSpinner(historyItems))
                        recyclerView?.adapter?.let { (it as TransDataAdapter).updateSelection(Pair(true, SPINNER_TAG.Apartment)) }
                        categoryID = dataSummary?.location?.landRegInfo?.id
                        categoryName = dataSummary?.location?.landRegInfo?.name
                    }
                }
                // View for radio button question mark
                val formElementRadioQuestionMark = getMapView().findViewById<TextView>(R.id.formElementRadioQuestionMark)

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
                    builder.setTitle(categoryID)
                    builder.setMessage(categoryID2)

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
                // Set loaded to true
                loaded = true

                // Set the host frame visibility
                hostFrame?.let { AppUtils.setVisible(it, true) }

                // Clear data items and request data
                dataItems.value.clear()
                // The item list is cleared before the new request is made, so rows from the
                // previous data source are not shown mixed with the new results.
                dataModel.value.requestData(true, chartsView.value, filterView.value, historyTitleView.value)
                }
            })
        }
        // This question-mark handler is set on every call, for both type codes. It replaces any
        // click listener set earlier on the same view.
        var formElementRadioQuestionMark = getMarketTrendView().findViewById(R.id.formElementRadioQuestionMark) as TextView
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
            showLatestTransactionDialog(formElementRadioQuestionMark as TextView, dataSummary, this,view)
        }
    }


    /**
     * The section title's visibility is set from hideTitle through AppUtils.toVisibility.
     */
    fun showEstateInfo(info: EstateInfo, hideTitle: Boolean) {
        var tvTitle = createLoadingOverlay().findViewById<View>(R.id.section_title) as TextView
        tvTitle.text = getString(R.string.deal_data_estate_info)
        tvTitle.visibility = AppUtils.toVisibility(hideTitle)

        val llRows = createLoadingOverlay().findViewById<View>(R.id.ll_rows) as LinearLayout



        val dataConfig = mutableListOf<Pair<String, CharSequence?>>()
        // Each field is shown only when it is non-null, non-empty and not the "--" placeholder, so
        // a row never appears with an empty value.
        info.categoryName?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_cat_name), it)) }
        info.grandfatherName?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_grandfather), it)) }
        info.location?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_loc), it)) }
        info.catinfoStart?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_catinfo_start), it)) }
        info.totalUnit?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_catinfo_totalunit), it)) }
        info.totalBlock?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_catinfo_totalblock), it)) }
        info.developer?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_estate_developer), it)) }
        info.managementCompany?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_estate_mangementcompany), it)) }
        info.school?.takeIf { it.isNotEmpty() && it != "--" }?.let { dataConfig.add(Pair(requireContext().getString(R.string.deal_data_estate_school), it)) }

        llRows.removeAllViews()

        // Iterating through the data configuration
        dataConfig.forEachIndexed { index, item ->
            val (key, value) = item
            // Rows are inflated with attachToRoot false and added explicitly below, so the
            // LinearLayout supplies the layout params without adding each row twice.
            val row: View = LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_estate_info_item, llRows, false)
            (row.findViewById<TextView>(R.id.tv_name)).text = key
            (row.findViewById<TextView>(R.id.tv_value)).text = value
            // The bottom divider is hidden on the last row only, so the list does not end with a
            // separator line. With one row, that row has no divider.
            if (dataConfig.size == index + 1) {
                (row.findViewById<View>(R.id.v_bottom_line)).visibility = View.GONE
            }
            llRows.addView(row)
        }
    }

    fun loadFloorPlan(html: String) {

            var tvTitle = getDealListView().findViewById<View>(R.id.section_title) as TextView
            tvTitle.text = getString(R.string.deal_data_floorplan)

            webViewContainer = getDealListView().findViewById<LinearLayout>(R.id.ll_trans_data_detail_webViewContainner)
            webViewContainer?.removeAllViews()

            // The WebView comes from a shared manager instead of being created here; it is
            // attached to this fragment's container after the container has been emptied.
            webView = WebViewManager.getInstance()?.webView
            webView?.webViewClient = webViewClient
            // URLEncoder uses form encoding, which turns spaces into "+"; the next line rewrites
            // those as "%20" so a percent-decoder on the page side gets spaces back. A literal "+"
            // in the HTML is already encoded as "%2B", so it is not touched.
            val encodedHtml=  URLEncoder.encode(html, "utf-8");
            val replacedHtml=     encodedHtml?.replace("+", "%20");
            val data =  mapOf("content" to replacedHtml)

            // The encoded HTML is wrapped in a JSON object with a single "content" key, so quotes
            // and other special characters reach the page as one string value.
            var jsonData = Klaxon().toJsonString(data)

            // The content update is posted to the WebView's message queue, so it runs on the
            // view's thread after anything already queued.
            webView?.let { view -> view.post { updateHtmlContent(view, jsonData) } }
            webViewContainer?.addView(webView)
        }

    fun getAreaIdValue(): String? {
        return areaId
    }


}
