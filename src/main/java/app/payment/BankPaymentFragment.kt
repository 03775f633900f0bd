/*
 * Builds a bank-transfer information screen. onCreateView reads the needToolbar argument, then
 * onViewCreated fills the inflated layout with the company name, two note lines and one copyable
 * name/value row per bank from the stored bank payment data, and wires four contact buttons. The
 * WhatsApp and email buttons send the same prefilled message, which depends on whether the app
 * config carries a user id. The fax button shows a dialog and the call button opens the dialer.
 * Bank data, contact info and user info are lazy, so each is read on first use and then kept for
 * the life of the fragment instance.
 */
package app.payment

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.UserDefaults.Model.BankPayment.BankPayment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.openUrlPreferWhatsApp
import com.torsavio.hse28_2.basic.model.showIconDialog
import contact.ContactInfo

import hk.com.squarefoot.app.R

import org.json.JSONObject

class BankPaymentFragment : Fragment() {
    /**
     * Public, but onCreateView overwrites it from the arguments, so a value set directly on the
     * instance before it is shown is replaced. An instance from create() has no arguments and ends
     * up with false.
     */
    var needToolbar: Boolean = false
    private var toolbarBack: RelativeLayout? = null

    private var toolbarTitle: TextView? = null

    private var whatsappButton: RelativeLayout? = null

    private var emailButton: RelativeLayout? = null

    private var faxButton: RelativeLayout? = null

    private var callButton: RelativeLayout? = null

    private var whatsappText: TextView? = null

    private var emailText: TextView? = null

    private var faxText: TextView? = null

    private var callText: TextView? = null

    private var clipboardManager: ClipboardManager? = null
    val logTag: String = "BankPaymentVC"
    /**
     * Read through DefaultsKeys on first access and then kept, so data stored after this fragment
     * first reads it is not shown until a new instance is created.
     */
    val bankPayment: BankPayment? by lazy { DefaultsKeys().bankPayment }
    private val contactInfo: ContactInfo? by lazy { DefaultsKeys().contact28Hse_general }
    /**
     * Null when the app config has no "user_info" object, which leads to the not-logged-in message
     * built in onViewCreated.
     */
    private val userInfo: JSONObject? by lazy { AppConfig.getConfig().optJSONObject("user_info") }

    companion object {
        /**
         * Sets no arguments, so needToolbar resolves to false and the simple toolbar is hidden.
         */
        fun create(): BankPaymentFragment = BankPaymentFragment()

        /** The settings row's name for [createWithToolbar]. */
        fun newInstance(needToolbar: Boolean): BankPaymentFragment = createWithToolbar(needToolbar)

        /**
         * The flag travels in the arguments bundle because the FragmentManager restores arguments
         * when it recreates the fragment, while a field set on the instance would be lost.
         */
        fun createWithToolbar(needToolbar: Boolean): BankPaymentFragment {
            val fragment = BankPaymentFragment()
            val args = Bundle()
            args.putBoolean("needToolbar", needToolbar)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments
        // getBoolean returns false for a missing key, and the elvis covers a null bundle. This
        // must run before onViewCreated, which branches on the flag.
        needToolbar = args?.getBoolean("needToolbar") ?: false
        return inflater.inflate(R.layout.fragment_bank_payment, container, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 42 is handled; results for any other code are ignored.
        if (requestCode == 42) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                println("permission was granted, yay!")
            } else if (permissions.isNotEmpty()) {
                println("permission denied, boo! Disable the")
                // After a denial, a false rationale flag means the system will not show the prompt
                // again. The only route left is then the app's settings page, offered through a
                // snackbar action that stays for 5000 ms.
                val shouldRequest = shouldShowRequestPermissionRationale(permissions[0])
                if (!shouldRequest) {
                    Snackbar.make(requireView(), R.string.common_permission_guide, 5000)
                        .setAction(R.string.common_confirm) {
                            openAppSettings()
                        }
                        .setActionTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.color_green_2))
                    .show()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        whatsappButton = view.findViewById<RelativeLayout>(R.id.rl_whatsapp_btn)
        emailButton = view.findViewById<RelativeLayout>(R.id.rl_email_btn)
        faxButton = view.findViewById<RelativeLayout>(R.id.rl_fax_btn)
        callButton = view.findViewById<RelativeLayout>(R.id.rl_call_btn)
        whatsappText = view.findViewById<TextView>(R.id.tv_whatsapp)
        emailText = view.findViewById<TextView>(R.id.tv_email)
        faxText = view.findViewById<TextView>(R.id.tv_fax)
        callText = view.findViewById<TextView>(R.id.tv_call)

        // With the toolbar, the header line is shown and the back button pops the parent fragment
        // manager's back stack. Without it, the simple toolbar is set to GONE so it takes no space
        // in the layout.
        if (needToolbar) {
            val headerLine = requireView().findViewById<View>(R.id.v_header_line)
            headerLine.visibility = View.VISIBLE
            toolbarBack = view.findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
            toolbarTitle = view.findViewById<TextView>(R.id.tv_tool_bar_title)
            toolbarTitle?.setText(R.string.settings_more_bank_info)
            toolbarBack?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    parentFragmentManager.popBackStack()
                }
            })
        } else {
            val toolbarSimple = view.findViewById<RelativeLayout>(R.id.rl_tool_bar_simple)
            toolbarSimple.visibility = View.GONE
        }

        val bankInfoContainer = view.findViewById<LinearLayout>(R.id.ll_bank_info)
        // Fetched once here and used by each bank row's copy listener. The safe call in that
        // listener does nothing if this lookup returned null.
        clipboardManager = androidx.core.content.ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)

        val companyNameView = view.findViewById<TextView>(R.id.company_name)
        val notes1View = view.findViewById<TextView>(R.id.bank_note_notes1)
        val notes2View = view.findViewById<TextView>(R.id.bank_note_notes2)

        // Each of these three fields is written only when both the payment and the field are
        // non-null, so a missing value leaves the text the layout defines. A company name of
        // "Acme" becomes the localized label followed by ": Acme".
        this.bankPayment?.let { payment ->
            payment.companyName?.let { name ->
                companyNameView.text = getString(R.string.contactInfo_companyName) + ": " + name
            }
        }

        this.bankPayment?.let { payment ->
            payment.notes1?.let { notes1 ->
                notes1View.text = notes1
            }
        }

        this.bankPayment?.let { payment ->
            payment.notes2?.let { notes2 ->
                notes2View.text = notes2
            }
        }

        // Rows are appended to ll_bank_info in list order, each as a separator followed by the
        // name and value lines. With two banks, the container gains six views: separator, name,
        // value, separator, name, value. A null or empty list adds nothing.
        this.bankPayment?.let { payment ->
            payment.banks?.forEach { bank ->
                android.util.Log.i("DemoObject2Fragment", "name:" + bank.name + " val:" + bank.value)

                // The name line has a 5 dp top margin and the value line below it a 5 dp bottom
                // margin, which keeps each pair spaced away from the separators around it.
                val nameTextView = TextView(getContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = dpToPx(this@BankPaymentFragment, 5.0).toInt()
                    }
                    text = bank.name
                    setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.color_black))
                    textSize = 15f
                }

                val valueTextView = TextView(getContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = dpToPx(this@BankPaymentFragment, 5.0).toInt()
                    }
                    text = bank.value
                    setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.color_black))
                    textSize = 12f
                }

                val separator = View(requireContext()).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(this@BankPaymentFragment, 0.5).toInt()
                    )
                    setBackgroundColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.color_black))
                }

                bankInfoContainer.addView(separator)
                bankInfoContainer.addView(nameTextView)
                bankInfoContainer.addView(valueTextView)

                // Tapping either line copies the bank value to the clipboard
                val listener = object : ThrottledClickListener() {
                    override fun onThrottledClick(v: View) {
                        clipboardManager?.setPrimaryClip(
                            android.content.ClipData.newPlainText(getString(R.string.shopping_cart_copy), bank.value)
                        )
                        Snackbar.make(v, getString(R.string.shopping_cart_copy) + " " + bank.value, 3000)
                            .setActionTextColor(
                                androidx.core.content.ContextCompat.getColor(
                                    v.getContext(),
                                    R.color.color_green_2
                                )
                            )
                        .show()
                    }
                }
                // Both lines share one listener, and tapping either one copies bank.value, never
                // the name. The snackbar repeats the copied value for 3000 ms.
                nameTextView.setOnClickListener(listener)
                valueTextView.setOnClickListener(listener)
            }
        }

        // Each contact button gets its own rounded background from a light and dark colour pair;
        // the four blocks differ only in their colours.
        whatsappButton?.let {
            val bg = createRoundedButtonDrawable(requireContext(), R.color.color_whatsapp_Lightgreen, R.color.color_whatsapp_green)
            it.background = bg
        }

        emailButton?.let {
            val bg = createRoundedButtonDrawable(requireContext(), R.color.color_LightTealBlue, R.color.color_tealBlue)
            it.background = bg
        }

        faxButton?.let {
            val bg = createRoundedButtonDrawable(requireContext(), R.color.color_LightGray, R.color.color_DarkGray)
            it.background = bg
        }

        callButton?.let {
            val bg = createRoundedButtonDrawable(requireContext(), R.color.color_LightOrange, R.color.color_orange)
            it.background = bg
        }

        // The four labels use the same style call: white for both colour arguments, each label's
        // own icon, and the values 18 and 1.
        whatsappText?.applyTextViewStyleDefaults(
            requireContext(),
            R.color.color_white,
            R.color.color_white,
            R.drawable.whatsapp_filled,
            18,
            1
        )
        emailText?.applyTextViewStyleDefaults(
            requireContext(),
            R.color.color_white,
            R.color.color_white,
            R.drawable.envelope,
            18,
            1
        )
        faxText?.applyTextViewStyleDefaults(
            requireContext(),
            R.color.color_white,
            R.color.color_white,
            R.drawable.fax,
            18,
            1
        )
        callText?.applyTextViewStyleDefaults(
            requireContext(),
            R.color.color_white,
            R.color.color_white,
            R.drawable.phone,
            18,
            1
        )

        // A missing user info object or a missing, null or empty "user_id" gives the
        // not-logged-in message.
        val memberId = userInfo?.jsonValueAsString("user_id")
        // The message is built once here and captured by the WhatsApp and email listeners, so a
        // user id that appears later is not picked up until the view is recreated. With an id of
        // "12345", the logged-in string is formatted with "12345" as its argument.
        val prefilledMessage = if (memberId.isNullOrEmpty()) {
            getString(R.string.member_bankin_info_contact_msg_noLogin)
        } else {
            getString(R.string.member_bankin_info_contact_msg, memberId)
        }

        whatsappButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                val whatsappNumber = contactInfo?.getWhatsapp() ?: ""
                // A null contact number gives an empty phone parameter, and the prefilled message
                // fills the text parameter.
                val url = "https://api.whatsapp.com/send?phone=" + whatsappNumber + "&text=" + prefilledMessage
                openUrlPreferWhatsApp(v.getContext(), url)
            }
        })

        emailButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                Log.i(logTag, "rl_email_btn:")
                val f = this@BankPaymentFragment
                // A null contact email is passed as a single empty address. The subject is the
                // fixed contact title and the body is the prefilled message.
                f.composeEmail(
                    arrayOf(contactInfo?.getEmail() ?: ""),
                    getString(R.string.member_bankin_info_contact_title),
                    prefilledMessage
                )
            }
        })

        faxButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                Log.i(logTag, "rl_fax_btn:")
                // The fax number is shown as the dialog's message and is not dialled. It is null
                // when the contact info or its fax is missing.
                this@BankPaymentFragment.showIconDialog(
                    context = v.getContext(),
                    title = getString(R.string.shopping_cart_fax),
                    message = contactInfo?.getFax(),
                    iconRes = R.drawable.fax,
                    positiveText = getString(R.string.common_confirm)
                )
            }
        })

        callButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                Log.i(logTag, "rl_call_btn:")
                val f = this@BankPaymentFragment
                // Passes the contact tel number along with the CALL_PHONE permission name and an
                // empty sms body. A null number makes callPhone do nothing.
                f.callPhone(contactInfo?.getTel(), Manifest.permission.CALL_PHONE, "")
            }
        })
    }

    /**
     * Opens the dialer for a non-null phone; a null phone returns without any action.
     */
    fun callPhone(phone: String?, permission: String, smsBody: String) {
        phone?.let { safePhone ->
            dialAction(safePhone)?.invoke()
        }
    }

    /**
     * Returns a lambda that launches ACTION_DIAL with a tel: URI. That opens the dialer with the
     * number filled in and leaves placing the call to the user. The return type is nullable, but a
     * lambda is always returned.
     */
    private fun dialAction(phone: String): (() -> Unit)? = {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        startActivity(intent)
    }

    private fun composeEmail(addresses: Array<String>, subject: String, text: String) {
        // ACTION_SENDTO with a bare mailto: data URI limits the matching apps to those that handle
        // email. The addresses, subject and body go in as extras.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, addresses)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // Starts nothing when no activity resolves, so a device without an email app shows no
        // reaction instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Opens this app's system details page, where the user can grant the permission by hand. The
     * URI takes the form package:<this app's package name>.
     */
    private fun openAppSettings() {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getContext()?.packageName, null)
            )
        )
    }
}
