/*
 * Drives three screens under Robolectric: the connected screen's flag and rating bar, the settings
 * list's auto-connect switch, and the FAQ screen. Helpers register an activity for a store URI so
 * the package manager can resolve it, fire the rating bar's listener directly, and read the data
 * of the next started intent. Preferences go through the shared Prefs singleton, so each test
 * checks the rate-related keys before and after its actions.
 */
package com.soldelin.appvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.snipervpn.pro.R;
import com.soldelin.appvpn.faq.FaqActivity;
import com.soldelin.appvpn.pref.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String MARKET = "market://details?id=com.snipervpn.pro";
    private static final String WEB = "http://play.google.com/store/apps/details?id=com.snipervpn.pro";
    /**
     * Robolectric's application for the current test; its shadowed package manager receives the
     * resolve entries that handles adds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers an activity under a made-up package for an ACTION_VIEW intent on the given URI, so
     * the package manager resolves that intent when the rating code opens the link.
     */
    private void handles(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Calls the listener the activity installed on the rating bar instead of touching the bar, so
     * fromUser can be false to mimic a change made by code.
     */
    private static void rate(ConnectedActivity activity, float rating, boolean fromUser) {
        RatingBar bar = activity.findViewById(R.id.rate_the_app);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, rating, fromUser);
    }

    /**
     * Pops the next intent the activity started and returns its data URI; a second call returns
     * the one after, so each assertion consumes one start.
     */
    private static String opened(ConnectedActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    @Test
    public void connectedScreenShowsFlagAndHighRatingOpensTheMarket() {
        handles(MARKET);
        // With NL as the saved country the flag is flag_nl; the next test, with no country saved,
        // expects flag_gb.
        Prefs.instance().putString("DEFAULT_SERVER_COUNTRY_CODE", "NL");
        ConnectedActivity activity = Robolectric.buildActivity(ConnectedActivity.class).setup().get();
        assertEquals(R.drawable.flag_nl, MainActivityTest.flag(activity, R.id.connect_country_flag));
        // Taken before rating so that RATE_LAST_CHECK, stored during the rating, must be at least
        // this value.
        long before = System.currentTimeMillis();
        rate(activity, 4, true);
        assertEquals(MARKET, opened(activity));
        assertTrue(Prefs.instance().getLong("RATE_LAST_CHECK", -1) >= before);
        // After the 4-star rating the flag is still false; here it is the rate button press below
        // that sets it.
        assertFalse(Prefs.instance().getBoolean("RATE_MARKET_TRANSITION", false));
        activity.findViewById(R.id.rate_app_button).performClick();
        assertEquals(MARKET, opened(activity));
        assertTrue(Prefs.instance().getBoolean("RATE_MARKET_TRANSITION", false));
    }

    @Test
    public void lowOrProgramRatingOnlyRecordsTheCheck() {
        ConnectedActivity activity = Robolectric.buildActivity(ConnectedActivity.class).setup().get();
        assertEquals(R.drawable.flag_gb, MainActivityTest.flag(activity, R.id.connect_country_flag));
        // Neither 3.5 stars from the user nor 5 stars with fromUser false may start anything,
        // though the check time is still stored.
        rate(activity, 3.5f, true);
        rate(activity, 5, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Prefs.instance().getLong("RATE_LAST_CHECK", -1) > 0);
        assertFalse(Prefs.instance().getBoolean("RATE_MARKET_TRANSITION", false));
    }

    @Test
    public void withoutMarketAppTheWebPageOpens() {
        handles(WEB);
        // With checkActivities(true) a start fails unless some activity resolves it; only the web
        // URI is registered, so the market link cannot open and the web page is expected instead.
        shadowOf(app).checkActivities(true);
        ConnectedActivity activity = Robolectric.buildActivity(ConnectedActivity.class).setup().get();
        rate(activity, 5, true);
        assertEquals(WEB, opened(activity));
        // Unlike the market case, here the rating itself sets RATE_MARKET_TRANSITION.
        assertTrue(Prefs.instance().getBoolean("RATE_MARKET_TRANSITION", false));
        activity.findViewById(R.id.rate_app_button).performClick();
        assertEquals(WEB, opened(activity));
    }

    @Test
    public void settingsSwitchTurnsAutoConnectOn() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String key = activity.getString(R.string.start_connect_pref_key);
        assertFalse(Prefs.instance().getBoolean(key, false));
        Preference pref = activity.findPreference(key);
        ListView list = activity.getListView();
        // The auto-connect switch is expected to be the last preference, so its list position is
        // the count minus one; the next assertion guards that.
        int position = activity.getPreferenceScreen().getPreferenceCount() - 1;
        assertEquals(pref, list.getAdapter().getItem(position));
        // Clicking the row view through the list toggles the switch preference as a tap would,
        // writing true under the key.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(Prefs.instance().getBoolean(key, false));
    }

    @Test
    public void faqShowsQuestionsAndUpCloses() {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // The FAQ layout is expected to be a ScrollView holding a TextView, as the first child of
        // the content frame.
        ScrollView scroll = (ScrollView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getText(R.string.faq_text), ((TextView) scroll.getChildAt(0)).getText());
        // clickMenuItem returns true when the activity handled the home item, and handling it is
        // expected to finish the activity.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
