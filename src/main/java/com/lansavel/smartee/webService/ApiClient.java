/*
 * Builds the device Retrofit lazily on the first getClient call and returns that same instance
 * afterwards, so smartee.device is read only once. Retrofit rejects a missing address and one that
 * does not end in a slash.
 */
package com.lansavel.smartee.webService;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit that talks to the device on its own hotspot. The device's address comes from
 * the system property smartee.device (e.g. "http://192.168.4.1/"); callbacks arrive on the main
 * thread.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("smartee.device"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
