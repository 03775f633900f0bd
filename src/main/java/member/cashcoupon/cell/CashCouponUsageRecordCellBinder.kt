/*
 * Binds one cash-coupon usage record row. bind first detaches the previous view model's observers
 * from the fragment's view lifecycle, then stores the new view model and binding. Next it wires a
 * throttled tap that asks the view model to open the PDF, and observes eight LiveData fields. Each
 * field feeds a local helper that formats its text from a string resource. Most values pass
 * through AppUtils.substringBetween before formatting, while the usage ratio is used as received.
 * The username is read on demand rather than observed. The helpers write through the binding
 * field, so they always target the binding from the latest bind.
 */
package member.cashcoupon.cell

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.binding.CashCouponUsageRecordCellBinding
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponUsageRecordCellViewModel
import hk.com.squarefoot.app.R

class CashCouponUsageRecordCellBinder {

    /**
     * Kept between calls so the next bind can detach this model's observers, and so the tap
     * listener reads the current model.
     */
    private var viewModel: CashCouponUsageRecordCellViewModel? = null

    private var binding: CashCouponUsageRecordCellBinding? = null

    private val cellTag = "CashCouponUsageRecordCell"

    fun bind(
        viewModel: CashCouponUsageRecordCellViewModel?,
        binding: CashCouponUsageRecordCellBinding?,
        lifecycleOwner: Fragment
    ) {
        // Runs only when a model was bound before. removeObservers(owner) drops every observer
        // that this fragment's view lifecycle holds on each listed LiveData, so a reused row stops
        // getting the former record's values. detailUsername is not listed because it is never
        // observed. Reading viewLifecycleOwner here throws if the fragment has no view.
        this.viewModel?.let { previous ->
            val owner = lifecycleOwner.viewLifecycleOwner
            previous.detailInvoiceNo?.removeObservers(owner)
            previous.detailUserId?.removeObservers(owner)
            previous.detailTotalPriceIncludeCashCoupon?.removeObservers(owner)
            previous.detailCashCouponTotalAndUsedRatio?.removeObservers(owner)
            previous.detailPaidPrice?.removeObservers(owner)
            previous.detailInvoiceDate?.removeObservers(owner)
            previous.detailOrderItems?.removeObservers(owner)
            previous.detailIsDebug?.removeObservers(owner)
        }

        this.viewModel = viewModel
        this.binding = binding

        // The raw date goes through AppUtils.substringBetween, and the result fills the
        // payment-date string.
        fun bindDetailInvoiceDate(detailInvoiceDate: String) {
            this.binding?.balanceText?.text =
                lifecycleOwner.resources.getString(
                    R.string.member_cash_coupon_usage_record_payment_date,
                    AppUtils.substringBetween(detailInvoiceDate)
                )
        }

        fun bindDetailInvoiceNo(detailInvoiceNo: String) {
            this.binding?.remarkText?.text =
                lifecycleOwner.resources.getString(
                    R.string.member_cash_coupon_usage_record_invoice_id,
                    AppUtils.substringBetween(detailInvoiceNo)
                )
        }

        // The username is read from detailUsername.value at the moment the user id arrives, so a
        // later username change on its own does not refresh this text. For example, id A1 with
        // username abc gives A1(abc), and an empty username gives just A1; both go through
        // substringBetween.
        fun bindDetailUser(detailUserId: String) {
            // 拼接username，先判断username是否为空字符串
            if (this.viewModel?.detailUsername?.value.equals("")) {
                this.binding?.codeText?.text =
                    lifecycleOwner.resources.getString(
                        R.string.member_cash_coupon_usage_record_UserID,
                        AppUtils.substringBetween(detailUserId)
                    )
            } else {
                this.binding?.codeText?.text =
                    lifecycleOwner.resources.getString(
                        R.string.member_cash_coupon_usage_record_UserID,
                        AppUtils.substringBetween(detailUserId + "(" + this.viewModel?.detailUsername?.value + ")")
                    )
            }
        }

        fun bindDetailTotalAmount(detailTotalPriceIncludeCashCoupon: String) {
            this.binding?.statusText?.text =
                lifecycleOwner.resources.getString(
                    R.string.member_cash_coupon_usage_record_total_amount,
                    AppUtils.substringBetween(detailTotalPriceIncludeCashCoupon)
                )
        }

        fun bindDetailPaidPrice(detailPaidPrice: String) {
            this.binding?.amountText?.text =
                lifecycleOwner.resources.getString(
                    R.string.member_cash_coupon_usage_record_paid_price,
                    AppUtils.substringBetween(detailPaidPrice)
                )
        }

        // Unlike the amounts, the ratio string is inserted as received, without substringBetween.
        fun bindDetailUsageRatio(detailCashCouponTotalAndUsedRatio: String) {
            this.binding?.typeText?.text =
                lifecycleOwner.resources.getString(
                    R.string.member_cash_coupon_usage_record_usage_ratio,
                    detailCashCouponTotalAndUsedRatio
                )
        }

        fun bindDetailOrderItems(detailOrderItems: List<String>) {
            // Clearing first keeps repeated emissions from stacking rows, and an empty list leaves
            // the container empty. After that, each item becomes one TextView at 14sp, added in
            // list order.
            this.binding?.rowContainer?.removeAllViews()

            detailOrderItems.forEach {
                val cvTextView = TextView(lifecycleOwner.context).apply {
                    textSize = 14f
                    text = it
                }
                this.binding?.rowContainer?.addView(cvTextView)
            }
        }

        fun bindDetailDebugVisibility(detailIsDebug: Boolean) {
            if (detailIsDebug) {
                // If the fragment has no context, let yields null and the background is set to
                // null.
                this.binding?.dateText?.background =
                    lifecycleOwner.context?.let {
                        AppUtils.createRoundedButtonDrawable(
                            it,
                            R.color.color_fav_yellow,
                            R.color.color_fav_yellow
                        )
                    }

                this.binding?.dateText?.visibility = View.VISIBLE
            } else {
                // Hiding the view keeps any background that was set earlier.
                this.binding?.dateText?.visibility = View.GONE
            }
        }

        // 点击后调用viewModel的查看PDF回调
        binding?.detailLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                // The view model field is read at tap time, so after a rebind the tap goes to the
                // new record; a null callback does nothing.
                this@CashCouponUsageRecordCellBinder.viewModel?.viewPDFPressed?.invoke()
            }
        })

        // The order of registration does not matter, because each observer writes its own view.
        // LiveData replays current values to new active observers, so an already-loaded record
        // shows at once.
        lifecycleOwner.let {
            viewModel?.detailInvoiceNo?.let { detailInvoiceNoLiveData ->
                detailInvoiceNoLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { detailInvoiceNo -> bindDetailInvoiceNo(detailInvoiceNo) })
            }

            viewModel?.detailUserId?.let { detailUserIdLiveData ->
                detailUserIdLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { detailUserId -> bindDetailUser(detailUserId) })
            }

            viewModel?.detailTotalPriceIncludeCashCoupon?.let { detailTotalAmountLiveData ->
                detailTotalAmountLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { detailPaidAmount -> bindDetailTotalAmount(detailPaidAmount) })
            }

            viewModel?.detailCashCouponTotalAndUsedRatio?.let { detailUsageRatioLiveData ->
                detailUsageRatioLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { detailUsageRatio -> bindDetailUsageRatio(detailUsageRatio) })
            }

            viewModel?.detailPaidPrice?.let { detailPaidPriceLiveData ->
                detailPaidPriceLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { detailPaidPrice -> bindDetailPaidPrice(detailPaidPrice) })
            }

            viewModel?.detailInvoiceDate?.let { detailInvoiceDateLiveData ->
                detailInvoiceDateLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { detailInvoiceDate -> bindDetailInvoiceDate(detailInvoiceDate) })
            }

            viewModel?.detailOrderItems?.let { detailOrderItemsLiveData ->
                detailOrderItemsLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { detailOrderItems -> bindDetailOrderItems(detailOrderItems) })
            }

            viewModel?.detailIsDebug?.let { detailDebugVisibilityLiveData ->
                detailDebugVisibilityLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { detailIsDebug -> bindDetailDebugVisibility(detailIsDebug) })
            }
        }
    }
}
