package unnamed;

import com.wireguard.android.backend.Tunnel;

/** kind 18 (the only kind): a is the VpnController, b the MethodResult; takes the tunnel down. */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public IndexedRunnable(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        VpnConnectTask.setState((VpnController) a, Tunnel.State.DOWN, null, (MethodResult) b);
    }
}
