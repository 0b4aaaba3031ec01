/*
 * Carries camera reports from native code to Dart. sendReportBroadcast packs a string map into a
 * Bundle and broadcasts it as action.REPORT_CAMERA to this app's package only. setupEventChannel
 * installs a stream handler that, while Dart listens on the named EventChannel, keeps a
 * CameraReportReceiver registered whose ReportSuccessCallback forwards each report's JSON to the
 * event sink. Reports sent while nobody listens reach no receiver registered by this class.
 */
package app.photo.report;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ReportChannel {
    private final Context context;

    public ReportChannel(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    public final void sendReportBroadcast(Context context, String tag, HashMap<String, String> data) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(data, "data");
        Log.i(tag, "Report Camera Clicked");
        Bundle bundle = new Bundle();

        // Each map entry becomes a string extra under the same key; null values are stored as
        // null.
        Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            bundle.putString(key, value);
        }

        Intent intent = new Intent();
        intent.setAction("action.REPORT_CAMERA");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("reportCamera", bundle);
        context.sendBroadcast(intent);
    }

    public final void setupEventChannel(FlutterEngine flutterEngine, String channel, final String tag) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(tag, "tag");
        (new EventChannel(flutterEngine.getDartExecutor(), channel)).setStreamHandler(new EventChannel.StreamHandler() {
            // One receiver serves the whole handler; each onListen gives it a new callback bound
            // to the current sink.
            private final CameraReportReceiver receiver = new CameraReportReceiver();

            @Override
            public void onListen(Object arguments, EventChannel.EventSink eventSink) {
                Intrinsics.checkNotNullParameter(eventSink, "eventSink");
                this.receiver.setCallback(new ReportSuccessCallback(tag, eventSink));
                IntentFilter filter = new IntentFilter("action.REPORT_CAMERA");
                // From API 33 a runtime-registered receiver must declare its export status, and
                // RECEIVER_NOT_EXPORTED keeps other apps from reaching it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getContext().registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getContext().registerReceiver(this.receiver, filter);
                }
            }

            @Override
            public void onCancel(Object arguments) {
                // unregisterReceiver throws IllegalArgumentException if the receiver is not
                // registered, so this relies on a preceding onListen.
                getContext().unregisterReceiver(this.receiver);
            }
        });
    }
}
