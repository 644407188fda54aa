package com.soldelin.appvpn.vpn.model;

import io.realm.RealmObject;

/**
 * A VPN server as the API lists it; RealmHelper stores it with its paid flag.
 */
public class Server extends RealmObject {
    public int id;
    public String countryCode;
    public String countryName;
    public String cityName;
    public int load;
    public boolean isPaid;
}
