/*
 * Robolectric tests of what SplashActivity does at launch. The first waits until the splash starts
 * another activity, checks the saved domain, then checks the MainActivity it opened: first route
 * name, two list rows and a Guest email. The second saves a login first and expects the
 * refused-login message in a dialog, then a finished splash that started nothing.
 */
package com.ixleto.thunderacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.ui.MainActivity;
import com.ixleto.thunderacc.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void startVerifiesDomainLogsInAsGuestAndShowsTheNodes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until the splash has queued the start of another activity, so the checks below run
        // only after its startup ends.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.server_domain), Preference.getDomain());

        MainActivity main = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("Free route 1", ((TextView) main.findViewById(R.id.textRoute)).getText().toString());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerViewRoutes)).getAdapter().getItemCount());
        assertEquals("Guest", ((TextView) main.findViewById(R.id.textEmail)).getText().toString());
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndCloses() {
        Preference.setLoginInfo("nobody@example.com", "wrong");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This is the English text that AccountServer's login answers with when no account has the
        // name or the password differs.
        assertEquals("Wrong user name or password.", dialogMessage());
        clickDialogOk();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
