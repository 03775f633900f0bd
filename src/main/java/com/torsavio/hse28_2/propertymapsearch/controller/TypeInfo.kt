/*
 * Immutable value holding a type, a name and a background resource Int.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

data class TypeInfo(val type: String, val name: String, val backgroundResource: Int)
