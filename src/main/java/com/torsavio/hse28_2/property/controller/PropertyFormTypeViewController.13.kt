package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import pdfupload.PdfFileList
import app.listing.form.FormInputs
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormItem
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import hk.com.squarefoot.app.R
import kotlin.Pair
import kotlin.Unit
import model.status.FormStatus
import prefs.AppPreferences
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.form

class PropertyFormTypeViewController
    : ErrorHandlingFragment(),
    PropertyDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte, PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate,
    PDFUploadDataModelDelegate, ShoppingCartViewControllerDelegate {

    var headerLayout: RelativeLayout? = null
    var footerLayout: RelativeLayout? = null
    val logTag: String = "PropertyFormTypeViewController"
    // Until a caller sets it, the action is the first constant declared in ACTION.
    var action: PropertyFormDataModel.ACTION = PropertyFormDataModel.ACTION.values().first()
    var customerName: String? = null

    private var titleText: TextView? = null
    private var subtitleTextView: TextView? = null

    private var propertyData: PropertyFormInfo? = null
    private var formInput: FormInputs? = null

    private var companyItems = mutableListOf<Category>()

    var selectedTagIndex: Int? = null
    var dismissCallback: (() -> Unit)? = null
    private var lastErrorMessage: String? = null
    private var lastErrorCode5: String? = null

    lateinit var formBuilder: FormBuilder
    private val formData = mutableListOf<Pair<String, String>>()
    private var currentFormIndex: Int? = null
    private var photoFilenames = mutableMapOf<Uri, String>()
    private var uriNames = mutableMapOf<Uri, String>()
    private var formItems = mutableListOf<FormItem>()
    // The model is built with requireContext() on first use, so touching it before the fragment is
    // attached throws.
    val propertyFormDataModel: PropertyFormDataModel by lazy { PropertyFormDataModel(requireContext()) }
    private var optionItems: MutableList<CategoryItem2>? = null
    private var photoItems = mutableListOf<CategoryItem2>()
    private var itemsSecondary = mutableListOf<CategoryItem2>()
    private var buyLocalTypes = mutableListOf<Category>()
    private var buyOverseaTypes = mutableListOf<Category>()
    private var rentOverseaTypes = mutableListOf<Category>()
    private var templateOptions = mutableListOf<Category>()
    private var selectedPropertyItem: Category? = null

    private var picFileName: String? = null
    private val uriIndexMap = mutableMapOf<Uri, Int>()

    override fun didSubmitPhotos(filenames: Map<Uri, String>) {
        // currentFormIndex must point at an ImagePickerFormElement before this callback runs, or
        // the !! or the cast throws. Names already recorded for a Uri are kept; only Uris the
        // element does not know yet get the submitted name.
        val photoNames = (formBuilder.getFormElement(currentFormIndex!!) as ImagePickerFormElement).getPhotoFilenames()
        for ((uri, name) in filenames) {
            if (!photoNames.containsKey(uri)) {
                photoNames[uri] = name
            }
        }
        (formBuilder.getFormElement(currentFormIndex!!) as ImagePickerFormElement).setPhotoFilenames(photoNames)
        Log.i(logTag, "didSubmitPhotos done")

        // Uploads still marked as in progress are now finished
        val uploadStatus = LinkedHashMap<Uri, String>()
        for ((uri, status) in (formBuilder.getFormElement(currentFormIndex!!) as ImagePickerFormElement).getUploadStatus()) {
            if (status == "PROGRESS") {
                uploadStatus[uri] = "DONE"
                continue
            }
            uploadStatus[uri] = status
        }
        (formBuilder.getFormElement(currentFormIndex!!) as ImagePickerFormElement).setUploadStatus(uploadStatus)
    }

    override fun didSubmitPropertyForm(
        result: String?,
        form_info: PropertyFormInfo?,
        form_input: FormInputs?,
        form_status: FormStatus?
    ) {
        Log.i(logTag, "didSubmitPropertyForm done")


        // A null result, or one without a "1" in it, opens no next page. The loading layout is
        // still hidden below, whatever the result.
        if (result?.contains("1") == true) {
            // Both branches set up the content controller the same way. Only the else branch also
            // switches the action to Copy when address info is passed on.
            if(form_input?.getMustselectblockfloorunit()?: "" == "1") {
                val subController = TestPropertyFormContentViewController()
                subController.setAction(action)
                subController.setAdId(customerName)
                subController.setCallback(dismissCallback)
                subController.setPropertyData(form_info)
                subController.setFormInput(form_input)
                subController.setFormStatus(form_status)
                subController.setSourceIndex(selectedTagIndex)
                subController.setPropertyFormTypeDelegate(this)
                if (selectedPropertyItem?.getId()?.contains("") != true) {
                    subController.setAddressInfo(selectedPropertyItem)
                }

                // parentFragmentManager is only used while the fragment is still added, because
                // the submit callback can arrive after it has been detached.
                if (isAdded) {
                    showFragment(
                        R.id.property_form_fragment_container,
                        subController,
                        parentFragmentManager,
                        subController.getPageTag()
                    )
                }
            }else {
                val subController = TestPropertyFormContentViewController()
                subController.setAction(action)
                subController.setAdId(customerName)
                subController.setCallback(dismissCallback)
                subController.setPropertyData(form_info)
                subController.setFormInput(form_input)
                subController.setFormStatus(form_status)
                subController.setSourceIndex(selectedTagIndex)
                subController.setPropertyFormTypeDelegate(this)
                if (selectedPropertyItem?.getId()?.contains("") != true) {
                    subController.setAddressInfo(selectedPropertyItem)
                    subController.setAction(PropertyFormDataModel.ACTION.Copy)
                }

                if (isAdded) {
                    showFragment(
                        R.id.property_form_fragment_container,
                        subController,
                        parentFragmentManager,
                        subController.getPageTag()
                    )
                }
            }
        }

        // This runs on every result, so a failed submit never leaves the loading overlay showing.
        getLoadingLayout()?.setVisibleOrGone(false)
    }

    fun createBackAction(): () -> Unit = { performBackAction() }

    fun createResetAction(): () -> Unit = { performResetAction() }

    fun validateTemplateName() {
        val templateName = (formBuilder.getFormElement(FormTag.TemplateName.ordinal) as FormCustomEditTextElement).getInputText()
        // No imported template gives a null Category, which is sent to saveTemplate as an empty
        // id.
        val templateImport = (formBuilder.getFormElement(FormTag.TemplateImport.ordinal) as g0_2<*>).R() as Category?

        if (templateName.isNotEmpty()) {
            getLoadingLayout()?.setVisibleOrGone(true)
            getTemplateDataModel()?.saveTemplate(templateImport?.getId().orEmpty(), templateName, collectFormData())
        } else {
            showAlertDialog(
                context = context,
                message = getString(R.string.form_please_enter) + getString(R.string.property_form_template_name),
                positiveButtonText = context?.getString(R.string.common_confirm)
            )
        }
    }

    // A missing PDF adapter or image provider counts as 0, so the total is never null. For
    // example, 3 images and 2 PDFs return 5.
    fun countUploadedFiles(imgTag : Int,pdfTag:Int): Int {
        val pdfList = (formBuilder.getFormElement(pdfTag) as FormUploadPDFElement).getRecyclerView()?.adapter as? PdfFileList.PdfFileAdapter
        val pdfCount = pdfList?.getItems()?.size ?: 0
        val imagePickerElement = formBuilder.getFormElement(imgTag) as ImagePickerFormElement
        val imageCount = imagePickerElement.getImageCountProvider()?.invoke()?.size ?: 0
        return imageCount + pdfCount
    }

    fun clearLists() {
        buyLocalTypes.clear()
        companyItems.clear()
        buyOverseaTypes.clear()
        rentOverseaTypes.clear()
        formItems.clear()
        this.templateOptions.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with this fragment as lifecycle owner removes the callback when the fragment
        // is destroyed. The callback is always enabled, so back is consumed here. When
        // dismissCallback is null, back does nothing.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismissCallback?.invoke()
            }
        })

        val bottomNavigationView =
            requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // findViewById may find no bottom navigation in the host activity, hence the safe call.
        bottomNavigationView?.visibility = View.GONE
    }

    lateinit var recyclerView: RecyclerView
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_property_form_view_controller,
            container,
            false
        )
    }
    override fun onDestroy() {
        // The loading layout is hidden here too, in case the fragment is destroyed while a request
        // is showing it.
        getLoadingLayout()?.setVisibleOrGone(false)
        removeFragmentById(this, id)
        super.onDestroy()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached so the RecyclerView drops the old form items. formBuilder is
        // then rebuilt as an empty form, which keeps the lateinit property initialized for later
        // calls.
        if (isRecyclerViewReady()) {
            recyclerView.adapter = null
            if (context != null) {
                formBuilder = form(
                    recyclerView,
                    NoOpValueListener(), false
                ) {
                    emptyFormInit(this)
                }
            }
        }

        // All per-view state is cleared, so a view created again on this instance starts without
        // old selections, uploads or errors.
        customerName = null
        selectedTagIndex = null
        lastErrorMessage = null
        lastErrorCode5 = null
        formData.clear()
        photoFilenames.clear()
        uriNames.clear()
        uriIndexMap.clear()
        this.templateOptions.clear()
        selectedPropertyItem = null
        currentFormIndex = null
        optionItems?.clear()
        photoItems.clear()
        itemsSecondary.clear()
        buyLocalTypes.clear()
        companyItems.clear()
        buyOverseaTypes.clear()
        rentOverseaTypes.clear()
         picFileName = null
        headerLayout = null
        footerLayout = null
         titleText = null
         subtitleTextView = null
         propertyData = null
         formInput = null
    }
    override fun onPause() {
        super.onPause()
        dismissFragmentDialogs(this)
        getLoadingLayout()?.setVisibleOrGone(false)
        // Baidu page tracking is paired with onResume, using the same tag and the same preference
        // check. This keeps every onPageStart matched by an onPageEnd.
        if (isAdded &&AppPreferences.getBoolean("baiduAnalytics",false)) StatService.onPageEnd(requireContext(), logTag)
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, "${this.logTag}_onResume")
        if (isAdded &&AppPreferences.getBoolean("baiduAnalytics",false)) StatService.onPageStart(requireContext(), logTag)
    }
}
