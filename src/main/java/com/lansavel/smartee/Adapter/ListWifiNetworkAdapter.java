/*
 * Lists nearby WifiNetwork entries in a RecyclerView and lets the user join one. Tapping a
 * connected row opens SocketActivity. Tapping any other row opens a dialog with an optional
 * password. Connect starts a background thread that builds a WifiConfiguration, registers it with
 * WifiManager, then polls the supplicant state for up to about 9 seconds. The result goes back to
 * the UI thread: success marks the entry connected, refreshes the list, closes the dialog and
 * opens SocketActivity; failure shows a toast. The dialog, button and spinner fields are set by
 * connectToWifi and read later by that result callback, so a dialog must exist before a connection
 * attempt finishes.
 */
package com.lansavel.smartee.Adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lansavel.smartee.R;
import com.lansavel.smartee.models.WifiNetwork;
import com.lansavel.smartee.pages.SocketActivity;

import info.androidhive.fontawesome.FontTextView;

import java.util.ArrayList;

public class ListWifiNetworkAdapter extends RecyclerView.Adapter {

    private Activity ac;
    private Context c;
    private LayoutInflater inflater;
    private ArrayList<WifiNetwork> wifis;
    /**
     * txt_connect, spin_kit and dialog are replaced each time connectToWifi builds a dialog, so
     * the result callback always updates the most recently opened one.
     */
    private TextView txt_connect;
    /**
     * The WifiManager taken from the constructor's Context; finallyConnect registers networks
     * through it and DisconnectWifi disconnects through it.
     */
    private WifiManager wifi;
    private SpinKitView spin_kit;
    private Dialog dialog;

    public ListWifiNetworkAdapter(Context c, Activity ac, ArrayList<WifiNetwork> wifis) {
        this.ac = ac;
        this.c = c;
        this.wifis = wifis;
        inflater = LayoutInflater.from(c);
        wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_wifi_network, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Each bind sets both the visible and the hidden state of every view, because a recycled row
     * still carries the state of the entry it last showed.
     */
    @SuppressLint("ResourceAsColor")
    @SuppressWarnings("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.txt_wifi.setText(wifis.get(position).getSsid());
            // Only the first row draws the top border, so the list has one line above it and none
            // between rows.
            if (position == 0) {
                viewHolder.txt_border_top.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txt_border_top.setVisibility(View.GONE);
            }
            // A connected entry shows the label and settings icon in the accent colour and hides
            // the lock; any other entry shows the lock in the plain colour.
            if (wifis.get(position).getConnected()) {
                viewHolder.txt_connected.setVisibility(View.VISIBLE);
                viewHolder.fa_setting.setVisibility(View.VISIBLE);
                viewHolder.fa_lock.setVisibility(View.GONE);
                viewHolder.fa_wifi.setTextColor(ac.getResources().getColor(R.color.colorAccent));
            } else {
                viewHolder.txt_connected.setVisibility(View.GONE);
                viewHolder.fa_setting.setVisibility(View.GONE);
                viewHolder.fa_lock.setVisibility(View.VISIBLE);
                viewHolder.fa_wifi.setTextColor(ac.getResources().getColor(R.color.color_333));
            }
        }
    }

    @Override
    public int getItemCount() {
        return wifis.size();
    }

    /**
     * Swaps the list reference and redraws every row; the result callback passes the same list
     * back in after flipping one entry's connected flag.
     */
    public void setItems(ArrayList<WifiNetwork> wifis) {
        this.wifis = wifis;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txt_wifi, txt_border_top, txt_connected;
        private FontTextView fa_wifi, fa_setting, fa_lock;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_wifi = itemView.findViewById(R.id.txt_wifi);
            txt_border_top = itemView.findViewById(R.id.txt_border_top);
            fa_setting = itemView.findViewById(R.id.fa_setting);
            fa_lock = itemView.findViewById(R.id.fa_lock);
            fa_wifi = itemView.findViewById(R.id.fa_wifi);
            txt_connected = itemView.findViewById(R.id.txt_connected);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The connected flag of the tapped entry decides the action: open the socket screen,
            // or ask for credentials.
            if (wifis.get(getAdapterPosition()).getConnected()) {
                Intent intent = new Intent(ac, SocketActivity.class);
                ac.startActivity(intent);
            } else {
                connectToWifi(getPosition());
            }
        }

        /**
         * password holds the text typed in the password field. The SSID itself is read from the
         * list entry at pos.
         */
        private void finallyConnect(String password, int pos) {

            String networkSSID = wifis.get(pos).getSsid();

            WifiManager wifi = (WifiManager) ac.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            WifiConfiguration conf = new WifiConfiguration();
            // WifiConfiguration expects the SSID in double quotes, so an SSID of Home is stored as
            // "Home" including the quotes.
            conf.SSID = String.format("\"%s\"", networkSSID);
            Log.e("pass12345", "checkPassword");
            // A blank or whitespace-only password sets up an open network with no key management;
            // otherwise the text, untrimmed, becomes a quoted WPA pre-shared key.
            if (password.trim().equals("")) {
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                Log.e("pass1234567", "1");
                conf.preSharedKey = String.format("\"%s\"", password);
            }

            // The first id is removed and the same configuration added again, so the id passed on
            // comes from the second addNetwork call.
            int _netId = ListWifiNetworkAdapter.this.wifi.addNetwork(conf);
            ListWifiNetworkAdapter.this.wifi.removeNetwork(_netId);
            _netId = ListWifiNetworkAdapter.this.wifi.addNetwork(conf);
            boolean disableOthers = false;
            // disableOthers is false here, so other saved networks stay enabled; the polling loop
            // later enables this one with disableOthers set to true.
            boolean result_wifi = wifi.enableNetwork(_netId, disableOthers);

            // Runs on the thread started from the dialog, so that thread blocks here until polling
            // ends.
            checkWifiNegotiation(wifi, _netId, pos, conf);
        }

        private void connectToWifi(int position) {
            dialog = new Dialog(ac);
            dialog.setContentView(R.layout.dialog_connect_to_network);
            TextView txt_ssid, txt_cancel;
            TextInputEditText pass;
            TextInputLayout lay_pass;
            CheckBox checkbox;

            txt_ssid = dialog.findViewById(R.id.txt_ssid);
            txt_connect = dialog.findViewById(R.id.txt_connect);
            txt_cancel = dialog.findViewById(R.id.txt_cancel);
            pass = dialog.findViewById(R.id.pass);
            lay_pass = dialog.findViewById(R.id.lay_pass);
            checkbox = dialog.findViewById(R.id.checkbox);
            // The password field starts hidden and the checkbox only toggles its visibility; on
            // Connect its text is read whether it is shown or not.
            lay_pass.setVisibility(View.GONE);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        lay_pass.setVisibility(View.GONE);
                    } else {
                        lay_pass.setVisibility(View.VISIBLE);
                    }
                }
            });
            spin_kit = dialog.findViewById(R.id.spin_kit);
            txt_ssid.setText(wifis.get(position).getSsid());
            txt_connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The password is read on the main thread before the worker starts, and the
                    // worker captures this value.
                    String pass1 = pass.getText().toString();
                    spin_kit.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the button's space in the layout while the spinner shows;
                    // the result callback reverses both.
                    txt_connect.setVisibility(View.INVISIBLE);

                    // The attempt and its polling loop run off the main thread, so the screen
                    // stays live while they wait.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            finallyConnect(pass1, position);
                        }
                    }).start();

                }

            });

            dialog.show();
            return;
        }

        private void showWifiSettings(int position) {
        }

    }

    /**
     * Always sets a WPA key, drops the current connection, enables the new network with all others
     * disabled and asks to reconnect; the returned message depends only on reconnect's boolean.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    String connectWifi(String SSID, String Password) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + SSID + "\"";
        conf.preSharedKey = "\"" + Password + "\"";
        WifiManager wifiManager = (WifiManager) ac.getSystemService(Context.WIFI_SERVICE);
        int netId = wifiManager.addNetwork(conf);
        wifiManager.disconnect();
        wifiManager.enableNetwork(netId, true);
        boolean status = wifiManager.reconnect();
        if (status) {
            return "connection successful";
        }
        return "invalid credential";
    }

    /*
     * check wifi negotiation progress and does finally password failed or successful
     * */
    private void checkWifiNegotiation(WifiManager wifi, int _netId, int pos, WifiConfiguration conf) {

        // 30 checks at 300 ms each give a wait of about 9 seconds at most.
        final int sleep_time = 300;
        final int number_of_check = 30;

        boolean result_finally = false;
        boolean warning_password = false;
        for (int i = 0; i < number_of_check; i++) {
            try {
                // An interrupt only logs its stack trace; the loop carries on to the next check.
                Thread.sleep(sleep_time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SupplicantState state = wifi.getConnectionInfo().getSupplicantState();
            // Before the four-way handshake is seen, each check re-enables the network. After it,
            // DISCONNECTED ends the loop as a failure, COMPLETED ends it as a success, and any
            // other state re-enables again. For example, ASSOCIATING, FOUR_WAY_HANDSHAKE,
            // DISCONNECTED fails on the third check, after about 900 ms.
            if (!warning_password && state.equals(SupplicantState.FOUR_WAY_HANDSHAKE)) {
                warning_password = true;
                wifi.enableNetwork(_netId, true);
            } else if (warning_password) {
                if (state.equals(SupplicantState.DISCONNECTED)) {
                    result_finally = false;
                    break;
                } else if (state.equals(SupplicantState.COMPLETED)) {
                    result_finally = true;
                    break;
                } else {
                    wifi.enableNetwork(_netId, true);
                }
            } else {
                wifi.enableNetwork(_netId, true);
            }

        }
        // A COMPLETED state after the loop still counts as success, which covers runs where the
        // handshake was never observed or the checks ran out.
        if (result_finally == false) {
            if (wifi.getConnectionInfo().getSupplicantState().equals(SupplicantState.COMPLETED)) {
                result_finally = true;
            }
        }

        Log.e("wifi_", "" + wifi.getConnectionInfo().getSupplicantState());
        // Copied to a final local so the UI Runnable can read it.
        final boolean connected = result_finally;
        // The polling above runs off the main thread; the outcome is shown back on it.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spin_kit.setVisibility(View.GONE);
                txt_connect.setVisibility(View.VISIBLE);
                if (connected) {
                    // Flipping the flag makes the next bind draw the row as connected and routes
                    // later taps straight to SocketActivity.
                    wifis.get(pos).setConnected(true);
                    wifi.enableNetwork(_netId, true);
                    int netId = wifi.addNetwork(conf);
                    setItems(wifis);
                    dialog.dismiss();
                    // SocketActivity opens 1000 ms after the dialog closes.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ac, SocketActivity.class);
                            ac.startActivity(intent);
                        }
                    }, 1000);
                } else {
                    // Shown for every non-success, including a timeout with no clear failure
                    // state.
                    Toast.makeText(ac.getApplicationContext(), "رمز عبور وارد شده صحیح نمی باشد!", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Disconnects through the adapter's WifiManager whenever the broadcast's new supplicant state
     * is anything other than SCANNING; being an inner class, it needs an adapter instance.
     */
    public class DisconnectWifi extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE).toString().equals(SupplicantState.SCANNING.toString()))
                ListWifiNetworkAdapter.this.wifi.disconnect();
        }
    }
}
