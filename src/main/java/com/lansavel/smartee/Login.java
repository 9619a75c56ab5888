/*
 * First screen of sign-in. It takes a phone number, asks the server to send a code for it via
 * get_mob_code, and on success opens Verify with the number in the "phone" extra. When the
 * "isUser" flag in the "Smart_Home" preferences is already true, it starts MainActivity and
 * finishes instead. A static field keeps the most recently created instance, and getInstance
 * exposes it to other code.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.lansavel.smartee.Dialog.Internet_Connection;
import com.lansavel.smartee.Dialog.Loading;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity{

    private TextView next;
    private EditText editText;

    /**
     * Set in every onCreate and never cleared here, so it points to the latest Login created, or
     * is null before the first one.
     */
    static Login login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar1);
        getSupportActionBar().setElevation(0);

        login = this;

        // This check comes before the isUser check, so the no-connection dialog can appear even
        // when the screen is about to forward to MainActivity.
        if (!isNetworkAvailable()){
            new Internet_Connection(Login.this).start();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home",MODE_PRIVATE);

        // Forwarding does not return early: the rest of onCreate still runs and wires the views of
        // this finishing activity.
        if(sharedPreferences.getBoolean("isUser",false) == true){
            Intent intent = new Intent(getBaseContext(),MainActivity.class);
            startActivity(intent);
            finish();
        }
        next = findViewById(R.id.login_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendrec();
            }
        });

        editText = findViewById(R.id.login_phone);


    }

    public void sendrec(){
        Loading loading = new Loading(Login.this);
        loading.start();

        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        // The phone text is sent exactly as typed, with no check on it here, so an empty field is
        // sent as well.
        AndroidNetworking.post("https://homeapi.example/api/v1/get_mob_code")
                .addBodyParameter("mob",editText.getText().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getJSONObject("error").getBoolean("hasError")){
                                // Login is not finished at this point, so going back from Verify
                                // returns to this screen with the number still filled in.
                                Intent intent = new Intent(Login.this,Verify.class);
                                intent.putExtra("phone",editText.getText().toString());
                                startActivity(intent);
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


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns null until a Login has gone through onCreate.
     */
    public static Login getInstance(){
        return login;
    }

}
