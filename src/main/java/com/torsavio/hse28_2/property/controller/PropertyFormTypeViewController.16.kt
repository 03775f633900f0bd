package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.util.Log
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TemplateItem
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate

class PropertyFormTypeViewController : ErrorHandlingFragment(),
    PropertyDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PropertyTemplate_DataModelDelegate,
    PropertyFormTypeViewControllerDelegte,
    PropertyCompanyFormViewControllerDelegte,
    PropertyContactFormViewControllerDelegte,
    MemberLoginViewControllerDelegate,MemberProfileViewControllerDelegate,PDFUploadDataModelDelegate,
    ShoppingCartViewControllerDelegate
{
    val logTag46: String = ""
}
