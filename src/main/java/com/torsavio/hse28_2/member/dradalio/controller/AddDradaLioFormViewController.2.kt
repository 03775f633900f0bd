package com.torsavio.hse28_2.member.dradalio.controller

import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import reporting.ErrorReporter
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement as k_2
import com.thejuki.kformmaster.model.FormTextViewElement as v0_2
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.swipe.ActionRunner
import formbuilder.FormBuilder
import app.search.AppNavigation
import insets.EdgeInsets

class AddDradaLioFormViewController: ErrorHandlingFragment(), DradaLioFormDataModelDelegate, DradaLioActionDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, AutoTextPopup_ViewControllerDelegate, MemberLoginViewControllerDelegate {
    var adId: String? = null
    var photoSelections: MutableList<MutableMap<Uri, Int>> = mutableListOf<MutableMap<Uri, Int>>()
    var uploadIndex: Int = 0
    var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    var photoPickerModel: PhotoPicker_DataModel? = null
    var appLang: String? = null
    var attachments: List<SelectableItem>? = null
    var actionDataModel: DradaLioActionDataModel? = null
    var hasSubmitted: Boolean = false

    val maxRemarkLength: Int
    val logTag: String = this::class.java.simpleName

    private fun setupViews() {
        binding.toolbar.tvToolBarTitle.text = getLocalizedString(R.string.member_provide_trans_news_add)

        val toolbarSubtitle = binding.toolbar.tvToolBarSubTitle
        toolbarSubtitle.setTextOrHide("")
        binding.toolbar.btnToolBarBack.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getCompletionCallback(this@AddDradaLioFormViewController).invoke()
            }
        })

        val helpButton = binding.toolbar.btnToolBarAction
        helpButton.visibility = View.VISIBLE
        helpButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The help/action button does something only when both isReadOnly and canSubmit
                // hold. It then shows the loading overlay before refreshing the panel.
                if (isReadOnly(this@AddDradaLioFormViewController) && canSubmit(this@AddDradaLioFormViewController)) {
                    getNewsItem(this@AddDradaLioFormViewController).flLoading.setVisibleOrGone(true)
                    refreshPanel(this@AddDradaLioFormViewController)
                }
            }
        })

        // These two choices carry the BUY and RENT tags as their values, and neither starts
        // selected.
        attachments = listOf(
            SelectableItem(Property_Key.BuyRent.BUY.tag, getString(R.string.trans_news_form_sold), false),
            SelectableItem(Property_Key.BuyRent.RENT.tag, getString(R.string.trans_news_form_rental), false)
        )

        ActionRunner().execute(createPopAction())

        // The listener is created once and kept in a field so the same instance can be handed to
        // the parent fragment manager. It is attached only while the fragment is added, because
        // parentFragmentManager throws otherwise.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            onBackStackChanged(this)
        }
        if (isAdded) {
            parentFragmentManager.n(backStackListener!!)
        }
        binding.recyclerView.apply {
            layoutManager = CustomLinearLayoutManager(requireContext())
            m(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Only real vertical movement counts. A dy of 0 comes from layout passes, not
                    // scrolling, and must not clear focus or hide the keyboard.
                    if (dy != 0) {
                        val fragment = this@AddDradaLioFormViewController
                        fragment.requireView().clearFocus()
                        fragment.hideKeyboardForFragment()
                        try {
                            // The cast assumes the list still uses CustomLinearLayoutManager. Any
                            // failure here is sent to the error reporter so the scroll itself is
                            // never broken by it.
                            val cl = recyclerView.layoutManager as CustomLinearLayoutManager
                            val visibleItemCount = cl.itemCount
                            val lastVisibleItem = cl.U1()
                            // Haptic feedback when the list reaches its top or bottom
                            if ((cl.P1() == 0 || lastVisibleItem + 1 == visibleItemCount) && fragment.isAdded) {
                                fragment.requireView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                            }
                        } catch (e: Exception) {
                            ErrorReporter.getInstance().recordException(e)
                        }
                    }
                }
            })
        }

        // The form is reloaded first, and only then are the date text fields filled with the
        // current time, so the fields already exist when the text is set.
        CoroutineScope(Dispatchers.Main).launch {
            reloadForm(this@AddDradaLioFormViewController)
            withContext(Dispatchers.Main) {
                TransactionDateTextUpdater(this@AddDradaLioFormViewController).setCurrentTimeTextToAllTextFieldFound()
            }
        }
    }

    /**
     * The returned lambda checks isAdded when it runs, not when it is made, so a redirect that
     * fires after the fragment is detached does nothing.
     */
    private fun createRedirectAction(redirectTo: AppNavigation): () -> Unit = {
        if (isAdded) {
            val fragmentManager = parentFragmentManager
            redirectTo.navigateToPage(R.id.fl_container, fragmentManager, delegate = this@AddDradaLioFormViewController)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(adId: String): AddDradaLioFormViewController {
            return AddDradaLioFormViewController().apply {
                arguments = Bundle().apply {
                    putString("adId", adId)
                }
            }
        }

        @JvmStatic
        fun setupPlainHeader(header: TextViewFormField) {
            header.e0(false)
        }

        @JvmStatic
        fun setupAgencyTitleField(controller: AddDradaLioFormViewController, field: FormCustomEditTextElement) {
            field.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_agency_title))
                n0("(${controller.getLocalizedString(R.string.form_please_enter)})")
                i0(Gravity.END)
                e0(true)
                y0(true)
                j1(true)
                G0(false)
                x0(1)
                q0(EditorInfo.IME_ACTION_DONE)
                U0(controller.appLang)
            }

            field.T().add { s, element ->
                onAgencyTitleChanged(field, controller, s, element)
            }
        }

        @JvmStatic
        fun onAgencyTitleChanged(field: FormCustomEditTextElement, controller: AddDradaLioFormViewController, s: String?, element: a_2<String>) {
            // The field's X0 flag follows whether the text is non-empty. A null text counts as
            // length 0.
            field.X0((s?.length ?: 0) > 0)
            Log.i(controller.logTag, "saleable_area: " + s)
            // Once text is present, the element's k0 state is cleared with null. Emptying the
            // field again does not set it back here.
            if (!s.isNullOrEmpty()) {
                element.k0(null)
            }
        }

        @JvmStatic
        fun setupApprovalHeader(controller: AddDradaLioFormViewController, header: TextViewFormField) {
            header.z0(controller.getLocalizedString(R.string.trans_news_form_approval_pic_form_desc))
            header.e0(false)
        }

        @JvmStatic
        fun onSaleableAreaChanged(field: FormCustomEditTextElement, controller: AddDradaLioFormViewController, s: String?, element: a_2<String>) {
            field.X0((s?.length ?: 0) > 0)

            Log.i(controller.logTag, "saleable_area: " + s)
            if (!s.isNullOrEmpty()) {
                element.k0(null)
            }
        }

        @JvmStatic
        fun setupAgencyField(controller: AddDradaLioFormViewController, field: FormCustomEditTextElement) {
            field.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_agency))
                n0("(${controller.getLocalizedString(R.string.form_please_enter)})")
                i0(Gravity.END)
                e0(true)
                y0(true)
                j1(true)
                G0(false)
                x0(1)
                q0(EditorInfo.IME_ACTION_DONE)
                U0(controller.appLang)
            }

            field.T().add { s, element ->
                onSaleableAreaChanged(field, controller, s, element)
            }
        }

        @JvmStatic
        fun setupBranchField(controller: AddDradaLioFormViewController, field: FormCustomEditTextElement) {
            field.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_branch))
                n0("(${controller.getLocalizedString(R.string.form_please_enter)})")
                i0(Gravity.END)
                e0(true)
                y0(true)
                G0(false)
                x0(1)
                q0(EditorInfo.IME_ACTION_DONE)
                U0(controller.appLang)
            }

            field.T().add { s, element ->
                onBranchChanged(field, controller, s, element)
            }
        }

        @JvmStatic
        fun onBranchChanged(field: FormCustomEditTextElement, controller: AddDradaLioFormViewController, s: String?, element: a_2<String>) {
            field.X0((s?.length ?: 0) > 0)
            Log.i(controller.logTag, "saleable_area: $s")
            if (!s.isNullOrEmpty()) {
                element.k0(null)
            }
        }

        @JvmStatic
        fun setupProviderHeader(controller: AddDradaLioFormViewController, header: TextViewFormField) {
            header.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_provider))
                e0(false)
                G0(false)
            }
        }

        @JvmStatic
        fun setupViewField(controller: AddDradaLioFormViewController, field: FormCustomEditTextElement) {
            field.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_view))
                n0("(${controller.getLocalizedString(R.string.form_please_enter)})")
                i0(Gravity.END)
                e0(true)
                G0(false)
                x0(1)
                q0(EditorInfo.IME_ACTION_DONE)
                U0(controller.appLang)
            }

            field.T().add { s, element ->
                onAreaTextChanged(field, controller, s, element)
            }
        }

        @JvmStatic
        fun onAreaTextChanged(field: FormCustomEditTextElement, controller: AddDradaLioFormViewController, s: String?, element: a_2<String>) {
            field.X0((s?.length ?: 0) > 0)

            Log.i(controller.logTag, "build_area: " + s)
            if (!s.isNullOrEmpty()) {
                element.k0(null)
            }
        }

        @JvmStatic
        fun setupOthersHeader(controller: AddDradaLioFormViewController, header: TextViewFormField) {
            header.apply {
                z0(controller.getLocalizedString(R.string.trans_news_form_others))
                e0(false)
                G0(false)
            }
        }

        @JvmStatic
        fun setupOthersField(controller: AddDradaLioFormViewController, form: FormBuilder, field: k_2) {
            field.apply {
                f0(false)
                n0(controller.getLocalizedString(R.string.trans_news_form_others_hint))
                i0(Gravity.START)
                e0(false)
                x0(20)
                // The remark's length limit and the counter's denominator both come from
                // maxRemarkLength, so the two always agree.
                w0(controller.maxRemarkLength)
                j0(true)
                G0(false)
                q0(EditorInfo.IME_FLAG_NO_ENTER_ACTION)
                s0(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            }

            field.T().add { s, element ->
                onRemarkChanged(controller, form, s, element)
            }
        }

        @JvmStatic
        fun onRemarkChanged(controller: AddDradaLioFormViewController, form: FormBuilder, s: String?, element: a_2<String>) {
            // Updates the shared counter element on every edit. For example, 35 characters with a
            // limit of 200 shows "35/200".
            element.a0((s?.length ?: 0) > 0)
            Log.i(controller.logTag, "rooms: " + s)
            // Assumes the form contains an element at FormTag.remarkCounter.ordinal that is a
            // v0_2. Otherwise the cast throws.
            val counter = form.getFormElement(FormTag.remarkCounter.ordinal) as v0_2
            counter.E0("${s?.length ?: 0}/${controller.maxRemarkLength}")
        }

        @JvmStatic
        fun setupRemarkCounter(controller: AddDradaLioFormViewController, element: v0_2) {
            val grey = Color.GRAY
            element.apply {
                i0(Gravity.END)
                e0(true)
                B0(grey)
                A0(grey)
                G0(false)
                // Starts at zero characters so the counter is correct before the first edit.
                E0("0/${controller.maxRemarkLength}")
                j0(false)
                y0(false)
                v0(EdgeInsets(16, 3, 16, 0))
            }

            // A no-op listener: the counter is display only and does nothing when its own value
            // changes.
            element.T().add { _, _ -> }
        }

        @JvmStatic
        fun runApprovalPhotoCheck(controller: AddDradaLioFormViewController) {
            controller.checkApprovalPhotos()
        }

        @JvmStatic
        fun onDialogCancelClick(dialog: DialogInterface, which: Int) {}

        @JvmStatic
        fun onDialogCloseClick(dialog: DialogInterface, which: Int) {}

        // Re-queues every failed photo upload and starts uploading again from the first one
        @JvmStatic
        fun retryFailedUploads(controller: AddDradaLioFormViewController, imageElement: ImagePickerFormElement, dialog: DialogInterface, which: Int) {
            // The upload queue is rebuilt from scratch: photoSelections ends up holding only the
            // failed photos, one single-entry map each, and uploadIndex restarts at the first of
            // them.
            controller.photoSelections.clear()
            controller.uploadIndex = 0
            val statusMap = LinkedHashMap<Uri, String>()
            // Rebuilds the status map in the original order (LinkedHashMap), turning each "FAIL"
            // entry that still has a known image index into "PROGRESS" and leaving every other
            // status as it was.
            for ((uri, status) in imageElement.uploadStatus) {
                if (status == "FAIL") {
                    val index = imageElement.imageIndexes[uri]
                    // A failed uri with no entry in imageIndexes is dropped from the new status
                    // map altogether, since the continue below skips it, so it is neither retried
                    // nor shown.
                    if (index != null) {
                        statusMap[uri] = "PROGRESS"
                        controller.photoSelections.add(mutableMapOf(uri to index))
                    }
                    continue
                }
                statusMap[uri] = status
            }
            // The element gets the new map before it is told to refresh, so the refresh shows the
            // retried photos as in progress.
            imageElement.uploadStatus = statusMap
            imageElement.onUploadStatusChanged?.invoke()
            // Only the selection at uploadIndex (the first retried photo) is sent here. If no
            // photo had failed with a known index, photoSelections is empty and indexing it at 0
            // throws IndexOutOfBoundsException.
            controller.photoPickerModel?.uploadPhotos(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.transNews,
                controller.photoSelections[controller.uploadIndex],
                statusMap
            )
        }

        @JvmStatic
        fun onBackStackChanged(controller: AddDradaLioFormViewController) {
            if (controller.isAdded) {
                val fragments = controller.parentFragmentManager.fragments
                // Entries tagged "com.bumptech.glide.manager" are skipped so that Glide's own
                // fragment is never taken for the top screen. last() throws NoSuchElementException
                // if only such entries remain.
                val tag = fragments.filter { it.tag != "com.bumptech.glide.manager" }.last().tag
                // The pop action runs again only when this form is the topmost remaining fragment,
                // meaning the user has come back to it after a page above was popped.
                if (tag == controller.logTag) {
                    Log.i(controller.logTag, controller.logTag + " addOnBackStackChangedListener - fragmentIndex isLast:" + tag)
                    ActionRunner().execute(controller.createPopAction())
                }
            }
        }

        @JvmStatic
        fun removePhoto(map: MutableMap<Uri, Int>, deleteuri: Uri, s: Int) {
            map.remove(deleteuri)
        }

        @JvmStatic
        fun invokeListener(function: (Any?, Any?) -> Any?, first: Any?, second: Any?) {
            function.invoke(first, second)
        }
    }
}
