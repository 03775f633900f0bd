package com.torsavio.hse28_2.propertySubscribe.controller

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import io.reactivex.subjects.PublishSubject
import app.model2.Floor
import app.model2.GreenWhiteForm
import app.model2.Inputs
import app.model2.LandlordAgency
import app.model2.Location2
import app.model2.MainType
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import app.model2.SortOption

class PropertySubscribeActivity : AppCompatActivity(), PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate, Member_DataModelDelegate, MemberLoginViewControllerDelegate {
    val subscribeDataModel = lazy { PropertySubscribeDataModel(PublishSubject.create(), this) }
}
