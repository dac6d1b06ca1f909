/*
 * Lists the announcements cached in Preference, with dividers, and clears the unread flag as soon
 * as the screen is created.
 */
package com.ixleto.thunderacc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.adapter.MessagesAdapter;
import com.ixleto.thunderacc.base.BaseAppCompatActivity;
import com.ixleto.thunderacc.cache.Preference;
import com.ixleto.thunderacc.widgets.DividerItemDecoration;

/**
 * Lists the stored announcements; opening it marks them read.
 */
public class MessagesActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar(R.string.announcements);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        // The list is read once here. Announcements stored while the screen is open do not appear
        // until it is opened again.
        recyclerView.setAdapter(new MessagesAdapter(this, Preference.getAnnouncementList()));
        // Cleared on every open, even when the list is empty, so any reader of the flag sees no
        // unread announcements once this screen has appeared.
        Preference.setHasUnreadAnnouncements(false);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessagesActivity.class));
    }
}
