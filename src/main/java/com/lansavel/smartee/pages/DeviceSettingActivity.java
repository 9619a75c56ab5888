/*
 * Shows a device settings menu whose rows either open BasicSettingActivity or open dialogs that
 * send requests through Retrofit, using ApiClient and ApiInterface. When the screen is created it
 * asks the server for device information with the fixed id 11 and stores the mac and firmware
 * version, which the update request sends later. If the update is confirmed before that response
 * arrives, or after it failed, the initial values are sent. Each dialog builder overwrites the
 * shared dialog, txt_ok, txt_cancel and spin_kit fields. Because callbacks touch these fields only
 * when a response arrives, they act on the most recently built dialog.
 */
package com.lansavel.smartee.pages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lansavel.smartee.R;
import com.lansavel.smartee.Splash;
import com.lansavel.smartee.models.GetDeviceInformation;
import com.lansavel.smartee.models.GetStateModel;
import com.lansavel.smartee.models.ResetFactory;
import com.lansavel.smartee.models.UpdateDevice;
import com.lansavel.smartee.models.paramModem;
import com.lansavel.smartee.models.paramsUpdate;
import com.lansavel.smartee.webService.ApiClient;
import com.lansavel.smartee.webService.ApiInterface;

import info.androidhive.fontawesome.FontTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceSettingActivity extends AppCompatActivity {

    private FontTextView back_btn;
    private TextView page_title;
    /**
     * Menu rows: lay3 is hidden, and each of the other four has a click action.
     */
    private RelativeLayout lay1,lay2,lay3,lay4,lay5;
    /**
     * Filled by getDeviceInformation on an HTTP 200 response and read by requestUpdate.
     */
    private String mac = "";
    private String firm_ver = "";
    /**
     * These fields are reassigned by every dialog builder, so they always point to the controls of
     * the latest dialog.
     */
    private TextView txt_ok,txt_cancel;
    private SpinKitView spin_kit;
    private Dialog dialog;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        // title page
        page_title = findViewById(R.id.page_title);
        back_btn = findViewById(R.id.back_btn);
        // The layout provides its own title and back button, so the action bar is hidden below.
        page_title.setText("تنظیمات");
        getSupportActionBar().hide();
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadViews();
        // Fetched at start-up so the mac and firmware values are ready before the user confirms an
        // update.
        getDeviceInformation(11);
    }
    private void loadViews(){
        lay1 = findViewById(R.id.lay1);
        lay2 = findViewById(R.id.lay2);
        lay3 = findViewById(R.id.lay3);
        lay4 = findViewById(R.id.lay4);
        lay5 = findViewById(R.id.lay5);
        // lay3 is hidden and gets no click listener.
        lay3.setVisibility(View.GONE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceSettingActivity.this,BasicSettingActivity.class);
                startActivity(intent);
            }
        });
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog();
            }
        });
        lay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpdateDeviceDialog();
            }
        });
        lay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResetFactoryDialog();
            }
        });
    }
   /**
    * Builds the connect-to-modem dialog. Confirming does not dismiss it, so the user can edit the
    * fields and retry after a failed attempt.
    */
   private void setDialog(){
        dialog = new Dialog(DeviceSettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_connect_to_modem);
        final Window window = dialog.getWindow();
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextInputEditText txt_ssid = dialog.findViewById(R.id.ssid);
        final TextInputEditText txt_password = dialog.findViewById(R.id.password);
        txt_ok = dialog.findViewById(R.id.txt_connect);
        txt_cancel = dialog.findViewById(R.id.txt_cancel);
        spin_kit = dialog.findViewById(R.id.spin_kit);

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read and trimmed at tap time, so edits made right up to the tap
                // are used.
                connectToModem(txt_ssid.getText().toString().trim(),txt_password.getText().toString().trim());
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Builds the update confirmation dialog. Cancel only dismisses it, and the request's callbacks
     * dismiss it when the call finishes.
     */
    private void setUpdateDeviceDialog(){
        dialog = new Dialog(DeviceSettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_update_device);
        final Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_ok = dialog.findViewById(R.id.txt_ok);
        txt_cancel = dialog.findViewById(R.id.txt_cancel);
        spin_kit = dialog.findViewById(R.id.spin_kit);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUpdate(34);
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Builds the factory-reset confirmation dialog, which sends a reset request with the fixed id
     * 12 when confirmed.
     */
    private void setResetFactoryDialog(){
        dialog = new Dialog(DeviceSettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_reset_factory);
        final Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_ok = dialog.findViewById(R.id.txt_ok);
        txt_cancel = dialog.findViewById(R.id.txt_cancel);
        spin_kit = dialog.findViewById(R.id.spin_kit);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestResetFactory(12);
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Shows the dialog's spinner, then sends the reset asynchronously. Any response or failure
     * hides the spinner and dismisses the dialog. Only HTTP 200 sends the user to Splash with a
     * success toast; other codes give no message.
     */
    private void requestResetFactory(int id){
        spin_kit.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.setResetFactory(id).enqueue(new Callback<ResetFactory>() {
            @Override
            public void onResponse(Call<ResetFactory> call, Response<ResetFactory> response) {
                // For a non-success code Retrofit leaves the body null, and Gson prints it as
                // null.
                Log.e("vggson1234567 => ",""+new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                spin_kit.setVisibility(View.GONE);
                int statusCode = response.code();
                dialog.dismiss();
                // Only 200 counts as success, so other 2xx codes are treated like errors.
                if(statusCode==200){
                    Intent intent = new Intent(DeviceSettingActivity.this, Splash.class);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_success_information), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResetFactory> call, Throwable t) {
                spin_kit.setVisibility(View.GONE);
                dialog.dismiss();
                Log.e("vggson1234567error => ",""+t);

            }
        });
    }
    /**
     * Sends the stored mac and firmware version and restarts at Splash on HTTP 200. Any other
     * code, and a network failure, both show the no_updateing_exist message. The id argument is
     * not put into the request.
     */
    private void requestUpdate(int id) {
        spin_kit.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        paramsUpdate params = new paramsUpdate();
        params.setMac(mac);
        params.setFirm_ver(firm_ver);
        JsonObject json_obj = new JsonObject();
        // The request body nests the Gson-serialized paramsUpdate under a params key, giving the
        // shape params followed by the model's fields.
        json_obj.add("params", new GsonBuilder().setPrettyPrinting().create().toJsonTree(params));
        apiInterface.setUpdate(json_obj).enqueue(new Callback<UpdateDevice>() {
            @Override
            public void onResponse(Call<UpdateDevice> call, Response<UpdateDevice> response) {
                Log.e("vggson1234567 => ",""+new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                spin_kit.setVisibility(View.GONE);
                int statusCode = response.code();
                // The dialog is dismissed before the code is checked, so it closes on success and
                // on error alike.
                dialog.dismiss();
                if(statusCode==200){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_success_information), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(DeviceSettingActivity.this, Splash.class);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_updateing_exist), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UpdateDevice> call, Throwable t) {
                spin_kit.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_updateing_exist), Toast.LENGTH_LONG).show();
                dialog.dismiss();
                Log.e("vggson1234567error => ",""+t);

            }
        });

    }
    /**
     * Uses no spinner or dialog and updates only the two fields, so a failure leaves mac and
     * firm_ver at their earlier values and is only logged.
     */
    private void getDeviceInformation(int id){
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getDeviceInformation(id).enqueue(new Callback<GetDeviceInformation>() {
            @Override
            public void onResponse(Call<GetDeviceInformation> call, Response<GetDeviceInformation> response) {
                int statusCode = response.code();
                Log.e("vggson1234567 => ",""+new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                if(statusCode == 200) {

                    // On a 200 response the body is assumed to be present and to carry a result
                    // object.
                    GetDeviceInformation.result res = response.body().getResult();
                    // String.valueOf turns whatever the getters return into text for the
                    // paramsUpdate setters.
                    firm_ver = String.valueOf(res.getFirmware_version());
                    mac = String.valueOf(res.getMac());
                }
            }

            @Override
            public void onFailure(Call<GetDeviceInformation> call, Throwable t) {
                Log.e("d", "done" + t);
            }
        });
    }
    /**
     * Sends the SSID and password nested under a params key. The success toast needs both HTTP 200
     * and a status of 200 inside the body. Any other result only hides the spinner and leaves the
     * dialog open.
     */
    private void connectToModem(String ssid,String password){
        spin_kit.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        paramModem params = new paramModem();
        params.setModem_ssid(ssid);
        params.setModem_pass(password);
        JsonObject json_obj = new JsonObject();
        json_obj.add("params", new GsonBuilder().setPrettyPrinting().create().toJsonTree(params));
        apiInterface.connectToModem(json_obj).enqueue(new Callback<GetStateModel>() {
            @Override
            public void onResponse(Call<GetStateModel> call, Response<GetStateModel> response) {
                Log.e("vggson1234567 => ",""+new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                spin_kit.setVisibility(View.GONE);
                int statusCode = response.code();
                // The HTTP code is checked first, so the body, which Retrofit leaves null on
                // non-success codes, is read only after a 200.
                if(statusCode==200&&response.body().getStatus()==200){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_success_modem), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<GetStateModel> call, Throwable t) {
                spin_kit.setVisibility(View.GONE);
                Log.e("vggson1234567error => ",""+t);

            }
        });
    }
}
