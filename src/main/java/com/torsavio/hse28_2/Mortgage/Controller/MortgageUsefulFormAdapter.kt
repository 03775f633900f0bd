/*
 * Shows a RecyclerView list of section titles, dividers and file rows, where each entry pairs a
 * view type with its data. Tapping a file row does one of three things: it asks
 * AppNavigationDataModel to resolve an in-app link, it opens a remote file in an external app
 * through an ACTION_VIEW intent, or it downloads the file and offers the saved copy through a
 * chooser. On Android Q and later the download goes through DownloadManager and finishes in a
 * broadcast receiver. On older versions FileDownloader fetches the bytes and this code writes them
 * itself. All file rows share the adapter's downloading, downloadId and progressBar fields, and
 * both the click listener and startDownload return early while downloading is set.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import app.search.AppNavigation

import prefs.AppPreferences

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.AppNavigationDataModelDelegate
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setTintedIcon

import hk.com.squarefoot.app.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLDecoder

/**
 * The fragment is used for lifecycle checks through isAdded, as the source of context and
 * activity, and for starting intents and fragment navigation.
 */
class MortgageUsefulFormAdapter(val fragment: MortgageUsefulFormViewController) :

    RecyclerView.Adapter<MortgageUsefulFormAdapter.ItemViewHolder<*>>() {
    /**
     * Tag used by the log calls in startDownload and in the completion receiver.
     */
    private val logTag = "MortgageUsefulFormAdapter"
    private val webRequest = ServerRequest()
    /**
     * Set to true when a download starts. It goes back to false in the pre-Q download callback or
     * in the completion receiver. While it is true, taps on downloadable rows are ignored.
     */
    var downloading = false
    /**
     * Id returned by DownloadManager.enqueue. The receiver matches broadcasts against it,
     * cancelDownload removes it, and the receiver resets it to 0.
     */
    var downloadId: Long = 0
    /**
     * Points at the progress layout of the row that was last tapped for a download. The Q path
     * shows it when the download starts and the receiver hides it.
     */
    var progressBar: LinearLayout? = null

    //Item ViewHolder
    abstract class ItemViewHolder<T : Any>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    //Divider ViewHolder
    inner class DividerViewHolder(view: View) : ItemViewHolder<Any>(view) {
        val dividerView = view
        /**
         * Divider rows carry no data, so binding does nothing.
         */
        fun bind(item: Any) {

        }
    }

    //FileDownloadViewHolder
    inner class FileViewHolder(view: View) : ItemViewHolder<Pair<String, kotlin.Pair<String, String>>>(view),
        AppNavigationDataModelDelegate {
        val rootView = view
        val iconView = view.findViewById<ImageView>(R.id.iv_icon)
        val titleView = view.findViewById<TextView>(R.id.tv_title)
        val bottomLine = view.findViewById<View>(R.id.v_bottom_line)
        /**
         * The row's own progress layout. It is handed to the adapter field of the same name when
         * the row is tapped, which is why that assignment needs the this@MortgageUsefulFormAdapter
         * qualifier.
         */
        val progressBar = view.findViewById<LinearLayout>(R.id.ll_progressBar)
        /**
         * Created on the first tap of an online row, using the row's context. Each tap sets this
         * holder as the delegate, so the result comes back to didRecieveDataUpdate.
         */
        private val navigationModel: AppNavigationDataModel by lazy {
            AppNavigationDataModel(rootView.context)
        }

        /**
         * Errors from the link check are ignored, so a failed lookup leaves the list unchanged.
         */
        override fun didFailWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
        ) {

        }

        /**
         * Navigates only while the fragment is still attached and a result was returned. The
         * resolved page is shown in usefulForm_fragment_container through the parent fragment
         * manager.
         */
        override fun didRecieveDataUpdate(appNavigation: AppNavigation?) {
            if (!fragment.isAdded || appNavigation == null)
                return

            navigateToPage(
                appNavigate = appNavigation,
                fragmentId   = R.id.usefulForm_fragment_container,
                fragmentManager = fragment.parentFragmentManager,
                activity = fragment.requireActivity()
            )
        }


        /**
         * The item is (title, (url, format)). For example, ("Form A", (url, "pdf")) shows the
         * title "Form A" with the pdf icon, builds the file name "Form A.pdf" and makes the row
         * download on tap.
         */
        fun bindItem(e: Pair<String, kotlin.Pair<String, String>>) {
            bottomLine.visibility = View.VISIBLE
            // Used as the DownloadManager title and destination name, and as the output file name
            // on the pre-Q path.
            val formatedFileName = "${e.first}.${e.second.second}"
            titleView.text = e.first
            // The format string is compared with the enum constant names. Any other value leaves
            // the icon unchanged, so a recycled row keeps the icon it showed last.
            when (e.second.second) {
                FILE_FORMAT.pdf.toString() -> iconView.setTintedIcon(rootView.context, image = R.drawable.pdf)
                FILE_FORMAT.doc.toString() -> iconView.setTintedIcon(
                    rootView.context,
                    image = R.drawable.microsoft_word
                )

                FILE_FORMAT.xls.toString() -> iconView.setTintedIcon(
                    rootView.context,
                    image = R.drawable.microsoft_excel
                )

                FILE_FORMAT.online.toString() -> iconView.setTintedIcon(rootView.context, image = R.drawable.icon_rent)

            }
            rootView.isClickable = true
            //set ripple effect
            val typedValue = TypedValue()
            // Passing true resolves references, so resourceId holds the theme's selectable
            // background drawable, which gives the row its ripple.
            rootView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
            rootView.setBackgroundResource(typedValue.resourceId)
            // Rows whose format is "online" are treated as app links. All other rows open or
            // download the file at the URL.
            val listener = if (e.second.second == FILE_FORMAT.online.toString()) {
                object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        navigationModel.delegate = this@FileViewHolder
                        // Asks the model to check the URL. The answer comes back through the
                        // delegate callbacks above.
                        navigationModel.checkAppUrl(e.second.first)
                    }
                }
            } else {
                object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        // Ignores the tap when the fragment is detached or when any row's download
                        // is still running.
                        if (!fragment.isAdded || downloading)
                            return
                        //files hosted elsewhere are opened directly with an external app
                        if (!isKnownDownloadHost(e.second.first)) {
                            // buildOpenAction always returns a lambda, so invoke always runs here.
                            buildOpenAction(e.second.first)?.invoke()
                        } else {
                            //files on the known hosts are downloaded first
                            this@MortgageUsefulFormAdapter.progressBar = progressBar
                            buildDownloadAction(e.second.first, formatedFileName)?.invoke()
                        }

                    }
                }

            }
            // The listener is replaced on every bind, so a recycled row acts on the item it
            // currently shows.
            rootView.setOnClickListener(listener)

        }

        private fun isKnownDownloadHost(url: String): Boolean {
            val uri = Uri.parse(url)
            val host = uri.host?.lowercase() ?: return false
            val scheme = uri.scheme?.lowercase()
            return when (host) {
                "www.property-one.example",
                "www.property-two.example",
                "www.property-three.example" -> scheme == "https"
                "www.landsd.gov.hk" -> scheme == "https" || scheme == "http"
                else -> false
            }
        }

        /**
         * The stored domain may be a bare host or a full URL, so the URL's host is compared with
         * both forms, ignoring case. Returns false for a non-https scheme, a missing host or an
         * empty domain.
         */
        private fun isSessionHost(url: String, domain: String?): Boolean {
            val uri = Uri.parse(url)
            val host = uri.host ?: return false
            if (!"https".equals(uri.scheme, true) || domain.isNullOrEmpty()) return false
            return host.equals(domain, true) || host.equals(Uri.parse(domain).host, true)
        }

        /**
         * Wraps openFile so that it runs only when the lambda is invoked.
         */
        private fun buildOpenAction(file: String): (() -> Unit)? {
            return { openFile(file, this@MortgageUsefulFormAdapter,this@FileViewHolder) }
        }

        // check if the opening package is installed
        fun isPackageInstalled(targetPackage: String): Boolean {
            // Returns false when the fragment has no activity. Otherwise it scans every installed
            // application for an exact package-name match.
            val packageManager: PackageManager = fragment?.activity?.packageManager ?: return false

            // Get list of all installed packages
            val pkgAppsList: List<ApplicationInfo> =
                packageManager.getInstalledApplications(0)

            // Check if target package is in the list of installed packages
            for (packageInfo in pkgAppsList) {
                if (packageInfo.packageName == targetPackage) {
                    return true
                }
            }

            return false
        }

        /**
         * Picks a MIME type by searching the whole URL for extension substrings, and the first
         * matching branch wins. Because ".docx" contains ".doc", it lands in the first branch. A
         * URL ending in ".jpeg" matches the image branch through the ".jpeg" check.
         */
        private fun openFile(url: String, adapter: MortgageUsefulFormAdapter,holder: MortgageUsefulFormAdapter.FileViewHolder) {
            //read fileName extension
            val intent = Intent(Intent.ACTION_VIEW)
            // Word and Excel URLs get no MIME type. Only the data URI and an optional target
            // package are set.
            if (url.contains(".doc")
                || url.contains(".docx")
                || url.contains(".xls")
                || url.contains(".xlsx")
            ) {
                // Word document or excel
                val open_in = listOf(
                    "com.android.chrome",
                    "org.mozilla.firefox",
                    "org.mozilla.rocket",
                    "com.opera.browser",
                    "com.sec.android.app.sbrowser", // Samsung Internet
                    "com.UCMobile.intl" // UC Browser
                )
                // Every installed browser in the list overwrites the package that was set before
                // it, so the last installed one in list order wins. With both Chrome and Firefox
                // installed, Firefox is chosen. With none installed, no package is set and the
                // system resolves the intent.
                for(item in open_in){
                    if(holder.isPackageInstalled(item)){
                        intent.setPackage(item)
                    }
                }
                intent.data = Uri.parse(url)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else if (url.contains(".pdf")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // PDF file
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(Uri.parse(url), "application/pdf")
            } else if (url.contains(".ppt") || url.contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(Uri.parse(url), "application/vnd.ms-powerpoint")
            } else if (url.contains(".zip") || url.contains(".rar")) {
                // ZIP file
                intent.setDataAndType(Uri.parse(url), if (url.contains(".zip")) "application/zip" else "application/x-rar-compressed")
            } else if (url.contains(".rtf")) {
                // RTF file
                intent.setDataAndType(Uri.parse(url), "application/rtf")
            } else if (url.contains(".wav") || url.contains(".mp3")) {
                // WAV audio file
                intent.setDataAndType(Uri.parse(url), "audio/x-wav")
            } else if (url.contains(".gif")) {
                // GIF file
                intent.setDataAndType(Uri.parse(url), "image/gif")
            } else if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
                // JPG file
                intent.setDataAndType(Uri.parse(url), "image/jpeg")
            } else if (url.contains(".txt")) {
                // Text file
                intent.setDataAndType(Uri.parse(url), "text/plain")
            } else if (url.contains(".3gp") || url.contains(".mpg") ||
                url.contains(".mpeg") || url.contains(".mpe") || url.contains(".mp4") || url.contains(
                    ".avi"
                )
            ) {
                // Video files
                intent.setDataAndType(Uri.parse(url), "video/*")
            } else {
                //unknown extension: Android will show all applications installed on the device
                //so you can choose which application to use
                intent.setDataAndType(Uri.parse(url), "*/*")
            }
            // When no app can handle the intent, the error is only logged and the user sees
            // nothing.
            try {
                adapter.fragment.startActivity(intent)

            } catch (e: ActivityNotFoundException) {
                Log.e("MortgageUsefulFormAdapter", "error : ${e.message}")
            }
        }

        /**
         * Wraps startDownload so that it runs only when the lambda is invoked.
         */
        private fun buildDownloadAction(downloadUrl: String, fileName: String): (() -> Unit)? {
            return { startDownload(this@MortgageUsefulFormAdapter, downloadUrl, fileName,this@FileViewHolder) }
        }

        /**
         * Takes a local file path and shares it as a content URI under the authority
         * "<package>.provider". FileProvider.getUriForFile throws IllegalArgumentException when
         * the file is outside the provider's configured paths.
         */
        fun openPdf(pdfUrl: String) {
            if (!fragment.isAdded)
                return
            val pdfIntent = Intent(Intent.ACTION_VIEW)
            // Set data and type
            val file = File(pdfUrl)

            val uri = FileProvider.getUriForFile(
                fragment.requireContext(),
                "${fragment.requireContext().packageName}.provider",
                file
            )

            pdfIntent.setDataAndType(uri, "*/*")
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            //use android chooser to specify the application to open
            val intent = Intent.createChooser(pdfIntent, fragment.getString(R.string.common_open_with))
            try {
                // When the fragment has no activity, nothing is started.
                fragment.activity?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e("MortgageUsefulFormAdapter", "error : ${e.message}")
            }
        }

        /**
         * Splits on the SDK level. Q and later use DownloadManager and hand completion to a
         * receiver. Older versions check permission, fetch the bytes with FileDownloader and write
         * the file directly.
         */
        private fun startDownload(
            adapter: MortgageUsefulFormAdapter,
            downloadUrl: String,
            fileName: String,
            holder: MortgageUsefulFormAdapter.FileViewHolder
        ) {
            Log.i(adapter.logTag, "downloadUrl:$downloadUrl")

            var outputFile: File? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val downloadManager = adapter.fragment.requireContext().getDownloadManager()
                // The busy check comes after the DownloadManager lookup but before any state
                // changes.
                if (adapter.downloading)
                    return
                adapter.progressBar?.visibility = View.VISIBLE
                adapter.downloading = true
                val request = DownloadManager.Request(Uri.parse(downloadUrl))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setTitle(fileName)
                val finalFileName = fileName

                val request2 = ServerRequest()
                // Stored domain used to decide whether the session cookie goes on the request.
                val d = AppPreferences.getString("domainName")
                // The PHPSESSID cookie for the stored domain is attached, only to HTTPS URLs on
                // that domain, so the download runs in the same session as the app. The MIME type
                // is always set to PDF, even when the file is a doc or xls.
                if (isSessionHost(downloadUrl, d)) {
                    request.addRequestHeader("Cookie", "PHPSESSID=" + request2.getCookie(d, "PHPSESSID"))
                }
                // The returned id is kept so the receiver can match the completion broadcast and
                // cancelDownload can remove the request. Wi-Fi and mobile networks are both
                // allowed.
                adapter.downloadId = downloadManager.enqueue(
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                        .setDescription("Downloading")
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, finalFileName)
                        .setMimeType("application/pdf")
                        .setRequiresCharging(false)
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)

                )

                Log.i(adapter.logTag, "downloadReference:${adapter.downloadId}")
                // When the fragment has gone, the download still runs, but no receiver is
                // registered for it.
                if (!adapter.fragment.isAdded)
                    return
                // Context.RECEIVER_EXPORTED exists only from API 33, so earlier versions use the
                // two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // A new receiver is registered for each download on the fragment's context. It
                    // unregisters itself once it has handled the broadcast for the current id.
                    adapter.fragment.requireContext().registerReceiver(
                        createReceiver(),
                        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED
                    );


                } else {
                    adapter.fragment.requireContext().registerReceiver(
                        createReceiver(),
                        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    )
                }
            } else {
                val activity = adapter.fragment.requireActivity()
                // The download goes ahead only when this permission check passes.
                val permissionCheck = ensurePhotoPermission(activity)

                if (!permissionCheck || adapter.downloading)
                    return

                adapter.downloading = true
                // An empty file name leaves outputFile null. The callback then writes nothing and
                // only resets downloading.
                if (fileName.isNotEmpty()) {
                    // Only the name part of this path is used for writing, because the file is
                    // rebuilt inside the public Downloads folder below. The full path is what gets
                    // opened.
                    val filePath = "/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS + "/"
                    outputFile = File(filePath, fileName)
                }

                val webRequest = ServerRequest()
                // The callback receives the downloaded bytes, or null when nothing arrived.
                webRequest.downloadFile(downloadUrl) { result ->
                    outputFile?.let {
                        // Delete the existing file if it exists
                        if (it.exists()) {
                            // Any earlier file with the same name is removed before the new bytes
                            // are written.
                            it.delete()
                        }
                        // Create the download folder if it doesn't exist
                        val downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        if (!downloadFolder.exists()) {
                            downloadFolder.mkdir()
                        }
                        // The file is written to the public Downloads directory under outputFile's
                        // name.
                        val file = File(downloadFolder, it.name)
                        try {
                            // Write the downloaded data to the file
                            // A null result is treated as a failed download.
                            val data = result ?: throw IOException("No data received.")
                            val fileOutputStream: OutputStream = FileOutputStream(file)
                            fileOutputStream.use { stream ->
                                stream.write(data)
                                stream.flush()
                            }
                            Log.d(adapter.logTag, "Download successful.")
                            // Opens outputFile's path, which is the fixed path built above,
                            // through the FileProvider chooser.
                            val pdfUrl = it.absolutePath
                            //Open pdf with Chooser
                            openPdf(pdfUrl)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            Log.e(adapter.logTag, "Error to save file.")
                        }
                    }
                    // Runs after success, after an IOException and when outputFile is null, so the
                    // next tap can start a new download.
                    adapter.downloading = false
                }

            }
        }
        /**
         * Builds a one-shot receiver for ACTION_DOWNLOAD_COMPLETE. It queries the download's
         * status and either opens the saved file or shows the failure reason.
         */
        fun createReceiver(): BroadcastReceiver {
           return object : BroadcastReceiver() {
                @SuppressLint("Range")
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                        // Defaults to -1 when the extra is missing.
                        val receivedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                        // Every ACTION_DOWNLOAD_COMPLETE broadcast reaches this receiver, so an id
                        // other than downloadId is ignored and the receiver keeps listening for
                        // the current download.
                        if (receivedId != downloadId) {
                            // Not the current download: keep listening
                            return
                        }
                        // Check if the download was successful
                        val query = DownloadManager.Query().setFilterById(downloadId)
                        // Reads the status of this download from DownloadManager to tell success
                        // from failure.
                        val cursor = context.getDownloadManager().query(query)
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(statusIndex)) {
                                    val uriString =
                                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                                    Log.i(logTag, "STATUS_SUCCESSFUL")
                                    val downloadUrl =
                                        if (uriString.contains("file://")) uriString.removePrefix("file://") else uriString
                                    Log.i(logTag, "downloadUrl:$downloadUrl")
                                    val url = URLDecoder.decode(downloadUrl ?: "", "UTF-8")
                                    openPdf(url)
                                } else if (DownloadManager.STATUS_FAILED == cursor.getInt(statusIndex)) {
                                    //download Failed
                                    Log.i(logTag, "STATUS_FAILED")
                                    // The toast shows the numeric COLUMN_REASON code as text.
                                    Toast.makeText(
                                        context,
                                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)).toString(),
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                }
                            }
                            // The cursor is closed whether the status was success, failure or
                            // anything else.
                            cursor.close()
                        }
                        // Unregister the broadcast receiver
                        context.unregisterReceiver(this)


                    }
                    //Hide the progress bar and reset the download state
                    this@MortgageUsefulFormAdapter.progressBar?.visibility = View.GONE
                    // Runs for the current download's completion and for broadcasts whose action
                    // does not match, so downloadId and downloading return to their idle values of
                    // 0 and false whether or not a file was opened.
                    downloadId = 0
                    downloading = false
                }
            }

        }

    }

    // Title View Holder
    inner class TitleViewHolder(view: View) : ItemViewHolder<String>(view) {
        val rootView = view
        val titleView = view.findViewById<TextView>(R.id.section_title)
        val bottomLine = view.findViewById<View>(R.id.v_bottom_line_two)
        /**
         * Header rows get their background, a 12sp text size and the text color on every bind,
         * because recycled views can come back with other settings.
         */
        fun bindTitle(item: String) {
            bottomLine.visibility = ViewGroup.VISIBLE
            rootView.setBackgroundColor(rootView.context.getColor(R.color.color_HeaderBg))
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            titleView.setTextColor(rootView.context.getColor(R.color.color_DarkGray))
            titleView.text = item
        }


    }

    /**
     * Enum toString returns the constant name, so format strings must be exactly "pdf", "doc",
     * "xls" or "online".
     */
    enum class FILE_FORMAT {
        pdf, doc, xls, online,
    }

    /**
     * The first value is a MortgageUsefulFormViewController.TAG ordinal. The second is the
     * payload: a String for titles, (title, (url, format)) for files, and anything for dividers.
     */
    var items = mutableListOf<Pair<Int, Any>>()
    override fun getItemViewType(position: Int): Int {
        // The ordinal is passed through as the view type, and onCreateViewHolder maps it back to a
        // holder.
        return items[position].first
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The old list is cleared before the reference is swapped, which also empties it for any
     * caller still holding it. Passing the adapter's own list leaves it empty.
     * notifyDataSetChanged then rebinds every row.
     */
    fun updateItems(newData: MutableList<Pair<Int, Any>>) {
        items.clear()
        items = newData
        this.notifyDataSetChanged()
    }

    /**
     * Shared lookup of the system DownloadManager, used by startDownload, the receiver and
     * cancelDownload.
     */
    fun Context.getDownloadManager(): DownloadManager {
        return getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    /**
     * Removes only the request with the current downloadId. It does not change downloading or
     * progressBar.
     */
    fun cancelDownload() {
        val context = fragment.requireContext()
        val downloadManager = context.getDownloadManager()

        // Remove the download request from the DownloadManager
        downloadManager.remove(downloadId)
    }

    /**
     * Dispatches on the holder's class and casts the payload without checking it. A payload that
     * does not match its view type throws ClassCastException.
     */
    override fun onBindViewHolder(
        holder: MortgageUsefulFormAdapter.ItemViewHolder<*>,
        position: Int
    ) {
        val item = items[position].second
        when (holder) {
            is MortgageUsefulFormAdapter.TitleViewHolder -> {
                holder.bindTitle(item as String)
            }

            is MortgageUsefulFormAdapter.FileViewHolder -> {
                holder.bindItem(item as kotlin.Pair<String, kotlin.Pair<String, String>>)
            }

            is MortgageUsefulFormAdapter.DividerViewHolder -> {
                holder.bind(item)
            }

            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Maps each TAG ordinal to its layout and holder. Any other view type throws
     * IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<*> {
        val context = parent.context
        return when (viewType) {
            MortgageUsefulFormViewController.TAG.File.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.detail_title_icon, parent, false)
                FileViewHolder(view)
            }

            MortgageUsefulFormViewController.TAG.Title.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_title, parent, false)
                TitleViewHolder(view)
            }

            MortgageUsefulFormViewController.TAG.Separate.ordinal -> {
                val view = LayoutInflater.from(context).inflate(R.layout.detail_divide, parent, false)
                DividerViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }

    }

}
