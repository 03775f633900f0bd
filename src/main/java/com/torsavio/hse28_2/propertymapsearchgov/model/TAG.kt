/*
 * Enum with two constants, requestDataNew and findNewProperty, usable as tag values.
 */
package com.torsavio.hse28_2.propertymapsearchgov.model

enum class TAG {
    requestDataNew,
    findNewProperty
}
