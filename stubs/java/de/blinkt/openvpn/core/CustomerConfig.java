// Stand-in for OpenVPN for Android's CustomerConfig, written for this project: where the app keeps its config.
package de.blinkt.openvpn.core;

public final class CustomerConfig {
    /** Name of the config file in the app's files dir. */
    public static final String Config_File_Name = "client.ovpn";

    private CustomerConfig() {
    }
}
