/*
 * Shows transaction records in a RecyclerView as one row per Item, with an optional footer view as
 * the last position. onItemsChanged swaps in a new list and lets DiffUtil, keyed on each item's
 * id, send position updates. Item positions come first and the footer follows them, so diff
 * positions map straight onto items. ItemViewHolder.bind sets every field and visibility of a
 * recycled row on each call. A tap on a row that has a detail URL opens TransactionDetailFragment
 * through the host fragment's parentFragmentManager.
 */
package app.historical

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.DetailDealHistoryRowBinding
import app.menu2.BaseItemAdapter
import prefs.AppPreferences
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R

/**
 * context resolves the theme attribute used for clickable row backgrounds, and fragment supplies
 * the fragment manager used to open details.
 */
class LatestTransAdapter(
    val context: Context,
    val fragment: Fragment,
) : BaseItemAdapter() {

    /**
     * Replaced as a whole by onItemsChanged rather than edited in place, so adapter positions 0 to
     * items.size-1 index straight into it.
     */
    @set:JvmName("setTransItems")
    var items: MutableList<Item> = mutableListOf()
    private var isEnglish=AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang


    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The new list is copied so later edits to the caller's list don't change the rows without a
     * diff. For example, old ids [1,2,3] and new ids [2,3,4] make DiffUtil report a removal at 0
     * and an insertion at 2.
     */
    override fun onItemsChanged(items: List<Any>) {
        val oldItems = this.items.toMutableList()
        this.items = (items as MutableList<Item>).toMutableList()
        val newItems = this.items
        dispatchDiff(oldItems, newItems)
    }

    inner class ItemViewHolder(val binding: DetailDealHistoryRowBinding) : RecyclerView.ViewHolder(binding.root) {
        var buyRent: Property_Key.BuyRent =Property_Key.BuyRent.BUY
        fun bind(item: Item) {



            val row =binding
            val adapter =this@LatestTransAdapter


            row.tvDistrictEstate.text = item.detailCatname
            // A missing address hides the recycled row's address and divider.
            (item.detailAddress ?: "").let {
                // The district name is removed from the address ignoring case, then trimmed, so
                // "Tower 1 ABC" with detailCatname "abc" shows as "Tower 1".
                val mapObject = it.replace(item.detailCatname ?: "", "", true)
                val address = mapObject.trim().toString() ?: ""
                row.tvAddress.setTextOrHide(address)
                // The divider is shown only when an address remains after stripping.
                row.tvLineHoz.visibility = (address.count() > 0).booleanToVisibleOrGone()
            }


            // The row layout has more fields than this list uses, and holders are recycled, so
            // these fixed visibilities are set again on every bind.
            row.tvPrice.visibility=GONE
            row.tvPrice2.visibility=VISIBLE
            row.llProfitLoss.visibility=VISIBLE


            row.tvDateDm.visibility=GONE
            row.tvDateY.visibility=GONE
            row.tvItemSalesAreaTitle.visibility=GONE


            row.tvItemBuildAreaTitle.visibility=GONE
            row.tvItemBuildArea.visibility=GONE
            row.tvItemBuildAreaUnitPrice.visibility=GONE


            // Only empty strings count as missing: a null field makes ?.length null, which is not
            // 0. So saleable null with build "" keeps the area views visible.
            if(item.detailSaleableArea?.length==0 && item.detailBuildArea?.length==0){
                row.tvItemSalesArea.visibility=GONE
                row.tvItemSalesAreaUnitPrice.visibility=GONE
            }else{
                row.tvItemSalesArea.visibility=VISIBLE
                row.tvItemSalesAreaUnitPrice.visibility=VISIBLE
                // Saleable area and its unit price are preferred, and build area is used only when
                // the saleable value is an empty string.
                if(item.detailSaleableArea?.length==0){
                    row.tvItemSalesArea.setText(item.detailBuildArea)
                    row.tvItemSalesAreaUnitPrice.setText(" @"+item.detailSqpriceByBuildArea)
                }else{
                    row.tvItemSalesArea.setText(item.detailSaleableArea)
                    row.tvItemSalesAreaUnitPrice.setText(" @"+item.detailSqpriceBySaleableArea)
                }}

                val tagsGroup =row.chgTags
                tagsGroup.visibility = VISIBLE
                // Chips from the holder's previous item are removed before this item's chips are
                // added.
                tagsGroup.removeAllViews()


                // The date chip carries the calendar icon and is added only for a non-empty date.
                if ((item.detailDate?.length ?: 0) > 0) {
                    tagsGroup.addView(
                        tagsGroup.context.createChip(
                            "",
                            item.detailDate ?: "",
                            "",
                            12f,
                            0,
                            R.color.color_gainsboro,
                            R.drawable.calendar,
                            R.color.color_black,
                            R.color.color_DarkGray,
                            false,
                            false,
                            null
                        )
                    )
                }

                // The transaction type chip has no icon and is added only when the type is
                // non-empty.
                if ((item.detailTransType?.length ?: 0) > 0) {
                    tagsGroup.addView(
                        tagsGroup.context.createChip(
                            "",
                            item.detailTransType ?: "",
                            "",
                            12f,
                            0,
                            R.color.color_gainsboro,
                            null,
                            R.color.color_black,
                            R.color.color_DarkGray,
                            false,
                            false,
                            null
                        )
                    )
                }



            // Only a buyRent equal to the BUY tag, ignoring case, shows the plain price in red.
            // Any other value, null included, shows the lease prefix before the price in dark
            // green.
            if (item.buyRent?.lowercase().equals(Property_Key.BuyRent.BUY.tag, true)) {
                row.tvPrice2.text=item.detailPrice
                row.tvPrice2.setTextColor(row.tvPrice2.context.getColor(R.color.color_red))
                row.tvPriceSoldLease.visibility=GONE
            } else {
                row.tvPrice2.text = "${row.tvPrice2.context.resources.getString(R.string.estate_detail_property_lease)}${item.detailPrice}"
                row.tvPrice2.setTextColor(row.tvPrice2.context.getColor(R.color.color_green_dark))
                row.tvPriceSoldLease.visibility=GONE
            }


            // The percent text is shown only when non-empty. Its sign comes from detailProfitLoss:
            // "+" when it contains "PROFIT", "-" when it contains "LOSS", and no text is set here
            // when it contains neither.
            if((item.detailProfitLossPercent?.length ?: 0) > 0) {
                row.tvProfitLoss.visibility=VISIBLE
                if (item.detailProfitLoss?.contains("PROFIT") == true) {
                    row.tvProfitLoss.setTextOrHide("+ ${item.detailProfitLossPercent}")
                } else if (item.detailProfitLoss?.contains("LOSS") == true) {

                    row.tvProfitLoss.setTextOrHide("- ${item.detailProfitLossPercent}")
                }
            }else{
                row.tvProfitLoss.visibility=GONE
            }


            // A non-empty detailUrl gives the row the theme's selectable background as touch
            // feedback, shows the arrow area and attaches the click handler.
            if((item.detailUrl?.length ?: 0) > 0) {
                row.rlDealHistoryRowToOtherView.visibility=VISIBLE
                val typedValue = TypedValue()
                adapter.context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    typedValue,
                    true
                )
                row.root.setBackgroundResource(typedValue.resourceId)
                row.root.setOnClickListener(DetailClickListener(item, adapter))
            }else{
                row.rlDealHistoryRowToOtherView.visibility=GONE
                // The listener is cleared so a recycled row stops opening the previous item's
                // detail.
                row.root.setOnClickListener(null)
            }


        }
        /**
         * On a throttled click, builds TransactionDetailFragment from the detail title string and
         * the item's detailUrl. It then passes it to showFragment with fl_latest_trans_container,
         * the host fragment's parentFragmentManager and the new fragment's viewTag.
         */
        inner class DetailClickListener(private val item: Item, private val adapter: LatestTransAdapter) :
            ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                var name = v.context.resources.getString(R.string.estate_trans_detail_trans)
                val fragment = TransactionDetailFragment.newInstance(name,item.detailUrl.orEmpty(),"transaction")
                showFragment(
                    R.id.fl_latest_trans_container,
                    fragment,
                    adapter.fragment.parentFragmentManager,
                    fragment.viewTag
                )
            }
        }

    }

    var viewTypeItem = 0
    val viewTypeFooter = 1

    override fun getItemCount(): Int {
        // The footer takes one extra position after the items: 5 items plus a footer give 6.
        return if (footerView == null) items.count() else items.count() + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With a footer set, only the last position is the footer type, and every other position
        // is an item.
        if (position == itemCount - 1 && footerView != null) {
            return viewTypeFooter
        }
        return viewTypeItem
    }

    private var footerView: View? = null
    /**
     * itemCount already includes the footer once it is assigned. With 3 items and no footer, this
     * notifies an insertion at 3; replacing an existing footer notifies a change at 3 instead.
     */
    fun setFooterView(view: View) {
        val hadFooter = footerView != null
        footerView = view
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer positions need no binding because the holder wraps footerView itself.
        if (getItemViewType(position) == viewTypeItem) {
            if (holder is ItemViewHolder) {
                // An exception from bind is printed to standard output and not rethrown, so the
                // row keeps whatever was set before the failure.
                try {
                    holder.bind(items[position])
                } catch (e: Exception) {
                    var msg="$e"
                    val cannot = "java.lang.Object cannot be cast to service apt"
                    msg += "\n$cannot"
                    println(msg)
                }
            }
        } else {
            val footer = getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == viewTypeItem) {
            val itemView = DetailDealHistoryRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(itemView)
        }
        // The footer type is returned only while footerView is non-null, so the holder here wraps
        // that same view.
        return FooterViewHolder(footerView!!)
    }

    private val TAG = "LatestTransAdapter"
    fun dispatchDiff(oldList: List<Item>, newList: List<Item>) {
        // The diff is calculated on the calling thread. An exception while dispatching updates is
        // logged under TAG and not rethrown.
        val diffResult = DiffUtil.calculateDiff(DiffCallback(oldList, newList))
        try {
            diffResult.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.e(TAG, "dispatchUpdatesTo error}")
        }
    }

    class DiffCallback(
        private val oldList: List<Item>,
        private val newList: List<Item>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows are treated as the same record when their ids match, so a moved id is reported
            // as a move.
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Contents are compared with equals, and a false result makes the row rebind.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }
}
