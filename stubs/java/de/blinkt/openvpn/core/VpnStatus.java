// Stand-in for OpenVPN for Android's VpnStatus, written for this project: passes tunnel states to listeners.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VpnStatus {
    private static final String TAG = "VpnStatus";
    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_NOTCONNECTED,
        LEVEL_AUTH_FAILED,
        LEVEL_WAITING_FOR_USER_INPUT
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    private VpnStatus() {
    }

    /**
     * A new listener is not told the current state here, unlike OpenVPN for Android, which passes
     * it the last state when it is added.
     */
    public static void addStateListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener, on the calling thread. */
    public static void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        Log.i(TAG, state + " " + level + " " + msg);
        for (StateListener listener : listeners) {
            listener.updateState(state, msg, resid, level);
        }
    }

    public static void logError(int resid) {
        Log.e(TAG, "error, string resource 0x" + Integer.toHexString(resid));
    }
}
