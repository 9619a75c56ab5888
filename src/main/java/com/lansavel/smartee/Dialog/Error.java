/*
 * Shows a modal message dialog with caller-supplied title, description and button text, built on
 * the same layout as the connection dialog. Call start() to create and show it, and end() to close
 * it from code; end() uses the dialog field that start() sets, so calling it first throws a
 * NullPointerException.
 */
package com.lansavel.smartee.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lansavel.smartee.R;

public class Error {

    Context context;
    Dialog dialog;

    public Error(Context context) {
        this.context = context;

    }

    /**
     * Builds a new Dialog on each call and replaces the field, so end() closes only the most
     * recent one.
     */
    public void start(String title, String descrip, String retry) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_internet_connection);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView btnRetry = dialog.findViewById(R.id.dialog_internet_connection_retry);
        TextView titles = dialog.findViewById(R.id.dialog_internet_connection_title);
        TextView description = dialog.findViewById(R.id.dialog_internet_connection_descrip);
        titles.setText(title);
        description.setText(descrip);
        btnRetry.setText(retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    public void end() {

        dialog.dismiss();
    }


}
