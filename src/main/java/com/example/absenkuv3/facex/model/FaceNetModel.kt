/*
 * Loads a TensorFlow Lite model from the assets once, then turns a face box in a bitmap into an
 * embedding. getFaceEmbedding crops the box and scales it to inputDims square. runFaceNet
 * standardises the pixels and runs the interpreter. matches applies whichever of cosine similarity
 * and L2 distance the constructor enabled.
 */
package com.example.absenkuv3.facex.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect

import org.tensorflow.lite.Interpreter

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Runs the FaceNet model from the app's assets on a face, and tells whether two embeddings belong
 * to the same face under the config's thresholds.
 */
class FaceNetModel(context: Context, private val model: ModelConfig, private val useCosine: Boolean, private val useL2: Boolean) {

    private val interpreter: Interpreter

    init {
        val bytes = context.assets.open(model.assetsFilename).use { it.readBytes() }
        // The interpreter reads the whole model file from a direct buffer in native byte order.
        interpreter = Interpreter(ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder()).put(bytes))
    }

    /** The embedding of the face inside box, cropped from the image. */
    fun getFaceEmbedding(image: Bitmap, box: Rect): FloatArray {
        val crop = Rect(box)
        // intersect clips crop to the image, so a box reaching past an edge keeps only its visible
        // part; if the box and image do not overlap, crop stays unchanged.
        crop.intersect(0, 0, image.width, image.height)
        val face = Bitmap.createBitmap(image, crop.left, crop.top, crop.width(), crop.height())
        return runFaceNet(Bitmap.createScaledBitmap(face, model.inputDims, model.inputDims, true))
    }

    // The RGB values are standardised over the whole face, as FaceNet expects.
    private fun runFaceNet(face: Bitmap): FloatArray {
        val pixels = IntArray(face.width * face.height)
        face.getPixels(pixels, 0, face.width, 0, 0, face.width, face.height)
        val values = FloatArray(pixels.size * 3)
        pixels.forEachIndexed { i, pixel ->
            values[3 * i] = Color.red(pixel).toFloat()
            values[3 * i + 1] = Color.green(pixel).toFloat()
            values[3 * i + 2] = Color.blue(pixel).toFloat()
        }
        val mean = values.average().toFloat()
        val deviation = sqrt(values.sumOf { ((it - mean) * (it - mean)).toDouble() } / values.size).toFloat()
        // The floor of 1/sqrt(n) keeps a flat face from dividing by zero; for a 160 input, n is
        // 76800 values and the floor is about 0.0036.
        val std = max(deviation, 1f / sqrt(values.size.toFloat()))
        val input = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder())
        values.forEach { input.putFloat((it - mean) / std) }
        // The single output row receives one embedding of embeddingDim floats.
        val output = arrayOf(FloatArray(model.embeddingDim))
        interpreter.run(input, output)
        return output[0]
    }

    /**
     * Every enabled metric must pass: cosine similarity at least cosineThreshold, L2 distance at
     * most l2Threshold. Embeddings of different lengths never match.
     */
    fun matches(embedding: FloatArray, registered: FloatArray): Boolean {
        if (embedding.size != registered.size) {
            return false
        }
        var dot = 0f
        var norm1 = 0f
        var norm2 = 0f
        var distance = 0f
        for (i in embedding.indices) {
            dot += embedding[i] * registered[i]
            norm1 += embedding[i] * embedding[i]
            norm2 += registered[i] * registered[i]
            distance += (embedding[i] - registered[i]) * (embedding[i] - registered[i])
        }
        // A zero vector makes cosine NaN, which fails the >= comparison, so such an embedding
        // never passes when cosine is enabled.
        val cosine = dot / sqrt(norm1 * norm2)
        return (!useCosine || cosine >= model.cosineThreshold) && (!useL2 || sqrt(distance) <= model.l2Threshold)
    }
}
