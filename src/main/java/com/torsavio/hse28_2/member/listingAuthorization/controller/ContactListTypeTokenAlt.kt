/*
 * Captures List<Contact2> for Gson, the same type as ContactListTypeToken.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import com.google.gson.reflect.TypeToken
import app.form3.Contact2

class ContactListTypeTokenAlt : TypeToken<List<Contact2>>() {

}
