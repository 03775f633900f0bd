package com.torsavio.hse28_2.member.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.r_2

import app.billing.Item2
import app.billing.SubItem

import hk.com.squarefoot.app.R

/**
 * With a null invoice, every observable gets an empty or false value and the lateinit invoice is
 * left unset, so reading it throws.
 */
class Invoice_CellViewModel(invoice: Item2?, unpaidItem: Boolean, fireExists: Boolean, context :Context?) :
    ViewModel() {
    lateinit var invoice: Item2
    var unpaiditem = r_2<Boolean>()
    var invoiceId = r_2<String>()
    var amountDesc = r_2<String>()
    var amount = r_2<String>()
    var paymethMethod = r_2<String>()
    var payDate = r_2<String>()
    var invoiceDate = r_2<String>()
    var debug = r_2<Boolean>()
    var subItems = r_2<List<SubItem>>()
    var fileExists = r_2<Boolean>()
    var fileDownLoad=r_2<Boolean>()
    var downloadInvoice:(()-> Unit)? = null;
    var isFileAvailable=r_2<Boolean>()
    var invoiceDownloadFilename=r_2<String>()


      init {
          if (invoice != null) {
              this.invoice = invoice
              unpaiditem.m(unpaidItem)
              // If context is null, the three labelled fields get null rather than an empty
              // string.
              invoiceId.m(context?.getString(R.string.payment_history_invoice_id)?.let { String.format(it, invoice.invoiceId) })
              amountDesc.m(context?.getString(R.string.payment_history_total)?.let { String.format(it, invoice.amountDesc) })
              payDate.m(context?.getString(R.string.payment_history_pay_date)?.let { String.format(it, invoice.payDate) })
              // Unlike the labelled fields, the date is passed through without a format string, so
              // it needs no context.
              invoiceDate.m(invoice.invoiceDate)
              debug.m(invoice.debug)
              fileExists.m(fireExists)
              // The download flag always starts false, whether or not an invoice is given.
              fileDownLoad.m(false)
              subItems.m(invoice.subItems)
              isFileAvailable.m(invoice.isFileAvailable)
              invoiceDownloadFilename.m(invoice.invoiceDownloadFilename)
          } else {
              // The amount and payment-method fields are only filled on this branch; with an
              // invoice they keep no value.
              unpaiditem.m(false)
              invoiceId.m("")
              amountDesc.m("")
              amount.m("")
              paymethMethod.m("")
              payDate.m("")
              debug.m(false)
              fileExists.m(false)
              fileDownLoad.m(false)
              invoiceDate.m("")
              subItems.m(ArrayList())
              isFileAvailable.m(false)
              invoiceDownloadFilename.m("")
          }
      }
}
