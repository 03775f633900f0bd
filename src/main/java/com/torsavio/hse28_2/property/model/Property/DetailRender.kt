package com.torsavio.hse28_2.property.model.Property

import com.google.gson.Gson
import com.google.gson.GsonBuilder

// Copies the object by serializing it to JSON and parsing it back.
fun DetailRender.deepCopy():DetailRender{
    // Serializing and then parsing builds a new object graph, so nothing is shared with the
    // original.
    val objectJson = GsonBuilder().i().create().toJson(this)
    return Gson().fromJson(objectJson, DetailRender::class.java)
}
