/*
 * Shows the users attached to the current device, with the admin in a header and everyone else in
 * a RecyclerView. getDeviceUser posts the stored session and device tokens and clears the shared
 * Setting.listUserManage_models list. It then sends the admin entry to the header views, turns
 * each other entry into a ListUserManage_Model, and refreshes the adapter that was built over that
 * same list. onCreate runs it once and onResume runs it again, so coming back from UseAdd reloads
 * the list. The add button opens UseAdd and is hidden unless the stored isAdmin flag is true;
 * getprofile is a separate request that fills the header name and image from the user's own
 * profile.
 */
package com.lansavel.smartee;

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
import com.bumptech.glide.Glide;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.lansavel.smartee.Adapter.ListUserManage_Adapter;
import com.lansavel.smartee.Adapter.ListUserManage_Model;
import com.lansavel.smartee.Adapter.Setting;
import com.lansavel.smartee.Adapter.SwitchLocal;
import com.lansavel.smartee.Dialog.Internet_Connection;
import com.lansavel.smartee.Dialog.Loading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_manage extends AppCompatActivity {
    /**
     * img, name and role form the header that getDeviceUser fills from the admin entry; add opens
     * UseAdd.
     */
    ImageView img;
    TextView name, role, add;
    /**
     * Built once over Setting.listUserManage_models, so later changes to that shared list appear
     * after notifyDataSetChanged without a new adapter.
     */
    ListUserManage_Adapter adapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same "Smart_Home" preferences file the requests below use, here through the
        // base context.
        SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("Smart_Home", MODE_PRIVATE);
        SwitchLocal switchLocal = new SwitchLocal(sharedPreferences.getString("lan", ""), this);
        setContentView(R.layout.activity_user_manage);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar2);
        getSupportActionBar().setElevation(0);
        View view = getSupportActionBar().getCustomView();
        TextView titleTextView = view.findViewById(R.id.action_bar2_title);
        titleTextView.setText(R.string.user_manage_title);
        ImageView imgback = view.findViewById(R.id.action_bar2_back);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img = findViewById(R.id.user_manage_img);
        name = findViewById(R.id.user_manage_name);
        role = findViewById(R.id.user_manage_type);
        add = findViewById(R.id.user_manage_add);
        // A missing isAdmin key defaults to false, so the add button is hidden unless the flag was
        // stored as true.
        if (!sharedPreferences.getBoolean("isAdmin", false)) {
            add.setVisibility(View.GONE);
        }
        // The adapter is created and the first load starts before the RecyclerView has a layout
        // manager or adapter. Both are attached only when a successful reply arrives.
        adapter = new ListUserManage_Adapter(User_manage.this, Setting.listUserManage_models);
        recyclerView = findViewById(R.id.user_manage_rv);
        // onResume also calls this right after onCreate on launch, so two get_dev_user requests go
        // out when the screen first opens.
        getDeviceUser();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), UseAdd.class);
                startActivity(intent);
            }
        });
        boolean isAvailable = isNetworkAvailable();
        if (!isAvailable) {
            Internet_Connection con = new Internet_Connection(this);
            con.start();
        }
    }

    /**
     * Fetches the signed-in user's profile using only the session token and writes it into the
     * header.
     */
    public void getprofile() {
        Loading loading = new Loading(this);
        loading.start();
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home", MODE_PRIVATE);
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://api.example/api/v1/get_user_info")
                .addBodyParameter("session_token", sharedPreferences.getString("token", ""))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject APIResponse = new JSONObject(response);
                            Boolean errors = APIResponse.getJSONObject("error").getBoolean("hasError"); // JSONObject inside JSONObject
                            if (!errors) {
                                JSONObject jsonObject = APIResponse.getJSONObject("result");
                                // Name and family are joined with no separator, so "ab" and "cd"
                                // display as "abcd".
                                name.setText(jsonObject.getString("name") + jsonObject.getString("family"));
                                // The image path from the reply is appended directly to the API
                                // host string, so it must start with a slash to form a valid
                                // address.
                                Glide.with(getBaseContext()).load("https://api.example" + jsonObject.getString("user_image_address")).into(img);
                            } else {
                                String apierror = APIResponse.getJSONObject("error").getString("message"); //JSONObject inside JSONObject
                                Toast.makeText(getBaseContext(), apierror, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loading.end();
                        Log.d("Response = ", String.valueOf(error.getErrorBody()));
                        try {
                            JSONObject APIResponse = new JSONObject(String.valueOf(error.getErrorBody()));
                            String errorMessage = APIResponse.getString("message");
                            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(), R.string.error1, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads the device's users and rebuilds both the header and the list. The loading dialog is
     * closed first in either callback.
     */
    public void getDeviceUser() {
        Loading loading = new Loading(this);
        loading.start();
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home", MODE_PRIVATE);
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://api.example/api/v1/get_dev_user")
                .addBodyParameter("session_token", sharedPreferences.getString("token", ""))
                .addBodyParameter("device_token", sharedPreferences.getString("device_token", ""))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject APIResponse = new JSONObject(response);
                            Boolean errors = APIResponse.getJSONObject("error").getBoolean("hasError"); // JSONObject inside JSONObject
                            if (!errors) {
                                JSONArray jsonArray = APIResponse.getJSONArray("result");
                                try {
                                    // Clearing before the loop means the list holds only this
                                    // reply's users. Entries from an earlier load are dropped even
                                    // if this one fails partway.
                                    Setting.listUserManage_models.clear();
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        // The test is an exact text match: "admin" goes to the
                                        // header, and any other value, including other
                                        // capitalisation, goes to the list. With more than one
                                        // admin entry, the last one overwrites the header name.
                                        if (jsonArray.getJSONObject(index).getString("role").equals("admin")) {
                                            name.setText(jsonArray.getJSONObject(index).getString("name"));
                                            // org.json returns the text "null" for a JSON null, so
                                            // Glide is skipped when the admin has no image and the
                                            // header keeps whatever image it had.
                                            if (!jsonArray.getJSONObject(index).getString("user_image_address").equals("null"))
                                                Glide.with(getBaseContext()).load("https://api.example" + jsonArray.getJSONObject(index).getString("user_image_address")).into(img);
                                            role.setText(R.string.role_1);
                                        } else {
                                            // Each field is read by key. A missing key or wrong
                                            // type throws JSONException, which ends the loop and
                                            // keeps only the entries added before it.
                                            Setting.listUserManage_models.add(new ListUserManage_Model(jsonArray.getJSONObject(index).getInt("id"), jsonArray.getJSONObject(index).getString("name"), jsonArray.getJSONObject(index).getString("mob"), jsonArray.getJSONObject(index).getString("user_image_address"), jsonArray.getJSONObject(index).getInt("role_id"), jsonArray.getJSONObject(index).getString("role"), jsonArray.getJSONObject(index).getBoolean("isActive"), jsonArray.getJSONObject(index).getBoolean("isDeletePermission")));


                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reached even when the inner loop stopped on bad data, so a
                                // partial list is still shown. A new LinearLayoutManager is set on
                                // every successful load.
                                recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                                recyclerView.setAdapter(adapter);
                                // Both notify calls reach the same adapter object.
                                recyclerView.getAdapter().notifyDataSetChanged();
                                adapter.notifyDataSetChanged();
                            } else {
                                // A server-reported error leaves the list and header as they were,
                                // since clearing happens only on success.
                                String apierror = APIResponse.getJSONObject("error").getString("message"); //JSONObject inside JSONObject
                                Toast.makeText(getBaseContext(), apierror, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loading.end();
                        Log.d("Response = ", String.valueOf(error.getErrorBody()));
                        try {
                            // A null body becomes the text "null", which fails to parse and leaves
                            // only the generic toast below. A parsable body with "message" yields
                            // two toasts.
                            JSONObject APIResponse = new JSONObject(String.valueOf(error.getErrorBody()));
                            String errorMessage = APIResponse.getString("message");
                            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(), R.string.error1, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network gives null, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, including the first start right after onCreate and the return
        // from UseAdd after adding a user.
        getDeviceUser();

    }
}
