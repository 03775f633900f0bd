package com.torsavio.hse28_2.newproperties.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.NewPropertiesCellBinding
import app.menu2.BaseItemAdapter
import chart.Chart
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.History
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.newproperties.Controller.NewPropertyItem
import com.torsavio.hse28_2.newproperties.viewmodel.NewPropertiesCellVM
import hk.com.squarefoot.app.R
import image.Item2
import me.kosert.flowbus.GlobalBus

/**
 * Rows of the new-developments search list: an optional header (count and mode label), one
 * NewPropertiesCellVM row per Item2, and the footer. A row tap posts a NewPropertyItem (what the
 * detail screen reads) and opens the item's new-properties detail target in the search screen's
 * detail container through the app's navigation.
 */
class NewPropertiesListAdapter(private val context: Context, private var delegate: NewPropertiesListAdapterDelegate?) : BaseItemAdapter() {

    private val typeHeader = 0
    private val typeCell = 1
    private val typeFooter = 2

    private var items: List<Item2> = listOf()
    private var footerView: View? = null
    private var office = false
    private var showHeader = false
    private var hasCriteria = false
    private var count = 0
    private var favFollowStatus = ""
    private var chart: Chart? = null

    fun setDelegate(delegate: NewPropertiesListAdapterDelegate?) { this.delegate = delegate }
    fun setOffice(office: Boolean) { this.office = office }
    fun setHasCriteria(hasCriteria: Boolean) { this.hasCriteria = hasCriteria }
    fun setChartData(chart: Chart) { this.chart = chart }
    fun setFavFollowStatus(status: String) { favFollowStatus = status; refreshHeader() }
    fun setCount(count: Int) { this.count = count; refreshHeader() }
    fun setShowHeader(show: Boolean) { showHeader = show; notifyDataSetChanged() }
    fun refreshHeader() { if (showHeader) notifyItemChanged(0) }

    fun setFooterView(footer: View) {
        footerView = footer
        notifyDataSetChanged()
    }

    override fun onItemsChanged(items: List<Any>) {
        this.items = items.filterIsInstance<Item2>()
        notifyDataSetChanged()
    }

    private fun headerCount() = if (showHeader) 1 else 0

    override fun getItemCount(): Int = headerCount() + items.size + (if (footerView != null) 1 else 0)

    override fun getItemViewType(position: Int): Int = when {
        position < headerCount() -> typeHeader
        position - headerCount() < items.size -> typeCell
        else -> typeFooter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        typeCell -> CellHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.new_properties_list_row, parent, false))
        typeHeader -> object : RecyclerView.ViewHolder(TextView(parent.context)) {}
        else -> object : RecyclerView.ViewHolder(footerView!!.also { (it.parent as? ViewGroup)?.removeView(it) }) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CellHolder -> holder.bind(items[position - headerCount()], position - headerCount())
            else -> (holder.itemView as? TextView)?.takeIf { position < headerCount() }?.text =
                listOf(favFollowStatus, count.toString()).filter { it.isNotEmpty() }.joinToString(" ")
        }
    }

    private fun isFavourite(id: String): Boolean {
        val favs = if (office) DefaultsKeys().new_offices_fav else DefaultsKeys().new_properties_fav
        return favs?.any { it.value == id } == true
    }

    inner class CellHolder(val binding: NewPropertiesCellBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Item2, position: Int) {
            val cellViewModel = NewPropertiesCellVM(item, context, isFavourite(item.id))
            cellViewModel.cellPressed = { openDetail(item, position) }
            binding.root.setOnClickListener { cellViewModel.cellPressed?.invoke() }
            binding.favoriteToggle.isChecked = cellViewModel.isFavourite.value == true
            binding.favoriteToggle.setOnClickListener {
                val favourite = if (office) Favourite(context, DefaultsKeys().new_offices_fav, History.APPLICATION.newPropertiesOffice)
                    else Favourite(context, DefaultsKeys().new_properties_fav, History.APPLICATION.newProperties)
                if (binding.favoriteToggle.isChecked) favourite.add(item.id) else favourite.remove(item.id)
                binding.favoriteToggle.isChecked = isFavourite(item.id)
            }
            binding.viewModel = cellViewModel
            binding.invalidateAll()
            binding.executePendingBindings()
        }
    }

    private fun openDetail(item: Item2, position: Int) {
        val fragment = delegate as? Fragment ?: return
        if (!fragment.isAdded) return
        GlobalBus.post(NewPropertyItem(item.id, item.searchUrl, position, item.detail, office))
        val target = if (office) AppNavigationDataModel.APPLICATION.newPropertyOffice else AppNavigationDataModel.APPLICATION.newProperty
        AppNavigation(null, "", target.tag, item.searchUrl, listOf(AppNavigationDataModel.SUBAPPLICATION.detail.tag), false)
            .navigateToPage(R.id.NewPropertiesDetail, fragment.parentFragmentManager, fragment, tag = "NewPropertiesDetailVC")
    }
}
