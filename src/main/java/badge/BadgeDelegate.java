/*
 * Connects a view to its badge. init builds the attributes first, because the drawer takes the
 * options object they produce, so both share one BadgeOptions. draw passes the canvas to the
 * drawer.
 */
package badge;

import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import model.BadgeOptions;

public class BadgeDelegate {

    public BadgeAttributes attributes;
    public BadgeDrawer drawer;

    public BadgeDelegate(View view, AttributeSet attrs) {
        init(view, attrs);
    }

    public void draw(Canvas canvas) {
        drawer.draw2(canvas);
    }

    public BadgeOptions getOptions() {
        return attributes.getOptions();
    }

    public final void init(View view, AttributeSet attrs) {
        attributes = new BadgeAttributes(view, attrs);
        drawer = new BadgeDrawer(view, attributes.getOptions());
    }
}
