/*
 * Computes a badge's pixel size and center relative to its host view. The constructor reads the
 * view's pivot and measured size and sizes the badge, either from a fixed radius or from text
 * width plus padding. It then writes the radius back into the shared options. computePosition
 * picks one of five placements. Drawable badges are placed by their width and height, possibly
 * squared by unifySize; circle badges are placed by the radius.
 */
package badge;

import android.view.View;
import model.BadgeOptions;

public class BadgeLayout {
    public final BadgeOptions options;
    public final View view;
    /**
     * Width and height are truncated to whole pixels before being stored in these floats.
     */
    public float badgeWidth, badgeHeight, centerY, centerX;
    public float pivotX, pivotY, viewWidth, viewHeight;
    public boolean hasDrawable = false;


    public BadgeLayout(View view, BadgeOptions options) {
        this.view = view;
        this.options = options;
        // readViewMetrics must run first because the width calculation reads hasDrawable.
        // setCornerRadius must come after the width because the radius is derived from it.
        readViewMetrics();
        calculateBadgeWidth();
        calculateBadgeHeight();
        setCornerRadius();
    }

    public final boolean shouldDisplay() {
        // True when a fixed radius is set (any value other than -1) or uniform size is on.
        // unifySize then makes the badge square.
        return options.getFixedRadius() != -1 || options.isUniformSize();
    }

    public BadgeLayout computePosition() {
        // A position outside 0 to 4 leaves both centers at 0.
        switch (options.getPosition()) {
            case 0:
                layoutBottomLeft();
                break;
            case 1:
                layoutBottomRight();
                break;
            case 2:
                layoutTopLeft();
                break;
            case 3:
                layoutTopRight();
                break;
            case 4:
                layoutCenter();
                break;
        }
        return this;
    }

    public final void calculateBadgeHeight() {
        if (options.getFixedRadius() != -1) {
            badgeHeight = (int) (options.getFixedRadius() * 2);
        } else {
            // For example, text size 12 and padding 4 give a height of 20.
            badgeHeight = (int) (options.getTextSize() + options.getPadding() * 2);
        }
    }

    public final void calculateBadgeWidth() {
        if (options.getFixedRadius() != -1) {
            badgeWidth = (int) (options.getFixedRadius() * 2);
        } else if (hasDrawable && options
                .getBadgeNumber() > 9 && options.isAdaptiveWidth() && !options.isUniformSize()) {
            badgeWidth = (int) (options.getTextWidth() + options.getPadding() * 4);
        } else {
            badgeWidth = (int) (options.getTextWidth() + options.getPadding() * 2);
        }
    }

    public final void layoutTopLeft() {
        if (hasDrawable) {
            unifySize();
            // With the pivot at the view's center, centerX becomes badgeWidth / 2, which puts the
            // badge's left edge at x = 0.
            centerX = pivotX - viewWidth / 2 + badgeWidth / 2;
            // With the pivot at the view's center, centerY becomes viewHeight - badgeHeight / 2,
            // which puts the badge's bottom edge on the view's bottom edge.
            centerY = pivotY + viewHeight / 2 - badgeHeight / 2;
        } else {
            centerX = pivotX - viewWidth / 2 + options.getRadius();
            centerY = pivotY + viewHeight / 2 - options.getRadius();
        }
    }

    public final void layoutTopRight() {
        if (hasDrawable) {
            unifySize();
            centerX = pivotX + viewWidth / 2 - badgeWidth / 2;
            centerY = pivotY + viewHeight / 2 - badgeHeight / 2;
        } else {
            centerX = pivotX + viewWidth / 2 - options.getRadius();
            centerY = pivotY + viewHeight / 2 - options.getRadius();
        }
    }

    public final void layoutCenter() {
        // Center placement ignores the pivot, and unifySize afterwards changes only the size.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        if (hasDrawable) {
            unifySize();
        }
    }

    public final void layoutBottomLeft() {
        if (hasDrawable) {
            unifySize();
            centerX = pivotX - viewWidth / 2 + badgeWidth / 2;
            centerY = pivotY - viewHeight / 2 + badgeHeight / 2;
        } else {
            centerX = pivotX - viewWidth / 2 + options.getRadius();
            centerY = pivotY - viewHeight / 2 + options.getRadius();
        }
    }

    public final void layoutBottomRight() {
        if (hasDrawable) {
            unifySize();
            centerX = pivotX + viewWidth / 2 - badgeWidth / 2;
            centerY = pivotY - viewHeight / 2 + badgeHeight / 2;
        } else {
            centerX = pivotX + viewWidth / 2 - options.getRadius();
            centerY = pivotY - viewHeight / 2 + options.getRadius();
        }
    }

    public final void unifySize() {
        if (shouldDisplay()) {
            // Takes the larger side for both dimensions. For example, width 30 and height 20
            // become 30 by 30.
            badgeHeight = badgeWidth = Math.max(badgeWidth, badgeHeight);
        } else if ((options.isAdaptiveWidth() && options
                .getBadgeNumber() <= 9) || (options.isWidthAtLeastHeight() && badgeWidth < badgeHeight)) {
            badgeWidth = badgeHeight;
        }
    }

    public float getBadgeHeight() {
        return badgeHeight;
    }

    public float getBadgeWidth() {
        return badgeWidth;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public final void setCornerRadius() {
        if (options.getFixedRadius() != -1) {
            options.setRadius(options.getFixedRadius());
        } else {
            // The radius is written into the shared options, where BadgeDrawer reads it for the
            // circle, so a circle badge's diameter equals its width.
            options.setRadius(badgeWidth / 2);
        }
    }

    public final void readViewMetrics() {
        hasDrawable = options.getDrawable() != null;
        pivotX = view.getPivotX();
        pivotY = view.getPivotY();
        viewHeight = view.getMeasuredHeight();
        viewWidth = view.getMeasuredWidth();
    }
}
