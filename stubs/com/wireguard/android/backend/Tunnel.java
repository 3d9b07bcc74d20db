// Stands in for WireGuard's tunnel interface (com.wireguard.android.backend.Tunnel), with only what
// this app uses.
package com.wireguard.android.backend;

public interface Tunnel {
    enum State { DOWN, UP }

    String getName();

    void onStateChange(State newState);
}
