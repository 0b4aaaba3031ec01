/*
 * Receives the end of image processing for CameraxActivity.takePhoto. It holds the report channel,
 * the activity, the result map and the progress dialog created for that capture. onStart does
 * nothing. onFinish broadcasts the map under the activity's log tag, then finishes the activity
 * and dismisses the dialog.
 */
package com.example.absenkuv3.camerax;

import android.app.ProgressDialog;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import app.photo.ProcessListener;
import app.photo.report.ReportChannel;

import java.util.HashMap;

public final class PhotoSaveCallback implements ProcessListener {
    final CameraxActivity activity;
    final ReportChannel reportChannel;
    final HashMap<String, String> params;
    final ProgressDialog progressDialog;

    PhotoSaveCallback(ReportChannel reportChannel, CameraxActivity activity, HashMap<String, String> params, ProgressDialog progressDialog) {
        this.reportChannel = reportChannel;
        this.activity = activity;
        this.params = params;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
        ReportChannel reportChannel = this.reportChannel;
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // The map goes out unchanged, so receivers get exactly the "foto" and "matrix" entries set
        // in takePhoto.
        reportChannel.sendReportBroadcast(applicationContext, CameraxActivity.getLogTag(this.activity), this.params);
        this.activity.finish();
        this.progressDialog.dismiss();
    }
}
