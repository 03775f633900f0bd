/*
 * Shows a list of image URLs full screen with captions, a page counter, category shortcut buttons
 * and per-item play, VR or PDF buttons. It uses either a CarouselView (the default) or a
 * ViewPager2 whose page list is padded at both ends so swiping wraps around. onCreate reads the
 * lists from the saved state or the newInstance arguments. onViewCreated looks up the views,
 * builds the chosen slider and the category buttons, and each page change then goes through
 * onPageSelected or showPicture to refresh the overlay. Closing reports the final position through
 * the delegate and the picScrollingRequest fragment result before popping the back stack.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.checkOnly
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.loadImageIfValidUrl
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.logFragmentScreenView

import app.swipe.ActionRunner
import app.binding.ImageViewBinding
import app.picture.PicDetail2
import app.picture.SliderPictureCat
import app.picture.SliderPictureCatGroup
import app.picture.SliderPictures
import hk.com.squarefoot.app.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic

import androidx.appcompat.content.res.AppCompatResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

/**
 * Create instances through newInstance: onCreate reads every list and flag from the arguments
 * bundle it builds, and lifecycleOwner and imageCarousel are set only there.
 */
class ImageSliderFragment() : Fragment(),VideoViewControllerDelegate {

    /**
     * Pager mode only: the number of real images plus the two wrap pages placed before them; the
     * scroll-state handler uses it to spot the end copies.
     */
    private var pageCount = 0
    /**
     * Number of real images, used by preloadNearbyImages to map the two leading wrap pages back to
     * the last two images.
     */
    private var realCount = 0
    /**
     * Real image index last computed by preloadNearbyImages from a page position.
     */
    private var currentRealPosition = 0
    /**
     * Page index in pager mode but real image index in carousel mode; showPicture, onPageSelected
     * and the close action all read it.
     */
    private var currentPosition = 0
    /**
     * Parent back stack size recorded in onViewCreated; onBackStackChanged treats a return to this
     * size as the signal to close.
     */
    private var backStackCount = 0
    /**
     * Read from param4; when true, each page selection reposts autoSlideRunnable so the pager
     * advances every autoPlayDelay milliseconds.
     */
    private var autoSlider = false
    /**
     * Set by didFullscreen and cleared when the view or the fragment is destroyed.
     */
    var fullscreenWindow : Int? = null
    var fullscreenPlaybackPosition : Long? = null
    internal var title: String? = null
    /**
     * In onViewCreated the counter is hidden when this is false and left visible when it is true,
     * the default.
     */
    private var hidePosition: Boolean = true

    /**
     * Both this and imageCarousel are set only by newInstance and never restored from a bundle, so
     * after recreation they are null and onCreate skips registering the picScrollingRequest
     * listener.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    private  var imageCarousel: CarouselView? = null

    private var gestureDetector: GestureDetector? = null
    private var carouselContainer: FrameLayout? = null
    private var carouselView: CarouselView? = null

    /**
     * Picture from the group whose altName is floorPlanShortCut; when several exist, the last one
     * visited in onViewCreated wins. Its main URL decides when the info layout shows and when a
     * tap on the image closes the slider.
     */
    private var floorPlanItem: PicDetail2? = null
    /**
     * Chooses carousel mode over pager mode in onViewCreated, so it must be set before the view is
     * created.
     */
    var useCarousel = true
    /**
     * Posted on the main-thread handler; it only moves the pager, so it has no effect in carousel
     * mode.
     */
    private val autoSlideRunnable = Runnable { advanceToNextPage() }
    /**
     * Held in a field so onDestroyView removes the same instance that onViewCreated added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }
    var gestureListener: GestureDetector.SimpleOnGestureListener = GestureListener()
    /**
     * Returning true from onFling and onDoubleTap tells a GestureDetector using this listener that
     * those gestures were handled.
     */
    class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            return true // consume double tap
        }

    }

    /**
     * Keeps the padded pager looping: once a scroll settles on an end copy it jumps, without
     * animation, to the page that holds the same image among the middle pages. Each selected page
     * also refreshes the overlay.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // With 3 images the pages hold images 1,2,0,1,2,0 and pageCount is 5. Settling on page
            // 0 (image 1) jumps to page 3 (image 1); settling on page 4 (image 2) jumps to page 1
            // (image 2).
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                if (currentPosition == 0) {
                    pager?.setCurrentItem(pageCount - 2, false)
                    Log.i(logTag, "ViewPager2.SCROLL_STATE_IDLE:" + "-----------------")
                    Log.i(logTag, "captionList: " + (displayCaptions?.get(pageCount - 2) ?: null))
                    Log.i(logTag, "currentPosition: " + currentPosition)
                    Log.i(logTag, "setCurrentItem: " + (pageCount - 2))
                    Log.i(logTag, "ViewPager2.SCROLL_STATE_IDLE:" + "-----------------")
                } else if (currentPosition == pageCount - 1) {
                    pager?.setCurrentItem(1, false)
                    Log.i(logTag, "ViewPager2.SCROLL_STATE_IDLE:" + "--fakeSize - 1--")
                    Log.i(logTag, "captionList: " + (displayCaptions?.get(1) ?: null))
                    Log.i(logTag, "currentPosition: " + currentPosition)
                    Log.i(logTag, "setCurrentItem: " + 1)
                    Log.i(logTag, "ViewPager2.SCROLL_STATE_IDLE:" + "--fakeSize - 1---")
                }
            } else if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                // Page pageCount is the extra trailing copy of image 0 (page 5 in the 3-image
                // example), so a drag starting there first moves to page 2, which also holds image
                // 0.
                if (currentPosition == pageCount) {
                    pager?.setCurrentItem(2, false)
                    Log.i(logTag, "ViewPager2.SCROLL_STATE_DRAGGING:" + "--currentPosition == fakeSize--")
                    Log.i(logTag, "captionList: " + (displayCaptions?.get(2) ?: null))
                    Log.i(logTag, "currentPosition: " + currentPosition)
                    Log.i(logTag, "setCurrentItem: " + 2)
                    Log.i(logTag, "ViewPager2.SCROLL_STATE_DRAGGING:" + "--currentPosition == fakeSize--")
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Runs on every scroll frame, not only when a page settles.
            preloadNearbyImages(position )
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)


            // Stored first because the scroll-state handler and the close action read this page
            // index.
            currentPosition = position

            // Preload nearby images
            preloadNearbyImages(position)

            // displayCaptions is wrapped like the pages, so it is indexed by page, while typeList,
            // youtubeIdList, imageUrls and positionParams below are indexed by real image.
            val desc = displayCaptions?.get(currentPosition)


            captionView?.setTextOrHide(desc)

            positionView?.let {
                // realPositions maps a page to its image; with 3 images page 2 maps to 0 and the
                // counter reads 1 / 3, because imageUrls is the unwrapped list.
                val realPosition = realPositions?.get(currentPosition) ?: 0
                it.text = "${realPosition+1} / ${imageUrls?.size?.toString() ?: "null"}"
            }

            val realPosition = realPositions?.get(currentPosition) ?: 0
            // positionParams is keyed by picture position, which is the real image index; a
            // missing entry leaves the category buttons as they were.
            val params = positionParams[realPosition ]
            params?.get("GroupIndexID")?.stringToIntOrNull()?.let {

                val groupIndex = it
                // The group radio buttons use the group index as their view id, so checking the
                // index selects that group's button.
                selectedParams["GroupIndexID"] = groupIndex.toString()
                picTypeGroup?.check(groupIndex)

            }

            params?.get("CatIndexID")?.stringToIntOrNull()?.let {

                val catIndex = it
                selectedParams["CatIndexID"] = catIndex.toString()
                picSubTypeGroup?.check(catIndex)

            }


            if (typeList != null) {
                Log.i(logTag, "typeList: " + typeList?.get(realPositions?.get(currentPosition) ?: 0))
            }
            if (youtubeIdList != null) {
                Log.i(logTag, "youtubeIdList: " + youtubeIdList?.get(realPositions?.get(currentPosition) ?: 0))
            }

            // Every type button is hidden first so a button from the previous page does not stay
            // on a page of another type.
            previewPlayButton?.visibility =View.GONE
            vrButton?.visibility =View.GONE
            vrBackButton?.visibility =View.GONE
            imageInfoLayout?.visibility =View.GONE


            // Handle different content types
            when (typeList?.get(realPositions?.get(currentPosition) ?: 0) ) {
                "YOUTUBE" -> {
                    // youtubeIdList carries the target for every type, not only YouTube ids; a
                    // null entry shows no button, and any type not listed here leaves all buttons
                    // hidden.
                    youtubeIdList?.
                    get(realPositions?.get(currentPosition) ?: 0)
                        ?.let { videoId ->
                        previewPlayButton?.visibility = View.VISIBLE
                        previewPlayButton?.setOnClickListener(
                            YouTubeVideoClickListener(videoId, this@ImageSliderFragment)
                        )
                    }
                }
                "VR" -> {
                    youtubeIdList?.get(realPositions?.get(currentPosition) ?: 0)
                        ?.let { videoId ->
                            vrButton?.visibility = View.VISIBLE
                            vrBackButton?.visibility = View.VISIBLE
                            vrButton?.setImageResource(R.drawable.vr)
                            vrBackButton?.setImageResource(R.drawable.vr)
                            vrButton?.setOnClickListener(
                                WebPageClickListener(videoId, this@ImageSliderFragment)
                                )
                        }
                }
                "MP4" -> {
                    youtubeIdList?.get(realPositions?.get(currentPosition) ?: 0)
                        ?.let { videoId ->
                            previewPlayButton?.visibility = View.VISIBLE
                    previewPlayButton?.setOnClickListener(
                        VideoClickListener(videoId, this@ImageSliderFragment)

                            )
                        }
                }
                "PDF" -> {
                    youtubeIdList?.get(realPositions?.get(currentPosition) ?: 0)
                        ?.let { videoId ->
                            vrButton?.visibility = View.VISIBLE
                            vrBackButton?.visibility = View.VISIBLE
                            vrButton?.setImageResource(R.drawable.pdf2)
                            vrBackButton?.setImageResource(R.drawable.pdf2)
                        vrButton?.setOnClickListener(
                            PdfClickListener(videoId, this@ImageSliderFragment)
                        )}
                }
                else -> {}

            }
            // Restarting the delay on each selection means a manual swipe also resets the
            // auto-slide timer.
            if (autoSlider) {
                handler.removeCallbacks(autoSlideRunnable)
                handler.postDelayed(autoSlideRunnable, autoPlayDelay)
            }
        }
    }







    /**
     * Looked up in both modes but only given an adapter and callbacks in pager mode; every use is
     * null-safe.
     */
    private var pager: ViewPager2? = null
    /**
     * Real index of the first image to show, from param3; it is saved back unchanged, so a
     * recreated slider reopens at this image rather than the current one.
     */
    private var startPosition: Int? = null


    /**
     * When set, the next carousel bind runs clearGlideCoroutine instead of the normal load and
     * clears this flag.
     */
    internal var pendingScroll: Boolean = false
    internal var scrollingLocked: Boolean = false

    /**
     * Blocks a second download while one is running; saveDownloadedFile and the download receiver
     * reset it.
     */
    private var downloading: Boolean = false

    /**
     * Id returned by DownloadManager.enqueue, compared against the id in each completion
     * broadcast.
     */
    private var downloadReference: Long = 0

    /**
     * The unwrapped list; its size is the total shown in the counter in both modes.
     */
    private var imageUrls: List<String>? = null

    private var captions: List<String>? = null

    /**
     * Pager mode: for each page, the real image index it shows, built by wrapIntegerList.
     */
    private var realPositions: List<Int>? = null

    /**
     * Content type per real image; YOUTUBE, VR, MP4 and PDF show a button, any other value shows
     * none.
     */
    private var typeList: List<String>? = null

    private var youtubeIdList: List<String>? = null

    /**
     * Pager mode: captions wrapped the same way as the pages.
     */
    private var displayCaptions: List<String>? = null

    internal val logTag = "ImgeSliderVC"

    /**
     * Main-looper handler so the auto-slide runnable moves the pager on the UI thread.
     */
    private var handler = android.os.Handler(android.os.Looper.getMainLooper())

    private var autoPlayDelay = 5000L // 5 seconds delay for auto play


    /**
     * The JVM setter is renamed so it does not clash with the explicit setDelegate method below.
     */
    @set:JvmName("assignDelegate")
    var delegate: ImgeSliderViewControllerDelegate? = null

    fun setDelegate(delegate: ImgeSliderViewControllerDelegate?) { this.delegate = delegate }
    private var captionView: TextView? = null
    private var positionView: TextView? = null
    private var closeButton: ImageButton? = null
    private var downloadButton: ImageView? = null

    private var infiniteFragmentContainer: FrameLayout? = null

    private var previewPlayButton: ImageButton? = null

    private var vrButton: ImageView? = null
    private var vrBackButton: ImageView? = null


    private var gradientLayer: FrameLayout? = null

    private var imageInfoLayout: FrameLayout? = null
    private var picTypeLayout: FlexboxLayout? = null
    private var picSubTypeLayout: FlexboxLayout? = null
    private var picTypeGroup: RadioGroup? = null
    private var picSubTypeGroup: RadioGroup? = null
    /**
     * Category groups read from the SliderPictureCatGroups key; each picture carries its position,
     * which links it to positionParams.
     */
    internal var sliderPictureCatGroups: SliderPictures? = null

    /**
     * Maps a real image index to a string map with GroupIndexID, CatIndexID,
     * canDownloadOriginalPic ("1" or "0") and originalPicUrl, filled in onViewCreated.
     */
    private var positionParams: MutableMap<Int, MutableMap<String, String>> = mutableMapOf()
    /**
     * Currently recorded GroupIndexID and CatIndexID as strings; onPicTypeChecked compares against
     * it to tell whether the group changed.
     */
    private var selectedParams: MutableMap<String, String> = mutableMapOf()
    /**
     * Returns a new lambda on each call so it can be run directly or handed to ActionRunner; the
     * lambda does nothing once the fragment is detached.
     */
    private fun createCloseAction(): () -> Unit = {
        if (isAdded) {
            // Carousel mode, and pager mode without category data, report currentPosition
            // unchanged; the last branch reports the real image index taken from realPositions.
            if(useCarousel) {
                delegate?.didSelectPic(currentPosition)
                // Listeners for picScrollingRequest, such as the one onCreate registers for the
                // caller's carousel, receive the same position as the delegate.
                getParentFragmentManager().setFragmentResult(
                    "picScrollingRequest",
                    bundleOf(
                        "picturePosition" to currentPosition
                    )
                )
            } else if (sliderPictureCatGroups == null) {
                delegate?.didSelectPic(currentPosition)
                getParentFragmentManager().setFragmentResult(
                    "picScrollingRequest",
                    bundleOf(
                        "picturePosition" to currentPosition
                    )
                )
            } else {
                val realPosition = realPositions?.get(currentPosition) ?: 0
                delegate?.didSelectPic(realPosition)
                getParentFragmentManager().setFragmentResult(
                    "picScrollingRequest",
                    bundleOf(
                        "picturePosition" to realPosition
                    )
                )
            }
            // popBackStack is skipped while the activity is finishing.
            if (!requireActivity().isFinishing) {
                parentFragmentManager.popBackStack()
            }

        }
    }

    /**
     * Wraps downloadImage in a lambda so a click listener can run it later.
     */
    internal fun createDownloadAction(downloadUrl: String, fileName: String): () -> Unit {
        return { downloadImage(downloadUrl, fileName) }
    }


    /**
     * Starts at most one download at a time of downloadUrl into the public Downloads folder, by
     * DownloadManager from API 29 and by a manual byte download below that.
     */
    @Suppress("DEPRECATION")
    private fun downloadImage(downloadUrl: String, fileName: String) {
        Log.i(logTag, "downloadUrl:" + downloadUrl)

        // Appends an underscore, a 14-digit local timestamp and .jpg, so repeated saves of the
        // same image get distinct names.
        val dlfileName = fileName.plus("_").plus(
            SimpleDateFormat(
                "yyyyMMddHHmmss",
                Locale.getDefault()
            ).format(Date())
        ).plus(".jpg")
        val currentapiVersion = Build.VERSION.SDK_INT
        // From API 29 DownloadManager writes the file itself; older versions fetch the bytes and
        // write the file here after a permission check.
        if (currentapiVersion >= Build.VERSION_CODES.Q) {
            // API Level 29 or above
            val context = requireContext()
            val manager: DownloadManager = context.downloader();
            // A tap while a download is running is ignored.
            if (!downloading) {
                downloading = true
                // The request sends the PHPSESSID cookie that FileDownloader holds for the site,
                // so the server sees the app's session, and saves under the generated name in
                // Downloads.
                val request4: DownloadManager.Request = DownloadManager.Request(Uri.parse(downloadUrl))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setTitle(dlfileName)
                    .addRequestHeader("Cookie", "PHPSESSID=" + ServerRequest().getCookie("https://www.property.example", "PHPSESSID"))
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                    .setDescription("Downloading")
                    .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        dlfileName
                    )
                    .setMimeType("image/jpeg")
                    .setRequiresCharging(false)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)

                downloadReference = manager.enqueue(request4)
                Log.i(logTag, "downloadReference:" + downloadReference)
                // A new receiver is registered per download and unregisters itself when a
                // completion arrives; Android 13 and above need the explicit export flag argument.
                if (isAdded) {
                    if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU) {
                        requireContext().registerReceiver(
                            createDownloadReceiver(),
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                            Context.RECEIVER_EXPORTED
                        )
                    } else {
                        requireContext().registerReceiver(
                            createDownloadReceiver(),
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        )
                    }
                }

            }
        } else {
            // API Level lower (< 29)
            val activity = requireActivity()
            // When ensurePhotoPermission returns false nothing starts and downloading stays false.
            if (ensurePhotoPermission(activity)) {
                if (!downloading) {
                    downloading = true
                    var file: File? = null
                    if (dlfileName != null && !dlfileName.isEmpty()) {
                        // Only this file's name is used later; saveDownloadedFile rebuilds the
                        // path from the public Downloads directory.
                        file = File("/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS + "/",
                            dlfileName)
                    }
                    // saveDownloadedFile runs in the callback and also resets downloading.
                    ServerRequest().downloadBytes(downloadUrl) { saveDownloadedFile(file, it) }
                }
            }
        }
    }

    /**
     * Writes the downloaded bytes into the public Downloads folder under the requested file's name
     * and shows a success snackbar while attached.
     */
    @Suppress("DEPRECATION")
    private fun saveDownloadedFile(file: File? , bytes: ByteArray?) {
        // A null file skips writing but still resets downloading at the end.
        if (file != null) {
            if (file.exists()) {
                // An existing file at the given path is deleted first, so a save replaces it.
                file.delete()
            }
            val downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!downloadFolder.exists()) {
                downloadFolder.mkdir()
            }
            val downloadFile = File(downloadFolder, file.name)
            try {
                val id = downloadFile
                // A null byte array still creates an empty file and reports success.
                FileOutputStream(id).use { outputStream: OutputStream ->
                    if (bytes != null) {
                        outputStream.write(bytes)
                    }
                    outputStream.flush()
                }
                if (isAdded) {
                    Snackbar.make(
                        requireView(), String.format(
                            resources.getString(R.string.common_download_success),
                            ": /" + resources.getString(R.string.common_download)
                        ), 5000
                    ).show()
                }
                Log.d(logTag, "Download successful.")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(logTag, "Error to save file.")
            }
        }

        // Reset after success, IOException and the null-file case alike, so the next download can
        // start.
        downloading = false

    }

    /**
     * When the parent back stack shrinks back to the size recorded in onViewCreated, the close
     * action is handed to ActionRunner.
     */
    private fun onBackStackChanged() {
        if (isAdded) {
            val childBackStackEntryCount = parentFragmentManager.backStackEntryCount
            if (childBackStackEntryCount == backStackCount ) {
                ActionRunner().execute(createCloseAction())
            }
        }


    }

    /**
     * Handles a tap on a group button: the buttons sit in a FlexboxLayout, so checkOnly and the
     * RadioGroup are updated by hand, then the slider moves to the first picture of the group's
     * first category.
     */
    private fun onPicTypeClicked(picGroup: SliderPictureCatGroup?, view: View) {
        picTypeLayout?.let { checkOnly(it, view.id) }
        picTypeGroup?.check(view.id)
        val count = picGroup?.sliderPictureCats?.size?: 0
         if (count > 0) {
             if (useCarousel) {
                if (carouselView != null ) {
                    val position = picGroup?.sliderPictureCats?.get(0)?.pics?.firstOrNull()?.position?: 0
                    carouselView?.jumpToPosition(position)
                }
             } else {
                 if (pager != null) {
                     val position = picGroup?.sliderPictureCats?.get(0)?.pics?.firstOrNull()?.position?: 0
                     // Page equals picture position plus 2 because the first two pages are wrap
                     // copies; position 0 lands on page 2.
                     pager?.setCurrentItem(position + 2, false)
                 }
             }

         }
        Log.i(logTag, "fbl_pic_cat " + "rb_dynamic:" + picGroup?.index?.toString())
    }

    /**
     * Runs when the group RadioGroup's checked id changes: it records the new group, resets the
     * category to 1 when the group differs or none was recorded, and rebuilds the category buttons
     * for that group.
     */
    private fun onPicTypeChecked(view: View, params: LinearLayout.LayoutParams, picGroup: SliderPictureCatGroup?, rg_pic_type: RadioGroup, checkedId: Int) {
        val  dynamicRadioButtonId = rg_pic_type.checkedRadioButtonId

        Log.i(logTag, "fbl_pic_cat " + "rg_pic_type:" + dynamicRadioButtonId +  "  rg_pic_type.checkedRadioButtonId" + picTypeGroup?.checkedRadioButtonId?.toString() )

        selectedParams["GroupIndexID"]?.stringToIntOrNull()?.let {
            if (it != rg_pic_type.checkedRadioButtonId)
            {
                selectedParams["GroupIndexID"] = rg_pic_type.checkedRadioButtonId.toString()
                selectedParams["CatIndexID"] = 1.toString()

            }
        } ?: run {
            selectedParams["GroupIndexID"] = rg_pic_type.checkedRadioButtonId.toString()
            selectedParams["CatIndexID"] = 1.toString()

        }

        picSubTypeLayout?.removeAllViews()

        // These strings shadow the RadioGroup parameter from here on.
        val rg_pic_type  = selectedParams?.get("GroupIndexID")
        val rg_pic_sub_type  = selectedParams?.get("CatIndexID")

        // Finds the group whose index, turned into a string, equals the recorded GroupIndexID.
        val sliderPictureCats =

            sliderPictureCatGroups?.sliderPictureCatGroups?.find{ it?.index?.toString() == rg_pic_type}?.sliderPictureCats


        // Category buttons appear only for groups with more than one category, and only for
        // categories with showShortCutBtn set.
        if ((sliderPictureCats?.size?: 0) > 1) {
            picSubTypeLayout?.visibility = View.VISIBLE
            picSubTypeGroup?.setOnCheckedChangeListener(null)
            sliderPictureCats?.forEach { cat ->
                if (cat != null && cat.showShortCutBtn) {
                    val generatedId = View.generateViewId()
                    val radioButton = RadioButton(view.context).apply {
                        // The category index doubles as the view id so check(catIndex) elsewhere
                        // finds this button; a null index gets a generated id.
                        id = cat.index ?: generatedId
                        setPadding(20,8,20,8)
                        gravity = (Gravity.CENTER)
                        layoutParams = params
                        text = cat.title
                        textSize = 14f
                        setTextColor(createColorStateListFromResources(
                            context,
                            R.color.color_white,
                            R.color.color_LightDarkGray,
                            android.R.attr.state_checked
                        )


                        )

                        background = AppCompatResources.getDrawable(
                            context,
                            R.drawable.pic_sub_type_button_selector
                        )

                        buttonDrawable = AppCompatResources.getDrawable(
                            context,
                            R.color.transparent
                        )


                        // Pre-checks the button whose index matches the recorded CatIndexID, which
                        // is "1" right after a group change.
                        if (rg_pic_sub_type == cat.index.toString())
                        {
                            isChecked = true
                        }

                        setOnClickListener {
                            view ->
                            onPicSubTypeClicked(cat, picGroup, view)
                        }

                        // The checked-change listener is replaced on every button built;
                        // onPicSubTypeChecked only logs.
                        picSubTypeGroup?.setOnCheckedChangeListener(null)
                        picSubTypeGroup?.setOnCheckedChangeListener { group, checkedId ->
                            onPicSubTypeChecked(group, checkedId)
                        }


                    }

                    // Add the RadioButton to the RadioGroup
                    picSubTypeLayout?.addView(radioButton)
                }}
        }

    }

    /**
     * Same flow as onPicTypeClicked, but jumps to this category's own first picture.
     */
    private fun onPicSubTypeClicked(cat: SliderPictureCat, picGroup: SliderPictureCatGroup?, view: View) {
        picSubTypeLayout?.let { checkOnly(it, view.id) }
        picSubTypeGroup?.check(view.id)
        val count = cat.pics?.size?: 0
        if (count > 0) {
                if (cat.pics?.get(0) != null) {

                    if (useCarousel) {
                        if (carouselView != null) {
                            val position = cat.pics?.firstOrNull()?.position ?: 0
                            carouselView?.jumpToPosition(position)
                        }
                    } else {
                        if (pager != null) {
                            val position =cat.pics?.firstOrNull()?.position ?: 0
                            pager?.setCurrentItem(position + 2, false)
                        }
                    }
                }

        }
        Log.i(logTag, "fbl_pic_cat " + "rb_dynamic:" + picGroup?.index?.toString())
    }

    private fun onPicSubTypeChecked(rg_pic_sub_type: RadioGroup, checkedId: Int) {
        Log.i(logTag, "fbl_pic_cat_sub " + "rg_pic_type:" + rg_pic_sub_type.checkedRadioButtonId +  "  rg_pic_sub_type.checkedRadioButtonId" + rg_pic_sub_type.checkedRadioButtonId )
    }
    /**
     * Each call builds a new receiver that handles one ACTION_DOWNLOAD_COMPLETE broadcast and then
     * unregisters itself.
     */
    private fun createDownloadReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    // For the enqueued download, the status column queried from DownloadManager
                    // picks the success or failure snackbar; other statuses show nothing.
                    if (downloadId == downloadReference) {
                        val query: DownloadManager.Query = DownloadManager.Query()
                        query.setFilterById(downloadReference)
                        val manager: DownloadManager = context.downloader()
                        val cursor: Cursor? = manager.query(query)
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                val columnIndex: Int = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                                    if (isAdded) {
                                        Snackbar.make(
                                            requireView(), String.format(
                                                resources.getString(R.string.common_download_success),
                                                ": /" + resources.getString(R.string.common_download)
                                            ), 5000
                                        ).show()
                                    }
                                } else if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                                    Log.i(logTag, "STATUS_FAILED")
                                    if (isAdded) {
                                        Snackbar.make(
                                            requireView(),
                                            R.string.payment_history_download_fail,
                                            3000
                                        )
                                            .show()
                                    }
                                }
                            }
                            cursor.close()
                        }
                        context.unregisterReceiver(this)
                    } else {
                        // A completion for another download id unregisters this receiver and
                        // returns before the state below is reset.
                        context.unregisterReceiver(this)
                        return
                    }
                }
                // Reached after the matching download, or for a broadcast with another action,
                // clearing the id and allowing a new download.
                downloadReference = 0
                downloading = false
            }
        }
    }
    /**
     * Refreshes the overlay for a real image index, the carousel's counterpart to onPageSelected;
     * captions, typeList, youtubeIdList and positionParams are all indexed directly by position.
     */
    fun showPicture(position: Int) {
        try {

            // Set before the lookups so the close action and onScrolled see the new position even
            // if a later step throws.
            currentPosition = position

            val desc = captions?.get(position)

            captionView?.setTextOrHide(desc)

            positionView?.text = buildString {
                append(position + 1)
                append(" / ")
                append(imageUrls?.size?.toString() ?: "null")
            }

            val params = positionParams.get(position)
            params?.get("GroupIndexID")?.stringToIntOrNull()?.let {
                val groupIndex = it
                selectedParams["GroupIndexID"] = groupIndex.toString()
                picTypeGroup?.check(groupIndex)

            }
            params?.get("CatIndexID")?.stringToIntOrNull()?.let {
                val catIndex = it
                selectedParams["CatIndexID"] = catIndex.toString()
                picSubTypeGroup?.check(catIndex)
            }
            if (typeList != null) {
                Log.i(logTag, "typeList: " + typeList?.get(position))
            }
            if (youtubeIdList != null) {
                Log.i(logTag, "youtubeIdList: " + youtubeIdList?.get(position))
            }

            previewPlayButton?.visibility = View.GONE
            vrButton?.visibility =View.GONE
            vrBackButton?.visibility =View.GONE
            imageInfoLayout?.visibility =View.GONE
            // A null type or target shows no button; for any other type the info layout appears
            // only when this image's URL equals the floor plan's main URL.
            typeList?.run {
                get(position)?.run {
                    when (this) {
                        "YOUTUBE" -> {
                            youtubeIdList?.get(position)?.run {
                                previewPlayButton?.visibility = View.VISIBLE
                                previewPlayButton?.setOnClickListener(
                                    YouTubeEmbedClickListener(this, this@ImageSliderFragment)
                                )
                            }
                        }
                        "VR" -> {
                            youtubeIdList?.get(position)?.run {
                                vrButton?.visibility = View.VISIBLE
                                vrBackButton?.visibility = View.VISIBLE
                                vrButton?.setImageResource(R.drawable.vr)
                                vrBackButton?.setImageResource(R.drawable.vr)
                                vrButton?.setOnClickListener(
                                    WebPageEmbedClickListener(this, this@ImageSliderFragment)
                                )
                            }

                        }
                        "MP4" -> {
                            youtubeIdList?.get(position)?.run {
                                previewPlayButton?.visibility = View.VISIBLE
                                previewPlayButton?.setOnClickListener(
                                    VideoEmbedClickListener(this, this@ImageSliderFragment)
                                )
                            }

                        }
                        "PDF" -> {
                            youtubeIdList?.get(position)?.run {
                                vrButton?.visibility = View.VISIBLE
                                vrBackButton?.visibility = View.VISIBLE
                                vrButton?.setImageResource(R.drawable.pdf2)
                                vrBackButton?.setImageResource(R.drawable.pdf2)
                                vrButton?.setOnClickListener(
                                    PdfEmbedClickListener(this, this@ImageSliderFragment)
                                )
                            }

                        }
                        else -> {
                            // Show the info layout when the floor plan picture is displayed
                            val imageUrl = imageUrls?.get(position)
                            val floorPlan = floorPlanItem
                            if (imageUrl != null && floorPlan != null && imageUrl == floorPlan.main?.url) {
                                imageInfoLayout?.visibility = View.VISIBLE
                            }
                        }

                    }
                }
            }


            if (autoSlider) {
                handler.removeCallbacks(autoSlideRunnable)
                handler.postDelayed(autoSlideRunnable, autoPlayDelay)
            }
        } catch (e: Exception) {
            // Any exception, such as an index past the end of a captions or typeList shorter than
            // imageUrls, is only logged, leaving the overlay partly updated.
            Log.e(logTag, "error:" + e.message)
        }
    }

    /**
     * Converts a page index to a real index with the same offsets as the wrapped lists, then loads
     * the images just before and after it through loadImageIfValidUrl.
     */
    fun preloadNearbyImages(position: Int) {

        // Pages 0 and 1 copy the last two images: with 5 images they map to 3 and 4, and page 6
        // maps to 4.
        if (position >= 2) {
            currentRealPosition = position - 2
        } else if (position == 0) {
            currentRealPosition = realCount - 2
        } else if (position == 1) {
            currentRealPosition = realCount - 1
        }

        imageUrls?.let {
            if (it.isNotEmpty()) {
                // Preloading is skipped at real index 0; at index 3 indices 2, 3 and 4 are loaded,
                // and indices past the end are never reached because the loop runs over the list's
                // own indices.
                if (currentRealPosition >= 1) {
                    // Preload the images next to the current one
                    if (it.size >= 1 && it.lastIndex >= 1) {
                        for (index in it.indices) {
                            if (index >= currentRealPosition - 1 &&
                                index <= currentRealPosition + 1
                            ) {
                                // Needs the pager's context, so nothing is preloaded when the
                                // pager is null.
                                pager?.context?.let { context ->
                                    loadImageIfValidUrl(it[index], context)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Smooth-scrolls one page ahead; when that reaches an end copy the scroll-state handler wraps
     * it.
     */
    private fun advanceToNextPage() {
            pager?.let { viewPager ->
                val nextItem = viewPager.currentItem + 1
                viewPager.setCurrentItem(nextItem, true)
            }
    }

   /**
    * Builds the looping page list: element i is item (i + n - 2) mod n for i from 0 to n + 2,
    * giving n + 3 entries. With n = 3 the result is 1,2,0,1,2,0, so real item k sits at page k +
    * 2. An empty input yields an empty list.
    */
   fun wrapIntegerList(itemList: List<Int>): List<Int> {
        val realCount = itemList.size
        val pageCount = realCount + 2 // Add 2 for infinite loop

        val wrappedList = ArrayList<Int>(pageCount)

        if (realCount > 0) {
            for (i in 0..pageCount) {
                wrappedList.add(itemList[(i + realCount - 2) % realCount])
            }
        }

        return wrappedList
    }

    /**
     * Same wrapping as wrapIntegerList, applied to the page URLs and captions.
     */
    fun wrapStringList(itemList: List<String>): List<String> {
        val realCount = itemList.size
        val pageCount = realCount + 2 // Add 2 for infinite loop

        val wrappedList = ArrayList<String>(pageCount)

        if (realCount > 0) {
            for (i in 0..pageCount) {
                wrappedList.add(itemList[(i + realCount - 2) % realCount])
            }
        }

        return wrappedList
    }

    /**
     * Pager adapter over the wrapped URL list, one page per entry.
     */
    inner class ImagePagerAdapter(
        data: List<String>?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var items: List<String> = ArrayList()

        init {
            this.items = data ?: ArrayList()
        }

        override fun getItemCount(): Int = items.size

        /**
         * Binding errors are printed and sent to ErrorReporter instead of crashing the pager.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ImageViewHolder) {
                try {
                    holder.bindItem(items[position])
                } catch (e: Exception) {
                    println("$e\nonBindViewHolder error")
                    reporting.ErrorReporter.getInstance().recordException(e)
                }


            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.image_view, parent, false)
            return ImageViewHolder(view)
        }

        inner class ImageViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

            @SuppressLint("ClickableViewAccessibility")
            fun bindItem(item: String) {
            }
        }
    }

    /**
     * Looks up every overlay view, builds the chosen slider, then builds positionParams and the
     * group buttons from the category data and applies the start image's group, category and
     * download button.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(
            this,
            logTag
        )

        // The close action is handed to ActionRunner before the back stack listener is added and
        // its baseline count recorded.
        ActionRunner().execute(createCloseAction())
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        backStackCount = parentFragmentManager.backStackEntryCount
        val childBackStackEntryCount = childFragmentManager.backStackEntryCount
        Log.i(logTag, "childBackStackEntryCount : " + childBackStackEntryCount + " backStackEntryCount:"  + backStackCount)
        closeButton = requireView().findViewById(R.id.infinite_view_close)
        positionView = requireView().findViewById<TextView>(R.id.infinite_view_position).also {
            if (!hidePosition) {
                it.visibility = View.GONE
            }
        }
        downloadButton = requireView().findViewById(R.id.infinite_view_download)
        captionView = requireView().findViewById(R.id.infinite_view_caption)
        gradientLayer = requireView().findViewById(R.id.fl_shape_gradient)
        picTypeLayout = requireView().findViewById(R.id.fbl_pic_cat)
        picSubTypeLayout = requireView().findViewById(R.id.fbl_pic_cat_sub)
        picTypeGroup = requireView().findViewById(R.id.rg_pic_type)
        picSubTypeGroup = requireView().findViewById(R.id.rg_pic_sub_type)
        infiniteFragmentContainer = requireView().findViewById(R.id.infinite_fragment_container)
        previewPlayButton =
            requireView().findViewById(R.id.img_preview_play)
        vrButton =
            requireView().findViewById(R.id.img_vr)
        vrBackButton =
            requireView().findViewById(R.id.img_vr_back)
        imageInfoLayout = requireView().findViewById(R.id.fl_img_info)
        carouselContainer = requireView().findViewById(R.id.fl_imgCrl)
        pager = requireView().findViewById(R.id.pager)

        // The close button runs the same close action as a back press and a carousel click.
        closeButton?.setOnClickListener(
            object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createCloseAction().invoke()
                }
            }
        )


            if (useCarousel) {
                pager?.visibility = View.GONE
                carouselContainer?.visibility = View.VISIBLE
                setupCarousel()
            } else {
                pager?.visibility = View.VISIBLE
                carouselContainer?.visibility = View.GONE
                // Pager mode needs non-null imageUrls and captions; with 3 images pageCount is 5
                // and each wrapped list holds 6 entries.
                pageCount = imageUrls!!.size + 2 // Add 2 for infinite loop
                realCount = imageUrls!!.size

                val tempRealPositions = ArrayList<Int>()
                val wrappedImageUrl = wrapStringList(imageUrls!!)
                displayCaptions = wrapStringList(captions!!)
                // tempRealPositions holds 0 to n - 1, so once wrapped it maps each page to its
                // image.
                imageUrls?.forEachIndexed { index, _ ->
                    tempRealPositions.add(index)
                }
                realPositions = wrapIntegerList(tempRealPositions)

                pager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL

                val imagePagerAdapter = ImagePagerAdapter(wrappedImageUrl)

                // The ViewPager2's first child is its internal RecyclerView; prefetching is turned
                // off on its layout manager and up to 50 pages on each side are kept.
                pager?.adapter = imagePagerAdapter
                (pager?.getChildAt(0) as RecyclerView).layoutManager!!.isItemPrefetchEnabled = false
                pager?.offscreenPageLimit = 50
                pager?.registerOnPageChangeCallback(pageChangeCallback)

                // Start image k opens at page k + 2, its first copy after the two leading wrap
                // pages.
                pager?.setCurrentItem((startPosition ?: 0) + 2 , false)

                // Swiping is turned off when there is at most one image.
                pager?.setUserInputEnabled((imageUrls?.size ?: 0) > 1)

            }

            picTypeLayout?.removeAllViews()
            picSubTypeLayout?.removeAllViews()

            picTypeLayout?.visibility = View.VISIBLE

            // Every picture's position becomes a positionParams key; a null group or category
            // index is stored as "0", and canDownloadOriginalPic is "1" only for floor plan
            // pictures.
            sliderPictureCatGroups?.sliderPictureCatGroups?.forEach { picGroup ->

                picGroup?.sliderPictureCats?.forEach {cat ->

                    cat?.pics?.forEach {pic ->
                        if (picGroup.altName == "floorPlanShortCut") {
                            floorPlanItem = pic
                        }

                         pic?.position?.let {
                            positionParams[it] = mutableMapOf("GroupIndexID" to (picGroup.index ?: 0).toString(), "CatIndexID" to (cat.index ?: 0).toString() , "canDownloadOriginalPic" to if(pic.isFloorPlan == true) "1" else "0", "originalPicUrl" to pic.originalPicUrl.toString())
                        }
                    }

                }
                // One group button per group, only when the category data asks for selection
                // buttons; the group index is the view id so check(groupIndex) finds it.
                if (sliderPictureCatGroups?.isCatSelectionBtn  == true) {
                    picTypeLayout?.visibility = View.VISIBLE
                    val generatedId = View.generateViewId()
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(10, 8, 10, 8)
                    }
                    val dynamicRadioButton = RadioButton(view.context).apply {
                        id = picGroup?.index ?: generatedId
                        tag = (picGroup?.title ?: "") + (picGroup?.index ?: "")
                        setPadding(20,8,20,8)
                        gravity = (Gravity.CENTER)
                        layoutParams = params
                        text = picGroup?.title
                        textSize = 14f
                            setTextColor(createColorStateListFromResources(
                            context,
                            R.color.color_DarkGray,
                            R.color.color_LightDarkGray,
                            android.R.attr.state_checked
                        )
                        )

                        background = AppCompatResources.getDrawable(
                            context,
                            R.drawable.pic_type_button_selector
                        )

                        buttonDrawable = AppCompatResources.getDrawable(
                            context,
                            R.color.transparent
                        )



                        setOnClickListener {
                            view ->
                            onPicTypeClicked(picGroup, view)
                        }

                        // Each new button replaces the RadioGroup's checked listener, so the one
                        // left passes the last built group's picGroup into onPicTypeChecked.
                        picTypeGroup?.setOnCheckedChangeListener(null)
                        picTypeGroup?.setOnCheckedChangeListener { group, checkedId ->
                            onPicTypeChecked(view, params, picGroup, group, checkedId)
                        }
                    }

                    // Add the RadioButton to the RadioGroup
                    picTypeLayout?.addView(dynamicRadioButton)

                }
            }

            // A single image needs no counter.
            if ((imageUrls?.size ?: 0) == 1)
            {
                positionView?.visibility = View.GONE
            }

            // The gradient behind the caption shows whenever any captions exist.
            if ((captions?.size ?: 0) > 0)
            {
                gradientLayer?.visibility=View.VISIBLE
            }

        // Applies the start image's group and category and decides whether the download button
        // shows for it; in carousel mode later changes come from onScrolled.
        val position = startPosition ?: 0
        val params = positionParams.get(position)
        params?.get("GroupIndexID")?.stringToIntOrNull()?.let {
            val groupIndex = it
            picTypeGroup?.check(groupIndex)

        }
        params?.get("CatIndexID")?.stringToIntOrNull()?.let {
            val catIndex = it
            picSubTypeGroup?.check(catIndex)

        }

        if ((params?.get("canDownloadOriginalPic")) == "1") {
            downloadButton?.visibility =View.VISIBLE
            Log.i(logTag, "originalPicUrl: " + (params?.get("originalPicUrl")))
            downloadButton?.setOnClickListener(
                IndexedOriginalPicClickListener(params, this, position)
            )
        } else {
            downloadButton?.visibility =View.GONE
        }
        }
    /**
     * Builds the CarouselView, wires its bind, click and scroll callbacks, feeds it one empty
     * CarouselItem per URL and jumps to the start image; the pictures are loaded in
     * onBindViewHolder from imageUrls.
     */
    fun setupCarousel() {

        // Clears any earlier carousel so repeated calls leave only one.
        carouselContainer?.removeAllViews()
        if (isAdded) {
            carouselView = CarouselView(requireContext(), null).apply {
                registerLifecycle(this@ImageSliderFragment.lifecycle)
                setShowTopShadow (false)
                setShowBottomShadow (false)
                // Customize carousel appearance and behavior
                setShowCaption(false)
                setShowIndicator(false)
                setFullScreen(true)
                imageScaleType = ImageView.ScaleType.FIT_CENTER
                carouselBackground = ColorDrawable(Color.parseColor("#FFFFFF"))
                setShowNavigationButtons(false)
                setCarouselGravity(CarouselGravity.CENTER)
                carouselType = CarouselType.BLOCK
                scaleOnScroll = false
                scalingFactor = 0.15f
                setAutoWidthFixing(false)
                autoPlay = false
                autoPlayDelay = 3000
                // Looping is on only with more than one image.
                infiniteCarousel = imageUrls?.size ?: 0 > 1

            // Set click listener
            setOnClickListener {
                onCarouselClicked(it)
            }
            // Set up carousel listener
            setCarouselListener(object : CarouselListener {

                override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
                    try {

                        // A binding of another type leaves bindingImg null, so nothing is loaded
                        // or made clickable.
                        val bindingImg = binding as? ImageViewBinding

                        var downloadUrl: com.bumptech.glide.load.model.GlideUrl? = null

                        imageUrls?.let { images ->
                                images[position]?.let {
                                    // getImageUrlWithCookies turns the URL into a GlideUrl; a
                                    // missing URL leaves it null.
                                    downloadUrl = it.getImageUrlWithCookies()
                                }

                            }

                        // A pending scroll is consumed by exactly one bind, which runs
                        // clearGlideCoroutine on the IO dispatcher; other binds load the image as
                        // a file into a retrying target with a placeholder.
                        if(pendingScroll)
                        {
                            pendingScroll = false
                            val url = downloadUrl
                            if (url != null && bindingImg != null) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    clearGlideCoroutine(binding, url, bindingImg)
                                }
                            }
                        } else {
                            Glide.with(binding.root.context)
                                .asFile()
                                .load(downloadUrl)
                                .placeholder(R.drawable.image_loading_photo)
                                .into(GlideFileTargetWithRetry(
                                    bindingImg,
                                    this@ImageSliderFragment,
                                ))
                        }


                        // Tapping the image only acts on the floor plan picture, see
                        // onCarouselItemClicked.
                        bindingImg?.pdItem?.setOnClickListener {
                            onCarouselItemClicked(position, it)
                        }


                    } catch (e: Exception) {
                        Log.e(logTag, "error:" + e.message)
                    }
                }

                override fun onClick(position: Int, carouselItem: CarouselItem) {
                    super.onClick(position, carouselItem)
                }

                override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ViewBinding {
                    val binding = ImageViewBinding.inflate(layoutInflater, parent, false)
                    return binding
                }

                override fun onLongClick(position: Int, carouselItem: CarouselItem) {
                    super.onLongClick(position, carouselItem)
                }


            })

            // onScrollStateChanged refreshes the overlay on every state change, while onScrolled
            // refreshes it only when the position differs from currentPosition.
            setOnScrollListener(object : CarouselOnScrollListener {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int,
                    position: Int,
                    carouselItem: CarouselItem?
                ) {
                    showPicture(position)
                }

                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                    position: Int,
                    carouselItem: CarouselItem?
                ) {

                    if (currentPosition != position)
                    {
                        showPicture(position)
                        var params = positionParams.get(position)
                        Log.i(logTag, "desc: "+ displayCaptions?.get(position)  + " position:"+ position )
                        Log.i(logTag, "desc: canDownloadOriginalPic "+ (params?.get("canDownloadOriginalPic"))  + " position:"+ (params?.get("position")))
                        // The download button is updated for each new position, passing the
                        // carousel itself to the listener.
                        if ((params?.get("canDownloadOriginalPic")) == "1") {
                            downloadButton?.visibility =View.VISIBLE
                            Log.i(logTag, "originalPicUrl: " + (params?.get("originalPicUrl")))
                            downloadButton?.setOnClickListener(
                                OriginalPicClickListener(params, this@ImageSliderFragment, this@apply, position)
                            )
                        } else {
                            downloadButton?.visibility =View.GONE
                        }

                    }

                }
            })

        }
        }
        // Items are empty placeholders; their count sets the page count and onBindViewHolder
        // supplies each picture by position.
        val carouselItems = mutableListOf<CarouselItem>()

        imageUrls?.forEach {
            carouselItems.add(CarouselItem())
        }

        carouselView?.setData(carouselItems)


        val positionValue = startPosition;

        // Skipped only when startPosition is null, as after onDestroyView.
        positionValue?.let {
            carouselView?.jumpToPosition(it)
            showPicture(it)
        }

        // Added to the container last, after the data and the start position are set.
        carouselContainer?.addView(carouselView)
    }
    /**
     * A click on the carousel view itself closes the slider.
     */
    private fun onCarouselClicked(view: View) {
        if (isAdded) {
            createCloseAction().invoke()
        }
    }

    /**
     * Only the floor plan picture reacts: the delegate first gets -1, then the close action
     * reports currentPosition as usual.
     */
    private fun onCarouselItemClicked(position: Int, view: View) {
        val imageUrl = imageUrls?.get(position)
        val floorPlan = floorPlanItem
        if (imageUrl != null && floorPlan != null && imageUrl == floorPlan.main?.url) {
            delegate?.didSelectPic(-1)
            createCloseAction().invoke()
        }
    }

    /**
     * Member extension giving any Context the DownloadManager system service.
     */
    fun Context.downloader(): DownloadManager {
        return getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    /**
     * Records the window index and playback position reported when a video goes full screen.
     */
    override fun didFullscreen(currentWindow: Int, playbackPosition: Long) {
        fullscreenWindow = currentWindow
        fullscreenPlaybackPosition = playbackPosition
    }

    companion object Factory2 {
        /**
         * Returns the companion itself.
         */
        val factory: Factory2 get() = this

        /**
         * Packs the lists and flags into the arguments under the keys that onCreate and
         * onSaveInstanceState use; lifecycleOwner and the caller's carousel are set on the
         * instance only.
         */
        @JvmStatic
        fun newInstance(imagesList: ArrayList<String>?, captionList: ArrayList<String>?, seleted: Int = 0, autoSlider: Boolean = false, typeList: ArrayList<String>? = null, youtubeIdList: ArrayList<String>? = null, title: String? = null, hidePosition: Boolean = true, myLifeCycleOwner: LifecycleOwner? = null, myImage: CarouselView? = null, sliderPictures: SliderPictures? = null) =
            ImageSliderFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList("param1", imagesList)
                    putStringArrayList("param2", captionList )
                    putInt("param3", seleted)
                    putBoolean("param4", autoSlider)
                    putStringArrayList("typeList", typeList)
                    putStringArrayList("youtubeIdList", youtubeIdList)
                    putString("title", title)
                    putBoolean("hidePosition", hidePosition)
                    putParcelable("SliderPictureCatGroups", sliderPictures)
                }

                lifecycleOwner = myLifeCycleOwner
                imageCarousel = myImage

            }
    }

    /**
     * Saved state wins over the arguments; both sources use the same keys, and a missing param3
     * gives start position 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            imageUrls = savedInstanceState.getStringArrayList("param1")
            captions = savedInstanceState.getStringArrayList("param2")
            startPosition = savedInstanceState.getInt("param3")
            autoSlider = savedInstanceState?.getBoolean("param4") ?: false
            typeList = savedInstanceState.getStringArrayList("typeList")
            youtubeIdList = savedInstanceState.getStringArrayList("youtubeIdList")
            title = savedInstanceState.getString("title")
            hidePosition = savedInstanceState.getBoolean("hidePosition")
            // API 33 and above use the typed getParcelable; older versions use the deprecated
            // untyped call.
            sliderPictureCatGroups = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(
                    "SliderPictureCatGroups",
                    SliderPictures::class.java
                )
            } else {
                savedInstanceState.getParcelable<SliderPictures>("SliderPictureCatGroups")
            }
        } else {
        arguments?.let {
            imageUrls = it.getStringArrayList("param1")
            captions = it.getStringArrayList("param2")
            startPosition = it.getInt("param3")
            autoSlider = it.getBoolean("param4")
            typeList = it.getStringArrayList("typeList")
            youtubeIdList = it.getStringArrayList("youtubeIdList")
            title = it.getString("title")
            hidePosition = it.getBoolean("hidePosition")
            sliderPictureCatGroups = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("SliderPictureCatGroups", SliderPictures::class.java)
            } else {
                it.getParcelable<SliderPictures>("SliderPictureCatGroups")
            }
        }

        }
        // Back press runs the close action; the callback is tied to this fragment's lifecycle.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                createCloseAction().invoke()
            }
        })

        // When the caller passed its own carousel and lifecycle owner, every picScrollingRequest
        // result, including the one this fragment sends on close, moves that carousel to the
        // reported position unless it is already there.
        if (imageCarousel != null && lifecycleOwner != null) {
            getParentFragmentManager().setFragmentResultListener("picScrollingRequest", lifecycleOwner!!) { _, bundle ->
                val instance = isAdded
                if (instance) {
                    val picturePosition = bundle.getInt("picturePosition",0)
                    if (picturePosition != imageCarousel?.currentPosition) {
                        imageCarousel?.jumpToPosition(picturePosition)
                    }

                }

            }

        }

        isAdded
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the fragment layout
        return inflater.inflate(R.layout.fragment_imge_slider_view_controller, container, false)
    }

    /**
     * Drops the lists, view references and both position maps once the fragment itself is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clear references to prevent memory leaks
        imageUrls = null
        captions = null
        realPositions = null
        typeList = null
        youtubeIdList = null
        displayCaptions = null

        captionView = null
        positionView = null
        closeButton = null
        infiniteFragmentContainer = null
        previewPlayButton = null
        vrButton = null
        vrBackButton = null
        gradientLayer = null

        picTypeLayout = null
        picSubTypeLayout = null
        picTypeGroup = null
        picSubTypeGroup = null
        sliderPictureCatGroups = null
        pager = null
        startPosition = null

        fullscreenWindow = null
        fullscreenPlaybackPosition = null

        title = null

        carouselContainer = null
        carouselView = null
        gestureDetector = null

        positionParams.clear()
        selectedParams.clear()
    }

    /**
     * Removes the back stack listener first, then drops the view references, the delegate and the
     * caller's carousel.
     */
    override fun onDestroyView() {
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
        // Clear references to prevent memory leaks
        realPositions = null
        delegate = null

        displayCaptions = null

        captionView = null
        positionView = null
        closeButton = null
        infiniteFragmentContainer = null
        previewPlayButton = null
        vrButton = null
        vrBackButton = null
        sliderPictureCatGroups = null
        pager?.adapter = null
        pager = null
        startPosition = null

        fullscreenWindow = null
        fullscreenPlaybackPosition = null

        title = null

        lifecycleOwner = null
        imageCarousel = null
        picTypeLayout = null
        picSubTypeLayout = null
        picTypeGroup = null
        picSubTypeGroup = null
        positionParams.clear()
        selectedParams.clear()
    }
    /**
     * Stops auto-sliding while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        // Cancel any pending auto-slide callbacks
        handler.removeCallbacks(autoSlideRunnable)
    }


    /**
     * Restarts the full delay rather than resuming the time left.
     */
    override fun onResume() {
        super.onResume()
        // Restart auto-slide if it was enabled
        if (autoSlider) {
            handler.removeCallbacks(autoSlideRunnable)
            handler.postDelayed(autoSlideRunnable, autoPlayDelay)
        }

    }
    /**
     * Saves the inputs under the argument keys so onCreate can rebuild from either source; only
     * the original start position is kept, not the current one.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageUrls?.let { outState.putStringArrayList("param1", ArrayList(it)) }
        captions?.let { outState.putStringArrayList("param2", ArrayList(it)) }
        startPosition?.let { outState.putInt("param3", it) }
        outState.putBoolean("param4", autoSlider)
        typeList?.let { outState.putStringArrayList("typeList", ArrayList(it)) }
        youtubeIdList?.let { outState.putStringArrayList("youtubeIdList", ArrayList(it)) }
        title?.let { outState.putString("title", it) }
        outState.putBoolean("hidePosition", hidePosition)
        sliderPictureCatGroups?.let { outState.putParcelable("SliderPictureCatGroups", it) }
    }
}
