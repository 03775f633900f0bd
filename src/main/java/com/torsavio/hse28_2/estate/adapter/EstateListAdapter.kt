/*
 * Shows a list of estate rows in a RecyclerView, with an optional header row of district shortcuts
 * built from JSON and an optional footer view supplied by the caller. setup chooses plain or
 * commercial mode, which decides which stored favourite and visited lists are read; it should run
 * before rows arrive. onItemsChanged replaces the rows and dispatches a DiffUtil diff shifted past
 * the header, while getItemCount and getItemViewType map positions to header, row and footer. Each
 * row holder toggles favourites through Favourite and refreshes the cached favourites from its
 * delegate callbacks. A row tap records the visit and opens the detail screen after posting its
 * parameters on GlobalBus.
 */
package com.torsavio.hse28_2.estate.adapter

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.Adapter.OffsetListUpdateCallback
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.Visited
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.buildTitleSubtitleText
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.createRoundedStrokeDrawable
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.isJson
import com.torsavio.hse28_2.basic.model.sendFragmentResult
import com.torsavio.hse28_2.basic.model.setScaledTextSize
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.estate.controller.EstateDetailParams
import com.torsavio.hse28_2.estate.controller.EstateDetailViewController
import com.torsavio.hse28_2.estate.controller.EstateDetailViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.EstatesItem
import com.torsavio.hse28_2.estate.model.stored.StoredKeys
import app.binding.EstateRowBinding
import app.menu2.BaseItemAdapter
import app.extensions.ViewPaddingUtils
import reporting.ErrorReporter
import hk.com.squarefoot.app.R
import me.kosert.flowbus.GlobalBus
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPreferences

/**
 * Holds the row list and the header and footer flags that decide every position mapping. The
 * fragment is used for results, dialogs, context and the fragment manager that shows detail pages.
 */
class EstateListAdapter (
    val fragment: Fragment
): BaseItemAdapter() {

    val logTag = "EstateListAdapter"

    /**
     * Replaced by a new copy on each onItemsChanged and never shared with the caller, so outside
     * edits to the passed list do not reach it.
     */
    var items: MutableList<EstatesItem> = ArrayList<EstatesItem>()
        private set
    /**
     * Null means there is no footer row; setFooterView is the only place that sets it.
     */
    private var footerView: View? = null
    /**
     * View types: 0 for a row, 1 for the footer, 2 for the header, matched in onCreateViewHolder
     * and onBindViewHolder.
     */
    private val footerViewType: Int = 1
    private var showHeader: Boolean = false
    private val headerViewType: Int = 2
    private var itemViewType: Int = 0
    private var otherData: Map<String, String>? = null
    private var isCommercial: Boolean = false

    /**
     * Cached favourites, matched against row ids in bind and toggleFavourite; every favourite
     * callback reloads it from storage.
     */
    private var historyItems: MutableList<HistoryItem>? = mutableListOf()
    private var application: History.APPLICATION = History.APPLICATION.estate
    /**
     * Visited ids drive the read badge; row taps append to it so later binds show the badge
     * without reloading storage.
     */
    private var visitedItems: MutableList<HistoryItem>? = mutableListOf()
    /**
     * Read once when the adapter is built, so a language change takes effect only in a new
     * adapter.
     */
    private val isEnglish: Boolean = (AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang)

    /**
     * Returns a fresh copy of the stored list for the current mode, or null when nothing is
     * stored, so callers can change it without touching storage.
     */
    private fun loadFavourites(): MutableList<HistoryItem>? {
        return when {
            isCommercial -> {
                StoredKeys.newInstance().estateOfficeFav?.toMutableList()
            }
            else -> {
                StoredKeys.newInstance().estateFav?.toMutableList()
            }
        }
    }

    /**
     * With zero or one item the header is hidden, and its row removed. Once hidden, only setup can
     * turn it back on.
     */
    override fun onItemsChanged(items: List<Any>) {
        if (items.count() == 1 || items.count() == 0) {
            // The removal is reported before the diff, while the header slot still exists; the
            // diff that follows then runs with no offset.
            if (this.showHeader) notifyItemRemoved(0)
            this.showHeader = false
        }
        // Reloaded so rows rebound by the diff show favourites changed elsewhere.
        this.historyItems = loadFavourites()?.toMutableList()

        val oldList = this.items.toMutableList()
        // Elements must be EstatesItem; anything else fails only when read, in the diff callbacks
        // or in bind.
        this.items = (items as MutableList<EstatesItem>).toMutableList()
        dispatchDiff(oldList, this.items)
    }

    /**
     * Rows plus one for each extra row. Example: 10 rows with header and footer gives 12; with
     * neither, 10.
     */
    override fun getItemCount(): Int {
        return when (this.footerView) {
            null -> when (this.showHeader) {
                true -> this.items.size + 1
                else -> this.items.size
            }
            else -> when (this.showHeader) {
                true -> this.items.size + 2
                else -> this.items.size + 1
            }
        }
    }

    /**
     * The last position is checked first, so with a footer it wins even at position 0. Example:
     * header, footer and 3 rows give 0 header, 1 to 3 rows, 4 footer; a shown header with no rows
     * and no footer makes position 0 the header.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            this.itemCount - 1 -> when (this.footerView) {
                null -> if (position == 0 && this.showHeader) headerViewType else itemViewType
                else -> {
                    footerViewType
                }
            }
            0 -> when (this.showHeader) {
                true -> headerViewType
                else -> itemViewType
            }
            else -> itemViewType
        }
    }

    /**
     * The diff indexes item lists only. The footer row comes after them, and with the header shown
     * every dispatched position is moved one down, past the header row.
     */
    fun dispatchDiff(oldList: List<EstatesItem>, newList: List<EstatesItem>) {
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.count()
            }

            override fun getNewListSize(): Int {
                return newList.count()
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Rows are matched by id, so two rows whose ids are both null count as the same
                // row.
                return oldList.get(oldItemPosition).id == newList.get(newItemPosition).id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Same rows whose contents differ are sent as changes, which rebinds them.
                return oldList.get(oldItemPosition) == newList.get(newItemPosition)
            }
        })
        try {
            // OffsetListUpdateCallback adds the header offset to each position before it reaches
            // this adapter.
            result.dispatchUpdatesTo(OffsetListUpdateCallback(this, if (showHeader) 1 else 0))
        } catch (e: Exception) {
            Log.i(logTag,"dispatchUpdatesTo error}")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            itemViewType -> {
                when (holder) {
                    is EstateViewHolder -> {
                        try {
                            when (showHeader) {
                                // Adapter positions include the header, so row data sits one index
                                // lower. Example: with the header, position 1 binds items[0].
                                true -> holder.bind(items.get(position - 1))
                                else -> holder.bind(items.get(position))
                            }
                        } catch (e: Exception) {
                            // A failed bind prints the exception with an extra line to standard
                            // output and leaves the row showing what it had before.
                            var st = e.toString()
                            st += "\n"
                            st += "java.lang.Object cannot be cast to"
                            println(st)
                        }
                    }
                }
            }
            // The footer view is passed in ready-made, so nothing is bound here.
            footerViewType -> {
            }
            headerViewType -> {
                when (holder) {
                    is HeaderViewHolder -> {
                        holder.bindDistricts()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == itemViewType) {
            val binding = EstateRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return EstateViewHolder(binding)
        } else if (viewType == headerViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.estate_list_header, parent, false)
            return HeaderViewHolder(view)
        } else {
            // Only reached for the footer type, which getItemViewType returns only while
            // footerView is set.
            return FooterViewHolder(this.footerView!!)
        }
    }

    /**
     * Binds one row and also serves as the delegate of the detail page it opens and of each
     * Favourite it creates, so both report back to this holder.
     */
    inner class EstateViewHolder (val binding: EstateRowBinding) : RecyclerView.ViewHolder(binding.root),
        EstateDetailViewControllerDelegate, FavouriteDelegate {

        fun bind(item: EstatesItem) {
            val thisAD = this@EstateListAdapter
            // A row counts as a favourite or visited when its id is in the cached list; with a
            // null list neither holds.
            val isFav = thisAD.historyItems?.firstOrNull { it.value == item.id } != null
            val isVisited = thisAD.visitedItems?.firstOrNull { it.value == item.id } != null

            binding.tvRead.visibility = booleanToVisibleOrGone(isVisited)

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                // Android 12L or lower
                binding.tvRead.setPadding(
                    dpToPx(5f, binding.tvRead.context),
                    dpToPx(3f, binding.tvRead.context),
                    dpToPx(5f, binding.tvRead.context),
                    dpToPx(3f, binding.tvRead.context)
                )
            } else {
                // Android 13 or higher
                binding.tvRead.setPadding(
                    dpToPx(5f, binding.tvRead.context),
                    spToPx(1f, binding.tvRead.context),
                    dpToPx(5f, binding.tvRead.context),
                    spToPx(2.2f, binding.tvRead.context)
                )
            }

            // The badge background is rebuilt on every bind.
            binding.tvRead.background = createRoundedStrokeDrawable(
                context = binding.tvRead.context,
                fillColor = R.color.color_superLightGray,
                fillColor2 = R.color.color_white,
                strokeColor = R.color.color_superLightGray,
                gradientOrientation = null,
            )

            binding.flYoutube.visibility = booleanToVisibleOrGone(item.hasYoutube == 1)

            // Holders are reused, so the heart animation from a previous row is reset before the
            // check state is set.
            binding.lavFav.progress = 0f
            binding.lavFav.cancelAnimation()
            binding.cbFav.isChecked = (isFav)

            // The listener is set again on each bind so it captures the row now shown, not the one
            // the holder held before.
            binding.flFav.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    val action = buildFavAction(item)
                    action.invoke()
                }
            })

            val context = binding.root.context
            // A URL that is empty or only whitespace becomes "", for example "  " gives ""; a
            // non-blank URL is passed with its spaces kept. Glide shows the loading image as
            // placeholder and on error.
            var s = when (item.coverPic?.thumbnail?.url?.trim()?.length ?: 0) {
                in 1..Int.MAX_VALUE -> item.coverPic?.thumbnail?.url ?: ""
                else -> ""
            }
            Glide.with(context)
                .load(getImageUrlWithCookies(s))
                .apply(RequestOptions().centerCrop())
                .error(R.drawable.image_loading_photo)
                .placeholder(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(binding.imgItemPhoto)

            binding.tvItemTitle.run {
                if (isEnglish) {
                    setLineSpacing(0f, 1.0f)
                } else {
                    // Non-English titles get negative extra spacing of 0.5 minus 2 times the
                    // density in pixels. Example: density 3 gives 0.5 - 6 = -5.5 px between lines.
                    setLineSpacing(0.5f + -2f * context.resources.displayMetrics.density, 1.0f)
                }
                // The title is passed with two trailing spaces and an empty subtitle, and the
                // district goes in as color2.
                text = buildTitleSubtitleText(
                    context = context,
                    title = "${item.searchTitle}  ",
                    subtitle = "",
                    color = R.color.color_black,
                    color2 = item.searchDistrict ?: "",
                    subFontColor = R.color.color_LightDarkGray
                )
            }

            // "--" pieces are removed before the emptiness check, so a value of just "--" is
            // checked as an empty string.
            binding.llAvgPrice.visibility = emptyToGoneVisibility(s = item.searchSaleableSqpriceNumber?.replace("--", "") ?: "")
            binding.tvAvgPrice.run {
                text = item.searchSaleableSqpriceNumber
                setScaledTextSize(
                    if (isEnglish) 17f else 18f,
                    if (isEnglish) 19f else 20f
                )
            }
            // These two sections are hidden on every bind in this adapter.
            binding.llLatest3Trans.visibility = GONE
            binding.llLatest.visibility = GONE

            // map is used only to run setScaledTextSize on each view; its result is dropped.
            listOf(binding.tvAvgPriceTitle, binding.tvVolume, binding.tvVolumeLabel, binding.tvSaleCount, binding.tvSaleLabel,
                binding.tvRentCount, binding.tvRentLabel, binding.tv2ndYieldRatio, binding.tv2ndYieldRatioLabel
            ).map {
                it.setScaledTextSize(
                    if (isEnglish) 12f else 13f,
                    if (isEnglish) 14f else 15f
                )
            }

            binding.tvVolume.setTextOrHide(item.searchVolume)
            // Each label shows only when its value string is non-empty.
            binding.tvVolumeLabel.visibility = if ((item.searchVolume?.length ?: 0) > 0) VISIBLE else GONE
            binding.tvSaleCount.setTextOrHide(item.searchBuyCount)
            binding.tvSaleLabel.visibility = if ((item.searchBuyCount?.length ?: 0) > 0) VISIBLE else GONE
            binding.tvRentCount.setTextOrHide(item.searchRentCount)
            binding.tvRentLabel.visibility = if ((item.searchRentCount?.length ?: 0) > 0) VISIBLE else GONE
            binding.tv2ndYieldRatio.setTextOrHide(item.search2ndYieldRatio?.trim())
            binding.tv2ndYieldRatioLabel.visibility = if ((item.search2ndYieldRatio?.length ?: 0) > 0) VISIBLE else GONE

            // Zero padding is applied only in English; other languages keep the padding from the
            // layout, which is consistent because isEnglish is fixed for the adapter.
            if (isEnglish) {
                ViewPaddingUtils.setPadding(binding.tvVolume, 0, 0, 0, 0)
                ViewPaddingUtils.setPadding(binding.tvVolumeLabel, 0, 0, 0, 0)
                ViewPaddingUtils.setPadding(binding.tvSaleCount, 0, 0, 0, 0)
                ViewPaddingUtils.setPadding(binding.tvSaleLabel, 0, 0, 0, 0)
                ViewPaddingUtils.setPadding(binding.tvRentCount, 0, 0, 0, 0)
                ViewPaddingUtils.setPadding(binding.tvRentLabel, 0, 0, 0, 0)
                ViewPaddingUtils.setPadding(binding.tv2ndYieldRatio, 0, 0, 0, 0)
                ViewPaddingUtils.setPadding(binding.tv2ndYieldRatioLabel, 0, 0, 0, 0)
            }


            // Old chips are removed first, so a reused row does not keep the previous row's tags.
            binding.chgTags.let { lout ->
                lout.removeAllViews()
                item.searchTags?.forEach { tag ->
                    lout.addView(
                        createChip(
                            context = context,
                            value = tag.value,
                            title = tag.name,
                            spaceText = "",
                            textSize = 11f,
                            space = 0,
                            bgColor = R.color.color_gainsboro,
                            commercialSidePadding = null,
                            commercialSpacing = null,
                            fontColor = R.color.color_DarkGray,
                            fontColor2 = tag.hightlight,
                            hasIcon = false,
                            isOnLine = null,
                        )
                    )
                }
            }

            binding.llEstateRow.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Visit tracking runs only for rows with an id; the detail page opens either
                    // way.
                    item.id?.let { id ->
                        val handler = Handler(Looper.getMainLooper())
                        // The badge shows on this holder half a second later, while the detail
                        // page is opening.
                        handler.postDelayed({
                            showVisitedIndicator(this@EstateViewHolder)
                        }, 500) // Delay in milliseconds
                        // The visit is saved through Visited and also added to the local list that
                        // bind reads.
                        Visited(thisAD.visitedItems, thisAD.application).add(id)
                        thisAD.visitedItems?.add(HistoryItem(id))
                    }
                    val action = buildDetailAction(item)
                    action.invoke()
                }
            })

        }

        private fun showVisitedIndicator(holder: EstateViewHolder) {
            holder.binding.tvRead.visibility = VISIBLE
        }

        /**
         * Sets the entry preferences, then posts the detail parameters on GlobalBus before
         * creating and showing the detail page. The position sent is the holder's adapter
         * position, header included, and that page reports back to this holder through
         * didDataUpdate and didClickFav.
         */
        private fun buildDetailAction(item: EstatesItem): () -> Unit = {
            val thisAD = this@EstateListAdapter
            val thisVH = this@EstateViewHolder
            val itemInfo = item
            AppPreferences.putString("appEntry", "estate")
            AppPreferences.putString("appSubEntry", "search")
            GlobalBus.post(EstateDetailParams(itemInfo.id, itemInfo.searchUrl, thisVH.bindingAdapterPosition, itemInfo.detail, false, null, thisAD.isCommercial))
            val detailPage = EstateDetailViewController()
            detailPage.viewControllerDelegate = thisVH

            hideKeyboardForFragment(thisAD.fragment)
            showFragment(R.id.fl_detail_container, detailPage, thisAD.fragment.parentFragmentManager, "EstateDetailVC")
        }

        /**
         * Wraps toggleFavourite so the click listener only runs the returned action.
         */
        private fun buildFavAction(item: EstatesItem): () -> Unit = {
            val thisAD = this@EstateListAdapter
            val thisVH = this@EstateViewHolder
            val itemInfo = item
            toggleFavourite(thisAD, itemInfo, thisVH)
        }

        /**
         * Sends the favourite result only while the fragment is attached.
         */
        private fun refreshFavStatus(ad: EstateListAdapter) {
            if (ad.fragment.isAdded) {
                sendFragmentResult(ad.fragment, "estateClickFav", bundleOf("status" to true))
            }
        }

        /**
         * Confirm button of the limit dialog; removeOld reports back through didFavRemovedOld,
         * which adds the id again.
         */
        private fun removeOldFavourite(ad: EstateListAdapter, id: String, fav: Favourite, dialog: DialogInterface, which: Int) {
            Log.i(ad.logTag, "removeOld -> Add favourite $id")
            fav.removeOld(id)
        }

        /**
         * Cancel and dismiss of the limit dialog both enable the favourite button again.
         */
        private fun enableFavButton(holder: EstateViewHolder, dialog: DialogInterface, which: Int) {
            holder.binding.flFav.isEnabled = (true)
        }

        private fun enableFavButtonOnDismiss(holder: EstateViewHolder, dialog: DialogInterface) {
            holder.binding.flFav.isEnabled = (true)
        }

        /**
         * Tells the fragment first and ignores any failure in that step. The add-or-remove choice
         * comes from the cached favourites, and rows with a null or empty id do nothing. The
         * Favourite is built from a fresh stored copy, and its result comes back through this
         * holder's delegate callbacks.
         */
        private fun toggleFavourite(ad: EstateListAdapter, item: EstatesItem, holder: EstateViewHolder) {

            try {
                sendFragmentResult(ad.fragment,"estateClickFav", bundleOf("status" to true))
            } catch (e: Exception) {}


            val status = ad.historyItems?.firstOrNull{ it.value == item.id} != null
            val id = item.id ?: ""
            if (id.count() > 0) {
                val fav = Favourite(ad.fragment.requireContext(),ad.loadFavourites()?.toMutableList(), ad.application)
                fav.delegate = holder
                if (status == false) {
                    Log.i(ad.logTag, "Add favourite $id")
                    fav.add(id)
                } else {
                    Log.i(ad.logTag, "Remove favourite $id")
                    fav.remove(id)
                }
            }
        }

        /**
         * Called once old favourites are cleared after the limit dialog; it reloads the cache and
         * retries adding the same id with a Favourite built on the updated list.
         */
        override fun didFavRemovedOld(id: String) {
            val ad = this@EstateListAdapter
            Log.i(ad.logTag,"------------------didFavRemovedOld------------------done:$id")
            ad.historyItems = ad.loadFavourites()?.toMutableList()
            val fav = Favourite(ad.fragment.requireContext(),ad.loadFavourites()?.toMutableList(), ad.application)
            fav.delegate = this@EstateViewHolder
            fav.add(id)
        }

        /**
         * The Favourite is built here to read deleteCount for the message and to run removeOld on
         * confirm. The dialog cannot be cancelled by back or outside taps, so the user must pick
         * one of its buttons.
         */
        override fun didFavFailWithExceedLimit(id: String) {
            val ad = this@EstateListAdapter
            val thisAD = this@EstateViewHolder
            Log.i(ad.logTag,"------------------didFavFailWithExceedLimit------------------done:$id")
            ad.historyItems = ad.loadFavourites()?.toMutableList()
            val fav = Favourite(ad.fragment.requireContext(),ad.loadFavourites()?.toMutableList(), ad.application)
            fav.delegate = this@EstateViewHolder
            ad.fragment.run {
                AlertDialog.Builder(this.requireContext())
                    .setTitle(this.requireContext().getString(R.string.furniture_fav_exceed_limit))
                    .setMessage(
                        String.format(
                            this.requireContext().getString(R.string.furniture_fav_remove_old_msg).toString(),
                            fav.deleteCount
                        )
                    )
                    .setPositiveButton(this.requireContext().getString(R.string.common_confirm)) { dialog, which -> removeOldFavourite(ad, id, fav, dialog, which) }
                    .setNegativeButton(this.requireContext().getString(R.string.common_cancel)) { dialog, which -> enableFavButton(thisAD, dialog, which) }
                    .setOnDismissListener { dialog -> enableFavButtonOnDismiss(thisAD, dialog) }
                    .setCancelable(false)
                    .create().show()
            }
        }

        /**
         * Only adding plays the heart animation; didFavRemoved just unchecks.
         */
        override fun didFavAdded(id: String) {
            Log.i(this@EstateListAdapter.logTag,"------------------didFavAdded------------------done:$id")
            this@EstateListAdapter.historyItems = this@EstateListAdapter.loadFavourites()?.toMutableList()
            binding.cbFav.isChecked = (true)
            binding.flFav.isEnabled = (true)
            binding.lavFav.playAnimation()
        }

        override fun didFavRemoved(id: String) {
            Log.i(this@EstateListAdapter.logTag,"------------------didFavRemoved------------------done:$id")
            this@EstateListAdapter.historyItems = this@EstateListAdapter.loadFavourites()?.toMutableList()
            binding.cbFav.isChecked = (false)
            binding.flFav.isEnabled = (true)
        }

        override fun didFavClearOldFmSvr() {
        }

        /**
         * Both this and didFavSyncFromServer only reload the cache; rows already shown keep their
         * check state until rebound.
         */
        override fun didFavRemovedAll() {
            this@EstateListAdapter.historyItems = this@EstateListAdapter.loadFavourites()?.toMutableList()
        }

        /**
         * Shows errorMsg under the error title in an alert on the fragment.
         */
        override fun didFavFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {
            fragment.run {
                showAlertDialog(
                    this, context, resources.getString(R.string.error), errorMsg, R.drawable.error,
                    null, null, null, null, null, R.color.color_red, null, null, null, false, false
                )
            }
        }

        override fun didFavSyncFromServer() {
            this@EstateListAdapter.historyItems = this@EstateListAdapter.loadFavourites()?.toMutableList()
        }

        /**
         * Called by the detail page with the position it was opened from. After half a second the
         * favourite result is sent if the fragment is still attached; the cache is reloaded at
         * once and that row redrawn, so its heart matches storage.
         */
        override fun didClickFav(position: Int) {
            try {
                if (fragment.isAdded) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        refreshFavStatus(this@EstateListAdapter)
                    }, 500) // Delay in milliseconds
                }

                this@EstateListAdapter.historyItems = this@EstateListAdapter.loadFavourites()
                notifyItemChanged(position)
            } catch (e: Exception) {
            }
        }

        /**
         * The adapterPosition is an adapter position, so with the header shown the opened row's
         * entry in items is one before it. Out-of-range positions are skipped.
         */
        override fun didDataUpdate(detail: Detail?, adapterPosition: Int) {
            Log.i("didDataUpdate", "this pos: $adapterPosition")
            detail?.let {
                try {
                    val index = if (showHeader) adapterPosition - 1 else adapterPosition
                    if (this@EstateListAdapter.items.size > index) {
                        // The stored detail is sent again in EstateDetailParams the next time this
                        // row is opened.
                        this@EstateListAdapter.items.get(index).detail = it
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The new footer slot, itemCount - 1, is inserted the first time. After that the row refreshed
     * is itemCount - 2 with a header, itemCount - 1 without.
     */
    fun setFooterView(view: View) {
        val hadFooter = this.footerView != null
        this.footerView = view
        if (hadFooter) {
            when (showHeader) {
                true -> notifyItemChanged(this.itemCount - 2)
                else -> notifyItemChanged(this.itemCount - 1)
            }
        } else {
            notifyItemInserted(this.itemCount - 1)
        }
    }

    /**
     * Makes no notify call, so changing the header flag on a filled list leaves the shown rows as
     * they were until the list is refreshed.
     */
    fun setup (isShowHeader: Boolean, otherData: Map<String, String>?, isCommercial: Boolean = false) {
        this.showHeader = isShowHeader
        this.isCommercial = isCommercial
        this.otherData = otherData
        this.historyItems = loadFavourites()
        // Commercial mode uses the office variant for the application, favourites and visited
        // lists alike.
        this.application = when (isCommercial) {
            true -> { History.APPLICATION.estateOffice }
            else -> { History.APPLICATION.estate }
        }
        val history = StoredKeys.newInstance()
        this.visitedItems = when (isCommercial) {
            true -> { history.estateOfficeVisited }
            else -> { history.estateVisited }
        }?.toMutableList()
    }

    /**
     * Only wraps the caller's footer view.
     */
    inner class FooterViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * Builds the district shortcut list from otherData. It is also the delegate of the district
     * detail pages it opens, whose callbacks do nothing.
     */
    inner class HeaderViewHolder internal constructor(val view: View) : RecyclerView.ViewHolder(view),
        EstateDetailViewControllerDelegate {
        var districtContainer: LinearLayout = view.findViewById(R.id.ll_district_Items)
        fun bindDistricts() {
            Log.i("HeaderViewHolder", "visibleItemCount:" + otherData)
            try {
                // Cleared first so repeated binds do not stack district rows.
                districtContainer.removeAllViews()
                // A missing key gives "", and nothing is drawn unless the string passes isJson.
                val districs = (otherData?.get("District_Items") ?: "")
                if (districs.isJson()) {
                    val districtItems = JSONArray(districs)
                    // An empty array adds no rows and leaves the container's visibility as it was.
                    if (districtItems.length() > 0) {
                        districtContainer.visibility = VISIBLE
                        for (i in 0 until districtItems.length()) {
                            // An element that is not an object throws here; the catch below
                            // reports it and stops the loop, keeping rows already added.
                            val districtItem = (districtItems.get(i) as JSONObject)
                            if (districtItem == JSONObject.NULL) continue
                            // Inflated with the header as parent for layout params, but attached
                            // only by addView below.
                            val districtItemView = LayoutInflater.from(view.context).inflate(R.layout.district_item, view as ViewGroup, false)
                            val rlDistrictItem: LinearLayout = districtItemView.findViewById(R.id.ll_district_item)
                            val tvDistrictName: TextView = districtItemView.findViewById(R.id.tv_district_name)
                            tvDistrictName.apply {
                                // The full name is used when present; otherwise detail_name is
                                // followed by the popular district deals text.
                                text = (districtItem.optString("detail_name_fullwords").ifEmpty { "${districtItem.optString("detail_name")}${resources.getString(R.string.deal_data_list_popular_district_deal)}" })
                                textSize = 14f
                                typeface = Typeface.DEFAULT_BOLD
                            }
                            rlDistrictItem.setOnClickListener(object: ThrottledClickListener() {
                                override fun onThrottledClick(v: View) {
                                    Log.i(this@EstateListAdapter.logTag,"rl_district_item ${districtItem.optString("detail_url")}")
                                    // District pages are opened by URL with no id and no detail,
                                    // with the district flag set and commercial off.
                                    GlobalBus.post(EstateDetailParams(null, districtItem.optString("detail_url"),this@HeaderViewHolder.bindingAdapterPosition, null, true,null, false))
                                    val detailPage = EstateDetailViewController()
                                    detailPage.viewControllerDelegate = this@HeaderViewHolder
                                    hideKeyboardForFragment(this@EstateListAdapter.fragment)
                                    showFragment(R.id.fl_detail_container, detailPage, this@EstateListAdapter.fragment.parentFragmentManager, "EstateDetailVC")
                                }
                            })
                            districtContainer.addView(districtItemView)

                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while building the list is sent to ErrorReporter instead of crashing
                // the bind.
                ErrorReporter.getInstance().recordException(e)
            }

        }
        /**
         * Detail updates from district pages are not stored, since the header holds no row data.
         */
        override fun didDataUpdate(detail: Detail?, adapterPosition: Int) {

        }

        override fun didClickFav(position: Int) {
        }

    }
}
