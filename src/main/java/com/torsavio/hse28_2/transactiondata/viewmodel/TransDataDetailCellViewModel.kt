/*
 * Turns one TransactionDataListItem into a set of string LiveData fields that a list cell can bind
 * to, plus an optional press callback. The init block fills every field once. Each field takes the
 * item's matching value, with null mapped to an empty string. When no item is passed, every field
 * is set to an empty string instead. Two price fields get an "@" prefix, and one date field joins
 * month and day; nothing in this class updates the fields after construction.
 */
package com.torsavio.hse28_2.transactiondata.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.report.TransactionDataListItem

/**
 * Both parameters are nullable, and cellPressed defaults to null; it is stored in the property of
 * the same name at the end of the class.
 */
class TransDataDetailCellViewModel(transactionDataListItem:TransactionDataListItem?,cellPressed: (() -> Unit)? = null) : ViewModel() {
    /**
     * Assigned only when a non-null item is passed. With a null item it stays uninitialized, and
     * reading it throws UninitializedPropertyAccessException, so callers must not read it in that
     * case.
     */
    lateinit var transactionDataListItem:TransactionDataListItem

    /**
     * After init, each LiveData below holds a non-null string, since both init branches set a
     * value on all of them.
     */
    var fullAddr: MutableLiveData<String> = MutableLiveData()
    var unitno: MutableLiveData<String> = MutableLiveData()
    var actArea: MutableLiveData<String> = MutableLiveData()
    var addr: MutableLiveData<String> = MutableLiveData()
    var area: MutableLiveData<String> = MutableLiveData()
    var arearaw: MutableLiveData<String> = MutableLiveData()
    var block: MutableLiveData<String> = MutableLiveData()
    var catfathername: MutableLiveData<String> = MutableLiveData()
    var catid: MutableLiveData<String> = MutableLiveData()
    var catname: MutableLiveData<String> = MutableLiveData()
    var contract: MutableLiveData<String> = MutableLiveData()
    var date: MutableLiveData<String> = MutableLiveData()
    var dateDm: MutableLiveData<String> = MutableLiveData()
    var dateY: MutableLiveData<String> = MutableLiveData()
    var day: MutableLiveData<String> = MutableLiveData()
    var fatherid: MutableLiveData<String> = MutableLiveData()
    var floor: MutableLiveData<String> = MutableLiveData()
    var holddate: MutableLiveData<String> = MutableLiveData()
    var id: MutableLiveData<String> = MutableLiveData()
    var memo: MutableLiveData<String> = MutableLiveData()
    var month: MutableLiveData<String> = MutableLiveData()
    var price: MutableLiveData<String> = MutableLiveData()
    var priceValue: MutableLiveData<String> = MutableLiveData()
    var room: MutableLiveData<String> = MutableLiveData()
    var rootid: MutableLiveData<String> = MutableLiveData()
    var source: MutableLiveData<String> = MutableLiveData()
    var sqActprice: MutableLiveData<String> = MutableLiveData()
    var sqActpriceValue: MutableLiveData<String> = MutableLiveData()
    var sqPrice: MutableLiveData<String> = MutableLiveData()
    var sqPriceValue: MutableLiveData<String> = MutableLiveData()
    var state: MutableLiveData<String> = MutableLiveData()
    var urlCat: MutableLiveData<String> = MutableLiveData()
    var urlFather: MutableLiveData<String> = MutableLiveData()
    var winloss: MutableLiveData<String> = MutableLiveData()
    var winlossFlag: MutableLiveData<String> = MutableLiveData()
    var withpre: MutableLiveData<String> = MutableLiveData()
    var isLastestTrans: MutableLiveData<String> = MutableLiveData()
    var buyRent: MutableLiveData<String> = MutableLiveData()
    init {
        if (transactionDataListItem != null) {
            this.transactionDataListItem = transactionDataListItem
        }
        // let runs only for a non-null item, and the elvis run below handles null. The lambda ends
        // in an assignment, so let returns Unit, which is non-null; the run branch therefore never
        // also executes after let.
        transactionDataListItem?.let{
            fullAddr.value = it.fullAddr ?: ""
            unitno.value = it.unitNo  ?: ""
            actArea.value = it.actArea  ?: ""
            addr.value = it.addr   ?: ""
            area.value = it.area   ?: ""
            arearaw.value = it.areaRaw   ?: ""
            block.value = it.block   ?: ""
            catfathername.value = it.catFatherName   ?: ""
            catid.value = it.catId   ?: ""
            catname.value = it.catName   ?: ""
            contract.value = it.contract   ?: ""
            date.value = it.date  ?: ""
            // Joins month then day with no separator; for example, month "03" and day "15" give
            // "0315". A null part contributes nothing, so a null month with day "15" gives "15".
            dateDm.value = (it.month  ?: "")+ (it.day  ?: "")
            dateY.value = it.dateY                    ?: ""
            day.value = it.day               ?: ""
            fatherid.value = it.fatherId     ?: ""
            floor.value = it.floor           ?: ""
            holddate.value = it.holdDate     ?: ""
            // Filled from the item's itemId property.
            id.value = it.itemId                 ?: ""
            memo.value = it.memo             ?: ""
            month.value = it.month           ?: ""
            price.value = it.price           ?: ""
            priceValue.value = it.priceValue ?: ""
            room.value = it.room             ?: ""
            rootid.value = it.rootId         ?: ""
            source.value = it.source         ?: ""
            // Unlike the other fields, this value is built by prefixing "@" with no empty-string
            // fallback; for example, sqActPrice "12.5" becomes "@12.5".
            sqActprice.value="@"+ it.sqActPrice
            sqActpriceValue.value = it.sqActPriceValue ?: ""
            // Same "@" prefixing as sqActprice above, with the raw value kept separately in
            // sqPriceValue.
            sqPrice.value = "@"+it.sqPrice
            sqPriceValue.value = it.sqPriceValue ?: ""
            state.value = it.state                   ?: ""
            urlCat.value = it.urlCat                     ?: ""
            urlFather.value = it.urlFather               ?: ""
            winloss.value = it.winloss                   ?: ""
            winlossFlag.value = it.winlossFlag           ?: ""
            withpre.value = it.withPre                   ?: ""
            isLastestTrans.value = it.isLastestTrans     ?: ""
            buyRent.value = it.buyRent                   ?: ""
        }?: run {
            fullAddr.value = ""
            unitno.value =""
            actArea.value = ""
            addr.value = ""
            area.value = ""
            arearaw.value = ""
            block.value = ""
            catfathername.value = ""
            catid.value = ""
            catname.value = ""
            contract.value = ""
            date.value = ""
            dateDm.value =""
            dateY.value = ""
            day.value = ""
            fatherid.value = ""
            floor.value = ""
            holddate.value = ""
            id.value = ""
            memo.value = ""
            month.value = ""
            price.value = ""
            priceValue.value = ""
            room.value = ""
            rootid.value = ""
            source.value = ""
            sqActprice.value=""
            sqActpriceValue.value = ""
            sqPrice.value =""
            sqPriceValue.value = ""
            state.value = ""
            urlCat.value = ""
            urlFather.value = ""
            winloss.value = ""
            winlossFlag.value = ""
            withpre.value = ""
            isLastestTrans.value = ""
            buyRent.value = ""
        }
    }

    /**
     * Holds the constructor's callback unchanged; it may be null, so it needs a safe call or null
     * check before it is invoked.
     */
    var cellPressed: (() -> Unit)? = cellPressed
}
