/*
 * Stand-in for CameraX's ImageCapture: takePicture saves the bound lens's scene as a JPEG
 * tagged with the scene's EXIF orientation.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import androidx.camera.lifecycle.ProcessCameraProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults output);

        void onError(ImageCaptureException exc);
    }

    public static class OutputFileResults {
    }

    public static class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /**
     * Ignored in this stub; in CameraX the target rotation sets the orientation recorded with the
     * saved image, while here the orientation comes from the scene's rotation.
     */
    public void setTargetRotation(int rotation) {
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> {
            Integer lens = getBoundLens();
            ImageProxy scene = lens == null ? null : ProcessCameraProvider.scene(lens);
            if (scene == null) {
                String why = lens == null ? "Not bound to a camera" : "No camera for lens " + lens;
                callback.onError(new ImageCaptureException(why, null));
                return;
            }
            try {
                try (OutputStream out = new FileOutputStream(options.file)) {
                    if (!scene.toBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                        throw new IOException("Could not encode JPEG");
                    }
                }
                int orientation = switch (scene.getImageInfo().getRotationDegrees()) {
                    case 90 -> ExifInterface.ORIENTATION_ROTATE_90;
                    case 180 -> ExifInterface.ORIENTATION_ROTATE_180;
                    case 270 -> ExifInterface.ORIENTATION_ROTATE_270;
                    default -> ExifInterface.ORIENTATION_NORMAL;
                };
                ExifInterface exif = new ExifInterface(options.file.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exif.saveAttributes();
            } catch (IOException e) {
                callback.onError(new ImageCaptureException("Could not save " + options.file, e));
                return;
            }
            callback.onImageSaved(new OutputFileResults());
        });
    }

    public static class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
