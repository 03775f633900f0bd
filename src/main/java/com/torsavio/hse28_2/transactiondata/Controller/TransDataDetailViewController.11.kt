package com.torsavio.hse28_2.transactiondata.Controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.torsavio.hse28_2.basic.controller.Filter.ViewClickListener
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.transactiondata.Adapter.TransDataAdapter
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailListDataModel
import com.torsavio.hse28_2.transactiondata.Model.TransDataMapModel
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import hk.com.squarefoot.app.R
import ph.AgentAd
import sh.DistrictRanking
import sh.NewsItem

class TransDataDetailViewController : BaseFragment() , Base_DataModelDelegate, Base_TableViewControllerDelegate, TransDataActionDataModelDelegate, TransDataDetailActionDataModelDelegate, TransDataDetailDataModelDelegate,
    AppNavigationDataModelDelegate, OnChartValueSelectedListener, ImageListAdapterDelegate, VideoViewControllerDelegate,
    ImgeSliderViewControllerDelegate{

    var viewPager: ViewPager2? = null
    var axisColors: Array<Int>? = null
    var dataId: String? = null
    var areaId: String? = null
    var lastItemId: Long? = null
    var categoryName2: String? = null

    companion object {
        /**
         * Builds the fragment with its three values in arguments, so they survive re-creation and
         * are read back in onCreate.
         */
        fun newInstance(url: String?, catID: String?, catname: String?): TransDataDetailViewController {
            val controller = TransDataDetailViewController()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("catID", catID)
            bundle.putString("catname", catname)
            controller.arguments = bundle
            return controller
        }
    }

    /**
     * Created on first access, with this controller set as delegate before the model is returned.
     */
    val listDataModel: TransDataDetailListDataModel by lazy {
        val dataModel = TransDataDetailListDataModel()
        dataModel.delegate = this@TransDataDetailViewController
        dataModel
    }

    /**
     * Created on first access, with this controller set as the model's delegate.
     */
    val chartDataModel2: TransDataMapModel by lazy {
        val model = TransDataMapModel()
        model.delegate = this
        model
    }

    /**
     * This model gets no delegate here.
     */
    val actionDataModel2: TransDataDetailActionDataModel by lazy {
        val model = TransDataDetailActionDataModel()
        model
    }

    /**
     * Inflated with no parent, so the root's layout params from XML are not applied until the view
     * is added to a container. The same holds for the other lazily inflated views below.
     */
    val chartsView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.transactiondata_chart_view, null)
    }

    private val historyTitleView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_section_view, null)
    }

    val floorPlanView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_estates_section_with_empty_collectionview_section, null)
    }

    val headerView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_price_view, null)
    }

    private val filterSectionView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_section_view, null)
    }

    val dealListView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_estates_section_with_empty_collectionview_section, null)
    }

    val summaryView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.transactiondata_summary_view, null)
    }

    /**
     * This uses the same layout as floorPlanView and dealListView. Each lazy property inflates its
     * own separate instance.
     */
    val loadingOverlay: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_estates_section_with_empty_collectionview_section, null)
    }

    private val priceSectionView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_section_view, null)
    }

    private val newsSectionView: View by lazy {
        LayoutInflater.from(requireContext()).inflate(R.layout.feature_section_view, null)
    }

    fun showDistrictRanking(districtRanking: DistrictRanking) {
        (getVolumeView().findViewById<View>(R.id.section_title) as TextView).text = districtRanking.title
        val popularEstateRows = getVolumeView().findViewById<View>(R.id.ll_rows) as LinearLayout
        // Rows are removed before rebuilding, so calling this again with a new ranking does not
        // stack duplicate rows.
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

            // Ranks are shown from 1, so the first estate reads "1.".
            estateNoView.text = "${estateIndex + 1}."

            estateNameView.text = estate.name
            // A price of exactly the string "0" hides the whole building-area block, change and
            // price together. Any other value, including an empty string, is shown.
            if (estate.sqPrice == "0") {
                ll_estate_pct.visibility = View.GONE

            } else {
                ll_estate_pct.visibility = View.VISIBLE
                // The colour is picked from the signed value before the minus sign is stripped.
                // The text then shows only the size of the change, for example "-3.2" becomes
                // "3.2%", and the colour alone shows its direction.
                applyChangeColor(estate.pctChange.toString(), estatePctChangeView)
                estatePctChangeView.text = estate.pctChange.toString().replace("-", "") + "%"
                estateSqPriceView.text = view.context.getString(R.string.property_list_building) + "$" + estate.sqPrice
            }

            // Same rule for the saleable-area block: "0" hides it.
            if (estate.actSqPrice == "0") {
                ll_estate_act.visibility = View.GONE
            } else {
                ll_estate_act.visibility = View.VISIBLE
                applyChangeColor(estate.actPctChange.toString(), estatePctActChangeView)
                estatePctActChangeView.text = estate.actPctChange.toString().replace("-", "") + "%"
                estateSqActPriceView.text = view.context.getString(R.string.property_list_salesable) + "$" + estate.actSqPrice
            }

            // estateIndex is zero-based, so index + 1 equal to the item count marks the last row.
            // Its bottom divider is hidden.
            if (districtRanking.items.size == estateIndex + 1)
                bottomLine.visibility = View.GONE

            view.setOnClickListener(object :ViewClickListener{
                override fun onClick(v: View) {
                    getNavigationModelOf(this@TransDataDetailViewController).navigateTo(estate.id)
                }
            })

            popularEstateRows.addView(view)

        }

    }

    fun showRelatedNews(relatedNews: List<NewsItem>, isHide: Boolean) {
        (getLoadingView().findViewById<View>(R.id.section_title) as TextView).text = getString(R.string.deal_data_related_news)
        val titleView = (getLoadingView().findViewById<View>(R.id.section_title) as TextView)
        titleView.visibility = AppUtils.toVisibility(isHide)

        val newsItemRow = getLoadingView().findViewById<View>(R.id.ll_rows) as LinearLayout
        // Cleared before rebuilding so repeated calls replace the news rows instead of appending.
        newsItemRow.removeAllViews()

        relatedNews.forEachIndexed { _, element ->
            val newsItemView = LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_news_item, newsItemRow, false)
            val imageView = newsItemView.findViewById<View>(R.id.img_item_photo) as ImageView
            val newsTitleView = newsItemView.findViewById<View>(R.id.tv_title) as TextView
            val newsContentView = newsItemView.findViewById<View>(R.id.tv_content) as TextView
            val dateView = newsItemView.findViewById<View>(R.id.tv_date) as TextView
            val bottomLine = newsItemView.findViewById<View>(R.id.v_bottom_line)

            // With no photos, nothing is loaded into the image view, so it keeps whatever the
            // layout provides.
            if(element.photos.size > 0)
            {
                Glide.with(requireContext())
                .load(AppUtils.imageUrl(element.photos.first().url))
                .apply(RequestOptions().l())
                .k(R.drawable.image_loading_photo)
                .a0(R.drawable.image_loading_photo)
                .h()
                .into(imageView)
            }

            newsTitleView.text = element.title
            newsContentView.text = element.content
            dateView.text = element.date

            // The rows were cleared above, so childCount + 1 equals the list size only while
            // building the last item. Its divider is hidden so no line sits under the final news
            // row.
            if(relatedNews.size == newsItemRow.childCount + 1)
                bottomLine.visibility = View.GONE

            newsItemView.setOnClickListener {
                openNewsDetail(element, this, it)
            }

            newsItemRow.addView(newsItemView)
        }
    }

    /**
     * The returned spinner is not attached to any layout here. The caller decides where it goes.
     */
    fun createTypeSpinner(data: List<SpinnerItem>): Spinner {

        val spinner = Spinner(requireContext())
        spinner.setPopupBackgroundResource(R.drawable.tag_label_shape) //select color
        spinner.setBackgroundResource(R.drawable.tag_label_shape)
        val adapter = ItemSpinnerAdapter(requireContext(), data)
        spinner.adapter = adapter
        spinner.setSelection(0, false)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View, position: Int, id: Long
            ) {
                // Any earlier "type" entry is dropped first, so the request parameters hold at
                // most one type filter after each selection.
                getRequestParams()?.removeIf { it.first == "type" }

                // An item with a null or empty typeValue adds no "type" parameter, which leaves
                // the list unfiltered by type.
                if ((data[position].typeValue?.count() ?: 0) > 0) {
                    data[position].typeValue?.let {
                        getRequestParams()?.add(
                            Pair(
                                "type", it
                            )
                        )
                        // The adapter is cast to TransDataAdapter, so this branch expects the
                        // recycler to use that adapter.
                        getRecyclerView()?.adapter?.let { recyclerAdapter ->
                            (recyclerAdapter as TransDataAdapter).setSpinnerTag(Pair(true,
                                getSpinnerTag(this@TransDataDetailViewController, it)
                            ))
                        }
                    }
                }

                // A new request goes out only when isReady reports false. The list is cleared
                // first so the fresh results replace the old rows rather than being appended.
                if (!isReady(this@TransDataDetailViewController)) {
                    getDataList().clear()
                    // The first argument is passed as true, and the current params, key and option
                    // are read again after the "type" change above.
                    getDataModel().requestData(
                        true,
                        this@TransDataDetailViewController.getRequestParams(),
                        this@TransDataDetailViewController.getRequestKey(),
                        this@TransDataDetailViewController.getRequestOption()
                    )
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        return spinner
    }

    fun showDealHistorySection() {

        val titleView = (getFilterView().findViewById<View>(R.id.section_title) as TextView)
        titleView.text = getString(R.string.deal_data_units_deal_history)

        val dealHistoryItemRow = getFilterView().findViewById<View>(R.id.ll_rows) as LinearLayout
        // Cleared first so repeated calls leave exactly one history row.
        dealHistoryItemRow.removeAllViews()

        val dealHistoryItemView = LayoutInflater.from(requireContext()).inflate(R.layout.trans_data_detail_click_row, dealHistoryItemRow, false)
        val dealHistoryNameView = dealHistoryItemView.findViewById<View>(R.id.tv_name) as TextView
        dealHistoryNameView.text = getString(R.string.deal_data_units_deal_history_check)
        val bottomLine = dealHistoryItemView.findViewById<View>(R.id.v_bottom_line)
        // This section always has a single row, so its divider is always hidden.
        bottomLine.visibility = View.GONE

        dealHistoryItemView.setOnClickListener {
            requestHistory(this, it)
        }

        dealHistoryItemRow.addView(dealHistoryItemView)

    }

    fun showAgentAd(agentAd: AgentAd?) {
        // Nothing is shown or made clickable unless agentAd, its detail, contact info and contacts
        // list are all non-null. Only the first contact is used, for both display and the click
        // action.
        agentAd?.detail?.contactInfo?.contacts?.get(0)?.let { contact ->

            val imageView = getPriceHeaderView().findViewById<View>(R.id.iv_icon)
            val titleView = getPriceHeaderView().findViewById<View>(R.id.tv_title)
            val subTitleView = getPriceHeaderView().findViewById<View>(R.id.tv_sub_title) as TextView?
            subTitleView?.visibility = View.VISIBLE
            val bottomLine = getPriceHeaderView().findViewById<View>(R.id.v_bottom_line_12)
            // The subtitle and the divider are made visible only on this path, so without a usable
            // contact they keep their layout state.
            bottomLine.visibility = View.VISIBLE
            (titleView as TextView?)?.apply {
                text = agentAd.detail?.name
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
                text = agentAd.detail?.subtitle
            }


            // The whole header is the tap target, and the tap opens WhatsApp for the first
            // contact.
            getPriceHeaderView().setOnClickListener {
                openWhatsApp(contact, this, it)
            }

        }
    }


    /**
     * The argument keys must match those written in newInstance. If any is missing, the matching
     * field stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataId = arguments?.getString("url")
        areaId = arguments?.getString("catID")
        categoryName2 = arguments?.getString("catname")
        // Passing the fragment as lifecycle owner ties this callback to the fragment, so it is
        // dropped when the fragment is destroyed. Since it is created enabled, back presses go to
        // the completion action instead of the default back handling while the fragment is active.
        activity?.onBackPressedDispatcher?.addCallback(
            this, object : OnBackPressedCallback(
                true // default to enabled
            ) {
                override fun handleOnBackPressed() {
                    getCompletionAction(this@TransDataDetailViewController)?.invoke()
                }
            })
    }

}
