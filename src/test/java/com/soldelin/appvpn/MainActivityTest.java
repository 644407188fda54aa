package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.snipervpn.pro.R;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.faq.FaqActivity;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.share.ShareActivity;
import com.soldelin.appvpn.vpn.VPNActivity;
import com.soldelin.appvpn.vpn.model.VPNServerClient;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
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

    /** Connects and lets the connection time out: the change-server dialog. */
    private static Dialog timeOut(MainActivity activity) {
        activity.findViewById(R.id.connect_background).performClick();
        Host.answerVpnPermission(activity, Activity.RESULT_OK);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        return ShadowDialog.getLatestDialog();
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

    @After
    public void clearRemoteConfig() {
        System.clearProperty("remote_config.force_update_app");
        System.clearProperty("remote_config.show_advertisement_change_server");
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    @Test
    public void firstLaunchScansServersAndShowsTheMainScreen() {
        MainActivity activity = startAndScan();
        assertEquals("Connect", text(activity, R.id.connect_action));
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.app_sheet)).getAdapter().getItemCount());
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
    public void apiDownOrFailingLeavesNoServerToChoose() {
        String base = System.getProperty("api.base.url");
        try {
            System.setProperty("api.base.url", "http://127.0.0.1:1/api/v2/");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.waitFor(() -> activity.findViewById(R.id.choose_server_country).getVisibility() == View.GONE);
            assertEquals("Connect", text(activity, R.id.connect_action));
            assertTrue(RealmHelper.getServers().isEmpty());

            // first launch again, with a server stored: an HTTP error status keeps it
            Prefs.instance().putLong("FIRST_LAUNCH_DATE", Long.MAX_VALUE);
            RealmHelper.createServer(1, "GB", "United Kingdom", "London", 10, false);
            System.setProperty("api.base.url", base + "missing/");
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.waitFor(() -> again.findViewById(R.id.choose_server_country).getVisibility() == View.GONE);
            assertEquals("Connect", text(again, R.id.connect_action));
            assertEquals(1, RealmHelper.getServers().size());
        } finally {
            System.setProperty("api.base.url", base);
        }
    }

    @Test
    public void offlineOffersNetworkSettingsThenScansAgain() {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_connection_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.choose_server_country).getVisibility());
        activity.findViewById(R.id.open_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.open_mobile).performClick();
        assertEquals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(cm).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.connect_background).performClick();
        Host.waitFor(() -> RealmHelper.getServers().size() == 6);
        assertEquals(View.GONE, activity.findViewById(R.id.network_connection_layout).getVisibility());
        assertEquals(R.drawable.flag_nl, flag(activity, R.id.choose_server_country));
    }

    @Test
    public void refusedPermissionOffersToConnectAgain() {
        MainActivity activity = startAndScan();
        activity.findViewById(R.id.connect_background).performClick();
        Host.answerVpnPermission(activity, Activity.RESULT_CANCELED);
        ShadowDialog.getLatestDialog().findViewById(R.id.main_layout).performClick();
        Host.answerVpnPermission(activity, Activity.RESULT_OK);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.countdown) != null);
    }

    @Test
    public void authFailureOrTimeoutOffersAnotherServer() {
        MainActivity activity = startAndScan();
        Dialog dialog = timeOut(activity);
        assertEquals("Report & Try ", ((TextView) dialog.findViewById(R.id.connection_status)).getText().toString());
        assertEquals("Connect", text(activity, R.id.connect_action));

        dialog.dismiss();
        activity.findViewById(R.id.connect_background).performClick();
        Host.answerVpnPermission(activity, Activity.RESULT_OK);
        VpnStatus.updateStateString("AUTH_FAILED", "", R.string.state_auth_failed, VpnStatus.ConnectionStatus.LEVEL_AUTH_FAILED);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.connection_status) != null);
    }

    @Test
    public void remoteConfigForcesAnUpdate() {
        System.setProperty("remote_config.force_update_app", "yes");
        MainActivity activity = startAndScan();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.snipervpn.pro",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remoteConfigTurnsTheOfferIntoChangeServer() {
        System.setProperty("remote_config.show_advertisement_change_server", "no");
        MainActivity activity = startAndScan();
        Dialog dialog = timeOut(activity);
        assertEquals("Report & Change Server", ((TextView) dialog.findViewById(R.id.connection_status)).getText().toString());
        dialog.findViewById(R.id.main_layout).performClick();
        assertEquals(VPNActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = startAndScan();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.leave_app_message_no_vpn),
                ((TextView) dialog.findViewById(R.id.message_dialog_exit)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOpensScreens() {
        MainActivity activity = startAndScan();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_share_app, R.id.nav_settings, R.id.nav_faq};
        Class<?>[] screens = {ShareActivity.class, SettingsActivity.class, FaqActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_feedback));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void autoConnectSettingConnectsAtStart() {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putBoolean(host.app.getString(R.string.start_connect_pref_key), true)
                .putInt("DEFAULT_SERVER_ID", 2).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.answerVpnPermission(activity, Activity.RESULT_OK);
        assertTrue(logged(VPNServerClient.getBaseUrl() + "vpnc.php?desiredid=2"));
    }
}
