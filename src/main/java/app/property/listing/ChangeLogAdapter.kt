/*
 * RecyclerView adapter that shows a bar at position 0, one data-bound row per change-log item, and
 * an optional caller-supplied footer view at the end. getItemCount and getItemViewType define this
 * position layout, and onCreateViewHolder and onBindViewHolder both dispatch on the resulting
 * view-type codes. Pressing a row hides the keyboard and asks that row's navigation model to check
 * the item's detail URL. The model reports back through the holder, which acts as its delegate and
 * navigates into the change-log fragment container. setItems replaces the whole list, and
 * setFooterView adds or swaps the trailing view.
 */
package app.property.listing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.PropertyBindingBase
import app.changelog.cell.ChangeLogCellBinder
import app.changelog.cell.ChangeLogCellViewModel
import app.search.AppNavigation
import changelog.ChangeLogItem
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.navigateToPage
import hk.com.squarefoot.app.R

class ChangeLogAdapter(val context: Context, val fragment: Fragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds a copy made by setItems, so later changes to the caller's list do not show here.
     */
    private var items: List<ChangeLogItem> = arrayListOf()
    private var footerView: View? = null
    /**
     * The three view-type codes 0, 1 and 2 must stay distinct, because onCreateViewHolder picks a
     * layout by comparing against them.
     */
    public var rowViewType = 0
    val footerViewType = 1
    val barViewType = 2
    /**
     * Read only by the bar holder; while null, the bar shows the default changelog description
     * string.
     */
    private var descriptionText: String? = null
    val tag = "PropertyChangeLogListAdapter"

    fun setFooterView(view: View) {
        val hadFooter = footerView != null
        footerView = view
        // After the assignment itemCount already counts the footer, so for a first footer
        // itemCount - 1 is the new footer's position.
        if (hadFooter) notifyItemChanged(itemCount - 2) else notifyItemInserted(itemCount - 1)
    }

    /**
     * Each row holder is also the delegate of its own navigation model, so URL-check results come
     * back to the row that was pressed.
     */
    inner class ChangeLogRowViewHolder(val binding: PropertyBindingBase) : RecyclerView.ViewHolder(binding.root), AppNavigationDataModelDelegate {

        /**
         * Built with the adapter's context on the first press and then reused by this holder
         * across rebinds.
         */
        private val navigationModel: AppNavigationDataModel by lazy {
            AppNavigationDataModel(context)
        }

        /**
         * Builds a fresh view model whose press action targets this item's detail URL, applies it
         * through ChangeLogCellBinder, then binds it with the fragment's view lifecycle owner.
         * executePendingBindings applies it immediately rather than on the next frame, so a
         * recycled row does not briefly show the previous item.
         */
        fun bind(item: ChangeLogItem) {
            val viewModel = ChangeLogCellViewModel(
                changeLogItem = item,
                cellPressed = createNavigateAction(item.changeLogItemDetail.adIdDetailUrl)
            )
            ChangeLogCellBinder().bind(viewModel = viewModel, binding = binding, lifecycleOwner = fragment)
            binding.viewModel = viewModel
            binding.lifecycleOwner = fragment.viewLifecycleOwner
            binding.executePendingBindings()
        }

        /**
         * A failed URL check is ignored, so the row simply stays where it is.
         */
        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {

        }
        /**
         * A null navigation result leaves the screen as it is; otherwise the page opens in the
         * change-log container through the parent fragment manager.
         */
        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {

            if (appNavigation != null) {
                appNavigation.navigateToPage(
                    R.id.property_change_log_fragment_container,
                    fragment.parentFragmentManager)
            }
        }

        /**
         * The returned lambda only captures the URL and this holder; nothing runs until the cell
         * is pressed.
         */
        fun createNavigateAction(url: String): () -> Unit {
            return {
                navigateToUrl(
                    adapter = this@ChangeLogAdapter,
                    url = url,
                    holder = this@ChangeLogRowViewHolder
                )
            }
        }

        /**
         * The keyboard is hidden on every press, but an empty URL stops there without any request.
         */
        private fun navigateToUrl(
            adapter: ChangeLogAdapter,
            url: String,
            holder: ChangeLogRowViewHolder
        ) {
            adapter.fragment.hideKeyboardForFragment()

            // Proceed to send request for URL checking...
            if (url.isNotEmpty()) {
                // The delegate is set right before each check so the callback reaches this holder.
                holder.navigationModel.delegate = holder
                holder.navigationModel.checkAppUrl(app_url = url)
            }
        }
    }

    /**
     * Despite its name, this holder serves the bar at position 0 and is inflated from the
     * subscription bar layout.
     */
    inner class ChangeLogFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view
        val subText: TextView = itemView.findViewById(R.id.tv_property_sub) as TextView
        val enquiryText: TextView = itemView.findViewById(R.id.tv_property_sub_enquiry) as TextView
        fun bind() {
            subText.text =  descriptionText ?: rootView.context.getString(R.string.member_property_changelog_desc)
            enquiryText.visibility = View.VISIBLE
        }
    }

    /**
     * Wraps the caller's footer view as-is; nothing is bound into it.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setItems(items: List<Any>) {
        /**
         * The list is cast to MutableList<ChangeLogItem> without checking its elements, so a wrong
         * element type only fails when a row binds it. toMutableList then takes a private copy.
         */
        this.items = (items as MutableList<ChangeLogItem>).toMutableList()
        /**
         * A full refresh redraws the bar and footer as well as the rows.
         */
        notifyDataSetChanged()
    }

    /**
     * One extra slot for the bar, plus one for the footer when set; for example, 3 items with a
     * footer give 5 positions.
     */
    override fun getItemCount(): Int {
        if (footerView == null) {
            return items.size + 1
        }
        return items.size + 2
    }

    /**
     * The footer test runs first so that the last slot becomes the footer only when one exists.
     * With 3 items and a footer, position 0 is the bar, 1 to 3 are rows and 4 is the footer.
     * Without a footer, position 4 does not exist and position 3 is a row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1) {
            if (footerView != null) {
                return footerViewType
            }
        }
        if (position == 0) {
            return barViewType
        } else {
            return rowViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == rowViewType) {
            if (holder is ChangeLogRowViewHolder) {
                try {
                    // Row positions are shifted by one for the bar, so position 1 shows items[0].
                    // A binding exception is printed instead of crashing, and the row keeps
                    // whatever it showed before.
                    holder.bind(items[position - 1])
                } catch (e: Exception) {
                    val errMsg = e.toString() + "\njava.lang.Object cannot be cast to Invoice"
                    println(errMsg)
                }
            }
        } else if (getItemViewType(position) == footerViewType) {

        } else if (getItemViewType(position) == barViewType) {
            if (holder is ChangeLogFooterViewHolder) {
                holder.bind()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == rowViewType) {
            val binding: PropertyBindingBase =
                DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R.layout.change_log_list_row,
                    parent,
                    false
                )
            return ChangeLogRowViewHolder(binding)
        } else if (viewType == barViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.property_subscription_bar, parent, false)
            return ChangeLogFooterViewHolder(view)
        } else {
            // Reached only for footerViewType, which getItemViewType returns only while footerView
            // is set, so the !! holds in that case.
            return EmptyViewHolder(footerView!!)
        }
    }
}
