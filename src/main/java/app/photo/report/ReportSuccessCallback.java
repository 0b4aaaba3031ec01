/*
 * Logs each report's JSON under the tag and forwards it to the Flutter event sink as a success
 * event, called from CameraReportReceiver.onReceive on the main thread.
 */
package app.photo.report;

import android.util.Log;

import io.flutter.plugin.common.EventChannel;

import kotlin.jvm.internal.Intrinsics;

public final class ReportSuccessCallback extends ReportCallback {
    final EventChannel.EventSink eventSink;
    final String tag;

    ReportSuccessCallback(String tag, EventChannel.EventSink eventSink) {
        this.tag = tag;
        this.eventSink = eventSink;
    }

    @Override
    public void onReported(String data) {
        Log.i(this.tag, Intrinsics.stringPlus("Success Reported Camera: ", data));
        this.eventSink.success(data);
    }
}
