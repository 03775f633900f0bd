/*
 * Holds three locally saved form lists (landlord contacts, agency contacts and form info pairs),
 * each read from a preference key and parsed from a JSON array when an instance is built. Any
 * missing argument makes its default block read preferences again, so every construction reflects
 * what is stored at that moment. clearSavedForms blanks all three keys, and instances built
 * afterwards get empty lists.
 */
package com.torsavio.hse28_2.member.listingAuthorization.model

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppUtils
import app.form3.Contact2
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPreferences

//本地設定保留
data class LAFormStoreData(
    val agreementLandordContact: List<Contact2>? =
        run {
            /**
             * The fallback is an empty string, so a missing key gives "" rather than null; the
             * null branch only runs if getString itself returns null.
             */
            val jsonString = AppPreferences.getString("landordContact_la", "")
            if (jsonString != null) {
                val list = mutableListOf<Contact2>()
                // Text that fails AppUtils.isJson leaves the list empty rather than null, so
                // callers can tell "stored but unreadable or empty" from a null read.
                if (AppUtils.isJson(jsonString)) {
                    val arr = JSONArray(jsonString)
                    if (arr.length() > 0) {
                        (0 until arr.length()).forEach {
                            val item = arr.get(it)
                            // JSON null entries are skipped, so an array like [null, {...}] yields
                            // a one-element list.
                            if (item != JSONObject.NULL) {
                                val obj: Contact2 = Gson().fromJson(item.toString(), Contact2::class.java)
                                list.add(obj)
                            }
                        }
                    }
                }
                list
            } else {
                null
            }
        },
    val agreementAgencyContact: List<Contact2>? =
        run {
            val jsonString = AppPreferences.getString("agencyContact_la", "")
            if (jsonString != null) {
                val list = mutableListOf<Contact2>()
                if (AppUtils.isJson(jsonString)) {
                    val arr = JSONArray(jsonString)
                    if (arr.length() > 0) {
                        (0 until arr.length()).forEach {
                            val item = arr.get(it)
                            if (item != JSONObject.NULL) {
                                val obj: Contact2 = Gson().fromJson(item.toString(), Contact2::class.java)
                                list.add(obj)
                            }
                        }
                    }
                }
                list
            } else {
                null
            }
        },
    val agreementFormInfo: List<Pair<String, String>>? =
        run {
            // Same read-and-parse pattern as the contact lists, but each entry becomes a Pair from
            // its "first" and "second" keys.
            val jsonString = AppPreferences.getString("agreementFormInfo_la", "")
            if (jsonString != null) {
                val list = mutableListOf<Pair<String, String>>()
                if (AppUtils.isJson(jsonString)) {
                    val arr = JSONArray(jsonString)
                    if (arr.length() > 0) {
                        (0 until arr.length()).forEach {
                            // Every entry is cast to JSONObject, so the stored array must hold
                            // only objects; optString turns a missing key into an empty string.
                            val item = arr.get(it) as JSONObject
                            val pair =
                                Pair(item.optString("first"), item.optString("second"))
                            list.add(pair)
                        }
                    }
                }
                list
            } else {
                null
            }
        },
) {
    companion object {
        @JvmStatic fun createDefault(): LAFormStoreData = LAFormStoreData()
        /**
         * Same as createDefault: each call builds a new instance that rereads preferences, so no
         * instance is shared.
         */
        @JvmStatic fun getInstance(): LAFormStoreData = LAFormStoreData()
        // default one
    }

    // Writes empty strings rather than removing keys; the next read sees "" and produces empty
    // lists.
    fun clearSavedForms() {
        AppPreferences.putString("landordContact_la", "")
        AppPreferences.putString("agencyContact_la", "")
        AppPreferences.putString("agreementFormInfo_la", "")
    }
}
