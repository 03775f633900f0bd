package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.agreement.AgreementListItem
import app.binding.AgreementListCellBinding
import app.menu2.BaseItemAdapter
import com.torsavio.hse28_2.basic.model.sendFragmentResult
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.propertyagreement.controller.AgreementDetailViewController
import com.torsavio.hse28_2.propertyagreement.viewModel.AgreementList_CellViewModel
import com.torsavio.hse28_2.propertyagreement.viewModel.Agreement_Cell
import hk.com.squarefoot.app.R

/**
 * The member's agreements, one row each, then the footer when set. A row's position for
 * [updateItem] and for the detail screen is its one-based row number; [removeItem] takes the
 * item's index.
 */
class AgreementListAdapter(private val fragment: Fragment) : BaseItemAdapter() {
    private val itemType = 0
    private val footerType = 1
    private var items: MutableList<AgreementListItem> = mutableListOf()
    private var footerView: View? = null

    override fun onItemsChanged(items: List<Any>) {
        this.items = items.filterIsInstance<AgreementListItem>().toMutableList()
        notifyDataSetChanged()
    }

    fun addFooterView(view: View) {
        footerView = view
        notifyItemChanged(itemCount - 1)
    }

    fun updateItem(agreement: AgreementListItem?, position: Int?) {
        val index = (position ?: return) - 1
        if (agreement == null || index !in items.indices) return
        items[index] = agreement
        notifyItemChanged(index)
    }

    fun removeItem(index: Int) {
        if (index !in items.indices) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun getItemCount(): Int = items.size + if (footerView == null) 0 else 1

    override fun getItemViewType(position: Int): Int =
        if (footerView != null && position == itemCount - 1) footerType else itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == footerType) FooterViewHolder(footerView!!)
        else RowViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.agreement_list_row, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RowViewHolder) holder.bind(items[position])
    }

    inner class RowViewHolder(private val binding: AgreementListCellBinding) : RecyclerView.ViewHolder(binding.root) {
        private val cell = Agreement_Cell()
        fun bind(item: AgreementListItem) {
            val viewModel = AgreementList_CellViewModel(item, fragment.context)
            cell.bind(viewModel, binding, fragment, Agreement_Cell.TYPE.list)
            viewModel.cellPressed = { openDetail(item, bindingAdapterPosition + 1) }
            binding.setViewModel(viewModel)
            binding.lifecycleOwner = fragment.viewLifecycleOwner
            binding.executePendingBindings()
        }
    }

    /** The row's detail, over the list; the row is handed to it so it shows at once. */
    private fun openDetail(item: AgreementListItem, position: Int) {
        val id = item.searchRender?.contractId ?: return
        val detail = AgreementDetailViewController.newInstance(id, null, position)
        showFragment(R.id.AgreementDetail, detail, fragment.parentFragmentManager, detail.logTag)
        fragment.sendFragmentResult("AgreementListAdapter", bundleOf("searchRender" to item.searchRender))
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
