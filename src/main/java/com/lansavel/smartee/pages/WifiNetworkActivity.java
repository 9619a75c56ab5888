/*
 * Scans for nearby hotspots and lets WifiReceiver fill the list, the empty-state layer and the
 * spinner. WifiReceiver is registered for scan-result broadcasts in onCreate before the first scan
 * and unregistered in onDestroy. A second scan follows the answer to the location permission
 * request.
 */
package com.lansavel.smartee.pages;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lansavel.smartee.R;
import com.lansavel.smartee.Receiver.WifiReceiver;

/**
 * Lists the nearby smartee hotspots. WifiReceiver fills the list when a scan ends; a row joins
 * that hotspot and opens SocketActivity.
 */
public class WifiNetworkActivity extends AppCompatActivity {

    private WifiManager wifiManager;
    private WifiReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_network);
        RecyclerView wifi_list = findViewById(R.id.wifi_list);
        RelativeLayout no_item_layer = findViewById(R.id.no_item_layer);
        SpinKitView spin_kit = findViewById(R.id.spin_kit);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiReceiver = new WifiReceiver(this, this, wifiManager, wifi_list, no_item_layer, spin_kit);
        // Registered before startScan, so the broadcast for this first scan cannot arrive before
        // there is a receiver.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Scan results list no hotspot without the location permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // Scans right away, even while the permission prompt is still open; the scan after the
        // answer runs once the user has responded.
        wifiManager.startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scans again whatever was answered, without checking the request code or grantResults.
        wifiManager.startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
    }
}
