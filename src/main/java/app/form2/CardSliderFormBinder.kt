/*
 * Builds a ViewRenderer that binds a CheckBoxFormElement into a form row with a title, a value
 * field, a checkbox and a frame holding an image carousel. On each bind the renderer stores the
 * frame, checkbox and value field on the element. It then sets onValueChanged to a callback that
 * rebuilds the carousel, and calls it once at once. A rebuild detaches the element's dataSource
 * from any earlier parent and gives it one empty CarouselItem per card, plus a listener that fills
 * each slide from the card at that position. Tapping a slide flips the element's clickable flag,
 * records the position and writes the flag as text into the value field.
 */
package app.form2

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding
import app.binding.FormElementCardBinding
import app.card.Card
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CheckBoxFormElement
import com.torsavio.hse28_2.basic.model.getImageUrlWithCookies
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * When layoutID is null the renderer falls back to the default card-slider layout.
 */
class CardSliderFormBinder(val context: Context, 
                           val formBuilder: FormBuilder,
                           @LayoutRes val layoutID: Int?) : BaseFormViewBinder() {

    /**
     * Does nothing when there are no cards, so any carousel already in the container stays as it
     * was; otherwise it empties the container and re-adds dataSource.
     */
    private fun bindCarousel(
        item: CheckBoxFormElement
    ) {
        val cardlistSize = item.selectedItem?.cards?.size
        Log.i("CountTime","newsVideoList done:  " + cardlistSize)
        // A null selectedItem or a null card list counts as size 0, so the rebuild is skipped.
        val sizeOver0 = (item.selectedItem?.cards?.size ?: 0) > 0
        if (sizeOver0) {
            val list = item.selectedItem?.cards?.toMutableList()
            item.container?.removeAllViews()
            // A view can have only one parent, so dataSource is removed from whatever group held
            // it, perhaps a container from an earlier bind, before addView below; without this,
            // addView throws IllegalStateException.
            item.dataSource?.let { (it.parent as? ViewGroup)?.removeView(it) }
            val viewGroup: FrameLayout? = item.container
            viewGroup?.let {
                // The listener keeps its own card list, with null entries dropped, and looks cards
                // up by slide position.
                item.dataSource?.setCarouselListener(CarouselAdapterListener(list?.filterNotNull(),item))
                val myItems = mutableListOf<CarouselItem>()
                // The items carry no data; one placeholder per card only sets the slide count, so
                // 3 cards give 3 slides, and the listener supplies the images.
                list?.forEach{_ -> myItems.add(CarouselItem())}
                item.dataSource?.setData(myItems)
                it.addView(item.dataSource)
            }
        }
    }

    /**
     * Serves as the target of the element's onValueChanged, so calling that callback later
     * rebuilds the carousel from the current cards.
     */
    private fun reloadCarousel(item: CheckBoxFormElement) { bindCarousel(item) }

    private val binder =  ViewRenderer<CheckBoxFormElement,ViewFinder> (
        layoutID ?: R.layout.form_element_card_slider,
        CheckBoxFormElement::class.java
    ) { item, view, _ ->
        val formTitle = view.find<View>(R.id.formElementTitle) as? AppCompatTextView
        val mainLayout = view.find<View>(R.id.formMainLayout) as? LinearLayout
        val formDivider = view.find<View>(R.id.formElementDivider)
        val formError = view.find<View>(R.id.formError) as? AppCompatTextView
        val rootView: View = view.rootView
        // Hard cast: the layout must contain a ClearableEditText with this id, or binding throws.
        val textView = view.find<View>(R.id.formValue) as ClearableEditText
        this.baseSetup(item,formDivider, formTitle, formError, rootView, mainLayout, textView)
        formTitle?.textSize = item.textSize
        val fl_ctn = view.find<View>(R.id.fl_imgCrl) as? FrameLayout
        item.container = fl_ctn
        val cb = view.find<View>(R.id.cb_not_show_floorplan) as? CheckBox
        item.checkBox = cb
        item.editView = textView
        // Restores the checkbox from the element so that a recycled row shows this element's
        // state; the click listener copies user changes back.
        item.checkBox?.isChecked = item.checked
        item.checkBox?.setOnClickListener { item.checked = item.checkBox?.isChecked ?: false }
        // Installing the callback and then invoking it builds the carousel now and lets later
        // onValueChanged calls rebuild it.
        item.onValueChanged = createReloadCallback(item)
        item.onValueChanged?.invoke()
        attachFocusListener(item, textView, rootView)
        this.applyBuilder(item, formBuilder)
        this.applyBuilderDefaults(item, formBuilder)
        this.applyLayoutRules(item, formBuilder)
        this.applyPostBinding(item)

    }

    /**
     * Supplies the slide views: each slide inflates FormElementCardBinding and is filled from
     * cardVideo at its position.
     */
    class CarouselAdapterListener(val cardVideo: List<Card>?, val item: CheckBoxFormElement) : CarouselListener {
        override fun onBindViewHolder(binding: ViewBinding, item: CarouselItem, position: Int) {
            // Bind data.
            val current = binding as FormElementCardBinding
            // Reset to visible because a reused holder may have been hidden by the catch below.
            current.root.visibility = View.VISIBLE
            try {
                // A null list or null card leaves the slide unfilled and without a click listener;
                // an out-of-range position throws IndexOutOfBoundsException, which hides the
                // slide.
                cardVideo?.get(position)?.let { card ->
                    val photoUrl = card.picDetail?.thumbnail?.url ?: ""
                    // A missing thumbnail loads the placeholder drawable directly, with the same
                    // centre crop and RGB_565 decoding as a real photo.
                    if (photoUrl != "") {
                        current.root.context?.let { context ->
                            Glide.with(context)
                                .load(photoUrl.getImageUrlWithCookies())
                                .apply(
                                    RequestOptions()
                                        .centerCrop()
                                        .format(DecodeFormat.PREFER_RGB_565)
                                )
                                .placeholder(R.drawable.image_loading_photo)
                                .error(R.drawable.image_loading_photo)
                                .dontAnimate()
                                .into(current.imgPropertyCover)
                        }
                    } else {
                        current.root.context?.let { context ->
                            Glide.with(context)
                                .load(R.drawable.image_loading_photo)
                                .apply(
                                    RequestOptions()
                                        .centerCrop()
                                        .format(DecodeFormat.PREFER_RGB_565)
                                )
                                .placeholder(R.drawable.image_loading_photo)
                                .error(R.drawable.image_loading_photo)
                                .dontAnimate()
                                .into(current.imgPropertyCover)
                        }
                    }
                    // Each slide gets a new listener tied to its own position, which replaces the
                    // listener from a reused holder.
                    current.root.setOnClickListener(CarouselItemClickListener(this.item, position))
                }
            } catch (e: Exception) {
                // Any exception while binding hides this slide, and the other slides still show.
                current.root.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): ViewBinding {
            // attachToParent is false because the carousel adds the view to the parent itself.
            return FormElementCardBinding.inflate(layoutInflater, parent, false)
        }

        // Toggles the element's state, remembers the tapped position and mirrors the state into the value field.
        class CarouselItemClickListener(
            val item: CheckBoxFormElement,
            val position: Int
        ) : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Each accepted tap toggles the flag, so two taps on any slides restore the
                // starting value, while selectionIndex keeps the last tapped position.
                item.clickable = !item.clickable
                item.selectionIndex = position
                (item.editView as ClearableEditText).setText(item.clickable.toString())
            }
        }
    }

    /**
     * Returns a new lambda on every bind, capturing this element.
     */
    private fun createReloadCallback(item: CheckBoxFormElement): (() -> Unit)? = {
        reloadCarousel(item)
    }

    private fun attachFocusListener(item: CheckBoxFormElement,
                                    textView: AppCompatEditText,
                                    rootView: View) {
        // A tap anywhere on the row root moves focus to the value field, puts the cursor at the
        // end and asks for the soft keyboard.
        rootView.setOnClickListener {
            item.onFocus?.invoke()
            textView.requestFocus()
            val inputMethodManager = rootView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Null or empty text puts the cursor at 0.
            textView.setSelection(textView.text?.length ?: 0)
            inputMethodManager.showSoftInput(
                textView,
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    /**
     * Returns the same renderer instance on every call, for registering with the adapter.
     */
    fun get():ViewRenderer<CheckBoxFormElement,ViewFinder> {
        return binder
    }

}
