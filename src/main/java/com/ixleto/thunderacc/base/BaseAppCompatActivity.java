/*
 * Gives every activity that extends it a live view of the shared login data. In onCreate it takes
 * the holder from BaseApp and observes it for this activity's lifecycle. Each change is reduced to
 * a VIP flag and passed, with the raw response, to trojanDataUpdate, which subclasses override;
 * the base version only logs. initToolbar is a separate helper for screens that have a toolbar.
 */
package com.ixleto.thunderacc.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.cache.TrojanDataHolder;
import com.ixleto.thunderacc.network.response.TrojanLoginResponse;
import com.ixleto.thunderacc.utils.Logcat;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * The same holder is obtained from BaseApp by every activity, and it stays null until onCreate
     * has run.
     */
    protected TrojanDataHolder trojanDataHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trojanDataHolder = BaseApp.trojanDataHolder();

        // Because the activity is the lifecycle owner, callbacks arrive only while it is started
        // and the observer is removed on destroy; a value already held is delivered when the
        // activity starts.
        trojanDataHolder.observe(this, new Observer<TrojanLoginResponse>() {
            @Override
            public void onChanged(TrojanLoginResponse trojanLoginResponse) {
                // A null response still reaches trojanDataUpdate, with the flag false, so
                // overrides must handle null. For example, vipLevel "6" parses to 6, which is at
                // least 4, so the flag is true, while "1" gives false.
                boolean isVip = false;
                // VIP levels of 4 and above count as a valid VIP
                if (trojanLoginResponse != null && Integer.parseInt(trojanLoginResponse.getVipLevel()) >= 4) {
                    isVip = true;
                }
                trojanDataUpdate(isVip, trojanLoginResponse);
            }
        });
    }

    protected void trojanDataUpdate(boolean isValidVip, TrojanLoginResponse trojanLoginResponse) {
        Logcat.d("TrojanDataHolder", "onChanged: ...............");
        Logcat.d("TrojanDataHolder", "TrojanDataHolder onChanged: trojanLoginResponse = " + ((trojanLoginResponse != null) ? Logcat.format(new Gson().toJson(trojanLoginResponse)) : ""));
    }

    /**
     * Sets the layout's toolbar as the action bar with the given title and a back arrow that closes
     * the screen.
     */
    protected void initToolbar(int title) {
        // findViewById needs the content view to be set first, otherwise toolbar is null and the
        // calls below throw.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
