/*
 * Listens for Facebook profile changes and only writes the new profile's name to the debug log; a
 * null current profile logs as null.
 */
package com.torsavio.hse28_2.member.ViewController

import android.util.Log
import com.facebook.Profile
import com.facebook.ProfileTracker

class AccessTokenTrackerImpl(): ProfileTracker() {
    override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
        Log.d("MemberLoginVC", "onCurrentProfileChanged: ${currentProfile?.name}")
    }
}
