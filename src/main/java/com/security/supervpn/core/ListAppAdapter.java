/*
 * RecyclerView adapter over the caller's list of added apps, with one extra position at the end.
 * getItem maps any position past the list to null, and onBindViewHolder draws that case as the add
 * cell. Clicks and long clicks are forwarded with the adapter position to the OnItemEvent
 * listener, which can recognise the add cell by getItem returning null.
 */
package com.security.supervpn.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.database.ApplicationObject;

import java.util.List;

/**
 * Grid of the added apps, followed by one last "add app" cell whose item is null.
 */
public class ListAppAdapter extends RecyclerView.Adapter<ListAppAdapter.ViewHolder> {
    /**
     * The caller's own list object, so addItem changes the list the caller holds as well.
     */
    private final List<ApplicationObject> apps;
    private OnItemEvent listener;

    public interface OnItemEvent {
        void onClick(View v, int position);

        void onLongClick(View view, int position);
    }

    public ListAppAdapter(Context context, List<ApplicationObject> apps) {
        this.apps = apps;
    }

    public void setListener(OnItemEvent listener) {
        this.listener = listener;
    }

    public ApplicationObject getItem(int position) {
        // Example: with three apps, positions 0 to 2 return apps and position 3, the add cell,
        // returns null.
        return position < apps.size() ? apps.get(position) : null;
    }

    public void addItem(ApplicationObject app) {
        apps.add(app);
        // The new app lands just before the add cell, which moves down one position.
        notifyItemInserted(apps.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ApplicationObject app = getItem(position);
        // Reset on every bind because holders are recycled; otherwise a row could keep a previous
        // app's icon. The add icon also remains if the lookup below fails.
        holder.icon.setImageResource(R.drawable.ic_add_app);
        if (app == null) {
            holder.name.setText(R.string.add_app);
            return;
        }
        holder.name.setText(app.getLabel());
        try {
            holder.icon.setImageDrawable(holder.itemView.getContext().getPackageManager().getApplicationIcon(app.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            AppTracker.error(this, e);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list, so an empty list still shows the add cell.
        return apps.size() + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView icon;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_app_icon);
            name = view.findViewById(R.id.item_app_name);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is changing;
            // the value is passed on as it is.
            listener.onClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
