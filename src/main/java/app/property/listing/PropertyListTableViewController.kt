package app.property.listing

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.PropertyListRowBinding
import app.menu2.BaseItemAdapter
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender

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
    }
}
