/*
 * Shows submitted transaction entries in a RecyclerView, with an optional footer view after the
 * last entry. onItemsChanged copies each new list, diffs it against the previous one by id and by
 * content, and sends the changes to the adapter. ItemViewHolder.bind then fills each row from one
 * TransNewItem. getItemCount and getItemViewType give the last position to the footer only after
 * setFooterView has supplied a view, so entry positions always run from 0 to items.size - 1.
 * Tapping a row that has pictures opens an image slider fragment through the host fragment's
 * parent fragment manager.
 */
package app.dradalio

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.TransNewsSubmittedRowBinding
import app.menu2.BaseItemAdapter
import app.transaction.TransNewItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.containsLetters
import com.torsavio.hse28_2.basic.model.createBackgroundDrawable
import com.torsavio.hse28_2.basic.model.createTextView
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class ListFooterAdapter(val context: Context, val fragment: Fragment) : BaseItemAdapter() {
    val tag = "DradaLioSubmittedListAdapter"
    private var items: List<TransNewItem> = mutableListOf()
    /**
     * Read once, when the adapter is built, so a later language change does not reach this
     * instance. Only the English value counts as English; every other stored value, including the
     * Unknow default, gives false.
     */
    private var isEnglish: Boolean =
        AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang) == APP_LANG.English.app_lang
    /**
     * Returned only for the footer position. It has to differ from itemViewType, because
     * onCreateViewHolder builds a footer holder for every view type that is not itemViewType.
     */
    private val footerViewType = 1

    /**
     * Public and mutable. onCreateViewHolder, onBindViewHolder and getItemViewType all compare
     * against it, so changing it once rows exist changes which holders match.
     */
    var itemViewType: Int = 0

    override fun onItemsChanged(items: List<Any>) {
        // Take a snapshot of the current list before replacing it, so the diff compares the
        // previous contents with the new ones.
        val oldTasks = this.items.toMutableList()
        this.items = (items as MutableList<TransNewItem>).toMutableList()
        dispatchDiff(oldTasks, this.items)
    }

    /**
     * Entries with the same id count as the same row; if they are not equal by ==, they are
     * rebound in place. Every other difference becomes an insert, a removal or a move. For
     * example, old ids [A, B] and new ids [B, C] give a removal of A and an insertion of C. The
     * footer always sits after every entry, so these positions match adapter positions.
     */
    fun dispatchDiff(oldList: List<TransNewItem>, newList: List<TransNewItem>) {
        val diffCallback = object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == newList[newItemPosition]
            }

            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }
        }
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // A failure while notifying is logged and swallowed. The new list is still kept as items.
        try {
            diffResult.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.e(tag, "dispatchUpdatesTo error}")
        }

    }

    inner class ItemViewHolder(val binding: TransNewsSubmittedRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * A recycled row keeps the state of the last item it showed, so bind sets visibility,
         * colours and the click listener on every path.
         */
        fun bind(item: TransNewItem) {
            binding.apply {
                setTextOrHide(address, item.detailAddress)
                // need to check the for rent / sale price color
                this.price.let { price ->
                    setTextOrHide(price, item.detailPrice)
                    // A case-insensitive match with the BUY tag gives red. Any other value, null
                    // included, gives dark green.
                    if (item.detailBuyrent.equals(Property_Key.BuyRent.BUY.tag, true)) {
                        price.setTextColor(price.context.getColor(R.color.color_red))
                    } else {
                        price.setTextColor(price.context.getColor(R.color.color_green_dark))
                    }
                }
                setTextOrHide(buildArea, item.detailBuildarea)
                setTextOrHide(salesArea, item.detailSaleableArea)
                detailStatus.let { status ->
                    status.setTextColor(status.context.getColor(R.color.color_white))
                    // Set background directly
                    status.background = status.context?.let { context ->
                        context.createBackgroundDrawable(
                            R.color.color_IconGray,
                            R.color.color_IconGray,
                            R.color.color_black,
                            1
                        )
                    }
                    // set nce padding depending on the Android version and text content
                    status.setIncludeFontPadding(false)
                    status.setTypeface(null, Typeface.BOLD)
                    // Left and right padding is always 5dp. If containsLetters is not true for the
                    // status (a null status included) and the device runs a release newer than
                    // S_V2, top padding is 1sp and bottom padding is 2.2sp. Otherwise both are
                    // 3dp.
                    status.setPadding(
                        dpToPx(5f, status.context),
                        if (item.detailStatus?.let { containsLetters(it) } != true && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) spToPx(
                            1f,
                            status.context
                        ) else dpToPx(3f, status.context), // Set the top padding if necessary
                        dpToPx(5f, status.context),
                        if (item.detailStatus?.let { containsLetters(it) } != true && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) spToPx(
                            2.2f,
                            status.context
                        ) else dpToPx(3f, status.context),
                    )
                    setTextOrHide(status, item.detailStatus)

                }
                // The keys only decide which chip gets the calendar prefix; the values are what is
                // shown. Null fields become empty strings and are skipped below, so they add no
                // chip. The chips appear in the order added here.
                val strings: MutableList<Pair<String, String>> = mutableListOf()
                strings.add(Pair("detail_transaction_date", item.detailTransactionDate ?: ""))
                strings.add(Pair("detail_rooms", item.detailRooms ?: ""))
                strings.add(Pair("detail_carpark", item.detailCarpark ?: ""))
                strings.add(Pair("view", item.view ?: ""))

                tagsList.let {
                    // Clear the chips first, because a recycled row still holds the chips of its
                    // previous item.
                    tagsList.removeAllViews()

                    strings.forEach {
                        if (it.second.length > 0) {
                            if (it.first == "detail_transaction_date") {
                                // Only the transaction date gets this icon prefix; the other chips
                                // are plain text.
                                val calandarIcon: String = "{faw_calendar_alt}"
                                val textView = tagsList.context.createTextView(
                                    text = it.second,
                                    textSizeInSp = 12f,
                                    prefix = calandarIcon,
                                    isHTML = false,
                                    isEnglish = isEnglish
                                )
                                tagsList.addView(textView)

                            } else {
                                val textView = tagsList.context.createTextView(
                                    text = it.second, textSizeInSp = 12f,
                                    isHTML = false,
                                    isEnglish = isEnglish
                                )
                                tagsList.addView(textView)
                            }
                        }
                    } // forEach
                } // tagsList

                agreeToIndexContainer.setVisibility(booleanToVisibleOrGone(item.detailAgreeToPortalIndex))
                agreeToPostTransNewsContainer.setVisibility(booleanToVisibleOrGone(item.detailAgreeToPostTransNews))

                providedPerson.apply {
                    // Shown only when providedPerson is neither null nor empty. The text below is
                    // still formatted while the view is hidden, and a null name or title is passed
                    // to the format string as null.
                    setVisibility(
                        if (item.providedPerson.let { !it.isNullOrEmpty() }) View.VISIBLE else View.GONE
                    )
                    text = context.resources.getString(
                        R.string.trans_news_list_provided_person,
                        item.providedPerson?.let { it.substringBetween() },
                        item.providedPersonTitle?.let { it.substringBetween() },
                    )
                }

                setTextOrHide(this.remark, item.remark)

                listingId.let { textview ->
                    setTextOrHide(
                        textview,
                        textview.context.resources.getString(
                            R.string.trans_news_list_id, item.id?.let {
                                it.substringBetween()
                            })
                    )
                }

                val picDetails = item.picDetails
                // A null or empty picture list hides the image marker and removes the row's click
                // listener, so a recycled row cannot open the previous item's pictures.
                if (picDetails != null && picDetails.size > 0) {

                    contractImage.visibility = View.VISIBLE
                    itemAreaLayout.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            picDetails?.let {
                                Log.i(tag, "picDetail: PIC")
                                val imageNames = arrayListOf<String>()
                                val imageDescriptions = arrayListOf<String>()
                                val imageVideoIds = arrayListOf<String>()
                                // The three lists always stay the same length, one entry per
                                // picture. A null main image or a null field adds an empty string,
                                // and every type is PIC.
                                picDetails.forEachIndexed { index, picDetail ->
                                    picDetail.main.let {
                                        imageNames.add(it?.url ?: "")
                                        imageDescriptions.add(it?.description ?: "")
                                    }
                                    imageVideoIds.add("PIC")
                                }
                                // Opens the slider at the first image, with auto sliding off, in
                                // R.id.fl_container.
                                showFragment(
                                    container = R.id.fl_container,
                                    fragment = ImageSliderFragment.factory.newInstance(
                                        imagesList = ArrayList(imageNames),
                                        captionList = ArrayList(imageDescriptions),
                                        seleted = 0,
                                        autoSlider = false,
                                        typeList = imageVideoIds,
                                        title = null
                                    ),

                                    fragmentManager = fragment.parentFragmentManager,
                                    frgamentTAG = "ImgeSliderVC"
                                )
                            }
                        }
                    })
                } else {
                    contractImage.visibility = View.GONE
                    itemAreaLayout.setOnClickListener(null)
                }

            }
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Any view type other than itemViewType gets the footer holder. footerView is set by then,
     * because getItemViewType only returns footerViewType while footerView is non-null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == itemViewType) {
            val binding = TransNewsSubmittedRowBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )

            ItemViewHolder(binding)
        } else {
            FooterViewHolder(footerView!!)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer position needs no binding. It shows whatever the view given to setFooterView
        // already shows.
        if (getItemViewType(position) == itemViewType) {
            if (holder is ItemViewHolder) {
                // An exception during binding is printed to standard output and not thrown, so the
                // row can be left partly bound.
                try {
                    holder.bind(items[position])
                } catch (e: Exception) {
                    var errortext = e.toString()
                    errortext += "\njava.lang.Object cannot be cast to service apt"

                    println(errortext)
                }


            }
        } else {
            val itemViewType: Int = getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        // For example, 10 entries give 10 without a footer and 11 with one.
        return if (footerView == null) items.size else items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With a footer and 10 entries, position 10 is the footer and positions 0 to 9 are
        // entries.
        return if (position == itemCount - 1 && footerView != null) {
            footerViewType
        } else {
            itemViewType
        }
    }

    private var footerView: View? = null

    fun setFooterView(view: View) {
        val hadFooter = footerView != null
        footerView = view
        // itemCount already includes the footer here. If a footer existed before, its row is
        // marked changed; otherwise itemCount - 1 is the newly inserted position. For example, 5
        // entries and no previous footer give an insertion at 5.
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }

}
