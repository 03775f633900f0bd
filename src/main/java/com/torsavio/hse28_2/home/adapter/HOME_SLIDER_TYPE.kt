/*
 * Enumerates the four home-screen slider kinds passed to slider card callbacks.
 */
package com.torsavio.hse28_2.home.adapter

enum class HOME_SLIDER_TYPE {
    PROPERTY_TOP,
    PROPERTY_BOTTOM,
    NEW_PROPERTY,
    NEWS
}
