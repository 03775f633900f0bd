/*
 * Gives Java callers the class name EstatesItemKt for the Detail extension below.
 */
@file:JvmName("EstatesItemKt")

package com.torsavio.hse28_2.estate.model.Estate

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail

// Deep copy through a JSON round trip.
fun Detail.deepCopy(): Detail{
    // serializeNulls writes null fields explicitly, so the JSON keeps every key.
    val cloneData = GsonBuilder().serializeNulls().create().toJson(this)
    val d = Gson().fromJson(cloneData, Detail::class.java)
    return d
}
