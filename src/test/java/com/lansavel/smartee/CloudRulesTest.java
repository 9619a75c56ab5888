/*
 * Checks the app's cloud screens, under Robolectric, against the StandIns servers that
 * CloudScreens starts for each test. It covers input rules that must stop a request before it is
 * sent, a switch made by another session that must reach an open Device screen, and every
 * cloud-backed action showing the connection-error toast once the servers stop. Each test starts
 * from the launcher through verifyScreen or signIn and acts on real views. It then reads the
 * server's state back through cloud, to prove what was or was not sent.
 */
package com.lansavel.smartee;

import static com.lansavel.smartee.CloudJobsTest.awaitToast;
import static com.lansavel.smartee.Screens.await;
import static com.lansavel.smartee.Screens.next;
import static com.lansavel.smartee.standin.CloudServer.ADMIN_DEVICE;
import static com.lansavel.smartee.standin.CloudServer.METER_DEVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the cloud half rests on: what the screens refuse before sending, and what reaches them unasked. */
public class CloudRulesTest extends CloudScreens {

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        // verifyScreen has already asked the server for a code for PHONE, so the refusal below
        // comes from the server judging the code, not from the screen skipping the request.
        Verify verify = verifyScreen();
        verify.pin.setText("0000"); // codes run from 1000 to 9999
        verify.next.performClick();
        awaitToast("The code is wrong or has expired");
        // No activity is started and Verify is not finishing, so the user stays on Verify to try
        // again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void useAddWithAnEmptyFieldShowsToast7AndSendsNothing() throws Exception {
        // Row 2 is opened and the check at the end queries METER_DEVICE, so the user list being
        // added to belongs to that device.
        openDevice(signIn(), 2).usermanage.performClick();
        next(User_manage.class).add.performClick();
        UseAdd add = next(UseAdd.class);
        add.phone.setText("09124444444");
        // Dialogs are cleared first so the null check below means something: a Loading dialog
        // shown by the click would be the latest one.
        ShadowDialog.reset();
        add.save.performClick();
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no Loading: no request
        // Reading the device's users back from the server proves the number was never posted, not
        // only that the screen kept quiet.
        assertFalse(cloud("get_dev_user", "device_token", METER_DEVICE).contains("09124444444"));
    }

    @Test
    public void alarmAddWithoutADateShowsError10() {
        openDevice(signIn(), 2).alarmmanage.performClick();
        next(AlarmManagement.class).add.performClick();
        AlarmAdd add = next(AlarmAdd.class);
        add.save.performClick();
        assertEquals("Pick a time and a date first", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void deviceSettingWithPasswordsThatDifferShowsToast6() throws Exception {
        MainActivity main = signIn();
        rows(main).getChildAt(0).findViewById(R.id.list_management_setting).performClick();
        DeviceSetting settings = next(DeviceSetting.class);
        // The name differs from anything on the server, so its absence below shows the whole save
        // was held back, not just the password.
        settings.name.setText("Desk lamp");
        settings.pass.setText("secret12");
        settings.pass2.setText("secret21");
        settings.save.performClick();
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(cloud("device", "device_token", ADMIN_DEVICE).contains("Desk lamp"));
    }

    @Test
    public void aSwitchFromAnotherPhoneReachesTheDeviceScreen() throws Exception {
        Device device = openDevice(signIn(), 2);
        // Waiting for one "device" subscriber makes sure the Device screen has its socket open
        // before the server is asked to switch. A switch sent earlier would reach no one.
        await(() -> standIns.cloud.subscribers("device") == 1);
        // cloud posts under a separate session for PHONE, so the change arrives as if from another
        // phone rather than from this screen.
        cloud("turn_off", "device_token", METER_DEVICE);
        await(() -> device.device_off.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, device.device_on.getVisibility());
        // Switching back checks that the screen follows both directions, not just a single update.
        cloud("turn_on", "device_token", METER_DEVICE);
        await(() -> device.device_off.getVisibility() != View.VISIBLE); // off lies on top of on
        assertEquals(View.VISIBLE, device.device_on.getVisibility());
    }

    @Test
    public void verifyAndItsResendShowError1WhenTheCloudCannotBeReached() throws Exception {
        Verify verify = verifyScreen();
        // The servers stop after the screen is open, so the requests below fail at the connection
        // rather than on the server's answer.
        standIns.stop();
        verify.pin.setText("1234");
        verify.next.performClick();
        awaitToast("Connection to the server failed");
        // Clearing toasts makes the second awaitToast wait for a new toast instead of matching the
        // first one.
        ShadowToast.reset();
        // Sixty seconds of main-looper time pass before retry is tapped, so any delay the screen
        // posts on that looper has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        verify.retry.performClick();
        awaitToast("Connection to the server failed");
        assertFalse(verify.isFinishing());
    }

    @Test
    public void theDeviceItsAlarmsAndUsersShowError1WhenTheCloudCannotBeReached() throws Exception {
        MainActivity main = signIn();
        rows(main).getChildAt(0).findViewById(R.id.list_management_power).performClick(); // the row opens its socket
        // The power tap on row 0 and the Device screen of row 2 each open a "device" socket; the
        // wait for two subscribers below relies on both.
        Device device = openDevice(main, 2);
        device.alarmmanage.performClick();
        RecyclerView alarms = next(AlarmManagement.class).findViewById(R.id.alarm_management_rv);
        // Both alarm rows must be drawn, because the switch and remove actions below work on rows
        // 0 and 1.
        await(() -> alarms.getChildCount() == 2);
        device.usermanage.performClick();
        next(User_manage.class).add.performClick();
        UseAdd add = next(UseAdd.class);
        await(() -> standIns.cloud.subscribers("device") == 2);
        // A CopyOnWriteArrayList, because the handler may add from background threads while the
        // test thread reads the list at the end.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions left uncaught on threads with no handler of their own are collected here, so
        // the final assertion can see crashes on background threads.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        standIns.stop();
        failsWithError1(() -> ((CompoundButton) alarms.getChildAt(0).findViewById(R.id.list_alarm_switch)).setChecked(false));
        failsWithError1(() -> {
            alarms.getChildAt(1).findViewById(R.id.list_alarm_remove).performClick();
            CloudJobsTest.confirm();
        });
        failsWithError1(() -> device.device_on.performClick());
        failsWithError1(() -> {
            device.usermanage.performClick();
            next(User_manage.class);
        });
        // Both fields are filled so the save gets past the empty-field check and actually tries
        // the server.
        add.phone.setText("09124444444");
        add.username.setText("Bahar");
        failsWithError1(() -> add.save.performClick());
        // Restores the default handler so later tests in the same JVM are not affected.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString()); // nor do the dropped sockets of the row and the device screen crash their thread
    }

    /**
     * Toasts are cleared before the action, so awaitToast can only be satisfied by a toast the
     * action caused.
     */
    static void failsWithError1(Runnable action) {
        ShadowToast.reset();
        action.run();
        awaitToast("Connection to the server failed");
    }
}
