package unnamed;

/** Marks a receiver of DRM session events. */
public interface DrmEventListener {
}
