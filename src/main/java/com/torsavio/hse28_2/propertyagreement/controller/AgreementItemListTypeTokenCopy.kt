package com.torsavio.hse28_2.propertyagreement.controller

import app.forms.PicFormItem
import com.google.gson.reflect.TypeToken

/** A second Gson type token for deserializing List&lt;PicFormItem&gt;. */
class AgreementItemListTypeTokenCopy : TypeToken<List<PicFormItem>>()
