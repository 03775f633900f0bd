package com.torsavio.hse28_2.member.listingAuthorization.controller

import androidx.recyclerview.widget.RecyclerView
import com.thejuki.kformmaster.model.BaseFormElement
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import formbuilder.FormBuilder

/**
 * A screen that is one form: its list, the form built on it, and what the form's steps share
 * (clearing the errors, reading the fields back under their keys, the call that runs when the
 * form has been reported).
 */
open class FormViewController : ErrorHandlingFragment() {
    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView

    /** Runs once the form has been handed over (the screen closes). */
    var doneCallback: (() -> Unit)? = null

    /** The field key each element's tag stands for; elements without one are not sent. */
    open fun formKey(tag: Int): String? = null

    fun clearErrors() {
        formBuilder.getElements().forEach { it.k0(null) }
    }

    /** The fields as (key, value), in the form's order. */
    fun collectFormData(): List<Pair<String, String>> =
        formBuilder.getElements().mapNotNull { e: BaseFormElement<*> -> formKey(e.tag)?.let { it to e.valueAsString } }
}
