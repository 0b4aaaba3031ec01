/*
 * Full-screen photo capture built on CameraX. onCreate sets the layout, schedules an automatic
 * close after 100 s and wires the capture and switch buttons. onResume hides the system bars and
 * binds a preview and an ImageCapture to the lens held in lensFacing. takePhoto saves a picture to
 * a file, corrects its orientation from the EXIF value and the lens used, and scales it. It then
 * gives the path to PhotoSaveCallback, which broadcasts it and closes the activity. The fields
 * lensFacing and imageCapture are shared by binding, switching and capture.
 */
package com.example.absenkuv3.camerax;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.dalrania.simpelgan.R;
import com.google.common.util.concurrent.ListenableFuture;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.photo.ImageUtils;
import app.photo.report.ReportChannel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class CameraxActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Null until the first bind completes, and replaced on every bind. Until then, takePhoto
     * returns without doing anything.
     */
    private ImageCapture imageCapture;
    private final String logTag;
    /**
     * Starts as the front camera and is toggled by the switch button. bindCamera reads it to
     * choose a lens, and onImageSaved reads it to pick the orientation branch.
     */
    private CameraSelector lensFacing;

    public CameraxActivity() {
        this.logTag = "CameraxActivity";
        CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
        Intrinsics.checkNotNullExpressionValue(cameraSelector, "DEFAULT_FRONT_CAMERA");
        this.lensFacing = cameraSelector;
    }

    public static final CameraSelector getLensFacing(CameraxActivity activity) {
        return activity.lensFacing;
    }

    /**
     * Static accessor that lets PhotoSaveCallback pass this activity's tag to ReportChannel.
     */
    public static final String getLogTag(CameraxActivity activity) {
        return activity.logTag;
    }

    private final void hideSystemUi() {
        // API 30 and above hide the status bar through the insets controller; older versions set
        // FLAG_FULLSCREEN instead. The action bar is hidden in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Runs 100000 ms (100 s) after onCreate and finishes the activity whether or not a photo was
     * taken.
     */
    private static final void closeAfterTimeout(CameraxActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.finish();
    }

    private static final void onCaptureClick(CameraxActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.takePhoto();
    }

    /**
     * Anything other than the front selector switches back to front. Rebinding afterwards moves
     * the preview and capture to the new lens.
     */
    private static final void onSwitchCameraClick(CameraxActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (Intrinsics.areEqual(activity.lensFacing, CameraSelector.DEFAULT_FRONT_CAMERA)) {
            CameraSelector backCamera = CameraSelector.DEFAULT_BACK_CAMERA;
            Intrinsics.checkNotNullExpressionValue(backCamera, "DEFAULT_BACK_CAMERA");
            activity.lensFacing = backCamera;
        } else {
            CameraSelector frontCamera = CameraSelector.DEFAULT_FRONT_CAMERA;
            Intrinsics.checkNotNullExpressionValue(frontCamera, "DEFAULT_FRONT_CAMERA");
            activity.lensFacing = frontCamera;
        }
        activity.bindCamera();
    }

    private final void bindCamera() {
        // The provider arrives asynchronously. The listener runs on the main executor because
        // CameraX binding has to happen on the main thread.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        Intrinsics.checkNotNullExpressionValue(cameraProviderFuture, "getInstance(this@CameraxActivity)");
        cameraProviderFuture.addListener(() -> {
            onCameraProviderReady(cameraProviderFuture, CameraxActivity.this);
        }, ContextCompat.getMainExecutor(this));
    }

    private static final void onCameraProviderReady(final ListenableFuture<ProcessCameraProvider> cameraProviderFuture, final CameraxActivity activity) {
        Intrinsics.checkNotNullParameter(cameraProviderFuture, "cameraProviderFuture");
        Intrinsics.checkNotNullParameter(activity, "activity");
        try {
            // get() does not block here, since the listener runs only after the future completes.
            // Any failure is rethrown unchecked.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            Intrinsics.checkNotNullExpressionValue(cameraProvider, "cameraProviderFuture.get()");
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(((PreviewView) activity.findViewById(R.id.viewFinder)).getSurfaceProvider());
            Intrinsics.checkNotNullExpressionValue(preview, "Builder()\n              …ovider)\n                }");
            // A fresh ImageCapture is made on each bind, so the field always refers to the use
            // case bound to the current lens.
            activity.imageCapture = new ImageCapture.Builder().build();
            try {
                // Unbinding first lets a lens switch replace the previous preview and capture. If
                // binding throws, a short toast is shown instead.
                cameraProvider.unbindAll();
                cameraProvider.bindToLifecycle(activity, activity.lensFacing, preview, activity.imageCapture);
            } catch (Exception e) {
                Toast.makeText(activity, "Gagal memunculkan kamera.", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private final void takePhoto() {
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // A new ReportChannel is made for each capture, built on the application context, and
        // later handed to PhotoSaveCallback.
        final ReportChannel reportChannel = new ReportChannel(applicationContext);
        ImageCapture imageCapture = this.imageCapture;
        // Returns before any dialog is shown or any file is created.
        if (imageCapture == null) {
            return;
        }
        Application application = getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "application");
        final File photoFile;
        try {
            // An IOException from creating the file is rethrown unchecked out of the click
            // handler.
            photoFile = ImageUtils.createImageFile(application);
        } catch (IOException e) {
            throw rethrow(e);
        }
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
        Intrinsics.checkNotNullExpressionValue(outputOptions, "Builder(photoFile).build()");
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // The target rotation comes from the current display orientation, and that is what the
        // saved file's EXIF rotation reflects.
        imageCapture.setTargetRotation(defaultDisplay.getRotation());
        // The dialog is not cancelable. PhotoSaveCallback.onFinish dismisses it, or onError when the
        // capture fails.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Proses", "Harap menunggu...", true);

        // Callbacks run on the main executor, so the toast and the dialog are handled on the UI
        // thread.
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {

            @Override
            public void onImageSaved(ImageCapture.OutputFileResults output) {
                Intrinsics.checkNotNullParameter(output, "output");
                Log.d("TAG", Intrinsics.stringPlus("onImageSaved: ", photoFile.getAbsolutePath()));
                try {
                    String photoFilePath = photoFile.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(photoFilePath, "photoFilePath");
                    // The file is read back after saving, and this rotation value chooses the
                    // correction below. For example, a value of 90 on either lens leads to
                    // rotateImage(photoFile, 90).
                    int exifRotation = ImageUtils.getExifRotation(photoFilePath);
                    Log.d("ori2", Intrinsics.stringPlus("ori2 ", exifRotation));
                    String flipLog;
                    // The front and back branches differ only at EXIF 0: the front shot is flipped
                    // horizontally, and the back shot gets a 0-degree rotate. For both lenses, 90
                    // rotates, 180 flips vertically and 270 goes to rotateAndMirror. Any other value
                    // leaves the file as saved.
                    if (Intrinsics.areEqual(CameraxActivity.this.lensFacing, CameraSelector.DEFAULT_FRONT_CAMERA)) {
                        if (exifRotation != 0) {
                            if (exifRotation != 90) {
                                if (exifRotation != 180) {
                                    if (exifRotation == 270) {
                                        ImageUtils.rotateAndMirror(photoFile, false);
                                    }
                                } else {
                                    ImageUtils.flipImage(photoFile, false, true);
                                }
                            } else {
                                ImageUtils.rotateImage(photoFile, 90.0f);
                            }
                        } else {
                            ImageUtils.flipImage(photoFile, true, false);
                        }
                        // Used only in the debug log below.
                        flipLog = Intrinsics.stringPlus("masuk ", CameraxActivity.this.lensFacing);
                    } else {
                        if (exifRotation != 0) {
                            if (exifRotation != 90) {
                                if (exifRotation != 180) {
                                    if (exifRotation == 270) {
                                        ImageUtils.rotateAndMirror(photoFile, false);
                                    }
                                } else {
                                    ImageUtils.flipImage(photoFile, false, true);
                                }
                            } else {
                                ImageUtils.rotateImage(photoFile, 90.0f);
                            }
                        } else {
                            ImageUtils.rotateImage(photoFile, 0.0f);
                        }
                        flipLog = "ga";
                    }
                    Log.d("masukflip", flipLog);
                    // PhotoSaveCallback sends this map as it stands: "foto" holds the absolute
                    // path of the corrected file, and "matrix" is always the literal "[]" for this
                    // screen.
                    HashMap<String, String> params = new HashMap<>();
                    String absolutePath = photoFile.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "photoFile.absolutePath");
                    params.put("foto", absolutePath);

                    params.put("matrix", "[]");

                    // Scales the corrected file with 500 as the size argument.
                    // PhotoSaveCallback.onFinish then broadcasts the params, finishes this
                    // activity and dismisses the dialog.
                    ImageUtils.scaleImage(photoFile, 500, new PhotoSaveCallback(reportChannel, CameraxActivity.this, params, progressDialog));
                } catch (IOException e) {
                    // IOException from the orientation or scaling calls is rethrown unchecked on
                    // the main thread.
                    throw rethrow(e);
                }
            }

            @Override
            public void onError(ImageCaptureException exc) {
                Intrinsics.checkNotNullParameter(exc, "exc");
                // The activity stays open after a failed capture, so the user can try again.
                Toast.makeText(CameraxActivity.this, "Gagal mengambil gambar.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camerax);
        // The no-argument Handler uses the current thread's looper, which is the main thread in
        // onCreate.
        new Handler().postDelayed(() -> closeAfterTimeout(CameraxActivity.this), 100000L);
        // An absent extra defaults to false, so the switch button shows only when the caller asks
        // for the back camera. Otherwise the front camera is the only lens.
        if (!getIntent().getBooleanExtra("extra_kamera_belakang", false)) {
            findViewById(R.id.switchCamera).setVisibility(View.GONE);
        }
        findViewById(R.id.captureImage).setOnClickListener(view -> onCaptureClick(CameraxActivity.this, view));
        findViewById(R.id.switchCamera).setOnClickListener(view -> onSwitchCameraClick(CameraxActivity.this, view));
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // Binding runs on every resume, including the first one after onCreate, so the camera is
        // bound again whenever the screen returns.
        bindCamera();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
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
