package com.soldelin.appvpn.vpn.model;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The provider's API. Its base URL is the one setting: the system property api.base.url, else
 * the provider's own address.
 */
public class VPNServerClient {
    private static final String DEFAULT_BASE_URL = "https://api.provider-host.example/api/v2/";

    public static String getBaseUrl() {
        return System.getProperty("api.base.url", DEFAULT_BASE_URL);
    }

    public static VPNServerService getService() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VPNServerService.class);
    }

    public interface VPNServerService {
        @GET("servers.php")
        Call<ServerResponse> servers();
    }
}
