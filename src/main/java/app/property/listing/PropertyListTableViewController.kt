package app.property.listing

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.PropertyListRowBinding
import app.menu2.BaseItemAdapter
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import hk.com.squarefoot.app.R

/**
 * The property search list's adapter: one property_list_row per SearchRender of the list's items,
 * with the listing highlighted that the search named (highlight_property_id).
 */
class PropertyListTableViewController(private val fragment: Fragment) : BaseItemAdapter() {
    private var items: List<SearchRender> = emptyList()
    private var highlightedId: String? = null

    class RowHolder(val binding: PropertyListRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onItemsChanged(items: List<Any>) {
        this.items = items.filterIsInstance<SearchRender>()
        notifyDataSetChanged()
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    fun highlight(propertyId: String) {
        highlightedId = propertyId
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        RowHolder(PropertyListRowBinding.inflate(LayoutInflater.from(fragment.requireContext()), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = (holder as RowHolder).binding
        val render = items[position]
        row.tvItemTitle.text = render.searchTitle
        row.tvItemPrice.text = render.searchPriceDesc
        row.tvItemDistrictWithGolden.text = listOf(render.searchDistrictName, render.searchCatName).filter { !it.isNullOrEmpty() }.joinToString(" ")
        row.tvSaleBuildAreaRoom.text = listOf(render.searchSalesArea, render.searchRoom).filter { !it.isNullOrEmpty() }.joinToString(" ")
        row.tvItemSalesAreaUnitPrice.text = render.searchSalesAreaUnitPrice
        row.tvItemSearchUnitDesc.text = render.searchUnitDesc
        row.tvItemSold.visibility = if (render.searchIsSold || render.searchIsLeased) View.VISIBLE else View.GONE
        row.tvItemIsPremiumAds.visibility = if (render.searchIsPremiumAds) View.VISIBLE else View.GONE
        row.root.setBackgroundColor(if (render.searchAdid == highlightedId || render.searchWithHighLight) Color.parseColor("#FFF8E1") else Color.TRANSPARENT)
        row.root.setOnClickListener(RowClickListener(render))
    }

    /**
     * A row's tap (as SearchCardClickListener does for the card): the row's app pointer when it has a
     * target URL, else the listing's detail page, both in the host's PropertyDetail container.
     */
    inner class RowClickListener(private val render: SearchRender) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            if (!fragment.isAdded) return
            val pointer = render.searchAppPointer
            if (!pointer?.targetUrl.isNullOrEmpty()) {
                pointer?.navigateToPage(R.id.PropertyDetail, fragment.parentFragmentManager, sourceFragment = fragment)
            } else render.detail?.let { detail ->
                val controller = PropertyDetailViewController.newInstance(detail.detailUrl, false)
                controller.detailRender = detail
                showFragment(R.id.PropertyDetail, controller, fragment.parentFragmentManager, controller.logTag)
            }
        }
    }
}
