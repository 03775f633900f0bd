/*
 * Shows a list of SchoolNet entries in a RecyclerView, with an optional footer row after the last
 * entry. New lists arrive through onItemsChanged, which swaps in a copy of the list and lets
 * DiffUtil, matching entries by id, send position-level change notifications. Each row shows the
 * name, the district and a set of tag text views. A throttled tap opens SchoolnetDetailFragment
 * through the host fragment's parent fragment manager.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.menu2.BaseItemAdapter
import app.binding.SchoolNetListRowBinding
import app.school.SchoolNet
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.createTextView
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.schoolnet.controller.SchoolnetDetailFragment
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class SchoolnetAdapter(private val context: Context, val fragment: Fragment):
    BaseItemAdapter() {

    private val TAG = "SchoolnetListAdapter"
    private var itemViewType = 0
    private var footerView: View? = null
    private var items: List<SchoolNet> = ArrayList()
    private val footerViewType = 1
    /**
     * This is read once, when the adapter is built, so a later language change does not reach tags
     * drawn by this adapter.
     */
    private val isEnglish = AppPreferences.get("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang


    override fun onItemsChanged(items: List<Any>) {
        val oldList = this.items.toMutableList()
        // toMutableList makes a new list, so later changes to the caller's list do not alter the
        // adapter's list behind DiffUtil's back.
        this.items = (items as MutableList<SchoolNet>).toMutableList()
        dispatchDiffUpdates(oldList, this.items)
    }

    fun dispatchDiffUpdates(oldList: List<SchoolNet>, newList: List<SchoolNet>) {
        // The dispatched positions cover items only. This works because the footer always sits
        // after them, so it simply moves along when items are inserted or removed.
        val diffResult = DiffUtil.calculateDiff(DiffCallback(oldList, newList))

        try {
            diffResult.dispatchUpdatesTo(this)
        } catch (error: Exception) {
            Log.e(TAG, "dispatchUpdatesTo error}")
        }
    }
    fun setFooterView(view: View) {
        // hadFooter is taken before the assignment because itemCount already counts the footer
        // once footerView is set. With 3 items and no footer, itemCount becomes 4 and position 3
        // is reported as inserted.
        val hadFooter = this.footerView != null
        this.footerView = view
        // Notify that the footer slot was inserted the first time, changed after that
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }


    /**
     * The footer adds one slot only while a footer view is set.
     */
    override fun getItemCount() = if (footerView == null) {
        items.size
    } else {
        items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With 5 items and a footer, itemCount is 6, so position 5 is the footer and positions 0
        // to 4 are items.
        return if (position == itemCount - 1 && footerView != null) {
            footerViewType
        } else {
            itemViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == itemViewType) {
            when (holder) {
                is ItemViewHolder -> {

                    try {

                        // The position indexes items directly, because the footer can only be last
                        // and never shifts item positions.
                        holder.bind(items[position])
                    } catch (e: Exception) {
                        println(e.toString() + "\njava.lang.Object cannot be cast to service apt")
                    }
                }

            }
        } else if (getItemViewType(position) == footerViewType) {
            // The footer view needs no binding
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == itemViewType) {
            val binding = SchoolNetListRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ItemViewHolder(binding)


        }else {
            // The footer type is only returned while footerView is non-null, and this !! depends
            // on that.
            FooterViewHolder(footerView!!)
        }
    }



    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ItemViewHolder(val binding: SchoolNetListRowBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(item: SchoolNet) {
            binding.tvItemTitle.text = item.searchName
            binding.tvItemDistrict.text = item.searchDistrict

            val tagsLayout = binding.tagsLayout
            // Old tags are cleared first, because a recycled holder still carries the tag views of
            // the row it showed before.
            tagsLayout.removeAllViews()

            item.componentTags?.forEachIndexed { index, tag ->
                val tagView = if (tag.type == "latestAdsLabel") {
                    tagsLayout.context.createTextView(text = tag.value, textSize = 12f, rightIcon = "{cmd_clock_outline}", color = tag.backgroundColour, flag = isEnglish)
                }else {
                    tagsLayout.context.createTextView(text = tag.value, textSize = 12f, color = tag.backgroundColour, flag = isEnglish)
                }
                tagsLayout.addView(tagView)
            }

            // The listener is replaced on every bind, so a recycled row opens the entry it now
            // shows rather than an earlier one.
            binding.root.setOnClickListener (object :ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    // Handle the click event
                    val action = createOpenAction(item)
                    action.invoke()
                }
            })
        }

        private fun createOpenAction(schoolnet: SchoolNet): () -> Unit {
            return {
                openDetail(schoolnet , this@SchoolnetAdapter)
            }
        }

        /**
         * Opens the school's detail page when the item has a school URL.
         */
        private fun openDetail(item: SchoolNet?, adapter: SchoolnetAdapter) {
            item ?: return

            // Only entries with a searchSchoolUrl open a page; that value is passed as the second
            // argument, and a missing name becomes an empty string.
            item?.searchSchoolUrl?.let { id ->
                val vc  = SchoolnetDetailFragment.newInstance(item.searchName ?: "", id)
                vc.detail = item.detail
                showFragment(R.id.fl_schoolnet_detail_container ,vc, adapter.fragment.parentFragmentManager, "SchoolnetDetailVC")
            }
        }
    }
    private class DiffCallback(
        private val oldList: List<SchoolNet>,
        private val newList: List<SchoolNet>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Contents are compared with equals, so any changed field triggers a rebind of a row
            // whose id stayed the same.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldEntry = oldList[oldItemPosition]
            val newEntry = newList[newItemPosition]
            // Rows are matched by id alone, so an entry whose id stays the same is treated as
            // moved or changed rather than removed and re-added.
            return oldEntry.id == newEntry.id
        }
    }
}
