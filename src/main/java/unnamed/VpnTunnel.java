package unnamed;

import com.wireguard.android.backend.Tunnel;

/** The app's one tunnel handle given to the backend. */
public final class VpnTunnel implements Tunnel {
    @Override
    public String getName() {
        // The backend's name rule: at most 15 characters of [A-Za-z0-9_=+.-].
        return "b1gtv";
    }

    @Override
    public void onStateChange(State newState) {}
}
