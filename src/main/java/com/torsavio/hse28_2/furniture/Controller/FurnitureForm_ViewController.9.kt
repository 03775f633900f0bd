package com.torsavio.hse28_2.furniture.Controller

import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.formatAsPrice
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.showDialog
import com.torsavio.hse28_2.furniture.Model.FurnitureContact
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuAdsType
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuCategory
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuDistrict
import com.torsavio.hse28_2.furniture.Model.FurniturePic
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.FormSegmentedElement
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

class FurnitureForm_ViewController : ErrorHandlingFragment(),
    FurnitureForm_DataModelDelegate,
    Member_DataModelDelegate,
    RealNameRegisFormViewControllerDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate {

    lateinit var recyclerView: RecyclerView
    lateinit var formBuilder: FormBuilder

    val className: String = "FurnitureForm_ViewController"

    val autoTranslateEnabled: Boolean = false

    var formToken: String? = null

    var hintLabel: TextView? = null

    var adsType: String? = null

    var chiTitle: String? = null

    var categoryValue: String? = null

    var dateValue: String? = null

    var adsTypeItems: MutableList<FormCustomeRadioItem> = mutableListOf()

    lateinit var action: FurnitureForm_DataModel.ACTION

    var contacts: MutableList<FurnitureContact> = mutableListOf()

    var categories: MutableList<CategoryItem2> = mutableListOf()

    var districts: MutableList<CategoryItem2> = mutableListOf()

    /**
     * Fills the form once the furniture data has arrived: builds the category, district and ads type
     * options, builds the form, fills the contact fields and the detail values, and adds a scroll
     * listener that clears focus and hides the keyboard.
     */
    override fun didRequestData(form_token: String,
                                category_data: List<FurnitureMenuCategory>,
                                district_data: List<FurnitureMenuDistrict>,
                                contact_data: MutableList<FurnitureContact>,
                                picture_data: MutableList<FurniturePic>,
                                adsType_data: MutableList<FurnitureMenuAdsType>,
                                tNc_html: String,
                                donate_reminder_html: String,
                                chairGarvinex: String,
                                isEnoughGarvinex: Boolean,
                                detailJSON: JsonObject?,
                                show_phone_no_hints_reminder: String) {
        println(form_token)
        // The insufficient-balance dialog only appears for New, Copy and Renew, and only while the
        // fragment is attached, since resources and context are read here. Even when it appears,
        // the form is still filled below.
        if(!isEnoughGarvinex && isAdded) {
            when(action) {
                FurnitureForm_DataModel.ACTION.New      ,
                FurnitureForm_DataModel.ACTION.Copy     ,
                FurnitureForm_DataModel.ACTION.Renew    -> {
                    showDialog(context,
                            null,
                            resources.getString(R.string.furniture_form_garvinex_not_enough),
                            null,
                            resources.getString(R.string.common_confirm),
                            null,
                            null,
                            null,
                            null,
                            null,
                            createPopAction())
                }
                else -> {}
            }
        }
        // These fields keep values whose names do not match their contents: the terms html, the
        // donation reminder and the chair cost. Read them by what is assigned here, not by their
        // names.
        formToken = form_token
        chiTitle = tNc_html
        dateValue = donate_reminder_html
        adsType = chairGarvinex
        // On Renew, the expiry date read from the detail JSON is shown later as the current
        // expiry.
        categoryValue = detailJSON?.let { jsonValueAsString(it, "expiredtime_date") }
        contacts = contact_data
        for (category in category_data.withIndex()) {
            val menuItemDesc: MutableList<CategoryItem2> = mutableListOf()
            // The check is true when the sub-list is null or non-empty. Only an explicitly empty
            // sub-list leaves menuItemDesc empty, with no (any) entry.
            if (category.value.subCategories?.isNotEmpty() != false) {
                menuItemDesc.add(CategoryItem2("ANY", "(${resources.getString(R.string.common_any)})", null))
                // sub-items are inserted ahead of the (any) entry
                for (item in category.value.subCategories?.withIndex() ?: emptyList()) {
                    // Each sub-item is inserted at its own index, so it lands ahead of the (any)
                    // entry. With subcategories A and B the list reads A, B, (any).
                    menuItemDesc.add(item.index, item.value.let {
                        CategoryItem2(it.id, it.name, null)
                    })
                }
            }
            // Inserting at category.index keeps the server order only while categories starts
            // empty. If this callback runs twice, the new entries are inserted in front of the old
            // ones instead of replacing them.
            categories.add(category.index, category.value.let {
                CategoryItem2(it.id, it.name, menuItemDesc)
            })
        }

        // The (any) district uses an empty id, while the sub-level (any) entries use "ANY".
        districts.add(CategoryItem2(
            "",
            "(${resources.getString(R.string.common_any)})",
            null
        ))
        for (district in district_data.withIndex()) {

            val menuItemDesc: MutableList<CategoryItem2> = mutableListOf()
            // This follows the same null-or-non-empty rule as the categories: only an explicitly
            // empty sub-district list gets no (any) entry.
            if (district.value.subDistricts?.isNotEmpty() != false) {
                menuItemDesc.add(CategoryItem2("ANY", "(${resources.getString(R.string.common_any)})", null))
                for (subDistrict in district.value.subDistricts?.withIndex() ?: emptyList()) {
                    menuItemDesc.add(subDistrict.index, subDistrict.value.let {
                        CategoryItem2(it.id, it.name, null)
                    })
                }
            }
            // The leading (any) district already sits at position 0, and each district is inserted
            // at its own index, which pushes that (any) entry to the end. With districts X and Y
            // the list becomes X, Y, (any).
            districts.add(district.index, district.value.let {
                CategoryItem2(it.id, it.name, menuItemDesc)
            })
        }

        // adsTypeItems is only ever appended to, so a second call adds duplicate radio items.
        for (adsTypeItem in adsType_data.withIndex()) {
            adsTypeItems.add(
                FormCustomeRadioItem(
                    adsTypeItem.value.id,
                    adsTypeItem.value.title,
                    String.format(resources.getString(R.string.furniture_form_ads_type_garvinex),adsTypeItem.value.garvinexCost),
                    String.format(resources.getString(R.string.furniture_form_ads_type_effective_date),adsTypeItem.value.effectiveDate),
                    resources.getString(R.string.furniture_form_ads_type_member_only),
                    null,
                    null,
                    adsTypeItem.value.memberOnly ?: false,
                    false,
                    false,
                    false,
                    adsTypeItem.value.disabled,
                    adsTypeItem.value.disabledMessage,
                    adsTypeItem.value.selected ?: false,
                    adsTypeItem.value.garvinexUnset
                )
            )
        }


        //創建Form
        try {
            // If buildForm fails, the error is shown and execution goes on. The element look-ups
            // below then cast whatever elements exist, which can throw.
            buildForm()
        } catch (e:Exception) {
            if(isAdded) {
                showDialog(context, resources.getString(R.string.error), e.message, R.drawable.error)
            }
        }

        // Renew skips the phone reminder and contact filling because that form has no contact
        // section to fill.
        if(action != FurnitureForm_DataModel.ACTION.Renew) {
            /* 教学提示 */
            (formBuilder.getFormElement(FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement).z0(show_phone_no_hints_reminder)
            (formBuilder.getFormElement(FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement).G0(action == FurnitureForm_DataModel.ACTION.New) /* 新貼才有教学提示*/
            (formBuilder.getFormElement(FormTag.AdshowPhoneReminder_2.ordinal) as SpannableFormElement).z0(show_phone_no_hints_reminder)
        }

        /* 聯絡人1 */
        if (contact_data.size > 0 && action!=FurnitureForm_DataModel.ACTION.Renew){
            /* 名 */
            (formBuilder.getFormElement(FormTag.ContactNameChi_1.ordinal) as FormCustomEditTextElement).value = contact_data[0].nameChi
            (formBuilder.getFormElement(FormTag.ContactNameEng_1.ordinal) as FormCustomEditTextElement).value = contact_data[0].nameEng
            /* 電話 */
            (formBuilder.getFormElement(FormTag.ContactPhone_1.ordinal) as FormCustomEditTextElement).value = contact_data[0].phone
            /* 是否有Whatsapp */
            (formBuilder.getFormElement(FormTag.ContactWhatsapp_1.ordinal) as TextFormElement2).value = if(contact_data[0].whatsapp ?: false) "1" else "0"

            (formBuilder.getFormElement(FormTag.ContactHidden_1.ordinal) as FormSegmentedElement<CategoryItem2>).value =
                if (contact_data[0].hidden ?: false) getDistrictItems()[1] else getDistrictItems()[0]
            (formBuilder.getFormElement(FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement).G0(!(contact_data[0].hidden ?: false))
        }
        // Only the second contact calls updateContactFields. The first contact's fields are filled
        // in place without it.
        if (contact_data.size > 1 && action!=FurnitureForm_DataModel.ACTION.Renew) {
            /* 联络2 */
            /* 名 */
            (formBuilder.getFormElement(FormTag.ContactNameChi_2.ordinal) as FormCustomEditTextElement).value = contact_data[1].nameChi
            (formBuilder.getFormElement(FormTag.ContactNameEng_2.ordinal) as FormCustomEditTextElement).value = contact_data[1].nameEng
            /* 電話 */
            (formBuilder.getFormElement(FormTag.ContactPhone_2.ordinal) as FormCustomEditTextElement).value = contact_data[1].phone
            /* 是否有Whatsapp */
            (formBuilder.getFormElement(FormTag.ContactWhatsapp_2.ordinal) as TextFormElement2).value = if(contact_data[1].whatsapp ?: false) "1" else "0"

            (formBuilder.getFormElement(FormTag.ContactHidden_2.ordinal) as FormSegmentedElement<CategoryItem2>).value = if (contact_data[1].hidden ?: false) getDistrictItems()[1] else getDistrictItems()[0]
            updateContactFields()
        }

        // Detail values are applied only when the JSON is present, non-empty and the lazy flag is
        // set. Renew takes the branch below only when this check fails.
        if (detailJSON != null && !detailJSON.isEmpty() && isLazyFlagSet()){
            for(entry in detailJSON.entries) {
                when(entry.key) {
                    // JSON keys are matched against each FormTag's value string. The element is
                    // then looked up by that tag's ordinal, so reordering FormTag changes which
                    // element is hit.
                    FormTag.Price.value ->
                        (formBuilder.getFormElement(FormTag.Price.ordinal) as FormCustomEditTextElement).value = formatAsPrice(entry.value.toString())
                    FormTag.PurchasedPrice.value ->
                        (formBuilder.getFormElement(FormTag.PurchasedPrice.ordinal) as FormCustomEditTextElement).value = formatAsPrice(entry.value.toString())
                    FormTag.PurchasedDate.value ->
                        (formBuilder.getFormElement(FormTag.PurchasedDate.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    FormTag.ItemNameEng.value ->
                        (formBuilder.getFormElement(FormTag.ItemNameEng.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    FormTag.ItemNameChi.value ->
                        (formBuilder.getFormElement(FormTag.ItemNameChi.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    FormTag.TitleEng.value ->
                        (formBuilder.getFormElement(FormTag.TitleEng.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    FormTag.TitleChi.value ->
                        (formBuilder.getFormElement(FormTag.TitleChi.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    FormTag.DescEng.value ->
                        (formBuilder.getFormElement(FormTag.DescEng.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    FormTag.DescChi.value ->
                        (formBuilder.getFormElement(FormTag.DescChi.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    FormTag.Brand.value ->
                        (formBuilder.getFormElement(FormTag.Brand.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    FormTag.PreferableDate.value ->
                        (formBuilder.getFormElement(FormTag.PreferableDate.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    FormTag.WayToDeal.value ->
                        (formBuilder.getFormElement(FormTag.WayToDeal.ordinal) as FormCustomEditTextElement).value = entry.value.toString()
                    // This expects a numeric string used as a list index. A non-numeric value
                    // throws NumberFormatException, and an out-of-range value throws
                    // IndexOutOfBoundsException.
                    FormTag.Brandnew.value ->
                        (formBuilder.getFormElement(FormTag.Brandnew.ordinal) as FormSegmentedElement<CategoryItem2>).value = getSubCategoryOptions()[entry.value.toString().toInt()]
                    FormTag.Donate.value ->
                        (formBuilder.getFormElement(FormTag.Donate.ordinal) as FormSegmentedElement<CategoryItem2>).value = getDistrictOptions()[entry.value.toString().toInt()]
                    FormTag.PriceNegotiable.value ->
                        (formBuilder.getFormElement(FormTag.PriceNegotiable.ordinal) as FormSegmentedElement<CategoryItem2>).value = getDealOptions()[entry.value.toString().toInt()]
                    // The category and its sub-category are resolved together against the
                    // categories list built above.
                    FormTag.Category.value ->{
                        applyCategorySelection(entry.value.toString(), FormTag.Category.ordinal, FormTag.SubCategory.ordinal, categories)

                    }
                    FormTag.District.value -> {
                        applyCategorySelection(entry.value.toString(), FormTag.District.ordinal, FormTag.SubDistrict.ordinal, districts)
                    }
                    // With autoTranslateEnabled fixed to false, this key is matched but never
                    // applied.
                    FormTag.AutoTranslate.value -> if(autoTranslateEnabled) {
                        (formBuilder.getFormElement(FormTag.AutoTranslate.ordinal) as FormSegmentedElement<CategoryItem2>).value = getMainCategoryOptions()[entry.value.toString().toInt()]
                    }
                }
            }

            val pictureFormItem= formBuilder.getFormElement(FormTag.Pics.ordinal) as ImagePickerFormElement
            // Only imageUrls is cleared. imageNames and imageThumbnails keep entries from earlier
            // fills.
            pictureFormItem.imageUrls.clear()
            // Counts are 1-based in the order the pictures arrived, keyed by the parsed temp
            // upload URI. Two pictures with the same temp URL collapse into one entry, and the
            // later one's index wins.
            val imageCounts=mutableMapOf<Uri,Int>()
            for (pic_url in picture_data.withIndex()) {
                imageCounts[
                Uri.parse(pic_url.value.uploadTempUrl)]=pic_url.index+1
                // "EXIST" marks pictures that are already uploaded, as opposed to newly picked
                // ones.
                pictureFormItem.imageNames[Uri.parse(pic_url.value.uploadTempUrl)] = "EXIST"
                // A picture with no url is stored as an empty string.
                pictureFormItem.imageUrls[Uri.parse(pic_url.value.uploadTempUrl)] = pic_url.value.url ?: ""
                pictureFormItem.imageThumbnails[Uri.parse(pic_url.value.uploadTempUrl)] = pic_url.value.picSeq.toString()
            }
            pictureFormItem.setImageCounts(imageCounts)
        }
        else if (action == FurnitureForm_DataModel.ACTION.Renew) {
            (formBuilder.getFormElement(FormTag.ExpiryDate.ordinal) as SpannableFormElement).z0(
                    String.format(getString(R.string.furniture_form_expiryDate_existing),categoryValue ) + "\n" +
                    String.format(getString(R.string.furniture_form_expiryDate_new),"--"))
        }

        //Clear form focus and hide keyboard when scrolling at any page
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only real vertical movement clears focus. Horizontal-only scroll events and
                // zero-delta layout callbacks are ignored.
                if (dy != 0){
                    //clear focus from EditText
                    requireView().clearFocus()
                    hideKeyboard()
                }
            }
        })
    }

}
