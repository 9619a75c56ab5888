/*
 * Serves only as a hop: it starts Login and finishes at once, so Back from Login does not return
 * to this empty screen.
 */
package com.lansavel.smartee;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. It opens Login, which sends a returning user on to MainActivity, and closes
 * itself. pages.DeviceSettingActivity starts it again after a factory reset or an update.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Splash.this, Login.class));
        finish();
    }
}
