package com.google.firebase.messaging;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.inject.Provider;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Firebase messaging of a phone with Google Play services, for tests: it hands this phone a push token.
 * The Robolectric host has no Play services and the app no Firebase project, so the real one can't start.
 * (In FirebaseMessaging's package, whose constructor names package classes.)
 */
@Implements(FirebaseMessaging.class)
public class PhoneMessaging {
    public static final String TOKEN = "fcm-token-of-this-phone";
    private static FirebaseMessaging messaging;

    @Implementation
    protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, Provider<TransportFactory> transport, Subscriber subscriber,
            Metadata metadata, GmsRpc rpc, Executor taskExecutor, Executor initExecutor, Executor fileExecutor) {
    }

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (messaging == null) {
            messaging = Shadow.newInstance(FirebaseMessaging.class, new Class<?>[]{FirebaseApp.class, FirebaseInstanceIdInternal.class, Provider.class,
                    Subscriber.class, Metadata.class, GmsRpc.class, Executor.class, Executor.class, Executor.class}, new Object[9]);
        }
        return messaging;
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
