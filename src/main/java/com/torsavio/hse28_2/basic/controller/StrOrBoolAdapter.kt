/*
 * Gson adapter, registered for StrOrBool, that reads a JSON boolean as BooleanValue and a JSON
 * string as StringValue. It writes each back as the same primitive kind. Objects, arrays and
 * numbers are rejected with JsonParseException.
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

class StrOrBoolAdapter : JsonDeserializer<StrOrBool>, JsonSerializer<StrOrBool> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StrOrBool {
        if (!json.isJsonPrimitive) throw JsonParseException("Unexpected JSON type")
        val primitive = json.asJsonPrimitive

        // A quoted "true" is a string primitive, so it becomes StringValue, not BooleanValue.
        return when {
            primitive.isBoolean -> {
                StrOrBool.BooleanValue(primitive.asBoolean)
            }
            primitive.isString -> {
                StrOrBool.StringValue(primitive.asString)
            }
            else -> throw JsonParseException("Unexpected JSON type")
        }
    }

    override fun serialize(
        src: StrOrBool,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // No else branch is needed because the sealed class has just these two subclasses.
        return when (src) {
            is StrOrBool.StringValue -> JsonPrimitive(src.value)
            is StrOrBool.BooleanValue -> JsonPrimitive(src.value)
        }
    }
}
