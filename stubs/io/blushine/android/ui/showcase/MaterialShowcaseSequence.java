// Stand-in for MaterialShowcaseView (io.blushine.android.ui.showcase, not served here): only the members this app calls.
package io.blushine.android.ui.showcase;

import android.app.Activity;

/** Holds the settings applied to the showcases of one sequence. */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private ShowcaseConfig config;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public ShowcaseConfig getConfig() {
        return config;
    }
}
