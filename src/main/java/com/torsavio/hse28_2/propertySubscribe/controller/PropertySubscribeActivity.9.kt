package com.torsavio.hse28_2.propertySubscribe.controller

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import api.model.MemberStatus
import app.login.LoginStatus
import app.data.model.BuyRent
import app.data.model.Grade
import app.data.model.MyItemMode
import app.data.model.Plan
import app.data.model.Sorting
import app.member.MemberInfo
import app.model2.Floor
import app.model2.GreenWhiteForm
import app.model2.LandlordAgency
import app.model2.Location2
import app.model2.MainType
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.PaymentBonusGroupValueItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.logAnalyticsEvent
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.thejuki.kformmaster.model.FormButtonElement
import formbuilder.FormBuilder
import hk.com.squarefoot.app.BuildConfig
import hk.com.squarefoot.app.R

/**
 * This activity acts as delegate for the subscribe, property-menu and member models. Callbacks it
 * does not need are left as empty bodies.
 */
class PropertySubscribeActivity : AppCompatActivity(), PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate, Member_DataModelDelegate, MemberLoginViewControllerDelegate {
    val logTag: String = ""

    var buyChecked: Boolean = true

    /**
     * The data model is made on first use and gets this activity as its delegate, so every model
     * callback comes back here.
     */
    val subscribeDataModel: PropertySubscribeDataModel by lazy {
        val d = PropertySubscribeDataModel()
        d.delegate = this
        d
    }
}
