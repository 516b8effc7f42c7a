/*
 * Shows the twelve drawables of BACKGROUNDS in a RecyclerView, loading each through ImageFetcher,
 * and marks the row whose position equals the saved background index. A tap reports only the
 * position; saving the choice and redrawing the check mark are up to the listener.
 */
package com.zennolix.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bst.applock.R;
import com.image.loader.ImageFetcher;
import com.zennolix.passcode.AppLockPrefs;

/**
 * The twelve lock backgrounds in a grid; the saved one carries the check mark.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
    private static final int[] BACKGROUNDS = {R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4,
            R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10,
            R.drawable.s11, R.drawable.s12};

    public interface OnThemeClickListener {
        void onThemeClick(int position);
    }

    private final Context context;
    private OnThemeClickListener listener;

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the adapter can be built and given its listener in one expression.
     */
    public ThemeAdapter setListener(OnThemeClickListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ImageFetcher.with(context).load(BACKGROUNDS[position]).into(holder.picture);
        // The saved index is read on every bind, so the check mark moves only when rows are bound
        // again.
        if (position == AppLockPrefs.getBackgroundIndex(context)) {
            holder.check.setImageResource(R.drawable.ic_check_left_black_24dp);
        } else {
            // Clearing the image is needed because a recycled holder may still show the mark from
            // another row.
            holder.check.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onThemeClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return BACKGROUNDS.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final ImageView check;

        ViewHolder(View itemView) {
            super(itemView);
            // Views are found by their child order in item_theme, with child 0 the picture and
            // child 1 the check mark; reordering that layout breaks this holder.
            ViewGroup root = (ViewGroup) itemView;
            picture = (ImageView) root.getChildAt(0);
            check = (ImageView) root.getChildAt(1);
        }
    }
}
