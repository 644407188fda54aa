package com.soldelin.appvpn.vpn.model;

import java.util.List;

public class ServerResponse {
    public List<Server> freeServers;
    public List<Server> paidServers;
}
