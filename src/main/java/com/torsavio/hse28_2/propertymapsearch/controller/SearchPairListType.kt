/*
 * Gson type token for a list of pairs whose second value may be null.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.google.gson.reflect.TypeToken

class SearchPairListType : TypeToken<List<Pair<String, String?>>>()
