package com.lansavel.smartee;

import static com.lansavel.smartee.LocalJobsTest.basicSettings;
import static com.lansavel.smartee.LocalJobsTest.hotspots;
import static com.lansavel.smartee.LocalJobsTest.menu;
import static com.lansavel.smartee.LocalJobsTest.onWifi;
import static com.lansavel.smartee.LocalJobsTest.quiet;
import static com.lansavel.smartee.LocalJobsTest.text;
import static com.lansavel.smartee.LocalJobsTest.toast;
import static com.lansavel.smartee.LocalJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.SupplicantState;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lansavel.smartee.pages.DeviceSettingActivity;
import com.lansavel.smartee.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules jobs 8-12 rest on. */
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
        RecyclerView list = hotspots("smartee", "Home", " SmartEE_12 ", "smartee_1234", "my_smartee_1");
        assertEquals(2, list.getChildCount());
        assertEquals(" SmartEE_12 ", text(list.getChildAt(0), R.id.txt_wifi));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.txt_connected).getVisibility());
        assertEquals("smartee_1234", text(list.getChildAt(1), R.id.txt_wifi));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.txt_connected).getVisibility());
    }

    @Test
    public void hotspotPasswordsThatDifferAreRefusedAndNothingIsSent() {
        View password = basicSettings(1, R.id.new_password);
        type(password, R.id.new_password, "87654321");
        type(password, R.id.new_password_repeat, "87654322");
        password.findViewById(R.id.txt_save).performClick();
        quiet();
        assertEquals("تکرار رمز عبور صحیح نمی باشد", toast());
        assertEquals("12345678", standIns.device.state().get("hotspot_pass").getAsString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void connectModemWithAnEmptyFieldShowsNoSuccess() {
        DeviceSettingActivity menu = menu();
        menu.findViewById(R.id.lay2).performClick();
        View modem = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(modem, R.id.password, "secret12");
        modem.findViewById(R.id.txt_connect).performClick();
        quiet();
        assertNotEquals(menu.getString(R.string.connect_success_modem), toast());
        assertFalse(standIns.device.state().has("modem"));
    }

    @Test
    public void updateWithNoNewerFirmwareShowsNoUpdate() {
        DeviceSettingActivity menu = menu();
        for (int i = 0; i < 2; i++) {
            menu.findViewById(R.id.lay4).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
            quiet();
        }
        assertEquals(menu.getString(R.string.no_updateing_exist), toast());
        assertEquals("1.1", standIns.device.state().get("firmware_version").getAsString());
    }
}
