/* Stand-in for CameraX's ImageProxy: one frame, a bitmap with its rotation. */
package androidx.camera.core;

import android.graphics.Bitmap;

public class ImageProxy {
    private final Bitmap bitmap;
    private final ImageInfo info;

    public ImageProxy(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.info = new ImageInfo(rotationDegrees);
    }

    public Bitmap toBitmap() {
        return bitmap;
    }

    public ImageInfo getImageInfo() {
        return info;
    }

    /**
     * Empty in this stub, while CameraX's close releases the frame's buffer.
     */
    public void close() {
    }
}
