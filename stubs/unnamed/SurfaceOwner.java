// Stand-in for the Flutter render surface (FlutterSurfaceView/FlutterTextureView internals): the
// surface that owns the renderer its display listeners are registered on.
package unnamed;

/** A Flutter render surface; renderer is null while the surface is detached. */
public final class SurfaceOwner {
    public io.flutter.embedding.engine.renderer.e renderer;
}
