package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.ContainerFormItem
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import app.form2.PdfFile
import app.listing.form.FormInputs
import app.listing.form.PicFormItem
import hk.com.squarefoot.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.status.FormStatus
import formbuilder.FormBuilder

class PropertyFormTypeViewController : Fragment() {

    /**
     * This fills the form once setup finishes. It does nothing if the fragment is no longer
     * attached, because resources and requireContext() need a host.
     */
    private fun formSetupCoroutine(form_input: FormInputs? = null, form_status: FormStatus? = null, form_info: PropertyFormInfo? = null) {
        if (isAdded) {

            val action = this.action
            //renew
            if (action == PropertyFormDataModel.ACTION.Renew) {
                // On renew, the owner status pairs become the options of the TablePair container,
                // replacing whatever options it had before.
                form_status?.propertyItemStatus?.ownerStatusPairs?.let { ownerStatusPairs ->
                    val ownerPairs = ArrayList<Pair<String?, String?>>()
                    for (ownerStatusPair in ownerStatusPairs) {
                        ownerPairs += Pair(ownerStatusPair.name, ownerStatusPair.value)
                    }
                    (formBuilder.getFormElement(PropertyFormTypeViewController.FormTag.TablePair.ordinal) as ContainerFormItem)
                            .options = ownerPairs
                }

                populateForm(form_input)

                // On renew, the content frame is hidden.
                getContentFrame()?.setVisibleOrGone(false)


            } else {
                // An existing listing id or a stored-form timestamp above zero means a saved or
                // existing form, so its input is forwarded instead of being set to defaults.
                if ((form_input?.listingId ?: 0) > 0 || (form_input?.formStorageTimeStamp ?: 0) > 0) {
                    forwardFormInput(form_input, form_status)

                } else {
                    (formBuilder.getFormElement(PropertyFormTypeViewController.FormTag.LocalOrOversea.ordinal) as RadioButtonField).apply {
                        // LOCAL is checked unless the template accepts oversea listings. When
                        // there is no template, this gives LOCAL checked and the radio disabled.
                        options = listOf(
                                SelectableItem("LOCAL", resources.getString(R.string.property_list_local), !(templateModel?.overseaAccept ?: false)),
                                SelectableItem("OVERSEA", resources.getString(R.string.property_list_oversea), isChecked = templateModel?.overseaAccept ?: false)
                        )
                        isEnabled = templateModel?.overseaAccept ?: false
                    }

                    getContentFrame()?.setVisibleOrGone(false)
                }

                (formBuilder.getFormElement(PropertyFormTypeViewController.FormTag.NewLots.ordinal) as RadioButtonField).apply {
                    // The NewLots choice is locked on every path except renew.
                    isEnabled = false
                }
            }

            // The preliminary alert appears only when the stored step is exactly the empty string.
            // A null form_input or a null step does not show it.
            if (form_input?.formStorageStep.equals("")) {

                form_info?.preliminaryAlertMsg?.let { preliminaryAlertMsg ->

                    if (preliminaryAlertMsg.isNotEmpty() && isAdded) {
                        showAlertDialog(
                                requireContext(),
                                null,
                                message = preliminaryAlertMsg,
                                positiveButtonText = getString(R.string.common_confirm),
                        )
                    }
                }
            }
        }
    }

    /**
     * This loads the landlord's existing uploads into the form, but only when landlordAgency is
     * "LANDLORD". Images go to the image picker and PDFs to the PDF element.
     */
    private suspend fun landlordDocLoader(form_input: FormInputs, formBuilder: FormBuilder) {

        if (form_input.landlordAgency == "LANDLORD") {
            val landlordDocs = ArrayList<PdfFile>()

            val landlordImgMap = mutableMapOf<Uri, Int>()
            val landlordImgFormItem = formBuilder.getFormElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement
            landlordImgFormItem.columnCount = form_input.picsLandlordAddr.columnCount
            landlordImgFormItem.singleChoice = form_input.picsLandlordAddr.singleChoice
            landlordImgFormItem.allowAdd = form_input.picsLandlordAddr.allowAdd
            // Clearing imageUrls first stops URLs from an earlier load from staying behind. The
            // names, thumbnails and counts maps are not cleared here.
            landlordImgFormItem.imageUrls.clear()
            for (number in form_input.picsLandlordAddr.pics.indices) {
                val item = form_input.picsLandlordAddr.pics[number] as PicFormItem
                if (!item.isPicPdf) {
                    val uri = Uri.parse(item.uploadTempUrl)
                    // Counts are 1-based positions in the full pics list, PDFs included. For pics
                    // [img, pdf, img], the images get 1 and 3.
                    landlordImgMap.put(uri, number + 1);
                    // The "EXIST" name marks these images as already uploaded.
                    landlordImgFormItem.imageNames[uri] = "EXIST"
                    landlordImgFormItem.imageUrls[uri] = item.picFileName;
                    landlordImgFormItem.imageThumbnails[uri] = item.picId.toString()

                }
            }
            landlordImgFormItem.imageCounts = landlordImgMap;
            for (number in form_input.picsLandlordAddr.pics) {
                val item = number as PicFormItem
                if (item.isPicPdf) {
                    landlordDocs.add(PdfFile(item.picId.toString(), item.picFileName, item.uploadTempUrl,
                            true))
                }
            }
            // PDFs reach the PDF element only when the picker is in single-choice mode and at
            // least one PDF exists. In every other case the element's earlier pdfs stay as they
            // were.
            if (form_input.picsLandlordAddr.singleChoice && landlordDocs.size > 0) {
                val modelForm = formBuilder.getFormElement(FormTag.LandlordUploadPDF.ordinal) as FormUploadPDFElement
                modelForm.pdfs = landlordDocs.toList();
            }
        }

        withContext(Dispatchers.Main) {
            // The runnable is posted 500 ms later on the main looper. It checks isAdded because
            // the fragment may have detached by then.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) {

                }
            }, 500)
        }

    }
}
