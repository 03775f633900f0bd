/*
 * Gson type token that captures the generic type of a single string pair.
 */
package com.torsavio.hse28_2.property.controller

import com.google.gson.reflect.TypeToken

import kotlin.Pair

class PairToken : TypeToken<Pair<String, String>>()
