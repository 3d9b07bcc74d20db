package unnamed;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;

import java.util.Map;

/** Brings the tunnel up with a parsed config. */
public final class VpnConnectTask implements Runnable {
    public final VpnController vpn;
    public final ConfigParser config;
    public final MethodResult result;

    public VpnConnectTask(VpnController vpn, ConfigParser config, MethodResult result) {
        this.vpn = vpn;
        this.config = config;
        this.result = result;
    }

    /** Called on the main thread; the work runs on the controller's executor. */
    public void start() {
        vpn.executor.execute(this);
    }

    @Override
    public void run() {
        setState(vpn, Tunnel.State.UP, config, result);
    }

    /**
     * Sets the tunnel's state on the backend, then answers {ok: true} or {ok: false, error} on the
     * main thread. Also used by IndexedRunnable to take the tunnel down.
     */
    static void setState(VpnController vpn, Tunnel.State state, Object config, MethodResult result) {
        Map<String, Object> answer;
        try {
            ((GoBackend) vpn.backend.getValue()).setState(vpn.tunnel, state, config);
            answer = MapBuilder.mapOf(new KeyValuePair("ok", true));
        } catch (Exception e) {
            String error = e.getMessage() != null ? e.getMessage() : e.toString();
            answer = MapBuilder.mapOf(new KeyValuePair("ok", false), new KeyValuePair("error", error));
        }
        Map<String, Object> reply = answer;
        vpn.activity.runOnUiThread(() -> result.success(reply));
    }
}
