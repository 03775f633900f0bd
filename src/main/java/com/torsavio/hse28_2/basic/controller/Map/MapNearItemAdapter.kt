/*
 * Shows a list of nearby places or estates as rows in a RecyclerView. A caller hands items and a
 * list type to updateItems, which copies them and redraws every row. Each row is an ItemViewHolder
 * whose bind fills name, address and distance and, only for the "EstateItems" type, loads a
 * thumbnail with Glide. Taps on a row go to callbacks.onItemClick with the position, item, list
 * size and list type.
 */
package com.torsavio.hse28_2.basic.controller.Map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.setSelectableBackground
import com.torsavio.hse28_2.basic.model.setTextOrHide
import extensions.setViewPadding
import hk.com.squarefoot.app.R
import nearby.MapItem
import app.binding.DetailNearbyItemRowBinding

/**
 * RecyclerView adapter for nearby places and estates.
 */
class MapNearItemAdapter(private val context: Context) :
    RecyclerView.Adapter<MapNearItemAdapter.BaseViewHolder<*>>() {

    enum class ITEMTYPE { TEXTVIEW, RADIOBUTTON }

    /**
     * Replaced as a whole by updateItems; outside code can read it but not assign it.
     */
    var items: List<MapItem> = emptyList()
        private set
    /**
     * Set by updateItems; "EstateItems" switches rows to the layout with a thumbnail, and the
     * value is passed back on every click.
     */
    private var listType: String? = null
    var callbacks: MapNearItemAdapterCallbacks<MapItem>? = null

    private val textViews = mutableListOf<TextView>()
    private var selectedPosition = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val binding = DetailNearbyItemRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Every viewType yields an ItemViewHolder.
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = items[position]
        // Any holder other than the two known types throws IllegalArgumentException.
        when (holder) {
            is ItemViewHolder -> holder.bind(item)
            is PlaceholderViewHolder -> holder.bind(item)
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemCount() = items.size

    /**
     * Replaces the items and the list type, then refreshes the list.
     */
    fun updateItems(filters: List<MapItem>?, type: String) {
        this.listType = type
        // toMutableList makes a copy, so later changes to the caller's list do not show here; a
        // null list becomes empty, and notifyDataSetChanged then rebinds every row.
        items = filters?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }

    abstract class BaseViewHolder<T : Any>(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class PlaceholderViewHolder(itemView: View) : BaseViewHolder<MapItem>(itemView) {
        fun bind(item: MapItem?) {
            // Placeholder implementation
        }
    }

    inner class ItemViewHolder(private val binding: DetailNearbyItemRowBinding) :
        BaseViewHolder<MapItem>(binding.root) {
        init {
            // bind sets a ThrottledClickListener on the same root view, which replaces this
            // listener once the row has been bound.
            setupClickListener(binding.root)
        }

        private fun setupClickListener(view: View) {
            view.setOnClickListener { view ->
                callbacks?.onItemClick(
                    view,
                    this@ItemViewHolder.bindingAdapterPosition,
                    items[this@ItemViewHolder.bindingAdapterPosition],
                    items.size,
                    listType
                )
            }
        }

        fun bind(item: MapItem?) {
            // Set text values
            binding.tvItemName.setTextOrHide(item?.name)
            binding.tvItemAddress.setTextOrHide(item?.address)
            // A row with an address keeps the name flush; a name-only row, with a null or empty
            // address, gets dpToPxInt(12) above and below the name.
            if (item?.address?.isNotEmpty() == true) {
                binding.tvItemName.setViewPadding(0, 0, 0, 0)
            } else {
                binding.tvItemName.setViewPadding(
                    0,
                    binding.tvItemName.context.dpToPxInt(12),
                    0,
                    binding.tvItemName.context.dpToPxInt(12)
                )
            }
            binding.tvItemDistance.setTextOrHide(item?.distance)

            // Handle image loading for estate items
            if (listType == "EstateItems") {
                // Estate rows show the picture and pad the location block by dpToPxInt(10) at the
                // sides and dpToPxInt(4) at top and bottom.
                binding.llLocation.setViewPadding(
                    binding.llLocation.context.dpToPxInt(10),
                    binding.llLocation.context.dpToPxInt(4),
                    binding.llLocation.context.dpToPxInt(10),
                    binding.llLocation.context.dpToPxInt(4)
                )
                binding.imgItemPic.visibility = View.VISIBLE
                // If there is no estate or it has no thumbnail URL, the loading image itself is
                // shown as the picture, so a recycled row never keeps another estate's photo.
                if (item?.estate?.thumbnail?.url == null) {
                    Glide.with(binding.imgItemPic.context)
                        .load(R.drawable.image_loading_photo)
                        .apply(
                            RequestOptions().centerCrop()
                                .format(DecodeFormat.PREFER_RGB_565)
                        )
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .into(binding.imgItemPic)
                } else {
                    // The loading image shows while the URL from getImageUrlWithCookies loads and
                    // again if it fails; RGB_565 decoding uses two bytes per pixel instead of
                    // four.
                    item?.estate?.thumbnail?.url?.let { url ->
                        Glide.with(binding.imgItemPic.context)
                            .load(getImageUrlWithCookies(url))
                            .apply(
                                RequestOptions().centerCrop()
                                    .format(DecodeFormat.PREFER_RGB_565)
                            )
                            .placeholder(R.drawable.image_loading_photo)
                            .error(R.drawable.image_loading_photo)
                            .into(binding.imgItemPic)
                    }
                }
            } else {
                // Other rows hide the picture, and the location block's left padding drops to 0
                // while the other sides match the estate layout.
                binding.imgItemPic.visibility = View.GONE
                binding.llLocation.setViewPadding(
                    0,
                    binding.llLocation.context.dpToPxInt(4),
                    binding.llLocation.context.dpToPxInt(10),
                    binding.llLocation.context.dpToPxInt(4)
                )
            }

            // Row padding, background and click listener
            binding.root.setPadding(
                binding.root.context.dpToPxInt(12),
                0,
                binding.root.context.dpToPxInt(12),
                0
            )
            binding.root.setSelectableBackground()
            binding.root.setOnClickListener(object :ThrottledClickListener(){
                override fun onThrottledClick(view: View) {
                    // bindingAdapterPosition is NO_POSITION (-1) while the row is detached or
                    // being removed, and then the click is ignored.
                    val position = this@ItemViewHolder.bindingAdapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    // Reads items at click time, so after updateItems the click reports whatever
                    // item now sits at that position.
                    callbacks?.onItemClick(
                        view,
                        position,
                        items[position],
                        items.size,
                        listType
                    )
                }
            })

        }
    }
}
