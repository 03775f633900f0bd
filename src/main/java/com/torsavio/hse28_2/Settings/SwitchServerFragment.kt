/*
 * Lists servers the user can switch to and saves the tapped one. The stored domain and server
 * names are read off the main thread. Back on the main thread, rows are built for a Default entry,
 * an info-mirror entry and each name in the config's svr_list. A checkmark marks the row matching
 * the stored pair. Tapping a row saves it, notifies the delegate and pops back.
 */
package com.torsavio.hse28_2.Settings

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import prefs.AppPreferences

import hk.com.squarefoot.app.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SwitchServerFragment : Fragment() {
    val screenTag = "switch_server"
    var backButton: RelativeLayout? = null
    /**
     * Stored selection filled by the coroutine in onViewCreated; a null value counts as empty when
     * rows compare against it.
     */
    private var serverName: String? = null
    private var domainName: String? = null

    var delegate: switch_serverDelegate? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_switch_server, container, false)
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this,id)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppUtils.setupToolbar(R.id.switch_server_toolbar, activity)?.let {
            backButton = it.findViewById(R.id.tool_bar_back)
        }

        backButton?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {

                parentFragmentManager.popBackStack()
            }
        })
        // This scope is not tied to the fragment's lifecycle, so the main-thread block checks
        // isAdded before touching the view.
        CoroutineScope(Dispatchers.Default).launch {
            domainName = DefaultsKeys().domainName
            serverName = DefaultsKeys().serverName

            withContext(Dispatchers.Main) {
                // verify that the fragment is still added to the activity
                if (isAdded) {
                    val mySVRContainer = requireView().findViewById<LinearLayout>(R.id.ll_rows)
                    val svrList = AppConfig.getConfigJson().optJSONArray("svr_list")
                    // Without an svr_list array the container is left untouched, so even the two
                    // fixed rows are not added.
                    if (svrList != null) {
                        // Clear existing views
                        mySVRContainer.removeAllViews()

                        // add the default server
                        addServerRow(mySVRContainer, Pair("Default", ""), "https://www.main-site.example",domainName ?: "",serverName?: "")

                        // add the info mirror server
                        addServerRow(mySVRContainer, Pair("info-mirror", ""), "https://www.info-mirror.example",domainName ?: "",serverName?: "")

                        for (i in 0 until svrList.length()) {
                            // This local shadows the field of the same name, so the stored
                            // selection below is read through this@SwitchServerFragment.
                            val serverName = svrList.getString(i)
                            // Each config entry is both the title and the saved server value, and
                            // every entry uses the main-site domain.
                            addServerRow(mySVRContainer, Pair(serverName, serverName), "https://www.main-site.example",domainName ?: "",this@SwitchServerFragment.serverName?: "")
                        }
                    }
                }
            }
        }
    }


    /**
     * domainName is the domain this row stands for, while selectedDomainName and serverName are
     * the stored selection; pairName.second is the server value saved on tap.
     */
    private fun addServerRow(llRows: LinearLayout, pairName: Pair<String,String>,domainName : String,selectedDomainName : String,serverName: String) {
        val inflater = LayoutInflater.from(context)
        val rowView = inflater.inflate(R.layout.detail_title_icon, llRows, false)

        val ivIcon: ImageView = rowView.findViewById(R.id.iv_icon)
        val tvTitle: TextView = rowView.findViewById(R.id.tv_title)
        val vBottomLine: View = rowView.findViewById(R.id.v_bottom_line)

        // Set data
        tvTitle.text = pairName.first

        // Show bottom line
        vBottomLine.visibility = View.VISIBLE
        // Mark the currently selected server
        if(domainName == selectedDomainName && pairName.second == serverName) {
            // Both must match; the Default row, whose server value is empty, is checked only if
            // the stored server name is empty too.
            AppUtils.setTintedIcon(ivIcon,rowView.context,null,R.drawable.checkmark,20)
        }
        // Make the row clickable with a ripple background
        rowView.isClickable = true
        val outValue = TypedValue()
        rowView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        rowView.setBackgroundResource(outValue.resourceId)
        rowView.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Saved before the delegate call and the pop, so the new choice is already stored
                // when either runs.
                AppPreferences.putString("serverName",pairName.second)
                AppPreferences.putString("domainName",domainName)
                delegate?.didSelectedServer()
                parentFragmentManager.popBackStack()
            }
        })

        llRows.addView(rowView)
    }
}
