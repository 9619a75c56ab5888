/*
 * Lets a signed-in user add another user to the current device by phone number. The save button
 * checks that both text fields are non-empty and then calls adduser. The contact button either
 * requests the contacts permission or opens the phone-number picker, and onActivityResult copies
 * the picked number and name into the same two fields. adduser posts the stored session and device
 * tokens plus the typed number, showing a loading dialog until the reply arrives. All stored
 * values come from the "Smart_Home" preferences.
 */
package com.lansavel.smartee;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.lansavel.smartee.Adapter.SwitchLocal;
import com.lansavel.smartee.Dialog.Internet_Connection;
import com.lansavel.smartee.Dialog.Loading;

import org.json.JSONException;
import org.json.JSONObject;

public class UseAdd extends AppCompatActivity {
    TextView contact, save;
    EditText phone, username;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home", MODE_PRIVATE);
        // Built before the layout is inflated, from the stored "lan" value, or an empty string
        // when none is stored. The instance is not kept after onCreate.
        SwitchLocal switchLocal = new SwitchLocal(sharedPreferences.getString("lan", ""), this);
        setContentView(R.layout.activity_user_add);
        // The action bar is replaced by the action_bar2 layout, whose back image just finishes the
        // activity.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar2);
        getSupportActionBar().setElevation(0);
        View view = getSupportActionBar().getCustomView();
        TextView titleTextView = view.findViewById(R.id.action_bar2_title);
        titleTextView.setText("افزودن کاربر");
        ImageView imgback = view.findViewById(R.id.action_bar2_back);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phone = findViewById(R.id.user_add_phone);
        username = findViewById(R.id.user_add_user);
        save = findViewById(R.id.user_add_save);
        contact = findViewById(R.id.user_add_contant);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length() counts characters, so a field holding only spaces passes this check.
                if (phone.length() == 0 || username.length() == 0) {
                    Toast.makeText(getBaseContext(), R.string.toast_7, Toast.LENGTH_SHORT).show();
                } else {
                    adduser();
                }
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the permission is denied, this only requests it under request code 20 and
                // returns without opening the picker.
                if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                    checkPermission(Manifest.permission.READ_CONTACTS, 20);
                } else {
                    // Picking from Phone.CONTENT_URI returns a URI for one phone row, which is why
                    // onActivityResult can read the NUMBER column. Request code 0 is the one
                    // onActivityResult checks.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, 0);
                }
            }
        });
        boolean isAvailable = isNetworkAvailable();
        if (!isAvailable) {
            Internet_Connection con = new Internet_Connection(this);
            con.start();
        }
    }

    public void adduser() {
        // The dialog starts before the request and is ended first in both callbacks, so it closes
        // on success and on failure.
        Loading loading = new Loading(this);
        loading.start();
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home", MODE_PRIVATE);
        // This sets the library-wide parser factory again on every call, but the reply is still
        // read as a raw string and parsed with org.json below.
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        // The body carries the session token, the device token and the typed number; the username
        // field is not sent. Missing tokens go out as empty strings.
        AndroidNetworking.post("https://api.example/api/v1/add_user")
                .addBodyParameter("session_token", sharedPreferences.getString("token", ""))
                .addBodyParameter("device_token", sharedPreferences.getString("device_token", ""))
                .addBodyParameter("mob", phone.getText().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        // The activity finishes before the reply is parsed, so the screen closes
                        // whether the server reports success, reports an error, or sends
                        // unparsable text. The toasts use the base context and can still appear.
                        finish();
                        try {
                            JSONObject APIResponse = new JSONObject(response);
                            // The server wraps its status in an "error" object. A reply lacking it
                            // or its "hasError" key throws JSONException and shows no toast.
                            Boolean errors = APIResponse.getJSONObject("error").getBoolean("hasError"); // JSONObject inside JSONObject
                            if (!errors) {
                                Toast.makeText(getBaseContext(), R.string.ok_4, Toast.LENGTH_SHORT).show();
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
                        // If the error body parses and has "message", that text is shown and then
                        // the generic error1 toast follows, so two toasts appear. A null body
                        // becomes the text "null", which is not a JSON object, so only error1
                        // appears.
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

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // A cancelled pick leaves both fields untouched.
        if (resultCode == RESULT_OK) {
            if (reqCode == 0) {
                Uri contactData = data.getData();
                Cursor c = getBaseContext().getContentResolver().query(contactData, null, null, null, null);
                // An empty cursor leaves both fields as they were, and the cursor is closed in
                // either case.
                if (c.moveToFirst()) {
                    int idx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int idx2 = c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    String num = c.getString(idx);
                    String name = c.getString(idx2);
                    phone.setText(num);
                    username.setText(name);
                }
                c.close();
            }
        }
    }

    public void checkPermission(String permission, int requestCode) {
        // Requests only while still denied. The outcome is delivered to the activity's permission
        // callback with the given requestCode.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {

            // Requesting the permission
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
