package com.torsavio.hse28_2.member.dradalio.controller

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.binding.FragmentAddDradaLioFormViewControllerBinding
import app.form2.AreaFormSection
import app.form2.BasicFormSection
import app.form2.BlockFormBuilder
import app.form2.CategoryFormElements
import app.form2.DialogPickerElement
import app.form2.FormLabelBinder
import app.form2.PhotoPickerFormBuilder
import formsection.PropertyFormSection
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.FormElementBinder
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory

class AddDradaLioFormViewController : ErrorHandlingFragment(), DradaLioFormDataModelDelegate, DradaLioActionDataModelDelegate,
    Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, AutoTextPopup_ViewControllerDelegate, MemberLoginViewControllerDelegate {
    lateinit var formBuilder: FormBuilder
    companion object {
        @JvmStatic
        fun newInstance(adId: String): AddDradaLioFormViewController {
            val controller = AddDradaLioFormViewController()
            val args = Bundle()
            args.putString("adId", adId)
            controller.arguments = args
            return controller
        }

    }
    var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var uploadIndex: Int = 0
    private var hasBlockFlag: Boolean = false
    /**
     * This starts as the approvalPicForm tag and is replaced by the tag of whichever element last
     * opened the picker. Later lookups through formBuilder.g use this value.
     */
    private var approvalPicFormTag: Int = FormTag.approvalPicForm.ordinal
    private val photoSelections: MutableList<MutableMap<Uri, Int>> = mutableListOf()
    private val maxRemarkLength: Int = 300
    private val logTag35 = AddDradaLioFormViewController::class.java.simpleName
    var actionDataModel: DradaLioActionDataModel? = null

    private var binding: FragmentAddDradaLioFormViewControllerBinding? = null

    fun getBinding(): FragmentAddDradaLioFormViewControllerBinding {
        // checkNotNull throws IllegalStateException while binding is null, so call this only while
        // the view binding is set.
        checkNotNull(binding)
        return binding!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppUtils.R0(this)
    }

    override fun getAdId(): String? {
        // This returns the "adId" set by newInstance. With no arguments bundle it returns an empty
        // string, not null. A bundle without the key still yields null.
        arguments?.let {
            return it.getString("adId")
        }
        return ""
    }

    // Numbers the selected approval photos that have been uploaded, in selection order
    private fun updateUploadedPhotoOrder() {
        // LinkedHashMap keeps insertion order, so the numbers follow selection order. For example,
        // if A, B and C are selected and only B and C are uploaded, the result is B=1 and C=2.
        val orderedUploads = LinkedHashMap<Uri, Int>()
        val selectedPhotos = (formBuilder.g(approvalPicFormTag) as ImagePickerFormElement).h1()
        val uploadedPhotos = (formBuilder.g(approvalPicFormTag) as ImagePickerFormElement).n1()
        var order = 1
        // Only selected photos that also appear in the uploaded set get a number. Uploaded photos
        // that are no longer selected are left out.
        selectedPhotos.forEach { selectedUri, _ ->
            uploadedPhotos.forEach { uploadedUri, _ ->
                if (uploadedUri == selectedUri) {
                    // The counter advances only on a match, so the numbers stay consecutive even
                    // when earlier selections are still not uploaded.
                    orderedUploads[selectedUri] = order++
                }
            }
        }
        (formBuilder.g(approvalPicFormTag) as ImagePickerFormElement).K0()?.invoke()
        (formBuilder.g(approvalPicFormTag) as ImagePickerFormElement).M1(orderedUploads)
    }

    private fun setupFormBuilder() {
        // Every element tag is a FormTag ordinal. Reordering or inserting FormTag entries changes
        // the tags, and with them every lookup such as formBuilder.g(approvalPicFormTag).
        formBuilder = FormBuilderFactory.k(getBinding().rvAddTransNewsForm, FormValueChangedListener(), true) {
            //Criteria of Transaction News Information (i.e. using HSE28 Index) (1 checkbox + 1 label)
            FormElementBinder.s(it, FormTag.transNewsCriteria.ordinal) { element ->
                element.Y(ContextCompat.getColor(requireContext(), R.color.color_superLightLightGreen_blue))
                element.B0(ContextCompat.getColor(requireContext(), R.color.color_teal))
                element.z0(AppUtils.N1(this@AddDradaLioFormViewController, R.string.trans_news_form_criteria))
                element.e0(true)
                element.S0(false)
                // The change listener only logs the value; the criteria element's value is not
                // stored by this controller.
                element.T().add { newValue, _ ->
                    Log.i(logTag35, "transNewsCriteria: $newValue")
                }
            }
            FormElementBinder.v(it, FormTag.hse28_index_used_agreement_checkbox.ordinal) { element ->
                element.i0(Gravity.END)
                element.f0(false)
                element.e0(false)
                element.Z(false)
                element.M0(true)
                element.j0(false)
                element.E0("checked")
                element.K0(mutableListOf(FormCustomeRadioItem("checked", title = AppUtils.N1(this@AddDradaLioFormViewController, R.string.trans_news_form_provide_for_index), isSelected = false, isCheckbox = true)))
                element.T().add { newValue, _ -> Log.i(logTag35, "hse28_index_used_agreement_checkbox:$newValue") }
            }

            //Criteria of Transaction News Information + Criteria of Transaction News Information (i.e. using HSE28 Index)
            FormElementBinder.v(it, FormTag.trans_to_news_agreement_checkbox.ordinal) { element ->
                setupAgreementCheckbox(this@AddDradaLioFormViewController, element)
            }

            //借住-上載交易出計/租告單照片
            FormElementBinder.E(it, FormTag.approvalPicFormHeader.ordinal) { element ->
                setupApprovalHeader(this@AddDradaLioFormViewController, element)
            }
            FormElementBinder.B(it, FormTag.approvalPicForm.ordinal) { element ->
                setupPhotoPicker(this@AddDradaLioFormViewController, element)
            }

            //借住-屋苑
            FormElementBinder.p(it, FormTag.cat_id.ordinal) { element -> configureEstateField(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.k(it, FormTag.state_id.ordinal) { element -> configureEstateBlockPicker(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.k(it, FormTag.block_no.ordinal) { element -> configureBlockDropDown(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.p(it, FormTag.building_block.ordinal) { element -> configureBlockField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.k(it, FormTag.floor_no.ordinal) { element -> configureFloorNoPicker(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.k(it, FormTag.floor.ordinal) { element -> configureFloorPicker(this@AddDradaLioFormViewController, element) }
            FormElementBinder.k(it, FormTag.unit_no.ordinal) { element -> configureUnitPicker(this@AddDradaLioFormViewController, element) }
            FormElementBinder.p(it, FormTag.rooms_at.ordinal) { element -> configureUnitField(this@AddDradaLioFormViewController, element) }
            FormBuilderFactory.f(it, FormTag.transaction_date.ordinal) { element -> configureTransactionDateField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.y(it, FormTag.buy_rent.ordinal) { element -> configureBuyRentRadio(this@AddDradaLioFormViewController, it, element) }
            FormElementBinder.p(it, FormTag.sold_price.ordinal) { element -> configureSoldPriceField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.p(it, FormTag.rent_price.ordinal) { element -> setupRentalPriceField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.p(it, FormTag.saleable_area.ordinal) { element -> setupSaleAreaField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.p(it, FormTag.build_area.ordinal) { element -> setupBuildingAreaField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.k(it, FormTag.rooms.ordinal) { element -> setupRoomsPicker(this@AddDradaLioFormViewController, element) }
            FormElementBinder.k(it, FormTag.carpark.ordinal) { element -> setupCarparkPicker(this@AddDradaLioFormViewController, element) }
            FormElementBinder.p(it, FormTag.view.ordinal) { element -> configureViewField(this@AddDradaLioFormViewController, element) }

            //其他
            FormElementBinder.E(it, FormTag.remarkHeader.ordinal) { element -> setupOthersHeader(this@AddDradaLioFormViewController, element) }
            FormBuilderFactory.z(it, FormTag.remark.ordinal) { element -> setupOthersField(this@AddDradaLioFormViewController, it, element) }
            FormBuilderFactory.y(it, FormTag.remarkCounter.ordinal) { element -> setupRemarkCounter(this@AddDradaLioFormViewController, element) }

            //提供者資料
            FormElementBinder.E(it, FormTag.providedHeader.ordinal) { element -> setupProviderHeader(this@AddDradaLioFormViewController, element) }
            FormElementBinder.p(it, FormTag.provided_person.ordinal) { element -> setupAgencyField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.p(it, FormTag.provided_person_title.ordinal) { element -> setupAgencyTitleField(this@AddDradaLioFormViewController, element) }
            FormElementBinder.p(it, FormTag.branch.ordinal) { element -> setupBranchField(this@AddDradaLioFormViewController, element) }


            //Submit Button
            FormElementBinder.F(it) { element ->
                setupPlainHeader(element)
            }
            // The submit and reset buttons share the untagged FormBuilderFactory.d call and are
            // told apart only by the listener attached in their setup method.
            FormBuilderFactory.d(it) { element ->
                setupSubmitButton(this@AddDradaLioFormViewController, element)
            }
            FormBuilderFactory.d(it) { element ->
                setupResetButton(this@AddDradaLioFormViewController, element)
            }
            FormElementBinder.F(it) { element -> hideRequiredMarkFirst(element) }
            FormElementBinder.F(it) { element -> hideRequiredMarkSecond(element) }
            FormElementBinder.F(it) { element -> hideRequiredMarkThird(element) }
            FormElementBinder.F(it) { element -> hideRequiredMarkFourth(element) }
            FormElementBinder.F(it) { element -> hideRequiredMarkFifth(element) }
        }
        // Each section is constructed with the already built formBuilder, so these registrations
        // must come after the element block above.
        formBuilder.l(BlockFormBuilder(requireContext(), formBuilder, null).F())
        formBuilder.l(BasicFormSection(formBuilder, null).n())
        formBuilder.l(PropertyFormSection(requireContext(), formBuilder, null).B())
        formBuilder.l(CategoryFormElements(requireContext(), formBuilder, null).w())
        formBuilder.l(PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).D())
        formBuilder.l(FormLabelBinder(requireContext(), formBuilder, null).p())
        formBuilder.l(AreaFormSection(requireContext(), formBuilder, null).w())
        formBuilder.l(DialogPickerElement(requireContext(), formBuilder, null).p())
    }

    private fun setupPhotoPicker(controller: AddDradaLioFormViewController, element: ImagePickerFormElement) {
        element.e0(false)
        element.Z(false)
        element.P1(true)
        element.u1(false)
        element.t1(4)
        // Every value change on the photo element opens the picker, passing the element so its tag
        // can be remembered.
        element.T().add { newValue, e -> openPhotoPicker(controller, element, newValue, e) }
    }

    private fun openPhotoPicker(controller: AddDradaLioFormViewController, picker: ImagePickerFormElement,
                                newValue: String?, element: BaseFormElement<String>) {
        AppUtils.R0(controller)
        val pickerFragment = PickerFragment()
        pickerFragment.G(controller)
        pickerFragment.F(false)
        pickerFragment.H(picker.Y0())
        val selectedPhotos = picker.W0()?.invoke()
        // The !! throws NullPointerException if the picker has no selection provider or the
        // provider returns null.
        pickerFragment.I(selectedPhotos!!)
        picker.K0()?.invoke()
        // This records which element opened the picker, so the follow-up photo updates look up
        // that same element rather than the default one.
        controller.approvalPicFormTag = element.H()
        AppUtils.Q2(R.id.fl_container, pickerFragment, controller.parentFragmentManager)
    }

    private fun setupSubmitButton(controller: AddDradaLioFormViewController, element: FormButtonElement) {
        element.E0(controller.getString(R.string.common_submit))
        element.F0(ContextCompat.getColor(controller.requireContext(), R.color.colorWhite))
        element.Y(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
        element.e0(false)
        element.T().add { newValue, e -> controller.onSubmitClick(newValue, e) }
    }

    private fun setupResetButton(controller: AddDradaLioFormViewController, element: FormButtonElement) {
        element.E0(controller.requireContext().getString(R.string.common_submit_reset))
        element.F0(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
        element.T().add { newValue, e -> controller.onResetClick(newValue, e) }
    }

    private fun hideRequiredMarkFirst(element: FormHeaderElement) {
        element.e0(false)
    }
    private fun hideRequiredMarkFifth(element: FormHeaderElement) {
        element.e0(false)
    }
    private fun hideRequiredMarkFourth(element: FormHeaderElement) {
        element.e0(false)
    }
    private fun hideRequiredMarkThird(element: FormHeaderElement) {
        element.e0(false)
    }

    private fun hideRequiredMarkSecond(element: FormHeaderElement) {
        element.e0(false)
    }

    private fun onResetClick(newValue: String?, element: BaseFormElement<String>) {

    }

    private fun onSubmitClick(newValue: String?, element: BaseFormElement<String>) {
        // && short-circuits, so checkApprovalPhotos runs only after validateForm passes. The
        // loading frame is shown and the form submitted only when both pass.
        if (validateForm() && checkApprovalPhotos()) {
            AppUtils.j4(getBinding().flLoading, true)
            submitForm()
        }
    }

    /**
     * Loading state is read from the frame's visibility rather than a separate flag, so it always
     * matches what j4 last applied to flLoading.
     */
    override val isLoading: Boolean
        get() = getBinding().flLoading.visibility == View.VISIBLE

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun getLoadingFrame(): FrameLayout? = getBinding().flLoading

    override fun onMemberLoginSuccess() {

    }

    override fun onAutoTextPopupSuccess(result: List<String>?) {
    }
}
