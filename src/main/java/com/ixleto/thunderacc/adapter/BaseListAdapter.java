/*
 * Backs a RecyclerView with a list the caller owns. Subclasses create holders, often through
 * inflateView, and read rows through getData. onBindViewHolder here adds a click handler on every
 * bind. The list is kept by reference, so a caller that changes it must call a notify method
 * itself.
 */
package com.ixleto.thunderacc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of items, each row inflated from one layout. A tapped row is
 * reported to the OnItemClickedListener with its position.
 */
public abstract class BaseListAdapter<VH extends BaseListAdapter.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    private final Context context;
    /**
     * Kept as given, not copied. It may be null, which getItemCount reports as zero rows.
     */
    private final List<T> items;
    private final int layoutId;
    /**
     * Read when a row is tapped, not when it is bound, so a listener set after the rows appear
     * still receives taps.
     */
    private OnItemClickedListener onItemClickedListener;

    public interface OnItemClickedListener {
        void onItemClicked(int position);
    }

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public Context getContext() {
        return context;
    }

    public T getData(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public View inflateView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's params resolve against it.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        // super forwards to the two-argument onBindViewHolder that subclasses implement, so their
        // binding runs before the click handler is set.
        super.onBindViewHolder(holder, position, payloads);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so a row moved by inserts or removals reports its
            // current index. A row being removed has NO_POSITION and its tap is dropped.
            if (onItemClickedListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickedListener.onItemClicked(holder.getAdapterPosition());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected Context context;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
        }
    }
}
