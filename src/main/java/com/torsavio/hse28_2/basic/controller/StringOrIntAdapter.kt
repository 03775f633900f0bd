/*
 * Gson adapter, registered for StringOrInt, that turns a JSON string into StringValue and a JSON
 * number into IntValue, and writes them back the same way. Objects, arrays and booleans raise
 * JsonParseException.
 */
package com.torsavio.hse28_2.basic.controller

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class StringOrIntAdapter : JsonDeserializer<StringOrInt>, JsonSerializer<StringOrInt> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): StringOrInt {
        if (!json.isJsonPrimitive) throw JsonParseException("Unexpected JSON type")
        val primitive = json.asJsonPrimitive

        return when {
            primitive.isString -> StringOrInt.StringValue(primitive.asString)
            // asInt keeps only the integer part of a fractional number, so 3.9 is read as 3; a
            // quoted "5" stays a StringValue.
            primitive.isNumber -> StringOrInt.IntValue(primitive.asInt)
            else -> throw JsonParseException("Unexpected JSON type")
        }
    }

    override fun serialize(
        src: StringOrInt,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return when (src) {
            is StringOrInt.StringValue -> JsonPrimitive(src.value)
            is StringOrInt.IntValue -> JsonPrimitive(src.value)
        }
    }
}
