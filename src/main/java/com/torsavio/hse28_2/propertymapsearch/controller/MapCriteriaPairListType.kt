/*
 * Gson type token for a list of nullable pairs whose second value is nullable.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.google.gson.reflect.TypeToken

class MapCriteriaPairListType : TypeToken<List<Pair<String, String?>?>>()
