/*
 * Shows one smart device's details and lets the user switch it on or off. On create and on each
 * resume, sendrec posts the stored session and device tokens to the device endpoint and fills in
 * the name, counts, connection colour and on/off icon; if the device monitors energy it then calls
 * getpower for the gauge. Choosing a period in the spinner calls get_energy, which replaces the
 * chart's data set. Tapping the icon posts turn_off or turn_on and shows a progress spinner; the
 * new state arrives later over a Pusher websocket, whose callback stores powerState and swaps the
 * icons on the UI thread.
 */
package com.lansavel.smartee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Line;
import com.anychart.data.Mapping;
import com.anychart.data.Set;
import com.anychart.enums.Anchor;
import com.anychart.enums.MarkerType;
import com.anychart.enums.TooltipPositionMode;
import com.anychart.graphics.vector.Stroke;
import com.github.anastr.speedviewlib.SpeedView;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.lansavel.smartee.Adapter.Setting;
import com.lansavel.smartee.Adapter.SwitchLocal;
import com.lansavel.smartee.Dialog.Internet_Connection;
import com.lansavel.smartee.Dialog.Loading;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.gusavila92.websocketclient.WebSocketClient;

/**
 * Activity for a single device; the device is chosen by the "position" extra, which indexes
 * Setting.listManagement_models in the power, energy and switch requests.
 */
public class Device extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "Smart_Home" preferences supply the language code here and, in the requests below,
        // the session "token" and the "device_token".
        SharedPreferences sharedPreferences =  getSharedPreferences( "Smart_Home",MODE_PRIVATE);
        SwitchLocal switchLocal=new SwitchLocal(sharedPreferences.getString("lan",""),this);
        setContentView(R.layout.activity_device);
        // Replaces the default action bar with a custom layout without elevation; the title and
        // back arrow are then looked up inside that custom view rather than in the activity
        // layout.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setCustomView(R.layout.action_bar2);
        this.getSupportActionBar().setElevation(0);
        View view = getSupportActionBar().getCustomView();
        TextView title = view.findViewById(R.id.action_bar2_title);
        title .setText(R.string.device_title);
        // When the stored language is ar, fa or ru and Setting.restartForLanguage is set, the flag
        // is cleared and this activity is finished and started again. Clearing it first makes the
        // relaunched instance take the else branch, so the restart does not repeat.
        if (sharedPreferences.getString("lan","").equals("ar") &&Setting.restartForLanguage){
            Setting.restartForLanguage=false;
            createWebSocketClient();
            Device.this.finish();
            startActivity(new Intent(getBaseContext(),Device.class).putExtras(getIntent()));
        }
        else if (sharedPreferences.getString("lan","").equals("fa") &&Setting.restartForLanguage){
            Setting.restartForLanguage=false;
            createWebSocketClient();
            Device.this.finish();
            startActivity(new Intent(getBaseContext(),Device.class).putExtras(getIntent()));
        }
        else if (sharedPreferences.getString("lan","").equals("ru") &&Setting.restartForLanguage){
            Setting.restartForLanguage=false;
            createWebSocketClient();
            Device.this.finish();
            startActivity(new Intent(getBaseContext(),Device.class).putExtras(getIntent()));
        }else {

            // The back arrow in the custom action bar only finishes this activity.
            ImageView back=view.findViewById(R.id.action_bar2_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Device.this.finish();
                }
            });
            user=findViewById(R.id.device_user) ;
            alarm=findViewById(R.id.device_alarm);
            consumpition_unselect=findViewById(R.id.device_consumpition_unselect);
            history_unselect=findViewById(R.id.device_history_unselect);
            device_on=findViewById(R.id.device_on);
            device_off=findViewById(R.id.device_off);
            alarmimg=findViewById(R.id.device_alarm_img);
            wifiimg=findViewById(R.id.device_connection_img);
            arcGauge=findViewById(R.id.device_gauge);
            anyChartView=findViewById(R.id.any);
            consumpition_select=findViewById(R.id.device_consumpition_select);
            history_select=findViewById(R.id.device_history_select);
            spinner=findViewById(R.id.device_spinner);
            consumpition_select_txt=findViewById(R.id.device_consumpition_select_txt);
            history_select_txt=findViewById(R.id.device_history_select_txt);
            name=findViewById(R.id.device_name);
            usermanage=findViewById(R.id.device_user_management);
            alarmmanage=findViewById(R.id.device_alarmmanagement);
            txt1=findViewById(R.id.device_text1);
              // The progress bar starts hidden; it is shown after a successful switch request and
              // hidden again when a socket update or the device reply sets the state.
              progressBar=findViewById(R.id.device_progress);
              progressBar.setVisibility(View.INVISIBLE);
            // Being offline only shows the connection dialog; setup goes on and the requests below
            // are still sent.
            if (!isNetworkAvailable()) {
                Internet_Connection internet_connection=new Internet_Connection(this);
                internet_connection.start();

            }

            // The whole device panel stays hidden until sendrec gets a reply with hasError false.
            lin=findViewById(R.id.device);
            lin.setVisibility(View.GONE);
            Bundle extras = getIntent().getExtras();

            // Without extras, position keeps its default of 0, so the requests use the first entry
            // of Setting.listManagement_models.
            if(extras !=null) {
                position = (int) extras.get("position");
            }
            // Both management screens receive the same position, so they work on the same device
            // entry as this screen.
            usermanage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getBaseContext(),User_manage.class);
                    intent.putExtra("position",position);
                    startActivity(intent);
                }
            });
            alarmmanage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getBaseContext(), AlarmManagement.class);
                    intent.putExtra("position",position);
                    startActivity(intent);
                }
            });
            // Colours are resolved once here: green and red tint the connection icon in sendrec,
            // blue tints the alarm icon.
            gray= ContextCompat.getColor(getBaseContext(), R.color.gray);
            blue=ContextCompat.getColor(getBaseContext(), R.color.colorAccent);
            green=ContextCompat.getColor(getBaseContext(),R.color.green);
            red=ContextCompat.getColor(getBaseContext(),R.color.red);

            alarmimg.setColorFilter(blue,PorterDuff.Mode.SRC_IN);
            // The spinner order must match the switch in its listener: index 0 is day, 1 week, 2
            // month, 3 year.
            List<String> categories = new ArrayList<>();
            categories.add(getString(R.string.categori_1));
            categories.add(getString(R.string.categori_2));
            categories.add(getString(R.string.categori_3));
            categories.add(getString(R.string.categori_4));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // The expanded panels start hidden; tapping an unselected label opens its panel and
            // tapping the panel's text closes it again. Setting a click listener makes a view
            // clickable, which is why sendrec later sets clickable to false for devices without
            // energy monitoring.
            consumpition_select.setVisibility(View.GONE);
            history_select.setVisibility(View.GONE);
            history_unselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is made INVISIBLE rather than GONE while the panel is open, so it
                    // keeps its place in the layout.
                    history_unselect.setVisibility(View.INVISIBLE);
                    history_select.setVisibility(View.VISIBLE);
                }
            });
            history_select_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    history_unselect.setVisibility(View.VISIBLE);
                    history_select.setVisibility(View.GONE);
                }
            });
            consumpition_select_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    consumpition_select.setVisibility(View.GONE);
                    consumpition_unselect.setVisibility(View.VISIBLE);
                }
            });
            consumpition_unselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    consumpition_select.setVisibility(View.VISIBLE);
                    consumpition_unselect.setVisibility(View.INVISIBLE);
                }
            });
            // First device load; onResume calls sendrec as well, so on a fresh start the request
            // is sent from both places.
            sendrec();
            // The visible icon shows the current state, so tapping the "on" icon asks for turn_off
            // and tapping the "off" icon asks for turn_on.
            device_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   turnOff();
                }
            });
            device_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   turnOn();
                }
            });
            // Builds a single line chart with animation, a crosshair with a y label, and
            // point-positioned tooltips; its data comes from the shared set field.
            final Cartesian cartesian = AnyChart.line();

            cartesian.animation(true);

            cartesian.padding(10d, 20d, 25d, 20d);

            cartesian.crosshair().enabled(true);
            cartesian.crosshair()
                    .yLabel(true)
                    .yStroke((Stroke) null, null, null, (String) null, (String) null);

            cartesian.tooltip().positionMode(TooltipPositionMode.POINT);

            cartesian.yAxis(0).title(getString(R.string.chart_title));
            cartesian.xAxis(0).labels().padding(5d, 5d, 5d, 5d);

            // One placeholder point ("0", 0) gives the line something to draw before get_energy
            // supplies real data.
            seriesData = new ArrayList<>();
            seriesData.add(new CustomDataEntry("0", 0));

            // The set is kept in a field so get_energy can replace its data later; the mapping
            // reads each entry's x and value fields, which is how CustomDataEntry stores them.
            set = Set.instantiate();
            set.data(seriesData);
            Mapping series1Mapping = set.mapAs("{ x: 'x', value: 'value' }");

            Line series1 = cartesian.line(series1Mapping);
            series1.name(getString(R.string.dev));
            series1.hovered().markers().enabled(true);
            series1.hovered().markers()
                    .type(MarkerType.CIRCLE)
                    .size(4d);
            series1.tooltip()
                    .position("right")
                    .anchor(Anchor.LEFT_CENTER)
                    .offsetX(5d)
                    .offsetY(5d);

            cartesian.legend().enabled(true);
            cartesian.legend().fontSize(13d);
            cartesian.legend().padding(0d, 0d, 10d, 0d);

            anyChartView.setChart(cartesian);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the spinner index to the period sent to get_energy, e.g. index 2 gives
                    // "month". An index outside 0..3 leaves energyType unchanged, and get_energy
                    // still runs.
                    switch (position){
                        case 0:
                            energyType ="day";
                            break;
                        case 1:
                            energyType ="week";
                            break;
                        case 2:
                            energyType ="month";
                            break;
                        case 3:
                            energyType ="year";
                            break;
                    }
                    get_energy();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // The socket is opened only after all views are bound, because its message callback
        // changes progressBar and the on/off icons.
        createWebSocketClient();}
    }
    private void createWebSocketClient() {
        URI uri;
        try {
            // A malformed URI would only be logged and no socket created; the query selects Pusher
            // protocol 7 for a JavaScript-style client.
            uri = new URI("wss://ws-us2.pusher.com/app/YOUR_PUSHER_APP_KEY?protocol=7&client=js&version=6.0.3&flash=false");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        // Anonymous client whose callbacks run on the socket's thread; only onTextReceived affects
        // state, the others just log.
        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen() {
                Log.i("Pusher", "open");
                // Subscribes to the "device" channel as soon as the connection opens, so later
                // messages on that channel reach onTextReceived.
                webSocketClient.send("{\"event\":\"pusher:subscribe\",\"data\":{\"auth\":\"\",\"channel\":\"device\"}}");
            }

            @Override
            public void onTextReceived(String s) {
                Log.i("Pusher", s);

                try {
                    // The expected message shape is data -> device -> {isOn, token}. Any other
                    // message, such as control frames without data, throws JSONException and is
                    // only logged, leaving powerState as it was.
                    JSONObject jsonObject = new JSONObject(s);
                    // The data field is read as a string and parsed again, so the nested JSON has
                    // to be valid JSON text.
                    JSONObject jsonObject1 = new JSONObject(jsonObject.get("data").toString());
                    JSONObject jsonObject2 = new JSONObject(jsonObject1.get("device").toString());

                    Log.i("Pusher", jsonObject2.get("isOn").toString());
                    SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home", MODE_PRIVATE);
                    // Only updates from the device whose token matches the stored device_token are
                    // meant to change powerState.
                    if (jsonObject2.get("isOn").toString() == "false" && jsonObject2.get("token").toString().equals(sharedPreferences.getString("device_token", ""))) {
                        powerState = "false";
                    } else if (jsonObject2.get("isOn").toString() == "true" && jsonObject2.get("token").toString().equals(sharedPreferences.getString("device_token", ""))) {
                        powerState = "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Socket callbacks run off the UI thread, so view changes are posted back to it.
                // While powerState is null or any other value, the views are left as they are.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (powerState == "true") {
                            progressBar.setVisibility(View.GONE);
                            device_on.setVisibility(View.VISIBLE);
                            device_off.setVisibility(View.GONE);
                        } else if (powerState == "false") {
                            progressBar.setVisibility(View.GONE);
                            device_on.setVisibility(View.GONE);
                            device_off.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onBinaryReceived(byte[] data) {
                Log.i("Pusher", "onBinaryReceived");
            }

            @Override
            public void onPingReceived(byte[] data) {
                // A ping only produces a log entry; no reply is sent from here.
                Log.i("Pusher", data.toString());
            }

            @Override
            public void onPongReceived(byte[] data) {
                Log.i("Pusher", "onPongReceived");
            }

            @Override
            public void onException(Exception e) {
                Log.i("Pusher", String.valueOf(e.getMessage()));
            }

            @Override
            public void onCloseReceived() {
                Log.i("Pusher", "onCloseReceived");
            }
        };

        // connect starts the connection; onOpen then sends the subscription.
        webSocketClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the socket so its callbacks stop touching the views of a destroyed activity.
        webSocketClient.close();
    }

    /**
     * View references bound in onCreate; lin is the main panel, and the select layouts are the
     * expanded history and consumption panels.
     */
    LinearLayout usermanage,alarmmanage,lin,history_select,consumpition_select;
    TextView user,
            alarm,
            consumpition_unselect,
            history_unselect,
            consumpition_select_txt,
            history_select_txt,
            name,
            txt1;
    ImageView wifiimg,
              alarmimg,
              device_on,
              device_off;
    Spinner spinner;
    AnyChartView anyChartView;
    /**
     * Colour ints resolved in onCreate, plus position, the index into
     * Setting.listManagement_models taken from the intent.
     */
    int red,gray,blue,green,position;
    SpeedView arcGauge;
    /**
     * seriesData holds only the initial placeholder point; later data goes straight into set.
     */
    List<DataEntry> seriesData;
    Set set;
    /**
     * One of "day", "week", "month" or "year", set by the spinner and sent as the "type" parameter
     * of get_energy.
     */
    String energyType;
    // socket
    private WebSocketClient webSocketClient;
    /**
     * Set from the device reply's isConnected flag in sendrec.
     */
    boolean isconnecting;
    ProgressBar progressBar;
    /**
     * Holds "true" or "false" once a socket message for this device arrives; null before that.
     */
    String powerState;
    /**
     * Loads the device summary with the stored device_token, shows a loading dialog for the
     * duration of the request and fills the panel. On success it may go on to getpower; on failure
     * it only shows toasts.
     */
    public void sendrec(){
        Loading loading=new Loading(this);
        loading.start();
        SharedPreferences sharedPreferences =  getSharedPreferences( "Smart_Home", MODE_PRIVATE);
        // The parser factory is a global setting of the networking library and is set again before
        // each request in this class.
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://api.home-control.example/api/v1/device")
                .addBodyParameter("session_token",sharedPreferences.getString("token",""))
                .addBodyParameter("device_token",sharedPreferences.getString("device_token",""))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The loading dialog is ended first in both callbacks, so it closes even
                        // when parsing below fails.
                        loading.end();
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // A reply without an "error" object, or without hasError, throws
                            // JSONException and is only logged, so the panel stays hidden.
                            Boolean error=jsonObject.getJSONObject("error").getBoolean("hasError");
                            String s="";
                            if (!error){

                                JSONObject jsonObject1=jsonObject.getJSONObject("result");
                                lin.setVisibility(View.VISIBLE);
                                name.setText(jsonObject1.getString("name"));
                                user.setText(jsonObject1.getString("users_count"));
                                alarm.setText(jsonObject1.getString("alarm_count"));

                                // A disconnected device is tinted red and shown as off, e.g.
                                // isConnected false; the isOn check below runs afterwards and sets
                                // the icons again, so with isOn true the "on" icon is shown
                                // anyway.
                                if(jsonObject1.getBoolean("isConnected")){
                                    isconnecting=true;
                                    wifiimg.setColorFilter(green,PorterDuff.Mode.SRC_IN);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                                else{
                                    wifiimg.setColorFilter(red,PorterDuff.Mode.SRC_IN);
                                    device_on.setVisibility(View.GONE);
                                    device_off.setVisibility(View.VISIBLE);
                                    isconnecting=false;
                                }
                                // This runs after the connection branch, so the reported isOn
                                // value decides which icon is visible.
                                if(jsonObject1.getBoolean("isOn")){
                                    device_on.setVisibility(View.VISIBLE);
                                    device_off.setVisibility(View.GONE);
                                }else {
                                    device_on.setVisibility(View.GONE);
                                    device_off.setVisibility(View.VISIBLE);
                                }
                                // Only energy-monitoring devices enable the history and
                                // consumption labels and fetch the current power; otherwise the
                                // note in txt1 is shown and both labels stop reacting to taps.
                                if(jsonObject1.getBoolean("isEnergyMonitor")){
                                    txt1.setVisibility(View.GONE);
                                    consumpition_unselect.setClickable(true);
                                    history_unselect.setClickable(true);

                                  getpower();
                                }
                               else if(!jsonObject1.getBoolean("isEnergyMonitor")){
                                    txt1.setVisibility(View.VISIBLE);
                                    history_unselect.setClickable(false);
                                    consumpition_unselect.setClickable(false);
                                }

                            }else {
                                // The server's message is shown as is.
                                s=jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        loading.end();
                        // getErrorBody can be null; String.valueOf then gives "null", which fails
                        // to parse, so only the generic toast below appears.
                        Log.d("Response = ",String.valueOf(anError.getErrorBody()));
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String s=jsonObject.getString("message");
                            Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This generic toast is shown on every error, after the server's own
                        // message when that one could be parsed.
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();

                    }
                });

    }
    /**
     * Reads the current power and unit for the device at position and puts them on the gauge. It
     * is called only from sendrec for energy-monitoring devices.
     */
    public void getpower(){
        Loading loading=new Loading(this);
        SharedPreferences sharedPreferences =  getSharedPreferences( "Smart_Home", MODE_PRIVATE);
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        // Unlike sendrec, the device token here comes from the list entry at position, not from
        // the stored preference.
        AndroidNetworking.post("https://api.home-control.example/api/v1/get_power")
                .addBodyParameter("session_token",sharedPreferences.getString("token",""))
                .addBodyParameter("device_token",Setting.listManagement_models.get(position).getDevice_token())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            Boolean error=jsonObject.getJSONObject("error").getBoolean("hasError");
                            String s="";
                            if (!error){

                                JSONObject jsonObject1=jsonObject.getJSONObject("result");
                                // The gauge range is fixed at 0..50000, set before the speed so
                                // that the speed is not held to the old range. The unit gets "/h"
                                // appended, so a unit of "W" is shown as "W/h".
                                arcGauge.setMinMaxSpeed(0.0f, 50000);
                                // getInt drops any fraction, e.g. a power of 1234.9 moves the
                                // needle to 1234.
                                arcGauge.speedTo(jsonObject1.getInt("power"));
                                arcGauge.setUnit(jsonObject1.getString("unit")+"/h");
                            }else {
                                s=jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.d("Response = ",String.valueOf(anError.getErrorBody()));
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String s=jsonObject.getString("message");
                            Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();

                    }
                });

    }
    /**
     * Fetches the readings for the selected period and swaps them into the chart's data set.
     */
    public void get_energy(){
        SharedPreferences sharedPreferences =  getSharedPreferences( "Smart_Home", MODE_PRIVATE);
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://api.home-control.example/api/v1/get_energy")
                .addBodyParameter("session_token",sharedPreferences.getString("token",""))
                .addBodyParameter("device_token",Setting.listManagement_models.get(position).getDevice_token())
                .addBodyParameter("type",energyType)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            Boolean error=jsonObject.getJSONObject("error").getBoolean("hasError");

                            String s="";
                            if (!error){

                             // The readings are the second element of the "result" array, each an
                             // object with a string x and an integer y; e.g. [{"x":"Mon","y":5}]
                             // becomes the entry ("Mon", 5).
                             JSONArray jsonArray=jsonObject.getJSONArray("result").getJSONArray(1);
                             List<DataEntry> entries = new ArrayList<>();
                             for ( int i=0;i<jsonArray.length();i++){
                                 entries.add(new CustomDataEntry(jsonArray.getJSONObject(i).getString("x"), jsonArray.getJSONObject(i).getInt("y")));
                             }
                             // Replacing the set's data updates the line, since the series mapping
                             // was created from this set in onCreate.
                             set.data(entries);

                            }else {
                                s=jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("Response = ",String.valueOf(anError.getErrorBody()));
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String s=jsonObject.getString("message");
                            Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();

                    }
                });

    }
    /**
     * Asks the server to switch the device at position off. A successful reply only hides the "on"
     * icon and shows the progress bar; the socket callback later hides the bar and shows the new
     * icon.
     */
    public void turnOff(){
        SharedPreferences sharedPreferences =  getSharedPreferences( "Smart_Home", MODE_PRIVATE);
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://api.home-control.example/api/v1/turn_off")
                .addBodyParameter("session_token",sharedPreferences.getString("token",""))
                .addBodyParameter("device_token",Setting.listManagement_models.get(position).getDevice_token())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            Boolean error=jsonObject.getJSONObject("error").getBoolean("hasError");
                            String s="";
                            if (!error){
                                // The "off" icon is not shown here, so until a socket message
                                // arrives only the progress bar is visible.
                                progressBar.setVisibility(View.VISIBLE);
                                device_on.setVisibility(View.INVISIBLE);

                            }else {
                                s=jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.d("Response = ",String.valueOf(anError.getErrorBody()));
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String s=jsonObject.getString("message");
                            Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();

                    }
                });

    }
    /**
     * Counterpart of turnOff: asks to switch the device on, and on success hides the "off" icon
     * and waits for the socket update.
     */
    public void turnOn(){
        SharedPreferences sharedPreferences =  getSharedPreferences( "Smart_Home", MODE_PRIVATE);
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://api.home-control.example/api/v1/turn_on")
                .addBodyParameter("session_token",sharedPreferences.getString("token",""))
                .addBodyParameter("device_token",Setting.listManagement_models.get(position).getDevice_token())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            Boolean error=jsonObject.getJSONObject("error").getBoolean("hasError");
                            String s="";
                            if (!error){
                                progressBar.setVisibility(View.VISIBLE);
                                device_off.setVisibility(View.INVISIBLE);

                            }else {
                                s=jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.d("Response = ",String.valueOf(anError.getErrorBody()));
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            String s=jsonObject.getString("message");
                            Toast.makeText(getBaseContext(),s,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(),R.string.error1,Toast.LENGTH_SHORT).show();

                    }
                });

    }
    @Override
    protected void onResume() {
        // Reloads the device on each return to this screen, so changes made in the user or alarm
        // management screens show up here.
        sendrec();
        super.onResume();
    }
    /**
     * Chart point with a string x and a numeric value, stored under the x and value fields read by
     * the series mapping.
     */
    private class CustomDataEntry extends ValueDataEntry {

        CustomDataEntry(String x, Number value) {
            super(x, value);
        }


    }
    /**
     * True only when an active network exists and reports it is connected; with no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
