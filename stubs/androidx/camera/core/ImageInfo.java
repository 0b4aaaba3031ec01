/* Stand-in for CameraX's ImageInfo: how far a frame is turned from upright. */
package androidx.camera.core;

/**
 * Carries only the rotation; CameraX's ImageInfo also gives a timestamp.
 */
public class ImageInfo {
    private final int rotationDegrees;

    ImageInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
