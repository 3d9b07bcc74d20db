/*
 * Reports the device's network state and nearby Wi-Fi networks for an activity as key-value maps.
 * getNetworkInfo combines the active connection type, the first IPv4 address, location permission
 * and current Wi-Fi link details. scanWifiNetworks requests a scan, keeps the strongest entry per
 * SSID and sorts them with NetworkComparator. Both go through getWifiManager and
 * hasLocationPermission, and normalizeSsid cleans every SSID before it is stored or compared.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WifiScanner {

    public final Activity activity;

    public WifiScanner(Activity activity) {
        this.activity = activity;
    }

    /**
     * Trims via Strings.trim, removes at most one leading and one trailing quote, and maps
     * "<unknown ssid>" to empty; null gives an empty string and a quoted Home gives Home.
     */
    public static String normalizeSsid(String raw) {
        String ssid = Strings.trim(raw == null ? "" : raw).toString();
        if (ssid.startsWith("\""))
            ssid = ssid.substring(1);

        if (ssid.endsWith("\""))
            ssid = ssid.substring(0, ssid.length() - 1);

        return ssid.equals("<unknown ssid>") ? "" : ssid;
    }

    public final WifiManager getWifiManager() {
        Object systemService = activity.getApplicationContext().getSystemService("wifi");
        // Null when the service is missing or not a WifiManager, so callers check before use.
        return systemService instanceof WifiManager ? (WifiManager)systemService : null;
    }

    public final boolean hasLocationPermission() {
        String permission = "android.permission.ACCESS_FINE_LOCATION";
        int result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            result = new NotificationHelper(this.activity).notificationManager.areNotificationsEnabled() ? 0 : -1;
        } else {
            // Checks fine location for this process's pid and uid; 0 is the granted result, so any
            // other code yields false.
            result = this.activity.checkPermission(permission, Process.myPid(), Process.myUid());
        }
        return result == 0;
    }

    public final HashMap getNetworkInfo() {

        Object systemService = activity.getSystemService("connectivity");
        ConnectivityManager connectivityManager =  systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;

        String type = "none";
        if (connectivityManager != null){
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            if (networkCapabilities != null){
                // Transports are tested in order, so a network with both Ethernet and Wi-Fi
                // reports ethernet; without a connectivity manager or capabilities the type stays
                // none.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    type = "ethernet";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    type = "wifi";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    type = "mobile";
                } else {
                    type = "other";
                }
            } else {
                type = "none";
            }
        }

        HashMap map = new HashMap();
        map.put("type", type);
        String ip = "";
        try {
            // Any exception while listing interfaces is swallowed, leaving ip empty, as it also is
            // when no address qualifies.
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            // Stops at the first IPv4 non-loopback address of an active interface.
            search:
            while (e.hasMoreElements()){
                NetworkInterface networkInterface = (NetworkInterface) e.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) continue;
                Enumeration enumIpAddr = networkInterface.getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet4Address) || inetAddress.isLoopbackAddress()) continue;
                    String hostAddress = ((Inet4Address) inetAddress).getHostAddress();
                    if (hostAddress != null) ip = hostAddress;
                    break search;
                }
            }
        } catch (Exception e) {

        }
        map.put("ip", ip);
        // canJoin is true only below API level 29 (Q).
        map.put("canJoin", Build.VERSION.SDK_INT < Build.VERSION_CODES.Q);
        map.put("location", hasLocationPermission());
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null) {
            // Link details are added only when the active transport is Wi-Fi and connection info
            // is available, so these keys may be absent.
            if (type.equals("wifi")){
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    map.put("ssid", normalizeSsid(info.getSSID()));
                    map.put("rssi", info.getRssi());
                    // Buckets the RSSI into 5 levels, 0 to 4.
                    map.put("level", WifiManager.calculateSignalLevel(info.getRssi(), 5));
                    map.put("linkMbps", info.getLinkSpeed());
                    map.put("frequency", info.getFrequency());
                }
            }
        }

        // wifiOn is false when no WifiManager is available.
        map.put("wifiOn", wifiManager != null ? wifiManager.isWifiEnabled() : false);
        return map;
    }



    /**
     * Opens Wi-Fi settings in a new task, falls back to the general settings screen if that fails,
     * and ignores a second failure.
     */
    public final void openWifiSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e1) {
            }

        }

    }


    /**
     * Returns permission and list; without location permission, permission is false and list
     * empty, and without a WifiManager the list is empty but permission true.
     */
    public final Map scanWifiNetworks() {

        List networks = EmptyList.INSTANCE;

        if(!hasLocationPermission())
            return MapBuilder.mapOf(new KeyValuePair[]{new KeyValuePair("permission", false), new KeyValuePair("list", networks)});


        WifiManager wifiManager = getWifiManager();

        if (wifiManager == null)
            return MapBuilder.mapOf(new KeyValuePair[]{new KeyValuePair("permission", true), new KeyValuePair("list", networks)});

        try {
            // A failed scan request is ignored; the results already held by the manager are read
            // regardless.
            wifiManager.startScan();
        } catch (Exception e) {
        }

        List results = wifiManager.getScanResults();
        if (results == null) {
            results = networks;
        }

        // Keeps the strongest entry for each SSID.
        HashMap bySsid = new HashMap();

        Iterator<ScanResult> iterator = results.iterator();
        while(iterator.hasNext()) {
            ScanResult scanResult = iterator.next();
            String ssid = normalizeSsid(scanResult.SSID);
            // Entries whose SSID normalizes to empty, including "<unknown ssid>", are skipped.
            if (ssid.length() <= 0){
                continue;
            }
            String capabilities = scanResult.capabilities;
            if (capabilities == null) {
                capabilities = "";
            }

            KeyValuePair[] pairs = new KeyValuePair[5];
            int index = 0;
            pairs[index++] = new KeyValuePair("ssid", ssid);
            pairs[index++] = new KeyValuePair("rssi", scanResult.level);
            pairs[index++] = new KeyValuePair("level", WifiManager.calculateSignalLevel(scanResult.level, 5));
            // Secured when capabilities contains any of WEP, PSK, EAP or SAE; a null capabilities
            // string counts as open.
            pairs[index++] = new KeyValuePair("secured", !Strings.contains(capabilities, "WEP", false) && !Strings.contains(capabilities, "PSK", false) && !Strings.contains(capabilities, "EAP", false) && !Strings.contains(capabilities, "SAE", false) ? false : true);
            // Frequencies above 4900 MHz count as 5 GHz: 5180 gives "5 GHz" and 2437 gives "2.4
            // GHz".
            pairs[index++] = new KeyValuePair("band", scanResult.frequency > 4900 ? "5 GHz" : "2.4 GHz");
            Map network = MapBuilder.mapOf(pairs);

            Map existing = (Map) bySsid.get(ssid);
            if (existing != null) {
                int existingRssi = (Integer) existing.get("rssi");
                // An existing entry with equal or higher RSSI wins, so ties keep the first seen;
                // e.g. -60 then -50 stores the -50 entry.
                if (existingRssi >= scanResult.level) continue;
            }

            bySsid.put(ssid, network);


        }

        Collection values = bySsid.values();
        NetworkComparator comparator = new NetworkComparator();
        int count = values.size();
        // Zero or one network needs no sort and goes through ListUtils.toList.
        if (count <= 1) {
            networks = ListUtils.toList(values);
        } else {
            Object[] sorted = values.toArray(new Object[0]);
            if (sorted.length > 1) {
                Arrays.sort(sorted, comparator);
            }

            networks = Arrays.asList(sorted);
        }

        return MapBuilder.mapOf(new KeyValuePair[]{new KeyValuePair("permission", true), new KeyValuePair("list", networks)});

        }


}
