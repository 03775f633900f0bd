/*
 * Gson type token that captures the generic type of a list of string pairs for deserialization.
 */
package com.torsavio.hse28_2.property.controller

import com.google.gson.reflect.TypeToken

import kotlin.Pair

class SearchPairListToken : TypeToken<List<Pair<String, String>>>()
