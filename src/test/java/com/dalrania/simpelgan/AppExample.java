/*
 * Runs the whole app under Robolectric as the Flutter side would drive it, printing every report,
 * dialog and cocok broadcast. The camera sees the -Dscene picture, or the bundled face.png by
 * default. A photo comes first, then a face registration. The reported matrix is fed back into a
 * verification, which waits for a match before capturing. nextReport fails the run if a dialog
 * with a message appears instead of a report.
 */
package com.dalrania.simpelgan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.example.absenkuv3.camerax.CameraxActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as Android and the Dart side run it: a photo, then a face registered and verified, on the
 * picture given by -Dscene (the camera's view). Prints each report and each dialog shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    private final DartSide dart = new DartSide();
    private Dialog dialogPrinted;
    private boolean cocok;

    @Test
    public void run() throws Exception {
        Bitmap scene = BitmapFactory.decodeFile(System.getProperty("scene", "src/test/resources/face.png"))
                .copy(Bitmap.Config.ARGB_8888, false);
        Bitmap empty = Bitmap.createBitmap(scene.getWidth(), scene.getHeight(), Bitmap.Config.ARGB_8888);
        // empty has the scene's size and is filled with its corner colour, giving the camera a
        // frame with no face.
        empty.eraseColor(scene.getPixel(0, 0));
        ProcessCameraProvider.setScene(CameraSelector.LENS_FACING_FRONT, scene, 0);
        dart.listen();
        // Keeps the latest action.COCOK value, which the verification step waits on.
        dart.activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cocok = intent.getBooleanExtra("cocokValue", false);
                System.out.println("cocok: " + cocok);
            }
        }, new IntentFilter("action.COCOK"), Context.RECEIVER_NOT_EXPORTED);

        System.out.println("Photo:");
        Intent photo = dart.call("startCameraXActivity", Map.of("kameraBelakang", true));
        CameraxActivity camera = Robolectric.buildActivity(CameraxActivity.class, photo).setup().get();
        // Runs pending main-thread work from setup before the capture click.
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.captureImage).performClick();
        nextReport();

        System.out.println("Face registration:");
        Map<String, Object> face = new HashMap<>(Map.of("register", true, "cosineThreshold", 0.9, "l2Threshold", 4.0,
                "peringatan", "Lepas kacamata| | Wajah menghadap kamera"));
        View register = dart.startFace(face).findViewById(R.id.imageButton);
        // Printing the warning dialog here records it in dialogPrinted, so later checks skip it.
        dialogShown();
        register.performClick();
        String matrix = nextReport().getString("matrix");

        System.out.println("Face verification:");
        // The verify screen opens on the faceless frame, so no match can be broadcast before the
        // face scene returns after startFace.
        ProcessCameraProvider.setScene(CameraSelector.LENS_FACING_FRONT, empty, 0);
        face.put("register", false);
        // The reported matrix is bracketed, as in [a, b]; dropping the first and last characters
        // leaves the comma list that the screen takes.
        face.put("matrix", matrix.substring(1, matrix.length() - 1));
        View capture = dart.startFace(face).findViewById(R.id.imageButton);
        ProcessCameraProvider.setScene(CameraSelector.LENS_FACING_FRONT, scene, 0);
        // The click waits for a true cocok, so the capture happens after a match.
        DartSide.idleUntil(() -> cocok);
        capture.performClick();
        nextReport();
        System.out.println("answers to the method calls: " + dart.answers);
    }

    /** Waits for the next report, or for a dialog instead, and prints what came. */
    private JSONObject nextReport() throws Exception {
        String[] message = new String[1];
        // The assignment inside the condition keeps the message of a dialog that appeared instead
        // of a report; either event ends the wait.
        DartSide.idleUntil(() -> !dart.events.isEmpty() || (message[0] = dialogShown()) != null);
        if (message[0] != null) {
            throw new AssertionError("No report: " + message[0]);
        }
        String report = (String) dart.events.remove(0);
        System.out.println("report: " + report);
        return new JSONObject(report);
    }

    /** Prints a dialog shown since the last one printed, and gives its message, if any. */
    private String dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == dialogPrinted || !dialog.isShowing()
                || dialog.findViewById(R.id.dialogTitle_textView) == null) {
            return null;
        }
        dialogPrinted = dialog;
        TextView title = dialog.findViewById(R.id.dialogTitle_textView);
        TextView message = dialog.findViewById(R.id.dialogMessage_textView);
        StringBuilder text = new StringBuilder(title.getText() + ": " + message.getText());
        ListAdapter items = ((ListView) dialog.findViewById(R.id.listview_dialog)).getAdapter();
        for (int i = 0; items != null && i < items.getCount(); i++) {
            text.append(i == 0 ? "" : ", ").append(items.getItem(i));
        }
        System.out.println("dialog " + text);
        // A hidden message gives null, so only a dialog with a visible message makes nextReport
        // fail.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }
}
