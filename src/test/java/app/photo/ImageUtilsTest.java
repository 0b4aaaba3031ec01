/*
 * Tests ImageUtils on a real JPEG in a temporary folder: a 40 x 20 white picture with a red square
 * in its top-left corner. mark decodes the file again and reports its size and which corner holds
 * the red, so each transform is judged by where the mark lands. The tests cover EXIF orientation
 * read as degrees, rotating and flipping the file in place, and scaling while a listener sees
 * start and then finish.
 */
package app.photo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 40 x 20 white JPEG with a red mark in its top-left corner. */
    private File marked() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, 10, 10, red);
        File file = folder.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG artefacts small, so mark's green threshold still separates
            // the red corner from the white.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** The image's size and the corner where the mark now is. */
    private static String mark(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // Probing 3 px in from each edge stays inside the 10 px mark, whichever corner it ends up
        // in.
        int right = bitmap.getWidth() - 4;
        int bottom = bitmap.getHeight() - 4;
        String corner = "none";
        for (int[] at : new int[][] {{3, 3}, {right, 3}, {3, bottom}, {right, bottom}}) {
            // Red has almost no green while white has 255, so green below 80 means the mark is
            // there; if several corners match, the last one wins.
            if (Color.green(bitmap.getPixel(at[0], at[1])) < 80) {
                corner = (at[1] == 3 ? "top" : "bottom") + "-" + (at[0] == 3 ? "left" : "right");
            }
        }
        return bitmap.getWidth() + "x" + bitmap.getHeight() + " " + corner;
    }

    @Test
    public void exifOrientationGivesClockwiseDegrees() throws IOException {
        File file = marked();
        assertEquals(0, ImageUtils.getExifRotation(file.getPath()));
        int[][] orientations = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        for (int[] orientation : orientations) {
            // Each orientation overwrites the tag in the same file before it is read back.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation[0]));
            exif.saveAttributes();
            assertEquals(orientation[1], ImageUtils.getExifRotation(file.getPath()));
        }
    }

    @Test
    public void rotationsAndFlipsMoveTheMark() throws IOException {
        File file = marked();
        ImageUtils.rotateImage(file, 90f);
        // A clockwise quarter turn swaps width and height and carries the top-left mark to the
        // top-right.
        assertEquals("20x40 top-right", mark(file));

        file = marked();
        ImageUtils.flipImage(file, true, false);
        assertEquals("40x20 top-right", mark(file));
        file = marked();
        ImageUtils.flipImage(file, true, true);
        assertEquals("40x20 bottom-left", mark(file));

        file = marked();
        ImageUtils.rotateAndMirror(file, false);
        assertEquals("20x40 bottom-right", mark(file));
        file = marked();
        ImageUtils.rotateAndMirror(file, true);
        assertEquals("20x40 top-right", mark(file));
    }

    @Test
    public void scaleImageKeepsTheRatioBetweenStartAndFinish() throws IOException {
        File file = marked();
        List<String> calls = new ArrayList<>();
        ImageUtils.scaleImage(file, 10, new ProcessListener() {
            public void onStart() {
                calls.add("start");
            }

            public void onFinish() {
                calls.add("finish");
            }
        });
        // Scaling to 10 turns the 40 x 20 picture into 20 x 10, keeping its 2 to 1 ratio and
        // leaving the mark in place.
        assertEquals("20x10 top-left", mark(file));
        assertEquals(List.of("start", "finish"), calls);
    }
}
