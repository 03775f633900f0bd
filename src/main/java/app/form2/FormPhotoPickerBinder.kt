/*
 * Binds a photo picker form row and sets up a grid list with limit columns, where a long press
 * drags an item and swiping is off. The MediaPickerField receives its container, icon, label and
 * list views. The inner ImageAdapter starts from the field's selectedItems and loads each Uri with
 * Glide, either as bytes or as a URL with cookies. It labels the first item as the cover and the
 * rest by position, and rebinds all items after a drag. createPhotoSupplier gives the field a
 * function that builds a Uri to Int map from selectedItems. ImageDragListener only logs positions.
 */
package app.form2

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.MediaPickerField
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import java.io.FileInputStream
import java.io.FileNotFoundException
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class FormPhotoPickerBinder(
    context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes layoutId: Int?
) : BaseFormViewBinder() {
    private val context = context
    private var containerWidth = context.getScreenSize().first

    /**
     * The returned function reads selectedItems each time it is called, not when it is created. A
     * null list gives an empty map, and a repeated Uri keeps its last Int: [(a,4),(b,1),(a,2)]
     * gives {a=2, b=1}.
     */
    fun createPhotoSupplier(viewModel: MediaPickerField) : Function0<Map<Uri, Int>>{
        return fun() : Map<Uri, Int>{
            val map = mutableMapOf<Uri, Int>()
            viewModel.selectedItems?.forEachIndexed { index, pair ->
                map.put(pair.first, pair.second)
            }
            return map
        }
    }


    val renderer = ViewRenderer<MediaPickerField, ViewFinder>(
        layoutId ?: R.layout.form_element_drag_drop_swipe_image,
        MediaPickerField::class.java,
        ::bindView
    )

    private fun bindView(viewModel: MediaPickerField, finder: ViewFinder, _payloads: List<*>) {

        finder.find<View>(R.id.formPickerPhotoMainLayout)
        viewModel.frameLayout = finder.find<FrameLayout>(R.id.formAddReminder)
        viewModel.imageView = finder.find<ImageView>(R.id.form_iv_add)
        viewModel.textView = finder.find<TextView>(R.id.form_tv_add)
        viewModel.recyclerView = finder.find<DragDropSwipeRecyclerView>(R.id.ddsrv_image_list)



        viewModel.frameLayout = finder.find<View>(R.id.formAddReminder) as? FrameLayout
        // selectedCount is used as the pixel height of each photo cell: the screen width divided
        // by the column count, e.g. 1080 / 3 = 360. When the width is null, 90dp in pixels is used
        // instead.
        viewModel.selectedCount = containerWidth?.let { it / viewModel.limit } ?: context.dpToPxInt(90)

        // Unlike the other lookups, this is a hard cast, so the layout must hold a
        // ClearableEditText with this id.
        val valueView = finder.find<View>(R.id.formPickerPhotoValue) as ClearableEditText
         viewModel.h0(valueView)
        viewModel.recyclerView?.apply {
            // Both this setting and the GridLayoutManager span below take limit, so each grid row
            // shows limit photos.
            this.setNumOfRowsPerColumnInGridList(viewModel.limit)
            this.setOrientation(DragDropSwipeRecyclerView.ListOrientation.GRID_LIST_WITH_HORIZONTAL_SWIPING)
            this.setItemLayoutId(R.layout.dds_image_item)
            this.setDividerDrawableId(null)

            this.setBehindSwipedItemBackgroundColor(null)
            this.setBehindSwipedItemBackgroundSecondaryColor(null)
            // No icons
            this.setBehindSwipedItemIconDrawableId(null)
            this.setBehindSwipedItemIconSecondaryDrawableId(null)
            // No extra left and right layouts for swiped items
            this.setBehindSwipedItemLayoutId(null)
            this.setBehindSwipedItemSecondaryLayoutId(null)

            // Enabling long press to drag items
            this.setLongPressToStartDragging(true)

            // Don't allow item swiping
            this.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
            this.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
            // A new adapter is made on every bind, so the list is rebuilt from selectedItems each
            // time the row is bound.
            this.setLayoutManager(GridLayoutManager(this.context, viewModel.limit))
            this.setAdapter(ImageAdapter(viewModel))
            this.setDragListener(ImageDragListener())
        }
        viewModel.frameLayout?.visibility = View.GONE
        viewModel.uriProvider = createPhotoSupplier(viewModel)
        baseSetup(viewModel,
            null,
            null,
            null,
            finder.getRootView(),
            null,
            valueView)
        applyBuilderDefaults(viewModel,formBuilder)
        applyLayoutRules(viewModel, formBuilder)
    }

    /**
     * Items are pairs of a Uri and an Int type. Type 4 is read through the content resolver, and
     * any other type is loaded as a URL string.
     */
    internal inner class ImageAdapter(val viewModel: MediaPickerField) : com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter<Pair<Uri,Int>, ImageAdapter.ImageViewHolder>() {
        init {
            // Start with the photos already picked
            dataSet = viewModel.selectedItems ?: listOf()
        }
        /**
         * Read once when the adapter is built, so the adapter must be created after bindView has
         * set selectedCount.
         */
        var imageHeight = viewModel.selectedCount
        private var toggled: Boolean = false

        inner class ImageViewHolder(itemView: View) : com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder(itemView) {
            val contentLayout: LinearLayout = itemView.findViewById(R.id.ll_content)
            val imageView: ImageView = itemView.findViewById<ImageView>(R.id.img_photo).apply {
                layoutParams.height = imageHeight
            }
            val orderIdText: TextView = itemView.findViewById(R.id.tv_order_id)
        }

        override fun getViewHolder(itemLayout: View): ImageViewHolder {
            return ImageViewHolder(itemLayout)
        }

        override fun getViewToTouchToStartDraggingItem(
            item: Pair<Uri, Int>,
            viewHolder: ImageViewHolder,
            position: Int
        ): View {
            return viewHolder.contentLayout
        }

        override fun onBindViewHolder(
            item: Pair<Uri, Int>,
            viewHolder: ImageViewHolder,
            position: Int
        ) {
            // Position 0 shows the cover label, and later items show their 1-based position, e.g.
            // position 2 shows 3.
            if(position == 0) {
                viewHolder.orderIdText.setText(R.string.photoPicker_cover)
            } else {
                viewHolder.orderIdText.setText((position+1).toString())
            }

            // Type 4 entries are read in full from the content resolver and handed to Glide as
            // bytes. The stream and the descriptor are both closed after reading. If no
            // descriptor can be opened, data is null and only the placeholder drawable shows.
            if(item.second==4) {
                val data = try {
                    viewHolder.itemView.context.getContentResolver()?.openFileDescriptor(item.first, "r", null)?.use { pfd ->
                        val reader = FileInputStream(pfd.fileDescriptor)
                        reader.readBytes().also {
                            reader.close()
                        }
                    }
                } catch (e: FileNotFoundException) {
                    null
                } catch (e: SecurityException) {
                    null
                }
                Glide.with(viewHolder.itemView.context)
                    .load(data)
                    .apply(com.bumptech.glide.request.RequestOptions()
                        .centerCrop())
                    .placeholder(R.drawable.image_loading_photo)
                    .error(R.drawable.image_loading_photo)
                    .dontAnimate()
                    .into(viewHolder.imageView)
            }else{
                Glide.with(viewHolder.itemView.context)
                    .load(getImageUrlWithCookies(item.first.toString()))
                    .apply(com.bumptech.glide.request.RequestOptions()
                        .centerCrop())
                    .placeholder(R.drawable.image_loading_photo)
                    .error(R.drawable.image_loading_photo)
                    .dontAnimate()
                    .into(viewHolder.imageView)
            }

            // toggled is one flag shared by every photo in the adapter. Each tap on any photo
            // flips it and writes "true" or "false" into m()'s result when that is a
            // ClearableEditText.
            viewHolder.imageView.setOnClickListener {
                toggled = !toggled
                (viewModel.m() as? ClearableEditText)?.setText(toggled.toString())
            }
        }

        /**
         * Rebinding every item after a drop makes the cover and number labels follow the new
         * order.
         */
        override fun onDragFinished(
            item: Pair<Uri, Int>,
            viewHolder: ImageViewHolder
        ) {
            super.onDragFinished(item, viewHolder)
            notifyDataSetChanged()
        }
    }

    /**
     * Logs each move and the final drop; it changes neither the list nor the field.
     */
    class ImageDragListener() : OnItemDragListener<Pair<Uri, Int>> {
        override fun onItemDragged(previousPosition: Int, newPosition: Int, item: Pair<Uri, Int>) {
           Log.i("FormDragDropSwipeImageViewBinder","item:${item.first} previousPosition:$previousPosition newPosition:$newPosition")
        }

        override fun onItemDropped(initialPosition: Int, finalPosition: Int, item: Pair<Uri, Int>) {
            Log.i("FormDragDropSwipeImageViewBinder","item:${item.first} initialPosition:$initialPosition finalPosition:$finalPosition")
        }

    }
}
