/*
 * Launches native camera screens on request from Flutter code. configureFlutterEngine first sets
 * up a report event channel through ReportChannel, then a method channel "absenku/camerax" whose
 * calls go to handleMethodCall. Each recognized call copies its arguments into Intent extras and
 * starts CameraxActivity or FaceCameraXActivity. The reply is sent as soon as the activity is
 * started, so no photo or result comes back through the method channel reply.
 */
package com.dalrania.simpelgan;

import android.content.Context;
import android.content.Intent;

import com.example.absenkuv3.camerax.CameraxActivity;
import com.example.absenkuv3.facex.FaceCameraXActivity;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.photo.report.ReportChannel;

public final class MainActivity extends FlutterActivity {
    public static final Companion Companion = new Companion(null);

    /**
     * Passed as the tag to ReportChannel.setupEventChannel when the engine is configured.
     */
    private final String logTag;

    public MainActivity() {
        this.logTag = "MainActivity";
    }

    /**
     * Picks a branch by the method name. A null "kameraBelakang" argument is stored as a null
     * extra, and CameraxActivity's getBooleanExtra then falls back to false.
     */
    private static final void handleMethodCall(MainActivity mainActivity, MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(mainActivity, "mainActivity");
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        if (Intrinsics.areEqual(call.method, "startCameraXActivity")) {
            Boolean kameraBelakang = call.argument("kameraBelakang");
            Intent intent = new Intent(mainActivity, CameraxActivity.class);
            intent.putExtra("extra_kamera_belakang", kameraBelakang);
            mainActivity.startActivity(intent);
            result.success(null);
        } else if (Intrinsics.areEqual(call.method, "startFaceCameraXActivity")) {
            String matrix = call.argument("matrix");
            Boolean register = call.argument("register");
            String peringatan = call.argument("peringatan");
            Object cosineThreshold = call.argument("cosineThreshold");
            // Both thresholds are required: a missing one makes checkNotNull throw
            // NullPointerException. The cast to Number accepts either an int or a double sent from
            // Dart. The matrix, register and warning arguments may be null.
            Intrinsics.checkNotNull(cosineThreshold);
            double cosineThresholdValue = ((Number) cosineThreshold).doubleValue();
            Object l2Threshold = call.argument("l2Threshold");
            Intrinsics.checkNotNull(l2Threshold);
            double l2ThresholdValue = ((Number) l2Threshold).doubleValue();

            Intent intent = new Intent(mainActivity, FaceCameraXActivity.class);
            intent.putExtra("extra_matrix", matrix);
            intent.putExtra("extra_register", register);
            intent.putExtra("extra_peringatan", peringatan);
            intent.putExtra("extra_cosinethreshold", cosineThresholdValue);
            intent.putExtra("extra_l2threshold", l2ThresholdValue);

            mainActivity.startActivity(intent);
            // Success means only that the activity was launched, not that it captured or matched
            // anything.
            result.success(null);
        } else {
            // Any other method name is answered with notImplemented, and nothing is started.
            result.notImplemented();
        }

    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        new ReportChannel(applicationContext).setupEventChannel(flutterEngine, "absenku/camerax/report", this.logTag);
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        // The handler lambda captures this activity, which handleMethodCall uses as the Context
        // for the Intent and for startActivity.
        new MethodChannel(dartExecutor, "absenku/camerax").setMethodCallHandler((call, result) -> MainActivity.handleMethodCall(this, call, result));
    }

    /**
     * Holds no members. The public constructor taking a marker only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
