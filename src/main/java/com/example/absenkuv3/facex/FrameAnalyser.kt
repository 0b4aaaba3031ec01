/*
 * Each camera frame is turned upright, and ML Kit finds its faces. FaceNetModel embeds each face,
 * and the first registered embedding that matches supplies the label, or UNKNOWN if none does. The
 * labelled boxes go to BoundingBoxOverlay in upright-frame pixels. Two broadcasts then tell
 * whether any face was found and whether any was recognised. updateFaces swaps in the registered
 * list from another thread, which is why that field is Volatile.
 */
package com.example.absenkuv3.facex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import app.photo.report.ReportBroadcaster
import com.example.absenkuv3.facex.model.FaceNetModel
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection

/**
 * Finds the faces in each camera frame, matches them against the registered faces, shows them on
 * the overlay and broadcasts whether a face is in the frame (BOUND) and whether it matched (COCOK).
 */
class FrameAnalyser(private val context: Context, private val boundingBoxOverlay: BoundingBoxOverlay, private val model: FaceNetModel) : ImageAnalysis.Analyzer {

    private val detector = FaceDetection.getClient()

    @Volatile
    private var faceList = ArrayList<Pair<String, FloatArray>>()

    fun updateFaces(faces: ArrayList<Pair<String, FloatArray>>) {
        faceList = faces
    }

    override fun analyze(image: ImageProxy) {
        val bitmap = image.toBitmap()
        // Rotating by rotationDegrees makes the frame upright, so the boxes and the overlay's
        // scale use the rotated size: a 640 x 480 frame at 90 degrees becomes 480 x 640.
        val upright = Matrix().apply { postRotate(image.imageInfo.rotationDegrees.toFloat()) }
        val frame = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, upright, true)
        val faces = Tasks.await(detector.process(InputImage.fromBitmap(frame, 0)))
        val predictions = faces.map { face ->
            val embedding = model.getFaceEmbedding(frame, face.boundingBox)
            val match = faceList.firstOrNull { model.matches(embedding, it.second) }
            Pair(face.boundingBox, match?.first ?: UNKNOWN)
        }
        boundingBoxOverlay.showFaces(predictions, frame.width, frame.height)
        // The Java field Companion, which Kotlin reads only as a value of its type.
        val broadcaster: ReportBroadcaster.Companion = ReportBroadcaster.Companion
        broadcaster.sendBoundBroadcast(context, faces.isNotEmpty())
        broadcaster.sendCocokBroadcast(context, predictions.any { it.second != UNKNOWN })
        // Closing releases the frame so the analyzer can receive the next one.
        image.close()
    }

    companion object {
        const val UNKNOWN = "Tidak dikenal"
    }
}
