package com.torsavio.hse28_2.UserDefaults

import prefs.AppPreferences

/**
 * maxCount and deleteCount are stored but not used by any method here.
 */
open class History(internal var defaultsKey: List<HistoryItem>, application: History.APPLICATION, internal var maxCount: Int = 100, internal var deleteCount: Int = 30) {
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

        open fun sharedInstance() :List<HistoryItem>{
            return this.defaultsKey;
        }

        open fun toRevString() : String{
            return this.defaultsKey.toRevString();
        }

        /**
         * Matches by substring of each item's value, so an id that is a prefix of another also
         * counts as a hit.
         */
        open fun contains(id : String ) : Boolean ?
        {

            for(key in this.defaultsKey)
            {
                if(key.value.contains(id))
                    return true
            }
            return false
        }

        /**
         * Clears only the stored preference; defaultsKey in memory is unchanged, so the log still
         * prints the old items.
         */
        open fun removeAll( prefsKey :String ){
            AppPreferences.save(prefsKey, "")
            println("[" + CLASS_NAME + " - " + prefsKey + "] remove all (revOrder): " + this.toRevString() )
        }



}
