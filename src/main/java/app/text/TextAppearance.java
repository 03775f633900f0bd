package app.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.FontRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StyleRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.res.ResourcesCompat;

import d.TextAppearanceAttrs;

import m1.FontFamilyAttrs;

import org.xmlpull.v1.XmlPullParser;

import app.res.TextAppearanceExtraAttrs;

/** Style settings that define the appearance and associated attributes for text. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TextAppearance {
    /**
     * A {@link ColorStateList} of the text color of the {@link TextView}, or {@code null} if it
     * doesn't exist.
     */
    @Nullable
    public ColorStateList textColor;
    /**
     * A {@link ColorStateList} of the text color hint of the {@link TextView}, or {@code null} if it
     * doesn't exist.
     */

    @Nullable
    public final ColorStateList hintColor;
    /**
     * A {@link ColorStateList} of the link color of the {@link TextView}, or {@code null} if it
     * doesn't exist.
     */
    @Nullable
    public final ColorStateList linkColor;

    /** The size, in pixels, to display the text. */
    public float textSize;
    /**
     * Defines the style of text, like {@link android.graphics.Typeface#BOLD}, etc. This comes in the
     * form of the {@code textStyle} attribute.
     */
    public final int textStyle;

    /**
     * Defines the typeface in an integer form. If missing, this will
     * default to {@code 1}. This will only be used if {@link #fontFamily} gives no typeface.
     */
    public final int fontFamilyCode;

    /** A font family name, resolved lazily when a Context is available. */
    @Nullable public final String fontFamily;

    /** A font resource id resolved lazily when a Context is available. */
    @FontRes public final int fontId;

    /**
     * Read from the allCaps attribute; false when the style does not set it.
     */
    public final boolean allCaps;

    /**
     * A {@link ColorStateList} of the shadow color of the {@link TextView}, or {@code null} if it
     * doesn't exist.
     */
    @Nullable
    public final ColorStateList shadowColor;
    /**
     * The x-offset of the text shadow. This is used in conjunction with {@link #shadowRadius} and
     * {@link #shadowDy} to define a text layer shadow.
     */
    public final float shadowDx;
    /**
     * The y-offset of the text shadow. This is used in conjunction with {@link #shadowRadius} and
     * {@link #shadowDx} to define a text layer shadow.
     */
    public final float shadowDy;
    /**
     * The radius of the text shadow. This is used in conjunction with {@link #shadowDx} and {@link
     * #shadowDy} to define a text layer shadow.
     */

    public final float shadowRadius;

    /**
     * True only when the style sets letterSpacing, so an explicit 0 is told apart from an absent
     * value. When false, the paint's spacing is left as it is.
     */
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    /**
     * Read only on API 26 and above; stays null on older versions.
     */
    @Nullable public String fontVariationSettings;

    public Typeface typeface;
    public boolean fontLoaded = false; // is "ready to use" (either correct font or fallback)
    // Whether the system font fallback has already been tried for fontId.
    public boolean fallbackTried = false;

    /**
     * Reads two styleable sets from the same style. Each TypedArray is recycled right after its
     * last read, so no read from a or atr may be added after its recycle call.
     */
    public TextAppearance(@NonNull Context context, @StyleRes int id) {
        TypedArray a = context.obtainStyledAttributes(id, TextAppearanceAttrs.textAppearance);
        // A style without textSize yields 0.
        setTextSize(a.getDimension(TextAppearanceAttrs.textSize, 0));
        setTextColor(StyledResources.getColorStateList(context, a, TextAppearanceAttrs.textColor));
        this.hintColor = StyledResources.getColorStateList(context, a, TextAppearanceAttrs.hintColor);
        this.linkColor = StyledResources.getColorStateList(context, a, TextAppearanceAttrs.linkColor);
        this.textStyle = a.getInt(TextAppearanceAttrs.textStyle, 0);
        // A missing typeface attribute defaults to 1, which resolveTypeface maps to sans serif.
        this.fontFamilyCode = a.getInt(TextAppearanceAttrs.typeface, 1);
        // Picks whichever of the two fontFamily indices has a value. That one index then supplies
        // both the resource id and the string form.
        int fontFamilyResourceId = StyledResources.getIndexWithValue(a, TextAppearanceAttrs.fontFamily,
                TextAppearanceAttrs.fontFamilyFallback);
        // 0 when the value is not a resource reference, which later means there is no font to
        // load.
        this.fontId = a.getResourceId(fontFamilyResourceId, 0);
        this.fontFamily = a.getString(fontFamilyResourceId);
        this.allCaps = a.getBoolean(TextAppearanceAttrs.allCaps, false);
        this.shadowColor = StyledResources.getColorStateList(context, a, TextAppearanceAttrs.shadowColor);
        this.shadowDx = a.getFloat(TextAppearanceAttrs.shadowDx, 0);
        this.shadowDy = a.getFloat(TextAppearanceAttrs.shadowDy, 0);
        this.shadowRadius = a.getFloat(TextAppearanceAttrs.shadowRadius, 0);
        a.recycle();

        TypedArray atr = context.obtainStyledAttributes(id, TextAppearanceExtraAttrs.textAppearance);
        hasLetterSpacing = atr.hasValue(TextAppearanceExtraAttrs.letterSpacing);
        letterSpacing = atr.getFloat(TextAppearanceExtraAttrs.letterSpacing, 0);
        if (Build.VERSION.SDK_INT >= 26) {
            fontVariationSettings =
                    atr.getString(StyledResources.getIndexWithValue(atr,
                            TextAppearanceExtraAttrs.fontVariationSettings,
                            TextAppearanceExtraAttrs.fontVariationSettingsFallback));
        }
        atr.recycle();
    }

    /**
     * Reads the XML font resource at {@code fontResId} and returns the family name declared on
     * its {@code font-family} element, or {@code null} if not present or unparseable.
     */
    @SuppressLint("ResourceType")
    @Nullable
    public static String findFontFamily(Context context, @FontRes int fontResId) {
        Resources res = context.getResources();
        // Rejects 0 and any non-font resource type before parsing, so other XML never reaches
        // getXml.
        if (fontResId == 0 || !"font".equals(res.getResourceTypeName(fontResId))) {
            return null;
        }
        try {
            XmlPullParser parser = res.getXml(fontResId);
            // Walks events up to the first font-family start tag. Only that element's familyName
            // is read.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && parser.getName().equals("font-family")) {
                    TypedArray a = res.obtainAttributes(
                            Xml.asAttributeSet(parser), FontFamilyAttrs.fontFamily);
                    String family = a.getString(FontFamilyAttrs.familyName);
                    a.recycle();
                    return family;
                }
                parser.next();
            }
        } catch (Throwable ignored) { }
        // Also reached when parsing throws, since every Throwable is swallowed above.
        return null;
    }

    /**
     * Fills typeface only while it is still null. A font family name wins; otherwise
     * fontFamilyCode picks a system family. Repeated calls keep what is already set.
     */
    public final void resolveTypeface() {
        if (typeface == null && fontFamily != null) {
            typeface = Typeface.create(fontFamily, textStyle);
        }

        if (typeface == null) {
            // Resolve the font spec:
            switch (fontFamilyCode) {
                // Codes 1, 2 and 3 choose sans serif, serif and monospace. 0 and any other value
                // fall to the default typeface.
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                case Typeface.NORMAL:
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }

            // Applies textStyle to the chosen family; for example, code 2 with BOLD gives a bold
            // serif.
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    public Typeface getTypeface() {
        resolveTypeface();
        return typeface;
    }

    /**
     * Loads the font resource {@link #fontId} synchronously and falls back to
     * {@link #resolveTypeface()} if it can't be loaded.
     */
    @NonNull
    @VisibleForTesting
    public Typeface fetchFont(@NonNull Context context) {
        // One attempt per instance: fontLoaded is set even when loading fails, so later calls
        // return the fallback without retrying.
        if (fontLoaded) {
            return typeface;
        }

        // Restricted contexts skip the resource load and go straight to the fallback.
        if (!context.isRestricted()) {
            try {
                typeface = ResourcesCompat.getFont(context, fontId);
                if (typeface != null) {
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // Expected if the font could not be loaded.
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            }
        }

        // If loading gave null or threw, this picks the name-based or code-based fallback.
        resolveTypeface(); //Check if we loaded the font or not
        fontLoaded = true;
        return typeface;
    }

    /**
     * Applies the fallback typeface to the paint right away, then requests the font and applies it
     * to the paint once it is retrieved.
     */
    public void loadTypefaceInto(
            @NonNull Context context,
            @NonNull final TextPaint paint,
            @NonNull final FontCallback callback) {
        // The fallback goes onto the paint first so text can draw at once. The callback below may
        // replace it when the real font arrives.
        applyTypefaceToPaint(context, paint, getTypeface());
        requestFont(
                context,
                new FontCallback() {
                    @Override
                    public void onFontRetrieved(@NonNull Typeface typeface, boolean fontResolvedSynchronously) {
                        // The paint is updated before the caller's callback runs, so the caller
                        // sees the new typeface already applied.
                        applyTypefaceToPaint(context, paint, typeface);
                        callback.onFontRetrieved(typeface, fontResolvedSynchronously);
                    }

                    @Override
                    public void onFontRetrievalFailed(int reason) {
                        callback.onFontRetrievalFailed(reason);
                    }
                });
    }

    /**
     * Requests the font from Resources and calls back once this is complete. If the font is
     * already loaded, or there is no {@link #fontId}, calls
     * {@link FontCallback#onFontRetrieved(Typeface, boolean)} with {@link #typeface} right away.
     * Otherwise calls {@link FontCallback#onFontRetrieved(Typeface, boolean)} once the font is
     * retrieved, or {@link FontCallback#onFontRetrievalFailed(int)} if it could not be retrieved.
     *
     * @param context The context, preferably the activity of the calling TextView, used to retrieve
     *     the font.
     * @param callback The callback to perform actions on the Typeface after it has gone through
     *     initial inflation
     */
    public void requestFont(@NonNull Context context, @NonNull final FontCallback callback) {
        // When neither the cache nor the system font produced a typeface, build the fallback so
        // the synchronous branch below has one to hand over.
        if (!ensureFontLoaded(context)) {
            resolveTypeface();
        }

        // Without a font resource there is nothing to load.
        if (fontId == 0) {
            // Marks the instance done, so this and every later call take the synchronous path.
            this.fontLoaded = true;
        }

        if (fontLoaded) {
            callback.onFontRetrieved(typeface, true);
            return;
        }

        try {
            // Asynchronous load. Every outcome sets fontLoaded, so no second request is made for
            // this instance.
            ResourcesCompat.getFont(
                    context,
                    fontId,
                    new ResourcesCompat.FontCallback() {
                        @Override
                        public void onFontRetrievalFailed(int reason) {
                            fontLoaded = true;
                            callback.onFontRetrievalFailed(reason);
                        }

                        @Override
                        public void onFontRetrieved(@NonNull Typeface font) {
                            // The style from this appearance is applied on top of the loaded font.
                            typeface = Typeface.create(font, textStyle);
                            fontLoaded = true;
                            callback.onFontRetrieved(typeface, false);
                        }
                    },
                    /* handler= */ null);
        } catch (Resources.NotFoundException e) {
            // Synchronous failures also mark the instance done. The callback gets the code passed
            // here, not the exception.
            fontLoaded = true;
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            fontLoaded = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * Attempts to load the system font named by the {@link #fontId} resource via XML parsing
     * and framework Typeface creation. Only tried once.
     */
    @Nullable
    public final Typeface loadSystemFont(Context context) {
        // fallbackTried is set before the lookup, so a failed lookup is never repeated.
        if (fallbackTried) return null;
        fallbackTried = true;
        String family = findFontFamily(context, fontId);
        if (family == null) return null;
        // Created as NORMAL first so the identity check against DEFAULT is meaningful; the style
        // is applied only afterwards.
        Typeface base = Typeface.create(family, Typeface.NORMAL);
        if (base == Typeface.DEFAULT) return null; // family was not recognized by the system
        return Typeface.create(base, textStyle);
    }

    /**
     * Returns the {@link ColorStateList} of the text color of the {@link TextView}, or
     * {@code null} if it doesn't exist.
     */
    @Nullable
    public ColorStateList getTextColor() {
        return textColor;
    }

    /**
     * Returns the size, in pixels, to display the text.
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Returns true when typeface holds a usable font. Order: synchronous mode loads
     * unconditionally; a finished instance short-circuits; fontId 0 returns false so callers build
     * the fallback; then the cached font, then the system font.
     */
    public final boolean ensureFontLoaded(Context context) {
        if (BadgeStyleable.shouldLoadFontSynchronously()) {
            fetchFont(context);
            return true;
        }
        if (fontLoaded) {
            return true;
        }
        if (fontId == 0) {
            return false;
        }
        // Only a font already in the ResourcesCompat cache is used; no load is started here.
        Typeface direct = ResourcesCompat.getCachedFont(context, fontId);
        if (direct != null) {
            typeface = direct;
            fontLoaded = true;
            return true;
        }
        // No cached font; fall back to the system font named by the font resource.
        direct = loadSystemFont(context);
        if (direct != null) {
            typeface = direct;
            fontLoaded = true;
            return true;
        }
        return false;
    }

    /**
     * Sets the text color.
     *
     * @param textColor {@link ColorStateList} for the text.
     */
    public void setTextColor(@Nullable ColorStateList textColor) {
        this.textColor = textColor;
    }

    /**
     * Sets the text size.
     *
     * @param textSize The text size in pixel units.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /** Applies the defined text appearance to a {@link TextPaint}. */
    public void applyToPaint(
            @NonNull Context context, @NonNull TextPaint textPaint, @NonNull FontCallback callback) {
        // The font step may complete later through the callback; colour and shadow are set now
        // regardless.
        applyFontToPaint(context, textPaint, callback);

        ColorStateList textColor = this.textColor;
        // Uses the colour for the paint's drawableState, else the list's default. Falls back to
        // opaque black when no list is set.
        textPaint.setColor(
                textColor != null
                        ? textColor.getColorForState(
                        /* stateSet= */ textPaint.drawableState, textColor.getDefaultColor())
                        : 0xFF000000);

        // A null shadowColor gives a transparent shadow, so the layer is set but draws nothing.
        textPaint.setShadowLayer(
                shadowRadius,
                shadowDx,
                shadowDy,
                shadowColor != null
                        ? shadowColor.getColorForState(
                        textPaint.drawableState, shadowColor.getDefaultColor())
                        : Color.TRANSPARENT);
    }

    /**
     * Applies the defined text appearance font to a {@link TextPaint}. If the font is not loaded
     * yet, applies the fallback typeface and loads the font.
     */
    public void applyFontToPaint(
            @NonNull Context context, @NonNull TextPaint textPaint, @NonNull FontCallback callback) {
        // Applies directly only when a typeface is already in hand. Otherwise the fallback is
        // applied now and the real font when it arrives.
        if (ensureFontLoaded(context) && fontLoaded && typeface != null) {
            applyTypefaceToPaint(context, textPaint, typeface);
        } else {
            loadTypefaceInto(context, textPaint, callback);
        }
    }

    /** Applies the provided typeface to the {@link TextPaint}, taking any text style into account. */
    public void applyTypefaceToPaint(
            @NonNull Context context, @NonNull TextPaint textPaint, @NonNull Typeface typefaceToApply) {
        // Use the replacement typeface, if there is one.
        Typeface finalTypeface = DetailViewHolder.replaceTypeface(context, typefaceToApply);
        if (finalTypeface != null) {
            // A null replacement keeps the typeface passed in.
            typefaceToApply = finalTypeface;
        }
        textPaint.setTypeface(typefaceToApply);

        // Style bits the typeface lacks are simulated. Example: textStyle BOLD_ITALIC on a
        // bold-only typeface leaves ITALIC, giving a skew of -0.25 and no fake bold.
        int fakeStyle = textStyle & ~typefaceToApply.getStyle();
        textPaint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);
        textPaint.setTextSize(textSize);

        if (Build.VERSION.SDK_INT >= 26) {
            textPaint.setFontVariationSettings(fontVariationSettings);
        }

        if (hasLetterSpacing) {
            textPaint.setLetterSpacing(letterSpacing);
        }
    }
}
