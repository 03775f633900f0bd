/*
 * Gson type token carrying the generic type List<Pair<String, String>>.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.google.gson.reflect.TypeToken
import kotlin.Pair

class PairListTypeTokenC : TypeToken<List<Pair<String, String>>>()
