/*
 * Pairs an id with a name; prints as the name, or empty.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

data class IdNamePair (
    val id:String? = null,
    val name:String? = null
){
    override fun toString(): String {
        return name ?: ""
    }
}
