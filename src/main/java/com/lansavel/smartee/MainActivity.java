/*
 * Shows the signed-in user's devices. onCreate applies the stored language, sets up the custom
 * action bar and a list bound to the shared Setting.listManagement_models, and warns when there is
 * no network. Each onResume calls sendrec, which posts the stored session token to get_devices
 * and, on success, refills that shared list in place and tells the adapter. Because the adapter
 * holds the same list object, the list is cleared and refilled rather than replaced. A Wi-Fi
 * button leads to the local hotspot screen.
 */
package com.lansavel.smartee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.lansavel.smartee.Adapter.ListManagement_Adapter;
import com.lansavel.smartee.Adapter.ListManagement_Model;
import com.lansavel.smartee.Adapter.Setting;
import com.lansavel.smartee.Adapter.SwitchLocal;
import com.lansavel.smartee.Dialog.Internet_Connection;
import com.lansavel.smartee.Dialog.Loading;
import com.lansavel.smartee.pages.WifiNetworkActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's devices. The rows live in Setting.listManagement_models, which Device and
 * DeviceSetting read by position; the adapter gets this activity to open dialogs and screens.
 */
public class MainActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ListManagement_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home", MODE_PRIVATE);
        // Runs before setContentView, so the layout inflated next already reads its strings in the
        // stored language.
        SwitchLocal switchLocal = new SwitchLocal(sharedPreferences.getString("lan", ""), this);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar1);
        getSupportActionBar().setElevation(0);

        recyclerView = findViewById(R.id.main_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to the shared list, so the rows change only when sendrec
        // changes that list and notifies the adapter.
        adapter = new ListManagement_Adapter(MainActivity.this, Setting.listManagement_models);
        recyclerView.setAdapter(adapter);

        // The only way into the local half: find and join a device's own hotspot.
        findViewById(R.id.main_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WifiNetworkActivity.class));
            }
        });

        // This only shows a warning; onResume still sends the request.
        if (!isNetworkAvailable()) {
            new Internet_Connection(this).start();
        }
    }

    /**
     * Reloads the list every time the screen comes back, e.g. after a device was removed or renamed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendrec();
    }

    public void sendrec() {
        // Both onResponse and onError end the loading dialog first, so it closes whatever the
        // reply is.
        Loading loading = new Loading(this);
        loading.start();
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home", MODE_PRIVATE);
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        // The token is read from the preferences under "token"; when none is stored, an empty
        // token is sent.
        AndroidNetworking.post("https://homeapi.example/api/v1/get_devices")
                .addBodyParameter("session_token", sharedPreferences.getString("token", ""))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Expects a body of the form
                            // {"error":{"hasError":..,"message":..},"result":[..]}. A missing key
                            // or a body that is not JSON lands in the JSONException catch, which
                            // only prints the trace.
                            if (!jsonObject.getJSONObject("error").getBoolean("hasError")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                // The list is cleared only after the reply says there is no error,
                                // so an error reply keeps the old rows on screen.
                                Setting.listManagement_models.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject device = jsonArray.getJSONObject(i);
                                    // Each device object must carry id, name, device_token,
                                    // users_count, isConnected, isOn and isAdmin, which become one
                                    // ListManagement_Model in that order.
                                    Setting.listManagement_models.add(new ListManagement_Model(device.getInt("id"), device.getString("name"), device.getString("device_token"), device.getInt("users_count"), device.getBoolean("isConnected"), device.getBoolean("isOn"), device.getBoolean("isAdmin")));
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loading.end();
                        Log.d("Response = ", String.valueOf(anError.getErrorBody()));
                        try {
                            // The error body is read as JSON with a top-level message. With no
                            // body, String.valueOf turns null into the text "null", which is not a
                            // JSON object, so the catch takes it.
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String message = jsonObject.getString("message");
                            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This generic error toast appears after the parsed message, whether or
                        // not parsing worked.
                        Toast.makeText(getBaseContext(), R.string.error1, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
