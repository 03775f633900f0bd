// Stand-in for vivo push SDK (com.vivo.push, not served here): only the members this app calls.
package com.vivo.push;

import android.content.Context;
import com.vivo.push.util.VivoPushException;

/** Push client for a device without the vivo push service: turning push on always fails. */
public class PushClient {
    /** State reported when the device has no vivo push service. */
    public static final int STATE_NOT_SUPPORTED = 101;
    private static PushClient instance;
    private PushConfig config;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (config == null || !config.isAgreePrivacyStatement()) {
            throw new VivoPushException("privacy statement not agreed");
        }
        this.config = config;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(STATE_NOT_SUPPORTED);
    }
}
