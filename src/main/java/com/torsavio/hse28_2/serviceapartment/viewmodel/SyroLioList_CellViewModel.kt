/*
 * Turns one apartment model into LiveData strings and a flag that a list cell binds to. All the
 * work runs once in init, and no method here changes the values afterwards. Each field starts as
 * an empty MutableLiveData, and init replaces it with a new instance that holds the derived value.
 * Only the first picture and the first two rooms_table rows are read, and size text has "sq.feet"
 * rewritten as "ft²". The cellPressed lambda is only stored, for the caller to invoke.
 */
package com.torsavio.hse28_2.serviceapartment.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torsavio.hse28_2.serviceapartment.Model.SyroLio

/**
 * Builds display strings for one list cell from a SyroLio; a null apartment or a null
 * search_render yields empty strings and false, so bound views never see null from those branches.
 */
class SyroLioList_CellViewModel(syroLio: SyroLio?, context: Context?, var cellPressed: (() -> Unit)? = null): ViewModel() {
    /**
     * Assigned only when the constructor argument is non-null.
     */
    lateinit var syroLio: SyroLio
    /**
     * Starts empty, and init swaps it for an instance that holds a value.
     */
    var picUrl = MutableLiveData<String>()
    var name = MutableLiveData<String>()
    var subname = MutableLiveData<String>()
    var address = MutableLiveData<String>()
    var price  = MutableLiveData<String>()
    var area = MutableLiveData<String>()
    var roomAndMore = MutableLiveData<Boolean>()
    var room1_size = MutableLiveData<String>()
    var room1_price = MutableLiveData<String>()
    var room2_size = MutableLiveData<String>()
    var room2_price = MutableLiveData<String>()
    var top_right_label_word = MutableLiveData<String>()
    var hasYoutube = MutableLiveData<String>()
    init {
        if(syroLio != null) {
            this.syroLio = syroLio
        }
        // Only the first picture is used. With three pics, the URL comes from pics[0].search_main,
        // which may itself be null.
        if (syroLio?.pics?.size?: 0 > 0) {
            picUrl = MutableLiveData<String>().apply { value = syroLio?.pics?.firstOrNull()?.search_main }
        }
        else {
            // No picture: the URL is an empty string
            picUrl = MutableLiveData<String>().apply { value = "" }
        }
        // Only search_render is checked here, so nested parts such as rooms_table can still leave
        // null values below.
        if (syroLio?.search_render != null) {
            name = MutableLiveData<String>().apply { value = syroLio?.search_render?.name_1 }
            subname = MutableLiveData<String>().apply { value = syroLio?.search_render?.name_2 }
            address = MutableLiveData<String>().apply { value = syroLio?.search_render?.address }
            price  = MutableLiveData<String>().apply { value = syroLio?.search_render?.price_str }
            // The unit text is shortened for display, so "450 sq.feet" becomes "450 ft²". Any
            // other unit text passes through unchanged.
            area = MutableLiveData<String>().apply { value = syroLio?.search_render?.size_str?.replace("sq.feet", "ft\u00b2") }
            // The flag comes from the data, not from counting rows. It is null when rooms_table is
            // missing.
            roomAndMore = MutableLiveData<Boolean>().apply { value = syroLio?.search_render?.rooms_table?.rooms_table_has_more }
            top_right_label_word = MutableLiveData<String>().apply { value = syroLio?.search_render?.top_right_label_word }
            hasYoutube = MutableLiveData<String>().apply { value = syroLio?.search_render?.hasYoutube }
            // Row 0 fills the room1 fields. With exactly one row, room1 shows row 0 and room2
            // falls to empty strings.
            if ((syroLio?.search_render?.rooms_table?.value?.size ?: 0) > 0) {
                room1_size = MutableLiveData<String>().apply { value = syroLio?.search_render?.rooms_table?.value?.get(0)?.size_str?.replace("sq.feet", "ft\u00b2") }
                room1_price = MutableLiveData<String>().apply { value = syroLio?.search_render?.rooms_table?.value?.get(0)?.price_str }
            }
            else {
                room1_size = MutableLiveData<String>().apply { value = "" }
                room1_price = MutableLiveData<String>().apply { value = "" }
            }
            // A second row is required before index 1 is read, which keeps get(1) in range. Rows
            // after index 1 are not shown.
            if ((syroLio?.search_render?.rooms_table?.value?.size ?: 0) > 1) {
                room2_size = MutableLiveData<String>().apply { value = syroLio?.search_render?.rooms_table?.value?.get(1)?.size_str?.replace("sq.feet", "ft\u00b2") }
                room2_price = MutableLiveData<String>().apply { value = syroLio?.search_render?.rooms_table?.value?.get(1)?.price_str }
            }
            else {
                room2_size = MutableLiveData<String>().apply { value = "" }
                room2_price = MutableLiveData<String>().apply { value = "" }
            }
        }
        else {
            // The same fallback values are used here for a null search_render as for a null
            // apartment, because syroLio?.search_render is null in both cases.
            name = MutableLiveData<String>().apply { value = "" }
            subname = MutableLiveData<String>().apply { value = "" }
            address = MutableLiveData<String>().apply { value = "" }
            price  = MutableLiveData<String>().apply { value = "" }
            area = MutableLiveData<String>().apply { value = "" }
            roomAndMore = MutableLiveData<Boolean>().apply { value = false }
            room1_size = MutableLiveData<String>().apply { value = "" }
            room1_price = MutableLiveData<String>().apply { value = "" }
            room2_size = MutableLiveData<String>().apply { value = "" }
            room2_price = MutableLiveData<String>().apply { value = "" }
            hasYoutube = MutableLiveData<String>().apply { value = "" }
        }
    }
}
