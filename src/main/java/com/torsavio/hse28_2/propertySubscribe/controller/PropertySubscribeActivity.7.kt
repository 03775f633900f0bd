package com.torsavio.hse28_2.propertySubscribe.controller

import androidx.appcompat.app.AppCompatActivity
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import hk.com.squarefoot.app.R
import kotlin.Pair
import formbuilder.FormBuilder

class PropertySubscribeActivity : AppCompatActivity(),
        PropertySubscribeDataModelDelegate,
        PropertyMenuDataModelDelegate,
        Member_DataModelDelegate,
        MemberLoginViewControllerDelegate {
    val menuDataModel: PropertyMenuDataModel by lazy {
        PropertyMenuDataModel()
    }

    val subscribeDataModel: PropertySubscribeDataModel by lazy {
        PropertySubscribeDataModel()
    }
}
