package com.soldelin.appvpn.vpn;

import com.snipervpn.pro.R;

public class ServerUtils {

    /**
     * The flag of a country code; GB's for a code with no flag.
     */
    public static int getServerFlagByCode(String code) {
        switch (code) {
            case "US":
                return R.drawable.flag_us;
            case "DE":
                return R.drawable.flag_de;
            case "NL":
                return R.drawable.flag_nl;
            case "FR":
                return R.drawable.flag_fr;
            case "SG":
                return R.drawable.flag_sg;
            default:
                return R.drawable.flag_gb;
        }
    }
}
