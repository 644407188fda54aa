package com.soldelin.appvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The part of Android that Robolectric, the host here, leaves out: OpenVPNService is created
 * once, bound when the app binds it and started when the app starts it. Network answers arrive
 * on other threads, so waiting runs the main looper until they are in.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final OpenVPNService vpnService = Robolectric.buildService(OpenVPNService.class).create().get();

    public Host() {
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, OpenVPNService.class), vpnService.onBind(bind));
    }

    /** Runs the main looper until the condition holds; fails after about 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Starts OpenVPNService once the app asked for it, as Android would (binding only records). */
    public void startRequestedServices() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && !OpenVPNService.START_SERVICE.equals(started[0].getAction()));
        vpnService.onStartCommand(started[0], 0, 1);
    }

    /** Answers the system's VPN permission screen once the activity opened it. */
    public static void answerVpnPermission(Activity activity, int resultCode) {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (asked[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        shadowOf(activity).receiveResult(asked[0].intent, resultCode, null);
    }
}
