/*
 * Drives the photo screen, CameraxActivity, against a fake camera scene that is red on its left
 * half and blue on its right, so one pixel shows whether a saved photo is mirrored. Each test
 * opens the screen through DartSide's startCameraXActivity call. The tests check the report sent
 * after capture, lens switching, and the toasts shown when a lens has no scene. They also check
 * the screen's timeout.
 */
package com.example.absenkuv3.camerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.dalrania.simpelgan.DartSide;
import com.dalrania.simpelgan.R;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraxActivityTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh MainActivity.
     */
    private final DartSide dart = new DartSide();

    /** 200 x 100, red on the left half and blue on the right. */
    private static Bitmap scene() {
        Bitmap scene = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(scene).drawRect(0, 0, 100, 100, red);
        return scene;
    }

    private CameraxActivity open(Map<String, Object> arguments) {
        Intent intent = dart.call("startCameraXActivity", arguments);
        CameraxActivity activity = Robolectric.buildActivity(CameraxActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean leftIsRed(String path) {
        Bitmap photo = BitmapFactory.decodeFile(path);
        // Samples 10 px from the left edge at mid-height; red above 200 means the left half is
        // red.
        return Color.red(photo.getPixel(10, photo.getHeight() / 2)) > 200;
    }

    @Test
    public void captureSavesTheMirroredScaledPhotoAndReportsIt() throws Exception {
        // Only lens 0, the front lens, has a scene, and with no arguments the switch button is
        // hidden.
        ProcessCameraProvider.setScene(0, scene(), 0);
        dart.listen();
        CameraxActivity activity = open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.switchCamera).getVisibility());

        activity.findViewById(R.id.captureImage).performClick();
        DartSide.idleUntil(() -> !dart.events.isEmpty());

        JSONObject report = new JSONObject((String) dart.events.get(0));
        // A plain photo carries an empty matrix.
        assertEquals("[]", report.getString("matrix"));
        Bitmap photo = BitmapFactory.decodeFile(report.getString("foto"));
        // The 200 x 100 scene comes back as 1000 x 500, five times larger with its ratio kept.
        assertEquals(500, photo.getHeight());
        assertEquals(1000, photo.getWidth());
        // This photo is mirrored, so the red half now lies on the right.
        assertFalse(leftIsRed(report.getString("foto")));
        assertTrue(activity.isFinishing());
        // The latest dialog must be closed by the time the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchTogglesTheLensAndFailuresShowToasts() throws Exception {
        ProcessCameraProvider.setScene(0, scene(), 0);
        // Both lenses have scenes so a switch can succeed, and kameraBelakang true makes the
        // switch button visible.
        ProcessCameraProvider.setScene(1, scene(), 0);
        dart.listen();
        CameraxActivity activity = open(Map.of("kameraBelakang", true));
        View switchCamera = activity.findViewById(R.id.switchCamera);
        assertEquals(View.VISIBLE, switchCamera.getVisibility());

        switchCamera.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.captureImage).performClick();
        DartSide.idleUntil(() -> !dart.events.isEmpty());
        // After one switch the photo is not mirrored, so red stays on the left.
        assertTrue(leftIsRed(new JSONObject((String) dart.events.get(0)).getString("foto")));

        // With lens 0's scene removed, switching back to it fails and shows this toast.
        ProcessCameraProvider.setScene(0, null, 0);
        switchCamera.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gagal memunculkan kamera.", ShadowToast.getTextOfLatestToast());

        ProcessCameraProvider.setScene(0, scene(), 0);
        // The scene is restored for two switches, then removed again, so the capture itself fails.
        switchCamera.performClick();
        switchCamera.performClick();
        ProcessCameraProvider.setScene(0, null, 0);
        activity.findViewById(R.id.captureImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gagal mengambil gambar.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenClosesAfter100Seconds() {
        ProcessCameraProvider.setScene(0, scene(), 0);
        CameraxActivity activity = open(null);
        // 99 seconds of looper time leave the screen open and one more second closes it, so the
        // timeout is 100 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
