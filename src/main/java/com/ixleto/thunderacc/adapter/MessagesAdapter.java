/*
 * Shows a list of Announcement items, one item_message row each, as the message list.
 * onCreateViewHolder gets a row view from the base class's inflateView, and the ViewHolder finds
 * its three text views once. onBindViewHolder then fetches the item at each position with getData
 * and copies its title, text and date into those views.
 */
package com.ixleto.thunderacc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.models.Announcement;

import java.util.List;

public class MessagesAdapter extends BaseListAdapter<MessagesAdapter.ViewHolder, Announcement> {
    private static final String TAG = MessagesAdapter.class.getSimpleName();
    protected View rootView;
    private Context context;

    public MessagesAdapter(Context context, List<Announcement> items) {
        super(context, items, R.layout.item_message);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is the one passed to the superclass constructor, since inflateView here
        // only delegates to the base class.
        return new ViewHolder(inflateView(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind overwrites all three texts, so a reused holder never keeps an earlier item's
        // values.
        Announcement data = getData(position);
        holder.textMessageTitle.setText(data.getTitle());
        holder.textMessageContent.setText(data.getAnnouncement());
        holder.textDateTime.setText(data.getDate());
    }

    @Override
    public View inflateView(ViewGroup parent) {
        return super.inflateView(parent);
    }

    class ViewHolder extends BaseListAdapter.ViewHolder {
        protected TextView textMessageTitle, textMessageContent, textDateTime;

        /**
         * The view lookups run once per holder rather than on every bind.
         */
        ViewHolder(View itemView) {
            super(MessagesAdapter.this.getContext(), itemView);
            textMessageTitle = itemView.findViewById(R.id.textMessageTitle);
            textDateTime = itemView.findViewById(R.id.textDateTime);
            textMessageContent = itemView.findViewById(R.id.textMessageContent);
        }
    }
}
