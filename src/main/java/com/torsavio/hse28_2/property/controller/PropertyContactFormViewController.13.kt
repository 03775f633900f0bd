package com.torsavio.hse28_2.property.controller

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contact.Item2
import com.baidu.mobstat.StatService
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel.ACTION
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import app.swipe.ActionRunner

class PropertyContactFormViewController : ErrorHandlingFragment(),
    PropertyContactFormDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PDFUploadDataModelDelegate, Member_DataModelDelegate {

    lateinit var recyclerView: RecyclerView
    var containerLayout: LinearLayout? = null

    var delegate: PropertyContactFormViewControllerDelegte? = null

    lateinit var formBuilder: FormBuilder

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(logTag + "_" + "onResume")
        if (isAdded) {
            // Page tracking starts only when the "baiduAnalytics" preference is enabled, and only
            // while the fragment is attached.
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), logTag)
            }
        }
    }

    var spinner: Spinner? = null

    var addContactButton: RelativeLayout? = null

    var titleView: TextView? = null

    var maxContactText: TextView? = null

    var bottomLayout: RelativeLayout? = null

    var hintView: TextView? = null

    var editButtonView: TextView? = null

    var contactFormNote: TextView? = null

    /**
     * Rows are looked up by ordinal in populateContactForm, so the declaration order must match
     * the order in which the form rows are built. Inserting or reordering entries shifts every
     * later lookup. The string is the field key. Entries with an empty value are display-only rows
     * such as headers, counters and translate buttons. Contactlicense and
     * ContactAgencyPersonalNumber share one key.
     */
    enum class FormTag(val value: String) {
        ContactstatusDescHeader(""),
        ContactstatusDesc(""),
        ContactNameChi("contact_name"),
        ContactNameEng("contact_name_eng"),
        ContactNameChiCounter(""),
        ContactNameEngCounter(""),
        TranslateContactName(""),
        ContactProfileChi("contact_sign_chi"),
        ContactProfileEng("contact_sign_eng"),
        ContactProfileChiCounter(""),
        ContactProfileEngCounter(""),
        TranslateContactProfile(""),

        Contactlicense("contact_agency_personal_number"),
        BigFour("Contact_big4_agency"),

        ContactPhone_1("contact_phone_1"),
        ContactPhone_2("contact_phone_2"),
        ContactWhatsapp_1("contact_phone_1_whatsapp"),
        ContactWhatsapp_2("contact_phone_2_whatsapp"),
        ContactWeChat("contact_wechatid"),
        ContactHidden("contact_hide_phone"),
        ContactAgencyPersonalNumber("contact_agency_personal_number"),
        ContactAvatarPicHeader(""),
        ContactAvatar("contact_avatar"),
        ContactAvatarPic("avatarPicForm"),
        ContactNamecardPic("namecardPicForm"),
        ContactApprovalLetterHeader(""),
        ContactApprovalLetterPic("ContactApprovalLetterPic"),
        ContactApprovalLetterPDF(""),
        ContactEaaPic("eaaPicForm"),
        ContactEaaPDF(""),
        ContactEditAgreeHeader(""),
        ContactEditAgree(""),
        ContactNotHkAgency("contact_not_hk_agency"),

        ContactShowLangField("contact_show_lang_field"),
        ContactLangTradChi("contact_lang_trad_chi"),
        ContactLangEng("contact_lang_eng"),
        ContactLangSimpChi("contact_lang_simp_chi")
    }

    var selectedIndex: Int? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logFragmentScreenView(logTag)

        // A missing key yields 0 from getInt, so a restored state without a saved selection still
        // sets selectedIndex to 0.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("selectedItem")
        }

        ActionRunner().run(createCloseAction())

        // 监听返回堆栈变化
        val listener = FragmentManager.OnBackStackChangedListener {
            dismissIfTop(this@PropertyContactFormViewController)
        }

        parentFragmentManager.addOnBackStackChangedListener(listener)
        // Records the back stack depth at creation so later changes can be compared against it.
        parentStateCode = parentFragmentManager.getBackStackEntryCount()

        bottomLayout = view.findViewById(R.id.rl_tool_bar_back)
        hintView = view.findViewById(R.id.tv_tool_bar_title)
        editButtonView = view.findViewById(R.id.tv_tool_bar_submit)

        // Back-button handling. When an action is set and the form is still showing, a discard
        // confirmation appears first. Otherwise the action callback runs straight away.
        val closeListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (action != null) {
                    val formContainer = getFormContainer(this@PropertyContactFormViewController)
                    // 表单容器不存在或未隐藏（非GONE状态）时，先确认是否放弃
                    if (formContainer == null || formContainer.visibility != View.GONE) {
                        // New and edit use different discard messages. Confirming runs the same
                        // callback either way.
                        when (action!!) {
                            ACTION.new_ -> {
                                showAlertDialog(
                                    controller = this@PropertyContactFormViewController,
                                    context = requireContext(),
                                    title = getString(R.string.furniture_form_donate_reminder),
                                    message = getString(R.string.form_confirm_discard_msg),
                                    rightButtonTitle = getString(R.string.common_confirm),
                                    leftButtonTitle = getString(R.string.common_cancel),
                                    rightButtonHandler = getActionCallback(this@PropertyContactFormViewController),
                                )
                            }

                            ACTION.edit -> {
                                showAlertDialog(
                                    controller = this@PropertyContactFormViewController,
                                    context = requireContext(),
                                    title = getString(R.string.furniture_form_donate_reminder),
                                    message = getString(R.string.form_confirm_discard_changes_msg),
                                    rightButtonTitle = getString(R.string.common_confirm),
                                    leftButtonTitle = getString(R.string.common_cancel),
                                    rightButtonHandler = getActionCallback(this@PropertyContactFormViewController),
                                )
                            }
                        }

                    } else {
                        getActionCallback(this@PropertyContactFormViewController)?.let { it1 ->
                            it1()
                        }
                    }
                } else {
                    getActionCallback(this@PropertyContactFormViewController)?.let { it1 -> it1() }
                }
            }
        }

        // Submission only proceeds when the form passes validation and a submit callback exists.
        // Otherwise the tap does nothing.
        val submitListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (this@PropertyContactFormViewController.isFormValid(this@PropertyContactFormViewController)) {

                    val submitAction =
                        getSubmitCallback(this@PropertyContactFormViewController)
                    if (submitAction != null) {
                        submitAction()
                    }
                }
            }
        }

        hintView?.text = getString(R.string.member_property_contact)
        bottomLayout?.setOnClickListener(closeListener)
        editButtonView?.setOnClickListener(submitListener)


        recyclerView = view.findViewById(R.id.property_contact_form_recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        spinner = view.findViewById(R.id.spinner_property_contact_list)
        containerLayout = view.findViewById(R.id.ll_property_contact_info)
        addContactButton = view.findViewById(R.id.rl_add_contact_btn)
        titleView = view.findViewById(R.id.tv_add_contact)
        contactFormNote = view.findViewById(R.id.property_contact_form_note)
        maxContactText = view.findViewById(R.id.tv_property_contact_max)

        addContactButton?.background = createRoundedButtonDrawable(
            requireContext(),
            R.color.color_LightTealBlue,
            R.color.color_tealBlue
        )

        // English labels use a smaller font size, 12, so longer text fits.
        if (DefaultsKeys().appLang == APP_LANG.English.app_lang) {
            labelTextSize = 12
        }

        titleView?.applyTextViewStyleDefaults(
            requireContext(),
            textColor = R.color.color_white,
            backgroundColor = R.color.color_white,
            drawableResId = R.drawable.add,
            fontSize = labelTextSize,
            drawablePosition = 1,

        )




        // Any vertical scroll clears focus and hides the keyboard, so an open keyboard does not
        // stay over rows scrolled away from their field. Purely horizontal scrolls with dy 0 are
        // ignored.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) {
                    requireView().clearFocus()
                    this@PropertyContactFormViewController.hideKeyboardForFragment()
                }
            }
        })

        addContactButton?.setOnClickListener { view ->
            setNewAction(this@PropertyContactFormViewController, view)
        }


        // Delegates are assigned before load so that callbacks from the models reach this
        // fragment.
        photoPickerModel.delegate = this
        pdfUploadModel.delegate = this
        dataModel.delegate = this
        memberDataModel.delegate = this
        // A logged-out user only gets a login prompt whose confirm pops the screen, and no data is
        // loaded. Otherwise the loading overlay is shown until the data model reports back.
        if (AppConfig.config.optString("login_status") == "0") {
            if (isAdded) {
                showAlertDialog(
                    controller = this,
                    context = context,
                    message = resources.getString(R.string.member_please_login),
                    rightButtonTitle = resources.getString(R.string.common_confirm),
                    rightButtonHandler = createPopAction()
                )
            }
        } else {
            loadingLayout?.run {
                setVisibleOrGone(true)
            }
            dataModel.load()
        }
    }

    /**
     * Adjusts the picker and agreement rows for the given contact. Each cast assumes the row at
     * that ordinal was built with that element type, and a mismatch throws ClassCastException.
     */
    fun populateContactForm(contact: Item2) {
        // approval_letter
        contact.approvalLetterPicForm?.let { form ->

            (formBuilder.getFormElement(FormTag.ContactApprovalLetterPic.ordinal) as ImagePickerFormElement).apply {
                // The picker's column count comes from the contact's per-form picture limit.
                columnCount = form.maxPic
                isSingleChoice = false
                showPreview = contact.needApprovalLetter
            }
        }

        // name_card

        (formBuilder.getFormElement(FormTag.ContactNamecardPic.ordinal) as ImagePickerFormElement).apply {
            columnCount = contact.namecardPicForm.maxPic
            isSingleChoice = false
        }
        // service_agreement
        (formBuilder.getFormElement(FormTag.ContactEaaPic.ordinal) as ImagePickerFormElement).apply {
            columnCount = contact.eaaPicForm.maxPic
            isSingleChoice = false
        }

        (formBuilder.getFormElement(FormTag.ContactEditAgreeHeader.ordinal) as TextViewFormField).apply {
            enabled = isEditMode
        }
        (formBuilder.getFormElement(FormTag.ContactEditAgree.ordinal) as TextFormElement2).apply {
            enabled = isEditMode
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
        // Errors that arrive after the fragment has detached are dropped, because showing UI needs
        // an attached context.
        if (isAdded) {
            loadingLayout?.run {
                setVisibleOrGone(false)
            }
            showError(errorMsg, errorCode, redirectTo)
        }
    }

    /**
     * Resource 0 is passed to the ArrayAdapter because both getView and getDropDownView inflate
     * their own layouts.
     */
    inner class PhoneCodeAdapter(ctx: Context, contactList: List<CategoryItem2>) :
        ArrayAdapter<CategoryItem2>(ctx, 0, contactList) {
        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val item = getItem(position)
            val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.phone_spinner_dropdown, parent, false)

            // Items with a non-empty subName show it on a second line. The padding is split so the
            // two lines read as one block: 20 above the name and 20 below the sub text. Items
            // without one use 20 all round and hide the sub line, because convertView may be
            // recycled from a two-line row.
            if (item != null && item.subName != null && item.subName.length > 0) {
                view.findViewById<TextView>(R.id.tv_phone_code).apply {
                    text = item.name
                    setPadding(20, 20, 20, 0)
                }
                view.findViewById<TextView>(R.id.tv_sub).apply {
                    text = item.subName
                    visibility = View.VISIBLE
                    setPadding(20, 0, 20, 20)
                }
            } else {
                view.findViewById<TextView>(R.id.tv_phone_code).apply {
                    text = item?.name
                    setPadding(20, 20, 20, 20)
                }
                view.findViewById<TextView>(R.id.tv_sub).apply {
                    visibility = View.GONE
                }
            }

            return view
        }

        /**
         * The collapsed spinner shows only the item name.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)

            val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.simple_spinner_main, parent, false)

            // 设置文本
            val textView = view.findViewById<TextView>(R.id.tv_spinner_main)
            textView.text = item?.name

            return view
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        // Only results whose request code equals maxCount or maxPhotoCount are handled here.
        if(requestCode == maxCount || requestCode == maxPhotoCount) {
            // An empty grantResults means the request was interrupted, so it is treated like a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                println("permission was granted")
            }
            else {
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                }
                else {
                    // 用户已在设置中永久拒绝，引导手动开启
                    Snackbar.make(requireView(),
                        R.string.common_permission_guide,
                        5000
                    ).setAction(getString(R.string.common_confirm)) { v ->
                        onPermissionGuideClick(this, v)
                    }
                        .setActionTextColor(ContextCompat.getColor(requireContext(), R.color.color_green_2))
                        .show()
                }
            }
        }
    }

    /**
     * The selection is written only when one exists, and onViewCreated reads it back under the
     * same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selectedIndex?.let {
            outState.putInt("selectedItem", it)
        }
    }


    companion object {

        /**
         * The edit list type travels in the arguments under "editListType", so it survives
         * recreation of the fragment.
         */
        fun newInstance(editListType: String?) =
            PropertyContactFormViewController().apply {
                arguments = Bundle().apply {
                    putString("editListType", editListType)
                }
            }
    }
}
