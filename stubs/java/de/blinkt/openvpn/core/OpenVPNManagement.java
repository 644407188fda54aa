// Stand-in for OpenVPN for Android's OpenVPNManagement, written for this project: control of a running tunnel.
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    /** Ends the tunnel; replaceConnection: a new one takes its place. @return true when stopped */
    boolean stopVPN(boolean replaceConnection);
}
