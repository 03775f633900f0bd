/*
 * Gson type token for a mutable map from strings to non-null mutable FilterItem lists.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem

class MapSortItemsType : TypeToken<MutableMap<String,MutableList<FilterItem>>>()
