/* Stand-in for CameraX's ImageAnalysis: frames from the provider go to the analyzer on its executor. */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;
import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;

    private Executor executor;
    private Analyzer analyzer;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void deliver(Bitmap scene, int rotationDegrees) {
        Analyzer a = analyzer;
        if (a != null) {
            executor.execute(() -> a.analyze(new ImageProxy(scene, rotationDegrees)));
        }
    }

    public static class Builder {
        /**
         * These builder setters are ignored in this stub, so resolution, backpressure strategy and
         * output format never reach the use case as they do in CameraX.
         */
        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setOutputImageFormat(int format) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
