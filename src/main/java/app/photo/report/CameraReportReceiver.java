/*
 * Receives action.REPORT_CAMERA broadcasts, copies the foto and matrix strings from the
 * reportCamera bundle extra into a JSON object, and passes its text to the callback set through
 * setCallback. setCallback must run before any matching broadcast arrives, or onReceive throws
 * when it reaches the callback. Broadcasts without that bundle are only logged.
 */
package app.photo.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraReportReceiver extends BroadcastReceiver {
    private ReportCallback callback;

    public final void setCallback(ReportCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intrinsics.areEqual(intent.getAction(), "action.REPORT_CAMERA")) {
            Bundle bundle = intent.getBundleExtra("reportCamera");
            if (bundle != null) {
                Log.d("INIBUNDLE", bundle.toString());
                // A missing key yields null, and JSONObject.put with a null value removes the key,
                // so only {"foto":"a.jpg"} results when matrix is absent.
                String foto = bundle.getString("foto");
                String matrix = bundle.getString("matrix");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("foto", foto);
                    jsonObject.put("matrix", matrix);
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
                String jsonString = jsonObject.toString();
                Intrinsics.checkNotNullExpressionValue(jsonString, "jsonObject.toString()");
                ReportCallback reportCallback = this.callback;

                if (reportCallback == null) {
                    // Throws UninitializedPropertyAccessException, so an unset callback fails here
                    // instead of at the call below.
                    Intrinsics.throwUninitializedPropertyAccessException("callback");
                }

                reportCallback.onReported(jsonString);
            } else {
                Log.d("INIBUNDLE", String.valueOf(bundle));
            }
        }

    }

    // Rethrows a checked exception unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
