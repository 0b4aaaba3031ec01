/*
 * Stand-in for ML Kit's face detector. No trained model runs here: the face is the box around the
 * pixels that clearly differ from the background colour (the top-left pixel's); when fewer than
 * one pixel in fifty differ, there is no face.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private static final int DIFFERENCE = 96;

    /**
     * The task is already complete on return, while ML Kit's process runs in the background.
     */
    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int background = pixels[0];
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int difference = Math.abs(Color.red(pixel) - Color.red(background))
                        + Math.abs(Color.green(pixel) - Color.green(background))
                        + Math.abs(Color.blue(pixel) - Color.blue(background));
                if (difference > DIFFERENCE) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        // Keeps the box when at least one pixel in fifty differs, for example 2 of 100; ML Kit can
        // report several faces, this stub never more than one.
        if (count * 50 >= width * height) {
            faces.add(new Face(new Rect(left, top, right + 1, bottom + 1)));
        }
        return new Task<>(faces);
    }
}
