package com.torsavio.hse28_2.basic.controller

// Either a string or a boolean JSON value
sealed class StrOrBool {
    /**
     * Gson needs StrOrBoolAdapter registered for this type. These toString labels are for reading
     * logs, not for JSON.
     */
    data class StringValue(val value: String) : StrOrBool() {
        override fun toString(): String = "Str(value=$value)"
    }
    data class BooleanValue(val value: Boolean) : StrOrBool() {
        override fun toString(): String = "Boolean(value=$value)"
    }
}
