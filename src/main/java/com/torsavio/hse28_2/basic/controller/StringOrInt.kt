/*
 * Holds a JSON field that may be text or a whole number; StringOrIntAdapter converts it.
 */
package com.torsavio.hse28_2.basic.controller

sealed class StringOrInt {
    data class StringValue(val value: String) : StringOrInt() {
        override fun toString(): String = "Str(value=$value)"
    }
    data class IntValue(val value: Int) : StringOrInt() {
        override fun toString(): String = "IntVal(value=$value)"
    }
}
