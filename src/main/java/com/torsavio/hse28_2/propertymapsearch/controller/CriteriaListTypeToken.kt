/*
 * Gson type token that lets fromJson rebuild a List of string Pairs.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import com.google.gson.reflect.TypeToken

class CriteriaListTypeToken : TypeToken<List<Pair<String, String>>>()
