/*
 * Holds the state of a photo or document picker row: limits and flags, the bound views, per-Uri
 * maps for names, counts, captions, order, URLs and upload status, and a set of callbacks.
 * Reassigning imageNames, imageCounts or uploadStatus runs a listener. Adding to or removing from
 * those mutable maps in place does not run it. A second set of properties reads and writes the
 * same callbacks and maps under other names, so a handler set through either name is the same
 * handler.
 */
package com.torsavio.hse28_2.basic.model

import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.thejuki.kformmaster.model.BaseFormElement

class ImagePickerFormElement(tag: Int) : BaseFormElement<String>(tag) {
    /**
     * Starts from the tag-only constructor, so the defaults below apply first and are then
     * overridden by maxSelection and the title.
     */
    constructor(id: Int, maxSelection: Int, title: String?, titleId: Int?) : this(id) {
        maxImages = maxSelection
        this.title = title
    }

    /**
     * Assigning also copies the text into the labelView present at that moment; a labelView
     * assigned later keeps its own text.
     */
    var labelText: String? = null
        set(value) {
            field = value
            labelView?.text = value
        }

    var hintText: String? = null

    var errorText: String? = null

    var coverImage: ImageView? = null
    var clickAction: (() -> Unit)? = null
    var singleChoice = false
    var allowDelete = false
    var allowAdd = false
    var showPreview = true
    var enabled = true
    var columnCount = 6
    var maxImages = 4
    var showDivider = false


    var imageContainer: FrameLayout? = null
    var labelView: TextView? = null

    var footerContainer: FrameLayout? = null
    var imageGrid: GridLayout? = null
    var filterPanel: ThrottledClickListener? = null

    var selectedImages: List<CategoryItem2>? = null

    var imageTitles: MutableMap<Uri, Pair<String, String>> = mutableMapOf()


    /**
     * Assigned and read through selectedPhotoSupplier as well.
     */
    var imageCountProvider: (() -> Map<Uri, Int>)? = null
    var onAddImage: (() -> Unit)? = null
    var onImageCountChanged: (() -> Unit)? = null
    var onImageRemoved: (() -> Unit)? = null
    var onImageNamesChanged: (() -> Unit)? = null
    var onLoadComplete: (() -> Unit)? = null

    /**
     * Runs onImageNamesChanged, which photoOrderRefresher also sets.
     */
    var imageNames: MutableMap<Uri, String> = mutableMapOf()
        set(value) {
            field = value
            onImageNamesChanged?.invoke()
        }

    /**
     * Runs onImageCountChanged, the same handler that dragAreaRenderer reads and writes.
     */
    var imageCounts: Map<Uri, Int> = mutableMapOf()
        set(value) {
            field = value
            onImageCountChanged?.invoke()
        }
    var imageWidths: MutableMap<Uri, Int> = mutableMapOf()
    /**
     * The only map keyed by a nullable Uri; previewTitleMap returns this same map object, so
     * changes made through either name are seen by both.
     */
    var imageCaptions: MutableMap<Uri?, Pair<String, String>> = mutableMapOf()
    var imageOrders: MutableMap<Uri, Int> = mutableMapOf()

    var imageIndices: MutableMap<Uri, Int> = mutableMapOf()
    var imageUrls: MutableMap<Uri, String> = mutableMapOf()
    var imageThumbnails: MutableMap<Uri, String> = mutableMapOf()

    // The picker row's (app.form2.PhotoPickerFormBuilder) names for the same callbacks and maps
    var selectedPhotoSupplier: (() -> Map<Uri, Int>)?
        get() = imageCountProvider
        set(value) { imageCountProvider = value }
    /**
     * Reads and writes onAddImage.
     */
    var clearAction: (() -> Unit)?
        get() = onAddImage
        set(value) { onAddImage = value }
    var dragAreaRenderer: (() -> Unit)?
        get() = onImageCountChanged
        set(value) { onImageCountChanged = value }
    /**
     * Read-only view of the dragAreaRenderer handler.
     */
    val imageCountChanged: (() -> Unit)? get() = onImageCountChanged
    /**
     * Unlike the properties around it, this one has its own backing field and is not shared with
     * another name.
     */
    var photoListRenderer: (() -> Unit)? = null
    /** Also redraws the drawn photos' upload marks when a new status map comes in. */
    var photoOrderRefresher: (() -> Unit)?
        get() = onLoadComplete
        set(value) { onLoadComplete = value; onImageNamesChanged = value }
    val onPhotoOrderChanged: (() -> Unit)? get() = onLoadComplete
    /**
     * Shares onImageRemoved with onPhotoDeleted.
     */
    var photoOrderRebuilder: (() -> Unit)?
        get() = onImageRemoved
        set(value) { onImageRemoved = value }
    val onPhotoDeleted: (() -> Unit)? get() = onImageRemoved
    /**
     * Stores into filterPanel.
     */
    var toggleClickListener: ThrottledClickListener?
        get() = filterPanel
        set(value) { filterPanel = value }
    val previewTitleMap: MutableMap<Uri?, Pair<String, String>> get() = imageCaptions
    /** Tapping a photo opens its delete/edit dialog. */
    var itemClickEnabled = true
    /** Photos show the edited-info mark. */
    var showModify = false
    /** Shows a document icon instead of the camera. */
    var documentMode = false
    /** Picture categories offered in the edit-info dialog. */
    var photoCategories: List<ListItem>? = null
    /** The photos taken out by "delete all". */
    var removedImages: Map<Uri, Int> = mutableMapOf()
    /**
     * Not linked to any other property; nothing in this class invokes it.
     */
    var deleteAllAction: (() -> Unit)? = null
    var reuploadAction: (() -> Unit)? = null
    /** Each picked photo's upload state ("PROGRESS", "DONE" or "FAIL"); the listener hears a new map. */
    var uploadStatus: MutableMap<Uri, String> = mutableMapOf()
        set(value) {
            // Only a new map triggers onUploadStatusChanged; changing one Uri's status in place
            // does not.
            field = value
            onUploadStatusChanged?.invoke()
        }
    var onUploadStatusChanged: (() -> Unit)? = null
}
