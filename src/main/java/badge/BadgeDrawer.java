/*
 * Paints a numeric badge onto a canvas, taking every setting from a shared BadgeOptions. draw2 is
 * the entry point. It creates the paint if needed, stores the measured text width in the options,
 * builds a fresh BadgeLayout, draws the background, then optionally the text. The order matters:
 * BadgeLayout sizes the badge from the text width that updateTextWidth writes, and measuring needs
 * the paint.
 */
package badge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import model.BadgeOptions;

public class BadgeDrawer {
    public final BadgeOptions options;
    public final View view;

    public Paint paint;
    public BadgeLayout layout;

    public BadgeDrawer(View view, BadgeOptions options) {
        this.view = view;
        this.options = options;
    }

    public final void updateTextWidth() {
        // Measurement matches drawText's choice. For example, number 150 with a limit of 99
        // measures "99+", while 42 measures "42".
        float textWidth = (options.isMaxNumberLimited() && options.getBadgeNumber() > options.getMaxBadgeNumber()) ? paint
                .measureText(String.valueOf(options.getMaxBadgeNumber()).concat("+"))
                : paint.measureText(String.valueOf(options.getBadgeNumber()));
        options.setTextWidth(textWidth);
    }

     public void draw2(Canvas canvas) {
         // Nothing is drawn when the number is zero or negative, unless showing zero is enabled.
         if (options.isShownWhenZero() || options.getBadgeNumber() > 0) {
             initPaint();
             updateTextWidth();
             layout = new BadgeLayout(view, options).computePosition();
             drawIcon(canvas);
             if (options.isTextVisible()) {
                 drawText(canvas);
             }
         }
     }

    public final void drawIcon(Canvas canvas) {
        paint.setColor(options.getBackgroundColor());
        if (options.getDrawable() != null) {
            // The drawable is bounded at the origin, then the canvas is shifted so its top-left
            // sits half a badge up and left of the center. save and restore keep that shift from
            // leaking into later drawing.
            options.getDrawable().setBounds(0, 0, (int) layout.getBadgeWidth(), (int) layout.getBadgeHeight());
            canvas.save();
            canvas.translate(layout.getCenterX() - layout.getBadgeWidth() / 2,
                    layout.getCenterY() - layout.getBadgeHeight() / 2);
            options.getDrawable().draw(canvas);
            canvas.restore();
        } else {
            // Without a drawable, the background is a circle using the radius BadgeLayout stored
            // in the options.
            canvas.drawCircle(layout.getCenterX(), layout.getCenterY(), options.getRadius(), paint);
        }
    }

    public final void drawText(Canvas canvas) {
        paint.setColor(options.getTextColor());
        if (options.isMaxNumberLimited() && options.getBadgeNumber() > options.getMaxBadgeNumber()) {
            // Text starts half its measured width left of center. Its baseline sits a third of the
            // text size below center, so the digits appear roughly centered vertically.
            canvas.drawText(String.valueOf(options.getMaxBadgeNumber()).concat("+"),
                layout.getCenterX() - options.getTextWidth() / 2,
                layout.getCenterY() + options.getTextSize() / 3, paint);
        } else {
            canvas.drawText(String.valueOf(options.getBadgeNumber()),
                    layout.getCenterX() - options.getTextWidth() / 2,
                    layout.getCenterY() + options.getTextSize() / 3, paint);
        }
    }

    public final void initPaint() {
        // The paint is built only on the first draw, so typeface, style and text size are fixed
        // from then on. Later changes to those options do not reach it, but color is set on every
        // draw.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            Typeface typeface = Typeface.create(options.getTypeface(), options.getTextStyle());
            paint.setTypeface(typeface);
            paint.setTextSize(options.getTextSize());
        }
    }
}
