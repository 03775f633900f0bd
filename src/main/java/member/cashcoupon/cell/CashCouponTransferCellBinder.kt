/*
 * Binds one cash-coupon transfer row. bind stores the view model and the generated view binding,
 * and wires two throttled tap areas to the view model's press callbacks. It then observes seven
 * contact LiveData values and writes each one into a view through a local helper. Every observer
 * is tied to the fragment's view lifecycle, so updates stop once that view is destroyed. The
 * helpers read the binding field when they fire, so they always write to the binding from the
 * latest bind call. Each call adds a new set of observers, and this class removes none of them.
 */
package member.cashcoupon.cell

import android.view.View
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.binding.CashCouponTransferCellBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.cashcoupon.model.contact.AvatarPic
import com.torsavio.hse28_2.member.cashcoupon.viewmodel.CashCouponTransferCellViewModel
import hk.com.squarefoot.app.R

class CashCouponTransferCellBinder {
    /**
     * Kept as a field so the tap listeners look up the press callbacks on whichever view model was
     * bound most recently.
     */
    private var viewModel: CashCouponTransferCellViewModel? = null

    /**
     * Replaced on every bind; the local helpers below write through this field, never through the
     * parameter.
     */
    private var binding: CashCouponTransferCellBinding? = null

    private val cellTag = "CashCouponTransferCell"

    /**
     * Reading viewLifecycleOwner throws IllegalStateException when the fragment has no view, so
     * call this only while the view exists; resources and requireContext also need the fragment
     * attached.
     */
    fun bind(
        viewModel: CashCouponTransferCellViewModel?,
        binding: CashCouponTransferCellBinding?,
        lifecycleOwner: Fragment
    ) {
        this.viewModel = viewModel
        this.binding = binding

        // The binding's fields follow the generated order of the row's ids: layoutBottom is rl_transfer_coupon,
        // layoutTop rl_usage_ratio_edit, dateText tv_contact_displayName, and so on.
        // 顶部分列 view 按下
        binding?.layoutBottom?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                // The callback is looked up at tap time; a null view model or a null callback
                // makes the tap do nothing.
                this@CashCouponTransferCellBinder.viewModel?.getCellPressed()?.invoke()
            }
        })

        // 底部分列 view 按下
        binding?.layoutTop?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                // Same lookup as the other tap area, but it goes to the ratio callback.
                this@CashCouponTransferCellBinder.viewModel?.getCellPressedRatio()?.invoke()
            }
        })

        fun bindContactName(contactNameChiEng: String) {
            this.binding?.dateText?.text = contactNameChiEng
        }

        fun bindContactUserId(contactUseridBig4Agency: String) {
            // The raw id is formatted into the member-id string, and
            // AppUtils.emptyToGoneVisibility applied to that same raw id decides whether the line
            // shows.
            this.binding?.statusText?.text =
                lifecycleOwner.resources.getString(
                    R.string.check_message_member_id,
                    contactUseridBig4Agency
                )
            this.binding?.statusText?.visibility =
                AppUtils.emptyToGoneVisibility(contactUseridBig4Agency)
        }

        fun bindContactAvatar(contactAvatarPic: AvatarPic) {
            // Only https avatar URLs are loaded; for any other URL the image view is cleared.
            if (URLUtil.isHttpsUrl(contactAvatarPic.thumbnail.url)) {
                this.binding?.imageView?.let {
                    // requireContext throws if the fragment is detached. The placeholder shows
                    // while the image loads, the error drawable shows if the load fails, and
                    // dontAnimate swaps them without a fade.
                    Glide.with(lifecycleOwner.requireContext())
                        .load(AppUtils.getImageUrlWithCookies(contactAvatarPic.thumbnail.url))
                        .apply(RequestOptions().centerCrop())
                        .placeholder(R.drawable.agent_male)
                        .error(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(it)
                }
            } else {
                this.binding?.imageView?.let {
                    // Clearing cancels any earlier https load still pending for this view, so its
                    // result can't land after the image has been blanked.
                    Glide.with(lifecycleOwner.requireContext()).clear(it)
                    it.setImageDrawable(null)
                }
            }
        }

        fun bindContactUserCashCoupon(userCashCoupon: String) {
            // The text is the label, a colon and the amount; for example, an amount of 500 gives
            // "label: 500".
            this.binding?.descText?.text = "${
                lifecycleOwner.view?.resources?.getString(
                    R.string.member_cash_coupon
                )
            }: $userCashCoupon" // 显示金额总数
        }

        fun bindContactUserCashCouponRatio(userCashCouponRatio: String) {
            // 取出比例
            val intValue = AppUtils.stringToIntOrNull(userCashCouponRatio)
            if (intValue == 0) {
                this.binding?.priceText?.text =
                    lifecycleOwner.resources.getString(
                        R.string.member_cash_coupon_usage_ratio,
                        "Unlimited"
                    )
            } else {
                // The % sign is appended to the whole formatted string, so it comes after any text
                // that follows the placeholder in the resource.
                this.binding?.priceText?.text =
                    lifecycleOwner.resources.getString(R.string.member_cash_coupon_usage_ratio, userCashCouponRatio) + "%"  // 显示已使用的比例
            }
        }

        fun bindContactAgencyPersonalNumber(contactAgencyPersonalNumber: String) {
            this.binding?.amountText?.text = contactAgencyPersonalNumber
        }

        fun bindContactPhone1(contactPhone1: String) {
            this.binding?.nameText?.text = lifecycleOwner.resources.getString(R.string.check_message_phone, contactPhone1)
        }

        // Each non-null LiveData is observed, and a null one is skipped, so its view keeps
        // whatever it showed before. LiveData replays its latest value to a new active observer,
        // so the views fill in at once when data is already there.
        lifecycleOwner.let {
            viewModel?.getContactAvatarPic()?.let { contactAvatarPicLiveData ->
                contactAvatarPicLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { contactAvatarPic -> bindContactAvatar(contactAvatarPic) })
            }

            viewModel?.getContactNameChiEng()?.let { contactNameChiEngLiveData ->
                contactNameChiEngLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { contactNameChiEng -> bindContactName(contactNameChiEng) })
            }

            viewModel?.getContactUseridBig4Agency()?.let { contactUseridBig4AgencyLiveData ->
                contactUseridBig4AgencyLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { contactUseridBig4Agency ->
                        bindContactUserId(
                            contactUseridBig4Agency
                        )
                    })
            }

            viewModel?.getContactAgencyPersonalNumber()?.let { contactAgencyPersonalNumberLiveData ->
                contactAgencyPersonalNumberLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { contactAgencyPersonalNumber ->
                        bindContactAgencyPersonalNumber(
                            contactAgencyPersonalNumber
                        )
                    })
            }

            viewModel?.getContactPhone1()?.let { contactPhone1LiveData ->
                contactPhone1LiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { _contactPhone1 -> bindContactPhone1(_contactPhone1) })
            }

            viewModel?.getUserCashCoupon()?.let { userCashCouponLiveData ->
                userCashCouponLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { userCashCoupon -> bindContactUserCashCoupon(userCashCoupon) })
            }

            viewModel?.getUserCashCouponRatio()?.let { userCashCouponRatioLiveData ->
                userCashCouponRatioLiveData.observe(
                    it.viewLifecycleOwner,
                    Observer { userCashCouponRatio -> bindContactUserCashCouponRatio(userCashCouponRatio) })
            }
        }
    }
}
