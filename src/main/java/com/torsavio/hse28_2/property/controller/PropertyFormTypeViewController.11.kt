package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.util.Log
import android.widget.FrameLayout
import app.listing.form.FormInputs
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.torsavio.hse28_2.property.model.UserCoupon
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

/**
 * Form step where the user picks an ad package, an optional homeads package and an optional
 * coupon, and agrees to the package reminder.
 */
class PropertyFormTypeViewController : ErrorHandlingFragment() , PropertyDataModelDelegate,Picker_ViewControllerDelegate
    , PhotoPicker_DataModelDelegate, PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte,
PropertyCompanyFormViewControllerDelegte, PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate
, MemberProfileViewControllerDelegate, PDFUploadDataModelDelegate, ShoppingCartViewControllerDelegate  {

    var formInput: FormInputs? = null
    lateinit var formBuilder: FormBuilder


    var adPackages: List<PropertyPackage>? = null
    var homeadsPackages: List<PropertyPackage>? = null
    var formDataModel: UserCoupon? = null
    var packagesReminder:String? = null


    val logTag:String;

    val uriIndexMap:Map<Uri, Int?>

    var isEditingEnabled : Boolean = false


    // Fills the ad package, homeads package, coupon and agreement elements from a package
    // response, then resumes a restored form or hides the loading layout.
    override fun didRequestPackage(packages: List<PropertyPackage>, homeadsPackages:List<PropertyPackage>,

                                   packagesUserCoupon: UserCoupon?, packagesReminder: String?, isForceAndroidPayment: Boolean) {

        Log.i(logTag, "didRequestPackage : done")

        // Everything below reads resources and form elements, so the response is ignored when the
        // fragment is no longer attached.
        if (isAdded) {
            // An empty ad package list clears and hides the ad package header and list; only a
            // non-empty list updates the cached packages, coupon and reminder fields.
            if (packages.isNotEmpty()) {

                // Copies of the lists are stored, so later changes to the caller's lists do not
                // reach these fields.
                adPackages = packages.toMutableList()
                this.homeadsPackages = homeadsPackages.toMutableList()
                formDataModel = packagesUserCoupon
                this.packagesReminder = packagesReminder

                val adItems = arrayListOf<FormCustomeRadioItem>()


                for (i in packages.withIndex()) {
                    val data = i.value

                    // When Android payment is forced, only packages flagged isAndroidAble get
                    // their real id as the row value; the rest are listed with value "".
                    if (isForceAndroidPayment) {
                        if (data.isAndroidAble) {
                            adItems!!.add(
                                FormCustomeRadioItem(
                                    data.packageId.toString(),
                                    data.packageName,
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_price
                                        ), data.hkdPrice, data.garvinexPrice
                                    ),
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_duration
                                        ), data.durationDay
                                    ),
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_rerank
                                        ), data.rerankCountAllowed
                                    ),
                                    data.packageDescription,
                                    null,
                                    false,
                                    false,
                                    false,
                                    false,
                                    null,
                                    null,
                                    false,
                                    null,
                                    formInput?.adPackage?.toString()
                                        .equals(data.packageId) && isEditingEnabled
                                )
                            )
                        } else {
                            // Same as the homeads case: a package unavailable on Android shows
                            // with an empty value and empty price text when Android payment is
                            // forced.
                            if (isAdded()) {
                                adItems!!.add(
                                    FormCustomeRadioItem(
                                        "",
                                        data.packageName + " [" + getResources().getString(
                                            R.string.property_form_package_na_android
                                        ) + "]",
                                        "",
                                        String.format(
                                            getResources().getString(
                                                R.string.property_form_package_duration
                                            ), data.durationDay
                                        ),
                                        String.format(
                                            getResources().getString(
                                                R.string.property_form_package_rerank
                                            ), data.rerankCountAllowed
                                        ),
                                        data.packageDescription,
                                        null,
                                        false,
                                        false,
                                        false,
                                        false,
                                        null,
                                        null,
                                        false,
                                        null,
                                        formInput?.adPackage?.toString()
                                            .equals(data.packageId) && isEditingEnabled
                                    )
                                )
                            }
                        }
                    } else {
                        if (isAdded()) {
                            adItems!!.add(
                                FormCustomeRadioItem(
                                    data.packageId.toString(),
                                    data.packageName,
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_price
                                        ), data.hkdPrice, data.garvinexPrice
                                    ),
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_duration
                                        ), data.durationDay
                                    ),
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_rerank
                                        ), data.rerankCountAllowed
                                    ),
                                    data.packageDescription,
                                    null,
                                    false,
                                    false,
                                    false,
                                    false,
                                    null,
                                    null,
                                    false,
                                    null,
                                    formInput?.adPackage?.toString()
                                        .equals(data.packageId) && isEditingEnabled
                                )
                            )
                        }
                    }

                }


                // Logs the size of the full response, which counts non-Android packages too, not
                // only the selectable rows.
                Log.i(logTag, "didRequestPackage :" + packages.size)

                // The stored package id is applied as the selection before setItems, so the list
                // is rebuilt with that value already selected.
                this@PropertyFormTypeViewController.formInput?.apply {
                    val packageId: Int = this.adPackage
                    (formBuilder!![FormTag.AdPackage.ordinal] as ListFormElement2).setSelectedValue(packageId.toString())
                }


                (formBuilder!![FormTag.AdPackage.ordinal] as ListFormElement2).setItems(adItems)
                (formBuilder!![FormTag.AdPackageHeader.ordinal] as PickerFormElement).setVisible(true)
                (formBuilder!![FormTag.AdPackage.ordinal] as ListFormElement2).setVisible(true)

            }
            else {
                (formBuilder!![FormTag.AdPackage.ordinal] as ListFormElement2).setItems(arrayListOf<FormCustomeRadioItem>())
                (formBuilder!![FormTag.AdPackageHeader.ordinal] as PickerFormElement).setVisible(false)
                (formBuilder!![FormTag.AdPackage.ordinal] as ListFormElement2).setVisible(false)


            }

            // The homeads list starts with a "no use" row whose value is "", ahead of the
            // packages, so an empty homeads response hides the whole section instead of showing
            // that row alone.
            if (homeadsPackages.isNotEmpty()) {
                val homeadsItems = arrayListOf<FormCustomeRadioItem>()

                // "0" means no homeads package is chosen
                homeadsItems.add(
                    FormCustomeRadioItem(
                        "",
                        getString(R.string.property_form_homeads_no_use),
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        false,
                        false,
                        false,
                        null,
                        null,
                        false,
                        null,
                        formInput?.homeadsPackage?.toString()?.equals("0") ?: false
                    )
                )

                for (i in homeadsPackages.withIndex()) {
                    val data = i.value

                    if (isForceAndroidPayment) {
                        if (data.isAndroidAble) {
                            if (isAdded()) {
                                homeadsItems!!.add(
                                    FormCustomeRadioItem(
                                        data.packageId.toString(),
                                        data.packageName,
                                        String.format(
                                            getString(R.string.property_form_package_price),
                                            data.hkdPrice,
                                            data.garvinexPrice
                                        ),
                                        String.format(
                                            getString(R.string.property_form_package_duration),
                                            data.durationDay
                                        ),
                                        String.format(
                                            getString(R.string.property_form_package_rerank),
                                            data.rerankCountAllowed
                                        ),
                                        data.packageDescription,
                                        data.packageRemark,
                                        false,
                                        false,
                                        false,
                                        false,
                                        null,
                                        null,
                                        false,
                                        null,
                                        formInput?.homeadsPackage?.toString()
                                            .equals(data.packageId) && isEditingEnabled
                                    )
                                )
                            }
                        } else {
                            // A package that cannot be paid for on Android still shows with a
                            // marked name, but with an empty value and no price, so choosing it
                            // yields no package id.
                            if (isAdded()) {
                                homeadsItems.add(
                                    FormCustomeRadioItem(
                                        "",
                                        data.packageName + " [" + resources.getString(
                                            R.string.property_form_package_na_android
                                        ) + "]",
                                        "",
                                        String.format(
                                            getString(R.string.property_form_package_duration),
                                            data.durationDay
                                        ),
                                        String.format(
                                            getString(R.string.property_form_package_rerank),
                                            data.rerankCountAllowed
                                        ),
                                        data.packageDescription,
                                        null,
                                        false,
                                        false,
                                        false,
                                        false,
                                        null,
                                        null,
                                        false,
                                        null,
                                        formInput?.adPackage?.toString()
                                            .equals(data.packageId) && isEditingEnabled
                                    )
                                )
                            }
                        }
                    }
                    else {
                        if (isAdded()) {
                            homeadsItems.add(
                                FormCustomeRadioItem(
                                    data.packageId.toString(),
                                    data.packageName,
                                    String.format(
                                        getString(R.string.property_form_package_price),
                                        data.hkdPrice,
                                        data.garvinexPrice
                                    ),
                                    String.format(
                                        getString(R.string.property_form_package_duration),
                                        data.durationDay
                                    ),
                                    String.format(
                                        getString(R.string.property_form_package_rerank),
                                        data.rerankCountAllowed
                                    ),
                                    data.packageDescription,
                                    data.packageRemark,
                                    false,
                                    false,
                                    false,
                                    false,
                                    null,
                                    null,
                                    false,
                                    null,
                                    formInput?.homeadsPackage?.toString()
                                        .equals(data.packageId) && isEditingEnabled
                                )
                            )

                        }
                    }

                    }




                Log.i(logTag, "didRequestPackage :" + homeadsPackages.size)

                // The stored homeads id is applied as the selection even when it is "0", which
                // matches no row value; the no-use row is checked instead by its own comparison
                // with "0".
                formInput?.apply {

                    (formBuilder!![FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).setSelectedValue(
                        this@apply.homeadsPackage.toString()
                    )

                }


                (formBuilder!![FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).setItems(homeadsItems)
                (formBuilder!![FormTag.AdHomeadsPackageHeader.ordinal] as PickerFormElement).setVisible(true)
                (formBuilder!![FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).setVisible(true)

            }
            else {

                (formBuilder!![FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).setItems(arrayListOf())
                (formBuilder!![FormTag.AdHomeadsPackageHeader.ordinal] as PickerFormElement).setVisible(false)
                (formBuilder!![FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).setVisible(false)


            }

            // With no coupon the coupon header and list are hidden; with one, the list always
            // holds exactly two rows, no-use and that coupon.
            packagesUserCoupon?.let { userCoupon ->
                val userCouponItems = arrayListOf<FormCustomeRadioItem>()

                // "0" means no coupon is chosen
                val isNoUse = formInput?.userCouponId?.toString()?.equals("0") ?: false

                userCouponItems.add(
                    FormCustomeRadioItem(
                        "",
                        getString(R.string.property_form_ad_user_coupon_no_use),
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        false,
                        false,
                        false,
                        null,
                        null,
                        false,
                        null,
                        formInput?.userCouponId?.toString()?.equals("0") ?: false
                    )
                )

                val name = userCoupon.detailName
                val desc = userCoupon.detailExpireStr
                val id =  userCoupon.id
                // Only one coupon is offered: the form's stored coupon id is compared with this
                // coupon's id to decide whether it starts checked; a null form input leaves it
                // unchecked.
                val isChecked = formInput?.userCouponId?.toString()?.equals(userCoupon.id) ?: false

                userCouponItems.add(FormCustomeRadioItem(
                    id,
                    name,
                    null,
                    desc,
                    null,
                    null,
                    null,
                    false,
                    true,
                    false,
                    false,
                    null,
                    null,
                    false,
                    null,
                    isChecked))



                (formBuilder!![FormTag.AdUserCouponIdHeader.ordinal] as PickerFormElement).setVisible(true)
                (formBuilder!![FormTag.AdUserCouponId.ordinal] as ListFormElement2).apply {

                    // When the stored coupon id is "0" the selection becomes "", the value of the
                    // no-use row, so the no-use row is the one selected.
                    setSelectedValue( if (!isNoUse) formInput?.userCouponId?.toString() else "" )
                    setItems(userCouponItems)


                    setVisible(true)

                }

            }
            ?: kotlin.run {

                (formBuilder!![FormTag.AdUserCouponIdHeader.ordinal] as PickerFormElement).setVisible(false)
                (formBuilder!![FormTag.AdUserCouponId.ordinal] as ListFormElement2).setVisible(false)
            }

            // The agreement row is rebuilt only when a reminder is present; otherwise the existing
            // agreement items stay as they are.
            if (!packagesReminder.isNullOrEmpty()) {
                (formBuilder!![FormTag.AdTypeAgree.ordinal] as ListFormElement2).apply {
                    // The agreement's checked state is read before setItems replaces the list, so
                    // a user who already ticked it keeps it ticked when the reminder text is
                    // refreshed.
                    val isReaded = getSelectedValue() == "checked"
                    setItems(listOf(
                        (FormCustomeRadioItem(
                            "checked",
                            getString(R.string.property_form_tNc_agree),
                            null,
                            getString(R.string.property_form_tNc_agree_sub),
                            packagesReminder ?: "",
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            null,
                            null,
                            false,
                            null,


                            isReaded

                            )),

                        ))
                }
            }



            // A form restored at the type or main content step runs the built callback once it is valid;
            // every other case hides the loading layout
            if ((formInput?.formStorageTimeStamp ?: 0) > 0 && isEditingEnabled) {
                // Only a restored form whose saved step is "type" or "main_content"
                // (case-insensitive) continues automatically; any other step only drops the
                // loading layout.
                val goPdfUpload = formInput?.formStorageStep?.equals("type", true) == true
                        || formInput?.formStorageStep?.equals("main_content", true) == true


                if (goPdfUpload) {
                    // The built callback runs only when the restored form passes validation; if it
                    // fails, the loading layout stays as it is in this branch.
                    if (validateForm()) {
                        buildCallback()?.invoke()
                    }
                } else {
                    // A restored form at any other step stays on this screen, so only the loading
                    // layout is hidden.
                    getLoadingLayout()?.apply { AppUtils.setVisibleOrGone(this, false) }
                }
            } else {
                getLoadingLayout()?.apply { AppUtils.setVisibleOrGone(this, false) }
            }

            // The editing flag is cleared after the first package response, so later package
            // responses never pre-check items from the stored form or resume the saved step.
            isEditingEnabled = false
        }


    }

}
