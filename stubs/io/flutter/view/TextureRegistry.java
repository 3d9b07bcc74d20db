package io.flutter.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/** Stand-in for the Flutter engine's texture registry: the two render targets a player view uses. */
public interface TextureRegistry {
    interface SurfaceProducer {
        void setSize(int width, int height);

        Surface getSurface();
    }

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();
    }
}
