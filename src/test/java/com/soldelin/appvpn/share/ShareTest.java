/*
 * Tests the sharing screen and the daily traffic reward for sharing. Installed package names
 * decide which share targets appear before Bluetooth; a share completes when the chooser returns
 * RESULT_OK, and the reward is read from TRAFFIC_BALANCE, while TRAFFIC_INCREASE_PER_DAY and
 * CURRENT_DAY hold the day's total and the day it belongs to. The more-usage screen opens sharing
 * only while that total is under the cap.
 */
package com.soldelin.appvpn.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.snipervpn.pro.R;
import com.soldelin.appvpn.pref.Prefs;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Prefs prefs = Prefs.instance();
    /**
     * Day of year from Joda-Time, compared with the value stored in CURRENT_DAY.
     */
    private final int today = new DateTime().getDayOfYear();

    /**
     * Registers only a package name, which is enough for the share list to detect the app.
     */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static View row(ShareActivity activity, int i) {
        RecyclerView recycler = activity.findViewById(R.id.options_recycler);
        // measure(0, 0) passes UNSPECIFIED specs; the fixed layout after it creates view holders
        // for the visible rows.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ShareActivity start() {
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    /**
     * Runs one full share from a new activity: tap the first row, check that the chooser was
     * started for result with request code 135, return RESULT_OK and read the balance, which
     * accumulates across calls.
     */
    private float share() {
        ShareActivity activity = start();
        row(activity, 0).performClick();
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(135, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        return prefs.getFloat("TRAFFIC_BALANCE", 0);
    }

    @Test
    public void listsBluetoothAndTheInstalledApps() {
        assertEquals("Bluetooth", text(row(start(), 0), R.id.share_title));
        install("com.soldelin.zenvpn.pro");
        install("com.pro.soldelin.hotvpn");
        ShareActivity activity = start();
        // With both packages installed, two app rows come before Bluetooth, which was row 0 when
        // none were installed.
        String[] titles = {"Facebook", "WhatsApp", "Bluetooth"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(row(activity, i), R.id.share_title));
        }
    }

    @Test
    public void sharingGrants100TwiceADay() {
        // Each share adds 100 until the day's total reaches 200; the third share grants nothing.
        assertEquals(100, share(), 0);
        assertEquals(200, share(), 0);
        assertEquals(200, share(), 0);
        assertEquals(200, prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0), 0);
        assertEquals(today, prefs.getInt("CURRENT_DAY", -1));
        // Moving CURRENT_DAY to another day (2 when today is day 1, so it never becomes 0) makes
        // the next share count as a new day: the balance rises to 300 and the day's total restarts
        // at 100.
        prefs.putInt("CURRENT_DAY", today == 1 ? 2 : today - 1);
        assertEquals(300, share(), 0);
        assertEquals(100, prefs.getFloat("TRAFFIC_INCREASE_PER_DAY", 0), 0);
    }

    @Test
    public void moreSharesTheTextAndGrants100() {
        ShareActivity activity = start();
        activity.findViewById(R.id.more).performClick();
        // Idles so the click's posted work, starting ACTION_SEND, runs before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(activity.getString(R.string.share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(100, prefs.getFloat("TRAFFIC_BALANCE", 0), 0);
    }

    @Test
    public void getMoreUsageOpensSharingUnderTheDailyCap() {
        Activity activity = Robolectric.buildActivity(GetMoreUsageActivity.class).setup().get();
        activity.findViewById(R.id.share_100).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A day's total of 200 reaches the cap, so the second tap shows the no-more-traffic
        // snackbar instead of starting sharing.
        prefs.putFloat("TRAFFIC_INCREASE_PER_DAY", 200);
        prefs.putInt("CURRENT_DAY", today);
        activity.findViewById(R.id.share_100).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_more_traffic_notification),
                text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
    }
}
