/*
 * Watches for a promoted app to appear on the device and rewards the user once it does. Each start
 * command reads a package name and bonus type from the intent and posts a runnable on a Handler
 * that re-runs every ten seconds. When the package is found, the runnable marks the matching Realm
 * record installed and applies the bonus to values stored in Prefs: a traffic top-up or a VIP
 * expiry extension. It then cancels its own polling and stops the service. If overlay permission
 * is granted, it also shows a system-alert dialog naming the bonus.
 */
package com.soldelin.appvpn;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelin.appvpn.Realm.AdInstallApp;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.utils.AppUtils;
import com.snipervpn.pro.R;

import io.realm.Realm;

import org.joda.time.DateTime;

public class CheckAdInstallService extends Service {
    /**
     * Intent extra keys and the two bonus codes that the switch in the runnable accepts; any other
     * code stops the service without a reward.
     */
    public static final String BONUS_TYPE = "bonusType";
    public static final int BONUS_TYPE_2_DAYS_VIP = 2;
    public static final int BONUS_TYPE_50_MB_FREE = 50;
    public static final String PACKAGE_NAME = "packageName";
    public static final String SERVICE = "CheckAdInstallService";
    private static final long THOUSAND = 1000L;
    /**
     * Used both as the first delay after start and as the period between later checks.
     */
    private static final int INTERVAL_IN_MILLIS = 10_000;
    private static final long DAY_SECONDS = 24 * 60 * 60;
    /**
     * Together these give the VIP extension: 2 * 86400 * 1000 = 172,800,000 ms, which is two days
     * in epoch milliseconds.
     */
    private static final long FREE_VIP_DAYS_COUNT = 2;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart after the process was killed hands no intent: nothing to watch.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A no-argument Handler uses the looper of the calling thread, and onStartCommand runs on
        // the main thread, so every check and the dialog run there.
        final Handler handler = new Handler();
        final String packageName = intent.getStringExtra(PACKAGE_NAME);
        // -1 matches no case, so a missing extra reaches the default branch and stops the service
        // with nothing granted.
        final int bonusType = intent.getIntExtra(BONUS_TYPE, -1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next run is posted before the check so polling continues while the app is
                // absent; each branch that finishes removes all callbacks, which drops this
                // pending run.
                handler.postDelayed(this, INTERVAL_IN_MILLIS);
                // A null or empty package name never passes this test, so in that case the
                // runnable just keeps re-posting itself.
                if (!TextUtils.isEmpty(packageName) && AppUtils.isAppAvailable(CheckAdInstallService.this, packageName)) {
                    AdInstallApp app = RealmHelper.getAdInstallApp(packageName);
                    if (app != null) {
                        // The flag is written between begin and commit on the default Realm
                        // instance, and the instance is closed right after.
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        app.isInstalled = true;
                        realm.commitTransaction();
                        realm.close();
                    }
                    String bonusTypeLabel;
                    Prefs prefs = Prefs.instance();
                    switch (bonusType) {
                        case BONUS_TYPE_50_MB_FREE:
                            bonusTypeLabel = getString(R.string.bonus_type_50mb);
                            float tempTrafficBalanceInMB = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0f);
                            // CURRENT_DAY holds a day-of-year number and TRAFFIC_INCREASE_PER_DAY
                            // holds what was granted on that day.
                            int savedDay = prefs.getInt("CURRENT_DAY", -1);
                            DateTime now = new DateTime(System.currentTimeMillis());
                            int currentDay = now.getDayOfYear();

                            // A missing or different saved day resets the daily counter, e.g.
                            // saved 40 and today 41 gives 0. Only the day-of-year is compared, so
                            // the same number in a later year counts as the same day.
                            if (savedDay == -1 || savedDay != currentDay) {
                                tempTrafficBalanceInMB = 0;
                            }

                            // Example: counter 0 becomes 200 and the balance rises by 200; a
                            // second install the same day sees 200, fails the test, and adds
                            // nothing.
                            if (tempTrafficBalanceInMB < 200f) {
                                tempTrafficBalanceInMB += 200f;
                                float trafficBalanceInMB = prefs.getFloat("TRAFFIC_BALANCE", 0f);
                                trafficBalanceInMB += 200f;

                                prefs.putFloat("TRAFFIC_INCREASE_PER_DAY", tempTrafficBalanceInMB);
                                prefs.putInt("CURRENT_DAY", currentDay);
                                prefs.putFloat("TRAFFIC_BALANCE", trafficBalanceInMB);
                            }
                            // Stops further checks whether or not traffic was added.
                            handler.removeCallbacksAndMessages(null);
                            stopSelf();
                            break;
                        case BONUS_TYPE_2_DAYS_VIP:
                            bonusTypeLabel = getString(R.string.bonus_type_2days);
                            long expirationDate = prefs.getLong("VIP_EXPIRATION_DATE", 0);
                            long nextProlongatorDate = prefs.getLong("VIP_FREE_PROLONGATOR_NEXT_AVAILABLE_DATE", 0);
                            // Only runs once the stored next-available time has passed. An active
                            // expiry is extended by two days, otherwise two days from now. The new
                            // expiry is stored, and is also when the bonus can run again.
                            if (nextProlongatorDate < System.currentTimeMillis()) {
                                if (expirationDate > System.currentTimeMillis()) {
                                    // Example: an expiry one day ahead moves to three days ahead;
                                    // a lapsed or zero expiry becomes now plus two days.
                                    expirationDate = expirationDate + FREE_VIP_DAYS_COUNT * DAY_SECONDS * THOUSAND;
                                } else {
                                    expirationDate = System.currentTimeMillis() + FREE_VIP_DAYS_COUNT * DAY_SECONDS * THOUSAND;
                                }
                                prefs.putLong("VIP_FREE_PROLONGATOR_NEXT_AVAILABLE_DATE", expirationDate);
                                prefs.putLong("VIP_EXPIRATION_DATE", expirationDate);
                            }
                            handler.removeCallbacksAndMessages(null);
                            stopSelf();
                            break;
                        default:
                            // Returns before the dialog code, so an unknown bonus type shows
                            // nothing.
                            handler.removeCallbacksAndMessages(null);
                            stopSelf();
                            return;
                    }
                    // The bonus above is already saved; this check only decides whether the
                    // confirmation dialog appears.
                    int permission = ContextCompat.checkSelfPermission(CheckAdInstallService.this, Manifest.permission.SYSTEM_ALERT_WINDOW);
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.dialog_bonus_activated, null);
                        TextView vipBonusType = dialogView.findViewById(R.id.vip_bonus_type_label);
                        vipBonusType.setText(getString(R.string.bonus_type_label, bonusTypeLabel));
                        // Built on the service context with a transparent style, since no activity
                        // is involved.
                        final AlertDialog alertDialog = new AlertDialog.Builder(CheckAdInstallService.this, R.style.TransparentProgressDialog)
                                .setTitle(null)
                                .setCancelable(true)
                                .setView(dialogView)
                                .create();
                        Button enjoyAppButton = dialogView.findViewById(R.id.enjoy_app);
                        enjoyAppButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });

                        // TYPE_SYSTEM_ALERT makes the dialog its own overlay window, so it can be
                        // shown from a service without an activity window.
                        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();
                    }
                }
            }
        }, INTERVAL_IN_MILLIS);
        // Hands back the base Service result for this start.
        return super.onStartCommand(intent, flags, startId);
    }
}
