/*
 * Lists TrojanNode routes as item_route rows and highlights at most one of them. Each bind sets
 * the status indicator, puts the localized status and server name into two text views, and paints
 * the row background from the stored selected index. setSelected changes that index and rebinds
 * every row, so the highlight moves without any other call.
 */
package com.ixleto.thunderacc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.models.TrojanNode;
import com.ixleto.thunderacc.utils.LanguageUtils;
import com.ixleto.thunderacc.widgets.StatusView;

import java.util.ArrayList;

public class RoutesAdapter extends BaseListAdapter<RoutesAdapter.ViewHolder, TrojanNode> {
    private static final String TAG = RoutesAdapter.class.getSimpleName();
    /**
     * -1 means no row is highlighted, since no adapter position equals -1.
     */
    private int selected = -1;

    public RoutesAdapter(Context context, ArrayList<TrojanNode> items) {
        super(context, items, R.layout.item_route);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateView(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TrojanNode data = getData(position);
        // The indicator always gets the English status, whatever the display language, while the
        // text views below switch between languages.
        holder.statusView.setStatus(data.getStatusEn());
        if (LanguageUtils.isChinese()) {
            holder.textStatus.setText(data.getStatusCN());
            holder.textRoute.setText(data.getServerNameCN());
        } else {
            holder.textStatus.setText(data.getStatusEn());
            holder.textRoute.setText(data.getServerNameEN());
        }
        // Both branches are needed because holders are reused. Without the transparent reset, a
        // recycled row would keep an old highlight. #20000000 is black at alpha 0x20.
        if (position == selected) {
            holder.container.setBackgroundColor(Color.parseColor("#20000000"));
        } else {
            holder.container.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public View inflateView(ViewGroup parent) {
        return super.inflateView(parent);
    }

    class ViewHolder extends BaseListAdapter.ViewHolder {
        protected LinearLayout container;
        protected StatusView statusView;
        protected TextView textStatus, textRoute;

        ViewHolder(View itemView) {
            super(RoutesAdapter.this.getContext(), itemView);
            container = itemView.findViewById(R.id.container);
            statusView = itemView.findViewById(R.id.statusView);
            textStatus = itemView.findViewById(R.id.textStatus);
            textRoute = itemView.findViewById(R.id.textRoute);
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows, clearing the old highlight and drawing the new one.
     * Passing -1 or an index outside the list leaves every row transparent.
     */
    public void setSelected(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }
}
