package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.UrlPicViewFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import app.contact.Item2
import app.contact.ValidateItems
import app.form2.PdfFile
import form.PdfUploadList
import hk.com.squarefoot.app.R
import pdf.PdfViewFragment
import formbuilder.FormBuilder

class PropertyContactFormViewController : ErrorHandlingFragment()
, PropertyContactFormDataModelDelegate
, Picker_ViewControllerDelegate
, PhotoPicker_DataModelDelegate
, PDFUploadDataModelDelegate
, Member_DataModelDelegate {
    @SuppressLint("Range")
    private val documentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // A successful result can still carry no Uri; in that case nothing is added to the form.
        val uri = result.data?.data ?: return@registerForActivityResult

        // The file name comes from the provider's DISPLAY_NAME column. "unknown.pdf" is used when
        // the query returns no cursor, the column is absent (index -1), or the cursor has no rows.
        val displayName = requireContext()
            .contentResolver
            .query(uri, null, null, null, null)
            ?.use { cursor ->
                val col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (col >= 0 && cursor.moveToFirst()) cursor.getString(col) else null
            } ?: "unknown.pdf"

        val photoElement = formBuilder.getElement(R.string.formMainPhotoField) as PickerFormElement
        val value = photoElement.defaultSelection?.second?.second
        val item = PdfFile(name = displayName
            , uri = uri.toString()
        )

        // A new upload element goes right after the photo picker only if none exists yet and the
        // photo selection's value is not ".pdf". Otherwise the existing element's pdf is replaced,
        // so the form holds at most one such element under this tag.
        if (formBuilder.getElement(R.string.formMainFileField) == null

            && value != ".pdf"){
            val pdf = FormUploadPDFElement(
                R.string.formMainFileField,
                pdf = item,
                _recyclerview_adapter = PdfUploadList()
            )
            formBuilder addAfter photoElement + pdf
        }else{
            (formBuilder.getElement(R.string.formMainFileField) as FormUploadPDFElement).pdf = item
        }

        // The form is rebuilt before setSubImages so the data model sees the element that was just
        // added or updated.
        formBuilder.rebuildForm()
        pdfUploadDataModel?.setSubImages(formBuilder, item, R.string.formMainFileField)

    }

    // Both limits share CHI_MAX_COUNT, so each is 6.
    private val maxCount = CHI_MAX_COUNT

    private val maxPhotoCount = maxCount
}
