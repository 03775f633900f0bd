/*
 * Keeps an application's list of favourite ids in memory and in preferences, and reports each
 * change to a FavouriteDelegate. Each of add, remove, removeOld and removeAll builds a new list,
 * assigns it to defaultsKey, writes it to preferences and then calls the matching delegate method.
 * Server results arrive through the Favourite_DataModelDelegate methods, and didSubmitFavourite
 * maps each tag to a delegate call. Whether server edits are allowed comes from the config flag
 * read by canEdit.
 */
package com.torsavio.hse28_2.UserDefaults

import android.content.Context
import android.util.Log
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.model.AppConfig
import prefs.AppPreferences

/**
 * Passing null for defaultsKey throws, because it is cast to a non-null MutableList before
 * reaching History.
 */
class Favourite(context: Context? = null, defaultsKey : List<HistoryItem>? , application: APPLICATION): History(defaultsKey as MutableList<HistoryItem> , application , 300), Favourite_DataModelDelegate {
    val CLASS_NAME = "Favourite"
    var delegate : FavouriteDelegate?=null

    enum class SAVE_TAG {Add, Remove, RemoveOld}
    private var saveTag: SAVE_TAG = SAVE_TAG.Add
    /**
     * Id from the most recent add, remove or removeOld, reported by didSubmitFavourite when a
     * SaveFav result arrives.
     */
    private var id = ""
    private var application: APPLICATION = application

    fun add(id : String){
        this.id = id
        val defaultsKey = defaultsKey
        // The count is checked before any existing copy of id is dropped, so at full count even an
        // id already present is rejected.
        if (defaultsKey.count() < maxCount ){
            // Drops any earlier entry for id and appends it, so re-adding moves it to the end,
            // e.g. [a, b] plus a gives [b, a].
            val _list = defaultsKey.filter { it.value!=id}.toMutableList()
            _list.add(HistoryItem(id))
            this.defaultsKey = _list
            var jsonString = GsonBuilder().serializeNulls().create().toJson(_list)
            AppPreferences.putString(application.name+"_fav" ,jsonString)
            delegate?.didFavAdded(id)


        } else {
            delegate?.didFavFailWithExceedLimit(id)
            return
        }
       print("[$CLASS_NAME] add (revOrder): ${toRevString()} -- Sync with Svr: canEdit")
    }

    fun remove(id : String){
       this.id = id
       // The list is still saved and the delegate still notified when id was not present.
       val _list = defaultsKey.filter { it.value!=id}.toMutableList()
       this.defaultsKey = _list
       val jsonString = GsonBuilder().serializeNulls().create().toJson(_list as Object)
       AppPreferences.putString(application.name+"_fav" ,jsonString)
       delegate?.didFavRemoved(id)

        println("[$CLASS_NAME] remove (revOrder): ${toRevString()} -- Sync with Svr: canEdit")

    }

    fun removeOld(id: String) {
        this.id = id
        // Reads the owner's and the property lists from DefaultsKeys and any other application's
        // from this object's own list, then replaces the in-memory list with the result.
        var list:MutableList<HistoryItem>? = when(application){
            APPLICATION.owner-> DefaultsKeys().furniture_fav
            APPLICATION.propertyBuy-> DefaultsKeys().propertyBuyFav
            APPLICATION.propertyRent-> DefaultsKeys().propertyRentFav
            else -> defaultsKey.toMutableList()
        }

        if (list !=null) {
            // Drops the first entry whatever id is, and id only reaches the delegate; an empty
            // list makes removeAt throw.
            list.removeAt(0)
            this.defaultsKey = list
            val jsonString = GsonBuilder().serializeNulls().create().toJson(list as Object)
            AppPreferences.putString(application.name+"_fav" ,jsonString)
        }
        delegate?.didFavRemovedOld(id)
        print("[$CLASS_NAME] removeOld (revOrder): ${toRevString()} -- Sync with Svr")

    }

    fun clearOldFmSvr() {
        if (canEdit) {
        }
    }

    fun updateList(defaultsKey : MutableList<HistoryItem> ) {
        this.defaultsKey = defaultsKey
    }

    override fun removeAll(){
        // For owner the two property keys are blanked rather than this application's own key, and
        // each is set to an empty string, not an empty JSON array.
        if (application== APPLICATION.owner) {
            AppPreferences.putString("propertyBuy_fav", "")
            AppPreferences.putString("propertyRent_fav", "")
        }  else {
            AppPreferences.putString(application.name + "_fav", "")
        }
        this.defaultsKey = mutableListOf()
        delegate?.didFavRemovedAll()
        print("[$CLASS_NAME] removeAll (revOrder): ${toRevString()} -- Sync with Svr: ")

    }

    val canEdit : Boolean
    get() {
        // Re-read on every access; a missing data object or key counts as not allowed, and only
        // the exact string "1" allows edits.
        val can_do_savefavs_request = AppConfig.config.optJSONObject("data")?.optString("can_do_savefavs_request") ?: ""
        return can_do_savefavs_request=="1"
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        delegate?.didFavFailWithError (errorCode,  errorMsg,  fatal,  redirectTo,  dismissVCOnCancel)
    }
    override fun didSubmitFavourite(tag: Favourite_DataModel.TAG) {
        when(tag) {
            Favourite_DataModel.TAG.SaveFav ->
                when (saveTag){
                    SAVE_TAG.Add -> delegate?.didFavAdded(this.id)
                    SAVE_TAG.Remove -> delegate?.didFavRemoved(this.id)
                    SAVE_TAG.RemoveOld -> delegate?.didFavRemovedOld(this.id)
                }
            Favourite_DataModel.TAG.ReadFav, Favourite_DataModel.TAG.MergeFav ->
                delegate?.didFavSyncFromServer()

            Favourite_DataModel.TAG.RemoveAllFav ->
                delegate?.didFavRemovedAll()

            Favourite_DataModel.TAG.ClearOldFavs ->  {
                Log.i("[${CLASS_NAME}]" , "ClearOldFavs (revOrder): ${toRevString()} -- Sync with Svr")
                delegate?.didFavClearOldFmSvr()
            }

       }

    }

}
