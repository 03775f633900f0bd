/*
 * Gson type token keeping List<Pair<String, String>> for generic deserialization.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.google.gson.reflect.TypeToken

class PropertyCriteriaListType : TypeToken<List<Pair<String , String>>>()
