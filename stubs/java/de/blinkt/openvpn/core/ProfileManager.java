// Stand-in for OpenVPN for Android's ProfileManager, written for this project: keeps the profiles in memory,
// each in a file of the files dir (Java serialization), their UUIDs and the connected one in SharedPreferences.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {
    private static final String TAG = "ProfileManager";
    private static final String PREFS_NAME = "VPNList";
    private static final String LIST_KEY = "vpnlist";
    private static final String CONNECTED_KEY = "lastConnectedProfile";
    private static ProfileManager instance;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager() {
    }

    /** The one manager, loaded from the saved list on first use. */
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            for (String uuid : prefs(context).getStringSet(LIST_KEY, Collections.emptySet())) {
                instance.load(context, uuid);
            }
        }
        return instance;
    }

    /** @return the profile with this UUID, from memory or else from its file; null if there is none */
    public static VpnProfile get(Context context, String uuid) {
        ProfileManager manager = getInstance(context);
        synchronized (manager) {
            VpnProfile profile = manager.profiles.get(uuid);
            return profile != null || uuid == null ? profile : manager.load(context, uuid);
        }
    }

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(CONNECTED_KEY, profile.getUUIDString()).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().remove(CONNECTED_KEY).apply();
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public synchronized VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (name.equals(profile.mName)) {
                return profile;
            }
        }
        return null;
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(fileName(profile.getUUIDString()), Context.MODE_PRIVATE))) {
            out.writeObject(profile);
        } catch (IOException e) {
            Log.e(TAG, "cannot save profile " + profile.getUUIDString(), e);
        }
    }

    public synchronized void saveProfileList(Context context) {
        prefs(context).edit().putStringSet(LIST_KEY, new HashSet<>(profiles.keySet())).apply();
    }

    private synchronized VpnProfile load(Context context, String uuid) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName(uuid)))) {
            VpnProfile profile = (VpnProfile) in.readObject();
            profiles.put(uuid, profile);
            return profile;
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "cannot load profile " + uuid, e);
            return null;
        }
    }

    private static String fileName(String uuid) {
        return uuid + ".vp";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
