// Stand-in for k-form-master (not served here): only the members this app calls.
package com.thejuki.kformmaster.helper

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.vivchar.rendererrecyclerviewadapter.BaseViewRenderer
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormHeader

/**
 * Holds a form's elements and shows them as rows of a RecyclerView, one renderer per element kind
 * (the built-in kinds come with their own; the app registers renderers for its custom kinds).
 */
class FormBuildHelper @JvmOverloads constructor(
    val context: Context,
    val listener: OnFormElementValueChangedListener? = null,
    recyclerView: RecyclerView? = null,
    val cacheForm: Boolean = true
) {
    val elements: MutableList<BaseFormElement<*>> = ArrayList()
    val formAdapter = RendererRecyclerViewAdapter()
    var recyclerView: RecyclerView? = null
        private set

    init {
        FormRenderers.registerDefaults(this)
        recyclerView?.let { attachRecyclerView(it) }
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(context)
        if (cacheForm) recyclerView.setItemViewCacheSize(Math.max(elements.size, 20))
        recyclerView.adapter = formAdapter
    }

    fun addFormElement(formElement: BaseFormElement<*>) {
        formElement.position = elements.size
        formElement.onFormValueChanged = { listener?.onValueChanged(it) }
        elements.add(formElement)
        refresh()
    }

    fun addFormElements(formElements: List<BaseFormElement<*>>) = formElements.forEach { addFormElement(it) }

    /** Renderer for a custom element kind. */
    fun registerCustomViewBinder(viewRenderer: BaseViewRenderer<*, *, *>) {
        formAdapter.registerRenderer(viewRenderer)
        formAdapter.notifyDataSetChanged()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : BaseFormElement<*>> getFormElement(tag: Int): T =
        (elements.firstOrNull { it.tag == tag } ?: throw NoSuchElementException("no form element with tag $tag")) as T

    @Suppress("UNCHECKED_CAST")
    fun <T : BaseFormElement<*>> getElementAtIndex(index: Int): T = elements[index] as T

    /** True when every visible element passes its own check (a required one needs a value). */
    val isValidForm: Boolean get() = elements.all { !it.formVisible || it.isValid }

    /** Shows or hides the elements after a header, up to the next header. */
    fun toggleHeader(header: FormHeader) {
        header.collapsed = !header.collapsed
        var i = elements.indexOf(header) + 1
        while (i < elements.size && elements[i] !is FormHeader) {
            elements[i].formVisible = !header.collapsed
            i++
        }
    }

    /** Hands the current elements to the adapter again. */
    fun refresh() {
        formAdapter.setItems(ArrayList(elements))
    }

    fun onValueChanged(formElement: BaseFormElement<*>) = listener?.onValueChanged(formElement)

    // The app's names for the same members
    operator fun get(tag: Int): BaseFormElement<*> = getFormElement(tag)
    fun <T : BaseFormElement<*>> getElement(tag: Int): T = getFormElement(tag)
    fun <T : BaseFormElement<*>> getElementAt(index: Int): T = getElementAtIndex(index)
    @JvmName("elementList") fun getElements(): List<BaseFormElement<*>> = elements
    fun registerRenderer(viewRenderer: BaseViewRenderer<*, *, *>) = registerCustomViewBinder(viewRenderer)
    fun addRenderer(viewRenderer: BaseViewRenderer<*, *, *>) = registerCustomViewBinder(viewRenderer)
    fun registerViewBinder(viewRenderer: BaseViewRenderer<*, *, *>) = registerCustomViewBinder(viewRenderer)
    fun addBinder(viewRenderer: BaseViewRenderer<*, *, *>) = registerCustomViewBinder(viewRenderer)
    fun registerCustomViewRenderer(viewRenderer: BaseViewRenderer<*, *, *>) = registerCustomViewBinder(viewRenderer)
    fun addElement(formElement: BaseFormElement<*>) = addFormElement(formElement)
    fun notifyValueChanged(formElement: BaseFormElement<*>) = onValueChanged(formElement)
    fun notifyElementChanged(formElement: BaseFormElement<*>) = onValueChanged(formElement)
    fun refreshElement(formElement: BaseFormElement<*>) = onValueChanged(formElement)
}
