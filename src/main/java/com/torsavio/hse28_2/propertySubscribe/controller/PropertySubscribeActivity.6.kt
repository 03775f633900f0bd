package com.torsavio.hse28_2.propertySubscribe.controller

import api.model.MemberStatus
import android.util.Log
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.buildCustomRangeEditText
import com.torsavio.hse28_2.basic.model.buildDatePickerElement
import com.torsavio.hse28_2.basic.model.buildListElement
import com.torsavio.hse28_2.basic.model.channelCodeToTag
import com.torsavio.hse28_2.basic.model.cusMultiPickerDropDown
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.notificationSettingsIntent
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewController
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.header
import hk.com.squarefoot.app.R
import app.model2.Location2
import app.search.AppNavigation
import app.search.OtherData

class PropertySubscribeActivity :
    AppCompatActivity(),
    PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate,
    Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {
    private val subscribeDataModel by lazy { getDataModel<PropertySubscribeDataModel>() }

    private val memberDataModel by lazy { getDataModel<Member_DataModel>() }
}
