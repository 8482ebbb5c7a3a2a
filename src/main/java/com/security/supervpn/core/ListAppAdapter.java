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

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the added apps, followed by one last "add app" cell whose item is null.
 */
public class ListAppAdapter extends RecyclerView.Adapter<ListAppAdapter.AppViewHolder> {
    private final Context context;
    private final List<ApplicationObject> apps;
    private OnItemEvent listener;

    public interface OnItemEvent {
        void onClick(View v, int position);

        void onLongClick(View view, int position);
    }

    public ListAppAdapter(Context context, List<ApplicationObject> apps) {
        this.context = context;
        this.apps = new ArrayList<>(apps);
    }

    public void setListener(OnItemEvent listener) {
        this.listener = listener;
    }

    /**
     * Returns null for the "add app" cell.
     */
    public ApplicationObject getItem(int position) {
        return position >= 0 && position < apps.size() ? apps.get(position) : null;
    }

    /**
     * Inserts the app just before the "add app" cell.
     */
    public void addItem(ApplicationObject app) {
        apps.add(app);
        notifyItemInserted(apps.size() - 1);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        ApplicationObject app = getItem(position);
        if (app == null) {
            holder.icon.setImageResource(R.drawable.ic_add_app);
            holder.name.setText(R.string.add_app);
            return;
        }
        try {
            holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            holder.icon.setImageResource(R.drawable.ic_add_app);
        }
        holder.name.setText(app.getLabel());
    }

    @Override
    public int getItemCount() {
        return apps.size() + 1;
    }

    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView icon;
        final TextView name;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            name = (TextView) itemView.findViewById(R.id.item_app_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION while the cell is being removed or laid out.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onLongClick(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }
}
