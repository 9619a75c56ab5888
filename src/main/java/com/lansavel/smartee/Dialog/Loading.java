/*
 * Shows a full-window loading dialog that the user cannot close with the back button or an outside
 * tap, so the caller must pair start() with end(); calling end() before start() throws because the
 * dialog field is still null.
 */
package com.lansavel.smartee.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lansavel.smartee.R;

public class Loading {


    Context context;
    Dialog dialog;

    public Loading(Context context) {
        this.context = context;

    }

    public void start() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_loding);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    public void end() {

        dialog.dismiss();
    }
}
