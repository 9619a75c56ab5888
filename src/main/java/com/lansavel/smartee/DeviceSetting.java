/*
 * Shows and edits one device taken from the shared listManagement_models list, picked by the
 * "position" intent extra, through a remote HTTP API. onCreate sets up the custom action bar,
 * reads the position, fills the name field from the list, and calls get_dev_info at once to fill
 * the MAC and firmware fields and set whether the update button can be tapped. The save,
 * cancel-dialog and update buttons lead to saveChanges, removeDevice and update. Each of these
 * posts form parameters with the session token from the "Smart_Home" preferences, keeps a Loading
 * spinner up until its callback runs, and shows server error messages in a toast. The position
 * field must be set before any of these calls, because each one indexes listManagement_models with
 * it.
 */
package com.lansavel.smartee;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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

import static com.lansavel.smartee.Adapter.Setting.listManagement_models;

public class DeviceSetting extends AppCompatActivity {

    /**
     * Bound to views in onCreate; the save button requires pass and pass2 to hold the same text
     * before anything is sent.
     */
    EditText name,pass,pass2,ssid,mac,ver;
    TextView save,cancel,update;
    Dialog dialog,removeDialog;

    /**
     * Index into listManagement_models for the device being edited; it stays 0 when the intent has
     * no extras, so the first device in the list is used then.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_setting);

        SharedPreferences preferences = getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);
        SwitchLocal switchLocal = new SwitchLocal(preferences.getString("lan", ""),DeviceSetting.this);

        // Replaces the default action bar with a custom layout; its back arrow only finishes this
        // activity.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar2);
        getSupportActionBar().setElevation(0);
        View view1 = getSupportActionBar().getCustomView();
        TextView textView1 = view1.findViewById(R.id.action_bar2_title);
        textView1.setText(R.string.device_setting_title);
        ImageView back1 = view1.findViewById(R.id.action_bar2_back);
        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // bundle.get returns an Object, and the cast unboxes it, so the extra must be an
            // Integer stored under "position".
            position = (int) bundle.get("position");
        }

        // Created once and reused only for the success dialog in saveChanges().
        dialog = new Dialog(DeviceSetting.this);


        name = findViewById(R.id.device_setting_name);
        pass = findViewById(R.id.device_setting_pass);
        pass2 = findViewById(R.id.device_setting_pass2);
        ssid = findViewById(R.id.device_setting_ssid);
        save = findViewById(R.id.device_setting_save);
        cancel = findViewById(R.id.device_setting_cancel);
        mac = findViewById(R.id.mac);
        ver = findViewById(R.id.version);
        update = findViewById(R.id.update);




        // This dialog is made anew each time the cancel button is tapped, as a window feature can
        // only be requested before content is set. Its confirm action removes the device rather
        // than leaving the screen.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                removeDialog = new Dialog(DeviceSetting.this);
                removeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                removeDialog.setCancelable(false);
                removeDialog.setContentView(R.layout.dialog_stop);
                removeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView delete = removeDialog.findViewById(R.id.dialog_stop_delet);
                TextView cancel = removeDialog.findViewById(R.id.dialog_stop_cancel);
                TextView title = removeDialog.findViewById(R.id.dialog_stop_title);

                title.setText(R.string.stop_7);

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The removal request is asynchronous, so the dialog closes at once while
                        // the spinner from removeDevice() shows progress.
                        removeDevice();
                        removeDialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog.dismiss();
                    }
                });
                removeDialog.show();
            }
        });


        // The index must be valid for the list at this point, or get throws
        // IndexOutOfBoundsException before any request is made.
        name.setText(listManagement_models.get(position).getName());

        name.setHint(R.string.device_setting_5);
        pass.setHint(R.string.device_setting6);
        pass2.setHint(R.string.device_setting_7);
        ssid.setHint(R.string.device_setting_8);


        // Runs on every creation of the screen, whatever the network state; the update button's
        // clickability and background come from its reply.
        get_dev_info();


        update.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                update();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pas1 = pass.getText().toString();
                String pas2 = pass2.getText().toString();

                // Checks run in this order, so an empty name wins over a password mismatch. For
                // example, name "" with passwords "a" and "b" shows only toast_5, while name
                // "Lamp" with "a" and "b" shows toast_6. Two empty passwords count as equal, and
                // the save goes ahead with an empty passwd.
                if(name.length() !=0 && pas1.equals(pas2)){
                    saveChanges();
                }else if(name.length() ==0){
                    Toast.makeText(getBaseContext(),R.string.toast_5,Toast.LENGTH_SHORT).show();
                }else if(!pas1.equals(pas2)){
                    Toast.makeText(getBaseContext(),R.string.toast_6,Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This check runs after the listeners are wired and after get_dev_info has already been
        // sent, so it only warns the user.
        if (!isNetworkAvailable()){
            new Internet_Connection(DeviceSetting.this).start();
        }
    }

    /**
     * Posts the edited name, SSID and password together with the stored phone and session token.
     * On success it shows the shared dialog, whose OK button leaves the screen; on failure it
     * shows the server's message.
     */
    public void saveChanges(){
        Loading loading = new Loading(DeviceSetting.this);
        loading.start();

        SharedPreferences preferences = getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);

        // Set again before each request in this activity; the reply is still read as a raw string
        // and parsed with org.json.
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://homeapi.example/api/v1/chng")
                .addBodyParameter("device_token",listManagement_models.get(position).getDevice_token())
                .addBodyParameter("name",name.getText().toString())
                .addBodyParameter("ssid",ssid.getText().toString())
                .addBodyParameter("passwd",pass.getText().toString())
                .addBodyParameter("mob",preferences.getString("phone",""))
                .addBodyParameter("session_token",preferences.getString("token",""))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is closed before parsing, so it also closes when the reply
                        // is not valid JSON.
                        loading.end();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Expects a reply shaped like
                            // {"error":{"hasError":bool,"message":...}}. A missing key throws
                            // JSONException, which is only printed, so the user then sees nothing.
                            if (!jsonObject.getJSONObject("error").getBoolean("hasError")){

                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.dialog_ok);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                TextView ok = dialog.findViewById(R.id.dialog_ok_but);
                                TextView title = dialog.findViewById(R.id.dialog_ok_title);
                                TextView desc = dialog.findViewById(R.id.dialog_ok_descrip);

                                title.setText(R.string.ok_7);
                                desc.setText(R.string.ok_6);
                                ok.setText(R.string.ok_5);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Finishing first still lets the dismiss run, because the
                                        // window is torn down only after this handler returns.
                                        finish();
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();

                            }else{
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        loading.end();
                        Log.d("Response = ",String.valueOf(anError.getErrorBody()));
                        try {
                            // When the error has no body, String.valueOf yields "null". That text
                            // fails to parse here, so only the generic toast below appears.
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String message = jsonObject.getString("message");
                            Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Shown for every network error, after the server's own message when one
                        // could be parsed.
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Asks the server to delete the device, using the session token and the device token from the
     * list. On success it shows ok_8 and closes the screen; the local list is not changed here.
     */
    public void removeDevice(){
        Loading loading = new Loading(DeviceSetting.this);
        loading.start();

        SharedPreferences preferences = getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);

        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://homeapi.example/api/v1/remove_device")
                .addBodyParameter("session_token",preferences.getString("token",""))
                .addBodyParameter("device_token",listManagement_models.get(position).getDevice_token())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getJSONObject("error").getBoolean("hasError")){

                                Toast.makeText(getBaseContext(),R.string.ok_8,Toast.LENGTH_SHORT).show();
                                // Returns to the previous screen once the server confirms the
                                // removal.
                                finish();
                            }else{
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        loading.end();
                        Log.d("Response = ",String.valueOf(anError.getErrorBody()));
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String message = jsonObject.getString("message");
                            Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /////////////////////////get dev info///////////////////////
    public void get_dev_info(){
        // Fetches MAC, firmware version and update status for the device and writes them into the
        // read-only fields. It uses the same spinner, reply shape and error toasts as the other
        // requests.
        Loading loading = new Loading(DeviceSetting.this);
        loading.start();

        SharedPreferences preferences = getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);

        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://homeapi.example/api/v1/get_dev_info")
                .addBodyParameter("device_token",listManagement_models.get(position).getDevice_token())
                .addBodyParameter("session_token",preferences.getString("token",""))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (!jo.getJSONObject("error").getBoolean("hasError")){


                                // On success, "result" must hold the keys "mac", "firmware_ver"
                                // and "need_update", or a JSONException skips the remaining field
                                // updates.
                                JSONObject result = jo.getJSONObject("result");

                                mac.setText(result.getString("mac"));
                                ver.setText(result.getString("firmware_ver"));

                                // Only the exact string "yes" enables updating; any other value,
                                // such as "no" or "Yes", disables the button.
                                if (result.getString("need_update").equals("yes")){

                                    update.setClickable(true);
                                }else{
                                    update.setClickable(false);

                                    // getDrawable(int) on a Context needs API 21, so on older
                                    // devices the button is disabled but keeps its normal look.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        update.setBackground(getDrawable(R.drawable.button6));
                                    }

                                }

                            }else{
                                String message = jo.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loading.end();
                        Log.d("Response = ",String.valueOf(anError.getErrorBody()));
                        try {
                            JSONObject jo = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String message = jo.getString("message");
                            Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Asks the server to start a firmware update for the device. In both the success and the error
     * branch, the message from the reply's "error" object is shown in a toast.
     */
    public void update(){
        Loading loading = new Loading(DeviceSetting.this);
        loading.start();

        SharedPreferences preferences = getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);

        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://homeapi.example/api/v1/update_firmware")
                .addBodyParameter("device_token",listManagement_models.get(position).getDevice_token())
                .addBodyParameter("session_token",preferences.getString("token",""))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (!jo.getJSONObject("error").getBoolean("hasError")){


                                JSONObject result = jo.getJSONObject("result");


                                String message = jo.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();

                            }else{
                                String message = jo.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loading.end();
                        Log.d("Response = ",String.valueOf(anError.getErrorBody()));
                        try {
                            JSONObject jo = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String message = jo.getString("message");
                            Toast.makeText(getBaseContext(),message,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns true only when an active network exists and reports connected; getActiveNetworkInfo
     * returns null when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
