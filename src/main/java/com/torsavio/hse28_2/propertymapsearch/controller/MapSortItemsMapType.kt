/*
 * Gson type token for a read-only map from strings to FilterItem lists.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

class MapSortItemsMapType : TypeToken<Map<String, List<FilterItem>>>()
