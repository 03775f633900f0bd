package com.torsavio.hse28_2.furniture.Controller

import android.content.DialogInterface
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.i_2
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showLoadingDialog
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel.ACTION
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import hk.com.squarefoot.app.R
import kotlin.Pair
import formbuilder.FormBuilder
import insets.EdgeInsets

class FurnitureForm_ViewController : ErrorHandlingFragment(),
		FurnitureForm_DataModelDelegate,
		Member_DataModelDelegate,
		RealNameRegisFormViewControllerDelegate,
		Picker_ViewControllerDelegate,
		PhotoPicker_DataModelDelegate
{
	private var containerLayout: RelativeLayout? = null

	var categories : List<ListItem> = emptyList()
	private val logTag19: String


	var chairId: String? = null
	var formToken: String? = null
	lateinit var action: ACTION
	var extraFields : MutableList<Pair<String, String>> = mutableListOf()

	private val maxTranslationLength: Int
	private val maxItemNameLength: Int

	private lateinit var formBuilder: FormBuilder
	private lateinit var recyclerView: RecyclerView

	var backgroundColor: Int? = null

	var chiTitle: String? = null
	var contactNameEng: String? = null
	var priceLabel: TextView? = null
	var titleView2: TextView? = null

	private fun createSubmitAction(): (() -> Unit)?
	{
		// The returned lambda holds this fragment, so whoever keeps it keeps the fragment alive
		// until it is dropped.
		return { submitForm(this) }
	}

	private fun checkPicturesUploaded() : Boolean
	{
		var isUploadFinished = true
		// Renew skips the picture check and always counts as finished.
		if (action == ACTION.Renew) {}
		else {
			val imageElement =
				formBuilder.g(FormTag.Pics.ordinal) as ImagePickerFormElement
			// Only the first picture marked PROGRESS or FAIL raises a dialog. The loop breaks
			// after that, so at most one dialog is shown.
			for (each in imageElement.getImageCounts().entries) {
				val tag = each.key
				val name = imageElement.getImageNames()[tag] ?: ""
				if (name == "PROGRESS") {
					isUploadFinished = false
					val message = requireContext().getString(R.string.furniture_form_picture_not_ready)
					val alertDialogBuilder = AlertDialog.Builder(requireContext())
					val alertDialog = alertDialogBuilder.create()
					alertDialog.setTitle(message)
					alertDialog.setIcon(R.drawable.upload_to_cloud)

					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						resources.getText(R.string.common_confirm)) { di, i -> ignoreDialogConfirm(di, i) }
					alertDialog.show()
					break
				}
				else if (name == "FAIL") {
					isUploadFinished = false
					val message = requireContext().getString(R.string.photoPicker_upload_error)
					val alertDialogBuilder = AlertDialog.Builder(requireContext())
					val alertDialog = alertDialogBuilder.create()
					alertDialog.setTitle(message)
					alertDialog.setIcon(R.drawable.cloud_cross)
					alertDialog.setMessage(resources.getString(R.string.furniture_form_picture_upload_again) + " ?")

					alertDialog.setButton(
						DialogInterface.BUTTON_NEGATIVE,
						resources.getText(R.string.common_cancel)
					) { di, i -> ignoreDialogCancel(di, i) }
					alertDialog.setButton(
						DialogInterface.BUTTON_POSITIVE,
						resources.getText(R.string.common_confirm)
					) { di, i -> retryFailedPhotos(imageElement, this, di, i)
					}
					alertDialog.show()
					break
				}
			}
		}

		if (isUploadFinished) {
		} else {
			val item = formBuilder.g(FormTag.Pics.ordinal) as ImagePickerFormElement
			// On failure the list scrolls to the row just before the picture element, so the
			// pictures stay in view.
			recyclerView.v1(item.u() - 1)
		}
		return isUploadFinished
	}

	private fun validateAndCollectParams() : Boolean
	{
		hideKeyboard()
		if (!hasFormBuilder()) return false

		// The list is rebuilt on each call, so a failed earlier attempt leaves no stale pairs
		// behind.
		extraFields.clear()

		val contacts = mutableListOf<Map<String, String>>()
		val contact1 = mutableMapOf<String, String>()
		val contact2 = mutableMapOf<String, String>()
		// Only New, Copy and Edit can have a second contact, and only when its row is visible.
		// Renew and other actions never send contact2, even if its fields hold text.
		val isSecondContatInfoVisible = (action == ACTION.New || action == ACTION.Copy || action == ACTION.Edit) && (formBuilder.g(FormTag.Contact_2.ordinal) as TextViewFormField).U()

		var errorEncountered = false
		var errorScrollPosition = mutableListOf<Int>()

		if (formToken != null) {
			extraFields.add(Pair("form_token", formToken!!))
		}
		if (chairId != null) {
			val tagString = FormTag.ChairID.value
			extraFields.add(Pair(tagString, chairId!!))
		}

		for (element in formBuilder.f()) // for loop iterates on the Arraylist list
		{
			if (element.H() > -1) {
				// Hidden elements are skipped completely. They are not validated and none of their
				// values are sent.
				if (!element.U()) { continue }

				// Each element is validated before its error is read, so q() reflects the current
				// value. Scroll positions are collected for every error so the smallest can be
				// chosen later.
				val result = validateElement(element)
				result?.let {
					errorScrollPosition.add(it)
				}

				val validateError = element.q()
				if (validateError != null) {
					errorEncountered = true
					continue
				}

				val tagString = getTagValue(element.H())

				// Special Logic:
				// 1. Price: Remove ,$
				// 2. Category / District: send "0" when the item has no id

				if (element.H() == FormTag.Category.ordinal
					|| element.H() == FormTag.District.ordinal
					|| element.H() == FormTag.AutoTranslate.ordinal
					|| element.H() == FormTag.Brandnew.ordinal
					|| element.H() == FormTag.PriceNegotiable.ordinal
					|| element.H() == FormTag.Donate.ordinal
				) {
					// The "0" fallback means a list item with no id is still sent, so the server
					// always gets a value for these keys. The value can't be null after the elvis,
					// so the !! below never throws.
					val value : String? = (element.R() as ListItem).id ?: "0"
					extraFields.add(Pair(tagString, value!!))

					Log.i(logTag19, "form_key:${tagString} value:${(element.R() as ListItem).id ?: "0"}")
				}
				else if (element.H() == FormTag.DonateMsg.ordinal)
				{
					extraFields.add(Pair(tagString, element.S()))
				}
				else if (element.H() == FormTag.SubCategory.ordinal)
				{
					val cat = element.R() as ListItem
					Log.i(logTag19, "chair_catid :${cat.name} id:${cat.id}")
					// "ANY" is the placeholder that onCategorySelected sets when there are no
					// subcategories, so no chair_catid is sent in that case.
					if (cat.id.equals("ANY") == false) {
						extraFields.add(Pair("chair_catid", cat.id!!))
					}
				}
				else if (element.H() == FormTag.SubDistrict.ordinal)
				{
					val dis = element.R() as ListItem
					Log.i(logTag19, "chair_catid :${dis.name} id:${dis.id}")
					// The same "ANY" placeholder as for subcategories, so no chair_district_id is
					// sent when there is no real subdistrict.
					if (dis.id.equals("ANY") == false) {
						extraFields.add(Pair("chair_district_id", dis.id!!))
					}
				}
				else if (element.H() == FormTag.Price.ordinal)
				{
					// Commas and dollar signs are removed, so " $1,200 " is sent as "1200".
					val price = element.S().trim().replace("([,$])".toRegex(), "")
					extraFields.add(Pair(tagString, price))
				}
				else if (element.H() == FormTag.PurchasedPrice.ordinal)
				{
					val price = element.S().trim().replace("([,$])".toRegex(), "")
					extraFields.add(Pair(tagString, price))
				}
				else if (element.H() == FormTag.ContactNameChi_1.ordinal)
				{

					contact1["chair_contact_name"] = element.S().trim()
				}
				else if (element.H() == FormTag.ContactNameEng_1.ordinal)
				{
					contact1["chair_contact_name_eng"] = element.S().trim()
				}
				else if (element.H() == FormTag.ContactPhone_1.ordinal)
				{
					contact1["chair_contact_phone"] = element.S().trim()
				}
				else if (element.H() == FormTag.ContactHidden_1.ordinal)
				{
					val hiddenCatItem = element.R() as ListItem
					contact1["chair_contact_phone_hidden"] = hiddenCatItem.id ?: "0"
				}
				else if (element.H() == FormTag.ContactWhatsapp_1.ordinal)
				{
					contact1["chair_contact_whatsapp"] = element.S().trim()
				}
				else if (element.H() == FormTag.ContactNameChi_2.ordinal)
				{
					if (isSecondContatInfoVisible) {
						contact2["chair_contact_name"] = element.S().trim()
					}
				}
				else if (element.H() == FormTag.ContactNameEng_2.ordinal)
				{
					if (isSecondContatInfoVisible) {
						contact2["chair_contact_name_eng"] = element.S().trim()
					}
				}
				else if (element.H() == FormTag.ContactPhone_2.ordinal)
				{
					if (isSecondContatInfoVisible) {
						contact2["chair_contact_phone"] = element.S().trim()
					}
				}
				else if (element.H() == FormTag.ContactHidden_2.ordinal)
				{
					if (isSecondContatInfoVisible) {
						val hiddenCatItem = element.R() as ListItem
						contact2["chair_contact_phone_hidden"] = hiddenCatItem.id ?: "0"
					}
				}
				else if (element.H() == FormTag.ContactWhatsapp_2.ordinal)
				{
					if (isSecondContatInfoVisible) {
						contact2["chair_contact_whatsapp"] = element.S().trim()
					}
				}
				else
				{
					// Elements whose tag maps to an empty key, such as counters and buttons, are
					// never sent.
					if (getTagValue(element.H()) != "") {
						Log.i(logTag19, "FormElement.tag :${getTagValue(element.H())}  value: ${element.S()}")
						extraFields.add(Pair(tagString, element.S()))
					}
				}
			}
		}
		if (!errorEncountered)
		{
			// Create contacts JSON
			contacts.add(0, contact1)
			// The first contact is always at index 0. The second is added at index 1 only when it
			// is visible, so the JSON array holds one or two objects.
			if (isSecondContatInfoVisible) contacts.add(1, contact2)
			try
			// here serialize
			{
				val jsonString = com.google.gson.c_2().i().b().u(contacts)
				extraFields.add(Pair("contacts", jsonString))

				// Create pics JSON
				val picString = buildUploadedPicsJson(FormTag.Pics)
				picString?.let {
					extraFields.add(Pair("pics", it))
				}
			}
			catch (e: Exception)
			{
				Log.e(logTag19, "Klaxon error - $e")
			}
		}
		else
		{
			Log.i(logTag19, "scrollToRequireElement - ${errorScrollPosition.minOrNull()}")
			// Scrolling goes to the topmost invalid element. If no position was collected, it goes
			// to the top of the list.
			recyclerView.v1(errorScrollPosition.minOrNull()?:0)
			showAlertDialog(context, context?.getString(R.string.form_invalid_msg), positiveButtonText = context?.getString(R.string.common_confirm))
		}

		return !errorEncountered
	}

	companion object
	{
		private fun ignoreDialogConfirm(di: DialogInterface, i: Int) {  }
		private fun ignoreDialogCancel(di: DialogInterface, i: Int) {  }

		fun setupWhatsappSwitch(frag: FurnitureForm_ViewController, field: TextFormElement2)
		{
			val value = frag.getString(R.string.contactInfo_action_whatsapp)
			field.z0(String.format(value, ""))
			field.L0("1")
			field.K0("0")
			field.E0("0")
			field.e0(true)
			field.x0(1)
			field.j0(true)
		}

		fun onPhoneChanged(field: FormCustomEditTextElement, frag: FurnitureForm_ViewController, _value: String?, element: a_2<*>)
		{
			// The clear button container is shown only while the field has text, and a null value
			// counts as empty.
			field.setContainerVisible((_value?.length ?: 0) > 0)
			frag.validateElement(element)
		}

		fun clickSubCategory(frag: FurnitureForm_ViewController)
		{
			val element = frag.formBuilder.g(FormTag.SubCategory.ordinal) as g0_2
			val view = element.m() as? i_2
			view?.performClick()
		}

		fun setupItemNameField(frag: FurnitureForm_ViewController, formBuilder: FormBuilder, field: FormCustomEditTextElement)
		{
			field.i0(Gravity.START)
			field.f0(false)
			field.e0(false)
			field.Z(false)
			field.w0(100)
			field.n0(frag.getString(R.string.furniture_form_item_name) + "(" + frag.getString(R.string.form_translate_chi) + ")")
			field.y0(true)
			field.q0(6)
			field.T().add { _value, element -> onItemNameChanged2(field, formBuilder, frag, _value, element) }
		}
		fun onItemNameChanged2(field: FormCustomEditTextElement, formBuilder:FormBuilder, frag: FurnitureForm_ViewController, _value: String?, element: a_2<*>)
		{
			field.setContainerVisible((_value?.length ?: 0) > 0)
			val counter = formBuilder.g(FormTag.ItemNameChiCounter.ordinal) as v0_2
			// The counter reads as "length/max", for example "12/100".
			counter.E0("${_value?.length ?: 0}/${frag.maxItemNameLength}")

			frag.validateElement(element)

			var engField = formBuilder.g(FormTag.ItemNameEng.ordinal) as FormCustomEditTextElement
			frag.updateButtonColor(_value, engField.R(), formBuilder.g(FormTag.TranslateItemName.ordinal) as c_2)

		}

		fun setupTranslationField(frag: FurnitureForm_ViewController, field: v0_2)
		{
			field.i0(Gravity.END)
			field.e0(true)
			field.z0(frag.getString(R.string.form_translate_eng))
			field.B0(Color.GRAY)
			field.A0(Color.GRAY)
			field.E0("0/${frag.maxTranslationLength}")
			field.j0(false)
			field.y0(false)
			field.v0(EdgeInsets(16, 3, 16, 0))
			field.T().add { _value, element -> ignoreTranslationChange(_value, element) }
		}

		fun ignoreTranslationChange(_value: String?, element: a_2<*>) {}

		fun checkPicturesThenExit(frag: FurnitureForm_ViewController)
		{
			frag.checkPicturesUploaded()
		}

		fun setupCategoryDropDown(frag: FurnitureForm_ViewController, formBuilder: FormBuilder, field: g0_2)
		{
			field.z0(frag.getString(R.string.furniture_form_category))
			field.e0(false)
			field.Y0(frag.getString(R.string.furniture_form_category))
			field.Z0(frag.categories)
			field.E0(ListItem("", "--", null))
			field.y0(true)
			field.G0(true)
			field.T().add { _value, element -> onCategorySelected(formBuilder, frag, _value, element) }
		}
		fun onCategorySelected(formBuilder: FormBuilder, frag: FurnitureForm_ViewController, _value: ListItem?, element: a_2<*>)
		{
			println("Category: $_value  - isSub:${_value?.subCategories}")
			if ((_value?.subCategories?.size ?: 0) > 0)
			{
				val subCategoryFormElement = formBuilder.g(FormTag.SubCategory.ordinal) as g0_2
				subCategoryFormElement.G0(true)
				subCategoryFormElement.Y0(_value?.name)
				subCategoryFormElement.Z0(_value?.subCategories)
				// The last subcategory is preselected and also written into the view, so the shown
				// text matches the stored value.
				val preSelectedCategory = _value?.subCategories?.get(_value.subCategories!!.count() - 1)
				subCategoryFormElement.E0(preSelectedCategory)
				val textView = subCategoryFormElement.m() as? i_2
				textView?.setText(preSelectedCategory?.name)

				// The subcategory picker is shown again, so the form-loaded callback runs to
				// refresh the layout.
				frag.createFormLoadedCallback()?.invoke()
			}
			else
			{
				val subCategoryFormElement = formBuilder.g(FormTag.SubCategory.ordinal) as g0_2
				subCategoryFormElement.G0(false)
				subCategoryFormElement.Z0(null)
				// With no subcategories, the picker is hidden and set to the "ANY" item, which
				// validateAndCollectParams leaves out of the request.
				subCategoryFormElement.E0(ListItem("ANY", "(${frag.resources.getString(R.string.common_any)})", null))
			}
		}

		fun submitForm(frag: FurnitureForm_ViewController)
		{
			// A copy is submitted as a new listing. The action stays New afterwards, so later
			// submits from this screen also create new listings.
			if (frag.action == ACTION.Copy)
			{
				frag.action = ACTION.New
			}

			frag.showLoadingDialog()
			// submitForm sends extraFields exactly as the last validateAndCollectParams call left
			// them, so validation must run first.
			frag.getDataModel()?.submitForm(frag.action, frag.extraFields)
		}
	}
}
