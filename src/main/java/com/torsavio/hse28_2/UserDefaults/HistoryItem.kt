/*
 * Holds one history entry as four strings (time, name, value and remark) and builds it from
 * arguments or from a Klaxon or org.json object. Both JSON constructors leave every field "" for
 * an empty object. They read the value from "val" when "value" is absent, which matches toMap
 * writing it under "val". Time defaults to the current epoch milliseconds as text.
 */
package com.torsavio.hse28_2.UserDefaults

import com.beust.klaxon.JsonObject
import java.text.ParseException
import java.text.SimpleDateFormat
import org.json.JSONObject

class HistoryItem {
    var time: String = ""
        set(value) {
            field =value
        }
    var name: String = ""
        set(value) {
            field =value
        }
    var value: String = ""
        set(value) {
            field =value
        }

    var remark: String = ""
        set(value) {
            field =value
        }

    constructor(name: String, value: String, remark: String, time: String = System.currentTimeMillis().toString()) {
        this.time = time
        this.name = name
        this.value = value
        this.remark = remark
    }

    /**
     * With two string arguments this constructor is chosen over the name/value one because it
     * needs no default, so HistoryItem(id, time) in Visited sets value and time and leaves name
     * empty.
     */
    constructor(value: String, time: String = System.currentTimeMillis().toString()) {
        var name: String = ""
        var remark: String = ""
        this.time = time
        this.name = name
        this.value = value
        this.remark = remark
    }

    constructor(name: String, value: String, time: String = System.currentTimeMillis().toString()) {
        var remark: String = ""

        this.time = time
        this.name = name
        this.value = value
        this.remark = remark
    }

    constructor(data: JsonObject) {
        var time: String = ""
        var name: String = ""
        var value: String = ""
        var remark: String = ""
        if (!data.isEmpty()) {
            time = data["time"]?.toString() ?: ""
            name = data["name"]?.toString() ?: ""
            // Older entries store the value under "val"
            value = data[if (data["value"] == null) "val" else "value"]?.toString() ?: ""
            remark = data["remark"]?.toString() ?: ""
        }
        this.time = time
        this.name = name
        this.value = value
        this.remark = remark
    }

    constructor(data: JSONObject) {
        var time: String = ""
        var name: String = ""
        var value: String = ""
        var remark: String = ""
        if (data.length() > 0) {
            time = data.optString("time")
            name = data.optString("name")
            // isNull is true both for a missing key and for a JSON null, so either case falls back
            // to "val".
            value = if (data.isNull("value") == true) data.optString("val") else data.optString("value")
            remark = data.optString("remark")
        }
        this.time = time
        this.name = name
        this.value = value
        this.remark = remark
    }

    @Throws(ParseException::class)
    fun convertDateToLong(date: String): Long {
        // Parses text of the form year.month.day hour:minute in the default time zone and throws
        // ParseException when the text does not match.
        val df = SimpleDateFormat("yyyy.MM.dd HH:mm")
        return df.parse(date).time
    }

    fun currentTimeToLong(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Compares the two given items and ignores time, so the same entry saved at different moments
     * counts as equal. The receiver itself is not used.
     */
    fun isEqual(lhs: HistoryItem, rhs: HistoryItem): Boolean {
        return (lhs.name == rhs.name) && (lhs.value == rhs.value) && (lhs.remark == rhs.remark)
    }

    fun toMap(): Map<String, String> {
        return mapOf(Pair("time", time), Pair("name", name), Pair("val", value), Pair("remark", remark))

    }


}
