/*
 * Acts as a set of small callbacks: the kind field picks the behaviour and target holds the object
 * that behaviour works on. invoke sends a stored value to an analytics or player listener.
 * onMethodCall answers platform-channel calls, either for the main activity (kind 16) or for a
 * player bridge (any other kind). score, getSampleIndex and reply serve codec selection, seeking
 * and key-event replies. Each method casts target to the type it needs, so a handler works only
 * through the interface whose type matches the target it was built with.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.b1g.b1gtv.MainActivity;
import com.wireguard.android.backend.GoBackend;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one role, set by its constructor arguments. Calling an interface method that
 * does not match the stored target fails with a ClassCastException when the cast runs.
 */
public final class ChannelHandler
implements EventSink, ValueListener, Receiver, Matcher, Filter, Observer, Reply {
    /**
     * Selects the branch. In invoke, kinds 1 to 4 and 7 to 10 have their own cases and any other
     * value takes the cue-list case. In onMethodCall, 16 selects the activity handler and any
     * other value selects the player-bridge handler.
     */
    public final int kind;
    /**
     * Nothing is checked when the target is stored; each branch casts it when it runs.
     */
    public final Object target;

    /**
     * General form, used when the caller chooses both the role and its target directly.
     */
    public ChannelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 3, so invoke later passes mediaLoadData to onMediaLoadData. The event time, load
     * info, error and cancel flag are not kept.
     */
    public ChannelHandler(EventTime eventTime, LoadInfo loadEventInfo, LoadData mediaLoadData,
            IOException error, boolean wasCanceled) {
        this.kind = 3;
        this.target = mediaLoadData;
    }

    /**
     * Only the target and kind are stored; the event time is dropped.
     */
    public ChannelHandler(EventTime eventTime, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 4. The event time and the long value are not stored, so only the target survives.
     */
    public ChannelHandler(EventTime eventTime, Object target, long value) {
        this.kind = 4;
        this.target = target;
    }

    /**
     * Casts the listener to AnalyticsListener for kinds 1 to 4 and to PlayerListener for kinds 7
     * to 10 and the default case. For example, a handler built with the load-error constructor has
     * kind 3, so it calls onMediaLoadData with the stored LoadData.
     */
    @Override
    public void invoke(Object listener) {
        switch (kind) {
            case 1: {
                TrackChange trackChange = (TrackChange) target;
                ((AnalyticsListener) listener).onTrackChange(trackChange);
                return;
            }
            case 2: {
                DecoderCounters counters = (DecoderCounters) target;
                ((AnalyticsListener) listener).onDecoderCounters(counters);
                return;
            }
            case 3: {
                LoadData loadData = (LoadData) target;
                ((AnalyticsListener) listener).onMediaLoadData(loadData);
                return;
            }
            // The listener is used only through getClass, which throws NullPointerException for a
            // null listener; no callback method is called.
            case 4: {
                ((AnalyticsListener) listener).getClass();
                return;
            }
            case 7: {
                PlaybackError error = (PlaybackError) target;
                ((PlayerListener) listener).onPlayerError(error);
                return;
            }
            case 8: {
                EventInfo cueGroup = (EventInfo) target;
                ((PlayerListener) listener).onCueGroup(cueGroup);
                return;
            }
            case 9: {
                // Passes the player's current playerError, read through the event's player, not
                // the event object itself.
                PlayerErrorEvent event = (PlayerErrorEvent) target;
                ((PlayerListener) listener).onPlayerError(event.player.playerError);
                return;
            }
            case 10: {
                PlaybackParameters parameters = (PlaybackParameters) target;
                ((PlayerListener) listener).onPlaybackParameters(parameters);
                return;
            }
            // Covers every kind without a case, such as 5, 6 or 0, so the target of such a handler
            // must be a List.
            default: {
                List list = (List) target;
                ((PlayerListener) listener).onCueList(list);
                return;
            }
        }
    }

    /**
     * Appends the incoming event to the EventQueue held as target; a non-Event argument fails the
     * cast.
     */
    @Override
    public void accept(Object event) {
        ((EventQueue) this.target).add((Event) event);
    }

    /**
     * Locals declared here are shared by the branches below and reused for different purposes, so
     * their starting values matter. For example, status begins as "failed" and value begins as
     * null, and several branches test value against null. Most branches catch exceptions and reply
     * with a fallback through result.success instead of result.error.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        int kind = this.kind;
        // Stays as the wifiJoin reply unless that branch changes it to "settings" or "joining".
        String status = "failed";
        // Used as the empty Wi-Fi list when wifiScan fails and as the answer given to a listen
        // request that is replaced.
        List emptyList = EmptyList.INSTANCE;
        // Always 1. This makes the vpnState comparison depend only on identity, and flag != 0 in
        // canInstall evaluate to true.
        int flag = 1;
        Number number = null;
        Intent intent = null;
        String config = null;
        Object value = null;
        Object target = this.target;
        // Serves as the loop counter in clearCache and as the 0/1 answer in canListen.
        int index = 0;
        switch (kind) {
            case 16: {
                MainActivity activity = (MainActivity) target;
                Object arguments = call.arguments;
                String method = call.method;
                if (method.equals("keepScreenOn")) {
                    if (MediaUtil.areEqual(arguments, Boolean.TRUE)) {
                        // Only Boolean.TRUE sets the keep-screen-on flag. Any argument other than
                        // Boolean.TRUE, including null, clears it.
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    result.success(null);
                } else if (method.equals("openUrl")) {
                    try {
                        arguments.getClass();
                        Uri uri = Uri.parse((String) arguments);
                        Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(viewIntent);
                        result.success(Boolean.TRUE);
                    } catch (Exception e) {
                        result.success(Boolean.FALSE);
                    }
                } else if (method.equals("appVersion")) {
                    try {
                        result.success(activity.getAppVersionInfo());
                    } catch (Exception e) {
                        result.success(null);
                    }
                } else {
                    // Reused by the remaining branches as the hardware id, the Wi-Fi password, the
                    // VPN check message and the VPN config text. Each branch starts from the empty
                    // string.
                    String text = "";
                    if (method.equals("deviceIds")) {
                        try {
                            // If the setting is null or the lookup throws, hwid is reported as the
                            // empty string.
                            String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
                            if (androidId != null) {
                                text = androidId;
                            }
                        } catch (Exception e) {}
                        ArrayList list = new ArrayList<>();
                        // The interfaces are checked in the order eth0 then wlan0, so the macs
                        // list keeps that order and holds zero, one or two entries.
                        for (String name : (List<String>) ListUtils.listOf(new String[]{"eth0", "wlan0"})) {
                            String mac;
                            try {
                                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                                byte[] hardwareAddress;
                                if (networkInterface != null) {
                                    hardwareAddress = networkInterface.getHardwareAddress();
                                } else {
                                    hardwareAddress = null;
                                }
                                // Only a six-byte hardware address is formatted here. A missing
                                // interface, a null address or any other length falls through to
                                // the sysfs read.
                                if (hardwareAddress != null && hardwareAddress.length == 6) {
                                    mac = HexFormatter.join(hardwareAddress, ":", new ColonSeparator(), 30);
                                } else {
                                    mac = null;
                                }
                            } catch (Exception e) {
                                mac = null;
                            }
                            if (mac == null) {
                                // Fall back to the address exposed by sysfs
                                try {
                                    String path = "/sys/class/net/" + name + "/address";
                                    // The file text is trimmed and upper-cased with Locale.ROOT so
                                    // the result does not depend on the device locale. If the file
                                    // is missing, mac stays null. If the file is empty, mac
                                    // becomes "", which the check below drops.
                                    mac = Strings.trim(FileUtils.readText(new File(path))).toString()
                                            .toUpperCase(Locale.ROOT);
                                } catch (Exception e) {}
                            }
                            if (mac != null && mac.length() != 0) {
                                list.add(mac);
                            }
                        }
                        // Replies with a map of two entries: hwid holds the text found above and
                        // macs holds the collected addresses.
                        result.success(MapBuilder.mapOf(new KeyValuePair("hwid", text), new KeyValuePair("macs", list)));
                    } else if (method.equals("matchFrameRate")) {
                        try {
                            if (arguments instanceof Number) {
                                number = (Number) arguments;
                                value = number;
                            }
                            result.success(activity.switchToRefreshRate(value != null ? number.doubleValue() : 0.0));
                        } catch (Exception e) {
                            result.success(0.0);
                        }
                    } else if (method.equals("resetFrameRate")) {
                        // A preferredDisplayModeId of 0 means no preferred mode. The attributes
                        // are written back only when a mode was set, and the reply is null even
                        // when this throws.
                        try {
                            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                            if (attributes.preferredDisplayModeId != 0) {
                                attributes.preferredDisplayModeId = 0;
                                activity.getWindow().setAttributes(attributes);
                            }
                        } catch (Exception e) {}
                        result.success(null);
                    } else if (method.equals("deviceClass")) {
                        try {
                            ActivityManager manager = (ActivityManager) activity.getSystemService("activity");
                            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                            manager.getMemoryInfo(info);
                            KeyValuePair[] pairs = new KeyValuePair[4];
                            // totalMem is in bytes. Integer division by 1048576 (1024 × 1024)
                            // gives whole mebibytes, so 2147483648 bytes becomes 2048.
                            pairs[0] = new KeyValuePair("ramMb", info.totalMem / 1048576L);
                            pairs[1] = new KeyValuePair("cores", Runtime.getRuntime().availableProcessors());
                            pairs[2] = new KeyValuePair("lowRam", manager.isLowRamDevice());
                            pairs[3] = new KeyValuePair("sdk", Build.VERSION.SDK_INT);
                            result.success(MapBuilder.mapOf(pairs));
                        } catch (Exception e) {
                            result.success(null);
                        }
                    } else if (method.equals("deviceInfo")) {
                        try {
                            result.success(activity.getDeviceInfo());
                        } catch (Exception e) {
                            result.success(null);
                        }
                    } else if (method.equals("cacheDir")) {
                        // Not wrapped in try, so an exception here is not turned into a reply.
                        result.success(activity.getCacheDir().getAbsolutePath());
                    } else if (method.equals("clearCache")) {
                        // Deletes the children of the internal and external cache directories but
                        // keeps the directories. listFiles returns null when the directory cannot
                        // be listed, and getExternalCacheDir returns null when there is no
                        // external storage. Either case skips that directory. If an exception
                        // occurs, the reply is FALSE and files already deleted stay deleted.
                        try {
                            File[] files = activity.getCacheDir().listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    FileUtils.deleteRecursively(file);
                                }
                            }
                            File externalCacheDir = activity.getExternalCacheDir();
                            if (externalCacheDir != null) {
                                File[] externalFiles = externalCacheDir.listFiles();
                                if (externalFiles != null) {
                                    int length = externalFiles.length;
                                    // index is still 0 from its declaration, so the loop starts at
                                    // the first entry.
                                    for (; index < length; index++) {
                                        File file = externalFiles[index];
                                        FileUtils.deleteRecursively(file);
                                    }
                                }
                            }
                            result.success(Boolean.TRUE);
                        } catch (Exception e) {
                            result.success(Boolean.FALSE);
                        }
                    } else if (method.equals("netInfo")) {
                        Map map;
                        try {
                            map = ((WifiScanner) activity.wifiHelper.getValue()).getNetworkInfo();
                        } catch (Exception e) {
                            // If reading network info fails, the reply is a map whose single entry
                            // reports type "none".
                            map = Collections.singletonMap("type", "none");
                        }
                        result.success(map);
                    } else if (method.equals("wifiScan")) {
                        Map map;
                        try {
                            map = ((WifiScanner) activity.wifiHelper.getValue()).scanWifiNetworks();
                        } catch (Exception e) {
                            // The fallback reply reports permission as true with an empty list, so
                            // a failure is not reported as a missing permission.
                            KeyValuePair[] pairs = new KeyValuePair[2];
                            Boolean permission = Boolean.TRUE;
                            pairs[0] = new KeyValuePair("permission", permission);
                            pairs[1] = new KeyValuePair("list", emptyList);
                            map = MapBuilder.mapOf(pairs);
                        }
                        result.success(map);
                    } else if (method.equals("wifiPermission")) {
                        Activity host = ((WifiScanner) activity.wifiHelper.getValue()).activity;
                        String[] permissions = new String[1];
                        Integer skipped = 0;
                        permissions[0] = "android.permission.ACCESS_FINE_LOCATION";
                        // Drops permissions that the running platform does not know before requesting
                        HashSet set = new HashSet<>();
                        // The single permission is a constant and not empty, so this throw is
                        // never reached.
                        if (TextUtils.isEmpty(permissions[0])) {
                            String message = "Permission request for permissions " + Arrays.toString(permissions)
                                    + " must not contain null or empty values";
                            throw new IllegalArgumentException(message);
                        }
                        // POST_NOTIFICATIONS exists only from API 33. Below that version its index
                        // is recorded as skipped. Location never matches, so the set stays empty,
                        // size is 0, and the original array is requested in the final else.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                            set.add(skipped);
                        }
                        int size = set.size();
                        String[] filtered = size > 0 ? new String[1 - size] : permissions;
                        if (size > 0) {
                            if (size != 1) {
                                if (!set.contains(skipped)) {
                                    filtered[0] = permissions[0];
                                }
                                host.requestPermissions(permissions, 4721);
                            }
                        } else {
                            host.requestPermissions(permissions, 4721);
                        }
                        result.success(null);
                    } else if (method.equals("wifiJoin")) {
                        // Arguments must be a non-null Map. A null argument throws before any
                        // reply is sent.
                        arguments.getClass();
                        Map map = (Map) arguments;
                        WifiScanner wifi = (WifiScanner) activity.wifiHelper.getValue();
                        Object ssidValue = map.get("ssid");
                        String ssid;
                        if (ssidValue instanceof String) {
                            ssid = (String) ssidValue;
                        } else {
                            ssid = null;
                        }
                        // A missing or non-string ssid becomes "". A missing password leaves text
                        // as "", and a missing or non-Boolean secured flag counts as true.
                        if (ssid == null) {
                            ssid = "";
                        }
                        Object passwordValue = map.get("password");
                        String password;
                        if (passwordValue instanceof String) {
                            password = (String) passwordValue;
                        } else {
                            password = null;
                        }
                        if (password != null) {
                            text = password;
                        }
                        Object securedValue = map.get("secured");
                        Boolean secured;
                        if (securedValue instanceof Boolean) {
                            secured = (Boolean) securedValue;
                        } else {
                            secured = null;
                        }
                        boolean isSecured = secured != null ? secured.booleanValue() : true;
                        wifi.getClass();
                        // From API 29 the code does not use WifiManager here. It opens the Wi-Fi
                        // settings screen and replies "settings".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            wifi.openWifiSettings();
                            status = "settings";
                        } else {
                            // If there is no WifiManager, nothing is attempted and the reply stays
                            // "failed".
                            WifiManager manager = wifi.getWifiManager();
                            if (manager != null) {
                                try {
                                    if (!manager.isWifiEnabled()) {
                                        manager.setWifiEnabled(true);
                                    }
                                    WifiConfiguration configuration = new WifiConfiguration();
                                    // WifiConfiguration expects plain-text SSIDs and passphrases
                                    // in double quotes, so an ssid of Home is stored as "Home"
                                    // with the quotes included.
                                    configuration.SSID = "\"" + ssid + "\"";
                                    if (isSecured) {
                                        configuration.preSharedKey = "\"" + text + "\"";
                                    } else {
                                        // Bit 0 of allowedKeyManagement is KeyMgmt.NONE, which
                                        // marks the network as open with no key.
                                        configuration.allowedKeyManagement.set(0);
                                    }
                                    int networkId = manager.addNetwork(configuration);
                                    // addNetwork returns -1 on failure, which triggers the lookup
                                    // by name below.
                                    if (networkId == -1) {
                                        // The network may already be configured; reuse its id
                                        Iterable configuredNetworks = manager.getConfiguredNetworks();
                                        if (configuredNetworks != null) {
                                            for (Object candidate : configuredNetworks) {
                                                // Each stored SSID is normalized before being
                                                // compared with the bare ssid, and the first match
                                                // is used. value is still null from its declaration,
                                                // so no match leaves existing null and networkId at
                                                // -1.
                                                if (WifiScanner.normalizeSsid(((WifiConfiguration) candidate).SSID).equals(ssid)) {
                                                    value = candidate;
                                                    break;
                                                }
                                            }
                                            WifiConfiguration existing = (WifiConfiguration) value;
                                            if (existing != null) {
                                                networkId = existing.networkId;
                                            } else {
                                                networkId = -1;
                                            }
                                        } else {
                                            networkId = -1;
                                        }
                                    }
                                    // The manager disconnects, enables the network with
                                    // attemptConnect true, then reconnects. "joining" only means
                                    // enableNetwork returned true, not that a connection exists.
                                    // Any exception leaves the reply at "failed".
                                    if (networkId != -1) {
                                        manager.disconnect();
                                        boolean enableNetwork = manager.enableNetwork(networkId, true);
                                        manager.reconnect();
                                        if (enableNetwork) {
                                            status = "joining";
                                        }
                                    }
                                } catch (Exception e) {}
                            }
                        }
                        // Replies with "settings", "joining" or "failed".
                        result.success(status);
                    } else if (method.equals("wifiSettings")) {
                        ((WifiScanner) activity.wifiHelper.getValue()).openWifiSettings();
                        result.success(null);
                    } else {
                        // Fallback text used when a config parse exception has no message of its
                        // own.
                        String notWireGuard = "This is not a WireGuard configuration.";
                        // Replies "" when the config parses and the parser's message otherwise. A
                        // non-string argument is checked as the empty config "".
                        if (method.equals("vpnCheck")) {
                            VpnController vpn = (VpnController) activity.vpnController.getValue();
                            if (arguments instanceof String) {
                                config = (String) arguments;
                                value = config;
                            }
                            if (value == null) {
                                config = "";
                                value = config;
                            }
                            vpn.getClass();
                            try {
                                StringReader reader = new StringReader(config);
                                ConfigParser.parse(new BufferedReader(reader));
                            } catch (Exception e) {
                                text = e.getMessage();
                                if (text == null) {
                                    text = "This is not a WireGuard configuration.";
                                }
                            }
                            result.success(text);
                        } else if (method.equals("vpnState")) {
                            VpnController vpn = (VpnController) activity.vpnController.getValue();
                            vpn.getClass();
                            String state = "down";
                            try {
                                GoBackend backend = (GoBackend) vpn.backend.getValue();
                                VpnTunnel tunnel = vpn.tunnel;
                                if ((backend.c == tunnel ? 3 : flag) == 3) {
                                    state = "up";
                                }
                            } catch (Exception e) {}
                            result.success(state);
                        } else if (method.equals("vpnUp")) {
                            VpnController vpn = (VpnController) activity.vpnController.getValue();
                            String configText;
                            if (arguments instanceof String) {
                                configText = (String) arguments;
                            } else {
                                configText = null;
                            }
                            if (configText != null) {
                                text = configText;
                            }
                            Activity host = vpn.activity;
                            ConfigParser parsed;
                            try {
                                StringReader reader = new StringReader(text);
                                parsed = ConfigParser.parse(new BufferedReader(reader));
                            } catch (Exception e) {
                                Boolean ok = Boolean.FALSE;
                                KeyValuePair okPair = new KeyValuePair("ok", ok);
                                String message = e.getMessage();
                                String error = message != null ? message : notWireGuard;
                                result.success(MapBuilder.mapOf(okPair, new KeyValuePair("error", error)));
                                return;
                            }
                            VpnConnectTask task = new VpnConnectTask(vpn, parsed, result);
                            try {
                                // VpnService.prepare returns null when VPN consent is already
                                // given, and otherwise returns the consent Intent. If prepare
                                // throws, value stays null and the task starts directly.
                                intent = VpnService.prepare(host);
                                value = intent;
                            } catch (Exception e) {}
                            if (value != null) {
                                // User consent is needed first; the task resumes from the activity result
                                vpn.connectTask = task;
                                vpn.result = result;
                                host.startActivityForResult(intent, 4731);
                            } else {
                                task.start();
                            }
                        } else if (method.equals("vpnDown")) {
                            VpnController vpn = (VpnController) activity.vpnController.getValue();
                            vpn.getClass();
                            // The disconnect runs on the controller's executor, and result is
                            // passed along, so the reply comes from that runnable rather than from
                            // this thread.
                            vpn.executor.execute(new IndexedRunnable(18, vpn, result));
                        } else if (method.equals("canInstall")) {
                            // Below API 26 the reply is always true. From API 26 it is the value
                            // of canRequestPackageInstalls.
                            result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    && !activity.getPackageManager().canRequestPackageInstalls() ? false : flag != 0);
                        } else if (method.equals("installApk")) {
                            try {
                                arguments.getClass();
                                String path = (String) arguments;
                                File file = new File(path);
                                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
                                Intent installIntent = new Intent("android.intent.action.VIEW");
                                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                // Grants read access on the content URI so the installer can open
                                // the APK; NEW_TASK is needed because the activity starts it
                                // outside a result flow.
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(installIntent);
                                result.success(Boolean.TRUE);
                            } catch (Exception e) {
                                result.success(Boolean.FALSE);
                            }
                        } else {
                            // Any method name not matched above is reported as not implemented.
                            result.notImplemented();
                        }
                    }
                }
                return;
            }
            default: {
                // For this role the target is a PlayerBridge, and its host must be an Activity.
                PlayerBridge bridge = (PlayerBridge) target;
                Activity host = (Activity) bridge.host;
                Object arguments = call.arguments;
                String method = call.method;
                // The method name is switched on by hash code, and each hash branch is confirmed
                // by equals. A name whose hash matches but whose text differs falls through to
                // notImplemented.
                int hashCode = method.hashCode();
                if (hashCode != -1102508601) {
                    if (hashCode != -177971785) {
                        if (hashCode == 109757585 && method.equals("state")) {
                            try {
                                // Arguments that are not a Map are passed as null. Exceptions are
                                // ignored, and the reply is null.
                                bridge.updateMediaSession(arguments instanceof Map ? (Map) arguments : null);
                            } catch (Exception e) {}
                            result.success(null);
                            return;
                        }
                    } else if (method.equals("canListen")) {
                        String manufacturer = Build.MANUFACTURER;
                        // A null manufacturer counts as allowed. The one manufacturer named here
                        // is answered false without querying the package manager.
                        if (manufacturer == null ? true : !manufacturer.equalsIgnoreCase("Amazon")) {
                            try {
                                Collection collection = host.getPackageManager()
                                        .queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"),
                                        0);
                                // Replies true only when at least one activity resolves the
                                // speech-recognition intent. A query that throws leaves index at
                                // 0, so the reply is false.
                                index = !collection.isEmpty() ? 1 : 0;
                            } catch (Exception e) {}
                        }
                        result.success(index != 0);
                        return;
                    }
                } else if (method.equals("listen")) {
                    Map map;
                    if (arguments instanceof Map) {
                        map = (Map) arguments;
                    } else {
                        map = null;
                    }
                    // A still pending request is answered with an empty list before it is replaced
                    MethodResult pending = (MethodResult) bridge.extra;
                    if (pending != null) {
                        pending.success(emptyList);
                    }
                    bridge.extra = result;
                    try {
                        Object promptValue;
                        if (map != null) {
                            promptValue = map.get("prompt");
                        } else {
                            promptValue = null;
                        }
                        // Non-string prompt or language values are passed as null.
                        String prompt = promptValue instanceof String ? (String) promptValue : null;
                        Object languageValue;
                        if (map != null) {
                            languageValue = map.get("language");
                        } else {
                            languageValue = null;
                        }
                        host.startActivityForResult(PlayerBridge.createSpeechIntent(prompt,
                                languageValue instanceof String ? (String) languageValue : null), 4711);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // Clearing the pending result prevents a later listen call from answering
                        // a result that has already received an error.
                        bridge.extra = null;
                        result.error("unavailable", "No speech recognizer on this device", null);
                        return;
                    } catch (Exception e) {
                        bridge.extra = null;
                        result.error("failed", e.getMessage(), null);
                        return;
                    }
                }
                // Reached when no hash branch matched or when a hash matched but the equals check
                // did not.
                result.notImplemented();
                return;
            }
        }
    }

    /**
     * Scores 1 when the codec's MIME type equals the format's sample MIME type, or the alternative
     * type CodecUtils derives from it, and the codec supports the format. Every other case scores
     * 0, so this is a yes or no rank.
     */
    @Override
    public int score(Object item) {
        Format format = (Format) this.target;
        CodecInfo codecInfo = (CodecInfo) item;
        String mimeType = codecInfo.mimeType;
        if (!mimeType.equals(format.sampleMimeType) && !mimeType.equals(CodecUtils.getAlternativeMimeType(format))) {
            return 0;
        }
        if (codecInfo.isFormatSupported(format, false)) {
            return 1;
        }
        return 0;
    }

    /**
     * Multiplies by the sample rate and divides by one million to get a sample number, then clamps
     * it. At 44100 Hz, 2,000,000 µs gives 88200, and any time past the end is clamped to
     * totalSamples − 1.
     */
    @Override
    public long getSampleIndex(long timeUs) {
        SeekTableMetadata table = (SeekTableMetadata) this.target;
        // Converts microseconds to a sample index within [0, totalSamples - 1]
        return MediaUtil.constrain(timeUs * table.sampleRate / 1000000L, 0L, table.totalSamples - 1L);
    }

    /**
     * The target is another handler whose own target is the KeyEventResponder. A null message, or
     * one whose "handled" value cannot be read as a boolean, reports false, and the JSON error is
     * logged.
     */
    @Override
    public void reply(Object message) {
        ChannelHandler handler = (ChannelHandler) this.target;
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponder) handler.target).onKeyEventHandled(handled);
    }
}
