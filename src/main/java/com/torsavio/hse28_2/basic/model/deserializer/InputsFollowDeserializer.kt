package com.torsavio.hse28_2.basic.model.deserializer

import app.menu.InputsFollow
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Maps each named key to an InputsFollow field; is_return_newmenu is read through a different
 * accessor than the other fields.
 */
class InputsFollowDeserializer: JsonDeserializer<InputsFollow> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): InputsFollow? {
        // Only a JSON object whose inner element passes the check is mapped; any other shape
        // yields null instead of throwing, so callers must handle a null InputsFollow.
        return if(json.isJsonObject) {
            val jsonObject = json.asJsonObject
            fun text(key: String) = jsonObject.get(key)?.takeUnless { it.isJsonNull }?.asString
            InputsFollow(
                mainType = text("mainType"),
                buyRent = text("buyRent"),
                catIds = text("cat_ids"),
                isReturnNewmenu = text("is_return_newmenu")?.toIntOrNull(),
                mobilePageChannel = text("mobilePageChannel"),
                searchWordsThing = text("search_words_thing"),
                planId = text("plan_id"),
                sortBy = text("sortBy"),
                propertyDoSearchVersion = text("propertyDoSearchVersion"),
            )
        } else {
            // Returning null lets Gson leave the field null rather than fail the whole parse.
            null
        }
    }
}
