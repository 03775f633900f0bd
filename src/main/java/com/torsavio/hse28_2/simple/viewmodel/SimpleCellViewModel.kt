/*
 * Holds one search result's values as LiveData for a list cell. The constructor copies them once,
 * either from an Item2 or, when none is given, as empty defaults.
 */
package com.torsavio.hse28_2.simple.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.listing4.Detail2
import app.listing4.Item2

class SimpleCellViewModel : ViewModel {
    /**
     * Set only when the constructor gets a non-null item. Reading it after a null item throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchRender: Item2
    var id: MutableLiveData<String> = MutableLiveData<String>()
    var coverPic: MutableLiveData<String> = MutableLiveData<String>()
    var searchTitle: MutableLiveData<String> = MutableLiveData<String>()
    var searchDesc: MutableLiveData<String> = MutableLiveData<String>()
    var searchUrl: MutableLiveData<String> = MutableLiveData<String>()
    var detail: MutableLiveData<Detail2?> = MutableLiveData<Detail2?>()
    var isFavourite: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Both click handlers stay null until assigned from outside; nothing in this class invokes
     * them.
     */
    var favouriteBtnPressed: (() -> Unit)? = null
    var cellPressed: (() -> Unit)? = null

    constructor(singleLiveData: Item2?, context: Context?, isFavourite: Boolean) : super() {
        // With an item, id and coverPic are filled from it and isFavourite takes the isFavourite
        // argument.
        if (singleLiveData != null) {
            this.searchRender = singleLiveData
            this.isFavourite = MutableLiveData<Boolean>().apply { value = isFavourite }
            this.id = MutableLiveData<String>().apply { value = singleLiveData.id }
            this.coverPic = MutableLiveData<String>().apply { value = singleLiveData.coverPic.main.url }
            this.searchTitle = MutableLiveData<String>().apply { value = singleLiveData.searchTitle }
            this.searchDesc = MutableLiveData<String>().apply { value = singleLiveData.searchDesc }
            this.searchUrl = MutableLiveData<String>().apply { value = singleLiveData.searchUrl }
            this.detail = MutableLiveData<Detail2?>().apply { value = singleLiveData.detail }
        } else {
            // Without an item, the text fields hold empty strings, detail is null and isFavourite
            // is false, whatever the isFavourite argument says. id and coverPic keep their
            // initializers' LiveData, which has no value set.
            this.searchTitle = MutableLiveData<String>().apply { value = "" }
            this.searchDesc = MutableLiveData<String>().apply { value = "" }
            this.searchUrl = MutableLiveData<String>().apply { value = "" }
            this.detail = MutableLiveData<Detail2?>().apply { value = null }
            this.isFavourite = MutableLiveData<Boolean>().apply { value = false }
        }

    }


}
