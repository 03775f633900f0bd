/*
 * Callbacks through which Favourite reports list changes, the exceed-limit and error cases, and
 * server sync results; each id argument names the favourite concerned.
 */
package com.torsavio.hse28_2.UserDefaults

interface FavouriteDelegate {
    //Add
    fun didFavAdded (id:String)
    fun didFavFailWithExceedLimit (id:String)
    //Remove
    fun didFavRemoved (id:String)
    fun didFavRemovedAll ()
    fun didFavRemovedOld (id:String)
    fun didFavClearOldFmSvr ()
    fun didFavFailWithError (errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)

   // Sync From Server
    fun didFavSyncFromServer()
}
