/*
 * Gson type token carrying List<Pair<String, String>>, so the generic pair type survives erasure.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.google.gson.reflect.TypeToken

class FilterCriteriaListType : TypeToken<List<Pair<String, String>>>()
