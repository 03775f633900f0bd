/*
 * Five tag constants with mixed-case names and no extra data.
 */
package com.torsavio.hse28_2.basic.model

enum class SUPERTAG {
    second_property_buy, second_property_rent, label, NEWS_RE, youtube
}
