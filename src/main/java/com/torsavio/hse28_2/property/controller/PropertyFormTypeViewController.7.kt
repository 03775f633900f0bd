package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.i_2
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.UploadItem
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import payment.RenewPayInfo
import pdfupload.PdfAdapter
import model.status.FormStatus

class PropertyFormTypeViewController : ErrorHandlingFragment(), PropertyDataModelDelegate, Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte , PropertyCompanyFormViewControllerDelegte , PropertyContactFormViewControllerDelegte ,
    MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate, PDFUploadDataModelDelegate,
    ShoppingCartViewControllerDelegate {
    var uriPathMap : Map<Uri, String>
    val uriIndexMap : Map<Uri, Int>
    var uploadItems: List<UploadItem>

    var minPhotoCount : Int? = null
    var currentFormIndex : Int? = null

    @SuppressLint("Range")
    val activityResultLauncher: ActivityResultLauncher<Intent>

    val logTag46: String
    val maxPhotoSize: Int
    var photoItems: List<CategoryItem2>

    var itemsSecondary: List<CategoryItem2>
    var homeadsPackages: List<PropertyPackage>? = null
    var adPackages: List<PropertyPackage>? = null
    var optionItems: List<CategoryItem2>? = null

    var dateTextView: TextView? = null
    var formAdapter: FormStatus? = null
    var formDelegateState: RenewPayInfo? = null
    val maxPhotoCount: Int

    /**
     * The pop action is built on first use rather than at construction time, so it can rely on
     * state that only exists once the fragment is running.
     */
    val popAction: () -> Unit by lazy { createPopAction() }

    var dismissCallback: (() -> Unit)? = null
    var onCancelCallback: (() -> Unit)? = null

    var propertyInfo: PropertyFormInfo? = null
    var selectedAdPlan: String? = null

    private fun newHtmlViewController(): HtmlViewController{
        return HtmlViewController.getInstance()
    }

    var propertyTypeName: String? = null

    var headerLayout2: LinearLayout?=null
    var footerLayout : RelativeLayout? = null
    var titleText : TextView? = null
    var errorLabel : TextView? = null
    var errorTextView : TextView? = null
    var tipsTextView : TextView? = null

    fun setupActiveLabel(
        controller: PropertyFormTypeViewController,
        activeLabel: PickerFormElement
    )
    {
        activeLabel.z0(controller.getString(R.string.property_list_landlord_upload_doc))

        val notesTitle = controller.getString(R.string.property_form_tNc_notes)
        val uploadDocTitle = controller.getString(R.string.property_list_landlord_upload_doc)
        // The second placeholder argument is filled with an empty string, so only the photo count
        // appears in the reminder.
        val reminder = String.format(
            controller.getString(R.string.photoPicker_reminder),
            controller.maxPhotoCount.toString(),
            ""
        )
        activeLabel.setNotes(Pair(notesTitle, Pair(uploadDocTitle, reminder)))

        val tipsTitle = controller.getString(R.string.property_list_landlord_upload_doc)
        val tipsRemark = controller.getString(R.string.property_list_landlord_upload_doc_remark)
        // The tips header is a fixed string literal, while the title and remark come from
        // resources.
        activeLabel.setTips(Pair("\u63d0\u793a", Pair(tipsTitle, tipsRemark)))

        activeLabel.G0(false)

        activeLabel.T().add { s, a_ ->
            onActiveLabelChanged(controller, s, a_)
        }
    }

    fun onActiveLabelChanged(
        controller: PropertyFormTypeViewController,
        s: String?,
        element: a_2<*>
    ) {
        Log.i(controller.logTag46, "upload_doc activeLabel")
    }

    fun setupLocalOrOverseaSegment(
        controller:PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        cusSegmented: RadioButtonField
    )
    {

        cusSegmented.i0(Gravity.LEFT or Gravity.START)

        cusSegmented.f0(false)

        cusSegmented.e0(true)

        cusSegmented.Z(false)

        val item1: SelectableItem = SelectableItem(
            "LOCAL",
            resources.getString(R.string.property_list_local)
        )

        // OVERSEA starts selected only when the loaded property is marked overseas. With no
        // property info it falls back to false, which leaves LOCAL as the default.
        val item2: SelectableItem = SelectableItem(
            "OVERSEA",
            resources.getString(R.string.property_list_oversea),
            false,
            controller.propertyInfo?.getIsOversea() ?: false
        )


        cusSegmented.options = listOf(
            item1, item2
        )

        cusSegmented.T().add { s, a_ ->
            onLocalOrOverseaChanged(controller, formBuilder, s, a_)
        }

    }

    fun onLocalOrOverseaChanged(
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        s: String?,
        element: a_2<*>
    ) {
        Log.i(controller.logTag46, "LocalOrOversea: " + s)
        // The property type list is fetched again from the current sell-or-rent value and the new
        // region, because the available types depend on both.
        controller.getPropertyTypes(
            (formBuilder.getElement(FormTag.SellOrRent.ordinal) as RadioButtonField).S(),
            s
        )
    }

    private fun setupTypeHeader(
        controller:PropertyFormTypeViewController,
        requiredHeader: FormHeaderElement
    ) 
    {


        requiredHeader.z0(resources.getString(R.string.property_list_type))

        requiredHeader.e0(false)

        requiredHeader.Z(false)

        requiredHeader.setEnabled(false)

    }

    fun setupPhotoPicker(
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        newPhotoPicker: ImagePickerFormElement
    )
    {

        newPhotoPicker.e0(false)

        newPhotoPicker.Z(false)

        newPhotoPicker.setEnabled(true)

        // Up to three images are allowed. The column count below is set from maxPhotoCount, and
        // the upload limit check and the picker cap read it back from there.
        newPhotoPicker.setMaxImages(3)

        newPhotoPicker.setSingleChoice(true)

        newPhotoPicker.setLabelText(requireContext().resources.getString(R.string.photoPicker_add,requireContext().resources.getString(R.string.common_picture_or_PDF)))

        newPhotoPicker.setColumnCount(controller.maxPhotoCount)

        newPhotoPicker.G0(false)

        newPhotoPicker.T().add { s, a_ ->
            onUploadClicked(controller ,newPhotoPicker,formBuilder, s, a_)
        }
    }

    fun onUploadClicked(
        controller: PropertyFormTypeViewController,
        imagePicker: ImagePickerFormElement,
        formBuilder: FormBuilder,
        s:String?, element: a_2<*>)
    {
        currentFormIndex = element.H()
        // The upload element's ordinal is stored as the minimum here and passed to canAddUpload
        // below, so the check runs against that element's position rather than a fixed photo
        // count.
        minPhotoCount = FormTag.LandlordUploadPDF.ordinal
        if(canAddUpload(element.H(),FormTag.LandlordUploadPDF.ordinal)) {
            // In single-choice mode the user first picks between pictures and a PDF; otherwise the
            // photo picker opens directly.
            if (imagePicker.getSingleChoice()) {
                // Let the user choose between pictures and a PDF
                AlertDialog.Builder(this.requireContext())
                    .setTitle(resources.getString(R.string.common_choose_file_type))
                    .setPositiveButton(resources.getString(R.string.common_picture)) { dialog, which ->
                        onPictureChosen(controller, imagePicker, formBuilder, dialog, which)
                    }

                    .setNegativeButton(resources.getString(R.string.common_PDF)) { dialog, which ->
                        openPdfDocumentPicker(controller, dialog, which)
                    }
                    .setCancelable(true)
                    .create()
                    .show()
            } else {
                var activity = requireActivity()
                // The picker opens only once photo permission is granted; if not, nothing is shown
                // and the tap has no effect.
                if (ensurePhotoPermission(activity)) {
                    if (canOpenPicker()) {
                        val parbator = PickerFragment()
                        parbator.setDelegate(controller)
                        parbator.maxSelection = imagePicker.getColumnCount()
                        parbator.setMultiSelect(false)
                        parbator.selectedItems =
                            (imagePicker.getImageCountProvider()?.invoke()!!)
                        // The add-image hook runs before the picker fragment replaces the
                        // container, so any state it prepares exists when the picker appears.
                        imagePicker.getOnAddImage()?.invoke()
                        replaceFragment(
                            R.id.property_form_fragment_container,
                            parbator,
                            controller.childFragmentManager
                        )
                    }
                }
            }

        } else {
            // Once the upload limit is reached, a message gives the limit instead of opening a
            // picker.
            controller.showMessageDialog(
                requireContext(),
                null,
                resources.getString(
                    R.string.common_upload_max,
                    imagePicker.getColumnCount().toString()
                ),
                null,
                resources.getString(R.string.common_confirm)
            )
        }

    }

    private fun setupPropertyTypeDropDown(
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        dropDown: g0_2
    ) {

        dropDown.z0(getString(R.string.property_list_type))

        dropDown.e0(false)

        dropDown.Y0(getString(R.string.property_list_type))

        // The empty-id category is the "please choose" placeholder. Its id can't match a real
        // type, so no type counts as picked until the user chooses one.
        dropDown.E0(
            Category(
                "",
                "(" + getString(R.string.form_please_choose) + ")",
                null,
                null,
                null,
                null
            )
        )

        dropDown.F0(ContextCompat.getColor(requireContext(), R.color.color_LightGray))

        dropDown.y0(true)

        dropDown.G0(true)

        dropDown.j0(false)

        dropDown.T().add { category: Category?, element: a_2<*>
            ->  onPropertyTypeChanged(dropDown, controller, formBuilder, category, element)
        }


    }

    private fun onPictureChosen(
        controller: PropertyFormTypeViewController,
        imagePicker: ImagePickerFormElement,
        formBuilder: FormBuilder,
        dialog: DialogInterface,
        which: Int
    ) {


        var activity = requireActivity()
        if (ensurePhotoPermission(activity)) {
            if (canOpenPicker()) {
                val parbator = PickerFragment()
                parbator.setDelegate(controller)
                // Leave room for the PDFs already in the upload list
                val pdfAdapter = (formBuilder.getElement(FormTag.LandlordUploadPDF.ordinal) as (FormUploadPDFElement))
                    .getRecyclerView()?.adapter as? PdfAdapter.ItemsAdapter
                // Caps the picker at the image limit minus the PDFs already in the upload list, so
                // pictures and PDFs share one budget. With a limit of 3 and 1 PDF listed, the
                // picker allows 2; with no adapter yet, the full 3 is allowed.
                parbator.maxSelection =
                    imagePicker.getColumnCount() - (pdfAdapter?.getItems()?.size ?: 0)
                parbator.setMultiSelect(false)
                parbator.selectedItems =
                    (imagePicker.getImageCountProvider()?.invoke()!!)
                imagePicker.getOnAddImage()?.invoke()
                replaceFragment(
                    R.id.property_form_fragment_container,
                    parbator,
                    controller.childFragmentManager
                )
            }
        }
    }

    private fun openPdfDocumentPicker(
        controller: PropertyFormTypeViewController,
        dialog: DialogInterface,
        which: Int
    ) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        // The document picker is limited to PDFs; the result comes back through
        // activityResultLauncher.
        intent.type = "application/pdf"
        controller.activityResultLauncher.launch(intent)
    }

    private fun onPropertyTypeChanged(
        dropdown: g0_2,
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        category: Category?,
        element: a_2<*>
    ) {
        val id = category?.getId()
        val isSub = category?.getSubCategories()
        println("PropertyType: $category  id:- $id - isSub:$isSub")
        // Once a real choice is made, the text turns black, replacing the light-gray placeholder
        // colour set at setup.
        dropdown.F0(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_black
            )
        )

        // A type with sub-categories enables the sub-type dropdown and fills it with them. The
        // new-lots choice is then cleared and disabled, because the sub-type, not the parent type,
        // decides the lots rule.
        if ((category?.getSubCategories()?.size?:0) > 0) {
            val subProperty = formBuilder.getElement(FormTag.SubPropertyType.ordinal) as (g0_2)

            subProperty.G0(true)

            subProperty.Y0(category?.getName())


            subProperty.Z0(category?.getSubCategories())
            val tv = subProperty.m() as? i_2
            tv?.text = "(" + getString(R.string.form_please_choose) + ")"

            subProperty.F0(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_LightGray
                )
            )

            // The cancel callback runs when the sub-type list is reset, so any state that depends
            // on the earlier sub-type can be undone.
            onCancelCallback?.invoke()

            val r_ = formBuilder.getElement(FormTag.NewLots.ordinal) as (RadioButtonField)

                r_.setEnabled(false)
                r_.E0("")

                r_.setSelectedValue("")
                r_.b()

        } else {
            // A type with no sub-categories hides the sub-type dropdown and resets it to the
            // placeholder, so a value chosen under an earlier type can't remain selected.
            val subProperty = formBuilder.getElement(FormTag.SubPropertyType.ordinal) as (g0_2)

            subProperty.G0(false)

            subProperty.Z0(null)

            subProperty.E0(
                Category(
                    "",
                    "("+getString(R.string.form_please_choose)+")",
                    null,
                    null,
                    null,
                    null
                )
            )

            subProperty.F0(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_LightGray
                )
            )

            val tv = subProperty.m() as? i_2
            tv?.text = "("+getString(R.string.form_please_choose)+")"

            Log.i(logTag46, "newValue: \n" +
                    "name:${category?.getName()}" +
                    "  \nmaintype:${category?.getMainType()}" +
                    "  \nis_must_singlelots:${category?.getIsMustSingleLots()}" +
                    "  \nis_must_newlots:${category?.getIsMustNewLots()}")

            val r_ = formBuilder.getElement(FormTag.NewLots.ordinal) as (RadioButtonField)

            var _isMustSingleLots = category?.getIsMustSingleLots()

            var _isMustNewLots = category?.getIsMustNewLots()

            // Only when both flags are "0" is the lots choice left free. A single-lots rule of "1"
            // wins over a new-lots rule of "1" because it is checked first. A missing or null flag
            // matches none of the branches, so the radio keeps its previous state.
            if ( _isMustSingleLots.equals("0") &&
                _isMustNewLots.equals("0")
            ) {

                r_.E0("")
                r_.setSelectedValue("")
                r_.b()
                r_.setEnabled(true)

            } else if (_isMustSingleLots.equals("1")) {

                // A single-lots rule forces the value "0" and its label and locks the field; the
                // value codes and the label strings are set together so they stay in step.
                r_.E0("0")
                r_.setSelectedValue(resources.getString(R.string.property_list_islots_one))
                r_.setEnabled(false)
                r_.k0(null)

            } else if (_isMustNewLots.equals("1")) {

                // A new-lots rule forces the value "1" with the label for more than one lot, and
                // locks the field.
                r_.E0("1")
                r_.setSelectedValue(resources.getString(R.string.property_list_islots_morethanone))
                r_.setEnabled(false)
                r_.k0(null)

            }
        }
    }

    fun setupSubPropertyTypeDropDown(
        context: Context,
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        dropDown: g0_2
    ) {
        dropDown.B0(ContextCompat.getColor(context, R.color.color_Gray))

        dropDown.e0(false)

        dropDown.y0(true)

        dropDown.G0(false)

        dropDown.E0(
            Category(
                "",
                "(" + controller.getString(R.string.form_please_choose) + ")",
                null,
                null,
                null,
                null
            )
        )

        dropDown.F0(ContextCompat.getColor(controller.requireContext(), R.color.color_LightGray))

        // This second e0 call overrides the false set a few lines above, so the element ends up
        // with true.
        dropDown.e0(true)

        dropDown.T().add { category: Category?, element: a_2<*>
            -> onSubPropertyTypeChanged(dropDown, controller, formBuilder, category, element)
        }
    }

    private fun setupUploadPdfElement(
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        uploadPDF: FormUploadPDFElement
    )
    {
        uploadPDF.z0(resources.getString(R.string.common_upload_pdf))

        uploadPDF.e0(false)

        uploadPDF.setStatus(getString(R.string.property_list_agency_add))

        uploadPDF.setUploading(true)

        uploadPDF.T().add { s, a_ ->
            onUploadPdfChanged(uploadPDF, formBuilder, controller, s, a_)
        }
    }
}
