/*
 * Turns one transaction list item into a ViewModel that holds one MutableLiveData string per
 * displayed field, for a list cell to bind to. All values are read once in the init block, and
 * nothing in this class reads the item again afterwards. When the item is null, every field ends
 * up holding an empty string and the stored item stays unset. Three fields are derived rather than
 * copied: dateDm joins month and day, and sqActprice and sqPrice get an "@" prefix. The optional
 * press callback is only stored here, and this class never invokes it.
 */
package com.torsavio.hse28_2.transactiondata.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.report.TransactionDataListItem

/**
 * The item is nullable, so a cell can be built with no data. In that case every LiveData holds ""
 * and the lateinit item property below is never assigned.
 */
class TransDataListCellViewModel(
    transactionDataListItem: TransactionDataListItem?,
    cellPressed: (() -> Unit)? = null
) :  ViewModel() {
    /**
     * Assigned only when a non-null item is passed. If the cell was built with null, reading this
     * property throws UninitializedPropertyAccessException, so callers must check the constructor
     * argument before using it.
     */
    lateinit var transactionDataListItem: TransactionDataListItem

    /**
     * These initial instances are thrown away: init assigns a new MutableLiveData to every one of
     * these 34 properties. They are declared var so that those reassignments compile.
     */
    var actArea  = MutableLiveData<String>()
    var addr  = MutableLiveData<String>()
    var area  = MutableLiveData<String>()
    var arearaw  = MutableLiveData<String>()
    var block  = MutableLiveData<String>()
    var catfathername  = MutableLiveData<String>()
    var catid  = MutableLiveData<String>()
    var catname  = MutableLiveData<String>()
    var contract  = MutableLiveData<String>()
    var date  = MutableLiveData<String>()
    var dateDm  = MutableLiveData<String>()       // calc var
    var dateY  = MutableLiveData<String>()
    var day  = MutableLiveData<String>()
    var fatherid  = MutableLiveData<String>()
    var floor  = MutableLiveData<String>()
    var holddate  = MutableLiveData<String>()
    var id  = MutableLiveData<String>()
    var memo  = MutableLiveData<String>()
    var month  = MutableLiveData<String>()
    var price  = MutableLiveData<String>()
    var priceValue  = MutableLiveData<String>()
    var room  = MutableLiveData<String>()
    var rootid  = MutableLiveData<String>()
    var source  = MutableLiveData<String>()
    var sqActprice  = MutableLiveData<String>()
    var sqActpriceValue  = MutableLiveData<String>()
    var sqPrice  = MutableLiveData<String>()
    var sqPriceValue  = MutableLiveData<String>()
    var state  = MutableLiveData<String>()
    var urlCat  = MutableLiveData<String>()
    var urlFather  = MutableLiveData<String>()
    var winloss  = MutableLiveData<String>()
    var winlossFlag  = MutableLiveData<String>()
    var withpre  = MutableLiveData<String>()

    /**
     * Not initialised here; it is set as the last step of init and stays null when the caller
     * omits it.
     */
    var cellPressed: (() -> Unit)?

    init{
        // The safe call skips the assignment for a null item, which leaves the lateinit property
        // uninitialised.
        transactionDataListItem?.let {
            this.transactionDataListItem = it
        }
        // Each field copies the matching item property through a safe call, so a null item would
        // leave it null until the null branch below replaces it. Some names differ from the item's
        // properties: arearaw comes from areaRaw, id from itemId, and rootid from rootId.
        actArea  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.actArea}
        addr  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.addr}
        area  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.area}
        arearaw  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.areaRaw}
        block  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.block}
        catfathername  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.catFatherName}
        catid  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.catId}
        catname  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.catName}
        contract  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.contract}
        date  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.date}
        dateDm  = MutableLiveData<String>().apply {
            // Plain concatenation with no separator, and each missing part counts as "". For
            // example, month "03" and day "15" give "0315", and a null month with day "15" gives
            // "15".
            value = (transactionDataListItem?.month ?: "") + (transactionDataListItem?.day ?: "")}
        dateY  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.dateY}
        day  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.day}
        fatherid  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.fatherId}
        floor  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.floor}
        holddate  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.holdDate}
        id  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.itemId}
        memo  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.memo}
        month  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.month}
        price  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.price}
        priceValue  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.priceValue}
        room  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.room}
        rootid  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.rootId}
        source  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.source}
        sqActprice  = MutableLiveData<String>().apply {
            // The prefix marks the value as a per-unit figure. For example, sqActPrice "12.5"
            // shows as "@12.5". For a null item the concatenation yields "@null", which the null
            // branch below then overwrites.
            value = "@" + transactionDataListItem?.sqActPrice}
        sqActpriceValue  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.sqActPriceValue}
        sqPrice  = MutableLiveData<String>().apply {
            // Same "@" prefix rule as sqActprice, applied to sqPrice. The raw figure without the
            // prefix stays available in sqPriceValue.
            value = "@" + transactionDataListItem?.sqPrice}
        sqPriceValue  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.sqPriceValue}
        state  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.state}
        urlCat  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.urlCat}
        urlFather  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.urlFather}
        winloss  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.winloss}
        winlossFlag  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.winlossFlag}
        withpre  = MutableLiveData<String>().apply {
            value = transactionDataListItem?.withPre}

        // Runs after the copying above and replaces all 34 LiveData with fresh instances holding
        // "". A cell with no item therefore shows blanks instead of null values or the "@null"
        // produced by the price prefixes.
        if (transactionDataListItem == null){
            actArea  = MutableLiveData<String>().apply {
                value = ""}
            addr  = MutableLiveData<String>().apply {
                value = ""}
            area  = MutableLiveData<String>().apply {
                value = ""}
            arearaw  = MutableLiveData<String>().apply {
                value = ""}
            block  = MutableLiveData<String>().apply {
                value = ""}
            catfathername  = MutableLiveData<String>().apply {
                value = ""}
            catid  = MutableLiveData<String>().apply {
                value = ""}
            catname  = MutableLiveData<String>().apply {
                value = ""}
            contract  = MutableLiveData<String>().apply {
                value = ""}
            date  = MutableLiveData<String>().apply {
                value = ""}
            // Cleared directly rather than derived, because concatenating two missing parts would
            // already give "" anyway.
            dateDm  = MutableLiveData<String>().apply {
                value = ""}
            dateY  = MutableLiveData<String>().apply {
                value = ""}
            day  = MutableLiveData<String>().apply {
                value = ""}
            fatherid  = MutableLiveData<String>().apply {
                value = ""}
            floor  = MutableLiveData<String>().apply {
                value = ""}
            holddate  = MutableLiveData<String>().apply {
                value = ""}
            id  = MutableLiveData<String>().apply {
                value = ""}
            memo  = MutableLiveData<String>().apply {
                value = ""}
            month  = MutableLiveData<String>().apply {
                value = ""}
            price  = MutableLiveData<String>().apply {
                value = ""}
            priceValue  = MutableLiveData<String>().apply {
                value = ""}
            room  = MutableLiveData<String>().apply {
                value = ""}
            rootid  = MutableLiveData<String>().apply {
                value = ""}
            source  = MutableLiveData<String>().apply {
                value = ""}
            sqActprice  = MutableLiveData<String>().apply {
                value = ""}
            sqActpriceValue  = MutableLiveData<String>().apply {
                value = ""}
            sqPrice  = MutableLiveData<String>().apply {
                value = ""}
            sqPriceValue  = MutableLiveData<String>().apply {
                value = ""}
            state  = MutableLiveData<String>().apply {
                value = ""}
            urlCat  = MutableLiveData<String>().apply {
                value = ""}
            urlFather  = MutableLiveData<String>().apply {
                value = ""}
            winloss  = MutableLiveData<String>().apply {
                value = ""}
            winlossFlag  = MutableLiveData<String>().apply {
                value = ""}
            withpre  = MutableLiveData<String>().apply {
                value = ""}
        }

        // Stored as given, including null. This must stay after any code that reads the parameter,
        // because the property and the constructor argument share the same name.
        this.cellPressed = cellPressed
    }
}
