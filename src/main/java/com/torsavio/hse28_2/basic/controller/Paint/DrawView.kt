/*
 * Turns touch gestures into freehand strokes and renders them into an offscreen bitmap. Each
 * touch-down starts a Stroke with the current color and width around a Path that later move and up
 * events extend. Every draw repaints all strokes onto that bitmap over white and copies it to the
 * screen; the bitmap exists only after onSizeChanged.
 */
package com.torsavio.hse28_2.basic.controller.Paint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

// Custom view for drawing on bitmap using touch events
class DrawView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?
) :
    View(context, attrs) {

    companion object
    private var path: Path? = null
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private val strokes = ArrayList<Stroke>()
    private val bitmapPaint = Paint(Paint.DITHER_FLAG)
    private val paint = Paint()
    private var strokeColor = 0
    private var strokeWidth = 0

    private var lastX = 0f
    private var lastY = 0f

    init {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = -0xff0100
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.alpha = 0xff
    }

    fun clearDrawing() {
        if(strokes.size != 0){
            strokes.clear()
            invalidate()
        }

    }

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    fun touchMove(x: Float, y: Float) {
        val dx = abs(x - lastX)
        val dy = abs(y - lastY)
        // Moves under 4 pixels on both axes are skipped; otherwise the previous point is the
        // control and the midpoint the end, so (0,0) then (10,4) curves to (5,2).
        if (dx >= 4 || dy >= 4) {
            path!!.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            lastX = x
            lastY = y
        }
    }

    fun touchDown(x: Float, y: Float) {
        path = Path()
        // The Stroke shares this Path, so later curves land in it; its color and width are fixed
        // at this moment, so setColor only affects later strokes.
        strokes.add(Stroke(strokeColor, strokeWidth, path!!))
        path!!.reset()
        path!!.moveTo(x, y)
        lastX = x
        lastY = y
    }

    fun touchUp() {
        // Adds the final stretch from the last midpoint to the last accepted point.
        path!!.lineTo(lastX, lastY)
    }
    override fun onDraw(canvas: Canvas) {
        canvas.save()

        // Wiping to white and repainting every stroke in order means getBitmap returns a white
        // background with all strokes.
        this.canvas?.drawColor(Color.WHITE)

        for (s in strokes) {
            paint.color = s.color
            paint.strokeWidth = s.strokeWidth.toFloat()
            this.canvas?.drawPath(s.path, paint)
        }

        bitmap?.let {
            canvas.drawBitmap(
                it, 0f, 0f,
                bitmapPaint
            )
        }
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldWidth: Int, oldHeight: Int) {
        // Strokes survive a resize because onDraw repaints them; color and width are reset to
        // black and 6, replacing earlier setter values.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap!!)
        strokeColor = Color.BLACK
        strokeWidth = 6

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN ->{
                touchDown(x, y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE ->{
                touchMove(x, y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                touchUp()
                invalidate()
            }

        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    fun setColor(color: Int) {
        strokeColor = color
    }

    fun setStrokeWidth(strokeWidth: Int) {
        this.strokeWidth = strokeWidth
    }


}
