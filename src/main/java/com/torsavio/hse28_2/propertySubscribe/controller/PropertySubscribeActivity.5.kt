package com.torsavio.hse28_2.propertySubscribe.controller

import android.content.DialogInterface
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.basic.model.CallbackFormField
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.MultiPickerFormItem
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.RequiredHeaderFormItem
import com.torsavio.hse28_2.basic.model.SwitchFormItem
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModel
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder

class PropertySubscribeActivity : AppCompatActivity(),
    PropertySubscribeDataModelDelegate, PropertyMenuDataModelDelegate,
    Member_DataModelDelegate, MemberLoginViewControllerDelegate {
    private var areaUnset = true

    private val subscribeDataModel: PropertySubscribeDataModel by lazy {
        PropertySubscribeDataModel().apply { delegate = this@PropertySubscribeActivity }
    }
}
