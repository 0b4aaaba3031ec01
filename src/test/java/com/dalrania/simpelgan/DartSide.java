/*
 * Acts as the Dart end for tests: it builds MainActivity and uses its engine's DartExecutor to
 * listen on the report event channel and invoke methods on the method channel. Events and method
 * answers collect in two lists, which tests read once idleUntil has pumped the main looper. call
 * returns the intent MainActivity started, and the test builds that screen itself.
 */
package com.dalrania.simpelgan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.absenkuv3.facex.FaceCameraXActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Plays the Flutter side: starts MainActivity and talks to it through its two channels. */
public class DartSide {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
    /** Each report event, and each answer to a method call as "success", "error: …" or "notImplemented". */
    public final List<Object> events = new ArrayList<>();
    public final List<String> answers = new ArrayList<>();

    public void listen() {
        dart.listen("absenku/camerax/report", null, new EventChannel.EventSink() {
            public void success(Object event) {
                events.add(event);
            }

            public void error(String code, String message, Object details) {
                // Errors are stored as text in the same list, so a test sees them in order with
                // the reports.
                events.add("error: " + message);
            }

            public void endOfStream() {
            }
        });
    }

    /** Calls a method on "absenku/camerax" and gives the intent that it started, if any. */
    public Intent call(String method, Map<String, Object> arguments) {
        dart.invokeMethod("absenku/camerax", method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                answers.add("success");
            }

            public void error(String code, String message, Object details) {
                answers.add("error: " + code);
            }

            public void notImplemented() {
                answers.add("notImplemented");
            }
        });
        // Null when the call started nothing, as with an error or an unknown method.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the face screen that the call starts, and waits until it has registered the matrix. */
    public FaceCameraXActivity startFace(Map<String, Object> arguments) throws InterruptedException {
        ShadowLog.reset();
        FaceCameraXActivity screen = Robolectric.buildActivity(FaceCameraXActivity.class,
                call("startFaceCameraXActivity", arguments)).setup().get();
        // The face screen logs under the tag data once its matrix is set up; ShadowLog was reset
        // above, so only this screen's log counts.
        idleUntil(() -> !ShadowLog.getLogsForTag("data").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Runs the main looper until the condition holds, while other threads work; fails after 20 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 2000 rounds of a 10 ms sleep make the 20 s limit, and sleeping lets background threads
        // such as image analysis progress between looper passes.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 2000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
