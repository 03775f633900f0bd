package com.torsavio.hse28.schoolnet.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.DetailCardsSliderBinding
import app.binding.PropertySliderCardBinding
import app.card.InnovationMobileCardSlider
import app.detail2.NewsItem
import app.school.GoogleMap2
import app.school.Hotproperty
import app.search.AppNavigation
import app.search.HeaderNavigationsItem
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.createTextView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.schoolnet.controller.SchoolnetDetailFragment
import com.torsavio.hse28_2.serviceaptment.model.syrolio.DetailTablePairItem
import hk.com.squarefoot.app.R

/**
 * Rows of a school's detail page, as SchoolnetDetailFragment.buildItems lists them: one
 * (TAG ordinal, payload) pair per row. Links (navigation path, cards, "more", popular estates,
 * news) go through the app's url check and open in the detail's own container.
 */
class SchoolnetDetailAdapter(val fragment: SchoolnetDetailFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), AppNavigationDataModelDelegate {

    enum class TAG { HeaderNavigations, Separate, DetailInfos, BuyRentSlider, News, DistrictPopular, Map }

    val logTag = "SchoolnetDetailAdapter"
    var delegate: SchoolnetDetailAdapterDelegate? = null
    private var rows: List<Pair<Int, Any>> = emptyList()

    /** Created on first use: requireContext() throws before the fragment is attached. */
    private val navigationModel by lazy {
        AppNavigationDataModel(fragment.requireContext()).apply { delegate = this@SchoolnetDetailAdapter }
    }

    fun interface SearchHandler { fun search(url: String) }
    fun interface TextClickHandler { fun onTextClicked(text: String) }
    fun interface Presenter { fun loadUrl(url: String) }
    fun interface RemarkHandler { fun onRemarkClicked(url: String) }

    /** A link of the page is resolved by the app's url check (answer in didRecieveDataUpdate). */
    val searchHandler = SearchHandler { navigationModel.checkAppUrl(it) }
    private val presenter = Presenter { searchHandler.search(it) }
    fun presenter() = presenter
    /** A facts-table value that is a link (the school's website) opens in the in-app browser. */
    fun getTextClickHandler() = TextClickHandler { searchHandler.search(it) }

    fun setItems(items: List<Pair<Int, Any>>) {
        rows = items
        notifyDataSetChanged()
    }

    /** Position of the first row of the given TAG ordinal, -1 when the page has none. */
    fun positionOf(tag: Int) = rows.indexOfFirst { it.first == tag }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].first

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TAG.HeaderNavigations.ordinal -> NavigationHolder(inflater.inflate(R.layout.detail_header_navigations, parent, false))
            TAG.DetailInfos.ordinal -> TableInfoHolder(inflater.inflate(R.layout.detail_table_info, parent, false))
            TAG.BuyRentSlider.ordinal -> BuyRentSection(DetailCardsSliderBinding.inflate(inflater, parent, false))
            TAG.News.ordinal -> NewsHolder(inflater.inflate(R.layout.detail_news, parent, false) as LinearLayout)
            TAG.DistrictPopular.ordinal -> RemarkHolder(inflater.inflate(R.layout.detail_tag, parent, false) as LinearLayout)
            TAG.Map.ordinal -> MapHolder(inflater.inflate(R.layout.detail_map, parent, false))
            else -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.detail_divide, parent, false)) {}
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = rows[position].second
        when (holder) {
            is NavigationHolder -> holder.bind(item as List<HeaderNavigationsItem>)
            is TableInfoHolder -> holder.bind(item as DetailTablePairItem)
            is BuyRentSection -> holder.bind(item as Map<Int, InnovationMobileCardSlider>)
            is NewsHolder -> holder.bind(item as List<NewsItem>)
            is RemarkHolder -> holder.bind(item as List<Hotproperty>)
            is MapHolder -> holder.bind(item as GoogleMap2)
        }
    }

    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (!fragment.isAdded) return
        appNavigation?.navigateToPage(
            R.id.schoolnet_detail_fragment_container, fragment.childFragmentManager,
            activity = fragment.requireActivity(), addToBackStack = true
        )
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (fragment.isAdded) fragment.showError(errorMsg, errorCode)
    }

    /** The navigation path (district > school net > school); each step is a link. */
    inner class NavigationHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val navigations: FlexboxLayout = view.findViewById(R.id.detail_navigations)

        fun bind(items: List<HeaderNavigationsItem>) {
            navigations.removeAllViews()
            items.forEachIndexed { index, item ->
                val prefix = if (index > 0) " > " else ""
                navigations.addView(navigations.context.createTextView(text = prefix + item.name, textSize = 12f).apply {
                    if (item.link.isNotEmpty()) setOnClickListener(SearchTextClickListener(item.link, this@SchoolnetDetailAdapter))
                })
            }
        }
    }

    /** One line of the facts table; a value that is a link can be tapped. */
    inner class TableInfoHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameText: TextView = view.findViewById(R.id.tv_detail_table_info_name)
        private val valueText: TextView = view.findViewById(R.id.tv_detail_table_info_value)

        fun bind(item: DetailTablePairItem) {
            nameText.text = item.name
            valueText.text = item.value
            val link = item.value?.takeIf { it.startsWith("http") }
            valueText.setOnClickListener(link?.let { DetailTextClickListener(it, this@SchoolnetDetailAdapter) })
        }
    }

    /** Listings near the school: one plan (buy, rent, car park) at a time, picked by the radio buttons. */
    inner class BuyRentSection(val binding: DetailCardsSliderBinding) : RecyclerView.ViewHolder(binding.root) {
        private var sliders: Map<Int, InnovationMobileCardSlider> = emptyMap()

        fun bind(item: Map<Int, InnovationMobileCardSlider>) {
            sliders = item
            val group = binding.buyRentGroup
            group.setOnCheckedChangeListener(null)
            group.clearCheck()
            group.removeAllViews()
            binding.titleText.visibility = View.GONE
            item.keys.forEach { key ->
                group.addView(RadioButton(group.context).apply {
                    id = key + 1
                    text = group.resources.getString(
                        when (key) {
                            Property_Key.BuyRent.RENT.ordinal -> R.string.plan_rent
                            Property_Key.MobilePageChannel.CARPARK.ordinal -> R.string.estate_detail_property_carpark
                            else -> R.string.plan_buy
                        }
                    )
                })
            }
            group.setOnCheckedChangeListener { _, checkedId -> showPlan(checkedId - 1) }
            item.keys.firstOrNull()?.let { group.check(it + 1) }
        }

        private fun showPlan(key: Int) {
            val slider = sliders[key] ?: return
            val cardsLayout = binding.inspirationSection
            cardsLayout.removeAllViews()
            slider.cards?.filterNotNull()?.forEach { card ->
                val cardBinding = PropertySliderCardBinding.inflate(LayoutInflater.from(cardsLayout.context), cardsLayout, false)
                cardBinding.tvTitle.text = card.title
                cardBinding.tvTitleSub.text = card.subTitle
                cardBinding.tvPrice.text = card.price
                cardBinding.tvDesc.text = card.desc
                cardBinding.root.setOnClickListener(SearchItemClickListener(card, this@SchoolnetDetailAdapter))
                cardsLayout.addView(cardBinding.root)
            }
            binding.showMoreText.visibility = if (slider.isShowMoreBtn) View.VISIBLE else View.GONE
            binding.showMoreText.text = slider.moreBtn?.show_word
            binding.showMoreText.setOnClickListener(SearchHistoryClickListener(slider, this@SchoolnetDetailAdapter))
        }
    }

    /** Related news: title and date per article; a tap opens the article. */
    inner class NewsHolder(private val layout: LinearLayout) : RecyclerView.ViewHolder(layout) {
        fun bind(items: List<NewsItem>) {
            layout.removeAllViews()
            items.forEach { news ->
                val row = LayoutInflater.from(layout.context).inflate(R.layout.detail_news_row, layout, false)
                row.findViewById<TextView>(R.id.tv_news_title).text = news.title
                row.findViewById<TextView>(R.id.tv_news_date).text = news.date
                row.setOnClickListener(PresenterActionClickListener(this@SchoolnetDetailAdapter, news))
                layout.addView(row)
            }
        }
    }

    /** The district's popular estates, as tags; a tag with a link opens it. */
    inner class RemarkHolder(private val layout: LinearLayout) : RecyclerView.ViewHolder(layout) {
        fun getRemarkHandler() = RemarkHandler { searchHandler.search(it) }

        fun bind(items: List<Hotproperty>) {
            layout.removeAllViews()
            val tags = FlexboxLayout(layout.context).apply { flexWrap = com.google.android.flexbox.FlexWrap.WRAP }
            items.forEach { item ->
                tags.addView(layout.context.createTextView(text = item.name, textSize = 12f, button = true).apply {
                    setOnClickListener(RemarkClickListener(item, this@RemarkHolder))
                })
            }
            layout.addView(tags)
        }
    }

    /** The school's place on a static map picture; a tap opens the map. */
    inner class MapHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val mapImage: ImageView = view.findViewById(R.id.img_detail_intro_map)

        fun bind(map: GoogleMap2) {
            map.staticMapUrl?.takeIf { it.isNotEmpty() }?.let { Glide.with(mapImage).load(it).into(mapImage) }
            itemView.setOnClickListener(MapButtonClickListener(this@SchoolnetDetailAdapter, map))
        }
    }
}
