/*
 * One node of a category tree, with its children in subCat. Its string form is the name, or empty
 * text when the name is null.
 */
package com.torsavio.hse28_2.basic.model

data class Category(
        val id: String? = null,
        val name: String? = null,
        val maintype: String? = null,
        val is_must_singlelots: String? = null,
        val is_must_newlots: String? = null,
        val subCat: List<Category>? = null
){
    override fun toString(): String {
        return name?: ""
    }
}
