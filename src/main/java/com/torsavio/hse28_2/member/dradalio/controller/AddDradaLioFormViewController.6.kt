package com.torsavio.hse28_2.member.dradalio.controller

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import app.form.DataItem
import app.form.FormInfo
import api.model.MemberStatus
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropdownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

class AddDradaLioFormViewController : ErrorHandlingFragment(), DradaLioFormDataModelDelegate, DradaLioActionDataModelDelegate, Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, AutoTextPopup_ViewControllerDelegate, MemberLoginViewControllerDelegate {

    /**
     * adId is carried in the fragment arguments so it survives the fragment being recreated.
     */
    companion object {
        @JvmStatic
        fun newInstance(adId: String): AddDradaLioFormViewController {
            val controller = AddDradaLioFormViewController()
            val bundle = Bundle()
            bundle.putString("adId", adId)
            controller.arguments = bundle
            return controller
        }
    }

    lateinit var formBuilder: FormBuilder
    var filterItems: MutableList<FilterItem>? = null
    var selectedFilter: FilterItem? = null

    lateinit var logTag: String
    var approvalPicConfig: FormInfo? = null
    var attachments: MutableList<SelectableItem>? = null
    var actionDataModel: DradaLioActionDataModel? = null
    var hasBlockFlag = false
    var errorTitle: String? = null
    var lastErrorCode: String? = null
    var hasSubmitted:Boolean = false
    /**
     * The tag is the enum ordinal, matching how every other element is looked up in formBuilder.
     */
    var approvalPicFormTag = FormTag.approvalPicForm.ordinal
    lateinit var lazyItems: Lazy<MutableList<CategoryItem>>

    /**
     * Each step of the estate cascade loads the next: STATE requests BLOCK, BLOCK requests FLOOR,
     * FLOOR requests UNIT, and UNIT ends the chain. A change to one branch's follow-up request
     * changes every later list.
     */
    override fun didGetEstatenameBycatIdSelected(data: MutableList<DataItem>, searchType: DradaLioActionDataModel.SEARCHTYPE) {
        Log.i(logTag, "didGetEstatenameBycatId estate:"+ data)
        this.run {
            // "0" stands for "nothing chosen" in every id below. The UNIT branch restores only ids
            // that are not "0", so a missing config value is never written back as a selection.
            val catId = this.approvalPicConfig?.catId ?: "0"
            val stateId = this.approvalPicConfig?.stateId ?: "0"
            val blockId = this.approvalPicConfig?.blockNo ?: "0"
            val floorId = this.approvalPicConfig?.floorNo ?: "0"
            val unitId = this.approvalPicConfig?.unitNo ?: "0"
            val items = mutableListOf<CategoryItem>()
            data.forEach {
                items.add(CategoryItem(it.value, it.name))
            }
            when (searchType) {
                DradaLioActionDataModel.SEARCHTYPE.STATE -> {
                    if (items.size > 0) {
                        val element = formBuilder.getFormElement(FormTag.state_id.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = items
                    }
                    actionDataModel?.requestEstatenameByCatId(
                        catId,
                        stateId,
                        searchType = DradaLioActionDataModel.SEARCHTYPE.BLOCK
                    )
                }
                DradaLioActionDataModel.SEARCHTYPE.BLOCK -> {
                    if (data.size > 0) {
                        // Only the first entry's isHouse flag is read. The whole block list is
                        // assumed to share it.
                        hasBlockFlag = data[0].isHouse
                        val element = formBuilder.getFormElement(FormTag.block_no.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = items
                    } else {
                        val element = formBuilder.getFormElement(FormTag.building_block.ordinal) as FormCustomEditTextElement
                        element.visible = true
                    }
                    actionDataModel?.requestEstatenameByCatId(
                        catId,
                        stateId,
                        blockId,
                        searchType = DradaLioActionDataModel.SEARCHTYPE.FLOOR
                    )
                }
                DradaLioActionDataModel.SEARCHTYPE.FLOOR -> {
                    if (data.size > 0) {
                        val element = formBuilder.getFormElement(FormTag.floor_no.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = items
                    } else {
                        val element = formBuilder.getFormElement(FormTag.floor.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = lazyItems.value
                    }
                    // This request goes through requestEstatenameByCatIdSelected, while the
                    // earlier steps use requestEstatenameByCatId. Keep the method that is there
                    // when editing.
                    actionDataModel?.requestEstatenameByCatIdSelected(
                        catId,
                        stateId,
                        blockId,
                        floorId,
                        DradaLioActionDataModel.SEARCHTYPE.UNIT
                    )
                }
                DradaLioActionDataModel.SEARCHTYPE.UNIT -> {
                    if (data.size > 0) {
                        val element = formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem
                        element.visible = true
                        element.options = items
                    } else {
                        val element = formBuilder.getFormElement(FormTag.rooms_at.ordinal) as FormCustomEditTextElement
                        element.visible = true
                    }

                    // restore the saved selections once the last list is loaded
                    if(hasSubmitted) {
                        if (stateId != "0") {
                            (formBuilder.getFormElement(FormTag.state_id.ordinal) as SingleSelectFormItem).selectedKey = stateId
                        }
                        if (blockId != "0") {
                            (formBuilder.getFormElement(FormTag.block_no.ordinal) as SingleSelectFormItem).selectedKey = blockId
                        }
                        if (floorId != "0") {
                            (formBuilder.getFormElement(FormTag.floor_no.ordinal) as SingleSelectFormItem).selectedKey = floorId
                        }
                        if (unitId != "0") {
                            (formBuilder.getFormElement(FormTag.unit_no.ordinal) as SingleSelectFormItem).selectedKey = unitId
                        }
                    }
                    // On the path that loads estate lists, the loading overlay is hidden only
                    // here. If a cascade step never calls back, the overlay stays up.
                    AppUtils.setVisibleOrGone(binding.flLoading,false)

                }

            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun didGetFormData(formInfo: FormInfo, inclubPropertyInfo: Boolean) {
        // Callbacks can arrive after the fragment is detached. resources and getString would throw
        // then, so the whole update is skipped.
        if (isAdded) {
            // Stored first, because the cascade callbacks read their ids from approvalPicConfig.
            this.approvalPicConfig = formInfo

            formInfo.approvalPicForm?.let {
                val apif = formBuilder.getFormElement(FormTag.approvalPicForm.ordinal) as ImagePickerFormElement
                // Example: maxPic null gives 5 columns; maxPic 3 gives 3.
                apif.setColumnCount(it.maxPic ?: 5)
                apif.setSingleChoice(it.isAcceptPdf ?: false)
                apif.setAllowAdd(it.isCoverPicNaming ?: false)
            }
            val text = formInfo.approvalPicFormDesc ?: resources.getString(R.string.trans_news_form_approval_pic_form_desc)
            (formBuilder.getFormElement(FormTag.approvalPicFormHeader.ordinal) as TextViewFormField)
                .z0(text)

            // A blank or whitespace-only reminder leaves the criteria text as it was.
            if((formInfo.reminderStr?.trim()?.length ?: 0) > 0){
                (formBuilder.getFormElement(FormTag.transNewsCriteria.ordinal) as SpannableFormElement)
                    .z0(formInfo.reminderStr)
            }

            val floorArr = mutableListOf<CategoryItem>()

            formInfo.floorsArr?.forEach {
                floorArr.add(CategoryItem(it.value, it.name))
            }

            // Each option list is replaced only when the server sent entries. An empty or null
            // array keeps whatever options the element already had.
            if (floorArr.size > 0) {
                (formBuilder.getFormElement(FormTag.floor.ordinal) as SingleSelectFormItem).options = floorArr
            }

            val roomArr = mutableListOf<CategoryItem>()
            formInfo.roomsArr?.forEach {
                // The option whose value equals formInfo.rooms is marked as selected; the same
                // applies to carpark below.
                roomArr.add(CategoryItem(it.value, it.name, it.value == formInfo.rooms))
            }
            if (roomArr.size > 0) {
                (formBuilder.getFormElement(FormTag.rooms.ordinal) as SingleSelectFormItem).options = roomArr
            }

            val carparkArr = mutableListOf<CategoryItem>()
            formInfo.carparksArr?.forEach {
                carparkArr.add(CategoryItem(it.value, it.name, it.value == formInfo.carpark))
            }
            if (carparkArr.size > 0) {
                (formBuilder.getFormElement(FormTag.carpark.ordinal) as SingleSelectFormItem).options = carparkArr
            }

            if (!formInfo.view.isNullOrEmpty()) {
                (formBuilder.getFormElement(FormTag.view.ordinal) as FormCustomEditTextElement)
                    .E0(formInfo.view)
            }

            try {
                (formBuilder.getFormElement(FormTag.cat_id.ordinal) as FormCustomEditTextElement).m()?.setOnTouchListener(this::onAnchorTouch)
                // BUY and RENT are always both listed. The allowBuyrent flags, defaulting to
                // false, are passed per item, so both entries exist even when disallowed.
                attachments = mutableListOf(
                    SelectableItem(Property_Key.BuyRent.BUY.tag,
                        getString(R.string.trans_news_form_sold),
                        false,
                        formInfo.allowBuyrent?.buy ?: false)
                    ,SelectableItem(Property_Key.BuyRent.RENT.tag,
                        getString(R.string.trans_news_form_rental),
                        false,
                        formInfo.allowBuyrent?.rent ?: false)
                    )
                (formBuilder.getFormElement(FormTag.buy_rent.ordinal) as DropdownFormElement).apply {
                    this.items = attachments as MutableList<out SelectableItem>?
                }
                // Set before the STATE request starts, so the UNIT step of the cascade sees the
                // right value.
                this.hasSubmitted = inclubPropertyInfo
                if(inclubPropertyInfo){
                    // Without a catId the cascade is never started, and the loading overlay is not
                    // hidden on this path.
                    if (!this.approvalPicConfig?.catId.isNullOrEmpty()) {
                        val catId = this.approvalPicConfig?.catId ?: "0"
                        actionDataModel?.requestEstatenameByCatId(
                            catId,
                            searchType = DradaLioActionDataModel.SEARCHTYPE.STATE
                        )
                    }
                    selectedFilter = FilterItem(formInfo.catId, formInfo.buildingName)
                    (formBuilder.getFormElement(FormTag.cat_id.ordinal) as FormCustomEditTextElement)
                        .E0(formInfo.buildingName)
                    (formBuilder.getFormElement(FormTag.saleable_area.ordinal) as FormCustomEditTextElement)
                        .E0(formInfo.saleableArea)
                    (formBuilder.getFormElement(FormTag.build_area.ordinal) as FormCustomEditTextElement)
                        .E0(formInfo.buildArea)
                    // A sold price takes priority. When both prices are present, only the sold
                    // price is filled and BUY is selected, and the rent price is ignored.
                    if(!formInfo.soldPrice.isNullOrEmpty()) {
                        (formBuilder.getFormElement(FormTag.sold_price.ordinal) as FormCustomEditTextElement)
                                .E0(formInfo.soldPrice)
                        updateSelection(attachments ?: mutableListOf(),Property_Key.BuyRent.BUY.tag, FormTag.buy_rent.ordinal)
                    } else if(!formInfo.rentPrice.isNullOrEmpty()) {
                        (formBuilder.getFormElement(FormTag.rent_price.ordinal) as FormCustomEditTextElement)
                                .E0(formInfo.rentPrice)
                        updateSelection(attachments ?: mutableListOf(),Property_Key.BuyRent.RENT.tag, FormTag.buy_rent.ordinal)
                    }
                }else {
                    // Preselects the one allowed option. Example: buy=true, rent=false selects
                    // BUY. buy=false, rent=false falls to the else branch and selects RENT.
                    if (formInfo.allowBuyrent?.buy == true && formInfo.allowBuyrent?.rent == true) {
                        // both are allowed: nothing is preselected
                    } else {
                        if (formInfo.allowBuyrent?.buy == true) {
                            updateSelection(attachments ?: mutableListOf(), Property_Key.BuyRent.BUY.tag, FormTag.buy_rent.ordinal)
                        } else {
                            updateSelection(attachments ?: mutableListOf(), Property_Key.BuyRent.RENT.tag, FormTag.buy_rent.ordinal)
                        }
                    }
                    // No cascade runs for a new entry, so the overlay is hidden right away.
                    AppUtils.setVisibleOrGone(binding.flLoading,false)
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun didSelectFilter(seleted: String?) {
        // A selection with no matching filter item does nothing, leaving the previous
        // selectedFilter in place.
        val item = filterItems?.find {
            it.key.equals(seleted)
        }
        if (item != null) {
            // Picking an estate starts a new cascade from STATE for that key.
            item.key?.let {
                actionDataModel?.fetchEstatenameByCatId(
                    it,
                    searchType = DradaLioActionDataModel.SEARCHTYPE.STATE
                )
            }
            this.selectedFilter = item
            (formBuilder.getFormElement(FormTag.cat_id.ordinal) as FormCustomEditTextElement)
                .let {
                    // Focus and keyboard are cleared before the field text is replaced with the
                    // chosen estate's name.
                    AppUtils.clearFocusAndHideKeyboard(this,it.m())
                    it.k0(null)
                    it.E0(item.value)
                }
        }
    }

    override fun didLoginWithMemberStatus(memberStatus: MemberStatus?, result: String?) {
        // Any result other than "1", including null, shows the last stored error. Missing title or
        // code fall back to empty strings.
        if(!result.equals("1")) {
            showError(errorTitle ?: "", lastErrorCode ?: "")
        }
    }

    override fun didManualInput() {

    }

    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        // Logging only; the map is passed on unchanged below.
        for((k,v) in selectedItems){
            Log.i(logTag,"didSelectCaneclPic key:"+k+" value:"+v)
        }
        (formBuilder.getFormElement(approvalPicFormTag) as ImagePickerFormElement).setImageCounts(selectedItems)
    }

}
