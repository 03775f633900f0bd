package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.BankOfferListRowBinding
import app.menu2.BaseItemAdapter
import app.plan2.Item
import com.bumptech.glide.Glide

/**
 * The bank offers list: one row per mortgage plan (its bank, rate, cash rebate, penalty and update
 * date), then the footer view when one is set and shown.
 */
class ListFooterAdapter(val fragment: Fragment) : BaseItemAdapter() {
    private var items: List<Item> = listOf()
    private var footer: View? = null
    private var showFooter = false
    private val footerViewType = 1

    class RowViewHolder(val binding: BankOfferListRowBinding) : RecyclerView.ViewHolder(binding.root)
    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setFooter(view: View) {
        footer = view
    }

    fun setShowFooter(show: Boolean) {
        showFooter = show
    }

    override fun onItemsChanged(items: List<Any>) {
        this.items = items.filterIsInstance<Item>()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size + if (showFooter && footer != null) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position >= items.size) footerViewType else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = footer
        if (viewType == footerViewType && view != null) {
            (view.parent as? ViewGroup)?.removeView(view)
            return FooterViewHolder(view)
        }
        return RowViewHolder(BankOfferListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val b = (holder as? RowViewHolder)?.binding ?: return
        val item = items[position]
        val bank = item.detailPlanBank
        b.tvBankName.text = bank?.detailBankName ?: bank?.bankName ?: ""
        b.tvBankHibor.text = bank?.bankHibor ?: ""
        b.tvPlanName.text = item.detailPlanName ?: ""
        b.tvPlanRate.text = item.detailPlanRate ?: ""
        b.tvPlanRatePercentage.text = item.detailPlanRatePercentage ?: ""
        b.tvPlanCashRebate.text = item.detailPlanCashRebate ?: ""
        b.tvPlanPenalty.text = item.detailPlanPenalty ?: ""
        b.tvUpdated.text = item.detailPlanUpdated ?: ""
        b.tvOtherInfo.text = item.detailPlanRateNotes ?: ""
        bank?.bankImgUrl?.takeIf { it.isNotEmpty() }?.let { Glide.with(fragment).load(it).into(b.bankLogo) }
    }
}
