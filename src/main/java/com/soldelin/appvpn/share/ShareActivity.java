/*
 * Lets the user share the app and credits traffic in Prefs for doing so. onCreate lists Option
 * rows whose taps come back to onItemClick, which opens a send chooser under REQUEST_CODE. When
 * that chooser returns, onActivityResult adds 100 to TRAFFIC_BALANCE and to the day's counter
 * while the counter is under 200, then finishes. The "more" link sends plain text through any app
 * and adds 100 to the balance at once.
 */
package com.soldelin.appvpn.share;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.utils.AppUtils;
import com.soldelin.appvpn.vip.DividerItemDecoration;
import com.snipervpn.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ShareActivity extends AppCompatActivity implements OptionClickListener{

    /**
     * Tags the results of the three share choosers so that onActivityResult can tell them apart
     * from other results.
     */
    private static final int REQUEST_CODE = 135;
    @Bind(R.id.options_recycler)
    RecyclerView optionsRecycler;

    @Bind(R.id.more)
    TextView moreTextView;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // The adapter receives this activity as its OptionClickListener, so row taps arrive at
        // onItemClick.
        optionsRecycler.setAdapter(new OptionsAdapter(this));
        optionsRecycler.setLayoutManager(new LinearLayoutManager(this));
        optionsRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @OnClick(R.id.more)
    void shareMore() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

        // This path credits the balance right after launching the send intent rather than on
        // return. It leaves TRAFFIC_INCREASE_PER_DAY and CURRENT_DAY untouched, so it does not
        // count toward the daily 200.
        Prefs prefs = Prefs.instance();
        float restTraffic = prefs.getFloat("TRAFFIC_BALANCE",0f);
        prefs.putFloat("TRAFFIC_BALANCE",restTraffic + 100f);
    }

    /**
     * Runs the same day check as GetMoreUsageActivity.shareApp. Below 200 granted today it opens
     * another ShareActivity; otherwise it shows a toast. It returns true in both cases.
     */
    private boolean isDailyTrafficReached() {
        Prefs prefs = Prefs.instance();

        float dailyTraffic = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY",0f);
        int savedDay = prefs.getInt("CURRENT_DAY", -1);
        DateTime dateTime = new DateTime(System.currentTimeMillis());
        int currentDay = dateTime.getDayOfYear();

        if(savedDay == -1 || savedDay != currentDay) {
            dailyTraffic = 0f;
        }

        if(dailyTraffic < 200f) {
            Intent intent = new Intent(this, ShareActivity.class);
            startActivity(intent);

        }else{
            Toast.makeText(this,R.string.no_more_traffic_notification,Toast.LENGTH_SHORT).show();
        }

        return true;

    }

    @Override
    public void onItemClick(Option option) {
        switch (option) {

            case BLUETOOTH:
                ApplicationInfo app = getApplicationContext().getApplicationInfo();
                // sourceDir is the path of the installed APK, so this sends the app's own package
                // file, restricted to the Bluetooth sharing package.
                String filePath = app.sourceDir;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.setPackage("com.android.bluetooth");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                startActivityForResult(Intent.createChooser(intent,getString(R.string.share_via)), REQUEST_CODE);
                break;
            case FACEBOOK:
                Intent facebookIntent = new Intent(Intent.ACTION_SEND);
                facebookIntent.setType("text/plain");

                facebookIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_facebook_link));
                // Each text option targets the same package whose presence the adapter checked
                // before adding that row.
                facebookIntent.setPackage("com.soldelin.zenvpn.pro");
                startActivityForResult(Intent.createChooser(facebookIntent,getString(R.string.share_via)), REQUEST_CODE);
                break;
            case WHATSAPP:
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                whatsappIntent.setPackage("com.pro.soldelin.hotvpn");
                startActivityForResult(Intent.createChooser(whatsappIntent,getString(R.string.share_via)), REQUEST_CODE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the request code is checked, not resultCode, so returning from the chooser in any
        // way reaches the crediting logic.
        if(requestCode == REQUEST_CODE) {
            Prefs prefs = Prefs.instance();

            float dailyTraffic = prefs.getFloat("TRAFFIC_INCREASE_PER_DAY",0f);
            float restTraffic = prefs.getFloat("TRAFFIC_BALANCE",0f);

            int savedDay = prefs.getInt("CURRENT_DAY", -1);
            DateTime dateTime = new DateTime(System.currentTimeMillis());
            int currentDay = dateTime.getDayOfYear();

            // A counter that was never saved, or was saved on another day, is treated as 0 for
            // today.
            if(savedDay == -1 || savedDay != currentDay) {
                dailyTraffic = 0f;
            }

            // each share grants 100 more, until 200 have been granted today
            if(dailyTraffic < 200f) {
                dailyTraffic += 100f;
                restTraffic += 100f;

                // Trace: the first share today takes the counter from 0 to 100 and raises the
                // balance by 100. A second share takes the counter to 200. A third only shows the
                // no-more toast and saves nothing. CURRENT_DAY is written alongside so the next
                // check sees today's count.
                prefs.putFloat("TRAFFIC_INCREASE_PER_DAY",dailyTraffic);
                prefs.putInt("CURRENT_DAY",currentDay);
                prefs.putFloat("TRAFFIC_BALANCE",restTraffic);

                Toast.makeText(this,getString(R.string.additional_traffic_notification, 100),Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this,R.string.no_more_traffic_notification,Toast.LENGTH_SHORT).show();
            }

            // finish runs after either branch, closing this screen once a REQUEST_CODE result is
            // handled. Other request codes skip it and go only to super.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds its row list once, at construction. An app installed later does not appear until a
     * new ShareActivity is created.
     */
    private class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private ImageView iconView;
            private TextView titleView;
            private Option option;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                iconView = itemView.findViewById(R.id.share_icon);
                titleView = itemView.findViewById(R.id.share_title);
            }

            public void setData(Option option) {
                titleView.setText(option.title);
                iconView.setImageResource(option.icon);
                this.option = option;
            }

            @Override
            public void onClick(View v) {
                // option is set in setData, which onBindViewHolder calls for every position, so a
                // tap reports the Option currently bound to that row.
                if(mListener != null) {
                    mListener.onItemClick(option);
                }
            }
        }

        private List<Option> mItems = new ArrayList<>();
        private OptionClickListener mListener;


        public OptionsAdapter(OptionClickListener listener) {
            // Each text option is added only if its target package is installed, and BLUETOOTH is
            // always added last. The list therefore has one to three rows, always in the order
            // FACEBOOK, WHATSAPP, BLUETOOTH.
            if(AppUtils.isAppAvailable(ShareActivity.this, "com.soldelin.zenvpn.pro")) {
                mItems.add(Option.FACEBOOK);
            }
            if(AppUtils.isAppAvailable(ShareActivity.this, "com.pro.soldelin.hotvpn")) {
                mItems.add(Option.WHATSAPP);
            }
            mItems.add(Option.BLUETOOTH);
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; passing parent
            // still lets the layout params from share_item apply.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
