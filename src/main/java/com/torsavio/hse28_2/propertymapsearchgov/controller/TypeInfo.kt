/*
 * Data class holding a type string, a name and a background resource id.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

data class TypeInfo(val type: String, val name: String, val backgroundResource: Int)
