/*
 * Feeds an image pager whose list is padded at both ends with wrap-around copies. Each page is a
 * centre-cropped ImageView that Glide loads from getImageUrlWithCookies. pictures holds the
 * original pairs, wrappedPictures is the padded list that adapter positions index into, and
 * pageIndices maps each padded position back to an original index. Outside preview, tapping a page
 * opens ImageSliderFragment in containerId at that picture. The fragment's selections come back
 * through didSelectPic to listener.
 */
package app.menu2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.Adapter.ImageListAdapterDelegate
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picture.ImgeSliderViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.handleException
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import reporting.ErrorReporter

class PicturePagerAdapter(data: List<Pair<String?, String?>>, fragment: Fragment, containerID: Int, isPreview: Boolean = false) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ImgeSliderViewControllerDelegate {
    var listener: ImageListAdapterDelegate? = null
    var pictures: List<Pair<String?, String?>> = mutableListOf()
    var wrappedPictures: List<Pair<String?, String?>> = mutableListOf()
    var pageIndices: List<Int> = mutableListOf()
    var isPreview: Boolean = false
    var fragment: Fragment? = null
    var containerId: Int? = null

    init {
        this.fragment = fragment
        this.containerId = containerID
        this.isPreview = isPreview
        pictures = data.toMutableList()
        wrappedPictures = wrapPictures(data.toMutableList())
        pageIndices = wrapIndices(data.mapIndexed { index, _ -> index })
    }

    /**
     * Builds size + 3 entries, where entry i is (i + size - 2) % size. For three items, i runs
     * from 0 to 5 and gives 1, 2, 0, 1, 2, 0.
     */
    private fun wrapIndices(itemList: List<Int>): List<Int> {
        val wrappedIndices = ArrayList<Int>(itemList.size + 2)
        for (i in 0..itemList.size + 2) {
            wrappedIndices.add(itemList[(i + itemList.size - 2) % itemList.size])
        }
        return wrappedIndices
    }

    /**
     * The same wrap as wrapIndices applied to the pairs, so position p shows
     * pictures[pageIndices[p]].
     */
    private fun wrapPictures(itemList: List<Pair<String?, String?>>): List<Pair<String?, String?>> {
        val wrappedPictures = ArrayList<Pair<String?, String?>>(itemList.size + 2)
        for (i in 0..itemList.size + 2) {
            wrappedPictures.add(itemList[(i + itemList.size - 2) % itemList.size])
        }
        return wrappedPictures
    }

    /**
     * Called back by the slider fragment, which receives this adapter as its delegate when a page
     * is tapped.
     */
    override fun didSelectPic(select: Int) {
        listener?.didSelectPic(select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return ImageSliderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PicturePagerAdapter.ImageSliderViewHolder -> {
                try {
                    // A bind that throws is printed and sent to ErrorReporter instead of
                    // propagating.
                    holder.bind(wrappedPictures[position])
                } catch (err: Exception) {
                    println("$err\nonBindViewHolder error")
                    ErrorReporter.getInstance().recordException(err)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return wrappedPictures.size.toInt()
    }

    inner class ImageSliderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Pair<String?, String?>) {
            // The slider gets only pictures whose first value is non-null. Each one is paired with
            // its second value or an empty string, so both lists stay the same length.
            var firstValues = ArrayList<String>()
            var secondValues = ArrayList<String>()

            pictures.forEach { picture ->
                picture.first?.let {
                    firstValues.add(it)
                    secondValues.add(picture.second ?: "")
                }
            }

            try {
                (itemView as ImageView).let {
                    Glide.with(it.context)
                        .load(item.first?.let { getImageUrlWithCookies(it) })
                        .apply(
                            RequestOptions()
                                .centerCrop()
                        )
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .centerCrop()
                        .into(it)
                }
            } catch (e: Exception) {
                (itemView as ImageView).let {
                    Glide.with(it.context)
                        .load(R.drawable.image_loading_photo)
                        .apply(
                            RequestOptions()
                                .centerCrop()
                        )
                        .into(it)
                }
                itemView.context?.let { handleException(it, e) }
            }

            if (!isPreview) {
                itemView.setOnClickListener(object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        bindingAdapterPosition
                        // Maps the pressed wrapped position back to the picture's index among
                        // the entries with a first value, which becomes the slider's start page.
                        val pageIndex = pictures.take(pageIndices[bindingAdapterPosition]).count { it.first != null }

                        // Example: with pictures A, then a pair with a null first, then B, a tap
                        // on a page showing B gives pageIndices 2. take(2) holds one non-null
                        // first, so the slider opens at index 1, which is B in firstValues.
                        val sliderFragment =
                            ImageSliderFragment.newInstance(
                                ArrayList(firstValues.toMutableList()),
                                ArrayList(secondValues.toMutableList()),
                                pageIndex,
                                false,
                                null,
                                null
                            )
                        // Set so that the slider's didSelectPic reaches this adapter and then
                        // listener.
                        sliderFragment.delegate = this@PicturePagerAdapter

                        // Without a containerId, nothing is shown.
                        containerId?.let {
                            showFragment(
                                it,
                                sliderFragment,
                                fragment?.childFragmentManager,
                                "ImgeSliderVC",
                            )
                        }
                    }
                })
            }


        }
    }
}
