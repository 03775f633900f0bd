/*
 * Binds a FrameFormItem row that pairs a clearable text field with a captcha image, and drives the
 * captcha requests for that row. The renderer calls the companion bindView, which finds the row's
 * views, stores them on the item, runs the base form setup steps and wires the clear, refresh and
 * focus clicks. Captcha loading goes through a CaptchaDataModel whose delegate is the binder. A
 * refresh creates a new model and requests an image, and the delegate callback keeps the bitmap
 * and draws it into captchaImage. The captchaView, captchaBitmap and captchaImage fields are
 * shared by every row this binder binds, so captchaImage points at the image view of the latest
 * bind.
 */
package app.form2

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.View.CaptchaView.CaptchaDataModel
import com.torsavio.hse28_2.basic.View.CaptchaView.CaptchaView_DataModelDelegate
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.FrameFormItem
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText

import hk.com.squarefoot.app.R

import formbuilder.FormBuilder
import formbuilder.ViewFinder

class CustomViewBinder (private val context: Context, private val formBuilder: FormBuilder, @LayoutRes private val layoutId: Int?):
    BaseFormViewBinder(), CaptchaView_DataModelDelegate {
    private val tag = "CustomViewBinder"
    /** The renderer to register with the form. */
    fun viewRenderer() = renderer

    /**
     * Uses the given layout, or form_element_custom when layoutId is null, and hands each bind to
     * the companion bindView with this binder.
     */
    var renderer = ViewRenderer<FrameFormItem, ViewFinder>(
        layoutId ?: R.layout.form_element_custom,
        FrameFormItem::class.java) { model, finder, payloads ->
        bindView(this, model, finder, payloads)
    }
    /**
     * Stays null until the first refresh, and bindView uses that to choose between requesting a
     * captcha and reshowing the kept bitmap.
     */
    private var captchaView: CaptchaDataModel? = null
    /**
     * The last bitmap received, so that a rebind can show it without a new request.
     */
    private var captchaBitmap: Bitmap? = null

    /**
     * A failure is only logged, so the kept bitmap and the shown image stay as they were.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        println("CustomViewBinder didFailWithError")
    }

    /**
     * A null bitmap leaves the current image as it is. A bitmap that arrives before any row is
     * bound is kept and shown when a row is bound.
     */
    override fun didRecieveDataUpdate(bitmap: Bitmap?) {
        println("CustomViewBinder didRecieveDataUpdate")
        bitmap?.also { captchaBitmap = it; captchaImage?.setImageBitmap(it) }

    }

    /**
     * Set on every bind to that row's image view, so a later bitmap goes to the most recently
     * bound row.
     */
    var captchaImage:ImageView? = null
    fun loadCaptcha(){
        captchaView = CaptchaDataModel(context )
        captchaView?.delegate = this
        captchaView?.requestCaptcha()
    }
    /**
     * Each call returns a new lambda that is never null, so the ?.invoke calls below always run
     * it. Every run replaces captchaView with a new model and sends a new request.
     */
    fun createRefreshAction(): (() -> Unit)? =
        {
            initCaptchaView(this)
        }
    companion object {
        private fun clearValueView(item: FrameFormItem, view: View){
            (item.editView as ClearableEditText).setText("")
        }

        private fun initCaptchaView( binder: CustomViewBinder) {
            binder.captchaView = CaptchaDataModel(binder.context )
            binder.captchaView?.delegate = binder
            binder.captchaView?.requestCaptcha()
        }

        /**
         * Runs the item's clickListener first, which for this row is the refresh action, then
         * focuses the field. The cursor goes to the end of the text, so "abc" puts it at 3 and a
         * null text at 0.
         */
        private fun focusAndShowKeyboard(item: FrameFormItem, text: AppCompatEditText, view: View, view1:View){
            item.clickListener?.invoke()
            // Focus the edittext on click
            text.requestFocus()
            // Get the system service for the input method manager
            val imm  = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Set the cursor position to the end of the text of the edittext
            text.setSelection(text.text?.length ?: 0)
            // Show the keyboard
            imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
        }



        private fun bindView(
            binder: CustomViewBinder,
            model: FrameFormItem,
            finder: ViewFinder,
            payloads: List<*>
        ) {
            // The error view and the value view use hard casts, so the layout must contain both
            // ids with those types. The other lookups use safe casts and give null when a view is
            // missing.
            val mainLayout: LinearLayout? = finder.find(R.id.formElementMainLayout) as? LinearLayout
            val error: AppCompatTextView = finder.find(R.id.formElementError) as AppCompatTextView
            val firstFrame: FrameLayout? = finder.find(R.id.formElementClear) as? FrameLayout
            val secondFrame: FrameLayout? = finder.find(R.id.formElementVaild) as? FrameLayout
            val firstDivider: View? = finder.find(R.id.formElementDivider) as? View
            val iconView: ImageView? = finder.find(R.id.formElementCode) as? ImageView
            val container: FrameLayout? = finder.find(R.id.btn_refresh_captcha) as? FrameLayout
            val root = finder.rootView
            val valueView: ClearableEditText = finder.find(R.id.formElementValue) as ClearableEditText
            valueView.setText(model.formValue)
            valueView.hint = model.hint ?: ""

            var base = binder
            base.baseSetup(model, firstDivider, null, error, root, mainLayout, valueView)
            // other then clear/valid button
            model.iconView = iconView
            // captchaImage is set before the first request starts below, so the delegate callback
            // has a view to draw into.
            base.captchaImage = iconView
            model.containerFrame = container
            model.secondFrame = secondFrame
            // editView must be set here before any clear or refresh click, because both handlers
            // cast it to ClearableEditText.
            model.editView = valueView
            // clear button
            model.firstFrame = firstFrame
            model.firstFrame?.setOnClickListener {
                clearValueView(model, it)
            }
            // Since focusAndShowKeyboard invokes this first, tapping the row root also starts a
            // new captcha request.
            model.clickListener = base.createRefreshAction()
            // focus edittext on click
            base.bindFocusClick(model, valueView, root)
            base =  binder
            // These steps run after the views are stored on the model and the clear and focus
            // listeners are set, and before the refresh listener is attached.
            base.applyBuilder(model, binder.formBuilder)
            base =  binder
            base.applyBuilderDefaults(model, binder.formBuilder)
            base =  binder
            base.applyLayoutRules(model, binder.formBuilder)
            base =  binder
            base.applyPostBinding(model)
            // refresh button: reload the captcha and clear the entered value
            model.containerFrame?.setOnClickListener (object: ThrottledClickListener() {
                // Starts the new request first, then empties the value through the view stored on
                // the model.
                override fun onThrottledClick(v: View) {
                    binder.createRefreshAction()?.invoke()
                    val value = model.editView as ClearableEditText
                    value.setText("")
                }
            })
            // The first bind starts a captcha request; a later rebind shows the current image.
            if (binder.captchaView == null) {
                binder.createRefreshAction()?.invoke()
            } else {
                binder.captchaBitmap?.also { iconView?.setImageBitmap(it) }
            }

            // text
            valueView.setOnClickListener {
                it.requestFocus()
            }
        }

    }
    /**
     * Replaces any earlier click listener on the row root, so every bind leaves exactly one focus
     * handler.
     */
    fun bindFocusClick (model: FrameFormItem, editTextValue: AppCompatEditText, itemView: View){
        // click listener
        itemView.setOnClickListener {
            focusAndShowKeyboard(model, editTextValue, itemView,it)
        }
    }
}
