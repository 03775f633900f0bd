/*
 * Gathers device, user and install details into one parameter set and sends it to the error
 * reporter. reportDeviceInfo is the entry point: it calls getLocale, isPlayServicesAvailable and
 * getInstallSource, adds the user fields and the fragment list only when those arguments are
 * non-null, and always adds a channel read from preferences, falling back to "unknown". No state
 * is kept between calls; each call builds a fresh builder and reports once.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.content.pm.InstallSourceInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import reporting.ErrorReporter
import reporting.EventParams
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import api.model.UserInfo
import prefs.AppPreferences
import java.util.Locale

object AnalyticsReporter {

   @Throws(PackageManager.NameNotFoundException::class)
   fun getInstallSource(context: Context): String? {
        // Install source info exists only from Android R (API 30); on older versions this returns
        // null and reportDeviceInfo leaves out the installSource key.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val info: InstallSourceInfo = context.packageManager.getInstallSourceInfo(context.packageName)
           info.initiatingPackageName
        } else {
            null
        }
   }
    fun getLocale(context: Context): Locale {
        return context.resources.configuration.locales[0]!!
    }
     fun isPlayServicesAvailable(context: Context): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        return googleApiAvailability.isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS
    }
     @Throws(PackageManager.NameNotFoundException::class)
     fun reportDeviceInfo(context: Context, userInfo: UserInfo? = null, fragmentList : List<String>? = null) {

        val builder = EventParams.ParamsBuilder()
        // Only the first entry of the supported ABI list is sent.
        builder.put("abi", Build.SUPPORTED_ABIS[0])
        builder.put("locale",getLocale(context).toString());
        builder.put("isGooglePlayServicesAvailable", isPlayServicesAvailable(context));

          if(userInfo!= null){
              builder.put("userId",userInfo.userId)
              builder.put("userName",userInfo.userName)
              builder.put("userEmailVerified",userInfo.userEmailVerified)
              builder.put("userMobileVerified",userInfo.userMobileVerified)
              builder.put("userChairmoney",userInfo.userChairmoney)
              builder.put("userChairmoneyRender",userInfo.userChairmoneyRender)
              builder.put("userGarvinex",userInfo.userGarvinex)
              builder.put("statusDesc",userInfo.statusDesc)
        }

          if(fragmentList != null){
              Log.i("fragmentList", fragmentList.joinToString(","))
            // The list is sent as one comma-joined string with no spaces, so [home, search]
            // becomes "home,search".
            builder.put("fragmentList",fragmentList.joinToString(",") )
        }

         val installSource = getInstallSource(context)
         if(installSource != null) {
             builder.put("installSource", installSource)
         }

         val channel = AppPreferences.getString("channel","unknown")
          builder.put("channel", channel)
        ErrorReporter.getInstance().report(builder.build())

    }


}
