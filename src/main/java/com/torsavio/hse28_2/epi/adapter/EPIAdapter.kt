package com.torsavio.hse28_2.epi.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.EpiConstituentEstatesBinding
import app.binding.EpiReportBinding
import app.binding.EpiReportRowBinding
import app.binding.LatestTransactionBinding
import app.detail.model.ChartButton
import app.detail.model.DetailChart
import app.detail.model.DetailConstituentEstates
import app.detail.model.DetailIndex
import app.detail.model.DetailIntroduction
import app.detail.model.DetailLatestTransaction
import app.detail.model.DetailReport
import app.search.AppNavigation
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.epi.controller.EPIFragment
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * The price index page's sections (introduction, index chart, constituent estates, latest deals,
 * reminder, report), one row per (TAG ordinal, section) pair. Links open through url_check.
 */
class EPIAdapter(val vc: EPIFragment) :
    RecyclerView.Adapter<EPIAdapter.BaseViewHolder>(), AppNavigationDataModelDelegate {
    private var items: List<Pair<Int, Any>> = emptyList()
    private val charts = mutableSetOf<LineChart>()
    private val navigationModel: AppNavigationDataModel by lazy {
        AppNavigationDataModel(vc.requireContext()).also { it.delegate = this }
    }

    fun updateItems(newItems: List<Pair<Int, Any>>) {
        items = newItems
        notifyDataSetChanged()
    }

    /** Drops the selected point of every chart shown. */
    fun clearHighlights() {
        charts.forEach { it.highlightValues(null) }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].first

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TAG.ConstituentEstates.ordinal -> EstatesViewHolder(EpiConstituentEstatesBinding.inflate(inflater, parent, false))
            TAG.LatestTransaction.ordinal -> LatestTransactionViewHolder(LatestTransactionBinding.inflate(inflater, parent, false))
            TAG.Report.ordinal -> ReportViewHolder(EpiReportBinding.inflate(inflater, parent, false))
            TAG.EdpiChart.ordinal -> ChartViewHolder(rowLayout(parent))
            TAG.Separate.ordinal -> BaseViewHolder(inflater.inflate(R.layout.detail_divide, parent, false))
            else -> TextRowsViewHolder(rowLayout(parent))
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[position].second
        when (holder) {
            is EstatesViewHolder -> holder.bind(item as DetailConstituentEstates)
            is LatestTransactionViewHolder -> holder.bind(item as DetailLatestTransaction)
            is ReportViewHolder -> holder.bind(item as DetailReport)
            is ChartViewHolder -> holder.bind(item as DetailChart)
            is TextRowsViewHolder -> when (item) {
                is DetailIntroduction -> holder.bindIntroduction(item)
                else -> holder.bindTexts(listOf(item.toString()))
            }
        }
    }

    /** A row as wide as the list, its parts one under another. */
    private fun rowLayout(parent: ViewGroup) = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /** Rows of text in a vertical layout; a row with a url opens it. */
    inner class TextRowsViewHolder(private val layout: LinearLayout) : BaseViewHolder(layout) {
        fun bindTexts(texts: List<String?>, urls: List<String?> = emptyList()) {
            layout.removeAllViews()
            texts.forEachIndexed { index, text ->
                if (text.isNullOrEmpty()) return@forEachIndexed
                layout.addView(textRow(layout, text, urls.getOrNull(index)))
            }
        }

        fun bindIntroduction(item: DetailIntroduction) {
            val buttons = listOfNotNull(item.detailEpiLearnMoreBtn, item.detailEpiHistoricalDataBtn)
            bindTexts(
                listOf(item.detailTitle, item.detailSubTitle1, item.detailSubTitle2, item.detailSubTitle3, item.detailEpiDesc,
                    indexText(item.detailEpiIndex), indexText(item.detailEriIndex), item.detailEpiDefinitionDesc) + buttons.map { it.name },
                List(8) { null } + buttons.map { it.url }
            )
        }

        private fun indexText(index: DetailIndex?): String? = index?.let {
            listOfNotNull(it.detailTitle, it.detailIndexName, it.detailIndex,
                it.detailDiffPercentageMonthName?.let { name -> "$name ${it.detailDiffPercentageMonth.orEmpty()}" }).joinToString(" ")
        }
    }

    /** The index chart: its title and one line per series (the points in their x-axis order). */
    inner class ChartViewHolder(private val layout: LinearLayout) : BaseViewHolder(layout) {
        fun bind(item: DetailChart) {
            charts.removeAll { it.parent === layout }
            layout.removeAllViews()
            (item.chartTitle ?: item.detailTitle)?.let { layout.addView(textRow(layout, it, null)) }
            val chart = LineChart(layout.context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((item.chartHeight ?: 250) * resources.displayMetrics.density).toInt())
            }
            val sets = item.datas.orEmpty().filterNotNull().map { series ->
                val entries = series.values.orEmpty().mapIndexedNotNull { i, v -> v?.value?.toFloatOrNull()?.let { Entry(i.toFloat(), it) } }
                LineDataSet(entries, series.seriesTitle).apply {
                    series.seriesColor?.let { runCatching { color = Color.parseColor(it) } }
                }
            }
            chart.data = LineData().apply { sets.forEach { addDataSet(it) } }
            // the x axis under the chart, its points named by their months
            val months = item.datas.orEmpty().filterNotNull().firstOrNull()?.values.orEmpty().map { it?.chartXAxisValue.orEmpty() }
            chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
            chart.xAxis.granularity = 1f
            chart.xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String = months.getOrNull(value.toInt()).orEmpty()
            }
            charts.add(chart)
            layout.addView(chart)
        }
    }

    /** The estates the index is made of: name, price per ft² and its monthly change; a row opens its estate. */
    inner class EstatesViewHolder(private val binding: EpiConstituentEstatesBinding) : BaseViewHolder(binding.root) {
        fun bind(item: DetailConstituentEstates) {
            binding.tvConstituentEstates.text = item.detailTitle
            binding.tvPreMonth.text = item.epiDistrictsSaleableSqpriceTitle
            binding.llPopularEstatesList.removeAllViews()
            val estates = item.items.orEmpty().filterNotNull()
            binding.tvNoRelevantInfo.visibility = if (estates.isEmpty()) View.VISIBLE else View.GONE
            estates.forEach {
                binding.llPopularEstatesList.addView(textRow(binding.llPopularEstatesList,
                    "${it.detailName.orEmpty()}  ${it.detailActSqprice.orEmpty()}  ${it.detailCompareMonthly.orEmpty()}", it.detailUrl))
            }
        }
    }

    /** The latest deals of the index's estates; a row opens the deal, "more" the full list. */
    inner class LatestTransactionViewHolder(private val binding: LatestTransactionBinding) : BaseViewHolder(binding.root) {
        fun bind(item: DetailLatestTransaction) {
            binding.tvLatestTrans.text = item.detailTitle
            binding.llTransDataHistoryList.removeAllViews()
            val deals = item.items.orEmpty()
            binding.tvEstateNoRecord.visibility = if (deals.isEmpty()) View.VISIBLE else View.GONE
            deals.forEach {
                binding.llTransDataHistoryList.addView(textRow(binding.llTransDataHistoryList,
                    listOfNotNull(it.detailDate, it.detailCatname, it.detailPrice, it.detailSaleableArea, it.detailSqpriceBySaleableArea).joinToString("  "), it.detailUrl))
            }
            val more: ChartButton? = item.detailMoreEstatesBtn
            binding.tvDetailMore.visibility = if (item.isMoreBtn == true && more != null) View.VISIBLE else View.GONE
            binding.tvDetailMore.text = more?.name
            binding.tvDetailMore.setOnClickListener(urlClick(more?.url ?: item.transactionMoreUrl))
        }
    }

    /** The index's reports (news items); a row opens its article. */
    inner class ReportViewHolder(private val binding: EpiReportBinding) : BaseViewHolder(binding.root) {
        fun bind(item: DetailReport) {
            binding.titleText.text = item.detailTitle
            binding.reportList.removeAllViews()
            item.newsMatch.orEmpty().forEach { news ->
                val row = EpiReportRowBinding.inflate(LayoutInflater.from(binding.root.context), binding.reportList, false)
                row.newsDate.text = news.search_date
                row.llContent.addView(textRow(row.llContent, news.searchTitle, null))
                row.root.setOnClickListener(urlClick(news.searchUrl))
                binding.reportList.addView(row.root)
            }
            binding.moreButton.text = item.detailMoreBtn?.name
            binding.moreButton.visibility = if (item.detailMoreBtn?.url.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.moreButton.setOnClickListener(urlClick(item.detailMoreBtn?.url))
        }
    }

    private fun textRow(parent: ViewGroup, text: String, url: String?): TextView =
        TextView(parent.context).apply {
            this.text = text
            setPadding(24, 12, 24, 12)
            if (!url.isNullOrEmpty()) {
                setTextColor(context.getColor(R.color.color_green))
                setOnClickListener(urlClick(url))
            }
        }

    private fun urlClick(url: String?) = object : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            if (!url.isNullOrEmpty()) navigationModel.checkAppUrl(url)
        }
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
    }

    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (!vc.isAdded) return
        AppPreferences.putString("appEntry", "epi")
        appNavigation?.navigateToPage(R.id.epi_fragment_container, vc.childFragmentManager)
    }

    enum class TAG {
        Introduction, EdpiChart, ConstituentEstates, LatestTransaction, DealDataDetailForRefereOnly, Report, Separate
    }
}
