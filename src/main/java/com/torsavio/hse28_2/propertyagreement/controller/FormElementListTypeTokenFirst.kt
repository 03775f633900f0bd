/*
 * Captures List<Contact2> as a Gson type token despite generic erasure.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import app.forms.Contact2
import com.google.gson.reflect.TypeToken

class FormElementListTypeTokenFirst :
        TypeToken<List<Contact2>>()
