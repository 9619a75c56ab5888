package com.lansavel.smartee;

import static com.lansavel.smartee.Screens.await;
import static com.lansavel.smartee.Screens.next;
import static com.lansavel.smartee.standin.CloudServer.ADMIN_DEVICE;
import static com.lansavel.smartee.standin.CloudServer.METER_DEVICE;
import static com.lansavel.smartee.standin.CloudServer.SHARED_DEVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The cloud half, from the launcher through the app's own screens, against the stand-in cloud. */
public class CloudJobsTest extends CloudScreens {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void confirm() {
        // Presses the dialog_stop_delet button of the most recent dialog; the tests use it to
        // accept a remove prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_stop_delet).performClick();
    }

    static void awaitToast(String text) {
        // String.valueOf turns a missing toast into the text "null", so the comparison never meets
        // null before any toast is shown.
        await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void phoneGetsACodeAndOpensVerify() {
        Verify verify = verifyScreen();
        assertEquals(PHONE, verify.phone_text.getText().toString());
        assertNotNull(standIns.cloud.codeFor(PHONE));
    }

    @Test
    public void resentCodeAfterTheCountdownSignsIn() throws Exception {
        Verify verify = verifyScreen();
        cloud("mob_verify", "mob", PHONE, "code", standIns.cloud.codeFor(PHONE)); // the first code is used up
        assertEquals(View.GONE, verify.retry.getVisibility());
        // Advances the main looper's clock by sixty seconds, so the countdown ends and the retry
        // control can be pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        verify.retry.performClick();
        await(() -> standIns.cloud.codeFor(PHONE) != null);
        MainActivity main = enterCode(verify);
        // Signing in must have stored fa as the language.
        assertEquals("fa", main.getSharedPreferences("Smart_Home", 0).getString("lan", null));
    }

    @Test
    public void deviceListTogglesRemovesAndOpensSettings() throws Exception {
        RecyclerView rows = rows(signIn());
        // Rows 0 and 1 are the admin device and the shared device. The test expects a settings
        // button on the first and a remove button on the second.
        View lamp = rows.getChildAt(0), heater = rows.getChildAt(1);
        assertEquals("Living room lamp", text(lamp, R.id.list_management_title));
        assertEquals("3", text(heater, R.id.list_management_number));
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.list_management_setting).getVisibility());
        assertEquals(View.VISIBLE, heater.findViewById(R.id.list_management_remove).getVisibility());
        lamp.findViewById(R.id.list_management_power).performClick();
        awaitToast("off");
        assertTrue(cloud("device", "device_token", ADMIN_DEVICE).contains("\"isOn\":false"));
        await(() -> logged("Pusher_received", "subscription_succeeded") == 1);
        cloud("turn_on", "device_token", ADMIN_DEVICE);
        await(() -> logged("Pusher", "true") == 1); // the row's socket hears a switch from another phone
        lamp.findViewById(R.id.list_management_power).performClick();
        await(() -> logged("Pusher_received", "subscription_succeeded") == 2 && standIns.cloud.subscribers("device") == 1);
        heater.findViewById(R.id.list_management_remove).performClick();
        confirm();
        assertEquals(2, rows.getAdapter().getItemCount());
        await(() -> !get("get_devices").contains(SHARED_DEVICE));
        lamp.findViewById(R.id.list_management_setting).performClick();
        // Opening settings from the first row must show that device's name.
        assertEquals("Living room lamp", next(DeviceSetting.class).name.getText().toString());
    }

    @Test
    public void deviceShowsSummaryGaugeChartAndSwitchesOff() throws Exception {
        // Row 2 is the meter device.
        Device device = openDevice(signIn(), 2);
        assertEquals("Kitchen energy meter", device.name.getText().toString());
        assertEquals("2", device.user.getText().toString());
        assertEquals("2", device.alarm.getText().toString());
        // The gauge fills from a later reply, so it is awaited rather than asserted.
        await(() -> device.arcGauge.getText().toString().equals("1450.0 W/h"));
        int[] points = {24, 7, 30, 12};
        for (int i = 0; i < 4; i++) {
            device.spinner.setSelection(i);
            // Copied into n because the lambda cannot capture points[i] while i keeps changing.
            // Each spinner choice must redraw the chart with its own count; for example, choice 1
            // needs 7 points.
            int n = points[i];
            await(() -> device.set.getData().size() == n);
        }
        device.device_on.performClick();
        await(() -> device.device_off.getVisibility() == View.VISIBLE && device.progressBar.getVisibility() != View.VISIBLE);
        assertTrue(device.device_on.getVisibility() != View.VISIBLE);
        assertTrue(cloud("device", "device_token", METER_DEVICE).contains("\"isOn\":false"));
    }

    @Test
    public void usersListedRemovedAndAddedFromContacts() throws Exception {
        openDevice(signIn(), 2).usermanage.performClick();
        User_manage users = next(User_manage.class);
        RecyclerView rows = users.findViewById(R.id.user_manage_rv);
        // Waits for the single user row to load.
        await(() -> rows.getChildCount() == 1);
        assertEquals("Ali Rezaei", users.name.getText().toString());
        assertEquals("Maryam Karimi", text(rows.getChildAt(0), R.id.list_user_manage_name));
        rows.getChildAt(0).findViewById(R.id.list_user_manage_remove).performClick();
        confirm();
        awaitToast("User removed");
        await(() -> !get("get_dev_user", METER_DEVICE).contains("09121111111"));

        users.add.performClick();
        UseAdd add = next(UseAdd.class);
        MatrixCursor contact = new MatrixCursor(new String[] {"data1", "display_name"});
        contact.addRow(new Object[] {"0912 555 5555", "Bahar"});
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts(contact));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        add.contact.performClick();
        // Robolectric records the pick request instead of opening a contacts app. The test answers
        // it with RESULT_OK and a data Uri, which the provider resolves to its one row.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("Bahar", add.username.getText().toString());
        add.save.performClick();
        awaitToast("User added");
        assertTrue(add.isFinishing());
        // The number must be stored with its spaces removed.
        assertTrue(get("get_dev_user", METER_DEVICE).contains("09125555555"));
    }

    @Test
    public void alarmsListedSwitchedDeletedAndAdded() throws Exception {
        openDevice(signIn(), 2).alarmmanage.performClick();
        AlarmManagement alarms = next(AlarmManagement.class);
        RecyclerView rows = alarms.findViewById(R.id.alarm_management_rv);
        await(() -> rows.getChildCount() == 2);
        // Rows show the Persian date and the time.
        assertEquals("1403-05-11 06:45", text(rows.getChildAt(0), R.id.list_alarm_date));
        CompoundButton first = rows.getChildAt(0).findViewById(R.id.list_alarm_switch);
        assertTrue(first.isChecked());
        // The second alarm does not repeat, so its repeat marker is gone.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.repeat).getVisibility());
        first.setChecked(false);
        await(() -> get("get_schedule", METER_DEVICE).matches(".*06:45\",\"id\":\\d+,\"action_type\":\"off\".*"));
        rows.getChildAt(1).findViewById(R.id.list_alarm_remove).performClick();
        confirm();
        await(() -> !get("get_schedule", METER_DEVICE).contains("22:15"));

        alarms.add.performClick();
        AlarmAdd add = next(AlarmAdd.class);
        add.time.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work, so the dialog's choice is applied before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        add.date.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 7 is August, and 1 August 2024 must show as
        // 1403-05-11.
        date.getDatePicker().updateDate(2024, 7, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1403-05-11", add.date.getText().toString());
        add.on.performClick();
        add.repeat.setChecked(true);
        add.save.performClick();
        awaitToast("Schedule saved");
        // The saved alarm must combine the chosen date and time with action on and is_daily 1.
        assertTrue(get("get_schedule", METER_DEVICE).matches(".*\"1403-05-11 07:05\",\"id\":\\d+,\"action_type\":\"on\",\"is_daily\":\"1\".*"));
    }

    @Test
    public void settingsShowInfoUpdateRenameAndRemove() throws Exception {
        MainActivity main = signIn();
        rows(main).getChildAt(0).findViewById(R.id.list_management_setting).performClick();
        DeviceSetting settings = next(DeviceSetting.class);
        // The firmware version arrives later, so it is awaited.
        await(() -> settings.ver.getText().toString().equals("1.2.0"));
        assertTrue(settings.mac.getText().toString().startsWith("A4:CF:12:"));
        settings.update.performClick();
        // The update button must report the newer version in a toast.
        awaitToast("Firmware updated to 1.3.0");
        settings.name.setText("Desk lamp");
        settings.ssid.setText("Home");
        settings.pass.setText("secret12");
        settings.pass2.setText("secret12");
        settings.save.performClick();
        // Saving ends with a dialog whose OK button closes the screen; the new name must then
        // appear in get_devices.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_but) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_but).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(get("get_devices").contains("\"name\":\"Desk lamp\""));

        rows(main).getChildAt(0).findViewById(R.id.list_management_setting).performClick();
        DeviceSetting again = next(DeviceSetting.class);
        again.cancel.performClick();
        // The first remove prompt is declined with dialog_stop_cancel, so it is the second prompt
        // that removes the device.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_stop_cancel).performClick();
        again.cancel.performClick();
        confirm();
        awaitToast("Device removed");
        assertTrue(again.isFinishing());
        assertFalse(get("get_devices").contains(ADMIN_DEVICE));
    }

    /** How many of the app's log lines under this tag hold the text. */
    static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    /** The stand-in's answer to an endpoint for PHONE, optionally about one device. */
    String get(String endpoint, String... device) {
        try {
            // An IOException from cloud is rethrown as an unchecked AssertionError, so get can be
            // called inside await conditions and any transport error fails the test.
            return device.length == 0 ? cloud(endpoint) : cloud(endpoint, "device_token", device[0]);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The contacts app's data: every query answers the one picked phone row. */
    static final class Contacts extends ContentProvider {
        private final Cursor row;

        Contacts(Cursor row) {
            this.row = row;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns the same cursor, whatever its Uri, projection or selection; the
         * other operations change nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return row; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
