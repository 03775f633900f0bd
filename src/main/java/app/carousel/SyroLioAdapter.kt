/*
 * Feeds a RecyclerView with one row per SyroLioItemListItem, plus an optional footer view in the
 * last slot. New lists arrive through onItemsChanged, are compared with the previous snapshot by
 * searchId and by equality, and DiffUtil sends the changes to the adapter. Each row holder fills
 * its binding from one item, and shows a read badge when the item's searchId is in the price
 * history loaded at construction. A tap adds the searchId to that history and opens a
 * SyroLioDetailViewController through the fragment's parent fragment manager. The holder is that
 * controller's delegate, so currency changes reach the list fragment's listDelegate.
 */
package app.carousel

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.UserHistory
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.createStrokedRoundDrawable
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioDetailViewController
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioDetailViewControllerDelegate
import com.torsavio.hse28_2.serviceaptment.model.syrolio.ApartmentDetail
import com.torsavio.hse28_2.serviceaptment.model.syrolio.SyroLioItemListItem
import app.binding.SyroLioListRowBinding
import app.menu2.BaseItemAdapter
import app.syrolio.view.SyroLioListFragment
import app.extensions.ViewPaddingUtils
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * The fragment supplies the fragment manager and the tag for detail navigation. didUpdateCurrency
 * casts it to SyroLioListFragment.
 */
class SyroLioAdapter(val context: Context, val fragment: Fragment) :
    BaseItemAdapter() {
    /**
     * Also passed to showFragment as the tag for the detail fragment.
     */
    val logTag = "SyroLioListAdapter"
    /**
     * View types: 0 for an item row and 1 for the footer. getItemViewType only returns the footer
     * type for the last position while a footer is set.
     */
    private val normalViewType = 0
    private val footerViewType = 1

    private var footerView: View? = null
    /**
     * Replaced by a new list on each update, never changed in place, so the old snapshot stays
     * valid for diffing.
     */
    private var items: List<SyroLioItemListItem> = mutableListOf()
    /**
     * Stays null if UserHistory returns null, and then rows never show the read badge. Taps append
     * to this list, so a badge can appear without reloading.
     */
    private var historyItems: MutableList<HistoryItem>? = mutableListOf()
    var isEnglish: Boolean = false

    /**
     * Runs once per adapter, so history and language are read at construction and are not
     * refreshed later.
     */
    init {
        historyItems = UserHistory.getPriceHistory()?.toMutableList()
        // True only when the stored appLang preference equals the English code. A missing key
        // falls back to the Unknow code, which gives false.
        isEnglish = if (AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang)
            true
        else
            false
    }


    /**
     * Takes a copy of the current list before replacing it, so the diff compares two separate
     * snapshots.
     */
    override fun onItemsChanged(items2: List<Any>) {
        val oldList = items.toList()
        // The incoming list must be a MutableList of SyroLioItemListItem, or this cast throws.
        items =  (items2 as MutableList<SyroLioItemListItem>).toList()
        updateList(oldList, items)
    }

    /**
     * Computes the difference between the two lists on the calling thread, then applies it as
     * fine-grained notify calls.
     */
    fun updateList(oldList: List<SyroLioItemListItem>, newList: List<SyroLioItemListItem>) {
        class DiffCallback : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size
            override fun getNewListSize() = newList.size

            /**
             * The same searchId means the same listing, so it can move or change in place. Two
             * items with null searchIds also count as the same.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                (oldList[oldItemPosition].searchId == newList[newItemPosition].searchId)

            /**
             * Uses the item's equals, so any changed field causes a rebind.
             */
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition] == newList[newItemPosition]
        }
        val diff = DiffUtil.calculateDiff(DiffCallback())


        try {
            // Errors while applying the updates are logged and swallowed, so the displayed rows
            // can then differ from items.
            diff.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.e(logTag, "dispatchUpdatesTo error}")
        }

    }

    /**
     * The footer view is always placed after the last item.
     */
    fun setFooterView(footerView: View) {
        val hadFooter = this.footerView != null
        this.footerView = footerView
        // footerView is assigned first, so itemCount already counts it and the last position is
        // the footer slot, inserted the first time and refreshed after that.
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }

    /**
     * Example: 20 items with a footer gives 21, and the footer sits at position 20.
     */
    override fun getItemCount(): Int {
        return if (footerView == null) {
            items.size
        } else {
            items.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1 && footerView != null) {
            footerViewType
        } else {
            normalViewType
        }
    }

    /**
     * The footer holder is already bound to its view, so only item rows need work here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            normalViewType -> {
                if (holder is SyroLioViewHolder) {
                    try {

                        // An exception from bind is printed to stdout and the row keeps whatever
                        // it showed before.
                        holder.bind(items[position])
                    } catch (exception: Exception) {
                        val msg = "$exception" + "\n" + "java.lang.Object cannot be cast to service apt"
                        println(msg)

                    }

                }
            }

            footerViewType -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            normalViewType -> {
                val binding = SyroLioListRowBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SyroLioViewHolder(binding)
            }

            else -> {
                // Used for every view type other than 0. It relies on a footer being set, because
                // the footer type is only reported when footerView is non-null.
                FooterViewHolder(footerView!!)
            }
        }
    }

    inner class SyroLioViewHolder(val binding: SyroLioListRowBinding) :
        RecyclerView.ViewHolder(binding.root),
        SyroLioDetailViewControllerDelegate {
            /**
             * A recycled view is reset by clearing the tag and size containers and setting
             * visibility on both branches. The cover image is only loaded when a thumbnail URL
             * exists.
             */
            fun bind(item: SyroLioItemListItem) {
            val context = binding.root.context
                val adapter = this@SyroLioAdapter

                binding.tvItemName.setTextOrHide(item.searchName)
                binding.tvItemSubname.setTextOrHide(item.searchName2)

                item.coverPic?.thumbnail?.url?.let { thumbnail ->
                    Glide.with(context)
                        .load(thumbnail.getImageUrlWithCookies())
                        .apply(RequestOptions().centerCrop())
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(binding.imgItemPhoto)
                }

                // Hidden when the address is null or when emptyToGoneVisibility reports it empty.
                // The text is still set, with the address trimmed.
                binding.tvItemAddress.visibility = item.searchAddress?.emptyToGoneVisibility() ?: View.GONE
                binding.tvItemAddress.text = "{cmd_map_marker_radius} ${item.searchAddress?.trim()}"

                val tvRead: TextView = binding.tvRead

                // The badge is visible when any history entry's value equals this item's searchId.
                tvRead.visibility = (adapter.historyItems?.firstOrNull { it.value == item.searchId } != null)
                    .booleanToVisibleOrGone()

                val deviceSdk: Int = Build.VERSION.SDK_INT

                // Uses dp padding up to API 32 and sp-based vertical padding on newer versions.
                if (deviceSdk <= 32) {
                    tvRead.setPadding(5f.dpToPx(context), 3f.dpToPx(context), 5f.dpToPx(context), 3f.dpToPx(context))
                } else {
                    tvRead.setPadding(5f.dpToPx(context), 1f.spToPx(context), 5f.dpToPx(context), 2.2f.spToPx(context))
                }

                tvRead.background = context.createStrokedRoundDrawable(
                    R.color.color_superLightGray,
                    R.color.color_white,
                    R.color.color_superLightGray,
                    1
                )

                // Raw pixel padding, so its visual size depends on screen density.
                binding.tvPrice.setPadding(30, 5, 30, 5)
                binding.tvPrice.apply { setTextOrHide(item.searchPriceRange) }

                val frameLayout = binding.chgTags
                frameLayout.removeAllViews()


                // Null labels are skipped. A null value or name becomes an empty string in the
                // chip.
                item.searchLabels?.filterNotNull()?.forEach { label ->
                    frameLayout.addView(
                        context.createChip(
                            label.value ?: "",
                            label.name ?: "",
                            "",
                            fontSize = 11.0f,
                            backgroundColor = R.color.color_gainsboro,
                            textColor = R.color.color_DarkGray,
                            highlightColor = label.highlight,
                            isSelected = false
                        )
                    )
                }

                // Only room types with at least one price range add a row. Each row shows the size
                // text and the first price range with its stay length.
                binding.llSizePrice.removeAllViews()

                item.searchRoomTypes?.forEach { roomType ->
                    if (roomType.roomTypePriceRange?.count() ?: 0 > 0) {
                        val row = LayoutInflater.from(binding.root.context)
                            .inflate(R.layout.service_apt_size_price, binding.root, false)
                        row.findViewById<TextView>(R.id.tv_room_size).text = roomType.detailSizeRange?.substringBetween()
                        val roomPrice = row.findViewById<TextView>(R.id.tv_room_price)
                        // A null first entry would put the literal text null into the string.
                        roomPrice.setTextOrHide("${roomType.roomTypePriceRange?.first()?.detailPriceRange} / ${roomType.roomTypePriceRange?.first()?.detailStayDay}")
                        binding.llSizePrice.addView(row)
                    }
                }

                // Bottom padding is removed when the "show more" text follows the size rows.
                if (item.searchRoomtypesHasMore) {
                    ViewPaddingUtils.setPadding(binding.llSizePrice, 0, context.dpToPxInt(4), 0, 0)
                    binding.tvShowMore.visibility = View.VISIBLE
                } else {
                    ViewPaddingUtils.setPadding(binding.llSizePrice, 0, context.dpToPxInt(4), 0, context.dpToPxInt(4))
                    binding.tvShowMore.visibility = View.GONE
                }

                // Only the exact string "1" shows the YouTube marker.
                if (item.hasYoutube == "1") {
                    binding.tvSuperTag.run {
                        setBackgroundColor(context.getColor(R.color.transparent))
                        alpha = 0.8f
                        setTextSize(TypedValue.COMPLEX_UNIT_PT, 10f)
                        setTextColor(context.getColor(R.color.color_youtube_red))
                        setTextOrHide("{cmd_youtube}")
                        visibility = View.VISIBLE
                    }
                } else {
                    binding.tvSuperTag.visibility = View.GONE
                }
                binding.tvItemIsPremiumAds.setTextOrHide(item.searchCornerLabel?.topRightLabel?.name)

                // The click listener is replaced on each bind, so it always captures the item
                // bound last.
                binding.root.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        item.searchId?.run {
                            // The read badge appears 500 ms after the tap, on whichever item the
                            // holder shows by then.
                            Handler(Looper.getMainLooper()).postDelayed({
                                showProgressBar(this@SyroLioViewHolder)
                            }, 500)
                            // Adds the item to the in-memory history, so the badge shows on later
                            // binds too.
                            adapter.historyItems?.add(HistoryItem(this))
                        }
                        // Opens the detail page even when searchId is null. In that case the
                        // history and badge steps are skipped.
                        createOpenDetailCallback(this@SyroLioViewHolder, item.searchUrl, item.detail).invoke()
                    }
                })
            }
        /**
         * Called by the detail controller as its delegate and forwarded to the list fragment's
         * listDelegate, if one is set.
         */
        override fun didUpdateCurrency(currency: String) {
            // The fragment must be a SyroLioListFragment, otherwise this cast throws.
            val delegate = fragment.let {
                (it as SyroLioListFragment).listDelegate
            }
            delegate?.didUpdateCurrency(currency)
            Log.i("didDataUpdate", currency)

        }
            /**
             * Wraps the navigation in a lambda that captures the holder and this adapter.
             */
            private fun createOpenDetailCallback(holder: SyroLioViewHolder, url: String?, detail: ApartmentDetail?): () -> Unit = {
        openDetailPage(url, detail, holder, this@SyroLioAdapter)
    }

    /**
     * Creates the controller from the URL and hands it any detail that is already loaded. The
     * holder is set as the controller's delegate.
     */
    private fun openDetailPage(url: String?, detail: ApartmentDetail?, holder: SyroLioViewHolder, adapter: SyroLioAdapter) {
        val detailsController = SyroLioDetailViewController.newInstance(url)
        detailsController.detail = detail
        detailsController.setDelegate(holder)

        // Hides the keyboard before the detail fragment is shown in the ServiceApartmentDetail
        // container.
        hideKeyboardForFragment(adapter.fragment)
        showFragment(R.id.ServiceApartmentDetail, detailsController, adapter.fragment.parentFragmentManager, adapter.logTag)
    }
    }

    /**
     * Wraps the shared footerView.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Only makes the read badge visible. It never hides it again.
         */
        private fun showProgressBar(holder: SyroLioViewHolder) {
            holder.binding?.run {
                tvRead.visibility = View.VISIBLE
            }
        }
    }
}
