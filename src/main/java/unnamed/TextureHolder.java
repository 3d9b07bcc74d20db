package unnamed;

import io.flutter.view.TextureRegistry;

/** The Flutter SurfaceTexture render target of a player view. */
public final class TextureHolder {
    public final TextureRegistry.SurfaceTextureEntry entry;

    public TextureHolder(TextureRegistry.SurfaceTextureEntry entry) {
        this.entry = entry;
    }
}
