package com.torsavio.hse28_2.furniture.Controller

import android.content.DialogInterface
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import formbuilder.FormBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.FormSegmentedElement
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import hk.com.squarefoot.app.R
import insets.EdgeInsets
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import app.swipe.ActionRunner

class FurnitureForm_ViewController : ErrorHandlingFragment(), FurnitureForm_DataModelDelegate,
  Member_DataModelDelegate, RealNameRegisFormViewControllerDelegate,
  Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate {

  private lateinit var logTag19: String

  private var backgroundColor: Int? = null

  // === Content Views ===
  private var titleView2: TextView? = null
  private var titleView: TextView? = null
  private var priceLabel: TextView? = null
  private var hintLabel: TextView? = null

  private var adapter: ContactSpinnerAdapter? = null

  private var containerLayout: RelativeLayout? = null

  // === Form builder ===
  private lateinit var formBuilder: FormBuilder
  private lateinit var recyclerView: RecyclerView

  // === Form value cached ===
  private var categoryValue: String? = null
  private var chiTitle: String? = null
  private var contactNameEng: String? = null
  private var dateValue: String? = null

  // === Character limits ===
  private val titleChiMaxLength = 100
  private val maxShortTextLength = 100
  private val descChiMaxCount = 1000
  private val descEngMaxCount = 5000

  private val autoTranslateEnabled: Boolean = false

  // === Data Model ===
  private val memberDataModel by lazy { context?.let { Member_DataModel(it) } }
  private val photoPickerDataModel by lazy { context?.let { PhotoPicker_DataModel(it) } }
  /**
   * requireContext throws if the fragment is not attached at the first read.
   */
  private val phoneNumberUtil by lazy { PhoneNumberUtil.createInstance(requireContext()) }

  // Phone field tag -> matching WhatsApp switch tag
  private val phoneWhatsappTags by lazy {
    // Each phone field is keyed by its FormTag ordinal to the WhatsApp switch that belongs to the
    // same contact slot.
    mapOf(
      FormTag.ContactPhone_1.ordinal to FormTag.ContactWhatsapp_1.ordinal,
      FormTag.ContactPhone_2.ordinal to FormTag.ContactWhatsapp_2.ordinal
    )
  }
  private val htmlViewController by lazy { HtmlViewController.newInstance() }
  private val popAction by lazy { createPopAction() }

  private lateinit var formTitle: String
  private lateinit var action: FurnitureForm_DataModel.ACTION

  /**
   * The lazy value is computed on first access and then cached. Later edits to the form do not
   * change it.
   */
  private val canSubmit = lazy { isFormComplete() }
  /**
   * This reads the lateinit action, so it must not be read before action is assigned. Otherwise
   * Kotlin throws UninitializedPropertyAccessException. The result is fixed after the first read.
   */
  private val isEditOrCopy by lazy {
    action == FurnitureForm_DataModel.ACTION.Edit || action == FurnitureForm_DataModel.ACTION.Copy
  }

  private fun configureChiDescCounter(text: v0_2) {
    text.i0(Gravity.END)
    text.e0(true)
    text.z0(getString(R.string.form_translate_chi))
    text.B0(Color.GRAY)
    text.A0(Color.GRAY)
    // The counter starts at zero before any text is entered, for example "0/1000".
    text.E0("0/$descChiMaxCount")
    text.j0(false)
    text.y0(false)
    text.v0(EdgeInsets(16, 3, 16, 0))
    // Ignore value change
    text.T().add{ _, _ -> }
  }

  private fun configureChiContactNameField(customEditText: FormCustomEditTextElement) {
    customEditText.i0(Gravity.START)
    customEditText.f0(false)
    customEditText.e0(false)
    customEditText.Z(false)
    customEditText.x0(1)
    customEditText.G0(false)
    customEditText.n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_chi) + ")")
    customEditText.y0(true)
    customEditText.q0(6)
    customEditText.s0(1)



    customEditText.T().add { text, element ->
      val length = text?.length ?: 0
      // The container is shown only while the field holds at least one character. Null text counts
      // as zero.
      customEditText.setContainerVisible(length > 0)
      // Validation runs only when the Contact_2 element's U() returns true.
      if ((formBuilder.getElement(FormTag.Contact_2.ordinal) as TextViewFormField).U()) {
        validateElement(element)
      }
    }
  }

  private fun configureContactHiddenSegment2(formBuilder: FormBuilder,segmented: FormSegmentedElement) {
    val districts = getDistrictItems()
    segmented.S0(districts)
    // The first district is the default. This throws if getDistrictItems returns an empty list.
    segmented.E0(districts[0])

    // Segment field config
    segmented.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
    segmented.U0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
    segmented.R0(true)
    segmented.e0(true)
    segmented.G0(false)
    segmented.Q0(8f)
    segmented.T0(12f)
    segmented.v0(EdgeInsets(16, 0, 16, 0))

    segmented.T().add { value, _ ->
      Log.i(logTag19, "ContactHidden_2 - " + value?.id)
      (formBuilder.getElement(FormTag.AdshowPhoneReminder_2.ordinal) as SpannableFormElement).G0(value?.id == "0")
    }
  }

  private fun configureContactHidden1Segment(formBuilder: FormBuilder,segmented: FormSegmentedElement) {
    val districts = getDistrictItems()
    segmented.S0(districts)
    segmented.E0(districts[0])
    segmented.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
    segmented.U0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
    segmented.R0(true)
    segmented.e0(true)
    segmented.Q0(8f)
    segmented.T0(12f)
    segmented.v0(EdgeInsets(16, 0, 16, 0))

    segmented.T().add { value, _ ->
      Log.i(logTag19, "ContactHidden_1 - " + value)
      (formBuilder.getElement(FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement).G0(value?.id == "0")
    }
  }

  private fun configureCustomLabel(customLabel: SpannableFormElement) {
    customLabel.e0(false)
    customLabel.G0(false)
    customLabel.B0(requireContext().getColor(R.color.color_golden))
  }

  private fun configureWhatsappSwitch(customSwitch: TextFormElement2) {
    // An empty string fills the format placeholder, so the label shows no number.
    customSwitch.z0(String.format(getString(R.string.contactInfo_action_whatsapp), ""))
    customSwitch.E0("0")
    customSwitch.L0("1")
    customSwitch.K0("0")
    customSwitch.e0(true)
    customSwitch.x0(1)
    customSwitch.j0(true)
    customSwitch.G0(false)
  }

  private fun configureContactHeader(header: TextViewFormField) {
    header.z0(resources.getString(R.string.furniture_form_contact_2))
    header.e0(false)
    header.Z(false)
    header.K0(true)
    header.G0(false)
  }

  private fun configureContactPhoneField(customEditText: FormCustomEditTextElement) {
    customEditText.i0(Gravity.START)
    customEditText.f0(false)
    customEditText.e0(true)
    customEditText.Z(false)
    customEditText.x0(1)
    customEditText.G0(false)
    customEditText.n0(getString(R.string.contactInfo_phone))
    customEditText.y0(true)
    customEditText.q0(6)
    customEditText.s0(3)
    customEditText.T().add { text, element ->
      val length = text?.length ?: 0
      customEditText.setContainerVisible(length > 0)
      // Unlike the name fields, the phone number is validated on every change.
      validateElement(element)
    }
  }

  private fun configureEngContactNameField(customEditText: FormCustomEditTextElement) {
    customEditText.i0(Gravity.START)
    customEditText.f0(false)
    customEditText.e0(true)
    customEditText.Z(false)
    customEditText.x0(1)
    customEditText.G0(false)
    customEditText.n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_eng) + ")")
    customEditText.y0(true)
    customEditText.q0(6)

    customEditText.T().add { text, element ->
      val length = text?.length ?: 0
      customEditText.setContainerVisible(length > 0)
      if ((formBuilder.getElement(FormTag.Contact_2.ordinal) as TextViewFormField).U()) {
        validateElement(element)
      }
    }
  }

  private fun configureEngDescCounter(text: v0_2) {
    text.i0(Gravity.END)
    text.e0(true)
    text.z0(getString(R.string.form_translate_eng))
    text.B0(Color.GRAY)
    text.A0(Color.GRAY)
    text.E0("0/$descEngMaxCount")
    text.j0(false)
    text.y0(false)
    text.v0(EdgeInsets(16, 3, 16, 0))
    // Ignore value change
    text.T().add { _, _ -> }
  }
  private fun configureEngDescField(customEditText: FormCustomEditTextElement) {
    customEditText.i0(Gravity.START)
    customEditText.f0(false)
    customEditText.Z(false)
    customEditText.k0(null)
    customEditText.w0(5000)
    customEditText.x0(80)
    customEditText.n0(getString(R.string.furniture_form_desc) + "(" + getString(R.string.form_translate_eng) + ")")
    customEditText.y0(true)
    customEditText.q0(6)
    customEditText.T().add { text, element ->
      val length = text?.length ?: 0
      customEditText.setContainerVisible(length > 0)
      (formBuilder.getElement(FormTag.DescEngCounter.ordinal) as v0_2)
        .E0("${length}/$descEngMaxCount")
      validateElement(element)
      // Both descriptions are passed so the button colour reflects the pair. The English side uses
      // the new text, because the stored value may not be updated yet.
      updateButtonColor(
        chi = (formBuilder.getElement(FormTag.DescChi.ordinal) as FormCustomEditTextElement).R(),
        eng = text,
        buttonElement = formBuilder.getElement(FormTag.TranslateDesc.ordinal) as c_2
      )
    }
  }
  private fun configureFurnitureDescHeader(header: TextViewFormField) {
    header.z0(resources.getString(R.string.furniture_form_desc))
    header.e0(false)
    header.Z(false)
    header.K0(true)
  }

  private fun configureChiDescField(customEditText: FormCustomEditTextElement) {
    customEditText.i0(Gravity.START)
    customEditText.f0(false)
    customEditText.e0(false)
    customEditText.Z(false)
    customEditText.w0(1000)
    customEditText.x0(40)
    customEditText.n0(getString(R.string.furniture_form_desc)+ "(" + getString(R.string.form_translate_chi) + ")")
    customEditText.y0(true)
    customEditText.q0(6)
    customEditText.s0(1)
    customEditText.T().add { text, element ->
      val length = text?.length ?: 0
      customEditText.setContainerVisible(length > 0)
      (formBuilder.getElement(FormTag.DescChiCounter.ordinal) as v0_2)
        .E0("${length}/$descChiMaxCount")
      validateElement(element)
      // Update translate button color
      updateButtonColor(
        chi = text,
        eng = (formBuilder.getElement(FormTag.DescEng.ordinal) as FormCustomEditTextElement).R(),
        buttonElement = formBuilder.getElement(FormTag.TranslateDesc.ordinal) as c_2
      )
    }
  }

  private fun configureTranslateDescButton(buttonElement: c_2) {
    buttonElement.E0(getString(R.string.form_translate))
    buttonElement.F0(ContextCompat.getColor(requireContext(), R.color.color_LightGray))
    buttonElement.T().add { _, _ ->
      System.out.println("TranslateDesc click")
      // Each language is checked against its own limit: 1000 for Chinese and 5000 for English.
      validateBilingualField(FormTag.DescChi.ordinal, FormTag.DescEng.ordinal, descChiMaxCount, descEngMaxCount)
    }
  }

  private fun onTranslateTitleClicked() {
    System.out.println("TranslateTitle click")
    // Title limits are 100 characters for each language.
    validateBilingualField(FormTag.TitleChi.ordinal, FormTag.TitleEng.ordinal, titleChiMaxLength, maxShortTextLength)
  }

  private fun configureTranslateTitleButton(buttonElement: c_2) {
    buttonElement.E0(getString(R.string.form_translate))
    // m() may return null, in which case the clickable flag is not set.
    buttonElement.m()?.isClickable = false
    buttonElement.F0(ContextCompat.getColor(requireContext(), R.color.color_LightGray))
    buttonElement.T().add { _, _ -> onTranslateTitleClicked()}
  }

  fun onSubmitClicked(view: View) {
    fillSampleData()
  }

  // === Retry actions for fail to upload image ===
  private fun onRetryUploadClicked(photoElement: ImagePickerFormElement, dialog: DialogInterface, which: Int) {
    // Mark failed uploads as in progress again, then upload them once more
    val imageNames = LinkedHashMap<String, String>()
    // Copy every entry in its original order. Only entries marked "FAIL" become "PROGRESS"; all
    // others keep their status. For example, {a: "DONE", b: "FAIL"} becomes {a: "DONE", b:
    // "PROGRESS"}.
    for ((key, value) in photoElement.getImageNames()) {
      if (value == "FAIL") {
        imageNames[key] = "PROGRESS"
        continue
      }
      imageNames[key] = value
    }
    // The new statuses are stored before the upload starts, so the form shows the retried images
    // as in progress straight away.
    photoElement.setImageNames(imageNames)
    // Every image is passed again together with its status map. If the model is null because no
    // context was available when it was first built, nothing is uploaded.
    photoPickerDataModel?.uploadImages(
      PhotoPicker_DataModel.ACTION.create,
      PhotoPicker_DataModel.APPLICATION.property,
      photoElement.getImages(),
      photoElement.getImageNames()
    )
  }

  private fun handleBackStackChanged() {
    // Run the back action once the parent back stack count matches this form's
    if (isAdded && parentFragmentManager.backStackEntryCount == getBackStackIndex()) {
      ActionRunner().run(createBackAction())
    }
  }

  private fun addFragment(id: Int, vc: Fragment, fragmentManager: FragmentManager?, tag: String?) {
    if (fragmentManager != null) {
      // If no fragment manager is given, nothing is added.
      fragmentManager.beginTransaction().add(id, vc, tag).h()
    }
  }
}
