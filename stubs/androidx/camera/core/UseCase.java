/* Stand-in for CameraX's UseCase: base of the use cases; holds the lens it is bound to. */
package androidx.camera.core;

public abstract class UseCase {
    private volatile Integer boundLens;

    public Integer getBoundLens() {
        return boundLens;
    }

    public void bind(Integer lens) {
        boundLens = lens;
    }
}
