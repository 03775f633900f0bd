/*
 * Binds an ImagePickerFormElement to a photo-picker layout whose GridLayout holds one draggable
 * cell per selected photo, followed by an add cell and blank padding cells. bindView looks up the
 * views and stores them on the model. It then installs lambdas (selection supplier, clear,
 * drag-area render, list render, order refresh, order rebuild) that the model invokes later, so
 * all drawing reads and writes the model's shared maps. Photo positions start in imageCounts and
 * are copied into imageOrders; a long press drags a cell, and refreshPhotoOrder and
 * rebuildPhotoOrder read the on-screen child order back into imageIndices and imageTitles.
 * Deleting one photo records its key in imageWidths and calls onPhotoDeleted, and every renderer
 * skips keys found in imageWidths. Tapping a cell opens dialogs for delete, delete-all, retrying a
 * failed upload, or editing a category and description kept in previewTitleMap.
 */
package app.form2

import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.text.Editable
import android.util.Log
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.setTintedIcon
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import kotlin.math.floor

/**
 * A BaseFormViewBinder for image-picker elements. context serves inflation, string lookup and the
 * dialogs in the nested listeners; formBuilder is handed to the base class's apply steps at the
 * end of each bind; a null layoutID selects the default photo-picker layout.
 */
class PhotoPickerFormBuilder(
    private val context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes private val layoutID: Int?,
) : BaseFormViewBinder() {
    /**
     * Log tag, also read by PhotoItemClickListener through its outer reference when logging
     * deletions.
     */
    val TAG = "FormPickUpPhotoViewBinder"
    /**
     * Built once when the binder is constructed; each time it binds an ImagePickerFormElement row,
     * its callback runs bindView with that row's model and view finder.
     */
    var renderer: ViewRenderer<ImagePickerFormElement, ViewFinder> = createRenderer()

    /**
     * The layout must contain every view id that bindView and the renderers look up, because many
     * lookups are hard casts that throw on a missing or differently typed view. The third callback
     * argument is ignored.
     */
    private fun createRenderer() =
        ViewRenderer<ImagePickerFormElement, ViewFinder>(
            layoutID ?: R.layout.form_element_photo_picker_two,
            ImagePickerFormElement::class.java
        ) { model, finder, _ ->
            bindView(model, finder)
        }

    /**
     * Chooses imageIndices when it has entries, otherwise imageOrders, otherwise a new empty map,
     * and strips every key in imageWidths from the chosen map in place. apply returns the model's
     * own map, so callers see and share the pruned map. Example: imageIndices {a=1, b=2, c=3} with
     * imageWidths {b=2} leaves imageIndices as {a=1, c=3}, and the remaining positions are not
     * renumbered.
     */
    private fun selectedPhotoMap(model: ImagePickerFormElement): MutableMap<Uri, Int> {
        // Returns the active selection without the photos marked as deleted
        return if (model.imageIndices.isNotEmpty()) model.imageIndices.apply {
            for ((key, _) in model.imageWidths) {
                model.imageIndices.remove(key)
            }
        } else if (model.imageOrders.isNotEmpty()) model.imageOrders.apply {
            for ((key, _) in model.imageWidths) {
                model.imageOrders.remove(key)
            }
        } else mutableMapOf()
    }

    /**
     * Runs on each bind in a fixed order: it looks up views and stores them on the model, runs the
     * base setup, installs the lambdas, and only then fires imageCountChanged, so a redraw
     * triggered there finds dragAreaRenderer and photoListRenderer already set for these views.
     * The base-class apply steps run last, after the main layout's click listener is attached.
     */
    private fun bindView(
        model: ImagePickerFormElement,
        finder: ViewFinder
    ) {
        // The as? cast yields null when the view under this id is not a LinearLayout, and the
        // click listener below is then skipped.
        val clickMainLayout = finder.find<View>(R.id.formPickerPhotoMainLayout) as? LinearLayout
        model.imageContainer = finder.find(R.id.formAddReminder)
        model.coverImage = finder.find(R.id.form_iv_add)
        model.labelView = finder.find(R.id.form_tv_add)
        finder.find<View>(R.id.v_under_line)
        // Hard cast: a layout without an AppCompatTextView under this id throws here.
        val error = finder.find<View>(R.id.formPickerPhotoError) as AppCompatTextView

        // In document mode the add button shows the documents icon, tinted with the green color
        // resource, in place of the layout's own icon.
        if (model.documentMode) {
            model.coverImage?.let { imageView ->
                imageView.setImageResource(R.drawable.documents)
                imageView.setColorFilter(
                    imageView.context.getColor(
                        R.color.color_hse28green
                    )
                )
            }
        }

        // Without a custom labelText, the label is the photoPicker_add string formatted with the
        // photoPicker_photos string as its argument.
        if (model.labelText == null) model.labelView?.text = context.resources.getString(
            R.string.photoPicker_add, context.resources.getString(
                R.string.photoPicker_photos
            )
        )
        else
            model.labelView?.text = model.labelText

        // enabled decides which container starts visible: enabled shows the add container and
        // hides the footer grid, and disabled does the opposite. The renderers later override both
        // according to the photo count.
        model.imageContainer?.visibility = if (model.enabled) View.VISIBLE else View.GONE
        model.footerContainer = finder.find(R.id.formPickerPhoto)
        model.footerContainer?.visibility =
            if (model.enabled) View.GONE else View.VISIBLE
        model.imageGrid = finder.find(R.id.formPickerPhotoList)
        // The grid gets one column per maxImages, and the renderers pad cells to a multiple of
        // maxImages so the grid ends on a full row. Example: maxImages 4 gives 4 columns, and 5
        // photos plus an add cell (when columnCount exceeds 5) are padded to 8 cells, two full
        // rows.
        model.imageGrid?.columnCount = model.maxImages
        val root = finder.rootView
        // Hard cast; the value field must be a ClearableEditText. It goes to baseSetup together
        // with the error view, root and main layout.
        val value = finder.find<View>(R.id.formPickerPhotoValue) as ClearableEditText
        baseSetup(
            model,
            null,
            null,
            error,
            root,
            clickMainLayout,
            value
        )
        value.setText(model.S())
        // A null result leaves an empty hint.
        value.hint = model.t() ?: ""

        // Each lambda captures this model and reaches the views through the model's fields. A
        // rebind installs new lambdas, so later calls draw into the views stored by the latest
        // bind.
        model.selectedPhotoSupplier = createPhotoCountSupplier(model)
        model.clearAction = createClearAction(model)
        model.dragAreaRenderer = createDragAreaRenderer(model)
        model.photoListRenderer = createPhotoListRenderer(model)
        // Fired here only when imageCounts already holds photos. photoOrderRefresher and
        // photoOrderRebuilder are assigned just after this, so at this point they still hold their
        // earlier values.
        if (model.imageCounts.size > 0) model.imageCountChanged?.invoke()
        model.photoOrderRefresher = createOrderRefresher(model)
        model.photoOrderRebuilder = createRebuildAction(model)

        model.h0(value)
        model.toggleClickListener = PhotoToggleClickListener(model, this)

        // The same filterPanel listener is also attached to the add cell drawn by the renderers,
        // so tapping either one invokes it.
        clickMainLayout?.setOnClickListener(model.filterPanel)
        applyBuilder(model, formBuilder)
        applyBuilderDefaults(model, formBuilder)
        applyLayoutRules(model, formBuilder)
        applyPostBinding(model)
        // Fired a second time, after the builder steps, when imageCountProvider returns a
        // non-empty map; a null provider or a null result counts as zero.
        if ((model.imageCountProvider?.invoke()?.size ?: 0) > 0) model.imageCountChanged?.invoke()
    }

    /**
     * Returns the model's own map, not a new one, pruned of keys in imageWidths on each call.
     */
    private fun createPhotoCountSupplier(model: ImagePickerFormElement): () -> MutableMap<Uri, Int> =
        { selectedPhotoMap(model) }

    /**
     * A new listener is set on the grid by each render. It expects localState to be the dragged
     * cell view, which PhotoLongClickListener passes to startDragAndDrop. Returning true for every
     * event, including ACTION_DRAG_STARTED, keeps the grid receiving the rest of the drag's
     * events.
     */
    fun createDragListener(model: ImagePickerFormElement): View.OnDragListener =
        object : View.OnDragListener {
            override fun onDrag(v: View?, event: DragEvent?): Boolean {
                val dragView = event?.localState as View
                when (event.action) {
                    // While the finger moves, the dragged cell is removed and re-inserted at the
                    // computed child index, so the grid reorders live rather than only on drop.
                    DragEvent.ACTION_DRAG_LOCATION -> if (dragView === v) return true else {
                        val theIndex = findDropIndex(event.x, event.y, model)
                        // The live photo count is imageOrders.size minus imageWidths.size, and
                        // indexes at or past it belong to the add and blank cells. Example: 5
                        // ordered photos with 1 deleted leave 4 live cells at indexes 0..3, so a
                        // hover that computes index 4 moves nothing.
                        if (model.imageOrders.size - model.imageWidths.size > theIndex) {
                            // An exception from removeView or addView is logged, and the drag
                            // continues.
                            try {
                                model.imageGrid?.removeView(dragView)
                                model.imageGrid?.addView(dragView, theIndex)
                            } catch (e: Exception) {
                                Log.e(TAG, "error:${e.message}")
                            }
                        }
                    }

                    // The cell was hidden on long press; a completed drop shows it again at the
                    // position it now holds.
                    DragEvent.ACTION_DROP -> {
                        dragView.visibility = View.VISIBLE
                    }

                    // If no view consumed the drop, the cell is shown again. onPhotoOrderChanged
                    // fires in either case, after the grid's child order has settled.
                    DragEvent.ACTION_DRAG_ENDED -> {
                        if (!event.result) dragView.visibility = View.VISIBLE
                        model.onPhotoOrderChanged?.invoke()
                    }
                }
                return true
            }
        }

    fun createItemClickListener(model: ImagePickerFormElement): ThrottledClickListener =
        PhotoItemClickListener(model, this)

    /**
     * These factories are declared with nullable function types, but each returns a non-null
     * lambda that captures the given model; bindView stores the lambdas on the model.
     */
    fun createOrderRefresher(model: ImagePickerFormElement): (() -> Unit)? =
        { refreshPhotoOrder(model) }

    fun createDragAreaRenderer(model: ImagePickerFormElement): (() -> Unit)? =
        { renderDragArea(model) }

    fun createPhotoListRenderer(model: ImagePickerFormElement): (() -> Unit)? =
        { renderPhotoList(model) }

    private fun createClearAction(model: ImagePickerFormElement): () -> Unit =
        { clearAllPhotos(model) }

    fun createRebuildAction(model: ImagePickerFormElement): (() -> Unit)? =
        { rebuildPhotoOrder(model) }

    /**
     * Before toggling, checks imageNames for any photo whose upload status is PROGRESS. If one
     * exists, it only shows an informational dialog whose confirm button does nothing else.
     * Otherwise it flips singleChoice and writes the new value as the text true or false into the
     * ClearableEditText that m() returns.
     */
    private class PhotoToggleClickListener(
        private val model: ImagePickerFormElement,
        private val outer: PhotoPickerFormBuilder
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            // Upload statuses in imageNames are plain strings; PROGRESS, DONE and FAIL are the
            // values this file reacts to.
            if (model.imageNames.filterValues { it == "PROGRESS" }.isNotEmpty()) {
                val dialog = AlertDialog.Builder(outer.context).create()
                dialog.setTitle(dialog.context.resources.getText(R.string.furniture_form_picture_not_ready))
                dialog.setIcon(R.drawable.upload_to_cloud)
                dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    dialog.context.resources.getText(R.string.common_confirm),
                ) { _, _ -> }
                dialog.show()
            }
            else {
                model.singleChoice = !model.singleChoice
                (model.m() as ClearableEditText).setText("${model.singleChoice}")
            }
        }
    }

    /**
     * Starts a platform drag with an empty plain-text clip and a shadow drawn from the cell. The
     * cell itself is the localState, which the grid's drag listener reads to know which child to
     * move. The cell is then hidden so the grid shows a gap, and the drag listener makes it
     * visible again on drop or drag end. Returning true consumes the long press.
     */
    class PhotoLongClickListener(val model: ImagePickerFormElement) : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            view.startDragAndDrop(ClipData.newPlainText("", ""), View.DragShadowBuilder(view), view, 0)
            view.visibility = View.INVISIBLE
            return true
        }
    }

    /**
     * Handles a tap on a photo cell when itemClickEnabled is set. It maps the cell's index text
     * back to a photo key and reads that photo's upload status. It then shows either a choice
     * dialog for forms with photo categories or a delete dialog otherwise. In both paths, only an
     * informational dialog appears while any upload is still in progress.
     */
    class PhotoItemClickListener(private val model: ImagePickerFormElement, private val outer: PhotoPickerFormBuilder) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            if (model.itemClickEnabled) {
                v.hideKeyboard()
                // The index text is the photo's current 1-based position, written by the renderers
                // and refreshPhotoOrder; toInt throws if it is not a plain integer.
                val position = (v.findViewById<View>(R.id.drag_photo_index_id) as TextView).text.toString().toInt()
                var selectedKey: Uri? = null
                // imageIndices holds the renumbered positions after a drag or rebuild, so it is
                // searched first; otherwise the original positions in imageOrders are used. If
                // several entries share the position, the last one wins; if none matches,
                // selectedKey stays null.
                if (model.imageIndices.isNotEmpty()) {
                    for (entry in model.imageIndices) {
                        if (position == entry.value) selectedKey = entry.key
                    }
                } else {
                    for (entry in model.imageOrders) {
                        if (position == entry.value) selectedKey = entry.key
                    }
                }
                // Null when the photo has no recorded status; only FAIL changes the dialog below.
                val uploadStatus = model.imageNames[selectedKey]
                val noneUploading = model.imageNames.filterValues { it == "PROGRESS" }.isEmpty()

                // With photo categories present, the tap opens a chooser. Delete leads to a second
                // confirm dialog, the negative button opens the category and description editor,
                // and a failed upload adds retry and cancel.
                if (!model.photoCategories.isNullOrEmpty()) {
                    if (!noneUploading) {
                        val dialog = AlertDialog.Builder(outer.context).create()
                        dialog.setTitle(dialog.context.resources.getText(R.string.furniture_form_picture_not_ready))
                        dialog.setIcon(R.drawable.upload_to_cloud)
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.context.resources.getText(R.string.common_confirm)) { _, _ -> }
                        dialog.show()
                        return
                    }
                    // Buttons are keyed by slot, and a later setButton on the same slot replaces
                    // the earlier one. For a FAIL photo the negative slot is reassigned to Cancel
                    // below, so the editor is not offered for that photo.
                    val dialog = AlertDialog.Builder(outer.context).create()
                    dialog.setMessage(dialog.context.resources.getText(R.string.form_please_choose))
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.context.resources.getText(R.string.photoPicker_delete)) { _, _ ->
                        val deleteDialog = AlertDialog.Builder(dialog.context).create()
                        // The message is the delete string followed by a question mark.
                        deleteDialog.setMessage("${deleteDialog.context.resources.getText(R.string.photoPicker_delete)}?")
                        // Delete all is left to deleteAllAction; apart from removedImages, this
                        // dialog changes no map itself.
                        deleteDialog.setButton(DialogInterface.BUTTON_NEUTRAL, deleteDialog.context.resources.getText(R.string.photoPicker_delete_all)) { _, _ ->
                            model.deleteAllAction?.invoke()
                            model.removedImages = model.imageOrders
                        }
                        // Single delete is soft: the photo's key is added to imageWidths with its
                        // position, and the key stays in imageOrders and imageIndices until
                        // selectedPhotoMap prunes it; onPhotoDeleted is then invoked. The position
                        // is read again from the cell at confirm time. Example: confirming on a
                        // cell showing 3 with imageIndices {a=1, b=2, c=3} adds c=3 to
                        // imageWidths.
                        deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, deleteDialog.context.resources.getText(R.string.photoPicker_delete)) { _, _ ->
                            val indexView = v.findViewById<View>(R.id.drag_photo_index_id) as TextView
                            Log.d("onClickDeleteListener", "drag_photo_order_id ${indexView.text}")
                            val deletePosition = indexView.text.toString().toInt()
                            var deleteKey: Uri? = null
                            // Uses the same lookup order as the tap handler, and every entry with
                            // that position is marked, not just the first.
                            if (model.imageIndices.isNotEmpty()) {
                                for (entry in model.imageIndices) {
                                    if (deletePosition == entry.value) {
                                        deleteKey = entry.key
                                        model.imageWidths[entry.key] = entry.value
                                    }
                                }
                            } else {
                                for (entry in model.imageOrders) {
                                    if (deletePosition == entry.value) {
                                        deleteKey = entry.key
                                        model.imageWidths[entry.key] = entry.value
                                    }
                                }
                            }
                            model.onPhotoDeleted?.invoke()
                            Log.i(outer.TAG, "delete key:$deleteKey")
                        }
                        // Cancel closes the confirm dialog without changing any map.
                        deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, deleteDialog.context.resources.getText(R.string.common_cancel)) { _, _ -> }
                        deleteDialog.show()
                    }
                    // Opens an editor for the tapped photo's category and description, looking the
                    // key up again by the cell's index text, imageIndices before imageOrders. The
                    // results go to previewTitleMap under that key, and the cell's modify icon is
                    // re-tinted to match.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.context.resources.getText(R.string.photoPicker_edit_info)) { _, _ ->
                        val indexView = v.findViewById<TextView>(R.id.drag_photo_index_id)
                        v.findViewById<FrameLayout>(R.id.drag_photo_show_modify)
                        val imageModifyIV = v.findViewById<ImageView>(R.id.iv_drag_photo_modify)
                        val editPosition = indexView.text.toString().toInt()
                        var editKey: Uri? = null
                        if (model.imageIndices.isNotEmpty()) {
                            for (entry in model.imageIndices) {
                                if (editPosition == entry.value) editKey = entry.key
                            }
                        } else {
                            for (entry in model.imageOrders) {
                                if (editPosition == entry.value) editKey = entry.key
                            }
                        }
                        // Inflated without a parent because the view is handed to the dialog
                        // through setView.
                        val dialogView = LayoutInflater.from(v.context).inflate(R.layout.photo_pick_up_alert_dialog, null)
                        val titleView = dialogView.findViewById<TextView>(R.id.tv_photo_pick_up_alert_dialog_title)
                        val descText = dialogView.findViewById<EditText>(R.id.et_photo_pick_up_alert_dialog_desc)
                        val typeSpinner = dialogView.findViewById<Spinner>(R.id.spinner_photo_pick_up_alert_dialog_type)
                        titleView.text = v.resources.getString(R.string.photoPicker_edit_info)
                        // The hint reads as the description label followed by its length-limit
                        // text in parentheses.
                        descText.hint = v.resources.getString(R.string.property_list_picture_desc) + "(" +
                            v.resources.getString(R.string.property_list_picture_desc_limit) + ")"
                        model.photoCategories?.let { categories ->
                            typeSpinner.adapter = outer.picCatSpinnerAdapter(v.context, categories)
                            // previewTitleMap stores a Pair of category id and description per
                            // photo. Both are prefilled only when a non-empty category id is
                            // stored, so a description saved without a category is not shown.
                            model.previewTitleMap[editKey]?.let { info ->
                                if (!info.first.isNullOrEmpty()) {
                                    // The cast holds because the adapter was just created as a
                                    // picCatSpinnerAdapter. If no category has the stored id,
                                    // firstOrNull gives null, and the adapter's list lookup in
                                    // getPosition returns -1.
                                    val adapter = typeSpinner.adapter as picCatSpinnerAdapter
                                    // Preselect the category stored for this photo
                                    typeSpinner.setSelection(adapter.getPosition(categories.filter { it.id == info.first }.firstOrNull()))
                                    descText.setText(Editable.Factory.getInstance().newEditable(info.second))
                                }
                            }
                        }
                        val editDialog = AlertDialog.Builder(v.context).setView(dialogView).create()
                        // Removing sets both parts to empty strings, which the renderers treat as
                        // no info and show with a black modify icon.
                        editDialog.setButton(DialogInterface.BUTTON_NEUTRAL, editDialog.context.resources.getText(R.string.property_form_pic_remove_desc_cat)) { _, _ ->
                            model.previewTitleMap[editKey] = Pair("", "")
                            imageModifyIV?.let { IMV ->
                                setTintedIcon(IMV, v.context, R.color.color_black, R.drawable.modified, 20)
                            }
                        }
                        // Saves the selected category's id, or an empty string when it has none,
                        // together with the typed description. The icon turns teal when either
                        // part is set and black when both are empty. Example: picking a category
                        // and typing nothing still gives a teal icon, because the id is non-empty.
                        editDialog.setButton(DialogInterface.BUTTON_POSITIVE, v.context.resources.getText(R.string.common_confirm)) { _, _ ->
                            model.previewTitleMap[editKey] = Pair((typeSpinner.selectedItem as ListItem).id ?: "", descText.text.toString())
                            model.previewTitleMap[editKey]?.let {
                                if (it.first == "" && it.second == "") {
                                    imageModifyIV?.let { IMV ->
                                        setTintedIcon(IMV, v.context, R.color.color_black, R.drawable.modified, 20)
                                    }
                                } else {
                                    imageModifyIV?.let { IMV ->
                                        setTintedIcon(IMV, v.context, R.color.color_LightTealBlue, R.drawable.modified, 20)
                                    }
                                }
                            }
                        }
                        // Cancel keeps the stored info unchanged.
                        editDialog.setButton(DialogInterface.BUTTON_NEGATIVE, v.context.resources.getText(R.string.common_cancel)) { _, _ -> }
                        editDialog.show()
                    }
                    // For a failed upload, the neutral slot offers to upload again and invokes
                    // reuploadAction, which receives no photo key from here.
                    if (uploadStatus == "FAIL") {
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.context.resources.getText(R.string.common_cancel)) { _, _ -> }
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "${dialog.context.resources.getText(R.string.furniture_form_picture_upload_again)} ?") { _, _ ->
                            model.reuploadAction?.invoke()
                        }
                    }
                    // return ends the tap here, so the plain delete dialog below is not shown as
                    // well.
                    dialog.show()
                    return
                }
                // Without categories, the tap goes straight to a delete dialog, which is still
                // blocked while any upload is in progress.
                if (!noneUploading) {
                    val dialog = AlertDialog.Builder(outer.context).create()
                    dialog.setTitle(dialog.context.resources.getText(R.string.furniture_form_picture_not_ready))
                    dialog.setIcon(R.drawable.upload_to_cloud)
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.context.resources.getText(R.string.common_confirm)) { _, _ -> }
                    dialog.show()
                    return
                }
                val dialog = AlertDialog.Builder(outer.context).create()
                dialog.setMessage("${dialog.context.resources.getText(R.string.photoPicker_delete)}?")
                // Uses the same delete-all path as the nested confirm dialog in the categorised
                // branch.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, dialog.context.resources.getText(R.string.photoPicker_delete_all)) { _, _ ->
                    model.deleteAllAction?.invoke()
                    model.removedImages = model.imageOrders
                }
                // Uses the same soft delete as the categorised path: the key goes into
                // imageWidths, and onPhotoDeleted is invoked.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.context.resources.getText(R.string.photoPicker_delete)) { _, _ ->
                    val indexView = v.findViewById<View>(R.id.drag_photo_index_id) as TextView
                    Log.d("onClickDeleteListener", "drag_photo_order_id ${indexView.text}")
                    val deletePosition = indexView.text.toString().toInt()
                    var deleteKey: Uri? = null
                    if (model.imageIndices.isNotEmpty()) {
                        for (entry in model.imageIndices) {
                            if (deletePosition == entry.value) {
                                deleteKey = entry.key
                                model.imageWidths[entry.key] = entry.value
                            }
                        }
                    } else {
                        for (entry in model.imageOrders) {
                            if (deletePosition == entry.value) {
                                deleteKey = entry.key
                                model.imageWidths[entry.key] = entry.value
                            }
                        }
                    }
                    model.onPhotoDeleted?.invoke()
                    Log.i(outer.TAG, "delete key:$deleteKey")
                }
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.context.resources.getText(R.string.common_cancel)) { _, _ -> }
                dialog.show()
            }
        }
    }

    /**
     * Inner class, so it needs a binder instance and is created through
     * outer.picCatSpinnerAdapter. The resource id 0 is not inflated, because getView and
     * getDropDownView are both overridden. A recycled view is reused with only its text replaced,
     * and a null item leaves the text empty.
     */
    inner class picCatSpinnerAdapter(ctx: Context, phoneCodelist: List<ListItem>) :
        ArrayAdapter<ListItem>(ctx, 0, phoneCodelist) {

        override fun getItem(position: Int): ListItem? = super.getItem(position)

        override fun getPosition(item: ListItem?): Int = super.getPosition(item)

        /**
         * Rows of the open list use the phone_spinner_dropdown layout and show the category name
         * in its tv_phone_code view.
         */
        override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val view = recycledView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
            view.findViewById<TextView>(R.id.tv_phone_code).text = item?.name
            return view
        }

        /**
         * The closed spinner shows the selected category name in spinner_main.
         */
        override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val view = recycledView ?: LayoutInflater.from(context).inflate(R.layout.spinner_main, parent, false)
            view.findViewById<TextView>(R.id.tv_spinner_main).text = item?.name
            return view
        }
    }

    /**
     * Empties only the ordering, renumbered and deleted maps. imageCounts, imageTitles,
     * imageNames, previewTitleMap and the grid's views are left as they are, so the screen changes
     * only on a later render.
     */
    private fun clearAllPhotos(model: ImagePickerFormElement) {
        model.imageIndices.clear()
        model.imageOrders.clear()
        model.imageWidths.clear()
    }

    /**
     * Redraws the grid from imageCounts, the source positions. imageOrders is reset to a fresh
     * copy of imageCounts, all children are removed, and a new drag listener is set. Photos not in
     * imageWidths are drawn in ascending position, followed by the add cell and blank padding.
     * With no live photos, the grid is hidden and the add container is shown.
     */
    private fun renderDragArea(model: ImagePickerFormElement) {
        model.imageOrders = model.imageCounts.toMutableMap()
        model.imageGrid?.removeAllViews()
        model.imageGrid?.setOnDragListener(createDragListener(model))

        if (model.imageCounts.size - model.imageWidths.size > 0) {
            model.imageContainer?.visibility = View.GONE
            model.footerContainer?.visibility = View.VISIBLE
            val inflater = LayoutInflater.from(context)
            // The outer loop walks positions 1 to size+1, and the inner loop scans every entry for
            // that position, which sorts cells by their imageCounts value. An entry whose value
            // falls outside that range is not drawn, and two entries with the same value are both
            // drawn. Example: {a=2, b=1} draws b first, then a.
            for (i in 0..model.imageCounts.size) {
                for (q in model.imageCounts) {
                    if (q.value == i + 1 && !model.imageWidths.containsKey(q.key)) {
                        val itemView = inflater.inflate(R.layout.drag_item_photo, model.imageGrid, false)
                        val imageOrderID = itemView.findViewById<View>(R.id.drag_photo_order_id) as TextView
                        val imageIndex = itemView.findViewById<View>(R.id.drag_photo_index_id) as TextView
                        val imageLabel = itemView.findViewById<View>(R.id.drag_photo_label) as FrameLayout
                        val imageUpload: FrameLayout? = itemView.findViewById(R.id.drag_photo_show_upload)
                        val uploadIMV: ImageView? = itemView.findViewById(R.id.drag_photo_upload_status)
                        val imageModify = itemView.findViewById<View>(R.id.drag_photo_show_modify) as FrameLayout
                        imageLabel.visibility = View.VISIBLE
                        // The modify badge appears only when showModify is set; here its tint is
                        // left as inflated.
                        if (model.showModify) imageModify.visibility = View.VISIBLE
                        val imageView = itemView.findViewById<View>(R.id.iv_image) as ImageView
                        // Both texts start equal to the photo's position. drag_photo_order_id
                        // keeps this original position as the cell's identity, while
                        // refreshPhotoOrder rewrites drag_photo_index_id to the current position
                        // after a drag.
                        imageOrderID.text = "${q.value}"
                        imageIndex.text = "${q.value}"
                        // A key whose string ends in .pdf, in any case, shows a PDF tile with the
                        // file name after the last slash instead of loading an image. Example: a
                        // key ending in docs/plan.PDF shows plan.PDF.
                        val pdfboolean = q.key.toString().endsWith(".pdf", ignoreCase = true)
                        if (pdfboolean) {
                            val pdfPreview = itemView.findViewById<View>(R.id.drag_photo_pdf) as FrameLayout
                            val pdf_Filename = itemView.findViewById<View>(R.id.drag_photo_pdf_filename) as TextView
                            pdfPreview.visibility = View.VISIBLE
                            pdf_Filename.text = q.key.toString().substring(q.key.toString().lastIndexOf("/") + 1)
                        }
                        else {
                            // Keys starting with http are loaded through getImageUrlWithCookies,
                            // with an error placeholder and no animation; other keys are loaded
                            // from their string with only a loading placeholder.
                            val displayImage = q.key.toString().startsWith("http", ignoreCase = true)
                            if (displayImage) {
                                Glide.with(itemView.context).load(getImageUrlWithCookies(q.key.toString())).apply(
                                    RequestOptions().centerCrop()
                                ).placeholder(R.drawable.image_loading_photo)
                                    .error(R.drawable.image_loading_photo)
                                    .dontAnimate().into(imageView)
                            } else {
                                Glide.with(itemView.context).load(q.key.toString()).apply(
                                    RequestOptions().centerCrop()
                                ).placeholder(R.drawable.image_loading_photo).into(imageView)
                            }
                        }
                        // Every photo cell gets the long-press drag starter and the tap handler.
                        itemView.setOnLongClickListener(PhotoLongClickListener(model))
                        itemView.setOnClickListener(createItemClickListener(model))
                        model.imageGrid?.addView(itemView)
                    }
                }
            }
            Log.i(TAG, "selectedItems.size: ${model.imageCounts.size}")
            Log.i(TAG, "deleteImage.size: ${model.imageWidths.size}")
            // Pad the grid up to a full row, keeping one cell for the add button while photos can still be added
            var fillBlankArea = (model.imageCounts.size - model.imageWidths.size) + (if ((model.imageCounts.size - model.imageWidths.size) < model.columnCount) 1 else 0)
            // Pads the cell count to the next multiple of maxImages, which must be positive
            // because a zero divisor throws. Example: 5 live photos with columnCount 9 give 5+1=6,
            // rounded up to 8 when maxImages is 4, so cells 6 to 8 are padding. With 8 live
            // photos, columnCount 8 and maxImages 4, no add slot is reserved, the count stays 8,
            // and no padding is drawn.
            while (fillBlankArea % model.maxImages != 0) {
                fillBlankArea += 1
            }
            Log.i(TAG, "fillBlankArea: ${fillBlankArea}")
            var isFirstDrag = true
            // Padding cells take the 1-based slots after the live photos; the range is empty when
            // the count needed no padding.
            for (i in (model.imageCounts.size - model.imageWidths.size) + 1..fillBlankArea) {
                Log.i(TAG, "blank fill in drag area: $i")
                val itemView = inflater.inflate(R.layout.drag_item_photo, model.imageGrid, false)
                // Only the first padding cell becomes the add cell, and only while the live photo
                // count is below columnCount. Its tap runs the same filterPanel listener as the
                // main layout.
                if ((model.imageCounts.size - model.imageWidths.size) < model.columnCount && isFirstDrag) {
                    val imageAdd = itemView.findViewById<View>(R.id.drag_photo_add_camera) as FrameLayout
                    imageAdd.visibility = View.VISIBLE
                    itemView.setOnClickListener(model.filterPanel)
                    isFirstDrag = false
                } else {
                    // The other padding cells show the non_image_item drawable with the check
                    // overlay hidden, and they get no click or long-press listeners.
                    val imageView = itemView.findViewById<View>(R.id.iv_image) as ImageView
                    val imageCheck = itemView.findViewById<View>(R.id.checkEffect) as FrameLayout
                    imageCheck.visibility = View.GONE
                    Glide.with(itemView.context)
                        .load(R.drawable.non_image_item)
                        .apply(RequestOptions().centerCrop())
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(imageView)
                }
                model.imageGrid?.addView(itemView)
            }
            // Fired after a redraw that has live photos, but not in the empty case below.
            model.onPhotoOrderChanged?.invoke()

        } else {
            // With no live photos, the add container replaces the grid and imageOrders is emptied.
            model.imageContainer?.visibility = View.VISIBLE
            model.footerContainer?.visibility = View.GONE
            model.imageOrders.clear()
        }
        Log.i(TAG, "formSelectedItems: ${model.imageCounts.size}")
    }

    /**
     * Redraws the grid from imageTitles, where each entry maps a photo key to a Pair of its order
     * id and current index text, in the map's iteration order; keys in imageWidths are skipped.
     * Unlike renderDragArea, it labels the cover cell, shows upload status and tints the modify
     * icon from previewTitleMap. It also loads every image through getImageUrlWithCookies and does
     * not fire onPhotoOrderChanged.
     */
    private fun renderPhotoList(model: ImagePickerFormElement) {
        // imageLabelColor holds the drawable passed as the icon to setTintedIcon; the color
        // argument is chosen separately.
        val imageLabelColor = R.drawable.modified
        model.imageGrid?.removeAllViews()
        model.imageGrid?.setOnDragListener(createDragListener(model))

        // The visibility switch and the padding count imageCounts minus imageWidths, not the
        // entries of imageTitles.
        if (model.imageCounts.size - model.imageWidths.size > 0) {
            model.imageContainer?.visibility = View.GONE
            model.footerContainer?.visibility = View.VISIBLE
            val inflater = LayoutInflater.from(context)
            for (q in model.imageTitles) {
                if (!model.imageWidths.containsKey(q.key)) {
                    val itemView = inflater.inflate(R.layout.drag_item_photo, model.imageGrid, false)
                    val imageOrderID = itemView.findViewById<View>(R.id.drag_photo_order_id) as TextView
                    val imageIndex = itemView.findViewById<View>(R.id.drag_photo_index_id) as TextView
                    val imageLabel = itemView.findViewById<View>(R.id.drag_photo_label) as FrameLayout
                    val imageLabelTV: TextView? = itemView.findViewById(R.id.drag_photo_label_tv)
                    val imageUpload: FrameLayout? = itemView.findViewById(R.id.drag_photo_show_upload)
                    val uploadIMV: ImageView? = itemView.findViewById(R.id.drag_photo_upload_status)
                    val imageModify = itemView.findViewById<View>(R.id.drag_photo_show_modify) as FrameLayout
                    val imageModifyIV: ImageView? = itemView.findViewById(R.id.iv_drag_photo_modify)
                    imageLabel.visibility = View.VISIBLE
                    if (model.showModify) imageModify.visibility = View.VISIBLE
                    val imageView = itemView.findViewById<View>(R.id.iv_image) as ImageView
                    imageIndex.text = q.value.second
                    imageOrderID.text = q.value.first
                    // Index "1" shows the cover label when allowAdd is set; every other cell shows
                    // its index text.
                    imageLabelTV?.text = if (q.value.second == "1" && model.allowAdd) context.resources.getText(
                        R.string.photoPicker_cover
                    ) else q.value.second
                    // Sets the upload badge from the photo's status in imageNames.
                    applyUploadStatus(uploadIMV, imageUpload, q.key, model.imageNames)

                    // Without an entry the icon is left as inflated; when both parts are empty it
                    // is tinted black, and when a category or description is stored it is tinted
                    // teal.
                    model.previewTitleMap[q.key]?.let {
                        if (it.first == "" && it.second == "") {
                            imageModifyIV?.let { IMV ->
                                setTintedIcon(
                                    IMV,
                                    itemView.context,
                                    R.color.color_black,
                                    imageLabelColor, 20
                                )
                            }
                        } else {
                            imageModifyIV?.let { IMV ->
                                setTintedIcon(
                                    IMV,
                                    itemView.context,
                                    R.color.color_LightTealBlue,
                                    imageLabelColor, 20
                                )
                            }
                        }
                    }

                    val pdfboolean = q.key.toString().endsWith(".pdf", ignoreCase = true)
                    if (pdfboolean) {
                        val pdfPreview = itemView.findViewById<View>(R.id.drag_photo_pdf) as FrameLayout
                        val pdf_Filename = itemView.findViewById<View>(R.id.drag_photo_pdf_filename) as TextView
                        pdfPreview.visibility = View.VISIBLE
                        pdf_Filename.text = q.key.toString().substring(q.key.toString().lastIndexOf("/") + 1)
                    }
                    else {
                        // Here keys that do not start with http also go through
                        // getImageUrlWithCookies, whereas renderDragArea loads such keys directly.
                        Glide.with(itemView.context).load(getImageUrlWithCookies(q.key.toString())).apply(
                            RequestOptions().centerCrop()
                        ).placeholder(R.drawable.image_loading_photo)
                            .error(R.drawable.image_loading_photo)
                            .dontAnimate().into(imageView)
                    }
                    itemView.setOnLongClickListener(PhotoLongClickListener(model))
                    itemView.setOnClickListener(createItemClickListener(model))
                    Log.i(TAG, "setResetPhotoList key:${q.key}  index:${imageIndex.text}  orderID:${imageOrderID.text}")
                    model.imageGrid?.addView(itemView)
                }
            }

            Log.i(TAG, "selectedItems.size: ${model.imageTitles.size}")
            Log.i(TAG, "deleteImage.size: ${model.imageWidths.size}")
            // Same padding rule as renderDragArea: the live count, plus an add slot while under
            // columnCount, rounded up to a multiple of maxImages.
            var fillBlankArea = (model.imageCounts.size - model.imageWidths.size) + (if ((model.imageCounts.size - model.imageWidths.size) < model.columnCount) 1 else 0)
            while (fillBlankArea % model.maxImages != 0) {
                fillBlankArea += 1
            }
            Log.i(TAG, "fillBlankArea: ${fillBlankArea}")
            var isFirstDrag = true
            for (i in (model.imageCounts.size - model.imageWidths.size) + 1..fillBlankArea) {
                Log.i(TAG, "blank fill in drag area: $i")
                val itemView = inflater.inflate(R.layout.drag_item_photo, model.imageGrid, false)
                if ((model.imageCounts.size - model.imageWidths.size) < model.columnCount && isFirstDrag) {
                    val imageAdd = itemView.findViewById<View>(R.id.drag_photo_add_camera) as FrameLayout
                    imageAdd.visibility = View.VISIBLE
                    itemView.setOnClickListener(model.filterPanel)
                    isFirstDrag = false
                } else {
                    val imageView = itemView.findViewById<View>(R.id.iv_image) as ImageView
                    val imageCheck = itemView.findViewById<View>(R.id.checkEffect) as FrameLayout
                    imageCheck.visibility = View.GONE
                    Glide.with(itemView.context)
                        .load(R.drawable.non_image_item)
                        .apply(RequestOptions().centerCrop())
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(imageView)
                }
                model.imageGrid?.addView(itemView)
            }
        } else {
            model.imageContainer?.visibility = View.VISIBLE
            model.footerContainer?.visibility = View.GONE
            model.imageOrders.clear()
        }
        Log.i(TAG, "formSelectedItems: ${model.imageTitles.size}")
    }

    /**
     * Reads the grid's current child order back into the model. It maps each child to its key,
     * orders the keys by the index text each child shows, and moves keys in imageWidths to the
     * end. From that it rebuilds imageTitles and redraws the grid as renderPhotoList does.
     * Finally, imageIndices is rewritten as 1-based positions in the new order, deleted keys
     * included.
     */
    private fun rebuildPhotoOrder(model: ImagePickerFormElement) {

        val imageLabelColor = R.drawable.modified
        val setResetPhotoChild = LinkedHashMap<Uri, Pair<String, String>>()
        val setResetPhotoMap = LinkedHashMap<Uri, Pair<Int, String>>()
        val imageOrdersPair = ArrayList<Pair<Uri, String>>()
        val imageDeletedPair = ArrayList<Pair<Uri, String>>()
        // An empty imageIndices is seeded from a copy of imageOrders, so the lookup below has
        // positions to match.
        if (model.imageIndices.size == 0) model.imageIndices = model.imageOrders.toMutableMap()

        // Read the current on-screen order of the grid children
        for (i in 0..(model.imageIndices.size - 1))
        {
            // Only the first imageIndices.size children are read; a missing child gives null views
            // and matches no entry.
            val itemView = model.imageGrid?.getChildAt(i)
            val imageOrderID: TextView? = itemView?.findViewById(R.id.drag_photo_order_id)
            val imageIndex: TextView? = itemView?.findViewById(R.id.drag_photo_index_id)

            Log.i(TAG, "formPickerPhotoChild index:${imageIndex?.text}  orderID:${imageOrderID?.text}")

            for (q in model.imageIndices) {
                // Every key whose index value equals the child's index text is recorded with that
                // value and the child's order id text.
                if (q.value.toString() == imageIndex?.text)
                    setResetPhotoMap[q.key] = Pair(q.value, imageOrderID?.text.toString())
            }
        }

        // Sorts by stored index with one scan per position 1..size, so a value outside that range
        // is dropped. Example: {a=(2,"1"), b=(1,"2")} yields [(b,"2"), (a,"1")].
        for (i in 0..(setResetPhotoMap.size - 1))
        {
            setResetPhotoMap.forEach {
                if (it.value.first == i + 1) imageOrdersPair.add(Pair(it.key, it.value.second))
            }
        }

        // Kept photos first, deleted ones at the end
        imageOrdersPair.forEach {
            // Deleted photos stay in the list so they still get an index after the kept ones;
            // drawing skips them.
            if (!model.imageWidths.containsKey(it.first)) imageDeletedPair.add(it)
        }
        imageOrdersPair.forEach {
            if (model.imageWidths.containsKey(it.first)) imageDeletedPair.add(it)
        }

        // The new index is each photo's 1-based place in the combined list, kept alongside its
        // order id. Example: kept [b, a] and deleted [c] give b=("2","1"), a=("1","2") and c=(its
        // id,"3").
        imageDeletedPair.forEachIndexed { index, q ->
            setResetPhotoChild[q.first] = Pair(q.second, "${index + 1}")
        }

        // imageTitles is replaced, so a later renderPhotoList draws this same order.
        model.imageTitles = setResetPhotoChild

        model.imageGrid?.removeAllViews()
        model.imageGrid?.setOnDragListener(createDragListener(model))

        // From here the drawing matches renderPhotoList, reading the imageTitles just built.
        if (model.imageCounts.size - model.imageWidths.size > 0) {
            model.imageContainer?.visibility = View.GONE
            model.footerContainer?.visibility = View.VISIBLE
            val inflater = LayoutInflater.from(context)
            for (q in model.imageTitles) {
                if (!model.imageWidths.containsKey(q.key)) {
                    val itemView = inflater.inflate(R.layout.drag_item_photo, model.imageGrid, false)
                    val imageOrderID = itemView.findViewById<View>(R.id.drag_photo_order_id) as TextView
                    val imageIndex = itemView.findViewById<View>(R.id.drag_photo_index_id) as TextView
                    val imageLabel = itemView.findViewById<View>(R.id.drag_photo_label) as FrameLayout
                    val imageLabelTV: TextView? = itemView.findViewById(R.id.drag_photo_label_tv)
                    val imageUpload: FrameLayout? = itemView.findViewById(R.id.drag_photo_show_upload)
                    val uploadIMV: ImageView? = itemView.findViewById(R.id.drag_photo_upload_status)
                    val imageModify = itemView.findViewById<View>(R.id.drag_photo_show_modify) as FrameLayout
                    val imageModifyIV: ImageView? = itemView.findViewById(R.id.iv_drag_photo_modify)
                    imageLabel.visibility = View.VISIBLE
                    if (model.showModify) imageModify.visibility = View.VISIBLE
                    val imageView = itemView.findViewById<View>(R.id.iv_image) as ImageView
                    imageIndex.text = q.value.second
                    imageOrderID.text = q.value.first
                    imageLabelTV?.text = if (q.value.second == "1" && model.allowAdd) context.resources.getText(R.string.photoPicker_cover) else q.value.second
                    applyUploadStatus(uploadIMV, imageUpload, q.key, model.imageNames)

                    model.previewTitleMap[q.key]?.let {
                        if (it.first == "" && it.second == "") {
                            imageModifyIV?.let { IMV ->
                                setTintedIcon(
                                    IMV,
                                    itemView.context,
                                    R.color.color_black,
                                    imageLabelColor, 20
                                )
                            }
                        } else {
                            imageModifyIV?.let { IMV ->
                                setTintedIcon(
                                    IMV,
                                    itemView.context,
                                    R.color.color_LightTealBlue,
                                    imageLabelColor, 20
                                )
                            }
                        }
                    }

                    val pdfboolean = q.key.toString().endsWith(".pdf", ignoreCase = true)
                    if (pdfboolean) {
                        val pdfPreview = itemView.findViewById<View>(R.id.drag_photo_pdf) as FrameLayout
                        val pdf_Filename = itemView.findViewById<View>(R.id.drag_photo_pdf_filename) as TextView
                        pdfPreview.visibility = View.VISIBLE
                        pdf_Filename.text = q.key.toString().substring(q.key.toString().lastIndexOf("/") + 1)
                    }
                    else {
                        Glide.with(itemView.context).load(getImageUrlWithCookies(q.key.toString())).apply(
                            RequestOptions().centerCrop()).placeholder(R.drawable.image_loading_photo).error(R.drawable.image_loading_photo).dontAnimate().into(imageView)
                    }

                    itemView.setOnLongClickListener(PhotoLongClickListener(model))
                    itemView.setOnClickListener(createItemClickListener(model))
                    Log.i(TAG, "setResetPhotoList key:${q.key}  index:${imageIndex.text}  orderID:${imageOrderID.text}")
                    model.imageGrid?.addView(itemView)
                }
            }
            Log.i(TAG, "selectedItems.size: ${model.imageTitles.size}")
            Log.i(TAG, "deleteImage.size: ${model.imageWidths.size}")
            var fillBlankArea = (model.imageCounts.size - model.imageWidths.size) + (if ((model.imageCounts.size - model.imageWidths.size) < model.columnCount) 1 else 0)
            while (fillBlankArea % model.maxImages != 0) {
                fillBlankArea += 1
            }
            Log.i(TAG, "fillBlankArea: ${fillBlankArea}")
            var isFirstDrag = true
            for (i in (model.imageCounts.size - model.imageWidths.size) + 1..fillBlankArea) {
                Log.i(TAG, "blank fill in drag area: $i")
                val itemView = inflater.inflate(R.layout.drag_item_photo, model.imageGrid, false)
                if ((model.imageCounts.size - model.imageWidths.size) < model.columnCount && isFirstDrag) {
                    val imageAdd = itemView.findViewById<View>(R.id.drag_photo_add_camera) as FrameLayout
                    imageAdd.visibility = View.VISIBLE
                    itemView.setOnClickListener(model.filterPanel)
                    isFirstDrag = false
                } else {
                    val imageView = itemView.findViewById<View>(R.id.iv_image) as ImageView
                    val imageCheck = itemView.findViewById<View>(R.id.checkEffect) as FrameLayout
                    imageCheck.visibility = View.GONE
                    Glide.with(itemView.context)
                        .load(R.drawable.non_image_item)
                        .apply(RequestOptions().centerCrop())
                        .placeholder(R.drawable.image_loading_photo)
                        .error(R.drawable.image_loading_photo)
                        .dontAnimate()
                        .into(imageView)
                }
                model.imageGrid?.addView(itemView)
            }
        } else {
            model.imageContainer?.visibility = View.VISIBLE
            model.footerContainer?.visibility = View.GONE
            model.imageOrders.clear()
        }
        Log.i(TAG, "formSelectedItems: ${model.imageTitles.size}")

        // Rewritten after drawing, so imageIndices matches the index texts the new cells show,
        // with deleted keys numbered after the kept ones. Later lookups by a cell's index text
        // then find the key drawn in that cell.
        model.imageIndices.clear()
        imageDeletedPair.forEachIndexed { index, pair ->
            model.imageIndices[pair.first] = index + 1
        }
        model.imageIndices
    }

    /**
     * Maps a drag point in grid coordinates to a child index, treating all cells as equal in size.
     * Column width is width/columnCount and row height is height/rowCount, both integer divisions
     * that throw when the count is zero. An index past the last child is clamped to the last
     * child, and a missing grid gives -1. Example: a 400×200 grid with 4 columns and 2 rows has
     * 100-pixel cells; the point (250, 130) gives column 2 and row 1, so index 6, clamped to 4 if
     * only 5 children exist.
     */
    private fun findDropIndex(x: Float, y: Float, model: ImagePickerFormElement): Int = model.imageGrid?.let {
        val columns = it.columnCount
        val rowHeight = it.height / it.rowCount
        val columnWidth = it.width / columns
        val c = x / columnWidth
        val r = floor(y / rowHeight).toInt()
        val theIndex = c.toInt() + (r * columns)
        if (theIndex < it.childCount) theIndex
        else it.childCount - 1
    } ?: -1

    /**
     * Renumbers after a drag. For each of the first live-count children in on-screen order, it
     * finds the imageOrders entry whose position equals the cell's order id text and gives that
     * key position i+1 in imageIndices. It then rewrites the cell's index text, cover label,
     * upload badge and modify tint. Example: children with order ids 2, 1, 3 whose keys are p2,
     * p1, p3 give p2=1, p1=2, p3=3. Entries for keys that are not on screen keep their old values.
     */
    private fun refreshPhotoOrder(model: ImagePickerFormElement) {
        val imageLabelColor = R.drawable.modified
        // The range runs from 0 up to the live count, imageOrders.size minus imageWidths.size, and
        // is empty when no live photos remain.
        for (i in 0..(model.imageOrders.size - model.imageWidths.size) - 1) {
            val itemView = model.imageGrid?.getChildAt(i)
            val imageOrderID: TextView? = itemView?.findViewById(R.id.drag_photo_order_id)
            val imageIndex: TextView? = itemView?.findViewById(R.id.drag_photo_index_id)
            val imageLabelTV: TextView? = itemView?.findViewById(R.id.drag_photo_label_tv)
            val imageUpload: FrameLayout? = itemView?.findViewById(R.id.drag_photo_show_upload)
            val uploadIMV: ImageView? = itemView?.findViewById(R.id.drag_photo_upload_status)
            itemView?.findViewById<FrameLayout>(R.id.drag_photo_show_modify)
            val imageModifyIV: ImageView? = itemView?.findViewById(R.id.iv_drag_photo_modify)
            for (q in model.imageOrders) {
                if (q.value.toString() == imageOrderID?.text) {
                    model.imageIndices[q.key] = i + 1
                    imageIndex?.text = "${i + 1}"
                    // The cover label goes to position 1 only when allowAdd is set.
                    imageLabelTV?.text = if (i + 1 == 1 && model.allowAdd) context.resources.getText(R.string.photoPicker_cover) else "${i + 1}"
                    applyUploadStatus(uploadIMV, imageUpload, q.key, model.imageNames)
                    model.previewTitleMap[q.key]?.let {
                        if (it.first == "" && it.second == "") {
                            imageModifyIV?.let { IMV ->
                                setTintedIcon(
                                    IMV,
                                    IMV.context, R.color.color_black,
                                    imageLabelColor, 20
                                )
                            }
                        } else {
                            imageModifyIV?.let { IMV ->
                                setTintedIcon(
                                    IMV,
                                    IMV.context, R.color.color_LightTealBlue,
                                    imageLabelColor, 20
                                )
                            }
                        }
                    }
                    Log.i(TAG, "index:${i + 1}  orderID:${imageOrderID?.text}")
                }
            }
        }
    }

    /**
     * Shows a photo's upload state on its cell badge, using the status string in imageNames. A key
     * missing from imageNames leaves the badge as inflated. PROGRESS shows the upload icon and
     * restarts the fade, DONE shows a check, FAIL shows a cross tinted red, and any other value
     * hides the badge.
     */
    private fun applyUploadStatus(
        uploadIMV: ImageView?,
        imageUpload: FrameLayout?,
        uri: Uri,
        imageNames: Map<Uri, String>
    ) {
        // A 0-to-1 alpha fade is attached to the icon and cancelled at once. The view keeps it as
        // its animation, so PROGRESS can start it again and the other states stop it. Its duration
        // is 800 ms, and repeatCount is set to infinite through the view's animation.
        val alphaAnimation = AlphaAnimation(0f, 1f)
        uploadIMV?.startAnimation(alphaAnimation)
        alphaAnimation.duration = 800
        uploadIMV?.animation?.repeatCount = Animation.INFINITE
        uploadIMV?.animation?.cancel()

        // The badge is made visible before the status is checked, so only the fallback branch
        // hides it.
        if (imageNames.containsKey(uri)) {
            imageUpload?.visibility = View.VISIBLE
            imageNames[uri]?.let { status ->
                when (status) {
                    "PROGRESS" -> {
                        imageUpload?.visibility = View.VISIBLE
                        uploadIMV?.setImageResource(R.drawable.upload_to_cloud)
                        // start() on the retained animation restarts the fade, which repeats until
                        // another status cancels it.
                        uploadIMV?.animation?.start()
                    }
                    "DONE" -> {
                        imageUpload?.visibility = View.VISIBLE
                        uploadIMV?.setImageResource(R.drawable.cloud_checked)
                        uploadIMV?.animation?.cancel()
                    }
                    "FAIL" -> {
                        imageUpload?.visibility = View.VISIBLE

                        val drawable = ContextCompat.getDrawable(context, R.drawable.cloud_cross)
                        drawable?.let {
                            // mutate gives this drawable its own state, so the red tint does not
                            // carry over to other uses of cloud_cross loaded from the same
                            // resource. Its bounds are set to its minimum size.
                            val wrappedDrawable = DrawableCompat.wrap(it.mutate())
                            wrappedDrawable.setBounds(0, 0, wrappedDrawable.minimumWidth, wrappedDrawable.minimumHeight)
                            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.color_red))
                            uploadIMV?.setImageDrawable(wrappedDrawable)
                        }

                        uploadIMV?.animation?.cancel()
                    }
                    else -> {
                        imageUpload?.visibility = View.GONE
                    }
                }
            }
        }
    }

}
