package com.torsavio.hse28_2.propertySubscribe.controller

import com.google.gson.reflect.TypeToken

/**
 * TypeToken for List<Pair<String, String>> for Gson serialization
 */
private class PairListTypeToken : TypeToken<List<Pair<String, String>>>()
