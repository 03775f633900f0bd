/*
 * Subscribes a UserMetadata holder to Remote Config rollout state changes. Its handler throws
 * NullPointerException on every call and never reads the state it is given.
 */
package db

import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber
import yb.RolloutsState

class UserMetadataRolloutsSubscriber(private val userMetadata: UserMetadata) :
    RolloutsStateSubscriber {
    override fun onRolloutsStateChanged(rolloutsState: RolloutsState) {
        throw NullPointerException()
    }
}
