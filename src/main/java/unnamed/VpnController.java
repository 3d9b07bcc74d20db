package unnamed;

import android.app.Activity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Owns the single VPN tunnel. One background thread brings it up and down, so the steps keep their
 * order. connectTask and result are parked while the user's VPN consent (request 4731) is pending.
 */
public final class VpnController {
    public final Activity activity;
    public final Lazy backend = new Lazy(new LazyInitializer(2, this));
    public final VpnTunnel tunnel = new VpnTunnel();
    public final Executor executor = Executors.newSingleThreadExecutor();
    public VpnConnectTask connectTask;
    public MethodResult result;

    public VpnController(Activity activity) {
        this.activity = activity;
    }
}
