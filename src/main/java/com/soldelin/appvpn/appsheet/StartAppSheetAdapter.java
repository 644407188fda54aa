/*
 * Shows a fixed four-row list on the start sheet: a browser privacy row marked blocked and three
 * app rows marked not secured. The rows are built once in the constructor with
 * StartAppsheetBuilder, in display order. Each holder sets icon and title and chooses status text
 * and color from the item's type.
 */
package com.soldelin.appvpn.appsheet;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.snipervpn.pro.R;

import java.util.List;

public class StartAppSheetAdapter extends RecyclerView.Adapter<StartAppSheetAdapter.ViewHolder> {

    /**
     * Kept for the string and color lookups done in the holder.
     */
    private Context context;
    private List<StartAppsheetItem> items;

    public StartAppSheetAdapter(Context context) {
        this.context = context;

        // The order of addItem calls is the order of rows on screen.
        items = new StartAppsheetBuilder()
                .addItem(context.getString(R.string.browser_privacy_item), ContextCompat.getDrawable(context, R.drawable.browser_start_item), StartAppsheetItem.Type.BLOCKED_TYPE)
                .addItem(context.getString(R.string.apps_youtube), ContextCompat.getDrawable(context, R.drawable.youtube_start_item), StartAppsheetItem.Type.NOT_SECURED_TYPE)
                .addItem(context.getString(R.string.apps_facebook), ContextCompat.getDrawable(context, R.drawable.facebook_start_item), StartAppsheetItem.Type.NOT_SECURED_TYPE)
                .addItem(context.getString(R.string.apps_twitter), ContextCompat.getDrawable(context, R.drawable.twitter_start_item), StartAppsheetItem.Type.NOT_SECURED_TYPE)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.start_app_sheet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    /**
     * Not static, so it can reach the adapter's context field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appTitle;
        private TextView appStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appTitle = itemView.findViewById(R.id.app_title);
            appStatus = itemView.findViewById(R.id.app_status);
        }

        public void setData(StartAppsheetItem item) {
            appTitle.setText(item.getName());
            appIcon.setImageDrawable(item.getDrawable());
            // Text and color are set only for these two types; for any other type the view keeps
            // what it last showed, which on a reused row is another item's status.
            switch (item.getType()) {
                case BLOCKED_TYPE:
                    appStatus.setText(context.getString(R.string.blocked_status));
                    appStatus.setTextColor(ContextCompat.getColor(context, R.color.orange));
                    break;
                case NOT_SECURED_TYPE:
                    appStatus.setText(context.getString(R.string.not_secured_status));
                    appStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
            }
        }
    }
}
