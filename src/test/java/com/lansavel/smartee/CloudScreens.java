/*
 * Base class giving every cloud test fresh StandIns servers and the app's own route from Splash
 * through Login and Verify to the device list and a Device screen. startStandIns empties Setting's
 * static lists before each test, so rows from an earlier test in the same JVM never show. The
 * helpers chain: verifyScreen, then enterCode, then openDevice. Each one waits for the screen the
 * previous one opened. cloud reaches the same server over plain HTTP, outside the app, to change
 * or read its state.
 */
package com.lansavel.smartee;

import static com.lansavel.smartee.Screens.await;
import static com.lansavel.smartee.Screens.next;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lansavel.smartee.Adapter.Setting;
import com.lansavel.smartee.standin.CloudServer;
import com.lansavel.smartee.standin.StandIns;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the cloud tests: the stand-ins per test, and the app's own way from the launcher to a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudScreens {
    static final String PHONE = CloudServer.PHONE;
    StandIns standIns;

    @Before
    public void startStandIns() throws IOException {
        standIns = StandIns.start();
        // Setting's fields are static and outlive a single test, so they are reset here every
        // time.
        Setting.restartForLanguage = true;
        // Cleared so that counts such as the three device rows awaited in enterCode start from an
        // empty list.
        Setting.listManagement_models.clear();
        Setting.listUserManage_models.clear();
        Setting.listAlarm_models.clear();
    }

    @After
    public void stopStandIns() throws IOException {
        standIns.stop();
    }

    static boolean started() {
        // peekNextStartedActivity leaves the started activity in place, so next can still take it
        // after this check turns true.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Splash → Login: types PHONE and asks for a code; returns the Verify screen it opens. */
    Verify verifyScreen() {
        Robolectric.buildActivity(Splash.class).setup();
        Login login = next(Login.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        login.findViewById(R.id.login_next).performClick();
        // The code request answers on another thread, and Verify only starts once it returns, so
        // the test waits for it.
        await(CloudScreens::started);
        return next(Verify.class);
    }

    /** Enters the code the stand-in sent and returns the device list once its three rows show. */
    MainActivity enterCode(Verify verify) {
        // codeFor reads the code the server issued for PHONE, so the test never fixes a code of
        // its own.
        verify.pin.setText(standIns.cloud.codeFor(PHONE));
        verify.next.performClick();
        await(CloudScreens::started);
        MainActivity main = next(MainActivity.class);
        await(() -> rows(main).getChildCount() == 3);
        return main;
    }

    MainActivity signIn() {
        return enterCode(verifyScreen());
    }

    static RecyclerView rows(MainActivity main) {
        return main.findViewById(R.id.main_list);
    }

    /** Taps a row; with lan "fa" Device restarts itself once; returns the shown Device once filled. */
    static Device openDevice(MainActivity main, int row) {
        rows(main).getChildAt(row).performClick();
        // The first Device started is already finishing; the second next picks up the instance
        // that stays.
        assertTrue(next(Device.class).isFinishing());
        Device device = next(Device.class);
        await(() -> device.lin.getVisibility() == View.VISIBLE);
        return device;
    }

    /** Posts fields (name, value, ...) to the stand-in cloud in a session of PHONE's own, as another phone would. */
    String cloud(String endpoint, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("session_token", standIns.cloud.sessionFor(PHONE));
        // Fields go in name/value pairs; an odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException. For example, cloud("turn_off", "device_token",
        // METER_DEVICE) posts session_token and device_token.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // The base address comes from the smartee.server system property, giving for example that
        // base plus /api/v1/turn_off.
        Request request = new Request.Builder().url(System.getProperty("smartee.server") + "/api/v1/" + endpoint).post(form.build()).build();
        // try-with-resources closes the response once its body has been read to a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
