/*
 * Gives Gson the full generic type List<PicFormItem> for deserializing.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import com.google.gson.reflect.TypeToken
import app.forms.PicFormItem

class PersonalInfoListTypeToken : TypeToken<List<PicFormItem>>()
