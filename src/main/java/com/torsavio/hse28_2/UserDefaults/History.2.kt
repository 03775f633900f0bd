/*
 * Extension helpers and a base class for a capped, ordered list of HistoryItem entries kept per
 * APPLICATION. Items are kept oldest first, so toRevString reads them newest first. Subclasses
 * append entries and use maxCount as the cap, while delete and reset edit the shared defaultsKey
 * list in place.
 */
package com.torsavio.hse28_2.UserDefaults

import com.beust.klaxon.JsonArray

fun Array<HistoryItem>.toJSONArray(): JsonArray<HistoryItem> {
    val jsonArray: JsonArray<HistoryItem> = JsonArray()
    for (i in this) {
        jsonArray.add(i)
    }
    return jsonArray
}

/**
 * Joins each item's name, or its value when the name is empty, newest first. For items named "a"
 * then "b" with "," it yields "b,a", and an empty list yields "".
 */
fun List<HistoryItem>.toRevString(seperator: String=","): String {
    var string: String = ""
    for (i in this.reversed()) {
        string += (if (i.name == "") i.value else i.name) + seperator
    }
    // Strips the separator left after the last item.
    return string.dropLast(seperator.length)
}

open class History(internal var defaultsKey: MutableList<HistoryItem>, internal val appication: APPLICATION){
    internal var maxCount: Int =10

    enum class APPLICATION {
        SALE, RENT, BUY, MOBILE
    }

    open fun delete(key: String) {
        // Iterates over a copy so that matching items can be removed from the list
        // inside the loop.
        for (i in defaultsKey.toList()) {
            if (i.name == key) {
                defaultsKey.remove(i)
            }
        }
        this.clean()
    }

    open fun delete(key: List<String>?) {
        key?.let {
            // Each key removes every item with that exact name, and the keys are handled last to
            // first.
            key.reversed().forEach { value ->
                this.delete(value)
            }
        }
    }

    fun reset() {
        defaultsKey.clear()
        this.clean()
    }

    fun clean() {
    }

    open fun toRevString(): String{
        return defaultsKey.toRevString()
    }


}
