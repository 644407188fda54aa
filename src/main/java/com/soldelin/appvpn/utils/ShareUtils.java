/*
 * Maps a fixed set of app package names to the full resource name of a bundled mipmap icon, so
 * callers can look up an icon for a package by its string. One static lookup method does all the
 * work, and the constants are the only keys it recognises.
 */
package com.soldelin.appvpn.utils;

import android.content.res.Resources;

import com.snipervpn.pro.R;

public class ShareUtils {
   public static final String MASTERVPN_PACKAGE = "free.vpn.unblock.proxy.mastervpn.vip.pro";
   public static final String HOTVPNPRO_PACKAGE = "com.pro.soldelin.hotvpn";
   public static final String VPNMONSTERPRO_PACKAGE = "free.vpn.unblock.proxy.vpnmonster.pro";
   public static final String HIDEMYASS_PACKAGE = "com.hidemyass.hidemyassprovpn";
   public static final String ZENVPNPRO_PACKAGE = "com.soldelin.zenvpn.pro";
   public static final String AMAZON_PACKAGE = "com.amazon.mShop.android.shopping";
   public static final String JAILBREAKVPNPRO_PACKAGE = "com.jailbreakvpn.pro.black";
   public static final String NIKE_PACKAGE = "com.nike.plusgps";
   public static final String SECUREVPNPRO_PACKAGE = "com.pro.coffeinum.vpnmaster";


   /**
    * Returns Resources.getResourceName of the matching icon. That is the fully qualified name
    * (package, type and entry), not the numeric id. Any unlisted package falls to the default and
    * gets the launcher icon. A null packageName makes the String switch throw
    * NullPointerException.
    */
   public static String getIconByPackageName(Resources res, String packageName) {
      String result;
      switch (packageName) {
         // MASTERVPN_PACKAGE and VPNMONSTERPRO_PACKAGE both resolve to the same vpnmonster icon.
         case ShareUtils.MASTERVPN_PACKAGE:
            result = res.getResourceName(R.mipmap.vpnmonster);
            break;
         case ShareUtils.HOTVPNPRO_PACKAGE:
            result = res.getResourceName(R.mipmap.hotvpnpro);
            break;
         case ShareUtils.VPNMONSTERPRO_PACKAGE:
            result = res.getResourceName(R.mipmap.vpnmonster);
            break;
         case ShareUtils.HIDEMYASS_PACKAGE:
            result = res.getResourceName(R.mipmap.hidemyass);
            break;
         case ShareUtils.ZENVPNPRO_PACKAGE:
            result = res.getResourceName(R.mipmap.zenvpnpro);
            break;
         case ShareUtils.JAILBREAKVPNPRO_PACKAGE:
            result = res.getResourceName(R.mipmap.jailbreakvpnpro);
            break;
         case ShareUtils.AMAZON_PACKAGE:
            result = res.getResourceName(R.mipmap.amazon);
            break;
         case ShareUtils.NIKE_PACKAGE:
            result = res.getResourceName(R.mipmap.nike);
            break;
         case ShareUtils.SECUREVPNPRO_PACKAGE:
            result = res.getResourceName(R.mipmap.securevpn);
            break;
         default:
            result = res.getResourceName(R.mipmap.ic_launcher);
            break;

      }
      return result;
   }
}
