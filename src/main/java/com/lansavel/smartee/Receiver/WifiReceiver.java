/*
 * Listens for Wi-Fi scan results, keeps only networks whose name starts with "smartee", marks the
 * one the device is currently joined to, and shows them in a RecyclerView. onReceive filters the
 * scan into WifiNetwork objects and hands the list to setupRecyclerview. That method hides the
 * loading spinner, switches between the empty-state layer and the list, and installs a
 * ListWifiNetworkAdapter in a single-column grid.
 */
package com.lansavel.smartee.Receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lansavel.smartee.Adapter.ListWifiNetworkAdapter;
import com.lansavel.smartee.models.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
    WifiManager wifiManager;
    RecyclerView wifiDeviceList;
    Context context;
    Activity activity;
    StringBuilder sb;
    RelativeLayout no_item_layer;
    SpinKitView spin_kit;
    public WifiReceiver(Context context, Activity activity, WifiManager wifiManager, RecyclerView wifiDeviceList, RelativeLayout no_item_layer, SpinKitView spin_kit) {
        this.wifiManager = wifiManager;
        this.wifiDeviceList = wifiDeviceList;
        this.context = context;
        this.activity = activity;
        this.no_item_layer = no_item_layer;
        this.spin_kit = spin_kit;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // The connected SSID is read once per broadcast and compared against every scan entry
        // below.
        WifiManager wifi = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String connectSsid = wifi.getConnectionInfo().getSSID();
        // Other broadcast actions are ignored and leave the views untouched.
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            sb = new StringBuilder();
            List<ScanResult> scanResults = wifi.getScanResults();
            ArrayList<WifiNetwork> networks = new ArrayList<>();

            for (ScanResult result : scanResults) {
                sb.append("\n").append(result.SSID).append(" - ").append(result.capabilities);
                // Trimming and lowercasing make the prefix test case-insensitive: " SmarTee-01 "
                // becomes "smartee-01", ten characters, so it passes both checks.
                String subSsid = result.SSID.trim().toLowerCase();
                // The test is strictly longer than seven, so a network named exactly "smartee" is
                // left out.
                if (subSsid.length()>7){
                    if (result.SSID.trim().toLowerCase().substring(0, 7).equals("smartee")) {
                        WifiNetwork network = new WifiNetwork();
                        network.setSsid(result.SSID);
                        network.setCapabilities(result.capabilities);
                        // The network is added before its connected flag is set; the flag still
                        // shows in the list because the list holds the same object.
                        networks.add(network);
                        // getSSID() on the connection info returns the name wrapped in double
                        // quotes, so the scan name is quoted the same way before the equality
                        // test: smartee_A becomes smartee_A enclosed in quote characters.
                        String quotedSsid = String.format("\"%s\"", result.SSID.trim());
                        if (connectSsid!=null){
                            if (connectSsid.trim().equals(quotedSsid)){
                                network.setConnected(true);
                                // Skips the false assignment below, so the matching entry keeps
                                // its true flag.
                                continue;
                            }
                        }
                        network.setConnected(false);
                    }
                }

            }
            // Runs even with an empty list, so the spinner is still hidden and the empty-state
            // layer appears.
            setupRecyclerview(networks);

        }
    }
    private void setupRecyclerview(ArrayList<WifiNetwork> networks) {
        spin_kit.setVisibility(View.GONE);
        if (networks.size() == 0) {
            no_item_layer.setVisibility(View.VISIBLE);
            wifiDeviceList.setVisibility(View.GONE);
        } else {
            no_item_layer.setVisibility(View.GONE);
            wifiDeviceList.setVisibility(View.VISIBLE);
        }
        ListWifiNetworkAdapter adapter = new ListWifiNetworkAdapter(context, activity, networks);

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = context.getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / 300);

        // A span count of 1 gives a single-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        wifiDeviceList.setLayoutManager(mLayoutManager);
        wifiDeviceList.setHasFixedSize(true);
        wifiDeviceList.setItemViewCacheSize(20);
        wifiDeviceList.setDrawingCacheEnabled(true);
        wifiDeviceList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        wifiDeviceList.setAdapter(adapter);
        wifiDeviceList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int totlaItemCount = mLayoutManager.getItemCount();
                int lastlVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }
}
