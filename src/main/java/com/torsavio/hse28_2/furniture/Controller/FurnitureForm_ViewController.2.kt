package com.torsavio.hse28_2.furniture.Controller

import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.PhotoPickerFormBuilder
import app.form2.PriceFormElements
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.LabeledTextFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.buildCustomEditText
import com.torsavio.hse28_2.basic.model.buildEmailElement
import com.torsavio.hse28_2.basic.model.buildHeaderElement
import com.torsavio.hse28_2.basic.model.buildListElement
import com.torsavio.hse28_2.basic.model.buildNumberedHeaderElement
import com.torsavio.hse28_2.basic.model.buildPhoneElement
import com.torsavio.hse28_2.basic.model.buildRequiredHeaderElement
import com.torsavio.hse28_2.basic.model.buildSectionElement
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import formdsl.FormBuilder
import formdsl.FormBuilderFactory
import hk.com.squarefoot.app.R

class FurnitureForm_ViewController : ErrorHandlingFragment(),
    FurnitureForm_DataModelDelegate,
    Member_DataModelDelegate,
    RealNameRegisFormViewControllerDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate {

    val controllerCode: Int
    val defaultSpan: Int
    val contactLimit: Int
    val titleChiMaxLength: Int
    val formTitle: String
    val autoTranslateEnabled: Boolean

    var delegate: FurnitureForm_ViewControllerDelegate? = null
    
    lateinit var recyclerView: RecyclerView
    lateinit var formBuilder: FormBuilder

    var action: FurnitureForm_DataModel.ACTION

    var districts: List<CategoryItem2> = listOf()
    
    var hintLabel: TextView? = null
    var chiTitle: String? = null
    var titleView2: TextView? = null

    private fun buildForm() {
        // The element-building lambda is passed here and runs through configureForm. The renderers
        // are registered on formBuilder right after this call.
        formBuilder = FormBuilderFactory.k(recyclerView, FurnitureFormValueChangedListener(), true) {
            configureForm(it)
        }

        formBuilder.l(CategoryFormElements(requireContext(), formBuilder, null).w())
        formBuilder.l(FormNumberedHeaderBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.l(BasicFormSection(formBuilder, null).n())
        formBuilder.l(FormActiveLabelBinder(requireContext(), formBuilder, parentFragmentManager, null).rendererAdapter)
        formBuilder.l(PriceFormElements(requireContext(), formBuilder, null).o())
        formBuilder.l(BrandFormElements(requireContext(), formBuilder, null).q())
        formBuilder.l(CustomEditTextRenderer(requireContext(), formBuilder, null).renderer)
        formBuilder.l(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        // The photo picker renderer uses the two-photo layout, which is tied to the Pics section
        // element.
        formBuilder.l(PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).D())
    }

    fun configureForm(formBuilder: FormBuilder) {
        // New, Copy and Edit build the listing body (category through photos). Renew is left out
        // here, so a renewal shows only the expiry and payment block below plus the submit button.
        if (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Edit) {
            buildNumberedHeaderElement(formBuilder) {
                configureBasicHeader(this, it)
            }
            // 分類
            buildRequiredHeaderElement(formBuilder) {
                configureCategoryHeader(this, it)
            }
            // Element tags are FormTag ordinals, so reordering or inserting FormTag entries
            // changes the tag of every element after that point.
            FormBuilderFactory.h(formBuilder, FormTag.Category.ordinal) {
                setupCategoryDropDown(this, formBuilder, it)
            }
            FormBuilderFactory.h(formBuilder, FormTag.SubCategory.ordinal) {
                setupSubCategoryDropDown(this, it)
            }
            // 傢俬名稱
            buildRequiredHeaderElement(formBuilder) {
                configureItemNameHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.ItemNameChi.ordinal) {
                setupItemNameField(this, formBuilder, it)
            }
            FormBuilderFactory.y(formBuilder, FormTag.ItemNameChiCounter.ordinal) {
                configureDescriptionText(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.ItemNameEng.ordinal) {
                configureItemNameField(this, formBuilder, it)
            }
            FormBuilderFactory.y(formBuilder, FormTag.ItemNameEngCounter.ordinal) {
                buildEnglishTextCounter(this, it)
            }
            FormBuilderFactory.c(formBuilder, FormTag.TranslateItemName.ordinal) {
                configureTranslateButton(this, it)
            }
            // 免費贈送
            buildHeaderElement(formBuilder) {
                configureDonateLabel(this, it)
            }
            FormBuilderFactory.v(formBuilder, FormTag.Donate.ordinal) {
                configureSegmentedControl(this, formBuilder, it)
            }
            buildCustomEditText(formBuilder, FormTag.DonateMsg.ordinal) {
                configureDonateMessageField(this, it)
            }
            // 售價
            buildRequiredHeaderElement(formBuilder) {
                configurePriceHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.Price.ordinal) {
                buildPriceField(this, it)
            }
            FormBuilderFactory.v(formBuilder, FormTag.PriceNegotiable.ordinal) {
                buildSecondSegmented(this, it)
            }
            // 標題
            buildRequiredHeaderElement(formBuilder) {
                buildTitleHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.TitleChi.ordinal) {
                buildTitleChiField(this, formBuilder, it)
            }
            FormBuilderFactory.y(formBuilder, FormTag.TitleChiCounter.ordinal) {
                configureTranslateChiField(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.TitleEng.ordinal) {
                configureTitleField(this, formBuilder, it)
            }
            FormBuilderFactory.y(formBuilder, FormTag.TitleEngCounter.ordinal) {
                setupTranslationField(this, it)
            }
            FormBuilderFactory.c(formBuilder, FormTag.TranslateTitle.ordinal) {
                configureTranslateTitleButton(this, it)
            }
            // 詳細描述
            buildRequiredHeaderElement(formBuilder) {
                configureFurnitureDescHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.DescChi.ordinal) {
                configureChiDescField(this, formBuilder, it)
            }
            FormBuilderFactory.y(formBuilder, FormTag.DescChiCounter.ordinal) {
                configureChiDescCounter(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.DescEng.ordinal) {
                configureEngDescField(this, formBuilder, it)
            }
            FormBuilderFactory.y(formBuilder, FormTag.DescEngCounter.ordinal) {
                configureEngDescCounter(this, it)
            }
            FormBuilderFactory.c(formBuilder, FormTag.TranslateDesc.ordinal) {
                configureTranslateDescButton(this, it)
            }
            // 品牌
            buildRequiredHeaderElement(formBuilder) {
                configureBrandHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.Brand.ordinal) {
                configureBrandEditText(this, it)
            }
            // 新擺 / 二手
            buildRequiredHeaderElement(formBuilder) {
                setupBrandNewHeader(this, it)
            }
            FormBuilderFactory.v(formBuilder, FormTag.Brandnew.ordinal) {
                setupSegmentedControl(this, it)
            }
            // 購買日
            buildRequiredHeaderElement(formBuilder) {
                setupPurchasedDateHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.PurchasedDate.ordinal) {
                setupPurchasedDateField(this, it)
            }
            // 購買原價
            buildRequiredHeaderElement(formBuilder) {
                setupPurchasedPriceHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.PurchasedPrice.ordinal) {
                setupPurchasedPriceField(this, it)
            }
            // 交收地區
            buildRequiredHeaderElement(formBuilder) {
                configureMeetDistrictHeader(this, it)
            }
            FormBuilderFactory.h(formBuilder, FormTag.District.ordinal) {
                configureDistrictDropDown(this, formBuilder, it)
            }
            FormBuilderFactory.h(formBuilder, FormTag.SubDistrict.ordinal) {
                configureSubDistrictDropDown(this, it)
            }
            // 交收方法
            buildRequiredHeaderElement(formBuilder) {
                configureWayToDealHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.WayToDeal.ordinal) {
                configureWayToDealField(this, it)
            }
            // 可交收日期
            buildRequiredHeaderElement(formBuilder) {
                configurePreferableDateHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.PreferableDate.ordinal) {
                configurePreferableDateField(this, it)
            }

            // Auto translate
            if (autoTranslateEnabled) {
                buildRequiredHeaderElement(formBuilder, FormTag.AutoTranslateHeader.ordinal) {
                    buildAutoTranslateHeader(this, it)
                }
                FormBuilderFactory.v(formBuilder, FormTag.AutoTranslate.ordinal) {
                    buildFirstSegmented(this, formBuilder, it)
                }
            }

            // 聯絡資料
            buildNumberedHeaderElement(formBuilder) {
                buildContactHeader(this, it)
            }
            buildRequiredHeaderElement(formBuilder) {
                buildContactNameHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactNameChi_1.ordinal) {
                buildContactNameChiField(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactNameEng_1.ordinal) {
                configureContactNameEngField(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactPhone_1.ordinal) {
                configurePhoneField(this, it)
            }
            buildListElement(formBuilder, FormTag.ContactWhatsapp_1.ordinal) {
                setupWhatsappSwitch(this, it)
            }
            FormBuilderFactory.v(formBuilder, FormTag.ContactHidden_1.ordinal) {
                configureContactHiddenSegment1(this, formBuilder, it)
            }
            buildEmailElement(formBuilder, FormTag.AdshowPhoneReminder_1.ordinal) {
                configureCustomLabel(this, it)
            }
            // The second contact's header carries its own tag, unlike the other required headers.
            // That tag lets it be found again when the add and remove buttons below show or hide
            // the second contact.
            buildRequiredHeaderElement(formBuilder, FormTag.Contact_2.ordinal) {
                configureContactHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactNameChi_2.ordinal) {
                configureChiContactNameField(this, formBuilder, it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactNameEng_2.ordinal) {
                configureEngContactNameField(this, formBuilder, it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactPhone_2.ordinal) {
                configureContactPhoneField(this, it)
            }
            buildListElement(formBuilder, FormTag.ContactWhatsapp_2.ordinal) {
                configureWhatsappSwitch(this, it)
            }
            FormBuilderFactory.v(formBuilder, FormTag.ContactHidden_2.ordinal) {
                configureContactHiddenSegment2(this, formBuilder, it)
            }
            buildEmailElement(formBuilder, FormTag.AdshowPhoneReminder_2.ordinal) {
                configureCustomLabel2(this, it)
            }
            FormBuilderFactory.c(formBuilder, FormTag.ContactAdd.ordinal) {
                setupAddContactButton(this, it)
            }
            FormBuilderFactory.c(formBuilder, FormTag.ContactRemove.ordinal) {
                setupRemoveContactButton(this, it)
            }

            // 傢俬相片
            buildNumberedHeaderElement(formBuilder) {
                setupPictureHeader(this, it)
            }
            buildRequiredHeaderElement(formBuilder) {
                setupPhotoReminderHeader(this, it)
            }
            buildSectionElement(formBuilder, FormTag.Pics.ordinal) {
                setupPhotoPicker(this, it)
            }
        }

        // Edit is left out here, so editing an existing listing never shows expiry, payment or
        // terms. New and Copy get both this block and the body above, with this block placed after
        // the photos.
        if (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew) {
            // 有效日期
            buildNumberedHeaderElement(formBuilder) {
                configureAdsTypeNumberedHeader(this, it)
            }
            buildRequiredHeaderElement(formBuilder) {
                configureExpiryDateHeader(this, it)
            }
            buildEmailElement(formBuilder, FormTag.ExpiryDate.ordinal) {
                configureExpiryDateLabel(this, it)
            }
            // 付款
            buildRequiredHeaderElement(formBuilder) {
                configureMoneyHeader(this, it)
            }
            FormBuilderFactory.p(formBuilder) {
                configureAdsTypeLabel(this, it)
            }
            buildRequiredHeaderElement(formBuilder) {
                configureAdsTypeHeader(this, it)
            }
            buildPhoneElement(formBuilder, FormTag.AdsType.ordinal) {
                configureRadioGroup(this, formBuilder, it)
            }
            // 條款
            buildHeaderElement(formBuilder, FormTag.TermNotes.ordinal) {
                configureTermsLabel(this, it)
            }
            buildListElement(formBuilder, FormTag.TermAgree.ordinal) {
                configureTermsSwitch(this, it)
            }
            buildRequiredHeaderElement(formBuilder) {
                buildEmptyHeader(it)
            }
        }

// 提交
        FormBuilderFactory.d(formBuilder) {
            buildSubmitButton(this, it)
        }

        // Header colours are set up last, after every header element above exists.
        FormBuilderFactory.l(formBuilder) {
            buildHeaderColors(this, it)
        }

    }
    
    companion object {
        fun createDataModel(controller: FurnitureForm_ViewController): FurnitureForm_DataModel? {
            // Returns null when the fragment has no context, so callers must handle a missing data
            // model.
            return controller.context?.let {
                FurnitureForm_DataModel(it)
            }
        }

        fun configureDistrictDropDown(controller: FurnitureForm_ViewController, formBuilder: FormBuilder, element: g0_2<CategoryItem2>) {
            element.z0(controller.getString(R.string.furniture_form_meet_district))
            element.e0(false)
            element.Y0(controller.getString(R.string.furniture_form_meet_district))
            // The choices come from controller.districts as it is when the element is built.
            // Districts assigned afterwards do not reach this drop-down through this call.
            element.Z0(controller.districts)
            // The "--" item with an empty id is the value shown before any district is chosen.
            element.E0(CategoryItem2("", "--", null))
            element.y0(true)
            element.G0(true)
            // Choosing a district runs updateSubDistrictSection, so the SubDistrict drop-down
            // depends on this one and must be built after it.
            element.T().add { newValue, baseFormElement ->
                updateSubDistrictSection(formBuilder, controller, newValue, baseFormElement)
            }
        }

        /**
         * Option ids "0" and "1" are the stored values for the off and on states; the labels are
         * only for display.
         */
        fun contactHiddenOptions(controller: FurnitureForm_ViewController): List<CategoryItem2> {
            return listOf(
                CategoryItem2("0", controller.resources.getString(R.string.furniture_form_contact_hidden_off)),
                CategoryItem2("1", controller.resources.getString(R.string.furniture_form_contact_hidden_on))
            )
        }

        fun configureMeetDistrictHeader(controller: FurnitureForm_ViewController, element: TextViewFormField) {
            element.z0(controller.getString(R.string.furniture_form_meet_district))
            element.e0(false)
            element.Z(false)
            // The header is hidden and not required, so the district drop-downs below carry the
            // visible label.
            element.setVisible(false)
        }

        /**
         * Same "0"/"1" encoding as contactHiddenOptions, with off listed first.
         */
        fun donateOptions(controller: FurnitureForm_ViewController): List<CategoryItem2> {
            return listOf(
                CategoryItem2("0", controller.resources.getString(R.string.furniture_form_donate_off)),
                CategoryItem2("1", controller.resources.getString(R.string.furniture_form_donate_on))
            )
        }

        // Colours the last 10 characters of the label red
        fun highlightOverLimit(element: SpannableFormElement, newValue: String?, baseFormElement: a_2<String>) {
            // SpannableString is built from newValue as given, so null input reaches its
            // constructor unchanged; the span bounds below fall back to 0 for null.
            val spannable = SpannableString(newValue)
            // The red span starts 10 characters before the end, or at 0 when the text is 10
            // characters or shorter. For a 25-character value it covers offsets 15 to 25; for a
            // 6-character value it covers 0 to 6, the whole string.
            spannable.setSpan(ForegroundColorSpan(Color.RED), if (((newValue?.length) ?: 0) - 10 > 0) ((newValue?.length) ?: 0) - 10 else 0, newValue?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            element.U0(spannable)
        }

        fun updateRequiredState(element: FormCustomEditTextElement, newValue: String?, baseFormElement: a_2<String>) {
            // The container is shown only for a non-empty value; null and "" both count as length
            // 0 and hide it.
            element.setContainerVisible((newValue?.length ?: 0) > 0)
        }

        fun configureExpiryDateHeader(controller: FurnitureForm_ViewController, element: TextViewFormField) {
            element.z0(controller.getString(R.string.furniture_form_expiryDate))
            element.e0(false)
            element.Z(false)
            element.setVisible(false)
            // Shown only in Renew, since in New and Copy the expiry is not shown as its own step.
            element.G0(controller.action == FurnitureForm_DataModel.ACTION.Renew)
        }

        fun configureExpiryDateLabel(controller: FurnitureForm_ViewController, element: SpannableFormElement) {
            element.e0(false)
            // Matches the expiry header so that the label and its header appear and disappear
            // together.
            element.G0(controller.action == FurnitureForm_DataModel.ACTION.Renew)
            // The listener re-colours the label each time its value changes, so the highlight
            // tracks the latest text.
            element.T().add { newValue, baseFormElement ->
                highlightOverLimit(element, newValue, baseFormElement)
            }
        }

        fun configureAdsTypeNumberedHeader(controller: FurnitureForm_ViewController, element: LabeledTextFormElement) {
            element.z0(controller.getString(R.string.furniture_form_ads_type))
            // The step number follows the numbered headers built before it. In Renew this is the
            // only numbered header, so it is step 1; in New and Copy the basic, contact and photo
            // headers come first, so it is step 4.
            element.E0(if (controller.action == FurnitureForm_DataModel.ACTION.Renew) "1" else "4")
            element.e0(false)
            element.Z(false)
        }

        fun onUpdateConfirmed(controller: FurnitureForm_ViewController, json: String?, dialog: DialogInterface, which: Int) {
            // The delegate is told first, then the fragment is popped, so the delegate gets the
            // result while this fragment is still on the back stack. With no delegate the pop
            // still happens.
            controller.delegate?.didUpdateFurniture(json, controller.action)
            controller.parentFragmentManager.g1()
        }
    }

}
