/*
 * Stand-in for Flutter's FlutterEngine: it holds the DartExecutor that channels talk through.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Built without a Context, which Flutter's FlutterEngine constructors require.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
