/*
 * Receives the JSON text CameraReportReceiver builds from each camera report.
 */
package app.photo.report;

public abstract class ReportCallback {
    public abstract void onReported(String data);
}
