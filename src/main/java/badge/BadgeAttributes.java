/*
 * Reads the badge's styled XML attributes from the host view's context into a new BadgeOptions,
 * with a default for each attribute left unset. The constructor calls readAttributes once, so the
 * options object is fully filled in before getOptions hands it out. Callers then share that same
 * object.
 */
package badge;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import defaults.BadgeDefaults;
import model.BadgeOptions;
import util.DimensionUtils;

public class BadgeAttributes {
    public final View view;
    public final AttributeSet attrs;
    public final BadgeOptions options;

    public BadgeAttributes(View view, AttributeSet attrs) {
        this.view = view;
        this.attrs = attrs;
        options = new BadgeOptions();
        readAttributes();
    }

    public BadgeOptions getOptions() {
        return options;
    }

    public final void readAttributes() {
        TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, BadgeStyleable.ATTRS);
        int anchor = typedArray.getInt(BadgeStyleable.ANCHOR, 0);
        int maxBadgeNumber = typedArray.getInt(BadgeStyleable.MAX_BADGE_NUMBER, 99);
        // Defaults are converted to pixels through DimensionUtils. Text size falls back to 12sp,
        // the horizontal offset to 0dp and the vertical offset to -1dp.
        float textSize = typedArray.getDimension(BadgeStyleable.TEXT_SIZE, DimensionUtils.spToPx(12.0F));
        float horizontalOffset = typedArray.getDimension(BadgeStyleable.HORIZONTAL_OFFSET, DimensionUtils.dpToPx(0.0F));
        float verticalOffset =
                typedArray.getDimension(BadgeStyleable.VERTICAL_OFFSET, DimensionUtils.dpToPx(-1.0F));
        int anchorId = typedArray.getInt(BadgeStyleable.ANCHOR_ID, 0);
        String fontPath = typedArray.getString(BadgeStyleable.FONT_PATH);
        // When a font path is given, the typeface is loaded from that file. Otherwise the shared
        // BadgeDefaults.TYPEFACE is used.
        Typeface typeFace = (fontPath != null) ? Typeface.createFromFile(fontPath)
                : BadgeDefaults.TYPEFACE;
        Drawable drawable = typedArray.getDrawable(BadgeStyleable.DRAWABLE);
        boolean isBold = typedArray.getBoolean(BadgeStyleable.BOLD, false);
        boolean shouldDrawRound = typedArray.getBoolean(BadgeStyleable.DRAW_ROUND, true);
        boolean shouldUnifyPadding = typedArray.getBoolean(BadgeStyleable.UNIFY_PADDING, true);
        boolean isItalic = typedArray.getBoolean(BadgeStyleable.ITALIC, false);
        boolean hasOutline = typedArray.getBoolean(BadgeStyleable.OUTLINE, false);
        boolean isTextVisible = typedArray.getBoolean(BadgeStyleable.TEXT_VISIBLE, true);
        int backgroundColor = typedArray.getColor(BadgeStyleable.BACKGROUND_COLOR, BadgeDefaults.BACKGROUND_COLOR);
        int textColor = typedArray.getColor(BadgeStyleable.TEXT_COLOR, Color.WHITE);
        // Pinpoint mode defaults to 1, while anchor and anchor id default to 0.
        int pinpointMode = typedArray.getInt(BadgeStyleable.PINPOINT_MODE, 1);

        // Each setter returns the options object, so all values are written in one chain before
        // the array is released.
        options.setAnchor(anchor)
                .setMaxBadgeNumber(maxBadgeNumber)
                .setTextSize(textSize)
                .setHorizontalOffset(horizontalOffset)
                .setVerticalOffset(verticalOffset)
                .setAnchorId(anchorId)
                .setTypeface(typeFace)
                .setDrawable(drawable)
                .setBold(isBold)
                .setDrawRound(shouldDrawRound)
                .setUnifyPadding(shouldUnifyPadding)
                .setItalic(isItalic)
                .setOutline(hasOutline)
                .setTextVisible(isTextVisible)
                .setBackgroundColor(backgroundColor)
                .setTextColor(textColor)
                .setPinpointMode(pinpointMode);

        // Recycling returns the array to the framework, so no reads may follow this line.
        typedArray.recycle();
    }
}
