// Stand-in for OpenVPN for Android's OpenVPNService, written for this project. The "tunnel" is a plain TCP
// connection to the profile's remote: a user/password line, an OK, then keepalive pings that the server
// echoes. There is no tun device and no OpenVPN protocol: no packets are routed. States go out through VpnStatus.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import static de.blinkt.openvpn.core.VpnStatus.ConnectionStatus.*;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int PING_INTERVAL_MS = 10000;

    /** Bytes sent and received by the current tunnel. */
    public volatile long totalTraffic;
    private final IBinder binder = new LocalBinder();
    private volatile Tunnel tunnel;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return intent != null && START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    /** Starts a tunnel for the profile whose UUID is in EXTRA_PROFILE_UUID, in place of any running one. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null
                : ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE_UUID));
        Tunnel old = tunnel;
        tunnel = null;
        if (old != null) {
            old.stopVPN(true);
        }
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "no profile", R.string.state_noprocess, LEVEL_NOTCONNECTED);
            return START_NOT_STICKY;
        }
        totalTraffic = 0;
        tunnel = new Tunnel(profile);
        tunnel.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Tunnel current = tunnel;
        if (current != null) {
            current.stopVPN(false);
        }
        super.onDestroy();
    }

    /** @return the running tunnel, or null */
    public OpenVPNManagement getManagement() {
        return tunnel;
    }

    private class Tunnel extends Thread implements OpenVPNManagement {
        private final VpnProfile profile;
        private final Socket socket = new Socket();
        private volatile boolean stopped;

        Tunnel(VpnProfile profile) {
            super("OpenVPNTunnel");
            this.profile = profile;
        }

        @Override
        public boolean stopVPN(boolean replaceConnection) {
            stopped = true;
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed anyway
            }
            return true;
        }

        @Override
        public void run() {
            try {
                report("CONNECTING", "", R.string.state_connecting, LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                report("TCP_CONNECT", "", R.string.state_tcp_connect, LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                // mUseUdp is ignored here: the connection is always TCP, even for a udp profile,
                // whereas OpenVPN would use UDP for such a profile.
                socket.connect(new InetSocketAddress(profile.mServerName, profile.mServerPort), CONNECT_TIMEOUT_MS);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                if (profile.mAuthenticationType == VpnProfile.TYPE_USERPASS) {
                    report("AUTH", "", R.string.state_auth, LEVEL_CONNECTING_SERVER_REPLIED);
                    send(out, profile.mUsername + " " + profile.mPassword + "\n");
                    String reply = readLine(in);
                    if (!"OK".equals(reply)) {
                        report("AUTH_FAILED", String.valueOf(reply), R.string.state_auth_failed, LEVEL_AUTH_FAILED);
                        return;
                    }
                }
                // These four states are reported straight after one another with no exchange with
                // the server, whereas in OpenVPN each one follows its own step of the protocol.
                report("GET_CONFIG", "", R.string.state_get_config, LEVEL_CONNECTING_SERVER_REPLIED);
                report("ASSIGN_IP", "", R.string.state_assign_ip, LEVEL_CONNECTING_SERVER_REPLIED);
                report("ADD_ROUTES", "", R.string.state_add_routes, LEVEL_CONNECTING_SERVER_REPLIED);
                report("CONNECTED", "", R.string.state_connected, LEVEL_CONNECTED);
                socket.setSoTimeout(PING_INTERVAL_MS);
                byte[] buf = new byte[8192];
                while (true) {
                    int n;
                    try {
                        n = in.read(buf);
                    } catch (SocketTimeoutException e) {
                        send(out, "PING\n");
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    totalTraffic += n;
                }
                end("server closed the connection");
            } catch (IOException | IllegalArgumentException e) { // IllegalArgumentException: no remote host
                end(e.toString());
            } finally {
                stopVPN(false);
                if (tunnel == this) {
                    tunnel = null;
                }
            }
        }

        private void end(String msg) {
            if (stopped) {
                report("EXITING", "", R.string.state_exiting, LEVEL_NOTCONNECTED);
            } else {
                report("NOPROCESS", msg, R.string.state_noprocess, LEVEL_NOTCONNECTED);
            }
        }

        /** Tells the listeners, unless a newer tunnel took this one's place. */
        private void report(String state, String msg, int resid, VpnStatus.ConnectionStatus level) {
            if (tunnel == this) {
                VpnStatus.updateStateString(state, msg, resid, level);
            }
        }

        private void send(OutputStream out, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.write(bytes);
            out.flush();
            totalTraffic += bytes.length;
        }

        private String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != '\n'; ) {
                if (b < 0) {
                    return null;
                }
                totalTraffic++;
                line.write(b);
            }
            totalTraffic++;
            return new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
        }
    }
}
