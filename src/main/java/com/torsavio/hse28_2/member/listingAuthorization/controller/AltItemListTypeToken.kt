/*
 * Gson type token for reading a JSON array as List<PicFormItem>.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import com.google.gson.reflect.TypeToken

import app.forms.PicFormItem

internal class AltItemListTypeToken : TypeToken<List<PicFormItem>>()
