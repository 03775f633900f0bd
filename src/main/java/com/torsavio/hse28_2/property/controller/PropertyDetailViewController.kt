package com.torsavio.hse28_2.property.controller

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.changelog.cell.OwnerActionState
import app.picture.PicDetail2
import app.picture.SliderPictures
import app.property.listing.toggleFavourite
import app.search.AppNavigation
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.picturegallery.controller.PictureGalleryViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDetailDataModel
import com.torsavio.hse28_2.property.model.PropertyDetailDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyOwnerActionDataModel
import com.torsavio.hse28_2.property.model.PropertyOwnerActionDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Contact
import com.torsavio.hse28_2.property.model.propertyListItem.ContactDataSet
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailTablePair
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType
import java.net.URLDecoder

/**
 * A listing's detail page: loads the render from the listing's detail URL (PropertyDetailDataModel)
 * and shows its pictures and videos, title, price, address, areas, header links, mortgage figure,
 * description, facts, estate counts, map point, contacts and, on the owner's own listing, the owner's
 * actions. A render handed in by the opener (list row, comment, preview) shows at once; the loaded
 * one replaces it and goes back to the opener's delegate for its row. Links and the page's buttons
 * act through [DetailActionHost].
 */
class PropertyDetailViewController : ErrorHandlingFragment(), PropertyDetailDataModelDelegate, AppNavigationDataModelDelegate,
    PropertyOwnerActionDataModelDelegate, PropertyDetailActionDataModelDelegate {

    val logTag = "PropertyDetailVC"

    var detailRender: DetailRender? = null
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
    var pictures: MutableList<String> = mutableListOf()
    var position: Int = -1
    var delegate: PropertyDetailViewControllerDelegate? = null
    var backAction: (() -> Unit)? = null
    var completionAction: (() -> Unit)? = null
    /** "0" unless the opener left an action to run once the listing has loaded ([propertyDetailPendingAction], see checkPendingState). */
    var buyRentTag: String = "0"
    var propertyDetailPendingAction: (() -> Unit)? = null

    private var detailUrl: String? = null
    private var showImmediately = true
    private var isPreview = false
    private var refreshLayout: SwipeRefreshLayout? = null

    private val dataModel: PropertyDetailDataModel by lazy { PropertyDetailDataModel(requireContext()).also { it.delegate = this } }
    private val navigationModel: AppNavigationDataModel by lazy { AppNavigationDataModel(requireContext()).also { it.delegate = this } }
    private val ownerModel: PropertyOwnerActionDataModel by lazy { PropertyOwnerActionDataModel(requireContext()).also { it.delegate = this } }
    private val actionModel: PropertyDetailActionDataModel by lazy { PropertyDetailActionDataModel(requireContext()).also { it.delegate = this } }
    val actionHost: DetailActionHost by lazy { DetailActionHost(this) }

    companion object {
        /** [showImmediately]: a render handed in shows before the detail loads; [isPreview]: only the handed-in render shows (form preview). */
        fun newInstance(url: String?, showImmediately: Boolean = true, isPreview: Boolean = false): PropertyDetailViewController =
            PropertyDetailViewController().apply {
                arguments = Bundle().apply {
                    putString("detailUrl", url)
                    putBoolean("showImmediately", showImmediately)
                    putBoolean("isPreview", isPreview)
                }
            }

        fun createWithArgs(url: String, showImmediately: Boolean): PropertyDetailViewController = newInstance(url, showImmediately)
    }

    /**
     * What the detail page's cards and buttons act through: the page itself, its fragment managers
     * (forms, players and web pages open in its property_detail_fragment_container) and its url_check
     * navigation. The picture gallery reports back to it which contact it counted.
     */
    class DetailActionHost(private val page: PropertyDetailViewController) : PictureGalleryViewControllerDelegate {
        /** Opens a card's or button's link through the app's url_check navigation. */
        inner class LinkOpener {
            fun openUrl(url: String) = page.navigationModel.checkAppUrl(url)
            fun open(url: String?) {
                if (!url.isNullOrEmpty()) openUrl(url)
            }
        }

        val delegate = LinkOpener()
        val activity: FragmentActivity? get() = page.activity
        val fragment: Fragment get() = page
        @get:JvmName("childManager")
        val fragmentManager: FragmentManager get() = page.childFragmentManager
        fun getFragmentManager(): FragmentManager = page.childFragmentManager
        fun controller(): PropertyDetailViewController = page
        fun hostFragment(): Fragment = page
        fun getHostFragment(): Fragment = page
        fun hostFragmentManager(): FragmentManager = page.childFragmentManager
        fun detailRender(): DetailRender? = page.detailRender
        @get:JvmName("currentDetailRender")
        val detailRender: DetailRender? get() = page.detailRender
        fun getDetailRender(): DetailRender? = page.detailRender
        fun urlOpener(): LinkOpener = delegate
        /** The map search opened from the page: it names the listing's estate and address, and the page as its source. */
        fun mapSearchKeyword(): String? = page.detailRender?.detailCatName
        fun mapSearchSource(): String = page.logTag
        val googlePlaceAddress: String? get() = page.detailRender?.detail_address
        fun ownerViewModel(): OwnerActions = OwnerActions()

        /**
         * Opens the listing form for [action] (edit, copy or renew) of the listing [adId] over the page, when the owner's
         * flag for it ([allowed]) is set.
         */
        fun openPropertyForm(action: PropertyFormDataModel.ACTION, adId: String, allowed: Boolean) {
            if (!allowed || !page.isAdded) return
            val form = PropertyFormTypeViewController()
            form.setAction(action)
            form.adId = adId
            form.setSourceIndex(R.id.property_detail_fragment_container)
            // once the form and its steps are closed, the page shows the listing as they left it
            val level = page.childFragmentManager.backStackEntryCount
            page.childFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
                override fun onBackStackChanged() {
                    if (page.childFragmentManager.backStackEntryCount > level) return
                    page.childFragmentManager.removeOnBackStackChangedListener(this)
                    if (page.isAdded) page.requestDetail()
                }
            })
            AppUtils.showFragment(R.id.property_detail_fragment_container, form, page.childFragmentManager, form.pageTag)
        }

        /** While an owner action or a reload runs, taps on the pictures open nothing. */
        @get:JvmName("busy")
        val isBusy: Boolean get() = page.ownerModel.busy || page.refreshLayout?.isRefreshing == true
        fun isBusy(): Boolean = isBusy

        /** The gallery's whatsappCounted: whether this page has already counted a WhatsApp contact. */
        val isAdsEnabled: Boolean get() = isWhatsappTracked

        // The contact buttons log their first tap of each kind once per page (not on a preview).
        var isWhatsappTracked = false
        var isWechatTracked = false
        private var callTracked = false
        private var smsTracked = false
        fun isWhatsAppLogged() = isWhatsappTracked
        fun setWhatsAppLogged(logged: Boolean) { isWhatsappTracked = logged }
        fun isWeChatLogged() = isWechatTracked
        fun setWeChatLogged(logged: Boolean) { isWechatTracked = logged }

        /** The contact footer's counter of contact taps (detail_action statistic_inc). */
        class ContactFooter(private val actionModel: PropertyDetailActionDataModel) {
            companion object {
                fun actionDataModel(footer: ContactFooter): PropertyDetailActionDataModel = footer.actionModel
            }
        }

        /** One contact's row: the page dials and texts for it, and its taps are counted by the page's action model. */
        class ContactViewHolder(val controller: PropertyDetailViewController, val hostView: View, private val actionModel: PropertyDetailActionDataModel) {
            companion object {
                fun actionModelOf(group: ContactViewHolder): PropertyDetailActionDataModel = group.actionModel
            }
        }

        /** The row holding the leave-message button. */
        class LeaveMessageViewHolder(val view: View)

        /** The owner's actions on the listing (property.apiUrls.form_action btn* through PropertyOwnerActionDataModel). */
        inner class OwnerActions {
            fun setHiddenStatus(adId: String, hidden: Boolean) = page.ownerModel.setHidden(adId, hidden)
            fun setRentStatus(adId: String, rent: Boolean) = page.ownerModel.setRent(adId, rent)
            fun setSoldStatus(adId: String, sold: Boolean) = page.ownerModel.setSold(adId, sold)
            /** [held]: the listing's current hold flag (the model sends the opposite). */
            fun setHold(adId: String, held: Boolean) = page.ownerModel.setHold(adId, held)
            fun pushStatus(adId: String) = page.ownerModel.pushAd(adId)
            fun deleteAd(adId: String) = page.ownerModel.deleteAd(adId)
            fun checkRank(adId: String) = page.ownerModel.checkRank2(adId)
            fun transferProperty(adId: String) = page.ownerModel.transferAdsView2(adId)
        }

        /**
         * The picture carousel's type buttons (pictures, videos, floor plans, VR), its video and VR
         * overlays and its counter; the YouTube player tells it where playback stopped, so the next
         * one resumes there.
         */
        class CarouselSetup(
            val carouselView: CarouselView,
            val picButton: TextView,
            val youtubeButton: TextView,
            val floorPlanButton: TextView,
            val vrButton: TextView,
            val youtubeContainer: View,
            val vrContainer: View,
            val counter: TextView,
        ) : YouTubeViewControllerDelegate {
            var currentSecond = 0f
            private var currentIndex = 0
            private var shownType: Property_Key.PICTYPE? = null

            /** The item the carousel shows now. */
            fun setCurrentIndex(index: Int) {
                currentIndex = index
            }

            /** The type of the item shown now, whose button is highlighted. */
            fun showPicType(type: Property_Key.PICTYPE) {
                shownType = type
            }

            override fun didYouTubeView(currentSecond: Float) {
                this.currentSecond = currentSecond
            }

            companion object {
                /** The second the next YouTube player starts at. */
                fun scaleOf(setup: CarouselSetup): Float = setup.currentSecond
                /** The carousel the full-screen slider keeps in step. */
                fun extraFieldsOf(setup: CarouselSetup): CarouselView = setup.carouselView
            }
        }

        /**
         * What the carousel's viewers share: the picture set, the mp4 and VR overlays, the count of
         * items, and where the last video and YouTube clip stopped (the players report it back).
         */
        class MediaActions(
            private val host: DetailActionHost,
            private val carouselView: CarouselView,
            private val sliderPictures: SliderPictures?,
            private val mp4View: View,
            private val vrView: View,
            private val picCount: Int,
            private val setup: CarouselSetup,
        ) : ImgeSliderViewControllerDelegate, VideoViewControllerDelegate, YouTubeViewControllerDelegate {
            private var currentWindow: Int? = null
            private var playbackPosition: Long? = null

            /** An item's type and its link or video id (empty when the type needs none), checked in this order. */
            fun picEntry(pickDetail: PicDetail2): Pair<Property_Key.PICTYPE, String> = when {
                pickDetail.isFloorPlan == true -> Property_Key.PICTYPE.FLOORPLAN to ""
                pickDetail.isMP4 == true -> Property_Key.PICTYPE.MP4 to (pickDetail.mp4LinkUrl ?: "")
                pickDetail.isPdf == true -> Property_Key.PICTYPE.PDF to (pickDetail.pdfLinkUrl ?: "")
                pickDetail.isVr == true -> Property_Key.PICTYPE.VR to (pickDetail.vrLinkUrl ?: "")
                pickDetail.youtubeVideo == null -> Property_Key.PICTYPE.PIC to ""
                else -> Property_Key.PICTYPE.YOUTUBE to (pickDetail.youtubeVideo?.videoId ?: "")
            }

            fun getCarouselData(): CarouselView = carouselView
            fun getAppNavData(): SliderPictures? = sliderPictures
            fun getMp4View(): View = mp4View
            fun getVrView(): View = vrView
            fun getPicCount(): Int = picCount
            fun getPosition(): Int? = currentWindow
            fun getTimeStemp(): Long? = playbackPosition
            fun getCurrentSecond(): Float = setup.currentSecond

            /**
             * The gallery's contact button: the first contact's WhatsApp when a phone has it, else its
             * WeChat id when it has one, else its first phone.
             */
            fun buildContactDataSet(render: DetailRender, resources: Resources): ContactDataSet? {
                val contact = render.detailContacts?.firstOrNull() ?: return null
                val whatsapp = contact.displayPhones?.firstOrNull { it.haswhatsapp }
                val data = ContactDataSet(id = render.detailAdid, detailTimeStamp = render.detailTimeStamp,
                    detailIsStatisticCount = render.detailIsStatisticCount, headMsg = contact.displayName)
                when {
                    whatsapp != null -> data.apply {
                        action = PropertyDetailActionDataModel.ACTION.whatsapp
                        counted = host.isWhatsappTracked
                        logEventKey = "android_property_contact_whatsapp"
                        text = resources.getString(R.string.detail_contact_whatsapp)
                        phoneNume = whatsapp.call
                        message = whatsapp.defaultMessageWebWhatsapp
                    }
                    !contact.displayWeChatId.isNullOrEmpty() -> data.apply {
                        action = PropertyDetailActionDataModel.ACTION.wechat
                        counted = host.isWechatTracked
                        logEventKey = "android_property_contact_wechat"
                        text = resources.getString(R.string.detail_contact_wechat)
                        wechatId = contact.displayWeChatId
                        message = contact.displayDefaultMessage
                    }
                    else -> data.apply {
                        action = PropertyDetailActionDataModel.ACTION.phone
                        counted = host.callTracked
                        logEventKey = "android_property_contact_phone"
                        text = resources.getString(R.string.detail_contact_call)
                        phoneNume = contact.displayPhones?.firstOrNull()?.call
                    }
                }
                return data
            }

            override fun didSelectPic(select: Int) {
                carouselView.currentPosition = select
            }

            override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
                this.currentWindow = currentWindow
                this.playbackPosition = playbackPosition
            }

            override fun didYouTubeView(currentSecond: Float) {
                setup.currentSecond = currentSecond
            }

            companion object {
                /** The window the next mp4 player starts in. */
                fun currentSecondOf(media: MediaActions): Int? = media.currentWindow
                /** The position (ms) the next mp4 player starts at. */
                fun startPositionOf(media: MediaActions): Long? = media.playbackPosition
                /** The second the next YouTube player starts at. */
                fun scaleOf(media: MediaActions): Float = media.getCurrentSecond()
                /** The listing's picture set (its name captions the VR page). */
                fun pictureOf(media: MediaActions): SliderPictures? = media.sliderPictures
            }
        }

        /** The gallery's favourite button: removes the listing from its buy / rent favourites, or adds it (as a list row's star does). */
        override fun didClickFav() {
            val render = page.detailRender ?: return
            toggleFavourite(page.context, render.detailBuyRent.findBuyRentByTag() == Property_Key.BuyRent.RENT, render.detailAdid)
        }

        /** The gallery counted (or not) a contact of the listing: the page does not count that kind again. */
        override fun isCounted(action: PropertyDetailActionDataModel.ACTION?, counted: Boolean) {
            if (!counted) return
            when (action) {
                PropertyDetailActionDataModel.ACTION.whatsapp -> isWhatsappTracked = true
                PropertyDetailActionDataModel.ACTION.wechat -> isWechatTracked = true
                PropertyDetailActionDataModel.ACTION.phone -> callTracked = true
                PropertyDetailActionDataModel.ACTION.sms -> smsTracked = true
                null -> {}
            }
        }

        companion object {
            fun navigationModelOf(host: DetailActionHost): AppNavigationDataModel = host.page.navigationModel
            fun ownerActions(host: DetailActionHost): OwnerActions = host.ownerViewModel()
            fun webNavigatorOf(host: DetailActionHost): LinkOpener = host.delegate
            fun isLoggingDisabled(host: DetailActionHost): Boolean = host.page.isPreview
            /** A preview's taps are neither logged nor counted. */
            fun isBlocked(host: DetailActionHost): Boolean = host.page.isPreview
            fun submitOwnerAction(host: DetailActionHost, action: PropertyFormDataModel.ACTION, adId: String, allowed: Boolean) =
                host.openPropertyForm(action, adId, allowed)
            fun isCallTracked(host: DetailActionHost): Boolean = host.callTracked
            fun setCallTracked(host: DetailActionHost, tracked: Boolean) { host.callTracked = tracked }
            fun isSmsTracked(host: DetailActionHost): Boolean = host.smsTracked
            fun setSmsTracked(host: DetailActionHost, tracked: Boolean) { host.smsTracked = tracked }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            detailUrl = it.getString("detailUrl")
            showImmediately = it.getBoolean("showImmediately", true)
            isPreview = it.getBoolean("isPreview", false)
        }
        if (backAction == null) backAction = { if (isAdded && !parentFragmentManager.isStateSaved) parentFragmentManager.popBackStack() }
        if (!isPreview) requireActivity().onBackPressedDispatcher.addCallback(this, ControllerBackCallback(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_property_detail_view_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)
        loadingLayout = view.findViewById(R.id.fl_loading)
        view.findViewById<View>(R.id.rl_tool_bar_back).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                backAction?.invoke()
            }
        })
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).also {
            it.isEnabled = !isPreview
            it.setOnRefreshListener { requestDetail() }
        }
        detailRender?.takeIf { showImmediately || isPreview }?.let { showDetail(it) }
        if (!isPreview) requestDetail()
    }

    private fun requestDetail() {
        val url = detailUrl ?: detailRender?.detailUrl
        if (url.isNullOrEmpty()) {
            refreshLayout?.isRefreshing = false
            return
        }
        if (refreshLayout?.isRefreshing != true) loadingLayout?.setVisibleOrGone(true)
        retryAction = { requestDetail() }
        dataModel.requestData(url)
    }

    private fun showDetail(render: DetailRender) {
        val page = view ?: return
        page.findViewById<TextView>(R.id.tv_tool_bar_title).text = render.detailCatName
        setTextOrHide(page.findViewById(R.id.tv_detail_title), render.detailTitle)
        setTextOrHide(page.findViewById(R.id.tv_detail_price), render.detailPriceDesc)
        setTextOrHide(page.findViewById(R.id.tv_detail_address), render.detail_address)
        setTextOrHide(page.findViewById(R.id.tv_detail_area),
            listOf<String?>(render.detailSalesArea, render.detailSalesAreaUnitPrice, render.detailRoom).filter { !it.isNullOrEmpty() }.joinToString("  "))
        setTextOrHide(page.findViewById(R.id.tv_detail_desc), render.detailDesc)
        val table = page.findViewById<LinearLayout>(R.id.ll_detail_table_pairs)
        table.removeAllViews()
        render.detailTablePairs?.forEach { pair ->
            table.addView(TextView(page.context).apply { text = "${pair.name ?: ""}: ${pair.value ?: ""}" })
        }
        showShare(page, render)
        showPictures(page, render)
        showHeaderNavigations(page, render)
        showMortgage(page, render)
        showEstateCounts(page, render)
        // The map point (MapClickListener) and the address (MapTabClickListener) open the listing's map.
        setTextOrHide(page.findViewById(R.id.tv_detail_map), render.googleMap?.label?.let { getString(R.string.detail_map, it) })
        render.googleMap?.let { map ->
            page.findViewById<View>(R.id.tv_detail_map).setOnClickListener(MapClickListener(actionHost, map))
            page.findViewById<View>(R.id.tv_detail_address).setOnClickListener(
                MapTabClickListener(actionHost, DetailTablePair(render.detailCatName, render.detail_address) to map))
        }
        showContacts(page, render, render.detailContacts)
        showContactActions(page, render)
        showOwner(page, render)
    }

    /** The toolbar's share: the listing's share message through the system's share sheet. */
    private fun showShare(page: View, render: DetailRender) {
        val share = page.findViewById<TextView>(R.id.tv_detail_share)
        val message = render.detailShareMessage
        share.setVisibleOrGone(message != null && !isPreview)
        share.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                AppUtils.shareText(activity, message?.shareMsgTitleRaw, message?.shareMsgs?.whatsapp ?: message?.shareMsgDescRaw)
            }
        })
    }

    /**
     * The pictures and videos (SliderPictures, in group and category order): the carousel opens the
     * tapped item (PicCarouselListener), its type buttons and counter follow the scroll
     * (CarouselScrollListener), and a video or VR item shows its play overlay.
     */
    private fun showPictures(page: View, render: DetailRender) {
        val frame = page.findViewById<View>(R.id.fl_detail_pictures)
        val picDetails = mutableMapOf<Int, PicDetail2>()
        render.sliderPictures?.sliderPictureCatGroups?.forEach { group ->
            group.sliderPictureCats?.forEach { cat -> cat.pics?.forEach { picDetails[picDetails.size] = it } }
        }
        frame.setVisibleOrGone(picDetails.isNotEmpty())
        if (picDetails.isEmpty()) return
        val container = page.findViewById<FrameLayout>(R.id.fl_imgCrl)
        container.removeAllViews()
        val carousel = CarouselView(page.context, null).apply {
            setLifecycle(viewLifecycleOwner.lifecycle)
            setShowTopShadow(false)
            setShowBottomShadow(false)
            setShowCaption(false)
            setShowIndicator(false)
            setShowNavigationButtons(false)
            setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            setCarouselGravity(CarouselGravity.CENTER)
            setCarouselType(CarouselType.BLOCK)
            setAutoPlay(false)
            setInfiniteCarousel(false)
        }
        val setup = DetailActionHost.CarouselSetup(carousel,
            page.findViewById(R.id.tv_pic_count), page.findViewById(R.id.tv_youtube_count),
            page.findViewById(R.id.tv_floor_plan_count), page.findViewById(R.id.tv_vr_count),
            page.findViewById(R.id.img_preview_play), page.findViewById(R.id.img_vr), page.findViewById(R.id.tv_pic_page))
        val media = DetailActionHost.MediaActions(actionHost, carousel, render.sliderPictures, page.findViewById(R.id.img_mp4_play),
            page.findViewById(R.id.img_vr), picDetails.size, setup)
        val items = mutableListOf<CarouselItem>()
        val picInfos = mutableListOf<PicInfo>()
        val counts = linkedMapOf<Property_Key.PICTYPE, Int>()
        picDetails.values.forEach { pic ->
            val (type, link) = media.picEntry(pic)
            items.add(CarouselItem(imageUrl = pic.main?.url ?: "", caption = pic.main?.description ?: ""))
            picInfos.add(PicInfo(pic.main?.url ?: "", pic.main?.description, type, link.ifEmpty { null }, pic.thumbnail?.url, pic.youtubeVideo?.isYoutubeShort == 1))
            counts[type] = (counts[type] ?: 0) + 1
        }
        // Each type's button shows its count and brings its first item into view.
        listOf(Triple(Property_Key.PICTYPE.PIC, setup.picButton, R.drawable.slr_camera), Triple(Property_Key.PICTYPE.YOUTUBE, setup.youtubeButton, R.drawable.youtube),
            Triple(Property_Key.PICTYPE.FLOORPLAN, setup.floorPlanButton, R.drawable.floor_plan), Triple(Property_Key.PICTYPE.VR, setup.vrButton, R.drawable.vr)).forEach { (type, button, icon) ->
            val count = counts[type] ?: 0
            button.setVisibleOrGone(count > 0)
            button.text = count.toString()
            // Icon and size before the carousel's layout: its scroll listener restyles the buttons during layout, too late to resize them.
            button.applyTextViewStyleDefaults(context = page.context, textColorResId = R.color.color_white, imageColorResId = R.color.color_white, drawableResId = icon, 17, 1)
            button.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    carousel.currentPosition = picInfos.indexOfFirst { it.type == type }
                }
            })
        }
        carousel.setOnScrollListener(CarouselScrollListener(picInfos, setup, items, actionHost))
        carousel.setCarouselListener(PicCarouselListener(actionHost, picDetails, media, render, carousel))
        carousel.setData(items)
        container.addView(carousel)
        setup.counter.text = "1/${items.size}"
    }

    /** The listing's header links (estate page, its deals, ...), each opening its app navigation. */
    private fun showHeaderNavigations(page: View, render: DetailRender) {
        val flex = page.findViewById<FlexboxLayout>(R.id.fb_detail_header_navigations)
        flex.removeAllViews()
        render.headerNavigations?.forEach { item ->
            flex.addView(actionButton(flex, item.name, ShareClickListener(actionHost, item.key to (item.name to item.appPoiner))))
        }
        flex.setVisibleOrGone(flex.childCount > 0)
    }

    /** A sale's monthly repayment at the usual loan, opening the calculator with the listing's figures. */
    private fun showMortgage(page: View, render: DetailRender) {
        val mortgage = page.findViewById<TextView>(R.id.tv_detail_mortgage)
        val desc = listOf<String?>(render.detailMortageDesc1, render.detailMortageDesc2).filter { !it.isNullOrEmpty() }.joinToString(" ")
        mortgage.setTextOrHide(desc.takeIf { it.isNotEmpty() && render.mortgageCal != null }?.let { getString(R.string.detail_mortgage, it) })
        mortgage.setOnClickListener(MortgageClickListener(render, actionHost))
    }

    /** The estate's listings for sale and for rent, and its deals. */
    private fun showEstateCounts(page: View, render: DetailRender) {
        val buy = page.findViewById<TextView>(R.id.tv_detail_cat_total_buy)
        val rent = page.findViewById<TextView>(R.id.tv_detail_cat_total_rent)
        val deals = page.findViewById<TextView>(R.id.tv_detail_cat_transaction)
        buy.setTextOrHide(render.catTotalBuy?.takeIf { !render.catTotalBuyUrl.isNullOrEmpty() }?.let { getString(R.string.detail_cat_total_buy, it) })
        rent.setTextOrHide(render.catTotalRent?.takeIf { !render.catTotalRentUrl.isNullOrEmpty() }?.let { getString(R.string.detail_cat_total_rent, it) })
        deals.setVisibleOrGone(render.catTransactionDataAppPointer != null)
        buy.setOnClickListener(CatTotalBuyClickListener(render, actionHost))
        rent.setOnClickListener(CatTotalRentClickListener(render, actionHost))
        deals.setOnClickListener(CatTransactionClickListener(render, actionHost))
        page.findViewById<View>(R.id.ll_detail_estate_counts)
            .setVisibleOrGone(buy.visibility == View.VISIBLE || rent.visibility == View.VISIBLE || deals.visibility == View.VISIBLE)
    }

    /**
     * The advertiser's contacts: photo, name and licence, and their call, SMS, WhatsApp and WeChat
     * buttons (each counted with detail_action statistic_inc when the listing counts its contacts).
     */
    private fun showContacts(page: View, render: DetailRender, contacts: List<Contact>?) {
        val list = page.findViewById<LinearLayout>(R.id.ll_detail_contacts)
        list.removeAllViews()
        val withTracking = render.detailIsStatisticCount && !isPreview
        contacts?.forEach { contact ->
            val row = layoutInflater.inflate(R.layout.property_detail_contact_item, list, false)
            val group = DetailActionHost.ContactViewHolder(this, row, actionModel)
            row.findViewById<TextView>(R.id.property_detail_contact_displayName).text = contact.displayName
            setTextOrHide(row.findViewById(R.id.property_detail_contact_displayEAAPersonalLicence), contact.displayEAAPersonalLicence)
            val avatar = row.findViewById<ImageView>(R.id.property_detail_contact_Avatar)
            if (!contact.displayAvatarUrl.isNullOrEmpty()) {
                Glide.with(avatar).load(AppUtils.getImageUrlWithCookies(contact.displayAvatarUrl)).placeholder(R.drawable.image_loading_photo).into(avatar)
            }
            avatar.setOnClickListener(AvatarClickListener(contact, actionHost))
            val phones = contact.displayPhones.orEmpty().filter { !it.call.isNullOrEmpty() }
            val calls = phones.map { (it.call ?: "") to (it.defaultMessageWebSms ?: "") }
            val texts = phones.filter { it.hasSMS }.map { (it.call ?: "") to (it.defaultMessageWebSms ?: contact.displayDefaultMessage ?: "") }
            val whatsapp = phones.firstOrNull { it.haswhatsapp && !it.callWhatsapp.isNullOrEmpty() }
            row.findViewById<View>(R.id.detail_contact_call).apply {
                setVisibleOrGone(calls.isNotEmpty() && !contact.displayIsPhoneHidden)
                setOnClickListener(ContactButtonClickListener(calls, R.string.contactInfo_action_call, withTracking, group,
                    render.detailAdid, render.detailTimeStamp, actionHost))
            }
            row.findViewById<View>(R.id.detail_contact_sms).apply {
                setVisibleOrGone(texts.isNotEmpty() && !contact.displayIsPhoneHidden)
                setOnClickListener(ContactButtonClickListener(texts, R.string.contactInfo_action_sms, withTracking, group,
                    render.detailAdid, render.detailTimeStamp, actionHost))
            }
            val footer = DetailActionHost.ContactFooter(actionModel)
            row.findViewById<View>(R.id.detail_contact_whatsapp).apply {
                setVisibleOrGone(whatsapp != null)
                if (whatsapp != null) setOnClickListener(WhatsAppClickListener(actionHost, footer, render, (whatsapp.call ?: "") to (whatsapp.callWhatsapp ?: "")))
            }
            row.findViewById<View>(R.id.detail_contact_wechat).apply {
                setVisibleOrGone(!contact.displayWeChatId.isNullOrEmpty())
                setOnClickListener(WeChatClickListener(actionHost, footer, render, (contact.displayWeChatId ?: "") to (contact.displayDefaultMessage ?: "")))
            }
            list.addView(row)
        }
    }

    /** The enquiry form, the leave-message form, the remind notes and the complaint form. */
    private fun showContactActions(page: View, render: DetailRender) {
        val live = !isPreview
        page.findViewById<View>(R.id.tv_detail_enquiry).apply {
            setVisibleOrGone(live && !render.detailContacts.isNullOrEmpty())
            setOnClickListener(EnquiryClickListener(render, actionHost))
        }
        page.findViewById<View>(R.id.tv_detail_leave_message).apply {
            setVisibleOrGone(live && render.detailLeaveMessageStatus != null)
            setOnClickListener(LeaveMessageClickListener(render, actionHost, DetailActionHost.LeaveMessageViewHolder(this)))
        }
        page.findViewById<TextView>(R.id.tv_detail_remind_notes).apply {
            setTextOrHide(render.detailNotes?.remindNotesTitle?.takeIf { !render.detailRemindNotesHtml.isNullOrEmpty() })
            setOnClickListener(RemindNotesClickListener(render, actionHost))
        }
        page.findViewById<View>(R.id.tv_detail_complaint).apply {
            setVisibleOrGone(live && !render.detailNotes?.complaintFormTitle.isNullOrEmpty())
            setOnClickListener(ComplaintClickListener(actionHost, render))
        }
    }

    /** The owner's own listing: its status and the actions its flags allow. */
    private fun showOwner(page: View, render: DetailRender) {
        val owner = render.owner?.takeIf { render.detailIsOwner && !isPreview }
        page.findViewById<View>(R.id.ll_detail_owner).setVisibleOrGone(owner != null)
        val actions = page.findViewById<FlexboxLayout>(R.id.fb_detail_owner_actions)
        actions.removeAllViews()
        owner ?: return
        page.findViewById<TextView>(R.id.tv_detail_owner_status).text = getString(R.string.detail_owner_status, owner.statusDesc)
        val pair = owner to OwnerActionState(owner, render.detailIsLandlord)
        val context = requireContext()
        val isBuy = render.detailBuyRent.equals(Property_Key.BuyRent.BUY.tag, ignoreCase = true)
        fun add(shown: Boolean, label: Int, listener: View.OnClickListener) {
            if (shown) actions.addView(actionButton(actions, getString(label), listener))
        }
        add(owner.isEditable, R.string.owner_edit, EditClickListener(actionHost, pair))
        add(owner.isCopyAble, R.string.owner_copy, OwnerCopyClickListener(actionHost, pair))
        add(owner.isRenewAble, R.string.owner_renew, OwnerRenewClickListener(actionHost, pair))
        add(owner.isHiddenAble, if (owner.statusHidden) R.string.property_owner_hidden_un else R.string.property_owner_hidden,
            HiddenToggleClickListener(pair, context, actionHost))
        add(isBuy && owner.isSoldAble, if (owner.statusSold) R.string.property_owner_sold_un else R.string.property_owner_sold,
            SoldToggleClickListener(pair, context, actionHost))
        add(!isBuy && owner.isRentedAble, if (owner.statusRent) R.string.property_owner_rent_un else R.string.property_owner_rent,
            RentToggleClickListener(pair, context, actionHost))
        add(owner.isHoldAble, if (owner.statusHoldbyUser) R.string.property_owner_unhold else R.string.property_owner_hold,
            OwnerHoldClickListener(pair, context, actionHost))
        add(owner.isPushAble, R.string.owner_push, OwnerStatusPushListener(context, pair, actionHost))
        add(owner.isCheckRankAble, R.string.owner_property_check_rank, CheckRankClickListener(context, actionHost, pair))
        add(owner.isTransferAble, R.string.owner_property_transfer, TransferClickListener(context, actionHost, pair))
        add(owner.isDeleteAble, R.string.owner_delete, OwnerDeleteClickListener(context, actionHost, pair))
    }

    private fun actionButton(parent: ViewGroup, label: String?, listener: View.OnClickListener): TextView =
        (layoutInflater.inflate(R.layout.property_detail_action_button, parent, false) as TextView).apply {
            text = label
            setOnClickListener(listener)
        }

    /** Dials [phone] once [permission] (CALL_PHONE) is granted; without it, it is asked for and the tap is to be repeated. */
    fun requestPermission(phone: String, permission: String, smsBody: String) {
        if (!isAdded) return
        if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), 42)
            return
        }
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /** Opens the messages app on [attachment] (sms:number) with [message] (URL-encoded) as its text. */
    fun sendSms(message: String, attachment: Uri) {
        if (!isAdded) return
        startActivity(Intent(Intent.ACTION_SENDTO, attachment).putExtra("sms_body", URLDecoder.decode(message, "UTF-8")))
    }

    override fun didRecieveDataUpdate(searchRender: SearchRender?) {
        Log.i(logTag, "[didRecieveDataUpdate] ${searchRender?.searchAdid}")
        refreshLayout?.isRefreshing = false
        checkPendingState()
        if (!isAdded) return
        val render = searchRender?.detail ?: return
        detailRender = render
        if (mobilePageChannel == null) mobilePageChannel = findChannelByTag(render.mobilePageChannel)
        showDetail(render)
        delegate?.didDataUpdate(searchRender, position)
        runCompletionAction()
    }

    /** A contact tap was counted: contacts the answer reveals (a hidden phone) replace the shown ones. */
    override fun didIncrementCounter(contacts: List<Contact>?) {
        val render = detailRender ?: return
        if (isAdded && contacts != null) view?.let { showContacts(it, render, contacts) }
    }

    /** An owner action went through: its message shows, a deleted listing leaves the page, any other reloads it (a bump reloads the list too). */
    override fun didPropertyOwnerActionSubmit(tag: String?, adid: String, msg: String?, userList: List<CategoryItem2>?) {
        if (!isAdded) return
        if (!msg.isNullOrEmpty()) showMessageDialog(requireContext(), message = msg)
        if (tag == PropertyOwnerActionDataModel.TAG.transferAdsView.name) {
            // The members the listing can go to: the one picked receives it (btnTransferAds).
            val users = userList.orEmpty().filter { !it.id.isNullOrEmpty() }
            if (users.isNotEmpty()) AlertDialog.Builder(requireContext())
                .setTitle(R.string.owner_property_transfer)
                .setItems(users.map { it.name ?: it.id }.toTypedArray()) { _, which -> ownerModel.transferAds2(adid, users[which].id!!) }
                .setNegativeButton(R.string.common_cancel, null)
                .show()
        } else if (tag == PropertyOwnerActionDataModel.TAG.Delete.name) {
            delegate?.didDelete(position)
            backAction?.invoke()
        } else {
            // A bump moves the listing up its list: the list loads again, as after a delete.
            if (tag == PropertyOwnerActionDataModel.TAG.SetPush.name) delegate?.didDelete(position)
            requestDetail()
        }
    }

    override fun didPropertyOwnerActionFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) =
        didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)

    /** A link of the page (url_check answer) opens over the page, in its own container. */
    override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
        if (isAdded) appNavigation?.navigateToPage(R.id.property_detail_fragment_container, childFragmentManager, sourceFragment = this)
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        refreshLayout?.isRefreshing = false
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded) super.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
    }
}
