/*
 * FrameAnalyser passes each frame's boxes and labels to showFaces, which stores them with the
 * frame's size and asks for a redraw. onDraw then scales every box from frame pixels to view
 * pixels. It also flips each box left to right when setCameraFacing chose the front lens.
 */
package com.example.absenkuv3.facex

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.SurfaceView

import androidx.camera.core.CameraSelector

/**
 * Draws each face's box and label over the preview, scaled from the frame to the view, and
 * mirrored for the front lens as its preview is.
 */
class BoundingBoxOverlay(context: Context, attributeSet: AttributeSet) : SurfaceView(context, attributeSet) {

    /**
     * Volatile because showFaces, which redraws through postInvalidate, can run on a different
     * thread from onDraw.
     */
    @Volatile
    var faceBoundingBoxes: List<Pair<Rect, String>> = emptyList()
        private set
    /**
     * Both start at 1, so the scales in onDraw never divide by zero before the first frame
     * arrives.
     */
    private var frameWidth = 1
    private var frameHeight = 1
    private var mirrored = true

    private val boxPaint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }
    private val textPaint = Paint().apply {
        color = Color.WHITE
        textSize = 32f
    }

    fun setCameraFacing(lensFacing: Int) {
        mirrored = lensFacing == CameraSelector.LENS_FACING_FRONT
    }

    fun showFaces(faces: List<Pair<Rect, String>>, width: Int, height: Int) {
        frameWidth = width
        frameHeight = height
        faceBoundingBoxes = faces
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val scaleX = width.toFloat() / frameWidth
        val scaleY = height.toFloat() / frameHeight
        for ((box, label) in faceBoundingBoxes) {
            // Mirroring reflects the box about the view's width: with a 480-wide view, a scale of
            // 1 and a box from 100 to 200, the box is drawn from 280 to 380.
            val left = if (mirrored) width - box.right * scaleX else box.left * scaleX
            val right = if (mirrored) width - box.left * scaleX else box.right * scaleX
            canvas.drawRect(left, box.top * scaleY, right, box.bottom * scaleY, boxPaint)
            canvas.drawText(label, left, box.top * scaleY - 8f, textPaint)
        }
    }
}
