package com.soldelin.appvpn.appsheet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.snipervpn.pro.R;

import java.util.List;

/**
 * The main screen's app sheet; a tap on a cell reaches the listener.
 */
public class AppSheetAdapter extends RecyclerView.Adapter<AppSheetAdapter.ViewHolder> {
    private final List<AppSheetAction> items;
    private final Context context;
    private AppSheetActionListener listener;

    public AppSheetAdapter(List<AppSheetAction> items, Context context, AppSheetActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setListener(AppSheetActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.app_sheet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface AppSheetActionListener {
        void onItemClick(AppSheetAction action);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView appIcon;
        private final TextView appName;
        private AppSheetAction action;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
        }

        public void setData(AppSheetAction action) {
            this.action = action;
            if (action.drawableIcon != null) {
                appIcon.setImageDrawable(action.drawableIcon);
            } else {
                appIcon.setImageResource(action.icon);
            }
            appName.setText(action.name != null ? action.name : context.getString(action.text));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(action);
            }
        }
    }
}
