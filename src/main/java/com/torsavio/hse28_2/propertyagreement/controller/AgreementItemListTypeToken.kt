package com.torsavio.hse28_2.propertyagreement.controller

import app.forms.PicFormItem
import com.google.gson.reflect.TypeToken

/** Gson type token for deserializing List&lt;PicFormItem&gt;. */
class AgreementItemListTypeToken : TypeToken<List<PicFormItem>>()
