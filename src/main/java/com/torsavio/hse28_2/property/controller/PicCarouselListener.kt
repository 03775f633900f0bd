/*
 * Handles taps on the property detail carousel by choosing a fragment to open in the detail
 * fragment container. The choice depends on the tapped item's media kind and on how many pictures
 * the listing has. onClick looks up the tapped entry in picDetails and tests its flags in a fixed
 * order: floor plan, MP4, PDF, VR, YouTube, then plain picture. It builds either an image slider
 * over every entry, a single video or YouTube player, a PDF viewer, or a picture gallery carrying
 * contact and share data. Most branches leave the fragment and its tag for one
 * AppUtils.showFragment call at the end, but the multi-picture plain branch shows its gallery
 * itself. Taps are ignored while host.isBusy is true, and any exception is logged and swallowed.
 */
package com.torsavio.hse28_2.property.controller

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.picture.PicDetail2
import app.picturegallery.PictureGalleryFragment
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CarouselView
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost.MediaActions
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem
import pdf.PdfViewFragment

/**
 * picDetails is keyed by carousel position. mediaActions supplies the overlay views, picture
 * count, playback positions and builder helpers. detailRender supplies the title, contacts, share
 * text and listing flags. carouselView is read here only for its resources.
 */
class PicCarouselListener(
    private val host: DetailActionHost,
    private val picDetails: Map<Int, PicDetail2>,
    private val mediaActions: MediaActions,
    private val detailRender: DetailRender,
    private val carouselView: CarouselView
) : CarouselListener {
    /**
     * Empty, so this listener adds no per-item binding.
     */
    override fun
            onBindViewHolder(
        binding: ViewBinding,
        item: CarouselItem,
        position: Int
    ) {
    }

    override fun onClick(
        position: Int,
        carouselItem: CarouselItem
    ) {
        // Any exception thrown while choosing or showing a fragment lands in the catch below, so a
        // failing tap shows nothing and leaves no fragment open.
        try {
            // Tag under which the chosen fragment is shown
            var setSTR = ""
            // While the host reports busy, the whole tap is dropped and no views or fragments
            // change.
            if (!host.isBusy) {
                var fragment: androidx.fragment.app.Fragment? = null
                // A position with no entry gives null. With null, every "?: false" test fails and
                // the youtubeVideo test fails too, so the tap falls through to the plain picture
                // branch.
                val picDetail = picDetails[position]
                Log.i("PropertyDetailVC", "picDetail: $picDetail")
                // A floor plan opens the slider over all entries, not just floor plans, starting
                // at the tapped position.
                if (picDetail?.isFloorPlan ?: false) {
                    Log.i("PropertyDetailVC", "picDetail: isFloorPlan")
                    val imageUrls = java.util.ArrayList<String>()
                    val imageCaptions = java.util.ArrayList<String>()
                    val mediaTypes = java.util.ArrayList<String>()
                    val pictureTagInfo = java.util.ArrayList<String>()

                    // The lists are filled in map iteration order while `position` is passed as
                    // the start index, so the slider starts on the tapped item only when keys
                    // iterate as 0, 1, 2 and so on. Entries without a main picture add empty
                    // strings, which keeps all four lists the same length.
                    picDetails.forEach { (pos, picDetail) ->
                        imageUrls.add(picDetail.main?.url ?: "")
                        imageCaptions.add(picDetail.main?.description ?: "")
                        // picEntry returns a pair: the first value's name becomes the media type
                        // and the second value is the tag text.
                        mediaTypes.add(mediaActions.picEntry(picDetail).first.name)
                        pictureTagInfo.add(mediaActions.picEntry(picDetail).second)
                    }

                    // The title falls back to "VR" when the host has no DetailRender.
                    fragment = ImageSliderFragment.newInstance(
                        ArrayList(imageUrls),
                        ArrayList(imageCaptions),
                        position,
                        false,
                        mediaTypes,
                        pictureTagInfo,
                        host.getDetailRender()?.detailTitle ?: "VR",
                        true,
                        host.fragment,
                        mediaActions.getCarouselData(),
                        mediaActions.getAppNavData()
                    ).apply {
                        // Uses a fixed tag here, not the fragment's own log tag.
                        setSTR = "PropertyDetailVC"
                        setDelegate(mediaActions)
                    }
                } else {
                    if (picDetail?.isMp4 ?: false) {
                        Log.i("PropertyDetailVC", "picDetail: isMP4")

                        // The MP4 overlay is shown and wired before the count check, so it changes
                        // even when no fragment is opened (count 0, or a null mp4LinkUrl).
                        mediaActions.getMp4View().visibility = View.VISIBLE
                        mediaActions.getMp4View()
                            .setOnClickListener(ClipFallbackClickListener(picDetail, mediaActions, host))

                        // A count of 1 opens a direct player, more than 1 opens the gallery, and 0
                        // or less opens nothing.
                        if (mediaActions.getPicCount() == 1) {
                            val videoUrl = picDetail?.mp4LinkUrl
                            if (videoUrl != null) {
                                // Playback resumes from getPosition and getTimeStemp, each
                                // defaulting to 0 when null.
                                val vidFragment = VideoFragment.newInstance(
                                    videoUrl,
                                    mediaActions.getPosition() ?: 0,
                                    mediaActions.getTimeStemp() ?: 0
                                )
                                vidFragment.setDelegate(mediaActions)
                                setSTR = vidFragment.getLogTag()
                                fragment = vidFragment
                            }
                        } else if (mediaActions.getPicCount() > 1) {

                            // Collects a (call, web message) pair for every WhatsApp-capable phone
                            // across all contacts, with missing values replaced by empty strings.
                            val whatsappData = java.util.ArrayList<Pair<String, String>>()
                            detailRender.detailContacts?.forEach { contact ->
                                contact.displayPhones?.forEach { phone ->
                                    if (phone.haswhatsapp) {
                                        whatsappData.add(
                                            Pair(
                                                phone.call ?: "",
                                                phone.defaultMessageWebWhatsapp ?: ""
                                            )
                                        )
                                    }
                                }
                            }

                            // first() throws on an empty list, and the catch turns that into null.
                            // Example: phones [A without WhatsApp, B with WhatsApp and message
                            // "m"] give "m", while no WhatsApp phones give null.
                            val goToWeb = whatsappData.let {
                                try {
                                    it.first().second
                                } catch (e: Exception) {
                                    null
                                }
                            }

                            val contactData = mediaActions.buildContactDataSet(detailRender, carouselView.resources)

                            // The gallery opens at the tapped position. Its third argument is
                            // always an empty string.
                            val galleryFragment = PictureGalleryFragment.newInstance(
                                detailRender.detailTitle ?: "",
                                mediaActions.getAppNavData(),
                                "",
                                detailRender.detailAdid,
                                detailRender.detailShareMessage.shareMsgTitleRaw,
                                detailRender.detailShareMessage.shareMsgDescRaw,
                                goToWeb,
                                detailRender.detailTimeStamp,
                                detailRender.detailBuyRent,
                                detailRender.detailIsLandlord,
                                host.isAdsEnabled,
                                position = position,
                                contactDataSet = contactData
                            )
                            setSTR = galleryFragment.getLogTag()
                            // The gallery's delegate is the host, while the players and slider
                            // delegate to mediaActions.
                            galleryFragment.setDelegate(host)
                            fragment = galleryFragment
                        }
                    } else if (picDetail?.isPdf ?: false) {
                        Log.i("PropertyDetailVC", "picDetail: isPdf")
                        // A PDF entry without a link URL opens nothing. The two title arguments
                        // are fixed as "PDF".
                        picDetail?.pdfLinkUrl?.let {
                            val pdfFragment = PdfViewFragment.newInstance(it, "PDF", "PDF")
                            setSTR = pdfFragment.getLogTag()
                            fragment = pdfFragment
                        }
                    } else if (picDetail?.isVr ?: false) {
                        Log.i("PropertyDetailVC", "picDetail: isVr")

                        // The VR overlay is shown and wired to TextDetailClickListener. The
                        // count-based choice below follows the MP4 branch.
                        mediaActions.getVrView().visibility = View.VISIBLE
                        mediaActions.getVrView()
                            .setOnClickListener(TextDetailClickListener(picDetail, mediaActions, host))

                        if (mediaActions.getPicCount() == 1) {
                            val videoUrl = picDetail?.mp4LinkUrl
                            if (videoUrl != null) {
                                val vidFragment = VideoFragment.newInstance(
                                    videoUrl,
                                    mediaActions.getPosition() ?: 0,
                                    mediaActions.getTimeStemp() ?: 0
                                )
                                vidFragment.setDelegate(mediaActions)
                                setSTR = vidFragment.getLogTag()
                                fragment = vidFragment
                            }
                        } else if (mediaActions.getPicCount() > 1) {

                            val whatsappData = java.util.ArrayList<Pair<String, String>>()
                            detailRender.detailContacts?.forEach { contact ->
                                contact.displayPhones?.forEach { phone ->
                                    if (phone.haswhatsapp) {
                                        whatsappData.add(
                                            Pair(
                                                phone.call ?: "",
                                                phone.defaultMessageWebWhatsapp ?: ""
                                            )
                                        )
                                    }
                                }
                            }

                            val goToWeb = whatsappData.let {
                                try {
                                    it.first().second
                                } catch (e: Exception) {
                                    null
                                }
                            }

                            val contactData = mediaActions.buildContactDataSet(detailRender, carouselView.resources)

                            val galleryFragment = PictureGalleryFragment.newInstance(
                                detailRender.detailTitle ?: "",
                                mediaActions.getAppNavData(),
                                "",
                                detailRender.detailAdid,
                                detailRender.detailShareMessage.shareMsgTitleRaw,
                                detailRender.detailShareMessage.shareMsgDescRaw,
                                goToWeb,
                                detailRender.detailTimeStamp,
                                detailRender.detailBuyRent,
                                detailRender.detailIsLandlord,
                                host.isAdsEnabled,
                                position = position,
                                contactDataSet = contactData
                            )
                            setSTR = galleryFragment.getLogTag()
                            galleryFragment.setDelegate(host)
                            fragment = galleryFragment
                        }
                    } else if (picDetail?.youtubeVideo != null) {
                        Log.i("PropertyDetailVC", "picDetail: youtubeVideo")

                        mediaActions.getMp4View().visibility = View.VISIBLE
                        mediaActions.getMp4View()
                            .setOnClickListener(YouTubeFallbackClickListener(picDetail, mediaActions, host))

                        if (mediaActions.getPicCount() == 1) {
                            // picDetail is non-null here because the branch condition required
                            // youtubeVideo to be non-null.
                            val videoObject = picDetail.youtubeVideo
                            if (videoObject != null) {
                                val videoId = videoObject.videoId
                                // A YouTube entry without a video id opens nothing.
                                if (videoId != null) {
                                    // Starts at mediaActions.getCurrentSecond(). The last argument
                                    // is true only when shortFlag equals 1.
                                    val youtubeFragment = YouTubeViewFragment.newInstance(
                                        videoId,
                                        false,
                                        true,
                                        mediaActions.getCurrentSecond(),
                                        videoObject.shortFlag == 1
                                    )
                                    setSTR = youtubeFragment.getLogTag()
                                    youtubeFragment.setDelegate(mediaActions)
                                    fragment = youtubeFragment
                                }
                            }
                        } else if (mediaActions.getPicCount() > 1) {
                            val contactData = mediaActions.buildContactDataSet(detailRender, carouselView.resources)

                            val whatsappData = java.util.ArrayList<Pair<String, String>>()
                            detailRender.detailContacts?.forEach { contact ->
                                contact.displayPhones?.forEach { phone ->
                                    if (phone.haswhatsapp) {
                                        whatsappData.add(
                                            Pair(
                                                phone.call ?: "",
                                                phone.defaultMessageWebWhatsapp ?: ""
                                            )
                                        )
                                    }
                                }
                            }

                            val goToWeb = whatsappData.let {
                                try {
                                    it.first().second
                                } catch (e: Exception) {
                                    null
                                }
                            }

                            val galleryFragment = PictureGalleryFragment.newInstance(
                                detailRender.detailTitle ?: "",
                                mediaActions.getAppNavData(),
                                "",
                                detailRender.detailAdid,
                                detailRender.detailShareMessage.shareMsgTitleRaw,
                                detailRender.detailShareMessage.shareMsgDescRaw,
                                goToWeb,
                                detailRender.detailTimeStamp,
                                detailRender.detailBuyRent,
                                detailRender.detailIsLandlord,
                                host.isAdsEnabled,
                                position = position,
                                contactDataSet = contactData
                            )
                            setSTR = galleryFragment.getLogTag()
                            galleryFragment.setDelegate(host)
                            fragment = galleryFragment
                        }
                    } else {
                        // Also reached when the position has no entry, or when an entry sets none
                        // of the flags tested above.
                        Log.i("PropertyDetailVC", "picDetail: PIC")

                        val contactData = mediaActions.buildContactDataSet(detailRender, carouselView.resources)

                        // With more than one picture, the gallery is shown right here under its
                        // own log tag. fragment stays null, so the shared show call at the end
                        // does nothing.
                        if (mediaActions.getPicCount() > 1) {
                            val whatsappData = java.util.ArrayList<Pair<String, String>>()
                            detailRender.detailContacts?.forEach { contact ->
                                contact.displayPhones?.forEach { phone ->
                                    if (phone.haswhatsapp) {
                                        whatsappData.add(
                                            Pair(
                                                phone.call ?: "",
                                                phone.defaultMessageWebWhatsapp ?: ""
                                            )
                                        )
                                    }
                                }
                            }

                            val goToWeb = whatsappData.let {
                                try {
                                    it.first().second
                                } catch (e: Exception) {
                                    null
                                }
                            }

                            val galleryFragment = PictureGalleryFragment.newInstance(
                                detailRender.detailTitle ?: "",
                                mediaActions.getAppNavData(),
                                "",
                                detailRender.detailAdid,
                                detailRender.detailShareMessage.shareMsgTitleRaw,
                                detailRender.detailShareMessage.shareMsgDescRaw,
                                goToWeb,
                                detailRender.detailTimeStamp,
                                detailRender.detailBuyRent,
                                detailRender.detailIsLandlord,
                                host.isAdsEnabled,
                                position = position,
                                contactDataSet = contactData
                            )
                            galleryFragment.setDelegate(host)

                            AppUtils.showFragment(
                                R.id.property_detail_fragment_container,
                                galleryFragment,
                                host.fragment.childFragmentManager,
                                galleryFragment.getLogTag()
                            )
                        } else {

                            // With one picture or fewer, the same all-entries slider as the floor
                            // plan branch is built.
                            val imageUrls = ArrayList<String>()
                            val imageCaptions = ArrayList<String>()
                            val mediaTypes = ArrayList<String>()
                            val pictureTagInfo = ArrayList<String>()

                            picDetails.forEach { (pos, picDetail1) ->
                                imageUrls.add(picDetail1.main?.url ?: "")
                                imageCaptions.add(picDetail1.main?.description ?: "")
                                mediaTypes.add(mediaActions.picEntry(pickDetail = picDetail1).first.name)
                                pictureTagInfo.add(mediaActions.picEntry(pickDetail = picDetail1).second)
                            }

                            fragment = ImageSliderFragment.newInstance(
                                ArrayList(imageUrls),
                                ArrayList(imageCaptions),
                                position,
                                false,
                                mediaTypes,
                                pictureTagInfo,
                                host.getDetailRender()?.detailTitle ?: "VR",
                                true,
                                host.fragment,
                                mediaActions.getCarouselData(),
                                mediaActions.getAppNavData()
                            ).apply {
                                setSTR = "PropertyDetailVC"
                                setDelegate(mediaActions)
                            }
                        }
                    }
                }
                // Runs only when a branch assigned a fragment, using the tag that branch stored in
                // setSTR. For example, an MP4 tap with a count of 0 reaches here with null and
                // shows nothing.
                fragment?.let {
                    AppUtils.showFragment(
                        R.id.property_detail_fragment_container,
                        it,
                        host.fragment.childFragmentManager,
                        setSTR
                    )
                }
            }
        } catch (e: Exception) {
            // Only the exception message is logged, without the stack trace.
            Log.e("PropertyDetailVC", "error:${e.message}")

        }
    }

    override
            /**
             * Keeps the library's default item view.
             */
            fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewBinding? {
        return super.onCreateViewHolder(inflater, parent)
    }

    override
            /**
             * Long presses are ignored.
             */
            fun onLongClick(position: Int, carouselItem: CarouselItem) {
        // Do Nothing
    }

}
