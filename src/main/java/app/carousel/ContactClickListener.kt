/*
 * Carries out the contact action for a listing's phone, WhatsApp or WeChat entries, which arrive
 * as a JSON array together with a tag that selects the channel. When there is more than one entry,
 * it shows an AlertDialog with one button per entry. Each button goes through onContactItemClick,
 * which records the click counter, acts on the entry and dismisses the dialog. When there is
 * exactly one entry, it acts at once: phone goes to callPhone, WhatsApp opens the URL and WeChat
 * shows a copy dialog. A null or empty array, or a single entry whose tag matches none of these,
 * does nothing.
 */
package app.carousel

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioDetailViewController
import com.torsavio.hse28_2.serviceaptment.model.SyroLioActionDataModel
import hk.com.squarefoot.app.R

/**
 * gsonArray holds JSON objects read by field: "name" for phone, "url" for WhatsApp, and "word"
 * with "wechat_id" for WeChat. section supplies the context for the dialog's buttons.
 */
class ContactClickListener(
    private val gsonArray: JsonArray?,
    private val tag: String,
    private val listingFragment: ListingFragment,
    private val section: ListingFragment.InformationViewHolder
) : ThrottledClickListener() {
    
    companion object {
        // Handles a tap on one of the contact buttons shown in the dialog
        fun onContactItemClick(
            tag: String,
            listingFragment: ListingFragment,
            name: String?,
            item: JsonElement,
            dialog: AlertDialog,
            v: View
        ) {
            // Phone and WhatsApp both use the add_whatsapp_phone_counter action and differ only in
            // the field, phone_click or whatsapp_click. The entry's name value becomes callPhone's
            // first argument, with null replaced by an empty string.
            if (tag == SyroLioDetailViewController.Information.PhoneNo.tag) {
                listingFragment.controller.run {
                    detail?.id?.let {
                        actionModel?.incrementCounter(
                            SyroLioActionDataModel.ACTION.add_whatsapp_phone_counter,
                            SyroLioActionDataModel.FIELD.phone_click,
                            it,
                            detail?.timestamp ?: ""
                        )
                    }
                }
                listingFragment.controller.callPhone(name ?: "", Manifest.permission.CALL_PHONE, "")
            } else if (tag == SyroLioDetailViewController.Information.Whatsapp.tag) {
                // WhatsApp entries open their "url" field; the counter runs only when the detail
                // has an id.
                val url = item.asJsonObject.get("url")?.asString
                listingFragment.controller.run {
                    detail?.id?.let {
                        actionModel?.incrementCounter(
                            SyroLioActionDataModel.ACTION.add_whatsapp_phone_counter,
                            SyroLioActionDataModel.FIELD.whatsapp_click,
                            it,
                            detail?.timestamp ?: ""
                        )
                    }
                    // A missing or empty URL skips the intent, but the click has already been
                    // counted above. startActivity here is the controller's, because it runs
                    // inside controller.run.
                    if (url != null && url.isNotEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    }
                }
            }
            // The dialog is dismissed for every tag. A dialog built for a tag other than phone or
            // WhatsApp therefore just closes when a button is tapped.
            dialog.dismiss()
        }
    }
    
    override fun onThrottledClick(view: View) {
        // Popup alertDialog view
        if ((gsonArray?.size() ?: 0) > 1) {
            // Use LayoutInflater to inflate the custom layout
            val dialogView = LayoutInflater.from(view.context).inflate(R.layout.custom_alert_dialog, null)
            val linear = dialogView.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
            val scrollView: NestedScrollView = dialogView.findViewById(R.id.scrollView)
            // Only the bottom padding is set, to 40 pixels, so the last row of buttons keeps space
            // below it.
            scrollView.setPadding(0, 0, 0, 40)
            val tvTitle: TextView = dialogView.findViewById(R.id.tv_custom_alert_dialog_title)
            // The format argument is an empty string, so the title shows the common_call text with
            // nothing substituted in.
            tvTitle.text = view.resources.getString(R.string.common_call, "")
            
            // Create the AlertDialog
            val dialog = AlertDialog.Builder(view.context)
                .setView(dialogView)
                .show()
            
            // The dialog is already built and shown by this point so that each button's listener
            // can capture it and dismiss it. Every entry must have a "name" field, because it is
            // read without a null check.
            gsonArray?.forEach { item ->
                val name = item.asJsonObject.get("name").asString
                val button = Button(section.rootView.context)
                // The width wraps the button text, and the height is 25 dp converted to pixels for
                // this button's context.
                button.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    AppUtils.dpToPixels(button.context, 25)
                )
                button.textSize = 16f
                button.text = name
                button.setPadding(10, 5, 10, 5)
                // The text colour comes from a colour state list built from two colour resources
                // and keyed on the pressed state.
                button.setTextColor(
                    AppUtils.createColorStateListFromResources(
                        section.rootView.context,
                        R.color.color_acticePressGary,
                        R.color.color_acticeNormalBlack,
                        android.R.attr.state_pressed
                    )
                )
                button.setBackgroundResource(R.drawable.tag_label_shape)
                // The listener captures this entry's tag, item and name, plus the shared dialog,
                // so each button acts only on its own entry.
                button.setOnClickListener { v ->
                    onContactItemClick(tag, listingFragment, name, item, dialog, v)
                }
                linear.addView(button)
            }
        } else if ((gsonArray?.size() ?: 0) == 1 && tag == SyroLioDetailViewController.Information.PhoneNo.tag) {
            // One phone item: call directly without custom dialog
            val name = gsonArray?.get(0)?.asJsonObject?.get("name")?.asString
            // With a single phone entry, the same counter and callPhone call as in the dialog path
            // run directly, without showing a dialog.
            listingFragment.controller.run {
                detail?.id?.let {
                    actionModel?.incrementCounter(
                        SyroLioActionDataModel.ACTION.add_whatsapp_phone_counter,
                        SyroLioActionDataModel.FIELD.phone_click,
                        it,
                        detail?.timestamp ?: ""
                    )
                }
            }
            listingFragment.controller.callPhone(name ?: "", Manifest.permission.CALL_PHONE, "")
        } else if ((gsonArray?.size() ?: 0) == 1 && tag == SyroLioDetailViewController.Information.Whatsapp.tag) {
            // With a single WhatsApp entry, only the "url" field is used. The counter is recorded
            // even when that field is missing.
            val url = gsonArray?.get(0)?.asJsonObject?.get("url")?.asString
            listingFragment.controller.run {
                detail?.id?.let {
                    actionModel?.incrementCounter(
                        SyroLioActionDataModel.ACTION.add_whatsapp_phone_counter,
                        SyroLioActionDataModel.FIELD.whatsapp_click,
                        it,
                        detail?.timestamp ?: ""
                    )
                }
                // Ensure URL is not null or empty before opening intent
                if (url != null && url.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
        } else if ((gsonArray?.size() ?: 0) == 1 && tag == SyroLioDetailViewController.Information.Wechat.tag) {
            // WeChat entries supply a "word" and a "wechat_id". Their click is counted with the
            // wechat_click field under the same action as phone and WhatsApp.
            val word = gsonArray?.get(0)?.asJsonObject?.get("word")?.asString
            val wechatId = gsonArray?.get(0)?.asJsonObject?.get("wechat_id")?.asString
            listingFragment.controller.run {
                detail?.id?.let {
                    actionModel?.incrementCounter(
                        SyroLioActionDataModel.ACTION.add_whatsapp_phone_counter,
                        SyroLioActionDataModel.FIELD.wechat_click,
                        it,
                        detail?.timestamp ?: ""
                    )
                }

                // The copy dialog opens only when both values are non-empty. Note the pair's
                // order: wechat_id comes first and word second.
                if (!word.isNullOrEmpty() && !wechatId.isNullOrEmpty()) { 
                    // requireActivity throws if the controller is not attached to an activity.
                    val act = requireActivity()
                    AppUtils.showCopyDialogDefaults(act, Pair(wechatId, word))

                }
            }
        }
    }
}
