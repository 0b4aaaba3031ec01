/*
 * Tests FaceCameraXActivity in both modes against fake scenes: the bundled face.png, a drawn face
 * of another shape, and a blank frame. Registration must show the warning list, report a 128-value
 * embedding and close, or stay open with an error when there is no face or no photo. Verification
 * must broadcast cocok true and accept the registered face, and broadcast false and refuse the
 * other one. The screen must also close by itself after 100 seconds. A receiver set up before each
 * test records every cocok value.
 */
package com.example.absenkuv3.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.dalrania.simpelgan.DartSide;
import com.dalrania.simpelgan.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaceCameraXActivityTest {
    private final DartSide dart = new DartSide();
    /** Each "action.COCOK" value broadcast. */
    private final List<Boolean> cocok = new ArrayList<>();

    @Before
    public void listen() {
        dart.listen();
        // Registered before any screen opens, so no early broadcast is missed.
        dart.activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cocok.add(intent.getBooleanExtra("cocokValue", false));
            }
        }, new IntentFilter("action.COCOK"), Context.RECEIVER_NOT_EXPORTED);
    }

    static Bitmap face() {
        return BitmapFactory.decodeStream(FaceCameraXActivityTest.class.getResourceAsStream("/face.png"))
                .copy(Bitmap.Config.ARGB_8888, false);
    }

    /** A face of another shape: a dark square with light bars across its lower half. */
    static Bitmap otherFace() {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE8E8E8);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(0xFF402010);
        canvas.drawRect(20, 20, 100, 140, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(30, 90, 90, 100, paint);
        canvas.drawRect(30, 115, 90, 125, paint);
        return bitmap;
    }

    static Bitmap noFace() {
        // Same size and background as otherFace, with nothing drawn on it.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE8E8E8);
        return bitmap;
    }

    /** Opens the face screen as the Dart side asks, and waits until it has registered the matrix. */
    private FaceCameraXActivity open(boolean register, String matrix) throws Exception {
        // A| | B holds an empty item between A and B, which the warning list drops.
        Map<String, Object> arguments = new HashMap<>(Map.of("register", register, "peringatan", "A| | B",
                "cosineThreshold", 0.9, "l2Threshold", 4.0));
        // matrix is put separately because Map.of rejects null values, and registration passes
        // null.
        arguments.put("matrix", matrix);
        return dart.startFace(arguments);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage_textView)).getText().toString();
    }

    /** Registers the face in front of the camera and gives the embedding reported. */
    private String register() throws Exception {
        ProcessCameraProvider.setScene(0, face(), 0);
        FaceCameraXActivity activity = open(true, null);
        activity.findViewById(R.id.imageButton).performClick();
        DartSide.idleUntil(() -> !dart.events.isEmpty());
        // A successful registration closes the screen and sends one report, which is removed so
        // that later waits see only new events.
        assertTrue(activity.isFinishing());
        return new JSONObject((String) dart.events.remove(0)).getString("matrix");
    }

    @Test
    public void registrationWarnsAndReportsTheEmbedding() throws Exception {
        String matrix = register();
        // The matrix is a bracketed list of 128 comma-separated floats, one per embedding value.
        assertEquals(128, matrix.split(", ").length);
        assertTrue(matrix.startsWith("[") && matrix.endsWith("]"));

        // The warning is the shown dialog that has the list view, since the latest dialog may be a
        // different one.
        Dialog warning = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.findViewById(R.id.listview_dialog) != null).findFirst().get();
        ListView list = warning.findViewById(R.id.listview_dialog);
        assertEquals("Peringatan", ((TextView) warning.findViewById(R.id.dialogTitle_textView)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("A", list.getAdapter().getItem(0));
        assertEquals("B", list.getAdapter().getItem(1));
    }

    @Test
    public void registrationWithoutAFaceOrAPhotoShowsAnErrorAndStays() throws Exception {
        ProcessCameraProvider.setScene(0, noFace(), 0);
        FaceCameraXActivity activity = open(true, null);
        activity.findViewById(R.id.imageButton).performClick();
        // Waits for a dialog that has a message view, because the error appears only after
        // detection runs in the background.
        DartSide.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage_textView) != null);
        assertEquals("Wajah tidak terdeteksi. Silahkan coba lagi.", dialogMessage());

        // With no scene the capture itself fails: a toast appears instead of a dialog, no report
        // is sent, and the screen stays open.
        ProcessCameraProvider.setScene(0, null, 0);
        activity.findViewById(R.id.imageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gagal mengambil gambar.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(dart.events.isEmpty());
    }

    @Test
    public void verificationReportsTheSameFaceAndRefusesAnother() throws Exception {
        String matrix = register();
        // Opening on the blank frame keeps any match from being broadcast before the face scene is
        // set.
        ProcessCameraProvider.setScene(0, noFace(), 0);
        // The brackets are dropped, so the extra takes the plain comma list form that
        // MainActivityTest passes.
        FaceCameraXActivity activity = open(false, matrix.substring(1, matrix.length() - 1));

        ProcessCameraProvider.setScene(0, face(), 0);
        DartSide.idleUntil(() -> cocok.contains(true));
        BoundingBoxOverlay overlay = activity.findViewById(R.id.bbox_overlay);
        assertEquals(1, overlay.getFaceBoundingBoxes().size());
        // The face's box starts near x = 30 in upright-frame pixels, within 2 px.
        assertEquals(30, overlay.getFaceBoundingBoxes().get(0).getFirst().left, 2);
        activity.findViewById(R.id.imageButton).performClick();
        DartSide.idleUntil(() -> !dart.events.isEmpty());
        assertTrue(activity.isFinishing());

        ProcessCameraProvider.setScene(0, noFace(), 0);
        cocok.clear();
        activity = open(false, matrix.substring(1, matrix.length() - 1));
        // Waiting for the first blank-frame broadcast and then clearing ensures that the values
        // checked next come from the other face.
        DartSide.idleUntil(() -> !cocok.isEmpty());
        cocok.clear();
        ProcessCameraProvider.setScene(0, otherFace(), 0);
        DartSide.idleUntil(() -> !cocok.isEmpty());
        // Only false must arrive: the other face is found but does not match the registered
        // embedding.
        assertEquals(List.of(false), cocok);
        activity.findViewById(R.id.imageButton).performClick();
        DartSide.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage_textView) != null);
        // Capturing an unmatched face shows this message and keeps the screen open.
        assertEquals("Data wajah tidak sesuai saat registrasi wajah", dialogMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenClosesAfter100Seconds() throws Exception {
        ProcessCameraProvider.setScene(0, noFace(), 0);
        // The matrix 1.0, 2.0 only needs to parse, and the blank scene means nothing matches while
        // the timer runs.
        FaceCameraXActivity activity = open(false, "1.0, 2.0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
