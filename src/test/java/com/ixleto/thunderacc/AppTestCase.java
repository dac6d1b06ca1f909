package com.ixleto.thunderacc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.ixleto.thunderacc.base.BaseApp;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.network.response.TrojanLoginResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.AccountServer;

/**
 * Runs each test in a new app on a device with an id, against the account server stand-in at the
 * app's domain setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static AccountServer server;
    protected BaseApp app;

    @Before
    public void startApp() throws Exception {
        app = (BaseApp) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        server = AccountServer.start(Uri.parse(app.getString(R.string.server_domain)).getPort());
        // Preference keeps the first app's store; each test is a new install.
        Field store = Preference.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, while the network answers arrive.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The message of the dialog on top, once one shows.
     */
    protected static String dialogMessage() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickDialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the next activity the given one started, as the host would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Logs in as the stand-in would answer, without the start.
     */
    protected static void loggedIn(String json) {
        Preference.setDomain(RuntimeEnvironment.getApplication().getString(R.string.server_domain));
        TrojanLoginResponse user = new Gson().fromJson(json, TrojanLoginResponse.class);
        Preference.setUser(user);
        BaseApp.trojanDataHolder().setValue(user);
    }
}
