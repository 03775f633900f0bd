package com.torsavio.hse28_2.propertyagreement.controller

import com.google.gson.reflect.TypeToken

/** Gson type token for deserializing List&lt;String&gt;. */
class StringListTypeToken : TypeToken<List<String>>()
