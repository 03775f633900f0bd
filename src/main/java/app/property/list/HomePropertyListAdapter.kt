/*
 * Shows property search results in a RecyclerView, with an optional footer view at the end and an
 * optional count row at a position the caller picks. Callers replace the whole list through
 * updateItems or setItems, and getItemViewType, onCreateViewHolder and onBindViewHolder send each
 * position to one of three holders by the codes itemType, paramsType and footerType.
 * PropertyViewHolder fills a row from a SearchRender and gives it one ThrottledClickListener,
 * which both toggles the favourite and opens the detail screen. All holders share the favourites
 * cache for the adapter's buy/rent mode: bind reads it to tick the checkbox, and each Favourite
 * callback reloads it. The detail screen reports back through the holder's
 * PropertyDetailViewControllerDelegate methods, which update the row and tell the adapter's
 * delegate.
 */
package app.property.list

import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.chip.ChipGroup
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.FavouriteDelegate
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.Visited
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.pxToDpFloat
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.showOpenLinkDialog
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.home.adapter.HomePropertyListAdapterDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController
import com.torsavio.hse28_2.property.controller.PropertyDetailViewControllerDelegate
import com.torsavio.hse28_2.property.controller.PropertyViewController
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import app.binding.PropertyDividerRowBinding
import hk.com.squarefoot.app.R
import prefs.AppPreferences

/**
 * The fragment manager and container id are used only to show the detail screen from a row tap.
 * buyRent chooses which stored favourites list the adapter reads and writes. showFavourite decides
 * whether rows show the favourite frame at all.
 */
class HomePropertyListAdapter(
    val fragmentManager: androidx.fragment.app.FragmentManager,
    val buyRent: Property_Key.BuyRent,
    val showFavourite: Boolean,
    val fragmentContainerId: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Holds the caller's list object itself, not a copy, so didDataUpdate writing into it also
     * changes the caller's list.
     */
    var items = mutableListOf<SearchRender>()
        private set

    /**
     * A null argument becomes an empty list, so itemCount is never read from a null list.
     * notifyDataSetChanged redraws every row, because the new list may differ from the old one
     * anywhere.
     */
    fun updateItems(items: MutableList<SearchRender>?) {
        this.items = items ?: ArrayList()
        notifyDataSetChanged()
    }

    /** The map search's list sheet: the whole displayed list. */
    @JvmName("setItemList")
    fun setItems(items: MutableList<SearchRender>?) = updateItems(items)

    /** The map search's list sheet: its "no more data" footer. */
    fun addFooter(view: View) {
        // This goes through the footerView setter, so the footer slot is inserted or refreshed as
        // part of the assignment.
        footerView = view
    }

    /** The map search's list sheet: the count row at a one-based position (see setPositionCount). */
    fun updateListCount(position: Int, count: String?) = setPositionCount(position, count)

    /**
     * Turns the adapter's or an item's buy/rent value into the application tag that Favourite and
     * Visited store their entries under.
     */
    private fun mapApplication(buyRent: Property_Key.BuyRent): History.APPLICATION {
        return when (buyRent) {
            Property_Key.BuyRent.BUY -> History.APPLICATION.propertyBuy
            Property_Key.BuyRent.RENT -> History.APPLICATION.propertyRent
        }
    }

    /**
     * Reads one of six stored history lists, chosen by buy/rent and by history type. Each call
     * builds a new DefaultsKeys and reads the stored value fresh. It returns null when nothing is
     * stored.
     */
    private fun queryHistory(
        type: PropertyViewController.HISTORY_TYPE,
        buyRent: Property_Key.BuyRent
    ): List<HistoryItem>? {
        return when (buyRent) {

            Property_Key.BuyRent.BUY -> when (type) {
                PropertyViewController.HISTORY_TYPE.Search -> DefaultsKeys().propertyBuySearchHistory
                PropertyViewController.HISTORY_TYPE.Favourite -> DefaultsKeys().propertyBuyFav
                PropertyViewController.HISTORY_TYPE.Visited -> DefaultsKeys().propertyBuyVisited
            }
            Property_Key.BuyRent.RENT -> when (type) {
                PropertyViewController.HISTORY_TYPE.Search -> DefaultsKeys().propertyRentSearchHistory
                PropertyViewController.HISTORY_TYPE.Favourite -> DefaultsKeys().propertyRentFav
                PropertyViewController.HISTORY_TYPE.Visited -> DefaultsKeys().propertyRentVisited
            }
        }
    }


    /**
     * Loaded once when the adapter is built, then reloaded after each favourite callback and
     * detail-screen update. Rows compare their ad id against HistoryItem.value in this list, so a
     * stale list gives stale checkmarks until the next reload.
     */
    private var favourites: MutableList<HistoryItem>? =
        queryHistory(PropertyViewController.HISTORY_TYPE.Favourite, buyRent)?.toMutableList()

    fun isShowFavourite(): Boolean {
        return showFavourite
    }

    /**
     * Receives didPropertyDetailBack after the detail screen reports an update, and didSelectPrem
     * after a row opens the detail screen.
     */
    var delegate: HomePropertyListAdapterDelegate? = null
    /**
     * These codes must differ from itemType (0) so that the when blocks in onCreateViewHolder and
     * onBindViewHolder pick one branch per row.
     */
    private val footerType = 1
    private val paramsType = 2

    /**
     * itemCount is read after the field is assigned. With a footer set on 10 items, this inserts
     * position 10, the footer itself, the first time and refreshes it after that.
     */
    var footerView: View? = null
        set(value) {
            val hadFooter = field != null
            field = value
            if (hadFooter || value == null) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
        }

    var itemType = 0
    val logTag = "HomePropertyListAdapter"
    /**
     * With a footer set, the footer takes one extra slot after the items. For example, 10 items
     * plus a footer give 11 rows.
     */
    override fun getItemCount(): Int {
        if (footerView == null) return items.size
        return items.size + 1
    }

    /**
     * The footer check comes first, so the last slot is the footer even if countPosition points at
     * it. Example: after setPositionCount(3, text) with 10 items and no footer, position 2 gets
     * paramsType and the other nine positions get itemType.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1 && footerView != null) {
            footerType
        } else if (position == countPosition - 1) {
            paramsType
        } else {
            itemType
        }
    }

    /**
     * Stays at -1 until setPositionCount is called. countPosition - 1 is then -2, which never
     * matches a real position, so no count row appears.
     */
    private var countPosition = -1
    private var countText: String? = null

    /**
     * Only stores the values and sends no notify. The row takes the new type and text the next
     * time it is bound.
     */
    fun setPositionCount(position: Int, count: String?) {
        countPosition = position
        countText = count
    }

    /**
     * A paramsType row binds only the divider, so items[position] is not shown at that position.
     * Footer rows need no binding, because their view is the footerView already built by the
     * caller.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            itemType -> {
                if (holder is PropertyViewHolder) {
                    // items[position] throws when the list is shorter than the position. The
                    // exception is only printed, and bind is not called for this holder.
                    try {
                        val property = items[position]
                        holder.bind(property)
                    } catch (e: Exception) {
                        val msg = "${e}\njava.lang.Object cannot be cast to property"
                        println(msg)
                    }
                }
            }
            paramsType -> {
                if (holder is ParamsViewHolder) {
                    holder.bindDividerParams()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Read once, when the adapter is built. ParamsViewHolder reads the language preference again
     * on each bind instead of using this field.
     */
    var isEnglish = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang
    /**
     * Each code from getItemViewType gets its own layout. The else branch serves footerType, which
     * getItemViewType returns only while footerView is non-null, so the !! holds for rows it types
     * as footers.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            itemType -> {
                return PropertyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.property_list_public_row, parent, false)
                )
            }
            paramsType -> {
                val binding = PropertyDividerRowBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ParamsViewHolder(binding)
            }
            else -> return FooterViewHolder(footerView!!)
        }
    }

    /**
     * A nested class, not an inner one, so it cannot reach adapter state. A tap opens the render's
     * searchCatUrl through showOpenLinkDialog, and does nothing when the render or its URL is
     * null.
     */
    class CategoryClickListener(
        private val render: SearchRender?
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            if (render != null) {
                if (render.searchCatUrl != null)
                    showOpenLinkDialog(v.context, render.searchCatUrl)
            }
        }
    }

    /**
     * The count or divider row. Its text comes from the adapter-level countText, not from an item.
     */
    inner class ParamsViewHolder(val binding: PropertyDividerRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Text sizes are in points: 7 for the title and 5 for the count in English, 9 and 7
         * otherwise. The language preference is read on every bind, so a language change shows on
         * the next rebind.
         */
        fun bindDividerParams() {
            val isEn =
                AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang
            if (isEn) {
                binding.tvPropertyDividerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7F)
                binding.tvPropertyDividerParamsShow.setTextSize(TypedValue.COMPLEX_UNIT_PT, 5F)
            } else {
                binding.tvPropertyDividerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9F)
                binding.tvPropertyDividerParamsShow.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7F)
            }

            // countText is passed as it is, so a null count from setPositionCount reaches
            // setTextOrHide unchanged.
            setTextOrHide(binding.tvPropertyDividerParamsShow, countText)
        }
    }

    /**
     * Looks up its views once per holder and reuses them whenever the holder is recycled. As the
     * detail screen's delegate, it receives that screen's updates for the row that opened it.
     */
    inner class PropertyViewHolder(view: View) :
        RecyclerView.ViewHolder(view), PropertyDetailViewControllerDelegate {
        private val contentLayout: LinearLayout = itemView.findViewById(R.id.ll_property_content)
        private val photoView: ImageView = itemView.findViewById(R.id.img_item_photo)
        private val titleView: TextView = itemView.findViewById(R.id.tv_item_title)
        private val districtView: TextView = itemView.findViewById(R.id.tv_item_district_cat)
        private val premiumView: TextView = itemView.findViewById(R.id.tv_item_IsPremiumAds)
        private val buildView: TextView = itemView.findViewById(R.id.tv_item_build)
        private val buildAreaView: TextView = itemView.findViewById(R.id.tv_item_build_area)
        private val buildAreaUnitPriceView: TextView = itemView.findViewById(R.id.tv_item_build_area_unit_price)
        private val salesView: TextView = itemView.findViewById(R.id.tv_item_sales)
        private val salesAreaView: TextView = itemView.findViewById(R.id.tv_item_sales_area)
        private val salesAreaUnitPriceView: TextView = itemView.findViewById(R.id.tv_item_sales_area_unit_price)
        private val tagGroup: ChipGroup = itemView.findViewById(R.id.chg_tags)
        private val priceView: TextView = itemView.findViewById(R.id.tv_item_price)
        private val soldView: TextView = itemView.findViewById(R.id.tv_item_sold)
        private val favFrame: FrameLayout = itemView.findViewById(R.id.fl_fav)
        private val detailFavFrame: FrameLayout = itemView.findViewById(R.id.fl_detail_fav)
        private val detailFavCheck: CheckBox = itemView.findViewById(R.id.cb_detail_fav)
        private val favAnimation: LottieAnimationView = itemView.findViewById(R.id.lav_fav)

        private val picCountFrame: FrameLayout = itemView.findViewById(R.id.fl_item_grade_desc_pic_count)
        private val picCountView: TextView = itemView.findViewById(R.id.tv_item_grade_desc_pic_count)
        private val youtubeIcon: ImageView = itemView.findViewById(R.id.iv_youtube)

        private val picCountTopFrame: FrameLayout = itemView.findViewById(R.id.fl_item_grade_desc_pic_count_top_layer)
        private val picCountTopView: TextView = itemView.findViewById(R.id.tv_item_grade_desc_pic_count_top_layer)
        private val youtubeTopIcon: ImageView = itemView.findViewById(R.id.iv_youtube_top_layer)

        /**
         * Set on every bind and attached to the content layout, and also to the favourite views
         * when those are shown. One instance handles both kinds of tap by view id.
         */
        var clickListener: ThrottledClickListener? = null

        fun getItemView(): View {
            return itemView
        }

        /**
         * A recycled holder keeps the previous item's view state. Each branch below therefore sets
         * visibility, text or listeners explicitly instead of relying on layout defaults.
         */
        fun bind(item: SearchRender) {
            // Entries linking to the site itself open their category link and have no favourite button
            if (item.searchUrl != null && item.searchUrl.contains("https://www.listings.example")) {
                // These rows get CategoryClickListener, so tapping the content opens the category
                // link instead of the detail screen.
                favFrame.visibility = View.GONE
                clickListener = CategoryClickListener(item)

            } else {
                // Despite its name, this listener also opens the detail screen when the content
                // layout is tapped.
                clickListener =
                    createFavListener(
                        item
                    )

                if (isShowFavourite()) {
                    favFrame.visibility = View.VISIBLE
                    // A null cache counts as not favourited, so the box starts unchecked.
                    val fav = favourites?.firstOrNull { it.value == item.searchAdid }
                    detailFavCheck.isChecked = (fav != null)

                    // The frame and the checkbox share one listener, and onThrottledClick treats
                    // both ids the same way.
                    detailFavFrame.setOnClickListener(clickListener)
                    detailFavCheck.setOnClickListener(clickListener)

                    // Resetting the progress and stopping the animation keeps a heart that played
                    // for the previous item from showing on this one.
                    favAnimation.progress = 0f
                    favAnimation.cancelAnimation()
                } else {
                    favFrame.visibility = View.GONE
                }
            }
            val context = itemView.context
            context?.let {
                // Only a non-empty thumbnail URL is requested. It is passed through
                // getImageUrlWithCookies before loading, centre-cropped and decoded as RGB_565.
                if (item.coverPic?.thumbnail?.url != null && item.coverPic.thumbnail.url.length > 0) {
                    Glide.with(it).load(getImageUrlWithCookies(item.coverPic.thumbnail.url))
                        .apply(
                            RequestOptions().centerCrop().format(
                                DecodeFormat.PREFER_RGB_565
                            )
                        )
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(photoView)
                } else {
                    // Loading the placeholder drawable explicitly replaces the recycled holder's
                    // previous photo, instead of leaving it in the ImageView.
                    Glide.with(it).load(R.drawable.image_loading_photo)
                        .apply(
                            RequestOptions().centerCrop().format(
                                DecodeFormat.PREFER_RGB_565
                            )
                        )
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(photoView)
                }
            }
            titleView.text = item.searchTitle
            // With a unit description, the text becomes two lines: district and category on the
            // first line, unit description on the second. trim removes the leading or trailing
            // spaces left when a part is empty.
            if (item.searchUnitDesc != null && item.searchUnitDesc.length > 0) {
                val districtText =
                    (item.searchDistrictName + "  " + item.searchCatName + "\n" + item.searchUnitDesc).trim()
                setTextOrHide(
                    districtView,
                    districtText
                )
                // Line spacing is changed only on API 28 and above, and only in this two-line
                // branch.
                if (Build.VERSION.SDK_INT > 27) {
                    // Letters with descenders need more room between the two lines
                    if (districtText.contains("q") || districtText.contains("y") ||
                        districtText.contains("p") ||
                        districtText.contains("g") ||
                        districtText.contains("j")
                    )
                        // The extra spacing is negative, so the two lines move closer together.
                        // With density 2.0, the value before pxToDpFloat is -1*2+0.5 = -1.5 when a
                        // descender letter appears, and -3*2+0.5 = -5.5 when none does. The lines
                        // therefore sit tighter when no letter hangs below the baseline.
                        districtView.setLineSpacing(
                            pxToDpFloat(
                                (-1 * districtView.context.resources.displayMetrics.density + 0.5f),
                                districtView.context
                            ), 1f
                        )
                    else
                        districtView.setLineSpacing(
                            pxToDpFloat(
                                (-3 * districtView.context.resources.displayMetrics.density + 0.5f),
                                districtView.context
                            ), 1f
                        )
                }
            } else
                setTextOrHide(
                    districtView,
                    (item.searchDistrictName + "  " + item.searchCatName).trim()
                )
            // Each value goes to its own text view, and the enclosing buildView row is decided
            // separately just below.
            setTextOrHide(buildAreaView, item.searchBuildArea)
            setTextOrHide(buildAreaUnitPriceView, item.searchBuildAreaUnitPrice)
            // The two parts are joined and then trimmed, so the string is empty only when both
            // parts are blank. For example, "" and "  " give "", while "500" and "" give "500".
            buildView.visibility =
                emptyToGoneVisibility((item.searchBuildArea + item.searchBuildAreaUnitPrice).trim())
            setTextOrHide(salesAreaView, item.searchSalesArea)
            setTextOrHide(salesAreaUnitPriceView, item.searchSalesAreaUnitPrice)
            salesView.visibility =
                emptyToGoneVisibility((item.searchSalesArea + item.searchSalesAreaUnitPrice).trim())


            priceView.text = item.searchPriceDesc

            // The case-insensitive match means "buy" and "Buy" also take the sold and red-price
            // branch. Any other value, rent included, falls to the leased check.
            if (item.searchBuyRent.equals("BUY", true)) {
                if (item.searchIsSold) {
                    soldView.text = itemView.context.getString(R.string.owner_sold)
                    soldView.visibility = View.VISIBLE
                    priceView.setTextColor(itemView.context.getColor(R.color.color_black))
                } else {
                    soldView.visibility = View.GONE
                    priceView.setTextColor(itemView.context.getColor(R.color.color_red))
                }
            } else {
                // A leased listing shows the leased label with a black price. An open rental shows
                // a dark green price.
                if (item.searchIsLeased) {
                    soldView.text = itemView.context.getString(R.string.owner_leased)
                    soldView.visibility = View.VISIBLE
                    priceView.setTextColor(itemView.context.getColor(R.color.color_black))
                } else {
                    soldView.visibility = View.GONE
                    priceView.setTextColor(itemView.context.getColor(R.color.color_green_dark))
                }
            }

            // Joins the grade and the photo count. Grade "A" with 5 photos gives "A, " plus
            // property_pic_count filled with "5". With 5 photos and no grade, only the formatted
            // count is used. With 0 photos and grade "A", the result is "A". With neither, it is
            // "".
            val picCount =
            if (item.searchPicCount > 0 && item.searchGradeDesc != "") {
                item.searchGradeDesc + ", " + itemView.context?.getString(
                    R.string.property_pic_count,
                    item.searchPicCount.toString()
                )
            } else if (item.searchPicCount > 0 && item.searchGradeDesc == "") {
                itemView.context?.getString(
                    R.string.property_pic_count,
                    item.searchPicCount.toString()
                ) ?: ""
            } else if (item.searchPicCount == 0 && item.searchGradeDesc != ""   ){
                item.searchGradeDesc
            } else
            {
                ""
            }

            // The top-layer views and the normal views always get the same values, so both layers
            // stay in sync.
            if (picCount.length != 0) {
                setTextOrHide(binding = picCountTopView, data = picCount)
                setTextOrHide(binding = picCountView, data = picCount)
                picCountFrame.visibility = View.VISIBLE
                picCountTopFrame.visibility = View.VISIBLE
                if (item.searchYoutubeCount > 0) {
                    youtubeIcon.visibility = View.VISIBLE
                    youtubeTopIcon.visibility = View.VISIBLE
                } else {
                    youtubeIcon.visibility = View.GONE
                    youtubeTopIcon.visibility = View.GONE
                }
            }else{
                // With no text, the frames are shown again only to hold the YouTube icon, so a
                // video-only listing still shows the icon without a caption.
                picCountView.visibility = View.GONE
                picCountTopView.visibility = View.GONE
                picCountFrame.visibility = View.GONE
                picCountTopFrame.visibility = View.GONE
                if (item.searchYoutubeCount > 0) {
                    picCountFrame.visibility = View.VISIBLE
                    picCountTopFrame.visibility = View.VISIBLE
                    youtubeIcon.visibility = View.VISIBLE
                    youtubeTopIcon.visibility = View.VISIBLE
                } else {
                    picCountFrame.visibility = View.GONE
                    picCountTopFrame.visibility = View.GONE
                    youtubeIcon.visibility = View.GONE
                    youtubeTopIcon.visibility = View.GONE
                }

            }
            // Passes searchIsPremiumAds straight to booleanToVisibleOrGone to set the premium
            // label's visibility.
            premiumView.visibility = booleanToVisibleOrGone(item.searchIsPremiumAds)
            // Removing the chips first keeps a recycled holder from keeping the previous item's
            // tags. Each minor tag then becomes one chip that carries its key, name and highlight
            // mode.
            tagGroup.removeAllViews()
            item.searchMinorTags?.forEach {
                tagGroup.addView(
                    tagGroup.context.createChip(
                        chipTag = it.key,
                        chipText = it.name,
                        chipSubText = "",
                        fontSize = 11f,
                        chipBackGroundColorId = R.color.color_gainsboro,
                        chipFontColorId = R.color.color_DarkGray,
                        chipHighLightModel = it.highLight,
                        isCloseIconVisible = false
                    )
                )
            }
            // Set last, after the branch at the top has chosen between the category listener and
            // the favourite listener.
            contentLayout.setOnClickListener(clickListener)
        }

        /**
         * Reloads the shared cache, then rebinds the row so its checkbox matches storage. Passing
         * items as the payload still goes through the full bind, because only the two-argument
         * onBindViewHolder is overridden. Positions past the end of items are skipped.
         */
        override fun didClickFav(adapterPosition: Int) {
            try {
                favourites = queryHistory(
                    PropertyViewController.HISTORY_TYPE.Favourite,
                    buyRent
                )?.toMutableList()

                if (items.size > adapterPosition) {
                    notifyItemChanged(adapterPosition, items)
                }
            } catch (err: Exception) {
                err.printStackTrace()
            }

        }

        /**
         * Called by the detail screen this holder opened; adapterPosition is the position that was
         * stored on that controller. Even when data is null, the favourites cache is reloaded and
         * the delegate is told.
         */
        override fun didDataUpdate(data: SearchRender?, adapterPosition: Int) {
            Log.i("didDataUpdate", ("this pos: $adapterPosition"))
            favourites = queryHistory(
                PropertyViewController.HISTORY_TYPE.Favourite,
                buyRent
            )?.toMutableList()
            data?.let {

                try {
                    // Replaces the row's data in the shared list. An index that is out of range is
                    // caught, and nothing is redrawn for it.
                    items[adapterPosition] = data
                    notifyItemChanged(adapterPosition, items)
                } catch (err: Exception) {
                    err.printStackTrace()
                }
            }
            // Runs after every update, whether or not the row data changed.
            delegate?.didPropertyDetailBack()
        }

        /**
         * Keyword criteria from the detail screen are not acted on by this list.
         */
        override fun didEnterKeywordsCriteria(keywords: String) {

        }

        /**
         * A delete reported by the detail screen leaves the list unchanged.
         */
        override fun didDelete(adpterPosition: Int) {

        }

        fun createFavListener(item: SearchRender): FavouriteClickListener {
            return FavouriteClickListener(item)
        }

        /**
         * An inner class of the holder, so it can update the holder's checkbox, frame and
         * animation, and reload the adapter's shared favourites cache.
         */
        inner class FavouriteClickListener(
            private val render: SearchRender?
        ) : ThrottledClickListener(), FavouriteDelegate {
            override fun onThrottledClick(v: View) {
                Log.i(logTag, "clickListener: $bindingAdapterPosition")
                // Views with other ids do nothing here.
                when (v.id) {
                    R.id.cb_detail_fav, R.id.fl_detail_fav -> {
                        val item = render
                        val id = item?.searchAdid
                        // The current state is taken from the cached list. The Favourite built
                        // below receives a freshly queried list instead.
                        val checked = favourites?.firstOrNull { it.value == id }
                        // A render without an ad id does nothing, and the frame stays enabled.
                        id?.let {
                            val historyView = Favourite(
                                v.context,
                                queryHistory(PropertyViewController.HISTORY_TYPE.Favourite, buyRent),
                                mapApplication(buyRent)
                            )
                            historyView.delegate = this
                            // The frame stays disabled until didFavAdded, didFavRemoved, a
                            // failure or a non-confirm outcome of the exceed-limit dialog turns
                            // it back on.
                            // This keeps a second tap from sending a duplicate add or remove.
                            detailFavFrame.isEnabled = false
                            // A favourited id is removed and any other id is added. The result
                            // comes back through one of this listener's FavouriteDelegate methods.
                            if (checked != null) {
                                historyView.remove(it)
                            } else
                                historyView.add(it)
                        }
                    }

                    // Both the ad id and a buy/rent value parsed from the render's own tag are
                    // needed. When either is missing, the tap does nothing.
                    R.id.ll_property_content -> {
                        val id = render?.searchAdid
                        val buyRentSearch =
                            render?.searchBuyRent?.let { findBuyRentByTag(buyRent = it) }
                        id?.let {
                            buyRentSearch?.let { br ->
                                AppPreferences.putString("appEntry", "property")
                                // These preference entries are written before the detail screen is
                                // shown on every content tap.
                                AppPreferences.putString("appSubEntry", "search")
                                // The visit is recorded under the item's own buy/rent value, which
                                // can differ from the adapter's buyRent.
                                val viewed = Visited(
                                    queryHistory(
                                        PropertyViewController.HISTORY_TYPE.Visited,
                                        br
                                    ), mapApplication(br)
                                )
                                viewed.add(it)
                                // A missing detail URL is passed as an empty string.
                                val detailController =
                                    PropertyDetailViewController.createWithArgs(
                                        render?.detail?.detailUrl ?: "",
                                        false
                                    )
                                // render cannot be null here, because id came from
                                // render?.searchAdid and is non-null inside this let.
                                detailController.detailRender = render!!.detail
                                detailController.position =
                                    bindingAdapterPosition
                                // The controller reports back to the holder, not the listener, so
                                // didDataUpdate and didClickFav reach the holder with the stored
                                // position.
                                detailController.delegate = this@PropertyViewHolder
                                showFragment(
                                    fragmentContainerId,
                                    detailController,
                                    fragmentManager, "PropertyDetailVC"
                                )
                                // Called after showFragment, with the parsed buy/rent of the
                                // tapped item.
                                delegate?.didSelectPrem(br)
                            }
                        }
                    }
                }

            }

            /**
             * Ends a successful add, whether it started from a tap or from didFavRemovedOld. The
             * cache is reloaded before the box is ticked, so a later rebind agrees with the box.
             */
            override fun didFavAdded(id: String) {
                Log.i(logTag, "------------------didFavAdded------------------done:" + id)
                favourites = queryHistory(
                    PropertyViewController.HISTORY_TYPE.Favourite,
                    buyRent
                )?.toMutableList()
                detailFavCheck.isChecked = true
                detailFavFrame.isEnabled = true
                favAnimation.playAnimation()

            }

            /**
             * The result of clearing old favourites needs no change to the row.
             */
            override fun didFavClearOldFmSvr() {

            }

            /**
             * Ends a successful remove. The cache is reloaded, the box unticked and the frame
             * re-enabled, with no animation.
             */
            override fun didFavRemoved(id: String) {
                Log.i(logTag, "------------------didFavRemoved------------------done:" + id)
                favourites = queryHistory(
                    PropertyViewController.HISTORY_TYPE.Favourite,
                    buyRent
                )?.toMutableList()
                detailFavCheck.isChecked = false
                detailFavFrame.isEnabled = true
            }

            /**
             * Only the cache is reloaded. The checkbox keeps its state until the row is rebound.
             */
            override fun didFavRemovedAll() {
                favourites = queryHistory(
                    PropertyViewController.HISTORY_TYPE.Favourite,
                    buyRent
                )?.toMutableList()
                Log.i(logTag, "------------------didFavRemovedAll------------------")
            }

            /**
             * After a server sync, the cache is reloaded and a new Favourite, with no delegate
             * set, is asked to clear old entries.
             */
            override fun didFavSyncFromServer() {
                Log.i(logTag, "------------------didFavSyncFromServer------------------done")
                favourites = queryHistory(
                    PropertyViewController.HISTORY_TYPE.Favourite,
                    buyRent
                )?.toMutableList()
                val historyView = Favourite(
                    itemView.context,
                    queryHistory(PropertyViewController.HISTORY_TYPE.Favourite, buyRent),
                    mapApplication(buyRent)
                )
                historyView.clearOldFmSvr()
            }

            override fun didFavFailWithError(
                errorCode: String?,
                errorMsg: String,
                fatal: Boolean,
                redirectTo: String?,
                dismissVCOnCancel: Boolean?
            ) {
                // The box goes back to the cached state and the frame takes taps again.
                detailFavCheck.isChecked = favourites?.any { it.value == render?.searchAdid } == true
                // errorCode, fatal, redirectTo and dismissVCOnCancel are not read here. Only
                // errorMsg reaches the dialog.
                detailFavFrame.isEnabled = true
                itemView.context.showMessageDialog(
                    itemView.resources.getString(R.string.error),
                    errorMsg,
                    R.drawable.error,
                    iconTintColorId = R.color.color_red
                )
            }

            /**
             * The add failed because the favourites list is full. The user is asked whether to
             * drop old entries to make room. This Favourite gets this listener as its delegate, so
             * the removeOld result comes back to didFavRemovedOld.
             */
            override fun didFavFailWithExceedLimit(id: String) {
                Log.i(logTag, "------------------didFavFailWithExceedLimit------------------done:" + id)
                favourites = queryHistory(
                    PropertyViewController.HISTORY_TYPE.Favourite,
                    buyRent
                )?.toMutableList()
                val historyView = Favourite(
                    itemView.context,
                    favourites,
                    mapApplication(buyRent)
                )
                historyView.delegate = this
                val context = itemView.context

                // The message is filled with deleteCount from the new Favourite.
                // setCancelable(false) means only the two buttons close the dialog, not back or an
                // outside tap.
                val alert = AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.furniture_fav_exceed_limit))
                    .setMessage(
                        java.lang.String.format(
                            context.getString(R.string.furniture_fav_remove_old_msg),
                            historyView.deleteCount
                        )
                    )
                    .setPositiveButton(context.getString(R.string.common_confirm)) { dialog, which ->
                        Log.i(logTag, "removeOld -> Add favourite " + id)
                        // Confirm starts the two-step flow: removeOld, then didFavRemovedOld adds
                        // the id, and then didFavAdded ticks the box.
                        historyView.removeOld(id)
                    }
                    .setNegativeButton(context.getString(R.string.common_cancel), { dialog, id ->
                        detailFavFrame.isEnabled = true
                    })
                    .setOnDismissListener { dialog ->
                        detailFavFrame.isEnabled = true
                    }
                    .setCancelable(false)
                    .create()
                alert.show()
            }

            /**
             * Second step of the exceed-limit flow. The cache is reloaded, and the id the user
             * first tried to add is added, with this listener as delegate so didFavAdded or a
             * failure callback finishes the tap.
             */
            override fun didFavRemovedOld(id: String) {
                Log.i(logTag, "------------------didFavRemovedOld------------------done:" + id)
                favourites = queryHistory(
                    PropertyViewController.HISTORY_TYPE.Favourite,
                    buyRent
                )?.toMutableList()
                val historyView = Favourite(
                    itemView.context,
                    queryHistory(PropertyViewController.HISTORY_TYPE.Favourite, buyRent),
                    mapApplication(buyRent)
                )
                historyView.delegate = this
                historyView.add(id)
            }

        }


    }

    /**
     * Wraps the single footerView the caller supplied. It needs no binding, because the view is
     * shown as it is.
     */
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
