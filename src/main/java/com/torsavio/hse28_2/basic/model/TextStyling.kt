package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.google.android.material.chip.Chip
import com.mikepenz.iconics.view.IconicsTextView
import hk.com.squarefoot.app.R

/*
 * Text views: colours, compound icons, sizes, chips and tags, radio buttons and two-part texts.
 * The icon helpers share one reading of their arguments: text colour, icon tint, icon drawable,
 * size (text size in sp, the icon drawn as large) and the icon's side (1 left, 2 top, 3 right,
 * 4 bottom).
 */

private const val TEXT_LOG_TAG = "TextStyling"

private fun colorOf(context: Context, res: Int?): Int? =
    res?.takeIf { it != 0 }?.let { runCatching { ContextCompat.getColor(context, it) }.getOrNull() }

/** [drawableRes] tinted with [tintRes] (none for null) and [sizeSp] large (its own size for null). */
private fun iconOf(context: Context, drawableRes: Int?, tintRes: Int?, sizeSp: Int?): Drawable? {
    if (drawableRes == null || drawableRes == 0) return null
    val drawable = runCatching { ContextCompat.getDrawable(context, drawableRes) }.getOrNull()?.mutate() ?: return null
    colorOf(context, tintRes)?.let { drawable.setTint(it) }
    val size = sizeSp?.takeIf { it > 0 }?.let { spToPx(it.toFloat(), context) }
    if (size != null) drawable.setBounds(0, 0, size, size)
    else drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    return drawable
}

/** Puts [icon] on [side] (1 left, 2 top, 3 right, 4 bottom) of the text; the other sides are cleared. */
private fun TextView.placeIcon(icon: Drawable?, side: Int?) {
    setCompoundDrawables(
        icon.takeIf { side == null || side <= 1 || side > 4 },
        icon.takeIf { side == 2 },
        icon.takeIf { side == 3 },
        icon.takeIf { side == 4 }
    )
    if (icon != null) compoundDrawablePadding = dpToPx(4, context)
}

private fun styleText(
    textView: TextView, context: Context, textColor: Int?, tint: Int?, drawable: Int?, size: Int?, side: Int?,
    leftPadding: Boolean, rightPadding: Boolean, tintIcon: Boolean, defaultTypeface: Boolean
) {
    colorOf(context, textColor)?.let { textView.setTextColor(it) }
    size?.takeIf { it > 0 }?.let { textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
    if (defaultTypeface) textView.typeface = Typeface.DEFAULT
    textView.placeIcon(iconOf(context, drawable, if (tintIcon) tint ?: textColor else null, size), side)
    if (!leftPadding || !rightPadding) {
        textView.setPadding(if (leftPadding) textView.paddingLeft else 0, textView.paddingTop,
            if (rightPadding) textView.paddingRight else 0, textView.paddingBottom)
    }
}

/**
 * Text colour [textColor], the icon [drawable] tinted with [maskColor] on side [position], the
 * text [textSize] sp. The other parameters are the same arguments under the callers' names.
 */
fun applyTextViewStyleDefaults(
    textView: TextView,
    context: Context,
    textColor: Int? = null,
    maskColor: Int? = null,
    drawable: Int? = null,
    textSize: Int? = null,
    position: Int? = null,
    leftPadding: Boolean = true,
    rightPadding: Boolean = true,
    iconColor: Boolean = true,
    useInglobalTypeface: Boolean = false,
    radius: Int? = null,
    padding: Int? = null,
    textColorResId: Int? = null,
    imageColorResId: Int? = null,
    drawableTintRes: Int? = null,
    drawableIconColor: Int? = null,
    backgroundColor: Int? = null,
    bgColor: Int? = null,
    drawableRedId: Int? = null,
    drawableResId: Int? = null,
    drawableLeftId: Int? = null,
    rightIcon: Int? = null,
    fontSizeSmall: Int? = null,
    fontSize: Int? = null,
    textSizeSp: Int? = null,
    drawableSizeDp: Int? = null,
    drawablePadding: Int? = null,
    roundCorners: Int? = null,
    textStyle: Int? = null,
    gravity: Int? = null,
    padPosition: Int? = null,
    drawablePosition: Int? = null,
    drawablePaddingDp: Int? = null,
    paddingHorizontalDp: Int? = null,
    maxLines: Int? = null
) {
    // "padding" names the size where the side comes as padPosition, and the side elsewhere.
    val size = textSize ?: fontSizeSmall ?: fontSize ?: textSizeSp ?: drawableSizeDp ?: drawablePadding ?: radius ?: roundCorners
        ?: padding.takeIf { padPosition != null }
    val side = position ?: padPosition ?: textStyle ?: gravity ?: drawablePosition ?: drawablePaddingDp ?: paddingHorizontalDp
        ?: maxLines ?: padding.takeIf { padPosition == null }
    styleText(
        textView, context, textColor ?: textColorResId,
        maskColor ?: imageColorResId ?: drawableTintRes ?: drawableIconColor ?: backgroundColor ?: bgColor,
        drawable ?: drawableRedId ?: drawableResId ?: drawableLeftId ?: rightIcon, size, side,
        leftPadding, rightPadding, iconColor, useInglobalTypeface
    )
}

fun TextView.applyTextViewStyleDefaults(
    context: Context,
    textColor: Int? = null,
    maskColor: Int? = null,
    drawable: Int? = null,
    textSize: Int? = null,
    position: Int? = null,
    radius: Int? = null,
    padding: Int? = null,
    textColorRes: Int? = null,
    drawableTintRes: Int? = null,
    backgroundColor: Int? = null,
    bgColor: Int? = null,
    drawableRedId: Int? = null,
    drawableResId: Int? = null,
    rightIcon: Int? = null,
    fontSizeSmall: Int? = null,
    fontSize: Int? = null,
    textSizeSp: Int? = null,
    drawableSizeDp: Int? = null,
    drawablePadding: Int? = null,
    textStyle: Int? = null,
    gravity: Int? = null,
    padPosition: Int? = null,
    drawablePosition: Int? = null,
    drawablePaddingDp: Int? = null,
    paddingHorizontalDp: Int? = null
) = applyTextViewStyleDefaults(
    this, context, textColor ?: textColorRes, maskColor ?: drawableTintRes ?: backgroundColor ?: bgColor,
    drawable ?: drawableRedId ?: drawableResId ?: rightIcon, textSize, position, radius = radius, padding = padding,
    fontSizeSmall = fontSizeSmall, fontSize = fontSize, textSizeSp = textSizeSp, drawableSizeDp = drawableSizeDp,
    drawablePadding = drawablePadding, textStyle = textStyle, gravity = gravity, padPosition = padPosition,
    drawablePosition = drawablePosition, drawablePaddingDp = drawablePaddingDp, paddingHorizontalDp = paddingHorizontalDp
)

/** The same with the first four arguments under the carousel buttons' names. */
fun TextView.applyTextViewStyleDefaults(
    context: Context, textColorResId: Int?, imageColorResId: Int?, drawableResId: Int?, textSize: Int, position: Int
) = applyTextViewStyleDefaults(this, context, textColorResId, imageColorResId, drawableResId, textSize, position)

/** The icon part of applyTextViewStyleDefaults. */
fun TextView.setIconDrawable(context: Context, textColor: Int?, tint: Int?, drawable: Int?, size: Int, position: Int) =
    applyTextViewStyleDefaults(this, context, textColor, tint, drawable, size, position)

/** [drawableRes] tinted with [tintColorRes] left of the text of [textView]. */
fun setTextViewIcon(context: Context, drawableRes: Int, tintColorRes: Int, textView: TextView) =
    textView.placeIcon(iconOf(context, drawableRes, tintColorRes, null), 1)

/** [drawableRes] in its own colours left of the text of [textView]. */
fun setDrawableOnTextView(context: Context, drawableRes: Int, textView: TextView) =
    textView.placeIcon(iconOf(context, drawableRes, null, null), 1)

@JvmName("setTextViewIconOn")
fun Context.setTextViewIcon(drawableRes: Int, tintColorRes: Int, textView: TextView) =
    setTextViewIcon(this, drawableRes, tintColorRes, textView)

/** The icon of an action that can be used: in its own colours (setTextViewIcon greys it). */
fun Context.setTextViewActiveIcon(drawableRes: Int, textView: TextView) = setDrawableOnTextView(this, drawableRes, textView)

/** [iconRes] [sizeSp] large, tinted with [tintColorRes], on side [position] of the button. */
fun CompoundButton.setRadioButtonIcon(iconRes: Int, sizeSp: Int, tintColorRes: Int, position: Int) =
    placeIcon(iconOf(context, iconRes, tintColorRes, sizeSp), position)

@JvmName("setRadioButtonIconOf")
fun setRadioButtonIcon(button: CompoundButton, iconRes: Int, sizeSp: Int, tintColorRes: Int, position: Int) =
    button.setRadioButtonIcon(iconRes, sizeSp, tintColorRes, position)

/** The drawable resource named [this] (as the server names icons), or null when the app has none. */
fun String.iconDrawableRes(): Int? {
    val name = trim().lowercase().replace('-', '_').replace(' ', '_')
    if (name.isEmpty()) return null
    return runCatching { R.drawable::class.java.getField(name).getInt(null) }.getOrNull()
}

@JvmName("iconDrawableResOf")
fun iconDrawableRes(name: String): Int? = name.iconDrawableRes()

/** Shows the checked button of the group bold and the others in normal weight. */
fun RadioGroup.boldCheckedRadio() {
    children.filterIsInstance<RadioButton>().forEach {
        it.setTypeface(null, if (it.id == checkedRadioButtonId) Typeface.BOLD else Typeface.NORMAL)
    }
}

@JvmName("boldCheckedRadioOf")
fun boldCheckedRadio(group: RadioGroup?) { group?.boldCheckedRadio() }

/** Restyles the chart option buttons after a change: the checked one bold in white (on its dark
 *  background), the other enabled ones in dark text, as the buttons are first made. */
fun RadioGroup.styleRadioButtons() {
    boldCheckedRadio()
    children.filterIsInstance<RadioButton>().filter { it.isEnabled }.forEach {
        it.setTextColor(if (it.id == checkedRadioButtonId) createColorStateListFromResources(context, R.color.color_light_light_grey, R.color.color_white)
            else createColorStateListFromResources(context, R.color.color_acticePressGary, R.color.color_old_lavender_dark))
    }
}

@JvmName("styleRadioButtonsOf")
fun styleRadioButtons(group: RadioGroup?) { group?.styleRadioButtons() }

/** Text size in sp. */
fun TextView.setTextSize(sizeSp: Int) = setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())

/** [normalSp] on phones, [largeSp] on tablets (smallest width 600dp and more). */
fun TextView.setScaledTextSize(normalSp: Float, largeSp: Float) {
    val large = resources.configuration.smallestScreenWidthDp >= 600 ||
        (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    setTextSize(TypedValue.COMPLEX_UNIT_SP, if (large) largeSp else normalSp)
}

/** Rounds the corners of the view's background (its colour kept) to [radiusDp]. */
fun View.applyCornerRadius(radiusDp: Int) {
    val radius = dpToPx(radiusDp, context).toFloat()
    background = when (val current = background?.mutate()) {
        is GradientDrawable -> current.apply { cornerRadius = radius }
        is android.graphics.drawable.ColorDrawable -> GradientDrawable().apply { setColor(current.color); cornerRadius = radius }
        else -> current ?: GradientDrawable().apply { setColor(Color.TRANSPARENT); cornerRadius = radius }
    }
}

fun styleButton(view: View?, radiusDp: Int) { view?.applyCornerRadius(radiusDp) }

fun TextView.styleTextView(radiusDp: Int) = applyCornerRadius(radiusDp)

/**
 * Sets the text and, for text with Chinese characters, the extra line spacing [extraDp] (their
 * glyphs are set with more room than Latin ones); Latin text keeps the normal spacing.
 */
fun TextView.adjustLineSpacing(text: String, extraDp: Float) {
    val cjk = text.any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }
    setLineSpacing(if (cjk) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extraDp, resources.displayMetrics) else 0f, 1f)
    this.text = text
}

/** The font file [path] under assets/, or the default typeface when it cannot be read. */
fun Context.loadAssetTypeface(path: String): Typeface =
    runCatching { Typeface.createFromAsset(assets, path) }
        .onFailure { Log.w(TEXT_LOG_TAG, "font $path not loaded", it) }
        .getOrDefault(Typeface.DEFAULT)

@JvmName("loadAssetTypefaceOf")
fun loadAssetTypeface(context: Context, path: String): Typeface = context.loadAssetTypeface(path)

/**
 * The Iconics [cmd] icon followed by [text] in [textColor]. An [emphasized] (or [highlighted])
 * command is a filled button with white text; otherwise it is outlined in the colour.
 */
fun TextView.setCommandText(
    text: String,
    cmd: String = "",
    textColor: Int = R.color.color_black,
    iconColor: Int? = null,
    emphasized: Boolean = false,
    highlighted: Boolean = false
) {
    val filled = emphasized || highlighted
    val color = colorOf(context, textColor) ?: Color.BLACK
    val label = SpannableString(if (cmd.isEmpty()) text else "$cmd $text")
    if (!filled && cmd.isNotEmpty()) colorOf(context, iconColor)?.let {
        label.setSpan(ForegroundColorSpan(it), 0, cmd.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    setTextColor(if (filled) Color.WHITE else color)
    background = GradientDrawable().apply {
        cornerRadius = dpToPx(4, context).toFloat()
        if (filled) setColor(color) else setStroke(dpToPx(1, context), color)
    }
    gravity = Gravity.CENTER
    this.text = label
}

/** A tag: [text] after the Iconics [icon], if any, [textSize] sp, on a rounded background. */
fun Context.createTextView(
    text: String? = null,
    textSize: Float = 12f,
    icon: String = "",
    tag: Any? = null,
    isEnglish: Boolean = false,
    isHTML: Boolean = false,
    color: Any? = null,
    textColor: Int? = null,
    button: Boolean = false,
    textSizeInSp: Float? = null,
    prefix: String? = null,
    rightIcon: String? = null,
    flag: Boolean? = null
): TextView {
    val view = IconicsTextView(this)
    val english = flag ?: isEnglish
    view.includeFontPadding = !english
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSp ?: textSize)
    view.gravity = Gravity.CENTER_VERTICAL
    view.maxLines = 1
    view.tag = tag
    val body: CharSequence = if (isHTML) Html.fromHtml(text.orEmpty(), Html.FROM_HTML_MODE_LEGACY) else text.orEmpty()
    val iconText = prefix ?: rightIcon ?: icon
    view.text = if (iconText.isEmpty()) body else SpannableStringBuilder(iconText).append(' ').append(body).apply {
        setSpan(RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    val fill = when (color) {
        is Int -> colorOf(this, color)
        is String -> runCatching { Color.parseColor(color) }.getOrNull()
        else -> null
    } ?: colorOf(this, if (button) R.color.color_DarkGray else R.color.color_gainsboro)
    view.setTextColor(colorOf(this, textColor) ?: colorOf(this, if (button) R.color.color_white else R.color.color_DarkGray) ?: Color.DKGRAY)
    view.background = GradientDrawable().apply {
        cornerRadius = dpToPx(if (button) 12 else 3, this@createTextView).toFloat()
        fill?.let { setColor(it) }
    }
    val horizontal = dpToPx(6, this)
    val vertical = dpToPx(2, this)
    view.setPadding(horizontal, vertical, horizontal, vertical)
    view.layoutParams = android.view.ViewGroup.MarginLayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply { setMargins(0, 0, dpToPx(5, this@createTextView), dpToPx(5, this@createTextView)) }
    return view
}

@JvmName("createTextViewOf")
fun createTextView(
    context: Context, text: String?, textSize: Float = 12f, icon: String = "", tag: Any? = null,
    isEnglish: Boolean = false, button: Boolean = false, textColor: Int? = null
): TextView = context.createTextView(text, textSize, icon, tag, isEnglish, button = button, textColor = textColor)

/**
 * A chip showing [content] (and [subText] after it) [textSize] sp in [textColor] on [bgColor],
 * with the optional [icon] tinted [iconColor]; [text] (the tag's key or value) is its tag. A
 * highlighted chip is bold. The named forms are the same arguments under the callers' names.
 */
fun Context.createChip(
    text: String? = null,
    content: String? = null,
    subText: String? = null,
    textSize: Float = 12f,
    padding: Int = 0,
    bgColor: Int? = null,
    icon: Any? = null,
    iconColor: Int? = null,
    textColor: Int? = null,
    isCheckable: Boolean = false,
    isCloseIconVisible: Boolean = false,
    highlight: Boolean? = null,
    chipTag: String? = null,
    chipText: String? = null,
    chipSubText: String? = null,
    fontSize: Float? = null,
    extText: Float? = null,
    chipBackGroundColorId: Int? = null,
    backgroundColor: Int? = null,
    bkColor: Int? = null,
    text_color_id: Int? = null,
    bgColorId: Int? = null,
    chipFontColorId: Int? = null,
    contentColor: Int? = null,
    background_color_id: Int? = null,
    textColorId: Int? = null,
    icon_color_id: Int? = null,
    highlightColor: Boolean? = null,
    chipHighLightModel: Boolean? = null,
    checked: Boolean? = null,
    requestHighLight: Boolean? = null,
    isSelected: Boolean? = null,
    is_checkable: Boolean? = null,
    is_close_icon_visible: Boolean? = null
): Chip {
    val chip = Chip(this)
    chip.tag = text ?: chipTag
    val label = listOf(content ?: chipText, subText ?: chipSubText ?: (icon as? String))
        .filterNot { it.isNullOrBlank() }.joinToString(" ")
    chip.text = label
    chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize ?: extText ?: textSize)
    chip.isCheckable = is_checkable ?: isCheckable
    chip.isCloseIconVisible = is_close_icon_visible ?: isCloseIconVisible
    chip.isChecked = chip.isCheckable && (isSelected ?: false)
    colorOf(this, bgColor ?: chipBackGroundColorId ?: backgroundColor ?: bkColor ?: text_color_id ?: bgColorId)?.let {
        chip.chipBackgroundColor = android.content.res.ColorStateList.valueOf(it)
    }
    colorOf(this, textColor ?: chipFontColorId ?: contentColor ?: background_color_id ?: textColorId)?.let { chip.setTextColor(it) }
    (icon as? Int)?.let { res ->
        chip.chipIcon = iconOf(this, res, iconColor ?: icon_color_id, null)
        chip.isChipIconVisible = true
    }
    if (padding > 0) {
        val px = dpToPx(padding, this).toFloat()
        chip.textStartPadding = px
        chip.textEndPadding = px
    }
    if (highlight ?: highlightColor ?: chipHighLightModel ?: checked ?: requestHighLight == true) {
        chip.setTypeface(chip.typeface, Typeface.BOLD)
    }
    return chip
}

@JvmName("createChipOf")
fun createChip(
    context: Context, text: String? = null, content: String? = null, subText: String? = null, textSize: Float = 12f,
    padding: Int = 0, bgColor: Int? = null, icon: Int? = null, iconColor: Int? = null, textColor: Int? = null,
    isCheckable: Boolean = false, isCloseIconVisible: Boolean = false, highlight: Boolean? = null,
    value: String? = null, title: String? = null, spaceText: String? = null, space: Int? = null,
    commercialSidePadding: Int? = null, commercialSpacing: Int? = null, fontColor: Int? = null,
    fontColor2: Boolean? = null, hasIcon: Boolean? = null, isOnLine: Boolean? = null
): Chip = context.createChip(
    text ?: value, content ?: title, subText ?: spaceText, textSize, space ?: commercialSidePadding ?: commercialSpacing ?: padding,
    bgColor, icon.takeIf { hasIcon != false }, iconColor, textColor ?: fontColor, isCheckable, isCloseIconVisible,
    highlight ?: fontColor2, checked = isOnLine
)

// ---- two-part texts -----------------------------------------------------------------------------

private fun SpannableStringBuilder.appendStyled(text: CharSequence, vararg spans: Any): SpannableStringBuilder {
    val start = length
    append(text)
    spans.forEach { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    return this
}

/** [prefix] in [prefixColor] followed by [value] in [valueColor], [valueScale] times as large. */
fun buildTwoColorText(context: Context, prefix: String?, value: String?, prefixColor: Int, valueColor: Int, valueScale: Float): CharSequence =
    SpannableStringBuilder()
        .appendStyled(prefix.orEmpty(), ForegroundColorSpan(colorOf(context, prefixColor) ?: Color.DKGRAY))
        .appendStyled(value.orEmpty(), ForegroundColorSpan(colorOf(context, valueColor) ?: Color.DKGRAY), RelativeSizeSpan(valueScale))

/** [title] and, on the next line, [subtitle] smaller in [subtitleColor]. */
fun Context.buildSubtitleSpannableDefaults(title: String, subtitle: String, subtitleColor: Int): CharSequence {
    val text = SpannableStringBuilder(title)
    if (subtitle.isNotEmpty()) {
        if (title.isNotEmpty()) text.append('\n')
        text.appendStyled(subtitle, ForegroundColorSpan(colorOf(this, subtitleColor) ?: Color.GRAY), RelativeSizeSpan(0.85f))
    }
    return text
}

@JvmName("buildSubtitleSpannableDefaultsOf")
fun buildSubtitleSpannableDefaults(context: Context, title: String, subtitle: String, subtitleColor: Int): CharSequence =
    context.buildSubtitleSpannableDefaults(title, subtitle, subtitleColor)

/** Bold [title] in [color], then [color2] (the second text) and [subtitle] smaller in [subFontColor]. */
fun buildTitleSubtitleText(context: Context, title: String, subtitle: String, color: Int, color2: String, subFontColor: Int): CharSequence {
    val text = SpannableStringBuilder()
        .appendStyled(title, ForegroundColorSpan(colorOf(context, color) ?: Color.BLACK), StyleSpan(Typeface.BOLD))
    val rest = listOf(color2, subtitle).filter { it.isNotBlank() }.joinToString(" ")
    if (rest.isNotEmpty()) text.appendStyled(rest, ForegroundColorSpan(colorOf(context, subFontColor) ?: Color.GRAY), RelativeSizeSpan(0.85f))
    return text
}
