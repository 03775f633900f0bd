/*
 * Wraps one TransactionDataListItem for a list cell by copying each of its fields into its own
 * MutableLiveData<String>, so views can observe them. The item may be null, and then every field
 * holds an empty string rather than null, so the cell shows blank text. Values are read once at
 * construction, so later changes to the item are not seen unless a new cell view model is built.
 */
package com.torsavio.hse28_2.transactiondata.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.report.TransactionDataListItem

/**
 * The item is used only during construction and is not kept as a field, so everything the cell
 * shows comes from the copies made in init.
 */
class TransDataDetailByTypeCellViewModel(transactionDataListItem: TransactionDataListItem?): ViewModel() {
    /**
     * Each property starts as a holder with no value and is replaced in init on both branches, so
     * observers never see these first instances. Because the properties are var, assigning a new
     * holder later would leave existing observers attached to the old one.
     */
    var day: MutableLiveData<String> = MutableLiveData<String>()
    var dateY: MutableLiveData<String> = MutableLiveData<String>()
    var month: MutableLiveData<String> = MutableLiveData<String>()
    var dateDm: MutableLiveData<String> = MutableLiveData<String>()
    var id: MutableLiveData<String> = MutableLiveData<String>()
    var fullAddr: MutableLiveData<String> = MutableLiveData<String>()
    var unitno: MutableLiveData<String> = MutableLiveData<String>()
    var price: MutableLiveData<String> = MutableLiveData<String>()
    var date: MutableLiveData<String> = MutableLiveData<String>()
    var rootid: MutableLiveData<String> = MutableLiveData<String>()
    var fatherid: MutableLiveData<String> = MutableLiveData<String>()
    var catfathername: MutableLiveData<String> = MutableLiveData<String>()
    var catid: MutableLiveData<String> = MutableLiveData<String>()
    var catname: MutableLiveData<String> = MutableLiveData<String>()
    var contract: MutableLiveData<String> = MutableLiveData<String>()

    init {
        if (transactionDataListItem != null) {
            catfathername =  MutableLiveData<String>().apply { value = transactionDataListItem.catFatherName }
            catid =  MutableLiveData<String>().apply { value = transactionDataListItem.catId }
            catname =  MutableLiveData<String>().apply { value = transactionDataListItem.catName }
            contract =  MutableLiveData<String>().apply { value = transactionDataListItem.contract }
            date =  MutableLiveData<String>().apply { value = transactionDataListItem.date }
            // Joins month and day with no separator, so month "03" and day "15" give "0315". Any
            // padding or spacing must already be in the item's strings.
            dateDm =  MutableLiveData<String>().apply { value = transactionDataListItem.month + transactionDataListItem.day }
            dateY =  MutableLiveData<String>().apply { value = transactionDataListItem.dateY }
            day =  MutableLiveData<String>().apply { value = transactionDataListItem.day }
            fatherid =  MutableLiveData<String>().apply {  value = transactionDataListItem.fatherId }
            // The qualified form assigns the class property id, which takes its value from the
            // item's itemId.
            this@TransDataDetailByTypeCellViewModel.id =  MutableLiveData<String>().apply { value = transactionDataListItem.itemId }
            month =  MutableLiveData<String>().apply {  value = transactionDataListItem.month }
            price =  MutableLiveData<String>().apply { value = transactionDataListItem.price }
            rootid =  MutableLiveData<String>().apply { value = transactionDataListItem.rootId }
            fullAddr =  MutableLiveData<String>().apply { value = transactionDataListItem.fullAddr }
            unitno =  MutableLiveData<String>().apply { value = transactionDataListItem.unitNo }

        } else {
            //all to empty string
            catfathername =  MutableLiveData<String>().apply { value = "" }
            catid =  MutableLiveData<String>().apply { value = "" }
            catname =  MutableLiveData<String>().apply { value = "" }
            contract =  MutableLiveData<String>().apply { value = "" }
            date =  MutableLiveData<String>().apply { value = "" }
            // In the null case dateDm is set to empty directly rather than joined from month and
            // day.
            dateDm =  MutableLiveData<String>().apply { value = "" }
            dateY =  MutableLiveData<String>().apply { value = "" }
            day =  MutableLiveData<String>().apply { value = "" }
            fatherid =  MutableLiveData<String>().apply {  value = "" }
            this@TransDataDetailByTypeCellViewModel.id =  MutableLiveData<String>().apply { value = "" }
            month =  MutableLiveData<String>().apply {  value = "" }
            price =  MutableLiveData<String>().apply { value = "" }
            rootid =  MutableLiveData<String>().apply { value = "" }
            fullAddr =  MutableLiveData<String>().apply { value = "" }
            unitno =  MutableLiveData<String>().apply { value = "" }

        }
    }
}
