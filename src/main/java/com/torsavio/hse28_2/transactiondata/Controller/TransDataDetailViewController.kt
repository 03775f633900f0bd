package com.torsavio.hse28_2.transactiondata.Controller

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.controller.Filter.ViewClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.property.controller.PropertyListItem
import com.torsavio.hse28_2.transactiondata.Model.TransDataDetailActionDataModel.ACTION
import datamodel.ChartLabelSource
import datamodel.LocationData
import hk.com.squarefoot.app.R
import i8.d_2
import kotlin.jvm.internal.Ref

class TransDataDetailViewController : Fragment() {

    // Suppliers backing the fragment's lazily created view model
    private class FragmentSupplier(private val f: Fragment) : Function0<Fragment> {
        override fun invoke(): Fragment {
            return f
        }
    }

    /**
     * The owner is resolved lazily, on the first store lookup.
     */
    private class OwnerStoreSupplier(private val ownerProducerDelegate: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
        override fun invoke(): ViewModelStore {
            return ownerProducerDelegate.value.viewModelStore
        }
    }

    /**
     * The owner's own default factory wins; otherwise the fragment's factory is used.
     */
    private class ViewModelFactorySupplier(private val f: Fragment, private val ownerProducerDelegate: Lazy<ViewModelStoreOwner>) : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory {
            val owner = ownerProducerDelegate.value
            if (owner is HasDefaultViewModelProviderFactory) {
                return owner.defaultViewModelProviderFactory
            }
            return f.defaultViewModelProviderFactory
        }
    }

    /**
     * Extras priority: producer result, then the owner's default extras, then
     * CreationExtras.Empty. Because of that last fallback, the result is never null.
     */
    private class CreationExtrasSupplier(private val extrasProducer: Function0<CreationExtras?>?, private val ownerProducerDelegate: Lazy<ViewModelStoreOwner>) : Function0<CreationExtras> {
        override fun invoke(): CreationExtras {
            var defaultViewModelCreationExtras: CreationExtras? = null
            if (extrasProducer != null) {
                defaultViewModelCreationExtras = extrasProducer.invoke()
                if (defaultViewModelCreationExtras != null) {
                    return defaultViewModelCreationExtras
                }
            }
            val owner = ownerProducerDelegate.value
            if (owner is HasDefaultViewModelProviderFactory) {
                defaultViewModelCreationExtras = owner.defaultViewModelCreationExtras
            }
            if (defaultViewModelCreationExtras == null) {
                defaultViewModelCreationExtras = CreationExtras.Empty
            }
            return defaultViewModelCreationExtras
        }
    }

    private class OwnerSupplier(private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStoreOwner> {
        override fun invoke(): ViewModelStoreOwner {
            return ownerProducer.invoke()
        }
    }

    /**
     * Handles call, SMS and WhatsApp taps for the given contacts. Each pair is used as number
     * first, then message text.
     */
    private class ContactClickListener(
        private val contacts: List<Pair<String, String>>,
        private val actionRes: Int,
        private val controller: TransDataDetailViewController,
        private val id: String?,
        private val type: String?
    ) : ViewClickListener() {
        override fun onViewClick(view: View) {
            var action: ACTION? = null
            // Several contacts get a chooser dialog with one button each. A single contact acts at
            // once, and an empty list does nothing.
            if (contacts.size > 1) {
                val dialogView = LayoutInflater.from(view.context).inflate(R.layout.custom_alert_dialog, null)
                val elementContainer = dialogView.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
                val textView = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
                // The action string is formatted with an empty argument so its placeholder drops
                // out of the title.
                val format = String.format(view.context.getString(actionRes), "")
                textView.text = format
                val builder = AlertDialog.Builder(view.context).setView(dialogView)
                // The dialog is shown before the buttons are added, because each button's handler
                // needs this dialog to dismiss it.
                val dialog = builder.show()
                contacts.forEach { contact ->
                    val button = Button(view.context)
                    // -2 is WRAP_CONTENT for width; the height is a fixed 120 pixels.
                    button.layoutParams = LinearLayout.LayoutParams(-2, 120)
                    button.textSize = 18f
                    button.text = contact.first
                    button.setPadding(30, 15, 30, 15)
                    button.setTextColor(AppUtils.createColorStateList(view.context, R.color.color_acticePressGary, R.color.color_acticeNormalBlack, android.R.attr.state_pressed))
                    button.setOnClickListener { v ->
                        handleContactAction(actionRes, contact, controller, view, contacts, dialog, id, type, v)
                    }
                    elementContainer.addView(button)
                }
            } else if (contacts.size == 1) {
                when (actionRes) {
                    R.string.contactInfo_action_call -> {
                        action = ACTION.get_agentad_phone
                        controller.requestCallPermissionFor(contacts.first().first, android.Manifest.permission.CALL_PHONE)
                    }
                    R.string.contactInfo_action_sms -> {
                        action = ACTION.get_agentad_sms
                        // The number goes into the sms: URI and the second value is passed as the
                        // message.
                        controller.sendSmsFor(contacts.first().second, Uri.parse("sms:${contacts.first().first}"))
                    }
                    R.string.contactInfo_action_whatsapp -> {
                        action = ACTION.get_agentad_whatsapp
                        // The number is prefixed with 852 and the second value is passed as the
                        // message text.
                        val url = "https://api.whatsapp.com/send?phone=852${contacts.first().first}&text=${contacts.first().second}"
                        // The URL is opened only while the fragment is still attached.
                        if (controller.isAdded) {
                            AppUtils.openUrl(view.context, url)
                        }
                    }
                }
                // Only a recognised action resource is reported. A null id or type is sent as an
                // empty string.
                action?.let {
                    controller.getDetailActionModel().sendAction(it, id ?: "", type ?: "")
                }
            }
        }

        companion object {
            /**
             * Runs the chosen contact's action from the chooser, then closes the dialog and
             * reports the action.
             */
            private fun handleContactAction(
                actionRes: Int,
                contact: Pair<String, String>,
                controller: TransDataDetailViewController,
                view: View,
                contacts: List<Pair<String, String>>,
                dialog: AlertDialog,
                id: String?,
                type: String?,
                v: View
            ) {
                var action: ACTION? = null
                when (actionRes) {
                    R.string.contactInfo_action_call -> {
                        action = ACTION.get_agentad_phone
                        controller.requestCallPermissionFor(contact.first ?: "", android.Manifest.permission.CALL_PHONE)
                    }
                    R.string.contactInfo_action_sms -> {
                        action = ACTION.get_agentad_sms
                        controller.sendSmsFor(contact.second, Uri.parse("sms:${contact.first}"))
                    }
                    R.string.contactInfo_action_whatsapp -> {
                        action = ACTION.get_agentad_whatsapp
                        val url = "https://api.whatsapp.com/send?phone=852${contact.first}&text=${contact.second}"
                        if (controller.isAdded) {
                            AppUtils.openUrl(view.context, url)
                        }
                    }
                }
                // The chooser closes whichever action ran, even for an unmatched resource.
                dialog.dismiss()
                action?.let {
                    controller.getDetailActionModel().sendAction(it, id ?: "", type ?: "")
                }
            }
        }
    }

    private class ChartLabelFormatter(private val labelSource: ChartLabelSource) : d_2() {
        override fun d(value: Float): String {
            // The modulo wraps the axis value into the label list, e.g. value 5 with 3 labels
            // gives index 2. An empty label list throws ArithmeticException, and a negative value
            // gives a negative index that throws.
            return labelSource.getLabels()[value.toInt() % labelSource.getLabels().size]
        }
    }

    private class MapClickListener(private val locationData: LocationData, private val controller: TransDataDetailViewController) : ViewClickListener() {
        override fun onViewClick(view: View) {
            val mapFragment = MapFragment()
            // A missing latitude or longitude falls back to 0.0.
            mapFragment.setLocation(LatLng(locationData.getLatitude()?.toDouble() ?: 0.0, locationData.getLongitude()?.toDouble() ?: 0.0))
            mapFragment.setAddress(locationData.getAddress())
            AppUtils.showFragment(R.id.trans_data_detail_fragment_container, mapFragment, controller.childFragmentManager)
        }
    }

    private class VideoClickListener(private val propertyItem: PropertyListItem, private val controller: TransDataDetailViewController) : ViewClickListener() {
        override fun onViewClick(view: View) {
            // Nothing opens unless the video URL is non-null and non-empty.
            if (propertyItem.getVideoUrl()?.length ?: 0 > 0) {
                val videoFrag = VideoFragment.create(
                    propertyItem.getVideoUrl(),
                    controller.selectedPosition ?: 0,
                    controller.lastUpdateTime ?: 0L
                )
                videoFrag.setDetailController(controller)
                AppUtils.showFragment(R.id.trans_data_detail_fragment_container, videoFrag, controller.childFragmentManager)
            }
        }
    }

    // Pictures follow the videos in the pager, so they start at the video count
    private class CounterClickListener(private val pagerRef: Ref.ObjectRef<io.d_2?>, private val detailCounts: Map<String, Int>) : ViewClickListener() {
        override fun onViewClick(view: View) {
            when (view.id) {
                // Pictures follow the videos in the pager, e.g. with 2 videos the picture counter
                // jumps to position 2. A missing count starts pictures at 0.
                R.id.tv_pic_count -> pagerRef.element?.setCurrentPosition(detailCounts["detailMP4Count"] ?: 0)
                // Videos come first, so the video counter always jumps to the start.
                R.id.tv_mp4_count -> pagerRef.element?.setCurrentPosition(0)
            }
        }
    }
}
