/*
 * Stand-in for CameraX's ProcessCameraProvider: binds use cases to a lens. The device is played by
 * setScene, which puts a picture in front of a lens; each bound ImageAnalysis gets a frame of it.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private static final Map<Integer, ImageProxy> SCENES = new HashMap<>();
    private static final Set<UseCase> BOUND = new LinkedHashSet<>();

    /**
     * Completes at once in this stub; CameraX's future may complete later.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public static synchronized ImageProxy scene(int lens) {
        return SCENES.get(lens);
    }

    public static void setScene(int lensFacing, Bitmap scene, int rotationDegrees) {
        List<ImageAnalysis> targets = new ArrayList<>();
        synchronized (ProcessCameraProvider.class) {
            ImageProxy old = scene == null ? SCENES.remove(lensFacing)
                    : SCENES.put(lensFacing, new ImageProxy(scene, rotationDegrees));
            if (scene == null || old != null && old.getImageInfo().getRotationDegrees() == rotationDegrees
                    && scene.sameAs(old.toBitmap())) {
                return;
            }
            for (UseCase u : BOUND) {
                if (u instanceof ImageAnalysis a && Objects.equals(u.getBoundLens(), lensFacing)) {
                    targets.add(a);
                }
            }
        }
        targets.forEach(a -> a.deliver(scene, rotationDegrees));
    }

    public void unbindAll() {
        unbind(BOUND);
    }

    private static synchronized void unbind(Collection<UseCase> useCases) {
        for (UseCase u : List.copyOf(useCases)) {
            u.bind(null);
            BOUND.remove(u);
        }
    }

    /**
     * Returns nothing in this stub, while CameraX's bindToLifecycle returns the bound Camera.
     */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        int lens = selector.getLensFacing();
        List<UseCase> list = Arrays.stream(useCases).filter(Objects::nonNull).toList();
        ImageProxy scene;
        synchronized (ProcessCameraProvider.class) {
            scene = SCENES.get(lens);
            if (scene == null) {
                throw new IllegalArgumentException("No camera for lens " + lens);
            }
            for (UseCase u : list) {
                BOUND.add(u);
                u.bind(lens);
            }
        }
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(list);
            }
        });
        // A frame arrives as soon as binding ends, whatever the owner's lifecycle state; CameraX
        // starts the camera only once the owner is started.
        for (UseCase u : list) {
            if (u instanceof ImageAnalysis a) {
                a.deliver(scene.toBitmap(), scene.getImageInfo().getRotationDegrees());
            }
        }
    }
}
