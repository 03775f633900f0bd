/*
 * Runs a real-name registration form: a RecyclerView form with Chinese and English name fields,
 * each with a character counter, and two proof sections that each pair an image picker with a PDF
 * list. Data model callbacks drive it: didRecieveDataUpdate picks new_ or edit from the first
 * contact id and requests form data, and didLoadFormData sets the approval flag and fills the
 * fields. Picked files upload at once, with each image's status kept per URI in the picker's
 * imageNames map. Submitting runs isFormValid to rebuild formDataList, which createSubmitAction
 * hands to dataModel.submitForm; currentFormTag and pdfFormTag route upload callbacks to the right
 * element.
 */
package com.torsavio.hse28_2.member.realnameregistration.viewcontroller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.newPhotoPicker
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.uploadPDF
import com.torsavio.hse28_2.member.realnameregistration.model.RealNameRegisDataModel
import com.torsavio.hse28_2.member.realnameregistration.model.RealNameRegisDataModelDelegate
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form
import com.thejuki.kformmaster.helper.header
import com.thejuki.kformmaster.helper.textView
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormTextViewElement
import app.binding.RealNameRegisFormBinding
import form.FormData
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.PdfFile
import app.form2.UploadPdfFormElement
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import app.swipe.ActionRunner
import insets.EdgeInsets
import hk.com.squarefoot.app.R
import java.io.FileInputStream
import pdf.PdfViewFragment
import prefs.AppPreferences
import realname.RealNameRegistration

/**
 * Bundle keys for the two optional fragment arguments; onCreate copies their strings into param1
 * and param2, and both stay null when no arguments were given.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class RealNameRegisFormViewController : ErrorHandlingFragment(),
    PhotoPicker_DataModelDelegate,
    Picker_ViewControllerDelegate,
    RealNameRegisDataModelDelegate, PDFUploadDataModelDelegate {
    var param1: String? = null
    var param2: String? = null
    /**
     * Becomes true only in didLoadFormData when approvalStatus is exactly "APPROVED" and is never
     * set back to false here. Its negation goes into the name fields, both pickers' enabled flag
     * and the submit controls, and it keeps the toolbar submit text hidden.
     */
    private var isApproved: Boolean = false
    /**
     * Set in onCreateView; the binding getter below forces it non-null, so binding may only be
     * read once onCreateView has run.
     */
    private var _binding: RealNameRegisFormBinding? = null
    /**
     * One listener instance is added to both the parent and the child fragment manager, so every
     * removal must target both, as createBackAction and onDestroyView do.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    
    /**
     * Each entry's ordinal is the tag of one form element, so reordering entries changes every
     * tag, and value is the server form key. isFormValid copies a field into formDataList only
     * when tagValue gives a non-empty key; for example ContactNameEng has ordinal 4 and key
     * "contact_name_eng", while ContactNameChiCounter, ordinal 5, has no key and is skipped.
     */
    enum class FormTag(val value: String) {
        Reminder(""),
        ContactstatusDescHeader(""),
        ContactstatusDesc(""),
        ContactNameChi("contact_name"),
        ContactNameEng("contact_name_eng"),
        ContactNameChiCounter(""),
        ContactNameEngCounter(""),
        ContactApprovalLetterHeader(""),
        ContactIdentityPic("identityPicForm"),
        ContactIdentityPDF(""),
        ContactNamecardPicHeader(""),
        ContactAddressPic("addressPicForm"),
        ContactAddressPDF(""),
        submit("")

    }
    enum class Approval_STATUS {
        APPROVED,
        WAIT,
    }

    /**
     * Holds the runner created in onViewCreated, which is handed a back action there.
     */
    private var actionRunner: ActionRunner? = null
    /**
     * Assigned in setupRecycler; every data model callback and helper below reads it, so none of
     * them may run before setupRecycler has built the form.
     */
    private lateinit var formBuilder: FormBuildHelper
    private var photoPickerModel: PhotoPicker_DataModel? = null
    private var pdfUploadModel: PDFUploadDataModel? = null
    private var dataModel: RealNameRegisDataModel? = null
    private var delegate: RealNameRegisFormViewControllerDelegate? = null
    /**
     * Tag of the image picker that picker and upload callbacks act on. A picker's value observer
     * and validateTag set it; didSelectPic, didSubmitPhotos, didFailSubmitWithError and the retry
     * and upload-error actions read it with !!, so they need it set first.
     */
    private var currentFormTag: Int? = null
    private var contactId: String? = null
    /**
     * Null until didRecieveDataUpdate stores new_ or edit; it picks the discard message, the
     * submit button text and the contact_id and mode entries of formDataList.
     */
    private var action: RealNameRegisDataModel.ACTION? = null
    /**
     * Tag of the PDF list that didSubmitPDF appends to; each picker's observer sets it to its own
     * paired PDF tag before the PDF chooser can be opened.
     */
    private var pdfFormTag: Int? = null
    private var formData: FormData? = null
    /**
     * Contact id from the last successful submit; createBackAction reports it to the delegate, or
     * an empty string when nothing was submitted or the reply held no contact.
     */
    private var lastSubmittedId: String? = null

    /**
     * The two image picker tags that checkImagesReady scans for uploads still in progress.
     */
    private val imageTagIds: List<Int> by lazy {
        listOf(
           FormTag.ContactIdentityPic.ordinal,
           FormTag.ContactAddressPic.ordinal
        )
    }

    /**
     * Serves as log tag, as the StatService page name and as the fragment tag that
     * backStackListener compares against.
     */
    val logTagName: String = "RealNameRegisFormVC"

    val binding: RealNameRegisFormBinding get() = _binding!!

    /**
     * Ordered key and value pairs for the submit request; isFormValid clears and refills it on
     * every call, and createSubmitAction sends whatever it holds, so the two must run in that
     * order.
     */
    private val formDataList: MutableList<Pair<String, String>> = mutableListOf()

    private val uriNames = mutableMapOf<Uri, String>()
    private val uriIds = mutableMapOf<Uri, String>()

    private val reserved = 2
    /**
     * Length limits for the names: the Chinese limit feeds the builder and its counter text, and
     * the English bounds are checked in validateEngName, where a 2-character name fails the
     * minimum of 3.
     */
    private val chiNameMaxLength = 6
    private val engNameMinLength = 3
    private val engNameMaxLength = 50

    /**
     * The delegate receives didDataUpdate from createBackAction every time the form closes.
     */
    fun setDelegateFor(delegate: RealNameRegisFormViewControllerDelegate?) {
        this.delegate = delegate
    }

    /**
     * The back callback is registered with this fragment as lifecycle owner, so the dispatcher
     * only calls it while the fragment is started and drops it when the fragment is destroyed. A
     * system back press closes the form directly through createBackAction, with no discard prompt.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        activity?.onBackPressedDispatcher?.apply {
            addCallback(this@RealNameRegisFormViewController, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    createBackAction().invoke()
                }
            })
        }
    }

    /**
     * Inflates the layout without attaching it; the returned root becomes the fragment's view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = RealNameRegisFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Detaches the shared back stack listener from both managers and drops the three models;
     * onViewCreated creates new ones whenever a view is built again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        backStackListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
            childFragmentManager.removeOnBackStackChangedListener(it)
        }
        photoPickerModel = null
        dataModel = null
        pdfUploadModel = null
    }

    /**
     * Ends the StatService page timing begun in onResume, only when the "baiduAnalytics"
     * preference is on and the fragment is attached, matching the start condition.
     */
    override fun onPause() {
        super.onPause()
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageEnd(requireContext(), logTagName)
            }
        }
    }

    /**
     * Logs a screen view on every resume, then starts StatService page timing under the same
     * conditions that onPause uses to end it.
     */
    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, logTagName + "_onResume")
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), logTagName)
            }
        }
    }

    /**
     * Order matters here: the models are created and given this fragment as delegate before the
     * form is built, and setupRecycler must finish before loadFormData, because the data callbacks
     * read the lateinit formBuilder.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fragment just created (configuration changes might lead to a recreation anew)
        AppUtils.logFragmentScreenView(this, logTagName)
        // Fragment will get recreated after an orientation change (view destroyed - created)
        if (savedInstanceState != null) {
            // On a restore the parent back stack is popped at once, and the rest of the setup
            // still runs.
            parentFragmentManager.popBackStackImmediate()
        }
        // The loading overlay stays up until didLoadFormData or didFailWithError hides it.
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, true) }
        photoPickerModel = PhotoPicker_DataModel(requireContext())
        photoPickerModel?.delegate = this

        pdfUploadModel = PDFUploadDataModel(requireContext())
        pdfUploadModel?.delegate = this

        dataModel = RealNameRegisDataModel(requireContext())
        dataModel?.setDelegate(this)

        // With no action yet it closes at once; for new_ or edit it shows a confirm dialog with
        // the matching discard message and passes createBackAction as the closing callback.
        val back: View.OnClickListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (action == null) {
                    createBackAction().invoke()
                } else {
                    when (action) {
                        RealNameRegisDataModel.ACTION.new_ -> {
                            AppUtils.showAlertDialog(
                                this@RealNameRegisFormViewController,
                                requireContext(),
                                getString(R.string.furniture_form_donate_reminder),
                                getString(R.string.form_confirm_discard_msg),
                                null,
                                getString(R.string.common_confirm),
                                getString(R.string.common_cancel),
                                null,
                                null,
                                null,
                                createBackAction()
                            )
                        }
                        RealNameRegisDataModel.ACTION.edit -> {
                            AppUtils.showAlertDialog(
                                this@RealNameRegisFormViewController,
                                requireContext(),
                                getString(R.string.furniture_form_donate_reminder),
                                getString(R.string.form_confirm_discard_changes_msg),
                                null,
                                getString(R.string.common_confirm),
                                getString(R.string.common_cancel),
                                null,
                                null,
                                null,
                                createBackAction()
                            )
                        }
                        // The outer if already handles null; this branch only makes the when
                        // exhaustive over the nullable enum.
                        null -> {
                        }
                    }
                }
            }
        }
        // Submits only when isFormValid passes, which also rebuilds formDataList just before
        // createSubmitAction reads it.
        val submit: View.OnClickListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (isFormValid()) {
                    createSubmitAction().invoke()
                }
            }
        }

        // Set up the toolbar buttons and title.
        binding.realNameRegisFormToolbar.apply {
            rlToolBarBack.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    createBackAction().invoke()
                }
            })
            tvToolBarTitle.text = AppUtils.getSafeContext(this@RealNameRegisFormViewController)
                ?.getString(R.string.real_name_regis)
            // Hidden until didLoadFormData shows it for forms that are not approved.
            tvToolBarSubmit.visibility = View.GONE
            tvToolBarSubmit.setOnClickListener(submit)
        }

        // The runner receives a back action right after the toolbar is set up; a fresh runner
        // receives another whenever the listener below finds this fragment on top.
        actionRunner = ActionRunner()
        actionRunner?.run(createBackAction())
        // On any back stack change in either manager, takes the last fragment in the parent
        // manager, ignoring Glide's helper fragment tagged "com.bumptech.glide.manager", and acts
        // only when that tag equals logTagName, that is when this form is topmost again.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            if (isAdded) {
                val fragmentIndex =
                    parentFragmentManager.fragments.filter { it.tag != "com.bumptech.glide.manager" }
                        .last().tag
                val isLast = fragmentIndex == logTagName
                if (isLast) {
                    Log.i(logTagName, "$logTagName addOnBackStackChangedListener - fragmentIndex isLast:$fragmentIndex")
                    ActionRunner().run(createBackAction())
                }
            }
        }
        // Registration needs the fragment attached, since both fragment manager getters throw when
        // it is not.
        if (isAdded) {
            parentFragmentManager.addOnBackStackChangedListener(backStackListener!!)
            childFragmentManager.addOnBackStackChangedListener(backStackListener!!)
        }

        // The form must exist before loadFormData, because its callbacks look up elements through
        // formBuilder.
        setupRecycler()
        dataModel?.loadFormData()
    }

    /**
     * Each call builds a new closure. It hides the keyboard, requests a pop of the parent back
     * stack, detaches the listener from both managers while the fragment is still attached, and
     * then always notifies the delegate, passing lastSubmittedId or an empty string.
     */
    private fun createBackAction(): () -> Unit = {
        AppUtils.hideKeyboardForFragment(this)
        parentFragmentManager.popBackStack()
        // Remove backstack listener after fragment closed
        val listener = backStackListener
        if (listener != null && isAdded) {
            parentFragmentManager.removeOnBackStackChangedListener(listener)
            childFragmentManager.removeOnBackStackChangedListener(listener)
        }
        delegate?.didDataUpdate(lastSubmittedId ?: "")
    }

    /**
     * Shows the loading overlay and sends the current action with formDataList; callers run
     * isFormValid first so the list matches what is on screen.
     */
    private fun createSubmitAction(): () -> Unit = {
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, true) }
        dataModel?.submitForm(action, formDataList)
    }

    /**
     * Retry step of the upload error dialog: validateTag on the current picker finds the entries
     * just marked "FAIL" and offers the resubmit prompt again.
     */
    private fun createRetryAction(): () -> Unit = {
        validateTag(currentFormTag!!)
    }

    // Keeps only the selected images that are already uploaded and refreshes the picker.
    private fun createUploadErrorAction(): () -> Unit = {
        val currentSelectedUriSet = mutableMapOf<Uri, Int>()
        val uriNameMap =
            formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageCounts
        val uriUrlMap =
            formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageUrls
        uriNameMap.forEach { selectedUri, counter ->
            uriUrlMap.forEach { uploadedUri, _ ->
                if (uploadedUri == selectedUri) {
                    // For example, with imageCounts {A:1, B:2} and only A present in imageUrls,
                    // the kept map is {A:1}; B is dropped and nothing is renumbered, so if only B
                    // had uploaded the result would be {B:2}.
                    currentSelectedUriSet[selectedUri] = counter
                }
            }
        }
        formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).onAddImage?.invoke()
        formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageCounts = (
            currentSelectedUriSet
        )
    }

    /**
     * Returns the lazily built list of both picker tags.
     */
    private fun getImageTagIdList(): List<Int> {
        return imageTagIds
    }

    /**
     * Sets up the list, builds every form element with its observers, and then registers the
     * custom view binders that render them.
     */
    private fun setupRecycler() {
        binding.realNameRegisFormRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.realNameRegisFormRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical movement clears focus and hides the keyboard; scrolls with a dy of
                // 0 leave focus alone.
                if (dy != 0) {
                    requireView().clearFocus()
                    AppUtils.hideKeyboardForFragment(this@RealNameRegisFormViewController)
                }
            }
        })


        formBuilder = form(
            binding.realNameRegisFormRecyclerView,
            object : OnFormElementValueChangedListener {
                // The shared change listener does nothing; each element's own valueObservers carry
                // its behaviour.
                override fun onValueChanged(formElement: BaseFormElement<*>) {
                }
            },
            true
        ) {

            // Its title and visibility are set later in didRecieveDataUpdate from the server
            // notes.
            customLabel(FormTag.Reminder.ordinal) {
                e0(false)
                Y(
                    AppUtils.getSafeContext(this@RealNameRegisFormViewController)?.getColor(
                        R.color.color_SuperLightBrowze
                    ) ?: Color.TRANSPARENT
                )
                B0(
                    AppUtils.getSafeContext(this@RealNameRegisFormViewController)?.getColor(
                        R.color.color_golden2
                    ) ?: Color.TRANSPARENT
                )
                G0(false)
            }

            // Header and label for the status description; bindFormData fills the label and passes
            // both whether statusDesc is non-empty.
            requiredHeader(FormTag.ContactstatusDescHeader.ordinal) {
                title = getString(R.string.member_property_contact_status)
                e0(false)
                Z(false)
            }

            customLabel(FormTag.ContactstatusDesc.ordinal) {
                e0(false)
                // Evaluated once when the form is built; on the first build action is still null,
                // so this passes false, and bindFormData later passes a value based on statusDesc.
                G0(this@RealNameRegisFormViewController.action == RealNameRegisDataModel.ACTION.edit)
            }

            requiredHeader {
                title = getString(R.string.contactInfo_name)
                e0(false)
                Z(false)
                showAsterisk = true
            }

            // Each change recomputes containerVisible, true only for non-empty text while the
            // element is editable and the form is not approved, and rewrites the counter; three
            // characters give "3/6".
            customEditText(FormTag.ContactNameChi.ordinal) {
                i0(Gravity.START)
                f0(false)
                e0(false)
                Z(false)
                w0(chiNameMaxLength)
                x0(2)
                s0(1)
                n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_chi) + ")")
                q0(EditorInfo.IME_ACTION_DONE)
                valueObservers.add { newValue, element ->
                    containerVisible = (newValue?.length ?: 0) > 0 && editable && !isApproved
                    // The counter is looked up by tag on every change rather than kept in a field,
                    // so it must keep the ContactNameChiCounter tag.
                    val nameChiCounter = this@form.getFormElement<FormTextViewElement>(FormTag.ContactNameChiCounter.ordinal)
                    nameChiCounter.formValue = (newValue?.length ?: 0).toString() + "/" + chiNameMaxLength
                }
            }
            // Starts at "0/6"; only the Chinese name's observer updates it, so its own observer is
            // empty.
            textView(FormTag.ContactNameChiCounter.ordinal) {
                i0(Gravity.END)
                e0(true)
                title = getString(R.string.form_translate_chi)
                B0(Color.GRAY)
                A0(Color.GRAY)
                formValue = "0" + "/" + chiNameMaxLength
                j0(false)
                y0(false)
                v0(EdgeInsets(16, 3, 16, 0))
                valueObservers.add { newValue, element -> }
            }

            // Besides the counter update, each change runs validateEngName, so the error text
            // follows the typing; 12 characters give the counter "12/50".
            customEditText(FormTag.ContactNameEng.ordinal) {
                i0(Gravity.START)
                f0(false)
                e0(false)
                Z(false)
                w0(engNameMaxLength)
                x0(80)
                n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_eng) + ")")
                q0(EditorInfo.IME_ACTION_DONE)
                valueObservers.add { newValue, element ->
                    containerVisible = (newValue?.length ?: 0) > 0 && editable && !isApproved
                    validateEngName(element)
                    val nameEngCounter = this@form.getFormElement<FormTextViewElement>(FormTag.ContactNameEngCounter.ordinal)
                    nameEngCounter.formValue = (newValue?.length ?: 0).toString() + "/" + engNameMaxLength
                }
            }
            // Starts at "0/50" and is updated only by the English name's observer.
            textView(FormTag.ContactNameEngCounter.ordinal) {
                i0(Gravity.END)
                e0(true)
                title = getString(R.string.form_translate_eng)
                B0(Color.GRAY)
                A0(Color.GRAY)
                formValue = "0" + "/" + engNameMaxLength
                j0(false)
                y0(false)
                v0(EdgeInsets(16, 3, 16, 0))
                valueObservers.add { newValue, element -> }
            }
            requiredHeader {
                title = AppUtils.getSafeContext(this@RealNameRegisFormViewController)
                    ?.getString(R.string.real_name_regis_upload_proof_id)
                e0(false)
                Z(false)
                showAsterisk = true
            }
            // The maximum of 1 and documentMode here are defaults that bindFormData replaces with
            // the server's maxPic and isAcceptPdf. The observer marks this picker and its PDF list
            // as current before any dialog, so the picker and upload callbacks that follow land
            // here.
            newPhotoPicker(FormTag.ContactIdentityPic.ordinal) {
                e0(false)
                Z(false)
                singleChoice = true
                columnCount = 3
                documentMode = true
                labelText = requireContext().resources.getString(
                    R.string.photoPicker_add,
                    requireContext().resources.getString(R.string.common_picture_or_PDF)
                )
                maxImages = 1
                valueObservers.add { newValue, element ->
                    currentFormTag = element.tag
                    val pdfTag = FormTag.ContactIdentityPDF
                    pdfFormTag = pdfTag.ordinal
                    // Check the allowed count of pictures and PDF files together
                    val canAddMore = canAddMoreFiles(element.tag, pdfTag.ordinal)

                    if (canAddMore) {
                        // When PDFs are accepted the user first chooses between a picture and a
                        // PDF; otherwise the image picker opens directly.
                        if (documentMode) {
                            AlertDialog.Builder(requireContext())
                                .setTitle(resources.getString(R.string.common_choose_file_type))
                                .setPositiveButton(resources.getString(R.string.common_picture)) { dialog, which ->
                                    if (AppUtils.ensurePhotoPermission(requireActivity()) && checkImagesReady()) {
                                        val pickerFragment =
                                            PickerFragment()
                                        pickerFragment.setDelegate(this@RealNameRegisFormViewController)
                                        val pdfAdapter = this@form.getFormElement<FormUploadPDFElement>(
                                            FormTag.ContactIdentityPDF.ordinal
                                        ).recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
                                        // The picker's limit leaves room for listed PDFs:
                                        // maxImages 3 with one PDF allows at most 2 selected
                                        // images.
                                        pickerFragment.setMaxSelection(maxImages - (pdfAdapter?.items?.size ?: 0))
                                        pickerFragment.setMultiSelect(false)
                                        // The current selection is passed in so the picker starts
                                        // from it; the result returns through didSelectPic or
                                        // didSelectCaneclPic.
                                        pickerFragment.setSelectedItems(imageCountProvider?.invoke()!!)
                                        onAddImage?.invoke()
                                        // The picker replaces the content of the form's fragment
                                        // container through the child manager, whose changes
                                        // backStackListener also watches.
                                        AppUtils.replaceFragment(
                                            R.id.real_name_regis_form_fragment_container,
                                            pickerFragment,
                                            childFragmentManager
                                        )
                                    }
                                }
                                .setNegativeButton(resources.getString(R.string.common_PDF)) { dialog, which ->
                                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                                    intent.type = "application/pdf"
                                    pdfPickerLauncher.launch(intent)
                                }
                                .setCancelable(true)
                                .create().show()
                        } else {
                            if (AppUtils.ensurePhotoPermission(requireActivity()) && checkImagesReady()) {
                                val pickerFragment =
                                    PickerFragment()
                                pickerFragment.setDelegate(this@RealNameRegisFormViewController)
                                pickerFragment.setMaxSelection(maxImages)
                                pickerFragment.setMultiSelect(false)
                                pickerFragment.setSelectedItems(imageCountProvider?.invoke()!!)
                                onAddImage?.invoke()
                                AppUtils.replaceFragment(
                                    R.id.real_name_regis_form_fragment_container,
                                    pickerFragment,
                                    childFragmentManager
                                )
                            }
                        }
                    } else {
                        AppUtils.showAlertDialog(
                            this@RealNameRegisFormViewController,
                            requireContext(),
                            null,
                            resources.getString(
                                R.string.common_upload_max,
                                maxImages.toString()
                            ),
                            null,
                            resources.getString(R.string.common_confirm)
                        )
                    }
                }
            }
            // The observer reacts to the element's own action: VIEW opens the tapped PDF in a
            // viewer through the parent manager, and DELETE recomputes whether the paired picker
            // has room and passes that result to it.
            uploadPDF(FormTag.ContactIdentityPDF.ordinal) {
                title = resources.getString(R.string.common_upload_pdf)
                e0(false)
                status =
                    getString(R.string.property_list_agency_add)
                dragEnabled = true
                valueObservers.add { newValue, element ->
                    when (action) {
                        // Inside this builder block, action refers to the element's
                        // FormUploadPDFElement action, not the fragment's field of the same name.
                        FormUploadPDFElement.ACTION.VIEW -> {
                            // handle VIEW PDF
                            pdf?.also { pdf ->
                                val pdfViewFragment = PdfViewFragment.newInstance(
                                    url = pdf.uploadTempUrl ?: "",
                                    title = pdf.name ?: "",
                                    subTitle = pdf.name
                                )
                                AppUtils.showFragment(
                                    showView = R.id.real_name_regis_form_fragment_container,
                                    withFragment = pdfViewFragment,
                                    fromMgr = parentFragmentManager,
                                    withTag = pdfViewFragment.logTag
                                )
                            }
                        }
                        FormUploadPDFElement.ACTION.DELETE -> {
                            // handle DELETE PDF
                            val sequenceFormElement = this@form.getFormElement<ImagePickerFormElement>(FormTag.ContactIdentityPic.ordinal)
                            // With maxImages 1, deleting the only PDF gives 0 + 0 < 1, so true is
                            // passed to the picker.
                            sequenceFormElement.G0(
                                canAddMoreFiles(FormTag.ContactIdentityPic.ordinal, FormTag.ContactIdentityPDF.ordinal)
                            )
                        }
                        else -> {
                        }
                    }
                }
            }
            requiredHeader {
                title = AppUtils.getSafeContext(this@RealNameRegisFormViewController)
                    ?.getString(R.string.real_name_regis_upload_proof_address)
                e0(false)
                Z(false)
                showAsterisk = true
            }
            // Mirrors the identity picker above; the two blocks differ only in their tags, here
            // ContactAddressPic paired with ContactAddressPDF.
            newPhotoPicker(FormTag.ContactAddressPic.ordinal) {
                e0(false)
                Z(false)
                singleChoice = true
                columnCount = 3
                documentMode = true
                labelText = requireContext().resources.getString(
                    R.string.photoPicker_add,
                    requireContext().resources.getString(R.string.common_picture_or_PDF)
                )
                maxImages = 1
                valueObservers.add { newValue, element ->
                    currentFormTag = element.tag
                    val pdfTag = FormTag.ContactAddressPDF
                    // Recorded so that a PDF chosen from this section's dialog is appended to the
                    // address list by didSubmitPDF.
                    pdfFormTag = pdfTag.ordinal
                    // Check the allowed count of pictures and PDF files together
                    val canAddMore = canAddMoreFiles(element.tag, pdfTag.ordinal)

                    if (canAddMore) {
                        if (documentMode) {
                            AlertDialog.Builder(requireContext())
                                .setTitle(resources.getString(R.string.common_choose_file_type))
                                .setPositiveButton(resources.getString(R.string.common_picture)) { dialog, which ->
                                    if (AppUtils.ensurePhotoPermission(requireActivity()) && checkImagesReady()) {
                                        val pickerFragment =
                                            PickerFragment()
                                        pickerFragment.setDelegate(this@RealNameRegisFormViewController)
                                        val pdfAdapter = this@form.getFormElement<FormUploadPDFElement>(
                                            FormTag.ContactAddressPDF.ordinal
                                        ).recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
                                        // Same limit rule as for identity: maxImages minus the
                                        // PDFs already in the address list.
                                        pickerFragment.setMaxSelection(maxImages - (pdfAdapter?.items?.size ?: 0))
                                        pickerFragment.setMultiSelect(false)
                                        pickerFragment.setSelectedItems(imageCountProvider?.invoke()!!)
                                        onAddImage?.invoke()
                                        AppUtils.replaceFragment(
                                            R.id.real_name_regis_form_fragment_container,
                                            pickerFragment,
                                            childFragmentManager
                                        )
                                    }
                                }
                                .setNegativeButton(resources.getString(R.string.common_PDF)) { dialog, which ->
                                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                                    intent.type = "application/pdf"
                                    pdfPickerLauncher.launch(intent)
                                }
                                .setCancelable(true)
                                .create().show()
                        } else {
                            if (AppUtils.ensurePhotoPermission(requireActivity()) && checkImagesReady()) {
                                val pickerFragment =
                                    PickerFragment()
                                pickerFragment.setDelegate(this@RealNameRegisFormViewController)
                                pickerFragment.setMaxSelection(maxImages)
                                pickerFragment.setMultiSelect(false)
                                pickerFragment.setSelectedItems(imageCountProvider?.invoke()!!)
                                onAddImage?.invoke()
                                AppUtils.replaceFragment(
                                    R.id.real_name_regis_form_fragment_container,
                                    pickerFragment,
                                    childFragmentManager
                                )
                            }
                        }
                    } else {
                        AppUtils.showAlertDialog(
                            this@RealNameRegisFormViewController,
                            requireContext(),
                            null,
                            resources.getString(
                                R.string.common_upload_max,
                                maxImages.toString()
                            ),
                            null,
                            resources.getString(R.string.common_confirm)
                        )
                    }
                }
            }
            // Same VIEW and DELETE handling as the identity PDF list, applied to the address
            // picker and list.
            uploadPDF(FormTag.ContactAddressPDF.ordinal) {
                title = resources.getString(R.string.common_upload_pdf)
                e0(false)
                status =
                    getString(R.string.property_list_agency_add)
                dragEnabled = true
                valueObservers.add { newValue, element ->
                    when (action) {
                        FormUploadPDFElement.ACTION.VIEW -> {
                            // handle VIEW PDF
                            pdf?.also { pdf ->
                                val pdfViewFragment = PdfViewFragment.newInstance(
                                    url = pdf.uploadTempUrl ?: "",
                                    title = pdf.name ?: "",
                                    subTitle = pdf.name
                                )
                                AppUtils.showFragment(
                                    showView = R.id.real_name_regis_form_fragment_container,
                                    withFragment = pdfViewFragment,
                                    fromMgr = parentFragmentManager,
                                    withTag = pdfViewFragment.logTag
                                )
                            }
                        }
                        FormUploadPDFElement.ACTION.DELETE -> {
                            // handle DELETE PDF
                            val sequenceFormElement = this@form.getFormElement<ImagePickerFormElement>(FormTag.ContactAddressPic.ordinal)
                            sequenceFormElement.G0(
                                canAddMoreFiles(FormTag.ContactAddressPic.ordinal, FormTag.ContactAddressPDF.ordinal)
                            )
                        }
                        else -> {
                        }
                    }
                }
            }
            // Untitled header placed between the proof sections and the submit button.
            requiredHeader {
                title = ""
            }

            // Its text and click observer come from didRecieveDataUpdate, and didLoadFormData
            // passes it whether the form is unapproved.
            button(FormTag.submit.ordinal) {
                formValue = AppUtils.getSafeContext(this@RealNameRegisFormViewController)?.getString(
                    R.string.common_submit)
                F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                e0(false)
            }
            // Falls back to fixed grey colours when the fragment has no context.
            header {
                B0(context?.let { ContextCompat.getColor(it, R.color.color_HeaderGary) } ?: Color.LTGRAY)
                Y(context?.let { ContextCompat.getColor(requireContext(), R.color.color_HeaderBg) } ?: Color.GRAY)
            }
        }

        // Binders are registered after the elements exist, each built around the same formBuilder
        // so it can look elements up.
        formBuilder.registerCustomViewBinder(
            BasicFormSection(formBuilder, null).viewRenderer()
        )
        formBuilder.registerCustomViewBinder(BrandFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(FormActiveLabelBinder(requireContext(), formBuilder, parentFragmentManager, null).rendererAdapter)
        formBuilder.registerCustomViewBinder(
            PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).renderer
        )
        formBuilder.registerCustomViewBinder(FormLabelBinder(requireContext(), formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(FormNumberedHeaderBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(PhoneFormElement(requireContext(), formBuilder, null).rendererAdapter)
        formBuilder.registerCustomViewBinder(SpinnerFormElement(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(UploadPdfFormElement(requireContext(), formBuilder, null).renderer)
    }

    /**
     * Scans both pickers' imageNames and stops at the first "PROGRESS" entry, then shows one alert
     * and returns false. For example identity {A:"DONE"} with address {B:"PROGRESS"} returns
     * false, while entries that are all "DONE" or "EXIST" return true without a dialog.
     */
    private fun checkImagesReady(): Boolean {
        var success = true
        for (tagId in getImageTagIdList()) {
            val imagePickerFormElement = formBuilder.getFormElement<ImagePickerFormElement>(tagId)

            for ((imageUri, imageUriName) in imagePickerFormElement.imageNames) {
                if (imageUriName == "PROGRESS") {
                    success = false
                    break
                }
            }
            // Also leaves the outer loop, so at most one pending entry is ever found.
            if (!success) break
        }
        if (!success) {
            AppUtils.showAlertDialog(
                this@RealNameRegisFormViewController,
                context,
                context?.getString(R.string.furniture_form_picture_not_ready),
                null,
                null,
                context?.getString(R.string.common_confirm)
            )
        }
        return success
    }

    /**
     * Maps an element tag back to its server key by ordinal; counters, headers, negative tags and
     * unknown tags all give "". Tag 3 gives "contact_name".
     */
    private fun tagValue(tag: Int): String {
        return FormTag.values().firstOrNull { it.ordinal == tag }?.value ?: ""
    }

    /* Validates the English name input and sets the error message on the element.
    Returns the element position and form key when the element has an error. */
    private fun validateEngName(element: BaseFormElement<*>): Pair<Int, String>? {
        // Only the ContactNameEng element gets its error changed; any other element passes through
        // and is paired only if it already carries an error. Emptiness is tested on trimmed text
        // but length on the raw text, so "  " is required while " ab" meets the minimum of 3.
        if (element.tag == FormTag.ContactNameEng.ordinal) {
            if (element.valueAsString.trim().isEmpty()) {
                element.formError = getString(R.string.form_required)
            } else if (element.valueAsString.length < engNameMinLength) {
                element.formError =
                    String.format(getString(R.string.form_invalid_least), engNameMinLength)
            } else if (element.valueAsString.length > engNameMaxLength) {
                element.formError =
                    String.format(getString(R.string.form_invalid_lenght), engNameMaxLength)
            } else {
                element.formError = null
            }
        }
        return element.formError?.let {
            // The pair holds u() minus one, which isFormValid uses as its scroll target, and the
            // element's server key.
            Pair(element.u() - 1, tagValue(element.tag))
        }
    }

    /* 1. Validate all elements and collect the name fields into formData.
     2. Check the uploaded proof files and add them to formData as JSON. */
    private fun isFormValid(): Boolean {
        // Any error on an element makes the result false, and only the two name fields are copied
        // into formDataList in this pass.
        var isValid = true
        val requireElementRealPositionList = mutableListOf<Int>()
        formDataList.clear()
        for (element in formBuilder.elements) {
            // to catch invalid input
            if (element.tag > -1 && element.U()) {
                validateEngName(element)?.also {
                    requireElementRealPositionList.add(it.first)
                }
            }
            // An error from any source, not only from validateEngName, marks the form invalid and
            // keeps the element out of formDataList.
            if (element.formError != null) {
                isValid = false
                continue
            }
            val formTag = tagValue(element.tag)
            if (formTag.isEmpty()) {
                continue
            }
            Log.i(logTagName, "To formData -> form_key:$formTag  value:${element.R()}")
            // The pickers also have keys, but their data is added later as JSON, so only the two
            // name values are copied here.
            if (element.tag == FormTag.ContactNameChi.ordinal || element.tag == FormTag.ContactNameEng.ordinal) formDataList.add(Pair(formTag, element.valueAsString))
        }

        // Proof files are checked only when every field passed.
        if (isValid) {
            try {
                val identityPicElement = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactIdentityPic.ordinal)
                // When an upload is not ready validateTag shows its own dialog and this returns
                // false at once, before the proof JSON and the contact_id and mode entries are
                // added.
                if (!validateTag(FormTag.ContactIdentityPic.ordinal)) { return false }
                //  1. Count the identity pictures and PDF files
                val identityPDFTagId = FormTag.ContactIdentityPDF.ordinal
                val identityPicTagId = FormTag.ContactIdentityPic.ordinal
                // Counts listed PDFs plus selected images; zero of both scrolls to the picker and
                // asks for that proof.
                val identityPDFCounts = countUploaded(identityPicTagId, identityPDFTagId)

                // Both proofs are checked even when the identity one is missing, so two alerts can
                // appear one after the other.
                if (identityPDFCounts == 0) {
                    binding.realNameRegisFormRecyclerView.scrollToPosition(identityPicElement.u())
                    AppUtils.showAlertDialog(
                        this,
                        context,
                        AppUtils.getSafeContext(this)?.getString(
                            R.string.common_please,
                            AppUtils.getSafeContext(this)?.getString(R.string.real_name_regis_upload_proof_id)
                        ),
                        null,
                        null,
                        context?.getString(R.string.common_confirm)
                    )
                    isValid = false
                } else {
                    val json = buildUploadJsonFor(FormTag.ContactIdentityPic, FormTag.ContactIdentityPDF)
                    // Stored under the same key as the picker's FormTag value; when serialisation
                    // fails nothing is added and isValid is unchanged.
                    json?.also { formDataList.add(Pair("identityPicForm", it)) }
                }
                // 2. Count the address pictures and PDF files
                val addressPicElement = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactAddressPic.ordinal)
                if (!validateTag(FormTag.ContactAddressPic.ordinal)) {
                    return false
                }
                val addressPDFTagId = FormTag.ContactAddressPDF.ordinal
                val addressPicTagId = FormTag.ContactAddressPic.ordinal
                val addressPDFCounts = countUploaded(addressPicTagId, addressPDFTagId)

                if (addressPDFCounts == 0) {
                    binding.realNameRegisFormRecyclerView.scrollToPosition(addressPicElement.u())
                    AppUtils.showAlertDialog(
                        this,
                        context,
                        AppUtils.getSafeContext(this)?.getString(
                            R.string.common_please,
                            AppUtils.getSafeContext(this)?.getString(R.string.real_name_regis_upload_proof_address)
                        ),
                        null,
                        null,
                        context?.getString(R.string.common_confirm)
                    )
                    isValid = false
                } else {
                    val json = buildUploadJsonFor(FormTag.ContactAddressPic, FormTag.ContactAddressPDF)
                    json?.also { formDataList.add(Pair("addressPicForm", it)) }
                }
            } catch (e: Exception) {
                Log.e(logTagName, "Klaxon error - $e")
            }
            Log.i(logTagName, "isValidForm - $isValid  formData:${AppUtils.buildQueryString(formDataList)}")
        } else {
            // Scrolls to the first position reported through validateEngName, or to the top when
            // none was reported.
            Log.i(logTagName, "scrollToRequireElement - ${requireElementRealPositionList.firstOrNull()}")
            binding.realNameRegisFormRecyclerView.scrollToPosition(requireElementRealPositionList.firstOrNull() ?: 0)
            AppUtils.showAlertDialog(
                this,
                context,
                context?.getString(R.string.form_invalid_msg),
                null,
                null,
                context?.getString(R.string.common_confirm)
            )
        }

        // Add contact id and mode to formData
        when (action) {
            // These entries are added whether or not the form is valid. A new contact sends id
            // "0", an edit the stored contactId, and mode is the enum name, "new_" or "edit"; with
            // no action yet nothing is added.
            RealNameRegisDataModel.ACTION.new_ -> {
                formDataList.add(Pair("contact_id", "0"))
                formDataList.add(Pair("mode", action?.name ?: ""))
            }
            RealNameRegisDataModel.ACTION.edit -> {
                formDataList.add(Pair("contact_id", contactId ?: ""))
                formDataList.add(Pair("mode", action?.name ?: ""))
            }
            else -> {
            }
        }
        // For a valid edit the list ends up as contact_name, contact_name_eng, identityPicForm,
        // addressPicForm, contact_id and mode, in that order.
        return isValid
    }


    /**
     * Also marks formTag as the current picker, so uploads started from its dialog update it.
     * Walks the selected images in imageCounts and checks each status in imageNames: the first
     * "PROGRESS" shows a wait dialog, the first "FAIL" a retry prompt, and either returns false
     * after scrolling. "DONE", "EXIST" and missing statuses pass.
     */
    fun validateTag(formTag: Int): Boolean {
        currentFormTag = formTag
        val imagePickerElement = formBuilder.getFormElement<ImagePickerFormElement>(formTag)
        // Same upload category that didSelectPic uses, chosen by constant name.
        val apiCall = PhotoPicker_DataModel.APPLICATION.valueOf("property")

        var isReady = true
        for ((imageUrl, imageUrlName) in imagePickerElement.imageCounts) {
            val status = imagePickerElement.imageNames[imageUrl]
            if (status == "PROGRESS") {
                val message = requireContext().getString(R.string.furniture_form_picture_not_ready)
                val alertDialog = AlertDialog.Builder(requireContext()).create()
                alertDialog.setTitle(message)
                alertDialog.setIcon(R.drawable.upload_to_cloud)

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)
                ) { _: DialogInterface?, _: Int -> }
                alertDialog.show()
                isReady = false
                break
            }
            if (status == "FAIL") {
                val message = requireContext().getString(R.string.photoPicker_upload_error)
                val alertDialog = AlertDialog.Builder(requireContext()).create()
                alertDialog.setTitle(message)
                alertDialog.setIcon(R.drawable.cloud_cross)
                alertDialog.setMessage(
                    resources.getText(R.string.furniture_form_picture_upload_again)
                        .toString() + " ?"
                )
                alertDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    resources.getText(R.string.common_cancel)
                ) { _: DialogInterface?, _: Int -> }
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)
                ) { _: DialogInterface?, _: Int ->
                    val tempMap = mutableMapOf<Uri, String>()
                    for ((uri, titleImageUrl) in imagePickerElement.imageNames) {
                        if (titleImageUrl == "FAIL") {
                            tempMap[uri] = "PROGRESS"
                        } else {
                            tempMap[uri] = titleImageUrl
                        }
                    }
                    imagePickerElement.imageNames = tempMap
                    photoPickerModel?.submitPhotosWithCoroutine(
                        PhotoPicker_DataModel.ACTION.create,
                        apiCall,
                        imagePickerElement.imageCounts,
                        imagePickerElement.imageNames
                    )
                }
                alertDialog.show()
                isReady = false
                break
            }
        }
        // Scrolls to the picker element's u() minus one.
        if (!isReady) {
            binding.realNameRegisFormRecyclerView.scrollToPosition(
                formBuilder.getFormElement<ImagePickerFormElement>(formTag).u() - 1
            )
        }
        return isReady
    }

    companion object

    /* Fills the form with the loaded data. */
    fun bindFormData(formData: FormData) {
        // Both status elements get whether statusDesc is non-empty, and the label also takes it as
        // its title.
        formBuilder.getFormElement<TextViewFormField>(FormTag.ContactstatusDescHeader.ordinal).apply {
            G0(!formData.statusDesc.isNullOrEmpty())
        }
        formBuilder.getFormElement<SpannableFormElement>(FormTag.ContactstatusDesc.ordinal).apply {
            title = formData.statusDesc
            G0(!formData.statusDesc.isNullOrEmpty())
        }
        // Names are written only when the server sends non-empty text, so an empty value leaves
        // what the field holds; j0 receives whether the form is unapproved.
        formData.contactName?.takeIf { it.isNotEmpty() }?.also {
            formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactNameChi.ordinal).apply {
                formValue = formData.contactName
                j0(!isApproved)
            }
        }
        formData.contactNameEng?.takeIf { it.isNotEmpty() }?.also {
            formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactNameEng.ordinal).apply {
                formValue = formData.contactNameEng
                j0(!isApproved)
            }
        }
        // Server settings replace the builder defaults: a null isAcceptPdf gives false and a null
        // maxPic gives 1. imageUrls is cleared first, while imageNames and imageThumbnails are
        // written into without clearing.
        formData.identityPicForm?.also {
            formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactIdentityPic.ordinal).apply {
                documentMode = it.isAcceptPdf ?: false
                maxImages = it.maxPic ?: 1
                enabled = !isApproved
                imageUrls.clear()
                val imageCountMap = mutableMapOf<Uri, Int>()
                // An empty or null item list gives the range 0..-1, so nothing runs. Order numbers
                // follow position from 1: with three items and the second lacking uploadTempUrl,
                // imageCounts becomes {first:1, third:3}.
                for (i in 0..(it.picFormItems?.size ?: 0) -1) {
                    it.picFormItems?.get(i)?.also { picItem ->
                        picItem.uploadTempUrl?.also { url ->
                            Uri.parse(url)?.also { uri ->
                                imageCountMap[uri] = i + 1
                                // Existing files are marked "EXIST", which validateTag and
                                // checkImagesReady accept as ready and which the upload callbacks
                                // leave unchanged.
                                imageNames[uri] = "EXIST"
                                // imageUrls holds the server file name and imageThumbnails the
                                // picture id, and buildUploadJsonFor reads them back as
                                // pic_file_name and pic_id.
                                imageUrls[uri] = picItem.picFileName ?: ""
                                imageThumbnails[uri] = picItem.picId.toString()
                            }
                        }
                    }

                }
                imageCounts = imageCountMap
            }
        }

        // Same mapping as the identity section, applied to the address picker.
        formData.addressPicForm?.also {
            formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactAddressPic.ordinal).apply {
                documentMode = it.isAcceptPdf ?: false
                enabled = !isApproved
                maxImages = it.maxPic ?: 1
                imageUrls.clear()
                val imageCountMap = mutableMapOf<Uri, Int>()
                for (i in 0..(it.picFormItems?.size ?: 0) -1) {
                    it.picFormItems?.get(i)?.also { picItem ->
                        picItem.uploadTempUrl?.also { url ->
                            Uri.parse(url)?.also { uri ->
                                imageCountMap[uri] = i + 1
                                imageNames[uri] = "EXIST"
                                imageUrls[uri] = picItem.picFileName ?: ""
                                imageThumbnails[uri] = picItem.picId.toString()
                            }
                        }
                    }

                }
                imageCounts = imageCountMap
            }
        }
    }

    /**
     * A failed PDF upload only hides the loading overlay and, while attached, shows the server
     * message; the PDF list stays as it was.
     */
    override fun didFailSubmitPDFWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
        if (isAdded) {
            AppUtils.showAlertDialog(
                this,
                requireContext(),
                null,
                errorMsg,
                null,
                resources.getString(R.string.common_confirm)
            )
        }
    }

    /**
     * A failed photo upload turns every "PROGRESS" entry of the current picker into "FAIL" and
     * reports it through onImageNamesChanged, so {A:"DONE", B:"PROGRESS"} becomes {A:"DONE",
     * B:"FAIL"}. The dialog gets createUploadErrorAction and createRetryAction as its last two
     * callbacks.
     */
    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        Log.e(logTagName, "didFailSubmitWithError - $errorMsg")
        val imagePickerElement = formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!)
        val tempMap = mutableMapOf<Uri, String>()
        for ((uri, status) in imagePickerElement.imageNames) {
            if (status == "PROGRESS") {
                tempMap[uri] = "FAIL"
            } else {
                tempMap[uri] = status
            }
        }
        imagePickerElement.imageNames = tempMap
        imagePickerElement.onImageNamesChanged?.invoke()
        if (isAdded) {
            AppUtils.showAlertDialog(
                this,
                requireContext(),
                AppUtils.getSafeString(this, R.string.photoPicker_upload_error),
                errorMsg,
                R.drawable.cloud_cross,
                AppUtils.getSafeString(this, R.string.common_confirm),
                AppUtils.getSafeString(this, R.string.common_delete),
                AppUtils.getSafeString(this, R.string.furniture_form_picture_upload_again),
                null,
                null,
                null,
                null,
                createUploadErrorAction(),
                createRetryAction()
            )
        }
    }

    /**
     * Lets the base class handle the error, then hides the loading overlay.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        super.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
    }

    /**
     * isApproved is set before bindFormData because binding reads it. The submit button only
     * receives the flag once action is known; with a null action that step is skipped.
     */
    override fun didLoadFormData(formData: FormData?) {
        this.formData = formData
        // Any other status, including null, leaves isApproved as it was.
        if (formData?.approvalStatus == "APPROVED") {
            isApproved = true
        }
        // Unapproved forms show the toolbar submit text; approved ones keep it hidden.
        binding.realNameRegisFormToolbar.tvToolBarSubmit.visibility = if (!isApproved) View.VISIBLE else View.GONE
        when (action) {
            RealNameRegisDataModel.ACTION.new_ -> {
                formBuilder.getFormElement<FormButtonElement>(FormTag.submit.ordinal).G0(!isApproved)
            }
            RealNameRegisDataModel.ACTION.edit -> {
                formBuilder.getFormElement<FormButtonElement>(FormTag.submit.ordinal).G0(!isApproved)
            }
            else -> {
            }
        }
        formData?.also {
            bindFormData(it)
        }
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
    }

    /**
     * The first contact's id decides the mode: a non-blank id means edit with that id, while a
     * missing, empty or blank id such as " " means new_ with "". The submit button and toolbar get
     * the matching label and the button a confirm dialog; then the form data for that id and mode
     * is requested.
     */
    override fun didRecieveDataUpdate(detail: RealNameRegistration?) {
        val firstContactId = detail?.contacts?.firstOrNull()?.contactId
        val (id, newAction) = if (firstContactId != null && !firstContactId.isBlank()) {
            firstContactId to RealNameRegisDataModel.ACTION.edit
        } else {
            "" to RealNameRegisDataModel.ACTION.new_
        }
        contactId = id
        action = newAction
        when (newAction) {
            RealNameRegisDataModel.ACTION.new_ -> {
                // The label and the dialog observer are set only when a context is available; the
                // toolbar submit text shares the same label.
                AppUtils.getSafeContext(this)?.getString(R.string.common_submit)?.also { string ->
                    formBuilder.getFormElement<FormButtonElement>(FormTag.submit.ordinal).apply {
                        formValue = string
                        // The dialog shows the server's newRemind note, or a built-in fallback,
                        // and cannot be dismissed by back or an outside tap; confirming runs
                        // isFormValid and submits only when it passes.
                        valueObservers.add { newValue, element ->
                            AppUtils.getSafeContext(this@RealNameRegisFormViewController)?.also { context ->
                                AlertDialog.Builder(context)
                                    .setTitle(
                                        detail?.notes?.newRemind
                                            ?: "\u8acb\u6ce8\u610f: \u5982\u8981\u66f4\u6539\u6216\u65b0\u589e\u8cc7\u6599\uff0c\u6211\u5011\u6703\u9032\u884c\u4eba\u624b\u5be9\u6279\uff0c\u63d0\u4ea4\u7684\u8cc7\u6599\u5fc5\u9700\u8981\u771f\u5be6\u3002"
                                    )
                                    .setPositiveButton(context.resources.getString(R.string.common_confirm)) { dialog, which ->
                                        if (isFormValid()) {
                                            createSubmitAction().invoke()
                                        }
                                    }
                                    .setNegativeButton(context.getString(R.string.common_cancel)) { dialog, which -> }
                                    .setCancelable(false)
                                    .create().show()
                            }
                        }
                    }
                    binding.realNameRegisFormToolbar.tvToolBarSubmit.text = string
                }
            }
            RealNameRegisDataModel.ACTION.edit -> {
                AppUtils.getSafeContext(this)?.getString(R.string.bt_edit)?.also { string ->
                    formBuilder.getFormElement<FormButtonElement>(FormTag.submit.ordinal).apply {
                        formValue = string
                        // Same flow as for new_, but titled with the server's editRemind note.
                        valueObservers.add { newValue, element ->
                            AppUtils.getSafeContext(this@RealNameRegisFormViewController)?.also { context ->
                                AlertDialog.Builder(context)
                                    .setTitle(
                                        detail?.notes?.editRemind
                                            ?: "\u8acb\u6ce8\u610f: \u5982\u8981\u66f4\u6539\u6216\u65b0\u589e\u8cc7\u6599\uff0c\u6211\u5011\u6703\u9032\u884c\u4eba\u624b\u5be9\u6279\uff0c\u63d0\u4ea4\u7684\u8cc7\u6599\u5fc5\u9700\u8981\u771f\u5be6\u3002"
                                    )
                                    .setPositiveButton(context.resources.getString(R.string.common_confirm)) { dialog, which ->
                                        if (isFormValid()) {
                                            createSubmitAction().invoke()
                                        }
                                    }
                                    .setNegativeButton(context.getString(R.string.common_cancel)) { dialog, which -> }
                                    .setCancelable(false)
                                    .create().show()
                            }
                        }
                    }
                    binding.realNameRegisFormToolbar.tvToolBarSubmit.text = string
                }
            }
        }
        // The reminder title always joins editRemind and remark with a newline, in either mode,
        // and the element gets true when either note is non-empty.
        formBuilder.getFormElement<SpannableFormElement>(FormTag.Reminder.ordinal).apply {
            title = detail?.notes?.editRemind + "\n" + detail?.notes?.remark
            G0(!detail?.notes?.editRemind.isNullOrEmpty() || !detail?.notes?.remark.isNullOrEmpty())
        }
        // Runs after contactId and action are stored, so later callbacks and isFormValid see the
        // new mode.
        dataModel?.fetchFormData(id, newAction)
    }

    /**
     * Called when the picker is cancelled: the given map becomes the current picker's selection
     * and no upload starts.
     */
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        for ((key, value) in selectedItems) {
            Log.i(logTagName, "didSelectCaneclPic key:$key value:$value")
        }
        formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageCounts = selectedItems
    }

    /**
     * Marks each newly selected URI, one without an entry in imageUrls, as "PROGRESS", stores the
     * selection and uploads. With imageUrls {A} and a selection {A:1, B:2}, only B becomes
     * "PROGRESS"; the whole selection and the status map are still passed to
     * submitPhotosWithCoroutine.
     */
    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {
        Log.i(logTagName, "didSelectPic :${selectedItems.size}")
        for ((key, value) in selectedItems) {
            Log.i(logTagName, "didSelectPic key:$key value:$value")
        }
        val uriStatusMap = formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageNames
        val uriUrlMap = formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageUrls
        for ((key, value) in uriUrlMap) {
            Log.i(logTagName, "uploadedImageWithUri - key:$key  value:$value")
        }
        for ((key, _) in selectedItems) {
            if (!uriUrlMap.containsKey(key)) {
                // URIs already in imageUrls keep their status, so finished or existing uploads are
                // not marked pending again.
                uriStatusMap[key] = "PROGRESS"
            }
        }
        formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageUrls = uriUrlMap
        formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageCounts = selectedItems
        formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageNames = uriStatusMap
        val apiCall = PhotoPicker_DataModel.APPLICATION.valueOf(
            "property"
        )
        photoPickerModel?.submitPhotosWithCoroutine(
            PhotoPicker_DataModel.ACTION.create,
            apiCall,
            selectedItems,
            formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageNames
        )
    }

    /**
     * Only while attached: stores the returned contact id and shows the result message with
     * createBackAction as the closing callback, through which the delegate later receives that id.
     */
    override fun didSubmitContact(resultMsg: String?, detail: RealNameRegistration?) {
        if (isAdded) {
            // An empty or null contacts list, or a null detail, gives null.
            lastSubmittedId = detail?.contacts?.firstOrNull()?.contactId
            AppUtils.showAlertDialog(
                this,
                requireContext(),
                "",
                resultMsg,
                null,
                getString(R.string.common_confirm),
                null,
                null,
                null,
                null,
                createBackAction()
            )
        }
    }

    /**
     * Appends one PdfFile per returned name and URL to the list named by pdfFormTag, keeping the
     * PDFs already shown: [a.pdf] plus {b.pdf: url} gives [a.pdf, b.pdf]. With no pdfFormTag
     * nothing changes, but the loading overlay is hidden either way.
     */
    override fun didSubmitPDF(filenames: MutableMap<String, String>) {
        Log.i(logTagName, "filenames :${filenames.values}")
        pdfFormTag?.also { tag ->
            val pdfAdapter =
                formBuilder.getFormElement<FormUploadPDFElement>(tag).recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
            val pdfList: MutableList<PdfFile> = pdfAdapter?.items?.toMutableList() ?: mutableListOf()
            filenames.forEach { name, url ->
                pdfList.add(PdfFile(name, url))
            }
            formBuilder.getFormElement<FormUploadPDFElement>(tag).pdfs = pdfList.toMutableList()
        }
        loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
    }

    /**
     * Records returned file names only for URIs without one, so a name already known, such as one
     * from bindFormData, wins. Then every "PROGRESS" entry of the current picker becomes "DONE",
     * including any not named in this reply.
     */
    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        val uriUrlMap = formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageUrls
        for ((key, value) in filenames) {
            if (!uriUrlMap.containsKey(key)) {
                uriUrlMap[key] = value
            }
        }
        formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageUrls = uriUrlMap
        Log.i(logTagName, "didSubmitPhotos done")
        val tempMap = mutableMapOf<Uri, String>()
        for ((uri, status) in formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageNames) {
            if (status == "PROGRESS") {
                tempMap[uri] = "DONE"
            } else {
                tempMap[uri] = status
            }
        }
        formBuilder.getFormElement<ImagePickerFormElement>(currentFormTag!!).imageNames = tempMap
    }

    /**
     * True while listed PDFs plus selected images stay below the picker's maximum; with maxImages
     * 1, no images and no PDFs give 0 < 1, true, while one PDF gives 1 < 1, false.
     */
    private fun canAddMoreFiles(imgTag: Int, pdfTag: Int): Boolean {
        val maxCount = formBuilder.getFormElement<ImagePickerFormElement>(imgTag).maxImages
        val pdfAdapter =
            formBuilder.getFormElement<FormUploadPDFElement>(pdfTag).recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
        val pdfCount = pdfAdapter?.items?.size ?: 0
        val imageCount =
            formBuilder.getFormElement<ImagePickerFormElement>(imgTag).imageCountProvider?.invoke()?.size ?: 0
        return pdfCount + imageCount < maxCount
    }

    /**
     * Sums the listed PDFs and the selected images without looking at upload status; isFormValid
     * treats 0 as a missing proof.
     */
    private fun countUploaded(imgTag: Int, pdfTag: Int): Int {
        var countUploaded = 0
        formBuilder.getFormElement<FormUploadPDFElement>(pdfTag).run {
            countUploaded += (this.recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter)?.items?.size
                ?: 0
        }
        formBuilder.getFormElement<ImagePickerFormElement>(imgTag).run {
            countUploaded += this.imageCountProvider?.invoke()?.size ?: 0
        }
        return countUploaded
    }

    /**
     * Builds the JSON array sent for one proof: images first in their order, then PDFs when the
     * picker accepts them. Returns null only when serialisation throws.
     */
    fun buildUploadJsonFor(imgTag: FormTag, pdfTag: FormTag): String? {
        val uploadPdfAdapter =
            formBuilder.getFormElement<FormUploadPDFElement>(pdfTag.ordinal).recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
        val pdfCount = uploadPdfAdapter?.items?.size ?: 0
        val imageCount =
            formBuilder.getFormElement<ImagePickerFormElement>(imgTag.ordinal).imageCountProvider?.invoke()?.size ?: 0
        val acceptPdf = formBuilder.getFormElement<ImagePickerFormElement>(imgTag.ordinal).documentMode
        val picFormItems = mutableListOf<Map<String, String>>()
        if (imageCount > 0) {
            val sortedImages = mutableMapOf<Uri, Int>()
            val imgPickerElement = formBuilder.getFormElement<ImagePickerFormElement>(imgTag.ordinal)
            // Use the reordered images when the user changed the order
            val orderMap: Map<Uri, Int> = if (imgPickerElement.imageIndices.size == 0) {
                imgPickerElement.imageCounts
            } else {
                imgPickerElement.imageIndices
            }
            val deletedMap = imgPickerElement.removedImages
            val fileNameMap = imgPickerElement.imageUrls
            val picIdMap = imgPickerElement.imageThumbnails
            val descriptionMap = imgPickerElement.imageTitles
            val orderCount = orderMap.size
            // Only order numbers 1 through the map size are emitted, so numbering must start at 1
            // without gaps; {B:1, A:2} yields B then A, and two URIs sharing an order are both
            // emitted.
            for (order in 1..orderCount) {
                for ((imageUri, imageOrder) in orderMap) {
                    // Images present in removedImages are left out.
                    if (imageOrder == order && deletedMap[imageUri] == null) {
                        val picItem = mutableMapOf<String, String>()
                        picItem["pic_id"] = picIdMap[imageUri] ?: ""
                        picItem["pic_file_name"] = fileNameMap[imageUri] ?: ""
                        picItem["pic_loc_id"] = descriptionMap[imageUri]?.first ?: ""
                        picItem["pic_desc"] = descriptionMap[imageUri]?.second ?: ""
                        // Every picker entry is tagged "jpg", and pic_is_pdf is "1" only when the
                        // URI text ends in ".pdf", in any letter case.
                        picItem["pic_file_extension"] = "jpg"
                        picItem["pic_is_pdf"] = if (imageUri.toString().endsWith(".pdf", true)) "1" else "0"
                        picFormItems.add(picItem)
                    }
                }
            }
        }
        // Listed PDFs are left out of the JSON when the picker's documentMode is false. Each PDF
        // entry carries only its name, with empty id, location and description.
        if (pdfCount > 0 && acceptPdf) {
            val pdfAdapter =
                formBuilder.getFormElement<FormUploadPDFElement>(pdfTag.ordinal).recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
            val pdfFiles = pdfAdapter?.items ?: ArrayList()
            for (pdf in pdfFiles) {
                val pdfItem = mutableMapOf<String, String>()
                pdfItem["pic_id"] = ""
                pdfItem["pic_file_name"] = pdf.name ?: ""
                pdfItem["pic_loc_id"] = ""
                pdfItem["pic_desc"] = ""
                pdfItem["pic_file_extension"] = "pdf"
                pdfItem["pic_is_pdf"] = "1"
                picFormItems.add(pdfItem)
            }
        }
        Log.i(logTagName, "reOrderUploadedImage - $picFormItems")
        return try {
            // The list of string maps becomes a JSON array of objects, one per file, in the order
            // built above.
            com.google.gson.GsonBuilder().serializeNulls().create().toJson(picFormItems)
        } catch (e: Exception) {
            Log.e(logTagName, "Klaxon error - $e")
            null
        }
    }


    /**
     * Registered as a property initializer, so the launcher exists before the fragment is created,
     * as registerForActivityResult requires. The annotation silences the lint warning that
     * getColumnIndex may return -1.
     */
    @SuppressLint("Range")
    val pdfPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { activityResult: ActivityResult ->
            if (activityResult.resultCode == Activity.RESULT_OK) {
                Log.i(logTagName, "myActivityLauncher")
                // On success the overlay stays up until didSubmitPDF or didFailSubmitPDFWithError
                // hides it.
                loadingLayout?.let { AppUtils.setVisibleOrGone(it, true) }
                val uri = activityResult.data?.data
                if (uri != null) {
                    val uri2 = Uri.parse(uri.toString() + ".pdf")
                    // The display-name query needs a readable first row before the file is opened.
                    val returnCursor = requireContext().contentResolver.query(uri, null, null, null, null)
                    returnCursor?.let {
                        if (returnCursor.moveToFirst()) {
                            val fileTitle: String =
                                returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            requireContext().contentResolver?.apply {
                                // The file is opened read-only and read fully into memory, and its
                                // bytes are sent as a new upload; the stream is closed after that
                                // call.
                                openFileDescriptor(uri, "r", null)?.let {
                                    val fis = FileInputStream(it.fileDescriptor)
                                    pdfUploadModel?.submitPhotos(
                                        PDFUploadDataModel.ACTION.create,
                                        PDFUploadDataModel.APPLICATION.Property,
                                        fis.readBytes())
                                    fis.close()
                                }
                            }

                        }
                    }
                    // The cursor is closed after use; a null cursor is skipped.
                    returnCursor?.close()
                }
            } else {
                Log.i(logTagName, "myActivityLauncher fail")
            }
        }
}
