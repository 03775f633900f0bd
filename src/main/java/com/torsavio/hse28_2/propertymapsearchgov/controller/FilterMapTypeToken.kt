/*
 * Gives Gson the full generic type Map<String, List<FilterItem>> for deserializing.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

class FilterMapTypeToken : TypeToken<Map<String, List<FilterItem>>>()
