/*
 * Handles taps on a property carousel by opening a viewer for the tapped item inside the
 * transaction detail fragment container. The tapped position selects an entry of picDetails, and
 * that entry's flags are checked in a fixed order: floor plan, MP4, PDF, VR, YouTube, and
 * otherwise a plain picture. The floor-plan and picture branches build lists from every entry and
 * open an image slider at the tapped position. The holder becomes the delegate of the slider,
 * video and YouTube fragments, and some branches first reveal overlays on the holder. Long clicks
 * and item binding do nothing.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import pdf.PdfViewFragment
import app.picture.PicDetail2

class CarouselPicListener(
    private val picDetails: Map<Int, PicDetail2>,
    private val adapter: TransactionDetailAdapter,
    private val holder: TransactionDetailAdapter.SliderPicturesViewHolder,
) : CarouselListener {
	override fun onClick(
		position: Int,
		carouselItem: CarouselItem
	) {
		try {
			// A position with no entry gives null, every flag check then fails, and control
			// reaches the plain-picture branch.
			val picDetail = picDetails[position]

			Log.i(adapter.logTag, "picDetail: $picDetail")
			var frag: Fragment? = null
			// The tag is handed to showFragment; it stays empty only when no fragment was built,
			// and then nothing is shown.
			var tag = ""
			if (picDetail?.isFloorPlan == true) {
				Log.i(adapter.logTag, "picDetail: isFloorPlan")
				val picUrls: ArrayList<String> = ArrayList<String>()
				val picDescription: ArrayList<String> = ArrayList<String>()
				val picType: ArrayList<String> = ArrayList<String>()
				val pictureTypes: ArrayList<String> = ArrayList()
				// The four lists stay index-aligned, one item per entry in map iteration order,
				// because a missing main falls back to an empty string instead of being skipped.
				picDetails.forEach { _: Int, u: PicDetail2 ->
					picUrls.add(u.main?.url ?: "")
					picDescription.add(u.main?.desc ?: "")
					// resolvePicType returns a pair: the first element's name goes into typeList
					// and the second value goes into youtubeIdList.
					picType.add(holder.resolvePicType(u).first.name)
					pictureTypes.add(holder.resolvePicType(u).second)
				}
				// The title falls back to "VR" when the adapter has none, even for floor plans.
				frag = ImageSliderFragment.newInstance(
					imagesList = ArrayList(picUrls),
					captionList = ArrayList(picDescription),
					seleted = position,
					autoSlider = false,
					typeList = picType,
					youtubeIdList = pictureTypes,
					title = adapter.title ?: "VR",
					hidePosition = true,
					myLifeCycleOwner = adapter.controller,
					myImage = holder.carousel,
					sliderPictures = holder.picGroups
				)
				tag = adapter.logTag
				frag.delegate = holder
			} else if (picDetail?.isMP4 == true) {
				Log.i(adapter.logTag, "picDetail: isMP4")
				// The play button is shown before the URL check, so it stays visible even when no
				// video fragment is created.
				holder.playButton.visibility = View.VISIBLE
				val mp4 = picDetail.mp4LinkUrl
				if (mp4 != null) {
					// Missing fullscreen state on the holder defaults to window 0 at position 0.
					frag = VideoFragment.factory.newInstance(
						videoUrl = mp4,
						fullscreenWindow = holder.fullscreenWindow ?: 0,
						fullscreenPosition = holder.fullscreenPosition ?: 0L
					)
					frag.setDelegate(holder)
					tag = frag.logTag
				}
			} else if (picDetail?.isPdf == true) {
				Log.i(adapter.logTag, "picDetail: isPdf")
				val pdf = picDetail.pdfLinkUrl
				if (pdf != null) {
					frag = PdfViewFragment.newInstance(
						url = pdf,
						title = "PDF",
						subTitle = "PDF"
					)
					tag = frag.logTag
				}
			} else if (picDetail?.isVr == true) {
				Log.i(adapter.logTag, "picDetail: isVr")
				holder.vrLayout.visibility = View.VISIBLE
				val vr = picDetail.vrLinkUrl
				if (vr != null) {
					frag = WebViewFragment.create(
						vrLink = vr,
						title = "VR"
					)
					tag = frag.logTag
				}
			} else if (picDetail?.youtubeVideo != null) {
				Log.i(adapter.logTag, "picDetail: youtubeVideo")
				holder.playButton.visibility = View.VISIBLE
				val youtubeModel = picDetail.youtubeVideo
				if (youtubeModel != null) {
					val youtubeVideoId = youtubeModel.videoId
					if (youtubeVideoId != null) {
						frag = YouTubeViewFragment.newInstance(
							youtubeId = youtubeVideoId,
							currentSecond = holder.youtubeSecond,
							isYoutubeShort = youtubeModel.isYoutubeShort == 1
						)
						tag = frag.logTag
						frag.delegate = holder
					}
				}
			} else {
				// Null entries and entries with no matching flag both land here.
				Log.i(adapter.logTag, "picDetail: PIC")
				val picUrls: ArrayList<String> = ArrayList<String>()
				val picDescription: ArrayList<String> = ArrayList<String>()
				val picType: ArrayList<String> = ArrayList<String>()
				val pictureTypes: ArrayList<String> = ArrayList()
				picDetails.forEach { _: Int, u: PicDetail2 ->
					picUrls.add(u.main?.url ?: "")
					picDescription.add(u.main?.desc ?: "")
					picType.add(holder.resolvePicType(u).first.name)
					pictureTypes.add(holder.resolvePicType(u).second)
				}
				frag = ImageSliderFragment.newInstance(
					imagesList = ArrayList(picUrls),
					captionList = ArrayList(picDescription),
					seleted = position,
					autoSlider = false,
					typeList = picType,
					youtubeIdList = pictureTypes,
					title = adapter.title ?: "VR",
					hidePosition = true,
					myLifeCycleOwner = adapter.controller,
					myImage = holder.carousel,
					sliderPictures = holder.picGroups
				)
				tag = adapter.logTag
				frag.delegate = holder
			}


			// A fragment is shown only when a branch built one, using the controller's child
			// fragment manager.
			frag?.let { fragment ->
				AppUtils.showFragment(
					R.id.trans_detail_fragment_container,
					fragment,
					adapter.controller.childFragmentManager,
					tag
				)
			}
		} catch (e: Exception) {
			// Any failure during the click is logged and swallowed, so nothing opens and the app
			// does not crash.
			Log.e(adapter.logTag, "error:" + e.message)
		}
	}

	override fun onLongClick(
		position: Int,
		carouselItem: CarouselItem
	) {
	}

	override fun onCreateViewHolder(
		layoutInflater: LayoutInflater,
		parent: ViewGroup
	) = super.onCreateViewHolder(layoutInflater, parent)

	override fun onBindViewHolder(
		binding: ViewBinding,
		item: CarouselItem,
		position: Int
	) {
	}
}
