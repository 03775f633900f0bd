/*
 * Shows a list of DorleVikListItem rows in a RecyclerView, with an optional trailing footer view.
 * setItems replaces the list and calls applyDiff, which compares the old and new lists and sends
 * fine-grained insert, remove, move and change updates to the adapter. The item count and view
 * type depend on footerView: once it is set, one extra last position maps to footerViewType and is
 * backed by that single supplied view. Content rows inflate a data-binding layout. Each holder
 * builds a fresh cell view model on every bind and ties it to the fragment's view lifecycle. A
 * holder can also navigate into a container through the parent fragment manager when navigation
 * data arrives.
 */
package app.usage

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.PropertyDetailBinding
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.navigateToPage
import hk.com.squarefoot.app.R
import garvinex.usage.DorleVikCellBinder
import garvinex.usage.DorleVikCellViewModel
import dorlevik.DorleVikListItem

class DorleVikAdapter (val context: Context, val fragment: Fragment):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val logTag = "MemberDorleVikListAdapter"

    /**
     * Content and footer types must differ so that onCreateViewHolder can tell which kind of
     * holder to build.
     */
    var contentViewType = 0
    val footerViewType = 1


    /**
     * This list is replaced as a whole and never mutated, so the snapshot taken in setItems stays
     * valid for the diff.
     */
    private var items: List<DorleVikListItem> = ArrayList()
    private var footerView: View? = null

    /**
     * DiffUtil uses usageId to decide which rows are the same item and equality to decide whether
     * a row's content changed. Its positions are indices into items, which match adapter positions
     * because the footer always comes last.
     */
    fun applyDiff(oldList: List<DorleVikListItem>, newList: List<DorleVikListItem>) {
        val callback = object: DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return (oldList[oldItemPosition].usageId == newList[newItemPosition].usageId)
            }

            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return (oldList[oldItemPosition] == newList[newItemPosition])
            }
        }
        // An exception from computing or dispatching the diff is only logged. setItems still
        // leaves the new list in place.
        try {
            DiffUtil.calculateDiff(callback).dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.i(logTag, "dispatchUpdatesTo error}")
        }
    }

    /**
     * Action after footerView is got.
     * Invoking notifyItemInserted() the first time, then notifyItemChanged(), to trigger
     * onBindViewHolder of footerViewHolder.
     */
    fun setFooterView(view: View) {
        // This is read before the assignment because footerView is never null after it.
        val hadFooter = footerView != null
        // footerView is set first so itemCount already includes the footer. With 3 items,
        // itemCount is 4 and position 3 is inserted the first time and refreshed after that.
        footerView = view
        if (hadFooter) notifyItemChanged(this.itemCount - 1) else notifyItemInserted(this.itemCount - 1)
    }

    fun setItems(items: List<Any>) {
        // The old list is copied before replacement so the diff compares against what the adapter
        // last held.
        val oldItems = this.items.toList()
        // toList makes a new list, so later changes to the caller's list do not alter what was
        // diffed.
        this.items = items.toList() as List<DorleVikListItem>
        applyDiff(oldItems, this.items)
    }

    /**
     * The footer adds one position: 3 items with a footer give a count of 4.
     */
    override fun getItemCount(): Int {
        if (footerView == null) {
            return items.size
        } else {
            return items.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        /**
         * The footerView is only displayed when footerView is got and position is at the last one.
         */
        if (position == itemCount - 1 && footerView != null) {
            // With 3 items and a footer, only position 3 returns 1 and positions 0 to 2 return 0.
            return footerViewType
        } else {
            return contentViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Content positions bind the item at the same index. The footer view arrives already
        // built, so the footer branch binds nothing.
        if (getItemViewType(position) == contentViewType) {
            if (holder is ItemViewHolder) {
                // An exception from bind is printed and not rethrown, so the remaining rows still
                // bind.
                try {
                    holder.bind(items[position])
                } catch (exception: Exception) {
                    val errString = "$exception\njava.lang.Object cannot be cast to Invoice"
                    println(errString)
                }
            }
        } else if (getItemViewType(position) == footerViewType) {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each content holder gets its own inflated binding. Any other type wraps the one
        // footerView, which is non-null here because the footer type is reported only when it is
        // set.
        if (viewType == contentViewType) {
            val binding = DataBindingUtil.inflate<PropertyDetailBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.garvinex_list_row, parent, false)
            return ItemViewHolder(binding)
        } else {
            // footerViewType
            return FooterViewHolder(footerView!!)
        }
    }

    inner class ItemViewHolder(val binding: PropertyDetailBinding) : RecyclerView.ViewHolder(binding.root),
            AppNavigationDataModelDelegate {

        /**
         * This is created on first access, using the adapter's context.
         */
        val appNavigationDataModel: AppNavigationDataModel by lazy { AppNavigationDataModel(context) }

        /**
         * One binder per holder is reused across every rebind of that holder.
         */
        private val cellBinder = DorleVikCellBinder()

        fun bind(item: DorleVikListItem) {
            // A new view model is built on each bind because holders are recycled for different
            // items.
            val vm = DorleVikCellViewModel(item)
            cellBinder.bind(vm, binding, fragment)
            with(binding) {
                setViewModel(vm)
                // The lifecycle owner is the fragment's view lifecycle, so observers in the layout
                // stop when the fragment's view is destroyed. executePendingBindings applies the
                // values at once, so a recycled row does not show the previous item.
                lifecycleOwner = fragment.viewLifecycleOwner
                executePendingBindings()
            }
        }

        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {

        }

        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
            // Navigation happens only for non-null data. It targets the change-log container
            // through the parent fragment manager.
            if (appNavigation != null) {
                appNavigation.navigateToPage(R.id.property_change_log_fragment_container, fragment.parentFragmentManager)
            }
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
