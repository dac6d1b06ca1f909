/*
 * Shows the about screen: a toolbar title and a version line made by filling the version string
 * resource with the build's version name. start opens it from any Context.
 */
package com.ixleto.thunderacc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixleto.thunderacc.BuildConfig;
import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.base.BaseAppCompatActivity;

public class AboutActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolbar(R.string.about);

        TextView textVersion = findViewById(R.id.textVersion);
        // getString puts VERSION_NAME into the format argument of R.string.version.
        textVersion.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
}
