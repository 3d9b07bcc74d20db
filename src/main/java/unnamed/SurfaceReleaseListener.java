package unnamed;

/** A Flutter renderer display listener (the shape of FlutterUiDisplayListener). */
public interface SurfaceReleaseListener {
    void onSurfaceAcquired();

    void onSurfaceReleased();
}
