// Stand-in for the helpers of OpenVPN for Android that this app calls, written for this project.
package de.blinkt.openvpn.core;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;

import de.blinkt.openvpn.VpnProfile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** Names the profile after its server (or "VPN"), adding " (2)", " (3)"... while another has that name. */
    public static void setUniqueProfileName(Context context, ProfileManager manager, VpnProfile profile) {
        String base = profile.mServerName == null ? "VPN" : profile.mServerName;
        String name = base;
        VpnProfile other;
        for (int i = 2; (other = manager.getProfileByName(name)) != null && other != profile; i++) {
            name = base + " (" + i + ")";
        }
        profile.mName = name;
    }

    public static void showDialog(Context context, String title, String message, int iconRes) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static String embedFile(String filename) throws IOException {
        return embedFile(filename, false);
    }

    /** @return the inline tag + the file's content (base64 if asked); null or inline data as it is */
    public static String embedFile(String filename, boolean base64) throws IOException {
        if (filename == null || filename.startsWith(VpnProfile.INLINE_TAG)) {
            return filename;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(filename)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                data.write(buf, 0, n);
            }
        }
        return VpnProfile.INLINE_TAG + (base64 ? Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP)
                : new String(data.toByteArray(), StandardCharsets.UTF_8));
    }
}
