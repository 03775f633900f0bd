/*
 * Binds a PDF upload form element to a row holding a title, an action label, a value field and a
 * drag-drop-swipe list of chosen PdfFile items. bindView stores view references on the model, sets
 * up the list and attaches a PdfItemAdapter built over model.pdfs. It also stores a refresher in
 * model.onChanged that rebuilds that adapter on demand. The action label, the delete button and
 * the row tap do not call back directly. Instead, each one sets the model's action fields where
 * needed, inverts dragEnabled and writes the flag as text into the ClearableEditText returned by
 * model.m(), so that field's text changes with every such action. The refresher only works after
 * bindView has set model.recyclerView.
 */
package app.form2

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.NonNull
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import hk.com.squarefoot.app.R

class UploadPdfFormElement(private val context: Context, private val formBuilder: FormBuilder, @LayoutRes private val layoutId:Int?) : BaseFormViewBinder(){
    /**
     * When layoutId is null, the default upload-PDF layout is used.
     */
    val renderer = com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer<FormUploadPDFElement, ViewFinder>(
        layoutId
            ?: R.layout.form_element_upload_pdf, FormUploadPDFElement::class.java
    ) { item, viewFinder, payloads ->
        bindView(this, item, viewFinder, payloads)
    }

    /**
     * One logging drag listener is shared by every list this binder sets up.
     */
    private val dragListener =
        DragLogListener()

    /**
     * The returned closure captures both the model and this binder. Calling it rebuilds the
     * adapter from whatever model.pdfs holds at that moment.
     */
    fun createRefresher(
        model: FormUploadPDFElement
    ): () -> Unit {
        return fun() {
            bindAdapter(model, this)
        }
    }

    /**
     * This listener only writes drag and drop positions to the log and does not change the data.
     */
    class DragLogListener : OnItemDragListener<CategoryItem> {
        override fun onItemDragged(
            previousPosition: Int,
            newPosition: Int,
            item: CategoryItem
        ) {
            Log.i(
                "onItemDragListener",
                "item:" + item.name + " previousPosition:" + previousPosition + " newPosition:" + newPosition
            )
        }

        override fun onItemDropped(
            initialPosition: Int,
            finalPosition: Int,
            item: CategoryItem
        ) {
            Log.i(
                "onItemDragListener",
                "item:" + item.name + " initialPosition:" + initialPosition + " finalPosition:" + finalPosition
            )
        }

    }

    companion object {
        // Rebuilds the list adapter from the element's current PDF files
        fun bindAdapter(e: FormUploadPDFElement, uploadPdfFormElement: UploadPdfFormElement) {
            // If pdfs or recyclerView is null, nothing happens. Otherwise a new adapter replaces
            // the old one, so the list reflects the current contents of pdfs.
            e.pdfs?.let { pdfs ->
                e.recyclerView?.let {
                    val adapter = uploadPdfFormElement.PdfItemAdapter(pdfs)
                    adapter.formElement = e
                    it.adapter = adapter
                }


            }

        }

        fun bindView(
            uploadPdfFormElement: UploadPdfFormElement,
            model: FormUploadPDFElement,
            finder: ViewFinder,
            payloads: List<Any?>
        ) {
            val title = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
            val mainLayout = finder.find<View>(R.id.formElementMainLayout) as? LinearLayout
            val divider = finder.find<View>(R.id.formElementDivider)

            val titleStar = finder.find<View>(R.id.formElementRequiredStar) as? AppCompatTextView

            val plus = finder.find<View>(R.id.formElementActionPlus) as? LinearLayout

            val actionLabel =
                finder.find<View>(R.id.formElementActionLabel) as? AppCompatTextView
            // The label is gray while pressed and blue otherwise.
            actionLabel?.setTextColor(
                createColorStateListFromResources(
                    uploadPdfFormElement.context,
                    R.color.color_acticePressGary,
                    R.color.color_acticeNormalBlue,
                    android.R.attr.state_pressed
                )
            )


            // A non-null progress becomes the title text size in sp; for example, a progress of 18
            // gives an 18sp title.
            model.progress?.toFloat()?.let {
                title?.textSize = it
            }

            // The color is applied only when N() is non-null; the `?: 0` fallback never takes
            // effect.
            if (title != null && model.N() != null) {
                title.setTextColor(model.N() ?: 0)
            }
            var activeValue = finder.find<View>(R.id.formElementActiveValue) as ClearableEditText
            model.h0(activeValue)
            model.titleView = titleStar
            model.statusView = actionLabel
            model.status?.let {
                model.statusView?.text = it
            }

            model.C0(title)
            model.O()?.let {
                // index is passed as the typeface style, and a null index falls back to 0, the
                // normal style.
                it.setTypeface(null, model.index ?: 0)

            }
            // This cast throws if the layout lacks the rv_selected view or the view has another
            // type.
            model.recyclerView = finder.find<View>(R.id.rv_selected) as DragDropSwipeRecyclerView
            model.recyclerView?.let {

                it.behindSwipedItemIconSecondaryDrawableId = null
                it.behindSwipedItemBackgroundSecondaryColor = null
                it.behindSwipedItemIconDrawableId = R.drawable.remove
                it.behindSwipedItemBackgroundColor =
                    ContextCompat.getColor(uploadPdfFormElement.context, R.color.color_red)
                it.layoutManager =
                    LinearLayoutManager(uploadPdfFormElement.context)
                it.setBehindSwipedItemIconMargin(20F)
                // Both horizontal swipe directions are disabled, so items are removed through the
                // row's delete button rather than by swiping.
                it.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
                it.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
            }
            model.recyclerView?.setDragListener(uploadPdfFormElement.dragListener)


            // The adapter is rebuilt on every bind, in the same way as bindAdapter.
            model.pdfs?.let { pdfs ->
                model.recyclerView?.let {
                    val adapter = uploadPdfFormElement.PdfItemAdapter(pdfs)
                    adapter.formElement = model
                    it.adapter = adapter
                }


            }

            // Each bind replaces the refresher, so it always targets this model's current list.
            model.onChanged = uploadPdfFormElement.createRefresher(model = model)

            // The plus icon and the label's toggle are wired only while the model is uploading.
            if (model.uploading) {
                plus?.visibility = View.VISIBLE
                actionLabel?.setOnClickListener {
                    toggleValue(model, it)
                }
            }


            val view = finder.rootView
            // baseSetup runs after the model's view references are set, followed by the builder's
            // defaults.
            uploadPdfFormElement.baseSetup(model, divider, title, null, view, mainLayout, activeValue)
            uploadPdfFormElement.applyBuilderDefaults(model, uploadPdfFormElement.formBuilder)



            activeValue.setOnClickListener {
                runClickAction(model, it)
            }
        }

        /**
         * Each call inverts the flag and writes it as text; for example, false becomes true and
         * the field reads "true". The cast throws if m() is not a ClearableEditText.
         */
        private fun toggleValue(x: FormUploadPDFElement, view: View) {
            x.dragEnabled = !x.dragEnabled
            var E = x.m() as ClearableEditText
            E.setText(x.dragEnabled.toString())
        }


        fun runClickAction(x: FormUploadPDFElement, view: View) {
            x.B()?.let {
                it()
            }
        }
    }


    /**
     * formElement must be set after construction, because until then the row actions change
     * nothing on the model.
     */
    inner class PdfItemAdapter(dataSet: List<PdfFile>) : DragDropSwipeAdapter<PdfFile, PdfItemAdapter.PdfItemViewHolder>(dataSet) {
        var formElement: FormUploadPDFElement? = null
        /**
         * items exposes the adapter's live dataSet, so it reflects removals and reorders.
         */
        val items: List<PdfFile>
            get() = this.dataSet

        override fun getViewHolder(@NonNull itemLayout: View): PdfItemViewHolder {
            return PdfItemViewHolder(itemLayout)
        }

        override fun getViewToTouchToStartDraggingItem(
            @NonNull item: PdfFile,
            @NonNull viewHolder: PdfItemViewHolder,
            position: Int
        ): View? {
            // Dragging can start only from the row's drag button.
            return viewHolder.dragButton
        }

        override fun onBindViewHolder(
            @NonNull item: PdfFile,
            @NonNull viewHolder: PdfItemViewHolder,
            position: Int
        ) {
            // Only the file name is shown; the order id row and the drag button are hidden.
            viewHolder.orderIdLayout.visibility = View.GONE
            viewHolder.contactNameView.text = item.name
            viewHolder.dragButton.visibility = View.GONE
            viewHolder.deleteButton.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // The row is removed at the position it was bound with, and then the whole
                    // list is refreshed.
                    this@PdfItemAdapter.removeItem(position)
                    notifyDataSetChanged()
                    formElement?.action = FormUploadPDFElement.ACTION.DELETE

                    // A null formElement counts as false here, but the assignment is skipped in
                    // that case.
                    formElement?.dragEnabled = !(formElement?.dragEnabled ?: false)
                    var E = formElement?.m() as? ClearableEditText
                    E?.setText(formElement?.dragEnabled.toString())
                }
            })
            viewHolder.radioLayout.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Only files that finished uploading can be opened
                    if (item.uploaded) {
                        // The action and the chosen file are stored before the flag text changes.
                        formElement?.action = FormUploadPDFElement.ACTION.VIEW
                        formElement?.pdf = item
                        formElement?.dragEnabled = !(formElement?.dragEnabled ?: false)
                        var E = formElement?.m() as? ClearableEditText
                        E?.setText(formElement?.dragEnabled.toString())
                    }

                }
            })

        }

        /**
         * After the library reorders the items, the list is refreshed and each file's id and name
         * are logged in the new order.
         */
        override fun onDragFinished(
            @NonNull item: PdfFile,
            @NonNull viewHolder: PdfItemViewHolder
        ) {
            super.onDragFinished(item, viewHolder)
            notifyDataSetChanged()
            for (i in this.dataSet) {
                Log.i("onDragFinished", "name:" + i.id + " upload name:" + i.name)
            }
        }


        /**
         * Each id must exist in the item layout, because the non-null fields throw if findViewById
         * returns null.
         */
        inner class PdfItemViewHolder(itemView: View) :
            DragDropSwipeAdapter.ViewHolder(itemView) {
            val radioLayout: LinearLayout = itemView.findViewById(R.id.formElementRadioLayout)
            val deleteButton: LinearLayout = itemView.findViewById(R.id.ll_order_delete)
            val dragButton: LinearLayout = itemView.findViewById(R.id.ll_order_drag)
            private val orderIdView: TextView = itemView.findViewById(R.id.tv_order_id)
            val contactNameView: TextView = itemView.findViewById(R.id.tv_contact_name)
            val orderIdLayout: LinearLayout = itemView.findViewById(R.id.ll_order_id)
        }
    }
}
