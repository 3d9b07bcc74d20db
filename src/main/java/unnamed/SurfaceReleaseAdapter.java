/*
 * Runs the stored callback when the owner's renderer reports the surface released, then passes
 * itself to that renderer's f unless the renderer is null; surface acquisition does nothing.
 */
package unnamed;

public final class SurfaceReleaseAdapter implements SurfaceReleaseListener {
    public final SurfaceOwner owner;
    public final Runnable onRelease;

    public SurfaceReleaseAdapter(SurfaceOwner owner, Runnable onRelease) {
        this.owner = owner;
        this.onRelease = onRelease;
    }

    @Override
    public final void onSurfaceAcquired() {
    }

    @Override
    public final void onSurfaceReleased() {
        this.onRelease.run();
        // Only fire once: unregister this listener afterwards.
        io.flutter.embedding.engine.renderer.e renderer = this.owner.renderer;
        if (renderer != null) {
            renderer.f(this);
        }
    }
}
