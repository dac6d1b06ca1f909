/*
 * Chains two asynchronous steps. verifyDomain must succeed and store its domain before login runs,
 * and a successful login hands off to MainActivity. Either failure ends in a dialog instead, so
 * the splash never moves on without both steps succeeding.
 */
package com.ixleto.thunderacc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.network.API;
import com.ixleto.thunderacc.utils.ApiUtils;
import com.ixleto.thunderacc.utils.DialogUtils;
import com.ixleto.thunderacc.utils.StringUtils;

/**
 * The start: verifies the server domain from the app setting, logs in with the saved login (or as
 * a guest by the device token alone) and opens the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        API.verifyDomain(getString(R.string.server_domain), new API.DomainVerifyListener() {
            @Override
            public void onSuccess(String domain) {
                // The verified domain is saved before login is called, so the login request comes
                // after the domain is stored.
                Preference.setDomain(domain);
                login();
            }

            @Override
            public void onFailed() {
                DialogUtils.showFinishDialog(SplashActivity.this, R.string.warning, R.string.no_domain_available);
            }
        });
    }

    private void login() {
        // Every value sent is also signed, in the order listed. The nonce is new on each call, so
        // two logins sign differently.
        String isp = ApiUtils.getISP(this);
        String username = Preference.getLoginUsername();
        String password = Preference.getLoginPassword();
        String token = ApiUtils.getToken(this);
        String nonce = StringUtils.random(20);
        String signature = ApiUtils.getSignature("android", isp, username, password, nonce, token, "YOUR_SIGNING_KEY");
        API.login(this, isp, username, password, nonce, signature, token, new API.StringListener() {
            @Override
            public void onSuccess(String message) {
                MainActivity.start(SplashActivity.this);
                // Finished after MainActivity starts, so Back from the main screen does not return
                // to the splash.
                finish();
            }

            @Override
            public void onFailed(String message) {
                // The server's message is shown as it is, unlike the domain failure, which uses a
                // fixed string.
                DialogUtils.showFinishDialog(SplashActivity.this, getString(R.string.warning), message);
            }
        });
    }

    /**
     * Reruns the whole start flow, domain check and login included.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // Starts the app anew in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
