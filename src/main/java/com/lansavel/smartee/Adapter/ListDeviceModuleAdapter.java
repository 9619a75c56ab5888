/*
 * Lists the switchable modules of one device as rows that are green when on and gray when off.
 * Tapping a row builds a request that carries stored socket schedules plus the new state for the
 * tapped socket and sends it through the Retrofit client. Only a reply with HTTP 200 flips that
 * entry's status in the list and redraws all rows. The sockets object given to the constructor
 * supplies the schedules and is only read here.
 */
package com.lansavel.smartee.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansavel.smartee.R;
import com.lansavel.smartee.models.ChangeState;
import com.lansavel.smartee.models.DeviceInfo;
import com.lansavel.smartee.models.params;
import com.lansavel.smartee.models.socket2;
import com.lansavel.smartee.models.sockets;
import com.lansavel.smartee.models.sockets2;
import com.lansavel.smartee.webService.ApiClient;
import com.lansavel.smartee.webService.ApiInterface;

import info.androidhive.fontawesome.FontTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListDeviceModuleAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DeviceInfo> deviceInfos;
    private sockets sockets;


    public ListDeviceModuleAdapter(Context context, Activity activity, sockets sockets, ArrayList<DeviceInfo> deviceInfos) {
        this.context = context;
        this.activity = activity;
        this.deviceInfos = deviceInfos;
        this.sockets = sockets;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_device_info, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Rows are labelled with the fixed text and the 1-based position, for example position
            // 2 gives 3, plus "-" and the name when it is not empty; a null name throws.
            if (deviceInfos.get(position).getName().equals("")) {
                myViewHolder.txt_name.setText("ماژول شماره " + (position + 1));
            } else {
                myViewHolder.txt_name.setText("ماژول شماره " + (position + 1) + "-" + deviceInfos.get(position).getName());
            }
            // Only the exact value "off" is drawn as off; any other status, including an unknown
            // one, gets the green "on" look.
            if (deviceInfos.get(position).getStatus().equals("off")) {
                myViewHolder.fa_power.setTextColor(activity.getResources().getColor(R.color.color_666));
                myViewHolder.txt_name.setTextColor(activity.getResources().getColor(R.color.color_666));
                myViewHolder.main_layout.setBackground(activity.getResources().getDrawable(R.drawable.background_with_shadow));
            } else {
                myViewHolder.fa_power.setTextColor(activity.getResources().getColor(R.color.green));
                myViewHolder.txt_name.setTextColor(activity.getResources().getColor(R.color.green));
                myViewHolder.main_layout.setBackground(activity.getResources().getDrawable(R.drawable.background_with_shadow_on));
            }
        }
    }

    @Override
    public int getItemCount() {
        return deviceInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txt_name;
        private FontTextView fa_power;
        private RelativeLayout main_layout;

        public MyViewHolder(View itemView) {
            super(itemView);

            txt_name = itemView.findViewById(R.id.txt_name);
            fa_power = itemView.findViewById(R.id.fa_power);
            main_layout = itemView.findViewById(R.id.main_layout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Flips the tapped module: "on" sends "off", and any other status sends "on".
            if (deviceInfos.get(getAdapterPosition()).getStatus().equals("on")) {
                changeState(getPosition(), "off");
            } else {
                changeState(getPosition(), "on");

            }

        }

        /**
         * Builds the body, sends it asynchronously and updates local state only in the callback,
         * so the row keeps its old look until the reply arrives.
         */
        private void changeState(final int position, String status) {

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            params params = new params();

            // carry over the existing schedules of all sockets up to the one being switched
            sockets2 sockets2 = new sockets2();
            socket2 socket1= new socket2();
            socket2 socket2= new socket2();
            socket2 socket3= new socket2();
            socket2 socket4= new socket2();

            // Position 0 carries socket 1's schedule and position 1 carries sockets 1 and 2; the
            // socket objects read in each branch must not be null.
            if(position == 0) {
                socket1.setSchedule(sockets.getSocket1().getSchedule());
                sockets2.setSocket1(socket1);
            }else if(position == 1) {
                socket1.setSchedule(sockets.getSocket1().getSchedule());
                socket2.setSchedule(sockets.getSocket2().getSchedule());
                sockets2.setSocket1(socket1);
                sockets2.setSocket2(socket2);
            }
            else  if(position == 2 || position==3) {
                socket1.setSchedule(sockets.getSocket1().getSchedule());
                socket2.setSchedule(sockets.getSocket2().getSchedule());
                socket3.setSchedule(sockets.getSocket3().getSchedule());
                socket4.setSchedule(sockets.getSocket4().getSchedule());
                sockets2.setSocket1(socket1);
                sockets2.setSocket2(socket2);
                sockets2.setSocket3(socket3);
                sockets2.setSocket4(socket4);
            }

            params.setSockets(sockets2);

            // The state is set on the same socket2 objects placed above, so only the tapped socket
            // gets a state field.
            if (position == 0) {
                params.getSockets().getSocket1().setState(status);
            } else if (position == 1) {
                params.getSockets().getSocket2().setState(status);
            } else if (position == 2) {
                params.getSockets().getSocket3().setState(status);
            } else if (position == 3) {
                params.getSockets().getSocket4().setState(status);
            }

            // The body sent is a JSON object whose single key "params" holds the Gson tree of the
            // params object.
            JsonObject jsonObject = new JsonObject();
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonElement jsonElement = gson.toJsonTree(params);
            jsonObject.add("params", jsonElement);

            Call<ChangeState> call = apiService.changeState(jsonObject);
            call.enqueue(new Callback<ChangeState>() {
                @Override
                public void onResponse(Call<ChangeState> call, Response<ChangeState> response) {
                    Log.e("vggson1234567 => ", "" + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                    // Only HTTP 200 flips the local status. Other codes and failures leave the row
                    // as it was. The module is the one tapped, whatever row the holder shows now.
                    if (response.code() == 200) {
                        if (deviceInfos.get(position).getStatus().equals("on")) {
                            deviceInfos.get(position).setStatus("off");
                        } else {
                            deviceInfos.get(position).setStatus("on");
                        }

                        // Passes back the same list, which redraws every row so the flipped color
                        // appears.
                        setItems(deviceInfos);
                    }
                }

                @Override
                public void onFailure(Call<ChangeState> call, Throwable t) {
                    Log.e("vggson1234567error => ", "" + t);
                }
            });
        }

    }

    /**
     * Replaces the list reference and redraws every row; calling it with the list already held
     * still forces a full redraw.
     */
    public void setItems(ArrayList<DeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
        notifyDataSetChanged();
    }
}
