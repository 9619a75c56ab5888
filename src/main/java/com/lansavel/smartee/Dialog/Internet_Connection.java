/*
 * Shows a blocking dialog telling the user there is no connection, whose retry button rechecks
 * connectivity through ConnectivityManager. When a connected network is found, the dialog closes
 * and the host activity is recreated; otherwise the tap is ignored and the dialog stays. The
 * context must be an Activity, since the retry handler casts it to one.
 */
package com.lansavel.smartee.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lansavel.smartee.R;

public class Internet_Connection {
    Context context;
    Dialog dialog;

    public Internet_Connection(Context context) {
        this.context = context;

    }

    public void start() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_internet_connection);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView btnRetry = dialog.findViewById(R.id.dialog_internet_connection_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the click does nothing, and because the dialog is not
                // cancelable the user stays here until a check succeeds.
                if (isNetworkAvailable()) {
                    dialog.dismiss();
                    ((Activity) context).recreate();

                }
            }
        });
        dialog.show();
    }

    public void end() {

        dialog.dismiss();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
