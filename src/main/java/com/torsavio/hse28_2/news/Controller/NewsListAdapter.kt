/*
 * Shows news items in a RecyclerView with three row kinds: a standard row, a large-image row for
 * items that flag a big picture or a YouTube video, and an optional trailing footer view. New
 * lists arrive through updateItems, which diffs the previous snapshot against the new one. Each
 * row binds a NewsListCellViewModel and marks items found in the in-memory view history. Tapping a
 * row records it in that history and opens a NewsDetailViewController with this adapter as its
 * delegate, whose returned item didDataUpdate writes back in place.
 */
package com.torsavio.hse28_2.news.Controller

import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.NewsListCellBinding
import app.binding.NewsListItemBinding
import app.detail2.NewsItem
import app.newslist.NewsListCellBinder
import app.newslist.NewsListCellBinder2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.BlurTransformation
import com.torsavio.hse28_2.basic.model.UserHistory
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.createBackgroundDrawable
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logException
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.news.viewmodel.NewsListCellViewModel
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * Positions 0 until items.size map to items; when a footer is set, the one extra position
 * items.size is the footer.
 */
class NewsListAdapter(private val context: Context, val fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), NewsDetailViewControllerDelegate {

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder; any code other than normal
     * or big-image builds the footer holder.
     */
    var viewTypeNormal: Int = 0
    private val viewTypeFooter = 1
    private val viewTypeBigImage = 2
    internal var items = mutableListOf<NewsItem>()
    /**
     * Replaced in init by the stored view history; becomes null if that lookup returns null, and
     * then no row is marked visited and clicks record nothing.
     */
    private var historyItems: MutableList<HistoryItem>? = mutableListOf()
    private var footerView: View? = null
    private var appLang: String? = null
    private val tag: String = "PropertyListAdapter"
    private var catIds: List<String>? = null


    /**
     * Empties the list without a diff, so every row rebinds; a footer, if set, stays as the only
     * row.
     */
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    init {
        historyItems = UserHistory.getViewHistory()?.toMutableList()
        appLang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
    }

    /**
     * Restores the bottom navigation bar, then swaps in the returned item only when 0 <=
     * adapterPosition < items.size; with 4 items, position 4 is ignored. Exceptions are logged
     * when the fragment still has a context.
     */
    override fun didDataUpdate(detailRender: NewsItem?, adapterPosition: Int) {
        try {
            val bottomNav =
                    fragment.activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)
            bottomNav?.visibility = View.VISIBLE
            if (detailRender != null && items.size > adapterPosition && adapterPosition > -1) {
                items[adapterPosition] = detailRender
                notifyItemChanged(adapterPosition,items)
            }
        } catch (error: java.lang.Exception) {
            getSafeContext(this.fragment)?.let { context -> logException(context, error) }
        }
    }



    /**
     * A failure while dispatching is only logged, and the adapter's list has already been replaced
     * by then.
     */
    fun dispatchDiff(oldList: List<NewsItem>, newList: List<NewsItem>) {
        val diffResult = DiffUtil.calculateDiff(NewsListAdapter.NewsDiffCallback(oldList, newList))
        try {
            diffResult.dispatchUpdatesTo(this)
        } catch (e: java.lang.Exception) {
            Log.i(tag, "dispatchUpdatesTo error}")
        }
    }

    fun setCatIds(newCatIds: List<String>?) {
        catIds = newCatIds
    }

    /**
     * Judges item identity by NewsItem equality and content sameness by a matching newsId.
     */
    class NewsDiffCallback(private val oldList: List<NewsItem>, private val newList: List<NewsItem>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].newsId == newList[newItemPosition].newsId
        }
    }

    /**
     * footerView is assigned before notifying, so itemCount - 1 already points at the footer slot:
     * with 5 items and no earlier footer, the footer is inserted at position 5; replacing a footer
     * only refreshes that slot.
     */
    fun setFooterView(view: View) {
        val hadFooter = footerView != null
        footerView = view
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }

    override fun getItemCount(): Int {
        return if (footerView == null) {
            items.size
        } else items.size + 1
    }
    /**
     * The footer check runs first because items has no entry at that position; with 3 items and a
     * footer, position 3 is the footer. Otherwise useBigPicture or hasYoutube equal to "1" selects
     * the big-image row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1 && footerView != null) {
            viewTypeFooter
        } else if (items.size > 0) {
            val useBigPicture = items[position].useBigPicture == "1"
            val hasYoutube = items[position].hasYoutube == "1"
            if (!useBigPicture && !hasYoutube) {
                viewTypeNormal
            } else {
                viewTypeBigImage
            }
        } else {
            viewTypeNormal
        }
    }

    /**
     * Snapshots the current list before replacing it so the diff has both versions, and copies the
     * input so later changes to the caller's list leave the adapter's untouched. Elements must be
     * NewsItem.
     */
    fun updateItems(newItems: List<Any>) {
        val oldList = items.toList()
        items = (newItems as MutableList<NewsItem>).toMutableList()
        dispatchDiff(oldList, items)
    }

    /**
     * The footer's view comes whole from setFooterView, so it needs no binding; any other holder
     * type throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NormalViewHolder -> {
                holder.bind(items[position])
            }
            is BigImageViewHolder -> {
                holder.bind(items[position])
            }
            is FooterViewHolder -> {

            }
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * getItemViewType returns the footer code only while footerView is set, and the non-null
     * assertion below depends on that.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == viewTypeNormal) {
            val binding = DataBindingUtil.inflate<NewsListItemBinding>(LayoutInflater.from(parent.context),
                    R.layout.news_list_row, parent, false)
            return NormalViewHolder(binding)
        } else if (viewType == viewTypeBigImage) {
            val binding = DataBindingUtil.inflate<NewsListCellBinding>(LayoutInflater.from(parent.context),
                    R.layout.news_list_big_image_row, parent, false)
            return BigImageViewHolder(binding)
        } else {
            return FooterViewHolder(footerView!!)
        }
    }

    internal inner class NormalViewHolder(val binding: NewsListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val cellBinder = NewsListCellBinder2()
        fun bind(item: NewsItem) {
            // A fresh view model per bind carries the item and a click action for it;
            // executePendingBindings applies the bindings now, before the manual view changes
            // below.
            val cellViewModel = NewsListCellViewModel(item)
            cellViewModel.cellPressed = createClickAction(item, this)
            cellBinder.bind(cellViewModel, binding, fragment, appLang)
            binding.setViewModel(cellViewModel)
            binding.lifecycleOwner = fragment.viewLifecycleOwner
            binding.executePendingBindings()
            // A recycled holder may still carry GONE from an earlier item that had no thumbnail.
            binding.iconImage.visibility = View.VISIBLE
            // Blurred badge image: RenderEffect on API 31+, a blur transformation below that.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!item.coverPicture?.thumbnail?.url.isNullOrEmpty()) {
                        Glide.with(binding.iconImage.context).load(getImageUrlWithCookies(item.coverPicture?.thumbnail?.url))
                                .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                                .into(binding.iconImage)
                    } else {
                        binding.iconImage.visibility = View.GONE
                    }
                    val renderEffect = RenderEffect.createBlurEffect(10f, 10f, Shader.TileMode.MIRROR)
                    binding.iconImage.setRenderEffect(renderEffect)
                } else {
                    // If the thumbnail URL or anything leading to it is null, the assertion throws
                    // and the catch hides the image, as an empty URL does.
                    if (item.coverPicture?.thumbnail?.url?.length!! > 0) {
                        Glide.with(binding.iconImage.context).load(getImageUrlWithCookies(item.coverPicture?.thumbnail?.url))
                                .transform(BlurTransformation(binding.iconImage.context))
                                .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                                .into(binding.iconImage)
                    } else {
                        binding.iconImage.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                binding.iconImage.visibility = View.GONE
            }

            // The row counts as visited when any history entry's value equals this item's newsId;
            // otherwise the marker is GONE.
            binding.sourceText.visibility = booleanToVisibleOrGone(
                    (this@NewsListAdapter.historyItems?.findLast { it.value == item.newsId }
            != null))
            // Through API 32 the vertical padding is 3dp; on newer versions it is set in sp (1
            // top, 2.2 bottom), so it follows the font-size setting.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                binding.sourceText.setPadding(dpToPx(5f, binding.sourceText.context), dpToPx(3f, binding.sourceText.context), dpToPx(5f, binding.sourceText.context), dpToPx(3f, binding.sourceText.context))
            } else {
                binding.sourceText.setPadding(dpToPx(5f, binding.sourceText.context), spToPx(1f, binding.sourceText.context), dpToPx(5f, binding.sourceText.context), spToPx(2.2f, binding.sourceText.context))
            }
            binding.sourceText.background = createBackgroundDrawable(
                    binding.sourceText.context,
                    R.color.color_superLightGray,
                    R.color.color_white,
                    R.color.color_superLightGray,
                    1
            )
        }

        private fun createClickAction(properties: NewsItem, holder: NormalViewHolder): () -> Unit {
            return { handleItemClick(properties, holder) }
        }

        /**
         * The visited marker appears after 500 ms on the main thread, and the history entry is
         * added only when newsId is non-null; the detail screen opens either way.
         */
        private fun handleItemClick(properties: NewsItem, holder: NormalViewHolder) {
            properties.newsId?.let { i ->
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    showHighlight(holder)
                }, 500)
                this@NewsListAdapter.historyItems?.add(HistoryItem(i))
            }
            // The detail gets the holder's current position, the same index didDataUpdate later
            // checks before replacing the item.
            val detailViewController = NewsDetailViewController.newInstance(properties.newsContent, holder.absoluteAdapterPosition)
            detailViewController.newsDetailViewControllerDelegate = this@NewsListAdapter
            // Only this row type writes these entry keys; the big-image click path leaves them
            // unchanged.
            AppPreferences.putString("appEntry", "news")
            AppPreferences.putString("appSubEntry", "search")

            detailViewController.detailRender = properties
            hideKeyboardForFragment(fragment)
            showFragment(
                    R.id.NewsDetail,
                    detailViewController,
                    fragment.parentFragmentManager,
                    "NewsDetailVC"
            )
        }

        private fun showHighlight(holder: NormalViewHolder) {
            holder.binding.sourceText.visibility = View.VISIBLE
        }
    }

    /**
     * Large-image row bound through NewsListCellBinder; it uses the newsDate label as the visited
     * marker, with the same padding and background as the standard row.
     */
    internal inner class BigImageViewHolder(val binding: NewsListCellBinding) : RecyclerView.ViewHolder(binding.root) {
        private val cellBinder = NewsListCellBinder()
        fun bind(item: NewsItem) {
            Log.i("ViewHolder", "ViewHolder")
            val cellViewModel = NewsListCellViewModel(item)
            cellViewModel.cellPressed = createClickAction(item)
            cellBinder.bind(cellViewModel, binding, fragment, appLang)
            binding.viewModel = cellViewModel
            binding.lifecycleOwner = fragment.viewLifecycleOwner
            binding.executePendingBindings()
            val label = binding.newsDate
            label.visibility = booleanToVisibleOrGone(
                    (
                    this@NewsListAdapter.historyItems?.findLast { it.value == item.newsId }
                            != null))
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                label.setPadding(dpToPx(5f, label.context), dpToPx(3f, label.context), dpToPx(5f, label.context), dpToPx(3f, label.context))
            } else {
                label.setPadding(dpToPx(5f, label.context), spToPx(1f, label.context), dpToPx(5f, label.context), spToPx(2.2f, label.context))
            }
            label.background = createBackgroundDrawable(
                    label.context,
                    R.color.color_superLightGray,
                    R.color.color_white,
                    R.color.color_superLightGray,
                    1
            )
        }

        fun createClickAction(newsItem: NewsItem): () -> Unit {
            return { handleItemClick(newsItem, this) }
        }

        /**
         * Same flow as the standard row's click, but without writing the entry preference keys.
         */
        private fun handleItemClick(item: NewsItem, holder: BigImageViewHolder) {
            item.newsId?.let { i ->
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    showHighlight(holder)
                }, 500)
                this@NewsListAdapter.historyItems?.add(HistoryItem(i))
            }
            val detailViewController = NewsDetailViewController.newInstance(item.newsContent, holder.absoluteAdapterPosition)
            detailViewController.newsDetailViewControllerDelegate = this@NewsListAdapter

            detailViewController.detailRender = item

            hideKeyboardForFragment(fragment)
            showFragment(
                    R.id.NewsDetail,
                    detailViewController,
                    fragment.parentFragmentManager,
                    "NewsDetailVC"
            )
        }

        private fun showHighlight(holder: BigImageViewHolder) {
            holder.binding.newsDate.visibility = View.VISIBLE
        }

    }

    /**
     * Wraps the supplied footer view directly; onBindViewHolder leaves it untouched.
     */
    protected inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
