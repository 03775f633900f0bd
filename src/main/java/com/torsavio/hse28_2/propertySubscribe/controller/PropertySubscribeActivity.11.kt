package com.torsavio.hse28_2.propertySubscribe.controller

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.isValidEmail
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import estate.PopularEstateListItem
import estate3.EstateListItem
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

/**
 * Receives estate, member and login callbacks; didRequestEstate fills the estate picker and, for a
 * single estate, prefills the custom name and the email switch.
 */
class PropertySubscribeActivity : AppCompatActivity(), PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate, Member_DataModelDelegate, MemberLoginViewControllerDelegate {
    var isDataLoaded: Boolean = false
}
