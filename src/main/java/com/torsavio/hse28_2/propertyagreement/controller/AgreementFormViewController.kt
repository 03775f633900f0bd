package com.torsavio.hse28_2.propertyagreement.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.LeaseAgreementFormBinding
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.FormCustomSegmentBinder
import app.forms.Contact2
import app.forms.LoadFormResult
import app.search.AppNavigation
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.createAlertDialog
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.listenFragmentResult
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.sendFragmentResult
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormData.AgreementFormStoreData
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementInfoFormData
import com.torsavio.hse28_2.propertyagreement.model.ContactsFormData
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import pdf.PdfViewFragment
import prefs.AppPreferences

/**
 * Creates, edits, copies or renews a tenancy agreement: the kind of agreement (sale or lease, the
 * premises, with an estate agent or not) is chosen here, and the agreement's details and each
 * party's details are filled in on their own screens (AgreementInfoViewController,
 * AgreementPersonalInfoViewController), which report back whether they are complete. Submit sends
 * them together.
 *
 * A new agreement's parts are kept in the preferences (AgreementFormStoreData) as they are filled,
 * so leaving and coming back continues the draft; an existing agreement's parts come from the
 * server and are handed to the part screens as fragment results ("ToAgreementInfo", "ToContacts").
 */
class AgreementFormViewController : ErrorHandlingFragment(), AgreementFormDataModelDelegate,
    AgreementInfoViewControllerDelegate, AgreementPersonalInfoViewControllerDelegate {

    companion object {
        /** [action] is the form's action value ("new", "edit", "copy", "second_term_tenancy"). */
        @JvmStatic
        fun newInstance(action: String, agreementID: String? = null, position: Int? = null) =
            AgreementFormViewController().apply {
                arguments = Bundle().apply {
                    putString("action", action)
                    putString("agreementID", agreementID)
                    if (position != null) putInt("position", position)
                }
            }

        @JvmStatic
        fun createWithDefaults(action: String) = newInstance(action)
    }

    enum class FormTag { agreementBuyRents, agreementLeaseType, isWithAgency }

    val logTag = "AgreementFormVC"
    val formTag: String get() = logTag
    /** The tag the member centre shows the form under. */
    val pageTag: String get() = logTag

    var action: AgreementFormDataModel.ACTION? = null
    var agreementId: String? = null
    private var position: Int? = null

    private var binding_: LeaseAgreementFormBinding? = null
    private val binding get() = binding_!!
    private lateinit var formBuilder: FormBuilder

    val formDataModel: AgreementFormDataModel by lazy { AgreementFormDataModel(requireContext()) }

    /** A new agreement's saved parts. */
    var storeDataModel = AgreementFormStoreData()

    /** Reads the saved parts again (after a part screen saved its own). */
    fun AgreementFormStoreData.refresh() {
        storeDataModel = AgreementFormStoreData()
    }

    /** The agreement as the server sent it (its id for an edit). */
    var propertyInfo: LoadFormResult? = null

    /** The agreement details (form key to value). */
    var personalOptions: List<Pair<String, String>>? = null

    /** The kind of agreement: sale or lease ("BUY" / "LEASE"), the premises ("WHOLE_FLAT", "SUB_DIVIDED", "BED"), with an agency ("on" / "off"). */
    var contactName: String? = "LEASE"
    var tenantName: String? = "WHOLE_FLAT"
    var agencyOption: String? = "off"

    var landlordContacts: List<Contact2>? = null
    var tenantContacts: List<Contact2>? = null
    /** The agency's contacts. */
    var buyRentOptions: List<Contact2>? = null

    /** The kind saved with a new agreement's draft. */
    var pairs: List<Pair<String, String>>? = null
    var hasSavedData = false

    private var sampleLeaseUrl: String? = null

    // Which parts were filled in and checked; a part not opened yet counts as missing.
    private var agreementValid = false
    private var landlordValid = false
    private var tenantValid = false
    private var agencyValid = false

    private val dismissFormAction: () -> Unit = {
        if (isAdded) {
            hideKeyboardForFragment()
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * After a submit: the open list reloads (new or copied agreement) or refreshes the edited row
     * (with no list open, a kept result would make the next list reload over its own first load).
     */
    private val submittedAction: () -> Unit = {
        if (isAdded) {
            if (action == AgreementFormDataModel.ACTION.edit && agreementId != null) {
                sendFragmentResult("updateAgreementItem", bundleOf("status" to true, "position" to position, "agreementID" to agreementId))
            } else if (parentFragmentManager.findFragmentByTag("AgreementListVC") != null) {
                sendFragmentResult("refreshAgreementList", bundleOf())
            }
            sendFragmentResult("didSubmit", bundleOf("status" to true))
            dismissFormAction()
        }
    }

    private fun toAction(value: String?): AgreementFormDataModel.ACTION =
        AgreementFormDataModel.ACTION.values().first { it.value == value || it.name == value }

    /** Stores the chosen kind with a new agreement's draft. */
    fun setFormTypes(types: List<Pair<String, String>>) {
        types.forEach { (key, value) ->
            when (key) {
                FormTag.agreementBuyRents.name -> contactName = value
                FormTag.agreementLeaseType.name -> tenantName = value
                FormTag.isWithAgency.name -> agencyOption = value
            }
        }
        if (action == AgreementFormDataModel.ACTION.new_) {
            AppPreferences.putString("agreementFormType", Gson().toJson(currentTypes()))
        }
    }

    private fun currentTypes() = listOf(
        Pair(FormTag.agreementBuyRents.name, contactName ?: ""),
        Pair(FormTag.agreementLeaseType.name, tenantName ?: ""),
        Pair(FormTag.isWithAgency.name, agencyOption ?: "")
    )

    /** The contacts as the submit sends them. */
    fun List<Contact2>?.toJsonString(): String? =
        GsonBuilder().serializeNulls().create().toJson(this ?: emptyList<Contact2>())

    private fun setupToolbar() {
        with(binding.toolBar) {
            titleText.text = getString(
                R.string.agreements_form_title, getString(
                    when (action) {
                        AgreementFormDataModel.ACTION.edit -> R.string.owner_edit
                        AgreementFormDataModel.ACTION.copy -> R.string.owner_copy
                        AgreementFormDataModel.ACTION.second_term_tenancy -> R.string.agreement_lease_second_term_tenancy_additional_info
                        else -> R.string.owner_create
                    }
                )
            )
            if (action != AgreementFormDataModel.ACTION.new_) {
                subTitleText.text = "${getString(R.string.agreement_id)}: $agreementId"
                subTitleText.visibility = View.VISIBLE
            }
            backContainer.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) = leave()
            })
        }
    }

    /** The kind of agreement: changing it starts the agreement details again. */
    private fun setupTypeForm() {
        binding.rvLAForm.layoutManager = LinearLayoutManager(requireContext())
        formBuilder = FormBuilderFactory.createFormBuilder(binding.rvLAForm, null, true) { form ->
            form.cusSegmented(FormTag.agreementBuyRents.ordinal) {
                z0(getString(R.string.agreements_form_kind))
                options = listOf(ModeItem("LEASE", getString(R.string.agreement_lease), contactName == "LEASE"))
                E0(contactName)
                T().add { value, _ -> onTypeChanged(FormTag.agreementBuyRents, value) }
            }
            form.cusSegmented(FormTag.agreementLeaseType.ordinal) {
                z0(getString(R.string.agreements_form_premises))
                options = listOf(
                    ModeItem("WHOLE_FLAT", getString(R.string.agreement_flat), tenantName == "WHOLE_FLAT"),
                    ModeItem("SUB_DIVIDED", getString(R.string.agreement_sub_divided), tenantName == "SUB_DIVIDED"),
                    ModeItem("BED", getString(R.string.agreement_bed), tenantName == "BED")
                )
                E0(tenantName)
                T().add { value, _ -> onTypeChanged(FormTag.agreementLeaseType, value) }
            }
            form.customSwitch(FormTag.isWithAgency.ordinal) {
                z0(getString(R.string.agreements_form_with_agency))
                onValue = "on"
                offValue = "off"
                E0(agencyOption)
                T().add { value, _ -> onTypeChanged(FormTag.isWithAgency, value) }
            }
        }
        formBuilder.addBinder(BasicFormSection(formBuilder, null).binder)
        formBuilder.addBinder(FormCustomSegmentBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(BrandFormElements(requireContext(), formBuilder, null).renderer)
        // An existing agreement keeps its kind.
        if (action != AgreementFormDataModel.ACTION.new_) formBuilder.elements.forEach { it.j0(false) }
    }

    private fun onTypeChanged(tag: FormTag, value: String?) {
        if (value.isNullOrEmpty() || value == currentTypes()[tag.ordinal].second) return
        setFormTypes(listOf(Pair(tag.name, value)))
        agreementValid = false
        showStatus()
        binding.rlAgentInfo.setVisibleOrGone(agencyOption == "on")
    }

    private fun setupEntries() {
        binding.rlAgreementInfo.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = openAgreementInfo()
        })
        binding.rlLandordInfo.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = openPersonalInfo(AgreementPersonalInfoViewController.TYPE.LANDLORD)
        })
        binding.rlTenantInfo.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = openPersonalInfo(AgreementPersonalInfoViewController.TYPE.TENANT)
        })
        binding.rlAgentInfo.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = openPersonalInfo(AgreementPersonalInfoViewController.TYPE.AGENCY)
        })
        binding.rlSubmit.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) = validateAndSubmit()
        })
        binding.rlReset.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createAlertDialog(
                    context = requireContext(),
                    message = getString(R.string.form_confirm_discard_msg),
                    proceedText = getString(R.string.common_confirm),
                    cancelText = getString(R.string.common_cancel),
                    proceedAction = { reset() }
                )
            }
        })
        binding.tvContent.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                val url = sampleLeaseUrl ?: return
                val pdf = PdfViewFragment.newInstance(url = url, title = getString(R.string.agreement_sample_lease), filename = getString(R.string.agreement_sample_lease))
                showFragment(R.id.l_a_fragment_container, pdf, parentFragmentManager, pdf.logTag)
            }
        })
    }

    private fun openAgreementInfo() {
        val controller = AgreementInfoViewController.newInstance(contactName ?: "", tenantName ?: "", agencyOption == "on", action?.name ?: "", agreementId ?: "")
        controller.delegate = this
        showFragment(R.id.l_a_fragment_container, controller, parentFragmentManager, controller.logTag)
        // An existing agreement's details go with the screen; a new one's are in its draft.
        if (action != AgreementFormDataModel.ACTION.new_) {
            sendFragmentResult("ToAgreementInfo", bundleOf("AgreementInfoFormData" to AgreementInfoFormData(personalOptions ?: emptyList())))
        }
    }

    private fun openPersonalInfo(type: AgreementPersonalInfoViewController.TYPE) {
        val controller = AgreementPersonalInfoViewController.newInstance(type.name, action?.name ?: "", agreementId ?: "", "")
        controller.delegate = this
        showFragment(R.id.l_a_fragment_container, controller, parentFragmentManager, controller.logTag)
        if (action != AgreementFormDataModel.ACTION.new_) {
            val contacts = when (type) {
                AgreementPersonalInfoViewController.TYPE.LANDLORD -> landlordContacts
                AgreementPersonalInfoViewController.TYPE.TENANT -> tenantContacts
                else -> buyRentOptions
            }
            sendFragmentResult("ToContacts", bundleOf(type.name to ContactsFormData(contacts ?: emptyList())))
        }
    }

    /** Each part's mark: a tick once it was checked complete, a cross when it was left incomplete. */
    private fun showStatus() {
        listOf(
            binding.imgAgreementStatus to agreementValid, binding.imgLandordInfoStatus to landlordValid,
            binding.imgTenantInfoStatus to tenantValid, binding.imgAgentInfoStatus to agencyValid
        ).forEach { (image, valid) -> image.setImageResource(if (valid) R.drawable.checkmark else R.drawable.xbox_cross) }
    }

    private fun validateAndSubmit() {
        val missing = when {
            !agreementValid -> R.string.member_agreement_info
            !landlordValid -> R.string.member_agreement_landord_info
            !tenantValid -> R.string.member_agreement_tenant_info
            agencyOption == "on" && !agencyValid -> R.string.member_agreement_agent_info
            else -> null
        }
        if (missing != null) {
            createAlertDialog(
                context = requireContext(),
                title = getString(R.string.form_please_check) + " " + getString(missing),
                proceedText = getString(R.string.common_confirm)
            )
            return
        }
        // A new agreement's parts are the ones its screens saved.
        if (action == AgreementFormDataModel.ACTION.new_) {
            storeDataModel.refresh()
            personalOptions = storeDataModel.agreementFormInfo
            landlordContacts = storeDataModel.agreementLandordContact
            tenantContacts = storeDataModel.agreementTenantContact
            buyRentOptions = storeDataModel.agreementAGENCYContact
        }
        CoroutineScope(Dispatchers.Main).launch { confirmSubmitSuspendLambda(mutableListOf()) }
    }

    private fun reset() {
        if (action == AgreementFormDataModel.ACTION.new_) {
            storeDataModel.clear()
            storeDataModel.refresh()
            personalOptions = null
            landlordContacts = null
            tenantContacts = null
            buyRentOptions = null
        }
        agreementValid = false
        landlordValid = false
        tenantValid = false
        agencyValid = false
        showStatus()
        loadForm()
    }

    private fun loadForm() {
        binding.flLoading.setVisibleOrGone(true)
        CoroutineScope(Dispatchers.Main).launch { saveFormSuspendLambda() }
    }

    /** Leaving loses an agreement's changes (a new one's draft stays): the user confirms. */
    private fun leave() {
        if (!agreementValid && !landlordValid && !tenantValid && !agencyValid) {
            dismissFormAction()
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            action = toAction(it.getString("action"))
            agreementId = it.getString("agreementID")
            position = it.getInt("position")
        }
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = leave()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding_ = LeaseAgreementFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag)
        formDataModel.setDelegate(this)
        retryAction = { loadForm() }
        cancelAction = dismissFormAction
        // A new agreement continues its draft's kind.
        if (action == AgreementFormDataModel.ACTION.new_) {
            pairs = storeDataModel.agreementFormType
            pairs?.takeIf { it.isNotEmpty() }?.let { setFormTypes(it) }
        }
        setupToolbar()
        setupTypeForm()
        setupEntries()
        binding.llShowInfoEntry.visibility = View.GONE
        binding.rlAgentInfo.setVisibleOrGone(agencyOption == "on")
        listenFragmentResult("fromAgreementInfo") { _, bundle ->
            bundle.getParcelable<AgreementInfoFormData>("AgreementInfoFormData")?.let { personalOptions = it.agreementInfoFormData }
        }
        AgreementPersonalInfoViewController.TYPE.values().forEach { type ->
            listenFragmentResult("${type.name}_requestKey") { _, bundle ->
                val contacts = bundle.getParcelable<ContactsFormData>("fromContacts")?.contactsFormData
                when (type) {
                    AgreementPersonalInfoViewController.TYPE.LANDLORD -> landlordContacts = contacts
                    AgreementPersonalInfoViewController.TYPE.TENANT -> tenantContacts = contacts
                    else -> buyRentOptions = contacts
                }
            }
        }
        loadForm()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.rvLAForm.adapter = null
        binding_ = null
    }

    /** The kind's empty form (a new agreement) is in: its parts can be filled in. */
    override fun didLoadForm(loadFormResult: LoadFormResult?) {
        Log.i(logTag, "didLoadForm")
        if (!isAdded) return
        if (loadFormResult != null) propertyInfo = loadFormResult
        // The parts the draft holds were checked when their screens were left.
        if (action == AgreementFormDataModel.ACTION.new_ && hasSavedData) {
            storeDataModel.refresh()
            agreementValid = agreementValid || !storeDataModel.agreementFormInfo.isNullOrEmpty()
            landlordValid = landlordValid || !storeDataModel.agreementLandordContact.isNullOrEmpty()
            tenantValid = tenantValid || !storeDataModel.agreementTenantContact.isNullOrEmpty()
            agencyValid = agencyValid || !storeDataModel.agreementAGENCYContact.isNullOrEmpty()
        }
        showForm()
    }

    /** An existing agreement: its kind, details and parties, each part complete as it was saved. */
    override fun didLoadFormJson(loadFormResultJson: JSONObject?) {
        Log.i(logTag, "didLoadFormJson")
        if (!isAdded || loadFormResultJson == null) return
        val gson = Gson()
        propertyInfo = gson.fromJson(loadFormResultJson.toString(), LoadFormResult::class.java)
        val contactsType = object : TypeToken<List<Contact2>>() {}.type
        fun contacts(key: String): List<Contact2>? =
            loadFormResultJson.optJSONArray(key)?.let { gson.fromJson<List<Contact2>>(it.toString(), contactsType) }
        landlordContacts = contacts("landlordContacts")
        tenantContacts = contacts("tenantContacts")
        buyRentOptions = contacts("agencyContacts")
        val types = FormTag.values().map { it.name }
        val details = ArrayList<Pair<String, String>>()
        loadFormResultJson.keys().forEach { key ->
            val value = loadFormResultJson.opt(key)
            // Lists (the terms, the items provided) go as their JSON text; the parties are kept apart.
            if (value !is JSONObject && value != JSONObject.NULL && key !in types && !key.endsWith("Contacts")) details.add(Pair(key, value.toString()))
        }
        personalOptions = details
        setFormTypes(types.map { Pair(it, loadFormResultJson.optString(it)) }.filter { it.second.isNotEmpty() })
        formBuilder.getFormElement<RadioButtonField>(FormTag.agreementBuyRents.ordinal).selectById(contactName)
        formBuilder.getFormElement<RadioButtonField>(FormTag.agreementLeaseType.ordinal).selectById(tenantName)
        formBuilder.getFormElement<TextFormElement2>(FormTag.isWithAgency.ordinal).E0(agencyOption)
        agreementValid = details.isNotEmpty()
        landlordValid = !landlordContacts.isNullOrEmpty()
        tenantValid = !tenantContacts.isNullOrEmpty()
        agencyValid = !buyRentOptions.isNullOrEmpty()
        binding.rlAgentInfo.setVisibleOrGone(agencyOption == "on")
        showForm()
    }

    private fun showForm() {
        binding.flLoading.setVisibleOrGone(false)
        binding.llShowInfoEntry.visibility = View.VISIBLE
        showStatus()
        formDataModel.requestFormFormat()
    }

    /** The sample lease note above the parts; a tap opens the sample. */
    override fun didRequestFormFormat(sampleLeaseNote: String?, sampleLeaseUrl: String?, sampleAgreementDownloadNotes: String?, downloadLinks: JSONArray?) {
        if (!isAdded) return
        this.sampleLeaseUrl = sampleLeaseUrl?.takeIf { it.isNotEmpty() }
        binding.tvContent.text = sampleLeaseNote ?: ""
        binding.tvContent.setVisibleOrGone(!sampleLeaseNote.isNullOrEmpty())
    }

    override fun didSubmit(msg: String) {
        // The submitted draft is done with.
        if (action == AgreementFormDataModel.ACTION.new_) storeDataModel.clear()
        if (!isAdded) return
        createAlertDialog(
            context = requireContext(),
            title = msg,
            proceedText = getString(R.string.common_confirm),
            proceedAction = submittedAction
        )
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementFormDataModel.TAG?
    ) {
        if (!isAdded) return
        binding.flLoading.setVisibleOrGone(false)
        if (redirectTo != null) {
            retryAction = {
                if (isAdded) redirectTo.navigateToPage(R.id.l_a_fragment_container, parentFragmentManager, fragment = this)
            }
        } else if (tag == AgreementFormDataModel.TAG.SubmitForm) {
            // A refused submit leaves the form as it is.
            retryAction = null
        }
        showError(errorMsg, errorCode = errorCode)
    }

    override fun didAgreementInfo(vaild: Boolean) {
        Log.i(logTag, "didAgreementInfo $vaild")
        agreementValid = vaild
        if (isAdded && binding_ != null) showStatus()
    }

    override fun didAgreementPersonalInfo(type: AgreementPersonalInfoViewController.TYPE?, vaild: Boolean) {
        Log.i(logTag, "didAgreementPersonalInfo $type $vaild")
        when (type) {
            AgreementPersonalInfoViewController.TYPE.LANDLORD -> landlordValid = vaild
            AgreementPersonalInfoViewController.TYPE.TENANT -> tenantValid = vaild
            AgreementPersonalInfoViewController.TYPE.AGENCY -> agencyValid = vaild
            else -> {}
        }
        if (isAdded && binding_ != null) showStatus()
    }
}
