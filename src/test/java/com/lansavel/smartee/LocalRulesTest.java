/*
 * Checks the rules the local pages keep against standIns.device. They cover which hotspots the
 * Wi-Fi list shows, saves and joins refused before anything is sent, an update with nothing newer,
 * two socket taps in flight at once, timer changes while the device is down, and pages that are
 * recreated or left early. It reuses LocalJobsTest's helpers and proves that nothing was sent by
 * reading the device's state back.
 */
package com.lansavel.smartee;

import static com.lansavel.smartee.LocalJobsTest.basicSettings;
import static com.lansavel.smartee.LocalJobsTest.hotspots;
import static com.lansavel.smartee.LocalJobsTest.menu;
import static com.lansavel.smartee.LocalJobsTest.onWifi;
import static com.lansavel.smartee.LocalJobsTest.quiet;
import static com.lansavel.smartee.LocalJobsTest.socket;
import static com.lansavel.smartee.LocalJobsTest.sockets;
import static com.lansavel.smartee.LocalJobsTest.text;
import static com.lansavel.smartee.LocalJobsTest.timerDialog;
import static com.lansavel.smartee.LocalJobsTest.timers;
import static com.lansavel.smartee.LocalJobsTest.toast;
import static com.lansavel.smartee.LocalJobsTest.type;
import static com.lansavel.smartee.Screens.await;
import static com.lansavel.smartee.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansavel.smartee.pages.BasicSettingActivity;
import com.lansavel.smartee.pages.DeviceSettingActivity;
import com.lansavel.smartee.pages.SocketActivity;
import com.lansavel.smartee.pages.TimerActivity;
import com.lansavel.smartee.standin.StandIns;
import com.lansavel.smartee.webService.ApiClient;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rules the local half rests on. */
@RunWith(RobolectricTestRunner.class)
public class LocalRulesTest {

    private StandIns standIns;

    @Before
    public void start() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void stop() throws Exception {
        standIns.stop();
    }

    @Test
    public void onlySmarteeHotspotsLongerThanSevenAreListedAndTheCurrentOneIsMarked() {
        onWifi("smartee_1234", SupplicantState.COMPLETED);
        // Only " SmartEE_12 " and "smartee_1234" should be listed. "smartee" has just seven
        // characters, and "Home" and "my_smartee_1" are refused although they are long enough.
        RecyclerView list = hotspots("smartee", "Home", " SmartEE_12 ", "smartee_1234", "my_smartee_1");
        assertEquals(2, list.getChildCount());
        // The padded, mixed-case name is shown unchanged and listed first, in scan order.
        assertEquals(" SmartEE_12 ", text(list.getChildAt(0), R.id.txt_wifi));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.txt_connected).getVisibility());
        assertEquals("smartee_1234", text(list.getChildAt(1), R.id.txt_wifi));
        // Only the SSID the phone is on carries the connected mark.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.txt_connected).getVisibility());
    }

    @Test
    public void hotspotPasswordsThatDifferAreRefusedAndNothingIsSent() {
        View password = basicSettings(1, R.id.new_password);
        type(password, R.id.new_password, "87654321");
        // The repeat differs only in its last digit.
        type(password, R.id.new_password_repeat, "87654322");
        password.findViewById(R.id.txt_save).performClick();
        quiet();
        // The refusal text is compared exactly as the app shows it.
        assertEquals("تکرار رمز عبور صحیح نمی باشد", toast());
        // hotspot_pass keeps its starting 12345678, which a matching pair would have replaced.
        assertEquals("12345678", standIns.device.state().get("hotspot_pass").getAsString());
        // No page is started, so the user stays on the form.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void connectModemWithAnEmptyFieldShowsNoSuccess() {
        DeviceSettingActivity menu = menu();
        menu.findViewById(R.id.lay2).performClick();
        View modem = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The SSID is left empty and only the password is filled.
        type(modem, R.id.password, "secret12");
        modem.findViewById(R.id.txt_connect).performClick();
        quiet();
        // Only the absence of the success toast is checked, not the exact message shown.
        assertNotEquals(menu.getString(R.string.connect_success_modem), toast());
        assertFalse(standIns.device.state().has("modem"));
    }

    @Test
    public void updateWithNoNewerFirmwareShowsNoUpdate() {
        DeviceSettingActivity menu = menu();
        // The first round moves the firmware from 1.0 to 1.1, and the second finds nothing newer.
        for (int i = 0; i < 2; i++) {
            menu.findViewById(R.id.lay4).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
            quiet();
        }
        assertEquals(menu.getString(R.string.no_updateing_exist), toast());
        assertEquals("1.1", standIns.device.state().get("firmware_version").getAsString());
    }

    @Test
    public void twoSocketsTappedBeforeEitherAnswersBothSwitch() throws Exception {
        RecyclerView list = sockets().findViewById(R.id.socket_list);
        // Rows 1 and 3 are sockets 2 and 4, both off at the start. Tapping them back to back puts
        // both requests in flight together.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        // Only the client is polled here; the main looper is idled once, by quiet, after both
        // calls are done.
        while (client.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20); // both answers arrive before the list is laid out again
        }
        quiet();
        assertEquals("on", socket(standIns.device, 2).get("state").getAsString());
        assertEquals("on", socket(standIns.device, 4).get("state").getAsString());
        int green = list.getResources().getColor(R.color.green);
        await(() -> ((TextView) list.getChildAt(3).findViewById(R.id.txt_name)).getCurrentTextColor() == green);
        // Both rows end up green, so the second answer did not undo the first row's change.
        assertEquals(green, ((TextView) list.getChildAt(1).findViewById(R.id.txt_name)).getCurrentTextColor());
    }

    @Test
    public void timerChangesTheDeviceDidNotTakeAreNeitherKeptNorSentAgain() throws Exception {
        sockets().findViewById(R.id.socket_timers).performClick();
        RecyclerView socket1 = timers(next(TimerActivity.class), 0);
        // The device is stopped, so the edit, removal and add below all fail.
        standIns.stop();
        socket1.getChildAt(0).findViewById(R.id.txt_edit).performClick();
        timerDialog(8, 45).findViewById(R.id.btn_add).performClick();
        quiet();
        socket1.getChildAt(0).findViewById(R.id.txt_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove).performClick();
        quiet();
        ((View) socket1.getParent()).findViewById(R.id.main_add).performClick();
        Dialog add = timerDialog(21, 5);
        add.findViewById(R.id.btn_add).performClick();
        quiet();
        // Forcing a rebind shows whatever the adapter now holds, so an unsent change kept in
        // memory would appear here.
        socket1.getAdapter().notifyDataSetChanged();
        quiet();
        // Still 7:30: the edit was not kept, the removal did not drop the row, and the add did not
        // append one.
        assertEquals("7:30", text(socket1.getChildAt(0), R.id.txt_time));

        // Reassigning the field makes the @After method stop the new server rather than the one
        // already stopped.
        standIns = StandIns.start(); // the device is back; Add is pressed again
        add.findViewById(R.id.btn_add).performClick();
        // Two rows and two entries show that only the new add reached the device; the failed edit,
        // removal and add were not replayed.
        await(() -> socket1.getChildCount() == 2);
        assertEquals("[7:30, 21:5]", "[" + text(socket1.getChildAt(0), R.id.txt_time) + ", " + text(socket1.getChildAt(1), R.id.txt_time) + "]");
        assertEquals(2, socket(standIns.device, 1).getAsJsonArray("schedule").size());
    }

    @Test
    public void withTheDeviceUnreachableSavesAndTimerAddsSendNothing() throws Exception {
        SocketActivity page = sockets();
        page.findViewById(R.id.socket_menu).performClick();
        DeviceSettingActivity menu = next(DeviceSettingActivity.class);
        // The device stops after the menu is open, so the pages below load nothing and their
        // actions fail.
        standIns.stop();
        menu.findViewById(R.id.lay1).performClick();
        BasicSettingActivity basic = next(BasicSettingActivity.class);
        quiet();
        // Save is pressed with whatever the page holds, and Add keeps the picker's default time.
        basic.findViewById(R.id.txt_save).performClick();
        page.findViewById(R.id.socket_timers).performClick();
        TimerActivity timers = next(TimerActivity.class);
        quiet();
        timers.findViewById(R.id.main_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        quiet();
        // No page is started, so neither the save nor the add moved on as if it had worked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void settingsAndTimerPagesComeBackWhenRecreatedAndLeaveQuietly() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicSettingActivity.class);
        // Opened directly with an intent rather than from the menu, so each page must load its own
        // data.
        ActivityController<BasicSettingActivity> basic = Robolectric.buildActivity(BasicSettingActivity.class, intent).setup();
        quiet();
        // Recreating destroys and rebuilds the activity; the device name must show again after the
        // fresh load.
        basic.recreate();
        quiet();
        assertEquals("smartee_1234", text(basic.get().getWindow().getDecorView(), R.id.device_name));

        intent = new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class).putExtra("type", 4);
        ActivityController<TimerActivity> timers = Robolectric.buildActivity(TimerActivity.class, intent).setup();
        quiet();
        timers.recreate();
        assertEquals("7:30", text(timers(timers.get(), 0).getChildAt(0), R.id.txt_time));
        synchronized (standIns.device) { // the device answers only once the user has left
            // A third page is set up, paused, stopped and destroyed inside the block. The quiet
            // that follows lets its late answers reach a page already gone, and the test passes
            // only if nothing fails there.
            Robolectric.buildActivity(TimerActivity.class, intent).setup().pause().stop().destroy();
        }
        quiet();
    }
}
