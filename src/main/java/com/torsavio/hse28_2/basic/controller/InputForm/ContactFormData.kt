package com.torsavio.hse28_2.basic.controller.InputForm

data class ContactFormData(
    val type: CONTACTTYPE? = null,
    val id:String? = null,
    val name:String? = null,
    val field:String? = null,
    val url:String? = null
){
    /** What the contact button opens: the dial (tel:) or WhatsApp link. */
    val value: String? get() = url

    /**
     * A missing name renders as an empty string rather than "null", so a picker list shows a blank
     * entry.
     */
    override fun toString(): String {
        return name ?: ""
    }
}
