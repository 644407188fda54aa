package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.snipervpn.pro.R;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.faq.FaqActivity;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.share.ShareActivity;
import com.soldelin.appvpn.vpn.model.Server;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Host host = new Host();

    private MainActivity startAndScan() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> RealmHelper.getServers().size() == 6);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int flag(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("acmeconnectTAG").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void firstLaunchScansServersAndShowsTheMainScreen() {
        MainActivity activity = startAndScan();
        assertEquals("Connect", text(activity, R.id.connect_action));
        assertEquals(3, RealmHelper.getServers().stream().filter(s -> s.isPaid).count());
        // the code takes the paid list at start, so the first paid server is the default
        assertEquals(4, Prefs.instance().getInt("DEFAULT_SERVER_ID", -1));
        assertEquals("NL", Prefs.instance().getString("DEFAULT_SERVER_COUNTRY_CODE", null));
        assertEquals(R.drawable.flag_nl, flag(activity, R.id.choose_server_country));
        assertEquals(800f, Prefs.instance().getFloat("TRAFFIC_BALANCE", -1), 0);
        // remote config has no values: no forced-update dialog
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void connectsAndDisconnects() {
        MainActivity activity = startAndScan();
        activity.findViewById(R.id.connect_background).performClick();
        Host.answerVpnPermission(activity, Activity.RESULT_OK);
        host.startRequestedServices();
        Host.waitFor(() -> text(activity, R.id.connect_action).equals("Connected"));
        assertEquals(ConnectedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.connect_background).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1 MB", ((TextView) dialog.findViewById(R.id.used_data_traffic)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> logged("Exiting") && host.vpnService.getManagement() == null);
        assertEquals("Connect", text(activity, R.id.connect_action));
    }

    @Test
    public void unknownServerGivesNoConnection() {
        MainActivity activity = startAndScan();
        Prefs.instance().putInt("DEFAULT_SERVER_ID", 99);
        activity.findViewById(R.id.connect_background).performClick();
        Host.waitFor(() -> logged("Got server response"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(new File(activity.getFilesDir(), "client.ovpn").exists());
    }

    @Test
    public void apiDownLeavesNoServerToChoose() {
        String base = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:1/api/v2/");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.waitFor(() -> activity.findViewById(R.id.choose_server_country).getVisibility() == View.GONE);
            assertEquals("Connect", text(activity, R.id.connect_action));
            assertTrue(RealmHelper.getServers().isEmpty());
        } finally {
            System.setProperty("api.base.url", base);
        }
    }
}
