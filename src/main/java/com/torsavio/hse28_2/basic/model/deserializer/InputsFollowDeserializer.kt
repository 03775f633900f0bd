package com.torsavio.hse28_2.basic.model.deserializer

import app.menu.FollowInputs
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Maps each named key to a FollowInputs field; is_return_newmenu is read through a different
 * accessor than the other fields.
 */
class InputsFollowDeserializer: JsonDeserializer<FollowInputs> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): FollowInputs? {
        // Only a JSON object whose inner element passes the check is mapped; any other shape
        // yields null instead of throwing, so callers must handle a null FollowInputs.
        return if(json.i() && json.d().h()) {
            val jsonObject = json.c()
            FollowInputs(
                mainType = jsonObject.l("mainType").e(),
                buyRent = jsonObject.l("buyRent").e(),
                cat_ids = jsonObject.l("cat_ids").e(),
                is_return_newmenu = jsonObject.l("is_return_newmenu").a(),
                mobilePageChannel = jsonObject.l("mobilePageChannel").e(),
                search_words_thing = jsonObject.l("search_words_thing").e(),
                plan_id = jsonObject.l("plan_id").e(),
                sortBy = jsonObject.l("sortBy").e(),
                propertyDoSearchVersion = jsonObject.l("propertyDoSearchVersion").e(),
            )
        } else {
            // Returning null lets Gson leave the field null rather than fail the whole parse.
            null
        }
    }
}
