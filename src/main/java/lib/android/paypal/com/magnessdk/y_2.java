/*
 * Runs one timed round of sensor capture and upload on a shared singleton. t() stores the runtime
 * settings, handler and context and creates a fresh result array. r() then starts up to three
 * collectors through s(), waits the delay taken from the settings and appends each running
 * collector's reading to the array. It then calls x() to build and post the payload. t() must run
 * before r(), because r() reads the settings object for its delay.
 */
package lib.android.paypal.com.magnessdk;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import upload.JsonUploadTask;

public final class y_2 extends g_2 {
    public static y_2 l_3;
    public b0_2 j;
    public Handler g;
    public JSONObject d;
    public b0_2 k;
    public JSONArray f;
    public c_2 h_4;
    public h_2 e;
    public String c_4 = "";
    public b0_2 i;

    /**
     * Lazily creates the single shared instance. The static synchronized method and the inner
     * block both lock y_2.class, so only one instance is ever made.
     */
    public static synchronized y_2 u() {
        y_2 instance;
        synchronized (y_2.class) {
            if (l_3 == null) {
                l_3 = new y_2();
            }
            instance = l_3;
        }
        return instance;
    }

    // Starts the enabled collectors, then gathers their readings after the configured delay and sends them.
    public JSONObject r(c_2 src, String child, JSONObject inputs) {
        // Stored before the collectors start: s() reads d to decide whether to start each
        // collector, and x() later passes c_4 as the payload's first argument.
        this.c_4 = child;
        this.d = inputs;
        s(96, src);
        s(97, src);
        s(102, src);
        // Creates a new single-thread scheduler on each call. Calling shutdown() right after
        // scheduling still lets the queued delayed task run, and the thread then ends.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                // A reading is appended only when s() created that collector and its flag in
                // inputs is true. For example, with AC true and GY absent, only the reading from i
                // goes into f.
                if (y_2.this.i != null && inputs.optBoolean(c$l.AC.toString(), false)) {
                    y_2.this.f.put(y_2.this.i.h());
                }
                if (y_2.this.j != null && inputs.optBoolean(c$l.GY.toString(), false)) {
                    y_2.this.f.put(y_2.this.j.h());
                }
                if (y_2.this.k != null && inputs.optBoolean(c$l.MG.toString(), false)) {
                    y_2.this.f.put(y_2.this.k.h());
                }
                y_2.this.x();
            }
        }, this.e.s(), TimeUnit.SECONDS);
        scheduledExecutorService.shutdown();
        // Returns null at once; the readings leave through the upload in x(), not through the
        // return value.
        return null;
    }

    /**
     * Codes 96, 97 and 102 each create a collector only if the settings allow that code, and start
     * it only when the matching flag in d is set. Any other code does nothing. Exceptions, such as
     * a null magnesContext, are logged at level 3 and not rethrown.
     */
    public void s(int sensorType, c_2 magnesContext) {
        try {
            Context ctx = magnesContext.b();
            switch (sensorType) {
                case 96:
                    if (this.e.i(sensorType)) {
                        this.i = new b0_2(ctx, this.g, 1);
                        if (this.d.optBoolean(c$l.AC.toString(), false)) {
                            this.i.d();
                            return;
                        }
                        return;
                    }
                    return;
                case 97:
                    if (this.e.i(sensorType)) {
                        this.j = new b0_2(ctx, this.g, 4);
                        if (this.d.optBoolean(c$l.GY.toString(), false)) {
                            this.j.d();
                            return;
                        }
                        return;
                    }
                    return;
                case 98:
                case 99:
                case 100:
                case 101:
                default:
                    return;
                case 102:
                    if (this.e.i(sensorType)) {
                        this.k = new b0_2(ctx, this.g, 2);
                        if (this.d.optBoolean(c$l.MG.toString(), false)) {
                            this.k.d();
                            return;
                        }
                        return;
                    }
                    return;
            }
        } catch (Exception e) {
            lib.android.paypal.com.magnessdk.log.a_2.b(y_2.class, 3, e);
        }
    }

    @Override
    public JSONObject d() {
        return null;
    }

    public void t(h_2 runtime, Handler handler, c_2 magnesContext) {
        this.g = handler;
        this.e = runtime;
        this.h_4 = magnesContext;
        // Creates a new array on each setup so earlier readings are not sent again. r() appends
        // without clearing, so rounds run with no t() between them add to the same array.
        this.f = new JSONArray();
    }

    public final void x() {
        try {
            // The result of j("s") picks between e() and p() and is also passed to the upload
            // task, so both use the same choice.
            boolean isUseHardcodedIPAddress = j("s");
            JSONObject payloadJSON = isUseHardcodedIPAddress ? e(this.c_4, this.f, "s") : p(this.c_4, this.f, "s");
            // A null payload skips the upload. Any exception here is logged at level 3 instead of
            // escaping into the scheduler thread.
            if (payloadJSON != null) {
                new JsonUploadTask(c$h.d_2.PRODUCTION_JSON_URL, payloadJSON, isUseHardcodedIPAddress, this.h_4, this.g).execute();
            }
        } catch (Exception e) {
            lib.android.paypal.com.magnessdk.log.a_2.b(y_2.class, 3, e);
        }
    }
}
