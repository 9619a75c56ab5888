/*
 * Shows a list of devices in a RecyclerView, one row per ListManagement_Model, with the name, the
 * user count, power and connection icons tinted by state, and either a settings or a remove
 * control depending on isAdmin. Tapping a row stores that device's token and admin flag in the
 * "Smart_Home" preferences and then opens Device. The settings control opens DeviceSetting with
 * the row position. Removing a row asks for confirmation, posts a delete request through sendrec
 * and drops the item from mData straight away, without waiting for the reply. Tapping the power
 * icon posts turn_on or turn_off; on success the holder retints the icon, updates its model, shows
 * a progress bar and opens a web socket, whose open event or a message for the stored device hides
 * the bar again.
 */
package com.lansavel.smartee.Adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.lansavel.smartee.Device;
import com.lansavel.smartee.DeviceSetting;
import com.lansavel.smartee.Dialog.Loading;
import com.lansavel.smartee.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tech.gusavila92.websocketclient.WebSocketClient;

/**
 * Keeps the caller's list itself rather than a copy, so removing a row also removes it from the
 * list the caller passed in.
 */
public class ListManagement_Adapter extends RecyclerView.Adapter<ListManagement_Adapter.ViewHolder> {

    private List<ListManagement_Model> mData;
    private LayoutInflater mInflater;

    private Context context;

    /**
     * One listener serves every row. onBindViewHolder replaces it on each bind, and
     * ViewHolder.onClick reads it on each row tap.
     */
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public ListManagement_Adapter(Context context, List<ListManagement_Model> data ) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; true would add
        // it to parent a second time.
        View view = mInflater.inflate(R.layout.list_management, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // The power icon listener and the toggle callbacks read holder.model, so it must be set
        // before any click. A rebind points it at the new item.
        holder.model = mData.get(position);

        holder.name.setText(holder.model.getName());
        // A removed row's holder is hidden, and may come back for another device.
        holder.itemView.setVisibility(View.VISIBLE);

        // String.valueOf is needed here because setText(int) would treat the count as a string
        // resource id.
        holder.user_count.setText(String.valueOf(holder.model.getUser_count()));

        // Colours are resolved on every bind so each tint below uses the current theme's values.
        int green = ContextCompat.getColor(context,R.color.green);
        int gray = ContextCompat.getColor(context,R.color.gray);
        int red = ContextCompat.getColor(context,R.color.red);

        if (holder.model.isOn){
            holder.isOn.setColorFilter(green, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        else {
            holder.isOn.setColorFilter(gray, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // Admins get the settings control and others get the remove control. INVISIBLE keeps the
        // hidden control's space, so the row layout does not shift between the two cases.
        if (holder.model.isAdmin){
            holder.setting.setVisibility(View.VISIBLE);
            holder.remove.setVisibility(View.INVISIBLE);
        }

        else {
            holder.setting.setVisibility(View.INVISIBLE);
            holder.remove.setVisibility(View.VISIBLE);
        }

        if (holder.model.isConnected){
            holder.isConnected.setColorFilter(green, android.graphics.PorterDuff.Mode.SRC_IN);}
        else{
            holder.isConnected.setColorFilter(red, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // turnOn and turnOff use pos to find the device token in Setting.listManagement_models,
        // not in mData, so the two lists need matching order for the right device to switch.
        holder.pos = position;

        // Removal asks for confirmation in a dialog built fresh on each click.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // With cancel turned off, back presses and taps outside do not close the dialog;
                // only the stop and cancel buttons below do.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_stop);
                // A transparent window background lets only the dialog layout's own shape show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView stop = dialog.findViewById(R.id.dialog_stop_delet);
                TextView cancel = dialog.findViewById(R.id.dialog_stop_cancel);
                TextView title = dialog.findViewById(R.id.dialog_stop_title);
                title.setText(R.string.stop_7);
                stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete request takes its token from holder.model before the item
                        // leaves the list. The row is removed locally whether or not the server
                        // later reports an error.
                        sendrec(holder.model.getDevice_token(),position,holder);
                        // Removes by the position captured when this row was bound.
                        mData.remove(position);
                        notifyItemRemoved(position);
                        // Marking the following rows as changed makes them rebind, so their click
                        // listeners capture their new, lower positions.
                        notifyItemRangeChanged(position, mData.size());
                        holder.itemView.setVisibility(View.GONE);
                        Toast.makeText(context, R.string.ok_8, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        holder.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DeviceSetting.class);
                        intent.putExtra("position",position);
                        context.startActivity(intent);

            }
        });

        // Each bind installs an equivalent listener. It uses the position passed at click time,
        // which comes from getAdapterPosition, and not the position captured at bind time.
        setClickListener(new ItemClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onItemClick(View view, int position) {
                String token;
                boolean isadmin;
                ListManagement_Model listManagement_model = mData.get(position);
                Intent intent = new Intent(context, Device.class);

                intent.putExtra("position",position);

                SharedPreferences preferences = context.getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();


                token = listManagement_model.getDevice_token();
                isadmin = listManagement_model.isAdmin;
                editor.putString("device_token",token);
                editor.putBoolean("isAdmin",isadmin);
                // commit() writes synchronously, so the token and admin flag are stored before
                // startActivity runs below.
                editor.commit();


                // Builds a SwitchLocal from the stored "lan" value and the context before the
                // Device activity is started.
                SwitchLocal switchLocal = new SwitchLocal(preferences.getString("lan", ""), context);
                context.startActivity(intent);
            }
        });


    }

    /**
     * Asks the server to delete the device identified by deviceToken. The loading dialog stays up
     * until either callback fires.
     */
    public void sendrec(String deviceToken ,int position,ViewHolder holder) {

        // The loading dialog is shown here and closed as the first step of either callback, so a
        // parse failure in a callback still closes it.
        Loading loading = new Loading(context);
        loading.start();

        SharedPreferences preferences = context.getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);
        // The parser factory is global to AndroidNetworking and is set again before every request
        // in this adapter.
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        // The session token comes from the "token" preference and is sent with the device token as
        // form body parameters.
        AndroidNetworking.post("https://home-api.example/api/v1/del_device")
                .addBodyParameter("session_token",preferences.getString("token",""))
                .addBodyParameter("device_token",deviceToken)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loading.end();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // The reply is expected as an object whose "error" object holds a
                            // "hasError" flag and, when it is set, a "message" shown to the user.
                            JSONObject err = jsonObject.getJSONObject("error");
                            if (!err.getBoolean("hasError")) {
                                String result = jsonObject.getString("result");
                                if (result.equals("ok")) {

                                }
                            } else {
                                String error = jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        loading.end();
                        Log.d("Response = ", String.valueOf(error.getErrorBody()));
                        JSONObject jsonObject = null;
                        try {
                            // A null error body becomes the text "null", which does not parse as a
                            // JSON object, so control goes to the catch and only the generic toast
                            // appears.
                            jsonObject = new JSONObject(String.valueOf(error.getErrorBody()));
                            String err = jsonObject.getString("message");
                            Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The generic error toast is shown on every failure, even after the
                        // server's own message.
                        Toast.makeText(context, R.string.error1, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView user_count;
        private ImageView isOn;
        private ImageView isConnected;
        private ImageView setting;
        private ImageView remove;
        private ProgressBar progressBar;
        /**
         * One socket per holder, replaced by createWebSocketClient after each successful toggle.
         */
        private WebSocketClient webSocketClient;

        ListManagement_Model model;
        /**
         * Set to "true" or "false" from socket messages whose token matches the stored device
         * token.
         */
        String powerState;

        private int pos;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.list_management_title);
            user_count = itemView.findViewById(R.id.list_management_number);
            isOn = itemView.findViewById(R.id.list_management_power);
            isConnected = itemView.findViewById(R.id.list_management_connection);
            setting = itemView.findViewById(R.id.list_management_setting);
            remove = itemView.findViewById(R.id.list_management_remove);
            progressBar = itemView.findViewById(R.id.device_progress);
            // A tap anywhere on the row goes to onClick at the end of this class, which forwards
            // it to the adapter-wide listener.
            itemView.setOnClickListener(this);


            // The request sent depends on model.isOn, which changes only after the server
            // confirms, so the icon keeps its old meaning until then.
            isOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model.isOn) {
                        turnOff(pos);

                    }
                    else {
                        turnOn(pos);
                    }
                }
            });
        }

        public void turnOff(int pos){
            SharedPreferences preferences = context.getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);
            AndroidNetworking.setParserFactory(new JacksonParserFactory());
            AndroidNetworking.post("https://home-api.example/api/v1/turn_off")
                    .addBodyParameter("session_token", preferences.getString("token",""))
                    .addBodyParameter("device_token", Setting.listManagement_models.get(pos).getDevice_token())
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                JSONObject err = jsonObject.getJSONObject("error");
                                if (!err.getBoolean("hasError")){
                                     // Only the turn-off path shows a confirmation toast; turnOn
                                     // has none.
                                     Toast.makeText(context.getApplicationContext(), "off", Toast.LENGTH_LONG).show();

                                     int color = ContextCompat.getColor(context,R.color.gray);
                                     isOn.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
                                     // Updating the model makes the next tap send turn_on and
                                     // makes a rebind tint the icon gray.
                                     model.setOn(false);

                                     // The bar stays visible until the new socket opens or sends a
                                     // message for the stored device.
                                     progressBar.setVisibility(View.VISIBLE);
                                     // Each successful toggle creates a new client in place of
                                     // the last one, which is closed.
                                     createWebSocketClient();

                                    }


                                 else{
                                    // Reached when hasError is true; shows the server's message
                                    // for the failed switch.
                                    String error = jsonObject.getJSONObject("error").getString("message");
                                    Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Log.d("Response = ", String.valueOf(error.getErrorBody()));
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(String.valueOf(error.getErrorBody()));
                                String err = jsonObject.getString("message");
                                Toast.makeText(context.getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Same failure handling as sendrec: the server message if it parses,
                            // then the generic error toast.
                            Toast.makeText(context.getApplicationContext(), R.string.error1, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * Mirror of turnOff: it posts turn_on, and on success tints the icon green and sets the
         * model on.
         */
        public void turnOn(int pos){
            SharedPreferences preferences = context.getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);
            AndroidNetworking.setParserFactory(new JacksonParserFactory());
            AndroidNetworking.post("https://home-api.example/api/v1/turn_on")
                    .addBodyParameter("session_token", preferences.getString("token",""))
                    .addBodyParameter("device_token",Setting.listManagement_models.get(pos).getDevice_token())
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                JSONObject err = jsonObject.getJSONObject("error");
                                if (!err.getBoolean("hasError")){

                                   int color = ContextCompat.getColor(context,R.color.green);
                                   isOn.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
                                   // Keeps the model in step with the icon, so the next tap on the
                                   // icon sends turn_off.
                                   model.setOn(true);

                                   progressBar.setVisibility(View.VISIBLE);

                                   createWebSocketClient();
                                    }


                                 else{
                                    String error = jsonObject.getJSONObject("error").getString("message");
                                    Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        @Override
                        public void onError(ANError error) {
                            Log.d("Response = ", String.valueOf(error.getErrorBody()));
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(String.valueOf(error.getErrorBody()));
                                String err = jsonObject.getString("message");
                                Toast.makeText(context.getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(context.getApplicationContext(), R.string.error1, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         * Called only after a successful toggle. It swaps in a new socket client and hides the
         * progress bar once the socket opens or reports the stored device.
         */
        public void createWebSocketClient() {
            // Only the newest socket is kept open; the one from the last toggle is closed.
            if (webSocketClient != null) {
                webSocketClient.close();
            }
            // The socket's callbacks run on its own thread, so the progress bar is hidden on the
            // UI thread.
            final Runnable hideProgress = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            };
            URI uri;
            try {
                // If the URI does not parse, the method returns early and no new client is
                // created.
                uri = new URI("wss://ws-us2.pusher.com/app/YOUR_PUSHER_APP_KEY?protocol=7&client=js&version=6.0.3&flash=false");
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return;
            }

            // The subclass supplies the callbacks; nothing is sent or received until connect() is
            // called at the end.
            webSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen() {
                    Log.i("Pusher22", "open");
                    // subscribe to the "device" channel for state updates
                    String channel = "{\"event\":\"pusher:subscribe\",\"data\":{\"auth\":\"\",\"channel\":\"device\"}}";
                    // Subscribes once per connection to the "device" channel, right after the
                    // socket opens.
                    webSocketClient.send(channel);
                    // Opening the socket already hides the bar, before any device message arrives.
                    progressBar.post(hideProgress);
                }

                @Override
                public void onTextReceived(String s) {
                    Log.i("Pusher_received", s);

                    try {
                        JSONObject json1 = new JSONObject(s);
                        // The "data" field is turned to text and parsed again, which works whether
                        // the server sent it as nested JSON text or as an object; "device" is read
                        // the same way.
                        JSONObject data = new JSONObject(json1.get("data").toString());
                        JSONObject power = new JSONObject(data.get("device").toString());
                        Log.i("Pusher", power.get("isOn").toString());
                        // Messages are matched against the device token last saved by a row tap,
                        // not against this holder's own model.
                        SharedPreferences preferences = context.getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);
                        if (power.get("isOn").toString()=="false" && power.get("token").toString().equals(preferences.getString("device_token", ""))) {
                            powerState = "false";
                            progressBar.post(hideProgress);

                          }
                         else if(power.get("isOn").toString()=="true" && power.get("token").toString().equals(preferences.getString("device_token", ""))) {
                            powerState = "true";
                            progressBar.post(hideProgress);

                       }

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                }


                @Override
                public void onBinaryReceived(byte[] data) {
                    // Binary frames, pings and pongs are only logged.
                    Log.i("Pusher", "onBinaryReceived");
                }

                @Override
                public void onPingReceived(byte[] data) {

                    Log.i("Pusher", data.toString());

                }

                @Override
                public void onPongReceived(byte[] data) {
                    Log.i("Pusher", "onPongReceived");
                }

                @Override
                public void onException(Exception e) {
                    // Socket errors are only logged; there is no reconnect, and the bar is hidden
                    // only by onOpen or a matching message.
                    Log.i("Pusher", String.valueOf(e.getMessage()));
                }

                @Override
                public void onCloseReceived() {
                    Log.i("Pusher", "onCloseReceived");
                }
            };
            // connect() returns straight away; the callbacks above run later on the socket's own
            // thread.
            webSocketClient.connect();
        }

        @Override
        public void onClick(View view) {
            // Nothing happens if no listener has been set yet. getAdapterPosition gives the row's
            // current index, which can differ from the position captured at bind time.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

    }

    /**
     * Gets the row at index id directly from mData; an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    ListManagement_Model getItem(int id) {
        return mData.get(id);
    }

    /**
     * Replaces any earlier listener; only the last one set receives row taps.
     */
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
