package com.torsavio.hse28_2.member.ViewController

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.ActiveLabelElement
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.activeLabel
import com.torsavio.hse28_2.basic.model.addFragment
import com.torsavio.hse28_2.basic.model.checkStoragePermission
import com.torsavio.hse28_2.basic.model.closeKeyboard
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.newPhotoPicker
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.setShown
import com.torsavio.hse28_2.basic.model.showDialog
import com.torsavio.hse28_2.basic.model.stringRes
import com.torsavio.hse28_2.basic.model.toJson
import com.torsavio.hse28_2.basic.model.uploadPDF
import com.torsavio.hse28_2.member.Model.ProvideApprovalDataModel
import com.torsavio.hse28_2.member.Model.ProvideApprovalDataModelDelegate
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement

import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.UploadPdfFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.TablePairFormBinder
import app.form2.PdfFile

import app.binding.ProvideApprovalBinding

import java.io.FileInputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pdf.PdfViewFragment
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form
import app.approval.ProvideApprovalItem
import prefs.AppPreferences
import hk.com.squarefoot.app.R
import com.google.gson.Gson

/**
 * Receives callbacks from the picture picker, the photo upload model, the PDF upload model and the
 * approval data model; all four are assigned to this instance in onViewCreated.
 */
class ProvideApprovalViewController : ErrorHandlingFragment(),
	Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PDFUploadDataModelDelegate,
	ProvideApprovalDataModelDelegate {
	/**
	 * Stores url and adid under the keys "url" and "adid", which onCreate reads back into url and
	 * adId.
	 */
	companion object Factory {
		@JvmStatic
		fun newInstance(url:String, adid:String): ProvideApprovalViewController {
			val f = ProvideApprovalViewController()
			val args = Bundle()
			args.putString("url", url)
			args.putString("adid", adid)
			f.arguments = args
			return f
		}
	}
	val TAG = "ProvideApprovalVC"
	val logTag: String get() = TAG
	/**
	 * Set in onCreateView; requireBinding throws a NullPointerException if it is read before then.
	 */
	private var binding: ProvideApprovalBinding? = null
	val requireBinding: ProvideApprovalBinding
		get() = binding!!
	private var approvalItem: ProvideApprovalItem? = null
	private var delegate: ProvideApprovalViewControllerDelegate? = null
	var url:String? = null
	private var adId:String? = null
	/**
	 * Stays at 3 while setupForm builds the picker, so the picker's first limit and reminder text
	 * use 3. Once data arrives, didRecieveDataUpdate replaces it with getPicDesc(), or 5 when that
	 * is missing.
	 */
	private var reminderCount:Int = 3
	/**
	 * Picker element tags that isAllPicturesReady scans for uploads still in progress.
	 */
	private val tags by lazy {
		listOf(
			FormTag.LandlordUploadDoc.ordinal
		)
	}

	/**
	 * Each form element's tag is the constant's ordinal, not its string value, so reordering the
	 * constants changes every tag that getFormElement looks up.
	 */
	enum class FormTag(val value: String) {
		LandlordUploadDocReminerHeader(""),
		LandlordUploadDocReminerFooter(""),
		LandlordUploadDocHeader("LandlordUploadDocHeader"),
		LandlordUploadDoc("pics_landlord_addr"),
		LandlordUploadPDF(""),
	}
	private var form: FormBuilder? = null
	private var photoModel: PhotoPicker_DataModel? = null
	private var pdfModel: PDFUploadDataModel? = null
	var musicGroupdModel: ProvideApprovalDataModel? = null
	/**
	 * Set by the picker's value observer; the photo callbacks and createDeleteFailedCallback
	 * dereference it with !!, so they depend on the picker having been tapped first.
	 */
	private var currentElementTag:Int? = null
	private var pdfElementTag:Int? = null

	/**
	 * Cleared and refilled by isValidForm with a single "approvalPicForm" JSON entry; the back
	 * button treats a non-empty list as unsaved work.
	 */
	private val formData: MutableList<Pair<String, String>> = mutableListOf()
	/**
	 * Becomes true only in didSubmitForm and is passed to the delegate when the fragment is
	 * dismissed.
	 */
	private var submitted:Boolean = false
	private var title:String? = null
	/**
	 * Queue for the current upload round, with one Uri-to-position map per picture; uploadIndex is
	 * the entry currently being sent.
	 */
	private var uploadBatches: MutableList<Map<Uri, Int>> = mutableListOf()
	private var pendingNames = mutableMapOf<Uri, String>()
	private var uploadedNames: MutableMap<Uri, String> = mutableMapOf()
	private val uploadOrder: MutableMap<Uri, Int> = mutableMapOf()
	private var uploadIndex = 0


	/**
	 * Hides the spinner shown by pickFileLauncher and shows the server message, but only while the
	 * fragment is attached.
	 */
	override fun didFailSubmitPDFWithError(
		errorCode: String?,
		errorMsg: String,
		fatal: Boolean,
		redirectTo: String?,
		dismissVCOnCancel: Boolean?
	) {
		requireBinding.loadingLayout.visibility = View.GONE
		if (this.isAdded) {
			showDialog(
				requireContext(),
				message = errorMsg,
				confirm = resources.getString(R.string.common_confirm)
			)
		}
	}

	/**
	 * Failure of one photo batch: statuses are rebuilt, the next batch is sent, and after the last
	 * batch a summary dialog appears if any failures remain.
	 */
	override fun didFailSubmitWithError(
		errorCode: String?,
		errorMsg: String,
		fatal: Boolean,
		redirectTo: String?,
		dismissVCOnCancel: Boolean?
	) {
		if (!this.isAdded) {
			return
		}
		val form = this.form ?: return
		Log.e(TAG, "didFailSubmitWithError - $errorMsg")
		val updated = mutableMapOf<Uri, String>()
		// The batch that just failed; only its Uris change from PROGRESS to FAIL, so other
		// pictures still in progress keep their status.
		val compareMap = uploadBatches[uploadIndex].toMap()
		val uploadedElement =
			form.getFormElement(currentElementTag!!) as ImagePickerFormElement
		for ((uri, status) in uploadedElement.imageNames) {
			if (status == "PROGRESS" && compareMap.containsKey(uri)) {
				updated[uri] = "FAIL"
				continue
			}
			updated[uri] = status
		}
		uploadedElement.imageNames = updated
		uploadedElement.onImageNamesChanged?.invoke()

		// The index advances on failure as well, so one failed picture does not stop the rest of
		// the queue. For example, with batches [{A:1},{B:2}], a failure at index 0 marks A as FAIL
		// and then sends {B:2}.
		uploadIndex++
		if (uploadBatches.size > uploadIndex) {
			photoModel?.submitPhotos(
				PhotoPicker_DataModel.ACTION.create,
				PhotoPicker_DataModel.APPLICATION.property,
				uploadBatches[uploadIndex],
				(form.getFormElement(currentElementTag!!) as ImagePickerFormElement).imageNames
			)
		} else {
			// Final status for each Uri still selected, taken from this round's statuses; a Uri
			// without a status maps to "".
			val selectedItems =
				(form.getFormElement(currentElementTag!!) as ImagePickerFormElement).imageCounts
			val finalStatus = mutableMapOf<Uri, String>()
			selectedItems.forEach { uri, _ ->
				finalStatus[uri] = updated[uri] ?: ""
			}
			val failedUploads = finalStatus.filter { it.value == "FAIL" }
			// The dialog's cancel button drops failed pictures from the selection and its neutral
			// button retries them.
			if (isAdded && failedUploads.isNotEmpty()) {
				showDialog(
					requireContext(),
					stringRes(R.string.photoPicker_upload_part_error),
					errorMsg,
					R.drawable.cloud_cross,
					stringRes(R.string.common_confirm),
					stringRes(R.string.photoPicker_upload_error_delete),
					stringRes(R.string.furniture_form_picture_upload_again),
					cancelCallback = createDeleteFailedCallback(),
					neutralCallback = createRetryFailedCallback()
				)
			}
		}

	}

	/**
	 * Fills the form from the loaded item. A null item instead shows a dialog that cannot be
	 * cancelled and pops the fragment when dismissed. In both cases the spinner is hidden and the
	 * list is shown.
	 */
	override fun didRecieveDataUpdate(provideApprovalItem: ProvideApprovalItem?) {
		if (provideApprovalItem != null) {
			this.approvalItem = provideApprovalItem
			// getPicDesc() serves as the picture limit, both here and for maxImages below.
			reminderCount = provideApprovalItem.approvalPicForm?.getPicDesc() ?: 5
			form?.let {
				(it.getFormElement(FormTag.LandlordUploadDocHeader.ordinal) as ActiveLabelElement).primarySelection =
					getString(R.string.property_form_tNc_notes) to
							(getString(R.string.property_list_landlord_upload_doc) to getString(
								R.string.photoPicker_reminder
							).format(reminderCount.toString(), ""))
				// Non-PDF entries are keyed by their parsed uploadTempUrl across four maps (order,
				// id, status, file name); PDF entries go to a separate PdfFile list.
				val uploadedImgList = mutableListOf<PdfFile>()
				val reOrderUploadedImgwithID = mutableMapOf<Uri, Int>()
				val uploadedImageWithUri = mutableMapOf<Uri, String>()
				val uploadedImageWithUrl = mutableMapOf<Uri, String>()
				val uploadedImageWithFileName = mutableMapOf<Uri, String>()

				provideApprovalItem.approvalPicForm?.getPicFileName()?.let { uploadedPicList ->
					for (pos in 0..uploadedPicList.size.minus(1)) {
						uploadedPicList[pos]?.let { dd ->
							if (!dd.picIsPdf) {
								val uri = Uri.parse(dd.uploadTempUrl)
								// The position is 1-based and follows server order: the first
								// picture gets 1, the second gets 2, and so on.
								reOrderUploadedImgwithID[uri] = reOrderUploadedImgwithID.size + 1
								val uri2 = Uri.parse(dd.uploadTempUrl)
								uploadedImageWithFileName[uri2] = dd.picId.toString()
								val uri3 = Uri.parse(dd.uploadTempUrl)
								// "EXIST" marks a file already stored on the server. didSelectPic
								// then counts it as more to upload but does not queue it, because
								// its Uri is already in imageUrls.
								uploadedImageWithUri[uri3] = "EXIST"
								val uri4 = Uri.parse(dd.uploadTempUrl)
								uploadedImageWithUrl[uri4] = dd.picFileName
							} else {
								uploadedImgList.add(
									PdfFile(
										dd.picId.toString(),
										dd.picFileName,
										dd.uploadTempUrl,
										true
									)
								)
							}
						}
					}
				}
				val photoPicker = it.getFormElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement
				// documentMode, which enables the picture-or-PDF choice, comes from getPicId(),
				// and showModify comes from getIsPicPdf().
				photoPicker.documentMode = provideApprovalItem.approvalPicForm?.getPicId() ?: false
				photoPicker.showModify = provideApprovalItem.approvalPicForm?.getIsPicPdf() ?: false
				photoPicker.maxImages = provideApprovalItem.approvalPicForm?.getPicDesc() ?: 5
				// imageNames is replaced on every load. Thumbnails, URLs and positions are
				// replaced only when at least one picture exists, so otherwise the element keeps
				// its earlier values.
				photoPicker.imageNames = uploadedImageWithUri
				if (reOrderUploadedImgwithID.size > 0) {
					photoPicker.imageUrls = mutableMapOf()
					photoPicker.imageThumbnails = uploadedImageWithFileName
					photoPicker.imageUrls = uploadedImageWithUrl
					photoPicker.imageCounts = reOrderUploadedImgwithID
				}
				// Server PDFs fill the PDF list only when getPicId() is true, which matches
				// buildUploadJson, since it reads that list only when documentMode is set.
				if (provideApprovalItem.approvalPicForm?.getPicId() == true && uploadedImgList.size > 0) {
					val formUploadPDFElement =
						it.getFormElement(FormTag.LandlordUploadPDF.ordinal) as FormUploadPDFElement
					formUploadPDFElement.pdfs = uploadedImgList.toMutableList()
				}

				(it.getFormElement(FormTag.LandlordUploadDocReminerHeader.ordinal) as SpannableFormElement).title =
					provideApprovalItem.detailMessageContent
				(it.getFormElement(FormTag.LandlordUploadDocReminerFooter.ordinal) as SpannableFormElement).title =
					provideApprovalItem.detailFooterMessage
			}
		} else if (isAdded) {
			showDialog(
				requireContext(),
				message = resources.getString(R.string.error_property_list),
				confirm = resources.getString(R.string.common_confirm),
				dismissCallback = createPopAction(),
				cancelable = false
			)
		}
		requireBinding.loadingLayout.visibility = View.GONE
		requireBinding.recyclerView.visibility = View.VISIBLE
	}


	/**
	 * The picker closed without confirming, so its selection is written back to imageCounts and
	 * nothing is uploaded.
	 */
	override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
		selectedItems.forEach { (key,value)
			->
			Log.i(TAG,"didSelectCaneclPic key:$key value:$value")
		}
		val photoPicker = form?.getFormElement(currentElementTag!!) as ImagePickerFormElement?
		photoPicker?.imageCounts = selectedItems
	}


	/**
	 * Starts a new upload round. Each selected Uri not yet in imageUrls is marked PROGRESS and
	 * queued as its own batch, and then the first batch is sent. For example, with selection
	 * {A:1,B:2,C:3} and A already uploaded, two batches {B:2} and {C:3} are queued and {B:2} is
	 * sent.
	 */
	override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {
		uploadBatches.clear()
		uploadIndex = 0
		form?.let {
			Log.i(TAG, "didSelectPic :" + selectedItems.size)
			selectedItems.forEach { (key,value)
				->
				Log.i(TAG,"didSelectPic key:$key value:$value")
			}
			var hasUploadMore = false

			val uploadedImageWithUrl =
				(it.getFormElement(currentElementTag!!) as ImagePickerFormElement).imageNames.toMutableMap()
			val uploadedImageWithUri =
				(it.getFormElement(currentElementTag!!) as ImagePickerFormElement).imageUrls

			uploadedImageWithUri.forEach { (key,value)
				->
				Log.i(TAG,"uploadedImageWithUri - key:$key  value:$value")
			}
			// Only an uploaded picture whose status is DONE is skipped. Any other already-uploaded
			// picture (such as EXIST) sets hasUploadMore, but nothing is sent unless something was
			// queued.
			selectedItems.forEach lit@{ (uri, pos) ->
				// Newly added pictures are queued; already uploaded ones are skipped
				if (!uploadedImageWithUri.containsKey(uri)) {
					uploadedImageWithUrl[uri] = "PROGRESS"
					uploadBatches.add(mapOf(uri to pos))
				} else if (uploadedImageWithUrl[uri].equals("DONE")) {
					return@lit
				}
				hasUploadMore = true
			}
			(it.getFormElement(currentElementTag!!) as ImagePickerFormElement).imageUrls = uploadedImageWithUri
			(it.getFormElement(currentElementTag!!) as ImagePickerFormElement).imageCounts = selectedItems
			(it.getFormElement(currentElementTag!!) as ImagePickerFormElement).imageNames = uploadedImageWithUrl
			if (hasUploadMore && uploadBatches.size > 0) {
				photoModel?.submitPhotos(
					PhotoPicker_DataModel.ACTION.create,
					PhotoPicker_DataModel.APPLICATION.property,
					uploadBatches[uploadIndex],
					(it.getFormElement(currentElementTag!!) as ImagePickerFormElement).imageNames
				)
			}
		}
	}

	/**
	 * The success dialog cannot be cancelled. Dismissing it pops the fragment, and the delegate
	 * receives submitted = true.
	 */
	override fun didSubmitForm(message: String?) {
		if (this.isAdded) {
			submitted = true
			showDialog(
				requireContext(),
				message = approvalItem?.detailSubmitSuccessMessage,
				confirm = getString(R.string.common_confirm),
				dismissCallback = createPopAction(),
				cancelable = false
			)
		}
	}


	/**
	 * Appends each returned name and preview URL to the PDF adapter's current items and assigns
	 * the combined list back to the element. The spinner is hidden even when no PDF element was
	 * tapped.
	 */
	override fun didSubmitPDF(filenames: MutableMap<String, String>) {
		Log.i(TAG, "filenames :" + filenames.values)
		pdfElementTag?.let { tag ->
			val elementUploaded =
				form?.getFormElement(tag) as FormUploadPDFElement?
			val adapter = elementUploaded?.recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
			val list = adapter?.items?.toMutableList()
				?.toMutableList()
				?: mutableListOf()
			filenames.forEach { fileName, previewURL
				-> list.add(PdfFile(name = fileName, uploadTempUrl = previewURL)) }
			(form?.getFormElement(tag) as FormUploadPDFElement?)?.pdfs = list.toMutableList()
		}
		requireBinding.loadingLayout.visibility = View.GONE
	}

	/**
	 * Success of one photo batch. Returned names are added to imageUrls without overwriting
	 * existing entries, PROGRESS turns into DONE for the returned Uris, and then either the next
	 * batch is sent or the final failure check runs.
	 */
	override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
		form?.let {
			currentElementTag?.let { tag ->
				val existingNames =
					(it.getFormElement(tag) as ImagePickerFormElement).imageUrls.toMutableMap()
				for ((uri, name) in filenames) {
					if (!existingNames.containsKey(uri)) {
						existingNames[uri] = name
					}
				}
				(it.getFormElement(tag) as ImagePickerFormElement).imageUrls = existingNames
				Log.i(TAG, "didSubmitPhotos done")
				val doneUploadedImage = mutableMapOf<Uri, String>()
				val existingUriWithStatus =
					(it.getFormElement(tag) as ImagePickerFormElement).imageNames
				filenames.forEach { uri, _ ->
					for ((key, status) in existingUriWithStatus) {
						if (status == "PROGRESS" && key == uri) {
							doneUploadedImage[key] = "DONE"
							continue
						}
						doneUploadedImage[key] = status
					}
				}
				(it.getFormElement(tag) as ImagePickerFormElement).imageNames = doneUploadedImage
				// Moves on to the next queued batch; when the queue is used up, the final check
				// below runs instead.
				uploadIndex++
				if (uploadBatches.size > uploadIndex) {
					photoModel?.submitPhotos(
						PhotoPicker_DataModel.ACTION.create,
						PhotoPicker_DataModel.APPLICATION.property,
						uploadBatches[uploadIndex],
						(it.getFormElement(tag) as ImagePickerFormElement).imageNames
					)
				} else {
					// Same end-of-round check as didFailSubmitWithError: it collects the status of
					// each still-selected Uri and offers delete or retry if any is FAIL.
					val pl = (it.getFormElement(tag) as ImagePickerFormElement).imageCounts
					val finalResult = mutableMapOf<Uri, String>()
					pl.forEach { uri, _
						->
						finalResult[uri] = doneUploadedImage[uri] ?: ""
					}
					val failedUploads = finalResult.filter { entry -> entry.value == "FAIL" }
					if (isAdded && failedUploads.isNotEmpty()) {
						showDialog(
							requireContext(),
							stringRes(R.string.photoPicker_upload_part_error),
							title,
							R.drawable.cloud_cross,
							stringRes(R.string.common_confirm),
							stringRes(R.string.photoPicker_upload_error_delete),
							stringRes(R.string.furniture_form_picture_upload_again),
							cancelCallback = createDeleteFailedCallback(),
							neutralCallback = createRetryFailedCallback()
						)
					}
				}
			}
		}
	}

	/** The list row whose approval documents are provided here hears when they are uploaded. */
	fun attachBinder(binder: ProvideApprovalViewControllerDelegate?) = setDelegate(binder)

	fun setDelegate(delegate: ProvideApprovalViewControllerDelegate?) {
		this.delegate = delegate
	}


	/**
	 * Reads the newInstance arguments. The back-press callback is tied to this fragment's
	 * lifecycle and routes through createPopAction, so system back also informs the delegate.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			url = it.getString("url")
			adId = it.getString("adid")
		}
		activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				createPopAction().invoke()
			}
		})
	}

	/**
	 * Registered as a property initializer because registerForActivityResult must be called before
	 * the fragment is started. On RESULT_OK it shows the spinner, opens the chosen document
	 * through the content resolver, reads all of its bytes into memory and sends them to pdfModel.
	 * didSubmitPDF or didFailSubmitPDFWithError hides the spinner again.
	 */
	@SuppressLint("Range")
	private val pickFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { a ->
		if (a.resultCode == android.app.Activity.RESULT_OK) {
			Log.i(TAG, "myActivityLauncher")
			requireBinding.loadingLayout.visibility = View.VISIBLE
			a.data?.data?.let { uri ->

				val file = Uri.parse("$uri.pdf")
				file.let {
					val returnCursor: Cursor? =
						requireContext().contentResolver.query(uri, null, null, null, null)
					returnCursor?.let {
						if (it.moveToFirst()) {
							val nameIndex: Int = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
							it.getString(nameIndex)
							val r: ContentResolver? = requireContext().contentResolver
							val pfd = r?.openFileDescriptor(uri, "r", null)
							pfd?.let {
								val stream = FileInputStream(it.fileDescriptor)
								pdfModel?.submitPhotos(PDFUploadDataModel.ACTION.create,
									PDFUploadDataModel.APPLICATION.Property,
									stream.readBytes()
								)

								// The stream is closed only after submitPhotos has received the
								// byte array.
								stream.close()
							}
						}
						// The cursor is closed whether or not it had a first row.
						it.close()
					}
				}
			}
		} else {
			Log.i(TAG, "myActivityLauncher fail")
		}
	}


	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflated without attaching; the fragment manager adds the returned root.
		binding = ProvideApprovalBinding.inflate(inflater, container, false)
		val root = requireBinding.root
		return root
	}


	/**
	 * Shows the spinner until didRecieveDataUpdate hides it. The models get this fragment as
	 * delegate before any request, so every callback lands here.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireBinding.loadingLayout.visibility = View.VISIBLE
		photoModel = PhotoPicker_DataModel(requireContext()).apply {
			this.delegate = this@ProvideApprovalViewController
		}
		pdfModel = PDFUploadDataModel(requireContext()).apply {
			this.delegate = this@ProvideApprovalViewController
		}
		musicGroupdModel = ProvideApprovalDataModel(requireContext()).apply {
			this.delegate = this@ProvideApprovalViewController
		}

		// toolbarSetup (which also builds the form) runs on Main before the request runs on IO, so
		// the elements exist before didRecieveDataUpdate uses them.
		CoroutineScope(Dispatchers.Main).launch {
			toolbarSetup()
			withContext(Dispatchers.IO) {
				// A null url is sent as an empty string.
				musicGroupdModel?.requestData(url ?: "")
			}
		}
	}

	private fun createPopAction(): (() -> Unit) = { dismissController(this) }
	/**
	 * Does nothing if the fragment is detached. Otherwise it closes the keyboard, reports adId
	 * (empty if null) and submitted to the delegate, and pops the parent back stack.
	 */
	private fun dismissController(controller: ProvideApprovalViewController) {
		if (controller.isAdded) {
			controller.closeKeyboard()
			controller.delegate?.didDataUpdate(controller.adId.orEmpty(), controller.submitted)
			controller.parentFragmentManager.popBackStack()
		}
	}

	/**
	 * Nothing happens when no item or submit URL has loaded. formData must already have been
	 * filled by isValidForm, which both submit paths call first.
	 */
	private fun createSubmitAction(): (() -> Unit) = {
		approvalItem?.submitApprovalFormUrl?.let { submitUrl ->
			requireBinding.loadingLayout.visibility = View.VISIBLE
			musicGroupdModel?.submitForm(submitUrl, formData)
		}
	}

	/**
	 * Retry reruns checkUploadStatus, which offers retryFailedUploads once it finds a failed
	 * picture.
	 */
	private fun createRetryFailedCallback(): (() -> Unit) {
		return { checkUploadStatus() }
	}

	// Renumbers the selected pictures, keeping only those that were uploaded
	private fun createDeleteFailedCallback(): (() -> Unit) = {
		val reorderedItems = mutableMapOf<Uri, Int>()
		val selectedItems =
			(form?.getFormElement(currentElementTag!!) as ImagePickerFormElement?)?.imageCounts
		val uploadedFileNames =
			(form?.getFormElement(currentElementTag!!) as ImagePickerFormElement?)?.imageUrls
		var order = 1
		selectedItems?.forEach { selectedUri, _ ->
			uploadedFileNames?.forEach { uploadedUri, _ ->
				if (uploadedUri == selectedUri) {
					// Post-increment renumbers the surviving pictures from 1 in selection order.
					// For example, with selected {A:1,B:2,C:3} and only A and C uploaded, the
					// result is {A:1,C:2}.
					reorderedItems[selectedUri] = order++
				}
			}
		}
		(form?.getFormElement(currentElementTag!!) as ImagePickerFormElement?)?.onLoadComplete?.invoke()
		(form?.getFormElement(currentElementTag!!) as ImagePickerFormElement?)?.imageCounts = reorderedItems
	}

	private fun createOpenUrlCallback(s: String): () -> Unit =
		{ openUrlWithChooser(s, this@ProvideApprovalViewController) }

	/**
	 * In "HK" mode the intent is pinned to an installed browser from AppConfig.getBrowsers(); each
	 * match overwrites the last, so the last installed one in that list wins. The chooser is used
	 * if it resolves, otherwise the plain intent, and an ActivityNotFoundException is only logged.
	 */
	private fun openUrlWithChooser(url: String, controller: ProvideApprovalViewController) {

		val intent = Intent(Intent.ACTION_VIEW)
		if (AppPreferences.getString("CNorHKmode") == "HK") {
			AppConfig.getBrowsers().forEach { browserPackageName ->
				if (controller.isPackageInstalled(browserPackageName)) {
					intent.setPackage(browserPackageName)
				}
			}
		}
		intent.data = Uri.parse(url)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		try {
			val chooser = Intent.createChooser(
				intent,
				controller.getString(R.string.common_open_with)
			)
			if (chooser.resolveActivity(controller.requireActivity().packageManager) != null) {
				controller.startActivity(chooser)
			} else {
				controller.startActivity(intent)
			}
		} catch (e: ActivityNotFoundException) {
			Log.e(controller.TAG, "error : ${e.message}")
		}
	}

	/**
	 * Sets the title, a subtitle built from adId, the submit action and the back action, and then
	 * builds the form. Everything here touches views, so it has to run on the main thread.
	 */
	private fun toolbarSetup() {
		val viewBinding = requireBinding
		viewBinding.toolbar.titleContainer.visibility = View.VISIBLE
		viewBinding.toolbar.titleText.text = resources.getString(R.string.property_form_appproval)
		viewBinding.toolbar.subTitleText.apply {
			visibility = View.VISIBLE
			text = resources.getString(R.string.property_detail_adid, adId)
		}
		viewBinding.toolbar.submitText.apply {
			visibility = View.VISIBLE
			setOnClickListener(object : ThrottledClickListener() {
				override fun onThrottledClick(v: View) {
					// Short-circuit: upload status is checked only after the file count passes, so
					// at most one dialog appears.
					if (isValidForm() && checkUploadStatus()) {
						createSubmitAction().invoke()
					}
				}
			})
		}
		val backButton = viewBinding.toolbar.backContainer
		backButton.visibility = View.VISIBLE
		backButton.setOnClickListener(object : ThrottledClickListener() {
			override fun onThrottledClick(v: View) {
				// formData is non-empty only after a validation that passed the file count, so
				// only then does back ask for confirmation; otherwise it pops straight away.
				if (formData.size > 0) {
					this@ProvideApprovalViewController.showDialog(
						backButton.context,
						backButton.resources.getString(R.string.furniture_form_donate_reminder),
						backButton.resources.getString(R.string.form_confirm_discard_msg),
						confirm = backButton.resources.getString(R.string.common_confirm),
						cancel = backButton.resources.getString(R.string.common_cancel),
						dismissCallback = createPopAction()
					)
					return
				}
				createPopAction().invoke()
			}
		})
		setupForm()
	}

	/**
	 * Returns false and shows a notice if any picker in tags has a PROGRESS status. The labelled
	 * break leaves both loops at the first match.
	 */
	private fun isAllPicturesReady(): Boolean {
		var ready = true
		loop@ for (tag in tags) {
			val statuses = (form?.getFormElement(tag) as ImagePickerFormElement?)?.imageNames ?: mutableMapOf()
			for ((_, status) in statuses) {
				if (status == "PROGRESS") {
					ready = false
					break@loop
				}
			}
		}
		if (!ready) {
			showDialog(
				context,
				context?.getString(R.string.furniture_form_picture_not_ready),
				confirm = context?.getString(R.string.common_confirm)
			)
		}
		return ready
	}

	/**
	 * At least one picture or PDF is required; otherwise a dialog is shown. When the count passes,
	 * the JSON from buildUploadJson becomes formData's only entry, unless it is null.
	 */
	private fun isValidForm(): Boolean {
		formData.clear()
		var isValid: Boolean
		try {
			if (countUploadedFiles(FormTag.LandlordUploadDoc.ordinal, FormTag.LandlordUploadPDF.ordinal) == 0) {
				showDialog(
					context,
					context?.getString(R.string.property_list_landlord_upload_empty),
					confirm = context?.getString(R.string.common_confirm)
				)
				isValid = false
			} else {
				buildUploadJson(FormTag.LandlordUploadDoc, FormTag.LandlordUploadPDF)?.let {
					formData.add("approvalPicForm" to it)
				}
				isValid = true
			}
		} catch (e: Exception) {
			Log.e(TAG, "Klaxon error - $e")
			isValid = true
		}
		Log.i(TAG, "isValidForm - $isValid  formData:${formData.toJson()}")
		return isValid
	}

	// Returns false and shows a dialog while pictures are still uploading or some uploads failed
	private fun checkUploadStatus(): Boolean {
		val photoPicker = form?.getFormElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement?
		if (photoPicker != null) {
			// Any picture still uploading blocks submission; the dialog only has an OK button.
			val inProgress = photoPicker.imageNames.filter { it.value == "PROGRESS" }
			if (inProgress.isNotEmpty()) {
				val dialogTitle = stringRes(R.string.furniture_form_picture_not_ready)
				val dialog = AlertDialog.Builder(requireContext()).create()
				dialog.setTitle(dialogTitle)
				dialog.setIcon(R.drawable.upload_to_cloud)
				dialog.setButton(
					DialogInterface.BUTTON_POSITIVE,
					resources.getText(R.string.common_confirm)
				) { _, _ -> }
				dialog.show()
				return false
			}
			// Only failures among pictures still selected (imageCounts minus removedImages) block
			// submission. The copy keeps imageCounts itself unchanged.
			for ((uri, _) in addSelection(photoPicker.imageCounts.toMutableMap(), photoPicker.removedImages)) {
				if (photoPicker.imageNames[uri] == "FAIL") {
					val dialogTitle = stringRes(R.string.photoPicker_upload_part_error)
					val dialog = AlertDialog.Builder(requireContext()).create()
					dialog.setTitle(dialogTitle)
					dialog.setIcon(R.drawable.upload_to_cloud)
					dialog.setMessage(stringRes(R.string.furniture_form_picture_upload_again) + " ?")
					dialog.setButton(
						DialogInterface.BUTTON_NEGATIVE,
						resources.getText(R.string.common_cancel)
					) { _, _ -> }
					dialog.setButton(
						DialogInterface.BUTTON_POSITIVE,
						resources.getText(R.string.common_confirm)
					) { _, _ -> retryFailedUploads(photoPicker) }
					dialog.show()
					return false
				}
			}
		}
		return true
	}

	/**
	 * Rebuilds statuses for a retry. FAIL entries that still have a position become PROGRESS and
	 * are queued one per batch, FAIL entries without a position are left out, and all other
	 * statuses are copied. Since checkUploadStatus only reaches this after finding a FAIL Uri
	 * inside imageCounts, uploadBatches[0] exists.
	 */
	private fun retryFailedUploads(photoPicker: ImagePickerFormElement) {
		uploadBatches.clear()
		uploadIndex = 0
		val statusMap = mutableMapOf<Uri, String>()
		for ((uri, status) in photoPicker.imageNames) {
			if (status == "FAIL") {
				val pos = photoPicker.imageCounts[uri]
				if (pos != null) {
					statusMap[uri] = "PROGRESS"
					uploadBatches.add(mapOf(uri to pos))
				}
				continue
			}
			statusMap[uri] = status
		}
		photoPicker.imageNames = statusMap
		photoPicker.onImageNamesChanged?.invoke()
		photoModel?.submitPhotos(
			PhotoPicker_DataModel.ACTION.create,
			PhotoPicker_DataModel.APPLICATION.property,
			uploadBatches[uploadIndex],
			statusMap
		)
	}

	// Removes the deleted items from the given selection and returns it
	private fun addSelection(
		selectedItems: MutableMap<Uri, Int>,
		deleteItems: Map<Uri, Int>
	): Map<Uri, Int> {
		// Mutates and returns the map it was given, so callers pass a copy.
		deleteItems.forEach { deleteuri, _
			-> selectedItems.remove(deleteuri) }
		return selectedItems
	}

	/**
	 * Sums the PDF adapter's dataSet size and the picker's current selection size; any missing
	 * element, adapter or provider counts as 0.
	 */
	private fun countUploadedFiles(imgTag: Int, pdfTag: Int): Int {
		val adapter = (form?.getFormElement(pdfTag) as FormUploadPDFElement?)?.recyclerView?.adapter
				as? UploadPdfFormElement.PdfItemAdapter
		val pdfUploadCount = adapter?.dataSet?.size ?: 0
		val uploadedImageCount =
			(form?.getFormElement(imgTag) as ImagePickerFormElement?)?.imageCountProvider?.invoke()?.size ?: 0
		return pdfUploadCount + uploadedImageCount
	}

	/**
	 * Builds the form only when the fragment has a context. Elements appear in the order they are
	 * declared, and those that are looked up later are tagged with a FormTag ordinal. The custom
	 * view binders are registered after the form is built so that these element types can be
	 * rendered.
	 */
	private fun setupForm() {
		val context = context
		if (context != null) {
			requireBinding.recyclerView.layoutManager = LinearLayoutManager(context)
			form = form(
				requireBinding.recyclerView,
				object : OnFormElementValueChangedListener {
					override fun onValueChanged(formElement: BaseFormElement<*>) {
					}
				},
				true
			) {
				// Its text is filled later from detailMessageContent in didRecieveDataUpdate.
				customLabel(FormTag.LandlordUploadDocReminerHeader.ordinal) {
					e0(false)
					backgroundColor = requireContext().getColor(R.color.color_white)
					valueTextColor = requireContext().getColor(R.color.color_black)
				}
				// The reminder text is formatted with reminderCount and an empty second argument;
				// didRecieveDataUpdate sets it again once the real limit is known.
				activeLabel(FormTag.LandlordUploadDocHeader.ordinal) {
					title = getString(R.string.property_list_landlord_upload_doc)
					primarySelection = getString(R.string.property_form_tNc_notes) to
							(getString(R.string.property_list_landlord_upload_doc) to
									getString(R.string.photoPicker_reminder).format(reminderCount.toString(), ""))
					secondarySelection = "\u63d0\u793a" to
							(getString(R.string.property_list_landlord_upload_doc) to
									getString(R.string.property_list_landlord_upload_doc_remark))
					valueObservers.add { _, _ ->
						Log.i(TAG, "upload_doc activeLabel")
					}
				}
				// Tapping the picker records the element tags and checks capacity. In documentMode
				// it asks whether to add a picture or a PDF. The picture path needs storage
				// permission and no upload in progress, and then opens PickerFragment in the
				// form's fragment container, seeded with a copy of the current selection.
				newPhotoPicker(FormTag.LandlordUploadDoc.ordinal) {
					val photoPicker = this
					e0(false)
					Z(false)
					itemClickEnabled = true
					columnCount = 3
					documentMode = true
					labelText = requireContext().resources.getString(
						R.string.photoPicker_add,
						requireContext().resources.getString(R.string.common_picture_or_PDF)
					)
					// Uses the default limit of 3 until didRecieveDataUpdate sets maxImages from
					// the loaded item.
					maxImages = reminderCount
					valueObservers.add { _, element ->
						currentElementTag = element.tag
						pdfElementTag = FormTag.LandlordUploadPDF.ordinal
						if (canUploadMore(element.tag, FormTag.LandlordUploadPDF.ordinal)) {
							if (photoPicker.documentMode) {
								AlertDialog.Builder(requireContext())
									.setTitle(resources.getString(R.string.common_choose_file_type))
									.setPositiveButton(resources.getString(R.string.common_picture)) { _, _ ->
										val fragmentActivity = requireActivity()
										if (fragmentActivity.checkStoragePermission() && isAllPicturesReady()) {
											val picker = PickerFragment()
											picker.delegate = this@ProvideApprovalViewController
											picker.allowPdf = photoPicker.documentMode
											picker.maxCount = photoPicker.maxImages
											// The !! throws if the element has no
											// imageCountProvider; toMutableMap gives the picker
											// its own copy.
											picker.selectedItems = photoPicker.imageCountProvider?.invoke()!!.toMutableMap()
											photoPicker.onAddImage?.invoke()
											currentElementTag = element.tag
											addFragment(
												R.id.provide_approval_form_fragment_container,
												picker,
												childFragmentManager
											)
										}
									}
									.setNegativeButton(resources.getString(R.string.common_PDF)) { _, _ ->
										val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
										intent.type = "application/pdf"
										pickFileLauncher.launch(intent)
									}
									.setCancelable(true)
									.create()
									.show()
							} else {
								val fragmentActivity = requireActivity()
								if (fragmentActivity.checkStoragePermission() && isAllPicturesReady()) {
									val picker = PickerFragment()
									picker.delegate = this@ProvideApprovalViewController
									picker.maxCount = photoPicker.maxImages
									picker.allowPdf = false
									picker.selectedItems = photoPicker.imageCountProvider?.invoke()!!.toMutableMap()
									photoPicker.onAddImage?.invoke()
									addFragment(
										R.id.provide_approval_form_fragment_container,
										picker,
										childFragmentManager
									)
								}
							}
						} else {
							// Shown when the pictures and PDFs together have reached maxImages.
							showDialog(
								requireContext(),
								message = resources.getString(
									R.string.common_upload_max,
									photoPicker.maxImages.toString()
								),
								confirm = resources.getString(R.string.common_confirm)
							)
						}
					}
				}
				// VIEW opens the tapped PDF in PdfViewFragment through the parent fragment
				// manager. DELETE recomputes whether the picker may add more, because removing a
				// PDF frees a slot.
				uploadPDF(FormTag.LandlordUploadPDF.ordinal) {
					val pdfElement = this
					title = resources.getString(R.string.common_upload_pdf)
					e0(false)
					status = getString(R.string.property_list_agency_add)
					uploading = true
					valueObservers.add { _, _ ->
						when (pdfElement.action) {
							FormUploadPDFElement.ACTION.VIEW -> {
								pdfElement.pdf?.let { pdfFile ->
									val pdfFragment = PdfViewFragment.newInstance(
										pdfFile.uploadTempUrl ?: "",
										pdfFile.name ?: "",
										pdfFile.name
									)
									replaceFragment(
										R.id.provide_approval_form_fragment_container,
										pdfFragment,
										parentFragmentManager,
										pdfFragment.fragmentTag()
									)
								}
							}
							FormUploadPDFElement.ACTION.DELETE -> {
								(this@form.getFormElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement)
									.allowAdd = canUploadMore(
									FormTag.LandlordUploadDoc.ordinal,
									FormTag.LandlordUploadPDF.ordinal
								)
							}
							else -> {}
						}
					}
				}
				requiredHeader {
					e0(false)
					Z(false)
					f0(false)
				}
				// Runs the same validation and upload checks as the toolbar's submit text.
				button {
					E0(getString(R.string.common_submit))
					F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
					backgroundColor = ContextCompat.getColor(requireContext(), R.color.color_hse28green)
					e0(false)
					valueObservers.add { _, _ ->
						Log.i(TAG, "nextAction :")
						if (isValidForm() && checkUploadStatus()) {
							createSubmitAction().invoke()
						}
					}
				}
				requiredHeader {
					G0(false)
				}
				// Closes the keyboard and opens the item's whatsappUrl through openUrlWithChooser;
				// it does nothing before the item loads or when the URL is null.
				button {
					E0(
						resources.getString(
							R.string.property_form_appproval_whatsapp,
							resources.getString(R.string.app_name)
						)
					)
					F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
					backgroundColor = ContextCompat.getColor(requireContext(), R.color.color_whatsapp_Lightgreen)
					e0(false)
					valueObservers.add { _, _ ->
						Log.i(TAG, "nextAction :")
						closeKeyboard()
						approvalItem?.whatsappUrl?.let { whatsappUrl ->
							createOpenUrlCallback(whatsappUrl).invoke()
						}
					}
				}
				requiredHeader {
					e0(false)
					Z(false)
					f0(false)
				}
				customLabel(FormTag.LandlordUploadDocReminerFooter.ordinal) {
					e0(false)
					backgroundColor = requireContext().getColor(R.color.color_white)
					valueTextColor = requireContext().getColor(R.color.color_black)
				}
				requiredHeader {
					e0(false)
					Z(false)
					f0(false)
				}
			}
			form?.let { formBuilder ->
				formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
				formBuilder.registerCustomViewBinder(FormCustomSegmentBinder(context, formBuilder, null).renderer)
				formBuilder.registerCustomViewBinder(
					TablePairFormBinder(formBuilder, null).get()
				)
				formBuilder.registerCustomViewBinder(CategoryFormElements(context, formBuilder, null).renderer)
				formBuilder.registerCustomViewBinder(BrandFormElements(context, formBuilder, null).renderer)
				formBuilder.registerCustomViewBinder(FormActiveLabelBinder(context, formBuilder, parentFragmentManager, null).rendererAdapter)
				formBuilder.registerCustomViewBinder(CustomEditTextRenderer(context, formBuilder, null).viewBinder)
				formBuilder.registerCustomViewBinder(
					PhotoPickerFormBuilder(context, formBuilder, R.layout.form_element_photo_picker_two).renderer
				)
				formBuilder.registerCustomViewBinder(UploadPdfFormElement(context, formBuilder, null).renderer)
				formBuilder.registerCustomViewBinder(FormLabelBinder(context, formBuilder, null).viewRenderer())
				formBuilder.registerCustomViewBinder(FormNumberedHeaderBinder(context, formBuilder, null).renderer)
			}
		}
	}

	/**
	 * True while pictures plus PDFs are below maxImages; a missing picker makes the limit 0, so it
	 * returns false. For example, with a limit of 5, two PDFs and two pictures give 4 < 5 (true),
	 * and a third picture gives 5 < 5 (false).
	 */
	private fun canUploadMore(imgTag:Int,pdfTag:Int) : Boolean {
		val maxCount = (form?.getFormElement(imgTag) as ImagePickerFormElement?)?.maxImages
		val uploadedPDFList = (form?.getFormElement(pdfTag) as FormUploadPDFElement?)?.recyclerView?.adapter
				as? UploadPdfFormElement.PdfItemAdapter
		val pdfUploadCount = uploadedPDFList?.items?.size ?: 0

		val uploadedImageList =
			(form?.getFormElement(imgTag) as ImagePickerFormElement?)?.imageCountProvider?.invoke()?.size ?: 0
		return (pdfUploadCount+uploadedImageList) < (maxCount ?: 0)
	}

	/**
	 * Builds the JSON array sent as "approvalPicForm". Picture positions come from imageIndices,
	 * or from imageCounts when that is empty, and are emitted in ascending position, skipping any
	 * Uri in removedImages. PDF entries are appended after them when documentMode is set. Returns
	 * null if Gson throws.
	 */
	fun buildUploadJson(tag1:FormTag, tag2:FormTag?) : String? {

		val formDataList = mutableListOf<Map<String, String>>()

		this.form?.let {
			val uploadedElement = it.getFormElement(tag1.ordinal) as ImagePickerFormElement
			var uploadedImage: Map<Uri, Int> = uploadedElement.imageIndices
			if (uploadedElement.imageIndices.size == 0) {
				uploadedImage = uploadedElement.imageCounts
			}
			val uploadedImageWithTimeStamp = uploadedElement.removedImages
			val uploadedImageTyp = uploadedElement.imageUrls
			val pic_id = uploadedElement.imageThumbnails
			val locMap = uploadedElement.imageTitles
			val isPDFExist = uploadedElement.documentMode
			// Each pass emits the picture whose position equals currentTime. For example,
			// {A:2,B:1} yields B's entry and then A's.
			for (currentTime in 1..(uploadedImage?.size ?: 0)) {
				uploadedImage?.forEach { (uri, sTime) ->
					if (sTime == currentTime) {
						if (uploadedImageWithTimeStamp[uri] == null) {
							val t = mutableMapOf<String, String>()
							t["pic_id"] = pic_id[uri] ?: ""
							t["pic_file_name"] = uploadedImageTyp[uri] ?: ""
							// imageTitles supplies a pair per Uri: its first value becomes
							// pic_loc_id and its second becomes pic_desc.
							t["pic_loc_id"] = locMap[uri]?.first ?: ""
							t["pic_desc"] = locMap[uri]?.second ?: ""
							t["pic_file_extension"] = "jpg"
							t["pic_is_pdf"] = "0"
							formDataList.add(t)
						}
					}
				}
			}
			if (isPDFExist && tag2 != null) {
				val tT = it.getFormElement(tag2.ordinal) as FormUploadPDFElement
				val adapter = tT.recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
				for (a in adapter?.items ?: mutableListOf()) {
					val t = mutableMapOf<String, String>()
					t["pic_id"] = a.id ?: ""
					t["pic_file_name"] = a.name ?: ""
					t["pic_loc_id"] = ""
					t["pic_desc"] = ""
					t["pic_file_extension"] = "pdf"
					t["pic_is_pdf"] = "1"
					formDataList.add(t)
				}
			}
		}
		Log.i(TAG, "reOrderUploadedImage - $formDataList")
		val data = try {
			Gson().toJson(formDataList)
		} catch (e:Exception) {
			Log.e(TAG, "Klaxon error - $e")
			null
		}
		return data
	}

	/**
	 * Scans every installed application for an exact package-name match; with no package manager,
	 * the list is empty and the result is false.
	 */
	private fun isPackageInstalled(targetPackage: String): Boolean {
		val packages = requireActivity().packageManager?.getInstalledApplications(0) ?: mutableListOf()
		var s = false
		for (packageInfo in packages) {
			if (packageInfo.packageName == targetPackage){
				s = true
			}
		}
		return s
	}
}
