/*
 * A second Gson type token with the same List<PicFormItem> type.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import com.google.gson.reflect.TypeToken
import app.forms.PicFormItem

class PersonalInfoListTypeToken2 : TypeToken<List<PicFormItem>>()
