/*
 * Checks, under Robolectric so FaceNetModel gets a real application context, that matches accepts
 * an embedding only when every enabled metric passes, with a cosine threshold of 0.9 and an L2
 * threshold of 0.5.
 */
package com.example.absenkuv3.facex.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceNetModelTest {

    /** Cosine threshold 0.9, L2 threshold 0.5. */
    private static boolean matches(boolean useCosine, boolean useL2, float[] embedding, float[] registered) {
        ModelConfig config = new ModelConfig("FaceNet", "facenet.tflite", 0.9f, 0.5f, 128, 160);
        return new FaceNetModel(RuntimeEnvironment.getApplication(), config, useCosine, useL2).matches(embedding, registered);
    }

    @Test
    public void aMatchPassesEveryEnabledMetric() {
        float[] face = {1, 0};
        float[] longer = {2, 0};
        float[] near = {1, 0.3f};
        float[] across = {0, 1};
        // {1,0} and {2,0} point the same way, so their cosine is 1, yet they lie 1 apart, over
        // 0.5; {1,0.3} lies 0.3 from {1,0} with a cosine of about 0.958, so it passes both.
        assertTrue(matches(true, false, face, longer));
        assertFalse(matches(true, false, face, across));
        assertTrue(matches(false, true, face, near));
        assertFalse(matches(false, true, face, longer));
        assertTrue(matches(true, true, face, near));
        assertFalse(matches(true, true, face, longer));
        assertFalse(matches(false, false, face, new float[] {1, 0, 0}));
    }
}
