/*
 * Binds one switch to Preference: it shows the stored value on open and writes each change
 * straight back.
 */
package com.ixleto.thunderacc.ui;

import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.base.BaseAppCompatActivity;
import com.ixleto.thunderacc.cache.Preference;

/**
 * One switch: the global China route, which the next connect sends to the VPN as enable_clash.
 */
public class SettingsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar(R.string.settings);

        SwitchCompat switchGlobalChinaRoute = findViewById(R.id.switchGlobalChinaRoute);
        // Set before the listener is attached, so restoring the saved state does not write it
        // back. Each later toggle is saved at once, with no separate save step.
        switchGlobalChinaRoute.setChecked(Preference.getGlobalChinaRoute());
        switchGlobalChinaRoute.setOnCheckedChangeListener((button, checked) -> Preference.setGlobalChinaRoute(checked));
    }
}
