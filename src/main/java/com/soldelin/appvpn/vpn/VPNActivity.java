package com.soldelin.appvpn.vpn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.appvpn.Realm.RealmHelper;
import com.soldelin.appvpn.pref.Prefs;
import com.soldelin.appvpn.vip.DividerItemDecoration;
import com.soldelin.appvpn.vip.GetVipActivity;
import com.soldelin.appvpn.vpn.model.Server;
import com.snipervpn.pro.R;

import java.util.List;

/**
 * Lists the stored servers. A picked server's country becomes the default one and its id goes
 * back as SERVER_ID; a paid server needs VIP.
 */
public class VPNActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_servers);
        RecyclerView serversRecycler = findViewById(R.id.servers_recycler);
        serversRecycler.setLayoutManager(new LinearLayoutManager(this));
        serversRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        serversRecycler.setAdapter(new ServersAdapter(RealmHelper.getServers()));
    }

    private void chooseServer(Server server) {
        long vipExpirationDate = Prefs.instance().getLong("VIP_EXPIRATION_DATE", -1);
        if (server.isPaid && vipExpirationDate <= System.currentTimeMillis()) {
            startActivity(new Intent(this, GetVipActivity.class));
            return;
        }
        Prefs.instance().putString("DEFAULT_SERVER_COUNTRY_CODE", server.countryCode);
        setResult(RESULT_OK, new Intent().putExtra("SERVER_ID", server.id));
        finish();
    }

    private class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ViewHolder> {
        private final List<Server> servers;

        ServersAdapter(List<Server> servers) {
            this.servers = servers;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.server_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(servers.get(position));
        }

        @Override
        public int getItemCount() {
            return servers.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final ImageView flag;
            private final TextView name;
            private Server server;

            ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                flag = itemView.findViewById(R.id.server_flag);
                name = itemView.findViewById(R.id.server_name);
            }

            void setData(Server server) {
                this.server = server;
                flag.setImageResource(ServerUtils.getServerFlagByCode(server.countryCode));
                name.setText(getString(R.string.server_row, server.countryName, server.cityName, server.load));
            }

            @Override
            public void onClick(View v) {
                chooseServer(server);
            }
        }
    }
}
