package io.flutter.embedding.engine.renderer;

/** Stand-in for the Flutter engine's renderer: it only carries the debug texture flag. */
public final class FlutterRenderer {
    public static boolean debugForceSurfaceProducerGlTextures;

    private FlutterRenderer() {}
}
