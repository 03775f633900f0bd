/*
 * Feeds the bound invoice list into the RecyclerView's InvoiceAdapter, passing an empty ArrayList
 * when the bound value is null and doing nothing when the adapter is of any other type.
 */
package com.torsavio.hse28_2.member.ViewController

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

object InvoiceBindingAdapter {
    @JvmStatic
    @BindingAdapter("android:invoices")
    fun bindInvoices(
        recyclerView: RecyclerView,
        items: List<Any>?,
    ) {
        val adapter = recyclerView.adapter
        when {
            items != null && adapter is InvoiceAdapter -> adapter.setItems(items)
            items == null && adapter is InvoiceAdapter -> adapter.setItems(ArrayList())
        }
    }
}
