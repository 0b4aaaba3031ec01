package com.example.absenkuv3.facex.model

/**
 * The model file in the app's assets, the sizes of its input (inputDims x inputDims pixels) and
 * output (embeddingDim floats), and the thresholds that a match must pass.
 */
class ModelConfig(
    val name: String,
    val assetsFilename: String,
    val cosineThreshold: Float,
    val l2Threshold: Float,
    val embeddingDim: Int,
    val inputDims: Int
)
