/*
 * Selectable form option compared by value, with equals and hashCode covering all five properties
 * and toString giving the name for display.
 */
package com.torsavio.hse28_2.basic.model

class FormOption(
    val id: String? = null,
    val name : String? = null,
    val desc: String? = null,
    val drawableRes: Int? = null,
    var enable: Boolean = true
){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormOption) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (desc != other.desc) return false
        if (drawableRes != other.drawableRes) return false
        // enable is mutable, so toggling it changes both equality and hashCode; an option used as
        // a set element or map key before the change is then looked up under a different hash.
        if (enable != other.enable) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (drawableRes ?: 0)
        result = 31 * result + enable.hashCode()
        return result
    }

    override fun toString(): String {
        // A null name displays as an empty string.
        return name ?: ""
    }
}
