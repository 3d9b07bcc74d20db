/*
 * Tests the Wi-Fi and network methods of the "app" channel against Robolectric's Wi-Fi,
 * connectivity and package shadows. netInfo names the active transport, and only on Wi-Fi adds the
 * link data. wifiScan needs the location permission, and returns one entry per non-empty SSID,
 * strongest first. wifiPermission and wifiSettings ask the system, and wifiJoin opens settings on
 * this SDK but adds and enables a configuration when SDK_INT is faked to 28.
 */
package com.b1g.b1gtv;

import static android.net.NetworkCapabilities.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiChannelTest {
    static final String LOC = "android.permission.ACCESS_FINE_LOCATION", WIFI = "android.settings.WIFI_SETTINGS";
    final DartSide dart = new DartSide();
    /**
     * The manager comes from the application, and its shadow is what feeds connection info and
     * scan results to the app.
     */
    final WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService("wifi");
    final ShadowWifiManager sw = shadowOf(wm);
    final ConnectivityManager cm = (ConnectivityManager) dart.activity.getSystemService("connectivity");

    Object call(String method, Object args) {
        return dart.result("app", method, args);
    }

    /**
     * Joins the values with spaces, and a missing key prints as "null", which the tests use to
     * show that ssid is absent.
     */
    String get(JSONObject o, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String k : keys) s.append(o.opt(k)).append(' ');
        return s.toString().trim();
    }

    /**
     * Gives the active network the listed transports and answers netInfo's type and ssid.
     */
    String netType(int... transports) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int t : transports) shadowOf(caps).addTransportType(t);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return get((JSONObject) call("netInfo", null), "type", "ssid");
    }

    @Test
    public void netInfoNamesTheActiveTransportAndAddsTheLinkOnlyOnWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setLinkSpeed(433);
        shadowOf(info).setFrequency(5180);
        sw.setConnectionInfo(info);
        // On Wi-Fi the link fields come from the connection info. canJoin and location are false
        // because no permission has been granted, and ip is a string with a level alongside.
        assertEquals("wifi Home", netType(TRANSPORT_WIFI));
        JSONObject n = (JSONObject) call("netInfo", null);
        assertEquals("-50 433 5180 false false true",
                get(n, "rssi", "linkMbps", "frequency", "canJoin", "location", "wifiOn"));
        assertTrue(n.opt("ip") instanceof String && n.has("level"));
        // Ethernet is named even when Wi-Fi is also present, and ssid is null off Wi-Fi. Cellular
        // maps to "mobile", and VPN maps to "other".
        assertEquals("ethernet null", netType(TRANSPORT_WIFI, TRANSPORT_ETHERNET));
        assertEquals("mobile null", netType(TRANSPORT_CELLULAR));
        assertEquals("other null", netType(TRANSPORT_VPN));
        // Without active network info the type is "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", ((JSONObject) call("netInfo", null)).opt("type"));
    }

    @Test
    public void wifiScanNeedsLocationAndKeepsTheStrongestOfEachSsidStrongestFirst() throws Exception {
        // Trace: without the permission the answer is false with an empty list. Of the two Home
        // entries at -40, the earlier secured 5180 MHz one is kept, and the empty SSID is dropped.
        // Only [ESS] counts as unsecured. 2412 to 2462 MHz read as 2.4 GHz and 5180 to 5745 MHz as
        // 5 GHz.
        sw.setScanResults(Arrays.asList(
                scan("Home", "[WPA2-PSK-CCMP]", -70, 2437),
                scan("Home", "[WPA2-PSK-CCMP]", -40, 5180),
                scan("Home", "[ESS]", -40, 2412),
                scan("Office", "[WPA2-EAP-CCMP]", -80, 5745),
                scan("Cafe", "[ESS]", -60, 2412),
                scan("Old", "[WEP]", -90, 2462),
                scan("New", "[RSN-SAE-CCMP]", -85, 5200),
                scan("", "[ESS]", -30, 2412)));
        JSONObject r = (JSONObject) call("wifiScan", null);
        assertEquals("false 0", r.opt("permission") + " " + r.getJSONArray("list").length());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOC);
        r = (JSONObject) call("wifiScan", null);
        JSONArray list = r.getJSONArray("list");
        StringBuilder s = new StringBuilder().append(r.opt("permission"));
        for (int i = 0; i < list.length(); i++)
            s.append(", ").append(get(list.getJSONObject(i), "ssid", "rssi", "secured", "band"));
        assertEquals("true, Home -40 true 5 GHz, Cafe -60 false 2.4 GHz, Office -80 true 5 GHz,"
                + " New -85 true 5 GHz, Old -90 true 2.4 GHz", s.toString());
    }

    static android.net.wifi.ScanResult scan(String ssid, String caps, int rssi, int mhz) {
        return ShadowScanResult.newInstance(ssid, "bssid", caps, rssi, mhz);
    }

    @Test
    public void permissionAndSettingsAndJoinFromApi29() throws Exception {
        ShadowActivity activity = shadowOf(dart.activity);
        // wifiPermission answers null and requests only LOC with request code 4721.
        assertEquals(JSONObject.NULL, call("wifiPermission", null));
        ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        assertEquals(4721, asked.requestCode);
        assertArrayEquals(new String[] {LOC}, asked.requestedPermissions);
        assertEquals(JSONObject.NULL, call("wifiSettings", null));
        assertEquals(WIFI, activity.getNextStartedActivity().getAction());
        // At the running SDK, wifiJoin answers "settings" and opens the Wi-Fi screen, without
        // adding a configured network.
        assertEquals("settings", call("wifiJoin", Map.of("ssid", "Home", "password", "pw")));
        assertEquals(WIFI, activity.getNextStartedActivity().getAction());
        assertTrue(wm.getConfiguredNetworks().isEmpty());
        // No Wi-Fi screen: the general settings open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName settings = new ComponentName("com.android.settings", "Settings");
        ShadowPackageManager pm = shadowOf(dart.activity.getPackageManager());
        pm.addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter("android.settings.SETTINGS");
        filter.addCategory("android.intent.category.DEFAULT");
        pm.addIntentFilterForActivity(settings, filter);
        assertEquals(JSONObject.NULL, call("wifiSettings", null));
        assertEquals("android.settings.SETTINGS", activity.getNextStartedActivity().getAction());
    }

    @Test
    public void joinBelow29AddsTheNetworkOrReusesItsQuotedConfiguration() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is restored in finally to keep other tests on the real
        // SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            wm.setWifiEnabled(false);
            // With Wi-Fi off, joining turns it on, adds "Cafe" as network 0 and enables it. The
            // second join adds "Open" as network 1.
            assertEquals("joining", call("wifiJoin", Map.of("ssid", "Cafe", "password", "pw")));
            assertTrue(wm.isWifiEnabled());
            assertEquals(Pair.create(0, true), sw.getLastEnabledNetwork());
            assertEquals("joining", call("wifiJoin", Map.of("ssid", "Open", "secured", false)));
            WifiConfiguration cafe = sw.getWifiConfiguration(0), open = sw.getWifiConfiguration(1);
            // SSID and password are stored in quotes. The open network, sent with secured false,
            // has key management bit 0 set.
            assertEquals("\"Cafe\" \"pw\" \"Open\" true",
                    cafe.SSID + " " + cafe.preSharedKey + " " + open.SSID + " " + open.allowedKeyManagement.get(0));
            // Even when adding fails, "Cafe" still answers "joining" by enabling its existing
            // network 0 again, while an SSID with no configuration answers "failed".
            sw.setAddNetworkFailure();
            assertEquals("joining", call("wifiJoin", Map.of("ssid", "Cafe", "password", "pw")));
            assertEquals(Pair.create(0, true), sw.getLastEnabledNetwork());
            assertEquals("failed", call("wifiJoin", Map.of("ssid", "Gone", "password", "pw")));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
