package com.torsavio.hse28_2.furniture.Controller

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import org.json.JSONObject
import app.swipe.ActionRunner

class FurnitureForm_ViewController : ErrorHandlingFragment(), FurnitureForm_DataModelDelegate, Member_DataModelDelegate, RealNameRegisFormViewControllerDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate{
    var titleView: TextView? = null
    lateinit var formBuilder: FormBuilder
    var chairId: String? = null
    var districts: List<CategoryItem2> = emptyList()
    var  containerLayout: RelativeLayout? =  null
    var priceLabel: TextView? =  null
    var titleView2: TextView? =  null
    var hintLabel: TextView? = null
    val logTag: String ="FurnitureForm_ViewController"
    val formTitle: String = ""
    var action: FurnitureForm_DataModel.ACTION = FurnitureForm_DataModel.ACTION.New

    lateinit var recyclerView: RecyclerView
    var adapter: FurnitureDetailHtmlViewController? = null
    val districtItems: Lazy<Array<String>> = lazy { emptyArray<String>() }


    fun hasFormBuilder(): Boolean {
        return this::formBuilder.isInitialized
    }

    /**
     * action and chairId are saved by name so a later instance can rebuild its state; chairId is
     * written only when it is set.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        action?.let { outState.putString("action", it.name) }
        chairId?.let { outState.putString("chairId", it) }
    }

    override fun onStart() {
        super.onStart()
        Log.i(logTag, "onStart")
    }

    // Hide the keyboard on stop for API levels below 28
    override fun onStop() {
        super.onStop()
        // From API 28 on, the keyboard is left as it is here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            hideKeyboard()

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)

        // Any HTML fragment left under this tag is removed first, so the check further down
        // re-adds a fresh one.
        removeFragmentByTag(this, "HtmlVC")

        // On recreation from saved state the setup below is skipped entirely, so listeners, titles
        // and delegates are not wired up again in this instance.
        if (savedInstanceState != null) {
            parentFragmentManager.d1()
            return

        }

        ActionRunner().run(createBackAction())
        parentFragmentManager.n { popIfTop() }

        // The state code is the back stack depth at creation time, before the HTML fragment below
        // is added.
        setStateCode(parentFragmentManager.backStackEntryCount)

        containerLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        priceLabel = requireView().findViewById(R.id.tv_tool_bar_title)
        titleView2 = requireView().findViewById(R.id.tv_tool_bar_sub_title)
        hintLabel =  requireView().findViewById(R.id.tv_tool_bar_submit)
        titleView = requireView().findViewById(R.id.tv_tool_bar_cancel)
        recyclerView = view.findViewById(R.id.furniture_form_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        containerLayout?.visibility = View.GONE

        hintLabel?.visibility=View.VISIBLE

        val cancelListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                Log.i(logTag, "checkFormIsEmpty :" + canSubmit())
                when (action) {
                    FurnitureForm_DataModel.ACTION.New   ->
                    {
                        // A New form that passes canSubmit is dismissed at once; otherwise the
                        // user must confirm discarding what was entered. Edit, Renew and Copy
                        // always ask first.
                        if (canSubmit()) {
                            getDismissAction()?.invoke()
                        }
                        else{
                            val controller = this@FurnitureForm_ViewController
                                controller.showAlertDialog(context, getString(R.string.furniture_form_donate_reminder), resources.getString(R.string.form_confirm_discard_msg), confirmText = getString(R.string.common_confirm), cancelText = resources.getString(R.string.common_cancel), onConfirm = getDismissAction())
                            }
                    }

                    FurnitureForm_DataModel.ACTION.Edit    ,

                    FurnitureForm_DataModel.ACTION.Renew   ,

                    FurnitureForm_DataModel.ACTION.Copy    ->
                        {
                            val controller = this@FurnitureForm_ViewController

                            controller.showAlertDialog(context, getString(R.string.furniture_form_donate_reminder), resources.getString(R.string.form_confirm_discard_changes_msg), confirmText = getString(R.string.common_confirm), cancelText = resources.getString(R.string.common_cancel), onConfirm = getDismissAction())
                        }
                    }
                }
        }

        val submitListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The confirm dialog appears only when submit is enabled and the form is valid;
                // otherwise a tap does nothing.
                if (isSubmitEnabled() && isValidForm) {
                    val formDataList = pairOptions
                    Log.i(logTag, ("formData :" + buildQueryString(formDataList)))
                    val formSubmitMsg: String = when (action) {
                        // Only New, Copy and Renew warn about the deduction; Edit shows an empty
                        // message.
                        FurnitureForm_DataModel.ACTION.New, FurnitureForm_DataModel.ACTION.Copy, FurnitureForm_DataModel.ACTION.Renew -> context?.getString(R.string.form_confirm_deduct_garvinex_msg).toString()
                        else -> ""
                    }
                    val controller = this@FurnitureForm_ViewController
                    controller.showConfirmDialog(requireContext(), getString(R.string.common_confirm) + getString(R.string.common_submit) + "?", formSubmitMsg, getConfirmDiscardCallback())
                }
            }
        }

        when (action) {
            FurnitureForm_DataModel.ACTION.New    -> {
                titleView?.visibility = View.VISIBLE
                titleView2?.visibility = View.VISIBLE

                priceLabel?.text = String.format(resources.getText(R.string.furniture).toString(), resources.getText(getActionButtonTextRes()))
                val obj2 : JSONObject?
                obj2 = AppConfig.getConfig().optJSONObject("user_info")
                // If the config has no user_info object, the balance argument is null and is
                // formatted as such.
                titleView2?.text = resources.getString(R.string.furniture_current_money,obj2?.optString("user_chairmoney_render"))

                titleView?.setOnClickListener(cancelListener)
                hintLabel?.setOnClickListener(submitListener)

            }
            FurnitureForm_DataModel.ACTION.Renew   ,

            FurnitureForm_DataModel.ACTION.Edit    ,

            FurnitureForm_DataModel.ACTION.Copy    -> {

                titleView?.visibility = View.VISIBLE
                titleView2?.visibility = View.VISIBLE

                priceLabel?.text = String.format(resources.getText(R.string.furniture).toString(), resources.getText(getActionButtonTextRes()))
                // chairId may be null here, in which case the literal text "null" is shown.
                titleView2?.text = resources.getString(R.string.furniture_id) +": "+ chairId

                titleView?.setOnClickListener(cancelListener)
                hintLabel?.setOnClickListener(submitListener)
            }
            else -> Log.e(logTag, "no action")
        }

    val createdFragment = parentFragmentManager.findFragmentById(R.id.furnitureHTML)
            Log.i(logTag, "isCreatedFragmemt :" + createdFragment?.isAdded)

            // Only add the HTML fragment when it is missing or not attached yet
            if (createdFragment?.isAdded == null ||
            createdFragment?.isAdded == false) {
                addFragmentToContainer(R.id.furnitureHTML, vc = getHtmlController(), fragmentManager = parentFragmentManager,tag = "HtmlVC")
            }
        // Tapping the title submits directly only when the device is in the safe IP range.
        if(DefaultsKeys().isInSafeIP()) {
            priceLabel?.setOnClickListener { view -> onSubmitClicked(view) }
        }

        // Delegates are set before the request, so the callbacks from requestData reach this
        // fragment.
        getDataModel()?.setDelegate(this)
        getMemberDataModel()?.setDelegate(this)
        getPhotoPickerDataModel()?.setDelegate(this)
        // The request uses the action and chairId as they stand now; chairId may still be null for
        // a new form.
        getDataModel()?.requestData(action,chairId)

    }

    // Builds the JSON list of uploaded pictures in their display order
    fun buildUploadedPicsJson(tag: FormTag): String? {
        val pics: MutableList<Map<String, String>> = ArrayList()
        var newPic: MutableMap<String, String> = LinkedHashMap()
        // When no reordered positions are recorded, the original upload counts serve as the
        // positions instead, so an unreordered form keeps upload order.
        val reIndexedLookup = if ((formBuilder[tag.ordinal] as ImagePickerFormElement).imageIndices.size == 0)
            (formBuilder[tag.ordinal] as ImagePickerFormElement).imageCounts
        else
            (formBuilder[tag.ordinal] as ImagePickerFormElement).imageIndices
        val widthsLookup = (formBuilder[tag.ordinal] as ImagePickerFormElement).imageWidths
        val hashesLookup = (formBuilder[tag.ordinal] as ImagePickerFormElement).imageUrls
        val thumbnailsLookup = (formBuilder[tag.ordinal] as ImagePickerFormElement).imageThumbnails
        val titlesLookup = (formBuilder[tag.ordinal] as ImagePickerFormElement).imageTitles
        val basedOn = (formBuilder[tag.ordinal] as ImagePickerFormElement).singleChoice
        val imageCount = reIndexedLookup?.size ?: 0
        // Positions run from 1 to the number of entries, so pictures come out sorted by their
        // stored position; a position outside that range is never matched and the picture is
        // dropped. Example: three entries at positions 2, 1 and 3 come out as 1, 2, 3.
        for (otherIdx in 1..imageCount) {
            // The key set is read again on every pass, so each position scans all pictures; the
            // cost grows with the square of the picture count.
            val keys: Set<Uri> = reIndexedLookup?.keys ?: emptySet()
            for (k in keys) {
                if (reIndexedLookup?.get(k) == otherIdx) {
                    val wiotherIdx = widthsLookup[k]
                    // Pictures that still have an entry in widthsLookup are skipped
                    if (wiotherIdx == null) {
                        newPic = LinkedHashMap()
                        // Missing lookups become empty strings, so every picture map always
                        // carries all five keys.
                        newPic["pic_id"] = thumbnailsLookup[k]
                                ?: ""
                        newPic["pic_file_name"] = hashesLookup[k] ?: ""
                        val title = titlesLookup[k]?.first
                                ?: ""
                        newPic["pic_loc_id"] = title
                        newPic["pic_desc"] = titlesLookup[k]?.second
                                ?: ""
                        // The PDF flag rests only on the URI text ending in ".pdf", in any letter
                        // case, not on the file content.
                        newPic["pic_is_pdf"] = if (k.toString().endsWith(".pdf", ignoreCase = true)) "1" else "0"
                        pics.add(newPic)
                    }
                }
            }
        }
        Log.i(logTag, "reOrderUploadedImage - $pics")
        try {
            return com.google.gson.c_2().i().b().u(pics)

        } catch (e: Exception) {
            Log.e(logTag,"Klaxon error - $e")
        }

        // Null is returned only when serialisation throws; an empty picture list still serialises
        // rather than returning null.
        return null
   }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // The error dialog is shown only while attached, since requireContext would throw once the
        // fragment is detached.
        if (isAdded) {
            dismissDialogs(requireContext())
            showAlertDialog(context, resources.getString(R.string.error), errorMsg,
                    iconId = R.drawable.error, iconColourId = R.color.color_red)
        }
    }

    /**
     * Each value is the form field key sent to the server; an empty value marks a display or
     * helper row that sends nothing. formBuilder is indexed by ordinal, so inserting or reordering
     * entries shifts every row after it.
     */
    enum class FormTag(val value: String) {
        FormToken("form_token"),
        ChairID("chair_id"),
        Category("chair_catid"),
        SubCategory("_subCategory"),
        District("chair_district_id"),
        SubDistrict("_subDistrict"),
        ItemNameChi("chair_catname"),
        ItemNameChiCounter(""),
        ItemNameEng("chair_catname_eng"),
        ItemNameEngCounter(""),
        TranslateItemName(""),
        TranslateDesc(""),
        TranslateTitle(""),
        Donate("chair_kind"),
        DonateMsg("chair_kind_desc"),
        Price("chair_price"),
        PriceNegotiable("chair_priceneg"),
        TitleChi("chair_title"),
        TitleEng("chair_title_eng"),
        TitleChiCounter(""),
        TitleEngCounter(""),
        DescChi("chair_desc"),
        DescEng("chair_desc_eng"),
        DescEngCounter(""),
        DescChiCounter(""),
        Brand("chair_brand"),
        Brandnew("chair_brandnew"),
        PurchasedDate("chair_buydate"),
        PurchasedPrice("chair_preprice"),
        WayToDeal("chair_getlocation"),
        PreferableDate("chair_gettime"),
        AutoTranslateHeader(""),
        AutoTranslate("chair_auto_translate"),
        Contacts("contacts"),
        Contact_1(""),
        ContactNameChi_1("contact_name_chi_1"),
        ContactNameEng_1("contact_name_eng_1"),
        ContactPhone_1("contact_name_phone_1"),
        ContactWhatsapp_1("contact_name_whatsapp_1"),
        ContactHidden_1("contact_name_hidden_1"),
        Contact_2(""),
        ContactNameChi_2("contact_name_chi_2"),
        ContactNameEng_2("contact_name_eng_2"),
        ContactPhone_2("contact_name_phone_2"),
        ContactWhatsapp_2("contact_name_whatsapp_2"),
        ContactHidden_2("contact_name_hidden_2"),
        ContactAdd(""),
        ContactRemove(""),
        AdshowPhoneReminder_1(""),
        AdshowPhoneReminder_2(""),
        Pics("pics"),
        AdsType("chair_list_type"),
        ExpiryDate("expiredtime_date"),
        TermAgree("term_agree"),
        TermNotes(""),
        TestField("")

    }



}
