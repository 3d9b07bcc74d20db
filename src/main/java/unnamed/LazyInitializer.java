package unnamed;

import android.app.Activity;

import com.wireguard.android.backend.GoBackend;

/** kind 0: the Wi-Fi helper, kind 1: the VPN controller (both of an activity), kind 2: a controller's backend. */
public final class LazyInitializer {
    public final int kind;
    public final Object target;

    public LazyInitializer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public Object create() {
        switch (kind) {
            case 0:
                return new WifiScanner((Activity) target);
            case 1:
                return new VpnController((Activity) target);
            default:
                return new GoBackend(((VpnController) target).activity.getApplicationContext());
        }
    }
}
