/*
 * Shows a PDF in a PdfRendererView, with download and share buttons in the toolbar. The factories
 * put the url, title, file name, optional form body and subtitle into the arguments, and onCreate
 * reads them back. onViewCreated then picks how to load the PDF. A url ending in .pdf goes to the
 * viewer's own url loader. Any other url is fetched with RequestSender, and a PostBody with data
 * is posted as a form; both of these end in loadPdfFromBytes. The bytes kept there feed the share
 * button, while the download button runs createDownloadAction. The back press, the toolbar back
 * button and every error dialog all end in createPopAction.
 */
package pdf

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.FileDownloader
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.shareText
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showToast
import com.mikepenz.iconics.view.IconicsTextView
import com.rajat.pdfviewer.PdfRendererView
import com.rajat.pdfviewer.PdfRendererView.StatusCallBack

import hk.com.squarefoot.app.R

import io.ktor.http.ParametersBuilder

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import app.swipe.ActionRunner

/**
 * The fragment also serves as its viewer's StatusCallBack, so a load success hides the loading
 * layer and a load error offers to leave. As the View.OnClickListener, it shows a cannot-view
 * dialog whenever it is added, and that dialog's confirm pops the fragment.
 */
class PdfViewFragment : ErrorHandlingFragment(), View.OnClickListener, StatusCallBack {
    /**
     * Source of the PDF, read from the "url" argument. The download button targets it, and when it
     * ends in .pdf the share button can send it as text.
     */
    private var url: String? = null

    private var title: String? = null

    private var subTitle: String? = null

    /**
     * Base name for downloaded and shared files. When it is null or empty, onViewCreated hides the
     * share icon.
     */
    private var fileName: String? = null

    /**
     * When its data is non-null, the url is posted as a form built from that data instead of being
     * fetched with a plain request.
     */
    private var postBody: PostBody? = null

    /**
     * Stops createDownloadAction from starting a second download while one runs. It is cleared by
     * the completion receiver or by FileDownloader's callback.
     */
    private var downloadInProgress: Boolean = false

    /**
     * Id that DownloadManager returned for the current enqueue, or 0 when there is none. The
     * receiver matches incoming ids against it, and onDestroy removes it from DownloadManager.
     */
    private var downloadReference: Long = 0

    private var pdfView: PdfRendererView? = null

    private var toolBarBackLayout: RelativeLayout? = null

    private var tvTitle: TextView? = null

    private var tvSubTitle: TextView? = null

    private var ivDownload: IconicsTextView? = null

    private var ivShare: IconicsTextView? = null

    private var ivToolbarIcon: IconicsTextView? = null

    @JvmField
    val logTag = "PDFVC"

    fun getLogTag() = logTag

    /**
     * Copy of the last bytes passed to loadPdfFromBytes, which the share button prefers over
     * sharing the url as text. It stays null on the .pdf url path, because the viewer loads that
     * url itself.
     */
    private var mPdfBytes: ByteArray? = null

    /**
     * Builds the download but does not run it; the caller must invoke the returned lambda. The
     * name gets a timestamp, so a fileName of plan becomes plan_<yyyyMMddHHmmss>.pdf. The
     * downloadUrl!! throws if the url is null.
     */
    private val createDownloadAction = fun(downloadUrl: String?, fileName: String): () -> Unit = {
        Log.i(logTag, "downloadUrl:$downloadUrl")
        downloadUrl!!
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val currentDateAndTime = sdf.format(Date())
        val baseFileName = fileName + "_$currentDateAndTime" + ".pdf"
        if (Build.VERSION.SDK_INT >= 29) {
            // From API 29 the system DownloadManager saves into the public Downloads folder, and
            // no storage permission check is made on this path.
            val downloadManager: DownloadManager = requireContext().getDownloadManager()
            // A second tap while a download is running does nothing.
            if (!downloadInProgress) {
                downloadInProgress = true
                // The request carries the PHPSESSID cookie read through FileDownloader, so the
                // server sees the app's session. The notification stays visible after completion.
                downloadReference = downloadManager.enqueue(
                    DownloadManager.Request(downloadUrl.toUri())
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setTitle(baseFileName)
                        .addRequestHeader(
                            "Cookie",
                            "PHPSESSID=" + FileDownloader().getCookie("https://www.listing-site.example", "PHPSESSID"),
                        )
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                        .setDescription("Downloading").setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            baseFileName
                        )
                        .setMimeType("application/pdf")
                        .setRequiresCharging(false)
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                )
                Log.i(logTag, "downloadReference:$downloadReference")
                // Each started download registers a fresh receiver, which unregisters itself
                // inside onReceive.
                if (isAdded) {
                    // From API 33, registerReceiver needs an explicit export flag; earlier
                    // versions use the two-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requireContext().registerReceiver(
                            createDownloadReceiver(),
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                            Context.RECEIVER_EXPORTED
                        )
                    } else {
                        requireContext().registerReceiver(
                            createDownloadReceiver(),
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        )
                    }
                }
            }
        } else {
            // Below API 29 the app fetches the bytes itself and writes the file directly, but only
            // if ensurePhotoPermission allows it.
            val activity = requireActivity()
            if (ensurePhotoPermission(activity)) {
                if (!downloadInProgress) {
                    downloadInProgress = true
                    // baseFileName always carries the timestamp and the .pdf suffix, so this
                    // branch always yields a file. Only its name is used further down.
                    val file = if (baseFileName.isNotEmpty()) {
                        File("/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS + "/", baseFileName)
                    } else {
                        null
                    }
                    // Runs with the fetched bytes. When the bytes are null nothing is written, but
                    // the in-progress flag is still cleared.
                    FileDownloader().download(downloadUrl, fun(byteArray: ByteArray?) {
                        if (file != null && byteArray != null) {
                            // An existing file with the same name is replaced.
                            if (file.exists()) {
                                file.delete()
                            }

                            val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            if (!folder.exists()) {
                                folder.mkdir()
                            }

                            // The target is rebuilt inside the public Downloads directory using
                            // only the file name.
                            val resultFile = File(folder, file.name)
                            try {
                                FileOutputStream(resultFile).use { fos ->
                                    fos.write(byteArray)
                                    fos.flush()
                                }
                                // The callback may arrive after the fragment is detached, so the
                                // snackbar is shown only while isAdded holds.
                                if (isAdded) {
                                    Snackbar.make(
                                        requireView(),
                                        String.format(
                                            resources.getString(R.string.common_download_success),
                                            ": /" + resources.getString(R.string.common_download)
                                        ),
                                        5000
                                    ).show()
                                }
                                Log.d(logTag, "Download successful.")
                            } catch (e: IOException) {
                                e.printStackTrace()
                                Log.e(logTag, "Error to save file.")
                            }
                        }
                        // The flag is cleared on success, on a write failure and on null bytes
                        // alike, so the button works again afterwards.
                        downloadInProgress = false
                    })
                }
            }
        }
    }

    /**
     * onCreate reads the arguments back under the same keys: the file name under "filename" and
     * the body under "parameters".
     */
    companion object Factory {
        @JvmStatic
        fun newInstance(
            url: String,
            title: String,
            filename: String? = null,
            postBody: PostBody? = null,
            subTitle: String? = null
        ): PdfViewFragment =
            PdfViewFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putString("title", title)
                    putString("filename", filename)
                    putParcelable("parameters", postBody)
                    putString("subTitle", subTitle)
                }
            }

        // The same viewer under the argument names other screens call it with: the url, the
        // toolbar title and the file name (description, name or caption) of the download. Their
        // wider types keep a positional call on the first form.
        @JvmStatic @JvmName("newInstanceForPlan")
        fun newInstance(pdfUrl: String?, title: String?, description: String?): PdfViewFragment =
            newInstance(url = pdfUrl ?: "", title = title ?: "", filename = description)

        /**
         * The name becomes the download file name and the title becomes the toolbar text. A null
         * uri becomes an empty url.
         */
        @JvmStatic @JvmName("newInstanceForUri")
        fun newInstance(uriString: CharSequence?, name: String?, title: String?): PdfViewFragment =
            newInstance(url = uriString?.toString() ?: "", title = title ?: "", filename = name)

        /**
         * The local file path is passed on as the url unchanged.
         */
        @JvmStatic @JvmName("newInstanceForFile")
        fun newInstance(localFile: CharSequence?, caption: CharSequence?, toolBarTitle: String?): PdfViewFragment =
            newInstance(url = localFile?.toString() ?: "", title = toolBarTitle ?: "", filename = caption?.toString())
    }

    /** The gallery's name for the factory: link, toolbar title and subtitle. */
    object Factory2 {
        /**
         * The file name is left null, so the share icon stays hidden.
         */
        fun newInstance(pdfLink: String, page1Title: String, page1SubTitle: String?): PdfViewFragment =
            Factory.newInstance(url = pdfLink, title = page1Title, subTitle = page1SubTitle)
    }

    val screenTag: String get() = logTag
    fun fragmentTag(): String = logTag

    /**
     * Member extension used on both this fragment's context and the receiver's context.
     */
    fun Context.getDownloadManager(): DownloadManager {
        return getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    /**
     * Shows a dialog saying the PDF cannot be viewed, whose confirm button pops this fragment.
     */
    override fun onClick(v: View?) {
        if (isAdded) {
            showAlertDialog(
                requireContext(),
                title = null,
                content = getString(R.string.common_cannot_view_pdf),
                positiveButtonText = getString(R.string.common_confirm),
                positiveAction = createPopAction
            )
        }
    }

    // Pops this fragment off the parent back stack
    private val createPopAction: () -> Unit = {
        if (isAdded) {
            // Pops the parent back stack, which removes this fragment when it is the top entry.
            parentFragmentManager.popBackStack()
        }
    }

    // Registers the back action again once this fragment is on top of the back stack
    private val onBackStackChanged = fun() {
        // The listener can fire after the fragment is detached, and parentFragmentManager would
        // throw then.
        if (!isAdded) return
        // stateCode is the entry count taken in onViewCreated. When the count matches it again,
        // any entries pushed above have been popped, so the swipe back action is pointed back at
        // this fragment.
        if (parentFragmentManager.getBackStackEntryCount() == stateCode) {
            ActionRunner().setBackAction(createPopAction)
        }
    }

    /**
     * Kept in a field so that onDestroyView removes the same instance that onViewCreated added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }

    private val onPostResponse =
        fun(byteArray: ByteArray?, errorMessage: String?) {
            // The returned bytes are rendered as the fetched path's are; the error message is not shown.
            loadPdfFromBytes(byteArray)
        }

    /**
     * A new receiver is built for each download and handles one completion broadcast for it.
     */
    private fun createDownloadReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                    // Defaults to -1 when the extra is missing, a value no stored reference takes.
                    val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    // A completion for another id unregisters the receiver and returns early. This
                    // skips the reset of downloadReference and downloadInProgress at the end.
                    if (downloadReference != id) {
                        context.unregisterReceiver(this)
                        return
                    }
                    val query = DownloadManager.Query()
                    query.setFilterById(downloadReference)
                    // The status comes from DownloadManager's row for that id; an empty cursor
                    // shows nothing.
                    val c = context.getDownloadManager().query(query)
                    if (c != null) {
                        if (c.moveToFirst()) {
                            val columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                            // Only a SUCCESSFUL or FAILED status produces a snackbar; other
                            // statuses pass silently.
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                if (isAdded) {
                                    Snackbar.make(
                                        requireView(),
                                        String.format(
                                            resources.getString(R.string.common_download_success),
                                            ": /" + resources.getString(R.string.common_download)
                                        ),
                                        5000
                                    ).show()
                                }
                            } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                                Log.i(logTag, "STATUS_FAILED")
                                if (isAdded) {
                                    Snackbar.make(requireView(), R.string.payment_history_download_fail, 3000).show()
                                }
                            }
                        }
                        c.close()
                    }
                    context.unregisterReceiver(this)
                }
                // This reset runs for every broadcast that gets this far, whether or not its
                // action was a completion.
                downloadReference = 0
                downloadInProgress = false
            }
        }
    }

    /**
     * Shared sink for the GET and POST paths. It copies the bytes for sharing, writes them to a
     * temp file and hands that file to the viewer. Null bytes throw inside the try, so they end in
     * the leave dialog, the same as a write failure.
     */
    private fun loadPdfFromBytes(byteArray: ByteArray?) {
        mPdfBytes = byteArray?.copyOf()
        // createTempFile sits outside the try, so an IOException here reaches the caller rather
        // than the dialog.
        val file = File.createTempFile("FIle", null)

        try {
            FileOutputStream(file).use {
                it.write(byteArray ?: throw IOException("Empty response")) // Writing the PDF file in temporary
                it.flush()
            }
            file.let {
                pdfView?.initWithFile(it)
            }
            // Hides the loading layer on the byte paths as well as in onPdfLoadSuccess.
            loadingLayout?.let { setVisibleOrGone(it, visible = false) }
        } catch (e: IOException) {
            e.printStackTrace()
            if (isAdded) {
                showAlertDialog(
                    requireContext(),
                    title = null,
                    content = resources.getString(R.string.error_data_error_try_later),
                    positiveButtonText = getString(R.string.common_leave),
                    positiveAction = createPopAction
                )
            }
        }
    }

    fun hideLoadingLayer(byteArray: ByteArray?) {
        loadingLayout?.let { setVisibleOrGone(it, visible = false) }
    }

    /**
     * Overwrites any cached file with the same name. It returns null on an IOException so that
     * shareFile can show a toast instead.
     */
    fun writeToCache(context: Context, byteArray: ByteArray, fileName: String): File? {
        return try {
            val file = File(context.cacheDir, fileName)
            FileOutputStream(file).use { fos ->
                fos.write(byteArray)
            }
            file
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Shares through a FileProvider uri with the authority "<package>.provider". FileProvider
     * requires a provider with that authority whose paths cover cacheDir. The read grant lets the
     * chosen app open the file.
     */
    fun shareFile(context: Context, byteArray: ByteArray, fileName: String) {
        val file = writeToCache(context, byteArray, fileName)
        if (file != null && file.exists()) {
            try {
                val fileUri = FileProvider.getUriForFile(
                    context,
                    "${context.applicationContext.packageName}.provider",
                    file
                )
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(shareIntent, "分享文件"))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure while creating the uri or launching the chooser ends in this toast.
                showToast(this, "分享失敗 PDF 文件")
            }
        } else {
            showToast(this, "文件生成失敗 PDF 文件")
        }
    }

    /**
     * Back presses go through createPopAction. The callback is bound to this fragment's lifecycle,
     * so it is dropped together with the fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString("url")
            title = it.getString("title")
            fileName = it.getString("filename")
            postBody = it.getParcelable("parameters")
            subTitle = it.getString("subTitle")
        }
        requireActivity().onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createPopAction()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_pdf_view_controller, container, false)
    }

    /**
     * Drops the view references and the cached bytes, and removes the tracked entry from
     * DownloadManager, which also stops a download still in progress. It then removes this
     * fragment by its id before the superclass call.
     */
    override fun onDestroy() {
        url = null
        title = null
        subTitle = null
        fileName = null
        postBody = null
        downloadInProgress = false
        pdfView = null
        toolBarBackLayout = null
        tvTitle = null
        tvSubTitle = null
        ivDownload = null
        ivShare = null
        ivToolbarIcon = null
        mPdfBytes = null
        requireContext().getDownloadManager().remove(downloadReference)
        removeFragmentById(this, this.id)
        super.onDestroy()
    }

    /**
     * Pairs with the addOnBackStackChangedListener call in onViewCreated.
     */
    override fun onDestroyView() {
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    /**
     * Load failures reported by the viewer end here, and the only choice offered is to leave the
     * screen.
     */
    override fun onError(error: Throwable) {
        super<StatusCallBack>.onError(error)
        if (isAdded) {
            showAlertDialog(
                requireContext(),
                title = null,
                content = resources.getString(R.string.error_data_error_try_later),
                positiveButtonText = getString(R.string.common_leave),
                positiveAction = createPopAction
            )
        }
        Log.i(logTag, "onError:${error.message}")
    }

    override fun onPageChanged(currentPage: Int, totalPage: Int) {

    }

    override fun onPdfLoadProgress(progress: Int, downloadedBytes: Long, totalBytes: Long?) {
        super<StatusCallBack>.onPdfLoadProgress(progress, downloadedBytes, totalBytes)
    }

    override fun onPdfLoadStart() {
        super<StatusCallBack>.onPdfLoadStart()
    }

    /**
     * The viewer reports success on both the url and the file path; the loading layer is hidden
     * again, which does no harm.
     */
    override fun onPdfLoadSuccess(absolutePath: String) {
        Log.i(logTag, "absolutePath:$absolutePath")
        loadingLayout?.let { setVisibleOrGone(it, visible = false) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logFragmentScreenView(this, logTag)
        // The back action is set before the listener is added and before stateCode is taken. That
        // way onBackStackChanged later restores the same action once this fragment is on top
        // again.
        ActionRunner().setBackAction(createPopAction)
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        // Snapshot of the entry count, compared in onBackStackChanged.
        stateCode = parentFragmentManager.getBackStackEntryCount()
        loadingLayout?.let { setVisibleOrGone(it, visible = true) }

        val pdfRendererView = requireView().findViewById<PdfRendererView>(R.id.pdfView)
        // Set before any init call, so the viewer's status callbacks reach this fragment.
        pdfRendererView.statusListener = this
        pdfView = pdfRendererView

        tvTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        tvSubTitle = requireView().findViewById(R.id.tv_tool_bar_sub_title)
        toolBarBackLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        ivDownload = requireView().findViewById(R.id.tv_tool_bar_icon1)
        ivShare = requireView().findViewById(R.id.tv_tool_bar_icon2)
        ivToolbarIcon = requireView().findViewById(R.id.tv_tool_bar_icon3)

        tvTitle?.let { it.text = title }
        tvSubTitle?.let {
            setTextOrHide(it, subTitle)
        }
        toolBarBackLayout?.let {
            it.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createPopAction()
                }
            })
        }
        // Sharing is offered only when a file name was given.
        if (fileName.isNullOrEmpty()) {
            this.ivShare?.visibility = View.GONE
        } else {
            this.ivShare?.visibility = View.VISIBLE
            this.ivShare?.text = "{cmd_share_variant}"
            this.ivShare?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Bytes in hand are shared as a timestamped PDF file. Without bytes, a url
                    // ending in .pdf is shared as text together with the file name; any other url
                    // does nothing.
                    mPdfBytes?.let {
                        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                        val currentDateAndTime = sdf.format(Date())
                        val baseFileName = fileName + "_$currentDateAndTime" + ".pdf"
                        shareFile(requireContext(), it, baseFileName ?: "document.pdf")
                    } ?: url?.let {
                        if (it.endsWith(".pdf", ignoreCase = true)) {
                            this@PdfViewFragment.activity?.let { it1 ->
                                shareText(
                                    it1,
                                    this@PdfViewFragment.fileName ?: "",
                                    it
                                )
                            }
                        }
                    }
                }
            })
        }
        // A null url leaves the download icon as the layout sets it and loads nothing.
        url?.let { url ->
            this.ivDownload?.visibility = View.VISIBLE
            this.ivDownload?.text = "{faw_file_download}"
            this.ivDownload?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Reads the url field at tap time and runs the built action straight away.
                    createDownloadAction(this@PdfViewFragment.url, fileName ?: "")()
                }
            })
            // Without form data, a url not ending in .pdf is fetched as bytes, and a .pdf url is
            // loaded by the viewer in this fragment's lifecycle scope.
            if (postBody?.data == null) {
                try {
                    if (!url.endsWith(".pdf", ignoreCase = true)) {
                        RequestSender().requestData(url, fun(
                            byteArray: ByteArray?,
                        ) {
                            loadPdfFromBytes(byteArray)
                        })
                    } else {
                        pdfView?.initWithUrl(
                            url,
                            lifecycleCoroutineScope = lifecycleScope,
                            lifecycle = lifecycle
                        )
                    }
                } catch (e: Exception) {
                    // Only exceptions thrown while starting the request are caught here; later
                    // failures come through the callbacks.
                    e.printStackTrace()
                }

            } else
                postBody?.data?.let {
                    // Each entry of the body's data becomes one form parameter of the POST, and
                    // the response goes to onPostResponse.
                    val paramBuilder = ParametersBuilder()
                    for ((key, value) in it) {
                        paramBuilder.append(key, value)
                    }
                    val parameter = paramBuilder.build()
                    RequestSender().postForm(url, parameter, onPostResponse)
                }
        }
    }
}
