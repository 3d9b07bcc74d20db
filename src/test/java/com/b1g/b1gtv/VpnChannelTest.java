package com.b1g.b1gtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.VpnController;

@RunWith(RobolectricTestRunner.class)
public class VpnChannelTest {
    /**
     * 43 letters plus "=" make 44 characters, the base64 length of 32 bytes.
     */
    static final String K = "A".repeat(43) + "=";
    static final String GOOD = "[Interface]\nPrivateKey = " + K + "\nAddress = 10.0.0.2/32\n[Peer]\nPublicKey = "
            + K + "\nAllowedIPs = 0.0.0.0/0\nEndpoint = vpn.example.com:51820";
    static final String OK = "[{\"ok\":true}]";
    /**
     * Each send resets the slot to null, so assertNull means the call has not been answered yet.
     */
    final Object[] reply = new Object[1];

    void send(DartSide dart, String method, Object args) {
        reply[0] = null;
        dart.send("app", method, args, m -> reply[0] = m);
    }

    /** Waits for the VPN executor's work, then runs the replies it posted. */
    static void settle(DartSide dart) throws Exception {
        ((ExecutorService) ((VpnController) dart.activity.vpnController.getValue()).executor).submit(() -> {}).get();
        // Once the executor has run the empty task submitted after the work, idling runs the
        // replies that work posted to the main looper.
        dart.idle();
    }

    /**
     * vpnCheck answers "" for a valid configuration and a message otherwise, and a non-string
     * argument counts as empty. A vpnUp with an endpoint missing its port is refused at once, so
     * no settle is needed.
     */
    @Test
    public void vpnCheckAndABadVpnUpAnswerAtOnce() {
        DartSide dart = new DartSide();
        assertEquals("", dart.result("app", "vpnCheck", GOOD));
        assertEquals("The configuration has no [Interface] section.",
                dart.result("app", "vpnCheck", GOOD.substring(GOOD.indexOf("[Peer]"))));
        assertEquals("The configuration is empty.", dart.result("app", "vpnCheck", 5));
        assertEquals("[{\"ok\":false,\"error\":\"Endpoint must be host:port: vpn.example.com\"}]",
                String.valueOf(dart.call("app", "vpnUp", GOOD.replace(":51820", ""))));
    }

    @Test
    public void vpnUpWithoutConsentNeededThenDown() throws Exception {
        DartSide dart = new DartSide();
        // With no consent intent to show, vpnUp does its work on the executor. settle is needed
        // before the reply reads ok and vpnState turns "up", and vpnDown follows the same path
        // back to "down".
        ShadowVpnService.setPrepareResult(null); // consent already given
        assertEquals("down", dart.result("app", "vpnState", null));
        send(dart, "vpnUp", GOOD);
        settle(dart);
        assertEquals(OK, String.valueOf(reply[0]));
        assertEquals("up", dart.result("app", "vpnState", null));
        send(dart, "vpnDown", null);
        settle(dart);
        assertEquals(OK, String.valueOf(reply[0]));
        assertEquals("down", dart.result("app", "vpnState", null));
    }

    @Test
    public void vpnUpWaitsForConsent() throws Exception {
        DartSide dart = new DartSide();
        // A consent intent makes vpnUp start it with request code 4731 and hold the reply. A
        // cancelled result answers the error at once, and even after settle a second vpnUp stays
        // unanswered until RESULT_OK arrives.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        send(dart, "vpnUp", GOOD);
        ShadowActivity.IntentForResult asked = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals("consent 4731", asked.intent.getAction() + " " + asked.requestCode);
        assertNull(reply[0]);
        dart.activity.onActivityResult(4731, Activity.RESULT_CANCELED, null);
        assertEquals("[{\"ok\":false,\"error\":\"The VPN was not allowed on this TV.\"}]", String.valueOf(reply[0]));
        send(dart, "vpnUp", GOOD);
        settle(dart);
        assertNull(reply[0]);
        dart.activity.onActivityResult(4731, Activity.RESULT_OK, null);
        settle(dart);
        assertEquals(OK, String.valueOf(reply[0]));
        assertEquals("up", dart.result("app", "vpnState", null));
    }
}
