/*
 * Wipes Glide's memory and disk caches, then 500 ms later on the main looper resets stored
 * preferences. The reset covers property menu data for every BuyRent and MobilePageChannel pair,
 * visited and search history for each History.APPLICATION entry, and the Baidu privacy flag. It
 * then recomputes the cache size on an IO coroutine.
 */
package com.torsavio.hse28_2.Settings

import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.AppPreferences

class ClearAppDataTask(private val fragment: SettingsFragment) {
    fun run() {
        // Glide only allows memory clearing on the main thread, so it happens here before the
        // background thread starts.
        Glide.get(fragment.requireContext()).clearMemory()
        // Disk clearing must stay off the main thread, so it gets its own thread.
        Thread {
            clearGlideMemory()
        }.start()

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            clearAppData()
        }, 500)
    }

    private fun clearGlideMemory() {
        Glide.get(fragment.requireContext()).clearDiskCache()
    }

    private fun clearAppData() {
        // The delayed callback can fire after the fragment detaches, and then nothing is reset.
        if (fragment.isAdded) {
            for (buyRent in Property_Key.BuyRent.entries) {
                for (mobilePageChannel in Property_Key.MobilePageChannel.entries) {
                    AppPreferences.putBoolean("${fragment.amapMode}property_menu_update${buyRent.name}${mobilePageChannel.name}", true)
                    AppPreferences.putString("${fragment.amapMode}property_menu_data${buyRent.name}${mobilePageChannel.name}", "")
                }
            }

            for (key in History.APPLICATION.entries) {
                AppPreferences.putString(key.name + "_visited", "")
                AppPreferences.putString(key.name + "_search_history", "")
            }

            CoroutineScope(Dispatchers.IO).launch {
                UpdateCacheSizeTask(fragment).run()
            }
            if(fragment.isBaiduEnabled()){
                AppPreferences.putBoolean("baiduPrivacy", false)
            }
        }
    }
}
