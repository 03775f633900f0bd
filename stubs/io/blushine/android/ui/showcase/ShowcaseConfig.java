// Stand-in for MaterialShowcaseView (io.blushine.android.ui.showcase, not served here): only the members this app calls.
package io.blushine.android.ui.showcase;

import android.content.Context;
import android.graphics.Color;

/** Shared settings of a showcase sequence. */
public class ShowcaseConfig {
    long delay = 0;
    int backgroundColor = Color.parseColor("#dd335075");
    int contentTextColor = Color.WHITE;

    public ShowcaseConfig(Context context) {
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setContentTextColor(int color) {
        this.contentTextColor = color;
    }
}
