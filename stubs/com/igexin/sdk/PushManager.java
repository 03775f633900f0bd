// Stand-in for Getui push SDK (com.igexin.sdk, not served here): only the members this app calls.
package com.igexin.sdk;

import android.content.Context;

/** Push client without a server here: it never gets a client id, and feedback is never sent. */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void preInit(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Returns false: there is no push server to report to. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
