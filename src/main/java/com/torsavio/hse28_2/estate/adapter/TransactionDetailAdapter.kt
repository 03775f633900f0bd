/*
 * Feeds a RecyclerView on a transaction detail screen from a list of (view type, payload) pairs,
 * where each view type is the ordinal of a TAG entry. onCreateViewHolder picks a holder for that
 * ordinal and onBindViewHolder casts the payload to the type that holder's bind expects, so each
 * pair's payload must match its tag. Header links and source-company table rows push a page into
 * the fragment's child container through its child fragment manager. The picture row builds group
 * and category buttons plus a carousel, keeps the carousel across binds unless needsRefresh is
 * set, and keeps its buttons in step with the slide reported by didSelectPic. The language read at
 * construction and the unit flag change how some rows are laid out.
 */
package com.torsavio.hse28_2.estate.adapter

import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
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
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.checkOnly
import com.torsavio.hse28_2.basic.model.containsLetters
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.iconDrawableRes
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setRadioButtonIcon
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.model.substringBetween
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.estate.model.transactionDetail.DealItem
import com.torsavio.hse28_2.estate.model.transactionDetail.DetailInfoTablePair
import com.torsavio.hse28_2.estate.model.transactionDetail.TransactionsDetail
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView

import app.binding.DealDetailItemBinding
import app.binding.DetailDealItemPairBinding
import app.binding.DetailTableInfoBinding
import app.binding.TransDescBinding
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import app.picture.PicDetail2
import app.picture.SliderPictures
import app.search.AppNavigation
import app.search.HeaderNavigationsItem

import hk.com.squarefoot.app.R

import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

import prefs.AppPreferences

/**
 * One adapter serves every row kind on the screen; the holder type is chosen from the Int half of
 * each item pair, and the Any half is the data handed to that holder.
 */
class TransactionDetailAdapter(transDetailVC: TransactionDetailFragment) : RecyclerView.Adapter<TransactionDetailAdapter.DetailViewHolder<*>>() {

    /**
     * Gives holders the fragment's lifecycle for the carousel, its activity and child fragment
     * manager for navigation, and isAdded as the guard before any navigation.
     */
    val controller: TransactionDetailFragment = transDetailVC

    val logTag = "TransactionDetailAdapter"

    /**
     * True only when the stored appLang preference equals the English language code; when nothing
     * is stored the Unknow code is compared instead, which leaves this false. It only changes the
     * gallery label padding.
     */
    private var english = false

    var enabled = false

    /**
     * Set to the carousel that SliderPicturesViewHolder builds, at the same moment that holder
     * stores it in its own field of the same name.
     */
    private var carousel : CarouselView? = null

    var title:String?=null
    /**
     * Chooses between the unit layout and the sold-price layout in DescViewHolder; set through
     * setUnit.
     */
    private var unit = false

    /**
     * When true, the next SliderPicturesViewHolder bind discards its carousel and builds a new one
     * from the current slides; that bind sets it back to false.
     */
    var needsRefresh = false

    /**
     * The language is read once here, so a later change to the preference does not reach an
     * adapter that already exists.
     */
    init {
        enabled = true
        val currLang = AppPreferences.getString("appLang",
                APP_LANG.Unknow.app_lang)

        english = (currLang == APP_LANG.English.app_lang)
    }
    /**
     * Each pair is (TAG ordinal, payload), for example Pair(TAG.Title.ordinal, "Deals") for a
     * title row or Pair(TAG.DealItem.ordinal, dealItem) for a deal row.
     */
    private var items = mutableListOf<Pair<Int,Any>>()
    /**
     * The view type ints are these ordinals, so reordering or inserting entries changes the number
     * each tag maps to, and item lists built with the old numbers would get different holders.
     */
    enum class TAG {
        HeaderNavigations,
        SliderPictureCats,
        Desc,
        DetailInfos,
        Separate,
        Title,
        DealItem,
    }

    /**
     * Does not notify the adapter; rows already on screen keep their layout until they are bound
     * again.
     */
    fun setUnit(isUnit: Boolean) {
        unit = isUnit
    }

    /**
     * Empties the current list, then adopts the caller's list object itself, so later changes the
     * caller makes to newData are what the adapter reads. notifyDataSetChanged makes every visible
     * row rebind.
     */
    fun setItems(newData: MutableList<Pair<Int, Any>>) {

        items.clear()

        items = newData


        notifyDataSetChanged()
    }


    override fun getItemCount(): Int = items.size

    /**
     * The view type is the first value of the pair, which onCreateViewHolder compares against the
     * TAG ordinals.
     */
    override fun getItemViewType(position: Int): Int {

        val item = items.get(position)
        return items.get(position).first
    }


    /**
     * Dispatch goes by holder class, and the cast picks the payload type; a payload of another
     * type throws ClassCastException at the cast. Separator rows, including the ones created for
     * unknown view types, still cast their payload to String, so they need a String payload.
     */
    override fun onBindViewHolder(holder: DetailViewHolder<*>, position: Int) {
        val data = items[position].second

        when (holder) {
            is DetailInfoViewHolder -> holder.bind(data as DetailInfoTablePair)
            is SeparatorViewHolder -> holder.bind(data as String)
            is HeaderNavigationsViewHolder -> holder.bind(data as List<HeaderNavigationsItem>)
            is SliderPicturesViewHolder -> holder.bind(data as SliderPictures)
            is DescViewHolder -> holder.bind(data as TransactionsDetail)
            is TitleViewHolder -> holder.bind(data as String)
            is DealItemViewHolder -> holder.bind(data as DealItem)
            else -> throw IllegalArgumentException()
        }

    }

    /**
     * Every TAG ordinal gets its own layout; Desc, DetailInfos and DealItem rows use view binding,
     * the others inflate a layout and look up their views by id. Inflating with attachToRoot false
     * leaves adding the view to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder<*> {
        val context = parent.context
        return when (viewType) {

            TAG.Separate.ordinal -> {
                SeparatorViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.detail_divide, parent, false))
            }

            TAG.HeaderNavigations.ordinal -> {
                HeaderNavigationsViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.detail_header_navigations,
                    parent,
                        false))
            }

            TAG.SliderPictureCats.ordinal -> {
                SliderPicturesViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.picture_slider_group, parent, false))
            }

            TAG.Title.ordinal -> {

                TitleViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.detail_title,
                            parent,
                            false
                        )
                )

            }

            TAG.Desc.ordinal -> {
                DescViewHolder(
                    TransDescBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false))
            }

            TAG.DetailInfos.ordinal -> {
                DetailInfoViewHolder(
                    DetailTableInfoBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false))
            }

            TAG.DealItem.ordinal -> {
                DealItemViewHolder(
                    DealDetailItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false))
            }

            else -> {
                // An unknown view type is logged and shown as a plain divider instead of throwing
                // during creation.
                Log.e(logTag, "Invalid view type")
                SeparatorViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.detail_divide, parent, false))
            }
        }
    }

    /**
     * The type parameter fixes the payload type each subclass's bind accepts; onBindViewHolder
     * supplies it through its casts.
     */
    abstract class DetailViewHolder<T : Any>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    /**
     * The divider layout has no data, so bind leaves the view as inflated.
     */
    inner class SeparatorViewHolder(val view: View) : DetailViewHolder<Any>(view) {
        override fun bind(item: Any) {

        }
    }

    /**
     * Shows a trail of navigation links in a FlexboxLayout, with a ">" between neighbours; only
     * the entries not marked active can be clicked.
     */
    inner class HeaderNavigationsViewHolder(val view: View) : DetailViewHolder<List<HeaderNavigationsItem>>(view), AppNavigationDataModelDelegate {
        private var navigations: FlexboxLayout = view.findViewById(R.id.detail_navigations)


        /**
         * Built on first use with the row's context; bind makes this holder its delegate each
         * time, and resolveModel hands the same instance out.
         */
        private val model: AppNavigationDataModel by lazy { createModel() }

        /** The holder's url_check model (its link rows open through it). */
        fun resolveModel(): AppNavigationDataModel = model
        private fun createModel(): AppNavigationDataModel {

            return AppNavigationDataModel(view.context)
        }

        /**
         * All child views are removed first because a recycled holder still holds the previous
         * row's links. For three entries A, B and C the layout ends up with five children: A, ">",
         * B, ">", C.
         */
        override fun bind(item: List<HeaderNavigationsItem>) {
            val model = model
            model.delegate = this
            navigations.run {
                removeAllViews()
                if (item.isNotEmpty()) {

                    item.forEachIndexed { index, c ->
                        val view = TextView(view.context)
                        view.textSize = 14f

                        view.text = c.name

                        view.setGravity(Gravity.CENTER)
                        // Inactive entries use a colour list that switches on the pressed state
                        // and navigate when clicked; active entries keep the default text colour
                        // and get no listener.
                        if (!c.active) {

                            view.setTextColor(view.context.createColorStateListFromResources(R.color.color_acticePressGary, R.color.color_acticeNormalBlue , android.R.attr.state_pressed))

                            view.setOnClickListener {
                                navigate(c,controller.requireActivity())
                            }
                        }
                        addView(view)

                        if (index < item.size - 1) {
                            val separator = TextView(view.context)
                            separator.text = ">"
                            separator.gravity = Gravity.CENTER
                            view.setPadding(0,5,0,5)
                            addView(separator)
                        }
                    }
                }
                else {
                    // With no entries an invisible placeholder link is added; INVISIBLE still
                    // takes layout space, so the row keeps the height of one line of links.
                    val noDataTextView = TextView(view.context)
                    noDataTextView.setPadding(0,5,0,5)
                    noDataTextView.textSize = 14f
                    noDataTextView.visibility = View.INVISIBLE
                    noDataTextView.text = noDataTextView.context.resources.getString(R.string.property_link_estate)
                    noDataTextView.setTextColor(view.context.createColorStateListFromResources(R.color.color_acticePressGary, R.color.color_acticeNormalBlue , android.R.attr.state_pressed))

                    addView(noDataTextView)
                }
            }

        }

        /**
         * A null entry or a null appPoiner does nothing. Navigation runs only while the fragment
         * is attached and goes into trans_detail_fragment_container through its child fragment
         * manager, with push and remove-all set.
         */
        private fun navigate(appNavigation: HeaderNavigationsItem?, activity : Activity) {

            appNavigation?.appPoiner?.let {

                if (controller.isAdded) {

                    val childFragmentManager = controller.childFragmentManager
                    it.navigateToPage(
                        fragManagerId = R.id.trans_detail_fragment_container,
                        activity = activity,
                        fragManager = childFragmentManager,
                        isPush = true,
                        isRemoveAll = true
                    )
                }

            }
        }

        /**
         * No errors from the navigation model are handled in this row.
         */
        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {

        }

        /**
         * Link clicks navigate directly through navigate, so updates from the model are not acted
         * on here.
         */
        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {

        }

    }

    /**
     * Builds the picture row: group buttons, category shortcut buttons, a gallery label with a
     * slide counter, and a carousel of every picture across all groups. It also records the slide
     * chosen and YouTube or video playback state reported back through its delegate methods.
     */
    inner class SliderPicturesViewHolder(val view: View) : DetailViewHolder<SliderPictures>(view), ImgeSliderViewControllerDelegate, YouTubeViewControllerDelegate, VideoViewControllerDelegate {
        private val imageContainer: FrameLayout = view.findViewById(R.id.fl_imgCrl)



        private val picCountLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_pic_count)
        private val galleryText: IconicsTextView = view.findViewById<IconicsTextView>(R.id.tv_pic_gallery)
        private val galleryLayout: FrameLayout = view.findViewById<FrameLayout>(R.id.fl_pic_gallery)
        val pageText : TextView = view.findViewById<TextView>(R.id.tv_pic_page)
        val playButton: ImageButton = view.findViewById(R.id.img_preview_play)
        val vrImage: ImageView = view.findViewById(R.id.img_vr)
        val vrBackImage: ImageView = view.findViewById(R.id.img_vr_back)
        val vrLayout: FrameLayout = view.findViewById(R.id.fl_img_vr)


        private val picCategories: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat)
        private val picSubCategories: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat_sub)
        val typeGroup: RadioGroup = view.findViewById(R.id.rg_pic_type)
        val subTypeGroup: RadioGroup = view.findViewById(R.id.rg_pic_sub_type)


        val descText : TextView = view.findViewById<TextView>(R.id.tv_pic_desc)
        val gradientLayout : FrameLayout = view.findViewById<FrameLayout>(R.id.fl_shape_gradient)
        var selectedIndex: Int? = null
        var youtubeSecond: Float = 0f
        var fullscreenWindow : Int? = null
        var fullscreenPosition : Long? = null
        /**
         * Emptied at the start of every bind.
         */
        private var textByIndex : MutableMap<Int,TextView> = mutableMapOf<Int,TextView>()
        /**
         * One carousel item for each picture in traversal order, group by group and category by
         * category; its headers hold the group and category index as strings under GroupIndexID
         * and CatIndexID.
         */
        val navigations = mutableListOf<CarouselItem>()
        /**
         * A mutable copy of the headers of the slide last reported by didSelectPic; the group
         * listener updates it and the button builders read it to decide which button starts
         * checked. It stays null until a slide is reported.
         */
        var selection: MutableMap<String,String>? = null
        /**
         * The data of the last bind; the group listener reads it when it runs to find the
         * categories of the checked group.
         */
        var picGroups: SliderPictures? = null
        var carousel : CarouselView? = null

        // Media type of a picture and the link used to open it
        fun resolvePicType(picDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> {
            // The checks run in a fixed order and the first match wins, so a picture flagged both
            // as MP4 and as VR is treated as MP4 with mp4LinkUrl. A missing link becomes an empty
            // string, and floor plans and plain pictures always carry an empty link.
            if (picDetail.isFloorPlan == true) {

                return Pair(Property_Key.PICTYPE.FLOORPLAN, "")
            } else if (picDetail.isMP4 == true){
                return Pair(Property_Key.PICTYPE.MP4, picDetail.mp4LinkUrl ?: "")

            } else if (picDetail.isPdf == true) {

                return Pair(Property_Key.PICTYPE.PDF, picDetail.pdfLinkUrl ?: "")

            } else if (picDetail.isVr == true) {

                return Pair(Property_Key.PICTYPE.VR, picDetail.vrLinkUrl ?: "")

            } else if (picDetail.youtubeVideo != null) {

                val key: String = picDetail.youtubeVideo?.videoId ?: ""
                return Pair(Property_Key.PICTYPE.YOUTUBE, key)
            } else {

                return Pair(Property_Key.PICTYPE.PIC, "")
            }
        }

        /**
         * Everything except the carousel is rebuilt on each bind: slide list, position map, group
         * buttons, sub-category row and counter. The carousel is then reused or replaced depending
         * on needsRefresh.
         */
        override fun bind(item: SliderPictures) {

            picGroups = item

            textByIndex.clear()

            navigations.clear()

            // Maps each picture's own position value to its details, for the scroll and carousel
            // listeners. Pictures without a position are left out of the map but still get a
            // slide.
            val map : MutableMap<Int,PicDetail2> = mutableMapOf<Int,PicDetail2>()
            picCategories.removeAllViews()
            picSubCategories.removeAllViews()
            item.sliderPictureCatGroups?.forEach { d ->

                d?.sliderPictureCats?.forEach { c->
                    c?.pics?.forEach { b ->

                        b?.position?.let { position ->
                            map[position] = b
                        }

                        // Null pictures still add a slide with an empty url and caption, and a
                        // missing group or category index is stored as "0".
                        navigations += CarouselItem(
                            b?.main?.url ?: "" ,
                            b?.main?.desc ?: "",
                            mapOf("GroupIndexID" to (d?.index ?: 0).toString() ,"CatIndexID" to (c?.index ?: 0).toString())
                        )
                    }
                }

                // This check sits inside the loop over groups, so one button is made for each
                // group, and only when the data asks for selection buttons and there are at least
                // two groups.
                if (picGroups?.isCatSelectionBtn == true && (item.sliderPictureCatGroups?.size ?: 0) > 1) {

                    picCategories.visibility = View.VISIBLE


                    // The button id is the group's index, so didSelectPic can check it by the
                    // GroupIndexID from a slide's headers; the generated id is used only when the
                    // group has no index.
                    val generatedId = View.generateViewId()
                    val picType = RadioButton(view.context).apply {

                        id = d?.index ?: generatedId
                        // Titles with letters or groups with an icon get 3dp vertical padding;
                        // otherwise API levels above 32 get zero top and 2sp bottom padding, and
                        // older ones 3dp.
                        if (d?.title?.containsLetters() == true || (!d?.icon_name.isNullOrEmpty())) {

                            setPadding(dpToPx(7f, context),dpToPx(3f, context),dpToPx(7f, context),dpToPx(3f, context))
                        }
                        else if (Build.VERSION.SDK_INT > 32) {

                            setPadding(dpToPx(7f, context),dpToPx(0f, context),dpToPx(7f, context),spToPx(2f,context))
                        } else {

                            setPadding(dpToPx(7f, context),dpToPx(3f, context),dpToPx(7f, context),dpToPx(3f, context))

                        }

                        if ((d?.icon_name?.length ?: 0) > 0) {

                            // An icon name that iconDrawableRes cannot resolve adds no icon.
                            d?.icon_name?.let { iconDrawableRes(it) }?.let {

                                setRadioButtonIcon(this, it, 14, R.color.color_LightDarkGray, 1)
                            }
                        }

                        gravity = Gravity.CENTER
                        setIncludeFontPadding(false)
                        text = d?.title
                        textSize = 14f
                        setTextColor(context.createColorStateListFromResources(R.color.color_DarkGray,R.color.color_LightDarkGray,android.R.attr.state_checked))
                        background = AppCompatResources.getDrawable(context,R.drawable.pic_type_button_selector)
                        buttonDrawable = AppCompatResources.getDrawable(context,R.color.transparent)
                        // A button starts checked only when the current selection names its group,
                        // for example selection GroupIndexID "2" and a group with index 2.
                        isChecked = selection?.get("GroupIndexID") == d?.index.toString()
                        setOnClickListener {
                            // The buttons sit in the FlexboxLayout rather than in typeGroup, so
                            // checkOnly unchecks the other buttons there, while typeGroup.check
                            // with the same id hands the choice to the listener set on typeGroup
                            // below.
                            checkOnly(picCategories, it.id)
                            typeGroup.check(it.id)

                            if ((d?.sliderPictureCats?.size ?: 0) > 0) {

                                // Tapping a group jumps to the first picture of its first
                                // category. An empty pics list in that first category jumps to
                                // position 0.
                                carousel?.jumpToPosition(d?.sliderPictureCats?.get(0)?.pics?.firstOrNull()?.position ?: 0)
                            }

                        }

                    }

                    // This runs once per group inside the loop, and each pass replaces the
                    // listener; the listener reads selection and picGroups when it runs rather
                    // than capturing the group, so the last one set behaves like the others.
                    typeGroup.run {

                        visibility = View.VISIBLE
                        setOnCheckedChangeListener(null)
                        setOnCheckedChangeListener {
                            radioGroup, checkedId ->

                            // A newly checked group starts again at its first category
                            if (selection?.get("GroupIndexID")?.stringToIntOrNull() != radioGroup.checkedRadioButtonId) {

                                selection?.set("GroupIndexID",radioGroup.checkedRadioButtonId.toString())
                                selection?.set("CatIndexID", "1")
                            }

                            // The sub-category row is cleared on every check; with a null
                            // selection it is left empty.
                            picSubCategories.run {

                                removeAllViews()
                                selection?.let { selection ->

                                    val gIndex = selection?.get("GroupIndexID")
                                    val cIndex = selection?.get("CatIndexID")
                                    // The checked group is found by comparing its index, as a
                                    // string, with the stored GroupIndexID; no match leaves the
                                    // category list null and hides the sub row.
                                    val currentGroup = picGroups?.sliderPictureCatGroups?.firstOrNull {it?.index?.toString() == gIndex }
                                    val curreentCats = currentGroup?.sliderPictureCats


                                    // Shortcut buttons appear only when the checked group has at
                                    // least two categories, and then only for categories with
                                    // showShortCutBtn set.
                                    if ((curreentCats?.size ?: 0) > 1) {

                                        visibility = View.VISIBLE
                                        subTypeGroup.run {

                                            visibility = View.VISIBLE
                                            setOnCheckedChangeListener(null)
                                            curreentCats?.forEach { c ->
                                                if (c?.showShortCutBtn == true) {

                                                    val generatedSubId = View.generateViewId()
                                                    val subRadioButton = RadioButton(view.context).apply {
                                                        // Like the group buttons, the id is the category
                                                        // index so a slide's CatIndexID can check it, with a
                                                        // generated id as fallback.
                                                        id = c.index ?: generatedSubId
                                                        if (c.title?.containsLetters() != true && Build.VERSION.SDK_INT > 32) {

                                                            setPadding(dpToPx(7f, context),dpToPx(0f, context),dpToPx(7f, context),spToPx(2f,context))
                                                        }
                                                        else
                                                        {
                                                            setPadding(dpToPx(7f, context),dpToPx(3f, context),dpToPx(7f, context),dpToPx(3f, context))
                                                        }
                                                        gravity = Gravity.CENTER
                                                        text = c.title
                                                        setIncludeFontPadding(false)
                                                        textSize = 13f
                                                        setTextColor(context.createColorStateListFromResources(R.color.color_white,R.color.color_LightDarkGray,android.R.attr.state_checked))
                                                        background = AppCompatResources.getDrawable(context,R.drawable.pic_sub_type_button_selector)
                                                        buttonDrawable = AppCompatResources.getDrawable(context,R.color.transparent)
                                                        // After a group change CatIndexID has been reset to
                                                        // "1", so the category with index 1 starts checked.
                                                        if (cIndex == c.index.toString() ) {
                                                            isChecked = true
                                                        }
                                                        setOnClickListener {

                                                            checkOnly(picSubCategories, it.id)
                                                            subTypeGroup.check(it.id)

                                                            // An empty category does not move the carousel; a
                                                            // first picture without a position jumps to slide 0.
                                                            if ((c.pics?.size ?: 0) > 0) {

                                                                val firstPic = c.pics?.get(0)
                                                                firstPic?.let {
                                                                    carousel?.jumpToPosition(firstPic.position ?: 0)
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // subTypeGroup gets a listener that does nothing, so
                                                    // checking it never triggers a rebuild.
                                                    subTypeGroup.run {
                                                        setOnCheckedChangeListener(null)
                                                        setOnCheckedChangeListener {
                                                                radioGroup, checkedId ->

                                                            }
                                                    }

                                                    picSubCategories.addView(subRadioButton)
                                                }
                                            }

                                        }
                                    }
                                    else {
                                        subTypeGroup.visibility = View.GONE
                                    }




                                }
                            }
                        }
                    }
                    // The group button is added after typeGroup's listener is set, on every pass
                    // through the loop.
                    picCategories.addView(picType)
                }
            }

            // The gallery label, its click handler and the "1/N" counter appear only when there is
            // more than one slide. For a single slide the gallery layout and the count layout are
            // hidden.
            if (navigations.size > 1) {
                galleryText.run {
                    // Only the first character of the label gets the spans: white and 80% of the
                    // text size.
                    val s = SpannableString(context.resources.getString(R.string.common_show_all))
                    s.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,R.color.color_white)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    s.setSpan(RelativeSizeSpan(0.8f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text = s

                    // English text gets 3dp top and bottom padding; other languages use 2sp top
                    // and 4sp bottom.
                    if (english) {
                        setPadding(
                            dpToPx(10f, context),
                            dpToPx(3f, context),
                            dpToPx(10f, context),
                            dpToPx(3f, context)
                        )
                    }
                    else {
                        setPadding(dpToPx(10f, context),spToPx(2f, context),dpToPx(10f, context),spToPx(4f, context))

                    }
                    setTextColor(context.createColorStateListFromResources(R.color.color_light_light_grey, R.color.color_white, android.R.attr.state_pressed))
                }
                galleryLayout.run {

                    setOnClickListener(DetailFragmentClickListener(this@TransactionDetailAdapter, this@SliderPicturesViewHolder))
                    visibility = View.VISIBLE
                }

                // The counter starts at the first slide, for example "1/5" when five pictures were
                // collected.
                pageText.text = "1"+"/"+navigations.size
                picCountLayout.visibility = View.VISIBLE
            }
            else {
                galleryLayout.visibility = View.GONE
                picCountLayout.visibility = View.GONE
            }

            // Here carousel is this holder's own field. When a carousel exists and no refresh is
            // asked for, the old carousel stays and setData is not called again; set needsRefresh
            // before rebinding so new slides get a new carousel.
            if (carousel != null && !needsRefresh) {
                return
            }

            needsRefresh = false
            // The old carousel is removed before the new one is added, so the container never
            // shows two.
            imageContainer.removeAllViews()


            carousel = CarouselView(view.context, null).apply {

                // Ties the carousel to the fragment's lifecycle.
                registerLifecycle(controller.lifecycle)
                setShowTopShadow(false)
                setShowBottomShadow(false)
                setShowCaption(false)
                setShowIndicator(false)
                setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                setCarouselBackground(AppCompatResources.getDrawable(context, R.drawable.image_loading_photo));
                setImagePlaceholder(AppCompatResources.getDrawable(context, R.drawable.image_loading_photo));
                setShowNavigationButtons(false)
                setCarouselGravity(CarouselGravity.CENTER)
                setCarouselType(CarouselType.BLOCK)
                setScaleOnScroll(false)
                setScalingFactor(.15f)
                setAutoWidthFixing(false)
                setAutoPlay(false)
                setAutoPlayDelay(3000)
                // The carousel loops only when there are at least two slides.
                setInfiniteCarousel(navigations.size > 1)
                setCurrentPosition(2)

                // Both listeners receive the same position-to-picture map built above, together
                // with the adapter and this holder.
                setOnScrollListener(PicCarouselScrollListener(this@TransactionDetailAdapter, this@SliderPicturesViewHolder, map))


                setCarouselListener(
                    CarouselPicListener(
                        picDetails = map,
                        adapter = this@TransactionDetailAdapter,
                        holder = this@SliderPicturesViewHolder
                    )
                )

                setData(navigations)
            }

            // The adapter's field has to be named with the qualified this because this holder has
            // its own carousel field; the right-hand side is that holder field, just assigned
            // above.
            this@TransactionDetailAdapter.carousel = carousel
            imageContainer.addView(carousel)
        }



        /**
         * select is an index into the slide list; an index outside it throws from get. The group
         * is checked before the category because checking typeGroup can rebuild the sub-category
         * buttons that subTypeGroup.check then targets. For example headers GroupIndexID "2" and
         * CatIndexID "1" check group button 2 and then category button 1. Values that do not
         * convert to an Int are skipped.
         */
        override fun didSelectPic(select: Int) {

            selection = navigations.get(select).headers?.toMutableMap()

            selection?.let { selection ->

                if (selection?.get("GroupIndexID") != null) {
                    selection?.get("GroupIndexID")?.stringToIntOrNull()?.let {
                        typeGroup.check(it)
                    }
                }
                if (selection?.get("CatIndexID") != null) {
                    selection?.get("CatIndexID")?.stringToIntOrNull()?.let {
                        subTypeGroup.check(it)
                    }
                }
            }
        }

        /**
         * Only stored on the holder; nothing in this adapter reads it.
         */
        override fun didYouTubeView(currentSecond: Float) {
            youtubeSecond = currentSecond
        }
        /**
         * Stores the window and playback position reported for fullscreen video on the holder.
         */
        override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
            fullscreenWindow = currentWindow
            fullscreenPosition = playbackPosition
        }
    }

    /**
     * Shows the estate name and address and, outside unit mode, the deal price, whose title and
     * colour come from whether the deal is a sale or a lease.
     */
    inner class DescViewHolder(val binding : TransDescBinding) : DetailViewHolder<TransactionsDetail>(binding.root) {
        override fun bind(item: TransactionsDetail) {

            // Unit mode hides the price block and shows the unit info block; the other mode does
            // the reverse, so a recycled view never shows both.
            if (unit) {

                binding.estateName.setTextOrHide(item.detailTitle ?: "")
                binding.address.setTextOrHide(item.detailAddress ?: "")

                binding.soldPriceLayout.visibility = View.GONE
                binding.unitInfo.visibility = View.VISIBLE
            }
            else {

                binding.estateName.setTextOrHide(item.detailTitle ?: "")
                binding.address.setTextOrHide(item.detailAddress ?: "")
                binding.soldPrice.setTextOrHide(item.dealItem?.detailPrice)

                binding.unitInfo.visibility = View.GONE
                binding.soldPriceLayout.visibility = View.VISIBLE

                // The match ignores case. A buyRent that is neither the buy tag nor the rent tag,
                // or a null one, leaves the title and colour as the layout or an earlier bind set
                // them.
                item.dealItem?.buyRent?.let { buyRent ->
                    if (buyRent.equals(Property_Key.BuyRent.BUY.tag, true)) {
                        binding.priceTitle.text = binding.priceTitle.context.resources.getString(R.string.estate_trans_detail_sold_price)
                        binding.soldPrice.setTextColor(ContextCompat.getColor(binding.soldPrice.context,R.color.color_red))
                    }
                    else if (buyRent.equals(Property_Key.BuyRent.RENT.tag, true)) {
                        binding.priceTitle.text = binding.priceTitle.context.resources.getString(R.string.estate_trans_detail_leased_price)
                        binding.soldPrice.setTextColor(ContextCompat.getColor(binding.soldPrice.context,R.color.color_green_dark))
                    }
                }
            }
        }
    }

    /**
     * Title rows always use a normal typeface with the lower line hidden, whatever the layout
     * defines.
     */
    inner class TitleViewHolder(val view: View) : DetailViewHolder<String>(view) {
        private var sectionTitle: TextView = view.findViewById<TextView>(R.id.section_title)
        private var bottomLine: View = view.findViewById(R.id.v_bottom_line_two)
        override fun bind(item: String) {
            sectionTitle.setText(item)
            sectionTitle.setTypeface(null, Typeface.NORMAL)
            bottomLine.visibility = View.GONE

        }
    }

    /**
     * Binds one name and value row; the source-company row can be clicked and leads to navigation,
     * every other row is plain.
     */
    inner class DetailInfoViewHolder(val binding : DetailTableInfoBinding) : DetailViewHolder<DetailInfoTablePair>(binding.root), AppNavigationDataModelDelegate {

        /**
         * Taken at construction, before any bind changes it, so plain rows can get back the
         * layout's own background.
         */
        private val defaultBackground = binding.root.background

        /**
         * Built lazily with this holder as delegate; resolveModel gives out that one instance, and
         * navigation it reports arrives in didRecieveDataUpdate.
         */
        private val model: AppNavigationDataModel by lazy { createModel() }

        fun resolveModel(): AppNavigationDataModel = model

        private fun createModel(): AppNavigationDataModel {

            val appDelegate: AppNavigationDataModelDelegate? = this
            return AppNavigationDataModel(binding.root.context).apply {
                delegate = appDelegate
            }
        }


        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {

        }

        /**
         * A null navigation does nothing; otherwise it is pushed into
         * trans_detail_fragment_container only while the fragment is attached, with the same flags
         * as the header links.
         */
        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
            appNavigation?.also {

                if (controller.isAdded) {

                    val childFragmentManager = controller.childFragmentManager
                    it.navigateToPage(
                        fragManagerId = R.id.trans_detail_fragment_container,
                        activity = controller.requireActivity(),
                        fragManager = childFragmentManager,
                        isPush = true,
                        isRemoveAll = true
                    )
                }

            }
        }

        override fun bind(item: DetailInfoTablePair) {


            // Only the row keyed detailSourceCompany is clickable and shows the arrow area.
            if (item.key == "detailSourceCompany") {

                binding.tvDetailTableInfoName.apply {
                    // The value is removed from the name and then all spaces are removed; for name
                    // "Source: X" and value "X" the label becomes "Source:".
                    text = item.name?.replace(item.value ?: "", "")?.replace(" ", "")
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
                binding.tvDetailTableInfoValue.run {
                    setTextOrHide(item.value)
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

                binding.rlDetailTableInfoToOtherView.visibility = View.VISIBLE


                binding.root.run {

                    // Resolves the theme's selectableItemBackground so the row shows the standard
                    // touch feedback.
                    val outValue = TypedValue()
                    context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue,
                        true
                    );
                    setBackgroundResource(outValue.resourceId);

                    // Each bind sets a new listener that holds this row's pair and this holder.
                    setOnClickListener(
                        UrlClickListener(
                            pair = item,
                            holder = this@DetailInfoViewHolder
                        )
                    )
                }

            }
            else {

                // Other rows keep the arrow's space by using INVISIBLE. The background and click
                // listener from an earlier source-company bind are reset, so a recycled view is
                // not clickable.
                binding.root.background = defaultBackground
                binding.root.setOnClickListener(null)
                binding.root.isClickable = false
                binding.rlDetailTableInfoToOtherView.visibility = View.INVISIBLE
                binding.tvDetailTableInfoName.apply {
                    text = item.name
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
                binding.tvDetailTableInfoValue.run {
                    setTextOrHide(item.value)
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }

            }

        }
    }

    /**
     * Shows a deal's date and one inflated name and value line for each of its table pairs.
     */
    inner class DealItemViewHolder(val binding : DealDetailItemBinding) : DetailViewHolder<DealItem>(binding.root) {
        override fun bind(item: DealItem) {

            binding.run {

                tvDealDate.setTextOrHide(item.detailDate ?: "")
                llDealDetail.run {
                    // Old lines are removed first because a recycled holder still holds the
                    // previous deal's lines; a null tablePair list leaves the block empty.
                    removeAllViews()
                    item.tablePair?.forEach { tablePair ->

                        val bind = DetailDealItemPairBinding.inflate(LayoutInflater.from(llDealDetail.context), llDealDetail, false)

                        bind.run {
                            // substringBetween is applied to both name and value, with null turned
                            // into an empty string first.
                            dealName.setTextOrHide((tablePair.name ?: "").substringBetween())
                            dealValue.setTextOrHide((tablePair.value ?: "").substringBetween())

                            // The pair binding is not a view group, so this addView goes to
                            // llDealDetail, the receiver of the outer run; the line was inflated
                            // with attachToParent false so it is added only here.
                            addView(bind.root)
                        }


                    }
                }
            }
        }
    }
}
