/*
 * Gson type token for reading a map from strings to FilterItem lists.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

class FilterMapTypeToken : TypeToken<Map<String, List<FilterItem>>>()
