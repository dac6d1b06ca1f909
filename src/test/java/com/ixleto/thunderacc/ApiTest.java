/*
 * Each test sets the domain, often registers an account, drives one API call and blocks until its
 * callback or on-screen reply arrives. Each test uses its own account name, so one registration
 * cannot collide with another. Replies are compared word for word, so a changed server message
 * breaks them.
 */
package com.ixleto.thunderacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixleto.thunderacc.base.BaseApp;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.network.API;
import com.ixleto.thunderacc.network.response.LowSpeedResResponse;
import com.ixleto.thunderacc.ui.AboutActivity;
import com.ixleto.thunderacc.utils.ApiUtils;
import com.ixleto.thunderacc.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The API calls that no screen makes, each as a caller would, against the server stand-in.
 */
public class ApiTest extends AppTestCase {

    /**
     * What a StringListener got: "ok: message" or "failed: message".
     */
    private static class Answer implements API.StringListener {
        /**
         * Null until a callback fires. A later callback overwrites it.
         */
        String value;

        @Override
        public void onSuccess(String message) {
            value = "ok: " + message;
        }

        @Override
        public void onFailed(String message) {
            value = "failed: " + message;
        }

        String await() {
            // Polls through waitUntil until either callback has run.
            waitUntil(() -> value != null);
            return value;
        }
    }

    private void domain() {
        // Stores the resource domain directly, skipping verifyDomain, so calls have a server to go
        // to.
        Preference.setDomain(app.getString(R.string.server_domain));
    }

    private static String register(String name) {
        Answer answer = new Answer();
        // Static, so it takes the application from RuntimeEnvironment instead of the app field.
        // The password is always "secret", which the login and change tests rely on.
        API.register(org.robolectric.RuntimeEnvironment.getApplication(), name, "secret", "sign", answer);
        return answer.await();
    }

    @Test
    public void requestNonceHasTheAskedLength() {
        // Only the length is checked, because the content is random.
        assertEquals(20, StringUtils.random(20).length());
    }

    @Test
    public void registerRefusesATakenName() {
        domain();
        assertEquals("ok: Your account is ready.", register("new@example.com"));
        // The same name twice: the first registration succeeds and the second is refused.
        assertEquals("failed: This name is taken.", register("new@example.com"));
    }

    @Test
    public void forgotPasswordAnswersForKnownAndUnknownNames() {
        domain();
        register("forgot@example.com");
        // forgotPassword gets a real activity and a null listener, so its replies are read from
        // the screen.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        API.forgotPassword(screen, "forgot@example.com", "sign", null);
        assertEquals("A password reset mail was sent.", dialogMessage());
        // Closes the first reply before the second call.
        clickDialogOk();
        API.forgotPassword(screen, "unknown@example.com", "sign", null);
        waitUntil(() -> "No account has this name.".equals(shownMessage()));
    }

    @Test
    public void changePasswordChecksTheOldPassword() {
        domain();
        register("change@example.com");
        Answer wrong = new Answer();
        // A wrong old password must fail before the right one, "secret" from register, changes it.
        API.changePassword(app, "change@example.com", "not-it", "newer", "nonce", "sign", wrong);
        assertEquals("failed: The old password is wrong.", wrong.await());
        Answer right = new Answer();
        API.changePassword(app, "change@example.com", "secret", "newer", "nonce", "sign", right);
        assertEquals("ok: The password was changed.", right.await());
    }

    @Test
    public void afterLogoutTheHeartbeatReportsOfflineAndLogsOutLocally() {
        domain();
        register("logout@example.com");
        Answer login = new Answer();
        API.login(app, "isp", "logout@example.com", "secret", "nonce", "sign", ApiUtils.getToken(app), login);
        assertEquals("ok: Success", login.await());
        // The session token from the login reply, used for both logout and heartbeat.
        String session = Preference.getUser().getToken();

        API.logout(session, "nonce", "sign");
        // logout clears the local login at once.
        assertFalse(Preference.isLoggedIn());
        // The local login is restored so the heartbeat, which now finds the session offline, has a
        // login to clear.
        Preference.setLoginInfo("logout@example.com", "secret");
        Preference.setLoggedIn(true);
        // A one-element array because the lambda may capture only effectively final locals. A
        // heartbeat goes out on polls 0, 25, 50 and so on, not on every poll.
        int[] beats = new int[1];
        waitUntil(() -> {
            if (beats[0]++ % 25 == 0) {
                API.heartbeat(app, session, "nonce", "sign");
            }
            return !Preference.isLoggedIn();
        });
        // The local logout also wipes the saved username.
        assertEquals("", Preference.getLoginUsername());
        assertEquals("You were logged out.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void lowSpeedResPostsTheLowSpeedNodes() {
        domain();
        register("low@example.com");
        Answer answer = new Answer();
        API.lowSpeedRes(app, "low@example.com", "isp", "sign", answer);
        assertEquals("ok: Success", answer.await());
        // The reply and the posted nodes arrive separately, so the test waits again for the
        // holder's value.
        waitUntil(() -> BaseApp.trojanDataHolder().getValue() != null);
        LowSpeedResResponse posted = (LowSpeedResResponse) BaseApp.trojanDataHolder().getValue();
        assertEquals(2, posted.getNodes().size());
        assertEquals("free1.nodes.example", posted.getNodes().get(0).getRemoteAddr());
        assertEquals("Free route 1", posted.getNodeName());
    }

    @Test
    public void gfwlistAndVersionComeFromTheServer() {
        domain();
        Answer gfwlist = new Answer();
        API.gfwlist(gfwlist);
        // Only the start of the list is checked: the two section headers and the first bypass
        // entry.
        assertTrue(gfwlist.await().startsWith("ok: [proxy_all]\n\n[bypass_list]\n.cn\n"));

        // An array holder so the anonymous listener can write to it.
        String[] version = new String[1];
        API.checkVersionNo("3.2.1", "nonce", "sign", new API.CheckVersionListener() {
            @Override
            public void onResult(String appVersion, String downloadUrl, boolean forceUpdate) {
                version[0] = appVersion + " " + downloadUrl + " " + forceUpdate;
            }

            @Override
            public void onFailed() {
                version[0] = "failed";
            }
        });
        waitUntil(() -> version[0] != null);
        assertEquals("3.3.0 https://localhost/download/app-3.3.0.apk false", version[0]);
    }
}
