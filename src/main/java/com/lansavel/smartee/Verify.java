/*
 * Confirms a phone number with a code that the user types into a square PIN field, and offers to
 * resend the code after a one-minute countdown. The number arrives as the "phone" extra and is
 * shown on screen, while the edit link and back arrow both just close the activity. sendrec posts
 * the number and code. On success it stores the session token and sign-in flags in "Smart_Home",
 * closes the Login screen and opens MainActivity. new_timer hides the retry link while counting
 * down and shows it at the end; retry restarts the timer and calls sendrec2 to request a new code.
 */
package com.lansavel.smartee;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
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
import com.poovam.pinedittextfield.SquarePinField;
import com.lansavel.smartee.Dialog.Internet_Connection;
import com.lansavel.smartee.Dialog.Loading;

import org.json.JSONException;
import org.json.JSONObject;

public class Verify extends AppCompatActivity {
    TextView next,edit,retry,timer,phone_text;
    /**
     * Stays null when the intent carries no extras.
     */
    String phone;
    SquarePinField pin;
    /** The running countdown, cancelled when the screen goes. */
    CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        //region
        getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar2);
        getSupportActionBar().setElevation(0);
        View view =getSupportActionBar().getCustomView();
        TextView titleTextView = view.findViewById(R.id.action_bar2_title);
        titleTextView.setText(R.string.verify_title);
        ImageView imgback=view.findViewById(R.id.action_bar2_back);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //endregion
        //Intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // get returns Object, hence the cast; a non-String "phone" extra would throw
            // ClassCastException here.
            phone = (String) bundle.get("phone");
        }
        //FindView
        edit = findViewById(R.id.verify_edit);
        next = findViewById(R.id.verify_next);
        pin = findViewById(R.id.verify_pin);
        phone_text = findViewById(R.id.verify_phone);
        phone_text.setText(phone);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits whatever is in the PIN field, with no length check before the request.
                sendrec();

            }
        });
        timer = findViewById(R.id.verify_timer);
        retry = findViewById(R.id.verify_retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is visible only after a countdown has finished, so replacing
                // countDownTimer here does not leave a running timer behind. The countdown
                // restarts before the new code is requested.
                new_timer(timer, retry);
                sendrec2();
            }
        });
        // The first countdown starts with the screen, so retry stays hidden for the first minute.
        new_timer(timer,retry);
        boolean isAvailable = isNetworkAvailable();
        if (!isAvailable) {
            Internet_Connection con = new Internet_Connection(this);
            con.start();
        }

    }

    public void sendrec() {
        Loading loading = new Loading(this);
        loading.start();
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://api.example/api/v1/mob_verify")
                .addBodyParameter("mob", phone)
                .addBodyParameter("code", pin.getText().toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject APIResponse = new JSONObject(response);
                            // hasError is turned into its string form and compared with "false". A
                            // missing key throws JSONException, and nothing is shown.
                            String result = String.valueOf(APIResponse.getJSONObject("error").getBoolean("hasError"));
                            if (result.equals("false")) {
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                // On success the phone number, isUser set to true and the session
                                // token are saved, and lan is written as fa in the branch below.
                                SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("phone",phone);
                                editor.putBoolean("isUser", true);
                                if(sharedPreferences.getString("lan","")=="")
                                {
                                    editor.putString("lan","fa");
                                }
                                editor.putString("token",APIResponse.getJSONObject("result").getString("session_token"));
                                // commit writes synchronously, so the values are saved before
                                // MainActivity is started.
                                editor.commit();

                                // Closes the screen returned by Login.getInstance() before opening
                                // MainActivity and finishing this one.
                                Login.getInstance().finish();
                                startActivity(intent);
                                finish();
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
                        Log.d("Response = ",String.valueOf(error.getErrorBody()));
                        try {
                            JSONObject APIResponse = new JSONObject(String.valueOf(error.getErrorBody()));
                            String errorMessage = APIResponse.getString("message");
                            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Asks the server to send a new code to the same number. A reply without an error shows
     * nothing; only a reported error is toasted.
     */
    public void sendrec2() {
        Loading loading = new Loading(this);
        loading.start();
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://api.example/api/v1/get_mob_code")
                .addBodyParameter("mob", phone)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        try {
                            JSONObject APIResponse = new JSONObject(response);
                            Boolean hasError = APIResponse.getJSONObject("error").getBoolean("hasError");
                            if (hasError) {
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
                        Log.d("Response = ",String.valueOf(error.getErrorBody()));
                        try {
                            JSONObject APIResponse = new JSONObject(String.valueOf(error.getErrorBody()));
                            String errorMessage = APIResponse.getString("message");
                            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();
                    }
                });
    }
    public void new_timer(final TextView timerTextView, final TextView button) {
        button.setVisibility(View.GONE);
        timerTextView.setVisibility(View.VISIBLE);
        // Runs for 60000 ms with a tick every 10 ms, so the label is rewritten about a hundred
        // times a second although it changes only once a second.
        countDownTimer = new CountDownTimer(60000, 10) {
            public void onTick(long millisUntilFinished) {
                // Example: with 60000 ms left, minute is 1 and the label reads 1:00. With 59990 ms
                // left, minute is 0 and second is 59, shown as 59; at 5400 ms it shows 5, since
                // seconds are not zero-padded.
                long minute = (millisUntilFinished / (60 * 1000)) % 60;
                long second = (millisUntilFinished / 1000) % 60;

                String sec = "" + second;
                if (minute == 1) {
                    sec = "1:00";
                }
                               timerTextView.setText(getString(R.string.time_1)+sec+getString(R.string.sec));
            }

            public void onFinish() {
                // Any exception thrown while swapping the two views after the countdown ends is
                // caught and ignored.
                try {
                    timerTextView.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                }
            }
        }.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown still running when the screen closes, so onTick and onFinish no longer
        // touch its views.
        countDownTimer.cancel();
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network gives null, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
