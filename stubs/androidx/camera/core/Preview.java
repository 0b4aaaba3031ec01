/* Stand-in for CameraX's Preview: nothing is drawn, so the surface provider is accepted and ignored. */
package androidx.camera.core;

public class Preview extends UseCase {
    public interface SurfaceProvider {
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
