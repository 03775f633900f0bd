package com.torsavio.hse28_2.Main;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's side of the Turnstile stand-in (stubs/resources/backend/turnstile.html): Robolectric's
 * WebView runs no script, so when that page is loaded, its one call to the app's bridge
 * (androids.jsAndroid('...')) is made here, on the main thread, as the page's script would make it.
 * Registered for every test and the start in robolectric.properties.
 */
@Implements(WebView.class)
public class TurnstileStandInShadow extends ShadowWebView {
    private static final Pattern CALL = Pattern.compile("androids\\.jsAndroid\\('([^']*)'\\)");

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        if (data == null || !data.contains("turnstile-standin")) return;
        Matcher m = CALL.matcher(data);
        Object bridge = getJavascriptInterface("androids");
        if (!m.find() || bridge == null) return;
        String json = m.group(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method call = bridge.getClass().getDeclaredMethod("jsAndroid", String.class);
                call.setAccessible(true);
                call.invoke(bridge, json);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
