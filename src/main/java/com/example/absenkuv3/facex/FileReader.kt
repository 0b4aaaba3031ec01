/*
 * Keeps registered names with their embeddings and hands the callback a copy after each add. It
 * turns a photo into an embedding by letting ML Kit find the first face and passing that face's
 * box to FaceNetModel.
 */
package com.example.absenkuv3.facex

import android.graphics.Bitmap

import com.example.absenkuv3.facex.model.FaceNetModel
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection

/**
 * Keeps the registered faces' embeddings, and computes the embedding of the face in a photo.
 */
class FileReader(private val faceNetModel: FaceNetModel) {

    private val detector = FaceDetection.getClient()
    private val faces = ArrayList<Pair<String, FloatArray>>()

    interface Callback {
        fun onFacesDetected(facesList: ArrayList<Pair<String, FloatArray>>, numImagesSaved: Int)
    }

    fun registerFace(name: String, embedding: FloatArray, callback: Callback) {
        faces.add(Pair(name, embedding))
        callback.onFacesDetected(ArrayList(faces), faces.size)
    }

    /** The embedding of the first face found in the upright bitmap, or an empty list. */
    fun getEmbedding(bitmap: Bitmap): List<Float> {
        // Tasks.await blocks until detection ends, so this must run off the main thread; rotation
        // 0 means the bitmap must already be upright.
        val face = Tasks.await(detector.process(InputImage.fromBitmap(bitmap, 0))).firstOrNull()
            ?: return emptyList()
        return faceNetModel.getFaceEmbedding(bitmap, face.boundingBox).toList()
    }
}
