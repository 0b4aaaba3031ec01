/*
 * Tests MainActivity's two channels through DartSide. The first test calls each method and
 * inspects the intent it starts. Arguments become extras, and a missing flag defaults to false. A
 * face call missing a key starts nothing and answers error, and an unknown method answers
 * notImplemented. The second test sends a report through ReportChannel and expects it as JSON on
 * the event stream until that stream is cancelled.
 */
package com.dalrania.simpelgan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.photo.report.ReportChannel;
import com.example.absenkuv3.camerax.CameraxActivity;
import com.example.absenkuv3.facex.FaceCameraXActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void methodCallsStartTheirScreensWithTheirExtras() {
        DartSide dart = new DartSide();

        Intent camera = dart.call("startCameraXActivity", Map.of("kameraBelakang", true));
        assertEquals(CameraxActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("extra_kamera_belakang", false));
        // A null argument map still starts the screen, with the flag false.
        assertFalse(dart.call("startCameraXActivity", null).getBooleanExtra("extra_kamera_belakang", false));

        Map<String, Object> face = new HashMap<>(Map.of("matrix", "0.5, 0.25", "register", false,
                "peringatan", "A| B", "cosineThreshold", 1, "l2Threshold", 0.75));
        Intent faceIntent = dart.call("startFaceCameraXActivity", face);
        assertEquals(FaceCameraXActivity.class.getName(), faceIntent.getComponent().getClassName());
        assertEquals("0.5, 0.25", faceIntent.getStringExtra("extra_matrix"));
        assertFalse(faceIntent.getBooleanExtra("extra_register", true));
        assertEquals("A| B", faceIntent.getStringExtra("extra_peringatan"));
        // The integer 1 arrives as a double extra of 1.0.
        assertEquals(1.0, faceIntent.getDoubleExtra("extra_cosinethreshold", 0), 0);
        assertEquals(0.75, faceIntent.getDoubleExtra("extra_l2threshold", 0), 0);

        face.remove("l2Threshold");
        // Without l2Threshold the call answers with error code error and starts no screen.
        assertNull(dart.call("startFaceCameraXActivity", face));
        assertNull(dart.call("startVideo", null));
        // Answers arrive in call order: three successes, the missing-key error and the unknown
        // method.
        assertEquals(List.of("success", "success", "success", "error: error", "notImplemented"), dart.answers);
    }

    @Test
    public void reportsReachTheListenerAsJsonUntilCancelled() throws Exception {
        DartSide dart = new DartSide();
        dart.listen();
        ReportChannel channel = new ReportChannel(dart.activity.getApplicationContext());
        HashMap<String, String> report = new HashMap<>(Map.of("foto", "/photo.jpg", "matrix", "[]"));

        channel.sendReportBroadcast(dart.activity, "test", report);
        DartSide.idleUntil(() -> !dart.events.isEmpty());
        JSONObject json = new JSONObject((String) dart.events.get(0));
        assertEquals("/photo.jpg", json.getString("foto"));
        assertEquals("[]", json.getString("matrix"));

        // After the Dart side cancels the stream, the second report is expected not to reach
        // events.
        dart.dart.cancel("absenku/camerax/report", null);
        channel.sendReportBroadcast(dart.activity, "test", report);
        DartSide.idleUntil(() -> true);
        assertEquals(1, dart.events.size());
    }
}
