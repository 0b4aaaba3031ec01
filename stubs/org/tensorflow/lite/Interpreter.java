/*
 * Stand-in for TensorFlow Lite's Interpreter: the served engine is Android-native code and the
 * FaceNet weights can't be had. It checks that a model was loaded, and each of the output's
 * values is the mean of one of as many equal slices of the input tensor, so the same face gives
 * the same embedding and another face another one.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter {
    /**
     * Accepts any non-empty buffer, while TensorFlow Lite also requires a direct or mapped buffer
     * that holds a valid model.
     */
    public Interpreter(ByteBuffer model) {
        if (model.capacity() == 0) {
            throw new IllegalArgumentException("The model is empty");
        }
    }

    /** input: floats in a ByteBuffer; output: float[1][n]. */
    public void run(Object input, Object output) {
        ByteBuffer floats = ((ByteBuffer) input).duplicate().order(((ByteBuffer) input).order());
        floats.rewind();
        float[] values = ((float[][]) output)[0];
        int slice = floats.remaining() / 4 / values.length;
        for (int i = 0; i < values.length; i++) {
            float sum = 0;
            for (int j = 0; j < slice; j++) {
                sum += floats.getFloat();
            }
            values[i] = sum / slice;
        }
    }
}
