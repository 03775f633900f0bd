/*
 * Drives the rows of a news detail list: each entry in `items` is a pair of a
 * `NewsDetailViewController.TAG` ordinal and a payload, the ordinal picks the view holder in
 * `onCreateViewHolder`, and `onBindViewHolder` casts the payload to the shape that holder expects.
 * `setItems` swaps the data and lets `DiffUtil` dispatch only the changed rows. Text rows register
 * their views in `textViews` and `extraTextViews`, so `updateTextSizes` can resize them later
 * without a rebind. The picture carousel row fills the shared `picDetails` map, which
 * `showPictureSlider` and the scroll listeners read. The full screen slider reports a choice back
 * through `didSelectPic`, which rebinds that row. Web content rows hand encoded HTML to a WebView
 * through a JavaScript bridge and then reveal the disclaimer row.
 */
package app.newsdetail

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.beust.klaxon.Klaxon
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.ImageCarouselView
import com.torsavio.hse28_2.basic.model.adjustLineSpacing
import com.torsavio.hse28_2.basic.model.checkOnly
import com.torsavio.hse28_2.basic.model.containsLetters
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.dpToPixels
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.getSafeContext
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.handleException
import com.torsavio.hse28_2.basic.model.iconDrawableRes
import com.torsavio.hse28_2.basic.model.loadAssetTypeface
import com.torsavio.hse28_2.basic.model.setRadioButtonIcon
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.basic.model.spToPx
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.news.Adapter.NewsDetailAdapterDelegate
import com.torsavio.hse28_2.news.Controller.NewsDetailViewController
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController
import app.detail2.MatchCat
import app.detail2.NewsItem
import app.menu2.PicturePagerAdapter
import app.picture.PicDetail2
import app.picture.SliderPictureCat
import app.picture.SliderPictureCatGroup
import app.picture.SliderPictures
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType
import prefs.AppPreferences
import hk.com.squarefoot.app.R
import java.net.URLEncoder
import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.BilibiliVideoService
import com.torsavio.hse28_2.basic.model.convertDimensionToPixels
import com.torsavio.hse28_2.basic.model.convertSizeDefaultUnit
import com.torsavio.hse28_2.basic.model.emptyToInvisibleVisibility
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.PICTYPE
import kotlin.jvm.internal.Ref

/**
 * Adapter for the news detail screen; it also acts as the full screen slider's delegate, so a
 * picture picked there comes back through `didSelectPic`.
 */
class NewsDetailAdapter(
    val detailRender: NewsItem?,
    val newsDetailVC: NewsDetailViewController
) : RecyclerView.Adapter<NewsDetailAdapter.ViewHolderBase<*>>(),
    ImgeSliderViewControllerDelegate {
    /**
     * Stores the picture chosen in the full screen slider and rebinds the first row tagged
     * `SliderPictureCats`, so that row can follow the new index.
     */
    override fun didSelectPic(select: Int) {
        selectedPicIndex = select
        updateItem(NewsDetailViewController.TAG.SliderPictureCats.ordinal)
    }

    /**
     * Index of the picture to open first. `setItems` resets it to 0, a carousel tap sets it, and
     * `PictureSliderHolder` writes the raw pager page into it whenever a page is selected outside
     * a bind.
     */
    var selectedPicIndex = 0
    private var isNearTop = true

    /** Whether the list is scrolled near its top (ScrollListener). */
    fun setNearTop(nearTop: Boolean) { isNearTop = nearTop }
    /**
     * When true, the next `SliderPicturesHolder.bind` rebuilds the carousel even if one exists.
     * That bind sets it back to false, so each time it is set it forces one rebuild.
     */
    var isUpdating = false
    val logTag = "NewsDetailAdapter"

    /**
     * Receives `navigationTo` calls when a `MatchCat` tag in the category row is tapped.
     */
    var delegate: NewsDetailAdapterDelegate? = null
    var enabled = true
    var delay: Long = 0L
    /**
     * Set to the disclaimer view when that row binds. `evaluateContent` makes it visible once the
     * web page has accepted the content, so the disclaimer stays hidden until then.
     */
    var currentTextView: TextView? = null
    /**
     * Carousel most recently created by `SliderPicturesHolder.bind`; `showPictureSlider` hands it
     * to the full screen slider.
     */
    private var carouselView: ImageCarouselView? = null

    /**
     * Row data. `first` is a `TAG` ordinal used as the view type and the diff identity, and
     * `second` is the payload whose type depends on that tag.
     */
    private var items: MutableList<Pair<Int, Any>> = mutableListOf()
    private var viewList = mutableListOf<View>()
    /**
     * Text views whose size follows the news text size setting, keyed by role ("title", "date",
     * "DisclaimerWord" or a category key). A later bind under the same key replaces the entry, so
     * only the most recently bound view per key is resized.
     */
    var textViews = mutableMapOf<String, TextView>()
        private set
    /**
     * Tag views built from list values in the category row, keyed by their index in that list. A
     * second list in the same map reuses the keys 0, 1 and so on, so its entries replace the first
     * list's entries here while both views stay in the layout.
     */
    var extraTextViews = mutableMapOf<String, TextView>()
        private set
    /**
     * Picture details keyed by each picture's `position`. `SliderPicturesHolder.bind` clears and
     * refills it, so it always reflects the carousel row bound last. A linked map keeps insertion
     * order, and `showPictureSlider` depends on that order.
     */
    var picDetails = mutableMapOf<Int, PicDetail2>()
        private set
    private var appLang: String? = null
    private var isEnglish = false
    /**
     * Height for the carousel frame. It stays 0 when no context is available, and
     * `SliderPicturesHolder.bind` then keeps the layout's own height.
     */
    private var sliderHeight: Int = 0

    /**
     * Reads the saved app language once. A language change therefore needs a new adapter before
     * titles switch between the line spacing and font branches.
     */
    init {
        appLang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
        isEnglish = if (appLang.equals(APP_LANG.English.app_lang)) {
            true
        } else {
            false
        }
        // Takes the first value of `getScreenSize()` and gives it a 16:9 ratio using integer
        // division first. For example, 1080 gives 1080 / 16 = 67, and 67 × 9 = 603 pixels.
        newsDetailVC.context?.let { context ->
            sliderHeight = context.getScreenSize().first.toInt() / 16 * 9
        }
    }

    // Replaces the data set and dispatches the differences
    fun setItems(newData: List<Pair<Int, Any>>) {
        // Copies the old list first: `items` is replaced on the next line, and the diff needs both
        // versions.
        val oldList = items.toList() // copy old
        items = newData.toMutableList()
        // A new data set starts the picture slider at its first picture again.
        selectedPicIndex = 0

        dispatchDiff(oldList, newData)
    }

    /**
     * The view type is the tag ordinal itself, so `onCreateViewHolder` can match it against `TAG`
     * ordinals.
     */
    override fun getItemViewType(position: Int): Int = items[position].first

    override fun getItemCount(): Int = items.size

    /**
     * Creates one holder per tag ordinal. An ordinal with no branch throws, so every tag placed in
     * `items` must have a branch here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase<*> {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {

            NewsDetailViewController.TAG.Title.ordinal -> {
                val view = inflater.inflate(R.layout.detail_content, parent, false)
                TitleHolder(view)
            }

            NewsDetailViewController.TAG.Category.ordinal -> {
                val view = inflater.inflate(R.layout.detail_status, parent, false)
                CategoryHolder(view)
            }

            NewsDetailViewController.TAG.Date.ordinal -> {
                val view = inflater.inflate(R.layout.detail_content, parent, false)
                DateHolder(view)
            }

            // The banner row has no layout file: a bare full width `LinearLayout` is created here,
            // and `WebViewHolder` puts the WebView from the payload into it.
            NewsDetailViewController.TAG.Banner.ordinal -> {
                val layout = LinearLayout(parent.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                WebViewHolder(layout)
            }

            NewsDetailViewController.TAG.Content.ordinal -> {
                val view = inflater.inflate(R.layout.detail_content, parent, false)
                ContentHolder(view)
            }

            NewsDetailViewController.TAG.DisclaimerWord.ordinal -> {
                val view = inflater.inflate(R.layout.detail_content, parent, false)
                DisclaimerHolder(view)
            }

            NewsDetailViewController.TAG.WebViewContent.ordinal -> {
                val view = inflater.inflate(R.layout.detail_content_webview, parent, false)
                WebViewContentHolder(view)
            }

            NewsDetailViewController.TAG.YouTube.ordinal -> {
                val view = inflater.inflate(R.layout.detail_youtube, parent, false)
                YouTubeHolder(view)
            }

            NewsDetailViewController.TAG.Divide.ordinal -> {
                val view = inflater.inflate(R.layout.detail_divide, parent, false)
                DivideHolder(view)
            }

            NewsDetailViewController.TAG.PictureSlider.ordinal -> {
                val view = inflater.inflate(R.layout.detail_picture_slider, parent, false)
                PictureSliderHolder(view)
            }

            NewsDetailViewController.TAG.SliderPictureCats.ordinal -> {
                val view = inflater.inflate(R.layout.picture_slider_group, parent, false)
                SliderPicturesHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: ViewHolderBase<*>, position: Int) {
        // Each holder expects a fixed payload type: String for title, date, content, disclaimer,
        // divider and YouTube rows; a map for the category row; a WebView for the banner; a (text,
        // WebView) pair for web content; a list of string pairs for the picture slider; and
        // `SliderPictures` for the carousel. A payload of the wrong type throws
        // `ClassCastException` here.
        val value = items[position].second

        when (holder) {
            is TitleHolder -> {
                holder.bind(value as String)
            }

            is CategoryHolder -> {
                @Suppress("UNCHECKED_CAST")
                holder.bind(value as MutableMap<String, Any>)
            }

            is DateHolder -> {
                holder.bind(value as String)
            }

            is WebViewHolder -> {
                holder.bind(value as WebView)
            }

            is MatchCatHolder -> {
                @Suppress("UNCHECKED_CAST")
                holder.bind(value as List<MatchCat>)
            }

            is ContentHolder -> {
                holder.bind(value as String)
            }

            is WebViewContentHolder -> {
                @Suppress("UNCHECKED_CAST")
                holder.bind(value as Pair<String, WebView>)
            }

            is DisclaimerHolder -> {
                holder.bind(value as String)
            }

            is DivideHolder -> {
                holder.bind(value as String)
            }

            is YouTubeHolder -> {
                holder.bind(value as String)
            }

            is PictureSliderHolder -> {

                @Suppress("UNCHECKED_CAST")
                val list = value as List<Pair<String, String>>
                // An empty list skips the bind entirely, so a recycled holder keeps showing
                // whatever it showed before.
                if (!list.isEmpty()) {
                    holder.bind(list)
                }
            }

            is SliderPicturesHolder -> {
                holder.bind(value as SliderPictures)
            }

            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Dispatches the difference between two data sets to this adapter.
     */
    fun dispatchDiff(oldList: List<Pair<Int, Any>>, newList: List<Pair<Int, Any>>) {
        // The diff is computed on the calling thread. Rows match by tag, and `PairDiffCallback`
        // decides which matched rows get rebound.
        val diff = DiffUtil.calculateDiff(PairDiffCallback(oldList, newList))

        try {
            diff.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            // A failure while applying the updates is passed to `handleException` when a context
            // is still available; nothing is rethrown.
            newsDetailVC.getSafeContext()?.handleException(e)
        }
    }

    /**
     * Finds the index of an item in the list with the specified tag.
     */
    fun findPositionByTag(tag: Int): Int {
        // Returns the index of the first row with this tag; later duplicates are never found. When
        // no row matches, `find` yields null, and `indexOf(null)` gives -1 because the list holds
        // no null entries.
        val item = items.find { it.first == tag }
        return items.indexOf(item) // Returns -1 if not found
    }

    /**
     * Updates the data set for a specific tag.
     */
    fun updateItem(tag: Int, data: Pair<Int, Any>? = null) {

        try {
            // With a replacement given and the tag missing, `items[-1]` throws, and the catch
            // below redraws the whole list instead.
            val position = findPositionByTag(tag)
            data?.let { items[position] = it }
            notifyItemChanged(findPositionByTag(tag))
        } catch (e: Exception) {
            // Any failure redraws every row, so the screen still shows the current data, and the
            // error is then reported.
            notifyDataSetChanged()
            e.printStackTrace()
            newsDetailVC.getSafeContext()?.handleException(e)
        }
    }

    /**
     * Creates the IconicsTextView.
     */
    private fun buildIconView(
        context: Context,
        icon: String,
        text: String?,
        newsStringSizeStatus: Float
    ): IconicsTextView? {
        // Returns null for null or empty text, so callers add no view for a missing value.
        if (text.isNullOrEmpty()) return null

        val iconView = IconicsTextView(context)
        iconView.includeFontPadding = false
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, newsStringSizeStatus)
        iconView.gravity = Gravity.START

        if (icon.isEmpty()) {
            iconView.setTextOrHide(text + "    ")
        } else {
            // Joins the icon token, a space, the text and four trailing spaces, which act as the
            // gap between tags in the flexbox. For example, "{faw_eye}" and "1200" give "{faw_eye}
            // 1200    ". The span shrinks only the first character to 80%.
            val spannableString = SpannableString(icon + " " + text + "    ").apply {
                setSpan(RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            iconView.text = spannableString
        }
        return iconView
    }

    /**
     * Cycles the news text size setting and applies it to the tracked text views.
     */
    fun updateTextSizes() {
        // Cycles the stored offset 0 → 5 → 10 → 15 → 0; the default is 5. A value of 15 or more
        // wraps to 0. The value is read back after writing so every view uses the stored value.
        val newsStringSizeStatus = AppPreferences.getFloat("news_string_status", 5.0f);
        if (newsStringSizeStatus >= 15f) {
            AppPreferences.putFloat("news_string_status", 0.0f)
        } else {
            AppPreferences.putFloat("news_string_status", newsStringSizeStatus + 5.0f)
        }
        val newNewsStringSizeStatus = AppPreferences.getFloat("news_string_status", 5.0f);

        // Base sizes match those used at bind time: title +16, metadata and disclaimer +8, date
        // +12, and anything else +14. For example, going from 5 to 10 makes the title 26.
        for ((pair, tv) in textViews) {
            when (pair) {
                "title" -> {

                    // The title's line spacing is reapplied to its current text before the size
                    // change.
                    tv.adjustLineSpacing(tv.text.toString(), -8.0f)
                    tv.setTextSize(newNewsStringSizeStatus + 16.0f);

                }
                "detailTimesAgo",
                "detailLikeTimes",
                "searchViews",
                "detailEditBy",
                "detailShareTimes",
                "DisclaimerWord" -> {
                    tv.setTextSize(newNewsStringSizeStatus + 8.0f)
                }
                "date" -> {
                    tv.setTextSize(newNewsStringSizeStatus + 12.0f)
                }
                else -> {
                    tv.setTextSize(newNewsStringSizeStatus + 14.0f)
                }

            }
        }
        // Category list tags always use the +8 size, the same as the metadata tags.
        for ((_, tv) in extraTextViews) {
            tv.setTextSize(newNewsStringSizeStatus + 8.0f);

        }
    }

    /**
     * Returns the picture type and its link for a picture detail.
     */
    fun buildPicPair(picDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> {
        // The first true flag wins, in the order floor plan, MP4, PDF, VR, then a YouTube video,
        // with PIC as the fallback. For example, a picture marked both floor plan and MP4 reports
        // FLOORPLAN with an empty link. Unlike the holder's `resolvePicPair`, this never returns
        // BILIBILI.
        return when (true) {
            (picDetail.isFloorPlan ?: false) ->
                Property_Key.PICTYPE.FLOORPLAN to ""

            (picDetail.isMP4 ?: false) ->
                Property_Key.PICTYPE.MP4 to (picDetail.mp4LinkUrl ?: "")

            (picDetail.isPdf ?: false) ->
                Property_Key.PICTYPE.PDF to (picDetail.pdfLinkUrl ?: "")

            (picDetail.isVr ?: false) ->
                Property_Key.PICTYPE.VR to (picDetail.vrLinkUrl ?: "")

            (picDetail.youtubeVideo != null) ->
                Property_Key.PICTYPE.YOUTUBE to (picDetail.youtubeVideo?.youtubeUrl ?: "")

            else ->
                Property_Key.PICTYPE.PIC to ""
        }
    }

    /**
     * Displays the picture slider (gallery).
     */
    fun showPictureSlider(tag: Int) {
        // Builds four parallel lists, one entry per picture in `picDetails` insertion order, so
        // index i of each list describes the same picture. It then opens the full screen slider at
        // `selectedPicIndex`. Errors are only printed.
        try {
            val imageUrls = ArrayList<String>()
            val imageCaptions = ArrayList<String>()
            val imageTypes = ArrayList<String>()
            val youtubeUrls = ArrayList<String>()

            // Missing URLs and captions become empty strings, so the four lists always stay the
            // same length.
            picDetails.forEach { _, picDetail ->
                imageUrls.add(picDetail.main?.url ?: "")
                imageCaptions.add(picDetail.main?.desc ?: "")
                imageTypes.add(buildPicPair(picDetail).first.name)
                youtubeUrls.add(buildPicPair(picDetail).second)
            }

            // The slider gets the carousel and the raw `sliderPictures` along with the flattened
            // lists.
            val slider = ImageSliderFragment.newInstance(
                ArrayList(imageUrls),
                ArrayList(imageCaptions),
                selectedPicIndex,
                false,
                imageTypes,
                youtubeUrls,
                detailRender?.detail?.title ?: "",
                true,
                newsDetailVC,
                carouselView,
                detailRender?.detail?.sliderPictures
            )
            // Setting the adapter as the delegate routes the slider's selection back to
            // `didSelectPic`.
            slider.delegate = this
            showFragment(
                R.id.news_detail_fragment_container,
                slider,
                newsDetailVC.childFragmentManager,
                "ImgeSliderVC"
            )

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    // ===========================================
    // ViewHolder Classes
    // ===========================================

    abstract class ViewHolderBase<T>(itemView: View) : RecyclerView.ViewHolder(itemView)


    // --- Title Cell ---
    inner class TitleHolder(view: View) : ViewHolderBase<String>(view) {
        val root: View = view
        private val titleView: TextView = view.findViewById<TextView>(R.id.tv_content)
        /**
         * Non-English titles get tighter line spacing; English titles get the bundled bold serif
         * font instead. The text size is taken from the stored offset at bind time, and the view
         * is registered under "title" for later resizing.
         */
        fun bind(item: String) {
            // The inner check repeats the outer condition, so the else branch always loads the
            // font.
            if(this@NewsDetailAdapter.appLang != APP_LANG.English.app_lang) {
                titleView.adjustLineSpacing(item, -3.0f)
            } else{
                if(this@NewsDetailAdapter.appLang == APP_LANG.English.app_lang){
                    titleView.typeface = titleView.context.loadAssetTypeface("fonts/merriweather_bold.ttf")
                }
            }

            root.setPadding(
                12.dpToPx(root.context),
                2.dpToPx(root.context),
                12.dpToPx(root.context),
                2.dpToPx(root.context),
            )
            // Offset plus 16, the same formula `updateTextSizes` uses for "title".
            titleView.textSize = AppPreferences.getFloat("news_string_status", 5.0f) + 16.0f
            titleView.setTextColor(root.context.getColor(R.color.color_black))
            titleView.text = item
            this@NewsDetailAdapter.textViews.put("title", titleView)

        }
    }

    // ==============================================================
    // MatchCatHolder
    // ==============================================================
    inner class MatchCatHolder protected constructor() :
        ViewHolderBase<List<MatchCat>>(null!!) {
        fun bind(item: List<MatchCat>) {
            throw NullPointerException()
        }
    }


    // --- Content Cell ---
    inner class ContentHolder(view: View) : ViewHolderBase<String>(view) {
        val root: View = view
        private val contentView: TextView = view.findViewById<TextView>(R.id.tv_content)
        /**
         * The payload is parsed as legacy-mode HTML. The link movement method and clickability let
         * tapped links inside it act.
         */
        fun bind(item: String) {
            root.setPadding(
                12.dpToPx(root.context),
                2.dpToPx(root.context),
                12.dpToPx(root.context),
                2.dpToPx(root.context),
            )
            // Without this movement method, link spans in the HTML would render but not respond to
            // taps.
            contentView.movementMethod = LinkMovementMethod.getInstance()
            contentView.isClickable = true
            contentView.textSize = AppPreferences.getFloat("news_string_status", 5.0f) + 14.0f;
            contentView.setTextColor(root.context.getColor(R.color.color_black))
            contentView.text =
                HtmlCompat.fromHtml(item, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    // --- Disclaimer Cell ---
    inner class DisclaimerHolder(view: View) : ViewHolderBase<String>(view) {
        val disclaimerView: TextView
        val root: View = view

        /**
         * Starts hidden; `bind` does not show it. `evaluateContent` shows it after the web content
         * has been handed to the page.
         */
        init {
            disclaimerView = view.findViewById<TextView>(R.id.tv_content)
            disclaimerView.visibility = View.GONE
        }

        fun bind(item: String) {
            // Becomes the view that `evaluateContent` reveals, so the most recently bound
            // disclaimer is the one that appears.
            this@NewsDetailAdapter.currentTextView = disclaimerView
            root.setPadding(
                12.dpToPx(root.context), 0.dpToPx(root.context),
                12.dpToPx(root.context), 20.dpToPx(root.context)
            )
            disclaimerView.textSize =
                AppPreferences.getFloat("news_string_status", 5.0f) + 8.0f;
            disclaimerView.setTextColor(root.context.getColor(R.color.color_LightGray))
            disclaimerView.text = item
            this@NewsDetailAdapter.textViews.put("DisclaimerWord", disclaimerView)

        }
    }

    // --- Division Cell ---
    inner class DivideHolder(view: View) : ViewHolderBase<Any>(view) {
        private val root: View = view
        /**
         * The divider needs no data; its layout alone draws it.
         */
        fun bind(item: Any) {
        }
    }

    // ===========================================
    // SliderPicturesHolder
    // ===========================================
    inner class SliderPicturesHolder(view: View) : ViewHolderBase<SliderPictures>(view),
        ImgeSliderViewControllerDelegate, YouTubeViewControllerDelegate, VideoViewControllerDelegate {
        /**
         * Last bound data, read again by `onTypeChecked` to find the categories of the selected
         * group.
         */
        var picDetail: SliderPictures? = null
        /**
         * One carousel item per picture, in group, category, picture order. Each item carries its
         * group and category index as headers, which the selection logic reads back.
         */
        val sliderItems = mutableListOf<CarouselItem>()
        var carousel: ImageCarouselView? = null
        /**
         * Player state reported by the video fragment through `didFullscreen`; the click listeners
         * pass it to the next video fragment so playback resumes there, or starts at 0 when it is
         * null.
         */
        var currentWindow: Int? = null
        var playbackPosition: Long? = null
        /**
         * Last carousel position handled by the nested `MediaCarouselScrollListener.onScrolled`,
         * so its work runs only when the position changes.
         */
        var selectedGroupId: Int? = null
        /**
         * Current selection as string indexes under "GroupIndexID" and "CatIndexID". It is copied
         * from the headers of the carousel item in view, and `onTypeChecked` rewrites it when
         * another group is chosen.
         */
        var selection: MutableMap<String, String>? = null
        var textsByIndex = mutableMapOf<Int, TextView>()

        // 父視圖
        val root: View = view
        val imageContainer: FrameLayout = view.findViewById(R.id.fl_imgCrl)
        val picCountLayout: LinearLayout =  view.findViewById(R.id.ll_pic_count)
        val galleryIcon: IconicsTextView =  view.findViewById(R.id.tv_pic_gallery)
        val galleryContainer: FrameLayout = view.findViewById(R.id.fl_pic_gallery)
        val pageText: TextView = view.findViewById(R.id.tv_pic_page)
        val playButton: ImageButton = view.findViewById(R.id.img_preview_play)
        val vrIcon: ImageView = view.findViewById(R.id.img_vr)
        val catLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat)
        val subCatLayout: FlexboxLayout = view.findViewById(R.id.fbl_pic_cat_sub)
        val typeGroup: RadioGroup = view.findViewById(R.id.rg_pic_type)
        val subTypeGroup: RadioGroup = view.findViewById(R.id.rg_pic_sub_type)
        val descText: TextView = view.findViewById(R.id.tv_pic_desc)
        val gradientLayout: FrameLayout = view.findViewById(R.id.fl_shape_gradient)
        val picLayout: FrameLayout = view.findViewById(R.id.fl_pic)

        var scrollSecond: Float = 0f
        /**
         * Stores the playback second reported by the YouTube fragment, which the next YouTube
         * fragment starts from, and asks for the first row tagged `WebViewContent` to be rebound.
         */
        override fun didYouTubeView(currentSecond: Float) {
            scrollSecond = currentSecond
            this@NewsDetailAdapter.notifyItemChanged(findPositionByTag(NewsDetailViewController.TAG.WebViewContent.ordinal))
        }

        /**
         * Stores the player position reported by the video fragment so the next video can resume
         * there.
         */
        override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
            this.currentWindow = currentWindow
            this.playbackPosition = playbackPosition
        }

        /**
         * The first match wins: floor plan, MP4, PDF, VR, then no video gives PIC. A video with
         * platform "bilibili" gives BILIBILI with its Bilibili URL; any other video gives YOUTUBE
         * with its YouTube URL.
         */
        fun resolvePicPair(picDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> {
            return when (true) {
                (picDetail.isFloorPlan ?: false) ->
                    Property_Key.PICTYPE.FLOORPLAN to ""

                (picDetail.isMP4 ?: false) ->
                    Property_Key.PICTYPE.MP4 to (picDetail.mp4LinkUrl ?: "")

                (picDetail.isPdf ?: false) ->
                    Property_Key.PICTYPE.PDF to (picDetail.pdfLinkUrl ?: "")

                (picDetail.isVr ?: false) ->
                    Property_Key.PICTYPE.VR to (picDetail.vrLinkUrl ?: "")

                (picDetail.youtubeVideo == null) ->
                    Property_Key.PICTYPE.PIC to ""

                (picDetail.youtubeVideo?.platform == "bilibili") ->
                    Property_Key.PICTYPE.BILIBILI to (picDetail.youtubeVideo?.bilibiliUrl ?: "")

                else ->
                    Property_Key.PICTYPE.YOUTUBE to (picDetail.youtubeVideo?.youtubeUrl ?: "")
            }
        }

        /** Bind */
        fun bind(item: SliderPictures) {
            // The frame is resized only when the adapter computed a height, which needs a context
            // at construction time.
            if(this@NewsDetailAdapter.sliderHeight > 0) {
                picLayout.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, this@NewsDetailAdapter.sliderHeight
                )
            }
            picDetail = item
            textsByIndex.clear()
            sliderItems.clear()
            catLayout.removeAllViews()
            subCatLayout.removeAllViews()
            // The adapter-wide map is rebuilt from this item, so any other carousel row's pictures
            // are dropped from it.
            this@NewsDetailAdapter.picDetails.clear()

            // Walks groups, then categories, then pictures. Every picture gets a carousel item,
            // but only pictures with a `position` enter `picDetails`. Two pictures with the same
            // position keep only the later one in the map.
            item.sliderPictureCatGroups?.forEach { group ->
                group?.sliderPictureCats?.forEach { category ->
                    category?.pics?.forEach { pic ->
                        pic?.position?.let {
                            this@NewsDetailAdapter.picDetails.put(
                                it,
                                pic
                            )
                        }
                        // A null group or category index is stored as "0", so such items look like
                        // they belong to index 0 when the selection is read back.
                        val imageTag = mutableMapOf(
                            "GroupIndexID" to (group?.index ?: 0).toString(),
                            "CatIndexID" to (category?.index ?: 0).toString()
                        )
                        sliderItems.add(
                            CarouselItem(
                                pic?.main?.url ?: "",
                                pic?.main?.desc ?: "",
                                imageTag
                            )
                        )
                    }
                }

                // Group buttons appear only when the data enables them and there is more than one
                // group; one button is added per group during the same loop.
                if (this.picDetail != null && this.picDetail!!.isCatSelectionBtn) {
                    if ((item.sliderPictureCatGroups?.size ?: 0) > 1) {
                        catLayout.visibility = View.VISIBLE
                        var buttonId = View.generateViewId()
                        val params = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { setMargins(10, 8, 10, 8) }
                        val btn = RadioButton(root.context)
                        // A group with an index uses that index as its view ID. `didSelectPic`
                        // relies on this: it passes the "GroupIndexID" header straight to
                        // `typeGroup.check`. Groups without an index keep a generated ID.
                        group?.index?.let { buttonId = it }
                        btn.id = buttonId

                        val hasLetters = group?.title?.containsLetters() == true
                        val hasIcon = (group?.icon_name?.length ?: 0) > 0
                        // On SDK levels above 32, a title with no letters and no icon gets no top
                        // padding and a bottom padding of 2sp; every other button gets 3dp at top
                        // and bottom.
                        if (!hasLetters && !hasIcon && Build.VERSION.SDK_INT > 32) {
                            btn.setPadding(
                                7f.dpToPixels(btn.context),
                                0f.dpToPixels(btn.context),
                                7f.dpToPixels(btn.context),
                                2f.spToPx(btn.context)
                            )
                        } else {
                            btn.setPadding(
                                7f.dpToPixels(btn.context),
                                3f.dpToPixels(btn.context),
                                7f.dpToPixels(btn.context),
                                3f.dpToPixels(btn.context)
                            )
                        }
                        if (hasIcon) {
                            group?.icon_name?.iconDrawableRes()?.let {
                                setRadioButtonIcon(btn, it, 14, R.color.color_LightDarkGray, 1)
                            }
                        }
                        btn.gravity = Gravity.CENTER
                        btn.layoutParams = params
                        btn.includeFontPadding = false
                        btn.text = group?.title
                        btn.textSize = 14f
                        btn.setTextColor(
                            btn.context.createColorStateListFromResources(
                                R.color.color_DarkGray,
                                R.color.color_LightDarkGray,
                                android.R.attr.state_checked
                            )
                        )
                        btn.background = AppCompatResources.getDrawable(
                            btn.context,
                            R.drawable.pic_type_button_selector
                        )
                        btn.buttonDrawable = AppCompatResources.getDrawable(
                            btn.context,
                            R.color.transparent
                        )
                        // Pre-checks the button whose group index matches the current selection;
                        // "null" never matches because selection values come from non-null indexes
                        // or from "0".
                        btn.isChecked = (selection?.get("GroupIndexID") == (group?.index).toString())
                        btn.setOnClickListener { onTypeClicked(group, it) }
                        typeGroup.visibility = View.VISIBLE
                        // Clearing the listener first means re-registering it for each group
                        // leaves exactly one listener, the last one set.
                        typeGroup.setOnCheckedChangeListener(null)
                        typeGroup.setOnCheckedChangeListener { radioGroup, checkedId ->
                            onTypeChecked(params, radioGroup, checkedId)
                        }
                        catLayout.addView(btn)
                    }
                }
            }

            // The carousel is built once per holder and rebuilt only when `isUpdating` asks for
            // it. Otherwise a rebind refreshes `sliderItems` and the buttons but keeps the
            // existing carousel and its data.
            if (carousel == null || this@NewsDetailAdapter.isUpdating ) {
                if(sliderItems.size > 1){
                    pageText.setTextOrHide("1/${sliderItems.size}")
                    picCountLayout.visibility = View.VISIBLE
                } else {
                    pageText.setTextOrHide("")
                    galleryContainer.visibility = View.GONE
                }
                // Cleared as soon as the rebuild starts, so one request causes exactly one
                // rebuild.
                this@NewsDetailAdapter.isUpdating = false
                imageContainer.removeAllViews()
                carousel = ImageCarouselView(root.context, null).apply {
                    registerLifecycle(newsDetailVC.lifecycle)
                    showTopShadow = false
                    showBottomShadow = false
                    showCaption = false
                    showIndicator = false

                    carouselBackground = ColorDrawable(Color.parseColor("#000000"))
                    imagePlaceholder = AppCompatResources.getDrawable(context, R.drawable.image_loading_photo)

                    showNavigationButtons = false
                    carouselGravity = CarouselGravity.CENTER
                    carouselType = CarouselType.BLOCK
                    scaleOnScroll = false
                    scalingFactor = 0.15f
                    autoWidthFixing = false
                    autoPlay = false
                    autoPlayDelay = 3000
                    // Wrapping is turned on only when there is more than one picture.
                    infiniteCarousel = sliderItems.size > 1
                    currentPosition = 2
                    // The no-argument call creates this holder's private inner listener, not the
                    // nested adapter-level class that takes an adapter and a holder.
                    onScrollListener = MediaCarouselScrollListener()
                    carouselListener = PicCarouselListener()
                    setData(sliderItems)
                    // Published to the adapter so `showPictureSlider` can pass the live carousel
                    // to the full screen slider.
                    this@NewsDetailAdapter.carouselView = this
                }
                imageContainer.addView(carousel)

            }
        }

        /** Type Click */
        fun onTypeClicked(group: SliderPictureCatGroup?, view: View) {
            // The buttons live in a flexbox rather than inside the radio group, so `checkOnly`
            // clears the others by hand before the group is told the new ID.
            checkOnly(catLayout, view.id)
            typeGroup.check(view.id)
            if ((group?.sliderPictureCats?.size ?: 0) > 0) {
                // Jumps to the first picture of the group's first category. A null or empty pics
                // list falls back to position 0.
                carousel?.jumpToPosition(group?.sliderPictureCats?.get(0)?.pics?.firstOrNull()?.position ?: 0)
            }
        }

        /** Type Checked: rebuilds the sub type buttons of the selected group */
        private fun onTypeChecked(
            params: LinearLayout.LayoutParams,
            radioGroup: RadioGroup,
            checkedId: Int
        ) {
            // Choosing a group that differs from the selection resets the category to "1", which
            // makes the first category's button pre-checked when the indexes start at 1. With no
            // selection, the sub buttons are only cleared.
            val groupIndex = selection?.get("GroupIndexID")?.stringToIntOrNull()
            if (groupIndex == null || groupIndex != radioGroup.checkedRadioButtonId) {
                selection?.put("GroupIndexID", radioGroup.checkedRadioButtonId.toString())
                selection?.put("CatIndexID", "1")
            }
            // Sub buttons are always removed first, so a group with one category or none shows no
            // sub row.
            subCatLayout.removeAllViews()
            selection?.let { currentSelection ->
                val groupId = currentSelection["GroupIndexID"]
                val catId = currentSelection["CatIndexID"]
                val cats = picDetail?.sliderPictureCatGroups
                    ?.firstOrNull { it?.index?.toString() == groupId }
                    ?.sliderPictureCats
                // Sub buttons are built only for a group with more than one category, and only for
                // categories whose `showShortCutBtn` is true.
                if ((cats?.size ?: 0) > 1) {
                    subCatLayout.visibility = View.VISIBLE
                    subTypeGroup.visibility = View.VISIBLE
                    subTypeGroup.setOnCheckedChangeListener(null)
                    cats?.forEach { cat ->
                        if (cat != null && cat.showShortCutBtn) {
                            var buttonId = View.generateViewId()
                            val btn = RadioButton(root.context)
                            // As with groups, a category index becomes the button ID, which lets
                            // `didSelectPic` check it by its "CatIndexID" header.
                            cat.index?.let { buttonId = it }
                            btn.id = buttonId
                            if (cat.title?.containsLetters() != true && Build.VERSION.SDK_INT > 32) {
                                btn.setPadding(
                                    12f.dpToPixels(btn.context),
                                    0f.dpToPixels(btn.context),
                                    12f.dpToPixels(btn.context),
                                    2f.spToPx(btn.context)
                                )
                            } else {
                                btn.setPadding(
                                    12f.dpToPixels(btn.context),
                                    3f.dpToPixels(btn.context),
                                    12f.dpToPixels(btn.context),
                                    3f.dpToPixels(btn.context)
                                )
                            }
                            btn.gravity = Gravity.CENTER
                            btn.layoutParams = params
                            btn.text = cat.title
                            btn.textSize = 14f
                            btn.includeFontPadding = false
                            btn.setTextColor(
                                btn.context.createColorStateListFromResources(
                                    R.color.color_white,
                                    R.color.color_LightDarkGray,
                                    android.R.attr.state_checked
                                )
                            )
                            btn.background = AppCompatResources.getDrawable(
                                btn.context,
                                R.drawable.pic_sub_type_button_selector
                            )
                            btn.buttonDrawable = AppCompatResources.getDrawable(
                                btn.context,
                                R.color.transparent
                            )
                            // A category with no index converts to "null", which never equals a
                            // selection value.
                            if (catId == cat.index.toString()) {
                                btn.isChecked = true
                            }
                            btn.setOnClickListener { onSubTypeClicked(cat, it) }
                            subTypeGroup.setOnCheckedChangeListener(null)
                            subTypeGroup.setOnCheckedChangeListener { group, id ->
                                onSubTypeChecked(group, id)
                            }
                            subCatLayout.addView(btn)
                        }
                    }
                } else {
                    subTypeGroup.visibility = View.GONE
                }
            }
        }

        /** Sub Type Click */
        fun onSubTypeClicked(group: SliderPictureCat, view: View) {
            // Checks only the tapped sub button, then jumps the carousel to the first picture of
            // that category; a picture without a position jumps to 0.
            checkOnly(subCatLayout, view.id)
            subTypeGroup.check(view.id)
            if ((group.pics?.size ?: 0) > 0) {
                group.pics?.get(0)?.let {
                    carousel?.jumpToPosition(it.position ?: 0)
                }
            }
        }

        private fun onSubTypeChecked(radioGroup: RadioGroup, checkedId: Int) {
        }

        /**
         * `select` must be a valid carousel index, because `sliderItems[select]` throws otherwise.
         * The selection is replaced by a copy of that item's headers, and both radio groups are
         * checked by the IDs those headers name.
         */
        override fun didSelectPic(select: Int) {
            selection = sliderItems[select].headers?.toMutableMap()

            selection?.get("GroupIndexID")?.stringToIntOrNull()?.let {
                typeGroup.check(it)
            }

            selection?.get("CatIndexID")?.stringToIntOrNull()?.let {
                subTypeGroup.check(it)
            }
        }

        // Syncs the page label, description and icons with the picture the carousel settles on
        private inner class MediaCarouselScrollListener : CarouselOnScrollListener {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int,
                position: Int,
                carouselItem: CarouselItem?
            ) {
                // Acts only once scrolling stops on an index that exists in `sliderItems`;
                // intermediate scroll states and out of range positions are ignored.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || position !in sliderItems.indices) return
                if (sliderItems.size > 1) {
                    pageText.text = "${position + 1}/${sliderItems.size}"
                }
                didSelectPic(position)
                // The carousel position is used as the `picDetails` key, so the caption and icons
                // match only when each picture's `position` equals its slide index.
                val pic = this@NewsDetailAdapter.picDetails[position]
                descText.text = pic?.main?.desc
                val picType = pic?.let { resolvePicPair(it).first }
                vrIcon.visibility =
                    if (picType == Property_Key.PICTYPE.VR) View.VISIBLE else View.GONE
                playButton.visibility =
                    if (picType == Property_Key.PICTYPE.YOUTUBE ||
                        picType == Property_Key.PICTYPE.BILIBILI ||
                        picType == Property_Key.PICTYPE.MP4
                    ) View.VISIBLE else View.GONE
            }
        }

        // Opens the full screen picture slider at the tapped picture
        private inner class PicCarouselListener : CarouselListener {
            /**
             * A tap remembers the tapped slide and opens the full screen slider there.
             */
            override fun onClick(position: Int, carouselItem: CarouselItem) {
                this@NewsDetailAdapter.selectedPicIndex = position
                this@NewsDetailAdapter.showPictureSlider(NewsDetailViewController.TAG.SliderPictureCats.ordinal)
            }
        }

    }

    // --- PictureSlider Cell ---
    private inner class PictureSliderHolder(view: View) :
        ViewHolderBase<List<Pair<String, String>>>(view), ImageListAdapterDelegate {
        /**
         * `realCount` is the number of pictures, and `pageCount` is two more, counting one extra
         * page at each end.
         */
        private var pageCount = 0
        private var realCount = 0
        private var currentPage = 0
        private var loopIndexes: List<Int>? = null
        private var registeredPageCallback: ViewPager2.OnPageChangeCallback? = null
        private val root: View = view
        private val pager: ViewPager2 = view.findViewById(R.id.vp_cover_pager)
        private val pageLabel: TextView = view.findViewById(R.id.tv_pic_page)

        private var autoScrollDelay: Long = 5000L

        /**
         * True while `bind` sets up the pager, so the page selections it triggers do not overwrite
         * the adapter's `selectedPicIndex`.
         */
        private var isUpdatingPages = true
        private val handler = Handler(Looper.getMainLooper())
        private val autoScrollRunnable = Runnable { autoScrollNext() }

        /**
         * Moves the pager to the given raw page index with animation when the page adapter reports
         * a selection.
         */
        override fun didSelectPic(select: Int) {
            pager.setCurrentItem(select, true)
        }

        /**
         * Sets up a looping pager for the list of pictures. A new page callback is built for each
         * bind and replaces the previous one. The pager starts on page 2, or on a page derived
         * from `selectedPicIndex`.
         */
        fun bind(item: List<Pair<String, String>>) {
            isUpdatingPages = true
            val newsAdapter = this@NewsDetailAdapter

            val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // When scrolling settles on an end page, the pager jumps without animation to
                    // the matching inner page. For example, with 3 pictures `pageCount` is 5, so
                    // page 0 jumps to page 3 and page 4 jumps to page 1.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        // Detect if we're on a duplicate page
                        if (currentPage == 0) {
                            // Jump to last real item
                            pager.apply {
                                setCurrentItem(pageCount - 2, false)
                            }
                        } else if (currentPage == pageCount - 1) {
                            // Jump to first real item
                            pager.apply {
                                setCurrentItem(1, false)
                            }
                        }
                    } else if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        // `currentPage` equals `pageCount` only if a page past the last one was
                        // selected; a drag from there moves the pager to page 2.
                        if (currentPage == pageCount) {
                            pager.apply {
                                setCurrentItem(2, false)
                            }
                        }
                    }

                }
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Outside a bind, the raw page position (not the picture index) becomes the
                    // adapter's `selectedPicIndex`.
                    if (!isUpdatingPages) {
                        newsAdapter.selectedPicIndex = position

                    }
                    currentPage = position
                    pageLabel.run {
                        // Maps the page to a picture index for the label. With 3 pictures,
                        // `loopIndexes` is [1, 2, 0, 1, 2, 0], so page 2 maps to 0 and shows
                        // "1/3".
                        val index: Int = loopIndexes?.get(currentPage) ?: 0
                        text = "${index + 1}/${item.size}"
                    }
                }
            }

            if (item.isNotEmpty()) {
                pageLabel.visibility = View.VISIBLE
                realCount = item.size
                // One extra page is counted at each end so the pager can wrap.
                pageCount = realCount + 2
                val indexes = mutableListOf<Int>()
                item.forEachIndexed { index, _ ->
                    indexes.add(index)
                }
                // Builds the index list 0 to n-1 and expands it into the page-to-picture map.
                loopIndexes = buildLoopIndexes(indexes)

                pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                val pagerAdapter = PicturePagerAdapter(
                    item,
                    newsAdapter.newsDetailVC,
                    R.id.news_detail_fragment_container
                )
                pagerAdapter.listener = this
                pager.adapter = pagerAdapter

                // The first child of a ViewPager2 is its internal RecyclerView. Prefetch is turned
                // off there and only one page is kept off screen on each side.
                val recyclerView = pager.getChildAt(0) as RecyclerView
                val layoutManager = recyclerView.layoutManager!!
                layoutManager.isItemPrefetchEnabled = false
                pager.offscreenPageLimit = 1

                // The callback from the previous bind is unregistered before the new one is
                // registered, so only one callback runs at a time.
                registeredPageCallback?.let { pager.unregisterOnPageChangeCallback(it) }
                registeredPageCallback = pageChangeCallback
                pager.registerOnPageChangeCallback(pageChangeCallback)

                // Position 0 starts on page 2. Any other index is looked up in `loopIndexes` and
                // shifted by 2, so it must be below the map's size of n + 3.
                if (newsAdapter.selectedPicIndex != 0) {
                    loopIndexes?.let {
                        pager.setCurrentItem(it[newsAdapter.selectedPicIndex] + 2, false)
                    }
                } else {
                    pager.setCurrentItem(2, false)
                }
                // Swiping is enabled only when there is more than one picture.
                pager.isUserInputEnabled = item.size > 1

            } else {
                pageLabel.visibility = View.GONE
            }
            isUpdatingPages = false

        }

        // Maps every pager page to a real item index; the extra pages at both ends let the pager wrap around
        private fun buildLoopIndexes(itemList: List<Int>): List<Int> {
            // The loop `0..size + 2` is inclusive, so the list has size + 3 entries; entry i is
            // item (i + size - 2) % size. For size 3 that is (i + 1) % 3, which gives [1, 2, 0, 1,
            // 2, 0]. For size 1, every entry is 0.
            val size = itemList.size
            val list = ArrayList<Int>(size + 2)
            for (i in 0..size + 2) {
                list.add(itemList[(i + size - 2) % size])
            }
            return list
        }

        /**
         * Moves one page forward with animation; the end pages are then handled by the idle jump
         * in the page callback.
         */
        private fun autoScrollNext() {
            pager.setCurrentItem(pager.currentItem + 1, true)
        }
    }

    // --- DateTime Cell ---
    private inner class DateHolder(view: View) : ViewHolderBase<String>(view) {
        val root: View = view
        private val dateView: TextView = view.findViewById<TextView>(R.id.tv_content)

        /**
         * The date uses the stored offset plus 12, matching `updateTextSizes`, and registers under
         * "date".
         */
        fun bind(item: String) {
            root.setPadding(
                12.dpToPx(root.context), 2.dpToPx(root.context),
                12.dpToPx(root.context), 2.dpToPx(root.context)
            )

            dateView.textSize = AppPreferences.getFloat("news_string_status", 5.0f) + 12.0f
            dateView.text = item
            this@NewsDetailAdapter.textViews.put("date", dateView)

        }
    }

    // --- Category Cell ---
    private inner class CategoryHolder(view: View) : ViewHolderBase<Map<String, Any>>(view) {
        private val root: View = view
        private val detailView: TextView = view.findViewById<TextView>(R.id.tv_search_edit_by)
        private val timesView: TextView = view.findViewById<TextView>(R.id.tv_search_times_ago)
        private val tagLayout: FlexboxLayout = view.findViewById<FlexboxLayout>(R.id.lb_tags_list)

        /**
         * Every entry adds views to the tag layout in map iteration order; the layout is emptied
         * first, so a rebind does not add the tags twice.
         */
        fun bind(item: Map<String, Any>) {
            val textSize = AppPreferences.getFloat("news_string_status", 5.0f) + 8.0f;
            root.setPadding(
                12.dpToPx(root.context), 2.dpToPx(root.context),
                12.dpToPx(root.context), 2.dpToPx(root.context)
            )

            tagLayout.removeAllViews()

            // All tags in this row share one size: the stored offset plus 8.
            item.forEach { key, value ->
                addDetailItem(textSize, key, value)
            }
        }

        /**
         * String values build a tag only for the five known keys, and other keys are skipped. List
         * values build one plain tag per String element and one tappable tag per `MatchCat`; other
         * element types are skipped. Empty strings produce no view because `buildIconView` returns
         * null.
         */
        private fun addDetailItem(
            textSize: Float,
            key: String,
            value: Any
        ) {
            val newsAdapter = this@NewsDetailAdapter
            // Metadata tags are registered under their key, which is exactly the set that
            // `updateTextSizes` sizes at +8.
            if(value is String) {
                when (key) {
                    "detailTimesAgo" ->
                        newsAdapter.buildIconView(root.context, "", value, textSize)?.let {
                            tagLayout.addView(it)
                            newsAdapter.textViews.put(key, it)
                        }

                    "detailLikeTimes" ->
                        newsAdapter.buildIconView(root.context, "{faw_thumbs_up}", value, textSize)?.let {
                            tagLayout.addView(it)
                            newsAdapter.textViews.put(key, it)
                        }

                    "searchViews" -> {
                        newsAdapter.buildIconView(root.context, "{faw_eye}", value, textSize)?.let {
                            tagLayout.addView(it)
                            newsAdapter.textViews.put(key, it)
                        }
                    }

                    "detailEditBy" -> {
                        newsAdapter.buildIconView(root.context, "", value, textSize)?.let {
                            tagLayout.addView(it)
                            newsAdapter.textViews.put(key, it)
                        }
                    }

                    "detailShareTimes" -> {
                        newsAdapter.buildIconView(root.context, "{faw_share_alt}", value, textSize)?.let {
                            tagLayout.addView(it)
                            newsAdapter.textViews.put(key, it)
                        }
                    }

                    else -> {}
                }
            } else if(value is List<*>) {
                // The element's index in the list becomes its key in `extraTextViews`.
                value.forEachIndexed { i, obj ->

                    if (obj is String) {
                        newsAdapter.buildIconView(root.context, "", obj, textSize)?.let {
                            tagLayout.addView(it)
                            newsAdapter.extraTextViews.put(i.toString(), it)
                        }
                    } else if (obj is MatchCat) {
                        // Logs the category name of each tappable tag.
                        Log.i("LogName", obj.catName)
                        newsAdapter.buildIconView(root.context, "", obj.catName, textSize)?.let {
                            it.setTextColor(
                                root.context.createColorStateListFromResources(
                                    R.color.color_acticePressGary,
                                    R.color.color_acticeNormalBlue,
                                    android.R.attr.state_pressed
                                )
                            )
                            // A tapped category tag asks the adapter delegate to navigate to that
                            // category's search URL; a missing URL is sent as an empty string.
                            it.setOnClickListener(
                                NavigationClickListener(newsAdapter, obj)
                            )
                            tagLayout.addView(it)
                            newsAdapter.extraTextViews.put(i.toString(), it)
                        }
                    }

                }
            }
        }


    }

    inner class YouTubeHolder(view: View) : ViewHolderBase<String>(view) {
        val root: View = view
        private val playerView: YouTubePlayerView = view.findViewById(R.id.youtube_player_view)
        private val actionText: TextView = view.findViewById(R.id.tv_get)

        // 若上層 Activity/Fragment 以 LifecycleOwner 擁有本 View，可直接從 context 取得：
        val lifecycleOwner: LifecycleOwner? =
            root.context as? LifecycleOwner
        private val loadingLayout: FrameLayout = view.findViewById(R.id.fl_loading)

        /**
         * Holds the boolean returned by `addFullscreenListener`, so the listener is added again on
         * a later first-time setup only if that call returned false.
         */
        var listenerAdded = false
        /**
         * Null until the player has been initialized; `Unit` marks that it has.
         */
        var initialized: Unit? = null
        var fullscreenListener: FullscreenListener? = null
        /**
         * Latest video ID requested by a bind. `onReady` reads it, so if a bind happens before the
         * player is ready, the newest ID is the one cued.
         */
        private var currentVideoId: String? = null
        /**
         * ID currently cued on the player, compared against later binds to avoid cueing the same
         * video again.
         */
        private var cuedVideoId: String? = null
        /**
         * Set once the player is ready; before that, a bind for another video only updates
         * `currentVideoId`.
         */
        private var readyPlayer: YouTubePlayer? = null

        fun bind(item: String) {
            // The player view observes the owner's lifecycle only when the context is a
            // LifecycleOwner; otherwise no observer is added.
            lifecycleOwner?.lifecycle?.addObserver(playerView)
            actionText.visibility = View.GONE
            // The player is set up only once for each holder; a later bind with a different
            // video ID cues that video on the ready player.
            currentVideoId = item
            if (initialized == null) {
                val ops = IFramePlayerOptions.Builder()
                    .controls(0)
                    .build()

                val listener = object : AbstractYouTubePlayerListener() {
                    // Installs the default controls with the fullscreen button shown and the
                    // YouTube button and buffering indicator hidden. It then cues the latest
                    // requested video at 0 seconds and swaps the loading overlay for the player.
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        playerView.let { view ->
                            val defaultPlayerUiController = DefaultPlayerUiController(view, youTubePlayer)
                            defaultPlayerUiController.showFullscreenButton(true)
                            defaultPlayerUiController.showYouTubeButton(false)
                            defaultPlayerUiController.showBufferingProgress(false)
                            view.setCustomPlayerUi(defaultPlayerUiController.rootView)
                        }
                        readyPlayer = youTubePlayer
                        val videoId = currentVideoId ?: item
                        cuedVideoId = videoId
                        // Cueing loads the video without starting playback; the player stays
                        // paused until the user presses play.
                        youTubePlayer.cueVideo(videoId, 0f)
                        playerView.visibility = View.VISIBLE
                        loadingLayout.visibility = View.GONE
                    }
                }

                playerView.initialize(listener, ops)
                initialized = Unit

                // The fullscreen listener is registered only during first-time setup, and its ID
                // is fixed to the first bound item.
                if (!listenerAdded) {
                    val newListener = YouTubeFullscreenListener(item)
                    fullscreenListener = newListener
                    listenerAdded = playerView.addFullscreenListener(newListener)
                }
            } else if (item != cuedVideoId) {
                // After setup, a different ID is cued only if the player is ready; otherwise
                // `onReady` picks up `currentVideoId`.
                readyPlayer?.let {
                    it.cueVideo(item, 0f)
                    cuedVideoId = item
                }
            }
        }

        inner class YouTubeFullscreenListener(private val videoId: String) : FullscreenListener {
            override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
            }

            override fun onExitFullscreen() {
            }
        }

    }

    inner class WebViewHolder(view: View) : ViewHolderBase<WebView>(view) {
        val root: View = view

        fun bind(item: WebView) {
            // The WebView is detached from any earlier parent before being added here, because
            // Android throws if a view with a parent is added to a second parent.
            val layout = root as LinearLayout
            layout.removeAllViews() // 清空舊內容
            (item.parent as? ViewGroup)?.removeView(item)
            layout.addView(item)    // 加入新的 WebView
        }
    }

    /**
     * Passes the JSON text to the page's `__fromNativeApp` function inside a single-quoted
     * JavaScript string. When the call returns, it logs the result and shows the adapter's current
     * disclaimer view.
     */
    private fun evaluateContent(
        view: WebView?,
        content: String,
        newsAdapter: NewsDetailAdapter
    ) {
        view?.evaluateJavascript(
            "javascript:__fromNativeApp('property', 'updateHtmlBodyContent' , '$content')",
            { value ->
                Log.d("LogName", value);

                // This is the only place the disclaimer row becomes visible, so it appears only
                // after the page has received the content.
                newsAdapter.currentTextView?.setVisibility(View.VISIBLE)
            })

    }


    private inner class WebViewContentHolder(view: View) : ViewHolderBase<Pair<String, WebView>>(view) {
        val root: View= view
        val container: LinearLayout = view.findViewById(R.id.web_view_container)

        /**
         * An empty text leaves the container empty. Otherwise the WebView is moved out of its old
         * parent, given the encoded content, and added here. Errors are printed and passed to
         * `handleException`.
         */
        fun bind(item: Pair<String, WebView>) {
            container.removeAllViews() // 清空舊內容
            try {
                if (item.first.length > 0) {
                    if (item.second.parent != null) {
                        (item.second.parent as ViewGroup).removeView(item.second)
                    }

                    // Form encoding writes spaces as "+", and the replace turns those into "%20";
                    // for example, "a b" becomes "a%20b". Percent encoding also escapes quotes, so
                    // the encoded text contains no single quote that could end the JavaScript
                    // string in `evaluateContent`.
                    val encodedString = URLEncoder.encode(item.first, "utf-8").replace("+", "%20")
                    val jsonBody = mapOf("content" to encodedString)

                    // Wraps the encoded text as {"content": "..."} for the page's function.
                    val jsonString = Klaxon().toJsonString(jsonBody)
                    loadContent(item.second, jsonString)
                    container.addView(item.second)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                root.context?.handleException(e)
            }
        }

        // Retries until the page has defined __fromNativeApp, then passes the content to it
        fun loadContent(
            webView: WebView?,
            content: String,
            retries: Int = 10,
            delayMs: Long = 100
        ) {
            // With the defaults, the check runs up to 10 times, 100 ms apart, so it waits about
            // one second. If the function never appears, or the WebView is null, the content is
            // never delivered and the disclaimer stays hidden.
            if (retries > 0 && webView != null) {
                webView.evaluateJavascript(
                    "(function() {\n    return typeof __fromNativeApp === 'function'; // 替換為您需要檢查的函數\n})();"
                ) { isLoaded ->
                    if (isLoaded == "true") {
                        webView.post {
                            evaluateContent(webView, content, this@NewsDetailAdapter)
                        }
                    } else {
                        // Each retry is posted to the main thread with one attempt fewer, so
                        // recursion ends at 0.
                        Handler(Looper.getMainLooper()).postDelayed({
                            loadContent(webView, content, retries - 1, delayMs)
                        }, delayMs)
                    }
                }
            }
        }
    }

    /**
     * Click handler for category tags; it forwards the category's search URL to the adapter's
     * delegate.
     */
    private class NavigationClickListener(val newsAdapter: NewsDetailAdapter, val matchCat: MatchCat) :
        View.OnClickListener {
        override fun onClick(it: View) {
            newsAdapter.delegate?.navigationTo(matchCat.catSearchUrl ?: "")
        }

    }

    /**
     * Rows are matched by tag alone, so two rows with the same tag look like the same item to
     * `DiffUtil`.
     */
    private class PairDiffCallback(
        private val oldList: List<Pair<Int, Any>>,
        private val newList: List<Pair<Int, Any>>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            return oldList[oldPosition].first == newList[newPosition].first
        }

        /**
         * Strings and lists compare by equality, and pairs compare only their second value, so a
         * web content row whose WebView is unchanged but whose text differs counts as unchanged.
         * Maps, WebViews, `SliderPictures` and mixed types always count as changed, so those rows
         * rebind on every diff.
         */
        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            val oldData = oldList[oldPosition].second
            val newData = newList[newPosition].second

            return when {
                oldData is String && newData is String ->
                    oldData == newData
                oldData is List<*> && newData is List<*> ->
                    oldData == newData
                oldData is Pair<*, *> && newData is Pair<*, *> ->
                    oldData.second == newData.second
                else ->
                    false
            }
        }
    }

    /**
     * On a throttled click, opens a YouTube fragment for the picture's video, starting at the
     * holder's last reported second and in landscape when orientation is 1. It writes the fragment
     * and its tag into the given refs so the caller can find them later, and does nothing without
     * a video or video ID.
     */
    class YoutubeFragmentOpener(val picDetail: PicDetail2, val fragmentRef: Ref.ObjectRef<Fragment> , val holder: SliderPicturesHolder, val tagRef: Ref.ObjectRef<String>, val adapter: NewsDetailAdapter) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            picDetail.youtubeVideo?.let { video ->
                video.youtubeId?.let {
                    val fragment = YouTubeViewFragment.newInstance(it, isLandscape = video.orientation == 1, autoPlay = true, currentSecond = holder.scrollSecond)
                    tagRef.element = fragment.logTag
                    fragment.delegate = holder
                    fragmentRef.element = fragment
                    showFragment(R.id.news_detail_fragment_container, fragment, adapter.newsDetailVC.childFragmentManager , tagRef.element)
                }
            }
        }
    }
    /**
     * Opens a video fragment for the picture's MP4 link, resuming from the holder's stored window
     * and position (0 when unset). It records the fragment and its tag in the refs, and does
     * nothing when the picture or its link is null.
     */
    class VideoFragmentOpener(val picDetail: PicDetail2? , val fragmentRef: Ref.ObjectRef<Fragment> , val holder: SliderPicturesHolder, val tagRef: Ref.ObjectRef<String>, val adapter: NewsDetailAdapter) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            picDetail?.mp4LinkUrl?.let {
                val fragment = VideoFragment.factory.newInstance(mp4Url =  it, currentWindow =  holder.currentWindow ?: 0, playbackPosition =  holder.playbackPosition ?: 0)
                fragment.delegate = holder
                tagRef.element = fragment.fragmentTag
                fragmentRef.element = fragment
                showFragment(R.id.news_detail_fragment_container, fragment, adapter.newsDetailVC.childFragmentManager, tagRef.element)
            }
        }
    }
    /**
     * Listener that takes an adapter and a holder explicitly. It hides the play and VR icons on
     * every scroll state change and fills in the selection, caption and icons once scrolling
     * stops. It also updates them, with click handlers, whenever `onScrolled` reports a new
     * position.
     */
    class MediaCarouselScrollListener (val adapter: NewsDetailAdapter, val holder: SliderPicturesHolder) :
        CarouselOnScrollListener {
        override fun onScrollStateChanged (
            recyclerView: RecyclerView,
            newState: Int,
            position: Int,
            carouselItem: CarouselItem?
        ) {
            //if there's scrolling, hide the play and vr icons
            Log.i(adapter.logTag , "newState:" + newState)
            Log.i(adapter.logTag , "newState position:" + position)

            // Any state change hides both icons first, so they show again only for an idle picture
            // of a matching type.
            holder.playButton.visibility = View.GONE
            holder.vrIcon.visibility = View.GONE

            // The selection comes from the item's headers, and both radio groups are checked by
            // those header IDs; the picture at this position is looked up in `picDetails`. Errors
            // are only logged.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                try{
                    //if the scroll stops, populate all the data on the UI
                    val picDetail = adapter.picDetails[position]
                    holder.selection = carouselItem?.headers?.toMutableMap()
                    carouselItem?.headers?.get("GroupIndexID")?.stringToIntOrNull()?.let {
                        holder.typeGroup.check(it)
                    }
                    carouselItem?.headers?.get("CatIndexID")?.stringToIntOrNull()?.let{
                        holder.subTypeGroup.check(it)
                    }
                    // The gradient's visibility follows whether the thumbnail caption is empty.
                    holder.gradientLayout.visibility =  (picDetail?.thumbnail?.desc?: "").emptyToInvisibleVisibility()

                    //adding margin to descText
                    holder.descText.apply {
                        layoutParams =
                            LinearLayout.LayoutParams(-1, -2).also {
                                it.setMargins(convertDimensionToPixels(context, 5f, 3),
                                    0,
                                    convertDimensionToPixels(context, 5f, 3),
                                    convertSizeDefaultUnit(context, 3f))
                            }
                    }

                    holder.descText.text = picDetail?.thumbnail?.desc?: ""

                    // Same precedence as `resolvePicPair` without the Bilibili case. MP4 and
                    // YouTube show the play button, while PDF and VR reuse the same icon view with
                    // a PDF or VR image.
                    if (picDetail?.isFloorPlan ?: false ){
                        Log.i(adapter.logTag, "picDetail: isFloorPlan")
                    }else if ( picDetail?.isMP4 ?: false){
                        Log.i(adapter.logTag, "picDetail: isMP4")
                        holder.playButton.visibility = View.VISIBLE
                    }else if ( picDetail?.isPdf ?: false){
                        Log.i(adapter.logTag, "picDetail: isPdf")
                        holder.vrIcon.visibility = View.VISIBLE
                        holder.vrIcon.setImageResource(R.drawable.pdf2)
                    }else if ( picDetail?.isVr ?: false){
                        Log.i(adapter.logTag, "picDetail: isVr")
                        holder.vrIcon.visibility = View.VISIBLE
                        holder.vrIcon.setImageResource(R.drawable.vr)
                    }else if ( picDetail?.youtubeVideo != null){
                        Log.i(adapter.logTag, "picDetail: youtubeVideo")
                        holder.playButton.visibility = View.VISIBLE
                    }else{
                        Log.i(adapter.logTag, "picDetail: PIC")
                    }
                } catch (error: Exception) {
                    Log.e(adapter.logTag, "error:"+ error.message)
                }


            }
        }

        /**
         * Runs its work only when the reported position differs from the last one handled. It then
         * rebuilds the selection from that slide's headers and sets the icons and the play
         * button's click handler by picture type. A position outside `sliderItems` throws at the
         * headers lookup.
         */
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int,
            position: Int,
            carouselItem: CarouselItem?
        ) {
            if (holder.selectedGroupId == null || holder.selectedGroupId != position){
                // Read before the `picDetails` lookup, so a slide with no picture entry still
                // updates the selection and the page label.
                holder.selection = holder.sliderItems[position].headers?.toMutableMap()

                holder.playButton.visibility = View.GONE
                holder.vrIcon.visibility = View.GONE

                (adapter.picDetails [position])?.let {picDetail->
                    when(holder.resolvePicPair(picDetail).first){
                        PICTYPE.YOUTUBE ->{
                            holder.playButton.visibility = View.VISIBLE
                            holder.playButton.setOnClickListener(
                                YoutubeClickListener(  picDetail,  holder,  adapter  )
                            )
                        }
                        PICTYPE.BILIBILI -> {
                            holder.playButton.visibility = View.VISIBLE
                            holder.playButton.setOnClickListener(
                                BilibiliClickListener( picDetail,adapter, holder )
                            )
                        }
                        PICTYPE.MP4 -> {
                            holder.playButton.visibility = View.VISIBLE
                            holder.playButton.setOnClickListener(
                                Mp4ClickListener( picDetail,holder, adapter )
                            )
                        }
                        PICTYPE.PDF->{
                            holder.vrIcon.visibility = View.VISIBLE
                            holder.vrIcon.setImageResource(R.drawable.pdf2)
                        }
                        PICTYPE.VR ->{
                            holder.vrIcon.visibility = View.VISIBLE
                            holder.vrIcon.setImageResource(R.drawable.vr)
                        }
                        else ->{

                        }
                    }

                    holder.gradientLayout.visibility =  (picDetail.thumbnail?.desc?: "").emptyToInvisibleVisibility()

                    //adding margin to descText
                    holder.descText.apply {
                        layoutParams =
                            LinearLayout.LayoutParams(-1, -2).also {
                                it.setMargins(convertDimensionToPixels(context, 5f, 3),
                                    0,
                                    convertDimensionToPixels(context, 5f, 3),
                                    convertSizeDefaultUnit(context, 3f))
                            }
                    }

                    holder.descText.text = picDetail.thumbnail?.desc?: ""
                }

                // Remembers the handled position and updates the label; for example, position 0 of
                // 4 shows "1/4".
                holder.selectedGroupId = position
                holder.pageText.text = "${position + 1}/${holder.sliderItems.size}"
            }
        }
        /**
         * Asks `BilibiliVideoService` to resolve the Bilibili page URL into an MP4 URL, then opens
         * it through `openVideo`. Nothing happens when the video or its Bilibili URL is missing.
         */
        class BilibiliClickListener(
            private val picDetail: PicDetail2,
            private val adapter: NewsDetailAdapter,
            private val holder: SliderPicturesHolder
        ): ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                picDetail.youtubeVideo?.let{
                    it.bilibiliUrl?.let { url ->
                        BilibiliVideoService().requestVideoUrl(url) { _, mp4Url ->
                            openVideo(adapter, holder, mp4Url)
                        }
                    }
                }
            }
            companion object{
                /**
                 * Opens a video fragment for the resolved URL, resuming from the holder's stored
                 * window and position. The holder is set as the delegate so it receives new
                 * positions. A null URL opens nothing but is still logged.
                 */
                fun openVideo(
                    adapter: NewsDetailAdapter,
                    holder: SliderPicturesHolder,
                    mp4Url: String?
                ) {
                    mp4Url?.let {
                        val fragment = VideoFragment.factory.newInstance(
                            mp4Url = mp4Url,
                            currentWindow = holder.currentWindow ?: 0,
                            playbackPosition = holder.playbackPosition ?: 0L
                        )
                        fragment.delegate = holder
                        showFragment(
                            container = R.id.news_detail_fragment_container,
                            fragment = fragment,
                            fragmentManager = adapter.newsDetailVC.childFragmentManager,
                            TAG = "VideoVC"
                        )
                    }
                    Log.i(adapter.logTag, "mp4Url: $mp4Url")
                }
            }
        }
        /**
         * Opens the YouTube fragment for the picture's video at the holder's last reported second,
         * with the holder as the delegate so it receives the next playback second.
         */
        class YoutubeClickListener(
            private val picDetail: PicDetail2,
            private val holder: SliderPicturesHolder,
            private val adapter: NewsDetailAdapter
        ): ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                picDetail.youtubeVideo?.let { video ->
                    video.youtubeId?.let {
                        val fragment =
                            YouTubeViewFragment.newInstance(
                                it,
                                isLandscape = video.orientation == 1,
                                autoPlay = true,
                                currentSecond = holder.scrollSecond
                            )
                        fragment.delegate = holder
                        showFragment(
                            R.id.news_detail_fragment_container,
                            fragment,
                            adapter.newsDetailVC.childFragmentManager,
                            "VideoVC"
                        )
                    }
                }
            }
        }
        /**
         * Opens the video fragment for the picture's MP4 link, resuming from the holder's stored
         * window and position, or 0 when unset.
         */
        class Mp4ClickListener(
            private val picDetail: PicDetail2,
            private val holder: SliderPicturesHolder,
            private val adapter: NewsDetailAdapter
        ): ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                picDetail.mp4LinkUrl?.let {
                    val fragment =
                        VideoFragment.factory.newInstance(
                            mp4Url = it,
                            currentWindow = holder.currentWindow ?: 0,
                            playbackPosition = holder.playbackPosition ?: 0L
                        )
                    fragment.delegate = holder
                    showFragment(
                        R.id.news_detail_fragment_container,
                        fragment,
                        adapter.newsDetailVC.childFragmentManager,
                        "VideoVC"
                    )
                }
            }
        }
    }
}
