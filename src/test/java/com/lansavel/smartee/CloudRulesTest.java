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

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the cloud jobs rest on: what the screens refuse before sending, and what reaches them unasked. */
public class CloudRulesTest extends CloudScreens {

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        Verify verify = verifyScreen();
        verify.pin.setText("0000"); // codes run from 1000 to 9999
        verify.next.performClick();
        awaitToast("The code is wrong or has expired");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void useAddWithAnEmptyFieldShowsToast7AndSendsNothing() throws Exception {
        openDevice(signIn(), 2).usermanage.performClick();
        next(User_manage.class).add.performClick();
        UseAdd add = next(UseAdd.class);
        add.phone.setText("09124444444");
        ShadowDialog.reset();
        add.save.performClick();
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no Loading: no request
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
        await(() -> standIns.cloud.subscribers("device") == 1);
        cloud("turn_off", "device_token", METER_DEVICE);
        await(() -> device.device_off.getVisibility() == View.VISIBLE);
        cloud("turn_on", "device_token", METER_DEVICE);
        await(() -> device.device_off.getVisibility() != View.VISIBLE); // off lies on top of on
        assertEquals(View.VISIBLE, device.device_on.getVisibility());
    }
}
