/*
 * Binds one invoice row's views to an Invoice_CellViewModel. bind stores the view model and the
 * binding, then registers nine LiveData observers, and each one routes values to a private setter
 * that writes one view. Every setter reads the stored binding field, so a null binding makes
 * updates no-ops. amountText also serves as the download control: bind makes it clickable at once,
 * and the isFileAvailable observer later recolors it and attaches or clears its click listener.
 */
package ui.invoice

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.binding.InvoiceBindingBase
import app.billing.SubItem
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.member.viewmodel.Invoice_CellViewModel
import hk.com.squarefoot.app.R

class InvoiceCell {

    private val cellName = "Invoice_Cell"
    /**
     * Assigned only in bind, and read by the click listener that setFileAvailableState attaches.
     */
    private var viewModel: Invoice_CellViewModel? = null
    /**
     * Setters write through this field with safe calls, so values that arrive while it is null
     * change nothing.
     */
    private var binding: InvoiceBindingBase? = null

    private fun setInvoiceId(cell: InvoiceCell, invoiceId: String) {
        binding?.remarkText?.text = invoiceId
    }

    private fun setInvoiceDate(cell: InvoiceCell, invoiceDate: String) {
        binding?.dateText?.text = invoiceDate
    }

    private fun setUnpaidItemVisible(cell: InvoiceCell, visible: Boolean) {
        binding?.referenceText?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setAmountDesc(cell: InvoiceCell, amountDesc: String) {
        binding?.titleText?.text = amountDesc
    }

    private fun setDebugVisible(cell: InvoiceCell, visible: Boolean) {
        binding?.statusText?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    private fun setDownloadText(cell: InvoiceCell, fragment: Fragment, fileExists: Boolean) {
        // With fileExists true the label uses payment_history_download_cancel; with false it uses
        // payment_history_download.
        binding?.amountText?.text = fragment.getString(if(fileExists)R.string.payment_history_download_cancel else R.string.payment_history_download)
    }

    private fun setDownloadVisible(cell: InvoiceCell, visible: Boolean) {
        binding?.loadingBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setSubItems(cell: InvoiceCell, fragment: Fragment, subItemList: List<SubItem>) {
        // Clearing first makes each emission replace the previous rows instead of appending to
        // them, and an empty list leaves the layout empty.
        binding?.tagsLayout?.removeAllViews()
        subItemList.forEachIndexed { index, subItem ->
            val tv = TextView(fragment.context)
            tv.textSize = 12f
            // descriptions separate their lines with a literal backslash-n
            val splitArray = subItem.desc.split("\\n")
            // Example: a desc of Line1, a literal backslash-n, then Line2 splits into two parts
            // and shows as "Line1 " and "Line2" on separate lines; a desc without that sequence is
            // shown unchanged.
            if (splitArray.size > 1) {
                tv.text = splitArray.joinToString(" \n")
            } else {
                tv.text = subItem.desc
            }
            // requireContext throws IllegalStateException if the fragment is detached when a list
            // is emitted.
            tv.setTextColor(fragment.requireContext().getColor(R.color.color_black))
            binding?.tagsLayout?.addView(tv)
        }
    }

    private fun setFileAvailableState(cell: InvoiceCell, fragment: Fragment, fileAvailable: Boolean) {
        // When the file is available, amountText gets a pressed-state color list built from two
        // color resources and becomes clickable. Otherwise it is drawn light gray and its listener
        // is removed, so taps do nothing.
        if (fileAvailable) {
            binding?.amountText?.setTextColor(
                fragment.context?.createColorStateListFromResources(
                    R.color.color_LightGray,
                    R.color.color_tealBlue,
                    android.R.attr.state_pressed
                )
            )
            binding?.amountText?.setOnClickListener {
                // Reads the stored viewModel field when clicked, not a value captured when the
                // listener was created.
                onDownloadClicked(viewModel, it)
            }
        } else {
            binding?.amountText?.setTextColor(fragment.requireContext().getColor(R.color.color_LightGray))
            binding?.amountText?.setOnClickListener(null)
        }

    }

    /**
     * Runs the view model's downloadInvoice callback; nothing happens if either the model or the
     * callback is null.
     */
    fun onDownloadClicked(model: Invoice_CellViewModel?, view: View){
        model?.downloadInvoice?.invoke()
    }

    fun bind(viewModel: Invoice_CellViewModel?, binding: InvoiceBindingBase?, lifecycleOwner: Fragment){
        this.viewModel = viewModel
        // Both fields are set before any observer is registered, because observe may deliver a
        // current value right away and the setters read these fields.
        this.binding = binding


        val observerInvoiceId: Observer<String> = Observer { setInvoiceId(this, it) }
        val observerPayDate: Observer<String> = Observer { setInvoiceDate(this, it) }
        val observerUnpaid: Observer<Boolean> = Observer { setUnpaidItemVisible(this, it) }
        val observerAmountDesc: Observer<String> = Observer { setAmountDesc(this, it) }
        val observerDebug: Observer<Boolean> = Observer { setDebugVisible(this, it) }
        val observerFileExists: Observer<Boolean> = Observer { setDownloadText(this, lifecycleOwner, it) }
        val observerFileDownLoad: Observer<Boolean> = Observer { setDownloadVisible(this, it) }
        val observerSubItems: Observer<List<SubItem>> = Observer { setSubItems(this, lifecycleOwner, it) }
        val observerFileAvailable: Observer<Boolean> = Observer { setFileAvailableState(this, lifecycleOwner, it) }

        // This makes amountText clickable from the start; once isFileAvailable emits,
        // setFileAvailableState replaces or clears this listener.
        binding?.amountText?.setOnClickListener {
            onDownloadClicked(viewModel, it)
        }
        // Observing through viewLifecycleOwner ties each observer to the fragment's view, so
        // updates stop when the view is destroyed. Fragment throws if viewLifecycleOwner is
        // requested while it has no view.
        viewModel?.invoiceId?.observe(lifecycleOwner.viewLifecycleOwner, observerInvoiceId)
        viewModel?.payDate?.observe(lifecycleOwner.viewLifecycleOwner, observerPayDate)
        viewModel?.unpaiditem?.observe(lifecycleOwner.viewLifecycleOwner, observerUnpaid)
        viewModel?.amountDesc?.observe(lifecycleOwner.viewLifecycleOwner, observerAmountDesc)
        viewModel?.subItems?.observe(lifecycleOwner.viewLifecycleOwner, observerSubItems)
        viewModel?.debug?.observe(lifecycleOwner.viewLifecycleOwner, observerDebug)
        viewModel?.fileExists?.observe(lifecycleOwner.viewLifecycleOwner, observerFileExists)
        viewModel?.fileDownLoad?.observe(lifecycleOwner.viewLifecycleOwner, observerFileDownLoad)
        viewModel?.isFileAvailable?.observe(lifecycleOwner.viewLifecycleOwner, observerFileAvailable)
    }

}
