/*
 * Runs the listing form's main-content step: estate, block, price or rent, areas, rooms, title,
 * description, photos and up to two contacts. onViewCreated wires the toolbar and calls
 * FormDataRequester; didRequestData keeps the settings, builds the rows in buildForm and passes
 * the saved input to FormFillCoroutine. An edit of the estate name starts a numbered lookup whose
 * suggestions come back in didSearchCatname and are picked in didSelectFilter. Photos pass through
 * PickerFragment and PhotoPicker_DataModel as per-Uri status maps. submitContent checks the rows,
 * packs them into formData and sends STEP.main_content, and didFinalSubmitPropertyForm then opens
 * the preview.
 */
package com.torsavio.hse28_2.property.controller

import androidx.annotation.StringRes
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.card.InnovationMobileCardSlider
import app.estate.Block
import app.estate.Floor
import app.estate.UnitSearchResult
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormLabelBinder
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import app.listing.form.FormInputs
import app.prn.model.PrnData
import app.search.AppNavigation
import bigfour.BigFourEstate
import com.google.gson.Gson
import com.thejuki.kformmaster.helper.segmented
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormSegmentedElement
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.buildCustomEditText
import com.torsavio.hse28_2.basic.model.buildHeaderElement
import com.torsavio.hse28_2.basic.model.buildRequiredHeaderElement
import com.torsavio.hse28_2.basic.model.buildSectionElement
import com.torsavio.hse28_2.basic.model.cusDropDown
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customPhone
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.model.EstateForm
import com.torsavio.hse28_2.property.model.PropertyContentForm_DataModel
import com.torsavio.hse28_2.property.model.PropertyContentForm_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyPayInfo
import com.torsavio.hse28_2.property.model.UserCoupon
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import estate2.Estate
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory
import kotlinx.coroutines.launch
import model.status.FormStatus
import payment.RenewPayInfo
import valuation.HangSengPriceInfo
import hk.com.squarefoot.app.R

/**
 * Implements every delegate that the form's models and pickers call back on. Several estate
 * callbacks (blocks, floors, units, valuation, floor plan) only log what they receive. The type
 * step creates this fragment, fills it through the setters below and shows it with getPageTag as
 * the fragment tag.
 */
class TestPropertyFormContentViewController : ErrorHandlingFragment(), PropertyDataModelDelegate,
    PropertyContentForm_DataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
    AutoTextPopup_ViewControllerDelegate {

    /**
     * Each entry's ordinal is the tag of its row in formBuilder, and value is the key the row is
     * sent under. Both depend on declaration order, so adding or moving an entry shifts the tag of
     * every entry after it. Rows whose value is empty are not sent under a key of their own, and
     * several entries share one key, such as SUPrice_1 and SUPrice_2 with AdPrice on "ad_price".
     */
    enum class FormTag(val value: String) {
        AdCat("ad_cat"),
        AdPrnHeader(""),
        AdPropertyNoLabel(""),
        AdCheckPropertyNoBtn(""),
        AdEstateInputType(""),
        AdManualBtn(""),
        AdSelfPropertyNo("ad_self_property_no"),
        AdCatState("ad_cat_state"),
        AdCatname("ad_catname"),
        AdCatnameEng("ad_catname_eng"),
        AdEstateAge("ad_estate_age"),
        AdEstateBrandnew("ad_estate_brandnew"),
        AdBlockFlatDesc("ad_block_flat_desc"),
        AdStreetname("ad_streetname"),
        AdStreetnameEng("ad_streetname_eng"),
        AdMapSelectBtn("map_select_btn"),
        AdMainTypeTags("ad_maintype_tags"),
        AdSearchTags("ad_searchtags"),
        AdSubSearchTags("ad_sub_searchtags"),
        AdGeox("ad_geox"),
        AdGeoy("ad_geoy"),
        AdLocationDropdown("ad_location"),
        AdDistrictDropdown("ad_district"),
        AdCatDropdown("ad_cat"),
        AdPrice("ad_price"),
        AdPricePlus("ad_price_plus"),
        AdGreenwhitefree("ad_greenwhitefree"),
        AdPrice_estimated("ad_price_estimated"),
        AdPrice_estimated_bank("ad_price_estimated_bank"),
        AdRentprice("ad_rentprice"),
        AdBuildarea("ad_buildarea"),
        AdSalearea("ad_salearea"),
        AdAreaNotVerified("ad_area_not_verified"),
        AdNegotiation("ad_negotiation"),
        AdRentstartdate("ad_rentstartdate"),
        RentInclude("rent_include"),
        AdGovtax("ad_govtax"),
        AdWaterelec("ad_waterelec"),
        AdIncludeGovtaxOnly("ad_include_govtax_only"),
        AdIncludeManagementFeeOnly("ad_include_management_fee_only"),
        AdIncludeTowngasOnly("ad_include_towngas_only"),
        AddSimilarUnit(""),
        SUHeader_1(""),
        SUPrice_1("ad_price"),
        SURentprice_1("ad_rentprice"),
        SURemark_1("ad_remark"),
        SURentstartdate_1("ad_rentstartdate"),
        SUBuildarea_1("ad_buildarea"),
        SUSalearea_1("ad_salearea"),
        SUAreaNotVerified_1("ad_area_not_verified"),
        SUAdNegotiation_1("ad_negotiation"),
        SUHeader_2(""),
        SUPrice_2("ad_price"),
        SURentprice_2("ad_rentprice"),
        SURemark_2("ad_remark"),
        SURentstartdate_2("ad_rentstartdate"),
        SUBuildarea_2("ad_buildarea"),
        SUSalearea_2("ad_salearea"),
        SUAreaNotVerified_2("ad_area_not_verified"),
        SUAdNegotiation_2("ad_negotiation"),
        RemoveSimilarUnit_1(""),
        RemoveSimilarUnit_2(""),
        AdTitle("ad_title"),
        AdTitleEng("ad_title_eng"),
        TitleChiCounter(""),
        TitleEngCounter(""),
        TranslateTitle(""),
        AdDesc("ad_desc"),
        AdDescEng("ad_desc_eng"),
        DescEngCounter(""),
        DescChiCounter(""),
        TranslateDesc(""),
        AdUnitDirectionHeader(""),
        AdUnitDirection("ad_unit_direction"),
        AdHeight("ad_height"),
        AdNoofroom("ad_noofroom"),
        AdNoofbath("ad_noofbath"),
        AdManagementFee("ad_managementfee"),
        AdYouTubeLink("ad_youtube_link"),
        TitleVRLink(""),
        AdVRLink("ad_vr_link"),
        ContactNameChi_1("ad_contact_name"),
        ContactNameEng_1("ad_contact_name_eng"),
        ContactPhoneCode_1_1("ad_contact_phone_code"),
        ContactPhoneCode_1_2("ad_contact_phone_code2"),

        ContactPhone_1("contact_name_phone_1_1"),
        ContactPhone_1_1("ad_contact_phone"),
        ContactPhone_1_2("ad_contact_phone2"),

        ContactWhatsapp_1_1("ad_contact_whatsapp"),
        ContactWhatsapp_1_2("ad_contact_whatsapp2"),
        ContactWechatID_1("ad_contact_wechatID"),
        ContactWechatIDReminder_1(""),
        AdContactAvatar_1("ad_contact_avatar"),
        AdContactAvatar_2("ad_contact_avatar"),
        ContactHidden_1("ad_contact_phone_hidden"),
        AdshowPhoneReminder_1(""),

        AdshowPhoneReminder_2(""),
        Contact_2(""),
        ContactNameChi_2("ad_contact_name"),
        ContactNameEng_2("ad_contact_name_eng"),
        ContactPhoneCode_2_1("ad_contact_phone_code"),
        ContactPhoneCode_2_2("ad_contact_phone_code2"),
        ContactPhone_2_1("ad_contact_phone"),
        ContactPhone_2_2("ad_contact_phone2"),
        ContactWhatsapp_2_1("ad_contact_whatsapp"),
        ContactWhatsapp_2_2("ad_contact_whatsapp2"),
        ContactWechatID_2("ad_contact_wechatID"),
        ContactWechatIDReminder_2(""),
        ContactHidden_2("ad_contact_phone_hidden"),
        ContactAdd(""),
        ContactRemove(""),
        AdContactCompanyId("ad_contact_companyid"),
        AdContactAgencyIds("ad_contact_agencyids"),
        AdContactAgencyIdsCheckBox("AdContactAgencyIdsCheckBox"),
        AdPics("pics"),
        AdInternalRemark("ad_internal_remark"),
        AdPriceLocalCurrency("ad_price_local_currency"),
        AdRentpriceLocalCurrency("ad_rentprice_local_currency"),
        AdRentalPrepaymentYearDiscount("ad_rental_prepayment_year_discount"),
        TemplateImport("property_form_template_import"),
        TemplateName("property_form_template_name"),
        TemplateCreate("property_form_template_create"),
        TemplateUpdate("property_form_template_update"),
        TemplateDelete("property_form_template_delete");

        /**
         * Gives the label resource for a tag. Similar-unit rows reuse the main row's label
         * (SUPrice_2 gives property_list_price, as AdPrice does), every contact name and first
         * phone code gives property_list_contact, and any tag not listed gives null.
         */
        @StringRes
        fun description(): Int? = when (this) {
                AdSelfPropertyNo -> R.string.property_list_agentpropertyno
                AdCat,
                AdCatname -> R.string.property_list_estate
                AdPrice,
                SUPrice_1,
                SUPrice_2 -> R.string.property_list_price
                AdMainTypeTags -> R.string.property_list_tags
                AdSalearea,
                SUSalearea_1,
                SUSalearea_2 -> R.string.property_salearea
                AdTitle,
                AdTitleEng -> R.string.property_list_title
                AdDesc,
                AdDescEng -> R.string.property_list_desc
                AdContactAgencyIds,
                ContactNameChi_1,
                ContactNameEng_1,
                ContactPhoneCode_1_1,
                ContactNameChi_2,
                ContactNameEng_2,
                ContactPhoneCode_2_1 -> R.string.property_list_contact
                AdStreetname,
                AdStreetnameEng -> R.string.property_list_street
                else -> null
            }
    }


    /**
     * Serves as the log tag, the screen-view name and the fragment tag that the type step shows
     * this step under, through getPageTag.
     */
    val pageTag = "PropertyFormContentVC"

    // Set by the type step before this step is shown
    var action: PropertyFormDataModel.ACTION = PropertyFormDataModel.ACTION.New
    /**
     * The listing's id, passed unchanged to submitForm and to the preview; null for a new listing.
     */
    var adId: String? = null
    /**
     * Handed to the preview as its onFinishCallback, so the finish of the later steps runs what
     * the type step passed in.
     */
    var callback: (() -> Unit)? = null
    /**
     * Settings from the type step's submission. Its formToken goes out with submitContent, and
     * didRequestData keeps this value when a later response has none.
     */
    var dataModel2: PropertyFormInfo? = null
    var subModel: FormInputs? = null
    var templateModel: FormStatus? = null
    /**
     * Container id the preview is shown in; when it is null the preview goes into
     * property_form_fragment_container.
     */
    var sourceIndex: Int? = null
    /**
     * The type step, which didResetPropertyForm forwards the reset to.
     */
    var propertyFormTypeDelegate: PropertyFormTypeViewControllerDelegte? = null
    var addressInfo: Category? = null

    @JvmName("setActionFn") fun setAction(action: PropertyFormDataModel.ACTION) { this.action = action }
    @JvmName("setAdIdFn") fun setAdId(adId: String?) { this.adId = adId }
    @JvmName("setCallbackFn") fun setCallback(callback: (() -> Unit)?) { this.callback = callback }
    fun setPropertyData(formInfo: PropertyFormInfo?) { dataModel2 = formInfo }
    fun setFormInput(formInput: FormInputs?) { subModel = formInput }
    fun setFormStatus(formStatus: FormStatus?) { templateModel = formStatus }
    @JvmName("setSourceIndexFn") fun setSourceIndex(index: Int?) { sourceIndex = index }
    @JvmName("setPropertyFormTypeDelegateFn") fun setPropertyFormTypeDelegate(delegate: PropertyFormTypeViewControllerDelegte?) { propertyFormTypeDelegate = delegate }
    @JvmName("setAddressInfoFn") fun setAddressInfo(item: Category?) { addressInfo = item }
    @JvmName("getPageTagFn") fun getPageTag(): String = pageTag
    @JvmName("actionOf") fun getAction(): PropertyFormDataModel.ACTION = action
    fun logTag(): String = pageTag
    fun getLogTag(): String = pageTag

    /**
     * The first read decides the value: if the fragment has no context at that moment, lazy keeps
     * null, and every later call through formDataModel?. does nothing.
     */
    val formDataModel: PropertyFormDataModel? by lazy { context?.let { PropertyFormDataModel(it) } }
    var contentFormModel: PropertyContentForm_DataModel? = null
    /**
     * Created on first use with requireContext, so the first access must come while the fragment
     * is attached; onViewCreated makes that access.
     */
    private val photoPickerDataModel: PhotoPicker_DataModel by lazy { PhotoPicker_DataModel(requireContext()) }
    /**
     * Built on first use with this fragment as both owner and delegate, so didSelectFilter and
     * didManualInput come back here.
     */
    private val estatePopup: AutoTextPopupController by lazy { AutoTextPopupController(this).also { it.delegate = this } }

    /**
     * Assigned only in buildForm. photoElement and submitContent check isInitialized first; the
     * other form methods assume the form is already built.
     */
    lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView
    var contentLayout: View? = null
    /**
     * Cleared and refilled on each submitContent, in send order.
     */
    private val formData: MutableList<Pair<String, String>> = mutableListOf()

    // The estate lookup: each edit of the estate name starts a new sequence number, and only the
    // newest lookup searches; the estate picked from the suggestions is kept here.
    var requestSequence = 0
    var estate: EstateForm? = null
    var templateId: String? = null
    var selectedTemplate: String? = null
    private var filterList: List<FilterItem>? = null
    private var estateOptions: List<Estate> = listOf()
    /**
     * Raised around text the code writes into the estate row itself, so onEstateTextChanged does
     * not take it for typing and start a lookup.
     */
    private var ignoreEstateEdit = false

    // Form state the fill step sets: whether WhatsApp is on for each contact's phones, and, for a
    // new form, that its fields start from the defaults.
    private var whatsappFlags = booleanArrayOf(false, false)
    private val newFormFlags = BooleanArray(7)
    fun setWhatsappFlag1(on: Boolean) { whatsappFlags[0] = on }
    fun setWhatsappFlag2(on: Boolean) { whatsappFlags[1] = on }
    fun setNewFormFlag1(on: Boolean) { newFormFlags[0] = on }
    fun setNewFormFlag2(on: Boolean) { newFormFlags[1] = on }
    fun setNewFormFlag3(on: Boolean) { newFormFlags[2] = on }
    fun setNewFormFlag4(on: Boolean) { newFormFlags[3] = on }
    fun setNewFormFlag5(on: Boolean) { newFormFlags[4] = on }
    fun setNewFormFlag6(on: Boolean) { newFormFlags[5] = on }
    fun setNewFormFlag7(on: Boolean) { newFormFlags[6] = on }

    /** The photos picked for the listing and their captions. */
    val keywords: List<Uri> get() = photoElement()?.imageCounts?.keys?.toList().orEmpty()
    /**
     * Caption names, the first of each imageTitles pair, in the map's iteration order; empty
     * before the form is built.
     */
    val sectionNames: List<String> get() = photoElement()?.imageTitles?.values?.map { it.first }.orEmpty()

    @JvmName("formBuilderOf") fun getFormBuilder(): FormBuilder = formBuilder
    @JvmName("recyclerViewOf") fun getRecyclerView(): RecyclerView = recyclerView
    fun getFilterList(): List<FilterItem>? = filterList
    fun filterStateOf(): AutoTextPopupController = estatePopup
    /**
     * The suggestions popup is anchored at what m() returns for the estate-name row. getElement is
     * called without a check, so the form must be built.
     */
    fun getAnchorView(): View? = formBuilder.getElement<FormCustomEditTextElement>(FormTag.AdCat.ordinal).m()
    fun getOverlayLayout(): View? = loadingLayout

    /** The estate with block, floor and unit pickers is shown when the listing must name its unit. */
    fun canShowEstateForm(): Boolean = subModel?.adMustselectblockfloorunit == "1"

    /** Whether the contact's phone number is shown or hidden on the listing. */
    fun getContactItems(): List<CategoryItem2> = listOf(
        CategoryItem2("0", getString(R.string.forms_contact_phone_shown)),
        CategoryItem2("1", getString(R.string.forms_contact_phone_hidden))
    )

    /** The photo picker's action: picks photos for the listing. */
    fun getSubmitAction(): () -> Unit = { openPhotoPicker() }

    /**
     * Found by tag with firstOrNull, so a missing row or an unbuilt form gives null instead of
     * throwing.
     */
    private fun photoElement(): ImagePickerFormElement? =
        if (::formBuilder.isInitialized) formBuilder.elements.firstOrNull { it.tag == FormTag.AdPics.ordinal } as? ImagePickerFormElement else null

    /**
     * Compares ignoring case, so "rent" and "RENT" both count. A null adBuyrent gives false, and
     * the form then uses the sale price row.
     */
    private fun isRent(): Boolean = subModel?.adBuyrent.equals("RENT", true)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_property_form_view_controller, container, false)

    /**
     * Delegates are set before the request starts so its callbacks reach this fragment, and
     * recyclerView is found here because buildForm creates the form on it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, pageTag)
        formDataModel?.delegate = this
        photoPickerDataModel.delegate = this
        recyclerView = view.findViewById(R.id.property_form_recyclerView)
        contentLayout = recyclerView
        // The estate row is scrolled to the top when its suggestions open.
        recyclerView.layoutManager = CustomLinearLayoutManager(requireContext())

        // Edit, Copy and Renew each get their own verb; New and any other action fall back to
        // owner_create.
        view.findViewById<TextView>(R.id.tv_tool_bar_title)?.text = getString(R.string.property, getString(
            when (action) {
                PropertyFormDataModel.ACTION.Edit -> R.string.owner_edit
                PropertyFormDataModel.ACTION.Copy -> R.string.owner_copy
                PropertyFormDataModel.ACTION.Renew -> R.string.owner_renew
                else -> R.string.owner_create
            }))
        view.findViewById<View>(R.id.rl_tool_bar_back)?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The throttled listener can fire after the fragment is detached, when
                // parentFragmentManager would throw, hence the isAdded check.
                if (isAdded) parentFragmentManager.popBackStack()
            }
        })
        view.findViewById<View>(R.id.rl_tool_bar_next)?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    submitContent()
                }
            })
        }
        // Starts loading this step's data; the answer arrives in didRequestData.
        FormDataRequester(this).request()
    }

    /** Builds the main-content form for the loaded settings and fills it from the saved input. */
    override fun didRequestData(form_info: PropertyFormInfo?, form_input: FormInputs?, form_status: FormStatus?) {
        // A null argument keeps the value set earlier, so the settings the type step passed
        // through the setters survive a response that leaves them out.
        dataModel2 = form_info ?: dataModel2
        subModel = form_input ?: subModel
        templateModel = form_status ?: templateModel
        // The form is built only while attached, because buildForm calls requireContext; a late
        // response just updates the fields above.
        if (!isAdded) return
        buildForm()
        FormFillCoroutine(this, subModel, dataModel2).fillForm()
        // Hidden only after the form is built and filled.
        loadingLayout?.setVisibleOrGone(false)
    }

    /**
     * Rows are created in display order, and the custom binders are registered once the builder
     * exists. Only one price row is created (AdRentprice for rent, AdPrice otherwise), which is
     * why submitContent checks that a row exists before reading it. The second contact's rows and
     * the remove button end with G0(false).
     */
    private fun buildForm() {
        val ctx = requireContext()
        val rent = isRent()
        formBuilder = FormBuilderFactory.createFormBuilder(recyclerView, null, true) { b ->
            buildRequiredHeaderElement(b) { it.title = getString(R.string.property_list_estate) }
            buildCustomEditText(b, FormTag.AdCat.ordinal) { e ->
                e.title = getString(R.string.property_list_estate_name)
                e.hint = getString(R.string.form_please_enter)
                e.isRequired = true
                // The lambda added through T() runs onEstateTextChanged on each change of the
                // estate name.
                e.T().add { _, _ -> onEstateTextChanged() }
            }
            // The block header row is created only when canShowEstateForm is true; the block text
            // row below is created in every case.
            if (canShowEstateForm()) {
                buildHeaderElement(b, FormTag.AdPrnHeader.ordinal) { it.title = getString(R.string.property_estate_block) }
            }
            buildCustomEditText(b, FormTag.AdBlockFlatDesc.ordinal) { e ->
                e.title = getString(R.string.property_estate_block)
                e.hint = getString(R.string.form_please_enter)
            }
            // Example: adBuyrent "RENT" gives a required numeric row tagged AdRentprice and titled
            // property_menu_rent_price; "BUY" or null gives AdPrice titled property_list_price.
            buildCustomEditText(b, if (rent) FormTag.AdRentprice.ordinal else FormTag.AdPrice.ordinal) { e ->
                e.title = getString(if (rent) R.string.property_menu_rent_price else R.string.property_list_price)
                e.type = FormCustomEditTextElement.TYPE.Int
                e.inputType = InputType.TYPE_CLASS_NUMBER
                e.isRequired = true
            }
            buildCustomEditText(b, FormTag.AdSalearea.ordinal) { e ->
                e.title = getString(R.string.property_salearea)
                e.type = FormCustomEditTextElement.TYPE.Int
                e.inputType = InputType.TYPE_CLASS_NUMBER
                e.isRequired = true
            }
            buildCustomEditText(b, FormTag.AdBuildarea.ordinal) { e ->
                e.title = getString(R.string.property_buildingarea)
                e.type = FormCustomEditTextElement.TYPE.Int
                e.inputType = InputType.TYPE_CLASS_NUMBER
            }
            buildCustomEditText(b, FormTag.AdNoofroom.ordinal) { e ->
                e.title = getString(R.string.forms_rooms)
                e.inputType = InputType.TYPE_CLASS_NUMBER
            }
            buildCustomEditText(b, FormTag.AdNoofbath.ordinal) { e ->
                e.title = getString(R.string.forms_baths)
                e.inputType = InputType.TYPE_CLASS_NUMBER
            }
            buildRequiredHeaderElement(b) { it.title = getString(R.string.property_list_title) }
            buildCustomEditText(b, FormTag.AdTitle.ordinal) { e ->
                e.title = getString(R.string.property_list_title)
                e.hint = getString(R.string.form_please_enter)
                e.isRequired = true
            }
            buildCustomEditText(b, FormTag.AdDesc.ordinal) { e ->
                e.title = getString(R.string.property_list_desc)
                e.hint = getString(R.string.form_please_enter)
                e.maxLines = 5
            }
            buildRequiredHeaderElement(b) { it.title = getString(R.string.forms_photos) }
            buildSectionElement(b, FormTag.AdPics.ordinal) { e ->
                e.labelText = getString(R.string.photoPicker_add, getString(R.string.common_picture))
                // With no pics settings in the input, both limits fall back to 10.
                e.maxImages = subModel?.pics?.maxPic ?: 10
                e.columnCount = subModel?.pics?.maxPic ?: 10
                e.allowAdd = true
                e.allowDelete = true
                // its "Add Photo" (the picker's toggle) runs its click action, the photo picker (FormFillCoroutine sets it)
                e.valueObservers.add { _, _ -> e.clickAction?.invoke() }
            }
            // Both contacts are built here; the second one changes only through
            // toggleContactFields.
            buildContact(b, 1)
            buildContact(b, 2)
            FormBuilderFactory.buildActionButton(b, FormTag.ContactAdd.ordinal) { e ->
                e.formValue = getString(R.string.forms_contact_add)
                e.T().add { _, _ -> toggleContactFields() }
            }
            FormBuilderFactory.buildButton(b) { e ->
                e.formValue = getString(R.string.member_form_next)
                e.valueTextColor = ContextCompat.getColor(ctx, R.color.colorWhite)
                e.backgroundColor = ContextCompat.getColor(ctx, R.color.color_hse28green)
                e.T().add { _, _ -> submitContent() }
            }
        }
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(ctx, formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(FormActiveLabelBinder(ctx, formBuilder, parentFragmentManager, null).rendererAdapter)
        formBuilder.registerCustomViewBinder(PhotoPickerFormBuilder(ctx, formBuilder, R.layout.form_element_photo_picker_two).renderer)
        formBuilder.registerCustomViewBinder(PhoneFormElement(ctx, formBuilder, R.layout.form_element_phone).rendererAdapter)
        formBuilder.registerCustomViewBinder(BrandFormElements(ctx, formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(SpinnerFormElement(ctx, formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(FormLabelBinder(ctx, formBuilder, null).viewRenderer())
        // The second contact stays hidden until it is added.
        contactTags(2).forEach { formBuilder.getElement<BaseFormElement<*>>(it).G0(false) }
        formBuilder.getElement<BaseFormElement<*>>(FormTag.ContactRemove.ordinal).G0(false)
    }

    /**
     * Tags of one contact's rows, in form order. Contact 2's list starts with its header,
     * Contact_2, so toggleContactFields switches the header together with the rows. The phone code
     * entries are not listed.
     */
    private fun contactTags(n: Int): List<Int> = (if (n == 1) listOf(FormTag.ContactNameChi_1, FormTag.ContactNameEng_1,
        FormTag.ContactPhone_1_1, FormTag.ContactWhatsapp_1_1, FormTag.ContactPhone_1_2, FormTag.ContactWhatsapp_1_2,
        FormTag.ContactWechatID_1, FormTag.AdContactAvatar_1, FormTag.ContactHidden_1, FormTag.AdshowPhoneReminder_1)
    else listOf(FormTag.Contact_2, FormTag.ContactNameChi_2, FormTag.ContactNameEng_2, FormTag.ContactPhone_2_1,
        FormTag.ContactWhatsapp_2_1, FormTag.ContactPhone_2_2, FormTag.ContactWhatsapp_2_2, FormTag.ContactWechatID_2,
        FormTag.AdContactAvatar_2, FormTag.ContactHidden_2, FormTag.AdshowPhoneReminder_2)).map { it.ordinal }

    /**
     * The first contact's header gets tag -1, so it has no FormTag; the second's is Contact_2,
     * whose formVisible toggleContactFields reads. Only the first contact's name and first phone
     * are required, so a second contact left blank never blocks submitContent.
     */
    private fun buildContact(b: FormBuilder, n: Int) {
        val first = n == 1
        buildRequiredHeaderElement(b, if (first) -1 else FormTag.Contact_2.ordinal) { it.title = "${getString(R.string.property_list_contact)} $n" }
        buildCustomEditText(b, (if (first) FormTag.ContactNameChi_1 else FormTag.ContactNameChi_2).ordinal) { e ->
            e.title = getString(R.string.forms_contact_name)
            e.isRequired = first
        }
        buildCustomEditText(b, (if (first) FormTag.ContactNameEng_1 else FormTag.ContactNameEng_2).ordinal) { e ->
            e.title = getString(R.string.forms_contact_name_eng)
        }
        for ((phone, whatsapp) in if (first) listOf(FormTag.ContactPhone_1_1 to FormTag.ContactWhatsapp_1_1, FormTag.ContactPhone_1_2 to FormTag.ContactWhatsapp_1_2)
            else listOf(FormTag.ContactPhone_2_1 to FormTag.ContactWhatsapp_2_1, FormTag.ContactPhone_2_2 to FormTag.ContactWhatsapp_2_2)) {
            b.customPhone(phone.ordinal) {
                title = getString(R.string.forms_contact_phone)
                inputType = InputType.TYPE_CLASS_PHONE
                isRequired = first && phone == FormTag.ContactPhone_1_1
                // Country codes offered for each phone; contactsJson sends the chosen id as the
                // phone code.
                items = listOf(CategoryItem2("852", "+852"), CategoryItem2("86", "+86"), CategoryItem2("1", "+1"))
            }
            b.customSwitch(whatsapp.ordinal) {
                title = getString(R.string.forms_contact_whatsapp)
                // Starts at "off"; contactsJson turns "on" into "1" and any other value into "0".
                formValue = "off"
            }
        }
        buildCustomEditText(b, (if (first) FormTag.ContactWechatID_1 else FormTag.ContactWechatID_2).ordinal) { e ->
            e.title = getString(R.string.forms_contact_wechat)
        }
        b.cusDropDown((if (first) FormTag.AdContactAvatar_1 else FormTag.AdContactAvatar_2).ordinal) {
            title = getString(R.string.forms_contact_avatar)
        }
        b.segmented<CategoryItem2>((if (first) FormTag.ContactHidden_1 else FormTag.ContactHidden_2).ordinal) {
            title = getString(R.string.forms_contact_phone_shown)
            options = getContactItems()
            // Starts at the first item, id "0", the shown option.
            formValue = getContactItems()[0]
        }
        b.customLabel((if (first) FormTag.AdshowPhoneReminder_1 else FormTag.AdshowPhoneReminder_2).ordinal) {
            G0(false)
        }
        // Only the second contact gets a remove button, and its tag ContactRemove is the one
        // toggleContactFields flips.
        if (!first) {
            FormBuilderFactory.buildActionButton(b, FormTag.ContactRemove.ordinal) { e ->
                e.formValue = getString(R.string.forms_contact_remove)
                e.T().add { _, _ -> toggleContactFields() }
            }
        }
    }

    /** Shows the second contact's fields, or hides and empties them when they are shown. */
    fun toggleContactFields() {
        val show = !formBuilder.getElement<BaseFormElement<*>>(FormTag.Contact_2.ordinal).formVisible
        contactTags(2).forEach { tag ->
            val element = formBuilder.getElement<BaseFormElement<*>>(tag)
            element.G0(show)
            if (!show && element is FormCustomEditTextElement) element.clear()
            if (!show && element is ListFormElement) element.clear()
        }
        formBuilder.getElement<BaseFormElement<*>>(FormTag.ContactRemove.ordinal).G0(show)
        formBuilder.getElement<BaseFormElement<*>>(FormTag.ContactAdd.ordinal).G0(!show)
    }

    /** Fills the form from the saved input of a listing being edited, copied or resumed. */
    fun bindFormInput(input: FormInputs?) {
        input ?: return
        // The estate text is written with ignoreEstateEdit raised, so filling the form does not
        // start a lookup; the flag drops right after.
        ignoreEstateEdit = true
        setText(FormTag.AdCat, input.adCatname)
        ignoreEstateEdit = false
        // A positive adCat means the saved listing named a known estate, so estate is rebuilt from
        // it; 0 or less leaves estate as it was.
        if ((input.adCat) > 0) estate = EstateForm(input.adCat.toString(), input.adCatname, input.adCatname)
        setText(FormTag.AdBlockFlatDesc, input.adBlockFlatDesc)
        // The saved value goes to whichever price row buildForm created, by the same rent check.
        setText(if (isRent()) FormTag.AdRentprice else FormTag.AdPrice, if (isRent()) input.adRentprice else input.adPrice)
        // Zero or negative areas stay blank instead of showing "0".
        setText(FormTag.AdSalearea, input.adSalearea.takeIf { it > 0 }?.toString())
        setText(FormTag.AdBuildarea, input.adBuildarea.takeIf { it > 0 }?.toString())
        setText(FormTag.AdNoofroom, input.adNoofroom)
        setText(FormTag.AdNoofbath, input.adNoofbath)
        setText(FormTag.AdTitle, input.adTitle)
        setText(FormTag.AdDesc, input.adDesc)
        // The listing's saved photos fill the picker in their order (their file names and ids as picturesJson sends them back).
        photoElement()?.let { picker ->
            input.pics?.picFormItems?.forEach { item ->
                val uri = Uri.parse(item.uploadTempUrl)
                // "EXIST" marks photos already on the server; didSelectPic treats any Uri present
                // in imageUrls as uploaded and does not send it again.
                picker.imageNames[uri] = "EXIST"
                picker.imageThumbnails[uri] = item.picId
                picker.imageUrls[uri] = item.picFileName
            }
            // Positions are 1-based in the key order of imageUrls: three saved pictures a, b, c
            // give a=1, b=2, c=3, the order picturesJson sends them in while imageIndices is
            // empty.
            picker.imageCounts = picker.imageUrls.keys.withIndex().associate { it.value to it.index + 1 }
        }
    }

    /**
     * Null or empty values are skipped, so a blank saved field never wipes text already in the
     * row; a missing row is ignored.
     */
    private fun setText(tag: FormTag, value: String?) {
        if (value.isNullOrEmpty()) return
        formBuilder.elements.firstOrNull { it.tag == tag.ordinal }?.D0(value)
    }

    /**
     * Trimmed text of a row, or "" when the row does not exist or has no value.
     */
    private fun text(tag: FormTag): String =
        formBuilder.elements.firstOrNull { it.tag == tag.ordinal }?.valueAsString?.trim().orEmpty()

    // ---- estate lookup ----

    private fun onEstateTextChanged() {
        if (ignoreEstateEdit) return
        // A typed name no longer names the picked estate until one is picked again.
        if (estate?.text != text(FormTag.AdCat)) estate = null
        // Each edit takes a new number, and the updater is given it, so an older lookup can tell
        // it has been overtaken. The coroutine runs in lifecycleScope and ends with the fragment's
        // lifecycle.
        val seq = ++requestSequence
        lifecycleScope.launch { AdCategoryUpdater(this@TestPropertyFormContentViewController, seq).update(this) }
    }

    /**
     * The lists are stored even when empty, but the popup opens only while attached and with at
     * least one suggestion.
     */
    override fun didSearchCatname(filterItemList: List<FilterItem>?, estateList: List<Estate>) {
        filterList = filterItemList
        estateOptions = estateList
        if (isAdded && (filterItemList?.size ?: 0) > 0) {
            // The estate picked before, if any, is shown in bold among the suggestions.
            estatePopup.selectedTitle = estate?.value.orEmpty()
            estatePopup.showPopup(getAnchorView(), filterItemList)
        }
    }

    /**
     * A key not found among the last suggestions is ignored. Otherwise the picked item becomes
     * estate, its value is written into the estate row through E0 with ignoreEstateEdit raised so
     * the write starts no new lookup, and templateId takes the item's value.
     */
    override fun didSelectFilter(seleted: String?) {
        val item = filterList?.firstOrNull { it.key == seleted } ?: return
        estate = EstateForm(item.key, item.value, item.value)
        ignoreEstateEdit = true
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.AdCat.ordinal).E0(item.value)
        ignoreEstateEdit = false
        templateId = item.value
    }

    /**
     * Typing instead of picking drops the estate, so submitContent sends an empty ad_cat alongside
     * the typed ad_catname.
     */
    override fun didManualInput() {
        estate = null
    }

    override fun didGetEstatenameBycatId(estate: Estate) {
        Log.i(pageTag, "didGetEstatenameBycatId $estate")
    }

    /**
     * A null catname leaves estate and the estate row unchanged; the areas are written only when
     * non-empty, through setText.
     */
    override fun didGetBigFourEstate(bigFourEstate: BigFourEstate) {
        if (!isAdded) return
        bigFourEstate.catname?.let { name ->
            estate = EstateForm(bigFourEstate.catId, name, name)
            setText(FormTag.AdCat, name)
        }
        setText(FormTag.AdSalearea, bigFourEstate.salearea)
        setText(FormTag.AdBuildarea, bigFourEstate.buildarea)
    }

    override fun didGetBlockByCatNStateID(block: Block) { Log.i(pageTag, "blocks ${block.blocks?.size}") }
    override fun didGetFloorByCatNBlockNo(floor: Floor) { Log.i(pageTag, "floors ${floor.floors?.size}") }
    override fun didGetUnitByCatNBlockNoNFloor(unit: UnitSearchResult) { Log.i(pageTag, "units ${unit.units?.size}") }
    override fun didGetValuation(valuation: HangSengPriceInfo?) { Log.i(pageTag, "valuation ${valuation?.valuationPrice}") }
    override fun didGetEstatenames(itemList: List<CategoryItem2>?, estateList: List<EstateForm>) { Log.i(pageTag, "estates ${estateList.size}") }
    override fun didGetFloorplan(mobileCardSlider: InnovationMobileCardSlider?) { Log.i(pageTag, "floor plan $mobileCardSlider") }
    override fun didPrnSearh(prnData: PrnData) { Log.i(pageTag, "prn ${prnData.catId}") }
    /**
     * Keeps the last lookup's estates; nothing in this class reads them back.
     */
    override fun didStartMatchCat(estateList: List<Estate>) { estateOptions = estateList }

    /**
     * Lookup failures are only logged; the form stays usable and the estate can still be typed by
     * hand.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?, tag: String?) {
        Log.e(pageTag, "lookup $tag failed: $errorMsg")
    }

    // ---- photos ----

    private fun openPhotoPicker() {
        val picker = photoElement() ?: return
        if (!isAdded || !requireActivity().ensurePhotoPermission()) return
        val pickerFragment = PickerFragment()
        pickerFragment.setDelegate(this)
        pickerFragment.maxSelection = picker.maxImages
        pickerFragment.selectedItems = picker.imageCounts.toMutableMap()
        replaceFragment(R.id.property_form_fragment_container, pickerFragment, childFragmentManager)
    }

    /**
     * Every selected Uri without an uploaded file name is marked "PROGRESS", and the upload starts
     * only if there is at least one. Example: imageUrls holds a and the selection is {a:1, b:2}; b
     * becomes "PROGRESS" and submitPhotos gets the whole selection with the new status map. The
     * selection replaces imageCounts, so photos left out drop out of the order picturesJson uses.
     */
    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {
        val picker = photoElement() ?: return
        val names = picker.imageNames.toMutableMap()
        var upload = false
        for (uri in selectedItems.keys) {
            if (!picker.imageUrls.containsKey(uri)) {
                names[uri] = "PROGRESS"
                upload = true
            }
        }
        picker.imageCounts = selectedItems
        picker.imageNames = names
        if (upload) photoPickerDataModel.submitPhotos(PhotoPicker_DataModel.ACTION.create, PhotoPicker_DataModel.APPLICATION.property, selectedItems, names)
    }

    /**
     * Cancelling still applies the selection map the picker hands back.
     */
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        photoElement()?.imageCounts = selectedItems
    }

    /**
     * Returned names are merged with the right-hand map winning, so a Uri uploaded again takes its
     * new name. Every "PROGRESS" entry becomes "DONE" at once, as one response covers the whole
     * batch.
     */
    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        val picker = photoElement() ?: return
        picker.imageUrls = (picker.imageUrls + filenames).toMutableMap()
        picker.imageNames = picker.imageNames.mapValues { (_, status) -> if (status == "PROGRESS") "DONE" else status }.toMutableMap()
        logListSizes(this)
    }

    /**
     * On a batch failure every "PROGRESS" entry turns to "FAIL"; "DONE" and "EXIST" entries keep
     * their status.
     */
    override fun didFailSubmitWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        val picker = photoElement() ?: return
        picker.imageNames = picker.imageNames.mapValues { (_, status) -> if (status == "PROGRESS") "FAIL" else status }.toMutableMap()
        if (isAdded) showError(errorMsg, errorCode)
    }

    // The uploaded photos in their order, as the form sends them (pics).
    private fun picturesJson(): String {
        val picker = photoElement() ?: return "[]"
        val order = if (picker.imageIndices.isEmpty()) picker.imageCounts else picker.imageIndices
        val pics = order.entries.sortedBy { it.value }.mapNotNull { (uri, _) ->
            picker.imageUrls[uri]?.let { name ->
                mapOf("pic_id" to (picker.imageThumbnails[uri] ?: ""), "pic_file_name" to name,
                    "pic_loc_id" to (picker.imageTitles[uri]?.first ?: ""), "pic_desc" to (picker.imageTitles[uri]?.second ?: ""),
                    "pic_file_extension" to "jpg", "pic_is_pdf" to "0")
            }
        }
        return Gson().toJson(pics)
    }

    // ---- submit ----

    /** Checks the required fields and sends the main content; the server answers with the preview. */
    fun submitContent() {
        hideKeyboardForFragment()
        if (!::formBuilder.isInitialized) return
        var firstInvalid: Int? = null
        for (element in formBuilder.elements) {
            if (element.formVisible && element.formRequired && element.valueAsString.trim().isEmpty()) {
                element.formError = getString(R.string.form_required, element.title ?: "")
                if (firstInvalid == null) firstInvalid = formBuilder.elements.indexOf(element)
            } else if (element.formError != null) {
                element.formError = null
            }
        }
        if (firstInvalid != null) {
            // The element's index in formBuilder.elements is used as the list position.
            recyclerView.scrollToPosition(firstInvalid)
            showAlertDialog(context, getString(R.string.form_invalid_msg), positiveButtonText = getString(R.string.common_confirm))
            return
        }
        // Send order: estate id, estate name as typed, the fixed rows that exist, then contacts
        // and pics as JSON strings.
        formData.clear()
        // Empty when the estate was typed rather than picked, since estate is null then; otherwise
        // what estate.value holds.
        formData.add(Pair(FormTag.AdCat.value, estate?.value.orEmpty()))
        formData.add(Pair(FormTag.AdCatname.value, text(FormTag.AdCat)))
        for (tag in listOf(FormTag.AdBlockFlatDesc, FormTag.AdPrice, FormTag.AdRentprice, FormTag.AdSalearea, FormTag.AdBuildarea,
                FormTag.AdNoofroom, FormTag.AdNoofbath, FormTag.AdTitle, FormTag.AdDesc)) {
            // Only one of AdPrice and AdRentprice exists, so the other is skipped instead of being
            // sent as "".
            if (formBuilder.elements.any { it.tag == tag.ordinal }) formData.add(Pair(tag.value, text(tag)))
        }
        formData.add(Pair("contacts", contactsJson()))
        formData.add(Pair(FormTag.AdPics.value, picturesJson()))
        // Stays shown until one of the submit callbacks below hides it.
        loadingLayout?.setVisibleOrGone(true)
        // The main_content step goes out with the token from the type step's settings and adId,
        // which is null for a new listing.
        formDataModel?.submitForm(action, PropertyFormDataModel.STEP.main_content, formData, dataModel2?.formToken, adId)
    }

    /**
     * One JSON object per contact, keys in insertion order (linkedMapOf). A contact is skipped
     * when its Chinese-name row is not visible or its name is empty, so a hidden second contact is
     * never sent. The phone code comes from the list row's selectedValue ("" when none); the
     * hidden flag is the segmented id, "0" when nothing is selected. Example: contact 1 with a
     * name, a first phone and its first switch "on" gives one object with ad_contact_whatsapp "1"
     * and ad_contact_whatsapp2 "0".
     */
    private fun contactsJson(): String {
        val contacts = mutableListOf<Map<String, String>>()
        for (n in 1..2) {
            val tags = if (n == 1) listOf(FormTag.ContactNameChi_1, FormTag.ContactNameEng_1, FormTag.ContactPhone_1_1, FormTag.ContactPhone_1_2,
                FormTag.ContactWhatsapp_1_1, FormTag.ContactWhatsapp_1_2, FormTag.ContactWechatID_1, FormTag.AdContactAvatar_1, FormTag.ContactHidden_1)
            else listOf(FormTag.ContactNameChi_2, FormTag.ContactNameEng_2, FormTag.ContactPhone_2_1, FormTag.ContactPhone_2_2,
                FormTag.ContactWhatsapp_2_1, FormTag.ContactWhatsapp_2_2, FormTag.ContactWechatID_2, FormTag.AdContactAvatar_2, FormTag.ContactHidden_2)
            if (!formBuilder.getElement<BaseFormElement<*>>(tags[0].ordinal).formVisible || text(tags[0]).isEmpty()) continue
            val phone1 = formBuilder.getElement<ListFormElement>(tags[2].ordinal)
            val phone2 = formBuilder.getElement<ListFormElement>(tags[3].ordinal)
            val hidden = formBuilder.getElement<FormSegmentedElement<CategoryItem2>>(tags[8].ordinal).formValue
            contacts.add(linkedMapOf(
                "ad_contact_name" to text(tags[0]), "ad_contact_name_eng" to text(tags[1]),
                "ad_contact_phone_code" to phone1.selectedValue.orEmpty(), "ad_contact_phone" to text(tags[2]),
                "ad_contact_phone_code2" to phone2.selectedValue.orEmpty(), "ad_contact_phone2" to text(tags[3]),
                "ad_contact_whatsapp" to if (text(tags[4]) == "on") "1" else "0", "ad_contact_whatsapp2" to if (text(tags[5]) == "on") "1" else "0",
                "ad_contact_wechatID" to text(tags[6]), "ad_contact_avatar" to text(tags[7]),
                "ad_contact_phone_hidden" to (hidden?.id ?: "0")))
        }
        return Gson().toJson(contacts)
    }

    /** The server's preview of the listing: shown in the preview step, which submits it. */
    override fun didFinalSubmitPropertyForm(detailRender: DetailRender?, pics: List<String>, form_token: String?, payInfo: PropertyPayInfo?, reminder: String?) {
        // Loading is hidden even if the fragment has gone; the preview is built only while
        // attached.
        loadingLayout?.setVisibleOrGone(false)
        if (!isAdded) return
        // The preview gets the action's name and adId ("" for a new listing), plus the server's
        // rendering, picture list, token, pay info and reminder.
        val preview = PropertyFormPreviewFragment.newInstance(action.name, adId.orEmpty())
        preview.detailRender = detailRender
        preview.pictures = pics.toMutableList()
        preview.formToken = form_token
        preview.payInfo = payInfo
        preview.reminder = reminder
        preview.onFinishCallback = callback
        preview.containerId = sourceIndex
        // Shown in the container the type step passed (sourceIndex), else in this form's own
        // container.
        showFragment(sourceIndex ?: R.id.property_form_fragment_container, preview, parentFragmentManager, preview.logTag)
    }

    /**
     * The non-final submit answer only ends the loading state here.
     */
    override fun didSubmitPropertyForm(result: String?, form_info: PropertyFormInfo?, form_input: FormInputs?, form_status: FormStatus?) {
        loadingLayout?.setVisibleOrGone(false)
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: PropertyFormDataModel.TAG?) {
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded) showError(errorMsg, errorCode)
    }

    /**
     * The type step's didResetForm handles the reset by starting its own reset request.
     */
    override fun didResetPropertyForm() {
        propertyFormTypeDelegate?.didResetForm()
    }

    override fun didRequestPackage(packages: List<PropertyPackage>, homeadsPackages: List<PropertyPackage>, packagesUserCoupon: UserCoupon?, packagesReminder: String?, isForceAndroidPayment: Boolean) {
    }

    override fun didRequestRenewPaymentInfo(payInfo: RenewPayInfo?) {
    }

    override fun didFinishSubmitPropertyForm(payInfo: PropertyPayInfo?, propertyId: String?, finishMsg: Map<String, String>) {
        loadingLayout?.setVisibleOrGone(false)
    }

}
