/*
 * Gson type token for reading a JSON array as List<String>.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken : TypeToken<List<String>>()
