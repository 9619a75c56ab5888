/*
 * Drives the app's local pages against standIns.device over HTTP: the Wi-Fi hotspot list, the
 * sockets, the device menu, basic settings and timers. It checks both what the screens show and
 * the device's JSON state afterwards. The helpers build on each other: onWifi fakes the phone's
 * current connection, hotspots fakes a scan and opens the Wi-Fi page, sockets enters a hotspot,
 * and menu opens the device menu. basicSettings and timers then pick a tab and use quiet to wait
 * until ApiClient's OkHttp client has no call running. LocalRulesTest reuses these static helpers.
 */
package com.lansavel.smartee;

import static com.lansavel.smartee.Screens.await;
import static com.lansavel.smartee.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lansavel.smartee.pages.BasicSettingActivity;
import com.lansavel.smartee.pages.DeviceSettingActivity;
import com.lansavel.smartee.pages.SocketActivity;
import com.lansavel.smartee.pages.TimerActivity;
import com.lansavel.smartee.pages.WifiNetworkActivity;
import com.lansavel.smartee.standin.DeviceServer;
import com.lansavel.smartee.standin.StandIns;
import com.lansavel.smartee.webService.ApiClient;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The local half, from the device list's Wi-Fi control, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {

    /**
     * A new device server per test, started in start and stopped in stop.
     */
    private StandIns standIns;

    @Before
    public void start() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void stop() throws Exception {
        standIns.stop();
    }

    // ---- what the user does and sees ----

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static void onWifi(String ssid, SupplicantState state) {
        // Builds a WifiInfo through Robolectric shadows and installs it as the connection
        // WifiManager reports. The supplicant state lets a test show the phone mid-join
        // (FOUR_WAY_HANDSHAKE) or joined (COMPLETED).
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(state);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** The device list's Wi-Fi control with these networks around: the hotspot list, once drawn. */
    static RecyclerView hotspots(String... ssids) {
        // Granted so the page's read of scan results is not refused for lack of location
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Every network gets the same BSSID, security, signal of -40 and frequency of 2412, so
        // only the SSIDs differ between rows.
        shadowOf(wifi()).setScanResults(Arrays.stream(ssids)
                .map(s -> ShadowScanResult.newInstance(s, "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412)).toList());
        // Each call opens a new MainActivity, so repeated calls within one test always start from
        // the device list.
        Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
                .findViewById(R.id.main_wifi).performClick();
        RecyclerView list = next(WifiNetworkActivity.class).findViewById(R.id.wifi_list);
        // Waits until the adapter exists and every item has a drawn row, so callers can index
        // children directly.
        await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** The device's sockets, through the hotspot the phone is already on. */
    static SocketActivity sockets() {
        // The phone is already on this hotspot, so tapping its row opens the sockets without the
        // password dialog.
        onWifi("smartee_1234", SupplicantState.COMPLETED);
        hotspots("smartee_1234").getChildAt(0).performClick();
        SocketActivity page = next(SocketActivity.class);
        RecyclerView list = page.findViewById(R.id.socket_list);
        // Four rows, one for each of socket1 to socket4 in the device state.
        await(() -> list.getChildCount() == 4);
        return page;
    }

    static DeviceSettingActivity menu() {
        sockets().findViewById(R.id.socket_menu).performClick();
        return next(DeviceSettingActivity.class);
    }

    /** The basic settings page holding this field, with every device call answered. */
    static View basicSettings(int tab, int field) {
        menu().findViewById(R.id.lay1).performClick();
        BasicSettingActivity page = next(BasicSettingActivity.class);
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        quiet();
        // The page may hold several tab fragments at once, so the right one is found by the field
        // it contains, not by its position.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(field) != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no such page");
    }

    /** Lets every device call in flight reach the screen. */
    static void quiet() {
        // The same OkHttp client the app's ApiClient uses, so its dispatcher counts exactly the
        // app's calls still running.
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        await(() -> client.dispatcher().runningCallsCount() == 0);
        // Once no call is running, idling the main looper runs the response callbacks posted
        // there, so the screen shows the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static JsonObject socket(DeviceServer device, int n) {
        // n is 1-based: the sockets sit under "sockets" as socket1 to socket4.
        return device.state().getAsJsonObject("sockets").getAsJsonObject("socket" + n);
    }

    private String stateOf(int n) {
        return socket(standIns.device, n).get("state").getAsString();
    }

    // ---- the screens ----

    @Test
    public void joinsASmarteeHotspotWithItsPasswordAndOpensItsSockets() {
        // The phone is on Home, so no smartee row should be marked as connected.
        onWifi("Home", SupplicantState.COMPLETED);
        RecyclerView list = hotspots("smartee_1234", "Home", "smartee_5678");
        // Home is dropped from the list, leaving only the two smartee networks.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("smartee_1234", text(dialog.getWindow().getDecorView(), R.id.txt_ssid));
        ((CompoundButton) dialog.findViewById(R.id.checkbox)).setChecked(true);
        type(dialog.getWindow().getDecorView(), R.id.pass, "12345678");
        // Mid-handshake, the join is not yet done, so the dialog has to keep waiting.
        onWifi("smartee_1234", SupplicantState.FOUR_WAY_HANDSHAKE);
        dialog.findViewById(R.id.txt_connect).performClick();
        // Two seconds of main-looper time pass while the handshake state holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.spin_kit).getVisibility()); // joining holds no main thread
        await(() -> shadowOf(wifi()).getLastEnabledNetwork() != null && shadowOf(wifi()).getLastEnabledNetwork().second); // polled
        // Only when the state turns COMPLETED does the dialog close and the sockets page open.
        onWifi("smartee_1234", SupplicantState.COMPLETED);
        await(() -> !dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(SocketActivity.class);
        assertFalse(dialog.isShowing());
        // Back on the list, the joined row shows its connected mark, and tapping it again goes
        // straight to the sockets.
        await(() -> list.getChildAt(0).findViewById(R.id.txt_connected).getVisibility() == View.VISIBLE);
        list.getChildAt(0).performClick();
        next(SocketActivity.class);
    }

    @Test
    public void tappingASocketSwitchesItOnTheDeviceAndTheRowShowsIt() {
        RecyclerView list = sockets().findViewById(R.id.socket_list);
        int green = list.getResources().getColor(R.color.green);
        TextView fan = list.getChildAt(1).findViewById(R.id.txt_name);
        assertEquals("ماژول شماره 2-Fan", fan.getText().toString());
        // Row 1 is socket2, which starts off; its name turning green shows the device's answer
        // reached the row.
        list.getChildAt(1).performClick();
        await(() -> fan.getCurrentTextColor() == green);
        assertEquals("on", stateOf(2));
        // Row 0 is socket1, which starts on; tapping it turns it off.
        list.getChildAt(0).performClick();
        TextView lamp = list.getChildAt(0).findViewById(R.id.txt_name);
        await(() -> lamp.getCurrentTextColor() != green);
        assertEquals("off", stateOf(1));
        // Switching the socket leaves its single schedule entry in place.
        assertEquals(1, socket(standIns.device, 1).getAsJsonArray("schedule").size());
    }

    @Test
    public void menuJoinsAModemUpdatesTheFirmwareAndResetsTheDevice() {
        DeviceSettingActivity menu = menu();
        // lay2 opens the modem dialog, lay4 the update and lay5 the reset. All three run from this
        // one menu.
        menu.findViewById(R.id.lay2).performClick();
        View modem = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(modem, R.id.ssid, "HomeNet");
        type(modem, R.id.password, "secret12");
        modem.findViewById(R.id.txt_connect).performClick();
        // The expected toast comes from the string resource, so the check holds whatever language
        // the app shows.
        await(() -> menu.getString(R.string.connect_success_modem).equals(toast()));
        assertEquals("HomeNet", standIns.device.state().getAsJsonObject("modem").get("modem_ssid").getAsString());

        menu.findViewById(R.id.lay4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        await(() -> menu.getString(R.string.save_success_information).equals(toast()));
        // A successful update sends the app back to Splash.
        next(Splash.class);
        // The basic tab shows version 1.0 at the start, so the update moved the device from 1.0 to
        // 1.1.
        assertEquals("1.1", standIns.device.state().get("firmware_version").getAsString());

        menu.findViewById(R.id.lay5).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        reset.findViewById(R.id.txt_ok).performClick();
        await(() -> !reset.isShowing());
        next(Splash.class);
        // The reset undoes both earlier steps: the firmware is back to 1.0 and the modem key is
        // gone.
        assertEquals("1.0", standIns.device.state().get("firmware_version").getAsString());
        assertFalse(standIns.device.state().has("modem"));
    }

    @Test
    public void eachBasicSettingsTabSavesAndComesBack() {
        View basic = basicSettings(0, R.id.device_name);
        // Name, MAC address and version are joined with spaces so that one assertion covers all
        // three.
        assertEquals("smartee_1234 A4:CF:12:3B:5E:01 1.0", text(basic, R.id.device_name) + " "
                + text(basic, R.id.mac) + " " + text(basic, R.id.version));
        type(basic, R.id.device_name, "smartee_kitchen");
        basic.findViewById(R.id.txt_save).performClick();
        quiet();
        // After each save the app returns to the Wi-Fi page; the next basicSettings call walks the
        // whole path again.
        next(WifiNetworkActivity.class);

        View password = basicSettings(1, R.id.new_password);
        type(password, R.id.new_password, "87654321");
        type(password, R.id.new_password_repeat, "87654321");
        password.findViewById(R.id.txt_save).performClick();
        quiet();
        next(WifiNetworkActivity.class);

        View names = basicSettings(2, R.id.socket1);
        assertEquals("Heater", text(names, R.id.socket4));
        type(names, R.id.socket3, "Kettle");
        names.findViewById(R.id.txt_save).performClick();
        quiet();
        next(WifiNetworkActivity.class);

        // Reopening the tabs loads them afresh from the device, so the saved values are read back
        // from the device rather than from the old views.
        assertEquals("smartee_kitchen", text(basicSettings(0, R.id.device_name), R.id.device_name));
        assertEquals("Kettle", text(basicSettings(2, R.id.socket1), R.id.socket3));
        // The hotspot password is checked in the device state, not on screen.
        assertEquals("87654321", standIns.device.state().get("hotspot_pass").getAsString());
    }

    @Test
    public void timersAreListedAddedEditedAndRemovedOnEachSocket() {
        sockets().findViewById(R.id.socket_timers).performClick();
        TimerActivity page = next(TimerActivity.class);
        RecyclerView socket1 = timers(page, 0);
        View row = socket1.getChildAt(0);
        // The existing timer is 7:30. Minutes are printed without padding, which is why the new
        // one shows as 21:5.
        assertEquals("7:30 Turn on Daily -  Active", text(row, R.id.txt_time) + " " + text(row, R.id.txt_action)
                + " " + text(row, R.id.txt_daily) + " " + text(row, R.id.txt_active));

        ((View) socket1.getParent()).findViewById(R.id.main_add).performClick();
        // timerDialog fills the picker of the dialog that add has just opened.
        Dialog add = timerDialog(21, 5);
        ((CompoundButton) add.findViewById(R.id.rb_off)).setChecked(true);
        add.findViewById(R.id.btn_add).performClick();
        await(() -> socket1.getChildCount() == 2);
        // The new timer is appended after the existing one.
        assertEquals("21:5", text(socket1.getChildAt(1), R.id.txt_time));

        socket1.getChildAt(0).findViewById(R.id.txt_edit).performClick();
        Dialog edit = timerDialog(8, 45);
        ((CompoundButton) edit.findViewById(R.id.check_box_active)).setChecked(false);
        edit.findViewById(R.id.btn_add).performClick();
        await(() -> !edit.isShowing());
        assertEquals("8:45 Inactive", text(socket1.getChildAt(0), R.id.txt_time) + " "
                + text(socket1.getChildAt(0), R.id.txt_active));

        socket1.getChildAt(1).findViewById(R.id.txt_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove).performClick();
        await(() -> socket1.getChildCount() == 1);
        // After the edit and the removal, one entry is left: 8:45, still "on", with active now
        // "false". daily and active are stored as strings.
        assertEquals("[{\"hour\":8,\"min\":45,\"daily\":\"true\",\"action\":\"on\",\"active\":\"false\"}]",
                socket(standIns.device, 1).get("schedule").toString());

        // Tabs 1 to 3 are sockets 2 to 4, and each gets a timer at 6:tab. For example, tab 3 gives
        // 6:3 on socket4.
        for (int tab = 1; tab < 4; tab++) {
            RecyclerView list = timers(page, tab);
            ((View) list.getParent()).findViewById(R.id.main_add).performClick();
            timerDialog(6, tab).findViewById(R.id.btn_add).performClick();
            await(() -> list.getChildCount() == 1);
            assertEquals("6:" + tab, text(list.getChildAt(0), R.id.txt_time));
        }
        // Adding to other sockets left socket1's single 8:45 entry alone, and socket4's minute is
        // 3 from tab 3.
        assertEquals(1, socket(standIns.device, 1).getAsJsonArray("schedule").size());
        assertEquals(8, socket(standIns.device, 1).getAsJsonArray("schedule").get(0).getAsJsonObject().get("hour").getAsInt());
        assertEquals(3, socket(standIns.device, 4).getAsJsonArray("schedule").get(0).getAsJsonObject().get("min").getAsInt());
    }

    /** The timer list of one socket's tab, once selected and loaded. */
    static RecyclerView timers(TimerActivity page, int tab) {
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        quiet();
        ViewPager pager = page.findViewById(R.id.viewPager);
        // Asks the pager's adapter for the fragment at this tab and takes its timer list.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.rec1);
    }

    static Dialog timerDialog(int hour, int minute) {
        // The latest dialog must be the timer dialog that add or edit has just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        return dialog;
    }
}
