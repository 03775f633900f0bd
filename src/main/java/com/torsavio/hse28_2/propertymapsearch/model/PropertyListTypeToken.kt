/*
 * Gson type token used to parse NewPropertyItems into a PropertyItem list.
 */
package com.torsavio.hse28_2.propertymapsearch.model

import com.google.gson.reflect.TypeToken
import listing.model.PropertyItem

class PropertyListTypeToken : TypeToken<List<PropertyItem>>()
