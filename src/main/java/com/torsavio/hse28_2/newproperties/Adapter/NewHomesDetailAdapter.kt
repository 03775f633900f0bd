package com.torsavio.hse28_2.newproperties.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController.TAG
import app.model3.AdPair
import app.model3.EstateDetail
import app.model3.NewsMatch
import app.model3.PriceListMaxMinUnit
import app.model3.ShareMsgs2
import hk.com.squarefoot.app.R

/**
 * Rows of the new-development detail: (TAG ordinal, payload) pairs as NewHomesDetailViewController
 * builds them. The intro row shows the name, developer and address given by setDetailInfo.
 */
class NewHomesDetailAdapter(val fragment: NewHomesDetailViewController) : RecyclerView.Adapter<NewHomesDetailAdapter.RowHolder>() {

    private var delegate: NewHomesDetailAdapterDelegate? = null
    private var items: MutableList<Pair<Int, Any?>> = mutableListOf()
    private var name = ""
    private var developer = ""
    private var address = ""
    private var maxDiscountDesc: String? = null
    private var headerVisible = false
    private var pendingContactHighlight = false

    fun setDelegate(delegate: NewHomesDetailAdapterDelegate?) { this.delegate = delegate }

    fun updateItems(list: List<Pair<Int, Any?>>) {
        items = list.toMutableList()
        notifyDataSetChanged()
    }

    fun updateItem(position: Int, item: Any?, extra: String? = null) {
        if (position < 0 || position >= items.size) return
        items[position] = Pair(items[position].first, item)
        extra?.let { maxDiscountDesc = it }
        notifyItemChanged(position)
    }

    fun indexOfTag(tag: Int): Int = items.indexOfFirst { it.first == tag }

    fun setDetailInfo(name: String, developer: String, isFeatured: Boolean, isOffice: Boolean, address: String, shortName: String,
                      floorPlans: List<Any?>?, id: String, shareMsgs: ShareMsgs2?, estateCode: String?,
                      paymentMap: MutableMap<String, String>, loading: FrameLayout?) {
        this.name = name
        this.developer = developer
        this.address = address
        indexOfTag(TAG.Intro.ordinal).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    fun setHeaderVisible(visible: Boolean) {
        if (headerVisible == visible) return
        headerVisible = visible
        indexOfTag(TAG.HeaderNavigations.ordinal).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    /** Flashes the agent contact row (the screen calls it when that row is already on screen). */
    fun getContactHighlightAction(): (() -> Unit)? = {
        pendingContactHighlight = true
        indexOfTag(TAG.AgentContact.ordinal).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    fun setPendingContactHighlight(pending: Boolean) { pendingContactHighlight = pending }

    fun release() {
        items.clear()
        delegate = null
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].first

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = when (viewType) {
            TAG.Separate.ordinal -> R.layout.detail_divide
            TAG.Title.ordinal -> R.layout.detail_title
            TAG.Intro.ordinal -> R.layout.new_properties_detail_intro
            TAG.Logo.ordinal -> R.layout.detail_logo
            TAG.Mp4movie.ordinal -> 0
            else -> R.layout.detail_content
        }
        val view = if (layout == 0) FrameLayout(parent.context) else inflater.inflate(layout, parent, false)
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind(items[position].first, items[position].second)
    }

    inner class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(tag: Int, item: Any?) {
            when (tag) {
                TAG.Title.ordinal -> itemView.findViewById<TextView>(R.id.section_title)?.text = item as? String ?: ""
                TAG.Intro.ordinal -> {
                    itemView.findViewById<TextView>(R.id.tv_newproperty_name)?.text = name
                    itemView.findViewById<TextView>(R.id.tv_developer)?.text = developer
                    itemView.findViewById<TextView>(R.id.tv_address)?.text = address
                    itemView.findViewById<TextView>(R.id.tv_Intro)?.text = (item as? EstateDetail)?.detailIntro ?: ""
                    itemView.findViewById<TextView>(R.id.tv_equiry)?.setOnClickListener { delegate?.didClickEquiry() }
                }
                TAG.Logo.ordinal -> itemView.findViewById<ImageView>(R.id.img_detail_logo)?.let {
                    Glide.with(it).load(AppUtils.getImageUrl(item as? String)).into(it)
                }
                TAG.Mp4movie.ordinal -> (item as? LinearLayout)?.let { video ->
                    (video.parent as? ViewGroup)?.removeView(video)
                    (itemView as FrameLayout).apply { removeAllViews(); addView(video) }
                }
                TAG.HeaderNavigations.ordinal -> itemView.visibility = if (headerVisible) View.VISIBLE else View.GONE
                else -> itemView.findViewById<TextView>(R.id.tv_content)?.text = text(tag, item)
            }
            if (tag == TAG.AgentContact.ordinal && pendingContactHighlight) {
                pendingContactHighlight = false
                itemView.alpha = 0.3f
                itemView.animate().alpha(1f).setDuration(600).start()
            }
        }

        /** The text of a plain row: the reminder, price range, news title or the agents' names. */
        private fun text(tag: Int, item: Any?): String = when {
            item is String -> item
            item is PriceListMaxMinUnit -> listOfNotNull(item.detail_min_price_unit, item.detail_max_price_unit)
                .joinToString("\n") { it.detail_title + " " + it.detail_price } + (maxDiscountDesc?.let { "\n" + it } ?: "")
            item is NewsMatch -> item.title
            tag == TAG.AgentContact.ordinal -> ((item as? Pair<*, *>)?.second as? List<*>)
                ?.filterIsInstance<AdPair>()?.joinToString("\n") { it.detailName } ?: ""
            else -> ""
        }
    }
}
