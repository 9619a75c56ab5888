/*
 * Shows the sockets of the device the phone is joined to. Every onResume asks the device for its
 * state through ApiClient, keeps the reported type, and rebinds the list with one row per socket.
 * The menu button opens DeviceSettingActivity. The timers button passes the last known type to
 * TimerActivity.
 */
package com.lansavel.smartee.pages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansavel.smartee.Adapter.ListDeviceModuleAdapter;
import com.lansavel.smartee.R;
import com.lansavel.smartee.models.DeviceInfo;
import com.lansavel.smartee.models.GetStateModel;
import com.lansavel.smartee.models.socket;
import com.lansavel.smartee.models.sockets;
import com.lansavel.smartee.webService.ApiClient;
import com.lansavel.smartee.webService.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The sockets of the device whose hotspot the phone is on: one row per socket of its type, which
 * a tap switches. Leads to the device menu and to the timers.
 */
public class SocketActivity extends AppCompatActivity {

    private RecyclerView socket_list;
    /**
     * Number of sockets from the latest get_state reply. It stays 0 until a reply with code 200
     * arrives, and that 0 is what the timers button passes on.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket);
        socket_list = findViewById(R.id.socket_list);
        socket_list.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.socket_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SocketActivity.this, DeviceSettingActivity.class));
            }
        });
        findViewById(R.id.socket_timers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SocketActivity.this, TimerActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    /**
     * Reloads the sockets whenever the screen comes back, e.g. after renaming them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen asks again and builds a fresh adapter; 12 is sent as the
        // get_state id.
        getState(12);
    }

    private void getState(int id) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getState(id).enqueue(new Callback<GetStateModel>() {
            @Override
            public void onResponse(Call<GetStateModel> call, Response<GetStateModel> response) {
                // Only code 200 updates the screen, and other codes are ignored. ApiClient's
                // callback executor runs onResponse on the main thread, so views can be touched
                // here.
                if (response.code() == 200) {
                    type = response.body().getResult().getType();
                    sockets sockets = response.body().getResult().getSockets();
                    // The four slots are gathered so the loop can index them. type picks how many
                    // become rows; for example, type 2 gives rows for socket1 and socket2 only.
                    socket[] all = {sockets.getSocket1(), sockets.getSocket2(), sockets.getSocket3(), sockets.getSocket4()};
                    ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();
                    for (int i = 0; i < type; i++) {
                        deviceInfos.add(new DeviceInfo(all[i].getName(), all[i].getState()));
                    }
                    // The adapter receives the whole sockets object as well as the row list.
                    socket_list.setAdapter(new ListDeviceModuleAdapter(SocketActivity.this, SocketActivity.this, sockets, deviceInfos));
                }
            }

            @Override
            public void onFailure(Call<GetStateModel> call, Throwable t) {
                Log.e("get_state", "" + t);
            }
        });
    }
}
