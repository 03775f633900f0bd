/*
 * Gson TypeToken that keeps the List<Contact> element type at runtime for parsing JSON arrays.
 */
package com.torsavio.hse28_2.property.controller

import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.property.model.propertyListItem.Contact

class ContactListTypeToken : TypeToken<List<Contact>>() {}
