/*
 * Binds one coupon log cell's view-model LiveData to its view binding. bind stores both, defines a
 * local setter for each field, and observes each LiveData with the fragment's view lifecycle, so
 * updates stop when the fragment view is destroyed. The amount and remaining-amount setters each
 * rebuild the same remark string from the new value plus the other's current value. A null view
 * model registers no observers.
 */
package member.cashcoupon.cell

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.createGradientDrawable
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.member.cashcoupon.model.log.PairedUsage
import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponLogCellViewModel
import app.binding.CashCouponLogCellBinding
import hk.com.squarefoot.app.R

class CashCouponLogCellBinder {
    private var viewModel: CashCouponLogCellViewModel? = null
    private var binding: CashCouponLogCellBinding? = null
    val tag = "CashCouponLogCell"

    fun bind(viewModel: CashCouponLogCellViewModel?,
             binding: CashCouponLogCellBinding?,
             lifecycleOwner: Fragment) {
        this.viewModel = viewModel
        this.binding = binding

        // Local functions run as part of bind, so "this" is the binder and writes go to whichever
        // binding is stored when an update arrives.
        fun bindUsageTime(usageTime: String) {
            this.binding?.dateText?.text = usageTime;
        };
        fun bindUsageActionDesc(usageActionDesc: String) {
            this.binding?.balanceText?.text = usageActionDesc;
        };


        // Reads the view model at click time, so it calls the press callback of whatever view
        // model the binder holds then.
        class CellPressListener(private val binder: CashCouponLogCellBinder): ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                binder.viewModel?.getCellPressed()?.invoke();
            }
        }

        fun bindRevertable(revertable: Boolean) {
            if(revertable) {
                this.binding?.statusText?.visibility = View.VISIBLE;
                // The background is built only if the fragment view exists; otherwise it becomes
                // null.
                this.binding?.statusText?.background = lifecycleOwner.view?.context?.let {
                    it.createGradientDrawable(R.color.color_superLightGray,
                        R.color.color_white, R.color.color_black, 2)
                }
                this.binding?.statusText?.setOnClickListener(CellPressListener(this));
            }
            else {
                this.binding?.statusText?.visibility = View.GONE;
            }
        };

        fun bindUsageAmount(usageAmount: String) {
            // The other value may still be null if its LiveData has not emitted, so the string can
            // be formatted with a missing remaining amount.
            this.binding?.remarkText?.text = lifecycleOwner.resources.getString(R.string.member_cash_coupon_log_usage, usageAmount,
                this.viewModel?.getUsageRemainAmount()?.value);
        }

        fun bindUsageRemainAmount(usageRemainAmount: String) {
            this.binding?.remarkText?.text = lifecycleOwner.resources.getString(R.string.member_cash_coupon_log_usage,
                this.viewModel?.getUsageAmount()?.value, usageRemainAmount)
            // Footer visibility comes from the remaining amount string through
            // emptyToGoneVisibility.
            this.binding?.footerLayout?.visibility = usageRemainAmount.emptyToGoneVisibility();
        }

        // A null usage hides the content layout; otherwise amountText shows the paired user id,
        // the current user name and that usage's remaining amount.
        fun bindPairedUsage(usage: PairedUsage?) {
            if(usage != null) {
                this.binding?.contentLayout?.visibility = View.VISIBLE;
                this.binding?.amountText?.text =
                lifecycleOwner.resources.getString(R.string.member_cash_coupon_log_transfer_to, usage.usageUserid,
                    this.viewModel?.getUserName()?.value, usage.usageRemainAmount);
            }
            else {
                this.binding?.contentLayout?.visibility = View.GONE;
            }
        };

        fun bindUsageRemark(usageRemark: String) {
            // The row's own remark view: referenceText shows the usage time, which the binding fills.
            this.binding?.root?.findViewById<TextView>(R.id.tv_usage_remark)?.text = lifecycleOwner.resources.getString(R.string.member_cash_coupon_log_remarks, usageRemark)
        }

        // viewLifecycleOwner throws if the fragment has no view, so bind must run after
        // onCreateView. LiveData delivers any value it already holds once the owner is started,
        // which fills the cell immediately.
        viewModel?.getUsageTime()?.observe(lifecycleOwner.viewLifecycleOwner, Observer(::bindUsageTime))
        viewModel?.getUsageActionDesc()?.observe(lifecycleOwner.viewLifecycleOwner, Observer(::bindUsageActionDesc))
        viewModel?.isRevertable()?.observe(lifecycleOwner.viewLifecycleOwner, Observer(::bindRevertable))
        viewModel?.getUsageAmount()?.observe(lifecycleOwner.viewLifecycleOwner, Observer(::bindUsageAmount))
        viewModel?.getUsageRemainAmount()?.observe(lifecycleOwner.viewLifecycleOwner, Observer(::bindUsageRemainAmount))
        viewModel?.getUsageRemark()?.observe(lifecycleOwner.viewLifecycleOwner, Observer(::bindUsageRemark))
        viewModel?.getPairedUsage()?.observe(lifecycleOwner.viewLifecycleOwner, Observer(::bindPairedUsage))
    }
}
