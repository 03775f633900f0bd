/*
 * Shows a property's picture gallery in a RecyclerView. Each PicGalleryItem becomes a row of cards
 * that preview pictures, floor plans, MP4, YouTube or Bilibili videos, PDFs and VR links. Callers
 * pass data in through the setters and then call setItems, which diffs the old and new lists and
 * sends the changes to the RecyclerView. Binding reads the setter values at bind time, so values
 * set later only reach rows that are bound again. Tapping a card opens a matching child fragment
 * in the host fragment's container, and the adapter registers itself as delegate of the slider and
 * video fragments it creates. When the last picture of the gallery is bound, a WhatsApp or WeChat
 * contact link may appear under the row.
 */
package ui.picgallery

import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.PictureGalleryCardBinding
import app.binding.PictureGalleryRowBinding
import app.picture.PicDetail2
import app.picture.SliderPictures
import app.picturegallery.PicGalleryItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.Adapter.OffsetListUpdateCallback
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.BilibiliVideoService
import com.torsavio.hse28_2.basic.picturegallery.adapter.PicGalleryAdapterDelegate
import com.torsavio.hse28_2.property.controller.PropertyDetailActionDataModel
import com.torsavio.hse28_2.property.model.propertyListItem.ContactDataSet
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R
import pdf.PdfViewFragment
import prefs.AppPreferences

/**
 * The fragment is used in three ways: its view lifecycle owns the LiveData observers, its
 * childFragmentManager hosts the viewers opened on tap, and its context builds actionDataModel in
 * init.
 */
class PicGalleryAdapter(val fragment: Fragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ImgeSliderViewControllerDelegate, VideoViewControllerDelegate, YouTubeViewControllerDelegate {
    /**
     * Works out the smallest set of insert, remove, move and change notifications that turns
     * oldList into newList. The caller must already have stored newList in items, because the
     * RecyclerView rebinds from items while these notifications are applied.
     */
    fun dispatchDiff(
        oldList: List<PicGalleryItem>,
        newList: List<PicGalleryItem>
    ) {

        // Items count as the same entry when their index fields match, and as unchanged when they
        // are equal. For example, an item with index 3 whose fields differ gives a change
        // notification at its position, not a remove plus an insert.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getNewListSize(): Int = newList.size
            override fun getOldListSize(): Int = oldList.size
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition] == newList[newItemPosition]
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition].index == newList[newItemPosition].index
        })

        try {
            // Positions in the diff count from the first item, while with a header row the item at
            // list index i is shown at adapter position i + 1, so they are moved down past it.
            diffResult.dispatchUpdatesTo(OffsetListUpdateCallback(this, if (hasHeader) 1 else 0))
        } catch (e: Exception) {
            // If dispatching throws, the error is only logged. items already holds the new list
            // but the RecyclerView got no notification for it.
            Log.i(tag, "dispatchUpdatesTo error}")
        }
    }

    /**
     * Used as the log tag and also as the fragment tag when an ImageSliderFragment is shown.
     */
    val tag = "PicGalleryAdapter"
    /**
     * Always replaced with a fresh copy in setItems and never changed in place, so the list the
     * diff compares against stays fixed.
     */
    private var items: List<PicGalleryItem> = ArrayList()

    /**
     * Picture rows use view type 0 (picItemViewType), so any other value here keeps the header
     * apart from them.
     */
    private val headerViewType = 2
    /**
     * When true, cards load the main image URL first and fall back to the thumbnail. When false,
     * they prefer the thumbnail. Single-cell rows always prefer the main image.
     */
    var headerEnabled = true

    /**
     * Read from AppPreferences on first use and then cached, so a later change to the preference
     * does not reach this adapter. While true, contact link clicks are neither logged nor counted,
     * but the link still opens.
     */
    private val isInSafeIp: Boolean by lazy { checkInSafeIp() }

    private fun checkInSafeIp(): Boolean {
        return AppPreferences.getBoolean("isInSafeIP", false)
    }

    /**
     * Both lists are copied with toList, so if the caller later changes the list it passed in,
     * neither the stored items nor the diff baseline change.
     */
    fun setItems(items: List<PicGalleryItem>) {
        val oldItems = this.items.toList() // copy old list
        this.items = items.toList()        // set new list
        dispatchDiff(oldItems, this.items)
    }

    /**
     * Width of a normal card in pixels. A normal card is width wide and width * 0.8 high, and a
     * single-cell card is twice as wide plus one margin.
     */
    fun setWidth(width : Int){
        this.width = width
    }

    private var width: Int = 0
    /**
     * Position of the picture to highlight once after binding. It is reset to 0 after the
     * highlight plays, and 0 never triggers a highlight.
     */
    private var selectedPos = 0


    /**
     * Receives openPicGallery requests from the floor-plan and special first-picture taps and from
     * didSelectPic.
     */
    var picGalleryDelegate: PicGalleryAdapterDelegate? = null
        private set
    fun setPicGalleryDelegate( d: PicGalleryAdapterDelegate?) {
        this.picGalleryDelegate =d
    }


    /**
     * A contact click is only counted when both adid and detailTimeStamp are non-empty. The
     * whatsapp URL is also the gate for showing the WhatsApp link at all.
     */
    private var adid: String? = null
    private var whatsappUrl: String? = null
    private var detailTimeStamp: String? = null

    fun setAdInfo(adid: String?, whatsappUrl: String?, detailTimeStamp: String?, ) {
        this.adid = adid
        this.whatsappUrl = whatsappUrl
        this.detailTimeStamp = detailTimeStamp
    }

    /**
     * Its action decides whether the last row shows a WhatsApp link, a WeChat link or none. It
     * also supplies the WeChat id and message for the copy dialog.
     */
    private var contactData: ContactDataSet? = null
    fun setContactData(contactData: ContactDataSet?) {
        this.contactData = contactData
    }

    /**
     * Shared by every row's contact link: once one click has been counted, later clicks are not
     * counted again until setActionClicked(false) is called.
     */
    var actionClicked = false
        private set
    private var actionDataModel: PropertyDetailActionDataModel? = null

    fun setActionClicked(k: Boolean){
        this.actionClicked = k
    }

    /**
     * A negative selection asks the delegate to open the full gallery after a 100 ms delay on the
     * main thread. Zero and positive values are ignored.
     */
    override fun didSelectPic(select: Int) {
        if (select < 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                picGalleryDelegate?.openPicGallery()
            }, 100)
        }
    }

    /**
     * Playback position and YouTube progress reported by the video fragments are not kept.
     */
    override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {}

    override fun didYouTubeView(currentSecond: Float) {}


    /**
     * One extra position is reserved for the header when hasHeader is true. For example, 5 items
     * give 6 positions.
     */
    override fun getItemCount(): Int {
        if (hasHeader) {
            return items.size + 1
        }
        return items.size
    }

    /**
     * Only affects cards bound after this call. With it on, cards show a description taken from
     * the main image, or from the thumbnail when the main description is empty.
     */
    fun setShowFloorplan(m: Boolean) {
        this.showFloorplan = m
    }

    //Picture Layout Type
    private var picItemViewType = 0

    /**
     * When true, picture cards use FIT_CENTER. When false, they use CENTER_CROP.
     */
    private var picViewType = false
    /**
     * Maps each picture position to its detail. Its entries, in map iteration order, become the
     * pages of the slider opened on tap, and its size decides which picture counts as the last.
     */
    private var positionPicDetail: Map<Int, PicDetail2>? = null
    /**
     * Only changes cards bound later. Use setPicViewTypeAll to also update cards already on
     * screen.
     */
    fun setPicViewType(z: Boolean) {
        picViewType = z
    }

    /**
     * Stores everything the slider and the contact links need. The selectedPos passed here is the
     * picture that gets the one-time fade highlight.
     */
    fun setSliderData(
        pictures: SliderPictures?,
        positionPicDetail: Map<Int, PicDetail2>,
        title: String?,
        selectedPos: Int,
    ) {
        sliderPictures = pictures
        this.positionPicDetail = positionPicDetail
        this.title = title
        this.selectedPos = selectedPos
    }

    private var title: String? = null

    //Picture Layout with Header
    private var hasHeader = false
    /**
     * Read during binding to choose the floor-plan description text.
     */
    var showFloorplan = false
        private set
    /**
     * Passed on to the slider fragment. It also provides the VR reminder text and the link word
     * and share word shown on the contact links.
     */
    private var sliderPictures: SliderPictures? = null

    /**
     * Only position 0, and only when hasHeader is true, is the header. Every other position is a
     * picture row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && hasHeader) {
            return headerViewType
        }
        return picItemViewType
    }

    /**
     * Maps an adapter position to an item by subtracting 1 when a header occupies position 0. With
     * a header, position 4 shows items[3].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == picItemViewType) {
            if (holder is PicViewHolder) {
                try {
                    if (hasHeader) {
                        val item = this.items.get(position - 1)
                        holder.bindItem(item)
                    } else {
                        val item = this.items.get(position)
                        holder.bindItem(item)
                    }
                } catch (e: Exception) {
                    // Any exception while binding, including an out-of-range index, is caught and
                    // printed. The row then keeps whatever it showed before.
                    println(e.toString() + "\njava.lang.Object cannot be cast to")
                }
            }
        } else if (getItemViewType(position) == headerViewType) {
            if (holder is HeaderViewHolder) {
                holder.bindHeader()
            }
        }
    }

    /**
     * Holds one LiveData per picture position, so setPicViewTypeAll can switch the scale type of
     * cards already bound. When a position is bound again, its old entry is overwritten.
     */
    private val liveDataMap = mutableMapOf<Int, MutableLiveData<Boolean>>()

    /**
     * Any view type other than the picture type gets the header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == picItemViewType) {
            val binding = PictureGalleryRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PicViewHolder(binding)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.estate_list_header, parent, false)
            return HeaderViewHolder(view)
        }
    }

    /**
     * Stores the flag for future binds and pushes it to every registered LiveData. Each card's
     * observer then switches its image between FIT_CENTER and CENTER_CROP right away.
     */
    fun setPicViewTypeAll(z: Boolean) {
        picViewType = z
        liveDataMap.forEach { (_, liveData) ->
            liveData.value = z
        }
    }

    /**
     * Builds a row by inflating one card per picture detail into tagsList. The row is rebuilt from
     * scratch on every bind.
     */
    inner class PicViewHolder(val binding: PictureGalleryRowBinding) : RecyclerView.ViewHolder(binding.root) {

        private var containerId = R.id.pic_gallery_fragment_container

        /**
         * LiveData this holder is observing, kept so their observers can be removed on the next
         * bind. Without this, a recycled row would keep reacting for cards it no longer shows.
         */
        private val boundLiveData = mutableListOf<MutableLiveData<Boolean>>()

        /**
         * Gives the slider a type name and a link for each page. Checks run in order: floor plan,
         * MP4, PDF, VR, YouTube, then plain picture, so a detail flagged both as floor plan and
         * MP4 counts as a floor plan. Floor plans and pictures get an empty link.
         */
        private fun picTypeOf(picDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> {
            return if (picDetail.isFloorPlan == true) {
                Property_Key.PICTYPE.FLOORPLAN to ""
            } else if (picDetail.isMp4 == true) {
                Property_Key.PICTYPE.MP4 to (picDetail.mp4LinkUrl ?: "")
            } else if (picDetail.isPdf == true) {
                Property_Key.PICTYPE.PDF to (picDetail.pdfLinkUrl ?: "")
            } else if (picDetail.isVr == true) {
                Property_Key.PICTYPE.VR to (picDetail.vrLinkUrl ?: "")
            } else if (picDetail.youtubeVideo != null) {
                Property_Key.PICTYPE.YOUTUBE to (picDetail.youtubeVideo?.videoId  ?: "")
            } else {
                Property_Key.PICTYPE.PIC to("")
            }
        }

        /**
         * With an empty icon, this only sets the text or hides the view. Otherwise it writes the
         * icon, a space and the text, where a null text becomes an empty string.
         */
        private fun setIconText(itv: IconicsTextView, icon: String, str: String?) {
            itv.gravity = Gravity.START
            if (icon.length == 0) {
                AppUtils.setTextOrHide(itv, str)
                return
            }
            val boldString = SpannableString("$icon ${str ?: ""}")
            val size = RelativeSizeSpan(0.9f)
            // Only the first character of the combined text is set to 90% size.
            boldString.setSpan(size, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            itv.text = boldString
        }


        fun bindItem(item: PicGalleryItem) {
            // Removes the previous cards and observers before rebuilding, so a recycled holder
            // does not pile up cards or observers.
            binding.tagsList.removeAllViews()
            boundLiveData.forEach { it.removeObservers(fragment.viewLifecycleOwner) }
            boundLiveData.clear()

            // Set on every card, so after the loop it reflects only the last picture in the list.
            var hasLastItem = false
            if ((item.picDetailList?.size ?: 0 ) > 0) {
                // Only the first item of a group shows a title, with any "default" text removed
                // from it. Other items get an empty title.
                if (item.firstIndex) {
                    AppUtils.setTextIfNotBlank(binding.itemTitle, item.name?.replace("default", "") ?: "")
                } else {
                    AppUtils.setTextOrHide(binding.itemTitle, "")
                }

                val margin2 = AppUtils.dpToPixels(binding.root.context, 8)

                // True only when the first item of a group has exactly one picture. Its card is
                // enlarged, and it always prefers the main image URL.
                val isSingleCell = item.picDetailList?.size == 1 && item.firstIndex

                // Reused across iterations
                val singleCellParams = if (isSingleCell) {
                    // Double cell size when only one image
                    val width = this@PicGalleryAdapter.width * 2 + margin2
                    // Height comes from the first value of getScreenSize. For example, 1080 gives
                    // (1080 − 30) × 0.6 = 630 px. If the conversion gives null, 270 dp is used
                    // instead.
                    val heightPx = AppUtils.doubleToIntOrNull((AppUtils.getScreenSize(binding.root.context).first - 30) * 0.6) ?: AppUtils.dpToPixels(binding.root.context, 270)

                    FrameLayout.LayoutParams(
                        width,
                        heightPx
                    ).apply {
                        marginStart = margin2
                    }
                } else {
                    // A normal card keeps a 5:4 shape. For example, a width of 300 gives 300 × 240
                    // px, both with an 8 dp start margin.
                    FrameLayout.LayoutParams(
                        width,
                        (width * 0.8).toInt()
                    ).apply {
                        marginStart = margin2
                    }
                }

                item.picDetailList?.forEachIndexed { idx, pd ->

                    val imageWidth = if (idx % 2 == 0) width else ViewGroup.LayoutParams.WRAP_CONTENT
                    val imageBinding = PictureGalleryCardBinding
                        .inflate(LayoutInflater.from(binding.root.context), binding.root, false)
                    val card = imageBinding.root
                    card.setPadding(1, 1, 1, 1)




                    // The same LayoutParams object is given to every card in this row.
                    card.layoutParams = singleCellParams

                    // Gives each card a light-gray 1-unit stroke with corners of 3 dp in pixels,
                    // and a transparent fill.
                    card.background = AppUtils.createCornerStrokeDrawable(card.context,
                        R.color.transparent, R.color.transparent, R.color.color_lightgray, 1,
                        3 * card.context.resources.displayMetrics.density)

                    // An empty preferred URL falls back to the other one, and if both are missing
                    // the URL is an empty string, so Glide shows the error drawable.
                    val imageUrl = if (headerEnabled || isSingleCell) {
                        if (pd?.main?.url.isNullOrEmpty()) {
                            pd?.thumbnail?.url ?: ""
                        } else {
                            pd?.main?.url ?: ""
                        }
                    } else {
                        if (pd?.thumbnail?.url.isNullOrEmpty()) {
                            pd?.main?.url ?: ""
                        } else {
                            pd?.thumbnail?.url ?: ""
                        }
                    }

                    val img = imageBinding.picImage

                    // YouTube, MP4 and VR cards fill single cells but fit inside normal cells.
                    // They register no LiveData, so setPicViewTypeAll does not affect them.
                    if (pd?.youtubeVideo != null || pd?.isMp4 == true || pd?.isVr == true) {
                        if (isSingleCell) {
                            img.scaleType = ImageView.ScaleType.CENTER_CROP
                        } else {
                            img.scaleType = ImageView.ScaleType.FIT_CENTER
                        }
                    } else {
                        if (picViewType) {
                            img.scaleType = ImageView.ScaleType.FIT_CENTER
                        } else {
                            img.scaleType = ImageView.ScaleType.CENTER_CROP
                        }

                        // Created empty, so the observer only runs after setPicViewTypeAll sets a
                        // value.
                        var liveData = MutableLiveData<Boolean>()
                        // The observer is tied to the host fragment's view lifecycle and is
                        // removed when this holder is bound again.
                        liveData.observe(fragment.viewLifecycleOwner) { z ->
                            Log.i(tag, "picViewType: $z ${pd?.position}")
                            if (z) {
                                img.scaleType = ImageView.ScaleType.FIT_CENTER
                            } else {
                                img.scaleType = ImageView.ScaleType.CENTER_CROP
                            }
                        }
                        boundLiveData.add(liveData)
                        // A detail without a position is not registered, so setPicViewTypeAll
                        // cannot reach that card.
                        pd?.position?.let {
                            liveDataMap.put(it, liveData)
                        }
                    }

                    img.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    // The image is loaded untransformed, so the ImageView scale type alone decides
                    // how it is cropped or fitted. The loading drawable is used both while loading
                    // and on failure.
                    Glide.with(img.context).load(AppUtils.getImageUrlWithCookies(imageUrl)).apply(RequestOptions().dontTransform())
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageBinding.picImage)


                    // Floor-plan rows show an 11 sp description from the main image. When that is
                    // empty, the thumbnail's description is used, and the text is hidden when both
                    // are absent.
                    if (showFloorplan) {
                        containerId = R.id.pic_gallery_fragment_container_for_floorplan

                        imageBinding.descText.textSize = 11F
                        if (!pd?.main?.description.isNullOrEmpty()) {
                            AppUtils.setTextOrHide(imageBinding.descText, pd?.main?.description)
                        } else {
                            AppUtils.setTextOrHide(imageBinding.descText, pd?.thumbnail?.desc ?: "")
                        }
                    }

                    // On tap, picks a viewer fragment for this detail, then shows it with the
                    // chosen tag in the host fragment's pic_gallery_fragment_container. Branches
                    // that leave child null open nothing here.
                    val clickListener = object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            var child: Fragment? = null
                            var tag = ""
                            // Types are tested in order: floor plan, MP4, PDF, VR, special first
                            // floor plan, and then YouTube or plain picture. Only the first match
                            // runs.
                            if (pd?.isFloorPlan == true) {
                                Log.i(this@PicGalleryAdapter.tag, "picDetail: isFloorPlan")


                                containerId = R.id.pic_gallery_fragment_container_for_floorplan


                                // A floor plan whose item leads to the gallery opens the gallery
                                // through the delegate. Otherwise it opens the slider over all
                                // pictures.
                                if (item.toGallery) {
                                    // Go back to the gallery
                                    picGalleryDelegate?.openPicGallery()
                                } else {

                                    val imgePaths = mutableListOf<String>()
                                    val imgeDescs = mutableListOf<String>()
                                    val imgeTypes = ArrayList<String>()
                                    val imgeLinks = ArrayList<String>()
                                    // Details stored as null are skipped, so the slider can have
                                    // fewer pages than the map has keys. A missing URL or
                                    // description becomes an empty string.
                                    positionPicDetail?.forEach { _, value ->
                                        if (value != null) {
                                            imgePaths.add(value.main?.url ?: "")
                                            imgeDescs.add(value.main?.description ?: "")
                                            imgeTypes.add(picTypeOf(value).first.name)
                                            imgeLinks.add(picTypeOf(value).second)
                                        }
                                    }

                                    // The slider opens at this card's position, or at 0 when the
                                    // position is missing. It reports back through this adapter as
                                    // its delegate.
                                    child = ImageSliderFragment.newInstance(
                                        ArrayList(imgePaths),
                                        ArrayList(imgeDescs),
                                        pd?.position ?: 0,
                                        false,
                                        imgeTypes,
                                        imgeLinks,
                                        title,
                                        true,
                                        fragment,
                                        null,
                                        sliderPictures
                                    ).apply {
                                        delegate = this@PicGalleryAdapter
                                    }
                                    tag = this@PicGalleryAdapter.tag
                                }

                            } else if (pd?.isMp4 == true) {
                                // An MP4 detail without a link URL opens nothing.
                                Log.i(this@PicGalleryAdapter.tag, "picDetail: isMP4")
                                pd?.mp4LinkUrl?.let {
                                    val videoFragment = VideoFragment.VideoPlayerFactory.newInstance(
                                        videoUrl = it,
                                        currentWindow = 0,
                                        playbackPosition = 0L,
                                    )
                                    videoFragment.delegate = this@PicGalleryAdapter
                                    tag = videoFragment.logTag
                                    child = videoFragment
                                }
                            } else if (pd?.isPdf == true) {
                                Log.i(this@PicGalleryAdapter.tag, "picDetail: isPdf")
                                pd?.pdfLinkUrl?.let {
                                    val pdfFragment = PdfViewFragment.newInstance(
                                        url = it,
                                        title = title ?: "PDF",
                                        subTitle = "PDF",
                                    )
                                    tag = pdfFragment.logTag
                                    child = pdfFragment
                                }
                            } else if (pd?.isVr == true) {
                                Log.i(this@PicGalleryAdapter.tag, "picDetail: isVr")
                                pd?.vrLinkUrl?.let {

                                    // The VR viewer shows the slider data's VR reminder, or empty
                                    // text when none is set.
                                    val vrReminderEs = sliderPictures?.detailVrReminder ?: ""

                                    val webViewFragment = WebViewFragment.create(
                                        vrLink = it,
                                        title = title ?: "VR",
                                        reminder = vrReminderEs
                                    )
                                    tag = webViewFragment.logTag
                                    child = webViewFragment
                                }
                            } else if (pd?.isSpecialFloorPlanFirst == true) {
                                // This case opens the full gallery through the delegate instead of
                                // a fragment.
                                child = null
                                picGalleryDelegate?.openPicGallery()
                            } else {
                                // Any remaining detail without a YouTube video is a plain picture
                                // and opens the same slider as floor plans do.
                                if (pd?.youtubeVideo == null) {
                                    Log.i(this@PicGalleryAdapter.tag, "picDetail: PIC")
                                    val imgePaths = mutableListOf<String>()
                                    val imgeDescs = mutableListOf<String>()
                                    val imgeTypes = ArrayList<String>()
                                    val imgeLinks = ArrayList<String>()
                                    positionPicDetail?.forEach { _, value ->
                                        if (value != null) {
                                            imgePaths.add(value.main?.url ?: "")
                                            imgeDescs.add(value.main?.description ?: "")
                                            imgeTypes.add(picTypeOf(value).first.name)
                                            imgeLinks.add(picTypeOf(value).second)
                                        }
                                    }
                                    child = ImageSliderFragment.newInstance(
                                        ArrayList(imgePaths), ArrayList(imgeDescs),
                                        pd?.position ?: 0, false, imgeTypes, imgeLinks, title,
                                        true, fragment,
                                        null,
                                        sliderPictures
                                    ).apply {
                                        delegate = this@PicGalleryAdapter
                                    }
                                    tag = this@PicGalleryAdapter.tag
                                } else {
                                    Log.i(this@PicGalleryAdapter.tag, "picDetail: youtubeVideo")

                                    val videoline = pd?.youtubeVideo
                                    videoline?.let {

                                        // Only the "youtube" and "bilibili" platforms are handled.
                                        // Any other value, or a missing id or URL, opens nothing.
                                        if (it.platform == "youtube") {
                                            videoline.videoId?.let {
                                                val youTubeFragment = YouTubeViewFragment.newInstance(
                                                    youtubeId = it, isLandscape = false,
                                                    autoPlay = true, currentSecond = 0.toFloat(),
                                                    isYoutubeShort =  (videoline.shortFlag == 1)
                                                )
                                                tag = youTubeFragment.logTag
                                                youTubeFragment.delegate = this@PicGalleryAdapter
                                                child = youTubeFragment
                                            }
                                        } else if (it.platform == "bilibili") {

                                            videoline.bilibiliUrl?.let {

                                                // The Bilibili request hands back an MP4 URL through
                                                // a callback, so the video fragment is shown inside
                                                // it rather than by the shared step below. When no
                                                // URL comes back, only the log line runs and the
                                                // error message is not shown.
                                                BilibiliVideoService().requestVideoUrl(
                                                    bvid = it
                                                ) { dialogErrorMsg, mp4Url ->
                                                    if (mp4Url != null) {
                                                        val f = VideoFragment.VideoPlayerFactory.newInstance(
                                                            videoUrl = mp4Url,
                                                            currentWindow = 0,
                                                            playbackPosition = 0L
                                                        )
                                                        tag = f.logTag
                                                        f.delegate = this@PicGalleryAdapter
                                                        child = f
                                                        AppUtils.showFragment(
                                                            R.id.pic_gallery_fragment_container,
                                                            f,
                                                            fragment.childFragmentManager, tag
                                                        )
                                                    }
                                                    Log.i(
                                                        this@PicGalleryAdapter.tag,
                                                        "mp4Url: $mp4Url"
                                                    )
                                                }

                                            }
                                        }
                                    }
                                }


                            }

                            // Shows the chosen viewer. Its tag is the adapter tag for the slider,
                            // or the fragment's logTag for the others.
                            child?.let {
                                AppUtils.showFragment(
                                    R.id.pic_gallery_fragment_container,
                                    it,
                                    fragment.childFragmentManager, tag
                                )
                            }



                        }
                    }
                    val vrImage = imageBinding.vrImage
                    val vrBackImage = imageBinding.vrBackImage
                    val imageInfoLayout = imageBinding.imageInfoLayout
                    val previewPlayButton = imageBinding.previewPlayButton


                    // Sets the overlays: floor plans show the info layout only when they lead to
                    // the gallery, MP4 and YouTube cards show the play button, PDF and VR cards
                    // show their badge drawable, and plain pictures show nothing.
                    if (pd?.isFloorPlan == true) {
                        vrImage.visibility = View.GONE
                        vrBackImage.visibility = View.GONE
                        previewPlayButton.visibility = View.GONE

                        if (item.toGallery) {
                            imageInfoLayout.visibility = View.VISIBLE
                        } else {
                            imageInfoLayout.visibility = View.GONE
                        }

                    } else if (pd?.isMp4 == true) {
                        vrImage.visibility = View.GONE
                        vrBackImage.visibility = View.GONE
                        previewPlayButton.visibility = View.VISIBLE

                        imageInfoLayout.visibility = View.GONE

                    } else if (pd?.isPdf == true) {

                        vrImage.setImageResource(R.drawable.pdf2)
                        vrBackImage.setImageResource(R.drawable.pdf2)

                        vrImage.visibility = View.VISIBLE
                        vrBackImage.visibility = View.VISIBLE
                        previewPlayButton.visibility = View.GONE

                        imageInfoLayout.visibility = View.GONE

                    } else if (pd?.isVr == true) {

                        vrImage.setImageResource(R.drawable.vr)
                        vrBackImage.setImageResource(R.drawable.vr)

                        vrImage.visibility = View.VISIBLE
                        vrBackImage.visibility = View.VISIBLE
                        previewPlayButton.visibility = View.GONE

                        imageInfoLayout.visibility = View.GONE
                    } else {

                        if (pd?.youtubeVideo == null) {
                            vrImage.visibility = View.GONE
                            vrBackImage.visibility = View.GONE
                            previewPlayButton.visibility = View.GONE
                            imageInfoLayout.visibility = View.GONE
                        } else {
                            vrImage.visibility = View.GONE
                            vrBackImage.visibility = View.GONE
                            imageInfoLayout.visibility = View.GONE
                            previewPlayButton.visibility = View.VISIBLE
                        }
                    }

                    // Every tappable part of the card shares one listener, so a tap on an overlay
                    // opens the same viewer as a tap on the image.
                    previewPlayButton.setOnClickListener(clickListener)
                    vrImage.setOnClickListener(clickListener)
                    imageInfoLayout.setOnClickListener(clickListener)
                    imageBinding.root.setOnClickListener(clickListener)

                    // After 500 ms, and only if the fragment is still added, the card whose
                    // position matches selectedPos fades a highlight out once. All other cards
                    // hide the highlight view.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (fragment.isAdded) {
                            if (pd?.position == selectedPos && selectedPos > 0) {
                                val anim = AnimationUtils.loadAnimation(
                                    imageBinding.selectedAnimImage.context,
                                    R.anim.fade_out
                                )
                                imageBinding.selectedAnimImage.visibility = View.VISIBLE
                                anim.setAnimationListener(object : Animation.AnimationListener {
                                    override fun onAnimationStart(p0: Animation?) {}
                                    override fun onAnimationEnd(p0: Animation?) {
                                        imageBinding.selectedAnimImage.visibility = View.GONE
                                    }

                                    override fun onAnimationRepeat(p0: Animation?) {}
                                })
                                imageBinding.selectedAnimImage.startAnimation(anim)
                                // Resetting to 0 stops later binds from playing the highlight
                                // again, because 0 never matches the selectedPos > 0 check.
                                selectedPos = 0
                            } else {
                                imageBinding.selectedAnimImage.visibility = View.GONE
                            }

                        }
                    }, 500)

                    // True once the last picture of the gallery has been bound
                    hasLastItem = if (positionPicDetail != null) {
                        // A picture is last when its position is one less than the map size. For
                        // example, 12 entries and position 11 gives true. A missing position
                        // counts as 1, so it only matches a map of size 2.
                        positionPicDetail!!.size == (pd?.position ?: 1) + 1
                    } else {
                        false
                    }
                    binding.tagsList.addView(imageBinding.root)
                }
            }

            // The contact link appears only on the row holding the last picture. Every other row
            // hides it, because a recycled holder may have shown it before.
            if (hasLastItem) {
                when (contactData?.action) {
                    PropertyDetailActionDataModel.ACTION.whatsapp -> {
                        if (!whatsappUrl.isNullOrEmpty()) {

                            val link = sliderPictures?.allSectionStandardLink
                            // A missing share word is appended as empty text.
                            val whatsappUrl = this@PicGalleryAdapter.whatsappUrl + " ${link?.attrFields?.addWord ?: ""}"

                            val b = binding.askNowLink
                            b.visibility = View.VISIBLE
                            b.setTextColor(AppUtils.createColorStateListFromResources(b.context,
                                R.color.color_Lighthse28green, R.color.color_hse28green, android.R.attr.state_pressed))

                            // Shows the WhatsApp icon followed by the link word from the slider
                            // data.
                            setIconText(b, "{cmd_whatsapp}", link?.showWord)


                            b.setOnClickListener(object : ThrottledClickListener() {
                                override fun onThrottledClick(v: View) {
                                    // The event is logged, and the counter is incremented when
                                    // adid and timestamp are set, only for the first counted click
                                    // outside the flagged network state. actionClicked is set to
                                    // true even when the counter is not incremented.
                                    if (!actionClicked && !isInSafeIp) {
                                        actionClicked = true
                                        v.context?.let {
                                            AppUtils.logAppEvent(it, "android_property_contact_whatsapp")
                                        }
                                        if (!adid.isNullOrEmpty() && !detailTimeStamp.isNullOrEmpty()) {
                                            actionDataModel?.incrementCounter(PropertyDetailActionDataModel.ACTION.whatsapp, adid ?: "", detailTimeStamp ?: "")
                                        }
                                    }

                                    // The link opens on every click, whether or not the click was
                                    // counted.
                                    AppUtils.openUrlPreferWhatsApp(v.context, whatsappUrl)
                                }
                            })

                        } else {
                            binding.askNowLink.visibility = View.GONE
                        }
                    }
                    // Unlike the WhatsApp link, this is shown without checking any URL. The
                    // counting on click follows the same rules.
                    PropertyDetailActionDataModel.ACTION.wechat -> {
                        val b = binding.askNowLink
                        b.visibility = View.VISIBLE
                        b.setTextColor(AppUtils.createColorStateListFromResources(b.context,
                            R.color.color_Lighthse28green, R.color.color_hse28green, android.R.attr.state_pressed))

                        val link = sliderPictures?.allSectionStandardLink
                        setIconText(b, "{cmd_wechat}", link?.showWord)


                        b.setOnClickListener(object : ThrottledClickListener() {
                            override fun onThrottledClick(v: View) {
                                if (!actionClicked && !isInSafeIp) {
                                    actionClicked = true
                                    v.context?.let {
                                        AppUtils.logAppEvent(it, "android_property_contact_wechat")
                                    }
                                    if (!adid.isNullOrEmpty() && !detailTimeStamp.isNullOrEmpty()) {
                                        actionDataModel?.incrementCounter(PropertyDetailActionDataModel.ACTION.wechat, adid ?: "", detailTimeStamp ?: "")
                                    }
                                }
                                // Opens a copy dialog pairing the WeChat id with the message
                                // followed by the share word. A missing id or message becomes
                                // empty text.
                                contactData?.let { data ->
                                    AppUtils.showCopyDialogDefaults(fragment.requireActivity(),
                                        (data.wechatId ?: "") to
                                                "${data.message ?: ""} ${sliderPictures?.allSectionStandardLink?.attrFields?.addWord ?: ""}")
                                }
                            }
                        })
                    }

                    else -> {
                        binding.askNowLink.visibility = View.GONE
                    }
                }
            } else {
                binding.askNowLink.visibility = View.GONE
            }
        }

    }

    /**
     * Binds nothing, so the header shows its inflated layout as it is.
     */
    inner class HeaderViewHolder(private val view: View): RecyclerView.ViewHolder(view) {
        fun bindHeader() { }
    }

    /**
     * Runs at construction time, so the fragment must already be attached, because requireContext
     * throws otherwise.
     */
    init {
        actionDataModel = PropertyDetailActionDataModel(fragment.requireContext())
    }

}
