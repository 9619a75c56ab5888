/*
 * Lists the device's scheduled actions, fetched from the backend into the shared
 * Setting.listAlarm_models list and displayed through a ListAlarm_Adapter in a RecyclerView. The
 * add button opens AlarmAdd. sendrec runs in onCreate and again in every onResume, so coming back
 * from AlarmAdd refetches the list. Each successful fetch clears the shared list and refills it
 * from the server's result array.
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
import android.widget.ImageView;
import android.widget.TextView;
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
import com.lansavel.smartee.Adapter.ListAlarm_Adapter;
import com.lansavel.smartee.Adapter.ListAlarm_Model;
import com.lansavel.smartee.Adapter.Setting;
import com.lansavel.smartee.Adapter.SwitchLocal;
import com.lansavel.smartee.Dialog.Internet_Connection;
import com.lansavel.smartee.Dialog.Loading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter and RecyclerView are held in fields so the response callback can attach and refresh
 * them.
 */
public class AlarmManagement extends AppCompatActivity {
    TextView add;
    ListAlarm_Adapter adapter;
    RecyclerView recyclerView;
    static AlarmManagement alarmManagement;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home",MODE_PRIVATE);
        // The stored language preference is handed to SwitchLocal before the layout is inflated.
        SwitchLocal switchLocal = new SwitchLocal(sharedPreferences.getString("lan",""), this);
        setContentView(R.layout.activity_alarm_management);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar2);
        getSupportActionBar().setElevation(0);
        View view = getSupportActionBar().getCustomView();
        TextView textView = view.findViewById(R.id.action_bar2_title);
        textView.setText(R.string.alarmManage_title);
        ImageView imageView = view.findViewById(R.id.action_bar2_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add = findViewById(R.id.alarm_management_add);
        // Opens AlarmAdd; when that screen closes, onResume fetches the list again.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),AlarmAdd.class);
                startActivity(intent);
            }
        });

        // The adapter is given the shared Setting.listAlarm_models list, which sendrec clears and
        // refills in place.
        adapter = new ListAlarm_Adapter(this,Setting.listAlarm_models);
        recyclerView = findViewById(R.id.alarm_management_rv);
        // When offline, only the dialog is shown; the fetch below is still attempted.
        if (!isNetworkAvailable()) {
            Internet_Connection internet_connection = new Internet_Connection(this);
            internet_connection.start();
        }
        sendrec();
    }

    /**
     * Shows a loading dialog that either callback ends, then posts the session and device tokens
     * to get_schedule.
     */
    public void sendrec(){
        final Loading loading = new Loading(this);
        loading.start();
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home",MODE_PRIVATE);
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://backend.example/api/v1/get_schedule")
                .addBodyParameter("session_token",  sharedPreferences.getString("token",""))
                .addBodyParameter("device_token",  sharedPreferences.getString("device_token",""))
                .setPriority(Priority.MEDIUM)
                .build()

                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(!jsonObject.getJSONObject("error").getBoolean("hasError")) {
                              // result must be an array of objects, each with id, time_stamp,
                              // action_type and is_daily string fields.
                              JSONArray jsonArray  = jsonObject.getJSONArray("result");
                                try {
                                    // The list is cleared before parsing. If item 2 fails to
                                    // parse, items 0 and 1 remain, and the inner catch still lets
                                    // the view refresh below.
                                    Setting.listAlarm_models.clear();
                                    for (int i = 0 ; i<jsonArray.length();i++) {
                                        // action_type becomes true only when it equals "on"
                                        // exactly; "off" or any other value gives false.
                                        Setting.listAlarm_models.add(new ListAlarm_Model(jsonArray.getJSONObject(i).getString("id"),jsonArray.getJSONObject(i).getString("time_stamp"),jsonArray.getJSONObject(i).getString("action_type").equals("on")  ,jsonArray.getJSONObject(i).getString("is_daily")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The layout manager and adapter are attached only after a
                                // response without error, and they are set again on every refresh.
                                recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                                recyclerView.setAdapter(adapter);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                adapter.notifyDataSetChanged();

                            }else {
                                // When hasError is true, the server's message is toasted and the
                                // list is left untouched.
                                String error = jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),error,Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        // If the error body is JSON with a message, that message is toasted, and
                        // error1 is toasted after it in every case. The list keeps its previous
                        // contents.
                        loading.end();
                        Log.d("Response = ",String.valueOf(error.getErrorBody()));
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(error.getErrorBody()));
                            String message = jsonObject.getString("message");
                            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(), R.string.error1, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onResume() {
        // Refetches every time the screen returns to the foreground, for example after AlarmAdd
        // finishes.
        super.onResume();
        sendrec();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public static AlarmManagement getInstance(){
        return  alarmManagement;
    }
}
