package unnamed;

import android.app.Activity;
import android.widget.Toast;

/** Shows {@code message} as a short Toast on the bridge's activity; run on the UI thread. */
public final class UiMessageTask implements Runnable {
    public final PlayerBridge bridge;
    public final String message;
    public final long time;
    public final int kind;

    public UiMessageTask(PlayerBridge bridge, String message, long time, int kind) {
        this.bridge = bridge;
        this.message = message;
        this.time = time;
        this.kind = kind;
    }

    @Override
    public void run() {
        Toast.makeText((Activity) bridge.host, message, Toast.LENGTH_SHORT).show();
    }
}
