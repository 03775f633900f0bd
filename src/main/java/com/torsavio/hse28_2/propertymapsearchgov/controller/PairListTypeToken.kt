/*
 * Gson type token for deserializing a List of Kotlin Pair<String, String>.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.google.gson.reflect.TypeToken
import kotlin.Pair

class PairListTypeToken : TypeToken<List<Pair<String, String>>>()
