/*
 * Lets Gson deserialize a List<Pair<String, String>> with its generics intact.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.google.gson.reflect.TypeToken
import kotlin.Pair

class PairListTypeTokenB : TypeToken<List<Pair<String, String>>>()
