/*
 * Lets the user compose one scheduled on/off action for the device and post it to the backend.
 * onCreate wires the segmented on/off toggle, the time and date fields and the save button. The
 * time and date pickers fill those text views and raise the timeSet, dateSet and dateChecked flags
 * that the save handler checks before anything is sent. sendrec then posts the action type, the
 * daily flag and the date and time texts joined into one value, along with the session and device
 * tokens from the Smart_Home preferences. Because the displayed field text is what gets sent, the
 * picker formatting decides the request format.
 */
package com.lansavel.smartee;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.lansavel.smartee.Adapter.DateConverter;
import com.lansavel.smartee.Adapter.SwitchLocal;
import com.lansavel.smartee.Dialog.Internet_Connection;
import com.lansavel.smartee.Dialog.Loading;

import info.hoang8f.android.segmented.SegmentedGroup;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picker results and the toggle state live in fields because the listener callbacks write them and
 * the save handler and sendrec read them later.
 */
public class AlarmAdd extends AppCompatActivity {
    /**
     * timeSet is raised only by the time listener. dateSet and dateChecked are always raised
     * together in the date listener.
     */
    boolean timeSet = false;
    boolean dateSet = false;
    TextView time,date;
    TextView save;
    private int mHour, mMinute;
    /**
     * Hold the Persian-calendar year, month and day of the last confirmed date as strings, each
     * single digit padded with a leading zero.
     */
    String year,month,day;
    static AlarmAdd alarmAdd;
    Activity activity;
    Dialog dialog;
    /**
     * Accent colour resolved in onCreate and used as the date picker's action text colour, so it
     * must be set before a picker opens.
     */
    int blue;
    Date date1 = null;
    Date date2 = null;
    /**
     * Sent as action_type. It only ever holds "on" or "off", starts as "off" in onCreate and is
     * then kept by the toggle listener.
     */
    String status;
    RadioButton on, off;
    /**
     * When checked at send time, is_daily is sent as "1"; otherwise it is sent as "0".
     */
    SwitchCompat repeat;
    com.lansavel.smartee.Dialog.Error error; boolean dateChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language preference is handed to SwitchLocal before the layout is inflated.
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home",MODE_PRIVATE);
        SwitchLocal switchLocal = new SwitchLocal(sharedPreferences.getString("lan",""),this);
        setContentView(R.layout.activity_alarm_add);
        // The action bar shows the shared action_bar2 custom view, so its title and back arrow are
        // looked up inside that view rather than in the activity layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar2);
        getSupportActionBar().setElevation(0);
        View view = getSupportActionBar().getCustomView();
        TextView textView = view.findViewById(R.id.action_bar2_title);
        textView.setText(R.string.alarmadd_title);
        ImageView imageView = view.findViewById(R.id.action_bar2_back);
        on = findViewById(R.id.alarm_add_on);
        off = findViewById(R.id.alarm_add_off);
        repeat = findViewById(R.id.repeat);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        activity =this;
        error = new com.lansavel.smartee.Dialog.Error(this);
        final SegmentedGroup segmented2 = findViewById(R.id.alarm_add_togle);
        blue = ContextCompat.getColor(getBaseContext(),R.color.colorAccent);
        // The red tint and the "off" status set here match each other at start, and the toggle
        // listener keeps them in step afterwards.
        segmented2.setTintColor(ContextCompat.getColor(getBaseContext(),R.color.red));
        status = "off";
        segmented2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the on button maps to red and "off".
                if (checkedId == on.getId()) {
                    segmented2.setTintColor(ContextCompat.getColor(getBaseContext(), R.color.green));
                    status = "on";
                }else {
                    segmented2.setTintColor(ContextCompat.getColor(getBaseContext(), R.color.red));
                    status = "off";
                }
            }
        });

        time = findViewById(R.id.alarm_add_time);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(v);
            }
        });


        date = findViewById(R.id.alarm_add_date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });

        save = findViewById(R.id.alarm_add_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out only when a time was picked and a date was picked through
                // the date listener, which sets both dateSet and dateChecked. If either the time or
                // the date is missing, error_10 is shown.
                if (timeSet && dateSet && dateChecked){
                    sendrec();
                }else if (timeSet && dateSet && !dateChecked){
                }else {
                    Toast.makeText(getBaseContext(),R.string.error_10,Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Connectivity is checked once, at creation, and the result is used only to show the
        // Internet_Connection dialog.
        if (!isNetworkAvailable()) {
            Internet_Connection internet_connection = new Internet_Connection(this);
            internet_connection.start();
        }
    }

    /**
     * Opens a 24-hour spinner-style time picker preset to the current hour and minute. Its
     * listener writes the chosen time into the time field.
     */
    public void showTimePickerDialog(View v) {
        int hour,minute;
        final Calendar myCalender = Calendar.getInstance();
        hour = myCalender.get(Calendar.HOUR_OF_DAY);
        minute = myCalender.get(Calendar.MINUTE);
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener(){
            @Override
                public void onTimeSet(TimePicker view,int hour,int minute){
                    // The callback acts only while the picker view is shown; otherwise the field
                    // text and timeSet stay as they were.
                    if (view.isShown()){
                        myCalender.set(Calendar.HOUR_OF_DAY,hour);
                        myCalender.set(Calendar.MINUTE,minute);
                        String minuteText = String.valueOf(minute);
                        String hourText = String.valueOf(hour);
                        // Pads to two digits, so hour 7 and minute 5 become 07:05. That is the
                        // time text sendrec appends after the date.
                        if (hourText.length() == 1) {
                            hourText = "0" + hourText;
                        }
                        if (minuteText.length() == 1) {
                            minuteText = "0" + minuteText;
                        }
                        time.setText(hourText + ":" + minuteText );
                        timeSet = true;
                    }
                }
            };
                TimePickerDialog timePickerDialog = new TimePickerDialog(this,R.style.SpinnerTimePickerDialog,timeSetListener,hour,minute,true);
                timePickerDialog.setTitle(getString(R.string.h_1));
                // A transparent window background lets only the styled picker content show.
                timePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                timePickerDialog.show();
            }


    /**
     * Opens a Persian date picker whose confirm listener stores the padded date parts, shows them
     * in the date field and raises both date flags.
     */
    public void showDatePicker(View v) {
        PersianCalendar initDate = new PersianCalendar();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The initial date fields are the year, month and day taken from a Gregorian Calendar of
        // the current device time.
        initDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        PersianDatePickerDialog picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString(getString(R.string.ok_22))
                .setNegativeButton(getString(R.string.ok_23))
                .setActionTextColor(blue)
                .setInitDate(initDate)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        year = String.valueOf(persianCalendar.getPersianYear());
                        month = String.valueOf(persianCalendar.getPersianMonth());
                        day = String.valueOf(persianCalendar.getPersianDay());
                        // Each single-digit part gets a leading zero, so month 3 and day 9 become
                        // 03 and 09.
                        if (year.length() == 1) {
                            year = "0" + year;
                        }
                        if (month.length()==1) {
                            month = "0" + month;
                        }
                        if (day.length()==1) {
                            day = "0" + day;
                        }
                        // Joined in the yyyy-MM-dd order that simpleDateFormat expects.
                        String selectedDate = year+"-"+month+"-"+day;
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        calendar.setTime(new Date());
                        // Current date converted to the Persian calendar
                        DateConverter dateConverter = new DateConverter();
                        // The converter receives the zero-based Calendar.MONTH. Its month result
                        // is then raised by one and its day lowered by one, with no padding; for
                        // example, converter month 4 and day 10 give the parts 5 and 9.
                        dateConverter.gregorianToPersian(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
                        int todayYear =  dateConverter.getYear();
                        int todayMonth =  dateConverter.getMonth()+1;
                        int todayDay = dateConverter.getDay()-1;
                        String today = todayYear+"-"+todayMonth+"-"+todayDay;
                        // On a ParseException the trace is only printed, and the date field that
                        // failed keeps its previous value.
                        try {
                            date1 =simpleDateFormat.parse(today);
                            date2 =simpleDateFormat.parse(selectedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The date listener is the only place dateChecked is set, so saving is
                        // possible only after a date was confirmed here.
                        dateChecked = true;
                        // This padded year-month-day text, not a Calendar object, is what sendrec
                        // sends in front of the time.
                        date.setText(year+"-"+month+"-"+day);

                        dateSet = true;
                    }

                    @Override
                    public void onDisimised() {

                    }
                });
        picker.show();
    }
    /**
     * Shows a loading dialog that either callback ends, then posts the schedule to set_dev_time.
     * The time parameter is the date field text, a space, then the time field text, for example
     * the yyyy-MM-dd date followed by 07:05.
     */
    public void sendrec(){
        final Loading loading = new Loading(this);
        loading.start();
        SharedPreferences sharedPreferences = getSharedPreferences("Smart_Home",MODE_PRIVATE);
        String isDaily = "0";
        if (repeat.isChecked()){
            isDaily = "1";
        }

        // The Jackson parser factory is set on the networking library globally before each
        // request.
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        AndroidNetworking.post("https://backend.example/api/v1/set_dev_time")
                .addBodyParameter("session_token", sharedPreferences.getString("token",""))
                .addBodyParameter("device_token",  sharedPreferences.getString("device_token",""))
                .addBodyParameter("action_type",  status)
                .addBodyParameter("time", date.getText().toString() + " " +time.getText().toString())
                .addBodyParameter("is_daily", isDaily)
                .setPriority(Priority.MEDIUM)
                .build()

                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The loading dialog is ended and the activity finished on any response,
                        // whether the body reports success, carries an error message or fails to
                        // parse.
                        loading.end();
                        finish();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The body must contain an error object with a hasError boolean. False
                            // shows ok_2; true shows the server's message.
                            if(!jsonObject.getJSONObject("error").getBoolean("hasError")) {
                                Toast.makeText(getBaseContext(),R.string.ok_2,Toast.LENGTH_SHORT).show();
                            }else {
                                String error = jsonObject.getJSONObject("error").getString("message");
                                Toast.makeText(getBaseContext(),error,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // On failure the activity stays open. If the error body is JSON with a
                        // message, that message is toasted, and error1 is toasted after it in
                        // every case.
                        loading.end();
                        Log.d("Response = ",String.valueOf(error.getErrorBody()));
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(error.getErrorBody()));
                            String message = jsonObject.getString("message");
                            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(), R.string.error1, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
