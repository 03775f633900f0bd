package com.torsavio.hse28_2.transactiondata.Controller

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.addFragment
import com.torsavio.hse28_2.basic.model.setIconStyle
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.List.Base_TableViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.PictureSliderController
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.VideoViewControllerDelegate
import com.torsavio.hse28_2.property.controller.PropertyListItem
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.transactiondata.Model.TransDataActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModelDelegate
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailDataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment as BaseFragment
import reporting.ErrorReporter as CrashReporter
import hk.com.squarefoot.app.R
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.listener.CarouselOnScrollListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselGravity
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import org.imaginativeworld.whynotimagecarousel.model.CarouselType

class TransDataDetailViewController : BaseFragment(), Base_DataModelDelegate, Base_TableViewControllerDelegate, TransDataActionDataModelDelegate, TransDataDetailActionDataModelDelegate, TransDataDetailDataModelDelegate, AppNavigationDataModelDelegate,
    OnChartValueSelectedListener, ImageListAdapterDelegate, VideoViewControllerDelegate, ImgeSliderViewControllerDelegate {

    var radioGroup: RadioGroup? = null
    var numberArray: Array<Int>? = null

    companion object {
        /**
         * Arguments go into a Bundle so they survive fragment re-creation; null values are stored
         * as-is.
         */
        fun newInstance(url: String?, catID: String?, catname: String?): TransDataDetailViewController {
            val controller = TransDataDetailViewController()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("catID", catID)
            bundle.putString("catname", catname)
            controller.arguments = bundle
            return controller
        }
    }

    // Fills the picture and video counters and builds the image carousel for the given items.
    fun bindPictureCarousel(d: View, picPair: Pair<MutableList<PropertyListItem>, MutableMap<String, Int>>) {
        val pictureList = picPair.first
        val counterDict = picPair.second
        val frameLayout = d.findViewById<FrameLayout>(R.id.fl_imgCrl)
        val linearLayout = d.findViewById<LinearLayout>(R.id.ll_pic_count)
        val flNothing = d.findViewById<FrameLayout>(R.id.fl_nothing)
        val tvPicCount = d.findViewById<TextView>(R.id.tv_pic_count)
        val tvMp4Count = d.findViewById<TextView>(R.id.tv_mp4_count)
        val imgPreviewPlay = d.findViewById<ImageButton>(R.id.img_preview_play)
        val tvPicPage = d.findViewById<TextView>(R.id.tv_pic_page)
        var pagePosition: Int? = null
        val carouselRef = Ref.ObjectRef<ImageCarousel>()
        // currentType starts null and is only set later by the scroll callback, so on this first
        // pass the else branch below always runs.
        var currentType: Property_Key.PICTYPE? = null

        //  no picture and no video
        flNothing.setOnClickListener{onNothingClicked(it)}
        val counterClickListener = CounterClickListener(carouselRef, counterDict)
        //  hide the img preview
        if (pictureList.size > 0) {
            linearLayout.visibility = View.VISIBLE
            tvPicPage.visibility = View.VISIBLE
        } else {
            linearLayout.visibility = View.GONE
            tvPicPage.visibility = View.GONE
        }
        val detailMP4Count = counterDict["detailMP4Count"]
        // hasMP4 is true only for a present, positive video count; a missing key counts as no
        // video.
        val hasMP4 = if (detailMP4Count != null && detailMP4Count > 0) true else false
        if (currentType != null && hasMP4) {
            tvPicCount.setIconStyle(d.context,  R.color.color_white, R.color.color_white, R.drawable.slr_camera, 17, 1)
            tvMp4Count.setIconStyle(d.context,  R.color.color_white, R.color.color_white, R.drawable.video_file, 17, 1)
            when (currentType) {
                Property_Key.PICTYPE.PIC -> {
                    tvPicCount.setIconStyle(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.slr_camera, 17, 1)
                }
                else -> {
                    tvMp4Count.setIconStyle(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.video_file, 17, 1)
                }
            }
        } else {
            //  default type is pic
            //  pic and video counter
            val detailPicCount = counterDict["detailPicCount"]
            // When a positive picture count takes the highlight, the video counter stays white;
            // only one icon is highlighted by default.
            var picNonZero = false
            if (detailPicCount != null) {
                var picCount = detailPicCount
                tvPicCount.text = picCount.toString()
                // Without any video, the picture counter is hidden even when pictures exist, since
                // there is nothing to switch between.
                if (hasMP4) {
                    tvPicCount.setIconStyle(d.context,  R.color.color_white, R.color.color_white, R.drawable.slr_camera, 17, 1)
                    if (picCount > 0) {
                        tvPicCount.setIconStyle(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.slr_camera, 17, 1)
                        tvPicCount.visibility = View.VISIBLE
                        tvPicCount.setOnClickListener(counterClickListener)
                        picNonZero = true
                    } else {
                        tvPicCount.visibility = View.GONE
                        picNonZero = false
                    }
                } else {
                    tvPicCount.visibility = View.GONE
                }
            }
            val detailMP4Count = counterDict["detailMP4Count"]
            if (detailMP4Count != null) {
                var mp4Count = detailMP4Count
                tvMp4Count.text = mp4Count.toString()
                if (hasMP4) {
                    tvMp4Count.setIconStyle(d.context,  R.color.color_white, R.color.color_white, R.drawable.video_file, 17, 1)
                    if (mp4Count > 0) {
                        // The video counter is highlighted only when no pictures were counted, so
                        // a video-only listing highlights the video icon.
                        if (!picNonZero) {
                            tvMp4Count.setIconStyle(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.video_file, 17, 1)
                        }
                        tvMp4Count.visibility = View.VISIBLE
                        tvMp4Count.setOnClickListener(counterClickListener)
                    } else {
                        tvMp4Count.visibility = View.GONE
                    }
                } else {
                    tvMp4Count.visibility = View.GONE
                }
            }
        }
        val dataSource = pictureList.map { CarouselItem(it.imageUrl, it.caption) }

        //  build the imgCarouselView
        if (carouselRef.element == null) {
            //  create the imgcarousel
            frameLayout.removeAllViews()

            val imageCarouselView = ImageCarousel(d.context, null)
            // Registering the lifecycle lets the carousel follow the fragment's lifecycle, for
            // example pausing autoplay, without manual calls.
            imageCarouselView.registerLifecycle(lifecycle)
            imageCarouselView.apply {
                showTopShadow = false
                showBottomShadow = false
                showCaption = false
                showIndicator = false
                imageScaleType = ImageView.ScaleType.CENTER_CROP
                carouselBackground = context.getDrawable(R.drawable.image_loading_photo)
                imagePlaceholder = context.getDrawable(R.drawable.image_loading_photo)
                showNavigationButtons = false
                carouselGravity = CarouselGravity.CENTER
                carouselType = CarouselType.BLOCK
                scaleOnScroll = false
                scalingFactor = 0.15f
                autoWidthFixing = false
                autoPlay = false
                autoPlayDelay = 3000
                // Infinite scrolling only when there is more than one item; with a single image,
                // looping would just repeat the same page.
                infiniteCarousel = if (dataSource.size > 1) true else false
                onScrollListener = object : CarouselOnScrollListener {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView, newState: Int, position: Int, carouselItem: CarouselItem?
                    ) {
                        Log.i(logTag, "newState:$newState")
                        Log.i(logTag, "newState position:$position")

                        // A position outside pictureList would throw here; the exception is
                        // logged, and the counters stay as they were.
                        try {
                            var listData = pictureList[position]
                            when (newState) {
                                // State 0 is RecyclerView's idle state: once scrolling stops, the
                                // counter highlight is recomputed from the item now in view.
                                0 -> {
                                    // Reset both counters to white first, so exactly one icon ends
                                    // up highlighted after the type check below.
                                    if (tvPicCount != null) {
                                        tvPicCount.setIconStyle(d.context,  R.color.color_white, R.color.color_white, R.drawable.slr_camera, 17, 1)
                                    }
                                    if (tvMp4Count != null) {
                                        tvMp4Count.setIconStyle(d.context,  R.color.color_white, R.color.color_white, R.drawable.video_file, 17, 1)
                                    }

                                    when (listData?.picType) {
                                        Property_Key.PICTYPE.PIC -> {
                                            if (tvPicCount != null) {
                                                tvPicCount.setIconStyle(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.slr_camera, 17, 1)
                                                currentType = Property_Key.PICTYPE.PIC
                                            }
                                        }
                                        Property_Key.PICTYPE.MP4 -> {
                                            if (tvMp4Count != null) {
                                                tvMp4Count.setIconStyle(d.context,  R.color.color_slider_pos, R.color.color_white, R.drawable.video_file, 17, 1)
                                                imgPreviewPlay.visibility = View.VISIBLE
                                                // The play button is rebound to the current video
                                                // item each time the carousel settles on an MP4
                                                // page.
                                                imgPreviewPlay.setOnClickListener(VideoClickListener(listData, this@TransDataDetailViewController))
                                                currentType = Property_Key.PICTYPE.MP4
                                            }
                                        }
                                        else -> {
                                        }
                                    }
                                }
                                else -> {
                                    // The play button is hidden while the carousel is dragging or
                                    // settling, so it never shows over a non-video page
                                    // mid-scroll.
                                    imgPreviewPlay.visibility = View.GONE
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("PropertyDetailVC", "error:" + e.message)
                        }
                    }

                    override fun onScrolled(
                        recyclerView: RecyclerView, dx: Int, dy: Int, position: Int, carouselItem: CarouselItem?
                    ) {
                        Log.i("PropertyDetailVC", "position:$position")
                        pagePosition = position
                        // Pages are shown 1-based, e.g. position 0 of 5 items reads "1/5".
                        tvPicPage.text = "${position + 1}/${dataSource.size}"

                    }
                }


                carouselListener = object : CarouselListener {
                    override fun onClick(position: Int, carouselItem: CarouselItem) {
                        try {
                            Log.i(logTag, "type:" + pictureList[position].picType?.name)
                            if (pictureList[position].picType != Property_Key.PICTYPE.MP4) {
                                val picList = mutableListOf<String>()
                                val captionList = mutableListOf<String>()
                                val typeList = ArrayList<String>()
                                val videoList = ArrayList<String>()

                                // The slider receives every item, not only pictures, so currentIdx
                                // still matches the tapped carousel position. For MP4 entries, the
                                // HD video link takes the place of the image URL.
                                pictureList.forEach {
                                    if (it.picType == Property_Key.PICTYPE.MP4) {
                                        val mp4Hd = it.mp4Hd ?: ""
                                        picList.add(mp4Hd)
                                    } else {
                                        picList.add(it.imageUrl)
                                    }
                                    // Null fields become empty strings, so all four lists keep the
                                    // same length and stay index-aligned.
                                    captionList.add(it.caption ?: "")
                                    typeList.add(it.picType?.name ?: "")
                                    videoList.add(it.videoUrl ?: "")
                                }
                                val currentIdx = position
                                val vc: PictureSliderController = PictureSliderController.newInstance(
                                    ArrayList(picList),
                                    ArrayList(captionList),
                                    currentIdx,
                                    false,
                                    typeList,
                                    videoList
                                )

                                vc.setDelegate(this@TransDataDetailViewController)
                                addFragment(
                                    R.id.trans_data_detail_fragment_container,
                                    vc,
                                    childFragmentManager
                                )
                            } else {
                                // A video tile with no video URL does nothing when tapped.
                                if (!pictureList[position].videoUrl.isNullOrEmpty()) {
                                    //  show the video player fragment
                                    val vc = VideoFragment.newInstance(
                                        pictureList[position].videoUrl,
                                        selectedPosition ?: 0,
                                        lastUpdateTime ?: 0L
                                    )


                                    vc.setDelegate(this@TransDataDetailViewController)
                                    addFragment(
                                        R.id.trans_data_detail_fragment_container,
                                        vc,
                                        childFragmentManager
                                    )
                                }
                            }
                        } catch (ex: Exception) {
                            // Tap errors are reported to the crash reporter as well as logged, so
                            // a failed open does not crash the screen.
                            CrashReporter.getInstance().recordException(ex)
                            Log.e(logTag, "error:" + ex.message)
                        }
                    }

                    override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
                    }

                    override fun onLongClick(position: Int, carouselItem: CarouselItem) {
                    }

                }
                setData(dataSource)


            }
            carouselRef.element = imageCarouselView
            frameLayout.addView(imageCarouselView)
        }
    }
}
