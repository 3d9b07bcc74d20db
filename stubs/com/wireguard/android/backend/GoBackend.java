// Stands in for WireGuard's backend (com.wireguard.android.backend.GoBackend). The native wg-go
// tunnel is not available here: no real tunnel comes up, the backend only records which tunnel is up.
package com.wireguard.android.backend;

import android.content.Context;

public final class GoBackend {
    /** The tunnel that is up, or null. */
    public volatile Tunnel c;

    public GoBackend(Context context) {}

    public synchronized void setState(Tunnel tunnel, Tunnel.State state, Object config) throws Exception {
        c = state == Tunnel.State.UP ? tunnel : null;
        tunnel.onStateChange(state);
    }
}
