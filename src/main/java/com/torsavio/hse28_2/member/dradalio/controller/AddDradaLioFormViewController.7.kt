package com.torsavio.hse28_2.member.dradalio.controller

import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentAddDradaLioFormViewControllerBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropdownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.getStringWithFallback
import com.torsavio.hse28_2.basic.model.logFragmentEvent
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showDialog
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement as k_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import app.form.FormInfo
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import kotlin.jvm.JvmStatic
import prefs.AppPreferences

class AddDradaLioFormViewController : ErrorHandlingFragment(),
    DradaLioFormDataModelDelegate, DradaLioActionDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    AutoTextPopup_ViewControllerDelegate,
    MemberLoginViewControllerDelegate {

    val logTag: String = javaClass.simpleName

    var adId: String? = null
    var binding: FragmentAddDradaLioFormViewControllerBinding? = null
    var recyclerView: RecyclerView? = null
    lateinit var formBuilder: FormBuilder
    var loadingFrame: FrameLayout? = null

    var uploadIndex: Int = 0
    var photoPickerModel: PhotoPicker_DataModel? = null
    var approvalPicConfig: FormInfo? = null

    var appLang: String? = null

    var anchorView: View? = null
    var attachments: MutableList<SelectableItem>? = null
    var formDataModel: DradaLioFormDataModel? = null
    var actionDataModel: DradaLioActionDataModel? = null

    var autoTextPopup: com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController? = null

    val lazyItems: MutableList<CategoryItem> by lazy { mutableListOf() }

    var errorTitle: String? = null
    /**
     * This holds an ordinal, not a view id. It is reassigned after the picker element is added in
     * setupViews.
     */
    var approvalPicFormTag = FormTag.approvalPicForm.ordinal

    /**
     * Entry ordinals double as positions passed to formBuilder.getElement. Reordering or inserting
     * entries changes which element every ordinal lookup returns. Empty string values mark rows
     * that have no field key.
     */
    enum class FormTag(val value: String) {
        transNewsCriteria(""),
        hse28_index_used_agreement_checkbox("hse28_index_used_agreement_checkbox"),
        trans_to_news_agreement_checkbox("trans_to_news_agreement_checkbox"),

        approvalPicFormHeader(""),
        approvalPicForm("approvalPicForm"),

        transaction_date("transaction_date"),
        cat_id("cat_id"),
        state_id("state_id"),
        block_no("block_no"),
        building_block("building_block"),
        floor_no("floor_no"),
        floor("floor"),
        unit_no("unit_no"),
        rooms_at("rooms_at"),
        buy_rent("buy_rent"),
        sold_price("sold_price"),
        rent_price("rent_price"),
        saleable_area("saleable_area"),
        build_area("build_area"),
        rooms("rooms"),
        carpark("carpark"),

        providedHeader(""),
        provided_person("provided_person"),
        provided_person_title("provided_person_title"),
        branch("branch"),
        view("view"),

        remarkHeader(""),
        remark("remark"),
        remarkCounter("remarkCounter"),
    }

    var photoSelections: MutableList<Map<Uri, Int>> = mutableListOf()
    override fun didSelectPic(selectedItems: Map<Uri, Int>) {
        // The queue and cursor are rebuilt on every selection. Every pick restarts the upload
        // chain from the first newly added picture.
        photoSelections.clear()
        uploadIndex = 0

        Log.i(logTag, "didSelectPic :" + selectedItems.size)
        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectPic key:$key value:$value")
        }

        // imageNames and imageUrls are the live maps held by the picker element. Writing into them
        // here changes the element's state before the setters below run.
        val imageName: MutableMap<Uri, String> =
            (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
        val uploadedImageWithUri: MutableMap<Uri, String> =
            (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageUrls

        for ((key, value) in uploadedImageWithUri) {
            Log.i(logTag, "uploadedImageWithUri - key:$key  value:$value")
        }

        var needUploadCount = 0
        // A picture not yet in imageUrls is marked "PROGRESS" and queued as a one-entry map, so
        // each upload call carries exactly one picture. A picture already in imageUrls is never
        // queued again. It is only counted when its name lacks "DONE".
        for ((key, value) in selectedItems) {
            if (!uploadedImageWithUri.containsKey(key)) {
                imageName[key] = "PROGRESS"
                photoSelections.add(mapOf(key to value))
                needUploadCount++
            } else {
                if (imageName[key].orEmpty().contains("DONE")) {
                    continue
                }
                needUploadCount++
            }
        }

        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageUrls(
            uploadedImageWithUri
        )
        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageCounts(
            selectedItems
        )
        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageNames(
            imageName
        )

        // Only the first queued picture is sent here. didSubmitPhotos sends the rest one at a time
        // by advancing uploadIndex, so uploads never overlap. An empty queue means nothing is
        // sent.
        if (needUploadCount > 0 && photoSelections.size > 0) {
            photoPickerModel?.submitPhotosWithCoroutine(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.transNews, photoSelections[uploadIndex],
                (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
            )
        }
    }

    /**
     * The loading frame is hidden before the attachment check, so it is cleared even when no
     * dialog can be shown.
     */
    override fun didSubmit() {
        binding!!.flLoading.setVisibleOrGone(false)
        if (!isAdded) return

        showDialog(
            requireContext(),
            message = getStringWithFallback(
                hk.com.squarefoot.app.R.string.trans_news_form_succ_added
            ),
            positiveText = getStringWithFallback(
                hk.com.squarefoot.app.R.string.common_confirm
            ),
            positiveAction = createPopAction()
        )
    }

    override fun didSubmitPhotos(filenames: Map<Uri, String>) {
        val uploadedImageWithUri: MutableMap<Uri, String> =
            (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageUrls
        for ((key, value) in filenames) {
            if (!uploadedImageWithUri.containsKey(key)) {
                uploadedImageWithUri[key] = value
            }
        }

        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageUrls(
            uploadedImageWithUri
        )

        Log.i(logTag, "didSubmitPhotos done")
        val uploadResult = mutableMapOf<Uri, String>()
        val imageNames = (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
        // Each result is first marked "DONE". It becomes "FAIL" when the text contains "err" or
        // "fail" in any letter case. For example, "Error 500" becomes "Error 500 FAIL" and counts
        // as a failure.
        filenames.forEach { (uri, result) ->
            run {
                imageNames[uri] = "$result DONE"
                if (result.lowercase().contains("err")
                    || result.lowercase().contains("fail")
                ) imageNames[uri] = "$result FAIL"

                uploadResult[uri] = if (imageNames[uri].orEmpty().contains("FAIL")) "FAIL"
                else "DONE"
            }
        }

        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).setImageNames(
            uploadResult
        )

        // Each upload callback advances the cursor. While queued pictures remain, the next one is
        // sent and this method returns early. The failure check below runs only after the last
        // callback.
        uploadIndex++
        if (photoSelections.size > uploadIndex) {
            photoPickerModel?.submitPhotosWithCoroutine(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.transNews, photoSelections[uploadIndex],
                (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
            )
            return
        }

        val tmp = (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageCounts
        // upload status of every selected picture, missing results count as failed
        val uploadStatus = mutableMapOf<Uri, String>()
        // Every selected picture gets a status. A picture whose result is missing from the last
        // batch is treated as "FAIL".
        tmp.forEach { (uri, _) ->
            uploadStatus[uri] = uploadResult.getOrDefault(uri, "FAIL")
        }
        val tmpError = uploadStatus.filter { it.value == "FAIL" }

        // The dialog is shown only when at least one picture failed and the fragment is still
        // attached.
        if (!isAdded || tmpError.isEmpty()) return

        (binding!!.newsFormRecycler.layoutManager as CustomLinearLayoutManager).scrollToPositionWithOffset(
            (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).id - 1,
            20
        )

        showDialog(
            requireContext(),
            message = getStringWithFallback(
                hk.com.squarefoot.app.R.string.photoPicker_upload_part_error
            ),
            title = errorTitle,
            imageDrawable = hk.com.squarefoot.app.R.drawable.cloud_cross,
            positiveText = getStringWithFallback(
                hk.com.squarefoot.app.R.string.common_confirm
            ),
            neutralText = getStringWithFallback(
                hk.com.squarefoot.app.R.string.photoPicker_upload_error_delete
            ),
            negativeText = getStringWithFallback(
                hk.com.squarefoot.app.R.string.furniture_form_picture_upload_again
            ),

            neutralAction = createDeleteFailedPhotosAction(),
            negativeAction = createRetryUploadAction()
        )
    }
    // endregion PhotoPicker_DataModelDelegate

    // region DradaLioActionDataModelDelegate
    override fun didDradaLioActionFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: String?
    ) {
        if (!isAdded) return
        showDialog(
            requireContext(),
            message = errorMsg,
            positiveText = resources.getString(hk.com.squarefoot.app.R.string.common_confirm)
        )
    }
    // endregion DradaLioActionDataModelDelegate

    // region Helper Methods
    fun updateSelection(items: List<SelectableItem>, seleted: String, tag: Int) {
        // Items are copied so the caller's list is not mutated. Any copy whose id contains the
        // selected text is marked. This is a substring match, so "1" also marks "10" and "21".
        val data = items.map { it.copy() }.toList()
        data.forEach { t ->
            if (t.id.contains(seleted)) {
                t.clicked = true
            }
        }


        (formBuilder.getElement(tag) as DropdownFormElement).selectedValue = seleted
        (formBuilder.getElement(tag) as DropdownFormElement).items = data
    }
    // endregion Helper Methods

    // region LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // adId is null when there are no arguments. A null id is still passed to requestForm.
        arguments?.let {
            adId = it.getString(Arg_AdId)
        }
        // The callback is tied to this fragment's lifecycle. Back presses run the same pop action
        // as the confirm buttons while the fragment is active.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                createPopAction().invoke()
            }
        })
        // hide bottom navigation bar
        activity?.findViewById<BottomNavigationView>(hk.com.squarefoot.app.R.id.bottom_navigation)?.visibility =
            View.GONE
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        binding =
            FragmentAddDradaLioFormViewControllerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // References are released in onDestroy, not onDestroyView. binding itself is kept.
        photoPickerModel = null
        recyclerView = null
        formDataModel = null
        actionDataModel = null
        autoTextPopup = null
        attachments?.clear()
        lazyItems.clear()
        anchorView = null
        loadingFrame = null
        approvalPicConfig = null
    }

    override fun onPause() {
        super.onPause()
        // Page-end tracking runs only when the "baiduAnalytics" preference is true. It pairs with
        // onPageStart in onResume.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            com.baidu.mobstat.StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentEvent("${logTag}_onResume")
        // Page-start tracking is sent only when the "baiduAnalytics" preference is true.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            com.baidu.mobstat.StatService.onPageStart(requireContext(), logTag)
        }
    }
    // endregion LifeCycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentEvent(logTag)

        // The data models are created with the view and report back through this fragment as
        // delegate. onDestroy drops them.
        formDataModel = DradaLioFormDataModel(requireContext())
        formDataModel!!.delegate = this

        actionDataModel = DradaLioActionDataModel(requireContext())
        actionDataModel!!.delegate = this

        photoPickerModel = PhotoPicker_DataModel(requireContext())
        photoPickerModel!!.delegate = this

        autoTextPopup = com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController(this)
            .also {
                it.setDelegate(this)
            }

        // The language falls back to APP_LANG.Unknow when no preference is stored. All titles
        // below are resolved with this value.
        appLang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)

        // The loading frame is shown only when an existing adId is being loaded. A new form shows
        // no loader.
        binding!!.flLoading.setVisibleOrGone(adId != null)
        formDataModel?.requestForm(adId)
        setupViews()
    }

    private fun setupViews() {
        // The checkbox padding is one twelfth of the screen width. For example, a 1080-pixel-wide
        // screen gives 90.
        val checkBoxSize = (Utils.getScreenWidth(requireActivity()) / 12.0).toInt()

        // Each element takes the next index as its id, so ids follow creation order.
        var index = 0
        formBuilder = FormBuilder(
            this, binding!!.newsFormRecycler, index,
            createPopAction()
        )

        // region CheckBox
        val hse28_index_used_agreement_checkbox =
            context.prepareWithCompletion(context, this, requestCode = index++) {
                paddingLeft = checkBoxSize
                setTintResId(hk.com.squarefoot.app.R.color.black)
                styles = listOf(
                    View.TEXT_ALIGNMENT_TEXT_START,
                    R.color.link_text_black_title_color, loginAgreementController,
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.label_read_and_agree,
                        appLang
                    ),
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.consent_bar_hse28_site,
                        appLang
                    ),
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.consent_bar_alex_site,
                        appLang
                    ),
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.consent_bar_spnmglmt_site,
                        appLang
                    )
                )
            }
        formBuilder.addElement(
            FormTag.hse28_index_used_agreement_checkbox.value,
            hse28_index_used_agreement_checkbox
        )

        val trans_to_news_agreement_checkbox =
            context.prepareWithCompletion(context, this, requestCode = index++) {
                paddingLeft = checkBoxSize
                setTintResId(hk.com.squarefoot.app.R.color.black)
                styles = listOf(
                    View.TEXT_ALIGNMENT_TEXT_START,
                    R.color.link_text_black_title_color, loginAgreementController,
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.label_read_and_agree,
                        appLang
                    ),
                    this@AddDradaLioFormViewController.getStringWithFallback(
                        hk.com.squarefoot.app.R.string.trans_news_form_notice49,
                        appLang
                    )
                )
            }
        formBuilder.addElement(
            FormTag.trans_to_news_agreement_checkbox.value,
            trans_to_news_agreement_checkbox
        )
        // endregion CheckBox

        // region Transaction Info Form
        val transNewsCriteria = FormSectionHeader(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.trans_news_form_one_for_main, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.transNewsCriteria.value, transNewsCriteria)

        // IMAGE PICKER FORM
        val approvalPicFormHeader = FormSectionHeader(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.furniture_news_form_image,
                    appLang
                )
            )
        )
        formBuilder.addElement(FormTag.approvalPicFormHeader.value, approvalPicFormHeader)

        val approvalPicForm = ImagePickerFormElement(
            id = index++,
            maxSelection = 8,
            title = null,
            titleId = null
        )
        formBuilder.addElement(FormTag.approvalPicForm.value, approvalPicForm)
        // END OF IMAGE PICKER FORM
        approvalPicFormTag = FormTag.approvalPicForm.ordinal

        val transaction_date = TextViewFormField(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_input_trans_date, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.transaction_date.value, transaction_date)

        val cat_id = DropdownFormElement(id = index++, titleId = null, title = buildRequiredTitle(
            this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_input_category, appLang
            )
        ))
        formBuilder.addElement(FormTag.cat_id.value, cat_id)

        val state_id = DropdownFormElement(id = index++, titleId = null, title = buildRequiredTitle(
            this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_district, appLang
            )
        )   )
        formBuilder.addElement(FormTag.state_id.value, state_id)

        val block_no = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_block, appLang
                )
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
        )
        formBuilder.addElement(FormTag.block_no.value, block_no)

        val building_block = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_buildings, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.building_block.value, building_block)

        val floor_no = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_floor, appLang
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
        )
        formBuilder.addElement(FormTag.floor_no.value, floor_no)

        val unit_no = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_unit, appLang
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
        )
        formBuilder.addElement(FormTag.unit_no.value, unit_no)

        val rooms_at = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.compose_house_room_tab, appLang
            ),
            isNumberOnly = true
        )
        formBuilder.addElement(FormTag.rooms_at.value, rooms_at)

        val buy_rent = TextViewFormField(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_buy_rent, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.buy_rent.value, buy_rent)

        val sold_price = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_sold_price, appLang
                )
            ),
            isNumberOnly = false,
            currencyPrefix = SingleLanguageStorage.getCurrencySymbol(requireContext()),
            applyCurrencyFormatting = true,
            maxIntegerDigits = 10
        )
        formBuilder.addElement(FormTag.sold_price.value, sold_price)

        val rent_price = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_rent_listing_price, appLang
                )
            ),
            isNumberOnly = false,
            currencyPrefix = SingleLanguageStorage.getCurrencySymbol(requireContext()),
            applyCurrencyFormatting = true,
            maxIntegerDigits = 10
        )
        formBuilder.addElement(FormTag.rent_price.value, rent_price)

        val saleable_area = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_saleable_area, appLang
                ) + " (sq.ft)"
            ),
            isNumberOnly = false,
            applyCurrencyFormatting = true,
            maxIntegerDigits = 7
        )
        formBuilder.addElement(FormTag.saleable_area.value, saleable_area)

        val build_area = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.compose_house_gross_area, appLang
            ) + " (sq.ft)",
            isNumberOnly = false,
            applyCurrencyFormatting = true,
            maxIntegerDigits = 7
        )
        formBuilder.addElement(FormTag.build_area.value, build_area)

        val rooms = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_list_room, appLang
                )
            ),
            isNumberOnly = true
        )
        formBuilder.addElement(FormTag.rooms.value, rooms)

        val carpark = FormCustomEditTextElement(
            id = index++,
            title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.form_carpark, appLang
                )
            ),
            isNumberOnly = true
        )
        formBuilder.addElement(FormTag.carpark.value, carpark)
        // endregion Transaction Info Form

        // region Other Info
        val providedHeader = FormSectionHeader(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.trans_news_form_3_partner_provided, appLang
                )
            )
        )
        formBuilder.addElement(FormTag.providedHeader.value, providedHeader)

        val provided_person = FormCustomEditTextElement(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.trans_news_provided_person, appLang
                )
            ),
            requestedDropdownWidgetType = Widget_Type.autotext
        )
        formBuilder.addElement(FormTag.provided_person.value, provided_person)

        val provided_person_title = FormCustomEditTextElement(
            id = index++, title = buildRequiredTitle(
                this@AddDradaLioFormViewController.getStringWithFallback(
                    hk.com.squarefoot.app.R.string.trans_news_provided_person_title, appLang
                )
            ), isNumberOnly = false
        )
        formBuilder.addElement(FormTag.provided_person_title.value, provided_person_title)

        val branch = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.common_branch, appLang
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
            dropdownFormData = listOf()
        )
        formBuilder.addElement(FormTag.branch.value, branch)

        val view = FormCustomEditTextElement(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.trans_news_view, appLang
            ),
            requestedDropdownWidgetType = Widget_Type.selection,
            dropdownFormData = listOf()
        )
        formBuilder.addElement(FormTag.view.value, view)

        val remarkHeader = FormSectionHeader(
            id = index++,
            title = this@AddDradaLioFormViewController.getStringWithFallback(
                hk.com.squarefoot.app.R.string.form_remarks, appLang
            )
        )
        formBuilder.addElement(FormTag.remarkHeader.value, remarkHeader)

        val remark = k_2(
            id = index++,
            value = "",
            maxCharCount = 200,
        )
        formBuilder.addElement(FormTag.remark.value, remark)

        val remarkCounter = v0_2(
            id = index++,
            value = remark.maxCharCount.toString(),
            hint = null,
            isSingleLine = true
        )
        // Each change makes the counter visible, updates its text and asks the adapter to redraw
        // that row.
        remark.setCharCountListener { remaining ->
            remarkCounter.visible(true)
            remarkCounter.setValue(remaining.toString())
            formAdapter.notifyElementChanged(remarkCounter)
        }
        formBuilder.addElement(FormTag.remarkCounter.value, remarkCounter)

        // endregion Other Info

        val formElement = mutableListOf<BaseFormElement<*>>()
        // Every position up to lastIndex gets a row. A position with no element is filled by a
        // hidden FormSectionHeader carrying the next free id. Some positions, chosen by ordinal,
        // are made visible or given notice text.
        for (i in 0..formBuilder.lastIndex()) {
            formBuilder.getElement(i)?.let {
                formElement.add(it)
            } ?: kotlin.run {
                val dumpElement = FormSectionHeader(index++, "")
                dumpElement.containerVisible = false
                when (i) {
                    // This red notice row is the only filler that gets both text and visibility.
                    FormTag.trans_to_news_agreement_checkbox.ordinal -> {
                        val text = this@AddDradaLioFormViewController.getStringWithFallback(
                            hk.com.squarefoot.app.R.string.trans_news_agreement_message, appLang
                        )
                        dumpElement.setValue(text)
                        dumpElement.setTextColor(requireContext().getColor(hk.com.squarefoot.app.R.color.red))
                        dumpElement.containerVisible = true
                    }

                    // This filler gets text but stays hidden, because containerVisible was set to
                    // false above.
                    FormTag.approvalPicFormHeader.ordinal -> {
                        val text = this@AddDradaLioFormViewController.getStringWithFallback(
                            hk.com.squarefoot.app.R.string.form_based_on_general_picture, appLang
                        )
                        dumpElement.setValue(text)
                    }

                    // This branch writes the date format into the element stored at this position,
                    // not into the filler row.
                    FormTag.transaction_date.ordinal -> {
                        val text = SingleLanguageStorage.getDateFormate(requireContext())
                        val dateElement = formBuilder.getElement(i) as TextViewFormField
                        dateElement.setValue(text)
                    }

                    FormTag.rooms_at.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.providedHeader.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.provided_person.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.provided_person_title.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.view.ordinal -> {
                        dumpElement.containerVisible = true

                    }

                    FormTag.remarkHeader.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.remark.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    FormTag.remarkCounter.ordinal -> {
                        dumpElement.containerVisible = true
                    }

                    // This filler is given agreement text but remains hidden.
                    FormTag.hse28_index_used_agreement_checkbox.ordinal -> {
                        val text = this@AddDradaLioFormViewController.getStringWithFallback(
                            hk.com.squarefoot.app.R.string.text_agreement_copy_right_alex
                        )
                        dumpElement.setValue(text)
                    }
                }
                formElement.add(dumpElement)
            }
        }

        loadingFrame = binding!!.flLoading
        recyclerView = binding!!.newsFormRecycler
        recyclerView?.setupWithFormBuilder(formBuilder, formElement)
        // The lower sections start hidden. setSectionsVisible(true) is needed to reveal them.
        setSectionsVisible(false)
    }

    /**
     * The title gets " *" appended and only the last character is colored red. For example, "Date"
     * becomes "Date *", a 6-character string with the span on 5..6. On any exception, such as a
     * detached fragment failing requireContext, this returns null.
     */
    fun buildRequiredTitle(title: String): SpannableString? {
        return try {
            val str = "$title *"
            SpannableString(str).also {
                // The result is clamped to 0, although str always ends in " *" so its length is at
                // least 2.
                val start = if ((str.length - 1) > 0) str.length - 1 else 0
                it.setSpan(
                    ForegroundColorSpan(requireContext().getColor(hk.com.squarefoot.app.R.color.color_red)),
                    start, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, e.message.toString())
            null
        }
    }

    /**
     * Each lookup casts by ordinal. An element at that position that is not of the cast type
     * throws ClassCastException.
     */
    fun setSectionsVisible(isShow: Boolean) {
        (formBuilder.getElement(FormTag.providedHeader.ordinal) as TextViewFormField).G0(isShow)
        (formBuilder.getElement(FormTag.provided_person.ordinal) as FormCustomEditTextElement).G0(isShow)
        (formBuilder.getElement(FormTag.provided_person_title.ordinal) as FormCustomEditTextElement).G0(isShow)
        (formBuilder.getElement(FormTag.branch.ordinal) as FormCustomEditTextElement).G0(isShow)
        (formBuilder.getElement(FormTag.view.ordinal) as FormCustomEditTextElement).G0(isShow)
        (formBuilder.getElement(FormTag.remarkHeader.ordinal) as TextViewFormField).G0(isShow)
        (formBuilder.getElement(FormTag.remark.ordinal) as k_2).G0(isShow)
        (formBuilder.getElement(FormTag.remarkCounter.ordinal) as v0_2).G0(isShow)
    }

    companion object {
        private const val Arg_AdId = "adId"

        /**
         * Builds the fragment with adId stored in its arguments, so onCreate can read it back
         * after recreation.
         */
        @JvmStatic
        fun newInstance(adId: String) =
            AddDradaLioFormViewController().apply {
                arguments = Bundle().apply {
                    putString(Arg_AdId, adId)
                }
            }
    }
}
