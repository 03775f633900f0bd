package com.torsavio.hse28_2.furniture.Controller

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.i_2
import app.login.LoginStatus
import app.member.MemberInfo
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import insets.EdgeInsets

class FurnitureForm_ViewController : ErrorHandlingFragment(),
    FurnitureForm_DataModelDelegate,
    Member_DataModelDelegate,
    RealNameRegisFormViewControllerDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate {

    lateinit var formBuilder: FormBuilder

    var delegate: FurnitureForm_ViewControllerDelegate? = null

    var chairId: String? = null

    var formCallback: FurnitureFormCallback? = null

    // tag of the image picker element inside the form
    var backgroundColor: Int? = null

    var contactNameEng: String? = null

    var addressValue: String? = null

    var contactValue: String? = null


    override fun didLogout() {

    }

    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {
    }

    override fun didGetMemberInfo(memberInfo: MemberInfo?) {
    }

    override fun didLogin(msg: String?, result: String?) {
    }

    override fun didDataUpdate(contactStatus: String) {

        // check response and decide action
        if (contactStatus == "APPROVED") {
            dataModel?.requestData(action, chairId)

        } else {
            createPopAction()?.invoke()
        }
    }

    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?, dismissVCOnCancel: Boolean?
    ) {
        AppUtils.dismissFragmentDialogs(this)
        // Uploads still marked "PROGRESS" are set to "FAIL" in a new map, and all other entries
        // are copied unchanged. The listener is then told so the picker can redraw each photo's
        // state. This throws if backgroundColor was never set.
        val formElement = formBuilder.g(backgroundColor!!) as ImagePickerFormElement
        val mutableMap: MutableMap<String, String> = mutableMapOf()
        for ((key, value) in formElement.imageNames) {
            when {
                value.equals("PROGRESS") -> mutableMap[key] = "FAIL"
                else -> mutableMap[key] = value
            }
        }
        formElement.imageNames = mutableMap
        formElement.onImageNamesChanged?.invoke()
        // The dialog needs a context, so it is shown only while the fragment is attached. The
        // image states above are updated even when it is detached.
        if (isAdded) {
            this.requireContext().let {

                AppUtils.showActionDialog(
                    this, it,
                    getString(R.string.photoPicker_upload_error),
                    errorMsg,
                    R.drawable.cloud_cross,
                    resources.getString(R.string.common_confirm),
                    resources.getString(R.string.common_delete),
                    resources.getString(R.string.furniture_form_picture_upload_again),
                    null,
                    null,
                    null,
                    null,
                    createFillAction(),
                    createCategoryPickerCallback(), false, false
                )
            }
        }
    }


    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?, tag: FurnitureForm_DataModel.TAG?
    ) {
        if (isAdded) {
            this.requireContext().let { context ->
                AppUtils.dismissDialogs(context)
                // The last error's message, code and redirect are kept in these fields before
                // showError runs, so they can be read later.
                contactNameEng = errorMsg
                addressValue = errorCode
                contactValue = redirectTo
                Log.e(logTag19, "didSvrReqFailWithError code:$errorCode msg:$errorMsg")
                showError(errorMsg, errorCode, redirectTo)
            }

        }
    }

    companion object {

        // Shows the element's container only once some text has been entered.
        private fun setRequiredStateFromText(
            element1: FormCustomEditTextElement,
            s: String?,
            element: a_2<String>
        ) {
            // Any non-empty text shows the container, and null or empty text hides it.
            element1.setContainerVisible((s?.length ?: 0) > 0)
        }
    }

    private fun configureBrandEditText(customEditText: FormCustomEditTextElement) {

        customEditText.i0(Gravity.START)
        customEditText.f0(false)
        customEditText.e0(false)

        customEditText.Z(false)
        customEditText.n0(getString(R.string.furniture_form_brand))
        customEditText.y0(false)
        // The brand field reuses the localised brand label as its title and allows plain
        // single-class text input.
        customEditText.q0(6)
        customEditText.s0(InputType.TYPE_CLASS_TEXT)

        customEditText.T().add { newValue: String?, element: a_2<String> ->
            setRequiredStateFromText(customEditText, newValue, element)
        }
    }

    private fun configureBrandHeader(requiredHeader: TextViewFormField) {
        requiredHeader.z0(resources.getString(R.string.furniture_form_brand))
        requiredHeader.e0(false)
        requiredHeader.Z(false)
        requiredHeader.K0(false)
    }

    private fun configureCustomLabel2(customLabel: SpannableFormElement) {
        customLabel.e0(false)
        customLabel.G0(false)
        customLabel.B0(requireContext().getColor(R.color.color_golden))
    }

    private fun configureDescriptionText(text: v0_2) {
        text.i0(Gravity.END)
        text.e0(true)
        text.z0(getString(R.string.form_translate_chi))
        text.B0(Color.GRAY)
        text.A0(Color.GRAY)
        // The counter starts at zero against defaultSpan. The change listener below does nothing,
        // so this text is not refreshed as the user types.
        text.E0("0/$defaultSpan")
        text.j0(false)
        text.y0(false)
        // The inset values are given in the order left, top, right, bottom, with 16 on each side
        // and 3 on top.
        text.v0(EdgeInsets(16, 3, 16, 0))

        text.T().add { newValue: String?, element: a_2<String> ->
            ignoreTextChange(newValue, element)
        }
    }

    private fun ignoreTextChange(
        newValue: String?, element: a_2<String>
    ) {

    }

    private fun getPairOptions(): List<Pair<String, String>> {
        return extraFields
    }

    /**
     * The ids "0", "1" and "2" are the submitted values. "0" is the not-applicable default that
     * isFormComplete treats as untouched.
     */
    private fun createNegotiableOptions(): List<ListItem> {
        return listOf(
            ListItem("0", resources.getString(R.string.furniture_form_price_negotiable_na)),
            ListItem("1", resources.getString(R.string.furniture_form_price_negotiable_yes)),
            ListItem("2", resources.getString(R.string.furniture_form_price_negotiable_no))
        )
    }

    private fun isValidForm(): Boolean {
        // The only check is that the pictures have finished uploading, so other fields are not
        // validated here.
        return checkPicturesUploaded()
    }

    fun isFormComplete(): Boolean {
        if (hasFormBuilder()) {
            for (element in formBuilder.f()) {
                // Elements whose tag is -1 or below are skipped, so only elements tagged with a
                // FormTag ordinal take part in the check.
                if (element.H() > -1) {
                    Log.i(
                        logTag19,
                        "FormElement key:" + getTagValue(element.H()) + " FormElement value:" + element.R()
                    )

                    // Returns false as soon as any tagged element holds a non-default value, so
                    // true means every tagged element is still at its starting state. Picker tags
                    // count as untouched when the selected id is null or empty (Category,
                    // District), or starts with "0" for the yes/no style pickers.
                    when (element.H()) {
                        FormTag.Category.ordinal, FormTag.District.ordinal -> {
                            if (!(element.R() as ListItem).id.isNullOrEmpty()) {
                                return false
                            }
                        }
                        FormTag.Donate.ordinal, FormTag.Brandnew.ordinal, FormTag.PriceNegotiable.ordinal ->
                        {
                            if (!(element.R() as ListItem).id.startsWith("0")) {
                                return false
                            }
                        }
                        FormTag.TitleChi.ordinal, FormTag.TitleEng.ordinal, FormTag.DescChi.ordinal, FormTag.Brand.ordinal
                        , FormTag.DescEng.ordinal -> {
                            if (element.S().isNotEmpty()) {
                                return false
                            }
                        }
                        FormTag.Price.ordinal, FormTag.PreferableDate.ordinal
                        , FormTag.WayToDeal.ordinal, FormTag.PurchasedDate.ordinal
                        , FormTag.ItemNameChi.ordinal, FormTag.ItemNameEng.ordinal ->
                            if (element.S().isNotEmpty()) {
                                return false
                            }
                        // TermAgree and AdsType only count against the result for New, Copy and
                        // Renew. For Edit, a ticked term ("1") or a chosen ad type is ignored.
                        FormTag.TermAgree.ordinal -> if (element.S().equals("1") && (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew)) {
                            return false
                        }
                        FormTag.AdsType.ordinal -> if (element.S().isNotEmpty() && (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew)) {
                            return false
                        }
                    }
                }
            }
            return true
        }

        // Returns false when no form builder exists yet, so callers never treat an unbuilt form as
        // untouched.
        return false
    }

    fun hideKeyboard() {
        // This throws if the fragment has no context, because the null result cannot be cast to
        // InputMethodManager. If the view is gone, a null window token is passed.
        val inputMethodManager =
            getContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    fun applyCategorySelection(
        categoryID: String,
        main: Int,
        sub: Int,
        options: List<ListItem>
    ) {
        // Every option is scanned and none stops the loop, so the last match wins. A main option
        // whose id starts with categoryID selects that main category and resets the sub picker to
        // the "ANY" item. Otherwise a matching sub-category selects both its parent and itself.
        // Prefix matching means "1" also matches "10" and "12".
        for (option in options) {
            if (option.id.startsWith(categoryID)) {
                // These casts throw if the elements tagged main or sub are not list pickers.
                val mainElement = formBuilder.g(main) as g0_2<ListItem>
                mainElement.E0(option)
                // The value is set on the element and the shown text is also set on the bound view
                // when it exists. Without the second step the row would keep showing the old name
                // until it is rebound.
                mainElement.m()?.let { textView ->
                    (textView as? i_2)?.setText(option.name)
                }
                val subElement = formBuilder.g(sub) as g0_2<ListItem>
                // "ANY" is the sub-category id used to mean no specific sub-category. Its label is
                // the localised "any" text in parentheses.
                val subItem =
                    ListItem("ANY", "(${resources.getString(R.string.common_any)})", null)

                subElement.E0(subItem)
                subElement.m()?.let { textView ->
                    (textView as? i_2)?.setText(resources.getString(R.string.common_any))
                }
            } else {
                option.subCategories?.let { subCats ->
                    for (subCat in subCats) {
                        if (subCat.id.startsWith(categoryID)) {
                            val mainElement = formBuilder.g(main) as g0_2<ListItem>
                            mainElement.E0(option)
                            mainElement.m()?.let { textView ->
                                (textView as? i_2)?.setText(option.name)
                            }
                            val subElement = formBuilder.g(sub) as g0_2<ListItem>
                            subElement.E0(subCat)
                            subElement.m()?.let { textView ->
                                (textView as? i_2)?.setText(subCat.name)
                            }

                        }
                    }

                }
            }
        }
    }


    fun fillSampleData() {
        (formBuilder.g(FormTag.ItemNameEng.ordinal) as FormCustomEditTextElement).E0("Samsung TV")

        (formBuilder.g(FormTag.Price.ordinal) as FormCustomEditTextElement).E0("3574")

        (formBuilder.g(FormTag.TitleChi.ordinal) as FormCustomEditTextElement).E0("Samsung Flat 4K 黑色LED 電視")

        (formBuilder.g(FormTag.DescEng.ordinal) as FormCustomEditTextElement).E0(
            "* 4K UHD PROCESSOR: Powerful 4K UHD processor optimizes your TV’s performance by upscaling every show, season, and scene with 4K picture quality\n" +
                    "* ENHANCED DETAIL WITH HDR: 4K depth of detail with high dynamic range lets you see shades of color that reveal more detail than HDTV can deliver\n" +
                    "* PURCOLOR REVEALS SPECTRUMS OF COLOR: Millions of shades of color reveal a vibrant, lifelike picture that conventional HDTV can’t create\n" +
                    "* SMART TV FEATURES: Simple on screen universal guide to find streaming content and live TV shows, OneRemote to control all compatible devices, smart speaker expandability with Alexa and Google Assistant compatibility, and more\n" +
                    "* SLEEK, SLIM DESIGN: Modern and polished, the sleek design naturally fills the contours of your space with refined design"
        )

        (formBuilder.g(FormTag.Brand.ordinal) as FormCustomEditTextElement).E0(
            "Samsung"
        )

        (formBuilder.g(FormTag.PreferableDate.ordinal) as FormCustomEditTextElement).E0(
            "2019-11-21"
        )

        (formBuilder.g(FormTag.WayToDeal.ordinal) as FormCustomEditTextElement).E0(
            "面交"
        )


        (formBuilder.g(FormTag.Category.ordinal) as g0_2<ListItem>).let {
            // This needs categories and districts to hold at least one entry each, or indexing the
            // first item throws.
            it.E0(categories[0])
            it.m()?.let { textView ->
                (textView as? i_2)?.setText(categories[0].name)
            }
        }
        (formBuilder.g(FormTag.District.ordinal) as g0_2<ListItem>).let {
            it.E0(districts[0])
            it.m()?.let { textView ->
                (textView as? i_2)?.setText(districts[0].name)
            }
        }

    }

    fun getTagValue(tag: Int): String {
        // Tags with no matching FormTag ordinal give an empty string, and this is only used in log
        // output.
        return FormTag.values().find { it.ordinal == tag }?.value ?: ""
    }

    fun actionTitleRes(): Int {
        // The when has no else branch, so adding an ACTION value requires a new title here.
        return when (action) {
            FurnitureForm_DataModel.ACTION.New -> R.string.owner_create
            FurnitureForm_DataModel.ACTION.Edit -> R.string.owner_edit
            FurnitureForm_DataModel.ACTION.Renew -> R.string.owner_renew
            FurnitureForm_DataModel.ACTION.Copy -> R.string.owner_copy
        }
    }


}
