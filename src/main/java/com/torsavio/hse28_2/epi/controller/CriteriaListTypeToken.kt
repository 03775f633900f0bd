/*
 * Captures the generic mutable string-pair list type for Gson deserialization.
 */
package com.torsavio.hse28_2.epi.controller

import com.google.gson.reflect.TypeToken
import kotlin.Pair

class CriteriaListTypeToken : TypeToken<MutableList<Pair<String, String>>>() {
}
