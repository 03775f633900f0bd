package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import reporting.ErrorReporter
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showMessageAlert
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel.ACTION
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import app.listing.form.FormInputs
import fh.RenewPayInfo
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.swipe.ActionRunner
import formbuilder.FormBuilder

class PropertyFormTypeViewController : ErrorHandlingFragment(), PropertyDataModelDelegate ,
        Picker_ViewControllerDelegate
        , PhotoPicker_DataModelDelegate , PropertyTemplate_DataModelDelegate ,
    PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte,
    PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate,
    MemberProfileViewControllerDelegate, PDFUploadDataModelDelegate ,
    ShoppingCartViewControllerDelegate{

    //views
    private lateinit var recyclerView : RecyclerView
    private var backButtonLayout                    : RelativeLayout? = null
    private var nextButtonLayout                    : RelativeLayout? = null
    private var editableTypeLayout                  : LinearLayout? = null
    private var headerLayout2                       : LinearLayout? = null
    private var titleText                           : TextView? = null
    private var subtitleTextView                    : TextView? = null
    private var submitTextView                      : TextView? = null
    private var activeLabelText                     : TextView? = null
    private var dateTextView                        : TextView? = null
    private var errorTextView                       : TextView? = null
    //data properties
    private var propertyData                        : PropertyFormInfo? = null
    private var formInput                           : FormInputs? = null
    private var formDelegateState                   : RenewPayInfo? = null
    private lateinit var formBuilder                : FormBuilder
    private var selectedPropertyItem: Category? = null
    private var customerName                        : String? = null
    private var picFileName                         : String? = null
    private var appLanguage                         : String? = null

    var action : ACTION = ACTION.New
    private val logTag46 : String = PropertyFormTypeViewController::class.java.simpleName
    private var onCancelCallback : (() -> Unit)? = null

    private val formData: MutableList<Pair<String, String>> = mutableListOf()
    private var uriNames: Map<Uri, String> = mutableMapOf()
    private val uriIndexMap: MutableMap<Uri, Int> = mutableMapOf()
    private var photoItems: List<CategoryItem2> = mutableListOf()
    private var companyItems: List<Category> = mutableListOf()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag46)

        // reset the form token
        AppPreferences.putString("form_token" , "")

        // show the loading layout
        val loadingLayout = getLoadingLayout()
        // The loading layout is shown here before the restore check, and again after it, so it is
        // visible on both paths until the data arrives.
        if (loadingLayout != null) {
            loadingLayout.setVisibleOrGone(true)
        }

        ActionRunner().execute(
            createLoadAction()
        )

        // The listener is added on every view creation and the current back stack depth is
        // recorded right after, so handleBackStackChanged compares against the depth at this
        // point.
        parentFragmentManager.addOnBackStackChangedListener { handleBackStackChanged() }
        setBackStackEntryCount(parentFragmentManager.backStackEntryCount)

        // After a restore this fragment runs d1 on the parent manager and returns, so none of the
        // toolbar wiring, delegate registration or data request below takes place for a recreated
        // instance.
        if (savedInstanceState != null) {
            parentFragmentManager.d1()
            return
        }

        this.getLoadingLayout()?.setVisibleOrGone(true)
        this.setRetryAction(createRetryAction())

        backButtonLayout = requireView().findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        nextButtonLayout = requireView().findViewById<RelativeLayout>(R.id.rl_tool_bar_next)
        titleText = requireView().findViewById<TextView>(R.id.tv_tool_bar_title)
        subtitleTextView = requireView().findViewById<TextView>(R.id.tv_tool_bar_sub_title)
        submitTextView = requireView().findViewById<TextView>(R.id.tv_tool_bar_submit)

        // Back Button
        val backClickListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Confirm before discarding unless the form is still at the type or main content step
                if (!formInput?.getFormStorageStep().equals("type") &&
                    !formInput?.getFormStorageStep().equals("main_content")
                ) {
                    val controller = this@PropertyFormTypeViewController
                    val message = controller.getString(R.string.form_confirm_discard_msg)
                    controller.showAlertDialog(
                        controller.requireContext(),
                        controller.getString(R.string.furniture_form_donate_reminder),
                        message,
                        positiveBtnTitle = controller.getString(R.string.common_confirm),
                        negativeBtnTitle = controller.getString(R.string.common_cancel),
                        onAgreed = controller.onCancelCallback
                    )
                    return
                }
                onCancelCallback?.invoke()
            }
        }

        try {
            val nextClickListener = object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // New and Copy validate with isFormValid, while Edit validates with
                    // checkFormValid and submits against the edit ad id. The photo rule applies to
                    // all three.
                    when (action) {
                        ACTION.New -> {
                            if (isFormValid() && canSubmitWithPhotos()) {
                                buildCreateAction()?.invoke()
                            }
                        }
                        ACTION.Copy -> {
                            if (isFormValid() && canSubmitWithPhotos()) {
                                buildCreateAction()?.invoke()
                            }
                        }
                        ACTION.Edit -> {
                            if (checkFormValid() && canSubmitWithPhotos()) {
                                // If the adapter is null, toString turns the null into the text
                                // "null", and that text is passed as the id.
                                buildActionCallback(getFormAdapter()?.getEditAdId().toString())?.invoke()
                            }
                        }
                        ACTION.Renew -> {
                            // Renew submits only when isEditable is true. In every other case the
                            // click does nothing, with no alert shown.
                            if (isEditable()) {
                                // Renewing paid by cart only needs a submit confirmation
                                if (formDelegateState?.paymentType.equals("cart")) {
                                    val msg =
                                        resources.getString(R.string.common_confirm) +
                                                resources.getString(R.string.common_submit) + "?"
                                    showAlertDialog(
                                        context,
                                        msg,
                                        positiveBtnTitle = resources.getString(R.string.common_confirm),
                                        negativeBtnTitle = resources.getString(R.string.common_cancel),
                                        onAgreed = buildActionCallback(draftId)
                                    )
                                    return
                                }

                                val msg =
                                    resources.getString(R.string.common_confirm) +
                                            resources.getString(R.string.common_submit) + "?"
                                val msg2 =
                                    resources.getString(R.string.form_confirm_deduct_garvinex_msg) + "?"
                                showAlertDialog(
                                    context,
                                    msg,
                                    msg2,
                                    positiveBtnTitle = resources.getString(R.string.common_confirm),
                                    negativeBtnTitle = resources.getString(R.string.common_cancel),
                                    onAgreed = buildActionCallback(draftId)
                                )
                                return
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            // Only New and Copy show the next button in the toolbar. Renew wires the same listener
            // to the submit text instead, and any other action shows an alert whose dismissal pops
            // this screen.
            when (action) {
                ACTION.New, ACTION.Copy -> {
                    // Set Title Text
                    titleText?.text = getTitleForAction()
                    nextButtonLayout?.visibility = View.VISIBLE
                    nextButtonLayout?.setOnClickListener(nextClickListener)
                }
                ACTION.Edit -> {
                    // Set Title Text
                    titleText?.text = getTitleForAction()
                    subtitleTextView?.visibility = View.VISIBLE
                    subtitleTextView?.text =
                        getString(R.string.property_propertyno, customerName)
                    nextButtonLayout?.visibility = View.VISIBLE
                    nextButtonLayout?.setOnClickListener(nextClickListener)
                }
                ACTION.Renew -> {
                    // Set Title Text
                    titleText?.text = getTitleForAction()
                    subtitleTextView?.visibility = View.VISIBLE
                    subtitleTextView?.text =
                        getString(R.string.property_propertyno, customerName)
                    submitTextView?.visibility = View.VISIBLE
                    submitTextView?.setOnClickListener(nextClickListener)
                }
                else -> {
                    val context = requireContext()
                    showMessageAlert(context, null, "Invaild Form data", createPopAction())
                }
            }

            backButtonLayout?.setOnClickListener(backClickListener)

        } catch (e: Exception) {
            Log.e(logTag46, e.message.toString())
        }

        dataModel?.setDelegate(this)
        photoPickerDataModel?.setDelegate(this)
        pdfUploadDataModel.setDelegate(this)
        templateDataModel?.setDelegate(this)

        // Starts with an empty id and the create-template label, so no saved template is selected
        // until one is picked.
        selectedPropertyItem = Category("", getString(R.string.property_form_template_create))

        recyclerView = view.findViewById(R.id.property_form_recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        editableTypeLayout =
            view.findViewById<LinearLayout>(R.id.ll_property_isEditable_type)
        activeLabelText =
            view.findViewById<TextView>(R.id.tv_property_edit_reminder)
        dateTextView =
            view.findViewById<TextView>(R.id.tv_property_edit_reminder_edit)
        headerLayout2 =
            view.findViewById<LinearLayout>(R.id.ll_property_renew_price_reminder)
        errorTextView =
            view.findViewById<TextView>(R.id.tv_property_renew_price_reminder)

        // The back listener reads onCancelCallback when clicked, not when built, so assigning it
        // here still reaches clicks; before this line a click would do nothing.
        onCancelCallback = createCancelAction()

        // The request uses action and customerName as they are set at this moment, so both must be
        // assigned before the view is created.
        dataModel?.requestData(action, customerName)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical movement is handled. The haptic fires when the first visible
                // position is 0 or the last visible position is itemCount minus 1, for example
                // item 9 of 10.
                if (dy != 0) {
                    val fragment: Fragment = this@PropertyFormTypeViewController
                    try {
                        val item = recyclerView.layoutManager as LinearLayoutManager
                        val itemCount = item.itemCount
                        val lastVisibleItem = item.U1()
                        // vibrate when the list reaches its top or its end
                        if ((item.P1() == 0 || lastVisibleItem + 1 == itemCount) && fragment.isAdded) {
                            fragment.requireView().performHapticFeedback(1)
                        }
                    } catch (e: Exception) {
                        ErrorReporter.getInstance().recordException(e)
                    }
                }
            }
        })

        // The language is read on an IO thread and stored without synchronisation, so code that
        // reads appLanguage soon after this may still see null.
        CoroutineScope(Dispatchers.IO).launch {
            appLanguage = DefaultsKeys.newInstance().appLang
        }
    }

    // formData is rebuilt from scratch on each call, so its contents always reflect only the most
    // recent validation.
    fun isValidForm(): Boolean {
        var isFormValid = true
        formData.clear()

        // The form is invalid when there is no input yet
        formInput?.apply {
            // Add basic form fields
            formData.add(Pair(FormTag.LandlordOrAgency.value, landlordAgency))
            formData.add(Pair(FormTag.SellOrRent.value, buyrent))
            formData.add(Pair(FormTag.LocalOrOversea.value, localoversea))
            formData.add(Pair(FormTag.SubPropertyType.value, maintype.toString()))
            formData.add(Pair(FormTag.AdPlan.value, plan.toString()))
            // Exactly two maintype keys are added, buy and rent, under either the local or the
            // oversea prefix; the same maintype value goes in both. Any value other than "LOCAL"
            // counts as oversea.
            if (localoversea == "LOCAL") {
                formData.add(Pair("maintype_local_buy", maintype.toString()))
                formData.add(Pair("maintype_local_rent", maintype.toString()))
            } else {
                formData.add(Pair("maintype_oversea_buy", maintype.toString()))
                formData.add(Pair("maintype_oversea_rent", maintype.toString()))
            }
        } ?: run {
            isFormValid = false
        }

        if (isFormValid) {
            try {
                val radioButtonField =
                    formBuilder.getFormElement<RadioButtonField>(FormTag.LandlordOrAgency.ordinal)

                // Document checks apply only when the landlord/agency radio value is LANDLORD and
                // the property data requires a landlord document ("1").
                if (radioButtonField.S().equals("LANDLORD")) {
                    // Landlords may be required to upload a document
                    if (propertyData?.getLandlordRequiredDoc().equals("1")) {
                        // Calculate the total count of uploaded files, including both images and PDFs, using the appropriate tags
                        val uploadedFilesCount = countUploadedFiles(
                            FormTag.LandlordUploadDoc.ordinal,
                            FormTag.LandlordUploadPDF.ordinal
                        )

                        // With zero uploads, images and PDFs counted together, the list scrolls to
                        // the radio field and an alert is shown. One upload of either kind is
                        // enough to pass.
                        if (uploadedFilesCount == 0) {
                            recyclerView.v1(radioButtonField.u())

                            // Show alert to inform about the empty document requirement
                            val alertMsg = context?.getString(R.string.property_list_landlord_upload_empty)
                            showAlertDialog(
                                context,
                                alertMsg,
                                positiveBtnTitle = context?.getString(R.string.common_confirm)
                            )
                            isFormValid =
                                false // Indicate that the form is invalid due to missing documents
                        } else {
                            // Paths are added only when getUploadedFilePaths returns a value. The
                            // picture file name is added separately, when one is set.
                            getUploadedFilePaths(
                                FormTag.LandlordUploadDoc,
                                FormTag.LandlordUploadPDF
                            )?.let {
                                formData.add(Pair("pics_landlord_addr", it))
                            }

                            // Add the picture file name to the form data
                            picFileName?.let {
                                formData.add(Pair("pic_file_name", it))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception while reading the form builder is only logged. isFormValid keeps
                // whatever value it had at that point, so a failure before the upload check leaves
                // the form valid.
                Log.e(logTag46, "Klaxon error - " + e)
            }

            Log.i(logTag46, "isValidForm - " + isFormValid + "  formData:" + formData.buildQueryString())
            return isFormValid
        }

        return isFormValid
    }


}
