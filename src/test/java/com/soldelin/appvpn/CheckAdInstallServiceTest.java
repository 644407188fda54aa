package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.snipervpn.pro.R;
import com.soldelin.appvpn.Realm.AdInstallApp;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.share.ShareTest;

import io.realm.Realm;

import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckAdInstallServiceTest {
    private final Prefs prefs = Prefs.instance();

    private static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static CheckAdInstallService startAndPoll(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckAdInstallService.class)
                .putExtra("packageName", "com.ad.app").putExtra("bonusType", type);
        CheckAdInstallService service = Robolectric.buildService(CheckAdInstallService.class, intent).create().startCommand(0, 1).get();
        poll();
        return service;
    }

    @Test
    public void trafficBonusOnceADayWhenInstalled() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        AdInstallApp app = new AdInstallApp();
        app.packageName = "com.ad.app";
        Realm.getDefaultInstance().beginTransaction();
        Realm.getDefaultInstance().copyToRealm(app);
        Realm.getDefaultInstance().commitTransaction();
        CheckAdInstallService service = startAndPoll(50);
        poll();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(0, prefs.getFloat("TRAFFIC_BALANCE", 0), 0);
        ShareTest.install("com.ad.app");
        poll();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(app.isInstalled);
        assertEquals(200, prefs.getFloat("TRAFFIC_BALANCE", 0), 0);
        assertEquals(200, prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0), 0);
        assertEquals(new DateTime().getDayOfYear(), prefs.getInt("CURRENT_DAY", -1));
        assertEquals("Bonus activated: 200 MB of traffic",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vip_bonus_type_label)).getText().toString());
        assertTrue(shadowOf(startAndPoll(50)).isStoppedBySelf());
        assertEquals(200, prefs.getFloat("TRAFFIC_BALANCE", 0), 0);
    }

    @Test
    public void vipBonusAddsTwoDaysAndUnknownTypeOrRestartNothing() {
        ShareTest.install("com.ad.app");
        startAndPoll(2);
        assertEquals(System.currentTimeMillis() + 2 * 86_400_000L, prefs.getLong("VIP_EXPIRATION_DATE", 0), 60_000);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(startAndPoll(7)).isStoppedBySelf());
        assertEquals(0, prefs.getFloat("TRAFFIC_BALANCE", 0), 0);
        // a sticky restart hands no intent
        CheckAdInstallService restarted = Robolectric.buildService(CheckAdInstallService.class).create().get();
        restarted.onStartCommand(null, 0, 2);
        poll();
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
