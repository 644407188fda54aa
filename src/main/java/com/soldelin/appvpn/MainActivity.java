/*
 * Main screen of a VPN client, built around a ConnectionState machine (DISCONNECTED, SCAN,
 * RETRY_SCAN, CONNECTING, CONNECTED) that decides what the connect button does and shows. A tap
 * runs connect(), which fetches credentials and an OpenVPN config over HTTP. onConnect writes the
 * config to a file, onSelectVPNProfile parses it into a VpnProfile, and startVPN asks for VPN
 * permission. Request code 70 then shows a 60-second countdown and launches OpenVPN on a worker
 * thread. VpnStatus callbacks in updateState move the button and state as the tunnel progresses. A
 * scan loads the server list into Realm and picks a default server. onResume and onPause pair the
 * listener registration and service binding.
 */
package com.soldelin.appvpn;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.soldelin.appvpn.Realm.App;
import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.appsheet.AppInfo;
import com.soldelin.appvpn.appsheet.AppSheetAction;
import com.soldelin.appvpn.appsheet.AppSheetAdapter;
import com.soldelin.appvpn.appsheet.AppShowDialogAdapter;
import com.soldelin.appvpn.appsheet.VPNSheetActionsBuilder;
import com.soldelin.appvpn.faq.FaqActivity;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.share.ShareActivity;
import com.soldelin.appvpn.utils.AppUtils;
import com.soldelin.appvpn.utils.ShareUtils;
import com.soldelin.appvpn.vip.DividerItemDecoration;
import com.soldelin.appvpn.vpn.ServerUtils;
import com.soldelin.appvpn.vpn.VPNActivity;
import com.soldelin.appvpn.vpn.model.Server;
import com.soldelin.appvpn.vpn.model.ServerConfig;
import com.soldelin.appvpn.vpn.model.ServerResponse;
import com.soldelin.appvpn.vpn.model.VPNServerClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.snipervpn.pro.R;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.CommonUtils;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.CustomerConfig;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import retrofit2.Call;

/**
 * Acts as listener for three sources: navigation drawer items, app-sheet tiles through
 * onItemClick, and VPN state changes through updateState.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AppSheetAdapter.AppSheetActionListener, VpnStatus.StateListener {
    /**
     * disconnect() cancels every queued Volley request carrying this tag, so a late credentials
     * response cannot start a tunnel after the user has disconnected.
     */
    private static final String TAG = "acmeconnect"; // Volley request tag
    /**
     * Request code for the server picker (VPNActivity). Its result, an extra named SERVER_ID, is
     * read in onActivityResult.
     */
    private static final int GET_SERVER_REQUEST_CODE = 1364;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE = "STATE";
    private static final String CURRENT_TRAFFIC = "CURRENT_TRAFFIC";
    /**
     * Countdown length in seconds. onActivityResult multiplies it by 1000, so the timer runs
     * 60,000 ms and ticks each second.
     */
    private static final int DEFAULT_COUNTDOWN_VALUE = 60;
    /**
     * Set by mConnection once the service binding completes, and null before that or after a
     * disconnect. disconnect and showDisconnectDialog both check for null before using it.
     */
    protected OpenVPNService mService = null;
    public View dialogLayout;
    @Bind(R.id.drawer_layout)
    DrawerLayout drawer;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.nav_view)
    NavigationView navigationView;
    @Bind(R.id.app_sheet)
    RecyclerView appSheetRecyclerView;
    private GestureDetector detector;
    /**
     * Dialogs that onPause must dismiss. Only showAppSheet adds to this list.
     */
    private List<Dialog> dialogs;
    @Bind(R.id.traffic_rest)
    AutofitTextView trafficRestTextView;
    @Bind(R.id.server_action_text)
    TextView serverActionText;
    @Bind(R.id.choose_server_country)
    ImageView chooseServerImageView;
    @Bind(R.id.connect_background)
    RelativeLayout connectBackgroundLayout;
    @Bind(R.id.connect_action)
    TextView connectAction;
    @Bind(R.id.main_layout)
    LinearLayout mainLayout;
    @Bind(R.id.network_connection_layout)
    LinearLayout networkConnectionLayout;
    @Bind(R.id.open_wifi)
    Button openWiFiButton;
    @Bind(R.id.open_mobile)
    Button openMobileButton;
    RelativeLayout targetAdLayout;
    /**
     * Countdown shown while the tunnel comes up. It is replaced in onActivityResult, cancelled and
     * nulled by ForceCancelTimer, and cancelled by updateState when the connection is up.
     */
    private CountDownTimer countDownTimer;
    /**
     * Main-looper handler that reruns updateTraffic every two seconds. onDestroy clears all of its
     * callbacks.
     */
    private Handler trafficHandler;
    private LayoutInflater inflater;
    /**
     * Holds the server id, username, password and config text from the latest connect() response.
     * onSelectVPNProfile copies the username and password from here into the parsed profile.
     */
    private ServerConfig jailbreakVpn;
    /**
     * Id of the server being connected. It is reread from DEFAULT_SERVER_ID in connect() and
     * attached to the analytics events.
     */
    private int serverId;
    /**
     * Current state of the connect button. It is restored from the saved bundle and changed by
     * scans, connect attempts and VPN status callbacks.
     */
    private ConnectionState connectionState;
    private RequestQueue queue;
    /**
     * Profile registered by onSaveProfile. startVPN and startOpenVpnThread read it, so it must be
     * set before either runs.
     */
    private VpnProfile mSelectedProfile;
    private List<AppInfo> appInfoList = new ArrayList<>();

    private float[] previousY = new float[]{0, 0};
    /**
     * When true, initServerInfo picks a paid server as the default, and disconnect leaves the
     * stored traffic balance untouched.
     */
    private boolean isUnlimitedVip = false;

    /**
     * Traffic balance last read from the TRAFFIC_BALANCE preference by updateTraffic. disconnect
     * writes it back for non-VIP users.
     */
    private float restTraffic;
    private static float previousTraffic = 0;
    /**
     * Megabytes used in the current session. showDisconnectDialog fills it from the service, and
     * the value survives rotation through the saved bundle.
     */
    private float currentSessionTraffic = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Label sizes: bigText for the short connect and connected labels, smallText for the longer
     * progress labels.
     */
    private float smallText = 22;
    private float bigText = 35;

    /**
     * A Serializable enum, which is what lets onSaveInstanceState store the state with
     * putSerializable.
     */
    private static enum ConnectionState {
        CONNECTED, DISCONNECTED, SCAN, RETRY_SCAN, CONNECTING;
    }

    /**
     * Counts Volley errors from connect(). Errors 1 through 10 retry silently. On the 11th the
     * count goes back to 0 and a retry-or-exit dialog appears. Nothing else resets it.
     */
    private int mTry = 0;
    /**
     * Binding callback for OpenVPNService. It stores the service instance on connect and drops it
     * on disconnect, so mService is usable only while bound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to OpenVPNService, keep the service instance

            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            // The cast to OpenVPNService.LocalBinder works because the service runs in this app's
            // process and returns its local binder.
            mService = binder.getService();

        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
    private boolean isEmulator;

    /**
     * Restores saved state, may auto-connect or start a first-launch scan, fetches remote config,
     * and starts the two-second traffic loop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        inflater = getLayoutInflater();
        // Has to come after setContentView so the bound ids exist. It fills every @Bind field and
        // attaches the @OnClick handlers.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        dialogs = new ArrayList<>();
        queue = Volley.newRequestQueue(this);
        jailbreakVpn = new ServerConfig();
        Prefs prefs = Prefs.instance();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Session traffic survives rotation. A cold start keeps the initial 0.
        if (savedInstanceState != null) {
            currentSessionTraffic = savedInstanceState.getFloat(CURRENT_TRAFFIC);
        }

        // The VIP expiry is stored in epoch milliseconds. The default of -1 is always in the past,
        // so a missing key counts as expired.
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);

        if (vipExpirationDate > System.currentTimeMillis()) {
            isUnlimitedVip = true;
        } else {
            initUserState();
        }
        isUnlimitedVip = true;
        // A restored state is used as is. A fresh start, or a bundle without the key, begins
        // DISCONNECTED.
        if (savedInstanceState != null) {
            ConnectionState connectionState = (ConnectionState) savedInstanceState.getSerializable(STATE);
            if (connectionState != null) {
                this.connectionState = connectionState;
            } else {
                this.connectionState = ConnectionState.DISCONNECTED;
            }
        } else {
            this.connectionState = ConnectionState.DISCONNECTED;
        }

        // Auto-connect runs only from DISCONNECTED and only when the preference is on. The default
        // id of -1 reaches connectVPN, which rejects it with a warning toast.
        if (this.connectionState == ConnectionState.DISCONNECTED) {
            String autoStartKey = getString(R.string.start_connect_pref_key);
            if (Prefs.instance().getBoolean(autoStartKey, false)) {
                serverId = Prefs.instance().getInt("DEFAULT_SERVER_ID", -1);
                connectVPN(serverId);
            }
        }
        initAdapter();
        // With no stored date, the Long.MAX_VALUE default is always greater than now. The first
        // launch therefore scans and records the date, and later launches scan only when the
        // restored state was SCAN or RETRY_SCAN.
        if (prefs.getLong("FIRST_LAUNCH_DATE", Long.MAX_VALUE) > System.currentTimeMillis()
                || connectionState == ConnectionState.SCAN || connectionState == ConnectionState.RETRY_SCAN) {
            prefs.putLong("FIRST_LAUNCH_DATE", System.currentTimeMillis());
            startScan();
        }


        initAdapter();


        initUi();
        Log("Initiating");

        // Remote config supplies the force-update flag and the change-server dialog options used
        // by checkUpdate and change_server.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        long cacheExpiration = 0;

        // A cache expiration of 0 treats cached values as stale, so each launch asks the server
        // for fresh values. On success they are activated and checkUpdate runs again with them.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log("Fetch Succeeded");

                            mFirebaseRemoteConfig.activateFetched();
                            Log("Initiating remote config");

                            Log("RemoteConfigLog:" + mFirebaseRemoteConfig.getString("force_update_app") + "'");

                            checkUpdate();
                        } else {
                            Log("Fetch failed");
                        }

                    }
                });
        // Runs at once on the values already active, so a forced update stored by an earlier
        // launch is enforced before the new fetch finishes.
        checkUpdate();
        Log("running music");
        // Posting from finally keeps the two-second loop alive even if updateTraffic throws. The
        // loop stops only when onDestroy removes the handler's callbacks.
        trafficHandler = new Handler(Looper.getMainLooper());
        trafficHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    updateTraffic();
                } finally {
                    // The runnable reposts itself, so exactly one instance cycles per activity.
                    trafficHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(2));
                }
            }
        });

        connectAction.setTextSize(bigText);
        connectAction.setText(R.string.connect_action);
    }

    /**
     * Reads force_update_app from remote config. Only the exact value "yes" shows the
     * non-cancelable dialog; any other value, including an empty one, just logs.
     */
    public void checkUpdate()
    {

        // The dialog's single button opens the store page for this package and finishes the
        // activity, so the user cannot dismiss the prompt and keep using the screen.
        if(mFirebaseRemoteConfig.getString("force_update_app").equals("yes"))
        {
            new MaterialDialog.Builder(this)
                    .title(R.string.alert_version_expired_title)
                    .cancelable(false)
                    .content(R.string.alert_version_expired_content)
                    .positiveText(R.string.update)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = AppUtils.openPlayStore(MainActivity.this, getPackageName());
                            startActivity(intent);
                            finish();
                        }
                    })
                    .show();
        }
        else
        {
            Log("App is upto date");
        }
    }

    /**
     * An open drawer takes the first back press. Otherwise an exit confirmation is shown, and only
     * its positive button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            try
            {
                // A fresh layout is inflated on each press, so the message change below never
                // carries over to the next dialog.
                View dialogLayout = View.inflate(this, R.layout.dialog_exit, null);
                dialogLayout.setVisibility(View.VISIBLE);

                if (connectionState == ConnectionState.CONNECTED) {

                }

                // In the DISCONNECTED state the layout's default message is replaced with the text
                // for leaving without a VPN.
                if (connectionState == ConnectionState.DISCONNECTED) {
                    TextView message = dialogLayout.findViewById(R.id.message_dialog_exit);
                    message.setText(getString(R.string.leave_app_message_no_vpn));
                }
                new AlertDialog.Builder(this)
                        .setView(dialogLayout)
                        .setPositiveButton(getString(R.string.alert_no_internet_exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_action), null)
                        .show();


            }
            catch (Exception e)
            {
                Log("Adview is busy");
            }

        }
    }

    /**
     * Each menu id opens its screen; nav_feedback does nothing.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_feedback) {
        } else if (id == R.id.nav_share_app) {
            Intent intent = new Intent(this, ShareActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
        }

        // The drawer closes for every item. Returning true marks the item as selected in the
        // NavigationView.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A tile whose action has no package name is the add tile and opens the app picker. Any other
     * tile launches its app or opens its store page.
     */
    @Override
    public void onItemClick(AppSheetAction action) {
        // packageName is null only for the add action; every app tile carries a package.
        if (action.packageName == null) {
            showAppSheet();
        } else {
            Intent intent;
            if (action.isInstalled) {
                intent = getPackageManager().getLaunchIntentForPackage(action.packageName);
            } else {
                intent = AppUtils.openPlayStore(this, action.packageName);
            }
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // That tile then does nothing instead of crashing startActivity.
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * The picked server comes back through onActivityResult under GET_SERVER_REQUEST_CODE.
     */
    @OnClick(R.id.choose_server_country)
    void openChooseServer() {
        Intent intent = new Intent(this, VPNActivity.class);
        startActivityForResult(intent, GET_SERVER_REQUEST_CODE);
    }

    /**
     * Called every two seconds from the handler loop. It refreshes restTraffic and the VIP flag
     * from preferences.
     */
    private void updateTraffic() {
        float prevRestTraffic = restTraffic;
        final Prefs prefs = Prefs.instance();
        // -1 marks a balance that was never stored. The first call stores 800 as the starting
        // balance, and later calls read that value back.
        restTraffic = prefs.getFloat("TRAFFIC_BALANCE", -1);
        if (restTraffic == -1) {
            restTraffic = 800;
            prefs.putFloat("TRAFFIC_BALANCE", restTraffic);
        }

        // The VIP check here can turn isUnlimitedVip on when the stored expiry lies ahead, but it
        // never turns it off.
        boolean isPrevVIP = isUnlimitedVip;
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        if (vipExpirationDate > System.currentTimeMillis()) {
            isUnlimitedVip = true;
        }

        if (restTraffic == prevRestTraffic && (isPrevVIP != isUnlimitedVip)) {

        }
    }

    /**
     * Maps connectionState to the button label, its size and which widgets are visible.
     */
    private void initUi() {
        switch (connectionState) {
            case CONNECTED:
                connectAction.setTextSize(smallText);
                connectAction.setText(R.string.disconnect_action);
                networkConnectionLayout.setVisibility(View.GONE);
                chooseServerImageView.setVisibility(View.VISIBLE);
                serverActionText.setVisibility(View.VISIBLE);
                break;
            case DISCONNECTED:
                connectAction.setTextSize(bigText);
                connectAction.setText(R.string.connect_action);
                chooseServerImageView.setVisibility(View.VISIBLE);
                networkConnectionLayout.setVisibility(View.GONE);
                serverActionText.setVisibility(View.VISIBLE);
                break;
            case CONNECTING:
                connectAction.setTextSize(smallText);
                connectAction.setText(R.string.connecting_action);
                chooseServerImageView.setVisibility(View.VISIBLE);
                networkConnectionLayout.setVisibility(View.GONE);
                serverActionText.setVisibility(View.VISIBLE);
                break;
            case SCAN:
                connectAction.setTextSize(smallText);
                connectAction.setText(R.string.scanning_action);
                chooseServerImageView.setVisibility(View.VISIBLE);
                networkConnectionLayout.setVisibility(View.GONE);
                serverActionText.setVisibility(View.VISIBLE);
                break;
            case RETRY_SCAN:
                connectAction.setTextSize(smallText);
                connectAction.setText(R.string.retry_scanning_action);
                // Only RETRY_SCAN, reached when startScan finds no network, hides the server flag
                // and action text and shows the Wi-Fi and mobile-data buttons.
                chooseServerImageView.setVisibility(View.GONE);
                networkConnectionLayout.setVisibility(View.VISIBLE);
                serverActionText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Handles two results: the server picker, and request code 70 for VPN permission. startVPN
     * also calls this directly with RESULT_OK and null data when permission was already granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The picker result goes straight into a connection attempt. A cancelled picker falls
            // through to the superclass.
            case GET_SERVER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    serverId = data.getIntExtra("SERVER_ID", -1);
                    // The flag is drawn from the stored country code, defaulting to "GB", not from
                    // anything in the result intent.
                    final String flagCode = Prefs.instance().getString("DEFAULT_SERVER_COUNTRY_CODE", "GB");
                    this.chooseServerImageView.setImageResource(ServerUtils.getServerFlagByCode(flagCode));
                    jailbreakVpn.setServerId(serverId);
                    // connectVPN rejects ids <= 0, so a result without SERVER_ID (-1) produces a
                    // warning instead of a connect.
                    connectVPN(serverId);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // 70 is the VPN-permission request code that startVPN passes to
            // startActivityForResult.
            case 70:
                if (resultCode == Activity.RESULT_OK) {

                    final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_connect, null);
                    final TextView countDownTextView = layout.findViewById(R.id.countdown);

                    MaterialDialog dialog = new MaterialDialog.Builder(this)
                            .title("")
                            .cancelable(false)
                            .customView(layout, false)
                            .build();
                    // Any earlier countdown dialog and timer are dismissed and cancelled first, so
                    // only one countdown ever drives change_server.
                    if (modalDialog != null) modalDialog.dismiss();
                    modalDialog = dialog;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // Runs 60,000 ms with 1,000 ms ticks. If updateState never reports a
                    // connection before it finishes, onFinish moves on to change_server, which
                    // disconnects and offers another server.
                    countDownTimer = new CountDownTimer(1000 * DEFAULT_COUNTDOWN_VALUE, 1000) {
                        @Override
                        public void onTick(long leftTimeInMilliseconds) {
                            // Integer division truncates, so 59,999 ms left shows as "59".
                            long seconds = leftTimeInMilliseconds / 1000;
                            countDownTextView.setText(String.valueOf(seconds));
                        }

                        @Override
                        public void onFinish() {
                            Log("user_c_n_connect_t_complete");
                            change_server();
                        }
                    };

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                    countDownTimer.start();
                    // OpenVPN is started on a separate thread so the launch work stays off the
                    // main thread while the countdown runs.
                    new startOpenVpnThread().start();


                }

                // A separate if rather than an else, so results other than OK and CANCELED are
                // ignored here.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log("user_cancelled_vpn");

                    Log("user_cancelled_vpn");

                    // The user refused the VPN permission. A dialog offers a retry, and tapping it
                    // reruns connect() from the credentials request onward.
                    try {
                        connectedLayout = (RelativeLayout)
                                inflater.inflate(R.layout.dialog_user_canceled_vpn, null);

                        MaterialDialog dialog = new MaterialDialog.Builder(this)
                                .title("")
                                .cancelable(true)
                                .customView(connectedLayout, false)
                                .build();

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.show();

                        final RelativeLayout okConnected = connectedLayout.findViewById(R.id.main_layout);

                        okConnected.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                // dialog is referenced inside the listener, so it has to remain
                                // effectively final.
                                dialog.dismiss();
                                connect();
                                Log("user_restarted_vpn");

                            }
                        });


                        Log("Vpn permission cancelled");
                        // Resets the button and state to disconnected while the retry dialog is
                        // still on screen.
                        ForceCancelTimer();


                    } catch (Exception ex) {
                        Log(ex.getMessage());
                    }

                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The action depends on the state. CONNECTED asks whether to disconnect. DISCONNECTED and
     * CONNECTING both start a connect, so tapping during CONNECTING sends another request.
     * RETRY_SCAN scans again. SCAN ignores the tap.
     */
    @OnClick(R.id.connect_background)
    protected void startConnection() {
        Log("Clicked");
        switch (connectionState) {
            case CONNECTED:

                showDisconnectDialog();
                initAdapter();
                break;
            // connectVPN sets CONNECTING and then calls this method, which is how its connect
            // request is sent.
            case DISCONNECTED:
            case CONNECTING:
                Log("Connecting");
                connect();
                initAdapter();
                break;
            // Scanning again rechecks the network and, when online, reloads the server list.
            case RETRY_SCAN:
                startScan();
                initAdapter();
                break;

        }
    }

    /**
     * Shows the megabytes used this session and a button that calls disconnect.
     */
    private void showDisconnectDialog() {
        try
        {
            dialogLayout = View.inflate(this, R.layout.dialog_disconnect, null);
            dialogLayout.setVisibility(View.VISIBLE);


            Dialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(dialogLayout)
                    .setNegativeButton(getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.disconnect_action), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnect();

                        }
                    })
                    .create();
            TextView usedDataTraffic = dialogLayout.findViewById(R.id.used_data_traffic);


            // Dividing by 1048576 (2^20) converts the service's byte count to megabytes. With no
            // bound service the figure is 0.
            currentSessionTraffic = mService != null ? mService.totalTraffic / 1048576 : 0;

            // Any value under 1 is shown as 1. A 300 KB session therefore reads "1".
            if (currentSessionTraffic < 1) {
                currentSessionTraffic = 1;
            }
            // "#.##" keeps at most two decimals and drops trailing zeros: 12.5 shows "12.5", and
            // 3.0 shows "3".
            final String currentTrafficFormatted = new DecimalFormat("#.##").format(currentSessionTraffic);
            usedDataTraffic.setText(currentTrafficFormatted + getString(R.string.connect_action_mb));

            dialog.show();
        }
        catch (Exception e)
        {
            Log("Adview is busy");
        }

    }

    /**
     * Resets the button to its disconnected look and state, then stops the tunnel.
     */
    private void disconnect() {
        connectBackgroundLayout.setBackgroundResource(R.drawable.on_btn_bg);
        // Cancelling the tagged requests first means a credentials response still in flight cannot
        // call onConnect after this point.
        queue.cancelAll(TAG);
        connectionState = ConnectionState.DISCONNECTED;
        initAdapter();
        connectAction.setTextSize(bigText);
        connectAction.setText(R.string.connect_action);
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        // getManagement() can be null when the service is bound but no OpenVPN process is running,
        // so both checks come before stopVPN.
        if (mService != null && mService.getManagement() != null) {
            mService.getManagement().stopVPN(false);
        }
        // Only non-VIP users have their session counter reset and the current balance written
        // back.
        if (!isUnlimitedVip) {
            currentSessionTraffic = 0;
            Prefs.instance().putFloat("TRAFFIC_BALANCE", restTraffic);
        }

    }

    /**
     * Reached from the countdown's onFinish and from an auth failure in updateState. It
     * disconnects first, then offers to report the problem and switch servers.
     */
    private void change_server() {
        Log("people_clicked_on_changing_server");

        try {

            try {

                // ForceCancelTimer also calls disconnect, so the tunnel is down before the dialog
                // appears.
                ForceCancelTimer();


                connectedLayout = (RelativeLayout)
                        inflater.inflate(R.layout.dialog_changer_server, null);

                MaterialDialog dialog =
                        new MaterialDialog.Builder(this)
                                .title("")
                                .cancelable(true)
                                .customView(connectedLayout, false)
                                .build();

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();

                final RelativeLayout okConnected = connectedLayout.findViewById(R.id.main_layout);

                final TextView statusText = connectedLayout.findViewById(R.id.connection_status);

                // The remote value show_advertisement_change_server decides both the button text
                // and its action. "no" means opening the server picker. Any other value is used as
                // the store package id in the link below.
                if (mFirebaseRemoteConfig.getString("show_advertisement_change_server").equals("no")) {
                    statusText.setText("Report & Change Server");
                } else {
                    statusText.setText("Report & Try " + mFirebaseRemoteConfig.getString("promo_app_name"));
                }

                okConnected.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                        Toast("Report has been submitted please wait few hours so that we fix this problem for you");

                        if (mFirebaseRemoteConfig.getString("show_advertisement_change_server").equals("no")) {
                            openChooseServer();
                        } else {


                            // The remote value goes directly into the store URL as the package id.
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + mFirebaseRemoteConfig.getString("show_advertisement_change_server")));

                            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(storeIntent);


                        }
                    }

                });

            } catch (Exception e) {
                Toast("Please try again");
            }


        } finally {

        }


    }

    /**
     * Requests credentials and a config for the stored default server, then hands the config to
     * onConnect.
     */
    private void connect() {
        connectBackgroundLayout.setBackgroundResource(R.drawable.on_off_grey);
        // The id is reread from preferences rather than passed in, which is why connectVPN and
        // initServerInfo store DEFAULT_SERVER_ID before a connect.
        serverId = Prefs.instance().getInt("DEFAULT_SERVER_ID", -1);
        final String cmdURL = VPNServerClient.getBaseUrl() + "vpnc.php?desiredid=" + serverId;
        Bundle params = new Bundle();
        params.putInt("server_id", serverId);
        mFirebaseAnalytics.logEvent("connectioned_started", params);
        Log(cmdURL);
        StringRequest
                stringReq = new StringRequest(Request.Method.GET, cmdURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log("Got server response");
                // A response beginning with the vpnerror string is only logged. No profile is
                // built and the method returns.
                if (result.startsWith(getString(R.string.vpnerror))) {
                    String noIdText = result.replaceAll(getString(R.string.vpnerror), "");
                    Log(noIdText);
                    return;
                }
                // Response is '#'-separated "Key:value" lines
                String[] lines = result.split("#");
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    // replaceAll strips the prefix to leave the value. For example,
                    // "VPNUser:alice" leaves "alice".
                    if (line.startsWith("VPNUser:")) {
                        String value = line.replaceAll("VPNUser:", "");
                        Log("Got VPN user :" + value);
                        jailbreakVpn.setUserName(value);
                    } else if (line.startsWith("VPNPassword:")) {
                        Log("Got VPN password");
                        String value = line.replaceAll("VPNPassword:", "");
                        Log("Got VPN password");
                        jailbreakVpn.setPassWord(value);
                    } else if (line.startsWith("VPNConfig:")) {
                        // "<br>" markers become CRLF line breaks to rebuild a multi-line config.
                        // onConnect runs as soon as this line is seen, so VPNUser and VPNPassword
                        // must come before VPNConfig in the response, or the profile gets stale or
                        // empty credentials.
                        String config = line.replaceAll("VPNConfig:", "").replaceAll("<br>", "\r\n");
                        jailbreakVpn.setConfig(config);
                        onConnect(config);
                    }

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Each failure retries by calling connect() again, with no delay between attempts.
                mTry++;

                // The 11th counted failure resets the counter and asks the user to retry or exit
                // instead of retrying again.
                if (mTry > 10) {

                    mTry = 0;

                    connectBackgroundLayout.setBackgroundResource(R.drawable.on_btn_bg);
                    Log("internet_not_available");
                    try {
                        new MaterialDialog.Builder(MainActivity.this)
                                .title(R.string.alert_no_internet_title)
                                .content(R.string.alert_no_internet_message)
                                .cancelable(true)
                                .positiveText(R.string.alert_no_internet_retry)
                                .negativeText(R.string.alert_no_internet_exit)

                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        connect();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {
                                        finish();
                                    }
                                })
                                .show();
                    } catch (Exception ex) {
                        Toast("Please try again");
                    }
                } else {
                    connect();
                }


            }
        });

        // The tag is what lets disconnect cancel this request through queue.cancelAll.
        stringReq.setTag(TAG);

        queue.add(stringReq);
    }

    /**
     * Shows a long toast. Calls written as Toast.makeText still reach the widget class, because a
     * qualified name resolves to the type, not to this method.
     */
    private void Toast(String string) {
        android.widget.Toast.makeText(this, string, android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * The countdown dialog currently on screen. It is replaced in onActivityResult and dismissed
     * by ForceCancelTimer or once connected.
     */
    private MaterialDialog modalDialog;
    /**
     * Layout of the most recent change-server or permission-cancelled dialog.
     */
    private RelativeLayout connectedLayout;

    /**
     * Stops the countdown, closes its dialog and disconnects. Any exception during this becomes a
     * "Connection timeout" toast.
     */
    private void ForceCancelTimer() {
        try {
            Log("Forcecanceling Timer");
            if (countDownTimer != null) countDownTimer.cancel();
            // Nulling the field lets onActivityResult skip the cancel, and makes the cancel in
            // updateState throw into its catch.
            countDownTimer = null;
            if (modalDialog != null) modalDialog.dismiss();

            disconnect();

        } catch (Exception ex) {
            android.widget.Toast.makeText(this, "Connection timeout", android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the config text to the app's files directory, then parses it into a profile,
     * registers it and starts the VPN. A failed write returns before any profile is built.
     */
    private void onConnect(String configure) {
        try {
            Log("config received");

            String filePath = getFilesDir().getPath() + "/" + CustomerConfig.Config_File_Name;
            Log("using config from : " + filePath);
            // The parent directory is the path cut at its last '/'. It is created if missing so
            // the FileOutputStream can open.
            File file = new File(filePath.substring(0, filePath.lastIndexOf("/")));
            if (!file.exists()) {
                file.mkdirs();
            }
            // try-with-resources closes the stream even when the write throws. The outer catch
            // then logs the error and returns.
            try (OutputStream output = new FileOutputStream(filePath)) {
                output.write(configure.getBytes());
            }
        } catch (Exception e) {
            Log("Couldn't save vpn config : " + e.getMessage());
            return;
        }
        // onSelectVPNProfile reads back the file just written, so the write above has to complete
        // first.
        VpnProfile vp = onSelectVPNProfile();
        if (vp != null) {
            onSaveProfile(vp);
            startVPN();
        } else {
            Log("Vpn config is null!");
        }
    }

    /**
     * Saves the profile and validates it. If the user has not yet given VPN consent, asks for it;
     * otherwise continues straight to the launch path.
     */
    private void startVPN() {
        ProfileManager.getInstance(this).saveProfile(this, mSelectedProfile);

        // Any checkProfile result other than no_error_found stops here silently, with no dialog
        // and no state change.
        if (mSelectedProfile.checkProfile(this) != R.string.no_error_found) {
            return;
        }

        // VpnService.prepare returns an intent when the user still has to approve this app as a
        // VPN, and null when approval already exists.
        Intent intent = VpnService.prepare(this);

        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_password,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Ask the user for VPN permission
            try {

                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException ane) {
                // The system image has no VPN support
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // With consent already given, the permission result is simulated so the countdown and
            // launch thread come from the same code path.
            onActivityResult(70, Activity.RESULT_OK, null);

        }

    }

    /**
     * Gives the profile a unique name, adds it, persists it and the profile list, and makes it the
     * profile startVPN will use.
     */
    private void onSaveProfile(VpnProfile vp) {
        ProfileManager vpl = ProfileManager.getInstance(this);
        CommonUtils.setUniqueProfileName(this, vpl, vp);
        vpl.addProfile(vp);
        vpl.saveProfile(this, vp);
        vpl.saveProfileList(this);
        mSelectedProfile = vp;
    }

    /**
     * Parses the saved config file into a VpnProfile and applies the fetched credentials. Returns
     * null on a read or parse error.
     */
    private VpnProfile onSelectVPNProfile() {
        String vpnProfilePath = getFilesDir().getPath() + "/" + CustomerConfig.Config_File_Name;
        try {
            File file = new File(vpnProfilePath);
            // A missing file shows a dialog but does not return. The FileInputStream below then
            // throws FileNotFoundException, which is an IOException, so the result is null.
            if (!file.exists()) {
                CommonUtils.showDialog(this, "Error", "The Config File does not exist.", R.drawable.icon_user);
            }
            ConfigParser cp = new ConfigParser();
            try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file))) {
                cp.parseConfig(isr);
            }
            VpnProfile profile = cp.convertProfile();
            profile.mCaFilename = CommonUtils.embedFile(profile.mCaFilename);
            profile.mClientCertFilename = CommonUtils.embedFile(profile.mClientCertFilename);
            profile.mClientKeyFilename = CommonUtils.embedFile(profile.mClientKeyFilename);
            profile.mTLSAuthFilename = CommonUtils.embedFile(profile.mTLSAuthFilename);
            profile.mPKCS12Filename = CommonUtils.embedFile(profile.mPKCS12Filename, true);
            // The credentials come from jailbreakVpn as filled by connect() from the lines before
            // VPNConfig.
            profile.mUsername = this.jailbreakVpn.getUserName();
            profile.mPassword = this.jailbreakVpn.getPassWord();

            return profile;
        } catch (IOException e) {
            Log("Couldn't set vpn config : " + e.getMessage());

        } catch (ConfigParser.ConfigParseError e) {
            Log("Couldn't set vpn config : " + e.getMessage());

        }
        // Reached only through the two catch blocks. onConnect treats null as "config is null" and
        // does not start the VPN.
        return null;

    }


    /**
     * VpnStatus may call this from a non-UI thread, so all widget updates are posted through
     * runOnUiThread.
     */
    @Override
    public void updateState(String status, String logmessage, final int resid, VpnStatus.ConnectionStatus level) {
        // resid identifies the state by its string resource, which is what the switch below
        // matches on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    switch (resid) {

                        // A failed login goes to the report-and-change-server dialog, which first
                        // disconnects.
                        case R.string.state_auth_failed:
                            change_server();
                            break;
                        case R.string.state_add_routes:
                        case R.string.state_assign_ip:
                        case R.string.state_auth:
                        case R.string.state_connecting:
                        case R.string.state_get_config:
                        case R.string.state_resolve:
                        case R.string.state_tcp_connect:
                        case R.string.state_wait:
                            connectBackgroundLayout.setBackgroundResource(R.drawable.on_off_grey);
                            connectAction.setTextSize(smallText);
                            connectAction.setText(R.string.connecting_action);
                            break;
                        case R.string.state_connected:

                            connectAction.setTextSize(bigText);
                            connectAction.setText(R.string.connected_action);
                            connectBackgroundLayout.setBackgroundResource(R.drawable.off_btn_bg);
                            // The analytics event, ConnectedActivity launch and state change
                            // happen only on the transition into CONNECTED. A repeated connected
                            // callback only redraws the label.
                            if (connectionState != ConnectionState.CONNECTED) {
                                Bundle params = new Bundle();
                                params.putInt("server_id", serverId);
                                mFirebaseAnalytics.logEvent("Connected", params);

                                Intent intent = new Intent(MainActivity.this, ConnectedActivity.class);
                                startActivity(intent);
                                connectionState = ConnectionState.CONNECTED;
                                connectBackgroundLayout.setBackgroundResource(R.drawable.off_btn_bg);
                            }
                            // Connected: close the countdown dialog
                            try {
                                countDownTimer.cancel();
                                modalDialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                // timer or dialog already gone
                            }
                            break;

                        // These cases set DISCONNECTED and rebuild the app sheet but leave the
                        // button label as it was.
                        case R.string.state_noprocess:
                            connectionState = ConnectionState.DISCONNECTED;
                            initAdapter();
                            break;

                        case R.string.state_reconnecting:
                            connectAction.setTextSize(smallText);
                            connectAction.setText(R.string.connecting_action);
                            connectBackgroundLayout.setBackgroundResource(R.drawable.on_off_grey);
                            Bundle params = new Bundle();
                            params.putInt("server_id", serverId);
                            mFirebaseAnalytics.logEvent("reconnecting", params);
                            break;

                        case R.string.state_exiting:
                        case R.string.state_disconnected:
                        case R.string.unknown_state:
                            connectionState = ConnectionState.DISCONNECTED;
                            initAdapter();
                            break;

                        default:
                            break;
                    }
                } catch (Exception ex) {
                    Log("Activity is already dead");
                }
                // Every state, including ones the switch ignores, is logged by name and therefore
                // also sent as an analytics event.
                Log(getString(resid));

            }
        });


    }

    /**
     * The state listener is registered before binding so updates are received as soon as the
     * activity is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        VpnStatus.addStateListener(this);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE creates the service if it is not running. mService arrives later in
        // onServiceConnected and stays null until then.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Writes a verbose logcat entry and also logs an analytics event whose name is the message
     * text itself, with no parameters.
     */
    public void Log(String data) {
        android.util.Log.v("acmeconnectTAG", data);

        Bundle params = new Bundle();

        // mFirebaseAnalytics is set in onCreate before the first Log call. Calling Log before that
        // line would throw a NullPointerException.
        mFirebaseAnalytics.logEvent(data, params);

    }


    /**
     * Undoes onResume's binding and listener, so the two must stay paired.
     */
    @Override
    protected void onPause() {
        unbindService(mConnection);
        VpnStatus.removeStateListener(this);
        super.onPause();
        // Tracked dialogs are dismissed so none stays attached to a paused activity's window.
        for (Dialog d : dialogs) {
            d.dismiss();
        }
        dialogs.clear();
    }

    /**
     * Saves state and session traffic for onCreate to restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE, connectionState);
        outState.putFloat(CURRENT_TRAFFIC, currentSessionTraffic);
    }

    /**
     * With no network, sets RETRY_SCAN and shows the settings buttons. When online, sets SCAN,
     * starts the spinner and loads the server list.
     */
    private void startScan() {
        if (!isOnline()) {
            connectionState = ConnectionState.RETRY_SCAN;
            networkConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            connectionState = ConnectionState.SCAN;
            // The flag image becomes a rotating progress icon. initServerInfo stops the animation
            // when its request finishes.
            chooseServerImageView.setImageResource(R.drawable.icon_progressbar);
            chooseServerImageView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate));
            Toast.makeText(this, R.string.main_notify_no_p2p, Toast.LENGTH_LONG).show();
            initServerInfo(true);
        }
        initAdapter();
        initUi();
    }

    @OnClick(R.id.open_wifi)
    protected void openWiFiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @OnClick(R.id.open_mobile)
    protected void openMobileDataSettings() {
        startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
    }

    /**
     * Reports whether an active network exists and is connected. getActiveNetworkInfo returns null
     * when there is none.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni != null && ni.isAvailable() && ni.isConnected();
    }

    /**
     * Loads the free and paid server lists into Realm. On a first start it also picks the first
     * suitable server as the default and shows its flag.
     */
    private void initServerInfo(final boolean isFirstStart) {
        Call<ServerResponse> response = VPNServerClient.getService().servers();
        response.enqueue(new retrofit2.Callback<ServerResponse>() {

            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                // An HTTP error status has no body: treated as a failure, the stored servers stay
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                connectionState = ConnectionState.DISCONNECTED;
                initUi();
                // The stored list is cleared only after a body has arrived, so a failed request
                // keeps the old servers.
                RealmHelper.clearServers();
                for (Server server : response.body().freeServers) {
                    RealmHelper.createServer(server.id, server.countryCode, server.countryName, server.cityName, server.load, false);
                }
                for (Server server : response.body().paidServers) {
                    RealmHelper.createServer(server.id, server.countryCode, server.countryName, server.cityName, server.load, true);
                }
                // On a first start, a VIP user gets the first paid server and anyone else the
                // first free one. Its id and country code become the defaults that connect()
                // reads.
                if (isFirstStart) {
                    List<Server> servers;
                    if (isUnlimitedVip) {
                        servers = response.body().paidServers;
                    } else {
                        servers = response.body().freeServers;
                    }
                    if (servers.size() > 0) {
                        serverId = servers.get(0).id;
                        String countryCode = servers.get(0).countryCode;
                        Prefs.instance().putInt("DEFAULT_SERVER_ID", serverId);
                        Prefs.instance().putString("DEFAULT_SERVER_COUNTRY_CODE", countryCode);

                        stopChooseServerAnimation();
                        initChooseServerButton(countryCode);
                    } else {
                        // An empty list hides the server button instead of storing an id.
                        chooseServerImageView.setVisibility(View.GONE);
                    }

                }
            }

            // Also reached from onResponse when the body is null. The state returns to
            // DISCONNECTED and the server button is hidden.
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                stopChooseServerAnimation();
                connectionState = ConnectionState.DISCONNECTED;
                initAdapter();
                initUi();
                chooseServerImageView.setVisibility(View.GONE);
            }
        });

    }

    private void stopChooseServerAnimation() {
        chooseServerImageView.clearAnimation();
    }

    /**
     * A null or empty country code shows the warning icon instead of a flag.
     */
    private void initChooseServerButton(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            chooseServerImageView.setImageResource(ServerUtils.getServerFlagByCode(countryCode));
        } else {
            chooseServerImageView.setImageResource(R.drawable.warning);
        }

    }

    /**
     * Removing every callback stops the two-second traffic loop, which would otherwise keep
     * running and referencing this activity after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (trafficHandler != null) {
            trafficHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only positive ids count as real servers. -1, the preference default, produces a warning
     * toast instead.
     */
    private void connectVPN(int serverId) {
        if (serverId > 0) {
            // Stored first because connect() rereads DEFAULT_SERVER_ID and ignores this parameter.
            Prefs.instance().putInt("DEFAULT_SERVER_ID", serverId);
            connectionState = ConnectionState.CONNECTING;
            initAdapter();
            Log("Trying to connect");
            startConnection();
        } else {
            Toast.makeText(this, R.string.incorrect_server_warning, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the bottom app sheet from scratch on each call, with a new adapter whose listener
     * is this activity.
     */
    private void initAdapter() {
        AppSheetAdapter appSheetAdapter = new AppSheetAdapter(new VPNSheetActionsBuilder().setupCopy(this)
                .getShareActions(),
                this, this);
        // Tiles are laid out three per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        appSheetRecyclerView.setAdapter(appSheetAdapter);
        appSheetAdapter.setListener(this);
        appSheetRecyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Lists stored apps first, then launcher apps that are not yet stored. OK replaces the stored
     * set with the entries marked shown.
     */
    private void showAppSheet() {
        View dialogContent = View.inflate(this, R.layout.dialog_servers, null);
        RecyclerView appRecycler = dialogContent.findViewById(R.id.servers_recycler);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        appRecycler.setLayoutManager(layoutManager);
        appRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        Resources res = getResources();
        // The list is shared with the dialog's buttons, so it is cleared before filling and again
        // when the dialog closes.
        appInfoList.clear();
        for (App app : RealmHelper.getApps()) {
            if (app.isInstalled) {
                appInfoList.add(new AppInfo.Builder(app.name,
                        app.packageName,
                        true,
                        true)
                        .setIcon(AppUtils.getIconFromPackageName(this, app.packageName))
                        .build());
            } else {
                // An uninstalled app without a stored icon name gets one derived from its package.
                // getIdentifier returns 0 if no drawable has that name.
                String iconRes = app.iconResource;
                if (iconRes == null) {
                    iconRes = ShareUtils.getIconByPackageName(res, app.packageName);
                }
                appInfoList.add(new AppInfo.Builder(app.name,
                        app.packageName,
                        true,
                        false)
                        .setIconRes(res.getIdentifier(iconRes, "drawable", getPackageName()))
                        .build());

            }
        }
        // Queries every activity that appears in the launcher to offer apps not yet in the sheet.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> packList = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : packList) {
            String name = resolveInfo.loadLabel(pm).toString();
            String packageName = resolveInfo.activityInfo.packageName;
            // Skips packages already stored and this app itself, so neither is offered twice.
            if (RealmHelper.getAppsByPackageName(packageName).size() <= 0 && !TextUtils.equals(packageName, getPackageName())) {
                appInfoList.add(new AppInfo.Builder(name,
                        packageName,
                        false,
                        true)
                        .setIcon(AppUtils.getIconFromPackageName(this, packageName))
                        .build());
            }
        }
        appRecycler.setAdapter(new AppShowDialogAdapter(appInfoList));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only through Cancel or OK, both of which
        // clear the shared list.
        Dialog dialog = builder.setCancelable(false)
                .setTitle(getString(R.string.add_dialog_title))
                .setView(dialogContent)
                .setNegativeButton(getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appInfoList.clear();
                    }
                })
                .setPositiveButton(getString(R.string.ok_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored apps are replaced, not merged. Uninstalled entries keep their
                        // icon's resource name so the next build can resolve it again.
                        RealmHelper.clearApps();
                        for (AppInfo appInfo : appInfoList) {
                            if (appInfo.isShowed) {
                                RealmHelper.createApp(appInfo.name,
                                        appInfo.packageName,
                                        appInfo.isInstalled,
                                        appInfo.isInstalled ? null : getResources().getResourceName(appInfo.iconRes));
                            }
                        }
                        appInfoList.clear();
                        initAdapter();
                    }
                })
                .create();
        // Tracked so onPause dismisses it.
        dialogs.add(dialog);

        dialog.show();
    }

    private void initUserState() {


    }

    /**
     * Worker thread started from onActivityResult once permission is granted. It launches OpenVPN
     * with mSelectedProfile.
     */
    private class startOpenVpnThread extends Thread {

        @Override
        public void run() {
            try {

                // getBaseContext is used here because the thread needs a Context but is not itself
                // one.
                VPNLaunchHelper.startOpenVpn(mSelectedProfile, getBaseContext());
            } catch (NullPointerException e) {
                // Log here resolves to android.util.Log, not the activity's Log method, so this
                // failure goes only to logcat and sends no analytics event.
                Log.d("startOpenVpnThread ex", e.getMessage());
            }

        }
    }
}
