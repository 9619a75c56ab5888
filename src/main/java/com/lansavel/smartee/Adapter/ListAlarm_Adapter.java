/*
 * Shows a list of timed alarms, one row each, with a date, an on/off switch, a repeat icon and a
 * remove button. Each row's data comes from a ListAlarm_Model at the row's position in the list
 * handed to the constructor, which the adapter keeps and edits in place. Confirming removal posts
 * the alarm id to the del_time endpoint and drops the row locally. Flipping a switch stores "on"
 * or "off" in the shared status field and then posts it with the id to edit_time. Both requests
 * send the session and device tokens saved in the "Smart_Home" preferences.
 */
package com.lansavel.smartee.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.lansavel.smartee.Dialog.Loading;
import com.lansavel.smartee.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAlarm_Adapter  extends RecyclerView.Adapter<ListAlarm_Adapter.ViewHolder> {

    /**
     * The list passed in, not a copy; removals are made on it directly, so the caller's list
     * shrinks too.
     */
    private List<ListAlarm_Model> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    /**
     * One value for the whole adapter, written by whichever row's switch fired last and read by
     * sendrec2 right after, so it only holds the state of the current change.
     */
    private String status;

    // data is passed into the constructor
    public ListAlarm_Adapter(Context context, List<ListAlarm_Model> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_alarm_manage, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Captured final so the remove and switch listeners built below use this alarm's id when
        // they run later.
        final ListAlarm_Model list = mData.get(position);
        holder.date.setText(list.getDate());
        // A removed row's holder is hidden, and may come back for another alarm.
        holder.itemView.setVisibility(View.VISIBLE);
        // The listener of the holder's last binding must not send this change for its alarm.
        holder.switchCompat.setOnCheckedChangeListener(null);
        if (list.isActive){
            holder.switchCompat.setChecked(true);
        }else{
            holder.switchCompat.setChecked(false);
        }

        // The repeat icon is tinted with the primary color on every bind, whatever its source
        // drawable color.
        int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        holder.is_daily.setColorFilter(colorPrimary, android.graphics.PorterDuff.Mode.SRC_IN);

        // A value of "0" means the alarm does not repeat and the icon is removed from layout; any
        // other value shows it, and is_daily must not be null here.
        if (list.is_daily.equals("0"))
            holder.is_daily.setVisibility(View.GONE);
        else
            holder.is_daily.setVisibility(View.VISIBLE);

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A dialog with no title and no cancel on back or outside touch, so only its two
                // buttons close it; the transparent window lets the layout draw its own
                // background.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_stop);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView d_delete = dialog.findViewById(R.id.dialog_stop_delet);
                TextView d_cancel = dialog.findViewById(R.id.dialog_stop_cancel);
                TextView d_title = dialog.findViewById(R.id.dialog_stop_title);

                d_title.setText(R.string.stop_6);

                d_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request is started, then the row is removed at once without waiting
                        // for the reply; a server error only shows a toast and does not bring the
                        // row back.
                        sendrec(position, holder, list.getId());
                        mData.remove(position);
                        notifyItemRemoved(position);
                        // Rebinding every row from here to the end gives their listeners new
                        // captured positions; for example after removing position 1 of 4, the old
                        // position 2 now binds as 1.
                        notifyItemRangeChanged(position, mData.size());
                        holder.itemView.setVisibility(View.GONE);
                        Toast.makeText(context, R.string.ok_3, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                d_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        // Attached after setChecked above, so the binding itself runs no row's listener.
        holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    status = "on";
                }else{
                    status = "off";
                }
                sendrec2(position, holder, list.getId());
            }
        });
    }

    /**
     * Removes one alarm on the server by id. The loading dialog is shown for the whole request and
     * closed first in both callbacks.
     */
    public void sendrec(final int position, final ViewHolder holder, String id) {
        final Loading loading = new Loading(context);
        loading.start();
        SharedPreferences shared = context.getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);

        // The parser factory is global to the networking library and is set again before each
        // request.
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://home-hub.example/api/v1/del_time")
                .addBodyParameter("session_token", shared.getString("token",""))
                .addBodyParameter("device_token", shared.getString("device_token",""))

                .addBodyParameter("id", id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // The reply must hold an "error" object with "hasError"; when it is
                            // true, its "message" is shown. A missing key throws a JSONException
                            // that is only printed.
                            boolean hasError = jsonObject.getJSONObject("error").getBoolean("hasError");
                            if (!hasError) {
                                if (jsonObject.getString("result").equals("ok")){
                                }
                            }else{
                                String error = jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(context, error , Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loading.end();
                        Log.d("Response = ", String.valueOf(anError.getErrorBody()));
                        try {
                            // The error body is read for a top-level "message". The generic error
                            // toast below is shown in every case, so a readable message is
                            // followed by a second toast.
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String error = jsonObject.getString("message");
                            Toast.makeText(context, error , Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(context, R.string.error1, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Same flow as sendrec but against edit_time, with the extra "state" parameter taken from
     * status, which the switch listener sets just before calling.
     */
    public void sendrec2(final int position, final ViewHolder holder, String id) {
        final Loading loading = new Loading(context);
        loading.start();
        SharedPreferences shared = context.getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);

        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://home-hub.example/api/v1/edit_time")
                .addBodyParameter("session_token", shared.getString("token",""))
                .addBodyParameter("device_token", shared.getString("device_token",""))

                .addBodyParameter("id", id)
                .addBodyParameter("state", status)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            boolean hasError = jsonObject.getJSONObject("error").getBoolean("hasError");
                            if (!hasError) {
                                if (jsonObject.getString("result").equals("ok")){

                                }
                            }else{
                                String error = jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(context, error , Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loading.end();
                        Log.d("Response = ", String.valueOf(anError.getErrorBody()));
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String error = jsonObject.getString("message");
                            Toast.makeText(context, error , Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(context, R.string.error1, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Counts the live list, so after a removal it already reflects the smaller size.
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView date;
        private ImageView remove;
        private SwitchCompat switchCompat;
        private ImageView is_daily;

        /**
         * Looks up the four row views once per holder; rebinding only changes their content.
         */
        ViewHolder(View itemView) {
            super(itemView);
            remove = itemView.findViewById(R.id.list_alarm_remove);
            date = itemView.findViewById(R.id.list_alarm_date);
            switchCompat = itemView.findViewById(R.id.list_alarm_switch);
            is_daily = itemView.findViewById(R.id.repeat);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while the layout is being updated, and
            // that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    ListAlarm_Model getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for row clicks
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a recycled holder is only
        // reused for a row at the same position.
        return position;
    }
}
