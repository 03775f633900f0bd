/*
 * Drives a screen where one party (tenant, landlord or agent) signs an agreement or term, either
 * by drawing on a DrawView or by picking one photo, and can also share the form by WhatsApp or
 * email. On view creation it asks AgreementSignFormDataModel for the sign form according to
 * formType. didRequestBySignForm then picks the contact who still has to sign, directly or through
 * a dialog, and applyContact may require an HKID, passport or company number. Submitting sends the
 * image through PhotoPicker_DataModel; didSubmitPhotos builds uploadParams and, two seconds later,
 * calls submitSignForm, and didSubmitSignForm shows a dialog that closes the screen. The loading
 * overlay loadingLayout4 is shared state: the close action does nothing while it is not GONE, so
 * the submit and error callbacks hide it before offering a close action.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputLayout
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.View.FormCustomView.DialogItemCallbacks
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledCheckedChangeListener
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Paint.DrawView
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.bitmapToJpegBytes
import com.torsavio.hse28_2.basic.model.createColorStateList
import com.torsavio.hse28_2.basic.model.createRoundedDrawable
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.getScreenSize
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp
import com.torsavio.hse28_2.basic.model.removeAllFragments
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.sendFragmentResult
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.basic.model.trimBitmapWhitespace
import com.torsavio.hse28_2.basic.model.validateHkid
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormKey
import com.torsavio.hse28_2.propertyagreement.model.AgreementSignFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementSignFormDataModelDelegate

import app.swipe.ActionRunner
import agreement.AgreementSignView
import agreement.Contact2
import app.form2.FilterPickerAdapter
import hk.com.squarefoot.app.R
import app.search.AppNavigation
import prefs.AppPreferences

import java.net.URLDecoder
import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as the picker's delegate for photo choice, the photo model's delegate for upload results
 * and the agreement model's delegate for form, send and submit results. onViewCreated sets both
 * model delegates before any request is made, so no early callback is lost.
 */
class AgreementSignFormViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, AgreementSignFormDataModelDelegate {
    var delegate: AgreementSignFormViewControllerDelegate? = null
    /**
     * Party key: "TENANT", "LANDLORD" and "AGENT" choose the labels, share texts and sign action.
     * Any other value gives empty labels and a null sign action.
     */
    var signViewFrom: String? = null
    var agreementId: String? = null
    var termId: String? = null
    var isDetail: Boolean = false
    /**
     * Compared with the AgreementFormKey.SIGNFORMTYPE tags AGREEMENT, AGREEMENTLA and TERM. It
     * decides which request loads the form, the subtitle, the send and sign actions, and whether
     * applyContact may ask for an ID number (AGREEMENTLA only).
     */
    var formType: String? = null
    /**
     * Sent back with the "updateAgreementItem" result so the list can update the right row; 0 is
     * sent when it is null.
     */
    var listPosition: Int? = null
    private var toolBarTitle: TextView? = null
    private var toolBarBack: RelativeLayout? = null
    private var toolBarSubTitle: TextView? = null
    private var whatsAppButton: RelativeLayout? = null
    private var emailButton: RelativeLayout? = null
    private var whatsAppText: TextView? = null
    private var emailText: TextView? = null
    private var drawView: DrawView? = null
    private var signImageView: ImageView? = null
    private var resetText: TextView? = null
    private var submitText: TextView? = null
    private var nameText: TextView? = null
    private var idInputLayout: TextInputLayout? = null
    /**
     * Only applyContact sets this to true. While true, submitSign checks the ID field before
     * submitting and didSubmitPhotos adds id_value, contact_id and id_type to the upload.
     */
    private var needsIdInput: Boolean = false
    /**
     * Loading overlay, shown at the start of setupViews. finishWithResult ignores close requests
     * until it is GONE, so each callback that ends loading hides it.
     */
    private var loadingLayout4: FrameLayout? = null
    /**
     * Trimmed drawn signature. submitSignature resets it on every draw submit, so an earlier
     * drawing is never sent again.
     */
    private var signBitmap: Bitmap? = null
    /**
     * Kind of ID number being entered. It chooses the validation in submitSign and in the text
     * watcher, and its enum name is sent as id_type.
     */
    private var noType: NO_TYPE? = null
    private var signTypeGroup: RadioGroup? = null
    private var noTypeGroup: RadioGroup? = null
    /**
     * Pair of the chosen contact's id and its picker label. The id is matched against Contact2.id
     * in buildPicJson and sent as contact_id.
     */
    private var selectedContact: Pair<String,String>? = null
    /**
     * Full contact list from the last sign-form response. buildPicJson makes one picture entry per
     * item, so its order and size shape the uploaded JSON.
     */
    private var contacts: List<Contact2>? = null
    /**
     * Contacts that still need to sign and have no signature pictures, as shown in the contact
     * picker.
     */
    private var checkBoxItems: List<CategoryItem>? = null
    /**
     * Set only in didSubmitSignForm and returned as "status" in the fragment result, so the caller
     * knows whether a signature went through.
     */
    private var submitted = false


    /**
     * Guards against opening a second picker while one is shown. Both tap handlers set it, and
     * didSelectPic and didSelectCaneclPic clear it.
     */
    private var isPickerOpen = false

    val logTag = "AgreementSignFormVC"


    /**
     * The argument keys written by newInstance must match the ones read in onCreate and written in
     * onSaveInstanceState, or the screen opens with null ids.
     */
    companion object {
        @JvmStatic
        fun newInstance(
            from: String,
            agreementID: String,
            termID: String,
            type: String,
            isDetail: Boolean,
            position: Int
        ): AgreementSignFormViewController =
            AgreementSignFormViewController().apply {
                // All six values are always put here. Nullability comes only from the saved-state
                // path, where onSaveInstanceState skips null fields.
                arguments = Bundle().apply {
                    putString("from", from)
                    putString("agreementID", agreementID)
                    putString("termID", termID)
                    putString("type", type)
                    putBoolean("isDetail", isDetail)
                    putInt("position", position)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments. When a saved bundle exists, the arguments are not
        // read at all.
        savedInstanceState?.let { bundle ->
            signViewFrom = bundle.getString("from")
            agreementId = bundle.getString("agreementID")
            termId = bundle.getString("termID")
            formType = bundle.getString("type")
            isDetail = bundle.getBoolean("isDetail")
            // getInt returns 0 when "position" is missing, so listPosition is never null after
            // onCreate on either path.
            listPosition = bundle.getInt("position")
        } ?: run {
            arguments?.let { args ->
                signViewFrom = args.getString("from")
                agreementId = args.getString("agreementID")
                termId = args.getString("termID")
                formType = args.getString("type")
                isDetail = args.getBoolean("isDetail")
                listPosition = args.getInt("position")
            }
        }
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Handles system back by running the same pop action as the toolbar button.
                override fun handleOnBackPressed() {
                    val dismiss = createPopAction()
                    dismiss.invoke()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_agreement_sign_form_view_controller,
            container,
            false
        )
    }

    /**
     * Runs removeFragmentById with this fragment's id before the framework teardown in
     * super.onDestroy.
     */
    override fun onDestroy() {
        removeFragmentById(id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in onViewCreated, so a destroyed view no longer re-registers
        // back actions.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
    }

    override fun onPause() {
        super.onPause()
        // The Baidu page end here pairs with the page start in onResume. Both run only when the
        // "baiduAnalytics" preference is true (default false).
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, "${logTag}_onResume")
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.i(logTag, "onSaveInstanceState $logTag")
        // Null fields are skipped. On restore, getString then returns null for them, which keeps
        // the matching requests and sends from running.
        signViewFrom?.let { outState.putString("from", it) }
        agreementId?.let { outState.putString("agreementID", it) }
        termId?.let { outState.putString("termID", it) }
        formType?.let { outState.putString("type", it) }
        outState.putBoolean("isDetail", isDetail)
        listPosition?.let { outState.putInt("position", it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)
        val popAction = createPopAction()
        // Registers the pop action with ActionRunner. checkBackStack does this again whenever the
        // back stack returns to this fragment's depth.
        ActionRunner().setBackAction(popAction)
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        // Records the back-stack depth at which this fragment is on top. checkBackStack compares
        // against it after a child such as PickerFragment is popped.
        stateCode = parentFragmentManager.backStackEntryCount
        getPhotoPicker().delegate = this
        // The delegates must be set before the requests below, since results arrive through these
        // delegate callbacks.
        getAgreementModel().delegate = this

        setupViews()
        // Lets the error UI retry by rerunning the same type-based load as below, through
        // loadSignForm.
        retryAction = createLoadAction()
        // AGREEMENT and AGREEMENTLA load by agreementId, and AGREEMENTLA adds the enquiry action.
        // TERM loads by termId. Any other formType or a missing id sends no request, and the
        // overlay shown by setupViews stays visible.
        if (formType == AgreementFormKey.SIGNFORMTYPE.AGREEMENT.tag) {
            if (signViewFrom != null && agreementId != null) {
                getAgreementModel().requestSignForm(signViewFrom!!, agreementId!!)
            }
        } else if (formType == AgreementFormKey.SIGNFORMTYPE.AGREEMENTLA.tag) {
            if (signViewFrom != null && agreementId != null) {
                getAgreementModel().requestSignForm(signViewFrom!!, agreementId!!, AgreementSignFormDataModel.ACTION.signFormView_enquiry_sign)
            }
        } else if (formType == AgreementFormKey.SIGNFORMTYPE.TERM.tag) {
            if (signViewFrom != null && termId != null) {
                getAgreementModel().requestSignFormView(signViewFrom!!, termId!!)
            }
        }
    }

    /**
     * Finds and styles every view, builds both radio groups in code and attaches all listeners.
     * onViewCreated must call it before any request, because the callbacks write to these views.
     */
    private fun setupViews() {



        loadingLayout4 = requireView().findViewById(R.id.fl_loading_dialog)
        // Shown before the load request and hidden by didRequestBySignForm or by an error
        // callback.
        loadingLayout4?.setVisibleOrGone(true)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        toolBarSubTitle = requireView().findViewById(R.id.tv_tool_bar_sub_title)
        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        nameText = requireView().findViewById(R.id.tv_name)
        idInputLayout = requireView().findViewById(R.id.tiet_company_or_hkid)
        signImageView = requireView().findViewById(R.id.img_sign_view)
        toolBarSubTitle?.visibility = View.VISIBLE
        // Empty for AGREEMENTLA or an unknown formType, because getSubtitle only handles AGREEMENT
        // and TERM.
        toolBarSubTitle?.text = getSubtitle()
        whatsAppText = requireView().findViewById(R.id.tv_whatsapp)
        whatsAppButton = requireView().findViewById(R.id.rl_whatsapp_btn)
        emailText = requireView().findViewById(R.id.tv_email)
        emailButton = requireView().findViewById(R.id.rl_email_btn)
        whatsAppButton?.background = requireContext().createRoundedDrawable(
            colorRes = R.color.color_whatsapp_Lightgreen,
            strokeColor = R.color.color_whatsapp_green,
            rippleColor = R.color.color_light_light_grey,
            strokeWidthDp = 0,
            radiusDp = 0f
        )
        emailButton?.background = requireContext().createRoundedDrawable(
            colorRes = R.color.color_LightTealBlue,
            strokeColor = R.color.color_tealBlue,
            rippleColor = R.color.color_light_light_grey,
            strokeWidthDp = 0,
            radiusDp = 0f
        )
        whatsAppText?.applyTextViewStyleDefaults(
            requireContext(),
            textColorRes = R.color.color_white,
            drawableTintRes = R.color.color_white,
            drawableResId = R.drawable.whatsapp_filled,
            drawableSizeDp = 12,
            drawablePaddingDp = 1
        )
        emailText?.applyTextViewStyleDefaults(
            requireContext(),
            textColorRes = R.color.color_white,
            drawableTintRes = R.color.color_white,
            drawableResId = R.drawable.envelope,
            drawableSizeDp = 12,
            drawablePaddingDp = 1
        )
        // Padding here is in raw pixels, not dp, so its size on screen depends on the device
        // density.
        whatsAppText?.setPadding(0, 20, 0, 20)
        emailText?.setPadding(0, 20, 0, 20)
        whatsAppText?.text = getWhatsAppText()
        emailText?.text = getEmailShareText()
        // Both the WhatsApp and the email button send the same request action; the email button
        // only adds isEmail = true. Nothing is sent unless agreementId, termId and signViewFrom
        // are all set. The reply arrives in didRequestWhatsAppSend.
        val whatsAppClickListeners = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (agreementId != null && termId != null && signViewFrom != null) {
                    getAgreementModel().requestSignFormSend(
                        action = getRequestAction(),
                        agreementID = agreementId!!,
                        from = signViewFrom!!,
                        termID = termId!!
                    )
                }
            }
        }
        whatsAppButton?.setOnClickListener(whatsAppClickListeners)
        emailButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                Log.i(logTag, "rl_email_btn:")
                if (agreementId != null && termId != null && signViewFrom != null) {
                    // Same send request as WhatsApp, with isEmail = true so the reply can carry
                    // the email form.
                    getAgreementModel().requestSignFormSend(action = getRequestAction(), agreementID = agreementId!!, from = signViewFrom!!, termID = termId!!, isEmail = true)
                }
            }
        })
        // The group is rebuilt from scratch: draw starts checked and upload starts unchecked, so
        // submitSignature uses the drawing unless the user switches.
        signTypeGroup = requireView().findViewById(R.id.rg_sign_type)
        signTypeGroup?.apply {
            removeAllViews()
            addView(
                createSignOption(
                    R.id.sign_draw,
                    resources.getString(R.string.agreement_sign_draw),
                    isChecked = true,
                    isClickable = true
                )
            )
            addView(
                createSignOption(
                    R.id.sign_upload,
                    resources.getString(R.string.agreement_sign_upload),
                    isChecked = false,
                    isClickable = true
                )
            )
            background = requireContext().createRoundedDrawable(
                colorRes = R.color.color_light_light_grey,
                strokeColor = R.color.color_light_light_grey,
                rippleColor = R.color.color_light_light_grey,
                strokeWidthDp = 1
            )
        }

        // Switching only toggles which input is visible. Choosing upload also opens the picker at
        // once, unless photo permission is missing or a picker is already open.
        signTypeGroup?.setOnCheckedChangeListener(object :ThrottledCheckedChangeListener(){
            override fun onOptionChecked(group: RadioGroup?, position: Int) {
                Log.i(logTag, "trans_latest_data id ${group?.checkedRadioButtonId ?: "null"} i${position}")
                when(group?.checkedRadioButtonId){
                    R.id.sign_draw->{
                        signImageView?.visibility = View.GONE
                        drawView?.visibility = View.VISIBLE
                    }
                    R.id.sign_upload->{
                        signImageView?.visibility = View.VISIBLE
                        drawView?.visibility = View.GONE
                        // ensurePhotoPermission is checked first. If it returns false the picker
                        // is not opened, and the user can tap the image view later to try again.
                        if (!requireActivity().ensurePhotoPermission() || isPickerOpen) {
                            return
                        }
                        isPickerOpen = true
                        val pickerFragment = PickerFragment().apply {
                            setDelegate(this@AgreementSignFormViewController)
                            setIsMutiple(false)
                            setPhotoLimit(1)
                        }
                        // The picker is placed in agreement_sign_fragment_container with its own
                        // tag, and its result comes back through didSelectPic or
                        // didSelectCaneclPic.
                        replaceFragment(
                            R.id.agreement_sign_fragment_container,
                            pickerFragment,
                            parentFragmentManager,
                            pickerFragment.getFragmentTag()
                        )
                    }
                }
            }
        })
        // Tapping the shown image opens the picker again to replace the photo, under the same
        // permission and isPickerOpen guards.
        signImageView?.setOnClickListener(object : ThrottledClickListener(){
            override fun onThrottledClick(v: View) {
                if (!requireActivity().ensurePhotoPermission() || isPickerOpen) {
                    return
                }
                isPickerOpen = true
                val pickerFragment = PickerFragment().apply {
                    setDelegate(this@AgreementSignFormViewController)
                    setIsMutiple(false)
                    setPhotoLimit(1)
                }
                replaceFragment(
                    R.id.agreement_sign_fragment_container,
                    pickerFragment,
                    parentFragmentManager,
                    pickerFragment.getFragmentTag()
                )
            }
        })
        // These buttons use string resource ids as their view ids. The checked-id switch below and
        // noTypeGroup.check in applyContact therefore compare against those same string ids.
        noTypeGroup = requireView().findViewById(R.id.rg_no_type)
        noTypeGroup?.apply {
            removeAllViews()
            addView(
                createSignOption(
                    R.string.agreement_contact_hkid,
                    resources.getString(R.string.agreement_contact_hkid),
                    isChecked = true,
                    isClickable = true
                )
            )
            addView(
                createSignOption(
                    R.string.agreement_contact_passport,
                    resources.getString(R.string.agreement_contact_passport),
                    isChecked = false,
                    isClickable = true
                )
            )
            background = requireContext().createRoundedDrawable(
                colorRes = R.color.color_light_light_grey,
                strokeColor = R.color.color_light_light_grey,
                rippleColor = R.color.color_light_light_grey,
                strokeWidthDp = 1
            )
        }

        // Changing the document type resets the field. The helper text is cleared, the text
        // emptied and the hint rebuilt. For example, choosing passport gives the doc-number hint
        // filled with the passport label.
        noTypeGroup?.setOnCheckedChangeListener(object : ThrottledCheckedChangeListener() {
            override fun onOptionChecked(group: RadioGroup?, position: Int) {
                Log.i(logTag, "trans_latest_data id ${group?.checkedRadioButtonId ?: "null"} i${position}")
                when (group?.checkedRadioButtonId) {
                    R.string.agreement_contact_hkid -> {
                        noType = NO_TYPE.hkid
                        idInputLayout?.let { til ->
                            til.helperText = null
                            // Once applyContact has attached its watcher, this empty text runs the
                            // watcher with the new noType. For passport that shows the invalid
                            // message at once; for HKID an empty text leaves the helper text null.
                            til.editText?.setText("")
                            til.hint = til.resources.getString(
                                R.string.agreement_contact_doc_no,
                                til.resources.getString(R.string.agreement_contact_hkid)
                            )
                        }
                    }
                    R.string.agreement_contact_passport -> {
                        noType = NO_TYPE.passportno
                        idInputLayout?.let { til ->
                            til.helperText = null
                            til.editText?.setText("")
                            til.hint = til.resources.getString(
                                R.string.agreement_contact_doc_no,
                                til.resources.getString(R.string.agreement_contact_passport)
                            )
                        }
                    }
                }
            }
        })
        // The title is filled with the party label, which is an empty string for an unknown
        // signViewFrom.
        toolBarTitle?.text = resources.getString(R.string.agreement_sign, getPartyLabel())
        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                val doDismiss = createPopAction()
                doDismiss.invoke()
            }
        })
        drawView = requireView().findViewById(R.id.drawing_view)
        // The drawing area is sized to a third of the second value from getScreenSize. For
        // example, 2400 gives 800.
        drawView?.layoutParams?.height = getScreenSize(requireContext()).second / 3
        drawView?.setOnFocusChangeListener {
                v, hasFocus ->
            Log.i(logTag, "hasFocus $hasFocus}")
        }
        resetText = requireView().findViewById(R.id.tv_reset)
        submitText = requireView().findViewById(R.id.tv_submit)
        // Reset only clears the DrawView. A photo already picked stays in selectedPictures.
        resetText?.setOnClickListener { clearDrawing() }
        submitText?.setOnClickListener { submitSign() }
    }

    /**
     * Builds one equal-width segment for a RadioGroup. The given id becomes the view id that the
     * checked-change listeners and submitSignature switch on.
     */
    private fun createSignOption(
        id: Int,
        label: String,
        isChecked: Boolean,
        isClickable: Boolean
    ): RadioButton {
        val button = RadioButton(requireContext())
        // Width 0 with weight 1 splits the row evenly, so two options each take half.
        val buttonParam = LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        buttonParam.weight = 1.toFloat()
        buttonParam.setMargins(5, 5, 5, 5)
        buttonParam.gravity = Gravity.CENTER
        button.id = id
        button.isChecked = isChecked
        button.isClickable = isClickable
        button.setPadding(15, 15, 15, 15)
        // The default radio drawable is replaced by R.drawable.null_selector, and
        // extra_fee_selector is used as the background.
        button.setButtonDrawable(R.drawable.null_selector)
        button.setBackgroundResource(R.drawable.extra_fee_selector)
        button.text = label
        // Clickable options get a text color that changes on press; non-clickable ones get a fixed
        // light gray. Every call in setupViews passes true.
        if (isClickable) {
            button.setTextColor(
                createColorStateList(
                    requireContext(),
                    R.color.color_acticePressGary,
                    R.color.color_acticeNormalBlack,
                    android.R.attr.state_pressed
                )
            )
        } else {
            button.setTextColor(requireContext().getColor(R.color.color_LightGray))
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        button.setGravity(Gravity.CENTER)
        button.layoutParams = buttonParam
        return button
    }

    /**
     * The send action for the WhatsApp and email buttons: the enquiry variant for AGREEMENTLA, the
     * plain one for every other formType.
     */
    private fun getRequestAction(): AgreementSignFormDataModel.ACTION {
        return if (formType == AgreementFormKey.SIGNFORMTYPE.AGREEMENTLA.tag) {
            AgreementSignFormDataModel.ACTION.requestWhatsAppSend_enquiry_sign
        } else {
            AgreementSignFormDataModel.ACTION.requestWhatsAppSend
        }
    }

    /**
     * The model is created lazily on first use, because createAgreementModel calls requireContext,
     * which needs the fragment to be attached.
     */
    private fun getAgreementModel(): AgreementSignFormDataModel = agreementModelLazy.value

    private val agreementModelLazy = lazy { createAgreementModel() }

    private fun createAgreementModel(): AgreementSignFormDataModel {
            return AgreementSignFormDataModel(requireContext())
        }

    /**
     * Builds the WhatsApp button label from the party. For an unknown signViewFrom it returns an
     * empty string.
     */
    fun getWhatsAppText(): String {
        var text = ""
        when (signViewFrom) {
            "TENANT" -> {
                text  = resources.getString(R.string.agreement_sign_share_whatsapp, resources.getString(R.string.agreement_tenant))
            }
            "LANDLORD" -> {
                text = resources.getString(R.string.agreement_sign_share_whatsapp, resources.getString(R.string.agreement_landlord))
            }
            "AGENT" -> {
                text = resources.getString(R.string.agreement_sign_share_whatsapp, resources.getString(R.string.agreement_agent))
            }
        }
        return text
    }

    /**
     * Same party mapping as getWhatsAppText, using the email share string. Unknown parties give an
     * empty string.
     */
    fun getEmailShareText(): String {
        var text = ""
        when (signViewFrom) {
            "TENANT" -> {
                text  = resources.getString(R.string.agreement_sign_share_email, resources.getString(R.string.agreement_tenant))
            }
            "LANDLORD" -> {
                text = resources.getString(R.string.agreement_sign_share_email, resources.getString(R.string.agreement_landlord))
            }
            "AGENT" -> {
                text = resources.getString(R.string.agreement_sign_share_email, resources.getString(R.string.agreement_agent))
            }
        }
        return text
    }

    /**
     * AGREEMENT gives the agreement-id label joined with ": " and agreementId. TERM fills
     * agreement_term_id with termId. Every other formType gives an empty string.
     */
    fun getSubtitle(): String {
        var text = ""
        if (formType == AgreementFormKey.SIGNFORMTYPE.AGREEMENT.tag) {
            text = getString(R.string.agreement_id) + ": " + agreementId
        } else if (formType == AgreementFormKey.SIGNFORMTYPE.TERM.tag ) {
            text = getString(R.string.agreement_term_id, termId)
        }
        return text
    }

    /**
     * Party label used in the toolbar title and the contact-picker title. The else branch gives an
     * empty string.
     */
    private fun getPartyLabel(): String {
        return when (signViewFrom) {
            "TENANT" -> resources.getString(R.string.agreement_tenant)
            "LANDLORD" -> resources.getString(R.string.agreement_landlord)
            "AGENT" -> resources.getString(R.string.agreement_agent)
            else -> ""
        }
    }

    /**
     * Each constant carries its own name as its value.
     */
    enum class FormTag(val value: String) {
        Selection("Selection"),
        SignPicForm("SignPicForm"),
    }

    /**
     * Created lazily for the same reason as the agreement model: creating it needs requireContext.
     */
    private val photoPickerModelLazy = lazy { createPhotoPickerModel() }
    private fun getPhotoPicker(): PhotoPicker_DataModel = photoPickerModelLazy.value

    private fun createPhotoPickerModel(): PhotoPicker_DataModel {
        val model = PhotoPicker_DataModel(requireContext())
        return model
    }

    /**
     * Photos from the picker, keyed by Uri. submitSignature uploads them only when this map is not
     * empty.
     */
    private var selectedPictures: Map<Uri, Int> = mutableMapOf()
    /**
     * Upload state per Uri: "PROGRESS" when the photo is shown, then "DONE" on success or "FAIL"
     * on a failed submit.
     */
    private var uploadStatus: MutableMap<Uri, String> = mutableMapOf()
    /**
     * Form fields for submitSignForm. didSubmitPhotos clears and refills this list, so only the
     * latest upload's fields are sent.
     */
    private val uploadParams: MutableList<Pair<String, String>> = mutableListOf()
    /**
     * The constant names are sent unchanged as id_type ("passportno", "hkid", "companyno"), so
     * renaming one changes the request.
     */
    enum class NO_TYPE{
        passportno,
        hkid,
        companyno
    }


    /**
     * An empty selection keeps the previous photo and status. A non-empty one replaces
     * selectedPictures and shows each photo, and with the limit of 1 that is a single image.
     */
    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {
        if (selectedItems.isNotEmpty()) {
            selectedPictures = selectedItems
            signImageView?.let { imgView ->
                selectedItems.forEach { (uri, id) ->
                    showUploadProgress(imgView, uri, id)
                }
            }
        }
        // Cleared on every result, so the upload option or image tap can open the picker again.
        isPickerOpen = false
    }

    /**
     * A cancel keeps any earlier selection and only logs the returned map.
     */
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        selectedItems.forEach { (key, value) ->
            Log.i(logTag, "didSelectCaneclPic key:$key value:$value")
        }
        isPickerOpen = false
    }

    /**
     * Marks the Uri as in progress before loading, so didSubmitPhotos or didFailSubmitWithError
     * can later move it to DONE or FAIL.
     */
    private fun showUploadProgress(imageView: ImageView, uri: Uri, id: Int) {
        uploadStatus[uri] = "PROGRESS"
        Glide.with(imageView.context)
            .load(uri)
            .apply(RequestOptions().centerCrop())
            .placeholder(R.drawable.image_loading_photo)
            .error(R.drawable.image_loading_photo)
            .dontAnimate()
            .into(imageView)
    }

    /**
     * Upload success: every "PROGRESS" entry becomes "DONE" in a new map. Each returned server
     * filename is then wrapped by buildPicJson into the signedPic field.
     */
    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        uploadStatus = uploadStatus.mapValues { entry ->
            when (entry.value) {
                "PROGRESS" -> "DONE"
                else -> entry.value
            }
        }.toMutableMap()
        // The list is cleared and refilled for each filename, and each one schedules a send. With
        // one photo or one drawn image, this happens once.
        for (filename in filenames.values) {
            val picJson = buildPicJson(filename)
            // Nothing is scheduled if buildPicJson fails or any id is missing, so no submit
            // follows and the overlay stays visible.
            if (picJson != null && agreementId != null && signViewFrom != null && termId != null) {
                uploadParams.clear()
                uploadParams.add(Pair("agreement_id", agreementId ?: ""))
                uploadParams.add(Pair("signedPic", picJson))
                uploadParams.add(Pair("signViewFrom", signViewFrom ?: ""))
                uploadParams.add(Pair("term_id", termId ?: "0"))
                // The ID fields are added only when applyContact asked for them. Each one is
                // skipped when its source is null.
                if(needsIdInput){
                    idInputLayout?.editText?.text?.toString()?.let { idValue ->
                        uploadParams.add(Pair("id_value", idValue))
                    }
                    selectedContact?.first?.let { contactId ->
                        uploadParams.add(Pair("contact_id", contactId))
                    }
                    noType?.let{
                        type->
                        uploadParams.add(Pair("id_type", type.name))
                    }
                }
                // The send runs on the main thread two seconds later. sendSignForm checks isAdded
                // because the fragment may be gone by then.
                Handler(Looper.getMainLooper()).postDelayed({ sendSignForm() }, 2000)
            }
        }
    }

    /**
     * Handles the send reply by tag. "requestWhatsAppSend" opens the WhatsApp message URL when
     * attached. "requestEmailSend" starts an email only when rawMsg is present.
     */
    override fun didRequestWhatsAppSend(whatsAppMsg: String?, emailMsg: String?, rawMsg: String?, from: String?, tag: String?) {
        if (tag == "requestWhatsAppSend") {
            if (isAdded && whatsAppMsg != null) {
                requireContext().openUrlPreferWhatsApp(whatsAppMsg)
            }
            return
        } else if (tag == "requestEmailSend") {
            // The subject is taken from the first "&amp;"-separated part with the
            // "mailto:?subject=" prefix removed; without an email message the default subject is
            // used.
            val mailText = emailMsg?.split("&amp;")
            val mailTitle = if (mailText != null && mailText.isNotEmpty()) {
                mailText[0].replace("mailto:?subject=", "")
            } else {
                null
            }
            if (rawMsg != null) {
                sendEmail(mailTitle, rawMsg)
            }
        }
    }

    /**
     * Opens an email app with the subject, or with the default subject string when it is null. The
     * body is URL-decoded as UTF-8, so percent escapes in rawMsg become plain text.
     */
    fun sendEmail(subject: String?, text: String) {
        Log.i("Send email", "")
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:") // only email apps should handle this
            putExtra(
                Intent.EXTRA_SUBJECT,
                subject ?: resources.getString(R.string.agreement_sign_share_email_subject)
            )
            // URLDecoder also turns every '+' into a space, so a literal plus in the message must
            // arrive as %2B to survive.
            putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(text, "UTF-8"))
        }

        // If no activity resolves the intent, nothing starts and no message is shown. The Toast
        // appears only when startActivity itself throws ActivityNotFoundException.
        try {
            // Verify that the intent will resolve to an activity
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(intent)
            }
            Log.i("Finished sending email...", "")
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                requireContext(),
                "There is no email client installed.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Sends the fields collected in didSubmitPhotos with the party's sign action, which can be
     * null for an unknown party or a tenant on AGREEMENTLA.
     */
    private fun sendSignForm() {
        if (isAdded) {
            getAgreementModel().submitSignForm(getSignAction(), uploadParams)
        }
    }

    /**
     * Builds a JSON array with one picture object per contact. Only the selected contact's object
     * gets the filename; the others get an empty one. For example, with three contacts and the
     * second selected, the result is three objects and only the middle one has pic_file_name set.
     */
    fun buildPicJson(filename: String): String? {
        val picList = mutableListOf<Map<String, String>>()
        // If contacts or selectedContact is null, no entries are added and the result is the empty
        // array "[]", not null.
        contacts?.let { list ->
            selectedContact?.let{
                for (contact in list) {
                    var pic = mutableMapOf<String, String>()
                    pic["pic_id"] = ""
                    pic["pic_file_name"] = ""
                    pic["pic_loc_id"] = ""
                    pic["pic_desc"] = ""
                    pic["pic_file_extension"] = "jpg"
                    pic["pic_is_pdf"] = "0"
                    // The match is by id only. If two contacts share the selected id, both get the
                    // filename.
                    if (contact.id == it.first) {
                        pic["pic_file_name"] = filename
                    } else {
                        pic["pic_file_name"] = ""
                    }
                    picList.add(pic)
                }
            }
        }
        Log.i(logTag, "reOrderUploadedImage - $picList")
        // Null is returned only if Gson throws. didSubmitPhotos then skips the send.
        return try {
            com.google.gson.GsonBuilder().serializeNulls().create().toJson(picList)
        } catch (e: Exception) {
            Log.e(logTag, "Klaxon error - $e")
            null
        }
    }

    /**
     * Chooses the submit action by form type and party. AGREEMENTLA supports only AGENT and
     * LANDLORD; other types also allow TENANT. Any other combination returns null.
     */
    fun getSignAction(): AgreementSignFormDataModel.ACTION? {
        return if (formType == AgreementFormKey.SIGNFORMTYPE.AGREEMENTLA.tag) {
            when (signViewFrom) {
                "AGENT" -> AgreementSignFormDataModel.ACTION.agentSign_enquiry_sign
                "LANDLORD" -> AgreementSignFormDataModel.ACTION.landlordSign_enquiry_sign
                else -> null
            }
        } else {
            when (signViewFrom) {
                "AGENT" -> AgreementSignFormDataModel.ACTION.agentSign
                "LANDLORD" -> AgreementSignFormDataModel.ACTION.landlordSign
                "TENANT" -> AgreementSignFormDataModel.ACTION.tenantSign
                else -> null
            }
        }
    }

    /**
     * Used as the retry action in the upload-failure dialog, so "upload again" reopens the picker.
     */
    fun createPickerAction(): () -> Unit {
        return { showSignPicker() }
    }

    /**
     * Opens a single-photo picker. Unlike the tap handlers, it does not check or set isPickerOpen
     * and passes no fragment tag.
     */
    private fun showSignPicker() {
        val pickerFragment = PickerFragment().apply {
            setDelegate(this@AgreementSignFormViewController)
            setIsMutiple(false)
            setPhotoLimit(1)
        }
        replaceFragment(
            R.id.agreement_sign_fragment_container,
            pickerFragment,
            parentFragmentManager
        )
    }

    @JvmName("setDelegateFn") fun setDelegate(delegate: AgreementSignFormViewControllerDelegate?) {
        this.delegate = delegate
    }

    @JvmName("getLogTagFn") fun getLogTag(): String {
        return logTag
    }

    /**
     * Held in a field so onDestroyView removes the same instance that onViewCreated added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { checkBackStack() }

    /**
     * Runs on every back-stack change. A depth equal to stateCode means the children above this
     * fragment were popped, so the back action is set again.
     */
    private fun checkBackStack() {
        if (!isAdded) {
            return
        }
        // Re-register the back action once this fragment is on top of the back stack again
        if (parentFragmentManager.backStackEntryCount == stateCode) {
            val popAction = createPopAction()
            ActionRunner().setBackAction(popAction)
        }
    }

    /**
     * Wrapped as a lambda so the error UI can rerun the load without knowing the form type.
     */
    private fun createLoadAction(): () -> Unit {
        return { loadSignForm() }
    }

    /**
     * Same type-based dispatch as in onViewCreated, kept separate so retries reuse it.
     */
    private fun loadSignForm() {
        if (formType == AgreementFormKey.SIGNFORMTYPE.AGREEMENT.tag) {
            if (signViewFrom != null && agreementId != null) {
                getAgreementModel().requestSignForm(signViewFrom!!, agreementId!!)
            }
        } else if (formType == AgreementFormKey.SIGNFORMTYPE.AGREEMENTLA.tag) {
            if (signViewFrom != null && agreementId != null) {
                getAgreementModel().requestSignForm(
                    signViewFrom!!,
                    agreementId!!,
                    AgreementSignFormDataModel.ACTION.signFormView_enquiry_sign
                )
            }
        } else if (formType == AgreementFormKey.SIGNFORMTYPE.TERM.tag) {
            if (signViewFrom != null && termId != null) {
                getAgreementModel().requestSignFormView(signViewFrom!!, termId!!)
            }
        }
    }

    private fun clearDrawing() {
        drawView?.clearDrawing()
    }

    /**
     * Checks the ID field when required, then hands off to submitSignature. Every failed check
     * sets a helper message and submits nothing.
     */
    private fun submitSign() {
        if (!isAdded) {
            return
        }
        // Without needsIdInput the signature is submitted at once, with no ID checks.
        if(needsIdInput){
            val idText = idInputLayout?.editText?.text?.toString()
            // An empty field always stops here. The message depends on noType, and it is empty
            // when noType is null.
            if (idText == null || idText.isEmpty()) {
                idInputLayout?.helperText =
                   when(noType){
                       NO_TYPE.hkid->resources.getString(R.string.form_invalid, resources.getString(R.string.agreement_contact_doc_no,resources.getString(R.string.agreement_contact_hkid)))
                       NO_TYPE.passportno->resources.getString(R.string.form_invalid, resources.getString(R.string.agreement_contact_doc_no,resources.getString(R.string.agreement_contact_passport)))
                       NO_TYPE.companyno->resources.getString(R.string.form_invalid, resources.getString(R.string.agreement_contact_company_no))
                       else ->""
                   }
                return
            } else if(noType == NO_TYPE.hkid){
                // An HKID of only spaces passes the empty check but fails this one and shows the
                // HKID error.
                if(idText.trim().length > 0){
                    // HKID values are uppercased with Locale.ROOT before validateHkid, so a
                    // lowercase letter prefix is accepted the same as uppercase.
                    if(!validateHkid(idText.uppercase(Locale.ROOT))){
                        idInputLayout?.let{
                            it.helperText = resources.getString(R.string.form_invalid, resources.getString(R.string.agreement_contact_doc_no,resources.getString(R.string.agreement_contact_hkid)))
                        }
                        return
                    }else{
                        idInputLayout?.let{
                            it.helperText = null
                        }
                        submitSignature()
                    }
                } else {
                    idInputLayout?.helperText = resources.getString(R.string.form_invalid, resources.getString(R.string.agreement_contact_doc_no,resources.getString(R.string.agreement_contact_hkid)))
                }
            } else{
                submitSignature()
            }
        } else{
            submitSignature()
        }

    }

    /**
     * Shows the overlay, then uploads either the drawing or the picked photo, depending on the
     * checked sign-type button. If the image is empty, the overlay is hidden again and a
     * form-empty dialog is shown.
     */
    private fun submitSignature() {
        loadingLayout4?.setVisibleOrGone(true)
        when (signTypeGroup?.checkedRadioButtonId) {
            R.id.sign_draw -> {
                // The bitmap is exported and trimmed on the IO dispatcher, and the result is used
                // on Main, where the views and dialogs are touched.
                CoroutineScope(Dispatchers.IO).launch {
                    // If export or trimming yields null, signBitmap stays null and nothing is
                    // sent.
                    signBitmap = null
                    drawView?.getBitmap()?.let { bitmap ->
                        trimBitmapWhitespace(bitmap)?.let { trimmed ->
                            signBitmap = trimmed
                        }
                    }
                    withContext(Dispatchers.Main) {
                        // The JPEG conversion decides whether anything is sent. A bitmap that
                        // gives zero bytes counts as empty.
                        val signatureBytes = signBitmap?.let { bitmap ->
                            val bytes = bitmapToJpegBytes(bitmap)
                            bytes
                        }
                        // Zero or missing bytes take the empty path, which hides the overlay so
                        // the user can draw again or leave.
                        if ((signatureBytes?.size ?: 0) > 0) {
                            getPhotoPicker().submitImageBytes(
                                action = PhotoPicker_DataModel.ACTION.create,
                                application = PhotoPicker_DataModel.APPLICATION.property_agreement,
                                image = signBitmap?.let { bitmapToJpegBytes(it) }!!
                            )
                        } else {
                            if(isAdded){
                                loadingLayout4?.setVisibleOrGone(false)
                                this@AgreementSignFormViewController.showConfirmDialog(
                                    context = context,
                                    msg = requireContext().getString(R.string.form_empty),
                                    postiveButtonTitle = resources.getString(R.string.common_confirm)
                                )
                            }
                        }
                    }
                }
            }

            // The upload path sends the picked photos with their status map. Success comes back
            // through didSubmitPhotos, failure through didFailSubmitWithError.
            R.id.sign_upload -> {
                if (selectedPictures.size > 0) {
                    getPhotoPicker().submitPhotos(
                        action = PhotoPicker_DataModel.ACTION.create,
                        application = PhotoPicker_DataModel.APPLICATION.property_agreement,
                        images = selectedPictures,
                        uploadStatus = uploadStatus
                    )
                } else {
                    if(isAdded){
                        loadingLayout4?.setVisibleOrGone(false)
                        this@AgreementSignFormViewController.showConfirmDialog(
                            context = context,
                            msg = requireContext().getString(R.string.form_empty),
                            postiveButtonTitle = resources.getString(R.string.common_confirm)
                        )
                    }
                }
            }
        }
    }

    /**
     * One lambda shared by the back button, system back, dialogs and the error UI, so all of them
     * close the screen the same way.
     */
    private fun createPopAction(): () -> Unit {
        return { finishWithResult() }
    }

    /**
     * Posts a result to the caller and removes this screen. It returns early when detached or
     * while the loading overlay is still shown.
     */
    private fun finishWithResult() {
        if (!isAdded) {
            return
        }
        // This is true only when the overlay is GONE. A VISIBLE or INVISIBLE overlay blocks
        // closing.
        val progressVisible = loadingLayout4?.visibility == View.GONE
        if (progressVisible == false) {
            return
        }
        // A detail caller gets "didSubmit" with only the status. A list caller gets
        // "updateAgreementItem" with the status, the row position (0 if null) and the agreement
        // id.
        if (isDetail) {
            sendFragmentResult(
                "didSubmit",
                Bundle().apply {
                    putBoolean("status", submitted)
                }
            )
        } else {
            sendFragmentResult(
                "updateAgreementItem",
                Bundle().apply {
                    putBoolean("status", submitted)
                    putInt("position", listPosition ?: 0)
                    putString("agreementID", agreementId)
                }
            )
        }
        // Removes every fragment with removeAllFragments, including any open picker, before
        // popping this entry.
        removeAllFragments()
        parentFragmentManager.popBackStack()
    }

    /**
     * Success marks submitted before the dialog, so confirming it closes the screen with status
     * true.
     */
    override fun didSubmitSignForm(msg: String) {
        if (this.isAdded) {
            loadingLayout4?.setVisibleOrGone(false)
            submitted = true
            this@AgreementSignFormViewController.showConfirmDialog(
                context = context,
                msg = msg,
                postiveButtonTitle = resources.getString(R.string.common_confirm),
                positiveAction = createPopAction()
            )
        }
    }

    /**
     * Keeps contacts that need signing ("1") and have an empty, non-null signature picture list.
     * Each label is name and phone, and company name and role are added on a second line when
     * either is set.
     */
    override fun didRequestBySignForm(agreementSignView: AgreementSignView) {
        Log.i(logTag, "didRequestBySignForm - done")
        val checkBoxItems = ArrayList<CategoryItem>()
        // A missing or empty contact list gives an error dialog whose confirm button runs the pop
        // action.
        if ((agreementSignView.contacts?.size ?: 0) > 0) {
            contacts = agreementSignView.contacts
            agreementSignView.contacts?.forEach{
                if(it.needSign == "1"){
                    if(it.signature.pictures?.size == 0){
                        // Both company fields must be null or empty to use the one-line label. If
                        // either one is set, both appear on the second line.
                        if(it.companyName.isNullOrEmpty() && it.companyRole.isNullOrEmpty()){
                            checkBoxItems.add(CategoryItem(it.id, "${it.name} - ${it.phone}"))
                        }else{
                            checkBoxItems.add(CategoryItem(it.id, "${it.name} - ${it.phone}\n${it.companyName} - ${it.companyRole}"))
                        }
                    }
                }
            }

            this.checkBoxItems = checkBoxItems.toList()
            // If no contact still needs signing, the loading overlay is hidden so the screen can
            // be closed.
            if(this.checkBoxItems?.size?:0>1){
                showContactPicker(checkBoxItems)
            }else if(this.checkBoxItems?.size?:0 == 1){
                // With exactly one signer, that contact is chosen without a dialog, its ID needs
                // are applied, and the overlay is hidden.
                this.checkBoxItems?.get(0)?.let{
                    selectedContact = Pair(it.id ?: "", it.name ?: "")
                    contacts?.firstOrNull { c -> c.id == it.id }
                        ?.let { c -> applyContact(c) }
                    nameText?.text = it.name
                }
                loadingLayout4?.setVisibleOrGone(false)
            }else{
                loadingLayout4?.setVisibleOrGone(false)
            }
        } else {
            showConfirmDialog(
                context = requireContext(),
                title = getString(R.string.error),
                msg = getString(R.string.common_no_something, getString(R.string.contactInfo)),
                postiveButtonTitle = getString(R.string.common_confirm),
                positiveAction = createPopAction()
            )
        }
    }

    /**
     * Shows a list dialog that can only be left by choosing a contact or by its single button, so
     * a contact is always chosen before signing.
     */
    fun showContactPicker(checkBoxItems: List<CategoryItem>) {
        if(checkBoxItems.size>0){
            val inflater = LayoutInflater.from(requireContext())
            val view: View = inflater.inflate(R.layout.custom_dialog_picker, null)
            val typeListView: RecyclerView = view.findViewById(R.id.rv_item)
            view.findViewById<TextView>(R.id.tv_custom_alert_dialog_title).text = resources.getString(R.string.form_please_choose) + " " +this.getPartyLabel()
            typeListView.layoutManager = LinearLayoutManager(requireContext())
            typeListView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            val adapter = FilterPickerAdapter(
                requireContext(),
                checkBoxItems,
                false,
            )
            typeListView.adapter = adapter
            val alertDialog = AlertDialog.Builder(requireContext())
                .setView(view)
                .create()
            // The only button is the positive one, labelled cancel. It hides the overlay first,
            // because finishWithResult ignores the pop while the overlay shows.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.common_cancel)) { _, _ ->
                loadingLayout4?.setVisibleOrGone(false)
                createPopAction().invoke() }
            // Touching outside and pressing back don't close this dialog, so the user must pick or
            // cancel.
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.setCancelable(false)
            val rcv = typeListView.adapter as FilterPickerAdapter
            // A tap sets the name, the selected contact and any ID requirement, then hides the
            // overlay and closes the dialog, which enables the submit path.
            rcv.setItemCallbacks(object : DialogItemCallbacks<CategoryItem> {
                override fun onItemClick(itemView: View, position: Int, item: CategoryItem) {
                    Log.i(logTag, "item - ${item.name}")
                    nameText?.text = item.name
                    selectedContact = Pair(item.id ?: "", item.name ?: "")
                    contacts?.firstOrNull { c -> c.id == item.id }
                        ?.let { c -> applyContact(c) }
                    loadingLayout4?.setVisibleOrGone(false)
                    alertDialog.dismiss()
                }
            })
            alertDialog.show()
        }
    }

    /**
     * For AGREEMENTLA contacts whose HKID, passport and company number are all present but empty,
     * it shows the ID field and sets the document type. Null fields don't count as empty, so any
     * other contact hides the field.
     */
    fun applyContact(contact: Contact2?){
        if (formType == AgreementFormKey.SIGNFORMTYPE.AGREEMENTLA.tag && contact != null
            && contact.hkid?.isEmpty() == true && contact.passportNo?.isEmpty() == true && contact.companyNo?.isEmpty() == true
        ) {
            needsIdInput = true
            idInputLayout?.let { til ->
                til.visibility = View.VISIBLE
                // isCompany "0" means a person: the HKID/passport choice appears, and HKID is
                // chosen only when idType is "hkid". Any other isCompany value asks for a company
                // number, and the type choice is left as it is.
                val hintText = if (contact.isCompany == "0") {
                    noTypeGroup?.visibility = View.VISIBLE
                    if(contact.idType=="hkid"){
                        noTypeGroup?.check(R.string.agreement_contact_hkid)
                        noType = NO_TYPE.hkid
                        til.resources.getString(R.string.agreement_contact_doc_no,til.resources.getString(R.string.agreement_contact_hkid))
                    }else{
                        noTypeGroup?.check(R.string.agreement_contact_passport)
                        noType = NO_TYPE.passportno
                        til.resources.getString(R.string.agreement_contact_doc_no,til.resources.getString(R.string.agreement_contact_passport))
                    }
                } else {
                    noType = NO_TYPE.companyno
                    til.resources.getString(R.string.agreement_contact_company_no)
                }

                til.hint = hintText
                // The watcher reads noType each time the text changes, so a later radio change
                // takes effect without a new watcher. A new watcher is added on every applyContact
                // call.
                til.editText?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        val text = s.toString()
                        // HKID shows an error only for non-empty text that fails validateHkid.
                        // Passport and company number show an error when the text is blank. These
                        // are hints only: submitSign checks again before submitting.
                        when (noType) {
                            NO_TYPE.hkid -> {
                                if (text.trim().isNotEmpty()) {
                                    if (!validateHkid(text.uppercase(Locale.ROOT))) {
                                        til.helperText = til.resources.getString(
                                            R.string.form_invalid,
                                            til.resources.getString(
                                                R.string.agreement_contact_doc_no,
                                                til.resources.getString(R.string.agreement_contact_hkid)
                                            )
                                        )
                                        return
                                    } else {
                                        til.helperText = null
                                        return
                                    }
                                }
                            }

                            NO_TYPE.passportno -> {
                                if (text.trim().isNotEmpty()) {
                                    til.helperText = null
                                    return
                                } else {
                                    til.helperText = til.resources.getString(
                                        R.string.form_invalid,
                                        til.resources.getString(
                                            R.string.agreement_contact_doc_no,
                                            til.resources.getString(R.string.agreement_contact_passport)
                                        )
                                    )
                                    return
                                }
                            }

                            NO_TYPE.companyno -> {
                                if (text.trim().isNotEmpty()) {
                                    til.helperText = null
                                    return
                                } else {
                                    til.helperText = til.resources.getString(
                                        R.string.form_invalid,
                                        til.resources.getString(R.string.agreement_contact_company_no)
                                    )
                                    return
                                }
                            }
                            else ->{}
                        }
                    }

                    override fun afterTextChanged(s: Editable) {

                    }
                })
            }
        } else {
            idInputLayout?.visibility = View.GONE
        }
    }

    /**
     * Load or send failure: it hides the overlay first so the cancel action can close the screen,
     * then passes the message and code to showError.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementSignFormDataModel.TAG?
    ) {
        loadingLayout4?.setVisibleOrGone(false)
        // Cancelling the error dialog closes the whole screen, not just the dialog.
        cancelAction = createPopAction()
        showError(errorMsg, errorCode)
    }

    /**
     * Upload or submit failure: in-progress entries become "FAIL", so their Uris are no longer
     * marked as uploading.
     */
    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        Log.e(logTag, "didFailSubmitWithError - $errorMsg")
        uploadStatus = uploadStatus.mapValues { entry ->
            when (entry.value) {
                "PROGRESS" -> "FAIL"
                else -> entry.value
            }
        }.toMutableMap()
        if (isAdded) {
            loadingLayout4?.setVisibleOrGone(false)
            // Offers a retry, which reopens the picker through createPickerAction, or a cancel,
            // which closes the screen. The overlay is already hidden, so the cancel path is not
            // blocked.
            showConfirmDialog(
                context = requireContext(),
                title = getString(R.string.photoPicker_upload_error),
                msg = errorMsg,
                iconResId = R.drawable.cloud_cross,
                postiveButtonTitle = resources.getString(R.string.furniture_form_picture_upload_again),
                negativeButtonTitle = resources.getString(R.string.common_cancel),
                positiveAction = createPickerAction(),
                negativeAction = createPopAction()
            )
        }
    }
}
