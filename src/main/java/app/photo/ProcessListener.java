/*
 * Callback pair that scaleImage invokes before resizing and after writing the file.
 */
package app.photo;

public interface ProcessListener {
    void onStart();

    void onFinish();

}
