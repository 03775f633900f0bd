/*
 * Drives a picker grid in a RecyclerView. Position 0 is a camera tile and position 1 is the
 * googlePhotoType tile while available is true; every other position shows a photo thumbnail or a
 * PDF card, chosen by file extension. updateItems swaps in a copied list and lets DiffUtil, keyed
 * on each item's uri, apply the changes. Tapping a photo or PDF toggles it in selectedMap, which
 * numbers picks from 1 in tap order up to maxCount and renumbers later picks when one is removed.
 * viewMap links each selected uri to the view showing it so badges can be rewritten directly, and
 * bind rebuilds that link whenever a holder is recycled.
 */
package com.torsavio.hse28_2.basic.Adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.album.MediaItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.hse28_2.basic.controller.Picture.InfiniteViewFragment
import com.torsavio.hse28_2.basic.model.checkCameraPermission
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import utils.FileUtils
import java.io.File

class PickerGridAdapter(
    val fragment: Fragment,
) : RecyclerView.Adapter<PickerGridAdapter.ItemViewHolder<*>>() {
    /**
     * Receives TAKE_PHOTO and GOOGLE_PHOTO taps from the tile holders; while it is null those taps
     * do nothing.
     */
    var callbacks: PickerGridCallbacks<MediaItem>? = null
    /**
     * A new pick is accepted while nextCount (selected size + 1) is at most this value, so with 6
     * the seventh tap shows the reminder toast instead.
     */
    var maxCount = 6
    var cameraUri: Uri? = null
    var cameraFile: File? = null
    /**
     * Holds the number of the item being deselected; entries numbered above it shift down by one.
     */
    private var removeThreshold: Int? = null
    /**
     * When true, position 1 is the googlePhotoType tile; when false, it shows its own file item.
     */
    var available:Boolean = true

    val tag = "PickerGridAdapter"


    /**
     * Positions 0 and 1 index this list like any other, so their entries are passed to the tile
     * holders' bind, which ignores them.
     */
    private var items: List<MediaItem> = ArrayList()

    /**
     * Both lists are copied, so later changes to the caller's list can't alter what DiffUtil
     * compares or what the adapter reads.
     */
    fun updateItems(items: List<MediaItem>) {
        val oldItems = this.items.toList()
        this.items = items.toList()
        dispatchDiff(oldItems, this.items)
    }

    // Reads are always derived from the selection; writes only touch the backing field.
    var nextCount: Int = 0
        get() = selectedMap.size + 1

    fun setOnItemClickCallbacks(click: PickerGridCallbacks<MediaItem>) {
        callbacks = click
    }

    companion object {
        val MAX_SELECTION = 128
    }

    override fun getItemCount(): Int = items.size

    /**
     * The extreme Int values keep the two tile types from colliding with photoType and pdfType.
     */
    private val takePhotoType = Int.MIN_VALUE
    private val googlePhotoType = Int.MAX_VALUE
    private val photoType = 1
    private val pdfType = 2

    /**
     * The position checks come first, so positions 0 and 1 are tiles whatever their items are;
     * with available false, position 1 falls through to the extension check.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return takePhotoType
        } else if (position == 1 && available) {
            return googlePhotoType
        }
        val uri = items[position].uri
        return getFileType(uri)
    }

    /**
     * Only an extension exactly equal to "pdf", as FileUtils.getExtension returns it, selects
     * pdfType; the comparison is case-sensitive, and any other extension, or none, counts as a
     * photo.
     */
    fun getFileType(uri: Uri): Int {
        return if(FileUtils.getExtension(File(uri.toString())) == "pdf") pdfType else photoType
    }

    /**
     * DiffUtil matches entries by uri and compares them with equals, then sends insert, remove,
     * move and change notifications; an exception during dispatch is only logged, and items
     * already holds the new list.
     */
    fun dispatchDiff(oldList: List<MediaItem>, newList: List<MediaItem>) {
        val diffResult = DiffUtil.calculateDiff(PickerDiffCallback(oldList, newList))
        try {
            diffResult.dispatchUpdatesTo(this)
        }
        catch (e: Exception){
            Log.i(tag, "dispatchUpdatesTo error}")
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder<*>, position: Int) {
        when (holder) {
            is PhotoViewHolder -> holder.bind(items[position])
            is CameraViewHolder -> holder.bind(items[position])
            is GooglePhotoViewHolder -> holder.bind(items[position])
            is PdfViewHolder -> holder.bind(items[position])
        }
    }

    /**
     * photoType and any unrecognised value both fall to the photo layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<*> {
        return when (viewType) {
            takePhotoType -> {
                val cameraView = LayoutInflater.from(parent.context).inflate(R.layout.item_camera, parent, false)
                CameraViewHolder(cameraView)
            }
            googlePhotoType -> {
                val googlePhotoView = LayoutInflater.from(parent.context).inflate(R.layout.item_google_photos, parent, false)
                GooglePhotoViewHolder(googlePhotoView)
            }
            pdfType -> {
                val pdfView = LayoutInflater.from(parent.context).inflate(R.layout.item_pdf, parent, false)
                PdfViewHolder(pdfView)
            }
            else -> {
                val photoView = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
                PhotoViewHolder(photoView)
            }
        }
    }

    /**
     * Maps each selected uri to its 1-based pick number; the click handlers' renumbering keeps the
     * numbers contiguous.
     */
    var selectedMap: MutableMap<Uri, Int> = mutableMapOf()
    /**
     * Deselection rewrites on-screen badges through this map; off-screen items get their numbers
     * from selectedMap on their next bind.
     */
    private val viewMap = mutableMapOf<Uri, View>()

    abstract class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class PhotoViewHolder(private val rootView: View) :
        ItemViewHolder<MediaItem>(rootView) {
        private val imageView: ImageView = rootView.findViewById(R.id.iv_image)
        private val selectedView: FrameLayout = rootView.findViewById(R.id.view_selected)
        private val zoomOutView: FrameLayout = rootView.findViewById(R.id.view_zoom_out)
        private val countText: TextView = rootView.findViewById(R.id.selected_count)

        init {
            setListeners(rootView)
        }

        // A recycled view may still show another item's badge or be registered under another uri,
        // so the overlay is hidden and every mapping to this view is dropped before being restored
        // from selectedMap.
        fun bind(item: MediaItem) {
            selectedView.visibility = View.GONE
            viewMap.values.removeAll { it === rootView }

            val itemUriAndId = selectedMap[item.uri]
            if (itemUriAndId != null) {
                selectedView.visibility = View.VISIBLE

                countText.text = itemUriAndId.toString()
                viewMap[item.uri] = rootView
            }

            // The thumbnail is center-cropped, and the loading drawable shows both while loading
            // and on failure.
            Glide
                .with(itemView.context)
                .load(item.uri)
                .apply(RequestOptions().centerCrop())
                .placeholder(R.drawable.image_loading_photo)
                .error(R.drawable.image_loading_photo)
                .centerCrop()
                .into(imageView)


            // Fills the cell width and lets the height follow the content.
            rootView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            return
        }

        private fun setListeners(view: View) {
            view.setOnClickListener {
                onPhotoClick(this,view)
            }
            view.setOnLongClickListener {
                onPhotoLongClick(this,it)
            }

        }
        // Adding example: with two picks, nextCount reads 3, which is at most 6, so the item gets
        // badge 3 and is stored as 3. The increment only writes the ignored backing field, so
        // nextCount still reads 3 afterwards.
        private fun onPhotoClick(holder: PhotoViewHolder , container : View) {
            val selectedViewTest  = container.findViewById<FrameLayout>(R.id.view_selected)
            val zoomOutViewTest  = container.findViewById<FrameLayout>(R.id.view_zoom_out)
            val countTextTest = container.findViewById<TextView>(R.id.selected_count)

            val item = items[holder.bindingAdapterPosition]
            println("item - ${item.albumName}")
            println("adapterPosition - ${holder.bindingAdapterPosition}")

            if (selectedMap[item.uri] == null) {
                if (nextCount <= maxCount) {
                    nextCount++
                    val addCount = nextCount
                    println("addCount - $addCount")
                    selectedViewTest.visibility = View.VISIBLE
                    countTextTest.text = nextCount.toString()
                    selectedMap[item.uri] = nextCount
                    viewMap[item.uri] = container
                } else {
                    Toast.makeText(
                        container.context,
                        String.format(container.context.getString(R.string.photoPicker_detail_reminder), maxCount, ""),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
            } else {
                // nextCount-- has no effect on later reads. Example: with A=1, B=2, C=3, tapping B
                // sets the threshold to 2; A keeps 1, B's overlay is hidden and B is dropped, and
                // C becomes 2, with its badge rewritten if C has a view in viewMap.
                nextCount--
                val removeCount = nextCount
                val tmpMap = mutableMapOf<Uri, Int>()

                removeThreshold = selectedMap[item.uri] ?: 0
                println("RemoveCount - $removeThreshold")
                // Results go into tmpMap because selectedMap is being iterated here; writing into
                // it during the loop could throw ConcurrentModificationException.
                selectedMap.forEach { (key, value) ->
                    val view = viewMap[key]
                    val countText = view?.findViewById<TextView>(R.id.selected_count)

                    if (value > (removeThreshold ?: 0)) {
                        countText?.text = (value - 1).toString()
                        tmpMap[key] = value - 1
                    } else if (key == item.uri) {
                        selectedViewTest.visibility = View.GONE
                    } else {
                        tmpMap[key] = value
                    }
                }
                // The map's contents are replaced in place, so the same instance stays shared by
                // every holder.
                selectedMap.clear()
                selectedMap.putAll(tmpMap)
                viewMap.remove(item.uri)
                tmpMap.clear()
            }
        }
        // Shows the pressed item in an InfiniteViewFragment placed in picker_fragment_container
        // through the host fragment's child fragment manager. Returning true consumes the long
        // press, so no click follows.
        private fun onPhotoLongClick(holder: PhotoViewHolder, view: View): Boolean {
            Log.d(tag, "LongClick - ${holder.bindingAdapterPosition}")
            val item = items[holder.bindingAdapterPosition]

            val coverPic2 = InfiniteViewFragment()
            coverPic2.images = listOf(item.uri.toString()) as MutableList<String>
            showFragment(R.id.picker_fragment_container, coverPic2, fragment.childFragmentManager, coverPic2.logTag)
            return true
        }
    }

    /**
     * Uses the same selectedMap and viewMap as PhotoViewHolder, so photos and PDFs share one
     * numbering sequence; instead of a thumbnail, it shows the file name and size.
     */
    inner class PdfViewHolder(private val rootView: View) : ItemViewHolder<MediaItem>(rootView) {
        private val selectedView: FrameLayout = rootView.findViewById(R.id.view_selected)
        private val countText: TextView = rootView.findViewById(R.id.selected_count)
        private val fileNameText: TextView = rootView.findViewById(R.id.pdf_filename)
        private val sizeText: TextView = rootView.findViewById(R.id.pdf_size)

        init {
            setListeners(rootView)
        }

        fun bind(item: MediaItem) {
            selectedView.visibility = View.GONE
            viewMap.values.removeAll { it === rootView }

            val itemUriAndId = selectedMap[item.uri]

            if (itemUriAndId != null) {
                selectedView.visibility = View.VISIBLE
                countText.text = itemUriAndId.toString()
                viewMap[item.uri] = rootView
            }

            // Example: 1572864 bytes / 1048576 gives "1.50". File.length returns 0 for a missing
            // file, so such a file shows 0.00. The default locale's decimal separator is used.
            val sizeString = String.format("%.2f", File(item.uri.path).length() / 1048576.0)
            Log.d(tag, "FileExtension=${getFileType(item.uri)} Size=${sizeString}MB")

            fileNameText.text = File(item.uri.path).name
            sizeText.text = "${sizeString}MB"

            rootView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        }

        private fun setListeners(view: View) {
            view.setOnClickListener {
                onPdfClick(this, view)
            }
            view.setOnLongClickListener {
                onPdfLongClick(this,it)
            }
        }

        /**
         * Repeats onPhotoClick's toggle and renumbering step for step, so any change to one needs
         * the same change in the other.
         */
        private fun onPdfClick(
            holder: PdfViewHolder,
            view: View)
        {
            val selectedViewTest  = view.findViewById<FrameLayout>(R.id.view_selected)
            val countTextTest = view.findViewById<TextView>(R.id.selected_count)

            val item = items[holder.bindingAdapterPosition]

            if (selectedMap[item.uri] == null) {
                if (nextCount <= maxCount) {
                    nextCount++
                    val addCount = nextCount
                    println("addCount - $addCount")
                    selectedViewTest.visibility = View.VISIBLE
                    countTextTest.text = nextCount.toString()
                    selectedMap[item.uri] = nextCount
                    viewMap[item.uri] = view
                } else {
                    Toast.makeText(
                        view.context,
                        String.format(view.context.getString(R.string.photoPicker_detail_reminder), maxCount, ""),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
            } else {
                nextCount--
                val removeCount = nextCount
                val tmpMap = mutableMapOf<Uri, Int>()

                removeThreshold = selectedMap[item.uri] ?: 0
                println("RemoveCount - $removeThreshold")
                selectedMap.forEach { (key, value) ->
                    val view = viewMap[key]
                    val countText = view?.findViewById<TextView>(R.id.selected_count)

                    if (value > (removeThreshold ?: 0)) {
                        countText?.text = (value - 1).toString()
                        tmpMap[key] = value - 1
                    } else if (key == item.uri) {
                        selectedViewTest.visibility = View.GONE
                    } else {
                        tmpMap[key] = value
                    }
                }
                selectedMap.clear()
                selectedMap.putAll(tmpMap)
                viewMap.remove(item.uri)
                tmpMap.clear()
            }
        }

        private fun onPdfLongClick(
            holder: PdfViewHolder,
            view: View
        ):Boolean {
            println("LongClick - ${holder.bindingAdapterPosition}")
            val item = items[holder.bindingAdapterPosition]

            val mimeType = "application/pdf"

            // Wraps the file in a content Uri under the authority packageName + ".provider", so
            // the receiving app reads it through the granted permission. getUriForFile throws if
            // that authority or the file's location isn't configured for the provider.
            val fileProvider = FileProvider.getUriForFile(
                fragment.requireContext(),
                fragment.requireContext().packageName + ".provider",
                File(item.uri.path)
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(fileProvider, mimeType)
                // flags is assigned before addFlags; in the reverse order, the assignment would
                // wipe out the read grant.
                flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent.createChooser(intent, "Open File")

            // If no app can handle the chooser intent, the error is only logged and the long press
            // still counts as handled.
            try {
                fragment.activity?.startActivity(chooser)
            }
            catch (e : ActivityNotFoundException) {
                Log.e(tag, "error : ${e.message}")
            }
            return true
        }
    }

    /**
     * Tile at position 0; its bind only sets layout params.
     */
    inner class CameraViewHolder(private val rootView: View) :
        ItemViewHolder<MediaItem>(rootView) {

        init {
            setClickListener(rootView)
        }

        fun bind(item: MediaItem) {
            rootView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            return
        }

        fun setClickListener(view: View) {
            view.setOnClickListener {
                onCameraClick(this, it)
            }
        }
        /**
         * Reports TAKE_PHOTO only when checkCameraPermission returns true for the host activity;
         * otherwise the tap ends here.
         */
        private fun onCameraClick(holder: CameraViewHolder, view: View) {
            val activity = fragment.requireActivity()

            if (checkCameraPermission(activity)) {
                callbacks?.onItemClick(TYPE.TAKE_PHOTO)
            }
        }
    }

    /**
     * Tile at position 1 while available is true; every tap reports GOOGLE_PHOTO.
     */
    inner class GooglePhotoViewHolder(
        private val rootView: View
    ) : ItemViewHolder<MediaItem>(rootView) {

        init {
            setClickListener(rootView)
        }

        private fun setClickListener(view: View) {
            view.setOnClickListener {
                onGooglePhotoClick(this, it)
            }
        }
        private fun onGooglePhotoClick(holder: GooglePhotoViewHolder, view: View) {
            callbacks?.onItemClick(TYPE.GOOGLE_PHOTO)
        }

        fun bind(item: MediaItem) {
            rootView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            return
        }
    }

    /**
     * Tells callbacks.onItemClick which tile was tapped.
     */
    enum class TYPE { TAKE_PHOTO, GOOGLE_PHOTO }

    /**
     * Uri is the identity, so an entry whose uri is unchanged is treated as the same row, and full
     * equality decides whether it needs rebinding.
     */
    class PickerDiffCallback(
        private val oldList: List<MediaItem>,
        private val newList: List<MediaItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].uri == newList[newItemPosition].uri

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}
