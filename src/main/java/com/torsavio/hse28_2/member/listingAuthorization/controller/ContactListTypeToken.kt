/*
 * Captures the List<Contact2> type so Gson can deserialize it.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import com.google.gson.reflect.TypeToken
import app.form3.Contact2

class ContactListTypeToken : TypeToken<List<Contact2>>() {

}
