/*
 * Provides a lazily created shared instance whose setup state is set by q(), which stores a
 * listener, a context source and a handler. A nested flag holder, also a lazy singleton, starts
 * with all five flags false. Every z_2 instance shares that holder through field l. d() returns
 * null.
 */
package lib.android.paypal.com.magnessdk;

import android.content.Context;
import android.os.Handler;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class z_2 extends g_2 {
    public c_2 e;
    public static z_2 n;

    public Context c = null;

    public static class a_2 {
        public static z_2.a_2 f;
        public boolean a, b, c, d, e;

        public a_2() {
            this.a = false;
            this.b = false;
            this.c = false;
            this.d = false;
            this.e = false;
        }

        /**
         * Synchronized on the nested class, so concurrent first calls create only one holder.
         */
        public static synchronized z_2.a_2 a() {
            if (f == null) {
                f = new z_2.a_2();
            }
            return f;
        }
    }

    public List<String> g = new ArrayList<>();

    public long h = 0L;

    public boolean i = false;

    public boolean j = false;

    public boolean k = false;

    /**
     * Every z_2 gets its holder from a(), so all of them share one set of flags.
     */
    public z_2.a_2 l = z_2.a_2.a();

    public HashMap<String, EditText> m = new HashMap<>();

    public f_2 d;

    public Handler f;

    public void q(f_2 listener, c_2 src, Handler ui) {
        this.d = listener;
        this.e = src;
        this.f = ui;
    }

    public static synchronized z_2 r() {
        if (n == null) {
            n = new z_2();
        }
        return n;
    }

    @Override
    public JSONObject d() {
        return null;
    }
}
