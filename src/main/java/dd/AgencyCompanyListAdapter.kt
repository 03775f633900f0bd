/*
 * Drives a RecyclerView that lists agency companies under a subscription-bar header at position 0,
 * plus a footer as the last row once a footer view is set. New items come in through
 * onItemsChanged, which reloads the header's search strings from preferences and diffs the old
 * list against the new one, with every change shifted by one for the header. Each company row
 * shows the name, district, cover image and tag chips, and opens a detail fragment on click. The
 * header shows the search summary and an entrust button that opens a form built from up to 15
 * companies.
 */
package dd

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.Adapter.OffsetListUpdateCallback
import com.torsavio.hse28_2.agencycompany.controller.EntrustPropertyFormViewController
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.createRoundedBackground
import com.torsavio.hse28_2.basic.model.createTextView
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.ViewController.AgencyCompanyDetailViewController
import com.mikepenz.iconics.view.IconicsTextView
import app.listing.model.AgencyCompany
import app.menu2.BaseItemAdapter
import app.binding.AgencyCompanyRowBinding
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class AgencyCompanyListAdapter(val context: Context, val fragment: Fragment):
    BaseItemAdapter() {
    private val tag = "AgencyCompanyListAdapter"

    /**
     * View type for company rows. Footer and header use 1 and 2, so setting this public value to
     * either of those would make rows indistinguishable from those slots.
     */
    var itemViewType = 0
    /**
     * Null until setFooterView is called. Once it is set, itemCount grows by one.
     */
    private var footerView:View? = null
    private val footerViewType = 1
    private val headerViewType = 2
    /**
     * Java sees this setter as setAgencyCompanyItems. Row position p shows items[p - 1].
     */
    @set:JvmName("setAgencyCompanyItems")
    var items: MutableList<AgencyCompany> = mutableListOf()

    private var countText = ""
    /**
     * Passed to the detail screen when a row is opened. setBuyRent stores an empty string when
     * given null.
     */
    private var buyRent = "BUY"

    /**
     * The unchecked cast does not test the elements, so a wrong element fails only when its row
     * binds, and that exception is caught. The old list is copied first so the diff has the
     * previous contents to compare. The diff notifies only row positions, so the header shows the
     * new preference strings the next time it is bound, for example through setCountText.
     */
    override fun onItemsChanged(items: List<Any>) {
        val oldList = this.items.toMutableList()
        this.items = (items as List<AgencyCompany>).toMutableList()
        paramsShow = AppPreferences.getString("agencyParamsShow", "")
        paramsSearch = AppPreferences.getString("agencyParamsSearchStr", "")
        updateItems(oldList, this.items)
        Log.i(tag, "AgencyCompanyListAdapter setItemsList")
    }

    /**
     * Counts one slot for the header always, plus one for the footer once set. Example: 3 items
     * give 4, or 5 with a footer, and an empty list still shows the header.
     */
    override fun getItemCount(): Int = if(footerView == null) items.count()+1 else items.count()+2

    override fun getItemViewType(position: Int): Int {
        // The footer test runs first. Example: with no items and a footer, itemCount is 2, so
        // position 1 is the footer and position 0 the header. With no items and no footer,
        // position 0 is the header.
        if (position == itemCount - 1 && footerView != null) {
            return footerViewType
        } else if (position == 0) {
            return headerViewType
        }

        return itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Row at position 1 shows items[0], the first company.
        if(getItemViewType(position) == itemViewType){
            if (holder is AgencyCompanyItemViewHolder) {
                // Any exception from bind, such as a failed cast or an index out of range, is
                // printed, and binding stops for that row.
                try{
                    holder.bind(items[position-1])
                }catch (ex:Exception){
                    println("$ex\njava.lang.Object cannot be cast to service apt")
                    return
                }
            }
        }
        else if (getItemViewType(position) == headerViewType) {
            if (holder is SubscriptionBarViewHolder) {
                holder.bind()
            }
        }
        else if(getItemViewType(position) == footerViewType){

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if(viewType == itemViewType){
            val binding = AgencyCompanyRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AgencyCompanyItemViewHolder(binding)
        }

        if(viewType == headerViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.property_subscription_bar, parent, false)
            return SubscriptionBarViewHolder(view)
        }

        // Every other view type is taken as the footer. The !! throws if no footer view has been
        // set, and every footer holder wraps this same View.
        return FooterViewHolder(footerView!!)
    }

    /**
     * Two rows count as the same item when their ids match after trimming, and two null ids also
     * count as a match. Contents are compared with equals.
     */
    fun updateItems(oldList: List<AgencyCompany>, newList: List<AgencyCompany>) {
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.count()

            override fun getNewListSize(): Int = newList.count()

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == newList[newItemPosition]
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].id?.trim() == newList[newItemPosition].id?.trim()
            }
        }

        // The diff runs on the calling thread, and the default overload also looks for moved
        // items.
        val diffResults = DiffUtil.calculateDiff(diffCallback)
        // A failure while dispatching is logged and otherwise ignored. The rows start below the
        // header at position 0.
        try {
            diffResults.dispatchUpdatesTo(OffsetListUpdateCallback(this, 1))
        } catch (e: Exception) {
            Log.e(tag, "dispatchUpdatesTo error}")
        }
    }

    fun setFooterView(view: View) {
        val hadFooter = footerView != null
        footerView = view
        // itemCount now includes the footer. Example: with 3 items, itemCount is 5; the footer
        // slot, position 4, is inserted the first time, and position 3 is refreshed after that.
        if (hadFooter) notifyItemChanged(itemCount - 2) else notifyItemInserted(itemCount - 1)
    }

    fun setBuyRent(buyRent: String?) {
        this.buyRent = buyRent?: ""
    }

    /**
     * Stores the text, then rebinds the header at position 0, which redraws it from the current
     * paramsShow and paramsSearch fields.
     */
    fun setCountText(count: String?) {
        this.countText = count?: ""
        notifyItemChanged(0)
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Holders are recycled, so bind must reset every view it touches for the new item.
     */
    inner class AgencyCompanyItemViewHolder(val binding: AgencyCompanyRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: AgencyCompany) {
            binding.tvItemTitle.text = item.searchName

            // Load images using Glide
            if(item.coverPic?.thumbnail?.url?.trim()?.isNotEmpty() == true){
                // This runs only for a thumbnail url that is not blank after trimming, and the url
                // is loaded after getImageUrlWithCookies. The same drawable is shown while loading
                // and on error. A missing or blank url makes the image INVISIBLE, so its space
                // stays.
                Glide.with(context)
                    .load(getImageUrlWithCookies(item.coverPic?.thumbnail?.url!!))
                    .apply(RequestOptions().centerCrop())
                    .placeholder(R.drawable.image_loading_photo)
                    .error(R.drawable.image_loading_photo)
                    .dontAnimate()
                    .into(binding.imgItemPhoto)
                binding.imgItemPhoto.visibility = View.VISIBLE
            }else{
                binding.imgItemPhoto.visibility = View.INVISIBLE
            }

            // show tags
            setTextOrHide(binding.tvItemDistrict, item.searchDistrict?: "")

            val context2 = binding.lbTagsList.context
            // The chips are cleared first, because otherwise a recycled row would keep the
            // previous company's tags.
            binding.lbTagsList.removeAllViews()
            // A tag named latestAdsLabel gets a clock icon, and every other tag is plain text.
            // Each chip receives the tag's subValue as its tag argument.
            item.searchTags?.forEach { tag ->
                val textView = if(tag.name != "latestAdsLabel"){
                    context2.createTextView(tag.value, 12f, tag = tag.subValue, isEnglish = isEnglish)
                }else{
                    context2.createTextView(tag.value, 12f, "{cmd_clock_outline}", tag = tag.subValue, isEnglish = isEnglish)
                }
                binding.lbTagsList.addView(textView)
            }

            // A new listener is set on every bind so that the click uses this row's current item.
            binding.root.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createClickAction(this@AgencyCompanyItemViewHolder, item).invoke()
                }
            })
        }

        /**
         * Asks the given holder, not necessarily this one, for the action.
         */
        fun createClickAction(holder: AgencyCompanyItemViewHolder, item: AgencyCompany): () -> Unit {
            return holder.createOpenDetailAction(item)
        }

        /**
         * The lambda keeps the company, and nothing opens until it is invoked.
         */
        fun createOpenDetailAction(agencyCompany: AgencyCompany): () -> Unit {
            return {
                openDetail(agencyCompany, this@AgencyCompanyListAdapter)
            }
        }

        /**
         * Opens the detail screen only when both companyIdFinal and searchPlanId are non-null.
         * Otherwise the click does nothing. The detail fragment gets the buyRent value held at
         * click time and is added through the parent fragment's manager.
         */
        private fun openDetail(item: AgencyCompany?, adapter: AgencyCompanyListAdapter) {
            item?.companyIdFinal ?.let { companyId ->
                item.searchPlanId ?.let { searchId ->
                    showFragment(
                        fragmentContainerID = R.id.fl_agencycompany_detail_container,
                        fragment = AgencyCompanyDetailViewController.newInstance(companyId, searchId, adapter.buyRent, true),
                        fragmentManager = adapter.fragment.parentFragmentManager,
                        tag = "AgencyCompanyDetailVC",
                    )
                }
            }
        }
    }

    /**
     * Both are filled from preferences in onItemsChanged. paramsShow is appended to the header
     * text, and a non-empty paramsSearch turns that text red and bold.
     */
    private var paramsShow: String = ""
    private var paramsSearch: String = ""

    /**
     * Read once, when the adapter is built, so the row chips miss a later language change. The
     * header reads the preference again on every bind.
     */
    private val isEnglish =
        AppPreferences.getString(
            "appLang",
            APP_LANG.Unknow.app_lang
        ) == APP_LANG.English.app_lang

    /**
     * Each child view is looked up once, when the holder is created.
     */
    inner class SubscriptionBarViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        val subscriptionText = view.findViewById<IconicsTextView>(R.id.tv_property_sub)
        val closeButton = view.findViewById<IconicsTextView>(R.id.itv_close)

        val enquiryButton = view.findViewById<IconicsTextView>(R.id.tv_property_sub_enquiry)
        val estateDetailLayout = view.findViewById<LinearLayout>(R.id.ll_estate_detail)
        val estateDetailTitle = view.findViewById<TextView>(R.id.tv_estate_detail_title)
        val estateDetailDesc = view.findViewById<TextView>(R.id.tv_estate_detail_desc)
        val estateDetailTransButton = view.findViewById<IconicsTextView>(R.id.itv_estate_detail_trans)

        fun bind() {
            if(items.isNotEmpty()) {
                val list = mutableListOf<CategoryItem>()
                // Only the first 15 companies become form categories, each made from its plan id
                // and search name. Example: 20 items give entries for indices 0 to 14.
                items.forEachIndexed { index, item ->
                    if (index < 15) {
                        list.add(CategoryItem(item.searchPlanId, item.searchName))
                    }
                }

                enquiryButton.apply {
                    text = "{cmd_email} ${resources.getString(R.string.agency_company_entrust)}"
                    background = context.createRoundedBackground(R.color.color_superLightGray, R.color.color_white, R.color.color_black,2)
                    dpToPx(8, context).let { setPadding(it, it, it, it) }
                    // The listener keeps this bind's list, so the form gets the companies as they
                    // were when the header was last bound.
                    setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            EntrustPropertyFormViewController.newInstance(list).apply {
                                // The form opens in the same container as the detail screen, under
                                // the form's own fragmentTag.
                                showFragment(
                                    fragmentContainerID = R.id.fl_agencycompany_detail_container,
                                    fragment = this,
                                    fragmentManager = this@AgencyCompanyListAdapter.fragment.parentFragmentManager,
                                    tag = this.fragmentTag
                                )
                            }
                        }
                    })
                    visibility = View.VISIBLE
                }
            }else{
                // With no companies, the entrust button takes no space at all.
                enquiryButton.visibility = View.GONE
            }

            subscriptionText.apply {
                if (paramsSearch.isNotEmpty()) {
                    setTextColor(context.getColor(R.color.color_fire_red ))
                    setTypeface(null, Typeface.BOLD)
                } else {
                    setTextColor(context.getColor(R.color.color_black))
                    setTypeface(null, Typeface.NORMAL)
                }

                // Text size is given in points: 7 for English and 9 for any other or unset
                // language.
                if(
                    AppPreferences.getString(
                        "appLang",
                        APP_LANG.Unknow.app_lang
                    ) == APP_LANG.English.app_lang
                ) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PT, 7f)
                }else{
                    setTextSize(TypedValue.COMPLEX_UNIT_PT, 9f)
                }
                text =
                    resources.getString(R.string.agency_company) + ": $paramsShow"
                // An empty paramsShow hides the text but keeps its space, and the text is still
                // set to the label plus ": ".
                visibility = if (paramsShow.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}
