package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import com.google.gson.Gson
import com.google.gson.GsonBuilder

// Deep copy through a JSON round trip
fun DetailRender.deepCopy(): DetailRender{
    // Turns this object into a JSON string. Only what Gson writes out survives the copy.
    val src = GsonBuilder().i().b().u(this)
    // Parsing the string back builds new objects, so the copy shares no mutable state.
    return Gson().fromJson(src,DetailRender::class.java)
}
