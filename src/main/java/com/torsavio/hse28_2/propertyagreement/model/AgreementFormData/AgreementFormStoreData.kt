/*
 * Holds the agreement form's saved state: contact lists for three roles, two lists of string pairs
 * and two maps keyed by image Uri. Each constructor default reads a JSON string from
 * AppPreferences and parses it, so every field passed as null or left out comes from preferences
 * at construction time. clear() blanks those preference keys but leaves existing instances
 * untouched. A null preference string leaves its field null, and a string that fails isJson leaves
 * an empty collection.
 */
package com.torsavio.hse28_2.propertyagreement.model.AgreementFormData

import android.net.Uri
import app.forms.Contact2
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.isJson
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPreferences

// Any field not passed in is loaded from the values saved in preferences
data class AgreementFormStoreData (
    val agreementLandordContact:List<Contact2>? = AppPreferences.getString("landordContact","")?.run {
        /**
         * A fresh list is built each time, so a stored value that is not JSON yields an empty list
         * rather than null.
         */
        ArrayList<Contact2>().apply {
            if (this@run.isJson()) {
                val array = JSONArray(this@run)
                if (array.length() > 0) {
                    for(i in 0 until array.length()) {
                        array.get(i)
                        .let {
                            // JSON null entries are skipped, so the list can be shorter than the
                            // stored array. Every other element is turned back into text and
                            // mapped onto Contact2 by Gson.
                            if (it != JSONObject.NULL) {
                                Gson().fromJson(it.toString(), Contact2::class.java)
                                .run {
                                    add(this)
                                }
                            }
                        }
                    }
                }
            }
        }
    },
    val agreementTenantContact:List<Contact2>? = AppPreferences.getString("tenantContact","")?.run {
        // Parsed the same way as the landlord list, but from the "tenantContact" key.
        ArrayList<Contact2>().apply {
            if (this@run.isJson()) {
                val array = JSONArray(this@run)
                if (array.length() > 0) {
                    for(i in 0 until array.length()) {
                        array.get(i)
                            .let {
                                if (it != JSONObject.NULL) {
                                    Gson().fromJson(it.toString(), Contact2::class.java)
                                        .run {
                                            add(this)
                                        }
                                }
                            }
                    }
                }
            }
        }
    },
    val agreementAGENCYContact:List<Contact2>? = AppPreferences.getString("agencyContact","")?.run {
        // Parsed the same way as the landlord list, from the "agencyContact" key.
        ArrayList<Contact2>().apply {
            if (this@run.isJson()) {
                val array = JSONArray(this@run)
                if (array.length() > 0) {
                    for(i in 0 until array.length()) {
                        array.get(i)
                            .let {
                                if (it != JSONObject.NULL) {
                                    Gson().fromJson(it.toString(), Contact2::class.java)
                                        .run {
                                            add(this)
                                        }
                                }
                            }
                    }
                }
            }
        }
    },
    val agreementFormType:List<Pair<String,String>>? = AppPreferences.getString("agreementFormType","")?.run {
        ArrayList<Pair<String,String>>().apply {
            if (this@run.isJson()) {
                val array = JSONArray(this@run)
                if (array.length() > 0) {
                    // Each element is cast to JSONObject, so a non-object element throws instead
                    // of being skipped.
                    for(i in 0 until array.length()) {
                        (array.get(i) as JSONObject)
                            .let {
                                // optString gives an empty string for a missing key, so
                                // [{"first":"a"}] becomes Pair("a", "").
                                add(Pair<String,String>( it.optString("first"),it.optString("second")))
                            }
                    }
                }
            }
        }
    },
    val agreementFormInfo: List<Pair<String,String>>? = AppPreferences.getString("agreementFormInfo","")?.run {
        ArrayList<Pair<String,String>>().apply {
            if (this@run.isJson()) {
                val array = JSONArray(this@run)
                if (array.length() > 0) {
                    for(i in 0 until array.length()) {
                        (array.get(i) as JSONObject).run {
                            // Same pair format as agreementFormType, read from
                            // "agreementFormInfo".
                            add(Pair<String,String>(optString("first"),optString("second")))
                        }
                    }
                }
            }
        }
    },
    val keyPicFormInfo: MutableMap<Uri,Int>? = AppPreferences.getString("keyPicFormInfo","")?.run {
        LinkedHashMap<Uri,Int>().apply {
            if (this@run.isJson()) {
                val json = JSONObject(this@run)
                // optInt gives 0 for a value that is not numeric, so bad entries are kept with 0
                // rather than dropped.
                json.keys().forEach { path ->
                    put(Uri.parse(path),json.optInt(path))
                }
            }
        }
    },
    val keyPicFormUploadedInfo: MutableMap<Uri,String>? = AppPreferences.getString("keyPicFormUploadedInfo","")?.run {
        // Same Uri-keyed layout as keyPicFormInfo, but the values are read as strings.
        LinkedHashMap<Uri,String>().apply {
            if (this@run.isJson()) {
                val json = JSONObject(this@run)
                json.keys().forEach { path ->
                    put(Uri.parse(path),json.optString(path))
                }
            }
        }
    }
) {
    // Writes an empty string to all seven keys. Only instances built afterwards see the cleared
    // values.
    fun clear(){
        AppPreferences.putString("landordContact","")
        AppPreferences.putString("tenantContact","")
        AppPreferences.putString("agencyContact","")
        AppPreferences.putString("agreementFormType","")
        AppPreferences.putString("agreementFormInfo","")
        AppPreferences.putString("keyPicFormInfo","")
        AppPreferences.putString("keyPicFormUploadedInfo","")
    }
    companion object {
        @JvmStatic
        fun newInstance(): AgreementFormStoreData {
            // Each call re-reads every preference key. Nothing is cached between instances.
            return AgreementFormStoreData()
        }
    }
}
