/*
 * Static helpers for camera photos stored as JPEG files: one creates a file in the app's pictures
 * folder, several decode a file into a Bitmap, transform or resize it, and write the result back
 * over the same file, and one reads the EXIF orientation as degrees. Each transform loads the
 * whole image and replaces the file's bytes in place, so callers keep using the same path
 * afterwards. showErrorDialog is separate and shows a modal error message built from a custom
 * layout.
 */
package app.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrania.simpelgan.R;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ImageUtils {

    /**
     * Date prefix for temp file names, fixed once when the class loads, so every file made in one
     * process shares it even if the day changes.
     */
    private static final String timeStamp;

    public static final File createImageFile(Context context) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        // getExternalFilesDir may return null, and File.createTempFile then falls back to the
        // system temp directory; the random part it adds to the name keeps files with the same
        // prefix distinct.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(timeStamp, ".jpg", storageDir);
    }

    public static final void rotateImage(File file, float degrees) throws IOException {
        Intrinsics.checkNotNullParameter(file, "file");
        Matrix matrix = new Matrix();
        Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getPath());
        matrix.postRotate(degrees);
        // createBitmap with this matrix returns a new bitmap sized to the rotated bounds, so a 90
        // or 270 degree turn of a 4000x3000 image yields 3000x4000; the true flag filters the
        // resampled pixels.
        Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        // Opening the stream truncates the original file, and try-with-resources closes it even if
        // compress fails.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
    }

    public static final int getExifRotation(String path) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        ExifInterface exifInterface = new ExifInterface(path);
        // A missing orientation tag reads as ORIENTATION_NORMAL.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotation;
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            // Normal, undefined and the mirrored or transposed orientations all map to 0, so only
            // pure rotations are reported.
            default:
                rotation = 0;
        }

        return rotation;
    }


    public static final void flipImage(File file, boolean horizontal, boolean vertical) throws IOException {
        Intrinsics.checkNotNullParameter(file, "file");
        Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getPath());
        Matrix matrix = new Matrix();
        // If both flags are set only the vertical flip is applied; with neither, the identity
        // scale rewrites the image unchanged apart from recompression.
        if (vertical) {
            matrix.setScale(1.0F, -1.0F);
        } else {
            if (horizontal) {
                matrix.setScale(-1.0F, 1.0F);
            } else {
                matrix.setScale(1.0F, 1.0F);
            }
        }

        Bitmap flippedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            flippedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
    }

    public static final void scaleImage(File file, int height, ProcessListener listener) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Full pixels are decoded here for scaling, while the bounds-only decode below fills
        // outWidth and outHeight without allocating pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        listener.onStart();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        float originalWidth = options.outWidth;
        float originalHeight = options.outHeight;
        // Width keeps the original aspect ratio: a 4000x3000 photo scaled to height 600 gives
        // ratio 1.333 and width (int)(600 * 1.333) = 800, truncated rather than rounded.
        float ratio = originalWidth / originalHeight;
        int width = (int)(height * ratio);
        // false selects unfiltered, nearest-neighbour sampling.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

        // A write failure is only printed; onFinish still runs, so the listener cannot tell
        // success from failure.
        try {
            FileOutputStream stream = new FileOutputStream(file);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        listener.onFinish();
    }

    public static final void rotateAndMirror(File file, boolean isLeft) throws IOException {
        Intrinsics.checkNotNullParameter(file, "file");
        Matrix matrix = new Matrix();
        Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getPath());
        // isLeft rotates by +90 degrees; otherwise the image turns by -90 degrees and is then
        // mirrored horizontally about the source centre.
        matrix.postRotate(isLeft ? 90.0F : -90.0F);
        if (!isLeft) {
            matrix.postScale(-1.0F, 1.0F, sourceBitmap.getWidth() / 2.0F, sourceBitmap.getHeight() / 2.0F);
        }

        Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
    }

    public static final void showErrorDialog(Context context, String message) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        AlertDialog errorDialog = builder.create();
        View alertDialogLayout = LayoutInflater.from(context).inflate(R.layout.customviewdialog, null);
        TextView dialogTitle = alertDialogLayout.findViewById(R.id.dialogTitle_textView);
        TextView dialogMessage = alertDialogLayout.findViewById(R.id.dialogMessage_textView);
        ImageView dialogClose = alertDialogLayout.findViewById(R.id.imageView_close);
        TextView dialogButton = alertDialogLayout.findViewById(R.id.dialogDismiss_button);
        dialogTitle.setVisibility(View.VISIBLE);
        dialogMessage.setVisibility(View.VISIBLE);
        dialogClose.setVisibility(View.VISIBLE);
        String errorTitle = "Gagal";
        dialogTitle.setTextColor(Color.parseColor("#FF0000"));
        dialogTitle.setText(errorTitle);
        dialogMessage.setText(message);
        errorDialog.setView(alertDialogLayout);
        dialogButton.setOnClickListener(it -> dismissErrorDialog(errorDialog, it));
        // Touching outside does not close the dialog; the dismiss button or the back key, since
        // cancelable stays at its default, still do.
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    private static final void dismissErrorDialog(AlertDialog errorDialog, View it) {
        errorDialog.dismiss();
    }

    static {
        // Locale.US keeps the month abbreviation independent of the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        timeStamp = dateFormat.format(System.currentTimeMillis());
    }
}
