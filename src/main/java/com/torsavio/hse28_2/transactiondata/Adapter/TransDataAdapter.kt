package com.torsavio.hse28_2.transactiondata.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.report.TransactionDataListItem
import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataDetailByTypeCellViewModel
import com.torsavio.hse28_2.transactiondata.viewmodel.TransDataDetailCellViewModel
import hk.com.squarefoot.app.R

/**
 * The deal data page's list: its sections (views the page builds, each under its TAG), then the
 * deals, then the views added after them (the list's footer). [itemType] is the row kind of the
 * deals; land-registry records are drawn as rows by type.
 */
open class TransDataAdapter(
    val context: Context,
    val owner: Fragment?,
    val itemType: TAG
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type keys; any ordinal used as an int view type shifts if entries are reordered or
     * inserted.
     */
    enum class TAG {
        VIEW_TYPE_ITEM,
        VIEW_TYPE_DETAIL_ITEM,
        VIEW_TYPE_LOADING,
        VIEW_TYPE_NEWS,
        VIEW_TYPE_WHATSAPP,
        VIEW_TYPE_MAP,
        VIEW_TYPE_TAB,
        VIEW_TYPE_POPULAR_ESTATES_DEAL_DATA,
        VIEW_TYPE_PAGE,
        VIEW_TYPE_HEADER,
        VIEW_TYPE_HEADER_NAVIGATIONS,
        VIEW_TYPE_MENU,
        VIEW_TYPE_INFO,
        VIEW_TYPE_POPULAR_ESTATES,
        VIEW_TYPE_BUY_RENT,
        VIEW_TYPE_TITLE,
        VIEW_TYPE_UNITS_DEAL_HISTORY,
        VIEW_TYPE_AGENTAD,
        VIEW_TYPE_FLOOR_PLAN,
        VIEW_TYPE_PICS,
        VIEW_TYPE_PICS_VIDEO
    }

    /** The page's sections in order, each its view type (a TAG ordinal) and its view. */
    private var itemViews: List<Pair<Int, View>> = emptyList()

    /** The deals shown under the sections. */
    private var dataItems: List<Any> = emptyList()

    /** Views shown after the deals. */
    private val extraViews = mutableListOf<View>()

    /** Whether the deals are land-registry records, and the property type chosen for them. */
    private var selection: Pair<Boolean, Any?> = Pair(false, null)

    fun addView(view: View) {
        extraViews.add(view)
        notifyDataSetChanged()
    }

    fun setItemViews(views: List<Pair<Int, View>>) {
        itemViews = views.toList()
        notifyDataSetChanged()
    }

    fun setDataItems(items: List<Any>) {
        dataItems = items.toList()
        notifyDataSetChanged()
    }

    /** The deals the page's view model holds (its list binding hands them over). */
    fun replaceData(newData: List<Any>){
        setDataItems(newData)
    }

    /** first: the deals are land-registry records; second: the property type shown. */
    fun updateSelection(selection: Pair<Boolean, Any?>) {
        this.selection = selection
        notifyDataSetChanged()
    }

    /** The property type chosen in the type spinner. */
    fun setSpinnerTag(tag: Pair<Boolean, Any?>) {
        selection = Pair(selection.first, tag.second)
    }

    /** The position of the section of [viewType], or -1 when the page has none. */
    fun positionOf(viewType: Int): Int = itemViews.indexOfFirst { it.first == viewType }

    private val rowType: Int
        get() = if (selection.first) TAG.VIEW_TYPE_ITEM.ordinal else itemType.ordinal

    override fun getItemCount(): Int = itemViews.size + dataItems.size + extraViews.size

    override fun getItemViewType(position: Int): Int = when {
        position < itemViews.size -> itemViews[position].first
        position < itemViews.size + dataItems.size -> rowType
        // the views after the deals: -1, -2, ...
        else -> -(position - itemViews.size - dataItems.size) - 1
    }

    class SectionHolder(view: View) : RecyclerView.ViewHolder(view)

    class RowHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TAG.VIEW_TYPE_ITEM.ordinal || viewType == itemType.ordinal) {
            val layout = if (viewType == TAG.VIEW_TYPE_ITEM.ordinal) R.layout.trans_data_detail_by_type_list_row else R.layout.trans_data_detail_list_row
            return RowHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), layout, parent, false))
        }
        val view = if (viewType < 0) extraViews[-viewType - 1] else itemViews.first { it.first == viewType }.second
        // a section's view is shown by one holder at a time
        (view.parent as? ViewGroup)?.removeView(view)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return SectionHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is RowHolder) return
        val item = dataItems[position - itemViews.size] as? TransactionDataListItem
        val viewModel: Any = if (holder.itemViewType == TAG.VIEW_TYPE_ITEM.ordinal) TransDataDetailByTypeCellViewModel(item)
            else TransDataDetailCellViewModel(item)
        holder.binding.setVariable(10, viewModel)
        holder.binding.executePendingBindings()
    }
}
