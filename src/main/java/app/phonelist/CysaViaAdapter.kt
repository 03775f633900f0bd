/*
 * Feeds a RecyclerView with a search header at position 0, one row per phone item after it, and an
 * optional footer view at the last position. A row at position p shows items[p - 1], so counts and
 * notify calls are shifted by one for the header. The header's search box passes each text change
 * to the delegate, while the list itself is replaced through onItemsChanged or updateItems.
 * Gaining focus in the search box briefly suppresses layout of the list, and any vertical scroll
 * clears that focus and hides the keyboard.
 */
package app.phonelist

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.CysaViaHeaderBinding
import app.binding.CysaViaRowBinding
import app.menu2.BaseItemAdapter
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.member.Adapter.CysaViaAdapterDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import cysavia.CysaViaItem

class CysaViaAdapter(val fragment: Fragment, private val recyclerView: androidx.recyclerview.widget.RecyclerView) : BaseItemAdapter() {

    /* types */
    var itemType = 0
    /**
     * View types: rows use itemType (0), so the three values must stay distinct.
     */
    private val footerType = 1
    private val headerType = 2

    private val tag = "CysaViaAdapter"

    private var footerView: View? = null
    /**
     * Holds only the rows; the header and footer are not in this list.
     */
    private var items: List<CysaViaItem> = ArrayList<CysaViaItem>()

    /**
     * Read once, when the adapter is created.
     */
    var english = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang

    var delegate: CysaViaAdapterDelegate? = null

    override fun onItemsChanged(items: List<Any>) {
        // Copies the list so the caller's later changes don't reach the adapter, then redraws
        // every position, header and footer included.
        this.items = (items as MutableList<CysaViaItem>).toMutableList()
        notifyDataSetChanged() // 確保列表更新
    }

    /**
     * Unlike onItemsChanged, this keeps the given list instance and reports the change as one
     * range removal and one range insertion, both starting at position 1 after the header. For
     * example, with 3 old items and 5 new ones, positions 1 to 3 are removed and then positions 1
     * to 5 are inserted.
     */
    fun updateItems(newList: List<Any>) {
        val oldSize = items.size

        // 先批量移除所有舊有的元素
        val removeCount = oldSize.coerceAtLeast(0)
        // An empty old list sends no removal.
        if (removeCount > 0) {
            notifyItemRangeRemoved(1, removeCount)  // 移除所有舊數據
        }

        // 更新 items
        items = newList as MutableList<CysaViaItem>

        // 新列表有項目時，進行批量插入
        val insertCount = items.size.coerceAtLeast(0)
        if (insertCount > 0) {
            notifyItemRangeInserted(1, insertCount)  // 批量插入新數據
        }
    }

    fun setFooterView(view: View?) {
        // Whether a footer existed decides which notify call fits. With 3 items, a first footer
        // makes the count 5 and is inserted at 4; clearing it makes the count 4 and removes
        // position 4.
        val hadFooter = this.footerView != null
        this.footerView = view
        // The last position is computed after the footer is assigned; a first footer is inserted
        // there, and a cleared one is removed from the position after it.
        if (hadFooter && view == null) this.notifyItemRemoved(getItemCount())
        else if (hadFooter || view == null) this.notifyItemChanged(getItemCount() - 1) else this.notifyItemInserted(getItemCount() - 1)
    }

    /**
     * The header is always counted, so an empty list still gives 1, or 2 with a footer.
     */
    override fun getItemCount(): Int {
        return if (footerView == null) {
            items.size + 1
        } else {
            items.size + 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {

        if (viewType == itemType) {
            val vhItem: PhoneViewHolder
            val binding = CysaViaRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            vhItem = PhoneViewHolder(binding)

            return vhItem
        } else if (viewType == headerType) {
            val vhHeader: SearchViewHolder
            val binding = CysaViaHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            vhHeader = SearchViewHolder(binding)
            return vhHeader
        }
        // Any type other than a row or the header gets the footer view, which must be set when
        // this holder is created.
        return FooterViewHolder(footerView!!)
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == itemType) {

            if (holder is PhoneViewHolder) {
                try {
                    // The header shift maps position 1 to items[0]. If binding throws, the
                    // exception is printed and the row keeps whatever it showed before.
                    val item = items[position - 1]
                    holder.bind(item)
                } catch (ex: Exception) {
                    println("${ex.toString()}\njava.lang.Object cannot be cast to")
                }
            }
        } else if (getItemViewType(position) == footerType) {
            // the footer has nothing to bind
        } else if (getItemViewType(position) == headerType) {
            if (holder is SearchViewHolder) {
                holder.bind()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {

        // The footer is checked first. With 3 items and a footer, the count is 5: position 0 is
        // the header, 1 to 3 are rows and 4 is the footer. With an empty list and a footer,
        // position 1 is the footer.
        if (position == getItemCount() - 1 && footerView != null) {
            return footerType
        } else if (position == 0) {
            return headerType
        }
        return itemType
    }

    inner class PhoneViewHolder(private val binding: CysaViaRowBinding) : androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CysaViaItem) {

            binding.phoneText.setText(item.detailPhone)

            // A null creation time becomes an empty string before substringBetween, and the result
            // is placed into the date string resource.
            binding.phoneDateText.setText( binding.phoneDateText.context.getString(R.string.scam_phone_date_added, (item.createdDatetime ?: "").substringBetween()));
        }
    }

    inner class SearchViewHolder(private val binding: CysaViaHeaderBinding) : androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root) {

        /**
         * Forwards the text on every change, each keystroke included; nothing happens while no
         * delegate is set.
         */
        inner class SearchTextWatcher(private val adapter: CysaViaAdapter) : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 在文本变化之前调用
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 在文本变化时调用
                Log.i("onTextChanged", s.toString())
                adapter.delegate?.searchPhone(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                // 在文本变化之后调用
            }
        }

        /**
         * Only gaining focus acts: layout of the whole list is suppressed and then restored 250 ms
         * later on the search box's message queue. Losing focus does nothing.
         */
        private fun onFocusChanged(adapter: CysaViaAdapter, holder: SearchViewHolder, v: View, hasfocus: Boolean) {
            if (hasfocus) {
                adapter.recyclerView.suppressLayout(true)

                val delayTime = 250L
                binding.edtSearch.postDelayed({ restoreLayout(adapter); }, delayTime)
            }
        }

        fun restoreLayout(adapter: CysaViaAdapter) {
            adapter.recyclerView.suppressLayout(false)
        }

        /**
         * Kept per holder, so a newly created header holder adds its own listeners.
         */
        private var listenersAdded = false

        /**
         * The focus listener is set again on every bind, replacing the previous one, and the
         * button background is rebuilt each time.
         */
        fun bind() {

            val editText = binding.edtSearch
            editText?.let {

                it.setOnFocusChangeListener { v, hasfocus ->
                    onFocusChanged(this@CysaViaAdapter, this@SearchViewHolder, v, hasfocus)
                }
                // The scroll listener and the text watcher are added once per holder, not again on
                // each rebind.
                if (listenersAdded) return@let
                listenersAdded = true

                recyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                        // Only vertical movement (dy not 0) clears focus and hides the keyboard; a
                        // horizontal-only scroll leaves the search box alone.
                        if (dy != 0) {
                            it.clearFocus()
                            fragment.hideKeyboardForFragment()
                        }
                    }
                })

                it.addTextChangedListener(SearchTextWatcher(this@CysaViaAdapter))
            }

            val btnSubmit = binding.tvSubmit

            val context = btnSubmit.context

            // A rounded background built from the two green color resources.
            btnSubmit.background = createRoundedButtonDrawable(
                context,
                R.color.color_Lighthse28green,
                R.color.color_hse28green
            )
        }
    }

    /**
     * Wraps the footer view as given; nothing is bound to it.
     */
    inner class FooterViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)
}
