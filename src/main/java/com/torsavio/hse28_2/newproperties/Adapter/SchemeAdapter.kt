/*
 * RecyclerView adapter for a single-selection list of scheme labels, each showing a title and a
 * discount percentage. selectedId holds the current choice. Each holder registers its root view in
 * labelViews, so a click can restyle every label view bound so far. Callbacks hear of both user
 * clicks and a preselected row when it is first bound.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model3.SchemeItem
import hk.com.squarefoot.app.R

class SchemeAdapter(context: Context) : RecyclerView.Adapter<SchemeAdapter.SchemeViewHolderBase<*>>() {
    private var items: List<SchemeItem> = listOf()
    private var context: Context? = context
    private var callbacks: SchemeListCallbacks<SchemeItem>? = null
    /**
     * Each root view ever bound, added once. Recycled holders reuse their views, so the list grows
     * only with the number of holders created.
     */
    private var labelViews = mutableListOf<View>()
    private var selectedId: String? = null
    /** The selection the callbacks were last told of, so rebinding that row does not report it again. */
    private var announcedId: String? = null

    override fun onBindViewHolder(holder: SchemeViewHolderBase<*>, position: Int) {
        when(holder){
            is SchemeViewHolder -> {
                val item = items[position]
                holder.bind(item)
            }
        }
    }

    /**
     * Only one view type exists, so p1 is ignored.
     */
    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): SchemeViewHolder {
        val view = LayoutInflater.from(p0.context).inflate(R.layout.scheme_item, p0, false)
        return SchemeViewHolder(view)
    }

    fun setItems(filters: List<SchemeItem>) {
        // A copy is stored, so later changes to the caller's list do not reach the adapter until
        // setItems is called again.
        this.items = filters.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setCallbacks(click: SchemeListCallbacks<SchemeItem>){
        this.callbacks = click
    }

    /**
     * Does not notify, so the new selection shows only when rows are next bound, for example after
     * setItems.
     */
    fun setSelectedId(selectedId: String?){
        this.selectedId = selectedId
    }

    inner class SchemeViewHolder(view: View): SchemeViewHolderBase<SchemeItem>(view) {
        private val rootView = view

        private var titleView: TextView = view.findViewById(R.id.tv_title)
        private var discountView: TextView = view.findViewById(R.id.tv_discount)
        fun bind(item: SchemeItem) {
            if (labelViews.none { it == rootView })
                labelViews.add(rootView)
            bindClickListener(rootView, item)
            titleView.text = item.detailTitle
            discountView.text = item.detailDescPercentageOnly
            // Uses Kotlin's nullable String equals, so a null selectedId matches an item whose id
            // is also null.
            if(selectedId.equals(item.id)){
                rootView.background = rootView.context.getDrawable(R.drawable.scheme_label_checked)
                // Binding the selected row fires the click callback once for each new selection,
                // so the host learns of a selection that was set before the list was shown.
                if (announcedId != selectedId) {
                    announcedId = selectedId
                    callbacks?.onItemClick(rootView, bindingAdapterPosition, item)
                }
            }else{
                rootView.background = rootView.context.getDrawable(R.drawable.scheme_label_unchecked)
            }
        }

        private fun onLabelClick(
            item: SchemeItem,
            view: View,
            view2: View
        ) {
            // Setting announcedId too stops the next rebind of this row from reporting the same
            // selection a second time.
            selectedId = item.id
            announcedId = item.id
            // Restyles every registered label: only the clicked root view gets the checked
            // background.
            labelViews.forEach {
                if(it == view){
                    it.background = it.context.getDrawable(R.drawable.scheme_label_checked)
                }else{
                    it.background = it.context.getDrawable(R.drawable.scheme_label_unchecked)
                }
            }
            // Reports the view that received the click, along with the holder's current adapter
            // position.
            callbacks?.onItemClick(view2, bindingAdapterPosition, item)
        }

        fun bindClickListener(view: View, item: SchemeItem) {
            view?.setOnClickListener {
                onLabelClick(item, view, it)
            }
        }
    }

    abstract class SchemeViewHolderBase<T>(itemView: View): RecyclerView.ViewHolder(itemView)
}
