/*
 * Syncs one application's favourites list with a server and caches the server's answers in
 * AppPreferences. Each request method builds form parameters with an "action" name, and for merge
 * and save a JSON array of the local list. It then sets running_lock and sends through svrRequest,
 * tagged with a TAG constant's name. svrRequest reports back to didSvrReqSuccess or
 * didSvrReqFailWithError on this instance, which is registered in the first init block. The
 * success handler branches on that tag name, updates the "<application name>_fav" preference,
 * clears the lock and hands the TAG to delegate. clearOldFav, mergeFav and removeAllFav send
 * nothing while the lock is set; readFav and saveFav send regardless.
 */
package com.torsavio.hse28_2.UserDefaults

import android.content.Context
import android.util.Log
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import io.ktor.http.ParametersBuilder
import prefs.AppPreferences

class Favourite_DataModel internal constructor(context: Context,defaultsKey:List<HistoryItem>,application:History.APPLICATION ) : ServerRequestDelegate {
    //enum
    enum class TAG(tag: String) {
        /**
         * The constructor argument is not kept. Requests are tagged with toString(), which gives
         * the constant name such as "ReadFav", and didSvrReqSuccess matches those names and turns
         * them back with valueOf.
         */
        ReadFav("readFav"),
        SaveFav("saveFav"),
        MergeFav("mergeFav"),
        RemoveAllFav("removeAllFav"),
        ClearOldFavs("clearOldFavs")
    }

    val CLASS_NAME = "FavouriteDM"

    /**
     * A single request object serves every call, and its currentServer() is what didSvrReqSuccess
     * switches on.
     */
    var svrRequest = ServerRequest()
    /**
     * Set before each send and cleared on failure and in every named success branch; a reply whose
     * tag matches no branch leaves it set.
     */
    var running_lock: Boolean = false

    /**
     * When null, results still land in preferences but nobody is notified.
     */
    var delegate: Favourite_DataModelDelegate ? =null

    init {
        this.svrRequest!!.setDelegate(this)
    }


    //class variables
    private var context: Context?=null
    private var defaultsKey: List<HistoryItem>?=null
    private var application: History.APPLICATION

    // API section name in the app config for the current application
    private val APP: String
        get() {
            // Buy and rent share the "property" section, so both use the same action URL; any
            // other application gives an empty section name.
            when(application){
                History.APPLICATION.propertyBuy ,History.APPLICATION.propertyRent-> return "property"
                History.APPLICATION.furniture -> return "furniture"
                else-> return ""
            }
        }

    /**
     * Must stay below the field declarations: initializers run in declaration order, so the "=
     * null" initializers would otherwise overwrite these values.
     */
    init{
        //set variable
        this.context = context;
        this.defaultsKey = defaultsKey;
        this.application =application
    }

    /**
     * Sends only the action; the server's removedfavs reply is applied to the local list in the
     * ClearOldFavs branch.
     */
    fun clearOldFav() {
        if(this.running_lock){ return};
        //obtain tag object
        var tag = Favourite_DataModel.TAG.ClearOldFavs;

        //obtain action url
        var actionUrl = this.getActionUrl();


        //set server request parameter
        var parameter = ParametersBuilder()


        parameter.append("action" , "clearOldFavs")


        //send request
        this.running_lock = true;
        this.svrRequest.send(this.context, actionUrl, parameter.build(), tag.toString());
    }



    /**
     * Failures clear running_lock and forward to the delegate.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        this.running_lock = false
        if (this.delegate != null) {
            this.delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    //server result handle function
    override fun didSvrReqSuccess(jsonData: JsonObject) {

        // Logs the tag of the reply being handled.
        println("["+CLASS_NAME+")-setServer] <Started> Server: " + svrRequest.currentServer())
        //obtain server picker
         when (svrRequest.currentServer()) {


            "MergeFav" -> {


                    // The list is cached only when "favs" is a non-empty array, so an empty or
                    // missing reply keeps the previous cache. For furniture the key is
                    // "furniture_fav".
                    if (jsonData.obj("data")?.get("favs") is JsonArray<*> )
                    {
                        var list = jsonData.obj("data")?.array<Any?>("favs")
                        if(list!=null&& list.size > 0)
                            AppPreferences.save(  this.application.name + "_fav", GsonBuilder().serializeNulls().create().toJson(list));
                    }
                     this.running_lock = false;

                    if (this.delegate != null)
                        // valueOf works here because the branch was chosen by that same constant
                        // name, e.g. "MergeFav" becomes TAG.MergeFav.
                        this.delegate?.didSubmitFavourite(Favourite_DataModel.TAG.valueOf(svrRequest.currentServer().toString())!!);
                }
                "ReadFav" ->
                {

                    // ReadFav caches the reply exactly as MergeFav does.
                    if (jsonData.obj("data")?.get("favs") is JsonArray<*> )
                    {
                        var list = jsonData.obj("data")?.array<Any?>("favs")
                        if(list!=null&& list.size > 0)
                            AppPreferences.save(  this.application.name + "_fav", GsonBuilder().serializeNulls().create().toJson(list));
                    }

                      this.running_lock = false;

                    if (this.delegate != null) this.delegate?.didSubmitFavourite(Favourite_DataModel.TAG.valueOf(svrRequest.currentServer().toString())!!);
                }


                "ClearOldFavs" ->
                {

                    // Favourites named in removedfavs are dropped by value from the local list,
                    // and the remainder is written back under the list's "_fav" key.
                    if (jsonData.obj("data")?.get("removedfavs") is JsonArray<*> )
                    {

                        //get default Key
                        var defaultKey : List<HistoryItem>? = null
                        // The local list comes from a fresh DefaultsKeys() for the three handled
                        // applications; any other leaves it null, so nothing is filtered.
                        when(this.application)
                            {
                                History.APPLICATION.propertyBuy  -> defaultKey = DefaultsKeys().propertyBuyFav;
                                History.APPLICATION.propertyRent -> defaultKey = DefaultsKeys().propertyRentFav;
                                History.APPLICATION.furniture  -> defaultKey = DefaultsKeys().furniture_fav;
                                else -> defaultKey = null
                            }

                        //remove old objects
                        var removedFav = jsonData.obj("data")?.array<String>("removedfavs")

                        // A missing array gives size 0 and no iterations.
                        for(j in 0 until (removedFav?.size ?: 0))
                        {
                            var fav = removedFav?.get(j)

                            // Removal compares by value. For example, values ["a","b","c"] with
                            // removedfavs ["b"] leave ["a","c"].
                            defaultKey = defaultKey?.filter { it.value != fav}

                        }

                        //encode from array to string
                        var temp_list = defaultKey
                        // When defaultKey is null, Gson's toJson returns the text "null", and that
                        // is what gets stored.
                        var jsonstr = GsonBuilder().serializeNulls().create().toJson(temp_list)




                           // Same key that MergeFav and ReadFav write, so the filtered list
                           // replaces their cache.
                           AppPreferences.save(this.application.name + "_fav", jsonstr);


                    }

                      // The lock is cleared even when the reply had no removedfavs array.
                      this.running_lock = false;

                    if (this.delegate != null) this.delegate?.didSubmitFavourite(Favourite_DataModel.TAG.valueOf(svrRequest.currentServer().toString())!!);
                }


                "SaveFav" ->
                {

                    // The reply body is not read, and nothing local changes.
                    this.running_lock = false;

                    if (this.delegate != null) this.delegate?.didSubmitFavourite(Favourite_DataModel.TAG.valueOf(svrRequest.currentServer().toString())!!);
                }


                "RemoveAllFav" ->
                {
                    // Overwrites the cached list with an empty string rather than deleting the
                    // key.
                    AppPreferences.save(this.application.name + "_fav", "");

                    this.running_lock = false;

                    if (this.delegate != null) this.delegate?.didSubmitFavourite(Favourite_DataModel.TAG.valueOf(svrRequest.currentServer().toString())!!);

                }

                else -> {
                }
            }
    }

    /**
     * Returns null when the config, the APP section or its apiUrls object is missing; send
     * receives the value unchanged.
     */
    fun getActionUrl():String?{
        return (AppConfig.getConfig()?.optJSONObject(APP)?.optJSONObject("apiUrls")?.optString("action"))
    }

    fun mergeFav(){
        // Logs the application name and its enum ordinal.
        Log.i(CLASS_NAME,"appication name [" + this.application.name + "] | tag ["+ this.application.ordinal + "]");

        if(this.running_lock){ return};
        //set lock status
        this.running_lock = true;

        //obtain tag object
        var  tag = Favourite_DataModel.TAG.MergeFav;
        print("["+ CLASS_NAME +"-mergeFav]")

        //obtain action url
        var actionUrl = this.getActionUrl();




        //get default Key
        var defaultKey : List<HistoryItem>? = null;
        // Same selection as in saveFav and the ClearOldFavs branch.
        when(application)
        {
            History.APPLICATION.propertyBuy  -> defaultKey = DefaultsKeys().propertyBuyFav;
            History.APPLICATION.propertyRent  -> defaultKey = DefaultsKeys().propertyRentFav;
            History.APPLICATION.furniture  -> defaultKey = DefaultsKeys().furniture_fav;
            else -> defaultKey = null
        }

        //encode object to json string
        var tmp_ary = arrayListOf<Any?>()
        if (defaultKey != null)
        {
            for(key in defaultKey)
            {
                // toMap() turns each HistoryItem into a map so that Gson emits one JSON object per
                // item.
                tmp_ary.add(key.toMap())
            }
        }

        // Two items give a two-object JSON array; an empty list or an unhandled application gives
        // "[]".
        var json_ary = GsonBuilder().serializeNulls().create().toJson(tmp_ary)



        //set server request parameter
        var parameter = ParametersBuilder()
        parameter.append("action" , "mergeFavs")
        parameter.append("data" , json_ary)




        //send request
        this.svrRequest.send(this.context, actionUrl, parameter.build(), tag.toString());
    }


    /**
     * Sets the lock without checking it first, so it can send while another request is still
     * pending.
     */
    fun readFav()
    {


        //obtain action url
        var actionUrl = this.getActionUrl();



        //set server request parameter
        var parameter = ParametersBuilder()
        parameter.append("action" , "readFavs")


        //send request
        this.running_lock = true;
        this.svrRequest.send(this.context, actionUrl, parameter.build(),  TAG.ReadFav.toString());
    }


    /**
     * Returns silently when another request holds the lock.
     */
    fun removeAllFav()
    {
        if(this.running_lock){ return};

        //obtain action url
        var actionUrl = this.getActionUrl();



        //set server request parameter
        var parameter = ParametersBuilder()
        parameter.append("action" , "removeAllFav")

        //send request
        this.running_lock = true;
        this.svrRequest.send(this.context, actionUrl, parameter.build(), TAG.RemoveAllFav.toString());
    }

    /**
     * Sends the same payload as mergeFav under action "saveFavs", without checking the lock.
     */
    fun saveFav(){

        //obtain action url
        var actionUrl = this.getActionUrl();




        //get default Key
        var defaultKey : List<HistoryItem>? = null
        when(this.application)  {
            History.APPLICATION.propertyBuy  -> defaultKey = DefaultsKeys().propertyBuyFav;
            History.APPLICATION.propertyRent  -> defaultKey = DefaultsKeys().propertyRentFav;
            History.APPLICATION.furniture  -> defaultKey = DefaultsKeys().furniture_fav;
            else -> defaultKey = null
        }
        //encode object to json string
        var tmp_ary = arrayListOf<Any?>()
        if (defaultKey != null)
        {
            for(key in defaultKey)
            {
                tmp_ary.add(key.toMap())
            }
        }
        var json_ary = GsonBuilder().serializeNulls().create().toJson(tmp_ary)

        //set server request parameter
        var parameter = ParametersBuilder()
        parameter.append("action" , "saveFavs")
        parameter.append("data" , json_ary)


        //send request
        this.running_lock = true;
        // Sent with the tag "SaveFav", whose success branch only unlocks and notifies.
        this.svrRequest.send(context, actionUrl, parameter.build(),  Favourite_DataModel.TAG.SaveFav.toString());
    }


}
