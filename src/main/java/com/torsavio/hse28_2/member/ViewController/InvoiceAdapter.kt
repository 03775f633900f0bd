/*
 * A RecyclerView adapter lists invoice rows, can add one footer row at the end, and gives each row
 * an action that downloads the invoice PDF and opens it in a viewer. setItems copies the new list
 * and diffs it against the old one. onBindViewHolder then builds a cell view model for each row
 * and attaches the download lambda from createDownloadAction. On Android Q and newer the lambda
 * queues a DownloadManager request and registers a DownloadCompleteReceiver, which opens the
 * finished file. On older releases the bytes are fetched through FileDownloader and written to
 * Downloads before opening. All rows share downloadId, downloadIds and isDownloading: the download
 * action sets them and the receiver clears them.
 */
package com.torsavio.hse28_2.member.ViewController

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.binding.InvoiceBindingBase
import app.billing.Item
import ui.invoice.InvoiceCell

import reporting.ErrorReporter

import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.decodeUtf8
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.parseJsonObject2
import com.torsavio.hse28_2.member.viewmodel.Invoice_CellViewModel

import hk.com.squarefoot.app.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The fragment must be an InvoiceListTableViewController, because bind casts it to read the unpaid
 * flag.
 */
class InvoiceAdapter(val context: Context, val fragment: Fragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replace this through setItems so the change is diffed and the adapter is notified.
     */
    var invoices: List<Item> = mutableListOf()
    private var itemViewType: Int = 0
    private val footerViewType: Int = 1
    /**
     * While this is null there is no footer row and the item count equals invoices.size.
     */
    private var footerView: View? = null
    /**
     * Every bind overwrites this, so it holds the model of the most recently bound row, not of any
     * particular row.
     */
    var cellViewModel: Invoice_CellViewModel? = null
    private val logTag = "InvoiceAdapter"
    /**
     * Holds ids queued through DownloadManager; cancelDownloads removes each of them from the
     * manager.
     */
    private var downloadIds = mutableListOf<Long>()
    /**
     * Holds only the most recent queued id; a new enqueue overwrites it, and the receiver matches
     * completions against this value alone.
     */
    private var downloadId = 0L
    /**
     * Stays true from enqueue until a receiver finishes; while it is true, tapping any row removes
     * the current download instead of starting one.
     */
    private var isDownloading = false

    override fun getItemCount(): Int {
        // For example, 3 invoices plus a footer give 4 rows.
        return if (footerView == null) invoices.size else invoices.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With 4 rows and a footer, position 3 is the footer and positions 0 to 2 are invoices.
        return if (position == itemCount - 1 && footerView != null) footerViewType else itemViewType
    }

    /**
     * Because it is an extension declared in the adapter, the inner receiver can call it on the
     * context it is given.
     */
    fun Context.downloader(): DownloadManager {
        return (getSystemService(Context.DOWNLOAD_SERVICE)) as DownloadManager
    }

    /**
     * Rows match by invoiceId and compare by Item equality. The diff skips the footer, which is
     * safe because the footer is last and invoice positions are unchanged. A failure while
     * dispatching is only logged.
     */
    fun dispatchDiff(oldList: List<Item>, newList: List<Item>) {
        val d: DiffUtil.DiffResult = DiffUtil.calculateDiff(InvoiceDiffCallback(oldList, newList))
        try {
            d.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.i(logTag, "dispatchUpdatesTo error}")
        }

    }

    /**
     * Each tracked id is removed from DownloadManager; the list itself and isDownloading are left
     * unchanged.
     */
    fun cancelDownloads() {
        val dm = fragment.requireContext().downloader()
        downloadIds?.forEach { id ->
            dm.remove(id)
        }
    }

    fun setFooterView(view: View) {
        val hadFooter = footerView != null
        footerView = view
        // Inserts the last position the first time and refreshes it after that, so a newly set
        // footer gets bound.
        if (hadFooter) notifyItemChanged(itemCount - 1) else notifyItemInserted(itemCount - 1)
    }


    fun setItems(items: List<Any>) {
        // The old contents are copied before invoices is replaced, so the diff compares the
        // previous list with the new one.
        val d = invoices.toMutableList()
        // The cast needs the caller to pass a MutableList whose elements are Item; a copy is
        // stored so later changes to the caller's list do not reach the adapter.
        invoices = (items as MutableList<Item>).toMutableList()
        dispatchDiff(d, invoices)
    }

    /**
     * Footer rows need no binding because their view is supplied whole. If binding a row throws,
     * the exception is printed and the row is left as it was.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            itemViewType -> if (holder is InvoiceViewHolder)
                try {
                    holder.bind(invoices[position])

                } catch (e: Exception) {
                    var s = e.toString() + "\n"
                    s += ("java.lang.Object cannot be cast to Invoice")
                    println(s)
                }

            else -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {

            itemViewType -> {
                InvoiceViewHolder(
                        DataBindingUtil.inflate<InvoiceBindingBase>(
                            LayoutInflater.from(parent.context),
                            R.layout.invoice_list_row,
                            parent,
                            false))

            }

            else -> {
                // The non-null assertion relies on getItemViewType returning the footer type only
                // while footerView is set.
                FooterViewHolder(footerView!!)
            }
        }
    }

    /**
     * Declared inner so the holder can read and change the adapter's shared download state.
     */
    inner class InvoiceViewHolder(val binding: InvoiceBindingBase) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each bind makes a fresh view model and attaches the download action before InvoiceCell
         * binds. The lifecycle owner lets observable fields in the model update the row.
         * executePendingBindings applies them at once, so a recycled row does not briefly show its
         * previous invoice.
         */
        fun bind(item: Item) {
            Log.i(logTag, "${item.invoiceId} filename:${item.invoiceDownloadFilename} file exist:null")

            cellViewModel = Invoice_CellViewModel(item, (fragment as InvoiceListTableViewController).paymentHistoryDataModel.isUnpaidItem, false, fragment.requireContext())
            cellViewModel?.downloadInvoice = createDownloadAction(item.invoiceDownloadUrl, item.invoiceDownloadFilename, cellViewModel)
            InvoiceCell().bind(cellViewModel, binding, fragment)
            binding.setViewModel(cellViewModel)
            binding.setLifecycleOwner(fragment.viewLifecycleOwner)
            binding.executePendingBindings()
        }

        /**
         * Returns a lambda that captures the URL, file name and model; nothing runs until the row
         * calls it. A null downloadUrl makes the lambda throw before any state changes.
         */
        fun createDownloadAction(downloadUrl: String?, fileName: String?, cellViewModel: Invoice_CellViewModel?): () -> Unit {
            val em = this
            return {
                Log.i(logTag, "downloadUrl:$downloadUrl")
                downloadUrl!!
                lateinit var downloadManager: DownloadManager
                // Q is API 29; from that release on the request goes through DownloadManager into
                // public Downloads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    downloadManager = fragment.requireContext().downloader()
                    val downloadFile = cellViewModel?.fileDownLoad?.value ?: false
                    // A second tap on a row that is downloading, or any tap while another download
                    // is running, removes the current downloadId even if another row started it.
                    if (downloadFile || isDownloading) {
                        downloadManager.remove(downloadId)
                        downloadIds.remove(downloadId)
                    } else {
                        // The flags are set before enqueue so the row shows its in-progress state
                        // at once.
                        isDownloading = true
                        cellViewModel?.fileExists?.setValue(true)
                        cellViewModel?.fileDownLoad?.setValue(true)
                        val mRequest: DownloadManager.Request = DownloadManager.Request(Uri.parse(downloadUrl))
                        mRequest.apply {
                            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            setTitle(fileName)
                            // Sends the PHPSESSID value that getCookie returns as a cookie, so the
                            // download carries that session.
                            addRequestHeader("Cookie", "PHPSESSID=" + ServerRequest().getCookie("https://www.listings.example", "PHPSESSID"))
                            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                            setDescription("Downloading")
                            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                            setMimeType("application/pdf")
                            setRequiresCharging(false)
                            setAllowedOverMetered(true)
                            setAllowedOverRoaming(true)
                        }

                        // Start download manager
                        downloadId = downloadManager.enqueue(mRequest)
                        // The id is stored both as the current download and in the list that
                        // cancelDownloads walks.
                        downloadIds.add(downloadId)
                        Log.i(logTag, "downloadReference:$downloadId")
                    }
                    // A receiver is registered every time the action runs while the fragment is
                    // attached, including the cancel branch. Context.RECEIVER_EXPORTED exists from
                    // API 33, so older releases use the two-argument overload.
                    if (fragment.isAdded) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            fragment.requireContext().registerReceiver(em.createCompletionReceiver(cellViewModel),
                                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                                    Context.RECEIVER_EXPORTED)
                        } else {
                            fragment.requireContext().registerReceiver(em.createCompletionReceiver(cellViewModel),
                                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                        }
                    }
                } else {// SDK 28 and lower
                    // This path needs the storage permission that ensurePhotoPermission checks; if
                    // it returns false, the tap does nothing.
                    if (fragment.requireActivity().ensurePhotoPermission()) {

                        cellViewModel?.fileDownLoad?.setValue(true)
                        cellViewModel?.fileExists?.setValue(true)
                        // Is null when fileName is null or empty; then nothing is written, but the
                        // row flags are still reset at the end of the callback.
                        val file: File? = if (fileName.isNullOrEmpty().not()) {
                            File("/storage/emulated/0/${Environment.DIRECTORY_DOWNLOADS}/", "$fileName")
                        } else null
                        ServerRequest().downloadFile(downloadUrl) { byteArray ->

                            if (file != null) {
                                val body = byteArray?.let { decodeUtf8(it) }
                                // Treats the response as an error when it is null or its UTF-8
                                // text lacks "PDF", since a real PDF starts with a %PDF header. An
                                // error body is parsed as JSON, and a non-empty result_error_msg
                                // is shown in an alert.
                                if (byteArray == null || (body?.contains("PDF") == false)) {

                                    try {
                                        val result = if (body != null) parseJsonObject2(body) else null

                                        if (fragment.isAdded) {
                                            if ((result?.optString("result_error_msg")?.length ?: 0) > 0) {
                                                fragment.showAlertDialog(ctx = fragment.context,
                                                        errorMsg = result?.optString("result_error_msg"),
                                                        posBtnLabel = fragment.resources.getString(R.string.common_confirm))
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // Parse failures go to the error reporter, and the code
                                        // still falls through to open any earlier copy of the
                                        // file.
                                        ErrorReporter.getInstance().recordException(e)
                                    }
                                    if (file.exists()) {
                                        openPdf(file.absolutePath)
                                    }

                                } else {

                                    // if Android 9 or lower SDK version we write
                                    // to external storage
                                    if (file.exists()) {
                                        // Any earlier copy is deleted first so the new bytes
                                        // replace it rather than sit beside it.
                                        file.delete()
                                    }

                                    // if it is the first time we will save the file we have to create a new folder to put our
                                    // downloaded file it will be create once
                                    val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    if (!folder.exists()) {
                                        // mkdir creates only the last folder in the path, which is
                                        // enough when the storage root already exists.
                                        folder.mkdir()
                                    }
                                    // here we have to save our file after we downloaded it
                                    val mFile = File(folder, file.name)
                                    try {
                                        FileOutputStream(mFile).use { outputStream ->
                                            outputStream.write(byteArray)
                                            outputStream.flush()
                                        }
                                        Log.d(logTag, "INVOICE saved successful.")
                                        openPdf(file.absolutePath)
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        Log.e(logTag, "Error to save image.")
                                    }
                                }
                            }
                            // Reached after every outcome of the callback, so the row leaves its
                            // downloading state even when nothing was saved.
                            cellViewModel?.fileExists?.setValue(false)
                            cellViewModel?.fileDownLoad?.setValue(false)
                        }
                    }
                }
            }
        }

        /**
         * Each call makes a new receiver tied to this holder, so the PDF opens through the holder
         * that started the download.
         */
        fun createCompletionReceiver(cellViewModel: Invoice_CellViewModel?): BroadcastReceiver {
            return DownloadCompleteReceiver(this@InvoiceAdapter, cellViewModel, this)
        }

        /**
         * The content URI comes from FileProvider with the authority packageName plus ".provider",
         * and read permission is granted to the chosen app. Nothing opens if the fragment is
         * detached.
         */
        private fun openPdf(pdfUrl: String) {
            if (fragment.isAdded) {

                val file = File(pdfUrl)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(FileProvider.getUriForFile(fragment.requireContext(), fragment.requireContext().packageName + ".provider", file), "application/pdf")
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val title = fragment.getString(R.string.common_open_with)
                val chooser = Intent.createChooser(intent, title)
                try {
                    fragment.activity?.startActivity(chooser)
                } catch (e: ActivityNotFoundException) {
                    Log.e(logTag, "error : ${e.message}")
                }
            }
        }

        inner class DownloadCompleteReceiver(
                val adapter: InvoiceAdapter,
                val cellViewModel: Invoice_CellViewModel?,
                val holder: InvoiceViewHolder
        ) : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                //check if the broadcast message is for our Enqueued download
                val action = intent.action
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                    // The extra defaults to -1 when missing, and that never equals a real
                    // DownloadManager id.
                    val completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    // For a completion of another download, the receiver unregisters itself and
                    // returns early, skipping the shared-state reset below.
                    if (completedId != adapter.downloadId) {
                        context.unregisterReceiver(this)
                        return
                    } else {

                        val query = DownloadManager.Query()
                        query.setFilterById(adapter.downloadId)
                        val c = context.downloader().query(query)

                        c?.let {
                            if (c.moveToFirst()) {
                                val statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(statusIndex)) {
                                    var downloadUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

                                    Log.i(adapter.logTag, "STATUS_SUCCESSFUL")
                                    if (downloadUrl.contains("file://")) {
                                        downloadUrl = downloadUrl.removePrefix("file://")
                                    }
                                    Log.i(adapter.logTag, "downloadUrl:$downloadUrl")
                                    holder.openPdf(downloadUrl)
                                } else if (DownloadManager.STATUS_FAILED == c.getInt(statusIndex)) {
                                    Log.i(adapter.logTag, "STATUS_FAILED")

                                    // The toast shows DownloadManager's numeric reason code, not a
                                    // message.
                                    Toast.makeText(context, c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)).toString(), Toast.LENGTH_LONG).show()
                                }
                            }
                            c.close()
                        }


                        context.unregisterReceiver(this)
                    }
                }
                // Runs after the matching completion or any other action, clearing the current id
                // and flags so the next tap starts a new download.
                adapter.downloadIds.remove(adapter.downloadId)
                adapter.isDownloading = false
                cellViewModel?.fileExists?.setValue(false)
                cellViewModel?.fileDownLoad?.setValue(false)
            }
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Each call builds a new callback over two list snapshots, and dispatchDiff applies it
     * immediately.
     */
    private class InvoiceDiffCallback(private val oldList: List<Item>, private val newList: List<Item>) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldList[oldItemPosition] == newList[newItemPosition]

        /**
         * Identity is decided by invoiceId alone, so a changed invoice with the same id is
         * reported as an update, not a removal and insertion.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldList[oldItemPosition].invoiceId == newList[newItemPosition].invoiceId
    }
}
