package app.text;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

/** A callback that can be used with a {@link TextAppearance} to modify a {@link TextPaint}. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class FontCallback {

    /** Method that is executed on a successful font retrieval. */
    public abstract void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously);

    /** Method that is executed on an unsuccessful font retrieval. */
    public abstract void onFontRetrievalFailed(int reason);
}
