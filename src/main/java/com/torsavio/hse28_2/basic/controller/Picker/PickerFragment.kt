package com.torsavio.hse28_2.basic.controller.Picker

import android.content.ContentValues
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.AlbumLoader
import app.album.GooglePhotosPicker
import app.album.MediaItem
import com.torsavio.hse28_2.basic.Adapter.PickerGridAdapter
import com.torsavio.hse28_2.basic.Adapter.PickerGridCallbacks
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R

/**
 * The photo picker: the device's pictures in a grid, a camera tile (and a Google Photos tile when
 * that app is installed). The user numbers the pictures in the order picked, up to [maxSelection];
 * Confirm hands the numbered selection (picture address to its number) to the delegate, Cancel or
 * Back the selection it was opened with.
 */
class PickerFragment : Fragment(), PickerGridCallbacks<MediaItem> {

    val logTag = "PhotoPickerVC"

    @set:JvmName("assignDelegate")
    var delegate: Picker_ViewControllerDelegate? = null
    /** How many pictures may be picked in all. */
    @set:JvmName("assignMaxSelection")
    var maxSelection: Int = 6
    @set:JvmName("assignMultiSelect")
    var multiSelect: Boolean = true
    /** Set by forms that accept PDF files; the device list holds pictures only. */
    var allowPdf: Boolean = false
    private var showCamera: Boolean = true
    /** The pictures picked so far: address to its number in the order picked. */
    @set:JvmName("assignSelectedItems")
    var selectedItems: MutableMap<Uri, Int> = mutableMapOf()
    /** The form's current photo list, kept while the picker is open. */
    private var photoItems: Any? = null

    @set:JvmName("assignMaxCount")
    var maxCount: Int
        get() = maxSelection
        set(value) { maxSelection = value }
    @set:JvmName("assignIsMultiSelect")
    var isMultiSelect: Boolean
        get() = multiSelect
        set(value) { multiSelect = value }

    fun getFragmentTag(): String = logTag
    fun setDelegate(delegate: Picker_ViewControllerDelegate?) { this.delegate = delegate }
    fun setMaxSelection(count: Int) { maxSelection = count }
    fun setMaxCount(count: Int) { maxSelection = count }
    fun setPhotoLimit(count: Int) { maxSelection = count }
    fun setMultiSelect(multiple: Boolean) { multiSelect = multiple }
    fun setAllowMultiple(multiple: Boolean) { multiSelect = multiple }
    fun setIsMutiple(multiple: Boolean) { multiSelect = multiple }
    fun setShowCamera(show: Boolean) { showCamera = show }
    fun setSelectedItems(items: Map<Uri, Int>) { selectedItems = items.toMutableMap() }
    fun setSelectedImages(items: Map<Uri, Int>) = setSelectedItems(items)
    fun setSelectedPhotos(items: Map<Uri, Int>) = setSelectedItems(items)
    fun setPhotoItems(items: Any?) { photoItems = items }

    private var adapter: PickerGridAdapter? = null
    private var openedWith: Map<Uri, Int> = emptyMap()
    private var cameraUri: Uri? = null

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = cameraUri ?: return@registerForActivityResult
        if (saved) pickAndReload(uri) else requireContext().contentResolver.delete(uri, null, null)
    }

    private val googlePhotos = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.let { pickAndReload(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openedWith = selectedItems.toMap()
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = close(confirmed = false)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        fun button(text: Int, confirmed: Boolean) = Button(context).apply {
            setText(text)
            setOnClickListener { close(confirmed) }
        }
        val bar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(button(R.string.common_cancel, false))
            addView(TextView(context).apply { setText(R.string.photoPicker_photos); gravity = Gravity.CENTER },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(button(R.string.common_confirm, true))
        }
        val grid = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 3)
            addItemDecoration(GridSpacingItemDecoration(3, AppUtils.dpToPx(2, context), false))
            adapter = PickerGridAdapter(this@PickerFragment).also { gridAdapter ->
                gridAdapter.maxCount = if (multiSelect) maxSelection else 1
                gridAdapter.selectedMap = selectedItems
                gridAdapter.available = GooglePhotosPicker(this@PickerFragment).isGooglePhotosInstalled()
                gridAdapter.setOnItemClickCallbacks(this@PickerFragment)
                this@PickerFragment.adapter = gridAdapter
            }
        }
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        return FrameLayout(context).apply {
            id = R.id.photoPickerViewControllerLayout
            setBackgroundColor(Color.WHITE)
            isClickable = true
            addView(page)
            // The long-press preview opens over the grid.
            addView(FrameLayout(context).apply { id = R.id.picker_fragment_container })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logFragmentScreenView(this, logTag)
        loadMedia()
    }

    /** The grid's rows: the camera tile, the Google Photos tile when shown, then the device's pictures newest first. */
    private fun loadMedia() {
        val gridAdapter = adapter ?: return
        // The first album is "all pictures"; without the photo permission the list is empty.
        val media = runCatching { AlbumLoader.listAlbums(requireContext()).firstOrNull()?.mediaUris.orEmpty() }
            .getOrElse { emptyList() }
        val tile = MediaItem("", Uri.EMPTY, 0L)
        gridAdapter.updateItems(listOfNotNull(tile, tile.takeIf { gridAdapter.available }) + media)
    }

    private fun pickAndReload(uri: Uri) {
        if (!multiSelect && selectedItems[uri] == null) selectedItems.clear()
        if (selectedItems[uri] == null && selectedItems.size < maxSelection) selectedItems[uri] = selectedItems.size + 1
        if (!multiSelect) close(confirmed = true) else loadMedia()
    }

    override fun onItemClick(type: PickerGridAdapter.TYPE) {
        when (type) {
            PickerGridAdapter.TYPE.TAKE_PHOTO -> if (showCamera) {
                val values = ContentValues().apply { put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") }
                cameraUri = requireContext().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                cameraUri?.let { takePicture.launch(it) }
            }
            PickerGridAdapter.TYPE.GOOGLE_PHOTO -> GooglePhotosPicker(this).launchGooglePhotosPicker(googlePhotos)
        }
    }

    /** The forms upload a picked picture from its file (PhotoPicker_DataModel.submitPhotos takes file: addresses): a gallery picture goes on as its copy in the cache. */
    private fun asFile(uri: Uri): Uri = if (uri.scheme != "content") uri else runCatching {
        val file = java.io.File(requireContext().cacheDir, "picked_${uri.toString().hashCode()}.jpg")
        requireContext().contentResolver.openFileDescriptor(uri, "r")!!.use { fd -> file.outputStream().use { java.io.FileInputStream(fd.fileDescriptor).copyTo(it) } }
        Uri.fromFile(file)
    }.onFailure { android.util.Log.w(logTag, "not copied: $uri", it) }.getOrDefault(uri)

    private fun close(confirmed: Boolean) {
        if (confirmed) {
            delegate?.didSelectPic(selectedItems.mapKeys { asFile(it.key) }.toMutableMap())
        } else {
            selectedItems.clear()
            selectedItems.putAll(openedWith)
            delegate?.didSelectCaneclPic(selectedItems)
        }
        // Every opener puts the picker on the back stack: closing pops that entry.
        if (isAdded) parentFragmentManager.popBackStack()
    }
}
