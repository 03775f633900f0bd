/*
 * Renders a property detail page as a RecyclerView list of (view type, payload) pairs, where each
 * view type is a SyroLioDetailViewController.TAG ordinal. onCreateViewHolder turns that ordinal
 * into a layout and holder class. onBindViewHolder casts the payload to the type that holder's
 * bind takes, so whoever fills items must pair each ordinal with the matching payload. Several
 * holders read or write adapter fields such as selectedStayDay, showWord,
 * detailDescriptionLineNum, itemName, refreshing and highlightViews, so the setters should run
 * before updateItems or notifyDataSetChanged for a bind to see them. Click handling goes to
 * listener classes that receive the adapter together with the bound data.
 */
package app.carousel

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BulletSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.InputForm.ContactFormData
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.checkOnly
import com.torsavio.hse28_2.basic.model.containsLetters
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.createRoundedBackground
import com.torsavio.hse28_2.basic.model.dipToPx
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.iconDrawableRes
import com.torsavio.hse28_2.basic.model.setRadioButtonIcon
import com.torsavio.hse28_2.basic.model.setSpannableTextOrHide
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setTintedIcon
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioDetailViewController
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioDetailViewController.TAG
import com.torsavio.hse28_2.serviceaptment.model.syrolio.ApartmentDetail
import com.torsavio.hse28_2.serviceaptment.model.syrolio.DetailFacility
import com.torsavio.hse28_2.serviceaptment.model.syrolio.DetailMap2
import com.torsavio.hse28_2.serviceaptment.model.syrolio.DetailTablePairItem
import com.torsavio.hse28_2.serviceaptment.model.syrolio.FacSrvFee
import com.torsavio.hse28_2.serviceaptment.model.syrolio.Promotion
import com.torsavio.hse28_2.serviceaptment.model.syrolio.Label
import app.picture.PicDetail2
import app.picture.SliderPictures
import com.mikepenz.iconics.view.IconicsTextView
import androidx.appcompat.content.res.AppCompatResources
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselType
import prefs.AppPreferences
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * Adapter for the detail list. In items, each pair gives a TAG ordinal as the view type and the
 * payload for that row. The controller passed in is kept as controller, and CarouselHolder ties
 * its CarouselView to that controller's lifecycle.
 */
class ListingFragment(
    syroLioDetail_vc: SyroLioDetailViewController
) : RecyclerView.Adapter<ListingFragment.DetailViewHolder<*>>() {

    /**
     * Read from AppPreferences on first access only and cached, so a language change after that is
     * not seen here. FeaturesFacilitiesViewHolder reads the preference itself on each bind
     * instead.
     */
    private val appLang: String by lazy { loadAppLang() }

    // MODEL
    var items: MutableList<Pair<Int, Any?>> = mutableListOf()

    /**
     * Null until setContactList is called. It is kept on the adapter, which the click listeners
     * below receive.
     */
    private var contactList: List<ContactFormData>? = null

    /**
     * Reaches the click listeners through the adapter. CarouselHolder uses controller.lifecycle
     * when it builds the carousel.
     */
    val controller = syroLioDetail_vc

    val logTag = "SyroLioDetailAdapter"

    /**
     * Overwritten by every InformationViewHolder bind, so it holds the adapter position of the
     * information row bound most recently, not of any particular row.
     */
    private var bindingPosition = 0
    /**
     * Reset to 0 whenever updateItems swaps in new data.
     */
    private var selectedPosition = 0
    /**
     * Filled by DetailInfoViewHolder.bind with the apartment name, or "" when the name is null,
     * and returned by getPropertyName. It stays null until that row has been bound at least once.
     */
    private var itemName : String? = null
    /**
     * Stay-day value whose prices DetailSection shows. It lives on the adapter, so it outlasts
     * holder recycling and updateItems. Once it is set, bindRooms keeps it instead of picking the
     * first active button again.
     */
    var selectedStayDay: String? = null
    /**
     * Reported line count of the intro text. When it is above 13, IntroViewHolder collapses the
     * text to 13 lines. It is also the expanded line limit, with 100 used when it is null.
     */
    private var detailDescriptionLineNum: Int? = null

    /**
     * Label that InformationViewHolder appends in parentheses after each Whatsapp entry when it is
     * neither null nor empty.
     */
    private var showWord: String? = null

    /**
     * InformationViewHolder adds its root on bind unless it is already listed, so a rebound view
     * is listed, and flashed, once.
     */
    val highlightViews = mutableListOf<View>()

    var enabled = true

    /**
     * One-shot request: the next CarouselHolder.bind rebuilds its carousel even when one exists,
     * then sets this back to false.
     */
    var refreshing: Boolean = false

    /**
     * Points at the CarouselView most recently built by CarouselHolder.bind.
     */
    private var callback: CarouselView? = null

    fun setShowWord(showWord: String?) {
        this.showWord = showWord
    }

    fun setContactList(contactList: List<ContactFormData>?) {
        this.contactList = contactList
    }

    /**
     * IntroViewHolder reads this only inside bind and its click handlers, so it must be set before
     * the intro row binds to take effect on that bind.
     */
    fun setDetailDescriptionLineNum(detailDescriptionLineNum: Int?) {
        this.detailDescriptionLineNum = detailDescriptionLineNum
    }

    /**
     * Posts two tasks per registered view on the main thread, both timed from this call: the
     * highlight color after 300 ms and the reset after 800 ms. Every view therefore shows the
     * highlight together for about 500 ms. A view registered after this call is not flashed by it.
     */
    private fun flashViews() {
        highlightViews.forEach { view ->
            // Apply highlight color with a delay
            Handler(Looper.getMainLooper()).postDelayed({
                setHighlightColor(view)
            }, 300L)

            // Reset the background after 800ms
            Handler(Looper.getMainLooper()).postDelayed({
                resetBackground(view)
            }, 800L)
        }
    }

    // Sets highlight color to a view
    private fun setHighlightColor(view: View) {
        val highlightColor = ContextCompat.getColor(view.context, R.color.color_superSuperLightYellow)
        view.setBackgroundColor(highlightColor)
    }

    // Restores the white background, then the selectable item background
    private fun resetBackground(view: View) {
        // Plain white is set first and then replaced by the theme's selectableItemBackground. It
        // is resolved with resolveRefs true, so resourceId names the drawable. The view is made
        // clickable so that the ripple can show on touch.
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_white))
        view.isClickable = true
        val outValue = TypedValue()
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        view.setBackgroundResource(outValue.resourceId)
    }


    /**
     * Wraps flashViews in a lambda. highlightViews is read when the lambda runs, not when it is
     * created, so rows bound in between are included. The returned value is never null despite the
     * nullable type.
     */
    fun getHighlightAction(): (() -> Unit)? {
        return { flashViews() }
    }

    fun getPropertyName() = itemName

    fun setTopSectionVisible(visible: Boolean) { enabled = visible }

    /**
     * Resets selectedPosition, empties the previous list, then points items at newData before a
     * full refresh. selectedStayDay, showWord and the other adapter fields keep their values
     * across this call.
     */
    fun updateItems(newData: MutableList<Pair<Int, Any?>>) {
        selectedPosition = 0
        items.clear()
        items = newData
        notifyDataSetChanged()

    }

    override fun getItemCount(): Int = items.size

    /**
     * Returns the stored ordinal unchanged. onCreateViewHolder throws IllegalArgumentException for
     * any ordinal it does not list.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].first
    }

    /**
     * T names the payload each subclass binds. RecyclerView does not use it; the matching cast
     * happens in onBindViewHolder.
     */
    abstract class DetailViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shows one equal-width radio tab per FacSrvFee and a bullet list for the selected tab.
     * Entries whose detailFieldEnable is not true appear greyed and cannot be picked.
     */
    inner class FacilityFeeViewHolder(view: View): DetailViewHolder<List<FacSrvFee>>(view) {
        private val rootView: View = this.itemView
        private val feeGroup: RadioGroup = this.itemView.findViewById(R.id.rg_service_apt_detail_extra_fee)

        private val contentLayout: LinearLayout = this.itemView.findViewById(R.id.ll_service_apt_detail_extra_fee_content)
        private val listLayout: LinearLayout = this.itemView.findViewById(R.id.ll_service_apt_detail_extra_fee_list)
        private val descText: TextView = this.itemView.findViewById(R.id.tv_desc)
        private val moreText: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_extra_fee_more)

        /**
         * detailFieldName of the tab last clicked in this holder. It survives rebinding, so a
         * rebind re-selects that tab. While it is null, the first enabled entry is selected
         * instead.
         */
        private var selectedKey: String? = null

        /**
         * Records whether the full description has been revealed, keyed by detailFieldName. Names
         * outside the three preset keys read as null and count as collapsed, the same as false.
         */
        private val expandedMap = mutableMapOf("Facilities" to false, "Features" to false, "Fees" to false)
        fun bind(item: List<FacSrvFee>) {
            // The holder is reused, so buttons from the previous bind are removed before new ones
            // are added.
            feeGroup.removeAllViews()

            // Without a selectedKey, this ensures only the first enabled entry is checked and
            // rendered.
            var firstEnabled = false
            for (extrafee in item) {
                // Each button needs a unique id so feeGroup.check can address it.
                val btnId = View.generateViewId()
                val radioButton = RadioButton(rootView.context)
                // Zero width with weight 1 splits the group width evenly, so three tabs each take
                // a third.
                val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                lp.weight = 1f
                lp.setMargins(5, 5, 5, 5)
                lp.gravity = Gravity.CENTER
                radioButton.id = btnId
                radioButton.setPadding(15,15,15,15)
                // The null selector removes the radio circle, leaving the background selector to
                // draw the selected state.
                radioButton.setButtonDrawable(R.drawable.null_selector)
                radioButton.setBackgroundResource(R.drawable.extra_fee_selector)
                radioButton.text = extrafee.detailTitle
                radioButton.setTextColor(createColorStateListFromResources(rootView.context, R.color.color_acticePressGary, R.color.color_acticeNormalBlack, android.R.attr.state_pressed))
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                radioButton.gravity = Gravity.CENTER
                radioButton.layoutParams = lp

                if (extrafee.detailFieldEnable == true) {
                    // If selectedKey matches no enabled entry, no tab is checked and renderFeeList
                    // is not called, so the lists keep what they showed before.
                    if (selectedKey != null) {
                        if (extrafee.detailFieldName == selectedKey) {
                            // Checked before addView. RadioGroup adopts a checked child as its
                            // checked id when the child is added.
                            radioButton.isChecked = true
                            renderFeeList(rootView.context, extrafee, contentLayout, moreText)
                        }
                    } else {
                        if ( !firstEnabled) {
                            radioButton.isChecked = true
                            renderFeeList(rootView.context, extrafee, contentLayout, moreText)
                            firstEnabled = true
                        }
                    }

                    // A click records the key so a later rebind restores this tab. It then checks
                    // the tab through the group, which clears the previously checked tab, and
                    // renders the tab's list.
                    radioButton.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            selectedKey = extrafee.detailFieldName
                            feeGroup.check(v.id)
                            renderFeeList(v.context, extrafee, contentLayout, moreText)
                        }
                    })

                } else {
                    radioButton.setTextColor(ContextCompat.getColor(rootView.context, R.color.color_LightGray))
                    radioButton.isClickable = false
                }
                // Disabled buttons are added too, so the tab order always matches the list order.
                feeGroup.addView(radioButton)
            }


        }

        /**
         * Renders into listLayout. If detailHasHideDesc is true and the entry is not yet expanded,
         * the short detailDesc lines show with the "more" label, and the first tap on the content
         * area swaps in detailDescAll and hides the label. Once expanded, the full lines show
         * directly. Otherwise detailDesc shows with no label. For example, detailDesc "A\nB" and
         * detailDescAll "A\nB\nC" show two bullets, then three after the tap.
         */
        private fun renderFeeList(context: Context, extrafee: FacSrvFee, ll_service_apt_detail_extra_fee_content: LinearLayout, tv_service_apt_detail_extra_fee_more: TextView) {
            // A null description yields a null list, which addBulletLines turns into an empty
            // layout.
            val detailList = extrafee.detailDesc?.split("\n")
            if (extrafee.detailHasHideDesc == true) {
                listLayout.visibility = View.VISIBLE
                // descText visibility is only changed in this branch.
                descText.visibility = View.GONE

                val detailAllList = extrafee.detailDescAll?.split("\n")

                if (expandedMap[extrafee.detailFieldName] != true) {

                    tv_service_apt_detail_extra_fee_more.visibility = View.VISIBLE
                    // Checking the label means only the first tap re-renders. With a null
                    // detailFieldName the full list is shown but the expansion is not remembered
                    // in expandedMap.
                    ll_service_apt_detail_extra_fee_content.setOnClickListener {
                        if (tv_service_apt_detail_extra_fee_more.visibility == View.VISIBLE) {
                            extrafee.detailFieldName?.let { expandedMap[it] = true }
                            addBulletLines(context, listLayout, detailAllList)
                            tv_service_apt_detail_extra_fee_more.visibility = View.GONE
                        }
                    }
                    addBulletLines(context, listLayout, detailList)


                } else {
                    // Clearing the listener stops an earlier tap handler from re-rendering an
                    // entry that is already expanded.
                    ll_service_apt_detail_extra_fee_content.setOnClickListener(null)
                    tv_service_apt_detail_extra_fee_more.visibility = View.GONE
                    addBulletLines(context, listLayout, detailAllList)
                }

            } else {
                ll_service_apt_detail_extra_fee_content.setOnClickListener(null)
                tv_service_apt_detail_extra_fee_more.visibility = View.GONE
                addBulletLines(context, listLayout, detailList)
            }
        }

    }

    /**
     * Clears the layout, then adds one 14sp TextView per non-empty line, with a black BulletSpan
     * whose gap is 10 px. Empty lines are skipped, so "A\n\nB" gives two bullets. A line of only
     * spaces is shown as plain text without a bullet, keeping a blank row.
     */
    private fun addBulletLines(context: Context, view: LinearLayout, list: List<String>?) {
        view.removeAllViews()
        if (list != null) {
            list.forEach { str ->

                if (str.isNotEmpty()) {
                    val ss = SpannableString(str)
                    ss.setSpan(BulletSpan(10, Color.BLACK), 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val bullet = TextView(context)
                    bullet.textSize = 14f
                    bullet.setPadding(15,1,15,1)
                    if (str.trim().isEmpty()) {
                        bullet.text = str
                    } else {
                        bullet.text = ss
                    }
                    // Added in the order of the split lines.
                    view.addView(bullet)
                }
            }
        }
    }

    /**
     * Lays the features out in fixed-width cells in a FlexboxLayout, each with a checkmark or
     * cross icon before its text.
     */
    inner class FeaturesFacilitiesViewHolder(view: View): DetailViewHolder<List<DetailFacility>>(view) {
        private val rootView: View = this.itemView
        private val featuresList: FlexboxLayout = this.itemView.findViewById(R.id.fb_service_apt_detail_features_fac_list)

        /**
         * Three cells per row by default and two for English. bind only ever lowers it, so once
         * set to 2 it stays 2 for this holder.
         */
        private var columnCount = 3

        fun bind(item: List<DetailFacility>) {
            featuresList.removeAllViews()



            val density: Float = rootView.context.resources.displayMetrics.density

            val appLanguage = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)

            if (appLanguage == APP_LANG.English.app_lang) {
                columnCount = 2
            }

            // Cell width is the screen width less 30 dp, divided by the column count. For example,
            // a 1080 px screen at density 3 gives (1080 - 90) / 3 = 330 px per cell.
            val padding = (density * 30f).toInt()

            val cellWidth: Int = (rootView.context.getScreenSize().first - padding) / columnCount

            Log.i("FeatureFacility", "screenWidth:" + rootView.context.getScreenSize().first + "  -  " + rootView.context.getScreenSize().second)


            for (n in item) {
                val featureFacTextView = TextView(rootView.context)

                featureFacTextView.layoutParams = LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT)

                featureFacTextView.textSize = 15f
                featureFacTextView.text = n.detailDescription
                featureFacTextView.setTextColor(ContextCompat.getColor(rootView.context, R.color.color_black))

                // A null defaultSelected counts as not selected and gets the delete icon.
                val drawable = if (n.defaultSelected == true) ContextCompat.getDrawable(featureFacTextView.context, R.drawable.checkmark_resize) else ContextCompat.getDrawable(featureFacTextView.context, R.drawable.delete_resize)

                featureFacTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                featuresList.addView(featureFacTextView)

            }

        }
    }

    /**
     * Shows the intro text. When the reported line count is above 13, the text is collapsed to 13
     * lines with an ellipsis and a "more" label. Tapping either the text or the label expands it.
     */
    inner class IntroViewHolder(view: View) : DetailViewHolder<String>(view) {
        private val rootView: View = this.itemView
        private val content: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_intro_content)
        private val moreText: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_intro_more)

        /**
         * Kept per holder, so after one expansion every later bind of this holder shows the text
         * in full, whatever item it binds.
         */
        private var expanded = false

        fun bind(item: String) {


            // A null line count is treated as 0, so in that case the text is never collapsed.
            if ((detailDescriptionLineNum ?: 0) > 13 && !expanded)
            {
                moreText.visibility = View.VISIBLE
                content.maxLines = 13

                content.ellipsize = TextUtils.TruncateAt.END //Ellipsis
                // The label and the text both expand. These listeners are not removed in the other
                // branch, where a tap only reapplies the expanded state.
                moreText.setOnClickListener{
                    onMoreClick(it)
                }

                content.setOnClickListener{
                    onContentClick(it)
                }

            }
            else
            {
                content.ellipsize = null
                // The expanded limit equals the reported count (for example, 20 lines), or 100
                // when the count is null.
                content.maxLines = detailDescriptionLineNum?:100
                moreText.visibility = View.GONE
            }


            content.text = item
        }

        /**
         * Same steps as onMoreClick: marks the holder expanded, hides the label and lifts the line
         * limit.
         */
        private fun onContentClick(it: View?) {
            expanded = true

            moreText.visibility = View.GONE
            content.ellipsize = null
            content.maxLines = detailDescriptionLineNum?:100
        }

        private fun onMoreClick(it: View?) {
            expanded = true

            moreText.visibility = View.GONE
            content.ellipsize = null
            content.maxLines = detailDescriptionLineNum?:100

        }
    }

    inner class LogoViewHolder(view: View) : DetailViewHolder<String>(view) {
        private val rootView: View = this.itemView
        private val logo: ImageView = this.itemView.findViewById(R.id.img_service_apt_detail_logo)
        fun bind(item: String) {

            // Loads the logo URL through getImageUrlWithCookies with center crop. The loading
            // image doubles as the error image, and dontAnimate skips the fade-in.
            Glide.with(rootView.context)
                .load(item.getImageUrlWithCookies())
                .apply(RequestOptions().centerCrop())
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(logo)
        }
    }

    /**
     * Shows the apartment names, the address row, and a tag strip that starts with the price range
     * followed by one tag per label.
     */
    inner class DetailInfoViewHolder(view: View) : DetailViewHolder<ApartmentDetail>(view) {
        private val rootView: View = this.itemView
        private val title: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_title)
        private val titleEng: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_title_eng)
        private val addressRow: LinearLayout = this.itemView.findViewById(R.id.ll_service_apt_detail_address_row)
        private val address: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_address)
        private val tagsList: FlexboxLayout = this.itemView.findViewById(R.id.lb_tags_list)
        fun bind(item: ApartmentDetail) {

            // Side effect on the adapter; getPropertyName returns this value afterwards.
            itemName = item.detailName?:""

            // Null names are passed on as empty strings.
            title.setTextOrHide(item.detailName ?: "")
            titleEng.setTextOrHide(item.detailName2 ?: "")
            // The row is only ever set visible here. For an empty address, its visibility stays as
            // the layout or an earlier bind left it.
            if ( !item.address.isNullOrEmpty()) {
                addressRow.visibility = View.VISIBLE
                address.text = item.address

                // When any row in items has the Map view type, the address gets a trailing " >", a
                // pressed color and a click that opens the map. For example, address text A
                // becomes "A >".
                if (items.filter { it.first == TAG.Map.ordinal }.isNotEmpty()) {
                    address.text = "${item.address}" + " " + ">"
                    address.setTextColor(createColorStateListFromResources(rootView.context, R.color.color_acticeNormalGary, R.color.color_black, android.R.attr.state_pressed))
                    addressRow.setOnClickListener(MapOpenClickListener(this@ListingFragment, item))
                }
            }
            // Tags from the previous bind are removed. The price tag is always added first, as an
            // empty chip when priceRange is null.
            tagsList.removeAllViews()

            val priceTagView = TextView(tagsList.context)
            priceTagView.maxLines = 1
            priceTagView.gravity = Gravity.START
            priceTagView.text = item.priceRange
            priceTagView.setTextColor(priceTagView.context.getColor(R.color.color_white))
            priceTagView.setBackgroundResource(R.drawable.furniture_shape)
            priceTagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            priceTagView.setTypeface(null, Typeface.BOLD)
            priceTagView.setPadding(30, 5, 30, 5)

            tagsList.addView(priceTagView)

            if (item.labels != null) {
                for (label: Label in item.labels) {
                    val tagView = TextView(tagsList.context)
                    tagView.ellipsize = TextUtils.TruncateAt.END
                    tagView.maxLines = 1
                    tagView.gravity = Gravity.START
                    tagView.text = label.name
                    // Highlighted labels use white text on a grey shape; all others use dark grey
                    // text on the listing tag shape.
                    if (label.highlight) {
                        tagView.setTextColor(tagView.context.getColor(R.color.color_white))
                        tagView.setBackgroundResource(R.drawable.tag_label_shape_grey)
                    } else {
                        tagView.setTextColor(tagView.context.getColor(R.color.color_DarkGray))
                        tagView.setBackgroundResource(R.drawable.tag_label_shape_for_listing)
                    }

                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    tagView.setTypeface(null, Typeface.BOLD)
                    tagView.setPadding(30, 5, 30, 5)
                    tagsList.addView(tagView)
                }
            }

        }
    }

    inner class TitleViewHolder(view: View) : DetailViewHolder<String>(view) {
        private val rootView: View = this.itemView
        private val title: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_title)
        fun bind(item: String) {
            title.text = item
        }
    }

    /**
     * Shows the stay-day buttons and, below them, the room list with prices for the chosen stay
     * day.
     */
    inner class DetailSection(view: View) : DetailViewHolder<ApartmentDetail>(view)  {
        private val rootView: View = this.itemView
        private val dayTypes: FlexboxLayout = itemView.findViewById(R.id.fbl_day_type)
        private val dayTypeGroup: RadioGroup = itemView.findViewById(R.id.rg_day_type)
        private val roomList: LinearLayout = itemView.findViewById(R.id.ll_room_list)
        /**
         * Read by bindRoomItems to decide whether rooms past the limit are hidden. This holder is
         * handed to ShowAllClickListener together with the "more" label.
         */
        var showAllRooms: Boolean = false
        /**
         * Rooms hidden by the last bindRoomItems call; rebuilt on each call.
         */
        val hiddenRoomViews = mutableListOf<View>()

        /**
         * Chooses the stay day, then builds buttons only when daysList.showBtns is true and the
         * button list is non-empty. Otherwise both button areas are hidden and the rooms are bound
         * with selectedStayDay, or "" when none is set.
         */
        fun bindRooms(item: ApartmentDetail) {
            dayTypes.removeAllViews()


            if (selectedStayDay == null) {
                // The first button marked active supplies the initial stay day. When none is
                // active it stays null, and the loop below takes the first non-null button.
                selectedStayDay = item.daysList?.btnLists?.firstOrNull{
                    it?.isActive == true
                }?.stayDay

            }

            val dayList = item.daysList
            val dayListSize = item.daysList?.btnLists?.size ?: 0

            if (dayListSize > 0 && dayList?.showBtns == true) {
                val stayList = item.daysList?.btnLists
                dayTypes.visibility = View.VISIBLE

                dayTypeGroup.visibility = View.VISIBLE

                if (stayList != null) {
                    for (stay in stayList) {
                        if (stay != null) {
                            val btnId = View.generateViewId()
                            val params = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, // width
                                ViewGroup.LayoutParams.WRAP_CONTENT // height
                            )
                            params.setMargins(10,8,10,8)
                            val button = RadioButton(rootView.context)
                            button.id = btnId
                            button.setPadding(20,8,20,8)
                            button.gravity = Gravity.CENTER
                            button.layoutParams = params

                            button.text = stay.showWord
                            button.setIncludeFontPadding(false)
                            button.textSize = 15f
                            // Text color follows the checked state.
                            button.setTextColor(createColorStateListFromResources(button.context, R.color.color_DarkGray, R.color.color_LightDarkGray, android.R.attr.state_checked))
                            button.background = AppCompatResources.getDrawable(button.context, R.drawable.pic_type_button_selector)
                            // A transparent button drawable removes the radio circle.
                            button.buttonDrawable = AppCompatResources.getDrawable(button.context, R.color.transparent)

                            if (selectedStayDay == null) {
                                selectedStayDay = stay.stayDay
                            }

                            // The button for the chosen stay day is checked and its prices are
                            // built right away, so the room list appears without a click.
                            if (stay.stayDay == selectedStayDay) {
                                button.isChecked = true
                                dayTypeGroup.check(btnId)
                                bindRoomItems(item, stay.stayDay?:"")
                            }

                            // The buttons are children of dayTypes, not of dayTypeGroup, so
                            // dayTypeGroup.check only records the id; checkOnly is given the
                            // flexbox and the clicked id. The new stay day is stored on the
                            // adapter before the rooms are rebuilt, so later binds keep it.
                            button.setOnClickListener(){
                                checkOnly(dayTypes, it.id)
                                dayTypeGroup.check(it.id)
                                selectedStayDay = stay.stayDay

                                bindRoomItems(item, stay.stayDay?:"")

                            }
                            dayTypeGroup.visibility = View.VISIBLE
                            // Buttons are added in the order of btnLists; null entries are
                            // skipped.
                            dayTypes.addView(button)
                        }

                    }
                }
            }
            else {
                dayTypes.visibility = View.GONE

                dayTypeGroup.visibility = View.GONE
                // With an empty stay day, bindRoomItems falls back to prices flagged
                // detailDefaultShow.
                bindRoomItems(item, selectedStayDay?:"")
            }

        }

        /**
         * Rebuilds the room list from scratch. Rooms whose index is at least hideRoomWhenOverNum
         * are hidden unless showAllRooms is set. Each room shows only the prices for _stayDay, or
         * the default-shown prices when _stayDay is empty. For example, with a limit of 3 and 5
         * rooms, rooms 3 and 4 are hidden and a "more" label is appended.
         */
        fun bindRoomItems( item: ApartmentDetail, _stayDay: String) {
            roomList.removeAllViews()
            hiddenRoomViews.clear()
            item.roomTypeItems?.forEachIndexed { index, detailRoom ->
                val roomView = LayoutInflater.from(rootView.context).inflate(R.layout.service_apt_detail_room, null)

                val roomName: TextView = roomView.findViewById(R.id.tv_service_apt_detail_room_name)
                val discountDesc: TextView = roomView.findViewById(R.id.tv_service_apt_detail_discount_desc_2)
                val roomSize: TextView = roomView.findViewById(R.id.tv_service_apt_detail_room_size)
                val roomPriceList: LinearLayout = roomView.findViewById(R.id.ll_service_apt_detail_room)
                val priceRange: LinearLayout = roomView.findViewById(R.id.ll_service_apt_detail_price_range)

                // A missing name or size shows "--".
                roomName.text = detailRoom.detailName ?: "--"
                roomSize.text = detailRoom.detailSizeRange ?: "--"

                // Rooms past the limit stay hidden until all rooms are shown
                if (index >= item.hideRoomWhenOverNum && !showAllRooms) {
                    roomView.visibility = View.GONE
                    hiddenRoomViews.add(roomView)
                }

                // Matches stayDay exactly; a room with no matching price shows no price rows.
                val priceRanges = if (_stayDay.length == 0 ) {
                    detailRoom.roomTypePriceRange?.filter{it.detailDefaultShow == true}
                } else {
                    detailRoom.roomTypePriceRange?.filter{it.stayDay == _stayDay}

                }

                priceRanges?.forEach { price ->
                    val roomPriceView = LayoutInflater.from(rootView.context).inflate(R.layout.service_apt_detail_room_price, null)

                    val roomNameView: TextView = roomPriceView.findViewById(R.id.tv_service_apt_detail_room_price)
                    val roomPriceLayout: LinearLayout = roomPriceView.findViewById(R.id.ll_service_apt_detail_room_price)
                    val arrowText: TextView = roomPriceView.findViewById(R.id.tv_service_apt_detail_info_arrow)
                    val discountOrgPriceText: TextView = roomPriceView.findViewById(R.id.tv_service_apt_detail_discount_original_price)
                    val discountDescText: TextView = roomPriceView.findViewById(R.id.tv_service_apt_detail_discount_desc)
                    val selectedBgGroup: FrameLayout = roomPriceView.findViewById(R.id.fl_room_price)
                    val longStatyBase: LinearLayout = roomPriceView.findViewById(R.id.ll_service_apt_detail_long_stay_discount_bases)

                    // The selected frame shows only when detailSelected is true.
                    selectedBgGroup.setVisibleOrGone(price.detailSelected == true)

                    // Once a discount has started, the original price is shown struck through;
                    // otherwise it is hidden. The price row's own discount description is hidden
                    // in both cases.
                    if (price.detailDiscountStartAlready == true) {
                        val ss = SpannableString(price.detailDiscountOriginalPrice ?: "")
                        ss.setSpan(StrikethroughSpan(), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        discountOrgPriceText.setSpannableTextOrHide(ss)
                        discountDescText.visibility = View.GONE

                    } else {
                        discountOrgPriceText.visibility = View.GONE
                        discountDescText.visibility = View.GONE

                    }

                    // discountDesc belongs to the room view, not the price row. With several
                    // prices, the last one decides whether it shows and what it says, prefixed
                    // with "＊".
                    if (price.detailDiscountDesc != null && (price.detailDiscountDesc?.length ?: 0) > 0) {
                        discountDesc.visibility = View.VISIBLE
                        discountDesc.text = "＊" + price.detailDiscountDesc
                    }
                    else {
                        discountDesc.visibility = View.GONE

                    }

                    // The layout's price label is hidden and replaced by a new 13sp TextView added
                    // to roomPriceLayout.
                    roomNameView.visibility = View.GONE
                    val textView: TextView = TextView(roomPriceLayout.context)
                    textView.setTextColor(textView.context.getColor(R.color.color_hse28green))
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)

                    // With long-stay bases and a non-empty range, the text is the price's stay
                    // day, a space, then the range. Otherwise it is just the range, or "--" when
                    // the range is null.
                    if ((price.longStayDiscountBases?.size ?: 0) > 0 && (price.detailPriceRange != null && (price.detailPriceRange?.length ?: 0) > 0)) {
                        textView.text = price.detailStayDay + " " + price.detailPriceRange
                    } else {
                        textView.text = price.detailPriceRange ?: "--"
                    }
                    roomPriceLayout.addView(textView)

                    // One extra line per long-stay base: its month, then its range.
                    price.longStayDiscountBases?.forEach { pp ->
                        val disc = TextView(longStatyBase.context)
                        disc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                        disc.text = pp.detailMonth + " " + pp.detailPriceRange
                        longStatyBase.addView(disc)
                    }

                    // Only when showEnquiryButton is true does the price row show an arrow and
                    // open an enquiry with the apartment, stay day and price.
                    if (item.showEnquiryButton == true) {
                        arrowText.visibility = View.VISIBLE
                        roomPriceView.setOnClickListener(EnquiryClickListener(this@ListingFragment, item,_stayDay, price))

                    } else {
                        arrowText.visibility = View.GONE
                    }

                    priceRange.addView(roomPriceView)
                }

                // Hidden rooms are added like the others, just with visibility GONE.
                roomList.addView(roomView)
            }

            // "More" action
            if (hiddenRoomViews.size > 0) {
                val moreText = TextView(rootView.context)

                moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)


                moreText.text =  moreText.context.resources.getString(R.string.syroLio_more_room)
                moreText.gravity = Gravity.END
                moreText.setPadding(30, 30 , moreText.context.dpToPxInt(12), 0)

                moreText.setTextColor(createColorStateListFromResources(moreText.context, R.color.color_Lighthse28green, R.color.color_hse28green, android.R.attr.state_pressed))

                moreText.setOnClickListener(ShowAllClickListener(moreText, this ))

                roomList.addView(moreText)
            }
        }
    }

    /**
     * Shows a promotion's title, period and description inside a rounded box with a stroke of 2.
     */
    inner class DiscountViewHolder(view: View) : DetailViewHolder<Promotion>(view) {
        private val rootView: View = this.itemView
        private val discountLayout: RelativeLayout = this.itemView.findViewById(R.id.rl_discount)
        private val title: TextView = this.itemView.findViewById(R.id.tv_discount_title)
        private val desc: TextView = this.itemView.findViewById(R.id.tv_discount_desc)
        private val periodText: TextView = this.itemView.findViewById(R.id.tv_detail_period)
        fun bind(item: Promotion) {
            // Set visible on every bind, whatever visibility an earlier use of the holder left.
            rootView.visibility = View.VISIBLE

            discountLayout.setBackground(rootView.context.createRoundedBackground(R.color.color_superLightLightGreen_blue, R.color.color_superLightLightGreen_blue, R.color.color_powderblue, stroke = 2))
            title.text = item.detailTitle
            periodText.text = item.detailPeriod
            desc.text = item.detailDesc
        }
    }


    /**
     * Shows one labelled information row with a right-aligned list of values, and registers its
     * root for flashViews.
     */
    inner class InformationViewHolder(view: View) : DetailViewHolder<DetailTablePairItem>(view) {
        val rootView: View = this.itemView
        private val title: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_info_title)
        private val list: LinearLayout = this.itemView.findViewById(R.id.ll_service_apt_detail_info_list)
        private val arrow: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_info_arrow)
        fun bind(item: DetailTablePairItem) {

            // Records this row's position on the adapter, overwriting any earlier value.
            bindingPosition = bindingAdapterPosition
            if (!highlightViews.contains(rootView)) highlightViews.add(rootView)
            title.text = item.name
            var detailInfo: JsonArray?

            val value = when (item.key) {
                SyroLioDetailViewController.Information.Website.tag,
                SyroLioDetailViewController.Information.Youtube.tag,
                SyroLioDetailViewController.Information.MinDayStay.tag -> {
                    detailInfo = JsonArray()
                    val info = JsonObject()
                    info.addProperty("name", item.value.toString())
                    detailInfo.add(info)
                    detailInfo
                }
                else -> (item.subValues as? List<*>)?.let { Gson().toJsonTree(it)?.asJsonArray }
            }

            // 3. 處理 UI 和點擊動作
            rootView.setOnClickListener(null)
            // Fax and MinDayStay rows show no arrow and take no clicks. Every other row shows the
            // arrow and is clickable, even if no listener is set below.
            if (item.key.equals(SyroLioDetailViewController.Information.Fax.tag) || item.key.equals(
                    SyroLioDetailViewController.Information.MinDayStay.tag
                )
            ) {
                arrow.text = ""
                rootView.isClickable = false
            } else {
                arrow.text = "〉"
                rootView.isClickable = true
            }

            // Values from the previous bind are removed.
            list.removeAllViews()



            // 4. 建立點擊事件
            if ((value?.size() ?: 0) > 0) {

                // Only keys that createClickAction maps get a listener, and only those get the
                // ripple background. With an empty value list, no listener and no values are
                // added.
                createClickAction(item.key ?: "", item.value ?: "", value)?.let {

                    val outValue = TypedValue()
                    rootView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                    rootView.setBackgroundResource(outValue.resourceId)

                    rootView.setOnClickListener(it)
                }

                // Every element must be an object with a "name" string. An element without it
                // makes get return null, and the chained call fails.
                value?.map {
                    it.asJsonObject.get("name").asString
                }?.forEach {
                    val textView = TextView(rootView.context)
                    textView.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

                    textView.textSize = 13f

                    // Whatsapp values get " (label)" appended when showWord is set; for example,
                    // value N with label W becomes "N (W)".
                    if (item.key.equals(SyroLioDetailViewController.Information.Whatsapp.tag)) {
                        if (showWord != null && (showWord?.length ?: 0) > 0) {
                            textView.setText(it + " " + "(" + showWord + ")")
                        }
                        else {
                            textView.text = it
                        }
                    }
                    else
                    {
                        textView.text = it
                    }
                    // Each value takes one line, ellipsized at the end and aligned right.
                    textView.ellipsize = TextUtils.TruncateAt.END
                    textView.setMaxLines(1)
                    textView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    textView.setTextColor(textView.context.getColor(R.color.color_black))
                    list.addView(textView)
                }



            }



        }

        /**
         * Picks the click handler by key. PhoneNo, Whatsapp and Wechat get a contact handler with
         * the value array and this holder. Brochure and Website get a website handler with the raw
         * value string. Youtube gets a video handler. Any other key gets none.
         */
        fun createClickAction(key: String, value: String, subValues: JsonArray?): ThrottledClickListener? {
            return when(key) {
                SyroLioDetailViewController.Information.PhoneNo.tag,
                SyroLioDetailViewController.Information.Whatsapp.tag,
                SyroLioDetailViewController.Information.Wechat.tag -> ContactClickListener(subValues, key, this@ListingFragment, this@InformationViewHolder)
                SyroLioDetailViewController.Information.Brochure.tag,
                SyroLioDetailViewController.Information.Website.tag -> WebsiteClickListener(this@ListingFragment, value)
                SyroLioDetailViewController.Information.Youtube.tag -> VideoClickListener(this@ListingFragment, value)
                else -> null
            }
        }
    }

    /**
     * Shows a download entry titled with the pair's first value; the whole pair goes to
     * BrochureClickListener.
     */
    inner class DownloadInfoViewHolder(view: View): DetailViewHolder<Pair<String, String>>(view) {
        private val rootView: View = this.itemView
        private val icon: ImageView = this.itemView.findViewById(R.id.iv_icon)
        private val titleText: TextView = this.itemView.findViewById(R.id.tv_title)
        fun bind(item: Pair<String, String>) {
            titleText.text = item.first
            titleText.setTextColor(createColorStateListFromResources(rootView.context, R.color.color_acticePressGary, R.color.color_hse28green, android.R.attr.state_pressed))
            icon.setTintedIcon(rootView.context, R.color.color_hse28green, R.drawable.downloads_folder, 20)
            rootView.setOnClickListener(BrochureClickListener(this@ListingFragment, item))
        }
    }

    inner class UpdateDateViewHolder(view: View) : DetailViewHolder<String>(view) {
        private val rootView: View = this.itemView
        private val date: TextView = this.itemView.findViewById(R.id.tv_service_apt_detail_date)
        fun bind(item: String) {
            date.text = item
            date.gravity = Gravity.START
        }
    }

    /**
     * A nested class, not inner, so it cannot reach adapter fields.
     */
    class ReminderViewHolder(view: View) : DetailViewHolder<String>(view) {
        private val rootView: View = this.itemView
        private val content: TextView = this.itemView.findViewById(R.id.tv_content)

        fun bind(item: String) {
            // Padding comes from dpToPx of 12, 2, 12 and 12 for left, top, right and bottom.
            rootView.setPadding(dpToPx(12, rootView.context), dpToPx(2, rootView.context), dpToPx(12, rootView.context), dpToPx(12, rootView.context))
            content.gravity = Gravity.START
            content.setTextColor(rootView.context.getColor(R.color.color_arrowGray))
            content.text = item
        }
    }

    /**
     * Shows a static map image that opens the map on tap. The title line and the rounded frame
     * with its margins are set up once when the holder is created, not on each bind.
     */
    inner class MapViewHolder(view: View) : DetailViewHolder<DetailMap2>(view) {
        private val rootView: View = this.itemView
        private val mapImage: ImageView = this.itemView.findViewById(R.id.img_detail_intro_map)

        private val titleLine: View = this.itemView.findViewById<View>(R.id.v_title_line).apply {
            visibility = View.VISIBLE
        }

        /**
         * White rounded background with a light grey stroke of 1. The margins of dpToPxInt(12) use
         * LinearLayout params, so they take effect when the parent is a LinearLayout.
         */
        private val mapLayout: RelativeLayout = this.itemView.findViewById<RelativeLayout>(R.id.rl_map).apply {
            background = context.createRoundedBackground(R.color.color_white, R.color.color_white, R.color.color_light_light_grey, 1)

            // Define and set margins using LayoutParams
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, // Width
                ViewGroup.LayoutParams.WRAP_CONTENT    // Height
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                setMargins(itemView.context.dpToPxInt(12), itemView.context.dpToPxInt(12), itemView.context.dpToPxInt(12), itemView.context.dpToPxInt(12))
            }
            this.layoutParams = layoutParams
        }

        /**
         * A null map URL gives Glide a null model, which shows the error drawable.
         */
        fun bind(item: DetailMap2) {

            Glide.with(rootView.context)
                .load(item.staticMapUrlLocal?.getImageUrlWithCookies())
                .apply(RequestOptions().centerCrop())
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .dontAnimate()
                .into(mapImage)

            // The tap handler receives the map data and the adapter.
            rootView.setOnClickListener(MiniMapClickListener(item, this@ListingFragment))

        }
    }

    /**
     * The separator is static layout, so bind has nothing to set.
     */
    inner class SeparateViewHolder(view: View) : DetailViewHolder<String>(view) {
        private val rootView: View = this.itemView
        fun bind(item: String) {
        }
    }

    /**
     * Shows the picture carousel with group buttons and category buttons above it. bind flattens
     * groups, categories and pictures into carouselItems in that order, tagging each item with its
     * group and category index. The carousel is built only when none exists or a refresh was
     * requested. The delegate callbacks report the selected picture, which re-checks the matching
     * buttons, and the video playback state.
     */
    inner class CarouselHolder(view: View):
        DetailViewHolder<SliderPictures>(view),
        ImgeSliderViewControllerDelegate,
        YouTubeViewControllerDelegate,
        VideoViewControllerDelegate,
        PictureGalleryViewControllerDelegate {

        val view = this.itemView
        private val carouselContainer: FrameLayout = this.itemView.findViewById(R.id.fl_imgCrl)
        private val picCountLayout: LinearLayout = this.itemView.findViewById(R.id.ll_pic_count)
        private val galleryText: IconicsTextView = this.itemView.findViewById(R.id.tv_pic_gallery)
        private val galleryLayout: FrameLayout = this.itemView.findViewById(R.id.fl_pic_gallery)
        val pageText: TextView = this.itemView.findViewById(R.id.tv_pic_page)
        val playButton: ImageButton = this.itemView.findViewById(R.id.img_preview_play)
        val vrIcon: ImageView = this.itemView.findViewById(R.id.img_vr)
        private val catList: FlexboxLayout = this.itemView.findViewById(R.id.fbl_pic_cat)
        private val subCatList: FlexboxLayout = this.itemView.findViewById(R.id.fbl_pic_cat_sub)

        val picTypeGroup: RadioGroup = this.itemView.findViewById(R.id.rg_pic_type)
        val picSubTypeGroup: RadioGroup = this.itemView.findViewById(R.id.rg_pic_sub_type)
        val descText: TextView = this.itemView.findViewById(R.id.tv_pic_desc)
        val gradientLayout: FrameLayout = this.itemView.findViewById(R.id.fl_shape_gradient)
        private val preImage: ImageView = this.itemView.findViewById(R.id.pre_img)

        /**
         * The pictures from the last bind, read by the group change listener to find the selected
         * group's categories.
         */
        var picData: SliderPictures? = null
        /**
         * Headers of the selected carousel item, holding "GroupIndexID" and "CatIndexID" as
         * strings. It is null until didSelectPic runs; while null, no group button starts checked
         * and the group listener builds no category buttons.
         */
        var picParams: MutableMap<String, String>? = null
        private var indexViews: MutableMap<Int, TextView> = mutableMapOf()
        /**
         * Flat list whose index is the carousel position, so didSelectPic can look up an item's
         * headers by that position.
         */
        val carouselItems: MutableList<CarouselItem> = mutableListOf()

        fun bind(item: SliderPictures) {
            picData = item

            indexViews.clear()
            carouselItems.clear()
            // Maps each picture's own position to its detail. Pictures without a position still
            // get a carousel item but have no entry here.
            var mainIndexArray: MutableMap<Int, PicDetail2> = mutableMapOf()

            catList.removeAllViews()
            subCatList.removeAllViews()

            catList.visibility = View.VISIBLE

            // Iteration order is group, then category, then picture.
            item.sliderPictureCatGroups?.forEachIndexed { index, group ->

                group?.sliderPictureCats?.forEachIndexed { scIndex, cat ->
                    cat?.pics?.forEachIndexed { pIndex, pic ->
                        pic?.let { picDetail ->
                            picDetail.position?.let {
                                mainIndexArray.set(it, picDetail)
                            }
                        }
                        // Every picture adds an item, null ones included, with an empty URL. The
                        // headers hold the group and category index as strings, "0" when missing;
                        // for example, group 2 and category 1 give "2" and "1".
                        carouselItems.add(
                            CarouselItem(
                                imageUrl = pic?.main?.url ?: "",
                                caption  = pic?.main?.desc ?: "",
                                headers  = mapOf(Pair("GroupIndexID", (group?.index ?: 0).toString()), Pair("CatIndexID", (cat?.index ?: 0).toString()))
                            )
                        )
                    }
                }

                // Group buttons appear only when isCatSelectionBtn is true and there is more than
                // one group, one button per group.
                if (item.isCatSelectionBtn == true && (item.sliderPictureCatGroups?.size?:0) > 1) {

                    val btnId = View.generateViewId()
                    val picType = RadioButton(view.context)
                    // Using the group index as the id lets didSelectPic and the group listener
                    // compare ids with the stored GroupIndexID. A generated id is used only when
                    // the index is null.
                    picType.id = group?.index ?: btnId

                    val containedLetter = group?.title?.containsLetters() ?: false
                    val iconName = group?.icon_name
                    // A title without letters and without an icon, on SDK levels above S_V2, gets
                    // zero top padding and spToPx(2f) at the bottom. All other buttons get
                    // dipToPx(3f) at top and bottom.
                    if ((!containedLetter && (iconName.isNullOrEmpty())) && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                        picType.setPadding(dipToPx(7f, picType.context), dipToPx(0f, picType.context), dipToPx(7f, picType.context), spToPx(2f, picType.context))
                    } else {
                        picType.setPadding(dipToPx(7f, picType.context), dipToPx(3f, picType.context), dipToPx(7f, picType.context), dipToPx(3f, picType.context))
                    }
                    if (!iconName.isNullOrEmpty()) {
                        iconName.iconDrawableRes()?.let { icon ->
                            picType.setRadioButtonIcon(icon, 14, R.color.color_LightDarkGray, 1)
                        }
                    }
                    picType.gravity = Gravity.CENTER

                    picType.text = group?.title

                    picType.setIncludeFontPadding(false)
                    picType.textSize = 14f
                    picType.setTextColor(createColorStateListFromResources(picType.context, R.color.color_DarkGray, R.color.color_LightDarkGray, android.R.attr.state_checked))
                    picType.background = AppCompatResources.getDrawable(picType.context, R.drawable.pic_type_button_selector)
                    picType.buttonDrawable = AppCompatResources.getDrawable(picType.context, R.color.transparent)
                    // Checked when the stored group index equals this group's index as a string.
                    picType.isChecked = (picParams?.get("GroupIndexID") ?: null) == group?.index.toString()

                    // The buttons sit in catList, not in picTypeGroup, so checkOnly is given
                    // catList and the clicked id. picTypeGroup.check then fires the checked-change
                    // listener. The carousel jumps to the first picture of the group's first
                    // category, or to position 0 when that picture has no position.
                    picType.setOnClickListener {
                        checkOnly(catList, it.id)
                        picTypeGroup.check(it.id)
                        if ((group?.sliderPictureCats?.size?:0)>0 && carousel != null ) {
                            carousel?.jumpToPosition(group?.sliderPictureCats?.get(0)?.pics?.firstOrNull()?.position?:0)
                        }
                    }

                    picTypeGroup.visibility = View.VISIBLE

                    // Reattached for each group. Its body reads nothing from group, so whichever
                    // assignment remains behaves the same.
                    picTypeGroup.setOnCheckedChangeListener(null)

                    // Runs when picTypeGroup.check is called with a new id; RadioGroup.check
                    // returns early for the id already checked. A group change stores the new
                    // group and resets the category to "1". The category buttons are then rebuilt
                    // for the stored group.
                    picTypeGroup.setOnCheckedChangeListener { radioGroup, i ->

                        if (picParams?.get("GroupIndexID") == null || stringToIntOrNull(picParams?.get("GroupIndexID")?:"1") != radioGroup.checkedRadioButtonId) {
                            picParams?.set("GroupIndexID", radioGroup.checkedRadioButtonId.toString())
                            picParams?.set("CatIndexID", "1")
                        }

                        subCatList.removeAllViews()
                        if (picParams != null) {
                            val groupIndexId = picParams?.get("GroupIndexID")
                            val catIndexId = picParams?.get("CatIndexID")

                            val subCat = picData?.sliderPictureCatGroups
                                ?.firstOrNull { it?.index?.toString() == groupIndexId }
                                ?.sliderPictureCats


                            // Category buttons show only when the group has more than one
                            // category, and only for categories whose showShortCutBtn is true.
                            // Otherwise picSubTypeGroup is hidden and subCatList stays empty.
                            if ((subCat?.size?:0)>1) {
                                subCatList.visibility = View.VISIBLE
                                picSubTypeGroup.visibility = View.VISIBLE
                                picSubTypeGroup.setOnCheckedChangeListener(null)
                                subCat?.forEach { cat ->
                                    if (cat?.showShortCutBtn == true) {
                                        val subBtnId = View.generateViewId()
                                        val picletType = RadioButton(view.context)
                                        // As with groups, the category index is the id, so
                                        // didSelectPic can check it directly.
                                        picletType.id = cat.index ?: subBtnId

                                        val containedLetter = cat.title?.containsLetters() ?: false
                                        if (!containedLetter && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                                            picletType.setPadding(dipToPx(7f, picletType.context), dipToPx(0f, picletType.context), dipToPx(7f, picletType.context), spToPx(2f, picletType.context))
                                        } else {
                                            picletType.setPadding(dipToPx(7f, picletType.context), dipToPx(3f, picletType.context), dipToPx(7f, picletType.context), dipToPx(3f, picletType.context))
                                        }
                                        picletType.gravity = Gravity.CENTER

                                        picletType.setIncludeFontPadding(false)
                                        picletType.text = cat.title
                                        picletType.textSize = 14f
                                        picletType.setTextColor(createColorStateListFromResources(picletType.context, R.color.color_white, R.color.color_LightDarkGray, android.R.attr.state_checked))
                                        picletType.background = AppCompatResources.getDrawable(picletType.context, R.drawable.pic_sub_type_button_selector)
                                        picletType.buttonDrawable = AppCompatResources.getDrawable(picletType.context, R.color.transparent)
                                        // Checked when this is the stored category.
                                        if (catIndexId == cat.index.toString()) {
                                            picletType.isChecked = true
                                        }

                                        // Jumps to the category's first picture, or to 0 when that
                                        // picture has no position.
                                        picletType.setOnClickListener { btn ->
                                            checkOnly(subCatList, btn.id)
                                            picSubTypeGroup.check(btn.id)
                                            if ((cat.pics?.size?:0)>0) {
                                                cat.pics?.get(0)?.let { pic ->
                                                    carousel?.jumpToPosition(pic.position ?: 0)
                                                }
                                            }
                                        }

                                        // The category group's listener does nothing; it is
                                        // cleared and set to an empty body for each category.
                                        picSubTypeGroup.setOnCheckedChangeListener(null)
                                        picSubTypeGroup.setOnCheckedChangeListener { radioGroup, checkedId ->

                                        }

                                        subCatList.addView(picletType)

                                    }
                                }
                            } else {
                                picSubTypeGroup.visibility = View.GONE
                            }
                        }
                    }



                    catList.addView(picType)

                }


            }


            // The carousel is only rebuilt when none exists yet or a refresh was requested
            if (carousel == null || refreshing) {

                // With more than one item, the first image is preloaded into preImage, decoded as
                // RGB_565 and cached on disk, and the counter starts at "1/N", for example "1/12".
                // With one item or none, the counter is emptied and the gallery area hidden.
                if (carouselItems.size >1) {
                    carouselItems.get(0).imageUrl?.let { url->
                        Glide.with(preImage.context)
                            .load(url.getImageUrlWithCookies())
                            .apply(RequestOptions().centerCrop().format(DecodeFormat.PREFER_RGB_565))
                            .error(R.drawable.image_loading_photo)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(preImage)
                    }

                    pageText.setTextOrHide("1/${carouselItems.size}")
                    // picCountLayout is only ever set visible here; the single-item path leaves
                    // its visibility unchanged.
                    picCountLayout.visibility = View.VISIBLE
                } else {
                    pageText.setTextOrHide("")
                    galleryLayout.visibility = View.GONE
                }
                // Cleared before building, so a refresh applies to one bind only.
                refreshing = false

                // The old carousel view is removed before the new one is added.
                carouselContainer.removeAllViews()

                // The new carousel shows no shadows, caption, indicator or navigation buttons,
                // does not autoplay, and loops only when there is more than one item.
                carousel = CarouselView(view.context, null)
                carousel?.apply {
                    setLifecycle(controller.lifecycle)
                    setShowTopShadow(false)
                    setShowBottomShadow(false)
                    setShowCaption(false)
                    setShowIndicator(false)
                    setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setImageUrlPlaceholder("hk.com.squarefoot.app")
                    setShowNavigationButtons(false)
                    setCarouselGravity(CarouselGravity.CENTER)
                    setCarouselType(CarouselType.BLOCK)
                    setScaleOnScroll(false)
                    setScalingFactor(0.15f)
                    setAutoWidthFixing(false)
                    setAutoPlay(false)
                    setAutoPlayDelay(3000)
                    setInfiniteCarousel(carouselItems.size>1)
                    setCurrentPosition(2)
                    // Both listeners receive the adapter, this holder and the position map built
                    // above.
                    setOnScrollListener(CarouselScrollListener(this@ListingFragment, this@CarouselHolder, mainIndexArray))
                    setCarouselListener(CarouselPicListener(mainIndexArray,this@ListingFragment,this@CarouselHolder))
                    setData(carouselItems)
                }
                // Also stored on the adapter as callback.
                callback = carousel
                carouselContainer.addView(carousel)
            }

        }

        /**
         * One carousel per holder. A later bind with other pictures rebuilds the buttons but keeps
         * this carousel and its data unless refreshing is true.
         */
        private var carousel: CarouselView? = null

        /**
         * Last second reported by didYouTubeView.
         */
        var youtubePosition: Float = 0F

        /**
         * Window and position reported by didFullscreen; null until it runs.
         */
        var playbackPosition: Long? = null
        var currentWindow: Int? = null
        var selectedPicIndex: Int? = null


        /**
         * Classifies a picture by checking flags in a fixed order: floor plan, MP4, PDF, VR, then
         * plain picture when there is no YouTube video, otherwise YouTube. The first match wins,
         * so a picture flagged both MP4 and VR counts as MP4. The string is the matching link or
         * video id, or "" for floor plans, plain pictures and missing links.
         */
        fun resolvePicType(picDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> {
            return when (true) {
                (picDetail.isFloorPlan == true) -> Pair(
                    Property_Key.PICTYPE.FLOORPLAN.apply {}
                    , ""
                )
                (picDetail.isMP4 == true) -> Pair(
                    Property_Key.PICTYPE.MP4.apply {}
                    , picDetail.mp4LinkUrl?:""
                )
                (picDetail.isPdf == true) -> Pair(
                    Property_Key.PICTYPE.PDF.apply {}
                    , picDetail.pdfLinkUrl?:""
                )
                (picDetail.isVr == true) -> Pair(
                    Property_Key.PICTYPE.VR.apply {}
                    , picDetail.vrLinkUrl?:""
                )
                (picDetail.youtubeVideo == null) -> Pair(
                    Property_Key.PICTYPE.PIC.apply {}
                    , ""
                )
                else -> Pair(
                    Property_Key.PICTYPE.YOUTUBE.apply {}
                    , picDetail.youtubeVideo?.videoId ?: ""
                )
            }
        }

        override fun didClickFav() {
        }

        /**
         * select must be a valid carouselItems index; its headers are copied to picParams before
         * any button is checked. The group is checked first: its listener sees the stored group
         * equal to the checked id, keeps the stored category, and rebuilds the category buttons
         * with that category checked. When the group id is already checked, RadioGroup.check
         * returns early and the category buttons are not rebuilt.
         */
        override fun didSelectPic(select: Int) {
            picParams = carouselItems[select].headers?.toMutableMap()

            picParams?.get("GroupIndexID")?.let { groupIndex->
                stringToIntOrNull(groupIndex)?.let { picTypeGroup.check(it) }
            }

            picParams?.get("CatIndexID")?.let { catIndex->
                stringToIntOrNull(catIndex)?.let { picSubTypeGroup.check(it) }
            }
        }

        override fun didYouTubeView(currentSecond: Float) {
            youtubePosition = currentSecond
        }

        override fun didFullscreen(
            currentWindow: Int,
            playbackPosition: Long
        ) {
            this.currentWindow = currentWindow
            this.playbackPosition = playbackPosition
        }

        override fun isCounted(
            action: PropertyDetailActionDataModel.ACTION?,
            counted: Boolean
        ) {

        }
    }

    /**
     * Casts the payload for each holder type; a payload of the wrong type throws
     * ClassCastException. The List and Pair casts are unchecked, so wrong element types fail
     * later, where the elements are used.
     */
    override fun onBindViewHolder(holder: DetailViewHolder<*>, position: Int) {
        val item = items[position].second
        when (holder) {
            is IntroViewHolder -> holder.bind(item as String)
            is LogoViewHolder -> holder.bind(item as String)
            is DetailInfoViewHolder -> holder.bind(item as ApartmentDetail)
            is TitleViewHolder -> holder.bind(item as String)
            is SeparateViewHolder -> holder.bind(item as String)
            is CarouselHolder -> holder.bind(item as SliderPictures)
            is DiscountViewHolder -> holder.bind(item as Promotion)
            is InformationViewHolder -> holder.bind(item as DetailTablePairItem)
            is DetailSection -> holder.bindRooms(item as ApartmentDetail)
            is UpdateDateViewHolder -> holder.bind(item as String)
            is ReminderViewHolder -> holder.bind(item as String)
            is DownloadInfoViewHolder -> holder.bind(item as Pair<String, String>)
            is MapViewHolder -> holder.bind(item as DetailMap2)
            is FacilityFeeViewHolder -> holder.bind(item as List<FacSrvFee>)
            is FeaturesFacilitiesViewHolder -> holder.bind(item as List<DetailFacility>)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Each listed TAG ordinal maps to one layout and holder; Room rows use DetailSection and
     * SliderPictureCats rows use CarouselHolder. Inflating with the parent and attachToRoot false
     * keeps the layout's own params without attaching the view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder<*> {
        return when (viewType) {
            TAG.Separate.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_detail_separate, parent, false)
                SeparateViewHolder(view)
            }
            TAG.SliderPictureCats.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.picture_slider_group, parent, false)
                CarouselHolder(view)
            }
            TAG.Title.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_detail_title, parent, false)
                TitleViewHolder(view)
            }
            TAG.Detail.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_detail_detail, parent, false)
                DetailInfoViewHolder(view)
            }
            TAG.Discount.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_discount, parent, false)
                DiscountViewHolder(view)
            }
            TAG.Information.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_detail_info, parent, false)
                InformationViewHolder(view)
            }
            TAG.DownloadInfo.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_title_icon, parent, false)
                DownloadInfoViewHolder(view)
            }
            TAG.Room.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_room_list, parent, false)
                DetailSection(view)
            }
            TAG.UpdateDate.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_detail_update_date, parent, false)
                UpdateDateViewHolder(view)
            }
            TAG.Reminder.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_content, parent, false)
                ReminderViewHolder(view)
            }
            TAG.Map.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_map, parent, false)
                MapViewHolder(view)
            }
            TAG.IntroDetail.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_detail_intro, parent, false)
                IntroViewHolder(view)
            }
            TAG.FacilitiesServicesExtrafee.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_detail_extra_fee, parent, false)
                FacilityFeeViewHolder(view)
            }
            TAG.FeaturesFacilities.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_detail_features_fac, parent, false)
                FeaturesFacilitiesViewHolder(view)
            }
            TAG.Logo.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.service_apt_detail_logo, parent, false)
                LogoViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Falls back to the Unknow language value when no preference is stored.
     */
    private fun loadAppLang()= AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)

}
