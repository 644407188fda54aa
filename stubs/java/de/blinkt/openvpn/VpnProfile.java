// Stand-in for OpenVPN for Android's VpnProfile, written for this project: one parsed VPN profile.
package de.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Prefix of a file option whose content is given inline rather than as a path. */
    public static final String INLINE_TAG = "[[INLINE]]";
    public static final int TYPE_CERTIFICATES = 0;
    public static final int TYPE_USERPASS = 1;

    private final UUID mUuid = UUID.randomUUID();
    public String mName;
    public String mServerName;
    public int mServerPort = 1194;
    public boolean mUseUdp = true;
    public int mAuthenticationType = TYPE_CERTIFICATES;
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;
    public String mPKCS12Filename;
    public String mUsername;
    public String mPassword;

    public String getUUIDString() {
        return mUuid.toString();
    }

    /** @return R.string.no_error_found, or the string id of what is wrong */
    public int checkProfile(Context context) {
        return TextUtils.isEmpty(mServerName) ? R.string.no_remote_defined : R.string.no_error_found;
    }
}
