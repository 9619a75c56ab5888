/*
 * Shows and adds the timers of one socket of a device as a tab, picked by its position from 0 to
 * 3. On creation, and again each time the tab comes into view, getState fetches the device state,
 * keeps its sockets and type, and fills the list through setupRecyclerview. The add button opens a
 * dialog whose controls write the add_* fields; its add button calls changeState. changeState
 * sends those fields with the stored schedules, and on success calls getState again, which also
 * closes the dialog.
 */
package com.lansavel.smartee.tabs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansavel.smartee.Adapter.ListTimerAdapter;
import com.lansavel.smartee.R;
import com.lansavel.smartee.models.ChangeState;
import com.lansavel.smartee.models.GetStateModel;
import com.lansavel.smartee.models.params;
import com.lansavel.smartee.models.schedule;
import com.lansavel.smartee.models.socket2;
import com.lansavel.smartee.models.sockets;
import com.lansavel.smartee.models.sockets2;
import com.lansavel.smartee.webService.ApiClient;
import com.lansavel.smartee.webService.ApiInterface;

import info.androidhive.fontawesome.FontDrawable;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class TimerSocketTab extends Fragment {
    /**
     * The inflated root, which is also the sign that the views exist; setUserVisibleHint only
     * fetches once it is set.
     */
    private View v;
    private RelativeLayout no_item_layer;
    private RecyclerView rec1;
    private SpinKitView spin_kit;
    private FloatingActionButton add;
    private ListTimerAdapter adapter;
    /**
     * Kept so that a successful reload in getState can close the add-timer dialog; it stays null
     * until the add button is first used.
     */
    private Dialog dialog = null;

    /**
     * Values for the next timer, reset each time the dialog opens, set by its controls, and read
     * by changeState when the request is built.
     */
    private String add_action = "on";
    private boolean add_active = false;
    private boolean add_daily = false;
    private int add_hour = 0;
    private int add_min = 0;

    /**
     * The sockets from the latest successful state reply; null until one arrives, which makes
     * changeState do nothing.
     */
    private sockets sockets;
    /**
     * Tab index choosing the socket: 0 for socket1 through 3 for socket4.
     */
    private int position;


    /** For the system, which recreates the tab from its arguments. */
    public TimerSocketTab() {
    }

    /**
     * The position also goes into the arguments, because an instance the system recreates with the
     * empty constructor reads it back only from there.
     */
    public TimerSocketTab(int position) {
        this.position = position;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Read from the arguments, not the field, so that a recreated tab, whose field was never
        // set, gets the right socket.
        position = getArguments().getInt("position");
        v = inflater.inflate(R.layout.fragment_timer_socket_tab, container, false);

        rec1 = v.findViewById(R.id.rec1);
        no_item_layer = v.findViewById(R.id.no_item_layer);
        spin_kit = v.findViewById(R.id.spin_kit);
        add = v.findViewById(R.id.main_add);

        // The plus icon is drawn from a font glyph and tinted white.
        FontDrawable drawable = new FontDrawable(getActivity(), R.string.fa_plus_solid,
                true, false);
        drawable.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        add.setImageDrawable(drawable);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog();
            }
        });

        // The spinner stays visible until this first request returns or fails.
        getState(12);

        return v;
    }

    /**
     * Another tab's changes leave this tab's sockets stale, and a change sends them all back: a
     * tab coming into view fetches them again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView; without the v check, getState would reach for
        // views that do not exist yet.
        if (isVisibleToUser && v != null) {
            getState(12);
        }
    }

    /**
     * Posts the id as the form field "id" to get_state and shows the reply.
     */
    private void getState(int id) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<GetStateModel> call = apiInterface.getState(id);

        call.enqueue(new Callback<GetStateModel>() {
            @Override
            public void onResponse(Call<GetStateModel> call, Response<GetStateModel> response) {
                // A reply that comes after the user has left the screen has nowhere to go.
                if (getActivity() == null) {
                    return;
                }
                // Logs the reply's sockets as indented JSON, only when a body was parsed.
                if (response.body() != null) {
                    Log.e("vggson1234567 => ", "" + new GsonBuilder().setPrettyPrinting().create().toJson(
                            response.body().getResult().getSockets()));
                }

                // Hidden before the status check, so the spinner stops on any reply, even a failed
                // one.
                spin_kit.setVisibility(View.GONE);
                // On status 200 the stored sockets are replaced and the list is rebuilt from them;
                // any other status leaves the old list and the dialog as they were.
                if (response.code() == 200) {

                    int type = response.body().getResult().getType();
                    sockets = response.body().getResult().getSockets();
                    setupRecyclerview(type, sockets);

                    // When this reload follows a successful change, the dialog closes here, so the
                    // user sees it close only once the new timer is listed.
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            }

            @Override
            public void onFailure(Call<GetStateModel> call, Throwable t) {

                spin_kit.setVisibility(View.GONE);
                Log.e("vggson1234567error => ", "" + t);
            }
        });
    }

    /**
     * Builds {"params": {"sockets": ...}}, carrying copies of the current schedule lists plus the
     * new timer, and on success reloads the state.
     */
    private void changeState(int id) {

        // Until the device's state has arrived there are no timers to add to.
        if (this.sockets == null) {
            return;
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // sockets
        params params = new params();
        sockets2 sockets2 = new sockets2();

        socket2 socket1 = new socket2();
        socket2 socket2 = new socket2();
        socket2 socket3 = new socket2();
        socket2 socket4 = new socket2();
        // The position sets how many sockets go into the request: 0 sends socket1, 1 sends socket1
        // and socket2, and 2 or 3 send all four.
        if (position == 0) {

            // A new ArrayList is made so that adding the new timer below leaves the list in
            // this.sockets, which the adapter shows, unchanged.
            socket1.setSchedule(new ArrayList<>(this.sockets.getSocket1().getSchedule()));

            sockets2.setSocket1(socket1);
        } else if (position == 1) {

            socket1.setSchedule(new ArrayList<>(this.sockets.getSocket1().getSchedule()));
            socket2.setSchedule(new ArrayList<>(this.sockets.getSocket2().getSchedule()));

            sockets2.setSocket1(socket1);
            sockets2.setSocket2(socket2);
        } else if (position == 2 || position == 3) {

            socket1.setSchedule(new ArrayList<>(this.sockets.getSocket1().getSchedule()));
            socket2.setSchedule(new ArrayList<>(this.sockets.getSocket2().getSchedule()));
            socket3.setSchedule(new ArrayList<>(this.sockets.getSocket3().getSchedule()));
            socket4.setSchedule(new ArrayList<>(this.sockets.getSocket4().getSchedule()));

            sockets2.setSocket1(socket1);
            sockets2.setSocket2(socket2);
            sockets2.setSocket3(socket3);
            sockets2.setSocket4(socket4);
        }

        params.setSockets(sockets2);

        //schedule
        schedule schedule = new schedule();
        schedule.setHour(add_hour);
        schedule.setMin(add_min);
        schedule.setDaily(String.valueOf(add_daily));
        schedule.setAction(add_action);
        schedule.setActive(String.valueOf(add_active));

        Log.e("vggson1234567a => ", "" + new GsonBuilder().setPrettyPrinting().create().toJson(params.getSockets()));
        // The new timer is appended to the end of the chosen socket's list; for position 2 it goes
        // to socket3, after that socket's existing entries.
        if (position == 0) {
            params.getSockets().getSocket1().getSchedule().add(schedule);
        } else if (position == 1) {

            params.getSockets().getSocket2().getSchedule().add(schedule);
        } else if (position == 2) {

            params.getSockets().getSocket3().getSchedule().add(schedule);
        } else if (position == 3) {

            params.getSockets().getSocket4().getSchedule().add(schedule);
        }

        //add to JsonObject
        JsonObject gsonObject = new JsonObject();
        // toJsonTree builds a tree, so the pretty printing setting does not change what is sent.
        JsonElement el = new GsonBuilder().setPrettyPrinting().create().toJsonTree(params);
        gsonObject.add("params", el);

        Call<ChangeState> call = apiInterface.changeState(gsonObject);

        call.enqueue(new Callback<ChangeState>() {
            @Override
            public void onResponse(Call<ChangeState> call, Response<ChangeState> response) {
                Log.e("vggson1234567 => ", "" + new GsonBuilder().setPrettyPrinting().create().toJson(
                        response.body()));

                // Only status 200 reloads the state, which closes the dialog; a failure or any
                // other status leaves the dialog open with its choices.
                if (response.code() == 200) {

                    getState(12);

                }
            }

            @Override
            public void onFailure(Call<ChangeState> call, Throwable t) {

                Log.e("vggson1234567error => ", "" + t);
            }
        });
    }

    /**
     * Builds a new dialog on every click and replaces the field, so getState closes only the
     * latest one.
     */
    private void setDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_time_picker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //GET BUTTON
        TextView btn_add = dialog.findViewById(R.id.btn_add);
        RadioButton rb_on = dialog.findViewById(R.id.rb_on);
        RadioButton rb_off = dialog.findViewById(R.id.rb_off);
        CheckBox check_box_daily = dialog.findViewById(R.id.check_box_daily);
        CheckBox check_box_active = dialog.findViewById(R.id.check_box_active);

        //GET TIME PICKER
        TimePicker timePicker = dialog.findViewById(R.id.timePicker);
        // In 24-hour view the hour read on add runs from 0 to 23.
        timePicker.setIs24HourView(true); // 24-hour format
        // Reset before the listeners are attached, so choices from an earlier dialog do not carry
        // into this one.
        add_action = "on";
        add_active = false;
        add_daily = false;
        add_hour = 0;
        add_min = 0;
        // Only a button becoming checked writes the action, so the one checked last decides
        // between "on" and "off".
        rb_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    add_action = "on";

                }
            }
        });
        rb_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    add_action = "off";

                }
            }
        });
        check_box_daily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                add_daily = isChecked;
            }
        });
        check_box_active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                add_active = isChecked;
            }
        });

        TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getHour and getMinute exist from API 23; older versions use the deprecated
                // getCurrentHour and getCurrentMinute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // The time is read only at the moment of the press, not tracked as the picker
                    // changes.
                    add_hour = timePicker.getHour();
                    add_min = timePicker.getMinute();
                } else {
                    add_hour = timePicker.getCurrentHour();
                    add_min = timePicker.getCurrentMinute();
                }

                // The dialog stays open here; it is closed by the reload that follows a successful
                // change.
                changeState(123);

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the list from the given state, making a new adapter on each call.
     */
    private void setupRecyclerview(int type, sockets sockets) {

        no_item_layer.setVisibility(View.GONE);

        ArrayList<schedule> schedules = new ArrayList<>();

        // Each loop assigns the same list, so schedules becomes that socket's list when it has
        // entries and stays a new empty list when it has none. Socket 2 is read only when type is
        // not 1, and sockets 3 and 4 only when type is 4. Otherwise the list is empty.
        if (position == 0) {
            for (int i = 0; i < sockets.getSocket1().getSchedule().size(); i++) {
                schedules = sockets.getSocket1().getSchedule();
            }
        } else if (position == 1 && type != 1) {
            for (int i = 0; i < sockets.getSocket2().getSchedule().size(); i++) {
                schedules = sockets.getSocket2().getSchedule();
            }
        } else if (position == 2 && type == 4) {
            for (int i = 0; i < sockets.getSocket3().getSchedule().size(); i++) {
                schedules = sockets.getSocket3().getSchedule();
            }
        } else if (position == 3 && type == 4) {
            for (int i = 0; i < sockets.getSocket4().getSchedule().size(); i++) {
                schedules = sockets.getSocket4().getSchedule();
            }
        }

        // The adapter gets the whole sockets object and the position as well as the chosen list.
        adapter = new ListTimerAdapter(getActivity().getApplicationContext(), getActivity(), schedules,
                sockets, position);

        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The width in dp is pixels divided by density; 1080 px at density 3 gives 360 dp, and 360
        // / 300 rounds to 1 column.
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / 300);

        // The grid is made with a span count of 1.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(),
                1);

        rec1.setLayoutManager(mLayoutManager);
        // The list keeps up to 20 off-screen item views ready to reuse.
        rec1.setHasFixedSize(true);
        rec1.setItemViewCacheSize(20);
        rec1.setDrawingCacheEnabled(true);
        rec1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        rec1.setAdapter(adapter);
        rec1.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

            }
        });

    }
}
