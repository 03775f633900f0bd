/*
 * Hosts the listing-authorisation form: a RecyclerView of rows that open the agreement, landlord
 * and agency section screens and submit them together. On view creation, submit() asks
 * LAFormDataModel for the form matching the action (new, edit, copy or second term). The model's
 * didLoadForm callback fills formData from saved drafts, field defaults or the loaded agreement,
 * then builds the rows. Each section screen reports through didAgreementInfo or
 * didAgreementPersonalInfo, which record validity and saved state and mark its row.
 * validateAndSubmit sends only when all three sections are valid; for an unchecked edit or copy it
 * first opens each section in a background container, chaining agreement, landlord, agency, then
 * calls itself again.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.model.MemberStatus
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.IconFormModel
import com.torsavio.hse28_2.basic.model.createAlertDialog
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.hideKeyboard
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateTo
import com.torsavio.hse28_2.basic.model.redirect
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.sendFragmentResult
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormStoreData
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import formbinder.FormCusMultiCheckBoxViewBinder
import app.form2.NavigateFormBinder
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import app.binding.LeaseAgreementFormBinding
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pdf.PdfViewFragment
import app.form3.Contact
import app.form3.FormFields
import app.form3.FormResult
import app.swipe.ActionRunner
import com.torsavio.hse28_2.propertyagreement.controller.*
import androidx.fragment.app.FragmentManager
import listingmodel.LAFormGetFormResult
import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import formbuilder.FormBuilder
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form
import app.search.AppNavigation

/**
 * Implements the delegate interface of each screen it opens, so the section, signature, login and
 * profile screens report straight back to these overrides.
 */
class LAFormViewController : ErrorHandlingFragment(), LAFormDataModelDelegate, LAArgeementInfoViewControllerDelegate, LAUserInfoViewControllerDelegate, SignatureViewControllerDelegate, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate {

    companion object {
        @JvmStatic
        fun newInstance(action: String, agreementID: String? = null, position: Int? = null) =
            LAFormViewController().apply {
                // position is put only when given, so onCreate can tell "no position" apart from
                // position 0 by using containsKey.
                arguments = Bundle().apply {
                    putString("action", action)
                    putString("agreementID", agreementID)
                    if (position != null) putInt("position", position)
                }
            }

        /**
         * Same as newInstance with no agreement id and no list position.
         */
        @JvmStatic
        fun createWithDefaults(action: String) = newInstance(action)
    }

    enum class FRAGMENT_RESULT { FROM_AGREEMENT, FROM_AGREEMENT_FIELD, FROM_AGREEMENT_INFO, FROM_CONTACT, FROM_CONTACT_FIELD, FROM_CONTACT_INFO, FROM_LANDLORD, FROM_LANDLORD_FIELD, FROM_LANDLORD_INFO }
    /**
     * Each ordinal is a row id in setupForm and a key of sectionPending and sectionValidity, so
     * reordering entries changes both.
     */
    enum class FormTag(val value: String) { privacy_protection(""), terms_of_usage("terms_of_usage"), agreementBuyRents("agreementBuyRents"), agreementLeaseType("agreementLeaseType"), isWithAgency("isWithAgency"), ID(""), header_(""), header1(""), header2(""), header3(""), agreementInfo(""), landordInfo(""), tenantInfo(""), agencyInfo(""), sampleLeaseNote("") }

    val logTag = "LAFormVC"
    val pageTag: String get() = logTag

    class NoOpFormValueListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: BaseFormElement<*>) {
            // no-op
        }
    }

    /**
     * Null until onCreate parses the "action" argument; the title, load, reset and submit branches
     * all switch on it.
     */
    private var action: LAFormDataModel.ACTION? = null
    private var agreementId: String? = null
    private var position: Int? = null
    /**
     * Set in onCreateView and cleared in onDestroy; binding reads it with !!, so it may only be
     * used in between.
     */
    private var binding_: LeaseAgreementFormBinding? = null
    private var pendingFormData: List<Pair<String, String>>? = null
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var leaseType = "LEASE"
    private var agreementType = "WHOLE_FLAT"
    private var rentCollectMethod = "1"
    /**
     * The model's last loaded form: it gives the agreement screen its formFields, the agency
     * screen its plan company and agent details, and an edit its agreement id.
     */
    private var loadResult: FormResult? = null
    /**
     * One shared store; its saved drafts are cleared after a successful submit and by the reset
     * button.
     */
    private val agreementModel: LAFormStoreData by lazy { LAFormStoreData.getInstance() }
    /**
     * Lazy because its constructor needs requireContext, which works only once the fragment is
     * attached.
     */
    private val formModel: LAFormDataModel by lazy { LAFormDataModel(requireContext()) }
    private val gson: Gson by lazy { Gson() }
    private val nullSafeGson: Gson by lazy { GsonBuilder().serializeNulls().create() }
    private var lastErrorMsg: String? = null
    private var lastErrorCode: String? = null
    private var signatureBytes: ByteArray? = null
    private var signatureView: ImageView? = null
    private lateinit var formBuilder: FormBuilder
    private lateinit var rvLAForm: RecyclerView
    private var tempFormData: MutableList<Pair<String, String>> = ArrayList()
    /**
     * Taken from the loaded agreement or from a section's report, and handed back to the section
     * screens for edits and copies.
     */
    private var landlordContacts: List<Contact>? = null
    private var agencyContacts: List<Contact>? = null
    private var userInfoValue: String? = null
    private var agencyName: String? = null
    private var agencyNo: String? = null
    private var checkedFlag: String? = null
    private var sampleLeaseUrl: String? = null
    private var storedFormData: List<Pair<String, String>>? = null
    private var primarySectionList: List<Contact>? = null
    private var formSectionList: List<Contact>? = null
    /**
     * Per section: valid holds the result of its last report; saved turns true on any report and
     * makes leaving ask first; pending starts true and turns false on the first report. reset
     * clears valid and saved.
     */
    private var agreementValid = false
    private var landlordValid = false
    private var tenantValid = false
    private var agencyValid = false
    private var agreementSaved = false
    private var landlordSaved = false
    private var tenantSaved = false
    private var agencySaved = false
    private var agreementPending = true
    private var landlordPending = true
    private var tenantPending = true
    private var agencyPending = true
    private var isEstateSet = false
    /**
     * The agreement section's key/value pairs; the agreement screen gets a copy, and
     * didAgreementInfo replaces the list.
     */
    private var formData: MutableList<Pair<String, String>> = ArrayList()
    // True while the sections are being checked one after another before submitting
    private var isSubmitInProgress = false
    /**
     * Set when the background check starts, so it runs once for an edit or copy; later invalid
     * submits show a message instead.
     */
    private var isFormChecked = false
    private var sectionValidity: MutableMap<Int, Boolean> = LinkedHashMap()
    /**
     * Keyed by FormTag ordinal: false while a section's background screen is open and has not
     * reported, true once it has. onStart removes any still false, and the LinkedHashMaps keep the
     * order in which sections were opened.
     */
    private var sectionPending: MutableMap<Int, Boolean> = LinkedHashMap()
    /**
     * Lazy because getString needs an attached context.
     */
    private val leaseTypeItems by lazy {
        listOf(CategoryItem("LEASE", getString(R.string.agreement_lease)))
    }
    private val agreementTypeItems by lazy {
        listOf(
            CategoryItem("WHOLE_FLAT", getString(R.string.agreement_flat)),
            CategoryItem("SUB_DIVIDED", getString(R.string.agreement_sub_divided)),
            CategoryItem("BED", getString(R.string.agreement_bed))
        )
    }

    private val binding get() = binding_!!

    /**
     * Clears the appEntry and appSubEntry preferences, hides the keyboard and pops, but does
     * nothing once detached; each read of the getter builds a new lambda.
     */
    private val dismissFormAction: (() -> Unit)?
        get() = {
            if (isAdded) {
                AppPreferences.put("appEntry", "")
                AppPreferences.put("appSubEntry", "")
                hideKeyboard()
                parentFragmentManager.popBackStack()
            }
        }

    /**
     * Registered with ActionRunner in onViewCreated; leaves at once when no section has reported
     * since the last reset, else asks before discarding.
     */
    val backAction: () -> Unit
        get() = {
            if (!agreementSaved && !landlordSaved && !tenantSaved && !agencySaved) {
                dismissFormAction?.invoke()
            } else {
                createAlertDialog(
                    context = requireContext(),
                    message = getString(R.string.form_confirm_discard_changes_msg),
                    proceedText = getString(R.string.common_confirm),
                    cancelText = getString(R.string.common_cancel),
                    proceedAction = dismissFormAction
                )
            }
        }

    /**
     * Runs as the proceed action of the success dialog in didSubmit; the pop happens whether or
     * not a result was sent.
     */
    val submittedAction: () -> Unit
        get() = {
            if (isAdded) {
                // An edited agreement updates its row at the given list position; a new or copied
                // one makes the open list reload (with no list open, a kept result would make the
                // next list reload over its own first load and list every row twice).
                if (action == LAFormDataModel.ACTION.edit_enquiry_sign && position != null && agreementId != null) {
                    sendFragmentResult(
                        "updateAgreementItem",
                        bundleOf("status" to true, "position" to position, "agreementID" to agreementId)
                    )
                } else if ((action == LAFormDataModel.ACTION.new_enquiry_sign ||
                    action == LAFormDataModel.ACTION.copy_enquiry_sign) && parentFragmentManager.findFragmentByTag("LAListVC") != null) {
                    sendFragmentResult("refreshAgreementList", bundleOf())
                }
                hideKeyboard()
                parentFragmentManager.popBackStack()
            }
        }

    private fun setupRecycler() {
        rvLAForm = binding.rvLAForm
        rvLAForm.layoutManager = LinearLayoutManager(requireContext())
        val toolBar = binding.toolBar
        with(toolBar) {
            rightIcon.visibility = View.VISIBLE
            // A new agreement has no id yet, so the id subtitle appears for every other action.
            if (action != LAFormDataModel.ACTION.new_enquiry_sign) {
                subTitleText.text = resources.getString(R.string.listing_authorization_agreement_id, agreementId)
                subTitleText.visibility = View.VISIBLE
            }
            titleText.text = setTitle()
            backContainer.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Back is ignored while the background check chains through the sections, so
                    // the chain is not cut off halfway.
                    if (isSubmitInProgress) return
                    if (!agreementSaved && !landlordSaved && !tenantSaved && !agencySaved) {
                        dismissFormAction?.invoke()
                    } else {
                        createAlertDialog(
                            context = requireContext(),
                            message = getString(R.string.form_confirm_discard_changes_msg),
                            proceedText = getString(R.string.common_confirm),
                            cancelText = getString(R.string.common_cancel),
                            proceedAction = dismissFormAction
                        )
                    }
                }
            })
            rightIcon.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // Same path as the form's own submit button.
                    validateAndSubmit()
                }
            })
        }
        // Set before onViewCreated calls submit, so the model's callbacks reach this fragment;
        // this first read also creates formModel.
        formModel.delegate = this
    }

    /**
     * Used as retryAction when an error names a redirect target; the retry then redirects from the
     * form's container to that destination.
     */
    private fun createPopActionFor(redirectTo: AppNavigation): () -> Unit = {
        if (isAdded) {
            hideKeyboard()
            redirectTo.redirect(R.id.l_a_fragment_container, parentFragmentManager, sourceFragment = this)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupForm() {
        // Runs from didLoadForm once the form is loaded; formBuilder is lateinit, so
        // setFormFieldHidden, didRequestFormFormat and the reset button need this to have run
        // first. Row ids are FormTag ordinals, and value changes are not listened to.
        formBuilder = form(rvLAForm, object : OnFormElementValueChangedListener {
            override fun onValueChanged(formElement: BaseFormElement<*>) {}
        }, true) {
            // Opens the sample lease PDF only after didRequestFormFormat has supplied
            // sampleLeaseUrl; a tap before then does nothing.
            navigateTo(FormTag.sampleLeaseNote.ordinal) {
                z0(getString(R.string.member_agreement_landord_info))
                e0(false)
                G0(false)
                leftIconVisible = false
                T().add { value, _ ->
                    Log.i(logTag, "navigateTo: $value")
                    sampleLeaseUrl?.let { url ->
                        val title = getString(R.string.agreement_sample_lease)
                        val fragment = PdfViewFragment.newInstance(url, title, getString(R.string.agreement_sample_lease))
                        showFragment(R.id.l_a_fragment_container, fragment, parentFragmentManager, fragment.screenTag)
                    }
                }
            }
            requiredHeader(FormTag.header_.ordinal) {
                z0("")
                e0(false)
            }
            requiredHeader(FormTag.header1.ordinal) {
                z0("")
                G0(false)
                e0(false)
            }
            navigateTo(FormTag.agreementInfo.ordinal) {
                z0(getString(R.string.listing_authorization_form))
                e0(false)
                G0(true)
                leftIconVisible = false
                T().add { value, _ ->
                    Log.i(logTag, "navigateTo: $value")
                    // checked is true only when checkedFlag is exactly "on"; a missing agency
                    // name, agency number, action or agreement id is passed as an empty string.
                    val controller = LAArgeementInfoViewController.newInstance(agencyName ?: "", agencyNo ?: "", checkedFlag == "on", action?.name ?: "", agreementId ?: "")
                    controller.delegate = this@LAFormViewController
                    controller.formFields = loadResult?.formFields
                    // A copy, so edits in the screen leave this list alone until didAgreementInfo
                    // replaces it.
                    controller.formData = formData.toMutableList()
                    controller.agreementId = agreementId
                    replaceFragment(R.id.l_a_fragment_container, controller, parentFragmentManager)
                }
            }
            requiredHeader(FormTag.header2.ordinal) {
                z0("")
                G0(true)
                e0(false)
            }
            navigateTo(FormTag.landordInfo.ordinal) {
                z0(getString(R.string.member_agreement_landord_info))
                e0(false)
                G0(true)
                leftIconVisible = false
                T().add { value, _ ->
                    Log.i(logTag, "navigateTo: $value")
                    val controller = LAUserInfoViewController.newInstance("LANDLORD", action?.name ?: "", agreementId ?: "", userInfoValue ?: "")
                    controller.delegate = this@LAFormViewController
                    // Contacts are passed only for edits and copies; a new agreement's screen gets
                    // none from here.
                    if (action == LAFormDataModel.ACTION.edit_enquiry_sign || action == LAFormDataModel.ACTION.copy_enquiry_sign) {
                        controller.contacts = landlordContacts
                    }
                    replaceFragment(R.id.l_a_fragment_container, controller, parentFragmentManager)
                }
            }
            navigateTo(FormTag.agencyInfo.ordinal) {
                z0(getString(R.string.member_agreement_agent_info))
                e0(true)
                G0(true)
                leftIconVisible = false
                T().add { value, _ ->
                    Log.i(logTag, "navigateTo: $value")
                    val controller = LAUserInfoViewController.newInstance("AGENCY", action?.name ?: "", agreementId ?: "", "")
                    // The agency screen also gets the plan's company and agent details from the
                    // loaded form, for every action.
                    controller.agencyDetails = loadResult?.planCompanyInfo
                    controller.agentDetails = loadResult?.planAgentNamePhone
                    controller.delegate = this@LAFormViewController
                    if (action == LAFormDataModel.ACTION.edit_enquiry_sign || action == LAFormDataModel.ACTION.copy_enquiry_sign) {
                        controller.contacts = agencyContacts
                    }
                    replaceFragment(R.id.l_a_fragment_container, controller, parentFragmentManager)
                }
            }
            requiredHeader(FormTag.header3.ordinal) {
                z0("")
                e0(false)
            }
            customLabel(FormTag.terms_of_usage.ordinal) {
                B0(ContextCompat.getColor(requireContext(), R.color.color_black))
                e0(false)
                visible = false
                G0(false)
                T().add { value, _ ->
                    Log.i(logTag, "rentCollect_Method_reminder: $value")
                }
            }
            requiredHeader {
                z0("")
                e0(false)
            }
            button {
                E0(getString(R.string.common_submit))
                F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                e0(false)
                T().add { _, _ ->
                    validateAndSubmit()
                }
            }
            button {
                E0(requireContext().getString(R.string.common_submit_reset))
                F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
                T().add { _, _ ->
                    agreementModel.clearSavedForms()
                    reset()
                }
            }
        }
        // A renderer is registered for each element type the builder may be asked to draw.
        formBuilder.registerRenderer(BasicFormSection(formBuilder, null).binder)
        formBuilder.registerRenderer(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerRenderer(FormActiveLabelBinder(requireContext(), formBuilder, parentFragmentManager, null).rendererAdapter)
        formBuilder.registerRenderer(CategoryFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(FormNumberedHeaderBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(BrandFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(AutoCompleteFormElement(requireContext(), formBuilder, null).adapter)
        formBuilder.registerRenderer(FormCustomSegmentBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(FormCusMultiCheckBoxViewBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(AreaFormSection(requireContext(), formBuilder, null).binder)
        formBuilder.registerRenderer(PhoneFormElement(requireContext(), formBuilder, null).rendererAdapter)
        formBuilder.registerRenderer(SpinnerFormElement(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).renderer)
        formBuilder.registerRenderer(CheckBoxFormElement(requireContext(), formBuilder, null).adapter)
        formBuilder.registerRenderer(DialogPickerElement(requireContext(), formBuilder, null).renderer)
        formBuilder.registerRenderer(NavigateFormBinder(requireContext(), formBuilder, null).get())
    }

    /**
     * Builds the toolbar title from the action; any other action, second_term_tenancy included,
     * gets an empty title.
     */
    fun setTitle(): String {
        return when (action) {
            LAFormDataModel.ACTION.new_enquiry_sign -> resources.getString(R.string.listing_authorization_form_, requireContext().getString(R.string.owner_create))
            LAFormDataModel.ACTION.edit_enquiry_sign -> resources.getString(R.string.listing_authorization_form_, resources.getString(R.string.owner_edit))
            LAFormDataModel.ACTION.copy_enquiry_sign -> resources.getString(R.string.listing_authorization_form_, resources.getString(R.string.owner_copy))
            else -> ""
        }
    }

    /**
     * Enum valueOf: an empty or unknown name throws IllegalArgumentException, so onCreate fails
     * when the "action" argument is missing.
     */
    fun toAction(tag: String): LAFormDataModel.ACTION {
        return LAFormDataModel.ACTION.valueOf(tag)
    }

    private fun validateAndSubmit(): Boolean {
        // Clears the tip text left by a previous check.
        binding.tipTextView.setTextOrHide("")
        val formDataList = ArrayList<Pair<String, String>>()
        var message: String? = null
        // Only agreement, landlord and agency validity are required; tenantValid takes no part.
        if (agreementValid && landlordValid && agencyValid) {
            // The store is read on the IO dispatcher; for a new agreement the contacts and form
            // info come from the saved drafts.
            CoroutineScope(Dispatchers.IO).launch {
                if (action == LAFormDataModel.ACTION.new_enquiry_sign) {
                    landlordContacts = LAFormStoreData().agreementLandordContact
                    agencyContacts = LAFormStoreData().agreementAgencyContact
                    storedFormData = LAFormStoreData().agreementFormInfo
                }
                withContext(Dispatchers.Main) {
                    loadingLayout?.setVisibleOrGone(true)
                    formDataList.addAll(formData)
                    // The submit dialog reads landlordList and contactList, so they are copied
                    // from the current contacts just before it opens.
                    landlordList = landlordContacts?.toMutableList(); contactList = agencyContacts?.toMutableList()
                    submitConfirmDialog(formDataList)
                }
            }
        } else {
            // For a new agreement, or an edit or copy already checked once, the message names the
            // first invalid section in the order agreement, landlord, agency.
            val isEditOrCopy = action == LAFormDataModel.ACTION.edit_enquiry_sign || action == LAFormDataModel.ACTION.copy_enquiry_sign
            if (!isEditOrCopy || isFormChecked) {
                if (!agreementValid) {
                    binding.flAutcLoading.setVisibleOrGone(false)
                    loadingLayout?.setVisibleOrGone(false)
                    message = resources.getString(R.string.form_please_check) + " " + resources.getString(R.string.listing_authorization_form_info)
                } else if (!landlordValid) {
                    binding.flAutcLoading.setVisibleOrGone(false)
                    loadingLayout?.setVisibleOrGone(false)
                    message = resources.getString(R.string.form_please_check) + " " + resources.getString(R.string.member_agreement_landord_info)
                } else if (!agencyValid) {
                    binding.flAutcLoading.setVisibleOrGone(false)
                    loadingLayout?.setVisibleOrGone(false)
                    message = resources.getString(R.string.form_please_check) + " " + resources.getString(R.string.member_agreement_agent_info)
                }
                createAlertDialog(
                    context = context,
                    title = message,
                    proceedText = requireContext().getString(R.string.common_confirm)
                )
            } else {
                // First submit of an existing agreement: open each section in the background to check it
                binding.flAutcLoading.setVisibleOrGone(true)
                binding.tipTextView.setTextOrHide(resources.getString(R.string.listing_authorization_form_checking))
                // isFormChecked limits this to one run; isSubmitInProgress blocks back and makes
                // each section's report open the next section.
                isFormChecked = true
                isSubmitInProgress = true
                // Marked pending before the screen is shown, so onStart can remove it if it never
                // reports.
                sectionPending[FormTag.agreementInfo.ordinal] = false
                val controller = LAArgeementInfoViewController.newInstance(agencyName ?: "", agencyNo ?: "", checkedFlag == "on", action?.name ?: "", agreementId ?: "")
                controller.delegate = this
                controller.formFields = loadResult?.formFields
                controller.formData = formData.toMutableList()
                controller.agreementId = agreementId
                // isAutoCheck marks the screen as a background check, which reports once shown and
                // is then closed by the report handlers here.
                controller.isAutoCheck = true
                showFragment(R.id.l_a_fragment_background_container, controller, parentFragmentManager, controller.screenTag)
            }
        }
        Log.i(logTag, "formData: ${formDataList.size}")
        return true
    }

    /**
     * Builds one map per contact with keys in a fixed insertion order and nulls written as empty
     * strings, then encodes the list as a JSON array; null or empty input gives "[]". Null is
     * returned only when encoding throws.
     */
    private fun formatJsonOfContacts(storeContacts: List<Contact>?): String? {
        val list = ArrayList<Map<String, String>>()
        if (storeContacts != null) {
            for (contact in storeContacts) {
                val map = LinkedHashMap<String, String>()
                map["role"] = contact.role ?: ""
                map["usage"] = contact.usage ?: ""
                map["contact_id"] = contact.contactId ?: ""
                map["iscompany"] = contact.isCompany ?: ""
                map["name"] = contact.name ?: ""
                map["name_eng"] = contact.nameEng ?: ""
                map["hkid_passportno"] = contact.hkidPassportNo ?: ""
                map["hkid"] = contact.hkid ?: ""
                map["passportno"] = contact.passportNo ?: ""
                map["companyno"] = contact.companyNo ?: ""
                map["email"] = contact.email ?: ""
                map["address"] = contact.address ?: ""
                map["phone1"] = contact.phone1 ?: ""
                map["idDocPicForm"] = contact.idDocPicForm ?: ""
                map["agencyCompanyName"] = contact.agencyCompanyName ?: ""
                map["agencyLicenseCompany"] = contact.agencyLicenseCompany ?: ""
                map["agencyLicensePersonal"] = contact.agencyLicensePersonal ?: ""
                map["name_contact"] = contact.nameContact ?: ""
                list.add(map)
            }
        }
        return try {
            GsonBuilder().serializeNulls().create().toJson(list)
        } catch (err: Exception) {
            Log.e(logTag, "Klaxon error - $err")
            null
        }
    }

    /**
     * Clears the valid and saved flags so back no longer asks, and unmarks the three section rows;
     * formData and the pending flags are kept. Only an edit or copy reloads from the server, so a
     * new agreement keeps what was entered.
     */
    private fun reset() {
        agreementValid = false
        landlordValid = false
        tenantValid = false
        agencyValid = false
        agreementSaved = false
        landlordSaved = false
        tenantSaved = false
        agencySaved = false
        setFormFieldHidden(false, false, FormTag.agreementInfo.ordinal)
        setFormFieldHidden(false, false, FormTag.landordInfo.ordinal)
        setFormFieldHidden(false, false, FormTag.agencyInfo.ordinal)
        if (action == LAFormDataModel.ACTION.edit_enquiry_sign) formModel.requestEditSignForm(agreementId)
        else if (action == LAFormDataModel.ACTION.copy_enquiry_sign) formModel.requestEditEnquirySign(agreementId)
    }

    /**
     * isHide goes to leftIconVisible and vaild to valid; the element at tag must be an
     * IconFormModel, else the cast throws ClassCastException.
     */
    fun setFormFieldHidden(isHide: Boolean, vaild: Boolean, tag: Int) {
        val model = formBuilder.getFormElement(tag) as IconFormModel
        model.leftIconVisible = isHide
        model.valid = vaild
    }

    fun setupFormBuilderOnLoad(formfields: FormFields?) {
        formData.clear()
        if (formfields != null) {
            // Pairs follow the agreement screen's field order; absent fields are dropped, null
            // keys or values become "", and AdEstateInputType is always "auto". With null
            // formfields, formData stays empty.
            formData = listOf(
                formfields.priceSection?.priceOption, formfields.priceSection?.enquiryPrice, formfields.priceSection?.enquiryRent,
                formfields.priceSection?.rentInclude, formfields.eflyingAddress?.addressChi,
                formfields.period?.startDate, formfields.period?.rangeDate, formfields.period?.endDate,
                formfields.eflyingContract?.contractLang, formfields.eflyingContract?.exclusiveAgency, formfields.eflyingContract?.agencyRelationship,
                formfields.propertyInspection?.viewPermission, formfields.propertyInspection?.keyStorage, formfields.propertyInspection?.keyTransfer,
                formfields.sellerConfirm?.sellerConfirm
            ).filterNotNull().map { Pair(it.key ?: "", it.value ?: "") }.plus(Pair("AdEstateInputType", "auto")).toMutableList()
        }
    }

    fun setFormFieldsFromResult(loadFormResult: FormResult?) {
        formData.clear()
        if (loadFormResult != null) {
            val formFields = loadFormResult.formFields
            if (formFields != null) {
                val agreement = loadFormResult.values
                if (agreement != null) {
                    // Each field takes the agreement's value under its key; amounts fall back to "0"
                    // and the other fields to "", so every key is present.
                    formData = listOf(
                        Pair(formFields.priceSection?.priceOption?.key ?: "priceOption", agreement.priceOption ?: ""),
                        Pair(formFields.priceSection?.enquiryPrice?.key ?: "enquiryPrice", agreement.enquiryPrice ?: "0"),
                        Pair(formFields.priceSection?.enquiryRent?.key ?: "enquiryRent", agreement.enquiryRent ?: "0"),
                        Pair(formFields.priceSection?.rentInclude?.key ?: "rentInclude", agreement.rentInclude ?: ""),
                        Pair(formFields.eflyingAddress?.addressChi?.key ?: "addressChi", agreement.addressChi ?: ""),
                        Pair("addressCatId", agreement.addressCatId ?: ""),
                        Pair("addressStateId", agreement.addressStateId ?: ""),
                        Pair("addressBlockName", agreement.addressBlockName ?: ""),
                        Pair("addressFloor", agreement.addressFloor ?: ""),
                        Pair("addressUnit", agreement.addressUnit ?: ""),
                        Pair(formFields.period?.startDate?.key ?: "enquiryStartDate", agreement.enquiryStartDate ?: ""),
                        Pair(formFields.period?.rangeDate?.key ?: "enquiryRangeDate", agreement.enquiryRangeDate ?: ""),
                        Pair(formFields.period?.endDate?.key ?: "enquiryEndDate", agreement.enquiryEndDate ?: ""),
                        Pair(formFields.eflyingContract?.contractLang?.key ?: "contractLang", agreement.contractLang ?: ""),
                        Pair(formFields.eflyingContract?.exclusiveAgency?.key ?: "exclusiveAgency", agreement.exclusiveAgency ?: ""),
                        Pair(formFields.eflyingContract?.agencyRelationship?.key ?: "agencyRelationship", agreement.agencyRelationship ?: ""),
                        Pair(formFields.propertyInspection?.viewPermission?.key ?: "viewPermission", agreement.viewPermission ?: ""),
                        Pair(formFields.propertyInspection?.keyStorage?.key ?: "keyStorage", agreement.keyStorage ?: ""),
                        Pair(formFields.propertyInspection?.keyTransfer?.key ?: "keyTransfer", agreement.keyTransfer ?: ""),
                        Pair(formFields.sellerConfirm?.sellerConfirm?.key ?: "sellerConfirm", agreement.sellerConfirm ?: "")
                    ).toMutableList()
                    // Traced: an addressCatId of "17" gives auto; null, "" or "0" give manual.
                    if (!agreement.addressCatId.isNullOrEmpty() && agreement.addressCatId != "0") {
                        formData.add(Pair("AdEstateInputType", "auto"))
                    } else {
                        formData.add(Pair("AdEstateInputType", "manual"))
                    }
                    // Copied, so later changes to the loaded result's lists don't reach these.
                    landlordContacts = agreement.landlordContacts?.toMutableList()
                    agencyContacts = agreement.agentContacts?.toMutableList()
                }
            }
        }
    }

    /**
     * Ignored once detached. Hides both loading views and keeps the message and code for
     * didLoginWithMemberStatus to show again. retryAction is replaced only when a redirect is
     * given; otherwise it stays dismissFormAction from onViewCreated.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: LAFormDataModel.TAG?) {
        if (!isAdded) return
        loadingLayout?.setVisibleOrGone(false)
        binding.flAutcLoading.setVisibleOrGone(false)
        lastErrorMsg = errorMsg
        lastErrorCode = errorCode
        if (redirectTo != null) {
            retryAction = createPopActionFor(redirectTo)
        }
        showError(errorMsg, errorCode)
    }

    override fun didLoadForm(loadFormResult: FormResult?) {
        Log.i(logTag, "didLoadForm - done")
        loadResult = loadFormResult
        // A new agreement uses its saved draft when that holds any pairs, else the field defaults;
        // edits and copies take the agreement's values; any other action uses the defaults.
        if (action == LAFormDataModel.ACTION.new_enquiry_sign) {
            val storedData = LAFormStoreData().agreementFormInfo
            if ((storedData?.size ?: 0) > 0) {
                formData = LAFormStoreData().agreementFormInfo?.toMutableList() ?: ArrayList()
            } else {
                setupFormBuilderOnLoad(loadFormResult?.formFields)
            }
        } else if (action != LAFormDataModel.ACTION.edit_enquiry_sign && action != LAFormDataModel.ACTION.copy_enquiry_sign) {
            setupFormBuilderOnLoad(loadFormResult?.formFields)
        } else {
            setFormFieldsFromResult(loadFormResult)
        }
        CoroutineScope(Dispatchers.Main).launch {
            // The view may be gone by the time the model replies, so the rows are built only while
            // binding_ is set.
            if (!isAdded || binding_ == null) return@launch
            setupForm()
            withContext(Dispatchers.Main) {
                // isEstateSet is set once the rows exist; loadFormResult then re-enables the
                // actions and hides the loading view.
                isEstateSet = true
                this@LAFormViewController.loadFormResult()
            }
        }
    }

    override fun didLoadFormJson(loadFormResultJson: JSONObject?) {
        Log.i(logTag, "didLoadForm - done")
        // Only while attached: clears isEstateSet and hides the loading view.
        if (isAdded) {
            isEstateSet = false
            binding.flLoading.setVisibleOrGone(false)
        }
    }

    /**
     * Needs setupForm to have run; turns the sample lease row into a PDF-icon row with the given
     * note and keeps the URL for its tap.
     */
    override fun didRequestFormFormat(sampleLeaseNote: String?, sampleLeaseUrl: String?) {
        this.sampleLeaseUrl = sampleLeaseUrl
        val model = formBuilder.getFormElement(FormTag.sampleLeaseNote.ordinal) as IconFormModel
        with(model) {
            leftIconVisible = true
            z0(sampleLeaseNote)
            leftIconRes = R.drawable.pdf
            G0(true)
        }
    }

    override fun didDeleteMember() {}

    override fun didSubmit(msg: String) {
        // Drafts are cleared even when the fragment is detached; the dialog shows only while
        // attached.
        agreementModel.clearSavedForms()
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            createAlertDialog(
                context = context,
                title = msg,
                proceedText = context?.getString(R.string.common_confirm),
                proceedAction = submittedAction
            )
        }
    }

    /**
     * Records the agreement section's result: its validity, the reported and saved flags, its
     * pairs and its row's mark.
     */
    override fun didAgreementInfo(formData: List<Pair<String, String>>, vaild: Boolean) {
        Log.i(logTag, "didAgreementInfo - done $vaild")
        agreementValid = vaild
        agreementPending = false
        agreementSaved = true
        this.formData = formData.toMutableList()
        setFormFieldHidden(true, vaild, FormTag.agreementInfo.ordinal)
        // During the background check, pops the screen, records its result, then opens the
        // landlord screen the same way, pending until it reports.
        if (isSubmitInProgress) {
            parentFragmentManager.popBackStack()
            // Set to true before removal, so onStart won't try to pop this screen again.
            sectionPending[FormTag.agreementInfo.ordinal] = true
            removeFragmentByTag("LAArgeementInfoVC")
            removeFragmentByTag("LAUserInfoVC")
            sectionValidity[FormTag.agreementInfo.ordinal] = vaild
            sectionPending[FormTag.landordInfo.ordinal] = false
            val controller = LAUserInfoViewController.newInstance("LANDLORD", action?.name ?: "", agreementId ?: "", userInfoValue ?: "")
            controller.delegate = this
            if (action == LAFormDataModel.ACTION.edit_enquiry_sign || action == LAFormDataModel.ACTION.copy_enquiry_sign) {
                controller.contacts = landlordContacts
            }
            controller.isAutoCheck = true
            showFragment(R.id.l_a_fragment_background_container, controller, parentFragmentManager, controller.screenTag)
        }
    }

    /**
     * A null type is ignored. Each type records its validity, the reported and saved flags, its
     * contacts and its row's mark; during the background check it then opens the next screen.
     */
    override fun didAgreementPersonalInfo(contactList: List<Contact>?, type: LAUserInfoViewController.TYPE?, vaild: Boolean) {
        if (type != null) {
            when (type) {
                LAUserInfoViewController.TYPE.LANDLORD -> {
                    landlordValid = vaild
                    landlordPending = false
                    landlordContacts = contactList?.toMutableList()
                    landlordSaved = true
                    setFormFieldHidden(true, vaild, FormTag.landordInfo.ordinal)
                    if (isSubmitInProgress) {
                        parentFragmentManager.popBackStack()
                        sectionPending[FormTag.landordInfo.ordinal] = true
                        removeFragmentByTag("LAUserInfoVC")
                        sectionValidity[FormTag.landordInfo.ordinal] = vaild
                        sectionPending[FormTag.agencyInfo.ordinal] = false
                        // The agency screen follows the landlord one, with the plan company and
                        // agent details and isAutoCheck set.
                        val controller = LAUserInfoViewController.newInstance("AGENCY", action?.name ?: "", agreementId ?: "", "")
                        controller.agencyDetails = loadResult?.planCompanyInfo
                        controller.agentDetails = loadResult?.planAgentNamePhone
                        controller.delegate = this
                        controller.isAutoCheck = true
                        if (action == LAFormDataModel.ACTION.edit_enquiry_sign || action == LAFormDataModel.ACTION.copy_enquiry_sign) {
                            controller.contacts = agencyContacts
                        }
                        showFragment(R.id.l_a_fragment_background_container, controller, parentFragmentManager, controller.screenTag)
                    }
                }
                LAUserInfoViewController.TYPE.AGENCY -> {
                    agencyValid = vaild
                    agencyPending = false
                    agencyContacts = contactList?.toMutableList()
                    agencySaved = true
                    setFormFieldHidden(true, vaild, FormTag.agencyInfo.ordinal)
                    if (isSubmitInProgress) {
                        parentFragmentManager.popBackStack()
                        sectionPending[FormTag.agencyInfo.ordinal] = true
                        removeFragmentByTag("LAUserInfoVC")
                        sectionValidity[FormTag.agencyInfo.ordinal] = vaild
                        // Clearing the flag before calling validateAndSubmit again makes it submit
                        // when all three sections are valid. Otherwise, since isFormChecked is now
                        // true, it shows the message rather than start another check.
                        isSubmitInProgress = false
                        validateAndSubmit()
                    }
                }
            }
        }
    }

    override fun didSignature(bitmap: ByteArray?) {
        Log.i(logTag, "bitmap:$bitmap")
        // The bytes are kept even when null; the image is updated only when there are bytes and
        // signatureView is set.
        signatureBytes = bitmap
        if (bitmap != null) {
            signatureView?.setImageBitmap(decodeSignature(bitmap))
        }
    }

    override fun didLoginWithMemberStatus(memberStatus: MemberStatus?, result: String?) {
        // Only the string "1" counts, and a null result compares false and falls through. On "1",
        // an edit or copy reloads from the server, while a new agreement only sets isEstateSet.
        if (result.equals("1")) {
            if (isAdded) when (action) {
                LAFormDataModel.ACTION.new_enquiry_sign -> {
                    isEstateSet = true
                }
                LAFormDataModel.ACTION.edit_enquiry_sign -> {
                    isEstateSet = true
                    formModel.requestEditSignForm(agreementId)
                }
                LAFormDataModel.ACTION.copy_enquiry_sign -> {
                    isEstateSet = true
                    formModel.requestEditEnquirySign(agreementId)
                }
                else -> {}
            }
            return
        }
        // Shows again the error kept by didFailWithError, with "" for any part not yet set.
        showError(lastErrorMsg ?: "", lastErrorCode ?: "")
    }

    override fun didMemberProfile() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            action = toAction(it.getString("action") ?: "")
            agreementId = it.getString("agreementID")
            // position stays null when "position" was never put, as for a new agreement.
            position = if (it.containsKey("position")) it.getInt("position") else null
        }
        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed; it follows the same rule as the toolbar back button.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isSubmitInProgress) return
                if (!agreementSaved && !landlordSaved && !tenantSaved && !agencySaved) {
                    dismissFormAction?.invoke()
                } else {
                    createAlertDialog(
                        context = requireContext(),
                        message = getString(R.string.form_confirm_discard_changes_msg),
                        proceedText = getString(R.string.common_confirm),
                        cancelText = getString(R.string.common_cancel),
                        proceedAction = dismissFormAction
                    )
                }
            }
        })
        // The bottom navigation is hidden while the form is open.
        activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding_ = LeaseAgreementFormBinding.inflate(inflater, container, false)
        val root = binding.root
        return root
    }

    fun decodeSignature(byteArray: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }

    override fun onDestroy() {
        action = null
        agreementId = null
        position = null
        binding_ = null
        pendingFormData = null
        leaseType = ""
        agreementType = ""
        rentCollectMethod = ""
        loadResult = null
        lastErrorMsg = null
        lastErrorCode = null
        signatureBytes = null
        tempFormData.clear()
        landlordContacts = null
        agencyContacts = null
        userInfoValue = null
        agencyName = null
        agencyNo = null
        checkedFlag = null
        sampleLeaseUrl = null
        storedFormData = null
        primarySectionList = null
        formSectionList = null
        formData.clear()
        sectionValidity.clear()
        sectionPending.clear()
        removeFragmentById(id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removed here so the listener does not fire for a view that is gone; onViewCreated adds
        // it again.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        formData.clear()
        // Detaching the adapter lets the RecyclerView release its row views along with the view.
        rvLAForm.adapter = null
    }

    override fun onPause() {
        super.onPause()
        Log.i("fragmentStatus", "onPause")
    }

    override fun onResume() {
        super.onResume()
        Log.i("fragmentStatus", "onResume")
    }

    override fun onStart() {
        super.onStart()
        Log.i("fragmentStatus", "onStart")
        // Drop section screens that were opened for checking but never reported back
        if (sectionPending.isNotEmpty()) {
            // For each section still false, its screen is removed by tag and one back-stack entry
            // is popped; the map is then emptied so this happens only once.
            for ((key, value) in sectionPending) {
                if (!value) {
                    when (key) {
                        FormTag.agreementInfo.ordinal -> {
                            removeFragmentByTag("LAArgeementInfoVC")
                            parentFragmentManager.popBackStack()
                        }
                        FormTag.landordInfo.ordinal,
                        FormTag.agencyInfo.ordinal -> {
                            removeFragmentByTag("LAUserInfoVC")
                            parentFragmentManager.popBackStack()
                        }
                    }
                }
            }
            sectionPending.clear()
        }
        // Hides the checking overlay unless the check chain is still running.
        if (!isSubmitInProgress) {
            binding.flAutcLoading.setVisibleOrGone(false)
        }
    }

    override fun onStop() {
        super.onStop()
        Log.i("fragmentStatus", "onStop")
        // Stopping ends the chain: a report that arrives later will not open the next section.
        if (isSubmitInProgress) isSubmitInProgress = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag)
        setupRecycler()
        // ActionRunner gets backAction now, and again from the listener below.
        ActionRunner().register(backAction)
        backStackListener = parentFragmentManager.addBackStackChangedListener {
            // Registers backAction again whenever the back stack returns to this fragment's own
            // depth, that is, after a section screen above it is popped.
            if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
                ActionRunner().register(backAction)
            }
        }
        // stateCode keeps the back-stack depth at which this fragment sits, for the listener above
        // to compare against.
        stateCode = parentFragmentManager.backStackEntryCount
        // Before a form loads, retry and cancel both leave the form; didFailWithError may replace
        // retryAction with a redirect.
        retryAction = dismissFormAction
        initialErrorPending = false
        autoRetryPending = false
        cancelAction = dismissFormAction
        CoroutineScope(Dispatchers.Main).launch {
            // The loading view shows first, then submit requests the form for the action.
            binding.flLoading.setVisibleOrGone(true)
            withContext(Dispatchers.Main) {
                submit()
            }
        }
    }

    // ---- loading the form and confirming the submit ----

    private val coroutineContext: kotlin.coroutines.CoroutineContext = Dispatchers.IO

    private val dataModel: LAFormDataModel get() = formModel
    private val formResult: LAFormGetFormResult? get() = loadResult
    private var propertyRef: String? = null
    /** The form asked for: the action's own. */
    private val formId: String? get() = action?.name
    private var agreementRef: String? = null
    private val enquiryId: String? get() = agreementId
    private var landlordList: MutableList<Contact>? = null
    private var contactList: MutableList<Contact>? = null
    private var extraFields: MutableList<Pair<String, String>>? = null


    private var lazyFormLayout: android.widget.FrameLayout? = null

    /**
     * Re-enables submit and reset and hides the loading view, on the main thread.
     */
    private suspend fun loadFormResult() {
        withContext(Dispatchers.Main) {
            setFormLoading(false)
            binding.flLoading.setVisibleOrGone(false)
            Log.i(logTag, "loadFormResult done")
        }
    }

    /**
     * @param loading true, disables the form actions and shows the loading view
     *  false , enables the form actions again
     */
    private fun setFormLoading(loading: Boolean) {
        if (loading) {
            binding.rlSubmit.isEnabled = false
            if (binding.rlReset.isEnabled) binding.rlReset.isEnabled = false;
            binding.flLoading.setVisibleOrGone(true)
        } else {
            binding.rlSubmit.isEnabled = true
            if (!binding.rlReset.isEnabled) binding.rlReset.isEnabled = true;
        }
    }

    /**
     * sends the request for the current action to the data model
     */
     fun submit() {
        lifecycleScope.launch {
            if (action == LAFormDataModel.ACTION.new_enquiry_sign) {
                setFormLoading(true)
                // A new agreement is requested by formId (the action name) with propertyRef and
                // agreementRef; edit, copy and second-term requests use the agreement id.
                dataModel.requestAgreementForm(formId, propertyRef, agreementRef)

            } else if (action == LAFormDataModel.ACTION.edit_enquiry_sign) {
                setFormLoading(true)
                dataModel.requestEditSignForm(enquiryId)

            } else if (action == LAFormDataModel.ACTION.copy_enquiry_sign) {
                setFormLoading(true)
                dataModel.requestEditEnquirySign(enquiryId)

            } else if (action == LAFormDataModel.ACTION.second_term_tenancy) {
                setFormLoading(true)
                dataModel.requestTermTenancy(enquiryId, true)

            } else {
                // Any other action only hides the loading view and makes no request.
                binding.flLoading.setVisibleOrGone(false)
            }
            Log.i(logTag, "withContext done")
        }
    }

    /**
     *  show alert dialog for confirm submit , interact the data model to send the request
     *
     * @param formData all form input data
     */
    private suspend fun submitConfirmDialog(formData: MutableList<Pair<String, String>>) {
        withContext(Dispatchers.Main) {
            // New and copied agreements are sent with property_agreement_id "0", an edit with the
            // loaded agreement's id, or "" when that is absent.
            if (action == LAFormDataModel.ACTION.new_enquiry_sign || action == LAFormDataModel.ACTION.copy_enquiry_sign) {
                formData.add(Pair("property_agreement_id", "0"))
            } else {
                val agreementID: String = formResult?.values?.agreementId ?: ""
                formData.add(Pair("property_agreement_id", agreementID))
            }
            extraFields?.let { formData.addAll(it) }
            // Landlords are sent as one JSON string, or "" when encoding failed.
            val landlordListFormatted = formatJsonOfContacts(landlordList) ?: ""
            formData.add(Pair("landlordContacts", landlordListFormatted))
            // company_id and contact_id come from the first agency contact only; with no agency
            // contact, neither key is sent.
            contactList?.firstOrNull()?.let { contact ->
                formData.add(Pair("company_id", contact.propertyCompanyId ?: ""))
                formData.add(Pair("contact_id", contact.propertyContactId ?: ""))
            }
            Log.i(logTag, "formData: ${formData.size}")

            // Not cancelable, so the user must pick confirm or cancel; confirm shows the loading
            // view and submits, cancel hides the loading overlay and the lazy form layout.
            AlertDialog.Builder(requireContext()).setMessage(getString(hk.com.squarefoot.app.R.string.common_confirmation_n, getString(hk.com.squarefoot.app.R.string.common_submit)))
                    .setPositiveButton(requireContext().getString(hk.com.squarefoot.app.R.string.common_confirm)) { _, _ ->
                        binding.flLoading.setVisibleOrGone(true);  dataModel.submitForm(action, formData)
                    }.setNegativeButton(requireContext().getString(hk.com.squarefoot.app.R.string.common_cancel)) { _, _ ->
                        loadingLayout?.setVisibleOrGone(false)
                        lazyFormLayout?.setVisibleOrGone(false)
                    }.setCancelable(false).create()
                    .show()
            // The checking overlay is hidden once the dialog is up, whichever button is pressed
            // later.
            binding.flAutcLoading.setVisibleOrGone(false)
        }
    }

}
