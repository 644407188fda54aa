// Stand-in for OpenVPN for Android's ConfigParser, written for this project: reads the options of an
// OpenVPN config that this client uses (remote, proto, port, ca, cert, key, tls-auth, pkcs12, auth-user-pass).
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class ConfigParser {
    /** Option name -> its words, the name first; the first remote, the last of any other option. */
    private final Map<String, String[]> options = new HashMap<>();

    public static class ConfigParseError extends Exception {
        private static final long serialVersionUID = 1L;

        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        int lineNo = 0;
        for (String line; (line = in.readLine()) != null; ) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<")) {
                if (!line.matches("<[\\w-]+>")) {
                    throw new ConfigParseError("line " + lineNo + ": unexpected " + line);
                }
                String tag = line.substring(1, line.length() - 1);
                StringBuilder content = new StringBuilder();
                while (true) {
                    String l = in.readLine();
                    lineNo++;
                    if (l == null) {
                        throw new ConfigParseError("<" + tag + "> is not closed");
                    }
                    if (l.trim().equals("</" + tag + ">")) {
                        break;
                    }
                    content.append(l).append('\n');
                }
                options.put(tag, new String[]{tag, VpnProfile.INLINE_TAG + content});
                continue;
            }
            String[] words = line.split("\\s+");
            int[] count = switch (words[0]) { // {min, max} arguments; other options are taken as they are
                case "remote" -> new int[]{1, 3};
                case "tls-auth" -> new int[]{1, 2};
                case "auth-user-pass" -> new int[]{0, 1};
                case "proto", "port", "ca", "cert", "key", "pkcs12" -> new int[]{1, 1};
                // Options outside this list are stored but never read by convertProfile, whereas
                // OpenVPN for Android maps many more options into the profile.
                default -> null;
            };
            if (count != null && (words.length - 1 < count[0] || words.length - 1 > count[1])) {
                throw new ConfigParseError("line " + lineNo + ": wrong number of arguments to " + words[0]);
            }
            // Only the first remote is kept, whereas OpenVPN for Android turns each remote line
            // into a separate connection of the profile.
            if (!words[0].equals("remote") || !options.containsKey("remote")) {
                options.put(words[0], words);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        VpnProfile profile = new VpnProfile();
        String port = arg("port", 1);
        String proto = arg("proto", 1);
        String[] remote = options.get("remote");
        if (remote != null) {
            profile.mServerName = remote[1];
            if (remote.length > 2) {
                port = remote[2];
            }
            if (remote.length > 3) {
                proto = remote[3];
            }
        }
        if (port != null) {
            try {
                profile.mServerPort = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                profile.mServerPort = -1;
            }
            if (profile.mServerPort < 1 || profile.mServerPort > 65535) {
                throw new ConfigParseError("bad port " + port);
            }
        }
        if (proto != null) {
            if (!proto.equals("udp") && !proto.equals("tcp") && !proto.equals("tcp-client")) {
                throw new ConfigParseError("unsupported proto " + proto);
            }
            profile.mUseUdp = proto.equals("udp");
        }
        profile.mCaFilename = arg("ca", 1);
        profile.mClientCertFilename = arg("cert", 1);
        profile.mClientKeyFilename = arg("key", 1);
        profile.mTLSAuthFilename = arg("tls-auth", 1);
        profile.mPKCS12Filename = arg("pkcs12", 1);
        if (options.containsKey("auth-user-pass")) {
            profile.mAuthenticationType = VpnProfile.TYPE_USERPASS;
        }
        return profile;
    }

    private String arg(String option, int index) {
        String[] words = options.get(option);
        return words == null || words.length <= index ? null : words[index];
    }
}
