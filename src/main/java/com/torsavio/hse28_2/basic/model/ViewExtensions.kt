package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.roundToInt

/* Visibility, sizes, colours and backgrounds shared by the screens. */

// ---- visibility -------------------------------------------------------------------------------

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleOrGoneOf")
fun setVisibleOrGone(view: View?, visible: Boolean) { view?.setVisibleOrGone(visible) }

/**
 * Checks the radio button with [id] among [container]'s children and unchecks the others: the
 * buttons laid out in a flex layout are not children of their RadioGroup, whose check() cannot
 * reach them.
 */
fun checkOnly(container: ViewGroup, id: Int) {
    for (i in 0 until container.childCount) {
        val child = container.getChildAt(i)
        if (child is RadioButton) child.isChecked = child.id == id
    }
}

fun View.setVisible(visible: Boolean) = setVisibleOrGone(visible)

fun View.setShown(shown: Boolean) = setVisibleOrGone(shown)

fun hideFrameLayout(view: View?) { view?.visibility = View.GONE }

fun showLayout(view: View?) { view?.visibility = View.VISIBLE }

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    @JvmName("setVisibleProperty") set(value) = setVisibleOrGone(value)

fun Boolean.booleanToVisibleOrGone(): Int = if (this) View.VISIBLE else View.GONE

@JvmName("booleanToVisibleOrGoneOf")
fun booleanToVisibleOrGone(value: Boolean): Int = value.booleanToVisibleOrGone()

fun Boolean.booleanToVisibleOrInvisible(): Int = if (this) View.VISIBLE else View.INVISIBLE

@JvmName("booleanToVisibleOrInvisibleOf")
fun booleanToVisibleOrInvisible(value: Boolean): Int = value.booleanToVisibleOrInvisible()

fun Boolean?.toVisibility(): Int = if (this == true) View.VISIBLE else View.GONE

@JvmName("toVisibilityOf")
fun toVisibility(value: Boolean?): Int = value.toVisibility()

/** GONE for null or empty text, else VISIBLE. */
fun String?.emptyToGoneVisibility(): Int = if (isNullOrEmpty()) View.GONE else View.VISIBLE

@JvmName("emptyToGoneVisibilityOf")
fun emptyToGoneVisibility(s: String?): Int = s.emptyToGoneVisibility()

fun visibilityFor(text: String?): Int = text.emptyToGoneVisibility()

fun visibilityOf(text: String?): Int = text.emptyToGoneVisibility()

/** INVISIBLE (space kept) for null or empty text, else VISIBLE. */
fun String?.emptyToInvisibleVisibility(): Int = if (isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

@JvmName("emptyToInvisibleVisibilityOf")
fun emptyToInvisibleVisibility(s: String?): Int = s.emptyToInvisibleVisibility()

/** Shows [value] or hides the view when it is null or blank. */
fun TextView.setTextOrHide(value: CharSequence?) {
    if (value.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        text = value
        visibility = View.VISIBLE
    }
}

@JvmName("setTextOrHideOf")
fun setTextOrHide(binding: TextView?, data: CharSequence?) { binding?.setTextOrHide(data) }

fun TextView.setSpannableTextOrHide(value: CharSequence?) = setTextOrHide(value)

/** Sets [value] only when it has text; otherwise the view keeps what it shows. */
fun TextView.setTextIfNotBlank(value: CharSequence?) {
    if (!value.isNullOrBlank()) text = value
}

// ---- sizes --------------------------------------------------------------------------------------

private fun metricsOf(context: Context?) = (context?.resources ?: Resources.getSystem()).displayMetrics

private fun dpToPxFloat(dp: Float, context: Context?): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metricsOf(context))

private fun spToPxFloat(sp: Float, context: Context?): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metricsOf(context))

fun dpToPx(dp: Float, context: Context?): Int = dpToPxFloat(dp, context).roundToInt()

fun dpToPx(dp: Int, context: Context?): Int = dpToPx(dp.toFloat(), context)

fun dpToPx(fragment: Fragment, dp: Double): Int = dpToPx(dp.toFloat(), fragment.context)

@JvmName("dpToPxOn")
fun Fragment.dpToPx(dp: Double): Int = dpToPx(dp.toFloat(), context)

@JvmName("floatDpToPx")
fun Float.dpToPx(context: Context?): Int = dpToPx(this, context)

@JvmName("intDpToPx")
fun Int.dpToPx(context: Context?): Int = dpToPx(this.toFloat(), context)

fun Context.dpToPxInt(dp: Int): Int = dpToPx(dp.toFloat(), this)

fun Int.dpToPxInt(context: Context?): Int = dpToPx(this.toFloat(), context)

@JvmName("dpToPxIntOf")
fun dpToPxInt(context: Context?, dp: Int): Int = dpToPx(dp.toFloat(), context)

fun Context.dpToPixels(dp: Int): Int = dpToPx(dp.toFloat(), this)

fun Float.dpToPixels(context: Context?): Int = dpToPx(this, context)

fun Int.dpToPixel(context: Context?): Int = dpToPx(this.toFloat(), context)

fun dipToPx(dp: Float, context: Context?): Int = dpToPx(dp, context)

fun dpToPixelSize(dp: Float, context: Context?): Int = dpToPx(dp, context)

fun spToPixelSize(sp: Float, context: Context?): Int = spToPx(sp, context)

fun dpToPxDouble(context: Context?, dp: Double): Double = dpToPxFloat(dp.toFloat(), context).toDouble()

fun intToDensityPixels(dp: Int, context: Context?): Int = dpToPx(dp.toFloat(), context)

/** [value] in the given TypedValue unit (e.g. TypedValue.COMPLEX_UNIT_SP = 2), in pixels. */
fun convertDimensionToPixels(context: Context?, value: Float, unit: Int): Int =
    TypedValue.applyDimension(unit, value, metricsOf(context)).roundToInt()

fun convertSizeDefaultUnit(context: Context?, dp: Float): Int = dpToPx(dp, context)

fun spToPx(sp: Float, context: Context?): Int = spToPxFloat(sp, context).roundToInt()

@JvmName("spToPxOf")
fun spToPx(context: Context?, sp: Float): Int = spToPx(sp, context)

@JvmName("floatSpToPx")
fun Float.spToPx(context: Context?): Int = spToPx(this, context)

/** Pixels to dp. */
fun pxToDpFloat(px: Float, context: Context?): Float = px / metricsOf(context).density

@JvmName("floatPxToDpFloat")
fun Float.pxToDpFloat(context: Context?): Float = pxToDpFloat(this, context)

/** The screen's (width, height) in pixels. */
fun Context.getScreenSize(): Pair<Int, Int> {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val bounds = windowManager.currentWindowMetrics.bounds
        return Pair(bounds.width(), bounds.height())
    }
    val metrics = resources.displayMetrics
    return Pair(metrics.widthPixels, metrics.heightPixels)
}

@JvmName("getScreenSizeOf")
fun getScreenSize(context: Context?): Pair<Int, Int> =
    context?.getScreenSize() ?: metricsOf(null).let { Pair(it.widthPixels, it.heightPixels) }

/** Measures the view unconstrained and returns its (width, height). */
fun View.measureView(): Pair<Int, Int> {
    val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    measure(unspecified, unspecified)
    return Pair(measuredWidth, measuredHeight)
}

@JvmName("measureViewOf")
fun measureView(view: View): Pair<Int, Int> = view.measureView()

// ---- colours and backgrounds -------------------------------------------------------------------

private fun color(context: Context, res: Int?): Int? = res?.takeIf { it != 0 }?.let { ContextCompat.getColor(context, it) }

/** Text colours: [stateColorRes] while [state] (e.g. android.R.attr.state_pressed) holds, else [normalColorRes]. */
fun createColorStateListFromResources(
    context: Context,
    stateColorRes: Int = 0,
    normalColorRes: Int = 0,
    stateId: Int = android.R.attr.state_pressed,
    pressedColorRes: Int = 0,
    pressedResId: Int = 0,
    pressedAttrRes: Int = 0
): ColorStateList {
    val stateColor = color(context, listOf(stateColorRes, pressedColorRes).firstOrNull { it != 0 }) ?: 0
    val normal = color(context, normalColorRes) ?: stateColor
    val state = listOf(pressedAttrRes, pressedResId).firstOrNull { it != 0 } ?: stateId
    return ColorStateList(arrayOf(intArrayOf(state), intArrayOf()), intArrayOf(stateColor, normal))
}

@JvmName("createColorStateListFromResourcesOn")
fun Context.createColorStateListFromResources(stateColorRes: Int, normalColorRes: Int, stateId: Int): ColorStateList =
    createColorStateListFromResources(this, stateColorRes, normalColorRes, stateId)

fun createColorStateList(context: Context, stateColorRes: Int, normalColorRes: Int, stateId: Int): ColorStateList =
    createColorStateListFromResources(context, stateColorRes, normalColorRes, stateId)

@JvmName("createColorStateListOn")
fun Context.createColorStateList(stateColorRes: Int, normalColorRes: Int, stateId: Int): ColorStateList =
    createColorStateListFromResources(this, stateColorRes, normalColorRes, stateId)

private fun shape(context: Context, fillRes: Int?, strokeRes: Int?, strokeWidthDp: Int, radiusDp: Float): GradientDrawable =
    GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = dpToPxFloat(radiusDp, context)
        color(context, fillRes)?.let { setColor(it) }
        color(context, strokeRes)?.let { if (strokeWidthDp > 0) setStroke(dpToPx(strokeWidthDp, context), it) }
    }

private fun pressable(pressed: Drawable?, normal: Drawable): Drawable = StateListDrawable().apply {
    pressed?.let { addState(intArrayOf(android.R.attr.state_pressed), it) }
    addState(intArrayOf(), normal)
}

/**
 * A button's rounded fill of [borderColor] (the callers' strong colour, under a white or black word); pressed it fills
 * with the lighter [backGroundColor] within the border. Unpressed it shows no line of its own, so a word given the same
 * drawable as its button draws no box inside it.
 */
fun createRoundedButtonDrawable(context: Context, backGroundColor: Int, borderColor: Int): Drawable =
    pressable(shape(context, backGroundColor, borderColor, 1, 6f), shape(context, borderColor, borderColor, 1, 6f))

@JvmName("createRoundedButtonDrawableOn")
fun Context.createRoundedButtonDrawable(backGroundColor: Int, borderColor: Int): Drawable =
    createRoundedButtonDrawable(this, backGroundColor, borderColor)

/** Rounded [fillColor] with a [stroke]dp border of [strokeColor]; pressed it fills with [pressedColor]. */
fun Context.createRoundedBackground(fillColor: Int, pressedColor: Int, strokeColor: Int, stroke: Int): Drawable =
    pressable(shape(this, pressedColor, strokeColor, stroke, 6f), shape(this, fillColor, strokeColor, stroke, 6f))

fun Context.createStrokedRoundDrawable(fillColor: Int, pressedColor: Int, strokeColor: Int, stroke: Int): Drawable =
    createRoundedBackground(fillColor, pressedColor, strokeColor, stroke)

fun Context.createRoundedStrokeDrawable(fillColor: Int, pressedColor: Int, strokeColor: Int, stroke: Int): Drawable =
    createRoundedBackground(fillColor, pressedColor, strokeColor, stroke)

@JvmName("createRoundedStrokeDrawableOf")
fun createRoundedStrokeDrawable(
    context: Context, fillColor: Int, fillColor2: Int, strokeColor: Int,
    gradientOrientation: GradientDrawable.Orientation? = null
): Drawable {
    val fill = if (gradientOrientation == null) shape(context, fillColor, strokeColor, 1, 6f) else
        GradientDrawable(gradientOrientation, intArrayOf(color(context, fillColor) ?: 0, color(context, fillColor2) ?: 0)).apply {
            cornerRadius = dpToPxFloat(6f, context)
            color(context, strokeColor)?.let { setStroke(dpToPx(1, context), it) }
        }
    return pressable(shape(context, fillColor2, strokeColor, 1, 6f), fill)
}

/** [bgColorId] fill, [strokeColorId] border of [cornerRadius] dp, [themeColorId] when pressed. */
fun Context.createBackgroundDrawable(bgColorId: Int, strokeColorId: Int, themeColorId: Int, cornerRadius: Int): Drawable =
    pressable(shape(this, themeColorId, strokeColorId, cornerRadius, 6f), shape(this, bgColorId, strokeColorId, cornerRadius, 6f))

@JvmName("createBackgroundDrawableOf")
fun createBackgroundDrawable(context: Context, bgColorId: Int, strokeColorId: Int, themeColorId: Int, cornerRadius: Int): Drawable =
    context.createBackgroundDrawable(bgColorId, strokeColorId, themeColorId, cornerRadius)

/** [fillColor] with a [strokeWidth] dp [strokeColor] border and [radius] dp corners; [pressedColor] when pressed. */
fun Context.createCornerStrokeDrawable(pressedColor: Int, fillColor: Int, strokeColor: Int?, strokeWidth: Int, radius: Float): Drawable =
    pressable(shape(this, pressedColor, strokeColor, strokeWidth, radius), shape(this, fillColor, strokeColor, strokeWidth, radius))

@JvmName("createCornerStrokeDrawableOf")
fun createCornerStrokeDrawable(context: Context, pressedColor: Int, fillColor: Int, strokeColor: Int?, strokeWidth: Int, radius: Float): Drawable =
    context.createCornerStrokeDrawable(pressedColor, fillColor, strokeColor, strokeWidth, radius)

/** Rounded drawable: [colorRes] fill, [strokeColor] border, [rippleColor] while pressed. */
fun Context.createRoundedDrawable(colorRes: Int, strokeColor: Int, rippleColor: Int, strokeWidthDp: Int = 1, radiusDp: Float = 6f): Drawable =
    pressable(shape(this, rippleColor, strokeColor, strokeWidthDp, radiusDp), shape(this, colorRes, strokeColor, strokeWidthDp, radiusDp))

@JvmName("createRoundedDrawableOf")
fun createRoundedDrawable(context: Context, strokeWidthDp: Int, radiusDp: Float, strokeColor: Int, colorRes: Int): Drawable =
    pressable(shape(context, strokeColor, strokeColor, strokeWidthDp, radiusDp), shape(context, colorRes, strokeColor, strokeWidthDp, radiusDp))

/** Plain colours (not resources): [colorNormal] pressed, [colorFill] otherwise. */
fun createPressedStateDrawable(context: Context, colorNormal: Int, colorFill: Int): Drawable {
    val radius = dpToPxFloat(4f, context)
    return pressable(GradientDrawable().apply { setColor(colorNormal); cornerRadius = radius },
        GradientDrawable().apply { setColor(colorFill); cornerRadius = radius })
}

fun createPressStateDrawableDefaults(context: Context, pressedColor: Int, normalColor: Int): Drawable =
    pressable(shape(context, pressedColor, null, 0, 6f), shape(context, normalColor, null, 0, 6f))

/** Checked/selected state drawable: [activeColor] when checked, [normalColor] otherwise, both with a border. */
fun createToggleSelector(context: Context, normalColor: Int, activeColor: Int, borderColor: Int, borderWidth: Int): Drawable =
    StateListDrawable().apply {
        val active = shape(context, activeColor, borderColor, borderWidth, 6f)
        addState(intArrayOf(android.R.attr.state_checked), active)
        addState(intArrayOf(android.R.attr.state_selected), active)
        addState(intArrayOf(android.R.attr.state_pressed), active)
        addState(intArrayOf(), shape(context, normalColor, borderColor, borderWidth, 6f))
    }

/** [pressedColor] while pressed, else [fillColor], with a [strokeWidth] dp [strokeColor] border (all colour resources). */
fun Context.createStyledBackground(pressedColor: Int, fillColor: Int, strokeColor: Int?, strokeWidth: Int): Drawable =
    createCornerStrokeDrawable(pressedColor, fillColor, strokeColor, strokeWidth, 6f)

fun Context.createBorderDrawable(pressedColor: Int, fillColor: Int, strokeColor: Int?, strokeWidth: Int): Drawable =
    createStyledBackground(pressedColor, fillColor, strokeColor, strokeWidth)

fun Context.createButtonBackground(pressedColor: Int, fillColor: Int, strokeColor: Int?, strokeWidth: Int): Drawable =
    createStyledBackground(pressedColor, fillColor, strokeColor, strokeWidth)

fun Context.createGradientDrawable(pressedColor: Int, fillColor: Int, strokeColor: Int?, strokeWidth: Int): Drawable =
    createStyledBackground(pressedColor, fillColor, strokeColor, strokeWidth)

/** [checkedColor] when checked, [normalColor] otherwise, both with a [borderWidth] dp border. */
fun Context.createCheckableBackground(checkedColor: Int, normalColor: Int, borderColor: Int, borderWidth: Int): Drawable =
    createToggleSelector(this, normalColor, checkedColor, borderColor, borderWidth)

/** [fillColor] with a [strokeWidth] dp [strokeColor] border and [radiusDp] corners. */
fun createShapeDrawable(context: Context, radiusDp: Int, strokeWidth: Int, strokeColor: Int, fillColor: Int): Drawable =
    shape(context, fillColor, strokeColor, strokeWidth, radiusDp.toFloat())

/**
 * A gradient from [startColor] to [endColor] (left to right), an optional [strokeWidth] dp
 * [strokeColor] border, and corners of [topLeft], [topRight], [bottomRight], [bottomLeft] dp.
 */
fun Context.roundedGradientDrawable(
    startColor: Int, endColor: Int, strokeColor: Int?, strokeWidth: Int?,
    topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float
): Drawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
    intArrayOf(color(this, startColor) ?: 0, color(this, endColor) ?: 0)).apply {
    cornerRadii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
        .map { dpToPxFloat(it, this@roundedGradientDrawable) }.toFloatArray()
    color(this@roundedGradientDrawable, strokeColor)?.let { setStroke(dpToPx(strokeWidth ?: 1, this@roundedGradientDrawable), it) }
}

@JvmName("roundedGradientDrawableOf")
fun roundedGradientDrawable(
    context: Context, startColor: Int, endColor: Int, strokeColor: Int? = null, strokeWidth: Int? = null,
    topStartRadius: Float = 0f, topEndRadius: Float = 0f, bottomEndRadius: Float = 0f, bottomStartRadius: Float = 0f,
    topLeftRadiusDp: Float? = null, topRightRadiusDp: Float? = null, bottomLeftRadiusDp: Float? = null, bottomRightRadiusDp: Float? = null
): Drawable = context.roundedGradientDrawable(startColor, endColor, strokeColor, strokeWidth, topLeftRadiusDp ?: topStartRadius,
    topRightRadiusDp ?: topEndRadius, bottomRightRadiusDp ?: bottomEndRadius, bottomLeftRadiusDp ?: bottomStartRadius)

/** A rounded gradient from [startColor] to [endColor] with an optional [strokeWidth] dp border. */
fun Context.gradiantColorBackgroundString3(startColor: Int, endColor: Int, strokeColor: Int?, strokeWidth: Int): Drawable =
    roundedGradientDrawable(startColor, endColor, strokeColor, strokeWidth, 6f, 6f, 6f, 6f)

/** The colour resource the server names [name] ("orange" or "color_orange"), slate gray when the app has none. */
fun getColorResId(name: String?): Int {
    val key = name.orEmpty().trim().removePrefix("#").lowercase()
    return listOf("color_$key", key).firstNotNullOfOrNull { field ->
        hk.com.squarefoot.app.R.color::class.java.fields.firstOrNull { it.name.lowercase() == field }?.getInt(null)
    } ?: hk.com.squarefoot.app.R.color.color_slategray
}

/** Shows [image] tinted with [tintColorRes] (0 keeps its colours), padded by [padding] px. */
fun ImageView.setTintedIcon(context: Context, tintColorRes: Int = 0, image: Int, padding: Int = 0) {
    val drawable = ContextCompat.getDrawable(context, image)?.mutate() ?: return
    color(context, tintColorRes)?.let { drawable.setTint(it) }
    setImageDrawable(drawable)
    if (padding > 0) setPadding(padding, padding, padding, padding)
}

@JvmName("setTintedIconOf")
fun setTintedIcon(imageView: ImageView, context: Context, tintColorRes: Int, iconRes: Int, padding: Int) =
    imageView.setTintedIcon(context, tintColorRes, iconRes, padding)

/** The ripple/press feedback of the theme as the view's background. */
fun View.setSelectableBackground() {
    val value = TypedValue()
    if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
        setBackgroundResource(value.resourceId)
    }
}

fun HorizontalScrollView.scrollToStart(smooth: Boolean) {
    post { if (smooth) smoothScrollTo(0, 0) else scrollTo(0, 0) }
}

/** A longer pull is needed before a refresh starts, so scrolling lists do not refresh by accident. */
fun SwipeRefreshLayout.setSwipeRefreshDistance() {
    setDistanceToTriggerSync(dpToPx(160, context))
}

@JvmName("setSwipeRefreshDistanceOf")
fun setSwipeRefreshDistance(layout: SwipeRefreshLayout?) { layout?.setSwipeRefreshDistance() }
