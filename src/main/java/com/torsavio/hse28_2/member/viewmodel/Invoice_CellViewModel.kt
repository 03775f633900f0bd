/*
 * Holds the display values for one invoice row as LiveData, filled once in init and never changed
 * by this class afterwards. When an Item is given, the id, total and pay date are formatted
 * through localized string resources, and the other fields are copied from the item. When the item
 * is null, every field gets an empty string, false or an empty list. All values are set with
 * setValue, so construction has to happen on the main thread.
 */
package com.torsavio.hse28_2.member.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import app.billing.Item
import app.billing.SubItem

import hk.com.squarefoot.app.R

class Invoice_CellViewModel(invoice: Item?, unpaidItem: Boolean, fireExists: Boolean, context :Context?) :
    ViewModel() {
    /**
     * Assigned only when a non-null invoice is passed. Reading it after a null construction throws
     * UninitializedPropertyAccessException.
     */
    lateinit var invoice: Item
    var unpaiditem = MutableLiveData<Boolean>()
    var invoiceId = MutableLiveData<String>()
    var amountDesc = MutableLiveData<String>()
    var amount = MutableLiveData<String>()
    var paymethMethod = MutableLiveData<String>()
    var payDate = MutableLiveData<String>()
    var invoiceDate = MutableLiveData<String>()
    var debug = MutableLiveData<Boolean>()
    var subItems = MutableLiveData<List<SubItem>>()
    var fileExists = MutableLiveData<Boolean>()
    var fileDownLoad=MutableLiveData<Boolean>()
    /**
     * Starts as null and is not called here. The owner of the cell assigns it.
     */
    var downloadInvoice:(()-> Unit)? = null;
    var isFileAvailable=MutableLiveData<Boolean>()
    var invoiceDownloadFilename=MutableLiveData<String>()


      init {
          if (invoice != null) {
              this.invoice = invoice
              unpaiditem.setValue(unpaidItem)
              // With a null context the safe-call chain gives null, so invoiceId holds null rather
              // than text. Otherwise the resource's placeholder is filled with the item's
              // invoiceId.
              invoiceId.setValue(context?.getString(R.string.payment_history_invoice_id)?.let { String.format(it, invoice.invoiceId) })
              amountDesc.setValue(context?.getString(R.string.payment_history_total)?.let { String.format(it, invoice.amountDesc) })
              payDate.setValue(context?.getString(R.string.payment_history_pay_date)?.let { String.format(it, invoice.payDate) })
              // Unlike the id, total and pay date, the invoice date is shown raw, without a
              // resource template.
              invoiceDate.setValue(invoice.invoiceDate)
              debug.setValue(invoice.debug)
              // The file flag comes from the fireExists constructor argument, not from the item.
              // fileDownLoad always starts false.
              fileExists.setValue(fireExists)
              fileDownLoad.setValue(false)
              subItems.setValue(invoice.subItems)
              isFileAvailable.setValue(invoice.isFileAvailable)
              invoiceDownloadFilename.setValue(invoice.invoiceDownloadFilename)
          } else {
              // The null branch gives every field a non-null value, so observers of an empty cell
              // see blanks instead of null.
              unpaiditem.setValue(false)
              invoiceId.setValue("")
              amountDesc.setValue("")
              amount.setValue("")
              paymethMethod.setValue("")
              payDate.setValue("")
              debug.setValue(false)
              fileExists.setValue(false)
              fileDownLoad.setValue(false)
              invoiceDate.setValue("")
              subItems.setValue(ArrayList())
              isFileAvailable.setValue(false)
              invoiceDownloadFilename.setValue("")
          }
      }
}
