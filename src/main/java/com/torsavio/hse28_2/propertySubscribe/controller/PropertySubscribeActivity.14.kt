package com.torsavio.hse28_2.propertySubscribe.controller

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.EmailFormSection
import app.form2.FilterPickerElement
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.FormSectionLoader
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.RangeEditTextRenderer
import app.form2.SpinnerFormElement
import app.menu.Menu
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertySubscribe.model.PropertySubscribeDataModelDelegate
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.form
import java.util.Collections

/**
 * Acts as the delegate for the subscribe, menu and member data models and for member login, so
 * their callbacks arrive on this Activity.
 */
class PropertySubscribeActivity :
    AppCompatActivity(),
    PropertySubscribeDataModelDelegate,
    PropertyMenuDataModelDelegate,
    Member_DataModelDelegate,
    MemberLoginViewControllerDelegate {
    var isDataLoaded = false

    /**
     * The data models are fetched lazily on first use, not at construction, so the Activity
     * context is ready when getInstance receives it.
     */
    val menuDataModel by lazy { AppDataContainerViewModel.Companion.getInstance(this).getMenuDataModel() }

    val subscribeDataModel by lazy { AppDataContainerViewModel.Companion.getInstance(this).getSubscribeDataModel() }

    val memberDataModel by lazy { AppDataContainerViewModel.Companion.getInstance(this).getMemberDataModel() }

    val listItems by lazy {
        // Wrapped in a synchronized list so single add and remove calls from different threads
        // don't corrupt it; iterating still needs a lock held on the list.
        Collections.synchronizedList(
            arrayListOf<MobileExtendedFormBase>()
        )
    }
}
