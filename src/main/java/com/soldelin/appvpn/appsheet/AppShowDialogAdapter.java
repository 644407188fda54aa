/*
 * Adapts a list of AppInfo entries to rows showing name, icon, a checkbox, and a not-installed
 * label. Tapping the row or the checkbox writes isShowed back into that row's AppInfo. The
 * caller's own list objects therefore carry the selections once the list closes. Each holder keeps
 * the AppInfo it last bound and replaces it on every bind.
 */
package com.soldelin.appvpn.appsheet;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.snipervpn.pro.R;

import java.util.List;

public class AppShowDialogAdapter extends RecyclerView.Adapter<AppShowDialogAdapter.AppSheetDialogHolder> {
    /**
     * Held as given, so isShowed changes made here land on the caller's AppInfo objects.
     */
    private List<AppInfo> mItems;

    public AppShowDialogAdapter(List<AppInfo> items) {
        mItems = items;
    }

    @Override
    public AppSheetDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppSheetDialogHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_add_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppSheetDialogHolder holder, int position) {
        holder.setData(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class AppSheetDialogHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView appName;
        public ImageView appIcon;
        public CheckBox checkBox;
        public TextView installStatusLabel;
        public AppInfo info;

        public AppSheetDialogHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            checkBox = itemView.findViewById(R.id.app_show_status);
            appName = itemView.findViewById(R.id.app_name);
            appIcon = itemView.findViewById(R.id.app_icon);
            installStatusLabel = itemView.findViewById(R.id.app_not_installed_label);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Set once per holder, this reads whichever info is bound at the moment the
                    // box changes.
                    info.isShowed = isChecked;
                }
            });
        }

        public void setData(AppInfo info) {
            // Must come before setChecked below: that call fires the checkbox listener, which
            // writes into info, so the previous row's AppInfo would otherwise get this row's
            // value.
            this.info = info;
            appName.setText(info.name);
            // A drawable icon wins; the resource id is used only when no drawable is set.
            if (info.icon != null) {
                appIcon.setImageDrawable(info.icon);
            } else {
                appIcon.setImageResource(info.iconRes);
            }
            checkBox.setChecked(info.isShowed);
            if (info.isInstalled) {
                installStatusLabel.setVisibility(View.GONE);
            } else {
                installStatusLabel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            checkBox.setChecked(!checkBox.isChecked());
            // setChecked has already fired the listener with the same value; this repeats that
            // write directly.
            info.isShowed = checkBox.isChecked();
        }
    }
}
