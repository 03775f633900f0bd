/*
 * Gson type token that keeps this generic map type despite erasure.
 */
package com.torsavio.hse28_2.property.controller

import com.google.gson.reflect.TypeToken
import kotlin.Pair

class ValuationDetailTypeToken : TypeToken<Map<String, List<Pair<String, String>>>>()
