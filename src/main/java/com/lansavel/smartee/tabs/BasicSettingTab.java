/*
 * Shows one of three device-settings pages in a tabbed host, chosen by the "position" argument: 0
 * edits the hotspot name, MAC and firmware fields, 1 sets a new hotspot password, and 2 renames
 * the device's sockets. onCreateView inflates the page, binds its views and save handler, then
 * fetches the device record through Retrofit. The reply fills the shared result and socket_type
 * fields and the visible widgets. A save copies the edited text into result, and
 * setDeviceInformation builds a request from result and opens WifiNetworkActivity on HTTP 200. No
 * save request is sent until the fetch has filled result.
 */
package com.lansavel.smartee.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lansavel.smartee.R;
import com.lansavel.smartee.models.GetDeviceInformation;
import com.lansavel.smartee.models.paramsInformation;
import com.lansavel.smartee.pages.WifiNetworkActivity;
import com.lansavel.smartee.webService.ApiClient;
import com.lansavel.smartee.webService.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance serves exactly one page, so the view fields of the other two pages stay null in
 * it.
 */
public class BasicSettingTab extends Fragment {

    /**
     * Root of the inflated page; the loadView methods look up their children in it, and it stays
     * null when position is outside 0 to 2.
     */
    private View v = null;

    /**
     * Only page 2 binds these rows; the fetch reply makes as many of them visible as socket_type
     * reports.
     */
    private RelativeLayout lay_1, lay_2, lay_3, lay_4;
    private TextView txt_save;
    private TextInputEditText socket1, socket2, socket3, socket4;
    private TextInputEditText device_name, mac, version, new_password, new_password_repeat;
    // Number of sockets on the device (1, 2 or 4)
    private int socket_type = 2;
    /**
     * Selects the page: 0, 1 or 2.
     */
    private int position;

    /**
     * Last device record from the server, null until a fetch returns 200; the save handlers edit
     * it in place and setDeviceInformation reads from it.
     */
    GetDeviceInformation.result result;

    /** For the system, which recreates the page from its arguments. */
    public BasicSettingTab() {
    }

    /**
     * The position also goes into the arguments bundle, because a fragment recreated by the system
     * through the empty constructor has only that bundle.
     */
    public BasicSettingTab(int i) {
        position = i;
        Bundle arguments = new Bundle();
        arguments.putInt("position", i);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments rather than the field so that a recreated instance gets the same
        // page.
        position = getArguments().getInt("position");

        // Any other position inflates nothing, leaves v null and returns null.
        if (position == 0) {
            v = inflater.inflate(R.layout.fragment_basic_setting_tab1, container, false);
            loadView1();
        } else if (position == 1) {
            v = inflater.inflate(R.layout.fragment_basic_setting_tab2, container, false);
            loadView2();
        } else if (position == 2) {
            v = inflater.inflate(R.layout.fragment_basic_setting_tab3, container, false);
            loadView3();
        }

        // Runs after the views are bound so the callback can fill them; every page asks for id 1.
        getDeviceInformation(1);

        return v;
    }


    /**
     * Fetches the device record asynchronously; Retrofit on Android delivers the callback on the
     * main thread, so it may touch the widgets directly.
     */
    private void getDeviceInformation(int id) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<GetDeviceInformation> call = apiInterface.getDeviceInformation(id);
        call.enqueue(new Callback<GetDeviceInformation>() {
            @Override
            public void onResponse(Call<GetDeviceInformation> call, Response<GetDeviceInformation> response) {
                // The status code is logged at error level for every reply.
                int statusCode = response.code();
                Log.e("vggson1234567 => ", "" + statusCode);
                // Any other code leaves result as it was, so the save buttons on pages 0 and 2
                // stay inert if no earlier fetch succeeded.
                if (statusCode == 200) {
                    result = response.body().getResult();
                    // Overwrites the default of 2 with the device's count before the page branch,
                    // so later saves use the device value.
                    socket_type = result.getType();
                    if (position == 0) {
                        device_name.setText(String.valueOf(result.getHotspot_ssid()));
                        version.setText(String.valueOf(result.getFirmware_version()));
                        mac.setText(String.valueOf(result.getMac()));
                    } else if (position == 2) {
                        // Only rows up to the reported count are shown and filled: type 2 shows
                        // rows 1 and 2, and a type other than 1, 2 or 4 shows none. Page 1 gets
                        // nothing, so its password fields start blank.
                        if (socket_type == 1) {
                            lay_1.setVisibility(View.VISIBLE);
                            socket1.setVisibility(View.VISIBLE);
                            socket1.setText(result.getSockets().getSocket1().getName());
                        } else if (socket_type == 2) {
                            lay_1.setVisibility(View.VISIBLE);
                            lay_2.setVisibility(View.VISIBLE);
                            socket1.setVisibility(View.VISIBLE);
                            socket2.setVisibility(View.VISIBLE);
                            socket1.setText(result.getSockets().getSocket1().getName());
                            socket2.setText(result.getSockets().getSocket2().getName());
                        } else if (socket_type == 4) {
                            lay_1.setVisibility(View.VISIBLE);
                            lay_2.setVisibility(View.VISIBLE);
                            lay_3.setVisibility(View.VISIBLE);
                            lay_4.setVisibility(View.VISIBLE);
                            socket1.setVisibility(View.VISIBLE);
                            socket2.setVisibility(View.VISIBLE);
                            socket3.setVisibility(View.VISIBLE);
                            socket4.setVisibility(View.VISIBLE);
                            socket1.setText(result.getSockets().getSocket1().getName());
                            socket2.setText(result.getSockets().getSocket2().getName());
                            socket3.setText(result.getSockets().getSocket3().getName());
                            socket4.setText(result.getSockets().getSocket4().getName());
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<GetDeviceInformation> call, Throwable t) {
                // A network failure is only logged; result and the widgets keep their previous
                // state.
                Log.e("d", "done" + t);
            }
        });
    }

    /**
     * Builds the request from result, not from the widgets, so callers must copy edits into result
     * first. It carries only socket names, hotspot password and hotspot SSID; MAC and firmware
     * version changed on page 0 are not part of it.
     */
    private void setDeviceInformation() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        paramsInformation paramsInformation = new paramsInformation();
        paramsInformation.sockets sockets = new paramsInformation.sockets();

        // socket_type picks how many names are copied: 4 copies socket1 to socket4, while any
        // value other than 1, 2 or 4 leaves the sockets object empty.
        if (socket_type == 1) {
            paramsInformation.socket socket = new paramsInformation.socket();
            socket.setName(result.getSockets().getSocket1().getName());
            sockets.setSocket1(socket);
        } else if (socket_type == 2) {
            paramsInformation.socket socket = new paramsInformation.socket();
            paramsInformation.socket socket2 = new paramsInformation.socket();
            socket.setName(result.getSockets().getSocket1().getName());
            socket2.setName(result.getSockets().getSocket2().getName());
            sockets.setSocket1(socket);
            sockets.setSocket2(socket2);
        } else if (socket_type == 4) {
            paramsInformation.socket socket = new paramsInformation.socket();
            paramsInformation.socket socket2 = new paramsInformation.socket();
            paramsInformation.socket socket3 = new paramsInformation.socket();
            paramsInformation.socket socket4 = new paramsInformation.socket();
            socket.setName(result.getSockets().getSocket1().getName());
            socket2.setName(result.getSockets().getSocket2().getName());
            socket3.setName(result.getSockets().getSocket3().getName());
            socket4.setName(result.getSockets().getSocket4().getName());
            sockets.setSocket1(socket);
            sockets.setSocket2(socket2);
            sockets.setSocket3(socket3);
            sockets.setSocket4(socket4);
        }

        paramsInformation.setSockets(sockets);
        paramsInformation.setHotspot_pass(result.getHotspot_pass());
        paramsInformation.setHotspot_ssid(result.getHotspot_ssid());

        JsonObject object = new JsonObject();
        // Gson turns the params object into a JSON tree, which is nested under the key "params" in
        // the body passed to changeDeviceInformation.
        object.add("params", new GsonBuilder().setPrettyPrinting().create().toJsonTree(paramsInformation));

        Call<GetDeviceInformation> call = apiInterface.changeDeviceInformation(object);
        call.enqueue(new Callback<GetDeviceInformation>() {
            @Override
            public void onResponse(Call<GetDeviceInformation> call, Response<GetDeviceInformation> response) {
                int statusCode = response.code();
                Log.e("vggson1234567 => ", "" + statusCode);
                // Only a 200 response opens WifiNetworkActivity. Other codes and failures are only
                // logged and the user stays on this page.
                // A reply after the user has left the page opens nothing.
                if (statusCode == 200 && getActivity() != null) {
                    Intent go = new Intent(getActivity(), WifiNetworkActivity.class);
                    startActivity(go);
                }
            }

            @Override
            public void onFailure(Call<GetDeviceInformation> call, Throwable t) {
                // A failed save is only logged; no message reaches the user.
                Log.e("d", "done" + t);
            }
        });

    }

    /**
     * Binds page 0 and its save button, which writes the trimmed texts into result before sending.
     */
    private void loadView1() {
        device_name = v.findViewById(R.id.device_name);
        version = v.findViewById(R.id.version);
        mac = v.findViewById(R.id.mac);

        txt_save = v.findViewById(R.id.txt_save);

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing can be saved before the device record has loaded.
                if (result == null) {
                    return;
                }
                // The field named device_name holds the hotspot SSID, both when shown and when
                // saved.
                result.setHotspot_ssid(device_name.getText().toString().trim());
                result.setMac(mac.getText().toString().trim());
                result.setFirmware_version(version.getText().toString().trim());

                setDeviceInformation();
            }
        });
    }

    /**
     * Binds page 1, whose save button sends a new hotspot password after the repeat field matches.
     */
    private void loadView2() {
        new_password = v.findViewById(R.id.new_password);
        new_password_repeat = v.findViewById(R.id.new_password_repeat);

        txt_save = v.findViewById(R.id.txt_save);

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both texts are trimmed before comparing; a mismatch shows a long toast and sends
                // nothing. Two empty fields count as a match and send an empty password if result
                // is loaded.
                if (!new_password.getText().toString().trim().equals(new_password_repeat.getText().toString().trim())){
                    Toast.makeText(getActivity().getApplicationContext(), "تکرار رمز عبور صحیح نمی باشد", Toast.LENGTH_LONG).show();
                }else if (result != null) {
                    result.setHotspot_pass(new_password.getText().toString().trim());

                    setDeviceInformation();
                }
            }
        });
    }

    /**
     * Binds page 2's rows, socket fields and save button; the rows are shown later by the fetch
     * reply.
     */
    private void loadView3() {
        lay_1 = v.findViewById(R.id.lay_1);
        lay_2 = v.findViewById(R.id.lay_2);
        lay_3 = v.findViewById(R.id.lay_3);
        lay_4 = v.findViewById(R.id.lay_4);

        socket1 = v.findViewById(R.id.socket1);
        socket2 = v.findViewById(R.id.socket2);
        socket3 = v.findViewById(R.id.socket3);
        socket4 = v.findViewById(R.id.socket4);

        txt_save = v.findViewById(R.id.txt_save);

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing can be saved before the device record has loaded.
                if (result == null) {
                    return;
                }
                // Only the fields up to socket_type are read, so text in rows that were never
                // shown is ignored.
                if (socket_type == 1) {
                    result.getSockets().getSocket1().setName(socket1.getText().toString().trim());
                } else if (socket_type == 2) {
                    result.getSockets().getSocket1().setName(socket1.getText().toString().trim());
                    result.getSockets().getSocket2().setName(socket2.getText().toString().trim());
                } else if (socket_type == 4) {
                    result.getSockets().getSocket1().setName(socket1.getText().toString().trim());
                    result.getSockets().getSocket2().setName(socket2.getText().toString().trim());
                    result.getSockets().getSocket3().setName(socket3.getText().toString().trim());
                    result.getSockets().getSocket4().setName(socket4.getText().toString().trim());
                }

                // The same sockets object is set back, so result keeps the names just assigned
                // before setDeviceInformation copies them.
                result.setSockets(result.getSockets());
                setDeviceInformation();
            }
        });
    }

}
