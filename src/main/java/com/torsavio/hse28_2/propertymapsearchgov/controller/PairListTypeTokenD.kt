/*
 * Describes List<Pair<String, String>> to Gson for generic deserialization.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.google.gson.reflect.TypeToken
import kotlin.Pair

class PairListTypeTokenD : TypeToken<List<Pair<String, String>>>()
