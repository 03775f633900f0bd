/*
 * Keeps an ordered, in-memory list of HistoryItem for one application and provides lookups,
 * deletions and a reversed string form of it. The extension functions copy items into a klaxon
 * JsonArray or join them newest-last-first into one string. removeAll(prefsKey) also blanks the
 * matching AppPreferences entry.
 */
package com.torsavio.hse28_2.UserDefaults

import com.beust.klaxon.JsonArray
import prefs.AppPreferences

/**
 * Copies the elements into a new array in their original order.
 */
fun Array<HistoryItem>.toJSONArray(): JsonArray<HistoryItem> {
    val jsonArray: JsonArray<HistoryItem> = JsonArray()
    for (i in this) {
        jsonArray.add(i)
    }
    return jsonArray
}

/**
 * Uses value when name is empty, otherwise name. For example, [("", "1"), ("B", "2")] gives "B,1".
 */
fun List<HistoryItem>.toRevString(seperator: String=","): String {
    var string: String = ""
    for (i in this.reversed()) {
        string += (if (i.name == "") i.value else i.name) + seperator
    }
    // Drops the trailing separator; an empty list yields an empty string.
    return string.dropLast(seperator.length)
}

open class History(internal var defaultsKey: MutableList<HistoryItem>, application: History.APPLICATION, internal var maxCount: Int = 100, internal var deleteCount: Int = 30) {
    private val CLASS_NAME = "History"
    internal var appication: History.APPLICATION = application

    enum class APPLICATION {
        furniture , propertyBuy ,propertyRent ,officeBuy,officeRent,newProperties,newPropertiesOffice,
        transData,owner, estate,estateOffice,newPropertiesFollow,syroLio,news,latestTrans
    }


        open fun contains(item: HistoryItem):Boolean?{
            return this.defaultsKey.contains(item)
        }

        open fun count():Int
        {
            return this.defaultsKey.count()
        }

        open fun removeAll(){

        }

        /**
         * Returns the live list itself, so callers see later in-place changes.
         */
        open fun sharedInstance() :List<HistoryItem>{
            return this.defaultsKey;
        }

        open fun toRevString() : String{
            return this.defaultsKey.toRevString();
        }

        open fun contains(id : String ) : Boolean ?
        {

            for(key in this.defaultsKey)
            {
                // Substring match on value: a value of "12345" matches id "234".
                if(key.value.contains(id))
                    return true
            }
            return false
        }

        /**
         * Clears the stored preference and defaultsKey in memory, so a later add does not write the
         * old items back.
         */
        open fun removeAll( prefsKey :String ){
            AppPreferences.save(prefsKey, "")
            // Swaps in a new list object, so a list obtained earlier from sharedInstance keeps the
            // old items; reset clears in place instead.
            this.defaultsKey = mutableListOf()
            println("[" + CLASS_NAME + " - " + prefsKey + "] remove all (revOrder): " + this.toRevString() )
        }

    open fun delete(key: String) {
        // Iterates over a copy so that matching items can be removed from the list
        // inside the loop.
        for (i in defaultsKey.toList()) {
            // Matches on name, and every entry with that name is removed.
            if (i.name == key) {
                defaultsKey.remove(i)
            }
        }
        this.clean()
    }

    open fun delete(key: List<String>?) {
        key?.let {
            // Deletes names last-to-first, and each single delete runs clean again.
            key.reversed().forEach { value ->
                this.delete(value)
            }
        }
    }

    fun reset() {
        // Empties the same list object, so holders of the sharedInstance result see it empty.
        defaultsKey.clear()
        this.clean()
    }

    fun clean() {
    }



}
