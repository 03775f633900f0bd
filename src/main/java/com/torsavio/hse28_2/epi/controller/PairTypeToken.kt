/*
 * Captures the generic string-pair type for Gson deserialization.
 */
package com.torsavio.hse28_2.epi.controller

import com.google.gson.reflect.TypeToken
import kotlin.Pair

class PairTypeToken : TypeToken<Pair<String, String>>() {
}
