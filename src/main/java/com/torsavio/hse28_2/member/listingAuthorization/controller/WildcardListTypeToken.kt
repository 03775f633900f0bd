/*
 * Captures the List<PicFormItem> type so Gson can deserialize it.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import com.google.gson.reflect.TypeToken
import app.forms.PicFormItem

class WildcardListTypeToken : TypeToken<List<PicFormItem>>() {

}
