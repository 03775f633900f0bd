/*
 * Gson type token for deserializing a Map<String, List<FilterItem>> with its generics.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

class FilterMapTypeTokenB : TypeToken<Map<String, List<FilterItem>>>()
