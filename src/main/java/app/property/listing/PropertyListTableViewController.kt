package app.property.listing

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.PropertyListRowBinding
import app.menu2.BaseItemAdapter
import app.property.listing.PropertyItemActions.PropertyItemHolder
import app.property.listing.PropertyItemActions.SearchItemBinder
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Favourite
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.Visited
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import com.torsavio.hse28_2.property.viewmodel.PropertyList_CellViewModel
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

/**
 * The property search list's adapter: one property_list_row per SearchRender of the list's items
 * (a [SearchItemBinder] row: its card opens the listing, its pictures swipe and open it, its
 * district opens the estate), with the listing highlighted that the search named
 * (highlight_property_id), and once the last page is in, a row that resets the search.
 */
class PropertyListTableViewController(private val fragment: Fragment) : BaseItemAdapter() {
    private var items: List<SearchRender> = emptyList()
    private var highlightedId: String? = null
    private var showResetRow = false
    val actions = PropertyItemActions(fragment)

    private val typeRow = 0
    private val typeReset = 1
    private val typeSubscribe = 2

    /** The search's alert row (the list's isShowSubscribeBar), before the reset row. */
    private val showSubscribeRow get() = showResetRow && fragment.arguments?.getBoolean("isShowSubscribeBar", true) != false

    override fun onItemsChanged(items: List<Any>) {
        this.items = items.filterIsInstance<SearchRender>()
        notifyDataSetChanged()
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    fun highlight(propertyId: String) {
        highlightedId = propertyId
        notifyDataSetChanged()
    }

    /** The search's channel, for the rows' actions. */
    fun setChannel(channel: Property_Key.MobilePageChannel, showPromotions: Boolean) = actions.setChannel(channel, showPromotions)

    /** The search the list shows, for the rows' actions. */
    fun updateSearch(searchText: String?, sortOrder: String?, count: String?, filters: List<Pair<String, String>>) =
        actions.updateSearch(searchText, sortOrder, count, filters)

    /** The reset row follows the rows once the list holds all of its pages. */
    fun setShowResetRow(show: Boolean) {
        if (show == showResetRow) return
        showResetRow = show
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size + if (showResetRow && items.isNotEmpty()) (if (showSubscribeRow) 2 else 1) else 0

    override fun getItemViewType(position: Int): Int =
        if (position < items.size) typeRow else if (position == items.size && showSubscribeRow) typeSubscribe else typeReset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == typeRow) SearchItemBinder(PropertyListRowBinding.inflate(LayoutInflater.from(fragment.requireContext()), parent, false), actions)
        else if (viewType == typeSubscribe) object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.property_list_subscribe_row, parent, false)) {}
        else object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.property_list_reset_row, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is PropertyItemHolder) {
            // The alert row opens the alert form on the list's buy or rent.
            if (holder.itemViewType == typeSubscribe) actions.buyRent = fragment.arguments?.getString("buyRent")?.findBuyRentByTag()
            holder.itemView.setOnClickListener(if (holder.itemViewType == typeSubscribe) SubscribeClickListener(actions) else ResetDataClickListener(actions))
            return
        }
        val row = holder.binding
        val render = items[position]
        row.tvItemTitle.text = render.searchTitle
        row.tvItemPrice.text = render.searchPriceDesc
        row.tvItemDistrictWithGolden.text = listOf(render.searchDistrictName, render.searchCatName).filter { !it.isNullOrEmpty() }.joinToString(" ")
        row.tvSaleBuildAreaRoom.text = listOf(render.searchSalesArea, render.searchRoom).filter { !it.isNullOrEmpty() }.joinToString(" ")
        row.tvItemSalesAreaUnitPrice.text = render.searchSalesAreaUnitPrice
        row.tvItemSearchUnitDesc.text = render.searchUnitDesc
        row.tvItemSold.visibility = if (render.searchIsSold || render.searchIsLeased) View.VISIBLE else View.GONE
        row.tvItemIsPremiumAds.visibility = if (render.searchIsPremiumAds) View.VISIBLE else View.GONE
        row.root.setBackgroundColor(if (render.searchAdid == highlightedId || render.searchWithHighLight) Color.parseColor("#FFF8E1") else Color.WHITE)
        // The card opens the listing, which counts as visited under its buy / rent (as the home list's rows record it).
        val open = SearchCardClickListener(render, holder)
        row.llPropertyContent.setOnClickListener { v ->
            val rentVisit = render.searchBuyRent.findBuyRentByTag() == Property_Key.BuyRent.RENT
            Visited((if (rentVisit) DefaultsKeys().propertyRentVisited else DefaultsKeys().propertyBuyVisited) ?: mutableListOf(),
                if (rentVisit) History.APPLICATION.propertyRent else History.APPLICATION.propertyBuy).add(render.searchAdid)
            open.onClick(v)
        }
        row.tvItemDistrictWithGolden.setOnClickListener(render.searchCatUrl?.takeIf { it.isNotEmpty() }?.let { NavigationClickListener(actions, it) })
        bindEnquiry(holder, render)
        bindPictures(holder, render)
        // The row's star: checked for a kept favourite; a tap removes or adds it (as the home list's rows do).
        val rent = render.searchBuyRent.findBuyRentByTag() == Property_Key.BuyRent.RENT
        val favourites = (if (rent) DefaultsKeys().propertyRentFav else DefaultsKeys().propertyBuyFav) ?: mutableListOf()
        row.flFav.visibility = View.VISIBLE
        row.cbDetailFav.isChecked = favourites.any { it.value == render.searchAdid }
        row.cbDetailFav.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                toggleFavourite(v.context, rent, render.searchAdid)
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        })
    }

    /**
     * A listing with an advertiser to reach (not the member's own): its call button asks first, then
     * dials (EnquiryConfirmClickListener; EnquiryCancelClickListener declines), and its enquiry button
     * asks once more, then opens the enquiry form on the listing (SubmitEnquiryClickListener).
     */
    private fun bindEnquiry(holder: PropertyItemHolder, render: SearchRender) {
        val row = holder.binding
        val context = row.root.context
        val contact = render.searchContact
        val shown = contact != null && render.detail?.detailIsOwner != true
        val phone = contact?.takeIf { !it.displayIsPhoneHidden }?.displayPhones?.firstOrNull { !it.call.isNullOrEmpty() }
        row.llWhatsappAndPhone.setVisibleOrGone(shown)
        row.tvPhone.setVisibleOrGone(shown && phone != null)
        row.tvPhone.text = context.getString(R.string.detail_contact_call)
        val model = PropertyList_CellViewModel(render, false, context, false)
        model.phonePressed = {
            val dialog = AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.list_row_call_confirm, contact?.displayName ?: "", phone?.show ?: phone?.call ?: ""))
                .setPositiveButton(R.string.common_confirm, null)
                .setNegativeButton(R.string.common_cancel, null)
                .show()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(EnquiryConfirmClickListener(holder, model, context, dialog))
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(EnquiryCancelClickListener(holder, model, context, dialog))
        }
        row.tvPhone.setOnClickListener(SearchItemBinder.CellPressedClickListener(Ref.ObjectRef<(() -> Unit)?>().apply { element = model.phonePressed }))
        row.tvMessage.text = context.getString(R.string.detail_enquiry)
        row.tvMessage.setOnClickListener(if (!shown) null else object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                val dialog = AlertDialog.Builder(v.context)
                    .setMessage(v.context.getString(R.string.new_property_detail_enquiry_to, render.searchTitle ?: ""))
                    .setPositiveButton(R.string.detail_enquiry, null)
                    .setNegativeButton(R.string.common_cancel, null)
                    .show()
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(SubmitEnquiryClickListener(render, contact?.displayIsPhoneHidden, actions, dialog))
            }
        })
    }

    /**
     * The row's pictures (its detail's picture set, else its cover): a carousel that opens the
     * listing when tapped (CarouselItemListener) and keeps the page counter, the dots and the
     * video / floor-plan / VR counters in step (CarouselScrollListener).
     */
    private fun bindPictures(holder: PropertyItemHolder, render: SearchRender) {
        val row = holder.binding
        val picTypes = linkedMapOf<String, Property_Key.PICTYPE>()
        render.detail?.sliderPictures?.sliderPictureCatGroups?.forEach { group ->
            group.sliderPictureCats?.forEach { cat ->
                cat.pics?.forEach { pic ->
                    val type = when {
                        pic.isFloorPlan == true -> Property_Key.PICTYPE.FLOORPLAN
                        pic.isVr == true -> Property_Key.PICTYPE.VR
                        pic.youtubeVideo != null || pic.isMP4 == true -> Property_Key.PICTYPE.YOUTUBE
                        else -> Property_Key.PICTYPE.PIC
                    }
                    pic.main?.url?.takeIf { it.isNotEmpty() }?.let { picTypes[it] = type }
                }
            }
        }
        if (picTypes.isEmpty()) render.coverPic?.thumbnail?.url?.takeIf { it.isNotEmpty() }?.let { picTypes[it] = Property_Key.PICTYPE.PIC }
        row.flPic.setVisibleOrGone(picTypes.isNotEmpty())
        row.flImgCrl.removeAllViews()
        holder.carousel = null
        if (picTypes.isEmpty()) return
        val urls = picTypes.keys.toList()
        val carouselItems = urls.map { CarouselItem(imageUrl = it) }
        val counts = picTypes.values.groupingBy { it }.eachCount()
        val showPicCounts = Ref.BooleanRef().apply { element = counts.keys.any { it != Property_Key.PICTYPE.PIC } }
        row.flPicCount.setVisibleOrGone(showPicCounts.element)
        listOf(Property_Key.PICTYPE.PIC to row.tvPicCount, Property_Key.PICTYPE.YOUTUBE to row.tvYoutubeCount,
            Property_Key.PICTYPE.FLOORPLAN to row.tvFloorPlanCount, Property_Key.PICTYPE.VR to row.tvVrCount).forEach { (type, view) ->
            setCount(view, counts[type] ?: 0)
        }
        row.tvPicPage.text = "1/${urls.size}"
        row.customIndicator.setVisibleOrGone(urls.size > 1)
        if (urls.size > 1) row.customIndicator.createIndicators(minOf(urls.size, PropertyItemHolder.indicatorCount(holder)), 0)
        PropertyItemHolder.setPreviousPosition(holder, 0)
        val carousel = CarouselView(row.root.context, null).apply {
            setShowTopShadow(false)
            setShowBottomShadow(false)
            setShowCaption(false)
            setShowIndicator(false)
            setShowNavigationButtons(false)
            setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            setCarouselType(CarouselType.BLOCK)
            setAutoPlay(false)
            setInfiniteCarousel(false)
            setOnScrollListener(CarouselScrollListener(carouselItems, holder, actions, showPicCounts, picTypes, row.root.context, render, urls))
            setCarouselListener(CarouselItemListener(actions, render, holder))
            setData(carouselItems)
        }
        holder.carousel = carousel
        row.flImgCrl.addView(carousel)
    }

    private fun setCount(view: TextView, count: Int) {
        view.setVisibleOrGone(count > 0)
        view.text = count.toString()
    }
}

/** Removes a listing from its buy / rent favourites, or adds it (a list row's star, the gallery's favourite box). */
fun toggleFavourite(context: Context?, rent: Boolean, id: String) {
    val favourites = (if (rent) DefaultsKeys().propertyRentFav else DefaultsKeys().propertyBuyFav) ?: mutableListOf()
    val favourite = Favourite(context, favourites, if (rent) History.APPLICATION.propertyRent else History.APPLICATION.propertyBuy)
    if (favourites.any { it.value == id }) favourite.remove(id) else favourite.add(id)
}
