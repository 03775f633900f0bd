/*
 * Holds an item type's name, icon, marker, zoom (default 16) and radius (default 200).
 */
package com.torsavio.hse28_2.basic.controller.Map

data class ItemTypeInfo(
    val type: String, val name: String, val icon: Int, val marker: Int, val ZOOM_LEVEL :
    Float = 16f,
     val PROXIMITY_RADIUS : Int = 200,
    var isVisible: Boolean = false
)
