/*
 * Pairs a TYPE with an optional keyword, name, icon, marker, zoom and radius.
 */
package com.torsavio.hse28_2.basic.controller.Map

data class TypeInfo(
    val type: TYPE,
    val keyword: String? = null,
    val name: Int, val icon: Int, val marker: Int, val ZOOM_LEVEL :
    Float = 16f, val PROXIMITY_RADIUS : Int = 200
)
