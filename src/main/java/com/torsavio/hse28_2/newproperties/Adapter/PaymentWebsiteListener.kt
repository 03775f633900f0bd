/*
 * Sends the user to a payment website for the property. With several SubValue entries it shows a
 * dialog holding one button per site, labelled with its name. A press goes through
 * openPaymentSite, which opens the site's website in an ACTION_VIEW intent and closes the dialog.
 * With one entry that site opens at once; with a null or empty list the tap does nothing.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import agent.SubValue
import hk.com.squarefoot.app.R

// Payment website listener
internal class PaymentWebsiteListener(
    private val items: List<SubValue>?,
    private val adapter: NewPropertiesDetailAdapter,
    private val holder: NewPropertiesDetailAdapter.DetailInfoHolder
) : ThrottledClickListener() {
    companion object {
        // Open payment website in browser
        fun openPaymentSite(site: SubValue, adapter: NewPropertiesDetailAdapter, dialog: AlertDialog, buttonView: View) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // The website string is parsed as-is into the intent's data URI.
                data = Uri.parse(site.website)
            }
            adapter.viewController.startActivity(intent)
            // The dialog closes only after the activity has been started.
            dialog.dismiss()
        }
    }
    // ThrottledClickListener
    override fun onThrottledClick(v: View) {
        // Multiple payment sites - show selection dialog
        if ((items?.size ?: 0) > 1) {
            val inflater: LayoutInflater = LayoutInflater.from(v.context)
            val view1 =
                inflater.inflate(R.layout.custom_alert_dialog, null)
            val flexboxLayout =
                view1.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
            val titleTextView = view1.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
            titleTextView.text = v.resources.getString(R.string.new_properties_detail_payment_website)
            val builder = AlertDialog.Builder(v.context)
            // The dialog is shown before the buttons exist; views added to the flexbox afterwards
            // still appear in it.
            val dialog: AlertDialog = builder.setView(view1).show()

            items?.forEach {
                val button = Button(holder.rootView.context)
                // Unlike the call-options dialog, height and padding are converted from dp: 40 dp
                // high and 5 dp on every side.
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(40, v.context))
                button.layoutParams = lp
                button.text = it.name
                button.gravity = Gravity.CENTER
                button.setPadding(
                    AppUtils.dpToPx(5, v.context),
                    AppUtils.dpToPx(5, v.context),
                    AppUtils.dpToPx(5, v.context),
                    AppUtils.dpToPx(5, v.context)
                )
                button.setTextColor(
                    AppUtils.createColorStateListFromResources(
                        holder.rootView.context,
                        R.color.color_acticePressGary,
                        R.color.color_acticeNormalBlack,
                        android.R.attr.state_pressed
                    )
                )
                button.setBackgroundResource(R.drawable.tag_label_shape)
                // Each handler captures its own SubValue through the forEach parameter it, so a
                // press opens the matching site.
                button.setOnClickListener { buttonView ->
                    openPaymentSite(it, adapter, dialog, buttonView)
                } // setOnClickListener
                flexboxLayout.addView(button)
            }
        } else if ((items?.size ?: 0) == 1) {
            // Single payment site - open directly
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // The single-entry path opens the site without any dialog.
                data = Uri.parse(items?.get(0)?.website)
            }
            adapter.viewController.startActivity(intent) // start activity
        }
    } // ThrottledClickListener

}
