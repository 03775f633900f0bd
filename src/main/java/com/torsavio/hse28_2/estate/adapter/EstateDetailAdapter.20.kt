package com.torsavio.hse28_2.estate.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.DetailNearbyItemBinding
import app.binding.DetailNearbyItemRowBinding
import app.binding.EstateDetailIntroBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Map.ItemTypeInfo
import com.torsavio.hse28_2.basic.controller.Map.MapMenuAdapter
import com.torsavio.hse28_2.basic.controller.Map.RecyclerviewCallbacks
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.createBackgroundDrawable
import com.torsavio.hse28_2.basic.model.createChip
import com.torsavio.hse28_2.basic.model.getCategoryIcons
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.intToDensityPixels
import com.torsavio.hse28_2.basic.model.measureView
import com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.estate.model.Estate.Detail.AgentsDetail
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailMap
import com.torsavio.hse28_2.estate.model.EstateDetailActionDataModel
import hk.com.squarefoot.app.R
import nearby.MenuGroup
import nearby.NearbyMapMenu

class EstateDetailAdapter : RecyclerView.Adapter<EstateDetailAdapter.BaseViewHolder<*>>(),
    AppNavigationDataModelDelegate,
    PictureGalleryViewControllerDelegate {
    var isFirstLoad: Boolean = false
    var selectedPosition: Int = 0
    var scrollOffset: Int = 0
    var carouselView: CarouselView? = null
    var currentDetail: Detail? = null
    var isExpanded: Boolean = false
    var estateId: String? = null
    var estateTitle: String? = null
    var estateAddress: String? = null
    var previousDetail: Detail? = null
    var isLoaded: Boolean = false
    var isMapVisible: Boolean = false
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var priceMap: Map<String, Double>
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var sectionItems: List<Pair<Int, Any>>
    var isTracked: Boolean = false

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    enum class FIELD(val tag: String) {
        THREE_MONTHS("3months"),
        LANDREG("landreg"),
        ESTATE_UNIT_VIEW("estate_unit_view")
    }

    inner class MapViewHolder(val itemView: View) : BaseViewHolder<DetailMap>(itemView) {
        var mapImage: ImageView = itemView.findViewById(R.id.img_detail_intro_map)
        val mapLayout = itemView.findViewById<RelativeLayout>(R.id.rl_map).apply {
            background = context.createBackgroundDrawable(
                bgColorId = R.color.color_white,
                strokeColorId = R.color.color_white,
                themeColorId = R.color.color_light_light_grey,
                cornerRadius = 1
            )
        }

        val titleView = itemView.findViewById<TextView>(R.id.tv_title).apply {
            visibility = View.VISIBLE
        }
        val titleLine = itemView.findViewById<View>(R.id.v_title_line).apply {
            visibility = View.VISIBLE
        }

        fun bind(item: DetailMap) {
            // RGB_565 uses half the memory of ARGB_8888 but has no alpha. The loading image is
            // shown while loading and if the load fails.
            Glide.with(itemView.context)
                .load(item.staticMapUrlLocal.getImageUrlWithCookies())
                .apply(RequestOptions().l().format(DecodeFormat.PREFER_RGB_565))
                .k(R.drawable.image_loading_photo_sm)
                .a0(R.drawable.image_loading_photo_sm)
                .into(mapImage)
            // The click handler gets this adapter and the bound map item.
            itemView.setOnClickListener(
                PropertyMapClick(
                    this@EstateDetailAdapter,
                    item
                )
            )
        }

    }

    inner class WhatsappViewHolder(val itemView: View) :
        BaseViewHolder<AgentsDetail>(itemView) {
        var whatsappIcon: ImageView = itemView.findViewById(R.id.ll_whatsapp_get_free)
        private val actionModel by lazy {
            EstateDetailActionDataModel(
                itemView.context
            )
        }

    }

    inner class DetailInfoViewHolder(val binding: EstateDetailIntroBinding) :
        BaseViewHolder<Detail>(binding.root) {

        private val actionModel by lazy {
            EstateDetailActionDataModel(
                binding.root.context
            )
        }

        fun bind(item: Detail) {
            // The intro section is bound only once
            if (displayMap["Intro"] == null || !displayMap["Intro"]!!) {
                if (item.detailIntro.length > 0) {
                    binding.llIntro.visibility = View.VISIBLE
                    binding.introText.text = item.detailIntro
                } else {
                    binding.llIntro.visibility = View.GONE
                }

                // Old chips are removed before the new ones are added, so tags do not pile up.
                if ((item.detailTags?.size ?: 0) > 0) {
                    binding.chgTags.visibility = View.VISIBLE
                    binding.chgTags.removeAllViews()
                    item.detailTags?.forEach { tag ->
                        binding.chgTags.addView(
                            binding.chgTags.context.createChip(
                                tag.value,
                                tag.name,
                                "",
                                12f,
                                bgColorId = R.color.color_gainsboro,
                                textColorId = R.color.color_DarkGray,
                                requestHighLight = tag.hightlight,
                                isCheckable = false
                            )
                        )
                    }
                } else {
                    binding.chgTags.visibility = View.GONE
                }

                val agency = item.agency
                if ((agency?.size ?: 0) > 0) {
                    // Only the first agent of the first agency drives the free-price row. Without
                    // one, the row's visibility is left unchanged.
                    val agent = agency?.get(0)
                    val agents = agent?.agentsDetail
                    if ((agents?.size ?: 0) > 0) {
                        agents?.get(0)?.let { detail ->
                            binding.whatsappFreeRowLayout.visibility = View.VISIBLE
                            binding.whatsappFreeText.text =
                                "😀 ${item.detailWhatsappGetPriceInformation}"
                            // These values are sent with the WhatsApp counter. When rentDetail is
                            // null, the timestamp is sent as "".
                            val datas = listOf<Pair<String, String?>>(
                                Pair("id", detail.id),
                                Pair("group_id", detail.groupId),
                                Pair("timestamp", rentDetail ?: "")
                            )

                            binding.whatsappFreeLayout.run {
                                background = context.createBackgroundDrawable(
                                    R.color.color_Darkgainsboro,
                                    R.color.color_gainsboro,
                                    R.color.color_gainsboro,
                                    0
                                )
                                // The counter is incremented on every tap. The share link is
                                // opened only when a WhatsApp message exists.
                                setOnClickListener {
                                    val hasShareMessage =
                                        detail.agentContactInfo.shareMsgs?.whatsappShareMsgs
                                    if (hasShareMessage != null) {
                                        context.openUrlPreferWhatsApp(
                                            hasShareMessage
                                        )
                                    }
                                    actionModel.incrementCounter(
                                        dataField = EstateDetailActionDataModel.FIELD.whatsapp,
                                        datas = datas
                                    )
                                }
                            }
                        }
                    }
                }

                // This is set only after every part of the intro is bound. Later calls leave the
                // views as they are.
                displayMap["Intro"] = true
            }
        }

    }

    inner class NearbyMenuViewHolder(val binding: DetailNearbyItemBinding) :
        BaseViewHolder<NearbyMapMenu>(binding.root) {
        private var isBound = false
        var menuAdapter: MapMenuAdapter? = null
        var itemWidth: Int = 0
        private val menuItems = mutableListOf<ItemTypeInfo>()

        fun bind(item: NearbyMapMenu) {
            // A holder fills its menu only once. Later bind calls return here without touching the
            // views, even when they pass a different menu.
            if (isBound) return
            isBound = true
            // Clearing first keeps exactly one menu item per group.
            menuItems.clear()
            item.groups?.forEach {
                // A null group is listed with an empty name and type, and its icons are looked up
                // for "".
                val icons = getCategoryIcons(it?.name ?: "")
                menuItems.add(
                    ItemTypeInfo(
                        name = it?.name ?: "",
                        type = it?.icon ?: "",
                        iconResId = icons.first,
                        selectedIconResId = icons.second
                    )
                )
            }

            menuAdapter = MapMenuAdapter(binding.root.context)
            with(binding.rvHorizontalMenu) {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = menuAdapter
                setHasFixedSize(true)
                itemAnimator = null
                // Up to six groups share the full screen width. For more, each item is sized as if
                // six were showing, and the rest scroll. For example, a 1080 px screen with 4
                // groups and a 72 px padding gives 270 - 72 / 4 = 252 px per item.
                if ((item.groups?.size ?: 0) <= 6) {
                    val width = context.getScreenSize().first / (item.groups?.size ?: 0)
                    val padding = intToDensityPixels(24, context).toInt()
                    itemWidth = width - padding / (item.groups?.size ?: 0)
                } else {
                    val width = context.getScreenSize().first / 6
                    val padding = intToDensityPixels(24, context).toInt()
                    itemWidth = width - padding / 6
                    if ((item.groups?.size ?: 0) > 6) {
                        addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                // Check if the scroll is at the left edge
                                if ((recyclerView.layoutManager as LinearLayoutManager).P1() == 0) {
                                    binding.ivScrollRight.visibility = View.VISIBLE
                                } else {
                                    binding.ivScrollRight.visibility = View.INVISIBLE
                                }

                                // Check if the scroll is at the right edge
                                if ((recyclerView.layoutManager as LinearLayoutManager).U1() == (adapter as MapMenuAdapter).itemCount - 1) {
                                    binding.ivScrollLeft.visibility = View.VISIBLE
                                } else {
                                    binding.ivScrollLeft.visibility = View.INVISIBLE
                                }
                            }
                        })
                        // The left arrow jumps to the first group and the right arrow to the last.
                        binding.ivScrollLeft.setOnClickListener { scrollToFirst(it) }
                        binding.ivScrollRight.setOnClickListener { scrollToLast(item, it) }
                    }

                }

                // The value is a row height, not a width. Every nearby row uses it so that rows
                // line up. It is also the unit for the list's height further down.
                val maxWidth = measureMaxWidth(item.groups)

                (adapter as MapMenuAdapter).apply {
                    // The first group starts selected. With no groups, nothing is selected.
                    if (menuItems.size > 0) {
                        setSelectedKeyValue(menuItems[0].type)
                    }
                    configure(MapMenuAdapter.ITEMTYPE.TEXTVIEW, itemWidth, true)
                    setItems(menuItems)
                    setCallback(object : RecyclerviewCallbacks<ItemTypeInfo>() {
                        override fun onItemClick(
                            view: View,
                            position: Int,
                            clickedItem: ItemTypeInfo,
                            itemSize: Int
                        ) {
                            // Old rows are cleared first, so only the tapped group's entries are
                            // listed.
                            binding.llNearItem.removeAllViews()
                            // Tapping the first group sets isEnglish to null. Any other group sets
                            // it to that group's type.
                            if (position == 0) {
                                isEnglish = null
                            } else {
                                isEnglish = clickedItem.type
                            }


                            // A null or empty entry list still adds one row, showing only the
                            // no-info text.
                            if (item.groups?.get(position)?.entries?.size ?: 0 > 0) {
                                item.groups?.get(position)?.entries?.forEach {
                                    val layoutInflater = LayoutInflater.from(view.context)
                                    val newView = DetailNearbyItemRowBinding.inflate(
                                        layoutInflater,
                                        binding.llNearItem,
                                        false
                                    )
                                    // Each row is forced to the tallest measured height, even if
                                    // its own text is shorter.
                                    newView.root.layoutParams =
                                        RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            maxWidth
                                        )

                                    newView.tvItemName.setTextOrHide(it?.name)
                                    newView.tvItemAddress.setTextOrHide(it?.address)
                                    newView.tvItemDistance.setTextOrHide(it?.distance)
                                    binding.llNearItem.addView(newView.root)
                                }
                            } else {
                                val layoutInflater = LayoutInflater.from(view.context)
                                val newView = DetailNearbyItemRowBinding.inflate(
                                    layoutInflater,
                                    binding.llNearItem,
                                    false
                                )
                                newView.tvItemName.visibility = View.GONE
                                newView.tvItemAddress.visibility = View.GONE
                                newView.tvItemDistance.visibility = View.GONE
                                newView.tvNoInfo.visibility = View.VISIBLE
                                binding.llNearItem.addView(newView.root)
                            }
                        }

                        override fun scrollTo(position: Int, item: ItemTypeInfo) {

                        }
                    })
                }
                // The container is three rows tall. If no entry was measured, its layout params
                // stay as they were.
                if (maxWidth > 0) {
                    binding.llNearItem.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            maxWidth * 3
                        ).apply {
                            gravity = Gravity.CENTER_VERTICAL
                        }
                }
            }
        }

        private fun scrollToLast(
            item: NearbyMapMenu,
            it: View
        ) {
            // When groups is null, the size falls back to 1, so this scrolls to position 0.
            binding.rvHorizontalMenu.E1(
                (item.groups?.size ?: 1) - 1
            )
        }

        private fun scrollToFirst(it: View) {
            binding.rvHorizontalMenu.E1(
                0
            )
        }

        // Returns the tallest measured row height among all entries
        fun measureMaxWidth(menuFields: List<MenuGroup?>?): Int {
            // This holds the tallest height measured so far, so 0 means no entries were found.
            var maxWidth = 0
            menuFields?.forEach { menuField ->
                menuField?.entries?.forEach {
                    // Each entry is inflated into a throwaway row and measured with its own text.
                    // The row is never added to the layout.
                    val infoView = DetailNearbyItemRowBinding.inflate(
                        LayoutInflater.from(binding.root.context),
                        binding.llNearItem,
                        false
                    )
                    infoView.tvItemName.setTextOrHide(it?.name)
                    infoView.tvItemAddress.setTextOrHide(it?.address)
                    infoView.tvItemDistance.setTextOrHide(it?.distance)
                    val (_, height) = infoView.root.measureView()

                    // Only a strictly taller row replaces the current maximum, so ties keep the
                    // first height.
                    if (height > maxWidth) {
                        maxWidth = height
                    }
                }
            }
            return maxWidth
        }
    }
}
