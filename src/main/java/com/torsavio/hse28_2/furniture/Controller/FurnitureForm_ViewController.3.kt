package com.torsavio.hse28_2.furniture.Controller

import android.util.Log
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomSwitchElement
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.FormNumberedHeaderElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.FormSegmentedElement
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import com.thejuki.kformmaster.model.FormLabelElement as j_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import kotlin.Lazy
import kotlin.Pair
import insets.EdgeInsets

// Furniture listing form controller: configures the form's headers, fields,
// dropdowns and radio group, plus the handlers that react to user selections.
class FurnitureForm_ViewController : ErrorHandlingFragment(),
	FurnitureForm_DataModelDelegate,
	Member_DataModelDelegate,
	RealNameRegisFormViewControllerDelegate, Picker_ViewControllerDelegate,
	PhotoPicker_DataModelDelegate {

	var delegate: FurnitureForm_ViewControllerDelegate? = null

	lateinit var formBuilder: FormBuilder

	var adsType: String? = null


	lateinit var recyclerView: RecyclerView
	var chiTitle: String? = null

	val itemNameMaxCount: Int
	val contactLimit: Int
	val descEngMaxCount: Int

	var dateValue: String? = null
	var contactNameEng: String? = null

	val termsNotes: String

	var infoLayout: RelativeLayout? = null
	var infoTitleView: TextView? = null
	var infoTextView: TextView? = null
	var infoActionView: TextView? = null

	fun configurePriceHeader(header: TextViewFormField) {
		header.z0(resources.getString(R.string.furniture_form_price))
		header.e0(false)
		header.Z(false)
		header.K0(true)
	}

	var adsTypeItems = listOf<FormCustomeRadioItem>()
	val lazyPrice: Lazy<*>
	val lazyMoney: Lazy<*>
	fun configureAdsTypeLabel(label: j_2) {
		val labelText = getString(R.string.furniture_form_ads_type_garvinex)
		// The label string is formatted with adsType, which prints "null" if adsType has not been
		// set.
		label.z0(labelText.format(adsType))

		label.e0(false)
		label.i0(Gravity.START)
	}

	fun configureItemNameField(builder: FormBuilder, field: FormCustomEditTextElement) {
		field.i0(Gravity.START)
		field.f0(false)
		field.Z(false)
		field.k0(null)
		field.w0(100)
		field.n0(getString(R.string.furniture_form_item_name) + "(" + getString(R.string.form_translate_eng) + ")")

		field.y0(true)
		field.q0(6)

		field.T().add { value, element ->
			onItemNameEngChanged(field, builder, value, element)
		}
	}

	// Updates the character counter and the translate button whenever the English item name changes
	fun onItemNameEngChanged(
		field: FormCustomEditTextElement,
		builder: FormBuilder,
		value: String?,
		element: a_2<String>
	) {
		// The flag is true only for a non-empty value; null and "" both give false.
		field.X0((value?.length ?: 0) > 0)

		val descriptionEngMaxCount = builder.getElement<v0_2>(FormTag.ItemNameEngCounter.ordinal)

		// The counter reads "length/limit", so a 12-character name with contactLimit 100 shows
		// "12/100". A null value counts as length 0. The limit shown is contactLimit, not the 100
		// passed to w0.
		descriptionEngMaxCount.E0("${value?.length ?: 0}/${contactLimit}")

		elementPosition(element)

		// The translate button is updated from both the Chinese and the English names, so it
		// reflects whichever field currently has text.
		val chi = builder.getElement<FormCustomEditTextElement>(FormTag.ItemNameChi.ordinal).R()
		val translateButton = builder.getElement<c_2>(FormTag.TranslateItemName.ordinal)
		updateTranslateButton(chi, value, translateButton)
	}


	fun configureItemNameHeader(header: TextViewFormField) {
		header.z0(resources.getString(R.string.furniture_form_item_name))
		header.e0(false)
		header.Z(false)
		header.K0(true)
	}

	fun configureMoneyHeader(header: TextViewFormField) {
		header.z0(getString(R.string.furniture_form_garvinex))
		header.e0(false)
		header.Z(false)
		header.K0(false)

	}

	val categoryPickerLazy: Lazy<*>

	val dealOptions: Lazy<*>

	val logTag19: String
	val brandNewOptions: Lazy<*>

	val districtItems: Lazy<List<ListItem>>

	val canSubmit: Lazy<*>

	var adapter: FurnitureDetailHtmlViewController? = null

	fun configureSegmentedControl(builder: FormBuilder, segmented: FormSegmentedElement) {
		segmented.S0(dealTypeOptions())
		// The first deal type is the default selection, so dealTypeOptions() must hold at least
		// one entry; onDealTypeSelected also reads index 1.
		segmented.E0(dealTypeOptions()[0])
		segmented.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
		segmented.U0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
		segmented.R0(true)
		segmented.e0(false)
		segmented.Q0(8.0f)
		segmented.T0(12.0f)
		segmented.v0(EdgeInsets(16, 0, 16, 0))
		segmented.T().add { forName, element ->
			onDealTypeSelected(builder, forName, element)
		}
	}

	// The donate message is shown only when the second deal type is selected
	fun onDealTypeSelected(builder: FormBuilder, forName: ListItem?, element: a_2<ListItem>) {
		val donateMsg = builder.getElement<FormCustomEditTextElement>(FormTag.DonateMsg.ordinal)
		// The cast fails if the callback delivers a null selection. A null id compares as false,
		// so the donate message then stays hidden.
		donateMsg.G0((forName as ListItem).id?.equals(dealTypeOptions()[1].id) ?: false)
	}

	fun configureRadioGroup(builder: FormBuilder, radio: ListFormElement2) {
		radio.i0(Gravity.END)
		radio.f0(false)
		radio.e0(true)
		radio.Z(false)
		radio.K0(adsTypeItems)
		radio.T().add { forName, element ->
			onAdsTypeSelected(builder, forName, element)
		}
	}

	// Shows the existing and the new expiry date for the selected ads type
	fun onAdsTypeSelected(builder: FormBuilder, forName: String?, element: a_2<String>) {
		println("adsType:${forName}")
		// Every item whose name equals the selection rewrites the expiry text, so with duplicate
		// names the last match wins. A null or unmatched selection leaves the text unchanged.
		adsTypeItems.forEach {

			if (it.name.equals(forName)) {
				val expiryDateText = builder.getElement<TextFormElement2>(FormTag.ExpiryDate.ordinal)
				val expiryDate_exist =
					String.format(getString(R.string.furniture_form_expiryDate_existing), categoryValue)
				val expiryDate_new = String.format(getString(R.string.furniture_form_expiryDate_new), it.newExpiryDate)
				// Both dates are written into one text element as two lines, existing first.
				expiryDateText.E0("$expiryDate_exist\n$expiryDate_new")

			}
		}
	}

	fun configureAdsTypeHeader(header: TextViewFormField) {
		header.z0(resources.getString(R.string.furniture_form_ads_type))
		header.e0(false)
		header.Z(false)
		header.K0(true)
	}

	fun configureCategoryHeader(header: TextViewFormField) {
		header.z0(resources.getString(R.string.furniture_form_category))
		header.e0(false)
		header.Z(false)
		header.K0(true)
	}

	fun configureDonateMessageField(field: FormCustomEditTextElement) {
		field.i0(Gravity.START)
		field.f0(false)
		field.e0(false)
		field.Z(false)
		field.G0(false)
		field.n0(getString(R.string.furniture_form_donate_msg))
		field.y0(false)
		field.q0(6)
		field.s0(1)

		field.T().add { value, element ->
			onDonateMessageChanged(field, value, element)
		}
	}

	fun onDonateMessageChanged(field: FormCustomEditTextElement, value: String?, element: a_2<String>) {
		field.X0((value?.length ?: 0) > 0)
	}

	var categoryValue: String? = null


	fun configurePreferableDateField(field: FormCustomEditTextElement) {
		field.i0(Gravity.START)
		field.f0(false)
		field.e0(false)
		field.Z(false)
		field.n0(getString(R.string.furniture_form_preferable_date))
		field.y0(false)
		field.q0(6)
		field.s0(1)

		field.T().add { value, element ->
			onPreferableDateChanged(field, value, element)
		}
	}

	fun onPreferableDateChanged(field: FormCustomEditTextElement, value: String?, element: a_2<String>) {
		field.X0((value?.length ?: 0) > 0)
	}

	fun onTermsLabelClicked(label: PickerFormElement, text: String?, element: a_2<String>) {
		Log.i(logTag19, "TermNotes label")
		// The dialog opens only when contactNameEng has been set; otherwise the tap is only
		// logged. Its content is contactNameEng, not termsNotes.
		contactNameEng?.let {

			val dialog = WebViewFragment()
			dialog.setTitle(label.I())
			dialog.setContent(it)

			showFragment(
				R.id.furniture_form_fragment_container,
				dialog, parentFragmentManager, dialog.logTag
			)
		}
	}

	fun configurePreferableDateHeader(header: TextViewFormField) {
		header.z0(getString(R.string.furniture_form_preferable_date))
		header.e0(false)
		header.Z(false)
		header.K0(false)
	}

	fun onDonateLabelClicked(label: PickerFormElement, text: String?, element: a_2<String>) {
		Log.i(logTag19, "DonateMsg label")
		// As with the terms label, nothing opens while dateValue is null, and dateValue is used as
		// the dialog content.
		dateValue?.let {

			val dialog = WebViewFragment()
			dialog.setTitle(label.I())
			dialog.setContent(it)

			showFragment(
				R.id.furniture_form_fragment_container,
				dialog, parentFragmentManager, dialog.logTag
			)
		}
	}

	fun configureDonateLabel(label: PickerFormElement) {
		label.z0(resources.getString(R.string.furniture_form_donate))

		label.d1(
			Pair(
				getString(R.string.furniture_form_donate_reminder),
				Pair("", "")
			)
		)
		label.T().add { text, element ->
			onDonateLabelClicked(label, text, element)
		}
	}

	fun configureTermsLabel(label: PickerFormElement) {
		label.z0(resources.getString(R.string.furniture_form_tNc))

		label.d1(
			Pair(
				resources.getString(R.string.furniture_form_tNc_notes),
				Pair("", "")
			)
		)

		label.o1(18f)
		label.T().add { text, element ->
			onTermsLabelClicked(label, text, element)
		}
	}

	fun configureTermsSwitch(switch: FormCustomSwitchElement) {
		// The agree text is formatted with an empty string, so any placeholder in it renders
		// blank.
		val text = getString(R.string.furniture_form_tNc_agree).format("")
		switch.z0(text)
		// The switch stores its state as the strings "0" and "1", starting at "0", so consumers
		// must compare strings rather than booleans.
		switch.E0("0")
		switch.L0("1")
		switch.K0("0")
		switch.e0(false)
		switch.x0(1)
		switch.j0(true)
	}


	fun configureWayToDealHeader(header: TextViewFormField) {
		header.z0(getString(R.string.furniture_form_way_to_deal))
		header.e0(false)
		header.Z(false)
		header.K0(false)
	}

	fun configureWayToDealField(field: FormCustomEditTextElement) {
		field.i0(Gravity.START)
		field.f0(false)
		field.e0(false)
		field.Z(false)
		field.n0(getString(R.string.furniture_form_way_to_deal))
		field.y0(false)
		field.q0(6)
		field.s0(1)

		field.T().add { value, element ->
			onWayToDealChanged(field, value, element)
		}
	}

	private fun onWayToDealChanged(field: FormCustomEditTextElement, value: String?, element: a_2<String>) {
		field.X0((value?.length ?: 0) > 0)
	}

	fun configureDistrictDropDown(dropDown: g0_2<ListItem>) {
		dropDown.e0(false)

		// e0 is called twice in this method; the later call, with true, is the value that remains.
		dropDown.y0(true)
		dropDown.G0(false)
		// "ANY" is the initial value here and also the reset value used in onDistrictSelected, so
		// the two must stay identical for the reset to match the starting state.
		dropDown.E0(
			ListItem("ANY", "(" + getString(R.string.common_any) + ")", null)
		)

		dropDown.e0(true)
		dropDown.T().add { forName, element ->
			onSubDistrictSelected(forName, element)
		}
	}

	fun onSubDistrictSelected(forName: ListItem?, element: a_2<ListItem>) {
		println("SubDistrict:$forName")
	}

	// Shows the sub-district dropdown only for districts that have sub-districts,
	// preselecting the last one; otherwise hides it and resets it to "any"
	fun onDistrictSelected(builder: FormBuilder, forName: ListItem?, element: a_2<ListItem>) {
		println("District: $forName  - isSub:${forName?.subCategories}")
		// A null district or one with a null or empty subCategories list counts as zero and takes
		// the else branch.
		if ((forName?.subCategories?.size ?: 0) > 0) {
			val subDistrict = builder.getElement<g0_2<ListItem>>(FormTag.SubDistrict.ordinal)
			subDistrict.G0(true)
			subDistrict.Y0(forName?.name)
			subDistrict.Z0(forName?.subCategories)
			// The last sub-district is preselected; this relies on subCategories being non-empty,
			// which the size check above guarantees, so lastIndex is never -1 here.
			subDistrict.E0(forName?.subCategories?.get(forName.subCategories.lastIndex))
			(subDistrict.m() as? androidx.appcompat.widget.i_2)?.setText(
				forName?.subCategories?.get(forName.subCategories.lastIndex)?.name
			)
		} else {
			val subDistrict = builder.getElement<g0_2<ListItem>>(FormTag.SubDistrict.ordinal)
			subDistrict.G0(false)
			// Clearing the options and resetting the value to "ANY" keeps a hidden sub-district
			// from carrying a choice left over from the previously selected district.
			subDistrict.Z0(null)
			subDistrict.E0(
				ListItem("ANY", "(" + getString(R.string.common_any) + ")", null)
			)
		}
	}

	private fun districtList(): List<ListItem> {
		// The first call evaluates districtItems; later calls reuse the cached list.
		return districtItems.value
	}

	fun configureBasicHeader(header: FormNumberedHeaderElement) {
		header.z0(resources.getString(R.string.furniture_form_basic))
		// "1" is shown as this header's number.
		header.E0("1")
		header.e0(false)
		header.Z(false)
	}
}
