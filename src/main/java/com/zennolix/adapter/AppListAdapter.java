/*
 * Binds a list of AppInfo rows to a RecyclerView and passes taps to an AppActionListener. The list
 * is held by reference, so the adapter sees the caller's changes but needs notify calls to redraw
 * them. Tapping the lock icon asks the listener to toggle or to warn; tapping elsewhere on the row
 * asks for options by position.
 */
package com.zennolix.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bst.applock.R;
import com.zennolix.model.AppInfo;

import java.util.List;

/**
 * The home list: one row per app, with its section header on the first row of each section.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    /**
     * Values of AppInfo.type; only ADVANCED changes behaviour in this adapter.
     */
    public static final int ADVANCED = 0;
    public static final int SYSTEM = 1;
    public static final int THIRD_PARTY = 2;

    public interface AppActionListener {
        void onToggle(AppInfo app, boolean isLocked);

        void onWarning(AppInfo app);

        void onOptions(int position);
    }

    private final Context context;
    private final List<AppInfo> apps;
    private final AppActionListener listener;

    public AppListAdapter(Context context, List<AppInfo> apps, AppActionListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.header.setText(app.header);
        // The header text is bound on every row but shown only on the first row of its section, so
        // recycled rows do not keep a stale header.
        holder.header.setVisibility(app.firstInSection ? View.VISIBLE : View.GONE);
        holder.icon.setImageDrawable(app.icon);
        holder.name.setText(app.appName);
        holder.lock.setImageResource(app.locked ? R.drawable.ic_locked : R.drawable.ic_unlocked);
        holder.lock.setOnClickListener(v -> {
            // The adapter position is read at click time because rows may have moved since
            // binding; NO_POSITION means the row is on its way out.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            AppInfo current = apps.get(pos);
            // Unlocking an ADVANCED app goes to onWarning with no toggle and no redraw. Any other
            // tap asks for the opposite lock state.
            if (current.locked && current.type == ADVANCED) {
                listener.onWarning(current);
            } else {
                listener.onToggle(current, !current.locked);
                // The row is re-bound from current.locked, so the icon changes only if the
                // listener updated that field.
                notifyItemChanged(pos);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onOptions(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final ImageView icon;
        final TextView name;
        final ImageView lock;

        ViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.tvHeader);
            icon = itemView.findViewById(R.id.ivIcon);
            name = itemView.findViewById(R.id.tvName);
            lock = itemView.findViewById(R.id.ivLock);
        }
    }
}
